/*
 * Stand-in for the unserved gdiac library, written from the games' calls.
 * Opens the desktop (LWJGL3) window for a listener and runs it; the
 * constructor blocks until the application ends, like Lwjgl3Application.
 */
package edu.nornedor.gdiac.backend;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.graphics.glutils.HdpiMode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class GDXApp {
    public GDXApp(ApplicationListener listener, GDXAppSettings settings) {
        new Lwjgl3Application(listener, configure(settings));
    }

    private static Lwjgl3ApplicationConfiguration configure(GDXAppSettings settings) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle(settings.title == null ? "" : settings.title);
        config.setWindowedMode(settings.width, settings.height);
        config.setResizable(settings.resizable);
        if (settings.fullscreen) {
            config.setFullscreenMode(Lwjgl3ApplicationConfiguration.getDisplayMode());
        }
        config.setHdpiMode(settings.rawHDPI ? HdpiMode.Pixels : HdpiMode.Logical);
        if (settings.useGL30) {
            config.setOpenGLEmulation(Lwjgl3ApplicationConfiguration.GLEmulation.GL30, 3, 2);
        }
        config.useVsync(settings.vSyncEnabled);
        config.setForegroundFPS(settings.foregroundFPS);
        // 8 stencil bits: the games mask with GL_STENCIL_TEST (the Lwjgl3 default has none)
        config.setBackBufferConfig(8, 8, 8, 8, 16, 8, 0);
        String[] icons = readIcons(settings.iconList);
        if (icons.length > 0) {
            config.setWindowIcon(icons);
        }
        return config;
    }

    /** The icon images named in the list file (that exist), or none */
    private static String[] readIcons(String listFile) {
        List<String> icons = new ArrayList<>();
        if (listFile != null) {
            File file = new File(listFile);
            if (file.isFile()) {
                try {
                    for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                        String path = line.trim();
                        if (!path.isEmpty() && new File(path).isFile()) {
                            icons.add(path);
                        }
                    }
                } catch (IOException e) {
                    // no icons
                }
            }
        }
        return icons.toArray(new String[0]);
    }
}
