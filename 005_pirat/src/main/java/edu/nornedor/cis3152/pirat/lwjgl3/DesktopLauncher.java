/*
 * Starts the game on desktop: main either returns early after StartupHelper relaunches the JVM, or
 * builds fixed window settings and passes them with a GDXRoot to GDXApp.
 */
package edu.nornedor.cis3152.pirat.lwjgl3;

import edu.nornedor.cis3152.pirat.GDXRoot;
import edu.nornedor.gdiac.backend.GDXApp;
import edu.nornedor.gdiac.backend.GDXAppSettings;

/** Launches the desktop (LWJGL3) application. */
public class DesktopLauncher {

    public static void main(String[] args) {
        if (StartupHelper.startNewJvmIfRequired()) return; // A new JVM was started to run the game instead.
        new GDXApp(new GDXRoot(), configureApplication());
    }

    private static GDXAppSettings configureApplication() {
        GDXAppSettings config = new GDXAppSettings();

        config.title = "Pirat";
        // With fullscreen and resizing both off, the window stays at the 1280x720 size set below.
        config.fullscreen = false;
        config.resizable = false;
        config.width = 1280;
        config.height = 720;
        config.rawHDPI = false;

        config.useGL30 = false;
        // Vertical sync plus the 60 foregroundFPS limit caps rendering at 60 frames per second
        // while focused.
        config.vSyncEnabled = true;
        config.foregroundFPS = 60;

        return config;
    }

}
