package edu.nornedor.cis3152.pirat;

/** Represents a control mechanism for a single entity in the game.
 *  Using a bitmask allows the interface to be independent of the backing
 *  control mechanism, be it an AIController or actual user.
 */
public interface AIController {

    /** No action is performed */
    static final short CONTROL_NO_ACTION = 0x0;

    /** Move the entity to the left */
    static final short CONTROL_MOVE_LEFT = 0x1;

    /** Move the entity to the right */
    static final short CONTROL_MOVE_RIGHT = 0x2;

    /** Cause the entity to jump */
    static final short CONTROL_JUMP = 0x4;

    /** Cause the entity to run */
    static final short CONTROL_RUN = 0x8;

    /**
     * Returns the current action as a bitmask.  See the constants above.
     *
     * @return  a bitmask specifying the action of the entity
     */
    short getAction();

    /**
     * Interprets the horizontal control (left xor right) as a horizontal force to be applied
     * to a moving entity
     *
     * @return  a force with magnitude 1.0 to the left or right, or 0.0
     */
    public static float getHorizontal(short action) {
        // Left and right are independent bits, so both can be set at once; treating that the same
        // as neither keeps the result in {-1, 0, 1}.
        final boolean left = ((action & CONTROL_MOVE_LEFT) != 0);
        final boolean right = ((action & CONTROL_MOVE_RIGHT) != 0);
        if (left == right) {
            return 0.0f;
        }

        if (left) {
            return -1.0f;
        }
        return 1.0f;
    }

    /**
     * True whenever the jump bit is set, regardless of the movement bits combined with it.
     */
    public static boolean getJumping(short action) {
        return (action & CONTROL_JUMP) != 0;
    }

    /**
     * Run is a modifier bit; it carries no direction and is meant to be OR-ed with a move bit.
     */
    public static boolean getRunning(short action) {
        return (action & CONTROL_RUN) != 0;
    }
}
