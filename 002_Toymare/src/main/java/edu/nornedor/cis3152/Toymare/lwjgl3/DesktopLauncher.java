/*
 * Starts the desktop build of Toymare. If StartupHelper reports that a new JVM was started, main
 * returns at once; otherwise it builds the window settings and runs GDXRoot inside GDXApp.
 */
package edu.nornedor.cis3152.Toymare.lwjgl3;

import edu.nornedor.cis3152.Toymare.GDXRoot;
import edu.nornedor.gdiac.backend.GDXApp;
import edu.nornedor.gdiac.backend.GDXAppSettings;

/**
 * Desktop Launcher for the Toymare game using LibGDX and LWJGL3.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        // When this returns true, the work goes on in the new process, so this one must not open a
        // window too.
        if (StartupHelper.startNewJvmIfRequired()) return;
        new GDXApp(new GDXRoot(), configureApplication());
    }

    private static GDXAppSettings configureApplication() {
        GDXAppSettings config = new GDXAppSettings();
        config.title = "Toymare";
        config.resizable = true;
        // 1024 by 576 is a 16:9 starting size, and the user can resize it.
        config.width = 1024;
        config.height = 576;
        config.rawHDPI = false;
        config.useGL30 = false;
        config.iconList = "icons.txt";
        config.vSyncEnabled = true;
        config.foregroundFPS = 60;

        return config;
    }
}
