package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Game.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/** Jobs 20 and 12: game over and its prompt, fighting, a strike on an object, a lever-started fight. */
public class FightTest {
	@After
	public void stop() throws Exception {
		Emulator.stop();
	}

	/** Kills the standing player and runs the fade to the prompt. */
	static void die() throws Exception {
		GameCanvas.player.onHit();
		assertEquals("dying", 49, GameCanvas.player.getState());
		for (int i = 0; i < 200 && !(GameCanvas.subState == 9 && getInt(canvas, "gameOverStep") == 4); i++) {
			frames(1);
		}
		assertEquals("continue?", 9, GameCanvas.subState);
		assertEquals(4, getInt(canvas, "gameOverStep"));
	}

	@Test
	public void job20DeathAsksToContinueAndRespawnsAtTheCheckpointOrLeaves() throws Exception {
		EndgameTest.play(1);
		GameCanvas.player.setPosition(20 * 16 + 4, 40 * 16);  // the second checkpoint
		frames(2);
		GameCanvas.player.setPosition(6 * 16, 52 * 16);
		frames(2);
		die();
		key(FIRE);
		frames(1);
		assertEquals("back to play", 0, GameCanvas.subState);
		assertEquals("at the checkpoint", 20, GameCanvas.player.getX() >> 4);
		assertEquals("hp", 300, GameCanvas.player.hp);
		for (int i = 0; i < 100 && GameCanvas.player.getState() != 0; i++) {
			frames(1);  // lands
		}
		die();
		key(SOFT_R);
		assertEquals("title", 5, GameCanvas.currentScreen);
	}

	/** Stage 2's first enemy (type 9, 200 hp) stands at tile 20 on the flat floor 50; the player goes 30 px in front of it. */
	static Monster faceEnemy() throws Exception {
		EndgameTest.play(2);
		Monster m = GameCanvas.activeMonsters[0];
		assertEquals(20 * 16, m.x);
		GameCanvas.player.setPosition(m.x - 30, 50 * 16);
		frames(2);
		for (int i = 0; i < 20 && GameCanvas.gameMode == 3; i++) {
			key(FIRE);  // a hint left from an earlier test
		}
		frames(2);
		return m;
	}

	@Test
	public void job12ComboStrikesUntilTheEnemyDies() throws Exception {
		Monster m = faceEnemy();
		int defeats = Monster.defeats;
		int top = 0;
		Emulator.press(FIRE);
		for (int i = 0; i < 600 && m.hp > 0; i++) {
			frames(1);
			top = Math.max(top, GameCanvas.player.arena.phase);
		}
		Emulator.release(FIRE);
		assertTrue("dead", m.hp <= 0);
		assertEquals("third strike reached", 2, top);
		for (int i = 0; i < 300 && !m.isDone(); i++) {
			frames(1);
		}
		assertTrue("gone", m.isDone());
		assertEquals(defeats + 1, Monster.defeats);
	}

	/** The other types the stages hold (the bosses, types 0, 1 and 12, in their scenes), each in front of the player. */
	@Test
	public void job12EachEnemyTypeHurtsThePlayerAndDiesOfStrikes() throws Exception {
		int[] types = {2, 3, 4, 5, 6};
		for (int t = 0; t < types.length; t++) {
			Monster m = faceEnemy();
			EnemyLoader.initEnemy(m, m.x, m.y, types[t], 96);
			for (int i = 0; i < 600 && GameCanvas.player.hp == 300; i++) {
				frames(1);
			}
			assertTrue("hurts, type " + types[t], GameCanvas.player.hp < 300);
			for (int i = 0; i < 100 && GameCanvas.player.getState() != 0; i++) {
				frames(1);
			}
			m.hp = 60;
			Emulator.press(FIRE);
			for (int i = 0; i < 600 && !m.isDone(); i++) {
				frames(1);
			}
			Emulator.release(FIRE);
			assertTrue("dies, type " + types[t], m.isDone());
			Emulator.stop();
		}
	}

	@Test
	public void job12EnemyHurtsThePlayerAndTheThunderKillsIt() throws Exception {
		Monster m = faceEnemy();
		for (int i = 0; i < 300 && GameCanvas.player.hp == 300; i++) {
			frames(1);
		}
		assertTrue("hurt", GameCanvas.player.hp < 300);
		for (int i = 0; i < 100 && GameCanvas.player.getState() != 0; i++) {
			frames(1);
		}
		GameCanvas.player.energy = 108;
		Emulator.press('#');
		frames(1);
		Emulator.release('#');
		assertEquals("skill", 1, GameCanvas.subState);
		for (int i = 0; i < 300 && GameCanvas.subState != 0; i++) {
			frames(1);
		}
		assertEquals(0, GameCanvas.subState);
		assertEquals("energy spent", 0, GameCanvas.player.energy);
		assertTrue("200 hp gone", m.hp <= 0);
	}

	/** At skill levels 2 and 3, FIRE held through the thunder plays each chained strike, sequence 36 among them. */
	@Test
	public void thunderWithFireHeldChainsEveryStrikeOfItsLevel() throws Exception {
		for (int level = 2; level <= 3; level++) {
			faceEnemy();
			GameCanvas.player.skillLevel = (byte) level;
			GameCanvas.player.energy = 108;
			key('#');
			boolean chained = false;
			for (int i = 0; i < 300 && GameCanvas.subState != 0; i++) {
				if (getInt(GameCanvas.class, "currentKey") == 0) {
					Emulator.press(FIRE);
				}
				frames(1);
				chained |= getInt(GameCanvas.player.arena, "animIndex") == 36;
			}
			Emulator.release(FIRE);
			assertTrue("sequence 36, level " + level, chained);
			Emulator.stop();
		}
	}

	/** The fly (type 6) in its attack steps down toward a player below it. */
	@Test
	public void flyAttackingFromAboveDescendsToThePlayer() throws Exception {
		Monster m = faceEnemy();
		EnemyLoader.initEnemy(m, m.x, m.y, 6, 96);
		int attack = ((Byte) get(m, "attackState")).intValue();
		for (int i = 0; i < 300 && m.state != attack; i++) {
			frames(1);
		}
		m.y -= 20;
		int y = m.y;
		frames(1);
		assertEquals("one pixel down", y + 1, m.y);
	}

	@Test
	public void strikeOpensACaseInFront() throws Exception {
		EndgameTest.play(2);
		GameCanvas.player.setPosition(10 * 16 + 4, 50 * 16);
		frames(2);
		mach.Case box = new mach.Case();
		int[] o = new int[8];
		o[5] = 1;
		int[] s = {49, 11, 0, 0, 0, 0, -1, -1, 0};  // one tile in front, on the player's row
		Emulator.press(FIRE);
		for (int i = 0; i < 10 && s[4] == 0; i++) {
			frames(1);
			box.act(GameCanvas.player, o, s);
		}
		Emulator.release(FIRE);
		assertEquals("opening", 2, s[4]);
	}

	/** A case whose first event gives it a new frame list still fires its second event, a type 2 enemy. */
	@Test
	public void caseResetByItsFirstEventStillSpawnsItsSecond() throws Exception {
		EndgameTest.play(2);
		int count = GameCanvas.activeMonsters.length;
		int[] o = new int[8];
		int[] s = {49, 11, 0, 0, 2, 0, 10, 2, 0};  // opening; events 10 (a frame list) and 2
		Graphics g = Image.createImage(240, 320).getGraphics();
		Image sheet = Image.createImage(64, 64);
		mach.Case box = new mach.Case();
		for (int i = 0; i < 200 && s[4] == 2; i++) {
			box.draw(g, sheet, o, s, 0, 0);
		}
		assertEquals("the new frame list", 10, s[2]);
		assertEquals("one enemy", count + 1, GameCanvas.activeMonsters.length);
		assertEquals("of type 2", 500, GameCanvas.activeMonsters[count].hp);
	}

	/** A damaging Controlled object three tiles wide hits a player standing under its third tile. */
	@Test
	public void damagingControlledObjectHitsUnderEachOfItsTiles() throws Exception {
		EndgameTest.play(2);
		GameCanvas.player.setPosition(12 * 16 + 8, 50 * 16);
		frames(2);
		int[] o = {0, 0, 0, 1, 3, 1, 0, 0};  // damaging, 3 x 1 tiles
		int[] s = {49, 10, 0, 0, 0, 0, 0, 0, 0};
		new mach.Controlled().act(GameCanvas.player, o, s);
		assertEquals("hit", 49, GameCanvas.player.getState());
	}

	@Test
	public void leverFightOnStage10PutsItsBossInPlayAndEndsAtHalfHp() throws Exception {
		EndgameTest.play(10);
		Monster[] level = GameCanvas.activeMonsters;
		GameCanvas.player.setPosition(866, 76 * 16);  // 30 px before the boss's spawn
		frames(2);
		LevelController.instance.setMode(5);
		frames(2);
		Monster boss = GameCanvas.activeMonsters[0];
		assertTrue("the boss's list", GameCanvas.activeMonsters != level);
		boss.hp = 1510;
		strikeOut();
		assertTrue(boss.hp <= 1500);
		assertTrue("level's list back", GameCanvas.activeMonsters == level);
	}

	/** Holds FIRE while a fight scene runs, until it is over. */
	static void strikeOut() throws Exception {
		Emulator.press(FIRE);
		for (int i = 0; i < 100 && GameCanvas.subState == 2; i++) {
			frames(1);
		}
		Emulator.release(FIRE);
		assertEquals("fight over", 0, GameCanvas.subState);
	}

	/** Holds a key until the grabbed enemy's input state is the given grab row (row 48 ends it). */
	static void hold(int code, Monster m, int row) throws Exception {
		Emulator.press(code);
		for (int i = 0; i < 60 && m.inputState != row && !m.isDone(); i++) {
			frames(1);
		}
		Emulator.release(code);
	}

	@Test
	public void job12GrabFinishesAHurtEnemy() throws Exception {
		Monster m = faceEnemy();
		EnemyLoader.initEnemy(m, m.x, m.y, 0, 96);  // type 0: keys '*', '1', '3'; grabbable at 120 hp
		m.hp = 150;
		int defeats = Monster.defeats;
		for (int i = 0; i < 10 && !m.isGrabbable(); i++) {
			key(FIRE);  // one strike of 50
			for (int j = 0; j < 30 && !m.isGrabbable(); j++) {
				frames(1);
			}
		}
		assertTrue("waits to be grabbed", m.isGrabbable());
		hold('*', m, 45);
		assertEquals("grabbed", 45, m.inputState);
		hold('1', m, 47);
		assertEquals(47, m.inputState);
		hold('3', m, 99);
		assertTrue("finished", m.isDone());
		assertEquals(defeats + 1, Monster.defeats);
	}

	@Test
	public void job12CrouchingFacingTheEnemyBlocksItsHit() throws Exception {
		faceEnemy();
		boolean blocked = false;
		Emulator.press('0');
		for (int i = 0; i < 300; i++) {
			frames(1);
			blocked |= GameCanvas.player.getState() == 27;
		}
		Emulator.release('0');
		assertTrue("blocked", blocked);
		assertEquals("no loss", 300, GameCanvas.player.hp);
	}
}
