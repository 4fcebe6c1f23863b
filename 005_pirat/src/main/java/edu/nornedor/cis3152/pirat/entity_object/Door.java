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

/**
 * A static door whose open state is flipped by button groups and animated between open and closed.
 */
public class Door extends ObstacleSprite {
    private boolean open;
    // for handling door orientation when animating, since left and
    // right doors default to the same sprite image but flipped
    private boolean onRight;
    // stores if the door started open or closed, needed for tracking if a trap has been
    // toggled
    private final boolean original;
    private boolean toggled;
    private int groupId;

    // distinguishes between a frame where this door was just reversed vs one where
    // the open state has stayed the same
    private boolean reversing;
    // same idea as the button and level fields posX, posY
    private float posX, posY;
    private AnimationController anim;
    // one atlas shared by every door, loaded on first use
    private static TextureAtlas sharedAtlas;


    /**
     * A static door box.
     *
     * @param units for converting to physics units
     * @param settings JSON data for initializing the door
     * @param pos position of the center of the door
     * @param open whether the door starts open
     * @param groupId the group this door belongs to
     * @param onRight whether the door faces right
     */
    public Door(float units, JsonValue settings, Vector2 pos, boolean open, int groupId, boolean onRight){
        // Set fields
        float sx = settings.get("size").getFloat(0);
        float sy = settings.get("size").getFloat(1);
        float x = pos.x;
        float y = pos.y;
        float width = sx * units;
        float height = sy * units;
        this.open = open;
        this.onRight = onRight;
        original = open;
        toggled = false;
        this.groupId = groupId;

        posX = pos.x * units - width/2;
        posY = pos.y * units - height/2;

        // Physics objects
        obstacle = new BoxObstacle(x, y, sx, sy);
        obstacle.setDensity(settings.getFloat("density", 0));
        obstacle.setFriction(settings.getFloat("friction", 0));
        obstacle.setRestitution(settings.getFloat("restitution", 0));
        obstacle.setPhysicsUnits(units);
        obstacle.setBodyType(BodyDef.BodyType.StaticBody);
        obstacle.setUserData(this);
        obstacle.setName("door");

        debug = ParserUtils.parseColor(settings.get("debug"), Color.WHITE);

        if (sharedAtlas == null) {
            sharedAtlas = new TextureAtlas("atlas/animations.atlas");
        }
        TextureAtlas animationAtlas = sharedAtlas;

        // split frames up
        TextureRegion idleFrame1 = animationAtlas.findRegion("Door", 1);
        TextureRegion idleFrame2 = animationAtlas.findRegion("Door", 2);
        TextureRegion idleFrame3 = animationAtlas.findRegion("Door", 3);

        anim = new AnimationController();

        Array<TextureRegion> animFrames = new Array<TextureRegion>(new TextureRegion[] {
            idleFrame3, idleFrame2, idleFrame1
        });

        Array<TextureRegion> animFrames1 = new Array<TextureRegion>(new TextureRegion[] {
            idleFrame1, idleFrame2, idleFrame3
        });

        Array<TextureRegion> idleFrame3Cycle = new Array<TextureRegion>(new TextureRegion[] {
            idleFrame3
        });

        Array<TextureRegion> idleFrame1Cycle = new Array<TextureRegion>(new TextureRegion[] {
            idleFrame1
        });

        anim.add("closing", 0.2f, animFrames, Animation.PlayMode.NORMAL);
        anim.add("opening",  0.2f, animFrames1, Animation.PlayMode.NORMAL);
        anim.add("open-idle",  0.2f, idleFrame3Cycle, Animation.PlayMode.LOOP);
        anim.add("close-idle",  0.2f, idleFrame1Cycle, Animation.PlayMode.LOOP);
        playIdle();
        // the mesh is twice as wide as the physics box, extending toward the facing side
        mesh.set((width/2) - width * (onRight ? 2 : 1), -height/2, 2 * width, height);
    }

    public boolean isOpen(){
        return open;
    }

    public boolean onRight() {return this.onRight;}

    public int getGroupId(){
        return groupId;
    }

    public void reverseState(){
        open = !open;
        // toggled is true only while the state differs from the starting one, so an even number of
        // reversals clears it.
        toggled = open != original;
        reversing = true;
    }

    private void playIdle(){
        anim.play(open ? "open-idle" : "close-idle");
    }

    @Override
    public void draw(SpriteBatch batch){
        TextureRegion frame = anim.getFrame();
        // The atlas regions are shared, so the flip is set on every draw to match this door rather
        // than toggled once.
        if(frame.isFlipX() == onRight){
            frame.flip(true, false);
        }

        // Right-facing doors are drawn 32 pixels further left to match the mesh extending toward
        // the facing side.
        batch.draw(frame,
            onRight ? posX - 32 : posX,
            posY);
    }

    // plays opening or closing when just reversed, then settles into the matching idle
    @Override
    public void update(float dt){
        super.update(dt);
        anim.update(dt);

        // Only the step right after reverseState starts a transition; later steps just advance it.
        if(reversing && open){
            anim.play("opening");
        }
        else if(reversing){
            anim.play("closing");
        }
        reversing = false;

        // Checking open as well keeps a reversal made mid-animation from snapping to the wrong
        // idle.
        if(anim.isFinished("opening", anim.getStateTime()) && open){
            playIdle();
        }
        else if(anim.isFinished("closing", anim.getStateTime()) && !open){
            playIdle();
        }
    }
}
