package edu.nornedor.cis3152.pirat.entity_object;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.gdiac.assets.ParserUtils;
import edu.nornedor.gdiac.math.Poly2;
import edu.nornedor.gdiac.math.PolyTriangulator;
import edu.nornedor.gdiac.physics2.BoxObstacle;
import edu.nornedor.gdiac.physics2.Obstacle;
import edu.nornedor.gdiac.physics2.ObstacleSprite;
import edu.nornedor.gdiac.physics2.PolygonObstacle;
import edu.nornedor.gdiac.physics2.WheelObstacle;

/**
 * A physics-backed sprite built from level JSON; each constructor handles only the types its doc
 * names and leaves the obstacle unset for any other type.
 */
public class BasicObject extends ObstacleSprite {
    public enum ObjectType {
        BOX,
        BARREL,
        DYNAMITE,
        DECORATION,
        SURFACE,
        LADDER
    }

    /**
     * Types BOX, BARREL, DYNAMITE
     *
     * @param type - enum for the type of the object
     * @param x - x position of the center of the object in tile units
     * @param y - y position of the center of the object in tile units
     * @param units - conversion between tile and physics units
     * @param settings - the JSON settings of the object
     */
    public BasicObject(ObjectType type, float x, float y, float units, JsonValue settings){
        // "size" is required here; the obstacle takes tile units while the mesh takes this value
        // scaled by units.
        float s = settings.getFloat("size");
        // Texture assets dimensions
        float size = s * units;
        // Physics objects
        switch(type){
            case BOX:
                // BoxObstacle takes the full width and height centred on (x, y).
                obstacle = new BoxObstacle(x, y, s, s);
                setObjectConstants(obstacle, units, settings);
                obstacle.setName("box");
                mesh.set(-size/2, -size/2, size, size);
                break;
            case BARREL:
                float radius = size/2;
                // WheelObstacle takes a radius, so half the size gives a barrel as wide as a box
                // of the same size.
                obstacle = new WheelObstacle(x, y, s/2);
                setObjectConstants(obstacle, units, settings);
                obstacle.setName("barrel");
                mesh.set(-radius, -radius, 2*radius, 2*radius);
                break;
            case DYNAMITE:
                obstacle = new BoxObstacle(x, y, s, s);
                setObjectConstants(obstacle, units, settings);
                obstacle.setName("goal");
                // The body type and sensor flag are set after the shared constants, so the "goal"
                // object is static and never pushes back on what touches it.
                obstacle.setBodyType(BodyDef.BodyType.StaticBody);
                obstacle.setSensor(true);
                mesh.set(-size/2, -size/2, size, size);
                break;
            // DECORATION is handled by the width/height constructor; here it leaves the obstacle
            // and mesh unset.
            case DECORATION:
                break;
        }
    }

    /**
     * Type: DECORATION
     *
     * @param type - DECORATION
     * @param x - x position of the center of the object in tile units
     * @param y - y position of the center of the object in tile units
     * @param width - width in tile units
     * @param height - height in tile units
     * @param units - conversion between tiles and physics units
     * @param settings - the JSON settings of the object
     */
    public BasicObject(ObjectType type, float x, float y, float width, float height, float units, JsonValue settings) {
        switch(type) {
            case DECORATION:
                float sw = width * units;
                float sh = height * units;
                // Width and height are full extents in tile units, while the mesh below takes
                // pixel extents centred on the origin.
                obstacle = new BoxObstacle(x, y, width, height);
                obstacle.setBodyType(BodyDef.BodyType.StaticBody);
                setObjectConstants(obstacle, units, settings);
                mesh.set(-sw/2, -sh/2, sw, sh);
        }
    }

    /**
     * Type: SURFACE, LADDER
     *
     * @param type - SURFACE or LADDER
     * @param points - the polygon outline in tile units
     * @param units - conversion between tiles and physics units
     * @param settings - the JSON settings of the object
     */
    public BasicObject(ObjectType type, float[] points, float units, JsonValue settings) {
        switch(type) {
            case SURFACE:
                // The "tile" setting is the texture repeat size passed to the mesh for both axes.
                float tile = settings.getFloat("tile");
                Poly2 poly = new Poly2();
                PolyTriangulator triangulator = new PolyTriangulator();

                // Triangulation gives the render mesh only; the physics shape is built straight
                // from the same outline.
                triangulator.set(points);
                triangulator.calculate();
                triangulator.getPolygon(poly);
                obstacle = new PolygonObstacle(points);
                obstacle.setBodyType(BodyDef.BodyType.StaticBody);
                setObjectConstants(obstacle, units, settings);
                // The polygon is scaled to pixels only after the obstacle is built from the
                // unscaled points.
                poly.scl(units);
                this.mesh.set(poly, tile, tile);
                break;
            case LADDER:
                // "size" must be a two-element array here, unlike the single float the first
                // constructor reads.
                float tw = settings.get("size").getFloat(0);
                float th = settings.get("size").getFloat(1);

                poly = new Poly2();
                triangulator = new PolyTriangulator();

                triangulator.set(points);
                triangulator.calculate();
                triangulator.getPolygon(poly);
                obstacle = new PolygonObstacle(points);
                setObjectConstants(obstacle, units, settings);
                obstacle.setName("ladder");
                obstacle.setBodyType(BodyDef.BodyType.StaticBody);
                obstacle.setSensor(true);
                poly.scl(units);
                // The mesh is anchored at the floored first vertex of the outline, in pixels; with
                // units 64, (2.7, 3.2) gives (128, 192).
                float x = (float) Math.floor(points[0]) * units;
                float y = (float) Math.floor(points[1]) * units;
                // The ladder mesh is always 64 by 64, whatever the outline or the size setting.
                this.mesh.set(x, y, 64, 64);
                break;
        }
    }

    /**
     * Set the physics constants for this object.
     */
    private void setObjectConstants(Obstacle obstacle, float units, JsonValue settings) {
        // Density, friction and restitution default to 0 when absent; "debug" falls back to white.
        obstacle.setDensity(settings.getFloat("density", 0));
        obstacle.setFriction(settings.getFloat("friction", 0));
        obstacle.setRestitution(settings.getFloat("restitution", 0));
        obstacle.setPhysicsUnits(units);
        obstacle.setUserData(this);
        debug = ParserUtils.parseColor(settings.get("debug"), Color.WHITE);
    }
}
