/*
 * Defines a water source on the terrain that gives a team one aqua per mine call. When it runs
 * dry, it stops its particle stream and refuses further mining, but it is not removed.
 */
package rts;

import jop3d.JOPModel;
import jop3d.JOPParticle;

import processing.core.PApplet;
import processing.core.PVector;

public class Fountain extends Feature {

	JOPParticle stream;

	public Fountain(PVector position, int amount) {
		model = JOPModel.addModel("Fountain", true);
		scale = new PVector(0.3f, 0.3f, 0.3f);
		collisionSize = new PVector(2, 2, 2);
		selectRadius = 2f;

		// Unlike Clay, this copies the position, so the caller's vector is left unchanged.
		this.position = position.get();
		this.position.y = terrain.getHeight(position.x, position.z);
		this.rotation.y = p.random(PApplet.TWO_PI);
		this.amount = amount;

		stream = new JOPParticle("Water", this.position.get(), new PVector(0.5f, 0.5f, 0.5f));
		// The water stream starts 2.5 units above the fountain's base.
		stream.position.y += 2.5f;
		particles.add(stream);
	}

	@Override
	public String getSaveString() {
		String out = "F: ";
		out += "F";
		out += " ";
		out += position.x + " " + position.y + " " + position.z + " ";
		out += amount;

		return out;
	}

	@Override
	public boolean mine(Team team) {
		if (!mineable)
			return false;

		team.aqua++;
		amount--;
		// For example, with amount 2 the first two calls give 2 aqua and the second one dries the
		// fountain up; a third call returns false.
		if(amount <= 0) {
			stream.amountOfEmits = 0;
			mineable = false;
		}
		
		return true;
	}
}
