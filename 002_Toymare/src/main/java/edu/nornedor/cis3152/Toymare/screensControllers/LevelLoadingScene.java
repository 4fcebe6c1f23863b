package edu.nornedor.cis3152.Toymare.screensControllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.FitViewport;

import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.util.ScreenListener;

/**
 * Loads the gameplay directory for one level while showing "Level N", then exits with 4 so
 * GDXRoot starts the game scene. GDXRoot takes the loaded directory with getAssets and owns it
 * from then on, so dispose leaves it alone.
 */
public class LevelLoadingScene implements Screen {
    /** Exit code: the level assets are loaded */
    public static final int EXIT_LOADED = 4;

    private static final float LOGIC_WIDTH = 1280;
    private static final float LOGIC_HEIGHT = 720;
    /** The gameplay directory; GameScene also reads it directly for the elf sprite names */
    private static final String GAME_FILE = "assets.json";
    /** Milliseconds of loading per frame */
    private static final int BUDGET = 10;

    private SpriteBatch batch;
    private OrthographicCamera camera;
    private FitViewport viewport;
    private ScreenListener listener;
    private BitmapFont font;
    private Texture white;

    private AssetDirectory assets;
    private String levelNumber;
    private boolean exited;

    /**
     * Starts loading at once and drops the input processor. The loading is finished in small steps
     * by render.
     */
    public LevelLoadingScene(String levelNumber, SpriteBatch batch) {
        this.levelNumber = levelNumber;
        this.batch = batch;
        camera = new OrthographicCamera();
        viewport = new FitViewport(LOGIC_WIDTH, LOGIC_HEIGHT, camera);
        camera.position.set(LOGIC_WIDTH / 2, LOGIC_HEIGHT / 2, 0);
        camera.update();

        font = new BitmapFont();
        font.getData().setScale(3f);
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.WHITE);
        pixmap.fill();
        white = new Texture(pixmap);
        pixmap.dispose();

        assets = new AssetDirectory(GAME_FILE);
        // This only queues the files; render does the loading through update.
        assets.loadAssets();
        // The game scene reads input by polling and sets no processor of its own, so the level
        // select screen's processor (SPACE unlocks every level there) is dropped here.
        Gdx.input.setInputProcessor(null);
    }

    public void setScreenListener(ScreenListener listener) {
        this.listener = listener;
    }

    public AssetDirectory getAssets() {
        return assets;
    }

    @Override
    public void show() {
        // Cleared again in case another screen set a processor between construction and show.
        Gdx.input.setInputProcessor(null);
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
    }

    @Override
    public void render(float delta) {
        // The screen may still be rendered after it exits; this guard keeps it from exiting twice.
        if (exited) {
            return;
        }
        // Spends at most BUDGET milliseconds loading and returns true once everything is loaded.
        boolean done = assets.update(BUDGET);

        ScreenUtils.clear(Color.BLACK);
        viewport.apply();
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        batch.setColor(Color.WHITE);
        GlyphLayout layout = new GlyphLayout(font, "Level " + levelNumber);
        // Centers the text across 1280, with its top at 55% of 720, which is y 396.
        font.draw(batch, layout, (LOGIC_WIDTH - layout.width) / 2f, LOGIC_HEIGHT * 0.55f);
        float barWidth = LOGIC_WIDTH * 0.4f;
        // The bar spans up to 40% of 1280 (512 wide, from x 384) at y 252 and grows with progress
        // from 0 to 1.
        batch.draw(white, (LOGIC_WIDTH - barWidth) / 2f, LOGIC_HEIGHT * 0.35f, barWidth * assets.getProgress(), 12);
        batch.end();

        // Without a listener the screen stays up and keeps calling update after loading is done.
        if (done && listener != null) {
            exited = true;
            listener.exitScreen(this, EXIT_LOADED);
        }
    }

    @Override
    public void resize(int width, int height) {
        // True keeps the camera centered on the 1280 by 720 world.
        viewport.update(width, height, true);
    }

    @Override
    public void pause() { }

    @Override
    public void resume() { }

    @Override
    public void hide() { }

    /**
     * Frees the font and bar texture. The asset directory is not touched: GDXRoot owns it.
     */
    @Override
    public void dispose() {
        if (font != null) {
            font.dispose();
            font = null;
        }
        if (white != null) {
            white.dispose();
            white = null;
        }
    }
}
