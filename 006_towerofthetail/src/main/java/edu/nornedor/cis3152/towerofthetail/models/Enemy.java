/*
 * Holds one enemy's fixed stats, copied from an enemy definition at construction, plus mutable
 * state such as its Box2D body, spawn position, vertical travel range, facing and animation time.
 */
package edu.nornedor.cis3152.towerofthetail.models;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;

import edu.nornedor.cis3152.towerofthetail.Constants;

public class Enemy {
    public final String type;
    public final int damageValue;
    public Body body;
    public Vector2 spawnPos;

    public String textureFile;
    public String trailTextureFile;
    public String webTextureFile;
    public final String movementType;
    public final float speed;
    public final float width;
    public final float height;
    public final float detectionRadius;
    public final float hitboxScale;
    public float spriteScale;
    public float travelMinY;
    public float travelMaxY;
    public boolean movingUp;
    public boolean facingLeft;
    public float stateTime;
    public boolean nativelyFacesLeft;

    /**
     * Nothing in this class adds or clears trail points; they and the distance counter below are
     * left for the code that moves the enemy.
     */
    public final Array<Vector2> trailPositions = new Array<>();
    public float distanceSinceLastTrail = 0;

    /**
     * The type key is stored apart from the definition; facingLeft starts false whatever
     * nativelyFacesLeft says, and body, spawn position and travel range stay unset.
     */
    public Enemy(Constants.EnemyDef def, String typeKey) {
        this.type = typeKey;
        this.damageValue = def.damage;
        this.movementType = def.movementType;
        this.speed = def.speed;
        this.width = def.width;
        this.height = def.height;
        this.detectionRadius = def.detectionRadius;
        this.hitboxScale = def.hitboxScale;
        this.textureFile = def.texture;
        this.trailTextureFile = def.trailTexture;
        this.webTextureFile = def.webTexture;
        this.spriteScale = def.spriteScale;
        this.nativelyFacesLeft = def.nativelyFacesLeft;
        this.facingLeft = false;
        this.stateTime = 0;
    }

    public String getType() {
        return type;
    }

    public int getDamageValue() {
        return damageValue;
    }
}
