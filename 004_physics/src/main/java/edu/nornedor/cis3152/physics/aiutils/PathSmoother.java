package edu.nornedor.cis3152.physics.aiutils;

import com.badlogic.gdx.ai.pfa.SmoothableGraphPath;
import com.badlogic.gdx.ai.utils.Ray;
import com.badlogic.gdx.ai.utils.RaycastCollisionDetector;
import com.badlogic.gdx.math.Vector;

/**
 * gdx-ai's path smoother, plus a variant that limits how many nodes one straight shortcut may
 * replace, so a path stays closer to the grid (the fleeing thief re-plans often and turns
 * sharply).
 */
public class PathSmoother<N, V extends Vector<V>> extends com.badlogic.gdx.ai.pfa.PathSmoother<N, V> {

    /** The detector that tells whether a shortcut is blocked */
    private final RaycastCollisionDetector<V> detector;

    public PathSmoother(RaycastCollisionDetector<V> raycastCollisionDetector) {
        super(raycastCollisionDetector);
        this.detector = raycastCollisionDetector;
    }

    /**
     * Smooths the path in place, like {@link #smoothPath(SmoothableGraphPath)}, but a shortcut
     * never skips more than {@code maxSkip} nodes.
     *
     * @param path    the path to smooth
     * @param maxSkip the most nodes one straight segment may replace
     * @return the number of nodes removed
     */
    public int smoothPath(SmoothableGraphPath<N, V> path, int maxSkip) {
        int inputPathLength = path.getCount();
        // A path of two or fewer nodes has nothing between its ends to remove.
        if (inputPathLength <= 2) {
            return 0;
        }
        V first = path.getNodePosition(0);
        // Copies, because getNodePosition may hand back one reused vector that the next call
        // overwrites.
        Ray<V> ray = new Ray<V>(first.cpy(), first.cpy());

        int outputIndex = 1;
        int inputIndex = 2;
        int lastKept = 0;
        while (inputIndex < inputPathLength) {
            // set copies the position into the ray for the same reason.
            ray.start.set(path.getNodePosition(outputIndex - 1));
            ray.end.set(path.getNodePosition(inputIndex));
            // Skipped so far: the input nodes between the last kept node and inputIndex
            boolean tooLong = inputIndex - lastKept - 1 > maxSkip;
            if (tooLong || detector.collides(ray)) {
                // The node just before inputIndex is kept, and the next shortcut starts from it.
                path.swapNodes(outputIndex, inputIndex - 1);
                lastKept = inputIndex - 1;
                outputIndex++;
            }
            inputIndex++;
        }
        // The last input node is always kept as the path's end.
        path.swapNodes(outputIndex, inputIndex - 1);
        path.truncatePath(outputIndex + 1);
        // Example: 6 input nodes smoothed down to 3 gives outputIndex 2 and inputIndex 6, so 6 - 2
        // - 1 = 3 were removed.
        return inputIndex - outputIndex - 1;
    }
}
