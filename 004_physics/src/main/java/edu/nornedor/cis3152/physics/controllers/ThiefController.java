package edu.nornedor.cis3152.physics.controllers;

import com.badlogic.gdx.ai.pfa.Connection;
import com.badlogic.gdx.ai.pfa.GraphPath;
import com.badlogic.gdx.ai.pfa.indexed.IndexedAStarPathFinder;
import com.badlogic.gdx.ai.utils.Ray;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Queue;

import edu.nornedor.cis3152.physics.aiutils.Box2dRaycastCollisionDetector;
import edu.nornedor.cis3152.physics.aiutils.NavGraph;
import edu.nornedor.cis3152.physics.aiutils.NavHeuristic;
import edu.nornedor.cis3152.physics.aiutils.NavNode;
import edu.nornedor.cis3152.physics.aiutils.NavSmoothablePath;
import edu.nornedor.cis3152.physics.aiutils.NavThiefHeuristic;
import edu.nornedor.cis3152.physics.aiutils.PathSmoother;
import edu.nornedor.cis3152.physics.models.Container;
import edu.nornedor.cis3152.physics.models.Thief;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.math.Path2;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Drives the thief through WANDER, CHASE and RUN, choosing a target for each state and steering
 * the body along an A* path over the tile grid.
 */
public class ThiefController {
    private Thief thief;
    private FSMState state;
    private float units;
    private World world;
    private final JsonValue data;

    // after 10 seconds of wandering the thief may start chasing the cart; after chasing for
    // 30 seconds it returns to wander.
    private float wanderCooldown;
    private float chaseCooldown;

    // movement speed, set according to the current state
    float speed;

    // how often the thief recalculates path while chasing/running
    private float pathCooldown;

    public ThiefController(float units, JsonValue constants, World world) {
        this.data = constants;
        this.units = units;
        this.state = FSMState.WANDER;
        this.wanderCooldown = 10.0f;
        this.chaseCooldown = 30.0f;
        this.thief = Container.getInstance().thief;
        this.speed = 2;
        this.world = world;
        this.pathCooldown = 0.1f;
    }

    /**
     * Returns true only when the state changed, so the caller can replan at once; the thief's own
     * state field is kept equal to this one.
     */
    private boolean changeStateIfApplicable() {
        float dist;
        switch (state) {
            case WANDER:
                dist = thief.getObstacle().getBody().getPosition()
                        .dst(Container.getInstance().cart.getObstacle().getPosition());
                // thief can only chase if he does not have a grocery or has been caught and is not
                // in the cooldown period.
                if (dist < 5 && !thief.getCollided() && !thief.checkHasGrocery()
                        && thief.groceryCooldown <= 0) {
                    state = FSMState.CHASE;
                    thief.state = FSMState.CHASE;
                    chaseCooldown = 30.0f;
                    pathCooldown = 0.1f;
                    thief.setCollided(false);
                    return true;
                } else if (wanderCooldown <= 0 && !thief.checkHasGrocery()
                        && thief.groceryCooldown <= 0) {
                    // With the wander timer expired, each frame has an 80% chance to start a
                    // chase, so the switch normally comes within a few frames instead of being
                    // guaranteed.
                    if (Math.random() < 0.8) {
                        state = FSMState.CHASE;
                        thief.state = FSMState.CHASE;
                        chaseCooldown = 30.0f;
                        pathCooldown = 0.1f;
                        thief.setCollided(false);
                        return true;
                    }

                }
                break;
            case CHASE:
                // A collision during a chase sends the thief fleeing; the collided flag is cleared
                // again only when the next chase begins.
                if (thief.getCollided()) {
                    state = FSMState.RUN;
                    thief.state = FSMState.RUN;
                    pathCooldown = 0.1f;
                    return true;
                } else if (chaseCooldown <= 0) {
                    state = FSMState.WANDER;
                    thief.state = FSMState.WANDER;
                    wanderCooldown = 10.0f;
                    return true;
                }
                break;
            case RUN:
                dist = thief.getObstacle().getBody().getPosition()
                        .dst(Container.getInstance().cart.getObstacle().getPosition());
                // if thief is more than 13 units away from cart, then it could stop running and
                // return to wander
                if (dist > 13) {
                    state = FSMState.WANDER;
                    thief.state = FSMState.WANDER;
                    wanderCooldown = 10.0f;
                    return true;
                }
                break;
        }
        return false;
    }

    public enum FSMState {
        WANDER, CHASE, RUN,
    }

    /**
     * Builds a new graph and path finder on every call, so wall changes are picked up; this runs
     * about every 0.1 seconds while chasing or running.
     */
    public void findPath() {
        // using tile system for path finding. retrieving walls map from tileSystem
        NavGraph map = new NavGraph(Container.getInstance().tileSystem.wallsMap);
        NavHeuristic normalHeuristic = new NavHeuristic();
        NavThiefHeuristic thiefHeuristic = new NavThiefHeuristic();

        IndexedAStarPathFinder<NavNode> pathFinder = new IndexedAStarPathFinder<>(map);
        Body thiefBody = thief.getObstacle().getBody();
        Vector2 thiefPos = thiefBody.getPosition();
        Vector2 cartPos = Container.getInstance().cart.getObstacle().getPosition();

        Vector2 nextTarget = null;
        switch (state) {
            case WANDER:
                // wander state means thief walks towards a random grocery spawn position
                if (Container.getInstance().groceryCollection.getActiveGroceries().size == 0) {
                    // No path is set here, so update calls findPath again on every frame until
                    // groceries appear.
                    return; // no active groceries left, so there is nothing to wander towards.
                }
                Array<Vector2> grocerySpawnPositions = Container.getInstance().groceryCollection.grocerySpawnPositions;
                // find a random grocery position to walk to.
                nextTarget = grocerySpawnPositions.get((int) (Math.random() * grocerySpawnPositions.size));
                if (thief.Target != null) {
                    // if the thief has already targeted a grocery before, find a different grocery
                    // to walk to.
                    while(grocerySpawnPositions.size > 1 && nextTarget.equals(thief.Target)) {
                        nextTarget = grocerySpawnPositions.get((int) (Math.random() * grocerySpawnPositions.size));
                    }
                }
                break;
            case CHASE:
                nextTarget = cartPos;
                break;
            case RUN:
                // run state means thief tries to escape to the furthest node from the cart in
                // 5 vertex steps away.
                nextTarget = getRunAwayTarget(map, thiefPos, cartPos, 5);
        }
        // The target is stored before the node lookup, so a failed lookup still counts toward the
        // "pick a different grocery" rule next time.
        thief.Target = nextTarget;

        // start and end nodes found
        int sx = Container.getInstance().tileSystem.phys2Tile(thiefPos.x);
        int sy = Container.getInstance().tileSystem.phys2Tile(thiefPos.y);
        int goalX = Container.getInstance().tileSystem.phys2Tile(nextTarget.x);
        int goalY = Container.getInstance().tileSystem.phys2Tile(nextTarget.y);

        NavNode start = map.getNode(sx, sy);
        NavNode end = map.getNode(goalX, goalY);

        // A position off the graph, such as inside a wall, leaves the old path in place.
        if (start == null || end == null) {
            return;
        }

        // smoothing path for less aggressive pathing. checks if we can travel closer to goal (with
        // ray cast checks)
        NavSmoothablePath newPath = new NavSmoothablePath();
        PathSmoother<NavNode, Vector2> smoother = new PathSmoother<>(new Box2dRaycastCollisionDetector(world));

        // Fleeing uses the thief heuristic and passes 2 to the smoother, while the other states
        // use the normal heuristic.
        if (state == FSMState.RUN) {
            pathFinder.searchNodePath(start, end, thiefHeuristic, newPath);
            smoother.smoothPath(newPath, 2);
        } else {
            pathFinder.searchNodePath(start, end, normalHeuristic, newPath);
            smoother.smoothPath(newPath);
        }

        thief.Path = newPath;
        // The index starts at 1 because node 0 is the tile the thief already stands on.
        thief.PathIndex = 1;
    }

    /**
     * Returns the thief's own position when it is off the graph. Otherwise returns the reachable
     * node farthest from the cart, or the start node if none is farther than the thief is now.
     */
    private Vector2 getRunAwayTarget(NavGraph map, Vector2 thiefPos, Vector2 cartPos, int steps) {
        // get a complete set of nodes reachable within "steps" steps using Breadth-First Search (like a level order traversal in a
        // tree). returns the vertex that has greatest distance from cart compared to starting vertex.
        // this makes sure the thief does not pick nodes that are in front of cart (past cart in distance)
        Queue<NavNode> queue = new Queue<>();
        Set<NavNode> visited = new HashSet<>();

        // starting vertex
        NavNode startNode = map.getNode(Container.getInstance().tileSystem.phys2Tile(thiefPos.x),
                Container.getInstance().tileSystem.phys2Tile(thiefPos.y));
        if (startNode == null) {
            return thiefPos;
        }

        queue.addLast(startNode);
        visited.add(startNode);

        NavNode farthestNode = startNode;
        float maxDistance = thiefPos.dst(cartPos);

        int currentStep = 0;
        // Because of the <= bound the loop expands steps + 1 levels; with steps = 5, nodes up to 6
        // edges away are scored.
        while (!queue.isEmpty() && currentStep <= steps) {
            // Taking the size first limits the inner loop to the current level, since neighbours
            // are added to the same queue.
            int levelSize = queue.size;
            for (int i = 0; i < levelSize; i++) {
                NavNode currentNode = queue.removeFirst();

                for (Connection<NavNode> connection : map.getConnections(currentNode)) {
                    NavNode neighbor = connection.getToNode();
                    if (!visited.contains(neighbor)) {
                        visited.add(neighbor);
                        queue.addLast(neighbor);

                        Vector2 neighborPos = new Vector2(
                                Container.getInstance().tileSystem.tile2Phys(neighbor.getX()),
                                Container.getInstance().tileSystem.tile2Phys(neighbor.getY())
                        );
                        float distance = neighborPos.dst(cartPos);

                        if (distance > maxDistance) {
                            maxDistance = distance;
                            farthestNode = neighbor;
                        }
                    }
                }
            }
            currentStep++;
        }

        return new Vector2(
                Container.getInstance().tileSystem.tile2Phys(farthestNode.getX()),
                Container.getInstance().tileSystem.tile2Phys(farthestNode.getY())
        );
    }

    public void update(float dt) {
        // handling change to next animation state.
        if (Container.getInstance().thief != null) {
            Container.getInstance().thief.updateAnimation(dt);
        }
        // Animation is advanced through the container's thief before this check, and the
        // controller holds the thief it was given at construction.
        if (thief == null) {
            return; // the level may have no thief.
        }
        // dt checks
        this.wanderCooldown -= dt;
        this.chaseCooldown -= dt;
        if (thief.groceryCooldown > 0) {
            thief.groceryCooldown -= dt;
        }

        // state change checks
        if (changeStateIfApplicable()) {
            findPath();
            return;
        }

        // recalculate path while chasing or running at set cooldown interval
        if (state == FSMState.CHASE || state == FSMState.RUN) {
            pathCooldown -= dt;
            if (pathCooldown <= 0) {
                pathCooldown = 0.1f;
                findPath();
            }
        }

        // Reaching the end of a path, or having no path, plans a new one and skips moving for this
        // frame.
        if (thief.Path == null || thief.PathIndex >= thief.Path.getCount()) {
            // have already reached target grocery, or has not found a path. find a path.
            findPath();
            return;
        }

        // get thief position, next position from path and moving towards next position.
        Body thiefBody = thief.getObstacle().getBody();
        Vector2 thiefPos = thiefBody.getPosition();
        NavNode nextNode = thief.Path.get(thief.PathIndex);
        Vector2 nextPos = new Vector2(
                Container.getInstance().tileSystem.tile2Phys(nextNode.getX()),
                Container.getInstance().tileSystem.tile2Phys(nextNode.getY())
        );

        // set appropriate thief move speeds based on state.
        if (state == FSMState.WANDER) {
            speed = 2;
        } else if (state == FSMState.CHASE) {
            speed = 4.5f;
        } else if (state == FSMState.RUN) {
            speed = 5.5f;
        }

        // set velocity and angle to face movement direction.
        Vector2 dir = nextPos.cpy().sub(thiefPos).nor();
        Vector2 vel = dir.cpy().scl(speed);
        thiefBody.setLinearVelocity(vel);
        // Subtracting pi/2 turns the body so its sprite's up axis faces the direction of travel.
        float angle = dir.angleRad() - 1.5707964f;
        thiefBody.setTransform(thiefBody.getPosition(), angle);

        // A 0.1 tolerance with a speed of 5.5 can overshoot the node within one frame, and the
        // body may then turn back toward it.
        if (thiefPos.dst(nextPos) < 0.1f) {
            thief.PathIndex++;
        }
    }

    public FSMState getState() {
        return this.state;
    }

    public void drawDebug(SpriteBatch batch) {
        if (thief == null) {
            return;
        }
        batch.setColor(Color.ORANGE);
        GraphPath<NavNode> currPath = thief.Path;
        if (currPath != null) {
            for (NavNode node : currPath) {
                Rectangle rect = new Rectangle();
                rect.set(this.units * Container.getInstance().tileSystem.tile2Phys(node.getX()), this.units * Container.getInstance().tileSystem.tile2Phys(node.getY()), this.units * 0.8f, this.units * 0.8f);
                batch.outline(rect);
            }
        }
        // The ray list is static and filled by the collision detector, so this shows rays from
        // every detector instance.
        Array<Ray<Vector2>> rays = Box2dRaycastCollisionDetector.rays;
        for (Ray<Vector2> r: rays) {
            batch.setColor(Color.RED);
            Path2 rayPath = new Path2();
            rayPath.push(r.start.cpy().scl(this.units), false);
            rayPath.push(r.end.cpy().scl(this.units), false);

            batch.outline(rayPath);

        }
    }
}
