/*
 * Turns a ladder placement into a LADDER BasicObject built from a polygon in the GROUND layer.
 * create starts from the unit square of the tile and narrows it to the configured width against
 * the left or right edge, chosen by onRight. clone copies that flag along with position, group and
 * path.
 */
package edu.nornedor.cis3152.pirat.entity_tile;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.cis3152.pirat.entity_object.BasicObject;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

public class LadderTile extends Entity {
	/**
	 * False keeps the ladder against the tile's left edge.
	 */
	protected boolean onRight = false;
	public LadderTile(int x, int y) {
		super(x, y);
	}
	public LadderTile(int x, int y, int groupId, String src) {
		super(x, y, groupId, src);
		this.order = Order.GROUND;
	}

	@Override
	public ObstacleSprite create(AssetDirectory directory, float units) {
		String imgSrc = src.replace("../../images/", "").replace(".png","");
		Texture texture = directory.getEntry(imgSrc, Texture.class);
		ObstacleSprite object = new ObstacleSprite();

		String lname = "ladder";
		// Create object
		JsonValue consts = directory.getEntry("platform-constants", JsonValue.class).get("ladders");
		// Corner x,y pairs of the tile's unit square, counter-clockwise from the lower left:
		// indices 0 and 6 are the left edge x values, 2 and 4 the right.
		float[] positions = {x, y, x + 1, y, x + 1, y + 1, x, y + 1};
		float sx = consts.get("size").getFloat(0);
		float sy = consts.get("size").getFloat(1);

		// The width to trim from the square; a configured width of 0.25 gives 0.75.
		float diff = 1.0f - sx;

		// On the right, the left edge moves in; otherwise the right edge moves in. With width 0.25
		// at x 2, the ladder spans 2.75 to 3 on the right or 2 to 2.25 on the left.
		if(onRight){
			positions[0] = positions[0] + diff;
			positions[6] = positions[6] + diff;
		}
		else{
			positions[2] = positions[2] - diff;
			positions[4] = positions[4] - diff;

		}
		object =  new BasicObject(BasicObject.ObjectType.LADDER, positions,
				units, consts);

		object.getObstacle().setName(lname);

		object.setTexture(texture);

		return object;
	}

	public boolean getOnRight(){
		return onRight;
	}
	public void setOnRight(boolean onRight){
		this.onRight = onRight;
	}

	@Override
	public Entity clone() {
		LadderTile clone = new LadderTile(this.x, this.y, groupId, src);
		clone.setOnRight(onRight);
		return clone;
	}
}
