/*
 * Runs one playable level of a real-time strategy game on top of the jop3d state framework. create
 * loads data tables, digit textures, the map and the control buttons. Each frame, update moves the
 * camera and rebuilds the drag selection and button activity, then render draws the 3D scene and
 * switches to a pixel-space projection for overlays. Mouse and key callbacks change the selected
 * group, unit orders and the catchAttack flag, which later frames read. Map files and terminal
 * commands are parsed by first character or first token into units, scenery, hotspots, resources
 * and lighting, and loadMap discards every group through resetGroups, which republishes the new
 * groups to Entity's static fields.
 */
package rts;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.media.opengl.GL;

import jop3d.JOPBridge;
import jop3d.JOPButton;
import jop3d.JOPCanvas;
import jop3d.JOPGroup;
import jop3d.JOPModel;
import jop3d.JOPObject;
import jop3d.JOPParticle;
import jop3d.JOPState;
import jop3d.JOPUtil;

import processing.core.PGraphics;
import processing.core.PImage;
import processing.core.PVector;
import processing.opengl.PGraphicsOpenGL;

public class State_Game extends JOPState 
{
	/**
	 * units, attacks and scenery are registered with the state through add in resetGroups;
	 * selected and tempSelected only hold references to members of units, and ai holds the team
	 * controllers that update calls directly.
	 */
	JOPGroup units, attacks, selected, tempSelected, ai, scenery;
	Terrain terrain;
	/**
	 * Not registered with the state: update collides units against it each frame, render draws it
	 * only in edit mode, and saveMap writes it out.
	 */
	JOPGroup hotspots;
	
	public JOPCanvas gui, minimap;
	public PImage guiBackground;
	
	/**
	 * Holds the default buttons followed by every per-type list built in setupControlButtons, so
	 * gameplayButtonCheck and render can walk one list.
	 */
	public ArrayList<JOPButton> unitControlButtons;
	/**
	 * The hold, defend and attack buttons in that order; update never deactivates them, and render
	 * treats index 1 as the defend button.
	 */
	public ArrayList<JOPButton> defaultControlButtons;
	
	/**
	 * Units read from a map for any other team switch that team to AI control in
	 * addUnitFromString; box and click selection only pick this team's units.
	 */
	public Team humanPlayerTeam = Team.WHITE;
	
	/**
	 * Screen pixel where the current left press began; update and render use it as one corner of
	 * the selection box.
	 */
	public PVector mousePress = new PVector();
	/**
	 * Terrain point under the cursor, refreshed in update and used to aim the attack markers in
	 * render.
	 */
	public PVector mouseTerrainPosition = new PVector(0, 0, 0);
	
	/**
	 * Set by mouseDragged only when the press did not land on a button or the minimap, cleared on
	 * release; update fills tempSelected only while it is set.
	 */
	boolean draggedState = false;
	
	/**
	 * Maps each tile set name from the tile index file to its row of palette buttons; the same
	 * keys are valid terminal commands that switch tileFolder.
	 */
	public HashMap<String, ArrayList<JOPButton>> editButtons;
	boolean editMode = false;
	/**
	 * When set, edit-mode clicks place whatever the terminal's current text describes instead of
	 * painting tiles.
	 */
	boolean clickMode = false;
	/**
	 * Set when a press was consumed by a button or the minimap, so a following drag pans the
	 * camera instead of drawing a selection box.
	 */
	boolean mousePressedOnButton = false;

	/**
	 * Wheel steps collected between frames; update applies the whole sum once and then zeroes it.
	 */
	int wheelDelta = 0;
	
	PImage[] cursors = new PImage[3];
	/**
	 * Index of the cursor image now shown, kept so update only calls p.cursor when the choice
	 * changes.
	 */
	int currentCursor = 0;
	
	/**
	 * Frame count when create finished; update uses it to skip terrain picking and cursor changes
	 * on the first frames.
	 */
	int birthFrame = 0;

	String mapName = "";
	/**
	 * Taken from a map line starting with Z and handed to the post-game state only after a win.
	 */
	String nextMapName = "";
	
	/**
	 * Frame count of the last left click; two left clicks at most 15 frames apart count as a
	 * double click.
	 */
	int lastMouseClick = 0;
	
	/**
	 * Digit 0 to 9 mapped to the texture id renderNumber binds; filled by loadStaticGraphics.
	 */
	public HashMap<Integer, Integer> numberTextures = new HashMap<Integer, Integer>();
	
	/**
	 * Tile set in use; together with tileSelection it forms the tile key, for example grass and 3
	 * give grass_3.
	 */
	public String tileFolder = "grass";
	public int tileSelection = 0;

	/**
	 * While set, the next left press in the world orders an attack, the red cursor is shown, and
	 * render draws a direction marker on each selected unit.
	 */
	boolean catchAttack = false;
	
	int sacrificeAmount = 0;
	int sacrificeGoal = 5;
	
	/**
	 * Unit names read from map lines starting with lowercase u; setupControlButtons disables the
	 * spawn button of every type not listed here.
	 */
	ArrayList<String> buildableUnits = new ArrayList<String>();
	
	/**
	 * Only stores the map name; all loading waits until create.
	 */
	public State_Game(String in)
	{
		mapName = in;
	}
	
	
	public void create()
	{
		super.create();
		
		// The terrain must exist before resetGroups runs, because resetGroups hands it to
		// Entity.terrain.
		terrain = new Terrain();
		
		// resetGroups passes these vector objects to Entity and JOPParticle by reference, so the
		// camera is moved by changing their fields rather than assigning new vectors.
		cameraPosition = new PVector(3f, 40f, -3f);
		cameraRotation = new PVector(0f, -1f, 0.5f);
		
		resetGroups();
		
		
		//Lighting
		isLit = true;
		// Light 0 gets default values here; lighting lines in the map file loaded just below can
		// override ambient, position and diffuse.
		enableLight(0);
		setLightAmbient(0, 0.4f, 0.4f, 0.4f, 1f);
		setLightPosition(0, 0f, 0.5f, 0.5f);
		setLightDiffuse(0, 1f, 1f, 1f, 1f);
		
		// The particle, attack and unit data files are loaded before loadMap, which constructs
		// units from the map's lines.
		JOPParticle.loadParticleDataFile();
		Attack.loadAttackDataFile();
		Unit.loadUnitDataFile();
		Unit.loadStaticGraphics();
		
		loadStaticGraphics();
		
		// Must run before setupControlButtons, which reads the buildableUnits list that the map's
		// u lines fill.
		loadMap(mapName);
		
		//GUI and UI
		gui = new JOPCanvas(0, p.height - 36, 64, 36, "gui");
		guiBackground = p.loadImage("textures/resources.png");
		
		// The resource panel is a 64 by 36 canvas at the bottom-left; the minimap canvas starts at
		// the top-right and renderMinimap realigns its x every frame.
		minimap = new JOPCanvas(p.width - 100, 0, 100, 100, "minimap");
		
		setupControlButtons();
		
		//Cursors
		cursors[0] = p.loadImage("textures/cursor_green.png");
		// update switches between index 0 and index 1 according to catchAttack.
		cursors[1] = p.loadImage("textures/cursor_red.png");
		cursors[2] = p.loadImage("textures/cursor_yellow.png");
		p.cursor(cursors[0]);
		
		birthFrame = p.frameCount;
		
		// fade starts fully opaque; each fadeIn timer activation passes 0.008 to fadeIn, and 125
		// steps of 0.008 add up to exactly 1.
		fade = 1;
		addTimer("fadeIn", 1, 125);
		
		
		// This unit is constructed with false and never inserted; it only serves to call
		// loadUnitData once for each unit type name listed below.
		Unit u = new Unit("Pawn", Team.PURPLE, new PVector(0, 0, 0), false);
		String[] names = new String[] {"Pawn", "Pawn_Builder", "Pawn_Melee", "Pawn_Ranged", "Rook", "Rook_Build", "Rook_Siege",
				"Knight", "Knight_Clone", "Bishop", "Bishop_Buffer", "Bishop_Healer", "Queen", "King", "Structure_Defense",
				"Structure_Warp", "Structure_Wall"};
		for(int i = 0; i < names.length; i++)
		{
			u.loadUnitData(names[i]);
		}
	}
	
	/**
	 * Called once per frame; the order is camera input, cursor picking, AI, the framework update,
	 * hotspot collisions, water, cursor image, drag selection and finally button activity.
	 */
	public void update()
	{
		//editMode
		if(editMode && p.frameCount % 100 == 0)
		{
			// While editing, normals are rebuilt only every 100th frame rather than after each
			// height change.
			terrain.redoNormals();
		}
		
		//Mouse wheel
		if(wheelDelta != 0)
		{
			// In edit mode, holding R makes the wheel resize the brush and otherwise raises or
			// lowers terrain under the cursor; outside edit mode it changes camera height.
			if(editMode)
			{
				if(keys.keyDown('R'))
				{
					terrain.changeEditRadius(wheelDelta);
				} else
				{
					terrain.changeHeightMap(cameraPosition, p.mouseX, p.mouseY, wheelDelta);
				}
			} else
			{
				cameraPosition.y += wheelDelta;
			}
			
			// Zeroed after use so the same wheel steps are not applied again next frame.
			wheelDelta = 0;
		}
		
		
		//Camera movement
		if(keys.keyDown(p.UP))
		{
			// Each arrow key moves the camera 0.5 units per frame; pressing left increases x, so
			// world x runs opposite to screen x, matching the flipped minimap.
			cameraPosition.z += 0.5f;
		}
		if(keys.keyDown(p.DOWN))
		{
			cameraPosition.z -= 0.5f;
		}
		
		if(keys.keyDown(p.LEFT))
		{
			cameraPosition.x += 0.5f;
		}
		if(keys.keyDown(p.RIGHT))
		{
			cameraPosition.x -= 0.5f;
		}
		
		// Edge-scroll margin in pixels: with an 800 pixel wide window, a mouseX above 790 scrolls
		// the same way as the right arrow.
		int r = 10;
		if(p.mouseX < r)
		{
			cameraPosition.x += 0.5f;
		}
		if(p.mouseX > p.width - r)
		{
			cameraPosition.x -= 0.5f;
		}
		
		if(p.mouseY < r)
		{
			cameraPosition.z += 0.5f;
		}
		if(p.mouseY > p.height - r)
		{
			cameraPosition.z -= 0.5f;
		}
		
		
		//Update the mouse position
		if(!(p.frameCount == birthFrame + 1))
		{
			// Skipped only on the first frame after create; every other frame picks the terrain
			// point under the cursor.
			mouseTerrainPosition = JOPUtil.screenToTerrain(this.cameraPosition, terrain);
		}
		
		
		//AI
		ai.update();
		// The AI group is not registered with the state, so it is updated here, before the
		// framework updates the registered groups.
		super.update();
		
		
		//Hotspots
		units.collide(hotspots);
		
		
		//Water
		terrain.updateWater();
		
		
		//Mouse
		if(p.frameCount > birthFrame + 1)
		{
			// The cursor only changes from the second frame after create; catchAttack selects the
			// red image, otherwise the green one.
			int cursor;
			if(catchAttack)
			{
				cursor = 1;
			} else
			{
				cursor = 0;
			}
			
			if(cursor != currentCursor)
			{
				currentCursor = cursor;
				p.cursor(cursors[currentCursor]);
			}
		}
		
		//Create temporary selection units for rendering circles on the screen
		tempSelected.clear();
		// tempSelected is emptied every frame and only refilled while a left-button drag is in
		// progress, so it always reflects the current box.
		if(p.mousePressed && p.mouseButton == p.LEFT && draggedState && p.frameCount != birthFrame)
		{
			//Select all units on the boundaries of the rectangular selection box
			for(int i = 0; i < units.size(); i++)
			{
				// The copy of screenPosition keeps this test from changing the unit's own vector.
				Unit u = (Unit)units.get(i);
				PVector v = u.screenPosition.get();
					
				// Only existing, non-structure units of the human team can be box-selected.
				if(u.team == humanPlayerTeam && u.exists && !(u instanceof Structure))
				{
					// The box test is inclusive on both edges whichever way the drag went:
					// pressing at x 300 and dragging to x 100 takes the else branch and accepts
					// 100 ≤ v.x ≤ 300.
					boolean xSelected = false;
					if(mousePress.x < p.mouseX)
					{
						if(!(v.x < mousePress.x))
						{
							if(!(v.x > p.mouseX))
							{
								xSelected = true;
							}
						}
					} else
					{
						if(!(v.x < p.mouseX))
						{
							if(!(v.x > mousePress.x))
							{
								xSelected = true;
							}
						}
					}
					
					if(xSelected)
					{
						// The same inclusive test on the vertical axis, entered only after the
						// horizontal test passed.
						boolean ySelected = false;
						if(mousePress.y < p.mouseY)
						{
							if(!(v.y < mousePress.y))
							{
								if(!(v.y > p.mouseY))
								{
									ySelected = true;
								}
							}
						} else
						{
							if(!(v.y < p.mouseY))
							{
								if(!(v.y > mousePress.y))
								{
									ySelected = true;
								}
							}
						}
						
						if(ySelected)
						{
							tempSelected.add(u);
						}
					}
				}
			}
		}
		
		//See which unit button's are active
		for(int i = 0; i < unitControlButtons.size(); i++)
		{
			// Every per-type button is switched off first; only the buttons of a uniform selection
			// are switched back on below.
			JOPButton button = unitControlButtons.get(i);
			if(!defaultControlButtons.contains(button))
			{
				button.active = false;
			}
		}
		
		// Stays true only when the selection is non-empty and every member's name equals the first
		// member's name, for example three Kings but not a King with a Pawn.
		boolean singleType = true;
		if(selected.size() == 0)
		{
			singleType = false;
		}
		
		//Are they the same type of unit(s)?
		if(selected.size() > 1)
		{
			for(int i = 1; i < selected.size(); i++)
			{
				Unit u = (Unit)selected.get(i);
				if(!u.name.equals(((Unit)selected.get(0)).name))
				{
					singleType = false;
				}
			}
		}

		//If the group of units are all of the same non-basic type...
		if(singleType)
		{
			// Types without a button list, such as a plain Pawn, return here; nothing follows in
			// update, so the early return skips no other work.
			ArrayList<JOPButton> buttons = Unit.controlButtons.get(((Unit)selected.get(0)).name);
			if(buttons == null)
			{
				return;
			}
			
			//Activate those buttons
			for(int i = 0; i < buttons.size(); i++)
			{
				JOPButton button = buttons.get(i);
				button.active = true;
			}
		}
	}
	
	/**
	 * Draws the 3D world, then clears depth so every overlay after it lands on top, then switches
	 * to a pixel projection for selection marks, health bars, GUI, minimap, terminal and the fade.
	 */
	public void render(PGraphicsOpenGL pgl)
	{
		super.render(pgl, terrain);
		terrain.renderWater();

		// Depth is cleared so lines drawn next are never hidden by terrain or units, and texturing
		// and lighting are turned off so they come out in flat colours.
		gl.glClear(GL.GL_DEPTH_BUFFER_BIT);
		gl.glDisable(GL.GL_TEXTURE_2D);
		gl.glDisable(GL.GL_LIGHTING);
		
		//Draw the nodes, hotspots and brush
		if(editMode)
		{
			// Path nodes and hotspots are only visible while editing.
			terrain.nodes.render();
			hotspots.render();
			
			gl.glColor4f(1, 0, 0, 1);
			
			// The brush outline is drawn at the ground point under the cursor, in red.
			PVector v = JOPUtil.screenToGround(cameraPosition, p.mouseX, p.mouseY);
			// The circle radius is heightMapEditRadius times terrain.scale.x, while the square is
			// centred on the point with side heightMapEditRadius.
			if(terrain.brush.equals("circle"))
			{
				renderCircle(v, terrain.heightMapEditRadius * terrain.scale.x);
				
			} else if(terrain.brush.equals("square"))
			{
				float r = terrain.heightMapEditRadius;
				gl.glBegin(gl.GL_LINE_LOOP);
				gl.glVertex3f(v.x - r/2, v.y, v.z - r/2);
				gl.glVertex3f(v.x + r/2, v.y, v.z - r/2);
				gl.glVertex3f(v.x + r/2, v.y, v.z + r/2);
				gl.glVertex3f(v.x - r/2, v.y, v.z + r/2);
				gl.glEnd();
			}
		}
		
		//Draw everyone's defense radii
		gl.glColor4f(1, 1, 1, 1);
		// checkClicked is used here as a hover test on the defend button, so radii show only while
		// the cursor rests over it.
		if(defaultControlButtons.get(1).checkClicked(p.mouseX, p.mouseY))
		{
			for(int i = 0; i < Team.WHITE.units.size(); i++)
			{
				Unit u = Team.WHITE.units.get(i);
				// White-team defenders outside the selection are drawn in blue; the selection
				// follows in a lighter blue, all with the defendRange of the first loaded attack.
				if(u.behavior == Unit.BEHAVIOR_DEFEND && !selected.members.contains(u))
				{
					gl.glColor4f(0, 0, 1, 1);
					renderCircle(u.position, ((Attack)Unit.attacks.get(0)).defendRange);
				}
			}
			
			for(int i = 0; i < selected.size(); i++)
			{
				Unit u = (Unit)selected.get(i);
				gl.glColor4f(0.4f, 0.4f, 1, 1);
				renderCircle(u.position, ((Attack)Unit.attacks.get(0)).defendRange);
			}
		}
		
		
		//Targeting vectors
		for(int i = 0; i < selected.size(); i++)
		{
			// For each selected unit: white line to its eventual target, yellow line to its
			// current target, red line to a combat target if any, and its node path in blue.
			Unit u = (Unit)selected.get(i);
			if(u.exists)
			{
				gl.glColor4f(1, 1, 1, 1);
				
				// A line loop of only two vertices draws a single segment.
				gl.glBegin(gl.GL_LINE_LOOP);
				PVector v1 = u.position;
				PVector v2 = u.eventualTargetVector;
				gl.glVertex3f(v1.x, v1.y, v1.z);
				gl.glVertex3f(v2.x, v2.y, v2.z);
				gl.glEnd();
				
				gl.glColor4f(1, 1, 0, 1);
				gl.glBegin(gl.GL_LINE_LOOP);
				v1 = u.position;
				v2 = u.target;
				gl.glVertex3f(v1.x, v1.y, v1.z);
				gl.glVertex3f(v2.x, v2.y, v2.z);
				gl.glEnd();
				
				//Enemy position vectors
				if(u.combatTargetUnit != null)
				{
					gl.glColor4f(1, 0, 0, 1);
					gl.glBegin(gl.GL_LINE_LOOP);
					v1 = u.position;
					v2 = u.combatTargetUnit.position;
					gl.glVertex3f(v1.x, v1.y, v1.z);
					gl.glVertex3f(v2.x, v2.y, v2.z);
					gl.glEnd();
				}
				
				
				//Node path
				if(u.nodePath.size() > 1)
				{
					// A path is drawn when it has more than one node: unit to first node, each
					// node to the next, then last node to the eventual target.
					gl.glColor4f(0, 0, 1, 1);
					
					//From start to first transition
					Node a = u.nodePath.get(0);
					Node b;
					gl.glBegin(gl.GL_LINE_STRIP);
					gl.glVertex3f(u.position.x, u.position.y, u.position.z);
					gl.glVertex3f(a.position.x, a.position.y, a.position.z);
					gl.glEnd();
					
					//In between transitions
					for(int k = 0; k < u.nodePath.size() - 1; k++)
					{
						a = u.nodePath.get(k);
						b = u.nodePath.get(k + 1);
						gl.glBegin(gl.GL_LINE_STRIP);
						gl.glVertex3f(a.position.x, a.position.y, a.position.z);
						gl.glVertex3f(b.position.x, b.position.y, b.position.z);
						gl.glEnd();
					}
					
					//From end to final transition
					a = u.nodePath.get(u.nodePath.size() - 1);
					gl.glBegin(gl.GL_LINE_STRIP);
					gl.glVertex3f(a.position.x, a.position.y, a.position.z);
					gl.glVertex3f(u.eventualTargetVector.x, u.eventualTargetVector.y, u.eventualTargetVector.z);
					gl.glEnd();
					
					gl.glColor4f(1, 1, 1, 1);
				}
				
				
				//If we're preparing an attack
				if(catchAttack)
				{
					// The marker is built at the unit's position and turned about the vertical
					// axis toward the terrain point under the cursor.
					gl.glPushMatrix();
					gl.glTranslatef(u.position.x, u.position.y, u.position.z);

			        float angle;
			        
					// angleTo's result is negated and shifted by a quarter turn, then converted to
					// degrees, because glRotatef takes degrees.
					angle = u.angleTo(mouseTerrainPosition);
					angle *= -1;
					angle -= p.HALF_PI;
					
			        gl.glRotatef(p.degrees(angle), 0, 1, 0);
					
					gl.glColor4f(1, 0, 0, 1);
					// A red quad with its tip 2 units along local z, which the rotation above
					// turns toward the cursor.
					gl.glBegin(gl.GL_QUADS);
					gl.glVertex3f(0, 0, 2);
					gl.glVertex3f(0.5f, 0, 0);
					gl.glVertex3f(0, 0, 0.5f);
					gl.glVertex3f(-0.5f, 0, 0);
					gl.glEnd();
					
					gl.glPopMatrix();
				}
			}
		}
		
		
		//GUI code
		//2D mode
		gl.glMatrixMode(gl.GL_PROJECTION);
		// An orthographic projection with the origin at the top-left and y growing downward, so
		// overlay vertices use the same pixel coordinates as the mouse.
		gl.glLoadIdentity();
		gl.glOrtho(0, p.width, p.height, 0, 0, 1);
		
		//Change to modelView mode
		gl.glMatrixMode(gl.GL_MODELVIEW);
		gl.glLoadIdentity();
		
		
		//Units under mousePressedRect
		ArrayList<JOPObject> drawSelected = new ArrayList<JOPObject>();
		// The union of the confirmed and in-progress selections; a unit in both is marked twice.
		drawSelected.addAll(selected.members);
		drawSelected.addAll(tempSelected.members);
		for(int i = 0; i < drawSelected.size(); i++)
		{
			Unit u = (Unit)drawSelected.get(i);
			if(u.exists)
			{
				// Each marked unit gets a blue 4 by 4 pixel square at its screen position.
				PVector v = u.screenPosition.get();
				
				gl.glBegin(gl.GL_QUADS);
				gl.glColor4f(0, 0, 1, 1);
				gl.glVertex2f(v.x - 2, v.y - 2);
				gl.glVertex2f(v.x + 2, v.y - 2);
				gl.glVertex2f(v.x + 2, v.y + 2);
				gl.glVertex2f(v.x - 2, v.y + 2);
				gl.glEnd();
			}
		}

		//Draw the selection rectangle
		if(p.mousePressed && p.mouseButton == p.LEFT && !mousePressedOnButton && !editMode)
		{
			// The translucent fill and solid outline of the selection box; it is hidden when the
			// press started on a button or the minimap, or in edit mode.
			gl.glBegin(gl.GL_QUADS);
			gl.glColor4f(0, 1, 0, 0.4f);
			gl.glVertex2f(mousePress.x, mousePress.y);
			gl.glVertex2f(p.mouseX, mousePress.y);
			gl.glVertex2f(p.mouseX, p.mouseY);
			gl.glVertex2f(mousePress.x, p.mouseY);
			gl.glEnd();

			
			gl.glBegin(gl.GL_LINE_LOOP);
			gl.glColor4f(0, 1, 0, 1);
			gl.glVertex2f(mousePress.x, mousePress.y);
			gl.glVertex2f(p.mouseX, mousePress.y);
			gl.glVertex2f(p.mouseX, p.mouseY);
			gl.glVertex2f(mousePress.x, p.mouseY);
			gl.glEnd();
		}
		
		//Draw the health bars
		for(int i = 0; i < drawSelected.size(); i++)
		{
			// Health bars are 40 pixels wide and 5 tall, 10 to 15 pixels above the unit's screen
			// position.
			Unit u = (Unit)drawSelected.get(i);
			if(u.exists)
			{
				PVector v = u.screenPosition.get();
				float healthRatio = u.health / u.maxHealth;
				
				// The green part ends at xs: with a health ratio of 0.25 it covers the first 10 of
				// the 40 pixels.
				float x1 = v.x - 20;
				float x2 = v.x + 20;
				float xs = x1 + (40 * healthRatio);
				float y1 = v.y - 15;
				float y2 = v.y - 10;
				
				gl.glBegin(gl.GL_QUADS);
				gl.glColor3f(0.5f, 0.5f, 0.5f);
				gl.glVertex2f(x1, y1);
				gl.glVertex2f(x2, y1);
				gl.glVertex2f(x2, y2);
				gl.glVertex2f(x1, y2);
				gl.glEnd();
				
				gl.glBegin(gl.GL_QUADS);
				gl.glColor3f(0, 1, 0);
				gl.glVertex2f(x1, y1);
				gl.glVertex2f(xs, y1);
				gl.glVertex2f(xs, y2);
				gl.glVertex2f(x1, y2);
				gl.glEnd();
				
				gl.glBegin(gl.GL_LINE_LOOP);
				gl.glColor3f(0, 0, 0);
				gl.glVertex2f(x1, y1);
				gl.glVertex2f(x2, y1);
				gl.glVertex2f(x2, y2);
				gl.glVertex2f(x1, y2);
				gl.glEnd();
			}
		}
		
		gl.glColor4f(1, 1, 1, 1);
		gl.glEnable(GL.GL_TEXTURE_2D);
		
		
		//GUI
		if(editMode)
		{
			// In edit mode the node group is updated here and every node is labelled with its
			// index.
			terrain.nodes.update();
			renderNodes();
		}
		// Resource panel, minimap and terminal are drawn on every frame, in and out of edit mode.
		renderGUI();
		
		renderMinimap();
		Chess_RTS.terminal.render();
		
		//Unit info
		if(editMode)
		{
			// Draws the palette of the current tile set, then a green outline around the chosen
			// slot: slot 3 spans pixels 78 to 103 on the bottom row.
			for(int i = 0; i < editButtons.get(tileFolder).size(); i++)
			{
				editButtons.get(tileFolder).get(i).render();
			}
			
			gl.glBegin(gl.GL_LINE_LOOP);
			gl.glColor4f(0, 1, 0, 1);
			gl.glVertex2f(tileSelection * 26, p.height - 26);
			gl.glVertex2f((tileSelection * 26) + 25, p.height - 26);
			gl.glVertex2f((tileSelection * 26) + 25, p.height);
			gl.glVertex2f(tileSelection * 26, p.height);
			gl.glEnd();
			
			gl.glColor4f(1, 1, 1, 1);
		} else
		{
			// The unit buttons are drawn only when something is selected.
			if(selected.size() > 0)
			{
				for(int i = 0; i < unitControlButtons.size(); i++)
				{
					unitControlButtons.get(i).render();
				} 
			}
		}
		
		
		// A full-screen black quad whose alpha is the current fade, drawn last so it covers
		// everything.
		if(fade > 0)
		{
			gl.glDisable(GL.GL_TEXTURE_2D);
			gl.glColor4f(0, 0, 0, fade);
			gl.glBegin(gl.GL_QUADS);
			gl.glVertex2f(0, 0);
			gl.glVertex2f(p.width, 0);
			gl.glVertex2f(p.width, p.height);
			gl.glVertex2f(0, p.height);
			gl.glEnd();
			
			gl.glColor4f(1, 1, 1, 1);
		}
		
		pgl.endGL();
	}
	
	public void renderGUI()
	{
		// The shown numbers step one unit per frame toward the real amounts, so a gain of 50 clay
		// counts up over 50 frames.
		if(humanPlayerTeam.clay > humanPlayerTeam.displayClay)
		{
			humanPlayerTeam.displayClay++;
		} else if(humanPlayerTeam.clay < humanPlayerTeam.displayClay)
		{
			humanPlayerTeam.displayClay--;
		}
		
		if(humanPlayerTeam.aqua > humanPlayerTeam.displayAqua)
		{
			humanPlayerTeam.displayAqua++;
		} else if(humanPlayerTeam.aqua < humanPlayerTeam.displayAqua)
		{
			humanPlayerTeam.displayAqua--;
		}
		
		// The panel is drawn into the canvas's own graphics buffer first, then the canvas is drawn
		// on screen.
		gui.graphics.beginDraw();
		gui.graphics.image(guiBackground, 0, 0);
		gui.graphics.fill(0);
		gui.graphics.text(humanPlayerTeam.displayClay, 23, 16);
		gui.graphics.text(humanPlayerTeam.displayAqua, 23, 30);
		gui.graphics.endDraw();
		gui.render();
	}
	
	public void renderMinimap()
	{
		PGraphics g = minimap.graphics;
		
		// Keeps the minimap flush with the right edge whatever the terrain's minimap image width
		// is.
		minimap.x = p.width - terrain.minimap.width;
		
		
		//Terrain texture
		g.beginDraw();
		// The terrain's minimap image is the base layer; unit dots and water colouring are drawn
		// over it in the same buffer.
		g.image(terrain.minimap, 0, 0);
		
		
		//Render units
		for(int i = 0; i < units.size(); i++)
		{
			Unit u = (Unit)units.get(i);

			if(u.exists)
			{
				// Each team has its own dot colour; a team not listed keeps whatever stroke was
				// set last.
				switch(u.team)
				{
				case WHITE:
					g.stroke(255);
					break;
					
				case BLACK:
					g.stroke(0);
					break;
					
				case RED:
					g.stroke(255, 0, 0);
					break;
					
				case PURPLE:
					g.stroke(255, 0, 255);
					break;
				}
				
				// Both axes are flipped so the world origin sits at the bottom-right: with
				// worldWidth 200 and a 100 pixel canvas, a unit at x 50 lands at pixel 75; the
				// vertical term also scales by the canvas width.
				g.point(g.width - ((u.position.x / terrain.worldWidth) * g.width), g.height - ((u.position.z / terrain.worldHeight) * g.width));
			}
		}
		
		//Water color correction
		g.loadPixels();
		// Each pixel is mapped back to a world position, with 100 as the pixel span, and pixels
		// whose ground lies below the water height are overwritten with one fixed colour, unit
		// dots included.
		for(int i = 0; i < g.pixels.length; i++)
		{
			// Column 25 of a 100 pixel canvas gives x = worldWidth - 0.25 × worldWidth, the flip
			// used for the unit dots.
			float x = terrain.worldWidth - (((i % g.width) / 100f) * terrain.worldWidth);
			float y = terrain.worldHeight - (((i / g.width) / 100f) * terrain.worldHeight);
			float h = terrain.getHeight(x, y);
			
			if(h < terrain.waterHeight)
			{
				g.pixels[i] = p.unhex("FF00FFFF");
			}
		}
		g.updatePixels();
		
		g.endDraw();
		minimap.render();
	}
	
	/**
	 * Labels each path node with its index in the node group, at the node's screen position.
	 */
	public void renderNodes()
	{
		gl.glEnable(GL.GL_TEXTURE_2D);
		
		for(int i = 0; i < terrain.nodes.size(); i++)
		{
			Node n = (Node)terrain.nodes.get(i);
			PVector v = n.screenPosition;
			// Two-digit indices are split into a tens call shifted left and a units digit shifted
			// right; for 123 the tens call receives 12 and recursion places 1 at x-30, 2 at x-10
			// and 3 at x+10.
			if(i >= 10)
			{
				v.x -= 10;
				renderNumber(v, i / 10);
				v.x += 20;
				renderNumber(v, i % 10);
			} else
			{
				renderNumber(v, i);
			}
		}
	}
	
	/**
	 * Draws a non-negative number as 10 by 10 pixel digit quads centred at the position; position
	 * is shifted during the recursion and shifted back before returning.
	 */
	public void renderNumber(PVector position, int number)
	{
		// Larger numbers draw their leading digits 20 pixels further left by recursion, then keep
		// only the last digit for this call.
		if(number >= 10)
		{
			position.x -= 20;
			renderNumber(position, number / 10);
			position.x += 20;
			number %= 10;
		}
		
		gl.glPushMatrix();
		gl.glTranslatef(position.x, position.y, 0);
		
		gl.glEnable(GL.GL_TEXTURE_2D);
		// Only keys 0 to 9 exist in numberTextures, so a negative number finds no texture and
		// unboxing the missing value throws a NullPointerException.
		gl.glBindTexture(gl.GL_TEXTURE_2D, numberTextures.get(number));
		
		// Half the side of the quad; the texture's v coordinate is flipped so the digit image
		// appears upright in the y-down projection.
		float width = 5f;
		gl.glBegin(gl.GL_QUADS);
		gl.glTexCoord2f(0, 1);
		gl.glVertex2f(-width, -width);
		gl.glTexCoord2f(1, 1);
		gl.glVertex2f(width, -width);
		gl.glTexCoord2f(1, 0);
		gl.glVertex2f(width, width);
		gl.glTexCoord2f(0, 0);
		gl.glVertex2f(-width, width);
		gl.glEnd();
		
		gl.glPopMatrix();
	}
	
	/**
	 * Approximates a circle with 36 vertices spaced 10 degrees apart on the horizontal plane at
	 * the centre's height.
	 */
	public void renderCircle(PVector center, float radius)
	{
		gl.glBegin(gl.GL_LINE_LOOP);
		for(int i = 0; i < 36; i++)
		{
			gl.glVertex3f((p.cos(p.radians(i * 10)) * radius) + center.x, center.y, (p.sin(p.radians(i * 10)) * radius) + center.z);
		}
		gl.glEnd();
	}
	
	
	//User input
	public void keyPressed()
	{
		// The key code goes to the key tracker for held-key checks; the commands below test the
		// typed character, so only lowercase letters trigger them.
		keys.keyPressed(p.keyCode);
		
		// a toggles attack targeting; d and s order defend or hold and cancel targeting; k kills
		// every selected unit.
		if(p.key == 'a')
		{
			catchAttack = !catchAttack;
		}
		if(p.key == 'd')
		{
			for(int i = 0; i < selected.size(); i++)
			{
				Unit u = (Unit)selected.get(i);
				if(u.exists)
				{
					u.setDefend();
				}
			}
			// Unlike the on-screen buttons, the keys also reach structures, because no Structure
			// check is made here.
			catchAttack = false;
		}
		if(p.key == 's')
		{
			for(int i = 0; i < selected.size(); i++)
			{
				Unit u = (Unit)selected.get(i);
				if(u.exists)
				{
					u.setHold();
				}
			}
			catchAttack = false;
		}
		
		//Kill all selected units
		if(p.key == 'k')
		{
			// Killing does not clear the selection or the attack targeting.
			for(int i = 0; i < selected.size(); i++)
			{
				Unit u = (Unit)selected.get(i);
				if(u.exists)
				{
					u.kill();
				}
			}
			
		}
		
	}
	
	/**
	 * Only releases the key in the tracker; no command is bound to a release.
	 */
	public void keyReleased()
	{
		keys.keyReleased(p.keyCode);
	}
	
	/**
	 * A press is handled by the first stage that claims it: edit mode, then the on-screen buttons,
	 * then the minimap, and only then the game world.
	 */
	public void mousePressed()
	{
		//Editing map
		if(editMode)
		{
			// In edit mode only a left press acts, and every press returns here so the gameplay
			// handling below never runs while editing.
			if(p.mouseButton == p.LEFT)
			{
				editMouseCheck();
			}
			return;
		}
		
		// A press on a button is consumed and marked so the drag that follows does not start a
		// selection box.
		if(gameplayButtonCheck())
		{
			mousePressedOnButton = true;
			return;
		}
		
		// The minimap also consumes the press: right moves the selected units, left recentres the
		// camera.
		if(minimap.checkClicked(p.mouseX, p.mouseY))
		{
			mousePressedOnButton = true;
			
			if(p.mouseButton == p.RIGHT)
			{
				// Minimap pixels map to world units at two per pixel with x and z flipped: with
				// minimap.x 700 and mouseX 720, x becomes (100 - 20) / 2 = 40 on a 100 pixel map.
				PVector v = new PVector((minimap.width - (p.mouseX - minimap.x)) / 2, 0, (minimap.height - (p.mouseY - minimap.y)) / 2);
				for(int i = 0; i < selected.size(); i++)
				{
					Unit u = (Unit)selected.get(i);
					if(!(u instanceof Structure))
					{
						u.setTargetByPosition(v);
						u.behavior = Unit.BEHAVIOR_MOVE;
						u.combatTargetUnit = null;
					}
				}
				
			} else if(p.mouseButton == p.LEFT)
			{
				// cameraToMouse applies the same minimap-to-world mapping to the camera.
				cameraToMouse();
			}
			
			return;
		}
		
		//Initiate selection rectangle
		mousePress = new PVector(p.mouseX, p.mouseY);
		
		//Get the mousePressedRect vector
		PVector ray = JOPUtil.screenToTerrain(this.cameraPosition, terrain);
		
		// mousePress is recorded for every world press so the drag box starts here; the ray is the
		// terrain point under the cursor.
		if(p.mouseButton == p.LEFT)
		{
			// With attack targeting on, every selected unit, structures included, attacks the
			// picked point; if nothing is selected the flag stays set.
			if(catchAttack)
			{
				for(int i = 0; i < selected.size(); i++)
				{
					Unit u = (Unit)selected.get(i);
					u.setAttack(ray);
					catchAttack = false;
				}
				return;
			}
			
			//Select units and/or enemy units
			if(!keys.keyDown(KeyEvent.VK_SHIFT))
			{
				// Without shift a click replaces the selection, with shift it adds to it; clicking
				// empty ground without shift clears it.
				selected.clear();
			}
			
			// Only human-team units are picked by a click; a unit already selected is not added
			// twice.
			Unit u = getUnitAtPosition(ray, humanPlayerTeam);
			if(u != null && !selected.members.contains(u))
			{
				selected.add(u);
			}
			
		} else if(p.mouseButton == p.RIGHT)
		{
			//Set targets
			for(int n = 0; n < selected.size(); n++)
			{
				// A right press gives each selected non-structure unit a move order: toward an
				// entity under the cursor if one is there, otherwise toward the ground point.
				Unit u = (Unit)selected.get(n);
				
				if(!(u instanceof Structure))
				{
					// Earlier combat and build targets are dropped before the new move target is
					// set.
					u.combatTargetUnit = null;
					u.buildTarget = null;
					
					// Any entity counts, own units, enemies or scenery, because
					// getEntityAtPosition does not check team.
					Entity entity = getEntityAtPosition(ray);
					if(entity != null)
					{
						u.setTargetByEntity(entity);
					} else
					{
						u.setTargetByPosition(ray);
					}
					u.behavior = Unit.BEHAVIOR_MOVE;
				}
			}
		}
	}
	
	/**
	 * Commits the drag box: without shift the box replaces the selection, with shift it is merged
	 * in.
	 */
	public void mouseReleased()
	{
		//Add newly selected units to selected group
		if(tempSelected.size() > 0)
		{
			if(!keys.keyDown(KeyEvent.VK_SHIFT))
			{
				selected.clear();
			}
			
			// Removing before adding keeps a unit that is in both groups from being listed twice.
			selected.members.removeAll(tempSelected.members);
			selected.members.addAll(tempSelected.members);
		}
		
		// Both flags are cleared on every release, so the next press starts from a clean state.
		draggedState = false;
		mousePressedOnButton = false;
	}
	
	public void mouseClicked()
	{
		// Right clicks never count toward a double click.
		if(p.mouseButton == p.RIGHT)
		{
			return;
		}
		
		// Two left clicks within 15 frames count as a double click, for example clicks at frames
		// 100 and 112.
		if(p.frameCount - lastMouseClick <= 15)
		{
			doubleClick();
		}
		
		// Updated even after a double click, so a third quick click triggers doubleClick again.
		lastMouseClick = p.frameCount;
	}
	
	/**
	 * In edit mode a drag keeps painting or placing; otherwise it starts the selection box, or
	 * pans over the minimap when the press began on a button or the minimap.
	 */
	public void mouseDragged()
	{
		if(editMode)
		{
			editMouseCheck();
			return;
		}
		
		if(!mousePressedOnButton)
		{
			draggedState = true;
		} else
		{
			if(minimap.checkClicked(p.mouseX, p.mouseY))
			{
				if(p.mouseButton == p.LEFT)
				{
					cameraToMouse();
				}
			}
		}
	}
	
	/**
	 * Steps add up until update applies them, so several wheel events in one frame act as one
	 * larger step.
	 */
	public void mouseWheel(int delta)
	{
		wheelDelta += delta;
	}
	
	
	//User-driven Game functions
	public void doubleClick()
	{
		//Get the mousePressedRect vector
		PVector ray = JOPUtil.screenToTerrain(this.cameraPosition, terrain);
		
		// Nothing happens unless a human-team unit lies under the cursor.
		Unit u = getUnitAtPosition(ray, humanPlayerTeam);
		if(u == null)
		{
			return;
		}
		
		if(!keys.keyDown(KeyEvent.VK_SHIFT))
		{
			selected.clear();
		}
		if(!selected.members.contains(u))
		{
			selected.add(u);
		}
		
		// Adds every existing, currently on-screen unit with the same team and name as the clicked
		// one.
		for(int i = 0; i < units.size(); i++)
		{
			Unit unit = (Unit)units.get(i);
			
			if(!unit.equals(u) && !selected.members.contains(unit) && unit.exists && unit.onScreen() && unit.team == u.team && unit.name.equals(u.name))
			{
				selected.add(unit);
			}
		}
	}
	
	/**
	 * Clears the teams and replaces every group with an empty one, then publishes the new groups,
	 * terrain, camera and this state to Entity's static fields.
	 */
	public void resetGroups()
	{
		// Callers that also replace the terrain, such as newMap, must set Entity.terrain again
		// afterwards, because it is read from the terrain field at this moment.
		Team.clearAll();
		
		units = new JOPGroup();
		attacks = new JOPGroup();
		selected = new JOPGroup();
		tempSelected = new JOPGroup();
		particles = new JOPGroup();
		ai = new JOPGroup();
		scenery = new JOPGroup();
		hotspots = new JOPGroup();
		
		// Only these four groups are registered with the state; selected, tempSelected, ai and
		// hotspots are driven by this class itself.
		add(attacks);
		add(units);
		add(particles);
		add(scenery);
		
		//Pass arrays into Entity class
		Entity.scenery = this.scenery;
		Entity.units = this.units;
		Entity.attacks = this.attacks;
		Entity.terminal = Chess_RTS.terminal;
		Entity.gameState = this;
		Entity.terrain = terrain;
		Entity.particles = particles;
		Entity.selected = selected;
		
		// The camera vectors are shared by reference, so Entity and JOPParticle see every later
		// camera move without being told.
		Entity.cameraRotation = this.cameraRotation;
		Entity.cameraPosition = this.cameraPosition;
		
		JOPParticle.cameraPosition = this.cameraPosition;
	}
	
	//Graphical things
	public void loadStaticGraphics()
	{
		// Loads one texture per digit 0 to 9 into numberTextures for renderNumber.
		JOPModel model = new JOPModel();
		
		for(int i = 0; i < 10; i++)
		{
			PImage image = p.loadImage("textures/numbers/" + i + ".png");
			numberTextures.put(i, model.loadTexture(image, "number" + i + ".png"));
		}
	}
	
	//Controls and terrain tiles
	public boolean checkUnit(String in)
	{
		// A linear search by name; returns false when the map listed no buildable units.
		for(int i = 0; i < buildableUnits.size(); i++)
		{
			if(buildableUnits.get(i).equals(in))
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Builds all control buttons: the three defaults in the bottom-right row and one list per unit
	 * type 50 pixels above it, each stored under its type name in Unit.controlButtons.
	 */
	public void setupControlButtons()
	{
		//Control buttons
		unitControlButtons = new ArrayList<JOPButton>();
		Unit.controlButtons = new HashMap<String, ArrayList<JOPButton>>();
		PImage image;
		
		// The tile palette is set up here as well, so edit mode depends on this method having run.
		loadTerrainTiles();
		
		defaultControlButtons = new ArrayList<JOPButton>();
		
		JOPButton button;
		// Buttons are placed from the right in 50 pixel steps: hold at width-50, defend at
		// width-100, attack at width-150.
		String[] buttonNames = new String[]{"hold", "defend", "attack"};
		for(int i = 0; i < buttonNames.length; i++)
		{
			image = p.loadImage("textures/buttons/button_" + buttonNames[i] + ".png");
			// The second space-separated word of the name is what gameplayButtonCheck compares
			// against.
			button = new JOPButton(p.width - (i * 50) - 50, p.height - 50, 48, 48, image, "button_control " + buttonNames[i]);
			defaultControlButtons.add(button);
		} 
		
		unitControlButtons.addAll(defaultControlButtons);
		
		//Buttons for King
		ArrayList<JOPButton> listKing = new ArrayList<JOPButton>();
		image = p.loadImage("textures/buttons/button_pawn_builder.png");
		button = new JOPButton(p.width - 150, p.height - 100, 48, 48, image, "king_spawn_builder");
		listKing.add(button);
		// A unit type missing from the map's buildable list gets its spawn button disabled for the
		// whole game; the same check repeats for every spawn button below.
		if(!checkUnit("Pawn_Builder"))
		{
			button.permanentActive = false;
		}
		
		image = p.loadImage("textures/buttons/button_pawn_melee.png");
		button = new JOPButton(p.width - 100, p.height - 100, 48, 48, image, "king_spawn_melee");
		listKing.add(button);
		if(!checkUnit("Pawn_Melee"))
		{
			button.permanentActive = false;
		}
		
		image = p.loadImage("textures/buttons/button_pawn_ranged.png");
		button = new JOPButton(p.width - 50, p.height - 100, 48, 48, image, "king_spawn_ranged");
		listKing.add(button);
		if(!checkUnit("Pawn_Ranged"))
		{
			button.permanentActive = false;
		}

		
		unitControlButtons.addAll(listKing);
		// The list is registered under the unit type's name, which update and gameplayButtonCheck
		// look up for the selection.
		Unit.controlButtons.put("King", listKing);
				
		//Buttons for the builder Pawn
		ArrayList<JOPButton> listBuilderPawn = new ArrayList<JOPButton>();			
		image = p.loadImage("textures/buttons/button_queen.png");
		button = new JOPButton(p.width - 50, p.height - 100, 48, 48, image, "pawn_spawn_queen");
		listBuilderPawn.add(button);
		if(!checkUnit("Queen"))
		{
			button.permanentActive = false;
		}
		
		image = p.loadImage("textures/buttons/button_bishop.png");
		button = new JOPButton(p.width - 100, p.height - 100, 48, 48, image, "pawn_spawn_bishop");
		listBuilderPawn.add(button);
		if(!checkUnit("Bishop"))
		{
			button.permanentActive = false;
		}
		
		image = p.loadImage("textures/buttons/button_knight.png");
		button = new JOPButton(p.width - 150, p.height - 100, 48, 48, image, "pawn_spawn_knight");
		listBuilderPawn.add(button);
		if(!checkUnit("Knight"))
		{
			button.permanentActive = false;
		}
		
		image = p.loadImage("textures/buttons/button_rook.png");
		button = new JOPButton(p.width - 200, p.height - 100, 48, 48, image, "pawn_spawn_rook");
		listBuilderPawn.add(button);
		if(!checkUnit("Rook"))
		{
			button.permanentActive = false;
		}
		
		
		Unit.controlButtons.put("Pawn_Builder", listBuilderPawn);
		unitControlButtons.addAll(listBuilderPawn);
				
		//Buttons for the Bishop
		ArrayList<JOPButton> listBishop = new ArrayList<JOPButton>();
		image = p.loadImage("textures/buttons/button_bishop_healer.png");
		button = new JOPButton(p.width - 100, p.height - 100, 48, 48, image, "bishop_spawn_healer");
		listBishop.add(button);
		if(!checkUnit("Bishop_Healer"))
		{
			button.permanentActive = false;
		}
		
		image = p.loadImage("textures/buttons/button_bishop_buffer.png");
		button = new JOPButton(p.width - 50, p.height - 100, 48, 48, image, "bishop_spawn_buffer");
		listBishop.add(button);
		if(!checkUnit("Bishop_Buffer"))
		{
			button.permanentActive = false;
		}
		
		
		Unit.controlButtons.put("Bishop", listBishop);
		unitControlButtons.addAll(listBishop);
				
		//Buttons for the Knight
		ArrayList<JOPButton> listKnight = new ArrayList<JOPButton>();
		image = p.loadImage("textures/buttons/button_knight_clone.png");
		button = new JOPButton(p.width - 50, p.height - 100, 48, 48, image, "knight_spawn_clone");
		listKnight.add(button);
		if(!checkUnit("Knight_Clone"))
		{
			button.permanentActive = false;
		}
		
		
		Unit.controlButtons.put("Knight", listKnight);
		unitControlButtons.addAll(listKnight);
						
		//Buttons for the Rook
		ArrayList<JOPButton> listRook = new ArrayList<JOPButton>();
		image = p.loadImage("textures/buttons/button_structure_defense.png");
		button = new JOPButton(p.width - 200, p.height - 100, 48, 48, image, "rook_spawn_defense");
		listRook.add(button);
		if(!checkUnit("Structure_Defense"))
		{
			button.permanentActive = false;
		}
		
		image = p.loadImage("textures/buttons/button_structure_warp.png");
		button = new JOPButton(p.width - 100, p.height - 100, 48, 48, image, "rook_spawn_warp");
		if(!checkUnit("Structure_Warp"))
		{
			button.permanentActive = false;
		}
		listRook.add(button);
		
		image = p.loadImage("textures/buttons/button_structure_wall.png");
		button = new JOPButton(p.width - 150, p.height - 100, 48, 48, image, "rook_spawn_wall");
		listRook.add(button);
		if(!checkUnit("Structure_Wall"))
		{
			button.permanentActive = false;
		}
		
		image = p.loadImage("textures/buttons/button_rook_ranged.png");
		button = new JOPButton(p.width - 50, p.height - 100, 48, 48, image, "rook_spawn_siege");
		listRook.add(button);
		if(!checkUnit("Rook_Siege"))
		{
			button.permanentActive = false;
		}
		
		
		// Rook gets four buttons; the check and the add are in a different order for the warp
		// button but give the same result.
		Unit.controlButtons.put("Rook", listRook);
		unitControlButtons.addAll(listRook);
	}
	
	/**
	 * Reads the tile index, loads every tile image of every set into Terrain.tiles, and makes a
	 * textured palette button for each.
	 */
	public void loadTerrainTiles()
	{
		JOPModel model = new JOPModel();
		
		// Each index line is a set name and a tile count separated by one space; a line without a
		// count or with a non-numeric count throws.
		String[] folders = p.loadStrings("textures/tileSets/index.txt");
		
		editButtons = new HashMap<String, ArrayList<JOPButton>>();
		Terrain.tiles = new HashMap<String, ArrayList<PImage>>();
		
		for(int i = 0; i < folders.length; i++)
		{
			String[] parts = p.split(folders[i], ' ');
			String name = parts[0];
			int amount = Integer.valueOf(parts[1]);
			
			Terrain.tiles.put(name, new ArrayList<PImage>());
			editButtons.put(name, new ArrayList<JOPButton>());
			
			for(int id = 0; id < amount; id++)
			{
				//Actual terrain textures
				PImage image = p.loadImage("textures/tileSets/" + name + "/" + id + ".png");
				Terrain.tiles.get(name).add(image);
				
				int textureId = model.loadTexture(image, "terrainTexture_" + name + "_" + id + ".png");
				
				// Palette buttons are 25 pixels wide on a 26 pixel pitch, 24 per row, with extra
				// rows stacked upward: tile 30 sits at x 156 on the second row, y height-52.
				int bpl = 24;
				JOPButton button = new JOPButton((id * 26) % (26 * bpl), p.height - (26 * ((id / bpl) + 1)), 25, 25, "button_tile " + id);
				button.xReversed = true;
				button.textureId = textureId;
				editButtons.get(name).add(button);
			}
		}
	}
	
	/**
	 * Handles a left press or drag in edit mode: in click mode it places an object described by
	 * the terminal text at the cursor, otherwise it picks a palette tile or paints the chosen
	 * tile.
	 */
	public void editMouseCheck()
	{
		if(clickMode)
		{
			// The terminal's current line is read but not cleared, so repeated clicks place the
			// same object again.
			String in = Chess_RTS.terminal.currentString;
			String[] parts = p.split(in, " ");
			if(in.length() == 0)
			{
				return;
			}
			
			// The first letter picks the object, and the token count must match exactly or the
			// click is ignored.
			switch(in.charAt(0))
			{
			case 'F':
				if(parts.length != 3)
				{
					return;
				}
				
				// Scenery text has three tokens; the cursor position is appended as the fourth,
				// giving the same layout map files use.
				String position = JOPUtil.vectorToString(JOPUtil.screenToTerrain(cameraPosition, terrain));
				in += " " + position;
				addSceneryFromString(in);
				break;
				
			case 'H':
				// Unlike a map line, the hotspot text has no position; its tokens are range,
				// teams, unit names, effects and the single-use flag, and the position comes from
				// the cursor.
				if(parts.length != 6)
				{
					return;
				}
				
				PVector hotspotPosition = JOPUtil.screenToTerrain(cameraPosition, terrain);
				float range = Float.valueOf(parts[1]);
				Team[] teams = Team.teamsFromString(parts[2]);
				String[] units = p.split(parts[3], ",");
				
				String[] effects = parts[4].split(",");
				
				boolean singleUse = Boolean.valueOf(parts[5]);
				
				hotspots.add(new Hotspot(hotspotPosition, range, teams, units, effects, singleUse));
				break;
				
			case 'N':
				// A bare N adds a path node at the cursor and logs the new node count.
				if(parts.length != 1)
				{
					return;
				}
				
				PVector v = JOPUtil.screenToTerrain(cameraPosition, terrain);
				terrain.nodes.add(new Node(v));
				
				Chess_RTS.terminal.log("Nodes: " + terrain.nodes.size());
				break;
				
			case 'U':
				// Unit text holds only the letter and the unit code; the position is appended, as
				// for scenery.
				if(parts.length != 2)
				{
					return;
				}
				
				position = JOPUtil.vectorToString(JOPUtil.screenToTerrain(cameraPosition, terrain));
				in += " " + position;
				addUnitFromString(in);
				break;
			}
			
			return;
		}
		
		//Select tiles
		for(int i = 0; i < editButtons.get(tileFolder).size(); i++)
		{
			// A click on a palette button selects that tile and stops; a click anywhere else
			// paints the selected tile at the cursor.
			if(editButtons.get(tileFolder).get(i).checkClicked(p.mouseX, p.mouseY))
			{
				tileSelection = i;
				return;
			}
		}
		
		//Otherwise paint the selected tile onto the terrain
		terrain.changeTile(cameraPosition, tileFolder + "_" + tileSelection, p.mouseX, p.mouseY);
	}
	
	/**
	 * Returns true when the press landed on a control button and its action was applied.
	 */
	public boolean gameplayButtonCheck()
	{
		//For UNit positioning and stuff
		for(int i = 0; i < defaultControlButtons.size(); i++)
		{
			// The defaults are checked first, so the copies of them in unitControlButtons are
			// never reached by the second loop.
			JOPButton b = defaultControlButtons.get(i);
			if(b.checkClicked(p.mouseX, p.mouseY))
			{
				String name = p.split(b.name, ' ')[1];
				
				// The attack button only toggles targeting; the order itself is given by the next
				// left press in the world.
				if(name.equals("attack"))
				{
					catchAttack = !catchAttack;
					return true;
				}
				
				for(int n = 0; n < selected.size(); n++)
				{
					Unit u = (Unit)selected.get(n);
					
					// Defend and hold apply to every selected unit except structures.
					if(!(u instanceof Structure))
					{
						if(name.equals("defend"))
						{
							u.setDefend();
							catchAttack = false;
						} else if(name.equals("hold"))
						{
							u.setHold();
							catchAttack = false;
						}
					}
				}
				// A click on a default button is consumed even with nothing selected.
				return true;
			}
		} 
		
		for(int i = 0; i < unitControlButtons.size(); i++)
		{
			JOPButton button = unitControlButtons.get(i);
			
			// A per-type button runs on each selected unit whose type's list holds that same
			// button object, so a mixed selection runs it only on the matching units.
			if(button.checkClicked(p.mouseX, p.mouseY))
			{
				//Execute button on all units with the button
				ArrayList<JOPObject> selectedUnits = selected.getAllMembers();
				for(int n = 0; n < selectedUnits.size(); n++)
				{
					//WARNING! This assumes that all Entities are Units!
					Unit u = (Unit)selectedUnits.get(n);
					
					ArrayList<JOPButton> unitButtons = Unit.controlButtons.get(u.name);
					if(unitButtons.contains(button))
					{
						u.executeButton(button.name);
					}
				}
				
				return true;
			}
		}
		
		return false;
	}
	
	//Load/save
	public void saveMap(String file)
	{
		//Terrain height info
		String[] out = terrain.saveMap(file);
		
		//Units
		for(int i = 0; i < units.size(); i++)
		{
			// Writes the terrain's lines first, then one line per existing unit, scenery object
			// and hotspot; removed objects are skipped.
			Unit unit = (Unit)units.get(i);
			
			if(unit.exists)
			{
				String add = unit.getSaveString();
				out = p.append(out, add);
			}
		}
		
		//Scenery
		for(int i = 0; i < scenery.size(); i++)
		{
			Scenery s = (Scenery)scenery.get(i);
			if(s.exists)
			{
				String add = s.getSaveString();
				out = p.append(out, add);
			}
		}
		
		//Hotspots
		for(int i = 0; i < hotspots.size(); i++)
		{
			Hotspot h = (Hotspot)hotspots.get(i); 
			if(h.exists)
			{
				String add = h.getSaveString();
				out = p.append(out, add);
			}
		}
		
		// Processing's loadStrings looks in the data folder, so loadMap's maps path reads the file
		// written here.
		p.saveStrings("data/maps/" + file + ".txt", out);
		
		Chess_RTS.terminal.log("Map saved to file " + file);
	}
	
	public void loadMap(String file)
	{
		// Every line must be non-empty, because each is classified by charAt(0).
		String[] in = p.loadStrings("maps/" + file + ".txt");
		
		//Reset and delete
		defaultGroup = new JOPGroup();
		// All groups and the default group are discarded before parsing, so loading replaces the
		// current level.
		resetGroups();
		
		//Height info
		terrain.loadMap(in);

		// Each line is classified by its first character: U unit, F scenery, H hotspot, R
		// resource, Z next map, u buildable units, L lighting; others are left to terrain.loadMap.
		for(int i = 0; i < in.length; i++)
		{
			//Units
			if(in[i].charAt(0) == 'U')
			{
				addUnitFromString(in[i]);
			}
			
			//Scenery
			if(in[i].charAt(0) == 'F')
			{
				addSceneryFromString(in[i]);
			}
			
			//Hotspots
			if(in[i].charAt(0) == 'H')
			{
				addHotspotFromString(in[i]);
			}
			
			//Resources
			if(in[i].charAt(0) == 'R')
			{
				// Resource lines set the white team's stock: a line RC 100 gives 100 clay, RA does
				// the same for aqua.
				if(in[i].charAt(1) == 'C')
				{
					Team.WHITE.clay = Integer.valueOf(p.split(in[i], ' ')[1]);
				}
				
				if(in[i].charAt(1) == 'A')
				{
					Team.WHITE.aqua = Integer.valueOf(p.split(in[i], ' ')[1]);
				}
			}
			
			//Next map file
			if(in[i].charAt(0) == 'Z')
			{
				nextMapName = p.split(in[i], " ")[1];
			}
			
			//Buildable units
			if(in[i].charAt(0) == 'u')
			{
				// A line such as u Pawn,Knight appends both names; buildableUnits is never cleared
				// here, so loading again adds to the earlier names.
				String[] units = p.split(p.split(in[i], ' ')[1], ',');
				for(int k = 0; k < units.length; k++)
				{
					buildableUnits.add(units[k]);
				}
			}
			
			
			//Lighting
			if(in[i].charAt(0) == 'L')
			{
				// LA, LP and LD lines each carry three floats for light 0's ambient colour,
				// position and diffuse colour, read from tokens 1 to 3.
				if(in[i].charAt(1) == 'A')
				{
					float r = Float.valueOf(p.split(in[i], ' ')[1]);
					float g = Float.valueOf(p.split(in[i], ' ')[2]);
					float b = Float.valueOf(p.split(in[i], ' ')[3]);
					setLightAmbient(0, r, g, b, 1f);
				}
				
				if(in[i].charAt(1) == 'P')
				{
					float x = Float.valueOf(p.split(in[i], ' ')[1]);
					float y = Float.valueOf(p.split(in[i], ' ')[2]);
					float z = Float.valueOf(p.split(in[i], ' ')[3]);
					setLightPosition(0, x, y, z);
				}
				
				if(in[i].charAt(1) == 'D')
				{
					float r = Float.valueOf(p.split(in[i], ' ')[1]);
					float g = Float.valueOf(p.split(in[i], ' ')[2]);
					float b = Float.valueOf(p.split(in[i], ' ')[3]);
					setLightDiffuse(0, r, g, b, 1f);
				}
			}
		}
	}
	
	/**
	 * Parses F name value position: parts[2] is read as a float and parts[3] as a vector string.
	 */
	public void addSceneryFromString(String in)
	{
		String[] parts = p.split(in, ' ');
		PVector position = JOPUtil.stringToVector(parts[3]);
		JOPObject o = new Scenery(parts[1], position, Float.valueOf(parts[2]));
		scenery.add(o);
	}
	
	public void addUnitFromString(String in)
	{
		// Expected layout is U code position and an optional creation delay; the code packs team,
		// type and optional variant, for example WPB for a white Pawn_Builder.
		String[] parts = p.split(in, ' ');

		//Team
		char teamChar = parts[1].charAt(0);
		// A team letter other than W, B, R or P falls back to Team.ALL.
		Team team = Team.ALL;
		switch(teamChar)
		{
		case 'W':
			team = Team.WHITE;
			break;
		
		case 'B':
			team = Team.BLACK;
			break;
		
		case 'R':
			team = Team.RED;
			break;
			
		case 'P':
			team = Team.PURPLE;
			break;
		}
		
		//Determine if we need to activate AI
		if(!team.inGame)
		{
			// The first unit seen for a team marks the team as in game, and every team but the
			// human one also gets an AI controller added to the ai group.
			if(team != this.humanPlayerTeam)
			{
				ai.add(team.activateAI());
			}
			
			// The team is marked even when the code below turns out to create no unit.
			team.inGame = true;
		}
		
		//Position
		PVector position = JOPUtil.stringToVector(parts[2]);
		
		//Type
		char type = parts[1].charAt(1);
		
		// Type letters are K, Q, B, N, R, P and S; an unknown type or variant letter leaves u
		// null, so no unit is created and the delay is ignored.
		Unit u = null;
		if(type == 'K')
		{
			u = new Unit("King", team, position, true);
			u.insert();
		} else if(type == 'Q')
		{
			u = new Unit("Queen", team, position, true);
			u.insert();
		} else if(type == 'B')
		{
			// A third letter picks a variant, H or B for Bishop; with only two letters the base
			// type is created.
			if(parts[1].length() > 2)
			{
				if(parts[1].charAt(2) == 'H')
				{
					u = new Unit("Bishop_Healer", team, position, true);
					u.insert();
				}
				
				if(parts[1].charAt(2) == 'B')
				{
					u = new Unit("Bishop_Buffer", team, position, true);
					u.insert();
				}
			} else
			{
				u = new Unit("Bishop", team, position, true);
				u.insert();
			}
			
		} else if(type == 'N')
		{
			if(parts[1].length() > 2)
			{
				if(parts[1].charAt(2) == 'C')
				{
					u = new Unit("Knight_Clone", team, position, true);
					u.insert();
				}
			} else
			{
				u = new Unit("Knight", team, position, true);
				u.insert();
			}
			
		} else if(type == 'R')
		{
			if(parts[1].length() > 2)
			{
				if(parts[1].charAt(2) == 'B')
				{
					u = new Unit("Rook_Build", team, position, true);
					u.insert();
				}
				
				if(parts[1].charAt(2) == 'S')
				{
					u = new Unit("Rook_Siege", team, position, true);
					u.insert();
				}
			} else
			{
				u = new Unit("Rook", team, position, true);
				u.insert();
			}
			
		} else if(type == 'P')
		{
			if(parts[1].length() > 2)
			{
				if(parts[1].charAt(2) == 'B')
				{
					u = new Unit("Pawn_Builder", team, position, true);
					u.insert();
				}
				
				if(parts[1].charAt(2) == 'M')
				{
					u = new Unit("Pawn_Melee", team, position, true);
					u.insert();
				}
				
				if(parts[1].charAt(2) == 'R')
				{
					u = new Unit("Pawn_Ranged", team, position, true);
					u.insert();
				}
			} else
			{
				u = new Unit("Pawn", team, position, true);
				u.insert();
			}
			
		} else if(type == 'S')
		{
			// Structures always need a variant letter: D defense, B wall, W warp.
			if(parts[1].length() > 2)
			{
				if(parts[1].charAt(2) == 'D')
				{
					u = new Structure("Structure_Defense", team, position);
					u.insert();
				}
				
				if(parts[1].charAt(2) == 'B')
				{
					u = new Structure("Structure_Wall", team, position);
					u.insert();
				}
				
				if(parts[1].charAt(2) == 'W')
				{
					u = new Structure("Structure_Warp", team, position);
					u.insert();
				}
			}
		}
		
		// An integer fourth token becomes the unit's creation delay.
		if(parts.length > 3 && u != null)
		{
			u.creationDelay = Integer.valueOf(parts[3]);
		}
	}
	
	public void addHotspotFromString(String in)
	{
		// Expected layout is H position range teams units effects singleUse; the unit names and
		// effects are comma-separated lists.
		String[] parts = p.split(in, ' ');
		PVector position = JOPUtil.stringToVector(parts[1]);
		float range = Float.valueOf(parts[2]);
		
		Team[] teams = Team.teamsFromString(parts[3]);
		
		String[] units = p.split(parts[4], ",");
		
		String[] effects = parts[5].split(",");
		
		// Boolean.valueOf yields true only for the text true in any letter case, so any other
		// value makes the hotspot reusable.
		boolean singleUse = Boolean.valueOf(parts[6]);
		
		hotspots.add(new Hotspot(position, range, teams, units, effects, singleUse));
	}
	
	//Utility
	public Unit getUnitAtPosition(PVector pos, Team team)
	{
		// Returns the first existing unit in group order whose select radius strictly contains the
		// point, comparing only x and z so height is ignored; Team.ALL matches any team.
		Unit u;
		
		for(int i = 0; i < units.size(); i++)
		{
			u = (Unit)units.get(i);
			float radius = u.selectRadius;
			
			if(u.exists && (team == Team.ALL || team == u.team))
			{
				if(p.dist(pos.x, pos.z, u.position.x, u.position.z) < radius)
				{
					return u;
				}
			}
		}
		
		return null;
	}
	
	//This gets an entity (i.e. Unit or Scenery) at a position
	public Entity getEntityAtPosition(PVector pos)
	{
		Entity e;
		JOPObject o;
		
		// Searches every member of the state's groups, including units, attacks and scenery, and
		// returns the first existing one whose select radius contains the point on the ground
		// plane.
		ArrayList<JOPObject> entities = defaultGroup.getAllMembers();
		for(int i = 0; i < entities.size(); i++)
		{
			o = entities.get(i);
			// Particles are skipped; every other member is treated as an Entity.
			if(o instanceof JOPParticle)
			{
				continue;
			}
			
			e = (Entity)o;
			float radius = e.selectRadius;
			
			if(e.exists)
			{
				if(p.dist(pos.x, pos.z, e.position.x, e.position.z) < radius)
				{
					return e;
				}
			}
		}
		
		return null;
	}
	
	//Interface
	public void cameraToMouse()
	{
		// Uses the minimap mapping of two world units per pixel with flipped axes, then places the
		// camera 20 units further toward negative z than the clicked point.
		cameraPosition.x = (minimap.width - (p.mouseX - minimap.x)) / 2;
		cameraPosition.z = ((minimap.height - (p.mouseY - minimap.y)) / 2) - 20;
	}
	
	//Terminal
	public void executeTerminal()
	{
		// Runs the terminal's current line as a command.
		String s = Chess_RTS.terminal.currentString;
		executeTerminal(s);
	}
	
	
	public void executeTerminal(String s)
	{
		// The first space-separated token picks the command; every check runs independently, and
		// numeric arguments that are missing or malformed throw.
		String[] parts = p.split(s, ' ');
		
		//Turn on wireframe mode
		if(parts[0].equals("wireframe"))
		{
			JOPModel.wireFrameMode = !JOPModel.wireFrameMode;
		}
		
		//Editing the map
		if(parts[0].equals("edit"))
		{
			// Leaving edit mode rebuilds the normals once so the last height changes are lit
			// correctly.
			if(editMode)
			{
				terrain.redoNormals();
			}
			editMode = !editMode;
		}
		
		//Take a screenshot
		if(parts[0].equals("screenshot"))
		{
			p.save("screenShots/screenShot " + JOPUtil.timeStamp() + ".png");
		}
		
		//Hitbox
		if(parts[0].equals("hitBox"))
		{
			showHitBoxes = !showHitBoxes;
		}
		
		//Save the map when this command is issued
		if(parts[0].equals("saveMap"))
		{
			// saveMap and loadMap fall back to fixed names when no name is given.
			String name = "test";
			if(parts.length > 1)
			{
				name = parts[1];
			}
			saveMap(name);
		}
		
		//Load the saved map when this command is issued
		if(parts[0].equals("loadMap"))
		{
			String name = "campaign0";
			if(parts.length > 1)
			{
				name = parts[1];
			}
			loadMap(name);
		}
		
		//Reload the terrain's current map
		if(parts[0].equals("revert"))
		{
			// Reloads the map the terrain reports as its own, discarding changes made since.
			loadMap(terrain.mapName);
		}
		
		//Create a new, default map with specified dimensions
		if(parts[0].equals("newMap"))
		{
			//Delete everything
			defaultGroup = new JOPGroup();
			resetGroups();
			
			// newMap expects five integers: world width, world height, cell width, cell height and
			// texture scale.
			int worldWidth = Integer.valueOf(parts[1]);
			int worldHeight = Integer.valueOf(parts[2]);
			int cellWidth = Integer.valueOf(parts[3]);
			int cellHeight = Integer.valueOf(parts[4]);
			int textureScale = Integer.valueOf(parts[5]);
			terrain = new Terrain(worldWidth, worldHeight, cellWidth, cellHeight, textureScale);
			// Set again because resetGroups above published the previous terrain before the new
			// one was built.
			Entity.terrain = terrain;
		}
		
		//Add a unit to the scene according to the given specifications
		if(parts[0].equals("U:"))
		{
			addUnitFromString(s);
		}
		
		//Put everything on the terminal in a text file
		if(parts[0].equals("dumpConsole"))
		{
			Chess_RTS.terminal.dump();
		}
		
		//Dump texture information into a file
		if(parts[0].equals("dumpTextureList"))
		{
			Object[] obj = JOPModel.textureArchive.keySet().toArray();
			String[] out = new String[obj.length];
			for(int i = 0; i < obj.length; i++)
			{
				out[i] = obj[i].toString() + " : " + JOPModel.textureArchive.get(obj[i]);
			}
			
			p.saveStrings("textureDump" + JOPUtil.timeStamp(), out);
		}
		
		//Add a piece of scenery to the scene according to the given specifications
		if(parts[0].equals("F:"))
		{
			addSceneryFromString(s);
		}
		
		//Millisecond count
		if(parts[0].equals("checkMillis"))
		{
			float renderTotal = 0;
			float updateTotal = 0;
			
			for(int i = 0; i < Chess_RTS.renderCount.length; i++)
			{
				renderTotal += Chess_RTS.renderCount[i];
				updateTotal += Chess_RTS.updateCount[i];
			}
			
			Chess_RTS.terminal.log("Update: " + updateTotal / 100f + " Render: " + renderTotal / 100f);
		}
		
		//Add a path node
		if(parts[0].equals("node"))
		{
			// Adds a path node at the given x and z, with its height read from the terrain at that
			// point.
			float x = Float.valueOf(parts[1]);
			float z = Float.valueOf(parts[2]);
			float y = terrain.getHeight(x, z);
			terrain.nodes.add(new Node(new PVector(x, y, z)));
			
			Chess_RTS.terminal.log("Nodes: " + terrain.nodes.size());
		}
		
		//Connect two nodes with the given IDs
		if(parts[0].equals("connect"))
		{
			// Connections are added in both directions so the two nodes link each other; indices
			// count from 0 in node order.
			Node a = (Node)terrain.nodes.get(Integer.valueOf(parts[1]));
			Node b = (Node)terrain.nodes.get(Integer.valueOf(parts[2]));
			a.addConnection(b);
			b.addConnection(a);
		}
		
		//Erase whats in the map
		if(parts[0].equals("clearMap"))
		{
			//Delete everything
			defaultGroup = new JOPGroup();
			
			//Erase the terrain
			terrain.clearMap();
			// Clears the terrain, then empties every group, keeping the current terrain object.
			resetGroups();
		}
		
		//Brush controls
		if(parts[0].equals("circle"))
		{
			terrain.brush = "circle";
		}
		if(parts[0].equals("square"))
		{
			terrain.brush = "square";
		}
		
		//Delete the most recent unit or scenery object
		if(parts[0].equals("delete"))
		{
			// Kills the last member of the unit or scenery group, even if it has already been
			// removed.
			if(parts[1].equals("unit"))
			{
				units.get(units.size() - 1).kill();
			} else if(parts[1].equals("scenery"))
			{
				scenery.get(scenery.size() - 1).kill();
			}
		}
		
		if(parts[0].equals("fill"))
		{
			// Covers the whole terrain with the currently selected tile.
			terrain.fill(tileFolder + "_" + tileSelection);
		}
		
		if(parts[0].equals("click"))
		{
			clickMode = !clickMode;
			
			Chess_RTS.terminal.log("Click Mode: " + clickMode);
		}
		
		if(parts[0].equals("rescale"))
		{
			float factor = Float.valueOf(parts[1]);
			terrain.scaleTerrain(factor);
		}
		
		if(parts[0].equals("victory"))
		{
			// Starts the same fade and win sequence as winning the level.
			endGameStart(true);
		}
		
		// A token equal to a tile set name switches the palette to that set, for example typing
		// grass.
		if(editButtons.containsKey(parts[0]))
		{
			tileFolder = parts[0];
		}
	}
	
	/**
	 * Called for each timer activation; the timer's name selects the action.
	 */
	public void activateTimer(JOPBridge.Timer t)
	{
		if(t.name.equals("win"))
		{
			endGame(true);
		} else if(t.name.equals("lose"))
		{
			endGame(false);
		} else if(t.name.equals("fadeIn"))
		{
			// Fade in steps of 0.008 and fade out in steps of 0.002, matching the 125 and 500
			// activations requested for each.
			fadeIn(0.008f);
		} else if(t.name.equals("fadeOut"))
		{
			fadeOut(0.002f);
		}
	}
	
	public void endGameStart(boolean win)
	{
		// 500 fade-out steps of 0.002 take fade from 0 to 1, after which the single win or lose
		// timer ends the game.
		addTimer("fadeOut", 1, 500);
		
		addTimer((win ? "win" : "lose"), 500, 1);
	}
	
	public void endGame(boolean win)
	{
		// The post-game state gets the map name to retry after a loss, or the next map name after
		// a win, with an empty string in the other slot; it is created at once.
		Chess_RTS.state = new State_PostGame(win, win ? "" : mapName, win ? nextMapName : "");
		Chess_RTS.state.create();
	}
}
