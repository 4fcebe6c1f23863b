package edu.nornedor.cis3152.pirat.lwjgl3;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the game again in a child JVM when the platform needs it. On macOS, GLFW must run on the
 * first thread, so the JVM is relaunched with -XstartOnFirstThread; elsewhere nothing happens.
 */
public class StartupHelper {
    private static final String JVM_RESTARTED_ARG = "jvmIsRestarted";

    /**
     * Returns true when a child JVM has been started and has run the game, so the caller must
     * return at once; false when this JVM can open the window itself.
     */
    public static boolean startNewJvmIfRequired() {
        // A missing os.name reads as "", so the JVM is treated as not running on macOS and is
        // never relaunched.
        String osName = System.getProperty("os.name", "").toLowerCase();
        if (!osName.contains("mac")) {
            return false;
        }
        // Already started on the first thread, or already relaunched once.
        String pid = String.valueOf(ProcessHandle.current().pid());
        // The macOS java launcher sets JAVA_STARTED_ON_FIRST_THREAD_<pid> to 1 when the JVM was
        // started with -XstartOnFirstThread. The system property stops the child from relaunching
        // itself again.
        if ("1".equals(System.getenv("JAVA_STARTED_ON_FIRST_THREAD_" + pid))
                || "true".equals(System.getProperty(JVM_RESTARTED_ARG))) {
            return false;
        }

        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // The bottom frame of the current thread's stack is the class whose main started it. This
        // holds only when called on the main thread.
        String mainClass = trace[trace.length - 1].getClassName();
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        command.add("-XstartOnFirstThread");
        command.add("-D" + JVM_RESTARTED_ARG + "=true");
        // The JVM options of this run are passed on to the child.
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(mainClass);
        try {
            Process process = new ProcessBuilder(command).inheritIO().start();
            // This JVM blocks until the child's game ends, so the caller returns only after the
            // game is over.
            process.waitFor();
        } catch (Exception e) {
            System.err.println("There was a problem restarting the JVM: " + e);
            // On failure this JVM goes on and opens the window itself.
            return false;
        }
        return true;
    }
}
