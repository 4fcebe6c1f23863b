package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.gdiac.assets.ParserUtils;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.physics2.BoxObstacle;

/**
 * Spike trap, which extends, holds and retracts its spikes when triggered and breaks after its health runs out
 */
public class Spike extends Trap {
    /** The JSON value for this spike */
    private final JsonValue data;

    /** The spike's start health */
    private final int startHealth;

    /** The spike's cooldown time */
    private final float triggerCooldown;

    /** The spike's cooldown timer */
    private float cooldownTimer = 0f;

    /** Tracks if the trap can be triggered */
    private boolean readyToTrigger = true;

    /** Flag to indicate if this is the final hit before breaking */
    private boolean isFinalHit = false;

    /** Animation phases */
    private Animation<TextureRegion> spikeExtendAnimation;
    private Animation<TextureRegion> spikeRetractAnimation;
    private Animation<TextureRegion> spikeHoldAnimation;

    private TextureRegion currentMiniTexture;

    /** Texture for idle state */
    private TextureRegion idleFrame;

    /** Current animation frame to draw */
    private TextureRegion currentFrame;

    private TextureRegion brokenFrame;

    /** Internal state timer for animation */
    private float stateTime = 0f;

    /** Animation state constants */
    private static final int ANIM_STATE_IDLE = 0;
    /**
     * Extend, hold and retract play in that order after each trigger, and update advances from one
     * to the next as each animation finishes.
     */
    private static final int ANIM_STATE_EXTEND = 1;
    private static final int ANIM_STATE_HOLD = 2;
    private static final int ANIM_STATE_RETRACT = 3;
    /**
     * The broken state shares the value of the retract state, so the switch in update treats a
     * spike in this state as retracting.
     */
    private static final int ANIM_STATE_BROKEN = 3;

    /** Current animation state */
    private int animState = ANIM_STATE_IDLE;

    /** Atlas shared by all spikes, loaded once */
    private static TextureAtlas sharedSpikeAtlas;

    /** Frames in the animation */
    private final int TOTAL_FRAMES = 11;

    /** Frames in the middle-state animation */
    private final int MIDDLE_FRAME = 6;

    /** Animation timing configuration */
    private final float EXTEND_DURATION = 0.2f;

    /**
     * Extend and hold together take 0.5 seconds, and whatever is left of the cooldown goes to the
     * retract phase. With the default cooldown of 1.25 the retract gets 0.75 seconds.
     */
    private final float HOLD_DURATION = 0.3f;

    /**
     * Creates a new spike at the given position
     *
     * @param units the units for this world
     * @param x The x position of the spike
     * @param y The y position of the spike
     * @param data The json defining this spike's properties
     */
    public Spike(float units, float x, float y, JsonValue data) {
        // Health, damage and cooldown fall back to 3, 1 and 1.25 when the JSON omits them.
        super(x, y);
        this.data = data;
        this.startHealth = data.getInt("health", 3);
        this.damage = data.getInt("damage", 1);
        this.triggerCooldown = data.getFloat("cooldown", 1.25f);
        this.health = startHealth;
        this.state = STATE_ALIVE;

        // The drawn mesh is scaled by "size" in pixels, while the sensor body uses the unscaled
        // "inner" width and height.
        float s = data.getFloat("size");
        float size = s * units;
        width = data.get("inner").getFloat(0);
        height = data.get("inner").getFloat(1);

        // Obstacle body config
        this.obstacle = new BoxObstacle(x, y, width, height);
        // As a static sensor the spike reports contacts without pushing bodies, so walking over it
        // is detected but not blocked.
        obstacle.setDensity(0);
        obstacle.setPhysicsUnits(units);
        obstacle.setBullet(false);
        obstacle.setGravityScale(0);
        obstacle.setUserData(this);
        obstacle.setBodyType(BodyDef.BodyType.StaticBody);
        obstacle.setSensor(true);
        obstacle.setName("spike");

        debug = ParserUtils.parseColor(data.get("debug"), Color.WHITE);
        mesh.set(-size / 2, -size / 2, size, size);

        initializeSpikeAnimation();
    }

    /**
     * Loads frames frame_1 to frame_11 from the atlas. Frames 1 to 6 extend, frame 6 repeated four
     * times holds, and frames 6 to 11 retract.
     */
    public void initializeSpikeAnimation() {
        // Load the atlas
        if (sharedSpikeAtlas == null) {
            sharedSpikeAtlas = new TextureAtlas(Gdx.files.internal("platform/spike-animation.atlas"));
        }
        TextureAtlas spikeAtlas = sharedSpikeAtlas;

        // Create animation region arrays
        Array<TextureRegion> extendFrames = new Array<>();
        Array<TextureRegion> retractFrames = new Array<>();
        Array<TextureRegion> holdFrames = new Array<>();

        // Create an array to hold all frames for easier indexing
        TextureRegion[] allFrames = new TextureRegion[TOTAL_FRAMES];

        // Get all frames from the atlas by name
        for (int i = 1; i <= TOTAL_FRAMES; i++) {
            TextureRegion region = spikeAtlas.findRegion("frame_" + i);
            // A missing frame name leaves a null slot in allFrames, and that null is then added to
            // an animation.
            if (region != null) {
                allFrames[i-1] = region;
            }
        }

        TextureRegion brokenFrame = new TextureRegion(spikeAtlas.findRegion("frame_broken"));
        this.brokenFrame = brokenFrame;

        idleFrame = allFrames[0];

        for (int i = 0; i < MIDDLE_FRAME; i++) {
            extendFrames.add(allFrames[i]);
        }

        // The last extend frame is also the first retract frame, so hold and retract start from
        // the same pose.
        TextureRegion middleFrame = allFrames[MIDDLE_FRAME - 1];

        for (int i = 0; i < 4; i++) {
            holdFrames.add(middleFrame);
        }

        currentMiniTexture = middleFrame;

        for (int i = MIDDLE_FRAME - 1; i < TOTAL_FRAMES; i++) {
            retractFrames.add(allFrames[i]);
        }

        // Create animations with proper timing
        spikeExtendAnimation = new Animation<>(EXTEND_DURATION / extendFrames.size, extendFrames);
        spikeExtendAnimation.setPlayMode(Animation.PlayMode.NORMAL);

        spikeHoldAnimation = new Animation<>(HOLD_DURATION / holdFrames.size, holdFrames);
        spikeHoldAnimation.setPlayMode(Animation.PlayMode.NORMAL);

        // The last retract frame is reached exactly when the cooldown ends
        float retractDuration = triggerCooldown - EXTEND_DURATION - HOLD_DURATION;
        // Six retract frames are split over the leftover time. With a cooldown of 1.25, each frame
        // lasts 0.75 / 5 = 0.15 seconds, and the sixth frame is reached at 0.75. If the cooldown
        // is not above 0.5, the frame time is zero or negative.
        spikeRetractAnimation = new Animation<>(retractDuration / (TOTAL_FRAMES - MIDDLE_FRAME), retractFrames);
        spikeRetractAnimation.setPlayMode(Animation.PlayMode.NORMAL);

        // Set initial state to idle frame
        currentFrame = idleFrame;
        animState = ANIM_STATE_IDLE;
    }

    public TextureRegion getMiniTexture() {
        return currentMiniTexture;
    }

    @Override
    public void update(float delta) {
        // Don't update if spike is in broken final state
        if (state == STATE_DEAD && !isFinalHit) {
            currentFrame = brokenFrame;
            return;
        }

        // Handle cooldown timing
        if (!readyToTrigger) {
            cooldownTimer -= delta;
            if (cooldownTimer <= 0) {
                readyToTrigger = true;
                cooldownTimer = 0;

                // Check if this cooldown was triggered by a final hit
                if (isFinalHit) {
                    state = STATE_DEAD;
                    currentFrame = brokenFrame;
                    isFinalHit = false;
                    return;
                } else {
                    // Regular trap (not final hit)
                    animState = ANIM_STATE_IDLE;
                    currentFrame = idleFrame;
                }
                return;
            }
        }

        // Update animation state time
        stateTime += delta;

        // Update animation based on current state
        switch (animState) {
            case ANIM_STATE_IDLE:
                currentFrame = idleFrame;
                break;

            case ANIM_STATE_EXTEND:
                currentFrame = spikeExtendAnimation.getKeyFrame(stateTime, false);
                if (spikeExtendAnimation.isAnimationFinished(stateTime)) {
                    animState = ANIM_STATE_HOLD;
                    stateTime = 0;
                }
                break;

            case ANIM_STATE_HOLD:
                currentFrame = spikeHoldAnimation.getKeyFrame(stateTime, false);
                if (spikeHoldAnimation.isAnimationFinished(stateTime)) {
                    animState = ANIM_STATE_RETRACT;
                    stateTime = 0;
                }
                break;

            case ANIM_STATE_RETRACT:
                currentFrame = spikeRetractAnimation.getKeyFrame(stateTime, false);
                // Retract is never left by this switch. The idle frame is shown, but animState
                // stays at retract until the cooldown or a reset clears it.
                if (spikeRetractAnimation.isAnimationFinished(stateTime)) {
                    currentFrame = idleFrame;
                }
                break;
        }
    }

    @Override
    public void draw(SpriteBatch batch) {
        float x = obstacle.getX();
        float y = obstacle.getY();
        float angle = obstacle.getAngle();
        float physicsUnits = obstacle.getPhysicsUnits();

        // During the final-hit cooldown the state is already dead or about to be, yet the
        // animation keeps drawing until the cooldown ends.
        if (state == STATE_ALIVE || isFinalHit) {
            batch.setTextureRegion(currentFrame);
        } else {
            batch.setTextureRegion(brokenFrame);
        }

        if (mesh != null) {
            transform.idt();
            // Box2D angles are radians and the affine transform takes degrees. Rotation is applied
            // before translation so the spike turns about its own center.
            transform.preRotate(angle * 180f / (float) Math.PI);
            transform.preTranslate(x * physicsUnits, y * physicsUnits);
            batch.drawMesh(mesh, transform, false);
        }
    }

    /**
     * Check if this spike is ready to trigger.
     *
     * @return true if the spike can be triggered, false otherwise
     */
    public boolean isReadyToTrigger() {
        return readyToTrigger;
    }

    /**
     * Start the spike's cooldown timer after a trap has been triggered.
     */
    public void startCooldown() {
        // The caller should invoke triggerTrap before this method, since isFinalHit decides
        // whether the full cooldown or the short break delay is used.
        readyToTrigger = false;
        if (isFinalHit) {
            cooldownTimer = HOLD_DURATION;
        } else {
            cooldownTimer = triggerCooldown;
        }
        animState = ANIM_STATE_EXTEND;
        stateTime = 0;
    }

    /**
     * For serialization, fetch the type of this class.
     *
     * @return The type of this trap
     */
    public TrapType getType() { return TrapType.SPIKE; }

    /**
     * Fetch the JSON key for the cost of this class.
     * @return The key of this trap's cost
     */
    public String getCost() {
        return "spikeCost";
    }

    public String getFixCost() {
        return "spikeFixCost";
    }

    /**
     * Trigger the trap, reducing its health if it's alive.
     */
    public void triggerTrap() {
        // Health drops by one per trigger. At zero the spike is only flagged, and it turns dead
        // when the cooldown ends in update.
        if (state == STATE_DEAD) return;

        health--;
        if (health < 1) {
            isFinalHit = true;
        }
    }

    /**
     * Fixes the trap, restoring its health and making it functional again.
     */
    public void fixTrap() {
        // Restores full health and clears every cooldown, animation and final-hit field, so a
        // spike broken mid-animation restarts cleanly in idle.
        if (obstacle != null) {
            obstacle.setActive(true);
        }

        health = startHealth;
        state = STATE_ALIVE;

        // Reset animation state
        readyToTrigger = true;
        cooldownTimer = 0;
        animState = ANIM_STATE_IDLE;
        stateTime = 0;
        currentFrame = idleFrame;

        isFinalHit = false;
    }

    /**
     * Resets the animation to idle but leaves readyToTrigger as it is. Use resetTrigger to allow
     * another trigger.
     */
    public void finishCooldown() {
        // When cooldown is finished, spike returns to idle state
        cooldownTimer = 0;
        animState = ANIM_STATE_IDLE;
        stateTime = 0;
        currentFrame = idleFrame;
    }

    public void resetTrigger() {
        readyToTrigger = true;
        animState = ANIM_STATE_IDLE;
        stateTime = 0;
        currentFrame = idleFrame;
    }
}
