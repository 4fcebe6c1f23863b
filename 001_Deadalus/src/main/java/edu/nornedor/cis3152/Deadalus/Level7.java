/*
 * Scripts a tutorial on fixing traps. A dialogue plays while two spikes in the level grid are set
 * dead, then a fix hint shows until the player presses fix or a delay runs out. A start-wave
 * prompt follows and is dismissed when the enemy load input is pressed. update moves through steps
 * recorded in the inherited complete map, one check per step in a fixed order. reset restores the
 * flags, input switches, minimap coins setting and counters.
 */
package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.graphics.Texture;

import edu.nornedor.gdiac.assets.AssetDirectory;

public class Level7 extends LevelFactory {
    //Counts frames and allows every message to be spaced out.
    private int counter = 0;
    private int save = 0;

    /**
     * Number of update calls the fix hint stays if the player never fixes a trap, counted from
     * save.
     */
    private final int DISMISS_DELAY  = 240;

    public Level7(AssetDirectory directory, GameUIController uiController, InputController input, LevelLoader levelLoader, GameplayController gameplay) {
        super(directory, uiController, input, levelLoader, gameplay);
        complete.put("opener", false);
        complete.put("postOpener", false);
        complete.put("autoDismiss", false);
        complete.put("spawn", false);
        complete.put("start", false);
        complete.put("address", false);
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
        if (!isComplete("postOpener") && isComplete("opener") && uiController.isMessageComplete()) {
            postOpener();
        }
        // Only the first of this and the fix check fires; either one leads to the start step.
        if (!isComplete("autoDismiss") && !isComplete("spawn") && isComplete("postOpener") && (counter - save) >= DISMISS_DELAY) {
            autoDismiss();
        }
        if (!isComplete("spawn") && !isComplete("autoDismiss") && isComplete("postOpener") && input.isFixPressed()) {
            spawn();
        }
        // Either branch of the fix hint leads here, and the minimap coins message is enabled only
        // as the start prompt is about to show.
        if (!isComplete("start") && (isComplete("spawn") || isComplete("autoDismiss")) && uiController.isDisplayReady()) {
            uiController.getWorkbenchUI().setDisableMinimapCoinsMessage(false);
            start();
        }
        // The last step waits on the enemy load input rather than a timer.
        if (!isComplete("address") && isComplete("start") && input.getEnemyLoadPressed()) {
            address();
        }
        counter++;
    }

    private void opener() {
        Texture portrait = directory.getEntry("platform-deadalus-portrait", Texture.class);
        String [] lines = {"Icarus sleeps soundly-for now.", "He does not see what I see in these halls. I pray he never will."};
        uiController.setDialogue(portrait, "DAEDALUS", lines);

        // Requires those grid cells, indexed row then column, to hold Spike objects; any other
        // obstacle type there makes the cast throw.
        Spike spike1 = (Spike) levelLoader.getGrid()[33][28];
        Spike spike2 = (Spike) levelLoader.getGrid()[28][34];
        spike1.setDead();
        spike2.setDead();

        complete.put("opener", true);
    }

    private void postOpener() {
        String line = "Press {KEY_F} to fix broken traps.";
        uiController.setDisplay(line);
        complete.put("postOpener", true);
        // Starts the DISMISS_DELAY window: with save at 100, autoDismiss can fire from counter
        // 340.
        save = counter;
    }

    private void autoDismiss() {
        uiController.addressDisplay();
        complete.put("autoDismiss", true);
    }

    private void spawn() {
        // Dismiss right away once a trap is fixed
        uiController.addressDisplay(0f);
        complete.put("spawn", true);
    }

    private void start() {
        String line = "{KEY_X} to start the wave.";
        uiController.setDisplay(line);
        complete.put("start", true);
    }

    private void address() {
        uiController.addressDisplay();
        complete.put("address", true);
    }

    /**
     * Clearing opener lets the spikes be set dead again on replay, and zeroing counter and save
     * restarts the fix-hint delay.
     */
    @Override
    public void reset() {
        complete.put("opener", false);
        complete.put("postOpener", false);
        complete.put("autoDismiss", false);
        complete.put("spawn", false);
        complete.put("start", false);
        complete.put("address", false);
        input.setDisablePlace(false);
        input.setDisableSprint(false);
        input.setDisableSwap(false);
        input.setDisableEnemies(false);
        input.setDisableMovement(false);
        gameplay.setDisableScrap(false);
        uiController.getWorkbenchUI().setDisableMinimapCoinsMessage(true);
        counter = 0;
        save = 0;
    }
}
