package edu.nornedor.cis3152.physics.models;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Timer;

import edu.nornedor.cis3152.physics.controllers.CollisionController;
import edu.nornedor.gdiac.assets.AssetDirectory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SplittableRandom;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * A pool-based collection of groceries
 */
public class GroceryCollection {
    /** The groceries that are currently on the floor and pickable */
    private Array<Grocery> activeGroceries;
    /** The groceries that have been picked up */
    private Array<Grocery> collectedGroceries;
    /** The total groceries in the level (this should be constant) */
    private Array<Grocery> allGroceries;

    /**
     * Groceries touched during the physics step wait here; postUpdate applies both queues after
     * the step, so the lists are never changed in the middle of a contact callback.
     */
    private Array<Grocery> toCollectQueue;
    private Array<Grocery> toRespawnQueue;

    /**
     * The half-range of the random scatter direction. spillGroceries sets it to the spill percent,
     * so a larger spill throws groceries farther.
     */
    private float scatterForce = 1;

    /**
     * Set by setThief and used once in postUpdate, then reset to null, so at most one grocery is
     * stolen per frame.
     */
    private Grocery stolenGrocery;
    /**
     * Keeps the stolen grocery for the one-second timer task. A second steal within that second
     * overwrites it, and the earlier grocery never gets its cart collisions back.
     */
    private Grocery temp;

    private final Function<Grocery.GroceryType, Grocery> createGrocery;

    /** The  groceries that follow a customer*/
    private final HashMap<Grocery, Customer> followCustomer;

    /** Map of grocery types to their corresponding image for display on front end */
    private final Map<Grocery.GroceryType, TextureRegion> groceryTextures = new HashMap<>();

    /** Grocery spawn positions in grid space */
    public Array<Vector2> grocerySpawnPositions;

    /** Random number generator for scattering groceries */
    private final SplittableRandom random = new SplittableRandom();

    /**
     * @return how many groceries are left to collect.
     */
    public int getGroceriesLeft() {
        // This counts only groceries still on the floor. Ones that were spilled or stolen count
        // again until they are picked up.
        return activeGroceries.size;
    }

    /**
     * @return how many groceries are in the level.
     */
    public int getTotalGroceries() {
        return allGroceries.size;
    }


    /**
     * @return activeGroceries, a list of all the groceries that remain to be collected
     */
    public Array<Grocery> getActiveGroceries() {return activeGroceries;}

    /**
     * @return allGroceries, a list of all the groceries in the level
     */
    public Array<Grocery> getAllGroceries() {return allGroceries;}

    public int getGroceriesCollected() { return collectedGroceries.size; }

    /**
     * Creates a new pool-based collection of groceries
     */
     public GroceryCollection(float units, JsonValue json, AssetDirectory directory) {
        activeGroceries = new Array<>();
        collectedGroceries = new Array<>();
        allGroceries = new Array<>();
        toCollectQueue = new Array<>();
        toRespawnQueue = new Array<>();
        followCustomer = new HashMap<>();
        // Every grocery is built at the origin and registered with the sprite manager before it is
        // placed. spawnGrocery moves it afterwards.
        createGrocery = (groceryType) -> {
            Grocery g = new Grocery(units, json, new Vector2(0,0), groceryType);
            Container.getInstance().obstacleSpriteManager.addSprite(g);
            g.setStool(true, directory.getEntry("stoolTexture", Texture.class));
            return g;
        };
    }

    /** Load deterministic groceries from a tiled map.
     * This will load the groceries from the tiled map and add them to the active groceries list.
     * @param groceryLayer The tiled map layer containing the groceries.
     */
    public void loadDeterministicGroceries(TiledMapTileLayer groceryLayer) {

        int layerWidth = groceryLayer.getWidth();
        int layerHeight = groceryLayer.getHeight();

        grocerySpawnPositions = new Array<>();
        // Iterate through the grid using width and height
        for (int y = 0; y < layerHeight; y++) {
            for (int x = 0; x < layerWidth; x++) {
                // Get the cell from the layer
                TiledMapTileLayer.Cell cell = groceryLayer.getCell(x, y);
                if (cell != null) {
                    TiledMapTile tile = cell.getTile();
                    if (tile != null) {

                        // Tiles with no groceryType property are logged and skipped, so they add
                        // no grocery and no spawn position.
                        Object typeObj =  tile.getProperties().get("groceryType");
                        // Check if the grocery type is specified
                        if (typeObj == null) {
                            System.out.println("No grocery type specified for tile at (" + x + ", " + y + ")");
                        }
                        else {

                            // Upper-casing lets the map write the type in any case, as long as the
                            // letters match an enum name.
                            String typeStr = typeObj.toString().toUpperCase();



                            // Parse the grocery type from "groceryType" property.
                            // Make sure the string is uppercase to match enum names.
                            Grocery.GroceryType groceryType;

                            try {
                                groceryType = Grocery.GroceryType.valueOf(typeStr);
                            } catch (IllegalArgumentException e) {
                                System.err.println("Invalid grocery type: " + typeStr);
                                // An unknown type skips only this cell; the rest of the layer
                                // still loads.
                                continue;
                            }

                            // Create a new grocery using the layer’s grid coordinates.
                            // Convert the tile grid coordinate to physics coordinates.
                            float physicsX = Container.getInstance().tileSystem.tile2Phys(x);
                            // The same conversion is used for both axes, so the tile grid and the
                            // physics space must share a scale on x and y.
                            float physicsY = Container.getInstance().tileSystem.tile2Phys(y);
                            TextureRegion texture = cell.getTile().getTextureRegion();

                            spawnGrocery(new Vector2(physicsX, physicsY),groceryType, texture);
                            // The spawn position is stored in grid coordinates, not physics ones,
                            // and only for groceries that spawned successfully.
                            grocerySpawnPositions.add(new Vector2(x, y));


                        }
                    }
                }
            }
        }
    }


    /**
     * Manually spawns a grocery at a given position and type.
     *
     * @param pos the grocery's position in physics coordinates
     * @param groceryType the type of grocery to spawn
     * @param texture the texture of the grocery
     */
    public void spawnGrocery(Vector2 pos, Grocery.GroceryType groceryType, TextureRegion texture) {
        Grocery grocery = createGrocery.apply(groceryType);
        grocery.setTextureRegion(texture);
        // The last texture loaded for each type wins. getTextureForType returns null for a type
        // that never spawned.
        groceryTextures.put(groceryType, texture);
        grocery.getObstacle().setPosition(pos.x, pos.y);
        activeGroceries.add(grocery);
        allGroceries.add(grocery);
    }


    /**
     * Queues an existing grocery for respawning.
     */
    public void queueRespawnGrocery(Grocery grocery) {
        toRespawnQueue.add(grocery);
    }

    /**
     * Queues an existing grocery for collection
     */
    public void queueCollectGrocery(Grocery grocery) {
        toCollectQueue.add(grocery);
        // The grocery is marked inactive right away, so a second contact in the same step can see
        // the flag. The list move is deferred to postUpdate.
        grocery.active = false;
    }

    /**
     * Queues an existing grocery for removal from the active and collected list
     */
    public void queueRemoveGrocery(Grocery grocery) {
        // Unlike the other queue methods, this one takes effect at once. The grocery stays in
        // allGroceries, so getTotalGroceries does not change.
        activeGroceries.removeValue(grocery, true);
        collectedGroceries.removeValue(grocery, true);
        grocery.active = false;
        grocery.getObstacle().markRemoved(true);
    }

    /**
     * Returns the texture of a grocery with given grocery type
     * @param type
     * @return A TextureRegion of the grocery based on it's GroceryType
     */
    public TextureRegion getTextureForType(Grocery.GroceryType type){
        return  groceryTextures.get(type);
    }

    /**
     * Scatters a grocery item in a random direction when it respawns.
     * It is placed at the cart and given a random velocity so that
     * it moves away from the cart.
     * @param g The Grocery to scatter.
     */
    private void scatterGrocery(Grocery g) {
        // Start from the cart's position
        g.getObstacle().setPosition(Container.getInstance().cart.getObstacle().getPosition());
        // Compute a random direction
        float rand1 = (float) random.nextDouble(-scatterForce, scatterForce);
        // Each axis is picked on its own within [-scatterForce, scatterForce), so the spread
        // covers a square. Diagonal throws are up to √2 times faster than straight ones.
        float rand2 = (float) random.nextDouble(-scatterForce, scatterForce);

        // Apply a small outward velocity (adjust magnitude as needed)
        float magnitude = 2.0f;
        g.getObstacle().setLinearVelocity(new Vector2(rand1 * magnitude, rand2 * magnitude));
        // Disable collisions with cart temporarily
        Filter filter = g.getObstacle().getFilterData();
        // Without this mask, the grocery would touch the cart on the frame it spawns at the cart's
        // position and could be collected again straight away.
        filter.maskBits &= (short) ~CollisionController.CollisionLayers.CART.getValue(); // Disable collisions
        g.getObstacle().setFilterData(filter);

        // Re-enable collisions after 2 seconds
        float enableTime = 2f;
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                Filter filter = g.getObstacle().getFilterData();
                filter.maskBits |= (short) CollisionController.CollisionLayers.CART.getValue(); // Enable collisions
                g.getObstacle().setFilterData(filter);
                // Stopping the grocery after two seconds caps how far a spill can travel. For
                // example, a spill of 0.5 gives at most 1 unit/s per axis, so at most 2 units per
                // axis.
                g.getObstacle().setLinearVelocity(new Vector2(0,0));
            }
        }, enableTime);
    }



    /**
     * Spills a certain percentage of collected groceries.
     * Respawns them with a small random velocity so they scatter away from the player.
     * @param spillPercent
     */
    public void spillGroceries(float spillPercent) {
        // remember the value for later use
        scatterForce = spillPercent;
        // Spill a certain percentage of collected groceries

        for (Grocery g : collectedGroceries) {
            // Each collected grocery is spilled independently with probability spillPercent. A
            // value of 0 spills none and a value of 1 or more spills all.
            if ((float) random.nextDouble() < spillPercent) {
                // queue it for respawn for next update
                queueRespawnGrocery(g);
            }
        }
        // Spilled groceries leave the collected list right away, so the score and
        // getGroceriesCollected drop before postUpdate runs. Removing them from the loop above
        // would break that iteration.
        for (Grocery g : toRespawnQueue) {
            collectedGroceries.removeValue(g, true);
        }
    }

    /**
     * Attempts to make one of the collected groceries follow the thief.
     * If the thief is not already followed by a grocery, it picks the first grocery
     * from the collectedGroceries array (if it's non-empty) and queues it
     * to be stolen.
     */
    public void setThief() {
        // The thief can hold only one grocery at a time. The grocery taken is always the first one
        // collected.
        if (!followCustomer.containsValue(Container.getInstance().thief) && collectedGroceries.size > 0) {
            //choose first grocery
            Grocery grocery = collectedGroceries.get(0);
            System.out.println("grocery queued for stealing");
            stolenGrocery = grocery;
        }
    }

    /**
     * Marks the given grocery to follow the given customer and updates the customer's associated filter and grocery's filter
     */
    public void setFollowCustomer(Customer customer, Grocery grocery) {
        // Each customer carries at most one grocery. If the customer already has one, this call
        // does nothing.
        if (!followCustomer.containsValue(customer)) {
            followCustomer.put(grocery, customer);
            grocery.stool = false;
            customer.setHasGrocery(true);
            Filter cusFilter = customer.getObstacle().getFilterData();
            // The customer stops colliding with groceries so the one following it does not push
            // it. postUpdate restores this mask only for type 1 customers.
            cusFilter.maskBits &= (short) ~CollisionController.CollisionLayers.GROCERY.getValue();
            customer.getObstacle().setFilterData(cusFilter);

            //grocery cannot collide with customers
            Filter groceryFilter = grocery.getObstacle().getFilterData();
            groceryFilter.maskBits &= (short) ~CollisionController.CollisionLayers.CUSTOMER.getValue();
            grocery.getObstacle().setFilterData(groceryFilter);
        }
    }


    /**
     * This lists the types of groceries still on the floor, in list order, and may contain
     * duplicates.
     */
    public List<Grocery.GroceryType> getGroceryTypes() {
        return Arrays.stream(activeGroceries.toArray(Grocery.class))
                .map(Grocery::getType)
                .collect(Collectors.toList());
    }

    /**
     * Moves each following grocery along behind the customer it follows
     */
    public void update() {
        for (Grocery grocery : followCustomer.keySet()) {
            Customer follow = followCustomer.get(grocery);  // Get the customer that the grocery will follow
            Vector2 cusPos = follow.getObstacle().getPosition().cpy();  // Get customer's position

            // Check if the customer is idle (stationary)
            if (follow.isIdle()) {
               // The angle is rotated by a quarter turn so that the body's facing matches the
               // cos/sin axes. The grocery then sits one unit behind where the customer faces.
               float cusAng = follow.getObstacle().getAngle() + (float)  Math.PI / 2;
                float offsetDistance = 1.0f;  // Fixed offset distance when stationary

                // Calculate the offset position in the opposite direction of the customer
                Vector2 newGroceryPos = new Vector2(
                        cusPos.x - (float) Math.cos(cusAng) * offsetDistance,
                        cusPos.y - (float) Math.sin(cusAng) * offsetDistance
                );

                // Directly set the grocery position for a snapping effect
                grocery.getObstacle().setPosition(newGroceryPos.x, newGroceryPos.y);

                // Set grocery velocity to 0 to avoid moving
                grocery.getObstacle().setLinearVelocity(new Vector2(0f, 0f));
            } else {
                // The customer is moving, calculate the grocery's position based on customer movement
                Vector2 cusVel = follow.getObstacle().getLinearVelocity().cpy();
                float offsetDistance = 1.0f;  // Offset for when the customer is moving

                // Normalize velocity to maintain consistent offset when moving
                cusVel = cusVel.nor().scl(offsetDistance);

                // New position is opposite to the customer's velocity
                Vector2 newGroceryPos = cusPos.sub(cusVel);

                // Move the grocery towards the new position
                Vector2 groceryPos = grocery.getObstacle().getPosition().cpy();
                Vector2 direction = newGroceryPos.sub(groceryPos);

                float moveSpeed = 5.0f;  // You can adjust this speed for smoother or faster movement

                // This acts as a spring: the velocity grows with the gap. For example, a 0.4-unit
                // gap gives a speed of 2 units/s.
                Vector2 groceryVel = direction.scl(moveSpeed);
                grocery.getObstacle().setLinearVelocity(groceryVel);
            }
        }
    }

    /**
     * Returns array of collected groceries.
     */
    public Array<Grocery> getCollectedGroceries(){
        return collectedGroceries;
    }



    /**
     * Should be called *after* physics simulation is done
     */
    public void postUpdate() {
        // Order matters. Collection runs first, then respawn, then theft, so a grocery spilled
        // this frame ends up active no matter what.
        for (Grocery grocery : toCollectQueue) {
            collectedGroceries.add(grocery);
            activeGroceries.removeValue(grocery, true);
            grocery.setInactive();
            grocery.stool = false;

            if (followCustomer.containsKey(grocery)) {
                Customer customer = followCustomer.get(grocery);
                customer.setHasGrocery(false);
                followCustomer.remove(grocery);
                //reset hasGrocery to false if grocery that was removed was of customer and allow it to collide with grocery again
                if(customer.getType() == 1){
                    Filter cusFilter = customer.getObstacle().getFilterData();
                    cusFilter.maskBits |= (short) CollisionController.CollisionLayers.GROCERY.getValue();
                    customer.getObstacle().setFilterData(cusFilter);
                }
                else if(customer.getType() == 2){
                    Container.getInstance().thief.groceryCooldown = 5.0f;
                }
            }
        }

        toCollectQueue.clear();

        for (Grocery grocery : toRespawnQueue) {
            grocery.setActive();
            collectedGroceries.removeValue(grocery, true);
            activeGroceries.add(grocery);
            scatterGrocery(grocery);
        }

        toRespawnQueue.clear();

        if (stolenGrocery != null) {
            collectedGroceries.removeValue(stolenGrocery, true);
            // The stolen grocery teleports to the thief, and its cart collision is turned off so
            // the player cannot grab it back on the spot.
            stolenGrocery.getObstacle().setPosition(Container.getInstance().thief.getPosition());
            activeGroceries.add(stolenGrocery);
            stolenGrocery.setActive();
            setFollowCustomer(Container.getInstance().thief, stolenGrocery);
            //make it so that the stolen grocery can't collide with cart
            Filter filter = stolenGrocery.getObstacle().getFilterData();
            filter.maskBits &= (short) ~CollisionController.CollisionLayers.CART.getValue(); // Disable collisions
            stolenGrocery.getObstacle().setFilterData(filter);
            temp = stolenGrocery;
            stolenGrocery =  null;

            // Re-enable collisions after 1 second
            float enableTime = 1f;
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    Filter filter = temp.getObstacle().getFilterData();
                    filter.maskBits |= (short) CollisionController.CollisionLayers.CART.getValue(); // Enable collisions
                    temp.getObstacle().setFilterData(filter);
                    temp = null;
                }
            }, enableTime);
        }
    }
}
