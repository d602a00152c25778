/*
 * Defines a marker node in the world that keeps links to other nodes and draws each link as a
 * yellow line. update caches the node's screen position so it can be compared with mouse
 * coordinates.
 */
package rts;

import java.util.ArrayList;

import javax.media.opengl.GL;

import jop3d.JOPModel;
import jop3d.JOPUtil;

import processing.core.PVector;

public class Node extends Entity {

	ArrayList<Node> connections = new ArrayList<Node>();
	ArrayList<Integer> temporaryConnections = new ArrayList<Integer>();
	
	public PVector screenPosition = new PVector(0, 0, 0);

	public Node(PVector position) {
		this.position = position;
		
		model = JOPModel.addModel("Attack_Heal", true);
		scale = new PVector(0.5f, 0.5f, 0.5f);
	}

	public void update() {
		screenPosition = JOPUtil.worldToScreen(position);
		// Flips y so that 0 is at the top of the window.
		screenPosition.y = p.height - screenPosition.y;
	}

	public void render() {
		super.render();

		gl.glColor4f(1, 1, 0, 1);
		gl.glDisable(GL.GL_TEXTURE_2D);
		
		for (int i = 0; i < connections.size(); i++) {
			Node n = connections.get(i);
			// A line loop with only two vertices draws a single segment to the connected node.
			gl.glBegin(GL.GL_LINE_LOOP);
			gl.glVertex3f(position.x, position.y, position.z);
			gl.glVertex3f(n.position.x, n.position.y, n.position.z);
			gl.glEnd();
		}
		
		// The colour is reset to white so later draws are not tinted yellow.
		gl.glColor4f(1, 1, 1, 1);
	}

	public void addConnection(Node n) {
		connections.add(n);
	}
}
