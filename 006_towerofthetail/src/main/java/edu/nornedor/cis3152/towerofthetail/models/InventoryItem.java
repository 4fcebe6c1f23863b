package edu.nornedor.cis3152.towerofthetail.models;

import com.badlogic.gdx.utils.Array;

/**
 * Data object for an item in the player's inventory (or nearby zone).
 *
 * <p>Each item is built from square cells (as unit blocks). The shape is
 * represented as a binary matrix where {@code true} = occupied.
 */
public class InventoryItem {
    /**
     * Items are immutable except for rotationSteps and the two rotated icon arrays; every other
     * field is fixed at construction.
     */
    private final String id;
    private final String type;
    private final String iconAssetPath;
    private final String cbIconAssetPath;
    private final boolean[][] shape;
    private final int level;
    private final String mergesInto;
    private final String splitsInto;
    private int rotationSteps = 0;
    private final float maxRespawnTime;

    /** Ancestral origins backing this object. */
    private final Array<BaseItemOrigin> lineage;

    /** Uncolourised icon paths indexed by rotation step. Set via setRotatedIcons. */
    private String[] rotatedIcons;

    /** Colourblind icon paths mirroring rotatedIcons. Set via setCBRotatedIcons. */
    private String[] cbRotatedIcons;

    public InventoryItem(String id, String type, String iconAssetPath, String cbIconAssetPath,
                         boolean[][] shape, int rotationSteps, float maxRespawnTime) {
        // Level 0 and null merge and split targets mean this item takes part in no recipe.
        this(id, type, iconAssetPath, cbIconAssetPath, shape, 0, null, null, rotationSteps, maxRespawnTime, new Array<>());
    }

    public InventoryItem(String id, String type, String iconAssetPath, String cbIconAssetPath,
                         boolean[][] shape, int level, String mergesInto, String splitsInto, int rotationSteps, float maxRespawnTime) {
        this(id, type, iconAssetPath, cbIconAssetPath, shape, level, mergesInto, splitsInto, rotationSteps, maxRespawnTime, new Array<>());
    }

    public InventoryItem(String id, String type, String iconAssetPath, String cbIconAssetPath,
                         boolean[][] shape, int level, String mergesInto, String splitsInto, int rotationSteps, float maxRespawnTime, Array<BaseItemOrigin> lineage) {
        this.id = id;
        this.type = type;
        this.iconAssetPath = iconAssetPath;
        this.cbIconAssetPath = cbIconAssetPath;
        // The caller's array is copied before validation, so later edits to the argument cannot
        // change or unvalidate this item's shape.
        this.shape = deepCopy(shape);
        validateShape(this.shape);
        this.level  = level;
        this.mergesInto = mergesInto;
        this.splitsInto = splitsInto;
        // Normalises any int into 0..3, including negatives: -1 gives ((-1 % 4) + 4) % 4 = 3, and
        // 5 gives 1.
        this.rotationSteps = ((rotationSteps % 4) + 4) % 4;

        this.maxRespawnTime = maxRespawnTime;
        // A null lineage becomes an empty Array, so getLineage never returns null.
        this.lineage = lineage != null ? lineage : new Array<>();
    }

    /** Returns a new array holding the shape rotated 90° counter-clockwise. */
    private static boolean[][] rotate90(boolean[][] src) {
        // Assumes a non-empty rectangular matrix, which validateShape guarantees for the stored
        // shape.
        int h = src.length, w = src[0].length;
        boolean[][] dst = new boolean[w][h];
        for (int r = 0; r < h; r++) {
            for (int c = 0; c < w; c++) {
                // Counter-clockwise mapping: in a 2x3 source, cell (0,2) lands at dst[0][0], so
                // the top-right corner becomes the top-left and width and height swap.
                dst[w - 1 - c][r] = src[r][c];
            }
        }
        return dst;
    }

    private static boolean[][] deepCopy(boolean[][] src) {
        if (src == null) {
            return null;
        }

        boolean[][] copy = new boolean[src.length][];
        for (int r = 0; r < src.length; r++) {
            copy[r] = new boolean[src[r].length];
            System.arraycopy(src[r], 0, copy[r], 0, src[r].length);
        }
        return copy;
    }

    private static void validateShape(boolean[][] shape) {
        // shape[0] is checked before the width is read, so a zero-row or zero-column shape fails
        // here rather than with an index error below.
        if (shape == null || shape.length == 0 || shape[0].length == 0) {
            throw new IllegalArgumentException("InventoryItem shape cannot be null or empty.");
        }

        int width = shape[0].length;
        for (int row = 1; row < shape.length; row++) {
            if (shape[row].length != width) {
                throw new IllegalArgumentException("InventoryItem shape must be rectangular.");
            }
        }

        boolean occupied = false;
        for (boolean[] row : shape) {
            for (boolean cell : row) {
                // The whole matrix is scanned without early exit; any single true cell is enough
                // to pass.
                occupied |= cell;
            }
        }

        if (!occupied) {
            throw new IllegalArgumentException("InventoryItem shape must have at least one occupied cell.");
        }
    }


    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    /**
     * Cell layout at 0° rotation. Row 0 is the <em>top</em> row.
     * {@code true} = occupied.
     */
    public boolean[][] getBaseShape() {
        // Returns a copy, so callers cannot mutate the stored shape.
        return deepCopy(shape);
    }

    public String getIconAssetPath() {
        return iconAssetPath;
    }

    public String getCBIconAssetPath() {
        return cbIconAssetPath;
    }

    public int getRotationSteps() {
        return rotationSteps;
    }

    /** Display rotation in degrees (0, 90, 180, or 270). */
    public float getRotationDegrees() {
        return rotationSteps * 90f;
    }

    /** Number of columns in the base (0°) shape. */
    public int getShapeCols() {
        return shape[0].length;
    }

    /** Number of rows in the base (0°) shape. */
    public int getShapeRows() {
        return shape.length;
    }

    /** Returns the shape matrix after applying the current rotation steps. */
    public boolean[][] getRotatedShape() {
        // Rotation is recomputed on each call from the base shape; with rotationSteps 0 the stored
        // array itself is returned, not a copy.
        boolean[][] s = shape;
        for (int i = 0; i < rotationSteps; i++) {
            s = rotate90(s);
        }
        return s;
    }

    /** Width of the item in cells at the current rotation. */
    public int getCellsWide() {
        // Rotates the full shape just to read a dimension; at steps 1 and 3 this equals
        // getShapeRows, at 0 and 2 getShapeCols.
        boolean[][] s = getRotatedShape();
        return s[0].length;
    }

    /** Height of the item in cells at the current rotation. */
    public int getCellsTall() {
        boolean[][] s = getRotatedShape();
        return s.length;
    }

    public void rotateClockwise() {
        // Adding 3 mod 4 steps one step back, since a step means 90° counter-clockwise; from 0
        // this gives 3 (270°).
        rotationSteps = (rotationSteps + 3) % 4;
    }

    public void rotateCounterClockwise() {
        rotationSteps = (rotationSteps + 1) % 4;
    }

    public int getLevel() {
        return level;
    }

    public String getMergesInto() {
        return mergesInto;
    }

    public String getSplitsInto() {
        return splitsInto;
    }

    public float getMaxRespawnTime() {
        return this.maxRespawnTime;
    }

    /** Returns the ancestral origin chain for this object. */
    public Array<BaseItemOrigin> getLineage() {
        return lineage;
    }

    /**
     * Stores the raw (uncolourised) icon paths for all four rotations.
     * Array order mirrors rotationSteps: index 0 = 0°, 1 = 90°, 2 = 180°, 3 = 270°.
     */
    public void setRotatedIcons(String[] rotatedIcons) {
        // The array is cloned so later edits by the caller do not change the stored paths; the
        // String entries themselves are shared.
        this.rotatedIcons = rotatedIcons != null ? rotatedIcons.clone() : null;
    }

    /** Returns the raw icon path appropriate for the current rotationSteps. */
    public String getRotatedIconPath() {
        // Fewer than four entries are treated as no icons, so indexing by rotationSteps (0..3)
        // cannot go out of bounds.
        if (rotatedIcons == null || rotatedIcons.length < 4) return null;
        return rotatedIcons[rotationSteps];
    }

    /**
     * Stores the colourblind icon paths for all four rotations.
     * Mirrors setRotatedIcons but for the CB variant of the icon.
     */
    public void setCBRotatedIcons(String[] cbRotatedIcons) {
        this.cbRotatedIcons = cbRotatedIcons != null ? cbRotatedIcons.clone() : null;
    }

    /** Returns the CB icon path appropriate for the current rotationSteps. */
    public String getCBRotatedIconPath() {
        if (cbRotatedIcons == null || cbRotatedIcons.length < 4) return null;
        return cbRotatedIcons[rotationSteps];
    }
}
