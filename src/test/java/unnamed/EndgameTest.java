package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Game.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/** Jobs 15, 16, 17 and 23: the sliding puzzle, the combination lock, the flight and the ending. */
public class EndgameTest {
	@After
	public void stop() throws Exception {
		Emulator.stop();
	}

	/** From the title, loads the stage and runs its story ('#' skips) and intro into play. */
	static void play(int stage) throws Exception {
		title(false);
		GameCanvas.stage = stage;
		GameCanvas.currentScreen = 2;
		for (int i = 0; i < 2000 && !(GameCanvas.currentScreen == 0 && GameCanvas.gameMode == 2); i++) {
			if (GameCanvas.currentScreen == 3) {
				key('#');
			} else {
				frames(1);
			}
		}
		frames(5);
	}

	/** Stands the player on the lever at this column and floor row, then FIRE reads the hint away. */
	static void pull(int col, int floor) throws Exception {
		for (int i = 0; i < 20 && GameCanvas.gameMode == 3; i++) {
			key(FIRE);  // a hint the stage opens with
		}
		GameCanvas.player.setPosition(col * 16 + 4, floor * 16);
		frames(2);
		assertEquals("the scene is on", 2, GameCanvas.subState);
		for (int i = 0; i < 20 && LevelController.showHint; i++) {
			key(FIRE);
		}
	}

	static void sceneEnds() throws Exception {
		for (int i = 0; i < 300 && GameCanvas.subState != 0; i++) {
			frames(1);
		}
		assertEquals("back to play", 0, GameCanvas.subState);
	}

	static boolean free(int col, int row) {
		return LevelMap.instance.isFree(col * 16 + 8, row * 16 + 8);
	}

	static Graphics g;

	/** Starts the game for a view drawn on its own: keys reach it, no hint box holds them. */
	static void screen() throws Exception {
		start();
		set(GameCanvas.class, "inputLocked", Boolean.FALSE);
		LevelController.showHint = false;
		g = Image.createImage(240, 320).getGraphics();
	}

	/** Holds the key for one frame, then n more: of the game (view 0), the puzzle in stage 8's layout (1) or the lock (2). */
	static void press(int code, int n, int view) throws Exception {
		Emulator.press(code);
		for (int i = 0; i <= n; i++) {
			if (view == 0) {
				frames(1);
			} else if (view == 1) {
				PuzzleScreen.instance.draw(g, 1);
			} else {
				ComboLockView.INSTANCE.paint(g);
			}
			if (i == 0) {
				Emulator.release(code);
			}
		}
	}

	@Test
	public void job15LeverOpensThePuzzleAndSolvingItOpensTheDoor() throws Exception {
		play(5);
		assertFalse("door shut", free(33, 11));
		solve();
		assertTrue("door open", free(33, 11));
		Emulator.press(RIGHT);
		for (int i = 0; i < 60 && GameCanvas.player.getX() < 34 * 16; i++) {
			frames(1);
		}
		Emulator.release(RIGHT);
		assertTrue("walked through", GameCanvas.player.getX() >= 34 * 16);
	}

	/** A puzzle left open after one move is set out anew when the stage is played again. */
	@Test
	public void puzzleLeftOpenStartsAfreshWhenTheStageIsPlayedAgain() throws Exception {
		play(5);
		pull(32, 13);
		press(UP, 4, 0);
		play(5);
		solve();
		assertTrue("door open", free(33, 11));
	}

	/** Pulls stage 5's lever and solves its puzzle. */
	static void solve() throws Exception {
		pull(32, 13);
		int[] moves = {UP, LEFT, UP};
		for (int i = 0; i < moves.length; i++) {
			press(moves[i], 4, 0);
		}
		sceneEnds();
	}

	@Test
	public void puzzleTileSlidesIntoTheGapAndTheSolvedBoardFinishes() throws Exception {
		screen();
		PuzzleScreen puzzle = PuzzleScreen.instance;
		puzzle.reset();
		puzzle.draw(g, 1);
		puzzle.draw(g, 1);
		int[] slots = (int[]) get(puzzle, "tileSlots");
		assertEquals(0, slots[1]);
		int[] moves = {RIGHT, UP, LEFT, UP, LEFT};  // stage 8's layout
		for (int i = 0; i < moves.length; i++) {
			press(moves[i], 4, 1);
			if (i == 0) {
				assertEquals("tile 1 slid right into the gap", 1, slots[1]);
			}
		}
		assertEquals(Boolean.TRUE, get(puzzle, "solved"));
		for (int i = 0; i < 100 && !puzzle.isFinished(); i++) {
			puzzle.draw(g, 1);
		}
		assertTrue(puzzle.isFinished());
	}

	/** Turns the lock's dial right to the digit, then FIRE enters it. */
	static void dial(int digit, int view) throws Exception {
		while (getInt(ComboLockView.INSTANCE, "selected") != digit - 1) {
			press(RIGHT, 2, view);
		}
		press(FIRE, 6, view);
	}

	@Test
	public void job16LeverOpensTheLockAndTheRightCodeOpensTheDoor() throws Exception {
		play(6);
		assertFalse("door shut", free(65, 12));
		pull(64, 14);
		frames(6);
		int[] code = (int[]) get(ComboLockView.INSTANCE, "targets");
		for (int i = 0; i < 4; i++) {
			dial(code[i], 0);
		}
		sceneEnds();
		assertTrue("door open", free(65, 12));
	}

	/** Starts the lock on its own view, past its start delay; returns the code it rolled. */
	static int[] startLock() throws Exception {
		screen();
		ComboLockView.INSTANCE.init();
		for (int i = 0; i < 6; i++) {
			ComboLockView.INSTANCE.paint(g);
		}
		return (int[]) get(ComboLockView.INSTANCE, "targets");
	}

	@Test
	public void lockKeepsARightDigitAndAWrongOneClearsAllForARetry() throws Exception {
		int[] code = startLock();
		ComboLockView lock = ComboLockView.INSTANCE;
		boolean[] locked = (boolean[]) get(lock, "locked");
		dial(code[0], 2);
		assertTrue("first digit taken", locked[0]);
		dial(code[1] % 4 + 1, 2);
		assertFalse("wrong second digit clears the first", locked[0]);
		assertFalse(locked[1]);
		assertEquals("dial back at 1", 0, getInt(lock, "selected"));
	}

	/** Once solved, the lock started again shows the highlight of its first slot. */
	@Test
	public void lockSolvedOnceHighlightsAgainWhenStartedAnew() throws Exception {
		int[] code = startLock();
		ComboLockView lock = ComboLockView.INSTANCE;
		for (int i = 0; i < 4; i++) {
			dial(code[i], 2);
		}
		for (int i = 0; i < 200 && !lock.isFinished(); i++) {
			lock.paint(g);
		}
		assertTrue("solved", lock.isFinished());
		lock.init();
		lock.paint(g);
		assertEquals(Boolean.TRUE, get(lock, "showHighlight"));
	}

	@Test
	public void job17FlightReachesTheEndAndGoesOnToStage8() throws Exception {
		play(7);
		assertEquals("flying", 4, GameCanvas.subState);
		boolean held = false;
		for (int i = 0; i < 1500 && GameCanvas.gameMode == 2; i++) {
			if (getInt(GameScene.instance, "posY") > 150 != held) {
				held = !held;
				if (held) {
					Emulator.press(FIRE);
				} else {
					Emulator.release(FIRE);
				}
			}
			frames(1);
		}
		Emulator.release(FIRE);
		assertEquals("end of the flight", 1, GameCanvas.gameMode);
		frames(40);
		assertEquals("tally", 22, GameCanvas.currentScreen);
		assertEquals(8, GameCanvas.stage);
	}

	@Test
	public void flightCrashesWithoutFireAndRespawnsAtItsZonesPoint() throws Exception {
		play(7);
		for (int i = 0; i < 100 && getInt(GameScene.class, "state") != 2; i++) {
			frames(1);
		}
		assertEquals("crashed", 2, getInt(GameScene.class, "state"));
		for (int i = 0; i < 300 && getInt(GameScene.class, "state") != 3; i++) {
			frames(1);
		}
		assertEquals("flying again", 3, getInt(GameScene.class, "state"));
		assertEquals("tile 3", 48, getInt(GameScene.class, "posX"));
		assertEquals("tile 11", 176, getInt(GameScene.instance, "posY"));
	}

	@Test
	public void job23EndingAfterTheLastStageSavesTheCompletedFlag() throws Exception {
		Emulator.clearRms();
		LevelSelectScreen.selectedLevel = 9;  // stage 11: the tally of this entry leads to the ending
		play(11);
		GameCanvas.player.setPosition(96 * 16, 20 * 16);
		for (int i = 0; i < 200 && GameCanvas.currentScreen != 22; i++) {
			frames(1);
		}
		assertEquals("tally", 22, GameCanvas.currentScreen);
		frames(2);
		key(FIRE);
		key(FIRE);
		assertEquals("ending", 23, GameCanvas.currentScreen);
		for (int i = 0; i < 1000 && GameCanvas.currentScreen == 23; i++) {
			frames(1);
		}
		assertEquals("title", 5, GameCanvas.currentScreen);
		assertArrayEquals(new byte[] {1}, GameUtil.loadRecord("RMSHW_F"));
		set(canvas, "completed", Boolean.FALSE);
		key(DOWN);
		key(FIRE);  // continue, in this session (hasFlagSave), reads the record back
		assertEquals("level select", 1, GameCanvas.currentScreen);
		assertEquals(Boolean.TRUE, get(canvas, "completed"));
	}
}
