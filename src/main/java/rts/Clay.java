/*
 * Defines a clay deposit placed on the terrain. Each mine call gives the team one clay, plays the
 * mining particle and removes the deposit once its amount is used up.
 */
package rts;

import jop3d.JOPModel;
import jop3d.JOPParticle;

import processing.core.PApplet;
import processing.core.PVector;

public class Clay extends Feature {

	JOPParticle mineParticle;
	
	public Clay(PVector position, int amount) {
		model = JOPModel.addModel("Clay", true);
		scale = new PVector(0.3f, 0.3f, 0.3f);
		selectRadius = 2f;
		
		collisionSize = new PVector(2, 2, 2);

		this.position = position;
		// The caller's vector is stored as is, so this write to y changes the caller's vector too.
		this.position.y = terrain.getHeight(position.x, position.z);
		this.rotation.y = p.random(PApplet.TWO_PI);
		this.amount = amount;
		
		mineParticle = new JOPParticle("Clay", position, new PVector(1, 1, 1));
		particles.add(mineParticle);
	}

	@Override
	public String getSaveString() {
		// The save line is "F: C x y z amount".
		String out = "F: ";
		out += "C";
		out += " ";
		out += position.x + " " + position.y + " " + position.z + " ";
		out += amount;

		return out;
	}

	@Override
	public boolean mine(Team team) {
		team.clay++;
		amount--;
		// The deposit is removed only when amount reaches exactly 0, after the clay has been
		// credited.
		if (amount == 0)
			kill();
		
		mineParticle.emit();

		return true;
	}
}
