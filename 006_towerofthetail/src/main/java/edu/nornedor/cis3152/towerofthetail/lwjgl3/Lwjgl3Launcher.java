package edu.nornedor.cis3152.towerofthetail.lwjgl3;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import edu.nornedor.cis3152.towerofthetail.Main;

/** Launches the desktop (LWJGL3) application. */
public class Lwjgl3Launcher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration cfg = new Lwjgl3ApplicationConfiguration();
        cfg.setTitle("Tower of the Tail");
        // The window matches the menus' 1280x720 stage; the test harness runs the game at half
        // this size.
        cfg.setWindowedMode(1280, 720);
        cfg.useVsync(true);
        // The inventory slide advances per frame, so the frame rate is fixed.
        cfg.setForegroundFPS(60);
        new Lwjgl3Application(new Main(), cfg);
    }
}
