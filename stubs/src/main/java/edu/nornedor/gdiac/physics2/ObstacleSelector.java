/*
 * Stand-in for the unserved gdiac library, written from the games' calls.
 * A debug tool that grabs the body under a world point with a mouse joint
 * and drags it.
 */
package edu.nornedor.gdiac.physics2;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.MouseJoint;
import com.badlogic.gdx.physics.box2d.joints.MouseJointDef;

public class ObstacleSelector {
    private static final float POINT = 0.001f;
    private final World world;
    private Body ground;
    private MouseJoint joint;
    private Texture texture;
    private float units = 1;
    private Fixture found;
    private final Vector2 target = new Vector2();

    public ObstacleSelector(World world) {
        this.world = world;
    }

    /** Crosshair image */
    public void setTexture(Texture texture) {
        this.texture = texture;
    }

    public void setPhysicsUnits(float units) {
        this.units = units;
    }

    /** Grabs the dynamic body under (x,y) */
    public boolean select(float x, float y) {
        deselect();
        found = null;
        world.QueryAABB(f -> {
            if (f.getBody().getType() == BodyDef.BodyType.DynamicBody && f.testPoint(x, y)) {
                found = f;
                return false;
            }
            return true;
        }, x - POINT, y - POINT, x + POINT, y + POINT);
        if (found == null) {
            return false;
        }
        if (ground == null) {
            ground = world.createBody(new BodyDef());
        }
        Body body = found.getBody();
        MouseJointDef def = new MouseJointDef();
        def.bodyA = ground;
        def.bodyB = body;
        def.collideConnected = true;
        def.target.set(x, y);
        def.maxForce = 1000f * Math.max(body.getMass(), 1f);
        def.frequencyHz = 10f;
        def.dampingRatio = 0.7f;
        joint = (MouseJoint) world.createJoint(def);
        body.setAwake(true);
        found = null;
        return true;
    }

    public boolean isSelected() {
        return joint != null;
    }

    /** Drags the held body towards (x,y) */
    public void moveTo(float x, float y) {
        if (joint != null) {
            joint.setTarget(target.set(x, y));
        }
    }

    /** Releases the body */
    public void deselect() {
        if (joint != null) {
            // the joint is gone already when its body was destroyed
            com.badlogic.gdx.utils.Array<com.badlogic.gdx.physics.box2d.Joint> live = new com.badlogic.gdx.utils.Array<>();
            world.getJoints(live);
            if (live.contains(joint, true)) {
                world.destroyJoint(joint);
            }
            joint = null;
        }
    }
}
