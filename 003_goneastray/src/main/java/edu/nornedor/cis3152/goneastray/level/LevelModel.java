/*
 * Builds one game level from a Tiled map exported as JSON, turning named layers into
 * physics-backed sprites in a Box2D world that has no gravity. The constructor reads the world
 * bounds from the "<alias>-constants" asset, and createWorld must run before populateObjects,
 * because addSprite activates each obstacle in the world and the gravity platforms create joints
 * in it. populateObjects walks the layers once, converts Tiled pixel or tile positions into world
 * units, picks texture regions from sprite sheets, and fills the public lists that other code
 * reads. getGID maps a tile id back to the firstgid of its tileset, and BackgroundTile holds
 * drawing-only wall tiles with no physics.
 */
package edu.nornedor.cis3152.goneastray.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.physics.box2d.joints.WeldJointDef;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.cis3152.goneastray.level.obstacles.CheckpointModel;
import edu.nornedor.cis3152.goneastray.level.obstacles.GravityObstacleModel;
import edu.nornedor.cis3152.goneastray.level.obstacles.IceObstacleModel;
import edu.nornedor.cis3152.goneastray.level.obstacles.LaserModel;
import edu.nornedor.cis3152.goneastray.level.obstacles.ObstacleModel;
import edu.nornedor.cis3152.goneastray.level.obstacles.ScrapModel;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.physics2.Obstacle;
import edu.nornedor.gdiac.physics2.ObstacleSprite;
import edu.nornedor.gdiac.util.PooledList;

import java.util.Objects;

/**
 * The model class representing the current level.
 */
public class LevelModel {

    /**
     * The width of the game level in default coordinate system
     */
    protected float width;
    /**
     * The height of the game level in default coordinate system
     */
    protected float height;
    /**
     * The asset directory
     */
    protected AssetDirectory directory;
    /**
     * The constants file
     */
    protected JsonValue constants;
    /**
     * The list of all obstacle sprites in the games
     */
    protected PooledList<ObstacleSprite> sprites  = new PooledList<ObstacleSprite>();
    /**
     * A list for new obstacle sprites.
     */
    protected PooledList<ObstacleSprite> addQueue = new PooledList<ObstacleSprite>();

    /**
     * The Box2D world
     */
    protected World world;
    /**
     * The boundary of the world
     */
    protected Rectangle bounds;
    /**
     * The world scale
     */
    protected Vector2 scale;

    /**
     * Whether to show the debug view
     */
    protected boolean debug;
    /**
     * Scale passed to every model constructor; saved here by populateObjects so it stays available
     * after loading.
     */
    private float units;

    /**
     * Tiled pixels per tile; every pixel coordinate is divided by this to get world units, so a
     * pixel x of 96 becomes 3.
     */
    private float tileSize = 32;

    /**
     * Stays null if the map has no "laika" layer or that layer has no objects.
     */
    public PlayerModel avatar;
    public GateModel goalDoor;
    public PlanetModel planet;
    /**
     * Created only when a "scrap" layer has at least one object, so it stays null otherwise.
     */
    public PooledList<ScrapModel> scrap;
    /**
     * Created only when checkpoints are enabled in preferences and the layer has objects;
     * otherwise null.
     */
    public PooledList<CheckpointModel> checkpoints;
    public PooledList<GravityObstacleModel> gravityObstacles;
    public PooledList<LaserModel> laserObstacles;
    public JsonValue levelJson;
    /**
     * Indexed [column][row], with row 0 at the bottom of the map; cells whose tile id is 0 stay
     * null.
     */
    BackgroundTile[][] backgroundTiles;
    /**
     * Filled by the "platforms" layer as {minX, maxX, minY, maxY} in tiles: always 0 to the layer
     * width and 0 to the layer height.
     */
    public float[] shipBounds = new float[4];
    /**
     * Four right-triangle outlines as three (x, y) vertex pairs in a unit square, used for sloped
     * ice tiles.
     */
    private float[][] triangles;


    /**
     * Creates the Box2D world with no gravity.
     */
    public void createWorld() {
        Vector2 gravity = new Vector2(0, 0);
        // The second argument turns off body sleeping, so Box2D keeps simulating every body even
        // when it is at rest.
        world = new World(gravity, false);
    }

    /**
     * Reads only the constants and the world bounds; it does not create the Box2D world, so
     * createWorld is still needed before populateObjects.
     */
    public LevelModel(AssetDirectory dir, String alias) {
        directory = dir;
        constants = dir.getEntry(alias + "-constants", JsonValue.class);
        JsonValue defaults = constants.get("world");

        scale = new Vector2();
        // The bounds start at the origin, and their height is the same constant that
        // populateObjects later reads as tileheight.
        bounds = new Rectangle(0, 0, defaults.get("bounds").getFloat(0), defaults.get("bounds").getFloat(1));

        // The four rows allocated here are replaced at once by the literal arrays below.
        triangles = new float[4][6];
        //top-right
        triangles[0] = new float[]{1,1,0,1,0,0};
        //bottom-left
        triangles[1] = new float[]{0,1,0,0,1,0};
        //top-left
        triangles[2] = new float[]{1,1,0,0,1,0};
        //bottom-right
        triangles[3] = new float[]{1,1,0,1,1,0};
    }

    /**
     * Expects createWorld to have run, and expects a map with "height", "layers" and "tilesets"
     * entries; without "layers" only the planet is created.
     */
    public void populateObjects(OrthographicCamera gameCamera, float units, JsonValue level) {
        this.units = units;
        // This is the same value as bounds.height, so in every y formula below the terms
        // tileheight and bounds.height cancel, leaving mapheight minus the Tiled y in tiles.
        float tileheight = constants.get("world").get("bounds").getFloat(1);
        levelJson = level;

        // These two lists are always recreated, unlike scrap and checkpoints, so they are empty
        // rather than null when their layers are missing.
        gravityObstacles = new PooledList<GravityObstacleModel>();
        laserObstacles = new PooledList<LaserModel>();

        if (levelJson.has("layers")) {
            // Map height in tiles; it flips Tiled's top-down y axis into the world's bottom-up y
            // axis.
            int mapheight = levelJson.getInt("height");
            String platformtype;
            platformtype = "";
            Texture texture = null;

            // Layers are handled in file order; a layer without a name gets "" and falls to the
            // default case, which ignores it.
            for (JsonValue layer : levelJson.get("layers")) {
                switch(layer.getString("name", "")) {
                    case "laika":
                        if(layer.get("objects").size > 0){
                            JsonValue player = layer.get("objects").get(0);
                            // Only the first object in the layer is used; any others are ignored.
                            float x = player.getInt("x") / tileSize;
                            // Example: mapheight 20 and a pixel y of 96 give 20 - 3 - 0.5 = 16.5.
                            float y = tileheight - player.getInt("y") / tileSize - bounds.height + mapheight - 0.5f;
                            texture = directory.getEntry("platform-laika", Texture.class);
                            TextureRegion meterZero = new TextureRegion(directory.getEntry("meterZero", Texture.class));
                            TextureRegion meterOne = new TextureRegion(directory.getEntry("meterOne", Texture.class));
                            TextureRegion meterTwo = new TextureRegion(directory.getEntry("meterTwo", Texture.class));
                            TextureRegion meterThree = new TextureRegion(directory.getEntry("meterThree", Texture.class));
                            // The avatar is raised a further 0.4 above the computed y.
                            avatar = new PlayerModel(units, x, y + 0.4f, constants.get("laika"));
                            avatar.setTexture(texture);
                            avatar.setJumpMeterTextures(meterZero, meterOne, meterTwo, meterThree);
                            addSprite(avatar);
                            // Called after addSprite, so the obstacle's physics is active in the
                            // world before the sensor is added.
                            avatar.createSensor();
                        }
                        break;
                    case "gate":
                        if(layer.get("objects").size > 0){
                            JsonValue player = layer.get("objects").get(0);
                            // The gate is offset half a tile right and up relative to the laika
                            // formula; a pixel (64, 96) with mapheight 20 gives (2.5, 17.5).
                            float x = 0.5f + player.getInt("x") / tileSize;
                            float y = tileheight - player.getInt("y") / tileSize - bounds.height + mapheight + 0.5f;
                            texture = directory.getEntry("exit-gate", Texture.class);
                            JsonValue goal = constants.get("goal");
                            goalDoor = new GateModel(units, x, y, goal);
                            goalDoor.setTexture(texture);
                            // The name "goal" lets other code recognise the exit obstacle by name.
                            goalDoor.getObstacle().setName("goal");
                            addSprite(goalDoor);
                        }
                        break;

                    case "scrap":
                        if(layer.get("objects").size > 0) {
                            scrap = new PooledList<ScrapModel>();
                            // Each scrap gets id i + 1 in layer order, so ids run from 1 to the
                            // object count.
                            for (int i = 0; i < layer.get("objects").size; i++) {
                                JsonValue scraplayer = layer.get("objects").get(i);
                                int gid = scraplayer.getInt("gid");
                                // Object gids are passed unmasked here, unlike the tile layers
                                // below, which strip the flip bits first.
                                int firstgid = getGID(gid);
                                // Zero-based position of the tile within its own tileset; it picks
                                // the scrap texture below.
                                int index = gid - firstgid;
                                Texture scraptexture;

                                // Only indices 1, 4, 5, 6 and 7 have their own textures; every
                                // other index uses the metal screw texture.
                                if (index == 1) {
                                    scraptexture = directory.getEntry("metal_scrap", Texture.class);
                                } else if (index == 4) {
                                    scraptexture = directory.getEntry("wire_scrap_blue", Texture.class);
                                } else if (index == 5) {
                                    scraptexture = directory.getEntry("wire_scrap_green", Texture.class);
                                } else if (index == 6) {
                                    scraptexture = directory.getEntry("wire_scrap_red", Texture.class);
                                } else if (index == 7) {
                                    scraptexture = directory.getEntry("wire_scrap_yellow", Texture.class);
                                } else {
                                    scraptexture = directory.getEntry("metalscrew_scrap", Texture.class);
                                }

                                JsonValue scrapdata = constants.get("scrap");
                                float x = scraplayer.getInt("x") / tileSize;
                                // Same flip as the avatar but with no half-tile offset.
                                float y = tileheight - scraplayer.getInt("y") / tileSize - bounds.height + mapheight;

                                ScrapModel newscrap = new ScrapModel(units, scrapdata, x, y, i + 1);
                                newscrap.setTexture(scraptexture);
                                scrap.add(newscrap);
                                addSprite(newscrap);
                                // Sensor created after the body is activated, as for the avatar.
                                newscrap.createSensor();
                            }
                        }
                        break;

                    case "ice platforms":
                        // The tile layer's data is row-major from the top-left; a 0 entry means an
                        // empty cell.
                        int[] icedata = layer.get("data").asIntArray();
                        int icewidth = layer.getInt("width");
                        int iceheight = layer.getInt("height");

                        for (int i = 0; i < icedata.length; i++) {
                            int id = icedata[i];
                            if (id == 0) {
                                continue;
                            }

                            // Example: i = 45 in a 20-wide, 15-high layer gives tilex 5, Tiled row
                            // 2, and tiley 15 - 2 - 1 = 12.
                            int tilex = i % icewidth;
                            int tiley = iceheight - (i / icewidth) - 1;

                            // Tiled stores rotation information in the most significant bits of its 32 bit int
                            // Figure out rotation by masking those bits
                            long rawId = id;
                            // Widening the int to long sign-extends it, but bit 31 stays set, so
                            // the top-bit test still works for ids that became negative.
                            boolean flipHorizontally   = (rawId & 0x80000000L) != 0;
                            boolean flipVertically     = (rawId & 0x40000000L) != 0;
                            boolean flipDiagonally     = (rawId & 0x20000000L) != 0;

                            // Now zero out those rotation bits so we get the real id
                            int tileId = (int)(rawId & 0x1fffffffL);

                            // Now, convert the id into a rotation angle (in Radians)
                            float rotation = 0.0f;
                            // The three-flag case is tested first so that the two-flag checks
                            // below do not catch it. Example: raw id 0xA0000005 (horizontal and
                            // diagonal) gives tile id 5 and 3π/2.
                            if (flipHorizontally && flipVertically && flipDiagonally){
                                rotation = (float) Math.PI;
                            } else if (flipHorizontally && flipVertically){
                                rotation = (float) Math.PI;
                            } else if (flipHorizontally && flipDiagonally) {
                                rotation = (float) (3 * Math.PI / 2);
                            } else if (flipVertically && flipDiagonally){
                                rotation = (float) Math.PI/2;
                            } else if (flipHorizontally) {
                                rotation = (float) (3 * Math.PI / 2);
                            } else if (flipVertically) {
                                rotation = (float) Math.PI/2;
                            } else if (flipDiagonally) {
                                rotation = 0;
                            }


                            String pname = "ice-platform";
                            // A unit square whose lower-left corner is at (tilex, tiley), listed
                            // counterclockwise.
                            float[] dims = {tilex, tiley, tilex+1, tiley, tilex+1, tiley+1, tilex, tiley+1};
                            JsonValue plats = constants.get("ice-platforms");
                            // This square body is kept unless the tileset index below matches one
                            // of the sloped-tile lists.
                            IceObstacleModel iceplatform = new IceObstacleModel(dims, units, plats, rotation);

                            // Recovers the firstgid of the tileset that holds the masked id; the
                            // lookup loop after it sets platformtype, which the ice branch does
                            // not read.
                            int firstgid = getGID(tileId);
                            platformtype = "";
                            for (JsonValue t : levelJson.get("tilesets")){
                                if(firstgid == t.getInt("firstgid")) {
                                    platformtype = t.getString("source");
                                    break;
                                }
                            }

                            Texture icetexture = directory.getEntry("ice-platform", Texture.class);
                            int tilesetid = tileId - firstgid;
                            // The ice sheet is read as 7 tiles per row, so index 16 is row 2,
                            // column 2.
                            int row = tilesetid / 7;
                            int col = tilesetid % 7;
                            // Each cell has a 33-pixel stride, and a 30-pixel square is taken one
                            // pixel in from the cell's corner; column 2, row 1 gives origin (67,
                            // 34).
                            TextureRegion iceregion = new TextureRegion(icetexture, (int)(col*tileSize)+col+1, (int)(row*tileSize)+row+1, (int)tileSize-2, (int)tileSize-2);

                            // The listed tileset indices get triangle shapes positioned by a
                            // center of (tilex - 0.5, tiley - 0.5) instead of the square; each
                            // index appears in only one list, so at most one replacement happens.
                            if (tilesetid == 49 || tilesetid == 54 || tilesetid == 66 || tilesetid == 84 || tilesetid == 88) {
                                iceplatform = new IceObstacleModel(triangles[2], units, plats, new Vector2(tilex-0.5f, tiley-0.5f), rotation);
                            }
                            if (tilesetid == 51 || tilesetid == 55 || tilesetid == 70 || tilesetid == 86 || tilesetid == 89) {
                                iceplatform = new IceObstacleModel(triangles[1], units, plats, new Vector2(tilex-0.5f, tiley-0.5f), rotation);
                            }
                            if (tilesetid == 63 || tilesetid == 78 || tilesetid == 94) {
                                iceplatform = new IceObstacleModel(triangles[3], units, plats, new Vector2(tilex-0.5f, tiley-0.5f), rotation);
                            }
                            if (tilesetid == 65 || tilesetid == 75 || tilesetid == 76 || tilesetid == 77 || tilesetid == 82) {
                                iceplatform = new IceObstacleModel(triangles[0], units, plats, new Vector2(tilex-0.5f, tiley-0.5f), rotation);
                            }

                            // The region is set after any replacement, so it goes onto the
                            // obstacle that is actually added.
                            iceplatform.setTextureRegion(iceregion);
                            // The data index i is appended so every ice obstacle in the layer has
                            // a distinct name.
                            iceplatform.getObstacle().setName(pname+i);
                            addSprite(iceplatform);
                        }
                        break;

                    case "platforms":
                        int[] data = layer.get("data").asIntArray();
                        int width = layer.getInt("width");
                        int height = layer.getInt("height");

                        // The ship bounds cover the whole platforms layer regardless of which
                        // cells hold tiles.
                        shipBounds[0] = 0;
                        shipBounds[1] = width;
                        shipBounds[2] = 0;
                        shipBounds[3] = height;

                        for (int i = 0; i < data.length; i++) {
                            int id = data[i];
                            if (id == 0) {
                                continue;
                            }

                            int tilex = i % width;
                            int tiley = height - (i / width) - 1;

                            // Tiled stores rotation information in the most significant bits of its 32 bit int
                            // Figure out rotation by masking those bits
                            long rawId = id;
                            boolean flipHorizontally   = (rawId & 0x80000000L) != 0;
                            boolean flipVertically     = (rawId & 0x40000000L) != 0;
                            boolean flipDiagonally     = (rawId & 0x20000000L) != 0;

                            // Now zero out those rotation bits so we get the real id
                            int tileId = (int)(rawId & 0x1fffffffL);

                            // Now, convert the id into a rotation angle (in Radians)
                            float rotation = 0.0f;
                            // Same flip-to-rotation table as the ice layer.
                            if (flipHorizontally && flipVertically && flipDiagonally){
                                rotation = (float) Math.PI;
                            } else if (flipHorizontally && flipVertically){
                                rotation = (float) Math.PI;
                            } else if (flipHorizontally && flipDiagonally) {
                                rotation = (float) (3 * Math.PI / 2);
                            } else if (flipVertically && flipDiagonally){
                                rotation = (float) Math.PI/2;
                            } else if (flipHorizontally) {
                                rotation = (float) (3 * Math.PI / 2);
                            } else if (flipVertically) {
                                rotation = (float) Math.PI/2;
                            } else if (flipDiagonally) {
                                rotation = 0;
                            }

                            String pname = "platform";
                            float[] dims = {tilex, tiley, tilex+1, tiley, tilex+1, tiley+1, tilex, tiley+1};
                            JsonValue plats = constants.get("platforms");
                            // Square body by default; only the assorted ship-wall branch below can
                            // swap it for a triangle.
                            ObstacleModel platform = new ObstacleModel(dims, units, plats, rotation);

                            // The matching tileset's "source" path decides the sprite sheet; if no
                            // firstgid matches, platformtype stays "" and the generic ship-wall
                            // branch is used.
                            int firstgid = getGID(tileId);
                            platformtype = "";
                            for (JsonValue t : levelJson.get("tilesets")){
                                if(firstgid == t.getInt("firstgid")) {
                                    platformtype = t.getString("source");
                                    break;
                                }
                            }

                            // Matching is done on the path suffix, so a source in any folder is
                            // accepted; the length check keeps substring from throwing on short
                            // paths.
                            if (platformtype.length() >= 26 && Objects.equals(platformtype.substring(platformtype.length() - 26), "metal_platform_tileset.tsx")) {
                                Texture metaltexture = directory.getEntry("metal-platform", Texture.class);
                                // The metal sheet uses 7 tiles per row, with the same 33-pixel
                                // stride and 1-pixel inset as the ice sheet.
                                int tilesetid = tileId - firstgid;
                                int row = tilesetid / 7;
                                int col = tilesetid % 7;
                                TextureRegion metalregion = new TextureRegion(metaltexture, (int)(col*tileSize)+col+1, (int)(row*tileSize)+row+1, (int)tileSize-2, (int)tileSize-2);
                                platform.setTextureRegion(metalregion);
                            } else {
                                Texture walltexture = directory.getEntry("ship-wall", Texture.class);
                                TextureRegion shipwallregion;
                                int tilesetid = tileId - firstgid;
                                // The assorted wall sheet is read as 9 tiles per row.
                                if (platformtype.length() >= 21 && Objects.equals(platformtype.substring(platformtype.length() - 21), "assorted_shipwall.tsx")) {
                                    int row = tilesetid / 9;
                                    int col = tilesetid % 9;
                                    shipwallregion = new TextureRegion(walltexture, (int)(col*tileSize)+col+1, (int)(row*tileSize)+row+1, (int)tileSize-2, (int)tileSize-2);
                                    // Four sheet cells (columns 2 and 3, rows 3 and 5) become
                                    // triangles, each with its own vertex order and a center
                                    // offset by -0.5 as for ice.
                                    if (col == 2 && row == 5) {
                                        float[] triangledims = {1,1,0,1,0,0};
                                        platform = new ObstacleModel(triangledims, units, plats, new Vector2(tilex-0.5f, tiley-0.5f), rotation);
                                    } else if (col == 2 && row == 3) {
                                        float[] triangledims = {0,1,0,0,1,0};
                                        platform = new ObstacleModel(triangledims, units, plats, new Vector2(tilex-0.5f, tiley-0.5f), rotation);
                                    } else if (col == 3 && row == 3) {
                                        float[] triangledims = {0,0,1,0,1,1};
                                        platform = new ObstacleModel(triangledims, units, plats, new Vector2(tilex-0.5f, tiley-0.5f), rotation);
                                    } else if (col == 3 && row == 5) {
                                        float[] triangledims = {1,0,1,1,0,1};
                                        platform = new ObstacleModel(triangledims, units, plats, new Vector2(tilex-0.5f, tiley-0.5f), rotation);
                                    }
                                    // Set after any triangle replacement so the texture lands on
                                    // the added obstacle.
                                    platform.setTextureRegion(shipwallregion);
                                } else {
                                    // Any other tileset cycles through three fixed regions by
                                    // tileset index mod 3: for example, index 4 gives column 1,
                                    // the region at (1, 1).
                                    int col = tilesetid % 3;
                                    if (col == 0) {
                                        shipwallregion = new TextureRegion(walltexture, 34, 1, (int)tileSize-2, (int)tileSize-2);
                                    } else if (col == 1) {
                                        shipwallregion = new TextureRegion(walltexture, 1, 1, (int)tileSize-2, (int)tileSize-2);
                                    } else {
                                        // For the third case the U coordinates are swapped to
                                        // mirror the region horizontally, then flip(false, true)
                                        // mirrors it vertically as well.
                                        shipwallregion = new TextureRegion(walltexture, 133, 166, (int)tileSize-2, (int)tileSize-2);
                                        float u1 = shipwallregion.getU();
                                        float v1 = shipwallregion.getV();
                                        float u2 = shipwallregion.getU2();
                                        float v2 = shipwallregion.getV2();
                                        shipwallregion.setRegion(u2, v1, u1, v2);
                                        shipwallregion.flip(false, true);
                                    }
                                    platform.setTextureRegion(shipwallregion);
                                }
                            }

                            // As with ice, the data index makes the names unique within the layer.
                            platform.getObstacle().setName(pname+i);
                            addSprite(platform);
                        }
                        break;

                    case "lasers":
                        String lname = "laser";
                        for (int i = 0; i < layer.get("objects").size; i++) {
                            JsonValue laserData = layer.get("objects").get(i);

                            // The object's pixel width and height become a beam length and
                            // thickness in tiles.
                            float length = laserData.getFloat("width") / tileSize;
                            float laserheight = laserData.getFloat("height") / tileSize;
                            // Tiled gives rotation in degrees clockwise, and the world's y axis
                            // points up, so the angle is subtracted from 360; Tiled 90 becomes
                            // 270, which points toward negative y.
                            float rotation = 360 - laserData.getFloat("rotation");
                            // Unlike the gate, x is shifted left half a tile.
                            float x = laserData.getInt("x") / tileSize - 0.5f;
                            float y = tileheight - laserData.getInt("y") / tileSize - bounds.height + mapheight - 0.5f;

                            // Both nodes default to true and change only when the object has
                            // "start-node" or "end-node" properties.
                            boolean start = true;
                            boolean end = true;

                            JsonValue textureData = laserData.get("properties");
                            if(textureData != null){
                                for(int j = 0; j < textureData.size; j++){
                                    JsonValue thisTexture = textureData.get(j);
                                    if(thisTexture.getString("name").equals("start-node")){
                                        start = thisTexture.getBoolean("value");
                                    }
                                    if(thisTexture.getString("name").equals("end-node")){
                                        end = thisTexture.getBoolean("value");
                                    }
                                }
                            }

                            Vector2 center = new Vector2();
                            center.x = x;
                            center.y = y;

                            // A vector of length half the object height, turned perpendicular to
                            // the beam, moves the center; at rotation 0 and height 32 pixels it
                            // raises the center by 0.5.
                            Vector2 corner = new Vector2(0,laserheight/2);
                            corner.setAngleDeg(rotation+90);
                            center.add(corner);
                            // Beam vector from the center to the far end, in the beam's direction.
                            Vector2 laserCentral = new Vector2(length, 0);
                            laserCentral.setAngleDeg(rotation);
                            // Half the beam's thickness: 5 pixels, or 0.15625 tiles, perpendicular
                            // to the beam.
                            Vector2 laserSide = new Vector2(5/tileSize,0);
                            laserSide.setAngleDeg(rotation + 90);

                            JsonValue gplats = constants.get("lasers");

                            // A quad around the beam line from the origin to the beam's end; at
                            // rotation 0 and length 4 it is (0, 0.156), (0, -0.156), (4, -0.156),
                            // (4, 0.156).
                            float[] points = {laserSide.x, laserSide.y, -laserSide.x, -laserSide.y,
                                    -laserSide.x + laserCentral.x, -laserSide.y + laserCentral.y,
                                    laserSide.x + laserCentral.x, laserSide.y + laserCentral.y};

                            LaserModel laser = new LaserModel(center, units, points, gplats, length, true, rotation);
                            laser.setStartNode(start);
                            laser.setEndNode(end);
                            laser.getObstacle().setName(lname+i);

                            TextureRegion laserEndtr = new TextureRegion(directory.getEntry("laser-head-right", Texture.class));
                            TextureRegion laserCentertr = new TextureRegion(directory.getEntry("laser-head-left", Texture.class));
                            TextureRegion laserMidtr = new TextureRegion(directory.getEntry("laser-beam", Texture.class));

                            // Only two of the three loaded regions are passed to the laser.
                            laser.setTextureRegions(laserCentertr, laserEndtr);

                            // The laser and both of its wheels are activated as separate sprites,
                            // so all three are drawn and simulated.
                            addSprite(laser);
                            addSprite(laser.getCenterWheel());
                            addSprite(laser.getEndWheel());

                            Obstacle laserobj = laser.getObstacle();
                            Obstacle lasercen = laser.getCenterWheel().getObstacle();
                            Obstacle laserend = laser.getEndWheel().getObstacle();

                            // laserObstacles keeps the lasers in layer order for code that updates
                            // them after loading.
                            laserObstacles.add(laser);
                        }
                        break;

                    case "gravity platforms":
                        String gpname = "gravityplatform";
                        JsonValue gplats = constants.get("gravity-platforms");
                        for (int i = 0; i < layer.get("objects").size; i++) {
                            JsonValue gplatData = layer.get("objects").get(i);

                            TextureRegion screw = new TextureRegion(directory.getEntry("screw", Texture.class));
                            TextureRegion connector = new TextureRegion(directory.getEntry("rope-3", Texture.class));
                            TextureRegion plat = new TextureRegion(directory.getEntry("grav-plat-2", Texture.class));
                            TextureRegion connectorInverted = new TextureRegion(directory.getEntry("rope-inv-3", Texture.class));
                            TextureRegion platInverted = new TextureRegion(directory.getEntry("grav-plat-inv-2", Texture.class));

                            // Default drop from the anchor down to the platform, in tiles; a
                            // "length" property replaces it below.
                            float distance = gplats.getFloat("distance") * units/tileSize;
                            // Default platform width in tiles; a "size" property replaces it with
                            // the size value plus one.
                            float size = 3;

                            boolean invert = false;

                            JsonValue textureData = gplatData.get("properties");
                            if(textureData != null){
                                for(int j = 0; j < textureData.size; j++){
                                    JsonValue thisTexture = textureData.get(j);
                                    if(thisTexture.getString("name").equals("length")){
                                        connector = new TextureRegion(directory.getEntry("rope-" +
                                                thisTexture.getString("value"), Texture.class));
                                        connectorInverted = new TextureRegion(directory.getEntry("rope-inv-" +
                                                thisTexture.getString("value"), Texture.class));
                                        // A "length" value sets both the rope textures and the
                                        // distance, so "4" loads rope-4 and gives a distance of 4;
                                        // a value that is not an integer makes parseInt throw.
                                        distance = Integer.parseInt(thisTexture.getString("value"));
                                    }
                                    if(thisTexture.getString("name").equals("size")){
                                        plat = new TextureRegion(directory.getEntry("grav-plat-" +
                                                thisTexture.getString("value"), Texture.class));
                                        platInverted = new TextureRegion(directory.getEntry("grav-plat-inv-" +
                                                thisTexture.getString("value"), Texture.class));
                                        // Example: size "2" loads grav-plat-2 and makes the width
                                        // 3, the same as the default.
                                        size = Integer.parseInt(thisTexture.getString("value")) + 1;
                                    }
                                    if(thisTexture.getString("name").equals("anti")){
                                        // Only the integer 1 inverts the platform; any other value
                                        // leaves it upright.
                                        invert = thisTexture.getInt("value") == 1;
                                    }
                                }
                            }

                            float x = (gplatData.getInt("x") / tileSize);
                            // The center is placed the rope distance below the object's flipped y,
                            // so the anchor sits at the object position.
                            float y = tileheight - (gplatData.getInt("y") / tileSize) - bounds.height + mapheight - distance;

                            Vector2 center = new Vector2();

                            // A box as wide as size, centered on x, whose top edge is at the
                            // center and which reaches 21 pixels (about 0.656 tiles) downward.
                            float[] dims = {-size / 2, -21 / tileSize, size / 2, -21 / tileSize,
                                            size / 2, 0, -size / 2, 0};

                            center.x = x;
                            center.y = y;

                            GravityObstacleModel gravityplatform = new GravityObstacleModel(dims, center, units, gplats, distance, invert);

                            // Inverted platforms swap in the inverted rope and platform textures;
                            // the screw texture is the same either way.
                            if(invert){
                                gravityplatform.setTextureRegions(screw, connectorInverted, platInverted);
                            } else{
                                gravityplatform.setTextureRegions(screw, connector, plat);
                            }
                            gravityplatform.getObstacle().setName(gpname + i);
                            addSprite(gravityplatform);
                            // The platform, its anchor and its connector are three separate
                            // sprites with their own bodies, so each is activated before the
                            // joints below refer to their bodies.
                            addSprite(gravityplatform.getObs());
                            addSprite(gravityplatform.getConnector());

                            Obstacle gobj = gravityplatform.getObstacle();
                            Obstacle gcen = gravityplatform.getObs().getObstacle();
                            Obstacle gcon = gravityplatform.getConnector().getObstacle();

                            gravityObstacles.add(gravityplatform);

                            // Rotation is freed on all three bodies so the revolute joint can
                            // swing the connector and the welded platform.
                            gravityplatform.getObstacle().getBody().setFixedRotation(false);
                            gravityplatform.getConnector().getObstacle().getBody().setFixedRotation(false);
                            gravityplatform.getObs().getObstacle().getBody().setFixedRotation(false);

                            // The weld joint fixes the platform rigidly to the connector, so they
                            // move as one piece.
                            WeldJointDef weldJointDef = new WeldJointDef();
                            weldJointDef.bodyA = gobj.getBody();
                            weldJointDef.bodyB = gcon.getBody();
                            weldJointDef.collideConnected = true;
                            world.createJoint(weldJointDef);

                            // The revolute joint pins the connector to the anchor body;
                            // localAnchorB places the pivot the rope distance above the
                            // connector's origin, so the platform hangs and swings below it.
                            RevoluteJointDef revJointDef = new RevoluteJointDef();
                            revJointDef.bodyA = gcen.getBody();
                            revJointDef.bodyB = gcon.getBody();
                            revJointDef.localAnchorB.set(0, distance);
                            // Contact between the anchor and the connector is turned off, unlike
                            // the welded pair above.
                            revJointDef.collideConnected = false;
                            world.createJoint(revJointDef);
                        }
                        break;

                    case "background walls":
                        // get width and height of level map
                        int[] bgData = layer.get("data").asIntArray();
                        int bgWidth = layer.getInt("width");
                        int bgHeight = layer.getInt("height");
                        // The array is recreated for every "background walls" layer, so a later
                        // layer of that name replaces the tiles of an earlier one.
                        backgroundTiles = new BackgroundTile[bgWidth][bgHeight];

                        for (int i = 0; i < bgData.length; i++){
                            int id = bgData[i];
                            if(id == 0){
                                continue;
                            }

                            int tilex = i % bgWidth;
                            int tiley = bgHeight - (i / bgWidth) - 1;
                            long rawId = id;
                            boolean flipHorizontally   = (rawId & 0x80000000L) != 0;
                            boolean flipVertically     = (rawId & 0x40000000L) != 0;
                            boolean flipDiagonally     = (rawId & 0x20000000L) != 0;

                            // Now zero out those rotation bits so we get the real id
                            int tileId = (int)(rawId & 0x1fffffffL);

                            // Now, convert the id into a rotation angle (in Radians)
                            float rotation = 0.0f;
                            if (flipHorizontally && flipVertically && flipDiagonally){
                                rotation = (float) Math.PI;
                            } else if (flipHorizontally && flipVertically){
                                rotation = (float) Math.PI;
                            } else if (flipHorizontally && flipDiagonally) {
                                rotation = (float) (3 * Math.PI / 2);
                            } else if (flipVertically && flipDiagonally){
                                rotation = (float) Math.PI/2;
                            } else if (flipHorizontally) {
                                rotation = (float) (3 * Math.PI / 2);
                            } else if (flipVertically) {
                                rotation = (float) Math.PI/2;
                            } else if (flipDiagonally) {
                                rotation = 0;
                            }

                            // The tileset source chosen here decides the sheet and its row width
                            // below.
                            int firstgid = getGID(tileId);
                            platformtype = "";
                            for (JsonValue t : levelJson.get("tilesets")){
                                if(firstgid == t.getInt("firstgid")) {
                                    platformtype = t.getString("source");
                                    break;
                                }
                            }

                            Texture bgtexture = directory.getEntry("tutorial-info", Texture.class);
                            // Default sheet, read as 18 tiles per row.
                            int tilesetid = tileId - firstgid;
                            int row = tilesetid / 18;
                            int col = tilesetid % 18;
                            // The scatter tileset switches to the background-wall sheet at 10
                            // tiles per row.
                            if (platformtype.length() >= 30 && Objects.equals(platformtype.substring(platformtype.length() - 30), "background-tileset-scatter.tsx")) {
                                bgtexture = directory.getEntry("background-wall", Texture.class);
                                row = tilesetid / 10;
                                col = tilesetid % 10;
                            }
                            // The glass suffix is compared in lower case, so "Glass.tsx" also
                            // matches; that sheet is read at 3 tiles per row.
                            if (platformtype.length() >= 9 && Objects.equals(platformtype.substring(platformtype.length() - 9).toLowerCase(), "glass.tsx")) {
                                bgtexture = directory.getEntry("glass", Texture.class);
                                row = tilesetid / 3;
                                col = tilesetid % 3;
                            }
                            // Same 33-pixel stride and 1-pixel inset as the platform sheets,
                            // applied to whichever sheet and row width were chosen.
                            TextureRegion tileRegion = new TextureRegion(bgtexture, (int)(col*tileSize)+col+1, (int)(row*tileSize)+row+1, (int)tileSize-2, (int)tileSize-2);
                            // Each tile is stored by grid position, with its draw position shifted
                            // half a tile down and left; no physics body is made.
                            backgroundTiles[tilex][tiley] = new BackgroundTile(tileRegion, tilex - 0.5f, tiley - 0.5f, rotation);
                        }
                        break;

                    case "checkpoints":
                        /**
                         * Reads the saved preference for whether checkpoints are enabled.
                         * If it is true (default) and the layer has checkpoints, we parse the data
                         * Given its x, y location and id, we create the checkpoints
                         *
                         * Setting the "checkpoints" preference to false removes all checkpoints
                         */
                        Preferences prefs = Gdx.app.getPreferences("gameSavedData");
                        if(prefs.getBoolean("checkpoints", true)){
                            if (layer.get("objects").size > 0) {
                                // Checkpoint ids start at 1 in layer order, as with scrap.
                                checkpoints = new PooledList<CheckpointModel>();
                                JsonValue checkpointdata = constants.get("checkpoint");
                                Texture checkpointTexture = directory.getEntry("checkpoint", Texture.class);
                                for (int i = 0; i < layer.get("objects").size; i++) {
                                    JsonValue checkpoint = layer.get("objects").get(i);
                                    float x = (float) checkpoint.getInt("x") / tileSize;
                                    // Same half-tile upward offset as the gate.
                                    float y = tileheight - (float) checkpoint.getInt("y") / tileSize - bounds.height + mapheight + 0.5f;
                                    CheckpointModel newcheckpoint = new CheckpointModel(units, checkpointdata, x, y, i + 1);
                                    newcheckpoint.setTexture(checkpointTexture);
                                    checkpoints.add(newcheckpoint);
                                    addSprite(newcheckpoint);
                                }
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        }

        // The variable is reassigned at once, so the planet gets the "platform-gravity" texture.
        Texture texture = directory.getEntry( "shared-goal", Texture.class );
        texture = directory.getEntry( "platform-gravity", Texture.class );
        // The planet is created after the layer loop, whether or not the map has layers.
        planet = new PlanetModel(units, constants.get("planet"));
        planet.setTexture(texture);
        addSprite(planet);
        // The planet keeps a reference to the camera passed in by the caller.
        planet.setGameCamera(gameCamera);
    }

    /**
     * Expects "tilesets" sorted by ascending firstgid. Example: firstgids 1 and 50 give 1 for id
     * 10 and 50 for id 63; an id below the first firstgid gives 0.
     */
    private int getGID(int id) {
        int prev = 0;
        for (JsonValue t : levelJson.get("tilesets")) {
            if (id < t.getInt("firstgid")) {
                return prev;
            }
            prev = t.getInt("firstgid");
        }
        return prev;
    }

    /**
     * Adds the physics object to the physics world and loosely couples it to the drawing object
     *
     * @param sprite    The physics object to add
     */
    protected void addSprite(ObstacleSprite sprite) {
        // The check runs only when Java assertions are enabled; otherwise out-of-bounds sprites
        // are added as usual.
        assert inBounds(sprite) : "Sprite is not in bounds";

        // Needs a world from createWorld; the sprite joins the drawing list only after its physics
        // is active.
        sprite.getObstacle().activatePhysics(world);
        sprites.add(sprite);
    }

    /**
     * Returns true if the obstacle sprite is in bounds.
     *
     * This assertion is useful for debugging the physics.
     *
     * @param sprite    The object to check
     *
     * @return true if the obstacle sprite is in bounds.
     */
    public boolean inBounds(ObstacleSprite sprite) {
        Obstacle obj = sprite.getObstacle();
        // Both edges count as inside, and only the obstacle's position is tested, not its full
        // extent.
        boolean horiz = (bounds.x <= obj.getX() && obj.getX() <= bounds.x + bounds.width);
        boolean vert  = (bounds.y <= obj.getY() && obj.getY() <= bounds.y + bounds.height);
        return horiz && vert;
    }

    /**
     * Drawing data for one background tile: a sheet region, a position in tiles and a rotation in
     * radians taken from the tile's flip bits.
     */
    public class BackgroundTile {

        // Fields
        private TextureRegion texture;
        private float x;
        private float y;
        private float rotation;

        // Constructor
        public BackgroundTile(TextureRegion texture, float x, float y, float rotation) {
            this.texture = texture;
            this.x = x;
            this.y = y;
            this.rotation = rotation;
        }

        // Getters for the fields
        public TextureRegion getTexture() {
            return texture;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getRotation() {
            return rotation;
        }
    }
}
