package edu.nornedor.cis3152.pirat;

import edu.nornedor.cis3152.pirat.entity_object.Pirate;

public class PirateController implements AIController {

    private final Pirate pirate;

    private enum FSMState {
        /** State representing the pirate spawning **/
        SPAWN,
        /** State representing a pirate moving left */
        LEFT,
        /** State representing a pirate moving right */
        RIGHT;
    }

    private FSMState state;
    private long ticks;
    /**
     * Holds the last action returned; starting at 0 means the pirate does nothing until its first
     * evaluation.
     */
    private short move;

    public PirateController(Pirate pirate) {
        this.pirate = pirate;
        this.state = FSMState.SPAWN;
        this.ticks = 0;
        this.move = 0;
    }

    /**
     * Updates the state machine.
     */
    private void changeStateIfApplicable() {
        switch (state) {
            case SPAWN:
                // SPAWN lasts only until the first evaluation, and no state leads back to it.
                state = FSMState.LEFT;
                break;
            case LEFT:
                // Direction flips only when the current side is blocked, so the pirate paces
                // between obstacles.
                if (pirate.leftBlocked()) {
                    state = FSMState.RIGHT;
                }
                break;
            case RIGHT:
                if (pirate.rightBlocked()) {
                    state = FSMState.LEFT;
                }
                break;
        }
    }

    /**
     * Returns the action value based on the state machine.
     *
     * @return The action value based on the state machine
     */
    private short getMove() {
        switch (state) {
            case LEFT:
                return pirate.isGrounded() ? (short) 1 : 0;
            case RIGHT:
                return pirate.isGrounded() ? (short) 2 : 0;
            default:
                // Do nothing
                return 0;
        }
    }

    /**
     * Returns the action based on which state the pirate is in
     *
     * @return the action based on which state the pirate is in
     */
    @Override
    public short getAction() {
        ticks++;

        // Only re-evaluate every tenth tick, offset by id so pirates don't all update together
        if ((pirate.getId() + ticks) % 10 == 0) {
            changeStateIfApplicable();
            // The result is cached in move, so a 0 chosen while airborne is held until the next
            // evaluation, up to ten ticks later.
            move = getMove();
        }

        return move;
    }
}
