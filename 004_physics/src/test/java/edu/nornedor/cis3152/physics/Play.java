package edu.nornedor.cis3152.physics;

import static edu.nornedor.cis3152.physics.GameHarness.*;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import edu.nornedor.cis3152.physics.models.Cart;
import edu.nornedor.cis3152.physics.models.Container;
import edu.nornedor.cis3152.physics.scenes.GameScene;

/** Steps shared by the tests that play a level. */
final class Play {
    /** Frames of the camera intro (3 s countdown + 1 s zoom) plus a few */
    static final int INTRO = 245;

    private Play() {
    }

    /** Starts a level through the root, as the menus do, and optionally plays out the intro. */
    static GameScene level(int n, boolean skipIntro) throws Exception {
        run(() -> {
            // Started through the root, just as the menus start a level.
            root.exitScreen(screen(), GDXRoot.ScreenCode.Game, n);
            return null;
        });
        if (skipIntro) {
            // 245 frames run as 8 tasks of 30 and one of 5.
            frames(INTRO);
        }
        return scene();
    }

    static GameScene scene() {
        return (GameScene) screen();
    }

    static Cart cart() {
        return Container.getInstance().cart;
    }

    static Body body() {
        return cart().getObstacle().getBody();
    }

    static float timeRemaining() {
        return get(scene(), "timeRemaining");
    }

    /** Moves the cart (test set-up), angle 0 = facing up. */
    static void place(float x, float y, float angle) throws Exception {
        run(() -> {
            // Angle is in radians; velocity is zeroed so earlier motion does not carry over.
            body().setTransform(x, y, angle);
            body().setLinearVelocity(0, 0);
            return null;
        });
    }

    /** The cart's heading as a unit vector. */
    static Vector2 heading() {
        // A quarter turn is added because angle 0 faces up. Angle 0 gives (0, 1); π gives (0, -1).
        float a = body().getAngle() + (float) Math.PI / 2;
        return new Vector2((float) Math.cos(a), (float) Math.sin(a));
    }

    /** Taps SPACE (press and release within the hop-on window). */
    static void hopOn() throws Exception {
        tap(Input.Keys.SPACE);
    }
}
