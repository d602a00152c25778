package jop3d;

import java.util.ArrayList;

import processing.core.PVector;

/** JOPObject class that simply holds an arraylist of JOPObjects.  Contains methods that apply to all members */
public class JOPGroup extends JOPObject {
	
	public ArrayList<JOPObject> members;
	
	public JOPGroup() {
		isGroup = true;
		members = new ArrayList<JOPObject>();
	}
	
	/**
	 * Copies the list only; the member objects are shared with the source group.
	 */
	public JOPGroup(JOPGroup in) {
		isGroup = true;
		members = new ArrayList<JOPObject>();
		members.addAll(in.members);
	}
	
	/** renders each member */
	public void render() {
		for(int i = 0; i < members.size(); i++) {
			JOPObject o = members.get(i);
			
			if(o.exists) {
				o.render();
			}
		}
	}
	
	/** updates each member */
	public void update() {
		for(int i = 0; i < members.size(); i++) {
			JOPObject o = members.get(i);
			
			if(o.exists) {
				o.update();
			}
		}
	}
	
	public void add(JOPObject o) {
		members.add(o);
	}
	
	public void remove(JOPObject o) {
		members.remove(o);
	}

	public void clear() {
		// Replaces the list instead of emptying it, so a reference taken earlier from members
		// keeps the old objects.
		members = new ArrayList<JOPObject>();
	}
	
	/** returns the center point of all members in the group */
	public PVector getCenter(){
		PVector out = new PVector();
		for(int i = 0; i < members.size(); i++) {
			out.add(members.get(i).position);
		}
		// An empty group divides by zero and yields NaN components.
		out.div(members.size());
		return out;
	}
	
	public int size() {
		return members.size();
	}
	
	public JOPObject get(int i) {
		return members.get(i);
	}
	
	/** returns a list containing every individual (non group) member */
	public ArrayList<JOPObject> getAllMembers() {
		ArrayList<JOPObject> out = new ArrayList<JOPObject>();
		 
		for(int i = 0; i < members.size(); i++) {
			// The cast depends on isGroup being true only for JOPGroup instances. A group that
			// contains itself recurses without end.
			if(members.get(i).isGroup) {
				out.addAll(((JOPGroup)members.get(i)).getAllMembers());
			}
			else {
				out.add(members.get(i));
			}
		}
		
		return out;
	}
}
