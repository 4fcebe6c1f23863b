package edu.nornedor.cis3152.pirat.Screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.ScreenUtils;

import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.util.ScreenListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads an asset directory a little every frame while drawing a progress bar, and tells the
 * listener once everything is loaded.
 * <p>
 * A directory file is loaded once per run: a later loading screen for the same file reuses the
 * directory of the first, so it finishes on its first frame. Disposing this screen leaves the
 * directory alone, since the game keeps using it.
 */
public class LoadingScreen implements Screen {
    /** Exit code sent when loading is done; outside the codes of the other screens */
    public static final int EXIT_LOADED = 100;

    /** Directories already made, by file, shared by every loading screen */
    private static final Map<String, AssetDirectory> loaded = new HashMap<>();
    /** The application the directories belong to; a new application starts afresh */
    private static Object owner;

    /** The directory being loaded */
    private final AssetDirectory assets;
    /** The shared sprite batch */
    private final SpriteBatch batch;
    /** Milliseconds of loading per frame */
    private final int budget;
    /** Listener told when loading is done */
    private ScreenListener listener;
    /** Camera in screen pixels */
    private final OrthographicCamera camera;
    /** A white pixel for the progress bar */
    private Texture blank;
    /** Loading progress between 0 and 1 */
    private float progress;
    /** Whether the listener has been told */
    private boolean done;

    /**
     * Creates a loading screen for the given directory file and starts loading it.
     *
     * @param file   The asset directory file (internal path)
     * @param batch  The shared sprite batch
     * @param millis Milliseconds of loading per frame
     */
    public LoadingScreen(String file, SpriteBatch batch, int millis) {
        this.batch = batch;
        this.budget = millis;
        // Gdx.app differs when a new application starts in the same JVM, so directories made for
        // an earlier one are dropped and this application loads its own.
        if (owner != Gdx.app) {
            owner = Gdx.app;
            loaded.clear();
        }
        AssetDirectory directory = loaded.get(file);
        // Only the first screen for a file makes the directory and starts loading it; later
        // screens share that object and its loading state.
        if (directory == null) {
            directory = new AssetDirectory(file);
            directory.loadAssets();
            loaded.put(file, directory);
        }
        assets = directory;

        camera = new OrthographicCamera();
        camera.setToOrtho(false, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.WHITE);
        pixmap.fill();
        blank = new Texture(pixmap);
        pixmap.dispose();
    }

    /** @return the directory this screen loads (usable once loading is done) */
    public AssetDirectory getAssets() {
        return assets;
    }

    public void setScreenListener(ScreenListener listener) {
        this.listener = listener;
    }

    @Override
    public void render(float delta) {
        // Once the listener has been told, nothing more is loaded or drawn, since the listener may
        // already have replaced or disposed this screen.
        if (done) {
            return;
        }
        // Each frame loads for about budget milliseconds. Progress is forced to 1 on the finishing
        // frame, so the bar is drawn full before the listener is told.
        boolean finished = assets.update(budget);
        progress = finished ? 1.0f : assets.getProgress();

        ScreenUtils.clear(0, 0, 0, 1);
        float w = camera.viewportWidth;
        float h = camera.viewportHeight;
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        batch.setColor(Color.DARK_GRAY);
        // The bar is centred, half the window wide and 20 pixels tall. At 1280x720 it starts at
        // (320, 350) and is 640 wide; at progress 0.5 the fill is 320 wide.
        batch.draw(blank, w / 4, h / 2 - 10, w / 2, 20);
        batch.setColor(Color.GOLDENROD);
        batch.draw(blank, w / 4, h / 2 - 10, w / 2 * progress, 20);
        // The batch is shared, so its colour is reset to white to keep later draws untinted.
        batch.setColor(Color.WHITE);
        batch.end();

        // Told last, since the listener may dispose this screen.
        if (finished && listener != null) {
            done = true;
            listener.exitScreen(this, EXIT_LOADED);
        }
    }

    @Override
    public void resize(int width, int height) {
        // Keeps the camera in window pixels, so the bar stays centred after a resize.
        camera.setToOrtho(false, width, height);
    }

    /** Takes the input, so the keys of the previous screen do nothing while loading. */
    @Override
    public void show() {
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void hide() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    /** Frees the progress bar; the asset directory stays loaded for the game. */
    @Override
    public void dispose() {
        if (blank != null) {
            blank.dispose();
            blank = null;
        }
    }
}
