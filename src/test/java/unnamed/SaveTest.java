/*
 * Checks the two ways a save is read back, continue from the title and a chosen level-select
 * entry, and the record layout that saveGame writes. A save is 26 ints followed by one byte, which
 * becomes the skill level. saveGame writes the same bytes to slot 0 and to the slot named by the
 * selected level. Each test clears the record store first so earlier saves cannot leak in.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Game.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 4 and 10, continue and the level select, and the save layout they read. */
public class SaveTest {
	/** stage 5, unlocked level 3, selected level 2, scores 11..22, stats 0-5 1..6, score 7, stats 8-10, jump power 50 */
	static final int[] SAVE = {5, 3, 2, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 50};

	@Before
	public void clean() throws Exception {
		Emulator.clearRms();
		start();
	}

	@After
	public void stop() throws Exception {
		Emulator.stop();
	}

	@Test
	public void continueRestoresTheSave() throws Exception {
		// Slot 0 holds the SAVE ints followed by the byte 2; DOWN and then FIRE on the title takes
		// the continue entry.
		save("RMSHW_0", SAVE, 2);
		title(false);
		key(DOWN);
		key(FIRE);
		assertEquals("level select", 1, GameCanvas.currentScreen);
		assertEquals(5, GameCanvas.stage);
		assertEquals(3, LevelSelectScreen.unlockedLevel);
		// currentLevel is restored from the unlocked level (3), not from the selected one (2).
		assertEquals(3, GameCanvas.currentLevel);
		assertEquals(2, LevelSelectScreen.selectedLevel);
		for (int i = 0; i < 12; i++) {
			assertEquals(11 + i, LevelSelectScreen.levelScores[i]);
		}
		for (int i = 0; i < 11; i++) {
			if (i != 6 && i != 7) {  // the stat slots a save holds
				// hintsSeen 0-5 come from SAVE[15..20] (1..6) and hintsSeen 8-10 from
				// SAVE[22..24]; SAVE[21] is the runes value, 7.
				assertEquals(i < 6 ? i + 1 : i, GameCanvas.hintsSeen[i]);
			}
		}
		assertEquals(7, GameCanvas.player.runes);
		assertEquals(50, GameCanvas.player.energy);
		assertEquals(2, GameCanvas.player.skillLevel);
	}

	@Test
	public void levelSelectMovesOnUnlockedEntriesAndLoadsTheChosenOne() throws Exception {
		save("RMSHW_0", SAVE, 2);
		int[] entry1 = (int[]) SAVE.clone();
		entry1[21] = 70;  // the record of entry 1 holds the values entry 2 starts with
		entry1[25] = 60;
		save("RMSHW_1", entry1, 3);
		title(false);
		key(DOWN);
		key(FIRE);
		frames(30);  // the unlock animation of the newest entry ignores keys
		// Three presses each way are more than the distance to either end, so the results show
		// where the cursor stops.
		keys(LEFT, 3);
		assertEquals("stops at the first entry", 1, LevelSelectScreen.selectedLevel);
		keys(RIGHT, 3);
		assertEquals("entry 4 is locked", 3, LevelSelectScreen.selectedLevel);
		key(LEFT);
		// From entry 3, LEFT lands on entry 2, whose values come from record RMSHW_1 saved above.
		key(FIRE);
		assertEquals("loading", 2, GameCanvas.currentScreen);
		assertEquals(2, GameCanvas.stage);
		assertEquals(70, GameCanvas.player.runes);
		assertEquals(60, GameCanvas.player.energy);
		assertEquals(3, GameCanvas.player.skillLevel);
	}

	@Test
	public void saveGameWritesTheLayoutToSlotZeroAndTheLevelsSlot() throws Exception {
		GameCanvas.stage = 5;
		GameCanvas.currentLevel = 3;
		set(canvas, "currentStage", Integer.valueOf(2));
		for (int i = 0; i < 12; i++) {
			LevelSelectScreen.levelScores[i] = 11 + i;
			GameCanvas.hintsSeen[i] = i < 6 ? i + 1 : i;
		}
		GameCanvas.player.runes = 7;
		GameCanvas.player.energy = 50;
		GameCanvas.player.skillLevel = 2;
		LevelSelectScreen.selectedLevel = 4;
		Method saveGame = GameCanvas.class.getDeclaredMethod("saveGame", new Class[0]);
		saveGame.setAccessible(true);
		saveGame.invoke(canvas, new Object[0]);
		assertTrue(GameCanvas.hasSave);
		byte[] record = GameUtil.loadRecord("RMSHW_0");
		// With selectedLevel 4, the same bytes are also written to slot RMSHW_4.
		assertArrayEquals(record, GameUtil.loadRecord("RMSHW_4"));
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
		for (int i = 0; i < SAVE.length; i++) {
			assertEquals("int " + i, SAVE[i], in.readInt());
		}
		// After the 26 ints (104 bytes) comes the skill level as a single byte, and then the
		// record ends.
		assertEquals(2, in.readByte());
		assertEquals(-1, in.read());

		LevelSelectScreen.selectedLevel = 10;  // the timed last level has no slot of its own
		saveGame.invoke(canvas, new Object[0]);
		assertNull(GameUtil.loadRecord("RMSHW_10"));
	}
}
