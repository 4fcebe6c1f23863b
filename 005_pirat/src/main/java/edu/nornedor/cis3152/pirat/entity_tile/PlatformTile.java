package edu.nornedor.cis3152.pirat.entity_tile;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.cis3152.pirat.entity_object.BasicObject;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteMesh;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

/**
* Represents a PlatformTile, also used in a one-to-one case for platforms not made
* out of tile sets.
* Note: Do not pass a string that has the tileIndex as the src field of a PlatformTile,
* when calling a constructor. This level-wide "hack" is already accounted for.
*/
public class PlatformTile extends Entity {

    /**
     * Only the no-arg-src constructor path and setIsBreakable change this; create() reads it to
     * pick the obstacle name, and clone() copies it.
     */
    boolean isBreakable;

    /**
     * Represents a basic tile (i.e., an empty space mapped to 0)
     * Useful when we want to add movable platforms outside of tile maps.
     * @param x         The x position of the tile.
     * @param y         The y position of the tile.
     */
    public PlatformTile(int x, int y) {
        // This constructor leaves order at whatever Entity gives it, unlike the four-argument one.
        super(x, y);
        isBreakable = false;
    }

    /**
     * Represents a PlatformTile.
     *
     * @param x         The x position of the tile.
     * @param y         The y position of the tile.
     * @param groupId   The global id used to group the tiles in the same group.
     * @param src       The image src used for gid in (groupId) tileset.
     */
    public PlatformTile(int x, int y, int groupId, String src) {
        super(x, y, groupId, src);
        isBreakable = false;
        order = Order.GROUND;
    }

    /**
     * Populates the fields of a ObstacleSprite based on the information in this
     * entity.
     * <p>
     * That way and we can delegate the responsibility of reading the JSON to this class. We call
     * create() to return a complete ObstacleSprite.
     *
     * @param directory     The asset directory to draw from
     * @param units         Unit conversion scale to and from Box2D and the JSON
     *
     * @return a completed ObstacleSprite populated from the JSON attributes
     */
    @Override
    public ObstacleSprite create(AssetDirectory directory, float units){
        // This is also a level-wide hack.
        String imgSrc = src
                .replace("../../images/", "")
                .replace(".png", "");

        // The key is the src with the relative image prefix and ".png" suffix stripped, so
        // "../../images/deck.png" looks up "deck".
        Texture texture = directory.getEntry(imgSrc, Texture.class);
        texture.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
        ObstacleSprite object = new ObstacleSprite();

        // The obstacle name is how other code can tell breakable platforms ("dplatform") from
        // ordinary ones ("platform").
        String name = (!isBreakable) ? "platform" : "dplatform";
        JsonValue consts = directory.getEntry( "platform-constants", JsonValue.class ).get("platforms");
        // A unit square in tile coordinates, corners counter-clockwise from bottom-left; for x=3,
        // y=2 this is (3,2),(4,2),(4,3),(3,3).
        float[] positions = new float[] {x, y, x+1, y, x+1, y+1, x, y+1};
        object = new BasicObject(BasicObject.ObjectType.SURFACE, positions, units, consts);

        object.getObstacle().setName(name);
        object.setTexture(texture);

        // Adjust texture-mapping.
        SpriteMesh mesh = object.getMesh();
        // Texture v runs opposite to the y of the positions, so the bottom corners take v=1 and
        // the top corners v=0 to keep the image upright.
        mesh.setTextureCoord(0,0,1);
        mesh.setTextureCoord(1,1,1);
        mesh.setTextureCoord(2,1,0);
        mesh.setTextureCoord(3,0,0);

        return object;
    }

    /**
     * Clones the current tile.
     *
     * @return          The copied entity.
     */
    @Override
    public Entity clone() {
        // The four-argument constructor also sets the GROUND order, so a clone keeps it even when
        // the source used the two-argument constructor.
        PlatformTile clone = new PlatformTile(x, y, groupId, src);
        clone.setIsBreakable(isBreakable);
        return clone;
    }

    public boolean getIsBreakable() { return isBreakable; }

    public void setIsBreakable(boolean isBreakable) { this.isBreakable = isBreakable; }

}
