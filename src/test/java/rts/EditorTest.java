/*
 * Exercises the map editor from start to end on campaign0. It raises ground with the wheel, widens
 * the brush, paints tiles, and in click mode places a node, scenery, a unit and a hotspot. It then
 * links two nodes, saves the map, clears it, loads it back and checks that each change survived.
 * place types the item into the terminal and records the ground point under the mouse, so later
 * asserts can find where the item went. The files written under data/maps are deleted at the end.
 */
package rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;

import org.junit.Test;

import jop3d.JOPUtil;
import processing.core.PVector;

public class EditorTest {

	/**
	 * The ground point last read under the mouse. It is written inside Game.run on the game's
	 * thread and read by the test afterwards.
	 */
	PVector ground;

	void place(State_Game game, String what, int x, int y) {
		Game.typeLine(what);
		Game.move(x, y);
		Game.run(() -> ground = JOPUtil.screenToTerrain(game.cameraPosition, game.terrain));
		Game.click(x, y, Game.LEFT);
	}

	@Test
	public void editTheMapSaveItAndLoadItBack() {
		State_Game game = Game.campaign();
		Game.run(() -> Team.BLACK.ai.exists = false);
		Game.command("edit");
		assertTrue(game.editMode);

		// the wheel raises the ground under the mouse; with R held it widens the brush
		Game.move(300, 300);
		Game.run(() -> ground = JOPUtil.screenToGround(game.cameraPosition, 300, 300));
		// Index of the height cell under the mouse, row by row in a 41-wide grid. For example,
		// with scale.x 2 and ground at x 12.7, z 20.2, the index is 10 * 41 + 6 = 416.
		int cell = (int) (ground.z / game.terrain.scale.x) * 41 + (int) (ground.x / game.terrain.scale.x);
		Game.wheel(1);
		assertEquals(1, game.terrain.heightData[cell], 0.001);
		// Each backquote steps the terminal to its next mode, so it is pressed until the terminal
		// is hidden and the R held next is not typed into it.
		while (Chess_RTS.terminal.mode != jop3d.JOPTerminal.MODE_HIDDEN) {
			Game.key(KeyEvent.VK_BACK_QUOTE, '`');
		}
		Game.keyDown(KeyEvent.VK_R, 'r');
		Game.frames(2);
		Game.wheel(2);
		Game.keyUp(KeyEvent.VK_R, 'r');
		assertEquals(12, game.terrain.heightMapEditRadius);
		Game.command("square");
		assertEquals("square", game.terrain.brush);
		Game.command("circle");

		// pick a tile, fill with it; another set's tile painted on one square of the map
		Game.click(2 * 26 + 12, 600 - 12, Game.LEFT);
		assertEquals(2, game.tileSelection);
		Game.command("fill");
		Game.command("water");
		assertEquals("water", game.tileFolder);
		Game.click(3 * 26 + 12, 600 - 12, Game.LEFT);
		Game.click(300, 300, Game.LEFT);
		// Each tile spans 10 height cells, with 4 tiles to a row. For example, ground at cell x
		// 25, z 14 gives tile 1 * 4 + 2 = 6.
		int tile = (int) (ground.z / game.terrain.scale.x / 10) * 4 + (int) (ground.x / game.terrain.scale.x / 10);
		assertEquals("water_3", game.terrain.tileTextureIds[tile]);

		// click mode places what the terminal holds
		Game.command("click");
		int units = Team.WHITE.units.size(), scenery = game.scenery.size();
		place(game, "N", 250, 320);
		place(game, "F: Rock 1.5", 350, 260);
		place(game, "U: WPR", 320, 340);
		// The unit's ground point is copied before the hotspot placement overwrites ground.
		PVector unitPlace = ground.get();
		place(game, "H: 2.0 white King v true", 200, 200);
		// The map came with four nodes, so the placed node makes five.
		assertEquals(5, game.terrain.nodes.size());
		assertEquals(scenery + 1, game.scenery.size());
		assertEquals(units + 1, Team.WHITE.units.size());
		assertEquals(3, game.hotspots.size());
		Game.command("click");
		Game.command("node 30 10");
		// node 30 10 adds a sixth node, at index 5, and connect 4 5 makes it the first connection
		// of node 4.
		Game.command("connect 4 5");
		assertEquals(game.terrain.nodes.get(5), ((Node) game.terrain.nodes.get(4)).connections.get(0));

		Game.command("saveMap editorTest");
		assertTrue(new File("data/maps/editorTest.txt").exists() && new File("data/maps/editorTest_miniMap.png").exists());
		Game.command("clearMap");
		assertEquals(0, game.units.size());
		assertEquals(0, game.terrain.heightData[cell], 0);
		Game.command("loadMap editorTest");
		assertEquals(1, game.terrain.heightData[cell], 0.01);
		assertEquals("water_3", game.terrain.tileTextureIds[tile]);
		// An unpainted tile keeps grass_2: tile 0, or tile 1 when tile 0 is the painted one.
		assertEquals("grass_2", game.terrain.tileTextureIds[tile == 0 ? 1 : 0]);
		assertEquals(6, game.terrain.nodes.size());
		assertEquals(game.terrain.nodes.get(5), ((Node) game.terrain.nodes.get(4)).connections.get(0));
		assertEquals(units + 1, Team.WHITE.units.size());
		Unit placed = Team.WHITE.units.get(Team.WHITE.units.size() - 1);
		assertEquals("Pawn_Ranged", placed.name);
		assertEquals(unitPlace.x, placed.position.x, 0.5);
		assertEquals(scenery + 1, game.scenery.size());
		assertEquals(3, game.hotspots.size());
		Game.command("revert");
		assertEquals(6, game.terrain.nodes.size());

		Game.command("rescale 2");
		// rescale 2 halves the placed unit's x, to within half a unit.
		assertEquals(unitPlace.x / 2, Team.WHITE.units.get(Team.WHITE.units.size() - 1).position.x, 0.5);
		Game.command("newMap 40 40 21 21 4");
		assertEquals(21 * 21, game.terrain.heightData.length);
		assertEquals(0, game.units.size());
		Game.command("edit");
		Game.frames(3);
		for (String f : new String[] { "editorTest.txt", "editorTest_miniMap.png", "temp_miniMap.png" }) {
			new File("data/maps/" + f).delete();
		}
	}
}
