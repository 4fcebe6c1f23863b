package edu.nornedor.cis3152.physics.aiutils;

import com.badlogic.gdx.math.Vector2;

import edu.nornedor.cis3152.physics.models.Container;

/**
 * Heuristic for the fleeing thief: the straight-line distance plus a penalty for tiles near the
 * cart, so the escape path bends away from it.
 */
public class NavThiefHeuristic extends NavHeuristic {

    /** Tiles closer to the cart than this (in tiles) are penalised */
    private static final float DANGER_RADIUS = 3f;

    /** Penalty per tile inside the danger radius */
    private static final float DANGER_WEIGHT = 4f;

    @Override
    public float estimate(NavNode node, NavNode endNode) {
        float estimate = super.estimate(node, endNode);
        Container container = Container.getInstance();
        // Without a cart, or a cart with no body yet, this is the plain distance.
        if (container.cart == null || container.cart.getObstacle() == null) {
            return estimate;
        }
        // Compared directly with tile centres, so the cart position must be in the same tile
        // units.
        Vector2 cart = container.cart.getObstacle().getPosition();
        float dist = Vector2.dst(node.getX() + 0.5f, node.getY() + 0.5f, cart.x, cart.y);
        if (dist < DANGER_RADIUS) {
            // Example: a tile centre 1 tile from the cart gets (3 - 1) * 4 = 8 added. Near the
            // cart the estimate can exceed the true cost, so the path found need not be the
            // shortest.
            estimate += (DANGER_RADIUS - dist) * DANGER_WEIGHT;
        }
        return estimate;
    }
}
