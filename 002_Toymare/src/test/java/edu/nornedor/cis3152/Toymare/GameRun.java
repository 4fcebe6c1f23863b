package edu.nornedor.cis3152.Toymare;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Runs the real game (GDXRoot in an LWJGL3 window) and plays a script against it, one step per
 * frame: each step does its action once, then waits until its condition holds. Saves go to a
 * temporary folder; keys, mouse buttons and the pointer that the game polls are scripted.
 */
final class GameRun implements ApplicationListener {
    /** One step: an action, then a condition that must hold within maxFrames */
    private static final class Step {
        final String name;
        final Runnable action;
        final BooleanSupplier done;
        final int maxFrames;

        Step(String name, Runnable action, BooleanSupplier done, int maxFrames) {
            this.name = name;
            this.action = action;
            this.done = done;
            this.maxFrames = maxFrames;
        }
    }

    final GDXRoot root = new GDXRoot();
    final Set<Integer> keys = new HashSet<>();
    final Set<Integer> buttons = new HashSet<>();
    /** Buttons pressed since the last frame (isButtonJustPressed) */
    final Set<Integer> justPressed = new HashSet<>();
    /** Every frame's delta, in order */
    final List<Float> deltas = new ArrayList<>();
    /**
     * The window is 1024x576 (see play), so the pointer starts at its centre: 1024 / 2 = 512, 576
     * / 2 = 288.
     */
    int mouseX = 512;
    int mouseY = 288;

    private final boolean startGame;
    private final List<Step> steps = new ArrayList<>();
    /**
     * Index of the step being run; all steps are done when it reaches steps.size().
     */
    private int current;
    /**
     * Frames spent on the current step. It is reset to 0 on each advance, so the next step's
     * action runs on its first frame only.
     */
    private int frames;
    private Throwable failure;
    private String failedStep;

    private GameRun(boolean startGame) {
        this.startGame = startGame;
    }

    /** A script that runs the whole game from GDXRoot.create */
    static GameRun game() {
        return new GameRun(true);
    }

    /** A script that only needs the GL context and the files (no screens) */
    static GameRun bare() {
        return new GameRun(false);
    }

    GameRun step(String name, Runnable action, BooleanSupplier done, int maxFrames) {
        steps.add(new Step(name, action, done, maxFrames));
        return this;
    }

    GameRun waitFor(String name, BooleanSupplier done, int maxFrames) {
        return step(name, () -> { }, done, maxFrames);
    }

    GameRun run(String name, Runnable action) {
        // The condition is already true, so the step takes exactly one frame.
        return step(name, action, () -> true, 1);
    }

    /** Holds a key for the given number of frames, then lets it go */
    GameRun hold(int key, int frames) {
        int[] count = {0};
        // The counter array is created per call, so each hold keeps its own count. For example,
        // hold(A, 12) is done on its 12th check; maxFrames of frames + 1 leaves one frame to
        // spare.
        return step("hold " + Input.Keys.toString(key), () -> keys.add(key), () -> ++count[0] >= frames, frames + 1)
                .run("release " + Input.Keys.toString(key), () -> keys.remove(key));
    }

    /** Presses the left button at (x, y) for a few frames, then releases it */
    GameRun click(int x, int y) {
        int[] count = {0};
        // Polling screens see the button through the buttons set, and screens with an input
        // processor get the touch directly, so both kinds react.
        return step("press at " + x + "," + y, () -> { mouseX = x; mouseY = y; buttons.add(Input.Buttons.LEFT);
                    justPressed.add(Input.Buttons.LEFT);
                    if (Gdx.input.getInputProcessor() != null) Gdx.input.getInputProcessor().touchDown(x, y, 0, Input.Buttons.LEFT); },
                () -> ++count[0] >= 3, 4)
                .run("release at " + x + "," + y, () -> { buttons.remove(Input.Buttons.LEFT);
                    if (Gdx.input.getInputProcessor() != null) Gdx.input.getInputProcessor().touchUp(x, y, 0, Input.Buttons.LEFT); });
    }

    /** Moves the pointer to a point given in a screen's world coordinates (no letterbox at 16:9) */
    GameRun pointAt(String name, java.util.function.Supplier<com.badlogic.gdx.math.Vector3> world,
                    java.util.function.Supplier<com.badlogic.gdx.graphics.Camera> camera) {
        return run(name, () -> {
            // project works on the vector it is given, so a copy keeps the supplier's vector
            // unchanged. Its result has y growing upwards, while input y grows downwards from the
            // top, hence the flip by the window height.
            com.badlogic.gdx.math.Vector3 p = camera.get().project(world.get().cpy());
            mouseX = Math.round(p.x);
            mouseY = Math.round(Gdx.graphics.getHeight() - p.y);
        });
    }

    /** Clicks where the pointer is */
    GameRun clickHere() {
        int[] count = {0};
        return step("press", () -> { buttons.add(Input.Buttons.LEFT); justPressed.add(Input.Buttons.LEFT);
                    if (Gdx.input.getInputProcessor() != null) Gdx.input.getInputProcessor().touchDown(mouseX, mouseY, 0, Input.Buttons.LEFT); },
                () -> ++count[0] >= 3, 4)
                .run("release", () -> { buttons.remove(Input.Buttons.LEFT);
                    if (Gdx.input.getInputProcessor() != null) Gdx.input.getInputProcessor().touchUp(mouseX, mouseY, 0, Input.Buttons.LEFT); });
    }

    /** Level select is shown and its opening box transition has finished */
    BooleanSupplier levelSelectSettled() {
        // Only frames while level select is shown are counted, because && stops before the
        // increment otherwise. After more than 5 of them, isTransitioning is read.
        int[] frames = {0};
        return () -> screen() instanceof edu.nornedor.cis3152.Toymare.screensControllers.LevelSelection
                && ++frames[0] > 5 && !(Boolean) field(screen(), "isTransitioning");
    }

    /** The number of frames so far */
    int frame() {
        // One delta is added per render, before the step runs, so this already counts the frame in
        // progress.
        return deltas.size();
    }

    /**
     * The time the game moved the elf in, for a key held by the step right after the one that
     * noted {@code from}: that step presses it a frame later, and keys are read at the end of a
     * frame, so the elf moves from the frame after that.
     */
    double movedTimeSince(int from) {
        double t = 0;
        // For example, from = 10 sums deltas 12 and later, skipping the frame the key was pressed
        // in and the one before it.
        for (int i = from + 2; i < deltas.size(); i++) {
            t += deltas.get(i);
        }
        return t;
    }

    Object screen() {
        return root.getScreen();
    }

    /** From the menu, through level select (a click on the level's box) to the level being played */
    GameRun openLevel(int level) {
        // At 60 fps, 900 frames give the menu up to 15 s to appear.
        return waitFor("menu", () -> screen() instanceof edu.nornedor.cis3152.Toymare.screensControllers.MenuScene, 900)
                .run("menu start (exit 1)", () -> root.exitScreen(root.getScreen(), 1))
                .waitFor("level select settles", levelSelectSettled(), 300)
                .pointAt("level " + level + " box", () -> {
                    java.util.Map<Integer, edu.nornedor.cis3152.Toymare.UI.LevelButton> b = field(screen(), "levelButtons");
                    // The map is keyed by level number; a missing level throws here and fails this
                    // step.
                    return new com.badlogic.gdx.math.Vector3(b.get(level).getX(), b.get(level).getY(), 0);
                }, () -> field(screen(), "camera"))
                .clickHere()
                .waitFor("level " + level + " playing", () -> screen() instanceof edu.nornedor.cis3152.Toymare.screensControllers.GameScene, 600);
    }

    /** Starts the window and runs the script; throws what went wrong */
    void play(Path saves) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        // 16:9, which pointAt relies on; create sizes the game to the same 1024x576.
        config.setWindowedMode(1024, 576);
        config.setForegroundFPS(60);
        config.disableAudio(true);
        config.setTitle("Toymare test");
        // Must be set before the application starts, because create reads it.
        localSaves = saves;
        // The LWJGL3 application runs its loop inside the constructor, so failure is only read
        // after the window has closed.
        new Lwjgl3Application(this, config);
        if (failure != null) {
            throw new AssertionError("step '" + failedStep + "' failed", failure);
        }
    }

    private Path localSaves;

    @Override
    public void create() {
        // Both are replaced before root.create, so the game reads saves from the folder and polls
        // scripted input from its first frame.
        Gdx.files = savesIn(Gdx.files, localSaves);
        Gdx.input = scripted(Gdx.input);
        try {
            if (startGame) {
                root.create();
                root.resize(1024, 576);
            }
        } catch (Throwable t) {
            fail("create", t);
        }
    }

    @Override
    public void render() {
        // After a failure, the remaining frames do nothing until exit takes effect.
        if (failure != null) {
            return;
        }
        try {
            if (startGame) {
                // The game renders before the step, so an action's effect is first seen by the
                // next frame's render.
                root.render();
            }
            // Cleared after the render, so a press added by an action is seen by exactly one
            // render.
            justPressed.clear();
            deltas.add(Gdx.graphics.getDeltaTime());
            if (current >= steps.size()) {
                Gdx.app.exit();
                return;
            }
            Step step = steps.get(current);
            if (frames == 0) {
                step.action.run();
            }
            frames++;
            // Checked in the same frame as the action, so a step whose condition already holds
            // takes one frame.
            if (step.done.getAsBoolean()) {
                current++;
                frames = 0;
            } else if (frames > step.maxFrames) {
                throw new AssertionError("not done after " + step.maxFrames + " frames");
            }
        } catch (Throwable t) {
            // Named "render" only if the game itself throws after the last step.
            fail(current < steps.size() ? steps.get(current).name : "render", t);
        }
    }

    private void fail(String step, Throwable t) {
        failure = t;
        failedStep = step;
        Gdx.app.exit();
    }

    @Override
    public void resize(int width, int height) {
        if (startGame) root.resize(width, height);
    }

    @Override
    public void pause() { }

    @Override
    public void resume() { }

    @Override
    public void dispose() {
        if (startGame) {
            try {
                root.dispose();
            } catch (Throwable t) {
                // A later dispose error never replaces the first failure.
                if (failure == null) fail("dispose", t);
            }
        }
    }

    /** Local files (the saves) are kept in the given folder instead of the working directory */
    static Files savesIn(Files real, Path folder) {
        // Both local(path) and getFileHandle(path, Local) resolve under the folder; internal and
        // all other handles pass through. The cause is rethrown so callers see the game's own
        // exception.
        return (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[]{Files.class}, (p, m, args) -> {
            if (m.getName().equals("local")) {
                return real.absolute(folder.resolve((String) args[0]).toString());
            }
            if (m.getName().equals("getFileHandle") && args[1] == Files.FileType.Local) {
                return real.absolute(folder.resolve((String) args[0]).toString());
            }
            try {
                return m.invoke(real, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
    }

    /** Polled keys, buttons and pointer come from the script; the rest from the real input */
    private Input scripted(Input real) {
        // Only polled input is scripted; processors set by the game still get real events, which
        // is why click calls them itself. Pointer indices are ignored, and any held button counts
        // as touched.
        return (Input) Proxy.newProxyInstance(Input.class.getClassLoader(), new Class<?>[]{Input.class}, (p, m, args) -> {
            switch (m.getName()) {
                case "isKeyPressed": return keys.contains((Integer) args[0]);
                case "isButtonPressed": return buttons.contains((Integer) args[0]);
                case "isButtonJustPressed": return justPressed.contains((Integer) args[0]);
                case "isTouched": return !buttons.isEmpty();
                case "getX": return mouseX;
                case "getY": return mouseY;
                default:
                    try {
                        return m.invoke(real, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
            }
        });
    }

    /** Files for tests without a window: internal files from the working directory, saves in the folder */
    static void filesOnly(Path saves) {
        Gdx.files = savesIn(new Lwjgl3Files(), saves);
    }

    static Path tempSaves() {
        try {
            return java.nio.file.Files.createTempDirectory("toymare-saves");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        // Superclasses are searched too, so fields declared on a base screen are found; a subclass
        // field of the same name wins. A wrong T fails at the caller with ClassCastException.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new IllegalArgumentException("no field " + name);
    }
}
