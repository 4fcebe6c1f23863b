package edu.nornedor.cis3152.Toymare.objects;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;

import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.graphics.SpriteSheet;

/**
 *extend GameObject
 * Conveyor Belt Spawn Points
 * 有 position（世界坐标）
 * 有 spawnType（NONE、SQUARE、TRIANGLE）
 */
public class SpawnPoint extends GameObject{

    public Vector2 position;
    private float width;
    private float height;
    private SpriteSheet sheet;
    private Texture texture;
    /**
     * Stored here only; the code that reads it to choose a spawn is elsewhere.
     */
    private float square_probability;

    public void setSquare_probability(float square_probability) {
        this.square_probability = square_probability;
    }

    public float getSquare_probability() {
        return this.square_probability;
    }

    //SpawnType:
    public enum SpawnType {
        NONE,
        SQUARE,
        TRIANGLE
    }
    //SpawnType Type,default None
    private SpawnType spawnType = SpawnType.NONE; // default None

    /**
     * @description:SpawnPoint
     * @param x
     * @param y
     */

    public SpawnPoint(float x, float y) {
        // Keeps its own copy of the centre point, which render uses to centre the texture.
        super(x, y);
        position = new Vector2(x, y);
    }

    /**
     * @description: setSpawnType
     * @param spawnType
     */
    public void setSpawnType(SpawnType spawnType) {
        this.spawnType = spawnType;
    }

    /**
     * @description: getSpawnType
     * @return
     */
    public SpawnType getSpawnType() {
        return spawnType;
    }


    /**
     * Sets the texture for this object.
     *
     * @param texture the new texture
     */
    @Override
    public void setTexture(Texture texture) {
        this.texture = texture;
    }


    @Override
    public ObjectType getType() {
        return ObjectType.SPAWNPOINT;
    }

    /**
     * @description: render
     * @param batch
     */
    public void render(SpriteBatch batch) {
        if (texture != null) {
            batch.draw(texture, position.x - texture.getWidth() / 2f, position.y - texture.getHeight() / 2f);
        }
    }
    /**
     * @description: dispose
     */
    public void dispose() {
        // Nulled after disposal so a repeat dispose or render skips the released texture.
        if (texture != null) {
            texture.dispose();
            texture = null;
        }
    }


    /**
     * @description:debug
     * @return
     */
    @Override
    public String toString() {
        return "SpawnPoint { position=(" + position.x + ", " + position.y + "), spawnType=" + spawnType + " }";
    }
}
