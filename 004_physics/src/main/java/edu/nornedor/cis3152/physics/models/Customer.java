package edu.nornedor.cis3152.physics.models;

import com.badlogic.gdx.ai.pfa.GraphPath;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Timer;

import edu.nornedor.cis3152.physics.aiutils.NavNode;
import edu.nornedor.cis3152.physics.controllers.CollisionController;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.graphics.SpriteSheet;
import edu.nornedor.gdiac.physics2.ObstacleSprite;
import edu.nornedor.gdiac.physics2.WheelObstacle;

public class Customer extends ObstacleSprite {

    /** JSON for the customer */
    private final JsonValue data;

    public float soundCooldown = 0;

    /** The customer's type (Normal, Angry, Crowd, Thief) */
    private int type;


    /** Which index of our path are we at */
    public int PathIndex = 0;

    /** What path we are currently following */
    public GraphPath<NavNode> Path = null;

    /**  What position in the world we are running to */
    public Vector2 Target = null;

    public float pathCooldown = 0;


    public float idle = 3.0f;

    //Whether a customer has some grocery or not
    private boolean hasGrocery;

    /** Does it have a crowd number, if so its this number, else -1 */
    private int crowdNumber;

    /** Animation sprite for customer */
    private SpriteSheet animationSheet;
    private SpriteSheet animationSheetIdle;
    private float frameTimer = 0;
    private final float frameDuration = .1f;

    private boolean isIdle;

    /** FOR COLLISION */
    public boolean collided;

    public boolean drawCollided;
    public float collision;
    /** Texture to draw when idle */
    private Texture idleReact;
    /** Texture to draw when collided */
    private Texture collisionReact;

    /**
     * Only swaps the sprite sheet when the idle state actually changes, so repeated calls with the
     * same value keep the current sheet and its frame.
     */
    public void setIdle(boolean b) {
        if (b && !isIdle) {
            setSpriteSheet(animationSheetIdle);
        }

        if (!b && isIdle) {
            setSpriteSheet(animationSheet);
        }
        isIdle = b;
    }

    public boolean isIdle() {
        return isIdle;
    }

    /**
     * Creates a customer with input position
     * */
    public Customer(float units, JsonValue data, Vector2 pos, Vector2 vel, int type, SpriteSheet animationSheet, SpriteSheet animationSheetIdle, Texture collisionReact, Texture idleReact) {
        this.data = data;
        float size = this.data.getFloat("size", 1.0f);
        this.type = type;
        this.crowdNumber = -1;
        this.animationSheet = animationSheet;
        this.collided = false;
        this.drawCollided = false;

        this.collisionReact = collisionReact;

        this.animationSheetIdle = animationSheetIdle;

        this.idleReact = idleReact;

        setSpriteSheet(this.animationSheet);
        // The physics body is a circle of radius size/3, smaller than the drawn width (size), so
        // customers can overlap visually before their bodies touch.
        this.obstacle = new WheelObstacle(pos.x, pos.y, size/3);
        this.obstacle.setDensity(this.data.getFloat("density", 1.0f));
        this.obstacle.setFriction(0);
        this.obstacle.setPhysicsUnits(units);
        this.obstacle.setGravityScale(0);
        this.obstacle.setLinearVelocity(vel);

        Filter filter = new Filter();
        filter.categoryBits = (short) CollisionController.CollisionLayers.CUSTOMER.getValue();
        // Customers never collide with other customers; every other layer in the default mask
        // stays enabled.
        filter.maskBits &= ~(short) CollisionController.CollisionLayers.CUSTOMER.getValue();
        obstacle.setFilterData(filter);

        // User data points back to this customer so collision callbacks can recover it from the
        // body.
        this.obstacle.setUserData(this);
        this.obstacle.setName("customer");

        // --- Scale mesh to maintain aspect ratio ---
        float regionWidth = animationSheet.getRegionWidth();
        float regionHeight = animationSheet.getRegionHeight();
        // Height over width; e.g. a 64x96 region gives 1.5, so a size 1 customer at 32 units is
        // drawn 32 wide and 48 tall.
        float aspect_ratio = regionHeight / regionWidth;

        float pixelSize = size * units;
        float width = pixelSize;
        float height = width * aspect_ratio;

        mesh.set(-width/2f, -height/2f, width, height);

        hasGrocery = false;
    }

    @Override
    public void draw(SpriteBatch batch) {
        // Thinking bubble while idle
        if (isIdle && idleReact != null) {
            float units = obstacle.getPhysicsUnits();
            float worldX = obstacle.getX() * units;
            float worldY = obstacle.getY() * units;
            float reactionSizeX = 0.75f * units;
            float reactionSizeY = 0.9f * units;
            batch.draw(
                idleReact,
                worldX + 30 - reactionSizeX / 2,
                worldY + 35 - reactionSizeY / 2,
                reactionSizeX,
                reactionSizeY
            );
        }

        // Flip the sheet so customers are not drawn upside down
        if (!getSpriteSheet().isFlipY()) {
            // The flip only runs once per sheet, since later calls see isFlipY already true; a
            // newly swapped sheet is flipped on its next draw.
            getSpriteSheet().flip(false, true);
        }


        // Collided is consumed here, so each collision schedules one timer; a second collision
        // inside the 3 seconds schedules another, and the first timer may clear the bubble early.
        if (this.collided) {
            this.drawCollided = true;
            this.collided = false;
            float delay = 3; // seconds
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    // This code runs after the delay
                    drawCollided = false;
                }
            }, delay);
        }

        if (this.drawCollided && collisionReact != null) {
            float units = obstacle.getPhysicsUnits();
            float worldX = obstacle.getX() * units;
            float worldY = obstacle.getY() * units;
            float reactionSize = 0.75f * units;
            batch.draw(
                collisionReact,
                worldX + 25 - reactionSize / 2,
                worldY + 25 - reactionSize / 2,
                reactionSize,
                reactionSize
            );

        }

        // Draw the customer normally
        super.draw(batch);
    }

    public void setType(int num){this.type = num;}

    public int getType(){return this.type;}

    public Vector2 getPosition() {
        return this.obstacle.getPosition();
    }

    /**
     * @return whether the customer has a grocery or not
     */
    public boolean checkHasGrocery() {
        return hasGrocery;
    }

    /**
     * Changes whether a Customer has a grocery or not
     *
     * @param b true if the customer has a grocery, else false
     */
    public void setHasGrocery(boolean b) {
        hasGrocery = b;
    }

    public void setCrowdNumber(int i) {crowdNumber = i;}
    public int getCrowdNumber(){return crowdNumber;}

    public void incrementAnimationSheet() {
        SpriteSheet current = getSpriteSheet();
        // Wraps on the walking sheet's size even when another sheet is current.
        current.setFrame((current.getFrame() + 1) % animationSheet.getSize());
    }

    public void incrementAnimationSheetIdle() {
        SpriteSheet current = getSpriteSheet();
        // The idle sheet is assumed to have exactly 13 frames; a sheet with fewer would be given
        // an out-of-range frame.
        current.setFrame((current.getFrame() + 1) % 13);
    }

    public void updateAnimation(float dt) {
        frameTimer += dt;
        // Advance either the walking or the idle animation sheet
        if (frameTimer >= frameDuration) {
            if (!isIdle) {
                incrementAnimationSheet();
            } else {
                incrementAnimationSheetIdle();
            }

            // Subtracting rather than resetting keeps leftover time, but at most one frame
            // advances per call even after a long dt.
            frameTimer -= frameDuration;
        }
    }

}
