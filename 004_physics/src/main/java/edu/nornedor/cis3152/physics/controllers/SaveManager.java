/*
 * Stores level progress, per-level high scores and audio settings in one libGDX Preferences store,
 * reached through a singleton that is created on first use. Each setter writes its key and flushes
 * at once, so values survive a restart without a separate save call. Each getter supplies a
 * default when its key is absent.
 */
package edu.nornedor.cis3152.physics.controllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class SaveManager {
    private static final String PREFS_NAME = "game_save_data";
    private static final String LAST_LEVEL_KEY = "last_level";
    private static final String LEVEL_KEY = "level";
    private static final String SETTINGS_KEY_MUSIC_VOLUME = "music_volume";
    private static final String SETTINGS_KEY_SFX_VOLUME = "sfx_volume";
    private static final String SETTINGS_KEY_MUSIC_ON = "music_on";
    private static final String SCORE_KEY_PREFIX = "score_";
    private static SaveManager instance;

    // Save data preferences
    private Preferences prefs;

    /**
     * Creating the instance raises the stored unlock level to at least 15. Because unlockLevel
     * keeps the larger value, a higher saved level stays as it is.
     */
    private SaveManager() {
        prefs = Gdx.app.getPreferences(PREFS_NAME);
        unlockLevel(15);
    }

    /**
     * The instance is built on the first call, which needs Gdx.app to be ready. Later calls return
     * the same object.
     */
    public static SaveManager getInstance() {
        if (instance == null) {
            instance = new SaveManager();
        }
        return instance;
    }

    /**
     * With 4 stored, levels 4 and below count as unlocked and 5 does not.
     */
    public boolean isLevelUnlocked(int level) {
        return level <= getUnlockedLevel();
    }

    public int getUnlockedLevel() {
        return prefs.getInteger(LEVEL_KEY, 1);
    }

    /**
     * Progress never goes down here: with 6 stored, a call with 3 keeps 6. Only resetLevelUnlocks
     * moves it back to 1.
     */
    public void unlockLevel(int level) {
        prefs.putInteger(LEVEL_KEY, Math.max(getUnlockedLevel(), level));
        prefs.flush();
    }

    public void resetLevelUnlocks() {
        prefs.putInteger(LEVEL_KEY, 1);
        prefs.flush();
    }

    public void setLastLevel(int level) {
        prefs.putInteger(LAST_LEVEL_KEY, level);
        prefs.flush();
    }

    public int getLastLevel() {
        return prefs.getInteger(LAST_LEVEL_KEY, 1);
    }

    /**
     * A score is written under a key such as score_4 only when it is strictly higher than the
     * stored one. An equal or lower score leaves the record untouched.
     */
    public void saveScore(int level, int newScore) {
        int currentHigh = prefs.getInteger(SCORE_KEY_PREFIX + level, 0);
        if (newScore > currentHigh) {
            prefs.putInteger(SCORE_KEY_PREFIX + level, newScore);
            prefs.flush();
        }
    }

    public int getHighScore(int level) {
        return prefs.getInteger(SCORE_KEY_PREFIX + level, 0);
    }

    public float getMusicVolume() {
        return prefs.getFloat(SETTINGS_KEY_MUSIC_VOLUME, 1.0f);
    }

    public void setMusicVolume(float volume) {
        prefs.putFloat(SETTINGS_KEY_MUSIC_VOLUME, volume);
        prefs.flush();
    }

    public void setSFXVolume(float volume) {
        prefs.putFloat(SETTINGS_KEY_SFX_VOLUME, volume);
        prefs.flush();
    }

    public float getSFXVolume() {
        return prefs.getFloat(SETTINGS_KEY_SFX_VOLUME, 1.0f);
    }

    public void setMusicOn(boolean isOn) {
        prefs.putBoolean(SETTINGS_KEY_MUSIC_ON, isOn);
        prefs.flush();
    }

    public boolean isMusicOn() {
        return prefs.getBoolean(SETTINGS_KEY_MUSIC_ON, true);
    }
}
