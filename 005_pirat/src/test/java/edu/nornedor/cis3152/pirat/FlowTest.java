/*
 * Plays through the game's screens with clicks at fixed window pixels and key taps, and checks
 * which screen shows, the current level, the music track, the music volume and the saved
 * preferences. The tests run in @Order on the one game that Harness starts, so each test begins
 * where the previous one left off, and the last test quits the game for good. Where an exact
 * outcome is needed, a level is taken off the render loop with hold and advanced with step. Menus
 * and overlays run on the window's own frames.
 */
package edu.nornedor.cis3152.pirat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import edu.nornedor.cis3152.pirat.Screens.DeathScreen;
import edu.nornedor.cis3152.pirat.Screens.LevelSelectScreen;
import edu.nornedor.cis3152.pirat.Screens.MenuScreen;
import edu.nornedor.cis3152.pirat.Screens.VictoryScreen;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The screens, driven by clicks at their window positions: menu, level select, pause, death and
 * victory screens, and quitting.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FlowTest extends Harness {

    /**
     * Waits in wall-clock time on the test thread. The render loop keeps drawing meanwhile, unlike
     * a held level, which only step advances.
     */
    static void sleep(double seconds) {
        try {
            Thread.sleep((long) (seconds * 1000));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Window pixel (y down) of Ratticus in the level. */
    static Vector2 ratOnScreen(GameplayController gc) {
        // Scales Ratticus's body position by 64 and projects it through the level's camera into
        // window pixels. Projection gives y up, so y is flipped against the window height to match
        // the y-down pixels that mouseTo and click take: at a height of 720, a projected y of 200
        // becomes 520.
        return gdx(() -> {
            OrthographicCamera camera = field(gc, "camera");
            Vector2 p = rat(gc).getObstacle().getPosition().scl(64);
            Vector3 s = camera.project(new Vector3(p.x, p.y, 0), 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            return new Vector2(s.x, Gdx.graphics.getHeight() - s.y);
        });
    }

    /**
     * Returns an empty string for a missing file or a read error, so a waitFor can keep polling
     * until the file appears with the wanted content.
     */
    static String read(File file) {
        try {
            return file.isFile() ? Files.readString(file.toPath()) : "";
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /**
     * The new controller only serves as a handle for field(), which also reads static fields. The
     * music assertions rely on currentMusic giving the playing track through any instance.
     */
    static Music currentMusic() {
        return gdx(() -> field(new MusicController(), "currentMusic"));
    }

    @Test
    @Order(1)
    void menuPlayLevelSelectAndLevelOne() {
        click(520, 454);
        waitScreen(LevelSelectScreen.class, 20);
        // Escape from the level select must lead back to the menu, and the same click must then
        // reach the level select again.
        tap(Keys.ESCAPE);
        waitScreen(MenuScreen.class, 20);
        click(520, 454);
        waitScreen(LevelSelectScreen.class, 20);
        // The menu track must still be playing on the level select.
        assertSame(gdx(() -> root.getAssets().getEntry("menu", Music.class)), currentMusic(), "menu music");
        click(245, 425);
        waitScreen(GameplayController.class, 30);
        assertEquals(1, root.getCurrentLevel());
        assertEquals(1, (int) field(screen(), "level"));
    }

    @Test
    @Order(2)
    void mouseDragsBodies() {
        // Held, so only step moves the level. The 10 frames let Ratticus settle before his
        // starting height is taken.
        GameplayController gc = hold(startLevel(1));
        step(gc, 10);
        Vector2 start = pos(rat(gc));
        Vector2 at = ratOnScreen(gc);
        mouseTo(at.x, at.y);
        // The press gets 3 frames before the move, so the drag starts on the body. Moving 120
        // pixels up in the window is upward in the world.
        mouse(true);
        step(gc, 3);
        mouseTo(at.x, at.y - 120);
        step(gc, 40);
        mouse(false);
        assertTrue(pos(rat(gc)).y > start.y + 1, "Ratticus is lifted by the mouse");
        // 120 steps, two seconds at 1/60 each, let Ratticus fall and settle within 0.1 of his
        // starting height.
        step(gc, 120);
        assertEquals(start.y, pos(rat(gc)).y, 0.1f, "and falls back when let go");
    }

    @Test
    @Order(3)
    void pauseOverlayResumesSetsVolumeAndGoesToLevelSelect() {
        GameplayController gc = startLevel(1);
        // This level is not held, so the pause runs on the window's frames, and the test polls the
        // paused field on the render thread.
        tap(Keys.ESCAPE);
        waitFor(() -> (Boolean) gdx(() -> field(gc, "paused")), 10);
        MusicController music = field(root, "musicController");
        float before = music.getVolume();
        click(520, 472);
        assertNotEquals(before, music.getVolume(), "the slider sets the music volume");
        click(505, 377);
        waitFor(() -> !(Boolean) gdx(() -> field(gc, "paused")), 10);

        // The click at (64, 64) must pause the level again, as the wait on paused shows, before
        // the next click leads to the level select.
        click(64, 64);
        waitFor(() -> (Boolean) gdx(() -> field(gc, "paused")), 10);
        click(745, 377);
        waitScreen(LevelSelectScreen.class, 20);
        // The volume is read after leaving the level, so the check covers it carrying over into a
        // newly started level.
        float set = music.getVolume();
        startLevel(1);
        assertEquals(set, music.getVolume(), "the slider's volume lasts into the next level");
    }

    @Test
    @Order(4)
    void deathScreenRetriesTheLevelOrGoesToLevelSelect() {
        GameplayController gc = hold(startLevel(1));
        // After this placement the 200 steps end early once the level is replaced, since step
        // stops when the root shows another screen.
        place(gc, 16.5f, 1.45f, true);
        step(gc, 200);
        waitScreen(DeathScreen.class, 10);
        // The death screen is drawn by the window's render loop, so 1.5 seconds of wall time pass
        // before its buttons are clicked.
        sleep(1.5);
        click(520, 540);
        // A retry builds a new level, so the wait compares against the old controller and not only
        // the type.
        waitFor(() -> screen() instanceof GameplayController && screen() != gc, 30);
        assertEquals(1, root.getCurrentLevel());

        GameplayController again = hold((GameplayController) screen());
        place(again, 16.5f, 1.45f, true);
        step(again, 200);
        waitScreen(DeathScreen.class, 10);
        sleep(1.5);
        click(760, 540);
        waitScreen(LevelSelectScreen.class, 20);
    }

    @Test
    @Order(5)
    void victoryScreenGoesToNextLevelRetriesOrGoesToLevelSelect() {
        GameplayController gc = hold(startLevel(1));
        place(gc, 37.9f, 1.45f, true);
        step(gc, 200);
        waitScreen(VictoryScreen.class, 10);
        click(640, 200);
        sleep(0.5);
        click(400, 540);
        waitFor(() -> screen() instanceof GameplayController && screen() != gc, 30);
        assertEquals(2, root.getCurrentLevel(), "Next Level");
        assertEquals(2, (int) field(screen(), "level"));
        // Moving to level 2 must switch from the menu track to the level track.
        assertSame(gdx(() -> root.getAssets().getEntry("level", Music.class)), currentMusic(), "level music");

        GameplayController two = hold((GameplayController) screen());
        place(two, 17.5f, 1.45f, true);
        step(two, 200);
        waitScreen(VictoryScreen.class, 10);
        click(640, 200);
        sleep(0.5);
        click(640, 540);
        // Retry keeps the level number, so the new controller is told apart from the old one by
        // identity.
        waitFor(() -> screen() instanceof GameplayController && screen() != two, 30);
        assertEquals(2, root.getCurrentLevel(), "Retry");

        GameplayController retry = hold((GameplayController) screen());
        place(retry, 17.5f, 1.45f, true);
        step(retry, 200);
        waitScreen(VictoryScreen.class, 10);
        click(640, 200);
        sleep(0.5);
        click(880, 540);
        waitScreen(LevelSelectScreen.class, 20);
    }

    @Test
    @Order(6)
    void quitSavesTheMusicVolumeAndExits() {
        // Exit code 5 from the current screen is expected to bring back the menu, as the wait
        // shows.
        run(() -> root.exitScreen(root.getScreen(), 5));
        waitScreen(MenuScreen.class, 20);
        run(() -> ((MusicController) field(root, "musicController")).setVolume(0.25f));
        mouseTo(760, 454);
        frames(2);
        mouse(true);
        frames(2);
        mouse(false);
        // Harness set user.home to a temporary folder, so this preferences file was written by
        // this run alone. The libGDX desktop preferences store each value inside an entry element,
        // which the search for 0.25</entry> matches.
        File prefs = new File(System.getProperty("user.home"), ".prefs/PiratePlayerData");
        waitFor(() -> read(prefs).contains("0.25</entry>"), 10);
        String saved = read(prefs);
        assertTrue(saved.contains("musicVolume") && saved.contains("0.25"), saved);
        // Quitting ends the game thread. Harness's shutdown then posts no exit, since the thread
        // is no longer alive.
        waitFor(() -> !thread.isAlive(), 20);
        assertFalse(crash != null, "the game ends without a crash");
    }
}
