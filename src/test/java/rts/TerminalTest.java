/*
 * Runs terminal commands in a campaign game and checks the effect of each. The two toggles flip on
 * and back off. The dump commands each write one file, which files() counts and deletes. The spawn
 * commands add a unit and a scenery object, which the delete commands then remove. Enter on an
 * empty line brings back the last command.
 */
package rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

import jop3d.JOPModel;

public class TerminalTest {

	/** the files in the folder whose names start so, removed once counted */
	static int files(String folder, String prefix) {
		int n = 0;
		// listFiles gives null when the folder does not exist, so the folder must be there before
		// this is called.
		for (File f : new File(folder).listFiles()) {
			if (f.getName().startsWith(prefix)) {
				f.delete();
				n++;
			}
		}
		return n;
	}

	@Test
	public void theGamesCommands() throws Exception {
		State_Game game = Game.campaign();
		// Black's AI is switched off before any command runs.
		Game.run(() -> Team.BLACK.ai.exists = false);
		Game.command("wireframe");
		assertTrue(JOPModel.wireFrameMode);
		Game.command("wireframe");
		assertFalse(JOPModel.wireFrameMode);
		Game.command("hitBox");
		assertTrue(game.showHitBoxes);
		Game.command("hitBox");
		assertFalse(game.showHitBoxes);

		Game.command("screenshot");
		// This takes the first file in the folder, which is only right if no earlier screenshot is
		// left there.
		File shot = new File("screenShots").listFiles()[0];
		assertEquals(800, ImageIO.read(shot).getWidth());
		assertEquals(1, files("screenShots", "screenShot "));
		Game.command("dumpConsole");
		assertEquals(1, files(".", "Console Dump "));
		Game.command("dumpTextureList");
		assertEquals(1, files(".", "textureDump"));
		Game.command("checkMillis");
		// The last console line is skipped; the one before it must report the update timing.
		assertTrue(Chess_RTS.terminal.console[Chess_RTS.terminal.console.length - 2].startsWith("Update: "));

		// Counts are taken first so each spawn and delete can be checked as a change of one.
		int units = game.units.size(), scenery = game.scenery.size();
		Game.command("U: WPM 40.0,0.0,10.0");
		assertEquals(units + 1, game.units.size());
		Game.command("F: Tree 1.0 20.0,0.0,25.0");
		assertEquals(scenery + 1, game.scenery.size());
		Game.command("delete unit");
		assertEquals(units, game.units.size());
		Game.command("delete scenery");
		// Deleted scenery stays in the list with exists false, while the deleted unit leaves the
		// unit list.
		assertFalse(game.scenery.get(scenery).exists);

		// Enter on an empty line brings the last command back
		Game.key(KeyEvent.VK_ENTER, '\n');
		assertEquals("delete scenery", Chess_RTS.terminal.currentString);

		Game.command("victory");
		// The test ends once the victory fade passes 0.1.
		Game.waitFor(() -> game.fade > 0.1f);
	}
}
