package edu.nornedor.cis3152.Deadalus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;

import org.junit.jupiter.api.Test;

/**
 * On level 3 both waves die on a spike, the level is won, saved (and read back
 * as a restarted program does) and Continue opens level 4; there an enemy takes the player's
 * lives, the level fails and Restart starts it over.
 */
class WinFailTest {
    static boolean flag(GameRun g, String name) {
        // The named field must hold a Boolean, or the cast fails.
        return (Boolean) GameRun.get(g.game(), name);
    }

    @Test
    void winSaveContinueThenFailAndRestart() {
        // The highest wave number seen, since the current one is read while waves pass.
        int[] waves = new int[1];
        GameRun.play(5000, GameRun.concat(GameRun.startLevel(3), new GameRun.Step[]{
            TrapsTest.standOn(13, 2),
            GameRun.tap(Input.Keys.SPACE),
            TrapsTest.standOn(17, 2),
            GameRun.tap(Input.Keys.X),
            // Every enemy is put on the spike until both waves are spent
            g -> {
                // Every living enemy is moved onto the spike each frame until the level is
                // complete.
                Vector2 p = g.loader().gridToWorld(13, 2);
                for (Enemy e : g.loader().getEnemyList()) {
                    if (e.isAlive()) e.getObstacle().setPosition(p.x, p.y);
                }
                waves[0] = Math.max(waves[0], g.loader().getEnemyList().getCurrentWaveNumber());
                return flag(g, "complete");
            },
            g -> ((WinScreen) GameRun.get(g.game(), "winScreen")).isVisible(),
            GameRun.run(g -> {
                assertEquals(2, waves[0], "wave 2 came");
                assertFalse(flag(g, "failed"));
                ProgressManager progress = (ProgressManager) GameRun.get(g.game(), "progressManager");
                // Indices are the level number minus one: level 3 is index 2 and level 4 is index
                // 3.
                assertTrue(progress.isLevelCompleted(2));
                assertTrue(progress.isLevelUnlocked(3));
                // What the next start of the program reads
                ProgressManager next = new ProgressManager(new AppPreferences(), 19);
                assertTrue(next.hasSavedProgress());
                next.loadProgress();
                // Only level 3 is saved as completed; level 4 must not be.
                assertTrue(next.isLevelCompleted(2), "kept after a restart");
                assertFalse(next.isLevelCompleted(3));
                GameRun.call(GameRun.get(g.game(), "winScreen"), "continueGame");
            }),
            g -> g.screen() instanceof GameplayController && g.loader().getLevelNum() == 4,
            GameRun.frames(2),
            GameRun.closeDialogue(),
            GameRun.run(g -> g.release(Input.Keys.E)),
            TrapsTest.standOn(9, 14),
            GameRun.tap(Input.Keys.X),
            // The player waits by the spawn; the enemy comes and hits until the lives are gone
            g -> g.player().getHp() < 6,
            g -> ((FailureScreen) GameRun.get(g.game(), "failScreen")).isVisible(),
            GameRun.run(g -> {
                assertTrue(flag(g, "failed"));
                GameRun.call(GameRun.get(g.game(), "failScreen"), "restartGame");
            }),
            GameRun.frames(3),
            GameRun.run(g -> {
                assertFalse(flag(g, "failed"));
                // Restart gives the player back all 6 lives on the same level.
                assertEquals(6, g.player().getHp());
                assertEquals(4, g.loader().getLevelNum());
            }),
        }));
    }
}
