/*
 * Records a cutlass placement in the OBJECT order; create returns null instead of a sprite, and
 * clone copies position, group and image path.
 */
package edu.nornedor.cis3152.pirat.entity_tile;

import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

public class CutlassTile extends Entity {
	public CutlassTile(int x, int y, int groupId, String src) {
		super(x, y, groupId, src);
		this.order = Order.OBJECT;
	}

	@Override
	public ObstacleSprite create(AssetDirectory directory, float units) {
		return null;
	}

	@Override
	public Entity clone() {
		CutlassTile clone = new CutlassTile(this.x, this.y, groupId, src);
		return clone;
	}
}
