package edu.nornedor.cis3152.physics;

import static edu.nornedor.cis3152.physics.GameHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Gdx;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import edu.nornedor.cis3152.physics.controllers.SaveManager;
import edu.nornedor.cis3152.physics.overlays.SettingsOverlay;
import edu.nornedor.cis3152.physics.scenes.GameScene;
import edu.nornedor.cis3152.physics.scenes.LevelScene;
import edu.nornedor.cis3152.physics.scenes.MenuScene;

/** Main menu, settings and level select, driven with the mouse from the start of the program. */
class MenuFlowTest extends GameHarness {

    @BeforeEach
    void backToMenu() throws Exception {
        run(() -> {
            // Each test starts from a new main menu, whatever scene the previous test left.
            root.exitScreen(screen(), GDXRoot.ScreenCode.Menu, 0);
            return null;
        });
        // Lets the new menu render before it is clicked.
        frames(2);
    }

    /** Window point of the centre of a tilted menu button (0 play, 1 levels, 2 settings). */
    private static void clickMenuButton(int index) throws Exception {
        // The buttons are tilted 20.88° and stacked 50 px apart along the tilted axis. A button's
        // centre is (140, 22) in its own rotated frame.
        double a = Math.toRadians(20.88);
        double ox = -220 + index * 50 * Math.sin(a);
        double oy = -index * 50 * Math.cos(a);
        double wx = ox + 140 * Math.cos(a) - 22 * Math.sin(a);
        double wy = oy + 140 * Math.sin(a) + 22 * Math.cos(a);
        // Centred y-up coordinates are mapped to top-left y-down window pixels of the 1280x720
        // window. Button 0: (-97.0, 70.4) becomes (543, 290).
        click((int) Math.round(wx + 640), (int) Math.round(360 - wy));
    }

    @Test
    void everyLevelIsOpenAndPlayStartsTheLastLevelPlayed() throws Exception {
        // A fresh save has all 15 levels unlocked.
        assertTrue(SaveManager.getInstance().isLevelUnlocked(15), "all 15 levels are open on a fresh save");
        run(() -> {
            // Save data is changed on the render thread, like all game state.
            SaveManager.getInstance().setLastLevel(4);
            return null;
        });
        clickMenuButton(0);
        assertInstanceOf(GameScene.class, screen());
        // The scene's level number is read from its private field.
        assertEquals(4, (int) get(screen(), "level"));
        assertEquals(4, root.getCurrentLevel());
        frames(2);
    }

    @Test
    void levelSelectPagesHomeAndLevelClick() throws Exception {
        clickMenuButton(1);
        assertInstanceOf(LevelScene.class, screen());
        assertEquals(1, (int) get(screen(), "page"));
        frames(1);

        // The arrows sit at y 660, near the bottom of the window: the right one at x 1220, the
        // left one at x 60.
        click(1220, 660); // right arrow
        assertEquals(2, (int) get(screen(), "page"));
        click(1220, 660);
        assertEquals(3, (int) get(screen(), "page"));
        click(1220, 660); // no page 4: stays
        assertEquals(3, (int) get(screen(), "page"));
        click(60, 660); // left arrow
        assertEquals(2, (int) get(screen(), "page"));

        click(60, 660); // back to page 1
        assertEquals(1, (int) get(screen(), "page"));
        // Hovering the first level shows its best score
        run(() -> {
            // Hovering without a click is sent straight to the processor.
            Gdx.input.getInputProcessor().mouseMoved(179, 458);
            return null;
        });
        assertTrue((boolean) get(screen(), "isScoreTextVisible"));

        // The third level box of page 2 is level 8: a click starts it
        click(1220, 660);
        // The third level box on page 2.
        click(698, 487);
        frames(1);
        assertInstanceOf(GameScene.class, screen());
        assertEquals(8, (int) get(screen(), "level"));
        assertEquals(8, SaveManager.getInstance().getLastLevel());

        run(() -> {
            // Returns to level select, page 1, in place of the running level.
            root.exitScreen(screen(), GDXRoot.ScreenCode.Level, 1);
            return null;
        });
        frames(1);
        click(60, 72); // home
        assertInstanceOf(MenuScene.class, screen());
        // The menu becomes the input processor again.
        assertSame(screen(), Gdx.input.getInputProcessor());
    }

    @Test
    void settingsToggleSoundDragVolumeAndClose() throws Exception {
        clickMenuButton(2);
        assertInstanceOf(SettingsOverlay.class, Gdx.input.getInputProcessor());
        assertTrue((boolean) get(screen(), "showSettingsOverlay"));
        frames(1);

        // Sound on/off button at (127,-152), 80x40
        click(807, 492);
        assertFalse(SaveManager.getInstance().isMusicOn());
        click(807, 492);
        assertTrue(SaveManager.getInstance().isMusicOn());

        // Music lever from the right end (volume 1 -> x 162) dragged to the left end
        run(() -> {
            SettingsOverlay overlay = (SettingsOverlay) Gdx.input.getInputProcessor();
            // Pressed at (170, -2) in centred coordinates and dragged to (-100, -2). The test
            // expects music volume near 0 and SFX volume still at 1.
            overlay.touchDown(640 + 170, 360 - (-18 + 16), 0, 0);
            overlay.touchDragged(640 - 100, 360 - (-18 + 16), 0);
            overlay.touchUp(640 - 100, 360 - (-18 + 16), 0, 0);
            return null;
        });
        assertEquals(0f, SaveManager.getInstance().getMusicVolume(), 0.01f);
        assertEquals(1f, SaveManager.getInstance().getSFXVolume(), 0.01f);

        // X at (184,142), 40x40: a new menu that takes the mouse again
        Object oldMenu = screen();
        // Centre of the X is (204, 162), which is window point (844, 198).
        click(640 + 204, 360 - 162);
        assertInstanceOf(MenuScene.class, screen());
        assertNotSame(oldMenu, screen());
        assertSame(screen(), Gdx.input.getInputProcessor());
        frames(1);
    }
}
