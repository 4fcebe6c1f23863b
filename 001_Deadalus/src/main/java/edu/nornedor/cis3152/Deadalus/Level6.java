/*
 * Scripts a short tutorial on armored skeletons: a dialogue, then a timed notice, then a
 * start-wave prompt. update advances one step at a time through flags in the inherited complete
 * map. It waits for the dialogue to finish, then for 300 update calls, then for a ready display.
 * reset restores the flags, input switches and counters.
 */
package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.graphics.Texture;

import edu.nornedor.gdiac.assets.AssetDirectory;

public class Level6 extends LevelFactory {
    //Counts frames and allows every message to be spaced out.
    private int counter = 0;
    private int save = 0;

    public Level6(AssetDirectory directory, GameUIController uiController, InputController input, LevelLoader levelLoader, GameplayController gameplay) {
        super(directory, uiController, input, levelLoader, gameplay);
        complete.put("opener", false);
        complete.put("postOpener", false);
        complete.put("dismiss", false);
        complete.put("startWaveInfo", false);
        
        // This class sets the minimap coins message flag only in startWaveInfo, to enable it; the
        // constructor and reset leave it as it was.
        input.setDisablePlace(false);
        input.setDisableSprint(false);
        input.setDisableSwap(false);
        input.setDisableEnemies(false);
        input.setDisableMovement(false);
        gameplay.setDisableScrap(false);
    }

    @Override
    public void update(Player avatar) {
        if (!isComplete("opener")) {
            opener();
        }
        if (!isComplete("postOpener") && isComplete("opener") && uiController.isMessageComplete()) {
            postOpener();
        }
        // Exact equality works because save is set in postOpener and counter rises by one per
        // call: a notice set at 50 is dismissed at 350.
        if (!isComplete("dismiss") && isComplete("postOpener") && counter - save == 300) {
            dismiss();
        }
        if (!isComplete("startWaveInfo") && isComplete("dismiss") && uiController.isDisplayReady()) {
            startWaveInfo();
        }
        counter++;
    }

    private void opener() {
        Texture portrait = directory.getEntry("platform-deadalus-portrait", Texture.class);
        String [] lines = {"These new ones do not see me. Or perhaps they do-and simply do not care.", "Something has given them purpose beyond death."};
        uiController.setDialogue(portrait, "DAEDALUS", lines);
        complete.put("opener", true);
    }

    private void postOpener() {
        String line = "Armored skeletons ignore you and go straight for the Forge.";
        uiController.setDisplay(line);
        complete.put("postOpener", true);
        // Marks the start of the 300-call display window checked in update.
        save = counter;
    }

    private void dismiss() {
        uiController.addressDisplay();
        complete.put("dismiss", true);
    }

    private void startWaveInfo() {
        uiController.getWorkbenchUI().setDisableMinimapCoinsMessage(false);
        String line = "{KEY_X} to start the wave.";
        uiController.setDisplay(line);
        complete.put("startWaveInfo", true);
    }


    /**
     * Zeroing counter and save makes the 300-call wait restart on replay.
     */
    @Override
    public void reset() {
        complete.put("opener", false);
        complete.put("postOpener", false);
        complete.put("dismiss", false);
        complete.put("startWaveInfo", false);
        input.setDisablePlace(false);
        input.setDisableSprint(false);
        input.setDisableSwap(false);
        input.setDisableEnemies(false);
        input.setDisableMovement(false);
        gameplay.setDisableScrap(false);
        counter = 0;
        save = 0;
    }
}
