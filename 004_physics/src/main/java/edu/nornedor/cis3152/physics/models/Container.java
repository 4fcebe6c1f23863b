/*
 * Holds one shared set of references to the game's main components, created on the first
 * getInstance call. clear nulls most of them for a level reset, and dispose drops the instance so
 * the next getInstance builds an empty one.
 */
package edu.nornedor.cis3152.physics.models;

import com.badlogic.gdx.physics.box2d.World;

import edu.nornedor.cis3152.physics.controllers.CameraController;
import edu.nornedor.cis3152.physics.controllers.PickupController;

/**
 * Singleton container that holds references to the main components of the game.
 */
public class Container {

    private static Container instance = null;

    public GroceryCollection groceryCollection;

    public Cart cart;

    public TileSystem tileSystem;

    public ObstacleSpriteManager obstacleSpriteManager;

    public CustomerCollection customerCollection;

    public ScoreKeeper scoreKeeper;
    
    public Thief thief;

    public PickupController pickupController;


    /** The camera controller for the game */
    public CameraController cameraController;

    public static Container getInstance() {
        if (instance == null) {
            instance = new Container();
        }
        return instance;
    }

    /**
     * The tile system is disposed against the world before its reference is dropped.
     * pickupController and cameraController are left as they are.
     */
    public void clear(World world) {
        groceryCollection = null;
        cart = null;
        if (tileSystem != null) tileSystem.dispose(world);
        tileSystem = null;
        obstacleSpriteManager = null;
        customerCollection = null;
        scoreKeeper = null;
        thief = null;
    }

    public static void dispose() {
        instance = null;
    }

}
