/*
 * Boots the whole game through GDXRoot inside Harness.run and walks its screen transitions. It
 * either clicks window points on the current input processor or calls exitScreen directly with
 * exit codes. boot renders frames until the start screen's asset loading reports progress 1, and
 * every test starts from there. The points are window pixels with y measured down on a 1280x720
 * window, so they must follow the buttons if the layout changes.
 */
package edu.nornedor.cis3152.goneastray;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.cis3152.goneastray.level.EndScene;
import edu.nornedor.cis3152.goneastray.level.MainScene;
import edu.nornedor.gdiac.assets.AssetDirectory;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The screens as GDXRoot joins them, driven by clicks on a 1280x720 window */
class GameFlowTest {

    /** Press and release at a window point (y down) on the current input processor, then one frame */
    private static void click(GDXRoot root, int x, int y) {
        // The processor is fetched again for each click, since a click can change the screen, and
        // the screen that handles the next click. After the release, one render lets the screen
        // act on it.
        InputProcessor in = Gdx.input.getInputProcessor();
        in.touchDown(x, y, 0, 0);
        in.touchUp(x, y, 0, 0);
        root.render();
    }

    /** Starts the game and waits until the start screen has loaded assets.json */
    private static GDXRoot boot() {
        GDXRoot root = new GDXRoot();
        root.create();
        StartScene start = (StartScene) root.getScreen();
        // Renders at most 3000 frames. If loading never reaches 1, the loop still ends and the
        // assertion below reports the failure.
        for (int i = 0; i < 3000 && Play.<Float>get(start, "progress") < 1; i++) {
            root.render();
        }
        assertEquals(1f, Play.<Float>get(start, "progress"), "assets.json finished loading");
        return root;
    }

    @Test
    void loadingBringsEveryLevelIntoTheDirectory() throws Exception {
        Harness.run(() -> {
            GDXRoot root = boot();
            AssetDirectory assets = ((StartScene) root.getScreen()).getAssets();
            assertNotNull(assets.getEntry("platform-constants", JsonValue.class));
            // Levels 1 through 24 must each be loaded as an entry named level-n.
            for (int n = 1; n <= 24; n++) {
                assertNotNull(assets.getEntry("level-" + n, JsonValue.class), "level-" + n);
            }
        });
    }

    @Test
    void startGoesThroughTheFourBoardsToTheLevelMenuAndIntoLevelOne() throws Exception {
        Harness.run(() -> {
            GDXRoot root = boot();
            click(root, 200, 400);                       // Start
            // Each Skip must replace the board with a different screen. Start plus four skips
            // lands on the level menu.
            for (int board = 1; board <= 4; board++) {
                Screen s = root.getScreen();
                assertInstanceOf(StoryBoardScene.class, s, "board " + board);
                click(root, 1170, 650);                  // Skip
                assertNotSame(s, root.getScreen());
            }
            assertInstanceOf(LevelMenuScene.class, root.getScreen());
            // Paging forward and then back returns to the first page, where planet 1 is clicked.
            click(root, 1120, 665);                      // Next page
            assertInstanceOf(LevelMenuScene.class, root.getScreen());
            click(root, 90, 665);                        // Previous page
            click(root, 200, 200);                       // planet 1
            MainScene main = (MainScene) root.getScreen();
            assertEquals(1, main.getLevelNum());
        });
    }

    @Test
    void settingsSaveVolumesAndCheckpointSwitch() throws Exception {
        Harness.run(() -> {
            // Clears the saved data first, so the values read below can only come from this run's
            // Save.
            Preferences prefs = Gdx.app.getPreferences("gameSavedData");
            prefs.clear();
            prefs.flush();
            GDXRoot root = boot();
            click(root, 200, 477);                       // Settings
            root.render();                               // the modal takes the input
            click(root, 765, 305);                       // music slider, three quarters along
            click(root, 540, 375);                       // sound slider, at its left end
            click(root, 770, 455);                       // checkpoints on -> off
            click(root, 529, 502);                       // Save
            assertInstanceOf(StartScene.class, root.getScreen());
            // Three quarters along the music slider gives about 0.75, above the 0.6 bound. The
            // sound slider's left end gives 0, within 0.05.
            assertTrue(prefs.getFloat("Music Volume", 0) > 0.6f);
            assertEquals(0f, prefs.getFloat("Sound Volume", 1), 0.05f);
            assertFalse(prefs.getBoolean("checkpoints", true));
            // Save also sets the audio controller's music volume to the stored value, not just the
            // store.
            assertEquals(prefs.getFloat("Music Volume", 0), AudioController.getInstance().getMusicVolume(), 1e-6);
            prefs.putBoolean("checkpoints", true);
            prefs.flush();
        });
    }

    @Test
    void resizingALevelRebuildsItAtTheSameLevel() throws Exception {
        Harness.run(() -> {
            GDXRoot root = boot();
            // Five -3 exits walk from the start screen past the four boards to the level menu, the
            // same five steps as Start and four skips. From the menu, exit code 5 opens level 5.
            for (int i = 0; i < 5; i++) root.exitScreen(root.getScreen(), -3);
            root.exitScreen(root.getScreen(), 5);
            MainScene before = (MainScene) root.getScreen();
            // resize must replace the MainScene with a different instance at the same level, and a
            // frame is then rendered on the new one.
            root.resize(1280, 720);
            MainScene after = (MainScene) root.getScreen();
            assertNotSame(before, after);
            assertEquals(5, after.getLevelNum());
            root.render();
        });
    }

    @Test
    void creditsLeadBackToTheStartScreen() throws Exception {
        Harness.run(() -> {
            GDXRoot root = boot();
            click(root, 200, 547);                       // Credits
            assertInstanceOf(CreditsScene.class, root.getScreen());
            click(root, 1100, 560);                      // Exit, upper half of the drawn button
            // One extra frame lets the exit take effect before the screen is checked.
            root.render();
            assertInstanceOf(StartScene.class, root.getScreen());
        });
    }

    @Test
    void aFinishedLevelLeadsToTheNextAndAfterTheLastToTheEndSceneThenTheCredits() throws Exception {
        Harness.run(() -> {
            GDXRoot root = boot();
            for (int i = 0; i < 5; i++) root.exitScreen(root.getScreen(), -3);
            Screen menu = root.getScreen();
            // From the level menu, the exit code is the level to open.
            root.exitScreen(menu, 23);
            MainScene main = (MainScene) root.getScreen();
            assertEquals(23, main.getLevelNum());
            // Success on level 23 keeps the same MainScene and moves it to level 24. Success on
            // level 24 then opens the EndScene.
            root.exitScreen(main, MainScene.EXIT_SUCCESS);
            assertSame(main, root.getScreen());
            assertEquals(24, main.getLevelNum());
            root.exitScreen(main, MainScene.EXIT_SUCCESS);
            EndScene end = (EndScene) root.getScreen();
            // Up to 200 frames of 0.1 seconds, 20 seconds in all, for the ending line to type out
            // and the scene to hand over to the credits.
            for (int i = 0; i < 200 && root.getScreen() == end; i++) {
                end.render(0.1f);
            }
            assertInstanceOf(CreditsScene.class, root.getScreen());
        });
    }
}
