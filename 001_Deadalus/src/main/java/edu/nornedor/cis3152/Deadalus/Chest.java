/*
 * A collectible chest on a sensor body that loops an idle animation until markForCollection is
 * called. It then plays the open animation once, and when that finishes, collect flags it
 * collected and marks its body for removal, after which draw and update do nothing. The animation
 * atlas and minimap icon texture are static, loaded by the first chest built and shared by all
 * later ones. Each chest gets a random value from 3 to 6.
 */
package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.gdiac.assets.ParserUtils;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.physics2.BoxObstacle;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

/**
 * Items that can be collected by the player
 *
 */
public class Chest extends ObstacleSprite {

    /** The position of the chest in the world */
    protected Vector2 position;

    /** The position of the tile the chest is in */
    private Vector2 tilePosition;

    /** The width of the chest */
    protected float width;

    /** The height of the chest */
    protected float height;

    /** The drawing transform */
    protected Affine2 transform;

    /**
     * The idle animation loops; the open animation plays once and then triggers collection.
     */
    private Animation<TextureRegion> idleAnimation;
    private Animation<TextureRegion> openAnimation; 

    /**
     * markForCollection resets this clock to zero, so the open animation starts from its first
     * frame.
     */
    private float stateTime = 0f;

    /** The chest animation atlas, loaded once and shared by every chest */
    private static TextureAtlas chestAtlas;
    /** The minimap icon texture, shared by every chest */
    private static Texture miniChestTexture;

    private TextureRegion currentFrame;
    private TextureRegion currentMiniTexture;


    private boolean markedForCollection = false;
    private boolean hasAnimation = true;

    private int value;

    public Vector2 getPos() {
        return position;
    }

    public float getX() {
        return position.x;
    }

    public float getY() {
        return position.y;
    }

    /**
     * setX and setY change only the stored position, not the physics body; setPos moves both.
     */
    public void setX(float x) {
        position.x = x;
    }

    public void setY(float y) {
        position.y = y;
    }

    public void setPos(float x, float y) {
        position.set(x, y);
        if (obstacle != null) {
            obstacle.setPosition(x, y);
        }
    }
    private boolean isCollected = false;

    public boolean isMarked() {
        return markedForCollection;
    }

    /**
     * Create a new chest at the given position of the given size
     */
    public Chest(float units, float x, float y, JsonValue data) {
        // s is half the JSON size. For example, size 2, inner (1, 1) and units 64 give s = 1, a 64
        // pixel mesh, and a 0.5 by 0.5 physics box.
        float s = data.getFloat("size") / 2;
        float size  = s*units;
        position = new Vector2(x,y);
        tilePosition = new Vector2();
        width  = s*data.get("inner").getFloat(0) / 2;
        height = s*data.get("inner").getFloat(1) / 2;
        transform = new Affine2();

        obstacle = new BoxObstacle(x,y,width,height);
        obstacle.setDensity(0.0f);
        obstacle.setPhysicsUnits(units);
        obstacle.setBullet(false);
        obstacle.setGravityScale(0);
        obstacle.setUserData(this);
        // The body is dynamic, but as a zero-gravity sensor it detects overlaps without colliding.
        obstacle.setBodyType(BodyDef.BodyType.DynamicBody);
        obstacle.setSensor(true);
        obstacle.setName("chest");
        short collideBits = CollisionController.bitStringToShort( data.getString("collide") );
        short excludeBits = CollisionController.bitStringToComplement( data.getString("exclude") );
        Filter filter = new Filter();
        filter.categoryBits = collideBits;
        filter.maskBits = excludeBits;
        obstacle.setFilterData(filter);
        mesh.set(-size/2.0f, -size/2.0f, size, size);
        debug  = ParserUtils.parseColor(data.get("debug"), Color.WHITE);


        // Math.random()*4 lies in [0, 4), so the cast gives 0 to 3, and adding 3 gives a value
        // from 3 to 6.
        value = (int) (Math.random() * 4) + 3;

        initializeChestAnimation();
        initializeMiniTexture();

    }

    public void initializeChestAnimation() {
        // The atlas is loaded only by the first chest constructed; later chests reuse the static
        // instance.
        if (chestAtlas == null) {
            chestAtlas = new TextureAtlas(Gdx.files.internal("platform/chest-animation.atlas"));
        }

        Array<TextureRegion> idleFrames = new Array<>();
        // Up to 18 idle frames at 0.1 seconds each make a 1.8 second loop, and missing regions are
        // skipped.
        for (int i = 1; i <= 18; i++) {
            TextureRegion region = chestAtlas.findRegion("chest-idle_" + i);
            if (region != null) {
                idleFrames.add(region);
            }
        }

        idleAnimation = new Animation<>(0.1f, idleFrames);
        idleAnimation.setPlayMode(Animation.PlayMode.LOOP);


        Array<TextureRegion> openFrames = new Array<>();
        // Up to 8 open frames make about 0.8 seconds between marking and collection.
        for (int i = 1; i <= 8; i++) {
            TextureRegion region = chestAtlas.findRegion("chest-open_" + i);
            if (region != null) {
                openFrames.add(region);
            }
        }

        openAnimation = new Animation<>(0.1f, openFrames);
        openAnimation.setPlayMode(Animation.PlayMode.NORMAL);  // 播放一遍即可

        currentFrame = idleAnimation.getKeyFrame(0);
    }

    public void initializeMiniTexture() {
        // All chests share one icon texture, loaded on first use.
        if (miniChestTexture == null) {
            miniChestTexture = new Texture(Gdx.files.internal("platform/icon_chest.png"));
            miniChestTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        }
        // Each chest wraps the shared texture in its own region.
        currentMiniTexture = new TextureRegion(miniChestTexture);
    }

    public TextureRegion getMiniTexture() {
        return currentMiniTexture;
    }

    /**
     * Draws the physics object.
     *
     * @param batch Drawing context
     */
    @Override
    public void draw(SpriteBatch batch) {
        // A collected chest draws nothing, even if its body has not been removed yet.
        if (isCollected) {
            return;
        }
        
        if (hasAnimation && currentFrame != null) {
            batch.setTextureRegion(currentFrame);
            

            if (obstacle != null && mesh != null) {
                float x = obstacle.getX();
                float y = obstacle.getY();
                float a = obstacle.getAngle();
                float u = obstacle.getPhysicsUnits();
                transform.idt();
                transform.preRotate((float) (a * 180.0f / Math.PI));
                transform.preTranslate(x * u, y * u);
                batch.drawMesh(mesh, transform, false);
                batch.setTexture(null);
            }
        } else {
            // 没有动画，回退到父类渲染
            super.draw(batch);
        }
    }
    
    /**
     * 更新动画状态
     */
    @Override
    public void update(float dt) {
        super.update(dt);
        
        if (hasAnimation && !isCollected) {
            // 累加动画时间
            stateTime += dt;
            
            if (markedForCollection) {

                currentFrame = openAnimation.getKeyFrame(stateTime, false);

                // collect sets isCollected, which stops further updates, so collect runs only once
                // per chest.
                if (openAnimation.isAnimationFinished(stateTime)) {
                    collect();
                }
            } else {

                currentFrame = idleAnimation.getKeyFrame(stateTime, true);
            }
        }
    }
    


    public void setTile(int row, int col) {
        // The row is stored in x and the column in y, matching getRow and getCol.
        tilePosition.set(row, col);
    }

    public int getRow() {
        return (int) tilePosition.x;
    }

    public int getCol() {
        return (int) tilePosition.y;
    }

    public int getValue() {
        return value;
    }

    public void markForCollection() {
        // Repeated calls are ignored, so the open animation is not restarted midway.
        if (!markedForCollection) {
            markedForCollection = true;
            stateTime = 0f;
        }
    }

    public void collect() {
        isCollected = true;
        // This only marks the body; the body is removed by whatever code processes removal marks.
        getObstacle().markRemoved(true);
    }

    public boolean isCollected() {
        return isCollected;
    }
}
