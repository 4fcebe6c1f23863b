/*
 * Runs GDXRoot in a real LWJGL3 window as a scripted scenario. play starts the application; on
 * each frame it renders or ticks the game, then runs Step objects in order until one returns
 * false. Steps share this GameRun: its held and fresh key sets feed a proxy Gdx.input, and its
 * waited counter resets whenever a step finishes, so timed steps count from their own first frame.
 * The reflection helpers get, set and call reach private fields and methods so steps can steer
 * screens and check state. play rethrows any failure once the window has closed.
 */
package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

/**
 * Runs the real game (GDXRoot) in a window. After every frame the current step runs; a step returns
 * true when it is done and the next one starts. Keys are fed through a stand-in Gdx.input.
 */
final class GameRun {
    /**
     * An unfinished step runs again after every frame, and several finished steps can complete
     * within one frame.
     */
    interface Step { boolean run(GameRun g) throws Exception; }
    interface Action { void act(GameRun g) throws Exception; }

    /** Preferences of every run go to one temporary folder, shared by the runs of one JVM */
    static final File PREFS = tempDir();

    GDXRoot root;
    int frame;
    /**
     * Keys currently down; mouse buttons are stored as -1 - button, so button 0 becomes -1 and
     * button 1 becomes -2.
     */
    final Set<Integer> held = new HashSet<>();
    /**
     * Keys pressed since the last frame; cleared after each frame, so a press reads as just
     * pressed for one frame only.
     */
    final Set<Integer> fresh = new HashSet<>();
    /**
     * Frames counted by the current step; play resets it to 0 when a step finishes.
     */
    private int waited;

    /**
     * The checked IOException is wrapped because this runs in a static field initializer.
     */
    private static File tempDir() {
        try {
            return java.nio.file.Files.createTempDirectory("deadalus-prefs").toFile();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the game through the steps; fails on an exception or when maxFrames pass first */
    static GameRun play(int maxFrames, Step... steps) {
        GameRun g = new GameRun();
        // One-element arrays let the anonymous listener write results that play reads after the
        // window closes.
        Throwable[] error = new Throwable[1];
        boolean[] finished = new boolean[1];
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(1024, 576);
        config.setForegroundFPS(60);
        config.disableAudio(true);
        // Saved preferences go to the temporary folder rather than the default per-user location.
        config.setPreferencesConfig(PREFS.getAbsolutePath(), Files.FileType.Absolute);
        // The Lwjgl3Application constructor returns only after the app exits, so the checks below
        // see the final error and finished flags.
        new Lwjgl3Application(new ApplicationAdapter() {
            int index;
            Input fake;

            @Override
            public void create() {
                g.root = new GDXRoot();
                g.root.create();
            }

            @Override
            public void resize(int width, int height) {
                g.root.resize(width, height);
            }

            @Override
            public void render() {
                try {
                    // The proxy is built once around the window's input and reinstalled in
                    // Gdx.input before every frame runs.
                    if (fake == null) fake = g.fakeInput(Gdx.input);
                    Gdx.input = fake;
                    // Only gameplay frames are thinned out. With DRAW_EVERY 30, frames 0, 30, 60
                    // and so on render fully, and the other 29 of every 30 only tick at 1/60 s.
                    // The count is the run's total frame count, not a per-level one.
                    if (g.screen() instanceof GameplayController && g.frame % DRAW_EVERY != 0) {
                        g.tick((GameplayController) g.screen(), 1 / 60f);
                    } else {
                        g.root.render();
                    }
                    // Cleared after the game used this frame but before steps run, so a key a step
                    // presses reads as just pressed during the next frame only.
                    g.fresh.clear();
                    g.frame++;
                    while (index < steps.length && steps[index].run(g)) {
                        index++;
                        g.waited = 0;
                    }
                    if (index == steps.length) {
                        finished[0] = true;
                        Gdx.app.exit();
                    } else if (g.frame > maxFrames) {
                        error[0] = new AssertionError("step " + index + " not done after " + maxFrames + " frames");
                        Gdx.app.exit();
                    }
                } catch (Throwable t) {
                    // Any throwable, including assertion failures inside steps, stops the app and
                    // is rethrown by play.
                    error[0] = t;
                    Gdx.app.exit();
                }
            }

            @Override
            public void dispose() {
                try {
                    g.root.dispose();
                } catch (RuntimeException e) {
                    // A failure in dispose is kept only when nothing failed earlier, so the first
                    // error is the one reported.
                    if (error[0] == null) error[0] = e;
                }
            }
        }, config);
        if (error[0] instanceof RuntimeException) throw (RuntimeException) error[0];
        if (error[0] instanceof Error) throw (Error) error[0];
        // Checked throwables are wrapped; unchecked ones above are rethrown as they are.
        if (error[0] != null) throw new RuntimeException(error[0]);
        // For example, the window was closed before every step had finished.
        if (!finished[0]) throw new AssertionError("the game ended before the steps");
        return g;
    }

    /** Software GL draws a level slowly, so only every few frames of a level are drawn */
    static final int DRAW_EVERY = 30;

    /** One frame of a level without drawing: the update part of GameplayController.render */
    void tick(GameplayController gc, float dt) {
        // Reads GameplayController's private flags by reflection. Nothing happens while it is
        // inactive. update runs when the game is neither paused nor over, or while the player is
        // dying. The collision update is skipped while dialogue is talking.
        if (!(Boolean) get(gc, "active")) return;
        if (gc.preUpdate(dt)) {
            boolean over = (Boolean) get(gc, "failed") || (Boolean) get(gc, "complete");
            boolean dying = (Boolean) get(gc, "isDying");
            if ((!(Boolean) get(gc, "paused") && !over) || dying) {
                gc.update(dt);
                if (!gc.isTalking()) gc.collisionController.update(dt);
            }
        }
    }

    /** Gdx.input with the keys and buttons of this run; everything else is the window's */
    private Input fakeInput(Input real) {
        // Only the four key and button queries come from held and fresh; every other Input method
        // goes to the window's real input.
        return (Input) Proxy.newProxyInstance(Input.class.getClassLoader(), new Class<?>[]{Input.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "isKeyPressed":
                            return held.contains((Integer) args[0]);
                        case "isKeyJustPressed":
                            return fresh.contains((Integer) args[0]);
                        case "isButtonPressed":
                            return held.contains(-1 - (Integer) args[0]);
                        case "isButtonJustPressed":
                            return fresh.contains(-1 - (Integer) args[0]);
                        default:
                            return method.invoke(real, args);
                    }
                });
    }

    // ------------------------------------------------------------------ keys
    void press(int key) { held.add(key); fresh.add(key); }
    /**
     * fresh is left alone, so a key pressed and released before the next frame still reads as just
     * pressed, but not as held.
     */
    void release(int key) { held.remove(key); }

    /** A step that presses the key for a few frames */
    static Step tap(int key) {
        // Run 1 presses the key and sets waited to 1, run 2 sets it to 2, and run 3 releases the
        // key. The game therefore sees the key down for two frames.
        return g -> {
            if (g.waited == 0) g.press(key);
            if (++g.waited < 3) return false;
            g.release(key);
            return true;
        };
    }

    /** A step that holds the keys for the frames */
    static Step hold(int frames, int... keys) {
        // Like tap, the keys are seen down for frames - 1 frames. With frames of 1 or less, they
        // are released before any frame, leaving only the just-pressed reading.
        return g -> {
            if (g.waited == 0) for (int k : keys) g.press(k);
            if (++g.waited < frames) return false;
            for (int k : keys) g.release(k);
            return true;
        };
    }

    /** A step that waits the frames */
    static Step frames(int n) {
        // Finishes on its n-th run; n of 1 or less finishes on the first run.
        return g -> ++g.waited >= n;
    }

    /** A step that runs once */
    static Step run(Action action) {
        // Anything the action throws propagates to render and fails the run.
        return g -> {
            action.act(g);
            return true;
        };
    }

    // ------------------------------------------------------------------ the game's state
    Screen screen() { return root.getScreen(); }
    /**
     * Throws ClassCastException when the current screen is not gameplay.
     */
    GameplayController game() { return (GameplayController) screen(); }
    LevelLoader loader() { return (LevelLoader) get(game(), "levelLoader"); }
    Player player() { return loader().getPlayer(); }
    int coins() { return loader().getScrapManager().getCurrentScrapAmount(); }

    /** From the main menu: Continue, then the level chosen on level select, as the scenes do */
    static Step[] startLevel(int level) {
        // Exits the "loading" screen with code 5 and waits for LevelSelectScene. It then writes
        // the private selectedLevel field, exits with 0, waits for GameplayController, and closes
        // the opening dialogue.
        return new Step[]{
            frames(2),
            run(g -> g.root.exitScreen((Screen) get(g.root, "loading"), 5)),
            g -> g.screen() instanceof LevelSelectScene,
            run(g -> {
                LevelSelectScene select = (LevelSelectScene) g.screen();
                set(select, "selectedLevel", level);
                g.root.exitScreen(select, 0);
            }),
            g -> g.screen() instanceof GameplayController,
            frames(2),
            closeDialogue(),
            run(g -> g.release(Input.Keys.E)),
        };
    }

    /** A step that closes the level's dialogue with E */
    static Step closeDialogue() {
        // Toggles E, pressed on frames divisible by 4 and released on the others, so each press is
        // a new just-pressed event. The step finishes as soon as no dialogue is up, which can
        // leave E held; callers release it afterwards.
        return g -> {
            GameUIController ui = (GameUIController) get(g.game(), "uiController");
            if (!ui.isDialogueUp()) return true;
            if (g.frame % 4 == 0) g.press(Input.Keys.E); else g.release(Input.Keys.E);
            return false;
        };
    }

    /**
     * Joins the arrays in the order given, keeping each part's step order.
     */
    static Step[] concat(Step[]... parts) {
        int n = 0;
        for (Step[] p : parts) n += p.length;
        Step[] all = new Step[n];
        int i = 0;
        for (Step[] p : parts) for (Step s : p) all[i++] = s;
        return all;
    }

    /**
     * Finds the field through the class chain, so private inherited fields work; a field
     * redeclared in a subclass wins over the superclass one.
     */
    static Object get(Object o, String name) {
        try {
            Field f = field(o.getClass(), name);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object o, String name, Object value) {
        try {
            field(o.getClass(), name).set(o, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Takes the first declared method matching the name and argument count, searching from the
     * object's class upward. Argument types are not compared.
     */
    static Object call(Object o, String name, Object... args) {
        try {
            for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                        m.setAccessible(true);
                        return m.invoke(o, args);
                    }
                }
            }
        } catch (java.lang.reflect.InvocationTargetException e) {
            // The invoked method's own RuntimeException is unwrapped so the run fails with the
            // game's exception.
            if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException("no method " + name);
    }

    /**
     * Throws NoSuchFieldException only after every class up to Object has been searched.
     */
    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // try the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
