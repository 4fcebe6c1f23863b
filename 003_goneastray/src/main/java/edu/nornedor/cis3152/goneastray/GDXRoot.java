/*
 * Acts as the game's top-level screen router: it owns the shared sprite batch, starts on the start
 * scene, and, as the listener every scene reports to, picks the next scene in exitScreen from the
 * exiting screen and its exit code. The asset directory is only assigned when the start scene
 * exits, and it is then passed to the level menus, the main scene and credits. The main scene is
 * created once and reused across levels, while menus, storyboards and credits are rebuilt on each
 * visit. resize rebuilds or resizes the active scene, and dispose releases every scene, then the
 * batch, then the assets.
 */
package edu.nornedor.cis3152.goneastray;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.cis3152.goneastray.level.EndScene;
import edu.nornedor.cis3152.goneastray.level.MainScene;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.util.ScreenListener;

/**
 * This is the root class for our game. This class is never initialized except be the program driver.
 * Every scene is kept in this class, as well as important features such as the asset assembler and sprite batch.
 */
public class GDXRoot extends Game implements ScreenListener {
    // AssetsLoading
    AssetDirectory directory;



    /** The drawing context */
    private SpriteBatch batch;

    /** The start screen */
    private StartScene starting;

    /**
     * Level menus built with menu number 1, 2 or 3 as their last constructor argument; leaving a
     * level with code 4 returns to the first for levels 1–8, the second for 9–16 and the third
     * above that.
     */
    private LevelMenuScene firstlvls;
    private LevelMenuScene secondlvls;
    private LevelMenuScene thirdlvls;
    /**
     * Shown after the player finishes level 24; its exit code 22 opens the credits.
     */
    private EndScene endScene;
    /** Storyboard scenes shown before the first level menu */
    private StoryBoardScene board1;
    private StoryBoardScene board2;
    private StoryBoardScene board3;
    private StoryBoardScene board4;
    /**
     * Set to the board about to be shown during a -3 exit and reset to -1 right after, so outside
     * exitScreen it always holds -1.
     */
    private int nextBoardLoading = -1;
    private MainScene mainScene;
    /**
     * Counts the -3 exits handled so far and is never reset: values 1 to 4 pick a storyboard, and
     * any larger value, such as 5 on the fifth -3 exit, opens the first level menu instead.
     */
    private int currentBoard = 0; // 0 if no storyboard has been shown yet
    /**
     * Opened from the start scene with code -5 or from the end scene with code 22; its exit code 0
     * returns to a fresh start scene.
     */
    private CreditsScene creditsScene;

    /**
     * Only the batch and start scene are made here; every other scene is created later in
     * exitScreen or resize.
     */
    @Override
    public void create() {
        batch = new SpriteBatch();
        starting = new StartScene("assets.json", batch, 1);
        starting.setScreenListener(this);
        setScreen(starting);
    }


    @Override
    public void dispose() {
        // Clearing the screen first lets Game hide the active scene before it is disposed below.
        setScreen(null);
        if (starting != null) {
            starting.dispose();
            starting = null;
        }
        if (mainScene != null) {
            mainScene.dispose();
            mainScene = null;
        }
        if (firstlvls != null){
            firstlvls.dispose();
            firstlvls = null;
        }
        if (secondlvls!= null){
            secondlvls.dispose();
            secondlvls = null;
        }
        if (creditsScene!= null){
            creditsScene.dispose();
            creditsScene = null;
        }
        if (thirdlvls!= null){
            thirdlvls.dispose();
            thirdlvls = null;
        }
        if (board1!= null) {
            board1.dispose();
            board1 = null;
        }
        if (board2!= null) {
            board2.dispose();
            board2 = null;
        }
        if (board3!= null) {
            board3.dispose();
            board3 = null;
        }
        if (board4!= null) {
            board4.dispose();
            board4 = null;
        }
        // The batch goes after the scenes that drew with it, and the asset directory last, after
        // every scene built from it.
        batch.dispose();
        batch = null;

        // Unload all of the resources
        if (directory != null)
        {
            directory.unloadAssets();
            directory.dispose();
            directory = null;
        }
        super.dispose();
    }

    /**
     * Rebuilds, rather than resizes, the start scene, main scene or a level menu when it is the
     * active screen, flagging the audio controller for reset first; storyboards and credits are
     * kept and just passed the new size.
     */
    @Override
    public void resize(int width, int height) {
        // reset screens
        if (starting == getScreen()) {
            AudioController.getInstance().setReset(true);
            starting.dispose();
            starting = new StartScene("assets.json", batch, 1);
            starting.setScreenListener(this);
            setScreen(starting);
        }
        if (mainScene == getScreen()) {
            // The level number is read before disposal so the replacement main scene reloads the
            // same level; a value above 24 is capped at 24 below.
            int exitCode = mainScene.getLevelNum();
            AudioController.getInstance().setReset(true);

            mainScene.dispose();
            mainScene = new MainScene(directory);
            mainScene.setScreenListener(this);
            mainScene.setSpriteBatch(batch);

            if (exitCode > 24) {
                exitCode = 24;
            }
            JsonValue levelData = directory.getEntry("level-" + exitCode, JsonValue.class);

            // Rendering is non-continuous while the level data is set and the scene reset, and
            // switched back on once the scene is active.
            Gdx.graphics.setContinuousRendering(false);
            mainScene.setLevelData(levelData);
            mainScene.setLevelNum(exitCode);
            mainScene.reset();

            setScreen(mainScene);
            Gdx.graphics.setContinuousRendering(true);
        }
        if (firstlvls == getScreen()) {
            AudioController.getInstance().setReset(true);
            firstlvls.dispose();
            firstlvls = new LevelMenuScene(directory, batch, 1);
            firstlvls.setScreenListener(this);
            setScreen(firstlvls);
        }
        if (secondlvls == getScreen()) {
            AudioController.getInstance().setReset(true);
            secondlvls.dispose();
            secondlvls = new LevelMenuScene(directory, batch, 2);
            secondlvls.setScreenListener(this);
            setScreen(secondlvls);
        }
        if (thirdlvls == getScreen()) {
            AudioController.getInstance().setReset(true);
            thirdlvls.dispose();
            thirdlvls = new LevelMenuScene(directory, batch, 3);
            thirdlvls.setScreenListener(this);
            setScreen(thirdlvls);
        }
        // Existing storyboards are resized even when another scene is active.
        if (board1 != null) {
            board1.resize(width, height);
        }
        if (board2 != null) {
            board2.resize(width, height);
        }
        if (board3 != null) {
            board3.resize(width, height);
        }
        if (board4 != null) {
            board4.resize(width, height);
        }
        if (creditsScene != null) {
            creditsScene.resize(width, height);
        }
    }

    /**
     * The given screen has made a request to exit its player mode.
     *
     * The value exitCode can be used to implement menu options.
     *
     * @param screen   The screen requesting to exit
     * @param exitCode The state of the screen upon exit
     */
    @Override
    public void exitScreen(Screen screen, int exitCode) {
        // The start screen hands over the loaded assets before switching scenes.
        if (screen == starting) {
            // The directory reference is taken before the start scene is disposed, and it is
            // overwritten each time a start scene exits.
            directory = starting.getAssets();
            starting.dispose();
            starting = null;

            // Start-scene codes: 0 quits, 1 shows a new start scene, -5 opens credits; any other
            // code only runs the checks below, so -3 from here begins the storyboards.
            if (exitCode == 0) {
                Gdx.app.exit();
            }
            if (exitCode == 1) {
                starting = new StartScene("assets.json", batch, 1);
                starting.setScreenListener(this);
                setScreen(starting);
            }
            if (exitCode == -5){
                if (creditsScene != null) { creditsScene.dispose(); }
                creditsScene = new CreditsScene(directory, batch);
                creditsScene.setScreenListener(this);
                setScreen(creditsScene);
            }
        }
        // Each storyboard exit loads the next storyboard; after the fourth one,
        // the first level menu is shown.
         if (exitCode == -3) {
            // All four texts are built on every -3 exit, but only the one matching the new board
            // number is used.
            String b1 = "Stranded in the floating wreckage of\n             a once mighty spaceship....              ";
            String b2 = "you-an isolated astronaut-must harness\n  the gravitational pull of your homeland           ";
            String b3 = "to navigate the remnants of your ship,\nrepair your escape pod, and take flight!           ";
            String b4 = "Can you escape before it's too late?!           ";
            // -3 is handled the same from any screen: with currentBoard at 2, the next exit sets
            // it to 3 and shows the third board.
            nextBoardLoading = currentBoard + 1;

            if (nextBoardLoading != -1) {
                currentBoard = nextBoardLoading;
                nextBoardLoading = -1;
                if (currentBoard == 1) {
                    board1 = new StoryBoardScene(b1, batch, 1);
                    board1.setScreenListener(this);
                    setScreen(board1);
                }
                else if (currentBoard == 2){
                    board2 = new StoryBoardScene(b2, batch, 2);
                    board2.setScreenListener(this);
                    setScreen(board2);
                }
                else if (currentBoard == 3){
                    board3 = new StoryBoardScene(b3, batch, 3);
                    board3.setScreenListener(this);
                    setScreen(board3);
                }
                else if (currentBoard == 4){
                    board4 = new StoryBoardScene(b4, batch, 4);
                    board4.setScreenListener(this);
                    setScreen(board4);
                }
                else{
                    // Reached once currentBoard passes 4; an existing first menu is disposed
                    // before it is replaced.
                    if (firstlvls != null) { firstlvls.dispose(); }
                    firstlvls = new LevelMenuScene(directory, batch, 1);
                    firstlvls.setScreenListener(this);
                    setScreen(firstlvls);
                }
            }
        }
        else if (screen == creditsScene){
            // Any other exit code from credits is ignored.
            if (exitCode == 0){
                starting = new StartScene("assets.json", batch, 1);
                starting.setScreenListener(this);
                setScreen(starting);
            }
        }

        else if (screen == firstlvls) {
            // First-menu codes: 0 returns to the start scene, -1 moves to the second menu, and
            // anything else is a level number to play.
            if (exitCode == 0) {
                starting = new StartScene("assets.json", batch, 1);
                starting.setScreenListener(this);
                setScreen(starting);
            } else if (exitCode == -1) {
                if (secondlvls != null) { secondlvls.dispose(); }
                secondlvls = new LevelMenuScene(directory, batch, 2);
                secondlvls.setScreenListener(this);
                setScreen(secondlvls);

            } else {
                // The main scene is created on first use only and then reused, getting new level
                // data and a reset for each level chosen.
                if (mainScene == null) {
                    mainScene = new MainScene(directory);
                    mainScene.setScreenListener(this);
                    mainScene.setSpriteBatch(batch);
                }

                // Level numbers above 24 are capped, so a code of 30 loads the entry named
                // level-24 from the shared directory.
                if (exitCode > 24) {
                    exitCode = 24;
                }

                JsonValue levelData = directory.getEntry("level-" + exitCode, JsonValue.class);

                Gdx.graphics.setContinuousRendering(false);
                mainScene.setLevelData(levelData);
                mainScene.setLevelNum(exitCode);
                mainScene.reset();


                setScreen(mainScene);
                Gdx.graphics.setContinuousRendering(true);
            }
        } else if (screen == secondlvls) {
            // Second-menu codes: -2 goes back to the first menu, -1 forward to the third, anything
            // else plays that level; unlike the first menu, continuous rendering is not switched
            // off while loading.
            if (exitCode == -2) {

                if (firstlvls != null) { firstlvls.dispose(); }
                firstlvls = new LevelMenuScene(directory, batch, 1);
                firstlvls.setScreenListener(this);
                setScreen(firstlvls);
            } else if (exitCode == -1) {
                if (thirdlvls != null) { thirdlvls.dispose(); }
                thirdlvls = new LevelMenuScene(directory, batch, 3);
                thirdlvls.setScreenListener(this);
                setScreen(thirdlvls);
            } else {
                if (mainScene == null) {
                    mainScene = new MainScene(directory);
                    mainScene.setScreenListener(this);
                    mainScene.setSpriteBatch(batch);
                }
                if (exitCode > 24) {
                    exitCode = 24;
                }
                JsonValue levelData = directory.getEntry("level-" + exitCode, JsonValue.class);

                mainScene.setLevelData(levelData);
                mainScene.setLevelNum(exitCode);
                mainScene.reset();
                setScreen(mainScene);
                Gdx.graphics.setContinuousRendering(true);
            }
        } else if (screen == thirdlvls) {
            // Third-menu codes: -2 goes back to the second menu, and any other code plays that
            // level.
            if (exitCode == -2) {
                if (secondlvls != null) { secondlvls.dispose(); }
                secondlvls = new LevelMenuScene(directory, batch, 2);
                secondlvls.setScreenListener(this);
                setScreen(secondlvls);
            } else {
                if (mainScene == null) {
                    mainScene = new MainScene(directory);
                    mainScene.setScreenListener(this);
                    mainScene.setSpriteBatch(batch);
                }
                if (exitCode > 24) {
                    exitCode = 24;
                }
                JsonValue levelData = directory.getEntry("level-" + exitCode, JsonValue.class);

                mainScene.setLevelData(levelData);
                mainScene.setLevelNum(exitCode);
                mainScene.reset();
                setScreen(mainScene);
                Gdx.graphics.setContinuousRendering(true);
            }
        } else if (exitCode == 3) {
                // advance to the next level; after level 24 the end scene is shown
                if (mainScene.getLevelNum() == 24) {
                    // Reached for code 3 from any screen not matched above, such as the main
                    // scene; finishing level 24 shows the end scene instead of loading another
                    // level.
                    endScene = new EndScene(batch);
                    endScene.setScreenListener(this);
                    setScreen(endScene);
                } else {

                    // Otherwise the same main scene moves on one level, for example from 8 to 9.
                    int levelnum = mainScene.getLevelNum() + 1;
                    if (levelnum > 24) {
                        levelnum = 24;
                    }
                    JsonValue levelData = directory.getEntry("level-" + levelnum, JsonValue.class);
                    mainScene.setLevelData(levelData);
                    mainScene.setLevelNum(levelnum);
                    // Levels 1 to 8 use the first game track; from level 9 all music is stopped
                    // before the second track starts, so going from level 8 to 9 switches tracks.
                    if (levelnum<=8){
                        AudioController.getInstance().playGameMusic();
                    }
                    else {
                        AudioController.getInstance().stopAllMusic();
                        AudioController.getInstance().playGame2Music();
                    }

                    mainScene.reset();


                    setScreen(mainScene);



                }

        } else if (exitCode == 4) {
            // goes back to menu
            if (mainScene.getLevelNum() <=8){
                // Code 4 returns to the menu holding the current level, so leaving level 12 opens
                // the second menu and leaving level 20 the third.
                if (firstlvls != null) { firstlvls.dispose(); }
                firstlvls = new LevelMenuScene(directory, batch, 1);
                firstlvls.setScreenListener(this);
                setScreen(firstlvls);
            }
            else if (mainScene.getLevelNum() >8 && mainScene.getLevelNum()<=16){
                if (secondlvls != null) { secondlvls.dispose(); }
                secondlvls = new LevelMenuScene(directory, batch, 2);
                secondlvls.setScreenListener(this);
                setScreen(secondlvls);
            }
            else {
                if (thirdlvls != null) { thirdlvls.dispose(); }
                thirdlvls = new LevelMenuScene(directory, batch, 3);
                thirdlvls.setScreenListener(this);
                setScreen(thirdlvls);
            }

        } else if (exitCode == 0) {
                // Immediately quit the application
                Gdx.app.exit();
            }
            else if (exitCode == 22 && screen == endScene){
                // Only the end scene's code 22 opens credits; a code 22 from another screen that
                // reaches this chain does nothing.
                if (creditsScene != null) { creditsScene.dispose(); }
                creditsScene = new CreditsScene(directory, batch);
                creditsScene.setScreenListener(this);
                setScreen(creditsScene);
            }
        }



}
