package edu.nornedor.cis3152.pirat;

import com.badlogic.gdx.math.Vector2;

import edu.nornedor.cis3152.pirat.entity_object.Kitty;

public class KittyController implements AIController {

    /**
     * Transitions happen only on AI ticks; each comment below a constant describes the constant
     * above it.
     */
    private enum FSMState {
        SPAWN,
        // Kitty is just spawned, so default to moving left.
        WANDER_LEFT,
        // Kitty is wandering to the left. Will switch direction if it runs into an
        // obstacle, a wall, or gets too close to a cliff.
        WANDER_RIGHT,
        // Kitty is wandering to the right. Will switch direction if it runs into an
        // obstacle, a wall, or gets too close to a cliff.
        CHASE,
        // Kitty has detected an enemy and intends to chase them.
        IDLE,
        // Kitty has encountered a wall or cliff on both sides and cannot move.
    }

    private final Kitty kitty;
    private FSMState state;
    private short move;

    private long ticks;
    /**
     * AI state is recomputed every 5th call; patience and persistence count these ticks, not
     * frames.
     */
    private final int updatePeriod = 5;
    private final int maxPatience = 14;
    /**
     * Persistence is not set in the constructor; it is first filled in by changeStateIfApplicable
     * while not chasing.
     */
    private final int maxPersistance = 16;
    private int patience;
    private int persistance;

    public KittyController(Kitty kitty) {
        this.kitty = kitty;
        this.state = FSMState.SPAWN;
        this.ticks = 0;
        this.move = CONTROL_NO_ACTION;
        this.patience = maxPatience;
    }


    public short getAction() {
        // Tick the AI and update it's state.
        ticks += 1;
        // Offsetting by id staggers kitties so they do not all update on the same call.
        if ((kitty.getId() + ticks) % updatePeriod == 0) {
            changeStateIfApplicable();
            move = getMove();
        }
        return move;
    }

    private void changeStateIfApplicable() {

        // Counters refill while not in their state, so each stay in IDLE or CHASE begins with a
        // full count.
        if (state != FSMState.IDLE) {
            patience = maxPatience;
        }
        if (state != FSMState.CHASE) {
            persistance = maxPersistance;
        }
        /**
         * Briefly, paranoia is Kitty's recognition that she is blocked or
         * at a ledge.
         */
        boolean paranoia = kitty.leftBlocked() || kitty.atLeftEdge();
        boolean paranoia_r = kitty.rightBlocked() || kitty.atRightEdge();

        // Checked before the switch, so being blocked both ways overrides every state, including
        // CHASE.
        if (paranoia && paranoia_r) {
            /** Blocked on both sides, so Kitty stays idle. */
            state = FSMState.IDLE;
            return;
        }

        switch (state) {
            case SPAWN:
                state = FSMState.WANDER_LEFT;
                break;
            case WANDER_LEFT:
                // Check to see if we're blocked/at an edge.
                if (paranoia) {
                    state = FSMState.WANDER_RIGHT;
                } else if (kitty.isDetecting()) {
                    // Detect the presence of a hero.
                    state = FSMState.CHASE;
                }
                break;
            case WANDER_RIGHT:
                if (paranoia_r) {
					state = FSMState.WANDER_LEFT;
				} else if (kitty.isDetecting()) {
					// Detect the presence of a hero.
					state = FSMState.CHASE;
				}
                break;
            case CHASE:
                // Kitty stops as soon as she is blocked or at a ledge in the
                // direction she is facing.
                if (kitty.isFacingRight()){
                    if(paranoia_r) {
                        state = FSMState.IDLE;
                    }
                    // Post-decrement: counts down while the target is out of sight, leaving after
                    // about 17 such ticks from 16.
                    if(!kitty.isDetecting() && persistance-- < 0) {
                        // Kitty has lost interest...
                        state = FSMState.WANDER_RIGHT;
                    }
                } else {
                    // facing left
                    if(paranoia) {
                        state = FSMState.IDLE;
                    }
                    if(!kitty.isDetecting() && persistance-- < 0) {
                        // Kitty has lost interest...
                        state = FSMState.WANDER_LEFT;
                    }
                }
                break;
            case IDLE:
                // Post-decrement: from 14, stays idle for 15 ticks before choosing a direction.
                if (patience-- > 0) {
                    // Kitty keeps idling until her patience runs out.
                    break;
                }
                // Prefers continuing the facing direction, turning around only if that side is
                // blocked.
                if(kitty.isFacingRight()) {
                    if(kitty.rightBlocked() || kitty.atRightEdge()) {
                        state = FSMState.WANDER_LEFT;
                    } else {
                        state = FSMState.WANDER_RIGHT;
                    }
                } else {
                    if(kitty.leftBlocked() || kitty.atLeftEdge()) {
                        state = FSMState.WANDER_RIGHT;
                    } else {
                        state = FSMState.WANDER_LEFT;
                    }
                }
                break;
            default:
                break;
        }

    }

    private short getMove() {

        Vector2 target = kitty.getTargetPos();
        Vector2 self = kitty.getObstacle().getPosition();
        // Airborne kitties issue no input, so state changes take effect on landing.
        if (!kitty.isGrounded()) return CONTROL_NO_ACTION;
        switch(state) {
            case WANDER_LEFT:
                return CONTROL_MOVE_LEFT;
            case WANDER_RIGHT:
                return CONTROL_MOVE_RIGHT;
            case CHASE:
                // Ties on x chase to the right.
                return (short) (target.x < self.x
                        ? CONTROL_MOVE_LEFT | CONTROL_RUN
                        : CONTROL_MOVE_RIGHT | CONTROL_RUN);
            case SPAWN:
            case IDLE:
            default:
                return CONTROL_NO_ACTION;
        }
    }

}
