/*
 * Stand-in for the unserved gdx-sfx library, written from the games' calls.
 * Loads a music file into an SfxMusicWrapper titled with the file name.
 */
package games.spooky.gdx.sfx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

public class SfxMusicLoader extends AsynchronousAssetLoader<SfxMusic, SfxMusicLoader.Parameters> {
    /** Loading parameters (a title override) */
    public static class Parameters extends AssetLoaderParameters<SfxMusic> {
        public String title;
    }

    public SfxMusicLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameters parameter) {
    }

    @Override
    public SfxMusic loadSync(AssetManager manager, String fileName, FileHandle file, Parameters parameter) {
        String title = parameter != null && parameter.title != null ? parameter.title : file.nameWithoutExtension();
        return new SfxMusicWrapper(Gdx.audio.newMusic(file), title, Float.POSITIVE_INFINITY);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameters parameter) {
        return null;
    }
}
