/*
 * Turns a button placement into a Button sprite in the FOREGROUND layer, tied to its group id.
 * create reads the "buttons" constants, places the button by half its size, names it after the
 * group, and applies the texture from the image path.
 */
package edu.nornedor.cis3152.pirat.entity_tile;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.cis3152.pirat.entity_object.Button;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

public class ButtonTile extends Entity {

	public ButtonTile(int x, int y) {
		super(x, y);
	}

	public ButtonTile(int x, int y, int groupId, String src) {
		super(x, y, groupId, src);
		this.order = Order.FOREGROUND;
	}

	@Override
	public ObstacleSprite create(AssetDirectory directory, float units) {
		String imgSrc = src.replace("../../images/", "").replace(".png","");
		Texture texture = directory.getEntry(imgSrc, Texture.class);
		ObstacleSprite object = new ObstacleSprite();



		JsonValue consts = directory.getEntry("platform-constants", JsonValue.class).get("buttons");
		// The group id makes the name distinct per group, for example "button3".
		String dname = "button" + groupId;

		// Size index 0 is the width and index 1 the height. Each half-size offset is computed in
		// double and cast back to float. The group id is also handed to the Button itself.
		object = new Button(units, consts,
				new Vector2((float)(x + 0.5*consts.get("size").getFloat(0)),
						(float) (y + 0.5*consts.get("size").getFloat(1))),
				this.groupId);

		object.getObstacle().setName(dname);

		// Setting the image
		object.setTexture(texture);

		return object;
	}

	@Override
	public Entity clone() {
		ButtonTile clone = new ButtonTile(this.x, this.y, groupId, src);
		return clone;
	}
}
