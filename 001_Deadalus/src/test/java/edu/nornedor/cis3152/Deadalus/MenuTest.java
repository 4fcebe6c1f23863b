package edu.nornedor.cis3152.Deadalus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;

import org.junit.jupiter.api.Test;

/**
 * Splash, main menu, settings overlay, quit screen, Play to level select, a
 * pillar click builds level 1, pause and resume (ESC and the Resume button), its feather, and
 * quitting from the level then NO back to the menu.
 */
class MenuTest {
    /** Clicks at a point of the 1024x576 window on the current input processor */
    static GameRun.Step click(int x, int y) {
        return GameRun.run(g -> {
            InputProcessor in = Gdx.input.getInputProcessor();
            in.touchDown(x, y, 0, Input.Buttons.LEFT);
            in.touchUp(x, y, 0, Input.Buttons.LEFT);
        });
    }

    @Test
    void menuSettingsQuitPlayLevelAndPause() {
        Object[] loading = new Object[1];
        InputProcessor[] beforePause = new InputProcessor[1];
        GameRun.play(1500,
            // The splash is skipped with SPACE once the assets are in
            GameRun.run(g -> {
                loading[0] = g.screen();
                assertTrue(loading[0] instanceof LoadingScene);
                g.press(Input.Keys.SPACE);
            }),
            g -> (Float) GameRun.get(loading[0], "progress") >= 1f,
            GameRun.run(g -> g.release(Input.Keys.SPACE)),
            GameRun.frames(5),
            // Settings opens its overlay, whose back arrow closes it
            click(412, 420),
            GameRun.frames(3),
            GameRun.run(g -> {
                assertTrue((Boolean) GameRun.get(loading[0], "isSettingsClicked"), "settings open");
                SettingsScreen settings = (SettingsScreen) GameRun.get(loading[0], "settingsScreen");
                assertSame(settings.getStage(), Gdx.input.getInputProcessor());
            }),
            click(420, 201),
            GameRun.frames(3),
            GameRun.run(g -> assertFalse((Boolean) GameRun.get(loading[0], "isSettingsClicked"), "settings closed")),
            // Quit asks first; NO goes back to the menu, which takes clicks again
            click(412, 489),
            GameRun.frames(2),
            GameRun.run(g -> {
                assertTrue(g.screen() instanceof QuitScreen);
                Gdx.input.getInputProcessor().keyDown(Input.Keys.N);
            }),
            GameRun.frames(2),
            GameRun.run(g -> {
                assertSame(loading[0], g.screen());
                assertSame(loading[0], Gdx.input.getInputProcessor());
            }),
            // Play starts over at level select, where only level 1 is open
            click(412, 351),
            g -> g.screen() instanceof LevelSelectScene,
            GameRun.run(g -> {
                ProgressManager progress = (ProgressManager) GameRun.get(g.root, "progressManager");
                assertTrue(progress.isLevelUnlocked(0));
                assertFalse(progress.isLevelUnlocked(1));
            }),
            GameRun.frames(3),
            click(300, 300),
            GameRun.frames(2),
            GameRun.run(g -> assertTrue(g.screen() instanceof LevelSelectScene, "a locked pillar does nothing")),
            click(130, 420),
            g -> g.screen() instanceof GameplayController,
            GameRun.frames(2),
            GameRun.run(g -> {
                assertEquals(1, g.loader().getLevelNum());
                assertTrue(g.loader().getWorkBench() != null && g.player() != null);
            }),
            // The pause menu's Resume button gives the input back to the level
            GameRun.run(g -> beforePause[0] = Gdx.input.getInputProcessor()),
            GameRun.tap(Input.Keys.ESCAPE),
            g -> Gdx.input.getInputProcessor() == GameRun.get(g.game(), "stage"),
            GameRun.run(g -> {
                GameRun.call(GameRun.get(g.game(), "pauseScreen"), "resumeGame");
                assertFalse((Boolean) GameRun.get(g.game(), "paused"));
                assertSame(beforePause[0], Gdx.input.getInputProcessor());
            }),
            // ESC pauses and resumes
            GameRun.tap(Input.Keys.ESCAPE),
            GameRun.frames(2),
            GameRun.run(g -> assertTrue((Boolean) GameRun.get(g.game(), "paused"))),
            GameRun.tap(Input.Keys.ESCAPE),
            GameRun.frames(2),
            GameRun.run(g -> assertFalse((Boolean) GameRun.get(g.game(), "paused"))),
            // The feather of level 1 is collected by touch and saved
            GameRun.closeDialogue(),
            GameRun.run(g -> g.release(Input.Keys.E)),
            TrapsTest.standOn(3, 15),
            g -> {
                g.press(Input.Keys.W);
                return ((ProgressManager) GameRun.get(g.root, "progressManager")).isFeatherCollected(1);
            },
            GameRun.run(g -> g.release(Input.Keys.W)),
            // Quit from the level's settings, then NO: the main menu is back and takes the input
            GameRun.run(g -> ((SettingsScreen) GameRun.get(GameRun.get(g.game(), "pauseScreen"), "settingsScreen")).quitScreen()),
            GameRun.frames(2),
            GameRun.run(g -> Gdx.input.getInputProcessor().keyDown(Input.Keys.N)),
            GameRun.frames(2),
            GameRun.run(g -> {
                assertSame(loading[0], g.screen());
                assertSame(loading[0], Gdx.input.getInputProcessor());
                assertFalse((Boolean) GameRun.get(loading[0], "isFadingOut"));
            })
        );
    }
}
