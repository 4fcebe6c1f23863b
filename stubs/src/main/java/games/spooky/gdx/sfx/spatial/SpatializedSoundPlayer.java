/*
 * Stand-in for the unserved gdx-sfx library, written from the games' calls.
 * Plays sounds at positions through a spatializer, and each update re-reads
 * their volume and pan and drops the finished ones (by the sound's duration).
 */
package games.spooky.gdx.sfx.spatial;

import com.badlogic.gdx.utils.Disposable;
import games.spooky.gdx.sfx.SfxSound;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SpatializedSoundPlayer<T> implements Disposable {
    private static class Instance<T> {
        SfxSound sound;
        long id;
        long handle;
        T position;
        float volume;
        boolean looping;
        float age;
    }

    private final List<Instance<T>> playing = new ArrayList<>();
    private final float[] result = new float[2];
    private Spatializer<T> spatializer;
    private float volume = 1;
    private long nextHandle = 1;

    public SpatializedSoundPlayer() {
    }

    public void setSpatializer(Spatializer<T> spatializer) {
        this.spatializer = spatializer;
    }

    /** Master volume */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    private void spatialize(T position) {
        if (spatializer != null) {
            spatializer.spatialize(position, result);
        } else {
            result[0] = 1;
            result[1] = 0;
        }
    }

    /** Plays the sound at the position; the returned id (this player's own) is for stop(id) */
    public long play(T position, SfxSound sound, float volume, float pitch, boolean looping) {
        if (sound == null) return -1;
        spatialize(position);
        float v = volume * this.volume * result[0];
        long id = looping ? sound.loop(v, pitch, result[1]) : sound.play(v, pitch, result[1]);
        if (id == -1) return -1;
        Instance<T> inst = new Instance<>();
        inst.sound = sound;
        inst.id = id;
        inst.handle = nextHandle++;
        inst.position = position;
        inst.volume = volume;
        inst.looping = looping;
        playing.add(inst);
        return inst.handle;
    }

    /** Stops one instance; unknown ids are ignored */
    public void stop(long id) {
        for (Iterator<Instance<T>> it = playing.iterator(); it.hasNext(); ) {
            Instance<T> inst = it.next();
            if (inst.handle == id) {
                inst.sound.stop(inst.id);
                it.remove();
            }
        }
    }

    /** Stops every instance */
    public void stop() {
        for (Instance<T> inst : playing) {
            inst.sound.stop(inst.id);
        }
        playing.clear();
    }

    /** Re-spatialises the live instances and drops the finished ones */
    public void update(float dt) {
        for (Iterator<Instance<T>> it = playing.iterator(); it.hasNext(); ) {
            Instance<T> inst = it.next();
            inst.age += dt;
            if (!inst.looping && inst.age >= inst.sound.getDuration()) {
                it.remove();
                continue;
            }
            spatialize(inst.position);
            inst.sound.setPan(inst.id, result[1], inst.volume * volume * result[0]);
        }
    }

    @Override
    public void dispose() {
        stop();
    }
}
