/*
 * Stand-in for the unserved gdiac library, written from the games' calls.
 * Plays sound effects under keys, one instance a key.
 */
package edu.nornedor.gdiac.audio;

import java.util.HashMap;
import java.util.Map;

public class SoundEffectManager {
    private static SoundEffectManager instance;

    private final Map<String, SoundEffect> sounds = new HashMap<>();
    private final Map<String, Long> ids = new HashMap<>();

    private SoundEffectManager() {
    }

    public static SoundEffectManager getInstance() {
        if (instance == null) {
            instance = new SoundEffectManager();
        }
        return instance;
    }

    /** Plays the sound under the key, replacing an earlier instance of that key */
    public boolean play(String key, SoundEffect sound, float volume) {
        if (sound == null) return false;
        stop(key);
        long id = sound.play(volume);
        if (id == -1) return false;
        sounds.put(key, sound);
        ids.put(key, id);
        return true;
    }

    /** Stops the instance under the key (nothing for unknown keys) */
    public void stop(String key) {
        SoundEffect sound = sounds.remove(key);
        Long id = ids.remove(key);
        if (sound != null && id != null) {
            sound.stop(id);
        }
    }
}
