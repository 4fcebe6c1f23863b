package edu.nornedor.cis3152.towerofthetail.inventory;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.viewport.Viewport;

import edu.nornedor.cis3152.towerofthetail.Assets;
import edu.nornedor.cis3152.towerofthetail.Constants;
import edu.nornedor.cis3152.towerofthetail.GameSettings;
import edu.nornedor.cis3152.towerofthetail.InputController;
import edu.nornedor.cis3152.towerofthetail.Silhouette;
import edu.nornedor.cis3152.towerofthetail.SoundController;
import edu.nornedor.cis3152.towerofthetail.models.BaseItemOrigin;
import edu.nornedor.cis3152.towerofthetail.models.InventoryGrid;
import edu.nornedor.cis3152.towerofthetail.models.InventoryItem;
import edu.nornedor.cis3152.towerofthetail.models.WorldItem;
import edu.nornedor.cis3152.towerofthetail.physics.PhysicsController;
import edu.nornedor.cis3152.towerofthetail.save.InventorySnapshot;
import edu.nornedor.gdiac.graphics.SpriteBatch;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Coordinates inventory interaction and world-item nearby flow.
 *
 * Owns the inventory grid and the InventoryInteractionController for drag/drop
 * and drawing. Manages a nearby-items strip (world items within range of the
 * player), level play state (required trinkets, mandatory powerups),
 * HUD session totals, and damage/softlock.
 */
public class InventoryController implements InventoryInteractionListener {
    /** The inventory grid (rows, cols, cells, broken state). */
    private final InventoryGrid grid;
    /** Handles input, selection, drag/drop; draws the grid and selection UI. */
    private final InventoryInteractionController interaction;
    /** Physics controller used for world item bodies and outline scaling. */
    private final PhysicsController physics;
    private final SoundController soundController;

    /** Trinket ids required this level. */
    private final ObjectSet<String> requiredTrinketIds = new ObjectSet<>();

    /** Powerup ids that are mandatory for the level (must fit in inventory). */
    private final ObjectSet<String> mandatoryPowerupIds = new ObjectSet<>();

    /** Cumulative base trinket total, stored in and restored from snapshots. */
    private int cumulativeBaseTotal = 0;
    /** Cumulative base trinket collected count, stored in and restored from snapshots. */
    private int cumulativeBaseCollected = 0;

    private final float maxNearbyTiles;
    private final float powerupHighlightA;
    private final int nearbyBarSlots;

    /** Current nearby-items display list (shown in the bar below the grid). */
    private final Array<InventoryItem> nearbyItems = new Array<>();

    /** World item ids the player has picked up (removed from the world on the next update). */
    private final ObjectSet<String> pickedUpWorldItemIds = new ObjectSet<>();

    /** Items dropped from the grid this frame; converted to WorldItems next update. */
    private final Array<InventoryItem> droppedFromGrid = new Array<>();

    private final ObjectIntMap<String> layoutPowerupPlacementSeq = new ObjectIntMap<>();
    private int nextLayoutPowerupPlacementSeq = 0;

    /** Tile size of the world; set when updateWorldItems runs with a positive tile size. */
    private float lastWorldTileSize = 0f;

    private Array<WorldItem> currentWorldItems;
    /** Set when an item is lifted from nearby (for sound); cleared by pollItemPickedUp. */
    private boolean itemPickedUpThisFrame = false;
    /** When false, the grid is hidden and only auto-equip runs. */
    private boolean inventoryVisible = true;

    /** Lookup table mapping a base item ID to its definition properties. */
    private HashMap<String, Constants.WorldItemDef> worldItemDefs;

    /** Softlock state */
    private boolean isSoftlocked = false;

    /** Overall damage taken (cells broken) this run. */
    private int runDamageTiles;

    /** Passive grid regeneration settings */
    private final float regenerationInterval;
    /** Countdown to the next passive heal while softlocked */
    private float softlockHealTimer = 0f;
    /** Grace period before regeneration begins after stopping */
    private final float regenerationDelay;
    /** Countdown; regeneration only runs when this reaches zero */
    private float softlockDelayTimer = 0f;

    /**
     *
     * @param input Input state used by InventoryInteractionController.
     * @param viewport Viewport used for input/world mapping and drawing.
     * @param constants Inventory constants (grid size, colors, shapes).
     * @param physics PhysicsController injected so the controller can render
     * WorldItem bodies (shadow/outline/highlight pass) without duplicating
     * rendering + physics code.
     * @param soundController soundController
     */
    public InventoryController(InputController input, Viewport viewport, Constants.InventoryController constants,
                               PhysicsController physics, SoundController soundController, Assets assets, HashMap<String, Constants.WorldItemDef> worldItemDefs) {
        this.worldItemDefs = worldItemDefs;
        this.physics = physics;
        this.soundController = soundController;
        int gridRows = constants.gridRows;
        int gridCols = constants.gridCols;
        int layoutLCutoutShortEnd = constants.layoutLCutoutShortEnd;
        this.maxNearbyTiles = constants.maxNearbyTiles;
        this.powerupHighlightA = constants.powerupHighlightA;
        this.nearbyBarSlots = constants.nearbyBarCells;
        this.regenerationInterval = constants.regenerationInterval;
        this.regenerationDelay = constants.regenerationDelay;
        this.grid = new InventoryGrid(gridRows, gridCols, layoutLCutoutShortEnd, constants.emptyCellBias);
        this.interaction = new InventoryInteractionController(input, viewport, grid, constants, nearbyItems, this, soundController, assets, worldItemDefs);
    }

    /**
     * Highest '#' suffix among the items, or -1 if the list is empty or no id has a numeric
     * suffix.
     */
    private static int maxInstanceSuffix(Array<InventoryItem> items) {
        int m = -1;
        for (InventoryItem it : items) {
            int u = parseTrailingInstanceIndex(it.getId());
            if (u > m) {
                m = u;
            }
        }
        return m;
    }

    /**
     * Returns the integer after the first '#', or -1 when there is no '#', nothing follows it, or
     * the tail is not a number. Example: "rock#5" gives 5, and "rock#debug_1" gives -1.
     */
    private static int parseTrailingInstanceIndex(String id) {
        int u = id.indexOf('#');
        if (u < 0 || u >= id.length() - 1) {
            return -1;
        }
        try {
            return Integer.parseInt(id.substring(u + 1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Draws {@code tex} axis-aligned at world center ({@code cx},{@code cy}) with uniform scale so the longest
     * side fits {@code maxSide}. Preserves aspect ratio. Does not apply any rotation
     * (inventory art is always drawn upright).
     */
    private static void drawTextureFitInSquare(
        SpriteBatch batch, Texture tex, float cx, float cy, float maxSide) {
        float tw = tex.getWidth();
        float th = tex.getHeight();
        if (tw <= 0f || th <= 0f) {
            return;
        }
        // Example: a 64x32 texture with maxSide 1 draws at 1 x 0.5.
        float scale = Math.min(maxSide / tw, maxSide / th);
        float w = tw * scale;
        float h = th * scale;
        batch.draw(tex, cx - w * 0.5f, cy - h * 0.5f, w, h);
    }

    /**
     * Item types that get a {@link Silhouette} outline on the ground when in reach.
     * Any new item type with on-map art you want outlined should be added here.
     */
    private static boolean isGroundHighlightType(String type) {
        return "powerup".equals(type) || "trinket".equals(type) || "heal".equals(type);
    }

    /**
     * Silhouette outline + fill for powerups, trinkets, and heals when in nearby-bar reach.
     * The outline is {@link Silhouette}'s base shadow texture + tint (thin ring on the icon alpha).
     */
    private void drawGroundItemWithOutline(SpriteBatch batch, Texture tex, float cx, float cy, float maxSide) {
        float tw = tex.getWidth();
        float th = tex.getHeight();
        if (tw <= 0f || th <= 0f) {
            return;
        }
        float scale = Math.min(maxSide / tw, maxSide / th);
        float w = tw * scale;
        float h = th * scale;
        float left = cx - w * 0.5f;
        float bottom = cy - h * 0.5f;
        Silhouette.drawTexture(batch, tex, left, bottom, w, h, physics.getPPM(), powerupHighlightA);
        batch.draw(tex, left, bottom, w, h);
    }

    /**
     * True if this world item is within the nearby-bar proximity radius (same as
     * {@link #updateNearbyWorldItems}: squared distance &lt;= (maxNearbyTiles * tileSize)^2).
     * Must match bar eligibility so we do not highlight powerups still on the ground out of reach.
     * The item currently dragged from the nearby bar is never highlighted.
     */
    private boolean isWithinNearbyBarReach(WorldItem wi, float playerX, float playerY) {
        // Nothing counts as in reach until a positive tile size has been seen.
        if (lastWorldTileSize <= 0f) {
            return false;
        }
        // An item must not be seen on ground while dragged
        String draggingFromBarId = interaction.getDraggingFromBarId();
        // The item dragged out of the bar gets no highlight, matching how the bar skips it.
        if (draggingFromBarId != null && draggingFromBarId.equals(wi.getId())) {
            return false;
        }
        float maxDist = maxNearbyTiles * lastWorldTileSize;
        float maxDist2 = maxDist * maxDist;
        float dx = wi.getX() - playerX;
        float dy = wi.getY() - playerY;
        return dx * dx + dy * dy <= maxDist2;
    }

    /**
     * Ensures the inner interaction controller recalculates cell size and offsets to
     * match current window dimensions.
     */
    public void resize() {
        interaction.resize();
    }

    /**
     * Called once per frame. Delegates to InventoryInteractionController.update when the
     * inventory is visible (otherwise only auto-equip runs), syncs the layout, and runs
     * passive regeneration while softlocked.
     */
    public void update(float dt, boolean isPlayerMoving) {
        if (inventoryVisible) {
            interaction.update(dt);
        } else {
            interaction.updateAutoEquipOnly();
        }
        syncInventoryLayout();

        // Passive healing loop
        if (isSoftlocked && regenerationInterval > 0f) {
            // Moving restarts the full grace delay. Healing runs only while the player stays still
            // for regenerationDelay seconds, then once every regenerationInterval.
            if (isPlayerMoving) {
                // Moving resets the grace period
                softlockDelayTimer = regenerationDelay;
            } else if (softlockDelayTimer > 0f) {
                // Still in grace window from a recent stop
                softlockDelayTimer -= dt;
            } else {
                // Stationary past grace delay — tick the heal timer
                softlockHealTimer -= dt;
                if (softlockHealTimer <= 0f) {
                    if (grid.healAdjacentOrRandom()) {
                        soundController.playHeal();
                        // A successful heal may free enough space to clear softlock, which stops
                        // further healing.
                        evaluateSoftlock(); // Silent check to see if we freed space
                    }
                    // The interval restarts even when no cell could be healed.
                    softlockHealTimer = regenerationInterval;
                }
            }
        }
    }

    /** Toggle quick view mode (inventory visibility). */
    public void toggleInventory() {
        inventoryVisible = !inventoryVisible;
    }

    /** Whether inventory is visible (quick view mode). */
    public boolean isInventoryVisible() {
        return inventoryVisible;
    }

    private void syncInventoryLayout() {
        // Layout changes are held off while an item is dragged, so the grid is not reshaped under
        // the held item.
        if (interaction.getDraggingItem() != null) {
            return;
        }
        // Evicts first so that at most one layout powerup type remains before the mode is chosen.
        // Otherwise LARGE would always win over SMALL.
        evictOlderLayoutPowerupIfBothPresent();
        InventoryLayoutMode desired = resolveDesiredLayoutMode();
        // Items that no longer fit the new layout come back here. They are queued to be dropped in
        // the world on the next updateWorldItems.
        Array<InventoryItem> dropped = grid.applyLayoutMode(desired);
        for (InventoryItem item : dropped) {
            droppedFromGrid.add(item);
        }
    }

    private InventoryLayoutMode resolveDesiredLayoutMode() {
        // A big powerup takes priority over a small one when choosing the mode.
        if (grid.containsIdPrefix("bigPowerup")) {
            return InventoryLayoutMode.LARGE;
        }
        if (grid.containsIdPrefix("smallPowerup")) {
            return InventoryLayoutMode.SMALL;
        }
        return InventoryLayoutMode.STANDARD;
    }

    private void evictOlderLayoutPowerupIfBothPresent() {
        Array<InventoryItem> bigs = new Array<>();
        Array<InventoryItem> smalls = new Array<>();
        for (InventoryItem item : grid.getDistinctPlacedItems()) {
            String id = item.getId();
            if (id.startsWith("bigPowerup")) {
                bigs.add(item);
            } else if (id.startsWith("smallPowerup")) {
                smalls.add(item);
            }
        }
        if (bigs.isEmpty() || smalls.isEmpty()) {
            return;
        }
        int maxBigSeq = maxPlacementSeq(bigs);
        int maxSmallSeq = maxPlacementSeq(smalls);
        boolean keepBig;
        // The most recently placed group from the bar wins. Ids never placed from the bar count as
        // -1.
        if (maxBigSeq != maxSmallSeq) {
            keepBig = maxBigSeq > maxSmallSeq;
        } else {
            // If placement order ties (for example, both -1 after a load), the higher '#' instance
            // suffix wins. If that also ties, the small powerup is kept.
            int maxBigInst = maxInstanceSuffix(bigs);
            int maxSmallInst = maxInstanceSuffix(smalls);
            if (maxBigInst != maxSmallInst) {
                keepBig = maxBigInst > maxSmallInst;
            } else {
                // Full tie: the big group is evicted.
                keepBig = false;
            }
        }
        Array<InventoryItem> toRemove = keepBig ? smalls : bigs;
        for (InventoryItem loser : toRemove) {
            int[] tl = grid.getItemTopLeft(loser);
            if (tl == null) {
                continue;
            }
            InventoryItem removed = grid.clearItemAt(tl[0], tl[1]);
            if (removed != null) {
                droppedFromGrid.add(removed);
            }
        }
    }

    private int maxPlacementSeq(Array<InventoryItem> items) {
        int m = -1;
        for (InventoryItem it : items) {
            int s = layoutPowerupPlacementSeq.get(it.getId(), -1);
            if (s > m) {
                m = s;
            }
        }
        return m;
    }

    public void drawGrid(SpriteBatch batch) {
        interaction.drawGrid(batch);
    }

    /**
     * Gets the Dash powerup multiplier based on the highest equipped stacked dash.
     * Mirrors the Jump scale logic.
     */
    public float getDashScale() {
        // The same item fills several cells, so seen makes sure each instance is counted once.
        ObjectSet<InventoryItem> seen = new ObjectSet<>();
        InventoryItem best = null;

        for (int r = 0; r < grid.getRows(); r++) {
            for (int c = 0; c < grid.getCols(); c++) {
                InventoryItem item = grid.get(r, c);
                if (item != null && item.getId().startsWith("dashPowerup") && seen.add(item)) {
                    if (best == null || item.getLevel() > best.getLevel()) {
                        best = item;
                    }
                }
            }
        }

        if (best == null) return 1f;

        // Assumes the equipped id contains '#'. If it does not, indexOf returns -1 and substring
        // throws.
        String defId = best.getId().substring(0, best.getId().indexOf('#'));
        Constants.WorldItemDef def = worldItemDefs.get(defId);

        // A missing def or a non-positive scale gives the neutral multiplier 1.
        return (def != null && def.scale > 0f) ? def.scale : 1f;
    }

    /**
     * Gets the Jump powerup multiplier based on the highest equipped stacked jump.
     */
    public float getJumpScale() {
        ObjectSet<InventoryItem> seen = new ObjectSet<>();
        InventoryItem best = null;

        for (int r = 0; r < grid.getRows(); r++) {
            for (int c = 0; c < grid.getCols(); c++) {
                InventoryItem item = grid.get(r, c);
                if (item != null && item.getId().startsWith("jumpPowerup") && seen.add(item)) {
                    if (best == null || item.getLevel() > best.getLevel()) {
                        best = item;
                    }
                }
            }
        }

        if (best == null) return 1f;

        // Same '#' assumption as in getDashScale.
        String defId = best.getId().substring(0, best.getId().indexOf('#'));
        Constants.WorldItemDef def = worldItemDefs.get(defId);

        return (def != null && def.scale > 0f) ? def.scale : 1f;
    }

    /** True if every required trinket id is in the grid. */
    public boolean hasAllTrinketsInInventory() {
        for (String id : requiredTrinketIds) {
            if (!grid.containsId(id)) return false;
        }
        return true;
    }

    /** Number of trinkets required this level. */
    public int requiredTrinketCount() {
        return requiredTrinketIds.size;
    }

    /** Number of required trinkets still missing from inventory. */
    public int missingTrinketCount() {
        int count = 0;
        for (String id : requiredTrinketIds) {
            if (!grid.containsId(id)) {
                count++;
            }
        }
        return count;
    }

    /** Alias for {@link #requiredTrinketCount()}. */
    public int getTotalRequiredTrinketCount() {
        return requiredTrinketIds.size;
    }

    /** Alias for {@link #requiredTrinketCount()} - missing trinkets. */
    public int getTotalCollectedTrinketCount() {
        return requiredTrinketIds.size - missingTrinketCount();
    }

    /**
     * Draws world items in the main world pass: icons, respawn pulse, and—when in nearby-bar reach—
     * silhouette highlights (see {@link Silhouette}). Call every frame.
     * Respawn pulse follows the item respawn timers; highlight reach matches {@link #updateNearbyWorldItems}.
     */
    public void render(SpriteBatch batch, float playerX, float playerY) {
        if (currentWorldItems == null || lastWorldTileSize <= 0f) return;

        for (WorldItem wi : currentWorldItems) {
            Body body = wi.getBody();
            if (body == null) continue;

            // Prefer the in-world icon, falling back to the inventory icon
            String assetPath = GameSettings.isColorblindMode() && wi.getCBInWorldIconPath() != null ?
                wi.getCBInWorldIconPath() : wi.getInWorldIconPath();
            if (assetPath == null) {
                assetPath = GameSettings.isColorblindMode() && wi.getCBIconAssetPath() != null ?
                    wi.getCBIconAssetPath() : wi.getIconAssetPath();
            }
            Texture icon = interaction.getIconTexture(assetPath);

            float alpha = 1f;
            // Pulses only for dropped items once more than one second of respawn time has elapsed.
            // Below 6 seconds left, the pulse runs 4x faster. Alpha ranges from 0.3 to 1.0.
            if (wi.hasBeenDropped() && wi.getMaxRespawnTime() > 0f && wi.getCurrentRespawnTimer() < (wi.getMaxRespawnTime() - 1f)) {
                float timer = wi.getCurrentRespawnTimer();
                float pulseSpeed = (timer <= 6f) ? 8.0f : 2.0f;
                alpha = 0.65f + 0.35f * MathUtils.sin(timer * pulseSpeed);
            }
            batch.setColor(1f, 1f, 1f, alpha);

            float cx = body.getPosition().x;
            float cy = body.getPosition().y;
            if (isGroundHighlightType(wi.getType()) && isWithinNearbyBarReach(wi, playerX, playerY)) {
                drawGroundItemWithOutline(batch, icon, cx, cy, lastWorldTileSize);
            } else {
                drawTextureFitInSquare(batch, icon, cx, cy, lastWorldTileSize);
            }

            // Resets the tint so the pulse alpha does not carry over into later draws.
            batch.setColor(1f, 1f, 1f, 1f);
        }
    }

    /**
     * Rebuilds the nearby-items list from world items within range of the player.
     * Call each frame (or whenever player/world moves) so the bar below the grid
     * shows candidates for drag-to-grid.
     */
    public void updateNearbyWorldItems(Iterable<WorldItem> worldItems,
                                       float playerX, float playerY,
                                       float tileSize, float maxTiles) {
        nearbyItems.clear();
        if (tileSize <= 0f) return;
        float maxDist = maxTiles * tileSize;
        float maxDist2 = maxDist * maxDist;
        String draggingFromBarId = interaction.getDraggingFromBarId();

        // Add trinkets first - they always appear in nearby panel first
        for (WorldItem wi : worldItems) {
            if (nearbyItems.size >= nearbyBarSlots) break;
            if (pickedUpWorldItemIds.contains(wi.getId())) {
                continue;
            }
            // An item must not be seen on ground while dragged
            if (wi.getId().equals(draggingFromBarId)) {
                continue;
            }
            float dx = wi.getX() - playerX;
            float dy = wi.getY() - playerY;
            float dist2 = dx * dx + dy * dy;
            if (dist2 <= maxDist2 && "trinket".equals(wi.getType())) {
                nearbyItems.add(toInventoryItem(wi));
                // Being in reach keeps resetting the respawn countdown, so a dropped item does not
                // respawn while the player stands near it.
                wi.setCurrentRespawnTimer(wi.getMaxRespawnTime());
            }
        }

        // Then add non-trinket items in remaining slots
        for (WorldItem wi : worldItems) {
            if (nearbyItems.size >= nearbyBarSlots) break;
            if (pickedUpWorldItemIds.contains(wi.getId())) {
                continue;
            }
            if (wi.getId().equals(draggingFromBarId)) {
                continue;
            }
            float dx = wi.getX() - playerX;
            float dy = wi.getY() - playerY;
            float dist2 = dx * dx + dy * dy;
            if (dist2 <= maxDist2 && !"trinket".equals(wi.getType())) {
                nearbyItems.add(toInventoryItem(wi));
                wi.setCurrentRespawnTimer(wi.getMaxRespawnTime());
            }
        }
    }

    private InventoryItem toInventoryItem(WorldItem worldItem) {
        InventoryItem item = new InventoryItem(
            worldItem.getId(),
            worldItem.getType(),
            worldItem.getIconAssetPath(),
            worldItem.getCBIconAssetPath(),
            worldItem.getShape(),
            worldItem.getLevel(),
            worldItem.getMergesInto(),
            worldItem.getSplitsInto(),
            0,
            worldItem.getMaxRespawnTime());
        String wid = worldItem.getId();
        // Def lookup here uses the text before the last '_'. This differs from the '#' prefix used
        // in snapshots and scales. Ids without '_' at index > 0 keep the default icons.
        int u = wid.lastIndexOf('_');
        if (u > 0) {
            Constants.WorldItemDef def = worldItemDefs.get(wid.substring(0, u));
            if (def != null) {
                item.setRotatedIcons(def.rotatedIcons);
                item.setCBRotatedIcons(def.cbRotatedIcons);
            }
        }
        return item;
    }

    /**
     * Handles dynamic removal of picked up items, updating respawn timers, tracking drops,
     * and ensuring their physics bodies are instantiated for subsequent frames.
     * Call once per frame.
     *
     * @param worldItems The mutable list of items currently active in the world.
     * @param physics Controller used to safely add/destroy physics bodies.
     * @param playerX Player X position, used when spawning newly dropped items.
     * @param playerY Player Y position, used when spawning newly dropped items.
     * @param tileSize Current tile scale, used to size item bodies and the nearby radius.
     * @param maxTiles Nearby-bar proximity radius, in tiles.
     * @param dt Delta time.
     * @param worldSpawnX Playable map player spawn X.
     * @param worldSpawnY Playable map player spawn Y.
     */
    public void updateWorldItems(Array<WorldItem> worldItems, PhysicsController physics, float playerX, float playerY,
                                 float tileSize, float maxTiles, float dt, float worldSpawnX, float worldSpawnY) {
        this.currentWorldItems = worldItems;
        // A non-positive tile size keeps the last good value, so rendering and reach checks keep
        // working.
        if (tileSize > 0f) {
            this.lastWorldTileSize = tileSize;
        }
        if (worldItems == null || physics == null) return;

        // Bodies are created before the nearby rebuild and the removal pass. Items dropped this
        // frame get their bodies on the next call.
        ensureWorldItemBodies(worldItems, physics, tileSize);
        updateNearbyWorldItems(worldItems, playerX, playerY, tileSize, maxTiles);

        World world = physics.getWorld();

        // remove picked up items from world. Destroy physics bodies for them.
        Array<String> consumedIds = new Array<>();
        for (String consumedId : pickedUpWorldItemIds) {
            consumedIds.add(consumedId);
        }
        for (String consumedId : consumedIds) {
            for (int i = 0; i < worldItems.size; i++) {
                WorldItem wi = worldItems.get(i);
                if (consumedId.equals(wi.getId())) {
                    Body body = wi.getBody();
                    if (body != null) {
                        world.destroyBody(body);
                    }
                    // Only the first matching item is removed, so world item ids are expected to
                    // be unique.
                    worldItems.removeIndex(i);
                    break;
                }
            }
            pickedUpWorldItemIds.remove(consumedId);
        }

        // Iterates backward, but this loop removes nothing.
        for (int i = worldItems.size - 1; i >= 0; i--) {
            WorldItem wi = worldItems.get(i);
            // Timer is only relevant for items that have been picked up and dropped
            if (wi.getMaxRespawnTime() > 0f && wi.hasBeenDropped()) {
                wi.setCurrentRespawnTimer(wi.getCurrentRespawnTimer() - dt);

                // Once the timer expires, the body is moved to the player spawn point and the
                // timer is reset. The WorldItem's own stored x/y are left unchanged.
                if (wi.getCurrentRespawnTimer() <= 0f) {
                    if (wi.getBody() != null) {
                        wi.getBody().setTransform(worldSpawnX, worldSpawnY, 0);
                    }
                    wi.setHasBeenDropped(false);
                    wi.setCurrentRespawnTimer(wi.getMaxRespawnTime());
                }
            }
        }

        // Dropped items appear at the player's position with no body yet. The next call to
        // ensureWorldItemBodies creates one.
        for (InventoryItem dropped : droppedFromGrid) {
            WorldItem wi = new WorldItem(
                dropped.getId(),
                dropped.getType(),
                dropped.getIconAssetPath(),
                dropped.getCBIconAssetPath(),
                dropped.getBaseShape(),
                dropped.getLevel(),
                dropped.getMergesInto(),
                dropped.getSplitsInto(),
                0,
                playerX,
                playerY,
                dropped.getMaxRespawnTime()
            );
            int u = dropped.getId().lastIndexOf('_');
            if (u > 0) {
                Constants.WorldItemDef def = worldItemDefs.get(dropped.getId().substring(0, u));
                if (def != null) {
                    wi.setCBInWorldIconPath(def.cbInWorldIcon);
                    wi.setInWorldIconPath(def.inWorldIcon);
                }
            }
            wi.setHasBeenDropped(true);
            worldItems.add(wi);
        }
        // Cleared so each dropped item is spawned only once.
        droppedFromGrid.clear();
    }

    /** Wrapper around updateWorldItems using this controller's physics and nearby range. */
    public void checkWorldItemsSpawned(Array<WorldItem> worldItems, float tileSize, float dt, float playerX, float playerY, float worldSpawnX, float worldSpawnY) {
        updateWorldItems(worldItems, physics, playerX, playerY, tileSize, maxNearbyTiles, dt, worldSpawnX, worldSpawnY);
    }

    /** Ensures that world items have physics bodies. */
    private void ensureWorldItemBodies(Array<WorldItem> items, PhysicsController physics, float tileSize) {
        if (items == null || physics == null) return;

        // A non-positive tile size creates no bodies. Items without bodies are skipped by render.
        float halfSize = tileSize / 2f;
        if (halfSize <= 0f) return;

        World world = physics.getWorld();
        BodyDef bDef = new BodyDef();
        PolygonShape shape = new PolygonShape(); // Reused for performance
        FixtureDef fDef = new FixtureDef();      // Reused for performance

        for (WorldItem wi : items) {
            if (wi.getBody() != null) continue; // Already has a body

            // Create the new physics body
            bDef.type = BodyDef.BodyType.DynamicBody;
            bDef.position.set(wi.getX(), wi.getY());
            Body body = world.createBody(bDef);

            // Create the box shape
            shape.setAsBox(halfSize, halfSize);
            fDef.shape = shape;
            fDef.isSensor = false;
            // Category and mask bits decide which fixtures these item bodies collide with.
            fDef.filter.categoryBits = 64;
            fDef.filter.maskBits = 41;
            body.createFixture(fDef);

            // Tag the body for collision detection and attach it to the item
            body.setUserData(wi);
            wi.setBody(body);
        }

        // Clean up C++ memory
        shape.dispose();
    }

    /**
     * Breaks up to {@code cellsToBreak} random grid cells, dropping any items they held.
     */
    public void takeDamage(int cellsToBreak) {
        if (cellsToBreak <= 0) return;

        for (int i = 0; i < cellsToBreak; i++) {
            // Stops early once no cells can be broken, so fewer than cellsToBreak may break.
            if (!grid.hasAvailableCells()) break;

            // Remove the item instance from the grid
            InventoryItem removed = grid.removeRandomCell();
            if (removed != null) {
                // Damage counts only cells that held an item. Breaking an empty cell adds nothing
                // here.
                runDamageTiles++;
                droppedFromGrid.add(removed);
            }
        }

        // Re-evaluated once after all breaks, so entering softlock arms the grace timers only
        // once.
        evaluateSoftlock();
    }

    /**
     * Wipes all items and broken cells from the inventory and resets the layout and counters.
     */
    public void clearInventory() {
        // The order is clear, heal, reset placement order, then force STANDARD, so the next layout
        // sync starts from a clean base.
        grid.clearAll();
        grid.healAll();
        layoutPowerupPlacementSeq.clear();
        nextLayoutPowerupPlacementSeq = 0;
        grid.applyLayoutMode(InventoryLayoutMode.STANDARD);
        cumulativeBaseTotal = 0;
        cumulativeBaseCollected = 0;
        runDamageTiles = 0;
    }

    public int getRunDamageTiles() {
        return runDamageTiles;
    }

    /**
     * Restores cumulative run damage from save data. Call after {@link #loadFromSave}.
     */
    public void setRunDamageTiles(int value) {
        runDamageTiles = Math.max(0, value);
    }

    /**
     * Called on a successful level load transition. Resets trackers and the level requirements.
     * Does NOT reset the grid contents. The collected items carry over!
     */
    public void beginNewLevel(ObjectSet<String> newMapTrinkets, ObjectSet<String> newMapPowerups) {
        nearbyItems.clear();
        droppedFromGrid.clear();
        this.layoutPowerupPlacementSeq.clear();
        this.nextLayoutPowerupPlacementSeq = 0;
        pickedUpWorldItemIds.clear();
        currentWorldItems = null;
        requiredTrinketIds.clear();
        // Trinkets already carried stay required on the new level, in addition to the map's own
        // trinkets.
        for (InventoryItem item : grid.getDistinctPlacedItems()) {
            if ("trinket".equals(item.getType())) {
                requiredTrinketIds.add(item.getId());
            }
        }
        if (newMapTrinkets != null) {
            requiredTrinketIds.addAll(newMapTrinkets);
        }
        mandatoryPowerupIds.clear();
        if (newMapPowerups != null) {
            mandatoryPowerupIds.addAll(newMapPowerups);
        }

        interaction.clearInteractionState();
        // Softlock is evaluated before the timers are zeroed. If this call newly enters softlock,
        // the grace timers it armed are wiped, and healing starts without the delay.
        evaluateSoftlock();
        // Reset regeneration timers for the new level
        this.softlockHealTimer = 0f;
        this.softlockDelayTimer = 0f;
    }

    /**
     * Restores the inventory from a save snapshot, clears temporary trackers,
     * and returns the suffix value reported by {@link #applySnapshot}.
     */
    public int loadFromSave(InventorySnapshot snapshot, ObjectSet<String> mapTrinkets, ObjectSet<String> mapPowerups) {
        // Clears the grid before the trackers. applySnapshot clears it again.
        clearInventory();
        nearbyItems.clear();
        droppedFromGrid.clear();
        pickedUpWorldItemIds.clear();
        currentWorldItems = null;
        requiredTrinketIds.clear();
        mandatoryPowerupIds.clear();
        interaction.clearInteractionState();
        isSoftlocked = false;
        softlockHealTimer = 0f;
        softlockDelayTimer = 0f;

        // applySnapshot always returns -1, so this value is always -1.
        int highestSuffix = -1;
        highestSuffix = applySnapshot(snapshot);
        for (InventoryItem item : grid.getDistinctPlacedItems()) {
            if ("trinket".equals(item.getType())) {
                requiredTrinketIds.add(item.getId());
            }
        }
        // Combine trinkets required by map and inventory
        if (mapTrinkets != null) {
            requiredTrinketIds.addAll(mapTrinkets);
        }
        if (mapPowerups != null) {
            mandatoryPowerupIds.addAll(mapPowerups);
        }

        evaluateSoftlock();
        return highestSuffix;
    }

    /**
     * Returns the current grid as a snapshot DTO.
     */
    public InventorySnapshot getSnapshot() {
        InventorySnapshot snap = new InventorySnapshot();
        snap.rows = grid.getRows();
        snap.cols = grid.getCols();
        snap.layoutMode = grid.getLayoutMode().name();
        snap.brokenCells = new boolean[snap.rows][snap.cols];
        for (int r = 0; r < snap.rows; r++) {
            for (int c = 0; c < snap.cols; c++) {
                snap.brokenCells[r][c] = grid.isBroken(r, c);
            }
        }

        ObjectSet<InventoryItem> placed = grid.getDistinctPlacedItems();
        snap.items = new InventorySnapshot.PlacedItem[placed.size];
        int idx = 0;
        int maxMergeId = -1;
        for (InventoryItem item : placed) {
            int[] tl = grid.getItemTopLeft(item);
            // Items without a top-left are skipped, which leaves null entries at the end of items.
            if (tl == null) continue;
            InventorySnapshot.PlacedItem dto = new InventorySnapshot.PlacedItem();
            dto.id = item.getId();
            dto.row = tl[0];
            dto.col = tl[1];
            dto.rotationSteps = item.getRotationSteps();
            dto.level = item.getLevel();
            dto.mergesInto = item.getMergesInto();
            dto.splitsInto = item.getSplitsInto();
            // Records the highest numeric suffix among merged ids, so merge ids issued after a
            // load do not collide.
            if (dto.id != null && dto.id.startsWith("merged")) {
                int u = dto.id.indexOf('#');
                if (u >= 0 && u < dto.id.length() - 1) {
                    try {
                        int n = Integer.parseInt(dto.id.substring(u + 1));
                        if (n > maxMergeId) maxMergeId = n;
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
            snap.items[idx++] = dto;
        }
        snap.maxMergeIdSeen = maxMergeId;
        snap.cumulativeTrinketBaseTotal = cumulativeBaseTotal;
        snap.cumulativeTrinketBaseCollected = cumulativeBaseCollected;
        return snap;
    }

    /**
     * Rebuilds the grid from a snapshot DTO.
     */
    public int applySnapshot(InventorySnapshot snapshot) {
        if (snapshot == null) return -1;
        // Also resets cumulative totals and run damage. The caller restores damage afterward.
        clearInventory();

        InventoryLayoutMode mode = InventoryLayoutMode.STANDARD;
        if (snapshot.layoutMode != null) {
            try {
                // Unknown or missing layout names fall back to STANDARD.
                mode = InventoryLayoutMode.valueOf(snapshot.layoutMode);
            } catch (IllegalArgumentException ignored) {
            }
        }
        grid.applyLayoutMode(mode);
        if (snapshot.brokenCells != null) {
            // Broken flags are copied only where the snapshot and the grid overlap. Extra rows and
            // columns are ignored.
            int rs = Math.min(snapshot.brokenCells.length, grid.getRows());
            for (int r = 0; r < rs; r++) {
                boolean[] row = snapshot.brokenCells[r];
                if (row == null) continue;
                int cs = Math.min(row.length, grid.getCols());
                for (int c = 0; c < cs; c++) {
                    grid.setBroken(r, c, row[c]);
                }
            }
        }
        int highestSuffix = -1;
        if (snapshot.items != null) {
            for (InventorySnapshot.PlacedItem dto : snapshot.items) {
                InventoryItem item = inventoryItemFromSnapshot(dto);
                if (item != null) {
                    grid.set(dto.row, dto.col, item);
                    // Marks each restored id as picked up, so a world item with the same id is
                    // removed on the next updateWorldItems.
                    pickedUpWorldItemIds.add(item.getId());
                }
            }
        }
        if (snapshot.maxMergeIdSeen >= 0) {
            interaction.ensureMergeIdAtLeast(snapshot.maxMergeIdSeen);
        }
        int baseTotal = Math.max(0, snapshot.cumulativeTrinketBaseTotal);
        int baseCollected = Math.max(0, snapshot.cumulativeTrinketBaseCollected);
        // Collected is clamped to the range 0..total. Example: total 3 with collected 5 becomes
        // 3/3.
        if (baseCollected > baseTotal) baseCollected = baseTotal;
        cumulativeBaseTotal = baseTotal;
        cumulativeBaseCollected = baseCollected;
        // Re-syncs the layout after restoring, so a restored layout powerup sets the mode and a
        // conflicting pair is resolved.
        syncInventoryLayout();
        evaluateSoftlock();
        return highestSuffix;
    }

    /**
     * Builds an InventoryItem from a save DTO. Looks up static properties by ID prefix
     * (e.g. "rock#5" -> "rock") and constructs the instance.
     */
    private InventoryItem inventoryItemFromSnapshot(InventorySnapshot.PlacedItem dto) {
        if (dto == null || dto.id == null) return null;
        int u = dto.id.indexOf('#');
        // Ids with no '#', or with '#' at index 0, have no def prefix and are dropped from the
        // load.
        if (u <= 0) return null; // Requires a prefixed ID for a valid save snapshot
        String defId = dto.id.substring(0, u);

        Constants.WorldItemDef def = worldItemDefs.get(defId);
        if (def == null) return null;

        Array<BaseItemOrigin> lineage = new Array<>();

        InventoryItem item = new InventoryItem(
            dto.id,
            def.type,
            def.icon,
            def.cbIcon,
            def.shape,
            dto.level,
            dto.mergesInto,
            dto.splitsInto,
            dto.rotationSteps,
            def.respawnTime,
            lineage
        );
        item.setRotatedIcons(def.rotatedIcons);
        item.setCBRotatedIcons(def.cbRotatedIcons);
        return item;
    }

    /** True when all grid cells are broken; player's items cannot fit. Clears isSoftlocked in that case. */
    public boolean isAllCellsBroken() {
        // When no cell is available, softlock is cleared, which also stops passive healing in
        // update.
        if (!grid.hasAvailableCells()) {
            isSoftlocked = false; // reset just in case
            return true;
        }
        return false;
    }

    /** True once after an item is lifted from nearby (dragged to grid). Clears the flag. */
    public boolean pollItemPickedUp() {
        boolean result = itemPickedUpThisFrame;
        itemPickedUpThisFrame = false;
        return result;
    }

    // InventoryInteractionListener: world-item consumed / picked up / dropped
    @Override
    public void onWorldItemConsumed(String itemId) {
        if (itemId != null) {
            pickedUpWorldItemIds.add(itemId);
        }
    }

    @Override
    public void onItemLiftedFromWorld() {
        itemPickedUpThisFrame = true;
    }

    @Override
    public void onItemDroppedFromGrid(InventoryItem item) {
        if (item != null) {
            droppedFromGrid.add(item);
        }
    }

    @Override
    public void onLayoutPowerupPlacedFromBar(String itemId) {
        if (itemId == null) {
            return;
        }
        // Each placement from the bar gets a later sequence number. Re-placing the same id
        // overwrites it with the newer one.
        layoutPowerupPlacementSeq.put(itemId, nextLayoutPowerupPlacementSeq++);
    }

    /** Current discrete inventory type for slot activation rules. */
    public InventoryLayoutMode getLayoutMode() {
        return grid.getLayoutMode();
    }

    /**
     * Gathers the shapes of all mandatory trinkets and powerups currently required by the level.
     */
    public Array<boolean[][]> getAllMandatoryShapes() {
        Array<boolean[][]> shapesToFit = new Array<>();

        // Add Trinket Shapes
        for (String id : requiredTrinketIds) {
            int underscoreIdx = id.lastIndexOf('_');
            // Uses the text before the last '_' as the def key. An id without '_' is looked up
            // whole.
            String baseId = underscoreIdx >= 0 ? id.substring(0, underscoreIdx) : id;
            Constants.WorldItemDef def = worldItemDefs.get(baseId);
            if (def != null && def.shape != null) {
                shapesToFit.add(def.shape);
            }
        }

        // Add Powerup Shapes
        for (String id : mandatoryPowerupIds) {
            int underscoreIdx = id.lastIndexOf('_');
            String baseId = underscoreIdx >= 0 ? id.substring(0, underscoreIdx) : id;
            Constants.WorldItemDef def = worldItemDefs.get(baseId);
            if (def != null && def.shape != null) {
                shapesToFit.add(def.shape);
            }
        }

        return shapesToFit;
    }

    /**
     * Returns the layout mode the player MUST be in to perform this level.
     * A current LARGE layout stays LARGE; otherwise defaults to STANDARD when no layout powerup is mandatory.
     */
    private InventoryLayoutMode getMandatoryTargetMode() {
        boolean bigMandatory = false;
        boolean smallMandatory = false;

        for (String id : requiredTrinketIds) {
            if (id.startsWith("bigPowerup")) bigMandatory = true;
            if (id.startsWith("smallPowerup")) smallMandatory = true;
        }
        for (String id : mandatoryPowerupIds) {
            if (id.startsWith("bigPowerup")) bigMandatory = true;
            if (id.startsWith("smallPowerup")) smallMandatory = true;
        }

        // A mandatory big powerup forces LARGE. An existing LARGE layout is kept even when only
        // small is mandatory.
        if (bigMandatory) return InventoryLayoutMode.LARGE;

        if (grid.getLayoutMode() == InventoryLayoutMode.LARGE) {
            return InventoryLayoutMode.LARGE;
        }

        if (smallMandatory) return InventoryLayoutMode.SMALL;

        return InventoryLayoutMode.STANDARD;
    }

    /**
     * Checks if a soft-lock exists given all mandatory items in the level and the overall player grid contents.
     */
    public void evaluateSoftlock() {
        Array<boolean[][]> mandatoryShapes = getAllMandatoryShapes();
        InventoryLayoutMode targetMode = getMandatoryTargetMode();

        boolean previouslySoftlocked = isSoftlocked;

        // Softlocked when not all mandatory items fit in the grid
        isSoftlocked = !grid.canFitAll(mandatoryShapes, targetMode);

        // When first entering a soft-lock state, require inactivity for regenerationDelay seconds
        // before passive healing kicks in.
        if (!previouslySoftlocked && isSoftlocked) {
            softlockDelayTimer = regenerationDelay;
            softlockHealTimer = regenerationInterval;
        }
    }

    @Override
    public void onGridCapacityChanged() {
        evaluateSoftlock();
    }

    /** Returns the number of structurally intact cells in the underlying grid. */
    public int getIntactCellCount() {
        return grid.getIntactCellCount();
    }

    /**
     * Returns the number of slots active in the current layout mode.
     */
    public int getCurrentMaxCapacity() {
        int count = 0;
        InventoryLayoutMode currentMode = getLayoutMode();
        for (int r = 0; r < grid.getRows(); r++) {
            for (int c = 0; c < grid.getCols(); c++) {
                if (grid.isSlotActive(r, c, currentMode)) count++;
            }
        }
        return count;
    }

    /**
     * Scans the grid to find the highest equipped level of a specific powerup type (e.g. "dashPowerup").
     */
    public int getEquippedLevel(String idPrefix) {
        int bestLevel = 0;
        for (int r = 0; r < grid.getRows(); r++) {
            for (int c = 0; c < grid.getCols(); c++) {
                InventoryItem item = grid.get(r, c);
                // The level counts only if the id starts with the prefix. No equipped match
                // returns 0.
                if (item != null && item.getId().startsWith(idPrefix)) {
                    if (item.getLevel() > bestLevel) {
                        bestLevel = item.getLevel();
                    }
                }
            }
        }
        return bestLevel;
    }

    /**
     * Debug helper: injects the items listed in the comma-separated def id string
     * into the current grid wherever they fit.
     */
    public void forceInjectDebugLoadout(String commaSeparatedDefIds) {
        if (commaSeparatedDefIds == null || commaSeparatedDefIds.isEmpty()) return;

        // Sanitize input and split into array
        String[] defIds = commaSeparatedDefIds.replaceAll("\\s+", "").split(",");

        for (String defId : defIds) {
            Constants.WorldItemDef def = worldItemDefs.get(defId);
            if (def == null) continue;

            // Generate a pseudo-unique instance ID for debugging
            String instId = defId + "#debug_" + MathUtils.random(10000, 99999);

            // Build the item directly from the definition
            InventoryItem item = new InventoryItem(
                instId, def.type, def.icon, def.cbIcon, def.shape,
                def.level, def.mergesInto, def.splitsInto, 0, def.respawnTime
            );
            item.setRotatedIcons(def.rotatedIcons);
            item.setCBRotatedIcons(def.cbRotatedIcons);

            // Place it at the first spot where it fits
            int[] emptySlot = grid.firstFitForItem(item);
            if (emptySlot != null) {
                grid.set(emptySlot[0], emptySlot[1], item);
            } else {
                Gdx.app.error("DebugLoadout", "Grid too full to inject: " + defId);
            }
        }

        // Force re-evaluation so softlock status updates immediately
        evaluateSoftlock();
    }

    /**
     * Draws the tiny, persistent in-gameplay HUD when the full inventory is closed.
     * @param gameCenterX The specific center of the game camera (not the debug UI layout center).
     */
    public void drawQuickViewHUD(SpriteBatch batch, Constants.HUDDef hudDef, float gameCenterX) {
        if (hudDef == null) return;

        interaction.drawQuickViewHUD(batch, hudDef,
            getCurrentMaxCapacity(),
            getIntactCellCount(),
            getTotalRequiredTrinketCount(),
            getTotalCollectedTrinketCount(),
            getEquippedLevel("dashPowerup"),
            getEquippedLevel("jumpPowerup"),
            getLayoutMode(),
            gameCenterX,
            isSoftlocked
        );
    }

    /**
     * Follows the splitsInto chain from a def id until the base def is found.
     */
    private String getBaseDefId(String defId) {
        String current = defId;
        // Follows splitsInto until it reaches a def with no split. A def whose chain loops back on
        // itself would never end this walk.
        while (true) {
            Constants.WorldItemDef d = worldItemDefs.get(current);
            if (d == null || d.splitsInto == null || d.splitsInto.isEmpty()) {
                return current; // Reached the base (e.g., dashPowerup1)
            }
            current = d.splitsInto;
        }
    }

    /**
     * Calculates the scalar value of a specific item definition.
     */
    private int getMergeValue(String defId) {
        int val = 1;
        String current = defId;
        while (true) {
            Constants.WorldItemDef d = worldItemDefs.get(current);
            if (d == null || d.splitsInto == null || d.splitsInto.isEmpty()) {
                return val; // Reached the base (e.g., dashPowerup1)
            }
            // walking DOWN the tree multiplies the numeric value
            val *= 2;
            current = d.splitsInto;
        }
    }

    /**
     * Compares the required loadout against what is currently owned in the inventory
     * and spawns the missing merge-based deficit at the given spawn position.
     */
    public void spawnMissingLoadoutPowerups(String commaSeparatedDefIds, float spawnX, float spawnY, Array<WorldItem> worldItems) {
        if (worldItemDefs == null || commaSeparatedDefIds == null || commaSeparatedDefIds.isEmpty())
            return;

        HashMap<String, Integer> requiredValues = new HashMap<>();
        HashMap<String, Integer> ownedValues = new HashMap<>();

        // Parse the requested loadout and aggregate target values
        String[] defIds = commaSeparatedDefIds.replaceAll("\\s+", "").split(",");
        for (String reqId : defIds) {
            if (reqId.isEmpty()) continue;
            Constants.WorldItemDef d = worldItemDefs.get(reqId);
            if (d == null || !"powerup".equals(d.type)) continue;

            String base = getBaseDefId(reqId);
            // Required values add up per base def. Two requests for a def one merge above base
            // give 2 + 2 = 4 for that base.
            requiredValues.put(base, requiredValues.getOrDefault(base, 0) + getMergeValue(reqId));
        }

        // Sum up exactly what the player ALREADY OWNS in their inventory
        // (worldItems are not counted, so items on the ground still have to be picked up)
        for (InventoryItem item : grid.getDistinctPlacedItems()) {
            if (!"powerup".equals(item.getType())) continue;

            int hashIdx = item.getId().indexOf('#');
            String defId = hashIdx >= 0 ? item.getId().substring(0, hashIdx) : item.getId();
            Constants.WorldItemDef def = worldItemDefs.get(defId);
            if (def == null) continue;

            String base = getBaseDefId(defId);
            ownedValues.put(base, ownedValues.getOrDefault(base, 0) + getMergeValue(defId));
        }

        // Calculate scalar deficit, decompose into powers of 2, and spawn
        for (String baseId : requiredValues.keySet()) {
            int req = requiredValues.get(baseId);
            int owned = ownedValues.getOrDefault(baseId, 0);
            int deficit = req - owned;

            // Splits the deficit into powers of two, largest first. Example: deficit 5 spawns a
            // value-4 item, then a value-1 item.
            while (deficit > 0) {
                // Find highest power of 2 <= deficit
                int spawnVal = 1;
                while (spawnVal * 2 <= deficit) spawnVal *= 2;

                // Translate that power of 2 to a physical item ID
                String spawnDefId = baseId;
                int currentVal = 1;
                // Climbs the mergesInto chain once per doubling. If the chain ends early, a
                // lower-value item is spawned but spawnVal is still subtracted, so the deficit is
                // counted as met.
                while (currentVal < spawnVal) {
                    Constants.WorldItemDef d = worldItemDefs.get(spawnDefId);
                    if (d == null || d.mergesInto == null || d.mergesInto.isEmpty()) break;
                    spawnDefId = d.mergesInto;
                    currentVal *= 2;
                }

                Constants.WorldItemDef spawnDef = worldItemDefs.get(spawnDefId);
                if (spawnDef != null) {
                    // Random numbered ids can collide. The '#' tail is not numeric.
                    String instanceId = spawnDefId + "#mergespawn_" + MathUtils.random(100000, 999999);
                    WorldItem wi = new WorldItem(
                        instanceId, spawnDef.type, spawnDef.icon, spawnDef.cbIcon, spawnDef.shape,
                        spawnDef.level, spawnDef.mergesInto, spawnDef.splitsInto, 0, spawnX, spawnY, spawnDef.respawnTime
                    );
                    // Marked as dropped so the respawn timer applies to the spawned item.
                    wi.setHasBeenDropped(true);
                    worldItems.add(wi);
                }

                deficit -= spawnVal;
            }
        }
    }
}
