package edu.nornedor.cis3152.physics.aiutils;

import com.badlogic.gdx.ai.pfa.Connection;
import com.badlogic.gdx.utils.Array;

/**
 * One walkable tile of the nav graph. Its index must equal y * mapWidth + x in its NavGraph, the
 * slot it is stored in; the graph hands out one instance per tile.
 */
public class NavNode {

    /** The tile column index in the map (0 = leftmost). */
    private final int x;

    /** The tile row index in the map (0 = bottom, LibGDX convention). */
    private final int y;

    /** The flat index used by {@link NavGraph#getIndex}. */
    final int index;

    /** Connections to each walkable neighbor. */
    private final Array<Connection<NavNode>> connections;

    /**
     * Constructs a NavNode at the given tile coordinates.
     *
     * @param x     tile column
     * @param y     tile row
     * @param index flat array index (used by the graph)
     */
    public NavNode(int x, int y, int index) {
        // The index is not checked against x and y. NavGraph passes y * mapWidth + x, and the path
        // finder relies on it.
        this.x = x;
        this.y = y;
        this.index = index;
        this.connections = new Array<Connection<NavNode>>();
    }

    /** Returns the tile column. */
    public int getX() {
        return x;
    }

    /** Returns the tile row. */
    public int getY() {
        return y;
    }

    /** Returns the list of outgoing connections from this node. */
    public Array<Connection<NavNode>> getConnections() {
        // This is the live array, not a copy; any change to it changes the graph.
        return connections;
    }

    /** Adds an outgoing connection to this node. */
    public void addConnection(Connection<NavNode> connection) {
        // Duplicates are not checked, so adding the same neighbour twice gives the path finder two
        // edges.
        connections.add(connection);
    }
}
