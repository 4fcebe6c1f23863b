/*
 * Holds unlocked, completed and feather flags for each level in three arrays of equal length and
 * writes them through AppPreferences. Each change at a valid index is saved at once. Out-of-range
 * indices are ignored on write and read as false. loadProgress fills the existing arrays in place.
 */
package edu.nornedor.cis3152.Deadalus;

import java.util.Arrays;

public class ProgressManager {

    private AppPreferences preferences;
    private boolean[] unlockedLevels;
    private boolean[] completedLevels;
    private boolean[] feathersCollected;

    private int numL;

    public ProgressManager(AppPreferences preference, int numLevels) {
        this.preferences = preference;
        this.numL = numLevels;
        this.unlockedLevels = new boolean[numLevels];
        this.completedLevels = new boolean[numLevels];
        this.feathersCollected = new boolean[numLevels];
        for (int i = 0; i < numLevels; i++) {
            feathersCollected[i] = false;
        }
        unlockedLevels[0] = true; // first level unlocked
        // Every level starts unlocked in memory; nothing is saved here, so a stored save loaded
        // afterwards is not overwritten.
        Arrays.fill(unlockedLevels, true);
    }

    public void unlockAllLevels() {
        Arrays.fill(unlockedLevels, true);
        saveProgress();
    }

    public boolean isLevelUnlocked(int levelIndex) {
        if (levelIndex >= 0 && levelIndex < unlockedLevels.length) {
            return unlockedLevels[levelIndex];
        }
        return false;
    }

    public boolean isLevelCompleted(int levelIndex) {
        if (levelIndex >= 0 && levelIndex < completedLevels.length) {
            return completedLevels[levelIndex];
        }
        return false;
    }

    /**
     * Completing a level also unlocks the next one. With 5 levels, completing index 4 calls
     * unlockLevel(5), which does nothing, but the save below still runs.
     */
    public void markLevelCompleted(int levelIndex) {
        if (levelIndex >= 0 && levelIndex < completedLevels.length) {
            completedLevels[levelIndex] = true;
            unlockLevel(levelIndex + 1);
            saveProgress();
        }
    }

    public void markFeatherCollected(int levelIndex) {
        if (levelIndex >= 0 && levelIndex < feathersCollected.length) {
            feathersCollected[levelIndex] = true;
            saveProgress();
        }
    }

    public boolean isFeatherCollected(int levelIndex) {
        if (levelIndex >= 0 && levelIndex < feathersCollected.length) {
            return feathersCollected[levelIndex];
        }
        return false;
    }

    public void unlockLevel(int levelIndex) {
        if (levelIndex >= 0 && levelIndex < unlockedLevels.length) {
            unlockedLevels[levelIndex] = true;
            saveProgress();
        }
    }

    public void saveProgress() {
        preferences.saveLevelProgress(unlockedLevels, completedLevels, numL, feathersCollected);
    }


    /**
     * The arrays are filled in place, so arrays already handed out by the getters show the loaded
     * values.
     */
    public boolean loadProgress() {
        return preferences.loadLevelProgress(unlockedLevels, completedLevels, feathersCollected);
    }

    /**
     * Returns the live array, so any writes by the caller change this manager's state.
     */
    public boolean[] getUnlockedLevels() {
        return unlockedLevels;
    }

    public boolean[] getCompletedLevels() {
        return completedLevels;
    }

    /**
     * Overwrites any stored save with the cleared state, in which only index 0 is unlocked.
     */
    public void resetProgress() {
        for (int i = 0; i < unlockedLevels.length; i++) {
            unlockedLevels[i] = false;
            completedLevels[i] = false;
            feathersCollected[i] = false;
        }
        // first level remains unlocked
        unlockedLevels[0] = true;
        // save the progress
        saveProgress();
    }

    // total number of levels
    public int getTotalLevels() {
        return numL;
    }

    /**
     * Loads into temporary arrays so in-memory state is untouched. It reports true only when the
     * stored save has level index 1 unlocked.
     */
    public boolean hasSavedProgress() {
        if (!preferences.hasSavedProgress()) {
            return false;
        }
        boolean[] tempUnlocked = new boolean[numL];
        boolean[] tempCompleted = new boolean[numL];
        boolean[] tempFeathers = new boolean[numL];

        preferences.loadLevelProgress(tempUnlocked, tempCompleted, tempFeathers);
        if (!tempUnlocked[1]) {
            return false;
        }
        return true;
    }

    public void deleteSavedProgress() {
        // Only the stored copy is deleted; the in-memory arrays keep their values.
        preferences.deleteSavedProgress();
    }
}
