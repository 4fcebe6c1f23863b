/*
 * Plays a dialogue, then two timed hints about wraiths, then the wave prompt. The steps are
 * one-shot flags in the inherited complete map, tested in order on each update. counter counts
 * update calls, and save is set to counter whenever a hint appears, so each hint closes exactly
 * 300 updates after it was shown. After the second hint closes and the display is ready, the
 * minimap coins message is enabled and the wave prompt is shown.
 */
package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.graphics.Texture;

import edu.nornedor.gdiac.assets.AssetDirectory;

public class Level17 extends LevelFactory {

    /* internal counter */
    private int counter = 0;
    /**
     * Counter value when the current hint appeared. postOpener and wraith each overwrite it.
     */
    private int save = 0;

	public Level17(AssetDirectory directory,
				   GameUIController uiController,
				   InputController input,
			 	   LevelLoader levelLoader,
				   GameplayController gameplay) {

        super(directory, uiController, input, levelLoader, gameplay);


        complete.put("opener", false);
        complete.put("postOpener", false);
        complete.put("dismiss", false);
        complete.put("wraith", false);
        complete.put("dismiss1", false);
        complete.put("startWaveInfo", false);

        input.setDisablePlace(false);
        input.setDisableSprint(false);
        input.setDisableSwap(false);
        input.setDisableEnemies(false);
        input.setDisableMovement(false);
        gameplay.setDisableScrap(false);
	}

    public void update(Player avatar) {

        if (!isComplete("opener")) {
            opener();
        }

        if (!isComplete("postOpener") && isComplete("opener") && uiController.isMessageComplete()) {
			postOpener();
		}

        // The check uses ==, so the gap must hit exactly 300. This works because counter grows by
        // one per update and postOpener is already done. Example: a hint shown at counter 40
        // closes at counter 340.
        if (!isComplete("dismiss") && isComplete("postOpener") && counter - save == 300) {
            dismiss();
        }

        if (!isComplete("wraith") && isComplete("dismiss") && uiController.isDisplayReady()) {
            wraith();
        }

        // Reuses the same timer for the second hint, since wraith moved save to that hint's start.
        if (!isComplete("dismiss1") && isComplete("wraith") && counter - save == 300) {
            dismiss1();
        }

        if (!isComplete("startWaveInfo") && isComplete("dismiss1") && uiController.isDisplayReady()) {
            startWaveInfo();
        }


		// Incremented after all checks, so every step fired in one call shares the same counter
		// value.
		counter++;
	}


    private void opener() {
        Texture portrait = directory.getEntry(
                "platform-deadalus-portrait", Texture.class);
        uiController.setDialogue(
            portrait,
            "DAEDALUS",
            new String[]{
                "I must be hallucinating...",
                "Echoes of familiar faces, ridden in the walls..."
            });

        complete.put("opener", true);
    }

	private void postOpener() {
        uiController.setDisplay("Wraiths can phase through walls and will break your traps.");
		complete.put("postOpener", true);
        save = counter;

    }

    private void dismiss() {
        uiController.addressDisplay();
        complete.put("dismiss", true);
    }

    private void wraith() {
        uiController.setDisplay("The light from your torches will dispel them.");
        complete.put("wraith", true);
        save = counter;
    }

    private void dismiss1() {
        uiController.addressDisplay();
        complete.put("dismiss1", true);
    }

    private void startWaveInfo() {
        // Enables the minimap coins message at the same moment the wave prompt appears.
        uiController.getWorkbenchUI().setDisableMinimapCoinsMessage(false);
        uiController.setDisplay("{KEY_X} to start the wave.");
        complete.put("startWaveInfo", true);

    }


    /**
     * Restores the constructor state and zeroes both timer values, so both hints are timed afresh
     * on replay.
     */
    public void reset() {

        complete.put("opener", false);
        complete.put("postOpener", false);
        complete.put("dismiss", false);
        complete.put("wraith", false);
        complete.put("dismiss1", false);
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
