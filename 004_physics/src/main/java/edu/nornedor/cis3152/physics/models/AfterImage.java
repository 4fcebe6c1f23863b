/*
 * Holds a copied position, angle and texture region whose alpha fades linearly while update
 * advances its age; update returns false once that age reaches MAX_LIFETIME.
 */
package edu.nornedor.cis3152.physics.models;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public class AfterImage {
    public Vector2 position;
    public float angle;
    public float alpha;
    public float lifetime;
    public static final float MAX_LIFETIME = 0.4f;
    public TextureRegion region;

    public AfterImage(Vector2 position, float angle, TextureRegion region) {
        this.position = new Vector2(position);
        this.angle = angle;
        this.alpha = 1.0f;
        this.lifetime = 0.0f;
        this.region = new TextureRegion(region);
    }

    public boolean update(float dt) {
        this.lifetime += dt;
        // For example, at lifetime 0.1 alpha is 1 - 0.1/0.4 = 0.75.
        this.alpha = 1.0f - (this.lifetime / AfterImage.MAX_LIFETIME);
        return this.lifetime < AfterImage.MAX_LIFETIME;
    }
}
