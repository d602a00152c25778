package jop3d;

import java.util.ArrayList;
import java.util.HashMap;

import javax.media.opengl.GL;
import javax.media.opengl.glu.GLU;

import processing.core.PApplet;

/** 
 * class that enables other classes to easily talk with each other by presenting static access to important components
 * 
 *  */
public class JOPBridge {
	
	/**
	 * Static so any class can reach the sketch; nothing here works until setPApplet has run.
	 */
	public static PApplet p;
	public static GL gl;
	public static GLU glu;
	public static JOPKeyboard keys;
	public static JOPModel box, cylinder;
	public static HashMap<String,Integer> keyMap;
	
	private ArrayList<Timer> timers = new ArrayList<Timer>();
	
	/** sets the static PApplet used for processing based classes */
	public static void setPApplet(PApplet in) {
		p = in;
		
		// addModel caches by name in JOPModel.modelArchive and loads through p, so p is assigned
		// first and modelArchive must already hold a map.
		box = JOPModel.addModel("collideBox", true);
		cylinder = JOPModel.addModel("collideCylinder", true);
	}
	
	/** sets the static GL and GLU used for openGL renderings */
	public static void setGL(GL in, GLU uIn) {
		gl = in;
		glu = uIn;
	}
	
	/** creates the static JOPKeyboard */
	public static void setupKeys() {
		keys = new JOPKeyboard();
	}
	
	public void addTimer(String name, int lifeSpan,int repSpan) {
		timers.add(new Timer(name,lifeSpan,repSpan));
	}
	
	public void checkTimers() {
		if(timers.size()==0) {
			return;
		}
		for(int i = 0; i < timers.size(); i++) {
			Timer t = timers.get(i);
			if(t.checkTime()) {
				activateTimer(t);
			}
		}
	}
	
	public void activateTimer(Timer t) {
		
	}
	
	public class Timer {
		boolean active = true;
		int birthTime;
		int lifeSpan;
		int repSpan = 1;
		int reps = 0;
		public String name;
		
		public Timer(String name, int lifeSpan, int repSpan) {
			this.name = name;
			this.lifeSpan = lifeSpan;
			// Reads p.frameCount, so setPApplet must run before any timer is added.
			birthTime = p.frameCount;
			this.repSpan = repSpan;
		}
	
		public boolean checkTime() {
			if(!active) {
				return false;
			}
			// Strictly greater: with lifeSpan 10 and repSpan 3, checks on frames 11, 12 and 13
			// after birth return true, then the timer stops. birthTime is never reset.
			if(p.frameCount - birthTime > lifeSpan) {
				reps++;
				if(reps >= repSpan) {
					active = false;
				}
				return true;
			}
			return false;
		}
	}
}
