package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.utils.JsonValue;

/**
 * Factory class for creating trap objects
 * Uses the Factory Method design pattern to encapsulate trap creation logic.
 */
public abstract class TrapFactory {

    /**
     * Creates a trap at the given position according to provided data
     *
     * @param units the units for this world
     * @param x The x position of the trap
     * @param y The y position of the trap
     * @param data The json defining this trap's properties
     * @return A new trap instance
     */
    protected abstract Trap placeTrap(float units, float x, float y, JsonValue data);
}
