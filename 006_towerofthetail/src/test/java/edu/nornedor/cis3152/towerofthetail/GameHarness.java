/*
 * Boots the game once per test class on a daemon "gdx" thread and gives the test thread blocking
 * access to it. gdx posts a Callable to the render loop and waits up to 20 seconds for its result;
 * run, frames, screen and the input helpers are built on it. waitFor polls a condition every 20
 * ms. Input is injected the way GLFW would deliver it, by invoking the backend's key, cursor and
 * mouse-button callbacks on the render thread, with leftDown kept in step with the button event so
 * polled button state agrees. Any Throwable that ends the game thread is kept in crash and
 * reported by the next wait, call or shutdown.
 */
package edu.nornedor.cis3152.towerofthetail;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWCursorPosCallback;
import org.lwjgl.glfw.GLFWMouseButtonCallback;

/**
 * Runs the real game (Main on the LWJGL3 backend, 1280x720, 60 FPS) in a window on its own
 * thread, with user.home in a temporary folder, and feeds it keys and clicks through the
 * window's own GLFW input callbacks.
 */
abstract class GameHarness {
    /**
     * Assigned on the game thread as the Lwjgl3Application is created; boot waits for Gdx.app and
     * then the main menu before tests use it.
     */
    static Main main;
    /**
     * Written by mouse on the render thread and read by the isButtonPressed override, so
     * Gdx.input.isButtonPressed(LEFT) reports the fed button as held.
     */
    static volatile boolean leftDown;
    /** Window size over the 1280x720 stage size. */
    static final float SCALE = 0.5f;
    /**
     * The temporary folder set as user.home, so preferences and other files in the backend's
     * external storage land there.
     */
    static Path home;
    /**
     * Set only by the game thread, when the application throws; null means the game is still
     * running or ended normally.
     */
    static volatile Throwable crash;

    @BeforeAll
    static void boot() throws Exception {
        home = Files.createTempDirectory("tott-home");
        // This must happen before the backend is created on the game thread, because the LWJGL3
        // backend takes its external storage path from user.home.
        System.setProperty("user.home", home.toString());
        Thread t = new Thread(() -> {
            try {
                Lwjgl3ApplicationConfiguration cfg = new Lwjgl3ApplicationConfiguration();
                cfg.setTitle("Tower of the Tail");
                // Half size: the menus' 1280x720 stages scale down, and software GL draws faster.
                cfg.setWindowedMode(640, 360);
                // Unthrottled frames keep the suite short; the tests wait on state, not on frames.
                cfg.useVsync(false);
                // 0 means no frame-rate cap in the LWJGL3 configuration.
                cfg.setForegroundFPS(0);
                // The Lwjgl3Application constructor runs the main loop and returns only when the
                // application exits, which is why it runs on its own thread.
                new Lwjgl3Application(main = new Main(), cfg) {
                    @Override
                    public Lwjgl3Input createInput(Lwjgl3Window window) {
                        // The backend polls the real button state from GLFW; the fed one is added.
                        return new DefaultLwjgl3Input(window) {
                            @Override
                            public boolean isButtonPressed(int button) {
                                // The fed state is or-ed with the real one, so a real mouse over
                                // the window can still press the button.
                                return (button == Buttons.LEFT && leftDown) || super.isButtonPressed(button);
                            }
                        };
                    }
                };
            } catch (Throwable e) {
                crash = e;
            }
        }, "gdx");
        // A daemon thread does not keep the JVM alive if the window never closes.
        t.setDaemon(true);
        t.start();
        // Gdx.app is set once the backend is running; only after that can gdx post runnables.
        waitFor(() -> Gdx.app != null, 20);
        waitFor(() -> gdx(() -> main.getScreen()) instanceof edu.nornedor.cis3152.towerofthetail.screens.MainMenuScreen, 30);
    }

    @AfterAll
    static void shutdown() {
        Throwable c = crash;
        // exit is posted to the render thread rather than called from the test thread.
        if (Gdx.app != null) Gdx.app.postRunnable(() -> Gdx.app.exit());
        assertNull(c, () -> "game thread died: " + c);
    }

    /** Runs on the render thread and returns the result. */
    static <T> T gdx(Callable<T> call) {
        // Must be called off the render thread: the caller blocks until the runnable has run on a
        // later turn of the loop. A timeout, or an exception from the call, becomes an
        // AssertionError that names the game thread's crash when there is one.
        CompletableFuture<T> f = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            try { f.complete(call.call()); } catch (Throwable e) { f.completeExceptionally(e); }
        });
        try {
            return f.get(20, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError("render thread: " + (crash != null ? crash : e), e);
        }
    }

    static void run(Runnable r) { gdx(() -> { r.run(); return null; }); }

    /**
     * Each empty runnable is waited for before the next is posted, so n calls let about n turns of
     * the render loop go by.
     */
    static void frames(int n) { for (int i = 0; i < n; i++) run(() -> { }); }

    /**
     * Polls on the calling thread every 20 ms, and fails as soon as crash is set or the deadline
     * passes.
     */
    static void waitFor(BooleanSupplier cond, double seconds) {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        while (!cond.getAsBoolean()) {
            assertNull(crash, () -> "game thread died: " + crash);
            assertTrue(System.nanoTime() < end, "timed out");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    static Screen screen() { return gdx(() -> main.getScreen()); }

    static void waitScreen(Class<?> type, double seconds) {
        waitFor(() -> type.isInstance(screen()), seconds);
    }

    /** Sends one GLFW key event (GLFW.GLFW_KEY_*). */
    static void key(int glfwKey, boolean down) {
        // keyCallback is private in DefaultLwjgl3Input, so it is found and invoked by reflection
        // with the real window handle, scancode 0 and no modifier keys, as GLFW would call it.
        run(() -> {
            try {
                Method m = DefaultLwjgl3Input.class.getDeclaredMethod("keyCallback", long.class, int.class, int.class, int.class, int.class);
                m.setAccessible(true);
                long w = ((com.badlogic.gdx.backends.lwjgl3.Lwjgl3Graphics) Gdx.graphics).getWindow().getWindowHandle();
                m.invoke(Gdx.input, w, glfwKey, 0, down ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE, 0);
            } catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
        });
    }

    /**
     * Two frames after each edge let the game's per-frame polling see the key down, then up.
     */
    static void tap(int glfwKey) { key(glfwKey, true); frames(2); key(glfwKey, false); frames(2); }

    static void mouseTo(float x, float y) {
        // The cursor position is in window pixels, not stage units. The backend's private
        // cursorPosCallback is read with field and called as GLFW would.
        run(() -> {
            long w = ((com.badlogic.gdx.backends.lwjgl3.Lwjgl3Graphics) Gdx.graphics).getWindow().getWindowHandle();
            ((GLFWCursorPosCallback) field(Gdx.input, "cursorPosCallback")).invoke(w, x, y);
        });
    }

    static void mouse(boolean down) {
        run(() -> {
            // leftDown is set before the button callback runs, so anything polling isButtonPressed
            // during that event already sees the new state.
            leftDown = down;
            long w = ((com.badlogic.gdx.backends.lwjgl3.Lwjgl3Graphics) Gdx.graphics).getWindow().getWindowHandle();
            ((GLFWMouseButtonCallback) field(Gdx.input, "mouseButtonCallback"))
                .invoke(w, GLFW.GLFW_MOUSE_BUTTON_LEFT, down ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE, 0);
        });
    }

    /** Clicks at (x, y), y down, on the menus' 1280x720 stage. */
    static void click(float x, float y) {
        // Stage coordinates are scaled to the half-size window: a click at (640, 360), the stage
        // centre, moves the cursor to (320, 180). Two frames separate move, press and release, so
        // each lands on a frame of its own.
        mouseTo(x * SCALE, y * SCALE); frames(2); mouse(true); frames(2); mouse(false); frames(2);
    }

    /** Reads a field by name, searching superclasses. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) {
        // Walks from the object's class up to Object, so when a name is shadowed the field
        // declared lowest in the hierarchy wins. A name found nowhere throws
        // IllegalArgumentException carrying the name.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                // try the superclass
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }

    static void setField(Object o, String name, Object value) {
        try {
            // Unlike field, this searches only the object's own class, so a field declared in a
            // superclass is not found.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(o, value);
        } catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
    }
}
