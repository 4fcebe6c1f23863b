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
 * Physics-backed cat enemy: a capsule body plus named sensor fixtures whose contact counts drive
 * grounded, wall and edge queries.
 */
public class Kitty extends ObstacleSprite {
    /** Reference to JSON data representing the cat */
    private final JsonValue data;
    /** The physics size */
    private float width;
    private float height;
    /** The id of the object*/
    private int id;
    /** The cat's movement force. */
    private float walkForce;
    /** The cat's ground drag */
    private float groundDrag;
    /** The cat's air drag*/
    private float airDrag;
    /** The cat's maximum walk speed */
    private float walkSpeed;
    /** The cat's maximum run speed */
    private float runSpeed;
    /** The cat's jump force */
    private float jumpForce;
    /** The number of frames until the cat can jump again */
    private int jumpLimit;
    /** Cache object for computing forces */
    private  final Vector2 forceCache = new Vector2();
    /** Cache object for transforming the canvas */
    private  final Affine2 flipCache = new Affine2();

    // Number of fixtures each sensor is currently touching
    private int grounds;
    /**
     * Like grounds, these counters are only raised and lowered by the inc/dec methods, so each inc
     * must be paired with one dec or the count drifts.
     */
    private int leftWalls;
    private int rightWalls;
    /**
     * Contact counts for the left and right edge sensors; zero while grounded means no floor lies
     * ahead on that side.
     */
    public int leftGrounds;
    public int rightGrounds;



    private float movement;
    private boolean isJumping;
    private boolean isRunning;

    private Fixture groundSensor;
    private  Fixture leftWallSensor;
    private  Fixture rightWallSensor;
    private  Fixture leftEdgeSensor;
    private  Fixture rightEdgeSensor;

    private Path2 groundSensorOutline;
    private Path2 leftWallSensorOutline;
    private Path2 rightWallSensorOutline;
    private Path2 leftEdgeSensorOutline;
    private Path2 rightEdgeSensorOutline;


    private String groundSensorName;
    private final String leftWallSensorName;
    private final String rightWallSensorName;
    private final String leftEdgeSensorName;
    private final String rightEdgeSensorName;

    private Color sensorColor;

    public Fixture getGroundSensor(){
        return groundSensor;
    }

    public Fixture getLeftWallSensor(){
        return leftWallSensor;
    }

    public Fixture getRightWallSensor(){
        return rightWallSensor;
    }

    public Fixture getLeftEdgeSensor(){
        return leftEdgeSensor;
    }

    public Fixture getRightEdgeSensor(){
        return rightEdgeSensor;
    }

    public String getGroundSensorName() {
        return groundSensorName;
    }

    public String getLeftWallSensorName() {
        return leftWallSensorName;
    }

    public String getRightWallSensorName() {
        return rightWallSensorName;
    }

    public String getLeftEdgeSensorName() {
        return leftEdgeSensorName;
    }

    public String getRightEdgeSensorName() {
        return rightEdgeSensorName;
    }



    /**
     * Returns the id of the object
     * @return the id of the object
     */
    public int getId() { return id; }

    /**
     * Returns the box width
     *
     * @return the box width
     */
    public float getWidth() { return width; }

    /**
     * Returns the box height
     *
     * @return the box height
     */
    public float getHeight() { return height; }

    /**
     * Returns true if the cat's ground sensor is touching the ground.
     *
     * @return true if the cat is on the ground.
     */
    public boolean isGrounded() { return grounds > 0; }

    public boolean leftBlocked() { return leftWalls > 0; }

    public boolean rightBlocked() { return rightWalls > 0; }

    /**
     * True only while standing with no floor under the left edge sensor; in the air this is always
     * false.
     */
    public boolean atLeftEdge() {return isGrounded() && leftGrounds == 0;}

    public boolean atRightEdge() {return isGrounded() && rightGrounds == 0;}


    /**
     * Returns how much force to applied to get the cat moving
     *
     * @return how much force to applied to get the cat moving
     */
    public float getMovement() { return movement; }


    /**
     * Returns true if the cat is jumping. If yes, the cat cannot move as much.
     *
     * @return true if the cat is jumping.
     */
    public boolean isJumping() {
        // A jump fires only when requested, on the ground and with the cooldown at zero, so
        // holding jump alone does not repeat it every frame.
        return isJumping && isGrounded() && jumpCooldown <= 0;
    }

    /**
     * Returns true if the cat is running.
     * @return true if the cat is running.
     */
    public boolean isRunning(){ return isRunning; }


    /** The jump cooldown. */
    private int jumpCooldown;

    /**
     * Increase the number of grounds the cat is touching
     */
    public void incGround(){ this.grounds += 1; }

    /**
     * Decrease the number of grounds the cat is touching
     */
    public void decGround(){ this.grounds -= 1; }

    /**
     * Increase the number of left walls the cat is touching
     */
    public void incLeftWall(){ this.leftWalls += 1; }

    /**
     * Decrease the number of left walls the cat is touching
     */
    public void decLeftWall(){ this.leftWalls -= 1; }

    /**
     * Increase the number of right walls the cat is touching
     */
    public void incRightWall(){ this.rightWalls += 1; }

    /**
     * Decrease the number of right walls the cat is touching
     */
    public void decRightWall(){ this.rightWalls -= 1; }

    public void incLeftGround(){ this.leftGrounds += 1; }

    public void decLeftGround(){ this.leftGrounds -= 1; }

    public void incRightGround(){ this.rightGrounds += 1; }

    public void decRightGround(){ this.rightGrounds -= 1; }

    /**
     * Sets how much force to apply to get the cat moving
     *
     * Normally, this is a value between -1 and 1.  This value is multiplied by
     * walkForce to determine the actual force, and doubled while the cat is
     * detecting.  However, this parameter can be directly controlled by the AI
     * for a different type of movement.
     *
     * @param value  how much force to apply to get the cat moving
     */
    public void setMovement(float value) {
        // Detection doubles the input before scaling, so an input of 1 with walkForce 5 gives 10
        // while detecting and 5 otherwise.
        value = (detecting) ? value * 2 : value;
        movement = value * walkForce;
        // A movement of exactly zero leaves the facing direction unchanged.
        if (movement < 0) {
            faceRight = false;
        } else if (movement > 0) {
            faceRight = true;
        }
    }

    /**
     * Sets whether the cat is actively jumping.
     *
     * This is how the player input is communicated to the avatar.  This
     * avatar does not contain any input logic of its own.
     *
     * @param value whether the cat is actively jumping.
     */
    public void setJumping(boolean value) { isJumping = value; }

    public void setRunning(boolean value) { isRunning = value; }

    
    /** The cat's facing direction */
    private boolean faceRight;

    /** Set the cat's state of detecting enemy */
    private boolean detecting;

    /** Set the cat's state of whether it can see mouse in area */
    private boolean inRange;

    /** Returns whether the cat is detecting the player */
    public boolean isDetecting() {
        return detecting;
    }

    /**
     * Set's whether the cat is actively detecting the player.
     */
    public void setDetecting(boolean value) { detecting = value; }

    /** Returns whether the cat can see the mouse in range */
    public boolean isInRange(){return inRange; }
    /** Sets if the cat can detect mouse */
    public void setInRange(boolean value){ inRange = value; }

    /**
     * Determines whether the cat is actively facing right.
     *
     * @return true if the cat is actively facing right.
     */
    public boolean isFacingRight() { return faceRight; }

    /**
     * Sets the cat's facing direction
     */
    public void setFacingRight(boolean value) { faceRight = value; }


    private final String visionSensorName;
    private Fixture visionSensor;
    public Fixture getVisionSensor() { return visionSensor; }
    public String getVisionSensorName() { return visionSensorName; }
    private Path2 visionSensorOutline;
    private Vector2 targetPos;

    private AnimationController anim;

    /** Animation atlas shared by every cat, loaded on first use. */
    private static TextureAtlas annimationAtlas;



    public void setTargetPos(Vector2 target) { this.targetPos = target; }

    public Vector2 getTargetPos() { return this.targetPos; }

    /**
     * The collision capsule is size times the "inner" pair, while sizeX and sizeY scale the drawn
     * mesh by the physics units. createSensors must be called after the body exists, since it adds
     * fixtures to it.
     */
    public Kitty(float units, JsonValue data, float x, float y, int id) {
        this.data = data;
        this.id = id;
        JsonValue debugInfo = data.get("debug");
        /*Hard coded in the JSON, Modify as needed*/
        float value = data.getFloat("size");
        float sizeX = value * units;
        float sizeY = value * units;


        this.width = value * data.get("inner").getFloat(0);
        this.height = value * data.get("inner").getFloat(1);
        // Width and height here are in physics units; the sensor layout in createSensors is
        // derived from them.
        obstacle = new CapsuleObstacle(x, y, width, height);
        ((CapsuleObstacle) obstacle).setTolerance(debugInfo.getFloat("tolerance", 0.5f));
        obstacle.setDensity(data.getFloat("density", 0));
        obstacle.setFriction(data.getFloat("friction", 0));
        obstacle.setRestitution(data.getFloat("restitution", 0));
        obstacle.setFixedRotation(true);
        obstacle.setPhysicsUnits(units);
        obstacle.setUserData(this);
        obstacle.setName("kitty");

        this.airDrag = data.getFloat("air_drag", 0);
        this.groundDrag = data.getFloat("ground_drag", 0);
        this.walkSpeed = data.getFloat("walk_speed", 0);
        this.runSpeed = data.getFloat("run_speed", 0);
        this.walkForce = data.getFloat("walk_force", 1);
        this.jumpForce = data.getFloat("jump_force", 0);
        // Cooldown is counted in update calls, not seconds.
        this.jumpLimit = data.getInt("jump_cool", 0);


        this.debug = ParserUtils.parseColor(debugInfo.get("avatar"), Color.WHITE);
        sensorColor = ParserUtils.parseColor(debugInfo.get("sensor"), Color.WHITE);

        this.detecting = false;
        this.faceRight = true;
        this.inRange = false;

        // Sensor names carry the id so contact handling can tell the sensors of several cats
        // apart.
        groundSensorName = "kitty_ground_sensor_" + this.id;
        leftWallSensorName = "kitty_left_wall_sensor_" + this.id;
        rightWallSensorName = "kitty_right_wall_sensor_" + this.id;
        leftEdgeSensorName = "kitty_left_edge_sensor_" + this.id;
        rightEdgeSensorName = "kitty_right_edge_sensor_" + this.id;
        visionSensorName = "kitty_left_vision_sensor_" + this.id;

        groundSensorOutline = new Path2();
        leftWallSensorOutline = new Path2();
        rightWallSensorOutline = new Path2();
        leftEdgeSensorOutline = new Path2();
        rightEdgeSensorOutline = new Path2();
        visionSensorOutline = new Path2();

        if (annimationAtlas == null) {
            annimationAtlas = new TextureAtlas("atlas/animations.atlas");
        }
        Array<TextureRegion> walk = new Array<>(annimationAtlas.findRegions("Cat"));
        Array<TextureRegion> run = new Array<>(annimationAtlas.findRegions("Cat_Run"));

        anim = new AnimationController();
        anim.add("walk", 0.08f, walk, Animation.PlayMode.LOOP);
        anim.add("run", 0.08f, run, Animation.PlayMode.LOOP);
        anim.play("walk");
        // The mesh is 1.2 times the size and offset down by 0.6, so the sprite extends slightly
        // past the physics shape.
        this.mesh.set(-sizeX * 0.5f, -sizeY * 0.6f, sizeX * 1.2f, sizeY * 1.2f);

    }

    /**
     * Needs an active body from the obstacle. Example with width 1 and height 2: ground sensor is
     * 0.67 wide at y -1, edge sensors are 0.6 wide centred at x ±0.8, and the vision box is 8 wide
     * and 1 tall.
     */
    public void createSensors() {
        // Ground sensor.
        float hx = (width / 3);
        float hy = 0.05f;
        Vector2 sensorCenter = new Vector2(0, -height / 2);
        groundSensor = createRectSensor(groundSensorName, groundSensorOutline, sensorCenter, hx, hy);

        // Right and left wall sensors.
        hx = 0.05f;
        hy = height / 4;
        sensorCenter = new Vector2(width / 2, 0);
        rightWallSensor = createRectSensor(rightWallSensorName, rightWallSensorOutline, sensorCenter, hx, hy);
        sensorCenter = new Vector2(-width / 2, 0);
        leftWallSensor = createRectSensor(leftWallSensorName, leftWallSensorOutline, sensorCenter, hx, hy);

        // Right and left Edge sensors.
        hx = width / 2 * 0.6f;
        hy = 0.05f;
        // Centred at 0.8 of the width with half-width 0.3 of the width, each edge sensor spans
        // from 0.5 to 1.1 widths, starting at the capsule side and reaching ahead of it.
        sensorCenter = new Vector2(width * 0.8f, -height / 2);
        rightEdgeSensor = createRectSensor(rightEdgeSensorName, rightEdgeSensorOutline, sensorCenter, hx, hy);
        sensorCenter = new Vector2(-width * 0.8f, -height / 2);
        leftEdgeSensor = createRectSensor(leftEdgeSensorName, leftEdgeSensorOutline, sensorCenter, hx, hy);

        // vision sensor
        hx = width * 4f;
        hy = height / 4;
        sensorCenter = new Vector2(0, -height / 5f);
        visionSensor = createRectSensor(visionSensorName, visionSensorOutline, sensorCenter, hx, hy);
    }

    /**
     * Adds a massless sensor box to the body and fills the outline in screen units for debug
     * drawing; the fixture's user data is the name used to identify contacts.
     */
    private Fixture createRectSensor(String name, Path2 outline, Vector2 center, float hx, float hy) {
        FixtureDef sensorDef = new FixtureDef();
        sensorDef.density = 0;
        sensorDef.isSensor = true;
        PolygonShape sensorShape = new PolygonShape();
        sensorShape.setAsBox(hx, hy, center, 0.0f);
        sensorDef.shape = sensorShape;

        Fixture sensorFixture = obstacle.getBody().createFixture(sensorDef);
        sensorFixture.setUserData(name);

        float units = obstacle.getPhysicsUnits();
        PathFactory f = new PathFactory();
        // The outline is built in body-local coordinates; drawSensor supplies the body's position
        // and rotation at draw time.
        f.makeRect((center.x - hx) * units, (center.y - hy) * units, hx * 2 * units, hy * 2 * units,outline);
            return sensorFixture;
        }


        /**
     * Applies the force to the body of this cat
     * <p>
     * This method should be called after the force attribute is set.
     */
    public void applyForce() {
        if (!obstacle.isActive()) {
            return;
        }

        // Get the object position and velocity
        Vector2 pos = obstacle.getPosition();
        Body body = obstacle.getBody();
        float vx = obstacle.getVX();
            // Apply drag
        applyDrag(vx);
        // Force is added only while speed in the movement direction is below the cap, so pushing
        // stops at walk or run speed; against the motion it always applies.
        if (vx * Math.signum(movement) < (isRunning() ? runSpeed : walkSpeed)) {
                forceCache.set(movement, 0);
                body.applyForce(forceCache, pos, true);
            }

            // Jump!
        if (isJumping()) {
                forceCache.set(0, jumpForce);
                body.applyLinearImpulse(forceCache, pos, true);
            }

        }

    /**
     * On ground, reversing input zeroes the horizontal speed at once, and drag is skipped while
     * moving with the input within the speed cap. In the air, drag only acts when moving against
     * the input.
     */
    private void applyDrag(float relativeVel) {
        Body body = obstacle.getBody();
        Vector2 pos = obstacle.getPosition();
        // We kill the velocity so we do not slide
        if(isGrounded() && relativeVel * movement < 0){
            getObstacle().setVX(0);
        }
        // Apply drag against the current velocity
        if (isGrounded()) {
            if(relativeVel * movement > 0 && Math.abs(relativeVel) <= (isRunning() ? runSpeed : walkSpeed)){
                return;
            }
            forceCache.set(-groundDrag * relativeVel, 0);
            body.applyForce(forceCache, pos, true);
        } else {
            if(relativeVel * movement >= 0){
                return;
            }
            forceCache.set(-airDrag * relativeVel, 0);
            body.applyForce(forceCache, pos, true);
        }

    }

    /**
     * Updates the object's physics state (NOT GRAPHICS).
     * <p>
     * We use this method to reset cooldowns.
     *
     * @param dt
     * 		Number of seconds since last animation frame
     */
    @Override
    public void update(float dt) {
        super.update(dt);
        // Apply cooldowns
        if (isJumping()) {
            jumpCooldown = jumpLimit;
        } else {
            jumpCooldown = Math.max(0, jumpCooldown - 1);
        }

        // The frame is read before advancing the animation, so the texture shown lags the
        // animation state by one update.
        TextureRegion cur = anim.getFrame();
        anim.update(dt);
        if (cur == null) {return;}
        if (isRunning()) {
            anim.play("run");
        } else {
            anim.play("walk");
        }

        setTextureRegion(cur);
    }

    /**
     * Draws the physics object.
     *
     * @param batch
     * 		The drawing context
     */
    @Override
    public void draw(SpriteBatch batch) {
        // The flip is inverted against faceRight, so the unflipped art faces left.
        if (!faceRight) {
            flipCache.setToScaling(1, 1);
        } else {
            flipCache.setToScaling(-1, 1);
        }
        super.draw(batch,flipCache);
    }

    @Override
    public void drawDebug(SpriteBatch batch) {
        super.drawDebug(batch);
        // Draw Sensor
        batch.setTexture(Texture2D.getBlank());
        drawSensor(batch, groundSensorOutline, isGrounded()? Color.GREEN : sensorColor);
        drawSensor(batch, leftWallSensorOutline, leftBlocked() ? Color.GREEN : sensorColor);
        drawSensor(batch, rightWallSensorOutline, rightBlocked() ? Color.GREEN : sensorColor);
        drawSensor(batch, leftEdgeSensorOutline, !atLeftEdge() ? Color.GREEN : sensorColor);
        drawSensor(batch, rightEdgeSensorOutline, !atRightEdge() ? Color.GREEN : sensorColor);
        // The vision outline is highlighted by the running state, not by detection.
        drawSensor(batch, visionSensorOutline, isRunning() ? Color.GREEN : sensorColor);
    }

    private void drawSensor(SpriteBatch batch, Path2 outline, Color color) {
        if(outline == null){
            return;
        }
        batch.setColor(color);
        Vector2 pos = obstacle.getPosition();
        float angle  = obstacle.getAngle();
        float units = obstacle.getPhysicsUnits();
        // Rebuilds the transform each call: rotate by the body angle in degrees, then move to the
        // body position in screen units.
        transform.idt();
        transform.preRotate((float) (angle * 180 / Math.PI));
        transform.preTranslate(pos.x * units, pos.y * units);
        batch.outline(outline, transform);
    }




}
