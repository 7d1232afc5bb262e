/*
 * Each test starts GameMidlet through Game's helpers and moves between screens with single key
 * presses. It checks GameCanvas.currentScreen codes and private canvas fields such as menuIndex,
 * pageScrollY and aboutScrollY. RMS is wiped before every test, so saves and the continue entry
 * start empty. The music checks poll the player state because the sound starts on another thread.
 * maxGreen reads colour from a painted frame to tell a greyed entry from a plain one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Game.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 1-3, 5-9, 19 and 24: the splash, the title menu and the screens it opens, the pause menu. */
public class MenuTest {
	@Before
	public void clean() {
		// Without this, records saved by an earlier test would bring up the overwrite prompt or
		// enable continue.
		Emulator.clearRms();
	}

	@After
	public void stop() throws Exception {
		Emulator.stop();
	}

	@Test
	public void splashAsksForSoundThenTitle() throws Exception {
		start();
		frames(2);
		// Still screen 4 afterwards: FIRE does not cut the logo short.
		key(FIRE);  // the logo holds for 3 s whatever is pressed
		assertEquals(4, GameCanvas.currentScreen);
		splash();
		assertEquals("the sound prompt", 13, GameCanvas.currentScreen);
		key(SOFT_R);
		assertFalse(GameCanvas.isSoundOn);
		assertEquals("press 5", 14, GameCanvas.currentScreen);
		// Frames alone do not leave the press-5 screen; it needs a key.
		frames(3);
		assertEquals(14, GameCanvas.currentScreen);
		key(FIRE);
		assertEquals("title", 5, GameCanvas.currentScreen);
	}

	@Test
	public void titleHasSevenEntriesAndContinueIsGreyWithoutSave() throws Exception {
		title(false);
		// Seven DOWNs bring the index back to 0, which is why the title has seven entries.
		keys(DOWN, 7);
		assertEquals(0, getInt(canvas, "menuIndex"));
		key(LEFT);
		// LEFT steps backwards and wraps from 0 to the last entry, 6.
		assertEquals("wraps back to exit", 6, getInt(canvas, "menuIndex"));
		keys(DOWN, 2);
		assertEquals(1, getInt(canvas, "menuIndex"));
		assertTrue("continue greyed", maxGreen(Emulator.paint()) < 0xC0);
		key(FIRE);
		assertEquals("continue refuses without a save", 5, GameCanvas.currentScreen);
		// The static is set directly with no record in RMS; only the colour of the repaint is
		// checked.
		GameCanvas.hasSave = true;
		assertTrue("continue plain with a save", maxGreen(Emulator.paint()) > 0xE0);
	}

	@Test
	public void newGameAsksBeforeOverwritingThenPrologue() throws Exception {
		start();
		// A record under every name plus RMSHW_F, so the midlet started by title finds a save and
		// new game must ask first.
		for (int i = 0; i < GameCanvas.recordNames.length; i++) {
			save(GameCanvas.recordNames[i], new int[] {i}, 1);
		}
		save("RMSHW_F", new int[0], 1);
		title(false);
		key(FIRE);
		assertEquals("overwrite prompt", 17, GameCanvas.currentScreen);
		// SOFT_R declines; the records are left as they were.
		key(SOFT_R);
		assertEquals(5, GameCanvas.currentScreen);
		assertNotNull(GameUtil.loadRecord("RMSHW_0"));
		key(FIRE);
		// FIRE on new game again, then SOFT_L confirms, which deletes every record checked below.
		key(SOFT_L);
		assertEquals("prologue", 18, GameCanvas.currentScreen);
		assertFalse(GameCanvas.hasSave);
		for (int i = 0; i < GameCanvas.recordNames.length; i++) {
			assertNull(GameCanvas.recordNames[i], GameUtil.loadRecord(GameCanvas.recordNames[i]));
		}
		assertNull(GameUtil.loadRecord("RMSHW_F"));
		frames(5);
		assertEquals(18, GameCanvas.currentScreen);
		// '#' leaves the prologue for level select with only level 1 unlocked.
		key('#');
		assertEquals("level select", 1, GameCanvas.currentScreen);
		assertEquals(1, LevelSelectScreen.unlockedLevel);
	}

	@Test
	public void helpMenuPagesScrollAndBack() throws Exception {
		title(false);
		keys(DOWN, 2);
		key(FIRE);
		assertEquals(9, GameCanvas.currentScreen);
		int[] pages = {19, 20, 21};
		for (int i = 0; i < 3; i++) {
			key(FIRE);
			assertEquals(pages[i], GameCanvas.currentScreen);
			int top = getInt(canvas, "pageScrollY");
			key(RIGHT);
			// RIGHT scrolls a page down, lowering pageScrollY; UP restores the exact starting
			// value.
			assertTrue("scrolled down", getInt(canvas, "pageScrollY") < top);
			key(UP);
			assertEquals("scrolled back up", top, getInt(canvas, "pageScrollY"));
			key(SOFT_R);
			assertEquals(9, GameCanvas.currentScreen);
			// After each page, DOWN moves to the next help entry, so the loop opens pages 19, 20
			// and 21 in turn.
			key(DOWN);
		}
		key(SOFT_R);
		assertEquals(5, GameCanvas.currentScreen);
	}

	@Test
	public void moreGamesOpensTheStore() throws Exception {
		title(false);
		keys(DOWN, 3);
		key(FIRE);
		// lastUrl holds the URL the emulator was asked to open; the title stays current.
		assertTrue(Emulator.lastUrl, Emulator.lastUrl.startsWith("http://"));
		assertEquals(5, GameCanvas.currentScreen);
	}

	@Test
	public void soundSettingsTurnMusicOffAndOn() throws Exception {
		title(true);
		assertTrue(playing(2));
		keys(DOWN, 4);
		key(FIRE);
		assertEquals(10, GameCanvas.currentScreen);
		key(RIGHT);
		key(FIRE);
		assertEquals(5, GameCanvas.currentScreen);
		assertFalse(GameCanvas.isSoundOn);
		assertFalse("silent", started(2));
		// The title's index is still on settings, so FIRE reopens that screen; UP then SOFT_L
		// turns sound back on.
		key(FIRE);
		key(UP);
		key(SOFT_L);
		assertTrue(GameCanvas.isSoundOn);
		assertTrue("music again", playing(2));
	}

	@Test
	public void aboutScrollsAndGoesBack() throws Exception {
		title(false);
		keys(DOWN, 5);
		key(FIRE);
		assertEquals(11, GameCanvas.currentScreen);
		Emulator.paint();
		key(RIGHT);
		assertTrue(getInt(canvas, "aboutScrollY") < 0);
		key(SOFT_R);
		assertEquals(5, GameCanvas.currentScreen);
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		title(false);
		key(LEFT);
		key(FIRE);
		assertEquals("exit screen", 8, GameCanvas.currentScreen);
		key(FIRE);
		assertEquals("fire goes back", 5, GameCanvas.currentScreen);
		// FIRE reopens the exit screen. The first SOFT_R leaves the MIDlet running and the second
		// destroys it.
		key(FIRE);
		key(SOFT_R);
		assertFalse(Emulator.destroyed);
		key(SOFT_R);
		assertTrue(Emulator.destroyed);
	}

	@Test
	public void pauseMenuFromSoftKeyAndHiddenCanvas() throws Exception {
		title(false);
		key(FIRE);
		assertEquals(18, GameCanvas.currentScreen);
		key(SOFT_L);
		assertEquals("pause menu", 7, GameCanvas.currentScreen);
		key(FIRE);
		assertEquals("continue", 18, GameCanvas.currentScreen);
		key(SOFT_L);
		key(RIGHT);
		key(FIRE);
		assertEquals("help", 9, GameCanvas.currentScreen);
		key(SOFT_R);
		assertEquals(7, GameCanvas.currentScreen);
		key(RIGHT);
		key(FIRE);
		assertEquals("settings", 10, GameCanvas.currentScreen);
		key(SOFT_R);
		assertEquals(7, GameCanvas.currentScreen);
		key(SOFT_R);
		assertEquals("back resumes", 18, GameCanvas.currentScreen);
		// Replacing the canvas with a Form hides it, and the pause arrives on the emulator's
		// thread, hence the polling.
		Emulator.display().setCurrent(new Form("call"));
		for (int i = 0; i < 40 && GameCanvas.currentScreen != 7; i++) {
			Thread.sleep(50);  // the emulator hides the canvas on its own thread
		}
		assertEquals("hidden canvas pauses", 7, GameCanvas.currentScreen);
		Emulator.display().setCurrent(canvas);
		key(UP);
		key(FIRE);
		assertEquals("back to title", 5, GameCanvas.currentScreen);
	}

	@Test
	public void menuMusicPlaysOnlyWithSoundOn() throws Exception {
		title(false);
		// The wait gives a late start time to show before started is checked.
		Thread.sleep(300);
		assertFalse(started(2));
		title(true);
		assertTrue(playing(2));
		key(FIRE);
		assertFalse("new game stops it", started(2));
		key(SOFT_L);
		key(UP);
		key(FIRE);
		assertEquals(5, GameCanvas.currentScreen);
		assertTrue("back on the title", playing(2));
		Emulator.display().setCurrent(new Form("call"));
		for (int i = 0; i < 40 && started(2); i++) {
			Thread.sleep(50);
		}
		assertFalse("a hidden canvas is silent", started(2));
		Emulator.display().setCurrent(canvas);
		assertTrue("and plays again when shown", playing(2));
	}

	/** The title entry's face colour is pale yellow, or pink when greyed: its green tells them apart. */
	private static int maxGreen(Image image) {
		// A 240 by 60 block from y 260 to the bottom of a 240 by 320 frame. Green is bits 8 to 15
		// of each ARGB pixel: 0xFFFFF0A0 gives 0xF0, above the 0xE0 needed for a plain entry.
		int[] pixels = new int[240 * 60];
		image.getRGB(pixels, 0, 240, 0, 260, 240, 60);
		int max = 0;
		for (int i = 0; i < pixels.length; i++) {
			max = Math.max(max, pixels[i] >> 8 & 0xFF);
		}
		return max;
	}
}
