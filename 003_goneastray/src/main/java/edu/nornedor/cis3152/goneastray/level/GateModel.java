/*
 * Builds the level's exit gate: a static square sensor with a sprite animation that stays on its
 * first frame until unlocked. The constructor cuts frames from a shared sprite sheet using
 * rectangles read from exitgate.json, then makes a box obstacle filtered so that only category
 * 0x0002 fixtures touch it. After setUnlocked(true), each update advances animationTime and plays
 * the animation once. CollisionController reads animationTime and currAnimation when the player
 * reaches the unlocked gate.
 */
package edu.nornedor.cis3152.goneastray.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.gdiac.assets.ParserUtils;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.physics2.BoxObstacle;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

/**
 * The exit gate of a level
 */
public class GateModel extends ObstacleSprite {

    /** The gate animation array */
    private Array<TextureRegion> gateArray;
    /** The gate animation */
    private Animation<TextureRegion> gateAnimation;
    /** Sprite sheet shared by every gate, loaded once */
    private static Texture exitgateSpriteSheet;
    /** The animation timer */
    public float animationTime = 0f;
    /** The current frame */
    public TextureRegion currFrame;
    /** The current animation */
    public Animation<TextureRegion> currAnimation;

    /**
     * Set through setUnlocked; CollisionController sets it when the last scrap is touched.
     */
    private boolean unlocked;

    public void setUnlocked(boolean b){
        unlocked = b;
    }

    public GateModel(float units, float x, float y, JsonValue data) {
        // Set the whole gate size first
        float size = data.getFloat("size");
        size *= units;
        unlocked = false;
        // The underlying gate sprite
        gateArray = new Array<>();
        // The sheet is loaded on the first construction and shared by every later gate.
        if (exitgateSpriteSheet == null) {
            exitgateSpriteSheet = new Texture(Gdx.files.internal("gate/exitgate.png"));
        }
        // read in the json file that corresponds to the sprite sheet
        JsonReader exitgateJsonReader = new JsonReader();
        // The frame JSON is read again for every gate built.
        JsonValue exitgateJsonValue = exitgateJsonReader.parse(Gdx.files.internal("gate/exitgate.json"));
        JsonValue frames = exitgateJsonValue.get("frames");
        // Frames keep the JSON order, and each frame rectangle is in pixels of the sheet.
        for (JsonValue frame : frames) {
            int frameX = frame.get("frame").getInt("x");
            int frameY = frame.get("frame").getInt("y");
            int frameW = frame.get("frame").getInt("w");
            int frameH = frame.get("frame").getInt("h");
            TextureRegion currTextureRegion = new TextureRegion(exitgateSpriteSheet, frameX, frameY, frameW, frameH);
            gateArray.add(currTextureRegion);
        }
        // Each frame lasts 0.1 s, so ten frames play in one second.
        gateAnimation = new Animation<>(0.1f, gateArray);

        animationTime = 0f;
        currAnimation = gateAnimation;
        currFrame = currAnimation.getKeyFrame(0f);

        obstacle   = new BoxObstacle(x, y, data.getFloat("size"), data.getFloat("size"));
        obstacle.setDensity(data.getFloat("density", 0));
        obstacle.setFriction(data.getFloat("friction", 0));
        obstacle.setRestitution(data.getFloat("restitution", 0));
        obstacle.setPhysicsUnits(units);
        obstacle.setBodyType(BodyDef.BodyType.StaticBody);
        // As a sensor, the gate reports contacts but pushes nothing.
        obstacle.setSensor(true);
        obstacle.setUserData(this);
        obstacle.setName("goal");
        Filter exit = new Filter();
        exit.categoryBits = 0x0004;
        // The mask lets only fixtures in category 0x0002 contact the gate.
        exit.maskBits = 2;
        obstacle.setFilterData(exit);
        debug = ParserUtils.parseColor(data.get("debug"), Color.WHITE);
        // The mesh is centred on the body position.
        mesh.set(-size/2.0f, -size/2.0f, size, size);
    }

    @Override
    public void update(float dt) {

        if (unlocked) {
            animationTime += dt;
            // The animation does not loop, so it holds the last frame once animationTime passes
            // its end.
            currFrame = currAnimation.getKeyFrame(animationTime, false);
        } else {
            // While locked, the first frame is shown and animationTime keeps its value.
            currFrame = currAnimation.getKeyFrame(0f);
        }
        setTextureRegion(currFrame);
    }

    @Override
    public void draw(SpriteBatch batch) {
        super.draw(batch);
    }
}
