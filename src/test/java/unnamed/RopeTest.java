package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Game.*;

import org.junit.After;
import org.junit.Test;

/** Job 13 on stage 9: thorns (InOut), a slide rope (SlideLine) and a swinging rope (SwayLine) on the slope. */
public class RopeTest {
	@After
	public void stop() throws Exception {
		Emulator.stop();
	}

	/** The spawn row of stage 9 (EndgameTest.play(9) has run). */
	static int[] row(int i) throws Exception {
		return ((int[][]) get(LevelMap.instance, "spawnTable"))[i];
	}

	@Test
	public void job13TheThornsKillWhenTheyComeOut() throws Exception {
		EndgameTest.play(9);
		int[] s = row(100);
		for (int i = 0; i < 40 && s[3] != 0; i++) {
			frames(1);
		}
		GameCanvas.player.setPosition(s[1] * 16 + 4, (s[0] + 1) * 16);
		for (int i = 0; i < 40 && GameCanvas.player.getState() != 49; i++) {
			frames(1);
		}
		assertEquals("dying", 49, GameCanvas.player.getState());
		int[][] objects = (int[][]) get(LevelMap.instance, "objectData");
		assertEquals("on the first frame out", objects[6][6], s[3]);
	}

	@Test
	public void job13TheSlideRopeCarriesThePlayerDownToTheFloor() throws Exception {
		EndgameTest.play(9);
		Player2 p = GameCanvas.player;
		int[] s = row(101);
		int floor = s[0] + 4;
		for (int k = 0; k < 2; k++) {  // a second slide in the same life, as on a second rope
			s[4] = 0;
			p.setPosition(s[1] * 16 + 4, floor * 16);
			frames(1);
			assertEquals("caught", 12, p.getState());
			assertEquals(s[1] * 16, p.getX());
			assertEquals("3 rows up", floor * 16 - 48, p.y);
			for (int i = 0; i < 30 && p.getState() != 0; i++) {
				frames(1);
			}
			assertEquals("5 frames of 16 px right", (s[1] + 5) * 16, p.getX());
			assertEquals("on the floor", floor * 16, p.y);
			assertEquals("once", 1, s[4]);
		}
	}

	@Test
	public void job13TheSwingingRopeSwingsThePlayerUntilRightLetsGo() throws Exception {
		EndgameTest.play(9);
		Player2 p = GameCanvas.player;
		int[] s = row(102);
		int pivot = s[1] * 16 + 8;
		p.setPosition(s[1] * 16 + 4, (s[0] + 8) * 16);
		frames(1);
		assertEquals("grabbed", -100, p.getState());
		int left = pivot, right = pivot;
		for (int i = 0; i < 14; i++) {
			frames(1);
			left = Math.min(left, p.getX());
			right = Math.max(right, p.getX());
		}
		assertEquals("45 degrees on 56 px each way", pivot - 39, left);
		assertEquals(pivot + 39, right);
		for (int i = 0; i < 20 && !(s[5] == 45 && s[6] < 0); i++) {
			frames(1);  // to the right end, where the rope turns back (going its way, it catches the player again)
		}
		key(RIGHT);
		assertEquals("jumps off", 43, p.getState());
		for (int i = 0; i < 30 && p.getState() != 0; i++) {
			frames(1);
		}
		assertEquals("landed", 0, p.getState());
		assertTrue("to the right", p.getX() > right + 32);
		for (int i = 0; i < 60 && s[4] != 0; i++) {
			frames(1);
		}
		assertEquals("the rope comes to rest", 0, s[4]);
		assertEquals(0, s[5]);
	}
}
