/*
 * Player character that moves by a displacement given each frame and picks a stand or walk
 * animation from that displacement's direction. It draws a shadow, a cursor turned toward the
 * cursor point, and its current sprite frame. Animations come from a JSON object whose names map
 * to sprite sheet asset keys. It holds at most one toy at a time: findClosestToy picks a candidate
 * from a ToySet, catchNearbyObject takes it, and throwHeldObject launches it and lets it go.
 */
package edu.nornedor.cis3152.Toymare.objects;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.graphics.SpriteSheet;

import java.util.HashMap;
import java.util.Map;

public class Elf extends GameObject {
    private float speed;
    private int dashCooldown;
    private Texture texture;
    private int health;

    private float width;
    private float height;
    private int maxSpeed;
    private Toy heldObject;

    private SpriteSheet moveSprite;
    private Map<String, SpriteSheet> animations;
    private String currentAnimation;
    protected int frameDelay;
    protected int frameCounter = 0;
    private Texture cursorTexture;
    private Texture elfShadowTexture;
    private Vector2 cursorPosition;

    public void setCursorPosition(Vector2 cursorPosition) {
        this.cursorPosition = cursorPosition;
    }

    public Vector2 getCursorPosition() {
        return cursorPosition;
    }

    @Override
    public ObjectType getType() {
        return ObjectType.ELF;
    }

    /**
     * Creates a new Elf object at the default position.
     *
     * @param spriteJson mapping of animation names to sprite sheet asset keys
     * @param assets     the asset directory to load textures and sprite sheets from
     */
    public Elf(JsonValue spriteJson, AssetDirectory assets) {
        // Starts at (100, 100); setSpawnPoint later replaces this position.
        super(100f, 100f);
        heldObject = null;
        cursorTexture = assets.getEntry("cursor", Texture.class);
        elfShadowTexture = assets.getEntry("elf_shadow", Texture.class);
        frameDelay = 4;

        animations = new HashMap<>();
        // Each entry's name becomes the animation key and its string value the asset key. If
        // "front_stand" is absent, sprite stays null and render skips drawing the body.
        for (JsonValue entry : spriteJson) {
            System.out.println(entry.asString() + " !-!");
            String key = entry.name();                   //JSON key (e.g., "front_stand")
            String fullKey = entry.asString();           // JSON value, used as the asset key
            System.out.println(fullKey + " !--");
            SpriteSheet sheet = assets.getEntry(fullKey, SpriteSheet.class);
            animations.put(key, sheet);
        }
        currentAnimation = "front_stand";
        this.sprite = animations.get(currentAnimation);

        this.width = 32;
        this.height = 32;
    }

    public void update(float delta, float dx, float dy) {
        // dx and dy are applied as given, and velocity records the same vector.
        Vector2 movement = new Vector2(dx, dy);
        move(movement);
        getVelocity().set(movement);

        String newAnim;
        // Dominant axis wins, and equal nonzero magnitudes fall to the vertical branch. For
        // example, (3, 1) gives right_walk and (2, -2) gives front_walk; positive dy means
        // back_walk.
        if (dx == 0 && dy == 0) {
            newAnim = "front_stand";
        } else if (Math.abs(dx) > Math.abs(dy)) {
            newAnim = dx > 0 ? "right_walk" : "left_walk";
        } else {
            newAnim = dy > 0 ? "back_walk" : "front_walk";
        }

        // Only a change of animation resets the frame, so walking steadily keeps the cycle running
        // instead of restarting at frame 0.
        if (!newAnim.equals(currentAnimation)) {
            setAnimation(newAnim);
        }
        if (frameDelay > 0) progressFrame();

    }


    /**
     * Unknown names log an error and leave the current animation and frame as they were.
     */
    public void setAnimation(String animName) {
        if (animations.containsKey(animName)) {
            currentAnimation = animName;
            this.sprite = animations.get(currentAnimation);
            this.sprite.setFrame(0);
            frameCounter = 0;
        } else {
            System.err.println("No animation found for key: " + animName);
        }
    }


    public void render(SpriteBatch batch) {
        // Direction from the elf to the cursor
        Vector2 direction = new Vector2(cursorPosition).sub(getPosition());
        // Adjust the angle to point upward (90 degrees rotation)
        float angleToY = 90.0f - direction.angleDeg();
        // Net angle is angleDeg minus 90, which turns an upward-pointing cursor toward the cursor
        // point. For example, a cursor directly to the right gives 0 - 90 = -90, a clockwise
        // quarter turn. setCursorPosition must be called before render, because a null
        // cursorPosition fails here.
        angleToY = -angleToY;


        // Fixed offsets place the shadow's bottom-left corner at position plus (-24, -38),
        // whatever the texture's size.
        float shadowOffsetX = -24f;
        float shadowOffsetY = -38f;

        if (elfShadowTexture != null) {
            batch.draw(elfShadowTexture, position.x + shadowOffsetX, position.y + shadowOffsetY);
        }

        // Origin (width/2, 0) puts the cursor's bottom centre on cursorPosition and rotates it
        // about that point.
        if (cursorTexture != null) {
            // Horizontal center of the texture
            float originX = cursorTexture.getWidth() / 2f;
            //  draw with rotation
            batch.draw(
                    cursorTexture,
                    cursorPosition.x - originX,
                    cursorPosition.y,
                    originX,  // originx, relative to the drawing position
                    0,  // originy
                    cursorTexture.getWidth(),
                    cursorTexture.getHeight(),
                    1,
                    1,
                    angleToY,          // Pass the calculated rotation angle
                    0, 0,
                    cursorTexture.getWidth(),
                    cursorTexture.getHeight(),
                    false,
                    false
            );
        }
        if(sprite == null) return;
        // Drawn last so the body sits over the shadow and cursor, centred on position.
        batch.draw(sprite, this.getPosition().x - sprite.getRegionWidth()/2f, this.getPosition().y  - sprite.getRegionHeight()/2f);

    }
    /**
     * Advances one frame whenever frameCounter is a multiple of frameDelay and wraps to 0 after
     * the last frame. With frameDelay 4, calls with counter 0, 4, 8 advance, so the frame moves
     * once every four updates. Because setAnimation resets the counter, the first call after a
     * switch moves straight from frame 0 to 1.
     */
    public void progressFrame () {
        if (frameDelay == 0 || frameCounter % frameDelay == 0) {
            if (sprite.getFrame() < sprite.getSize() - 1) {
                sprite.setFrame(sprite.getFrame() + 1);
            } else {
                sprite.setFrame(0);
            }
        }
        frameCounter++;
    }

    /**
     * Disposes only a texture set through setTexture; the sprite sheets, cursor and shadow come
     * from the asset directory and are not released here.
     */
    public void dispose() {
        if (texture != null) {
            texture.dispose();
        }
    }

    // A bunch of getter functions
    public Texture getTexture() {
        return texture;
    }
    @Override
    public void setTexture(Texture texture){
        this.texture = texture;
    }
    @Override
    public Vector2 getPosition() {
        return position;
    }
    @Override
    public void setPosition(Vector2 position) {
        // Keeps the caller's vector itself, so move later changes that same object.
        this.position = position;
    }
    public float getSpeed() {
        return speed;
    }
    public void setSpeed(float speed_) {
        this.speed = speed_;
    }
    public int getHealth() {
        return health;
    }
    public void setHealth(int health) {
        this.health = health;
    }
    public float getWidth() {
        return width;
    }
    public float getHeight() {
        return height;
    }
    public Toy getHeldObject() {
        return heldObject;
    }


    /**
     * Finds the closest toy within the attack range.
     *
     * @param toySet the set of all toys to check against
     * @return the closest toy within range, or null if none found
     */

    public Toy findClosestToy(ToySet toySet) {
        // A toy counts if its distance is at most 2 * attackDist. For example, with attackDist 20,
        // a toy 35 away qualifies and one 45 away does not. attackDist starts at 0, so until
        // setAttackDist is called only toys at exactly the elf's position match.
        Toy closestToy = null;
        float minDistance = Float.MAX_VALUE;

        for (GameObject toy : toySet.getToys()) {
            if (toy == this) continue;  // Skip checking against itself

            // For a combined toy, each component's distance is tested, and the combined toy is
            // returned if any component is nearest.
            if (toy instanceof CombinedToy) {
                CombinedToy combinedToy = (CombinedToy) toy;
                for (GameObject comp : combinedToy.getComponents()) {
                    float compDistance = position.dst(comp.getPosition());
                    if (compDistance <= 2 * attackDist && compDistance < minDistance) {
                        minDistance = compDistance;
                        closestToy = (Toy) toy;
                    }
                }
            } else {
                float distance = this.position.dst(toy.getPosition());
                if (distance <= 2 * attackDist && distance < minDistance) {
                    minDistance = distance;
                    closestToy = (Toy) toy;
                }
            }
        }
        return closestToy;
    }


    /**
     * Does nothing while holding a toy or when given null. Otherwise it counts the pick and gives
     * the toy a copy of the elf's position, so moving the elf later does not move the toy.
     */
    public void catchNearbyObject(Toy toy) {
        if (heldObject != null) {
            return;
        }
        Toy closestToy = toy;
        if(closestToy != null) {
            heldObject = closestToy;
            heldObject.incrPickCount();
            heldObject.setPosition(new Vector2(getPosition()));
        }
    }

    public void throwHeldObject(Vector2 direction, float force) {

        if (heldObject == null) {
            return;
        }
        // Normalises the caller's vector in place. For example, direction (3, 4) with force 10
        // gives velocity (6, 8); a zero direction stays zero.
        direction.nor();  // Normalize the direction vector
        heldObject.getVelocity().set(direction.scl(force));
        System.out.println("Threw object of type: " + heldObject.getType() + " with velocity: " + heldObject.getVelocity());
        // setThrown marks the toy STUNNED, and clearing heldObject lets the elf catch again.
        heldObject.setThrown();
        heldObject = null;  // Clear the held object reference
    }

    public void setAttackDist(float speed_) {
        // Writes the inherited attackDist that findClosestToy reads.
        this.attackDist = speed_;
    }

    public float getAttacDist(){
        return attackDist;
    }
    public void setSpawnPoint(float x, float y){
        this.position = new Vector2(x, y);
    }

    @Override
    public void move(Vector2 deltaPosition) {
        // Adds to the position vector in place instead of replacing it.
        this.position.add(deltaPosition);
    }

}
