package edu.nornedor.cis3152.Toymare;

import edu.nornedor.cis3152.Toymare.controllers.LevelController;
import edu.nornedor.cis3152.Toymare.objects.CustomPreferences;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** Unlocks, stars and best scores survive a restart (a new set of preference objects). */
class ProgressTest {
    private Path saves;

    @BeforeEach
    void setUp() {
        saves = GameRun.tempSaves();
        GameRun.filesOnly(saves);
    }

    @Test
    void numbersAndFlagsComeBackAfterARestart() {
        CustomPreferences prefs = new CustomPreferences("save/ToymareStars.json");
        assertNull(prefs.get("level_1"), "a missing file is an empty store");
        prefs.put("level_1", 3);
        prefs.putBoolean("level_2", true);
        prefs.flush();

        CustomPreferences again = new CustomPreferences("save/ToymareStars.json");
        assertEquals(Integer.valueOf(3), again.get("level_1"), "whole numbers are read back as Integer");
        assertTrue(again.getBoolean("level_2", false));
        assertFalse(again.getBoolean("level_9", false));
        again.clear();
        assertNull(again.get("level_1"));
        assertEquals(Integer.valueOf(3), new CustomPreferences("save/ToymareStars.json").get("level_1"),
                "clear does not touch the file");
    }

    @Test
    void levelProgressKeepsTheBestAndUnlocksTheNextLevel() {
        LevelController first = new LevelController(1);
        assertTrue(first.isUnlocked(1), "level 1 is always open");
        assertFalse(first.isUnlocked(2));
        first.setStars(1, 2);
        first.setStars(1, 1);
        first.setScore(1, 400);
        first.setScore(1, 100);
        first.unlockNext();

        LevelController restarted = new LevelController(1);
        assertEquals(2, restarted.getStars(1), "a worse result does not replace the best");
        assertEquals(400, restarted.getScore(1));
        assertTrue(restarted.isUnlocked(2));
        assertFalse(restarted.isUnlocked(3));

        restarted.resetProgress();
        LevelController reset = new LevelController(1);
        assertFalse(reset.isUnlocked(2));
        assertEquals(0, reset.getStars(1));
        assertEquals(0, reset.getScore(1));
    }

    @Test
    void unlockAllOpensEveryLevelAndClearsResults() {
        LevelController lc = new LevelController(1);
        lc.setStars(1, 3);
        lc.unlockAllLevel();
        LevelController restarted = new LevelController(1);
        for (int i = 1; i <= 16; i++) {
            assertTrue(restarted.isUnlocked(i), "level " + i);
        }
        assertEquals(0, restarted.getStars(1));
    }
}
