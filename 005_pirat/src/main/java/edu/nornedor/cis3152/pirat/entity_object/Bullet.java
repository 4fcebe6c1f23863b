/*
 * Builds a projectile that flies horizontally from a spawn point, spinning and ignoring gravity as
 * a sensor. Once drop() is called it loses its horizontal speed, falls under gravity and may
 * rotate, and the next update makes its fixture solid. Drawing mirrors the sprite when it faces
 * left.
 */
package edu.nornedor.cis3152.pirat.entity_object;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.gdiac.assets.ParserUtils;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.physics2.BoxObstacle;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

public class Bullet extends ObstacleSprite {
    public boolean dropped;
    public boolean collected;
    public float speed;
    public boolean right;

    private final Affine2 flipCache = new Affine2();

    public Bullet(float units, JsonValue settings, Vector2 pos, boolean right){
        float offset = settings.getFloat("offset", 0);
        // Moves the spawn point ahead of pos on the facing side, e.g. offset 0.5 facing left gives
        // x - 0.5.
        offset *= right ? 1 : -1;
        float s = settings.getFloat("size");
        float radius = s * units / 2.0F;
        dropped = false;
        collected = false;
        this.right = right;

        // The physics box is a quarter as wide as it is tall, while the mesh below is a full
        // s-by-s square.
        obstacle = new BoxObstacle(pos.x + offset, pos.y, s/4, s);
        obstacle.setDensity(settings.getFloat("density", 0));
        obstacle.setPhysicsUnits(units);
        obstacle.setBullet(true);
        // Zero gravity keeps the flight level until drop() sets the scale back to 1.
        obstacle.setGravityScale(0);
        obstacle.setFriction(settings.getFloat("friction", 0));
        obstacle.setUserData(this);
        obstacle.setName("bullet");
        obstacle.setSensor(true);

        speed = settings.getFloat("speed", 0);
        speed *= right ? 1 : -1;
        obstacle.setVX(speed);
        // Spin is opposite in sign to the travel direction, so it turns forward as it flies.
        obstacle.setAngularVelocity(3 * (right ? -1 : 1));

        debug = ParserUtils.parseColor(settings.get("debug"), Color.WHITE);

        // Example: size 1 and units 64 give radius 32 and a 64-by-64 mesh centered on the body.
        mesh.set(-radius, -radius, 2 * radius, 2 * radius);
    }

    public void drop(){
        dropped = true;
        obstacle.setGravityScale(1);
        obstacle.setVX(0);
        obstacle.setFixedRotation(false);
    }

    /**
     * A dropped knife turns solid, so it comes to rest on the floor where it can be picked up.
     * This runs outside the physics step, since a contact callback may not change a sensor.
     */
    @Override
    public void update(float dt) {
        super.update(dt);
        if (dropped) {
            obstacle.setSensor(false);
        }
    }

    @Override
    public void draw(SpriteBatch batch){
        // The cached transform is reset each frame rather than allocated.
        if(right){
            flipCache.setToScaling(1f, 1f);
        }
        else{
            flipCache.setToScaling(-1f, 1f);
        }
        super.draw(batch, flipCache);
    }

}
