package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Game.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 10, 11, 19, 21, 22 and 24: a stage loads, is played to its exit or its time-out, the tally and the save. */
public class StageTest {
	static final int RED = 0xC82020, GOLD = 0xFFAA00;

	@Before
	public void clean() throws Exception {
		Emulator.clearRms();
	}

	@After
	public void stop() throws Exception {
		Emulator.stop();
		set(GameCanvas.class, "inputLocked", Boolean.FALSE);  // statics a stage leaves: keys ignored, the countdown
		GameCanvas.gameMode = 0;
		LevelSelectScreen.selectedLevel = 1;
	}

	/** Loads a stage as the game's own stage switches do (stage, then loading screen 2); skips story and intro. */
	static Player2 play(int stage, int entry) throws Exception {
		LevelSelectScreen.selectedLevel = entry;
		GameCanvas.stage = stage;
		GameCanvas.currentScreen = 2;
		return enter();
	}

	/** Runs the loading screen, skips the story page ('#') and waits out the intro. */
	static Player2 enter() throws Exception {
		for (int i = 0; i < 400 && (GameCanvas.currentScreen != 0 || GameCanvas.gameMode != 2); i++) {
			if (GameCanvas.currentScreen == 3) {
				key('#');
			} else {
				Emulator.paint();
			}
		}
		Emulator.paint();  // from this frame on keys reach the player
		return GameCanvas.player;
	}

	/** Holds a key (pressed again when a state change took it) for n frames, or until the state or play ends. */
	static Player2 hold(int code, int n, int state) throws Exception {
		for (int i = 0; i < n && GameCanvas.player.getState() != state && GameCanvas.gameMode == 2 && GameCanvas.currentScreen == 0; i++) {
			if (getInt(GameCanvas.class, "currentKey") == 0) {
				Emulator.press(code);
			}
			Emulator.paint();
		}
		Emulator.release(code);
		return GameCanvas.player;
	}

	static int rgb(Image image, int x, int y) {
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, x, y, 1, 1);
		return pixel[0] & 0xFFFFFF;
	}

	/** How many of the tally's five rows show their pale text. */
	static int tallyRows(Image image) throws Exception {
		int line = getInt(GameCanvas.class, "lineHeight"), rows = 0;
		for (int row = 0; row < 5; row++) {
			boolean text = false;
			for (int i = 0; i < 240 * line && !text; i++) {
				int c = rgb(image, i % 240, 100 + 2 * line * row + i / 240);
				text = c >> 16 > 0xC0 && (c >> 8 & 0xFF) > 0xC0;
			}
			rows += text ? 1 : 0;
		}
		return rows;
	}

	@Test
	public void chosenStageLoadsThenShowsStoryIntroAndPlay() throws Exception {
		title(false);
		key(FIRE);  // new game, no save: the prologue
		key('#');
		assertEquals("level select", 1, GameCanvas.currentScreen);
		key(FIRE);
		assertEquals("loading", 2, GameCanvas.currentScreen);
		assertEquals(1, GameCanvas.stage);
		Image bar = null;
		for (int i = 0; i < 50; i++) {
			bar = Emulator.paint();
		}
		assertEquals("half way, half the bar", GOLD, rgb(bar, 25 + 89, 290));
		assertEquals(0, rgb(bar, 25 + 91, 290));
		frames(50);
		assertEquals("story page", 3, GameCanvas.currentScreen);
		assertEquals("stage 1's map", 91, GameCanvas.mapView.map.mapCols);
		assertEquals("its start", -15, GameCanvas.player.getX());
		key('#');
		assertEquals("intro", 0, GameCanvas.currentScreen);
		for (int i = 0; i < 100 && GameCanvas.gameMode == 0; i++) {
			Emulator.paint();
		}
		assertEquals("play", 2, GameCanvas.gameMode);
		assertEquals("slid in", 32, GameCanvas.player.getX());
		Emulator.paint();
		assertEquals("walks", 56, hold(RIGHT, 3, -1).getX());
	}

	@Test
	public void playerWalksJumpsCrouchesDefendsAndUsesLedgeAndRope() throws Exception {
		title(false);
		Player2 p = play(2, 2);
		int y = p.getY();
		assertEquals(56, hold(RIGHT, 3, -1).getX());
		frames(1);
		int top = y;
		Emulator.press(UP);
		for (int i = 0; i < 12 && (i == 0 || p.getState() == 7); i++) {
			Emulator.paint();
			top = Math.min(top, p.getY());
		}
		Emulator.release(UP);
		assertEquals("jumps up two tiles", y + 16 - 32, top);
		assertEquals("and forward", 56 + 96, p.getX());
		assertEquals("lands", y, p.getY());
		hold('3', 1, -1);
		assertEquals(7, p.getState());
		frames(10);
		assertEquals("3 jumps to the right", 152 + 96, p.getX());
		hold('1', 1, -1);
		frames(10);
		assertEquals("1 turns and jumps to the left", 152, p.getX());
		assertEquals(1, p.getFacing());
		key(DOWN);
		assertEquals("crouch", 15, p.getState());
		hold(DOWN, 3, -1);
		assertEquals("crawls", 16, p.getState());
		assertEquals(152 - 24, p.getX());
		frames(3);
		key(UP);
		assertEquals("stands up", 0, p.getState());
		assertEquals("defends while 0 is held", 26, hold('0', 5, 26).getState());
		frames(1);
		assertEquals(0, p.getState());

		p = play(12, 10);  // an enemy comes from the left: facing it, the defence takes the blow
		assertEquals("blocks", 27, hold('0', 100, 27).getState());
		assertEquals(300, p.hp);
		for (int i = 0; i < 100 && p.hp == 300; i++) {
			Emulator.paint();
		}
		Image hud = Emulator.paint();
		int end = 21 + p.hp * 108 / 300;
		assertTrue("hit", p.hp < 300);
		assertEquals("HUD life bar", RED, rgb(hud, end - 1, 9));
		assertFalse(RED == rgb(hud, end, 9));
		assertEquals("off the ledge onto the rope", 10, hold(RIGHT, 40, 10).getState());
		y = p.getY();
		hold(UP, 2, -1);
		assertTrue("climbs", p.getY() < y);
		hold(DOWN, 40, -1);
		assertEquals("slid down to the exit", 1, GameCanvas.gameMode);
		frames(30);
		assertEquals("tally", 22, GameCanvas.currentScreen);
	}

	/** Stage 9: a wall four rows high with a ledge (flag 46) over its first column 26, then a door step (48) three rows up. */
	@Test
	public void playerGrabsAndClimbsTheLedgeThenTakesTheDoorStep() throws Exception {
		title(false);
		Player2 p = play(9, 1);
		assertEquals("stopped by the wall", 26 * 16 - 8, hold(RIGHT, 60, -1).getX());
		assertEquals("UP grabs the ledge", 25, hold(UP, 5, 25).getState());
		assertEquals("hangs", 50 * 16, p.y);
		assertEquals("UP climbs up", 0, hold(UP, 20, 0).getState());
		assertEquals("on the ledge", 46 * 16, p.y);
		assertEquals(27 * 16, p.getX());
		assertEquals("a walk right takes the door step", 9, hold(RIGHT, 30, 9).getState());
		frames(5);
		assertEquals("on the slope past it", 42 * 16, p.y);
		assertEquals(34, p.getX() / 16);
	}

	@Test
	public void stageExitRunsItsSequenceTallySaveAndOpensTheNextEntry() throws Exception {
		int[] entry2 = new int[26];  // stage 2, entries 1 and 2 open, entry 2 chosen
		entry2[0] = entry2[1] = entry2[2] = 2;
		save("RMSHW_0", entry2, 1);
		save("RMSHW_1", entry2, 1);  // the record entry 2 starts from
		title(false);
		key(DOWN);
		key(FIRE);
		frames(30);
		key(FIRE);
		assertEquals(2, GameCanvas.stage);
		enter();
		canvas.startLoop();  // the game's own loop counts the seconds of play
		Thread loop = (Thread) get(canvas, "gameThread");
		for (int i = 0; i < 60 && getInt(GameCanvas.class, "stageTime") == 0; i++) {
			Thread.sleep(50);
		}
		canvas.stopLoop();
		loop.join(2000);
		assertEquals("time", 1, getInt(GameCanvas.class, "stageTime"));
		Player2.fragments = 2;  // two of the stage's three map fragments (its data holds none)
		hold(RIGHT, 200, -1);
		assertEquals("exit sequence", 1, GameCanvas.gameMode);
		for (int i = 0; i < 40 && GameCanvas.currentScreen == 0; i++) {
			Emulator.paint();
		}
		assertEquals("tally", 22, GameCanvas.currentScreen);
		assertEquals(3, GameCanvas.stage);
		assertEquals("rows one by one", 1, tallyRows(Emulator.paint()));
		key(FIRE);
		assertEquals("all five", 5, tallyRows(Emulator.paint()));
		assertEquals("percent", 66, LevelSelectScreen.levelScores[1]);
		key(FIRE);
		assertEquals("level select", 1, GameCanvas.currentScreen);
		byte[] record = GameUtil.loadRecord("RMSHW_0");
		assertArrayEquals(record, GameUtil.loadRecord("RMSHW_2"));
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
		assertEquals("stage", 3, in.readInt());
		assertEquals("entry 3 open", 3, in.readInt());
		in.readInt();
		in.readInt();
		assertEquals(66, in.readInt());
		frames(31);
		assertEquals(3, LevelSelectScreen.unlockedLevel);
		key(RIGHT);
		assertEquals(3, LevelSelectScreen.selectedLevel);
	}

	/** The emulator closes a MIDI player whose track is not looped at its end. */
	@Test
	public void pauseMenuOpensAndTracksPlayAgainAfterATrackHasEnded() throws Exception {
		title(true);
		for (int i = 0; i < 2; i++) {
			play(1, 1).setPosition(84 * 16 + 8, 23 * 16 + 16);  // on the exit: its track, not looped
			Emulator.paint();
			assertTrue("the exit's track", playing(0));
			for (int j = 0; j < 60 && SoundManager.getPlayers(SoundManager.instance)[0].getState() != Player.CLOSED; j++) {
				Thread.sleep(50);
			}
			assertEquals("played to its end", Player.CLOSED, SoundManager.getPlayers(SoundManager.instance)[0].getState());
		}
		play(2, 2);
		key(SOFT_L);
		assertEquals("pause menu", 7, GameCanvas.currentScreen);
		key(UP);
		key(FIRE);
		assertEquals("back to the title", 5, GameCanvas.currentScreen);
		assertTrue("its music", playing(2));
	}

	@Test
	public void lastStageCountsDownAndTimeOutEndsIt() throws Exception {
		title(false);
		Player2 p = play(12, 10);
		assertEquals("timer box", 0x640000, rgb(Emulator.paint(), 34, 58));
		long left = ((Long) get(canvas, "timeLeft")).longValue();
		hold('0', 50, -1);  // defending against the enemy that comes from the left
		assertEquals("a unit a frame", left - 50, ((Long) get(canvas, "timeLeft")).longValue());
		assertEquals("tenths counted", (1000 - left + 50) / 10 + 1, getInt(GameCanvas.class, "stageTime"));
		hold('0', 1000, -1);
		assertEquals("time out: the tally", 22, GameCanvas.currentScreen);
		assertTrue(GameCanvas.stageOver);
		assertEquals("alive", 300, p.hp);
		assertEquals("all the time used", 100, getInt(GameCanvas.class, "stageTime"));
		Emulator.paint();
		assertEquals("the last stage counts 100 percent", 100, LevelSelectScreen.levelScores[10]);
		keys(FIRE, 2);
		assertEquals(1, GameCanvas.currentScreen);
	}

	/** Per stage: columns, rows, floor row at the first and the last column (tools/make_resources.py). */
	static final int[][] MAPS = {{91, 53, 52, 24}, {70, 51, 50, 50}, {69, 37, 11, 36}, {77, 42, 11, 41}, {59, 38, 37, 14},
		{77, 38, 37, 14}, {231, 20, 19, 19}, {89, 42, 41, 41}, {110, 51, 50, 17}, {66, 77, 76, 76}, {99, 52, 50, 20}, {55, 24, 12, 23}};

	@Test
	public void levelFilesGiveEachStagesMapAndCollision() throws Exception {
		start();
		TileMap map = GameCanvas.mapView.map;
		LevelMap level = LevelMap.instance;
		for (int s = 1; s <= 12; s++) {
			GameCanvas.mapView.loadLevel(s);
			level.loadLevel(s);
			int[] m = MAPS[s - 1];
			assertEquals("columns", m[0], map.mapCols);
			assertEquals("rows", m[1], map.mapRows);
			assertEquals("floor tile", 0x100, map.tiles[0][m[2]][0]);
			assertEquals("air tile", (short) 0x8100, map.tiles[0][m[2] - 1][0]);
			int last = (m[0] - 1) << 4;
			assertTrue("stage " + s, level.isFree(0, (m[2] << 4) - 1) && !level.isFree(0, m[2] << 4));
			assertTrue("stage " + s, level.isFree(last, (m[3] << 4) - 1) && !level.isFree(last, m[3] << 4));
		}
		// stage 12: floor from row 12, from row 23 past the rope in column 50
		assertFalse("air", level.isLandable(16, 11 * 16));
		assertTrue("floor", level.isLandable(16, 12 * 16 + 15));
		assertTrue("rope", level.isFree(50 * 16, 10 * 16) && level.isRope(50 * 16, 10 * 16));
		assertFalse(level.isRope(49 * 16, 10 * 16));
		assertFalse("off the map", level.isFree(55 * 16, 11 * 16) || level.isLandable(16, 24 * 16));
		level.setTile(11, 1, (short) 0);  // as a mechanism closes a wall
		assertFalse(level.isFree(16, 11 * 16));
	}

	/** Per stage: a column and the row of its exit (GameCanvas.paint); the flight stage 7 ends elsewhere. */
	static final int[][] EXITS = {{84, 23}, {64, 49}, {65, 35}, {76, 40}, {58, 13}, {74, 13}, null, {0, 40}, {109, 16}, {65, 75}, {98, 19}, {54, 22}};

	@Test
	public void exitTilesEndEachStage() throws Exception {
		title(false);
		for (int s = 1; s <= 12; s++) {
			if (s != 7) {
				play(s, s == 12 ? 10 : 1).setPosition(EXITS[s - 1][0] * 16 + 8, EXITS[s - 1][1] * 16 + 16);  // standing on it
				Emulator.paint();
				if (s == 3 || s == 5) {
					assertEquals("the next part loads", s + 1, GameCanvas.stage);
					assertEquals(2, GameCanvas.currentScreen);
				} else {
					assertEquals("exit of stage " + s, 1, GameCanvas.gameMode);
				}
			}
		}
	}
}
