/*
 * Runs the first-wave tutorial: a dialogue, timed tips about the forge and sprinting, a
 * coin-collection task, and then the first enemy wave. Steps are one-shot flags in the inherited
 * complete map, tested in order on every update. Timed steps compare counter, which rises by one
 * per update, with save, which each tip sets when it is shown. Enemies are disabled at
 * construction. They are loaded, and the wave is marked started, only once no coins remain.
 */
package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.graphics.Texture;

import edu.nornedor.gdiac.assets.AssetDirectory;

public class Level2 extends LevelFactory {

	/* previous scrap amount */
	private int prev;

    /* internal counter */
    private int counter = 0;
    /**
     * Counter value when the last timed tip appeared. postOpener, gold and workbench each set it.
     */
    private int save = 0;

	public Level2(AssetDirectory directory,
    			   GameUIController uiController,
    			   InputController input,
				   LevelLoader levelLoader,
				   GameplayController gameplay) {

        super(directory, uiController, input, levelLoader, gameplay);
		complete.put("opener", false);
		complete.put("postOpener", false);
        complete.put("spawn", false);
		complete.put("gold", false);
		complete.put("dismiss", false);
		complete.put("collect", false);
		complete.put("dismiss1", false);
		complete.put("workbench", false);
		complete.put("dismiss2", false);
		complete.put("explore", false);
		complete.put("dismiss3", false);

        input.setDisablePlace(false);
        input.setDisableSprint(false);
        input.setDisableSwap(false);
        // Enemies stay off here because dismiss1 begins the wave by loading enemies directly.
        input.setDisableEnemies(true);
		input.setDisableMovement(false);
        gameplay.setDisableScrap(false);

	}

	public void update(Player avatar) {
		if (!this.isComplete("opener")) {
			this.opener();
		}

		if (!this.isComplete("postOpener") && this.isComplete("opener") && uiController.isMessageComplete()) {
			this.postOpener();
		}


		if (!this.isComplete("spawn") && this.isComplete("postOpener")) {
			// Example: the forge tip is shown with save set to counter, say 0, so it closes at
			// counter 200. The check uses ==, which relies on counter stepping by one per update.
			if (counter- save == 200) {
				this.spawn();
			}
        }

		if (!this.isComplete("gold") && this.isComplete("spawn")) {
        	if (uiController.isDisplayReady()) {
				this.gold();
        	}
    	}

		if (!this.isComplete("dismiss") && this.isComplete("gold")) {
			if (counter- save == 200) {
				this.dismiss();
			}
		}

		if (!this.isComplete("collect") && this.isComplete("dismiss")) {
        	if (uiController.isDisplayReady()) {
				this.collect();
        	}
    	}

		// This is checked in the same update as collect, so if no coins remain the task closes at
		// once.
		if (!this.isComplete("dismiss1") && this.isComplete("collect") && gameplay.getCoins().isEmpty()) {
			this.dismiss1();
		}

		if (!this.isComplete("workbench") && this.isComplete("dismiss1")) {
        	if (uiController.isDisplayReady()) {
				this.workbench();
        	}
    	}

		if (!this.isComplete("dismiss2") && this.isComplete("workbench")) {
			// The final tip waits 300 updates instead of 200.
			if (counter- save == 300) {
				this.dismiss2();
			}
		}

        // Records the current scrap amount on each update, before counter advances.
        prev = levelLoader.getScrapManager().getCurrentScrapAmount();
		counter++;


	}


    private void opener() {
        Texture portrait = directory.getEntry(
                "platform-deadalus-portrait", Texture.class);
        uiController.setDialogue(
			portrait,
			"DAEDALUS",
			new String[]{
				"I used to craft weapons for tyrants.",
				"Just one refusal...now Hades wants my head."
			});

        complete.put("opener", true);
    }

	private void postOpener() {
		uiController.setDisplay("Standing beside the forge will reveal coins on the minimap.");
		complete.put("postOpener", true);
        save = counter;

    }

    private void spawn() {
		uiController.addressDisplay();
        complete.put("spawn", true);

    }

	private void gold() {
		uiController.setDisplay("Hold {KEY_SHIFT} + {LAYOUT_WASD} to sprint.");
		complete.put("gold", true);
        save = counter;

	}

	private void dismiss() {
		uiController.addressDisplay();
		complete.put("dismiss", true);

	}

	private void collect() {
		uiController.setDisplay("Collect all the coins.");
		complete.put("collect", true);
	}

	private void dismiss1() {
		// Finishing the coin task is what starts combat: the display is cleared, enemies are
		// loaded and the wave is flagged as started.
		uiController.addressDisplay(0);
		levelLoader.loadEnemies();
		gameplay.setWaveStarted(true);
		complete.put("dismiss1", true);
	}

	private void workbench() {
		uiController.setDisplay("Protect the Forge.");

		complete.put("workbench", true);
        save = counter;

	}

	private void dismiss2() {
		uiController.addressDisplay();
		complete.put("dismiss2", true);

	}

	private void explore() {
		uiController.setDisplay("Walk over coins to collect them, placing new traps uses coins.");
		complete.put("explore", true);

	}

	private void dismiss3() {
		uiController.addressDisplay();
		complete.put("dismiss3", true);

	}



	/**
	 * Restores the constructor state, including disabled enemies and a zeroed timer, so the
	 * tutorial replays from the dialogue.
	 */
	public void reset() {
		complete.put("opener", false);
		complete.put("postOpener", false);
        complete.put("spawn", false);
		complete.put("gold", false);
		complete.put("dismiss", false);
		complete.put("collect", false);
		complete.put("dismiss1", false);
		complete.put("workbench", false);
		complete.put("dismiss2", false);
		complete.put("explore", false);
		complete.put("dismiss3", false);

        input.setDisablePlace(false);
        input.setDisableSprint(false);
        input.setDisableSwap(false);
        input.setDisableEnemies(true);
        input.setDisableMovement(false);
        gameplay.setDisableScrap(false);
		counter = 0;
		save = 0;

	}


}
