/*
 * Stand-in for the unserved gdiac library, written from the games' calls.
 * A Box2D body with its fixtures. Every property is cached in a body or
 * fixture definition, applied when activatePhysics creates the body, and
 * applied to the live body and fixtures when one exists. Positions are in
 * physics units (the body origin), angles in radians; the physics units are
 * pixels per physics unit, the drawing scale.
 */
package edu.nornedor.gdiac.physics2;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.MassData;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import edu.nornedor.gdiac.math.Path2;

public abstract class Obstacle {
    protected final BodyDef bodyinfo = new BodyDef();
    protected final FixtureDef fixture = new FixtureDef();
    protected final Filter filter = new Filter();
    protected Body body;
    protected final Array<Fixture> fixtures = new Array<>();
    private float mass = -1;
    private float units = 1;
    private boolean removed;
    private String name;
    private Object userData;

    protected Obstacle(float x, float y) {
        bodyinfo.type = BodyDef.BodyType.DynamicBody;
        bodyinfo.position.set(x, y);
        bodyinfo.active = true;
        bodyinfo.awake = true;
        bodyinfo.allowSleep = true;
        bodyinfo.gravityScale = 1;
        fixture.density = 1;
    }

    /** Adds this obstacle's fixtures to the body, from the fixture definition */
    protected abstract void createFixtures();

    /** The physics shape's outline in pixels, relative to the body origin */
    abstract Path2 outline(Path2 out, float units);

    /** Creates the body and fixtures in the world and sets the body user data */
    public boolean activatePhysics(World world) {
        if (body != null) {
            return false;
        }
        body = world.createBody(bodyinfo);
        body.setUserData(userData != null ? userData : this);
        createFixtures();
        if (mass >= 0) {
            applyMass();
        }
        return true;
    }

    /** Destroys the body, keeping its last state in the definitions */
    public void deactivatePhysics(World world) {
        if (body == null) {
            return;
        }
        bodyinfo.position.set(body.getPosition());
        bodyinfo.angle = body.getAngle();
        bodyinfo.linearVelocity.set(body.getLinearVelocity());
        bodyinfo.angularVelocity = body.getAngularVelocity();
        bodyinfo.active = body.isActive();
        world.destroyBody(body);
        body = null;
        fixtures.clear();
    }

    /** Called every frame for live obstacles; forwards to the user data */
    public void update(float dt) {
        if (userData instanceof ObstacleData) {
            ((ObstacleData) userData).update(dt);
        }
    }

    protected Fixture addFixture(com.badlogic.gdx.physics.box2d.Shape shape) {
        fixture.shape = shape;
        Fixture f = body.createFixture(fixture);
        f.setFilterData(filter);
        fixtures.add(f);
        fixture.shape = null;
        return f;
    }

    private void applyMass() {
        if (body == null || mass < 0) return;
        MassData md = body.getMassData();
        md.mass = mass;
        body.setMassData(md);
    }

    public Body getBody() {
        return body;
    }

    public Vector2 getPosition() {
        return new Vector2(getX(), getY());
    }

    public void setPosition(float x, float y) {
        bodyinfo.position.set(x, y);
        if (body != null) {
            body.setTransform(x, y, body.getAngle());
            body.setAwake(true);
        }
    }

    public void setPosition(Vector2 pos) {
        setPosition(pos.x, pos.y);
    }

    public float getX() {
        return body != null ? body.getPosition().x : bodyinfo.position.x;
    }

    public float getY() {
        return body != null ? body.getPosition().y : bodyinfo.position.y;
    }

    public float getAngle() {
        return body != null ? body.getAngle() : bodyinfo.angle;
    }

    public void setAngle(float angle) {
        bodyinfo.angle = angle;
        if (body != null) {
            body.setTransform(body.getPosition(), angle);
        }
    }

    public float getVX() {
        return body != null ? body.getLinearVelocity().x : bodyinfo.linearVelocity.x;
    }

    public float getVY() {
        return body != null ? body.getLinearVelocity().y : bodyinfo.linearVelocity.y;
    }

    public void setVX(float vx) {
        setLinearVelocity(new Vector2(vx, getVY()));
    }

    public void setVY(float vy) {
        setLinearVelocity(new Vector2(getVX(), vy));
    }

    public Vector2 getLinearVelocity() {
        return new Vector2(getVX(), getVY());
    }

    public void setLinearVelocity(Vector2 v) {
        bodyinfo.linearVelocity.set(v);
        if (body != null) {
            body.setLinearVelocity(v);
        }
    }

    public void setAngularVelocity(float w) {
        bodyinfo.angularVelocity = w;
        if (body != null) {
            body.setAngularVelocity(w);
        }
    }

    public float getPhysicsUnits() {
        return units;
    }

    public void setPhysicsUnits(float units) {
        this.units = units;
    }

    /** Whether the body takes part in the simulation (false without a body) */
    public boolean isActive() {
        return body != null && body.isActive();
    }

    public void setActive(boolean active) {
        bodyinfo.active = active;
        if (body != null) {
            body.setActive(active);
        }
    }

    public boolean isRemoved() {
        return removed;
    }

    /** Only marks the obstacle; the game takes it out of the world */
    public void markRemoved(boolean value) {
        removed = value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The object the body carries as its user data (the obstacle itself when none is given) */
    public void setUserData(Object data) {
        userData = data;
        if (body != null) {
            body.setUserData(data != null ? data : this);
        }
    }

    /** The object given to setUserData, or null */
    Object userData() {
        return userData;
    }

    public void setBodyType(BodyDef.BodyType type) {
        bodyinfo.type = type;
        if (body != null) {
            body.setType(type);
        }
    }

    public void setDensity(float density) {
        fixture.density = density;
        if (body != null) {
            for (Fixture f : fixtures) f.setDensity(density);
            body.resetMassData();
            applyMass();
        }
    }

    public void setFriction(float friction) {
        fixture.friction = friction;
        for (Fixture f : fixtures) f.setFriction(friction);
    }

    public void setRestitution(float restitution) {
        fixture.restitution = restitution;
        for (Fixture f : fixtures) f.setRestitution(restitution);
    }

    public void setSensor(boolean sensor) {
        fixture.isSensor = sensor;
        for (Fixture f : fixtures) f.setSensor(sensor);
    }

    /** Applies the filter to all of the obstacle's fixtures */
    public void setFilterData(Filter value) {
        filter.set(value);
        for (Fixture f : fixtures) f.setFilterData(filter);
    }

    /** A copy of the filter, to modify and pass back */
    public Filter getFilterData() {
        Filter copy = new Filter();
        copy.set(filter);
        return copy;
    }

    public void setFixedRotation(boolean value) {
        bodyinfo.fixedRotation = value;
        if (body != null) {
            body.setFixedRotation(value);
        }
    }

    public void setGravityScale(float value) {
        bodyinfo.gravityScale = value;
        if (body != null) {
            body.setGravityScale(value);
        }
    }

    public void setBullet(boolean value) {
        bodyinfo.bullet = value;
        if (body != null) {
            body.setBullet(value);
        }
    }

    public void setLinearDamping(float value) {
        bodyinfo.linearDamping = value;
        if (body != null) {
            body.setLinearDamping(value);
        }
    }

    public void setAngularDamping(float value) {
        bodyinfo.angularDamping = value;
        if (body != null) {
            body.setAngularDamping(value);
        }
    }

    public void setMass(float value) {
        mass = value;
        applyMass();
    }
}
