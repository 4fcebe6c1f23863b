package edu.nornedor.cis3152.physics.models;

import edu.nornedor.gdiac.physics2.ObstacleSprite;
import edu.nornedor.gdiac.util.PooledList;

/**
 * Interface for managers that keep track of obstacle sprites.
 */
public interface ObstacleSpriteManager {
    /**
     * Adds a sprite to the manager.
     * @param sprite The sprite to add.
     */
    void addSprite(ObstacleSprite sprite);

    /**
     * Returns a list of all sprites.
     * @return A list of sprites.
     */
    PooledList<ObstacleSprite> getSprites();
}
