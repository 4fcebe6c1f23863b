/*
 * Stand-in for the unserved gdiac library, written from the games' calls.
 * Makes solid (triangulated) shapes.
 */
package edu.nornedor.gdiac.math;

import com.badlogic.gdx.math.MathUtils;

public class PolyFactory {
    private static final int SEGMENTS = 32;

    public PolyFactory() {
    }

    /** A solid circle as a fan around its centre */
    public Poly2 makeCircle(float cx, float cy, float r) {
        Poly2 poly = new Poly2();
        poly.vertices.add(cx, cy);
        for (int i = 0; i < SEGMENTS; i++) {
            float a = MathUtils.PI2 * i / SEGMENTS;
            poly.vertices.add(cx + r * MathUtils.cos(a), cy + r * MathUtils.sin(a));
        }
        for (int i = 0; i < SEGMENTS; i++) {
            poly.indices.add(0);
            poly.indices.add(1 + i);
            poly.indices.add(1 + (i + 1) % SEGMENTS);
        }
        return poly;
    }
}
