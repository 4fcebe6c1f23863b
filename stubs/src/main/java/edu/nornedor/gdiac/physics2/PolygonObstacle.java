/*
 * Stand-in for the unserved gdiac library, written from the games' calls.
 * A polygon relative to the body origin, triangulated (ear clipping) into
 * one Box2D fixture a triangle.
 */
package edu.nornedor.gdiac.physics2;

import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.utils.ShortArray;
import edu.nornedor.gdiac.math.Path2;
import edu.nornedor.gdiac.math.Poly2;

public class PolygonObstacle extends Obstacle {
    private final float[] points;
    private final short[] triangles;

    /** An outline whose points are world coordinates (the body sits at the origin) */
    public PolygonObstacle(float[] points) {
        this(points, 0, 0);
    }

    /** An outline whose points are relative to the body position (x,y) */
    public PolygonObstacle(float[] points, float x, float y) {
        super(x, y);
        this.points = points.clone();
        ShortArray tri = new EarClippingTriangulator().computeTriangles(this.points);
        this.triangles = tri.toArray();
    }

    /** An already triangulated polygon */
    public PolygonObstacle(Poly2 poly) {
        super(0, 0);
        this.points = poly.vertices.toArray();
        if (poly.indices.size >= 3) {
            this.triangles = poly.indices.toArray();
        } else {
            this.triangles = new EarClippingTriangulator().computeTriangles(this.points).toArray();
        }
    }

    /** Axis-aligned bounds of the points */
    public Rectangle getBounds() {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i + 1 < points.length; i += 2) {
            minX = Math.min(minX, points[i]);
            maxX = Math.max(maxX, points[i]);
            minY = Math.min(minY, points[i + 1]);
            maxY = Math.max(maxY, points[i + 1]);
        }
        if (points.length < 2) return new Rectangle();
        return new Rectangle(minX, minY, maxX - minX, maxY - minY);
    }

    @Override
    protected void createFixtures() {
        PolygonShape shape = new PolygonShape();
        float[] tri = new float[6];
        for (int i = 0; i + 2 < triangles.length; i += 3) {
            for (int k = 0; k < 3; k++) {
                tri[2 * k] = points[2 * triangles[i + k]];
                tri[2 * k + 1] = points[2 * triangles[i + k] + 1];
            }
            if (!usable(tri)) continue;
            shape.set(tri);
            addFixture(shape);
        }
        shape.dispose();
    }

    /** Box2D rejects triangles that are tiny or nearly flat */
    private static boolean usable(float[] t) {
        float area = (t[2] - t[0]) * (t[5] - t[1]) - (t[4] - t[0]) * (t[3] - t[1]);
        if (Math.abs(area) < 1e-4f) return false;
        for (int k = 0; k < 3; k++) {
            int j = (k + 1) % 3;
            float dx = t[2 * j] - t[2 * k], dy = t[2 * j + 1] - t[2 * k + 1];
            if (dx * dx + dy * dy < 1e-4f) return false;
        }
        return true;
    }

    @Override
    Path2 outline(Path2 out, float units) {
        out.clear();
        for (float p : points) out.vertices.add(p * units);
        out.closed = true;
        return out;
    }

    /** The triangle indices, for a default mesh */
    short[] triangles() {
        return triangles;
    }
}
