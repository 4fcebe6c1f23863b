package edu.nornedor.cis3152.Toymare.screensControllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.FitViewport;

import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.util.ScreenListener;

/**
 * The boot screen. It loads the menu and level-select directories a little each frame while it
 * draws a progress bar, then exits with 9 (play the cut scene, on the first run) or -1 (go
 * straight to the menu). The two directories outlive this screen: GDXRoot takes and disposes them.
 */
public class LoadingScene implements Screen {
    /** Exit code that plays the cut scene before the menu */
    public static final int EXIT_CUTSCENE = 9;
    /** Exit code that opens the menu */
    public static final int EXIT_MENU = -1;

    private static final float LOGIC_WIDTH = 1280;
    private static final float LOGIC_HEIGHT = 720;
    /** The menu directory; also holds the cut scene art */
    private static final String MENU_FILE = "menu/assets.json";
    /** The level select directory */
    private static final String LEVEL_FILE = "levelselect/assets.json";
    /** This screen's own art */
    private static final String BOOT_FILE = "boot.json";
    /** Saved progress; before it exists the game has never been played */
    private static final String PROGRESS_FILE = "save/ToymareProgress.json";

    private SpriteBatch batch;
    private OrthographicCamera camera;
    private FitViewport viewport;
    private ScreenListener listener;

    private AssetDirectory boot;
    private AssetDirectory menuAssets;
    private AssetDirectory levelAssets;
    private Texture background;
    private Texture bar;

    /** Milliseconds of loading per frame */
    private int budget;
    private float progress;
    private boolean exited;

    /**
     * Starts loading both directories at once; they are handed on through getMenuAssets and
     * getLevelAssets.
     *
     * @param batch  the shared sprite batch
     * @param millis how many milliseconds of each frame to spend loading
     */
    public LoadingScene(SpriteBatch batch, int millis) {
        // Loads the boot art before returning, then queues both directories, which render loads a
        // little each frame.
        this.batch = batch;
        this.budget = millis;
        camera = new OrthographicCamera();
        viewport = new FitViewport(LOGIC_WIDTH, LOGIC_HEIGHT, camera);
        camera.position.set(LOGIC_WIDTH / 2, LOGIC_HEIGHT / 2, 0);
        camera.update();

        boot = new AssetDirectory(BOOT_FILE);
        boot.loadAssets();
        // Blocks until the background and bar are loaded so the first frame can draw them.
        boot.finishLoading();
        background = boot.getEntry("background", Texture.class);
        bar = boot.getEntry("progress", Texture.class);

        menuAssets = new AssetDirectory(MENU_FILE);
        // Both directories are queued here; neither loads until render calls update.
        menuAssets.loadAssets();
        levelAssets = new AssetDirectory(LEVEL_FILE);
        levelAssets.loadAssets();
    }

    public void setScreenListener(ScreenListener listener) {
        this.listener = listener;
    }

    public AssetDirectory getMenuAssets() {
        return menuAssets;
    }

    public AssetDirectory getLevelAssets() {
        return levelAssets;
    }

    @Override
    public void show() {
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
    }

    @Override
    public void render(float delta) {
        // Later frames after the exit would otherwise call exitScreen again.
        if (exited) {
            return;
        }
        // Each directory gets its own budget, so one frame can spend about twice millis loading:
        // 10 gives about 20 ms.
        boolean menuDone = menuAssets.update(budget);
        boolean levelDone = levelAssets.update(budget);
        // Each directory counts for half: menu 1.0 and levels 0.5 give 0.75.
        progress = (menuAssets.getProgress() + levelAssets.getProgress()) / 2f;

        ScreenUtils.clear(Color.BLACK);
        viewport.apply();
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        batch.setColor(Color.WHITE);
        batch.draw(background, 0, 0, LOGIC_WIDTH, LOGIC_HEIGHT);
        // The bar spans 60% of 1280 (768 wide, from x 256) at y 144, 24 high.
        float barWidth = LOGIC_WIDTH * 0.6f;
        float barX = (LOGIC_WIDTH - barWidth) / 2f;
        float barY = LOGIC_HEIGHT * 0.2f;
        batch.setColor(0.3f, 0.3f, 0.3f, 1f);
        // A grey full-width track is drawn first, then the white fill covers the loaded part.
        batch.draw(bar, barX, barY, barWidth, 24);
        batch.setColor(Color.WHITE);
        batch.draw(bar, barX, barY, barWidth * progress, 24);
        batch.end();

        // Both directories must be done, since GDXRoot takes both of them.
        if (menuDone && levelDone && listener != null) {
            exited = true;
            // The cut scene plays on the first run only, before any progress is saved.
            boolean firstRun = !Gdx.files.local(PROGRESS_FILE).exists();
            listener.exitScreen(this, firstRun ? EXIT_CUTSCENE : EXIT_MENU);
        }
    }

    @Override
    public void resize(int width, int height) {
        viewport.update(width, height, true);
    }

    @Override
    public void pause() { }

    @Override
    public void resume() { }

    @Override
    public void hide() { }

    /**
     * Releases only this screen's own art; the menu and level directories belong to GDXRoot.
     */
    @Override
    public void dispose() {
        if (boot != null) {
            // Unloaded before disposing, and nulled so a second dispose does nothing.
            boot.unloadAssets();
            boot.dispose();
            boot = null;
        }
    }
}
