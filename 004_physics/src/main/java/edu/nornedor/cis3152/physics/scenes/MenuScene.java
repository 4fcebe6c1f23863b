package edu.nornedor.cis3152.physics.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ScreenUtils;

import edu.nornedor.cis3152.physics.GDXRoot;
import edu.nornedor.cis3152.physics.controllers.MusicController;
import edu.nornedor.cis3152.physics.controllers.SaveManager;
import edu.nornedor.cis3152.physics.controllers.ScreenListener;
import edu.nornedor.cis3152.physics.controllers.SoundFXController;
import edu.nornedor.cis3152.physics.controllers.StarManager;
import edu.nornedor.cis3152.physics.overlays.SettingsOverlay;
import edu.nornedor.cis3152.physics.ui.Button;
import edu.nornedor.cis3152.physics.ui.UIUtils;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;

/**
 * This class is the main menu of our game.
 *
 * @see Screen
 * @see GDXRoot
 * @see ScreenListener
 */
public class MenuScene implements Screen, InputProcessor {
    // Screen related fields
    /**
     * Current status for menuScene
     */
    private boolean active;

    /**
     * Whether this scene is ready to exit to the game
     */
    protected boolean exit = false;
    /**
     * ScreenListener for exiting scene
     */
    private ScreenListener listener;


    /**
     * Camera width (2D) in pixels
     */
    private int width;
    /**
     * Camera height (2D) in pixels
     */
    private int height;
    /**
     * Camera to view menu scene
     */
    private OrthographicCamera camera;

    // Game and asset management fields
    /**
     * Asset directory to get assets from
     */
    private AssetDirectory assets;
    // UI elements
    /**
     * Button for levels scene
     */
    private Button levelsButton;
    /**
     * Button for settings overlay
     */
    private Button settingsButton;
    /**
     * Button for play game scene
     */
    private Button playButton;

    // Drawing fields
    /**
     * For drawing assets on screen
     */
    private SpriteBatch batch;

    /**
     * Main background image
     */
    private Texture backgroundTexture;
    /**
     * Overlay for settings scene
     */
    private SettingsOverlay settingsOverlay;
    /**
     * Whether to show settings overlay
     */
    private boolean showSettingsOverlay = false;

    /**
     * Constructor - Creates a new scene with play, levels, and settings buttons
     *
     * @param assets   The asset directory to fetch from
     * @param batch    The game batch used for drawing
     * @param listener The listener for the scene
     */
    public MenuScene(AssetDirectory assets, SpriteBatch batch, ScreenListener listener) {
        this.assets = assets;
        this.batch = batch;
        this.listener = listener;

        backgroundTexture = assets.getEntry("menuBackground", Texture.class);

        // Base angle for button alignment
        float angleDegrees = 20.88f;
        // Convert to radians
        float angleRadians = (float) Math.toRadians(angleDegrees);
        // The buttons are stacked along a line tilted by the same angle as the buttons. Each step
        // of 50 units moves about 17.8 right and 46.7 down.
        float cos = (float) Math.cos(angleRadians);
        float sin = (float) Math.sin(angleRadians);

        // Spread between buttons
        float spacing = 50f;
        // The sine goes to x and the cosine to y, so the step runs at right angles to the tilt.
        float spacingX = spacing * sin;
        float spacingY = spacing * cos;

        float startX = -220f;
        float startY = 0f;

        Texture playButtonNormal = assets.getEntry("playButtonNormal", Texture.class);
        Texture playButtonHover  = assets.getEntry("playButtonHover",  Texture.class);

        // Index 0 puts the play button exactly at the start point. Levels and settings follow one
        // and two steps further along the line.
        float cx1 = startX + 0 * spacingX;
        float cy1 = startY - 0 * spacingY;

        playButton = new Button(
                cx1, cy1,
                playButtonNormal.getWidth(),
                playButtonNormal.getHeight(),
                angleDegrees, // rotation angle
                playButtonNormal,
                playButtonHover
        );

        Texture levelsButtonNormal = assets.getEntry("levelsButtonNormal", Texture.class);
        Texture levelsButtonHover  = assets.getEntry("levelsButtonHover", Texture.class);

        float cx2 = startX + 1 * spacingX;
        float cy2 = startY - 1 * spacingY;

        levelsButton = new Button(
                cx2, cy2,
                levelsButtonNormal.getWidth(),
                levelsButtonNormal.getHeight(),
                angleDegrees,
                levelsButtonNormal,
                levelsButtonHover
        );

        Texture settingsButtonNormal = assets.getEntry("settingsButtonNormal", Texture.class);
        Texture settingsButtonHover  = assets.getEntry("settingsButtonHover", Texture.class);

        float cx3 = startX + 2 * spacingX;
        float cy3 = startY - 2 * spacingY;

        settingsButton = new Button(
                cx3, cy3,
                settingsButtonNormal.getWidth(),
                settingsButtonNormal.getHeight(),
                angleDegrees,
                settingsButtonNormal,
                settingsButtonHover
        );

        // Initialize settings overlay
        settingsOverlay = new SettingsOverlay(this, assets, listener);

        // The menu takes input as soon as it is built. Opening settings hands input to the overlay
        // instead.
        Gdx.input.setInputProcessor(this);

        // Initialize managers if needed
        if (MusicController.getInstance() == null) {
            MusicController.initialize(assets);
        }
        if (SoundFXController.getInstance() == null) {
            SoundFXController.initialize(assets);
        }
        if (StarManager.getInstance() == null) {
            // The constructor is called without keeping the result, which relies on StarManager
            // registering itself as the shared instance. The "constants" asset must contain a
            // "levels" entry.
            new StarManager(assets.getEntry("constants", JsonValue.class).get("levels"));
        }
    }

    /**
     * Dispose the scene when done
     */
    public void dispose() {
        Gdx.input.setInputProcessor(null);
    }

    /**
     * Update the game/scene.
     *
     * @param delta Time elapsed since last update (in seconds)
     */
    private void update(float delta) {
    }

    /**
     * Draw this menu scene to the screen
     */
    private void draw() {
        // The screen is cleared to white before the full-screen background is drawn.
        ScreenUtils.clear(Color.WHITE);
        batch.begin(camera);
        batch.setColor(Color.WHITE);
        batch.setTexture(null);
        batch.draw(backgroundTexture, -640, -360, width, height);

        levelsButton.draw(batch);
        settingsButton.draw(batch);
        playButton.draw(batch);

        // The overlay is drawn last so that it sits above the buttons.
        if (showSettingsOverlay) {
            settingsOverlay.draw(batch);
        }

        batch.end();
    }

    /**
     * Called when the Screen should render itself.
     *
     * @param delta The time in seconds since the last render
     */
    public void render(float delta) {
        if (active) {
            update(delta);
            draw();
            if (exit && listener != null) {
                // Whenever exit is set, this always starts level 1. touchDown never sets exit
                // itself.
                listener.exitScreen(this, GDXRoot.ScreenCode.Game, 1);
            }
        }
    }

    /**
     * Called when the Screen is resized.
     *
     * @param width  New width in pixels
     * @param height New height in pixels
     */
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;

        if (camera == null) {
            camera = new OrthographicCamera(width, height);
        } else {
            camera.viewportWidth = width;
            camera.viewportHeight = height;
            camera.position.set(0, 0, 0);
            camera.update();
        }
    }

    /**
     * Called when the Screen is paused.
     */
    public void pause() {

    }

    /**
     * Called when the Screen is resumed from a paused state.
     */
    public void resume() {

    }

    /**
     * Called when this screen becomes the current screen.
     */
    public void show() {
        active = true;
        MusicController.getInstance().playMenu();
    }

    /**
     * Called when this screen is no longer the current screen.
     */
    public void hide() {
        active = false;
    }

    // PROCESSING PLAYER INPUT
    /**
     * Called when a key is pressed (UNSUPPORTED)
     *
     * @return whether to hand the event to other listeners
     */
    public boolean keyDown(int keycode) {
        return false;
    }

    /**
     * Called when a key is typed (UNSUPPORTED)
     *
     * @return whether to hand the event to other listeners
     */
    public boolean keyTyped(char character) {
        return false;
    }

    /**
     * Called when a key is released (UNSUPPORTED)
     *
     * @return whether to hand the event to other listeners
     */
    public boolean keyUp(int keycode) {
        return false;
    }

    /**
     * Called when the screen was touched or a mouse button was pressed.
     *
     * @return whether to hand the event to other listeners
     */
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if (playButton.checkPress()) {
            SaveManager save = SaveManager.getInstance();
            int last = save.getLastLevel();
            // If the last played level is not unlocked, play falls back to level 1.
            if (!save.isLevelUnlocked(last)) {
                last = 1;
            }
            listener.exitScreen(this, GDXRoot.ScreenCode.Game, last);
        }

        if (levelsButton.checkPress()) {
            listener.exitScreen(this, GDXRoot.ScreenCode.Level, 1);
        }

        // The same press is sent on to the overlay and input is moved there. The menu gets no more
        // events until something sets its processor again.
        if (settingsButton.checkPress()) {
            settingsOverlay.touchDown(screenX, screenY, pointer, button);
            showSettingsOverlay = true;
            Gdx.input.setInputProcessor(settingsOverlay);
        }

        return false;
    }

    /**
     * Called when a finger was lifted or a mouse button was released (UNSUPPORTED).
     *
     * @return whether to hand the event to other listeners
     */
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    /**
     * Called when a mouse button press is cancelled (UNSUPPORTED)
     *
     * @return whether to hand the event to other listeners
     */
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    /**
     * Called when a finger or the mouse was dragged. (UNSUPPORTED)
     *
     * @param screenX The x-coordinate, origin top left
     * @param screenY The y-coordinate, origin top left
     * @param pointer The button or touch finger number
     * @return whether to hand the event to other listeners
     */
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    /**
     * Called when the mouse was moved without any buttons being pressed.
     *
     * @param screenX The x-coordinate, origin top left
     * @param screenY The y-coordinate, origin top left
     * @return whether to hand the event to other listeners
     */
    public boolean mouseMoved(int screenX, int screenY) {
        Vector2 mousePos = UIUtils.mouseToWorld(screenX, screenY, width, height);
        // Every hover is cleared first so that only the first button under the cursor is lit.
        // Their order sets which wins where they overlap.
        levelsButton.setHovered(false); 
        settingsButton.setHovered(false);
        playButton.setHovered(false);
        if (levelsButton.checkHovered(mousePos.x, mousePos.y)) {
            return false;
        }
        if (settingsButton.checkHovered(mousePos.x, mousePos.y)) {
            return false;
        }
        if (playButton.checkHovered(mousePos.x, mousePos.y)) {
            return false;
        }
        return false;
    }

    /**
     * Called when the mouse wheel was scrolled. (UNSUPPORTED)
     *
     * @param amountX The horizontal scroll amount
     * @param amountY The vertical scroll amount
     * @return whether to hand the event to other listeners
     */
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }
}
