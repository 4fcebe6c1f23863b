package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.gdiac.assets.ParserUtils;
import edu.nornedor.gdiac.physics2.BoxObstacle;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

/**
 * A partly transparent Walls-layer tile drawn as floor art. It blocks nothing.
 */
public class Decoration extends ObstacleSprite {

    /**
     * Create a decoration with a given height and width.
     *
     * @param x The center x position of the physics object (in box2d coordinates)
     * @param y The center y position of the physics object (in box2d coordinates)
     * @param width The object's width (in box2d units)
     * @param height The object's height (in box2d units)
     * @param units The number of pixels per box2d unit
     * @param settings The json value that contains list of attributes for the tile.
     */
    public Decoration(float x, float y, float width, float height, float units, JsonValue settings) {
        // The body is made static before it is placed in a world, so the decoration never moves.
        obstacle = new BoxObstacle(x, y, width, height);
        // The mesh is centered on the body and sized in pixels. For example, width 1 at 64 pixels
        // per unit spans -32 to 32.
        mesh.set(-(width * units)/2f, -(height * units)/2f, width * units, height * units);
        obstacle.setBodyType(BodyDef.BodyType.StaticBody);
        obstacle.setPhysicsUnits(units);
        obstacle.setUserData(this);
        // No category: nothing collides with it and lights pass through it.
        Filter filter = new Filter();
        filter.categoryBits = 0;
        // The mask is zero as well, so the decoration accepts no contacts from its own side
        // either.
        filter.maskBits = 0;
        obstacle.setFilterData(filter);

        // "debug" is read with settings.get, so the key may be missing. White is the default
        // passed to the parser.
        debug = ParserUtils.parseColor(settings.get("debug"), Color.WHITE);
    }
}
