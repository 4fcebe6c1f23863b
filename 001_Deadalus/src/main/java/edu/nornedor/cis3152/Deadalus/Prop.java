package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.gdiac.assets.ParserUtils;
import edu.nornedor.gdiac.physics2.BoxObstacle;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

/**
 * A one-tile static prop from the Traps layer, such as a tombstone.
 */
public class Prop extends ObstacleSprite {
    /** Whether this prop sits on a wall tile (drawn and masked as part of the wall) */
    boolean onWall;

    /**
     * Create a prop with a given height and width.
     *
     * @param x The center x position of the physics object (in box2d coordinates)
     * @param y The center y position of the physics object (in box2d coordinates)
     * @param width The object's width (in box2d units)
     * @param height The object's height (in box2d units)
     * @param units The number of pixels per box2d unit
     * @param settings The json value that contains list of attributes for the tile.
     */
    public Prop(float x, float y, float width, float height, float units, JsonValue settings) {
        // Without wallHere the prop is not a sensor, so it responds to collisions through its
        // filter.
        this(x, y, width, height, units, settings, false);
    }

    /**
     * Create a prop with a given height and width.
     *
     * @param x The center x position of the physics object (in box2d coordinates)
     * @param y The center y position of the physics object (in box2d coordinates)
     * @param width The object's width (in box2d units)
     * @param height The object's height (in box2d units)
     * @param units The number of pixels per box2d unit
     * @param settings The json value that contains list of attributes for the tile.
     * @param wallHere If the prop sits on a wall, so it gets no collision of its own
     */
    public Prop(float x, float y, float width, float height, float units, JsonValue settings, boolean wallHere) {
        // The wall flag is set first, before the body setup.
        onWall = wallHere;
        obstacle = new BoxObstacle(x, y, width, height);
        // The mesh is centered on the body in pixels. For example, a 1-unit tile at 64 pixels per
        // unit spans -32 to 32.
        mesh.set(-(width * units)/2f, -(height * units)/2f, width * units, height * units);
        obstacle.setBodyType(BodyDef.BodyType.StaticBody);
        obstacle.setPhysicsUnits(units);
        obstacle.setUserData(this);
        // The wall under it already blocks movement.
        obstacle.setSensor(wallHere);

        debug = ParserUtils.parseColor(settings.get("debug"), Color.WHITE);
        // getString throws when a key is missing, so "collide" and "exclude" are required. "debug"
        // may be absent.
        short collideBits = CollisionController.bitStringToShort(settings.getString("collide"));
        short excludeBits = CollisionController.bitStringToComplement(settings.getString("exclude"));
        Filter filter = new Filter();
        filter.categoryBits = collideBits;
        filter.maskBits = excludeBits;
        // A wall prop is still a sensor here. It reports contacts for these bits but never pushes
        // anything.
        obstacle.setFilterData(filter);
    }
}
