/*
 * Draws a vertical gauge whose fill rises from the middle of the bar as a value moves from a
 * minimum to a maximum, switches to a separate texture once the value passes the maximum, and
 * clips the fill with a scissor rectangle.
 */
package edu.nornedor.cis3152.physics.views;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;

import edu.nornedor.cis3152.physics.ui.BarView;
import edu.nornedor.gdiac.graphics.SpriteBatch;

public class AccelerationBarView extends BarView {
  private static final float EPSILON = 0.1f;
  private Texture maxTexture;
  private float minValue;

  public AccelerationBarView(float x, float y, float width, float height,
      float minValue, float maxValue, Texture filledTexture, Texture emptyTexture,
      BitmapFont font, Texture maxTexture) {
    super(x, y, width, height, maxValue, filledTexture, emptyTexture, font);
    this.maxTexture = maxTexture;
    this.minValue = minValue;
  }

  @Override
  public void draw(SpriteBatch batch, float value, Camera cam) {
    // Negative ratios clamp to zero; with min -10 and max 10, a value of 0 gives 0.5, and a
    // 100-high bar then fills to (1+0.5)/2*100 = 75, so a drawn fill covers at least half the
    // height.
    float percentage = Math.max((value - minValue) / (maxValue - minValue), 0);
    float x = cam.position.x + barRect.x;
    float y = cam.position.y + barRect.y;

    if (value > maxValue + EPSILON) {
      batch.draw(maxTexture, x, y, barRect.width, barRect.height);
    } else {
      batch.draw(emptyTexture, x, y, barRect.width, barRect.height);
      float filledHeight = barRect.height * (1 + percentage) / 2;
      drawFilledBar(batch, x, y, filledHeight, cam);
    }
  }

  /**
   * Flushing before the push keeps earlier draws unclipped, and flushing before the pop applies
   * the clip to this draw; a zero-area scissor makes pushScissors return false and nothing is
   * drawn.
   */
  private void drawFilledBar(SpriteBatch batch, float x, float y, float filledHeight,
      Camera cam) {

    Rectangle scissors = new Rectangle();
    Rectangle clipBounds = new Rectangle((int) x, (int) y, barRect.width, filledHeight);
    ScissorStack.calculateScissors(cam, batch.getTransformMatrix(), clipBounds, scissors);
    batch.flush();

    if (ScissorStack.pushScissors(scissors)) {
      batch.draw(filledTexture, x, y, barRect.width, barRect.height);
      batch.flush();
      ScissorStack.popScissors();
    }
  }
}
