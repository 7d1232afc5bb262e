package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Game.*;

import org.junit.After;
import org.junit.Test;

/** Job 14: scripted scenes on stage 2 (LevelController waves), entered by a walk, ending in play. */
public class ArenaTest {
	@After
	public void stop() throws Exception {
		new SceneTest().stop();
	}

	/** Holds the key for n frames (pressed again when a state change took it), or until a scene starts. */
	static void hold(int code, int n) throws Exception {
		for (int i = 0; i < n && GameCanvas.subState == 0; i++) {
			if (getInt(GameCanvas.class, "currentKey") == 0) {
				Emulator.press(code);
			}
			frames(1);
		}
		Emulator.release(code);
	}

	/** SceneTest.fight with the player's hp raised, as the waves' enemies (types 4 and 5) hit hard. */
	static void fight() throws Exception {
		GameCanvas.player.hp = 9999;
		SceneTest.fight();
	}

	@Test
	public void stage2RopeUpToTheFirstWaveWhichEndsInPlay() throws Exception {
		EndgameTest.play(2);
		Monster[] level = GameCanvas.activeMonsters;
		SceneTest.walk(23, 50, UP, 60);
		assertEquals("up the rope", 36 * 16, GameCanvas.player.y);
		hold('3', 2);  // off the rope onto the shelf
		SceneTest.walk(RIGHT, 80);
		assertEquals("the wave", 1, SceneTest.mode());
		assertEquals(2, GameCanvas.subState);
		fight();
		assertEquals("five enemies", 5, Monster.defeats);
		SceneTest.inPlay(level);
	}

	@Test
	public void stage2PipeOnTheFirstShelfPansToTheGatesUnderItAndOpensThem() throws Exception {
		EndgameTest.play(2);
		int[] pipe = MechanismTest.spawn(140);
		GameCanvas.player.setPosition((pipe[1] + 1) * 16 + 12, (pipe[0] + 1) * 16);
		hold(LEFT, 30);
		assertEquals("the pan", 3, SceneTest.mode());
		EndgameTest.sceneEnds();
		for (int row = 84; row <= 89; row++) {
			assertEquals("open", 1, LevelMap.getObjectMode(row));
		}
	}

	@Test
	public void stage2RopesUpToTheWavesOnTheShelvesAndDownToTheExit() throws Exception {
		EndgameTest.play(2);
		Monster[] level = GameCanvas.activeMonsters;
		Player2 p = GameCanvas.player;
		SceneTest.walk(47, 50, UP, 120);
		hold('1', 2);  // off the rope's top onto the shelf over the first wave
		SceneTest.walk(LEFT, 60);
		assertEquals("the wave on the shelf", 2, SceneTest.mode());
		fight();
		assertEquals(6, Monster.defeats);
		SceneTest.inPlay(level);
		SceneTest.walk(56, 50, UP, 100);
		hold('3', 2);  // off the rope onto the shelf over the exit
		frames(20);
		assertEquals("the wave over the exit", 4, SceneTest.mode());
		fight();
		assertEquals(11, Monster.defeats);
		SceneTest.inPlay(level);
		SceneTest.walk(LEFT, 60);
		assertEquals("caught by the rope", 10, p.getState());
		StageTest.hold(DOWN, 60, 0);
		SceneTest.walk(RIGHT, 60);
		assertEquals("the exit", 1, GameCanvas.gameMode);
	}
}
