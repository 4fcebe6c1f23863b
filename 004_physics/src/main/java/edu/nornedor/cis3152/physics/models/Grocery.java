/*
 * Models a grocery item as a round, gravity-free Box2D body with a square sprite that can be drawn
 * on a stool. Groceries have their own collision category and do not collide with each other.
 * setInactive and setActive switch the body and the drawing off and on together, and draw skips
 * both the stool and the sprite while inactive.
 */
package edu.nornedor.cis3152.physics.models;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.cis3152.physics.controllers.CollisionController;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.physics2.ObstacleSprite;
import edu.nornedor.gdiac.physics2.WheelObstacle;

/** Symbolizes grocery items. Float box2d items onto screen */
public class Grocery extends ObstacleSprite {

    /**
     * setActive and setInactive keep this flag in step with the body's active state.
     */
    public boolean active;
    public final GroceryType groceryType;

    /** Enum for a grocery's type */
    public enum GroceryType {
        EGGPLANT, CARROT, DAIKON, BREAD,
        PRETZEL, CROISSANT, STEAK, HAM, CHICKEN,
        POPSICLE,ORANGEICEE, SWIRLY,
        CHICKENBONE,BACON,PEACH,DOUGH, DONUT,PURPLE;
    }

    /**
     * When this is true and a stool texture is set, draw paints the stool beneath the grocery.
     */
    public boolean stool;
    private Texture stoolTexture;

    public Grocery(float units, JsonValue data, Vector2 pos, GroceryType type) {
        this.active = true;
        this.stool = false;
        this.groceryType = type;
        float size = data.getFloat( "size", 1 );
        // The radius is half the size, so the circle fits the size-by-size square mesh below. For
        // size 1 and units 64, the mesh is 64 pixels square.
        this.obstacle = new WheelObstacle(pos.x, pos.y, size/2);
        this.obstacle.setDensity(data.getFloat( "density", 1.0f ));
        this.obstacle.setPhysicsUnits(units);
        this.obstacle.setGravityScale(0);

        Filter filter = new Filter();
        filter.categoryBits = (short) CollisionController.CollisionLayers.GROCERY.getValue();
        // A new Filter's mask has every bit set, so clearing GROCERY leaves the body colliding
        // with everything except other groceries.
        filter.maskBits &= ~(short) CollisionController.CollisionLayers.GROCERY.getValue();
        obstacle.setFilterData(filter);

        this.obstacle.setUserData(this);
        this.obstacle.setName("grocery");

        float pixelSize = size * units;
        float width = pixelSize;
        float height = pixelSize;

        mesh.set(-width/2.0f,-height/2.0f,width,height);
    }

    @Override
    public void draw(SpriteBatch batch) {
        // The stool is drawn first so the grocery sprite lands on top of it. Its size is one
        // physics unit, whatever the grocery's size.
        if (stool && stoolTexture != null && active) {
            float units = obstacle.getPhysicsUnits();
            float worldX = obstacle.getX() * units;
            float worldY = obstacle.getY() * units;
            float size = 1.0f * units; // Adjust size as needed
            batch.draw(stoolTexture, worldX - size/2, worldY - size/2, size, size);
        }

        if (active) {
            super.draw(batch);
        }
    }
    public void setStool(boolean bool, Texture stoolTexture) {
        this.stool = bool;
        this.stoolTexture = stoolTexture;
    }

    public void setInactive() {
        obstacle.setActive(false);
        active = false;
    }
    public void setActive() {
        obstacle.setActive(true);
        active = true;
    }

    public boolean getActive() {
        return this.active;
    }

    public GroceryType getType() {
        return this.groceryType;
    }

    public Vector2 getPosition() {
        return this.obstacle.getPosition();
    }

    public float getX() {
        return this.obstacle.getPosition().x;
    }
    public float getY() {
        return this.obstacle.getPosition().y;
    }

    public void setPosition(float x, float y) {
        this.obstacle.setPosition(x, y);
    }

    /**
     * Scales the body position from physics units to pixels in a new vector. For example, (2, 3)
     * with units 32 gives (64, 96).
     */
    public Vector2 getWorldPosition(float units) {
        Vector2 physicsPos = obstacle.getPosition(); // already Box2D units
        return new Vector2(
            physicsPos.x * units,
            physicsPos.y * units
        );
    }

}
