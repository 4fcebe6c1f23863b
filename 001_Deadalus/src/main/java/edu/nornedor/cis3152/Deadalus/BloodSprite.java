package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.utils.Array;

import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.physics2.BoxObstacle;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

/**
 * Represents a blood splatter effect that appears under trapped characters.
 */
public class BloodSprite extends ObstacleSprite {

    /** Current animation state*/
    private boolean isComplete = false;

    /** Blood explosion animation */
    private Animation<TextureRegion> bloodAnimation;

    /** current frame of the animation*/
    private TextureRegion currentFrame;

    /** animation time tracking */
    private float stateTime = 0;

    /** Obstacle representing the attached character */
    private Body attachedBody;

    /** Vertical offset to place the explosion under the character's feet */
    private float VERTICAL_OFFSET = 0.75f;

    /** Visual position for drawing (decoupled from physics position) */
    private Vector2 visualPosition = new Vector2();

    /** Visual rotation angle (world-aligned) */
    private float visualAngle;
    /** The blood animation atlas, shared by every blood sprite */
    private static TextureAtlas explosionAtlas;

    private final float units;

    /**
     * Creates a new explosion effect at the specified world position and angle.
     *
     * @param units World-to-screen scaling factor
     * @param worldX X position in world coordinates
     * @param worldY Y position in world coordinates
     * @param angle Initial rotation angle
     * @param attachedBody The physics body this explosion follows
     * @param isPlayer whether the body following this explosion is the player. We
     *                 add a small vertical offset.
     */
    public BloodSprite(float units, float worldX, float worldY, float angle,
                       Body attachedBody, boolean isPlayer) {
        super();

        this.units = units;
        float size = units;

        // Initialize visual position accounting for vertical offset
        visualPosition.set(worldX, worldY + VERTICAL_OFFSET);
        this.visualAngle = angle;

        // The tiny box exists only to fit the obstacle pattern. Its position follows the attached
        // body, but drawing uses visualPosition.
        this.obstacle = new BoxObstacle(0f, 0f, 0.01f, 0.01f); // Exists only for physics-sync pattern
        obstacle.setSensor(true);
        obstacle.setDensity(0);
        obstacle.setPhysicsUnits(units);
        obstacle.setGravityScale(0);
        obstacle.setUserData(this);
        obstacle.setBodyType(BodyDef.BodyType.StaticBody);

        // Set zero collisions against everything
        Filter filter = new Filter();
        // A negative group index stops fixtures in the same group from colliding. Combined with
        // the sensor flag, this keeps the effect out of collisions.
        filter.groupIndex = -1;
        obstacle.setFilterData(filter);

        // Initialize angle in obstacle for tracking
        obstacle.setAngle(angle);

        // Set the attached body to follow
        this.attachedBody = attachedBody;
        if (isPlayer){
            // This changes the offset for the drawing position and later update() calls.
            VERTICAL_OFFSET = .07f;
            visualPosition.set(worldX, worldY + VERTICAL_OFFSET);
        }

        // Create the demensions of the sprite's polygon
        float scale = 1.45f;
        // The mesh is 1.45 times the size but starts at -size/2, so it extends further up and to
        // the right than down and to the left.
        this.mesh.set(-size / 2.0f, -size / 2.0f, size * scale, size * scale);

        // Initialize the animation
        initializeBloodAnimation();
    }

    public void initializeBloodAnimation (){
        // All blood sprites share one atlas, loaded on first use.
        if (explosionAtlas == null) {
            explosionAtlas = new TextureAtlas(Gdx.files.internal("platform/blood-animation.atlas"));
        }
        Array<TextureRegion> frames = new Array<>();

        // Missing frames are skipped. If all twelve are missing, the animation is empty.
        for (int i = 1; i <= 12; i++) {
            TextureRegion region = explosionAtlas.findRegion("frame_" + i);
            if (region != null) {
                frames.add(region);
            }
        }

        // track time - .055s per frame
        this.bloodAnimation = new Animation<>(.055f, frames);
        // NORMAL play mode runs once and holds the last frame, so isAnimationFinished eventually
        // becomes true.
        bloodAnimation.setPlayMode(Animation.PlayMode.NORMAL);
        currentFrame = bloodAnimation.getKeyFrame(0f);
    }

    /**
     * Updates the animation and position of the explosion.
     *
     * @param dt Time elapsed since last update
     */
    @Override
    public void update(float dt) {
        // If the animation is already complete, do nothing
        if (isComplete) {
            // A finished effect no longer moves or animates; it waits for the obstacle to be
            // removed.
            return;
        }

        // Follow the attached body while it is still active
        if (attachedBody != null && attachedBody.isActive()) {
            Vector2 bodyPos = attachedBody.getPosition();
            obstacle.setPosition(bodyPos.x, bodyPos.y + VERTICAL_OFFSET);
        }

        // Update animation
        stateTime += dt;
        currentFrame = bloodAnimation.getKeyFrame(stateTime, false);

        // Check if animation is complete and then we can mark it for removal
        if (bloodAnimation.isAnimationFinished(stateTime)) {
            isComplete = true;
            // Marks the obstacle for removal by the owner's cleanup; this call does not remove it
            // immediately.
            obstacle.markRemoved(true);
        }

    }

    /**
     * Renders the explosion effect.
     *
     * @param batch SpriteBatch for rendering
     */
    @Override
    public void draw(SpriteBatch batch) {

        // Get the visual position and the scale from the physics body
        float x = visualPosition.x;
        // Drawing uses the fixed spawn point, not the body-following obstacle position.
        float y = visualPosition.y;
        float angle = visualAngle;
        float physicsUnits = obstacle.getPhysicsUnits();

        // Set the texture region being used for rendering
        batch.setTextureRegion(currentFrame);

        // Draw the approriate explosion animation frame
        if (mesh != null) {
            transform.idt();
            transform.preRotate(angle * 180.0f / (float)Math.PI);
            transform.preTranslate(x * physicsUnits, y * physicsUnits);

            batch.drawMesh(mesh, transform, false);

        }

    }

}
