/*
 * Each constant represents a side in the game and keeps that side's mutable state: units, king,
 * AI, resources and warp tower count. Because enum constants are shared singletons, this state
 * lasts across games until `clearAll()` resets it. The static helpers convert between teams and
 * comma-separated names, for example `[WHITE, RED]` to "white,red" and back.
 */
package rts;

import java.util.ArrayList;

import jop3d.JOPObject;

public enum Team {
	WHITE ("white"),
	BLACK ("black"),
	RED ("red"),
	PURPLE ("purple"),
	ALL ("all");
	
	ArrayList<Unit> units;
	Unit king = null;
	String string;
	AI ai;
	
	boolean inGame = false;
	
	int clay = 200;
  int aqua = 200;
  /**
   * The display values start at 200 along with `clay` and `aqua`.
   */
  int displayClay = clay;
  int displayAqua = aqua;
	
	int warpTowers = 0;
	
	Team(String string) {
		units = new ArrayList<Unit>();
		this.string = string;
	}
	
	public AI activateAI() {
		ai = new AI_Dumb(this);
		return ai;
	}
	
	public String asString() {
		return string;
	}
	
	public void add(Unit u) {
		units.add(u);
		// The king is tracked separately and is never added to the AI squad; other units join the
		// AI's default squad only if `activateAI()` has already run.
		if (u.name.equals("King")) {
			king = u;
		} else {
		  if (ai != null) {
			  ai.defaultSquad.add(u);
		  }
		}
	}
	
	public void remove(JOPObject o) {
		units.remove(o);
	}
	
	//kills everything but king
	public void kill() {
	  // The loop walks over a copy, so it does not depend on any change to `units` while units are
	  // being killed.
	  ArrayList<Unit> newUnits = new ArrayList<Unit>(units);
	  for (int i = 0; i < newUnits.size(); i++) {
	    Unit u = newUnits.get(i);
	    if (u.exists && !u.name.equals("King")) {
	      u.kill();
	    }
	  }
	  inGame = false;
	  // Marks the team's AI as no longer existing once the team is out of the game.
	  if (ai != null) {ai.exists = false;}
	}
	
	/**
	 * Resets the per-game fields of all four playable teams; `ALL` only gets an empty unit list.
	 */
	public static void clearAll() {
		WHITE.units = new ArrayList<Unit>();
		BLACK.units = new ArrayList<Unit>();
		RED.units = new ArrayList<Unit>();
		PURPLE.units = new ArrayList<Unit>();
		ALL.units = new ArrayList<Unit>();
		WHITE.warpTowers = 0;
		BLACK.warpTowers = 0;
    RED.warpTowers = 0;
    PURPLE.warpTowers = 0;
    WHITE.inGame = false;
    BLACK.inGame = false;
    RED.inGame = false;
    PURPLE.inGame = false;
    WHITE.clay = 200;
    BLACK.clay = 200;
    RED.clay = 200;
    PURPLE.clay = 200;
    WHITE.aqua = 200;
    BLACK.aqua = 200;
    RED.aqua = 200;
    PURPLE.aqua = 200;
	}
	
	public static void updateAI() {
		WHITE.ai.update();
		BLACK.ai.update();
		RED.ai.update();
		PURPLE.ai.update();
	}
	
	//returns the first warp except the specified one
	//returns null if no other warp is found
	public Unit getOtherWarp(Unit in) {
		for (int i = 0; i < units.size(); i++) {
			Unit u = units.get(i);
			// Because of the identity check, a single warp passed in as `in` finds no partner and
			// gives null.
			if (u.name.equals("Structure_Warp") && u != in) {
				return u;
			}
		}
		return null;
	}
	
	public static String stringFromTeams(Team[] teams) {
		String out = "";
		for (int i = 0; i < teams.length; i++) {
			out += teams[i].asString();
			if (i != teams.length-1) {
				out += ",";
			}
		}
		return out;
	}
	
	public static Team[] teamsFromString(String in) {
	  // Each part must be an exact lowercase name; "white, red" yields null for " red" because of
	  // the space.
	  String[] parts = in.split(",");
	  Team[] out = new Team[parts.length];
	  for (int i = 0; i < parts.length; i++) {
	    out[i] = teamFromString(parts[i]);
	  }
	  return out;
	}
	
	public static Team teamFromString(String in) {
	  if (in.equals("all")) {return ALL;}
	  if (in.equals("white")) {return WHITE;}
	  if (in.equals("black")) {return BLACK;}
	  if (in.equals("red")) {return RED;}
	  if (in.equals("purple")) {return PURPLE;}
	  // Any unknown name returns null rather than a team.
	  return null;
	}
	
}
