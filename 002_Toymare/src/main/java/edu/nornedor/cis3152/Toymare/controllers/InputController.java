/*
 * Reads one gamepad (the first connected controller, wrapped as an XBoxController) together with
 * keyboard and mouse, and stores movement axes, button edges and mouse or aim positions for the
 * game to query. One shared instance comes from getInstance, and update hands off to sync once per
 * frame. sync copies the current button states into the matching "previous" fields before any
 * device is read, so edge checks such as didExit report a press only on the frame it begins. With
 * a pad connected, readGamepad runs first and readKeyboard then adds the keys on top of its
 * values; otherwise the keyboard is read alone.
 */
package edu.nornedor.cis3152.Toymare.controllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.Viewport;

import edu.nornedor.gdiac.util.Controllers;
import edu.nornedor.gdiac.util.XBoxController;

public class InputController {
    /**
     * Stick tuning: momentum gained per frame while the left stick is held, the cap on that
     * momentum, and a dead zone compared against the squared stick length.
     */
    private static final float GP_ACCELERATE = 1.0f;
    private static final float GP_MAX_SPEED  = 10.0f;
    private static final float GP_THRESHOLD  = 0.01f;

    private static InputController theController = null;

    /**
     * Each *Previous field holds the previous frame's value, copied in sync before devices are
     * read, so a press can be detected on the frame it starts.
     */
    private boolean primePressed, primePrevious;
    private boolean secondPressed, secondPrevious;
    private boolean tertiaryPressed;
    private boolean exitPressed, exitPrevious;

    private float horizontal;
    private float vertical;

    private Vector2 mousePosition;
    private Vector2 mousePositionCache;

    XBoxController xbox;

    /**
     * Grows by GP_ACCELERATE for each frame the left stick is outside the dead zone, up to
     * GP_MAX_SPEED, and drops back to 0 once the stick returns inside it.
     */
    private float momentum;
    private boolean leftMousePressed;
    private boolean leftMouseClickedPrevious;  // 记录上一帧的状态
    private boolean triggerClickedPrev;


    private Viewport viewport;  // 视口用于将屏幕坐标转换为世界坐标
    private static final float MOUSE_MOVE_THRESHOLD = 0.1f;


    /**
     * The constructor is public as well, so this returns one lazily created shared instance rather
     * than guaranteeing it is the only one.
     */
    public static InputController getInstance() {
        if (theController == null) {
            theController = new InputController();
        }
        return theController;
    }
    public void setViewport(Viewport viewport) {
        this.viewport = viewport;
    }

    /**
     * sub and nor act on the fresh vector from getMousePosition, so origin is left unchanged.
     * Example: mouse at (4,3) and origin at (1,-1) give (3,4), which normalizes to (0.6,0.8).
     */
    public Vector2 getMouseDirection(Vector2 origin) {
        Vector2 worldMousePos = getMousePosition();  // 获取世界坐标中的鼠标位置
        return worldMousePos.sub(origin).nor();   // 返回从原点到鼠标的方向

    }

    public float getHorizontal() {
        return horizontal;
    }
    public float getVertical() {
        return vertical;
    }
    public Vector2 getScreenMousePosition() {
        return new Vector2(Gdx.input.getX(), Gdx.input.getY());  // 返回屏幕像素坐标
    }


    /**
     * Without a viewport this falls back to raw screen pixels, which are not world units. Every
     * call allocates a new vector.
     */
    public Vector2 getMousePosition() {
        if (viewport != null) {
            // 获取屏幕上的鼠标位置
            Vector3 screenCoords = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0);

            // 将屏幕坐标转换为世界坐标
            viewport.unproject(screenCoords);

            // 返回世界坐标
            return new Vector2(screenCoords.x, screenCoords.y);
        } else {
            return new Vector2(Gdx.input.getX(), Gdx.input.getY());
        }
    }

    // 判断鼠标是否移动
    public boolean ifMousemove() {
        // Compares against lastMousePos, which only sync overwrites, so the result depends on
        // where the mouse was when sync last ran.
        Vector2 currentPos = getMousePosition();
        boolean moved = currentPos.dst(lastMousePos) > MOUSE_MOVE_THRESHOLD;

        return moved;
    }

    /**
     * Returns true if the player wants to go exit the game.
     *
     * @return true if the player wants to go exit the game.
     */
    public boolean didExit() {
        // True only on the first frame the exit input is held; holding it afterwards returns
        // false.
        return exitPressed && !exitPrevious;
    }


    /**
     * The connected controllers are probed only here, so a pad plugged in later is picked up only
     * when initializeController is called again.
     */
    public InputController() {
        this.mousePosition = new Vector2();
        this.mousePositionCache = new Vector2();
        this.initializeController();
    }



    public void initializeController() {
        // Only the first controller in the list is used; any others are ignored.
        Array<Controller> allControllers = Controllers.get().getControllers();
        if (allControllers.size > 0) {
            Controller c = allControllers.first();
            xbox = new XBoxController(c);
        } else {
            xbox = null;
        }
    }

    /**
     * Reads the input for the game.
     */
    public void update(Rectangle bounds, Vector2 scale) {
        sync(bounds, scale);
    }

    /**
     * Processes the player input.
     * <p>
     * This method is called in {@link #update(Rectangle, Vector2)}.
     */
    public void sync(Rectangle bounds, Vector2 scale) {
        // This copy has to come before the devices are read, or the "previous" values would equal
        // the current ones and no edge could ever be seen.
        primePrevious = primePressed;
        secondPrevious = secondPressed;
        exitPrevious = exitPressed;

        // 更新上次的鼠标位置，以便计算移动
        Vector2 currentMousePos = getMousePosition();
        lastMousePos.set(currentMousePos);
        System.out.println();
        // 决定用哪个输入设备
        if (xbox != null && xbox.isConnected()) {
            // With secondary set to true, readKeyboard ORs its keys with the pad buttons and adds
            // its axis steps to the stick values instead of replacing them.
            readGamepad(bounds, scale);
            readKeyboard(bounds, scale, true);  // true = use gamepad as primary
        } else {
            readKeyboard(bounds, scale, false);
        }
    }

    private void readGamepad(Rectangle bounds, Vector2 scale) {
        exitPressed = xbox.getBack();
        primePressed = xbox.getA();
        horizontal = xbox.getLeftX();
        // The stick's Y axis is negated here and again in the aim code below, so both stick
        // readings follow the same sign convention.
        vertical = -xbox.getLeftY();

        // Either trigger past 0.6 counts as held. triggerClicked is true only on the frame the
        // hold begins, because triggerClickedPrev is updated after the comparison.
        boolean xboxtrigger = xbox.getRightTrigger() > 0.6f ||
            xbox.getLeftTrigger() > 0.6f;

        triggerClicked = xboxtrigger && !triggerClickedPrev;
        triggerClickedPrev = xboxtrigger;

        // This replaces the Back-only value set above, so either Back or Start now counts as exit.
        exitPressed = xbox.getBack() || xbox.getStart();
        if (secondPressed) {
            System.out.println("right trigger pressed");
        }
        // Right joystick aim vector
        Vector2 aimDir = new Vector2(xbox.getRightX(), -xbox.getRightY());
        // A stick inside the dead zone leaves lastAimDir unchanged, so the aim persists after the
        // stick is released. For example, (0.05,0.05) has a len2 of 0.005, which is below 0.01 and
        // is ignored.
        if (aimDir.len2() > GP_THRESHOLD) {
            aimDir.nor(); // Normalize to get direction only
            lastAimDir.set(aimDir); // the last stick aim, answered once the pad is gone
        }

        tertiaryPressed = xbox.getA();

        mousePositionCache.set(xbox.getLeftX(),xbox.getLeftY());
        if (mousePositionCache.len2() > GP_THRESHOLD) {
            // Example: after 3 frames of holding, momentum is 3; from frame 10 onward it stays at
            // 10.
            momentum += GP_ACCELERATE;
            momentum = Math.min(momentum, GP_MAX_SPEED);
            mousePositionCache.scl(momentum);

            // Convert the joystick vector by the drawing scale
            mousePositionCache.scl(1.0f / scale.x, 1.0f / scale.y);
            mousePositionCache.add(mousePositionCache);
        } else {
            momentum = 0;
        }

        // Bound mouse to screen.
        clampPosition(bounds);
    }

    /**
     * Both getters return these live vectors, so a caller that modifies one changes the state
     * stored here.
     */
    private Vector2 lastAimDir = new Vector2(0, 0);
    private Vector2 lastMousePos = new Vector2(0, 0); // 记录上一帧的鼠标位置

    public Vector2 getLastAimDir() {
        return lastAimDir;
    }

    public Vector2 getLastMousePos() {
        return lastMousePos;
    }

    private static final float AIM_SENSITIVITY = 0.2f;

    /**
     * With a pad, this returns the raw right stick scaled by 0.2, with no normalizing and no dead
     * zone; for example, full right (1,0) gives (0.2,0). Without a pad it returns the last
     * normalized stick direction.
     */
    public Vector2 getAimDirection() {
        if (xbox != null && xbox.isConnected()) {
            Vector2 aim = new Vector2(xbox.getRightX() * AIM_SENSITIVITY, -xbox.getRightY() * AIM_SENSITIVITY); // align with Box2D Y+

            return aim;
        } else {
            return lastAimDir;
        }
    }

    /**
     * Gives degrees counterclockwise from +x, in the range 0 to 360; for example, an aim of
     * (0,0.2) gives 90.
     */
    public float getAimAngle() {
        return getAimDirection().angleDeg();
    }


    /**
     * When A and D, or W and S, are held together, their +1 and -1 cancel, so the axis stays at
     * its starting value.
     */
    private void readKeyboard(Rectangle bounds, Vector2 scale, boolean secondary) {
        // special key (non-movement)
        secondPressed = (secondary && secondPressed) || Gdx.input.isKeyPressed(Input.Keys.SPACE);
        exitPressed = (secondary && exitPressed) || Gdx.input.isKeyPressed(Input.Keys.ESCAPE);

        horizontal = (secondary ? horizontal : 0);
        if (Gdx.input.isKeyPressed(Input.Keys.D)) {
            horizontal += 1.0f;
        }
        if (Gdx.input.isKeyPressed(Input.Keys.A)) {
            horizontal -= 1.0f;
        }

        vertical = (secondary ? vertical : 0);
        if (Gdx.input.isKeyPressed(Input.Keys.W)) {
            vertical += 1.0f;
        }
        if (Gdx.input.isKeyPressed(Input.Keys.S)) {
            vertical -= 1.0f;
        }

        boolean currentLeftPressed = Gdx.input.isButtonPressed(Input.Buttons.LEFT);
        // 检查是否从未按下状态转变为按下状态
        boolean mouseClicked = currentLeftPressed && !leftMouseClickedPrevious;
        // Set on the frame the left button goes down, or on the frame Space goes down. The flag is
        // recomputed on every sync, and resetLeftMouseClicked lets a consumer clear it earlier.
        leftMouseClicked = mouseClicked || (secondPressed && !secondPrevious);

        leftMouseClickedPrevious = currentLeftPressed;
        tertiaryPressed = leftMouseClicked;

        tertiaryPressed = Gdx.input.isButtonPressed(Input.Buttons.LEFT);

        // 获取鼠标在屏幕坐标系中的位置
        Vector3 screenCoords = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0);
        // There is no null check here, so setViewport must be called before the first update.
        viewport.unproject(screenCoords);  // 将屏幕坐标转换为世界坐标
        mousePosition.set(screenCoords.x, screenCoords.y);

        // Bound mouse to window.
        clampPosition(bounds);
    }
    private boolean leftMouseClicked = false;  // 用于标记是否点击

    private boolean triggerClicked = false;
    public boolean isTriggerClicked() {
        return triggerClicked;
    }
    public boolean isLeftMouseClicked() {
        return leftMouseClicked;
    }

    public void resetLeftMouseClicked() {
        leftMouseClicked = false;
    }


    public void triggerControllerVibration(int duration, float strength) {
    }


    /**
     * Limits mousePosition to bounds, edges included. Example: with x=0 and width=32, an x of 40
     * becomes 32 and an x of -5 becomes 0.
     */
    private void clampPosition(Rectangle bounds) {
        mousePosition.x = Math.max(bounds.x, Math.min(bounds.x+bounds.width, mousePosition.x));
        mousePosition.y = Math.max(bounds.y, Math.min(bounds.y+bounds.height, mousePosition.y));
    }
}
