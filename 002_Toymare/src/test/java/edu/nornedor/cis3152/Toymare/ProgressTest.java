/*
 * Checks the save stores outside the game loop. CustomPreferences writes and rereads its JSON
 * file, stores of one file share their values, and LevelController keeps the best results and
 * unlocks across new instances. A restart is imitated by building new objects, or by copying the
 * file into a second save folder and reading it there.
 */
package edu.nornedor.cis3152.Toymare;

import edu.nornedor.cis3152.Toymare.controllers.LevelController;
import edu.nornedor.cis3152.Toymare.objects.CustomPreferences;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** Unlocks, stars and best scores survive a restart (a new set of preference objects). */
class ProgressTest {
    private Path saves;

    @BeforeEach
    void setUp() {
        // Each test starts from a new temporary save folder, so it never reads a file written by
        // another test.
        saves = GameRun.tempSaves();
        GameRun.filesOnly(saves);
    }

    @Test
    void numbersAndFlagsComeBackAfterARestart() throws IOException {
        CustomPreferences prefs = new CustomPreferences("save/ToymareStars.json");
        assertNull(prefs.get("level_1"), "a missing file is an empty store");
        prefs.put("level_1", 3);
        prefs.putBoolean("level_2", true);
        prefs.flush();

        // A restart reads the file anew: here a copy of it in another folder
        Path restart = GameRun.tempSaves();
        Files.createDirectories(restart.resolve("save"));
        Files.copy(saves.resolve("save/ToymareStars.json"), restart.resolve("save/ToymareStars.json"));
        GameRun.filesOnly(restart);
        CustomPreferences again = new CustomPreferences("save/ToymareStars.json");
        assertEquals(Integer.valueOf(3), again.get("level_1"), "whole numbers are read back as Integer");
        assertTrue(again.getBoolean("level_2", false));
        // A key that was never stored falls back to the default passed in.
        assertFalse(again.getBoolean("level_9", false));
    }

    @Test
    void storesOfOneFileShareTheirValues() throws IOException {
        CustomPreferences first = new CustomPreferences("save/ToymareProgress.json");
        CustomPreferences second = new CustomPreferences("save/ToymareProgress.json");
        first.putBoolean("level_2", true);
        first.flush();
        // The value set through the first store is visible through the second store of the same
        // file.
        assertTrue(second.getBoolean("level_2", false), "a change is seen at once by the other store");
        second.put("level_3", true);
        second.flush();
        assertTrue(Files.readString(saves.resolve("save/ToymareProgress.json")).contains("level_2"),
                "a flush of one store keeps what the other saved");
        // clear empties the values for both stores, so first no longer has level_2. Without a
        // flush, the file on disk still contains it.
        second.clear();
        assertNull(first.get("level_2"));
        assertTrue(Files.readString(saves.resolve("save/ToymareProgress.json")).contains("level_2"),
                "clear does not touch the file");
    }

    @Test
    void levelProgressKeepsTheBestAndUnlocksTheNextLevel() {
        LevelController first = new LevelController(1);
        assertTrue(first.isUnlocked(1), "level 1 is always open");
        assertFalse(first.isUnlocked(2));
        // Stars 2 then 1, and score 400 then 100: each later, lower value is ignored, which leaves
        // 2 and 400.
        first.setStars(1, 2);
        first.setStars(1, 1);
        first.setScore(1, 400);
        first.setScore(1, 100);
        // After level 1, unlockNext opens level 2 only, and level 3 stays locked.
        first.unlockNext();

        LevelController restarted = new LevelController(1);
        assertEquals(2, restarted.getStars(1), "a worse result does not replace the best");
        assertEquals(400, restarted.getScore(1));
        assertTrue(restarted.isUnlocked(2));
        assertFalse(restarted.isUnlocked(3));

        // After resetProgress, a new controller finds level 2 locked again and stars and score
        // back at 0.
        restarted.resetProgress();
        LevelController reset = new LevelController(1);
        assertFalse(reset.isUnlocked(2));
        assertEquals(0, reset.getStars(1));
        assertEquals(0, reset.getScore(1));
    }

    @Test
    void unlockAllOpensEveryLevelAndClearsResults() {
        // Each level button holds its own controller, built before the unlock
        LevelController button = new LevelController(2);
        LevelController lc = new LevelController(1);
        lc.setStars(1, 3);
        // The button controller was built before this call, yet it sees all 16 levels open and
        // level 1's 3 stars wiped. So a change made through one controller reaches the others.
        lc.unlockAllLevel();
        for (int i = 1; i <= 16; i++) {
            assertTrue(button.isUnlocked(i), "level " + i);
        }
        assertEquals(0, button.getStars(1));
    }
}
