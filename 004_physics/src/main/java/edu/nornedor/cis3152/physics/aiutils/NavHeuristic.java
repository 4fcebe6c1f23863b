package edu.nornedor.cis3152.physics.aiutils;

import com.badlogic.gdx.ai.pfa.Heuristic;

/**
 * Straight-line distance in tiles between two nodes, in the units of the graph's costs, so it
 * never overestimates.
 */
public class NavHeuristic implements Heuristic<NavNode> {

    @Override
    public float estimate(NavNode node, NavNode endNode) {
        // Example: from (0, 0) to (3, 4) the estimate is 5, while the shortest grid path costs 3 *
        // sqrt(2) + 1, about 5.24.
        float dx = node.getX() - endNode.getX();
        float dy = node.getY() - endNode.getY();
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
