package edu.nornedor.cis3152.towerofthetail.pathfinding;

import com.badlogic.gdx.ai.pfa.Connection;
import com.badlogic.gdx.utils.Array;

/**
 * Its index must equal y * mapWidth + x in its TileGraph, the slot it is stored in.
 */
public class TileNode {

    /** The tile column index in the map (0 = leftmost). */
    public final int x;

    /** The tile row index in the map (0 = bottom, LibGDX convention). */
    public final int y;

    /** The flat index used by {@link TileGraph#getIndex}. */
    public final int index;

    /** Connections to each walkable neighbor. */
    private final Array<Connection<TileNode>> connections;

    /**
     * Constructs a TileNode at the given tile coordinates.
     *
     * @param x     tile column
     * @param y     tile row
     * @param index flat array index (used by the graph)
     */
    public TileNode(int x, int y, int index) {
        this.x = x;
        this.y = y;
        this.index = index;
        this.connections = new Array<Connection<TileNode>>();
    }

    /** Returns the list of outgoing connections from this node. */
    public Array<Connection<TileNode>> getConnections() {
        // Returns the live array, not a copy; changes made through it alter the graph.
        return connections;
    }

    /** Adds an outgoing connection to this node. */
    public void addConnection(Connection<TileNode> connection) {
        connections.add(connection);
    }
}
