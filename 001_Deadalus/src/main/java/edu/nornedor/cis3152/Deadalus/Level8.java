/*
 * Level8 runs a tutorial script one step at a time, driven by repeated update calls: it shows a
 * dialogue, announces a bomb unlock, prompts a trap swap at the forge and then asks the player to
 * start the wave. Each step is a key in the inherited complete map, and each can run only once the
 * step before it is done and its UI or input condition holds. After the swap prompt, the prompt is
 * dismissed either by selecting a Bomb in the hotbar or after a fixed number of update calls,
 * whichever comes first. reset restores every flag, the input toggles and both counters so the
 * script can replay.
 */
package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.graphics.Texture;

import edu.nornedor.gdiac.assets.AssetDirectory;

public class Level8 extends LevelFactory{
    /**
     * Counts update calls since construction or reset; save holds its value at the moment the swap
     * prompt appeared, so counter - save is the number of calls the prompt has been showing.
     */
    private int counter = 0;
    private int save = 0;
    /**
     * Measured in update calls, not seconds: if swap() ran when counter was 120, autoDismiss can
     * fire once counter reaches 420.
     */
    private final int AUTO_DISMISS_DELAY = 300;

    public Level8(AssetDirectory directory, GameUIController uiController,
                  InputController input, LevelLoader levelLoader,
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
        uiController.getWorkbenchUI().setDisableMinimapCoinsMessage(true);
    }

    /**
     * Checks run in order within one call, so a step finishing here can let the next step fire in
     * the same call if its UI condition already holds.
     */
    @Override
    public void update(Player avatar) {
        if(!isComplete("opener"))
            opener();
        if(!isComplete("postOpener") && isComplete("opener") && uiController.isMessageComplete())
            postOpener();
        if(!isComplete("swap") && isComplete("postOpener") && uiController.isDisplayReady())
            swap();
        if(!isComplete("addressSwap") && isComplete("swap")
                && uiController.getHotbar().select() instanceof Bomb)
            addressSwap();
        // Fires only while addressSwap is still false; once the player selects a Bomb, the timed
        // dismissal is skipped for good.
        if(!isComplete("autoDismiss") && !isComplete("addressSwap") && isComplete("swap")
                && counter - save >= AUTO_DISMISS_DELAY)
            autoDismiss();
        // Either way of clearing the swap prompt leads here, and the minimap coins message is
        // re-enabled just before the wave prompt.
        if(!isComplete("startWaveInfo") && (isComplete("addressSwap") || isComplete("autoDismiss"))
                && uiController.isDisplayReady()) {
            uiController.getWorkbenchUI().setDisableMinimapCoinsMessage(false);
            startWaveInfo();
        }
        counter++;
    }

    private void opener(){
        Texture portrait = directory.getEntry("platform-deadalus-portrait", Texture.class);
        uiController.setDialogue(portrait,"DAEDALUS",
                new String[]{"I hear their footsteps from all directions. I know I have something in that forge.",
                        "Precision is a luxury I no longer have..."});
        uiController.setDisplay("BOMB Unlocked.");
        complete.put("opener", true);
    }
    private void postOpener(){
        uiController.addressDisplay();
        complete.put("postOpener", true);
    }

    private void swap(){
        uiController.setDisplay("At the forge, Press {KEY_Q} to swap equipped traps.");
        complete.put("swap", true);
        // Starts the auto-dismiss clock from this call; without it, counter - save would include
        // every call made before the prompt appeared.
        save = counter;
    }

    private void addressSwap() {
        uiController.addressDisplay(0);
        complete.put("addressSwap", true);
    }

    private void autoDismiss() {
        uiController.addressDisplay(2.0f);
        complete.put("autoDismiss",true);
    }

    private void startWaveInfo(){
        uiController.setDisplay("{KEY_X} to start the wave.");
        complete.put("startWaveInfo", true);
    }

    @Override
    public void reset(){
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

        // Both counters must return to zero together, or a replay would compare against a stale
        // save and dismiss the swap prompt early.
        counter = 0;
        save = 0;
    }
}
