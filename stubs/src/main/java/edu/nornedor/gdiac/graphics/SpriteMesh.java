/*
 * Stand-in for the unserved gdiac library, written from the games' calls.
 * A textured triangle mesh in pixels: 5 floats a vertex (x, y, packed colour,
 * u, v) and a triangle index list. UVs are relative to the texture region it
 * is drawn with, v=0 at the top edge as in libGDX.
 */
package edu.nornedor.gdiac.graphics;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.ShortArray;
import edu.nornedor.gdiac.math.Poly2;

public class SpriteMesh {
    private static final float WHITE = Color.WHITE_FLOAT_BITS;

    /** Interleaved vertex data: x, y, colour, u, v */
    public FloatArray vertices = new FloatArray();
    /** Triangle indices (vertex numbers) */
    public ShortArray indices = new ShortArray();

    public SpriteMesh() {
    }

    /** One white vertex per polygon vertex, in order, with the polygon's triangles */
    public SpriteMesh(Poly2 poly) {
        float[] pts = poly.vertices.items;
        for (int i = 0; i + 1 < poly.vertices.size; i += 2) {
            vertices.addAll(pts[i], pts[i + 1], WHITE, 0, 0);
        }
        indices.addAll(poly.indices);
    }

    /** Replaces the contents with the rectangle [x,x+w]x[y,y+h], UVs over the whole region */
    public void set(float x, float y, float w, float h) {
        clear();
        vertices.addAll(x, y, WHITE, 0, 1);
        vertices.addAll(x + w, y, WHITE, 1, 1);
        vertices.addAll(x + w, y + h, WHITE, 1, 0);
        vertices.addAll(x, y + h, WHITE, 0, 0);
        indices.addAll((short) 0, (short) 1, (short) 2, (short) 0, (short) 2, (short) 3);
    }

    /** Replaces the contents with the polygon; the texture repeats every repeatW x repeatH pixels */
    public void set(Poly2 poly, float repeatW, float repeatH) {
        clear();
        float[] pts = poly.vertices.items;
        for (int i = 0; i + 1 < poly.vertices.size; i += 2) {
            float x = pts[i], y = pts[i + 1];
            vertices.addAll(x, y, WHITE, x / repeatW, -y / repeatH);
        }
        indices.addAll(poly.indices);
    }

    public int vertexCount() {
        return vertices.size / 5;
    }

    public int indexCount() {
        return indices.size;
    }

    /** Sets one vertex's colour */
    public void setColor(int vertex, Color c) {
        vertices.set(vertex * 5 + 2, c.toFloatBits());
    }

    /** Sets one vertex's texture coordinate */
    public void setTextureCoord(int vertex, float u, float v) {
        vertices.set(vertex * 5 + 3, u);
        vertices.set(vertex * 5 + 4, v);
    }

    /** Empties the mesh */
    public void clear() {
        vertices.clear();
        indices.clear();
    }
}
