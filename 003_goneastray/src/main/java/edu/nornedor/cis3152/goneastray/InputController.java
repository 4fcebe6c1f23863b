package edu.nornedor.cis3152.goneastray;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import edu.nornedor.gdiac.util.Controllers;
import edu.nornedor.gdiac.util.XBoxController;

/**
 * Class for reading player input. 
 *
 * This supports both a keyboard and X-Box controller. The controller is
 * looked up when this input controller is created.
 */
public class InputController {
	/** The singleton instance of the input controller */
	private static InputController theController = null;
	
	/**
	 * Built lazily; the gamepad is looked up only once, at that first call.
	 */
	public static InputController getInstance() {
		if (theController == null) {
			theController = new InputController();
		}
		return theController;
	}

	// Sensitivity for moving crosshair with gamepad
	private static final float GP_ACCELERATE = 1f;
	/**
	 * These gamepad crosshair constants are never read in this class.
	 */
	private static final float GP_MAX_SPEED = 10f;
	private static final float GP_THRESHOLD = 0.01f;
	
	/** Whether the primary button is down */
	private boolean primePressed  = false;
	/** Whether the primary button was down last frame. */
	private boolean primePrevious;
	/** Whether the secondary button is down */
	private boolean secondPressed;
	/**
	 * Holds the previous frame's value so presses fire on one edge only.
	 */
	private boolean secondPrevious;
	/** Whether the tertiary button is down */
	private boolean tertiaryPressed;
	/** Whether the mouse button (or right stick) is down */
	private boolean press;
	/** Whether the mouse button was just pressed */
	private boolean justpress;
	/** Whether the reset button was pressed. */
	private boolean resetPressed;
	private boolean resetPrevious;
	/** Whether the advance button was pressed. */
	private boolean nextPressed;
	private boolean nextPrevious;
	/** Whether the debug toggle was pressed. */
	private boolean debugPressed;
	private boolean debugPrevious;
	/** Whether the exit button was pressed. */
	private boolean exitPressed;
    private boolean exitPrevious;
	/** Whether the pause button was pressed. */
	private boolean pausePressed;
    private boolean pausePrevious;
	/**
	 * True while E is held.
	 */
	private boolean scrap;
	
	/** the vertical mapping of the arrow keys */
	private float vertical;
	/** the horizontal mapping of the arrow keys */
	private float delta;
	/**
	 * These gamepad fields are written only by readGamepad, so without a controller they keep
	 * their last values.
	 */
	private boolean leftStickPressed = false;
	private boolean downPadPressed = false;
	private boolean upPadPressed = false;
	private boolean aPressed = false;
	private boolean xboxMutePressed = false;

	/**
	 * the mouse location in screen coordinates
	 */
	private Vector2 location;
	
	/** 
	 * Returns true if the mouse button (or right stick) is down.
	 *
	 * @return true if the mouse button is down.
	 */
	public boolean getPress() {
		return press;
	}

	public boolean getjustPress() {
		return justpress;
	}

	


	/**
	 * location
	 */
	public Vector2 getLocation() {
		return location;
	}

	/**
	 * horizontal arrow key input
	 */
	public float getDelta() {
		return delta;
	}


	public boolean getScrap() {
		return scrap;
	}

	/** 
	 * Returns the vertical arrow key input
	 *
	 * @return vertical arrow key input
	 */
	public float getVertical() {
		return vertical;
	}
/** Crosshair position in world coordinates */
	private Vector2 crosshair;
	private Vector2 crosscache;

	/**
	 * Returns the shared cache vector, so callers see it change on the next call and must copy it
	 * to keep a value.
	 */
	public Vector2 getCrossHair() {
		return crosscache.set(crosshair); }
	
	/** Whether the primary action button is down. */
	public boolean didPrimary() {
		return primePressed;
	}

	/** Whether the primary action button was down last frame. */
	public boolean didPrimaryPrevious() {
		return primePrevious;
	}
	
	/** 
	 * Returns true if the secondary firing action was pressed.
	 *
	 * @return true if the secondary firing action was pressed.
	 */
	public boolean didSecondary() {
		// Fires once per press: true only on the frame the button goes down.
		return secondPressed && !secondPrevious;
	}
	
	public boolean didTertiary() {
		return tertiaryPressed;
	}

	
	/** 
	 * Returns true if the advance action button was pressed.
	 *
	 * @return true if the advance action button was pressed.
	 */
	public boolean didAdvance() {
		return nextPressed && !nextPrevious;
	}
	
	/** 
	 * Returns true if the debug toggle was pressed.
	 *
	 * @return true if the debug toggle was pressed.
	 */
	public boolean didDebug() {
		return debugPressed && !debugPrevious;
	}
	
	/** 
	 * Returns true if the exit button was pressed.
	 *
	 * @return true if the exit button was pressed.
	 */
	public boolean didExit() {
	    return exitPressed && !exitPrevious;
	}
	/** 
	 * Returns true if the crosshair is over the pause button.
	 *
	 * @return true if the crosshair is over the pause button.
	 */
	public boolean didHoverPause() {
		// Hit boxes are in world units, after scaling and the y flip in readKeyboard; x and y
		// lower bounds are inclusive and upper bounds exclusive.
		return crosshair.x<2.3125f && crosshair.x>=0.75f && crosshair.y<21.75f && crosshair.y>=20.1875f;
	}
	public boolean didHoverResume() {
		return crosshair.x<8.15625f && crosshair.x>=3.90625f && crosshair.y>=12.5625f && crosshair.y<13.5f;
	}
	public boolean didHoverRetry() {
		return crosshair.x<7.28125f && crosshair.x>=3.90625f && crosshair.y<11.03125f && crosshair.y>=10.09375f;
	}
	public boolean didHoverLevelMenu() {
		return crosshair.x<10.40625f && crosshair.x>=3.90625f && crosshair.y<8.5625f && crosshair.y>=7.625f;
	}
	public boolean didHoverQuit() {
		return crosshair.x<10.65625f && crosshair.x>=3.90625f && crosshair.y<6.28125f && crosshair.y>=5.15625f;
	}
	public boolean didHoverMute() {
		return crosshair.x<4.3125f && crosshair.x>=2.75f && crosshair.y<21.75f && crosshair.y>=20.1875f;
	}


	public boolean didPause() {
        // && binds tighter than ||, so this is a click on the pause box or a fresh press of the
        // pause button.
        return didHoverPause() && justpress || pausePressed && !pausePrevious;
	}

	public boolean didPausePressed() {
		return pausePressed && !pausePrevious;
	}
	public boolean didResume() {
	    return didHoverResume() && justpress;
	}
	public boolean didRetry() {
	    return didHoverRetry() && justpress;
	}

	public boolean didReset() {
		return resetPressed && !resetPrevious;
	}
	public boolean didLevelMenu() {
	    return didHoverLevelMenu() && justpress;
	}
	
	public boolean didQuit() {
	    return didHoverQuit() && justpress;
	}
	public boolean didMute() {
	    // The gamepad mute is level-triggered, so it stays true for every frame it is held.
	    return didHoverMute() && justpress || xboxMutePressed;
	}

	public boolean didLeftStick() {
		return leftStickPressed;
	}
	public Vector2 getLeftStick() {
		// Throws if no controller was found, because xbox is then null.
		float leftX = xbox.getLeftX();
		float leftY = xbox.getLeftY();
		// The stick's y is negated so that pushing up gives a positive value.
		return new Vector2(leftX, -leftY);
	}
	public boolean didDownPadPressed() {
		return downPadPressed;
	}
	public boolean didUpPadPressed() {
		return upPadPressed;
	}

	public boolean didAPressed() {
		return aPressed;
	}


	public boolean didXboxMutePressed() {
		return xboxMutePressed;
	}

	XBoxController xbox;

	public XBoxController getXbox() {
        return xbox;
    }

	/**
	 * Creates a new input controller for the desktop platform (with a keyboard).
	 */
	public InputController() {
		// Check for a connected XBox360 controller
		Array<XBoxController> controllers = Controllers.get().getXBoxControllers();
		// Only the first connected XBox controller is used; with none, xbox is null.
		if (controllers.size > 0) {
			xbox = controllers.get(0);
		} else {
			xbox = null;
		}
		crosshair = new Vector2();
		crosscache = new Vector2();
	}

	
	/**
	 * Reads input from  the keyboard and/or controller
	 *
	 * This controller reads from the keyboard regardless of whether or not an Xbox
	 * controller is connected.
	 *
	 * @param bounds Map dimensions
	 * @param scale Map scaling factor
	 */
	public void sync(Rectangle bounds, Vector2 scale) {
		// Copy state from last animation frame
		// Helps us ignore buttons that are held down
		primePrevious = primePressed;
		// Previous values must be copied before reading, or the edge checks compare a frame with
		// itself.
		secondPrevious = secondPressed;
		resetPrevious = resetPressed;
		debugPrevious = debugPressed;
		exitPrevious  = exitPressed;
		nextPrevious  = nextPressed;
		pausePrevious  = pausePressed;
		// Both keyboard and controller may be active at same time
		if (xbox != null && xbox.isConnected()) {
			readGamepad(bounds, scale);
			// The gamepad is read first so the keyboard read can OR its keys with the gamepad
			// results.
			readKeyboard(bounds, scale, true);  // Always read the keyboard
		} else {
			readKeyboard(bounds, scale, false);
		}
	}
	
	/**
	 * Reads input from an X-Box controller connected to this computer.
	 *
	 * Only called while a controller is connected.
	 *
	 * @param bounds Interaction area
	 * @param scale The drawing scale
	 */
	private void readGamepad(Rectangle bounds, Vector2 scale) {
		nextPressed  = xbox.getRBumper();
		primePressed = xbox.getA();

		leftStickPressed = xbox.getLStick();
		debugPressed = xbox.getY();
		press  = xbox.getRStick();
		pausePressed = xbox.getButton(6);

		downPadPressed = xbox.getDPadDown();
		upPadPressed = xbox.getDPadUp();

		aPressed = xbox.getA();

		// Buttons 4 and 6 are raw gamepad indices.
		xboxMutePressed = xbox.getButton(4);

	}
	
	/**
	 * Reads input from the keyboard.
	 *
	 * This method provides both the input bounds and the drawing scale. It needs
	 * the drawing information because we are using mouse locations.
	 *
	 * @param bounds The input bounds
	 * @param scale The drawing scale
	 * @param secondary true if the keyboard should give priority to a gamepad
	 */
	private void readKeyboard(Rectangle bounds, Vector2 scale, boolean secondary) {
		// Give priority to gamepad results
		resetPressed = (Gdx.input.isKeyPressed(Input.Keys.R));
		// With a gamepad connected each flag is true if either the pad or the key is down.
		debugPressed = (secondary && debugPressed) || (Gdx.input.isKeyPressed(Input.Keys.D));
		primePressed = (secondary && primePressed) || (Gdx.input.isKeyPressed(Input.Keys.SPACE));
		secondPressed = (Gdx.input.isKeyPressed(Input.Keys.SPACE));
		pausePressed = (secondary && pausePressed) || (Gdx.input.isKeyPressed(Input.Keys.ESCAPE));
		press = (secondary && press) || (Gdx.input.isButtonPressed(0));
		justpress = (secondary && justpress);
		// This overwrites the line above, so justpress follows only the mouse click.
		justpress = (Gdx.input.isButtonJustPressed(0));
		location = new Vector2(Gdx.input.getX(), Gdx.input.getY());
		// Up and down both held give 0; the value ranges from -1 to 1.
		vertical = 0.0f;
		if (Gdx.input.isKeyPressed(Input.Keys.UP)) {
			vertical+=1.0f;
		}
		if (Gdx.input.isKeyPressed(Input.Keys.DOWN)) {
			vertical-=1.0f;
		}
		// LEFT adds 0.4 and RIGHT subtracts it, so the value is one of -0.4, 0 and 0.4.
		delta = 0.0f;
		if (Gdx.input.isKeyPressed(Input.Keys.LEFT)) {
			delta+=.4f;
		}
		if (Gdx.input.isKeyPressed(Input.Keys.RIGHT)) {
			delta-=.4f;
		}
		scrap = (Gdx.input.isKeyPressed(Input.Keys.E));
		// Tertiary follows the mouse button only, not the gamepad.
		tertiaryPressed = Gdx.input.isButtonPressed(0);
		
		// Screen y grows downward: scaling by -1/scale.y and adding bounds.height turns it into
		// world y growing up. For example, at scale 32 and height 22, pixel y 0 becomes world y
		// 22.
		crosshair.set(Gdx.input.getX(), Gdx.input.getY());
		crosshair.scl(1.0f/scale.x,-1.0f/scale.y);
		crosshair.y += bounds.height;
		clampPosition(bounds);
	}

	/**
	 * This method restricts the mouse crosshair to the game window.
	 */
	private void clampPosition(Rectangle bounds) {
		// Keeps the crosshair inside bounds on both axes, edges included.
		crosshair.x = Math.max(bounds.x, Math.min(bounds.x+bounds.width, crosshair.x));
		crosshair.y = Math.max(bounds.y, Math.min(bounds.y+bounds.height, crosshair.y));
	}
}
