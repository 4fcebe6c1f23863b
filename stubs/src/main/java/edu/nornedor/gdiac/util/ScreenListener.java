/*
 * Stand-in for the unserved gdiac library, written from the games' calls.
 * A screen asks its listener (the game root) to move on, with an exit code.
 */
package edu.nornedor.gdiac.util;

import com.badlogic.gdx.Screen;

public interface ScreenListener {
    void exitScreen(Screen screen, int exitCode);
}
