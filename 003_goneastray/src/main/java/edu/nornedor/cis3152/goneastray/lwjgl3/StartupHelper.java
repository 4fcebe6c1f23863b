package edu.nornedor.cis3152.goneastray.lwjgl3;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

/**
 * Relaunches the JVM with -XstartOnFirstThread on macOS, where GLFW needs the main thread.
 * On every other system nothing is done.
 */
public class StartupHelper {
    private static final String JVM_RESTARTED_ARG = "jvmIsRestarted";

    /**
     * Starts a new JVM when the application runs on macOS without -XstartOnFirstThread.
     *
     * @return true if a new JVM was started and this one should end, false otherwise
     */
    public static boolean startNewJvmIfRequired() {
        String osName = System.getProperty("os.name", "").toLowerCase();
        if (!osName.contains("mac")) {
            return false;
        }
        // Already running on the first thread, or already relaunched once
        String pid = String.valueOf(ProcessHandle.current().pid());
        // This environment variable, keyed by this process id, is present when the JVM already
        // runs on the first thread; the property set below stops a relaunched JVM from relaunching
        // again.
        if ("1".equals(System.getenv("JAVA_STARTED_ON_FIRST_THREAD_" + pid))
                || "true".equals(System.getProperty(JVM_RESTARTED_ARG))) {
            return false;
        }
        String javaExec = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // With no java binary under java.home, the game goes on in this JVM.
        if (!new File(javaExec).exists()) {
            return false;
        }
        List<String> args = new ArrayList<>();
        args.add(javaExec);
        args.add("-XstartOnFirstThread");
        args.add("-D" + JVM_RESTARTED_ARG + "=true");
        // The JVM options of this run are passed on to the new JVM.
        args.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        args.add("-cp");
        args.add(System.getProperty("java.class.path"));
        args.add(DesktopLauncher.class.getName());
        try {
            Process process = new ProcessBuilder(args).inheritIO().start();
            // This process waits for the new JVM to end; returning true tells the caller to end as
            // well.
            process.waitFor();
        } catch (Exception e) {
            System.err.println("There was a problem restarting the JVM");
            e.printStackTrace();
            // On any failure the game goes on in this JVM.
            return false;
        }
        return true;
    }
}
