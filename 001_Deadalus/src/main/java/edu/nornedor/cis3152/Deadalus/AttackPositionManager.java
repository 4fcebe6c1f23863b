/*
 * Spreads attackers around the player by giving each enemy id one of slotCount fixed points on a
 * circle of the given radius. allocate hands out the lowest-indexed free slot whose line from the
 * player is clear, tested by a Box2D ray cast. It remembers that slot per id and returns the
 * slot's world position, recomputed from the current player position. free releases the slot, and
 * isSlotStillViable rechecks line of sight for an id that already holds one.
 */
package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class AttackPositionManager {
    private int slotCount;
    private float radius;
    /**
     * used[i] is true while slot i is held through a viable allocation; fallback assignments do
     * not set it.
     */
    private boolean[] used;
    /**
     * Maps enemy id to slot index. An id keeps its slot until free is called, even when the player
     * moves.
     */
    private Map<Integer, Integer> assignment = new HashMap<>();
    private World world;
    private float obstacleRadius;

    /**
     * it doesn't need to know about enemies, just about slots positions
     */
    public AttackPositionManager(int slotCount, float radius, World world, float obstacleRadius) {
        this.slotCount = slotCount;
        this.radius = radius;
        this.used = new boolean[slotCount];
        this.world = world;
        this.obstacleRadius = obstacleRadius;
    }

    public Vector2 allocate(int enemyId, Vector2 playerPos) {
        // if enemy has slot return his slot
        if (assignment.containsKey(enemyId)) {
            // An existing slot is returned without rechecking viability; isSlotStillViable does
            // that separately.
            return computeSlot(playerPos, assignment.get(enemyId));
        }

        // check for each free slot if it is viable
        List<Integer> viableSlots = new ArrayList<>();
        for (int i = 0; i < slotCount; i++) {
            if (!used[i]) {
                Vector2 target = computeSlot(playerPos, i);
                if (isViable(playerPos, target)) {
                    viableSlots.add(i);
                }
            }
        }

        if (!viableSlots.isEmpty()) {
            // if we have  viable slot give enemy first one
            int chosen = viableSlots.get(0);
            used[chosen] = true;
            assignment.put(enemyId, chosen);
            return computeSlot(playerPos, chosen);
        } else {
            // fall back based on id
            int fallback = enemyId % slotCount;
            // When no free slot is clear, the slot is picked by id modulo count, so id 11 with 8
            // slots gets slot 3. That slot may already be held by another enemy and is not marked
            // used.
            assignment.put(enemyId, fallback);
            return computeSlot(playerPos, fallback);
        }
    }

    public void free(int enemyId) {
        Integer idx = assignment.remove(enemyId);
        // Ids without an assignment are ignored.
        if (idx != null) used[idx] = false;
    }

    private Vector2 computeSlot(Vector2 playerPos, int slotIndex) {
        // Slot i sits at angle 2πi/slotCount, counterclockwise from +x. With 8 slots and radius 3,
        // slot 2 is at π/2, giving (px, py + 3).
        double angle = 2 * Math.PI * slotIndex / slotCount;
        return new Vector2(
                playerPos.x + radius * (float)Math.cos(angle),
                playerPos.y + radius * (float)Math.sin(angle)
        );
    }

    /**
     * Callers pass the player position first, so the ray runs from the player to the slot.
     */
    private boolean isViable(Vector2 enemyBodyPos, Vector2 slotTarget) {
        if (!Float.isFinite(enemyBodyPos.x) || !Float.isFinite(enemyBodyPos.y) ||
                !Float.isFinite(slotTarget.x)    || !Float.isFinite(slotTarget.y)) {
            return false;
        }

        Vector2 delta = slotTarget.cpy().sub(enemyBodyPos);
        float dist    = delta.len();

        // Too short to trim obstacleRadius from both ends and still leave a ray, so the slot
        // counts as blocked.
        if (dist <= 2 * obstacleRadius) {
            return false;
        }
        Vector2 dir = delta.scl(1f / dist);
        // Both ends are pulled inward by obstacleRadius. With radius 3 and obstacleRadius 0.5, the
        // cast runs from 0.5 to 2.5 along the direction.
        Vector2 rawFrom = enemyBodyPos.cpy().add(dir.cpy().scl(obstacleRadius));
        Vector2 rawTo   = slotTarget   .cpy().sub(dir.cpy().scl(obstacleRadius));

        if (!Float.isFinite(rawFrom.x) || !Float.isFinite(rawFrom.y) ||
                !Float.isFinite(rawTo.x)   || !Float.isFinite(rawTo.y)) {
            return false;
        }

        // AtomicBoolean acts as a mutable holder the lambda can write to.
        AtomicBoolean blocked = new AtomicBoolean(false);
        // Returning 1 makes Box2D ignore a Player fixture and continue. Any other fixture marks
        // the ray blocked, and returning 0 ends the cast.
        RayCastCallback callback = (fx, point, normal, fraction) -> {
            Object udata = fx.getBody().getUserData();
            if (udata instanceof Player) {
                return 1f;
            }
            blocked.set(true);
            return 0f;
        };

        // A segment shorter than about 0.001 units is not cast and so counts as clear.
        if (rawFrom.dst2(rawTo) > 1e-6f) {
            world.rayCast(callback, rawFrom, rawTo);
        }

        return !blocked.get();
    }


    /**
     * Returns true if this enemy currently holds a slot.
     */
    public boolean isAssigned(int enemyId) {
        return assignment.containsKey(enemyId);
    }

    /**
     * Returns true if this already-assigned slot still has a clear LOS
     * to the current player position.
     */
    public boolean isSlotStillViable(int enemyId, Vector2 playerPos) {
        Integer idx = assignment.get(enemyId);
        if (idx == null) return false;
        Vector2 target = computeSlot(playerPos, idx);
        return isViable(playerPos, target);
    }
    public void clear() {
        // Leaves no slots and no world, so this instance should be replaced rather than allocated
        // from again.
        this.slotCount = 0;
        this.radius = 0;
        this.used = null;
        this.assignment = new HashMap<>();
        this.world = null;
        this.obstacleRadius = 0;
    }
}
