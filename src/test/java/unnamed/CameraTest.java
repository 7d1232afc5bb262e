/*
 * Plays stage 10's lever scenes in the emulator and checks the camera, the doors and the active
 * enemy list around them. stepOn sets the player straight onto a lever and walkOn walks onto it
 * from the column to its left; both find the lever through its spawn row and check that subState
 * turns 2 and LevelController's mode equals that row's sixth entry. The tests then run frames
 * until subState is 0 again, or let FightTest.strikeOut end the fight, and compare the camera and
 * level with their state before the scene.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Game.*;

import org.junit.After;
import org.junit.Test;

/** Job 14: scripted scenes on stage 10: its levers start the camera pans to the doors and the boss fight, each ends in play. */
public class CameraTest {
	@After
	public void stop() throws Exception {
		Emulator.stop();
	}

	/** A row of the stage's spawn table. */
	static int[] row(int i) throws Exception {
		return ((int[][]) get(LevelMap.instance, "spawnTable"))[i];
	}

	/** Stands the player on the lever in this spawn row; returns the camera's y as its scene starts. */
	static int stepOn(int lever) throws Exception {
		int[] s = row(lever);
		// Pixel x is the lever's column plus 4 and y is the top of the row under it, so the player
		// stands on its floor; row 5, column 10 gives (164, 96).
		GameCanvas.player.setPosition(s[1] * 16 + 4, (s[0] + 1) * 16);
		frames(1);
		assertEquals("the scene is on", 2, GameCanvas.subState);
		assertEquals(s[5], getInt(LevelController.instance, "mode"));
		return GameCanvas.mapView.map.cameraY;
	}

	@Test
	public void job14LeverPansDownToTheDoorAheadOpensItAndPlayGoesOn() throws Exception {
		EndgameTest.play(10);
		Monster[] level = GameCanvas.activeMonsters;
		int[] door = row(153);
		assertFalse("door shut", EndgameTest.free(door[1] - 1, door[0] + 2));
		// low starts at the camera's y when the scene starts and keeps the largest y seen.
		int y = stepOn(124), x = GameCanvas.mapView.map.cameraX, low = y;
		for (int i = 0; i < 100 && GameCanvas.subState == 2; i++) {
			frames(1);
			// The pan goes down and comes back, so only the running maximum shows how far it went.
			low = Math.max(low, GameCanvas.mapView.map.cameraY);
		}
		assertEquals("back to play", 0, GameCanvas.subState);
		assertEquals("panned 80 down", y + 80, low);
		assertEquals("and back", y, GameCanvas.mapView.map.cameraY);
		assertEquals(x, GameCanvas.mapView.map.cameraX);
		assertTrue("the level's enemies", GameCanvas.activeMonsters == level);
		assertTrue("door open", EndgameTest.free(door[1] - 1, door[0] + 2));
		Emulator.press(RIGHT);
		for (int i = 0; i < 40 && GameCanvas.player.getX() < door[1] * 16; i++) {
			frames(1);
		}
		Emulator.release(RIGHT);
		assertTrue("walked through", GameCanvas.player.getX() >= door[1] * 16);
	}

	/** Stands the player beside the lever until the camera has caught up, then walks onto it; returns the camera then. */
	static int[] walkOn(int lever) throws Exception {
		int[] s = row(lever);
		// One column left of the lever, with 20 frames for the camera to settle, so the returned
		// camera is the resting point that the pan offsets are measured from.
		GameCanvas.player.setPosition((s[1] - 1) * 16 + 4, (s[0] + 1) * 16);
		frames(20);
		Emulator.press(RIGHT);
		for (int i = 0; i < 10 && GameCanvas.subState == 0; i++) {
			frames(1);
		}
		Emulator.release(RIGHT);
		assertEquals("the scene is on", 2, GameCanvas.subState);
		assertEquals(s[5], getInt(LevelController.instance, "mode"));
		return new int[] {GameCanvas.mapView.map.cameraX, GameCanvas.mapView.map.cameraY};
	}

	@Test
	public void job14LeversOnTheClimbPanToTheirDoorsWhichOpenThenBack() throws Exception {
		EndgameTest.play(10);
		// Each row holds the lever's spawn row, the door's spawn row and the camera's x and y
		// shift at the far end of the pan; the first must reach at[0] + 558, at[1] - 248.
		int[][] scenes = {{123, 63, 558, -248}, {121, 85, -189, 168}, {122, 97, -480, 120}};  // lever, door, pan
		for (int k = 0; k < scenes.length; k++) {
			int[] at = walkOn(scenes[k][0]), door = row(scenes[k][1]);
			boolean seen = false;
			for (int i = 0; i < 200 && GameCanvas.subState == 2; i++) {
				frames(1);
				TileMap map = GameCanvas.mapView.map;
				if (map.cameraX == at[0] + scenes[k][2] && map.cameraY == at[1] + scenes[k][3]) {
					// Checked only when the camera stands at the pan's end: the door's pixel
					// position must fall inside the 240 by 320 view.
					seen = GameUtil.inRange(door[1] << 4, map.cameraX, map.cameraX + 240) && GameUtil.inRange(door[0] << 4, map.cameraY, map.cameraY + 320);
				}
			}
			assertEquals("back to play", 0, GameCanvas.subState);
			assertTrue("the pan showed door " + scenes[k][1], seen);
			assertEquals(at[0], GameCanvas.mapView.map.cameraX);
			assertEquals(at[1], GameCanvas.mapView.map.cameraY);
			// The door's spawn row has a fifth entry of 1 once the scene is over.
			assertEquals("open", 1, door[4]);
		}
	}

	@Test
	public void job14LeverInTheBossPlaceStartsTheFightWhoseEndBringsTheHint() throws Exception {
		EndgameTest.play(10);
		Monster[] level = GameCanvas.activeMonsters;
		stepOn(125);
		frames(1);
		Monster boss = GameCanvas.activeMonsters[0];
		// One frame after the scene starts, activeMonsters is a new array whose first entry is the
		// boss.
		assertTrue("the boss's list", GameCanvas.activeMonsters != level);
		boss.hp = 1510;
		Emulator.press(RIGHT);
		// Walks right for at most 10 frames, until the boss is within 30 pixels.
		for (int i = 0; i < 10 && boss.getX() - GameCanvas.player.getX() > 30; i++) {
			frames(1);
		}
		Emulator.release(RIGHT);
		FightTest.strikeOut();
		assertTrue("level's list back", GameCanvas.activeMonsters == level);
		// 66 * 16 = 1056.
		assertEquals("camera bounds off", 66 * 16, getInt(GameCanvas.mapView.map, "clampMaxX"));
		assertEquals("hint", 3, GameCanvas.gameMode);
		for (int i = 0; i < 60 && GameCanvas.gameMode == 3; i++) {
			key(FIRE);
		}
		assertEquals("read", 2, GameCanvas.gameMode);
		assertEquals(1, GameCanvas.hintsSeen[5]);
	}
}
