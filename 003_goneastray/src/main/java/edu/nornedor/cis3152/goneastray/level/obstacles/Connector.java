package edu.nornedor.cis3152.goneastray.level.obstacles;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.gdiac.math.Poly2;
import edu.nornedor.gdiac.math.PolyTriangulator;
import edu.nornedor.gdiac.physics2.ObstacleSprite;
import edu.nornedor.gdiac.physics2.PolygonObstacle;

/**
 * Thin dynamic polygon that hangs a gravity platform from its wheel; it draws the rope texture.
 */
class Connector extends ObstacleSprite {

    /**
     * Creates a new connector for the given obstacle.
     *
     * @param connectorPoints points for the border of the connector
     * @param units           units of measurement
     * @param settings        object settings
     * @param center          position
     */
    public Connector(float[] connectorPoints, float units, JsonValue settings, Vector2 center) {
        float tile = settings.getFloat("tile");

        // Generate the mesh for the polygon
        Poly2 poly = new Poly2();
        PolyTriangulator triangulator = new PolyTriangulator();
        // The points are triangulated only for the drawn mesh; the physics body uses the raw
        // points.
        triangulator.set(connectorPoints);
        triangulator.calculate();
        triangulator.getPolygon(poly);

        obstacle = new PolygonObstacle(connectorPoints, center.x, center.y);
        obstacle.setBodyType(BodyDef.BodyType.DynamicBody);
        obstacle.setDensity(0.1f);
        obstacle.setFriction(0f);
        obstacle.setRestitution(0f);
        obstacle.setPhysicsUnits(units);

        obstacle.setUserData(this);

        Filter connectormask = new Filter();
        // Connectors are category 0x0004 and collide only with 0x0002 and with other connectors.
        connectormask.categoryBits = 0x0004;
        connectormask.maskBits = 0x0002 | 0x0004;
        obstacle.setFilterData(connectormask);

        // Convert to drawing units
        poly.scl(units);
        // Set the mesh
        this.mesh.set(poly, tile, tile);

    }
}
