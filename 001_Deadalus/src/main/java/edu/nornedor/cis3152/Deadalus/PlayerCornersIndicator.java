/*
 * Draws a four-corners marker centred on a chosen tile. The class owns a tiny static sensor
 * obstacle and a square mesh one physics unit wide, both set up in the constructor. updatePosition
 * and setVisible decide where the marker goes and whether draw outputs anything. dispose frees the
 * texture that the constructor loads itself.
 */
package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;

import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.physics2.BoxObstacle;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

public class PlayerCornersIndicator extends ObstacleSprite {
    private final float units;
    private Body attachedBody;
    private Vector2 tileCenter;
    private boolean shouldDisplay;

    private Texture cornersTexture;
    private TextureRegion cornersRegion;

    public PlayerCornersIndicator(float units, Body attachedBody) {
        this.units = units;
        this.attachedBody = attachedBody; // not used for collisions
        this.shouldDisplay = false;
        this.tileCenter = new Vector2();

        // A 0.01-sized static sensor with zero density and gravity, so it never pushes other
        // bodies.
        obstacle = new BoxObstacle(0, 0, 0.01f, 0.01f);
        obstacle.setSensor(true);
        obstacle.setDensity(0);
        obstacle.setPhysicsUnits(units);
        obstacle.setGravityScale(0);
        obstacle.setUserData(this);
        obstacle.setBodyType(BodyDef.BodyType.StaticBody);

        Filter filter = new Filter();
        // In Box2D, fixtures that share the same negative group index never collide with each
        // other.
        filter.groupIndex = -1;
        obstacle.setFilterData(filter);

        // indicator boxes size
        float size = units;
        // A square of side units centred on the origin; with units 32 it spans -16 to 16 on each
        // axis.
        mesh.set(-size/2, -size/2, size, size);
        // initialize the corners texture
        cornersTexture = new Texture(Gdx.files.internal("platform/4_corners.png"));
        // Nearest filtering keeps the corner pixels sharp when the texture is scaled.
        cornersTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        cornersRegion = new TextureRegion(cornersTexture);
    }

    public void setVisible(boolean bool) {
        this.shouldDisplay = bool;
    }

    // updates position to the target center
    public void updatePosition(Vector2 tileCenter, boolean shouldDisplay) {
        this.tileCenter.set(tileCenter);
        this.shouldDisplay = shouldDisplay;
    }
    // override draw method to show only corners
    @Override
    public void draw(SpriteBatch batch) {
        if (!shouldDisplay) return;

        float x = tileCenter.x;
        float y = tileCenter.y;
        float u = obstacle.getPhysicsUnits();

        batch.setTextureRegion(cornersRegion);
        if (obstacle != null && mesh != null) {
            // The transform is reset before each draw so translations do not pile up. tileCenter
            // is in physics units and is multiplied by them to get pixels; for example, (3,2) with
            // 32 units draws at (96,64).
            transform.idt();
            transform.preTranslate(x * u, y * u);
            batch.drawMesh(mesh, transform, false);
        }
    }

    public void dispose() {
        if (cornersTexture != null) {
            cornersTexture.dispose();
        }
    }
}
