package edu.nornedor.cis3152.towerofthetail.player;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

import edu.nornedor.cis3152.towerofthetail.Assets;
import edu.nornedor.cis3152.towerofthetail.Constants;

/**
 * Manages the visual representation of the player character.
 * <p>
 * This class handles the state machine for playing frames from sprite sheets corresponding
 * to the player's movement (idle, walk, jump arc) and combat interactions (dash, hurt, pickup).
 * It selects the appropriate frame based on current status flags.
 */
public class PlayerAnimator {
    /** Threshold for detecting the apex of a jump (vertical velocity near zero). */
    private static final float APEX_TOLERANCE = 0.5f;

    /** Animation sequences for various player actions. */
    private final Animation<TextureRegion> idleAnimation;
    private final Animation<TextureRegion> walkAnimation;
    private final Animation<TextureRegion> upwardsLoop;
    private final Animation<TextureRegion> downwardsLoop;
    private final TextureRegion turningFrame;
    private final Animation<TextureRegion> dashAnimation;
    private final Animation<TextureRegion> pickupAnimation;
    private final Animation<TextureRegion> hurtAnimation;
    private final Animation<TextureRegion> deathAnimation;

    /** Flag used to lock the player in the death state until respawned. */
    private boolean isDead = false;

    /** Accumulators for tracking animation progress. */
    private float hurtTimer = 0f;
    private float pickupTimer = 0f;
    private float stateTime = 0f;

    /** The currently active visual state. */
    private VisualState currentState = VisualState.IDLE;

    /**
     * Enumeration of possible visual states for the animation system.
     */
    private enum VisualState {
        IDLE,
        WALK,
        UPWARDS,
        TURNING,
        DOWNWARDS,
        DASH,
        PICKUP,
        HURT,
        DEATH
    }

    /**
     * Constructs the animator and loads animation sequences from texture atlases.
     *
     * @param playerConstants The configuration constants defining animation file paths and timings.
     * @param assets          The asset manager to retrieve texture atlases from.
     */
    public PlayerAnimator(Constants.PlayerAnimations playerConstants, Assets assets) {
        TextureAtlas atlas = assets.getTextureAtlas(playerConstants.walkAnimationAtlas);
        walkAnimation = new Animation<>(playerConstants.walkFrameDuration, atlas.findRegions("klutz_walk"), Animation.PlayMode.LOOP);

        atlas = assets.getTextureAtlas(playerConstants.idleAnimationAtlas);
        idleAnimation = new Animation<>(playerConstants.idleFrameDuration, atlas.findRegions("klutz_idle"), Animation.PlayMode.LOOP);

        atlas = assets.getTextureAtlas(playerConstants.jumpAnimationAtlas);

        // 1. Setup upwards loop: Uses the jumping regions at indices 1 and 2.
        Array<TextureAtlas.AtlasRegion> jumpRegions = atlas.findRegions("klutz_jumping");
        Array<TextureRegion> upFrames = new Array<>();
        // The arc animations take fixed frame indices, so fewer regions than required leaves the
        // loop with no frames at all rather than a partial set.
        if (jumpRegions.size >= 3) {
            upFrames.add(jumpRegions.get(1));
            upFrames.add(jumpRegions.get(2));
        }
        upwardsLoop = new Animation<>(playerConstants.jumpFrameDuration, upFrames, Animation.PlayMode.LOOP);

        // 2. Setup turning frame: Single frame for the apex/hang phase.
        turningFrame = atlas.findRegion("klutz_turning");

        // 3. Setup downwards loop: Uses the falling regions at indices 0 and 1.
        Array<TextureRegion> downFrames = new Array<>();
        Array<TextureAtlas.AtlasRegion> fallingRegions = atlas.findRegions("klutz_falling");
        // Only the first two falling regions are used; any extra regions in the atlas are ignored.
        if (fallingRegions.size >= 2) {
            downFrames.add(fallingRegions.get(0));
            downFrames.add(fallingRegions.get(1));
        }
        downwardsLoop = new Animation<>(playerConstants.jumpFrameDuration, downFrames, Animation.PlayMode.LOOP);

        atlas = assets.getTextureAtlas(playerConstants.dashAnimationAtlas);
        dashAnimation = new Animation<>(playerConstants.dashFrameDuration, atlas.findRegions("klutz_dash"), Animation.PlayMode.LOOP);

        atlas = assets.getTextureAtlas(playerConstants.pickupAnimationAtlas);
        // Pickup, hurt and death play once and hold their last frame, so their length is what
        // triggerPickup and triggerHurt copy into the timers.
        pickupAnimation = new Animation<>(playerConstants.pickupFrameDuration, atlas.findRegions("klutz_pickup"), Animation.PlayMode.NORMAL);

        atlas = assets.getTextureAtlas(playerConstants.hurtAnimationAtlas);
        hurtAnimation = new Animation<>(playerConstants.hurtFrameDuration, atlas.findRegions("klutz_hurt"), Animation.PlayMode.NORMAL);

        atlas = assets.getTextureAtlas(playerConstants.deathAnimationAtlas);
        deathAnimation = new Animation<>(playerConstants.deathFrameDuration, atlas.findRegions("klutz_death"), Animation.PlayMode.NORMAL);
    }

    /**
     * Updates the internal animation timers.
     *
     * @param dt Delta time in seconds since the last frame.
     */
    public void update(float dt) {
        // stateTime keeps growing while no state change occurs; looping animations wrap it
        // themselves.
        stateTime += dt;
        // The timers can go slightly negative after the last tick, which still reads as finished
        // because every check is "greater than zero".
        if (hurtTimer > 0)
        {
            hurtTimer -= dt;
        }
        if (pickupTimer > 0)
        {
            pickupTimer -= dt;
        }
    }

    /**
     * Determines the current visual state based on physical properties and retrieves the appropriate frame.
     * Resets the animation timer if the visual state changes.
     *
     * @param isGrounded       True if the player is on the floor.
     * @param isMoving         True if the player is moving horizontally.
     * @param verticalVelocity The current vertical velocity (used for jump arc logic).
     * @param isDashing        True if the player is currently in a dash.
     * @return The texture region to draw.
     */
    public TextureRegion getFrame(boolean isGrounded, boolean isMoving, float verticalVelocity, boolean isDashing) {
        VisualState nextState;
        TextureRegion frameToReturn;

        // Priority 0: Death
        if (isDead) {
            nextState = VisualState.DEATH;
            frameToReturn = deathAnimation.getKeyFrame(stateTime);
        }

        // Priority 1: Hurt
        else if (hurtTimer > 0) {
            nextState = VisualState.HURT;
            frameToReturn = hurtAnimation.getKeyFrame(stateTime);
        }
        // Priority 2: Pickup
        else if (pickupTimer > 0) {
            nextState = VisualState.PICKUP;
            frameToReturn = pickupAnimation.getKeyFrame(stateTime);
        }
        // Priority 3: Dash
        else if (isDashing) {
            nextState = VisualState.DASH;
            frameToReturn = dashAnimation.getKeyFrame(stateTime);
        }
        // Priority 4: Normal Movement / Jump
        else {
            if (isGrounded) {
                if (isMoving) {
                    nextState = VisualState.WALK;
                    frameToReturn = walkAnimation.getKeyFrame(stateTime);
                } else {
                    nextState = VisualState.IDLE;
                    frameToReturn = idleAnimation.getKeyFrame(stateTime);
                }
            } else {
                // Jump Arc logic: Rise -> Hang (Turning) -> Fall
                if (verticalVelocity > APEX_TOLERANCE) {
                    // Moving upwards significantly
                    nextState = VisualState.UPWARDS;
                    frameToReturn = upwardsLoop.getKeyFrame(stateTime);
                } else if (verticalVelocity <= APEX_TOLERANCE && verticalVelocity >= -APEX_TOLERANCE) {
                    // Near the apex (Hang time)
                    nextState = VisualState.TURNING;
                    // The turning frame is a single region, so stateTime has no effect while in
                    // this state.
                    frameToReturn = turningFrame;
                } else {
                    // Falling
                    nextState = VisualState.DOWNWARDS;
                    frameToReturn = downwardsLoop.getKeyFrame(stateTime);
                }
            }
        }
        // Detect state change to reset the animation timer.
        if (nextState != currentState) {
            stateTime = 0;
            currentState = nextState;
        }

        return frameToReturn;
    }

    /**
     * Triggers the pickup animation to play.
     */
    public void triggerPickup() {
        // Setting currentState along with stateTime stops getFrame from seeing a state change and
        // resetting the timer a second time.
        pickupTimer = pickupAnimation.getAnimationDuration();
        stateTime = 0;
        currentState = VisualState.PICKUP;
    }

    /**
     * Triggers the hurt animation to play.
     */
    public void triggerHurt() {
        // Calling this again during a hurt restarts both the timer and the animation from the
        // beginning.
        hurtTimer = hurtAnimation.getAnimationDuration();
        stateTime = 0;
        currentState = VisualState.HURT;
    }

    /**
     * Checks if the hurt animation is currently playing.
     *
     * @return True if the hurt timer is active.
     */
    public boolean isPlayingHurt() { return hurtTimer > 0; }

    /**
     * Triggers the death animation.
     */
    public void triggerDeath() {
        // isDead stays set until resetDeath, so every frame after this is taken from the death
        // animation regardless of the other inputs.
        isDead = true;
        stateTime = 0;
        currentState = VisualState.DEATH;
    }

    /**
     * Checks if the player is in the death state.
     */
    public boolean isDead() {
        return isDead;
    }

    /**
     * Checks if the death animation has finished playing.
     *
     * @return True if the death animation sequence is complete.
     */
    public boolean isDeathFinished() {
        // stateTime is reset when death starts, so this compares only the time spent in the death
        // state against the animation length.
        return isDead && deathAnimation.isAnimationFinished(stateTime);
    }

    /**
     * Resets the death state flag.
     */
    public void resetDeath(){isDead = false;}
}
