package edu.nornedor.cis3152.towerofthetail.inventory;

import edu.nornedor.cis3152.towerofthetail.models.InventoryItem;

/**
 * Game-facing callbacks for inventory interactions that affect world state.
 */
public interface InventoryInteractionListener {
    /**
     * Called when a world item is consumed by the inventory.
     *
     * @param itemId identifier of the consumed world item
     */
    void onWorldItemConsumed(String itemId);

    /**
     * Called when an item is dropped back into the world from inventory drag logic.
     *
     * @param item the inventory item removed from the grid
     */
    void onItemDroppedFromGrid(InventoryItem item);

    /**
     * Called when a size or capacity powerup is placed into the inventory from the world.
     *
     * @param itemId identifier of the placed powerup
     */
    void onLayoutPowerupPlacedFromBar(String itemId);

    /**
     * Called when the player lifts an item from the nearby world bar.
     */
    void onItemLiftedFromWorld();

    /**
     * Called after inventory placement changes the grid's usable capacity.
     */
    void onGridCapacityChanged();
}
