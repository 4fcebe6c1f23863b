/*
 * Models the player's cart as a Box2D capsule that also draws itself, its wheel tracks,
 * afterimages, corner particles and crash, dizzy and wind overlays. The constructor reads the
 * spawn point from a map object layer and the physical constants from JSON. Per-frame callers then
 * step the animation, trails and afterimages before draw renders them. The onCart, hasCrashed and
 * tiltDirection flags are shared between the animation stepping and draw, which uses them to pick
 * the sheet or texture to show. loadCornerSmoke and loadCornerSpark must run before draw, because
 * updateParticlePositions uses all eight effects without null checks.
 */
package edu.nornedor.cis3152.physics.models;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.cis3152.physics.controllers.CollisionController;
import edu.nornedor.cis3152.physics.controllers.SoundFXController;
import edu.nornedor.gdiac.assets.ParserUtils;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.graphics.SpriteSheet;
import edu.nornedor.gdiac.physics2.CapsuleObstacle;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

import java.util.Iterator;

/**
 * Rendering reuses the inherited mesh and transform, so each overlay resets transform with idt
 * before building its own placement.
 */
public class Cart extends ObstacleSprite {

    /**
     * JSON constants kept from construction; size, density, friction, restitution, debug and trail
     * are read from it.
     */
    private final JsonValue data;

    /**
     * Cart size in pixels, the JSON size times units; tracks, particles and overlays divide by
     * units to get back to physics space.
     */
    private Vector2 size; // in pixels

    /**
     * Changed only through setOnCart, so the score streak hooks fire on every change of state.
     */
    private boolean onCart = false;

    /**
     * Stored already clamped by setBaseSpeed; getDriveSpeed adds boostSpeed to it.
     */
    private float baseSpeed;

    private float boostSpeed;

    /**
     * Null until first set; draw then treats it like NONE and uses the riding sheet.
     */
    private TiltDirection tiltDirection;

    public boolean isOnCart() {
        return onCart;
    }

    public enum TiltDirection {
        LEFT, RIGHT, NONE
    }
    /** Track marks left behind by the cart's wheels. */
    private Array<AfterImage> tyreTracks = new Array<>();
    /** TextureRegion used to render the track marks. */
    private TextureRegion trackRegion;
    /** Sideways offset of the track marks from the cart's center line. */
    private float trailOffset;
    /**
     * updateTrail uses an if rather than a loop, so one call emits at most one set of four marks
     * however large dt is.
     */
    private static final float TYRE_INTERVAL = 0.01f; // seconds between marks
    /** Accumulated time for throttling track spawns. */
    private float tyreTimer = 0f;

    private SpriteSheet animationSheet;
    public SpriteSheet walkAnimationSheet;

    public SpriteSheet crashAnimationSheet;

    private Texture leftTiltTex;

    private Texture rightTiltTex;

    /**
     * Set by setCrashed and cleared by incrementAnimationSheet once the crash sheet passes its
     * last frame.
     */
    private boolean hasCrashed;

    /**
     * Stays true after a crash ends until setCrashed(true) resets it.
     */
    private boolean crashAnimationFinished = false;
    private int crashAnimationFrame = 0;
    @SuppressWarnings("unused")
    public float crashFrameTimer = 0f;
    public boolean getCrashed() {
        return hasCrashed;
    }
    /**
     * Passing true rewinds the crash sheet to frame 0 before the flag is set. The crash sound
     * plays on each call, whatever the argument.
     */
    public void setCrashed(boolean hasCrashed) {
        if (hasCrashed) {
            // Reset crash animation
            crashFrameTimer = 0f;
            crashAnimationFinished = false;
            crashAnimationFrame = 0;
            crashAnimationSheet.setFrame(crashAnimationFrame);
        }
        this.hasCrashed = hasCrashed;
        SoundFXController.getInstance().playCartCrash();
    }

    /** Afterimages for drift trails */
    private Array<AfterImage> afterImages;

    /**
     * Streak hooks fire only on a real transition, so repeated calls with the same value do
     * nothing except store it. Both hooks need Container's scoreKeeper to be set.
     */
    public void setOnCart(boolean onCart) {
        if(!onCart && this.onCart) {
            Container.getInstance().scoreKeeper.endOnCartStreak();
            // min(0, 0) gives 0, so leaving the cart zeroes the base speed but leaves boostSpeed
            // as it is.
            this.setBaseSpeed(0f, 0);
            System.out.println("hop off cart"); //cart exit code
        }
        if(onCart && !this.onCart) {
            Container.getInstance().scoreKeeper.startOnCartStreak();
            System.out.println("hop on cart"); //cart entry code
        }
        this.onCart = onCart;
    }

    public float getBaseSpeed() {
        return baseSpeed;
    }

    /**
     * Clamps only from above. For example, speed 12 with maxSpeed 10 stores 10, and a negative
     * speed passes through unchanged.
     */
    public void setBaseSpeed(float speed, float maxSpeed) {
        baseSpeed = Math.min(speed, maxSpeed);
    }

    public float getBoostSpeed() {
        return boostSpeed;
    }

    public void setBoostSpeed(float boostSpeed) {
        this.boostSpeed = boostSpeed;
    }

    /**
     * Boost is added after the clamp, so the result can exceed maxSpeed: base 10 plus boost 3
     * gives 13.
     */
    public float getDriveSpeed() {
        return baseSpeed + boostSpeed;
    }

    public void setTiltDirection(TiltDirection tiltDirection) {
        this.tiltDirection = tiltDirection;
    }

    /**
     * Advances one frame per call. A running crash takes priority over the onCart argument. With a
     * four-frame crash sheet, frames 0 to 3 play; the step to 4 marks the crash finished, clears
     * hasCrashed and holds frame 3. The other two sheets wrap with modulo.
     */
    public void incrementAnimationSheet(boolean onCart) {
        if (hasCrashed && !crashAnimationFinished) {
            // Advance crash animation
            crashAnimationFrame++;
            if (crashAnimationFrame >= crashAnimationSheet.getSize()) {
                crashAnimationFinished = true;
                hasCrashed = false; // End crash after animation
                crashAnimationFrame = crashAnimationSheet.getSize() - 1; // Hold on last frame
            }
            crashAnimationSheet.setFrame(crashAnimationFrame);
        } else if (onCart) {
            animationSheet.setFrame((animationSheet.getFrame() + 1) % animationSheet.getSize());
        } else {
            walkAnimationSheet.setFrame((walkAnimationSheet.getFrame() + 1) % walkAnimationSheet.getSize());
        }
    }

    /**
     * Checks only the riding sheet, whatever sheet is being shown.
     */
    public boolean isOnFirstFrame() {
        return animationSheet.getFrame() == 0;
    }

    /**
     * The walk sheet rests on frame 2, the same frame the constructor sets.
     */
    public void resetAnimationSheet(boolean onCart) {
        if (onCart) {
            animationSheet.setFrame(0);
        } else {
            walkAnimationSheet.setFrame(2);
        }
    }

    /**
     * Returns the actual speed in Box2D physics units.
     *
     * @return the cart's linear speed in physics units
     */
    public float getActualSpeed() {
        // Magnitude of the Box2D velocity, in physics units per second rather than pixels.
        Vector2 velocity = this.obstacle.getLinearVelocity();
        return velocity.len();
    }

    /**
     * Returns the physics units of the cart.
     *
     * @return the physics units
     */
    public float getPhysicsUnits() {
        return this.obstacle.getPhysicsUnits();
    }

    /**
     * Divides the current speed in draw to choose between the two wind sheets.
     */
    private float maxSpeed;

    /**
     * The first object named cartSpawn on objectLayer gives the start pose. If there is none, the
     * cart starts at the origin with angle 0.
     */
    public Cart(float units, JsonValue constants, Texture tyreTex, SpriteSheet animationSheet, SpriteSheet walkAnimationSheet,  SpriteSheet crashAnimationSheet, Texture leftTiltTex, Texture rightTiltTex, SpriteSheet windSheet1, SpriteSheet windSheet2, SpriteSheet dizzySheet, SpriteSheet sparkSheet, MapLayer objectLayer, float maxSpeed) {
        data = constants;

        float x = 0.0f, y = 0.0f, rotationDeg = 0.0f;

        for (MapObject obj : objectLayer.getObjects()) {
            if ("cartSpawn".equals(obj.getName())) {
                x = obj.getProperties().get("x", Float.class);
                y = obj.getProperties().get("y", Float.class);

                // A map rotation of 270 becomes 90 degrees here, which is π/2 radians after the
                // conversion below.
                rotationDeg = obj.getProperties().containsKey("rotation")
                    ? obj.getProperties().get("rotation", Float.class) - 180
                    : 0f;

                break;
            }
        }

        // Map coordinates are divided by a fixed 32 here, not by units.
        x = x / 32.0f;
        y = y / 32.0f;

        float rotation = (float) Math.PI / 180.0f * rotationDeg;

        // size is a two-element array in physics units; sx also sets the mesh width below.
        float sx = data.get("size").getFloat(0);
        float sy = data.get("size").getFloat(1);
        size = new Vector2(sx * units, sy * units);

        obstacle = new CapsuleObstacle(x, y, sx, sy);
        obstacle.setDensity(data.getFloat("density", 0));
        obstacle.setFriction(data.getFloat("friction", 0));
        obstacle.setRestitution(data.getFloat("restitution", 0));
        obstacle.setAngle(rotation);
        obstacle.setPhysicsUnits(units);
        obstacle.setUserData(this);
        // Give cart collision layer CART.
        Filter cartFilter = new Filter();
        // Only the category is set; the mask and group bits keep the Filter defaults.
        cartFilter.categoryBits = (short) CollisionController.CollisionLayers.CART.getValue();
        obstacle.setFilterData(cartFilter);

        float regionWidth = animationSheet.getRegionWidth();
        float regionHeight = animationSheet.getRegionHeight();
        // The mesh keeps the riding sheet's proportions: a 64×96 region with sx*units = 40 gives a
        // height of 60, then shifted down 8 pixels.
        float aspectRatio = regionHeight / regionWidth;

        // 1) pick a sensible world-size for your mesh:
        float pixelSize = sx * units;
        float height = pixelSize * aspectRatio;
        float heightOffset = -8; // Adjust this value as needed
        // 2) update your mesh itself to that size and center it on origin:
        mesh.set(
            -pixelSize / 2, -height / 2 + heightOffset,   // lower‐left corner
            pixelSize,                                   // width
            height                                     // height
        );

        obstacle.setName("cart");

        JsonValue debugInfo = data.get("debug");
        // Debug outline colour, with white passed as the default for parseColor.
        debug = ParserUtils.parseColor(debugInfo.get("avatar"), Color.WHITE);
        
        JsonValue trailInfo = data.get("trail");
        // Half the distance between left and right wheels, in physics units, because it is scaled
        // by units only after it is added.
        trailOffset = trailInfo.getFloat("offset", 0.25f);
        trackRegion = new TextureRegion(tyreTex);
        afterImages = new Array<>();
        this.animationSheet = animationSheet;
        this.walkAnimationSheet = walkAnimationSheet;

        this.crashAnimationSheet = crashAnimationSheet;
        this.leftTiltTex = leftTiltTex;
        this.rightTiltTex = rightTiltTex;
        this.windSheet1 = windSheet1;
        this.windSheet2 = windSheet2;
        this.dizzySheet = dizzySheet;
        this.sparkSheet = sparkSheet;
        this.maxSpeed = maxSpeed;

        // Starts the walk sheet on the same rest frame that resetAnimationSheet uses.
        walkAnimationSheet.setFrame(2);
    }


    /**
     * Spawns tyre tracks at the four wheels while the player is on the cart,
     * and clears them when the player is off it.
     * @param dt the delta time
     */
    public void updateTrail(float dt) {
        float units = obstacle.getPhysicsUnits();
        Body cartBody = getObstacle().getBody();
        if (cartBody == null) return;

        if (!isOnCart()) {
            tyreTracks.clear();  // remove trails if not on the cart
            return;
        }

        // The leftover time after subtracting carries over to the next call.
        tyreTimer += dt;
        if (tyreTimer >= TYRE_INTERVAL) {
            tyreTimer -= TYRE_INTERVAL;

            Vector2 p = cartBody.getPosition();        // center in physics units
            float ang  = cartBody.getAngle();          // radians
            float deg  = ang * 180f / (float) Math.PI;
            // (dx, dy) is the cart's local x axis, used to spread each axle into left and right
            // wheels.
            float dx   = MathUtils.cos(ang), dy = MathUtils.sin(ang);

            float offset, fx, fy, lx, ly, rx, ry, bx, by, flx, fly, frx, fry;

            // The first axle sits half the cart length along the local y axis. With size.y = 64
            // and units = 32, that is -1 physics unit.
            offset = -size.y / (2f * units);
            fx = p.x + MathUtils.sin(ang) * offset;
            fy = p.y - MathUtils.cos(ang) * offset;

            lx = (fx - dx * trailOffset) * units;
            ly = (fy - dy * trailOffset) * units;
            rx = (fx + dx * trailOffset) * units;
            ry = (fy + dy * trailOffset) * units;

            // The second axle is half the length the other way, minus 0.2, so 0.8 in the example
            // above.
            offset = size.y / (2f * units) - 0.2f;
            bx = p.x + MathUtils.sin(ang) * offset;
            by = p.y - MathUtils.cos(ang) * offset;

            flx = (bx - dx * trailOffset) * units;
            fly = (by - dy * trailOffset) * units;
            frx = (bx + dx * trailOffset) * units;
            fry = (by + dy * trailOffset) * units;

            // Every mark in the set gets the cart's current angle in degrees, the unit draw passes
            // to preRotate.
            spawnTyreTrack(new Vector2(lx,  ly),  deg);
            spawnTyreTrack(new Vector2(rx,  ry),  deg);
            spawnTyreTrack(new Vector2(flx, fly), deg);
            spawnTyreTrack(new Vector2(frx, fry), deg);
        }
    
    }
    

    /**
     * Draws the afterimages and normal sprite.
     *
     * @param batch the sprite batch
     */
    @Override
    public void draw(SpriteBatch batch) {
        // Draw tyre tracks first
        for (AfterImage t : tyreTracks) {
            // very light grey, fading alpha
            batch.setColor(0.8f, 0.8f, 0.8f, t.alpha * 0.3f);
            // With the Affine2 pre and post operations, the mesh is first scaled to a thin 0.5×0.1
            // strip, then rotated, then moved to the mark.
            transform.idt();
            transform.preRotate(t.angle);
            transform.preTranslate(t.position.x, t.position.y);
            transform.scale(new Vector2(0.5f, 0.1f));
            batch.setTextureRegion(t.region);
            batch.drawMesh(mesh, transform, true);
            batch.setColor(Color.WHITE);
        }

        for (AfterImage img : afterImages) {
            float angleDeg = img.angle;
            batch.setColor(1f, 1f, 1f, img.alpha);
            transform.idt();
            transform.preRotate(angleDeg);
            transform.preTranslate(img.position.x, img.position.y);
            batch.setTextureRegion(img.region);
            batch.drawMesh(mesh, transform, true);
            batch.setTexture(null);
        }

        // Move the particle effects to match the cart's position
        updateParticlePositions();

        // Particle effects are advanced here with the frame's delta time, so they only move while
        // draw is being called.
        float deltaTime = Gdx.graphics.getDeltaTime();
        frontLeftSmoke.draw(batch, deltaTime);
        frontRightSmoke.draw(batch, deltaTime);
        backLeftSmoke.draw(batch, deltaTime);
        backRightSmoke.draw(batch, deltaTime);

        frontLeftSpark.draw(batch, deltaTime);
        frontRightSpark.draw(batch, deltaTime);
        backLeftSpark.draw(batch, deltaTime);
        backRightSpark.draw(batch, deltaTime);

        // Then draw the cart sprite
        batch.setColor(Color.WHITE);

        if (hasCrashed) {
            setSpriteSheet(crashAnimationSheet);
            // The spark sheet moves one frame every sparkFrameDelay draws, so every second draw
            // with the value 2.
            sparkFrameCounter++;
            if (sparkFrameCounter >= sparkFrameDelay) {
                sparkFrameCounter = 0;
                int frame = (sparkSheet.getFrame() + 1) % sparkSheet.getSize();
                sparkSheet.setFrame(frame);
            }
            // The isFlipY guard keeps the sheet from being flipped back on later frames.
            if (!sparkSheet.isFlipY()) {
                sparkSheet.flip(false, true); // Flip Y once
            }

            // Draw spark sheet at the cart's position
            transform.idt();
            // Post-multiplied steps run in reverse order on the sheet: the final translate centres
            // it and lifts it in unscaled pixels, then it is doubled, rotated with the body and
            // moved to its position.
            transform.translate(
                    obstacle.getBody().getPosition().cpy().scl(obstacle.getPhysicsUnits())
            );
            transform.rotate((float) Math.toDegrees(obstacle.getBody().getAngle()));
            transform.scale(new Vector2(2f, 2f));
            transform.translate(-sparkSheet.getRegionWidth() / 2f, -size.y / 2f - 15);
            batch.draw(sparkSheet, transform);
            batch.setTexture(null);
        }


        // The crash sheet takes priority; otherwise the tilt textures replace the riding sheet
        // only while on the cart, and walking uses the walk sheet.
        if (hasCrashed) {
            setSpriteSheet(crashAnimationSheet);
        } else if (!isOnCart()) {
            setSpriteSheet(walkAnimationSheet);
        } else {
            // A tilt replaces the sheet with a single static texture.
            if (tiltDirection == TiltDirection.LEFT) {
                setTexture(leftTiltTex);
            } else if (tiltDirection == TiltDirection.RIGHT) {
                setTexture(rightTiltTex);
            } else {
                setSpriteSheet(animationSheet);
            }
        }

        getSpriteSheet().flip(false, true); // Flip Y by default to match sprite sheet orientation

        super.draw(batch);

        // After drawing the cart, in draw() method:
        if (hasCrashed) {
            // The dizzy sheet steps every dizzyFrameDelay draws.
            dizzyFrameCounter++;
            if (dizzyFrameCounter >= dizzyFrameDelay) {
                dizzyFrameCounter = 0;
                // The modulo uses size minus 1, so the last frame never shows: a five-frame sheet
                // cycles through 0 to 3.
                int frame = (dizzySheet.getFrame() + 1) % (dizzySheet.getSize() - 1);
                dizzySheet.setFrame(frame);
            }
            if (!dizzySheet.isFlipY()) {
                dizzySheet.flip(false, true); // Flip Y once
            }

            // Draw dizzy sheet above cart
            transform.idt();
            transform.translate(
                obstacle.getBody().getPosition().cpy().scl(obstacle.getPhysicsUnits())
            );
            transform.rotate((float) Math.toDegrees(obstacle.getBody().getAngle()));
            transform.scale(new Vector2(2f, 2f));
            transform.translate(-dizzySheet.getRegionWidth() / 2f, -size.y / 2 + 10); // adjust as needed
            batch.draw(dizzySheet, transform);
            batch.setTexture(null);
        }

        if (isOnCart()) {
            // Speed is read from the cart registered in Container, not from this instance, so the
            // two must be the same object. For example, maxSpeed 10 and speed 4 give 0.4, which
            // picks windSheet1.
            float currentSpeed = Container.getInstance().cart.getActualSpeed();
            float percent = currentSpeed / maxSpeed;

            SpriteSheet selectedWindSheet = (percent <= 0.5f) ? windSheet1 : windSheet2;

            // The wind sheet steps every draw, with no delay counter.
            selectedWindSheet.setFrame((selectedWindSheet.getFrame() + 1) % selectedWindSheet.getSize());
            selectedWindSheet.flip(false, true); // flip the wind sprite

            transform.idt();
            transform.translate(
                obstacle.getBody().getPosition().cpy().scl(obstacle.getPhysicsUnits())
            );
            transform.rotate((float) Math.toDegrees(obstacle.getBody().getAngle()));
            transform.scale(new Vector2(1.5f, 1.5f));
            transform.translate(-selectedWindSheet.getRegionWidth() / 2f, -size.y / 2);
            batch.draw(selectedWindSheet, transform);
            batch.setTexture(null);
        }


    }

    /**
     * Spawns an afterimage effect.
     *
     * @param currentFrame the current animation frame
     */
    public void spawnAfterImage(TextureRegion currentFrame) {
        Body body = getObstacle().getBody();
        if (body == null) return;

        float u = getObstacle().getPhysicsUnits();
        // raw physics‐space
        float x = body.getPosition().x;
        float y = body.getPosition().y;
        float angleRad = body.getAngle();
        float angleDeg = (float)(angleRad * 180/Math.PI);

        // convert to pixels for later drawing
        float px = x * u;
        float py = y * u;
        // store the angle in degrees
        AfterImage img = new AfterImage(new Vector2(px, py), angleDeg, currentFrame);
        afterImages.add(img);
    }

    /**
     * Updates and removes faded afterimages.
     *
     * @param dt the delta time
     */
    public void updateAfterImages(float dt) {
        // Iterates backwards so removeIndex doesn't shift entries that have not been visited yet.
        // An entry is dropped once its update returns false.
        for (int i = afterImages.size - 1; i >= 0; i--) {
            AfterImage img = afterImages.get(i);
            if (!img.update(dt)) {
                afterImages.removeIndex(i);
            }
        }
    }

    /**
     * Spawns a tyre track mark.
     *
     * @param position the world position
     * @param angleDeg    the facing direction in degrees
     */
    public void spawnTyreTrack(Vector2 position, float angleDeg) {
        // Every mark shares trackRegion; only position and angle differ.
        tyreTracks.add(new AfterImage(position, angleDeg, trackRegion));
    }

    /**
     * Updates and removes faded tyre tracks.
     *
     * @param dt the delta time
     */
    public void updateTyreTracks(float dt) {
        // Runs backwards for the same reason as updateAfterImages.
        for (int i = tyreTracks.size - 1; i >= 0; i--) {
            AfterImage t = tyreTracks.get(i);
            if (!t.update(dt)) {
                tyreTracks.removeIndex(i);
            }
        }
    }

    // Particle effect fields for corner smoke
    public ParticleEffect frontLeftSmoke;
    public ParticleEffect frontRightSmoke;
    public ParticleEffect backLeftSmoke;
    public ParticleEffect backRightSmoke;

    /**
     * Counts draw calls since the last dizzy frame change.
     */
    private int dizzyFrameCounter = 0;
    private int dizzyFrameDelay = 4; // Adjust this value to slow down/speed up animation

    private SpriteSheet windSheet1;
    private SpriteSheet windSheet2;

    private SpriteSheet dizzySheet;

    private SpriteSheet sparkSheet;
    private int sparkFrameCounter = 0;
    private int sparkFrameDelay = 2; // adjust speed as needed

    // Current smoke scale, so new scales can be applied relative to it
    public float currentSmokeScale = 1.0f;

    // Particle effect fields for corner sparks
    public ParticleEffect frontLeftSpark;
    public ParticleEffect frontRightSpark;
    public ParticleEffect backLeftSpark;
    public ParticleEffect backRightSpark;
    /**
     * Four separate instances let each corner have its own position. allowCompletion keeps them
     * from emitting until a start call.
     */
    public void loadCornerSmoke(String effectFile, String imageDir) {
        // Create separate particle effect instances for each corner
        frontLeftSmoke = new ParticleEffect();
        frontRightSmoke = new ParticleEffect();
        backLeftSmoke = new ParticleEffect();
        backRightSmoke = new ParticleEffect();

        // Load the same particle effect for each corner
        frontLeftSmoke.load(Gdx.files.internal(effectFile), Gdx.files.internal(imageDir));
        frontRightSmoke.load(Gdx.files.internal(effectFile), Gdx.files.internal(imageDir));
        backLeftSmoke.load(Gdx.files.internal(effectFile), Gdx.files.internal(imageDir));
        backRightSmoke.load(Gdx.files.internal(effectFile), Gdx.files.internal(imageDir));

        // Configure all emitters to allow completion
        frontLeftSmoke.allowCompletion();
        frontRightSmoke.allowCompletion();
        backLeftSmoke.allowCompletion();
        backRightSmoke.allowCompletion();

        float scale = 0.5F;
        // Smaller default scale
        frontLeftSmoke.scaleEffect(scale);
        frontRightSmoke.scaleEffect(scale);
        backLeftSmoke.scaleEffect(scale);
        backRightSmoke.scaleEffect(scale);
    }

    /**
     * Sparks keep the effect file's own scale, unlike the smoke.
     */
    public void loadCornerSpark(String effectFile, String imageDir) {
        frontLeftSpark = new ParticleEffect();
        frontRightSpark = new ParticleEffect();
        backLeftSpark = new ParticleEffect();
        backRightSpark = new ParticleEffect();
        frontLeftSpark.load(Gdx.files.internal(effectFile), Gdx.files.internal(imageDir));
        frontRightSpark.load(Gdx.files.internal(effectFile), Gdx.files.internal(imageDir));
        backLeftSpark.load(Gdx.files.internal(effectFile), Gdx.files.internal(imageDir));
        backRightSpark.load(Gdx.files.internal(effectFile), Gdx.files.internal(imageDir));
        frontLeftSpark.allowCompletion();
        frontRightSpark.allowCompletion();
        backLeftSpark.allowCompletion();
        backRightSpark.allowCompletion();
    }

    /**
     * Corners are built in the cart's local frame, rotated by the body angle, added to its centre
     * and then scaled to pixels. The back pair sits at mid-length, local y = 0, not at the rear
     * edge.
     */
    public void updateParticlePositions() {
        if (obstacle.getBody() == null) return;
        float units = obstacle.getPhysicsUnits();
        Vector2 center = obstacle.getBody().getPosition();
        float angle = obstacle.getBody().getAngle();
        float halfW = (size.x / 2) / units;
        float halfH = (size.y / 2) / units;
        // Front corners:
        Vector2 frontLeft = new Vector2(-halfW, halfH).rotateRad(angle).add(center).scl(units);
        Vector2 frontRight = new Vector2(halfW, halfH).rotateRad(angle).add(center).scl(units);
        // Middle (back) positions:
        Vector2 midLeft = new Vector2(-halfW, 0).rotateRad(angle).add(center).scl(units);
        Vector2 midRight = new Vector2(halfW, 0).rotateRad(angle).add(center).scl(units);

        frontLeftSmoke.setPosition(frontLeft.x, frontLeft.y);
        frontRightSmoke.setPosition(frontRight.x, frontRight.y);
        backLeftSmoke.setPosition(midLeft.x, midLeft.y);
        backRightSmoke.setPosition(midRight.x, midRight.y);

        frontLeftSpark.setPosition(frontLeft.x, frontLeft.y);
        frontRightSpark.setPosition(frontRight.x, frontRight.y);
        backLeftSpark.setPosition(midLeft.x, midLeft.y);
        backRightSpark.setPosition(midRight.x, midRight.y);
    }

    // Smoke effect scaling methods
    private void scaleSmokeEffects(float newScale) {

        // Scaling is cumulative, so only the ratio to the current scale is applied. Going from 1.0
        // to 1.5 multiplies by 1.5, and then to 0.75 multiplies by 0.5.
        float scaleMultiplier = newScale / currentSmokeScale;

        frontLeftSmoke.scaleEffect(scaleMultiplier);
        frontRightSmoke.scaleEffect(scaleMultiplier);
        backLeftSmoke.scaleEffect(scaleMultiplier);
        backRightSmoke.scaleEffect(scaleMultiplier);

        currentSmokeScale = newScale;
    }

    /**
     * Starts smoke particle effects at the given scale
     * @param speedScale the scale to apply to the smoke effects
     */
    public void startSmokeEffects(float speedScale) {
        // Scaling runs before the null checks, so smoke must already be loaded.
        scaleSmokeEffects(speedScale);

        if (frontLeftSmoke != null) frontLeftSmoke.start();
        if (frontRightSmoke != null) frontRightSmoke.start();
        if (backLeftSmoke != null) backLeftSmoke.start();
        if (backRightSmoke != null) backRightSmoke.start();
    }

    /**
     * Stops smoke particle effects
     */
    public void stopSmokeEffects() {
        // Emission stops, but live particles finish their lifetime instead of vanishing.
        if (frontLeftSmoke != null) frontLeftSmoke.allowCompletion();
        if (frontRightSmoke != null) frontRightSmoke.allowCompletion();
        if (backLeftSmoke != null) backLeftSmoke.allowCompletion();
        if (backRightSmoke != null) backRightSmoke.allowCompletion();
    }

    /**
     * Restarts all loaded spark emitters; ones that were never loaded are skipped.
     */
    public void startSparkEffects() {
        if (frontLeftSpark != null) frontLeftSpark.start();
        if (frontRightSpark != null) frontRightSpark.start();
        if (backLeftSpark != null) backLeftSpark.start();
        if (backRightSpark != null) backRightSpark.start();
    }

    public void stopSparkEffects() {
        if (frontLeftSpark != null) frontLeftSpark.allowCompletion();
        if (frontRightSpark != null) frontRightSpark.allowCompletion();
        if (backLeftSpark != null) backLeftSpark.allowCompletion();
        if (backRightSpark != null) backRightSpark.allowCompletion();
    }
}
