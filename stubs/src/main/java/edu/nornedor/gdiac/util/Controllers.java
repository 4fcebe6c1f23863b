/*
 * Stand-in for the unserved gdiac library, written from the games' calls.
 * The connected game pads, from gdx-controllers; every pad counts as an
 * Xbox-style pad through its standard mapping.
 */
package edu.nornedor.gdiac.util;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.utils.Array;

public class Controllers {
    private static Controllers instance;

    private Controllers() {
    }

    public static Controllers get() {
        if (instance == null) {
            instance = new Controllers();
        }
        return instance;
    }

    /** All gdx-controllers controllers (none when no backend is present) */
    public Array<Controller> getControllers() {
        Array<Controller> result = new Array<>();
        try {
            result.addAll(com.badlogic.gdx.controllers.Controllers.getControllers());
        } catch (Throwable t) {
            // no controller backend: no pads
        }
        return result;
    }

    /** The connected pads as Xbox controllers */
    public Array<XBoxController> getXBoxControllers() {
        Array<XBoxController> result = new Array<>();
        for (Controller c : getControllers()) {
            if (c.isConnected()) {
                result.add(new XBoxController(c));
            }
        }
        return result;
    }
}
