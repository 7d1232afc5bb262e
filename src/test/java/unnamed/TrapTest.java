package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Game.*;

import org.junit.After;
import org.junit.Test;

/** Job 13 on stage 5: on the slope, a floor that opens and shuts, a turning fire arm, a falling stone and a floor that falls away. */
public class TrapTest {
	@After
	public void stop() throws Exception {
		Emulator.stop();
	}

	/** Starts stage 5 and returns this spawn row. */
	static int[] start(int row) throws Exception {
		EndgameTest.play(5);
		return ((int[][]) get(LevelMap.instance, "spawnTable"))[row];
	}

	/** Stands the player on the floor at the object's column, at or below its row. */
	static void standUnder(int[] s) throws Exception {
		int row = s[0];
		while (EndgameTest.free(s[1], row)) {
			row++;
		}
		GameCanvas.player.setPosition(s[1] * 16 + 4, row * 16);
	}

	/** Runs up to n frames while the player stands at this height. */
	static void whileAt(int y, int n) throws Exception {
		for (int i = 0; i < n && GameCanvas.player.y == y; i++) {
			frames(1);
		}
	}

	@Test
	public void job13TheOutWallFloorOpensUnderThePlayerAndShutsAgain() throws Exception {
		int[] s = start(120);
		for (int i = 0; i < 40 && s[3] != 0; i++) {
			frames(1);
		}
		standUnder(s);
		frames(10);
		assertEquals("stands while it is shut", s[0] * 16, GameCanvas.player.y);
		whileAt(s[0] * 16, 40);
		assertTrue("open", EndgameTest.free(s[1], s[0]));
		frames(10);
		assertEquals("fell a row", (s[0] + 1) * 16, GameCanvas.player.y);
		for (int i = 0; i < 40 && s[3] != 0; i++) {
			frames(1);
		}
		assertFalse("shut again", EndgameTest.free(s[1], s[0]));
	}

	@Test
	public void job13TheFireArmHurtsThePlayerItTouches() throws Exception {
		int[] s = start(121);
		standUnder(s);
		for (int i = 0; i < 40 && GameCanvas.player.hp == 300; i++) {
			frames(1);
		}
		assertEquals("50 hp", 250, GameCanvas.player.hp);
		assertEquals("hurt", 28, GameCanvas.player.getState());
	}

	@Test
	public void job13TheFallingStoneKillsThePlayerItHits() throws Exception {
		int[] s = start(122);
		standUnder(s);
		for (int i = 0; i < 150 && GameCanvas.player.getState() != 49; i++) {
			frames(1);
		}
		assertEquals("dying", 49, GameCanvas.player.getState());
		assertEquals("the stone starts again", 0, s[4]);
	}

	@Test
	public void job13TheFallWallFloorFallsAwayAfterThePlayerStandsOnIt() throws Exception {
		int[] s = start(123);
		standUnder(s);
		frames(8);
		assertEquals("shakes", 2, s[4]);
		assertEquals(s[0] * 16, GameCanvas.player.y);
		whileAt(s[0] * 16, 10);
		assertTrue("fallen", EndgameTest.free(s[1], s[0]));
		frames(10);
		assertEquals("a row down", (s[0] + 1) * 16, GameCanvas.player.y);
		frames(40);
		assertEquals("stays open", 4, s[4]);
		assertTrue(EndgameTest.free(s[1], s[0]));
	}
}
