package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.gdiac.assets.ParserUtils;
import edu.nornedor.gdiac.physics2.BoxObstacle;

import java.util.BitSet;

/**
 * Torch tool
 */
public class Torch extends Placeable implements LightSource {
    /** The JSON constants for this tool */
    private final JsonValue data;

    /** The total starting life of the torch */
    private final float lifetime;

    /** The torch's start radius */
    private final float startRadius;

    /** The torch's current radius */
    private float lightRadius;

    /** The torch's current life */
    private float life;

    private final Vector2 lightPositionCache;

    /** Stores if an enemy is in the torch (only for one highlighted enemy at a time) */
    private boolean enemyInLight;

    /** The torch's flicker amplitude */
    private final float flickerIntensity;

    /** The torch's current flicker value */
    private float flickerOffset;

    /** Counter for flicker updates to reduce calculation frequency */
    private int updateCounter;

    /** The delay for pulse decay */
    private final float decayDelay;

    /** Timer for pulse decay */
    private float decayTimer;

    /** Frequency of flickering updates (in frames) */
    private static final int FLICKER_UPDATE_FREQUENCY = 30;

    /** The speed at which the torch is drained to destroy it */
    private final float decayRate;

    /** The animation for this object */
    private Animation<TextureRegion> animation;

    /** Internal timer for the animation */
    private float stateTime = 0f;

    private TextureRegion currentMiniTexture;

    /** The icon texture shared by all torches */
    private static Texture miniTorchTexture;

    /** Collection of enemies that have or currently are inside the torch */
    private BitSet enemies;

    /**
     * Shifts the sensor down by 20% of its height, and the mesh up by the same amount in pixels,
     * so the art keeps its place while the hitbox sits lower.
     */
    float hitboxOffset = 0.2f;

    public BitSet getEnemies() {return enemies; }

    /**
     * Marks whether the enemy at this index is tracked by the torch. Indices come from the caller.
     */
    public void bit(int bit, boolean val) {
        if (val) enemies.set(bit);
        else enemies.clear(bit);
    }

    /**
     * Replaces the tracked set with an empty one sized for the given enemy count.
     */
    public void initializeEnemyBitSet(int numEnemies) {
        enemies = new BitSet(numEnemies);
    }

    /**
     * Constant representing unactive/dead state.
     */
    private static final byte STATE_DEAD = 0;

    /**
     * Constant representing active/alive state.
     */
    private static final byte STATE_ALIVE = 1;

    /**
     * Constant representing unactive/pulse decaying state.
     */
    private static final byte STATE_DECAYING = 2;

    /**
     * The torch's current state.
     */
    private byte state;

    /**
     * Creates a new torch at the given position
     *
     * @param units the units for this world
     * @param x The x position of the torch
     * @param y The y position of the torch
     * @param offset The offset added to the hitbox position
     * @param data The json defining this torch's properties
     */
    public Torch(float units, float x, float y, float offset, JsonValue data) {
        super(x, y);
        this.data = data;

        float s = data.getFloat("size");
        float size = s * units;

        // State config
        this.lifetime = data.getFloat("lifetime", 360f);
        this.startRadius = data.getFloat("light radius", 4f);
        this.life = lifetime;
        this.lightRadius = startRadius;
        this.enemyInLight = false;
        this.lightPositionCache = new Vector2();
        this.state = STATE_ALIVE;
        this.flickerIntensity = data.getFloat("flicker", 0.05f);
        this.flickerOffset = 0.1f;
        this.updateCounter = 0;
        this.decayRate = data.getFloat("decay rate", 0.0027f);
        this.decayDelay = data.getFloat("decay delay", 1.00f);
        this.decayTimer = 0f;

        // Obstacle body config
        width = s * data.get("inner").getFloat(0);
        height = s * data.get("inner").getFloat(1);
        this.obstacle = new BoxObstacle(x + offset/2f, y + offset/2f - hitboxOffset * height, width, height);
        obstacle.setPhysicsUnits(units);
        obstacle.setDensity(0);
        obstacle.setBullet(false);
        obstacle.setGravityScale(0);
        obstacle.setUserData(this);
        obstacle.setBodyType(BodyDef.BodyType.StaticBody);
        obstacle.setSensor(true);
        obstacle.setName("torch");

        // Collision config
        short collideBits = CollisionController.bitStringToShort(data.getString("collide"));
        short excludeBits = CollisionController.bitStringToComplement(data.getString("exclude"));
        Filter filter = new Filter();
        filter.categoryBits = collideBits;
        filter.maskBits = excludeBits;
        obstacle.setFilterData(filter);

        debug = ParserUtils.parseColor(data.get("debug"), Color.WHITE);
        mesh.set(-size / 2, -size/2 + (height * units) * hitboxOffset, size, size);

        enemies = new BitSet();

        initializeMiniTexture();
    }

    public void setAnimation(Animation<TextureRegion> animation) {
        this.animation = animation;
    }

    public TextureRegion getMiniTexture() {
        return currentMiniTexture;
    }

    public void initializeMiniTexture() {
        // All torches share one icon texture, loaded on first use.
        if (miniTorchTexture == null) {
            miniTorchTexture = new Texture(Gdx.files.internal("platform/icon_torch.png"));
            miniTorchTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        }
        currentMiniTexture = new TextureRegion(miniTorchTexture);
    }

    /**
     * Updates the torch's animation
     *
     * @param delta Number of seconds since last animation frame
     */
    public void updateAnimation(float delta) {
        // Update animation if the torch is active
        if (isActive()) {
            // Increment the state time
            stateTime += delta;

            // Use this to select the current frame from the animation
            TextureRegion currentFrame = animation.getKeyFrame(stateTime, true);

            // Set the texture region to the current frame
            setTextureRegion(currentFrame);
        }
    }

    /**
     * Gets the position of the light
     *
     * @return The position of the light in world coordinates
     */
    public Vector2 getLightPosition() {
        Vector2 pos = getObstacle().getPosition();
        lightPositionCache.set(pos.x, pos.y);
        return lightPositionCache;
    }

    /**
     * Gets the current radius of the light
     * This now returns a value that accounts for flickering
     *
     * @return The light's radius in world units
     */
    public float getLightRadius() {
        // The flicker offset scales the radius. With the default intensity of 0.05 the radius
        // varies by at most 2.5% either way.
        return lightRadius * (1 + flickerOffset);
    }

    /**
     * Gets the light's color.
     *
     * @return The light's color
     */
    public Color getLightColor() {
        // A new Color is built on every call, so callers may change the result without affecting
        // the torch.
        Color color = new Color(1f, 0.8f, 0.5f, 0.7f);
        return color;
    }

    /**
     * Set whether an enemy is currently in the torch.
     *
     * @param bool If an enemy is currently in the torch
     */
    public void setEnemyInLight(boolean bool) {
        this.enemyInLight = bool;
    }

    /**
     * Return whether an enemy is currently in the torch.
     *
     * @return If an enemy is currently in the torch
     */
    public boolean getEnemyInLight() {
        return enemyInLight;
    }

    public boolean isActive() { return (state & STATE_ALIVE) != 0; }

    public void setActive(boolean active) {
        if (active) state |= STATE_ALIVE;
        else state &= ~STATE_ALIVE;
    }

    public boolean isDecaying() { return (state & STATE_DECAYING) != 0; }

    public void startDecay() {
        state |= STATE_DECAYING;
    }

    public float getDecayDelay() {
        return decayDelay;
    }

    /**
     * Reset clears the decaying bit and restores full life and radius.
     */
    public void reset() {
        life = lifetime;
        lightRadius = startRadius;
        state = STATE_ALIVE;
        flickerOffset = 0.1f;
        updateCounter = 0;
        decayTimer = 0f;
    }

    /**
     * Updates the torch
     *
     * @param dt The amount of seconds since last animation frame
     */
    public void update(float dt) {
        // Update flicker at controlled intervals
        updateCounter = (updateCounter + 1) % FLICKER_UPDATE_FREQUENCY;
        if (updateCounter == 0) {
            // Pick a new random flicker offset
            flickerOffset = (MathUtils.random() - 0.5f) * flickerIntensity;
        }
    }

    /**
     * Reduces the torch's life
     *
     * @param amount Amount of time to subtract from the total life total
     */
    public void reduceLife(float amount) {
        // check if torch is active
        if ((state & STATE_ALIVE) == 0) return;

        // check if torch is decaying
        if ((state & STATE_DECAYING) == 0) return;

        // Life falls only while the torch is both alive and decaying.
        life -= amount;

        float timeElapsed = lifetime - life;
        // The radius decays exponentially with elapsed life. With the defaults of rate 0.0027 and
        // radius 4, it falls below 0.01 after about 2219 units of elapsed life, which is past the
        // default lifetime of 360, and then the torch dies.
        lightRadius = startRadius * (float) Math.exp(-decayRate * timeElapsed);

        // check if torch is destroyed
        if (lightRadius < 0.01f) {
            state = STATE_DEAD;
            lightRadius = 0;
        }
    }
}
