package edu.nornedor.cis3152.Toymare.objects;

import com.badlogic.gdx.graphics.Texture;

/**
 * Represents a bomb power-up.
 */
public class Bomb extends Toy {

    /**
     * Bomb keeps its own texture and size; it does not pass them up to Toy.
     */
    private Texture texture;
    private float speed;
    private float size;
    private float scale = 0.5f;

    /**
     * Creates a bomb at given x and y position.
     */
    public Bomb(float x, float y) {
        super(x, y);
    }

    @Override
    public void setTexture(Texture texture) {
        this.texture = texture;
        // Scaled size derived from the texture width
        this.size = texture.getWidth() * scale;
    }
}
