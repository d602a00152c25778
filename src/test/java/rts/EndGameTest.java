/*
 * Plays out each way a game can end. Killing the black King wins, and Next leads through the
 * level1 storyboard to campaign1. Killing the white King with K loses, and Retry reloads
 * campaign0. A hotspot laid on the white King then wins that replay, after which the main-menu
 * button returns to the menu.
 */
package rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import org.junit.Test;

import jop3d.JOPButton;

public class EndGameTest {

	static State_PostGame postGame(State_Game game) {
		// The helper first waits for the fade to pass half, then for the switch to the post-game
		// state, then two more frames before the state is handed back.
		Game.waitFor(() -> game.fade > 0.5f);
		Game.waitFor(() -> Chess_RTS.state instanceof State_PostGame);
		Game.frames(2);
		return (State_PostGame) Chess_RTS.state;
	}

	@Test
	public void theEnemyKingsDeathWinsAndNextPlaysTheNextMap() {
		State_Game game = Game.campaign();
		Game.run(() -> Team.BLACK.king.kill());
		State_PostGame post = postGame(game);
		assertTrue(post.win);
		assertFalse(post.retry.active);
		CombatTest.press(post.next);
		assertEquals("level1", ((State_StoryBoard) Chess_RTS.state).name);
		Game.click(400, 300, Game.LEFT);
		State_Game next = (State_Game) Chess_RTS.state;
		assertEquals("campaign1", next.terrain.mapName);
		assertEquals("", next.nextMapName);
		for (JOPButton b : Unit.controlButtons.get("Pawn_Builder")) {
			// On campaign1, pawn_spawn_queen is the one Pawn_Builder button that is not
			// permanently active.
			assertEquals(!b.name.equals("pawn_spawn_queen"), b.permanentActive);
		}
	}

	@Test
	public void theWhiteKingsDeathLosesRetryReplaysAndMainMenuLeaves() {
		State_Game game = Game.campaign();
		Game.clickOn(Team.WHITE.king, Game.LEFT);
		Game.key(KeyEvent.VK_K, 'k');
		State_PostGame post = postGame(game);
		assertFalse(post.win);
		assertFalse(post.next.active);
		CombatTest.press(post.retry);
		State_Game again = (State_Game) Chess_RTS.state;
		assertEquals("campaign0", again.terrain.mapName);
		assertTrue(Team.WHITE.king.exists);

		// The hotspot is placed at the King's own position, so the King is inside it at once, and
		// the replay must end in a win.
		Game.run(() -> again.addHotspotFromString("H: " + jop3d.JOPUtil.vectorToString(Team.WHITE.king.position) + " 2.0 white King v true"));
		post = postGame(again);
		assertTrue(post.win);
		CombatTest.press(post.back);
		assertTrue(Chess_RTS.state instanceof State_Menu);
	}
}
