/*
 * Builds a Spike from the same units, position and JSON data it receives.
 */
package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.utils.JsonValue;

public class SpikeFactory extends TrapFactory {

    @Override
    public Trap placeTrap(float units, float x, float y, JsonValue data) {
        return new Spike(units, x, y, data);
    }
}
