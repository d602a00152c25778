/*
 * Base class for computer opponents. It holds the team, a table of strength values keyed by unit
 * name, a defaultSquad of unassigned units and a list of squads, and subclasses supply update. Two
 * helpers pick units from a list using a comma-separated name constraint: one returns a random
 * match, the other the nearest in 2D. A Squad is a group of units sharing a target unit or
 * position. In attack mode, its update makes each member back off, strafe or attack depending on
 * both units' ranges and the target's facing.
 */
package rts;

import java.util.ArrayList;
import java.util.HashMap;

import jop3d.JOPUtil;

import processing.core.PVector;

public abstract class AI extends Entity{

  Team team;
  
  /**
   * Maps unit names to strength values. getStrength unboxes each lookup, so a live member whose
   * name is missing here throws NullPointerException.
   */
  HashMap<String, Float> strengths;
  
  /**
   * Squad modes. Squad.update acts only in ATTACK mode; DEFENSE and NONE squads do nothing there.
   */
  public static final int NONE = 0;
  public static final int ATTACK = 1;
  public static final int DEFENSE = 2;
  
  public Squad defaultSquad;
  public ArrayList<Squad> squads;
    
  public AI(){
    strengths = new HashMap<String, Float>();
    defaultSquad = new Squad(NONE);
    squads = new ArrayList<Squad>();
  }
  
  public abstract void update();
  
  /**
   * The constraint "Pawn,Rook" accepts only those names, while "-,King" accepts every name except
   * King. The copy is shuffled by repeatedly drawing a random index, so the caller's list is
   * untouched. The first existing unit that passes the filter is returned, or null if none does.
   * The constraint must be non-empty, because charAt(0) is read.
   */
  public Unit getRandomFromList(String constraint, ArrayList<Unit> in){
    String[] con = p.split(constraint, ',');
    
    ArrayList<Unit> unit_list = new ArrayList<Unit>(in);
    ArrayList<Unit> rand_unit_list = new ArrayList<Unit>(unit_list.size());
    
    while(unit_list.size() > 0){
      int rand = (int) p.random(unit_list.size());
      rand_unit_list.add( unit_list.get(rand) );
      unit_list.remove( unit_list.get(rand) );
    }
    
    if(rand_unit_list.size() == 0){
      return null;
    }
    
    while(rand_unit_list.size() > 0){
      boolean ok = false;
      Unit u = rand_unit_list.get(0);
      
      if(u.exists){
        // a leading '-' turns the list into an exclusion list
        boolean include_list = constraint.charAt(0) != '-';
        ok = !include_list;
        
        // In exclusion mode index 0 holds the "-" itself and is skipped. With "-,King,Bishop", a
        // Bishop is rejected and a Pawn passes.
        for(int i = (include_list ? 0 : 1); i < con.length; i++){
          String test = con[i];
          
          if(!include_list){
            if(test.equals(u.name)){
              ok = false;
            }
          }else{
            if(test.equals(u.name)){
              ok = true;
            }
          }
        }
        
        if(ok){
          return u;
        }
      }
      
      rand_unit_list.remove(0);
    }
    
    return null;
  }
  
  /**
   * Uses the same name filter as getRandomFromList but scans in list order for the smallest 2D
   * distance. A distance of -1 means nothing has matched yet, and on a tie the earlier unit is
   * kept. Returns null when no existing unit passes.
   */
  public Unit getClosestFromList(String constraint, ArrayList<Unit> in, PVector position){
     String[] con = p.split(constraint, ',');
     
     Unit closest = null;
     float distance = -1;
     
     for(int i = 0; i < in.size(); i++){
       Unit u = in.get(i);
       if(u.exists){
         boolean include_list = constraint.charAt(0) != '-';
         boolean ok = !include_list;
         
        for(int k = (include_list ? 0 : 1); k < con.length; k++){
          String test = con[k];
          
          if(!include_list){
            if(test.equals(u.name)){
              ok = false;
            }
          }else{
            if(test.equals(u.name)){
              ok = true;
            }
          }
        } 
         
        if(ok){
          if(distance == -1){
            closest = u;
            distance = u.distanceTo2d(position);
          }else{
            float other_distance = u.distanceTo2d(position);
            if(other_distance < distance){
              closest = u;
              distance = other_distance;
            }
          }
        }
       }
     } 
  
    return closest;
  }
  
  /**
   * Being an inner class, a Squad reads the enclosing AI's strengths table in getStrength.
   */
  public class Squad{
    
    ArrayList<Unit> members;
    Unit targetUnit;
    PVector targetPosition;
    int attack;
    
    public Squad(int a){
      members = new ArrayList<Unit>();
      attack = a;
    }
    
    /**
     * A member inside the target's range, while the target's attackCountdown is not -1, reacts
     * only if the target faces it: the longer-ranged side backs off, otherwise it strafes. A
     * member outside that range but within its own range attacks the target's position. Members
     * beyond both ranges keep their current orders.
     */
    public void update(){
      if(attack != AI.ATTACK || targetUnit == null){
        return;
      }
            
      for(int i = 0; i < members.size(); i++){
        Unit u = members.get(i);
        float distance = u.distanceTo2d(targetUnit);
        
        // Because of the else below, a member inside the target's range never attacks from here,
        // even when it is not faced.
        if(distance < targetUnit.getAttackRange() && targetUnit.attackCountdown != -1){
          
          if(!targetFacingUnit(u)){
            continue;
          }
          
          if(u.getAttackRange() > targetUnit.getAttackRange()){
            backupFromTarget(u);
          }else{
            strafeTarget(u);
          }
        }else
        if(distance < u.getAttackRange()){
          u.setAttack(targetUnit.position);
        }
      }
    }
    
    public void add(Unit u){
      members.add(u);
    }
    
    public void remove(Unit u){
      members.remove(u);
    }
    
    /**
     * A new list replaces the old one rather than emptying it, so earlier references to the old
     * list keep their contents.
     */
    public void clear(){
      members = new ArrayList<Unit>();
    }
    
    public boolean containsUnit(Unit u){
      for(int i = 0; i < members.size(); i++){
        // Matches by identity, not equals.
        if(u == members.get(i)){
          return true;
        }
      }
      
      return false;
    }
    
    /**
     * Dead or hatching members add nothing. Three live Pawns at 10 each give 30.
     */
    public float getStrength(){
      float out = 0;
      
      for(int i = 0; i < members.size(); i++){
        Unit u = members.get(i);
        
        if(!u.exists || u.hatching){
          continue;
        }
        
        out += strengths.get(u.name);
      }
      
      return out;
    }  
    
    /**
     * Both fields end up set, so target() takes its position branch afterwards. A null u throws
     * when its position is read.
     */
    public void setTargetUnit(Unit u){
      targetUnit = u;
      setTargetPosition(u.position);
    }
    
    public void setTargetPosition(PVector v){
      targetPosition = v;
    }
    
    /**
     * Each member is told to move. Entity targeting is used only when targetPosition is null and
     * targetUnit is not.
     */
    public void target(){
      for(int i = 0; i < members.size(); i++){
        Unit u = members.get(i);
        
        if(targetUnit == null){
          u.setTargetByPosition(targetPosition);
        }else
        if(targetPosition == null){
          u.setTargetByEntity(targetUnit);
        }else{
          u.setTargetByPosition(targetPosition);
        }
        
        u.behavior = Unit.BEHAVIOR_MOVE;
      }
    }
    
    /**
     * Passes when the target's y rotation lies within π/4 of angleTo(u) + π/2, a 90° cone. Facing
     * 1.0 against an offset angle of 1.5 differs by 0.5 < 0.785, so the result is true.
     */
    public boolean targetFacingUnit(Unit u){
      float facing = targetUnit.rotation.y;
      float angle_to = targetUnit.angleTo(u);
      
      if(JOPUtil.absoluteAngleDifference(facing, angle_to + (p.PI / 2.0f)) < (p.PI / 4.0f)){
        return true;
      }
      
      return false;
    }
    
    /**
     * The new goal lies at angle angleTo(u) + π/2 from the target, at its attack range plus 0.10,
     * which places it just outside that range in the x-z plane.
     */
    public void backupFromTarget(Unit u){
      float angle = targetUnit.angleTo(u) + (p.PI / 2.0f);
      float dist = 0.10f + targetUnit.getAttackRange();
      PVector position = new PVector(p.cos(angle) * dist, 0, p.sin(angle) * dist);
      position.add(targetUnit.position);
      
      u.setTargetByPosition(position);
    }
    
    /**
     * Keeps the unit's current distance but turns the angle a further π/4. At distance 3 the goal
     * is still 3 from the target, one eighth of a turn further round.
     */
    public void strafeTarget(Unit u){
      float angle = targetUnit.angleTo(u) + (p.PI / 2.0f) + (p.PI / 4.0f);
      float dist = targetUnit.distanceTo2d(u);
      PVector position = new PVector(p.cos(angle) * dist, 0, p.sin(angle) * dist);
      position.add(targetUnit.position);
      
      u.setTargetByPosition(position);
    }
    
  } 

}
