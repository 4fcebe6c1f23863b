package edu.nornedor.cis3152.goneastray.level.obstacles;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

/**
 * A dynamic platform hung below a wheel by a connector; setAngle supplies the angle used to draw
 * the whole assembly.
 */
public class GravityObstacleModel extends ObstacleModel {

    float angle;//angle to rotate drawing
    private boolean inverted; // false = down, true = up

    Wheel obs;
    Connector connector;
    Vector2 center;
    float distance;
    TextureRegion rope;//the rope is also the connector texture
    TextureRegion screw;
    TextureRegion plat; //the platform
    private float      units;


    /**
     * Creates a new GravityObstacleModel, with a wheel offset from the center by the connector length
     *
     * @param points    vertices for the platform
     * @param center    center of the wheel
     * @param units     to convert the world to physics units
     * @param settings  the settings for the platform
     * @param length    length of the connector
     * @param inverted  which direction is the platform pointing
     */
    public GravityObstacleModel(float[] points, Vector2 center, float units, JsonValue settings, float length, boolean inverted) {
        super(points, units, settings, center);

        distance = length;
        this.units = units;

        this.inverted = inverted;

        //first connector
        float[] connectorPoints = {-0.1f, 0, 0.1f, 0, 0.1f, length, -0.1f, length};
        connector = new Connector(connectorPoints, units, settings, center);

        // This changes the caller's Vector2, so the wheel and the draw pivot sit length above the
        // point given.
        center.y += length;
        this.center = center;

        settings.getFloat("tile");

        obstacle.setBodyType(BodyDef.BodyType.DynamicBody);
        obstacle.setUserData(this);

        // Set the physics attributes
        obstacle.setDensity(1);
        obstacle.setFriction(0.5f);
        obstacle.setRestitution(0.1f);


        obs = new Wheel(units, settings, center);
    }

    public ObstacleSprite getObs() {
        return obs;
    }

    public ObstacleSprite getConnector() { return connector; }

    public void setAngle(float angle) {
        this.angle = angle;
    }
    public boolean getInverted() { return inverted; }

    @Override
    public void draw(SpriteBatch batch) {
        // Every part uses the wheel centre as its rotation origin, so the rope, screw and platform
        // swing together.
        float x = center.x*units;
        float y = center.y*units;

        batch.setColor(Color.WHITE);
        if (rope != null) {
            float w = rope.getRegionWidth();
            float h = rope.getRegionHeight();
            // units/32 scales the textures, taking 32 pixels as one physics unit.
            batch.draw(rope, x-w/2, y-h, w/2, h, w, h, units/32, units/32, angle*180f/(float)Math.PI);
        }

        if (screw != null) {
            float w = screw.getRegionWidth();
            float h = screw.getRegionHeight();
            batch.draw(screw, x-w/2, y-h/2, w/2, h/2, w, h,  units/32, units/32, angle*180f/(float)Math.PI);
        }

        if (plat != null) {
            float w = plat.getRegionWidth();
            float h = plat.getRegionHeight();
            // The platform is drawn distance*32 pixels below the wheel, which matches the
            // connector length at 32 pixels per unit.
            batch.draw(plat, x-w/2, y-h-(distance*32), w/2, h+distance*32, w, h,  units/32, units/32, angle*180f/(float)Math.PI);
        }
    }

    public void setTextureRegions(TextureRegion screw, TextureRegion rope, TextureRegion plat) {
        this.screw = screw;
        this.rope = rope;
        connector.setTextureRegion(rope);
        this.plat = plat;
    }
}
