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
 * ScrapUsedPopup is a sprite-based visual indicator representing a scrap change event.
 * It shows a floating popup above an attached physics body and plays a short animation
 * (e.g., "+1", "-2", etc.) before cleaning itself up.
 * <p>
 * This class extends {@link ObstacleSprite} but does not participate in physics collisions;
 * it's purely visual and tied to a parent object's position.
 */
public class ScrapUsedPopup extends ObstacleSprite {

    /** Physics units for scaling the popup mesh and offset */
    private final float units;

    /** Whether this popup has completed its animation and should be removed */
    private boolean isComplete = false;

    /** The animation frames for the popup */
    private Animation<TextureRegion> popupAnimation;

    /** Current frame being displayed */
    private TextureRegion currentFrame;

    /** Internal timer for playing the animation */
    private float stateTime = 0f;

    /** Atlas shared by every popup, loaded once on first use */
    private static TextureAtlas popupAtlas;

    /** The body this popup follows and tracks position with */
    private Body attachedBody;

    /** Vertical offset above the attached body, in world units */
    private final float VERTICAL_OFFSET = 1.34f;

    /**
     * Enum that maps common scrap usage string values (like "+1", "-4") to
     * aspect ratios for correct popup sizing.
     */
    public enum PopupAspectRatio {
        /** Creates a popup showing "+1" */
        PLUS_ONE(2.21875f, "+1"),
        /** Creates a popup showing "-1" */
        MINUS_ONE(2.125f, "-1"),
        /** Creates a popup showing "-2" */
        MINUS_TWO(2.1875f, "-2"),
        /** Creates a popup showing "-3" */
        MINUS_THREE(2.25f, "-3"),
        /** Creates a popup showing "-4" */
        MINUS_FOUR(2.3125f, "-4");

        /** Popup's artwork aspect ratio for preserving size */
        private final float aspectRatio;
        /** The visible string value (used to find assets and map to enum) */
        private final String stringValue;

        /**
         * The aspect ratio is width over height of the artwork, so 2.25 makes the mesh height
         * about 44% of its width.
         */
        PopupAspectRatio(float aspectRatio, String stringValue) {
            this.aspectRatio = aspectRatio;
            this.stringValue = stringValue;
        }
        /** @return the aspect ratio associated with this popup */
        public float getAspectRatio() {
            return aspectRatio;
        }
        /** @return the underlying string value used in animation region names */
        public String getStringValue() {
            return stringValue;
        }

        /**
         * Maps a string like "-2" to its corresponding PopupAspectRatio enum.
         *
         * @param value the string name (e.g., "+1", "-3")
         * @return the matching PopupAspectRatio, or MINUS_ONE as fallback
         */
        public static PopupAspectRatio fromString(String value) {
            for (PopupAspectRatio ratio : PopupAspectRatio.values()) {
                if (ratio.stringValue.equals(value)) {
                    return ratio;
                }
            }
            // Unknown values size the mesh as "-1", but the frames are still looked up by the raw
            // value.
            return MINUS_ONE; // Default fallback
        }
    }

    /** The string value used to look up atlas region (e.g., "-2") */
    private final String value;

    /**
     * Creates a new popup for scrap usage events.
     *
     * @param units the physics units
     * @param worldX initial world X position
     * @param worldY initial world Y position
     * @param attachedBody a physics body to track vertical offset
     * @param value the string representation of scrap used (e.g., "+1", "-4")
     */
    public ScrapUsedPopup(float units, float worldX, float worldY, Body attachedBody, String value) {
        this.units = units;
        this.value = value;
        float size = units;

        // Create physics obstacle
        obstacle = new BoxObstacle(worldX, worldY + VERTICAL_OFFSET, 0.01f, 0.01f);
        obstacle.setSensor(true);
        obstacle.setDensity(0);
        obstacle.setPhysicsUnits(units);
        obstacle.setGravityScale(0);
        obstacle.setUserData(this);
        obstacle.setBodyType(BodyDef.BodyType.StaticBody);

        // Set filter to not collide with anything
        Filter filter = new Filter();
        // A negative group index stops collisions only with fixtures in that same group, not with
        // everything.
        filter.groupIndex = -1; // Won't collide with anything
        obstacle.setFilterData(filter);

        obstacle.setName("popup");

        this.attachedBody = attachedBody;

        // Get the appropriate aspect ratio for the current value
        PopupAspectRatio aspectRatioState = PopupAspectRatio.fromString(this.value);
        float scaleMultiplier = 0.725f;

        float aspectRatio = aspectRatioState.getAspectRatio();
        float meshWidth = size * scaleMultiplier;
        // For "-3" at 64 units: width 46.4 pixels, height 64 / 2.25 * 0.725, about 20.6 pixels.
        float meshHeight = (size / aspectRatio) * scaleMultiplier;

        this.mesh.set(-meshWidth / 2.0f, -meshHeight / 2.0f, meshWidth, meshHeight);

        // Initialize animation
        initializeAnimation();
    }

    /**
     * Loads animation frames from a TextureAtlas using the ScrapUsedPopup's value.
     */
    public void initializeAnimation() {
        // Loads the atlas once and shares it across all popups.
        if (popupAtlas == null) {
            popupAtlas = new TextureAtlas(Gdx.files.internal("platform/coin-popup-animation.atlas"));
        }
        TextureAtlas explosionAtlas = popupAtlas;

        Array<TextureRegion> frames = new Array<>();
        for (int i = 1; i <= 11; i++) {
            // Missing frame names are skipped, so the animation may have fewer than 11 frames, or
            // none.
            TextureRegion region = explosionAtlas.findRegion("frame_" + i + "_" + this.value);
            if (region != null) {
                frames.add(region);
            }
        }

        // 11 frames at 0.04 seconds each run about 0.44 seconds in NORMAL mode before it finishes.
        popupAnimation = new Animation<>(0.04f, frames);
        popupAnimation.setPlayMode(Animation.PlayMode.NORMAL);
        currentFrame = popupAnimation.getKeyFrame(0);
    }

    /**
     * Advances the animation timer and positions the popup above its attached body.
     * Marks the obstacle as removed when the animation completes.
     *
     * @param dt the time elapsed since last update (seconds)
     */
    @Override
    public void update(float dt) {
        if (isComplete) {
            return;
        }

        // Follow the attached body if it exists
        if (attachedBody != null && attachedBody.isActive()) {
            Vector2 bodyPos = attachedBody.getPosition();
            obstacle.setPosition(bodyPos.x, bodyPos.y + VERTICAL_OFFSET);
        }

        // Check if animation is completed
        stateTime += dt;
        currentFrame = popupAnimation.getKeyFrame(stateTime, false);
        if (popupAnimation.isAnimationFinished(stateTime)) {
            isComplete = true;
            // isComplete stops later updates; the body is removed by whoever handles marked
            // obstacles.
            obstacle.markRemoved(true);
        }
    }

    /**
     * Draws the current animation frame using the stored transform.
     *
     * @param batch the {@link SpriteBatch} used for rendering
     */
    @Override
    public void draw(SpriteBatch batch) {
        float x = obstacle.getX();
        float y = obstacle.getY();
        float a = obstacle.getAngle();
        float u = obstacle.getPhysicsUnits();

        // Make sure to set the texture in the batch
        batch.setTextureRegion(currentFrame);

        // The obstacle is dereferenced above, so this null check only matters for the mesh.
        if (obstacle != null && mesh != null) {
            transform.idt();
            transform.preRotate(a * 180.0f / (float) Math.PI);
            transform.preTranslate(x * u, y * u);
            batch.drawMesh(mesh, transform, false);
        }
    }
}
