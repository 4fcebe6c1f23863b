package edu.nornedor.cis3152.pirat.entity_object;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;

import edu.nornedor.gdiac.physics2.BoxObstacle;
import edu.nornedor.gdiac.physics2.Obstacle;
import edu.nornedor.gdiac.physics2.ObstacleSprite;
import edu.nornedor.gdiac.physics2.WheelObstacle;

/**
 * A traversable rope hanging from two anchor points.
 */
public class RopeOld extends ObstacleGroup {
    private Vector2 startPos;
    private Vector2 endPos;
    /** A physics obstacle to use as an anchor point */
    private Obstacle startObstacle;
    private Vector2 offset;
    private Obstacle finishObstacle;

    /** The first anchor */
    private WheelObstacle start;
    /** The second anchor */
    private WheelObstacle finish;
    /** The vector from the start anchor to the second anchor */
    protected Vector2 dimension;
    /** The size of a single link */
    protected Vector2 planksize;
    /** The size of a single link */
    protected float linksize;
    /** The spacing between adjacent links */
    protected float spacing;

    /** Whether the links run from right to left */
    protected boolean isMountRightmost;


    /**
     * Creates a new bridge with no dimension
     */
    public RopeOld() {
        startObstacle = null;
        offset = null;
        finishObstacle = null;
        start = null;
        finish = null;
        linksize = 1.0f;
        spacing = 0.0f;
        isMountRightmost = false;
    }

    /**
     * Creates a new bridge with the given dimensions.
     *
     * @param units  The physics scale
     * @param startPos  The coordinates of the bridge's first anchor
     * @param endPos The coordinates of the bridge's second anchor
     * @param links The number of links to use
     */
    public RopeOld(float units, Vector2 startPos, Vector2 endPos, int links) {
        // Records whether the rope runs leftward, which decides on which side of each link the
        // joints attach.
        if (startPos.x > endPos.x) {
            isMountRightmost = true;
        }
        float x0 = startPos.x;
        float y0 = startPos.y;

        // Each link gets an equal share of the anchor-to-anchor distance, so four links across a
        // span of 2 units are 0.5 long each; zero links divides by zero.
        float lw = (endPos.cpy().dst(startPos))/(links);

        float lh = 0.125f;

        this.planksize = new Vector2(lw, lh);
        this.linksize = planksize.x;
        this.dimension = endPos.cpy().sub(startPos);
        Vector2 norm = new Vector2(dimension);
        norm.nor();

        Color color  = Color.WHITE;
        float density = 1.0f;

        planksize.x = linksize;

        Vector2 pos = new Vector2();
        for (int ii = 0; ii < links; ii++) {
            // Find the new position and transform
            float t = ii*(linksize+spacing)+linksize/2.0f;
            pos.set(norm);
            pos.scl(t);
            pos.add(x0, y0);


            // Create the plank
            BoxObstacle plank = new BoxObstacle(pos.x, pos.y, planksize.x, planksize.y);
            plank.setName("plank"+ii);

            plank.setDensity(density);
            plank.setPhysicsUnits(units);

            // Create the sprite associated with the plank
            ObstacleSprite sprite = new ObstacleSprite(plank);
            sprite.setDebugColor(color);
            sprites.add(sprite);
        }
    }

    /**
     * Builds a rope whose first end follows an obstacle at the given offset from that obstacle's
     * position, instead of a fixed pin.
     */
    public RopeOld(float units, ObstacleSprite startAttachment, Vector2 mountPt, int links, Vector2 offset) {
        startObstacle = startAttachment.getObstacle();
        // The offset is copied because createJoints later reuses it as the local anchor on the
        // attached body.
        this.offset = offset.cpy();
        Vector2 startPos = startObstacle.getPosition().cpy().add(offset);
        Vector2 endPos = mountPt.cpy();
        if (startPos.x > endPos.x) {
            isMountRightmost = true;
        }
        float x0 = startPos.x;
        float y0 = startPos.y;

        float lw = (endPos.cpy().dst(startPos))/(links);

        float lh = 0.125f;

        this.planksize = new Vector2(lw, lh);
        this.linksize = planksize.x;
        this.dimension = endPos.cpy().sub(startPos);
        Vector2 norm = new Vector2(dimension);
        norm.nor();

        Color color  = Color.WHITE;
        float density = 1.0f;

        planksize.x = linksize;

        Vector2 pos = new Vector2();
        for (int ii = 0; ii < links; ii++) {
            // Find the new position and transform
            float t = ii*(linksize+spacing)+linksize/2.0f;
            pos.set(norm);
            pos.scl(t);
            pos.add(x0, y0);


            // Create the plank
            BoxObstacle plank = new BoxObstacle(pos.x, pos.y, planksize.x, planksize.y);
            plank.setName("plank"+ii);

            plank.setDensity(density);
            plank.setPhysicsUnits(units);

            // Create the sprite associated with the plank
            ObstacleSprite sprite = new ObstacleSprite(plank);
            sprite.setDebugColor(color);
            sprites.add(sprite);
        }
    }


	@Override
    protected boolean createJoints(World world) {
        // At least one link is required, since the first and last links are read without checking.
        assert sprites.size > 0;

        // First pin at the start of the rope
        Vector2 anchor1 = new Vector2();
        Vector2 anchor2 = new Vector2(-linksize/2.0f, 0.0f);
        if (isMountRightmost) {
            anchor2 = new Vector2(linksize/2.0f, 0.0f);
        }

        Obstacle obs = sprites.get(0).getObstacle();
        // The first pin sits half a link behind the first link's centre, on the side the rope
        // starts from.
        Vector2 pos  = obs.getPosition();
        if (isMountRightmost) {
            pos.x += linksize/2;
        } else {
            pos.x -= linksize/2;
        }
        RevoluteJointDef jointDef = new RevoluteJointDef();
        // When attached to an obstacle, no start pin is made, so deactivatePhysics only removes
        // the pin that exists.
        if (startObstacle != null){
            jointDef.bodyA = startObstacle.getBody();
            jointDef.localAnchorA.set(offset);
        }
        else{
            start = new WheelObstacle(pos.x, pos.y, 0.1f);
            start.setName("pin0");

            start.setDensity(1);
            start.setBodyType(BodyDef.BodyType.StaticBody);

            start.activatePhysics(world);

            jointDef.bodyA = start.getBody();
            jointDef.localAnchorA.set(anchor1);

        }
        jointDef.bodyB = obs.getBody();
        jointDef.localAnchorB.set(anchor2);
        jointDef.collideConnected = false;

        Joint joint = world.createJoint(jointDef);
        joints.add(joint);

        // Go through the intermediate links
        anchor1.x =  linksize/2.0f;
        if (isMountRightmost) {
            anchor1.x = -linksize/2.0f;
        }

        for (int ii = 0; ii < sprites.size-1; ii++) {
            jointDef = new RevoluteJointDef();

            obs = sprites.get(ii).getObstacle();
            Obstacle next = sprites.get(ii+1).getObstacle();
            jointDef.bodyA = obs.getBody();
            jointDef.bodyB = next.getBody();
            jointDef.localAnchorA.set(anchor1);
            jointDef.localAnchorB.set(anchor2);
            jointDef.collideConnected = false;

            joint = world.createJoint(jointDef);
            joints.add(joint);
        }

        // And finally create the endpoint
        Obstacle last = (sprites.get(sprites.size-1)).getObstacle();
        pos  = last.getPosition();

		if (isMountRightmost) {
			pos.x -= linksize / 2;
		} else {
			pos.x += linksize / 2;
		}

        finish = new WheelObstacle(pos.x, pos.y, 0.1f);
        finish.setName("pin1");
        finish.setDensity(1);
        finish.setBodyType(BodyDef.BodyType.StaticBody);
        finish.activatePhysics(world);

        // The end pin is a point, so its own anchor is its centre.
        anchor2.x =  0;
        // This reuses the last joint definition, so collideConnected stays false as set in the
        // loop.
        jointDef.bodyA = last.getBody();
        jointDef.bodyB = finish.getBody();
        jointDef.localAnchorA.set(anchor1);
        jointDef.localAnchorB.set(anchor2);
        joint = world.createJoint(jointDef);
        joints.add(joint);

        return true;
    }

    /**
     * Removes this rope from the physics world
     *
     * Note that this method also destroys the anchor pins created by this rope.
     *
     * @param world  Reference to the Box2D world
     */
    @Override
    public void deactivatePhysics(World world) {
        // The pins are not among the sprites, so they are removed separately here.
        super.deactivatePhysics(world);
		if (start != null)
        	start.deactivatePhysics(world);
		if (finish != null)
        	finish.deactivatePhysics(world);
    }

    /**
     * Sets the texture for all sprites
     *
     * @param texture The texture for all sprites.
     */
    public void setTexture(Texture texture) {
        for (ObstacleSprite sprite : sprites) {
            sprite.setTexture(texture);
        }
    }


}
