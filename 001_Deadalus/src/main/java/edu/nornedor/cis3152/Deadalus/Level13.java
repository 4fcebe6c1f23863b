/*
 * Runs the ballista tutorial for one level as a chain of one-shot steps, each recorded as a flag
 * in the inherited complete map so it runs only once until reset. update checks the steps in a
 * fixed order. Each step is gated on the previous step's flag plus a UI or input condition, so
 * several steps can fire in one call. counter counts update calls, and save marks when the torch
 * hint appeared, which lets the hint close itself if no Bomb is picked. reset returns the flags,
 * the counters and the input toggles to their starting values.
 */
package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.graphics.Texture;

import edu.nornedor.gdiac.assets.AssetDirectory;

public class Level13 extends LevelFactory {

    /* internal counter */
    private int counter = 0;
    /**
     * Value of counter when the torch hint was shown, so counter minus save is how many updates
     * the hint has been on screen.
     */
    private int save = 0;

    /**
     * Number of updates the torch hint stays up before autoDismiss closes it. The check uses >=,
     * so it still fires once the gap reaches or passes this value.
     */
    private final int AUTO_DISMISS_DELAY = 300;

    public Level13(AssetDirectory directory,
                  GameUIController uiController,
                  InputController input,
                  LevelLoader levelLoader,
                  GameplayController gameplay) {

        super(directory, uiController, input, levelLoader, gameplay);

        complete.put("opener", false);
        complete.put("postOpener", false);
        complete.put("swap", false);
        complete.put("addressSwap", false);
        complete.put("autoDismiss", false);
        complete.put("startWaveInfo", false);


        input.setDisablePlace(false);
        input.setDisableSprint(false);
        input.setDisableSwap(false);
        input.setDisableEnemies(false);
        input.setDisableMovement(false);
        gameplay.setDisableScrap(false);

        // Held off until the wave prompt step turns it back on.
        uiController.getWorkbenchUI().setDisableMinimapCoinsMessage(true);

    }

    /**
     * counter advances only at the end, so every step fired in one call sees the same counter
     * value.
     */
    public void update(Player avatar) {

        if (!isComplete("opener")) {
            opener();
        }

        if (!isComplete("postOpener") && isComplete("opener") && uiController.isMessageComplete()) {
            postOpener();
        }

        if (!isComplete("swap") && isComplete("postOpener") && uiController.isDisplayReady()) {
            swap();
        }

        // Selecting a Bomb in the hotbar closes the torch hint early. This check runs before
        // autoDismiss, so a selection in the same update wins and autoDismiss is skipped.
        if (!isComplete("addressSwap") && isComplete("swap") && uiController.getHotbar().select() instanceof Bomb) {
            addressSwap();
        }

        // Example: swap ran at counter 50, so save is 50. At counter 350 the gap is 300 and the
        // hint is dismissed.
        if (!isComplete("autoDismiss") && !isComplete("addressSwap") && isComplete("swap") && counter - save >=AUTO_DISMISS_DELAY) {
            autoDismiss();
        }

        // Either way of closing the torch hint leads here. The minimap coins message is re-enabled
        // just before the wave prompt appears.
        if (!isComplete("startWaveInfo") && (isComplete("addressSwap") || isComplete("autoDismiss")) && uiController.isDisplayReady()) {
            uiController.getWorkbenchUI().setDisableMinimapCoinsMessage(false);
            startWaveInfo();
        }

        counter++;

    }


    private void opener() {
        Texture portrait = directory.getEntry(
                "platform-deadalus-portrait", Texture.class);
        uiController.setDialogue(
            portrait,
            "DAEDALUS",
            new String[]{
                "At last-a weapon with a will of its own.",
                "May its aim be truer than the gods who watch me bleed."
            });
        uiController.setDisplay("BALLISTA Unlocked.");
        complete.put("opener", true);

    }

    private void postOpener() {
        uiController.addressDisplay();
        complete.put("postOpener", true);


    }

    private void swap() {
        uiController.setDisplay("Place torches near the ballista to give it vision.");
        complete.put("swap", true);
        // Starts the auto-dismiss timer for the torch hint.
        save = counter;


    }

    private void addressSwap() {
        uiController.addressDisplay();
        complete.put("addressSwap", true);

    }

    private void autoDismiss() {
        uiController.addressDisplay(2);
        complete.put("autoDismiss", true);
    }

    private void startWaveInfo() {
        uiController.setDisplay("{KEY_X} to start the wave.");
        complete.put("startWaveInfo", true);

    }

    /**
     * Restores the state the constructor set up, including both timer values, so the sequence can
     * replay from opener.
     */
    public void reset() {
        complete.put("opener", false);
        complete.put("postOpener", false);
        complete.put("swap", false);
        complete.put("addressSwap", false);
        complete.put("autoDismiss", false);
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
