package edu.nornedor.cis3152.Deadalus;

/** Base class for placeable traps */
public abstract class Trap extends Placeable {

    /** The health of the trap */
    protected int health;

    /** The damage given to the player or enemy if the trap is triggered */
    protected int damage;

    /** Constant representing unactive/dead state. */
    protected static final byte STATE_DEAD = 0;

    /** Constant representing active/alive state. */
    protected static final byte STATE_ALIVE = 1;

    /** If the trap should be used for the mini-map */
    protected boolean isForMinimap = false;

    /**
     * Dead is 0 and alive is 1. Spike compares against these values directly.
     */
    protected byte state = STATE_ALIVE;

    public int getHealth() {
        return health;
    }
    public int getDamage() {
        return damage;
    }
    public byte getState() {
        return state;
    }
    public boolean isAlive() {
        return state == STATE_ALIVE;
    }

    public enum TrapType {
        SPIKE,
        BALLISTA,
        BOMB
    }

    public Trap(float x, float y) {
        super(x, y);
    }

    /**
     * For serialization, fetch the type of this class.
     *
     * @return The type of this trap
     */
    public abstract TrapType getType();

    /**
     * Fetch the JSON key for the cost of this class.
     * @return The key of this trap's cost
     */
    public abstract String getCost();

    public abstract String getFixCost();

    /**
     * Triggers the trap.
     */
    public abstract void triggerTrap();

    /**
     * Fixes the trap, making it functional again.
     */
    public abstract void fixTrap();

    @Override
    public abstract void update(float delta);

    /**
     * Set if the trap should be used for the mini-map
     *
     * @param forMinimap If the trap is for the minimap
     */
    public void setForMinimap(boolean forMinimap) {
        this.isForMinimap = forMinimap;
    }

    /**
     * Get if the trap should be used for the mini-map
     *
     * @return If the trap is for the minimap
     */
    public boolean isForMinimap() {
        return isForMinimap;
    }

    /**
     * Marks the trap as dead.
     */
    @Override
    public void setDead() {
        // setDead skips the final-hit animation. It also leaves Spike's isFinalHit and cooldown as
        // they are.
        setTexture(dead);
        health = 0;
        state = STATE_DEAD;
    }
}
