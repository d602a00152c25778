/*
 * Checks core game rules on the game's objects directly rather than through input. It covers
 * routes round steep ground through the terrain's nodes, builds refused for lack of clay or aqua,
 * and damage, friendly fire and healing. It also covers death and a team's end, collisions of
 * cylinders and rectangles, and the computer's include and exclude lists. Changes to the running
 * game go through Game.run, so they happen between frames on the game's thread.
 */
package rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

import jop3d.JOPGroup;
import jop3d.JOPObject;
import jop3d.JOPUtil;
import processing.core.PVector;

public class RulesTest {

	static PVector at(Terrain t, float x, float z) {
		return new PVector(x, t.getHeight(x, z), z);
	}

	/** every leg of the way, start to nodes to goal, is flat enough */
	static void assertWalkable(Terrain t, PVector from, ArrayList<Node> path, PVector to) {
		// An empty path fails at once, even where start and goal could be joined in a straight
		// line.
		assertFalse(path.isEmpty());
		PVector last = from;
		for (Node n : path) {
			assertTrue(t.checkPathLinear(last, n.position, 1));
			last = n.position;
		}
		assertTrue(t.checkPathLinear(last, to, 1));
	}

	@Test
	public void aWayTooSteepGoesRoundTheHillThroughTheNodesEvenPastADeadEnd() {
		State_Game game = Game.campaign();
		Terrain t = game.terrain;
		PVector west = at(t, 42, 30), east = at(t, 16, 30);
		// The straight crossing at z 30 is too steep but the crossing at z 18 is not, so the route
		// must detour through the nodes.
		assertFalse(t.checkPathLinear(west, east, 1));
		assertTrue(t.checkPathLinear(at(t, 42, 18), at(t, 16, 18), 1));
		assertWalkable(t, west, t.getNodePath(west, east), east);

		// a node that leads nowhere, tried first from the goal's node
		Game.run(() -> {
			Node deadEnd = new Node(at(t, 10, 50));
			t.nodes.add(deadEnd);
			Node goal = (Node) t.nodes.get(3);
			// Putting the dead end at index 0 places it ahead of every real link of node 3.
			// Linking it both ways lets the search step into it, and the path found must still be
			// walkable.
			goal.connections.add(0, deadEnd);
			deadEnd.addConnection(goal);
		});
		PVector from = at(t, 42, 18), to = at(t, 18, 42);
		assertFalse(t.checkPathLinear(from, to, 1));
		assertWalkable(t, from, t.getNodePath(from, to), to);

		Unit knight = Game.unit(Team.WHITE, "Knight");
		Game.run(() -> {
			Team.BLACK.ai.exists = false;
			knight.position = at(t, 28, 18);
			knight.setTargetByPosition(at(t, 28, 40));
			knight.behavior = Unit.BEHAVIOR_MOVE;
		});
		// A knight sent across the same hill gets a node path at once, and then has to reach
		// within 1.5 of its goal.
		assertFalse(knight.nodePath.isEmpty());
		Game.waitFor(() -> knight.distanceTo2d(knight.eventualTargetVector) < 1.5f);

		// a unit sent at another leaves the nodes of its last way; a way past the far edge ends at it
		Game.run(() -> {
			knight.setTargetByPosition(at(t, 28, 18));
			assertFalse(knight.nodePath.isEmpty());
			knight.setTargetByEntity(Team.WHITE.king);
			// Targeting an entity clears the node path that the position order had set.
			assertTrue(knight.nodePath.isEmpty());
			knight.setTargetByPosition(new PVector(t.worldWidth + 10, 0, t.worldHeight + 10));
		});
		Game.frames(5);
		assertTrue(knight.exists);
	}

	@Test
	public void aBuildIsRefusedWhenClayOrAquaIsShort() {
		Game.campaign();
		Game.run(() -> {
			Unit king = Team.WHITE.king;
			int units = Team.WHITE.units.size();
			// One clay or one aqua short of the builder's cost is refused with null, and neither
			// the clay nor the unit count changes.
			Team.WHITE.clay = Unit.clayCost.get("Pawn_Builder") - 1;
			assertNull(king.executeButton("king_spawn_builder"));
			Team.WHITE.clay = 1000;
			Team.WHITE.aqua = Unit.aquaCost.get("Pawn_Builder") - 1;
			assertNull(king.executeButton("king_spawn_builder"));
			assertEquals(1000, Team.WHITE.clay);
			assertEquals(units, Team.WHITE.units.size());

			Unit rook = new Unit("Rook", Team.WHITE, new PVector(30, 0, 6), true);
			rook.insert();
			Team.WHITE.aqua = 1000;
			Team.WHITE.clay = Unit.clayCost.get("Structure_Wall") - 1;
			assertNull(rook.executeButton("rook_spawn_wall"));
			// A rook refused a wall stays in the game, while a successful rook build uses the rook
			// up.
			assertTrue(rook.exists);
		});
	}

	@Test
	public void healthDamageHealingAndDeath() {
		State_Game game = Game.campaign();
		Game.run(() -> {
			Unit melee = Game.unit(Team.WHITE, "Pawn_Melee"), ranged = Game.unit(Team.WHITE, "Pawn_Ranged");
			Unit enemy = Game.unit(Team.BLACK, "Pawn_Ranged");
			float full = melee.maxHealth;
			melee.changeHealth(5);
			// Healing a unit at full health leaves its health at maxHealth.
			assertEquals(full, melee.health, 0);

			Attack shot = enemy.unitAttacks[1], ownShot = ranged.unitAttacks[1];
			melee.collideEvent(shot);
			// The damage is negative and is added to health: with full health 10 and damage -2,
			// health becomes 8. A white unit's own attack 1 leaves that unit's teammate unhurt.
			assertEquals(full + shot.getDamage(), melee.health, 0.001);
			assertTrue(shot.getDamage() < 0);
			melee.collideEvent(ownShot);
			assertEquals(full + shot.getDamage(), melee.health, 0.001);

			Unit healer = new Unit("Bishop_Healer", Team.WHITE, new PVector(20, 0, 20), true);
			Attack heal = healer.unitAttacks[1];
			assertTrue(heal.getDamage() > 0);
			melee.changeHealth(-5);
			float hurt = melee.health;
			melee.collideEvent(heal);
			// The healer's positive damage raises a white unit's health but leaves the black
			// enemy's health unchanged.
			assertEquals(hurt + heal.getDamage(), melee.health, 0.001);
			float enemyHealth = enemy.health;
			enemy.collideEvent(heal);
			assertEquals(enemyHealth, enemy.health, 0);

			melee.changeHealth(-full);
			assertFalse(melee.exists);
			assertFalse(game.units.members.contains(melee));

			// the black King's death ends its team, and with it the game
			Team.BLACK.king.changeHealth(-1000);
			for (Unit u : new ArrayList<Unit>(Team.BLACK.units)) {
				assertTrue(u == Team.BLACK.king || !u.exists);
			}
			assertFalse(Team.BLACK.inGame);
			assertTrue(Team.WHITE.inGame);
		});
		// This waits outside Game.run so that the game can keep running frames while the fade
		// starts.
		Game.waitFor(() -> game.fade > 0.1f);
	}

	/**
	 * A bare collidable object used for collision tests; it only records each object it collides
	 * with in hits.
	 */
	static class Body extends JOPObject {
		ArrayList<JOPObject> hits = new ArrayList<JOPObject>();

		Body(int type, float x, float z, float size) {
			collisionType = type;
			position = new PVector(x, 0, z);
			collisionSize = new PVector(size, size, size);
		}

		protected void collideEvent(JOPObject o) {
			hits.add(o);
		}
	}

	@Test
	public void cylindersAndRectanglesCollideWhenTheyOverlap() {
		Body a = new Body(JOPObject.COLLISION_TYPE_CYLINDER, 0, 0, 1);
		Body near = new Body(JOPObject.COLLISION_TYPE_CYLINDER, 1.5f, 0, 1);
		Body far = new Body(JOPObject.COLLISION_TYPE_CYLINDER, 2.5f, 0, 1);
		JOPGroup group = new JOPGroup();
		group.add(a);
		group.add(near);
		group.add(far);
		JOPUtil.collide(a, group);
		// Cylinders of size 1 with centres 1.5 apart overlap, and both sides record the hit; at
		// 2.5 apart they do not. a is in the group too, yet it is not counted against itself.
		assertEquals(1, a.hits.size());
		assertEquals(a, near.hits.get(0));
		assertTrue(far.hits.isEmpty());
		near.exists = false;
		JOPUtil.collide(a, near);
		// A body that no longer exists is not collided with, so a's count stays at 1.
		assertEquals(1, a.hits.size());

		Body r = new Body(JOPObject.COLLISION_TYPE_RECT, 0, 0, 1);
		Body crossing = new Body(JOPObject.COLLISION_TYPE_RECT, 1.5f, 0.5f, 1);
		Body apart = new Body(JOPObject.COLLISION_TYPE_RECT, 3, 0, 1);
		JOPUtil.collide(r, crossing);
		JOPUtil.collide(r, apart);
		assertEquals(1, r.hits.size());
		assertEquals(crossing, r.hits.get(0));
		// A rectangle and a cylinder at the same spot record no hit.
		JOPUtil.collide(r, a);
		assertEquals(1, r.hits.size());
	}

	@Test
	public void theComputersChoiceListsIncludeOrExclude() {
		Game.campaign();
		AI ai = Team.BLACK.ai;
		ArrayList<Unit> units = Team.BLACK.units;
		for (int i = 0; i < 20; i++) {
			// A list starting with - names the kinds to leave out; otherwise it names the kinds to
			// pick from. Twenty draws give a wrongly chosen King many chances to show.
			Unit u = ai.getRandomFromList("-,King", units);
			assertNotNull(u);
			assertFalse(u.name.equals("King"));
			assertEquals("King", ai.getRandomFromList("King", units).name);
		}
		// Excluding every kind the black team has, or asking for a kind it lacks, gives null.
		assertNull(ai.getRandomFromList("-,King,Pawn_Melee,Pawn_Ranged,Rook,Knight", units));
		assertNull(ai.getRandomFromList("Queen", units));
		PVector corner = new PVector(52, 0, 54);
		assertEquals("Pawn_Ranged", ai.getClosestFromList("-,King", units, corner).name);
		assertEquals("King", ai.getClosestFromList("King", units, corner).name);
	}
}
