package edu.nornedor.cis3152.goneastray;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Affine2;

import edu.nornedor.gdiac.graphics.SpriteBatch;

/**
 * A basic level icon class to be used to make a selectable range of levels
 */

public class LevelIcon {
    /** Unique button id **/
    public int id;

    /** Icon X & Y location **/
    public float posX;
    public float posY;

    /** Button textures */
    public Texture texture;
    public Texture selectedTexture;
    public Texture defaultTexture;

    /** If user is hovering over button */
    public boolean hoveringOver;

    /** If the level is completed */
    public boolean completed;

    /**
     * The first texture is the one drawn; the other two are only stored here, and the completed
     * flag is set only at construction.
     */
    public LevelIcon(int identifier, float startPosX, float startPosY,
                     Texture texture, Texture selTexture, Texture defTexture, boolean complete) {
        this.id = identifier;
        this.hoveringOver = false;

        posX = startPosX;
        posY = startPosY;
        this.texture = texture;
        selectedTexture = selTexture;
        defaultTexture = defTexture;
        this.completed = complete;
    }

    /** Get if level is completed */
    public boolean getCompleted() {
        return completed;
    }

    /** Draw the button */
    public void draw(SpriteBatch sb, Affine2 transform) {
        // Placement comes from the transform; posX and posY are not used when drawing.
        sb.draw(texture, transform);
    }


}
