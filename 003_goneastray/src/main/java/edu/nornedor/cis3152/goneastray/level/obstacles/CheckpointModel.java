package edu.nornedor.cis3152.goneastray.level.obstacles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.gdiac.assets.ParserUtils;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.graphics.Texture2D;
import edu.nornedor.gdiac.math.Path2;
import edu.nornedor.gdiac.physics2.CapsuleObstacle;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

import java.util.Iterator;

/**
 * Model class for an animated checkpoint.
 *
 * The physics shape is a static capsule; the image is animated from sprite sheets.
 */
public class CheckpointModel extends ObstacleSprite {
    /**
     * sensorName, sensorwidth and sensorOutline are not set to a shape here, so drawDebug draws
     * only the body outline.
     */
    private String sensorName;
    /** The width of the sensor */
    private float sensorwidth;
    /** The shape of the sensor */
    private Path2   sensorOutline;
    /** The checkpoint number */
    public int number;

    //check if player has reached checkpoint
    private boolean reached;
    /**
     * Setting reached to true starts the raise animation on the next update; it is not cleared
     * here.
     */
    public void setReached(boolean reached){ this.reached = reached; }
    private boolean up;
    private boolean reset = false;
    /**
     * Also sets reset, so the next update skips the raise animation and jumps straight to the
     * up-idle loop, for a checkpoint that is already up.
     */
    public void setUp(){ up = true; reset=true; }


    //animation textures
    private Array<TextureRegion> waitingidleArray;
    private Array<TextureRegion> upArray;
    private Array<TextureRegion> upidleArray;
    /** Sprite sheets shared by all checkpoints, loaded once */
    private static Texture waitingidleSpriteSheet;
    private static Texture upSpriteSheet;
    private static Texture upidleSpriteSheet;
    private Animation<TextureRegion> checkpointAnimation;
    public float animationTime = 0f;
    public TextureRegion currFrame;
    public Animation<TextureRegion> currAnimation;

    /**
     * Creates a new CheckpointModel for the given position and orientation.
     *
     *
     * @param units         The drawing scale
     * @param settings      The object settings
     * @param x             The x-coordinate of the center of mass (in physics units)
     * @param y             The y-coordinate of the center of mass (in physics units)
     * @param number        The checkpoint number
     *
     */
    public CheckpointModel(float units, JsonValue settings, float x, float y, int number) {
        sensorwidth  = settings.getFloat("sensorwidth");
        this.number = number;

        float s = settings.getFloat( "size" );
        float size = s * units;


        waitingidleArray = new Array<TextureRegion>();
        if (waitingidleSpriteSheet == null) {
            waitingidleSpriteSheet = new Texture(Gdx.files.internal("checkpoints/checkpoint_waiting_idle.png"));
        }
        JsonReader Reader_gate_Waitingidle= new JsonReader();
        JsonValue gate_WaitingidleData=Reader_gate_Waitingidle.parse(Gdx.files.internal("checkpoints/checkpoint_waiting_idle.json"));
        Iterator<JsonValue> iterator_gate_Waitingidle=gate_WaitingidleData.get("frames").iterator();
        while(iterator_gate_Waitingidle.hasNext()){
            JsonValue data = iterator_gate_Waitingidle.next();
            int x0=data.get("frame").getInt("x");
            int y0=data.get("frame").getInt("y");
            int w0=data.get("frame").getInt("w");
            int h0=data.get("frame").getInt("h");

            TextureRegion nextFrame= new TextureRegion(waitingidleSpriteSheet, x0,y0,w0,h0);

            waitingidleArray.add(nextFrame);

        }

        upArray = new Array<TextureRegion>();
        if (upSpriteSheet == null) {
            upSpriteSheet = new Texture(Gdx.files.internal("checkpoints/checkpoint_up.png"));
        }
        // This reuses the JsonReader from the waiting-idle sheet, since one reader can parse
        // several files.
        JsonValue checkpoint_upData=Reader_gate_Waitingidle.parse(Gdx.files.internal("checkpoints/checkpoint_up.json"));
        Iterator<JsonValue> iterator_gate_up=checkpoint_upData.get("frames").iterator();
        while(iterator_gate_up.hasNext()){
            JsonValue data = iterator_gate_up.next();
            int x0=data.get("frame").getInt("x");
            int y0=data.get("frame").getInt("y");
            int w0=data.get("frame").getInt("w");
            int h0=data.get("frame").getInt("h");

            TextureRegion nextFrame= new TextureRegion(upSpriteSheet, x0,y0,w0,h0);

            upArray.add(nextFrame);
        }

        upidleArray = new Array<TextureRegion>();
        if (upidleSpriteSheet == null) {
            upidleSpriteSheet = new Texture(Gdx.files.internal("checkpoints/checkpoint_up_idle.png"));
        }
        JsonValue checkpoint_upidleData=Reader_gate_Waitingidle.parse(Gdx.files.internal("checkpoints/checkpoint_up_idle.json"));
        Iterator<JsonValue> iterator_gate_upidle=checkpoint_upidleData.get("frames").iterator();
        while(iterator_gate_upidle.hasNext()){
            JsonValue data = iterator_gate_upidle.next();
            int x0=data.get("frame").getInt("x");
            int y0=data.get("frame").getInt("y");
            int w0=data.get("frame").getInt("w");
            int h0=data.get("frame").getInt("h");

            TextureRegion nextFrame= new TextureRegion(upidleSpriteSheet, x0,y0,w0,h0);

            upidleArray.add(nextFrame);
        }
        //set up animation
        this.checkpointAnimation = new Animation<TextureRegion>(0.1f, waitingidleArray);
        this.animationTime = 0f;
        this.currAnimation = checkpointAnimation;
        // Before the first update the checkpoint shows frame 0 of the waiting-idle loop.
        this.currFrame = currAnimation.getKeyFrame(0);

        // The capsule size is the "inner" pair scaled by "size", in physics units.
        float w = s*settings.get("inner").getFloat(0);
        float h = s*settings.get("inner").getFloat(1);
        obstacle =  new CapsuleObstacle(x, y, w, h);
        obstacle.setBodyType(BodyDef.BodyType.StaticBody);
        obstacle.setDensity(settings.getFloat( "density", 0 ));
        obstacle.setFriction(settings.getFloat( "friction", 0 ));
        obstacle.setRestitution(settings.getFloat( "restitution", 0 ));
        obstacle.setFixedRotation(true);
        obstacle.setPhysicsUnits(units);
        obstacle.setUserData(this);
        obstacle.setSensor(false);
        obstacle.setName("checkpoint"+number);
        obstacle.setPosition(x,y);
        obstacle.setAngle(0);

        // Set the physics attributes
        Filter connectormask = new Filter();
        // The category is left at its default and the mask allows only category 0x0001, so the
        // checkpoint ignores connectors (0x0004) and lasers (0x0008).
        connectormask.maskBits = 0x0001;
        obstacle.setFilterData(connectormask);



        up = false;
        debug    = ParserUtils.parseColor( settings.get( "debug" ), Color.WHITE );
        // Set the mesh
        this.mesh.set(-size/2.0f, -size, w*units, h*units);
    }

    /**
     * Updates the checkpoint animation.
     *
     * This method is called AFTER the collision resolution state. Therefore, it
     * can be used to implement any animation that is dependent on the state
     * of other bodies.
     *
     * @param dt Timing values from parent loop
     */
    @Override
    public void update(float dt) {
        animationTime += dt;
        if(reached){
            if(!up){
                // On the first update after reached, the raise animation starts from time 0, and
                // up stops it from restarting on later updates.
                this.checkpointAnimation = new Animation<TextureRegion>(0.1f, upArray);
                this.currAnimation = checkpointAnimation;
                this.animationTime=0;
                up = true;
            }
            // When the raise animation finishes, or a reset is pending, the checkpoint switches to
            // the up-idle loop. A fresh Animation is built each time, so this test compares
            // against the current one.
            if(currAnimation==checkpointAnimation&&currAnimation.isAnimationFinished(animationTime) || reset){
                this.checkpointAnimation = new Animation<TextureRegion>(0.1f, upidleArray);
                this.currAnimation = checkpointAnimation;
                animationTime = 0;
                reset = false;
            }
            // Looping is on, so up-idle keeps cycling. The raise animation is replaced by up-idle
            // as soon as it ends, so it never wraps.
            currFrame = this.currAnimation.getKeyFrame(animationTime, true);
            setTextureRegion(currFrame);
        }
        else{
            currFrame = this.currAnimation.getKeyFrame(animationTime, true);
            setTextureRegion(currFrame);
        }
    }

    /**
     * Marks the body for removal by the physics world and deactivates it right away, so it stops
     * colliding before it is removed.
     */
    public void remove() {
        obstacle.markRemoved(true);
        obstacle.setActive(false);
        if (sensorOutline != null) {
            sensorOutline = null;
        }
    }

    /**
     * Draws the outline of the physics body.
     *
     * This method can be helpful for understanding issues with collisions.
     *
     * @param canvas Drawing context
     */
    @Override
    public void drawDebug(SpriteBatch canvas) {
        super.drawDebug(canvas);
        if (sensorOutline != null) {
            canvas.setTexture(Texture2D.getBlank());

            Vector2 position = obstacle.getPosition();
            float angle = obstacle.getAngle();
            float units = obstacle.getPhysicsUnits();

            // Transform the center of mass
            transform.idt();
            // Box2D gives the angle in radians, but the transform expects degrees.
            transform.preRotate((float)(angle*180.0f/Math.PI));
            transform.preTranslate(position.x*units, position.y*units);
            canvas.outline(sensorOutline, transform);
        }
    }

    @Override
    public void draw(SpriteBatch batch) {
        super.draw(batch);
    }

}
