/*
 * Plays the shipped levels step by step to check their rules. Each test starts a level and holds
 * its GameplayController. It then moves Ratticus with place or simulated key presses, advances a
 * fixed number of steps and asserts on positions, flags and the current screen. Private controller
 * state, such as the sprite, door, rope and enemy lists, is read by field name, and many reads go
 * through gdx or run. Fixed coordinates such as 16.5 for the mousetrap or 37.9 for the dynamite
 * rely on the level putting that object there, so editing a level file can break the test that
 * places Ratticus on it.
 */
package edu.nornedor.cis3152.pirat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Vector2;

import edu.nornedor.cis3152.pirat.Overlays.IndicatorOverlay;
import edu.nornedor.cis3152.pirat.Screens.DeathScreen;
import edu.nornedor.cis3152.pirat.Screens.VictoryScreen;
import edu.nornedor.cis3152.pirat.entity_object.Bullet;
import edu.nornedor.cis3152.pirat.entity_object.Door;
import edu.nornedor.cis3152.pirat.entity_object.Dynamite;
import edu.nornedor.cis3152.pirat.entity_object.Kitty;
import edu.nornedor.cis3152.pirat.entity_object.Mousetrap;
import edu.nornedor.cis3152.pirat.entity_object.Pirate;
import edu.nornedor.cis3152.pirat.entity_object.Ratticus;
import edu.nornedor.cis3152.pirat.entity_object.Rope;
import edu.nornedor.cis3152.pirat.entity_object.RopeOld;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rules of a level, played on the shipped levels through key presses: level 1 has every
 * object, level 2 a kitty in a pen. Ratticus starts at (11.5, 1.5) in level 1.
 */
@SuppressWarnings("unchecked")
class RulesTest extends Harness {

    /**
     * Counts the entries of the controller's sprites list whose getName equals name. The
     * comparison is written name.equals, so a sprite with a null name is simply skipped. Used with
     * "dplatform" and "goal", so a chewed platform or a missing goal shows up as a changed count.
     */
    static long count(GameplayController gc, String name) {
        return gdx(() -> ((List<ObstacleSprite>) field(gc, "sprites")).stream()
                .filter(s -> name.equals(s.getName())).count());
    }

    /**
     * The knives Ratticus holds are read as the number of blocks in the knife indicator overlay: 0
     * before pickup and right after a throw, 1 once a knife is picked up.
     */
    static int knives(GameplayController gc) {
        return gdx(() -> ((IndicatorOverlay) field(gc, "knifeIndicator")).getBlocks().size());
    }

    /**
     * The first Bullet in the sprites list whose dropped flag is false, or null when there is
     * none. After a throw this is the knife in flight; once it lands, dropped turns true and it no
     * longer counts.
     */
    static Bullet flying(GameplayController gc) {
        return gdx(() -> ((List<ObstacleSprite>) field(gc, "sprites")).stream()
                .filter(s -> s instanceof Bullet && !((Bullet) s).dropped).map(s -> (Bullet) s).findFirst().orElse(null));
    }

    @Test
    void walkAndJump() {
        GameplayController gc = hold(startLevel(1));
        Ratticus rat = rat(gc);
        // Thirty steps let Ratticus settle on the floor before the start position is taken, so the
        // walk is measured from rest.
        step(gc, 30);
        Vector2 start = pos(rat);
        press(Keys.D);
        // Sixty steps holding D must carry him more than 1.5 units to the right, and isFacingRight
        // must follow the key.
        step(gc, 60);
        release(Keys.D);
        assertTrue(pos(rat).x > start.x + 1.5, "walks right");
        assertTrue(rat.isFacingRight());

        // Forty idle steps before reading ground let him come to a stop. Then 25 steps with SPACE
        // held must lift him more than 1.5 units, and 120 steps after release must bring him back
        // within 0.1 of that height with isGrounded true.
        step(gc, 40);
        float ground = pos(rat).y;
        press(Keys.SPACE);
        step(gc, 25);
        assertTrue(pos(rat).y > ground + 1.5, "jumps");
        release(Keys.SPACE);
        step(gc, 120);
        assertTrue(rat.isGrounded());
        assertEquals(ground, pos(rat).y, 0.1f, "lands");
    }

    @Test
    void climbsAndHangsOnLadder() {
        GameplayController gc = hold(startLevel(1));
        Ratticus rat = rat(gc);
        // Placed at the foot of the ladder at x 26.8. After ten steps W is held for thirty steps,
        // which must take him above y 3, and for thirty more steps after release his height may
        // drift by at most 0.2.
        place(gc, 26.8f, 1.45f, true);
        step(gc, 10);
        press(Keys.W);
        step(gc, 30);
        release(Keys.W);
        float y = pos(rat).y;
        assertTrue(y > 3, "climbs up the ladder");
        step(gc, 30);
        assertEquals(y, pos(rat).y, 0.2f, "holds on when W is let go");
    }

    @Test
    void ropeLinksAreNoGroundToJumpFrom() {
        GameplayController gc = hold(startLevel(1));
        Ratticus rat = rat(gc);
        // Placed beside the hanging rope at (29.3, 4.2). After two steps SPACE is held for ten;
        // since rope links give no jump, he must end lower than he started.
        place(gc, 29.3f, 4.2f, true);
        step(gc, 2);
        float y = pos(rat).y;
        press(Keys.SPACE);
        step(gc, 10);
        release(Keys.SPACE);
        assertTrue(pos(rat).y < y, "falls past the hanging rope");
    }

    @Test
    void chewingRopeDropsBoxOntoButtonAndOpensDoor() {
        GameplayController gc = hold(startLevel(1));
        // The first entry of ropes is the rope holding the box, and index 1 of doors is the door
        // that button 2 drives; the test depends on the level keeping this order.
        Rope rope = (Rope) gdx(() -> ((List<RopeOld>) field(gc, "ropes")).get(0));
        Door door2 = gdx(() -> ((List<Door>) field(gc, "doors")).get(1));
        assertFalse(door2.isOpen());
        // Standing at (28.6, 4.45) puts the rope within chewing reach, and a single step with J
        // held is enough to set chewed. 120 steps let the box fall onto the button, and 200 more
        // let the cut rope fade until toRemove is set.
        place(gc, 28.6f, 4.45f, true);
        step(gc, 20);
        press(Keys.J);
        step(gc, 1);
        release(Keys.J);
        assertTrue(rope.chewed, "the rope is cut");
        step(gc, 120);
        assertTrue(door2.isOpen(), "the falling box presses button 2");
        step(gc, 200);
        assertTrue(rope.toRemove, "the cut rope fades away");
    }

    @Test
    void chewsBreakablePlatformOnlyWhenNextToIt() {
        GameplayController gc = hold(startLevel(1));
        // The two spots differ by 1.1 units. Chewing from x 34.5 leaves the one "dplatform" sprite
        // in place, while from x 35.6 it is gone five steps after the J press.
        place(gc, 34.5f, 1.45f, true);
        step(gc, 15);
        press(Keys.J);
        step(gc, 1);
        release(Keys.J);
        step(gc, 30);
        assertEquals(1, count(gc, "dplatform"), "out of reach");
        place(gc, 35.6f, 1.45f, true);
        step(gc, 15);
        press(Keys.J);
        step(gc, 1);
        release(Keys.J);
        step(gc, 5);
        assertEquals(0, count(gc, "dplatform"), "chewed away");
    }

    @Test
    void knivesArePickedUpThrownDroppedAndPickedUpAgain() {
        GameplayController gc = hold(startLevel(1));
        // K is pressed before any knife is held, so flying must still be null.
        press(Keys.K);
        step(gc, 2);
        release(Keys.K);
        assertEquals(null, flying(gc), "no knife, no throw");

        // Standing on x 13.3 for thirty steps picks up the cutlass knife, raising the indicator
        // count to 1.
        place(gc, 13.3f, 1.45f, true);
        step(gc, 30);
        assertEquals(1, knives(gc), "the cutlass knife is picked up");

        // The throw from x 17.4 leaves the indicator at 0 and hits the box within twenty steps,
        // which sets dropped. After 120 more steps the knife must rest above y 0.9, on the floor
        // rather than through it. Forty steps walking right then reach it, so the count is back at
        // 1.
        place(gc, 17.4f, 1.45f, true);
        step(gc, 10);
        press(Keys.K);
        step(gc, 2);
        release(Keys.K);
        Bullet knife = flying(gc);
        assertNotNull(knife);
        assertEquals(0, knives(gc));
        step(gc, 20);
        assertTrue(knife.dropped, "the knife drops when it hits the box");
        step(gc, 120);
        assertTrue(pos(knife).y > 0.9f, "and lies on the floor");
        press(Keys.D);
        step(gc, 40);
        release(Keys.D);
        assertEquals(1, knives(gc), "picked up again");
    }

    @Test
    void buttonOpensItsDoorWhilePressed() {
        GameplayController gc = hold(startLevel(1));
        Door door1 = gdx(() -> ((List<Door>) field(gc, "doors")).get(0));
        // The box used is the first sprite named "box" left of x 20. Moving it to (22.5, 1.6) sets
        // it on button 1, and moving it to 20.5 takes it off again. While the door is open its
        // first fixture is a sensor, so bodies pass through it; closing turns the sensor off
        // again.
        ObstacleSprite box = gdx(() -> ((List<ObstacleSprite>) field(gc, "sprites")).stream()
                .filter(s -> "box".equals(s.getName()) && s.getObstacle().getX() < 20).findFirst().get());
        step(gc, 5);
        assertFalse(door1.isOpen());
        run(() -> box.getObstacle().setPosition(22.5f, 1.6f));
        step(gc, 10);
        assertTrue(door1.isOpen(), "the box on the button opens door 1");
        assertTrue(gdx(() -> door1.getObstacle().getBody().getFixtureList().get(0).isSensor()));
        run(() -> box.getObstacle().setPosition(20.5f, 1.6f));
        step(gc, 10);
        assertFalse(door1.isOpen(), "and it closes when the box leaves");
        assertFalse(gdx(() -> door1.getObstacle().getBody().getFixtureList().get(0).isSensor()));
    }

    @Test
    void mousetrapKillsAndDeathScreenFollows() {
        GameplayController gc = hold(startLevel(1));
        Mousetrap trap = gdx(() -> ((List<Mousetrap>) field(gc, "mousetraps")).get(0));
        // x 16.5 is on the mousetrap. Within five steps Ratticus is dead and the trap's
        // AnimationController, read from its private anim field, is on "spring". The death screen
        // is only expected after 200 more steps.
        place(gc, 16.5f, 1.45f, true);
        step(gc, 5);
        assertTrue(rat(gc).isDead());
        assertEquals("spring", ((AnimationController) field(trap, "anim")).getCurrent(), "the trap springs");
        step(gc, 200);
        assertTrue(screen() instanceof DeathScreen);
    }

    @Test
    void fallingOutOfTheLevelIsDeath() {
        GameplayController gc = hold(startLevel(1));
        // y -2 is outside the level, so five steps are enough for isFailure, and the DeathScreen
        // follows within 200 steps as it does for the trap.
        place(gc, 20f, -2f, true);
        step(gc, 5);
        assertTrue(gc.isFailure());
        step(gc, 200);
        assertTrue(screen() instanceof DeathScreen);
    }

    @Test
    void piratePatrolsItsPenAndKillsOnTouch() {
        GameplayController gc = hold(startLevel(1));
        Pirate pirate = gdx(() -> ((List<Pirate>) field(gc, "pirates")).get(0));
        // min and max start at the opposite extremes so the first sample sets both. Sixty samples
        // ten steps apart cover 600 steps, and left and right are or-ed over all samples. So the
        // pirate must face each way at least once, cover more than 1.5 units, and stay strictly
        // between x 4.9 and 9.1, while Ratticus, where the level starts him, stays alive.
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        boolean left = false, right = false;
        for (int i = 0; i < 60; i++) {
            step(gc, 10);
            float x = pos(pirate).x;
            min = Math.min(min, x);
            max = Math.max(max, x);
            left |= !pirate.isFacingRight();
            right |= pirate.isFacingRight();
        }
        assertTrue(left && right, "turns around");
        assertTrue(max - min > 1.5f, "walks");
        assertTrue(min > 4.9f && max < 9.1f, "stays between the walls");
        assertFalse(rat(gc).isDead(), "out of reach behind the wall");

        // Putting Ratticus at the pirate's own position forces contact, and five steps must kill
        // him.
        Vector2 p = pos(pirate);
        place(gc, p.x, p.y, true);
        step(gc, 5);
        assertTrue(rat(gc).isDead());
    }

    @Test
    void kittySeesRatOnlyInLineOfSightThenChasesAndKills() {
        GameplayController gc = hold(startLevel(2));
        Kitty kitty = gdx(() -> ((List<Kitty>) field(gc, "kitties")).get(0));
        // Ratticus is put at x 6.7, outside the kitty's pen. Over 600 steps inRange counts only
        // while the kitty also faces right, toward him; seen must stay false even then, because
        // the wall blocks its sight.
        place(gc, 6.7f, 1.45f, false);
        boolean seen = false, inRange = false;
        for (int i = 0; i < 60; i++) {
            step(gc, 10);
            seen |= kitty.isDetecting();
            inRange |= kitty.isInRange() && kitty.isFacingRight();
        }
        assertTrue(inRange, "Ratticus is within the kitty's vision");
        assertFalse(seen, "but the pen wall blocks its line of sight");
        assertFalse(rat(gc).isDead());

        Vector2 k = pos(kitty);
        // Puts Ratticus 1.8 units ahead of the kitty, clamped to x 1.5..5.5. A kitty at x 4.6
        // facing right gives min(6.4, 5.5) = 5.5, and one at x 3.0 facing left gives max(1.2, 1.5)
        // = 1.5. The loop then steps in fives, up to 300 steps, stops as soon as he dies, and
        // records whether the kitty detected him and ran.
        float x = kitty.isFacingRight() ? Math.min(k.x + 1.8f, 5.5f) : Math.max(k.x - 1.8f, 1.5f);
        place(gc, x, 1.45f, !kitty.isFacingRight());
        boolean ran = false;
        for (int i = 0; i < 60 && !rat(gc).isDead(); i++) {
            step(gc, 5);
            seen |= kitty.isDetecting();
            ran |= kitty.isRunning();
        }
        assertTrue(seen, "sees Ratticus in front of it");
        assertTrue(ran, "runs after him");
        assertTrue(rat(gc).isDead(), "and catches him");
    }

    @Test
    void touchingTheDynamiteWinsAndVictoryScreenFollows() {
        GameplayController gc = hold(startLevel(1));
        // x 37.9 is the dynamite. Five steps must mark the level complete and Ratticus victorious,
        // and the Dynamite sprite is still in the sprites list afterwards. VictoryScreen follows
        // within 200 steps.
        place(gc, 37.9f, 1.45f, true);
        step(gc, 5);
        assertTrue(gc.isComplete());
        assertTrue(rat(gc).getVictory());
        assertFalse(gdx(() -> ((List<ObstacleSprite>) field(gc, "sprites")).stream()
                .filter(s -> s instanceof Dynamite).findFirst().isEmpty()));
        step(gc, 200);
        assertTrue(screen() instanceof VictoryScreen);
    }

    @Test
    void levelKeysResetAdvanceAndGoBack() {
        GameplayController gc = hold(startLevel(1));
        // Ratticus is first moved to x 20, so the restart shows as his x going back to the start.
        place(gc, 20f, 1.45f, true);
        step(gc, 5);
        press(Keys.R);
        step(gc, 2);
        release(Keys.R);
        assertEquals(11.5f, pos(rat(gc)).x, 0.1f, "R restarts the level");

        press(Keys.G);
        step(gc, 2);
        release(Keys.G);
        assertTrue((Boolean) field(gc, "debug"), "G shows the physics outlines");

        press(Keys.RIGHT_BRACKET);
        step(gc, 2);
        release(Keys.RIGHT_BRACKET);
        // ] replaces the screen with a new GameplayController whose level field is 2, and root's
        // current level must move with it. hold is called on the new controller before [ is
        // pressed and stepped on it, and [ must bring both back to 1.
        GameplayController next = (GameplayController) screen();
        assertEquals(2, (int) field(next, "level"), "] goes to the next level");
        assertEquals(2, root.getCurrentLevel(), "the level that Retry and Next act on");
        hold(next);
        press(Keys.LEFT_BRACKET);
        step(next, 2);
        release(Keys.LEFT_BRACKET);
        assertEquals(1, (int) field(screen(), "level"), "[ goes back");
        assertEquals(1, root.getCurrentLevel());
    }

    @Test
    void everyLevelLoadsWithRatticusAndDynamite() {
        // Loads levels 1 to 24 straight through LevelLoader with a fresh MusicController, without
        // showing them, and resets each before reading it. level is an effectively final copy of n
        // for the lambda. Each level must contain Ratticus and exactly one "goal" sprite, and is
        // disposed before the next is loaded.
        for (int n = 1; n <= 24; n++) {
            int level = n;
            GameplayController gc = gdx(() -> {
                GameplayController g = (GameplayController)
                        new LevelLoader(root.getAssets(), new MusicController()).loadLevel(level);
                g.reset();
                return g;
            });
            assertNotNull(rat(gc), "level " + n);
            assertEquals(1, count(gc, "goal"), "level " + n);
            run(gc::dispose);
        }
    }
}
