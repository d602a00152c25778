/*
 * Moves the camera with each input a player has and checks its position after each one. The inputs
 * are an arrow key held for ten frames, the mouse parked at the top edge, the wheel, and a left
 * click on the minimap.
 */
package rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import org.junit.Test;

import processing.core.PVector;

public class CameraTest {

	@Test
	public void arrowsEdgesWheelAndMinimapMoveTheCamera() {
		State_Game game = Game.campaign();
		PVector start = game.cameraPosition.get();
		Game.keyDown(KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED);
		Game.frames(10);
		Game.keyUp(KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED);
		Game.frames(2);
		assertTrue(game.cameraPosition.x > start.x + 4);

		float z = game.cameraPosition.z;
		Game.move(400, 2);
		Game.frames(10);
		Game.move(400, 300);
		assertTrue(game.cameraPosition.z > z + 4);

		float y = game.cameraPosition.y;
		Game.wheel(3);
		assertEquals(y + 3, game.cameraPosition.y, 0.01);

		Game.click(750, 50, Game.LEFT);
		assertEquals(25, game.cameraPosition.x, 0.01);
		assertEquals(5, game.cameraPosition.z, 0.01);
	}
}
