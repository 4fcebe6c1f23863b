/*
 * Creates a static circular body at center, taking its radius, density, friction and restitution
 * from the center entry of settings. Its filter puts it in category 4.
 */
package edu.nornedor.cis3152.goneastray.level.obstacles;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.gdiac.physics2.ObstacleSprite;
import edu.nornedor.gdiac.physics2.WheelObstacle;

class Wheel extends ObstacleSprite {
    public Wheel(float units, JsonValue settings, Vector2 center) {
        obstacle = new WheelObstacle(center.x, center.y, settings.get("center").getFloat("radius") );
        obstacle.setDensity(settings.get("center").getFloat("density"));
        obstacle.setFriction(settings.get("center").getFloat("friction"));
        obstacle.setRestitution(settings.get("center").getFloat("restitution"));
        obstacle.setPhysicsUnits(units);
        obstacle.setUserData(this);
        obstacle.setBodyType(BodyDef.BodyType.StaticBody);
        Filter connectormask = new Filter();
        connectormask.categoryBits = 0x0004;
        // XOR with 0x0001 clears bit 1, which gives mask 6, so the wheel touches categories 2 and
        // 4 but never category 1.
        connectormask.maskBits = 0x0007 ^ 0x0001;
        obstacle.setFilterData(connectormask);
    }
}
