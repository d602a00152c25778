/*
 * A simple opponent, run once per update while its team has a king. When the king is below half
 * health and its nearby danger outweighs its defense squad, it moves one free unit to defend the
 * king. It then builds up and launches an attack squad against Team.WHITE's king, and finally
 * updates every squad. Free units come from defaultSquad, and when none are left it asks a builder
 * for a unit or the king for a builder.
 */
package rts;

import java.util.ArrayList;

import processing.core.PVector;

public class AI_Dumb extends AI{

  /**
   * Radius within which each enemy unit adds 10 to getDangerLevel.
   */
  float dangerDistance;
  float defenseDistance;
  
  public AI_Dumb(Team team_init){
    
    dangerDistance = 20;
    defenseDistance = 10;
    team = team_init;
    
    // Most types score 10, matching the 10 per enemy in getDangerLevel. A squad therefore
    // outweighs the danger only when it has more scoring members than there are enemies nearby.
    strengths.put("Pawn", 10.0f);
    strengths.put("Pawn_Builder", 10.0f);
    strengths.put("Pawn_Melee", 10.0f);
    strengths.put("Pawn_Ranged", 10.0f);
    strengths.put("Rook", 10.0f);
    strengths.put("Rook_Builder", 10.0f);
    strengths.put("Rook_Siege", 10.0f);
    strengths.put("Bishop", 10.0f);
    strengths.put("Bishop_Buffer", 10.0f);
    strengths.put("Bishop_Healer", 10.0f);
    strengths.put("Knight", 10.0f);
    strengths.put("Knight_Clone", 10.0f);
    strengths.put("Queen", 10.0f);
    strengths.put("King", 10.0f);
    
    strengths.put("Structure_Defense", 10.0f);
    strengths.put("Structure_Warp", 0.0f);
    strengths.put("Structure_Wall", 0.0f);
    
    defaultSquad = new Squad(NONE);
    squads = new ArrayList<Squad>();
  }
  
  public void update(){

    Unit u;

    // With no king the method returns at once, so no squad is updated either.
    if(team.king == null){
      return;
    }

    // For example, three enemies within 20 give a danger of 30 against a two-member defense squad
    // worth 20, so one more unit is moved to the defense this update.
    if(team.king.getHealthPercentage() < 0.5){
      if(getDangerLevel(team.king.position) > getDefenseLevel(team.king)){
        u = getRandomFromList("-,King", defaultSquad.members);
        if(u != null){
          u.setTargetByEntity(team.king);
          u.behavior = Unit.BEHAVIOR_MOVE;
          addUnitToSquadByUnit(team.king, DEFENSE, u);
        }
      }
    }
    
    // The first call only creates the empty attack squad. Later calls order it to move once its
    // strength exceeds the danger at the enemy king, and otherwise add one free unit other than
    // King or Bishop.
    Squad attack_squad = getSquadByTargetUnit(Team.WHITE.king, ATTACK);
    
    if(attack_squad != null && attack_squad.getStrength() > getDangerLevel(Team.WHITE.king.position)){
      attack_squad.target();
    }else{
      if(attack_squad == null){
        attack_squad = new Squad(ATTACK);
        attack_squad.setTargetUnit(Team.WHITE.king);
        squads.add(attack_squad);
      }else{
        u = getRandomFromList("-,King,Bishop", defaultSquad.members);
        if(u == null){
          // The name becomes part of the builder's button id, here "pawn_spawn_bishop".
          requestUnitAt("bishop", team.king.position);
        }else{
          addUnitToSquadByUnit(Team.WHITE.king, ATTACK, u);
        }
      }
    }
    
    for(int i = 0; i < squads.size(); i++){
      Squad s = squads.get(i);
      
      s.update();
    }
    
  }  
  
  /**
   * Finds the Pawn_Builder nearest to the position. With none, it tries to spawn one from the
   * king; an idle builder presses the spawn button, and a busy one does nothing.
   */
  public void requestUnitAt(String name, PVector position){
    Unit builder = getClosestFromList("Pawn_Builder", team.units, position);
    if(builder == null){
      requestBuilderPawnAt(position);
    }else
    if(builder.buildTarget == null){
      builder.executeButton("pawn_spawn_" + name);
    }
  }
  
  /**
   * Does nothing while the king's creationDelay is above zero. Otherwise the random draw picks a
   * builder with chance 0.5 and melee or ranged with 0.25 each, and the spawned unit joins the
   * king's defense squad.
   */
  public void requestBuilderPawnAt(PVector position){
    if(team.king.creationDelay > 0){
      return;
    }
    
    float r = p.random(1.0f);
    
    Unit u;
    
    if(r < 0.5f){
      u = team.king.executeButton("king_spawn_builder");
    }else
    if(r < 0.75f){
      u = team.king.executeButton("king_spawn_melee");
    }else{
      u = team.king.executeButton("king_spawn_ranged");
    }
      
    if(u != null) addUnitToSquadByUnit(team.king, DEFENSE, u);
  }
  
  /**
   * Counts 10 per unit of another team within dangerDistance in 2D, so two such enemies give 20.
   */
  public float getDangerLevel(PVector in){
    int amount = 0;
    
    for(int i = 0; i < units.size(); i++){
      Unit u = (Unit) units.get(i);
      
      if((u.team != team) && (u.distanceTo2d(in) < dangerDistance)){
        amount += 10;
      }
    }
    
    return amount;
  }
  
  public float getDefenseLevel(Unit in){
    Squad defense_squad = getSquadByTargetUnit(in, DEFENSE);
    if(defense_squad == null){
      return 0;
    }else{
      return defense_squad.getStrength();
    }
  }
  
  
  /**
   * Returns the first squad whose target is the same object and whose mode matches, or null.
   */
  public Squad getSquadByTargetUnit(Unit target, int attack){
    for(int i = 0; i < squads.size(); i++){
      Squad s = squads.get(i);
      
      if(s.targetUnit == target && s.attack == attack){
        return s;
      }
    }
    
    return null;
  }
  
  /**
   * Creates the squad on first use, then moves u from defaultSquad into it.
   */
  public void addUnitToSquadByUnit(Unit target, int attack, Unit u){
    Squad s = getSquadByTargetUnit(target, attack);
    
    if(s == null){
      s = new Squad(attack);
      s.setTargetUnit(target);
      squads.add(s);
    }
    
    s.add(u);
    defaultSquad.remove(u);
  }
  
  /**
   * Searches only the squads list, not defaultSquad; the boolean parameter is not read.
   */
  public boolean checkUnitInSquad(Unit u, boolean unused){
    for(int i = 0; i < squads.size(); i++){
      Squad s = squads.get(i);
      
      if(s.containsUnit(u)){
        return true;
      }
    }
    
    return false;
  }
  
}
