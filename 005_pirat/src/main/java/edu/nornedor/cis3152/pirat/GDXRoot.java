package edu.nornedor.cis3152.pirat;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;

import edu.nornedor.cis3152.pirat.Screens.DeathScreen;
import edu.nornedor.cis3152.pirat.Screens.LevelSelectScreen;
import edu.nornedor.cis3152.pirat.Screens.LoadingScreen;
import edu.nornedor.cis3152.pirat.Screens.MenuScreen;
import edu.nornedor.cis3152.pirat.Screens.VictoryScreen;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.util.ScreenListener;

/**
 * Root class for an LibGDX game.
 *
 * A Root class handles ALL of the screens in the game.  It starts a new loading
 * screen that, in turn, starts the game.
 *
 * The Screen for loading the assets is swapped out for the Screen that
 * runs the game. This file also maintains the MusicController reference.
 */
public class GDXRoot extends Game implements ScreenListener {
    AssetDirectory directory;
    private SpriteBatch batch;
    private LoadingScreen loading;
    private int current;
    private PhysicsScene[] controllers;

    // + MUSIC CONTROLLER
    private LevelLoader levelLoader; //load levels
    /**
     * Built at field init so create() can hand it to the level loader before any screen exists.
     */
    private MusicController musicController = new MusicController(); //music
    private Music levelMusic;
    private Music menuMusic;

    //vars for lazy loading levels
    private boolean initialAssetsLoaded = false;
    /**
     * Holds a 1-based level number between startLevel and the loading screen's exit; -1 when none
     * is waiting.
     */
    private int pendingLevel = -1; // -1 means no pending level
    private int currentLevel = 0;

    public int getCurrentLevel() {
        return currentLevel;
    }


    public GDXRoot() {
    }

    public void create() {
        batch = new SpriteBatch();

        //load asset json file only, so we can make the menu / level sel screens
        loading = new LoadingScreen("jsons/assets.json", batch, 1);
        loading.setScreenListener(this);
        directory = loading.getAssets();

        levelLoader = new LevelLoader(directory, musicController);

        setScreen(loading);
    }

    public void dispose() {
        // Clearing the screen first hides the active one before its resources are freed below.
        setScreen(null);
        if (loading != null) {
            loading.dispose();
            loading = null;
        }

        if (controllers != null) {
            for (int ii = 0; ii < controllers.length; ii++) {
                if (controllers[ii] != null) {
                    controllers[ii].dispose();
                }
            }
            controllers = null;
        }

        // The batch goes before the asset directory, and screens that draw with it are already
        // disposed above.
        batch.dispose();
        batch = null;

        if (directory != null) {
            directory.unloadAssets();
            directory.dispose();
            directory = null;
        }

        super.dispose();
    }

    public AssetDirectory getAssets() {
        return directory;
    }

    public SpriteBatch getBatch() {
        return batch;
    }

    public void restartLevel(int levelToLoad) {
        startLevel(levelToLoad);
    }

    public void startLevel(int levelToLoad) {
        // Level numbers start at 1; controllers are indexed from 0, so slot is level - 1.
        pendingLevel = levelToLoad; //level number not index
        currentLevel = levelToLoad;
        loading = new LoadingScreen("jsons/assets.json", batch, 1);
        loading.setScreenListener(this);
        setScreen(loading);
        // levelMusic is null until the first level finishes loading, so the first start may play
        // nothing.
        musicController.playWithFadeIn(levelMusic);
    }

    public void render() {
        super.render();
        // Update music fading each frame
        musicController.update(Gdx.graphics.getDeltaTime());
    }


    public void resize(int width, int height) {
        if (loading != null) {
            loading.resize(width, height);
        }
        if (controllers != null) {
            for (int ii = 0; ii < controllers.length; ii++) {
                if (controllers[ii] != null) {
                    controllers[ii].resize(width, height);
                }
            }
        }
    }

    public void exitScreen(Screen screen, int exitCode) {
        // after loading screen
        if (screen == loading) {
            // The first loading exit leads to the menu; every later exit means a level was
            // requested via startLevel.
            if (!initialAssetsLoaded) {
                initialAssetsLoaded = true;
                loading.dispose();
                loading = null;
                setScreen(new MenuScreen(this));

                // Load saved volume from preferences
                com.badlogic.gdx.Preferences prefs = com.badlogic.gdx.Gdx.app.getPreferences("PiratePlayerData");
                musicController.setVolume(prefs.getFloat("musicVolume", 1f));
                return;
            }

            // Controller array size; level numbers above this overflow the array.
            int numLevels = 24;

            if (controllers == null) {
                controllers = new PhysicsScene[numLevels];
            }

            levelLoader = new LevelLoader(directory, musicController);
            // Builds a fresh scene each time, disposing and replacing any previous scene in that slot.
            if (controllers[pendingLevel - 1] != null) {
                controllers[pendingLevel - 1].dispose();
            }
            controllers[pendingLevel - 1] = levelLoader.loadLevel(pendingLevel);
            current = pendingLevel - 1;

            controllers[current].setScreenListener(this);
            controllers[current].setSpriteBatch(batch);
            controllers[current].reset();

            // Get music from directory
            levelMusic = directory.getEntry("level", Music.class);
            menuMusic = directory.getEntry("menu", Music.class);

            // Set playing level to this one
            setScreen(controllers[current]);

            // Load saved volume from preferences
            com.badlogic.gdx.Preferences prefs = com.badlogic.gdx.Gdx.app.getPreferences("PiratePlayerData");
            musicController.setVolume(prefs.getFloat("musicVolume", 1f));

            pendingLevel = -1;

            // dispose of loading screen after transition to gameplay
            loading.dispose();
            loading = null;

            return;
        }

        // Always get music ref
        if (levelMusic == null) {
            levelMusic = directory.getEntry("level", Music.class);
        }
        if (menuMusic == null) {
            menuMusic = directory.getEntry("menu", Music.class);
        }

        // on victory, show the victory screen
        if (exitCode == 3) {
            setScreen(new VictoryScreen(this));
            // from victory screen go to level sel
        } else if (exitCode == 6) {
            setScreen(new LevelSelectScreen(this));
            musicController.playWithFadeIn(menuMusic);
        } else if (exitCode == 4) {
            // on loss, show the death screen
            setScreen(new DeathScreen(this));
            // from death screen go to menu screen
        } else if (exitCode == 5) {
            setScreen(new MenuScreen(this));
            musicController.playWithFadeIn(menuMusic);
        } else if (exitCode == 1) {
            // next level
            current = (current + 1) % controllers.length;
            currentLevel = current + 1;
            if (controllers[current] != null) {
                controllers[current].dispose();
            }
            controllers[current] = levelLoader.loadLevel(current + 1);
            controllers[current].reset();
            controllers[current].setScreenListener(this);
            controllers[current].setSpriteBatch(batch);
            controllers[current].reset();
            setScreen(controllers[current]);
        } else if (exitCode == 2) {
            // previous level
            current = (current + controllers.length - 1) % controllers.length;
            currentLevel = current + 1;
            levelLoader = new LevelLoader(directory, musicController);
            if (controllers[current] != null) {
                controllers[current].dispose();
            }
            controllers[current] = levelLoader.loadLevel(current + 1);
            controllers[current].reset();
            controllers[current].setScreenListener(this);
            controllers[current].setSpriteBatch(batch);
            controllers[current].reset();
            setScreen(controllers[current]);
        } else if (exitCode == 0) {
            // Save volume before exiting
            com.badlogic.gdx.Preferences prefs = com.badlogic.gdx.Gdx.app.getPreferences("PiratePlayerData");
            prefs.putFloat("musicVolume", musicController.getVolume());
            prefs.flush();

            Gdx.app.exit();
        }
    }
}
