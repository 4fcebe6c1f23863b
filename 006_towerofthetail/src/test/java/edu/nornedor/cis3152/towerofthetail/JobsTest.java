/*
 * Drives the whole game in its real window through GameHarness, one test per feature, run in
 * method-name order as set by @TestMethodOrder. So j01 sees the game straight after loading, and
 * j08f runs after j08. All tests share one running game: most start with toMenu or
 * newGameNoTutorial to reach a known screen, then click stage coordinates, tap GLFW keys and step
 * frames. Game objects are reached through private fields of main and the gameplay screen; values
 * are read with gdx(...) and bodies moved with run(...). The inventory helpers turn grid cells and
 * nearby-bar slots into window pixels for mouse drags.
 */
package edu.nornedor.cis3152.towerofthetail;

import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.glfw.GLFW.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ScreenUtils;
import edu.nornedor.cis3152.towerofthetail.inventory.InventoryController;
import edu.nornedor.cis3152.towerofthetail.inventory.InventoryLayoutMode;
import edu.nornedor.cis3152.towerofthetail.level.LevelController;
import edu.nornedor.cis3152.towerofthetail.level.TowerMap;
import edu.nornedor.cis3152.towerofthetail.level.TowerMapRenderer;
import edu.nornedor.cis3152.towerofthetail.models.Enemy;
import edu.nornedor.cis3152.towerofthetail.player.PlayerController;
import edu.nornedor.cis3152.towerofthetail.save.SaveGame;
import edu.nornedor.cis3152.towerofthetail.save.SaveGameStore;
import edu.nornedor.cis3152.towerofthetail.screens.*;
import java.nio.file.Files;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** One test per job of the game, run in the real window in the order a player meets them. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class JobsTest extends GameHarness {

    // Main menu button centres on the 1280x720 stage (y down).
    static final int CONTINUE_Y = 235, NEW_GAME_Y = 315, RECORDS_Y = 395, SETTINGS_Y = 475;

    /**
     * gameplay is read from main's private field on every call, so the screen from a new game is
     * picked up without caching; the helpers below all chain from it.
     */
    static Object gameplay() { return field(main, "gameplay"); }
    static InventoryController inv() { return field(gameplay(), "inventoryController"); }
    static PlayerController pc() { return field(gameplay(), "playerController"); }
    static LevelController lc() { return field(gameplay(), "levelController"); }
    /**
     * The body is fetched inside gdx, so it comes from whichever player exists at the moment of
     * the call.
     */
    static Body body() { return gdx(() -> pc().getPlayer().body); }

    static void teleport(float x, float y) {
        // Velocity is zeroed so the player arrives at rest, and the body is woken so the physics
        // step picks up the new position.
        run(() -> { Body b = pc().getPlayer().body; b.setTransform(x, y, 0); b.setLinearVelocity(0, 0); b.setAwake(true); });
    }

    static void toMenu() {
        // Only goes to the main menu when not already there, then waits up to 5 and lets 2 frames
        // settle.
        if (!(screen() instanceof MainMenuScreen)) run(() -> main.goToMainMenu());
        waitScreen(MainMenuScreen.class, 5);
        frames(2);
    }

    /** New Game, Yes with the tutorial box unchecked; lands in level 1 with the player spawned. */
    static void newGameNoTutorial() {
        toMenu();
        // New Game, then (736, 465) to uncheck the tutorial box, then (640, 355), the Yes that j06
        // clicks to start the game.
        click(640, NEW_GAME_Y);
        click(736, 465);
        click(640, 355);
        waitScreen(GameplayScreen.class, 5);
        // Waits until the player exists and stands on the ground, so tests begin from rest.
        waitFor(() -> gdx(() -> pc().getPlayer() != null && pc().getPlayer().isGrounded), 3);
    }

    static int nearby() { return gdx(() -> ((Array<?>) field(inv(), "nearbyItems")).size); }

    /** Walks into an exit sensor (re-entering if the first contact came too early) until done. */
    static void enterExit(Body body, float x, float y, java.util.function.BooleanSupplier done) {
        // Up to four tries. Each try stands 3 units left of the sensor for 3 frames, then steps
        // onto it and waits up to 1.5 s of frames for done. Stepping off first makes each try a
        // fresh contact.
        for (int i = 0; i < 4 && !done.getAsBoolean(); i++) {
            run(() -> { body.setTransform(x - 3f, y, 0); body.setAwake(true); });
            frames(3);
            run(() -> { body.setTransform(x, y, 0); body.setLinearVelocity(0, 0); body.setAwake(true); });
            long end = System.nanoTime() + 1_500_000_000L;
            while (!done.getAsBoolean() && System.nanoTime() < end) frames(1);
        }
        assertTrue(done.getAsBoolean(), "exit not taken");
    }

    static void pickUpAt(float x, float y) {
        teleport(x, y);
        // Waits for the item to appear in the nearby list before pressing E to pick it up.
        waitFor(() -> nearby() > 0, 2);
        tap(GLFW_KEY_E);
        frames(5);
    }

    @Test
    void j01_loadingEndsInMainMenu() {
        // Loading counts as finished only when the asset progress reads exactly 1.
        float progress = gdx(() -> ((Assets) field(main, "assets")).getProgress());
        assertEquals(1f, progress);
        assertInstanceOf(MainMenuScreen.class, screen());
    }

    @Test
    void j02_mainMenuPopupOpensAndCloses() {
        toMenu();
        Table popup = field(screen(), "popupTable");
        click(640, NEW_GAME_Y);
        assertTrue(gdx(popup::isVisible));
        // The open popup takes a click over the Settings button behind it
        click(520, SETTINGS_Y + 25);
        assertTrue(screen() instanceof MainMenuScreen);
        // The other popup button, at (640, 415), closes it, and Continue must be hidden here.
        click(640, 415);
        assertFalse(gdx(popup::isVisible));
        assertFalse(gdx(() -> ((com.badlogic.gdx.scenes.scene2d.ui.Button) field(main.getScreen(), "btnContinue")).isVisible()));
    }

    @Test
    void j03_settingsPageOneTogglesColorblindAndBack() {
        toMenu();
        click(640, SETTINGS_Y);
        waitScreen(SettingsScreen.class, 5);
        frames(10);
        // The colorblind toggle at (740, 204) turns on with the first click and off with the
        // second; (250, 576) leaves settings.
        click(740, 204);
        assertTrue(gdx(GameSettings::isColorblindMode));
        click(740, 204);
        assertFalse(gdx(GameSettings::isColorblindMode));
        click(250, 576);
        waitScreen(MainMenuScreen.class, 5);
    }

    @Test
    void j04_settingsPageTwoRebindsAKey() {
        toMenu();
        click(640, SETTINGS_Y);
        waitScreen(SettingsScreen.class, 5);
        frames(10);
        click(1040, 576);
        waitScreen(SettingsScreen2.class, 5);
        frames(10);
        // Clicking the move-left binding waits for the next key. J rebinds it, then A restores it
        // so later tests keep the usual control.
        click(394, 210);
        tap(GLFW_KEY_J);
        assertEquals(Keys.J, (int) gdx(GameSettings::getMoveLeft));
        click(394, 210);
        tap(GLFW_KEY_A);
        assertEquals(Keys.A, (int) gdx(GameSettings::getMoveLeft));
        click(1028, 576);
        waitScreen(MainMenuScreen.class, 5);
    }

    @Test
    void j05_recordsBookPagesAndBack() {
        toMenu();
        click(640, RECORDS_Y);
        waitScreen(RecordsScreen.class, 5);
        frames(10);
        Object records = screen();
        click(1036, 573);
        // The page index changes only after a page turn that takes some frames, so each step waits
        // for it.
        waitFor(() -> (int) gdx(() -> field(records, "pageIndex")) == 1, 2);
        click(1036, 573);
        waitFor(() -> (int) gdx(() -> field(records, "pageIndex")) == 2, 2);
        // With no runs saved, Least Damage is the last page.
        click(1036, 573);
        frames(30);
        // A third Next stays on page 2. Two Backs return to page 0, and a third Back leaves for
        // the menu.
        assertEquals(2, (int) gdx(() -> field(records, "pageIndex")));
        click(245, 573);
        click(245, 573);
        assertEquals(0, (int) gdx(() -> field(records, "pageIndex")));
        click(245, 573);
        waitScreen(MainMenuScreen.class, 5);
    }

    @Test
    void j06_introCutsceneSkipsToTutorial() {
        toMenu();
        click(640, NEW_GAME_Y);
        // Without unchecking the tutorial box, Yes plays the intro cutscene, which SPACE skips.
        click(640, 355);
        waitScreen(CutsceneScreen.class, 5);
        tap(GLFW_KEY_SPACE);
        waitScreen(TutorialScreen.class, 5);
    }

    @Test
    void j07_tutorialFrogUnlocksInventoryAndExitLeadsOn() {
        toMenu();
        click(640, NEW_GAME_Y);
        click(640, 355);
        waitScreen(CutsceneScreen.class, 5);
        tap(GLFW_KEY_SPACE);
        waitScreen(TutorialScreen.class, 5);
        Object tut = screen();
        frames(20);
        PlayerController tpc = field(tut, "playerController");
        LevelController tlc = field(tut, "levelController");
        // The name of the first tutorial map; the exit below counts as taken once the current name
        // differs from it.
        String first = gdx(tlc::getCurrentLevelName);
        key(GLFW_KEY_D, true);
        // Walks right past x 6.8. There, E opens a dialogue and unlocks the inventory, then a
        // second E is pressed before TAB shows the panel.
        waitFor(() -> gdx(tpc::getPlayerX) > 6.8f, 3);
        key(GLFW_KEY_D, false);
        frames(3);
        tap(GLFW_KEY_E);
        assertNotNull(gdx(() -> field(tut, "activeDialogueNPC")));
        assertTrue(gdx(() -> (boolean) field(tut, "isInventoryUnlocked")));
        tap(GLFW_KEY_E);
        tap(GLFW_KEY_TAB);
        InventoryController tinv = field(tut, "inventoryController");
        assertTrue(gdx(tinv::isInventoryVisible));
        // carry the ring to the door
        run(() -> { Body b = tpc.getPlayer().body; b.setTransform(16.5f, 1.6f, 0); b.setLinearVelocity(0, 0); b.setAwake(true); });
        frames(20);
        tap(GLFW_KEY_E);
        frames(5);
        // The ring at (16.5, 1.6) counts as the first collected trinket.
        assertEquals(1, (int) gdx(tinv::getTotalCollectedTrinketCount));
        // The door at 20.5 leads to another map that is still under /tutorial.
        enterExit(gdx(() -> tpc.getPlayer().body), 20.5f, 1.6f, () -> !first.equals(gdx(tlc::getCurrentLevelName)));
        assertTrue(gdx(tlc::getCurrentLevelName).contains("/tutorial"));
        // After the last tutorial map the main game starts on its first level.
        run(() -> { Body b = tpc.getPlayer().body; b.setTransform(20.5f, 3.6f, 0); b.setLinearVelocity(0, 0); b.setAwake(true); });
        // An item near (20.5, 3.6) is picked up before the exit at 22.5 starts the main game on
        // level1.tmx.
        waitFor(() -> ((Array<?>) gdx(() -> field(tinv, "nearbyItems"))).size > 0, 2);
        tap(GLFW_KEY_E);
        enterExit(gdx(() -> tpc.getPlayer().body), 22.5f, 1.6f, () -> screen() instanceof GameplayScreen);
        assertEquals("levels/level1.tmx", gdx(() -> lc().getCurrentLevelName()));
    }

    // ---- helpers over the inventory panel ----

    static Object interaction() { return field(inv(), "interaction"); }
    static edu.nornedor.cis3152.towerofthetail.inventory.InventoryMenuView view() { return field(interaction(), "view"); }
    static edu.nornedor.cis3152.towerofthetail.models.InventoryGrid grid() { return field(inv(), "grid"); }

    /** Window pixel (y down) of an inventory-world point. */
    static float[] toWindow(float wx, float wy) {
        // Round-trips the projected point through unproject. If that lands within 1 unit of wy,
        // the projected y is already in the y-down space that unproject reads; otherwise y is
        // flipped against the window height.
        return gdx(() -> {
            com.badlogic.gdx.utils.viewport.Viewport vp = field(gameplay(), "inventoryViewport");
            com.badlogic.gdx.math.Vector2 p = vp.project(new com.badlogic.gdx.math.Vector2(wx, wy));
            com.badlogic.gdx.math.Vector2 back = vp.unproject(new com.badlogic.gdx.math.Vector2(p.x, p.y));
            if (Math.abs(back.y - wy) < 1f) return new float[] {p.x, p.y};
            return new float[] {p.x, Gdx.graphics.getHeight() - p.y};
        });
    }

    static float[] cellWindow(int r, int c) {
        // A point 60% across the cell from its cellX/cellY corner, which lands inside the cell
        // whichever way the axes run.
        float[] w = gdx(() -> new float[] {view().cellX(grid(), c) + view().getCellSize() * 0.6f,
            view().cellY(grid(), r) + view().getCellSize() * 0.6f});
        return toWindow(w[0], w[1]);
    }

    static float[] barSlotWindow(int i) {
        // The middle of bar slot i, at half the bar's height; slot 0 of 80-wide slots, for
        // example, is 40 past the bar's left edge.
        float[] w = gdx(() -> new float[] {view().getNearbyBarX() + (i + 0.5f) * view().getNearbySlotWidth(),
            view().getNearbyBarY() + view().getNearbyBarHeight() / 2f});
        return toWindow(w[0], w[1]);
    }

    static void drag(float[] from, float[] to) {
        // Three frames separate the move, press, move and release, so the game sees each one in a
        // frame of its own.
        mouseTo(from[0], from[1]); frames(3); mouse(true); frames(3);
        mouseTo(to[0], to[1]); frames(3); mouse(false); frames(3);
    }

    /**
     * The first cell, row by row, whose item id starts with the prefix, or null; "dashPowerup"
     * also matches "dashPowerup2".
     */
    static int[] cellOf(String idPrefix) {
        return gdx(() -> {
            for (int r = 0; r < grid().getRows(); r++)
                for (int c = 0; c < grid().getCols(); c++)
                    if (grid().get(r, c) != null && grid().get(r, c).getId().startsWith(idPrefix)) return new int[] {r, c};
            return null;
        });
    }

    /**
     * The first top-left cell of a 2x2 block of active, empty slots that fits in the grid, with
     * the top-left cell itself not broken; null if there is none.
     */
    static int[] freeCell() {
        return gdx(() -> {
            for (int r = 0; r < grid().getRows(); r++)
                for (int c = 0; c < grid().getCols(); c++)
                    if (grid().isSlotActive(r, c) && !grid().isBroken(r, c) && grid().get(r, c) == null
                        && c + 1 < grid().getCols() && grid().isSlotActive(r, c + 1) && grid().get(r, c + 1) == null
                        && r + 1 < grid().getRows() && grid().isSlotActive(r + 1, c) && grid().get(r + 1, c) == null
                        && grid().isSlotActive(r + 1, c + 1) && grid().get(r + 1, c + 1) == null) return new int[] {r, c};
            return null;
        });
    }

    static void debugJump(int level) {
        // GLFW's digit keys are consecutive, so this presses the digit for levels 0 to 9 and then
        // ENTER; 20 frames let the level load.
        tap(GLFW_KEY_0 + level);
        tap(GLFW_KEY_ENTER);
        frames(20);
    }

    @Test
    void j08_gameplayLoadsLevelOneAndCameraFollows() {
        newGameNoTutorial();
        assertEquals("levels/level1.tmx", gdx(() -> lc().getCurrentLevelName()));
        assertTrue(gdx(() -> inv().isInventoryVisible()));
        com.badlogic.gdx.graphics.OrthographicCamera cam = field(gameplay(), "gameCamera");
        float before = gdx(() -> cam.position.x);
        teleport(26f, 1.6f);
        frames(5);
        // Moving to x 26 must pull the camera more than 5 units along.
        assertTrue(gdx(() -> cam.position.x) > before + 5f);
    }

    /** A 2x2 tile under each of Tiled's eight flag mixes: diagonal swaps x and y, then H and V mirror. */
    @Test
    void j08f_flippedMapTilesDrawAsTiledStoresThem() {
        run(() -> {
            Pixmap image = new Pixmap(2, 2, Pixmap.Format.RGBA8888);
            int[] colours = {0xff0000ff, 0x00ff00ff, 0x0000ffff, 0xffffffff}; // image pixels (0,0) (1,0) (0,1) (1,1), y down
            for (int i = 0; i < 4; i++) image.drawPixel(i % 2, i / 2, colours[i]);
            Texture tex = new Texture(image);
            FrameBuffer fb = new FrameBuffer(Pixmap.Format.RGBA8888, 2, 2, false);
            SpriteBatch batch = new SpriteBatch();
            TowerMap map = new TowerMap(1, 1, 2, 2);
            map.tileRegions.put(1, new TextureRegion(tex));
            TowerMapRenderer renderer = new TowerMapRenderer(map, batch, 1f);
            // A 2x2 camera centred at (1, 1) frames the tile into the 2x2 framebuffer, one tile
            // pixel per framebuffer pixel.
            OrthographicCamera cam = new OrthographicCamera(2, 2);
            cam.position.set(1, 1, 0);
            cam.update();
            for (int flags = 0; flags < 8; flags++) { // bit 2 = H, bit 1 = V, bit 0 = diagonal
                // Shifting the three flag bits to 29, 30 and 31 puts diagonal, V and H where Tiled
                // stores them in a tile id, on top of tile 1.
                map.mapGrid[0][0] = 1 | (flags << 29);
                fb.begin();
                ScreenUtils.clear(0, 0, 0, 0);
                renderer.setView(cam);
                renderer.render();
                Pixmap out = Pixmap.createFromFrameBuffer(0, 0, 2, 2);
                fb.end();
                for (int i = 0; i < 4; i++) {
                    // Where image pixel i should land: the diagonal flag swaps its x and y, then H
                    // mirrors x and V mirrors y. For flags 4, red at (0, 0) goes to (1, 0).
                    int x = (flags & 1) != 0 ? i / 2 : i % 2, y = (flags & 1) != 0 ? i % 2 : i / 2;
                    if ((flags & 4) != 0) x = 1 - x;
                    if ((flags & 2) != 0) y = 1 - y;
                    // 1 - y turns the y-down image row into the row the framebuffer readback
                    // holds, since the readback starts from the bottom.
                    assertEquals(colours[i], out.getPixel(x, 1 - y), "flags " + flags + ", image pixel " + i);
                }
                out.dispose();
            }
            batch.dispose();
            fb.dispose();
            tex.dispose();
            image.dispose();
        });
    }

    @Test
    void j09_pauseResumeRestartAndMainMenu() {
        newGameNoTutorial();
        tap(GLFW_KEY_ESCAPE);
        waitScreen(PauseMenuScreen.class, 3);
        tap(GLFW_KEY_ESCAPE);
        waitScreen(GameplayScreen.class, 3);
        teleport(10f, 1.6f);
        tap(GLFW_KEY_ESCAPE);
        waitScreen(PauseMenuScreen.class, 3);
        // Restart goes back to the start of the level.
        tap(GLFW_KEY_DOWN);
        tap(GLFW_KEY_ENTER);
        waitScreen(GameplayScreen.class, 3);
        // Restart puts the player back near the start, below x 3.
        waitFor(() -> gdx(() -> pc().getPlayerX()) < 3f, 2);
        tap(GLFW_KEY_ESCAPE);
        waitScreen(PauseMenuScreen.class, 3);
        frames(5);
        // (640, 545) on the pause menu goes to the main menu; j25 and j28 use it too.
        click(640, 545);
        waitScreen(MainMenuScreen.class, 3);
    }

    @Test
    void j10_gameOverScreenRetryStartsNewRun() {
        newGameNoTutorial();
        run(() -> inv().takeDamage(100));
        waitScreen(GameOverScreen.class, 10);
        // Game over removes the saved run; Retry at (615, 407) starts a new one, which writes a
        // save again.
        assertFalse(new SaveGameStore().exists());
        frames(10);
        click(615, 407);
        waitScreen(GameplayScreen.class, 5);
        assertTrue(new SaveGameStore().exists());
    }

    @Test
    void j11_controlsMoveLeftAndRight() {
        newGameNoTutorial();
        float x0 = gdx(() -> pc().getPlayerX());
        key(GLFW_KEY_D, true);
        // D and then the LEFT arrow must each move the player more than 1 unit within 2 s.
        waitFor(() -> gdx(() -> pc().getPlayerX()) > x0 + 1f, 2);
        key(GLFW_KEY_D, false);
        float x1 = gdx(() -> pc().getPlayerX());
        key(GLFW_KEY_LEFT, true);
        waitFor(() -> gdx(() -> pc().getPlayerX()) < x1 - 1f, 2);
        key(GLFW_KEY_LEFT, false);
    }

    @Test
    void j12_playerJumpsAndDashes() {
        newGameNoTutorial();
        float y0 = gdx(() -> pc().getPlayerY());
        tap(GLFW_KEY_W);
        waitFor(() -> gdx(() -> pc().getPlayerY()) > y0 + 0.2f, 2);
        waitFor(() -> gdx(() -> pc().getPlayer().isGrounded), 3);
        key(GLFW_KEY_D, true);
        frames(3);
        // Shift is pressed while moving right with D, and the speed read one frame later must be
        // above 6.
        key(GLFW_KEY_LEFT_SHIFT, true);
        frames(1);
        float vx = gdx(() -> pc().getPlayer().body.getLinearVelocity().x);
        key(GLFW_KEY_LEFT_SHIFT, false);
        key(GLFW_KEY_D, false);
        assertTrue(vx > 6f, "dash speed " + vx);
    }

    @Test
    void j13_enemiesPatrolAndBatChases() {
        newGameNoTutorial();
        Enemy bunny = gdx(() -> { for (Enemy e : lc().getEnemies()) if (e.type.equals("dustBunny")) return e; return null; });
        float bx = gdx(() -> bunny.body.getPosition().x);
        // The dust bunny must move more than 0.1 from where it started within 3 s.
        waitFor(() -> Math.abs(gdx(() -> bunny.body.getPosition().x) - bx) > 0.1f, 3);
        debugJump(2);
        assertEquals("levels/level2.tmx", gdx(() -> lc().getCurrentLevelName()));
        frames(10);
        teleport(7.5f, 6.8f);
        Enemy bat = gdx(() -> { for (Enemy e : lc().getEnemies()) if (e.type.equals("bat")) return e; return null; });
        float d0 = gdx(() -> bat.body.getPosition().dst(pc().getPlayerX(), pc().getPlayerY()));
        // The bat must close at least 0.5 of its distance to the player within 3 s.
        waitFor(() -> gdx(() -> bat.body.getPosition().dst(pc().getPlayerX(), pc().getPlayerY())) < d0 - 0.5f, 3);
        // A new game starts over on level 1 with a path graph of its own, not level 2's.
        Object levelTwoPaths = field(field(gameplay(), "enemyController"), "pathfinding");
        newGameNoTutorial();
        // The pathfinding object from before the new game must not be the one after it.
        assertNotSame(levelTwoPaths, field(field(gameplay(), "enemyController"), "pathfinding"));
    }

    @Test
    void j14_spikesBreakCells() {
        newGameNoTutorial();
        int intact = gdx(() -> inv().getIntactCellCount());
        teleport(18.5f, 1.6f);
        // Standing at x 18.5 must break at least one inventory cell within 2 s.
        waitFor(() -> gdx(() -> inv().getIntactCellCount()) < intact, 2);
    }

    @Test
    void j15_crumblingPlatformFallsUnderLargePlayer() {
        newGameNoTutorial();
        debugJump(2);
        // The debug loadout makes the inventory LARGE before the player is put on the platform at
        // (7.5, 7.2).
        run(() -> inv().forceInjectDebugLoadout("bigPowerup"));
        frames(5);
        assertEquals(InventoryLayoutMode.LARGE, gdx(() -> inv().getLayoutMode()));
        teleport(7.5f, 7.2f);
        // mapGrid[5][7] reaching 0 means that tile has been removed from the current level's map.
        waitFor(() -> gdx(() -> assetsMap().mapGrid[5][7]) == 0, 4);
    }

    static TowerMap assetsMap() {
        // Reads the level map from the asset holder rather than from the gameplay screen.
        return ((Assets) field(main, "assets")).getCurrentLevel();
    }

    @Test
    void j16_dragFromNearbyBarIntoGrid() {
        newGameNoTutorial();
        teleport(4.5f, 1.6f);
        waitFor(() -> nearby() > 0, 2);
        int items = gdx(() -> lc().getWorldItems().size);
        int[] cell = freeCell();
        drag(barSlotWindow(0), cellWindow(cell[0], cell[1]));
        // The item leaves the world list and counts as one collected trinket.
        assertEquals(items - 1, (int) gdx(() -> lc().getWorldItems().size));
        assertEquals(1, (int) gdx(() -> inv().getTotalCollectedTrinketCount()));
    }

    @Test
    void j17_autoEquipAndHidePanel() {
        newGameNoTutorial();
        pickUpAt(4.5f, 1.6f);
        assertNotNull(cellOf("ringTrinket"));
        tap(GLFW_KEY_TAB);
        frames(12);
        assertFalse(gdx(() -> inv().isInventoryVisible()));
        // After 12 frames the panel is hidden and its slide animation is back at 0; the last TAB
        // brings it back.
        assertEquals(0f, (float) gdx(() -> field(gameplay(), "tabAnimProgress")));
        tap(GLFW_KEY_TAB);
    }

    @Test
    void j18_mergeAndUnmergeDashPowerups() {
        newGameNoTutorial();
        pickUpAt(8.5f, 1.6f);
        pickUpAt(11.5f, 1.6f);
        // Two dash pickups give a dash scale of 1.5. Holding one with the mouse and pressing C
        // merges them into level 2 at scale 2.0, and U splits the merged dashPowerup2 back to
        // level 1.
        assertEquals(1.5f, (float) gdx(() -> inv().getDashScale()));
        int[] a = cellOf("dashPowerup");
        mouseTo(cellWindow(a[0], a[1])[0], cellWindow(a[0], a[1])[1]);
        frames(3); mouse(true); frames(3);
        tap(GLFW_KEY_C);
        mouse(false); frames(3);
        assertEquals(2, (int) gdx(() -> inv().getEquippedLevel("dashPowerup")));
        assertEquals(2.0f, (float) gdx(() -> inv().getDashScale()));
        int[] m = cellOf("dashPowerup2");
        mouseTo(cellWindow(m[0], m[1])[0], cellWindow(m[0], m[1])[1]);
        frames(3); mouse(true); frames(3);
        tap(GLFW_KEY_U);
        mouse(false); frames(3);
        assertNull(cellOf("dashPowerup2"));
        assertEquals(1, (int) gdx(() -> inv().getEquippedLevel("dashPowerup")));
    }

    @Test
    void j18r_rotatedDashTurnsInPlace() {
        newGameNoTutorial();
        pickUpAt(8.5f, 1.6f);
        int[] a = cellOf("dashPowerup");
        mouseTo(cellWindow(a[0], a[1])[0], cellWindow(a[0], a[1])[1]);
        frames(3); mouse(true); frames(3);
        tap(GLFW_KEY_R);
        mouse(false); frames(3);
        int[] b = cellOf("dashPowerup");
        // R turns the held item; a quarter turn clockwise is stored as 3 rotation steps.
        assertEquals(3, (int) gdx(() -> grid().get(b[0], b[1]).getRotationSteps()), "R turns it a quarter clockwise");
        // The turned dash (a light blue icon) is drawn over the cell it sits in
        float[] at = cellWindow(b[0], b[1]);
        int green = gdx(() -> {
            // Renders a frame first so the back buffer holds the current picture before one pixel
            // is read.
            main.render();
            java.nio.ByteBuffer px = java.nio.ByteBuffer.allocateDirect(4);
            // glReadPixels counts rows from the bottom, so the y-down window row is taken from the
            // back-buffer height; byte 1 of the RGBA pixel is green.
            Gdx.gl.glReadPixels((int) at[0], Gdx.graphics.getBackBufferHeight() - (int) at[1], 1, 1,
                com.badlogic.gdx.graphics.GL20.GL_RGBA, com.badlogic.gdx.graphics.GL20.GL_UNSIGNED_BYTE, px);
            return px.get(1) & 0xff;
        });
        assertTrue(green > 120, "green " + green);
    }

    @Test
    void j19_bigPowerupFromBarEnlargesGridAndPlayer() {
        newGameNoTutorial();
        debugJump(2);
        int cap = gdx(() -> inv().getCurrentMaxCapacity());
        teleport(5.5f, 1.6f);
        waitFor(() -> nearby() > 0, 2);
        int[] cell = freeCell();
        drag(barSlotWindow(0), cellWindow(cell[0], cell[1]));
        assertEquals(InventoryLayoutMode.LARGE, gdx(() -> inv().getLayoutMode()));
        assertTrue(gdx(() -> inv().getCurrentMaxCapacity()) > cap);
        frames(2);
        assertEquals(1.5f, (float) gdx(() -> field(pc(), "playerScale")), 0.01f);
    }

    @Test
    void j20_enemyHitBreaksCellsAndHealRepairs() {
        newGameNoTutorial();
        int intact = gdx(() -> inv().getIntactCellCount());
        Enemy bunny = gdx(() -> { for (Enemy e : lc().getEnemies()) if (e.type.equals("dustBunny")) return e; return null; });
        // The player is moved onto the dust bunny's x to take a hit.
        run(() -> { Body b = pc().getPlayer().body; b.setTransform(bunny.body.getPosition().x, 1.6f, 0); b.setAwake(true); });
        waitFor(() -> gdx(() -> inv().getIntactCellCount()) < intact, 2);
        teleport(15.5f, 1.6f);
        waitFor(() -> nearby() > 0, 2);
        // The first active broken cell, which the heal item is dragged onto.
        int[] broken = gdx(() -> {
            for (int r = 0; r < grid().getRows(); r++)
                for (int c = 0; c < grid().getCols(); c++)
                    if (grid().isSlotActive(r, c) && grid().isBroken(r, c)) return new int[] {r, c};
            return null;
        });
        int slot = gdx(() -> {
            Array<edu.nornedor.cis3152.towerofthetail.models.InventoryItem> near = field(inv(), "nearbyItems");
            // The bar slot of the heal item among the nearby items, or -1 if there is none.
            for (int i = 0; i < near.size; i++) if ("heal".equals(near.get(i).getType())) return i;
            return -1;
        });
        int hurt = gdx(() -> inv().getIntactCellCount());
        drag(barSlotWindow(slot), cellWindow(broken[0], broken[1]));
        assertFalse(gdx(() -> grid().isBroken(broken[0], broken[1])));
        assertTrue(gdx(() -> inv().getIntactCellCount()) > hurt);
    }

    @Test
    void j21_exitNeedsTrinketThenOpens() {
        newGameNoTutorial();
        teleport(29.5f, 1.6f);
        // Without a trinket, the exit only starts a warning timer; after one is picked up, it
        // leads to level2.tmx.
        waitFor(() -> (float) gdx(() -> field(gameplay(), "exitWarningTimer")) > 0f, 2);
        pickUpAt(4.5f, 1.6f);
        enterExit(body(), 29.5f, 1.6f, () -> "levels/level2.tmx".equals(gdx(() -> lc().getCurrentLevelName())));
    }

    @Test
    void j22_levelChangeWritesCheckpointOfNextLevel() {
        newGameNoTutorial();
        pickUpAt(4.5f, 1.6f);
        enterExit(body(), 29.5f, 1.6f, () -> "levels/level2.tmx".equals(gdx(() -> lc().getCurrentLevelName())));
        frames(2);
        SaveGame save = new SaveGameStore().read();
        assertEquals("levels/level2.tmx", save.currentLevel);
        // Level 2 asks for 2 trinkets.
        assertEquals(2, (int) gdx(() -> inv().getTotalRequiredTrinketCount()));
    }

    @Test
    void j23_topLevelExitWinsAndRecords() {
        // The number of records before the win, as returned by the top-20 query.
        int before = gdx(() -> ((edu.nornedor.cis3152.towerofthetail.save.RecordsStore) field(main, "recordsStore")).getTopByScore(20).size);
        newGameNoTutorial();
        debugJump(2);
        pickUpAt(11.5f, 1.6f);
        // Level 2's exit ends the tower with a cutscene. SPACE skips to the menu, one record is
        // added and the saved run is removed.
        enterExit(body(), 29.5f, 1.6f, () -> screen() instanceof CutsceneScreen);
        tap(GLFW_KEY_SPACE);
        waitScreen(MainMenuScreen.class, 3);
        edu.nornedor.cis3152.towerofthetail.save.RecordsStore store = field(main, "recordsStore");
        assertEquals(before + 1, (int) gdx(() -> store.getTopByScore(20).size));
        assertFalse(new SaveGameStore().exists());
    }

    @Test
    void j24_allCellsBrokenPlaysDeathThenGameOver() {
        newGameNoTutorial();
        run(() -> inv().takeDamage(100));
        frames(3);
        assertTrue(gdx(() -> pc().isDead()));
        assertInstanceOf(GameplayScreen.class, screen());
        waitScreen(GameOverScreen.class, 10);
    }

    @Test
    void j25_continueResumesSavedLevel() {
        newGameNoTutorial();
        pickUpAt(4.5f, 1.6f);
        enterExit(body(), 29.5f, 1.6f, () -> "levels/level2.tmx".equals(gdx(() -> lc().getCurrentLevelName())));
        tap(GLFW_KEY_ESCAPE);
        waitScreen(PauseMenuScreen.class, 3);
        frames(5);
        click(640, 545);
        waitScreen(MainMenuScreen.class, 3);
        frames(5);
        click(640, CONTINUE_Y);
        waitScreen(GameplayScreen.class, 3);
        assertEquals("levels/level2.tmx", gdx(() -> lc().getCurrentLevelName()));
        assertNotNull(cellOf("ringTrinket"));
    }

    @Test
    void j26_recordsFileHoldsTheWin() throws Exception {
        // Replays the whole winning run, then checks the records file under the test home.
        j23_topLevelExitWinsAndRecords();
        String json = Files.readString(home.resolve(".towerofthetail/records.json"));
        assertTrue(json.contains("towerLevelCount: 2"), json);
    }

    @Test
    void j27_settingsPersistInPreferences() throws Exception {
        toMenu();
        click(640, SETTINGS_Y);
        waitScreen(SettingsScreen.class, 5);
        frames(10);
        click(740, 246);
        // The setting at (740, 246) is written to the preferences file at once; the second click
        // turns it back off.
        String xml = Files.readString(home.resolve(".prefs/TowerOfTheTailSettings"));
        assertTrue(xml.contains("<entry key=\"leftHandMode\">true</entry>"), xml);
        click(740, 246);
        click(250, 576);
        waitScreen(MainMenuScreen.class, 5);
    }

    /** Music double that remembers play state and volume (the test machine has no audio device). */
    static class RecMusic implements Music {
        boolean playing; float volume = 1f;
        public void play() { playing = true; }
        public void pause() { playing = false; }
        public void stop() { playing = false; }
        public boolean isPlaying() { return playing; }
        public void setLooping(boolean l) { }
        public boolean isLooping() { return true; }
        public void setVolume(float v) { volume = v; }
        public float getVolume() { return volume; }
        /**
         * setPan stores its volume argument, so a volume given together with a pan is still
         * recorded.
         */
        public void setPan(float pan, float v) { volume = v; }
        public void setPosition(float p) { }
        public float getPosition() { return 0; }
        public void dispose() { }
        public void setOnCompletionListener(OnCompletionListener l) { }
    }

    @Test
    void j28_musicFollowsScreens() {
        toMenu();
        SoundController sc = field(main, "soundController");
        RecMusic menu = new RecMusic(), lobby = new RecMusic();
        Object oldMenu = field(sc, "mainMenuSoundtrack"), oldLobby = field(sc, "lobbySoundtrack");
        // Swaps in the doubles on the game thread, with soundtrack set to the lobby double as the
        // current track.
        run(() -> { setField(sc, "mainMenuSoundtrack", menu); setField(sc, "lobbySoundtrack", lobby); setField(sc, "soundtrack", lobby); });
        try {
            newGameNoTutorial();
            assertTrue(lobby.playing);
            assertFalse(menu.playing);
            tap(GLFW_KEY_ESCAPE);
            waitScreen(PauseMenuScreen.class, 3);
            // Pause lowers the lobby track to a quarter of its volume.
            assertEquals(0.25f, lobby.volume, 0.01f);
            frames(5);
            click(640, 545);
            waitScreen(MainMenuScreen.class, 3);
            assertTrue(menu.playing);
            assertFalse(lobby.playing);
        } finally {
            // The original tracks are put back even if an assertion fails, so later tests run with
            // the real music.
            run(() -> { setField(sc, "mainMenuSoundtrack", oldMenu); setField(sc, "lobbySoundtrack", oldLobby); setField(sc, "soundtrack", oldLobby); });
        }
    }
}
