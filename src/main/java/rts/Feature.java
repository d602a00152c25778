/*
 * Base type for mineable resources that also write their own save line.
 */
package rts;

public abstract class Feature extends Entity {

	int amount = 0;
	boolean mineable = true;
	
	public abstract boolean mine(Team team);

	public abstract String getSaveString();
}
