/*
 * Checks how the game starts: on the menu, with the Play button answering at 150,325 and a titled
 * window 800 wide. It also checks that the backquote key cycles the terminal from hidden to
 * terminal to console and back to hidden, and that typed keys and backspace edit the terminal's
 * line.
 */
package rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import org.junit.Test;

import jop3d.JOPTerminal;

public class MenuTest {

	@Test
	public void startsOnTheMenuWithItsPlayButton() {
		Game.start();
		assertTrue(Game.startState instanceof State_Menu);
		State_Menu menu = (State_Menu) Game.startState;
		assertTrue(menu.play.checkClicked(150, 325));
		assertEquals("Reign", Game.p.frame.getTitle());
		assertEquals(800, Game.p.getWidth());
	}

	@Test
	public void backquoteCyclesTheTerminalAndKeysTypeIntoIt() {
		Game.start();
		JOPTerminal terminal = Chess_RTS.terminal;
		// The terminal is shared by every test, so it is reset to hidden and empty before the
		// cycle is checked.
		terminal.mode = JOPTerminal.MODE_HIDDEN;
		terminal.currentString = "";
		Game.key(KeyEvent.VK_BACK_QUOTE, '`');
		assertEquals(JOPTerminal.MODE_TERMINAL, terminal.mode);
		Game.type("hello");
		Game.key(KeyEvent.VK_BACK_SPACE, '\b');
		assertEquals("hell", terminal.currentString);
		Game.key(KeyEvent.VK_BACK_QUOTE, '`');
		assertEquals(JOPTerminal.MODE_CONSOLE, terminal.mode);
		Game.key(KeyEvent.VK_BACK_QUOTE, '`');
		assertEquals(JOPTerminal.MODE_HIDDEN, terminal.mode);
	}
}
