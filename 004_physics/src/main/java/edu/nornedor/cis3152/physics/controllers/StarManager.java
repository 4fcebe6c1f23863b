/*
 * Turns a level's score into a star count, using per-level cutoffs read from a JSON object.
 */
package edu.nornedor.cis3152.physics.controllers;

import com.badlogic.gdx.utils.JsonValue;

public class StarManager {
    private JsonValue levelsJson;

    private static StarManager instance;

    /**
     * Each construction replaces the shared instance.
     */
    public StarManager(JsonValue levelsJson) {
        this.levelsJson = levelsJson;
        instance = this;
    }

    public static StarManager getInstance() {
        return instance;
    }

    /**
     * Returns the number of stars earned for a level based on score.
     */
    public int getStarCount(int level, int score, boolean won) {
        if (!won) {
            return 0;
        }

        // Keys look like level3 and hold 2star and 3star fields. With cutoffs 500 and 900, a score
        // of 700 gives 2 stars; a missing cutoff defaults to 0, which gives 3.
        JsonValue levelData = levelsJson.get("level" + level);
        int starCutoff2 = levelData.getInt("2star", 0);
        int starCutoff3 = levelData.getInt("3star", 0);

        if (score < starCutoff2) return 1;
        else if (score < starCutoff3) return 2;
        else return 3;
    }
}
