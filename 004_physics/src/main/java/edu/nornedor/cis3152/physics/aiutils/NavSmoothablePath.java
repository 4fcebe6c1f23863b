package edu.nornedor.cis3152.physics.aiutils;

import com.badlogic.gdx.ai.pfa.DefaultGraphPath;
import com.badlogic.gdx.ai.pfa.SmoothableGraphPath;
import com.badlogic.gdx.math.Vector2;

/**
 * A node path that a path smoother can shorten; node positions are tile centres in physics
 * units, so rays can be cast in the Box2D world.
 */
public class NavSmoothablePath extends DefaultGraphPath<NavNode> implements SmoothableGraphPath<NavNode, Vector2> {

    /** Reused for the returned position */
    private final Vector2 tmpPosition = new Vector2();

    @Override
    public Vector2 getNodePosition(int index) {
        NavNode node = nodes.get(index);
        // Tile (3, 2) gives its centre (3.5, 2.5). The same vector is returned on every call, so a
        // caller that keeps one position must copy it before asking for the next.
        return tmpPosition.set(node.getX() + 0.5f, node.getY() + 0.5f);
    }

    @Override
    public void swapNodes(int index1, int index2) {
        // This copies the node at index2 over index1 rather than swapping. The smoother only moves
        // nodes forward and then truncates, so the node that was at index1 is not needed again.
        nodes.set(index1, nodes.get(index2));
    }

    @Override
    public void truncatePath(int newLength) {
        nodes.truncate(newLength);
    }
}
