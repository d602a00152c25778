/*
 * Places a named decorative model on the terrain with a random heading and a fixed 2x2x2 collision
 * box. It can also write its own save line.
 */
package rts;

import jop3d.JOPModel;
import jop3d.JOPUtil;

import processing.core.PApplet;
import processing.core.PVector;

public class Scenery extends Entity {

	public Scenery(String name, PVector position, float scale) {
		model = JOPModel.addModel(name, true);
		this.scale = new PVector(scale, scale, scale);
		this.position = position;
		this.position.y = terrain.getHeight(position.x, position.z);
		this.rotation.y = p.random(PApplet.TWO_PI);
		
		collisionSize = new PVector(2, 2, 2);
	}

	public String getSaveString() {
		String out = "F: ";
		// The line is "F: name scale position"; only scale.x is saved because the constructor
		// gives all three axes the same value.
		out += model.name;
		out += " ";
		out += scale.x;
		out += " ";
		out += JOPUtil.vectorToString(position);

		return out;
	}
}
