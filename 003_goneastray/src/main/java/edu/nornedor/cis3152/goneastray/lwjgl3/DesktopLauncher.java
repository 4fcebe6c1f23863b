/*
 * Starts the desktop game: main builds a GDXApp around GDXRoot with the settings from
 * configureApplication, which describe a resizable 1280 by 720 window with vsync and a 60 FPS
 * foreground cap.
 */
package edu.nornedor.cis3152.goneastray.lwjgl3;

import edu.nornedor.cis3152.goneastray.GDXRoot;
import edu.nornedor.gdiac.backend.GDXApp;
import edu.nornedor.gdiac.backend.GDXAppSettings;

/**
 * Launches the desktop (LWJGL3) application.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        // When this returns true, main returns before any app is created.
        if (StartupHelper.startNewJvmIfRequired()) return;
        new GDXApp(new GDXRoot(), configureApplication());
    }

    /** Configures the game application. */
    private static GDXAppSettings configureApplication () {
        GDXAppSettings config = new GDXAppSettings();
        config.title = "Gone Astray";
        config.fullscreen = false;
        config.resizable = true;
        config.width  = 1280;
        config.height = 720;
        config.rawHDPI = false;
        config.useGL30 = false;
        config.iconList = "icons.txt";

        config.vSyncEnabled = true;
        config.foregroundFPS = 60;
        return config;
    }
}
