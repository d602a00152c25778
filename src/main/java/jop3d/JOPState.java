/*
 * Base for a game screen: holds the scene group, the camera, eight OpenGL light slots and a fade
 * value, while subclasses supply input and terminal handling. create must run before any light
 * call, since it fills lightIds with the GL_LIGHT constants. Each render sets the projection and
 * camera, then draws the optional first model, the default group, and finally the particles
 * collected during that pass, sorted by depth.
 */
package jop3d;

import processing.core.PVector;
import processing.opengl.PGraphicsOpenGL;

public abstract class JOPState extends JOPBridge
{
	public JOPGroup particles;
	public JOPGroup defaultGroup = new JOPGroup();
	
	public PVector cameraPosition = new PVector(0,0,0);
	public PVector cameraRotation = new PVector(0,0,0);
	
	/**
	 * Index 0 to 7 maps to GL_LIGHT0 to GL_LIGHT7; any other id throws.
	 */
	int[] lightIds = new int[8];
	
	public boolean isLit = false;
	boolean[] lightsEnabled = new boolean[8];
	
	public boolean showHitBoxes = false;
	
	/**
	 * Kept between 0 and 1 by fadeIn and fadeOut.
	 */
	public float fade = 0;
	
	public JOPState()
	{
		
	}
	
	public void create()
	{
		defaultGroup = new JOPGroup();
		
		cameraPosition = new PVector();
		cameraRotation = new PVector();
		
		for (int i = 0; i < lightsEnabled.length; i++)
			lightsEnabled[i] = false;
			
		lightIds[0] = gl.GL_LIGHT0;
		lightIds[1] = gl.GL_LIGHT1;
		lightIds[2] = gl.GL_LIGHT2;
		lightIds[3] = gl.GL_LIGHT3;
		lightIds[4] = gl.GL_LIGHT4;
		lightIds[5] = gl.GL_LIGHT5;
		lightIds[6] = gl.GL_LIGHT6;
		lightIds[7] = gl.GL_LIGHT7;
	}
	
	public void update()
	{
		defaultGroup.update();
		
		keys.update();
		
		checkTimers();
	}
		
	public void render(PGraphicsOpenGL pgl)
	{
		render(pgl, null);
	}
	
	public void render(PGraphicsOpenGL pgl, JOPModel first)
	{
		// Sets the projection matrix
		float fov = p.PI/3.0f;
		// Example: with height 600 and a 60 degree fov, cameraZ is 300 / tan(30°), about 519.6,
		// and serves as the far plane.
		float cameraZ = (p.height/2.0f) / p.tan(fov/2.0f);

		gl.glMatrixMode(gl.GL_PROJECTION);
		gl.glLoadIdentity();

		glu.gluPerspective(p.degrees(fov),
						(float) p.width / (float) p.height, 0.1,
						cameraZ);

		// Copies the projection into JOPUtil.projMatrix for code that reads it later.
		gl.glGetDoublev(gl.GL_PROJECTION_MATRIX, JOPUtil.projMatrix);

		// cameraRotation is a direction offset, not angles; the look-at target is the position
		// plus it.
		PVector camDest = PVector.add(cameraPosition, cameraRotation);

		// Sets the camera view
		gl.glMatrixMode(gl.GL_MODELVIEW);
		gl.glLoadIdentity();
		
		glu.gluLookAt(cameraPosition.x, cameraPosition.y, cameraPosition.z, 
					camDest.x, camDest.y, camDest.z,
					0f, 1f, 0f);
					
		gl.glGetDoublev(gl.GL_MODELVIEW_MATRIX, JOPUtil.modelMatrix);
		
		// When isLit is false, nothing here disables lighting; clearLights does that.
		if (isLit)
		{
			gl.glEnable(gl.GL_LIGHTING);
			for (int i = 0; i < lightIds.length; i++)
			{
				if (lightsEnabled[i])
					gl.glEnable(lightIds[i]);
			}
		}
		
		// The list must be reset before the group renders, because emitters add to it there.
		// renderList comes last so particles are drawn after all other geometry.
		JOPParticle.resetList();
		if (first != null)
			first.render(cameraPosition);
		
		defaultGroup.render();
		
		JOPParticle.renderList(cameraPosition);
	}
	
	public void add(JOPObject o)
	{
		defaultGroup.add(o);
	}
	
	public void remove(JOPObject o)
	{
		defaultGroup.remove(o);
	}
	
	public abstract void keyPressed();
	public abstract void keyReleased();
	
	public abstract void mousePressed();
	public abstract void mouseReleased();
	public abstract void mouseDragged();
	public abstract void mouseClicked();
	public abstract void mouseWheel(int amount);
	
	public abstract void executeTerminal();
	
	public void placeCamera(PVector vec)
	{
		cameraPosition = vec.get();
	}
	
	public void aimCamera(PVector vec)
	{
		cameraRotation = vec.get();
	}
	
    public void enableLight(int id)
	{
		gl.glEnable(lightIds[id]);
		lightsEnabled[id] = true;
	}
	
	public void disableLight(int id)
	{
		gl.glDisable(lightIds[id]);
		lightsEnabled[id] = false;
	}
	
	public void setLightPosition(int id, float x, float y, float z)
	{
		// A w of 0 makes this a directional light in OpenGL.
		float[] pos = {x, y, z, 0};
		gl.glLightfv(lightIds[id], gl.GL_POSITION, pos, 0);
	}
	
    public void setLightAmbient(int id, float r, float g, float b, float a)
	{
		float[] col = {r, g, b, a};
		gl.glLightfv(lightIds[id], gl.GL_AMBIENT, col, 0);
	}
	
	public void setLightDiffuse(int id, float r, float g, float b, float a)
	{
		float[] col = {r, g, b, a};
		gl.glLightfv(lightIds[id], gl.GL_DIFFUSE, col, 0); 
	}
	
	public void setLightSpecular(int id, float r, float g, float b, float a)
	{
		float[] col = {r, g, b, a};
		gl.glLightfv(lightIds[id], gl.GL_SPECULAR, col, 0);
	}
	
	public void setLightEmissive(int id, float r, float g, float b, float a)
	{
		float[] col = {r, g, b, a};
		gl.glLightfv(lightIds[id], gl.GL_EMISSION, col, 0);
	}
	
	public void clearLights()
	{
		isLit = false;
		
		// Clears isLit and disables all eight slots.
		for (int i = 0; i < 8; i++)
		{
			gl.glDisable(lightIds[i]);
			lightsEnabled[i] = false;
		}
	}
	
	public void fadeIn(float in)
	{
		fade -= in;
		if (fade < 0)
			fade = 0;
	}
	
	public void fadeOut(float in)
	{
		fade += in;
		if (fade > 1)
			fade = 1;
	}
}
