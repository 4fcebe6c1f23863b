/*
 * Animates a grocery sprite flying between two points over half a second while it shrinks and
 * tilts. Callers call update each frame, draw it, and drop it once done is true.
 */
package edu.nornedor.cis3152.physics.models;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;

import edu.nornedor.gdiac.graphics.SpriteBatch;

public class FlyingGrocery {
    private final Sprite sprite;
    private final Vector2 start;
    private final Vector2 end;
    private final float duration = 0.5f;
    private float elapsed = 0f;
    public boolean done = false;

    public FlyingGrocery(TextureRegion region, float startX, float startY, float endX, float endY) {
        this.sprite = new Sprite(region);
        sprite.setOriginCenter();
        // Sprite positions are lower-left corners, so half the width and height are subtracted
        // here and for end, making the given points the sprite's center.
        sprite.setPosition(startX - sprite.getWidth() / 2f, startY - sprite.getHeight() / 2f);

        start = new Vector2(sprite.getX(), sprite.getY());
        end = new Vector2(endX - sprite.getWidth() / 2f, endY - sprite.getHeight() / 2f);
    }

    public void update(float delta) {
        // Clamping keeps t in 0 to 1. At t = 0.5 the fade curve gives 0.5, so the sprite sits
        // halfway with scale 0.75 and rotation 7.5 degrees.
        elapsed = Math.min(elapsed + delta, duration);
        float t = elapsed / duration;
        float eased = Interpolation.fade.apply(t);

        float x = start.x + (end.x - start.x) * eased;
        float y = start.y + (end.y - start.y) * eased;

        sprite.setPosition(x, y);
        sprite.setScale(1f + (-.5f) * eased);
        sprite.setRotation(15 * eased);
        if (elapsed >= duration) done = true;
    }

    public void draw(SpriteBatch batch) {
        sprite.draw(batch);
    }

}
