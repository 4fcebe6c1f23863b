/*
 * Stand-in for the unserved gdx-sfx library, written from the games' calls.
 * Loads a sound file into an SfxSoundWrapper titled with the file name.
 */
package games.spooky.gdx.sfx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

public class SfxSoundLoader extends AsynchronousAssetLoader<SfxSound, SfxSoundLoader.Parameters> {
    /** Loading parameters (a title and duration override) */
    public static class Parameters extends AssetLoaderParameters<SfxSound> {
        public String title;
        public float duration = -1;
    }

    public SfxSoundLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameters parameter) {
    }

    @Override
    public SfxSound loadSync(AssetManager manager, String fileName, FileHandle file, Parameters parameter) {
        Sound sound = Gdx.audio.newSound(file);
        String title = parameter != null && parameter.title != null ? parameter.title : file.nameWithoutExtension();
        float duration = parameter != null && parameter.duration >= 0 ? parameter.duration : durationOf(sound);
        return new SfxSoundWrapper(sound, title, duration);
    }

    /** The clip length when the audio backend knows it, else +infinity */
    static float durationOf(Sound sound) {
        try {
            Object d = sound.getClass().getMethod("duration").invoke(sound);
            if (d instanceof Float && (Float) d > 0) return (Float) d;
        } catch (ReflectiveOperationException | RuntimeException e) {
            // unknown
        }
        return Float.POSITIVE_INFINITY;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameters parameter) {
        return null;
    }
}
