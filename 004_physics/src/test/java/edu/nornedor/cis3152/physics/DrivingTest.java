/*
 * Drives level 1 in JUnit tests, each beginning with a level load and then stepping the game frame
 * by frame while scripted keys stand in for the keyboard. Keys go into the harness's key set and
 * count as held until cleared. Tests read the physics body and cart after a known number of frames
 * and compare against speeds and turn rates scaled by frame time: at 60 frames per second, 30
 * frames are half a second.
 */
package edu.nornedor.cis3152.physics;

import static edu.nornedor.cis3152.physics.GameHarness.*;
import static edu.nornedor.cis3152.physics.Play.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;

import org.junit.jupiter.api.Test;

import edu.nornedor.cis3152.physics.models.Container;

/** Level 1: the intro, walking, hopping on, driving, braking, drifting, tiles and crashes. */
class DrivingTest extends GameHarness {

    @Test
    void introHoldsTimerAndCartThenTheTimerRuns() throws Exception {
        // Unlike the other tests this passes false, and the assertions below expect the camera
        // intro to run.
        level(1, false);
        frames(1);
        Vector2 spawn = body().getPosition().cpy();
        keys.add(Input.Keys.UP);
        frames(120);
        assertTrue(Container.getInstance().cameraController.isIntroActive());
        // While the intro runs, the timer stays at its full 60 s and holding UP moves nothing
        // along y, even after 121 frames.
        assertEquals(60f, timeRemaining(), 0.001f);
        assertEquals(spawn.y, body().getPosition().y, 0.01f);
        // 1 + 120 frames have already run, so this brings the total to exactly INTRO frames.
        frames(INTRO - 121);
        assertFalse(Container.getInstance().cameraController.isIntroActive());
        frames(60);
        // 60 frames after the intro is about one second, so the timer should read just under 59 s;
        // the window from 58 to 59.2 allows some slack.
        assertTrue(timeRemaining() < 59.2f && timeRemaining() > 58f, "timer " + timeRemaining());
        assertTrue(body().getPosition().y > spawn.y + 1.5f, "walked forward");
    }

    @Test
    void walkRotateThenHopOnAndAccelerate() throws Exception {
        level(1, true);
        Vector2 start = body().getPosition().cpy();
        keys.add(Input.Keys.UP);
        frames(30);
        keys.clear();
        assertFalse(cart().isOnCart());
        assertEquals(1f, body().getPosition().y - start.y, 0.15f); // offCartSpeed 2 for 0.5 s

        float angle = body().getAngle();
        keys.add(Input.Keys.RIGHT);
        frames(10);
        keys.clear();
        frames(1);
        // Box2D angles grow counterclockwise, so a clockwise turn lowers the angle.
        assertTrue(body().getAngle() < angle - 0.3f, "RIGHT turns clockwise");
        place(6.5f, 3.5f, 0);

        hopOn();
        assertTrue(cart().isOnCart());
        assertEquals(2f, cart().getActualSpeed(), 0.3f); // minSpeed
        frames(120);
        assertTrue(cart().isOnCart());
        assertEquals(4f, cart().getActualSpeed(), 0.5f); // +1 per second
        // A dot product above 0.99 keeps the velocity within about 8 degrees of the facing, so the
        // cart is moving where it points rather than sliding.
        assertTrue(heading().dot(body().getLinearVelocity().cpy().nor()) > 0.99f);
    }

    @Test
    void brakingSlowsTheCartAndDropsThePlayerBelowMinSpeed() throws Exception {
        level(1, true);
        hopOn();
        frames(90);
        float cruising = cart().getActualSpeed();
        keys.add(Input.Keys.SPACE);
        frames(10);
        assertTrue(cart().getActualSpeed() < cruising - 0.3f, "slower");
        assertTrue(cart().isOnCart());
        // Bounded to 120 frames so a cart that never drops the player fails the assertion below
        // instead of looping forever.
        for (int i = 0; i < 120 && cart().isOnCart(); i++) {
            frames(1);
        }
        assertFalse(cart().isOnCart());
        keys.clear();
        frames(5);
        assertFalse(cart().isOnCart(), "releasing the brake does not hop on again");
    }

    @Test
    void driftTurnsFasterAndSlides() throws Exception {
        level(1, true);
        hopOn();
        place(5.5f, 5.5f, (float) -Math.PI / 2);
        frames(40);
        float a0 = body().getAngle();
        keys.add(Input.Keys.LEFT);
        frames(20);
        float normalTurn = body().getAngle() - a0;
        // Angle in radians between the facing and the velocity, a measure of how far the cart
        // slides sideways.
        float normalLag = Math.abs(heading().angleRad(body().getLinearVelocity()));
        keys.clear();

        // Reloads the level so the drift run starts from the same place, angle and speed as the
        // plain turn.
        level(1, true);
        hopOn();
        place(5.5f, 5.5f, (float) -Math.PI / 2);
        frames(40);
        a0 = body().getAngle();
        keys.add(Input.Keys.LEFT);
        keys.add(Input.Keys.SHIFT_LEFT);
        frames(20);
        float driftTurn = body().getAngle() - a0;
        float driftLag = Math.abs(heading().angleRad(body().getLinearVelocity()));

        assertEquals(1.0f, normalTurn, 0.1f); // turnSpeed 3 for 1/3 s
        assertEquals(1.5f, driftTurn, 0.1f); // driftTurnSpeed 4.5
        assertTrue(normalLag < 0.1f, "full grip: " + normalLag); // one step of turning
        assertTrue(driftLag > 0.3f, "drift slides: " + driftLag);
    }

    @Test
    void iceTileSlidesAndSpeedTileBoosts() throws Exception {
        level(1, true);
        hopOn();
        place(14.5f, 3.5f, (float) -Math.PI / 2); // ice, facing right
        frames(10);
        keys.add(Input.Keys.RIGHT);
        frames(20);
        keys.clear();
        float lag = Math.abs(heading().angleRad(body().getLinearVelocity()));
        assertTrue(lag > 0.5f, "on ice the cart keeps sliding: " + lag);
        assertEquals(0f, cart().getBoostSpeed(), 0.001f);

        place(3.5f, 9.0f, 0);
        frames(30); // onto the speed strip (rows 10-12)
        assertTrue(cart().getActualSpeed() > 7f, "boosted past maxSpeed: " + cart().getActualSpeed());
        assertEquals(7f, cart().getBoostSpeed(), 0.001f);
    }

    @Test
    void crashingIntoAWallSpillsGroceriesAndThrowsThePlayerOff() throws Exception {
        level(1, true);
        place(12.5f, 9.5f, 0); // onto the carrot
        frames(3);
        assertEquals(1, Container.getInstance().groceryCollection.getGroceriesCollected());
        place(10.5f, 17.5f, 0);
        hopOn();
        // Allows up to 400 frames for the cart to reach the wall; the loop stops on the first
        // frame the player is off.
        for (int i = 0; i < 400 && cart().isOnCart(); i++) {
            frames(1);
        }
        assertFalse(cart().isOnCart());
        assertTrue(cart().getCrashed());
        assertEquals(1, Container.getInstance().scoreKeeper.getCrashCount());
        frames(2);
        assertSame(cart().crashAnimationSheet, cart().getSpriteSheet(), "the crash animation shows");
        // The carrot collected earlier is lost in the crash, taking the count from 1 back to 0.
        assertEquals(0, Container.getInstance().groceryCollection.getGroceriesCollected());
    }
}
