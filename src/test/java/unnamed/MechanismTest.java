/*
 * Stage 10 and stage 1 are loaded through EndgameTest.play, and each mechanism's spawn row is read
 * by reflection from LevelMap's spawnTable. The player is placed beside the mechanism and frames
 * are stepped until the player's state or a field of the row changes. spawn hands back the live
 * row array, so fields such as s[3] and s[4] move as frames run. until caps each wait, so a hang
 * shows up as a failed assertion.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Game.*;

import org.junit.After;
import org.junit.Test;

/** Job 13: on stage 10 the pushed pipe that starts a camera pan; on stage 1 the guillotine, the spikes and the rope. */
public class MechanismTest {
	@After
	public void stop() throws Exception {
		// Teardown goes through SceneTest's stop.
		new SceneTest().stop();
	}

	/** The stage's spawn row. */
	static int[] spawn(int row) throws Exception {
		return ((int[][]) get(LevelMap.instance, "spawnTable"))[row];
	}

	/** Runs frames until the player's state is this one, or n frames have passed. */
	static void until(int state, int n) throws Exception {
		// The wait ends on either condition, so callers assert the state afterwards to tell a
		// match from a timeout.
		for (int i = 0; i < n && GameCanvas.player.getState() != state; i++) {
			frames(1);
		}
	}

	@Test
	public void job13APushedPipeCarriesThePlayerToItsEndAndStartsItsScene() throws Exception {
		EndgameTest.play(10);
		int[] s = spawn(126);
		Player2 p = GameCanvas.player;
		// One tile right of the spawn column plus 12 px, on the row below it, so LEFT pushes
		// toward the pipe.
		p.setPosition((s[1] + 1) * 16 + 12, (s[0] + 1) * 16);
		Emulator.press(LEFT);
		// The push is held only until a scene starts, and at most 30 frames.
		for (int i = 0; i < 30 && GameCanvas.subState == 0; i++) {
			frames(1);
		}
		Emulator.release(LEFT);
		assertEquals("pushing", 22, p.getState());
		assertEquals("the pipe two tiles on", (s[1] - 2) * 16, s[7]);
		assertEquals("the player beside it", s[8] + 9, p.getX());
		assertEquals("a scene", 2, GameCanvas.subState);
		assertEquals("the pan", s[5], getInt(LevelController.instance, "mode"));
		EndgameTest.sceneEnds();
	}

	@Test
	public void job13TheGuillotineHoldsBackAWalkAndKillsWhenItDrops() throws Exception {
		EndgameTest.play(1);
		int[] s = spawn(133);
		Player2 p = GameCanvas.player;
		// s[3] is a live field of the row, stepped until it reads 11.
		for (int i = 0; i < 40 && s[3] != 11; i++) {
			frames(1);  // the blade has just dropped
		}
		// One tile left of the blade's column, three rows below its spawn row.
		p.setPosition((s[1] - 1) * 16 + 4, (s[0] + 3) * 16);
		Emulator.press(RIGHT);
		frames(8);
		Emulator.release(RIGHT);
		// Eight frames of RIGHT still leave the player short of the blade's column.
		assertTrue("held back", p.getX() < s[1] * 16);
		p.setPosition(s[1] * 16 + 8, (s[0] + 3) * 16);
		until(49, 40);
		assertEquals("dying", 49, p.getState());
		assertEquals("at the drop", 10, s[3]);
	}

	@Test
	public void job13TheSpikesKillOnlyDuringTheirFrames() throws Exception {
		EndgameTest.play(1);
		int[] s = spawn(134);
		for (int i = 0; i < 40 && s[3] != 25; i++) {
			frames(1);  // just down again
		}
		GameCanvas.player.setPosition((s[1] + 1) * 16 + 4, (s[0] + 1) * 16);
		until(49, 40);
		assertEquals("dying", 49, GameCanvas.player.getState());
		assertEquals("when they rise", 16, s[3]);
	}

	@Test
	public void job13AJumpCatchesTheRopeAndUpClimbsIt() throws Exception {
		EndgameTest.play(1);
		int[] s = spawn(135);
		Player2 p = GameCanvas.player;
		// One tile left of the rope column and six rows below its spawn row; the RIGHT tap turns
		// the player to face it.
		p.setPosition((s[1] - 1) * 16 + 4, (s[0] + 6) * 16);
		key(RIGHT);  // facing the rope
		frames(2);
		key(UP);
		until(10, 12);
		assertEquals("hangs on it", 10, p.getState());
		// While hanging, the player's x falls inside the rope's tile column.
		assertEquals(s[1], p.getX() / 16);
		int y = p.getY();
		Emulator.press(UP);
		frames(3);
		Emulator.release(UP);
		assertTrue("climbs", p.getY() < y);
	}
}
