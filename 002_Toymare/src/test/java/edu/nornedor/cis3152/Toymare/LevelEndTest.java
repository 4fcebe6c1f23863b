/*
 * Drives one run of level 1 to a win as a chain of named GameRun steps, then plays that chain with
 * a temporary save folder. The steps read the current screen's fields by their string names. The
 * order of the steps matters. The order is filled before time is forced out, and time is forced
 * out by one render call with a 61-second frame. The save is checked only once the win screen
 * shows, and the buttons are clicked only after the flags saying they are drawn turn true.
 */
package edu.nornedor.cis3152.Toymare;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector3;
import edu.nornedor.cis3152.Toymare.controllers.LevelController;
import edu.nornedor.cis3152.Toymare.objects.Elf;
import edu.nornedor.cis3152.Toymare.objects.GameObject;
import edu.nornedor.cis3152.Toymare.objects.OrderBoard;
import edu.nornedor.cis3152.Toymare.objects.ScoreBoard;
import edu.nornedor.cis3152.Toymare.objects.Square;
import edu.nornedor.cis3152.Toymare.objects.ToySet;
import edu.nornedor.cis3152.Toymare.screensControllers.GameScene;
import edu.nornedor.cis3152.Toymare.screensControllers.WinScene;
import edu.nornedor.gdiac.assets.AssetDirectory;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Level 1 won: a thrown toy combines with another into the order on the board, the order is
 * scored (bonuses added, then multiplied), time runs out, the win screen shows and the result is
 * saved; Next opens level 2, and Replay in its pause menu restarts level 2.
 */
class LevelEndTest {
    @Test
    void fillAnOrderThenWinWhenTimeRunsOut() throws Exception {
        // Seeds the progress file with level_1 set before the game starts, in the same folder that
        // is later handed to play.
        Path saves = GameRun.tempSaves();
        Files.createDirectories(saves.resolve("save"));
        Files.writeString(saves.resolve("save/ToymareProgress.json"), "{\"level_1\":true}");

        GameRun run = GameRun.game();
        // A one-slot array lets the lambdas keep the level 2 screen. Replay is later told apart
        // from it by identity, because Replay must produce a different GameScene of the same
        // level.
        Object[] level2 = new Object[1];
        run.openLevel(1)
           .run("a purple square is thrown at a yellow one", () -> {
               Elf elf = GameRun.field(run.screen(), "elf");
               AssetDirectory dir = GameRun.field(run.screen(), "directory");
               ToySet toys = GameRun.field(run.screen(), "toySet");
               // Yellow sits 250 left of and 200 above the elf. Purple starts 60 further right and
               // 5 higher, stunned and moving left at -3, so it travels into the yellow square.
               Square yellow = new Square(elf.getX() - 250, elf.getY() + 200, dir, GameObject.ColorType.YELLOW_EXTRA_POINTS);
               Square purple = new Square(elf.getX() - 190, elf.getY() + 205, dir, GameObject.ColorType.PURPLE_EXTRA_MULTIPLIER);
               purple.setState(GameObject.EnemyState.STUNNED);
               purple.getVelocity().set(-3, 0);
               toys.add(yellow);
               toys.add(purple);
           })
           .waitFor("the duo order is filled", () -> (Integer) GameRun.field(run.screen(), "completeCounter") == 1, 60)
           .run("it scores (300 + 100) x 2 and its board turns over", () -> {
               ScoreBoard board = GameRun.field(run.screen(), "scoreBoard");
               // 800 is (300 + 100) x 2, so the bonuses are added before the multiplier applies.
               // Multiplying first would give 300 x 2 + 100 = 700.
               assertEquals(800, board.score);
               List<OrderBoard> boards = GameRun.field(run.screen(), "orderBoards");
               assertTrue(boards.stream().anyMatch(b -> b.getState() != OrderBoard.OrderState.INCOMPLETE));
           })
           .run("the time limit passes", () -> ((GameScene) run.screen()).render(61f))
           .waitFor("times up, then the win screen", () -> run.screen() instanceof WinScene, 400)
           .run("stars, best score and the next level are saved", () -> {
               // A fresh controller reads what the win saved: 3 stars, the best score of 800 and
               // level 2 unlocked.
               LevelController saved = new LevelController(1);
               assertEquals(3, saved.getStars(1));
               assertEquals(800, saved.getScore(1));
               assertTrue(saved.isUnlocked(2));
           })
           .waitFor("win screen buttons ready", () -> (Boolean) GameRun.field(run.screen(), "buttonsDropped")
                   && (Boolean) GameRun.field(run.screen(), "scoreDrawn") && (Boolean) GameRun.field(run.screen(), "starDrawn"), 600)
           .pointAt("Next button", () -> {
               Object win = run.screen();
               // Aims inside the Next button at 15% across and 33.5% up the drawn board, plus 20.
               // With a board 1000 wide, x is unitboardX + 150 + 20.
               float x = GameRun.<Float>field(win, "unitboardX") + GameRun.<Float>field(win, "boardDrawWidth") * 0.15f + 20;
               float y = GameRun.<Float>field(win, "unitboardY") + GameRun.<Float>field(win, "boardDrawHeight") * 0.335f + 20;
               return new Vector3(x, y, 0);
           }, () -> GameRun.field(run.screen(), "camera"))
           .clickHere()
           .waitFor("Next plays level 2", () -> run.screen() instanceof GameScene && ((GameScene) run.screen()).getLevelNum() == 2, 600)
           .run("remember level 2", () -> level2[0] = run.screen())
           .hold(Input.Keys.ESCAPE, 2)
           .pointAt("Replay button", () -> {
               // Replay lies 96 right of and 36 below the camera centre, the mirror of Home in the
               // pause menu.
               OrthographicCamera cam = GameRun.field(run.screen(), "camera");
               return new Vector3(cam.position.x + 96, cam.position.y - 36, 0);
           }, () -> GameRun.field(run.screen(), "camera"))
           .clickHere()
           .waitFor("Replay restarts level 2", () -> run.screen() instanceof GameScene && run.screen() != level2[0], 600)
           .run("the same level", () -> assertEquals(2, ((GameScene) run.screen()).getLevelNum()))
           .play(saves);
    }
}
