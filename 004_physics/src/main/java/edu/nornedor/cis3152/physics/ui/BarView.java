/*
 * Draws a horizontal progress bar at a fixed offset from the camera, filling part of it by the
 * ratio of a value to a maximum and printing the value beside it; subclasses reuse its rectangle,
 * textures, font and text routine.
 */
package edu.nornedor.cis3152.physics.ui;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Rectangle;

import edu.nornedor.gdiac.graphics.SpriteBatch;

public class BarView {
  protected Rectangle barRect;
  protected float maxValue;
  protected Texture filledTexture;
  protected Texture emptyTexture;
  protected BitmapFont font;

  public BarView(float x, float y, float width, float height, float maxValue,
      Texture filledTexture, Texture emptyTexture, BitmapFont font) {
    this.barRect = new Rectangle(x, y, width, height);
    this.maxValue = maxValue;
    this.filledTexture = filledTexture;
    this.emptyTexture = emptyTexture;
    this.font = font;
  }

  /**
   * The bar origin is the camera position plus the barRect offset, so the bar moves with the view;
   * for example 30 of 120 on a 200-wide bar fills 50, and the empty texture is then drawn over the
   * full width.
   */
  public void draw(SpriteBatch batch, float value, Camera cam) {
    batch.setColor(Color.WHITE);

    float percentage = value / maxValue;
    float x = cam.position.x + barRect.x;
    float y = cam.position.y + barRect.y;
    float filledWidth = barRect.width * percentage;

    batch.draw(filledTexture, x, y, filledWidth, barRect.height);
    batch.draw(emptyTexture, x, y, barRect.width, barRect.height);

    drawText(batch, value, x, y);
  }

  /**
   * Prints the value rounded to a whole number at the bar's top-right corner.
   */
  protected void drawText(SpriteBatch batch, float value, float x, float y) {
    font.setColor(Color.valueOf("A26000"));
    font.draw(batch, String.format("%.0f", value), x + barRect.width, y + barRect.height);
  }
}
