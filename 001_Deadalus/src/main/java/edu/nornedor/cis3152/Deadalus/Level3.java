/*
 * Runs a one-time tutorial script for this level, one step per update call. Each step is guarded
 * by its entry in the inherited complete map, so it runs once and only after the step before it.
 * The chain moves on when the dialogue finishes, when the display is ready, after a count of
 * calls, or when the X key is held. counter rises once per update and save marks when the current
 * timed message began, so counter - save is the number of calls elapsed. reset returns the map,
 * input switches and both counters to their starting values so the script can replay.
 */
package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;

import edu.nornedor.gdiac.assets.AssetDirectory;

public class Level3 extends LevelFactory {
    //Counts frames and allows every message to be spaced out.
    private int counter = 0;
    /**
     * Value of counter when the last timed step began; every timed check in update measures from
     * it.
     */
    private int save = 0;
    private boolean waveStarted = false;


    /**
     * Registers every script step as not done and turns on placing, sprinting, swapping, enemies,
     * movement and scrap, while the minimap coins message stays disabled until the wave is
     * started.
     */
    public Level3(AssetDirectory directory, GameUIController uiController, InputController input, LevelLoader levelLoader, GameplayController gameplay) {
        super(directory, uiController, input, levelLoader, gameplay);
        complete.put("opener", false);
        complete.put("spawnPoints", false);
        complete.put("dismiss1", false);
        complete.put("placeTrapInfo", false);
        complete.put("dismiss2", false);
        complete.put("coinEnemyInfo", false);
        complete.put("dismiss3", false);
        complete.put("startWaveInfo", false);
        complete.put("waveStarted", false);
        complete.put("waveIndicator", false);
        complete.put("dismissWaveIndicator", false);
        input.setDisablePlace(false);
        input.setDisableSprint(false);
        input.setDisableSwap(false);
        input.setDisableEnemies(false);
        input.setDisableMovement(false);
        gameplay.setDisableScrap(false);
        uiController.getWorkbenchUI().setDisableMinimapCoinsMessage(true);
    }

    /**
     * Checks run top to bottom in one call, so a step completed above can let a later one fire in
     * the same call. For example, once opener runs, spawnPoints may follow at once if the dialogue
     * already reports complete.
     */
    @Override
    public void update(Player avatar) {
        if (!isComplete("opener")) {
            opener();
        }
        if (!isComplete("spawnPoints") && isComplete("opener") && uiController.isMessageComplete()) {
            spawnPoints();
        }
        // Equality is enough because counter rises by exactly one per call and save was set when
        // spawnPoints ran: spawnPoints at counter 400 makes this fire at counter 650.
        if (!isComplete("dismiss1") && isComplete("spawnPoints") && counter - save == 250) {
            dismiss1();
        }
        if (!isComplete("placeTrapInfo") && isComplete("dismiss1") && uiController.isDisplayReady()) {
            placeTrapInfo();
        }
        if (!isComplete("dismiss2") && isComplete("placeTrapInfo") && counter - save == 250) {
            dismiss2();
        }
        if (!isComplete("coinEnemyInfo") && isComplete("dismiss2") && uiController.isDisplayReady()) {
            coinEnemyInfo();
        }
        if (!isComplete("dismiss3") && isComplete("coinEnemyInfo") && counter - save == 250) {
            dismiss3();
        }
        if (!isComplete("startWaveInfo") && isComplete("dismiss3") && uiController.isDisplayReady()) {
            startWaveInfo();
        }
        // The key is polled each call rather than caught as an event, so the wave step fires on
        // the first update that finds X held.
        if (!isComplete("waveStarted") && isComplete("startWaveInfo") && Gdx.input.isKeyPressed(Input.Keys.X)) {
            uiController.getWorkbenchUI().setDisableMinimapCoinsMessage(false);
            waveJustStarted();
        }
        // Measured from the save taken in waveJustStarted, so the wave-bar hint appears 150 calls
        // after X was first seen held.
        if (isComplete("waveStarted") && !isComplete("waveIndicator") && counter - save == 150) {
            waveIndicator();
            save = counter;
        }
        // save is retaken when the indicator shows, so this waits 300 calls from the moment the
        // wave-bar hint appeared.
        if (isComplete("waveIndicator") && !isComplete("dismissWaveIndicator") && counter - save >= 300) {
            dismissWaveIndicator();
        }
        counter++;
    }

    private void opener() {
        Texture portrait = directory.getEntry("platform-deadalus-portrait", Texture.class);
        String [] lines = {"I must prepare. There are more coming."};
        uiController.setDialogue(portrait, "DAEDALUS", lines);
        complete.put("opener", true);
    }

    private void spawnPoints() {
        String line = "Enemy wave spawn points are marked on the minimap.";
        uiController.setDisplay(line);
        complete.put("spawnPoints", true);
        // Taking save here makes the 250-call display time count from the moment this message is
        // set.
        save = counter;
    }

    private void dismiss1() {
        uiController.addressDisplay(1.75f);
        complete.put("dismiss1", true);
    }

    private void placeTrapInfo() {
        String line = "Place traps before starting the wave to prepare your defenses.";
        uiController.setDisplay(line);
        complete.put("placeTrapInfo", true);
        save = counter;
    }

    private void dismiss2() {
        uiController.addressDisplay(2.0f);
        complete.put("dismiss2", true);
    }

    private void coinEnemyInfo() {
        String line = "Coins and enemies will begin spawning after the wave starts.";
        uiController.setDisplay(line);
        complete.put("coinEnemyInfo", true);
        save = counter;
    }

    private void dismiss3() {
        uiController.addressDisplay();
        complete.put("dismiss3", true);
    }

    private void startWaveInfo() {
        String line = "Press {KEY_X} to start the wave, when you're ready.";
        uiController.setDisplay(line);
        complete.put("startWaveInfo", true);
    }

    private void waveJustStarted() {
        uiController.addressDisplay();
        complete.put("waveStarted", true);
        save = counter; // Update the timer reference when wave starts
    }

    private void waveIndicator() {
        String line = "The bar at the top indicates how many enemies remain in all waves.";
        uiController.setDisplay(line);
        complete.put("waveIndicator", true);
        save = counter;
    }


    private void dismissWaveIndicator() {
        uiController.addressDisplay(5f);
        complete.put("dismissWaveIndicator", true);
    }

    /**
     * Mirrors the constructor and also zeroes counter and save, so a replay measures its delays
     * from the new start.
     */
    @Override
    public void reset() {
        complete.put("opener", false);
        complete.put("spawnPoints", false);
        complete.put("dismiss1", false);
        complete.put("placeTrapInfo", false);
        complete.put("dismiss2", false);
        complete.put("coinEnemyInfo", false);
        complete.put("dismiss3", false);
        complete.put("startWaveInfo", false);
        complete.put("waveStarted", false);
        complete.put("waveIndicator", false);
        complete.put("dismissWaveIndicator", false);
        input.setDisablePlace(false);
        input.setDisableSprint(false);
        input.setDisableSwap(false);
        input.setDisableEnemies(false);
        input.setDisableMovement(false);
        gameplay.setDisableScrap(false);
        uiController.getWorkbenchUI().setDisableMinimapCoinsMessage(true);
        counter = 0;
        save = 0;
        waveStarted = false;
    }
}
