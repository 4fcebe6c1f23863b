package edu.nornedor.cis3152.pirat.entity_object;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.cis3152.pirat.AnimationController;
import edu.nornedor.gdiac.assets.ParserUtils;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.graphics.Texture2D;
import edu.nornedor.gdiac.math.Path2;
import edu.nornedor.gdiac.math.PathFactory;
import edu.nornedor.gdiac.physics2.CapsuleObstacle;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

/**
 * The pirate enemy that will track the player. */
public class Pirate extends ObstacleSprite {
    /** The JSON data for the pirate */
    private final JsonValue data;
    /** The sensor fixture attach to our object */
    private Fixture groundSensor;
    private Fixture leftWallSensor;
    private Fixture rightWallSensor;
    /** The outline of the sensor (used for debugging) */
    private Path2 groundSensorOutline;
    private Path2 leftWallSensorOutline;
    private Path2 rightWallSensorOutline;
    /** The current color to tint the sensor */
    private Color sensorColor;
    /** Cache to record pirate's next force before Box2d update world*/
    private final Vector2 forceCache = new Vector2();
    /** Reusable cache for rendering reflected textures */
    private final Affine2 flipCache = new Affine2();
    /** Animator for the pirate */
    private AnimationController anim;
    /** The animation atlas, loaded once and shared by all pirates */
    private static TextureAtlas sharedAtlas;
    /** Time passed (used for frame selection) */
    private float stateTime;
    /** The identifier of this pirate, used in its sensor names */
    private int id;
    private String groundSensorName;
    private String leftWallSensorName;
    private String rightWallSensorName;
    private float width;
    private float height;
    /** The number of ground contacts touching the ground sensor */
    private int numGrounded;
    private int leftWalls;
    private int rightWalls;
    /** The current horizontal movement of the pirate */
    private float movement;
    /** Is facing right? */
    private boolean faceRight;
    /** Is player detected */
    private boolean playerDetected;
    /** The speed up to which the pirate is pushed by its walk force */
    private float walkSpeed;
    /** The force applied to the pirate left/right */
    private float walkForce;
    /** The drag to apply when in air */
    private float airDrag;
    /** The drag to apply when on ground */
    private float groundDrag;
    /** Whether we are actively pirate walking */
    private boolean isRunning;

    /**
     * Returns the sensor fixture associated with the pirate's feet.
     *
     * @return the sensor fixture associated with the pirate's feet.
     */
    public Fixture getGroundSensor() {
        return groundSensor;
    }
    public Fixture getLeftWallSensor() { return leftWallSensor; }
    public Fixture getRightWallSensor() { return rightWallSensor; }

    /**
     * Returns the name of the ground sensor for the pirate
     *
     * @return the name of the ground sensor for the pirate
     */
    public String getGroundSensorName() {
        return groundSensorName;
    }
    public String getLeftWallSensorName() { return leftWallSensorName; }
    public String getRightWallSensorName() { return rightWallSensorName; }

    /**
     * Returns the identifier of this pirate
     *
     * @return the identifier of this pirate
     */
    public int getId() {
        return id;
    }

    public float getWidth() { return width; }
    public float getHeight() { return height; }

    /**
     * Returns true if the pirate is touching the ground.
     *
     * @return true if the pirate is touching the ground.
     */
    public boolean isGrounded() {
        return numGrounded > 0;
    }

    public boolean leftBlocked() {
        return leftWalls > 0;
    }
    public boolean rightBlocked() {
        return rightWalls > 0;
    }

    /**
     * Returns the current horizontal movement of the pirate
     *
     * This is the movement direction multiplied by the walk force.
     *
     * @return the current horizontal movement of the pirate
     */
    public float getMovement() {
        return movement;
    }

    /**
     * Returns true if the pirate is actively pirate walking.
     *
     * @return true if the pirate is actively pirate walking.
     */
    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Returns true if the pirate is detected a player.
     *
     * @return true if the pirate detected a player
     */
    public boolean isDetected() { return playerDetected; }

    /**
     * Returns true if the pirate is facing right.
     *
     * @return true if the pirate is facing right.
     */
    public boolean isFacingRight() {
        return faceRight;
    }

    /**
     * Increment the number of ground contacts used by isGrounded
     */
    public void incGround() { numGrounded++; }
    /** Reduce count */
    public void decGround() {
        // Counts, not flags, because several fixtures can touch the sensor at once. Every
        // decrement must match an earlier increment, or isGrounded stays wrong.
        numGrounded--;
    }
    public void incLeftWall() { leftWalls++;}
    /**
     * Same pairing rule as decGround. Unbalanced calls leave leftBlocked stuck.
     */
    public void decLeftWall() { leftWalls--; }
    public void incRightWall() { rightWalls++; }
    /**
     * Same pairing rule as decGround. Unbalanced calls leave rightBlocked stuck.
     */
    public void decRightWall() { rightWalls--; }

    /**
     * Set the movement direction of this pirate.
     *
     * This is a value between -1 and 1.  This value will be multiplied
     * to the horizontal force.
     *
     * @param value the movement direction of this pirate.
     */
    public void setMovement(float value) {
        // Stores the scaled force, not the raw direction, so applyForce can use it directly. A
        // value of 0 leaves the facing unchanged.
        movement = value*walkForce;
        // Change facing if appropriate
        if (movement < 0) {
            faceRight = false;
        } else if (movement > 0) {
            faceRight = true;
        }
    }

    /**
     * Set the detection state (whether the player is in the pirate's sensor zone).
     *
     * @param value the detect of this pirate.
     */
    public void setDetected(boolean value) {
        playerDetected = value;
    }
    /**
     * Set the facingRight state.
     *
     * @param value direction to be facing after the function call.
     */
    public void setFacingRight(boolean value) {
        faceRight = value;
    }

    /**
     * Create a new pirate with the given physics units
     *
     * @param units The physics units
     * @param data  The JSON value with the pirate attributes
     * @param x     Initial x position in world coordinates
     * @param y     Initial y position in world coordinates
     * @param id    The unique identifier
     */
    public Pirate(float units, JsonValue data, float x, float y, int id) {

        this.data = data;
        this.id = id;
        JsonValue debugInfo = data.get("debug");

        float scale = data.getFloat("size");
        float size = scale * units;
        // inner holds the capsule's width and height in physics units before scaling.
        width = scale * data.get("inner").getFloat( 0);
        height  = scale * data.get("inner").getFloat( 1);

        obstacle = new CapsuleObstacle(x, y, width, height);

        ((CapsuleObstacle) obstacle).setTolerance(debugInfo.getFloat("tolerance", 0.5f));
        obstacle.setDensity(data.getFloat( "density", 0 ));
        obstacle.setFriction(data.getFloat( "friction", 0 ));
        obstacle.setRestitution(data.getFloat( "restitution", 0 ));
        // Fixed rotation keeps the capsule upright, so the sensor offsets stay below and beside
        // the body.
        obstacle.setFixedRotation(true);
        obstacle.setPhysicsUnits(units);
        obstacle.setUserData(this);
        obstacle.setName("pirate");

        airDrag = data.getFloat("air_drag", 0);
        groundDrag = data.getFloat( "ground_drag", 0 );
        walkSpeed = data.getFloat("walk_speed", 0);
        // Defaults to 1, so with no walk_force entry setMovement uses the direction itself as the
        // force.
        walkForce = data.getFloat("walk_force", 1);

        debug = ParserUtils.parseColor(debugInfo.get("avatar"), Color.WHITE);
        sensorColor = ParserUtils.parseColor(debugInfo.get("sensor"), Color.WHITE);
        // All pirates share one atlas, and every frame named Pirate becomes the looping walk
        // animation.
        if (sharedAtlas == null) {
            sharedAtlas = new TextureAtlas("atlas/animations.atlas");
        }
        TextureAtlas animationAtlas = sharedAtlas;
        Array<TextureRegion> walkFrames = new Array<>(animationAtlas.findRegions("Pirate"));
        anim = new AnimationController();
        anim.add("walk", 0.08f, walkFrames, Animation.PlayMode.LOOP);
        anim.play("walk");
        isRunning = false;
        faceRight = true;
        playerDetected = false;

        // The id suffix makes each pirate's sensor names distinct, so contact handling can tell
        // pirates apart by fixture user data.
        groundSensorName = "pirate_ground_sensor_" + this.id;
        leftWallSensorName = "pirate_left_wall_sensor_" + this.id;
        rightWallSensorName = "pirate_right_wall_sensor_" + this.id;
        leftWallSensorOutline = new Path2();
        rightWallSensorOutline = new Path2();
        groundSensorOutline = new Path2();
        // The sprite mesh is sized from size (scale times units), not from the capsule dimensions.
        this.mesh.set(-size*0.8F, -size/2,size*1.1F,size*1.2F);
    }

    /**
     * Create the ground and wall sensor fixtures of this pirate and their outlines.
     */
    public void createSensors() {
        // Ground Sensor
        float hx = width/3.0f;
        float hy = 0.05f;
        // The ground sensor is a thin strip two thirds of the body width, centred on the bottom
        // edge.
        groundSensor = createSensor(groundSensorName, groundSensorOutline, new Vector2(0,-height/2), hx, hy);

        hx = 0.05f;
        // The wall sensors are thin strips half the body height, centred on the side edges.
        hy = height/4;
        // Right Wall Sensor
        rightWallSensor = createSensor(rightWallSensorName, rightWallSensorOutline, new Vector2(width/2,0), hx, hy);

        // Left Wall Sensor
        leftWallSensor = createSensor(leftWallSensorName, leftWallSensorOutline, new Vector2(-width/2,0), hx, hy);
    }

    /**
     * Needs a body, so it must run after the obstacle is activated. The shape is in physics units,
     * and the outline is the same box scaled into screen units.
     */
    private Fixture createSensor(String name, Path2 outline, Vector2 center, float hx, float hy) {
        FixtureDef sensorDef = new FixtureDef();
        sensorDef.density = 0.0f;
        sensorDef.isSensor = true;
        PolygonShape sensorShape = new PolygonShape();
        sensorShape.setAsBox(hx, hy, center, 0.0f);
        sensorDef.shape = sensorShape;

        Fixture sensorFixture = obstacle.getBody().createFixture( sensorDef );
        // Contact handling identifies this fixture by its name string.
        sensorFixture.setUserData(name);

        float u = obstacle.getPhysicsUnits();
        PathFactory factory = new PathFactory();
        factory.makeRect((center.x-hx)*u, (center.y-hy)*u,
                hx*2.0f*u, hy*2.0f*u, outline);

        return sensorFixture;
    }

    /**
     * Applies the force to the body of this pirate
     *
     * This method should be called after the force attribute is set.
     */
    public void applyForce() {
        // Inactive bodies get no forces, drag included.
        if (!obstacle.isActive()) {
            return;
        }

        // Damp out pirate motion
        Vector2 pos = obstacle.getPosition();
        Body body = obstacle.getBody();
        float vx = obstacle.getVX();
        // Drag is applied before the walk force. Both calls reuse forceCache, and each is handed
        // to Box2D before the cache is overwritten.
        applyDrag(vx);

        // Only push while below walk speed in the movement direction
        if (vx * Math.signum(movement) < walkSpeed) {
            forceCache.set(movement, 0);
            body.applyForce(forceCache, pos, true);
        }

    }

    /**
     * Applies the drag to pirate is in air/ground
     *
     */
    private void applyDrag(float relativeVel){
        Body body = obstacle.getBody();
        Vector2 pos = obstacle.getPosition();

        // If pirate is on ground
        if (isGrounded()) {
            // pirate is moving faster than walk speed or in the opposite direction, apply drag
            if (relativeVel * movement <= 0 || Math.abs(relativeVel) > walkSpeed ) {
                // Drag is proportional and opposite to velocity. For example, groundDrag 2 and vx
                // 3 give a force of -6.
                forceCache.set(-groundDrag * relativeVel, 0);
                body.applyForce(forceCache, pos, true);
            }
        } else {
            // Only dampen if they are trying to change direction
            if (relativeVel * movement < 0) {
                forceCache.set(-airDrag * relativeVel, 0);
                body.applyForce(forceCache, pos, true);
            }
        }
    }

    public void update(float dt) {
        super.update(dt);
        TextureRegion frame;
        // The frame is read before anim.update, so the region drawn lags the animation by one
        // step. A null frame keeps the previous region.
        frame = anim.getFrame();
        stateTime += dt;
        anim.update(dt);
        if (frame == null) {
            return;
        }
        setTextureRegion(frame);
    }

    public void draw(SpriteBatch batch) {

        // Draw the sprite
        if(!faceRight){
            // The atlas art faces left, so facing right needs the horizontal flip.
            flipCache.setToScaling(1,1); //facing left
        }
        else{
            flipCache.setToScaling(-1,1); //facing right
        }
        // A fixed 22-unit offset applied after the flip, so it lands in the flipped space.
        flipCache.translate(22,0);
        super.draw(batch,flipCache);
    }

    /**
     * Draw the wall sensor outlines for this pirate
     *
     * @param batch The SpriteBatch to draw with.
     */
    public void drawDebug(SpriteBatch batch) {
        super.drawDebug(batch);

        if (rightWallSensorOutline != null) {
            batch.setTexture(Texture2D.getBlank());
            batch.setColor(sensorColor);

            Vector2 pos = obstacle.getPosition();
            float angle = obstacle.getAngle();
            float units = obstacle.getPhysicsUnits();
            // Rebuilds the body's transform for each outline, since the outlines are stored
            // relative to the body centre.
            transform.idt();
            // Box2D angles are in radians. For example, pi/2 becomes 90 degrees here.
            transform.preRotate((float) (angle * 180.0f / Math.PI));
            transform.preTranslate(pos.x * units, pos.y * units);
            batch.outline(rightWallSensorOutline, transform);

        }

        if (leftWallSensorOutline != null) {
            batch.setTexture(Texture2D.getBlank());
            batch.setColor(sensorColor);

            Vector2 pos = obstacle.getPosition();
            float angle = obstacle.getAngle();
            float units = obstacle.getPhysicsUnits();
            transform.idt();
            transform.preRotate((float) (angle * 180.0f / Math.PI));
            transform.preTranslate(pos.x * units, pos.y * units);
            batch.outline(leftWallSensorOutline, transform);

        }
    }
}
