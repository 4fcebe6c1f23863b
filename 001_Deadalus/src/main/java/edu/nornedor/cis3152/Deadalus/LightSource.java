package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;

/**
 * Anything that emits light, with its position, radius and color.
 */
public interface LightSource {

    /**
     * Get the position of the light source in world coordinates.
     *
     * @return The position of the light source in world coordinates.
     */
    public Vector2 getLightPosition();

    /**
     * Get the radius of the light source in world units.
     *
     * @return The radius of the light source in world units.
     */
    public float getLightRadius();

    /**
     * Get the color of the light source.
     *
     * @return The color of the light source.
     */
    public Color getLightColor();
}
