/*
 * Stand-in for the unserved gdiac library, written from the games' calls.
 * A solid polygon: vertices (flat x,y pairs) and triangle indices.
 */
package edu.nornedor.gdiac.math;

import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.ShortArray;

public class Poly2 {
    /** The vertices as flat x,y pairs */
    public final FloatArray vertices = new FloatArray();
    /** Triangle indices into the vertices */
    public final ShortArray indices = new ShortArray();

    public Poly2() {
    }

    /** Scales every vertex in place */
    public Poly2 scl(float s) {
        for (int i = 0; i < vertices.size; i++) {
            vertices.items[i] *= s;
        }
        return this;
    }
}
