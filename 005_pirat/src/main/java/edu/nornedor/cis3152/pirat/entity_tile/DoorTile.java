/*
 * Turns a door placement into a Door sprite in the GROUND layer, linked to other objects by group
 * id. The open state and side are set after construction and passed into the Door when create
 * runs. clone carries both flags over, since the constructor does not take them.
 */
package edu.nornedor.cis3152.pirat.entity_tile;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.cis3152.pirat.entity_object.Door;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

public class DoorTile extends Entity {
	/**
	 * Both flags default to false until their setters are called.
	 */
	protected boolean isOpen;
	protected boolean onRight;

	public DoorTile(int x, int y) {
		super(x, y);
	}

	public DoorTile(int x, int y, int groupId, String src) {
		super(x, y, groupId, src);
		this.order = Order.GROUND;
	}

	@Override
	public ObstacleSprite create(AssetDirectory directory, float units) {
		String imgSrc = src.replace("../../images/", "").replace(".png","");
		Texture texture = directory.getEntry(imgSrc, Texture.class);
		ObstacleSprite object = new ObstacleSprite();



		JsonValue consts = directory.getEntry("platform-constants", JsonValue.class).get("doors");
		// Named per group, for example "door2".
		String dname = "door" + groupId;

		// A door on the right is pushed half a unit further along x. With size [1,2] at (4,0) and
		// onRight set, the door is placed at (5.0,1.0); without it, at (4.5,1.0).
		float shift = (onRight)?0.5f:0.0f;
		object = new Door(units, consts,
				new Vector2((float)(x + 0.5*consts.get("size").getFloat(0) + shift),
						(float) (y + 0.5*consts.get("size").getFloat(1))),
				this.isOpen, this.groupId, onRight);

		object.getObstacle().setName(dname);

		// Setting the image
		object.setTexture(texture);

		return object;
	}

	@Override
	public Entity clone(){
		DoorTile clone = new DoorTile(this.x, this.y, this.groupId, src);
		// These flags are copied separately because the constructor leaves them false.
		clone.setIsOpen(this.isOpen);
		clone.setOnRight(this.onRight);
		return clone;
	}

	public boolean getIsOpen(){
		return isOpen;
	}

	public boolean getOnRight(){
		return onRight;
	}

	public void setIsOpen(boolean isOpen){
		this.isOpen = isOpen;
	}

	public void setOnRight(boolean onRight){
		this.onRight = onRight;
	}

}
