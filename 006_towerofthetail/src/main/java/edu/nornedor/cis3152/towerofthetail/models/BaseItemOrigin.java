package edu.nornedor.cis3152.towerofthetail.models;

/**
 * Tracks the original position of a base item.
 */
public class BaseItemOrigin {
    /**
     * The id and type never change after construction, while the recorded position stays writable.
     */
    public final String id;
    public final String type;
    public float originalX;
    public float originalY;

    public BaseItemOrigin(String id, String type, float x, float y) {
        this.id = id;
        this.type = type;
        this.originalX = x;
        this.originalY = y;
    }
}
