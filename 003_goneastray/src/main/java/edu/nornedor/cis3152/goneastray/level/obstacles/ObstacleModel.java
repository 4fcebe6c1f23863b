/*
 * Builds static Box2D obstacles for level geometry and pairs each physics body with a matching
 * draw mesh. One constructor makes a unit square at a point with a rotation. The other two
 * triangulate a flat vertex array into a polygon mesh and pass the same array to a PolygonObstacle
 * at a body position, and one of them also rotates it. Every variant reads density, friction,
 * restitution and debug color from settings, stores itself as the body's user data, and uses
 * collision category 2 with mask 7.
 */
package edu.nornedor.cis3152.goneastray.level.obstacles;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.gdiac.assets.ParserUtils;
import edu.nornedor.gdiac.math.Poly2;
import edu.nornedor.gdiac.math.PolyTriangulator;
import edu.nornedor.gdiac.physics2.BoxObstacle;
import edu.nornedor.gdiac.physics2.ObstacleSprite;
import edu.nornedor.gdiac.physics2.PolygonObstacle;

/**
 * A static level obstacle, built either as a unit box or as a polygon.
 */
public class ObstacleModel extends ObstacleSprite{

    /**
     * Creates a static unit box obstacle.
     *
     * @param points    Position of the box; the first two values are used
     * @param units     Pixels per Stage unit
     * @param settings  JsonValue of obstacle settings
     * @param angle     Rotation angle of the box
     */
    public ObstacleModel(float [] points, float units, JsonValue settings, float angle){
        // Settings must hold a tile entry, because JsonValue.getFloat without a default throws
        // when the key is absent.
        settings.getFloat("tile");
        obstacle = new BoxObstacle(points[0], points[1], 1, 1);
        obstacle.setBodyType(BodyDef.BodyType.StaticBody);
        obstacle.setDensity(settings.getFloat("density", 0));
        obstacle.setFriction(settings.getFloat("friction", 0));
        obstacle.setRestitution(settings.getFloat("restitution", 0));
        obstacle.setAngle(angle);
        obstacle.setPhysicsUnits(units);
        obstacle.setUserData(this);
        Filter platform = new Filter();
        // Category bit 2 with mask 7 (binary 111) lets this body touch categories 1, 2 and 4.
        // Box2D still needs the other fixture's mask to include bit 2 before the two collide.
        platform.categoryBits = 2;
        platform.maskBits = 7;
        obstacle.setFilterData(platform);
        debug = ParserUtils.parseColor(settings.get("debug"), Color.WHITE);

        // The mesh is a square of side units centered on the body origin, which matches the 1 by 1
        // box in pixels; with units 64 it spans -32 to 32 on each axis.
        this.mesh.set(-units/2.0f, -units/2.0f, units, units);
    }

    /**
     * Works like the box version but is polygonal and unrotated: points is a flat x,y array used
     * for the triangulated mesh and passed unchanged as the physics shape.
     */
    public ObstacleModel(float [] points, float units, JsonValue settings, Vector2 bodyPos){
        settings.getFloat("tile");
        Poly2 poly = new Poly2();
        PolyTriangulator tri = new PolyTriangulator();
        tri.set(points);
        tri.calculate();
        tri.getPolygon(poly);
        obstacle = new PolygonObstacle(points, bodyPos.x, bodyPos.y );
        obstacle.setBodyType(BodyDef.BodyType.StaticBody);
        obstacle.setDensity(settings.getFloat("density", 0));
        obstacle.setFriction(settings.getFloat("friction", 0));
        obstacle.setRestitution(settings.getFloat("restitution", 0));
        obstacle.setPhysicsUnits(units);
        obstacle.setUserData(this);
        Filter platform = new Filter();
        platform.categoryBits = 2;
        platform.maskBits = 7;
        obstacle.setFilterData(platform);
        debug = ParserUtils.parseColor(settings.get("debug"), Color.WHITE);
        // The triangulated polygon shares the physics coordinates of points, so scaling by units
        // turns it into pixel coordinates for drawing.
        poly.scl(units);
        this.mesh.set(poly, units, units);

    }
    public ObstacleModel(float [] points, float units, JsonValue settings, Vector2 bodyPos, float angle){
        settings.getFloat("tile");

        Poly2 poly = new Poly2();
        PolyTriangulator tri = new PolyTriangulator();
        tri.set(points);
        tri.calculate();
        tri.getPolygon(poly);

        obstacle = new PolygonObstacle(points, bodyPos.x, bodyPos.y );
        obstacle.setBodyType(BodyDef.BodyType.StaticBody);
        obstacle.setDensity(settings.getFloat("density", 0));
        obstacle.setFriction(settings.getFloat("friction", 0));
        obstacle.setRestitution(settings.getFloat("restitution", 0));
        obstacle.setPhysicsUnits(units);
        obstacle.setUserData(this);
        Filter platform = new Filter();
        platform.categoryBits = 2;
        platform.maskBits = 7;
        obstacle.setFilterData(platform);
        obstacle.setAngle(angle);
        debug = ParserUtils.parseColor(settings.get("debug"), Color.WHITE);

        poly.scl(units);
        this.mesh.set(poly, units, units);

    }





}
