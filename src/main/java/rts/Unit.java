/*
 * Runs one game piece that has a team, health and a pool of attacks, with its stats, rules, costs
 * and attack read from XML unit data. Each frame, update picks a steering target from a waypoint
 * list or a destination. It then either counts down a pending attack or runs the hold, defend or
 * move behavior, advances hatching or building, and pushes away from anything it collides with.
 * After that it scales speed by slope, moves, retries blocked steps more slowly, and snaps to the
 * terrain. loadUnitDataFile must run before any Unit is built, and loadStaticGraphics before any
 * is rendered, because the constructor and render read the static data they fill. Spawning charges
 * the team's clay and aqua from static cost maps keyed by unit name, and the caller must insert
 * the new unit into the shared lists.
 */
package rts;

import java.util.ArrayList;
import java.util.HashMap;

import jop3d.JOPButton;
import jop3d.JOPModel;
import jop3d.JOPObject;
import jop3d.JOPParticle;
import jop3d.JOPUtil;

import processing.core.PApplet;
import processing.core.PVector;
import processing.xml.XMLElement;

public class Unit extends Entity {
	/**
	 * Holds each child element of units.xml, keyed by its "name" attribute; it stays null until
	 * loadUnitDataFile runs.
	 */
	public static HashMap<String,XMLElement> xmlUnitData;
	
	//controls for buttons
	public static final ArrayList<JOPButton> unitControlButtons = new ArrayList<JOPButton>();
	public static HashMap<String, ArrayList<JOPButton>> controlButtons;
	
	public Team team;
	/**
	 * The y value is stored as p.height minus the projected y; onScreen tests the result against
	 * the window bounds.
	 */
	public PVector screenPosition = new PVector(0,0,0);
	
	float maxHealth = 10;
	float health = maxHealth;
	/**
	 * Each name's clay and aqua costs are written only once, by the first unit of that name whose
	 * data loads. A name that was never loaded makes get return null, and unboxing that null
	 * throws.
	 */
	public static HashMap<String,Integer> clayCost = new HashMap<String,Integer>();
	public static HashMap<String,Integer> aquaCost = new HashMap<String,Integer>();
	public String name = "";
	boolean hatching = false;
	/**
	 * Counts down once per hatch() call; hatching ends when it reaches 0.
	 */
	int hatchFrames = 10;
	JOPParticle hatchParticle;
	JOPParticle explosionParticle;
	JOPObject justCollided = null;
	public Attack[] unitAttacks;
	/**
	 * Index into unitAttacks that fire advances before each shot, so the pool is used in turn.
	 */
	public int lastAttackId = 0;
	public int lastAttackFrame = 0;
	public String attackName;
	/**
	 * -1 means no attack is pending; otherwise it counts the frames left until fire.
	 * attackCountdownStart keeps the first value so render can scale the timer.
	 */
	public int attackCountdown = -1;
	public int attackCountdownStart = 100;
	public static JOPModel attackTimerModel;
	
	//behavior values
	public static final int BEHAVIOR_HOLD = 0;
	public static final int BEHAVIOR_DEFEND = 1;
	public static final int BEHAVIOR_MOVE = 2;
	
	//public vars
	public int behavior = BEHAVIOR_HOLD;
	public Entity eventualTargetEntity = null;
	public PVector eventualTargetVector = new PVector(0,0,0);
	public Unit combatTargetUnit = null;
	public PVector attackTarget = new PVector(0,0,0);
	/**
	 * In BEHAVIOR_MOVE, being closer than this 2D distance to eventualTargetVector triggers the
	 * build check.
	 */
	public float followDistance = 5f;
	
	float defaultSpeed = 0.1f;
	float defaultRotationSpeed = 0.5f;
	
	//mechanics variables
	public boolean replaces = false;
	public boolean selfBuild = false;
	public boolean canBuild = false;
	public int buildDelay = 10;
	public int lastBuild = 0;
	public Unit buildTarget = null;
	public float buildRange = 1.3f;
	
	public int buffTime = 180;
	/**
	 * Starting at -buffTime keeps isBuffed false on frame 0: 0 - (-180) = 180, which is not < 180.
	 */
	public int lastBuff = -buffTime;
	
	public static JOPModel buffModel;
	
	/**
	 * Inclination limit used by checkInclination and passed to checkPathLinear when choosing a
	 * route.
	 */
	float maxSlope = 1f;
	
	/**
	 * Waypoints are used from the front; each one is removed once the unit is within 1 unit of it
	 * in 2D.
	 */
	ArrayList<Node> nodePath = new ArrayList<Node>();
	
	//frames to wait before the unit starts updating and rendering
	public int creationDelay = 0;
	
	/**
	 * Order matters here. position and collisionSize must be set before loadUnitData, because
	 * Attack objects take position and the hitbox value scales collisionSize, e.g. hitbox 2 gives
	 * (2,2,2) and selectRadius 2. pos is kept as given, while target and eventualTargetVector are
	 * copies.
	 */
	public Unit(String n,Team t,PVector pos,boolean loadModel){
		super();
		speed = 0.1f;
		moves = true;
		angularMovement = true;
		targeted = true;
		
		position = pos;
		eventualTargetVector = pos.get();
		target = pos.get();
		name = n;
		team = t;
		
		if(loadModel){
			model = JOPModel.addModel(n,false);
			model.loadModelTexture(t.asString());
		}
		
		// Black units start in defend mode; every other team starts in hold.
		if(team == Team.BLACK) behavior = BEHAVIOR_DEFEND;
		
		collisionSize = new PVector(1,1,1);
		collisionOffset = new PVector(0,0.5f,0);
		collisionType = COLLISION_TYPE_CYLINDER;
		
		
		
		hatchParticle = new JOPParticle("Hatch",position,new PVector(1,1,1));
		particles.add(hatchParticle);
		
		loadUnitData(n);
		selectRadius = collisionSize.x;
	}
	
	public void update(){
		
		
		// A delayed unit only counts down here and skips the rest of the frame.
		if(creationDelay > 0){
			creationDelay--;
			return;
		}
		
		
		//reset every frame; attacking, hatching and terrain lower them below
		speed = defaultSpeed; 
		rotationSpeed = defaultRotationSpeed;
		
		if(nodePath.size() == 0){//straight vector movement
			
			target = eventualTargetVector;
		} else{//node pathfinder movement
			
			if(distanceTo2d(nodePath.get(0)) < 1){ //at target node
				nodePath.remove(0);
				p.println(nodePath.size());
			}
			if(nodePath.size() > 0){//still going to wayponts
				target = nodePath.get(0).position;
			} else{//done with node movement
				target = eventualTargetVector;
			}
		}
		
		
		// Drops references to entities that no longer exist. A healer also drops a target that is
		// back at full health.
		if(combatTargetUnit != null && !combatTargetUnit.exists) combatTargetUnit = null;
		if(combatTargetUnit != null && attackName.equals("heal") && !combatTargetUnit.isInjured()) combatTargetUnit = null;
		if(eventualTargetEntity != null && !eventualTargetEntity.exists) eventualTargetEntity = null;
		if(buildTarget != null && !buildTarget.exists) buildTarget = null;
		
		
		
		
		if(!hatching){//don't normally target while hatching
			
			//lock movement while attacking
			if(attackCountdown != -1){
				// Movement is locked while the attack winds up, and the target is faced. Only
				// units with a 10-attack pool fire; a "null" attack gives a pool of 1, so those
				// units never shoot.
				attackCountdown--;
				speed = 0;
				target = attackTarget;
				if(attackCountdown == 0){//fire attack
					attackCountdown = -1;
					if(unitAttacks.length > 1) fire();
				}
			} else{
			
			
				//behavior
				switch(behavior){
				case BEHAVIOR_HOLD: //wait in that place
					speed = 0;
					break;
					
				case BEHAVIOR_DEFEND: //wait in that place and attack aggressive enimies
					speed = 0;
					
					//disengage when out of combatTargetRange
					if(combatTargetUnit != null) {
						
						if(!combatTargetUnit.exists) {
							combatTargetUnit = null;
							break;
						}
						
						// This assigns the enemy's own position vector, so the aim follows the
						// enemy as it moves. Each in-range check restarts the countdown with
						// defendCooldown, and the countdown branch above fires when it runs out.
						attackTarget = combatTargetUnit.position;
						target = combatTargetUnit.position;
						
						
						if(distanceTo2d(combatTargetUnit) < unitAttacks[0].defendRange){
							attackCountdown = unitAttacks[0].defendCooldown;
							attackCountdownStart = unitAttacks[0].defendCooldown;
						} else{
							combatTargetUnit = null;
							break;
						}
					} else{
						//check for units in combatTargetRange
						if(attackName.equals("heal")){
							combatTargetUnit = getClosestInjuredAlly(unitAttacks[0].defendRange);
						} else{
							combatTargetUnit = getClosestEnemy(unitAttacks[0].defendRange);
						}
					}
					
					break;
					
				case BEHAVIOR_MOVE: //move to the eventual target
					
					//close to the eventual target: build it or stop there
					float distToEventTarget = p.dist(position.x,position.z,eventualTargetVector.x,eventualTargetVector.z);
					if(distToEventTarget < followDistance){
						//build
						if(eventualTargetEntity != null){
							
							//build an unfinished ally
							if(eventualTargetEntity instanceof Unit){
								Unit u = (Unit)eventualTargetEntity;
								
								if(u.team == team && canBuild && u.hatching){
									buildTarget = u;
								} 
							}
						} else {//move
							// Within 0.04 of the point, the target becomes a copy of the current
							// position and turning stops.
							if(distToEventTarget < 0.04 && eventualTargetEntity == null){
								target = position.get();
								rotationSpeed = 0;
							}
						}
					}
					
					
					
					
					//slow down near the target
					float distToTar = p.dist(position.x,position.z,target.x,target.z);
					// Speed ramps down linearly inside 1 unit, e.g. 0.5 away gives half of
					// defaultSpeed.
					if(distToTar < 1) speed = defaultSpeed * distToTar;
					
					
					break;
				}
			
				
			}
		}
		
		// Hatching units never move. selfBuild units advance their own hatch each frame, so 10
		// hatchFrames take 10 frames; others wait for a builder's buildCheck.
		if(hatching){
			
			speed = 0;
			if(selfBuild) hatch();
			screenPosition = JOPUtil.worldToScreen(position);
			screenPosition.y = p.height - screenPosition.y;
		} else if(buildTarget != null){
			
			if(distanceTo2d(buildTarget) < buildRange){
				buildCheck();
				speed = 0;
			}
		}
		
		
		// Refreshes the buff of every team member within 5 units, including this unit if it is in
		// team.units.
		if(!hatching && name.equals("Bishop_Buffer")){
			ArrayList<Unit> a = getNearAllies(5);
			for(int i = 0;i<a.size();i++){
				a.get(i).buff();
			}
		}
		
		// collideEvent sets justCollided to the last blocker found in these passes.
		justCollided = null;
		collide(units);
		collide(scenery);
		
		if(justCollided != null){
			
			//pull horizontally away from justCollided untill clear
			float ang = rotation.y;
			float holdSpeed = speed;
			speed = 0.01f;
			
			PVector diff = PVector.sub(position,justCollided.position);
			rotation.y = p.atan2(diff.x, diff.z);
			
			targeted = false;
			super.update();
			targeted = true;
			speed = holdSpeed;
			
			rotation.y = ang;
			
			
			//Slide away from colliding units
			if(justCollided instanceof Unit){
				Unit u = (Unit)justCollided;
				
				//avoid units if freeroaming
				if(eventualTargetEntity == null){
					// When both units are free-roaming and their destinations lie closer than the
					// sum of their radii, each destination moves 0.1 in the opposite direction.
					// For example, radii 1 and 1 with points 1.5 apart both shift. Points that
					// coincide get a random direction.
					if(u.eventualTargetEntity == null){
						
						float d = p.dist(eventualTargetVector.x,eventualTargetVector.z,u.eventualTargetVector.x,u.eventualTargetVector.z);
						if(d < collisionSize.x + u.collisionSize.x){
							PVector v = PVector.sub(eventualTargetVector,u.eventualTargetVector);
							ang = p.atan2(v.z, v.x);
							if(d < 0.01f) ang = p.random(p.TWO_PI);
							eventualTargetVector.x += p.cos(ang) * 0.1f;
							eventualTargetVector.z += p.sin(ang) * 0.1f;
							
							ang += p.PI;
							u.eventualTargetVector.x += p.cos(ang) * 0.1f;
							u.eventualTargetVector.z += p.sin(ang) * 0.1f;
							
							
						}
					}
				}
			}
		}
		// The slope factor is (HALF_PI - inclination)/HALF_PI, so an inclination of QUARTER_PI
		// halves the speed.
		if(speed > 0) speed *= (p.HALF_PI - terrain.getInclination(position.x, position.z))/p.HALF_PI; 
		
		super.update();
		
		collide(units);
		collide(scenery);
		// If the move hit something or ended on too steep a slope, the step is undone and retried
		// at half speed. A remaining slope stops the unit. A remaining collision stops it for
		// scenery and enemy structures, and halves speed again for own-team structures and other
		// units.
		if(justCollided != null || checkInclination()){ // half speed when colliding
			resetUpdate();
			
			speed /= 2;
			justCollided = null;
			
			super.update();
			
			collide(units);
			collide(scenery);
			
			if(checkInclination()){ //holdstill when inclination
				speed = 0;
				resetUpdate();
				
				super.update();
			} else if(justCollided != null){
				resetUpdate();
				
				if(justCollided instanceof Scenery) speed = 0;
				else if(justCollided instanceof Structure){
					// The cast works because Structure is a Unit subtype, as spawnStructure shows.
					speed *= ((Unit)justCollided).team == team ? 0.5f : 0;
				}else speed *= 0.5f;
				
				super.update();
			}
		}
		
		// The unit is kept inside the map and its height is set from the terrain, so vertical
		// movement from update never persists.
		terrain.constrainToBounds(position);
		position.y = terrain.getHeight(position.x,position.z);
		
		screenPosition = JOPUtil.worldToScreen(position);
		screenPosition.y = p.height - screenPosition.y;
		
		//take damage when underwater
		if(position.y < terrain.waterHeight){
			// The amount is added through changeHealth, so it is clamped to maxHealth and can kill
			// the unit.
			changeHealth(terrain.waterDamage);
		}
	}
	
	public void render(){
		if(creationDelay > 0) return;
		// Hatching units use the "hatch_" texture of their team color.
		String pre = hatching ? "hatch_" : "";
		model.useTexture(pre + team.asString(),hatching);
		super.render();
		
		if(isBuffed()){
			PVector scale = this.scale.get();
			// The buff marker shrinks as the buff wears off: full at buff time, then a third of
			// the unit's scale times the remaining fraction.
			scale.mult(getBuffMultiplier());
			scale.div(3);
			
			PVector position = this.position.get();
			position.y += 0.5f;
			buffModel.render(position, rotation, scale );
		}
		
		if(attackCountdown != -1) {
			// The timer model shrinks with the countdown, e.g. 50 of 100 frames left gives half
			// scale.
			float ratio = (float)attackCountdown/attackCountdownStart;
			PVector scale = this.scale.get();
			scale.mult(ratio);
			attackTimerModel.render(this.position, this.rotation, scale);
		}
		
		// Resets the GL color after drawing.
		gl.glColor4f(1,1,1,1);
	}
	
	public static void loadStaticGraphics(){
		JOPModel model = new JOPModel();
		model.loadTexture(p.loadImage("textures/hatch_white.png"), "hatch_white.png");
		model.loadTexture(p.loadImage("textures/hatch_black.png"), "hatch_black.png");
		model.loadTexture(p.loadImage("textures/hatch_red.png"), "hatch_red.png");
		model.loadTexture(p.loadImage("textures/hatch_purple.png"), "hatch_purple.png");
		
		// render dereferences both static models, so this must run first.
		buffModel = JOPModel.addModel("Buff",true);
		attackTimerModel = JOPModel.addModel("Timer",true);
	}
	
	//health change
	public void changeHealth(float amount){
		// Health is capped at maxHealth, and any result at or below 0 calls kill.
		health += amount;
		if(health > maxHealth) health = maxHealth;
		if(health <= 0) kill();
	}
	
	public boolean checkInclination(){
		if(terrain.getInclination(position.x,position.z) > maxSlope) return true;
		else return false;
	}
	
	public void loadUnitData(String n){
		
		// Children are read in order. A missing section leaves the field defaults in place, and
		// Stats sets both health and maxHealth.
		for(int i = 0;i<xmlUnitData.get(n).getChildCount();i++){
			XMLElement x = xmlUnitData.get(n).getChild(i);
			if(x.getName().equals("Stats")){
				float s = x.getFloat("scale");
				scale = new PVector(s,s,s);
				int h = x.getInt("health");
				health = h;
				maxHealth = h;
				defaultSpeed = x.getFloat("speed");
				
				collisionSize.mult(x.getFloat("hitbox"));
			} else if(x.getName().equals("Rules")){
				replaces = x.getBoolean("replaces");
				selfBuild = x.getBoolean("selfBuild");
				canBuild = x.getBoolean("canBuild");
				
			} else if(x.getName().equals("Cost")){
				if(!clayCost.containsKey(n)) clayCost.put(n,x.getInt("clay"));
				if(!aquaCost.containsKey(n)) aquaCost.put(n,x.getInt("aqua"));
			} else if(x.getName().equals("Attack")){
				attackName = x.getString("name");
				// An attack named "null" gets a single pool entry; any other name gets 10. Each
				// entry shares this unit's position and is added to the global attacks list.
				unitAttacks = new Attack[attackName.equals("null") ? 1 : 10];
				for(int k = 0;k<unitAttacks.length;k++){
					unitAttacks[k] = new Attack(attackName,position,this,1);
					attacks.add(unitAttacks[k]);
				}
			}
		}
	}
	
	public static void loadUnitDataFile(){
		xmlUnitData = new HashMap<String,XMLElement>();
		XMLElement xml = new XMLElement(p,"units.xml");
		
		for(int i = 0;i<xml.getChildCount();i++){
			// If two entries share a name, the later one replaces the earlier one.
			String n = xml.getChild(i).getString("name");
			xmlUnitData.put(n,xml.getChild(i));
		}
	}
	
	public String getSaveString(){
		
		// The format is "U: ", then a team letter, a name code, a space and the position. For
		// example, a white Pawn_Melee gives "U: WPM " followed by the vector string. A name not
		// listed adds no code.
		String out = "U: ";
		
		//team key
		if(team == Team.BLACK) out += "B";
		else if (team == Team.WHITE) out += "W";
		else if (team == Team.RED) out += "R";
		else if (team == Team.PURPLE) out += "P";
		
		//name key
		if(name.equals("King")) out += "K";
		else if(name.equals("Queen")) out += "Q";
		else if(name.equals("Bishop")) out += "B";
		else if(name.equals("Bishop_Healer")) out += "BH";
		else if(name.equals("Bishop_Buffer")) out += "BB";
		else if(name.equals("Knight")) out += "N";
		else if(name.equals("Knight_Clone")) out += "NC";
		else if(name.equals("Rook")) out += "R";
		else if(name.equals("Rook_Siege")) out += "RS";
		else if(name.equals("Rook_Build")) out += "RB";
		else if(name.equals("Pawn")) out += "P";
		else if(name.equals("Pawn_Builder")) out += "PB";
		else if(name.equals("Pawn_Melee")) out += "PM";
		else if(name.equals("Pawn_Ranged")) out += "PR";
		else if(name.equals("Structure_Defense")) out += "SD";
		else if(name.equals("Structure_Warp")) out += "SW";
		else if(name.equals("Structure_Wall")) out += "SB";
		
		
		
		
		out += " ";
		
		//position
		out += JOPUtil.vectorToString(position);
		
		
		return out;
	}
	
	public void collideEvent(JOPObject o){
		//structures block each other
		if(this instanceof Structure && o instanceof Structure){
			justCollided = o;
		}
		//non-structures are blocked by units and scenery
		if(!(this instanceof Structure) && (o instanceof Unit || o instanceof Scenery)){
			justCollided = o;
			
			//warp king if needed
			if(name.equals("King") && !(o instanceof Scenery)){
				
				// A King that touches the warp tower it was sent to, while its team has exactly 2
				// towers, jumps to a random point 1 unit from the other tower.
				if(((Unit)o).name.equals("Structure_Warp")
				&& o == eventualTargetEntity
				&& ((Unit)o).team == team
				&& team.warpTowers == 2){
					Unit ot = team.getOtherWarp((Unit)o);
					position = ot.position.get();
					float ang = p.random(p.TWO_PI);
					position.x += p.cos(ang);
					position.z += p.sin(ang);
				}
				
			}
		}
		//attacks damage or heal
		else if(o instanceof Attack){
			Attack a = (Attack)o;
			
			//healing is diffrent
			if(a.name.equals("heal")){
				if(a.parent.team != team) return;
			} else{
				if(a.teamBased && a.parent.team == team) return;
			}
			// A hit from a knight projectile cancels any pending attack.
			if(a.name.equals("projectile_knight")) attackCountdown = -1;
			if(a.parent != this) changeHealth(a.getDamage());
		}
	}
	
	public void fire(){
		// The index is advanced before firing, so a 10-entry pool fires 1..9 and then 0. Power
		// runs from 2 at buff time down to 1 once the buff is gone.
		lastAttackId = (lastAttackId + 1) % unitAttacks.length;
		unitAttacks[lastAttackId].fire(target,getBuffMultiplier() + 1);
	}
	
	public void buildCheck(){
		
		//check that it's okay to build once per buildDelay
		if(p.frameCount - lastBuild > buildDelay){
			lastBuild = p.frameCount;
			if(buildTarget.hatch()) buildTarget = null;
		}
		
	}
	
	/**
	 * Uses inclusive 2D distance over team.units, without checking exists.
	 */
	public ArrayList<Unit> getNearAllies(float distance){
		ArrayList<Unit> out = new ArrayList<Unit>();
		
		for(int i = 0;i<team.units.size();i++){
			Unit u = team.units.get(i);
			
			float d = distanceTo2d(u);
			
			if(d > distance) continue;
			out.add(u);
		}
		
		return out;
	}
	
	public Unit getClosestInjuredAlly(float distance){
		Unit out = null;
		
		// -1 marks that nothing has been found yet; the first match sets both out and
		// bestDistance. The result is null if no unit qualifies, and this unit itself counts when
		// it is injured.
		float bestDistance = -1;
		
		for(int i = 0;i<units.size();i++){
			Unit u = (Unit)units.get(i);
			
			if(!u.exists) continue;
			if(u.team != team) continue;
			if(!u.isInjured()) continue;
			
			float d = distanceTo2d(u);
			
			if(d > distance) continue;
			
			if(out == null) out = u;
			if(bestDistance == -1) bestDistance = d;
			if(d < bestDistance){
				bestDistance = d;
				out = u;
			}
		}
		
		return out;
	}
	
	public Unit getClosestEnemy(float distance){
		Unit out = null;
		
		// Same scan as getClosestInjuredAlly, but it keeps any unit of another team.
		float bestDistance = -1;
		
		for(int i = 0;i<units.size();i++){
			Unit u = (Unit)units.get(i);
			
			if(!u.exists) continue;
			if(u.team == team) continue;
			
			float d = distanceTo2d(u);
			
			if(d > distance) continue;
			
			if(out == null) out = u;
			if(bestDistance == -1) bestDistance = d;
			if(d < bestDistance){
				bestDistance = d;
				out = u;
			}
		}
		
		return out;
	}
	
	
	//movement commands
	public void setTargetByEntity(Entity e){
		eventualTargetEntity = e;
		// This holds the entity's own position vector, so the destination follows the entity. Any
		// waypoint path is discarded.
		eventualTargetVector = e.position;
		nodePath = new ArrayList<Node>();
	}
	
	public void setTargetByPosition(PVector v){
		eventualTargetEntity = null;
		// The point is copied. If the straight route fails the slope check, the terrain supplies a
		// node path; otherwise movement is direct.
		eventualTargetVector = v.get();
		
		if(!terrain.checkPathLinear(position, v, maxSlope)){
			nodePath = terrain.getNodePath(position, v);
		} else{
			nodePath = new ArrayList<Node>();
		}
	}
	
	public boolean hatch(){
		
		// Returns true once hatchFrames reaches 0. Further calls keep decrementing and still
		// return true.
		hatchParticle.emit();
		hatchFrames--;
		if(hatchFrames <= 0){
			hatching = false;
			return true;
		}
		return false;
	}
	
	public void kill(){
		super.kill();
		units.remove(this);
		team.units.remove(this);
		explosionParticle = new JOPParticle("Explosion",position,new PVector(1,1,1));
		particles.add(explosionParticle);
		// A King's death removes its team from play. It is a loss when it is the human team, and a
		// win when every non-human team is out.
		if(name.equals("King")) {
			team.kill();
			
			Team player = gameState.humanPlayerTeam;
			
			if(team == player) gameState.endGameStart(false);
			
			if(
				(Team.BLACK == player || !Team.BLACK.inGame) && 
				(Team.WHITE == player || !Team.WHITE.inGame) && 
				(Team.RED == player || !Team.RED.inGame) && 
				(Team.PURPLE == player || !Team.PURPLE.inGame)
				){
				gameState.endGameStart(true);
			}
		}
		for(int i = 0;i<unitAttacks.length;i++){
			attacks.remove(unitAttacks[i]);
		}
	}
	
	
	
	public boolean onScreen(){
		// The bounds are inclusive on all four edges.
		if(screenPosition.x >= 0 && screenPosition.y >= 0 && screenPosition.x <= p.width && screenPosition.y <= p.height){
			return true;
		} else {
			return false;
		}
		
	}
	
	public Unit executeButton(String in){
		in = in.toLowerCase();
		
		// Returns null when the unit is gone or hatching, when the team cannot afford the unit, or
		// when the command is unknown. Commands are matched after lowercasing.
		if(!exists || hatching) return null;
		
		Unit u = null;
		
		if(in.equals("king_spawn_pawn")){
			u = spawnUnit("Pawn",1);
		}
		else if(in.equals("bishop_spawn_healer")){
			u = spawnUnit("Bishop_Healer",0);
		}
		else if(in.equals("bishop_spawn_buffer")){
			u = spawnUnit("Bishop_Buffer",0);
		}
		else if(in.equals("rook_spawn_build")){
			u = spawnUnit("Rook_Build",0);
		}
		else if(in.equals("rook_spawn_siege")){
			u = spawnUnit("Rook_Siege",0);
		}
		else if(in.equals("rook_spawn_defense")){
			u = spawnStructure("Structure_Defense");
		}
		else if(in.equals("rook_spawn_warp")){
			u = spawnStructure("Structure_Warp");
		}
		else if(in.equals("rook_spawn_wall")){
			u = spawnStructure("Structure_Wall");
		}
		else if(in.equals("pawn_spawn_rook")){
			u = spawnUnit("Rook",1);
		}
		else if(in.equals("pawn_spawn_knight")){
			u = spawnUnit("Knight",1);
		}
		else if(in.equals("pawn_spawn_bishop")){
			u = spawnUnit("Bishop",1);
		}
		else if(in.equals("pawn_spawn_queen")){
			u = spawnUnit("Queen",1);
		}
		else if(in.equals("king_spawn_builder")){
			u = spawnUnit("Pawn_Builder",0);
		}
		else if(in.equals("king_spawn_melee")){
			u = spawnUnit("Pawn_Melee",0);
		}
		else if(in.equals("king_spawn_ranged")){
			u = spawnUnit("Pawn_Ranged",0);
		}
		else if(in.equals("knight_spawn_clone")){
			
			Unit a = spawnUnit("Knight_Clone",0);
			Unit b = spawnUnit("Knight_Clone",0);
			// The two clones replace the knight only when both spawned; the knight is then removed
			// from every list along with its attacks.
			if(a != null && b != null){
				a.insert();
				b.insert();
				selected.add(a);
				selected.add(b);
				
				exists = false;
				units.remove(this);
				team.units.remove(this);
				selected.remove(this);
				for(int i = 0;i<unitAttacks.length;i++) attacks.remove(unitAttacks[i]);
			}
			
			
			return null;
		}
		if(u != null){
			u.insert();
			
			//a replacing unit takes the place of its parent
			if(u.replaces){
				selected.add(u);
				exists = false;
				units.remove(this);
				team.units.remove(this);
				selected.remove(this);
				for(int i = 0;i<unitAttacks.length;i++) attacks.remove(unitAttacks[i]);
			}
		}
		
		return u;
	}
	
	public Unit spawnStructure(String in){
		// A third warp tower is refused. A structure is placed at this unit's position, and its
		// cost is charged through its own getters.
		if(in.equals("Structure_Warp") && team.warpTowers > 1) return null;
		if(team.clay < clayCost.get(in)) return null;
		if(team.aqua < aquaCost.get(in)) return null;
		Unit u = new Structure(in,team,position);
		team.clay -= u.getClayCost();
		team.aqua -= u.getAquaCost();
		return u;
	}
	public Unit spawnUnit(String in,float dist){
		// Costs are checked and then charged. The new unit appears at a random angle dist away
		// from this one, is not yet inserted, and starts hatching. A builder parent moves to it to
		// build it.
		if(team.clay < clayCost.get(in)) return null;
		if(team.aqua < aquaCost.get(in)) return null;
		team.clay -= clayCost.get(in);
		team.aqua -= aquaCost.get(in);
		
		float ang = p.random(p.TWO_PI);
		PVector v = new PVector(position.x + (p.cos(ang) * dist),0,position.z + (p.sin(ang) * dist));
		Unit u = new Unit(in,team,v,true);
		
		u.hatching = true;
		
		if(canBuild){
			eventualTargetVector = u.position;
			eventualTargetEntity = u;
			buildTarget = u;
		}
		return u;
	}
	

	
	public void setAttack(PVector in){
		// A new order is ignored while an attack countdown is already running.
		if(attackCountdown == -1){
			attackTarget = in.get();
			attackCountdown = unitAttacks[0].attackCooldown;
			attackCountdownStart = unitAttacks[0].attackCooldown;
		}
	}
	public void setDefend(){
		behavior = BEHAVIOR_DEFEND;
	}
	public void setHold(){
		behavior = BEHAVIOR_HOLD;
	}
	
	public void insert(){
		// Spawned units must be inserted here to join the global and team lists.
		units.add(this);
		team.add(this);
	}
	
	public int getClayCost(){
		return clayCost.get(name);
	}
	public int getAquaCost(){
		return aquaCost.get(name);
	}
	
	public void buff(){
		lastBuff = p.frameCount;
	}
	
	public boolean isBuffed(){
		if(p.frameCount - lastBuff < buffTime) return true;
		return false;
	}
	
	public boolean isInjured(){
		if(health < maxHealth) return true;
		return false;
	}
	
	
	public float getBuffMultiplier(){
		// The value is the fraction of buffTime left, clamped to 0..1, e.g. 90 frames after a
		// 180-frame buff gives 0.5.
		float out = 1 - ( (float)(p.frameCount - lastBuff) / buffTime);
		if(out < 0) out = 0;
		if(out > 1) out = 1;
		return out;
	}
	
	public float getHealthPercentage(){
		// The result stays within 0..1 while changeHealth keeps health capped.
		return health/maxHealth;
	}
	
	public float getAttackRange(){
		// Range comes from the first attack in the pool; all entries are built with the same name.
		return unitAttacks[0].attackRange;
	}

}
