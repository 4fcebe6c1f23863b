package edu.nornedor.cis3152.Deadalus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;

import org.junit.jupiter.api.Test;

/**
 * On level 8: walking, sprinting with stamina, the camera taken to the
 * minimap (after a pause) and back, swapping a hotbar item at the forge, and U starting the level over.
 */
class MoveTest {
    @Test
    void walkSprintMinimapForgeAndRestart() {
        Vector2 start = new Vector2();
        // The walked distance is kept so the sprint can be compared against it.
        float[] walked = new float[1];
        GameRun.play(3000, GameRun.concat(GameRun.startLevel(8), new GameRun.Step[]{
            GameRun.run(g -> start.set(g.player().getObstacle().getPosition())),
            GameRun.hold(30, Input.Keys.S),
            GameRun.run(g -> {
                // S moves the player to lower y, so a positive difference means it walked down.
                walked[0] = start.y - g.player().getObstacle().getY();
                assertTrue(walked[0] > 0.5f, "walked down " + walked[0]);
                // The start is reset so the sprint is measured from here, not from the level
                // start.
                start.set(g.player().getObstacle().getPosition());
            }),
            GameRun.hold(30, Input.Keys.W, Input.Keys.SHIFT_LEFT),
            GameRun.run(g -> {
                float sprinted = g.player().getObstacle().getY() - start.y;
                // Over the same 30 frames the sprint must beat the walk by 20%; a walk of 1.0
                // needs more than 1.2.
                assertTrue(sprinted > walked[0] * 1.2f, "sprinted " + sprinted + " walked " + walked[0]);
                assertTrue(g.player().getStamina() < g.player().getMaxStamina(), "stamina spent");
            }),
            // After a pause, a click on the minimap moves the camera away from the player
            GameRun.tap(Input.Keys.ESCAPE),
            GameRun.frames(GameRun.DRAW_EVERY + 1),
            GameRun.run(g -> assertTrue(((PauseScreen) GameRun.get(g.game(), "pauseScreen")).isVisible())),
            GameRun.tap(Input.Keys.ESCAPE),
            GameRun.frames(GameRun.DRAW_EVERY + 1),
            GameRun.run(g -> {
                MinimapInputHandler minimap = g.game().minimapInputHandler;
                assertTrue(minimap.isFollowingPlayer());
                // (1000, 560) is near the bottom right corner of the 1024x576 window; only a down
                // is sent, and the camera must already have left the player.
                Gdx.input.getInputProcessor().touchDown(1000, 560, 0, Input.Buttons.LEFT);
                assertFalse(minimap.isFollowingPlayer(), "the click reached the minimap");
            }),
            GameRun.tap(Input.Keys.R),
            GameRun.run(g -> assertTrue(g.game().minimapInputHandler.isFollowingPlayer(), "R follows the player again")),
            // Beside the forge, Q swaps the item of the current slot for the one the forge offers
            TrapsTest.standOn(9, 5),
            GameRun.frames(2),
            GameRun.run(g -> {
                Hotbar hotbar = ((GameUIController) GameRun.get(g.game(), "uiController")).getHotbar();
                // Level 8 starts with two items and the torch selected.
                assertEquals(2, hotbar.getNumItems());
                assertTrue(hotbar.select() instanceof Torch);
            }),
            GameRun.tap(Input.Keys.Q),
            GameRun.frames(2),
            GameRun.run(g -> assertTrue(((GameUIController) GameRun.get(g.game(), "uiController")).getHotbar().select() instanceof Bomb)),
            // U starts the level over with the player back at the start
            TrapsTest.standOn(15, 6),
            GameRun.tap(Input.Keys.U),
            GameRun.frames(3),
            GameRun.run(g -> {
                // U must put the player back on grid tile (13, 2), within 0.01 on each axis.
                assertEquals(g.loader().gridToWorld(13, 2).x, g.player().getObstacle().getX(), 0.01f);
                assertEquals(g.loader().gridToWorld(13, 2).y, g.player().getObstacle().getY(), 0.01f);
            }),
        }));
    }
}
