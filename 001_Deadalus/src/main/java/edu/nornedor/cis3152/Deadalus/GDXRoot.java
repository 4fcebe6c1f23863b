/*
 * Acts as the application's Game: it creates the batch and window, loads any saved progress,
 * starts the loading scene and then routes every screen exit through exitScreen by screen and exit
 * code. It holds a collision controller, level loader, UI controller and gameplay controller for
 * each level in parallel arrays indexed by level number, with current naming the active slot. The
 * flow runs from the loading scene, after a 1.5 s delay, to building all controllers and the level
 * select, then to loadLevel. Gameplay exit codes pick the next level (1), restart (2), level
 * select (3), main menu (4), quit screen (6) or app exit (0).
 */
package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Timer;

import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.util.ScreenListener;

/**
 * Root class for a LibGDX.  
 * 
 * This class is technically not the ROOT CLASS. Each platform has another class above
 * this (e.g. PC games use DesktopLauncher) which serves as the true root.  However, 
 * those classes are unique to each platform, while this class is the same across all 
 * plaforms. In addition, this functions as the root class all intents and purposes, 
 * and you would draw it as a root class in an architecture specification.  
 */
public class GDXRoot extends Game implements ScreenListener {
	/**
	 * Null until the loading scene exits and hands over its assets.
	 */
	AssetDirectory directory;
	/** Drawing context to display graphics (VIEW CLASS) */
	private SpriteBatch batch;
	/** Player mode for the asset loading screen (CONTROLLER CLASS) */
	private LoadingScene loading;
	private LevelSelectScene levelSelect;
	private QuitScreen quitScreen;
	private static final int EXIT_TO_LEVEL_SELECT = 1001;
	/** The current level controller*/
	private int current;

	/** The maximum number of levels in the game */
	private static final int NUM_LEVELS = 19;
	/** The collision controllers */
	private CollisionController[] collisionControllers;
	/** The level loaders */
	private LevelLoader[] levelLoaders;
	/** The gameplay controllers */
	private GameplayController[] gameplayControllers;
	/** The UI controllers */
	private GameUIController[] uiControllers;

	private ProgressManager progressManager;

	/**
	 * The level-select assets are loaded on their own, separately from the main asset directory.
	 */
	AssetDirectory lvlDirectory;

	private static final int SCREEN_WIDTH = 1024;
	private static final int SCREEN_HEIGHT = 576;
	private boolean saved;

	public void create() {
		batch = new SpriteBatch();
		Gdx.graphics.setWindowedMode(SCREEN_WIDTH, SCREEN_HEIGHT);

		AppPreferences preferences = new AppPreferences();
		progressManager = new ProgressManager(preferences, NUM_LEVELS);

		// The loading scene is told whether a save exists; its status later decides whether
		// progress is reset.
		if (progressManager.hasSavedProgress()) {
			progressManager.loadProgress();
			saved = true;
			loading = new LoadingScene("assets.json", batch, 1, true);
		} else {
			saved = false;
			loading = new LoadingScene("assets.json", batch, 1, false);
		}

		lvlDirectory = new AssetDirectory("levelselect/selector_assets.json");
		lvlDirectory.loadAssets();
		// finishLoading blocks, so the level-select assets are ready before any screen is shown.
		lvlDirectory.finishLoading();

		loading.setScreenListener(this);
		setScreen(loading);

	}

	public void dispose() {
		// The active screen is cleared first, before its resources are released.
		setScreen(null);
		if (loading != null) {
			loading.dispose();
			loading = null;
		}

		// Gameplay goes first: it removes lights that the collision controllers' ray handlers own.
		if (gameplayControllers != null) {
			for (int i = 0; i < gameplayControllers.length; i++) {
				if (gameplayControllers[i] != null) {
					gameplayControllers[i].dispose();
					gameplayControllers[i] = null;
				}
			}
			gameplayControllers = null;
		}

		if (collisionControllers != null) {
			for (int i = 0; i < collisionControllers.length; i++) {
				if (collisionControllers[i] != null) {
					collisionControllers[i].dispose();
					collisionControllers[i] = null;
				}
			}
			collisionControllers = null;
		}

		levelLoaders = null;

		// The batch goes only after the controllers that were given it.
		batch.dispose();
		batch = null;

		if (directory != null) {
			directory.unloadAssets();
			directory.dispose();
			directory = null;
		}
		if (lvlDirectory != null) {
			lvlDirectory.unloadAssets();
			lvlDirectory.dispose();
			lvlDirectory = null;
		}

		super.dispose();
	}

	public void resize(int width, int height) {
		if (loading != null) {
			loading.resize(width, height);
		}

		if (quitScreen != null) {
			quitScreen.resize(width, height);
		}

		if (gameplayControllers != null) {
			for (int i = 0; i < gameplayControllers.length; i++) {
				if (gameplayControllers[i] != null) {
					gameplayControllers[i].resize(width, height);
				}
			}
		}

		Gdx.graphics.setWindowedMode(width, height);
	}

	/** Disposes every gameplay controller, then every collision controller. */
	private void disposeControllers() {
		if (gameplayControllers != null) {
			for (GameplayController controller : gameplayControllers) {
				if (controller != null) {
					controller.dispose();
				}
			}
		}
		if (collisionControllers != null) {
			for (CollisionController controller : collisionControllers) {
				if (controller != null) {
					controller.dispose();
				}
			}
		}
	}

	/**
	 * Every level's controllers are built at once, after any old ones are disposed; no level
	 * content is loaded here, since loadLevel does that.
	 */
	private void initControllers() {
		disposeControllers();
		int levels = NUM_LEVELS;

		collisionControllers = new CollisionController[levels];
		levelLoaders = new LevelLoader[levels];
		gameplayControllers = new GameplayController[levels];
		uiControllers = new GameUIController[levels];

		for (int i = 0; i < levels; i++) {
			collisionControllers[i] = new CollisionController(
					directory,
					"platform",
					i,
					SCREEN_WIDTH,
					SCREEN_HEIGHT);
			collisionControllers[i].setSpriteBatch(batch);

			JsonValue constants = directory.getEntry("platform-constants", JsonValue.class);
			uiControllers[i] = new GameUIController(constants, directory, i);

			levelLoaders[i] = new LevelLoader(
					directory,
					"platform",
					i,
					uiControllers[i],
					collisionControllers[i]);

			gameplayControllers[i] = new GameplayController(
					directory,
					"platform",
					i,
					progressManager);

			gameplayControllers[i].initialize(
					collisionControllers[i],
					levelLoaders[i],
					uiControllers[i],
					batch);
			gameplayControllers[i].setScreenListener(this);
		}

	}

	/**
	 * Rebuilds only the current slot; the null checks cover a slot emptied by the next-level path.
	 * Lighting, spawn weights and reset are left to loadLevel.
	 */
	private void windowsReinitialize() {
		if (gameplayControllers[current] != null) {
			gameplayControllers[current].dispose();
		}
		if (collisionControllers[current] != null) {
			collisionControllers[current].dispose();
		}
		collisionControllers[current] = new CollisionController(
				directory,
				"platform",
				current,
				SCREEN_WIDTH,
				SCREEN_HEIGHT);
		collisionControllers[current].setSpriteBatch(batch);

		JsonValue constants = directory.getEntry("platform-constants", JsonValue.class);
		uiControllers[current] = new GameUIController(constants, directory, current);

		levelLoaders[current] = new LevelLoader(
				directory,
				"platform",
				current,
				uiControllers[current],
				collisionControllers[current]);

		gameplayControllers[current] = new GameplayController(
				directory,
				"platform",
				current,
				progressManager);
		
		gameplayControllers[current].initialize(
				collisionControllers[current],
				levelLoaders[current],
				uiControllers[current],
				batch);
		gameplayControllers[current].setScreenListener(this);

	}

	/**
	 * Precondition: the slot's collision and gameplay controllers must exist, which
	 * initControllers or windowsReinitialize ensures before each call. The loader fills the level
	 * before the gameplay controller is initialized with it, and lighting, scrap weights and reset
	 * run before the screen switches.
	 */
	private void loadLevel(int levelIndex) {
		current = levelIndex;

		collisionControllers[current].dispose();
		collisionControllers[current] = new CollisionController(
				directory,
				"platform",
				levelIndex,
				SCREEN_WIDTH,
				SCREEN_HEIGHT);
		collisionControllers[current].setSpriteBatch(batch);

		uiControllers[current] = new GameUIController(
				directory.getEntry("platform-constants", JsonValue.class),
				directory,
				levelIndex);

		levelLoaders[current] = new LevelLoader(
				directory,
				"platform",
				current,
				uiControllers[current],
				collisionControllers[current]);

		levelLoaders[current].loadLevel();

		gameplayControllers[current].initialize(
				collisionControllers[current],
				levelLoaders[current],
				uiControllers[current],
				batch);

		gameplayControllers[current].setupLighting();
		gameplayControllers[current].initializeScrapSpawnWeights();
		gameplayControllers[current].reset();

		setScreen(gameplayControllers[current]);
	}

	/**
	 * Returning to the loading scene reuses it: progress is set past the end so no bar replays,
	 * and music, background and input are restored, after the screen that left has given back its
	 * input.
	 */
	private void showMainMenu() {
		if (progressManager.hasSavedProgress()){
			loading.setStatus(true);
		}
		setScreen(loading);
		loading.setFadingOut(false);
		loading.setProgress(2f); // Skip progress
		loading.playMusic();
		loading.showBackground();
		loading.setInput();
		loading.setScreenListener(this);
	}

	public void exitScreen(Screen screen, int exitCode) {
		if (screen == loading) {
			directory = loading.getAssets();
			// Inside the anonymous task, this would mean the task, so the root is captured here.
			GDXRoot me = this;
			// Codes 4 and 6 from the loading scene open the quit screen; any other code builds the
			// controllers and the level select after a 1.5 s delay.
			if (exitCode == 4 || exitCode == 6) {
				quitScreen = new QuitScreen(directory, batch);
				quitScreen.setScreenListener(me);
				setScreen(quitScreen);

			} else {
				Timer.schedule(new Timer.Task() {
					@Override
					public void run() {
						initControllers();

						// Progress is wiped only when the loading scene reports no saved status
						// and the exit code is 0.
						if (!loading.getStatus() && exitCode == 0) {
							progressManager.resetProgress();
						}

						levelSelect = new LevelSelectScene(batch, lvlDirectory,
								progressManager);
						levelSelect.setScreenListener(me);
						setScreen(levelSelect);

					}
				}, 1.5f);
			}

		} else if (screen== levelSelect){

			// Both checks run, so a single call can load a level and also handle code 4.
			if (levelSelect.isLevelSelected()){
				current = levelSelect.getSelectedLevel();
				windowsReinitialize();
				loadLevel(current);
			}
			if(exitCode == 4){
				progressManager = levelSelect.getPM();
				showMainMenu();
			}

		} else if (exitCode == 1) {
			if (gameplayControllers[current] != null) {
				gameplayControllers[current].dispose();
				gameplayControllers[current] = null;
			}
			// The UI controller is disposed but not cleared; windowsReinitialize puts a new one in
			// the slot.
			if (uiControllers[current] != null) {
				uiControllers[current].dispose();
			}
			// Levels wrap around: from the last level, 18, (18 + 1) % 19 gives 0.
			current = (current + 1) % NUM_LEVELS;

			windowsReinitialize();
			loadLevel(current);
		}

		else if (exitCode == 2) {
			// A restart rebuilds the controllers for every level, not only the current one.
			initControllers();
			loadLevel(current);
		} else if (exitCode == 0) {
			Gdx.app.exit();
		} else if (exitCode == 3) {
			if (gameplayControllers[current] != null) {
				gameplayControllers[current].dispose();
				gameplayControllers[current] = null;
			}
			if (uiControllers[current]  != null) {
				uiControllers[current].dispose();
			}

			// This relies on levelSelect having been created when the loading scene exited.
			levelSelect.playMusic();
			setScreen(levelSelect);

		} else if (exitCode == 4){
			if(levelSelect != null){
				// The level select's progress manager replaces this one only when a level select
				// exists.
				progressManager = levelSelect.getPM();
			}

			System.out.println("Back to level");
			showMainMenu();

		} else if (exitCode == 6){
			// A new quit screen is made each time this code arrives.
			quitScreen = new QuitScreen(directory, batch);
			quitScreen.setScreenListener(this);
			setScreen(quitScreen);

		}
	}

}
