package edu.nornedor.cis3152.goneastray.level.obstacles;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.gdiac.assets.ParserUtils;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.graphics.Texture2D;
import edu.nornedor.gdiac.math.Path2;
import edu.nornedor.gdiac.math.PathFactory;
import edu.nornedor.gdiac.physics2.CapsuleObstacle;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

/**
 * A static scrap object in the game, detected through a circular sensor.
 */
public class ScrapModel extends ObstacleSprite {

    /** The name of the sensor for the scrap */
    private String sensorName;
    /** The width of the sensor for the Scrap */
    private float sensorwidth;
    /** The height of the sensor of the Scrap*/
    private float sensorheight;
    /** The outline of sensorshape for the Scrap */
    private Path2 sensorOutline;
    /** Boolean condition if Scrap is pressed or removed */
    private boolean scrappressed;

    /** associated number of the scrap */
    public int number;

    /** Getter: ScrapModel is pressed or not */
    public boolean isScrapPressed() {return scrappressed;}

    /** Setter: set ScrapModel to be pressed */
    public void setScrapPressed(boolean secondaryCheck){this.scrappressed = secondaryCheck;}

    /**
     * <p>Creates a new scrap.</p>
     *
     * <p>The scrap is a static, rotationally fixed capsule sensor.</p>
     *
     * @param units   Pixels per Stage unit
     * @param settings    JsonValue of scrap
     * @param x       X position
     * @param y       Y position
     * @param number  Associated number of the scrap
     */
    public ScrapModel(float units, JsonValue settings, float x, float y, int number){
        // Creates a scrap as a static, non-rotating capsule sensor; settings must hold
        // "sensorwidth", "sensorheight", "size" and a two-entry "inner" array, or the reads below
        // throw.
        this.number = number;

        //create the innerobject of scrap platform
        sensorwidth = settings.getFloat("sensorwidth");
        sensorheight = settings.getFloat("sensorheight");
        float center = settings.getFloat("size");
        float sz = center * units;
        // Entry 0 of "inner" feeds the first size argument of the capsule and entry 1 the second;
        // both are scaled by "size", so size 2 with inner [0.5, 0.25] gives 1 by 0.5.
        float inner_h = center*settings.get("inner").getFloat(0);
        float inner_w = center*settings.get("inner").getFloat(1);
        obstacle = new CapsuleObstacle(x,y, inner_h, inner_w);

        obstacle.setBodyType(BodyDef.BodyType.StaticBody);
        obstacle.setDensity(settings.getFloat("density", 0));
        obstacle.setFriction(settings.getFloat("friction", 0));
        obstacle.setRestitution(settings.getFloat("restitution", 0));
        obstacle.setFixedRotation(true);

        obstacle.setPhysicsUnits(units);
        obstacle.setUserData(this);
        // As a sensor the capsule reports overlaps but never pushes other bodies.
        obstacle.setSensor(true);
        obstacle.setName("scrap");

        obstacle.setPosition(x,y);
        obstacle.setAngle(0);

        debug = ParserUtils.parseColor(settings.get("debug"), Color.WHITE);

        // The drawn square is "size" units wide in pixels, independent of the capsule dimensions.
        this.mesh.set(-sz/2.0f, -sz/2.0f, sz, sz);
    }

    /**
     * Creates the circular sensor fixture for the Scrap and its debug outline
     */
    public void createSensor(){
        //create sensor for scrap to attach to object
        Vector2 center = new Vector2(0,0);
        // Adds a circle sensor at the body origin; the body must already exist, so call this only
        // after the obstacle has been activated in the world.
        FixtureDef sensordef = new FixtureDef();
        sensordef.density = 0;
        sensordef.isSensor = true;

        // "sensorwidth" is used as the radius, not the diameter; "sensorheight" is not used here.
        float d = sensorwidth;

        CircleShape sensorshape = new CircleShape();
        sensorshape.setRadius(d);
        // Shape position is relative to the body
        sensorshape.setPosition(center);
        sensordef.shape = sensorshape;

        Body body = obstacle.getBody();
        Fixture sensorfixt = body.createFixture( sensordef);

        // The fixture tag "scrap" matches the obstacle name, so contact code can identify either.
        sensorName = "scrap";
        sensorfixt.setUserData(sensorName);

        // The outline is stored in pixels so drawDebug only needs to rotate and translate it.
        float scale = obstacle.getPhysicsUnits();
        PathFactory factory = new PathFactory();
        sensorOutline = new Path2();
        factory.makeCircle(center.x*scale, center.y*scale, d*scale, sensorOutline);
    }

    @Override
    public void drawDebug(SpriteBatch sb){
        super.drawDebug(sb);


        // The outline exists only after createSensor and is cleared by remove, so it may be null.
        if(sensorOutline != null) {
            sb.setTexture(Texture2D.getBlank());
            Vector2 pos = obstacle.getPosition();
            float angle = obstacle.getAngle();
            float scale = obstacle.getPhysicsUnits();
            transform.idt();
            // Box2D angles are radians while the transform takes degrees; rotate before
            // translating so the circle spins about the body center.
            transform.preRotate((float)(angle*180.0f/Math.PI));
            transform.preTranslate(pos.x*scale, pos.y*scale);
            sb.outline(sensorOutline, transform);
        }
    }

    /**
     * Flags the body for removal and deactivates it; the debug outline is dropped so it is no
     * longer drawn.
     */
    public void remove(){
        obstacle.markRemoved(true);
        obstacle.setActive(false);
        if( sensorOutline != null){
            sensorOutline = null;
        }

    }
}
