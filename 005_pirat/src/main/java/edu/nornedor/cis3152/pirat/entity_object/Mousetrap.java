/*
 * Shows a mousetrap as a static sensor box that animates when set off. A caller raises the
 * triggered flag through setTriggered or setTouch, and the next update starts the "spring"
 * animation and clears the flag. Drawing places the current frame at a pixel position computed
 * once in the constructor. The texture atlas is static: the first instance loads it and later ones
 * reuse it.
 */
package edu.nornedor.cis3152.pirat.entity_object;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.cis3152.pirat.AnimationController;
import edu.nornedor.gdiac.assets.ParserUtils;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.physics2.BoxObstacle;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

public class Mousetrap extends ObstacleSprite {
    /** Reference to JSON data representing the mousetrap */
    private final JsonValue data;
    private boolean triggered;

    /** Animation atlas shared by every mousetrap, loaded once */
    private static TextureAtlas sharedAtlas;

    private AnimationController anim;
    private float posX;
    private float posY;

    public void setTriggered(boolean set) {this.triggered = set;}


    public Mousetrap(float units, JsonValue data, Vector2 pos) {
        this.data = data;
        data.get("debug");
        triggered = false;
        float x = pos.x;
        float y = pos.y;
        float width = data.get("size").getFloat(0);
        float height = data.get("size").getFloat(1);
        float l_x = data.get("location").getFloat(0);
        float l_y = data.get("location").getFloat(1);
        float sizeX = width * units;
        float sizeY = height * units;
        obstacle = new BoxObstacle(x, y, width, height);
        // Pixel corner for drawing: the centre in pixels, minus half the box, minus the JSON
        // "location" offset. With units 32, pos.x 5, width 1 and l_x 0.25 this gives 160 - 16 - 8
        // = 136.
        posX = pos.x * units - (sizeX / 2) - (l_x * units);
        posY = pos.y * units - (sizeY / 2) - (l_y * units);
        obstacle.setDensity(data.getFloat("density", 0));
        obstacle.setFriction(data.getFloat("friction", 0));
        obstacle.setRestitution(data.getFloat("restitution", 0));
        obstacle.setPhysicsUnits(units);
        obstacle.setBodyType(BodyDef.BodyType.StaticBody);
        obstacle.setSensor(true);
        obstacle.setUserData(this);
        obstacle.setName("mousetrap");

        debug = ParserUtils.parseColor(data.get("debug"), Color.WHITE);

        if (sharedAtlas == null) {
            sharedAtlas = new TextureAtlas("atlas/animations.atlas");
        }
        TextureAtlas textureAtlas = sharedAtlas;
        anim = new AnimationController();
        // Frame index 1 of the "Mousetrap" regions becomes the single frame of the looping idle
        // animation.
        TextureRegion staticCatchMouse = textureAtlas.findRegion("Mousetrap", 1);
        Array<TextureRegion> move = new Array<>(textureAtlas.findRegions("Mousetrap"));
        Array<TextureRegion> staticMouse = new Array<>(new TextureRegion[]{staticCatchMouse});
        // NORMAL play mode, so the spring sequence is not looped.
        anim.add("spring", 0.1f, move, Animation.PlayMode.NORMAL);
        anim.add("idle", 0.1f, staticMouse, Animation.PlayMode.LOOP);
        playIdle();
        // The mesh's width and height reduce to units (for example sizeX 32 * (1/1) = 32), offset
        // like posX and posY.
        this.mesh.set(- sizeX /2 - (l_x * units), - sizeY /2 - (l_y * units),sizeX * (1/width), sizeY * (1/height));
    }


    public void setTouch(boolean isTouching) {
        this.triggered = isTouching;
    }


    private void playIdle(){
        anim.play("idle");
    }


    @Override
    public void draw(SpriteBatch batch) {
        // Draws at the fixed posX and posY rather than through the superclass, so the body's
        // position is not re-read each frame.
        batch.draw(anim.getFrame(), posX, posY);
    }


    @Override
    public void update(float dt) {

        super.update(dt);
        anim.update(dt);
        // Clearing the flag here means each trigger starts the spring animation once, on the next
        // update only.
        if(triggered){
            anim.play("spring");
            triggered = false;
        }
    }
}
