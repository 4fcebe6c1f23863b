/*
 * Runs this level's short intro: a Daedalus dialogue, then a wave-start prompt once the dialogue
 * is done, then closing that prompt when the enemy-load input is pressed. Each step is a one-shot
 * flag in the inherited complete map. The flags are checked in order on every update, so a step
 * runs only after the previous flag is set and never twice until reset. The minimap coins message
 * stays disabled from construction until the spawn step.
 */
package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.graphics.Texture;

import edu.nornedor.gdiac.assets.AssetDirectory;

public class Level14 extends LevelFactory {

	public Level14(AssetDirectory directory,
				   GameUIController uiController,
				   InputController input,
			 	   LevelLoader levelLoader,
				   GameplayController gameplay) {

        super(directory, uiController, input, levelLoader, gameplay);

        complete.put("opener", false);
		complete.put("postOpener", false);
        complete.put("spawn", false);

        input.setDisablePlace(false);
        input.setDisableSprint(false);
        input.setDisableSwap(false);
        input.setDisableEnemies(false);
        input.setDisableMovement(false);
        gameplay.setDisableScrap(false);

        uiController.getWorkbenchUI().setDisableMinimapCoinsMessage(true);

	}

    public void update(Player avatar) {

        if (!isComplete("opener")) {
            opener();
        }

        if (!isComplete("postOpener") && isComplete("opener") && uiController.isMessageComplete()) {
			postOpener();
		}

        // The enemy-load press only counts after the prompt is shown. Pressing it earlier does
        // nothing here.
        if (!isComplete("spawn") && isComplete("postOpener") && input.getEnemyLoadPressed()) {
            spawn();
        }

	}


    private void opener() {
        Texture portrait = directory.getEntry(
                "platform-deadalus-portrait", Texture.class);
        uiController.setDialogue(
            portrait,
            "DAEDALUS",
            new String[]{
                "This place twists more than stone-it gnaws at the soul.",
                "If I cannot escape with Icarus...then I will build a path to the sky for him alone."
            });

        complete.put("opener", true);
    }

	private void postOpener() {
		uiController.setDisplay("{KEY_X} to start the wave.");
		complete.put("postOpener", true);

    }

    /**
     * Re-enables the minimap coins message that has been held off since construction, then closes
     * the wave prompt.
     */
    private void spawn() {
		uiController.getWorkbenchUI().setDisableMinimapCoinsMessage(false);
        uiController.addressDisplay(0f);
        complete.put("spawn", true);

    }

    /**
     * Clears the three flags and re-enables all input toggles and scrap, so update replays from
     * the dialogue.
     */
    public void reset() {
        complete.put("opener", false);
		complete.put("postOpener", false);
        complete.put("spawn", false);

        input.setDisablePlace(false);
        input.setDisableSprint(false);
        input.setDisableSwap(false);
        input.setDisableEnemies(false);
        input.setDisableMovement(false);
		gameplay.setDisableScrap(false);

    }


}
