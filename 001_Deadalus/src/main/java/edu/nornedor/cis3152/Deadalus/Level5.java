/*
 * Scripts the tutorial that unlocks the torch: a dialogue with an unlock notice, a hint for
 * switching item slots, a timed note on how torches slow enemies, then a start-wave prompt. update
 * checks each step in order every call and marks it done in the inherited complete map. It moves
 * on when the dialogue finishes, when the display is ready, when the selected slot reads 1, or
 * when a count of calls passes. reset puts the steps, input switches and counters back to their
 * start.
 */
package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.graphics.Texture;

import edu.nornedor.gdiac.assets.AssetDirectory;

public class Level5 extends LevelFactory {
    //Counts frames and allows every message to be spaced out.
    private int counter = 0;
    private int save = 0;

    public Level5(AssetDirectory directory, GameUIController uiController, InputController input, LevelLoader levelLoader, GameplayController gameplay) {
        super(directory, uiController, input, levelLoader, gameplay);
        complete.put("opener", false);
        complete.put("post", false);
        complete.put("postOpener", false);
        complete.put("oneandtwo", false);
        complete.put("slowEnemiesInfo", false);
        complete.put("dismissSlowInfo", false);
        complete.put("startWaveInfo", false);
        input.setDisablePlace(false);
        input.setDisableSprint(false);
        input.setDisableSwap(false);
        input.setDisableEnemies(false);
        input.setDisableMovement(false);
        gameplay.setDisableScrap(false);
        uiController.getWorkbenchUI().setDisableMinimapCoinsMessage(true);
    }

    @Override
    public void update(Player avatar) {
        if (!isComplete("opener")) {
            opener();
        }
        if (!isComplete("post") && isComplete("opener") && uiController.isMessageComplete()) {
            post();
        }
        if (!isComplete("postOpener") && isComplete("post") && uiController.isDisplayReady()) {
            postOpener();
        }
        // Fires when the selected slot reads 1, not on any key press. If the slot is already 1
        // when postOpener runs just above, the hint is dismissed in that same call.
        if (!isComplete("oneandtwo") && isComplete("postOpener") && input.getSelectedSlot() == 1) {
            oneandtwo();
        }
        if (!isComplete("slowEnemiesInfo") && isComplete("oneandtwo") && uiController.isDisplayReady()) {
            slowEnemiesInfo();
            // save is taken right after the note is set, so the dismiss check below waits 300
            // calls from this point.
            save = counter;
        }
        // Worked case: a note set at counter 120 is dismissed at counter 420.
        if (isComplete("slowEnemiesInfo") && !isComplete("dismissSlowInfo") && counter - save >= 300) {
            dismissSlowInfo();
        }
        if (!isComplete("startWaveInfo") && isComplete("dismissSlowInfo") && uiController.isDisplayReady()) {
            startWaveInfo();
        }
        counter++;
    }

    private void opener() {
        // The dialogue and the unlock notice are set in one call; post dismisses the notice only
        // after the dialogue reports complete.
        Texture portrait = directory.getEntry("platform-deadalus-portrait", Texture.class);
        String [] lines = {"Whatever hides in the dark slows when I give it shape...", "May the forge grant me this power of the Torch."};
        uiController.setDialogue(portrait, "DAEDALUS", lines);
        String line = "TORCH Unlocked.";
        uiController.setDisplay(line);
        complete.put("opener", true);
    }

    private void post() {
        uiController.addressDisplay();
        complete.put("post", true);
    }

    private void postOpener() {
        String line = "Press {KEY_1} or {KEY_2} to switch between item slots.";
        uiController.setDisplay(line);
        complete.put("postOpener", true);
    }

    private void oneandtwo() {
        uiController.addressDisplay(0f);
        complete.put("oneandtwo", true);
    }

    private void slowEnemiesInfo() {
        String line = "Enemies are slowed by 50% when illuminated by a torch.";
        uiController.setDisplay(line);
        complete.put("slowEnemiesInfo", true);
    }


    private void dismissSlowInfo() {
        uiController.addressDisplay(2f);
        complete.put("dismissSlowInfo", true);
    }


    /**
     * Final step of the script; this class does not read the X key itself.
     */
    private void startWaveInfo() {
        String line = "Press {KEY_X} to start the wave.";
        uiController.setDisplay(line);
        complete.put("startWaveInfo", true);
    }

    /**
     * Same setup as the constructor, plus zeroed counter and save so the 300-call wait restarts on
     * replay.
     */
    @Override
    public void reset() {
        complete.put("opener", false);
        complete.put("post", false);
        complete.put("postOpener", false);
        complete.put("oneandtwo", false);
        complete.put("slowEnemiesInfo", false);
        complete.put("dismissSlowInfo", false);
        complete.put("startWaveInfo", false);
        input.setDisablePlace(false);
        input.setDisableSprint(false);
        input.setDisableSwap(false);
        input.setDisableEnemies(false);
        input.setDisableMovement(false);
        uiController.getWorkbenchUI().setDisableMinimapCoinsMessage(true);
        gameplay.setDisableScrap(false);
        counter = 0;
        save = 0;
    }
}
