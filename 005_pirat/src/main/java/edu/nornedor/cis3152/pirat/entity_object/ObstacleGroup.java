package edu.nornedor.cis3152.pirat.entity_object;

import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

import edu.nornedor.gdiac.physics2.ObstacleSprite;

/**
 * A group of obstacle sprites held together by joints, such as a rope. The subclass builds the
 * sprites in its constructor and connects them in createJoints once their bodies exist.
 */
public abstract class ObstacleGroup {
    /** The sprites of this group, in creation order */
    protected Array<ObstacleSprite> sprites = new Array<>();
    /** The joints this group made and still owns */
    protected Array<Joint> joints = new Array<>();

    /**
     * Connects the sprites of this group. Called by activatePhysics after every body exists.
     *
     * @param world Box2D world to store joints
     * @return true if the joints were created
     */
    protected abstract boolean createJoints(World world);

    /**
     * Creates the bodies of every sprite, then the joints between them.
     *
     * @param world Box2D world to store the bodies
     * @return true if every body and joint was created
     */
    public boolean activatePhysics(World world) {
        // Every body must exist before createJoints runs, since a joint needs the bodies at both
        // ends.
        for (ObstacleSprite sprite : sprites) {
            sprite.getObstacle().activatePhysics(world);
        }
        return createJoints(world);
    }

    /**
     * Destroys the joints of this group, then the bodies of its sprites. Joints go first, since
     * Box2D frees a body's joints together with the body.
     *
     * @param world Box2D world that stores the bodies
     */
    public void deactivatePhysics(World world) {
        // Only joints the world still holds are destroyed. One that Box2D already freed along with
        // a body must not be destroyed again.
        Array<Joint> live = new Array<>();
        world.getJoints(live);
        for (Joint joint : joints) {
            if (live.contains(joint, true)) {
                world.destroyJoint(joint);
            }
        }
        // Cleared so a second deactivate does not touch these joints again, and a later activate
        // starts with no joints.
        joints.clear();
        for (ObstacleSprite sprite : sprites) {
            sprite.getObstacle().deactivatePhysics(world);
        }
    }

    /** @return the sprites of this group */
    public Array<ObstacleSprite> getSprites() {
        return sprites;
    }
}
