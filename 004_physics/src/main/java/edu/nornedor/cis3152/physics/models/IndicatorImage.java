package edu.nornedor.cis3152.physics.models;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import edu.nornedor.gdiac.graphics.SpriteBatch;

/**
 * A class representing an indicator image.
 */
public class IndicatorImage {
    /** The actual texture region for the indicator. */
    private final TextureRegion region;

    /**
     * Creates a new indicator image.
     *
     * @param texture The texture for the indicator.
     */
    public IndicatorImage(Texture texture) {
        this.region = new TextureRegion(texture);
    }

    /**
     * Creates a new indicator image.
     *
     * @param region The texture region for the indicator.
     */
    public IndicatorImage(TextureRegion region) {
        this.region = region;
    }

    /**
     * Returns the texture region.
     *
     * @return The texture region.
     */
    public TextureRegion getRegion() {
        return this.region;
    }

    /**
     * Returns the width of the texture region.
     *
     * @return The width of the texture region.
     */
    public int getWidth() {
        return this.region.getRegionWidth();
    }

    /**
     * Returns the height of the texture region.
     *
     * @return The height of the texture region.
     */
    public int getHeight() {
        return this.region.getRegionHeight();
    }

    /**
     * Draws the texture at the specified position.
     *
     * @param batch The batch to draw to.
     * @param x The x-coordinate of the center of the texture.
     * @param y The y-coordinate of the center of the texture.
     */
    public void draw(SpriteBatch batch, float x, float y) {
        // Halving the size centers the region on (x, y). The size is in texels, so this assumes
        // the batch draws one unit per pixel.
        batch.draw(this.region, x - getWidth() / 2f, y - getHeight() / 2f);
    }

    /**
     * Draws the texture at the specified position with an offset.
     *
     * @param batch The batch to draw to.
     * @param x The x-coordinate of the center of the texture.
     * @param y The y-coordinate of the center of the texture.
     * @param offsetX The x-offset of the texture.
     * @param offsetY The y-offset of the texture.
     */
    public void draw(SpriteBatch batch, float x, float y, float offsetX, float offsetY) {
        // The offset is added after centering. For example, a 20×10 region at (100, 50) with an
        // offset of (5, 0) is drawn from (95, 45).
        batch.draw(this.region, x - getWidth() / 2f + offsetX, y - getHeight() / 2f + offsetY);
    }
}
