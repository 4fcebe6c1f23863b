package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;

import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

/**
 * Computes and draws a tinted ghost of the held item one tile ahead of the player: white if the
 * tile is free, red if not.
 */
public class PlacementHighlightManager {
    private LevelLoader levelLoader;
    private AssetDirectory directory;
    private SpriteBatch batch;
    private CollisionController collisionController;
    private float validAlpha = 0.6f; // alpha for valid
    private float invalidAlpha = 0.4f;
    private float scaler = 2.0f;
    private float offset = 1.0f; // one tile away from player
    private Texture itemTexture; // texture of the current 'hand' item
    private Boolean isValid;
    private Vector2 highlightPosition = new Vector2();
    private Color validColor = new Color(1f, 1f, 1f, validAlpha);
    private Color invalidColor = new Color(1f, 0f, 0f, invalidAlpha);

    private boolean isActive = false;

    public PlacementHighlightManager(LevelLoader levelLoader, AssetDirectory directory, SpriteBatch batch, CollisionController collisionController) {
        this.levelLoader = levelLoader;
        this.directory = directory;
        this.batch = batch;
        this.collisionController = collisionController;
    }

    // updates the position of the highlight and validity
    public void update(Player player, Placeable selectedItem) {

        if (player == null || selectedItem == null) {
            isActive = false;
            return;
        }

        isActive = true;
        itemTexture = getTextureForPlaceable(selectedItem);


        float playerX = player.getObstacle().getX();
        float playerY = player.getObstacle().getY();
        // The grid row and column are rounded from the player's world position.
        Vector2 gridPos = levelLoader.worldToGrid(playerX, playerY);

        int row = Math.round(gridPos.y);
        int col = Math.round(gridPos.x);

        // add offset in the direction the player faces
        if (player.getEffectiveFacingRight()) {
            // The int compound assignment truncates 1.25, so col shifts by exactly 1 tile.
            col += 1.25 * offset;
        } else if (player.getEffectiveFacingLeft()) {
            col -= offset;
        } else if (player.getEffectiveFacingDown()) {
            row += offset;
        } else if (player.getEffectiveFacingUp()) {
            row -= offset;
        }
        // Calculate world position for the highlight
        Vector2 worldPos = levelLoader.gridToWorld(row, col);
        // adjust for torch position
        worldPos.y += .6f * levelLoader.getTileHeight();

        highlightPosition.set(worldPos);

        // Determine if placement is valid
        isValid = isValidPlacement(row, col);
    }

    /**
     * Returns null for unlisted types, and draw then skips.
     */
    private Texture getTextureForPlaceable(Placeable item) {
        if (item instanceof Torch) {
            return directory.getEntry("platform-torch", Texture.class);
        } else if (item instanceof Spike) {
            return directory.getEntry("platform-spike", Texture.class);

        } else if (item instanceof Bomb) {
            return directory.getEntry("platform-bomb", Texture.class);
        }
        else if (item instanceof Ballista) {
            return directory.getEntry("platform-ballista", Texture.class);
        }
        return null;
    }

    private boolean isValidPlacement(int row, int col) {

        // Check if coordinates are within level bounds
        if (row < 0 || row >= levelLoader.getTilesY() || col < 0 || col >= levelLoader.getTilesX()) {
            return false;
        }
        // check if tile is empty
        ObstacleSprite[][] grid = levelLoader.getGrid();
        // A tile counts as free when it is empty or its obstacle is marked removed.
        if (grid[row][col] == null || grid[row][col].getObstacle().isRemoved()) {
            return true;
        }

        return false;
    }

    public void draw() {
        if (!isActive || itemTexture == null) return;

        // Uses the y component of the physics scale for both axes to convert world units to screen
        // pixels.
        float scale = collisionController.getScale().y;
        float screenX = highlightPosition.x * scale;
        float screenY = highlightPosition.y * scale;

        // center the item sprite
        float itemWidth = itemTexture.getWidth();
        float itemHeight = itemTexture.getHeight();

        // preserve the original batch color
        Color originalColor = batch.getColor().cpy();

        // Set the color based on validity
        batch.setColor(isValid ? validColor : invalidColor);

        // The item is drawn at twice texture size, centered on the highlight point.
        batch.draw(
            itemTexture,
            screenX - (itemWidth*scaler) / 2.0f,
            screenY - (itemHeight*scaler) / 2.0f,
            (itemWidth*scaler) / 2.0f, //origin x
            (scaler *itemHeight) / 2.0f, // origin y
            scaler*itemWidth,    // width
            scaler*itemHeight,   // height
            1, 1,               // scale x, y
            0,                  // rotation
            0, 0,  // srcX, srcY
            itemTexture.getWidth(), itemTexture.getHeight(),  // srcWidth, srcHeight
            false, false        // flipX, flipY
        );

        // Restore the original batch color
        batch.setColor(originalColor);
    }

    public void setActive(boolean bool) {
        isActive = bool;
    }

    public boolean isActive() {
        return isActive;
    }
}
