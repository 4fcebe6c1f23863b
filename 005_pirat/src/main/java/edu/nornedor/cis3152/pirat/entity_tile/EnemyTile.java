/*
 * Records an enemy placement in the CHARACTER order along with its kind; create returns null, so
 * no sprite comes from this tile.
 */
package edu.nornedor.cis3152.pirat.entity_tile;

import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

/**
 * Tile for enemies
 */
public class EnemyTile extends Entity {
	public enum enemyType {
		PIRATE,
		KITTY
	}
	/**
	 * Stays null until setType is called; clone copies it to the new tile.
	 */
	protected enemyType type;

	public EnemyTile(int x, int y) {
		super(x, y);
	}
	public EnemyTile(int x, int y, int groupId, String src) {
		super(x, y, groupId, src);
		this.order = Order.CHARACTER;
	}


	@Override
	public ObstacleSprite create(AssetDirectory directory, float units) {
		return null;
	}




	@Override
	public Entity clone() {
		EnemyTile clone = new EnemyTile(this.x, this.y, groupId, src);
		clone.type = this.type;
		return clone;
	}

	public enemyType getType() {
		return type;
	}

	public void setType(enemyType type) {
		this.type = type;
	}
}
