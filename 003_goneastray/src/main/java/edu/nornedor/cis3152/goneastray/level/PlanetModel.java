package edu.nornedor.cis3152.goneastray.level;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.gdiac.assets.ParserUtils;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.physics2.ObstacleSprite;
import edu.nornedor.gdiac.physics2.WheelObstacle;

public class PlanetModel extends ObstacleSprite {
    private float radius;
    private float angle;
    private float angularSpeed;
    private float orbitradius;
    private final float units;
    private OrthographicCamera gameCamera;

    /**
     * Creates a new planet from the given JSON data.
     *
     * The size is expressed in physics units NOT pixels.  In order for
     * drawing to work properly, you MUST set the drawScale. The drawScale
     * converts the physics units to pixels.
     *
     * @param units The physics scaling factor for this level
     * @param data  The JSON planet data
     */
    public PlanetModel(float units, JsonValue data) {
        this.units = units;
        JsonValue debugInfo = data.get("debug");
        float x = data.get("pos").getFloat(0);
        float y = data.get("pos").getFloat(1);
        radius = data.getFloat("radius");
        // Mesh size is the diameter converted to pixels; the physics radius stays in physics
        // units.
        float size = radius*2*units;
        // The planet starts at three quarters of a turn, which places it directly below the orbit
        // center.
        angle = 3*(float)Math.PI/2;
        angularSpeed = data.getFloat("angularspeed");
        orbitradius = data.getFloat("orbitradius");
        obstacle = new WheelObstacle(0, 0, radius);
        obstacle.setPosition(x, y);
        obstacle.setBodyType(BodyDef.BodyType.StaticBody);
        obstacle.setDensity(0);
        obstacle.setFriction(0);
        obstacle.setRestitution(0);
        // As a static sensor the planet reports contacts but never pushes other bodies.
        obstacle.setSensor(true);
        obstacle.setPhysicsUnits(units);
        obstacle.setUserData(this);
        obstacle.setName("planet");

        // The mesh is centered on the body origin, so the square spans from minus half the
        // diameter to plus half.
        this.mesh.set(-size/2, -size/2, size, size);
        debug  = ParserUtils.parseColor(debugInfo.get("avatar"), Color.WHITE);
    }

    public Vector2 getPosition() {
        return obstacle.getPosition();
    }

    public float getAngle() {
        return angle;
    }

    public void setGameCamera(OrthographicCamera camera) {
        gameCamera = camera;

    }

    /**
     * Moves the planet along its orbit around the camera center, to the
     * angle of the given location
     */
    public void rotate(Vector2 location){
        Vector2 cameraCenter = new Vector2(gameCamera.position.x, gameCamera.position.y);
        Vector2 direction = new Vector2(location.x, location.y);
        // Only the direction of location matters for the angle; its length does not change the
        // orbit radius.
        this.angle = direction.angleRad(new Vector2(1, 0));

        // Position is recomputed from the camera center each call, so the planet follows the
        // camera while keeping orbitradius.
        float newX = cameraCenter.x + (float)Math.cos(angle) * orbitradius;
        float newY = cameraCenter.y + (float)Math.sin(angle) * orbitradius;
        obstacle.setPosition(newX, newY);
    }

    public void rotatedelta(float delta){
        // Angle grows without wrapping; sin and cos accept any value, so no normalization is
        // needed.
        this.angle += delta*angularSpeed;
        Vector2 cameraCenter = new Vector2(gameCamera.position.x, gameCamera.position.y);
        float newX = cameraCenter.x + (float)Math.cos(angle) * orbitradius;
        float newY = cameraCenter.y + (float)Math.sin(angle) * orbitradius;
        obstacle.setPosition(newX, newY);
    }

    public boolean isPointWithinRadius(Vector2 location) {
        Vector2 planetPos = getPosition();
        // location is taken relative to the camera in pixels, so the camera and planet positions
        // are converted from physics units to pixels before subtracting.
        float dx = location.x + gameCamera.position.x * units - planetPos.x * units;
        float dy = location.y + gameCamera.position.y * units - planetPos.y * units;

        float distanceSquared = dx * dx + dy * dy;

        // the planet radius, scaled to pixels
        float radiousSquared = radius*radius *units *units;

        // Comparing squared lengths avoids a square root; points exactly on the edge count as
        // inside.
        return distanceSquared <= radiousSquared;

    }
    /**
     * Updates the object's physics state (NOT GAME LOGIC).
     *
     * @param dt Number of seconds since last animation frame
     */
    @Override
    public void update(float dt) {
        super.update(dt);
    }

    @Override
    public void draw(SpriteBatch batch) {
        super.draw(batch);
    }

    @Override
    public void drawDebug(SpriteBatch batch) {
        super.drawDebug(batch);
    }
}
