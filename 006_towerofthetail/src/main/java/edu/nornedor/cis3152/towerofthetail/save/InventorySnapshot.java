package edu.nornedor.cis3152.towerofthetail.save;

/**
 * Serializable snapshot of the player's inventory state: the broken cell grid
 * plus placed items with their rotations and merge/split state.
 */
public class InventorySnapshot {
    /**
     * Grid dimensions; brokenCells is indexed [row][col] within these bounds.
     */
    public int rows;
    public int cols;
    /** boolean[row][col]. */
    public boolean[][] brokenCells;
    public String layoutMode;
    public PlacedItem[] items;
    /** Highest merge id seen so far; -1 when none. */
    public int maxMergeIdSeen = -1;

    // Cumulative trinket-mode score bookkeeping.
    public int cumulativeTrinketBaseTotal;
    public int cumulativeTrinketBaseCollected;

    /** One placed item. */
    public static class PlacedItem {
        /**
         * Item id plus its top-left grid cell and quarter-turn rotation count.
         */
        public String id;
        public int row;
        public int col;
        public int rotationSteps;
        public int level;
        public String mergesInto;
        public String splitsInto;
    }
}
