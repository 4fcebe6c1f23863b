package edu.nornedor.cis3152.towerofthetail.pathfinding;

import com.badlogic.gdx.ai.pfa.DefaultGraphPath;
import com.badlogic.gdx.ai.pfa.GraphPath;
import com.badlogic.gdx.ai.pfa.indexed.IndexedAStarPathFinder;
import com.badlogic.gdx.math.Vector2;

import edu.nornedor.cis3152.towerofthetail.level.TowerMap;

/**
 * Wraps the libGDX {@link IndexedAStarPathFinder} and provides simplified,
 * one-call-at-a-time pathfinding suitable for enemy AI.
 */
public class PathfindingController {

    /** The tile-based graph used as pathfinding graph. */
    private final TileGraph graph;

    /** The heuristic function used by the pathfinder. */
    private final TileHeuristic heuristic;

    /** The underlying libGDX A* implementation. */
    private final IndexedAStarPathFinder<TileNode> pathFinder;

    /** The result path from the most recent search. Reused between searches. */
    private final GraphPath<TileNode> path;

    /** Physics pixels-per-meter. */
    private final float ppm;

    /** The tile width in pixels. */
    private final int tileWidth;

    /** The tile height in pixels. */
    private final int tileHeight;

    /**
     * Not read or updated by any method in this class.
     */
    private float pathfindingTimer = 0f;

    /**
     * Constructs a PathfindingController for the given tower map.
     *
     * @param map   the loaded tower map to pathfind within
     * @param ppm   physics pixels per meter
     */
    public PathfindingController(TowerMap map, float ppm) {
        graph      = new TileGraph(map);
        heuristic  = new TileHeuristic();
        pathFinder = new IndexedAStarPathFinder<>(graph);
        path       = new DefaultGraphPath<>();
        this.ppm        = ppm;
        this.tileWidth  = map.tileWidth;
        this.tileHeight = map.tileHeight;
    }

    /**
     * Finds the tile the enemy should move toward next on the path to the target.
     * <p>
     * Returns the second node in the path (the node the enemy should step into), so that
     * the enemy always knows where to go next rather than where to stand now. Returns
     * {@code null} if either position is not on a walkable tile, if no path exists,
     * or if the enemy is already at the target.
     *
     * @param enemyWorldPos  the enemy's current position in world units
     * @param targetWorldPos the target's current position in world units
     * @return the next {@link TileNode} to move toward, or {@code null} if no move is needed or possible
     */
    public TileNode getNextStep(Vector2 enemyWorldPos, Vector2 targetWorldPos) {
        TileNode start = worldToNode(enemyWorldPos);
        TileNode goal  = worldToNode(targetWorldPos);

        // Same tile means no step is needed; same object works because the graph holds one node
        // per tile.
        if (start == null || goal == null || start == goal) {
            return null;
        }

        // The path object is shared across calls, so it must be emptied before each search or old
        // nodes would stay in front of the new result.
        path.clear();
        boolean found = pathFinder.searchNodePath(start, goal, heuristic, path);

        // Index 0 is the start tile itself, so a usable path needs at least two nodes.
        if (!found || path.getCount() < 2) {
            return null;
        }

        // Return the second node: the tile the enemy should step into next
        return path.get(1);
    }

    /**
     * Returns the world-space centre of the next tile to step into, in world units.
     * <p>
     * Convenience wrapper over {@link #getNextStep} that handles coordinate conversion.
     *
     * @param enemyWorldPos  the enemy's current position in world units
     * @param targetWorldPos the target's current position in world units
     * @return the world-space centre of the next tile, or {@code null} if no move is possible
     */
    public Vector2 getNextStepWorldCenter(Vector2 enemyWorldPos, Vector2 targetWorldPos) {
        TileNode nextNode = getNextStep(enemyWorldPos, targetWorldPos);
        if (nextNode == null) {
            return null;
        }
        // Tile centre in pixels, then divided by ppm: with 32 px tiles and ppm 32, tile x 3 gives
        // (96 + 16) / 32 = 3.5.
        float worldX = (nextNode.x * tileWidth  + tileWidth  / 2f) / ppm;
        float worldY = (nextNode.y * tileHeight + tileHeight / 2f) / ppm;
        return new Vector2(worldX, worldY);
    }

    /**
     * Converts a world-space position to a {@link TileNode}, or
     * {@code null} if the position is outside the map or on a solid tile.
     *
     * @param worldPos the world-space position
     * @return the matching TileNode, or {@code null}
     */
    private TileNode worldToNode(Vector2 worldPos) {
        // The cast truncates toward zero, so a slightly negative position lands on tile 0 rather
        // than -1; getNode rejects positions further out.
        int tileX = (int) (worldPos.x * ppm / tileWidth);
        int tileY = (int) (worldPos.y * ppm / tileHeight);
        return graph.getNode(tileX, tileY);
    }

    /**
     * Returns the tile height in world units.
     */
    public float tileHeightInWorld() {
        return tileHeight / ppm;
    }
}
