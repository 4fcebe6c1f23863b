/*
 * Drives the player rat: a capsule physics body with sensor fixtures, movement forces, cooldowns
 * and an animation state machine. The constructor reads tuning values from the JSON asset, builds
 * the capsule and registers one animation per CharacterState name, with the texture atlas shared
 * by every instance. createSensors needs the body to exist, since it adds fixtures to
 * obstacle.getBody(). Callers feed input through the setters and contact counters; applyForce
 * turns that into forces and impulses relative to any platform underfoot. update counts down
 * cooldowns, mirrors the forward chew sensor to the facing side and picks the animation frame.
 */
package edu.nornedor.cis3152.pirat.entity_object;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.cis3152.pirat.AnimationController;
import edu.nornedor.cis3152.pirat.InputController;
import edu.nornedor.gdiac.assets.ParserUtils;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.graphics.Texture2D;
import edu.nornedor.gdiac.math.Path2;
import edu.nornedor.gdiac.math.PathFactory;
import edu.nornedor.gdiac.physics2.CapsuleObstacle;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The player avatar for the platform game.
 */
public class Ratticus extends ObstacleSprite {
    /** The corresponding field in the asset file */
    private final JsonValue data;
    /** Animation atlas shared by every rat, loaded on first use. */
    private static TextureAtlas animationAtlas;

    // Dimensions
    private float width;
    private float height;

    /** The physics constants */
    private float walkForce;
    /**
     * Multiplied by the velocity relative to the platform to get the opposing ground force in
     * applyDrag.
     */
    private float groundDrag;
    private float airDrag;
    /**
     * Upper bound on the absolute horizontal velocity, enforced at the end of applyForce.
     */
    private float maxSpeed;
    /**
     * Relative speed above which walking force stops and ground drag is applied even while input
     * pushes the same way.
     */
    private float walkSpeed;
    /**
     * Size of the upward impulse applied when isJumping() is true.
     */
    private float jumpForce;
    /**
     * Gravity scale used when neither climbing nor rising with jump held.
     */
    private float jumpDamping;
    /**
     * Cooldowns count update calls, not seconds: each is reloaded while its action is requested
     * and drops by one per update otherwise.
     */
    private int   jumpLimit;
    private int chewLimit;

    /**
     * Horizontal force already scaled by walkForce * 2; its sign also sets facing.
     */
    private float movement;
    /**
     * Scaled by walkForce here, then halved in applyForce and used directly as vertical velocity
     * while climbing.
     */
    private float climbMovement;

    /** Whether the avatar is facing right */
    private boolean faceRight;
    /** The current jump cooldown */
    private int jumpCooldown;

    /** Whether the avatar is dead */
    private boolean isDead;

    /** How long until we can chew again */
    private int chewCooldown;

    /** Whether the avatar is jumping */
    private boolean isJumping;

    /** Whether the avatar is holding jump */
    private boolean isHoldingJump;

    /** Whether we are actively chewing */
    private boolean isChewing;

    /** Whether the avatar is currently on the ground */
    private boolean isGrounded;

    /** Whether the avatar is currently on a ladder */
    private boolean isClimbing;

    /** How long until we can shoot again */
    private int throwLimit;
    /** Whether the avatar is shooting */
    private boolean isThrowing;

    /** Cooldown (in animation frames) for shooting */
    private int throwCooldown;

    /**
     * Plain counters with no clamping here, so callers keep them from going below zero.
     */
    private int knives;
    private int chews;

    /** Cache object for flipping the sprite horizontally */
    private final Affine2 flipCache = new Affine2();
    /** Cache object for applying forces */
    private final Vector2 forceCache = new Vector2();

    /** All the sensors of Ratticus */
    private Fixture groundSensor;
    /**
     * Null until createSensors runs.
     */
    private Fixture chewSensor;
    private Fixture upChewSensor;
    private Fixture downChewSensor;
    /**
     * Each name is set as the user data of its fixture so contact handling can tell the sensors
     * apart; the chew names match the ChewDirection ids.
     */
    private String groundSensorName;
    private String chewSensorName;
    private String upChewSensorName;
    private String downChewSensorName;

    /**
     * Filled in screen units by the sensor factory methods and drawn, relative to the body, by
     * drawDebug.
     */
    private Path2 groundSensorOutline;
    private Path2 chewSensorOutline;
    private Path2 upChewSensorOutline;
    private Path2 downChewSensorOutline;

    /** Draw sensor colors */
    private Color sensorColor;

    /**
     * Maps each chew direction to the user-data string of its sensor fixture.
     */
    public enum ChewDirection {
        FORWARD("chew_sensor"), UP("up_chew_sensor"), DOWN("down_chew_sensor");
        private final String sensorId;

        ChewDirection(String sensorId) {
            this.sensorId = sensorId;
        }
        public String getSensorId() {
            return sensorId;
        }
        /**
         * Linear scan over the three values; any id without a match, such as the ground sensor
         * name "rat_sensor", gives null.
         */
        public static ChewDirection sensorToDirection(String sensorId) {
            for (ChewDirection dir : ChewDirection.values()) {
                if (dir.sensorId.equals(sensorId)) {
                    return dir;
                }
            }
            return null;
        }
    }

    /** Can we chew anything */
    private Map<ChewDirection, ArrayList<ObstacleSprite>> chewTargets;

    /**
     * Platform velocity seen on the previous applyForce, so only its change is passed to the rat.
     */
    private Vector2 platformVelocity;
    /** Which platform (if any) are we standing on */
    private ObstacleSprite platform;

    /**
     * Contact counts rather than flags, so overlapping grounds or ladders work; the rat counts as
     * grounded while numGrounded > 0, and each inc needs a matching dec.
     */
    private int numGrounded, numLadders;

    /**
     * Each name also serves as the key of its animation in the controller.
     */
    public enum CharacterState {
        IDLE, WALK, JUMP, CHEW, DEAD, LOOKUP, LOOKUP_IDLE, LOOKDOWN, LOOKDOWN_IDLE, VICTORY
    }
    /**
     * nextState is the candidate chosen each update; currentState is the one last passed to the
     * animation controller.
     */
    private CharacterState nextState;
    private CharacterState currentState;
    /**
     * Requested by callers; update switches to VICTORY once it sees the flag.
     */
    private boolean victory;

    private AnimationController anim;
    /**
     * Size in screen units (size times physics units), used to place the drawing mesh.
     */
    private float size;

    public void setVictory(boolean flag) {
        victory = flag;
    }

    public boolean getVictory() {
        return victory;
    }

    /**
     * Returning on an unchanged state means play is only called on a real change, not every frame.
     */
    public void setState(CharacterState state) {
        if (this.currentState == state) return;
        this.currentState = state;
        anim.play(state.name());
    }

    public void incGround() { numGrounded++; }

    public void decGround() { numGrounded--; }

    public void incLadder() { numLadders++; }

    public void decLadder() { numLadders--; }

    public float getWidth() { return width; }

    public float getHeight() { return height; }

    /**
     * Example: value -1 with walkForce 20 gives movement -40 and faces left; a value of 0 leaves
     * facing as it was.
     */
    public void setMovement(float value) {
        movement = value * walkForce * 2;
        if (movement < 0) faceRight = false;
        else if (movement > 0) faceRight = true;
    }

    /**
     * Example: value 1 with walkForce 20 stores 20, which applyForce halves to a vertical velocity
     * of 10.
     */
    public void setClimbMovement(float value) { climbMovement = value * walkForce; }

    /**
     * True only while requested and the cooldown has run out; update reloads throwCooldown
     * whenever this returns true.
     */
    public boolean isThrowing() {
        return isThrowing && throwCooldown <= 0;
    }

    public void setThrowing(boolean value) {
        isThrowing = value;
    }

    public boolean isDead() { return isDead; }

    public void setDead(boolean value) { isDead = value; }

    /**
     * chewCooldown is only reloaded by chew(), so this stays false until that many updates have
     * passed.
     */
    public boolean isChewing() { return isChewing && chewCooldown <= 0; }

    public void setChewing(boolean value) { isChewing = value; }

    /**
     * Lists are made lazily per direction; adding the same sprite twice stores it twice, and
     * removeChewTarget removes one occurrence.
     */
    public void addChewTarget(ChewDirection dir, ObstacleSprite value) {
        chewTargets.computeIfAbsent(dir, k -> new ArrayList<>()).add(value);
    }

    public void removeChewTarget(ChewDirection dir, ObstacleSprite value) {
        if (chewTargets.containsKey(dir)) {
            chewTargets.get(dir).remove(value);
        }
    }

    /**
     * A direction with no list gets a fresh empty list that is not stored in the map, so changes
     * to it are lost.
     */
    public ArrayList<ObstacleSprite> getChewTargets(ChewDirection dir) {
        return chewTargets.getOrDefault(dir, new ArrayList<>());
    }

    /**
     * Needs a request, ground contact and an expired cooldown all at once.
     */
    public boolean isJumping() {
        return isJumping && isGrounded() && jumpCooldown <= 0;
    }

    public void setJumping(boolean value) { isJumping = value; }

    /**
     * Only reports a held jump while airborne; on the ground it is always false.
     */
    public boolean isHoldingJump() {return isHoldingJump && !isGrounded();}

    public void setHoldingJump(boolean value) { isHoldingJump = value;}

    public boolean isGrounded() { return numGrounded > 0; }

    public boolean isOnLadder() { return numLadders > 0; }

    public boolean isClimbing() { return isClimbing; }

    public void setClimbing(boolean value) { isClimbing = value; }

    public String getGroundSensorName() { return groundSensorName; }

    public Fixture getChewSensor() {
        return chewSensor;
    }

    public Fixture getUpChewSensor() {
        return upChewSensor;
    }

    public Fixture getDownChewSensor() {
        return downChewSensor;
    }

    /**
     * Fixed order forward, up, down; entries are null before createSensors.
     */
    public List<Fixture> getAllChewSensors() {
        List<Fixture> sensors = new ArrayList<>();
        sensors.add(chewSensor);
        sensors.add(upChewSensor);
        sensors.add(downChewSensor);
        return sensors;
    }

    public Fixture getGroundSensor() {
        return groundSensor;
    }

    public boolean isFacingRight() { return faceRight; }

    public int getKnives() { return knives; }

    public void setKnives(int knives) { this.knives = knives; }

    public void addKnife() { knives++; }

    public void removeKnife() { knives--; }

    public int getChews() { return chews; }

    public void setChews(int chews) { this.chews = chews; }

    public void addChew() { chews++; }

    public void removeChew() { chews--; }

    /**
     * Creates a new player avatar at the given position.
     */
    public Ratticus(float x, float y, float units, JsonValue data) {
        this.data = data;
        // The "debug" block must be present, since its values are read without a null check.
        JsonValue debugInfo = data.get("debug");
        // Create the capsule obstacle
        float s = data.getFloat("size");
        size = s * units;
        width  = s * data.get("inner").getFloat( 0 );
        height = s * data.get("inner").getFloat( 1 );
        obstacle = new CapsuleObstacle(x,y, width, height);
        ((CapsuleObstacle)obstacle).setTolerance(debugInfo.getFloat( "tolerance", 0.5f ));
        obstacle.setDensity(data.getFloat( "density", 0 ));
        obstacle.setFriction(data.getFloat( "friction", 0 ));
        obstacle.setRestitution(data.getFloat( "restitution", 0 ));
        // Keeping the capsule upright keeps the sensor offsets at the feet, head and side.
        obstacle.setFixedRotation(true);
        obstacle.setPhysicsUnits(units);
        // Lets contact handling get this Ratticus back from the body.
        obstacle.setUserData(this);
        obstacle.setName("ratticus");

        debug = ParserUtils.parseColor(debugInfo.get("avatar"), Color.WHITE);
        sensorColor = ParserUtils.parseColor(debugInfo.get("sensor"), Color.WHITE);

        maxSpeed = data.getFloat( "max_speed", 0 );
        airDrag = data.getFloat( "air_drag", 0 );
        groundDrag = data.getFloat( "ground_drag", 0 );
        walkSpeed = data.getFloat( "walk_speed", 0 );
        walkForce = data.getFloat( "walk_force", 0 );
        jumpForce = data.getFloat( "jump_force", 0 );
        jumpDamping = data.getFloat("jump_force", 1);
        // Cooldown limits are in update calls, because update decrements by one each call.
        jumpLimit = data.getInt( "jump_cool", 0 );
        throwLimit = data.getInt( "shot_cool", 0 );
        chewLimit = data.getInt( "chew_cool", 0 );

        // Loaded by the first rat built and reused by every later one.
        if (animationAtlas == null) {
            animationAtlas = new TextureAtlas("atlas/animations.atlas");
        }
        Array<TextureRegion> walkFrames = new Array<>(animationAtlas.findRegions("Walk_Frame"));
        Array<TextureRegion> chewFrames = new Array<>(animationAtlas.findRegions("Chew_Frame"));
        Array<TextureRegion> victoryFrames = new Array<>(animationAtlas.findRegions("Victory_Frame"));
        Array<TextureRegion> deathFrames = new Array<>(animationAtlas.findRegions("Death_Frame"));
        Array<TextureRegion> lookUpFrames = new Array<>(animationAtlas.findRegions("Lookup_Frame"));
        Array<TextureRegion> lookDownFrames = new Array<>(animationAtlas.findRegions("Lookdown_Frame"));

        // Idle and the two look-idle states each show frame index 4 of their sequence as a single
        // looping frame.
        TextureRegion idleFrame = animationAtlas.findRegion("Walk_Frame", 4);
        TextureRegion jumpFrame = animationAtlas.findRegion("Jump_Frame");

        anim = new AnimationController();
        // Durations are seconds per frame; NORMAL mode is used for chew, look, victory and death
        // so update can ask whether they finished, while the rest loop.
        anim.add(CharacterState.WALK.name(), 0.08f, walkFrames, Animation.PlayMode.LOOP);
        anim.add(CharacterState.IDLE.name(), 0.08f, new Array<>(new TextureRegion[]{idleFrame}), Animation.PlayMode.LOOP);
        anim.add(CharacterState.JUMP.name(), 0.08f, new Array<>(new TextureRegion[]{jumpFrame}), Animation.PlayMode.LOOP);
        anim.add(CharacterState.LOOKUP.name(), 0.08f, lookUpFrames, Animation.PlayMode.NORMAL);
        anim.add(CharacterState.LOOKUP_IDLE.name(), 0.08f, new Array<>(new TextureRegion[]{animationAtlas.findRegion("Lookup_Frame", 4)}), Animation.PlayMode.LOOP);
        anim.add(CharacterState.LOOKDOWN.name(), 0.08f, lookDownFrames, Animation.PlayMode.NORMAL);
        anim.add(CharacterState.LOOKDOWN_IDLE.name(), 0.08f, new Array<>(new TextureRegion[]{animationAtlas.findRegion("Lookdown_Frame", 4)}), Animation.PlayMode.LOOP);
        anim.add(CharacterState.CHEW.name(), 0.25f, chewFrames, Animation.PlayMode.NORMAL);
        anim.add(CharacterState.VICTORY.name(), 0.1f, victoryFrames, Animation.PlayMode.NORMAL);
        anim.add(CharacterState.DEAD.name(), 0.1f, deathFrames, Animation.PlayMode.NORMAL);

        nextState = CharacterState.IDLE;
        // currentState is still null here, so setState does call play.
        setState(CharacterState.IDLE);

        isGrounded = false;
        isThrowing = false;
        isJumping = false;
        faceRight = true;

        this.chewTargets = new HashMap<>();

        platformVelocity = new Vector2();
        platform = null;

        throwCooldown = 0;
        jumpCooldown = 0;

        groundSensorName = "rat_sensor";
        chewSensorName = "chew_sensor";
        upChewSensorName = "up_chew_sensor";
        downChewSensorName = "down_chew_sensor";

        upChewSensorOutline = new Path2();
        chewSensorOutline = new Path2();
        groundSensorOutline = new Path2();
        downChewSensorOutline = new Path2();

        // Mesh rectangle offsets derived from size; update restores these same values for every
        // state except VICTORY and DEAD.
        this.mesh.set(-size, -size * 0.9f, size * 1.5f, size * 1.7f);
    }

    /**
     * Center is in physics units relative to the body and setAsBox takes half extents. The outline
     * is its screen-unit rectangle from the lower-left corner: center (0,-0.5), hx 0.2, hy 0.05, u
     * 32 gives (-6.4, -17.6, 12.8, 3.2).
     */
    public Fixture createRectSensor(String name, Path2 outline, Vector2 center, float hx, float hy) {
        FixtureDef sensorDef = new FixtureDef();
        sensorDef.density = data.getFloat( "density", 0 );
        sensorDef.isSensor = true;

        PolygonShape sensorShape = new PolygonShape();
        sensorShape.setAsBox(hx, hy, center,0.0f);
        sensorDef.shape = sensorShape;

        Body body = obstacle.getBody();
        Fixture sensorFixture = body.createFixture( sensorDef );
        // The name is the only marker contact code has to recognise this fixture.
        sensorFixture.setUserData(name);

        float u = obstacle.getPhysicsUnits();
        PathFactory factory = new PathFactory();
        factory.makeRect((center.x-hx)*u, (center.y-hy)*u, hx*2*u, hy*2*u, outline);

        return sensorFixture;
    }

    /**
     * Same pattern as the rectangle sensor, with zero density and a circle outline scaled by the
     * physics units.
     */
    public Fixture createCircleSensor(String name, Path2 outline, Vector2 center, float radius) {
        FixtureDef sensorDef = new FixtureDef();
        sensorDef.density = 0;
        sensorDef.isSensor = true;

        CircleShape circleShape = new CircleShape();
        circleShape.setPosition(center);
        circleShape.setRadius(radius);
        sensorDef.shape = circleShape;

        Fixture circleSensorFixture = obstacle.getBody().createFixture(sensorDef);
        circleSensorFixture.setUserData(name);

        float u = obstacle.getPhysicsUnits();
        PathFactory factory = new PathFactory();
        factory.makeCircle(center.x*u, center.y*u, radius*u, outline);

        return circleSensorFixture;
    }

    /**
     * Example: shrink 0.6 and width 0.6 give hx 0.18, so the ground sensor is narrower than the
     * capsule and sits at its bottom edge. The three chew circles share radius r at the right
     * side, the top and the bottom; update moves the side one when the rat faces left.
     */
    public void createSensors() {

        float r = data.get("chew-sensor").getFloat("radius", 0);
        float hx = data.get("sensor").getFloat("shrink",0) * width/2.0f;
        float hy = data.get("sensor").getFloat("height", 0);

        groundSensor = createRectSensor(groundSensorName, groundSensorOutline, new Vector2(0, -height / 2),hx, hy);

        chewSensor = createCircleSensor(chewSensorName, chewSensorOutline, new Vector2(width/2, 0), r);
        upChewSensor = createCircleSensor(upChewSensorName, upChewSensorOutline, new Vector2(0, height/2), r);
        downChewSensor = createCircleSensor(downChewSensorName, downChewSensorOutline, new Vector2(0, -height/2), r);
    }

    /**
     * Clearing resets the stored velocity, so on the next platform the whole platform velocity is
     * added in the first step: a platform moving at 2 adds 2.
     */
    public void setPlatform(ObstacleSprite platform) {
        this.platform = platform;

        if (platform == null) platformVelocity.setZero();
    }

    public void applyForce() {
        // Inactive bodies get no forces at all.
        if (!obstacle.isActive()) {
            return;
        }

        Vector2 pos = obstacle.getPosition();
        Body body = obstacle.getBody();

        // If we are on a platform then match platform motion and maybe apply platform motion
        if (platform != null) {
            // sub then scl(-1) yields new minus old: old (1,0) and new (3,0) add (2,0) to the rat,
            // so it only inherits the change in platform speed.
            Vector2 newPlatformVel = platform.getObstacle().getLinearVelocity();
            Vector2 deltaPlatformVel = platformVelocity.sub(newPlatformVel).scl(-1);
            obstacle.setLinearVelocity(obstacle.getLinearVelocity().add(deltaPlatformVel));

            // A fresh copy is kept, because sub above changed platformVelocity in place.
            platformVelocity = new Vector2(platform.getObstacle().getLinearVelocity());
        }

        float platformVel = platform == null ? 0 : platform.getObstacle().getVX();
        // Horizontal speed relative to the platform, or absolute speed with no platform.
        float relativeVel = obstacle.getVX() - platformVel;
        applyDrag(relativeVel, platformVel);

        // Walk force applies only while speed in the pushed direction is below walkSpeed: with
        // walkSpeed 3, relativeVel 4 pushing right adds nothing, but pushing left gives -4 < 3 and
        // applies. With movement 0 the force is zero anyway.
        if (relativeVel * Math.signum(movement) < walkSpeed) {
            forceCache.set(movement, 0);
            body.applyForce(forceCache,pos,true);
        }

        // Jumping takes priority over climbing; update also sees isJumping() and reloads
        // jumpCooldown, which ends further impulses.
        if (isJumping()) {
            forceCache.set(0, jumpForce);
            body.applyLinearImpulse(forceCache,pos,true);
        } else if (isClimbing) {
            forceCache.set(0, (climbMovement / 2));
            body.setLinearVelocity(body.getLinearVelocity().x, forceCache.y);
        }

        if (isClimbing()) {
            obstacle.setGravityScale(0.0f);
        } else {
            // No gravity on ladders; 1.6 while jump is held and vertical velocity is not negative;
            // jumpDamping in every other case.
            if (isHoldingJump() && !(obstacle.getVY() < 0)) {
                obstacle.setGravityScale(1.6f);
            } else {
                obstacle.setGravityScale(jumpDamping);
            }
        }

        // Velocity too high, clamp it
        float vx = obstacle.getVX();
        // The sign is kept: vx -7 with maxSpeed 5 becomes -5. The cap is on absolute speed, not
        // speed relative to the platform.
        if (maxSpeed < Math.abs(vx)) {
            obstacle.setVX(Math.signum(vx) * maxSpeed);
        }
    }

    /**
     * relativeVel was worked out before this call, so the drag below still uses it after vx is
     * snapped to the platform.
     */
    private void applyDrag(float relativeVel, float platformVel) {
        Body body = obstacle.getBody();
        Vector2 pos = obstacle.getPosition();

        // AVATAR GOES WITH THE PLATFORM!
        if ((isGrounded() || isClimbing) && movement == 0.0f) {
            getObstacle().setVX(platformVel);
        }

        // Apply air drag
        if (!isGrounded() && !isClimbing) {
            // Air with no input gets half drag: airDrag 2, relativeVel 3 gives -3. Pushing against
            // the motion adds full drag on top.
            if (movement == 0) {
                forceCache.set(-airDrag/2 * relativeVel, 0);
                body.applyForce(forceCache,pos,true);
            }

            if (relativeVel * movement < 0) {
                forceCache.set(-airDrag * relativeVel, 0);
                body.applyForce(forceCache,pos,true);
            }
        } else { // Adding friction to the ground
            // Ground drag applies with no input, against the motion, or above walkSpeed:
            // groundDrag 10 and relativeVel 4 with walkSpeed 3 give -40.
            if (relativeVel * movement <= 0 || Math.abs(relativeVel) > walkSpeed) {
                forceCache.set(-groundDrag*relativeVel, 0);
                body.applyForce(forceCache,pos,true);
            }
        }
    }

    @Override
    public void update(float dt) {
        // Example: jumpLimit 30 sets 30 on a jump, then counts 29, 28, ... and isJumping() stays
        // false until it reaches 0.
        jumpCooldown  = isJumping() ? jumpLimit : Math.max(0, jumpCooldown -1);
        throwCooldown = isThrowing() ? throwLimit : Math.max(0, throwCooldown -1);
        chewCooldown = Math.max(0, chewCooldown -1);
        // The forward chew circle moves to the side the rat faces by negating its x offset; the
        // check is skipped before createSensors.
        if (chewSensor != null) {
            Vector2 pos = ((CircleShape) chewSensor.getShape()).getPosition();
            if ((pos.x < 0 && isFacingRight()) ||
                    pos.x >= 0 && !isFacingRight()) {
                ((CircleShape) chewSensor.getShape()).setPosition(new Vector2(-pos.x, pos.y));
            }
        }
        super.update(dt);
        anim.update(dt);

        // Victory and death frames use their own mesh rectangle; all other states use the default
        // set in the constructor.
        if (currentState == CharacterState.VICTORY) {
            this.mesh.set(-size * 0.9f, -size * 0.6f, size * 1.3f, size * 1.6f);
        } else if (currentState == CharacterState.DEAD) {
            this.mesh.set(-size * 0.9f, -size * 0.6f, size * 1.5f, size * 1.8f);
        } else {
            this.mesh.set(-size, -size * 0.9f, size * 1.5f, size * 1.7f);
        }

        InputController input = InputController.getInstance();
        ChewDirection dir = ChewDirection.FORWARD;

        if (input.lookingUp()) {
            dir = ChewDirection.UP;
        } else if (input.lookingDown()) {
            dir = ChewDirection.DOWN;
        }

        // No need to check for other conditions if dead or victory
        if (currentState == CharacterState.DEAD || currentState == CharacterState.VICTORY) {
            setTextureRegion(anim.getFrame());
            return;
        }
        // Victory is checked before death, so it wins when both are set.
        if (victory) {
            setState(CharacterState.VICTORY);
            return;
        }
        if (isDead()) {
            setState(CharacterState.DEAD);
            return;
        }

        // Determine the next state
        if (!isGrounded()) {
            nextState = CharacterState.JUMP;
        } else if (input.didLookUp()){
            nextState = CharacterState.LOOKUP;
        } else if (input.didLookDown()) {
            nextState = CharacterState.LOOKDOWN;
        } else if (input.getHorizontal() != 0) {
            nextState = CharacterState.WALK;
        } else {
            nextState = CharacterState.IDLE;
        }

        // If in chew state, continue to chew
        if (currentState == CharacterState.CHEW && chewCooldown != 0 && isGrounded()) {
            if (input.getHorizontal() != 0) setState(CharacterState.WALK);
            if (!anim.isFinished(CharacterState.CHEW.name(), anim.getStateTime())) {
                setTextureRegion(anim.getFrame());
                return;
            } else nextState = CharacterState.IDLE;
        }

        // If already looking, continue to look up frames, and switch to LOOKUP_IDLE/LOOKDOWN_IDLE
        if (currentState == CharacterState.LOOKUP || currentState == CharacterState.LOOKDOWN) {
            if (input.getHorizontal() != 0) setState(CharacterState.WALK);
            if ((anim.isFinished(CharacterState.LOOKUP.name(), anim.getStateTime()) && input.lookingUp()) && !isGrounded()) {
                setState(CharacterState.LOOKUP_IDLE);
                return;
            } else if ((anim.isFinished(CharacterState.LOOKDOWN.name(), anim.getStateTime()) && input.lookingDown()) && !isGrounded()) {
                setState(CharacterState.LOOKDOWN_IDLE);
                return;
            } else if (input.lookingUp() || input.lookingDown()) {
                setTextureRegion(anim.getFrame());
                return;
            } else nextState = CharacterState.IDLE;
        }

        // If already looking, and on the ground, continue to look up/down for the idle frame
        if ((currentState == CharacterState.LOOKUP_IDLE || currentState == CharacterState.LOOKDOWN_IDLE) && isGrounded()) {
            if (input.getHorizontal() != 0) setState(CharacterState.WALK);
            if (input.lookingUp()) {
                setTextureRegion(anim.getFrame());
                return;
            } else if (input.lookingDown()) {
                setTextureRegion(anim.getFrame());
                return;
            } else nextState = CharacterState.IDLE;
        }

        if (nextState != currentState) {
            setState(nextState);
        }
        setTextureRegion(anim.getFrame());
    }

    /**
     * Sets the chew cooldown, which keeps update in CHEW until it runs out or the animation ends,
     * and makes isChewing() false meanwhile.
     */
    public void chew() {
        setState(CharacterState.CHEW);
        chewCooldown = chewLimit;
    }

    /**
     * Draws the avatar to the batch, flipping it when facing left.
     *
     * @param batch 	The sprite batch
     */
    @Override
    public void draw(SpriteBatch batch) {
        // An x scale of -1 mirrors the sprite when facing left.
        if (faceRight) {
            flipCache.setToScaling(1.0f,1.0f);
        } else {
            flipCache.setToScaling(-1.0f,1.0f);
        }
        super.draw(batch, flipCache);
    }

    /**
     * Draws the physics object together with the outlines of its sensors.
     *
     * @param batch The sprite batch
     */
    @Override
    public void drawDebug(SpriteBatch batch) {
        // Each outline was built relative to the body origin, so each transform rotates by the
        // body angle in degrees and then moves to the body position in screen units.
        super.drawDebug(batch);

        // Ground Sensor
        if (groundSensorOutline != null) {
            batch.setTexture(Texture2D.getBlank());
            batch.setColor(sensorColor);
            Vector2 p = obstacle.getPosition();
            float a = obstacle.getAngle();
            float u = obstacle.getPhysicsUnits();

            // Recompute the sensor position.
            transform.idt();
            transform.preRotate((float)(a*180.0f/Math.PI));
            transform.preTranslate(p.x*u,p.y*u);
            batch.outline(groundSensorOutline, transform);
        }

        // Chew Sensors
        if (chewSensorOutline != null) {
            batch.setTexture(Texture2D.getBlank());
            batch.setColor(sensorColor);
            Vector2 p = obstacle.getPosition();
            float a = obstacle.getAngle();
            float u = obstacle.getPhysicsUnits();

            // Recompute the sensor position.
            transform.idt();
            transform.preRotate((float)(a*180.0f/Math.PI));
            transform.preTranslate(p.x*u,p.y*u);
            // Facing left shifts the forward outline by -width*u, from width/2*u to -width/2*u,
            // matching the mirrored fixture; facing right it shifts by (1, 1).
            transform.preTranslate(!isFacingRight() ? -width * u : 1, 1);
            batch.outline(chewSensorOutline, transform);
        }
        if (upChewSensorOutline != null) {
            batch.setTexture(Texture2D.getBlank());
            batch.setColor(sensorColor);
            Vector2 p = obstacle.getPosition();
            float a = obstacle.getAngle();
            float u = obstacle.getPhysicsUnits();

            // Recompute the sensor position.
            transform.idt();
            transform.preRotate((float)(a*180.0f/Math.PI));
            transform.preTranslate(p.x*u,p.y*u);
            batch.outline(upChewSensorOutline, transform);
        }
        if (downChewSensorOutline != null) {
            batch.setTexture(Texture2D.getBlank());
            batch.setColor(sensorColor);
            Vector2 p = obstacle.getPosition();
            float a = obstacle.getAngle();
            float u = obstacle.getPhysicsUnits();

            // Recompute the sensor position.
            transform.idt();
            transform.preRotate((float)(a*180.0f/Math.PI));
            transform.preTranslate(p.x*u,p.y*u);
            batch.outline(downChewSensorOutline, transform);
        }
    }
}
