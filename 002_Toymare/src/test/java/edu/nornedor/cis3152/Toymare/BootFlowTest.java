/*
 * Plays a first run through GameRun in a fresh temporary save folder, so the progress file is
 * absent and loading exits to the cut scene; each step must finish within its frame limit, or play
 * throws naming that step.
 */
package edu.nornedor.cis3152.Toymare;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import edu.nornedor.cis3152.Toymare.screensControllers.CutScene;
import edu.nornedor.cis3152.Toymare.screensControllers.LevelSelection;
import edu.nornedor.cis3152.Toymare.screensControllers.MenuScene;
import org.junit.jupiter.api.Test;

/**
 * First start: loading, the cut scene (skipped by holding SPACE), the menu's Start button, level
 * select, and ESC back to the menu.
 */
class BootFlowTest {
    @Test
    void firstRunGoesThroughTheCutSceneMenuAndLevelSelect() {
        GameRun run = GameRun.game();
        // At the 60 fps foreground cap, 900 frames gives boot loading about 15 seconds.
        run.waitFor("boot loads, then the cut scene plays on a first run", () -> run.screen() instanceof CutScene, 900)
           .run("hold SPACE", () -> Gdx.input.getInputProcessor().keyDown(Input.Keys.SPACE))
           .waitFor("cut scene skipped to the menu", () -> run.screen() instanceof MenuScene, 120)
           .waitFor("menu fade-in over", () -> !(Boolean) GameRun.field(run.screen(), "fadingIn"), 300)
           .run("point at Start", () -> {
               Object menu = run.screen();
               Vector2 at = GameRun.field(menu, "startLocation");
               float w = GameRun.field(menu, "buttonWidth");
               float h = GameRun.field(menu, "buttonHeight");
               float scale = GameRun.field(menu, "scale");
               double a = Math.toRadians((Float) GameRun.field(menu, "buttonRotationAngle"));
               // The target is the button's centre raised by 15 * scale in its own frame, then
               // rotated by buttonRotationAngle about startLocation; with angle 0, w 200, h 80 and
               // scale 1 it is startLocation plus (100, 55).
               float lx = w / 2, ly = h / 2 + 15 * scale;
               run.mouseX = Math.round(at.x + (float) (lx * Math.cos(a) - ly * Math.sin(a)));
               // Pointer y counts down from the window top, so the world y is flipped against the
               // window height.
               run.mouseY = Math.round(Gdx.graphics.getHeight() - (at.y + (float) (lx * Math.sin(a) + ly * Math.cos(a))));
           })
           .clickHere()
           .waitFor("Start opens level select", () -> run.screen() instanceof LevelSelection, 300)
           .waitFor("level select fade-in over", run.levelSelectSettled(), 300)
           .run("ESC", () -> Gdx.input.getInputProcessor().keyDown(Input.Keys.ESCAPE))
           .waitFor("ESC goes back to the menu", () -> run.screen() instanceof MenuScene, 300)
           .play(GameRun.tempSaves());
    }
}
