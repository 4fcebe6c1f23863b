/*
 * Builds a looping animated planet sprite for one level-select page and draws its current frame
 * scaled to the screen. The constructor picks a sprite sheet and a matching JSON frame list by
 * scenePage (1, 2 or 3), cuts one TextureRegion per listed frame, and wraps them in a
 * 0.1-second-per-frame animation. Each tick, the caller passes elapsed time to update, which
 * advances the clock and picks the frame. Draw then renders that frame at double size, stretched
 * by the separate width and height factors.
 */
package edu.nornedor.cis3152.goneastray;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.gdiac.graphics.SpriteBatch;

import java.util.Iterator;

public class CenterPlanet {
    private Vector2 position;
    private Animation<TextureRegion> animation;
    /**
     * Seconds accumulated since construction; it is never reset, because looping playback in
     * getKeyFrame wraps any time back into the cycle.
     */
    private float animationTime;
    public TextureRegion currFrame;
    private Animation<TextureRegion> currAnimation;
    private Array<TextureRegion> animationArray;
    /**
     * Chooses which sheet and frame list are loaded and which draw offset is used; the code
     * handles the values 1, 2 and 3.
     */
    private int scenePage;
    /**
     * Per-axis multipliers applied on top of the frame's pixel size in draw, so width and height
     * can be stretched independently.
     */
    private float widthScale;
    private float heightScale;

    public CenterPlanet(float x, float y, int scenePage, float widthScale, float heighScale) {
        this.scenePage = scenePage; 
        this.widthScale = widthScale;
        this.heightScale = heighScale;
        this.position = new Vector2(x, y);
        if (scenePage == 1) {
            animationArray = new Array<TextureRegion>();
            Texture sunSpriteSheet = new Texture(Gdx.files.internal("levelmenu/sun.png"));
            JsonReader jsonReader = new JsonReader();
            JsonValue sun = jsonReader.parse(Gdx.files.internal("levelmenu/sun.json"));
            // loop through all the animations and add proper coordinates
            Iterator<JsonValue> animations = sun.get("frames").iterator();
            // Each entry under "frames" gives a pixel rectangle x, y, w, h inside the sheet, and
            // frames are added in JSON order, which becomes playback order.
            while (animations.hasNext()) {
                JsonValue anim = animations.next();
                int framex = anim.get("frame").getInt("x");
                int framey = anim.get("frame").getInt("y");
                int width = anim.get("frame").getInt("w");
                int height = anim.get("frame").getInt("h");
                TextureRegion textureRegion = new TextureRegion(sunSpriteSheet, framex, framey, width, height);
                animationArray.add(textureRegion);
            }

            // At 0.1 seconds per frame the animation runs 10 frames per second; a list of 20
            // frames repeats every 2 seconds.
            animation = new Animation<TextureRegion>(0.1f, animationArray);
            animationTime = 0;
            currAnimation = animation;
            // Setting the first frame now lets draw run before the first update without currFrame
            // being null.
            currFrame = currAnimation.getKeyFrame(animationTime, true);
        } else if (scenePage == 2) {
            animationArray =  new Array<TextureRegion>();
            Texture iceSpriteSheet = new Texture(Gdx.files.internal("levelmenu/iceplanet.png"));
            JsonReader jsonReader = new JsonReader();
            JsonValue ice = jsonReader.parse(Gdx.files.internal("levelmenu/iceplanet.json"));
            // loop through all the animations and add proper coordinates
            Iterator<JsonValue> animations = ice.get("frames").iterator();
            while (animations.hasNext()) {
                JsonValue anim = animations.next();
                int framex = anim.get("frame").getInt("x");
                int framey = anim.get("frame").getInt("y");
                int width = anim.get("frame").getInt("w");
                int height = anim.get("frame").getInt("h");
                TextureRegion textureRegion = new TextureRegion(iceSpriteSheet, framex, framey, width, height);
                animationArray.add(textureRegion);
            }

            animation = new Animation<TextureRegion>(0.1f, animationArray);
            animationTime = 0;
            currAnimation = animation;
            currFrame = currAnimation.getKeyFrame(animationTime, true);
        } else if (scenePage == 3) {
            animationArray = new Array<TextureRegion>();
            Texture laserSpriteSheet = new Texture(Gdx.files.internal("levelmenu/laserplanet.png"));
            JsonReader jsonReader = new JsonReader();
            JsonValue laser = jsonReader.parse(Gdx.files.internal("levelmenu/laserplanet.json"));
            // loop through all the animations and add proper coordinates
            Iterator<JsonValue> animations = laser.get("frames").iterator();
            while (animations.hasNext()) {
                JsonValue anim = animations.next();
                int framex = anim.get("frame").getInt("x");
                int framey = anim.get("frame").getInt("y");
                int width = anim.get("frame").getInt("w");
                int height = anim.get("frame").getInt("h");
                TextureRegion textureRegion = new TextureRegion(laserSpriteSheet, framex, framey, width, height);
                animationArray.add(textureRegion);
            }

            animation = new Animation<TextureRegion>(0.1f, animationArray);
            animationTime = 0;
            currAnimation = animation;
            currFrame = currAnimation.getKeyFrame(animationTime, true);
        }

    }

    public void update(float dt) {
        animationTime += dt;
        // Looping lookup wraps the time around the cycle: with 8 frames of 0.1 seconds, a time of
        // 1.25 gives index 12, which wraps to frame 4.
        currFrame = currAnimation.getKeyFrame(animationTime, true);
    }

    public void draw(SpriteBatch batch) {
        if (scenePage == 1) {
            // The frame is doubled and then multiplied by the page's axis factor; a 64-pixel-wide
            // frame with widthScale 1.5 draws 192 units wide.
            float scale = 2f;
            TextureRegion texture = currFrame;

            float scaledWidth = texture.getRegionWidth() * scale * widthScale;
            float scaledHeight = texture.getRegionHeight() * scale * heightScale;
            // Only the first page shifts its draw origin 50 units left and down from position;
            // pages 2 and 3 draw at position unchanged.
            batch.draw(texture, position.x - 50, position.y - 50, scaledWidth, scaledHeight);
        } else if (scenePage == 2) {
            float scale = 2f;
            TextureRegion texture = currFrame;

            float scaledWidth = texture.getRegionWidth() * scale * widthScale;
            float scaledHeight = texture.getRegionHeight() * scale * heightScale;
            batch.draw(texture, position.x, position.y, scaledWidth, scaledHeight);
        } else if (scenePage == 3) {
            float scale = 2f;
            TextureRegion texture = currFrame;

            float scaledWidth = texture.getRegionWidth() * scale * widthScale;
            float scaledHeight = texture.getRegionHeight() * scale * heightScale;
            batch.draw(texture, position.x, position.y, scaledWidth, scaledHeight);
        }
    }

}
