/*
 * Runs level 10's short script: a dialogue, then a prompt to start the wave with X, then the spawn
 * stage once the player asks for the wave. Each stage fires once from update and is recorded in
 * the inherited complete map. All input restrictions are lifted from the start, but the minimap
 * coins message stays off until spawn.
 */
package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.graphics.Texture;

import edu.nornedor.gdiac.assets.AssetDirectory;

public class Level10 extends LevelFactory {

    public Level10(AssetDirectory directory, GameUIController uiController, InputController input, LevelLoader levelLoader, GameplayController gameplay) {
        super(directory, uiController, input, levelLoader, gameplay);
        this.complete.put("opener", false);
        this.complete.put("postOpener", false);
        this.complete.put("spawn", false);

        // set up disables
        input.setDisablePlace(false);
        input.setDisableSprint(false);
        input.setDisableSwap(false);
        input.setDisableEnemies(false);
        input.setDisableMovement(false);
        gameplay.setDisableScrap(false);
        uiController.getWorkbenchUI().setDisableMinimapCoinsMessage(true);
    }

    public void update(Player avatar) {
        // opening - always starts as false
        if (!isComplete("opener")) {
            opener();
        }
        // post opening after messages end
        if (!isComplete("postOpener") && isComplete("opener") && uiController.isMessageComplete()) {
            postOpener();
        }
        // spawn wave 10
        if (!isComplete("spawn") && isComplete("postOpener") && input.getEnemyLoadPressed()) {
            // getEnemyLoadPressed is true on the frame X is first pressed, and only while enemies
            // are not disabled.
            spawn();
        }

    }

    private void opener() {
        Texture img = directory.getEntry("platform-deadalus-portrait", Texture.class);

        uiController.setDialogue(img, "DAEDALUS", new String[]{
                "Hades wanted a key to domination.",
                "He asked me for a weapon-one capable of overthrowing Olympus.",
        });
        complete.put("opener", true);
    }

    private void postOpener() {
        uiController.setDisplay("{KEY_X} to start the wave.");
        complete.put("postOpener", true);
    }

    private void spawn() {
        // Turns the minimap coins message on and passes the wave prompt to addressDisplay.
        uiController.getWorkbenchUI().setDisableMinimapCoinsMessage(false);
        uiController.addressDisplay(0);
        complete.put("spawn", true);
    }

    /**
     * Clears the three stage flags so the dialogue and X prompt replay, and sets the same input
     * and scrap toggles as the constructor.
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
