package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.gdiac.assets.ParserUtils;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.graphics.Texture2D;
import edu.nornedor.gdiac.math.Path2;
import edu.nornedor.gdiac.math.PathFactory;
import edu.nornedor.gdiac.physics2.CapsuleObstacle;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class Player extends ObstacleSprite implements LightSource {
    /**
     * The JSON value for the player
     */
    private final JsonValue data;
    private float width;
    private float height;
    /**
     * The force used to move the player
     */
    private float force;
    /**
     * The player's damping along the x-axis
     */
    private float damping;
    /**
     * The maximum speed of the player along the x-axis
     */
    private float maxspeed;

    private float sprintspeed;

    private float tiredspeed;

    /**
     * The number of frames before the player can jump
     */
    private int jumpLimit;

    /**
     * The number of frames before the player can shoot
     */
    private int shotLimit;

    private float lightRadius;

    /**
     * The current movement input of the player
     */
    private float horizontalMovement;
    private float verticalMovement;
    private boolean faceUp;
    private boolean faceDown;
    private boolean faceRight;
    private boolean faceLeft;
    private boolean lastFaceUp;
    private boolean lastFaceDown;
    private boolean lastFaceRight;
    private boolean lastFaceLeft;

    private TextureRegion upRegion;
    private TextureRegion downRegion;
    private TextureRegion leftRegion;
    private TextureRegion rightRegion;
    private TextureRegion upRightRegion;
    private TextureRegion upLeftRegion;
    private TextureRegion downRightRegion;
    private TextureRegion downLeftRegion;

    private Animation<TextureRegion> walkUp;
    private Animation<TextureRegion> walkDown;
    private Animation<TextureRegion> walkLeft;
    private Animation<TextureRegion> walkRight;
    private Animation<TextureRegion> walkUpRight;
    private Animation<TextureRegion> walkDownRight;
    private Animation<TextureRegion> walkUpLeft;
    private Animation<TextureRegion> walkDownLeft;
    private Animation<TextureRegion> idleUp;
    private Animation<TextureRegion> idleDown;
    private Animation<TextureRegion> idleLeft;
    private Animation<TextureRegion> idleRight;
    private Animation<TextureRegion> idleUpRight;
    private Animation<TextureRegion> idleDownRight;
    private Animation<TextureRegion> idleUpLeft;
    private Animation<TextureRegion> idleDownLeft;

    // Track if player is in death animation
    private boolean isDying = false;
    float deathTimer = 0;

    private Animation<TextureRegion> deathUp;    // Death when facing up
    private Animation<TextureRegion> deathDown;  // Death when facing down
    private Animation<TextureRegion> deathLeft;  // Death when facing left
    private Animation<TextureRegion> deathRight; // Death when facing right

    // Store the position and angle when death occurs
    private Vector2 dyingPosition; // Store the position when dying
    private float dyingAngle;      // Store the angle when dying

    private float regularMeshWidth;  // Store original mesh width
    private float regularMeshHeight; // Store original mesh height
    private float deathMeshWidth;    // Death animation mesh width
    private float deathMeshHeight;   // Death animation mesh height

    private float stateTime; // Time variable to track animation progress
    private TextureRegion currentFrame; // Current frame of the animation to display

    /**
     * How long until we can jump/shoot again
     */
    private int jumpCooldown;
    private boolean isJumping;
    private int shootCooldown;
    private boolean isGrounded;
    private boolean isShooting;
    /**
     * The outline of the sensor for this player
     * <p>
     * We only allow the player to use a single sensor.  Because of the way
     * we are doing collisions, this sensor should be circular.
     */
    private Path2 sensorOutline;
    private Color sensorColor;
    private String sensorName;
    private boolean isFlashing = false;
    private float flashTimer = 0;
    private float flashDuration = 0.2f; // How long a flash lasts
    private float flashFrequency = 0.1f;
    private float flashAccumulator = 0;
    private boolean visible = true;

    /**
     * Cache for internal force calculations
     */
    private final Vector2 forceCache = new Vector2();

    /**
     * Cache for flipping the sprite (when facing left or right)
     */
    private final Affine2 flipCache = new Affine2();
    private Vector2 lightPosition = new Vector2();
    private Filter lightFilter = new Filter();

    private int reverbLevel = 0; // 0 = off, 1 = medium, 2 = high
    private int reverbUpdateCooldown = 0; // Cooldown to prevent checking every frame
    private final int REVERB_UPDATE_FREQUENCY = 30; // Only check once every 30 frames (about 0.5 sec at 60fps)

    private int hp;
    private float stamina;
    private final float maxStamina;
    private boolean isWalking;
    private boolean isSprinting = false;
    public boolean isExhausted;

    public float soundCooldown = 0f;  // Track remaining cooldown time
    public float SOUND_COOLDOWN_DURATION = 0.5f;
    private boolean canPlaySound = true;

    private long soundFxId = -1;

    private float deathMeshWidthLeftRight;
    private float deathMeshHeightLeftRight;
    private float deathMeshWidthFrontBack;
    private float deathMeshHeightFrontBack;

    public void setSoundFxId(long id) {
        this.soundFxId = id;
    }

    public long getSoundFxId() {
        return soundFxId;
    }

    /**
     * Acts as a one-shot token: a true result disarms further sounds for SOUND_COOLDOWN_DURATION
     * (0.5 s) of updates.
     */
    public boolean canPlaySound() {
        if (canPlaySound) {
            canPlaySound = false;
            soundCooldown = SOUND_COOLDOWN_DURATION;
            return true;
        }
        return false;
    }

    private void updateAnimations(float dt) {
        // Update state time
        if (!isExhausted && isMoving() && isSprinting) {
            stateTime += (dt * 2);
        } else {
            stateTime += dt;
        }

        // Check cooldown
        if (!canPlaySound) {
            soundCooldown -= dt;
            if (soundCooldown <= 0) {
                canPlaySound = true;
                soundCooldown = 0f;
            }
        }

        // All eight directions are refreshed every frame, so getCurrentRegion can pick any of them
        // without tracking which one was last updated.
        if (isWalking) {
            downRegion = walkDown.getKeyFrame(stateTime, false);
            downLeftRegion = walkDownLeft.getKeyFrame(stateTime, false);
            downRightRegion = walkDownRight.getKeyFrame(stateTime, false);
            upRegion = walkUp.getKeyFrame(stateTime, false);
            upLeftRegion = walkUpLeft.getKeyFrame(stateTime, false);
            upRightRegion = walkUpRight.getKeyFrame(stateTime, false);
            leftRegion = walkLeft.getKeyFrame(stateTime, false);
            rightRegion = walkRight.getKeyFrame(stateTime, false);


        } else {
            downRegion = idleDown.getKeyFrame(stateTime, false);
            downLeftRegion = idleDownLeft.getKeyFrame(stateTime, false);
            downRightRegion = idleDownRight.getKeyFrame(stateTime, false);
            upRegion = idleUp.getKeyFrame(stateTime, false);
            upLeftRegion = idleUpLeft.getKeyFrame(stateTime, false);
            upRightRegion = idleUpRight.getKeyFrame(stateTime, false);
            leftRegion = idleLeft.getKeyFrame(stateTime, false);
            rightRegion = idleRight.getKeyFrame(stateTime, false);
        }




    }

    // Aspect ratio characteristics for left/right sprites
    private float deathAspectRatioLeftRight = 16f/9f;
    // Aspect ratio characteristics for front/back sprites
    private float deathAspectRatioFrontBack = 3f/4f;

    private LevelLoader levelLoader;

    /** Death atlas shared by every player, loaded once */
    private static TextureAtlas sharedDeathAtlas;

    public void setWalking(boolean b) {
        this.isWalking = b;
    }


    public Vector2 getPosition() {
        return this.getObstacle().getPosition();
    }

    public int getHp() {
        return this.hp;
    }

    public void setHp(int hp) {
        this.hp = hp;
    }

    public float getStamina() {
        return this.stamina;
    }

    public float getMaxStamina() {
        return maxStamina;
    }

    public void setStamina(float stamina) {
        this.stamina = stamina;
    }

    public boolean getIsFlashing() {
        return isFlashing;
    }

    public boolean isExhausted() {
        return isExhausted;
    }

    public boolean isSprinting() {
        return isSprinting;
    }

    public float getHorizontalMovement() {
        return horizontalMovement;
    }


    /**
     * A zero value leaves the facing flags unchanged; resetDirections clears them once input
     * stops.
     */
    public void setHorizontalMovement(float value) {
        horizontalMovement = value;
        // Update facing directions based on movement
        if (horizontalMovement < 0) {
            faceRight = false;
            faceLeft = true;
        } else if (horizontalMovement > 0) {
            faceRight = true;
            faceLeft = false;
        }
    }

    /**
     * Same rule as the horizontal setter: only a nonzero value changes the up/down facing.
     */
    public void setVerticalMovement(float value) {
        verticalMovement = value;
        // Update facing directions based on movement
        if (verticalMovement < 0) {
            faceUp = false;
            faceDown = true;
        } else if (verticalMovement > 0) {
            faceUp = true;
            faceDown = false;
        }
    }

    public float getVerticalMovement() {
        return verticalMovement;
    }


    public boolean isMoving() {
        return verticalMovement != 0 || horizontalMovement != 0;
    }


    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public boolean isShooting() {
        return isShooting && shootCooldown <= 0;
    }

    public void setShooting(boolean value) {
        isShooting = value;
    }

    public float getForce() {
        return this.force;
    }

    public float getDamping() {
        return this.damping;
    }

    public float getMaxSpeed() {
        return maxspeed;
    }

    public float getSprintSpeed() {
        return sprintspeed;
    }

    public float getTiredSpeed() {
        return tiredspeed;
    }

    /**
     * Returns the player sensor name
     *
     * @return the player sensor name
     */
    public String getSensorName() {
        return sensorName;
    }

    public boolean getEffectiveFacingRight() {
        return lastFaceRight;
    }

    public boolean getEffectiveFacingDown() {
        return lastFaceDown;
    }

    public boolean getEffectiveFacingLeft() {
        return lastFaceLeft;
    }

    public boolean getEffectiveFacingUp() {
        return lastFaceUp;
    }

    public int getReverbLevel() {
        return reverbLevel;
    }

    /**
     * width and height hold the unscaled size. The drawn mesh is scaled by units and made taller
     * by a factor of 1/0.72727275 (about 1.375). For example, size 1 with units 64 gives a 64 by
     * 88 mesh.
     */
    public Player(float units, JsonValue data, float x, float y, int playerHP, LevelLoader levelLoader) {
        this.data = data;
        JsonValue debug = data.get("debug");

        // Character size with no scale whatsoever of original width
        float baseSize = data.getFloat("size"); // Read size from JSON
        float size = baseSize * units; // Scale by physics units
        float ratio = 0.72727275f;
        width = baseSize;  // Unscaled size in physics units
        height = baseSize; // Unscaled size in physics units

        // Create the physics obstacle for the player
        obstacle = new CapsuleObstacle(x, y, width / 2.5f, height / 2);
        ((CapsuleObstacle) obstacle).setTolerance(debug.getFloat("tolerance", 0.5f));
        obstacle.setDensity(data.getFloat("density", 0.0f));
        obstacle.setFriction(data.getFloat("friction", 0.0f));
        obstacle.setRestitution(data.getFloat("restitution", 0.0f));
        obstacle.setFixedRotation(true);

        obstacle.setPhysicsUnits(units);
        obstacle.setUserData(this);
        obstacle.setName("player");
        // Overrides the density read from JSON just above, and the mass is then fixed at 1.
        obstacle.setDensity(1.0f);
        obstacle.setMass(1.0f);

        this.debug = ParserUtils.parseColor(debug.get("avatar"), Color.WHITE);
        this.sensorColor = ParserUtils.parseColor(debug.get("sensor"), Color.WHITE);

        lightRadius = data.getFloat("light radius", 0.0f);

        maxspeed = data.getFloat("maxspeed", 0);
        sprintspeed = data.getFloat("sprintspeed", 0);
        tiredspeed = data.getFloat("tiredspeed", 0);
        maxStamina = data.getFloat("stamina", 0);
        stamina = maxStamina;
        damping = data.getFloat("damping", 0);
        force = data.getFloat("force", 0);
        jumpLimit = data.getInt("jump_cool", 0);
        shotLimit = data.getInt("shot_cool", 0);

        int collide = CollisionController.bitStringToShort(data.getString("collide"));
        int exclude = CollisionController.bitStringToComplement(data.getString("exclude"));

        // Apply the filter to the obstacle
        Filter filter = new Filter();
        filter.categoryBits = (short) collide;
        // The mask is the complement of the exclude bits, so the player collides with every
        // category except those listed.
        filter.maskBits = (short) exclude;
        obstacle.setFilterData(filter);

        lightFilter.categoryBits = CollisionController.bitStringToShort(data.getString("lights_collide"));
        lightFilter.maskBits = CollisionController.bitStringToComplement(data.getString("lights_exclude"));

        isGrounded = false;
        isShooting = false;

        faceRight = false;
        faceLeft = false;
        faceUp = false;
        faceDown = true;
        lastFaceRight = faceRight;
        lastFaceLeft = faceLeft;
        lastFaceUp = faceUp;
        lastFaceDown = faceDown;

        shootCooldown = 0;
        jumpCooldown = 0;
        // Update mesh scaling with aspect ratio
        float scaledWidth = size;
        float scaledHeight = size / ratio;

        this.regularMeshWidth = scaledWidth;
        this.regularMeshHeight = scaledHeight;

        // The origin sits 1/7 of the height up from the mesh bottom, rather than at its center.
        mesh.set(-scaledWidth / 2.0f, -scaledHeight / 7.0f, scaledWidth, scaledHeight);

        // Initialize death animation scaling factors
        deathAspectRatioLeftRight = 16f/9f;
        // The left/right death mesh has a height of width*9/16 and the front/back mesh a height of
        // width*4/3. For example, a width of 64 gives 36 and about 85.3.
        deathMeshWidthLeftRight = baseSize * units;
        deathMeshHeightLeftRight = deathMeshWidthLeftRight / deathAspectRatioLeftRight;
        deathAspectRatioFrontBack = 3f/4f;
        deathMeshWidthFrontBack = baseSize * units;
        deathMeshHeightFrontBack = deathMeshWidthFrontBack / deathAspectRatioFrontBack;
        this.hp = playerHP;

        // Loads the death atlas from the internal file path on first construction and reuses it after.
        initializeDeathAnimations();
        this.levelLoader = levelLoader;

    }


    @Override
    public Vector2 getLightPosition() {
        return lightPosition;
    }

    @Override
    public float getLightRadius() {
        return this.lightRadius;
    }

    @Override
    public Color getLightColor() {
        return Color.WHITE;
    }

    /**
     * The body must already exist, since the fixture is attached to obstacle.getBody(). The sensor
     * radius is 0.3 of the unscaled width.
     */
    public void createSensor() {
        // Invent a shape for the player sensor
        Vector2 center = new Vector2(0, 0);
        FixtureDef playerSensorjointDef = new FixtureDef();
        playerSensorjointDef.density = data.getFloat("density", 0.0f);
        playerSensorjointDef.isSensor = true;

        // Default is circular for the player sensor
        CircleShape playerSensorShape = new CircleShape();
        float radius = width * 0.3f;
        playerSensorShape.setRadius(radius);
        playerSensorShape.setPosition(center);
        playerSensorjointDef.shape = playerSensorShape;

        // Create the fixture as a sensor (isSensor == true)
        Fixture playerSensor = obstacle.getBody().createFixture(playerSensorjointDef);
        sensorName = "player_sensor";
        playerSensor.setUserData(sensorName);

        // Compute the drawing poly
        float scale = obstacle.getPhysicsUnits();
        PathFactory factory = new PathFactory();
        // The outline is built in pixel space, scaled by physics units, to match the transform
        // used in drawDebug.
        sensorOutline = new Path2();
        factory.makeCircle(center.x * scale, center.y * scale,
                radius * scale, sensorOutline);
    }


    /**
     * Does nothing while the body is inactive.
     */
    public void applyForce() {
        if (!obstacle.isActive()) {
            return;
        }

        // Don't want to be moving. Damp out player motion
        Vector2 wpos = obstacle.getPosition();
        float vx = obstacle.getVX();
        Body body = obstacle.getBody();
        // Damping applies only on the x axis, and only when there is no horizontal input.
        if (getHorizontalMovement() == 0f) {
            forceCache.set(-getDamping() * vx, 0);
            body.applyForce(forceCache, wpos, true);
        }

        // Velocity too high, clamp it
        if (Math.abs(vx) >= getMaxSpeed()) {
            obstacle.setVX(Math.signum(vx) * getMaxSpeed());
        } else {
            forceCache.set(getHorizontalMovement(), getVerticalMovement()); // Apply movement input directly
            body.applyForce(forceCache, wpos, true);
        }


    }


    /**
     * Sets the player's directional sprits to the given texture
     *
     * @param texture The texture to set
     */
    public void setDirectionalSprites(Texture texture) {
        texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);

        // Split the texture into 8 regions
        // We'll arrange them as follows:
        // 0: down
        // 1: down-left
        // 2: left
        // 3: up-left
        // 4: up
        // 5: up-right
        // 6: right
        // 7: down-right
        //creates grid of sprites from single page -> each page is a direction
        TextureRegion[][] temp = TextureRegion.split(texture, texture.getWidth(), texture.getHeight() / 8);

        this.upRegion = temp[4][0]; // up
        this.upRightRegion = temp[5][0]; // up-right
        this.rightRegion = temp[6][0]; // right
        this.downRightRegion = temp[7][0]; // down-right
        this.downRegion = temp[0][0]; // down
        this.downLeftRegion = temp[1][0]; // down-left
        this.leftRegion = temp[2][0]; // left
        this.upLeftRegion = temp[3][0]; // up-left

    }

    public void setDirectionalAnimations(Texture idle, Texture walk) {
        idle.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        walk.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);

        // Split the texture into frames
        // Each frame is 24x33 and each row holds one direction
        TextureRegion[][] idleTemp = TextureRegion.split(idle, 24, 33); 
        TextureRegion[][] walkTemp = TextureRegion.split(walk, 24, 33); 

        // Arrange directions for animations
        walkUp = new Animation<TextureRegion>(0.25f, walkTemp[4]);
        walkUp.setPlayMode(Animation.PlayMode.LOOP);
        walkUpRight = new Animation<TextureRegion>(0.25f, walkTemp[5]);
        walkUpRight.setPlayMode(Animation.PlayMode.LOOP);
        walkRight = new Animation<TextureRegion>(0.25f, walkTemp[6]);
        walkRight.setPlayMode(Animation.PlayMode.LOOP);
        walkDownRight = new Animation<TextureRegion>(0.25f, walkTemp[7]);
        walkDownRight.setPlayMode(Animation.PlayMode.LOOP);
        walkDown = new Animation<TextureRegion>(0.25f, walkTemp[0]);
        walkDown.setPlayMode(Animation.PlayMode.LOOP);
        walkDownLeft = new Animation<TextureRegion>(0.25f, walkTemp[1]);
        walkDownLeft.setPlayMode(Animation.PlayMode.LOOP);
        walkLeft = new Animation<TextureRegion>(0.25f, walkTemp[2]);
        walkLeft.setPlayMode(Animation.PlayMode.LOOP);
        walkUpLeft = new Animation<TextureRegion>(0.25f, walkTemp[3]);
        walkUpLeft.setPlayMode(Animation.PlayMode.LOOP);

        idleUp = new Animation<TextureRegion>(0.25f, idleTemp[4]);
        idleUp.setPlayMode(Animation.PlayMode.LOOP);
        idleUpRight = new Animation<TextureRegion>(0.25f, idleTemp[5]);
        idleUpRight.setPlayMode(Animation.PlayMode.LOOP);
        idleRight = new Animation<TextureRegion>(0.25f, idleTemp[6]);
        idleRight.setPlayMode(Animation.PlayMode.LOOP);
        idleDownRight = new Animation<TextureRegion>(0.25f, idleTemp[7]);
        idleDownRight.setPlayMode(Animation.PlayMode.LOOP);
        idleDown = new Animation<TextureRegion>(0.25f, idleTemp[0]);
        idleDown.setPlayMode(Animation.PlayMode.LOOP);
        idleDownLeft = new Animation<TextureRegion>(0.25f, idleTemp[1]);
        idleDownLeft.setPlayMode(Animation.PlayMode.LOOP);
        idleLeft = new Animation<TextureRegion>(0.25f, idleTemp[2]);
        idleLeft.setPlayMode(Animation.PlayMode.LOOP);
        idleUpLeft = new Animation<TextureRegion>(0.25f, idleTemp[3]);
        idleUpLeft.setPlayMode(Animation.PlayMode.LOOP);
    }
    public void initializeDeathAnimations() {
        if (sharedDeathAtlas == null) {
            sharedDeathAtlas = new TextureAtlas(Gdx.files.internal("platform/death-animation.atlas"));
        }
        TextureAtlas deathAtlas = sharedDeathAtlas;

        // Right death animation
        Array<TextureRegion> deathRightFrames = new Array<>();
        // Frames are numbered 1 to 10. Missing names are skipped, so an animation holds only the
        // frames the atlas provides.
        for (int i = 1; i <= 10; i++) {
            TextureRegion frame = deathAtlas.findRegion("death_right_" + i);
            if (frame != null) {
                deathRightFrames.add(frame);
            }
        }
        // Death plays once at 0.15 s per frame.
        deathRight = new Animation<TextureRegion>(0.15f, deathRightFrames);
        deathRight.setPlayMode(Animation.PlayMode.NORMAL);

        // Left death animation
        Array<TextureRegion> deathLeftFrames = new Array<>();
        for (int i = 1; i <= 10; i++) {
            TextureRegion frame = deathAtlas.findRegion("death_left_" + i);
            if (frame != null) {
                deathLeftFrames.add(frame);
            }
        }
        deathLeft = new Animation<TextureRegion>(0.15f, deathLeftFrames);
        deathLeft.setPlayMode(Animation.PlayMode.NORMAL);

        // Down death animation
        Array<TextureRegion> deathDownFrames = new Array<>();
        for (int i = 1; i <= 10; i++) {
            TextureRegion frame = deathAtlas.findRegion("death_front_" + i);
            if (frame != null) {
                deathDownFrames.add(frame);
            }
        }
        deathDown = new Animation<TextureRegion>(0.15f, deathDownFrames);
        deathDown.setPlayMode(Animation.PlayMode.NORMAL);

        // Up death animation
        Array<TextureRegion> deathUpFrames = new Array<>();
        for (int i = 1; i <= 10; i++) {
            TextureRegion frame = deathAtlas.findRegion("death_back_" + i);
            if (frame != null) {
                deathUpFrames.add(frame);
            }
        }
        deathUp = new Animation<TextureRegion>(0.15f, deathUpFrames);
        deathUp.setPlayMode(Animation.PlayMode.NORMAL);
    }

    /**
     * Records the position and angle at the moment of death so draw() keeps the body where it
     * died. The animation clock restarts from zero.
     */
    public void setDying(boolean dying) {
        this.isDying = dying;

        this.dyingPosition = getObstacle().getPosition();
        this.dyingAngle = (float) Math.toDegrees(getObstacle().getAngle());
        this.stateTime = 0;

        // The grid is indexed as [row][column], so the y part of worldToGrid becomes the first
        // index (gridX) and the x part becomes the second (gridY).
        if (dying && levelLoader != null) {
            // Convert world coordinates to grid coordinates
            Vector2 gridPos = levelLoader.worldToGrid(obstacle.getX(), obstacle.getY());
            int gridX = (int)gridPos.y;
            int gridY = (int)gridPos.x;

            // Get the grid from level loader
            ObstacleSprite[][] grid = levelLoader.getGrid();

            // Check if walls are in any of our facing directions
            boolean validUp = lastFaceUp;
            boolean validDown = lastFaceDown;
            boolean validLeft = lastFaceLeft;
            boolean validRight = lastFaceRight;

            // Check up direction (grid coordinates are inverted)
            if (gridX > 0 && grid[gridX - 1][gridY] instanceof Surface) {
                validUp = false;
            }

            // Check down direction
            if (gridX < levelLoader.getTilesY() - 1 && grid[gridX + 1][gridY] instanceof Surface) {
                validDown = false;
            }

            // Check left direction
            if (gridY > 0 && grid[gridX][gridY - 1] instanceof Surface) {
                validLeft = false;
            }

            // Check right direction
            if (gridY < levelLoader.getTilesX() - 1 && grid[gridX][gridY + 1] instanceof Surface) {
                validRight = false;
            }

            // If current direction is invalid, find a new one with priority right > left > up > down
            if ((lastFaceUp && !validUp) ||
                    (lastFaceDown && !validDown) ||
                    (lastFaceLeft && !validLeft) ||
                    (lastFaceRight && !validRight)) {

                // Reset all directions
                lastFaceUp = false;
                lastFaceDown = false;
                lastFaceLeft = false;
                lastFaceRight = false;


                // Set new direction with priority
                if (!lastFaceUp && !lastFaceDown) {
                    if (validRight) {
                        lastFaceRight = true;
                    } else if (validLeft) {
                        lastFaceLeft = true;
                    } else if (validUp) {
                        lastFaceUp = true;
                    } else if (validDown) {
                        lastFaceDown = true;
                    }
                } else if (validUp) {
                    lastFaceUp = true;
                } else if (validDown) {
                    lastFaceDown = true;
                } else if (validRight) {
                    lastFaceRight = true;
                } else if (validLeft) {
                    lastFaceLeft = true;
                }

                // Fall back to down if no direction works
                if (!lastFaceUp && !lastFaceDown && !lastFaceLeft && !lastFaceRight) {
                    lastFaceDown = true;  // Default to down if no other direction works
                }
            }
        }
    }


    /**
     * The last-facing flags are copied only while there is input, so they survive idle frames.
     * Current-facing flags are cleared per axis that has no input.
     */
    public void resetDirections() {
        if(horizontalMovement != 0 || verticalMovement != 0) {
            isWalking = true;
            lastFaceUp = faceUp;
            lastFaceDown = faceDown;
            lastFaceRight = faceRight;
            lastFaceLeft = faceLeft;

        }
        if(horizontalMovement == 0) {
            faceRight = false;
            faceLeft = false;
        }
        if(verticalMovement == 0) {
            faceUp = false;
            faceDown = false;
        }
        if(horizontalMovement == 0 && verticalMovement == 0) {
            isWalking = false;
        }


    }



    /**
     * Updates the reverb level based on the player's proximity to walls
     */
    public void updateReverbLevel() {
        // The actual implementation is in distanceToWallMajorityReverb
        reverbLevel = distanceToWallMajorityReverb();
    }

    /**
     * The first sprinting frame costs 21 stamina (20 as an entry cost plus 1), and each further
     * frame costs 1. Stamina can go below zero, and exhaustion starts at 0 or below.
     */
    public void usingStamina() {

        if (!isSprinting) {
            this.stamina -= 20;
        }
        isSprinting = true;
        this.stamina = this.stamina - 1;
        if (this.stamina <= 0) {
            isExhausted = true;
        }

    }

    /**
     * Recovers 0.7 per call. Exhaustion clears only when stamina is full again, so with a maximum
     * of 100, recovering from 0 takes about 143 calls.
     */
    public void recoverStamina() {
        isSprinting = false;
        this.stamina = this.stamina + 0.7f;
        if (this.stamina >= this.maxStamina) {
            this.stamina = maxStamina;
            isExhausted = false;
        }
    }



    /**
     * Determines the reverb level by finding the median distance to walls,
     * with two thresholds: one closer and one further away.
     *
     * @return Reverb level (0 = none, 1 = medium, 2 = high)
     */
    public int distanceToWallMajorityReverb() {
        // Without an obstacle there is no world to cast into, so reverb is reported as off.
        if (obstacle == null) {
            return 0;
        }

        World world = obstacle.getBody().getWorld();
        Vector2 playerPosition = obstacle.getPosition();

        // Define thresholds for reverb levels
        final int NO_REVERB = 0;
        final int MEDIUM_REVERB = 1;
        final int HIGH_REVERB = 2;

        // Two distance thresholds: one closer and one further away
        final float CLOSE_DISTANCE_THRESHOLD = 3.0f; // Walls are very close - less reverb
        final float FAR_DISTANCE_THRESHOLD = 6.0f;   // Walls are farther away - more reverb

        // Maximum ray distance to consider
        final float MAX_RAY_DISTANCE = 10.0f;

        // Number of ray directions to check
        final int RAY_COUNT = 16;
        final float[] distances = new float[RAY_COUNT];

        // Cast rays in evenly spaced directions
        for (int i = 0; i < RAY_COUNT; i++) {
            // Calculate ray direction (evenly spaced in a circle)
            float angle = (float) (i * Math.PI / (RAY_COUNT/2));  // This gives us a full 360 degrees

            // Calculate ray end point based on angle
            Vector2 rayEnd = new Vector2(
                    playerPosition.x + MAX_RAY_DISTANCE * (float) Math.cos(angle),
                    playerPosition.y + MAX_RAY_DISTANCE * (float) Math.sin(angle)
            );

            // Create a callback to detect wall
            final AtomicBoolean hitWall = new AtomicBoolean(false);
            final Vector2 hitPoint = new Vector2();

            // Only fixtures whose body user data is a Surface count as walls. Returning 1 lets the
            // ray pass through anything else, and returning 0 ends the cast at the wall hit
            // reported.
            RayCastCallback callback = (fixture, point, normal, fraction) -> {
                Object userData = fixture.getBody().getUserData();
                if (userData instanceof Surface) {
                    hitWall.set(true);
                    hitPoint.set(point);
                    return 0; // Stop raycast
                }
                return 1; // Continue raycast
            };

            // Cast the ray
            if (playerPosition.dst2(rayEnd) > 0.000001f) {  // Avoid zero-length rays
                world.rayCast(callback, playerPosition, rayEnd);
            }

            // If wall was detected, store the actual distance
            if (hitWall.get()) {
                distances[i] = playerPosition.dst(hitPoint);
            } else {
                // No wall detected, use max ray distance
                distances[i] = MAX_RAY_DISTANCE;
            }
        }

        // Calculate median distance
        Arrays.sort(distances);
        float medianDistance;
        if (distances.length % 2 == 0) {
            medianDistance = (distances[distances.length/2 - 1] + distances[distances.length/2]) / 2;
        } else {
            medianDistance = distances[distances.length/2];
        }

        // Set reverb level based on distance thresholds
        if (medianDistance < CLOSE_DISTANCE_THRESHOLD) {
            return NO_REVERB;  // Walls very close - no reverb
        } else if (medianDistance < FAR_DISTANCE_THRESHOLD) {
            return MEDIUM_REVERB;  // Walls in middle range - medium reverb
        } else {
            return HIGH_REVERB;  // Walls far away - dead zone, full reverb
        }
    }


    @Override
    public void update(float dt) {
        // Must run before updateAnimations so isWalking reflects this frame's input when choosing
        // walk or idle frames.
        resetDirections();
        updateAnimations(dt);
        // A shot is reported only while the cooldown is at or below 0. Reporting one resets the
        // cooldown to shotLimit, and otherwise it counts down by one per update without going
        // below 0.
        if (isShooting())
            shootCooldown = shotLimit;
        else
            shootCooldown = Math.max(0, shootCooldown - 1);

        lightPosition.set(obstacle.getX(), obstacle.getY());
        // visible stays false until flashTimer, set to flashDuration (0.2 s) by triggerFlash, runs
        // out.
        if (isFlashing) {
            flashTimer -= dt;
            flashAccumulator += dt;


            // End the flash once its time runs out
            if (flashTimer <= 0) {
                isFlashing = false;
                visible = true;

            }
        }

        // The cooldown starts at 0, so the first update computes reverb at once. After that, the
        // raycasts run only once every 30 updates.
        reverbUpdateCooldown--;
        if (reverbUpdateCooldown <= 0) {
            updateReverbLevel();
            reverbUpdateCooldown = REVERB_UPDATE_FREQUENCY; // Reset cooldown
        }


        // Called last so the sprite base sees the light position and state set above.
        super.update(dt);

    }

    public TextureRegion getCurrentRegion() {
        if (isDying) {
            float deathScale1 = 2.75f;
            float deathScale2 = 1.5f;
            TextureRegion region;

            // Set mesh size first
            if (lastFaceUp && !lastFaceRight && !lastFaceLeft) {
                // Death facing up (back)
                mesh.set(
                        -deathMeshWidthFrontBack/2.0f - 0.2f * getObstacle().getPhysicsUnits(),
                        -deathMeshHeightFrontBack/7.0f,
                        deathMeshWidthFrontBack * deathScale2,
                        deathMeshHeightFrontBack * deathScale2
                );
                region = deathUp.getKeyFrame(deathTimer, false);
            } else if (lastFaceRight && !lastFaceUp && !lastFaceDown) {
                // Death facing right
                mesh.set(
                        -deathMeshWidthLeftRight/2.0f,
                        -deathMeshHeightLeftRight/7.0f,
                        deathMeshWidthLeftRight * deathScale1,
                        deathMeshHeightLeftRight * deathScale1
                );
                region = deathRight.getKeyFrame(deathTimer, false);
            } else if (lastFaceDown && !lastFaceRight && !lastFaceLeft) {
                // Death facing down (front)
                mesh.set(
                        -deathMeshWidthFrontBack/2.0f - 0.2f * getObstacle().getPhysicsUnits(),
                        -deathMeshHeightFrontBack/7.0f - 0.8f * getObstacle().getPhysicsUnits(),
                        deathMeshWidthFrontBack * deathScale2,
                        deathMeshHeightFrontBack * deathScale2
                );
                region = deathDown.getKeyFrame(deathTimer, false);
            } else if (lastFaceLeft && !lastFaceUp && !lastFaceDown) {
                // Death facing left
                mesh.set(
                        -deathMeshWidthLeftRight/2.0f - 1.68f * getObstacle().getPhysicsUnits(),
                        -deathMeshHeightLeftRight/7.0f - 0.25f * getObstacle().getPhysicsUnits(),
                        deathMeshWidthLeftRight * deathScale1,
                        deathMeshHeightLeftRight * deathScale1
                );
                region = deathLeft.getKeyFrame(deathTimer, false);
            } else {
                // Default to front view if direction is ambiguous
                mesh.set(
                        -deathMeshWidthFrontBack/2.0f - 0.2f * getObstacle().getPhysicsUnits(),
                        -deathMeshHeightFrontBack/7.0f,
                        deathMeshWidthFrontBack * deathScale2,
                        deathMeshHeightFrontBack * deathScale2
                );
                region = deathDown.getKeyFrame(deathTimer, false);
            }

            return region;
        } else {
            // Regular (non-death) animations
            mesh.set(-regularMeshWidth / 2.0f, -regularMeshHeight / 7.0f, regularMeshWidth, regularMeshHeight);
        }



        // With no current input, the last facing recorded while moving is used, so an idle player
        // keeps looking the way it last walked.
        boolean hasInput = faceUp || faceDown || faceRight || faceLeft;
        boolean effectiveFaceUp = hasInput ? faceUp : lastFaceUp;
        boolean effectiveFaceDown = hasInput ? faceDown : lastFaceDown;
        boolean effectiveFaceRight = hasInput ? faceRight : lastFaceRight;
        boolean effectiveFaceLeft = hasInput ? faceLeft : lastFaceLeft;

        // Determine the correct animation to return based on direction

        if(effectiveFaceUp && !effectiveFaceRight && !effectiveFaceLeft) {
            return upRegion;
        } else if (effectiveFaceRight && !effectiveFaceUp && !effectiveFaceDown) {
            return rightRegion;
        } else if (effectiveFaceDown && !effectiveFaceRight && !effectiveFaceLeft) {
            return downRegion;
        } else if (effectiveFaceLeft && !effectiveFaceUp && !effectiveFaceDown) {
            return leftRegion;
        } else if (effectiveFaceUp && effectiveFaceRight) {
            return upRightRegion;
        } else if (effectiveFaceDown && effectiveFaceRight) {
            return downRightRegion;
        } else if (effectiveFaceUp && effectiveFaceLeft) {
            return upLeftRegion;
        } else if (effectiveFaceDown && effectiveFaceLeft) {
            return downLeftRegion;
        }
        // Reached only when no facing flag is set at all.
        return downRegion;
    }

    /**
     * Draws the physics object.
     *
     * @param batch The drawing context
     */
    @Override
    public void draw(SpriteBatch batch) {
        TextureRegion region = getCurrentRegion();
        batch.setTextureRegion(region);

        if (obstacle != null && mesh != null) {
            flipCache.idt();

            float angleDegrees = (float) Math.toDegrees(obstacle.getAngle());

            // While dying, the stored position and angle are used so the corpse stays put even if
            // the body moves.
            if (isDying) {
                // Use the stored angle when dying
                transform.set(flipCache).preRotate(dyingAngle).preTranslate(
                        dyingPosition.x * obstacle.getPhysicsUnits(),
                        dyingPosition.y * obstacle.getPhysicsUnits());
            } else {
                transform.set(flipCache).preRotate(angleDegrees).preTranslate(
                        obstacle.getX() * obstacle.getPhysicsUnits(),
                        obstacle.getY() * obstacle.getPhysicsUnits());
            }
            batch.drawMesh(mesh, transform, false);
            batch.setTexture(null);
        }
    }


    public void triggerFlash() {
        isFlashing = true;
        flashTimer = flashDuration;
        flashAccumulator = 0;
        visible = false;
    }

    @Override
    public void drawDebug(SpriteBatch batch) {
        super.drawDebug(batch);

        if (sensorOutline != null) {
            batch.setTexture(Texture2D.getBlank());
            batch.setColor(sensorColor);
            Vector2 pos = obstacle.getPosition();
            float angle = obstacle.getAngle();
            float units = obstacle.getPhysicsUnits();
            transform.idt();
            // getAngle is in radians and the transform expects degrees.
            transform.preRotate((float) (angle * 180.0f / Math.PI));
            transform.preTranslate( pos.x * units, pos.y * units );
            batch.outline(sensorOutline, transform);
        }
    }

    public Filter getLightFilter() {
        return lightFilter;
    }


}
