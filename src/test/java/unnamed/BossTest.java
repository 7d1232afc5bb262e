package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Game.*;

import org.junit.After;
import org.junit.Test;

/** Job 14: scripted scenes on stages 6 and 11: the boss fights met on the way and the levers' pans that open doors. */
public class BossTest {
	@After
	public void stop() throws Exception {
		Emulator.stop();
	}

	@Test
	public void job14Stage6BossFightStartsInColumn18AndEndsAtHalfItsHp() throws Exception {
		EndgameTest.play(6);
		Monster[] level = GameCanvas.activeMonsters;
		for (int i = 0; i < 600 && GameCanvas.subState == 0; i++) {
			if (getInt(GameCanvas.class, "currentKey") == 0) {
				Emulator.press('3');  // jumps right up the climb from the start
			}
			frames(1);
		}
		Emulator.release('3');
		assertEquals("the fight is on", 2, GameCanvas.subState);
		assertEquals(18, GameCanvas.player.getX() / 16);
		frames(2);
		Monster boss = GameCanvas.activeMonsters[0];
		assertTrue("the boss, type 12", boss == LevelController.bosses[0] && boss.maxHp == 3000);
		GameCanvas.player.setPosition(boss.x - 30, 18 * 16);
		boss.hp = 1510;
		FightTest.strikeOut();
		assertTrue("level's list back", GameCanvas.activeMonsters == level);
		assertEquals("bounds reset", 77 * 16, getInt(GameCanvas.mapView.map, "clampMaxX"));
		for (int i = 0; i < 40 && GameCanvas.gameMode == 3; i++) {
			key(FIRE);  // the hint that follows the fight
		}
		assertEquals("play", 2, GameCanvas.gameMode);
	}

	@Test
	public void job14Stage11BossFightStartsInColumn72AndEndsWithTheGrab() throws Exception {
		EndgameTest.play(11);
		Monster[] level = GameCanvas.activeMonsters;
		GameCanvas.player.setPosition(69 * 16 + 8, 20 * 16);  // past the door, before the arena
		frames(2);
		Emulator.press(RIGHT);
		for (int i = 0; i < 30 && GameCanvas.subState == 0; i++) {
			frames(1);
		}
		Emulator.release(RIGHT);
		assertEquals("the fight is on", 2, GameCanvas.subState);
		assertEquals(72, GameCanvas.player.getX() / 16);
		frames(2);
		Monster boss = GameCanvas.activeMonsters[0];
		assertEquals("the boss, type 1", 3000, boss.maxHp);
		GameCanvas.player.setPosition(boss.x - 30, 20 * 16);
		boss.hp = 170;
		for (int i = 0; i < 10 && !boss.isGrabbable(); i++) {
			key(FIRE);  // a strike brings it to its grab
			for (int j = 0; j < 30 && !boss.isGrabbable(); j++) {
				frames(1);
			}
		}
		GameCanvas.player.setPosition(boss.x - 30, 20 * 16);  // in reach again after the knock-back
		FightTest.hold('*', boss, 45);  // the boss's grab keys: '*', '3', '7'
		FightTest.hold('3', boss, 47);
		FightTest.hold('7', boss, 99);
		assertTrue("finished", boss.isDone());
		for (int i = 0; i < 30 && GameCanvas.subState == 2; i++) {
			frames(1);
		}
		assertEquals("fight over", 0, GameCanvas.subState);
		assertTrue("level's list back", GameCanvas.activeMonsters == level);
		assertEquals("bounds reset", 99 * 16, getInt(GameCanvas.mapView.map, "clampMaxX"));
	}

	/** Stands on the lever of this spawn row, runs its pan and checks that the door of that row opened. */
	static void pan(int lever, int door) throws Exception {
		int[][] spawns = (int[][]) get(LevelMap.instance, "spawnTable");
		int[] l = spawns[lever], d = spawns[door];
		assertFalse("door shut", EndgameTest.free(d[1] - 1, d[0]));
		GameCanvas.player.setPosition(l[1] * 16 + 4, (l[0] + 1) * 16);
		frames(2);
		assertEquals("the lever's pan is on", 2, GameCanvas.subState);
		assertEquals(l[5], getInt(LevelController.instance, "mode"));
		EndgameTest.sceneEnds();
		assertTrue("door open", EndgameTest.free(d[1] - 1, d[0]));
	}

	@Test
	public void job14LeversPanToTheirDoorsAndOpenThem() throws Exception {
		EndgameTest.play(6);
		pan(101, 21);
		EndgameTest.play(11);
		pan(100, 18);
		pan(101, 29);
	}
}
