/*
 * Drives a campaign game with mouse and key input and checks the selection after each step: a
 * click picks one white unit, a shift-click adds a second, a box drag keeps only white
 * non-structure units, and two clicks on a melee pawn select units of that name. Each step starts
 * from the game state the one before left.
 */
package rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import org.junit.Test;

public class SelectionTest {

	@Test
	public void clickShiftClickDragAndDoubleClickSelectOwnUnits() {
		State_Game game = Game.campaign();
		Unit king = Game.unit(Team.WHITE, "King");
		Unit builder = Game.unit(Team.WHITE, "Pawn_Builder");
		Game.clickOn(king, Game.LEFT);
		assertEquals(1, game.selected.size());
		assertTrue(game.selected.members.contains(king));

		Game.frames(16);
		int[] b = Game.screen(builder);
		// Shift is held down around the click and is also passed in the click's modifier mask.
		Game.keyDown(KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED);
		Game.click(b[0], b[1], Game.LEFT, InputEvent.SHIFT_DOWN_MASK);
		Game.keyUp(KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED);
		assertEquals(2, game.selected.size());

		// the box takes the white pieces under it, not the King's structures nor the enemy
		Game.run(() -> game.executeTerminal("U: SD 11.0,0.0,13.0"));
		Game.frames(16);
		Game.drag(100, 200, 500, 450);
		// Six white pieces fall in the box; each one is checked below for team and for not being a
		// Structure.
		assertEquals(6, game.selected.size());
		for (int i = 0; i < game.selected.size(); i++) {
			Unit u = (Unit) game.selected.get(i);
			assertTrue(u.team == Team.WHITE && !(u instanceof Structure));
		}

		Unit melee = Game.unit(Team.WHITE, "Pawn_Melee");
		Game.clickOn(melee, Game.LEFT);
		// The second click on the same pawn widens the selection from that one unit to the two
		// units named Pawn_Melee.
		Game.clickOn(melee, Game.LEFT);
		assertEquals(2, game.selected.size());
		for (int i = 0; i < game.selected.size(); i++) {
			assertEquals("Pawn_Melee", ((Unit) game.selected.get(i)).name);
		}
	}
}
