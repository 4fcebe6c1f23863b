package edu.nornedor.cis3152.towerofthetail.save;

/**
 * The on-disk record backing a resumable in-progress game.
 * <p>
 * Captures where the run is (current map), the cumulative run clock,
 * dirty-tile count, the full inventory grid, and tutorial progress.
 */
public class SaveGame {
    /** Path of the map the player was on when the save was written. */
    public String currentLevel;

    /** Cumulative tower-run clock snapshot at save time, in seconds. */
    public float runTimeSeconds;

    /** Dirty-tile counter snapshot at save time. */
    public int runDamageTiles;

    /** Wall-clock time of the save (epoch ms). */
    public long savedAtMillis;

    /** Inventory grid + items. */
    public InventorySnapshot inventory;

    /** True if the save was captured while the player was on the tutorial chain. */
    public boolean inTutorial;

    /**
     * Index of the tutorial stage that was active at save time.
     * Only meaningful when {@link #inTutorial} is true.
     */
    public int tutorialStageIndex;

    /** Snapshot of whether the tutorial inventory was unlocked at save time. */
    public boolean tutorialInventoryUnlocked;

    /** Snapshot of whether the tutorial animation swap had already happened at save time. */
    public boolean tutorialHasSwappedAnimations;

    /** Snapshot of whether the inventory UI was visible at save time. */
    public boolean tutorialInventoryVisible;
}
