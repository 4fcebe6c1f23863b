package edu.nornedor.cis3152.pirat.entity_object;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.cis3152.pirat.AnimationController;
import edu.nornedor.gdiac.assets.ParserUtils;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.math.Path2;
import edu.nornedor.gdiac.math.PathFactory;
import edu.nornedor.gdiac.physics2.BoxObstacle;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

/**
 * A static sensor that counts overlapping contacts and animates pressing and releasing.
 */
public class Button extends ObstacleSprite {

    private final JsonValue data;
    /** Name for the box sensor */
    private String boxSensorName;
    /** The path defining the box sensor (for animation) */
    private Path2 boxSensorOutline;
    private int groupId;
    /** The animation controller for the button */
    private AnimationController anim;

    /** The number of contacts with the button currently happening */
    private int contactCount = 0;

    /** Cache of the drawing position of the button */
    private float posX, posY;

    /** Keep track of if contactCount has increased or decreased this update */
    private boolean incremented, decremented;


    private Color sensorColor;

    /** Atlas shared by all buttons, loaded once */
    private static TextureAtlas animationAtlas;

    /**
     * A static sensor button box
     *
     * @param units for converting to physics units
     * @param settings JSON data for initializing the button
     * @param pos position of the center of the button
     * @param groupId the group this button belongs to
     */
    public Button(float units, JsonValue settings, Vector2 pos, int groupId){
        data = settings;
        // Set fields
        this.groupId = groupId;
        JsonValue debug = settings.get("debug");
        float x = pos.x;
        float y = pos.y;
        float sx = settings.get("size").getFloat(0);
        float sy = settings.get("size").getFloat(1);
        float width = sx * units;
        float height = sy * units;
        // Physics objects
        obstacle = new BoxObstacle(x, y, sx, sy);
        obstacle.setDensity(settings.getFloat("density", 0));
        obstacle.setFriction(settings.getFloat("friction", 0));
        obstacle.setRestitution(settings.getFloat("restitution", 0));
        obstacle.setPhysicsUnits(units);
        obstacle.setBodyType(BodyDef.BodyType.StaticBody);
        obstacle.setSensor(true);
        obstacle.setUserData(this);
        obstacle.setName("button");
        posX = pos.x * units - width/2;
        posY = pos.y * units - height/2;

        // settings must hold a "debug" object, since its "sensor" entry is read without a null
        // check.
        sensorColor = ParserUtils.parseColor(debug.get("sensor"), Color.WHITE);
        this.debug = ParserUtils.parseColor(settings.get("debug"), Color.WHITE);

        // All buttons share one atlas, loaded from disk on first use.
        if (animationAtlas == null) {
            animationAtlas = new TextureAtlas("atlas/animations.atlas");
        }

        // split frames up
        TextureRegion idleFrame1 = animationAtlas.findRegion("Button", 1);
        TextureRegion idleFrame2 = animationAtlas.findRegion("Button", 2);
        TextureRegion idleFrame3 = animationAtlas.findRegion("Button", 3);

        anim = new AnimationController();

        Array<TextureRegion> animFrames = new Array<TextureRegion>(new TextureRegion[] {
            idleFrame3, idleFrame2, idleFrame1
        });

        Array<TextureRegion> animFrames1 = new Array<TextureRegion>(new TextureRegion[] {
            idleFrame1, idleFrame3
        });

        Array<TextureRegion> idleFrame3Cycle = new Array<TextureRegion>(new TextureRegion[] {
            idleFrame3
        });

        Array<TextureRegion> idleFrame1Cycle = new Array<TextureRegion>(new TextureRegion[] {
            idleFrame1
        });

        // This replaces the controller created above, so all animations are registered on this
        // one.
        anim = new AnimationController();
        // "releasing" runs frames 3, 2, 1 at 0.08 s each, 0.24 s in all; "pressing" skips frame 2.
        anim.add("releasing", 0.08f, animFrames, Animation.PlayMode.NORMAL);
        anim.add("pressing",  0.08f, animFrames1, Animation.PlayMode.NORMAL);
        anim.add("pressed-idle",  0.08f, idleFrame3Cycle, Animation.PlayMode.LOOP);
        anim.add("released-idle",  0.08f, idleFrame1Cycle, Animation.PlayMode.LOOP);
        // contactCount is still 0 here, so a new button always starts released.
        playIdle();
        // mesh is four times as tall as the physics box
        mesh.set(-width/2, -height/2, width, 4*height);
    }

    public boolean isPressed(){
        // The count goes up and down per contact, so a button stays pressed while any body still
        // overlaps it.
        return contactCount > 0;
    }

    public int getGroupId(){
        return groupId;
    }

    //called in collision listener, increment the number of contacts
    public void incrementContact(){
        contactCount++;
        incremented = true;
    }

    //called in collision listener, decrement the number of contacts
    public void decrementContact(){
        contactCount--;
        decremented = true;
    }

    public int getContactCount(){
        return contactCount;
    }

    private void playIdle(){
        anim.play(isPressed() ? "pressed-idle" : "released-idle");
    }

    @Override
    public void draw(SpriteBatch batch){
        // Drawn at the cached bottom-left corner in pixels; the mesh set in the constructor is not
        // used for drawing here.
        batch.draw(anim.getFrame(), posX, posY);
    }

    @Override
    public void update(float dt){
        super.update(dt);
        anim.update(dt);

        // start pressing on the first contact, releasing when the last contact ends
        if(incremented && contactCount == 1){
            anim.play("pressing");
        }
        else if(decremented && contactCount == 0){
            anim.play("releasing");
        }
        decremented = false;
        incremented = false;

        // Settle into the idle frame only if the state still matches once the transition ends.
        if(anim.isFinished("pressing", anim.getStateTime()) && contactCount > 0){
            playIdle();
        }
        else if(anim.isFinished("releasing", anim.getStateTime()) && contactCount == 0){
            playIdle();
        }
    }

    /**
     * Adds a second sensor fixture centred half a height below the body; it needs the physics
     * body, so it works only once the body exists.
     */
    public void addSensor(float width, float height) {
        Vector2 sensorCenter = new Vector2(0, -height / 2);
        FixtureDef sensorDef = new FixtureDef();
        sensorDef.density = data.getFloat("density", 0);
        sensorDef.isSensor = true;
        // Attach the polygon fixture
        PolygonShape sensorShape = new PolygonShape();
        // setAsBox takes half-extents, so this fixture is twice width by twice height, while the
        // outline below uses width and height as full extents.
        sensorShape.setAsBox(width, height, sensorCenter, 0.0f);
        sensorDef.shape = sensorShape;

        Body body = obstacle.getBody();
        Fixture sensorFixture = body.createFixture(sensorDef);
        boxSensorName = "button_sensor";
        sensorFixture.setUserData(boxSensorName);
        float u = obstacle.getPhysicsUnits();

        PathFactory factory = new PathFactory();
        boxSensorOutline = new Path2();
        factory.makeRect((sensorCenter.x - width / 2) * u, (sensorCenter.y - height / 2) * u,
                width * u, height * u, boxSensorOutline);
    }
}
