/*
 * Drives the black computer player on the campaign0 map. Each test reaches the map through
 * Game.campaign, then waits on the running game with Game.waitFor or changes state inside
 * Game.run, which runs the block on the game's thread between two frames. The tests check that an
 * attack squad of at least seven forms and heads for the white King, that the computer builds when
 * danger grows, that it keeps running when it is broke and hurt, and a squad's back-up and strafe
 * moves.
 */
package rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AITest {

	@Test
	public void computerTeamsBuildFormASquadAndSendItAtTheWhiteKing() {
		State_Game game = Game.campaign();
		AI_Dumb ai = (AI_Dumb) Team.BLACK.ai;
		assertTrue(game.ai.members.contains(ai));
		// The squad may not exist yet, so the lookup is checked for null before its size is read;
		// each poll looks the squad up again.
		Game.waitFor(() -> ai.getSquadByTargetUnit(Team.WHITE.king, AI.ATTACK) != null
				&& ai.getSquadByTargetUnit(Team.WHITE.king, AI.ATTACK).members.size() >= 7);
		AI.Squad squad = ai.getSquadByTargetUnit(Team.WHITE.king, AI.ATTACK);
		Unit soldier = squad.members.get(0);
		Game.waitFor(() -> soldier.behavior == Unit.BEHAVIOR_MOVE && soldier.eventualTargetVector.x == Team.WHITE.king.position.x);
		float distance = soldier.distanceTo2d(Team.WHITE.king);
		Game.waitFor(() -> soldier.distanceTo2d(Team.WHITE.king) < distance - 3);

		// more danger round the white King than the squad's strength: the computer builds
		int start = Team.BLACK.units.size();
		Game.run(() -> {
			game.executeTerminal("U: WPM 9.0,0.0,9.0");
			game.executeTerminal("U: WPM 11.0,0.0,9.0");
		});
		Game.waitFor(() -> Team.BLACK.units.size() > start);
	}

	@Test
	public void aKingThatCanBuyNothingMoreStillRunsItsTeamWhenHurt() {
		State_Game game = Game.campaign();
		Game.run(() -> {
			Team.BLACK.clay = 0;
			Team.BLACK.king.health = 10;
			game.executeTerminal("U: WPM 46.0,0.0,50.0");
		});
		Game.frames(30);
		assertTrue(Team.BLACK.ai.exists);
	}

	@Test
	public void aSquadMemberBacksUpAndStrafesRoundItsTarget() {
		Game.campaign();
		Game.run(() -> {
			Team.BLACK.ai.exists = false;
			Unit king = Team.WHITE.king, soldier = Game.unit(Team.BLACK, "Pawn_Melee");
			AI.Squad squad = Team.BLACK.ai.new Squad(AI.ATTACK);
			squad.setTargetUnit(king);
			squad.backupFromTarget(soldier);
			// backupFromTarget puts the soldier's goal 0.1 beyond the King's attack range.
			// strafeTarget then moves the goal sideways while keeping the soldier's present
			// distance from the King.
			assertEquals(0.1f + king.getAttackRange(), king.distanceTo2d(soldier.eventualTargetVector), 0.01f);
			float distance = king.distanceTo2d(soldier);
			squad.strafeTarget(soldier);
			assertEquals(distance, king.distanceTo2d(soldier.eventualTargetVector), 0.01f);
		});
	}
}
