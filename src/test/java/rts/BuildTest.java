/*
 * Presses each build button as a player would, by selecting the maker and clicking the centre of
 * the button. It checks what each build gives: the unit's name, that the unit starts hatching, the
 * clay and aqua taken, and which makers are used up. Those are the bishop, the knight and each
 * rook. Each new unit is waited on until it hatches before the next build. The test ends by
 * checking that two warp towers pair up and carry the King from one to the other.
 */
package rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jop3d.JOPButton;

public class BuildTest {

	/**
	 * Set by the test before build is called; build changes the selection on it.
	 */
	State_Game game;

	/** selects the unit and presses its button of that name; returns the newest white unit */
	Unit build(Unit u, String button) {
		// The selection is replaced on the game's thread, and two frames pass before the unit's
		// buttons are looked up and clicked.
		Game.run(() -> {
			game.selected.clear();
			game.selected.add(u);
		});
		Game.frames(2);
		for (JOPButton b : Unit.controlButtons.get(u.name)) {
			if (b.name.equals(button)) {
				CombatTest.press(b);
			}
		}
		// This relies on a new unit being appended to the end of the white list. If no button name
		// matched, the result is just the last unit already there.
		return Team.WHITE.units.get(Team.WHITE.units.size() - 1);
	}

	void hatched(Unit u) {
		Game.waitFor(() -> !u.hatching);
	}

	@Test
	public void everyBuildButtonEndsInAHatchedUnitAndCosts() {
		game = Game.campaign();
		Game.run(() -> Team.BLACK.ai.exists = false);
		Unit king = Game.unit(Team.WHITE, "King");
		Unit builder = Game.unit(Team.WHITE, "Pawn_Builder");

		for (String[] b : new String[][] { { "king_spawn_builder", "Pawn_Builder" }, { "king_spawn_melee", "Pawn_Melee" },
				{ "king_spawn_ranged", "Pawn_Ranged" } }) {
			int clay = Team.WHITE.clay, aqua = Team.WHITE.aqua;
			Unit u = build(king, b[0]);
			assertEquals(b[1], u.name);
			assertTrue(u.hatching);
			assertEquals(clay - Unit.clayCost.get(b[1]), Team.WHITE.clay);
			assertEquals(aqua - Unit.aquaCost.get(b[1]), Team.WHITE.aqua);
			hatched(u);
		}
		// After three paid builds, the clay shown must differ from the 1000 the map starts with.
		assertTrue(game.humanPlayerTeam.displayClay != 1000);

		for (String[] b : new String[][] { { "pawn_spawn_queen", "Queen" }, { "pawn_spawn_bishop", "Bishop" },
				{ "pawn_spawn_knight", "Knight" }, { "pawn_spawn_rook", "Rook" } }) {
			Unit u = build(builder, b[0]);
			assertEquals(b[1], u.name);
			// A builder's spawn is recorded as its buildTarget, and the builder itself stays.
			assertEquals(u, builder.buildTarget);
			hatched(u);
		}

		Unit bishop = Game.unit(Team.WHITE, "Bishop");
		Unit healer = build(bishop, "bishop_spawn_healer");
		assertEquals("Bishop_Healer", healer.name);
		assertFalse(bishop.exists);
		hatched(healer);
		// A new bishop is added at 20,0,10 because the first one became the healer.
		Game.run(() -> game.executeTerminal("U: WB 20.0,0.0,10.0"));
		Unit buffer = build(Game.unit(Team.WHITE, "Bishop"), "bishop_spawn_buffer");
		assertEquals("Bishop_Buffer", buffer.name);
		hatched(buffer);
		// A unit added at x 21, beside the buffer, is the last entry in game.units and must be
		// buffed three frames later.
		Game.run(() -> game.executeTerminal("U: WPM 21.0,0.0,10.0"));
		Game.frames(3);
		assertTrue(((Unit) game.units.get(game.units.size() - 1)).isBuffed());

		Unit knight = Game.unit(Team.WHITE, "Knight");
		build(knight, "knight_spawn_clone");
		assertFalse(knight.exists);
		int clones = 0;
		for (Unit u : Team.WHITE.units) {
			clones += u.name.equals("Knight_Clone") ? 1 : 0;
		}
		assertEquals(2, clones);

		String[][] rookButtons = { { "rook_spawn_siege", "Rook_Siege" }, { "rook_spawn_defense", "Structure_Defense" },
				{ "rook_spawn_wall", "Structure_Wall" }, { "rook_spawn_warp", "Structure_Warp" }, { "rook_spawn_warp", "Structure_Warp" } };
		for (int i = 0; i < rookButtons.length; i++) {
			// Each rook gets its own spot, 3 units apart along x. For example, i 0 gives 25.0 and
			// i 4 gives 37.0.
			String place = (25 + i * 3) + ".0,0.0,6.0";
			Game.run(() -> game.executeTerminal("U: WR " + place));
			Unit rook = Game.unit(Team.WHITE, "Rook");
			// Clay is saved and set to 0 for the two refused presses. It is restored before the
			// real warp build, which must be paid for.
			if (i == 3) {
				// a warp the team cannot pay for is refused and counts no tower
				int clay = Team.WHITE.clay;
				Game.run(() -> Team.WHITE.clay = 0);
				build(rook, "rook_spawn_warp");
				build(rook, "rook_spawn_warp");
				assertTrue(rook.exists);
				assertEquals(0, Team.WHITE.warpTowers);
				Game.run(() -> Team.WHITE.clay = clay);
			}
			Unit u = build(rook, rookButtons[i][0]);
			assertEquals(rookButtons[i][1], u.name);
			assertFalse(rook.exists);
			hatched(u);
		}
		assertEquals(2, Team.WHITE.warpTowers);

		// the King sent onto one warp tower comes out at the other
		Unit warp = Team.WHITE.units.get(Team.WHITE.units.size() - 2);
		// warp is the next-to-last white unit, the tower built at i 3, because the tower from i 4
		// was appended after it.
		Unit other = Team.WHITE.getOtherWarp(warp);
		assertNotNull(other);
		Game.run(() -> {
			king.setTargetByEntity(warp);
			king.behavior = Unit.BEHAVIOR_MOVE;
		});
		// Coming within 2.5 world units of the other tower, measured in 2D, counts as coming out
		// there.
		Game.waitFor(() -> king.distanceTo2d(other) < 2.5f);
	}
}
