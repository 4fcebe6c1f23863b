package edu.nornedor.cis3152.physics.models;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.objects.PolygonMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

import edu.nornedor.gdiac.math.Poly2;
import edu.nornedor.gdiac.math.PolyTriangulator;
import edu.nornedor.gdiac.physics2.BoxObstacle;
import edu.nornedor.gdiac.physics2.Obstacle;
import edu.nornedor.gdiac.physics2.ObstacleData;
import edu.nornedor.gdiac.physics2.PolygonObstacle;

import java.util.HashMap;

/**
 * Manages a 2D tile-based world for a game rendered using LibGDX.
 *
 * This class, {@code TileSystem}, controls the creation and organization of various tile layers,
 * such as floors, walls, power-ups, checkout areas, and stacking zones. It offers utility 
 * methods for accessing the properties of each tile and determining their relationship to 
 * in-game characters or interactions.
 */
public class TileSystem {
    /**
     * Enumeration of power-up types that can be associated with a tile.
     */
    public enum PowerUpType {
        /** No power-up is present on this tile. */
        NONE,
        /** Tile contains an ice power-up. */
        ICE,
        /** Tile contains a speed boost power-up. */
        SPEED,
    }
    
    /**
     * Enumeration of the different types of tiles in the game world.
     */
    public enum TileType {
        /** Standard floor tile. */
        FLOOR,
        /** Wall tile that may block movement. */
        WALL,
        /** Tile that can contain power-ups. */
        POWERUP,
        /** Tile representing a checkout area. */
        CHECKOUT,
        /** Tile designated for stacking items. */
        STACK,
    }

    /** 
     * Inner static class representing data associated with a tile.
     * Implements {@code ObstacleData} to support physics-based interactions, 
     * allowing the tile to be part of the physics simulation. 
     * Contains information such as tile type, collidability, texture, and optional obstacle.
     */
    public static class TileData implements ObstacleData {
        /** The type of the tile, defaulting to FLOOR. */
        TileType type = TileType.FLOOR;
        /** Indicates if this tile can be collided with (typically for WALL). */
        boolean isCollidable = false;
        /** The type of power-up associated with this tile (can be NONE). */
        PowerUpType powerUpType;
        /** The texture region used for rendering this tile. */
        public TextureRegion region = null;
        /** An optional Obstacle for physics collisions (e.g., walls). */
        public Obstacle obstacle = null;
        /** Whether the tile is flipped horizontally when rendered. */
        public boolean flipX;
        /** Whether the tile is flipped vertically when rendered. */
        public boolean flipY;
        /** Rotation in degrees to rotate this tile when drawing. */
        public float rotationDegrees;

        /**
         * Constructs a new TileData object with default values:
         * - Floor tile type
         * - Non-collidable (by default)
         * - No power-up
         * - No texture or obstacle
         * - No flips or rotation
         */
        public TileData() {
            this.powerUpType = PowerUpType.NONE;
            this.flipX = false;
            this.flipY = false;
            this.rotationDegrees = 0f;
        }

        /**
         * The update method required by {@code ObstacleData}. 
         * In this case, there's no ongoing time-based logic for a tile, so this does nothing.
         * 
         * @param deltaTime The time in seconds since the last update (unused).
         */
        @Override
        public void update(float deltaTime) {
        }
     
        /**
         * Retrieves the type of this tile (WALL, FLOOR, etc.).
         * 
         * @return The {@link TileType} for this tile.
         */
        public TileType getType() {
            return type;
        }
        
        /**
         * Retrieves the power-up type for this tile (NONE by default).
         * 
         * @return The {@link PowerUpType} associated with this tile.
         */
        public PowerUpType getPowerUpType() {
            return powerUpType;
        }
    }

    /** The total number of tiles in the horizontal direction. */
    public final int mapWidth;
    /** The total number of tiles in the vertical direction. */
    public final int mapHeight;
    /** The width (and height) of each tile in Box2D world units. */
    public final float tileSize;

    /** 2D arrays of {@link TileData} for each layer. Indexed as [row][col]. */
    public final TileData[][] floorMap;
    public final TileData[][] wallsMap;
    public final TileData[][] powerupMap;
    public final TileData[][] checkoutMap;
    public final TileData[][] stackMap;
    public final TileData[][] crowdMap;

    /** Grid coordinates of crowd tiles, grouped by crowd number. */
    public HashMap<Integer, Array<Vector2>> crowdTiles;

    /**
     * Creates a new TileSystem with the given Box2D world and a Tiled map.
     * 
     * This constructor reads the map width and height 
     * and initializes all the layered tile arrays. It then populates each layer by 
     * reading the corresponding tiles from the Tiled map layers. If a layer is missing 
     * from the map, that layer remains an all-null 2D array.
     *
     * @param world    The Box2D world in which the obstacles reside.
     * @param tiledMap The Tiled map containing layers such as "floor", "walls", etc.
     */
    public TileSystem(World world, TiledMap tiledMap) {
        // Grab the map dimensions (in tiles) from the map properties
        MapProperties props = tiledMap.getProperties();
        // The "width" and "height" map properties must exist; unboxing a missing value into an int
        // field throws, so a map without them cannot be loaded.
        this.mapWidth = props.get("width", Integer.class);    // #tiles horizontally
        this.mapHeight = props.get("height", Integer.class);  // #tiles vertically

        // Each tile is 1x1 in the Box2D world
        this.tileSize = 1f; 

        crowdTiles = new HashMap<Integer, Array<Vector2>>();
        
        // Initialize floor layer
        floorMap = new TileData[mapHeight][mapWidth];
        // The cast assumes a layer named "floor" is a tile layer; an object layer with that name
        // would throw ClassCastException. A missing layer yields null and is skipped.
        TiledMapTileLayer floorLayer = (TiledMapTileLayer) tiledMap.getLayers().get("floor");
        // If the layer is null, do nothing (floorMap remains a 2D array of null).
        if (floorLayer != null) {
            populateLayer(world, floorLayer, floorMap, TileType.FLOOR, false, 
                          false, false, false);
        }


        // Initialize walls layer
        wallsMap = new TileData[mapHeight][mapWidth];
        TiledMapTileLayer wallLayer = (TiledMapTileLayer) tiledMap.getLayers().get("walls");
        if (wallLayer != null) {
            // Only the walls layer gets physics bodies, so dispose only needs to walk wallsMap.
            populateLayer(world, wallLayer, wallsMap, TileType.WALL, true, 
                          true, false, false);
        }

        // Initialize powerup layer
        powerupMap = new TileData[mapHeight][mapWidth];
        TiledMapTileLayer powerupLayer = (TiledMapTileLayer) tiledMap.getLayers().get("powerups");
        if (powerupLayer != null) {
            populateLayer(world, powerupLayer, powerupMap, TileType.POWERUP, false, 
                          false, true, false);
        }

        // Initialize checkout layer
        checkoutMap = new TileData[mapHeight][mapWidth];
        TiledMapTileLayer checkoutLayer = (TiledMapTileLayer) tiledMap.getLayers().get("checkout");
        if (checkoutLayer != null) {
            populateLayer(world, checkoutLayer, checkoutMap, TileType.CHECKOUT, false, 
                          false, false, false);
        }

        // Initialize stack layer
        stackMap = new TileData[mapHeight][mapWidth];
        TiledMapTileLayer stackLayer = (TiledMapTileLayer) tiledMap.getLayers().get("stacks");
        if (stackLayer != null) {
            populateLayer(world, stackLayer, stackMap, TileType.STACK, false, 
                      false, false, false);
        }

        crowdMap = new TileData[mapHeight][mapWidth];
        TiledMapTileLayer crowdLayer = (TiledMapTileLayer) tiledMap.getLayers().get("crowd");
        if (crowdLayer != null) {
            // Crowd tiles are typed FLOOR, not a type of their own; the last flag makes
            // populateLayer record their grid cells in crowdTiles.
            populateLayer(world, crowdLayer, crowdMap, TileType.FLOOR, false, 
                          false, false, true);
        }
    }

    /**
     * Populates a single 2D tile layer with {@link TileData} objects, 
     * optionally creating physics obstacles (walls) if requested.
     *
     * Each tile in the given {@code layer} is examined. If the tile exists, we:
     * 1. Create a {@link TileData} to hold type/collidable info.
     * 2. Optionally parse any power-up type from the tile's properties.
     * 3. If {@code hasPhysics} is true, create a Box2D obstacle for the tile, 
     *    store it in {@code tileData.obstacle}, and activate it in the world.
     * 4. Finally, store this {@code TileData} into {@code dataMap[row][col]}.
     *
     * @param world       The physics world in which obstacles are created.
     * @param layer       The TiledMapTileLayer to parse.
     * @param dataMap     The 2D array in which to store the created {@link TileData} objects.
     * @param type        The {@link TileType} for all tiles in this layer (FLOOR, WALL, etc.).
     * @param isCollidable Whether the tiles in this layer are collidable (e.g., true for WALL).
     * @param hasPhysics  Whether to generate physics obstacles for each tile (true for WALL, etc.).
     * @param parsePowerUp Whether to parse a "powerupType" property to find ice or speed.
     * @param crowdLayer  Whether to record crowd tiles by their "crowdNumber" property.
     */
    private void populateLayer(
        World world,
        TiledMapTileLayer layer,
        TileData[][] dataMap,
        TileType type,
        boolean isCollidable,
        boolean hasPhysics,
        boolean parsePowerUp,
        boolean crowdLayer
    ) {
        // If the layer is null, we do nothing; dataMap is all null already
        if (layer == null) {
            return;
        }
        
        // Loop over every tile in the layer
        for (int row = 0; row < layer.getHeight(); row++) {
            for (int col = 0; col < layer.getWidth(); col++) {
                // Check if there's a cell at this row/col
                TiledMapTileLayer.Cell cell = layer.getCell(col, row);
                if (cell == null) {
                    // no tile
                    continue;
                }
                TiledMapTile tile = cell.getTile();
                if (tile == null) {
                    // Empty tile 
                    continue;
                }

                // 1. Create our TileData
                TileData tileData = new TileData();
                tileData.type = type;
                tileData.isCollidable = isCollidable; 
                // A new region wraps the tile's texture per cell, so changing one tile's region
                // does not affect other cells that share the same map tile.
                tileData.region = new TextureRegion(tile.getTextureRegion());
                tileData.flipX = cell.getFlipHorizontally();
                tileData.flipY = cell.getFlipVertically();
                // Tiled stores rotation in quarter turns, 0 to 3, so a value of 3 becomes 270
                // degrees.
                tileData.rotationDegrees = cell.getRotation() * 90f;

                // 2. Optional: parse "powerupType" property if relevant
                if (parsePowerUp) {
                    Object propVal = tile.getProperties().get("powerupType");
                    // A missing property becomes the empty string and falls through to NONE;
                    // matching ignores case, so "ice" and "Ice" both count as ICE.
                    String pType = (propVal != null) ? propVal.toString() : "";
                    if ("ICE".equalsIgnoreCase(pType)) {
                        tileData.powerUpType = PowerUpType.ICE;
                    } else if ("SPEED".equalsIgnoreCase(pType)) {
                        tileData.powerUpType = PowerUpType.SPEED;
                    } else {
                        tileData.powerUpType = PowerUpType.NONE;
                    }
                }
                
                // 3. Build the physics Obstacle if needed (e.g., walls)
                if (hasPhysics) {
                    // A tile with physics is still stored in dataMap even if it has no polygon
                    // object; getObstacle falls back to a box in that case.
                    Obstacle obs = getObstacle(col, row, tile, tileData);
                    
                    // Activate the physics
                    obs.activatePhysics(world);
                    // Store the obstacle in tileData
                    tileData.obstacle = obs;
                }

                // If this is the crowd layer and the tile is marked as crowd,
                // store its grid coordinate under its "crowdNumber" property.
                if (crowdLayer && Boolean.TRUE.equals(tile.getProperties().get("crowd"))) {
                    Object pType = tile.getProperties().get("crowdNumber");
                    // The cast needs "crowdNumber" to be an integer property; a missing value
                    // throws NullPointerException and any other type throws ClassCastException.
                    int crowdNo = (int) pType;
                    if (!crowdTiles.containsKey(crowdNo)) {
                        crowdTiles.put(crowdNo, new Array<Vector2>());
                    }
                    // Coordinates are stored as (col, row) grid indices, not physics positions, so
                    // callers must convert with tile2Phys.
                    crowdTiles.get(crowdNo).add(new Vector2(col, row));

                }

                // 4. Store this tile data into the map at (row, col)
                dataMap[row][col] = tileData;
            }
        }
    }



    /**
     * Creates a physics {@link Obstacle} for a single tile at the given column ({@code col})
     * and row ({@code row}) of the tile grid.
     * 
     * If the tile has no associated objects (i.e., it is just a basic cell), 
     * a simple 1×1 box obstacle is created with its center at (col + 0.5, row + 0.5). 
     * Otherwise, it builds a {@link PolygonObstacle} from the vertex data of the first object 
     * found in the tile. The polygon is scaled by 1/32 to align with the game's world units, 
     * then positioned at (col, row) in physics units.
     *
     * After constructing the obstacle, we assign it a name, set its physical properties, 
     * then store the given {@link TileData} reference in its user data. Finally, 
     * the fully configured obstacle is returned.
     * 
     * @param col The horizontal index of the tile, where (col + 0.5) is the tile’s center in x-units.
     * @param row The vertical index of the tile, where (row + 0.5) is the tile’s center in y-units.
     * @param tile The {@link TiledMapTile} whose vertices define this obstacle shape. 
     *             If it contains none, a default box obstacle is used.
     * @param tileData The {@link TileData} object that will be set as the obstacle's user data,
     *                 linking logic such as power-ups or collisions.
     * @return The fully configured obstacle.
     */
    private Obstacle getObstacle(int col, int row, TiledMapTile tile, TileData tileData) {
        // Half the tile size
        float hw = tileSize / 2f;
        float hh = tileSize / 2f;
        float xPos = col * tileSize + hw;  // center x
        float yPos = row * tileSize + hh;

        Obstacle obs;

        // If no polygon objects exist, fallback to a standard 1x1 box
        if (tile.getObjects().getCount() == 0) {
            obs = new BoxObstacle(xPos, yPos, tileSize, tileSize);
            configureObstacle(obs, "wall-tile("+col+","+row+")", tileData);
            return obs;
        }

        // Else, we have polygon vertices
        PolygonMapObject polyObj = (PolygonMapObject) tile.getObjects().get(0);
        float[] vertices = polyObj.getPolygon().getTransformedVertices();

        Poly2 poly = new Poly2();
        PolyTriangulator triangulator = new PolyTriangulator();
        // Triangulating turns a possibly concave outline into triangles that a PolygonObstacle can
        // hold.
        triangulator.set(vertices);
        triangulator.calculate();
        triangulator.getPolygon(poly);

        // Scale the polygon into world units
        float scale = 1/32f;
        poly.scl(scale);
        obs = new PolygonObstacle(poly);
        // Polygon vertices are measured from the tile's lower-left corner, so the obstacle sits at
        // the corner rather than at the center used for boxes.
        xPos -= hw;  // lower-left corner x
        yPos -= hh;
        obs.setPosition(xPos, yPos);
        
        configureObstacle(obs, "wall-tile("+col+","+row+")", tileData);
        return obs;
    }

    /**
     * Applies common physical properties to any given {@link Obstacle}, 
     * including a name, static body type, zero density/friction/restitution, 
     * non-sensor state, and user data from the provided {@link TileData}.
     *
     * @param obs The obstacle to configure.
     * @param name The name to assign to this obstacle (e.g., used for debugging).
     * @param tileData The tile data reference to store in the obstacle's user data field.
     */
    private void configureObstacle(Obstacle obs, String name, TileData tileData) {
        obs.setName(name);
        // Walls are static bodies, so they never move, and zero density has no effect on their
        // mass.
        obs.setBodyType(BodyDef.BodyType.StaticBody);
        obs.setDensity(0.0f);
        obs.setFriction(0.0f);
        obs.setRestitution(0.0f);
        obs.setSensor(false);
        obs.setUserData(tileData);
    }

    /**
     * Removes all wall physics bodies of this {@code TileSystem} instance 
     * from the specified Box2D world.
     *
     * Specifically, it iterates over each tile in the {@code wallsMap}, checks if 
     * a wall tile is present, and calls {@code deactivatePhysics} on its obstacle 
     * to remove it from the world.
     *
     * @param world The Box2D world from which walls should be removed.
     */
    public void dispose(World world) {
        // Remove all wall obstacles from the physics world

        for (int row = 0; row < mapHeight; row++) {
            for (int col = 0; col < mapWidth; col++) {
                // If there's a wall tile, deactivate its obstacle from the world
                TileData tileData = wallsMap[row][col];
                if (tileData != null) {
                    // Every non-null wall cell has an obstacle, because populateLayer creates one
                    // whenever hasPhysics is true.
                    tileData.obstacle.deactivatePhysics(world);
                }
            }
        }

    }

    /**
     * Retrieves the {@code TileData} associated with a power-up at the specified 
     * column and row of the grid. If the tile is not a power-up, or if no tile 
     * exists there, this may return null.
     * 
     * @param col The column index of the tile in the grid.
     * @param row The row index of the tile in the grid.
     * @return The corresponding {@code TileData}, or null if there is no power-up 
     *         tile at that location.
     */
    public TileData getPowerUpTileData(int col, int row) {
        // There is no bounds check; callers should test inBounds first, or an out-of-range index
        // throws.
        return powerupMap[row][col];
    }
    
    /**
     * Finds the nearest checkout tile to the given position.
     *
     * @param position The position to find the nearest checkout tile from.
     * @return The position of the nearest checkout tile.
     */
    public Vector2 findNearestCheckoutTile(Vector2 position) {
        float minDistance = Float.MAX_VALUE;
        Vector2 nearestCheckout = null;
        
        // Iterate through the entire checkout map
        for (int row = 0; row < mapHeight; row++) {
            for (int col = 0; col < mapWidth; col++) {
                TileData tile = checkoutMap[row][col];
                // Returns null when the map has no checkout tiles. Ties keep the first tile found
                // in row-major order, because the comparison is strict.
                if (tile != null && tile.getType() == TileType.CHECKOUT) {
                    // Calculate the center of the tile in physics coordinates
                    Vector2 tileCenter = new Vector2(tile2Phys(col), tile2Phys(row));
                    float distance = position.dst(tileCenter);
                    
                    if (distance < minDistance) {
                        minDistance = distance;
                        nearestCheckout = tileCenter;
                    }
                }
            }
        }
        
        return nearestCheckout;
    }

    // ------------------------------------------------------------------------
    // Additional Helper Methods
    // ------------------------------------------------------------------------
    
    /**
     * Retrieves the size of each tile in Box2D world units (width and height).
     * 
     * @return The tile dimension (e.g., 1.0f if the tiles are 1×1 meters in the simulation).
     */
    public float getTileSize() {
        return tileSize;
    }
    
    /**
     * Converts a Box2D world coordinate to a grid coordinate by dividing the coordinate 
     * by the tile size and truncating toward zero.
     * 
     * @param physCoordinate The float coordinate in Box2D world units.
     * @return The integer grid coordinate (column or row).
     */
    public int phys2Tile(float physCoordinate) {
        // Casting truncates toward zero, so -0.5 maps to tile 0 rather than -1; callers should
        // check inBounds for negative coordinates.
        return (int)(physCoordinate / tileSize);
    }
    
    /**
     * Converts a grid coordinate (column or row) to a Box2D world coordinate 
     * by multiplying by the tile size and adding half the tile size 
     * (which positions it at the tile's center).
     * 
     * @param tileCoordinate The integer grid coordinate (column or row).
     * @return The float coordinate in Box2D world units.
     */
    public float tile2Phys(int tileCoordinate) {
        return (tileCoordinate + 0.5f) * tileSize; 
    }  
    
    /**
     * Checks if a given column and row are within the valid bounds of this tile map.
     * 
     * @param col The column (x) index to check.
     * @param row The row (y) index to check.
     * @return True if the column and row are within the grid bounds (0 to mapWidth-1, 0 to mapHeight-1),
     *         otherwise false.
     */
    public boolean inBounds(int col, int row) {
        return (col >= 0 && col < mapWidth &&
                row >= 0 && row < mapHeight);
    }

    /**
     * Retrieves the list of crowd tiles (grid coordinates) for a specific crowd number.
     * 
     * @param crowdNumber The crowd number to look up.
     * @return An {@link Array} of {@link Vector2} containing the grid coordinates of every tile 
     *         that has the specified crowd number, or {@code null} if none exist.
     */
    public Array<Vector2> getCrowdTiles(int crowdNumber) {
        // Returns null for an unknown crowd number, not an empty array.
        return crowdTiles.get(crowdNumber);
    }
}
