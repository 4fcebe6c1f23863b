/*
 * Keeps a row of square sensor sprites as a counter that grows or shrinks one block at a time,
 * built as physics obstacles but drawn as sprites. Blocks live in a stack, so the most recently
 * added, outermost one is removed first.
 */
package edu.nornedor.cis3152.pirat.Overlays;

import com.badlogic.gdx.graphics.Texture;

import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.physics2.BoxObstacle;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

import java.util.Stack;

public class IndicatorOverlay {
    private float x;
    private float y;
    private float width;
    private float height;
    private Texture texture;
    private int just;
    private float units;
    private Stack<ObstacleSprite> blocks;

    public Stack<ObstacleSprite> getBlocks() {
        return blocks;
    }

    public IndicatorOverlay(float x, float y, int num, int just, float units, Texture texture) {
        this.x = x;
        this.y = y;
        this.just = just;
        this.texture = texture;
        this.units = units;
        // Converts 64 pixels to physics units; for example, units 32 gives blocks 2 units wide.
        this.width = 64.0f / units;
        this.height = 64.0f / units;
        this.blocks = new Stack<>();
        for (int ii = 0; ii < num; ii++) {
            addBlock();
        }
    }

    public ObstacleSprite addBlock() {
        // just sets the direction the row grows from x, and the 1.05 leaves a 5% gap; with x 1,
        // width 2, just 1 and two blocks present, the new center is 1 + 2.5·2·1.05 = 6.25.
        BoxObstacle obj = new BoxObstacle(x + just * (blocks.size() + 0.5f) * width * 1.05f, y, width, height);
        obj.setSensor(true);
        obj.setDensity(0);
        obj.setGravityScale(0);
        obj.setName("indicator_block");
        obj.setPhysicsUnits(units);
        ObstacleSprite obs = new ObstacleSprite(obj);
        obs.setTexture(texture);
        blocks.add(obs);
        return obs;
    }

    public void removeBlock() {
        // Stack.pop throws EmptyStackException if no blocks remain.
        ObstacleSprite block = blocks.pop();
        block.getObstacle().markRemoved(true);
    }

    public void draw(SpriteBatch batch) {
        for (ObstacleSprite block : blocks) {
            block.draw(batch);
        }
    }
    
}
