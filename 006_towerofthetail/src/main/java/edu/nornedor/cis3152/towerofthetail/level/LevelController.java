/*
 * Builds and runs one tower level at a time from a Tiled map. loadLevel clears the physics bodies,
 * loads the map through Assets and reads its properties, then turns the Entities layer into enemy
 * and item spawns and the Collisions layer into static Box2D bodies. Each frame, update advances
 * the crumbling-platform timers and the blaze animation clock, render draws the tile grid through
 * a TowerMapRenderer, and renderHazards draws blaze frames over their rectangles. Crumbling
 * platforms and exit doors edit the map's tile grid directly, so the renderer shows their current
 * state. Level changes take two steps: loadNextLevel only sets a flag, and ensureLevelChange does
 * the load later.
 */
package edu.nornedor.cis3152.towerofthetail.level;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapObjects;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectSet;

import edu.nornedor.cis3152.towerofthetail.Assets;
import edu.nornedor.cis3152.towerofthetail.Constants;
import edu.nornedor.cis3152.towerofthetail.models.CrumblingPlatform;
import edu.nornedor.cis3152.towerofthetail.models.Enemy;
import edu.nornedor.cis3152.towerofthetail.models.Level;
import edu.nornedor.cis3152.towerofthetail.models.WorldItem;
import edu.nornedor.cis3152.towerofthetail.physics.PhysicsController;
import edu.nornedor.gdiac.graphics.SpriteBatch;

import java.util.HashMap;

/**
 * Keeps the state of the loaded level in reused collections that loadLevel clears, rather than
 * replacing them, so references handed out by the getters stay the same objects across levels.
 */
public class LevelController implements Disposable {

    /** Trinket candidates spawned by {@code ringTrinketSpawn}. */
    private static final String[] TRINKET_DEF_IDS = {
            "ringTrinket",
            "gobletTrinket",
            "necklaceTrinket",
            "coinTrinket"
    };
    /**
     * Supplies the pixels-per-meter scale used to turn every Tiled pixel coordinate into world
     * units, and the Box2D world that collision bodies are created in.
     */
    private final PhysicsController physics;
    private final HashMap<String, Constants.EnemyDef> enemyConstants;
    private final HashMap<String, Constants.WorldItemDef> worldItemConstants;

    /**
     * Per-instance ids of required trinkets for the current level. Cleared on each {@link #loadLevel(String)}.
     * Values are generated for spawns from {@code ringTrinketSpawn} (see {@link #generateSpawnId(String, float, float)}).
     */
    private final ObjectSet<String> requiredTrinketIds = new ObjectSet<>();

    /**
     * Mandatory power-up type ids for the current level (from the Tiled map's mandatory property).
     * Cleared on each {@link #loadLevel(String)}.
     */
    private final ObjectSet<String> mandatoryPowerupIds = new ObjectSet<>();

    private final Assets assets;
    private final SpriteBatch batch;
    /**
     * Platforms from the current level's Collisions layer whose timers update() advances; filled
     * by extractCollisions and emptied by loadLevel.
     */
    private final Array<CrumblingPlatform> crumblingPlatforms = new Array<>();
    /**
     * Grid cells covered by exit rectangles, recorded with their tile values as loaded so
     * syncExitDoorOpenVisual can swap them and later restore them.
     */
    private final Array<ExitDoorCell> exitDoorCells = new Array<>();
    /**
     * The door state currently written into the grid; it starts false on each load because the
     * cached cells hold the map's original locked tiles.
     */
    private boolean exitDoorVisualShowsOpen;
    private TowerMapRenderer renderer;
    private Level currentLevel;
    private String currentLevelName;
    /**
     * Path read from the map's nextLevel property; null or empty means loadNextLevel flags game
     * completion instead of a level change.
     */
    private String nextLevelName;
    /**
     * Set by loadNextLevel and cleared only inside loadLevel, so ensureLevelChange performs at
     * most one load per request.
     */
    private boolean levelChangePending;
    private boolean gameCompletePending;
    private Constants.LevelController constants;
    private final HashMap<String, Constants.HazardDef> hazardConstants;
    /**
     * Looping fire animation shared by all blaze hazards; it stays null when no blazeHazard
     * definition with an atlas exists, and renderHazards then draws nothing.
     */
    private Animation<TextureRegion> blazeAnimation;
    private float blazeStateTime = 0f;
    /**
     * Pixel-space copies of blaze hazard rectangles, divided by PPM only at draw time.
     */
    private final Array<Rectangle> blazeRects = new Array<>();

    /**
     * Global instance counter shared across all levels.
     */
    private static int globalInstanceCounter = 0;

    /**
     * @param physics
     *            model for the physics engine
     * @param enemyConstants
     *            constants for setting up enemies
     * @param levelConstants
     *            The constants for the level factory
     */
    public LevelController(PhysicsController physics,
            HashMap<String, Constants.EnemyDef> enemyConstants,
            HashMap<String, Constants.WorldItemDef> worldItemConstants,
            Constants.LevelController levelConstants,
            SpriteBatch batch,
            Assets assets,
            HashMap<String, Constants.HazardDef> hazardConstants) {
        this.physics = physics;
        this.enemyConstants = enemyConstants;
        this.worldItemConstants = worldItemConstants;
        this.batch = batch;
        this.assets = assets;
        this.constants = levelConstants;
        this.hazardConstants = hazardConstants;
        // The blaze animation is built once here, not per level, from the atlas regions named
        // fire_animation, with frameDuration as the time per frame.
        if (hazardConstants != null) {
            Constants.HazardDef blazeDef = hazardConstants.get("blazeHazard");
            if (blazeDef != null && blazeDef.animationAtlas != null) {
                TextureAtlas atlas = assets.getTextureAtlas(blazeDef.animationAtlas);
                blazeAnimation = new Animation<>(blazeDef.frameDuration, atlas.findRegions("fire_animation"), Animation.PlayMode.LOOP);
            }
        }
    }

    @Override
    public void dispose() {

    }

    /**
     * Order matters here: currentLevelName must be set before extractSpawns because
     * generateSpawnId builds item ids from it, and the map must be attached to currentLevel before
     * any of the extract or cache steps read its layers and grid.
     */
    public void loadLevel(String mapFilePath) {
        // Removes the previous level's bodies first, so static collision bodies from the old map
        // do not remain in the world beside the new ones.
        physics.clearBodies();

        // Assets loads the map first; getCurrentLevel below then returns that map, so these two
        // calls must stay in this order.
        assets.loadLevel(mapFilePath);

        currentLevel = new Level(mapFilePath);
        currentLevelName = mapFilePath;
        crumblingPlatforms.clear();
        exitDoorCells.clear();
        exitDoorVisualShowsOpen = false;
        requiredTrinketIds.clear();
        blazeRects.clear();
        blazeStateTime = 0f;

        currentLevel.map = assets.getCurrentLevel();

        // Parse the "mandatory" property from the Tiled map (comma-separated powerup type ids).
        mandatoryPowerupIds.clear();
        // The property is optional: a missing or empty value leaves the set empty.
        String mandatoryProps = currentLevel.map.getProperties().get("mandatory", String.class);
        if (mandatoryProps != null && !mandatoryProps.isEmpty()) {
            // All whitespace is removed before splitting, so " dash , jump,,x" becomes dash, jump
            // and x; the empty piece between the double comma is skipped by the isEmpty check.
            String[] powerupDefs = mandatoryProps.replaceAll("\\s+", "").split(",");
            for (String def : powerupDefs) {
                if (!def.isEmpty()) {
                    mandatoryPowerupIds.add(def);
                }
            }
        }

        // One renderer is created on the first load and reused afterwards with only its map
        // swapped; the unit scale 1/PPM makes it draw tiles in the same world units as the bodies.
        if (renderer == null) {
            renderer = new TowerMapRenderer(currentLevel.map,
                    batch,
                    1f / physics.getPPM());
        } else {
            renderer.setMap(currentLevel.map);
        }

        nextLevelName = currentLevel.map.getProperties().get("nextLevel", String.class);

        // Spawns are extracted first, then collision bodies, then exit door cells; only
        // cacheExitDoorTiles and the crumbling branch read the grid, and both need the map values
        // as loaded.
        extractSpawns();
        extractCollisions();
        cacheExitDoorTiles();

        levelChangePending = false;
        gameCompletePending = false;
    }

    public String getCurrentLevelName() {
        return currentLevelName;
    }

    /**
     * Turns each rectangle on the Collisions layer into one static box body with one fixture,
     * choosing sensor status, filter bits and user data from the object's type property; other
     * object shapes are ignored.
     */
    private void extractCollisions() {
        MapLayer collisionLayer = currentLevel.map.getLayers().get("Collisions");
        if (collisionLayer == null) return;

        BodyDef bDef = new BodyDef();
        PolygonShape shape = new PolygonShape();
        FixtureDef fDef = new FixtureDef();

        float ppm = physics.getPPM();
        World world = physics.getWorld();

        // bDef, fDef and shape are reused for every object, so every branch below sets both filter
        // fields and isSensor is reassigned each time; otherwise values would carry over from the
        // previous object.
        for (MapObject object : collisionLayer.getObjects()) {
            if (object instanceof RectangleMapObject) {
                Rectangle rect = ((RectangleMapObject) object).getRectangle();

                bDef.type = BodyDef.BodyType.StaticBody;
                // Box2D positions a box by its center while the map rectangle is given by its
                // corner, so half the size is added. With x=64, y=32, w=32, h=16 and PPM 32 the
                // center is (2.5, 1.25) and the half-extents set below are 0.5 and 0.25.
                bDef.position.set(
                        (rect.getX() + rect.getWidth() / 2) / ppm,
                        (rect.getY() + rect.getHeight() / 2) / ppm
                );

                Body body = world.createBody(bDef);
                String objectType = object.getProperties().get("type", String.class);
                // A missing type gives null here; the equals checks below put the literal first,
                // so null falls through to the default wall branch.
                body.setUserData(objectType);

                shape.setAsBox(rect.getWidth() / 2 / ppm, rect.getHeight() / 2 / ppm);
                fDef.shape = shape;

                // Determine sensor status
                boolean isSensor = "spikeHazard".equals(objectType) ||
                        "exit".equals(objectType) || "blazeHazard".equals(objectType);
                // Spike, blaze and exit fixtures are sensors, which report contacts without
                // pushing bodies apart.
                fDef.isSensor = isSensor;

                // Object to store in fixture userData
                // Default to the tile type string
                Object finalUserData = objectType;

                // Box2D lets two fixtures collide only when each one's category bits overlap the
                // other's mask bits, so hazards get a different category and mask from the solid
                // tiles, which all share the same pair.
                if ("spikeHazard".equals(objectType) || "blazeHazard".equals(objectType)) {
                    // Hazard filter
                    fDef.filter.categoryBits = 0x0020;
                    fDef.filter.maskBits = 0x0044;
                    if ("blazeHazard".equals(objectType)) {
                        // The rectangle is copied so the stored hazard area does not depend on the
                        // map object afterwards.
                        blazeRects.add(new Rectangle(rect));
                    }

                } else if ("platform".equals(objectType)) {
                    fDef.filter.categoryBits = 0x0001;
                    fDef.filter.maskBits = 0x004A;

                } else if ("crumbling".equals(objectType)) {
                    fDef.filter.categoryBits = 0x0001;
                    fDef.filter.maskBits = 0x004A;

                    // Create our custom object with the level constants
                    CrumblingPlatform cp = new CrumblingPlatform(body, constants);

                    // Calculate map grid position
                    TowerMap map = currentLevel.map;
                    // The grid cell comes from the rectangle's corner divided by the tile size;
                    // with x=96 and tileWidth 32 the column is 3. Only that one cell is cleared
                    // and restored, even when the rectangle spans more tiles.
                    cp.col = (int) (rect.getX() / map.tileWidth);
                    cp.row = (int) (rect.getY() / map.tileHeight);
                    // The tile is saved now, while the grid still holds it, because update()
                    // writes 0 into this cell while the platform is broken.
                    cp.originalTileId = map.mapGrid[cp.row][cp.col];

                    finalUserData = cp;
                    // The body's user data is replaced by the platform object, so body and fixture
                    // both point to it instead of the type string.
                    body.setUserData(cp); // Also update body user data

                    crumblingPlatforms.add(cp);

                } else {
                    // Default Platform/Wall
                    fDef.filter.categoryBits = 0x0001;
                    fDef.filter.maskBits = 0x004A;
                }
                
                // Box2D copies the shape into the fixture, which is why one PolygonShape can be
                // reused across the loop.
                Fixture fixture = body.createFixture(fDef);
                fixture.setUserData(finalUserData);
                
                currentLevel.collisionBodies.add(body);
            }
        }

        // Disposed once, after all fixtures have been created from it.
        shape.dispose();
    }

    /** Exit door tile position together with its locked raw grid value. */
    private static final class ExitDoorCell {
        int row;
        int col;
        /**
         * Full grid value, including the upper flag bits, so the locked tile can be restored
         * exactly.
         */
        int lockedRaw;
    }

    /**
     * Records every non-empty grid cell that lies under an exit rectangle, clamped to the map
     * bounds, so the door tiles can be swapped later without searching the map again.
     */
    private void cacheExitDoorTiles() {
        TowerMap map = currentLevel.map;
        MapLayer collisionLayer = map.getLayers().get("Collisions");
        if (collisionLayer == null) {
            return;
        }

        int tw = map.tileWidth;
        int th = map.tileHeight;

        for (MapObject object : collisionLayer.getObjects()) {
            if (!(object instanceof RectangleMapObject)) {
                continue;
            }
            if (!"exit".equals(object.getProperties().get("type", String.class))) {
                continue;
            }
            Rectangle rect = ((RectangleMapObject) object).getRectangle();

            int colMin = Math.max(0, (int) (rect.getX() / tw));
            // The small epsilon keeps an edge that lies exactly on a tile boundary out of the next
            // cell: x=32, width=32, tw=32 gives (64-0.001)/32, so colMax is 1, the same as colMin.
            int colMax = Math.min(map.mapWidth - 1, (int) ((rect.getX() + rect.getWidth() - 0.001f) / tw));
            int rowMin = Math.max(0, (int) (rect.getY() / th));
            int rowMax = Math.min(map.mapHeight - 1, (int) ((rect.getY() + rect.getHeight() - 0.001f) / th));

            for (int row = rowMin; row <= rowMax; row++) {
                for (int col = colMin; col <= colMax; col++) {
                    int raw = map.mapGrid[row][col];
                    // The low 29 bits hold the tile id and the upper three bits hold flags, so the
                    // mask compares ids without the flags.
                    int baseId = raw & 0x1fffffff;
                    // Id 0 is an empty cell, and a swap there would draw a tile where the map has
                    // none.
                    if (baseId == 0) {
                        continue;
                    }
                    ExitDoorCell cell = new ExitDoorCell();
                    cell.row = row;
                    cell.col = col;
                    cell.lockedRaw = raw;
                    exitDoorCells.add(cell);
                }
            }
        }
    }

    /**
     * Swaps exit door tiles on the render grid when the open/closed visual must change.
     * Open door uses base id {@code lockedBase + 2}; the upper flag bits are kept.
     */
    public void syncExitDoorOpenVisual(boolean allTrinketsCollected) {
        // No level, no map or no exit tiles means there is nothing to swap.
        if (currentLevel == null || currentLevel.map == null || exitDoorCells.size == 0) {
            return;
        }
        // The grid is rewritten only when the requested state differs from the one already shown,
        // so calling this every frame with the same value does nothing.
        if (allTrinketsCollected == exitDoorVisualShowsOpen) {
            return;
        }
        exitDoorVisualShowsOpen = allTrinketsCollected;
        TowerMap map = currentLevel.map;
        for (ExitDoorCell cell : exitDoorCells) {
            if (allTrinketsCollected) {
                int lockBase = cell.lockedRaw & 0x1fffffff;
                // The open tile is taken to sit two ids after the locked one; for example, a
                // locked base of 57 becomes 59, and the original flag bits are ORed back on.
                int openBase = lockBase + 2;
                map.mapGrid[cell.row][cell.col] = openBase | (cell.lockedRaw & ~0x1fffffff);
            } else {
                // Going back to closed writes the cached value, which restores the tile and its
                // flags exactly.
                map.mapGrid[cell.row][cell.col] = cell.lockedRaw;
            }
        }
    }

    /**
     * Reads the Entities layer, converts each named object's pixel position to world units and
     * adds enemies and items to the current level, choosing the kind from the object's name.
     */
    private void extractSpawns() {
        MapLayer entityLayer = currentLevel.map.getLayers().get("Entities");
        if (entityLayer == null) return;

        MapObjects objects = entityLayer.getObjects();
        float ppm = physics.getPPM();

        // Special handling for Player Spawn
        MapObject playerObj = objects.get("playerSpawn");
        // get(name) finds an object by name; with no playerSpawn object, the level keeps its
        // default spawn vector.
        if (playerObj != null) {
            float x = playerObj.getProperties().get("x", Float.class) / ppm;
            float y = playerObj.getProperties().get("y", Float.class) / ppm;
            currentLevel.playerSpawn.set(x, y);
        }

        for (MapObject object : objects) {
            String name = object.getName();
            // Unnamed objects are skipped here, before the switch, which would throw on a null
            // string.
            if ("playerSpawn".equals(name) || name == null) continue;

            // Object position in world units
            float x = object.getProperties().get("x", Float.class) / ppm;
            float y = object.getProperties().get("y", Float.class) / ppm;

            // Names with no matching case are ignored, because the switch has no default.
            switch (name) {
                case "bunnySpawn": {
                    Enemy bunny = new Enemy(enemyConstants.get("dustBunny"), "dustBunny");
                    // Adjust for body height: physics spawns at center, enemy origin is bottom
                    float bunnyShapeHeight = enemyConstants.get("dustBunny").height / (ppm * 2);
                    // With a 32-pixel definition height and PPM 32, the spawn is raised by 0.5
                    // world units so the body's center sits half its height above the marker.
                    bunny.spawnPos = new Vector2(x, y + bunnyShapeHeight);
                    currentLevel.enemies.add(bunny);
                    break;
                }
                case "fireBugSpawn": {
                    Enemy fireBug = new Enemy(enemyConstants.get("fireBug"), "fireBug");
                    fireBug.spawnPos = new Vector2(x, y);
                    currentLevel.enemies.add(fireBug);
                    break;
                }
                case "batSpawn": {
                    Enemy bat = new Enemy(enemyConstants.get("bat"), "bat");
                    bat.spawnPos = new Vector2(x, y);
                    currentLevel.enemies.add(bat);
                    break;
                }
                case "spiderSpawn": {
                    Enemy spider = new Enemy(enemyConstants.get("spider"), "spider");
                    spider.spawnPos = new Vector2(x, y);
                    currentLevel.enemies.add(spider);
                    break;
                }
                case "slimeSnailSpawn": {
                    Enemy snail = new Enemy(enemyConstants.get("slimeSnail"), "slimeSnail");
                    // Adjust for body height: physics spawns at center, enemy origin is bottom
                    float snailShapeHeight = enemyConstants.get("slimeSnail").height / (ppm * 2);
                    snail.spawnPos = new Vector2(x, y + snailShapeHeight);
                    currentLevel.enemies.add(snail);
                    break;
                }
                case "dashPowerupSpawn": {
                    Constants.WorldItemDef def = worldItemConstants.get("dashPowerup");
                    // The id depends on map name and rounded position, so the same spawn gets the
                    // same id each time this map loads.
                    String instanceId = generateSpawnId("dashPowerup", x, y);
                    // Dash and jump power-ups use the longer constructor that also carries level,
                    // mergesInto and splitsInto from the definition.
                    WorldItem item = new WorldItem(instanceId, def.type, def.icon, def.cbIcon, 
                                                  def.shape, def.level, def.mergesInto, 
                                                  def.splitsInto, 0, x, y, def.respawnTime);
                    item.setCBInWorldIconPath(def.cbInWorldIcon);
                    item.setInWorldIconPath(def.inWorldIcon);
                    currentLevel.items.add(item);
                    break;
                }
                case "jumpPowerupSpawn": {
                    Constants.WorldItemDef def = worldItemConstants.get("jumpPowerup");
                    String instanceId = generateSpawnId("jumpPowerup", x, y);
                    WorldItem item = new WorldItem(instanceId, def.type, def.icon, def.cbIcon, 
                                                  def.shape, def.level, def.mergesInto, 
                                                  def.splitsInto, 0, x, y, def.respawnTime);
                    item.setCBInWorldIconPath(def.cbInWorldIcon);
                    item.setInWorldIconPath(def.inWorldIcon);
                    currentLevel.items.add(item);
                    break;
                }
                case "bigPowerup": {
                    Constants.WorldItemDef def = worldItemConstants.get("bigPowerup");
                    String instanceId = generateSpawnId("bigPowerup", x, y);
                    // The other items use the shorter constructor, without level, merge or split
                    // data.
                    WorldItem item = new WorldItem(instanceId, def.type, def.icon, def.cbIcon, 
                                                  def.shape, 0, x, y, def.respawnTime);
                    item.setCBInWorldIconPath(def.cbInWorldIcon);
                    item.setInWorldIconPath(def.inWorldIcon);
                    currentLevel.items.add(item);
                    break;
                }
                case "smallPowerup": {
                    Constants.WorldItemDef def = worldItemConstants.get("smallPowerup");
                    String instanceId = generateSpawnId("smallPowerup", x, y);
                    WorldItem item = new WorldItem(instanceId, def.type, def.icon, def.cbIcon, 
                                                  def.shape, 0, x, y, def.respawnTime);
                    item.setCBInWorldIconPath(def.cbInWorldIcon);
                    item.setInWorldIconPath(def.inWorldIcon);
                    currentLevel.items.add(item);
                    break;
                }
                case "ringTrinketSpawn": {
                    // The trinket kind comes from the position, so the same map always places the
                    // same trinket kinds at the same spots.
                    String trinketDefId = getDeterministicTrinketType(x, y);
                    Constants.WorldItemDef def = worldItemConstants.get(trinketDefId);
                    // An unknown chosen kind falls back to ringTrinket; if that definition is also
                    // missing, def stays null.
                    if (def == null) {
                        trinketDefId = "ringTrinket";
                        def = worldItemConstants.get(trinketDefId);
                    }
                    String instanceId = generateSpawnId(trinketDefId, x, y);
                    WorldItem item = new WorldItem(instanceId, def.type, def.icon, def.cbIcon, 
                                                  def.shape, 0, x, y, def.respawnTime);
                    item.setCBInWorldIconPath(def.cbInWorldIcon);
                    item.setInWorldIconPath(def.inWorldIcon);
                    currentLevel.items.add(item);
                    // Only trinkets are recorded as required, by their instance ids, which are the
                    // same ids the items carry.
                    requiredTrinketIds.add(instanceId);
                    break;
                }
                case "healItemSpawn": {
                    Constants.WorldItemDef def = worldItemConstants.get("healItem");
                    String instanceId = generateSpawnId("healItem", x, y);
                    WorldItem item = new WorldItem(instanceId, def.type, def.icon, def.cbIcon, def.shape, 0, x, y, def.respawnTime);
                    item.setCBInWorldIconPath(def.cbInWorldIcon);
                    item.setInWorldIconPath(def.inWorldIcon);
                    currentLevel.items.add(item);
                    break;
                }
            }
        }
    }

    /**
     * Required trinket ids for the current level. Cleared when a new level is loaded.
     */
    public ObjectSet<String> getRequiredTrinketIds() {
        // The live set is returned, so it will be cleared and refilled by the next loadLevel.
        return requiredTrinketIds;
    }

    /**
     * Mandatory power-up type ids for the current level (from the map property). Cleared on loadLevel.
     */
    public ObjectSet<String> getMandatoryPowerupIds() {
        return mandatoryPowerupIds;
    }

    /**
     * Runs each platform through two timed stages: when a crumbling platform's timer reaches zero
     * it breaks, and when a broken platform's timer reaches zero it is rebuilt. Time past zero is
     * not carried over into the next stage.
     */
    public void update(float delta) {
        if (currentLevel != null) {
            for (CrumblingPlatform cp : crumblingPlatforms) {
                if (cp.isBroken) {
                    cp.timer -= delta;
                    // Rebuilding turns the body back on and writes the saved tile back, so the
                    // platform collides and draws again.
                    if (cp.timer <= 0) {
                        cp.isBroken = false;
                        cp.isCrumbling = false;
                        cp.body.setActive(true);
                        // Restore map tile
                        currentLevel.map.mapGrid[cp.row][cp.col] = cp.originalTileId;
                    }
                } else if (cp.isCrumbling) {
                    cp.timer -= delta;
                    if (cp.timer <= 0) {
                        cp.isBroken = true;
                        // The timer is reloaded with the respawn time, so the broken stage lasts
                        // respawnDuration from this frame.
                        cp.timer = cp.respawnDuration;
                        cp.body.setActive(false);
                        // Clear the map tile while broken
                        currentLevel.map.mapGrid[cp.row][cp.col] = 0; 
                    }
                }
            }
        }
        // The blaze clock keeps running even with no level loaded; the looping animation does not
        // need it reset.
        blazeStateTime += delta;
    }

    /**
     * Draws the level tiles only.
     */
    public void render(OrthographicCamera camera) {
        // Nothing is drawn before the first loadLevel, because the renderer is created there.
        if (renderer == null) return;
        
        // Render only the map (tiles)
        renderer.setView(camera);
        renderer.render();
    }

    /**
     * Draws the current fire frame stretched over each blaze rectangle, converted from pixels to
     * world units; it is a no-op without an animation or with no blaze hazards.
     */
    public void renderHazards() {
        if (blazeAnimation == null || blazeRects.isEmpty()) return;
        float ppm = physics.getPPM();
        // Because the animation loops, a growing state time keeps cycling through the frames.
        TextureRegion frame = blazeAnimation.getKeyFrame(blazeStateTime);
        for (Rectangle rect : blazeRects) {
            batch.draw(frame, rect.x / ppm, rect.y / ppm, rect.width / ppm, rect.height / ppm);
        }
    }

    public Vector2 getPlayerSpawn() {
        return currentLevel.playerSpawn;
    }

    public String getCurrentLevelPath() {
        return currentLevel != null ? currentLevel.levelName : null;
    }

    public Array<Enemy> getEnemies() {
        return currentLevel.enemies;
    }

    public Array<WorldItem> getWorldItems() {
        return currentLevel.items;
    }

    /**
     * Uses the map's size in tiles and its tile size in pixels; 40 tiles of 32 pixels at PPM 32
     * gives 40 world units. It returns 0 before any level is loaded.
     */
    public float getLevelWidth() {
        if (currentLevel != null && currentLevel.map != null) {
            int mapWidth = currentLevel.map.getProperties().get("width", Integer.class);
            int tileWidth = currentLevel.map.getProperties().get("tilewidth", Integer.class);
            return (mapWidth * tileWidth) / physics.getPPM();
        }
        return 0;
    }

    public float getLevelHeight() {
        if (currentLevel != null && currentLevel.map != null) {
            int mapHeight = currentLevel.map.getProperties().get("height", Integer.class);
            int tileHeight = currentLevel.map.getProperties().get("tileheight", Integer.class);
            return (mapHeight * tileHeight) / physics.getPPM();
        }
        return 0;
    }

    /** World units; matches Tiled tile size and the map render scale. */
    public float getTileWidthWorld() {
        if (currentLevel != null && currentLevel.map != null) {
            int tileWidth = currentLevel.map.getProperties().get("tilewidth", Integer.class);
            // For example, 32-pixel tiles at PPM 32 give 1 world unit.
            return tileWidth / physics.getPPM();
        }
        return 0;
    }

    /**
     * Only records the request; no level is loaded here, and a map with no next level marks the
     * game complete instead.
     */
    public void loadNextLevel() {
        if (nextLevelName != null && !nextLevelName.isEmpty()) {
            levelChangePending = true;
        } else {
            gameCompletePending = true;
        }
    }

    /**
     * Performs a pending change by loading nextLevelName; loadLevel resets the flag, so a second
     * call returns false.
     */
    public boolean ensureLevelChange() {
        if (levelChangePending) {
            loadLevel(nextLevelName);
            return true;
        }
        return false;
    }

    public boolean checkLevelChange() {
        return levelChangePending;
    }

    public boolean isGameComplete() {
        return gameCompletePending;
    }

    /**
     * Read-and-clear: returns true at most once per completion request.
     */
    public boolean consumeGameComplete() {
        boolean wasComplete = gameCompletePending;
        gameCompletePending = false;
        return wasComplete;
    }

    /**
     * Raises the global instance counter to at least {@code min}.
     */
    public static void setInstanceCounterAtLeast(int min) {
        // Never lowers the counter: with the counter at 5, min 3 leaves it at 5 and min 8 raises
        // it to 8.
        if (globalInstanceCounter < min) {
            globalInstanceCounter = min;
        }
    }

    /** Resets the global instance counter to zero. */
    public static void resetInstanceCounter() {
        globalInstanceCounter = 0;
    }
    
    /**
     * Deterministic trinket type from world position, for stable layouts per level.
     */
    private String getDeterministicTrinketType(float x, float y) {
        // Integer overflow in the multiply and add wraps, as Java guarantees; at (0, 0) both bit
        // patterns are 0, so the seed is 0 and ringTrinket is chosen.
        int seed = Math.abs(Float.floatToIntBits(x) * 31 + Float.floatToIntBits(y) * 17);
        return TRINKET_DEF_IDS[seed % TRINKET_DEF_IDS.length];
    }

    /**
     * Generates a unique instance ID for a world item.
     * Format: {typekey}#{mapname}_{x}_{y}
     */
    private String generateSpawnId(String type, float x, float y) {
        // Clean map name (strip directory and extension)
        String cleanMap = currentLevelName;
        // For example, levels/tower1.tmx with type healItem at (3.4, 7.6) becomes tower1, giving
        // healItem#tower1_3_8.
        int slash = cleanMap.lastIndexOf('/');
        if (slash >= 0) cleanMap = cleanMap.substring(slash + 1);
        int dot = cleanMap.lastIndexOf('.');
        // Only the last dot is removed, so a name like a.b.tmx keeps a.b.
        if (dot >= 0) cleanMap = cleanMap.substring(0, dot);
        
        // Round coordinates to integers for ID stability
        return type + "#" + cleanMap + "_" + Math.round(x) + "_" + Math.round(y);
    }

}
