package edu.nornedor.cis3152.goneastray;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Affine2;

import edu.nornedor.gdiac.graphics.SpriteBatch;

/**
 * A basic button class to be used to make a selectable range of levels
 */

public class LevelButton {
    /** Unique button id **/
    public int id;

    /** Button X & Y location **/
    public float posX;
    public float posY;

    /** Button textures */
    public Texture texture;
    public Texture selectedTexture;
    public Texture defaultTexture;

    /** If user is hovering over button */
    public boolean hoveringOver;

    /**
     * The first texture is the one drawn; the selected and default ones are only stored here.
     */
    public LevelButton(int identifier, float startPosX, float startPosY,
                       Texture texture, Texture selTexture, Texture defTexture) {
        this.id = identifier;
        this.hoveringOver = false;

        posX = startPosX;
        posY = startPosY;
        this.texture = texture;
        selectedTexture = selTexture;
        defaultTexture = defTexture;
    }

    /** Set the button x and y */
    public void setPos(float x, float y) {
        posX = x;
        posY = y;
    }

    /** Draw the button */
    public void draw(SpriteBatch sb, Affine2 transform) {
        // Draws whichever texture is current, placed by the transform and not by posX and posY.
        sb.draw(texture, transform);
    }
}
