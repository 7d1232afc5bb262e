package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Game.*;

import org.junit.After;
import org.junit.Test;

/** Job 14: the enemy waves of stages 1 and 11 (LevelController), entered by a climb, a push or a lever, ending in play. */
public class CaveTest {
	@After
	public void stop() throws Exception {
		new SceneTest().stop();
	}

	/** Reads hint boxes away, walks to the nearest enemy (left 1 hp) and strikes with FIRE until the wave gives control back. */
	static void fight() throws Exception {
		Player2 p = GameCanvas.player;
		for (int i = 0; i < 1500 && GameCanvas.subState == 2; i++) {
			Monster[] pieces = GameCanvas.activeMonsters;
			int dx = 999;
			for (int k = 0; k < pieces.length; k++) {
				if (!pieces[k].isDone()) {
					pieces[k].hp = Math.min(pieces[k].hp, 1);
					dx = Math.abs(pieces[k].x - p.x) < Math.abs(dx) ? pieces[k].x - p.x : dx;
				}
			}
			if (GameCanvas.gameMode == 3 || Math.abs(dx) < 40 || dx == 999) {
				key(FIRE);
			} else {
				key(dx < 0 ? LEFT : RIGHT);
			}
		}
		assertEquals("back to play", 0, GameCanvas.subState);
	}

	@Test
	public void stage1RopeUpToTheShelfStartsTheWaveOfMode2() throws Exception {
		EndgameTest.play(1);
		Monster[] level = GameCanvas.activeMonsters;
		Player2 p = GameCanvas.player;
		p.setPosition(35 * 16 + 4, 40 * 16);
		key(RIGHT);  // facing the rope
		frames(2);
		key(UP);
		MechanismTest.until(10, 12);
		assertEquals("hangs on the rope", 10, p.getState());
		StageTest.hold(UP, 80, -1);
		StageTest.hold('1', 5, 43);  // off its top, left onto the shelf
		for (int i = 0; i < 30 && GameCanvas.subState == 0; i++) {
			frames(1);
		}
		assertEquals("the wave", 2, SceneTest.mode());
		fight();
		assertEquals("its four", 4, Monster.defeats);
		SceneTest.inPlay(level);
		assertEquals("on the shelf", 14 * 16, p.y);
	}

	@Test
	public void stage1ShaftDownToTheCaveWherePushingThePipeStartsTheWaveOfMode1() throws Exception {
		EndgameTest.play(1);
		Monster[] level = GameCanvas.activeMonsters;
		Player2 p = GameCanvas.player;
		int[] pipe = MechanismTest.spawn(136);
		p.setPosition(61 * 16 + 4, 31 * 16);
		frames(2);
		StageTest.hold(RIGHT, 40, 10);
		StageTest.hold(DOWN, 80, 0);
		SceneTest.walk(LEFT, 60);
		assertEquals("the wave", 1, SceneTest.mode());
		key(RIGHT);  // lets go of the pipe
		fight();
		assertEquals("its six", 6, Monster.defeats);
		SceneTest.inPlay(level);
		assertEquals("in the cave", (pipe[0] + 1) * 16, p.y);
	}

	@Test
	public void stage11RopeDownFromThePathToTheLeverOfTheWaveOfMode1() throws Exception {
		EndgameTest.play(11);
		Monster[] level = GameCanvas.activeMonsters;
		Player2 p = GameCanvas.player;
		int[] lever = MechanismTest.spawn(102);
		p.setPosition(88 * 16 + 4, 20 * 16);
		frames(2);
		StageTest.hold(RIGHT, 40, 10);
		StageTest.hold(DOWN, 120, 0);
		SceneTest.walk(RIGHT, 60);
		assertEquals("the wave", 1, SceneTest.mode());
		fight();
		assertEquals("its five", 5, Monster.defeats);
		SceneTest.inPlay(level);
		assertEquals("in the cave", (lever[0] + 1) * 16, p.y);
		p.setPosition(91 * 16 + 4, p.y);
		key(LEFT);  // facing the rope
		frames(2);
		key(UP);
		MechanismTest.until(10, 12);
		StageTest.hold(UP, 120, -1);
		StageTest.hold('3', 5, 43);  // off its top, right onto the path
		MechanismTest.until(0, 40);
		assertEquals("back on the path", 20 * 16, p.y);
	}
}
