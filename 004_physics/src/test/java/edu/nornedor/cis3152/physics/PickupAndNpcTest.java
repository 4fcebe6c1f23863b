/*
 * Plays level 1 through the shared harness. Each test starts the level with Play.level, moves the
 * cart with place or holds keys in GameHarness.keys, then runs frames and reads game state from
 * the Container singleton or, by reflection, from private fields of the scene and its controllers.
 * Tests that skip the intro first run INTRO frames so the cart and the NPCs are live.
 * assertWalkable checks NavNode paths against the tile system's wallsMap.
 */
package edu.nornedor.cis3152.physics;

import static edu.nornedor.cis3152.physics.GameHarness.*;
import static edu.nornedor.cis3152.physics.Play.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;

import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import edu.nornedor.cis3152.physics.aiutils.Box2dRaycastCollisionDetector;
import edu.nornedor.cis3152.physics.aiutils.NavNode;
import edu.nornedor.cis3152.physics.controllers.ThiefController;
import edu.nornedor.cis3152.physics.models.Container;
import edu.nornedor.cis3152.physics.models.Customer;
import edu.nornedor.cis3152.physics.models.Thief;
import edu.nornedor.cis3152.physics.models.TileSystem;
import edu.nornedor.gdiac.physics2.PolygonObstacle;

/** Level 1: picking up groceries, the customers' walks and the thief. */
class PickupAndNpcTest extends GameHarness {

    @Test
    void walkingIntoAGroceryCollectsItAndFliesItToTheHud() throws Exception {
        level(1, true);
        int left = Container.getInstance().groceryCollection.getGroceriesLeft();
        // Angle π is a half turn from the facing-up angle 0, so the cart points down toward the
        // carrot.
        place(12.5f, 11.2f, (float) Math.PI); // above the carrot at (12,9), facing down
        keys.add(Input.Keys.UP);
        // Stops at the first collection or after 60 frames (1 s), whichever comes first; the
        // asserts below fail if nothing was picked up.
        for (int i = 0; i < 60 && Container.getInstance().groceryCollection.getGroceriesCollected() == 0; i++) {
            frames(1);
        }
        keys.clear();
        assertEquals(1, Container.getInstance().groceryCollection.getGroceriesCollected());
        assertEquals(left - 1, Container.getInstance().groceryCollection.getGroceriesLeft());
        // flyers is a private list of the pickup controller; one entry means one grocery on its
        // way to the HUD.
        List<?> flyers = get(Container.getInstance().pickupController, "flyers");
        assertEquals(1, flyers.size());
    }

    /** Checks a node path: on the grid, off the walls, one step at a time, no corner cut. */
    private static void assertWalkable(Iterable<NavNode> path) {
        assertWalkable(path, false);
    }

    /** The same; a smoothed path may skip nodes along clear straight lines. */
    private static void assertWalkable(Iterable<NavNode> path, boolean smoothed) {
        TileSystem.TileData[][] walls = Container.getInstance().tileSystem.wallsMap;
        NavNode prev = null;
        for (NavNode n : path) {
            // wallsMap is indexed row first, walls[y][x]; a non-null tile is a wall.
            assertNull(walls[n.getY()][n.getX()], "node in a wall");
            // A smoothed path gets only the wall check, since its nodes may be far apart.
            if (prev != null && !smoothed) {
                int dx = n.getX() - prev.getX();
                int dy = n.getY() - prev.getY();
                assertTrue(Math.abs(dx) <= 1 && Math.abs(dy) <= 1, "one step");
                // For a diagonal step, both side tiles must be open: from (3,4) to (4,5) it checks
                // walls[4][4], the tile at x 4, y 4, and walls[5][3], the tile at x 3, y 5.
                if (dx != 0 && dy != 0) {
                    assertNull(walls[prev.getY()][n.getX()], "corner cut");
                    assertNull(walls[n.getY()][prev.getX()], "corner cut");
                }
            }
            prev = n;
        }
    }

    @Test
    void customersWalkWallFreePathsBetweenGrocerySpots() throws Exception {
        level(1, false);
        frames(2);
        Map<Customer, Vector2> spawn = new HashMap<>();
        for (Customer c : Container.getInstance().customerCollection.getCustomers()) {
            spawn.put(c, c.getPosition().cpy());
            assertNotNull(c.Path);
            assertTrue(c.Path.getCount() > 1);
            assertWalkable(c.Path);
            // Each path ends on a grocery spot
            NavNode last = c.Path.get(c.Path.getCount() - 1);
            // contains with false compares by Vector2 equals, so the last node's grid coordinates
            // must match a spawn position exactly.
            assertTrue(Container.getInstance().groceryCollection.grocerySpawnPositions
                .contains(new Vector2(last.getX(), last.getY()), false));
        }
        // The map is keyed by customer, so three entries means three distinct customers.
        assertEquals(3, spawn.size()); // the thief is not a customer
        // The shelf ends are wall tiles with a polygon outline: solid, and walls for the paths
        TileSystem.TileData wedge = Container.getInstance().tileSystem.wallsMap[8][17];
        assertInstanceOf(PolygonObstacle.class, wedge.obstacle);
        assertTrue(wedge.obstacle.getBody().getFixtureList().size > 0);
        // 180 frames of 1/60 s is 3 s of walking.
        frames(180);
        for (Customer c : Container.getInstance().customerCollection.getCustomers()) {
            assertTrue(c.getPosition().dst(spawn.get(c)) > 1f, "customer walks");
            assertWalkable(c.Path);
        }
    }

    @Test
    void thiefChasesStealsAGroceryAndRuns() throws Exception {
        level(1, true);
        place(12.5f, 9.5f, 0); // onto the carrot
        frames(3);
        assertEquals(1, Container.getInstance().groceryCollection.getGroceriesCollected());
        place(19.5f, 18.5f, 0); // wait near the thief's corner

        Thief thief = Container.getInstance().thief;
        ThiefController controller = get(scene(), "thiefController");
        // Zeroing this and the private wanderCooldown lets the thief act within the 5 frames
        // below.
        thief.groceryCooldown = 0; // test set-up: skip the start cooldown
        set(controller, "wanderCooldown", 0f);
        frames(5);
        assertEquals(ThiefController.FSMState.CHASE, controller.getState());
        assertWalkable(thief.Path, true);

        // Waits up to 600 frames (10 s) for the theft.
        for (int i = 0; i < 600 && !thief.checkHasGrocery(); i++) {
            frames(1);
        }
        assertTrue(thief.checkHasGrocery(), "stole the grocery");
        assertEquals(0, Container.getInstance().groceryCollection.getGroceriesCollected());
        frames(5);
        assertEquals(ThiefController.FSMState.RUN, controller.getState());
        // d0 is the thief-to-cart distance once RUN starts; it must be larger 60 frames later.
        float d0 = thief.getPosition().dst(body().getPosition());
        frames(60);
        assertTrue(thief.getPosition().dst(body().getPosition()) > d0, "runs away");
    }

    @Test
    void debugViewDrawsTheOutlinesPathsAndRays() throws Exception {
        level(1, true);
        // rays is static and outlives a test, so it is emptied to count only this test's rays.
        Box2dRaycastCollisionDetector.rays.clear();
        // tap holds D for one frame and releases it on the next, which flips drawDebug.
        tap(Input.Keys.D);
        assertTrue((boolean) get(scene(), "drawDebug"));
        ThiefController controller = get(scene(), "thiefController");
        set(controller, "wanderCooldown", 0f);
        Container.getInstance().thief.groceryCooldown = 0;
        frames(30); // chasing: smoothed paths, tested with rays
        assertTrue(Box2dRaycastCollisionDetector.rays.size > 0);
        tap(Input.Keys.D);
        assertFalse((boolean) get(scene(), "drawDebug"));
    }
}
