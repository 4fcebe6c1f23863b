package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import edu.nornedor.cis3152.Deadalus.DeleteSoon.Door;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Builds one level from a Tiled JSON map: bakes floor tiles into a single background texture,
 * creates wall and decoration tiles, traps, torches, scrap, the workbench, the feather and the
 * player, and keeps an occupancy grid indexed [row][col] with row 0 at the top of the map.
 */
public class LevelLoader {
    private AssetDirectory directory;
    /** Level-independent global constants object - loaded once */
    private JsonValue constants;

    /** Level specific constants object */
    private JsonValue levelConstants;

    /** Current level number */
    private int levelNum = 1;

    /** Collision controller for managing sprites */
    private CollisionController collisionController;

    // -------------------------------
    private ObstacleSprite[][] grid;
    private int tilesX, tilesY;
    private float tileWidth, tileHeight;

    /**
     * Each entry is {row, col} of a solid wall tile; isWalkable scans this list linearly, so
     * lookups cost O(number of walls).
     */
    private ArrayList<int[]> wallIndices;
    private Player avatar;
    private Door goalDoor;

    /** UI controller for the game */
    private GameUIController uiController;

    private Workbench bench;

    private Feather feather;

    /** List of enemies for current level */
    private EnemyList enemiesList;
    private ScrapEconomyManager scrapManager;
    private TrapFactoryManager trapManager;
    private Array<Scrap> scrapItems;
    private Array<Chest> chestItems;
    private Random scrapRandom;
    public int getLevelNum() { return levelNum; }
    public Stage getStage() { return stage; }
    public GameUIController getUiController() { return uiController; }
    private Stage stage;

    /** The HUD Controller */
    private ScrapCounter scrapCounter;

    /**
     * One off-screen instance per placeable type, keyed by class. These are built once in the
     * constructor, not per level, and are handed to the UI on reset.
     */
    private Map<Class<? extends Placeable>, Placeable> blueprints = new HashMap<>();

    Animation<TextureRegion> torchAnimation;

    /** Reference to the 'Floors' layer in $levelN.json */
    JsonValue floorLayer;
    /** Reference to the 'Walls' layer in $levelN.json */
    JsonValue wallLayer;
    /** Reference to the 'Player' layer in $levelN.json */
    JsonValue playerLayer;
    /** Reference to the 'Traps' layer in $levelN.json */
    JsonValue trapLayer;
    /** Reference to the 'Spawns' layer in $levelN.json */
    JsonValue spawns;

    public Map<Class<? extends Placeable>, Placeable> getBlueprints() { return blueprints; }

    /**
     * Tileset gids sorted by analyseTileSet from pixel coverage. The three sets never overlap, and
     * all are filled again on every loadTiles call.
     */
    private final IntSet wallIds   = new IntSet();
    private final IntSet decoIds   = new IntSet();
    private final IntSet emptyIds  = new IntSet();   // pixel-less tiles, skipped when loading

    /**
     * The Player, Spawns, Walls, Floors and Traps layers are located by setLevelNum, here and on
     * each later level change; reset reloads the same level.
     */
    public LevelLoader(AssetDirectory directory, String prefix, int levelNum, GameUIController uiController, CollisionController collisionController) {
        this.directory = directory;
        this.levelNum = levelNum;
        this.uiController = uiController;

        // Initialize collision controller
        this.collisionController = collisionController;

        // Load constants
        constants = directory.getEntry(prefix + "-constants", JsonValue.class);

        // Load level-specific constants, their layers and economy
        setLevelNum(levelNum);

        // Initialize data structures
        wallIndices = new ArrayList<>();
        scrapItems = new Array<>();
        chestItems = new Array<>();
        scrapRandom = new Random();

        // Note: Level-specific world dimensions and tile properties will be loaded
        // when loadLevel() is called

        trapManager     = new TrapFactoryManager();

        // pre-compute helper values
        float scale = collisionController.getScale().y;

        // ───────────── torch
        Torch t = new Torch(scale, -10000, -10000, 0,
            constants.get("torch"));
        TextureAtlas atlas = new TextureAtlas(Gdx.files.internal("platform/torch-animation.atlas"));
        t.setAliveTexture(directory.getEntry("platform-torch", Texture.class));
        // Each frame lasts 0.09 s and the animation loops. Every torch created later shares this
        // one Animation instance.
        torchAnimation = new Animation<>(0.09f, atlas.findRegions("torch_frame"), Animation.PlayMode.LOOP);
        t.setAnimation(torchAnimation);
        blueprints.put(Torch.class, t);

        // ───────────── spike
        Spike sp = (Spike) trapManager.placeTrap(
            scale, -10000, -10000, Trap.TrapType.SPIKE, constants);
        sp.setAliveTexture(directory.getEntry("platform-spike", Texture.class));
        blueprints.put(Spike.class, sp);

        // ───────────── ballista
        Ballista bal = (Ballista) trapManager.placeTrap(
            scale, -10000, -10000, Trap.TrapType.BALLISTA, constants);
        Texture ballistaTexture = directory.getEntry("platform-ballista", Texture.class);
        ballistaTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        Texture ballistaDirectionTexture = directory.getEntry("platform-ballista-direction", Texture.class);
        ballistaDirectionTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        bal.setAliveTexture(ballistaTexture);
        bal.setDirectionalSprites(ballistaDirectionTexture);
        blueprints.put(Ballista.class, bal);

        // ───────────── bomb
        Bomb bomb = (Bomb) trapManager.placeTrap(
            scale, -10000, -10000, Trap.TrapType.BOMB, constants);
        bomb.setAliveTexture(directory.getEntry("platform-bomb", Texture.class));
        blueprints.put(Bomb.class, bomb);

        // The stage draws with the collision controller's batch so the UI and world share a single
        // SpriteBatch.
        stage = new Stage(new ScreenViewport(), collisionController.batch);
        uiController.setStage(stage);


    }

    /**
     * Update the level number for loading different levels
     */
    public void setLevelNum(int levelNum) {
        this.levelNum = levelNum;
        levelConstants = directory.getEntry("level" + levelNum, JsonValue.class);
        trapLayer = null;
        feather = null;
        for (JsonValue layer : levelConstants.get("layers")) {
            String layerName = layer.getString("name");
            if (layerName.equals("Player")) {
                playerLayer = layer;
            }
            if (layerName.equals("Spawns")) {
                spawns = layer;
            }
            if (layerName.equals("Walls")) {
                wallLayer = layer.get("data");
            }
            if (layerName.equals("Floors")) {
                floorLayer = layer.get("data");
            }
            if (layerName.equals("Traps")) {
                trapLayer = layer.get("data");
            }
        }
        // Uses the properties of the first object in the Player layer. This fails if the map has
        // no Player layer or that layer has no objects.
        scrapManager    = new ScrapEconomyManager(
            constants.get("economy"),
            playerLayer.get("objects").get(0).get("properties")
        );
    }

    /**
     * The order of steps matters: the grid must be allocated before createPlayer and loadTiles
     * write into it, and tilesX/tilesY must be set before gridToWorld is called. This method
     * always returns true.
     */
    public boolean loadLevel() {


        // Load world properties
        JsonValue defaults = constants.get("world");

        // Load tile map properties
        tilesY = levelConstants.getInt("height");
        tilesX = levelConstants.getInt("width");
        // The grid is indexed [row][col]; the map's height gives the number of rows.
        grid = new ObstacleSprite[tilesY][tilesX];

        // Clear existing data structures
        wallIndices.clear();
        scrapItems.clear();
        chestItems.clear();
        scrapManager.resetSpawnTimer();

        // Load tileset information (assuming these are still at level root)
        tileWidth = levelConstants.getInt("tilewidth", 32);
        tileHeight = levelConstants.getInt("tileheight", 32);

        // Create player
        createPlayer();

        // Load tiles (this will handle walls, surfaces, and obstacles)
        loadTiles();

        return true;
    }

    /**
     * Phase 0 bakes the floors into one texture. Phase 1 places walls and decorations. The traps
     * layer then places objects. Walls must go first because trap props check grid for a Surface
     * already on their tile.
     */
    private void loadTiles() {
        // ───────── scale & world size
        float scale      = collisionController.getScale().y;
        float worldW     = tilesX * scale;
        float worldH     = tilesY * scale;

        // ───────── tileset
        Texture atlas = directory.getEntry("platform-tileset", Texture.class);
        atlas.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        // The tileset is cut into a grid of 32×32 regions, regions[row][col]; a gid g maps to row
        // (g-1)/cols and column (g-1)%cols.
        TextureRegion[][] regions = TextureRegion.split(atlas, 32, 32);
        // This must run before either tile loop, because the loops read emptyIds and decoIds.
        analyseTileSet(atlas, regions[0].length, regions.length);

        // ───────── shared obstacle template
        JsonValue tileProps = constants.get("tileProperties");

        // ───────── special tile IDs (0-based, compared as id + 1)
        final int WORKBENCH = 0;
        // These values are compared directly against gids, unlike the other constants below, which
        // are compared as id + 1.
        final int[] TOMBSTONE    = {3, 290, 291, 292, 293};   // Tiled gids (1-based)
        final int TORCH  = 3;
        final int SPIKE  = 4;
        final int BOMB   = 5;
        final int BALLISTA = 6;
        final int SCRAP = 7;
        final int FEATHER = 8;

        // ───────── PHASE 0  –  bake every *floor* tile into one big Pixmap
        //           ❶ read the already-split tileset’s pixels
        //           ❷ draw each floor gid into `bgPixmap`
        //           ❸ make a Texture from bgPixmap ➜ one background Sprite
        final int tw = 32, th = 32;     // source tile size (32 px)
        final int cols = regions[0].length;

        // For example, a 40×30 map yields a background pixmap of 1280×960 pixels.
        int bgPxW = tilesX * tw;
        int bgPxH = tilesY * th;

        // 1. grab underlying TextureData as a Pixmap you can read
        TextureData atlasData = atlas.getTextureData();
        // consumePixmap requires the texture data to be prepared first.
        if (!atlasData.isPrepared()) atlasData.prepare();
        Pixmap atlasPm = atlasData.consumePixmap();
        // The background pixmap uses the atlas format so that drawPixmap copies pixels without
        // converting them.
        Pixmap bgPm    = new Pixmap(bgPxW, bgPxH, atlasPm.getFormat());

        for (int y = 0; y < tilesY; y++) {
            for (int x = 0; x < tilesX; x++) {
                // Layer data is row-major: index = y * tilesX + x, with y = 0 as the top row.
                int gid = floorLayer.getInt(y * tilesX + x);
                if (gid == 0) continue;              // nothing drawn here

                // 32×32 crop from the atlas (cheap: just CPU pixel copy)
                int gid0 = gid - 1, r = gid0 / cols, c = gid0 % cols;
                // Gids that fall outside this tileset, such as those from another tileset, are
                // skipped rather than indexing out of bounds.
                if (r < 0 || r >= regions.length || c < 0 || c >= regions[0].length)
                    continue;
                int srcX = c * tw, srcY = r * th;
                int dstX = x * tw, dstY = y * th;

                // blit into big pixmap
                bgPm.drawPixmap(atlasPm, srcX, srcY, tw, th, dstX, dstY, tw, th);
            }
        }
        // The atlas pixmap is disposed once blitting finishes; bgPm is disposed as soon as the GPU
        // texture has been built from it.
        atlasPm.dispose();   // no longer needed

        // 2. turn the composite Pixmap into a Texture → one big region
        Texture tex = new Texture(bgPm);
        bgPm.dispose();

        // 3. Create a single background Sprite for the entire world
        Sprite bgSprite = new Sprite(tex);
        // The sprite is sized in world units (tiles × scale), not pixels, so it covers the whole
        // map.
        bgSprite.setSize(worldW, worldH);
        bgSprite.setPosition(0, 0);

        // 4. Set the background sprite in the collision controller
        collisionController.setBackground(bgSprite);

        // 5. Update the minimap background with the same sprite
        collisionController.updateMinimapBackground(worldW, worldH, bgSprite);

        // ───────── PHASE 1 walls
        for (int y = 0; y < tilesY; y++) {
            for (int x = 0; x < tilesX; x++) {
                int idx = y * tilesX + x;

                // Non-empty tiles in this layer become a Decoration when partly opaque, or a
                // Surface when at least 75% opaque.
                int regionId = wallLayer.getInt(idx);          // Tiled gid, 0 = empty

                if (regionId == 0) { continue; }                        // skip “empty” tiles

                // Check if this is a workbench tile
                if (regionId == WORKBENCH + 1) {
                    loadWorkbench(y, x);
                    System.out.println("MOVE WORKBENCH TO \"Traps\" layer in tiled!");
                    continue;
                }


                else {
                    for (int id: TOMBSTONE){
                        if (regionId == id) {
                            System.out.println("MOVE TOMBSTONE TO \"Traps\" layer in tiled!");
                        }
                    }
                }

                if (emptyIds.contains(regionId)) continue;               // pixel-less sprite → skip

                // world coords
                float wx = x + 0.5f;
                // The map's y axis points down while the physics y axis points up. For a 30-row
                // map, y = 0 gives wy = 29.5, the center of the top row.
                float wy = tilesY - y - 1 + 0.5f;

                // top tile if there is no surface above it
                boolean isWall = (y == 0) || !(grid[y - 1][x] instanceof Surface);

                boolean isDeco   = decoIds.contains(regionId); // background decoration?

                // extract TextureRegion (subtract 1 because GID 0 is “empty”)
                int tileId = regionId - 1;
                int row = tileId / cols;
                int col = tileId % cols;
                if (row < 0 || row >= regions.length || col < 0 || col >= regions[0].length) continue;

                TextureRegion reg = regions[row][col];

                if (isDeco) {                                      // back-ground decoration
                    Decoration d = new Decoration(
                        wx, wy,
                        1.0f, 1.0f,       // width = height = 1 tile
                        scale,
                        tileProps);
                    d.setTextureRegion(reg);
                    d.getObstacle().setName("decoration_tile_" + y + "_" + x);
                    collisionController.addSprite(d);
                    collisionController.addMiniSprite(d);          // show on minimap
                } else {                                           // solid wall / floor
                    // Only Surfaces are recorded in wallIndices and grid. Decorations do not block
                    // walking or placement.
                    Surface s = new Surface(
                        wx, wy,
                        1.0f, 1.0f,
                        scale,
                        tileProps,
                        !isWall);              // pass through just-jumpable walls
                    s.setTextureRegion(reg);
                    s.getObstacle().setName("wall_tile_" + y + "_" + x);
                    collisionController.addSprite(s);
                    collisionController.addMiniSprite(s);
                    wallIndices.add(new int[]{y, x});
                    grid[y][x] = s;
                }
            }
        }

        // The traps layer is optional, and maps without it load no traps.
        if (trapLayer != null) {
            for (int y = 0; y < tilesY; y++) {
                for (int x = 0; x < tilesX; x++) {
                    int idx = y * tilesX + x;

                    int regionId = trapLayer.getInt(idx);          // Tiled gid, 0 = empty

                    if (regionId == 0) { continue; }                        // skip “empty” tiles

                    // A gid classified as pixel-less is skipped even when it matches a special id,
                    // so special tiles need visible pixels in the tileset.
                    if (emptyIds.contains(regionId)) continue;               // pixel-less sprite → skip

                    boolean isTombstone = false;
                    for (int id : TOMBSTONE) {
                        if (regionId == id) {
                            isTombstone = true;
                            break;
                        }
                    }

                    // extract TextureRegion (subtract 1 because GID 0 is "empty")
                    int tileId = regionId - 1;
                    int row = tileId / cols;
                    int col = tileId % cols;

                    // world coords
                    float wx = x + 0.5f;
                    float wy = tilesY - y - 1 + 0.5f;

                    // Out-of-range gids are skipped here, before the special ids are handled, so
                    // every special tile also needs a slot inside the tileset.
                    if (row < 0 || row >= regions.length || col < 0 || col >= regions[0].length) continue;

                    TextureRegion reg = regions[row][col];

                    // Each special id maps to tileset index id, which means gid id + 1. For
                    // example, gid 5 becomes a spike.
                    if (regionId == WORKBENCH + 1) {
                        loadWorkbench(y, x);
                        continue;
                    } else if (regionId == SPIKE + 1) {
                        // createTrap and createTorch refuse occupied cells and return null, which
                        // leaves what already stands in the cell.
                        Trap t = createTrap(y, x, Trap.TrapType.SPIKE);
                        if (t != null) grid[y][x] = t;
                        continue;
                    } else if (regionId == BALLISTA + 1) {
                        Trap t = createTrap(y, x, Trap.TrapType.BALLISTA);
                        if (t != null) grid[y][x] = t;
                        continue;
                    }
                    else if (regionId == BOMB + 1) {
                        Trap t = createTrap(y, x, Trap.TrapType.BOMB);
                        if (t != null) grid[y][x] = t;
                        continue;
                    } else if (regionId == TORCH + 1) {
                        Torch t = createTorch(y, x);
                        if (t != null) grid[y][x] = t;
                        continue;
                    } else if (regionId == SCRAP + 1) {
                        createScrap(y, x, false);
                        continue;
                    }
                    else if (regionId == FEATHER + 1) {
                        createFeather(y, x);
                        continue;
                    }


                    // A tombstone gets two props. One is drawn in the world and blocks its grid
                    // cell; the other exists only on the minimap and shows the spawn marker
                    // texture.
                    if (isTombstone) { // handle tombstones differently as they're decorative
                        Prop s = new Prop(
                            wx, wy,
                            1.0f, 1.0f,       // width = height = 1 tile
                            scale,
                            tileProps);
                        s.setTextureRegion(reg);
                        s.getObstacle().setName("tile_" + y + "_" + x);
                        collisionController.addSprite(s);
                        grid[y][x] = s;
                        Prop s2 = new Prop(
                            wx, wy,
                            1.0f, 1.0f,       // width = height = 1 tile
                            scale,
                            tileProps);
                        Texture spawnTileMinimapTexture = directory.getEntry("platform-minimap-spawn", Texture.class);
                        spawnTileMinimapTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
                        s2.setTexture(spawnTileMinimapTexture);
                        s2.getObstacle().setName("tile_" + y + "_" + x + "_spawn");
                        collisionController.addMiniSprite(s2);
                        continue;
                    }

                    // if placing on the wall, skip physics creation (for "jump through" walls)
                    boolean wallHere = grid[y][x] != null && grid[y][x] instanceof Surface; // Check if wall already exists at this position
                    Prop s = new Prop(
                        wx, wy,
                        1.0f, 1.0f,       // width = height = 1 tile
                        scale,
                        tileProps,
                        wallHere);        // pass through just-jumpable walls
                    s.setTextureRegion(reg);

                    s.getObstacle().setName("prop_tile_" + y + "_" + x);
                    collisionController.addSprite(s);
                }
            }
        }
    }

    /** Analyse how opaque each sub-tile is and classify it. */
    private void analyseTileSet(Texture atlas, int cols, int rows) {
        // This reads the same texture data as the floor bake; each call prepares and consumes its
        // own pixmap.
        TextureData td = atlas.getTextureData();
        if (!td.isPrepared()) td.prepare();
        Pixmap pm = td.consumePixmap();

        final int tw = 32, th = 32;     // subtile
        final float solidThr = 0.75f;   // >75 % opaque ⇒ “wall”

        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {

                // --- coverage
                int opaque = 0, total = 0;

                // Every second pixel in both directions is sampled, giving 16×16 = 256 samples per
                // 32×32 tile.
                for (int y = 0; y < th; y += 2) {
                    for (int x = 0; x < tw; x += 2) {
                        // The low byte of an RGBA8888 pixel is its alpha. Values of 8 or less
                        // count as transparent.
                        int alpha = (pm.getPixel(col*tw + x, row*th + y) & 0xFF);
                        if (alpha > 8) opaque++;
                        total++;
                    }
                }
                // For example, 200 opaque samples out of 256 gives 0.78, which is classified as a
                // wall. A ratio of exactly 0 is empty, and anything between is decoration.
                float ratio = opaque / (float) total;

                // The gid is row * cols + col + 1, the inverse of the (g-1)/cols and (g-1)%cols
                // split used when loading.
                final int regionId = row * cols + col + 1;      // +1 because 0 = empty

                if      (ratio >= solidThr)    wallIds .add(regionId);
                else if (ratio == 0)           emptyIds.add(regionId);
                else                           decoIds .add(regionId);
            }
        }
        pm.dispose();
    }

    /**
     * Create the player object
     */
    private void createPlayer() {

        // Get texture file
        float scale = collisionController.getScale().y;
        Texture playerTexture = directory.getEntry("platform-player", Texture.class);
        // set it to pixel
        playerTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        // Create the player
        int playerHP = constants.getInt("playerHP");
        JsonValue playerLayer = null;
        for (JsonValue layer : levelConstants.get("layers")) {
            String layerName = layer.getString("name");
            if (layerName.equals("Player")) {
                playerLayer = layer;
            }
        }

        // The object's pixel position is divided by the tile size to get a tile. Tiled object y is
        // measured from the top, matching gridToWorld's row. The code fails if the tilewidth and
        // tileheight keys are absent.
        int x_tile = playerLayer.get("objects").get(0).getInt("x") / levelConstants.getInt("tilewidth");
        int y_tile = playerLayer.get("objects").get(0).getInt("y") / levelConstants.getInt("tileheight");
        Vector2 worldLoc = gridToWorld(y_tile, x_tile);
        float x = worldLoc.x;
        float y = worldLoc.y;
        avatar = new Player(scale, constants.get("player"), x, y, playerHP , this);
        avatar.setTexture(playerTexture);
        avatar.setDirectionalSprites(playerTexture);
        avatar.setDirectionalAnimations(directory.getEntry("chr_daedalus_idle_direction_v", Texture.class), directory.getEntry("chr_daedalus_walk_direction_v", Texture.class));

        // Add to collision controller
        collisionController.addSprite(avatar);
        collisionController.addMiniSprite(avatar);

        // Create player sensor
        avatar.createSensor();
    }

    /**
     * Load all enemies for current level
     */
    public void loadEnemies() {


        // Enemies are built only once per level; reset sets enemiesList back to null so they are
        // rebuilt.
        if (enemiesList == null) {
            float scale = collisionController.getScale().y;
            // Get enemy spawn information from level constants
            enemiesList = new EnemyList(constants, levelConstants, spawns, directory, scale, this);

            for (Enemy e : enemiesList) {
                collisionController.addSprite(e);
                collisionController.addMiniSprite(e);
                // The sensor id is the obstacle name prefixed with "enemy".
                String sensorID = "enemy" + e.getObstacle().getName();
                e.createSensor(sensorID);
            }
        }
    }


    private void loadWorkbench(int row, int col) {
        float scale = collisionController.getScale().y;

        // Get world coordinates for the workbench position
        Vector2 worldPos = gridToWorld(row, col);

        // Load workbench texture
        Texture workbenchTexture = directory.getEntry("platform-workbench", Texture.class);
        workbenchTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);

        // Get workbench configuration from constants
        JsonValue workbenchConfig = constants.get("workbench");

        // Create workbench instance
        Workbench workbench = new Workbench(
            scale,
            worldPos.x,
            worldPos.y,
            workbenchConfig
        );

        // Set the texture
        workbench.setTexture(workbenchTexture);

        // Each workbench created loads its own forge atlas.
        TextureAtlas forgeSheet = new TextureAtlas(Gdx.files.internal("platform/forge-animation.atlas"));
        workbench.setDestructionLevelSprites(forgeSheet);

        bench = workbench;

        // Set position in obstacle coordinate system
        workbench.getObstacle().setPosition(worldPos.x, worldPos.y);

        // Add to collision controller
        collisionController.addSprite(workbench);
        collisionController.addMiniSprite(workbench);
        grid[row][col] = workbench;

    }

    /**
     * Returns null and adds nothing when the cell is already occupied.
     */
    public Chest createChest(int row, int col) {
        // Check if the position is already occupied
        if (grid[row][col] != null) {
            System.err.println("[LevelLoader] Error: Cannot place scrap on occupied tile.");
            return null;
        }

        float scale = collisionController.getScale().y;

        // Get options from constants
        JsonValue chestjv = constants.get("chest");

        // Load chest texture
        Texture texture = directory.getEntry("platform-chest", Texture.class);
        texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);

        // Get world coordinates
        Vector2 worldPos = gridToWorld(row, col);

        // Create chest
        Chest chest = new Chest(scale,
            worldPos.x,
            worldPos.y,
            chestjv);

        // Set texture
        chest.setTexture(texture);

        // Set obstacle name
        chest.getObstacle().setName("chest_" + row + "_" + col);

        // Set position in physics world
        chest.getObstacle().setPosition(worldPos.x, worldPos.y);

        // Add to collision controller
        collisionController.addSprite(chest);
        collisionController.addMiniSprite(chest);

        chest.setTile(row, col); // set chest's tile position

        // Track chest
        chestItems.add(chest);

        // Set grid position
        grid[row][col] = chest;

        return chest;
    }

    /**
     * This clears only the grid cell; the chest stays in chestItems.
     */
    public void removeChest(int row, int col) {
        grid[row][col] = null;
    }

    /**
     * Scrap never writes to the grid. Scrap dropped from a chest skips the occupancy check and is
     * jittered by up to ±0.5 world units on each axis around the tile center.
     */
    public Scrap createScrap(int row, int col, boolean fromChest) {
        // Check if the position is already occupied
        if (!fromChest && grid[row][col] != null) {
            System.err.println("[LevelLoader] Error: Cannot place scrap on occupied tile.");
            return null;
        }

        float scale = collisionController.getScale().y;

        // Get options from constants
        JsonValue scrapjv = constants.get("scrap");

        // Load scrap texture
        Texture texture = directory.getEntry("platform-coin", Texture.class);
        texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);

        // Get world coordinates
        Vector2 worldPos = gridToWorld(row, col);

        if (fromChest) {
            // randomize location a bit around chest
            float rx = worldPos.x + (float)(Math.random() - 0.5);
            float ry = worldPos.y + (float)(Math.random() - 0.5);

            worldPos.x = rx;
            worldPos.y = ry;
        }

        // Create scrap item
        Scrap scrap = new Scrap(scale,
            worldPos.x,
            worldPos.y,
            scrapjv);

        // The value is fixed when the scrap is created, taken from the economy manager's current
        // state.
        int scrapValue = scrapManager.getScrapValue();
        scrap.setValue(scrapValue);

        // Set texture
        scrap.setTexture(texture);

        // Set animation
        Texture scrapSpriteSheet = directory.getEntry("platform-coin-animation", Texture.class);
        scrapSpriteSheet.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        // The animation sheet is 4 columns by 1 row, at 0.275 s per frame.
        scrap.setAnimation(scrapSpriteSheet, 4, 1, 0.275f);

        // Set obstacle name
        scrap.getObstacle().setName("scrap_" + row + "_" + col);

        // Set position in physics world
        scrap.getObstacle().setPosition(fromChest ? worldPos.x : worldPos.x, fromChest ? worldPos.y : worldPos.y);

        // Add to collision controller
        collisionController.addSprite(scrap);
        collisionController.addMiniSprite(scrap);

        // Track scrap item
        scrapItems.add(scrap);

        return scrap;
    }

    /**
     * An occupied cell only logs an error and the feather is created anyway. Each call replaces
     * the previous feather.
     */
    public void createFeather(int row, int col) {
        // check if the position is already occupied
        if (grid[row][col] != null) {
            System.err.println("[LevelLoader] Error: Cannot create feather on occupied tile.");
        }

        float scale = collisionController.getScale().y;

        // Get options for this feather item
        JsonValue featherJV = constants.get("feather");

        Texture texture = directory.getEntry("platform-feather", Texture.class);
        texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);

        // get the world coords
        Vector2 worldPos = gridToWorld(row, col);

        Feather f = new Feather(scale, worldPos.x, worldPos.y, featherJV);

        f.setTexture(texture);

        // Set Animation for this feather item
        Texture featherSpriteSheet = directory.getEntry("platform-feather-animation", Texture.class);
        featherSpriteSheet.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        // The animation sheet is 8 columns by 1 row, at 0.275 s per frame.
        f.setAnimation(featherSpriteSheet, 8, 1, 0.275f);

        // set obstacle name
        f.getObstacle().setName("feather_" + row + "_" + col);

        // set position in the physics world
        f.getObstacle().setPosition(worldPos.x, worldPos.y);
        //Don't add to collision controller because we don't need to render it.
        feather = f;

        // don't add the grid because we are tracking the feather differently then the scrap.

    }

    public Torch createTorch(int row, int col) {
        if (grid[row][col] != null) {
            System.err.println("[LevelLoader] Error: Cannot place torch on occupied tile.");
            return null;
        }

        float scale = collisionController.getScale().y;

        // Get options from constants
        JsonValue torchConfig = constants.get("torch");

        // Load torch texture
        Texture texture = directory.getEntry("platform-torch", Texture.class);
        texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);

        // Get world coordinates
        Vector2 worldPos = gridToWorld(row, col);

        // Create torch
        Torch torch = new Torch(scale,
            worldPos.x,
            worldPos.y,
            0,
            torchConfig);

        // Set texture
        torch.setTexture(texture);

        // Set animation
        torch.setAnimation(torchAnimation);

        // Set position in physics world
        torch.getObstacle().setPosition(worldPos.x, worldPos.y);

        // Add to collision controller
        collisionController.addSprite(torch);
        collisionController.addMiniSprite(torch);

        grid[row][col] = torch;

        return torch;
    }


    /**
     * Two traps are built. One is live and added to the world; the other is a copy flagged for the
     * minimap. Only the live trap receives a dead texture and directional outlines.
     */
    public Trap createTrap(int row, int col, Trap.TrapType trapType) {
        if (grid[row][col] != null) {
            System.err.println("[LevelLoader] Error: Cannot place trap on occupied tile.");
            return null;
        }
        float scale = collisionController.getScale().y;
        Vector2 pos = gridToWorld(row, col);
        Trap t = trapManager.placeTrap(scale, pos.x, pos.y, trapType, constants);
        Trap t_m = trapManager.placeTrap(scale, pos.x, pos.y, trapType, constants);
        t_m.setForMinimap(true);
        switch (trapType) {
            case SPIKE:
                Texture spike_texture = directory.getEntry("platform-spike", Texture.class);
                Texture broken_spike_texture = directory.getEntry("platform-broken-spike", Texture.class);
                spike_texture      .setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
                broken_spike_texture      .setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
                t.setAliveTexture(spike_texture);
                t.setDeadTexture(broken_spike_texture);
                t_m.setAliveTexture(spike_texture);
                t.setAlive();
                break;
            case BALLISTA:
                Texture ballista_texture = directory.getEntry("platform-ballista", Texture.class);
                Texture broken_ballista_texture = directory.getEntry("platform-broken-ballista", Texture.class);
                ballista_texture      .setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
                broken_ballista_texture      .setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
                Texture ballista_texture_dir = directory.getEntry("platform-ballista-direction", Texture.class);
                ballista_texture_dir      .setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
                Ballista b = (Ballista) t;
                b.setDirectionalSprites(ballista_texture_dir);
                if (t_m instanceof Ballista) {
                    ((Ballista) t_m).setDirectionalSprites(ballista_texture_dir);
                }
                Texture ballista_texture_outline_dir = directory.getEntry("platform-ballista-direction-outline", Texture.class);
                ballista_texture_outline_dir.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
                b.setDirectionalSpritesOutline(ballista_texture_outline_dir);

                t.setAliveTexture(ballista_texture);
                t.setDeadTexture(broken_ballista_texture);
                t_m.setAliveTexture(ballista_texture);
                t.setAlive();
                break;
            case BOMB:
                Texture bomb_texture = directory.getEntry("platform-bomb", Texture.class);
                Texture empty_texture = directory.getEntry("platform-empty", Texture.class);
                bomb_texture      .setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
                empty_texture     .setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
                t.setAliveTexture(bomb_texture);
                t.setDeadTexture(empty_texture);
                t_m.setAliveTexture(bomb_texture);
                t.setAlive();
                break;
        }
        t_m.setAlive();
        t_m.getObstacle().setPosition(pos.x, pos.y);
        collisionController.addMiniSprite(t_m);
        collisionController.addSprite(t);
        t.getObstacle().setPosition(pos.x, pos.y);
        // Bombs get a sensor and stay out of the grid, so bombed tiles still count as free for
        // later placement.
        if (t instanceof Bomb) {
            Bomb b = (Bomb)t;
            b.createSensor();
        } else {
            grid[row][col] = t;
        }
        return t;

    }


    /** Convert grid coordinates to world coordinates */
    public Vector2 gridToWorld(int row, int col) {
        // Since Y is flipped (0 = top in tilemap, 0 = bottom in physics)
        float worldX = col + 0.5f;
        float worldY = tilesY - row - 0.5f;
        return new Vector2(worldX, worldY);
    }

    /** Convert world coordinates to grid coordinates */
    public Vector2 worldToGrid(float wx, float wy) {
        // Flip Y coordinate
        int col = (int) wx;
        // This is the inverse of gridToWorld for points inside a tile; the row is returned in the
        // vector's y component. Truncating with (int) rounds negative coordinates toward zero.
        int row = tilesY - 1 - (int) wy;
        return new Vector2(col, row);
    }

    /** Reset the level */
    public void reset() {
        // The reset order matters: state is cleared and the grid reallocated before loadLevel
        // rebuilds it. Sprites already added to the collision controller are not removed here.
        wallIndices.clear();
        scrapItems.clear();
        chestItems.clear();
        scrapManager.reset();

        // Clear grid
        grid = new ObstacleSprite[tilesY][tilesX];

        uiController.reset(blueprints);
        InputController.getInstance().resetHotbarSelection();
        enemiesList = null;

        // Reload level
        levelConstants = directory.getEntry("level" + levelNum, JsonValue.class);
        loadLevel();


    }

    /**
     *
     * Check if position is walkable
     */
    public boolean isWalkable(int row, int col) {
        // Out-of-bounds cells are never walkable. Only Surface tiles block; traps, props and
        // chests do not.
        if (row < 0 || row >= tilesY || col < 0 || col >= tilesX) {
            return false;
        }

        for (int[] wall : wallIndices) {
            if (wall[0] == row && wall[1] == col) {
                return false;
            }
        }
        return true;
    }

    /** Get the player object */
    public Player getPlayer() {
        return avatar;
    }

    /** Get the workbench object */
    public Workbench getWorkBench() {
        return bench;
    }

    /** Get the goal door */
    public Door getGoalDoor() {
        return goalDoor;
    }

    /** Get the enemies */
    public EnemyList getEnemyList() {
        return enemiesList;
    }

    /** Get grid of Sprites */
    public ObstacleSprite[][] getGrid() {
        return grid;
    }

    /** Get wall indices */
    public ArrayList<int[]> getWallIndices() {
        return wallIndices;
    }

    /** Get Scrap manager */
    public ScrapEconomyManager getScrapManager() {
        return scrapManager;
    }
    public TrapFactoryManager getTrapManager() {
        return trapManager;
    }
    public int getTilesX() {
        return tilesX;
    }
    public int getTilesY() {
        return tilesY;
    }
    /**
     * This returns 1 world unit per tile no matter what tile size the map declares.
     */
    public float getTileWidth() {
        return 1f;
    }
    public float getTileHeight() { return 1f; }
    public Feather getFeather() {
        return feather;
    }

}
