/*
 * Draws a TowerMap into a Batch: first every image layer, then the tiles that fall inside the
 * camera's view, so tiles cover the images. setView must run before render to apply the camera's
 * projection and compute the visible rectangle in world units. render culls the tile grid to that
 * rectangle and turns the Tiled flip bits of each id into a rotation and mirroring on one reused
 * Sprite. unitScale converts map pixels to world units.
 */
package edu.nornedor.cis3152.towerofthetail.level;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class TowerMapRenderer {
    private final Batch batch;
    private final float unitScale;
    /**
     * Reused for every tile so drawing creates no new objects.
     */
    private final Sprite tempSprite = new Sprite();
    private TowerMap map;
    /**
     * Visible world rectangle from the last setView call; it stays all zero until setView runs.
     */
    private float viewLeft, viewBottom, viewRight, viewTop;

    public TowerMapRenderer(TowerMap map, Batch batch, float unitScale) {
        this.map = map;
        this.batch = batch;
        this.unitScale = unitScale;
    }

    public void setView(OrthographicCamera camera) {
        batch.setProjectionMatrix(camera.combined);

        // Zoom scales the visible area. Example: a 16x9 viewport at zoom 2 centred on (10, 5)
        // gives left -6, bottom -4, right 26 and top 14.
        float width = camera.viewportWidth * camera.zoom;
        float height = camera.viewportHeight * camera.zoom;
        viewLeft = camera.position.x - (width / 2);
        viewBottom = camera.position.y - (height / 2);
        viewRight = viewLeft + width;
        viewTop = viewBottom + height;
    }

    public void render() {
        if (map == null || map.mapGrid == null) return;

        float scaledTileWidth = map.tileWidth * unitScale;
        float scaledTileHeight = map.tileHeight * unitScale;

        // The start is clamped to 0 and the end, which is exclusive, to the map size; the +1
        // includes a partly visible last column. With 1-unit tiles, left -6 gives start 0, and
        // right 26 gives end min(mapWidth, 27).
        int colStart = Math.max(0, (int)(viewLeft / scaledTileWidth));
        int colEnd = Math.min(map.mapWidth, (int)(viewRight / scaledTileWidth) + 1);

        int rowStart = Math.max(0, (int)(viewBottom / scaledTileHeight));
        int rowEnd = Math.min(map.mapHeight, (int)(viewTop / scaledTileHeight) + 1);

        batch.begin();

        // Image Layers
        for (TowerMap.ImageLayer layer : map.imageLayers) {
            if (layer.texture != null) {
                // Scale the X and Y
                float scaledX = layer.offsetX * unitScale;
                float scaledY = layer.offsetY * unitScale;

                float scaledW = layer.texture.getWidth() * unitScale;
                float scaledH = layer.texture.getHeight() * unitScale;

                // Image layers are not culled and are drawn at their full texture size.
                batch.draw(layer.texture, scaledX, scaledY, scaledW, scaledH);
            }
        }

        // Tiles
        for (int row = rowStart; row < rowEnd; row++) {
            for (int col = colStart; col < colEnd; col++) {
                // Grid row 0 is the bottom row, so row * scaledTileHeight is the tile's y
                // position.
                int rawId = map.mapGrid[row][col];
                // Masking off the three flag bits leaves the global tile id; id 0 marks an empty
                // cell.
                int tileId = rawId & ~(0xE0000000);
                if (tileId == 0) continue;
                TextureRegion region = map.tileRegions.get(tileId);
                if (region != null) {
                    float x = col * scaledTileWidth;
                    float y = row * scaledTileHeight;

                    float actualWidth = region.getRegionWidth() * unitScale;
                    float actualHeight = region.getRegionHeight() * unitScale;

                    boolean flipH = (rawId & 0x80000000) != 0;
                    boolean flipV = (rawId & 0x40000000) != 0;
                    boolean flipD = (rawId & 0x20000000) != 0;

                    float rotation = 0f;
                    boolean drawFlipX = false;
                    boolean drawFlipY = false;

                    // A diagonal flip cannot be set on a Sprite directly, so it is drawn as a
                    // quarter turn, plus a mirror when flipH and flipV are both set or when
                    // neither is set.
                    if (flipD) {
                        if (flipH && flipV) {
                            rotation = -90f;
                            drawFlipX = true;
                        }
                        else if (flipH) {
                            rotation = -90f;
                        }
                        else if (flipV) {
                            rotation = 90f;
                        }
                        else {
                            rotation = -90f;
                            drawFlipY = true;
                        }
                    } else {
                        drawFlipX = flipH;
                        drawFlipY = flipV;
                    }

                    // setRegion copies the tile's texture coordinates, which drops the flip left
                    // from the previous tile before setFlip applies this one.
                    tempSprite.setRegion(region);
                    tempSprite.setFlip(drawFlipX, drawFlipY);
                    tempSprite.setBounds(x, y, actualWidth, actualHeight);
                    // Rotating about the centre keeps a square tile inside its own cell.
                    tempSprite.setOriginCenter();
                    tempSprite.setRotation(rotation);
                    tempSprite.draw(batch);
                }
            }
        }

        batch.end();
    }

    public void setMap(TowerMap map) {
        // The view bounds are kept, so the new map is drawn with the last camera passed to
        // setView.
        this.map = map;
    }
}
