package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.gdiac.assets.ParserUtils;
import edu.nornedor.gdiac.physics2.BoxObstacle;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

/**
 * Represents any surface to be collided with.
 */
public class Surface extends ObstacleSprite {

    /**
     * Create a surface with a given height and width.
     *
     * @param x The center x position of the physics object (in box2d coordinates)
     * @param y The center y position of the physics object (in box2d coordinates)
     * @param width The object's width (in box2d units)
     * @param height The object's height (in box2d units)
     * @param units The number of pixels per box2d unit
     * @param settings The json value that contains list of attributes for the surface.
     * @param top If the box is top layer
     */
    public Surface(float x, float y, float width, float height, float units, JsonValue settings, boolean top) {
        // A surface that is not the top layer gets a body three-quarters as tall. The body is
        // shifted down by half the difference so its bottom edge stays in place, while the mesh
        // keeps the full height.
        float h = top ? height : 0.75F*height;
        float diff = top ? 0 : (height - h)/2f;
        obstacle = new BoxObstacle(x, y - diff, width, h);
        mesh.set(-(width * units)/2f, -(h * units)/2f, width * units, height * units);
        obstacle.setBodyType(BodyDef.BodyType.StaticBody);
        obstacle.setPhysicsUnits(units);
        obstacle.setUserData(this);

        debug = ParserUtils.parseColor(settings.get("debug"), Color.WHITE);
        short collideBits = CollisionController.bitStringToShort(settings.getString("collide"));
        // The exclude string is turned into its complement to make the mask, so the listed
        // categories are the ones this surface does not collide with.
        short excludeBits = CollisionController.bitStringToComplement(settings.getString("exclude"));
        Filter filter = new Filter();
        filter.categoryBits = collideBits;
        filter.maskBits = excludeBits;
        obstacle.setFilterData(filter);
    }
}
