package edu.nornedor.cis3152.goneastray.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.gdiac.assets.ParserUtils;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.graphics.Texture2D;
import edu.nornedor.gdiac.math.Path2;
import edu.nornedor.gdiac.math.PathFactory;
import edu.nornedor.gdiac.physics2.CapsuleObstacle;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

import java.util.Iterator;

/**
 * Player avatar for the platform game.
 *
 * We extend ObstacleSprite and scale the model by JSON values.
 */
public class PlayerModel extends ObstacleSprite {
    private final JsonValue data;

    // Physics constants
/** The character avatar width */
    private float width;
    /** The character avatar height */
    private float height;
    /** The factor to multiply by the input */
    private float force;
    /** The amount to slow the character down */
    private float damping;
    /** The maximum character speed */
    private float maxspeed;
    /** Identifier to allow us to track the sensor in ContactListener */
    private String sensorName;

    /** The impulse for the character jump */
    private float jump_force;
    /** Cooldown (in animation frames) for jumping */
    private int jumpLimit;

    /** Whether we are facing right */
    private boolean faceRight;
    /** How long until we can jump again */
    private int jumpCooldown;
    /** Whether the player is actively holding the jump button */
    private boolean isJumping;
    /** Whether the player is in the air and actively jumping up */
    private boolean isTrueJumping;
    /** Whether the player was jumping on the last animation frame */
    private boolean oneJump;

    private boolean isGrounded;

    private boolean isCharging;

    private boolean isAttach;


    /** How long the jump has been charged */
    private float jumpDuration;
    /** The rate of the jump force */
    private int jumpMult;
    /** The step size to charge the jump */
    private float jumpStep;
    /** The direction of the jump*/
    private float jumpAngle;

    /** The laika's orientation relative to last platform*/
    private Vector2 lastNormal;

    /** The normal direction to the laika's weight vector */
    private Vector2 groundNormal;

    /** The time since last angle change*/
    private float timeSinceLastAngleChange = 0.2f;

    /** The angle change time cooldown*/
    private float angleCooldown = 0.1f;

    /** If the laika apply gravity action or not */
    private boolean applyGravity = false;
    /** The time since laika has been exerting force */
    private float normalizetime = 0.0f;
    // The current orientation of the player as dot product of laika's up direction and its 0 - last normal
    public float contactorientation;
    // Which side laika is currently moving on the platform
    //1: right, -1:left
    public float contactside;
    /** The wireframe shape for the sensor */
    private Path2 sensorOutline;
    /** The color of the sensor */
    private Color sensorColor;

    /** Cache for internal force calculations */
    private final Vector2 forceCache = new Vector2();
    /** Cache for affine transforms (with flipping) */
    private final Affine2 flipCache = new Affine2();

    // Textures for the avatar
    /** The jump meter textures*/
    private TextureRegion meterZero;
    private TextureRegion meterOne;
    private TextureRegion meterTwo;
    private TextureRegion meterThree;
    /** Identifier to allow us to track the left/right sensors in ContactListener */
    private String leftSensorName;
    private String rightSensorName;
    /** Identifier to allow us to track the top sensors in ContactListener */
    private String topSensorName;
    /** The wireframe shape for the left sensor */
    private Path2 leftSensorOutline;
    /** The wireframe shape for the right sensor */
    private Path2 rightSensorOutline;
    /** The wireframe shape for the top sensor */
    private Path2 topSensorOutline;

    private Animation<TextureRegion> idleAnimation;
    private Animation<TextureRegion> chargeAnimation;
    private Animation<TextureRegion> jumpAnimation;

    private float animationTime = 0;
    /** The current frame for animation */
    public TextureRegion currFrame;
    private Animation<TextureRegion> currAnimation;
    private Array<TextureRegion> jumpArray;
    private Array<TextureRegion> idleArray;
    private Array<TextureRegion> chargeArray;
    /** Sprite sheets shared by every player, loaded once */
    private static Texture jumpSpriteSheet;
    private static Texture idleSpriteSheet;
    private static Texture chargeSpriteSheet;

    /**
     * Sets the meter textures
     *
     */
    public void setJumpMeterTextures(TextureRegion zero, TextureRegion one, TextureRegion two, TextureRegion three){
        meterZero = zero;
        meterOne = one;
        meterTwo = two;
        meterThree = three;
    }

    /**
     * Returns true if the character should jump now
     *
     * This is only true WHILE the charater is on the ground, after the
     * jump button has been released with a charged jump.
     *
     * We need to retain "knowledge" of whether the player is holding the
     * button from the last frame of animation.
     *
     * @return true if the character should jump now
     */
    public boolean isJumping() {
        // A jump fires on the frame the button is up again after charging while still grounded and
        // off cooldown.
        return !isJumping && isGrounded && jumpCooldown <= 0 && jumpDuration > 0;
    }

    /**
     * @return true if the player has actually jumped at this frame
     */
    public boolean isTrueJumping() {
        return isTrueJumping;
    }

    /**
     * Sets whether the character is actively jumping
     *
     * @param value  whether the character is actively jumping
     * @return true if the jump button was just released
     */
    public boolean setJumping(boolean value) {
        // Release is detected by the change from held to not held; the charge is kept so
        // isJumping() can fire on this release.
        if (isJumping && !value) {
            isJumping = value;
            return true;
        }

        isJumping = value;
        if (value && isGrounded) {
            // Charge only accumulates while grounded and the button is held, by jumpStep per call.
            jumpDuration += jumpStep;
        }
        return false;
    }

    /**
     * Returns true if the character is on the ground.
     *
     * @return true if the character is on the ground.
     */
    public boolean isGrounded() {
        return isGrounded;
    }

    /**
     * Sets whether the character is on the ground.
     *
     * Leaving the ground resets the jump charge.
     *
     * @param value whether the character is on the ground.
     */
    public void setGrounded(boolean value) {
        if (!value) {
            // Leaving the ground drops any partial charge, so a charge cannot carry over into the
            // air.
            jumpDuration = 0;
        }
        isGrounded = value;
    }

    /**
     * Returns the current char movement force.
     *
     * @return the current char movement force.
     */
    public float getForce() {return this.force;}

    /**
     * Returns the current damping
     *
     * @return the current damping
     */
    public float getDamping() {return this.damping;}

    /**
     * Returns the name of the ground sensor
     *
     * This is used by ContactListener
     *
     * @return the name of the ground sensor
     */
    public String getSensorName() {
        return sensorName;
    }

    /**
     * Returns true if the character is facing right
     *
     * @return true if the character is facing right
     */
    public boolean isFacingRight() {
        return faceRight;
    }

    public void setJumpAngle(float angle) {this.jumpAngle = angle;}

    // Gravity Methods
    public Vector2 getLastNormal(){return lastNormal;}

    /**
     * Copies into the held vector so callers keep ownership of their argument and getLastNormal's
     * reference stays stable.
     */
    public void setLastNormal(Vector2 lastnormal) {this.lastNormal.set(lastnormal);}

    public Vector2 getGroundNormal(){return groundNormal;}

    /**
     * Copies into the held vector for the same reason as setLastNormal.
     */
    public void setGroundNormal(Vector2 groundnormal) {this.groundNormal.set(groundnormal);}

    public float getTimeSinceLastAngleChange(){return timeSinceLastAngleChange;}

    public void setTimeSinceLastAngleChange(float time) {this.timeSinceLastAngleChange = time;}

    public float getAngleCooldown() {return angleCooldown;}

    public boolean isApplyGravity() {return applyGravity;}

    public void setApplyGravity(boolean apply) {this.applyGravity = apply;}

    public boolean isAttach() {return this.isAttach;}

    public void setAttach(boolean value) {this.isAttach = value;}

    public float getNormalizetime(){
        return normalizetime;
    }

    public void setNormalizetime(float time) {
        this.normalizetime = time;
    }



    /**
     * Creates a new laika avatar at the given position.
     *
     * The size is expressed in physics units NOT pixels.  In order for
     * drawing to work properly, you MUST set the drawScale. The drawScale
     * converts the physics units to pixels.
     *
     * @param units  The physics scaling factor for this level
     * @param x  Initial x position of the avatar center (in physics units)
     * @param y  Initial y position of the avatar center (in physics units)
     * @param data PlayerModel data loaded from a JSON file
     */
    public PlayerModel(float units, float x, float y, JsonValue data) {
        super();
        this.data = data;
        // Internal constants
        JsonValue debugInfo = data.get("debug");
        float s = data.getFloat("size");
        float size = s*units;
        // Capsule size is the JSON size times the inner ratios, in physics units.
        width = s*data.get("inner").getFloat(0);
        height = s*data.get("inner").getFloat(1);
        obstacle = new CapsuleObstacle(x,y,width,height);
        ((CapsuleObstacle)obstacle).setTolerance(debugInfo.getFloat("tolerance",0.5f));
        obstacle.setDensity(data.getFloat("density",0));
        obstacle.setFriction(data.getFloat("friction",0));
        obstacle.setRestitution(data.getFloat("restitution",0));

        // Fixed rotation keeps contacts from spinning the body; orientation can only be changed by
        // setting the angle directly.
        obstacle.setFixedRotation(true);
        obstacle.setPhysicsUnits(units);
        obstacle.setUserData(this);
        obstacle.setName("laika");

        Filter player = new Filter();
        player.categoryBits = 0x0001;
        // With this mask the player only collides with category 0x0002 fixtures.
        player.maskBits = 0x0002;
        obstacle.setFilterData(player);

        debug  = ParserUtils.parseColor(debugInfo.get("avatar"), Color.WHITE);
        sensorColor = ParserUtils.parseColor(debugInfo.get("sensor"), Color.WHITE);

        maxspeed = data.getFloat("maxspeed",0);
        damping = data.getFloat("damping",0);
        force = data.getFloat("force",0);
        jump_force = data.getFloat("jump_force",0);
        jumpLimit = data.getInt("jump_cool",0);
        // jumpMult bounds the charge; applyForce and draw both use jumpDuration modulo this value.
        jumpMult = data.getInt("jump_mult",5);
        jumpStep = data.getFloat("jump_step",0.1f);
        isGrounded = false;
        isJumping = false;
        faceRight = true;
        lastNormal = new Vector2();
        groundNormal = new Vector2();

        jumpCooldown = 0;
        jumpDuration = 0;
        this.mesh.set(-size/2, -size/2, size, size);

        jumpArray = new Array<TextureRegion>();
        idleArray = new Array<TextureRegion>();
        chargeArray = new Array<TextureRegion>();

        // Laika jumping animation
        if (jumpSpriteSheet == null) {
            jumpSpriteSheet = new Texture(Gdx.files.internal("laika/laika_jump.png"));
        }

        JsonReader jumpReader = new JsonReader();
        JsonValue jumpData = jumpReader.parse(Gdx.files.internal("laika/laika_jump.json"));

        Iterator<JsonValue> jumpFrames = jumpData.get("frames").iterator();


        while (jumpFrames.hasNext()) {
            JsonValue frame = jumpFrames.next();

            int framex = frame.get("frame").getInt("x");
            int framey = frame.get("frame").getInt("y");
            // These locals shadow the width and height fields only inside the loop; the fields
            // keep the capsule size.
            int width = frame.get("frame").getInt("w");
            int height = frame.get("frame").getInt("h");

            TextureRegion region = new TextureRegion(jumpSpriteSheet, framex, framey, width, height);

            jumpArray.add(region);
        }

        // Every frame lasts 0.1 seconds; frames play in the order listed in the JSON.
        jumpAnimation = new Animation<TextureRegion>(0.1f, jumpArray);

        // Laika idle animation
        if (idleSpriteSheet == null) {
            idleSpriteSheet = new Texture(Gdx.files.internal("laika/laika_idle.png"));
        }

        JsonReader idleReader = new JsonReader();
        JsonValue idleData = idleReader.parse(Gdx.files.internal("laika/laika_idle.json"));

        Iterator<JsonValue> idleFrames = idleData.get("frames").iterator();


        while (idleFrames.hasNext()) {
            JsonValue frame = idleFrames.next();

            int framex = frame.get("frame").getInt("x");
            int framey = frame.get("frame").getInt("y");
            int width = frame.get("frame").getInt("w");
            int height = frame.get("frame").getInt("h");

            TextureRegion region = new TextureRegion(idleSpriteSheet, framex, framey, width, height);

            idleArray.add(region);
        }

        idleAnimation = new Animation<TextureRegion>(0.1f, idleArray);

        // Laika charging animation
        if (chargeSpriteSheet == null) {
            chargeSpriteSheet = new Texture(Gdx.files.internal("laika/laika_squat.png"));
        }

        JsonReader chargeReader = new JsonReader();
        JsonValue chargeData = chargeReader.parse(Gdx.files.internal("laika/laika_squat.json"));

        Iterator<JsonValue> chargeFrames = chargeData.get("frames").iterator();


        while (chargeFrames.hasNext()) {
            JsonValue frame = chargeFrames.next();

            int framex = frame.get("frame").getInt("x");
            int framey = frame.get("frame").getInt("y");
            int width = frame.get("frame").getInt("w");
            int height = frame.get("frame").getInt("h");

            TextureRegion region = new TextureRegion(chargeSpriteSheet, framex, framey, width, height);

            chargeArray.add(region);
        }

        chargeAnimation = new Animation<TextureRegion>(0.1f, chargeArray);

        animationTime = 0;
        currAnimation = idleAnimation;
        // Looping is on for idle, so any animationTime maps to a valid frame.
        currFrame = currAnimation.getKeyFrame(animationTime, true);
        isCharging = false;

    }

    /**
     * Creates the ground, left, right and top sensor fixtures on the body,
     * along with their debug outlines.
     *
     * The body must already exist.
     */
    public void createSensor() {
        // Create ground sensor
        Vector2 sensorCenter = new Vector2(0, -height/2);
        FixtureDef sensorDef = new FixtureDef();
        sensorDef.friction = 1f;
        sensorDef.density = data.getFloat("density",0);
        sensorDef.isSensor = true;

        JsonValue sensorjv = data.get("sensor");
        // The sensor half-width is the shrink factor times half the body width; h is used directly
        // as a half-extent.
        float w = sensorjv.getFloat("shrink",0)*width/2;
        float h = sensorjv.getFloat("height",0);
        PolygonShape sensorShape = new PolygonShape();
        sensorShape.setAsBox(w, h, sensorCenter, 0.0f);
        sensorDef.shape = sensorShape;
        Body body = obstacle.getBody();
        // createFixture copies the shape data, so sensorShape can be replaced for the next sensor.
        Fixture sensorFixture = body.createFixture( sensorDef );
        sensorFixture.setFriction(1f);
        sensorName = "ground_sensor";
        sensorFixture.setUserData(sensorName);

        Vector2 leftCenter = new Vector2(-width/2, 0);
        sensorShape = new PolygonShape();
        // The side sensors swap w and h, making them tall and thin along the body edge.
        sensorShape.setAsBox(h, w, leftCenter, 0.0f);
        sensorDef.shape = sensorShape;

        Fixture leftSensor = body.createFixture( sensorDef );
        leftSensorName = "left_sensor";
        leftSensor.setUserData(leftSensorName);

        Vector2 rightCenter = new Vector2(width/2, 0);
        sensorShape = new PolygonShape();
        sensorShape.setAsBox(h, w, rightCenter, 0.0f);
        sensorDef.shape = sensorShape;

        Fixture rightSensor = body.createFixture( sensorDef );
        rightSensorName = "right_sensor";
        rightSensor.setUserData(rightSensorName);

        Vector2 topCenter = new Vector2(0, height/2);
        sensorShape = new PolygonShape();
        sensorShape.setAsBox(w, h, topCenter, 0.0f);
        sensorDef.shape = sensorShape;

        Fixture topSensor = body.createFixture( sensorDef );
        topSensorName = "top_sensor";
        topSensor.setUserData(topSensorName);


        float u = obstacle.getPhysicsUnits();
        PathFactory factory = new PathFactory();
        sensorOutline = new Path2();
        // Debug outlines are built in pixels by multiplying by the physics units, offset from each
        // sensor center.
        factory.makeRect((sensorCenter.x-w/2)*u, (sensorCenter.y-h/2)*u, w*u, h*u, sensorOutline);
        leftSensorOutline = new Path2();
        factory.makeRect((leftCenter.x-h/2)*u, (leftCenter.y-w/2)* u, h*u, w*u, leftSensorOutline);
        rightSensorOutline = new Path2();
        factory.makeRect((rightCenter.x-h/2)*u, (rightCenter.y-w/2)* u, h*u, w*u, rightSensorOutline);
        topSensorOutline = new Path2();
        factory.makeRect((topCenter.x-w/2)*u, (topCenter.y-h/2)*u, w*u, h*u, topSensorOutline);


    }


    /**
     * Applies the jump impulse to the body of this laika
     *
     * The impulse scales with how long the jump was charged.
     */
    public void applyForce() {
        // No impulse is applied while the body is inactive.
        if (!obstacle.isActive()) {
            return;
        }

        // Jumping!
        Vector2 pos = obstacle.getPosition();
        Body body = obstacle.getBody();
        if (isJumping()) {
            forceCache.set(0, 1);
            forceCache.setAngleRad(jumpAngle);
            // The impulse grows with the charge modulo jumpMult, divided by 100. For example with
            // jump_force 500, jumpDuration 2.3 and jumpMult 5, the impulse is 500 times 2.3 over
            // 100, which is 11.5. A charge that reaches jumpMult wraps to 0.
            forceCache.scl(jump_force*(jumpDuration % jumpMult) /100);

            body.applyLinearImpulse(forceCache,pos,true);
            // Clearing the charge right after the impulse makes isJumping() false, so the jump
            // cannot repeat on the next step.
            jumpDuration = 0;
        }
    }

    /**
     * Updates the object's physics state (NOT GAME LOGIC).
     *
     * We use this method to reset cooldowns.
     *
     * @param dt Number of seconds since last animation frame
     */
    @Override
    public void update(float dt) {
       
        // Apply cooldowns
        if (isJumping()) {
            // While a jump is possible the cooldown stays at jumpLimit, and afterwards it counts
            // down by one frame per update.
            jumpCooldown = jumpLimit;
        } else {
            jumpCooldown = Math.max(0, jumpCooldown - 1);
        }

        // The animation is picked before isCharging is read, so the charge animation shows one
        // frame after the key state changes.
        animationUpdate();
        animationTime += dt;
        isCharging = Gdx.input.isKeyPressed(Input.Keys.SPACE);

        if (currAnimation == jumpAnimation) {
            // Jump and charge animations do not loop and hold their last frame.
            currFrame = currAnimation.getKeyFrame(animationTime, false);
        } else if (currAnimation == chargeAnimation) {
            currFrame = currAnimation.getKeyFrame(animationTime, false);
        } else {
            currFrame = currAnimation.getKeyFrame(animationTime, true);
        }



        super.update(dt);
    }

    private void animationUpdate() {
        Animation<TextureRegion> prevAnimation = currAnimation;
        if (!isGrounded) {
            currAnimation = jumpAnimation;
        } else if (isCharging) {
            currAnimation = chargeAnimation;
        } else {
            currAnimation = idleAnimation;
        }
        if (currAnimation != prevAnimation) {
            animationTime = 0;
        }
    }

    /**
     * Draws the physics object.
     *
     * We overload this method to draw the jump meter while the jump
     * button is held. We use the fixture height instead of the mesh.
     *
     * @param batch Drawing context
     */
    @Override
    public void draw(SpriteBatch batch) {
        if (faceRight) {
            this.flipCache.setToScaling(1, 1);
        } else {
            this.flipCache.setToScaling(-1, 1);
        }

        super.draw(batch, flipCache);

        // If we are charging a jump, draw the jump meter
        if (isJumping) {
            float pixelsPerUnit = obstacle.getPhysicsUnits();
            Vector2 player = obstacle.getPosition();
            float angle = obstacle.getAngle();
            float offsetX = width * pixelsPerUnit * 0.3f;
            float offsetY = -height * pixelsPerUnit * 0.5f;

            float rotatedX = (float) (offsetX * Math.cos(angle) - offsetY * Math.sin(angle));
            float rotatedY = (float) (offsetX * Math.sin(angle) + offsetY * Math.cos(angle));

            float x = player.x * pixelsPerUnit + rotatedX;
            float y = player.y * pixelsPerUnit + rotatedY;
            // The meter fills from 0 to 1 over one charge cycle of jumpMult and shares the wrap
            // with applyForce.
            float progress = (jumpDuration % jumpMult) / jumpMult;
            float meterHeight = height * progress;

            // The filled part is cropped from the bottom of a 32-pixel-tall texture, so the meter
            // grows upward from the player's foot.
            batch.draw(meterThree.getTexture(), x, y, 0, 0, 30, meterHeight * pixelsPerUnit, 1, 1, (angle * 180 / (float) Math.PI),
                    0, 32 - (int)(meterHeight * pixelsPerUnit), 30, (int)(meterHeight * pixelsPerUnit), false, false);
            batch.draw(meterZero.getTexture(), x, y, 0, 0, 30, 32, 1, 1, (angle * 180 / (float) Math.PI),
                    0, 0, 30, 32, false, false);
        }
    }

    /**
     * Draws the outline of the physics body.
     *
     * This method can be helpful for understanding issues with collisions.
     *
     * @param batch Drawing context
     */
    @Override
    public void drawDebug(SpriteBatch batch) {
        super.drawDebug(batch);
        if (sensorOutline != null) {
            batch.setTexture(Texture2D.getBlank());
            batch.setColor(sensorColor);
            Vector2 p = obstacle.getPosition();
            float angle = obstacle.getAngle();
            float u = obstacle.getPhysicsUnits();
            transform.idt();
            // Rotation is applied before translation so the sensors turn about the body center,
            // matching their fixtures.
            transform.preRotate( angle*180/(float)Math.PI );
            transform.preTranslate(p.x*u, p.y*u);
            batch.outline(sensorOutline, transform);
            batch.outline(leftSensorOutline, transform);
            batch.outline(rightSensorOutline, transform);
            batch.outline(topSensorOutline, transform);
        }
    }
}
