package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Game.*;

import org.junit.After;
import org.junit.Test;

/** Job 14: scripted scenes on stage 5: the ambush in the pit past the puzzle door and the pans its strike levers start. */
public class AmbushTest {
	@After
	public void stop() throws Exception {
		Emulator.stop();
	}

	/** Presses the key again and again until a scene starts (scene false) or ends (scene true). */
	static void hold(int code, boolean scene) throws Exception {
		for (int i = 0; i < 400 && (GameCanvas.subState == 2) == scene; i++) {
			if (getInt(GameCanvas.class, "currentKey") == 0) {
				Emulator.press(code);
			}
			frames(1);
		}
		Emulator.release(code);
	}

	@Test
	public void job14WalkIntoThePitStartsTheAmbushAndItsEndGivesPlayBack() throws Exception {
		EndgameTest.play(5);
		Monster[] level = GameCanvas.activeMonsters;
		GameCanvas.player.setPosition(34 * 16 + 4, 13 * 16);  // past the puzzle door
		hold(RIGHT, false);
		assertEquals("the ambush", 2, GameCanvas.subState);
		frames(1);
		Monster m = GameCanvas.activeMonsters[0];
		assertTrue("the scene's list", GameCanvas.activeMonsters != level);
		assertEquals("arena", 640, getInt(GameCanvas.mapView.map, "clampMinX"));
		m.hp = 10;
		hold(FIRE, true);
		assertTrue(m.isDone());
		assertEquals("back to play", 0, GameCanvas.subState);
		assertTrue("level's list back", GameCanvas.activeMonsters == level);
		assertEquals("bounds reset", 0, getInt(GameCanvas.mapView.map, "clampMinX"));
		frames(5);
		int col = GameCanvas.player.getX() >> 4;
		assertTrue("still in the area", col >= 38 && col <= 51);
		assertEquals("played once", 0, GameCanvas.subState);
	}

	@Test
	public void strikeLeversPanToTheirGatesAndGivePlayBack() throws Exception {
		EndgameTest.play(5);
		int[][] spawns = (int[][]) get(LevelMap.instance, "spawnTable");
		int[][] pans = {{141, 3, 22}, {142, 6, 17}, {143, 1, 54}, {144, 2, 0}};  // lever's spawn row, mode, gate's spawn row
		for (int i = 0; i < pans.length; i++) {
			int[] lever = spawns[pans[i][0]];
			assertEquals("gate shut", 0, spawns[pans[i][2]][4]);
			GameCanvas.player.setPosition(lever[1] * 16 + 8, (lever[0] + 1) * 16);  // on its floor
			frames(2);
			hold(FIRE, false);
			assertEquals("the pan", pans[i][1], getInt(LevelController.instance, "mode"));
			EndgameTest.sceneEnds();
			assertEquals("gate open", 1, spawns[pans[i][2]][4]);
		}
	}
}
