/*
 * Runs the game as a libGDX Game that switches between screens, each of which reports back through
 * exitScreen with an integer exit code. create builds the one SpriteBatch every scene shares,
 * starts the loading scene and takes the menu and level asset directories from it. exitScreen
 * reads the code, and sometimes which screen exited, to build the next scene, dispose of the one
 * being left and start or stop the looping menu music. The path runs loading or cut scene to menu,
 * level selection (1), level loading (3, 7, 11), gameplay (4), then win (5) or lose (6), with -1
 * returning to the menu and 0 quitting. Code 4 depends on the LevelController stored by the
 * earlier 3/7/11 branch, and codes 7 and 11 read the level number back from the win or lose scene.
 */
package edu.nornedor.cis3152.Toymare;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.cis3152.Toymare.controllers.LevelController;
import edu.nornedor.cis3152.Toymare.screensControllers.CutScene;
import edu.nornedor.cis3152.Toymare.screensControllers.GameScene;
import edu.nornedor.cis3152.Toymare.screensControllers.LevelLoadingScene;
import edu.nornedor.cis3152.Toymare.screensControllers.LevelSelection;
import edu.nornedor.cis3152.Toymare.screensControllers.LoadingScene;
import edu.nornedor.cis3152.Toymare.screensControllers.LoseScene;
import edu.nornedor.cis3152.Toymare.screensControllers.MenuScene;
import edu.nornedor.cis3152.Toymare.screensControllers.SettingScene;
import edu.nornedor.cis3152.Toymare.screensControllers.WinScene;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.util.ScreenListener;

/**
 * Primary view class for the game, abstracting the basic application view.
 */
public class GDXRoot extends Game implements ScreenListener {
	/**
	 * Manages asset for rendering
	 */
	private AssetDirectory directory;
	/**
	 * Taken once from the loading scene in create and unloaded only in dispose; the per-level
	 * directory above is instead replaced on each code 4 and released on code 1.
	 */
	private AssetDirectory menuAssets;
    private AssetDirectory levelAssets;
	private JsonValue levelConstants;
	private JsonValue levelInformation;
	/** Drawing context to display graphics (VIEW CLASS) */
	private SpriteBatch batch;

	/** Player mode for the asset loading screen (CONTROLLER CLASS) */
	private LoadingScene loadingScene;

	private GameScene gameScene;
	private int current;
	/**
	 * Active gameplay scene; its level number, score and stars are read after it exits and before
	 * it is disposed.
	 */
	private GameScene gameplayScene;
	private MenuScene menuScene;
	private LevelSelection levelScene;
	private SettingScene settingScene;
    private LevelLoadingScene levelLoadingScene;
    private LevelController levelController;

	private WinScene winScene;
	private LoseScene loseScene;
    private CutScene cutScene;
	/**
	 * Menu music, fetched lazily from menuAssets by the first menu-bound branch; it is stopped
	 * whenever a level loads, ends or the game quits.
	 */
	private Music main;

	/**
	 * Creates a new game from the configuration settings.
	 *
	 * This method creates the sprite batch and the loading scene, gathers the
	 * menu and level assets from it, and shows the loading scene.
	 */
	@Override
	public void create() {
		// Initialize the sprite batch
		batch = new SpriteBatch();
		// Start loading with the asset manager
		loadingScene = new LoadingScene(batch,1);
		// The listener is attached before the scene is shown so its first exit code reaches
		// exitScreen.
		loadingScene.setScreenListener(this);

		// The directories are read from the loading scene right after it is constructed, before it
		// is ever shown; the null checks keep any directory already held.
		if (menuAssets == null) {
			menuAssets = loadingScene.getMenuAssets();
		}

        if (levelAssets == null) {
            levelAssets = loadingScene.getLevelAssets();
        }
		setScreen(loadingScene);
	}

	/**
	 * Called when the Application is destroyed. 
	 *
	 * This is preceded by a call to pause().
	 */
	public void dispose() {
		// Call dispose on our children
		setScreen(null);
		
		if (loadingScene != null) {
			loadingScene.dispose();
			loadingScene = null;
		}
		
		if (gameplayScene != null) {
			gameplayScene = null;
		}
		// The batch is released only after the scenes that draw with it.
		batch.dispose();
		batch = null;
        
		// Unload all of the resources
		if (directory != null) {
			// Each directory is unloaded before it is disposed, the same order used wherever a
			// directory is released below.
			directory.unloadAssets();
			directory.dispose();
			directory = null;
		}
		if (menuAssets != null) {
			menuAssets.unloadAssets();
			menuAssets.dispose();
			menuAssets = null;
		}
        if (levelAssets != null) {
            levelAssets.unloadAssets();
            levelAssets.dispose();
            levelAssets = null;
        }



		// Game.dispose runs last, after setScreen(null) has already hidden the active screen.
		super.dispose();
	}
	
	/**
	 * Called when the view changes size.
	 * 
	 * @param width 	The new width in pixels
	 * @param height	The new height in pixels
	 */
	public void resize(int width, int height) {
		if (loadingScene != null) {
			loadingScene.resize(width,height);
		}
		if (gameplayScene != null) {
			gameplayScene.resize(width,height);
		}
		if (levelScene != null) {
			levelScene.resize(width,height);
		}
		if (menuScene != null) {
			menuScene.resize(width,height);
		}
        if (loseScene != null){
            loseScene.resize(width, height);
        }
        if (winScene != null){
            winScene.resize(width, height);
        }
		
	}

	/**
	 * Branches are tested in order, so a cut scene exit is handled before the general -1 case, and
	 * the -1 case is only reached once the loading scene is gone.
	 */
	@Override
	public void exitScreen(Screen screen, int exitCode) {

        // 9: play the cut scene
        if (exitCode == 9){
            // The loading scene is dropped before the cut scene is built; the cut scene draws from
            // menuAssets, which was taken from the loading scene in create.
            if (loadingScene != null) {
                    loadingScene.dispose();
                loadingScene = null;

            }
            cutScene = new CutScene(batch, menuAssets);
            setScreen(cutScene);
            cutScene.setScreenListener(this);

        }
		else if ((screen == cutScene || (exitCode == -1 && loadingScene != null))){
			System.out.println("exit cut scene");
            if (main == null) {
                main = menuAssets.getEntry("main", Music.class);
            }

            main.setVolume(0.135f);
            main.play();
            main.setLooping(true);
            System.out.println(menuAssets == null);
            menuScene = new MenuScene(menuAssets, batch);
            setScreen(menuScene);
            // Old scenes are disposed after setScreen, so Game.setScreen has already called hide
            // on the outgoing screen.
            if (loadingScene != null) {
                    loadingScene.dispose();
                loadingScene = null;
            }
            if (cutScene != null){
                cutScene.dispose();
                cutScene = null;
            }

            menuScene.setScreenListener(this);
		}

		// -1: back to the main menu
		else if (exitCode == -1) {
			if (main == null){
                main = menuAssets.getEntry("main", Music.class);
            }
            main.setVolume(0.15f);
            main.play();
            main.setLooping(true);

            // After this disposal menuScene is null, so the check below always builds a new menu.
            if (menuScene != null) {
                menuScene.dispose();
                menuScene = null;
            }
			if (menuScene == null) {
				menuScene = new MenuScene(menuAssets, batch);
				menuScene.setScreenListener(this);
			}
			
			setScreen(menuScene);

            if (cutScene != null) {
                cutScene.dispose();
                cutScene = null;
            }

            // The screen that requested the menu is disposed, and the field that held it is
            // cleared so no later branch reuses a disposed scene.
            if (screen != null){
                screen.dispose();
                if (screen == levelScene) { levelScene = null; }
                if (screen == gameplayScene) { gameplayScene = null; }
                if (screen == winScene) { winScene = null; }
                if (screen == loseScene) { loseScene = null; }
            }
		}
		// 1: level selection
		else if (exitCode == 1) {
            if (main == null){
                main = menuAssets.getEntry("main", Music.class);
            }
            main.setVolume(0.15f);
            main.play();
            main.setLooping(true);
            if (levelScene != null) {
                levelScene.dispose();
                levelScene = null;
            }
			levelScene = new LevelSelection(levelAssets, batch);
			levelScene.setScreenListener(this);
			setScreen(levelScene);

            // Going back to selection releases the gameplay scene and the level asset directory it
            // used.
            if (gameplayScene != null){
                gameplayScene.dispose();
                gameplayScene = null;
            }

            if (directory != null){
                directory.unloadAssets();
                directory.dispose();
                directory = null;
            }
		} 
		// 3: selected level, 7: next level, 11: restart level
		else if (exitCode == 3 || exitCode == 7 || exitCode == 11) {
            // The level number comes from whichever screen exited: win gives the next level, lose
            // repeats its level, the pause menu replays its own level, selection gives the chosen
            // one.
            int level = 1;
            // For example, winning level 2 sends code 7, giving level 3 and the folder
            // "levels/level_3/".
            if (exitCode == 7) {
                level = winScene.getLevelNum() + 1;
            }
            else if (exitCode == 11) {
                level = loseScene.getLevelNum();
            }
            else if (screen == gameplayScene) {
                level = gameplayScene.getLevelNum();
            }
            else {
                level = levelScene.getLevel();
            }

            String levelDir = "levels/level_" + level + "/";
            FileHandle constantsHandle = Gdx.files.internal(levelDir + "constants.json");
            FileHandle levelDataHandle = Gdx.files.internal(levelDir + "level.json");

            // Dispose of previous level loading scene to free memory
            if (levelLoadingScene != null) {
                levelLoadingScene.dispose();
                levelLoadingScene = null;
            }

            // Stop current music
            if (main != null) {
                main.stop();
            }

            // Only load if both files exist
            if (constantsHandle.exists() && levelDataHandle.exists()) {
                // Stored in a field because code 4 reads it, hands it to GameScene, and code 5
                // calls unlockNext on it.
                levelController = new LevelController(level);
                if (levelController.isUnlocked(level)) {
                    levelLoadingScene = new LevelLoadingScene(level + "", batch);
                    levelLoadingScene.setScreenListener(this);
                    setScreen(levelLoadingScene);
                }
            }


        // 4: level assets loaded, start gameplay
        } else if (exitCode == 4){
            // Code 4 comes from the level loading scene and depends on the controller set by the
            // 3/7/11 branch.
            if (levelController.isUnlocked(levelController.getLevelNum())) {

                JsonValue constants = levelController.getConstants();
                JsonValue levelData = levelController.getLevelData();

                if (gameplayScene != null) {
                    gameplayScene.dispose();
                    gameplayScene = null;
                }


                if (main != null){
                    main.stop();
                }
                if (directory != null) {
                    directory.unloadAssets();
                    directory.dispose();
                    directory = null;
                }
                // The loading scene's assets become the level directory; it is released on code 1,
                // on the next code 4 or in dispose.
                directory = levelLoadingScene.getAssets();

                gameplayScene = new GameScene(directory, constants, levelData, batch, levelController);
                gameplayScene.setScreenListener(this);
                setScreen(gameplayScene);
            }
            else {
                System.out.println("NOT UNLOCKED YET");
            }
        }
		// 5: level won
		else if (exitCode == 5){

            // Progress is recorded on the same controller that the win scene receives below.
            if (levelController != null){
                levelController.unlockNext();
            }
            if (main != null) {
                main.stop();
            }
            assert gameplayScene != null;
            // Score and stars are read before the gameplay scene is disposed a few lines down.
            int finalScore = gameplayScene.getFinalScore();
            int stars = gameplayScene.getStarsEarned();



			if (gameplayScene != null){
                gameplayScene.dispose();
                gameplayScene = null;
			}

            if (winScene != null){
                winScene.exited = true;
                winScene.dispose();
                winScene = null;
            }

            // Code 7 later reads winScene.getLevelNum() and adds one to pick the next level.
            winScene = new WinScene(batch, levelController, finalScore, stars);
            winScene.setScreenListener(this);
            setScreen(winScene);
		}
		// 6: level lost
		else if (exitCode == 6){
			if (main != null) {
				main.stop();
			}
			if (loseScene != null) {
				loseScene.dispose();
				loseScene = null;
			}
            System.out.println("fadeout to lose screen");
			// The level number is taken before gameplayScene is disposed; code 11 reads it back to
			// restart that level.
			loseScene = new LoseScene(batch, gameplayScene.getLevelNum());
			loseScene.setScreenListener(this);
            setScreen(loseScene);

			if (gameplayScene != null){
				gameplayScene.dispose();
				gameplayScene = null;
			}

		}

		// 0: quit the game
		else if (exitCode == 0) {
            System.out.println("quit game");
			if (main != null) {
				main.stop();
			}
			// Gdx.app.exit ends the application, after which libGDX calls dispose above.
			Gdx.app.exit();
		}
	}

}
