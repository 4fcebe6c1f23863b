/*
 * LevelFactoryManager picks the tutorial script for a level number and forwards per-call update
 * and reset requests to it. It keeps no state of its own; the caller holds the returned
 * LevelFactory and passes it back to updateLevel and reset.
 */
package edu.nornedor.cis3152.Deadalus;

import edu.nornedor.gdiac.assets.AssetDirectory;

public class LevelFactoryManager {

    /**
     * Numbers 1 through 18 map to their own class; anything else, including 0, negative numbers or
     * 19 and above, gets DefaultLevel. Each call builds a new instance, and some constructors,
     * such as Level8's and Level9's, change shared input and gameplay flags right away, so calling
     * this has side effects even before the first update.
     */
    public LevelFactory initializeLevel(int levelNum, AssetDirectory directory, GameUIController uiController, InputController inputController, LevelLoader levelLoader, GameplayController gameplayController) {
        switch(levelNum) {
            case 1:
                return new Level1(directory, uiController, inputController, levelLoader, gameplayController);
            case 2:
                return new Level2(directory, uiController, inputController, levelLoader, gameplayController);
            case 3:
                return new Level3(directory, uiController, inputController, levelLoader, gameplayController);
            case 4:
                return new Level4(directory, uiController, inputController, levelLoader, gameplayController);
            case 5:
                return new Level5(directory, uiController, inputController, levelLoader, gameplayController);
            case 6:
                return new Level6(directory, uiController, inputController, levelLoader, gameplayController);
            case 7:
                return new Level7(directory, uiController, inputController, levelLoader, gameplayController);
            case 8:
                return new Level8(directory, uiController, inputController, levelLoader, gameplayController);
            case 9:
                return new Level9(directory, uiController, inputController, levelLoader, gameplayController);
            case 10:
                return new Level10(directory, uiController, inputController, levelLoader, gameplayController);
            case 11:
                return new Level11(directory, uiController, inputController, levelLoader, gameplayController);
            case 12:
                return new Level12(directory, uiController, inputController, levelLoader, gameplayController);
            case 13:
                return new Level13(directory, uiController, inputController, levelLoader, gameplayController);
            case 14:
                return new Level14(directory, uiController, inputController, levelLoader, gameplayController);
            case 15:
                return new Level15(directory, uiController, inputController, levelLoader, gameplayController);
            case 16:
                return new Level16(directory, uiController, inputController, levelLoader, gameplayController);
            case 17:
                return new Level17(directory, uiController, inputController, levelLoader, gameplayController);
            case 18:
                return new Level18(directory, uiController, inputController, levelLoader, gameplayController);
            default:
                return new DefaultLevel(directory, uiController, inputController, levelLoader, gameplayController);
        }
    }

    /**
     * A plain pass-through; the script moves forward only as often as this is called.
     */
    public void updateLevel(LevelFactory level, Player avatar) {
        level.update(avatar);
    }

    /**
     * Delegates to the level's own reset, which clears its step flags and re-applies its input
     * locks.
     */
    public void reset(LevelFactory level){
        level.reset();
    }
}
