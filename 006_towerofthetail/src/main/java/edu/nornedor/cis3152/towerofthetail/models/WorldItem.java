package edu.nornedor.cis3152.towerofthetail.models;

import com.badlogic.gdx.physics.box2d.Body;

/**
 * Data object representing an item in the world (as a physical, interactable body).
 * <p>
 * Shared shape format:
 * - boolean[row][col]
 * - Row 0 is top
 * - col 0 is left
 * - true means occupied
 * - false means empty
 */
public class WorldItem {

    private final String id;

    /** The type of the item. Matches the identifier in the info map. */
    private final String type;

    /** The asset path to the colour icon associated with the item (non-rotated). */
    private final String iconAssetPath;

    /** The asset path to the colour-blind icon associated with the item (non-rotated). */
    private final String cbIconAssetPath;

    /** The colour-blind in-world quadrant icon path for the item's world body. */
    private String cbInWorldIconPath = null;  // Non-final so it can be set and cached later

    /** The normal in-world quadrant icon path for the item's world body. */
    private String inWorldIconPath = null;    // Non-final so it can be set and cached later

    /** Cell layout of the item at 0° rotation (true = occupied). */
    private final boolean[][] shape;

    /** Level of item's recipe. Used when combining items. */
    private final int level;

    private final String mergesInto;

    private final String splitsInto;

    /**
     * Current rotation in 90-degree steps (0, 1, 2, 3 => 0, 90, 180, 270).
     */
    private final int rotationSteps;

    /** X position of the item. */
    private float x;

    /** Y position of the item. */
    private float y;

    /** The Box2D body representing the world item. */
    private Body body;


    /** Maximum respawn time in seconds. */
    private final float maxRespawnTime;

    /** Current respawn timer in seconds. */
    private float currentRespawnTimer;

    /** Whether the item has been dropped (timer is running). */
    private boolean hasBeenDropped = false;

    /**
     * Convenience constructor for items with level 0 and no merge or split targets.
     */
    public WorldItem(String id, String type, String iconAssetPath, String cbIconAssetPath,
                     boolean[][] shape, int rotationSteps, float x, float y, float maxRespawnTime) {
        // Level 0 and null merge and split targets mean this item takes part in no recipe.
        this(id, type, iconAssetPath, cbIconAssetPath, shape, 0, null, null, rotationSteps, x, y, maxRespawnTime);
    }

    /**
     * Primary constructor.
     */
    public WorldItem(String id, String type, String iconAssetPath, String cbIconAssetPath,
                     boolean[][] shape, int level, String mergesInto, String splitsInto,
                     int rotationSteps, float x, float y, float maxRespawnTime) {
        this.id = id;
        this.type = type;
        this.iconAssetPath = iconAssetPath;
        this.cbIconAssetPath = cbIconAssetPath;
        // Copied before validation so the caller cannot change or unvalidate the stored shape
        // afterwards.
        this.shape = deepCopy(shape);
        validateShape(this.shape);
        this.level = level;
        this.mergesInto = mergesInto;
        this.splitsInto = splitsInto;
        // Normalised to 0..3 once; rotationSteps is final, so a world item never rotates after
        // construction.
        this.rotationSteps = ((rotationSteps % 4) + 4) % 4;

        this.x = x;
        this.y = y;

        this.maxRespawnTime = maxRespawnTime;
        // The timer starts full at maxRespawnTime; hasBeenDropped stays false until set by a
        // caller.
        this.currentRespawnTimer = maxRespawnTime;
    }

    private static boolean[][] deepCopy(boolean[][] src) {
        if (src == null) return null;
        boolean[][] copy = new boolean[src.length][];
        for (int row = 0; row < src.length; row++) {
            copy[row] = new boolean[src[row].length];
            System.arraycopy(src[row], 0, copy[row], 0, src[row].length);
        }
        return copy;
    }

    private static void validateShape(boolean[][] shape) {
        if (shape == null || shape.length == 0 || shape[0].length == 0) {
            throw new IllegalArgumentException("WorldItem shape cannot be null or empty.");
        }

        int width = shape[0].length;

        for (int row = 1; row < shape.length; row++) {
            if (shape[row].length != width) {
                throw new IllegalArgumentException("WorldItem shape must be rectangular.");
            }
        }

        boolean occupied = false;
        for (boolean[] row : shape) {
            for (boolean cell : row) {
                occupied |= cell;
            }
        }

        if (!occupied) {
            throw new IllegalArgumentException("WorldItem shape must have at least one occupied cell.");
        }
    }

    // ------------------------------------------------------------------ Getters / Setters ---------------------------------------------------------------

    /**
     * Returns the ID of this WorldItem.
     *
     * @return The ID of this WorldItem.
     */
    public String getId() { return id; }

    /**
     * Returns the type identifier for this item. Matches the identifier in the info map.
     *
     * @return The type of this item.
     */
    public String getType() { return type; }

    /**
     * Returns the asset path to the icon associated with this item.
     *
     * @return The icon asset path.
     */
    public String getIconAssetPath() { return iconAssetPath; }

    /**
     * Returns the asset path to the colour-blind icon associated with this item.
     *
     * @return The colour-blind icon asset path.
     */
    public String getCBIconAssetPath() { return cbIconAssetPath; }

    /**
     * Caches the colour-blind in-world quadrant asset path for this item.
     *
     * @param path The quadrant asset path.
     */
    public void setCBInWorldIconPath(String path) { this.cbInWorldIconPath = path; }

    /**
     * Returns the cached colour-blind in-world quadrant asset path.
     * Falls back to the colour-blind icon asset path if none has been set.
     *
     * @return The CB quadrant asset path, or the CB icon asset path.
     */
    public String getCBInWorldIconPath() {
        // Until a quadrant path is cached, the plain colour-blind icon is used, so this returns
        // null only when both are null.
        return cbInWorldIconPath != null ? cbInWorldIconPath : cbIconAssetPath;
    }

    /**
     * Caches the normal in-world quadrant asset path for this item.
     *
     * @param path The quadrant asset path.
     */
    public void setInWorldIconPath(String path) { this.inWorldIconPath = path; }

    /**
     * Returns the cached normal in-world quadrant asset path.
     * Falls back to the icon asset path if none has been set.
     *
     * @return The normal quadrant asset path, or the icon asset path.
     */
    public String getInWorldIconPath() {
        // Until a quadrant path is cached, the plain icon is used.
        return inWorldIconPath != null ? inWorldIconPath : iconAssetPath;
    }

    /**
     * Returns the occupied-cell layout for this item at 0° rotation.
     *
     * @return A 2D boolean array where true = occupied.
     */
    public boolean[][] getShape() { return shape; }

    /**
     * Returns the number of 90° rotation steps (0-3).
     * Shape dimensions should be swapped when steps is 1 or 3.
     *
     * @return The number of rotation steps.
     */
    public int getRotationSteps() { return rotationSteps; }

    /**
     * Returns the X position based on the Box2D body.
     * If no body is attached, returns the spawn position of the item.
     *
     * @return The X position.
     */
    public float getX() {
        // Reading the position also caches it, so after the body is cleared the last body position
        // is returned, not the spawn point.
        if (body != null) x = body.getPosition().x;
        return x;
    }

    /**
     * Returns the Y position based on the Box2D body.
     * If no body is attached, returns the spawn position of the item.
     *
     * @return The Y position.
     */
    public float getY() {
        // Same caching as getX: the last body y stays in the field.
        if (body != null) y = body.getPosition().y;
        return y;
    }

    /**
     * Returns the Box2D body representing this item in the world.
     *
     * @return The body attached to this WorldItem.
     */
    public Body getBody() { return body; }

    /**
     * Attaches a Box2D body to this WorldItem.
     *
     * @param body The Box2D body representing this item.
     */
    public void setBody(Body body) { this.body = body; }

    /**
     * Returns the combine level of this item.
     *
     * @return The combine level of this item.
     */
    public int getLevel() { return level; }

    /**
     * Returns the item ID this item merges into.
     *
     * @return The type of the combined item.
     */
    public String getMergesInto() { return mergesInto; }

    /**
     * Returns the item ID this item splits into.
     *
     * @return The type of the split item.
     */
    public String getSplitsInto() { return splitsInto; }

    /**
     * Returns the maximum respawn time of this item.
     *
     * @return The max respawn time (seconds).
     */
    public float getMaxRespawnTime() { return maxRespawnTime; }

    /**
     * Returns the current respawn timer.
     *
     * @return Current respawn timer (seconds).
     */
    public float getCurrentRespawnTimer() { return currentRespawnTimer; }

    /**
     * Sets the current respawn timer.
     *
     * @param currentRespawnTimer Current respawn timer (seconds).
     */
    public void setCurrentRespawnTimer(float currentRespawnTimer) {
        this.currentRespawnTimer = currentRespawnTimer;
    }

    /**
     * Returns whether this item has been dropped.
     *
     * @return true if the item has been dropped.
     */
    public boolean hasBeenDropped() {
        return hasBeenDropped;
    }

    /**
     * Sets whether this item has been dropped.
     *
     * @param hasBeenDropped Whether the item has been dropped.
     */
    public void setHasBeenDropped(boolean hasBeenDropped) {
        this.hasBeenDropped = hasBeenDropped;
    }
}
