/*
 * Builds the level's customers from a Tiled layer and keeps the list that other code reads.
 * loadCustomersFromLayer visits each cell and reads the tile's customerType property. From that it
 * picks a type code and sprite sheets from the asset directory, creates a Customer or a Thief,
 * adjusts its collision filter and registers it with the shared Container's sprite manager. Every
 * customer except the thief is also kept in the array returned by getCustomers.
 */
package edu.nornedor.cis3152.physics.models;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.cis3152.physics.controllers.CollisionController;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteSheet;

// Reads tiled map for all customer positions
// Also contains an array of all active customers

public class CustomerCollection {

    /** Active customers */
    private Array<Customer> customers;
    /**
     * These hold the type code and the walk and idle sheets chosen for the tile being processed.
     * As fields, they keep their last values from one tile to the next and across calls.
     */
    private SpriteSheet cSprite;
    private SpriteSheet cSpriteIdle;
    private int cType;
    public CustomerCollection() {
        customers = new Array<>();
    }


    /**
     * Cells are visited row by row, with y outer and x inner, so customers are appended in that
     * order. Empty cells and cells without a tile are skipped. Calling this again appends to the
     * existing array instead of replacing it.
     */
    public void loadCustomersFromLayer(TiledMapTileLayer customerLayer, float units, JsonValue data, AssetDirectory directory) {
        int layerWidth = customerLayer.getWidth();
        int layerHeight = customerLayer.getHeight();

        // Loop through every tile in the customer layer
        for (int y = 0; y < layerHeight; y++) {
            for (int x = 0; x < layerWidth; x++) {
                TiledMapTileLayer.Cell cell = customerLayer.getCell(x, y);
                if (cell != null) {
                    TiledMapTile tile = cell.getTile();
                    if (tile != null) {
                        // Get the custom "customerType" property
                        Object typeObj = tile.getProperties().get("customerType");

                        if (typeObj == null) {
                            System.out.println("No customer type specified for tile at (" + x + ", " + y + ")");
                        }
                        else {
                            // Lowercasing makes the match case-insensitive, so "Angry" and "ANGRY"
                            // both give type 1.
                            String type = typeObj.toString().toLowerCase();

                            if (type.equals("normal")) {
                                // The type codes are 0 for normal, 1 for angry, 2 for thief and 3
                                // for crowd. The cType checks further down rely on these values.
                                cType = 0;
                                cSprite = directory.getEntry("normalcustomer.animation", SpriteSheet.class);
                                cSpriteIdle = directory.getEntry("normalcustomerIdle.animation", SpriteSheet.class);

                            }
                            if (type.equals("angry")) {
                                cType = 1;
                                cSprite = directory.getEntry("angrycustomer.animation", SpriteSheet.class);
                                cSpriteIdle = directory.getEntry("angrycustomerIdle.animation", SpriteSheet.class);

                            }
                            // The thief gets only a walking sheet here. Its constructor below is
                            // also given the asset directory.
                            if (type.equals("thief")) {
                                cType = 2;
                                cSprite = directory.getEntry("thief.animation", SpriteSheet.class);
                            }
                            if (type.equals("crowd")) {
                                cType = 3;
                                cSprite = directory.getEntry("crowdcustomer.animation", SpriteSheet.class);
                                cSpriteIdle = directory.getEntry("crowdcustomerIdle.animation", SpriteSheet.class);

                            }

                            // Always use tile2Phys (even if there's an offset) for consistency.
                            float physX = Container.getInstance().tileSystem.tile2Phys(x);
                            // The shared tile system converts the tile column and row to physics
                            // coordinates, so a tile at (4, 2) puts the body at (tile2Phys(4),
                            // tile2Phys(2)).
                            float physY = Container.getInstance().tileSystem.tile2Phys(y);

                            // Constructor takes in collision react texture and idle thinking texture
                            Customer customer = new Customer(units, data, new Vector2(physX, physY),
                                new Vector2(0, 0), 0, cSprite, cSpriteIdle,
                                directory.getEntry("collision", Texture.class),
                                directory.getEntry("thinking", Texture.class));

                            // For a thief, the plain Customer just built is replaced by a Thief.
                            // The Thief is also stored on the Container singleton so other code
                            // can reach it.
                            if (cType == 2) {
                                customer = new Thief(units, data, new Vector2(physX,physY), new Vector2(0, 0), 0, cSprite, cSpriteIdle, directory);
                                Container.getInstance().thief = (Thief) customer;
                            }
                            // setType runs after construction because both constructors are passed
                            // type 0.
                            customer.setType(cType);
                            // Clearing the GROCERY bit from the mask stops normal, thief and crowd
                            // customers from colliding with groceries. Only angry customers, type
                            // 1, keep that contact.
                            if (cType != 1) {
                                Filter filter = customer.getObstacle().getFilterData();
                                filter.maskBits &= ~(short) CollisionController.CollisionLayers.GROCERY.getValue();
                                customer.getObstacle().setFilterData(filter);
                            }
                            // Crowd tiles must carry an integer crowdNumber property. If it is
                            // missing, unboxing the null throws a NullPointerException, and a
                            // non-Integer value throws a ClassCastException. Other types keep -1.
                            if (cType == 3) customer.setCrowdNumber((Integer) tile.getProperties().get("crowdNumber"));

                            // Ignore thief for end game logic
                            if (cType != 2) customers.add(customer);


                            // Every created customer, the thief included, is handed to the sprite
                            // manager, even though the thief is left out of the customers array.
                            Container.getInstance().obstacleSpriteManager.addSprite(customer);

                        }
                    }
                }
            }
        }
    }


    /**
     * Returns the live array rather than a copy, so changes made by callers affect this
     * collection.
     */
    public Array<Customer> getCustomers() {
        return customers;
    }

}
