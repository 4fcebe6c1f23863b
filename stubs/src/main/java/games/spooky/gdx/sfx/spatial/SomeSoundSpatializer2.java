/*
 * Stand-in for the unserved gdx-sfx library, written from the games' calls.
 * A 2D spatializer: the sound fades out linearly with the distance from the
 * listener (scaled by the horizontal and vertical ranges) and pans with the
 * horizontal offset.
 */
package games.spooky.gdx.sfx.spatial;

import com.badlogic.gdx.math.Vector2;

public class SomeSoundSpatializer2 implements Spatializer<Vector2> {
    private float horizontalRange = 1;
    private float verticalRange = 1;
    private float cx, cy, cz;

    public SomeSoundSpatializer2() {
    }

    /** Horizontal distance beyond which a sound is silent */
    public void setHorizontalRange(float range) {
        horizontalRange = range;
    }

    /** Vertical distance beyond which a sound is silent */
    public void setVerticalRange(float range) {
        verticalRange = range;
    }

    /** The listener position */
    public void setCenter(float x, float y, float z) {
        cx = x;
        cy = y;
        cz = z;
    }

    @Override
    public void spatialize(Vector2 position, float[] out) {
        if (position == null) {
            out[0] = 1;
            out[1] = 0;
            return;
        }
        float dx = (position.x - cx) / Math.max(horizontalRange, 1e-6f);
        float dy = (position.y - cy) / Math.max(verticalRange, 1e-6f);
        float dist = (float) Math.sqrt(dx * dx + dy * dy);
        out[0] = Math.max(0, 1 - dist);
        out[1] = Math.max(-1, Math.min(1, dx));
    }
}
