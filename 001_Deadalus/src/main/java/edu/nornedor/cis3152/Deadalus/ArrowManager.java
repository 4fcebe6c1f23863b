/*
 * Owns the list of live arrows and retires them once they are done. Each update advances every
 * arrow and collects those that reached QUEUED_FOR_REMOVAL or whose update threw. It removes them
 * in the same call. Removal destroys any weld joint before the physics obstacle is flagged for
 * deletion. clear drops every arrow at once in two passes, unsticking first and flagging second.
 */
package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

public class ArrowManager {
    /**
     * Arrows updated each frame. Membership is checked by reference, and addArrow keeps duplicates
     * out.
     */
    private Array<Arrow> activeArrows;

    /**
     * Arrows pending removal; filled and emptied within a single update call.
     */
    private Array<Arrow> removalQueue;

    private World world;

    public ArrowManager(World world) {
        activeArrows = new Array<>();
        removalQueue = new Array<>();
        this.world = world;
    }

    public void update(float dt) {
        // Collected separately so activeArrows is not changed while it is being iterated.
        Array<Arrow> arrowsToRemove = new Array<>();

        for (Arrow arrow : activeArrows) {
            if (removalQueue.contains(arrow, true)) continue;

            try {
                arrow.update(dt);

                // Check if the arrow is ready for removal
                if (arrow.isReadyForRemoval()) {
                    arrowsToRemove.add(arrow);
                }
                // Unstuck arrows that are ready for removal
                else if (arrow.isUnstuck() && arrow.isReadyForRemoval()) {
                    arrowsToRemove.add(arrow);
                }
                else if (arrow.isStopped() && arrow.isReadyForRemoval()) {
                    arrowsToRemove.add(arrow);
                }
            } catch (Exception e) {
                // An arrow whose update throws is removed rather than left to fail again on the
                // next frame.
                arrowsToRemove.add(arrow);
            }
        }

        // Queue arrows for removal
        for (Arrow arrow : arrowsToRemove) {
            if (!removalQueue.contains(arrow, true)) {
                removalQueue.add(arrow);
            }
        }

        // Process the removal queue
        removeQueuedArrows();
    }

    /**
     * Removes all queued arrows safely
     */
    private void removeQueuedArrows() {
        // Skip if queue is empty
        if (removalQueue.size == 0) return;

        for (Arrow arrow : removalQueue) {
            try {
                if (activeArrows.contains(arrow, true)) {
                    // Make sure the arrow is unstuck before removal
                    if (arrow.isStuck()) {
                        // The weld joint is destroyed while the arrow's obstacle is not yet
                        // flagged, so unsticking comes before markRemoved.
                        arrow.unstick();
                    }

                    activeArrows.removeValue(arrow, true);
                    if (arrow.getObstacle() != null) {
                        // The arrow is already out of activeArrows, so it gets no further updates
                        // after this flag.
                        arrow.getObstacle().markRemoved(true);
                    }
                }
            } catch (Exception e) {
                System.out.println("Error removing arrow: " + e.getMessage());
            }
        }

        // Clear the queue after processing
        removalQueue.clear();
    }

    public void addArrow(Arrow arrow) {
        // Null and an arrow already present (same reference) are ignored.
        if (arrow != null && !activeArrows.contains(arrow, true)) {
            activeArrows.add(arrow);
        }
    }

    public Array<Arrow> getArrowsStuckToBody(Body body) {
        Array<Arrow> result = new Array<>();
        if (body == null) return result;

        // Compares by reference against the body each arrow recorded in stickTo. Returns an empty
        // array for a null body, never null.
        for (Arrow arrow : activeArrows) {
            try {
                // Check if arrow is stuck to the specified body
                if (arrow.isStuck() && arrow.getStuckToBody() == body) {
                    result.add(arrow);
                }
            } catch (Exception e) {
                // Skip arrows that cause exceptions
                System.out.println("Error checking arrow stuck to body: " + e.getMessage());
            }
        }
        return result;
    }

    public void clear() {
        // Unstuck all arrows safely first
        for (Arrow arrow : activeArrows) {
            // Every joint is destroyed in this first pass before any obstacle is flagged in the
            // second.
            try {
                if (arrow.isStuck()) {
                    arrow.unstick();
                }
            } catch (Exception e) {
                System.out.println("Error unsticking arrow during clear: " + e.getMessage());
            }
        }

        // Remove all arrows from physics world safely
        for (Arrow arrow : activeArrows) {
            try {
                if (arrow.getObstacle() != null) {
                    arrow.getObstacle().markRemoved(true);
                }
            } catch (Exception e) {
                System.out.println("Error removing arrow during clear: " + e.getMessage());
            }
        }

        // Both lists are emptied even if some arrow threw above, since those errors are only
        // logged.
        activeArrows.clear();
        removalQueue.clear();
    }
}
