package edu.nornedor.cis3152.towerofthetail.models;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;

import edu.nornedor.cis3152.towerofthetail.level.TowerMap;

/**
 * A data structure representing a level in the game.
 * This class contains references to all the entities (walls, items, enemies, etc.)
 * that make up a level
 */
public class Level {
    /** Level name */
    public String levelName;

    /** Player spawn position for this level */
    public Vector2 playerSpawn = new Vector2(0f, 0f);

    /** Reference to the Tiled map */
    public TowerMap map;

    /** Static collision bodies from object layers (walls, stairs, platforms, etc.) */
    public final Array<Body> collisionBodies;

    /** Hazards in this level */
    public final Array<Hazard> hazards;

    /** Items in this level */
    public final Array<WorldItem> items;

    /** Enemies in this level */
    public final Array<Enemy> enemies;

    /**
     * Creates a new Level object
     */
    public Level(String levelName) {
        // The four collections are created empty and final; callers fill them but cannot replace
        // them.
        this.levelName = levelName;

        collisionBodies = new Array<>();
        hazards = new Array<>();
        items = new Array<>();
        enemies = new Array<>();
    }
}
