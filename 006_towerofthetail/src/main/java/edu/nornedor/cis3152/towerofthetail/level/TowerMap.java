package edu.nornedor.cis3152.towerofthetail.level;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.Map;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.IntMap;

/**
 * Holds one tile map: a grid of global tile ids indexed [row][col] with row 0 at the bottom, the
 * regions those ids map to, and any full-image layers.
 */
public class TowerMap extends Map implements Disposable {
    public int mapWidth, mapHeight;
    public int tileWidth, tileHeight;
    public IntMap<TextureRegion> tileRegions = new IntMap<>();
    public int[][] mapGrid;

    public Texture tileMapTexture;
    public Array<ImageLayer> imageLayers = new Array<>();

    public static class ImageLayer {
        public Texture texture;
        public float offsetX, offsetY;
    }

    public TowerMap(int width, int height, int tWidth, int tHeight) {
        mapWidth = width;
        mapHeight = height;
        tileWidth = tWidth;
        tileHeight = tHeight;
        // Rows first, so index as mapGrid[row][col]; a 10x4 map gives 4 arrays of 10 ints.
        mapGrid = new int[height][width];
    }

    @Override
    public void dispose() {
        // Only resources this map owns (see setOwnedResources) are disposed; textures loaded
        // through an asset manager are left for the manager to unload.
        super.dispose();
        // Regions share the tileset texture, so they are only dropped, not disposed one by one.
        tileRegions.clear();
        imageLayers.clear();
    }
}
