/*
 * Checks the rules of each level by playing MainScene inside Harness.run, pushing keys into
 * Harness.keys frame by frame. Routes are short strings of key-and-frame-count steps. play feeds a
 * route one frame at a time and counts respawns from sudden jumps in position. Each test starts a
 * Play on a level, skips the intro and drives input. It then asserts on Laika's physics body, the
 * planet model, saved preferences or private scene fields read with Play.get. The first test
 * reuses one Play for all 24 levels, so p.exit is cleared before each load.
 */
package edu.nornedor.cis3152.goneastray;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import edu.nornedor.cis3152.goneastray.level.MainScene;
import edu.nornedor.gdiac.physics2.Obstacle;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The rules of a level, played through MainScene with scripted keys and clicks */
class LevelRulesTest {
    static {
        Harness.width = 640;                             // a small window keeps the many frames quick
        Harness.height = 360;
    }

    /**
     * A route that finishes each level: L/R hold the left/right arrow (turn the planet),
     * J holds space (charge, then jump on release), W waits; the number counts frames.
     */
    static final String[] ROUTES = {
        "L5,J25,W120,L15,J20,W150,R20,J6,W150",          // 1: checkpoint, over the laser, scrap, gate
        "L15,W200",                                      // 2: slide along the ice
        "L12,J25,W100,J30,W100,L45,J8,W150",             // 3: onto the swinging platform, ceiling, gate
        "L20,J15,W150", "L15,W200", "J30,W150",          // 4-24 repeat five layouts
        "L20,J20,W150,R20,J6,W150", "L15,W200"
    };

    /**
     * Levels 1 to 3 have routes of their own; from level 4 on, the five layouts repeat. So level 8
     * uses index 3 + 4 % 5 = 7, and level 9 wraps back to index 3.
     */
    static String route(int level) {
        return ROUTES[level <= 3 ? level - 1 : 3 + (level - 4) % 5];
    }

    /** Plays a route; returns how many times Laika was put back (a jump of more than 1.5 units) */
    static int play(Play p, String route) {
        int respawns = 0;
        for (String step : route.split(",")) {
            // J, L and R map to SPACE, LEFT and RIGHT by their place in "JLR". Any other letter,
            // such as W, gives -1 and no key, so those frames just wait.
            int key = "JLR".indexOf(step.charAt(0)) < 0 ? -1
                : new int[]{Input.Keys.SPACE, Input.Keys.LEFT, Input.Keys.RIGHT}["JLR".indexOf(step.charAt(0))];
            int n = Integer.parseInt(step.substring(1));
            // Stops early once the scene has set an exit, so a route that outlasts the level ends
            // without stepping further.
            for (int i = 0; i < n && p.exit == null; i++) {
                Vector2 before = p.laika().getObstacle().getPosition();
                // The key is added again on every frame of the step and only cleared after the
                // whole step, so it counts as held for n frames.
                if (key >= 0) Harness.keys.add(key);
                p.frames(1);
                // A move of more than 1.5 units in one frame is taken as Laika being put back at a
                // checkpoint or the start.
                if (p.laika().getObstacle().getPosition().dst(before) > 1.5f) respawns++;
            }
            // Clearing between steps releases the key, which is what lets a J step's charge end in
            // a jump.
            Harness.keys.clear();
        }
        return respawns;
    }

    private static Vector2 velocity(Play p) {
        // libGDX's Body hands back one reused Vector2 from getLinearVelocity. The copy keeps a
        // reading from changing under later calls, which the difference of two readings below
        // depends on.
        return p.laika().getObstacle().getBody().getLinearVelocity().cpy();
    }

    @Test
    void everyLevelCanBeFinishedAndIsSavedAsCompleted() throws Exception {
        Harness.run(() -> {
            Preferences prefs = Gdx.app.getPreferences("gameSavedData");
            Play p = new Play(1);
            for (int level = 1; level <= 24; level++) {
                // The exit left by the previous level is cleared so the finish check sees this
                // level's result.
                p.exit = null;
                p.load(level);
                p.skipIntro();
                assertEquals(0, play(p, route(level)), "no death on level " + level);
                assertEquals(MainScene.EXIT_SUCCESS, p.exit, "level " + level + " finished");
                // Completion is read back from the gameSavedData preferences under
                // level-N-completed.
                assertTrue(prefs.getBoolean("level-" + level + "-completed"), "level " + level + " saved");
            }
        });
    }

    @Test
    void turningThePlanetTurnsGravityInTheAir() throws Exception {
        Harness.run(() -> {
            Play p = new Play(4);
            p.skipIntro();
            p.hold(Input.Keys.LEFT, 20);                 // a quarter turn less 0.8 rad
            assertEquals(-Math.PI / 2 + 0.8, p.model().planet.getAngle(), 1e-3);
            assertEquals(0f, velocity(p).len(), 1e-4, "on the ground the pull is off");
            // Charging and releasing SPACE sends Laika up. The velocity change between the 10th
            // and 20th frame after the release is the pull, which should follow the turned planet.
            p.hold(Input.Keys.SPACE, 15);
            p.frames(10);
            Vector2 v0 = velocity(p);
            p.frames(10);
            Vector2 dv = velocity(p).sub(v0);
            assertEquals(-0.77f, dv.angleRad(), 0.1f, "pull points down and to the right");
            assertEquals(3 / 0.31892255f / 6, dv.len(), 0.1f, "about 9.4 units/s^2 for 1/6 s");
        });
    }

    @Test
    void steeringLastsFiveSecondsInTheAirAndRefillsOnTheGround() throws Exception {
        Harness.run(() -> {
            Play p = new Play(4);
            p.skipIntro();
            p.hold(Input.Keys.SPACE, 12);
            Obstacle laika = p.laika().getObstacle();
            Vector2 mid = new Vector2(5, 3);
            for (int i = 0; i < 305; i++) {              // kept floating mid-room for just over 5 s
                // Resetting position and velocity on every frame holds Laika in the air at (5, 3),
                // so the airborne steering timer runs down without a landing.
                laika.setPosition(mid);
                laika.setLinearVelocity(Vector2.Zero);
                p.frames(1);
            }
            // After 305 frames the timer is spent, and from then on latestAngle no longer follows
            // the planet as it turns.
            assertEquals(0f, Play.<Float>get(p.scene, "gravityTimer"), 1e-6);
            float frozen = Play.get(p.scene, "latestAngle");
            p.hold(Input.Keys.LEFT, 10);
            assertEquals(frozen, Play.<Float>get(p.scene, "latestAngle"), 1e-6, "the pull no longer follows the planet");
            assertNotEquals(frozen, p.model().planet.getAngle(), 0.1f);
            p.frames(120);                               // falls and lands
            assertTrue(p.laika().isGrounded());
            // Landing refills the timer to its full 5.
            assertEquals(5f, Play.<Float>get(p.scene, "gravityTimer"), 1e-6);
        });
    }

    @Test
    void theJumpGrowsWithTheChargeWhichWrapsAroundAndLaikaSticksOnLanding() throws Exception {
        Harness.run(() -> {
            float[] speed = new float[3];
            int[] charge = {10, 30, 55};                 // 1.0, 3.0 and 5.5 (wraps to 0.5) of 5
            Play p = new Play(4);
            for (int k = 0; k < 3; k++) {
                // Reloading level 4 each time gives every charge the same start on the ground.
                p.load(4);
                p.skipIntro();
                p.hold(Input.Keys.SPACE, charge[k]);
                // One frame after the release lets the kick show up in the vertical speed.
                p.frames(1);
                speed[k] = velocity(p).y;
            }
            assertTrue(speed[1] > 2.5f * speed[0], "three times the charge, three times the kick");
            // A charge past the maximum wraps, so it must give a smaller jump that still goes up.
            assertTrue(speed[2] < speed[0] && speed[2] > 0, "a full charge wraps to a small jump");
            p.frames(200);
            assertTrue(p.laika().isGrounded());
            assertEquals(0f, velocity(p).len(), 1e-4, "pinned to the surface");
        });
    }

    @Test
    void aLaserSendsLaikaBackToTheLastCheckpointOrTheStartWhenCheckpointsAreOff() throws Exception {
        Harness.run(() -> {
            Preferences prefs = Gdx.app.getPreferences("gameSavedData");
            Play p = new Play(1);
            p.skipIntro();
            play(p, "L5,J25,W120");                      // lands on checkpoint 1
            // A set currcheckpoint maps to 1 and an unset one to 0, so this asserts that a
            // checkpoint has been reached.
            assertEquals(1, Play.<Object>get(p.scene, "currcheckpoint") == null ? 0 : 1);
            assertEquals(1, play(p, "L15,J16,W150"), "the jump into the laser kills");
            Vector2 at = p.laika().getObstacle().getPosition();
            // Laika is put back at the checkpoint near (5, 1); with checkpoints off, she goes back
            // to x = 2 instead.
            assertEquals(5f, at.x, 0.1f);
            assertEquals(1f, at.y, 0.1f);

            // The finally block turns checkpoints back on and flushes, so the saved setting does
            // not carry into later runs.
            prefs.putBoolean("checkpoints", false);
            prefs.flush();
            try {
                p.load(1);
                p.skipIntro();
                play(p, "L5,J25,W120");
                assertNull(Play.get(p.scene, "currcheckpoint"));
                assertEquals(1, play(p, "L15,J16,W150"));
                assertEquals(2f, p.laika().getObstacle().getX(), 0.1f, "back at the start");
            } finally {
                prefs.putBoolean("checkpoints", true);
                prefs.flush();
            }
        });
    }

    @Test
    void theLastScrapOpensTheGate() throws Exception {
        Harness.run(() -> {
            Play p = new Play(4);
            p.skipIntro();
            // The gate's collision category stays 0x0004 while scrap remains and must change to
            // 0x0002 once scrap becomes null. The loop checks it on every frame, for up to 120
            // frames.
            assertEquals(0x0004, p.model().goalDoor.getObstacle().getFilterData().categoryBits, "closed");
            play(p, "L20,J15");
            for (int i = 0; i < 120 && p.model().scrap != null; i++) {
                assertEquals(0x0004, p.model().goalDoor.getObstacle().getFilterData().categoryBits, "still closed");
                p.frames(1);
            }
            assertNull(p.model().scrap, "all scrap taken");
            assertEquals(0x0002, p.model().goalDoor.getObstacle().getFilterData().categoryBits, "open to Laika");
            // An open gate alone does not end the level.
            assertNull(p.exit);
        });
    }

    @Test
    void leavingTheTutorialHalfwayStillLetsLaikaJumpInTheNextLevel() throws Exception {
        Harness.run(() -> {
            Play p = new Play(1);
            p.frames(70);                                // the level-1 tutorial is showing
            p.load(4);                                   // Level Menu, then level 4, in the same scene
            p.skipIntro();
            p.hold(Input.Keys.SPACE, 20);
            p.frames(2);
            // A vertical speed above 1, two frames after the release, shows the tutorial did not
            // leave the jump input blocked.
            assertTrue(velocity(p).y > 1, "the jump goes off");
        });
    }

    @Test
    void theDebugKeyOutlinesTheBodies() throws Exception {
        Harness.run(() -> {
            Play p = new Play(3);
            p.skipIntro();
            p.hold(Input.Keys.D, 2);
            assertTrue(Play.<Boolean>get(p.scene, "debug"));
            p.frames(2);
            p.hold(Input.Keys.D, 2);
            // Holding D a second time turns the debug flag back off.
            assertFalse(Play.<Boolean>get(p.scene, "debug"));
        });
    }

    @Test
    void pauseMuteAndRestart() throws Exception {
        Harness.run(() -> {
            Play p = new Play(4);
            p.skipIntro();
            Vector2 start = p.laika().getObstacle().getPosition();
            p.clickWorld(3.5f, 21);                      // mute icon
            assertTrue(Play.<Boolean>get(AudioController.getInstance(), "muted"));
            p.frames(20);
            p.clickWorld(3.5f, 21);
            assertFalse(Play.<Boolean>get(AudioController.getInstance(), "muted"));

            play(p, "L20,J20,W40");                      // in the air, away from the start
            assertTrue(p.laika().getObstacle().getPosition().dst(start) > 1);
            // The textures of the first idle frame and of the gate are taken before R, then
            // compared by identity after the restart.
            Texture sheet = Play.<Animation<TextureRegion>>get(p.laika(), "idleAnimation").getKeyFrame(0).getTexture();
            Texture gate = p.model().goalDoor.currFrame.getTexture();
            p.hold(Input.Keys.R, 1);
            p.frames(1);
            assertEquals(start.x, p.laika().getObstacle().getX(), 0.05f, "R restarts");
            assertSame(sheet, Play.<Animation<TextureRegion>>get(p.laika(), "idleAnimation").getKeyFrame(0).getTexture(),
                "the rebuilt Laika draws from the sheet already loaded");
            assertSame(gate, p.model().goalDoor.currFrame.getTexture(), "and so does the rebuilt gate");

            p.hold(Input.Keys.ESCAPE, 2);
            assertTrue(Play.<Boolean>get(p.scene, "paused"));
            Vector2 held = p.laika().getObstacle().getPosition();
            p.frames(30);
            // Vector2 equality compares x and y exactly, so any drift during the 30 paused frames
            // fails.
            assertEquals(held, p.laika().getObstacle().getPosition(), "nothing moves while paused");
            p.clickWorld(6, 13);                         // Resume
            assertFalse(Play.<Boolean>get(p.scene, "paused"));
            p.clickWorld(1.5f, 21);                      // pause icon
            assertTrue(Play.<Boolean>get(p.scene, "paused"));
            p.clickWorld(6, 8.1f);                       // Level Menu
            // Leaving through Level Menu reports EXIT_FAIL, not success.
            assertEquals(MainScene.EXIT_FAIL, p.exit);
        });
    }
}
