/*
 * Static helpers that share the Processing sketch `p` and the GL/GLU handles inherited from
 * JOPBridge. They cover pairwise collision between objects and groups, spherical and Cartesian
 * conversion with y as the up axis, and screen/world projection. They also pick points from the
 * mouse ray against terrain or the y=0 plane, do angle arithmetic and parse vectors from strings.
 * The projection methods read the static modelMatrix and projMatrix as they stand, so callers must
 * fill those buffers with the current matrices before projecting or picking.
 */
package jop3d;

import java.awt.geom.Line2D;
import java.nio.DoubleBuffer;
import java.nio.IntBuffer;

import javax.media.opengl.GL;

import processing.core.PVector;

import rts.Terrain;

public class JOPUtil extends JOPBridge{

  /**
   * Sixteen doubles in the column-major order GLU expects; screenToWorld and worldToScreen read
   * this buffer and projMatrix on every call.
   */
  public static DoubleBuffer modelMatrix = DoubleBuffer.allocate(16);
  public static DoubleBuffer projMatrix = DoubleBuffer.allocate(16);
  
  /**
   * Groups on either side are expanded recursively, so only leaf objects are tested against each
   * other. When a pair hits, a gets its event before b.
   */
  public static void collide(JOPObject a, JOPObject b){
    
    if(!a.exists || !b.exists){
      return;
    }
    
    // a is expanded first, so group-vs-group becomes each member of a against the whole of b,
    // which the recursive call then expands in turn.
    if(a.isGroup){
      JOPGroup temp_grp = (JOPGroup) a;
      for(int i =0; i<temp_grp.size(); i++){
        collide(temp_grp.get(i), b);
      }
      return;
    }
    
    if(b.isGroup){
      JOPGroup temp_grp = (JOPGroup) b;
      for(int i =0; i<temp_grp.size(); i++){
        collide(a, temp_grp.get(i));
      }
      return;
    }
    
    // Without this, a member tested against its own group would collide with itself.
    if(a.equals(b)){
      return;
    }
    
    boolean collide = false;
    
    // A shape test runs only when both objects use the same type; a cylinder/rect pair matches
    // neither branch and leaves collide false.
    if(a.collisionType == JOPObject.COLLISION_TYPE_CYLINDER && b.collisionType == JOPObject.COLLISION_TYPE_CYLINDER){
      collide = collideCheckCylCyl(a, b);
    }
    
    if(a.collisionType == JOPObject.COLLISION_TYPE_RECT && b.collisionType == JOPObject.COLLISION_TYPE_RECT){
      collide = collideCheckRectRect(a, b);
    }
    
    if(collide){
      a.collideEvent(b);
      b.collideEvent(a);
    }
  }
  
  /**
   * collisionSize.x acts as the radius. Two radii of 1 and 2 with centres 2.5 apart in the x-z
   * plane give 2.5 < 3, a hit.
   */
  private static boolean collideCheckCylCyl(JOPObject a, JOPObject b){
    PVector a_temp = PVector.add(a.position, a.collisionOffset);
    PVector b_temp = PVector.add(b.position, b.collisionOffset);
    
    if(a_temp.y - b_temp.y > a.collisionSize.y && b_temp.y - a_temp.y > b.collisionSize.y){
      return false;
    }
    
    if(p.dist(a_temp.x, a_temp.z, b_temp.x, b_temp.z) < a.collisionSize.x + b.collisionSize.x){
      return true;
    }
    
    return false;
    
  }
  
  /**
   * Each of a's four edges is tested against each of b's four edges in the x-z plane, 16 segment
   * tests. (i + 1) % 4 joins corner 3 back to corner 0 to close each outline. Only crossing edges
   * count, so an outline lying wholly inside the other with no edge crossing returns false.
   */
  private static boolean collideCheckRectRect(JOPObject a, JOPObject b){
    for(int i=0; i<4; i++){
      PVector temp_a0 = a.getCoord(i);
      PVector temp_a1 = a.getCoord((i + 1) % 4);
      
      for(int n=0; n<4; n++){
        PVector temp_b0 = b.getCoord(n);
        PVector temp_b1 = b.getCoord((n + 1) % 4);
        
        if(Line2D.linesIntersect(temp_a0.x, temp_a0.z, temp_a1.x, temp_a1.z, temp_b0.x, temp_b0.z, temp_b1.x, temp_b1.z)){
          return true;
        }
      }
    }
    
    return false;
  }
  
  public static boolean collideCheckCylRect(JOPObject cyl, JOPObject rect){
    return false;
  }
  
  public static PVector sphereToCoord(PVector in){
    return sphereToCoord(in.x, in.y, in.z);
  }
  
  /**
   * The inclination is taken from the axis computed as z, and that value is stored in the
   * PVector's y slot so the polar axis is world up. Magnitude 2 with inc 0 gives (0, 2, 0).
   */
  public static PVector sphereToCoord(float magnitude, float inc, float azi){
    float x = magnitude * p.sin(inc) * p.cos(azi);
    float y = magnitude * p.sin(inc) * p.sin(azi);
    float z = magnitude * p.cos(inc);
    
    return new PVector(x, z, y);
  }
  
  public static PVector coordToSphere(PVector in){
    return coordToSphere(in.x, in.y, in.z);
  }
  
  /**
   * Inverse of sphereToCoord with y as the polar axis: (0, 2, 0) gives (2, 0, 0). A zero vector
   * divides 0 by 0, so inc comes out NaN.
   */
  public static PVector coordToSphere(float x, float y, float z){
    float magnitude = p.sqrt(x*x + y*y + z*z);
    float inc = p.acos(y/magnitude);
    float azi = p.atan2(z, x);
    
    return new PVector(magnitude, inc, azi);
  }
  
  /**
   * in.z is a window depth from 0 (near plane) to 1 (far plane). in.y must count from the bottom
   * of the window, which is why callers pass p.height minus the mouse y. The viewport is queried
   * fresh on each call.
   */
  public static PVector screenToWorld(PVector in){
    DoubleBuffer temp = DoubleBuffer.allocate(3);
    IntBuffer view = IntBuffer.allocate(4);
    
    gl.glGetIntegerv(GL.GL_VIEWPORT, view);
    
    glu.gluUnProject(in.x, in.y, in.z, modelMatrix, projMatrix, view, temp);
    
    return new PVector((float)temp.array()[0], (float)temp.array()[1], (float)temp.array()[2]);
  }
  
  public static PVector worldToScreen(PVector in){
    DoubleBuffer temp = DoubleBuffer.allocate(3);
    IntBuffer view = IntBuffer.allocate(4);
    
    gl.glGetIntegerv(GL.GL_VIEWPORT, view);
    
    glu.gluProject(in.x, in.y, in.z, modelMatrix, projMatrix, view, temp);
    
    return new PVector((float)temp.array()[0], (float)temp.array()[1], (float)temp.array()[2]);
  }
  
  public static PVector screenToTerrain(PVector cameraPosition, Terrain terrain){
     // Depth 1 unprojects onto the far plane and depth 0 onto the near plane, so click_near minus
     // click_far points away from the viewer along the mouse ray.
     PVector click_near = screenToWorld(new PVector(p.mouseX, p.height - p.mouseY, 1));
     PVector click_far = screenToWorld(new PVector(p.mouseX, p.height - p.mouseY, 0));
  
     PVector click_vector = PVector.sub(click_near, click_far);
     click_vector.normalize();
  
     // get() copies the camera position, so the marching below leaves the caller's vector
     // untouched.
     PVector ground_point = cameraPosition.get();
  
     // step along the mouse ray until it passes below the terrain; a ray that never descends stops at once
     boolean stop = false;
     while(!stop && click_vector.y < 0){
      ground_point.add(click_vector);
  
      // Each step is one unit long, so the returned point is the first sample below the surface
      // and can overshoot the true crossing by up to one unit.
      if(ground_point.y < terrain.getHeight(ground_point.x, ground_point.z)){
        stop = true;
      }
     }
     
     return ground_point;
  }
  
  /**
   * Finds where the ray through pixel (x, y) meets the plane y=0 in one step, with no marching.
   */
  public static PVector screenToGround(PVector cameraLocation, int x, int y){
     PVector click_near = screenToWorld(new PVector(x, p.height - y, 1));
     PVector click_far = screenToWorld(new PVector(x, p.height - y, 0));
  
     PVector click_vector = PVector.sub(click_near, click_far);
     click_vector.normalize();
     
     // Scaling the unit direction by |camera y / direction y| makes its vertical drop equal the
     // camera height. For example, camera y 10 and direction y -0.5 give a scale of 20. A
     // horizontal ray, with direction y 0, divides by zero.
     click_vector.mult(p.abs(cameraLocation.y / click_vector.y));
     click_vector.add(cameraLocation);
     // Forcing y to 0 removes the rounding left after the scaled vector is added.
     click_vector.y = 0;
    
     return click_vector;
  }
  
  /**
   * Fields are joined without zero padding, so single-digit minutes or seconds show one digit.
   */
  public static String timeStamp(){
     return "" + p.month() + "-" + p.day() + "-" + p.year() + " " + p.hour() + ":" + p.minute() + ":" + p.second();
  }
  
  /**
   * Only one turn is added or removed, so -1 becomes about 5.283, but -7 becomes about -0.717 and
   * stays out of range.
   */
  public static float normalizeAngle(float in){
    if(in < 0){
      in += p.TWO_PI;
    }else if(in > p.TWO_PI){
      in -= p.TWO_PI;
    }
  
    return in;
  }
  
  /**
   * Gives the smaller unsigned gap around the circle, with both inputs expected in [0, 2π). For a
   * = 6 and b = 0.5, 5.5 ≥ π, so the result is 2π - 5.5 ≈ 0.783.
   */
  public static float absoluteAngleDifference(float a, float b){
    if(a > b){
      if(a - b < p.PI){
        return a - b;
      }else{
        return p.TWO_PI - (a - b);
      }
    }else{
      if(b - a < p.PI){
        return b - a;
      }else{
        return p.TWO_PI - (b - a);
      }
    }
  }
  
  /**
   * The first pass counts entries, so the result array is sized exactly. The second pass copies
   * them in order. Only exact empty strings are dropped; whitespace is kept, and a null element
   * throws from equals.
   */
  public static String[] removeBlankStrings(String[] in){
    int non_blank_count = 0;
    for(int i = 0; i < in.length; i++){
      if(!in[i].equals("")){
        non_blank_count++;
      }
    }
    
    String[] interim = new String[non_blank_count];
    int n = 0;
    for(int i = 0; i < in.length; i++){
      if(!in[i].equals("")){
        interim[n] = in[i];
        n++;
      }
    }
    
    return interim;
  }
  
  /**
   * Reads the "x,y,z" form that vectorToString writes. A wrong part count prints a message and
   * yields a zero vector. A part that is not a number makes Float.valueOf throw
   * NumberFormatException.
   */
  public static PVector stringToVector(String in){  
    String[] temp = p.split(in, ',');
    
    if(temp.length != 3){
      p.println(in + " : bad vector size in string conversion: " + temp.length);
      return new PVector(0, 0, 0);
    }
    
    return new PVector(Float.valueOf(temp[0]), Float.valueOf(temp[1]), Float.valueOf(temp[2]));
  }
  
  public static String vectorToString(PVector in){
    String out = "";
    out += in.x;
    out += ",";
    out += in.y;
    out += ",";
    out += in.z;
  
    return out;
  }
  
  /**
   * Interpolates each component separately: amt 0 gives v1's values and 1 gives v2's, and amounts
   * outside 0..1 extrapolate.
   */
  public static PVector lerpVector(PVector v1, PVector v2, float amt){
    return new PVector(p.lerp(v1.x, v2.x, amt), p.lerp(v1.y, v2.y, amt), p.lerp(v1.z, v2.z, amt));
  }
  
}
