/*
 * STAND-IN for the gdiac library's SpriteBatch, which no registry serves.
 * Written from the games' calls only; the drawing is libGDX's own batch.
 */
package edu.nornedor.gdiac.graphics;

public class SpriteBatch extends com.badlogic.gdx.graphics.g2d.SpriteBatch {
}
