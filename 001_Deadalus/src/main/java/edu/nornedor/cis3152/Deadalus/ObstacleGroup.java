package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

import edu.nornedor.gdiac.physics2.ObstacleSprite;

/**
 * A group of obstacle sprites that are added to the world together.
 */
public class ObstacleGroup {
    /** The sprites in this group */
    protected Array<ObstacleSprite> sprites = new Array<ObstacleSprite>();

    /** Returns the sprites in this group */
    public Iterable<ObstacleSprite> getSprites() {
        // The live array is returned, typed only as Iterable.
        return sprites;
    }

    /** Creates the physics bodies of every sprite in the group */
    public void activatePhysics(World world) {
        // An empty group creates no bodies.
        for (ObstacleSprite sprite : sprites) {
            sprite.getObstacle().activatePhysics(world);
        }
    }
}
