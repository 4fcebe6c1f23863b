/*
 * Represents a square toy whose appearance depends on its color type, rotation step and enemy
 * state. The constructor looks up its textures and sprite sheets from the asset directory once,
 * and setEraser and setRotationAngle later swap which texture is current. Callers change state
 * through switchToMove, switchToAttack or setState. On each call, draw uses that state to choose a
 * held view, a walk or attack animation, or a static texture. getVertices reports a 64-unit box
 * turned by the same rotation step, which Toy.verticesToFloatArray can flatten.
 */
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Square extends Toy {
    /**
     * Indexed by rotation step: entries 0, 1 and 2 hold the 0, 30 and 60 degree images. The array
     * is null while the square is an eraser.
     */
    private Texture[] rotationTextures;
    /**
     * Parallel to rotationTextures with one shadow per entry of SQR_ROTATIONS, so
     * currentRotationIndex selects both.
     */
    private Texture[] shadowTextures;
    private Texture currentTexture;
    private Texture squareShadow;
    private Texture eraserTexture;
    private Texture catchTexture;
    /**
     * Kept at 0, 1 or 2 by setRotationAngle, and getRotationAngle maps it back to degrees.
     */
    private int currentRotationIndex;
    /**
     * Drawing size only: draw uses half the width (64) to center the texture, while getWidth and
     * getVertices report a 64-unit collision box.
     */
    private float width;
    private float height;
    private EnemyState state;
    private SpriteSheet attack_rightSprite;
    /**
     * One-frame flag: draw shows the catch highlight once and clears it, so it must be set again
     * before every draw that should show it.
     */
    private boolean isClosestToCatch;
    private boolean isEraser = false;
    private SpriteSheet walkSprite;
    /**
     * Suffixes for the shadow asset names, in the same order as the rotation indexes.
     */
    private static final String[] SQR_ROTATIONS = {
            "0", // No rotation
            "30", "60"
    };
    private HashMap<String, Float> specialProperties;
    private BitmapFont font;
    /**
     * Makes the first draw in COMBINE state stop after the shadow; later COMBINE draws fall
     * through to the static-texture branch.
     */
    private boolean splashShown = false;

    /**
     * Constructor for a Square with no specific color.
     */
    public Square(float x, float y, AssetDirectory assets) {
        this(x, y, assets, null);
    }

    /**
     * Constructor with specific ColorType.
     */
    public Square(float x, float y, AssetDirectory assets, ColorType color) {
        super(x, y);
        state = EnemyState.SPAWN;
        width = 128;
        height = 128;

        squareShadow = assets.getEntry("square_shadow0", Texture.class);
        eraserTexture = assets.getEntry("square_pink0", Texture.class);
        catchTexture = assets.getEntry("square_catch", Texture.class);
        rotationTextures = new Texture[3];

        attack_rightSprite = assets.getEntry("square0_attack_right.sprite", SpriteSheet.class);

        if (!isEraser) {
            // The color must be set before the textures load, because getColorTypeString builds
            // the asset names from colorType.
            if (color != null) setColorType(color);
            loadRotationTextures(assets, getColorTypeString());
            currentRotationIndex = 0;
            currentTexture = rotationTextures[currentRotationIndex];
        } else {
            currentTexture = eraserTexture;
            colorType = ColorType.PINK_ERASER;
        }

        // Set again together with the color's default special properties, which drawScoreAbove
        // reads for the bonus and multiplier it shows.
        if(color != null) {
            setColorType(color);
            setSpecialProperties(SpecialProperties.getDefaultSpecialProperties(color));
        }
        // Picks the walk animation for the color; any type not listed uses the cyan walk sheet.
        switch (colorType) {
            case CYAN_REGULAR:
                walkSprite = assets.getEntry("square_cyan_walk.sprite", SpriteSheet.class);              break;
            case PINK_ERASER:
                walkSprite = assets.getEntry("square_pink_walk.sprite", SpriteSheet.class);                break;
            case YELLOW_EXTRA_POINTS:
                walkSprite = assets.getEntry("square_yellow_walk.sprite", SpriteSheet.class);              break;
            case PURPLE_EXTRA_MULTIPLIER:
                walkSprite = assets.getEntry("square_purple_walk.sprite", SpriteSheet.class);              break;
            default: walkSprite = assets.getEntry("square_cyan_walk.sprite", SpriteSheet.class);              break;
        }

        setStatic(false);
    }

    /**
     * Sets whether this square is an eraser.
     * Updates the rotation textures and current texture accordingly.
     */
    public void setEraser(boolean isEraser, AssetDirectory assets) {
        this.isEraser = isEraser;

        if (isEraser) {
            // Use eraser texture - include safety check
            if (eraserTexture == null) {
                eraserTexture = assets.getEntry("square_pink0", Texture.class);
            }
            currentTexture = eraserTexture;
            rotationTextures = null; // Clear rotation textures for eraser
            colorType = ColorType.PINK_ERASER; // Set eraser color type
        } else {
            // Use regular textures - ensure we have a valid color type
            if (colorType == null) {
                setColorType(ColorType.PINK_ERASER);
            }
            // The array is cleared when the square becomes an eraser
            if (rotationTextures == null) {
                rotationTextures = new Texture[3];
            }
            // Leaving eraser mode reloads the three rotation images for the current color and
            // resets the rotation to 0 degrees. A PINK_ERASER type loads the cyan set through
            // getColorTypeString.
            loadRotationTextures(assets, getColorTypeString());
            currentRotationIndex = 0;
            currentTexture = rotationTextures[currentRotationIndex];
        }
    }

    public boolean isEraser() {
        return isEraser;
    }

    /**
     * Gives the color part of the asset names. Any type other than cyan, yellow or purple,
     * PINK_ERASER included, falls back to "cyan".
     */
    private String getColorTypeString() {
        switch (colorType) {
            case CYAN_REGULAR:
                return "cyan";
            case YELLOW_EXTRA_POINTS:
                return "yellow";
            case PURPLE_EXTRA_MULTIPLIER:
                return "purple";
            default:
                return "cyan"; // Default
        }
    }



    public void switchToAttack(){ //FIXME: FIGURE OUT A WAY TO DETECT UP, DOWN AND RIGHT , AND PLAY THE ANIMATION ACCORDINGLY. FOR NOW, IT JUST ATTACKS TO THE RIGHT.
        // Setting state and sprite together lets draw take its attack branch with the right-facing
        // attack sheet.
        state = EnemyState.ATTACK;
        sprite = attack_rightSprite;
        isStatic = false;
    }

    public void switchToMove(){
        state = EnemyState.MOVE;
        // Restores the walk sheet chosen in the constructor. Clearing isStatic is needed because
        // draw only animates a MOVE square that is not static.
        sprite = walkSprite;
        isStatic = false;
    }

    public void setClosestToCatch(boolean x){
isClosestToCatch = x;
    }
    

    private void loadRotationTextures(AssetDirectory assets, String color) {
        // Asset names join "square_", the color and the angle, for example "square_yellow30".
        // rotationTextures must be non-null here, which the constructor and setEraser arrange.
        rotationTextures[0] = assets.getEntry("square_" + color + "0", Texture.class);
        rotationTextures[1] = assets.getEntry("square_" + color + "30", Texture.class);
        rotationTextures[2] = assets.getEntry("square_" + color + "60", Texture.class);

        // Also load shadow textures
        shadowTextures = new Texture[SQR_ROTATIONS.length];
        // The shadow set is rebuilt on each load and does not depend on the color.
        for (int i = 0; i < SQR_ROTATIONS.length; i++) {
            shadowTextures[i] = assets.getEntry("square_shadow" + SQR_ROTATIONS[i], Texture.class);
        }
    }

    @Override
    public ObjectType getType() {
        return ObjectType.SQUARE;
    }

    @Override
    public EnemyState getState() {
        return state;
    }

    @Override
    public void setState(EnemyState newState) {
        state = newState;
    }

    @Override
    public void draw(SpriteBatch batch) {
        // Half the 128 drawing width, 64, used to center the texture and place the shadow.
        float halfW = width / 2.0f;

        // A held square is drawn smaller, with its score above it
        if (state == EnemyState.HELD) {
            // A held square is drawn 96 by 96, centered on x but with its bottom edge at the
            // position's y, and without a shadow.
            batch.draw(currentTexture,
                    getPosition().x - 48f,
                    getPosition().y,
                    96f,
                    96f);
            drawScoreAbove(batch);
            return;
        }

        // Places the shadow 64 left of and 86.4 below the position (64 × 1.35), so it sits lower
        // than the body.
        float shadowDx = -halfW;
        float shadowDy = -halfW * 1.35f;

        if (getHasShadow() && shadowTextures != null) {
            // Select the correct shadow texture based on the rotation
            Texture sh = shadowTextures[currentRotationIndex];
            batch.draw(sh,
                    position.x + shadowDx,
                    position.y + shadowDy);
        }
        // The first COMBINE draw returns after drawing only the shadow. splashShown stays true, so
        // later COMBINE draws reach the last branch.
        if (getState() == EnemyState.COMBINE && !splashShown) {
            splashShown = true;
            return;
        } else if (state == EnemyState.MOVE && !isStatic) {
            // Walk animation
            System.out.println("   square moving animation");
            if(sprite == null) return;
            System.out.println("   square moving animation2");
            // The frame advances once every 4 draw calls and wraps after 12 frames; for example, a
            // walk counter of 50 gives 50 / 4 = 12, and 12 % 12 = 0.
            sprite.setFrame(getWalkframe() / 4 % 12); // 12 frames total
            setWalkframe(getWalkframe() + 1);
         batch.draw(sprite,
            getPosition().x - sprite.getRegionWidth() / 2f,
            getPosition().y - sprite.getRegionHeight() / 2f);
        } else if (state == EnemyState.ATTACK) {
            if(sprite == null) return;
     
            // Uses the same scheme with 3 calls per frame over 10 frames. This branch does not
            // advance the attack counter, so the frame changes only when other code updates it.
            sprite.setFrame(getAttackframe() / 3 % 10);  // 10 frames total
             batch.draw(sprite,
                  getPosition().x - sprite.getRegionWidth() / 2f,
                  getPosition().y - sprite.getRegionHeight() / 2f);
        } else {
        System.out.println("  going else branch");

            // Covers SPAWN, later COMBINE draws and every other remaining state. A completed
            // square draws only its shadow.
            if (currentTexture != null && !completed) {
                float scale = 0.75f;
                if(isClosestToCatch){
                    isClosestToCatch = false;
                    // The catch highlight is drawn under the body, offset (64, 65) from the
                    // position and sized to the current texture.
                    batch.draw(catchTexture,
                            getPosition().x-64,
                            getPosition().y -65,
                            currentTexture.getWidth(),
                            currentTexture.getHeight());
                }
                batch.draw(
                        currentTexture,
                        getPosition().x - halfW,
                        getPosition().y - halfW);
            }
        }
    }

    @Override
    public Texture getCurrentTexture() {
        return currentTexture;
    }

    public void setRotationAngle(int angle) {
        // Folds any angle, negative ones included, into 0..89: -30 gives (-30 + 90) % 90 = 60, and
        // 120 gives 30.
        int modAngle = (angle % 90 + 90) % 90;

        if (modAngle == 0) {
            currentRotationIndex = 0;
        } else if (modAngle == 30) {
            currentRotationIndex = 1;
        } else {
            // Any result other than 0 or 30, such as 45 or 60, uses the 60 degree step.
            currentRotationIndex = 2;
        }
        // Requires rotationTextures, which is null while the square is an eraser.
        currentTexture = rotationTextures[currentRotationIndex];
    }

    public int getRotationAngle() {

        switch (currentRotationIndex) {
            case 0:
                return 0;
            case 1:
                return 30;
            case 2:
                return 60;
            default:
                return 0;
        }
    }

    public float getWidth() {
        // Collision size, half the 128 width that draw uses.
        return 64.0f;
    }

    public float getHeight() {
        return 64.0f;
    }

    @Override
    public List<Vector2> getVertices() {
        List<Vector2> vertices = new ArrayList<>();

        float halfW = 32.0f;
        float halfH = 32.0f;

        // Corners of the 64 by 64 box around the origin, counterclockwise from bottom left, before
        // being turned and moved to the position.
        Vector2 v0 = new Vector2(-halfW, -halfH);
        Vector2 v1 = new Vector2(halfW, -halfH);
        Vector2 v2 = new Vector2(halfW, halfH);
        Vector2 v3 = new Vector2(-halfW, halfH);

        float angleDeg = getRotationAngle();
        float angleRad = (float) Math.toRadians(angleDeg);

        // Each corner is turned by the rotation step; at 0 degrees the corners stay put, ending at
        // position ±32.
        v0 = rotateVector(v0, angleRad);
        v1 = rotateVector(v1, angleRad);
        v2 = rotateVector(v2, angleRad);
        v3 = rotateVector(v3, angleRad);

        // Vector2.add changes the corner, not the position, and the corners are rebuilt on every
        // call.
        v0.add(position);
        v1.add(position);
        v2.add(position);
        v3.add(position);

        vertices.add(v0);
        vertices.add(v1);
        vertices.add(v2);
        vertices.add(v3);

        return vertices;
    }

    public Texture getTexture() {
        return currentTexture;
    }

    @Override
    public void move(Vector2 deltaPosition) {
        position.add(deltaPosition);
    }

    private Vector2 rotateVector(Vector2 v, float angleRad) {
        // Uses the negated angle, so a positive angle turns points clockwise in a y-up frame: (32,
        // 0) at 30 degrees becomes about (27.7, -16).
        float cos = (float) Math.cos(-angleRad);
        float sin = (float) Math.sin(-angleRad);
        float xNew = v.x * cos - v.y * sin;
        float yNew = v.x * sin + v.y * cos;
        return new Vector2(xNew, yNew);
    }

    /**
     * Releases the texture references of this Square. The textures belong to the asset directory,
     * which disposes them, so other squares keep drawing them.
     */
    @Override
    public void dispose() {
        rotationTextures = null;

        // While in COMBINE, the current texture reference is kept.
        if (!isPartOfCombined()) {
            currentTexture = null;
        }

        // Release texture references
        squareShadow = null;
        eraserTexture = null;
        catchTexture = null;

        attack_rightSprite = null;
        walkSprite = null;
    }

    private boolean isPartOfCombined() {
        return getState() == EnemyState.COMBINE;
    }


    private float floatTime = 0f;
    /** Draw bonus text and multiplier sign above this toy. */
    private void drawScoreAbove(SpriteBatch batch) {
        BitmapFont font = FontManager.toyFont;             // existing toy font
        // The scale is set on the shared font object, so it stays at 0.2 after this call.
        font.getData().setScale(0.2f);

        // Time accumulates only while the square is held and drawn, and it drives the bobbing
        // below.
        floatTime += Gdx.graphics.getDeltaTime();

        float addProperty = getSpecialProperties().getScoreBonus();
        float multiplier    = getSpecialProperties().getMultiplier();
        Texture sign = FontManager.getSignTexture();
        float rotationAngle = 0f;
        float offsetX = 15;
        String displayText = "";

        if(getColorType()==ColorType.PINK_ERASER)
        {
            displayText = "ERASER";
        }
        else {
            // A multiplier other than 1 takes priority and is shown with the cross sign; otherwise
            // the score bonus is shown with the default sign. Both values are cut to int, so a
            // bonus of 5.7 shows as "5".
            displayText = multiplier != 1f ? "" + (int)multiplier : "" + (int)addProperty;
            if(multiplier!=1f){
                sign = FontManager.getCross();
                offsetX = 0f;
            }
        }

        float floatAmplitude = 10f;    // max pixels up/down
        // Bobs between -10 and +10 pixels with a period of pi seconds; at a floatTime of 0.785 s
        // the sine is 1, giving +10.
        float floatOffset = floatAmplitude * (float)Math.sin(floatTime * 2f);


// Position above the toy
        Vector2 pos = getPosition();
        TextLayout layout = new TextLayout(displayText, font);
        if(getColorType()==ColorType.PINK_ERASER) {
            layout.setAlignment(65);
            offsetX = 0;
        }
        else layout.setAlignment(72);
// Use one layout to compute dimensions
        float textWidth = layout.getWidth();

        // Centers the text on x and shifts it left by offsetX. For pos.x 100, a text width of 20
        // and an offsetX of 15, drawX is 75 and the sign lands at 75 - 10 - 30 = 35.
        float drawX = pos.x - textWidth / 2f - offsetX;
        // The text floats 83 above the position, plus the bob offset.
        float drawY = pos.y + floatOffset + 83f;
        if(getColorType()!= ColorType.PINK_ERASER) batch.draw(sign,drawX - (textWidth/2f) - 30f,drawY,30f,30f);

// Draw the text
        Affine2 affine = new Affine2();
        affine.translate(drawX, drawY);
        batch.drawText(layout, affine);

    }

}
