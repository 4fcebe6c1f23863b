package edu.nornedor.cis3152.goneastray;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs test code on the GL thread of one window (started once per test JVM), with a
 * scripted keyboard and mouse in place of the real one.
 */
final class Harness {
    interface Task { void run() throws Exception; }

    /**
     * Filled from test threads and drained on the GL thread in render.
     */
    private static final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private static boolean started;
    /** Window size; a test class may set it before its first run (each class has its own JVM) */
    static int width = 1280, height = 720;

    /** Scripted input: keys and mouse button held, mouse position, one-frame click */
    static final Set<Integer> keys = new HashSet<>();
    static boolean mouseDown;
    static boolean mouseJust;
    static int mouseX, mouseY;

    private Harness() {}

    private static synchronized void start() throws Exception {
        if (started) return;
        // Set before the thread starts, so a second call returns at once and only one window is
        // ever created.
        started = true;
        CompletableFuture<Void> ready = new CompletableFuture<>();
        Thread thread = new Thread(() -> {
            Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
            config.setWindowedMode(width, height);
            config.setResizable(false);
            config.setBackBufferConfig(8, 8, 8, 8, 16, 8, 0);
            // No frame cap and no vsync, so queued tasks run without waiting on frame pacing.
            config.setForegroundFPS(0);
            config.useVsync(false);
            config.disableAudio(true);
            // Preferences go to a folder of this run, not the user's own
            config.setPreferencesConfig(System.getProperty("java.io.tmpdir") + "/goneastray-test-"
                + ProcessHandle.current().pid(), com.badlogic.gdx.Files.FileType.Absolute);
            new Lwjgl3Application(new ApplicationAdapter() {
                // Completing here lets start return only once the GL context exists.
                @Override public void create() { ready.complete(null); }
                @Override public void render() {
                    Runnable r;
                    while ((r = tasks.poll()) != null) r.run();
                }
            }, config);
        }, "gl");
        // A daemon thread, so the window does not keep the test JVM alive after the tests end.
        thread.setDaemon(true);
        thread.start();
        // Throws TimeoutException if the window is not up within 60 s.
        ready.get(60, TimeUnit.SECONDS);
    }

    /** Runs the task on the GL thread and waits for it, rethrowing what it throws */
    static void run(Task task) throws Exception {
        start();
        CompletableFuture<Void> done = new CompletableFuture<>();
        tasks.add(() -> {
            Input real = Gdx.input;
            // Input is swapped only for this task; the finally block restores it and lets go of
            // all keys, so nothing held leaks into the next test.
            Gdx.input = scripted(real);
            try {
                task.run();
                done.complete(null);
            } catch (Throwable t) {
                done.completeExceptionally(t);
            } finally {
                Gdx.input = real;
                release();
            }
        });
        try {
            // Each task gets at most 150 s.
            done.get(150, TimeUnit.SECONDS);
        } catch (java.util.concurrent.ExecutionException e) {
            // Exceptions are rethrown as they are; errors such as a failed assertion come back
            // wrapped in a new AssertionError with the original as cause.
            if (e.getCause() instanceof Exception) throw (Exception) e.getCause();
            throw new AssertionError(e.getCause());
        }
    }

    /** Lets go of every key and the mouse */
    static void release() {
        keys.clear();
        mouseDown = false;
        mouseJust = false;
    }

    private static Input scripted(Input real) {
        return (Input) Proxy.newProxyInstance(Input.class.getClassLoader(), new Class<?>[]{Input.class},
            (proxy, method, args) -> {
                switch (method.getName()) {
                    case "isKeyPressed": return keys.contains((Integer) args[0]);
                    case "isButtonPressed": return mouseDown;
                    case "isButtonJustPressed":
                    // Both report the same one-frame flag; apart from release, nothing here resets
                    // it.
                    case "justTouched": return mouseJust;
                    case "isTouched": return mouseDown;
                    case "getX": return mouseX;
                    case "getY": return mouseY;
                    default:
                        try {
                            return method.invoke(real, args);
                        } catch (InvocationTargetException e) {
                            // Unwrapped so the caller sees what the real Input threw, not the
                            // reflection wrapper.
                            throw e.getCause();
                        }
                }
            });
    }
}
