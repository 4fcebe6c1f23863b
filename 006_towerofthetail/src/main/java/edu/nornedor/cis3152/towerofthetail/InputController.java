package edu.nornedor.cis3152.towerofthetail;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

/** Handles user input from keyboard and mouse. */
public class InputController {
    private float horizontal;
    private boolean jumpPressed;
    private boolean dashPressed;
    private boolean pausePressed;

    private boolean leftClickJustPressed;
    private boolean leftButtonJustReleased;
    private boolean prevLeftButtonDown;

    private boolean restarted;
    private boolean muteToggled;

    private boolean rightClickJustPressed;
    private boolean prevRightButtonDown;

    private boolean downPressed;
    private boolean autoEquipPressed;
    private boolean mergePressed;
    private boolean unmergePressed;

    private boolean debugToggled;
    private boolean inventoryToggled;

    private boolean interactPressed;
    private boolean rotateClockwise;
    private String debugLevelBuffer = "";
    private int readyToLoadLevel = -1;

    /** Called every frame to update inputs */
    public void update() {
        // Reset before summing so holding both left and right cancels to 0, and the result stays
        // in the range -1 to +1.
        horizontal = 0.0f;

        if (Gdx.input.isKeyPressed(GameSettings.getMoveRight()) || Gdx.input.isKeyPressed(Input.Keys.RIGHT)) {
            horizontal += 1.0f;
        }

        if (Gdx.input.isKeyPressed(GameSettings.getMoveLeft()) || Gdx.input.isKeyPressed(Input.Keys.LEFT)) {
            horizontal -= 1.0f;
        }

        // The configurable jump key and the fixed UP and SPACE keys are all accepted. Any one of
        // them pressed this frame counts as a jump.
        jumpPressed = Gdx.input.isKeyJustPressed(GameSettings.getJump()) || Gdx.input.isKeyJustPressed(Input.Keys.UP) || Gdx.input.isKeyJustPressed(Input.Keys.SPACE);

        dashPressed =  Gdx.input.isKeyJustPressed(GameSettings.getDash());

        pausePressed = Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE);

        boolean currentLeftDown = Gdx.input.isButtonPressed(Input.Buttons.LEFT);
        // Mouse edges are found by comparing against the previous frame's button state, not
        // through a just-pressed call. The stored state must be updated after both edges are
        // computed.
        leftClickJustPressed = !prevLeftButtonDown && currentLeftDown;
        leftButtonJustReleased = prevLeftButtonDown && !currentLeftDown;
        prevLeftButtonDown = currentLeftDown;

        restarted = Gdx.input.isKeyJustPressed(Input.Keys.Y);
        muteToggled = Gdx.input.isKeyJustPressed(Input.Keys.M);

        boolean currentRightDown = Gdx.input.isButtonPressed(Input.Buttons.RIGHT);
        rightClickJustPressed = !prevRightButtonDown && currentRightDown;
        prevRightButtonDown = currentRightDown;

        autoEquipPressed = Gdx.input.isKeyJustPressed(GameSettings.getAutoPickup());
        mergePressed = Gdx.input.isKeyJustPressed(GameSettings.getMerge());
        unmergePressed = Gdx.input.isKeyJustPressed(GameSettings.getUnmerge());
        // Always false here, so isDownPressed() never reports true.
        downPressed = false;

        debugToggled = Gdx.input.isKeyJustPressed(Input.Keys.T);
        inventoryToggled = Gdx.input.isKeyJustPressed(GameSettings.getInventory()) || Gdx.input.isKeyJustPressed(Input.Keys.TAB) || Gdx.input.isKeyJustPressed(Input.Keys.I);
        rotateClockwise = Gdx.input.isKeyJustPressed(GameSettings.getRotate());
        
        interactPressed = Gdx.input.isKeyJustPressed(Input.Keys.E);
        
        // Debug level select: digits 0-9, BACKSPACE to delete a digit, ENTER to confirm
        readyToLoadLevel = -1;
        for (int i = 0; i <= 9; i++) {
            if (Gdx.input.isKeyJustPressed(Input.Keys.NUM_0 + i)
                    || Gdx.input.isKeyJustPressed(Input.Keys.NUMPAD_0 + i)) {
                // The buffer is capped at three digits and further digits are dropped, so the
                // parsed value stays in 0-999. For example, typing 1,2,3,4 gives "123". Both
                // top-row and numpad digits are accepted.
                if (debugLevelBuffer.length() < 3) debugLevelBuffer += i;
            }
        }
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACKSPACE) && !debugLevelBuffer.isEmpty()) {
            debugLevelBuffer = debugLevelBuffer.substring(0, debugLevelBuffer.length() - 1);
        }
        // ENTER with an empty buffer does nothing. Otherwise the buffer is always cleared, even if
        // parsing fails. Leading zeros parse normally, so "007" becomes 7.
        if (Gdx.input.isKeyJustPressed(Input.Keys.ENTER) && !debugLevelBuffer.isEmpty()) {
            try { readyToLoadLevel = Integer.parseInt(debugLevelBuffer); } catch (NumberFormatException ignored) {}
            debugLevelBuffer = "";
        }
    }

    public boolean isUnmergePressed() {
        return unmergePressed;
    }

    /** Returns the horizontal movement amount (-1.0 left, +1.0 right). */
    public float getHorizontal() {
        return horizontal;
    }

    /** Returns whether the player just pressed the jump key. */
    public boolean isJumpPressed() {
        return jumpPressed;
    }

    /** Returns whether the player just pressed the rotate clockwise key. */
    public boolean rotateClockwisePressed() {
        return rotateClockwise;
    }

    /** Returns whether the player just pressed the rotate counter clockwise key. */
    public boolean rotateCounterClockwisePressed() {
        // This is read live instead of from the update() snapshot, so its result depends on when
        // it is called within the frame.
        return Gdx.input.isKeyJustPressed(Input.Keys.Q); // TODO: make rotate key customizable
    }

    /** Returns whether the player just pressed the dash key. */
    public boolean isDashPressed() {
        return dashPressed;
    }

    /** Returns whether the player just pressed the pause key. */
    public boolean isPausePressed() {
        return pausePressed;
    }

    /** Returns whether the left mouse button was just clicked */
    public boolean isLeftClickJustPressed() {
        return leftClickJustPressed;
    }

    public boolean isLeftButtonJustReleased() {
        return leftButtonJustReleased;
    }

    public boolean isRestartPressed() {
        return restarted;
    }

    public boolean isMuteToggled() {
        return muteToggled;
    }

    /** Returns whether the right mouse button was just clicked */
    public boolean isRightClickJustPressed() {return rightClickJustPressed;}

    public boolean isAutoEquipPressed() {
        return autoEquipPressed;
    }

    public boolean isMergePressed() {
        return mergePressed;
    }

    public boolean isDownPressed() {
        return downPressed;
    }

    public boolean isDebugToggled() {
        return debugToggled;
    }

    public boolean isInventoryToggled() {
        return inventoryToggled;
    }

    /** Returns whether the player just pressed the interact key (E). */
    public boolean isInteractPressed() {
        return interactPressed;
    }

    /** Returns a valid level number (0-999) if ENTER was just pressed, else -1. */
    public int getDebugLevelSelect() { return readyToLoadLevel; }

    /** Returns the current debug level number being typed (empty if none). */
    public String getDebugLevelBuffer() { return debugLevelBuffer; }
}
