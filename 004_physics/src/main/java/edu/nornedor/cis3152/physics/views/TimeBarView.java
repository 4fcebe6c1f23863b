/*
 * Draws the countdown bar with a portrait that changes as the remaining fraction falls, plus the
 * value as text, all placed relative to the camera.
 */
package edu.nornedor.cis3152.physics.views;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;

import edu.nornedor.cis3152.physics.ui.BarView;
import edu.nornedor.gdiac.graphics.SpriteBatch;

public class TimeBarView extends BarView {
    private Texture[] momTextures;

  public TimeBarView(float x, float y, float width, float height, float maxValue,
      Texture filledTexture, Texture emptyTexture, BitmapFont font,
                     Texture[] momTextures) {
    super(x, y, width, height, maxValue, filledTexture, emptyTexture, font);
    this.momTextures = momTextures;
  }

  @Override
  public void draw(SpriteBatch batch, float value, Camera cam) {
    float percentage = value / maxValue;
    float x = cam.position.x + barRect.x;
    float y = cam.position.y + barRect.y;
    float filledWidth = barRect.width * percentage;

    // Unlike the base bar, the fill is drawn over the empty texture.
    batch.draw(emptyTexture, x, y, barRect.width, barRect.height);
    batch.draw(filledTexture, x, y, filledWidth, barRect.height);

    // Splits the ratio into five bands and counts down: 1.0 gives 4-5 = -1, clamped to 0; 0.7
    // gives 4-3 = 1; 0.1 gives 4, so momTextures needs five entries.
    int imageIndex = Math.min(4, Math.max(0, 4 - (int) (percentage * 5)));


      // The portrait sits 90 left of and 380 above the bar origin, at a fifth of its texture size.
      batch.draw(momTextures[imageIndex], x - 90, y + 380,
              ((float) momTextures[imageIndex].getWidth()/5),
              ((float) momTextures[imageIndex].getHeight()/5));

      // drawText adds the bar width and height to these offsets, so the text lands at x-130+width,
      // y-18+height.
      drawText(batch, value, x - 130, y - 18);
  }

  private void drawFilledBar(SpriteBatch batch, float x, float y, float filledWidth,
      Camera cam) {

    Rectangle scissors = new Rectangle();
    Rectangle clipBounds = new Rectangle((int) x, (int) y, filledWidth, barRect.height);
    ScissorStack.calculateScissors(cam, batch.getTransformMatrix(), clipBounds, scissors);
    batch.flush();

    if (ScissorStack.pushScissors(scissors)) {
      batch.draw(filledTexture, x, y, barRect.width, barRect.height);
      batch.flush();
      ScissorStack.popScissors();
    }
  }
}
