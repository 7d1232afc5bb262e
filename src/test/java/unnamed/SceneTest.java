package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Game.*;

import org.junit.After;
import org.junit.Test;

/** Job 14: scripted scenes on stages 3 and 4 (LevelController), entered by a walk or from their levers, ending in play. */
public class SceneTest {
	@After
	public void stop() throws Exception {
		Emulator.stop();
		set(GameCanvas.class, "inputLocked", Boolean.FALSE);  // as StageTest: statics an exit leaves
		GameCanvas.gameMode = 0;
		GameCanvas.subState = 0;
	}

	/** Stands the player on the floor row at the column, then walks. */
	static void walk(int col, int floor, int code, int n) throws Exception {
		GameCanvas.player.setPosition(col * 16 + 8, floor * 16);
		frames(2);
		walk(code, n);
	}

	/** Holds the key (pressed again when a state change or a hint box, read away, took it) until a scene starts or play ends (or n frames). */
	static void walk(int code, int n) throws Exception {
		for (int i = 0; i < n && GameCanvas.subState == 0 && GameCanvas.gameMode >= 2 && GameCanvas.currentScreen == 0; i++) {
			if (GameCanvas.gameMode == 3) {
				Emulator.release(code);
				key(FIRE);
			} else if (getInt(GameCanvas.class, "currentKey") == 0) {
				Emulator.press(code);
			}
			frames(1);
		}
		Emulator.release(code);
	}

	/** Reads hint boxes away, walks to the nearest enemy (left 1 hp) and strikes with FIRE until the scene gives control back. */
	static void fight() throws Exception {
		Monster[] pieces = GameCanvas.activeMonsters;
		Player2 p = GameCanvas.player;
		for (int i = 0; i < 1500 && GameCanvas.subState == 2; i++) {
			int dx = 999;
			for (int k = 0; k < pieces.length; k++) {
				if (!pieces[k].isDone()) {
					pieces[k].hp = Math.min(pieces[k].hp, 1);
					dx = Math.abs(pieces[k].x - p.x) < Math.abs(dx) ? pieces[k].x - p.x : dx;
				}
			}
			if (GameCanvas.gameMode != 3 && pieces[0].isGrabbable() && Math.abs(dx) < 40) {
				FightTest.hold('*', pieces[0], 45);  // a boss at 120 hp or less waits to be grabbed
				FightTest.hold('1', pieces[0], 47);
				FightTest.hold('3', pieces[0], 99);
			} else if (GameCanvas.gameMode == 3 || Math.abs(dx) < 40 || dx == 999) {
				key(FIRE);
			} else {
				key(dx < 0 ? LEFT : RIGHT);
			}
		}
		assertEquals("back to play", 0, GameCanvas.subState);
	}

	/** The running scene's mode (LevelController). */
	static int mode() throws Exception {
		return getInt(LevelController.instance, "mode");
	}

	/** The scene is over: the level's enemies, a free camera. */
	static void inPlay(Monster[] level) throws Exception {
		assertEquals(0, GameCanvas.subState);
		assertTrue("level's list back", GameCanvas.activeMonsters == level);
		assertEquals("camera free", 0, getInt(GameCanvas.mapView.map, "clampMinX"));
		assertEquals(GameCanvas.mapView.map.mapCols << 4, getInt(GameCanvas.mapView.map, "clampMaxX"));
	}

	@Test
	public void stage3BossOnTheShelfThenTheRopeDownToTheWaveUnderIt() throws Exception {
		EndgameTest.play(3);
		Monster[] level = GameCanvas.activeMonsters;
		walk(29, 11, RIGHT, 60);
		assertEquals("the boss", 3, mode());
		assertEquals(2, GameCanvas.subState);
		fight();
		assertEquals(1, Monster.defeats);
		inPlay(level);
		for (int i = 0; i < 100 && (GameCanvas.gameMode == 3 || GameCanvas.player.getState() != 0); i++) {
			if (GameCanvas.gameMode == 3) {
				key(FIRE);  // the hints of the energy the kill gave
			} else {
				frames(1);
			}
		}
		StageTest.hold(RIGHT, 60, 10);
		assertEquals("off the shelf onto the rope", 10, GameCanvas.player.getState());
		StageTest.hold(DOWN, 60, 0);
		assertEquals("slid down to the lower floor", 20 * 16, GameCanvas.player.y);
		walk(LEFT, 60);
		assertEquals("the wave", 1, mode());
		assertEquals(2, GameCanvas.subState);
		fight();
		assertEquals("four more", 5, Monster.defeats);
		inPlay(level);
	}

	@Test
	public void stage3LeverBeforeTheDoorPansAndOpensIt() throws Exception {
		EndgameTest.play(3);
		walk(49, 20, RIGHT, 60);
		assertEquals("on the lever", 2, GameCanvas.subState);
		assertEquals(2, mode());
		EndgameTest.sceneEnds();
		assertTrue("door open", EndgameTest.free(53, 18));
		walk(RIGHT, 200);
		assertEquals("the exit", 4, GameCanvas.stage);
	}

	@Test
	public void stage4LeverAtTheWallPansLeftAndOpensTheHatch() throws Exception {
		EndgameTest.play(4);
		walk(30, 11, RIGHT, 60);
		assertEquals("on the lever", 2, GameCanvas.subState);
		assertEquals(1, mode());
		assertFalse(EndgameTest.free(21, 11));
		EndgameTest.sceneEnds();
		assertTrue("hatch open", EndgameTest.free(21, 11));
		Emulator.press(LEFT);
		for (int i = 0; i < 100 && GameCanvas.player.y != 17 * 16; i++) {
			frames(1);
		}
		Emulator.release(LEFT);
		assertEquals("down on the lower floor", 17 * 16, GameCanvas.player.y);
	}

	@Test
	public void stage4LeverPansDownToTheDoorAndTheWalkOnMeetsTheBoss() throws Exception {
		EndgameTest.play(4);
		Monster[] level = GameCanvas.activeMonsters;
		walk(38, 17, RIGHT, 60);
		assertEquals("on the lever", 2, GameCanvas.subState);
		assertEquals(2, mode());
		EndgameTest.sceneEnds();
		assertTrue("door open", EndgameTest.free(48, 27));
		walk(RIGHT, 300);
		assertEquals("the boss", 3, mode());
		fight();
		inPlay(level);
		walk(RIGHT, 200);
		assertEquals("the exit", 1, GameCanvas.gameMode);
	}
}
