package edu.nornedor.cis3152.physics.lwjgl3;

import edu.nornedor.cis3152.physics.GDXRoot;
import edu.nornedor.gdiac.backend.GDXApp;
import edu.nornedor.gdiac.backend.GDXAppSettings;

/**
 * Launches the desktop (LWJGL3) application.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        // When a new JVM has been started for the game, this process exits without opening a
        // window.
        if (StartupHelper.startNewJvmIfRequired()) return;
        new GDXApp(new GDXRoot(), configureApplication());
    }

    /**
     * Returns an object with the settings configuring the application window.
     *
     * @return an object with the settings configuring the application window.
     */
    private static GDXAppSettings configureApplication() {
        GDXAppSettings config = new GDXAppSettings();
        config.title = "Cartastrophe";
        config.fullscreen = false;
        config.resizable = false;
        config.width = 1280;
        config.height = 720;
        config.rawHDPI = false;
        config.useGL30 = false;
        // The name of a resource file that lists the window icons, not an image itself.
        config.iconList = "icons.txt";
        config.vSyncEnabled = true;
        // Limits the frame rate to 60 while the window has focus, alongside vsync.
        config.foregroundFPS = 60;
        return config;
    }
}
