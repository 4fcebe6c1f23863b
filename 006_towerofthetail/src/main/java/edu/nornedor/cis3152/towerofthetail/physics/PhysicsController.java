/*
 * Creates a Box2D world with a downward gravity of 9.81 and sleeping allowed, and advances it with
 * a capped time step. The world is drawn through the debug renderer only while the debug flag is
 * on. Contact callbacks go to whichever listener is plugged in, and clearBodies destroys every
 * body currently in the world.
 */
package edu.nornedor.cis3152.towerofthetail.physics;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

/**
 * Owns the Box2D world lifecycle: creation, stepping, and debug rendering.
 * Contact listener is pluggable via setContactListener().
 */
public class PhysicsController {

    private final float PPM;
    private final World world;
    private final Box2DDebugRenderer debugRenderer;
    private boolean debug = false;

    public PhysicsController(float PPM) {
        this.PPM = PPM;
        world = new World(new Vector2(0f, -9.81f), true);
        debugRenderer = new Box2DDebugRenderer();
    }

    public World getWorld() {
        return world;
    }

    public float getPPM() {
        return PPM;
    }

    /**
     * Plugs in a ContactListener (e.g. CollisionController).
     */
    public void setContactListener(ContactListener listener) {
        world.setContactListener(listener);
    }

    /**
     * Steps the physics simulation.
     * Clamps large dt to 0.25s.
     */
    public void update(float dt) {
        // Capping the step at 0.25 keeps one long frame from moving bodies far in a single step;
        // for example, a dt of 0.5 becomes a step of 0.25. The solver runs 6 velocity and 2
        // position iterations.
        float frameTime = Math.min(dt, 0.25f);
        world.step(frameTime, 6, 2);
    }

    public void renderDebug(OrthographicCamera camera) {
        if (debug) {
            debugRenderer.render(world, camera.combined);
        }
    }

    public void toggleDebug() {
        debug = !debug;
    }

    public void clearBodies() {
        // The bodies are first gathered into a separate array, so destroying them does not alter
        // the collection being iterated.
        Array<Body> bodies = new Array<>();
        world.getBodies(bodies);
        for (Body body : bodies) {
            world.destroyBody(body);
        }
    }
}
