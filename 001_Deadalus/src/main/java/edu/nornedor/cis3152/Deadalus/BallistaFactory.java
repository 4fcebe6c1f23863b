/*
 * Builds a Ballista from scale, position and JSON trap data for the trap factory.
 */
package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.utils.JsonValue;

public class BallistaFactory extends TrapFactory {

    @Override
    public Trap placeTrap(float units, float x, float y, JsonValue trapData){
        return new Ballista(units, x, y, trapData);
    }
}
