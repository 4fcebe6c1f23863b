package edu.nornedor.cis3152.physics.aiutils;

import com.badlogic.gdx.ai.utils.Collision;
import com.badlogic.gdx.ai.utils.Ray;
import com.badlogic.gdx.ai.utils.RaycastCollisionDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

import edu.nornedor.cis3152.physics.models.TileSystem;

/**
 * Casts gdx-ai rays into the Box2D world. Only wall tiles block a ray: the rays start inside the
 * walker's own body and other walkers, groceries and the cart move out of the way.
 */
public class Box2dRaycastCollisionDetector implements RaycastCollisionDetector<Vector2> {

    /** The most rays kept for debug drawing */
    private static final int MAX_RAYS = 256;

    /** Every ray tested lately (copies, in physics units), for debug drawing */
    public static Array<Ray<Vector2>> rays = new Array<>();

    /** The world the rays are cast in */
    private final World world;

    public Box2dRaycastCollisionDetector(World world) {
        this.world = world;
    }

    /** Half the width of the walkers' bodies: a shortcut must be clear this far on each side */
    private static final float HALF_WIDTH = 0.35f;

    /**
     * Whether a wall blocks the ray, or a parallel ray on either side of it, so a body can follow
     * a clear ray without catching a wall corner.
     */
    @Override
    public boolean collides(Ray<Vector2> ray) {
        if (findCollision(null, ray)) {
            return true;
        }
        // The unit direction is turned 90 degrees counter-clockwise and scaled. Example: a ray
        // from (0, 0) to (4, 0) gives side (0, 0.35), so the extra rays run along y = 0.35 and y =
        // -0.35.
        Vector2 side = ray.end.cpy().sub(ray.start).nor().rotate90(1).scl(HALF_WIDTH);
        Ray<Vector2> shifted = new Ray<Vector2>(ray.start.cpy().add(side), ray.end.cpy().add(side));
        if (findCollision(null, shifted)) {
            return true;
        }
        shifted.set(ray.start.cpy().sub(side), ray.end.cpy().sub(side));
        return findCollision(null, shifted);
    }

    @Override
    public boolean findCollision(final Collision<Vector2> outputCollision, Ray<Vector2> inputRay) {
        if (rays.size >= MAX_RAYS) {
            // removeRange is inclusive: at 256 rays, indices 0 to 127 go, which drops the oldest
            // 128.
            rays.removeRange(0, rays.size / 2 - 1);
        }
        rays.add(new Ray<Vector2>(inputRay.start.cpy(), inputRay.end.cpy()));
        // Box2D cannot cast a ray of zero length
        if (inputRay.start.epsilonEquals(inputRay.end, 1e-6f)) {
            return false;
        }
        // An array, because the anonymous callback can only write through an effectively final
        // variable.
        final boolean[] hit = {false};
        RayCastCallback callback = new RayCastCallback() {
            @Override
            public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
                // Returning -1 makes Box2D skip this fixture and keep the ray at full length.
                if (!(fixture.getBody().getUserData() instanceof TileSystem.TileData)) {
                    // Not a wall: ignore it and go on
                    return -1;
                }
                hit[0] = true;
                if (outputCollision != null) {
                    outputCollision.set(point.cpy(), normal.cpy());
                }
                // Clip the ray here, so the closest wall is reported last
                return fraction;
            }
        };
        // The callback runs for every fixture the ray crosses before rayCast returns, so hit[0] is
        // final here.
        world.rayCast(callback, inputRay.start, inputRay.end);
        return hit[0];
    }
}
