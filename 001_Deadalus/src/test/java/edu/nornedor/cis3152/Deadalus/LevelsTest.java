package edu.nornedor.cis3152.Deadalus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Screen;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Every level map (0-18) builds into a level, its script gets past the opening
 * and the wave start without error, and Levels goes back to level select.
 */
class LevelsTest {
    @Test
    void everyLevelLoads() {
        List<GameRun.Step> steps = new ArrayList<>();
        steps.add(GameRun.frames(2));
        steps.add(GameRun.run(g -> g.root.exitScreen((Screen) GameRun.get(g.root, "loading"), 5)));
        steps.add(g -> g.screen() instanceof LevelSelectScene);
        for (int n = 0; n <= 18; n++) {
            int level = n;
            steps.add(GameRun.run(g -> {
                LevelSelectScene select = (LevelSelectScene) g.screen();
                GameRun.set(select, "selectedLevel", level);
                g.root.exitScreen(select, 0);
            }));
            steps.add(g -> g.screen() instanceof GameplayController);
            // Its script runs through the opening dialogue and X (where the level lets X start the wave)
            steps.add(GameRun.closeDialogue());
            steps.add(GameRun.run(g -> g.release(com.badlogic.gdx.Input.Keys.E)));
            steps.add(GameRun.tap(com.badlogic.gdx.Input.Keys.X));
            steps.add(GameRun.frames(40));
            steps.add(GameRun.run(g -> {
                assertEquals(level, g.loader().getLevelNum());
                assertNotNull(g.player());
                assertNotNull(g.loader().getWorkBench());
                // Level 2, where coins are first collected, starts with none
                int coins = g.loader().getScrapManager().getCurrentScrapAmount();
                assertTrue(level == 2 ? coins == 0 : coins > 0, "coins " + coins);
                g.root.exitScreen(g.game(), 3);
            }));
            steps.add(g -> g.screen() instanceof LevelSelectScene);
        }
        GameRun.play(8000, steps.toArray(new GameRun.Step[0]));
    }

    @Test
    void theGridComesFromTheMapsOwnLayers() {
        GameRun.play(3000, GameRun.concat(GameRun.startLevel(1), new GameRun.Step[]{
            // A spike that the map puts on a wall tile leaves the wall in the grid
            GameRun.run(g -> {
                int[] wall = null;
                for (int row = 0; row < 20 && wall == null; row++) {
                    for (int col = 0; col < 20 && wall == null; col++) {
                        if (g.loader().getGrid()[row][col] instanceof Surface) wall = new int[]{row, col};
                    }
                }
                g.loader().trapLayer.get(wall[0] * 20 + wall[1]).set(5, null);
                g.game().reset();
                assertTrue(g.loader().getGrid()[wall[0]][wall[1]] instanceof Surface);
            }),
            // Set to level 2, the loader builds that map, with its own coins, on reset
            GameRun.run(g -> {
                g.loader().setLevelNum(2);
                g.game().reset();
                assertSame(GameRun.get(g.loader(), "levelConstants"), g.loader().trapLayer.parent.parent.parent);
                assertEquals(0, g.coins());
            }),
            GameRun.frames(2),
        }));
    }
}
