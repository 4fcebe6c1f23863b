/*
 * Stand-in for the unserved gdiac library, written from the games' calls.
 * An obstacle with an image: a mesh in pixels around the body origin, drawn
 * with the current sprite sheet at the obstacle's position and angle. The
 * games subclass it; it is the obstacle's user data, so Obstacle.update
 * reaches update(dt).
 */
package edu.nornedor.gdiac.physics2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.ShortArray;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.graphics.SpriteMesh;
import edu.nornedor.gdiac.graphics.SpriteSheet;
import edu.nornedor.gdiac.graphics.Texture2D;
import edu.nornedor.gdiac.math.Path2;

public class ObstacleSprite implements ObstacleData {
    private static final Affine2 IDENTITY = new Affine2();

    protected Obstacle obstacle;
    protected SpriteMesh mesh = new SpriteMesh();
    protected Affine2 transform = new Affine2();
    protected Color debug = new Color(Color.YELLOW);
    protected SpriteSheet sprite;

    private final Path2 debugPath = new Path2();
    private final Affine2 debugTransform = new Affine2();
    private final Color oldColor = new Color();

    public ObstacleSprite() {
    }

    /** Wraps an obstacle, with a default mesh covering its shape; the sprite becomes its user data unless it has some */
    public ObstacleSprite(Obstacle obstacle) {
        this.obstacle = obstacle;
        if (obstacle != null) {
            if (obstacle.userData() == null) {
                obstacle.setUserData(this);
            }
            defaultMesh();
        }
    }

    /** A mesh over the obstacle's outline, UVs spanning its bounds */
    private void defaultMesh() {
        Path2 path = obstacle.outline(new Path2(), obstacle.getPhysicsUnits());
        float[] p = path.vertices.toArray();
        if (p.length < 6) return;
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i + 1 < p.length; i += 2) {
            minX = Math.min(minX, p[i]);
            maxX = Math.max(maxX, p[i]);
            minY = Math.min(minY, p[i + 1]);
            maxY = Math.max(maxY, p[i + 1]);
        }
        float w = Math.max(maxX - minX, 1e-6f), h = Math.max(maxY - minY, 1e-6f);
        mesh.clear();
        for (int i = 0; i + 1 < p.length; i += 2) {
            mesh.vertices.add(p[i], p[i + 1], Color.WHITE_FLOAT_BITS, (p[i] - minX) / w);
            mesh.vertices.add(1 - (p[i + 1] - minY) / h);
        }
        ShortArray tri = new EarClippingTriangulator().computeTriangles(p);
        mesh.indices.addAll(tri);
    }

    public Obstacle getObstacle() {
        return obstacle;
    }

    /** Sets the obstacle, leaving its user data alone */
    public void setObstacle(Obstacle obstacle) {
        this.obstacle = obstacle;
    }

    /** The obstacle's name, or null without an obstacle */
    public String getName() {
        return obstacle == null ? null : obstacle.getName();
    }

    public SpriteMesh getMesh() {
        return mesh;
    }

    public void setDebugColor(Color color) {
        debug = color;
    }

    /** Makes the texture the drawn image (a one-frame sprite sheet) */
    public void setTexture(Texture texture) {
        sprite = texture == null ? null : new SpriteSheet(texture);
    }

    /** Makes the region the drawn image (a one-frame sprite sheet) */
    public void setTextureRegion(TextureRegion region) {
        if (region == null) {
            sprite = null;
        } else if (region instanceof SpriteSheet) {
            sprite = (SpriteSheet) region;
        } else {
            sprite = new SpriteSheet(region);
        }
    }

    public void setSpriteSheet(SpriteSheet sheet) {
        sprite = sheet;
    }

    public SpriteSheet getSpriteSheet() {
        return sprite;
    }

    /** Nothing by default */
    @Override
    public void update(float dt) {
    }

    /** Draws the mesh with the sprite at the obstacle's position and angle */
    public void draw(SpriteBatch batch) {
        draw(batch, IDENTITY);
    }

    /** As draw(batch), with local applied first */
    public void draw(SpriteBatch batch, Affine2 local) {
        if (obstacle == null || mesh == null || sprite == null) {
            return;
        }
        float u = obstacle.getPhysicsUnits();
        transform.set(local);
        transform.preRotate(obstacle.getAngle() * MathUtils.radiansToDegrees);
        transform.preTranslate(obstacle.getX() * u, obstacle.getY() * u);
        batch.setTextureRegion(sprite);
        batch.drawMesh(mesh, transform, false);
        batch.setTexture(null);
    }

    /** Outlines the obstacle's physics shape in the debug colour */
    public void drawDebug(SpriteBatch batch) {
        if (obstacle == null || obstacle.getBody() == null) {
            return;
        }
        float u = obstacle.getPhysicsUnits();
        obstacle.outline(debugPath, u);
        debugTransform.setToTranslation(obstacle.getX() * u, obstacle.getY() * u);
        debugTransform.rotate(obstacle.getAngle() * MathUtils.radiansToDegrees);
        oldColor.set(batch.getColor());
        batch.setTexture(Texture2D.getBlank());
        batch.setColor(debug == null ? Color.YELLOW : debug);
        batch.outline(debugPath, debugTransform);
        batch.setTexture(null);
        batch.setColor(oldColor);
    }
}
