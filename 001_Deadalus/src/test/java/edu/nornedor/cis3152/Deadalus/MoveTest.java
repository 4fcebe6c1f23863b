package edu.nornedor.cis3152.Deadalus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;

import org.junit.jupiter.api.Test;

/** Jobs 9 and 10: walking, sprinting with stamina, and the camera taken to the minimap and back */
class MoveTest {
    @Test
    void walkSprintAndMinimapCamera() {
        Vector2 start = new Vector2();
        float[] walked = new float[1];
        GameRun.play(3000, GameRun.concat(GameRun.startLevel(1), new GameRun.Step[]{
            GameRun.run(g -> start.set(g.player().getObstacle().getPosition())),
            GameRun.hold(30, Input.Keys.S),
            GameRun.run(g -> {
                walked[0] = start.y - g.player().getObstacle().getY();
                assertTrue(walked[0] > 0.5f, "walked down " + walked[0]);
                start.set(g.player().getObstacle().getPosition());
            }),
            GameRun.hold(30, Input.Keys.W, Input.Keys.SHIFT_LEFT),
            GameRun.run(g -> {
                float sprinted = g.player().getObstacle().getY() - start.y;
                assertTrue(sprinted > walked[0] * 1.2f, "sprinted " + sprinted + " walked " + walked[0]);
                assertTrue(g.player().getStamina() < g.player().getMaxStamina(), "stamina spent");
                // A click on the minimap moves the camera away from the player
                MinimapInputHandler minimap = g.game().minimapInputHandler;
                assertTrue(minimap.isFollowingPlayer());
                assertTrue(minimap.touchDown(1000, 560, 0, Input.Buttons.LEFT), "click on the minimap");
                assertFalse(minimap.isFollowingPlayer());
            }),
            GameRun.tap(Input.Keys.R),
            GameRun.run(g -> assertTrue(g.game().minimapInputHandler.isFollowingPlayer(), "R follows the player again")),
        }));
    }
}
