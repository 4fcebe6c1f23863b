/*
 * Stand-in for the unserved gdiac library, written from the games' calls.
 * A circle centred at its position.
 */
package edu.nornedor.gdiac.physics2;

import com.badlogic.gdx.physics.box2d.CircleShape;
import edu.nornedor.gdiac.math.Path2;
import edu.nornedor.gdiac.math.PathFactory;

public class WheelObstacle extends Obstacle {
    private final float radius;

    public WheelObstacle(float x, float y, float radius) {
        super(x, y);
        this.radius = radius;
    }

    @Override
    protected void createFixtures() {
        CircleShape shape = new CircleShape();
        shape.setRadius(radius);
        addFixture(shape);
        shape.dispose();
    }

    @Override
    Path2 outline(Path2 out, float units) {
        return new PathFactory().makeCircle(0, 0, radius * units, out);
    }
}
