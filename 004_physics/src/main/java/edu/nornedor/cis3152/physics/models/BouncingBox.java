/*
 * Builds a gravity-free square obstacle of the configured size at the given position and velocity,
 * with a pixel mesh to match.
 */
package edu.nornedor.cis3152.physics.models;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.gdiac.physics2.BoxObstacle;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

/**
 * A square box obstacle without gravity that starts with a given velocity.
 */
public class BouncingBox extends ObstacleSprite {
    public BouncingBox(float units, JsonValue settings,
        Vector2 pos, Vector2 vel) {

        float size = settings.getFloat("size");
        obstacle = new BoxObstacle(pos.x, pos.y, size, size);
        obstacle.setDensity(settings.getFloat("density", 0.0f));
        obstacle.setPhysicsUnits(units);
        obstacle.setGravityScale(0);
        obstacle.setUserData(this);
        obstacle.setName("box");
        obstacle.setLinearVelocity(vel);

        // For example, size 0.5 at 64 units gives a 32-pixel mesh centered on the body, from -16
        // to 16.
        float pixelSize = size * units;

        mesh.set(-pixelSize / 2, -pixelSize / 2, pixelSize, pixelSize);
    }
}
