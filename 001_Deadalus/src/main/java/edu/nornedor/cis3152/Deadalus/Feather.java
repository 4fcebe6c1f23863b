/*
 * Models a collectible feather as a sensor box body with zero density and zero gravity, drawn
 * either by the base sprite or by a looping sparkle animation. The constructor reads size and
 * collision bits from JSON and sizes the body in physics units and the mesh in pixels.
 * setAnimation splits a sprite sheet into frames, update advances the frame, and draw places that
 * frame at the body's position and angle. collect stops drawing and animation and marks the body
 * for removal; the score value defaults to 5.
 */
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

import edu.nornedor.gdiac.assets.ParserUtils;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.physics2.BoxObstacle;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

public class Feather extends ObstacleSprite {

    /** Position of feather in world coordinates */
    protected Vector2 position;

    /** Drawing dimensions */
    protected float width, height;

    /** Affine transform cache */
    protected Affine2 transform;

    /**
     * Stays null until setAnimation is called; hasAnimation guards every use.
     */
    private Animation<TextureRegion> sparkleAnimation;
    /**
     * Seconds of animation played so far; it only grows while the feather is animated and not
     * collected.
     */
    private float stateTime = 0f;
    private TextureRegion currentFrame;


    private TextureRegion currentMiniTexture;  // Current frame for mini-map

    private boolean hasAnimation = false;

    public Vector2 getPos() { return position; }
    public float getX() { return position.x; }
    public float getY() { return position.y; }

    public void setX(float x) { position.x = x; }
    public void setY(float y) { position.y = y; }
    /**
     * Unlike setX and setY, this also moves the body; draw reads the body's position, not this
     * field.
     */
    public void setPos(float x, float y) {
        position.set(x, y);
        if (obstacle != null) {
            obstacle.setPosition(x, y);
        }
    }

    private int value;
    private boolean isCollected = false;

    public  Feather(float units, float x, float y, JsonValue data){
        this.value = 5;
        float s = data.getFloat("size");

        // size is in pixels for the mesh, while width and height stay in physics units for the
        // body; with s = 0.5 and units = 64, the mesh is 32x32 and centered on its origin.
        float size = s * units;

        position = new Vector2(x, y);
        width = s;
        height = s;

        this.transform = new Affine2();

        obstacle = new BoxObstacle(x,y, width / 2f, height /2f);
        obstacle.setDensity(0);
        obstacle.setPhysicsUnits(units);
        obstacle.setBullet(false);
        obstacle.setGravityScale(0);
        obstacle.setUserData(this);
        obstacle.setBodyType(BodyDef.BodyType.DynamicBody);
        obstacle.setSensor(true);
        obstacle.setName("feather");

        // The collide string sets the category bits, and the exclude string, through the
        // complement helper, sets the mask.
        short collideBits = CollisionController.bitStringToShort(data.getString("collide"));
        short excludeBits = CollisionController.bitStringToComplement(data.getString("exclude"));

        // Configure filters
        Filter filter = new Filter();
        filter.categoryBits = collideBits;
        filter.maskBits = excludeBits;
        obstacle.setFilterData(filter);

        this.mesh.set(-size / 2f, -size / 2f, size, size);
        debug = ParserUtils.parseColor(data.get("debug"), Color.WHITE);
    }

    public void setAnimation(Texture sparkleSheet, int cols, int rows, float frameDuration){
        // Frame size uses integer division, so leftover pixels are dropped: a 250 px sheet with 4
        // columns gives 62 px frames and 2 unused pixels.
        TextureRegion[][] tmp = TextureRegion.split(sparkleSheet, sparkleSheet.getWidth()/cols, sparkleSheet.getHeight()/rows);
        TextureRegion[] frames = new TextureRegion[cols * rows];

        int index = 0;
        // Frames are stored row by row, so frames[0] is the top-left cell of the sheet.
        for (int i = 0; i < rows; i++){
            for (int j = 0; j < cols; j++){
                frames[index++] = tmp[i][j];
            }
        }

        sparkleAnimation = new Animation<>(frameDuration, frames);
        sparkleAnimation.setPlayMode(Animation.PlayMode.LOOP);

        // The first frame is set now, so it can draw before any update runs.
        currentFrame = frames[0];
        hasAnimation = true;
    }

    public TextureRegion getMiniTexture() { return currentMiniTexture; }

    @Override
    public void draw(SpriteBatch batch){
        // A collected feather draws nothing, even before its body is removed.
        if (isCollected) return;

        if (hasAnimation && currentFrame != null){
            batch.setTextureRegion(currentFrame);

            if (obstacle != null && mesh != null){
                float x = obstacle.getX();
                float y = obstacle.getY();
                float a = obstacle.getAngle();
                float u = obstacle.getPhysicsUnits();

                // The body angle in radians is turned into degrees, then the body position is
                // scaled to pixels: a body at (2, 3) with 64 units per meter is drawn at (128,
                // 192).
                transform.idt();
                transform.preRotate((float) (a * 180.0f / Math.PI));
                transform.preTranslate(x * u, y * u);
                batch.drawMesh(mesh, transform, false);
                batch.setTexture(null);
            }

        }

        else {
            // Without an animation, drawing falls back to the base sprite.
            super.draw(batch);
        }
    }

    @Override
    public void update(float dt){
        super.update(dt);

        if (hasAnimation && !isCollected){
            stateTime += dt;
            // The looping key frame wraps stateTime: with 0.1 s frames and 8 frames, stateTime
            // 1.25 gives frame 12, which wraps to frame 4.
            currentFrame = sparkleAnimation.getKeyFrame(stateTime, true);
            // The minimap frame stays null until the first update after setAnimation.
            currentMiniTexture = currentFrame;
        }
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void collect() {
        isCollected = true;
        // isCollected stops drawing and animation at once, while the body is only flagged here for
        // later removal.
        getObstacle().markRemoved(true);
    }

    public boolean isCollected() {
        return isCollected;
    }

}
