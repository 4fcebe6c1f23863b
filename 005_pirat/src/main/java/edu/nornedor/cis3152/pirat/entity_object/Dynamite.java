package edu.nornedor.cis3152.pirat.entity_object;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.cis3152.pirat.AnimationController;
import edu.nornedor.gdiac.assets.ParserUtils;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.physics2.BoxObstacle;
import edu.nornedor.gdiac.physics2.Obstacle;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

/**
 * A static goal sensor named "goal" that shows one idle frame until told to explode.
 */
public class Dynamite extends ObstacleSprite {
    private AnimationController anim;

    // one atlas shared by every dynamite, loaded the first time one is built
    private static TextureAtlas animationAtlas;

    // same idea as the button and level fields posX, posY
    private float posX, posY;

    // whether this dynamite is playing its exploding animation or not
    private boolean explode;

    public Dynamite(float x, float y, float units, JsonValue settings){
        // Set fields
        float s = settings.getFloat("size");
        // Texture assets dimensions
        float size = s * units;

        // Physics objects
        obstacle = new BoxObstacle(x, y, s, s);
        setObjectConstants(obstacle, units, settings);
        // The name "goal" matches what BasicObject gives its DYNAMITE type.
        obstacle.setName("goal");
        obstacle.setBodyType(BodyDef.BodyType.StaticBody);
        obstacle.setSensor(true);

        // This is the bottom-left corner in pixels, since the frame is drawn from its corner
        // rather than its centre.
        posX = x * units - size/2;
        posY = y * units - size/2;

        if (animationAtlas == null) {
            animationAtlas = new TextureAtlas("atlas/animations.atlas");
        }

        // all bomb frames explode, the first one doubles as idle
        Array<TextureRegion> defaultExplode = new Array<TextureRegion>(animationAtlas.findRegions("Bomb"));
        TextureRegion idleFrame1 = animationAtlas.findRegion("Bomb", 1);

        Array<TextureRegion> idleFrame1Cycle = new Array<TextureRegion>(new TextureRegion[] {
            idleFrame1
        });

        anim = new AnimationController();
        anim.add("explode", 0.08f, defaultExplode, Animation.PlayMode.NORMAL);
        anim.add("idle",  0.08f, idleFrame1Cycle, Animation.PlayMode.LOOP);
        playIdle();

        mesh.set(-size/2, -size/2, size, size);
    }

    /**
     * Set the physics constants for this dynamite.
     */
    private void setObjectConstants(Obstacle obstacle, float units, JsonValue settings) {
        obstacle.setDensity(settings.getFloat("density", 0));
        obstacle.setFriction(settings.getFloat("friction", 0));
        obstacle.setRestitution(settings.getFloat("restitution", 0));
        obstacle.setPhysicsUnits(units);
        obstacle.setUserData(this);
        debug = ParserUtils.parseColor(settings.get("debug"), Color.WHITE);
    }

    // trigger exploding effect of this dynamite from outside this object
    public void setExplode(boolean explode){
        this.explode = explode;
    }

    private void playIdle(){
        anim.play("idle");
    }

    @Override
    public void draw(SpriteBatch batch){
        batch.draw(anim.getFrame(), posX, posY);
    }

    @Override
    public void update(float dt){
        super.update(dt);
        anim.update(dt);

        // play is called every update while explode is set; whether that restarts the animation
        // depends on AnimationController.
        if(explode){
            anim.play("explode");
        }
    }
}
