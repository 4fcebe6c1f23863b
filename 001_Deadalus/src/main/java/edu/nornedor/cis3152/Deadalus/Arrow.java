package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.WeldJointDef;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.gdiac.assets.ParserUtils;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.physics2.ObstacleSprite;
import edu.nornedor.gdiac.physics2.WheelObstacle;

/**
 * A projectile whose states move one way. FLYING goes to STOPPED, or to UNSTUCK by timeout or
 * setUnstuck. Both then become QUEUED_FOR_REMOVAL once removalTimer reaches 0. Being welded
 * (isStuck) is tracked apart from state.
 */
public class Arrow extends ObstacleSprite {

    /** The various states an arrow can be in */
    public enum ArrowState {
        FLYING,
        STUCK,
        STOPPED,
        UNSTUCK,
        QUEUED_FOR_REMOVAL
    }

    /** implementation of Drag used for simulation of air drag */
    private final float dragConstant;

    /** Tracks if arrow is currently stuck to an enemy */
    private boolean isStuck = false;

    /** Reference to the enemy this arrow is stuck to */
    private Body stuckToBody = null;

    /** The joint that connects the arrow to the stuck enemy */
    private Joint stickJoint = null;

    /** Reference to the Box2D world */
    private World world;

    /** Current state of the arrow */
    private ArrowState state = ArrowState.FLYING;

    /** Timer to track removal delay */
    private float removalTimer = 0.0f;

    /** Delay before removing unstuck arrows */
    private final float REMOVAL_DELAY = 0.0f;

    /** Duration of fade-out animation in seconds */
    private final float FADE_DURATION = 0.2f;

    /** Current alpha value for fading effect (1.0 = fully visible, 0.0 = invisible) */
    private float alpha = 1.0f;

    /** Whether the arrow is currently fading out */
    private boolean fadeAnimationActive = false;

    /** Velocity threshold below which we consider an arrow to be stopped */
    private final float STOPPED_VELOCITY_THRESHOLD = 0.01f;

    /** Maximum lifetime in seconds before automatically removing the arrow */
    private final float MAX_LIFETIME = 2.0f;

    /** Time the arrow has existed */
    private float lifetime = 0.0f;

    /**
     * Creates an arrow object
     *
     * @param units     World units scale
     * @param settings  JSON settings
     * @param pos       Starting position
     * @param angle     Launch angle in radians
     */
    public Arrow(float units, JsonValue settings, Vector2 pos, float angle) {
        // Basic creation
        float tmp = settings.getFloat("offset",0.0f);
        float s = settings.getFloat("size");

        // Half the sprite size in screen units. With size 1 and units 64 this gives 32.
        float radius = s * units / 2.0f;
        float aspectRatio = 3.625f;
        // The physics shape is a circle of radius size/4 in physics units, much smaller than the
        // drawn sprite. The x offset shifts it along world x, not along the launch angle.
        obstacle = new WheelObstacle(pos.x +tmp, pos.y , s/4);
        obstacle.setDensity(settings.getFloat("density", 1.0f));
        obstacle.setPhysicsUnits(units);
        obstacle.setBullet(false);
        obstacle.setGravityScale(1.0f);
        obstacle.setUserData(this);
        obstacle.setName("arrow");
        obstacle.setBodyType(BodyDef.BodyType.DynamicBody);
        obstacle.setAngle(angle);
        obstacle.setLinearDamping(0.1f);
        obstacle.setAngularDamping(9.0f);
        obstacle.setRestitution(0.05f);
        obstacle.setFriction(0.9f);

        // Apply collision filters
        short collideBits = CollisionController.bitStringToShort(settings.getString("collide"));
        // The "exclude" list becomes the complement, so the mask collides with everything except
        // the listed categories.
        short excludeBits = CollisionController.bitStringToComplement(settings.getString("exclude"));
        Filter filter = new Filter();
        filter.categoryBits = collideBits;
        filter.maskBits = excludeBits;
        // In Box2D, fixtures sharing the same negative group never collide, so arrows pass through
        // each other.
        filter.groupIndex = -1;

        obstacle.setFilterData(filter);
        // Set velocity
        float speed = settings.getFloat("speed", 0.0f);
        float vx = (float)Math.cos(angle) * speed;
        float vy = (float)Math.sin(angle) * speed;
        obstacle.setVX(vx);
        obstacle.setVY(vy);
        this.debug = ParserUtils.parseColor(settings.get("debug"),Color.WHITE);
        // The drawn rectangle is 4 radii wide and starts 3 radii behind the body, with height
        // width/3.625. With radius 32 this is x -96, width 128, height about 35.3.
        mesh.set(-radius*3,-radius/2.0f, (radius* 4), radius*4/aspectRatio);
        this.dragConstant = 0.1f;
    }

    /**
     * Sets the Box2D world for the arrow
     */
    public void setWorld(World world) {
        this.world = world;
    }

    /**
     * Makes the arrow stick to an enemy body
     */
    public boolean stickTo(Body targetBody) {
        // Fails without change if setWorld was never called or the arrow is already welded. An
        // arrow can hold at most one joint.
        if (world == null || targetBody == null || isStuck) {
            return false;
        }

        // The flags are set before the joint is created, so the catch clears them again if
        // creation throws.
        try {
            // Mark as stuck
            isStuck = true;
            stuckToBody = targetBody;

            WeldJointDef weldJointDef = new WeldJointDef();
            weldJointDef.bodyA = targetBody;
            weldJointDef.bodyB = getObstacle().getBody();

            // The weld anchor is 0.3 units ahead of the body centre along its local x axis, which
            // is treated as the tip.
            Vector2 arrowTip = getObstacle().getBody().getWorldPoint(new Vector2(0.3f, 0f));
            weldJointDef.initialize(weldJointDef.bodyA, weldJointDef.bodyB, arrowTip);
            // Overrides the angle set by initialize with the current relative angle, so the arrow
            // keeps its present orientation against the target.
            weldJointDef.referenceAngle = weldJointDef.bodyB.getAngle() - weldJointDef.bodyA.getAngle();

            stickJoint = world.createJoint(weldJointDef);

            return true;
        } catch (Exception e) {
            // Reset stuck state
            isStuck = false;
            stuckToBody = null;
            return false;
        }
    }

    @Override
    public void update(float dt) {
        // Update flying arrows (orientation and drag)
        if (state == ArrowState.FLYING) {
            Body body = getObstacle().getBody();
            if (body == null) {
                return; // Safety check
            }

            // Get forward Direction
            Vector2 X = body.getWorldVector(new Vector2(1.0f, 0.0f));
            // Get direction of Travel
            Vector2 v = body.getLinearVelocity();
            // This call turns v into a unit direction in place. After it, v holds the direction
            // and speed holds the magnitude.
            float speed = normalize(v);

            // Drag
            float cosTheta = dot(v, X);
            // The drag is largest when the arrow flies sideways (cosTheta 0) and zero when it
            // points along its travel. Applied behind the centre, it swings the nose into the
            // direction of flight.
            float F = (1.0f - Math.abs(cosTheta)) * speed * speed * dragConstant * body.getMass();
            Vector2 point = body.getWorldPoint(new Vector2(-1.4f, 0.0f));
            Vector2 dragForce = mul(v, -F);

            body.applyForce(dragForce, point, true);

            checkIfStopped();
        }

        // Handle unstuck arrow removal delay
        if (state == ArrowState.UNSTUCK || state == ArrowState.STOPPED) {
            removalTimer -= dt;
            if (removalTimer <= 0) {
                // Mark as ready for removal
                state = ArrowState.QUEUED_FOR_REMOVAL;
            }

            // Update fade animation
            updateFadeAnimation(dt);
        }

        // Check if arrow should be automatically removed due to lifetime
        lifetime += dt;
        // The lifetime check runs after the FLYING branch, so a flight that times out becomes
        // UNSTUCK in the same update.
        if (lifetime > MAX_LIFETIME && state == ArrowState.FLYING) {
            // Mark as unstuck and start fade animation
            state = ArrowState.UNSTUCK;
            removalTimer = REMOVAL_DELAY;
            startFadeAnimation();
        }
    }

    /**
     * Starts the fade-out animation
     */
    private void startFadeAnimation() {
        fadeAnimationActive = true;
        alpha = 1.0f;
    }

    /**
     * Updates the fade-out animation
     */
    private void updateFadeAnimation(float dt) {
        if (fadeAnimationActive) {
            // Decrease alpha based on elapsed time
            alpha -= dt / FADE_DURATION;
            if (alpha < 0.0f) {
                alpha = 0.0f;
            }
        }
    }

    /**
     * Draw the arrow
     */
    @Override
    public void draw(SpriteBatch batch) {
        // Save original color
        Color originalColor = batch.getColor().cpy();

        // Apply fading effect if animation is active
        if (fadeAnimationActive) {
            Color fadedColor = new Color(originalColor);
            fadedColor.a = alpha;
            batch.setColor(fadedColor);
        }

        // Draw the arrow
        super.draw(batch);

        // Restore original color
        batch.setColor(originalColor);
    }

    public float dot(Vector2 A, Vector2 B) {
        return A.x * B.x + A.y * B.y;
    }

    /**
     * This mutates v. A zero vector is left as is and returns 0.
     */
    public float normalize(Vector2 v) {
        float length = (float)Math.sqrt(v.x * v.x + v.y * v.y);

        if (length > 0.0f) {
            v.x /= length;
            v.y /= length;
        }

        return length;
    }

    public Vector2 mul(Vector2 v, float scalar) {
        return new Vector2(v.x * scalar, v.y * scalar);
    }

    public Body getStuckToBody() {
        return stuckToBody;
    }

    /**
     * Uses the post-drag velocity against a threshold of 0.01. Only a FLYING arrow can move to
     * STOPPED.
     */
    private void checkIfStopped() {
        // If already in STOPPED or QUEUED_FOR_REMOVAL state, no need to check again
        if (state != ArrowState.FLYING) {
            return;
        }

        Body body = getObstacle().getBody();
        if (body == null) {
            return;
        }

        // Check linear velocity magnitude
        Vector2 v = body.getLinearVelocity();
        float speed = v.len();

        // If speed is below threshold, consider the arrow stopped
        if (speed < STOPPED_VELOCITY_THRESHOLD) {
            state = ArrowState.STOPPED;
            // Start removal timer
            removalTimer = REMOVAL_DELAY;
            // Start fade animation
            startFadeAnimation();
        }
    }

    /**
     * Remove sticking joint and set unstuck status
     */
    public void unstick() {
        // Does nothing unless the arrow is welded. It destroys the joint only when both the joint
        // and the world exist.
        if (!isStuck) return;

        // Remove the weld joint if it exists
        if (stickJoint != null && world != null) {
            world.destroyJoint(stickJoint);
            stickJoint = null;
        }

        // Update status
        isStuck = false;
        stuckToBody = null;
    }

    public boolean isUnstuck() {
        return state == ArrowState.UNSTUCK || state == ArrowState.QUEUED_FOR_REMOVAL;
    }

    public boolean isStopped() {
        return state == ArrowState.STOPPED || state == ArrowState.QUEUED_FOR_REMOVAL;
    }

    public boolean isReadyForRemoval() {
        return state == ArrowState.QUEUED_FOR_REMOVAL;
    }

    /**
     * Always drops any weld. It changes state only from FLYING, so STOPPED or already-removing
     * arrows keep their timers.
     */
    public void setUnstuck() {
        if (isStuck) unstick();

        if (state == ArrowState.FLYING) {
            state = ArrowState.UNSTUCK;
            removalTimer = REMOVAL_DELAY;
            // Start the fade animation when explicitly turned unstuck
            startFadeAnimation();
        }
    }

    public boolean isStuck() {
        return isStuck;
    }
}
