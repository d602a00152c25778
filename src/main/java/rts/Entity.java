/*
 * Holds state that every game object shares: the terrain, the game state and the object groups
 * used for updating, collision and selection.
 */
package rts;

import jop3d.JOPGroup;
import jop3d.JOPObject;
import jop3d.JOPTerminal;

import processing.core.PVector;

public abstract class Entity extends JOPObject {

	public float selectRadius = 0;
	
	/**
	 * Static fields hold one value for the whole game and are shared by every subclass instance.
	 */
	public static JOPTerminal terminal;
	
	public static State_Game gameState;

	public static Terrain terrain;

	public static JOPGroup units;
	public static JOPGroup attacks;
	public static JOPGroup particles;
	public static JOPGroup selected;
	public static JOPGroup scenery;

	public static PVector cameraRotation;
	public static PVector cameraPosition;
}
