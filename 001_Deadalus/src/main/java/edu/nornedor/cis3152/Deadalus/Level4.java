/*
 * Scripts this level's tutorial: a dialogue, a start-wave hint, then, on X, a camera pan to the
 * first torch in the level grid while two torch hints are shown in turn. update advances the
 * steps, each recorded once in the inherited complete map. findTorch picks the target, and
 * updateTorchFocus moves the minimap camera there each call and hands it back to the player after
 * the focus time. The timers add 1/60 per update call, so their seconds hold only at 60 calls per
 * second. reset clears the steps, the focus state and all timers.
 */
package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;

import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

public class Level4 extends LevelFactory {
    //Counts frames and allows every message to be spaced out.
    private int counter = 0;
    private int save = 0;

    //variables for Torch focus on camera
    private float torchFocusTimer = 0f;
    /**
     * With the 1/60 step per call, 6 seconds is about 360 updates of camera focus.
     */
    private final float TORCH_FOCUS_DURATION = 6f; //how many seconds
    private boolean isFocusingTorch = false;
    private Torch targetTorch = null;

    //Variables for torch description message sequence being staggered
    private boolean slowMessageDisplayed = false;
    private boolean minimapMessageDisplayed = false;
    private float slowMessageTimer = 0f;
    private float minimapMessageTimer = 0f;
    private final float INITIAL_DELAY = 0.25f; //seconds before the first torch message
    /**
     * Time the slow hint stays before it is dismissed. The minimap timer starts counting from the
     * slow hint, so this same value is subtracted later to time the minimap hint.
     */
    private final float SLOW_MESSAGE_DISPLAY_TIME = 1.75f;
    private final float MINIMAP_MESSAGE_DISPLAY_TIME = 2.5f;
    private final float MESSAGE_DISMISS_DELAY = 2.75f;




    public Level4(AssetDirectory directory, GameUIController uiController, InputController input, LevelLoader levelLoader, GameplayController gameplay) {
        super(directory, uiController, input, levelLoader, gameplay);
        complete.put("opener", false);
        complete.put("startWaveInfo", false);
        complete.put("waveStarted", false);
        complete.put("slowMessage", false);
        complete.put("dismissSlow", false);
        complete.put("minimapMessage", false);
        complete.put("dismissMinimap", false);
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
        if (!isComplete("startWaveInfo") && isComplete("opener") && uiController.isMessageComplete()) {
            startWaveInfo();
        }
        // Both calls run in the same update: findTorch sets isFocusingTorch, so the focus block
        // below starts acting in that same call.
        if (!isComplete("waveStarted") && isComplete("startWaveInfo") && Gdx.input.isKeyPressed(Input.Keys.X)) {
            waveStarted();
            findTorch();
        }

        // The hints below are shown only while the camera is on the torch; a hint not yet shown
        // when the 6 s focus ends is never shown.
        if (isComplete("waveStarted") && isFocusingTorch) {
            updateTorchFocus(avatar);

            // Checked again because updateTorchFocus may have just ended the focus, in which case
            // no hint step runs this call.
            if (isFocusingTorch) {
                if (!isComplete("slowMessage")) {
                    // Counts only until the slow hint is set. With 1/60 steps it reaches 0.25
                    // after about 15 calls, and after that the hint still waits for the display to
                    // be ready.
                    slowMessageTimer += 1/60f;

                    if (slowMessageTimer >= INITIAL_DELAY) {
                        if (uiController.isDisplayReady()) {
                            showSlowMessage();
                        }
                    }
                }

                // The minimap timer starts here, from zero, once the slow hint shows. It stops
                // when dismissSlow is done, so it rests near 1.75 while the minimap hint waits for
                // a ready display.
                if (isComplete("slowMessage") && !isComplete("dismissSlow") && !isComplete("minimapMessage")) {
                    minimapMessageTimer += 1/60f;

                    if (minimapMessageTimer >= SLOW_MESSAGE_DISPLAY_TIME) {
                        dismissSlowMessage();
                    }
                }

                if (isComplete("dismissSlow") && !isComplete("minimapMessage")) {
                    if (uiController.isDisplayReady()) {
                        showMinimapMessage();
                        // This is the only place this class enables the minimap coins message, so
                        // if the focus ends before the minimap hint shows, the message stays
                        // disabled.
                        uiController.getWorkbenchUI().setDisableMinimapCoinsMessage(false);
                    }
                }
            }
        }

        // The minimap hint stays 5.25 s (its timer goes on from the slow hint's 1.75 s), also
        // after the 6 s torch focus has ended.
        if (isComplete("minimapMessage") && !isComplete("dismissMinimap")) {
            minimapMessageTimer += 1/60f;
            // Worked case: the timer resumes from about 1.75, so the dismiss happens once it
            // reaches 7.0, about 315 calls after the minimap hint appeared.
            float timeSinceMinimapMessage = minimapMessageTimer - SLOW_MESSAGE_DISPLAY_TIME;

            if (timeSinceMinimapMessage >= 5.25f) {
                dismissMinimapMessage();
            }
        }

        counter++;
    }

    private void opener() {
        Texture portrait = directory.getEntry("platform-deadalus-portrait", Texture.class);
        String [] lines = {"Those sleepless nights...", "I closed my eyes to the victims of the weapons I made."};
        uiController.setDialogue(portrait, "DAEDALUS", lines);
        complete.put("opener", true);
    }

    private void startWaveInfo() {
        String line = "Press {KEY_X} to start the wave.";
        uiController.setDisplay(line);
        complete.put("startWaveInfo", true);
    }


    private void waveStarted() {
        uiController.addressDisplay();
        complete.put("waveStarted", true);
        save = counter;
    }

    private void findTorch() {
        // Scans rows, then columns, and stops at the first Torch, so the chosen torch is the one
        // in the lowest row, then the lowest column. With none, nothing is set, and neither the
        // camera pan nor the torch hints happen.
        ObstacleSprite[][] grid = levelLoader.getGrid();
        for (int row = 0; row < levelLoader.getTilesY(); row++) {
            for (int col = 0; col < levelLoader.getTilesX(); col++) {
                if (grid[row][col] instanceof Torch) {
                    targetTorch = (Torch) grid[row][col];
                    isFocusingTorch = true;
                    torchFocusTimer = 0f;

                    slowMessageTimer = 0f;
                    minimapMessageTimer = 0f;


                    // Detaches the minimap camera from the player; updateTorchFocus turns
                    // following back on when the focus time runs out or no target is left.
                    gameplay.minimapInputHandler.isFollowingPlayer = false;
                    return;
                }
            }
        }
    }

    private void updateTorchFocus(Player avatar) {
        if (targetTorch != null) {
            Vector2 torchPos = new Vector2(
                    targetTorch.getObstacle().getX(),
                    targetTorch.getObstacle().getY()
            );
            // Both coordinates are multiplied by the y component of the collision controller's
            // scale before becoming the camera target.
            float scale = gameplay.collisionController.getScale().y;
            Vector2 scaledPos = new Vector2(torchPos.x  * scale, torchPos.y  * scale);
            gameplay.minimapInputHandler.getCameraTargetPosition().set(scaledPos);

            torchFocusTimer += 1/60f; // Assuming 60 FPS
            // After 6 s of calls the camera follows the player again and the target is dropped,
            // which also ends the hint steps in update.
            if (torchFocusTimer >= TORCH_FOCUS_DURATION) {
                gameplay.minimapInputHandler.isFollowingPlayer = true;
                isFocusingTorch = false;
                targetTorch = null;
            }
        } else {
            // With no target, the camera goes back to following the player and the focus ends at
            // once.
            gameplay.minimapInputHandler.isFollowingPlayer = true;
            isFocusingTorch = false;
        }
    }

    private void showSlowMessage() {
        String line = "When illuminated by a torch, enemies are slowed.";
        uiController.setDisplay(line);
        complete.put("slowMessage", true);
        slowMessageDisplayed = true;
    }

    private void dismissSlowMessage() {
        uiController.addressDisplay(0.5f);
        complete.put("dismissSlow", true);
    }

    private void showMinimapMessage() {
        String line = "Illuminated enemies will show up in the Minimap as red circle indicators.";
        uiController.setDisplay(line);
        complete.put("minimapMessage", true);
        minimapMessageDisplayed = true;
    }

    private void dismissMinimapMessage() {
        uiController.addressDisplay(3f);
        complete.put("dismissMinimap", true);
    }

    /**
     * Resets steps and input like the constructor, and also clears the torch target, focus flag
     * and timers so a replay pans and times from zero.
     */
    @Override
    public void reset() {

        complete.put("opener", false);
        complete.put("startWaveInfo", false);
        complete.put("waveStarted", false);
        complete.put("slowMessage", false);
        complete.put("dismissSlow", false);
        complete.put("minimapMessage", false);
        complete.put("dismissMinimap", false);
        input.setDisablePlace(false);
        input.setDisableSprint(false);
        input.setDisableSwap(false);
        input.setDisableEnemies(false);
        input.setDisableMovement(false);
        gameplay.setDisableScrap(false);
        uiController.getWorkbenchUI().setDisableMinimapCoinsMessage(true);
        counter = 0;
        save = 0;

        // resets variables from torch description sequence
        isFocusingTorch = false;
        targetTorch = null;
        torchFocusTimer = 0f;
        slowMessageDisplayed = false;
        minimapMessageDisplayed = false;
        slowMessageTimer = 0f;
        minimapMessageTimer = 0f;
    }
}
