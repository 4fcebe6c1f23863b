/*
 * Holds the inventory grid and fixed float sizes for the whole menu and its combiner and nearby
 * regions; each field is set once in the constructor and only read through getters.
 */
package edu.nornedor.cis3152.towerofthetail.models;

/**
 * Data class holding the layout state for the player's inventory grid menu.
 */
public class InventoryMenu {
    /**
     * Kept by reference, not copied, so changes to this grid elsewhere show through getGrid.
     */
    private final InventoryGrid grid;
    private final float menuWidth;
    private final float menuHeight;
    /**
     * Sizes are stored as passed, with no range check.
     */
    private final float combinerRegionHeight;
    private final float nearbyZoneHeight;

    public InventoryMenu(InventoryGrid grid,
                         float menuWidth,
                         float menuHeight,
                         float combinerRegionHeight,
                         float nearbyZoneHeight) {
        this.grid = grid;
        this.menuWidth = menuWidth;
        this.menuHeight = menuHeight;
        this.combinerRegionHeight = combinerRegionHeight;
        this.nearbyZoneHeight = nearbyZoneHeight;
    }

    public InventoryGrid getGrid() {
        return grid;
    }

    public float getMenuWidth() {
        return menuWidth;
    }

    public float getMenuHeight() {
        return menuHeight;
    }

    public float getCombinerRegionHeight() {
        return combinerRegionHeight;
    }

    public float getNearbyZoneHeight() {
        return nearbyZoneHeight;
    }
}
