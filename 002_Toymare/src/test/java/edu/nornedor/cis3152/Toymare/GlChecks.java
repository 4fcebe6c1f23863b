package edu.nornedor.cis3152.Toymare;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs several named checks inside one GL window (the game's objects need a GL context), so each
 * test method can report its own check. The window opens once per test class.
 */
final class GlChecks {
    private final Map<String, Runnable> checks = new LinkedHashMap<>();
    /**
     * A null value means the check passed; containsKey tells that apart from a check that never
     * ran.
     */
    private final Map<String, Throwable> results = new LinkedHashMap<>();
    private Runnable setup = () -> { };
    private boolean ran;

    GlChecks setup(Runnable setup) {
        this.setup = setup;
        return this;
    }

    GlChecks check(String name, Runnable check) {
        checks.put(name, check);
        return this;
    }

    /** Opens the window, runs the setup and every check once, and closes it */
    void runAll(Path saves) {
        GameRun run = GameRun.bare().run("setup", setup);
        for (Map.Entry<String, Runnable> e : checks.entrySet()) {
            // Each check catches its own throwable, so one failing check neither stops the rest
            // nor fails the run.
            run.run(e.getKey(), () -> {
                try {
                    e.getValue().run();
                    results.put(e.getKey(), null);
                } catch (Throwable t) {
                    results.put(e.getKey(), t);
                }
            });
        }
        run.play(saves);
        ran = true;
    }

    /** Fails the calling test with what its check threw */
    void verify(String name) throws Throwable {
        // If setup fails, play throws and ran stays false, so every check then reports that it did
        // not run.
        if (!ran || !results.containsKey(name)) {
            throw new AssertionError("check '" + name + "' did not run");
        }
        Throwable t = results.get(name);
        if (t != null) {
            throw t;
        }
    }
}
