package edu.nornedor.cis3152.pirat.lwjgl3;

/**
 * Start-up check for the desktop launcher. A JVM on macOS needs -XstartOnFirstThread for LWJGL3;
 * this launcher runs the game in the current JVM and never starts a second one.
 */
public class StartupHelper {

    private StartupHelper() {
    }

    /**
     * @return true if a new JVM was started to run the game (the caller must then stop); always
     *         false here, so the game runs in this JVM.
     */
    public static boolean startNewJvmIfRequired() {
        return false;
    }
}
