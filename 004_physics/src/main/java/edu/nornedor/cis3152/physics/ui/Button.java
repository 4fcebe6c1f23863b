/*
 * Holds a clickable textured rectangle whose draw transform also drives hover detection: update or
 * checkHovered sets the hover flag from the mouse, draw picks the hover texture or a gray tint of
 * the normal one from that flag, and checkPress latches a press only while hovered. The position
 * setters rebuild the transform so drawing and hit tests stay in step.
 */
package edu.nornedor.cis3152.physics.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Vector2;

import edu.nornedor.gdiac.graphics.SpriteBatch;

public class Button {

  private float width;
  private float height;
  private Texture normalTex;
  private Texture hoverTex;
  private Affine2 transform;
  private float x;
  private float y;
  private boolean isHovered;
  private boolean isPressed;

  /**
   * The angle enters the transform only here; setX and setY rebuild it with angle zero.
   */
  public Button(float x, float y, float width, float height, float angle, Texture normalTex,
      Texture hoverTex) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    this.normalTex = normalTex;
    this.hoverTex = hoverTex;
    transform = SpriteBatch.computeTransform(0, 0, x, y, angle, 1, 1);
    isHovered = false;
  }

  public void draw(SpriteBatch batch) {
    if (isHovered) {
      // The hover texture is used when present; otherwise the normal texture is drawn gray and the
      // batch color is reset to white afterward.
      if (hoverTex != null || normalTex == null) {
        batch.draw(hoverTex, transform);
      } else {
        batch.setColor(0.8f, 0.8f, 0.8f, 1f); // RGBA for grayish tint
        batch.draw(normalTex, transform);
        batch.setColor(Color.WHITE); // Reset tint
      }
    } else {
      batch.draw(normalTex, transform);
    }
  }

  /**
   * Draws centered in the given viewport, shifted by the rescaling values, through a temporary
   * transform, then restores the stored one so hit tests keep the original placement.
   */
  public void draw(SpriteBatch batch, float rescalingX, float rescalingY,
      float viewportWidth, float viewportHeight) {
    float centeredX = rescalingX + (viewportWidth - width) / 2;
    float centeredY = rescalingY + (viewportHeight - height) / 2;
    Affine2 origTransform = new Affine2(transform);
    transform = SpriteBatch.computeTransform(0, 0, centeredX, centeredY, 0, 1, 1);

    if (isHovered) {
      if (hoverTex != null || normalTex == null) {
        batch.draw(hoverTex, transform);
      } else {
        batch.setColor(0.8f, 0.8f, 0.8f, 1f); // RGBA for grayish tint
        batch.draw(normalTex, transform);
        batch.setColor(Color.WHITE); // Reset tint
      }
    } else {
      batch.draw(normalTex, transform);
    }
    transform = origTransform;
  }

  public void update(float mouseX, float mouseY) {
    checkHovered(mouseX, mouseY);
  }

  public boolean isHovered() {
    return isHovered;
  }

  /**
   * Maps the mouse through the inverse transform into the button's own frame, where it spans
   * 0..width by 0..height; unrotated at (100,50) and 40 by 20, mouse (120,60) becomes (20,10) and
   * counts as hovering.
   */
  public boolean checkHovered(float mouseX, float mouseY) {
    Vector2 mousePos = new Vector2(mouseX, mouseY);
    Affine2 inv_transform = new Affine2(transform).inv();
    inv_transform.applyTo(mousePos);
    isHovered = mousePos.x >= 0 && mousePos.x <= width && mousePos.y >= 0 && mousePos.y <= height;
    return isHovered;
  }

  /**
   * Once set, isPressed stays true here even after the mouse leaves.
   */
  public boolean checkPress() {
    if (isHovered) {
      isPressed = true;
    }
    return isPressed;
  }

  /**
   * An axis-aligned test on x, y, width and height that overwrites isPressed on each call and does
   * not use the transform.
   */
  public boolean checkPressOnOff(float mouseX, float mouseY) {
    isPressed =
        mouseX >= x && mouseX <= (x + width) && mouseY >= y && mouseY <= y + height;
    return isPressed;
  }

  public float getX() {
    return x;
  }

  public void setX(float xNum) {
    x = xNum;
    transform = SpriteBatch.computeTransform(0, 0, x, y, 0, 1, 1);
  }

  public float getY() {
    return y;
  }

  public void setY(float yNum) {
    y = yNum;
    transform = SpriteBatch.computeTransform(0, 0, x, y, 0, 1, 1);
  }

  public void setPosition(float xNum, float yNum) {
    setX(xNum);
    setY(yNum);
  }

  public void setHovered(boolean bool) {
    this.isHovered = bool;
  }


  public float getWidth() {
    return width;
  }

  public float getHeight() {
    return height;
  }

  public void setTexture(Texture tex) {
    this.hoverTex = tex;
  }
}
