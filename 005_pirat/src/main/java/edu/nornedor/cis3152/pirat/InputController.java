package edu.nornedor.cis3152.pirat;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import edu.nornedor.gdiac.util.Controllers;
import edu.nornedor.gdiac.util.XBoxController;

/**
 * New, larger generic controller
 */
public class InputController {
    /**
     * Amount to acclerate if at max sensitivity
     */
    private static final float GP_ACCELERATE = 1.0f;
    /**
     * The highest crosshair speed
     */
    private static final float GP_MAX_SPEED = 10;
    /**
     * Minimum squared stick deflection before the crosshair moves
     */
    private static final float GP_THRESHOLD = 0.01f;

    //added as a singleton so it can be accessed from anywhere
    private static InputController theController = null;

    /**
     * Gets the shared instance of this class, creating it on first use.
     */
    public static InputController getInstance() {
        // Lazily created on first call and not synchronized, so first use is expected on the
        // render thread.
        if (theController == null) {
            theController = new InputController();
        }
        return theController;
    }

    //a few handy methods for querying input as appropriate for pirat

    public float getHorizontal() {
        return horizontal;
    }

    public float getVertical() {
        return vertical;
    }

    public Vector2 getCrossHair() {
        // Returns the shared cache vector; it is overwritten on the next call or sync, so callers
        // copy it if they keep it.
        return crosscache.set(crosshair);
    }

    public boolean didJump() {
        // Edge detection: true only on the sync where the key goes from released to pressed.
        return jumpPressed && !jumpPrev;
    }

    public boolean holdPrimary() {
        return jumpPressed;
    }

    public boolean didSecondary() {
        return throwPressed && !throwPrev;
    }

    public boolean didTertiary() {
        // Level triggered, unlike most of the did... methods, so it stays true while the button is
        // held.
        return tertiaryPressed;
    }
    public boolean didQuarternary() {
        return quarternaryPressed && !quarternaryPrevious;
    }

    // +1 ALT

    public boolean didChew() {
        return chewPressed && !chewPrevious;
    }

    public boolean didChewUp() {
        return chewUpPressed && !chewUpPrevious;
    }

    public boolean didChewDown() {
        return chewDownPressed && !chewDownPrevious;
    }

    /**
     * Level triggered chew-with-up, true every frame the combination is held.
     */
    public boolean didPressUp() {return chewUpPressed;}

    public boolean didPressDown() {return chewDownPressed;}

    /**
     * Non-short-circuit & gives the same result here since both operands are plain booleans.
     */
    public boolean didLookUp() { return lookUpPressed & !lookUpPrevious;}

    public boolean lookingUp() {return lookUpPressed; }
    public boolean didLookDown() { return lookDownPressed & !lookDownPrevious;}

    public boolean lookingDown() {return lookDownPressed; }

    // ++

    /**
     * Returns true if currently in reset mode.
     *
     * @return true if currently in reset mode.
     */
    public boolean didReset() {
        return resetPressed && !resetPrevious;
    }

    /**
     * Returns true if attempting to advance to the next level
     *
     * @return true if attempting to advance to the next level
     */
    public boolean didAdvance() {
        return nextPressed && !nextPrevious;
    }

    /**
     * Returns true if attempting to revert to the previous level
     *
     * @return true if attempting to revert to the previous level
     */
    public boolean didRetreat() {
        return prevPressed && !prevPrevious;
    }

    /**
     * Returns true if attempting to toggle debug mode
     *
     * @return true if attempting to toggle debug mode
     */
    public boolean didDebug() {
        return debugPressed && !debugPrevious;
    }

    /**
     * Returns true if attempting to pause the game
     *
     * @return true if attempting to pause the game
     */
    public boolean didPause() {
        return pausePressed && !pausePrevious;
    }

    /**
     * Whether the reset button was pressed.
     */
    private boolean resetPressed;

    private boolean resetPrevious;

    /// CONTROLS
    private boolean nextPressed;
    private boolean nextPrevious;
    private boolean prevPressed;
    private boolean prevPrevious;
    private boolean jumpPressed;
    private boolean jumpPrev;
    private boolean throwPressed;
    private boolean throwPrev;
    private boolean tertiaryPressed;
    private boolean quarternaryPressed;
    private boolean quarternaryPrevious;

    // +1 ALT
    private boolean lookUpPressed;
    private boolean lookUpPrevious;
    private boolean lookDownPressed;
    private boolean lookDownPrevious;
    private boolean chewPressed;
    private boolean chewPrevious;
    private boolean chewUpPressed;
    private boolean chewUpPrevious;
    private boolean chewDownPressed;
    private boolean chewDownPrevious;
    // ++

    /**
     * Whether the debug toggle was pressed.
     */
    private boolean debugPressed;
    private boolean debugPrevious;
    /**
     * Whether the pause toggle was pressed.
     */
    private boolean pausePressed;

    private boolean pausePrevious;
    /**
     * How much did we move horizontally?
     */
    private float horizontal;
    /**
     * How much did we move vertically?
     */
    private float vertical;

    /**
     * Crosshair position for shooting
     */
    private Vector2 crosshair;

    /**
     * Cache position for outputting the inputs
     */
    private Vector2 crosscache;

    /**
     * The accumulated crosshair speed for gamepad control
     */
    private float momentum;

    /**
     * An X-Box controller (if it is connected)
     */
    XBoxController xbox;

    /**
     * Creates a new input controller
     * <p>
     * The input controller attempts to connect to the X-Box controller at device
     * 0, if it exists.  Otherwise, it falls back to the keyboard control.
     */
    public InputController() {
        // If we have a game-pad for id, then use it.
        Array<XBoxController> controllers = Controllers.get().getXBoxControllers();
        if (controllers.size > 0) {
            xbox = controllers.get(0);
        } else {
            xbox = null;
        }

        crosshair = new Vector2();
        crosscache = new Vector2();
    }


    /**
     * Reads the input for the player and converts the result into game logic.
     *
     * @param bounds 	The scene bounds for clamping crosshair
     * @param scale     The amount to scale the crosshair
     */
    public void sync(Rectangle bounds, Vector2 scale) {
        // Previous states must be copied before reading new input, or every edge test would see
        // equal values.
        jumpPrev = jumpPressed;
        throwPrev = throwPressed;
        quarternaryPrevious = quarternaryPressed;
        chewPrevious = chewPressed;
        lookUpPrevious = lookUpPressed;
        lookDownPrevious = lookDownPressed;

        chewUpPrevious = chewUpPressed;
        chewDownPrevious = chewDownPressed;

        resetPrevious = resetPressed;
        debugPrevious = debugPressed;
        pausePrevious = pausePressed;
        nextPrevious = nextPressed;
        prevPrevious = prevPressed;

        // Check to see if a GamePad is connected
        if (xbox != null && xbox.isConnected()) {
            readGamepad(bounds, scale);
            // With a gamepad the keyboard ORs its keys into the gamepad values rather than
            // replacing them.
            readKeyboard(bounds, scale, true); // Read as a back-up
        } else {
            readKeyboard(bounds, scale, false);
        }
    }

    /**
     * Reads input from an X-Box controller connected to this computer.
     *
     * The method provides both the input bounds and the drawing scale.  It needs
     * the drawing scale to convert screen coordinates to world coordinates.  The
     * bounds are for the crosshair.  They cannot go outside of this zone.
     *
     * @param bounds 	The scene bounds for clamping crosshair
     * @param scale     The amount to scale the crosshair
     */
    private void readGamepad(Rectangle bounds, Vector2 scale) {
        resetPressed = xbox.getStart();
        pausePressed = xbox.getBack();
        nextPressed = xbox.getRBumper();
        prevPressed = xbox.getLBumper();
        jumpPressed = xbox.getA();
        debugPressed = xbox.getY();
        horizontal = xbox.getLeftX();
        vertical = xbox.getLeftY();
        // The trigger is analog; it counts as pressed only above 0.6 deflection.
        throwPressed = xbox.getRightTrigger() > 0.6f;
        tertiaryPressed = xbox.getA();

        crosscache.set(xbox.getLeftX(), xbox.getLeftY());
        // len2 is squared length, so 0.01 means a stick deflection of 0.1.
        if (crosscache.len2() > GP_THRESHOLD) {
            momentum += GP_ACCELERATE;
            // Momentum grows by 1 per sync while held, capped at 10, then resets as soon as the
            // stick centers.
            momentum = Math.min(momentum, GP_MAX_SPEED);
            crosscache.scl(momentum);
            // Divides by draw scale to turn pixel-sized steps into world units.
            crosscache.scl(1.0f / scale.x, 1.0f / scale.y);
            crosshair.add(crosscache);
        } else {
            momentum = 0.0f;
        }

        clampPosition(bounds);
    }

    /**
     * Reads directional and action input from the keyboard and mouse.
     *
     * The right-handed layout is kept in code, but the left-handed layout
     * (rightHanded == false) is the one in use.
     *
     * @param bounds 	The scene bounds for clamping crosshair
     * @param scale     The amount to scale the crosshair
     * @param secondary Is this in conjunction with a gamepad
     */
    private void readKeyboard(Rectangle bounds, Vector2 scale, boolean secondary) {
        // Check if right or left handed
        boolean rightHanded = false;
        int leftLeft = rightHanded ? Keys.J : Keys.A;
        int leftRight = rightHanded ? Keys.L : Keys.D;
        int leftUp = rightHanded ? Keys.I : Keys.W;
        int leftDown = rightHanded ? Keys.K : Keys.S;

        int rightChew = rightHanded ? Keys.S : Keys.J;
        int rightThrow = rightHanded ? Keys.A : Keys.K;

        // Map keys appropriately
        resetPressed = (secondary && resetPressed) || Gdx.input.isKeyPressed(Keys.R);
        debugPressed = (secondary && debugPressed) || Gdx.input.isKeyPressed(Keys.G);
        jumpPressed = (secondary && jumpPressed) || Gdx.input.isKeyPressed(Keys.SPACE);
        throwPressed = (secondary && throwPressed) || Gdx.input.isKeyPressed(rightThrow);
        prevPressed = (secondary && prevPressed) || Gdx.input.isKeyPressed(Keys.LEFT_BRACKET);
        nextPressed = (secondary && nextPressed) || Gdx.input.isKeyPressed(Keys.RIGHT_BRACKET);
        pausePressed = (secondary && pausePressed) || Gdx.input.isKeyPressed(Keys.ESCAPE);

        // + CHEW UP AND DOWN
        chewPressed = Gdx.input.isKeyPressed(rightChew);
        // Chew-up needs both keys; look-up is also set by the same up key regardless of chew.
        chewUpPressed = chewPressed && Gdx.input.isKeyPressed(leftUp);
        chewDownPressed = chewPressed && Gdx.input.isKeyPressed(leftDown);
        lookUpPressed = Gdx.input.isKeyPressed(leftUp);
        lookDownPressed = Gdx.input.isKeyPressed(leftDown);
        // ++

        horizontal = (secondary ? horizontal : 0.0f);
        if (Gdx.input.isKeyPressed(leftRight)) {
            horizontal += 1.0f;
        }
        if (Gdx.input.isKeyPressed(leftLeft)) {
            horizontal -= 1.0f;
        }
        vertical = (secondary ? vertical : 0.0f);
        if (Gdx.input.isKeyPressed(leftUp)) {
            vertical += 1.0f;
        }
        if (Gdx.input.isKeyPressed(leftDown)) {
            vertical -= 1.0f;
        }
        tertiaryPressed = Gdx.input.isButtonPressed(Input.Buttons.LEFT);
        quarternaryPressed = Gdx.input.isKeyPressed(Keys.EQUALS);

        // Directional controls
        crosshair.set(Gdx.input.getX(), Gdx.input.getY());
        // Screen y grows downward; negating and adding the bounds height flips it to world y
        // growing upward.
        crosshair.scl(1.0f / scale.x, -1.0f / scale.y);
        crosshair.y += bounds.height;

        clampPosition(bounds);
    }

    /**
     * Clamp the cursor position so that it does not go outside the window
     *
     * While this is not usually a problem with mouse control, this is critical
     * for the gamepad controls.
     */
    private void clampPosition(Rectangle bounds) {
        // Clamps each axis into [x, x + width] and [y, y + height].
        crosshair.x = Math.max(bounds.x, Math.min(bounds.x + bounds.width, crosshair.x));
        crosshair.y = Math.max(bounds.y, Math.min(bounds.y + bounds.height, crosshair.y));
    }

}
