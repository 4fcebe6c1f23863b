/*
 * Builds a non-colliding-shaped DECORATION BasicObject sized from its texture's pixel dimensions.
 * create converts the texture size to physics units, stores it in width and height, sets the
 * texture to repeat, and centres the object by half that size. clone copies only position, group
 * and path, so width and height stay zero until create runs on the copy.
 */
package edu.nornedor.cis3152.pirat.entity_tile;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.cis3152.pirat.entity_object.BasicObject;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

/**
 * Decoration tile
 */
public class DecorationTile extends Entity {
	/**
	 * Physics-unit size, zero until create fills it in; each create call overwrites any value
	 * given through setWidth or setHeight.
	 */
	float width, height;

	public DecorationTile(int x, int y, int groupId, String src) {
		super(x, y, groupId, src);
		this.order = Order.DECO;

	}

	@Override
	public ObstacleSprite create(AssetDirectory directory, float units) {
		String imgSrc = src.replace("../../images/", "").replace(".png","");
		Texture texture = directory.getEntry(imgSrc, Texture.class);

		// Pixel size divided by the physics scale; a 128 by 64 texture with units 64 gives a width
		// of 2 and a height of 1.
		width = texture.getWidth()/units;
		height = texture.getHeight()/units;

		// Repeat wrapping in both directions makes texture coordinates outside 0 to 1 tile the
		// image rather than clamp to the edge.
		texture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);


		ObstacleSprite object = new ObstacleSprite();

		String name = "decoration";
		JsonValue consts = directory.getEntry("platform-constants", JsonValue.class).get("platforms");

		float[] positions = {x, y, x + width/ units, y, x + width/ units, y + height/ units, x, y + height/ units};

		// A 2 by 1 decoration at (5,0) is placed at (6,0.5).
		float halfWidth = width*0.5f;
		float halfHeight = height*0.5f;
		// The sizing constants come from the "platforms" block rather than a decoration block.
		object = new BasicObject(BasicObject.ObjectType.DECORATION, x + halfWidth, y + halfHeight, width, height,
				units, consts);

		object.getObstacle().setName(name);

		object.setTexture(texture);

		return object;
	}



	@Override
	public Entity clone() {
		DecorationTile clone = new DecorationTile(x, y, groupId, src);
		return clone;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}
}
