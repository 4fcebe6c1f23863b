/*
 * Stand-in for the unserved gdiac library, written from the games' calls.
 * An Xbox-style pad over a gdx-controllers Controller, read through the
 * controller's standard mapping. Sticks are in [-1,1] (y positive down),
 * triggers in [0,1].
 */
package edu.nornedor.gdiac.util;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerMapping;

public class XBoxController {
    /** Raw axis numbers of the triggers in the standard (SDL) layout */
    private static final int AXIS_LEFT_TRIGGER = 4;
    private static final int AXIS_RIGHT_TRIGGER = 5;

    private final Controller controller;

    public XBoxController(Controller controller) {
        this.controller = controller;
    }

    private boolean button(int code) {
        return code != ControllerMapping.UNDEFINED && controller.getButton(code);
    }

    private float axis(int code) {
        return code == ControllerMapping.UNDEFINED ? 0 : controller.getAxis(code);
    }

    private ControllerMapping map() {
        return controller.getMapping();
    }

    public boolean isConnected() {
        return controller != null && controller.isConnected();
    }

    public boolean getA() { return button(map().buttonA); }
    public boolean getB() { return button(map().buttonB); }
    public boolean getX() { return button(map().buttonX); }
    public boolean getY() { return button(map().buttonY); }
    public boolean getBack() { return button(map().buttonBack); }
    public boolean getStart() { return button(map().buttonStart); }
    public boolean getLBumper() { return button(map().buttonL1); }
    public boolean getRBumper() { return button(map().buttonR1); }
    public boolean getLStick() { return button(map().buttonLeftStick); }
    public boolean getRStick() { return button(map().buttonRightStick); }
    public boolean getDPadUp() { return button(map().buttonDpadUp); }
    public boolean getDPadDown() { return button(map().buttonDpadDown); }
    public boolean getDPadLeft() { return button(map().buttonDpadLeft); }
    public boolean getDPadRight() { return button(map().buttonDpadRight); }

    /** A raw button index */
    public boolean getButton(int index) {
        return controller.getButton(index);
    }

    public float getLeftX() { return axis(map().axisLeftX); }
    public float getLeftY() { return axis(map().axisLeftY); }
    public float getRightX() { return axis(map().axisRightX); }
    public float getRightY() { return axis(map().axisRightY); }

    public float getLeftTrigger() {
        return trigger(AXIS_LEFT_TRIGGER, map().buttonL2);
    }

    public float getRightTrigger() {
        return trigger(AXIS_RIGHT_TRIGGER, map().buttonR2);
    }

    private float trigger(int axis, int button) {
        float value = axis < controller.getAxisCount() ? controller.getAxis(axis) : 0;
        if (button(button)) value = Math.max(value, 1);
        return Math.max(0, Math.min(1, value));
    }
}
