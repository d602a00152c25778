/*
 * Walks the menu's Play path by hand rather than through Game.campaign, so that each storyboard
 * step can be checked. It checks the two-frame campaign board and the level0 board. It then checks
 * the loaded campaign0 map: its terrain, units, scenery, hotspots, nodes, starting clay and aqua,
 * next map, and the fade-in that counts down to 0.
 */
package rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CampaignTest {

	@Test
	public void playShowsTheStoryboardsThenLoadsCampaign0AndFadesIn() {
		Game.start();
		Game.run(() -> {
			Chess_RTS.state = new State_Menu();
			Chess_RTS.state.create();
		});
		Game.move(400, 300);
		Game.click(150, 325, Game.LEFT);
		State_StoryBoard board = (State_StoryBoard) Chess_RTS.state;
		assertEquals("campaign", board.name);
		assertEquals(2, board.frames);
		Game.click(400, 300, Game.LEFT);
		assertEquals(1, board.frame);
		Game.click(400, 300, Game.LEFT);
		assertEquals("level0", ((State_StoryBoard) Chess_RTS.state).name);
		Game.click(400, 300, Game.LEFT);

		State_Game game = (State_Game) Chess_RTS.state;
		assertEquals("campaign0", game.terrain.mapName);
		// The height data holds one value for each grid point, 41 by 41 on this map.
		assertEquals(41 * 41, game.terrain.heightData.length);
		assertTrue(game.terrain.defaultWaterHeight < 0);
		assertTrue(Game.unit(Team.WHITE, "King") != null && Game.unit(Team.BLACK, "King") != null);
		assertEquals(14, game.units.size());
		assertEquals(5, game.scenery.size());
		assertEquals(2, game.hotspots.size());
		assertEquals(4, game.terrain.nodes.size());
		assertEquals(1000, Team.WHITE.clay);
		assertEquals(1000, Team.WHITE.aqua);
		assertTrue(game.checkUnit("Rook_Siege"));
		assertEquals("campaign1", game.nextMapName);
		assertTrue(game.fade > 0.5f);
		Game.waitFor(() -> game.fade == 0);
	}
}
