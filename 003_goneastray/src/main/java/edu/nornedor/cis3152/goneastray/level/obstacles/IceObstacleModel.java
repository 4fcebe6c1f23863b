package edu.nornedor.cis3152.goneastray.level.obstacles;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Model class for an ice obstacle.
 *
 * The physics can be any shape. However, the image is a rectangle (or more precisely, a rectangle sprite).
 */
public class IceObstacleModel extends ObstacleModel {


    /**
     * Creates a new ice obstacle with the physics shape at the given origin.
     *
     * The physics shape is specified as a list of vertices forming the polygon.
     *
     * @param points   The polygon vertices
     * @param units The drawing scale
     * @param settings  The object settings
     * @param angle    The rotation angle
     */
    public IceObstacleModel(float[] points, float units, JsonValue settings, float angle) {
        super(points,units,settings,angle);
    }

    /**
     * Creates a new ice obstacle with the physics shape at the given origin.
     *
     * The physics shape is specified as a list of vertices forming the polygon.
     *
     * @param points  The polygon vertices
     * @param units   The drawing scale
     * @param settings  The object settings
     * @param bodyPos The body position
     * @param angle   The rotation angle
     */
    public IceObstacleModel(float[] points, float units, JsonValue settings, Vector2 bodyPos, float angle) {
        super(points,units,settings,bodyPos,angle);
    }
}
