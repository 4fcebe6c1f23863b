/*
 * Holds per-platform state for a crumbling tile: its Box2D body, crumbling and broken flags, a
 * timer, and row, column and tile id fields.
 */
package edu.nornedor.cis3152.towerofthetail.models;

import com.badlogic.gdx.physics.box2d.Body;

import edu.nornedor.cis3152.towerofthetail.Constants;

public class CrumblingPlatform {
    public final Body body;
    public boolean isCrumbling = false;
    public boolean isBroken = false;
    public float timer = 0;

    // 0 .... crumbleDuration
    public final float crumbleDuration;

    // crumbleDuration .... crumbleDuration + respawnDuration
    public final float respawnDuration;

    public int row;
    public int col;
    public int originalTileId;

    /**
     * Durations are copied from the level settings once, so a platform keeps its timings; both
     * flags and the timer start cleared.
     */
    public CrumblingPlatform(Body body, Constants.LevelController c) {
        this.body = body;
        this.crumbleDuration = c.crumbleDuration;
        this.respawnDuration = c.respawnDuration;
    }
}
