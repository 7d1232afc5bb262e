package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Game.*;

import org.junit.After;
import org.junit.Test;

/** Job 14: scripted scenes on stages 8 and 12 start where the player walks in and end with play back. */
public class WaveTest {
	@After
	public void stop() throws Exception {
		Emulator.stop();
		LevelSelectScreen.selectedLevel = 1;
	}

	/** Holds a key (pressed again when a state change took it, a hint read away) for n frames or until the scene starts. */
	static void walk(int code, int n) throws Exception {
		for (int i = 0; i < n && GameCanvas.subState != 2; i++) {
			if (GameCanvas.gameMode == 3) {
				key(FIRE);
			}
			if (getInt(GameCanvas.class, "currentKey") == 0) {
				Emulator.press(code);
			}
			frames(1);
		}
		Emulator.release(code);
	}

	/** Strikes until the wave is over, its enemies at 10 hp and the player kept alive. */
	static void fight() throws Exception {
		for (int i = 0; i < 1000 && GameCanvas.subState == 2; i++) {
			for (int k = 0; k < GameCanvas.activeMonsters.length; k++) {
				GameCanvas.activeMonsters[k].hp = Math.min(GameCanvas.activeMonsters[k].hp, 10);
			}
			GameCanvas.player.hp = 300;
			if (i % 4 == 0) {
				Emulator.press(FIRE);
			} else {
				Emulator.release(FIRE);
			}
			frames(1);
		}
		Emulator.release(FIRE);
	}

	/** Checks the wave's end: play, the level's enemies, the camera free over the whole map. */
	static void waveEnds(Monster[] level) throws Exception {
		fight();
		assertEquals("back to play", 0, GameCanvas.subState);
		assertTrue("level's list back", GameCanvas.activeMonsters == level);
		assertEquals(GameCanvas.mapView.map.mapCols << 4, getInt(GameCanvas.mapView.map, "clampMaxX"));
	}

	/** Climbs the rope the player stands by to the given floor row (or until a wave starts), then jumps off to the left. */
	static void climbLeft(int floor) throws Exception {
		walk(UP, 3);
		frames(10);
		assertEquals("on the rope", 10, GameCanvas.player.getState());
		for (int i = 0; i < 80 && GameCanvas.player.y > floor * 16 - 8 && GameCanvas.subState != 2; i++) {
			walk(UP, 1);
		}
		frames(2);
		key('1');  // also when the wave began on the rope
		frames(20);
	}

	@Test
	public void job14Stage8WaveAtTheFootOfTheRopeThenOnTheLedgeAboveIt() throws Exception {
		EndgameTest.play(8);
		Monster[] level = GameCanvas.activeMonsters;
		GameCanvas.player.setPosition(53 * 16, 41 * 16);  // past the door lever 5 opens
		frames(2);
		walk(LEFT, 100);
		assertEquals("wave", 1, getInt(LevelController.instance, "mode"));
		waveEnds(level);
		walk(LEFT, 60);  // to the rope at column 37
		climbLeft(15);
		assertEquals("second wave", 4, getInt(LevelController.instance, "mode"));
		waveEnds(level);
	}

	@Test
	public void job14Stage12WaveInThePitThenUpTheRope() throws Exception {
		EndgameTest.play(12);
		LevelSelectScreen.selectedLevel = 10;  // the timed stage's entry
		Monster[] level = GameCanvas.activeMonsters;
		level[0].hp = 0;  // the enemy at the start
		walk(LEFT, 100);  // down the steps into the pit
		assertEquals("wave", 2, getInt(LevelController.instance, "mode"));
		waveEnds(level);
		walk(LEFT, 30);
		climbLeft(12);
		assertEquals("second wave", 1, getInt(LevelController.instance, "mode"));
		waveEnds(level);
	}

	/** Stands on the lever of spawn row s until its scene ends; returns the door row's count then. */
	static int lever(int s, int door) throws Exception {
		int[] row = ((int[][]) get(LevelMap.instance, "spawnTable"))[s];
		GameCanvas.player.setPosition(row[1] * 16 + 4, (row[0] + 1) * 16);
		frames(2);
		assertEquals("the scene is on", 2, GameCanvas.subState);
		EndgameTest.sceneEnds();
		return LevelMap.getObjectMode(door);
	}

	@Test
	public void stage8LeversPanToTheirDoorsAndBack() throws Exception {
		EndgameTest.play(8);
		assertFalse("gate shut", EndgameTest.free(54, 40));
		int[][] scenes = {{102, 90}, {103, 86}, {104, 74}, {105, 30}};  // modes 5-8: lever row, door row
		for (int i = 0; i < scenes.length; i++) {
			assertEquals("open", 1, lever(scenes[i][0], scenes[i][1]));
			assertEquals(5 + i, getInt(LevelController.instance, "mode"));
		}
		assertTrue("gate open", EndgameTest.free(54, 40));
		assertTrue("exit open", EndgameTest.free(3, 40));
	}
}
