/*
 * Boots the game and routes every screen change. create() parses constants.json, loads the loading
 * screen's font and walk atlas synchronously, then shows a LoadingScreen whose callback builds the
 * sound controller, the save and records stores, and every other screen before switching to the
 * main menu. Screens request transitions through the ScreenManager methods here, which pair each
 * asset provider's load or unload with building or disposing the screens that use it. The one
 * piece of shared state, screenBeforePause, records which screen opened the pause menu so that
 * resume and restart can return to the tutorial instead of gameplay. Most transitions clear it.
 */
package edu.nornedor.cis3152.towerofthetail;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Json;

import edu.nornedor.cis3152.towerofthetail.save.RecordsStore;
import edu.nornedor.cis3152.towerofthetail.save.SaveGame;
import edu.nornedor.cis3152.towerofthetail.save.SaveGameStore;
import edu.nornedor.cis3152.towerofthetail.screens.CutsceneScreen;
import edu.nornedor.cis3152.towerofthetail.screens.GameOverScreen;
import edu.nornedor.cis3152.towerofthetail.screens.GameplayScreen;
import edu.nornedor.cis3152.towerofthetail.screens.LoadingScreen;
import edu.nornedor.cis3152.towerofthetail.screens.MainMenuScreen;
import edu.nornedor.cis3152.towerofthetail.screens.PauseMenuScreen;
import edu.nornedor.cis3152.towerofthetail.screens.RecordsScreen;
import edu.nornedor.cis3152.towerofthetail.screens.ScreenManager;
import edu.nornedor.cis3152.towerofthetail.screens.SettingsScreen;
import edu.nornedor.cis3152.towerofthetail.screens.SettingsScreen2;
import edu.nornedor.cis3152.towerofthetail.screens.TutorialScreen;
import edu.nornedor.gdiac.graphics.SpriteBatch;

/**
 * Root Game class for "Tower of the Tail."
 *
 * Implements {@link ScreenManager} directly so screen transitions end in
 * setScreen() here. This keeps all screen creation and assets.load/unload in one place.
 */
public class Main extends Game implements ScreenManager {

    private SpriteBatch batch;

    private Assets assets;

    private Screen mainMenu;

    private Screen pauseMenu;

    private Screen gameOver;

    private GameplayScreen gameplay;

    private SoundController soundController;

    private Screen settings;

    private Screen settings2;

    private Screen records;

    private SaveGameStore saveStore;

    private RecordsStore recordsStore;

    private Screen tutorial;

    private Constants constants;

    private Screen screenBeforePause;

    private CutsceneScreen cutscene;

    @Override
    public void create() {
        batch = new SpriteBatch();

        // Constants is parsed once. Its sections are handed to each screen and to every asset load
        // and unload call below.
        constants = new Json().fromJson(Constants.class, Gdx.files.internal("constants.json"));

        assets = new Assets();

        final String walkPath = constants.gameplayController.playerController.playerAnimations.walkAnimationAtlas;
        final String fontPath = constants.mainMenu.fontPath;

        // The loading screen draws with this font and walk atlas while it is shown, so they are
        // loaded synchronously before it exists.
        assets.loadLoadingScreenAssetsSync(fontPath, walkPath);
        assets.loadGlobalAssets(constants);

        // Everything built inside this callback is deferred until LoadingScreen invokes it, so
        // these fields stay null until then.
        final LoadingScreen loading = new LoadingScreen(
            batch, assets, this, fontPath, walkPath, () -> {
                soundController = new SoundController(assets);
                saveStore = new SaveGameStore();
                recordsStore = new RecordsStore(constants.records, constants.gameplayController.level);
                // The same saveStore and recordsStore instances are shared by gameplay, the menus
                // and the tutorial, so a save or record written by one is read by the others.
                gameplay = new GameplayScreen(batch, assets, this, constants.gameplayController, soundController, saveStore, recordsStore);
                mainMenu = new MainMenuScreen(batch, assets, this, constants.mainMenu, soundController, saveStore);
                pauseMenu = new PauseMenuScreen(batch, assets, this, constants.pauseMenu);
                settings = new SettingsScreen(batch, assets, this, constants.settings, soundController);
                records  = new RecordsScreen(batch, assets, this, constants.records, soundController, recordsStore);
                settings2  = new SettingsScreen2(batch, assets, this, constants.settings, soundController);
                tutorial = new TutorialScreen(batch, assets, this, constants.tutorialController,
                    constants.gameplayController, soundController, saveStore);
                cutscene = new CutsceneScreen(batch, assets, this);
                // Replacing the loading screen is the last step, so the main menu appears only
                // after all of the above exist.
                setScreen(mainMenu);
            }
        );
        setScreen(loading);
    }

    @Override
    public void render() {
        super.render();
    }

    @Override
    public void dispose() {
        // Each field is null-checked because dispose can run before the loading callback has built
        // the screens, and gameOver exists only after the first game over.
        if (assets    != null) { assets.dispose();    }
        if (batch     != null) { batch.dispose();     }
        if (mainMenu  != null) { mainMenu.dispose();  }
        if (pauseMenu != null) { pauseMenu.dispose(); }
        if (gameplay  != null) { gameplay.dispose();  }
        if (gameOver  != null) { gameOver.dispose();  }
        if (settings  != null) { settings.dispose();  }
        if (settings2 != null) { settings2.dispose(); }
        if (records   != null) { records.dispose();   }
        if (tutorial  != null) { tutorial.dispose();  }
    }

    @Override
    public void resumeFromPause() {
        Screen from = screenBeforePause;
        // The origin is cleared as soon as it is read, so a stale value cannot redirect a later
        // resume.
        screenBeforePause = null;

        // Resuming the tutorial needs no asset changes and returns early. Any other origin,
        // including null, falls through to gameplay.
        if (from == tutorial) {
            setScreen(tutorial);
            return;
        }

        // The menu providers are unloaded and the screens built on them disposed. goToMainMenu
        // reloads both before any menu is shown again.
        assets.unloadAssetProvider(constants.mainMenu);
        assets.unloadAssetProvider(constants.settings);
        assets.unloadAssetProvider(constants.records);
        if (mainMenu != null) { mainMenu.dispose(); }
        if (settings != null) { settings.dispose(); }
        if (settings2 != null) { settings2.dispose(); }
        if (records  != null) { records.dispose(); }

        // The gameplay provider is loaded synchronously before setScreen, so gameplay's first
        // frame has its assets.
        assets.loadAssetProviderSync(constants.gameplayController);
        setScreen(gameplay);
    }

    @Override
    public void goToNewGame() {
        screenBeforePause = null;
        assets.unloadAssetProvider(constants.mainMenu);
        assets.unloadAssetProvider(constants.settings);
        assets.unloadAssetProvider(constants.records);
        if (mainMenu != null) { mainMenu.dispose(); }
        if (settings != null) { settings.dispose(); }
        if (settings2 != null) { settings2.dispose(); }
        if (records  != null) { records.dispose(); }
        assets.loadAssetProviderSync(constants.gameplayController);
        // Order matters here. The old save is deleted, gameplay is reset, and then saveCheckpoint
        // writes a fresh save for the new run, so a later Continue finds this run's start.
        saveStore.delete();
        gameplay.reset();
        gameplay.saveCheckpoint();
        setScreen(gameplay);
    }

    @Override
    public void goToContinue() {
        screenBeforePause = null;
        // The save is read before any assets are touched. With no save the method returns and
        // leaves the current screen and its assets as they were.
        SaveGame save = saveStore.read();
        if (save == null) { return; }
        assets.unloadAssetProvider(constants.mainMenu);
        assets.unloadAssetProvider(constants.settings);
        assets.unloadAssetProvider(constants.records);
        if (mainMenu != null) { mainMenu.dispose(); }
        if (settings != null) { settings.dispose(); }
        if (settings2 != null) { settings2.dispose(); }
        if (records  != null) { records.dispose(); }
        assets.loadAssetProviderSync(constants.gameplayController);
        gameplay.continueRun(save);
        setScreen(gameplay);
    }

    @Override
    public void goToMainMenu() {
        screenBeforePause = null;
        // Gameplay is reset, but saveStore is not deleted here, so Continue from the rebuilt menu
        // can still read the last checkpoint.
        gameplay.reset();
        assets.loadAssetProviderSync(constants.mainMenu);
        assets.loadAssetProviderSync(constants.settings);
        assets.loadAssetProviderSync(constants.records);
        // New menu screens are built after their providers are reloaded, because the previous
        // instances were disposed when gameplay or the tutorial started.
        mainMenu = new MainMenuScreen(batch, assets, this, constants.mainMenu, soundController, saveStore);
        settings = new SettingsScreen(batch, assets, this, constants.settings, soundController);
        if (settings2 != null) {
            settings2.dispose();
        }
        settings2 = new SettingsScreen2(batch, assets, this, constants.settings, soundController);
        records = new RecordsScreen(batch, assets, this, constants.records, soundController, recordsStore);
        setScreen(mainMenu);
    }

    @Override
    public void goToPauseMenu(Texture background) {
        // getScreen() is still the screen that asked to pause, because setScreen(pauseMenu) has
        // not run yet.
        screenBeforePause = getScreen();
        ((PauseMenuScreen) pauseMenu).setBackground(background);
        setScreen(pauseMenu);
    }

    @Override
    public void goToGameOver() {
        screenBeforePause = null;
        assets.loadAssetProviderSync(constants.mainMenu);
        // A fresh game-over screen is built on each game over, and the previous one is disposed
        // first.
        if (gameOver != null) { gameOver.dispose(); }
        gameOver = new GameOverScreen(batch, assets, this, constants.gameover, constants.mainMenu, soundController);
        // After this delete, goToContinue finds no save and returns early.
        saveStore.delete();
        setScreen(gameOver);
    }

    @Override
    public void goToRestart() {
        Screen origin = screenBeforePause;
        screenBeforePause = null;

        // The save is read before the branch, but only the gameplay path uses it.
        SaveGame save = saveStore.read();

        if (origin == tutorial) {
            ((TutorialScreen) tutorial).reset();
            setScreen(tutorial);
            return;
        }

        assets.loadAssetProviderSync(constants.gameplayController);
        // A non-tutorial save resumes from its checkpoint. With no save, or with a save marked
        // inTutorial, a fresh run starts and writes its own checkpoint.
        if (save != null && !save.inTutorial) {
            gameplay.continueRun(save);
        } else {
            gameplay.reset();
            gameplay.saveCheckpoint();
        }
        setScreen(gameplay);
    }

    @Override
    public void goToSettings() {
        screenBeforePause = null;
        setScreen(settings);
    }

    @Override
    public void goToTutorial() {
        screenBeforePause = null;
        assets.unloadAssetProvider(constants.mainMenu);
        assets.unloadAssetProvider(constants.settings);
        assets.unloadAssetProvider(constants.records);
        // Starting the tutorial discards any saved run.
        saveStore.delete();
        ((TutorialScreen) tutorial).reset();
        if (mainMenu != null) { mainMenu.dispose(); }
        if (settings != null) { settings.dispose(); }
        if (records != null) { records.dispose(); }

        // The tutorial is reached only through the intro cutscene. The callback passed with the
        // cutscene's duration hands control to the tutorial screen.
        Constants.CutsceneDef introDef = constants.cutscenes.get("intro");
        Texture introTex = assets.getTexture(introDef.imagePath);
        cutscene.setup(introTex, introDef.duration, () -> setScreen(tutorial));
        setScreen(cutscene);
    }

    @Override
    public void goToSettings2() {
        screenBeforePause = null;
        setScreen(settings2);
    }

    @Override
    public void goToRecords() {
        screenBeforePause = null;
        setScreen(records);
    }

    @Override
    public void goToVictory() {
        screenBeforePause = null;
        Constants.CutsceneDef victoryDef = constants.cutscenes.get("victory");
        Texture victoryTex = assets.getTexture(victoryDef.imagePath);
        // After the victory cutscene, goToMainMenu resets gameplay and reloads and rebuilds the
        // menu screens.
        cutscene.setup(victoryTex, victoryDef.duration, this::goToMainMenu);
        setScreen(cutscene);
    }
}
