/*
 * Scripts the first level's tutorial as a chain of one-shot stages kept in the inherited complete
 * map. Each stage runs from update when its guard holds, then marks its key true so it never
 * repeats. update is meant to run once per frame: it reads the avatar, the shared InputController
 * and the UI controller, and counter counts those calls to time the protect message. The
 * constructor and reset block placing, item swapping and wave starting until the stages lift them
 * again.
 */
package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.graphics.Texture;

import edu.nornedor.gdiac.assets.AssetDirectory;

public class Level1 extends LevelFactory {
    /**
     * Number of update calls so far; it goes up by one at the end of each call.
     */
    private int counter = 0;
    /**
     * Value of counter on the call in which the protect message was shown.
     */
    private int save = 0;

    public Level1(AssetDirectory directory, GameUIController uiController, InputController input, LevelLoader levelLoader, GameplayController gameplay) {
        super(directory, uiController, input, levelLoader, gameplay);
        this.complete.put("opener", false);
        this.complete.put("postOpener", false);
        this.complete.put("moving", false);
        this.complete.put("alert", false);
        this.complete.put("placeSpike", false);
        this.complete.put("protect", false);
        this.complete.put("dismissProtect", false);
        this.complete.put("run", false);
        this.complete.put("running", false);
        this.complete.put("actualSwap", false);
        this.complete.put("disableSwap", false);

        // set up disables
        input.setDisablePlace(true);
        input.setDisableSwap(true);
        input.setDisableEnemies(true);
        gameplay.setDisableScrap(true);
        uiController.getWorkbenchUI().setDisableMinimapCoinsMessage(true);
    }

    /**
     * Checks every stage guard in order on each call, so several stages can fire in one call when
     * an earlier stage makes a later guard true. alert depends only on the avatar passing x 16 and
     * a ready display, not on the movement stages.
     */
    public void update(Player avatar) {
        // opening - always starts as false
        if (!isComplete("opener")) {
            opener();
        }
        // post opening after messages end
        if (!isComplete("postOpener") && isComplete("opener") && uiController.isMessageComplete()) {
            postOpener();
        }
        // isMoving for player
        if (!isComplete("moving") && isComplete("postOpener") && avatar.isMoving()) {
            moving();
        }
        // position alert for user
        if (avatar.getPosition().x > 16 && !isComplete("alert") && uiController.isDisplayReady()) {
            alert();
        }
        // placing spike
        if (input.spacePressed() && !isComplete("placeSpike") && isComplete("alert")) {
            // spacePressed reads the build key without the place disable or an edge check, so the
            // alert guard is what stops an early press from counting.
            placeSpike();
        }
        // protect the forge
        if (!isComplete("protect") && isComplete("placeSpike") && uiController.isDisplayReady()) {
            protect();
            // Remembers the frame so dismissProtect waits 180 calls; for example, protect at
            // counter 500 means dismissal at counter 680.
            save = counter;
        }
        // dismiss protect
        if (isComplete("protect") && !isComplete("dismissProtect") && counter - save >= 180) {
            // Fires once counter is at least 180 past save.
            dismissProtect();
        }
        // run from the enemy
        if (!isComplete("run") && isComplete("dismissProtect") && uiController.isDisplayReady()) {
            run();
        }
        // keep running
        if (isComplete("run") && !isComplete("running") && avatar.isSprinting()) {
            running();
        }
        // lift all input restrictions once the spike is placed
        if (isComplete("placeSpike")) {
            // Runs on every call after the spike is placed, so any disable set elsewhere is lifted
            // again on the next call.
            resetDisables();
        }

        // Incremented after all checks, so save holds the counter value of the very call in which
        // protect ran.
        counter++;
    }

    private void opener() {
        Texture img = directory.getEntry("platform-deadalus-portrait", Texture.class);
        uiController.setDialogue(img, "DAEDALUS", new String[]{
                "The Forge...Hades knows this is what gives me my power to build.",
                "What's that down the corridor?",
        });
        complete.put("opener", true);
    }

    private void postOpener() {
        String displayText = "Press {LAYOUT_WASD} to move.";
        uiController.setDisplay(displayText);
        complete.put("postOpener", true);
    }

    private void moving() {
        uiController.addressDisplay(0);
        complete.put("moving", true);
    }

    private void alert() {
        uiController.setDisplay("Press {KEY_SPACE} to place down a spike.");
        complete.put("alert", true);
        // Lets isBuildModePressed report the space press from now on.
        input.setDisablePlace(false);
    }

    private void placeSpike() {
        uiController.addressDisplay(0);
        // The tutorial loads enemies and marks the wave started only here, on the first space
        // press after the alert.
        levelLoader.loadEnemies();
        gameplay.setWaveStarted(true);
        complete.put("placeSpike", true);
        input.setDisableSprint(false);
        input.setDisableMovement(false);
    }

    private void protect() {
        uiController.setDisplay("Protect the Forge.");
        complete.put("protect", true);
    }

    private void dismissProtect() {
        uiController.addressDisplay(3);
        complete.put("dismissProtect", true);
    }

    private void run() {
        uiController.setDisplay("");
        complete.put("run", true);
    }

    private void running() {
        uiController.addressDisplay();
        complete.put("running", true);
    }

    private void swapDisplay() {
        complete.put("swapDisplay", true);
    }

    private void actualSwap() {
        uiController.addressDisplay();
        input.setDisablePlace(false);
        complete.put("actualSwap", true);
    }

    private void disableSwap() {
        input.setDisableSwap(true);
        complete.put("disableSwap", true);
    }

    /**
     * Clears every input disable; scrap and the minimap coins message are not touched here.
     */
    private void resetDisables() {
        input.setDisablePlace(false);
        input.setDisableSwap(false);
        input.setDisableSprint(false);
        input.setDisableMovement(false);
        input.setDisableEnemies(false);
    }

    /**
     * Puts the tutorial back to its start. All stage flags become false, the constructor's
     * disables are set again, and both counters go to zero so the protect timing restarts.
     */
    public void reset() {
        this.complete.put("opener", false);
        this.complete.put("postOpener", false);
        this.complete.put("moving", false);
        this.complete.put("alert", false);
        this.complete.put("placeSpike", false);
        this.complete.put("protect", false);
        this.complete.put("dismissProtect", false);
        this.complete.put("run", false);
        this.complete.put("running", false);
        this.complete.put("actualSwap", false);
        this.complete.put("disableSwap", false);

        // set up disables
        input.setDisablePlace(true);
        input.setDisableSwap(true);
        input.setDisableEnemies(true);
        gameplay.setDisableScrap(true);
        uiController.getWorkbenchUI().setDisableMinimapCoinsMessage(true);
        counter = 0;
        save = 0;
    }
}
