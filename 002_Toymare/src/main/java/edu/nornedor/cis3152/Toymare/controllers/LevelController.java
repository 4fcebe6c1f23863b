/*
 * Loads one level's constants.json and level.json from the internal assets under levels/level_N/.
 * It also keeps saved progress in three CustomPreferences stores: unlock flags, best star counts
 * and best scores, each keyed "level_N". The constructor opens the stores, makes sure level 1 is
 * unlocked, and then parses both JSON files, so the getters have data as soon as construction
 * ends. Star and score setters keep only a higher value and flush after each change. The reset and
 * unlock-all operations rewrite entries for levels 1 through 16.
 */
package edu.nornedor.cis3152.Toymare.controllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.cis3152.Toymare.objects.CustomPreferences;

public class LevelController {
    // Preference file names
    private static final String LEVELS_DIR = "levels/";
    private static final String PREFS_NAME = "ToymareProgress";
    private static final String CUSTOM_PREFS_PATH = "save/ToymareProgress.json";
    private static final String STARS_PREFS_PATH = "save/ToymareStars.json";
    private static final String SCORES_PREFS_PATH  = "save/ToymareScores.json";
    // Level data
    private JsonValue constants;
    private JsonValue levelData;
    // Player preferences
    private CustomPreferences prefs;
    private CustomPreferences starsPrefs;
    private CustomPreferences scoresPrefs;
    // The level number
    private int levelNum;

    public LevelController(int levelNum) {
        // Set the values
        this.levelNum = levelNum;
        this.prefs = new CustomPreferences(CUSTOM_PREFS_PATH);
        this.starsPrefs = new CustomPreferences(STARS_PREFS_PATH);
        this.scoresPrefs = new CustomPreferences(SCORES_PREFS_PATH);

        // debugging for preferences
        for (String s : prefs.keySet()) {
        }

        // Make certain level 1 is unlocked.
        if (!prefs.getBoolean("level_" + 1, false)) {
            prefs.putBoolean("level_" + 1, true);
            prefs.flush();
        }

        // Load the level-specific constants and data
        loadLevelConstants();
        loadLevelData();
    }

    // Load level-specific constants from JSON
    private void loadLevelConstants() {
        // The path is built from levelNum; for example, level 3 reads
        // levels/level_3/constants.json.
        String levelPath = LEVELS_DIR + "level_" + levelNum + "/constants.json";
        FileHandle file = Gdx.files.internal(levelPath);
        constants = new Json().fromJson(null, file);
    }

    // Load level-specific data from JSON
    private void loadLevelData() {
        String levelPath = LEVELS_DIR + "level_" + levelNum + "/level.json";
        FileHandle file = Gdx.files.internal(levelPath);
        levelData = new Json().fromJson(null, file);
    }

    // Check if a level is unlocked
    public boolean isUnlocked(int level) {
        // A level with no stored flag counts as locked.
        return prefs.getBoolean("level_" + level, false);
    }

    // Unlock the next level
    public void unlockNext() {
        // Only levelNum+1 is affected, and it is written and flushed only if it was not already
        // unlocked; for example, finishing level 2 sets level_3.
        int nextLevel = levelNum + 1;  // Unlock the next level
        String levelKey = "level_" + nextLevel;
        if (!prefs.getBoolean(levelKey, false)) {
            prefs.putBoolean(levelKey, true);
            prefs.flush();
            System.out.println("Unlocked " + levelKey);
        }
    }


    // Getters for constants and level data
    public JsonValue getConstants() {
        return constants;
    }

    public JsonValue getLevelData() {
        return levelData;
    }

    public int getLevelNum() {
        return levelNum;
    }

    // Method to reset progress, stars, and scores
    public void resetProgress() {
        // Clearing first removes any keys outside levels 1 to 16. The loop then leaves only
        // level_1 unlocked, with stars and scores of 0 for every level.
        prefs.clear();
        starsPrefs.clear();
        scoresPrefs.clear();

        // Reset the progress
        for (int i = 1; i <= 16; i++) {
            String levelKey = "level_" + i;
            prefs.putBoolean(levelKey, i == 1);
            starsPrefs.put(levelKey, 0);
            scoresPrefs.put(levelKey, 0);
        }
        prefs.flush();
        starsPrefs.flush();
        scoresPrefs.flush();
        System.out.println("Progress, stars, and scores have been reset.");
    }


    public void setStars(int levelNum, int stars) {
        String levelKey = "level_" + levelNum;
        Object existingStarsObj = starsPrefs.get(levelKey);
        // A missing entry, or one that is not an Integer, counts as 0, so a count of 0 or less is
        // never stored. Example: with 2 stored, 3 is saved but 2 is not.
        int existingStars = (existingStarsObj instanceof Integer) ? (Integer) existingStarsObj : 0;

        if (stars > existingStars) {
            starsPrefs.put(levelKey, stars);
            starsPrefs.flush();
            System.out.println("New highest stars for " + levelKey + ": " + stars);
        } else {
            System.out.println("Stars not updated for " + levelKey + ". Existing: " + existingStars + ", New: " + stars);
        }
    }


    public int getStars(int levelNum) {
        Object starsObj = starsPrefs.get("level_" + levelNum);
        // Falls back to 0 when nothing is stored, or when the stored value is not an Integer.
        return (starsObj instanceof Integer) ? (Integer) starsObj : 0;
    }

    public void setScore(int levelNum, int score) {
        String levelKey = "level_" + levelNum;
        Object existingScoreObj = scoresPrefs.get(levelKey);
        // This uses the same keep-the-higher rule as setStars: with 500 stored, 600 is saved and
        // 400 is ignored.
        int existingScore = (existingScoreObj instanceof Integer) ? (Integer) existingScoreObj : 0;

        if (score > existingScore) {
            scoresPrefs.put(levelKey, score);
            scoresPrefs.flush();
            System.out.println("New high score for " + levelKey + ": " + score);
        } else {
            System.out.println("Score not updated. Existing high score for " + levelKey + ": " + existingScore);
        }
    }

    public int getScore(int levelNum) {
        Object scoreObj = scoresPrefs.get("level_" + levelNum);
        return (scoreObj instanceof Integer) ? (Integer) scoreObj : 0;
    }


    // Method to unlock all levels and reset stars and scores
    public void unlockAllLevel() {
        // This clears the stores and loops over levels 1 to 16 like resetProgress, except that
        // every unlock flag ends up true; stars and scores are still set to 0.
        prefs.clear();
        starsPrefs.clear();
        scoresPrefs.clear();

        // Unlock every level
        for (int i = 1; i <= 16; i++) {
            String levelKey = "level_" + i;
            prefs.putBoolean(levelKey, i == 1);
            prefs.putBoolean(levelKey, true);
            starsPrefs.put(levelKey, 0);
            scoresPrefs.put(levelKey, 0);
        }
        prefs.flush();
        starsPrefs.flush();
        scoresPrefs.flush();
        System.out.println("Progress, stars, and scores have been reset.");
    }


    /**
     * Clears the three preference objects in memory and drops every reference without calling
     * flush. Any later call on this instance that uses the preferences would then hit a null
     * reference.
     */
    public void dispose() {
        System.out.println("Disposing LevelController for level " + levelNum);
        constants = null;
        levelData = null;
        prefs.clear();
        prefs = null;
        starsPrefs.clear();
        starsPrefs = null;
        scoresPrefs.clear();
        scoresPrefs = null;
    }
}
