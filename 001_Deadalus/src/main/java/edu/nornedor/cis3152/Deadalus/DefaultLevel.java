/*
 * Runs a level with no tutorial gating. The constructor and reset re-enable placing, sprinting,
 * swapping, enemies, movement and scrap. They also mark both steps incomplete and hide the minimap
 * coins message. update then runs two steps in order: it shows the start-wave prompt, then waits
 * for the enemy-load input before calling addressDisplay and showing the coins message again. The
 * flags in complete make each step run at most once until reset.
 */
package edu.nornedor.cis3152.Deadalus;

import edu.nornedor.gdiac.assets.AssetDirectory;

public class DefaultLevel extends LevelFactory {

    public DefaultLevel(AssetDirectory directory, GameUIController uiController, InputController input, LevelLoader levelLoader, GameplayController gameplay) {
        super(directory, uiController, input, levelLoader, gameplay);

        input.setDisablePlace(false);
        input.setDisableSprint(false);
        input.setDisableSwap(false);
        input.setDisableEnemies(false);
        input.setDisableMovement(false);
        gameplay.setDisableScrap(false);

        complete.put("startWave", false);
        complete.put("addressWave", false);
        uiController.getWorkbenchUI().setDisableMinimapCoinsMessage(true);
    }
    @Override
    public void update(Player avatar) {
        if (!isComplete("startWave"))
            startWave();

        // The startWave check means an enemy-load press counts only after the prompt is shown;
        // once addressWave is true, further presses do nothing here.
        if (!isComplete("addressWave") && isComplete("startWave")) {
            if (input.getEnemyLoadPressed()) {
                addressWave();
            }
        }
    }

    private void startWave() {
        uiController.setDisplay("{KEY_X} to start the wave.");
        complete.put("startWave", true);
    }

    private void addressWave() {
        uiController.getWorkbenchUI().setDisableMinimapCoinsMessage(false);
        uiController.addressDisplay();
        complete.put("addressWave", true);
    }
    @Override
    public void reset() {
        // reset repeats the constructor's setup so a replayed level starts from the same flags, so
        // keep the two in step when adding steps.
        input.setDisablePlace(false);
        input.setDisableSprint(false);
        input.setDisableSwap(false);
        input.setDisableEnemies(false);
        input.setDisableMovement(false);
        gameplay.setDisableScrap(false);
        complete.put("startWave", false);
        complete.put("addressWave", false);
        uiController.getWorkbenchUI().setDisableMinimapCoinsMessage(true);
    }
}
