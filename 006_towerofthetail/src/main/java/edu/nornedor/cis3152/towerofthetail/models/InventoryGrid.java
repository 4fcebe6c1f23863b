package edu.nornedor.cis3152.towerofthetail.models;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;

import edu.nornedor.cis3152.towerofthetail.inventory.InventoryLayoutMode;

/**
 * Represents the player’s inventory grid, including which items
 * occupy which cells and which cells are currently broken.
 *
 * <p>Responsibilities:</p>
 * <ul>
 *   <li>Storing {@link InventoryItem}s in a logical grid.</li>
 *   <li>Tracking broken cells and querying intact space.</li>
 *   <li>Placing and clearing items correctly (multi-cell aware).</li>
 * </ul>
 */
public class InventoryGrid {

    private final int rows;
    private final int cols;
    private final int layoutLCutoutShortArmEnd;
    /**
     * cells stores the same item reference in every cell its rotated shape covers. itemTopLeft is
     * the single source of each item's origin, and both must be updated together.
     */
    private final InventoryItem[][] cells;
    private final boolean[][] brokenCells;

    // Maps each placed item to its top-left origin cell (used for multi-cell items).
    private final ObjectMap<InventoryItem, int[]> itemTopLeft = new ObjectMap<>();

    /** Current slot pattern. */
    private InventoryLayoutMode layoutMode = InventoryLayoutMode.STANDARD;

    /**
     * This is the probability, from 0 to 1, that removeRandomCell breaks an empty cell rather than
     * an occupied one when both kinds exist.
     */
    private final float emptyCellBias;

    public InventoryGrid(int rows, int cols, int layoutLCutoutShortArmEnd, float emptyCellBias) {
        this.rows = rows;
        this.cols = cols;
        this.layoutLCutoutShortArmEnd = layoutLCutoutShortArmEnd;
        this.emptyCellBias = emptyCellBias;
        this.cells = new InventoryItem[rows][cols];
        this.brokenCells = new boolean[rows][cols];
    }

    public int getRows() { return rows; }

    public int getCols() { return cols; }

    public InventoryLayoutMode getLayoutMode() {
        return layoutMode;
    }

    /**
     * Switches to the given grid pattern, then removes any {@link InventoryItem} that no
     * longer fits entirely on {@link #isSlotActive}. Those items are not in {@link #brokenCells}.
     *
     * @return dropped items that were cleared from the grid (may be empty)
     */
    public Array<InventoryItem> applyLayoutMode(InventoryLayoutMode newMode) {
        layoutMode = newMode;
        return removeItemsOutsideActiveSlots();
    }

    /** Whether this slot may be used under the current {@link #layoutMode}. */
    public boolean isSlotActive(int r, int c) {
        return isSlotActive(r, c, layoutMode);
    }

    /** Whether {@code r,c} is active under a specific layout mode. */
    public boolean isSlotActive(int r, int c, InventoryLayoutMode mode) {
        if (!inBounds(r, c)) {
            return false;
        }
        return mode.isSlotActive(r, c, rows, cols, layoutLCutoutShortArmEnd);
    }

    /**
     * Checks if the given cell coordinates are inside the grid bounds.
     *
     * @param r row index
     * @param c column index
     * @return true if (r, c) is within the grid
     */
    public boolean inBounds(int r, int c) {
        return r >= 0 && r < rows && c >= 0 && c < cols;
    }

    /**
     * Returns the item stored at the given cell, or null if empty.
     *
     * <p>Note: For multi-cell items, an item may appear in many cells.</p>
     *
     * @param r row index
     * @param c column index
     * @return the item in that cell, or null
     */
    public InventoryItem get(int r, int c) {
        if (!inBounds(r, c)) {
            return null;
        }
        return cells[r][c];
    }

    /**
     * Set the given item at cell (r, c).
     * (r, c) is the top-left of the horizontal bounding box.
     *
     * @param r row index to place the item at
     * @param c column index to place the item at
     * @param item item to place
     */
    public void set(int r, int c, InventoryItem item) {
        if (item == null || !inBounds(r, c)) return;

        // The rotated shape is indexed as shape[row][col]. It is assumed to have at least one row,
        // since s[0] is read without a check.
        boolean[][] s = item.getRotatedShape();
        int h = s.length;
        int w = s[0].length;
        // This checks the bounds only. It does not check overlap, broken cells or active slots, so
        // callers must run canPlace first.
        if (r + h > rows || c + w > cols) return;
        // Placing an item again overwrites its stored origin but leaves its old cells filled.
        // Clear the item first before moving it.
        itemTopLeft.put(item, new int[]{r, c});
        for (int dr = 0; dr < h; dr++) {
            for (int dc = 0; dc < w; dc++) {
                if (s[dr][dc]) {
                    cells[r + dr][c + dc] = item;
                }
            }
        }
    }

    /**
     * Can the item be placed with its top-left cell at (r, c) in {@code slotLayout}?
     *
     * @param excludeItem optional item whose cells are treated as empty (e.g. the piece being
     *                    moved)
     * @return true if the item would fit without overlapping another item or a broken / inactive
     * slot
     */
    public boolean canPlace(
            int r, int c, InventoryItem item, InventoryItem excludeItem, InventoryLayoutMode slotLayout) {
        if (item == null) return false;

        boolean[][] s = item.getRotatedShape();
        int h = s.length;
        int w = s[0].length;
        // The fit test uses the shape's bounding box, so a negative r or c is not rejected here.
        // isSlotActive then returns false for any filled cell that falls out of bounds.
        if (r + h > rows || c + w > cols) return false;
        for (int dr = 0; dr < h; dr++) {
            for (int dc = 0; dc < w; dc++) {
                if (!s[dr][dc]) continue;

                int rr = r + dr;
                int cc = c + dc;
                if (!isSlotActive(rr, cc, slotLayout)) return false;
                if (brokenCells[rr][cc]) return false;

                InventoryItem existing = cells[rr][cc];
                // The item's own cells count as free, so an item can be re-placed over the spot it
                // already holds.
                if (existing != null && existing != item && existing != excludeItem) return false;
            }
        }
        return true;
    }

    /**
     * Clears all grid cells occupied by {@code item} using its origin and rotation.
     *
     * @param item the item to remove from the grid
     * @return the same item if it was found to be removed, otherwise null
     */
    public InventoryItem clearItem(InventoryItem item) {
        if (item == null) return null;

        int[] origin = itemTopLeft.get(item);
        if (origin == null) return null;

        // This uses the item's current rotation. If the item was rotated after placement, the
        // cells it covers may no longer match, and the cells[rr][cc] == item guard keeps other
        // items' cells from being cleared.
        boolean[][] s = item.getRotatedShape();
        int h = s.length;
        int w = s[0].length;
        for (int dr = 0; dr < h; dr++) {
            for (int dc = 0; dc < w; dc++) {
                if (!s[dr][dc]) continue;

                int rr = origin[0] + dr;
                int cc = origin[1] + dc;

                if (inBounds(rr, cc) && cells[rr][cc] == item) cells[rr][cc] = null;
            }
        }
        itemTopLeft.remove(item);
        return item;
    }

    /**
     * Remove the item occupying the given (r,c) cell.
     * @param r row
     * @param c column
     * @return removed item or null
     */
    public InventoryItem clearItemAt(int r, int c) {
        // An empty cell inside an item's bounding box, or a neighboring cell, may still be
        // clicked, so the code falls back to the 3x3 neighborhood. The scan goes row-major from
        // the top-left, so the first occupied neighbor wins.
        InventoryItem item = get(r, c);
        if (item == null) {
            // Fall back to an item in one of the surrounding cells
            for (int dr = -1; dr <= 1 && item == null; dr++) {
                for (int dc = -1; dc <= 1 && item == null; dc++) {
                    int rr = r + dr, cc = c + dc;
                    if (!inBounds(rr, cc)) {
                        continue;
                    }
                    if (cells[rr][cc] != null) {
                        item = cells[rr][cc];
                    }
                }
            }

            if (item == null) {
                return null;
            }
        }

        int[] origin = itemTopLeft.get(item);
        // This returns null for an item that sits in cells but has no origin recorded, leaving its
        // cells untouched.
        if (origin == null) {
            return null;
        }

        int origR =  origin[0];
        int origC = origin[1];

        boolean[][] s = item.getRotatedShape();
        int h = s.length;
        int w = s[0].length;
        for (int dr = 0; dr < h; dr++) {
            for (int dc = 0; dc < w; dc++) {
                if (!s[dr][dc]) continue;

                int rr = origR + dr;
                int cc = origC + dc;

                if (inBounds(rr, cc) && cells[rr][cc] == item) {
                    cells[rr][cc] = null;
                }
            }
        }

        itemTopLeft.remove(item);
        return item;
    }

    public int[] getItemTopLeft(InventoryItem item) {
        return itemTopLeft.get(item);
    }


    /**
     * Returns true if the grid currently contains at least one item whose
     * {@code getType()} equals {@code type}.
     *
     * @param type item type to look for
     * @return true if found, false otherwise
     */
    public boolean containsType(String type) {
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                InventoryItem it = cells[r][c];
                if (it != null && type.equals(it.getType())) return true;
            }
        }
        return false;
    }

    /**
     * Returns true if the grid currently contains at least one item whose
     * {@code getId()} equals {@code id}.
     *
     * @param id item id to look for
     * @return true if found, false otherwise
     */
    public boolean containsId(String id) {
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                InventoryItem it = cells[r][c];
                if (it != null && id.equals(it.getId())) return true;
            }
        }
        return false;
    }

    /**
     * Layout mode the grid would use after removing {@code exclude} from consideration
     * (large wins over small). If only {@code exclude} had a cutout item, returns
     * {@link InventoryLayoutMode#STANDARD}.
     */
    public InventoryLayoutMode layoutModeWithout(InventoryItem exclude) {
        // There are two passes so that any "bigPowerup" item wins over a "smallPowerup" item,
        // wherever each one sits in scan order.
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                InventoryItem it = cells[r][c];
                if (it == null || it == exclude) {
                    continue;
                }
                // getId() is assumed to be non-null for every placed item.
                if (it.getId().startsWith("bigPowerup")) {
                    return InventoryLayoutMode.LARGE;
                }
            }
        }
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                InventoryItem it = cells[r][c];
                if (it == null || it == exclude) {
                    continue;
                }
                if (it.getId().startsWith("smallPowerup")) {
                    return InventoryLayoutMode.SMALL;
                }
            }
        }
        return InventoryLayoutMode.STANDARD;
    }

    /**
     * Returns true if the grid currently contains at least one item whose
     * {@code getId()} starts with {@code prefix}.
     *
     * @param prefix id prefix (e.g. "smallPowerup")
     * @return true if found, false otherwise
     */
    public boolean containsIdPrefix(String prefix) {
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                InventoryItem it = cells[r][c];
                if (it != null && it.getId().startsWith(prefix)) return true;
            }
        }
        return false;
    }

    /**
     * Returns all distinct items currently placed in the grid.
     *
     * @return set of distinct items
     */
    public ObjectSet<InventoryItem> getDistinctPlacedItems() {
        ObjectSet<InventoryItem> distinct = new ObjectSet<>();
        // itemTopLeft already holds one key per placed item, so this returns every placed item
        // exactly once.
        for (InventoryItem item : itemTopLeft.keys()) {
            distinct.add(item);
        }
        return distinct;
    }

    /**
     * Counts how many placed items have the given type.
     * Multi-cell items are counted once.
     *
     * @param type item type to count
     * @return count of unique items of that type in the grid
     */
    public int countOfType(String type) {
        ObjectSet<InventoryItem> seen = new ObjectSet<>();
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                InventoryItem it = cells[r][c];
                if (it != null && type.equals(it.getType())) {
                    seen.add(it);
                }
            }
        }
        return seen.size;
    }


    /**
     * Finds the first grid position where a rectangle of size (w x h)
     * fits entirely within active, empty, intact cells.
     *
     * @param w width in cells
     * @param h height in cells
     * @return int[] {r0, c0} or null if none found
     */
    public int[] firstEmptyForSize(int w, int h) {
        // Unlike firstFitForItem, this tests a full w x h rectangle and ignores shape holes. It
        // returns the first fit in row-major order.
        for (int r = 0; r <= rows - h; r++) {
            for (int c = 0; c <= cols - w; c++) {
                boolean empty = true;
                for (int dr = 0; dr < h && empty; dr++) {
                    for (int dc = 0; dc < w && empty; dc++) {
                        int rr = r + dr;
                        int cc = c + dc;
                        if (!isSlotActive(rr, cc)
                                || cells[rr][cc] != null
                                || brokenCells[rr][cc]) {
                            empty = false;
                            break;
                        }
                    }
                }
                if (empty) return new int[]{r, c};
            }
        }
        return null;
    }

    /**
     * Finds the first grid position where {@code item}, in its current rotation,
     * can be placed under the current layout mode.
     *
     * @param item item to test
     * @return int[] {r0, c0} or null if none found
     */
    public int[] firstFitForItem(InventoryItem item) {
        boolean[][] s = item.getRotatedShape();
        int h = s.length;
        int w = s[0].length;
        for (int r = 0; r <= rows - h; r++) {
            for (int c = 0; c <= cols - w; c++) {
                if (canPlace(r, c, item, null, layoutMode)) return new int[]{r, c};
            }
        }
        return null;
    }

    /**
     * Clears all items from the grid.
     * Does NOT modify broken cell flags.
     */
    public void clearAll() {
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                cells[r][c] = null;
            }
        }
        itemTopLeft.clear();
    }

    /**
     * Returns whether the cell (r, c) is marked broken.
     *
     * @param r row index
     * @param c column index
     * @return true if broken
     */
    public boolean isBroken(int r, int c) {
        if (!inBounds(r, c)) return true;
        return brokenCells[r][c];
    }

    /**
     * Checks whether at least one non-broken cell remains within the current
     * {@link #layoutMode} slot pattern.
     */
    public boolean hasAvailableCells() {
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                if (isSlotActive(r, c) && !brokenCells[r][c]) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Destroys a random active intact cell, choosing between empty and occupied cells
     * according to {@code emptyCellBias}. If the cell holds an item it is evicted and
     * returned.
     *
     * @return the evicted item at that cell, or null if the cell was empty
     */
    public InventoryItem removeRandomCell() {
        // Only cells that are active and unbroken are candidates. Inactive cutout slots are never
        // broken.
        Array<int[]> empty = new Array<>();
        Array<int[]> occupied = new Array<>();

        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                if (!isSlotActive(r, c) || brokenCells[r][c]) continue;
                if (cells[r][c] == null) {
                    empty.add(new int[]{r, c});
                } else {
                    occupied.add(new int[]{r, c});
                }
            }
        }

        Array<int[]> pool;
        if (empty.size > 0 && occupied.size > 0) {
            pool = MathUtils.randomBoolean(emptyCellBias) ? empty : occupied;
        } else {
            // If only one pool has cells, the bias is ignored. When both pools are empty, the
            // method returns null and breaks nothing.
            pool = (empty.size > 0) ? empty : occupied;
        }
        if (pool.size == 0) return null;

        // MathUtils.random(n) includes n as a possible result, so passing size - 1 keeps the index
        // in range.
        int idx = MathUtils.random(pool.size - 1);
        int[] cell = pool.get(idx);
        int tr = cell[0];
        int tc = cell[1];

        InventoryItem removed = null;
        if (cells[tr][tc] != null) {
            // The whole item is evicted, including cells other than the one broken. Those other
            // cells stay intact and become empty.
            removed = clearItemAt(tr, tc);
        }
        brokenCells[tr][tc] = true;
        return removed;
    }

    /**
     * Restores all broken cells in the grid to intact.
     * Does not re-place any previously removed items.
     */
    public void healAll() {
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                brokenCells[r][c] = false;
            }
        }
    }

    /**
     * Sets the broken state of a specific cell.
     *
     * @param r      row index
     * @param c      column index
     * @param broken true to mark as broken, false to heal
     */
    public void setBroken(int r, int c, boolean broken) {
        if (!inBounds(r, c)) {
            return;
        }
        brokenCells[r][c] = broken;
    }

    /**
     * Marks a single broken slot as healthy.
     */
    public void healCell(int r, int c) {
        if (!inBounds(r, c)) {
            return;
        }
        brokenCells[r][c] = false;
    }

    /**
     * Clears and returns items that no longer sit only on active slots (e.g. after switching
     * to a cutout layout). No-op when items fit. Distinct from broken tiles, which are
     * never auto-cleared.
     */
    public Array<InventoryItem> removeItemsOutsideActiveSlots() {
        Array<InventoryItem> dropped = new Array<>();
        // The keys are copied first because clearItem removes entries from itemTopLeft during the
        // loop.
        ObjectSet<InventoryItem> toCheck = new ObjectSet<>();
        for (InventoryItem item : itemTopLeft.keys()) {
            toCheck.add(item);
        }
        for (InventoryItem item : toCheck) {
            int[] tl = itemTopLeft.get(item);
            if (tl == null) {
                continue;
            }
            if (itemEntirelyOnActiveSlots(item, tl[0], tl[1])) {
                continue;
            }
            InventoryItem removed = clearItem(item);
            if (removed != null) {
                dropped.add(removed);
            }
        }
        return dropped;
    }

    private boolean itemEntirelyOnActiveSlots(InventoryItem item, int topRow, int topCol) {
        boolean[][] s = item.getRotatedShape();
        int h = s.length;
        int w = s[0].length;
        for (int dr = 0; dr < h; dr++) {
            for (int dc = 0; dc < w; dc++) {
                if (!s[dr][dc]) {
                    continue;
                }
                int rr = topRow + dr;
                int cc = topCol + dc;
                if (!isSlotActive(rr, cc)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Strict checking of if all items can fit in grid given broken cells and empty space.
     */
    public boolean canFitAll(Array<boolean[][]> shapesToFit, InventoryLayoutMode targetMode) {
        if (shapesToFit == null || shapesToFit.size == 0) {
            return true;
        }

        int availableCells = 0;
        // Broken or inactive cells are marked as pre-occupied. Current item placements are
        // ignored, as if every listed shape were being placed into an empty grid.
        boolean[][] simulatedOccupancy = new boolean[rows][cols];

        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                if (brokenCells[r][c] || !isSlotActive(r, c, targetMode)) {
                    simulatedOccupancy[r][c] = true;
                    continue;
                }
                availableCells++;
            }
        }

        int requiredArea = 0;
        for (boolean[][] shape : shapesToFit) {
            requiredArea += getShapeArea(shape);
        }
        // This is a quick area check before the search. For example, three shapes with 4, 3 and 2
        // cells need 9 available cells.
        if (requiredArea > availableCells) {
            return false;
        }

        // The largest shapes go first so failures show up early in the search. This sorts the
        // caller's array in place.
        shapesToFit.sort((a, b) -> Integer.compare(getShapeArea(b), getShapeArea(a)));

        return canFitAllRecursive(shapesToFit, 0, simulatedOccupancy);
    }

    /**
     * Helper to count how many cells an item shape occupies.
     */
    private int getShapeArea(boolean[][] shape) {
        int area = 0;
        for (boolean[] row : shape) {
            for (boolean cell : row) {
                if (cell) {
                    area++;
                }
            }
        }
        return area;
    }

    /**
     * Recursive backtracking to see if every shape can be placed in remaining spaces.
     */
    private boolean canFitAllRecursive(Array<boolean[][]> shapesToFit, int shapeIndex, boolean[][] simulatedOccupancy) {
        if (shapeIndex >= shapesToFit.size) {
            return true; // Successfully placed every item!
        }

        boolean[][] currentShape = shapesToFit.get(shapeIndex);

        // All four rotations are tried. Non-square shapes swap rows and columns, so the dimensions
        // are read again on each pass. Symmetric shapes repeat work but the result is still
        // correct.
        for (int rot = 0; rot < 4; rot++) {
            int shapeRows = currentShape.length;
            int shapeCols = currentShape[0].length;

            for (int r = 0; r <= rows - shapeRows; r++) {
                for (int c = 0; c <= cols - shapeCols; c++) {

                    // Does this shape fit at this position?
                    boolean fits = true;
                    for (int dr = 0; dr < shapeRows && fits; dr++) {
                        for (int dc = 0; dc < shapeCols && fits; dc++) {
                            if (currentShape[dr][dc] && simulatedOccupancy[r + dr][c + dc]) {
                                fits = false;
                            }
                        }
                    }
                    if (fits) {
                        // Yes, mark it occupied
                        for (int dr = 0; dr < shapeRows; dr++) {
                            for (int dc = 0; dc < shapeCols; dc++) {
                                if (currentShape[dr][dc]) {
                                    simulatedOccupancy[r + dr][c + dc] = true;
                                }
                            }
                        }
                        // Place the Rest
                        if (canFitAllRecursive(shapesToFit, shapeIndex + 1, simulatedOccupancy)) {
                            return true;
                        }
                        // Undo placement
                        for (int dr = 0; dr < shapeRows; dr++) {
                            for (int dc = 0; dc < shapeCols; dc++) {
                                if (currentShape[dr][dc]) {
                                    simulatedOccupancy[r + dr][c + dc] = false;
                                }
                            }
                        }
                    }
                }
            }

            // Rotate shape for next loop iteration
            currentShape = rotateShape90(currentShape);
        }

        // Failed to place all items
        return false;
    }

    /**
     * Quick helper to rotate an item shape
     */
    private boolean[][] rotateShape90(boolean[][] src) {
        int h = src.length, w = src[0].length;
        boolean[][] dst = new boolean[w][h];
        for (int r = 0; r < h; r++) {
            for (int c = 0; c < w; c++) {
                // This maps (r, c) to (w-1-c, r), which rotates the shape a quarter turn
                // counter-clockwise. For example, a 1x3 row becomes a 3x1 column with the old last
                // cell at the top.
                dst[w - 1 - c][r] = src[r][c];
            }
        }
        return dst;
    }

    /**
     * Returns the number of grid cells that are active under the current layout mode
     * and not marked broken.
     */
    public int getIntactCellCount() {
        int count = 0;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                if (isSlotActive(r, c) && !brokenCells[r][c]) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Heals the active broken cell with the most intact neighbors.
     * Ties are broken randomly. If all broken cells have zero intact neighbors,
     * falls back to random selection among all active broken cells.
     *
     * @return true if a cell was healed, false if no active broken cells existed
     */
    public boolean healAdjacentOrRandom() {
        Array<int[]> bestCandidates = new Array<>();
        // The starting value of -1 makes sure the first active broken cell is recorded even if it
        // has zero healthy neighbors. That is what makes the random fallback work.
        int maxHealthyNeighbors = -1;

        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                if (!isSlotActive(r, c) || !brokenCells[r][c]) continue;

                int healthyCount = countHealthyNeighbors(r, c);
                if (healthyCount > maxHealthyNeighbors) {
                    maxHealthyNeighbors = healthyCount;
                    bestCandidates.clear();
                    bestCandidates.add(new int[]{r, c});
                } else if (healthyCount == maxHealthyNeighbors) {
                    bestCandidates.add(new int[]{r, c});
                }
            }
        }

        if (bestCandidates.size == 0) return false;

        int[] chosen = bestCandidates.get(MathUtils.random(bestCandidates.size - 1));
        brokenCells[chosen[0]][chosen[1]] = false;
        return true;
    }

    /** Count how many cardinal neighbors at (r,c) are active and not broken. */
    private int countHealthyNeighbors(int r, int c) {
        int count = 0;
        // Neighbors out of bounds, inactive or broken do not count. Diagonal cells are never
        // counted.
        if (r > 0 && isSlotActive(r - 1, c) && !brokenCells[r - 1][c]) count++;
        if (r < rows - 1 && isSlotActive(r + 1, c) && !brokenCells[r + 1][c]) count++;
        if (c > 0 && isSlotActive(r, c - 1) && !brokenCells[r][c - 1]) count++;
        if (c < cols - 1 && isSlotActive(r, c + 1) && !brokenCells[r][c + 1]) count++;
        return count;
    }
}
