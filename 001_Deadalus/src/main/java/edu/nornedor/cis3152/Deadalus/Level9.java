/*
 * Level9 runs a camera tutorial: a dialogue, then a prompt to click the minimap, then a prompt to
 * reset the camera with R, and it finishes when the enemy load input is pressed. Placing,
 * swapping, enemies and movement start disabled and are unlocked together once gameplay stops
 * following the player, which is the sign that the player moved the camera. Steps are keys in the
 * complete map, and each runs once, after its predecessor. reset restores the locked starting
 * state.
 */
package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.graphics.Texture;

import edu.nornedor.gdiac.assets.AssetDirectory;

public class Level9 extends LevelFactory {
    public Level9(AssetDirectory directory, GameUIController uiController,
                  InputController input, LevelLoader levelLoader,
                  GameplayController gameplay) {
        super(directory, uiController, input, levelLoader, gameplay);
        complete.put("opener", false);
        complete.put("postOpener", false);
        complete.put("move", false);
        complete.put("postMove", false);
        complete.put("back", false);
        complete.put("spawn", false);

        // Sprinting and scrap stay enabled, but the player cannot move, place or swap until the
        // camera step is done.
        input.setDisablePlace(true);
        input.setDisableSprint(false);
        input.setDisableSwap(true);
        input.setDisableEnemies(true);
        input.setDisableMovement(true);
        gameplay.setDisableScrap(false);
        uiController.getWorkbenchUI().setDisableMinimapCoinsMessage(true);
    }



    @Override
    public void update(Player avatar) {
        if(!isComplete("opener"))
            opener();

        if(!isComplete("postOpener") && isComplete("opener") && uiController.isMessageComplete())
            postOpener();

        // Uses the camera leaving the player as proof the minimap click happened, rather than
        // reading the click itself.
        if(!isComplete("move") && isComplete("postOpener") && !gameplay.isFollowingPlayer())
            move();
        if(!isComplete("postMove") && isComplete("move")&& uiController.isDisplayReady())
            postMove();

        if(!isComplete("back") && isComplete("postMove") && input.isRPressed())
            back();

        // The last step; it re-enables the minimap coins message that the constructor turned off.
        if(!isComplete("spawn") && isComplete("back") && (input.getEnemyLoadPressed() ))
            spawn();
    }

    private void opener(){
        Texture portrait = directory.getEntry("platform-deadalus-portrait", Texture.class);
        uiController.setDialogue(portrait,"DAEDALUS",
                new String[]{"One feather, every level...",
                        "Someone...or something is leaving a path."});
        complete.put("opener", true);
    }

    private void postOpener(){
        uiController.setDisplay("Left Click {KEY_MOUSE1} on the minimap to move the camera.");
        complete.put("postOpener", true);
    }

    /**
     * Undoes every lock set in the constructor at once, so everything after this point runs with
     * full control.
     */
    private void move(){
        input.setDisablePlace(false);
        input.setDisableSprint(false);
        input.setDisableSwap(false);
        input.setDisableEnemies(false);
        input.setDisableMovement(false);
        gameplay.setDisableScrap(false);
        uiController.addressDisplay(0);
        complete.put("move", true);
    }

    private void postMove(){
        uiController.setDisplay("{KEY_R} to reset the camera.");
        complete.put("postMove", true);
    }

    private void back(){
        uiController.addressDisplay(0);
        complete.put("back", true);
    }

    private void spawn(){
        uiController.getWorkbenchUI().setDisableMinimapCoinsMessage(false);
        uiController.addressDisplay();
        complete.put("spawn", true);
    }

    /**
     * Sets the same flags as the constructor apart from the minimap coins message, which this
     * method leaves as it is.
     */
    @Override
    public void reset() {
        complete.put("opener", false);
        complete.put("postOpener", false);
        complete.put("move", false);
        complete.put("postMove", false);
        complete.put("back", false);
        complete.put("spawn", false);

        input.setDisablePlace(true);
        input.setDisableSprint(false);
        input.setDisableSwap(true);
        input.setDisableEnemies(true);
        input.setDisableMovement(true);
        gameplay.setDisableScrap(false);
    }
}
