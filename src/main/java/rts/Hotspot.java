/*
 * Defines a trigger zone on the terrain that runs scripted effects when a matching unit touches
 * it. collideEvent filters the unit by team and by unit name, then triggerEffect carries out each
 * effect code through the shared game state. getSaveString writes the zone back as one
 * space-separated line.
 */
package rts;

import jop3d.JOPModel;
import jop3d.JOPObject;
import jop3d.JOPUtil;

import processing.core.PApplet;
import processing.core.PVector;

public class Hotspot extends Entity {

	/**
	 * The cube of collisionSize uses range as its side on all three axes.
	 */
	float range;
	String[] effects;
	String[] units;
	Team[] teams;

	boolean active = true;
	boolean singleUse = true;

	public Hotspot(PVector position, float range, Team[] teams, String[] units, String[] effects, boolean singleUse) {
		this.position = position;
		this.range = range;
		this.teams = teams;
		this.units = units;
		this.effects = effects;
		this.position.y = terrain.getHeight(position.x, position.z);
		this.singleUse = singleUse;
		
		model = JOPModel.addModel("Attack_Heal", true);
		collisionSize = new PVector(range, range, range);
		scale = new PVector(0.5f, 0.5f, 0.5f);
	}

	@Override
	public void collideEvent(JOPObject o) {
		if (!active)
			return;

		if (!(o instanceof Unit))
			return;

		Unit u = (Unit) o;

		boolean good = false;
		// Team.ALL in the first slot means units of any team pass this check.
		if (teams[0] != Team.ALL) {
			for (int i = 0; i < teams.length; i++) {
				if (u.team == teams[i])
					good = true;
			}
			if (!good)
				return;
		}

		good = false;
		// "all" in the first slot means any unit name passes this check.
		if (!units[0].equals("all")) {
			for (int i = 0; i < units.length; i++) {
				if (u.name.equals(units[i]))
					good = true;
			}
			if (!good)
				return;
		}
		
		triggerEffect(u);
	}
	
	public void triggerEffect(Unit u) {
		// A single-use hotspot turns itself off before applying its effects, so it fires only
		// once.
		if (singleUse)
			active = false;

		for (int i = 0; i < effects.length; i++) {
			// Only the first character of an effect picks the action: d and v call endGameStart
			// with false and true, r adds 1000 clay and 1000 aqua, and k kills the unit.
			switch (effects[i].charAt(0)) {
			case 'd':
				gameState.endGameStart(false);
				break;
			case 'v':
				gameState.endGameStart(true);
				break;
			case 'r':
				u.team.clay += 1000;
				u.team.aqua += 1000;
				break;
			case 'l':
				// Uses the text after the colon as the next map, so "l:map2" sets nextMapName to
				// "map2".
				gameState.nextMapName = PApplet.split(effects[i], ':')[1];
				break;
			case 'k':
				u.kill();
				break;
			case 's':
				gameState.sacrificeAmount++;
				// Each triggering unit adds one to the sacrifice count; when it equals the goal,
				// the count resets and endGameStart(true) runs.
				if(gameState.sacrificeAmount == gameState.sacrificeGoal) {
					gameState.sacrificeAmount = 0;
					gameState.endGameStart(true);
				}
				break;
			}
		}
	}

	public String getSaveString() {
		// The line is "H:", then the position, range, teams, comma-joined units, comma-joined
		// effects and singleUse flag, separated by spaces.
		String out = "H:";
		out += " ";
		out += JOPUtil.vectorToString(position);
		out += " ";
		out += range;
		out += " ";
		out += Team.stringFromTeams(teams);
		out += " ";
		for (int i = 0; i < units.length; i++) {
			out += units[i];
			if (i != units.length - 1)
				out += ",";
		}
		out += " ";
		for (int i = 0; i < effects.length; i++) {
			out += effects[i];
			if (i != effects.length - 1)
				out += ",";
		}
		out += " ";
		out += singleUse;

		return out;
	}
}
