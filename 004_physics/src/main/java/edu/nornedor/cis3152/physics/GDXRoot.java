package edu.nornedor.cis3152.physics;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Screen;

import edu.nornedor.cis3152.physics.controllers.ScreenListener;
import edu.nornedor.cis3152.physics.scenes.GameScene;
import edu.nornedor.cis3152.physics.scenes.LevelScene;
import edu.nornedor.cis3152.physics.scenes.MenuScene;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;

/**
 * Root class for the game.
 *
 * It owns the one sprite batch and the asset directory, and swaps the scenes: every exit code
 * builds a fresh scene, after the old one has been disposed.
 */
public class GDXRoot extends Game implements ScreenListener {

    /** Which scene an exiting scene asks for */
    public enum ScreenCode {
        Menu, Level, Game
    }

    /** The asset directory file, relative to the working directory */
    private static final String ASSETS_FILE = "assets.json";

    /** The asset directory, loaded once at start-up */
    private AssetDirectory directory;

    /** The one sprite batch shared by every scene */
    private SpriteBatch batch;

    /** The level being played (or last played) */
    private int currentLevel = 1;

    public GDXRoot() {
    }

    /**
     * Builds the batch, loads every asset (there is no loading screen) and shows the menu, which
     * also sets up the music, sound and star managers the other scenes use.
     */
    public void create() {
        batch = new SpriteBatch();
        directory = new AssetDirectory(ASSETS_FILE);
        directory.loadAssets();
        directory.finishLoading();
        setScreen(new MenuScene(directory, batch, this));
    }

    /**
     * The window has a fixed size and every scene sizes itself when it is shown, so a resize is not
     * passed on.
     */
    public void resize(int width, int height) {
    }

    /**
     * Not passed on: resuming the game scene would drop the pause or game-over overlay's input.
     */
    public void resume() {
    }

    public void dispose() {
        // setScreen(null) hides the scene and clears it before it is disposed. super.dispose then
        // finds no screen and does not hide the disposed scene a second time.
        Screen old = getScreen();
        setScreen(null);
        if (old != null) {
            old.dispose();
        }
        if (batch != null) {
            batch.dispose();
            batch = null;
        }
        if (directory != null) {
            // The assets are unloaded before the directory itself is disposed.
            directory.unloadAssets();
            directory.dispose();
            directory = null;
        }
        // Runs last, once the screen, batch and directory have been released and set to null.
        super.dispose();
    }

    /**
     * Replaces the current scene. The old scene is disposed before the new one is built, since
     * disposing clears the input processor and the shared container the new scene sets up.
     *
     * @param screen     the scene that exits (or the scene under an exiting overlay)
     * @param exitCode   the scene to go to
     * @param whichLevel the level for Game, the page for Level, unused for Menu
     */
    public void exitScreen(Screen screen, ScreenCode exitCode, int whichLevel) {
        // The old scene stays current until setScreen, and Game.setScreen calls hide on it after
        // this dispose, so a scene's hide must still work once it is disposed.
        Screen old = getScreen();
        if (old != null) {
            old.dispose();
        }
        // Each of the three codes builds a brand-new scene; no scene object is ever reused.
        switch (exitCode) {
            case Menu:
                setScreen(new MenuScene(directory, batch, this));
                break;
            case Level:
                setScreen(new LevelScene(directory, batch, this, whichLevel));
                break;
            case Game:
                setScreen(new GameScene(directory, batch, whichLevel, this));
                break;
        }
    }

    public void setCurrentLevel(int whichLevel) {
        currentLevel = whichLevel;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }
}
