/*
 * Plays level 1 through GameHarness to check how a run ends: the countdown, checkout, the
 * game-over card and its buttons, high-score saving, the pause overlay and quick restart. Tests
 * drive frames, key taps and window clicks. They read and set private fields of the scene and its
 * overlays with get and set. Groceries, the score keeper and the camera controller are reached
 * through the Container singleton, and scores through SaveManager and StarManager.
 */
package edu.nornedor.cis3152.physics;

import static edu.nornedor.cis3152.physics.GameHarness.*;
import static edu.nornedor.cis3152.physics.Play.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Vector2;

import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import edu.nornedor.cis3152.physics.controllers.SaveManager;
import edu.nornedor.cis3152.physics.controllers.StarManager;
import edu.nornedor.cis3152.physics.models.Container;
import edu.nornedor.cis3152.physics.models.Grocery;
import edu.nornedor.cis3152.physics.models.ScoreKeeper;
import edu.nornedor.cis3152.physics.overlays.GameoverOverlay;
import edu.nornedor.cis3152.physics.overlays.PauseOverlay;
import edu.nornedor.cis3152.physics.scenes.GameScene;
import edu.nornedor.cis3152.physics.scenes.LevelScene;
import edu.nornedor.cis3152.physics.views.UIView;
import edu.nornedor.gdiac.assets.AssetDirectory;

import com.badlogic.gdx.utils.Array;

/** Level 1: the timer, checkout, the score card, saving, pause and restart. */
class EndGameTest extends GameHarness {

    /** Window point of a game-over card button (row 0 top, 1 middle, 2 bottom) */
    private static final int CARD_X = 640 + 300 + 100;
    /**
     * Rows are 88 apart, each counted down from the window's vertical centre at 360: 360 - (-85 +
     * 35) = 410 for the top, then 498 and 586.
     */
    private static final int[] CARD_Y = {360 - (-85 + 35), 360 - (-85 - 88 + 35), 360 - (-85 - 176 + 35)};

    @Test
    void timeRunningOutLosesAndRetryRestartsTheLevel() throws Exception {
        GameScene scene = level(1, true);
        // The best score before the loss, which must be unchanged afterwards.
        int best = SaveManager.getInstance().getHighScore(1);
        set(scene, "timeRemaining", 0.5f); // test set-up: skip the wait
        frames(40);
        assertTrue((boolean) get(scene, "gameOver"));
        GameoverOverlay card = get(scene, "gameoverOverlay");
        assertNotNull(card);
        assertFalse((boolean) get(card, "won"));
        // The card takes over input, and it still holds input after the ESC below.
        assertSame(card, Gdx.input.getInputProcessor());
        assertEquals(best, SaveManager.getInstance().getHighScore(1), "a loss saves no score");
        frames(4 * 60 + 70); // banner, then the card slides in
        tap(Input.Keys.ESCAPE); // does not resume the game under the card
        assertTrue((boolean) get(scene, "paused"));
        assertSame(card, Gdx.input.getInputProcessor());

        click(CARD_X, CARD_Y[2]); // retry
        assertInstanceOf(GameScene.class, screen());
        // Retry builds a new GameScene for the same level rather than reusing the old one.
        assertNotSame(scene, screen());
        assertEquals(1, (int) get(screen(), "level"));
        frames(2);
    }

    @Test
    void checkoutNeedsEveryGrocery() throws Exception {
        GameScene scene = level(1, true);
        assertFalse(((Map<?, ?>) get(get(scene, "tutorial"), "images")).isEmpty(), "level 1 has its tutorial image");
        // Standing at the checkout with groceries still out must not end the game.
        place(36.5f, 2.0f, 0);
        frames(10);
        assertFalse((boolean) get(scene, "gameOver"));
    }

    @Test
    void checkoutWithAllGroceriesWinsScoresSavesAndGoesToTheNextLevel() throws Exception {
        GameScene scene = level(1, true);
        assertEquals(3, Container.getInstance().groceryCollection.getTotalGroceries());
        // Touch every grocery on foot (an angry customer or the thief may carry one: follow it)
        for (int k = 0; k < 300 && Container.getInstance().groceryCollection.getGroceriesLeft() > 0; k++) {
            // Always goes after the first active grocery, so one that is carried away is followed
            // as it moves, for at most 300 rounds of 3 frames.
            Array<Grocery> active = Container.getInstance().groceryCollection.getActiveGroceries();
            Grocery g = active.first();
            place(g.getObstacle().getX(), g.getObstacle().getY(), (float) Math.PI / 2);
            frames(3);
        }
        assertEquals(0, Container.getInstance().groceryCollection.getGroceriesLeft());
        // Then ride down into the checkout
        place(36.5f, 6.5f, (float) Math.PI);
        // The player is placed above the checkout facing pi and put on the cart, then given up to
        // 300 frames to roll into it.
        hopOn();
        for (int i = 0; i < 300 && !(boolean) get(scene, "gameOver"); i++) {
            frames(1);
        }
        assertTrue((boolean) get(scene, "gameOver"));
        GameoverOverlay card = get(scene, "gameoverOverlay");
        assertTrue((boolean) get(card, "won"));

        ScoreKeeper keeper = Container.getInstance().scoreKeeper;
        float timeLeft = keeper.getTimeLeft();
        int score = get(card, "score");
        // 10 per item + 1 per second left + 1 per second of the best on-cart streak
        assertEquals(Math.round(30 + timeLeft + keeper.getBestStreak()), score);
        assertTrue(keeper.getBestStreak() >= 1f);
        assertEquals(score, SaveManager.getInstance().getHighScore(1));
        int stars = StarManager.getInstance().getStarCount(1, score, true);
        assertEquals(score >= 100 ? 3 : score >= 60 ? 2 : 1, stars);

        // Saved on disk, so it is there after the program restarts
        String saved = new String(Files.readAllBytes(Path.of(prefsDir.toString(), "game_save_data")));
        // The save file holds entries as "score_1">value<, so the exact score must appear between
        // those marks.
        assertTrue(saved.contains("\"score_1\">" + score + "<"), saved);

        frames(70); // the card slides in
        click(CARD_X, CARD_Y[2]); // next level
        assertInstanceOf(GameScene.class, screen());
        assertEquals(2, (int) get(screen(), "level"));
        Map<?, ?> images = get(get(screen(), "tutorial"), "images");
        assertFalse(images.isEmpty(), "level 2 has its tutorial image");
        // which hides no tile but the floor's (walls, groceries, customers...)
        TiledMap map = get(screen(), "tiledMap");
        for (Object image : images.values()) {
            Vector2 at = get(image, "position");
            Texture texture = get(image, "texture");
            for (TiledMapTileLayer layer : map.getLayers().getByType(TiledMapTileLayer.class)) {
                if (layer.getName().equals("floor")) continue;
                float w = layer.getTileWidth(), h = layer.getTileHeight();
                // Covers every tile the image's rectangle overlaps, from floor(at.x / w) while the
                // tile's left edge is before the image's right edge. For example, an image at x 40
                // that is 64 wide, on 32-pixel tiles, covers columns 1 to 3.
                for (int x = (int) (at.x / w); x * w < at.x + texture.getWidth(); x++) {
                    for (int y = (int) (at.y / h); y * h < at.y + texture.getHeight(); y++) {
                        assertNull(layer.getCell(x, y), layer.getName() + " tile at " + x + "," + y);
                    }
                }
            }
        }
        frames(2);
    }

    @Test
    void pauseFreezesTheGameAndTheOverlayRestartsOrLeaves() throws Exception {
        GameScene scene = level(1, true);
        tap(Input.Keys.ESCAPE);
        assertTrue((boolean) get(scene, "paused"));
        assertInstanceOf(PauseOverlay.class, Gdx.input.getInputProcessor());
        float t = timeRemaining();
        frames(30);
        // While paused, the timer must not move in 30 frames; unpaused, the same 30 frames must
        // take off more than 0.4 s.
        assertEquals(t, timeRemaining(), 0.0001f);
        tap(Input.Keys.ESCAPE);
        assertFalse((boolean) get(scene, "paused"));
        frames(30);
        assertTrue(timeRemaining() < t - 0.4f);

        // The pause button (top right), then restart
        run(() -> {
            // Mouse state is set on the game thread for one frame to press the pause button at the
            // top right.
            mouseX = 1193;
            mouseY = 67;
            justTouched = true;
            return null;
        });
        frames(1);
        assertTrue((boolean) get(scene, "paused"));
        // Restart on the pause overlay replaces the scene; frames(INTRO) then lets the new level's
        // intro pass.
        click(749, 409);
        assertInstanceOf(GameScene.class, screen());
        assertNotSame(scene, screen());
        frames(INTRO);

        // Pause again, then back to the level select
        tap(Input.Keys.ESCAPE);
        // The other overlay button leaves for level select, which opens on page 1.
        click(526, 409);
        assertInstanceOf(LevelScene.class, screen());
        assertEquals(1, (int) get(screen(), "page"));
        frames(1);
    }

    @Test
    void quickRestartResetsTheTimerAndTheIntro() throws Exception {
        GameScene scene = level(1, true);
        frames(60);
        assertTrue(timeRemaining() < 59.5f);
        // R is held for exactly one frame: the timer goes back to 60 and the intro restarts, all
        // in the same scene.
        keys.add(Input.Keys.R);
        frames(1);
        keys.clear();
        assertEquals(60f, timeRemaining(), 0.001f);
        assertTrue(Container.getInstance().cameraController.isIntroActive());
        assertSame(scene, screen());
        frames(2);
    }

    @Test
    void aDisposedHudLeavesTheDirectoryArrowsToTheNextLevel() throws Exception {
        UIView hud = get(level(1, false), "uiView");
        run(() -> {
            hud.dispose();
            return null;
        });
        AssetDirectory directory = get(root, "directory");
        // libGDX sets a texture's handle to 0 when it is disposed, so a nonzero handle shows the
        // HUD's dispose left the shared arrowup texture alive for the next level.
        assertNotEquals(0, directory.getEntry("arrowup", Texture.class).getTextureObjectHandle());
        level(1, false);
        frames(2);
    }
}
