/*
 * Stand-in for the unserved gdiac library, written from the games' calls.
 * Window settings for GDXApp, as public fields.
 */
package edu.nornedor.gdiac.backend;

public class GDXAppSettings {
    public String title = "";
    public int width = 1024;
    public int height = 576;
    public boolean resizable = true;
    public boolean fullscreen = false;
    public boolean rawHDPI = false;
    public boolean useGL30 = false;
    public boolean vSyncEnabled = true;
    public int foregroundFPS = 60;
    /** A resource file listing the window icon images, one path a line */
    public String iconList;

    public GDXAppSettings() {
    }
}
