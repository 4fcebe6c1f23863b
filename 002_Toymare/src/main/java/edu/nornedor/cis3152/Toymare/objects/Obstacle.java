package edu.nornedor.cis3152.Toymare.objects;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;

import edu.nornedor.gdiac.graphics.SpriteBatch;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents an obstacle in the game.
 * Obstacles have width and height and can be drawn on the screen.
 */
public class Obstacle extends GameObject {
    private float width;
    private float height;

    private List<Texture> obstacleTextures;
    private int currentTextureIndex;
    private Texture currentTexture;

    private boolean iswater;

    /**
     * Creates an Obstacle object with a specified position and size.
     *
     * @param x      the x-coordinate of the obstacle
     * @param y      the y-coordinate of the obstacle
     * @param width  the width of the obstacle
     * @param height the height of the obstacle
     */
    public Obstacle(float x, float y, float width, float height) {
        // The texture list starts empty, so currentTexture stays null until textures are added and
        // setTextureIndex selects one.
        super(x, y);
        this.width = width;
        this.height = height;
        iswater = false;

        obstacleTextures = new ArrayList<>();
        currentTextureIndex = 0;

        if (!obstacleTextures.isEmpty()) {
            currentTexture = obstacleTextures.get(currentTextureIndex);
        }
    }

    public void setIswater(boolean iswater_){
        this.iswater = iswater_;
    }
    public boolean getIswater(){
        return this.iswater;
    }


    private void loadObstacleTextures() {
        obstacleTextures.add(new Texture("obstacle128.png"));
    }


    public void setTextureIndex(int index) {
        // Indices outside the list are ignored and the current texture is kept.
        if (index >= 0 && index < obstacleTextures.size()) {
            currentTextureIndex = index;
            currentTexture = obstacleTextures.get(currentTextureIndex);
        }
    }

    @Override
    public ObjectType getType() {
        return ObjectType.OBSTACLE;
    }

    @Override
    public void draw(SpriteBatch batch) {
        // Completed obstacles are not drawn. The texture is drawn at its own size, with its
        // lower-left corner at the position minus half of width and height.
        if (currentTexture != null && !completed) {
            float halfW = width / 2f;
            float halfH = height / 2f;
            batch.draw(currentTexture, position.x - halfW, position.y - halfH);
        }
    }


    /**
     * Corners run counter-clockwise from bottom-left; a 10 by 4 obstacle at (0, 0) gives (-5, -2),
     * (5, -2), (5, 2) and (-5, 2).
     */
    public List<Vector2> getVertices() {
        List<Vector2> vertices = new ArrayList<>(4);
        float halfW = width / 2f;
        float halfH = height / 2f;

        vertices.add(new Vector2(position.x - halfW, position.y - halfH));  // bottom-left
        vertices.add(new Vector2(position.x + halfW, position.y - halfH));  // bottom-right
        vertices.add(new Vector2(position.x + halfW, position.y + halfH));  // top-right
        vertices.add(new Vector2(position.x - halfW, position.y + halfH));  // top-left

        return vertices;
    }


    @Override
    public void move(Vector2 deltaPosition) {
        position.add(deltaPosition);
    }

    /**
     * Disposes every texture in the list and empties it; currentTexture still points at a disposed
     * texture after this.
     */
    public void dispose() {
        for (Texture tex : obstacleTextures) {
            if (tex != null) {
                tex.dispose();
            }
        }
        obstacleTextures.clear();
    }

    public Texture getTexture() {
        return currentTexture;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
