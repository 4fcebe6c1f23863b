/*
 * Checks the rules the jobs depend on inside the booted game. Some tests build InventoryGrid,
 * RecordsStore or SaveGameStore objects directly. Others start a new game and drive it through the
 * inventory, the level controller and simulated input, using helpers such as newGameNoTutorial,
 * inv and cellOf imported statically from JobsTest. The settings test reads the written
 * preferences file from external storage, which the harness points at a temporary home folder.
 */
package edu.nornedor.cis3152.towerofthetail;

import static edu.nornedor.cis3152.towerofthetail.JobsTest.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.glfw.GLFW.*;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import edu.nornedor.cis3152.towerofthetail.inventory.InventoryLayoutMode;
import edu.nornedor.cis3152.towerofthetail.level.TowerLevelChain;
import edu.nornedor.cis3152.towerofthetail.models.InventoryGrid;
import edu.nornedor.cis3152.towerofthetail.models.InventoryItem;
import edu.nornedor.cis3152.towerofthetail.pathfinding.PathfindingController;
import edu.nornedor.cis3152.towerofthetail.save.RecordsStore;
import edu.nornedor.cis3152.towerofthetail.save.SaveGame;
import edu.nornedor.cis3152.towerofthetail.save.SaveGameStore;
import org.junit.jupiter.api.Test;

/** The rules the jobs rest on, run inside the booted game. */
class RulesTest extends GameHarness {

    /**
     * Only the id and the shape vary between items. The shape is a boolean mask by rows, so
     * {{true, true}} is a 1x2 bar.
     */
    static InventoryItem item(String id, boolean[][] shape) {
        return new InventoryItem(id, "trinket", "items/ring.png", null, shape, 0, 0f);
    }

    @Test
    void inventoryPlacementRespectsLayoutItemsAndBrokenCells() {
        InventoryGrid g = new InventoryGrid(7, 7, 1, 0.5f);
        g.applyLayoutMode(InventoryLayoutMode.STANDARD);
        // STANDARD: the 5x5 backing rect minus its corners, nothing outside it.
        assertFalse(g.isSlotActive(1, 1));
        assertTrue(g.isSlotActive(1, 2));
        assertFalse(g.isSlotActive(0, 3));
        InventoryItem bar = item("ringTrinket#a", new boolean[][] {{true, true}});
        assertTrue(g.canPlace(2, 2, bar, null, g.getLayoutMode()));
        // Each of the bar's two cells is filled with set, so (2, 3) holds the bar and a 1x1 item
        // cannot go there.
        g.set(2, 2, bar);
        g.set(2, 3, bar);
        assertFalse(g.canPlace(2, 3, item("coinTrinket#b", new boolean[][] {{true}}), null, g.getLayoutMode()));
        // A broken cell refuses an item even though it is empty and active.
        g.setBroken(3, 3, true);
        assertFalse(g.canPlace(3, 3, item("coinTrinket#c", new boolean[][] {{true}}), null, g.getLayoutMode()));
        // The intact count is taken in each mode in turn and must drop from LARGE through STANDARD
        // to SMALL.
        int standard = g.getIntactCellCount();
        g.applyLayoutMode(InventoryLayoutMode.LARGE);
        int large = g.getIntactCellCount();
        g.applyLayoutMode(InventoryLayoutMode.SMALL);
        assertTrue(large > standard && standard > g.getIntactCellCount());
    }

    @Test
    void softlockWhenMandatoryShapesNoLongerFit() {
        InventoryGrid g = new InventoryGrid(7, 7, 1, 0.5f);
        g.applyLayoutMode(InventoryLayoutMode.STANDARD);
        Array<boolean[][]> shapes = new Array<>();
        shapes.add(new boolean[][] {{true, true, true}});
        shapes.add(new boolean[][] {{true}, {true}, {true}});
        // In the intact STANDARD grid the 1x3 bar and the 3x1 bar fit together.
        assertTrue(g.canFitAll(shapes, InventoryLayoutMode.STANDARD));
        for (int r = 0; r < 7; r++) for (int c = 0; c < 7; c++) if (c != 3 && r != 3) g.setBroken(r, c, true);
        // Only the cross through the centre is left: the row and the column share one cell.
        assertFalse(g.canFitAll(shapes, InventoryLayoutMode.STANDARD));
        // With cells broken, healAdjacentOrRandom must report success.
        assertTrue(g.healAdjacentOrRandom());
    }

    @Test
    void damageBreaksCellsEvictsItemsAndCountsThem() {
        newGameNoTutorial();
        pickUpAt(4.5f, 1.6f);
        int before = gdx(() -> inv().getIntactCellCount());
        int worldItems = gdx(() -> lc().getWorldItems().size);
        // One point of damage breaks one intact cell. Damage equal to the whole starting intact
        // count then breaks every cell, which evicts the picked-up ring trinket from the grid.
        run(() -> inv().takeDamage(1));
        assertEquals(before - 1, (int) gdx(() -> inv().getIntactCellCount()));
        run(() -> inv().takeDamage(before));
        assertTrue(gdx(() -> inv().isAllCellsBroken()));
        // After the two takeDamage calls, the run's damage tile count reads 1.
        assertEquals(1, (int) gdx(() -> inv().getRunDamageTiles()));
        assertNull(cellOf("ringTrinket"));
        // The evicted item reaches the world's item list on a later frame, so it is polled for up
        // to two seconds rather than checked once.
        waitFor(() -> gdx(() -> lc().getWorldItems().size) == worldItems + 1, 2);
    }

    @Test
    void mergeRefusesItemsOfAnotherRecipe() {
        newGameNoTutorial();
        // Both powerups are loaded at level 1. The dash item is held with the left button while C
        // is tapped, and neither level may change, because the two belong to different recipes.
        run(() -> inv().forceInjectDebugLoadout("dashPowerup,jumpPowerup"));
        frames(2);
        int[] a = cellOf("dashPowerup");
        float[] w = cellWindow(a[0], a[1]);
        mouseTo(w[0], w[1]);
        frames(2); mouse(true); frames(2);
        tap(GLFW_KEY_C);
        mouse(false); frames(2);
        assertEquals(1, (int) gdx(() -> inv().getEquippedLevel("dashPowerup")));
        assertEquals(1, (int) gdx(() -> inv().getEquippedLevel("jumpPowerup")));
    }

    @Test
    void pathfindingStepsAroundWalls() {
        newGameNoTutorial();
        // The pathfinder is built directly on the current level of the game's private assets.
        PathfindingController pf = gdx(() -> new PathfindingController(((Assets) field(main, "assets")).getCurrentLevel(), 64));
        // From under the left platform (x 8..13, y 5..6) to above it: the first step is not into it.
        Vector2 step = gdx(() -> pf.getNextStepWorldCenter(new Vector2(10.5f, 4.5f), new Vector2(10.5f, 7.5f)));
        assertNotNull(step);
        // The first step toward the point above the platform must not fall inside the platform's
        // span, and must stay within 1.5 units of the start.
        assertFalse(step.y > 5f && step.y < 6f && step.x > 8f && step.x < 13f, step.toString());
        assertTrue(step.dst(10.5f, 4.5f) < 1.5f);
    }

    @Test
    void levelChainCountsTowerMapsAndSkipsTutorialPaths() {
        assertEquals(2, (int) gdx(() -> TowerLevelChain.countFromStart("levels/level1.tmx")));
        assertTrue(TowerLevelChain.isTutorialMapPath("levels/tutorial/tutorial1.tmx"));
        assertFalse(TowerLevelChain.isTutorialMapPath("levels/level2.tmx"));
    }

    @Test
    void saveAndRecordsRoundTrip() {
        SaveGameStore saves = new SaveGameStore();
        SaveGame s = new SaveGame();
        s.currentLevel = "levels/level2.tmx";
        s.runTimeSeconds = 12.5f;
        s.runDamageTiles = 3;
        // The save is written on the render thread, while read, delete and exists run on the test
        // thread.
        gdx(() -> { saves.write(s); return null; });
        SaveGame back = saves.read();
        assertEquals("levels/level2.tmx", back.currentLevel);
        assertEquals(12.5f, back.runTimeSeconds);
        assertEquals(3, back.runDamageTiles);
        saves.delete();
        assertFalse(saves.exists());

        Constants.Records cfg = ((Constants) field(main, "constants")).records;
        // A fresh RecordsStore for the same level rereads what addCompletion stored, so with 50 as
        // the size asked for, its list must be one longer than before.
        RecordsStore store = gdx(() -> new RecordsStore(cfg, "levels/level1.tmx"));
        int n = gdx(() -> store.getTopByTime(50).size);
        run(() -> store.addCompletion(30f, 2));
        RecordsStore reread = gdx(() -> new RecordsStore(cfg, "levels/level1.tmx"));
        assertEquals(n + 1, (int) gdx(() -> reread.getTopByTime(50).size));
        // With 30 s, 2 damage tiles and 15 as the third argument, the expected score is round(1e6
        // / (30 + 30 + 0.001)) = round(16666.39) = 16666.
        assertEquals(Math.round(1e6 / (30 + 15 * 2 + 0.001)), RecordsStore.computeScore(30f, 2, 15f));
    }

    @Test
    void settingsKeepKeyBindingsAndModes() {
        run(() -> { GameSettings.setJump(Keys.K); GameSettings.setColorblindMode(true); });
        // Preferences are written to .prefs in external storage, so the file read here is under
        // the harness's temporary home, and the key is stored as its libGDX int code.
        String xml = gdx(() -> com.badlogic.gdx.Gdx.files.external(".prefs/TowerOfTheTailSettings").readString());
        assertTrue(xml.contains("<entry key=\"keyJump\">" + Keys.K + "</entry>"), xml);
        assertTrue(gdx(GameSettings::isColorblindMode));
        // The jump key and colour-blind mode are put back to W and off, so later tests do not
        // inherit K.
        run(() -> { GameSettings.setJump(Keys.W); GameSettings.setColorblindMode(false); });
        assertEquals(Keys.W, (int) gdx(GameSettings::getJump));
    }
}
