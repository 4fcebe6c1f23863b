package edu.nornedor.cis3152.pirat.entity_tile;

import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

/**
 * Represents a RatticusTile. Not used, but useful for other cases.
 */
public class RatticusTile extends Entity {

    /**
     * Represents a RatticusTile
     * @param x         The x position of the tile.
     * @param y         The y position of the tile.
     */
    public RatticusTile(int x, int y) {
        super(x, y);
    }

    /**
     * Represents a RatticusTile
     * @param x         The x position of the tile.
     * @param y         The y position of the tile.
     * @param groupId   The global id used to group the tiles in the same group.
     * @param src       The image src used for gid in (groupId) tileset.
     */
    public RatticusTile(int x, int y, int groupId, String src) {
        super(x, y, groupId, src);
        // Only this constructor sets the CHARACTER order; the two-argument one keeps the Entity
        // default.
        order = Order.CHARACTER;
    }

    /**
     * Populates the fields of a ObstacleSprite based on the information in this
     * entity.
     * <p>
     * That way and we can delegate the responsibility of reading the JSON to this class. We call
     * create() to return a complete ObstacleSprite.
     *
     * @param directory     The asset directory to draw from.
     * @param units         Unit conversion scale to and from Box2D and the JSON.
     *
     * @return a completed ObstacleSprite populated from the JSON attributes
     */
    @Override
    public ObstacleSprite create(AssetDirectory directory, float units){
        // Callers must handle a null result; this tile builds no physics object.
        return null;
    }

    /**
     * Clones the current tile.
     *
     * @return          The copied entity.
     */
    @Override
    public Entity clone() {
        // Built with the four-argument constructor, so the clone always gets the CHARACTER order.
        RatticusTile clone = new RatticusTile(x, y, groupId, src);
        return clone;
    }

}
