/*
 * Turns a mousetrap placement into a Mousetrap sprite in the GROUND layer. create reads the
 * "mousetraps" constants, places the trap by half its size plus a configured location offset,
 * names it after its group, and applies the texture from the image path. clone copies position,
 * group and path.
 */
package edu.nornedor.cis3152.pirat.entity_tile;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.cis3152.pirat.entity_object.Mousetrap;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

public class MousetrapTile extends Entity {

	public MousetrapTile(int x, int y) {
		super(x, y);
	}

	public MousetrapTile(int x, int y, int groupId, String src) {
		super(x, y, groupId, src);
		this.order = Order.GROUND;
	}

	@Override
	public ObstacleSprite create(AssetDirectory directory, float units) {
		String imgSrc = src.replace("../../images/", "").replace(".png","");
		Texture texture = directory.getEntry(imgSrc, Texture.class);

		JsonValue consts = directory.getEntry("platform-constants", JsonValue.class).get("mousetraps");
		// Named per group, for example "mousetrap1".
		String dname = "mousetrap" + groupId;

		float sizeX = consts.get("size").getFloat(0);
		float sizeY = consts.get("size").getFloat(1);
		// The location pair shifts the trap within its tile on top of the half-size centring.
		float locationX = consts.get("location").getFloat(0);
		float locationY = consts.get("location").getFloat(1);

		// With size [1,0.5], location [0,-0.25] and the tile at (6,2), the trap is placed at
		// (6.5,2.0).
		ObstacleSprite object = new Mousetrap(units, consts,
				new Vector2((float)(x + 0.5*sizeX + locationX),
						(float) (y + 0.5*sizeY + locationY)));

		object.getObstacle().setName(dname);

		// Setting the image
		object.setTexture(texture);

		return object;
	}

	@Override
	public Entity clone() {
		MousetrapTile clone = new MousetrapTile(this.x, this.y, groupId, src);
		return clone;
	}

}
