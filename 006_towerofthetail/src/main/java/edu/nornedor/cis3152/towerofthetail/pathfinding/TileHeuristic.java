package edu.nornedor.cis3152.towerofthetail.pathfinding;

import com.badlogic.gdx.ai.pfa.Heuristic;

public class TileHeuristic implements Heuristic<TileNode> {

    /**
     * Estimates the cost from {@code node} to {@code endNode} using
     * Manhattan distance. Scale matches the orthogonal move cost of 10.
     *
     * @param node    the current node
     * @param endNode the goal node
     * @return        the Manhattan distance heuristic value
     */
    @Override
    public float estimate(TileNode node, TileNode endNode) {
        // Manhattan distance times 10 never underestimates a diagonal move (20 against a cost of
        // 14), so with diagonals allowed it can exceed the true cost and A* may return paths that
        // are not the shortest.
        return 10 * (Math.abs(node.x - endNode.x) + Math.abs(node.y - endNode.y));
    }
}
