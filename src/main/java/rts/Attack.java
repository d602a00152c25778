/*
 * Defines a fired projectile or effect that belongs to a Unit and runs on per-frame lifespans.
 * Stats come from the static XML table that loadAttackDataFile fills, looked up by name when the
 * Attack is built. Each call to fire resets the position from the parent, clears the flags and
 * restarts the frame clock. update then counts frames against the hit and show lifespans, moves
 * the attack and checks it against the shared units group. collideEvent only marks the attack to
 * die, so the removal happens on the following update.
 */
package rts;

import java.util.HashMap;

import jop3d.JOPModel;
import jop3d.JOPObject;
import jop3d.JOPUtil;

import processing.core.PApplet;
import processing.core.PVector;
import processing.xml.XMLElement;

public class Attack extends Entity {

	/**
	 * Attack definitions keyed by their XML name attribute; it must be filled before any Attack is
	 * constructed.
	 */
	public static HashMap<String, XMLElement> xmlAttackData;

	public Unit parent;
	/**
	 * Chooses whether update and getDamage read the attack* fields or the defend* fields.
	 */
	boolean attack = true;

	public int attackDamage = 0;
	public int attackHitLifeSpan = 500;
	public int attackShowLifeSpan = 500;
	public float attackRange = 0;
	public int attackCooldown = 0;

	public int defendDamage = 0;
	public int defendHitLifeSpan = 500;
	public int defendShowLifeSpan = 500;
	public float defendRange = 0;
	public int defendCooldown = 0;

	int birthFrame;
	boolean destroyOnHit = true;
	boolean teamBased = true;
	boolean hits = true;
	boolean dieNextFrame = false;

	PVector modelRotationSpeed = new PVector(0, 0, 0);
	PVector modelRotation = new PVector(0, 0, 0);
	float offSet = 0;

	String teamMode;

	float multiplier = 1;

	String name;
	
	boolean hugsGround = false;

	/*
	 * **************** METHODS ******************
	 */

	// CONSTRUCTOR
	public Attack(String name, PVector target, Unit parent, float offSet) {
		// The attack starts inactive; it stays inactive until fire sets exists to true.
		exists = false;
		targeted = false;
		angularMovement = true;
		moves = true;
		this.speed = 0.1f;
		// -1 remains the damage for any side whose Stats element is absent from the XML.
		this.attackDamage = -1;
		this.defendDamage = -1;
		this.parent = parent;
		// get() copies the parent's vectors, so moving the attack does not move the unit.
		this.position = parent.position.get();
		this.rotation = parent.rotation.get();
		this.target = target;

		// Shifts the start point by the constructor's offSet along the facing angle TWO_PI -
		// rotation.y + PI/2, which is the same angle fire uses.
		position.x += PApplet.cos((PApplet.TWO_PI - rotation.y) + PApplet.PI / 2) * offSet;
		position.z += PApplet.sin((PApplet.TWO_PI - rotation.y) + PApplet.PI / 2) * offSet;

		this.modelRotation = rotation.get();
		this.birthFrame = p.frameCount;

		loadAttackData(name);
		
		// Replaces the constructor argument, so every later fire uses a forward offset of 0.5.
		this.offSet = 0.5f;
	}

	// METHOD TO LOAD ATTACK DATA FROM XML
	public void loadAttackData(String name) {
		this.name = name;
		
		// The name "null" skips the model load, but the XML lookups below still run for it.
		if (!name.equals("null"))
			model = JOPModel.addModel(xmlAttackData.get(name).getString("modelName"), true);

		for (int i = 0; i < xmlAttackData.get(name).getChildCount(); i++) {
			XMLElement xml = xmlAttackData.get(name).getChild(i);
			if (xml.getName().equals("StatsAttack")) {
				this.attackDamage = xml.getInt("damage");
				this.attackRange = xml.getFloat("range");
				this.speed = xml.getFloat("speed");
				// StatsAttack and StatsDefend both write speed, scale and teamMode, so whichever
				// comes later among the children wins; destroyOnHit works the same way for the two
				// Lifespan elements.
				scale = JOPUtil.stringToVector(xml.getString("scale"));
				teamMode = xml.getString("team");
			} else if (xml.getName().equals("LifespanAttack")) {
				this.attackShowLifeSpan = xml.getInt("display");
				this.attackHitLifeSpan = xml.getInt("hit");
				this.attackCooldown = xml.getInt("cooldown");
				this.destroyOnHit = xml.getBoolean("destroyOnHit");
			} else if (xml.getName().equals("StatsDefend")) {
				this.defendDamage = xml.getInt("damage");
				this.defendRange = xml.getFloat("range");
				this.speed = xml.getFloat("speed");
				scale = JOPUtil.stringToVector(xml.getString("scale"));
				teamMode = xml.getString("team");
			} else if (xml.getName().equals("LifespanDefend")) {
				this.defendShowLifeSpan = xml.getInt("display");
				this.defendHitLifeSpan = xml.getInt("hit");
				this.defendCooldown = xml.getInt("cooldown");
				this.destroyOnHit = xml.getBoolean("destroyOnHit");
			} else if (xml.getName().equals("Rotation")) {
				model.rotation = JOPUtil.stringToVector(xml.getString("amount"));
				PVector speed = JOPUtil.stringToVector(xml
						.getString("speed"));
				// With random set, each axis speed is drawn from 0 up to the given value, so two
				// attacks of the same type can spin differently.
				if (xml.getBoolean("random")) {
					modelRotationSpeed = new PVector(p.random(speed.x), p.random(speed.y), p.random(speed.z));
				} else {
					modelRotationSpeed = speed;
				}
			} else if (xml.getName().equals("Collision")) {
				collisionSize = JOPUtil.stringToVector(xml.getString("size"));
			}
		}
	}

	// METHOD TO LOAD ALL ATTACK DATA FROM XML FILE
	public static void loadAttackDataFile() {
		xmlAttackData = new HashMap<String, XMLElement>();
		XMLElement xml = new XMLElement(p, "attacks.xml");

		for (int i = 0; i < xml.getChildCount(); i++) {
			String name = xml.getChild(i).getString("name");

			// If two children share a name, the later one replaces the earlier.
			xmlAttackData.put(name, xml.getChild(i));
		}
	}

	// RENDER METHOD
	@Override
	public void render() {
		// Spin builds up because the speed is added every render call.
		modelRotation.add(modelRotationSpeed);
		model.render(position, modelRotation, scale);
	}

	// UPDATE METHOD
	public void update() {
		// The kill flagged by collideEvent on the previous frame happens here, before any
		// movement.
		if (dieNextFrame) {
			kill();
			return;
		}

		// Lifespans are counted in frames. For example, with birthFrame 100, hit 30 and show 60,
		// the attack stops hitting at frame 131 and is removed at frame 161.
		if ((p.frameCount - birthFrame) > ((attack) ? attackHitLifeSpan : defendHitLifeSpan))
			hits = false;

		if ((p.frameCount - birthFrame) > ((attack) ? attackShowLifeSpan : defendShowLifeSpan)) {
			kill();
			return;
		}

		super.update();
		terrain.constrainToBounds(position);
		if(hugsGround)
			position.y = terrain.getHeight(position.x, position.z);

		if (hits) {
			collide(units);
			// While it can still hit, the attack is also removed once the terrain is higher than
			// it, meaning it has gone into the ground.
			if(terrain.getHeight(position.x, position.z) > position.y)
				kill();
		}
	}

	public void fire(PVector target) {
		fire(target, 1f);
	}

	/**
	 * Reuses this Attack for a new shot; multiplier scales getDamage for this shot only.
	 */
	public void fire(PVector target, float multiplier) {
		this.multiplier = multiplier;

		position = parent.position.get();
		rotation = parent.rotation.get();

		float ang = PApplet.TWO_PI - rotation.y + PApplet.PI / 2;

		position.x += PApplet.cos(ang) * offSet;
		position.z += PApplet.sin(ang) * offSet;
		// Launches from half the parent's collision height instead of from its base.
		position.y += parent.collisionSize.y / 2;

		// Only the siege projectile gets a ballistic arc. time is the flight frames (dist/speed),
		// and the upward speed is 0.01*time/2, so the -0.01 per frame acceleration cancels it
		// after half the flight. For example, with dist 20 and speed 0.5, time is 40, the upward
		// speed is 0.2 and the peak comes at frame 20.
		if(name.equals("projectile_rook_siege")) {
			float dist = distanceTo2d(target);
			float time = dist / speed;
			
			acceleration = new PVector(0, -0.01f, 0);
			float initialY = -acceleration.y * time / 2;
			
			velocity = new PVector(PApplet.cos(ang) * speed, initialY, PApplet.sin(ang) * speed);
			
			targeted = false;
			angularMovement = false;
		}

		exists = true;
		hits = true;
		dieNextFrame = false;

		this.target = target;

		// Restarting the frame clock makes both lifespans count from this shot.
		birthFrame = p.frameCount;
	}

	@Override
	public void collideEvent(JOPObject o) {
		if (o instanceof Unit) {
			Unit u = (Unit) o;

			// When teamBased is set, "heal" reacts only to units on the parent's team and every
			// other attack reacts only to enemies.
			if (teamBased) {
				if (name.equals("heal")) {
					if (u.team != parent.team)
						return;
				} else {
					if (u.team == parent.team)
						return;
				}
			}

			// The parent never ends its own attack, and an attack with destroyOnHit false passes
			// through the units it hits.
			if (u != parent) {
				if (destroyOnHit)
					dieNextFrame = true;
			}
		}
	}

	/**
	 * For example, attackDamage 10 with multiplier 1.5 gives 15.
	 */
	public float getDamage() {
		return ((attack) ? attackDamage : defendDamage)
				* multiplier;
	}
}
