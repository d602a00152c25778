package jop3d;

import processing.core.PVector;

import rts.Chess_RTS;

/** class for game objects that can interact with other objects based on collisions. */
public class JOPObject extends JOPBridge {
	
	public JOPModel model;
	
	/** is this object a group of objects. */
	public boolean isGroup = false;
	
	public boolean moves = false;
	public boolean exists = true;
	public PVector position,rotation,lastPosition,lastRotation,scale;
	public PVector velocity,acceleration;
	
	public float maxVelocity;
	
	public float speed = 0;
	
	/** should this object auto set its rotation to point at the target */
	public boolean targeted = false;
	public PVector target;
	
	// should the object turn instantly or with speed
	public boolean instantTurn = false;
	public float rotationTarget;
	public float rotationSpeed = 0.4f;
	
	/** collision area modifiers */
	public int collisionType = COLLISION_TYPE_CYLINDER;
	public static final int COLLISION_TYPE_CYLINDER = 0;
	public static final int COLLISION_TYPE_BOX = 1;
	public static final int COLLISION_TYPE_RECT = 2;
	public static final int COLLISION_TYPE_SPHERE = 3;
	public boolean collides = true;
	
	public PVector collisionSize = new PVector(1,1,1);
	public PVector collisionOffset = new PVector(0,0,0);
	
	public boolean angularMovement = false;
	
	public JOPObject() {
		model = new JOPModel();
		position = new PVector();
		rotation = new PVector();
		lastPosition = new PVector();
		lastRotation = new PVector();
		scale = new PVector(1,1,1);
		velocity = new PVector();
		acceleration = new PVector();
		
		// Overrides the field initializers: collisionSize starts at zero, not (1,1,1).
		collisionSize = new PVector();
		collisionOffset = new PVector();
	}
	
	public void update() {
		if(!exists) {
			return;
		}
		
		// Copies are taken before moving so resetUpdate can undo this frame, e.g. after a
		// collision.
		lastPosition = position.get();
		lastRotation = rotation.get();
		
		if(angularMovement) {
			// if targeted also calculate the target rotation
			if(targeted) {
				// sub difference between the current position and the target
				PVector temp = PVector.sub(position, target);
				// get angle of this change vector * -1
	            rotationTarget = -p.atan2(temp.z, temp.x);
	            
	            // subtract 1/4 of a circle because the 0 angle is up on the image instead of to the right.
	            rotationTarget = rotationTarget - p.PI/2;
	            
	            // make sure the angle is between 0 and TWO_PI
	            rotationTarget = JOPUtil.normalizeAngle(rotationTarget);
	            
	            // if instant turn is enabled set the rotation to the desired angle now
	            if(instantTurn) {
	            	rotation.y = rotationTarget;
	            }
	            // otherwise rotate slowly towards the angle at different speeds in different situations
	            else {
	            	// if the difference is greater than 180 go backwards around the circle(faster)
		            
		            // get difference magnitude
		            float difference = JOPUtil.absoluteAngleDifference(rotationTarget, rotation.y);
		            // The step shrinks with the gap: a gap of PI/2 at speed 0.4 turns 0.2 rad, so
		            // the turn slows near the target.
		            float direction = rotationSpeed * (difference / p.PI);
		            
		            // figure out whether to add or subtract
		            if(rotationTarget > rotation.y) {
		            	// A gap larger than PI is shorter the other way around the circle.
		            	if( rotationTarget - rotation.y > p.PI) {
		            		rotation.y = rotation.y - direction;
		            	}
		            	else {
		            		rotation.y = rotation.y + direction;
		            	}
		            }
		            else {
		            	if( rotation.y - rotationTarget > p.PI) {
		            		rotation.y = rotation.y + direction;
		            	}
		            	else {
		            		rotation.y = rotation.y - direction;
		            	}
		            }
		            
		            rotation.y = JOPUtil.normalizeAngle(rotation.y);
	            }
			}
			
			// With rotation.y at 0 the heading is +z; velocity.y is left untouched. The x and z
			// velocity is rebuilt from speed each frame.
			velocity.x = p.cos(-rotation.y + p.PI/2) * speed;
			velocity.z = p.sin(-rotation.y + p.PI/2) * speed;
		}
		
		// update position
		if(moves) {
			// Without moves, velocity is still computed but position never changes.
			velocity.add(acceleration);
			position.add(velocity);
		}
	}
	
	public void render() {
		model.render(position,rotation,scale);
		
		// Shows the hit box using the shared box and cylinder models; the sphere and rect types
		// draw nothing.
		if(Chess_RTS.state.showHitBoxes) {
			gl.glPushMatrix();
			gl.glTranslatef(position.x, position.y, position.z);
			gl.glTranslatef(collisionOffset.x, collisionOffset.y, collisionOffset.z);
			gl.glRotatef(p.degrees(rotation.y), 0, 1, 0);
			gl.glScalef(collisionSize.x, collisionSize.y, collisionSize.z);
	
			if(collisionType == COLLISION_TYPE_BOX) {
				box.render();
			}
			else if(collisionType == COLLISION_TYPE_CYLINDER) {
				cylinder.render();
			}
			gl.glPopMatrix();
		}
	}
	
	public void resetUpdate() {
		// Restores only the pose; velocity keeps this frame's value.
		position = lastPosition.get();
		rotation = lastRotation.get();
	}
	
	public void collide(JOPObject o) {
		JOPUtil.collide(this,o);
	}
	
	protected void collideEvent(JOPObject o) {
		
	}
	
	public void kill() {
		exists = false;
	}
	
	/** returns the distance between the positions of two objects */
	public float distanceTo2d(JOPObject o) {
		return distanceTo2d(o.position);
	}
	
	/** returns the distance between this object and a PVector*/
	public float distanceTo2d(PVector in) {
		// Uses x and z only; height is ignored.
		return p.dist(position.x, position.z, in.x, in.z);
	}
	
	/** returns the distance between two objects in 3d space */
	public float distanceTo3d(JOPObject o) {
		return PVector.dist(position,o.position);
	}
	
	/** find the angle from this object to another */
	public float angleTo(JOPObject o) {
		return angleTo(o.position);
	}
	
	/** find the angle from this object to a PVector */
	public float angleTo(PVector v) {
		// Uses position minus v and atan2(z, x), without the sign flip and quarter-turn offset
		// that update applies when targeting.
		PVector out = PVector.sub(position,v);
		return p.atan2(out.z, out.x);
	}
	
	/**
	 * Ids 0 to 3 are the corners in the xz plane, with collisionSize as half-extents around
	 * collisionOffset; any other id gives the offset itself. With zero offset and size (1,1,1), id
	 * 1 starts at (1,0,-1), length √2.
	 */
	public PVector getCoord(int id) {
		PVector out = collisionOffset.get();
		
		PVector diff = collisionSize.get();
		
		switch(id) {
			// left up
			case 0:
				out.x -= diff.x;
				out.z -= diff.z;
				break;
				
			// right up
			case 1:
				out.x += diff.x;
				out.z -= diff.z;
				break;
				
			// right down
			case 2:
				out.x += diff.x;
				out.z += diff.z;
				break;
				
			// left down
			case 3:
				out.x -= diff.x;
				out.z += diff.z;
				break;
		}
		
		
		
		float length = p.dist(0,0,out.x,out.z);
		
		
		// Turns the corner about the object by rotation.y while keeping its length, then moves it
		// to world position.
		float ang = p.atan2(out.x,out.z) - (rotation.y - p.PI/2);
		out = new PVector(p.cos(ang),0,p.sin(ang));
		out.mult(length);
		out.add(position);
		
		return out;
	}
}
