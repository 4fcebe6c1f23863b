package edu.nornedor.cis3152.physics.models;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.cis3152.physics.controllers.ThiefController;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.graphics.SpriteSheet;

/**
 * A customer that steals groceries, drawn with an aura that shows its state.
 */

public class Thief extends Customer {

    private boolean collided;
    private SpriteSheet sheet;

    public ThiefController.FSMState state;

    private float units;

    private Texture blueAura;
    private Texture redAura;

    /** Cooldown time for grocery steals */
    public float groceryCooldown;

    public Thief(float units, JsonValue json, Vector2 pos, Vector2 dimension, int type, SpriteSheet walkingSheet, SpriteSheet idleSheet, AssetDirectory directory) {
        super(units, json, pos, dimension, type, walkingSheet, idleSheet, null, null);
        this.sheet = walkingSheet;
        this.units = units;
        this.state = ThiefController.FSMState.WANDER;
        this.blueAura = directory.getEntry("blueAura", Texture.class);
        this.redAura = directory.getEntry("redAura", Texture.class);
        // The thief starts with the same 5-second cooldown it gets after each theft is collected
        // back, so it cannot steal as soon as the level begins.
        this.groceryCooldown = 5f;

        setSpriteSheet(walkingSheet);
        // Only the walking sheet is flipped. idleSheet is handed to Customer untouched.
        getSpriteSheet().flip(false, true);
    }

    /**
     * Draws the aura (red while chasing, blue otherwise) and then the thief sprite.
     * @param canvas
     */
    @Override
    public void draw(SpriteBatch canvas) {
            // Calculate the position and dimensions of the glow effect
            float glowWidth = obstacle.getX() * units;
            // Despite their names, these are the body's center converted to pixels, not a size.
            float glowHeight = obstacle.getY() * units;
            // Adjust these values as needed
            float widthGlow = 1.5f * units;
            // The aura is a square 1.5 physics units wide, centered on the body.
            float heightGlow = 1.5f * units;

            // Draw the glow effect
            if (state == ThiefController.FSMState.CHASE) {
                canvas.draw(redAura, glowWidth - widthGlow / 2, glowHeight - heightGlow / 2, widthGlow, heightGlow);
            } else {
                canvas.draw(blueAura, glowWidth - widthGlow / 2, glowHeight - heightGlow / 2, widthGlow, heightGlow);
            }
            // The aura is drawn before super.draw so that the sprite covers it.
            canvas.setTexture(null);
            // Draw the customer sprite
            super.draw(canvas);

    }


    public void setCollided(boolean collision) {
        this.collided = collision;
    }

    public boolean getCollided(){
        return this.collided;
    }
}
