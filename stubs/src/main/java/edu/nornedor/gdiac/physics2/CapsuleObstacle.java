/*
 * Stand-in for the unserved gdiac library, written from the games' calls.
 * A capsule centred at its position with full width and height: a box core
 * with round ends along the longer side.
 */
package edu.nornedor.gdiac.physics2;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import edu.nornedor.gdiac.math.Path2;

public class CapsuleObstacle extends Obstacle {
    private final float width, height;
    private float tolerance = 0.5f;

    public CapsuleObstacle(float x, float y, float width, float height) {
        super(x, y);
        this.width = width;
        this.height = height;
    }

    /** Shape tolerance; kept for the callers, the shape does not depend on it */
    public void setTolerance(float tolerance) {
        this.tolerance = tolerance;
    }

    private boolean vertical() {
        return height >= width;
    }

    @Override
    protected void createFixtures() {
        float r = Math.min(width, height) / 2;
        float core = Math.max(width, height) / 2 - r;
        if (core > 0.005f) {
            PolygonShape box = new PolygonShape();
            if (vertical()) box.setAsBox(r, core);
            else box.setAsBox(core, r);
            addFixture(box);
            box.dispose();
        }
        CircleShape end = new CircleShape();
        end.setRadius(r);
        if (vertical()) end.setPosition(new com.badlogic.gdx.math.Vector2(0, core));
        else end.setPosition(new com.badlogic.gdx.math.Vector2(core, 0));
        addFixture(end);
        if (core > 0.005f) {
            if (vertical()) end.setPosition(new com.badlogic.gdx.math.Vector2(0, -core));
            else end.setPosition(new com.badlogic.gdx.math.Vector2(-core, 0));
            addFixture(end);
        }
        end.dispose();
    }

    @Override
    Path2 outline(Path2 out, float units) {
        out.clear();
        float r = Math.min(width, height) / 2 * units;
        float core = Math.max(width, height) / 2 * units - r;
        int seg = 12;
        for (int end = 0; end < 2; end++) {
            float sign = end == 0 ? 1 : -1;
            for (int i = 0; i <= seg; i++) {
                float a = MathUtils.PI * i / seg + (end == 0 ? 0 : MathUtils.PI);
                if (vertical()) {
                    out.vertices.add(r * MathUtils.cos(a), sign * core + r * MathUtils.sin(a));
                } else {
                    a -= MathUtils.HALF_PI;
                    out.vertices.add(sign * core + r * MathUtils.cos(a), r * MathUtils.sin(a));
                }
            }
        }
        out.closed = true;
        return out;
    }
}
