package edu.nornedor.cis3152.physics.lwjgl3;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

/**
 * On macOS, LWJGL3 must run on the process's first thread. If the JVM was not started with
 * -XstartOnFirstThread, a new JVM is started with it and the current one should return.
 */
public class StartupHelper {

    /** Environment variable macOS sets to 1 when the JVM runs on the first thread */
    private static final String FIRST_THREAD_ENV = "JAVA_STARTED_ON_FIRST_THREAD_";

    /**
     * Starts a new JVM with -XstartOnFirstThread if the game runs on macOS without it.
     *
     * @return true if a new JVM was started (this one must not open a window), false otherwise
     */
    public static boolean startNewJvmIfRequired() {
        // On any other operating system nothing is restarted.
        String os = System.getProperty("os.name", "").toLowerCase();
        if (!os.contains("mac")) {
            return false;
        }
        long pid = ProcessHandle.current().pid();
        // The variable's name ends in this process's id, e.g. JAVA_STARTED_ON_FIRST_THREAD_1234.
        if ("1".equals(System.getenv(FIRST_THREAD_ENV + pid))) {
            return false;
        }
        // Started by us already (the flag is set but not honoured): do not loop.
        if ("true".equals(System.getProperty("jvmIsRestarted"))) {
            return false;
        }
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        command.add("-XstartOnFirstThread");
        command.add("-DjvmIsRestarted=true");
        // The current JVM options are passed on, so the new JVM runs with the same settings.
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        // Only the first word of the launch command, the main class or jar, is used; the words
        // after it are not passed on.
        command.add(System.getProperty("sun.java.command").split(" ")[0]);
        try {
            Process process = new ProcessBuilder(command).inheritIO().start();
            // Blocks until the new JVM exits, so this process returns only once the game has
            // closed.
            process.waitFor();
        } catch (Exception e) {
            System.err.println("Could not restart the JVM on the first thread: " + e);
            // On failure the caller is told nothing was started and goes on in this JVM.
            return false;
        }
        return true;
    }
}
