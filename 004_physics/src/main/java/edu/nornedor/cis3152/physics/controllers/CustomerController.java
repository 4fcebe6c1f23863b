/*
 * Drives the customer NPCs across a tile navigation graph. The constructor loads customers from
 * the map's "customers" layer into the shared Container and plans a first route for each. findPath
 * picks a random destination and runs A* to fill the customer's Path. update, called each frame,
 * steers every body toward the node at its PathIndex. All of this reads shared state through the
 * Container singleton: the tile system for walls and coordinate conversion, and the grocery
 * collection for target positions. A customer that reaches the end of its route idles for a few
 * seconds, then findPath gives it a new destination.
 */
package edu.nornedor.cis3152.physics.controllers;

import com.badlogic.gdx.ai.pfa.DefaultGraphPath;
import com.badlogic.gdx.ai.pfa.GraphPath;
import com.badlogic.gdx.ai.pfa.indexed.IndexedAStarPathFinder;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.cis3152.physics.aiutils.NavGraph;
import edu.nornedor.cis3152.physics.aiutils.NavHeuristic;
import edu.nornedor.cis3152.physics.aiutils.NavNode;
import edu.nornedor.cis3152.physics.models.Container;
import edu.nornedor.cis3152.physics.models.Customer;
import edu.nornedor.cis3152.physics.models.CustomerCollection;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;

public class CustomerController {
    private final JsonValue data;

    /** Physics units */
    private float units;

    private float frameTimer = 0f;
    private final float frameDuration = 0.1f;

    /**
     * This replaces any earlier customer collection in the Container, and it needs Container's
     * tileSystem and groceryCollection already set, because findPath reads both.
     */
    public CustomerController(float units, JsonValue constants, AssetDirectory directory, TiledMap tiledMap) {
        data = constants;
        this.units = units;
        Container.getInstance().customerCollection = new CustomerCollection();

        TiledMapTileLayer customerLayer = (TiledMapTileLayer) tiledMap.getLayers().get("customers");

        // A map with no "customers" layer leaves the collection empty, so the loop below plans
        // nothing.
        if(customerLayer != null)
            Container.getInstance().customerCollection.loadCustomersFromLayer(customerLayer, units, data, directory);

        // Calculate initial path
        for(Customer c: Container.getInstance().customerCollection.getCustomers()) {
            findPath(c);
        }
    }

    /**
     * A fresh NavGraph is built from the current wall map on every call. Type 3 customers aim at
     * tiles of their own crowd number, and all other types aim at grocery spawn positions.
     */
    public void findPath(Customer customer){
        NavGraph map = new NavGraph(Container.getInstance().tileSystem.wallsMap);
        NavHeuristic heuristic = new NavHeuristic();
        IndexedAStarPathFinder<NavNode> pathFinder = new IndexedAStarPathFinder<>(map);

        Body cusBody = customer.getObstacle().getBody();
        Vector2 cusPos = cusBody.getPosition();

        Array<Vector2> possibleTargetPositions;
        if(customer.getType() == 3){
            possibleTargetPositions = Container.getInstance().tileSystem.getCrowdTiles(customer.getCrowdNumber());
        }
        else {
            possibleTargetPositions = Container.getInstance().groceryCollection.grocerySpawnPositions;
        }
        // Math.random() lies in [0, 1), so the cast gives an index from 0 to size minus 1. With 4
        // positions, 0.99 * 4 = 3.96, which truncates to 3. The chosen array must not be empty.
        Vector2 nextTarget = possibleTargetPositions.get((int)(Math.random() * possibleTargetPositions.size));
        // The size > 1 guard keeps the reroll loop from running forever when only one target
        // exists.
        if(customer.Target != null) {
            // Pick a target different from the current one, if there is another to pick
            while (possibleTargetPositions.size > 1 && nextTarget.equals(customer.Target)) {
                nextTarget = possibleTargetPositions.get((int)(Math.random() * possibleTargetPositions.size));
            }
        }
        customer.Target = nextTarget;

        // Physics positions are converted to tile indices so they line up with NavGraph nodes.
        int sx = Container.getInstance().tileSystem.phys2Tile(cusPos.x);
        int sy = Container.getInstance().tileSystem.phys2Tile(cusPos.y);
        int goalX = Container.getInstance().tileSystem.phys2Tile(nextTarget.x);
        int goalY = Container.getInstance().tileSystem.phys2Tile(nextTarget.y);

        NavNode start = map.getNode(sx,sy);
        NavNode end = map.getNode(goalX,goalY);

        // If the start or goal tile has no node, the method returns and leaves the existing Path
        // and PathIndex as they were.
        if(start == null || end == null){
            return;
        }

        // A new path object is handed to the search to fill. If the search fails, both positions
        // are printed.
        customer.Path = new DefaultGraphPath<>();
        if(!pathFinder.searchNodePath(start, end, heuristic, customer.Path)) {
            System.out.println("Path not found, POS = " + cusPos + " TARGET = " + nextTarget);
            System.out.println("Cart at " + Container.getInstance().cart.getObstacle().getPosition());
        }


        // Index 1 skips node 0, the start tile the customer already stands on.
        customer.PathIndex = 1;
    }

    /**
     * Outlines every node of every customer's path in black, scaled by units, each 0.8 units wide.
     */
    public void drawDebug(SpriteBatch batch){
        batch.setColor(Color.BLACK);
        for(Customer c: Container.getInstance().customerCollection.getCustomers()) {
            GraphPath<NavNode> currPath = c.Path;
            for (NavNode node : currPath) {
                Rectangle rect = new Rectangle();
                rect.set(units * Container.getInstance().tileSystem.tile2Phys(node.getX()), units * Container.getInstance().tileSystem.tile2Phys(node.getY()), units * 0.8F, units * 0.8F);
                batch.outline(rect);
            }
        }

    }

    public void update(float dt){

        // Move the Customer

        for(Customer c: Container.getInstance().customerCollection.getCustomers()) {
            c.updateAnimation(dt);

            // Make NPC voices
            c.soundCooldown -= dt;

            if(c.soundCooldown < 0.0f)
                c.soundCooldown = 0.0f;

            // MathUtils.random(0, 6) is inclusive, so any of the seven idle sounds can play. After
            // a sound, the 3-second cooldown must run out before the next one.
            if(c.drawCollided && c.soundCooldown <= 0.0f){
                int[] idleIndices = {0, 1, 2, 3, 4, 5, 6};  // indices of idle sounds
                int pick = idleIndices[MathUtils.random(0, idleIndices.length - 1)];
                SoundFXController.getInstance().playNPC(pick);
                c.soundCooldown = 3.0f;
            }
            else{
                c.soundCooldown -= dt;
            }

            GraphPath<NavNode> currPath = c.Path;
            // With no usable path, a new one is planned and movement is skipped for this frame.
            if (currPath == null || currPath.getCount() == 0) {
                findPath(c);
                continue;
            }

            // Check if we reached the end of the path
            if (c.PathIndex >= currPath.getCount()) {
                // Past the last node, the customer stands still while idle counts down from 3
                // seconds. It then plans a new route, and idle is reset to 3 for the next stop.
                if(c.idle>0){
                    c.idle -= dt;
                    Body cusBody = c.getObstacle().getBody();
                    cusBody.setLinearVelocity(0, 0);
                    c.setIdle(true);
                    continue;
                }
                findPath(c);
                c.idle = 3f;
                c.setIdle(false);
                continue;
            }
            // Type 2 customers re-plan every 0.5 seconds even mid-route, and each re-plan picks a
            // fresh random target.
            if(c.getType() == 2){
                c.pathCooldown -= dt;
                if(c.pathCooldown <= 0){
                    findPath(c);
                    c.pathCooldown = 0.5f;
                }
            }
            c.setIdle(false);

            Body cusBody = c.getObstacle().getBody();
            Vector2 cusPos = cusBody.getPosition();

            NavNode nextNode = c.Path.get(c.PathIndex);
            Vector2 nextPos = new Vector2(Container.getInstance().tileSystem.tile2Phys(nextNode.getX()), Container.getInstance().tileSystem.tile2Phys(nextNode.getY()));

            float speed = 1.0f;
            if(c.getType() == 2){
                speed = 2.0f;
            }

            // The normalized direction times speed gives a velocity of 1 physics unit per second,
            // or 2 for type 2.
            Vector2 dir = new Vector2(nextPos).sub(cusPos).nor();
            Vector2 vel = new Vector2(dir).scl(speed);

            cusBody.setLinearVelocity(vel);
            // angleRad is measured from +x, so subtracting pi/2 turns the body to face along its
            // local +y axis. Moving straight up gives pi/2 - pi/2 = 0.
            float angle = dir.angleRad() - (float)Math.PI/2;
            cusBody.setTransform(cusBody.getPosition(), angle);

            // Check if customer is close enough to next point
            if(cusPos.dst(nextPos) < 0.1f){
                // The index advances once the body is within 0.1 physics units of the node's
                // center.
                c.PathIndex ++;
            }
        }
    }
}
