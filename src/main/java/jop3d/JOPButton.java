package jop3d;

import javax.media.opengl.GL;

import processing.core.PImage;

public class JOPButton extends JOPModel {
	
	public int x,y,width,height;
	public boolean active = true,permanentActive = true,xReversed = false;
	
	/** make a button out of a loaded image */
	public JOPButton(int x, int y, int width, int height, PImage image, String name) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		
		loadTexture(image,"buttonImage_"+name);
		this.name = name;
	}
	
	/** a button picked out of a loaded texture bank. */
	public JOPButton(int x, int y, int width, int height, String name) {
		
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		
		this.name = name;
	}
	
	/** checks whether this button should take action on input for x and y */
	public boolean checkClicked(int x, int y) {
		if(!active || !permanentActive) {
			return false;
		}
		// All four edges are exclusive, so a click exactly on the border does not count.
		if(x > this.x && y > this.y && x < this.x+width && y < this.y+height) {
			return true;
		}
		return false;
	}
	
	/** draws the button on the screen */
	public void render() {
		if(!active || !permanentActive) {
			return;
		}
		int x1,x2;
		// Reversing swaps the left and right vertices, which mirrors the texture horizontally.
		if(!xReversed) {
			x1 = x;
			x2 = x+width;
		}
		else {
			x1 = x+width;
			x2 = x;
		}
		gl.glEnable(GL.GL_TEXTURE_2D);
		gl.glBindTexture(GL.GL_TEXTURE_2D, textureId);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);
		gl.glBegin(gl.GL_QUADS);
			// Texture rows are uploaded bottom first, so t=1 is the image's top row and lands at
			// y.
			gl.glTexCoord2f(0, 1);
			gl.glVertex2f(x1,y);
			gl.glTexCoord2f(1, 1);
			gl.glVertex2f(x2,y);
			gl.glTexCoord2f(1, 0);
			gl.glVertex2f(x2,y+height);
			gl.glTexCoord2f(0, 0);
			gl.glVertex2f(x1,y+height);
		gl.glEnd();
	}
}
