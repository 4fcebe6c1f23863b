package edu.nornedor.cis3152.physics.overlays;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;

import edu.nornedor.cis3152.physics.GDXRoot;
import edu.nornedor.cis3152.physics.controllers.ScreenListener;
import edu.nornedor.cis3152.physics.ui.Button;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;

/**
 * PauseOverlay is the overlay that is rendered when the user decides to pause a game
 * It provides the user with options on how to proceed (resume the game, exit to level selection, restart the game).
 * This overlay is associated with the GameScene from which the user triggered the pause action.
 */
public class PauseOverlay implements InputProcessor {
    /**
     * Listener that exits the screen
     */
    private ScreenListener screenListener;


    // The GameScene that launched this menu
    private Screen gameScreen;
    /** Reference to the background texture */
    private Texture background;
    /** Reference to the game camera */
    private OrthographicCamera camera;

    private Button playButton;
    private Button levelButton;
    private Button restartButton;


    /**
     * Taking input here replaces the game's processor until dispose clears it; whatever was active
     * before is not restored.
     */
    public PauseOverlay(Screen gs, AssetDirectory directory,
                        ScreenListener listener, OrthographicCamera camera) {


        screenListener = listener;
        gameScreen = gs;
        this.camera = camera;

        Gdx.input.setInputProcessor(this);

        // BUTTON TEXTURES
        Texture levelPauseButtonTex = directory.getEntry("levelsPauseButton", Texture.class);
        Texture playPauseButtonTex = directory.getEntry("startPauseButton", Texture.class);
        Texture restartPauseButtonTex = directory.getEntry("restartPauseButton", Texture.class);

        // Build the buttons. They're set to their absolute position (no accounting for the camera position)
        levelButton = new Button(491, 280, levelPauseButtonTex.getWidth(), levelPauseButtonTex.getHeight(), 0, levelPauseButtonTex, null);
        playButton = new Button(580, 250, playPauseButtonTex.getWidth(), playPauseButtonTex.getHeight(), 0, playPauseButtonTex, null);
        restartButton = new Button(720, 280, restartPauseButtonTex.getWidth(), restartPauseButtonTex.getHeight(), 0, restartPauseButtonTex, null);

        background = directory.getEntry("pauseBackground", Texture.class);
    }

    public void draw(SpriteBatch batch) {
        float camX = camera.position.x;
        float camY = camera.position.y;

        // Covers the visible area even when the camera is zoomed, so the background always fills
        // the view.
        float viewWidth = camera.viewportWidth * camera.zoom;
        float viewHeight = camera.viewportHeight * camera.zoom;
        float left = camX - viewWidth / 2f;
        float bottom = camY - viewHeight / 2f;

        batch.draw(background, left, bottom, viewWidth, viewHeight);
        batch.setTexture(null);

        // TODO: set buttons at proper points
        float xReference = left + 398 - 512;
        float yReference = bottom + 295 - 344;
        levelButton.draw(batch, xReference, yReference, viewWidth, viewHeight);
        playButton.draw(batch, xReference + 112, yReference, viewWidth, viewHeight);
        restartButton.draw(batch, xReference + 223, yReference, viewWidth, viewHeight);
    }


    /**
     * Disposes of all the resources used by this overlay
     */
    public void dispose() {
        // Deactivate input processor
        Gdx.input.setInputProcessor(null);
    }

    /**
     * Notify this controller that a key has been pressed.
     * Does nothing.
     *
     * @param keycode The key pressed
     * @return Whether to hand on the key press
     */
    public boolean keyDown(int keycode) {
        return false;
    }

    /**
     * Notify this controller that a key has been released.
     * Does nothing.
     *
     * @param keycode The key released
     * @return Whether to hand on the key release
     */
    public boolean keyUp(int keycode) {
        return false;
    }

    /**
     * Notify this controller that a key has been typed.
     * Does nothing.
     *
     * @param character The character typed
     * @return Whether to hand on the key typed
     */
    public boolean keyTyped(char character) {
        return false;
    }

    /**
     * Notify this controller of a mouse press.
     *
     * The controller checks if any of the buttons where pressed.
     *
     * @param screenX The x-coordinate where the press occurred
     * @param screenY The y-coordinate where the press occurred
     * @param button  ID of the button (0 is the left mouse button)
     * @return Whether the event was handled.
     */
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if (levelButton.checkPress()) {
            // Return to the level selection with the current number of page
            screenListener.exitScreen(gameScreen, GDXRoot.ScreenCode.Level, (screenListener.getCurrentLevel() + 4) / 5);
            return true;
        }

        // Resuming does not return, so the restart check below still runs in the same press.
        if (playButton.checkPress()) {
            gameScreen.resume();
        }

        if (restartButton.checkPress()) {
            // Restart the current level
            screenListener.exitScreen(gameScreen, GDXRoot.ScreenCode.Game, screenListener.getCurrentLevel());
            return true;
        }

        return false;
    }

    /**
     * Notify this controller that a mouse button has been released.
     * Does nothing.
     *
     * @param screenX The x-coordinate where the press occurred
     * @param screenY The y-coordinate where the press occurred
     * @param button  ID of the button that has been released (0 is the left mouse button)
     * @return Whether the event was handled.
     */
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    /**
     * Called when a touch is cancelled.
     * Does nothing.
     *
     * @param screenX The x coordinate
     * @param screenY The y coordinate
     * @param pointer The pointer for the event.
     * @param button
     *            The button
     * @return whether the input was processed
     */
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    /**
     * Called when a finger or the mouse was dragged.
     * Does nothing.
     *
     * @param screenX The x-coordinate of the event
     * @param screenY The y-coordinate of the event
     * @param pointer The button or touch finger number
     * @return whether the input was processed
     */
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    /**
     * Called when the mouse was moved without any buttons being pressed.
     *
     * Checks if the mouse was over any button and sets its hover color if that is the case.
     *
     * @param screenX The x-coordinate of the event
     * @param screenY The y-coordinate of the event
     * @return whether the input was processed
     */
    public boolean mouseMoved(int screenX, int screenY) {
        // Gdx's Y-coordinate starts at the top
        screenY = Gdx.graphics.getHeight() - screenY;
        levelButton.checkHovered(screenX, screenY);
        playButton.checkHovered(screenX, screenY);
        restartButton.checkHovered(screenX, screenY);
        return false;
    }

    /**
     * Called when the mouse wheel was scrolled.
     *
     * Does nothing.
     *
     * @param amountX the horizontal scroll amount, negative or positive depending on the direction the wheel was scrolled.
     * @param amountY the vertical scroll amount, negative or positive depending on the direction the wheel was scrolled.
     * @return whether the input was processed.
     */
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }
}
