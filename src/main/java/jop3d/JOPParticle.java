/*
 * Runs a particle emitter: a fixed pool of Particle objects is built from an XML definition, fired
 * in batches at the emitter's position, and the emitter kills itself once its emits are done and
 * the last batch has had time to die. loadParticleDataFile must run before any emitter is
 * constructed, because loadParticleData looks the definition up in the static map it fills. Each
 * frame, render only queues live particles into the shared static allParticles list. The state
 * clears that list, lets every emitter fill it, then calls renderList, which sorts the list
 * farthest first and draws the camera-facing quads back to front.
 */
package jop3d;

import java.util.ArrayList;
import java.util.HashMap;

import javax.media.opengl.GL;

import processing.core.PImage;
import processing.core.PVector;
import processing.xml.XMLElement;

import rts.Chess_RTS;

public class JOPParticle extends JOPObject
{
	/**
	 * Maps the name attribute of each child of particles.xml to that element; a duplicate name
	 * keeps the later element.
	 */
	public static HashMap<String, XMLElement> xmlParticleData;
	/**
	 * Live particles from all emitters for the current frame, cleared by resetList and filled by
	 * render.
	 */
	public static ArrayList<Particle> allParticles = new ArrayList<Particle>();
	
	int textureId;
	
	/**
	 * Fixed pool of amount particles, reused round-robin by emit.
	 */
	JOPGroup particles;
	public int amount = 0;
	public int amountPerEmit = 0;
	/**
	 * A value of -1 means emit without limit, so update never reaches kill.
	 */
	public int amountOfEmits = 0;
	public int completedEmits = 0;
	public int lifeSpan = 0;
	/**
	 * Frames between emits; -1 stops update from emitting at all.
	 */
	public int emitRate = 0;
	/**
	 * Frame of the latest emit, which also starts the lifeSpan wait before kill.
	 */
	public int lastEmit = 0;
	int currentParticle = 0;
	
	PImage image;
	
	public static PVector cameraPosition;
	
	
	/**
	 * position is kept by reference while scale is copied; each pool particle gets its own copies
	 * of both.
	 */
	public JOPParticle(String name, PVector position, PVector scale)
	{
		this.position = position;
		this.scale = scale.get();
		this.particles = new JOPGroup();
		this.model = new JOPModel();
		
		loadParticleData(name);
	}
	
	/**
	 * Draws nothing itself, so that renderList can depth-sort particles across every emitter.
	 */
	public void render()
	{
		for (int i = 0; i < particles.size(); i++)
		{
			Particle particle = (Particle)particles.get(i);
			if (particle.alive)
				allParticles.add(particle);
		}
	}
	
	public void update()
	{
		particles.update();
		
		// Example with emits 3 and rate 10: an emit happens once more than 10 frames have passed
		// since lastEmit. After the third emit, the else branch waits more than lifeSpan frames,
		// long enough for that batch to die, then kills the emitter.
		if (this.amountOfEmits == -1 || this.completedEmits < this.amountOfEmits)
		{
			if (this.emitRate != -1 && p.frameCount - this.lastEmit > this.emitRate)
				this.emit();
		}
		else if (p.frameCount - this.lastEmit > this.lifeSpan)
			this.kill();
	}
	
	public void kill()
	{
		super.kill();
		
		// Also drops the emitter from the game state's particle group so it stops being updated.
		Chess_RTS.state.particles.remove(this);
	}
	
	public void emit()
	{
		for (int i = 0; i < this.amountPerEmit; i++)
		{
			// The index advances before firing, so the first cycle fires slot 0 last. amount must
			// be above zero for the modulo. If amountPerEmit exceeds amount, slots are refired
			// within the same emit.
			currentParticle = (currentParticle + 1) % amount;
			((Particle)particles.get(currentParticle)).fire(position);
		}
		
		this.lastEmit = p.frameCount;
		this.completedEmits++;
	}
	
	public static void loadParticleDataFile()
	{
		xmlParticleData = new HashMap<String, XMLElement>();
			
		// Each top-level child of particles.xml is one emitter definition.
		XMLElement xml = new XMLElement(p, "particles.xml");
		
		for (int i = 0; i < xml.getChildCount(); i++)
		{
			String name = xml.getChild(i).getString("name");
			
			xmlParticleData.put(name, xml.getChild(i));
		}
	}
		
	public void loadParticleData(String name)
	{	
		
		// name must be a key loaded by loadParticleDataFile, otherwise the lookup yields null.
		model.name = xmlParticleData.get(name).getString("name");
		
		String imageName = xmlParticleData.get(name).getString("imageName");
		textureId = model.loadParticleTexture(imageName);
			
		float lateralVelocity = 0;
		float lateralAcceleration = 0;
		
		float verticalVelocity = 0;
		float verticalAcceleration = 0;
		
		// Children are matched by tag name and unknown tags are ignored; any absent tag leaves its
		// values at zero.
		for (int i = 0; i < xmlParticleData.get(name).getChildCount(); i++)
		{	
			XMLElement xml = xmlParticleData.get(name).getChild(i);
			
			if (xml.getName().equals("Quantity")) {
				this.amount = xml.getInt("amount");
				this.amountPerEmit = xml.getInt("amountPerEmit");
			} else if (xml.getName().equals("Emit")) {
				this.emitRate = xml.getInt("rate");
				this.amountOfEmits = xml.getInt("emits");
				this.lifeSpan = xml.getInt("lifeSpan");
			} else if (xml.getName().equals("Lateral")) {
				lateralVelocity = xml.getFloat("velocity");
				lateralAcceleration = xml.getFloat("acceleration");
			} else if (xml.getName().equals("Vertical")) {
				verticalVelocity = xml.getFloat("velocity");
				verticalAcceleration = xml.getFloat("acceleration");
			}
		}
		
		// Every particle gets the same base speeds, and fire randomizes within them.
		for (int i = 0; i < this.amount; i++)
		{
			Particle particle = new Particle(position, scale, textureId);
			
			particle.lateralVelocity = lateralVelocity;
			particle.lateralAcceleration = lateralAcceleration;
			particle.verticalVelocity = verticalVelocity;
			particle.verticalAcceleration = verticalAcceleration;
			
			particles.add(particle);
		}
	}
	
	/**
	 * Called at the start of each frame's render so particles queued in earlier frames are not
	 * drawn again.
	 */
	public static void resetList()
	{
		allParticles = new ArrayList<Particle>();
	}
	
	public static void renderList(PVector cameraPosition)
	{
		for (int i = 0; i < allParticles.size(); i++)
		{
			Particle particle = allParticles.get(i);
			// Distance is computed once per frame, before sorting.
			particle.distance = PVector.dist(particle.position, cameraPosition);
		}
		
		allParticles = quickSort(allParticles);
		
		for (int i = 0; i < allParticles.size(); i++)
		{
			allParticles.get(i).render();
		}
	}
	
	// Sorts by distance, farthest first
	public static ArrayList<Particle> quickSort(ArrayList<Particle> in) {
		// The pivot is random. Farther elements go to lower; ties and nearer ones go to higher,
		// after the pivot. Example with distances 5, 9, 2 and pivot 5: lower is [9], higher is
		// [2], and the result is 9, 5, 2.
		if (in.size() <= 1)
			return in;
		
		int s = (int)p.random(in.size());
		
		ArrayList<Particle> lower = new ArrayList<Particle>();
		ArrayList<Particle> higher = new ArrayList<Particle>();
		
		for (int i = 0; i < in.size(); i++)
			{
			if (s == i)
				continue;
			
			if (in.get(i).distance > in.get(s).distance)
				lower.add(in.get(i));
			else
				higher.add(in.get(i));
			}
		
		lower = quickSort(lower);
		lower.add(in.get(s));
		lower.addAll(quickSort(higher));
		
		return lower;
	}

	/**
	 * An inner class, so it reads the emitter's lifeSpan.
	 */
	class Particle extends JOPObject
	{
		int birthTime;
		/**
		 * Dead particles skip update and render until fire revives them.
		 */
		boolean alive = false;
		
		float lateralVelocity = 0;
		float lateralAcceleration = 0;
		
		float verticalVelocity = 0;
		float verticalAcceleration = 0;
		
		/**
		 * Roll angle chosen once per particle and reused on every fire.
		 */
		float lastRot = 0;
		
		float distance = 0;
		
		int textureId;
		
		public Particle(PVector pos, PVector scal, int textureId)
		{
			this.position = pos.get();
			this.scale = scal.get();
			
			birthTime = p.frameCount;
			moves = true;
			angularMovement = false;
		
			lastRot = p.random(p.TWO_PI);
			
			this.textureId = textureId;
		}
		
		public void update()
		{
			if (!alive)
				return;
			
			super.update();
			
			// Age is measured from the last fire, against the emitter's lifeSpan.
			if ( p.frameCount - birthTime > lifeSpan)
				alive = false;
		}
		
		public void render()
		{
			if (!alive)
				return;
			
			gl.glEnable(GL.GL_TEXTURE_2D);
			gl.glBindTexture(GL.GL_TEXTURE_2D, textureId);
			
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);
			
			PVector diff = PVector.sub(position, cameraPosition);
			
			// Billboard: turn the quad to face the camera
			rotation = JOPUtil.coordToSphere(diff);
			
			rotation.z += p.HALF_PI;
			rotation.y += p.HALF_PI;
			
			gl.glPushMatrix();
			
			gl.glTranslatef(position.x, position.y, position.z);
			gl.glRotatef(p.degrees(rotation.y), 1, 0, 0);
			gl.glRotatef(p.degrees(rotation.z), 0, 1, 0);
			// The roll is applied last, about the quad's own normal.
			gl.glRotatef(p.degrees(lastRot),0,0,1);
			
			gl.glScalef(scale.x, scale.y, scale.z);
			
			gl.glBegin(gl.GL_QUADS);
			// The quad spans -1 to 1, so scale is its half-width.
			gl.glTexCoord2f(0, 1); gl.glVertex3f(-1, 1, 0);
			gl.glTexCoord2f(1, 1); gl.glVertex3f(1, 1, 0);
			gl.glTexCoord2f(1, 0); gl.glVertex3f(1, -1, 0);
			gl.glTexCoord2f(0, 0); gl.glVertex3f(-1, -1, 0);
			gl.glEnd();
			
			
			gl.glPopMatrix();
		}
		
		public void fire(PVector position)
		{
			this.position = position.get();
			
			float ang = p.random(p.TWO_PI);
			// Picks a random horizontal direction. Lateral speed is random in 0 to lateralVelocity
			// along it, and vertical speed is random in 0 to verticalVelocity.
			velocity = new PVector( p.cos(ang) * p.random(lateralVelocity), p.random(verticalVelocity), p.sin(ang) * p.random(lateralVelocity) );
			// Lateral acceleration points opposite the motion, so sideways travel slows. Example:
			// ang 0 gives velocity along +x and acceleration along -x. Vertical acceleration is
			// applied unrandomized.
			ang += p.PI;
			acceleration = new PVector( p.cos(ang) * p.random(lateralAcceleration), verticalAcceleration, p.sin(ang) * p.random(lateralAcceleration) );
			
			alive = true;
			
			// Resets age so update measures lifeSpan from this fire.
			birthTime = p.frameCount;
		}
			
	}
}
