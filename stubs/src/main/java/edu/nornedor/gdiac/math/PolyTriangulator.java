/*
 * Stand-in for the unserved gdiac library, written from the games' calls.
 * Triangulates a (possibly concave) outline with libGDX's ear clipping; the
 * result keeps the input points in input order.
 */
package edu.nornedor.gdiac.math;

import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.ShortArray;

public class PolyTriangulator {
    private final EarClippingTriangulator clipper = new EarClippingTriangulator();
    private final FloatArray input = new FloatArray();
    private final ShortArray output = new ShortArray();

    public PolyTriangulator() {
    }

    /** Sets the outline as a flat x,y list */
    public void set(float[] points) {
        input.clear();
        input.addAll(points);
        output.clear();
    }

    /** Triangulates the outline */
    public void calculate() {
        output.clear();
        if (input.size >= 6) {
            output.addAll(clipper.computeTriangles(input));
        }
    }

    /** Writes the triangulated polygon into out */
    public Poly2 getPolygon(Poly2 out) {
        out.vertices.clear();
        out.vertices.addAll(input);
        out.indices.clear();
        out.indices.addAll(output);
        return out;
    }

    /** Returns the triangulated polygon as a new Poly2 */
    public Poly2 getPolygon() {
        return getPolygon(new Poly2());
    }
}
