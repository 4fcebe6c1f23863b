package edu.nornedor.cis3152.Toymare.objects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Vector2;

import edu.nornedor.cis3152.Toymare.UI.FontManager;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.graphics.SpriteSheet;
import edu.nornedor.gdiac.graphics.TextLayout;
import edu.nornedor.gdiac.physics2.PolygonObstacle;

import java.util.ArrayList;
import java.util.List;

/**
 * The Enemy class (Triangle)
 */
public class Triangle extends Toy {

    /** Arrays of textures for 4 rotations (0°, 30°, 60°, 90°) */
    private Texture[] textures;

    /** Texture for shadow layers in different orientations */
    private Texture[] shadowTextures;

    /** Current texture based on rotation */
    private Texture currentTexture;

    /** Texture for eraser-type toy */
    private Texture eraserTexture;

    /** Texture for catch indicator displayed above the toy */
    private Texture catchTexture;

    /** Current rotation index : 0, 1, 2, 3 */
    private int currentRotationIndex;

    /** Scale factor for the triangle */
    private float scale = 1f;

    /** Speed of the triangle's movement */
    private float speed;

    /** Size of the triangle (side length) */
    private float size;

    /** Flag indicating if this toy is the closest to the catcher */
    private boolean isClosestToCatch;

    /** Current state of the enemy */
    private EnemyState state;

    /** Distance required to trigger attack */
    protected float attackDist;

    /** Current frame in the attack animation sprite sheet */
    protected int attackframe;

    /** Polygon obstacle for collision handling */
    private PolygonObstacle polygonObstacle;

    /** Sprite sheet for attack animation (right direction) */
    private SpriteSheet attack_rightSprite;

    /** Shadow texture used for the triangle object */
    private Texture triangleShadow;

    /** Sprite sheet for walking animation */
    private SpriteSheet walkSprite;

    /** Whether this triangle is an eraser type */
    private boolean isEraser = false;

    /** Texture paths for different rotations (0°, 30°, 60°, 90°) */
    private static final String[] TEXTURE_PATHS = {
            "0",
            "30",
            "60",
            "90"
    };

    /**
     * Creates a new Enemy (Triangle) with the given parameters.
     *
     * @param x The x-coordinate of the triangle
     * @param y The y-coordinate of the triangle
     * @param assets The asset directory for loading textures
     */
    public Triangle(float x, float y, AssetDirectory assets) {
        this(x, y, assets, null);
    }

    /**
     * Creates a new Enemy (Triangle) with the given parameters and color type.
     *
     * @param x The x-coordinate of the triangle
     * @param y The y-coordinate of the triangle
     * @param assets The asset directory for loading textures
     * @param color The color type of the triangle
     */
    public Triangle(float x, float y, AssetDirectory assets, ColorType color) {
        // Initialize default properties
        super(x, y);
        state = EnemyState.SPAWN;

        // Load catch indicator image
        catchTexture = assets.getEntry("triangle_catch", Texture.class);
        size = 128;

        // Set color type if specified
        if (color != null) {
            setColorType(color);
            setSpecialProperties(GameObject.SpecialProperties.getDefaultSpecialProperties(color));
        }

        // Load textures based on color type
        loadTextures(assets, getColorTypeString());

        triangleShadow = assets.getEntry("triangle_shadow0", Texture.class);

        // Load eraser texture
        eraserTexture = assets.getEntry("triangle_pink0", Texture.class);

        attack_rightSprite = assets.getEntry("triangle_attack_right.sprite", SpriteSheet.class);

        // isEraser is always false at this point, since only setEraser changes it, so this branch
        // always runs and the rotation textures are reloaded with the same colour string as above.
        if (!isEraser) {
            if (color != null) {
                setColorType(color);
            }
            // Load textures based on color type
            loadTextures(assets, getColorTypeString());

            // Initialize with 0° rotation by default
            currentRotationIndex = 0;
            currentTexture = textures[currentRotationIndex];
        } else {
            // Eraser uses its own texture instead of the rotation textures
            currentTexture = eraserTexture;
            textures = null;
            colorType = ColorType.PINK_ERASER;

        }

        switch (colorType) {
            case CYAN_REGULAR:
                walkSprite = assets.getEntry("triangle_cyan_walk.sprite", SpriteSheet.class);
                break;
            case PINK_ERASER:
                walkSprite = assets.getEntry("triangle_pink_walk.sprite", SpriteSheet.class);
                break;
            case YELLOW_EXTRA_POINTS:
                walkSprite = assets.getEntry("triangle_yellow_walk.sprite", SpriteSheet.class);
                break;
            case PURPLE_EXTRA_MULTIPLIER:
                walkSprite = assets.getEntry("triangle_purple_walk.sprite", SpriteSheet.class);
                break;
            default:
                walkSprite = assets.getEntry("triangle_cyan_walk.sprite", SpriteSheet.class);

        }

        setStatic(false);
    }

    /**
     * Sets whether this triangle is an eraser type.
     * @param isEraser Whether to make this triangle an eraser
     */
    public void setEraser(boolean isEraser, AssetDirectory assets) {
        this.isEraser = isEraser;
        if (isEraser) {
            if (eraserTexture == null) {
                this.eraserTexture = assets.getEntry("triangle_pink0", Texture.class);
            }

            currentTexture = eraserTexture;
            // Clearing textures means setRotationAngle and setRotationIndex must not be called on
            // an eraser, since both index this array.
            textures = null;
            colorType = ColorType.PINK_ERASER;

        } else {
            // A null colour becomes PINK_ERASER, which getColorTypeString then maps to "cyan"
            // textures.
            if (colorType == null) {
                setColorType(ColorType.PINK_ERASER);
            }
            loadTextures(assets, getColorTypeString());

            // Initialize with 0° rotation by default
            currentRotationIndex = 0;
            if (textures != null && textures.length > 0) {
                currentTexture = textures[currentRotationIndex];
            }
        }
    }

    /**
     * Gets whether this triangle is an eraser type.
     * @return Whether this triangle is an eraser
     */
    public boolean isEraser() {
        return isEraser;
    }

    /**
     * Helper method to get the string representation of the color type.
     * @return The color type as a string
     */
    private String getColorTypeString() {
        // PINK_ERASER has no case here and falls to the default, so a non-eraser pink triangle
        // loads the cyan rotation textures.
        switch (colorType) {
            case CYAN_REGULAR:
                return "cyan";
            case YELLOW_EXTRA_POINTS:
                return "yellow";
            case PURPLE_EXTRA_MULTIPLIER:
                return "purple";
            default:
                return "cyan"; // Default to regular
        }
    }

    /**
     * Loads textures for the triangle based on a color type.
     *
     * @param assets The asset directory for loading textures
     * @param color The color type of the triangle
     */
    private void loadTextures(AssetDirectory assets, String color) {
        textures = new Texture[TEXTURE_PATHS.length];
        for (int i = 0; i < TEXTURE_PATHS.length; i++) {
            textures[i] = assets.getEntry("triangle_" + color + TEXTURE_PATHS[i], Texture.class);
        }

        shadowTextures = new Texture[TEXTURE_PATHS.length];
        for (int i = 0; i < TEXTURE_PATHS.length; i++) {
            shadowTextures[i] = assets.getEntry("triangle_shadow" + TEXTURE_PATHS[i], Texture.class);
        }
    }

    /**
     * Sets whether this toy is the closest to the catcher.
     */
    public void setClosestToCatch(boolean x) {
        isClosestToCatch = x;
    }

    /**
     * Sets this toy state to attack
     */
    public void switchToAttack() {
        state = EnemyState.ATTACK;
        // Attack and walk share the inherited sprite field, so whichever switch ran last decides
        // which sheet draw() animates.
        sprite = attack_rightSprite;
    }

    /**
     * Sets this toy state to move
     */
    public void switchToMove() {
        state = EnemyState.MOVE;
        sprite = walkSprite;
        isStatic = false;
    }

    /**
     * Returns the type of this object, which is ObjectType.TRIANGLE
     */
    @Override
    public ObjectType getType() {
        return ObjectType.TRIANGLE;
    }

    @Override
    public EnemyState getState() {
        return state;
    }

    /**
     * Sets the state of the enemy.
     * @param newState The new state
     */
    @Override
    public void setState(EnemyState newState) {
        this.state = newState;
    }

    /**
     * Draws the triangle, with optional catch indicator displayed above it.
     *
     * @param batch The sprite batch used for rendering
     */
    @Override
    public void draw(SpriteBatch batch) {

        if (state == EnemyState.HELD) {
            // A held toy is drawn at a fixed 96 by 96, centred horizontally on its position with
            // its bottom edge at the position's y. The shadow and the state animations are
            // skipped.
            batch.draw(currentTexture, this.getPosition().x - 48, this.getPosition().y, 96,  96);
            drawScoreAbove(batch);
            return;
        }
        float halfSize = size / 2;
        float shadowX = -halfSize;
        // The shadow sits 1.2 half-sizes below the centre, so with size 128 it is drawn at offset
        // (-64, -76.8).
        float shadowY = -halfSize * 1.2f;

        if (getHasShadow() && shadowTextures != null) {
            Texture sh = shadowTextures[currentRotationIndex];
            batch.draw(sh, this.position.x + shadowX, this.position.y + shadowY);
        }
        // The walk sheet is drawn only while moving and not static; switchToMove clears isStatic
        // for this reason.
        if (state == EnemyState.MOVE && !isStatic) {
            if (sprite == null) return;
            // The frame advances once every 6 draw calls and cycles through 12 frames, so one loop
            // takes 72 calls; a walkframe of 75 gives 75 / 6 = 12, and 12 % 12 = 0.
            sprite.setFrame(getWalkframe() / 6 %12);
            setWalkframe(getWalkframe()+1);
            batch.draw(sprite, this.getPosition().x - sprite.getRegionWidth() / 2f, this.getPosition().y - sprite.getRegionHeight() / 2f);
        } else if (state == EnemyState.ATTACK) {
            if (sprite == null) return;
            // The attack frame is only read here, never advanced, so it changes only when set
            // elsewhere; each frame lasts 3 counts across the same 12-frame cycle.
            sprite.setFrame(getAttackframe() / 3 % 12);
            batch.draw(sprite, this.getPosition().x - sprite.getRegionWidth() / 2f, this.getPosition().y - sprite.getRegionHeight() / 2f);
        } else if (currentTexture != null && !completed) {

            // If this is the closest toy, draw the catch indicator
            if (isClosestToCatch) {
                // Reset flag for next frame
                isClosestToCatch = false;
                float scale = 0.75f;
                batch.draw(
                        catchTexture,
                        this.getPosition().x - (catchTexture.getWidth()/2),
                        this.getPosition().y - (catchTexture.getWidth()/2) + 6.5f, catchTexture.getWidth() , catchTexture.getHeight());

            }
            batch.draw(currentTexture, position.x - halfSize, position.y - halfSize);
        }
    }

    /**
     * Sets the rotation angle of the triangle.
     *
     * @param angle The rotation angle in degrees (0, 30, 60, 90)
     */
    public void setRotationAngle(int angle) {
        // Ensure angle is within expected range
        angle = angle % 120;
        // Java's % keeps the sign of the dividend, so -30 % 120 is -30, and this shift makes it
        // 90. Angles other than 0, 30, 60 or 90 after reduction (e.g. 45) leave the previous index
        // unchanged, while 150 reduces to 30 and selects index 1.
        if (angle < 0) {
            angle += 120;
        }
        if(angle == 0) {
            currentRotationIndex = 0;
        } else if (angle == 30) {
            currentRotationIndex = 1;
        } else if (angle == 60) {
            currentRotationIndex = 2;
        } else if (angle == 90) {
            currentRotationIndex = 3;
        }

        // Update current texture
        currentTexture = textures[currentRotationIndex];
    }

    /**
     * Sets the index of the texture to use for rotation.
     * @param index The texture index (0-3) corresponding to different angles
     */
    public void setRotationIndex(int index) {
        // The index must be 0 to 3 and the rotation textures must be loaded; no range check is
        // made before indexing.
        this.currentRotationIndex = index;
        this.currentTexture = textures[currentRotationIndex];
        setTexture(this.currentTexture);
    }

    public int getRotationIndex() {
        return currentRotationIndex;
    }

    /**
     * Gets the rotation angle this triangle is wanting
     */
    public int getRotationAngle() {
        switch (currentRotationIndex) {
            case 0: return 0;
            case 1: return 30;
            case 2: return 60;
            case 3: return 90;
            default: return 0;
        }
    }

    /**
     * Sets the size of the triangle.
     */
    public void setSize(float size) {
        this.size = size;
    }

    @Override
    public List<Vector2> getVertices() {
        List<Vector2> result = new ArrayList<>();
        // The side length is fixed at 64 times scale and ignores size. With scale 1 the altitude
        // is about 55.43, the centroid-to-vertex distance is about 36.95, and the base vertices
        // sit about 18.48 below the centroid.
        float s = 64 * scale; // length of the side
        float altitude = (float) (s * Math.sqrt(3) / 2); // altitude of the triangle
        float centroidToVertex = altitude * 2 / 3; // distance from the center to the vertex

        // calculate the original three vertices (with the center at the origin)
        Vector2 v0 = new Vector2(0, centroidToVertex);
        Vector2 v1 = new Vector2(-s / 2, -altitude / 3);
        Vector2 v2 = new Vector2(s / 2, -altitude / 3);

        // rotate the three vertices according to the rotation angle
        float angleRad = (float) Math.toRadians(getRotationAngle());
        v0 = rotateVector(v0, angleRad);
        v1 = rotateVector(v1, angleRad);
        v2 = rotateVector(v2, angleRad);

        // move the three vertices according to the position
        v0.add(position);
        v1.add(position);
        v2.add(position);

        result.add(v0);
        result.add(v1);
        result.add(v2);

        return result;
    }

    /**
     * Helper method to rotate a vector around the origin.
     */
    private Vector2 rotateVector(Vector2 v, float theta) {
        // Negating theta rotates clockwise, so a 30 degree index turns the vertices 30 degrees
        // clockwise.
        float cos = (float) Math.cos(-theta);
        float sin = (float) Math.sin(-theta);
        float rx = v.x * cos - v.y * sin;
        float ry = v.x * sin + v.y * cos;
        return new Vector2(rx, ry);
    }

    @Override
    public void move(Vector2 offset) {
        position.add(offset);
    }

    /**
     * Gets the current texture used by the triangle.
     */
    @Override
    public Texture getCurrentTexture() {
        return currentTexture;
    }

    /**
     * Gets the size of the triangle.
     */
    public float getSize() {
        return size;
    }

    /**
     * Sets the texture of the triangle and updates the current texture.
     */
    @Override
    public void setTexture(Texture texture) {
        super.setTexture(texture);
        this.currentTexture = texture;
    }

    /**
     * Releases the texture references of the triangle. The textures belong to the asset
     * directory, which disposes them, so other triangles keep drawing them.
     * This method should be called when the triangle is no longer needed.
     */
    @Override
    public void dispose() {
        // Release the rotation textures
        textures = null;

        // Release the current texture, kept while in COMBINE
        if (!isPartOfCombined()) {
            currentTexture = null;
        }

        // Release other textures
        triangleShadow = null;

        // Release eraser texture
        eraserTexture = null;

        // Release catch indicator texture
        catchTexture = null;

        // Sprite sheets are only released, not disposed
        attack_rightSprite = null;
        walkSprite = null;
    }

    /**
     * Checks if this toy is part of a combined toy.
     *
     * @return true if the toy is part of a combined toy
     */
    private boolean isPartOfCombined() {
        return getState() == GameObject.EnemyState.COMBINE;
    }
    private float floatTime = 0f;

    private  void drawScoreAbove(SpriteBatch batch) {
        BitmapFont font = FontManager.toyFont;
        // The shared toy font's scale is changed here and stays changed for any later user of that
        // font.
        font.getData().setScale(0.2f);
        // floatTime keeps growing while the toy is held. sin(2t) repeats about every 3.14 seconds
        // and moves the label up to 10 units up or down.
        floatTime += Gdx.graphics.getDeltaTime();
        float addProperty = getSpecialProperties().getScoreBonus();
        float multiplier = getSpecialProperties().getMultiplier();
        Texture sign = FontManager.getSignTexture();
        float rotationAngle = 0f;
        float offsetX = 15f;
        String displayText = "";
        // The label shows ERASER for erasers, otherwise the multiplier when it is not 1, and
        // otherwise the score bonus, truncated to an int.
        if (getColorType() == GameObject.ColorType.PINK_ERASER) {
            displayText = "ERASER";
        } else if (multiplier != 1) {
            displayText = "" + (int) multiplier;

        } else {
            displayText = "" + (int) addProperty;
        }
        // With a multiplier the sign becomes a cross and the text is no longer shifted left by 15.
        if (multiplier != 1) {
            sign = FontManager.getCross();
            offsetX = 0f;
        }
        float floatAmplitude = 10f; // Up and down range
        float floatOffset = floatAmplitude * (float)Math.sin(floatTime * 2.0f);
        Vector2 pos = getPosition();
        TextLayout layout = new TextLayout(displayText, font);
        // Alignment flags for the text layout
        if (getColorType() == GameObject.ColorType.PINK_ERASER) {
            layout.setAlignment(65);
            offsetX = 0f;
        } else {
            layout.setAlignment(72);
        }

        float textWidth = layout.getWidth();

        float drawX = pos.x - textWidth/2f - offsetX;
        // The label floats about 83 units above the toy's centre.
        float drawY = pos.y + floatOffset+ 83f;
        if (getColorType() != GameObject.ColorType.PINK_ERASER) {
            // The 30 by 30 sign is drawn to the left of the text; erasers show the word only, with
            // no sign.
            batch.draw(sign, drawX - textWidth / 2f - 30f, drawY, 30f, 30f);
        }
        Affine2 affine = new Affine2();
        affine.translate(drawX, drawY);
        batch.drawText(layout, affine);
    }
}
