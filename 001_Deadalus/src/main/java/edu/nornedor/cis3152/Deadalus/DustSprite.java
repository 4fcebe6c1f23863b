package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;

import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.physics2.BoxObstacle;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

/**
 * Short-lived sprite that plays one pooled dust effect and removes itself once the effect
 * finishes.
 */
public class DustSprite extends ObstacleSprite {

    private final ParticleEffectPool.PooledEffect effect;
    /** What to scale the model by (from physics to graphics coordinates) */
    private final float units;
    /** Whether the particle effect is complete */
    private boolean isComplete = false;
    /** The effect position */
    private Vector2 visualPosition = new Vector2();

    /**
     * DustSprite constructor. Creates a dust sprite at a specific position
     */
    public DustSprite(ParticleEffectPool.PooledEffect effect, float units, float worldX, float worldY, boolean footstep) {
        this.effect = effect;
        this.units = units;

        // computed dimensions of the sprite
        float size = 1.0f * units;
        // Position is kept in physics units and scaled by units only when placing the effect.
        this.visualPosition.set(worldX, worldY);

        // create a tiny static sensor obstacle
        obstacle = new BoxObstacle(0, 0, 0.01f, 0.01f);
        obstacle.setSensor(true);
        obstacle.setDensity(0);
        obstacle.setPhysicsUnits(units);
        obstacle.setGravityScale(0);
        obstacle.setUserData(this);
        obstacle.setBodyType(BodyDef.BodyType.StaticBody);

        // set no collision in obstacle
        Filter filter = new Filter();
        // A negative group index makes this fixture never collide with others sharing that group.
        filter.groupIndex = -1;
        obstacle.setFilterData(filter);

        // start the particle effect and set the dimensions
        this.effect.start();
        this.effect.scaleEffect(0.2f);

        // place particle effect in the correct position
        if(footstep) {
            // Footstep dust is nudged left by size/8 and down by size/8 from the world point, e.g.
            // units 32 gives size 32 and an offset of 4 pixels each way.
            this.effect.setPosition(visualPosition.x * units - (size / 4) + (size / 8),
                    visualPosition.y * units + (size / 4) - (size / 8) - (size / 8));
        } else {
            this.effect.setPosition(visualPosition.x * units, visualPosition.y * units);
        }
        this.mesh.set(-size / 2, -size / 2, size, size);
    }

    /**
     * Updates the particle effect's animation
     */
    @Override
    public void update(float dt) {
        // update particle effect
        this.effect.update(dt);

        // if particle effect is complete, free effect and set to true
        if (this.effect.isComplete() && !isComplete) {
            // The flag guards against freeing the pooled effect twice; the effect goes back to the
            // pool once and the obstacle is marked for removal.
            isComplete = true;
            obstacle.markRemoved(true);
            this.effect.free();
        }
    }

    /**
     * Draws the particle effect
     */
    @Override
    public void draw(SpriteBatch batch) {
        // After free the effect belongs to the pool, so it must not be drawn again.
        if (!isComplete) {
            this.effect.draw(batch);
        }
    }
}
