package edu.nornedor.cis3152.physics.aiutils;

import com.badlogic.gdx.ai.pfa.Connection;
import com.badlogic.gdx.ai.pfa.DefaultConnection;
import com.badlogic.gdx.ai.pfa.indexed.IndexedGraph;
import com.badlogic.gdx.utils.Array;

import edu.nornedor.cis3152.physics.models.TileSystem;

/**
 * Grid graph over the tile map where only non-wall tiles have nodes; nodes are indexed by the flat
 * index y * mapWidth + x. Costs are in tiles (physics units): 1 straight, sqrt(2) diagonal.
 */
public class NavGraph implements IndexedGraph<NavNode> {

    /** Cost of a diagonal step */
    private static final float DIAGONAL = (float) Math.sqrt(2);

    /** All nodes indexed by (x + y * mapWidth). Null entries are walls. */
    private final NavNode[] nodes;

    /** Map width in tiles. */
    private final int mapWidth;

    /** Map height in tiles. */
    private final int mapHeight;

    /**
     * Builds the graph from the walls of a tile map.
     *
     * @param wallsMap the wall tiles, indexed [row][col] with row 0 at the bottom; a non-null
     *                 entry is a wall
     */
    public NavGraph(TileSystem.TileData[][] wallsMap) {
        // An empty map gives width 0 and no nodes. Every row is taken to be as long as row 0.
        mapHeight = wallsMap.length;
        mapWidth = mapHeight == 0 ? 0 : wallsMap[0].length;
        nodes = new NavNode[mapWidth * mapHeight];

        // Create nodes for all non-wall tiles
        for (int y = 0; y < mapHeight; y++) {
            for (int x = 0; x < mapWidth; x++) {
                if (wallsMap[y][x] == null) {
                    // Example: in a map 10 tiles wide, tile (3, 2) gets index 2 * 10 + 3 = 23.
                    int index = y * mapWidth + x;
                    nodes[index] = new NavNode(x, y, index);
                }
            }
        }

        // Generate orthogonal and diagonal connections between walkable neighbours
        for (int y = 0; y < mapHeight; y++) {
            for (int x = 0; x < mapWidth; x++) {
                // Connections are added from every walkable node, so each edge exists in both
                // directions.
                NavNode from = nodes[y * mapWidth + x];
                if (from == null) continue;

                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        if (dx == 0 && dy == 0) continue;
                        // getNode returns null outside the map, so the edge tiles need no separate
                        // bounds check.
                        NavNode to = getNode(x + dx, y + dy);
                        if (to == null) continue;

                        if (dx != 0 && dy != 0) {
                            // A diagonal is allowed only when both orthogonal neighbours it passes
                            // are open, so round bodies do not snag on a wall corner.
                            if (getNode(x, y + dy) == null || getNode(x + dx, y) == null) continue;
                            from.addConnection(new NavConnection(from, to, DIAGONAL));
                        } else {
                            // DefaultConnection always costs 1, the straight step cost.
                            from.addConnection(new DefaultConnection<NavNode>(from, to));
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the {@link NavNode} at tile coordinates (x, y), or {@code null} if
     * the tile is a wall or out of bounds.
     *
     * @param x  tile column
     * @param y  tile row (0 = bottom)
     * @return   the NavNode, or {@code null}
     */
    public NavNode getNode(int x, int y) {
        // Walls and out-of-range coordinates both give null; callers cannot tell them apart.
        if (x < 0 || y < 0 || x >= mapWidth || y >= mapHeight) return null;
        return nodes[y * mapWidth + x];
    }

    @Override
    public int getIndex(NavNode node) {
        // Valid only for nodes made by this graph, whose index matches their slot.
        return node.index;
    }

    @Override
    public int getNodeCount() {
        // Counts every grid cell, walls included, because the path finder sizes its per-node
        // records by index.
        return nodes.length;
    }

    @Override
    public Array<Connection<NavNode>> getConnections(NavNode node) {
        return node.getConnections();
    }

    /** A connection with its own cost (the default one costs 1). */
    private static class NavConnection extends DefaultConnection<NavNode> {
        private final float cost;

        NavConnection(NavNode from, NavNode to, float cost) {
            super(from, to);
            this.cost = cost;
        }

        @Override
        public float getCost() {
            return cost;
        }
    }
}
