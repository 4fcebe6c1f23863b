/*
 * Turns the dynamite placement into a Dynamite sprite named "goal" in the GROUND layer. create
 * reads the "goal" constants, offsets the object by half its configured size, and applies the
 * texture named by the image path; clone copies position, group and path.
 */
package edu.nornedor.cis3152.pirat.entity_tile;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.cis3152.pirat.entity_object.Dynamite;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

/**
 * Tile for the dynamite goal
 */
public class DynamiteTile extends Entity {
	/**
	 * This constructor leaves the draw order and image path unset, unlike the four-argument one.
	 */
	public DynamiteTile(int x, int y) {
		super(x, y);
	}
	public DynamiteTile(int x, int y, int groupId, String src) {
		super(x, y, groupId, src);
		this.order = Order.GROUND;
	}

	@Override
	public ObstacleSprite create(AssetDirectory directory, float units) {
		String imgSrc = src.replace("../../images/", "").replace(".png","");
		Texture texture = directory.getEntry(imgSrc, Texture.class);
		ObstacleSprite object = new ObstacleSprite();

		String name = "goal";
		// Create object
		JsonValue consts = directory.getEntry("platform-constants", JsonValue.class).get("goal");
		// With size 1 at (7,2), the dynamite is placed at (7.5,2.5).
		float halfSize = 0.5f*consts.getFloat("size");

		object =  new Dynamite(x+halfSize, y+halfSize,
				units, consts);

		object.getObstacle().setName(name);

		// Setting the image
		object.setTexture(texture);

		return object;
	}

	@Override
	public Entity clone() {
		DynamiteTile clone = new DynamiteTile(this.x, this.y, groupId, src);
		return clone;
	}
}
