/*
 * Makes Bomb traps for TrapFactory, passing scale, position and JSON data straight to the Bomb
 * constructor.
 */
package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.utils.JsonValue;

public class BombFactory extends TrapFactory {


    @Override
    protected Trap placeTrap(float units, float x, float y, JsonValue data) {
        return new Bomb(units, x, y, data);
    }

}
