/*
 * Starts one game for the whole test class on a daemon thread and gives the tests helpers that
 * hand work to the render thread through postRunnable and wait for the result. Each call to frames
 * waits on one empty task per frame. Input goes in two ways at once: events go through the
 * backend's own GLFW callbacks, reached by reflection, while held and leftDown make the polling
 * methods report the same keys and button. A level can be held off the render loop and advanced
 * with step at a fixed 1/60 second per frame.
 */
package edu.nornedor.cis3152.pirat;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Graphics;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.IntSet;

import edu.nornedor.cis3152.pirat.Screens.MenuScreen;
import edu.nornedor.cis3152.pirat.entity_object.Ratticus;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWCursorPosCallback;
import org.lwjgl.glfw.GLFWMouseButtonCallback;

/**
 * Runs the game (GDXRoot on the LWJGL3 backend, 1280x720, as DesktopLauncher sets it up) on its
 * own thread with user.home in a temporary folder. Keys and clicks go in through the window's
 * GLFW callbacks; keys held for InputController are added to what GLFW reports.
 */
abstract class Harness {
    /**
     * Set on the game thread as the game is built; the tests read it from then on.
     */
    static GDXRoot root;
    /**
     * Any throwable that ends the game thread. waitFor, gdx and shutdown report it.
     */
    static volatile Throwable crash;
    /**
     * Keys reported as pressed to polling. They are changed only inside run tasks on the render
     * thread, where isKeyPressed reads them.
     */
    static final IntSet held = new IntSet();
    /**
     * The left button state reported to polling, written inside the render-thread task of mouse.
     */
    static volatile boolean leftDown;
    static Thread thread;

    @BeforeAll
    static void boot() throws Exception {
        // Set before the game starts, so any preferences the game saves land in a fresh temporary
        // folder and not in the real home folder.
        System.setProperty("user.home", Files.createTempDirectory("pirat-home").toString());
        // The Lwjgl3Application constructor runs the game loop and returns only when the game
        // exits, so the game needs its own thread. The thread is a daemon, so a game that is still
        // running does not keep the test JVM alive.
        thread = new Thread(() -> {
            try {
                Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
                config.setTitle("Pirat");
                config.setWindowedMode(1280, 720);
                config.setResizable(false);
                config.setForegroundFPS(60);
                new Lwjgl3Application(root = new GDXRoot(), config) {
                    @Override
                    public Lwjgl3Input createInput(Lwjgl3Window window) {
                        // A key or the left button counts as down if either the test holds it or
                        // GLFW reports it, so InputController's polling sees test input without a
                        // real keyboard or mouse.
                        return new DefaultLwjgl3Input(window) {
                            @Override
                            public boolean isKeyPressed(int key) {
                                return held.contains(key) || super.isKeyPressed(key);
                            }

                            @Override
                            public boolean isButtonPressed(int button) {
                                return (button == Input.Buttons.LEFT && leftDown) || super.isButtonPressed(button);
                            }
                        };
                    }
                };
            } catch (Throwable e) {
                // Records the failure so the test thread can report it while it waits, instead of
                // the game thread ending unnoticed.
                crash = e;
            }
        }, "gdx");
        thread.setDaemon(true);
        thread.start();
        // Gdx.app is set as the application starts, but the game counts as ready only once the
        // menu shows, which may take up to 60 seconds.
        waitFor(() -> Gdx.app != null && root != null, 30);
        waitScreen(MenuScreen.class, 60);
    }

    @BeforeEach
    void noKeysHeld() {
        // Skipped after the quit test has ended the game, when no render thread is left to run the
        // task.
        if (Gdx.app != null && thread.isAlive()) {
            run(held::clear);
        }
    }

    @AfterAll
    static void shutdown() {
        // Read before asking the game to exit, so only failures during the tests are reported, not
        // any on the way out.
        Throwable c = crash;
        if (Gdx.app != null && thread.isAlive()) {
            Gdx.app.postRunnable(() -> Gdx.app.exit());
        }
        assertNull(c, () -> "game thread died: " + c);
    }

    /** Runs on the render thread and returns the result. */
    static <T> T gdx(Callable<T> call) {
        // Must be called from the test thread. The task runs at the start of a later frame, so a
        // call from the render thread would wait on a task that cannot run until the call returns.
        // A failure inside the task, a crash of the game or the 60-second timeout each become an
        // AssertionError.
        CompletableFuture<T> f = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            try {
                f.complete(call.call());
            } catch (Throwable e) {
                f.completeExceptionally(e);
            }
        });
        try {
            return f.get(60, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError("render thread: " + (crash != null ? crash : e), e);
        }
    }

    static void run(Runnable r) {
        gdx(() -> {
            r.run();
            return null;
        });
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            // Each run waits for its own task before the next is posted, so n empty tasks fall in
            // n separate frames.
            run(() -> { });
        }
    }

    static void waitFor(BooleanSupplier cond, double seconds) {
        // Polls every 20 ms. A dead game thread fails the test at once instead of waiting out the
        // timeout.
        long end = System.nanoTime() + (long) (seconds * 1e9);
        while (!cond.getAsBoolean()) {
            assertNull(crash, () -> "game thread died: " + crash);
            assertTrue(System.nanoTime() < end, "timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static Screen screen() {
        return gdx(() -> root.getScreen());
    }

    static void waitScreen(Class<?> type, double seconds) {
        waitFor(() -> type.isInstance(screen()), seconds);
    }

    /** Starts a level the way the level select does, and waits for it. */
    static GameplayController startLevel(int n) {
        // The old screen is kept so that a level that is already showing does not satisfy the
        // wait.
        Screen old = screen();
        run(() -> root.startLevel(n));
        waitFor(() -> screen() instanceof GameplayController && screen() != old, 60);
        return (GameplayController) screen();
    }

    // ---- keys and mouse

    /** Holds a key (Input.Keys) for InputController and sends its key event. */
    static void press(int key) {
        run(() -> {
            // Both changes happen in one render-thread task, so polling and the key event agree
            // from the same frame on.
            held.add(key);
            keyEvent(key, true);
        });
    }

    static void release(int key) {
        run(() -> {
            held.remove(key);
            keyEvent(key, false);
        });
    }

    /** Presses and releases a key over a few frames (for the menus). */
    static void tap(int key) {
        press(key);
        // The two frames between steps let the game see the key down in one frame and up in a
        // later one.
        frames(2);
        release(key);
        frames(2);
    }

    /** GLFW codes of the keys the tests use. */
    private static int glfw(int key) {
        // Maps only the keys the tests send. Any other key throws, so a new key must be added here
        // before a test can use it.
        switch (key) {
            case Input.Keys.A: return GLFW.GLFW_KEY_A;
            case Input.Keys.D: return GLFW.GLFW_KEY_D;
            case Input.Keys.W: return GLFW.GLFW_KEY_W;
            case Input.Keys.S: return GLFW.GLFW_KEY_S;
            case Input.Keys.J: return GLFW.GLFW_KEY_J;
            case Input.Keys.K: return GLFW.GLFW_KEY_K;
            case Input.Keys.R: return GLFW.GLFW_KEY_R;
            case Input.Keys.G: return GLFW.GLFW_KEY_G;
            case Input.Keys.SPACE: return GLFW.GLFW_KEY_SPACE;
            case Input.Keys.ESCAPE: return GLFW.GLFW_KEY_ESCAPE;
            case Input.Keys.ENTER: return GLFW.GLFW_KEY_ENTER;
            case Input.Keys.LEFT_BRACKET: return GLFW.GLFW_KEY_LEFT_BRACKET;
            case Input.Keys.RIGHT_BRACKET: return GLFW.GLFW_KEY_RIGHT_BRACKET;
            default: throw new IllegalArgumentException("key " + key);
        }
    }

    private static void keyEvent(int key, boolean down) {
        try {
            // Calls the backend's private key callback by reflection, so the key takes the same
            // path as a real GLFW key event.
            Method m = DefaultLwjgl3Input.class.getDeclaredMethod("keyCallback", long.class, int.class, int.class, int.class, int.class);
            m.setAccessible(true);
            m.invoke(Gdx.input, window(), glfw(key), 0, down ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE, 0);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static long window() {
        // The GLFW handle of the game window, passed to each callback as GLFW would pass it.
        return ((Lwjgl3Graphics) Gdx.graphics).getWindow().getWindowHandle();
    }

    static void mouseTo(float x, float y) {
        // Calls the input's own cursor callback, so the move is handled as a real cursor event.
        // The coordinates are window pixels with y down.
        run(() -> ((GLFWCursorPosCallback) field(Gdx.input, "cursorPosCallback")).invoke(window(), x, y));
    }

    static void mouse(boolean down) {
        run(() -> {
            // Set in the same task as the button event, so polling and events agree.
            leftDown = down;
            ((GLFWMouseButtonCallback) field(Gdx.input, "mouseButtonCallback"))
                    .invoke(window(), GLFW.GLFW_MOUSE_BUTTON_LEFT, down ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE, 0);
        });
    }

    /** Clicks at window pixel (x, y), y down. */
    static void click(float x, float y) {
        mouseTo(x, y);
        // Two frames follow each of the move, press and release, six in all, so the game sees each
        // one in its own frame.
        frames(2);
        mouse(true);
        frames(2);
        mouse(false);
        frames(2);
    }

    // ---- driving a level without the window's frame rate

    /**
     * Takes the level off the render loop, so only step() advances it: a fixed number of
     * frames, independent of how fast the window draws.
     */
    static GameplayController hold(GameplayController gc) {
        // Returns the controller so the call can wrap startLevel, as in hold(startLevel(1)).
        run(gc::hide);
        return gc;
    }

    /** Runs n frames of the level's update (input, game rules, physics step). */
    static void step(GameplayController gc, int n) {
        run(() -> {
            // The loop stops once the root shows another screen, such as after death or victory,
            // so n is an upper bound. update and postUpdate run only on frames where preUpdate
            // returns true. 200 steps are about 3.3 seconds of game time.
            for (int i = 0; i < n && root.getScreen() == gc; i++) {
                if (gc.preUpdate(1 / 60f)) {
                    gc.update(1 / 60f);
                    gc.postUpdate(1 / 60f);
                }
            }
        });
    }

    static Ratticus rat(GameplayController gc) {
        return field(gc, "avatar");
    }

    static Vector2 pos(ObstacleSprite s) {
        return gdx(() -> s.getObstacle().getPosition());
    }

    /** Puts Ratticus at (x, y), at rest, facing the given way. */
    static void place(GameplayController gc, float x, float y, boolean right) {
        run(() -> {
            // Moved and stopped in one render-thread task between frames, so no physics step sees
            // a half-set state.
            Ratticus rat = rat(gc);
            rat.getObstacle().setPosition(x, y);
            rat.getObstacle().setLinearVelocity(new Vector2());
            // The nonzero call gives the direction; the zero call then leaves no movement.
            rat.setMovement(right ? 1 : -1);
            rat.setMovement(0);
        });
    }

    /** Reads a field by name, searching superclasses. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) {
        // Walks from the object's class up through its superclasses and returns the first field
        // with the name, so a subclass field hides one of the same name above it. Static fields
        // are read too. If no class has the field, it throws IllegalArgumentException.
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
}
