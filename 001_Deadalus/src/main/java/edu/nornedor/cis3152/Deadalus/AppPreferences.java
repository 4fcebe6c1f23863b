/*
 * Stores the game's settings and level progress in one LibGDX Preferences store, which the
 * constructor obtains once. Each setter writes one key and flushes at once, so the value is
 * persisted right after the call. Level progress is kept as three JSON boolean arrays plus a level
 * count. saveLevelProgress writes all of them together, and loadLevelProgress fills arrays owned
 * by the caller in place. hasSavedProgress and deleteSavedProgress both depend on the
 * unlocked-levels entry.
 */
package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class AppPreferences {
    // Keys for preferences
    private static final String PREFS_NAME = "deadalusPreferences";
    private static final String MUSIC_VOLUME = "musicVolume";
    private static final String AUDIO_VOLUME = "audioVolume";
    private static final String BRIGHTNESS = "brightness";
    private static final String MUSIC_ENABLED = "musicEnabled";
    private static final String SOUND_EFFECTS_ENABLED = "soundEffectsEnabled";
    private static final String KEYBINDS = "keybinds";

    private static final String UNLOCKED_KEY = "unlocked_levels";
    private static final String COMPLETED_KEY = "completed_levels";
    private static final String NUM_LEVELS_KEY = "num_levels";

    private static final String FEATHER_KEY = "feathers_collected";

    /**
     * Backing store, read through Gdx.app in the constructor, so the LibGDX application must
     * already be running when this class is built.
     */
    private Preferences prefs;

    public AppPreferences() {
        // Get preferences instance using LibGDX's abstraction
        prefs = Gdx.app.getPreferences(PREFS_NAME);
    }

    public void putKeybinds(String keyJson) {
        // Stores the string exactly as given; no JSON check happens here.
        prefs.putString(KEYBINDS, keyJson);
        prefs.flush();
    }

    // Music volume (0.0 to 1.0)
    public float getMusicVolume() {
        // Returns 0.5 until a value is first saved. The setter does not clamp, so a stored value
        // outside 0–1 comes back unchanged.
        return prefs.getFloat(MUSIC_VOLUME, 0.5f);
    }

    public void setMusicVolume(float volume) {
        prefs.putFloat(MUSIC_VOLUME, volume);
        prefs.flush();
    }

    // Audio volume (0.0 to 1.0)
    public float getAudioVolume() {
        return prefs.getFloat(AUDIO_VOLUME, 0.5f);
    }

    public void setAudioVolume(float volume) {
        prefs.putFloat(AUDIO_VOLUME, volume);
        prefs.flush();
    }

    // Brightness (0.0 to 1.0)
    public float getBrightness() {
        return prefs.getFloat(BRIGHTNESS, 0.5f);
    }

    public void setBrightness(float value) {
        prefs.putFloat(BRIGHTNESS, value);
        prefs.flush();
    }

    // Music enabled
    public boolean isMusicEnabled() {
        // Both on/off flags default to true when never saved.
        return prefs.getBoolean(MUSIC_ENABLED, true);
    }

    public void setMusicEnabled(boolean enabled) {
        prefs.putBoolean(MUSIC_ENABLED, enabled);
        prefs.flush();
    }

    // Sound effects enabled
    public boolean isSoundEffectsEnabled() {
        return prefs.getBoolean(SOUND_EFFECTS_ENABLED, true);
    }

    public void setSoundEffectsEnabled(boolean enabled) {
        prefs.putBoolean(SOUND_EFFECTS_ENABLED, enabled);
        prefs.flush();
    }

    /**
     * All three arrays are serialised with LibGDX Json. The single flush at the end commits all
     * four keys together rather than once per put.
     */
    public void saveLevelProgress(boolean[] unlockedLevels, boolean[] completedLevels, int numLevels, boolean[] feathersCollected) {
        Json json = new Json();
        prefs.putString(UNLOCKED_KEY, json.toJson(unlockedLevels));
        prefs.putString(COMPLETED_KEY, json.toJson(completedLevels));
        prefs.putString(FEATHER_KEY, json.toJson(feathersCollected));
        prefs.putInteger(NUM_LEVELS_KEY, numLevels);
        prefs.flush();
    }

    /**
     * Fills the given arrays in place and returns whether anything was loaded. Only the unlocked
     * key is checked up front. Each array copies the shorter of the stored and given lengths, so a
     * stored 5-entry array loaded into an 8-slot array sets indices 0–4 and leaves 5–7 untouched.
     */
    public boolean loadLevelProgress(boolean[] unlockedLevels, boolean[] completedLevels, boolean[] feathersCollected) {
        // Check if we have saved progress
        if (!prefs.contains(UNLOCKED_KEY)) {
            return false;
        }

        String unlockedJson = prefs.getString(UNLOCKED_KEY, "");
        String completedJson = prefs.getString(COMPLETED_KEY, "");
        String featherJson = prefs.getString(FEATHER_KEY, "");

        // Any parse or conversion error returns false, but arrays parsed before the failure have
        // already been overwritten.
        try {
            JsonReader jsonReader = new JsonReader();
            JsonValue jsonVal = jsonReader.parse(unlockedJson);

            // convert json to boolean array for unlocked levels
            if (jsonVal.isArray()) {
                // A value that is not a JSON array is skipped, leaving that array as the caller
                // passed it.
                for (int i = 0; i < Math.min(jsonVal.size, unlockedLevels.length); i++) {
                    unlockedLevels[i] = jsonVal.get(i).asBoolean();
                }
            }

            // Convert JSON
            jsonVal = jsonReader.parse(completedJson);
            if (jsonVal.isArray()) {
                for (int i = 0; i < Math.min(jsonVal.size, completedLevels.length); i++) {
                    completedLevels[i] = jsonVal.get(i).asBoolean();
                }
            }

            // get feathers collected json
            jsonVal = jsonReader.parse(featherJson);
            if (jsonVal.isArray()) {
                for (int i = 0; i < Math.min(jsonVal.size, feathersCollected.length); i++) {
                    feathersCollected[i] = jsonVal.get(i).asBoolean();
                }
            }

            System.out.println("Game progress loaded");
            return true;
        } catch (Exception e) {
            System.out.println("Error loading progress: " + e.getMessage());
            return false;
        }
    }

    public boolean hasSavedProgress() {
        // Uses the same key as the guard in loadLevelProgress, so true here means a load will at
        // least try to parse.
        return prefs.contains(UNLOCKED_KEY);
    }

    public void deleteSavedProgress() {
        // Removing every progress key, including the unlocked one, makes hasSavedProgress return
        // false afterward.
        prefs.remove(UNLOCKED_KEY);
        prefs.remove(COMPLETED_KEY);
        prefs.remove(NUM_LEVELS_KEY);
        prefs.remove(FEATHER_KEY);
        prefs.flush();
    }
}
