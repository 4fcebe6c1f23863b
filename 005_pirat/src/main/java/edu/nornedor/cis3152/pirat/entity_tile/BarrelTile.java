/*
 * Turns a barrel placement from the level data into a physics sprite drawn in the OBJECT layer.
 * create resolves the tile's image path to a texture, reads the "barrels" block of the platform
 * constants, and builds a BARREL BasicObject offset into the tile. clone rebuilds the tile from
 * its position, group and image path.
 */
package edu.nornedor.cis3152.pirat.entity_tile;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.cis3152.pirat.entity_object.BasicObject;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

/**
 * Tile for barrels
 */
public class BarrelTile extends Entity {
	public BarrelTile(int x, int y, int groupId, String src) {
		super(x, y, groupId, src);
		this.order = Order.OBJECT;
	}

	@Override
	public ObstacleSprite create(AssetDirectory directory, float units) {
		// Drops the relative image folder prefix and the .png suffix, and the remaining name is
		// used as the texture key.
		String imgSrc = src.replace("../../images/", "").replace(".png","");
		Texture texture = directory.getEntry(imgSrc, Texture.class);
		ObstacleSprite object = new ObstacleSprite();

		String name = "barrel";
		JsonValue consts = directory.getEntry("platform-constants", JsonValue.class).get("barrels");
		// The tile coordinates are shifted by half the configured size; with size 1 at (3,4) the
		// barrel is placed at (3.5,4.5).
		float halfSize = 0.5f*consts.getFloat("size");

		object = new BasicObject(BasicObject.ObjectType.BARREL, x + halfSize, y + halfSize,
				units, consts);

		object.getObstacle().setName(name);

		object.setTexture(texture);

		return object;

	}

	@Override
	public Entity clone() {
		BarrelTile clone = new BarrelTile(x, y, groupId, src);
		return clone;
	}
}
