package edu.nornedor.cis3152.goneastray.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.gdiac.graphics.SpriteBatch;

import java.util.Iterator;

/**
 * Background star that spins and loops a sprite-sheet animation; type picks the medium or large
 * sheet.
 */
public class Star {
    private Vector2 position; // Position of the star
    private float rotation;   // Rotation angle
    private float rotationSpeed; // How fast the star rotates
    private TextureRegion texture; // Texture for the star
    private float scale; // Scaling factor for the star

    //animations
    private Animation<TextureRegion> medAnimation;
    private Animation<TextureRegion> largeAnimation;

    private float animationTime;
    public TextureRegion currFrame;
    private Animation<TextureRegion> currAnimation;

    private Array<TextureRegion> medAnimationArray;
    private Array<TextureRegion> largeAnimationArray;
    private int type;

    // Sprite sheets shared by every star, loaded on first use.
    private static Texture medStarSheet;
    private static Texture largeStarSheet;


    /**
     * Initialize a Star obstacle with given parameters.
     *
     * @param texture  Texture to render.
     * @param x        x position.
     * @param y        y position.
     * @param type 1 = med 2 = big
     */
    public Star(TextureRegion texture, float x, float y, int type) {
        // init fields
        animationTime = 0;
        this.type = type;
        this.texture = texture;
        position = new Vector2(x, y);
        // Starting angle is random in degrees, so stars placed together do not line up.
        rotation = MathUtils.random(360f);
        rotationSpeed = MathUtils.random(-20f, 20f);
        // MathUtils.random(start, end) is given a larger start than end, so the scale falls
        // between 1.5 and 3.
        scale = MathUtils.random(3, 1.5f);

        //medium star animation
        medAnimationArray = new Array<TextureRegion>();
        // Each star builds both animations itself, even though only one of them is ever drawn.
        if (medStarSheet == null) {
            medStarSheet = new Texture(Gdx.files.internal("star-bg/med_star.png"));
        }
        Texture starSpriteSheet = medStarSheet;
        JsonReader starReader = new JsonReader();
        JsonValue starData = starReader.parse(Gdx.files.internal("star-bg/med_star.json"));

        // Each entry under "frames" needs a "frame" object with integer x, y, w and h in sheet
        // pixels; frames play in file order.
        Iterator<JsonValue> starIterator = starData.get("frames").iterator();
        while (starIterator.hasNext()) {
            JsonValue frame = starIterator.next();
            int x0 = frame.get("frame").getInt("x");
            int y0 = frame.get("frame").getInt("y");
            int w0 = frame.get("frame").getInt("w");
            int h0 = frame.get("frame").getInt("h");
            TextureRegion newFrame = new TextureRegion(starSpriteSheet, x0, y0, w0, h0);
            medAnimationArray.add(newFrame);
        }

        //large star animation
        largeAnimationArray = new Array<TextureRegion>();
        if (largeStarSheet == null) {
            largeStarSheet = new Texture(Gdx.files.internal("star-bg/star_large.png"));
        }
        Texture largeStarSpriteSheet = largeStarSheet;
        JsonReader largeStarReader = new JsonReader();
        JsonValue largeStarData = largeStarReader.parse(Gdx.files.internal("star-bg/star_large.json"));
        Iterator<JsonValue> largeStarIterator = largeStarData.get("frames").iterator();
        while (largeStarIterator.hasNext()) {
            JsonValue frame = largeStarIterator.next();
            int x0 = frame.get("frame").getInt("x");
            int y0 = frame.get("frame").getInt("y");
            int w0 = frame.get("frame").getInt("w");
            int h0 = frame.get("frame").getInt("h");
            TextureRegion newFrame = new TextureRegion(largeStarSpriteSheet, x0, y0, w0, h0);
            largeAnimationArray.add(newFrame);
        }

        //animation init
        medAnimation = new Animation<TextureRegion>(0.1f, medAnimationArray);
        largeAnimation = new Animation<TextureRegion>(0.1f, largeAnimationArray);
        animationTime = 0;

        // Only types 1 and 2 pick an animation; any other value leaves currAnimation null, so the
        // call below throws.
        if (type == 1) {
            currAnimation = medAnimation;
        } else if (type == 2) {
            currAnimation = largeAnimation;
        }
        currFrame = currAnimation.getKeyFrame(animationTime, true);
    }

    /**
     * Update the star's rotation and animation frame.
     *
     * @param dt Time since the last animate call in seconds.
     * @param rotation Rotation of the background coming from player velocity.
     */
    public void update(float dt, float rotation) {
        this.rotation += rotationSpeed * dt;  // Continuous rotation
        // The background rotation is a rate just like rotationSpeed, so it is scaled by dt and
        // only takes effect while update keeps being called.
        this.rotation += rotation * dt; // plus based on velocity of the background coming from player position/velocity
        animationTime += dt;
        currFrame = currAnimation.getKeyFrame(animationTime, true);
    }

    /**
     * Draw the star on the screen.
     *
     * @param batch The SpriteBatch to use for rendering.
     */
    public void draw(SpriteBatch batch) {
        // The frame chosen by the last update call is drawn; before any update this is frame 0.
        texture = currFrame;
        if (type == 1) {
            float w = texture.getRegionWidth() * this.scale;
            float h = texture.getRegionHeight() * this.scale;
            // The origin is w/2, h/2 from the corner at position minus half the size, so the star
            // turns about its own centre.
            batch.draw(texture, position.x - w / 2, position.y - h / 2, w / 2, h / 2, w, h, 1, 1, rotation);
        } else if (type == 2) {
            float w = texture.getRegionWidth() * this.scale;
            float h = texture.getRegionHeight() * this.scale;
            batch.draw(texture, position.x - w / 2, position.y - h / 2, w / 2, h / 2, w, h, 1, 1, rotation);
        }

    }

}
