/*
 * Checks hotspot rules. On the campaign map, the first white unit to enter the resource hotspot
 * gets 1000 clay and aqua, a black unit gets nothing, and a later white unit gets nothing more.
 * Hotspots built by hand are checked for firing on the listed team and names only, for running
 * their effects, and for counting sacrifices.
 */
package rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import processing.core.PVector;

public class HotspotTest {

	@Test
	public void aWhiteUnitEnteringTheResourceHotspotGetsClayAndAquaOnce() {
		State_Game game = Game.campaign();
		Game.run(() -> game.executeTerminal("U: BPM 5.0,0.0,22.0"));
		Game.frames(3);
		assertEquals(1000, Team.WHITE.clay);
		Game.run(() -> game.executeTerminal("U: WPM 5.0,0.0,22.0"));
		Game.frames(3);
		// Clay and aqua each go from 1000 to 2000, and a second white unit at x 5.5 leaves them at
		// that value.
		assertEquals(2000, Team.WHITE.clay);
		assertEquals(2000, Team.WHITE.aqua);
		Game.run(() -> game.executeTerminal("U: WPR 5.5,0.0,22.0"));
		Game.frames(3);
		assertEquals(2000, Team.WHITE.clay);
	}

	@Test
	public void onlyTheNamedTeamsAndKindsTriggerTheEffects() {
		State_Game game = Game.campaign();
		Game.run(() -> {
			Unit king = Team.WHITE.king, melee = Game.unit(Team.WHITE, "Pawn_Melee"), enemy = Game.unit(Team.BLACK, "Pawn_Melee");
			Hotspot h = new Hotspot(new PVector(0, 0, 0), 1, new Team[] { Team.WHITE }, new String[] { "King" },
					new String[] { "l:campaign5", "r" }, false);
			h.collideEvent(melee);
			h.collideEvent(enemy);
			assertEquals("campaign1", game.nextMapName);
			h.collideEvent(king);
			assertEquals("campaign5", game.nextMapName);
			assertEquals(2000, Team.WHITE.clay);
			// This hotspot fires again on the King's second entry and pays a further 1000.
			h.collideEvent(king);
			assertEquals(3000, Team.WHITE.clay);

			Hotspot kill = new Hotspot(new PVector(0, 0, 0), 1, new Team[] { Team.ALL }, new String[] { "all" }, new String[] { "k" }, true);
			kill.collideEvent(enemy);
			assertFalse(enemy.exists);
			kill.collideEvent(melee);
			assertTrue(melee.exists);

			Hotspot sacrifice = new Hotspot(new PVector(0, 0, 0), 1, new Team[] { Team.ALL }, new String[] { "all" }, new String[] { "s" }, false);
			for (int i = 1; i <= 4; i++) {
				sacrifice.collideEvent(melee);
				assertEquals(i, game.sacrificeAmount);
			}
			// The fifth sacrifice resets the count from 4 to 0.
			sacrifice.collideEvent(melee);
			assertEquals(0, game.sacrificeAmount);
		});
	}
}
