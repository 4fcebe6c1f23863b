/*
 * Renders the shared tile system's five layers as a grid of sprites, scaling each tile from tile
 * units to drawing units and applying its flip and rotation.
 */
package edu.nornedor.cis3152.physics.views;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;

import edu.nornedor.cis3152.physics.models.Container;
import edu.nornedor.cis3152.physics.models.TileSystem;
import edu.nornedor.gdiac.graphics.SpriteBatch;

public class TileView {

    public TileView() {
    }


    public void draw(SpriteBatch batch, float units) {
        TileSystem ts = Container.getInstance().tileSystem;
        float tileSize = ts.getTileSize();

        batch.setColor(Color.WHITE);

        // The call order sets stacking: floor first, stack layer last and on top.
        drawLayer(batch, ts.floorMap, tileSize, units);
        drawLayer(batch, ts.powerupMap, tileSize, units);
        drawLayer(batch, ts.checkoutMap, tileSize, units);
        drawLayer(batch, ts.wallsMap, tileSize, units);
        drawLayer(batch, ts.stackMap, tileSize, units);

        // Reset the batch color and texture
        batch.setColor(Color.WHITE);
        batch.setTexture(null);
    }

    private void drawLayer(SpriteBatch batch, TileSystem.TileData[][] layer, float tileSize, float units) {
        // Null or empty layers draw nothing; the column count comes from the first row.
        if (layer == null || layer.length == 0) return;

        int mapH = layer.length;
        int mapW = layer[0].length;

        for (int row = 0; row < mapH; row++) {
            for (int col = 0; col < mapW; col++) {
                TileSystem.TileData td = layer[row][col];
                if (td == null || td.region == null) continue;

                // With tileSize 1 and units 64, each tile is 64 square and cell row 2, col 3 lands
                // at (192, 128); row 0 sits at y = 0.
                float drawW = tileSize * units;
                float drawH = tileSize * units ;

                float drawX = col * drawW;
                float drawY = row * drawH;

                Sprite s = new Sprite(td.region);
                s.setSize(drawW, drawH);
                // Centering the origin makes flip and rotation turn the tile in place, while
                // setPosition still places its lower-left corner.
                s.setOriginCenter();
                s.setPosition(drawX, drawY);
                s.setFlip(td.flipX, td.flipY);
                s.setRotation(td.rotationDegrees);
                s.draw(batch);
            }
        }
    }
}
