package rts;

import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import jop3d.JOPBridge;
import jop3d.JOPState;

/** The game as main starts it, shared by the tests, with input sent to its window as a player's would be. */
public class Game {

	public static Chess_RTS p;
	/** the state the game showed once it had started */
	public static JOPState startState;

	/**
	 * synchronized so only one game starts, shared by every test in the JVM; past 20 frames the
	 * first state is ready
	 */
	public static synchronized Chess_RTS start() {
		if (p == null) {
			Chess_RTS.main(new String[0]);
			waitFor(() -> JOPBridge.p != null && Chess_RTS.state != null && JOPBridge.p.frameCount > 20);
			p = (Chess_RTS) JOPBridge.p;
			startState = Chess_RTS.state;
		}
		return p;
	}

	public interface Check {
		boolean ok();
	}

	/** waits, up to 60 seconds, until the check holds */
	public static void waitFor(Check check) {
		// one deadline for the whole wait, checked every 5 ms
		long end = System.currentTimeMillis() + 60000;
		while (!check.ok()) {
			// fails the test instead of hanging when the check never holds
			assertTrue("timed out", System.currentTimeMillis() < end);
			sleep(5);
		}
	}

	static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// rethrown unchecked so callers need no throws clause
			throw new RuntimeException(e);
		}
	}

	/**
	 * waits until n more frames have been drawn
	 */
	public static void frames(int n) {
		int target = p.frameCount + n;
		waitFor(() -> p.frameCount >= target);
	}

	/** runs on the game's thread, with its GL context current, between two frames */
	public static void run(Runnable r) {
		// a failure is held here and rethrown on the test's thread, where JUnit can see it
		Throwable[] error = new Throwable[1];
		p.invoke(true, drawable -> {
			try {
				r.run();
			} catch (Throwable t) {
				error[0] = t;
			}
			return true;
		});
		if (error[0] != null) {
			throw new AssertionError(error[0]);
		}
	}

	public static final int LEFT = InputEvent.BUTTON1_DOWN_MASK, RIGHT = InputEvent.BUTTON3_DOWN_MASK;

	static void mouse(int id, int x, int y, int buttonMask, int modifiers, int clicks) {
		// only LEFT maps to BUTTON1; any other mask is sent as the right button
		int button = buttonMask == LEFT ? MouseEvent.BUTTON1 : MouseEvent.BUTTON3;
		// move and drag events carry no button of their own
		if (id == MouseEvent.MOUSE_DRAGGED || id == MouseEvent.MOUSE_MOVED) {
			button = MouseEvent.NOBUTTON;
		}
		p.dispatchEvent(new MouseEvent(p, id, System.currentTimeMillis(), modifiers | buttonMask, x, y, clicks, false, button));
	}

	public static void move(int x, int y) {
		mouse(MouseEvent.MOUSE_MOVED, x, y, 0, 0, 0);
		frames(2);
	}

	public static void click(int x, int y, int button) {
		click(x, y, button, 0);
	}

	/**
	 * press, release and click in the order AWT sends them, then two frames for the game to handle
	 * them
	 */
	public static void click(int x, int y, int button, int modifiers) {
		mouse(MouseEvent.MOUSE_PRESSED, x, y, button, modifiers, 1);
		mouse(MouseEvent.MOUSE_RELEASED, x, y, button, modifiers, 1);
		mouse(MouseEvent.MOUSE_CLICKED, x, y, button, modifiers, 1);
		frames(2);
	}

	/**
	 * the drag goes through the midpoint, each event in its own frames so the game sees every step
	 */
	public static void drag(int x1, int y1, int x2, int y2) {
		mouse(MouseEvent.MOUSE_PRESSED, x1, y1, LEFT, 0, 1);
		frames(2);
		mouse(MouseEvent.MOUSE_DRAGGED, (x1 + x2) / 2, (y1 + y2) / 2, LEFT, 0, 0);
		frames(2);
		mouse(MouseEvent.MOUSE_DRAGGED, x2, y2, LEFT, 0, 0);
		frames(2);
		mouse(MouseEvent.MOUSE_RELEASED, x2, y2, LEFT, 0, 1);
		frames(2);
	}

	public static void wheel(int amount) {
		// at the window centre (400, 300), one unit a notch; amount is the rotation in notches
		p.dispatchEvent(new MouseWheelEvent(p, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0, 400, 300, 0, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, amount));
		frames(2);
	}

	public static void keyDown(int code, char c) {
		p.dispatchEvent(new KeyEvent(p, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, c));
	}

	public static void keyUp(int code, char c) {
		p.dispatchEvent(new KeyEvent(p, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, code, c));
	}

	public static void key(int code, char c) {
		keyDown(code, c);
		keyUp(code, c);
		frames(2);
	}

	public static void type(String s) {
		// no frames pass between keys, so the whole string arrives before the game draws
		for (char c : s.toCharArray()) {
			keyDown(KeyEvent.getExtendedKeyCodeForChar(c), c);
			keyUp(KeyEvent.getExtendedKeyCodeForChar(c), c);
		}
		frames(2);
	}

	/** types a line into the game's terminal, over what it held */
	public static void typeLine(String line) {
		// the terminal is shown so keys go to it, then emptied one backspace at a time
		Chess_RTS.terminal.mode = jop3d.JOPTerminal.MODE_TERMINAL;
		while (Chess_RTS.terminal.currentString.length() > 0) {
			key(KeyEvent.VK_BACK_SPACE, '\b');
		}
		type(line);
	}

	/** types a line into the game's terminal and presses Enter */
	public static void command(String line) {
		typeLine(line);
		key(KeyEvent.VK_ENTER, '\n');
	}

	/** from the menu, Play and a click through each storyboard frame, to the map campaign0 */
	public static State_Game campaign() {
		start();
		run(() -> {
			Chess_RTS.state = new State_Menu();
			Chess_RTS.state.create();
		});
		// hidden and emptied so no text or mode left by an earlier test catches the clicks
		Chess_RTS.terminal.mode = jop3d.JOPTerminal.MODE_HIDDEN;
		Chess_RTS.terminal.currentString = "";
		move(400, 300);
		click(150, 325, LEFT);
		// as many clicks as the story has frames
		while (Chess_RTS.state instanceof State_StoryBoard) {
			click(400, 300, LEFT);
		}
		frames(3);
		return (State_Game) Chess_RTS.state;
	}

	/** the unit's place on the screen, where a click at its foot picks it */
	public static int[] screen(Unit u) {
		return new int[] { Math.round(u.screenPosition.x), Math.round(u.screenPosition.y) };
	}

	/** clicks at the unit's foot, where a click picks it */
	public static void clickOn(Unit u, int button) {
		int[] at = screen(u);
		click(at[0], at[1], button);
	}

	/**
	 * the first living unit of that name, or null when there is none
	 */
	public static Unit unit(Team team, String name) {
		for (Unit u : team.units) {
			if (u.name.equals(name) && u.exists) {
				return u;
			}
		}
		return null;
	}
}
