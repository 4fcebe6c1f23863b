/*
 * Navigation callbacks a screen calls to ask for a switch to another screen. Only goToPauseMenu
 * takes an argument: a texture passed for the pause screen.
 */
package edu.nornedor.cis3152.towerofthetail.screens;

import com.badlogic.gdx.graphics.Texture;

/**
 * Screen-to-screen navigation; screens trigger transitions via these callbacks.
 */
public interface ScreenManager {
    void resumeFromPause();

    void goToNewGame();

    void goToContinue();

    void goToMainMenu();

    void goToPauseMenu(Texture pauseBackground);

    void goToGameOver();

    void goToRestart();

    void goToSettings();

    void goToSettings2();

    void goToRecords();

    void goToTutorial();

    void goToVictory();
}
