/*
 * Runs the Processing applet: it sets up OpenGL, the jop3d bridge and the terminal, then passes
 * each frame and each input event to whichever JOPState is stored in the static state field. setup
 * starts on State_Menu, and other states take over by replacing Chess_RTS.state. draw times update
 * and render separately into rolling buffers.
 */
package rts;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.HashMap;

import javax.media.opengl.GL;
import javax.media.opengl.glu.GLU;

import jop3d.JOPBridge;
import jop3d.JOPModel;
import jop3d.JOPState;
import jop3d.JOPTerminal;

import processing.core.PApplet;
import processing.opengl.PGraphicsOpenGL;

public class Chess_RTS extends PApplet {
	
	public static JOPState state;
	public static PGraphicsOpenGL pgl;
	public static JOPTerminal terminal;

	/**
	 * Rolling buffers of the last 100 frames' timings in milliseconds, indexed by frameCount %
	 * 100.
	 */
	static int[] renderCount = new int[100];
	static int[] updateCount = new int[100];

	public void setup() {
		size(800, 600, OPENGL);
		frame.setTitle("Reign");

		pgl = (PGraphicsOpenGL) g;
		GLU glu = pgl.glu;
		GL gl = pgl.beginGL();

		JOPModel.modelArchive = new HashMap<String, JOPModel>();
		JOPModel.textureArchive = new HashMap<>();

		JOPBridge.setGL(gl, glu);
		JOPBridge.setPApplet(this);
		JOPBridge.setupKeys();

		terminal = new JOPTerminal();		
		state = new State_Menu();
		state.create();
		
		for (int i = 0; i < 100; i++) {
			renderCount[i] = 0;
			updateCount[i] = 0;
		}

		addMouseWheelListener(new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent evt) {
				mouseWheel(evt.getWheelRotation());
			}
		});

		rectMode(CORNERS);
		frameRate(60);
	}

	public void draw() {
		background(100);
		// The GL object is fetched again and given to JOPBridge every frame, not only once in
		// setup.
		pgl = (PGraphicsOpenGL) g;
		GLU glu = pgl.glu;
		GL gl = pgl.beginGL();

		JOPBridge.setGL(gl, glu);

		int start = millis();
		state.update();
		updateCount[frameCount % 100] = millis() - start;
		
		start = millis();
		state.render(pgl);
		renderCount[frameCount % 100] = millis() - start;
	}

	public void keyPressed() {
		if (key == '`' || key == '~') {
			// Backtick or tilde cycles the terminal mode through 0, 1 and 2; any mode above 0
			// catches typed keys.
			terminal.mode = (terminal.mode + 1) % 3;
		} else {
			if (terminal.mode > 0) {
				// On Enter the state handles the terminal command before the terminal itself
				// executes it.
				if (keyCode == ENTER) {
					state.executeTerminal();
					terminal.execute();
				} else if (keyCode != SHIFT && key != BACKSPACE
						&& keyCode != RIGHT && keyCode != LEFT && keyCode != UP
						&& keyCode != DOWN) {
					terminal.currentString += key;
				}

				if (key == BACKSPACE)
					terminal.delete();

				// Arrow keys still reach the state while the terminal is open, so the camera or
				// view can move.
				if (keyCode == RIGHT || keyCode == LEFT || keyCode == UP
						|| keyCode == DOWN)
					state.keyPressed();
			} else {
				state.keyPressed();
			}
		}
	}

	public void keyReleased() {
		state.keyReleased();
	}

	public void mousePressed() {
		state.mousePressed();
	}

	public void mouseReleased() {
		state.mouseReleased();
	}

	public void mouseClicked() {
		state.mouseClicked();
	}

	public void mouseDragged() {
		state.mouseDragged();
	}

	public void mouseWheel(int delta) {
		state.mouseWheel(delta);
	}

	public static void main(String[] args) {
		PApplet.main(new String[] { "--bgcolor=#FFFFFF", "rts.Chess_RTS" });
	}
}
