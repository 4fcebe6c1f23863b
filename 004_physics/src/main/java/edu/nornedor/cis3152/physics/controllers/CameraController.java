package edu.nornedor.cis3152.physics.controllers;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Timer;

import edu.nornedor.cis3152.physics.models.Container;

/**
 * Keeps a libGDX orthographic camera inside the playable world rectangle, plays the zoom-in intro
 * from the full world down to the cart, and shakes the view after crashes. Sizes passed in as
 * tiles are multiplied by units, so every stored bound is in pixels.
 */
public class CameraController {
    private int cameraWidth;
    private int cameraHeight;
    private float worldWidth;
    private float worldHeight;
    private float worldOffsetX;
    private float worldOffsetY;
    private float fullWorldWidth;
    private float fullWorldHeight;

    private float units;

    private float shakeDuration;
    private float shakeIntensity;

    private OrthographicCamera camera;

    private boolean isZoomingIn = false;
    private float zoomElapsed = 0f;
    private float totalZoomDuration = 1f;

    private float initialZoom;
    private float targetZoom = 1f;
    private Vector3 initialPos;
    private Vector3 targetPos;

    private boolean isIntroActive = false;
    private float introElapsed = 0f;
    private float introPauseDuration = 3f;

    /**
     * Creates a camera controller with the given world configuration.
     */
    public CameraController(int units, Rectangle worldPlayableSize, Rectangle worldFullSize, JsonValue constants) {
        this.units = units;
        this.worldWidth = worldPlayableSize.width * units;
        this.worldHeight = worldPlayableSize.height * units;
        this.worldOffsetX = worldPlayableSize.x * units;
        this.worldOffsetY = worldPlayableSize.y * units;

        this.fullWorldWidth = worldFullSize.width * units;
        this.fullWorldHeight = worldFullSize.height * units;

        this.cameraWidth = constants.get("width").asInt();
        this.cameraHeight = constants.get("height").asInt();



        this.camera = new OrthographicCamera(cameraWidth, cameraHeight);
        // Centers the view on the lower-left camera-sized area of the world until the first follow
        // or intro call moves it.
        camera.position.set(cameraWidth / 2f, cameraHeight / 2f, 0);
        camera.update();

        shakeDuration = constants.get("shakeDuration").asFloat();
        shakeIntensity = constants.get("shakeIntensity").asFloat();

    }

    /** 
     * @return the camera
     */
    public OrthographicCamera getCamera() {
        return camera;
    }

    /**
     * 
     * @param x the x position of the camera
     * @param y the y position of the camera
     */
    private void setCameraPosition(float x, float y) {
        // Set position to the given coordinates, clamped to the world bounds
        float minX = camera.viewportWidth/2 + worldOffsetX;
        // The clamp range is empty when the viewport is wider than the playable width. Math.max is
        // then applied last, so the camera pins to minX.
        float maxX = worldWidth - camera.viewportWidth/2 + worldOffsetX;
        float minY = camera.viewportHeight/2 + worldOffsetY;
        float maxY = worldHeight - camera.viewportHeight/2 + worldOffsetY;
        Vector3 newPos = new Vector3(
                Math.max(minX, Math.min(x, maxX)),
                Math.max(minY, Math.min(y, maxY)),
                0
        );

        // The camera moves 10% of the way toward the clamped target on each call, so it trails the
        // cart instead of jumping to it. The camera itself can sit outside the bounds for a few
        // frames, but its target never does.
        camera.position.lerp(newPos, 0.1f);

        // Round after lerp to avoid blurring
        camera.position.x = Math.round(camera.position.x);
        // Rounding leaves a lerp step under half a pixel with no effect. Following still converges
        // because the cart keeps moving.
        camera.position.y = Math.round(camera.position.y);

        camera.update();
    }

    /**
     * Sets the camera to zoom out to the full world size
     */
    public void zoomOut() {
        // Changes viewport size and recenters on half the playable size, ignoring worldOffset.
        // resetZoom restores only the size, not this position.
        camera.setToOrtho(false, worldWidth, worldHeight);
        camera.update();
    }

    /**
     * Resets the camera viewport to the size given in the constants
     */
    public void resetZoom() {
        camera.viewportWidth = cameraWidth;
        camera.viewportHeight = cameraHeight;
        camera.update();
    }

    /**
     * Starts the camera zooming animation.
     */
    public void startIntroCamera() {
        // Picks the zoom at which the whole full world fits on both axes. For example, a 3200x1600
        // world in a 1280x720 view gives max(2.5, 2.22) = 2.5.
        float zoomX = fullWorldWidth / camera.viewportWidth;
        float zoomY = fullWorldHeight / camera.viewportHeight;
        this.initialZoom = Math.max(zoomX, zoomY);
        this.targetZoom = 1f;

        camera.zoom = initialZoom;

        this.introElapsed = 0f;
        this.isIntroActive = true;
        this.isZoomingIn = false;

        this.initialPos = new Vector3(fullWorldWidth / 2f, fullWorldHeight / 2f, 0);

        // Get cart position in world units
        float cartX = Container.getInstance().cart.getObstacle().getX() * units;
        float cartY = Container.getInstance().cart.getObstacle().getY() * units;
        // The target is computed with the viewport at zoom 1, which matches targetZoom, so the
        // cart view at the end of the intro is already in bounds.
        this.targetPos = computeClampedCameraPosition(cartX, cartY);

        camera.position.set(initialPos);
        camera.update();
    }

    /**
     * Updates the zoom animation.
     *
     * @param dt Time in seconds since last update call.
     */
    public void updateIntro(float dt) {
        if (!isIntroActive) return; // If the zoom is not enabled, ignore

        introElapsed += dt;

        // For the first introPauseDuration seconds the camera holds the whole-world view. Only
        // after that does the zoom toward the cart begin.
        if (!isZoomingIn && introElapsed >= introPauseDuration) {
            isZoomingIn = true;
            zoomElapsed = 0f;
        }

        if (isZoomingIn) {
            float t = Math.min(zoomElapsed / totalZoomDuration, 1f); // Normalize to [0, 1]
            // Quadratic ease-out: t = 0.5 gives 0.75, so most of the movement happens early.
            float smoothT = 1f - (float) Math.pow(1f - t, 2);        // Smooth ease-out (quadratic)

            // Lerp zoom and position
            camera.zoom = initialZoom + (targetZoom - initialZoom) * smoothT;
            camera.position.set(
                    initialPos.x + (targetPos.x - initialPos.x) * smoothT,
                    initialPos.y + (targetPos.y - initialPos.y) * smoothT,
                    0f
            );
            camera.update();

            // Time advances after the frame is drawn, so the first zoom frame always shows t = 0
            // and the snap happens one frame after t reaches 1.
            zoomElapsed += dt;
            if (t >= 1f) {
                // Snap to final values—smoothly arrived
                camera.zoom = targetZoom;
                camera.position.set(targetPos);
                camera.update();

                isIntroActive = false;
                isZoomingIn = false;
            }
        } else {
            // Keep zoomed out during pause phase
            camera.zoom = initialZoom;
            camera.position.set(initialPos);
            camera.update();
        }
    }


    /**
     * 
     * @return true if the intro camera animation is running
     */
    public boolean isIntroActive() {
        return isIntroActive;
    }

    /**
     * 
     * @param x the x position of the target
     * @param y the y position of the target
     * @return the camera position that will show the target
     */
    private Vector3 computeClampedCameraPosition(float x, float y) {
        // Same clamp as in setCameraPosition but without the lerp, for targets that must be
        // reached exactly.
        float minX = worldOffsetX + camera.viewportWidth * 0.5f;
        float maxX = worldOffsetX + worldWidth - camera.viewportWidth * 0.5f;
        float minY = camera.viewportHeight * 0.5f + worldOffsetY;
        float maxY = worldHeight - camera.viewportHeight * 0.5f + worldOffsetY;

        float clampedX = Math.max(minX, Math.min(x, maxX));
        float clampedY = Math.max(minY, Math.min(y, maxY));

        return new Vector3(clampedX, clampedY, 0);
    }

    /**
     * Moves the camera toward the cart, clamped to the world bounds.
     */
    public void updateFollowCamera() {
        // Get cart position in world units
        float cartX = Container.getInstance().cart.getObstacle().getX() * units;
        float cartY = Container.getInstance().cart.getObstacle().getY() * units;
        setCameraPosition(cartX, cartY);
    }

    /**
     * 
     * @param velocity the velocity of the cart
     */
    public void startScreenShake(float velocity) {
        // The shake runs at roughly 30 Hz on libGDX's Timer thread, independent of frame dt. Each
        // tick moves the camera through setCameraPosition, so the shake is also clamped and
        // lerped.
        float shakeInterval = 1f / 30f;

        // Use LibGDX task timer
        Timer.schedule(new Timer.Task() {
            float elapsed = 0f;

            @Override
            public void run() {
                if (elapsed < shakeDuration) {
                    // Strength scales with impact speed and decays linearly to zero over
                    // shakeDuration.
                    float adjustedIntensity = shakeIntensity * velocity * (1 - (elapsed / shakeDuration));

                    float offsetX = (float)(Math.random() * 2 - 1) * adjustedIntensity;
                    float offsetY = (float)(Math.random() * 2 - 1) * adjustedIntensity;

                    setCameraPosition(camera.position.x + offsetX, camera.position.y + offsetY);
                    // Elapsed counts ticks times the interval, not real time, so a stalled timer
                    // lengthens the shake.
                    elapsed += shakeInterval;
                } else {
                    cancel();
                }
            }
        }, 0f, shakeInterval);
    }

    public float getIntroElapsed() {
        return introElapsed;
    }
    public float getIntroPauseDuration() {
        return introPauseDuration;
    }
    public float getUnitsPerTile() {
        return units;
    }
}
