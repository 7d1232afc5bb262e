/*
 * Plays stage 9's scripted scenes: ropes up to two shelves where a boss or a wave starts, and
 * levers and a switch along the slope that open doors. SceneTest.walk and ArenaTest.hold move the
 * player, SceneTest.mode reads the scene that started, and EndgameTest.sceneEnds waits for play to
 * return before the door tiles are tested.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Game.*;

import org.junit.After;
import org.junit.Test;

/** Job 14: scripted scenes on stage 9 (LevelController), entered up ropes to their shelves or from their levers, ending in play. */
public class ClimbTest {
	@After
	public void stop() throws Exception {
		new SceneTest().stop();
	}

	@Test
	public void stage9BossOnTheShelfOverTheStart() throws Exception {
		EndgameTest.play(9);
		Monster[] level = GameCanvas.activeMonsters;
		// Monster.defeats is static and not reset here, so the count from before the fight is kept
		// to compare against.
		int defeats = Monster.defeats;
		SceneTest.walk(12, 50, UP, 60);
		assertEquals("up the rope", 38 * 16, GameCanvas.player.y);
		ArenaTest.hold('3', 2);  // off the rope onto the shelf
		SceneTest.walk(RIGHT, 60);
		assertEquals("the boss", 1, SceneTest.mode());
		assertEquals(2, GameCanvas.subState);
		SceneTest.fight();
		assertEquals(defeats + 1, Monster.defeats);
		SceneTest.inPlay(level);
	}

	@Test
	public void stage9WaveOnTheHighShelf() throws Exception {
		EndgameTest.play(9);
		Monster[] level = GameCanvas.activeMonsters;
		int defeats = Monster.defeats;
		SceneTest.walk(84, 32, UP, 200);
		assertEquals("up the rope", 12 * 16, GameCanvas.player.y);
		ArenaTest.hold('1', 2);  // off the rope onto the shelf
		SceneTest.walk(LEFT, 60);
		assertEquals("the wave", 5, SceneTest.mode());
		ArenaTest.fight();
		assertEquals("four", defeats + 4, Monster.defeats);
		SceneTest.inPlay(level);
	}

	@Test
	public void stage9LeversUpTheSlopePanAndOpenTheirDoors() throws Exception {
		EndgameTest.play(9);
		SceneTest.walk(40, 41, RIGHT, 60);
		assertEquals("the first lever", 2, SceneTest.mode());
		assertFalse(EndgameTest.free(44, 40));
		EndgameTest.sceneEnds();
		assertTrue("door open", EndgameTest.free(44, 40));
		assertTrue("the way back open", EndgameTest.free(46, 39));
		SceneTest.walk(47, 40, RIGHT, 0);  // onto the switch, up the slope's step (a jump)
		// The switch toggles: the first press opens the tile at column 49 and closes the way back
		// at 46, and the second press does the reverse.
		for (int turn = 0; turn < 2; turn++) {
			key('*');
			assertEquals("the switch", 3, SceneTest.mode());
			EndgameTest.sceneEnds();
			assertEquals("turned", turn == 0, EndgameTest.free(49, 39));
			assertEquals("the way back", turn == 1, EndgameTest.free(46, 39));
		}
		SceneTest.walk(53, 39, RIGHT, 60);
		assertEquals("the third", 4, SceneTest.mode());
		EndgameTest.sceneEnds();
		assertTrue(EndgameTest.free(56, 38));
	}
}
