/*
 * Pushes Box2D bodies along a given angle, either as a plain pull scaled by the body's mass or as
 * a platform pull at twice the strength. The platform pull also sets the body's linear damping
 * from how far its facing is from the pull. gravityDirection is scratch state that each apply call
 * overwrites.
 */
package edu.nornedor.cis3152.goneastray.level;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

public class GravityController {

    private Vector2 gravitysource;
    private float gravityStrength;
    private Vector2 gravityDirection;

    public GravityController(Vector2 planetPosition, float gravityStrength, float centerx, float centery, float units) {
        setGravitySource(planetPosition, centerx, centery, units);
        this.gravityStrength = gravityStrength;
        this.gravityDirection = new Vector2(1, 0);
    }

    public Vector2 getGravitySource() {
        return gravitysource;
    }


    /**
     * The screen center is turned into physics units, then the source sits 100 units from it
     * toward the planet; if the planet is at the center, nor() leaves a zero vector and the source
     * is the center.
     */
    public void setGravitySource(Vector2 planetPosition, float centerx, float centery, float units) {
        Vector2 screenCenter = new Vector2(centerx / units, centery / units);
        Vector2 direction = planetPosition.cpy().sub(screenCenter).nor();
        this.gravitysource = screenCenter.cpy().add(direction.scl(100));
    }

    public void applyGravity(Body body, float angle) {
        gravityDirection.setAngleRad(angle);
        // Scaling by mass makes the resulting acceleration the same for any body mass.
        Vector2 gravityForce = gravityDirection.cpy().scl(gravityStrength * body.getMass()/0.31892255f);
        body.applyForceToCenter(gravityForce, true);
    }

    public void applyPlatformGravity(Body body, float angle) {
        float degreeAngle = (float)(angle * 180 / Math.PI) % 360;
        // Java's % keeps the sign, so both angles here can be negative.
        float bodyAngle = (float)((body.getAngle() * 180 / Math.PI) - 90) % 360;

        float dampAngle = Math.abs((degreeAngle - bodyAngle));
        // Takes the shorter way around the circle: degreeAngle 350 and bodyAngle 10 give 340,
        // which becomes 10 + (360 - 350) = 20.
        if (dampAngle > 180) {
            if (degreeAngle > bodyAngle){
                dampAngle = bodyAngle + (360 - degreeAngle);
            } else {
                dampAngle = degreeAngle + (360 - bodyAngle);
            }
        }

        float damp =  dampAngle / 180.0f;

        // A body facing along the pull gets damping 1; a body facing opposite, 180 degrees away,
        // gets 0.
        body.setLinearDamping(1.0f - damp);
        gravityDirection.setAngleRad(angle);
        Vector2 gravityForce = gravityDirection.cpy().scl(2*gravityStrength);
        body.applyForceToCenter(gravityForce, true);
    }

    public void applyPlatformGravityInverted(Body body, float angle) {
        // Adding 180 flips the pull to the opposite direction, and the second % wraps the body
        // angle into 0 to 360.
        float degreeAngle = (float)(angle * 180 / Math.PI + 180) % 360;
        float bodyAngle = (float)((((body.getAngle() * 180 / Math.PI) - 90) % 360)  + 360) % 360;

        float dampAngle = Math.abs((degreeAngle - bodyAngle));
        if (dampAngle > 180) {
            if (degreeAngle > bodyAngle){
                dampAngle = bodyAngle + (360 - degreeAngle);
            } else {
                dampAngle = degreeAngle + (360 - bodyAngle);
            }
        }

        float damp =  dampAngle / 180.0f;

        body.setLinearDamping(1.0f - damp);
        gravityDirection.setAngleDeg(degreeAngle);
        Vector2 gravityForce = gravityDirection.cpy().scl(2*gravityStrength);
        body.applyForceToCenter(gravityForce, true);
    }
}
