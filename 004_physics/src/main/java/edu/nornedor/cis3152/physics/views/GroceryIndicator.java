/*
 * Decides from shared game state whether a pointer to an off-screen grocery should be shown and
 * which grocery it points to.
 */
package edu.nornedor.cis3152.physics.views;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.cis3152.physics.models.Container;
import edu.nornedor.cis3152.physics.models.Grocery;
import edu.nornedor.cis3152.physics.ui.UIUtils;

/**
 * Calculates and determines whether to draw a grocery position indicator
 */
public class GroceryIndicator {
  /**
   * Scale read from the world.units constant, used to turn grocery positions into world
   * coordinates for the camera test.
   */
  private final float units;

  public GroceryIndicator(JsonValue constants) {
    this.units = constants.get("world").getFloat("units");
  }

  /**
   * Linear scan over the active groceries by distance to the cart body; returns null when none are
   * active, and on ties keeps the earlier one.
   */
  public Grocery findNearestGrocery() {
    float minDistance = Float.MAX_VALUE;
    Grocery nearestGrocery = null;

    // Get the cart's position
    Vector2 cartPosition = Container.getInstance().cart.getObstacle().getPosition();

    // Compare the distance from each grocery to the cart's position
    for (Grocery grocery : Container.getInstance().groceryCollection.getActiveGroceries()) {
      float distance = cartPosition.dst(grocery.getObstacle().getPosition());
      if (distance < minDistance) {
        minDistance = distance;
        nearestGrocery = grocery;
      }
    }
    return nearestGrocery;
  }

  /**
   * Stops at the first grocery inside the camera's view; groceries without a world position are
   * skipped.
   */
  public boolean isGroceryOnScreen(OrthographicCamera camera) {
    for (Grocery grocery : Container.getInstance().groceryCollection.getActiveGroceries()) {
      Vector2 groceryPosition = grocery.getWorldPosition(units);
      if (groceryPosition != null && UIUtils.isWithinCameraBounds(groceryPosition, camera)) {
        return true;
      }
    }
    return false;
  }

  public boolean shouldDraw(OrthographicCamera camera) {
    // The cart check comes first, so a missing cart short-circuits before the other checks run.
    return Container.getInstance().cart != null && !isGroceryOnScreen(camera)
        && Container.getInstance().groceryCollection.getGroceriesLeft() > 0;
  }

  public Vector2 getIndicatedGroceryPosition(OrthographicCamera camera) {
    return findNearestGrocery().getPosition();
  }
}
