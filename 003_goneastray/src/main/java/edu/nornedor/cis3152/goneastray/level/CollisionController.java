/*
 * Listens to Box2D contacts between the player and level objects and turns them into flags and
 * references that the level reads through getters and resets through setters. beginContact sorts
 * each pair by the bodies' user-data types: scrap, checkpoint, any other player contact (which
 * grounds the player and records platform data), and the unlocked gate. endContact undoes the
 * grounding once contactCount drops to zero. The rayCastCallback finds the nearest ground fixture
 * below a ray, keeping the best fraction in frac, its normal in norm and the ice flag. Because
 * only hits closer than frac are accepted, frac has to be reset through setFrac before each cast.
 */
package edu.nornedor.cis3152.goneastray.level;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.WorldManifold;
import com.badlogic.gdx.utils.ObjectSet;

import edu.nornedor.cis3152.goneastray.AudioController;
import edu.nornedor.cis3152.goneastray.level.obstacles.CheckpointModel;
import edu.nornedor.cis3152.goneastray.level.obstacles.GravityObstacleModel;
import edu.nornedor.cis3152.goneastray.level.obstacles.IceObstacleModel;
import edu.nornedor.cis3152.goneastray.level.obstacles.LaserModel;
import edu.nornedor.cis3152.goneastray.level.obstacles.ScrapModel;
import edu.nornedor.gdiac.physics2.ObstacleSprite;
import edu.nornedor.gdiac.physics2.PolygonObstacle;

/**
 * Class that handles collision
 */
public class CollisionController implements ContactListener {

    /**
     * Supplies the scrap list, which is checked for the last remaining scrap, and the goal door,
     * which is unlocked and animated here.
     */
    private LevelModel levelModel;

    /**
     * Set when the last scrap is touched; cleared when any player-scrap contact ends.
     */
    private boolean scrapCollide;

    /**
     * Set when the player touches the last remaining scrap; the gate contact counts toward finish
     * only after this.
     */
    private boolean unlock;

    /**
     * Set when the unlocked gate is touched; it is cleared only through setFinish.
     */
    private boolean finish;
    /**
     * whether it hits ice
     */
    private boolean ice;
    /**
     * callback
     */
    public RayCastCallback rayCastCallback;

    /**
     * fraction distance
     */
    private float frac;

    /**
     * A single vector changed in place; getNorm hands out this same instance.
     */
    private Vector2 norm;

    /**
     * Set by any laser contact with the player; cleared only through setFailed.
     */
    private boolean failed;

    /**
     * Counts player contacts begun, excluding scrap and checkpoint, minus those ended. Grounding
     * is released only at zero.
     */
    private int contactCount;

    /**
     * Stored in the platform body's local frame, so it follows that body's rotation and
     * translation. It is computed once, when the contact begins.
     */
    private Vector2 localOffset = new Vector2();  // Player's position relative to the platform

    /**
     * Holds the non-player fixture of each current player contact.
     */
    protected ObjectSet<Fixture> sensorFixtures;

    /**
     * Set by the first gravity-obstacle contact, after which contactorientation and contactside
     * are not recomputed until setLock(false).
     */
    private boolean rotatelock = false;

    /**
     * Set on the end of every player contact; cleared only through setGravityStart.
     */
    private boolean gravityStart = false;

    /**
     * A single flag rather than a count, so the end of any ground_sensor contact clears it.
     */
    private boolean standing = false;

    /**
     * Replaced by each new player contact and not cleared when a contact ends.
     */
    private Body platformBody;  // The current platform the player is standing on

    /**
     * Reset to 0 whenever a player contact ends; nothing else here changes it.
     */
    public int hold = 0;

    /**
     * Holds a scrap the player touched while others remain; it is not cleared here.
     */
    public ScrapModel scrap_delete;

    /**
     * Holds the last checkpoint reached; it is not cleared here.
     */
    public CheckpointModel collide_checkpoint;

    public void setUnlock(boolean u) {
        this.unlock = u;
    }

    public void setFinish(boolean f) {
        this.finish = f;
    }

    public void setFrac(float f) {
        this.frac = f;
    }

    public void setFailed(boolean f) {
        this.failed = f;
    }

    public void setGravityStart(boolean flag) {this.gravityStart = flag; }

    public boolean getUnlock() {
        return unlock;
    }

    public boolean getFinish() {
        return finish;
    }

    public float getFrac() {
        return frac;
    }

    public Vector2 getNorm() {return norm;}

    public Body getPlatformBody() { return platformBody; }

    public Vector2 getLocalOffset() {return localOffset;}

    public void setLock(boolean lock) { rotatelock = lock;}

    public boolean getFailed() {
        return failed;
    }

    public boolean getIce() {
        return ice;
    }

    public boolean getGravityStart() {return gravityStart; }

    public boolean getStanding() {
        return standing;
    }

    public CollisionController(LevelModel levelModel) {
        this.sensorFixtures = new ObjectSet<Fixture>();
        this.levelModel = levelModel;
        unlock = false;
        finish = false;
        failed = false;
        // Box2D reports ray fractions from 0 to 1, so a starting value of 2 lets the first hit
        // through.
        frac = 2f;
        norm = new Vector2();
        ice = false;
        contactCount = 0;
        rayCastCallback = new RayCastCallback() {
            @Override
            public float reportRayFixture(Fixture fixture, Vector2 v1, Vector2 v2, float f) {
                // Returning -1 makes Box2D ignore this fixture and keep going; returning f clips
                // the ray so that later reports must be closer.
                if (fixture == null || f >= frac) {
                    return -1;
                }
                Body bd = fixture.getBody();
                // Every body's user data is cast to ObstacleSprite, and any other type throws
                // here.
                ObstacleSprite bd1 = (ObstacleSprite) bd.getUserData();
                if (bd1 instanceof PlayerModel) {
                    return -1;
                } else if (bd1 instanceof ScrapModel) {
                    return -1;
                } else if (bd1 instanceof CheckpointModel) {
                    // A checkpoint points norm straight up but is still rejected, so frac and ice
                    // stay unchanged.
                    norm.set(new Vector2(0, 1));
                    return -1;
                } else if (bd1 instanceof GateModel) {
                    return -1;
                } else if (fixture.getFilterData().categoryBits != 0x0002) {
                    return -1;
                } else if (bd1 instanceof LaserModel) {
                    return -1; // avoid laser when grounding

                } else {
                    // ice and norm describe the closest accepted hit so far, because each accepted
                    // hit clips the ray.
                    if (bd1 instanceof IceObstacleModel) { ice = true; } else { ice = false; }
                    frac = f;
                    // While the ground sensor reports standing, norm keeps its earlier value and
                    // only frac updates.
                    if(!standing) {norm.set(v2);}
                    return f;
                }
            }
        };
    }

    @Override
    public void beginContact(Contact contact) {
        Fixture fix1 = contact.getFixtureA();
        Fixture fix2 = contact.getFixtureB();

        Body body1 = fix1.getBody();
        Body body2 = fix2.getBody();

        // Either fixture can be the ground sensor, so both sides are checked.
        if (fix2.isSensor() && (fix2.getUserData() instanceof String) && fix2.getUserData().equals("ground_sensor")) {
            standing = true;
        }
        if (fix1.isSensor() && (fix1.getUserData() instanceof String) && fix1.getUserData().equals("ground_sensor")) {
            standing = true;
        }
        // Any exception while sorting the pair is printed and the rest of this contact is skipped,
        // so the world step goes on.
        try {
            ObstacleSprite bd1 = (ObstacleSprite) body1.getUserData();
            ObstacleSprite bd2 = (ObstacleSprite) body2.getUserData();
            // Check for collision between player and scrap
            if ((bd1 instanceof ScrapModel && bd2 instanceof PlayerModel) ||
                    (bd1 instanceof PlayerModel && bd2 instanceof ScrapModel)) {
                // check if the player is close enough to the scrap
                Vector2 body1Position = bd1.getObstacle().getPosition();
                Vector2 body2Position = bd2.getObstacle().getPosition();
                body2Position.sub(body1Position);
                // Only pairs whose body centres are less than 2 world units apart count.
                if (body2Position.len() < 2) {
                    // unlock the door if all the scraps are collected
                    if (levelModel.scrap.size() == 1) {
                        this.unlock = true;
                        scrapCollide = true;
                        levelModel.goalDoor.setUnlocked(true);
                    } else {
                        scrap_delete = (bd1 instanceof ScrapModel) ? ((ScrapModel) bd1) : ((ScrapModel) bd2);
                    }
                }
            } // Check for collision between player and checkpoint
            else if ((bd1 instanceof CheckpointModel && bd2 instanceof PlayerModel) ||
                    (bd1 instanceof PlayerModel && bd2 instanceof CheckpointModel)) {
                // check if the player is close enough to the checkpoint
                Vector2 body1Position = bd1.getObstacle().getPosition();
                Vector2 body2Position = bd2.getObstacle().getPosition();
                body2Position.sub(body1Position);
                if (body2Position.len() < 2) {
                    // The checkpoint is marked reached as soon as the player is near it.
                    collide_checkpoint = (bd1 instanceof CheckpointModel) ? ((CheckpointModel) bd1) : ((CheckpointModel) bd2);
                    collide_checkpoint.setReached(true);
                }
            } // Check for collision between player and obstacle
            else if ((bd1 instanceof PlayerModel && !(bd2 instanceof PlayerModel)) ||
                    (!(bd1 instanceof PlayerModel) && bd2 instanceof PlayerModel)) {
                // This branch takes every other player contact, including lasers, walls and the
                // gate.
                PlayerModel avatar;
                if (bd1 instanceof PlayerModel) {
                    avatar = (PlayerModel) bd1;
                    if (bd2 instanceof LaserModel)  {
                        // A laser still falls through to the grounding below, so it also counts as
                        // a contact.
                        failed = true;
                        // laser hit player
                        AudioController.getInstance().playLaserSound();
                    }
                } else {
                    avatar = (PlayerModel) bd2;
                    if (bd1 instanceof LaserModel) {
                        failed = true;
                        AudioController.getInstance().playLaserSound();
                    }
                }
                // Any counted contact grounds the player, whichever side was touched.
                avatar.setGrounded(true);
                // Every touching contact is counted, so grounding is cleared only when the last
                // one ends.
                sensorFixtures.add(avatar == bd1 ? fix2 : fix1); // Could have more than one ground
                contactCount++;

                // Remember the contact normal
                WorldManifold manifold = contact.getWorldManifold();
                // This is the normal Box2D computes for this contact.
                avatar.setLastNormal(manifold.getNormal());

                // Ice contacts leave applyGravity as it was.
                if (!(bd1 instanceof IceObstacleModel) && !(bd2 instanceof IceObstacleModel)) {
                    avatar.setApplyGravity(false);
                }

                // Positionally anchor player to the platform.
                Body playerBody;
                if (bd1 instanceof PlayerModel) {
                    playerBody = body1;
                    platformBody = body2;
                } else {
                    playerBody = body2;
                    platformBody = body1;
                }
                // Converts the player's world position into the platform's local frame.
                this.localOffset.set(platformBody.getLocalPoint(playerBody.getPosition()));

                // Runs only for the first gravity-obstacle contact after the lock was released.
                if (!rotatelock && (bd1 instanceof GravityObstacleModel || bd2 instanceof GravityObstacleModel)) {

                    // For example, a ground normal pointing up (angle π/2) on an unrotated
                    // platform gives an orientation of 0.
                    avatar.contactorientation = avatar.getGroundNormal().angleRad()- (float)Math.PI / 2 - platformBody.getAngle();
                    rotatelock = true;

                    // Determine the initial contact side
                    if (platformBody != null) {
                        // Use the contact point to determine which side was hit
                        GravityObstacleModel platform;
                        if (bd1 instanceof GravityObstacleModel) {
                            platform = (GravityObstacleModel) bd1;
                        } else {
                            platform = (GravityObstacleModel) bd2;
                        }
                        // collisionNormal holds the first world contact point of the manifold.
                        Vector2 collisionNormal = contact.getWorldManifold().getPoints()[0];
                        Vector2 platformPosition = platform.getObstacle().getPosition();
                        ((PolygonObstacle) platform.getObstacle()).getBounds();

                        Rectangle bounds = ((PolygonObstacle) platform.getObstacle()).getBounds();
                        float width = bounds.getWidth();
                        float height = bounds.getHeight();

                        // Get contact point relative to platform center
                        Vector2 relativePos = new Vector2(collisionNormal).sub(platformPosition);

                        // Account for platform rotation
                        float platformAngle = platform.getObstacle().getAngle();
                        // Rotating by the negative platform angle moves the point into the
                        // platform's unrotated frame.
                        float cosAngle = (float) Math.cos(-platformAngle);
                        float sinAngle = (float) Math.sin(-platformAngle);

                        // Rotate the relative position vector
                        float rotatedX = relativePos.x * cosAngle - relativePos.y * sinAngle;
                        float rotatedY = relativePos.x * sinAngle + relativePos.y * cosAngle;

                        // Normalize the rotated position
                        float normalizedX = rotatedX / (width / 2);  // Assuming width is the platform's size in X-axis
                        float normalizedY = rotatedY / (height / 2); // Assuming height is the platform's size in Y-axis

                        // Determine side from normalized position
                        if (Math.abs(normalizedX) > Math.abs(normalizedY)) {
                            // Right gives π/2, left 3π/2, top π and bottom 0.
                            avatar.contactside = normalizedX > 0 ? (float) Math.PI / 2 : (float) (3 * Math.PI / 2);
                        } else {
                            avatar.contactside = normalizedY > 0 ? (float) Math.PI : 0;
                        }
                    }
                }
            }

            /** Check whether touches the goal */
            if (unlock && ((bd1 instanceof PlayerModel && bd2 instanceof GateModel)
                    || (bd1 instanceof GateModel && bd2 instanceof PlayerModel))) {
                // open up the door
                levelModel.goalDoor.currFrame = levelModel.goalDoor.currAnimation.getKeyFrame(
                        levelModel.goalDoor.animationTime, false);
                // The gate contact also went through the player branch above, so it is counted as
                // a contact as well.
                finish = true;
            }
        } catch (Exception e) {
            // The stack trace is printed and the contact is otherwise ignored.
            e.printStackTrace();
        }
    }

    @Override
    public void endContact(Contact contact) {
        Fixture fix1 = contact.getFixtureA();
        Fixture fix2 = contact.getFixtureB();
        Body body1 = fix1.getBody();
        Body body2 = fix2.getBody();
        // User data is read as Object and tested with instanceof, so nothing is cast here.
        Object bd1 = body1.getUserData();
        Object bd2 = body2.getUserData();

        if (fix2.isSensor() && (fix2.getUserData() instanceof String) && fix2.getUserData().equals("ground_sensor")) {
            standing = false;
        }
        if (fix1.isSensor() && (fix1.getUserData() instanceof String) && fix1.getUserData().equals("ground_sensor")) {
            standing = false;
        }

        if ((bd1 instanceof PlayerModel && !(bd2 instanceof PlayerModel)) ||
                (!(bd1 instanceof PlayerModel) && bd2 instanceof PlayerModel)) {
            PlayerModel avatar;
            if (bd1 instanceof PlayerModel) {
                avatar = (PlayerModel) bd1;
            } else {
                avatar = (PlayerModel) bd2;
            }
            // Drops the non-player fixture of the contact that ended.
            sensorFixtures.remove(avatar == bd1 ? fix2 : fix1);
            // Scrap and checkpoint begins never added to the count, so their ends do not subtract;
            // the check for a count above zero keeps it from going negative.
            if (contactCount > 0 && !(bd1 instanceof ScrapModel || bd2 instanceof ScrapModel
                    || bd1 instanceof CheckpointModel || bd2 instanceof CheckpointModel)) {
                contactCount--;
            }

            // Also runs when a scrap or checkpoint contact ends while the count is already zero.
            if (contactCount == 0) {
                avatar.setGrounded(false);
                avatar.setApplyGravity(true);
                avatar.getObstacle().setLinearDamping(0);
                avatar.setNormalizetime(0);
            }
            // Both are reset on every player contact end, even if other contacts remain.
            gravityStart = true;
            hold = 0;
        }
        // Unregister collision between player and scrap
        if ((bd1 instanceof ScrapModel && bd2 instanceof PlayerModel) ||
                (bd1 instanceof PlayerModel && bd2 instanceof ScrapModel)) {
            // Any player-scrap contact ending clears this, not just the last scrap's.
            scrapCollide = false;
        }
    }

    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {}

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {}
}
