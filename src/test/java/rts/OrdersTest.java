/*
 * Checks move orders and water damage. A right click moves the selected pawn, a right click on the
 * King makes the King its target, and a right click on the minimap sends it to a map point. A pawn
 * placed in low ground under the water loses health.
 */
package rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import processing.core.PVector;

public class OrdersTest {

	@Test
	public void rightClicksMoveTheSelectionOrTargetAUnit() {
		State_Game game = Game.campaign();
		Unit melee = Game.unit(Team.WHITE, "Pawn_Melee");
		int[] m = Game.screen(melee);
		Game.click(m[0], m[1], Game.LEFT);
		PVector start = melee.position.get();

		Game.click(m[0] - 100, m[1] + 60, Game.RIGHT);
		assertEquals(Unit.BEHAVIOR_MOVE, melee.behavior);
		PVector goal = melee.eventualTargetVector.get();
		assertTrue(goal.x > start.x + 2);
		Game.waitFor(() -> melee.distanceTo2d(goal) < 1);

		Unit king = Game.unit(Team.WHITE, "King");
		Game.clickOn(king, Game.RIGHT);
		assertEquals(king, melee.eventualTargetEntity);

		// on the minimap: the map's mirrored picture, half a world unit a pixel
		Game.click(750, 50, Game.RIGHT);
		// Minimap point 750,50 maps to world point 25,25.
		assertEquals(25, melee.eventualTargetVector.x, 0.01);
		assertEquals(25, melee.eventualTargetVector.z, 0.01);
	}

	@Test
	public void unitsUnderTheWaterLineLoseHealth() {
		State_Game game = Game.campaign();
		Game.run(() -> game.executeTerminal("U: WPM 50.0,0.0,8.0"));
		Unit u = (Unit) game.units.get(game.units.size() - 1);
		Game.frames(20);
		// Twenty frames let the pawn sit below the water line and take damage.
		assertTrue(u.position.y < game.terrain.waterHeight);
		assertTrue(u.health < u.maxHealth);
	}
}
