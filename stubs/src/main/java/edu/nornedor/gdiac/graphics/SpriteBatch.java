/*
 * STAND-IN for the gdiac library's SpriteBatch, which no registry serves.
 * Written from the games' calls only; the drawing is libGDX's own polygon
 * batch. It keeps a current texture (and region) that drawMesh and outline
 * use, and adds affine, mesh, outline and text draws that mix freely with the
 * ordinary libGDX draws between begin and end.
 */
package edu.nornedor.gdiac.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import edu.nornedor.gdiac.math.Path2;

public class SpriteBatch extends PolygonSpriteBatch {
    /** Width of outline segments, in the units of the projection */
    private static final float LINE_WIDTH = 2f;

    private Texture current;
    private float curU = 0, curV = 0, curU2 = 1, curV2 = 1;
    private float[] scratch = new float[5 * 64];
    private final float[] quad = new float[20];
    private final Color tmpColor = new Color();

    public SpriteBatch() {
        super(8000, new SharedShader());
    }

    /**
     * The default batch shader, also usable by a libGDX ShapeRenderer built on
     * getShader(): its u_projModelView is the batch's u_projTrans, drawn with
     * the blank texture so only the vertex colour shows.
     */
    static class SharedShader extends ShaderProgram {
        SharedShader() {
            super("attribute vec4 a_position;\nattribute vec4 a_color;\nattribute vec2 a_texCoord0;\n"
                    + "uniform mat4 u_projTrans;\nvarying vec4 v_color;\nvarying vec2 v_texCoords;\n"
                    + "void main() {\n v_color = a_color;\n v_color.a = v_color.a * (255.0/254.0);\n"
                    + " v_texCoords = a_texCoord0;\n gl_Position = u_projTrans * a_position;\n}\n",
                    "#ifdef GL_ES\nprecision mediump float;\n#endif\nvarying vec4 v_color;\n"
                    + "varying vec2 v_texCoords;\nuniform sampler2D u_texture;\n"
                    + "void main() {\n gl_FragColor = v_color * texture2D(u_texture, v_texCoords);\n}\n");
            if (!isCompiled()) throw new IllegalArgumentException("Error compiling shader: " + getLog());
        }

        @Override
        public void setUniformMatrix(String name, Matrix4 matrix, boolean transpose) {
            if ("u_projModelView".equals(name)) {
                name = "u_projTrans";
                Texture2D.getBlank().bind(0);
            }
            super.setUniformMatrix(name, matrix, transpose);
        }
    }

    /** Draws the pending vertices with the texture on unit 0, whatever unit callers bound last */
    @Override
    public void flush() {
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
        super.flush();
    }

    /** Sets the projection to the camera's and begins */
    public void begin(Camera camera) {
        setProjectionMatrix(camera.combined);
        begin();
    }

    /** A new transform: origin (ox,oy), then scale, then rotate (degrees), then translate to (x,y) */
    public static Affine2 computeTransform(float ox, float oy, float x, float y, float angle, float sx, float sy) {
        return computeTransform(new Affine2(), ox, oy, x, y, angle, sx, sy);
    }

    /** As above, written into out */
    public static Affine2 computeTransform(Affine2 out, float ox, float oy, float x, float y, float angle, float sx, float sy) {
        out.setToTranslation(-ox, -oy);
        out.preScale(sx, sy);
        out.preRotate(angle);
        out.preTranslate(x, y);
        return out;
    }

    /** Sets (or, with null, clears) the current texture for drawMesh and outline */
    public void setTexture(Texture texture) {
        current = texture;
        curU = 0;
        curV = 0;
        curU2 = 1;
        curV2 = 1;
    }

    /** Sets the current texture and the region's UV rectangle; null clears it */
    public void setTextureRegion(TextureRegion region) {
        if (region == null || region.getTexture() == null) {
            setTexture(null);
            return;
        }
        current = region.getTexture();
        curU = region.getU();
        curV = region.getV();
        curU2 = region.getU2();
        curV2 = region.getV2();
    }

    /** Draws the whole texture as the quad [0,w]x[0,h] transformed */
    public void draw(Texture texture, Affine2 transform) {
        if (texture == null) return;
        drawQuad(texture, texture.getWidth(), texture.getHeight(), 0, 1, 1, 0, transform);
    }

    /** Draws the region as the quad [0,w]x[0,h] transformed, honouring its flip */
    public void draw(TextureRegion region, Affine2 transform) {
        if (region == null || region.getTexture() == null) return;
        drawQuad(region.getTexture(), Math.abs(region.getRegionWidth()), Math.abs(region.getRegionHeight()),
                region.getU(), region.getV2(), region.getU2(), region.getV(), transform);
    }

    /** (u0,v0) is the lower-left corner's UV, (u1,v1) the upper-right's */
    private void drawQuad(Texture texture, float w, float h, float u0, float v0, float u1, float v1, Affine2 t) {
        float c = getPackedColor();
        putVertex(0, t, 0, 0, c, u0, v0);
        putVertex(5, t, 0, h, c, u0, v1);
        putVertex(10, t, w, h, c, u1, v1);
        putVertex(15, t, w, 0, c, u1, v0);
        draw(texture, quad, 0, 20);
    }

    private void putVertex(int i, Affine2 t, float x, float y, float c, float u, float v) {
        quad[i] = t.m00 * x + t.m01 * y + t.m02;
        quad[i + 1] = t.m10 * x + t.m11 * y + t.m12;
        quad[i + 2] = c;
        quad[i + 3] = u;
        quad[i + 4] = v;
    }

    /**
     * Draws the mesh transformed, textured with the current texture (a blank one
     * if none) with its UVs relative to the current region. With tint the vertex
     * colours are multiplied by the batch colour.
     */
    public void drawMesh(SpriteMesh mesh, Affine2 transform, boolean tint) {
        if (mesh == null || mesh.indices.size == 0) return;
        int n = mesh.vertices.size;
        if (scratch.length < n) scratch = new float[n];
        float[] src = mesh.vertices.items;
        Color batchColor = getColor();
        float du = curU2 - curU, dv = curV2 - curV;
        for (int i = 0; i + 4 < n; i += 5) {
            float x = src[i], y = src[i + 1];
            scratch[i] = transform.m00 * x + transform.m01 * y + transform.m02;
            scratch[i + 1] = transform.m10 * x + transform.m11 * y + transform.m12;
            float c = src[i + 2];
            if (tint) {
                Color.abgr8888ToColor(tmpColor, c);
                tmpColor.mul(batchColor);
                c = tmpColor.toFloatBits();
            }
            scratch[i + 2] = c;
            scratch[i + 3] = curU + src[i + 3] * du;
            scratch[i + 4] = curV + src[i + 4] * dv;
        }
        Texture tex = current != null ? current : Texture2D.getBlank();
        draw(tex, scratch, 0, n, mesh.indices.items, 0, mesh.indices.size);
    }

    /** Draws the laid-out text with its anchor at (x,y) */
    public void drawText(TextLayout text, float x, float y) {
        if (text != null) text.draw(this, x, y);
    }

    /** Draws the laid-out text with its anchor at position */
    public void drawText(TextLayout text, Vector2 position) {
        drawText(text, position.x, position.y);
    }

    /** Draws the laid-out text with its anchor at the transformed origin */
    public void drawText(TextLayout text, Affine2 transform) {
        drawText(text, transform.m02, transform.m12);
    }

    /** Draws the path as thin segments in the batch colour, transformed */
    public void outline(Path2 path, Affine2 transform) {
        if (path == null) return;
        int count = path.size();
        if (count < 2) return;
        float[] p = path.vertices.items;
        int segs = path.closed ? count : count - 1;
        for (int i = 0; i < segs; i++) {
            int j = (i + 1) % count;
            float x1 = p[2 * i], y1 = p[2 * i + 1], x2 = p[2 * j], y2 = p[2 * j + 1];
            if (transform != null) {
                float tx = transform.m00 * x1 + transform.m01 * y1 + transform.m02;
                y1 = transform.m10 * x1 + transform.m11 * y1 + transform.m12;
                x1 = tx;
                tx = transform.m00 * x2 + transform.m01 * y2 + transform.m02;
                y2 = transform.m10 * x2 + transform.m11 * y2 + transform.m12;
                x2 = tx;
            }
            segment(x1, y1, x2, y2);
        }
    }

    /** Draws the path as thin segments, untransformed */
    public void outline(Path2 path) {
        outline(path, null);
    }

    /** Draws the rectangle's border */
    public void outline(Rectangle rect) {
        if (rect == null) return;
        float x = rect.x, y = rect.y, w = rect.width, h = rect.height;
        segment(x, y, x + w, y);
        segment(x + w, y, x + w, y + h);
        segment(x + w, y + h, x, y + h);
        segment(x, y + h, x, y);
    }

    private void segment(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1, dy = y2 - y1;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        if (len == 0) return;
        float nx = -dy / len * LINE_WIDTH / 2, ny = dx / len * LINE_WIDTH / 2;
        Texture tex = current != null ? current : Texture2D.getBlank();
        float u = (curU + curU2) / 2, v = (curV + curV2) / 2;
        float c = getPackedColor();
        float[] q = quad;
        q[0] = x1 + nx; q[1] = y1 + ny; q[2] = c; q[3] = u; q[4] = v;
        q[5] = x2 + nx; q[6] = y2 + ny; q[7] = c; q[8] = u; q[9] = v;
        q[10] = x2 - nx; q[11] = y2 - ny; q[12] = c; q[13] = u; q[14] = v;
        q[15] = x1 - nx; q[16] = y1 - ny; q[17] = c; q[18] = u; q[19] = v;
        draw(tex, q, 0, 20);
    }
}
