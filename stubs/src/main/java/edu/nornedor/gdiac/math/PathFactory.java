/*
 * Stand-in for the unserved gdiac library, written from the games' calls.
 * Makes closed outline paths.
 */
package edu.nornedor.gdiac.math;

import com.badlogic.gdx.math.MathUtils;

public class PathFactory {
    private static final int SEGMENTS = 32;

    public PathFactory() {
    }

    /** The closed rectangle with lower-left corner (x,y) and size w x h */
    public Path2 makeRect(float x, float y, float w, float h, Path2 out) {
        out.clear();
        out.vertices.add(x, y);
        out.vertices.add(x + w, y);
        out.vertices.add(x + w, y + h);
        out.vertices.add(x, y + h);
        out.closed = true;
        return out;
    }

    /** A closed polygonal circle centred at (cx,cy) */
    public Path2 makeCircle(float cx, float cy, float r, Path2 out) {
        out.clear();
        for (int i = 0; i < SEGMENTS; i++) {
            float a = MathUtils.PI2 * i / SEGMENTS;
            out.vertices.add(cx + r * MathUtils.cos(a), cy + r * MathUtils.sin(a));
        }
        out.closed = true;
        return out;
    }
}
