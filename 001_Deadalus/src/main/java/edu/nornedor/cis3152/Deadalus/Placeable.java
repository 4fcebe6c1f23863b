/*
 * Base for objects the player places in a level. It layers position, velocity, size and a pair of
 * alive and dead textures over ObstacleSprite. Subclasses must supply update, and getTypeString
 * names the concrete subclass through instanceof checks.
 */
package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.gdiac.graphics.SpriteSheet;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

public abstract class Placeable extends ObstacleSprite {

    /**
     * position and velocity are created once in the constructor and changed in place by the
     * setters, so vectors returned by the getters reflect later changes.
     */
    protected Vector2 position;
    protected Vector2 velocity;
    protected Vector2 origin;
    protected float width;
    protected float height;
    protected SpriteSheet animator;
    /** The transformation for drawing the placeable */
    protected Affine2   transform;

    protected JsonValue constants;

    protected Texture alive;
    protected Texture dead;

    @Override
    public SpriteSheet getSpriteSheet() {
        return animator;
    }

    /**
     * Derives size and a centered origin from the sheet's region; for example, a 64x32 region
     * gives width 64, height 32 and origin (32,16). The value must not be null.
     */
    @Override
    public void setSpriteSheet(SpriteSheet value) {
        animator = value;
        width = animator.getRegionWidth();
        height = animator.getRegionHeight();
        origin = new Vector2(width/2f, height/2f);
    }
    public Vector2 getPosition() { return position; }

    public void setPosition(float x, float y) {
        position.x = x;
        position.y = y;
    }

    public float getX() { return position.x; }

    public void setX(float value) {
        position.x = value;
    }
    public float getY() { return position.y; }

    public void setY(float value) {
        position.y = value;
    }

    public Vector2 getVelocity() {
        return velocity;
    }

    public void setVelocity(float x, float y) {
        velocity.x = x;
        velocity.y = y;
    }
    public float getVX() { return velocity.x; }

    public void setVX(float value) {
        velocity.x = value;
    }
    public float getVY() { return velocity.y; }


    public void setVY(float value) {
        velocity.y = value;
    }

    /**
     * Returns the alive texture even after setDead has been called.
     */
    public Texture getTexture()  {
        return alive;
    }

    public void setAliveTexture(Texture alive) {
        this.alive = alive;
    }
    public void setDeadTexture(Texture dead) {
        this.dead = dead;
    }
    /**
     * Passes whatever was stored by setAliveTexture, so that setter should run first.
     */
    public void setAlive() {
        setTexture(alive);
    }

    public void setDead() {
        setTexture(dead);
    }

    public Placeable(float x, float y) {
        position = new Vector2(x, y);
        velocity = new Vector2(0, 0);
        // Size stays 0 until a sprite sheet is set.
        width = 0;
        height = 0;
        transform = new Affine2();
    }


    @Override
    public abstract void update(float delta);

    public enum Type{
        TORCH,
        GROUND,
        AIR
    }
    /**
     * Each subclass that is not Torch, Spike or Bomb gets "unknown".
     */
    public String getTypeString() {
        if (this instanceof Torch) {
            return "torch";
        } else if (this instanceof Spike) {
            return "spike";
        } else if (this instanceof Bomb) {
            return "bomb";
        } else {
            return "unknown";
        }
    }
}
