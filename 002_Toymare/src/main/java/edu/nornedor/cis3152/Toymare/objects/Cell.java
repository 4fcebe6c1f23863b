/*
 * Holds one grid cell's integer coordinates and two FIFO queues of texture regions: one for
 * background layers and one for foreground objects. The getters hand out the live queues, so
 * callers add to them or drain them directly.
 */
package edu.nornedor.cis3152.Toymare.objects;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class Cell {
    private int x;
    private int y;
    private Queue<TextureRegion> textureRegionQueue;  //multiple textures in one cell
    private Queue<TextureRegion> foregroundQueue;    // foreground objects
    private int size = 32; //part of cell
    private ArrayList<GameObject> objects;

    public Cell(int x, int y){
        this.x = x;
        this.y = y;
        objects = new ArrayList<>();
        textureRegionQueue = new LinkedList<>();
        foregroundQueue = new LinkedList<>();
    }

    /**
     * Duplicates are kept, and regions leave the queue in the order they were added.
     */
    public void addTexture(TextureRegion region){
        textureRegionQueue.add(region);
    }


    /**
     * Returns the queue itself rather than a copy, so polling it empties this cell.
     */
    public Queue<TextureRegion> getTextures() {
        return textureRegionQueue;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public Queue<TextureRegion> getForegroundQueue() {
        return foregroundQueue;
    }


}
