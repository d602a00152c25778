/*
 * Shows the title screen: a full-window background, a play button and the terminal, drawn in
 * screen space. Pressing play builds the chain of states that opens the campaign.
 */
package rts;

import javax.media.opengl.GL;

import jop3d.JOPButton;
import jop3d.JOPState;

import processing.core.PImage;
import processing.opengl.PGraphicsOpenGL;

public class State_Menu extends JOPState {

	JOPButton play;
	JOPButton background;
	
	public void create() {
		super.create();
		
		// The menu is drawn without lighting.
		isLit = false;
		
		PImage image = p.loadImage("textures/buttons/button_play.png");
		play = new JOPButton(100, 300, 100, 50, image, "button_play");
		
		image = p.loadImage("textures/menuBackground.png");
		background = new JOPButton(0, 0, p.width, p.height, image, "button_background");
	}

	public void render(PGraphicsOpenGL pgl) {
		super.render(pgl);
		
		gl.glMatrixMode(GL.GL_PROJECTION);
		gl.glLoadIdentity();
		// Sets a pixel projection with y growing downward, so button rectangles line up with mouse
		// coordinates.
		gl.glOrtho(0, p.width, p.height, 0, 0, 1);
		gl.glMatrixMode(GL.GL_MODELVIEW);
		gl.glLoadIdentity();
		
		// The background is drawn first so the play button appears on top of it.
		background.render();
		
		play.render();
		
		Chess_RTS.terminal.render();

		pgl.endGL();
	}

	public void keyPressed() {
	}

	public void keyReleased() {
	}

	public void mouseDragged() {
	}

	public void mousePressed() {
		if(play.checkClicked(p.mouseX, p.mouseY)) {
			// The states are chained from the campaign storyboard to the level0 storyboard to the
			// game on "campaign0". Only the first one is created here, and it becomes the active
			// state.
			State_Game game = new State_Game("campaign0");
			State_StoryBoard levelBoard = new State_StoryBoard("level0", game);
			State_StoryBoard campaignBoard = new State_StoryBoard("campaign", levelBoard);
			campaignBoard.create();
			
			Chess_RTS.state = campaignBoard;
		}
	}

	public void mouseReleased() {
	}

	public void mouseClicked() {
	}

	public void mouseWheel(int i) {
	}

	public void executeTerminal() {
	}
}
