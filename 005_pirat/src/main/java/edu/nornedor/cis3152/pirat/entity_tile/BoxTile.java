/*
 * Turns a box placement into a physics sprite in the OBJECT layer. create loads the texture named
 * by the tile's image path, reads the "boxes" constants, and builds a BOX BasicObject shifted by
 * half its size. clone uses the four-argument constructor, so the copy always gets the OBJECT
 * order.
 */
package edu.nornedor.cis3152.pirat.entity_tile;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.cis3152.pirat.entity_object.BasicObject;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

/**
 * Tile for boxes
 */
public class BoxTile extends Entity {
	/**
	 * Unlike the four-argument constructor, this one assigns no draw order and no image path.
	 */
	public BoxTile(int x, int y) {
		super(x, y);
	}
	public BoxTile(int x, int y, int groupId, String src) {
		super(x, y, groupId, src);
		this.order = Order.OBJECT;
	}


	@Override
	public ObstacleSprite create(AssetDirectory directory, float units) {
		String imgSrc = src.replace("../../images/", "").replace(".png","");
		Texture texture = directory.getEntry(imgSrc, Texture.class);
		ObstacleSprite object = new ObstacleSprite();

		String name = "box";
		// Create object
		JsonValue consts = directory.getEntry("platform-constants", JsonValue.class).get("boxes");
		// With size 2 and the tile at (1,0), the box is placed at (2,1).
		float halfSize = 0.5f*consts.getFloat("size");

		object =  new BasicObject(BasicObject.ObjectType.BOX, x+halfSize, y+halfSize,
				units, consts);

		object.getObstacle().setName(name);

		// Setting the image
		object.setTexture(texture);

		return object;
	}



	@Override
	public Entity clone() {
		BoxTile clone = new BoxTile(this.x, this.y, groupId, src);
		return clone;
	}
}
