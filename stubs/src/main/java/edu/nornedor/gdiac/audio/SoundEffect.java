/*
 * Stand-in for the unserved gdiac library, written from the games' calls.
 * A sound (libGDX Sound) that knows its length, so it can tell whether an
 * instance is still playing.
 */
package edu.nornedor.gdiac.audio;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Disposable;

import java.util.HashMap;
import java.util.Map;

public class SoundEffect implements Disposable {
    private final Sound sound;
    private final float duration;
    /** Start time (nanoseconds) of each live instance; looping ones map to -1 */
    private final Map<Long, Long> started = new HashMap<>();

    /** duration is the clip length in seconds */
    public SoundEffect(Sound sound, float duration) {
        this.sound = sound;
        this.duration = duration;
    }

    /** Starts one instance */
    public long play() {
        return play(1);
    }

    /** Starts one instance at a volume */
    public long play(float volume) {
        long id = sound.play(volume);
        if (id != -1) started.put(id, System.nanoTime());
        return id;
    }

    /** Starts a looping instance */
    public long loop() {
        long id = sound.loop();
        if (id != -1) started.put(id, -1L);
        return id;
    }

    public void setVolume(long id, float volume) {
        if (isPlaying(id)) {
            sound.setVolume(id, volume);
        }
    }

    public void stop(long id) {
        if (started.remove(id) != null) {
            sound.stop(id);
        }
    }

    /** Whether that instance is still playing (false for ids never started) */
    public boolean isPlaying(long id) {
        Long start = started.get(id);
        if (start == null) return false;
        if (start < 0) return true;
        if ((System.nanoTime() - start) / 1e9 < duration) return true;
        started.remove(id);
        return false;
    }

    @Override
    public void dispose() {
        started.clear();
        sound.dispose();
    }
}
