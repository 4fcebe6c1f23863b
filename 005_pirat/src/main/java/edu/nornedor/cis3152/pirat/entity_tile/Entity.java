package edu.nornedor.cis3152.pirat.entity_tile;

import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

/**
 * Base class of every tile read from a level: a position in tile units, the group it belongs to,
 * the tileset image it came from and the rank it is drawn in.
 */
public abstract class Entity {
	/**
	 * Draw ranks. LevelLoader sorts entities by ordinal, so earlier ranks are added (and drawn)
	 * first.
	 */
	public enum Order {
		/**
		 * The order of these constants is the draw order. Moving or inserting one changes the
		 * ordinals, so tiles layer differently.
		 */
		DECO,
		GROUND,
		OBJECT,
		FOREGROUND,
		CHARACTER
	}

	/** The x position of the tile (lower-left corner, tile units) */
	protected int x;
	/** The y position of the tile (lower-left corner, tile units) */
	protected int y;
	/** The group this tile belongs to; -1 means none */
	protected int groupId;
	/** The tileset image path of this tile */
	protected String src;
	/** The draw rank of this tile */
	protected Order order;

	/**
	 * Represents an entity with no group and no image, drawn in the OBJECT rank.
	 * @param x         The x position of the tile.
	 * @param y         The y position of the tile.
	 */
	public Entity(int x, int y) {
		// A groupId of -1 means the tile is in no group, and "" means it has no image.
		this(x, y, -1, "");
	}

	/**
	 * Represents an entity.
	 * @param x         The x position of the tile.
	 * @param y         The y position of the tile.
	 * @param groupId   The global id used to group the tiles in the same group.
	 * @param src       The image src used for gid in (groupId) tileset.
	 */
	public Entity(int x, int y, int groupId, String src) {
		this.x = x;
		this.y = y;
		this.groupId = groupId;
		this.src = src;
		// Every tile starts in the OBJECT rank; a subclass that draws elsewhere must set order
		// itself.
		this.order = Order.OBJECT;
	}

	/**
	 * Builds the game object of this tile, or returns null when the tile builds none itself.
	 *
	 * @param directory     The asset directory to draw from
	 * @param units         Unit conversion scale to and from Box2D and the JSON
	 */
	public abstract ObstacleSprite create(AssetDirectory directory, float units);

	/** Copies this tile, so a tileset template can be placed many times. */
	public abstract Entity clone();

	public int getX() { return x; }

	public void setX(int x) { this.x = x; }

	public int getY() { return y; }

	public void setY(int y) { this.y = y; }

	public int getGroupId() { return groupId; }

	public void setGroupId(int groupId) { this.groupId = groupId; }

	public String getSrc() { return src; }

	public Order getOrder() { return order; }
}
