/*
 * A stationary unit made of a base model and, for defense and warp types, an optional top model
 * drawn above it. The constructor chooses the top model, its offset and spin from the structure
 * name. Warp towers add to their team's count here and subtract from it in `kill()`. On each
 * frame, `update()` sets the top's rotation, and `render()` draws the base without rotation and
 * the top with its own rotation.
 */
package rts;

import jop3d.JOPModel;
import jop3d.JOPParticle;

import processing.core.PVector;

public class Structure extends Unit {

	JOPModel topModel;
	JOPParticle topParticle;
	
	PVector topModelRotation = new PVector(0, 0, 0);
	PVector topModelRotationSpeed = new PVector(0, 0, 0);
	PVector topModelOffset = new PVector(0, 0, 0);
	
	public Structure(String name, Team team, PVector position) {
		
		//base
		super(name, team, position, false);
		this.name = name;
		String modelName= "Structure";
		String topModelName = null;
		
		if (name.equals("Structure_Defense")) {
			topModelName = "Cannon";
			// This speed is replaced in `update()`: a defense top copies the unit's rotation
			// instead of spinning.
			topModelRotationSpeed = new PVector(0, 0.1f, 0);
			topModelOffset = new PVector(0, 1.9f, 0);
			behavior = BEHAVIOR_DEFEND;
		}
		
		else if (name.equals("Structure_Warp")) {
			topModelName = "Warp";
			// Each warp top gets its own random spin of up to 0.1 on each axis per update.
			topModelRotationSpeed = new PVector(p.random(0.1f), p.random(0.1f), p.random(0.1f));
			topModelOffset = new PVector(0, 2.8f, 0); 
			// Counted so the team knows how many warp towers it owns; `kill()` lowers the count
			// again.
			team.warpTowers ++;
		}
		
		else if (name.equals("Structure_Wall")) {
		
		}
		
		model = JOPModel.addModel(modelName, false);
		// The base texture is chosen by team colour, for example "white".
		model.loadModelTexture(team.asString());
		
		//top
		if (topModelName != null) {
  		topModel = JOPModel.addModel(topModelName, true);
		}
		
		instantTurn = true;
		
	}
	
	public void update() {
		super.update();
		if (name.equals("Structure_Defense")) {
			// The cannon follows the unit's facing, while the base is drawn unrotated in
			// `render()`.
			topModelRotation = rotation.get();
		}
		else if (name.equals("Structure_Warp")) {
			topModelRotation.add(topModelRotationSpeed);
		}
	}
	
	public void render() {
		// The rotation is zeroed only while the parent draws the base and is restored afterwards,
		// so turning logic still sees the real facing.
		PVector save = rotation.get();
		rotation = new PVector(0, 0, 0);
		super.render();
		if (topModel != null) {
		  // The top is drawn at the base position plus its offset, for example 1.9 units up for a
		  // cannon.
		  topModel.render(PVector.add(position, topModelOffset), topModelRotation, scale);
		}
		rotation = save;
	}
	
	public void kill() {
	  super.kill();
	  if (name.equals("Structure_Warp")) {
      team.warpTowers --;
    }
	}
	
}
