package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Timer;

import edu.nornedor.gdiac.assets.ParserUtils;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.physics2.BoxObstacle;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

/**
 * A collectible scrap object in the game.
 * 
 * Scrap pieces can be animated and have a value that is added
 * when the player collects them.
 *
 * @see ObstacleSprite
 */
public class Scrap extends ObstacleSprite {
    /** Whether the short spawn delay has passed */
    private boolean ready = false;
    /**
     * Returns the world position of the scrap.
     *
     * @return the current position as {@link Vector2}
     */
    public Vector2 getPos() {
        // Returns the live field, not a copy, so callers that mutate it move the drawn position
        // without touching the physics body.
        return position;
    }

    /**
     * Returns the X-coordinate of the scrap.
     *
     * @return X position
     */
    public float getX() {
        return position.x;
    }

    /**
     * Returns the Y-coordinate of the scrap.
     *
     * @return Y position
     */
    public float getY() {
        return position.y;
    }

    /**
     * Sets the X-coordinate of the scrap.
     *
     * @param x new X position
     */
    public void setX(float x) {
        position.x = x;
    }

    /**
     * Sets the Y-coordinate of the scrap.
     *
     * @param y new Y position
     */
    public void setY(float y) {
        position.y = y;
    }

    /**
     * Sets both X and Y coordinates of the scrap.
     * Also updates the physics body if available.
     *
     * @param x new X position
     * @param y new Y position
     */
    public void setPos(float x, float y) {
        // Keeps the cached position and the physics body in step; setX and setY only change the
        // cached vector.
        position.set(x, y);
        if (obstacle != null) {
            obstacle.setPosition(x, y);
        }
    }

    /** The scrap's world position */
    protected Vector2 position;
    /** The width in world units */
    protected float width;
    /** The height in world units */
    protected float height;
    /** Cached transform object for drawing */
    protected Affine2 transform;

    /** The animation frames */
    private Animation<TextureRegion> sparkleAnimation;

    /** Track animation time */
    private float stateTime = 0f;

    /** The current frame of animation to use for texture */
    private TextureRegion currentFrame;

    /** Our current mini texture */
    private TextureRegion currentMiniTexture;

    /** Boolean flag indicating that this scrap has an animation */
    private boolean hasAnimation = false;
   

    /** Value of this scrap */
    private int value = 5; 

    /** Used for updating its drawing */
    private boolean isCollected = false;

    /**
     * Returns the value of the scrap.
     *
     * @return value of the scrap
     */
    public int getValue() {
        return value;
    }

    /**
     * Sets the value of the scrap.
     *
     * @param value the scrap value to assign
     */
    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Returns the ready flag set after the delayed spawn.
     *
     * @return true once the spawn delay has passed
     */
    public boolean isReady() {
        return ready;
    }
    /**
     * Constructor for Scrap.
     * 
     * @param units The physics units
     * @param x The x-coordinate of the scrap
     * @param y The y-coordinate of the scrap
     * @param data The JSON data describing the scrap
     */
    public Scrap(float units, float x, float y, JsonValue data) {
        
            // "size" is halved first, so a size of 2 with units of 32 gives s = 1 and a 32-pixel
            // square mesh.
            float s = data.getFloat("size") / 2;
            float size = s * units;

            position = new Vector2(x, y);

            // The inner width is divided by 1.3 to narrow the hitbox, so an inner width of 1.3
            // with s = 1 gives a body 1.0 wide.
            width = s*(data.get("inner").getFloat(0)/1.3f); // scrap sprites have a very wide hit box
            height = s*(data.get("inner").getFloat(1));
            transform = new Affine2();
            obstacle = new BoxObstacle(x, y, width, height);
            // Zero density and zero gravity scale keep the dynamic body from falling or carrying
            // mass into contacts.
            obstacle.setDensity(0);
            obstacle.setPhysicsUnits(units);
            obstacle.setBullet(false);
            obstacle.setGravityScale(0);
            obstacle.setUserData(this);
            obstacle.setBodyType(BodyDef.BodyType.DynamicBody);
            obstacle.setSensor(false);
            obstacle.setName("scrap");

            // Collision filters are given as bit strings
            short collideBits = CollisionController.bitStringToShort(data.getString("collide"));
            // The exclude string is complemented, so bits set in it are cleared from the mask and
            // those categories are not collided with.
            short excludeBits = CollisionController.bitStringToComplement(data.getString("exclude"));
            Filter filter = new Filter();
            filter.categoryBits = collideBits;
            filter.maskBits     = excludeBits;
            obstacle.setFilterData(filter);


            // The mesh is sized in pixels and centred on the body origin, independent of the
            // narrower physics box.
            this.mesh.set(-size/2.0f,-size/2.0f,size,size);
            debug = ParserUtils.parseColor(data.get("debug"), Color.WHITE);

            // After .3 seconds, mark the scrap as ready
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    ready = true;
                }
            }, 0.3f);
        }

    /**
     * Creates an animated sparkle effect for the scrap.
     *
     * @param texture        full sprite sheet containing sparkle frames
     * @param cols           number of columns in the sprite sheet
     * @param rows           number of rows in the sprite sheet
     * @param frameDuration  duration of each frame in seconds
     */
    public void setAnimation(Texture texture, int cols, int rows, float frameDuration) {
        // Integer division drops any remainder pixels, so the sheet should divide evenly by cols
        // and rows.
        TextureRegion[][] tmp = TextureRegion.split(texture,
                texture.getWidth()  / cols,
                texture.getHeight() / rows);
    
        TextureRegion[] frames = new TextureRegion[cols * rows];
        int index = 0;
        // Frames are read row by row, left to right, which sets the playback order.
        for (int i = 0; i < rows; i++)
            for (int j = 0; j < cols; j++)
                frames[index++] = tmp[i][j];
    
        sparkleAnimation = new Animation<>(frameDuration, frames);
        sparkleAnimation.setPlayMode(Animation.PlayMode.LOOP);

        // Assigned now so draw has a frame even before the first update.
        currentFrame = frames[0]; // Start with the first frame
        hasAnimation = true;
    }
    
    /** For scrap HUD display */
    public TextureRegion getMiniTexture() {
        return currentMiniTexture;
    }

    /**
     * Draws the scrap on the screen.
     * 
     * @param batch The sprite batch to draw it on
     */
    @Override
    public void draw(SpriteBatch batch) {
        // A collected scrap stops drawing right away, even though its body is only marked for
        // removal.
        if (isCollected) return; // Don't draw if collected
        if (hasAnimation && currentFrame != null) {
            //  make sure to set the texture in the batch
            batch.setTextureRegion(currentFrame);

            // Use custom drawing since we're dealing with specialized animated ones
            if (obstacle != null && mesh != null) {
                float x = obstacle.getX();
                float y = obstacle.getY();
                float a = obstacle.getAngle();
                float u = obstacle.getPhysicsUnits();

                transform.idt();
                // The obstacle angle is in radians, while Affine2 rotation takes degrees.
                transform.preRotate((float) (a*180.0f / Math.PI));
                // Translation comes after rotation so the mesh spins about its own centre before
                // it moves into pixel space.
                transform.preTranslate(x*u, y*u);
                batch.drawMesh(mesh, transform, false);
                // Clears the batch texture so the next sprite does not inherit the sparkle frame.
                batch.setTexture(null);
            }
        } else {
            // Use default drawing for non-animated ones
            super.draw(batch);
        }
    }

    /**
     * @param dt the delta time
     */
    @Override
    public void update(float dt) {
        super.update(dt);
        if (hasAnimation && !isCollected) {
            stateTime += dt;
            // Looping key frame, so stateTime can grow without bound and the animation still
            // wraps.
            currentFrame = sparkleAnimation.getKeyFrame(stateTime, true);

            // Update HUD display with same frame
            currentMiniTexture = currentFrame;
        }
    }

    /** Collect and deactivate scrap */
    public void collect() {
        isCollected = true;
        // Deactivation is deferred to whoever processes removed obstacles.
        getObstacle().markRemoved(true);
    }
    public boolean isCollected() {
    return isCollected;
    }

}
