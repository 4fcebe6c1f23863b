package edu.nornedor.cis3152.Deadalus;

import box2dLight.PointLight;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

import edu.nornedor.gdiac.assets.ParserUtils;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.physics2.BoxObstacle;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

/**
 * A workbench (forge) in the level.
 *
 * It emits a flickering light and changes its animation and light as its health drops.
 */
public class Workbench extends ObstacleSprite implements LightSource{
    /** The maximum number of active blueprints */
    private static final int MAX_BLUEPRINTS = 3;
    /** Map of available traps */
    private ObjectMap<Object,Array<Object>> availableTraps = new ObjectMap<>();
    /** Workbench information from level file  */
    private final JsonValue data;

    private final Vector2 lightPositionCache;
    /** The current light radius of this workbench, before flicker */
    private float lightRadius;
    private final float flickerIntensity;
    private float width;
    private float height;

    /** The current flicker offset applied to the light radius */
    private float flickerOffset;
    private PointLight workbenchLight = null;
    /** Counter for update limiting */
    private int updateCounter;
    /** How many frames to skip between flicker updates */
    private static final int FLICKER_UPDATE_FREQUENCY = 30;

    /** Workbench states */
    private static final byte STATE_INACTIVE  = 0;

    private static final byte STATE_ACTIVE    = 1;

    private byte state;

    private Filter lightFilter = new Filter();

    private float health;

    private float maxHealth;

    private boolean isTouchedbyEnemy;

    /** Is this workbench destroyed? Reached zero health? */
    private boolean isDead = false;

    /** Destruction animation frames - one for each health state */
    private Animation<TextureAtlas.AtlasRegion> destruction100Animation;
    private Animation<TextureAtlas.AtlasRegion> destruction75Animation;
    private Animation<TextureAtlas.AtlasRegion> destruction50Animation;
    private Animation<TextureAtlas.AtlasRegion> destruction25Animation;
    private Animation<TextureAtlas.AtlasRegion> destruction0Animation;

    /** Current animation being used based on health */
    private Animation<TextureAtlas.AtlasRegion> currentAnimation;

    /** Elapsed time for animation */
    private float elapsedTime = 0f;

    /** Current animation frame */
    private TextureAtlas.AtlasRegion region;

    /** Base light radius - used for scaling with health */
    private float baseLightRadius;

    /** Workbench light color variations based on health */
    private Color color100;
    private Color color75;
    private Color color50;
    private Color color25;
    private Color color0;
    /** Mini forge textures, one for each health state. */
    private TextureRegion miniForge0Texture;
    private TextureRegion miniForge25Texture;
    private TextureRegion miniForge50Texture;
    private TextureRegion miniForge75Texture;
    private TextureRegion miniForge100Texture;
    /** Mini forge textures shared by all workbenches, loaded once. */
    private static Texture forge0Tex, forge25Tex, forge50Tex, forge75Tex, forge100Tex;

    /** Current workbench light color - changes with health */
    private Color currentColor;

    /**
     * Creates a new workbench with the Json settings
     *
     * @param units the units used to scale this physics object
     * @param x the x position
     * @param y the y position
     * @param data the Json settings of this workbench
     */
    public Workbench(float units, float x, float y, JsonValue data) {
        super();
        // "size" sets the square drawing mesh, and "inner" holds the fractions of it used for the
        // collision box. For example, a size of 2 with an inner of [0.5, 0.25] gives a 1 by 0.5
        // box.
        float s = data.getFloat("size");
        float size = s*units;
        width = s*data.get("inner").getFloat(0);
        height = s*data.get("inner").getFloat(1);

        obstacle = new BoxObstacle(x,y, width, height);
        obstacle.setDensity(data.getFloat( "density", 0.0f ));
        obstacle.setFriction(data.getFloat( "friction", 0.0f ));
        obstacle.setRestitution(data.getFloat( "restitution", 0.0f ));
        // A static body, so the workbench never moves and its light position only has to be read.
        obstacle.setBodyType(BodyDef.BodyType.StaticBody);
        obstacle.setSensor(false);

        obstacle.setName("workbench");
        obstacle.setPhysicsUnits(units);
        obstacle.setUserData(this);

        // Get the object's collide bits and exclude bits and set the filter
        short collideBits = CollisionController.bitStringToShort(data.getString("collide"));
        // maskBits is the complement of the exclude bits, so the workbench collides with every
        // category except the excluded ones.
        short excludeBits = CollisionController.bitStringToComplement(data.getString("exclude"));
        Filter filter = new Filter();
        filter.categoryBits = collideBits;
        filter.maskBits = excludeBits;

        obstacle.setFilterData(filter);

        // Get the light's collide bits and exclude bits and set the filter
        short collideBitsLight = CollisionController.bitStringToShort(data.getString("lights_collide"));
        // The light filter is kept apart from the body filter; the lighting code reads it through
        // getLightFilter.
        short excludeBitsLight = CollisionController.bitStringToComplement(data.getString("lights_exclude"));
        lightFilter = new Filter();
        lightFilter.categoryBits = collideBitsLight;
        lightFilter.maskBits = excludeBitsLight;
        // The mesh data must be relative to the obstacle center and in world units
        this.mesh.set(-size/2.0f,-size/2.0f,size,size);

        debug = ParserUtils.parseColor(data.get("debug"), Color.GREEN);
        // Property extraction
        this.data = data;

        lightPositionCache = new Vector2();
        // Light configuration
        baseLightRadius = data.getFloat("light radius", 4.0f);  // Use base light radius for scaling
        lightRadius = baseLightRadius;
        flickerIntensity = data.getFloat("flicker", 0.05f);
        // flickerOffset starts at 0.05, so the first radius is 5% over the base until the first
        // flicker update sets it.
        flickerOffset = 0.05f;
        updateCounter = 0;
        state = STATE_ACTIVE;
        // The health ratio divides by workbenchHP, so a value of 0 gives NaN and falls to the
        // zero-health branch.
        health = data.getFloat("workbenchHP");
        maxHealth = data.getFloat("workbenchHP");
        isTouchedbyEnemy = false;
        color100 = new Color(1.0f, 0.85f, 0.5f, 0.9f);   // Warm orange
        color75 = new Color(1.0f, 0.88f, 0.6f, 0.85f);   // Light orange
        color50 = new Color(1.0f, 0.91f, 0.7f, 0.75f);   // Yellow-orange
        color25 = new Color(1.0f, 0.94f, 0.8f, 0.6f);    // Light yellow
        color0 = new Color(1.0f, 0.97f, 0.9f, 0.4f);
        // Initialize with the first light color
        currentColor = color100;
        initializeMiniTexture();
    }

    /**
     * Returns the mini forge texture matching the current health.
     */
    public TextureRegion getMiniTexture() {
        // The bands match updateAnimationState. Strictly above 75% uses the full icon, and exactly
        // 75% already shows the 75 icon.
        float healthPercentage = (health / maxHealth) * 100;
        if (healthPercentage > 75) {
            return miniForge100Texture;
        } else if (healthPercentage > 50) {
            return miniForge75Texture;
        } else if (healthPercentage > 25) {
            return miniForge50Texture;
        } else if (healthPercentage > 0) {
            return miniForge25Texture;
        } else {
            return miniForge0Texture;
        }
    }

    public void initializeMiniTexture() {
        // Five textures are loaded straight from internal files once and shared by all
        // workbenches.
        if (forge0Tex == null) {
            forge0Tex = new Texture(Gdx.files.internal("platform/icon_forge_0.png"));
            forge25Tex = new Texture(Gdx.files.internal("platform/icon_forge_25.png"));
            forge50Tex = new Texture(Gdx.files.internal("platform/icon_forge_50.png"));
            forge75Tex = new Texture(Gdx.files.internal("platform/icon_forge_75.png"));
            forge100Tex = new Texture(Gdx.files.internal("platform/icon_forge_100.png"));
        }

        // Set texture filters to nearest neighbor for pixel-perfect rendering
        forge0Tex.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        forge25Tex.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        forge50Tex.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        forge75Tex.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        forge100Tex.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);

        // Create texture regions
        miniForge0Texture = new TextureRegion(forge0Tex);
        miniForge25Texture = new TextureRegion(forge25Tex);
        miniForge50Texture = new TextureRegion(forge50Tex);
        miniForge75Texture = new TextureRegion(forge75Tex);
        miniForge100Texture = new TextureRegion(forge100Tex);
    }

    @Override
    public Vector2 getLightPosition() {
        // Returns one shared vector that is overwritten on each call; callers must copy it if they
        // keep it.
        Vector2 pos = getObstacle().getPosition();
        lightPositionCache.set(pos.x ,pos.y);
        return lightPositionCache;
    }

    @Override
    public float getLightRadius() {
        // Apply the current flicker offset to the base light radius
        return lightRadius * (1.0f + flickerOffset);
    }

    @Override
    public Color getLightColor() {
        // Return the current color, which changes based on workbench health
        return currentColor;
    }

    public Filter getLightFilter() {
        return lightFilter;
    }

    public float getWorkbenchHealth(){
        return health;
    }
    public void setWorkbenchHealth(float health){
        this.health = health;
    }

    /** Set the workbench's PointLight. */
    public void setWorkbenchLight(PointLight light) {
        this.workbenchLight = light;
    }

    /** Get the workbench's PointLight. */
    public PointLight getWorkbenchLight(){
        return this.workbenchLight;
    }

    /** Has this workbench been touched by a knockback enemy? */
    public boolean isTouchedbyEnemy(){
        return this.isTouchedbyEnemy;
    }
    /** Set this workbench's untouched status. */
    public void setTouchedbyEnemy(boolean bool){
        this.isTouchedbyEnemy = bool;
    }

    /**
     * @return Whether this forge has been destroyed.
     */
    public boolean isDead() {
        return isDead;
    }

    /**
     * Set whether this forge has been destroyed.
     *
     * @param dead whether this forge has been destroyed
     */
    public void setDead(boolean dead) {
        isDead = dead;
    }

    /**
     * Set destruction sprites for different health levels
     */
    public void setDestructionLevelSprites(TextureAtlas atlas) {
        // Create animations for each destruction level
        destruction100Animation = new Animation<>(0.06930f*2.5f, atlas.findRegions("forge100_frame"), Animation.PlayMode.LOOP);
        destruction75Animation = new Animation<>(0.06930f*2.5f, atlas.findRegions("forge75_frame"), Animation.PlayMode.LOOP);
        destruction50Animation = new Animation<>(0.06930f*2.5f, atlas.findRegions("forge50_frame"), Animation.PlayMode.LOOP);
        destruction25Animation = new Animation<>(0.06930f*2.5f, atlas.findRegions("forge25_frame"), Animation.PlayMode.LOOP);
        destruction0Animation = new Animation<>(0.06930f*2.5f, atlas.findRegions("forge0_frame"), Animation.PlayMode.LOOP);

        // Set the animation state for the current health
        updateAnimationState();
    }

    /**
     * Update animation and light settings based on current health
     */
    private void updateAnimationState() {
        // Calculate health percentage
        float healthPercentage = (health / maxHealth) * 100;

        // Determine which animation to use based on health percentage
        if (healthPercentage > 75) {
            currentAnimation = destruction100Animation;
            lightRadius = baseLightRadius * 1.0f;
            currentColor = color100;
        } else if (healthPercentage > 50) {
            currentAnimation = destruction75Animation;
            lightRadius = baseLightRadius * 0.85f;
            currentColor = color75;
        } else if (healthPercentage > 25) {
            currentAnimation = destruction50Animation;
            lightRadius = baseLightRadius * 0.65f;
            currentColor = color50;
        } else if (healthPercentage > 0) {
            currentAnimation = destruction25Animation;
            lightRadius = baseLightRadius * 0.5f;
            currentColor = color25;
        } else {
            currentAnimation = destruction0Animation;
            // At zero health the radius is 40% of base; with the default base of 4 that is 1.6,
            // before flicker.
            lightRadius = baseLightRadius * 0.4f;
            currentColor = color0;
            if (!isDead)  {
                isDead = true;
            }
        }

        // Update the actual light reference if we have one
        if (workbenchLight != null) {
            // Uses getLightRadius so the band change keeps the current flicker offset.
            workbenchLight.setDistance(getLightRadius());
            workbenchLight.setColor(currentColor);
        }
    }

    /**
    * Updates animations and flicker effect
    *
    * @param dt Time since last frame
    */
    public void updateAnimations(float dt) {
        elapsedTime += dt;

        // Update animation based on health
        updateAnimationState();

        // Get current animation frame
        if (currentAnimation != null) {
            region = currentAnimation.getKeyFrame(elapsedTime);
        }

        // Handle light flickering with time skipping
        updateCounter = (updateCounter + 1) % FLICKER_UPDATE_FREQUENCY;
        if (updateCounter == 0) {
            // Only update flicker value every Nth frame
            flickerOffset = (MathUtils.random() - 0.5f) * flickerIntensity;
            if (workbenchLight != null) {
                workbenchLight.setDistance(getLightRadius());
            }
        }
    }

    /**
     * Updates the workbench state and animations
     *
     * @param dt Time since last frame
     */
    @Override
    public void update(float dt) {
        // Update workbench state based on health
        updateAnimations(dt);

    }

    /**
     * Draws this forge in the given drawing context
     *
     * @param batch Drawing context
     */
    @Override
    public void draw(SpriteBatch batch) {
        transform.idt();
        // region is only set by updateAnimations once animations exist; until then the mesh is
        // drawn with whatever region is current.
        batch.setTextureRegion(region);
        if (obstacle != null && mesh != null) {
            float x = obstacle.getX();
            float y = obstacle.getY();
            float a = obstacle.getAngle();
            float u = obstacle.getPhysicsUnits();

            // Transform the mesh (scale to world units).
            transform.idt();
            // The obstacle angle is in radians and preRotate takes degrees. The position is scaled
            // into pixel units after rotating, so the rotation happens about the mesh center.
            transform.preRotate((float)(a * 180.0f / Math.PI));
            transform.preTranslate(x * u, y * u);

            batch.drawMesh(mesh,transform, false);
            // Undo texture (for debugging)
            batch.setTexture(null);
        }
    }
}
