package edu.nornedor.cis3152.towerofthetail.pathfinding;

import com.badlogic.gdx.ai.pfa.Connection;
import com.badlogic.gdx.ai.pfa.indexed.IndexedGraph;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;

import edu.nornedor.cis3152.towerofthetail.level.TowerMap;

/**
 * Grid graph where only walkable tiles have nodes; libGDX indexes nodes by the flat index y *
 * mapWidth + x.
 */
public class TileGraph implements IndexedGraph<TileNode> {

    /** All nodes indexed by (x + y * mapWidth). Null entries are solid tiles. */
    private final TileNode[] nodes;

    /** Map width in tiles. */
    private final int mapWidth;

    /** Map height in tiles. */
    private final int mapHeight;

    /**
     * Builds the tile graph from the given map.
     *
     * Nodes and connections are only generated for non-solid tiles. A tile is considered
     * solid if any rectangle in the "Collisions" object layer of the map overlaps it,
     * except rectangles of type "spikeHazard" or "exit".
     *
     * @param map the loaded tower map
     */
    public TileGraph(TowerMap map) {
        mapWidth  = map.mapWidth;
        mapHeight = map.mapHeight;
        nodes = new TileNode[mapWidth * mapHeight];

        // Build a solid-tile lookup array from the Collisions layer
        boolean[][] solid = new boolean[mapHeight][mapWidth];
        MapLayer collisionLayer = map.getLayers().get("Collisions");
        if (collisionLayer != null) {
            for (MapObject obj : collisionLayer.getObjects()) {
                if (!(obj instanceof RectangleMapObject)) continue;
                String type = obj.getProperties().get("type", String.class);

                // These types are left walkable, so enemies can plan paths through spike and exit
                // areas.
                boolean isWalkable = "spikeHazard".equals(type) || "exit".equals(type);
                if (isWalkable) {
                    continue;
                }

                Rectangle r = ((RectangleMapObject) obj).getRectangle();
                int tileLeft   = (int)(r.x / map.tileWidth);
                int tileBottom = (int)(r.y / map.tileHeight);
                // Subtracting 0.001 keeps a right or top edge that falls exactly on a tile
                // boundary from marking the next tile: x 0, width 32, 32 px tiles covers tile 0
                // only.
                int tileRight  = (int)((r.x + r.width  - 0.001f) / map.tileWidth);
                int tileTop    = (int)((r.y + r.height - 0.001f) / map.tileHeight);

                for (int ty = tileBottom; ty <= tileTop; ty++) {
                    for (int tx = tileLeft; tx <= tileRight; tx++) {
                        // Rectangles may extend past the map, so only the in-map part of each is
                        // marked.
                        if (tx >= 0 && ty >= 0 && tx < mapWidth && ty < mapHeight) {
                            solid[ty][tx] = true;
                        }
                    }
                }
            }
        }

        // Create nodes for all non-solid tiles
        for (int y = 0; y < mapHeight; y++) {
            for (int x = 0; x < mapWidth; x++) {
                if (!solid[y][x]) {
                    int index = y * mapWidth + x;
                    nodes[index] = new TileNode(x, y, index);
                }
            }
        }

        // Generate orthogonal and diagonal connections between non-solid neighbours
        for (int y = 0; y < mapHeight; y++) {
            for (int x = 0; x < mapWidth; x++) {
                TileNode from = nodes[y * mapWidth + x];
                if (from == null) continue;

                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        if (dx == 0 && dy == 0) continue;
                        int nx = x + dx;
                        int ny = y + dy;
                        if (nx < 0 || ny < 0 || nx >= mapWidth || ny >= mapHeight) continue;

                        if (dx != 0 && dy != 0) {
                            // A diagonal is allowed only when both orthogonal neighbours it passes
                            // are open, so paths cannot cut a solid corner.
                            if (nodes[(y + dy) * mapWidth + x] == null ||
                                    nodes[y * mapWidth + (x + dx)] == null) continue;
                        }

                        TileNode to = nodes[ny * mapWidth + nx];
                        if (to == null) continue;

                        // 14 approximates 10 times the square root of 2, keeping diagonal steps
                        // about √2 times the cost of straight ones.
                        float cost = (dx != 0 && dy != 0) ? 14f : 10f;
                        from.addConnection(new TileConnection(from, to, cost));
                    }
                }
            }
        }
    }

    /**
     * Returns the {@link TileNode} at tile coordinates (x, y), or {@code null} if
     * the tile is solid or out of bounds.
     *
     * @param x  tile column
     * @param y  tile row (0 = bottom)
     * @return   the TileNode, or {@code null}
     */
    public TileNode getNode(int x, int y) {
        if (x < 0 || y < 0 || x >= mapWidth || y >= mapHeight) return null;
        return nodes[y * mapWidth + x];
    }

    // -----------------------------------------------------------------------
    // IndexedGraph implementation
    // -----------------------------------------------------------------------

    @Override
    public int getIndex(TileNode tileNode) {
        return tileNode.index;
    }

    @Override
    public int getNodeCount() {
        // Counts every grid cell, solid ones included, because libGDX sizes its per-node records
        // by index and indexes go up to mapWidth * mapHeight - 1.
        return nodes.length;
    }

    @Override
    public Array<Connection<TileNode>> getConnections(TileNode tileNode) {
        return tileNode.getConnections();
    }
}
