/*
 * Plays level 1 to a loss with no order filled, then follows the lose screen's Retry and the pause
 * menu's Home, as one chain of GameRun steps played with a temporary save folder. A single render
 * call with a 61-second frame forces the time out, so nothing is ever scored. Each button is
 * clicked only after a wait for its screen or its drawn state.
 */
package edu.nornedor.cis3152.Toymare;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector3;
import edu.nornedor.cis3152.Toymare.controllers.LevelController;
import edu.nornedor.cis3152.Toymare.screensControllers.GameScene;
import edu.nornedor.cis3152.Toymare.screensControllers.LevelSelection;
import edu.nornedor.cis3152.Toymare.screensControllers.LoseScene;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Level 1 lost: time runs out below the first star, the lose screen shows, Retry plays the level
 * again, and Home in the pause menu goes back to level select.
 */
class LoseTest {
    @Test
    void timeRunsOutBelowTheFirstStar() throws Exception {
        Path saves = GameRun.tempSaves();
        Files.createDirectories(saves.resolve("save"));
        // Only level_1 is set in the seeded progress file, so the later check that level 2 is
        // still locked reflects this loss.
        Files.writeString(saves.resolve("save/ToymareProgress.json"), "{\"level_1\":true}");

        GameRun run = GameRun.game();
        // Keeps the first level 1 screen so that Retry can be shown to build a different screen
        // rather than reuse this one.
        Object[] first = new Object[1];
        run.openLevel(1)
           .run("remember the level", () -> first[0] = run.screen())
           .run("the time limit passes with no order filled", () -> ((GameScene) run.screen()).render(61f))
           .waitFor("times up, then the lose screen", () -> run.screen() instanceof LoseScene, 600)
           .run("no star and no unlock", () -> {
               // A new controller reads the saved result of the loss: zero stars and level 2 still
               // locked.
               LevelController saved = new LevelController(1);
               assertEquals(0, saved.getStars(1));
               assertFalse(saved.isUnlocked(2));
           })
           .waitFor("lose screen buttons ready", () -> (Boolean) GameRun.field(run.screen(), "buttonsDropped"), 600)
           .pointAt("Retry button", () -> {
               Object lose = run.screen();
               // Retry is found at the same point relative to the board as Next on the win screen:
               // 15% across and 33.5% up the drawn board, plus 20.
               float x = GameRun.<Float>field(lose, "unitboardX") + GameRun.<Float>field(lose, "boardDrawWidth") * 0.15f + 20;
               float y = GameRun.<Float>field(lose, "unitboardY") + GameRun.<Float>field(lose, "boardDrawHeight") * 0.335f + 20;
               return new Vector3(x, y, 0);
           }, () -> GameRun.field(run.screen(), "camera"))
           .clickHere()
           .waitFor("Retry plays level 1 again", () -> run.screen() instanceof GameScene && run.screen() != first[0], 600)
           .run("the same level", () -> assertEquals(1, ((GameScene) run.screen()).getLevelNum()))
           .hold(Input.Keys.ESCAPE, 2)
           .pointAt("Home button", () -> {
               OrthographicCamera cam = GameRun.field(run.screen(), "camera");
               // Home lies 96 left of and 36 below the camera centre, the mirror of Replay.
               return new Vector3(cam.position.x - 96, cam.position.y - 36, 0);
           }, () -> GameRun.field(run.screen(), "camera"))
           .clickHere()
           .waitFor("Home goes back to level select", () -> run.screen() instanceof LevelSelection, 600)
           .play(saves);
    }
}
