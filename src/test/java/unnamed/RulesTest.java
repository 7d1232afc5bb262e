/*
 * Checks the low-level rules the menus depend on: how key presses become a single recorded game
 * action, how named entries are read from a PKG0 package, and how the sprite part, frame and row
 * tables are read. The key test drives the emulator and reads the private currentKey field. The
 * other two call the readers directly and check the empty results on bad input.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Game.*;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the menus rest on: the one recorded key, the PKG0 packages and the sprite tables. */
public class RulesTest {
	@BeforeClass
	public static void begin() throws Exception {
		start();  // on the splash, which draws nothing unless painted
	}

	@AfterClass
	public static void end() throws Exception {
		Emulator.stop();
	}

	@Test
	public void keyPressedRecordsOneKeyAsItsGameAction() throws Exception {
		// Each pair is a key code sent through the emulator and the value currentKey must hold
		// while that key is down; '#' is stored as its character code, 35.
		int[][] codes = {{UP, 1}, {DOWN, 6}, {LEFT, 2}, {RIGHT, 5}, {FIRE, 8}, {SOFT_L, -6}, {SOFT_R, -7}, {'#', 35}};
		for (int i = 0; i < codes.length; i++) {
			Emulator.press(codes[i][0]);
			assertEquals(codes[i][1], getInt(GameCanvas.class, "currentKey"));
			Emulator.release(codes[i][0]);
			assertEquals("released", 0, getInt(GameCanvas.class, "currentKey"));
		}
		Emulator.press('2');
		assertTrue("keypad 2 is up", GameCanvas.isUpPressed());
		Emulator.press(FIRE);
		Emulator.press(-10);
		assertTrue("-10 is dropped", GameCanvas.isSelectPressed());
		// Only one key is recorded at a time: the FIRE press replaced keypad 2, so up no longer
		// reads as pressed.
		assertFalse(GameCanvas.isUpPressed());
		Emulator.release(FIRE);
		assertFalse(GameCanvas.isSelectPressed());
	}

	@Test
	public void packageReaderFindsEachEntryByName() throws Exception {
		// The three names are taken from the start, the middle and the end of the package, and
		// their sizes show that each entry was decoded correctly.
		Image first = GameUtil.loadImage("mc.pkg", "loadback.png");
		Image middle = GameUtil.loadImage("mc.pkg", "keyImg.png");
		Image last = GameUtil.loadImage("mc.pkg", "screenboard.png");
		assertEquals(120, first.getWidth());
		assertEquals(63, middle.getWidth());
		assertEquals(17, middle.getHeight());
		assertEquals(240, last.getWidth());
		assertEquals(40, last.getHeight());
		// readPackedResource is private, so it is reached by reflection; a missing entry and a
		// file that is not a package both yield an empty array, not null.
		Method read = GameUtil.class.getDeclaredMethod("readPackedResource", new Class[] {String.class, String.class});
		read.setAccessible(true);
		assertEquals("no such entry", 0, ((byte[]) read.invoke(null, new Object[] {"mc.pkg", "none.png"})).length);
		assertEquals("not a PKG0 file", 0, ((byte[]) read.invoke(null, new Object[] {"0.mid", "keyImg.png"})).length);
	}

	@Test
	public void spriteTablesReadPartsFramesAndRows() {
		assertArrayEquals(new short[] {0, 0, 32, 32}, GameUtil.readPicFile("/sl.pdat"));
		short[][] frames = GameUtil.readFdatFile("/sl.fdat");
		assertEquals(1, frames.length);
		assertArrayEquals("part, flags, dx, dy", new short[] {0, 0, -16, -32}, frames[0]);
		short[][] rows = GameUtil.readMdatFile("/sl.mdat");
		assertEquals(13, rows.length);
		assertArrayEquals(new short[4], rows[12]);
		// Each table reader gives an empty array for a missing file instead of throwing.
		assertEquals("missing file", 0, GameUtil.readPicFile("/none.pdat").length);
		assertEquals(0, GameUtil.readFdatFile("/none.fdat").length);
		assertEquals(0, GameUtil.readMdatFile("/none.mdat").length);
	}
}
