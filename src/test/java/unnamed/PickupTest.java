/*
 * Stage 1 is played with the player placed on pickups and struck objects, checking static counters
 * and live spawn-table rows. pickUp waits until a pickup is taken, then dismisses any hint with
 * FIRE. strike keeps FIRE down until an object's mode in s[4] changes. Teardown resets the static
 * fragments, gameMode and subState, because stopping the emulator does not reset them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Game.*;

import org.junit.After;
import org.junit.Test;

/** Jobs 18 and 13 on stage 1: map fragments and skill runes, their hints and the level-up at the sixth rune
 * (its animation is not drawn here: MicroEmulator's drawRGB ignores the translate its overlay is drawn under);
 * the breakable wall, the turning knife and the chest. */
public class PickupTest {
	@After
	public void stop() throws Exception {
		Emulator.stop();
		GameCanvas.gameMode = 0;
		GameCanvas.subState = 0;
		Player2.fragments = 0;
	}

	/** Stands the player on the floor at the pickup's column, then waits until it is taken. */
	static void pickUp(int col, int floor, boolean hint) throws Exception {
		Player2 p = GameCanvas.player;
		// The counts are noted before placing the player, so the wait can see either count change.
		int tick = Player2.fragments, offset = p.runes;
		p.setPosition(col * 16 + 4, floor * 16);
		// A level-up sets subState, so the wait stops there as well; the sixth rune relies on
		// this.
		for (int i = 0; i < 60 && Player2.fragments == tick && p.runes == offset && GameCanvas.subState == 0; i++) {
			frames(1);
		}
		// gameMode 3 means a hint is on screen and 2 means plain play.
		assertEquals("the hint", hint ? 3 : 2, GameCanvas.gameMode);
		for (int i = 0; i < 20 && GameCanvas.gameMode == 3; i++) {
			key(FIRE);
		}
		assertEquals("play again", 2, GameCanvas.gameMode);
	}

	@Test
	public void job18FragmentAndRunesAreTakenAndTheSixthRuneLevelsUp() throws Exception {
		EndgameTest.play(1);
		Player2 p = GameCanvas.player;
		// Cleared so the first fragment and the first rune show hints, as the first two pickUp
		// calls expect.
		GameCanvas.hintsSeen[1] = GameCanvas.hintsSeen[3] = 0;
		Player2.fragments = 0;
		p.runes = 0;
		int level = p.skillLevel;
		pickUp(38, 39, true);
		assertEquals("a fragment", 1, Player2.fragments);
		pickUp(47, 36, true);
		assertEquals("a rune", 1, p.runes);
		int[][] runes = {{50, 35}, {53, 34}, {66, 29}, {69, 28}};
		for (int i = 0; i < runes.length; i++) {
			pickUp(runes[i][0], runes[i][1], false);
			assertEquals(i + 2, p.runes);
		}
		pickUp(72, 27, false);
		assertEquals("level-up", 12, GameCanvas.subState);
		assertEquals(level + 1, p.skillLevel);
		for (int i = 0; i < 200 && GameCanvas.subState == 12; i++) {
			// At animStep 27 the level-up waits for FIRE; every other step only needs frames.
			if (getInt(canvas, "animStep") == 27) {
				key(FIRE);
			} else {
				frames(1);
			}
		}
		assertEquals("the level-up ends", 0, GameCanvas.subState);
		assertEquals(0, p.runes);
	}

	/** Holds FIRE until the object's mode leaves this one. */
	static void strike(int[] s, int mode) throws Exception {
		for (int i = 0; i < 60 && s[4] == mode; i++) {
			// FIRE is pressed again whenever currentKey reads 0, so strikes keep coming after the
			// game clears the key.
			if (getInt(GameCanvas.class, "currentKey") == 0) {
				Emulator.press(FIRE);
			}
			frames(1);
		}
		Emulator.release(FIRE);
		// Twenty frames after release let the object's reaction play out before the mode is
		// checked.
		frames(20);
	}

	@Test
	public void job13TwoStrikesBreakTheWallBeforeStage1sExit() throws Exception {
		EndgameTest.play(1);
		int[] s = ((int[][]) get(LevelMap.instance, "spawnTable"))[129];
		// Standing at tile 80 on row 24; the RIGHT tap faces the wall two tiles on, at column 82.
		GameCanvas.player.setPosition(80 * 16 + 4, 24 * 16);
		key(RIGHT);
		frames(5);
		assertFalse("solid", EndgameTest.free(82, 22));
		strike(s, 0);
		assertEquals("cracked", 4, s[4]);
		// A second strike from the cracked mode 4 leads through mode 2 to broken mode 1.
		strike(s, 4);
		for (int i = 0; i < 60 && s[4] == 2; i++) {
			frames(1);
		}
		assertEquals("broken", 1, s[4]);
		frames(1);
		// Once broken, column 82 is open on rows 21 to 23.
		for (int row = 21; row < 24; row++) {
			assertTrue(EndgameTest.free(82, row));
		}
	}

	@Test
	public void job13TheTurningKnifeKills() throws Exception {
		EndgameTest.play(1);
		GameCanvas.player.setPosition(27 * 16 + 4, 43 * 16);
		for (int i = 0; i < 100 && GameCanvas.player.getState() != 49; i++) {
			if (GameCanvas.gameMode == 3) {
				key(FIRE);  // a hint left from an earlier test
			} else {
				frames(1);
			}
		}
		assertEquals("dying", 49, GameCanvas.player.getState());
	}

	@Test
	public void job13AStruckChestOpensWithItsGifts() throws Exception {
		EndgameTest.play(1);
		int[] s = ((int[][]) get(LevelMap.instance, "spawnTable"))[131];
		int monsters = GameCanvas.activeMonsters.length;
		GameCanvas.player.setPosition(12 * 16 + 4, 48 * 16);
		key(RIGHT);
		frames(5);
		strike(s, 0);
		for (int i = 0; i < 60 && s[4] == 2; i++) {
			frames(1);
		}
		assertEquals("open", 1, s[4]);
		// The chest adds no monster to the list; its gifts go to Player2's private effects array.
		assertEquals("gifts, no monster", monsters, GameCanvas.activeMonsters.length);
		int[][] gifts = (int[][]) get(Player2.class, "effects");
		boolean flying = true;
		for (int i = 0; i < 300 && flying; i++) {
			if (GameCanvas.gameMode == 3) {
				key(FIRE);  // their hints
			} else {
				frames(1);
			}
			flying = false;
			for (int j = 0; j < gifts.length; j++) {
				// A gift counts as still flying while its third field is above zero.
				flying |= gifts[j][2] > 0;
			}
		}
		assertFalse("taken", flying);
		// Any hint still on screen is dismissed so the next test starts in play.
		for (int i = 0; i < 20 && GameCanvas.gameMode == 3; i++) {
			key(FIRE);
		}
	}
}
