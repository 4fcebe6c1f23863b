/*
 * Stand-in for the unserved gdiac library, written from the games' calls.
 * A texture (or region) cut into a rows x cols grid of frames; the region
 * always describes the current frame, and a flip survives frame changes.
 */
package edu.nornedor.gdiac.graphics;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class SpriteSheet extends TextureRegion {
    private final int baseX, baseY, baseW, baseH;
    private final int rows, cols, size;
    private int frame;
    private boolean flipX, flipY;

    /** A one-frame sheet of a whole texture */
    public SpriteSheet(Texture texture) {
        this(new TextureRegion(texture), 1, 1, 1);
    }

    /** A one-frame sheet of a region */
    public SpriteSheet(TextureRegion region) {
        this(region, 1, 1, 1);
    }

    /** A texture cut into rows x cols frames, of which the first size are used */
    public SpriteSheet(Texture texture, int rows, int cols, int size) {
        this(new TextureRegion(texture), rows, cols, size);
    }

    /** A region cut into rows x cols frames, of which the first size are used */
    public SpriteSheet(TextureRegion region, int rows, int cols, int size) {
        super(region.getTexture());
        baseX = region.getRegionX();
        baseY = region.getRegionY();
        baseW = Math.abs(region.getRegionWidth());
        baseH = Math.abs(region.getRegionHeight());
        this.rows = Math.max(1, rows);
        this.cols = Math.max(1, cols);
        this.size = size <= 0 ? this.rows * this.cols : Math.min(size, this.rows * this.cols);
        setFrame(0);
    }

    /** Index of the current frame */
    public int getFrame() {
        return frame;
    }

    /** Selects a frame and moves the region onto it */
    public void setFrame(int frame) {
        if (frame < 0 || frame >= size) {
            frame = ((frame % size) + size) % size;
        }
        this.frame = frame;
        int fw = baseW / cols;
        int fh = baseH / rows;
        int r = frame / cols;
        int c = frame % cols;
        setRegion(baseX + c * fw, baseY + r * fh, fw, fh);
        super.flip(flipX, flipY);
    }

    /** Number of frames */
    public int getSize() {
        return size;
    }

    @Override
    public void flip(boolean x, boolean y) {
        super.flip(x, y);
        if (x) flipX = !flipX;
        if (y) flipY = !flipY;
    }
}
