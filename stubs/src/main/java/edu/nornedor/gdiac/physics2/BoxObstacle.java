/*
 * Stand-in for the unserved gdiac library, written from the games' calls.
 * A box centred at its position, with full width and height in physics units.
 */
package edu.nornedor.gdiac.physics2;

import com.badlogic.gdx.physics.box2d.PolygonShape;
import edu.nornedor.gdiac.math.Path2;

public class BoxObstacle extends Obstacle {
    private final float width, height;

    public BoxObstacle(float x, float y, float width, float height) {
        super(x, y);
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    @Override
    protected void createFixtures() {
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(width / 2, height / 2);
        addFixture(shape);
        shape.dispose();
    }

    @Override
    Path2 outline(Path2 out, float units) {
        out.clear();
        float w = width * units / 2, h = height * units / 2;
        out.vertices.addAll(-w, -h, w, -h, w, h, -w, h);
        out.closed = true;
        return out;
    }
}
