package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import edu.nornedor.gdiac.util.Controllers;
import edu.nornedor.gdiac.util.XBoxController;

/**
 * Stores the input from keyboard (and game pad) each game update. This way the input will be consistent throughout
 * the time frame
 *
 */
public class InputController implements InputProcessor {
    /** The singleton instance of the input controller */
    private static InputController theController = null;
    /**
     * Edge-detection state for workbench navigation. Unlike the other "Previous" flags, these are
     * updated by the query methods themselves, not by sync().
     */
    private boolean workbenchNavigateRightPrev;
    private boolean workbenchNavigateLeftPrev;

    /** Return the singleton instance of the input controller
     *
     * @return the singleton instance of the input controller
     */
    public static InputController getInstance() {
        // Lazy creation, not synchronized. The first call fixes which gamepad is used, because the
        // constructor picks it.
        if (theController == null) {
            theController = new InputController();
        }
        return theController;
    }

    // DEFAULT CONTROLS
    /** Whether the player is in build mode */
    private boolean buildMode = false;
    /** The movement of the player (A/D Left/Right) */
    private float horizontal;
    /** The movement of the player (W/S Up/Down) */
    private float vertical;
    /** if a slot is selected */
    private int selectedSlot = 0; // Default to the first option
    /** which slot in the workbench is active */
    private int workbenchSlot = 0;
    /** The current crosshair position */
    private Vector2 crosshair;
    /**
     * Scratch vector that getCrossHair() copies into. Callers receive the same object each time,
     * so it is overwritten by the next call.
     */
    private Vector2 crosscache;
    /**
     * The slot count that scrolling and the N/M keys wrap around. It must be positive, or the
     * modulo arithmetic divides by zero.
     */
    private int totalSlots = 4;
    private float momentum;
    /** indicate if the player is in build mode */
    private boolean buildModePressed = false;
    /** Whether the build mode button was pressed in the previous frame */
    private boolean buildPrevious;
    /** indicate if player has eactivated Respond Mode */
    private boolean respondPressed;
    /**
     * Value of respondPressed from the previous frame, so that isRespond() reports only the press
     * edge.
     */
    private boolean respondPrevious;
    /** indicate if player has eactivated R */
    private boolean RPressed;
    /** indicate if player has selected a torch */
    private boolean torchPressed = false;
    /** indicate if player has selected a spike */
    private boolean spikePressed = false;
    private boolean swapItemPressed = false;
    /** indicate if player has selected a bomb */
    private boolean bombPressed = false;
    /** Indicate if the player selected a ballista */
    private boolean ballistaPressed = false;
    /** Indicate if the player wants to repair an object */
    private boolean fixPressed = false;
    /** indicate if the fix play pressed switch in the previous frame*/
    private boolean fixPrevious;
    /** Indicate if player wants to deposit in the Scrap Storage */
    private boolean depositPressed = false;
    /** Indicate if player wants to withdraw from the Scrap Storage */
    private boolean withdrawPressed = false;
    /** Indicate if the player intended to place an item */
    private boolean placeItemPressed = false;
    /** Indicate if the player wants to exit build mode */
    private boolean exitBuildModePressed = false;
    /** Indicate if the player wants to switch slots */
    private boolean switchSlotPressed = false;
    /** Indicate if the player wants to navigate the workbench */
    private boolean workbenchNavigateLeft  = false;
    /**
     * Set by the right bumper. See workbenchNavigateRightPrev for the edge detection.
     */
    private boolean workbenchNavigateRight = false;
    /** Indicate if the player wants to switch light levels */
    private boolean lightModePressed = false;
    /** Indicate if Level needs to be restarted */
    private boolean restartPressed = false;
    /** Whether the player is at the workbench */
    private boolean isAtWorkbench = false;
    /** Indicate if the player wants to toggle debug mode */
    private boolean debugPressed;
    /** indicate if the debug play pressed switch in the previous frame */
    private boolean debugPrevious;
    /** Indicate if the player wants to pause the game */
    private boolean pausePressed = false;
    /** Whether the gamepad start button was down in the previous frame */
    private boolean startPrevious;
    /** Whether the gamepad dpad down was down in the previous frame */
    private boolean dpadDownPrevious;
    /** Indicate if the player wants to start the enemy wave */
    private boolean enemyLoadPressed = false;
    /** Indicate if the player wants to fire a bullet */
    private boolean firingPressed;
    /** indicate if the fire play pressed switch in the previous frame */
    private boolean firingPrevious;
    /** Indicate if the player is sprinting the player  */
    private boolean sprinting;
    /** Disabling certain inputs */
    private boolean disableSwap = false;
    /**
     * Each disable flag masks only its own getter. The raw pressed state is still read every
     * frame.
     */
    private boolean disableSprint = false;
    private boolean disablePlace = false;
    private boolean disableMovement = false;
    private boolean disableEnemies = false;


    // For feature implementations.
    public void setDisableSwap(boolean b)  { disableSwap = b; }
    public void setDisableSprint(boolean b) { disableSprint = b; }
    public void setDisablePlace(boolean b) { disablePlace = b; }
    public void setDisableMovement(boolean b) { disableMovement = b; }
    public void setDisableEnemies(boolean b) { disableEnemies = b; }


    /**
     * Returns the amount of sideways movement.
     *
     * -1 = left, 1 = right, 0 = still
     *
     * @return the amount of sideways movement.
     */
    public float getHorizontal() {
        // Disabled movement reports 0, but the stored value keeps updating underneath.
        return disableMovement ? 0 : horizontal;
    }

    /**
     * Returns the amount of vertical movement.
     *
     * -1 = down, 1 = up, 0 = still
     *
     * @return the amount of vertical movement.
     */
    public float getVertical() {
        return disableMovement ? 0 : vertical;
    }

    /**
     * No range check here, so callers must keep the slot in [0, totalSlots).
     */
    public int getSelectedSlot() {return selectedSlot; }
    public void setSelectedSlot(int slot) { selectedSlot = slot; }

    public int getWorkbenchSlot() { return workbenchSlot; }
    public void setWorkbenchSlot(int slot) { workbenchSlot = slot; }

    /**
     * Does not clamp selectedSlot right away. The next readKeyboard pulls it down to totalSlots -
     * 1.
     */
    public void setTotalSlots(int slots) { totalSlots = slots; }

    public boolean isBuildModePressed() {
        // True only on the frame the button goes down. Holding it does not repeat, and it is
        // suppressed while placing is disabled.
        return buildModePressed && !buildPrevious && !disablePlace;
    }

    public boolean isRespond() {
        // Fires once per press of E, using the previous-frame value that sync() saves.
        return respondPressed && !respondPrevious;
    }

    /**
     * Returns whether the player is in R
     *
     * @return whether the player is in R
     */
    public boolean isRPressed() { return RPressed; }

    /** Returns whether the torch is selected
     *
     * @return whether the torch is selected
     */
    public boolean isTorchPressed() { return torchPressed; }

    /** Returns whether the spike is selected
     *
     * @return whether the spike is selected
     */
    public boolean isSpikePressed() { return spikePressed; }

    /**
     * Returns whether the bomb is selected
     *
     * @return whether the bomb is selected
     */
    public boolean isBombPressed() { return bombPressed; }

    /**
     * Returns whether the ballista is selected
     * @return whether the ballista is selected
     */
    public boolean isBallistaPressed() { return ballistaPressed; }

    /**
     * Returns whether the player is in fix mode.
     *
     * @return true if the player is in the process of repairing something
     */
    public boolean isFixPressed() { return fixPressed && !fixPrevious; }

    /**
     * Returns whether the player intended to place an item
     * @return whether the player intended to place an item
     */
    public boolean isPlaceItemPressed() { return placeItemPressed; }


    /**
     * Returns true if the firing button was pressed. If the button is held, false is returned if the player
     * wasnt to fire another bullet.
     *
     * @return true if the firing button was pressed. If the button is held, false is returned if the player
     * wasnt to fire another bullet.
     */
    public boolean isFiringPressed() {
        // Rising edge only. firingPressed is never assigned in this class, so it stays false
        // unless set some other way.
        return  firingPressed && !firingPrevious;
    }

    /** whether the player wants to exit the build mode  */
    public boolean isExitBuildModePressed() { return exitBuildModePressed; }

    /** Whether the player wants to switch slots */
    public boolean isSwitchSlotPressed() { return switchSlotPressed; }

    /** Whether the player wants to select left in Build Mode */
    public boolean isworkbenchNavigateLeft() {
        // Stateful query that records the value it just read. Calling it twice in one frame makes
        // the second call return false. Leaving the workbench also resets the edge.
        boolean curr = workbenchNavigateLeft && isAtWorkbench();
        boolean result = !workbenchNavigateLeftPrev && curr;
        workbenchNavigateLeftPrev = curr;
        return result;
    }


    /** Whether the player wants to select right in Build Mode */
    public boolean isworkbenchNavigateRight() {
        // Same one-shot behaviour as the left version. Call it at most once per frame.
        boolean curr = workbenchNavigateRight && isAtWorkbench();
        boolean result = !workbenchNavigateRightPrev && curr;
        workbenchNavigateRightPrev = curr;
        return result;
    }

    /** Whether Build Mode is selected */
    public boolean isBuildMode() { return buildMode; }

    /**
     * Returns the crosshair position
     */
    public Vector2 getCrossHair() { return crosscache.set(crosshair); }

    /**
     * Returns true if the level needs to be restarted
     * @return true if the level needs to be restarted
     */
    public boolean resetPressed() {
        // Comes from isKeyJustPressed, so it is already true for only one frame.
        return restartPressed;
    }

    /**
     * Returns true if the player wants to toggle debug mode
     * @return true if the player wants to toggle debug mode
     */
    public boolean didDebug() {
        // Rising edge of the comma key, so holding the key toggles debug only once.
        return debugPressed && !debugPrevious;
    }

    /** if the player is at the workbench */
    public boolean isAtWorkbench() { return isAtWorkbench; }

    /** Sets whether the player is at the workbench
     *
     * @param bool whether the player is at the workbench
     */
    public void setAtWorkbench(boolean bool) {  isAtWorkbench = bool; }

    public boolean isSwapItemPressed() {
        // Needs both the Q edge and presence at the workbench, and swapping must not be disabled.
        return swapItemPressed && isAtWorkbench && !disableSwap;
    }
    /** returns whether the player is sprinting */
    public boolean isSprinting() { return sprinting && !disableSprint;}
    /** if the player wants to switch light levels */
    public boolean getLights() { return lightModePressed; }
    /** if the game needs to be paused */
    public boolean getPaused() { return pausePressed;}
    /** if the player wants to deposit resources in the scrap chest  */
    public boolean getDeposit() { return depositPressed;}
    /** if the player wants to withdraw resources from the scrap chest  */
    public boolean getWithdraw () { return withdrawPressed;}
    /** if the player wants to start the wave */
    public boolean getEnemyLoadPressed() {return enemyLoadPressed && !disableEnemies;}

    /**
     * The scroll sign picks the direction and the magnitude is ignored. After each accepted
     * scroll, further scrolls are dropped until sync() has counted down the delay.
     */
    @Override public boolean scrolled(float amountX, float amountY) {
        if (!canScroll) return false;
        // signum turns a fractional trackpad delta into -1, 0 or 1. A zero delta changes nothing,
        // but it still starts the cooldown.
        int direction = (int)Math.signum(amountY);

        if (direction > 0) {
            // mouse scroll down
            selectedSlot = (selectedSlot + 1) % totalSlots;
        } else if (direction < 0) {
            // mouse scroll up
            selectedSlot = (selectedSlot - 1 + totalSlots) % totalSlots;
        }

        canScroll = false;
        // This literal matches SCROLL_DELAY_FRAMES, and both must change together.
        scrollFrameDelay = 10;
        return true;
    }

    /**
     * Polling via sync() is used instead of events, so these callbacks report the event as
     * unhandled.
     */
    @Override public boolean keyDown(int keycode) { return false; }
    @Override public boolean keyUp(int keycode) { return false; }
    @Override public boolean touchDown(int screenX, int screenY, int pointer, int button) { return false; }
    @Override public boolean touchUp(int screenX, int screenY, int pointer, int button) { return false; }
    @Override public boolean touchDragged(int screenX, int screenY, int pointer) { return false; }
    @Override public boolean touchCancelled(int screenX, int screenY, int pointer, int button) { return false; }

    @Override
    public boolean mouseMoved(int screenX, int screenY) { return false; }
    @Override
    public boolean keyTyped(char character) { return false; }

    /**
     * Cooldown state. The next scroll is accepted after roughly 11 syncs, because the frame that
     * reaches 0 still leaves scrolling blocked.
     */
    private boolean canScroll = true;
    private int scrollFrameDelay = 0;
    private static final int SCROLL_DELAY_FRAMES = 10;

    // GAMEPAD CONTROLS
    /** An X-Box controller (if it is connected) */
    XBoxController xbox;
    /** The gamepad acceleration as an angle */
    private static final float GP_ACCELERATE = 1f;
    /** The gamepad maximum acceleration */
    private static final float GP_MAX_SPEED = 10f;
    /** The threshold for moving the player using the right joystick */
    private static final float GP_THRESHOLD = 0.01f;

    /**
     * Only the first connected XBox controller is bound. A pad plugged in later is not picked up.
     */
    public InputController() {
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
     * Updates the input for gameplay.
     *
     * This also has the side-effect of updating the coordinates of the crosshair.
     * This information is returned the next time getCrossHair() is called.
     *
     * @param bounds    The bounds in world coordinates
     * @param scale     The ratio of world to screen coordinates
     */
    public void sync(Rectangle bounds, Vector2 scale) {
        // The snapshots must be taken before the read calls overwrite the current values.
        // Otherwise the edge getters never see a change.
        buildPrevious = buildModePressed;
        fixPrevious = fixPressed;
        firingPrevious = firingPressed;
        respondPrevious = respondPressed;
        debugPrevious = debugPressed;
        // With a pad connected, the keyboard is read as well and ORed in, so either device works.
        if (xbox != null && xbox.isConnected()) {
            readGamepad(bounds,scale);
            readKeyboard(bounds,scale,true); // fall through
        }
        else {
            readKeyboard(bounds,scale,false);
        }
        // The countdown runs after input is read. A scroll arriving between syncs sees the state
        // set by the last sync.
        if(scrollFrameDelay > 0){
            scrollFrameDelay--;
        } else {
            canScroll = true;
        }
    }

    /**
     * Clears any previously set input
     */
    private void resetInput() {
        // Leaves lightModePressed, pausePressed, restartPressed and debugPressed untouched.
        horizontal = 0.0f;
        vertical = 0.0f;
        buildModePressed = false;
        respondPressed = false;
        RPressed = false;
        torchPressed = false;
        spikePressed = false;
        bombPressed = false;
        ballistaPressed = false;
        fixPressed = false;
        swapItemPressed = false;
        placeItemPressed = false;
        exitBuildModePressed = false;
        switchSlotPressed = false;
        workbenchNavigateLeft = false;
        workbenchNavigateRight = false;
        sprinting = false;
    }

    /** Reset the selected hotbar item to first slot */
    public void resetHotbarSelection() { selectedSlot = 0; }

    /**
     * Read from the gamepad.
     *
     * @param bounds    The bounds in world coordinates
     * @param scale     The ratio of world to screen coordinates
     */
    private void readGamepad(Rectangle bounds, Vector2 scale) {
        // Every flag is cleared, then set from the pad; the keyboard pass then ORs its keys in.
        resetInput();
        debugPressed = false;
        restartPressed = false;
        enemyLoadPressed = false;
        buildModePressed = xbox.getB();
        exitBuildModePressed = xbox.getY();
        placeItemPressed = xbox.getA();
        switchSlotPressed = xbox.getX();
        workbenchNavigateLeft = xbox.getLBumper();
        workbenchNavigateRight = xbox.getRBumper();
        lightModePressed = xbox.getDPadDown() && !dpadDownPrevious;
        dpadDownPrevious = xbox.getDPadDown();
        pausePressed = xbox.getStart() && !startPrevious;
        startPrevious = xbox.getStart();

        horizontal = xbox.getLeftX();
        vertical = xbox.getLeftY();
        // This clamps the crosshair, not the movement. The pad never moves the crosshair, and
        // readKeyboard later resets it from the mouse anyway.
        clampPosition(bounds);
    }

    /**
     * Read from the keyboard and mouse.
     *
     * If a gamepad was read first, the keyboard input is combined with it.
     * @param bounds    The bounds in world coordinates
     * @param scale     The ratio of world to screen coordinates
     * @param secondary Whether the gamepad was already read this frame
     */
    private void readKeyboard(Rectangle bounds, Vector2 scale, boolean secondary) {
        // `&&` binds tighter than `||`. When secondary is true, the pad value is kept; otherwise
        // only the key counts.
        debugPressed = secondary && debugPressed || Gdx.input.isKeyPressed(Input.Keys.COMMA);
        lightModePressed = secondary && lightModePressed || Gdx.input.isKeyJustPressed(Input.Keys.PERIOD);
        buildModePressed = secondary && buildModePressed || Gdx.input.isKeyPressed(Input.Keys.SPACE);
        fixPressed = secondary && fixPressed || Gdx.input.isKeyPressed(Input.Keys.F);
        // Exiting build mode uses the left mouse button, not a key.
        exitBuildModePressed = secondary && exitBuildModePressed || Gdx.input.isButtonPressed(Input.Buttons.LEFT);
        placeItemPressed = secondary && placeItemPressed || Gdx.input.isKeyPressed(Input.Keys.P);
        restartPressed = secondary && restartPressed || Gdx.input.isKeyJustPressed(Input.Keys.U);
        pausePressed = secondary && pausePressed || Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE);
        enemyLoadPressed = secondary && enemyLoadPressed || Gdx.input.isKeyJustPressed(Input.Keys.X);
        sprinting = secondary && sprinting || Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT) || Gdx.input.isKeyPressed(Input.Keys.SHIFT_RIGHT);
        swapItemPressed = secondary && swapItemPressed || Gdx.input.isKeyJustPressed(Input.Keys.Q);
        RPressed = secondary && RPressed || Gdx.input.isKeyPressed(Input.Keys.R);
        respondPressed = secondary && respondPressed || Gdx.input.isKeyPressed(Input.Keys.E);

        // Checks if a certain slot key is pressed
        if (Gdx.input.isKeyPressed(Input.Keys.NUM_1)) selectedSlot = 0;
        else if (Gdx.input.isKeyPressed(Input.Keys.NUM_2)) selectedSlot = 1;
        else if (Gdx.input.isKeyPressed(Input.Keys.NUM_3)) selectedSlot = 2;
        else if (Gdx.input.isKeyPressed(Input.Keys.NUM_4)) selectedSlot = 3;

        // Clamps after a number key picks a slot beyond the current count. For example, key 4 with
        // totalSlots = 3 gives slot 2.
        if (selectedSlot >= totalSlots) {
            selectedSlot = totalSlots - 1;
        }

        // Cycle through the slots with the keyboard
        if (Gdx.input.isKeyJustPressed(Input.Keys.N)) {
            // Adding totalSlots keeps the result non-negative. With 4 slots, going back from slot
            // 0 gives (0 - 1 + 4) % 4 = 3.
            selectedSlot = (selectedSlot - 1 + totalSlots) % totalSlots;
        } else if (Gdx.input.isKeyJustPressed(Input.Keys.M)) {
            selectedSlot = (selectedSlot + 1) % totalSlots;
        }

        horizontal = secondary ? horizontal : 0.0f;
        if (Gdx.input.isKeyPressed(Input.Keys.D) || Gdx.input.isKeyPressed(Input.Keys.RIGHT)) {
            // If D and A are both held, the net result is 0. With a pad, the stick value is offset
            // by ±1 and can go beyond that range.
            horizontal += 1.0f;
        }
        if (Gdx.input.isKeyPressed(Input.Keys.A) || Gdx.input.isKeyPressed(Input.Keys.LEFT)) {
            horizontal -= 1.0f;
        }

        vertical = secondary ? vertical : 0.0f;
        // W wins over S. Without W or S, the stick value (or 0 without a pad) is kept.
        if (Gdx.input.isKeyPressed(Input.Keys.W) || Gdx.input.isKeyPressed(Input.Keys.UP)) {
            vertical = 1.0f;
        }
        else {
            if (Gdx.input.isKeyPressed(Input.Keys.S) || Gdx.input.isKeyPressed(Input.Keys.DOWN)) {
                vertical = -1.0f;
            } else {
                vertical = secondary ? vertical : 0.0f;
            }
        }

        // The mouse is read in screen pixels with y pointing down. It is scaled to world units, y
        // is flipped, and bounds.height is added. For example, with a scale of 32 and a height of
        // 18, pixel y 64 becomes -2 + 18 = 16.
        crosshair.set(Gdx.input.getX(),Gdx.input.getY());
        crosshair.scl(1/scale.x,-1/scale.y);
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
        // Clamps into [x, x+width] and [y, y+height], inclusive at both ends.
        crosshair.x = Math.max(bounds.x, Math.min(bounds.x+bounds.width,  crosshair.x));
        crosshair.y = Math.max(bounds.y, Math.min(bounds.y+bounds.height, crosshair.y));
    }


    /**
     * The raw space/build state without the edge or disable check, so it stays true while the key
     * is held.
     */
    public boolean spacePressed() {
        return buildModePressed;
    }
}
