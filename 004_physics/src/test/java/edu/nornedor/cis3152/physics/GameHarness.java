package edu.nornedor.cis3152.physics;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs the game in a real window (under Xvfb) on its own thread. Test code runs on the render
 * thread, one task per frame, with the keyboard replaced by {@link #keys} so the game's own
 * input polling sees the keys a test holds.
 */
class GameHarness {
    /** Keys held down, as libGDX key codes */
    static final Set<Integer> keys = ConcurrentHashMap.newKeySet();
    /** Mouse position in window pixels (origin top left) */
    static volatile int mouseX, mouseY;
    /** Whether the mouse was pressed this frame */
    static volatile boolean justTouched;

    /** The save folder of this run */
    static Path prefsDir;
    /** The game's root, built by {@link #start()} */
    static GDXRoot root;

    /**
     * Tasks queued from the test thread; the render loop takes at most one per frame, so each task
     * runs as one frame.
     */
    private static final BlockingQueue<FutureTask<?>> tasks = new LinkedBlockingQueue<>();
    private static Thread thread;
    /**
     * Written on the game thread and read by start() after the latch, hence volatile.
     */
    private static volatile Throwable crash;

    /** Each test class extending the harness runs in one game window */
    @BeforeAll
    static void open() throws Exception {
        start();
    }

    @AfterAll
    static void close() throws Exception {
        stop();
    }

    @AfterEach
    void releaseKeys() {
        keys.clear();
    }

    protected GameHarness() {
    }

    /** Opens the window and starts the game (the main menu). */
    static void start() throws Exception {
        // A new folder for each window, so no preferences carry over from an earlier run; stop()
        // deletes it.
        prefsDir = java.nio.file.Files.createTempDirectory("prefs004");
        CountDownLatch ready = new CountDownLatch(1);
        thread = new Thread(() -> {
            Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
            config.setWindowedMode(1280, 720);
            config.setResizable(false);
            // No frame cap and no vsync, so queued tasks start as soon as the loop comes round.
            config.setForegroundFPS(0);
            config.useVsync(false);
            config.setPreferencesConfig(prefsDir.toString() + "/", Files.FileType.Absolute);
            try {
                new Lwjgl3Application(new ApplicationAdapter() {
                    @Override
                    public void create() {
                        // Only signals that the window is up. The game's root is built later
                        // through run(), so it already sees the fake input.
                        ready.countDown();
                    }

                    @Override
                    public void render() {
                        // With nothing queued, a frame does nothing and the scene is not rendered.
                        FutureTask<?> task = tasks.poll();
                        if (task != null) {
                            task.run();
                        }
                    }
                }, config);
            } catch (Throwable t) {
                // The application constructor runs the loop until exit, so a throw here means the
                // window failed or the loop died. Releasing the latch stops start() from waiting
                // out the full 60 s.
                crash = t;
                ready.countDown();
            }
        }, "game004");
        thread.start();
        // await() returns false after the 60 s timeout. Either case stops the test class here.
        if (!ready.await(60, TimeUnit.SECONDS) || crash != null) {
            throw new IllegalStateException("window did not open", crash);
        }
        // The root is built on the render thread because it makes GL calls.
        run(() -> {
            root = new GDXRoot();
            root.create();
            return null;
        });
    }

    /** Disposes the game and closes the window. */
    static void stop() throws Exception {
        // stop() before start() is a no-op.
        if (thread == null) {
            return;
        }
        // No held key reaches the game while it is being disposed.
        keys.clear();
        run(() -> {
            root.dispose();
            Gdx.app.exit();
            return null;
        });
        // A bounded wait, so a hung loop cannot hold up the test run.
        thread.join(30000);
        // The save folder of the run goes too
        try (java.util.stream.Stream<Path> files = java.nio.file.Files.walk(prefsDir)) {
            // Deepest paths first: a folder is deleted only once it is empty.
            files.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    /** Runs code on the render thread (as one frame) and returns its result. */
    static <T> T run(Callable<T> code) throws Exception {
        FutureTask<T> task = new FutureTask<>(() -> {
            // Wrapped again each task in case the game replaced Gdx.input. fakeInput() returns an
            // existing proxy unchanged, so wrappers never nest.
            Gdx.input = fakeInput(Gdx.input);
            // Everything is drawn, into one pixel: the tests need no picture, and a software GL
            // fills a whole window slowly
            Gdx.gl.glViewport(0, 0, 1, 1);
            return code.call();
        });
        tasks.put(task);
        try {
            // A task that takes longer than 120 s fails with a TimeoutException, but it stays
            // queued and may still run.
            return task.get(120, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // Unwrapped so the test sees the game's own exception; an Error is wrapped in a
            // RuntimeException.
            if (e.getCause() instanceof Exception) {
                throw (Exception) e.getCause();
            }
            throw new RuntimeException(e.getCause());
        }
    }

    /**
     * Renders the current scene for n frames of 1/60 s. Frames run in batches, with a loop of the
     * application (its posted runnables and timers) between batches.
     */
    static void frames(int n) throws Exception {
        for (int done = 0; done < n; ) {
            // At most 30 frames per task. For example, 245 frames are 8 tasks of 30 and one of 5,
            // and the application loop runs in between.
            int batch = Math.min(30, n - done);
            run(() -> {
                for (int i = 0; i < batch; i++) {
                    root.getScreen().render(1 / 60f);
                    // Cleared after each frame, so a press is seen by one frame only.
                    justTouched = false;
                }
                return null;
            });
            done += batch;
        }
    }

    /** The current scene. */
    static Screen screen() {
        return root.getScreen();
    }

    /** Presses and releases a key over two frames (the game acts on the release). */
    static void tap(int key) throws Exception {
        // The key is held for one frame and released on the next.
        keys.add(key);
        frames(1);
        keys.remove(key);
        frames(1);
    }

    /** Moves the mouse to a window point and clicks there, as the window would report it. */
    static void click(int x, int y) throws Exception {
        run(() -> {
            mouseX = x;
            mouseY = y;
            // The pointer is moved first so hover state matches the point of the press.
            Gdx.input.getInputProcessor().mouseMoved(x, y);
            Gdx.input.getInputProcessor().touchDown(x, y, 0, Input.Buttons.LEFT);
            // The press can switch scenes and the input processor with them, so the release goes
            // to whichever processor is set afterwards, if any.
            if (Gdx.input.getInputProcessor() != null) {
                Gdx.input.getInputProcessor().touchUp(x, y, 0, Input.Buttons.LEFT);
            }
            return null;
        });
    }

    /** Reads a field (of the class or a superclass), for state the game keeps private. */
    @SuppressWarnings("unchecked")
    static <T> T get(Object target, String name) {
        try {
            Field f = field(target.getClass(), name);
            return (T) f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes a field (of the class or a superclass). */
    static void set(Object target, String name, Object value) {
        try {
            field(target.getClass(), name).set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // Searches from the class up; a subclass field hides a superclass field of the same name.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        // Only reached when no class in the chain declares the name.
        throw new NoSuchFieldException(name);
    }

    /** The window's input, with the keyboard and pointer state taken from this harness. */
    private static Input fakeInput(Input real) {
        // An input that is already a proxy is returned unchanged, so wrappers never nest.
        if (Proxy.isProxyClass(real.getClass())) {
            return real;
        }
        return (Input) Proxy.newProxyInstance(Input.class.getClassLoader(), new Class<?>[] {Input.class},
            (proxy, method, args) -> {
                switch (method.getName()) {
                    case "isKeyPressed":
                        // Held keys come only from the harness's key set; the real keyboard is not
                        // consulted.
                        return keys.contains((Integer) args[0]);
                    case "isKeyJustPressed":
                        // A key the harness holds never counts as just pressed.
                        return false;
                    case "getX":
                        return mouseX;
                    // Window pixels with the origin at the top left, as the real input reports
                    // them.
                    case "getY":
                        return mouseY;
                    case "justTouched":
                        return justTouched;
                    default:
                        try {
                            // Every other call goes to the real input; the original exception is
                            // rethrown instead of the reflection wrapper.
                            return method.invoke(real, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                }
            });
    }
}
