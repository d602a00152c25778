/*
 * Shows a Processing 2D offscreen buffer as a textured screen rectangle. Each render copies the
 * buffer's current pixels into a GL texture, so whatever was drawn into graphics since the last
 * frame appears on screen.
 */
package jop3d;

import javax.media.opengl.GL;

import processing.core.PGraphics;

public class JOPCanvas extends JOPButton {
	
	public PGraphics graphics;
	public String name;
	
	public JOPCanvas(int x, int y, int width, int height, String name) {
		super(x,y,width,height,name);
		
		this.name = name;
		graphics = p.createGraphics(width,height,"processing.core.PGraphics2D");
	}
	
	public void render() {
		
		gl.glEnable(GL.GL_TEXTURE_2D);
		gl.glBindTexture(GL.GL_TEXTURE_2D, textureId);
		// This looks up or creates the texture under this canvas's key, rebinds it and re-uploads
		// the buffer's pixels on every call.
		loadTexture(graphics,"canvas_"+name);
		
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);
		
		gl.glBegin(gl.GL_QUADS);
			gl.glTexCoord2f(0, 1);
			gl.glVertex2f(x,y);
			gl.glTexCoord2f(1, 1);
			gl.glVertex2f(x+graphics.width,y);
			gl.glTexCoord2f(1, 0);
			gl.glVertex2f(x+graphics.width,y+graphics.height);
			gl.glTexCoord2f(0, 0);
			gl.glVertex2f(x,y+graphics.height);
		gl.glEnd();
		
		gl.glDisable(GL.GL_TEXTURE_2D);
		
	}
}
