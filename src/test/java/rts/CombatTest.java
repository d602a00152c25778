/*
 * Checks combat through real input. It covers the stance keys and default control buttons on a
 * selected ranged pawn, and an aimed attack made with A and a click. It also checks that defenders
 * shoot and healers heal without orders, and that K kills the selection. The press helper is
 * shared with BuildTest and EndGameTest.
 */
package rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import org.junit.Test;

import jop3d.JOPButton;
import jop3d.JOPParticle;

public class CombatTest {

	static void press(JOPButton b) {
		// Clicks the button's centre: a button with x 100 and width 40 is clicked at x 120.
		Game.click(b.x + b.width / 2, b.y + b.height / 2, Game.LEFT);
	}

	static boolean firing(Unit u) {
		// True once any entry in the unit's attack array exists.
		for (Attack a : u.unitAttacks) {
			if (a.exists) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void stanceKeysAndButtonsAndAnAimedAttack() {
		State_Game game = Game.campaign();
		Unit ranged = Game.unit(Team.WHITE, "Pawn_Ranged");
		int[] r = Game.screen(ranged);
		Game.click(r[0], r[1], Game.LEFT);
		Game.key(KeyEvent.VK_D, 'd');
		assertEquals(Unit.BEHAVIOR_DEFEND, ranged.behavior);
		Game.key(KeyEvent.VK_S, 's');
		assertEquals(Unit.BEHAVIOR_HOLD, ranged.behavior);
		press(game.defaultControlButtons.get(1));
		assertEquals(Unit.BEHAVIOR_DEFEND, ranged.behavior);
		press(game.defaultControlButtons.get(0));
		assertEquals(Unit.BEHAVIOR_HOLD, ranged.behavior);
		press(game.defaultControlButtons.get(2));
		assertTrue(game.catchAttack);
		Game.key(KeyEvent.VK_A, 'a');
		assertFalse(game.catchAttack);

		// A arms the aimed attack again. The left click 60 pixels left of the unit and 40 below it
		// spends the attack and starts the countdown.
		Game.key(KeyEvent.VK_A, 'a');
		Game.click(r[0] - 60, r[1] + 40, Game.LEFT);
		assertFalse(game.catchAttack);
		assertTrue(ranged.attackCountdown > 0);
		Game.waitFor(() -> firing(ranged));
	}

	@Test
	public void defendersShootEnemiesAndHealersHealAllies() {
		State_Game game = Game.campaign();
		Unit ranged = Game.unit(Team.WHITE, "Pawn_Ranged");
		Game.run(() -> {
			Team.BLACK.ai.exists = false;
			game.executeTerminal("U: BPM 12.0,0.0,23.0");
			ranged.setDefend();
		});
		// The black unit just added is the last one in its team's list.
		Unit enemy = Team.BLACK.units.get(Team.BLACK.units.size() - 1);
		float full = enemy.health;
		Game.waitFor(() -> enemy.health < full);

		Unit melee = Game.unit(Team.WHITE, "Pawn_Melee");
		Game.run(() -> {
			// The healer is placed 3 units along x from the melee pawn. With the pawn set to 5
			// health, its health must then rise.
			game.executeTerminal("U: WBH " + (melee.position.x + 3) + ",0.0," + melee.position.z);
			Game.unit(Team.WHITE, "Bishop_Healer").setDefend();
			melee.health = 5;
		});
		Game.waitFor(() -> melee.health > 5);
	}

	@Test
	public void kKillsTheSelectedUnits() {
		Game.campaign();
		Unit melee = Game.unit(Team.WHITE, "Pawn_Melee");
		Game.clickOn(melee, Game.LEFT);
		Game.key(KeyEvent.VK_K, 'k');
		assertFalse(melee.exists);
		assertFalse(Team.WHITE.units.contains(melee));

		// the explosion stays until the particles of its last burst are gone
		JOPParticle explosion = melee.explosionParticle;
		Game.waitFor(() -> explosion.completedEmits == explosion.amountOfEmits);
		// Half a particle lifespan after the last burst, the explosion must still be in the
		// particle group; it must leave the group later.
		Game.frames(explosion.lifeSpan / 2);
		assertTrue(Chess_RTS.state.particles.members.contains(explosion));
		Game.waitFor(() -> !Chess_RTS.state.particles.members.contains(explosion));
	}
}
