package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Disposable;

import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.physics2.ObstacleSprite;
import edu.nornedor.gdiac.util.PooledList;

/**
 * Draws the level's minimap sprites through one of two cameras, a normal one and an enlarged one,
 * and maps clicks on the minimap back to camera targets. Width and height are copied from the
 * collision controller once, at construction.
 */
public class Minimap implements Disposable {

    /** Camera for levels*/
    protected OrthographicCamera minimapCamera;
    protected OrthographicCamera minimapCameraEnlarged;
    private boolean minimapEnlarged = false;
    private float width;
    private float height;
    private Table layout;
    protected PooledList<ObstacleSprite> miniSprites;
    private ShapeRenderer shapeRenderer;
    private SpriteBatch batch;
    private boolean debug;
    private CollisionController collisionController;
    private boolean isFollowingPlayer = true;
    private Table container;
    private AssetDirectory directory;

    public Minimap(CollisionController collisionController, SpriteBatch batch, AssetDirectory directory) {
        width = collisionController.width;
        height = collisionController.height;
        this.directory = directory;
        miniSprites = collisionController.miniSprites;
        this.batch = batch;
        debug = collisionController.debug;
        this.collisionController = collisionController;

        // Initialize minimap camera with smaller viewport dimensions
        minimapCamera = new OrthographicCamera();


        // Calculate appropriate zoom factor for minimap (how much to show)
        float gameCameraZoom = 1.3f; // Match your game camera zoom
        // With a zoom of 1.3 this is about 0.769, so each viewport side is about 1.92 times the
        // level size, for example 32 by 18 becomes about 61.5 by 34.6.
        float minimapZoom = 1.0f / gameCameraZoom;

        // Set up the camera to show a wider area in the minimap
        minimapCamera.setToOrtho(false, width * minimapZoom * 2.5f, height * minimapZoom * 2.5f);
        // Position the minimap camera to show the level
        minimapCamera.position.set(width - minimapCamera.viewportWidth/1.375f, minimapCamera.viewportHeight/2.0f, 0);

        // Initialize enlarged minimap camera
        minimapCameraEnlarged = new OrthographicCamera();

        // Calculate appropriate zoom factor for minimap (how much to show)
        float gameCameraZoomEnlarged = 1.3f; // Match your game camera zoom
        // The enlarged camera uses the same factors as the normal one, so both cameras start with
        // the same viewport and position. Only the active flag separates them.
        float minimapZoomEnlarged = 1.0f / gameCameraZoomEnlarged;

        // Set up the camera to show a wider area in the minimap
        minimapCameraEnlarged.setToOrtho(false, width * minimapZoomEnlarged * 2.5f, height * minimapZoomEnlarged * 2.5f);
        // Position the minimap camera to show the level
        minimapCameraEnlarged.position.set(width - minimapCameraEnlarged.viewportWidth/1.375f, minimapCameraEnlarged.viewportHeight/2.0f, 0);

        // Reusing the collision batch's shader keeps the minimap background drawn with the same
        // shader as the sprite batch.
        shapeRenderer = new ShapeRenderer(5000, collisionController.batch.getShader());
    }

    /**
     * Returns a table that has the minimap
     * @return the minimap container table
     */
    public Table getTable() {
        // The camera is read before the null check, but it only matters the first time, when the
        // container is positioned.
        OrthographicCamera activeCamera = minimapEnlarged ? minimapCameraEnlarged : minimapCamera;

        // The container is built once, so later calls return the same table. After that, only a
        // toggle moves it.
        if (container==null) {
            container = new Table();
            container.setFillParent(false);

            container.setSize(collisionController.minimapBackgroundWidth, collisionController.minimapBackgroundHeight);
            container.setPosition(activeCamera.position.x-collisionController.minimapBackgroundWidth/2, activeCamera.position.y-collisionController.minimapBackgroundHeight/2);
        }
        return container;
    }

    /**
     * Check if minimap is currently enlarged
     */
    public boolean isMinimapEnlarged() {
        return minimapEnlarged;
    }

    /**
     * Set minimap size
     */
    public void setMinimapEnlarged(boolean enlarged) {
        // Unlike the toggle, this does not move an existing container to the other camera.
        this.minimapEnlarged = enlarged;
    }

    /**
     * Toggle minimap size between small and enlarged
     */
    public void toggleMinimapEnlarged() {
        minimapEnlarged = !minimapEnlarged;
        if (container!=null) {
            OrthographicCamera activeCamera = minimapEnlarged ? minimapCameraEnlarged : minimapCamera;
            container.setPosition(activeCamera.position.x-collisionController.minimapBackgroundWidth/2,
                    activeCamera.position.y-collisionController.minimapBackgroundHeight/2);
        }
    }

    // Flag to force minimap resize
    private boolean forceResize = false;

    /**
     * Force minimap to resize and re-render
     */
    public void setForceResize(boolean resize) {
        this.forceResize = resize;
    }

    /** Renders all stored minimap sprites to minimap viewing frame. */
    public void draw() {

        // Every pass below uses this camera, so flipping the enlarged flag between frames changes
        // both the projection and the click mapping.
        OrthographicCamera activeCamera = minimapEnlarged ? minimapCameraEnlarged : minimapCamera;
        activeCamera.update();

        // Draw background for minimap
        shapeRenderer.setProjectionMatrix(activeCamera.combined);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(0.4f, 0.2f, 0.3f, 0.5f); // Adjust alpha as needed
        // The plain rectangle is only filled when there is no background image, and the image is
        // drawn later inside the batch.
        if (collisionController.minimapBackground == null) {
            shapeRenderer.rect(0, 0, collisionController.minimapBackgroundWidth, collisionController.minimapBackgroundHeight);
        }
        // The shape renderer must end before the batch begins, because the two cannot draw at the
        // same time.
        shapeRenderer.end();

        batch.setProjectionMatrix(activeCamera.combined);
        // Draw sprites for minimap
        batch.begin();

        if (collisionController.minimapBackground != null) {
            collisionController.minimapBackground.draw(batch);
        }

        // Sort objects by layer
        miniSprites.sort(CollisionController.layeringComparator);

        // First pass - Draw basic elements (walls, floors, having priority)
        TextureRegion whiteCircle = null;
        // Both textures stay null if loading fails, and then the player and enemy markers are
        // skipped in the second pass.
        TextureRegion redCircle = null;

        try {
            Texture whiteCircleTexture = directory.getEntry("platform-minimap-white-circle", Texture.class);
            whiteCircleTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
            whiteCircle = new TextureRegion(whiteCircleTexture);

            // Load red circle texture
            Texture redCircleTexture = directory.getEntry("platform-minimap-red-circle", Texture.class);
            redCircleTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
            redCircle = new TextureRegion(redCircleTexture);
        } catch (Exception e) {
            System.out.println("Error loading texture: " + e.getClass().getName() + " - " + e.getMessage());
        }

        for (ObstacleSprite obj : miniSprites) {
            // The equality test assumes every sprite has a non-null name.
            if (obj.getName().equals("player")) continue; // Player circle will be drawn on top

            // Bombs are handled fully here and never reach the second pass.
            if (obj instanceof Bomb) {
                Bomb bomb = (Bomb)obj;
                if (bomb.isAlive()) {
                    TextureRegion texture = bomb.getMinimapTexture();
                    if (texture != null) {
                        // Calculate bomb position and size
                        float x = bomb.getObstacle().getX() * collisionController.getScale().y;
                        float y = bomb.getObstacle().getY() * collisionController.getScale().y;
                        float width = 0.5f * collisionController.getScale().y;
                        float height = 0.5f * collisionController.getScale().y;

                        // Draw bomb
                        batch.draw(texture,
                                x - width/2,
                                y - height/2,
                                width, height);
                        // A live bomb with a minimap texture is drawn as a marker half a unit
                        // wide, and its full sprite is not drawn.
                        continue;
                    }
                    obj.draw(batch);
                }else {
                    obj.draw(batch);
                }
                continue;
            }

            // These names are skipped here so that they are drawn only in the second pass, on top
            // of walls and floors.
            if (obj.getName().endsWith("enemy") || obj.getName().startsWith("scrap")|| obj.getName().startsWith("chest")) {// drawn in the second pass
                continue;
            }

            obj.draw(batch);
        }

        // Second pass - Draw player circle, scrap, torch, and enemies in red
        for (ObstacleSprite obj : miniSprites) {
            // The second pass runs after all basic elements, so markers always sit above them in
            // draw order.
            if (obj.getName().equals("player")) {
                if (whiteCircle != null) {
                    // Draw player marker (white circle)
                    float x = obj.getObstacle().getX() * collisionController.getScale().y;
                    float y = obj.getObstacle().getY() * collisionController.getScale().y;
                    float width = 0.7f * collisionController.getScale().y;
                    float height = 0.7f * collisionController.getScale().y;
                    batch.draw(whiteCircle, x - width/2, y - height/2, width, height);
                }
            } else if (obj.getName().endsWith("enemy")) {
                // Cast to Enemy and check if in any torch light
                Enemy enemy = (Enemy)obj;
                // Enemies outside every torch's light are not drawn at all.
                if (enemy.isInAnyTorchLight() && redCircle != null) {
                    // Draw enemy as red dot if in any torch light
                    float x = enemy.getObstacle().getX() * collisionController.getScale().y;
                    float y = enemy.getObstacle().getY() * collisionController.getScale().y;
                    float width = 0.7f * collisionController.getScale().y;
                    float height = 0.7f * collisionController.getScale().y;
                    batch.draw(redCircle, x - width/2, y - height/2, width, height);
                }
            } else if (obj.getObstacle().getName().endsWith("spawn")){
                obj.draw(batch);
            }else if (obj.getName().startsWith("scrap")) {
                // Scrap is only shown at a workbench
                if (!InputController.getInstance().isAtWorkbench()){
                    continue;
                }
                Scrap scrap = (Scrap)obj;
                TextureRegion texture = scrap.getMiniTexture();
                if (texture != null) {
                    float x = scrap.getObstacle().getX() * collisionController.getScale().y;
                    float y = scrap.getObstacle().getY() * collisionController.getScale().y;
                    float width = 1.2f * collisionController.getScale().y;
                    float height = 1.2f * collisionController.getScale().y;
                    batch.draw(texture, x - width/2, y - height/2, width, height);
                }
            } else if (obj.getName().startsWith("torch")) {
                Torch torch = (Torch)obj;
                TextureRegion texture = torch.getMiniTexture();
                if (texture != null) {
                    float x = torch.getObstacle().getX() * collisionController.getScale().y;
                    float y = torch.getObstacle().getY() * collisionController.getScale().y;
                    float width = 1.2f * collisionController.getScale().y;
                    float height = 1.2f * collisionController.getScale().y;
                    batch.draw(texture, x - width/2, y - height/2, width, height);
                }
            } else if (obj.getName().startsWith("workbench")) {
                Workbench workbench = (Workbench)obj;
                TextureRegion texture = workbench.getMiniTexture();
                if (texture != null) {
                    float x = workbench.getObstacle().getX() * collisionController.getScale().y;
                    float y = workbench.getObstacle().getY() * collisionController.getScale().y;
                    float width = 1.4f * collisionController.getScale().y;  // Slightly larger for visibility
                    float height = 1.4f * collisionController.getScale().y;
                    batch.draw(texture, x - width/2, y - height/2, width, height);
                }
            } else if (obj.getName().startsWith("chest")){
                // Chests are only shown at a workbench
                if (!InputController.getInstance().isAtWorkbench()){
                    continue;
                }
                Chest chest = (Chest)obj;
                TextureRegion texture = chest.getMiniTexture();
                if (texture != null) {
                    float x = chest.getObstacle().getX() * collisionController.getScale().y;
                    float y = chest.getObstacle().getY() * collisionController.getScale().y;
                    float width = 1.3f * collisionController.getScale().y;
                    float height = 1.3f * collisionController.getScale().y;
                    batch.draw(texture, x - width / 2, y - height / 2, width, height);
                }
            } else if (obj.getName().startsWith("spike")) {
                Spike spike = (Spike)obj;
                TextureRegion texture = spike.getMiniTexture();
                if (texture != null) {
                    float x = spike.getObstacle().getX() * collisionController.getScale().y;
                    float y = spike.getObstacle().getY() * collisionController.getScale().y;
                    float width = 1.0f * collisionController.getScale().y;
                    float height = 1.0f * collisionController.getScale().y;
                    batch.draw(texture, x - width / 2, y - height / 2, width, height);
                }
            }
        }

        batch.end();

        // The outline covers the level bounds, 0 to width and 0 to height, in the camera's
        // coordinates.
        if (debug) {
            shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
            shapeRenderer.setColor(1f, 1f, 0f, 0.7f);
            shapeRenderer.rect(0, 0, width, height);
            shapeRenderer.end();
        }
    }

    /**
     * Either a new TAB press or a pending forced resize flips the size once, and the flag is
     * cleared afterwards, so a force request toggles instead of keeping the current size.
     */
    public void update() {
        // Check for keyboard input first
        if (Gdx.input.isKeyJustPressed(Input.Keys.TAB) || forceResize) {
            toggleMinimapEnlarged();

            // This repeats the repositioning that the toggle already did. The result is the same.
            if (container != null) {
                OrthographicCamera activeCamera = minimapEnlarged ? minimapCameraEnlarged : minimapCamera;
                container.setPosition(
                        activeCamera.position.x - collisionController.minimapBackgroundWidth / 2,
                        activeCamera.position.y - collisionController.minimapBackgroundHeight / 2
                );
            }

            // Reset the force resize flag
            forceResize = false;
        }
    }

    public void clear() {
        minimapUpdate();
    }

    /**
     * Handle all coordinate transformations and checks for minimap click
     */
    public boolean handleMinimapClick(float screenX, float screenY, Vector2 cameraTargetPosition, Player avatar, int button) {
        // Get the active camera
        OrthographicCamera activeCamera = minimapEnlarged ? minimapCameraEnlarged : minimapCamera;

        // Transform screen coordinates to world coordinates
        Vector3 worldCoords = activeCamera.unproject(new Vector3(screenX, screenY, 0));

        // Check if click is within minimap bounds
        if(isWithinMinimap(worldCoords.x, worldCoords.y)) {
            // A click inside the bounds always moves the camera target, either to the clicked
            // sprite or to the raw click point.
            Vector2 pos = checkSprite(worldCoords.x, worldCoords.y, miniSprites, avatar, button);
            cameraTargetPosition.set(pos);
            return true;
        }

        return false;
    }


    // Private helper methods
    /**
     * Returns the camera target for a click at the given minimap coordinates,
     * handling clicks on the player, torches and bombs
     */
    private Vector2 checkSprite(float x, float y, PooledList<ObstacleSprite> miniSprites, Player avatar, int button) {
        // Obstacle positions are multiplied by the y component of the scale on both axes, the same
        // way the draw code does.
        float scale = collisionController.scale.y;

        // Check for sprite clicks
        for(ObstacleSprite sprite: miniSprites) {
            // Simplified click detection - works for trap and player
            if (isClickOnSprite(x, y, sprite)) {
                // These cases match exact names, so names that only start with torch or bomb fall
                // through to the raw click point.
                switch (sprite.getName()) {
                    case "player":
                        isFollowingPlayer = true;
                        return new Vector2(sprite.getObstacle().getX() * scale,
                                sprite.getObstacle().getY() * scale);


                    case "torch":
                        isFollowingPlayer = false;
                        return new Vector2(sprite.getObstacle().getX() * scale,
                                sprite.getObstacle().getY() * scale);


                    // A bomb that is dead or was not newly clicked breaks out of the switch, and
                    // the loop keeps testing the remaining sprites.
                    case "bomb":
                        Bomb bomb = (Bomb)sprite;
                        if (bomb.isAlive()) {
                            isFollowingPlayer = false;

                            // Simple left/right click detection
                            if (Gdx.input.isButtonJustPressed(Input.Buttons.LEFT)) {
                                // Select bomb
                                bomb.setSelected(true);
                                return new Vector2(sprite.getObstacle().getX() * scale,
                                        sprite.getObstacle().getY() * scale);
                            }
                            else if (Gdx.input.isButtonJustPressed(Input.Buttons.RIGHT)) {
                                // Trigger bomb
                                bomb.triggerTrap();
                                return new Vector2(sprite.getObstacle().getX() * scale,
                                        sprite.getObstacle().getY() * scale);
                            }
                        }
                        // This loop runs over the list sorted by layer in draw, so when sprites
                        // overlap, the first one in that order wins.
                        break;
                }
            }
        }

        // If no sprite clicked, use the click coordinates
        isFollowingPlayer = false;
        return new Vector2(x, y);
    }

    /**
     * The bounds start at the origin and extend to the background size in minimap coordinates, so
     * a background drawn elsewhere would not line up with the clickable area.
     */
    private boolean isWithinMinimap(float screenX, float screenY) {
        // Check against minimap background dimensions
        float bgWidth = collisionController.minimapBackgroundWidth;
        float bgHeight = collisionController.minimapBackgroundHeight;

        return screenX >= 0 && screenX <= bgWidth && screenY >= 0 && screenY <= bgHeight;
    }

    /**
     * Determines if a click coordinate is on a sprite or not
     */
    private boolean isClickOnSprite(float x, float y, ObstacleSprite sprite) {
        if (sprite != null) {
            float playerX = sprite.getObstacle().getX() * collisionController.getScale().y;
            float playerY = sprite.getObstacle().getY() * collisionController.getScale().y;
            // The hit box is a square with a half-width of 25 minimap units, so a 50-by-50 area
            // around the sprite centre counts as a hit.
            float radius = 25f; // Adjust based on sprite size

            return Math.abs(x-playerX) <= radius && Math.abs(y-playerY) <= radius;
        }
        return false;
    }

    /**
     * Returns whether the camera is following the player. Only true if the player is the targeted position.
     * @return isFollowingPlayer
     */
    public boolean isFollowingPlayer () {
        return isFollowingPlayer;
    }

    /**
     * Updates minimap sprite data.
     * @param sprites sprites to be shown in minimap
     */
    public void updateSprites(PooledList<ObstacleSprite> sprites) {
        // The list is replaced, not copied, so later additions go into the caller's list.
        this.miniSprites = sprites;
    }

    /** Updates minimap camera coordinates */
    public void minimapUpdate() {
        minimapCamera.update();
        minimapCameraEnlarged.update();
    }

    /** Returns minimap camera */
    public OrthographicCamera getMinimapCamera() {
        // This returns whichever camera is active now, so callers that cache it will miss a later
        // toggle.
        return minimapEnlarged ? minimapCameraEnlarged : minimapCamera;
    }

    /**
     * Adds a {@link ObstacleSprite instance} to list of sprites in minimap. */
    public void addMiniSprite(ObstacleSprite sprite) {
        miniSprites.add(sprite);
    }

    @Override
    public void dispose() {
        if (shapeRenderer != null) {
            shapeRenderer.dispose();
        }
    }
}
