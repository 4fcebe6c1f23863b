package edu.nornedor.cis3152.physics.ui;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;

public class UIUtils {
  /**
   * Converts screen coordinates to coordinates relative to the viewport center with y pointing up,
   * e.g. (500, 100) in an 800x600 viewport gives (100, 200).
   */
  public static Vector2 mouseToWorld(float mouseX, float mouseY,
      float viewportWidth, float viewportHeight) {
    // Offset relative to the viewport center
    float adjustedX = mouseX - viewportWidth / 2;
    float adjustedY = mouseY - viewportHeight / 2;

    // Invert the Y-axis
    return new Vector2(adjustedX, -adjustedY);
  }

  /**
   * Bounds are inclusive and ignore camera zoom and rotation.
   */
  public static boolean isWithinCameraBounds(Vector2 worldPosition, OrthographicCamera camera) {
    float cameraHalfWidth = camera.viewportWidth / 2;
    float cameraHalfHeight = camera.viewportHeight / 2;

    // Check if the world position is within the camera's visible bounds
    return worldPosition.x >= camera.position.x - cameraHalfWidth &&
        worldPosition.x <= camera.position.x + cameraHalfWidth &&
        worldPosition.y >= camera.position.y - cameraHalfHeight &&
        worldPosition.y <= camera.position.y + cameraHalfHeight;
  }
}
