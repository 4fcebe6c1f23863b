package edu.nornedor.cis3152.towerofthetail.models;

import com.badlogic.gdx.physics.box2d.Body;

import edu.nornedor.cis3152.towerofthetail.Constants;

/**
 * The Player model represents the user's controllable character.
 * Stores physical stats, movement variables, and state flags.
 */
public class Player {
    /** Animation states of the player */
    public enum State {IDLE, WALKING, JUMPING}

    /** Walk speed */
    public float speed;
    /** Jump force */
    public float jumpForce;
    /** Knockback X */
    public float knockbackForceX;
    /** Knockback Y */
    public float knockbackForceY;
    /** Dash force */
    public float dashSpeed;
    /** Dash cooldown */
    public float dashCooldown;
    /** Dash duration */
    public float dashDuration;
    /** Time remaining for dash to be active */
    public float dashActiveTime;
    /** Whether the player is grounded */
    public boolean isGrounded;
    /** Whether the player is currently on top of the slime */
    public boolean isOnSlime;
    /** Scales the player's sprite */
    public float spriteScale;
    /** Dash cooldown remaining */
    public float dashCooldownRemaining;
    /** Remaining invulnerability time after taking damage */
    public float iFramesRemaining;
    /** Invulnerability Cooldown */
    public float iFramesDuration;
    /** Number of hazards the player is currently touching */
    public int hazardContactCount;
    /** Hazard damage to player */
    public int currentHazardDamage;


    /** Facing direction */
    public boolean facingLeft;
    /** State time for animations */
    public float stateTime = 0f;
    /** State of Player */
    public State currentState = State.IDLE;
    /** Previous state */
    public State previousState = State.IDLE;

    /** The player's physical body in the Box2D world */
    public Body body;
    /** The player's current trinket amount */
    public int trinketsCollected;

    /**
     * Draw size from constants; it is not checked against the Box2D body size.
     */
    public float width;
    public float height;

    public float dropDownTimer;

    public String textureFile;

    /**
     * Creates a new player from the PlayerModel.
     * All of its states are initially default.
     *
     * @param constants model containing parameters for player
     */
    public Player(Constants.PlayerModel constants) {
        // Knockback, iframes and drop-down fields take their values from constants or zero here;
        // all state flags start at their Java defaults.
        this.speed = constants.speed;
        this.jumpForce = constants.jumpForce;
        this.dashSpeed = constants.dashSpeed;
        this.dashCooldown = constants.dashCooldown;
        this.dashDuration = constants.dashDuration;
        // Every new player starts facing left.
        this.facingLeft = true;

        this.spriteScale = constants.spriteScale;

        this.iFramesDuration = constants.iframesDuration;
        // Zero means the player starts without invulnerability.
        this.iFramesRemaining = 0f;

        this.width = constants.drawWidth;
        this.height = constants.drawHeight;

        this.trinketsCollected = 0;

        this.dropDownTimer = 0f;

        this.knockbackForceX = constants.knockbackForceX;
        this.knockbackForceY = constants.knockbackForceY;
    }
}
