/*
 * Renders every sprite held by the shared obstacle sprite manager, optionally followed by their
 * debug shapes.
 */
package edu.nornedor.cis3152.physics.views;

import edu.nornedor.cis3152.physics.models.Container;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.physics2.ObstacleSprite;
import edu.nornedor.gdiac.util.PooledList;

public class ObstacleSpriteView {
    public ObstacleSpriteView() {

    }

    public void draw(SpriteBatch batch, boolean shouldDebugDraw) {
        PooledList<ObstacleSprite> spriteList = Container.getInstance().obstacleSpriteManager.getSprites();

        for (ObstacleSprite obj : spriteList) {
            obj.draw(batch);
        }

        // Debug shapes go in a second pass so they lie over all sprites instead of interleaving
        // with them.
        if (shouldDebugDraw) {
            for (ObstacleSprite obj : spriteList) {
                obj.drawDebug(batch);
            }
        }
    }
}
