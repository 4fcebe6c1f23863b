/*
 * Stand-in for the unserved gdiac library, written from the games' calls.
 * A path is a list of points (flat x,y pairs) that is either open or closed.
 */
package edu.nornedor.gdiac.math;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.FloatArray;

public class Path2 {
    /** The points as flat x,y pairs */
    public final FloatArray vertices = new FloatArray();
    /** Whether the last point joins the first */
    public boolean closed;

    public Path2() {
    }

    /** Appends a copy of the point (the flag marks a corner and is only stored by the caller) */
    public void push(Vector2 point, boolean corner) {
        // This stub ignores the corner flag, while gdiac's Path2 records the point as a corner.
        vertices.add(point.x, point.y);
    }

    /** Number of points */
    public int size() {
        return vertices.size / 2;
    }

    /** Empties the path */
    public void clear() {
        vertices.clear();
        closed = false;
    }
}
