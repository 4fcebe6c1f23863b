package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;

/**
 * Shakes the scene camera and the light camera together by a decaying random offset.
 */
public class ScreenShakeController {
    /** The camera of the game scene (screen units) */
    private final OrthographicCamera camera;
    /** The camera of the lighting system (world units) */
    private final OrthographicCamera raycamera;
    /** The level bounds (tiles) */
    private final Rectangle bounds;
    /** The screen width and height */
    private final float width, height;

    /** Shake strength in tiles */
    private float intensity;
    /** Total and remaining shake time in seconds */
    private float duration, timeLeft;

    public ScreenShakeController(OrthographicCamera camera, OrthographicCamera raycamera, Rectangle bounds,
                                 float width, float height) {
        this.camera = camera;
        this.raycamera = raycamera;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
    }

    /** Counts down the active shake */
    public void update(float dt) {
        if (timeLeft > 0) {
            // The countdown is clamped at 0, so isShaking turns false and the fall-off ratio never
            // goes negative.
            timeLeft = Math.max(0, timeLeft - dt);
        }
    }

    /** Returns true while a shake is active */
    public boolean isShaking() {
        return timeLeft > 0;
    }

    /**
     * Starts a shake; a stronger or longer shake replaces a weaker one.
     *
     * @param intensity The shake strength in tiles
     * @param duration  The shake length in seconds
     */
    public void shake(float intensity, float duration) {
        // The new shake is compared with the current decayed strength. For example, 2 tiles over 1
        // s with 0.25 s left gives 0.5, so 0.6 replaces it and 0.4 does not. The 1e-4 floor avoids
        // dividing by zero.
        if (!isShaking() || intensity >= this.intensity * timeLeft / Math.max(this.duration, 1e-4f)) {
            this.intensity = intensity;
            this.duration = duration;
        }
        // The remaining time only grows, never shrinks.
        this.timeLeft = Math.max(timeLeft, duration);
        // Keeping duration at or above timeLeft keeps the fall-off ratio at or below 1, so the
        // offset never exceeds intensity.
        this.duration = Math.max(this.duration, timeLeft);
    }

    /**
     * Positions both cameras at (x,y) plus the shake offset, as the camera update does without shake.
     *
     * @param x    The camera x in screen units
     * @param y    The camera y in screen units
     * @param zoom The camera zoom
     */
    public void applyCameraShake(float x, float y, float zoom) {
        // Tiles are converted to screen units. A height of 576 over 18 tiles gives 32 per tile.
        float scale = height / bounds.height;
        // The fall-off is linear: with half the time left the shake has half its strength. A
        // duration of 0 gives no offset.
        float strength = intensity * scale * (duration > 0 ? timeLeft / duration : 0);
        // Each axis gets its own random offset in [-strength, strength] on every call.
        float offX = MathUtils.random(-1f, 1f) * strength;
        float offY = MathUtils.random(-1f, 1f) * strength;

        camera.position.set(x + offX, y + offY, 0);
        camera.zoom = zoom;
        camera.update();

        if (raycamera != null) {
            // The light camera spans the level height at 16:9. For example, 18 tiles high gives 32
            // wide.
            float worldWidth = bounds.height * 16f / 9f;
            // Screen x is mapped by proportion. For example, x 512 of 1024 is half of 32, so 16.
            float worldX = x / width * worldWidth;
            float worldY = y / height * bounds.height;
            // Dividing by scale turns the offset back into tiles, so both cameras shift by the
            // same amount on screen.
            raycamera.position.set(worldX + offX / scale, worldY + offY / scale, 0);
            raycamera.zoom = zoom;
            raycamera.update();
        }
    }

    /** Ends any active shake */
    public void stopShake() {
        timeLeft = 0;
        intensity = 0;
        duration = 0;
    }
}
