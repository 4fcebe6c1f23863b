package edu.nornedor.cis3152.physics.controllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.utils.Timer;

import edu.nornedor.cis3152.physics.models.Container;

/**
 * Singleton that reads the gamepad and keyboard once per frame and keeps the previous state for
 * edge detection.
 */
public class InputController {
    /** Singleton instance of the input controller */
    private static InputController theController = null;

    /**
     * Returns the singleton instance of the input controller
     *
     * @return the singleton instance of the input controller
     */
    public static InputController getInstance() {
        if (theController == null) {
            theController = new InputController();
        }
        return theController;
    }

    /**
     * Horizontal Movement of the Cart. This is a value between -1 and 1
     */
    private float horizontal;

    /**
     * Vertical Movement of the Cart. This is a value between -1 and 1
     */
    private float vertical;
    /**
     * An input indicator for cart to reset
     */
    private boolean resetPressed;
    private boolean resetPrevious;
    /**
     * An input indicator for cart to brake
     */
    private boolean brakePressed;
    private boolean brakePrevious = false;

    public float getBrakePower() {
        return brakePower;
    }

    private float brakePower = 0f;

    /**
     * An input indicator for cart to hop on
     */
    private boolean hopOnPressed;
    private boolean hopOnPrevious = false;
    /**
     * Whether a hop on click has been registered
     */
    private boolean hopOnClicked = false;
    /**
     * Whether cart is still considered to be within a hop on click
     */
    private boolean withinHopOnClick = false;


    /**
     * An input indicator for turning on and off debug mode
     */
    private boolean debugPressed;
    private boolean debugPrevious = false;

    /** An input indicator for starting the view animation */
    private boolean viewPressed;
    private boolean viewPrevious = false;

    /** An input indicator for pausing the game */
    private boolean pausePressed;
    private boolean pausePrevious = false;

    public float getHorizontal() {
        return horizontal;
    }

    public float getVertical() {
        return vertical;
    }

    public boolean didReset() {
        // True only on the frame the button goes down.
        return resetPressed && !resetPrevious;
    }

    public boolean didHopOn() {
        return hopOnClicked;
    }

    public boolean didBrake() {
        return brakePressed;
    }

    public boolean didDebug() {
        // Debug and pause fire on release, not on press.
        return !debugPressed && debugPrevious;
    }

    public boolean didStartView() {
        return viewPressed && !viewPrevious;
    }

    /**
     * Fires on the frame the view button is released, pairing with didStartView.
     */
    public boolean didEndView() {
        return !viewPressed && viewPrevious;
    }

    public boolean didPause() {
        return !pausePressed && pausePrevious;
    }

    /**
     * An input indicator for drifting
     */
    private boolean driftPressed;

    public boolean didDrift() {
        return driftPressed;
    }


    private Controller xboxController;

    /** Various Input keys */
    private static final int A = 0;
    private static final int Y = 3;
    private static final int CENTER = 15;
    private static final int R_BUMPER = 10;
    private static final int BACK = 6;
    /** XBox controller maps */
    private static final int L_STICK_VERTICAL_AXIS = 1;
    private static final int L_STICK_HORIZONTAL_AXIS = 0;
    private static final int L_TRIGGER = 4;
    private static final int R_TRIGGER = 5;

    private static final float DEADZONE = 0.2F;


    /**
     * Creates a new input controller
     * <p>
     * The input controller attempts to connect to the X-Box controller at device
     * 0, if it exists.  Otherwise, it falls back to the keyboard control.
     */
    public InputController() {
        // Only the first gamepad connected when the controller is built is used; later connections
        // are ignored.
        if (Controllers.getControllers().size > 0) {
            xboxController = Controllers.getControllers().first();
        }
    }

    /**
     * Reads the input for the player and converts the result into game logic.
     */
    public void sync() {
        // Previous states are saved before any read, so each Pressed/Previous pair spans exactly
        // one frame.
        resetPrevious = resetPressed;
        brakePrevious = brakePressed;
        hopOnPrevious = hopOnPressed;
        debugPrevious = debugPressed;
        viewPrevious = viewPressed;
        pausePrevious = pausePressed;

        // Check if controller is here
        if (xboxController != null) {
            readController();
            // With a gamepad attached, the keyboard is read as a secondary source and OR-ed or
            // added onto the gamepad values.
            readKeyboard(true);
        } else {
            readKeyboard(false);
        }

    }

    private void readController() {
        // Bridge buttons
        resetPressed = xboxController.getButton(BACK);
        hopOnPressed = xboxController.getButton(A);
        viewPressed = xboxController.getButton(Y);
        driftPressed = xboxController.getButton(R_BUMPER);
        pausePressed = xboxController.getButton(CENTER);

        hopOnClicked = processHopOnClick(hopOnPressed, hopOnPrevious);

        // Horizontal input of LSR
        float rawHorizontal = xboxController.getAxis(L_STICK_HORIZONTAL_AXIS);
        // Stick values inside the 0.2 dead zone count as 0, so a resting stick does not drift the
        // cart.
        if (Math.abs(rawHorizontal) > DEADZONE) {
            horizontal = rawHorizontal;
        } else {
            horizontal = 0f;
        }
        // Vertical Input of LSR
        float rawVertical = -xboxController.getAxis(L_STICK_VERTICAL_AXIS);
        if (Math.abs(rawVertical) > DEADZONE) {
            vertical = rawVertical;
        } else {
            vertical = 0f;
        }
        float rawBrake = xboxController.getAxis(R_TRIGGER);
        // The trigger is passed through raw, with no dead zone, and brakePressed is set only by
        // the keyboard.
        brakePower = rawBrake;
    }

    /**
     * When secondary is true, the gamepad values read earlier this frame are kept and the keys are
     * added on top.
     */
    private void readKeyboard(boolean secondary) {
        // Bridge buttons
        resetPressed = secondary && resetPressed || Gdx.input.isKeyPressed(Input.Keys.R);
        brakePressed = Gdx.input.isKeyPressed(Input.Keys.SPACE);
        debugPressed = secondary && debugPressed || Gdx.input.isKeyPressed(Input.Keys.D);
        viewPressed = secondary && viewPressed || Gdx.input.isKeyPressed(Input.Keys.V);
        driftPressed = secondary && driftPressed || Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT);
        pausePressed = secondary && pausePressed || Gdx.input.isKeyPressed(Input.Keys.ESCAPE);

        // Hop-on is detected from the space bar, the same key that drives braking.
        hopOnClicked = secondary && hopOnClicked || processHopOnClick(brakePressed, brakePrevious);

        // Movement left & right
        horizontal = secondary ? horizontal : 0.0f; // Ignore if already assigned
        if (Gdx.input.isKeyPressed(Input.Keys.RIGHT)) {
            // Opposite keys cancel; with a gamepad, stick plus key can go past 1, e.g. 0.8 + 1 =
            // 1.8.
            horizontal += 1.0f;
        }
        if (Gdx.input.isKeyPressed(Input.Keys.LEFT)) {
            horizontal -= 1.0f;
        }

        // Movement up & down
        vertical = secondary ? vertical : 0.0f; // Ignore if already assigned
        if (Gdx.input.isKeyPressed(Input.Keys.UP)) {
            vertical += 1.0f;
        }
        if (Gdx.input.isKeyPressed(Input.Keys.DOWN)) {
            vertical -= 1.0f;
        }

        //Brake
        brakePower = secondary ? brakePower : 0.0f;
        if (brakePressed) {
            // With a gamepad, the trigger value plus 1 can go past 1.
            brakePower += 1.0f;
        }
    }


    /**
     * Updates and returns {@link #hopOnClicked} based on whether the hop on
     * button has been pressed.
     *
     * We only set to true if the cart is
     * currently not on the cart, and if the hopOnButton has been recently pressed
     * within 250 milliseconds.
     *
     * @param buttonPressed  whether the hop on button is pressed
     * @param buttonPrevious whether the hop on button was previously pressed
     * @return whether a hop on click has been registered
     */
    private boolean processHopOnClick(boolean buttonPressed, boolean buttonPrevious) {
        // A press while the player is off the cart opens a 0.25 second window; a release inside
        // that window counts as a click. A longer hold expires through the Timer task.
        if (buttonPressed && !buttonPrevious && !Container.getInstance().cart.isOnCart()) {
            withinHopOnClick = true;
            Timer.schedule(new Timer.Task() {
                @SuppressWarnings({"FieldAccessNotGuarded"})
                @Override
                public void run() {
                    withinHopOnClick = false;
                }
            }, 0.25f);
        }

        if (withinHopOnClick && buttonPrevious && !buttonPressed) {
            withinHopOnClick = false;
            return true;
        }

        return false;
    }
}
