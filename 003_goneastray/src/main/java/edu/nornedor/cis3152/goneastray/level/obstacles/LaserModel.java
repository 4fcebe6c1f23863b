/*
 * Builds a laser hazard: the platform polygon is passed to ObstacleModel, and two wheel bodies
 * mark the beam's ends, a static start node at pos and an end node that is length physics units
 * away along rotation degrees. The constructor reads beam frames from a sprite sheet and its JSON
 * frame list. update advances the looping beam animation, and draw places the start, beam and end
 * sprites from the wheels' current positions. setTextureRegions must be called before draw,
 * because drawing the beam reads the width of the center region.
 */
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

import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.physics2.ObstacleSprite;
import edu.nornedor.gdiac.physics2.WheelObstacle;

import java.util.Iterator;

public class LaserModel extends ObstacleModel {
    /** The wheel scene graphs */
    private ObstacleSprite centerWheel;

    /**
     * Its body is static when both is true and dynamic otherwise, so draw reads its live position
     * rather than a stored one.
     */
    private ObstacleSprite endWheel;
    /** Center texture */
    private TextureRegion center;
    /** Beam texture */
    private TextureRegion beam;
    /** End texture */
    private TextureRegion end;

    private float units;
    /** angle to rotate drawing */
    private float rotation;
    private float laserLength;

    /**
     * When false, that node's sprite is skipped and the beam is stretched over the space it would
     * have used.
     */
    private boolean startNode = true;
    private boolean endNode = true;

    //animation stuff
    private Array<TextureRegion> laserArray;
    private Animation<TextureRegion> laserAnimation;
    /** Sprite sheet shared by all lasers, loaded once */
    private static Texture laserSpriteSheet;
    public float animationTime = 0f;
    public Animation<TextureRegion> currAnimation;

    /**
     * Create a laser obstacle
     *
     * @param pos       Position of the start node
     * @param points    the points of the platform to render
     * @param settings  the object settings
     * @param length    the length of the laser beam
     * @param both      true if both are to be static, false if the one in front is dynamic
     * @param rotation  the angle of the beam in degrees
     */
    public LaserModel(Vector2 pos, float units, float[] points, JsonValue settings, float length, boolean both, float rotation) {
        super(points,units,settings, pos);

        laserArray = new Array<TextureRegion>();
        // The sheet texture is static and created by the first laser only, but each instance still
        // parses the JSON and builds its own frame regions.
        if (laserSpriteSheet == null) {
            laserSpriteSheet = new Texture(Gdx.files.internal("platform/laser_beam.png"));
        }
        JsonReader laserReader= new JsonReader();
        JsonValue laserbeamData=laserReader.parse(Gdx.files.internal("platform/laser_beam.json"));
        Iterator<JsonValue> iterator = laserbeamData.get("frames").iterator();
        while(iterator.hasNext()){
            JsonValue data = iterator.next();
            int x0=data.get("frame").getInt("x");
            int y0=data.get("frame").getInt("y");
            int w0=data.get("frame").getInt("w");
            int h0=data.get("frame").getInt("h");

            TextureRegion nextFrame= new TextureRegion(laserSpriteSheet, x0,y0,w0,h0);

            laserArray.add(nextFrame);

        }
        //set up animation
        this.laserAnimation = new Animation<TextureRegion>(0.1f, laserArray);
        this.animationTime = 0f;
        this.currAnimation = laserAnimation;
        // Sets a beam frame now so that draw has one before the first update call.
        this.beam = currAnimation.getKeyFrame(0);

        Vector2 location = pos.cpy();

        this.units = units;

        JsonValue nodes = settings.get("center");

        // create the center wheel
        WheelObstacle wheelObj = new WheelObstacle(location.x, location.y, nodes.getFloat( "radius" ));
        wheelObj.setDensity(nodes.getFloat("density"));
        wheelObj.setFriction(nodes.getFloat("friction"));
        wheelObj.setRestitution(nodes.getFloat( "restitution" ));
        wheelObj.setPhysicsUnits( units );
        wheelObj.setBodyType( BodyDef.BodyType.StaticBody );
        wheelObj.setUserData(this);
        wheelObj.setFixedRotation(true);

        // creates an offset second wheel
        Vector2 offset = new Vector2(length, 0);
        offset.setAngleDeg(rotation);
        Vector2 location2 = location.cpy();
        location2.add(offset);

        WheelObstacle wheelObj2 = new WheelObstacle(location2.x, location2.y, nodes.getFloat( "radius" ));
        wheelObj2.setDensity(nodes.getFloat("density"));
        wheelObj2.setFriction(nodes.getFloat("friction"));
        wheelObj2.setRestitution(nodes.getFloat( "restitution" ));
        wheelObj2.setPhysicsUnits( units );
        wheelObj2.setBodyType(both ? BodyDef.BodyType.StaticBody : BodyDef.BodyType.DynamicBody );
        wheelObj2.setUserData(this );
        wheelObj2.setFixedRotation(true);

        centerWheel = new ObstacleSprite();
        centerWheel.setObstacle(wheelObj);
        endWheel = new ObstacleSprite();
        endWheel.setObstacle(wheelObj2);

        // Box2D lets two fixtures touch only when each one's mask includes the other's category,
        // so the platform meets category 1 and category 8 bodies.
        Filter laserMask = new Filter();
        laserMask.categoryBits = 0x0008;
        laserMask.maskBits = 0x0001 | 0x0008;
        obstacle.setFilterData(laserMask);

        // The wheels share category 8 but mask only 8, so they skip category 1 bodies that the
        // platform still hits.
        Filter connectormask = new Filter();
        connectormask.categoryBits = 0x0008;
        connectormask.maskBits = 0x0008;
        wheelObj.setFilterData(connectormask);
        wheelObj2.setFilterData(connectormask);

        this.rotation = rotation;
        this.laserLength = length;
    }

    public void setStartNode(boolean startNode) { this.startNode = startNode; }
    public void setEndNode(boolean endNode) { this.endNode = endNode; }

    @Override
    public void draw(SpriteBatch batch) {
        Vector2 posCenter = centerWheel.getObstacle().getPosition();
        Vector2 posEnd = endWheel.getObstacle().getPosition();
        float xC = posCenter.x*units;
        float yC = posCenter.y*units;
        float xE = posEnd.x*units;
        float yE = posEnd.y*units;

        batch.setColor(Color.WHITE);


        if (beam != null) {
            // draw the beam texture
            float h = beam.getRegionHeight();
            // By default the beam starts one center width past the start node and is two widths
            // shorter; with width 16, units 32 and length 5, it is 160 - 32 = 128 pixels long,
            // starting at xC + 16.
            float centerBeamWidth = center.getRegionWidth();
            float horizontalOffset = centerBeamWidth;
            float lengthToSubtract = 2*centerBeamWidth;
            //extend the beam over the space of any node that is not drawn
            if (!startNode) {
                horizontalOffset -= center.getRegionWidth();
                lengthToSubtract -= center.getRegionWidth();
            }
            if (!endNode) {
                lengthToSubtract -= center.getRegionWidth();
            }

            // The origin at (-horizontalOffset, h/2) makes the beam turn about the start node
            // center. Only the height is scaled by units/32, because the width is already in
            // drawing pixels.
            batch.draw(beam, xC+horizontalOffset, yC-h/2, -horizontalOffset, h/2, laserLength*units-lengthToSubtract, h, 1, units/32, rotation);
        }

        if (center != null && startNode) {
            float h = center.getRegionHeight();
            float offset = h/2;
            // With the origin at the left edge's middle, the start sprite sits at (xC, yC) and
            // turns about that point.
            batch.draw(center, xC, yC-offset, 0, offset, center.getRegionWidth(), center.getRegionHeight(),  units/32, units/32, rotation);
        }

        if (end != null && endNode) {
            float w = end.getRegionWidth();
            float h = end.getRegionHeight();
            float offseth = w/2;

            float offsetv = h/2;
            // The sprite is shifted left by its full width, with the origin at its right edge, so
            // it turns about the end wheel and extends back toward the start.
            batch.draw(end, xE-2*offseth, yE-offsetv, 2*offseth, offsetv, end.getRegionWidth(), end.getRegionHeight(),  units/32, units/32, rotation);
        }
    }

    @Override
    public void update( float dt ) {
        this.animationTime += dt;
        // Looping mode wraps animationTime, so it can grow without limit and the beam keeps
        // cycling.
        beam = this.currAnimation.getKeyFrame(animationTime, true);
    }


    public void setTextureRegions(TextureRegion center, TextureRegion end) {
        this.center = center;
        this.end = end;
    }
    public ObstacleSprite getCenterWheel() { return centerWheel; }
    public ObstacleSprite getEndWheel() { return endWheel; }
}
