package edu.nornedor.cis3152.pirat;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ScreenUtils;

import edu.nornedor.cis3152.pirat.entity_object.ObstacleGroup;
import edu.nornedor.cis3152.pirat.entity_object.Rope;
import edu.nornedor.cis3152.pirat.entity_tile.Entity;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.physics2.Obstacle;
import edu.nornedor.gdiac.physics2.ObstacleSprite;
import edu.nornedor.gdiac.util.ScreenListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base class of a level screen: it owns the Box2D world, the sprites in it and the cameras.
 * <p>
 * Each frame it reads the input, handles the debug, reset and level keys, counts down after a
 * win or a loss, steps the world and draws it. The subclass builds the level in reset() and
 * plays it in update().
 */
public abstract class PhysicsScene implements Screen {
    /** Exit code to go to the next level */
    public static final int EXIT_NEXT = 1;
    /** Exit code to go to the previous level */
    public static final int EXIT_PREV = 2;
    /** Exit code for a won level (victory screen) */
    public static final int EXIT_VICTORY = 3;
    /** Exit code for a lost level (death screen) */
    public static final int EXIT_DEATH = 4;
    /** Frames to wait after a win or a loss before leaving the level */
    public static final int EXIT_COUNT = 90;

    /** Length of one physics step */
    protected static final float WORLD_STEP = 1 / 60.0f;
    /** Velocity iterations of one physics step */
    protected static final int WORLD_VELOC = 8;
    /** Position iterations of one physics step */
    protected static final int WORLD_POSIT = 3;

    /** The assets of the game */
    protected AssetDirectory directory;
    /** The entities of this level, as read by the level loader */
    protected List<Entity> entities;
    /** The Box2D world of this level */
    protected World world;
    /** The platform constants ("platform-constants") */
    protected JsonValue constants;
    /** Texture key of the level background */
    protected String background;
    /** The level number */
    protected int level;
    /** Listener told when this screen is done */
    protected ScreenListener listener;
    /** The sprites alive in the world, in drawing order */
    protected List<ObstacleSprite> sprites = new ArrayList<>();
    /** The decoration sprites (also in sprites) */
    protected List<ObstacleSprite> decos = new ArrayList<>();
    /** The ropes whose mesh is drawn in place of their planks */
    protected List<Rope> meshes = new ArrayList<>();
    /** Sprites waiting to be added to the world outside of a physics step */
    protected List<ObstacleSprite> addQueue = new ArrayList<>();
    /** Size of a tile in pixels; also the pixels per physics unit */
    protected Rectangle tile;
    /** Size of the level in tiles */
    protected Rectangle bounds;
    /** Camera of the level, in pixels */
    protected OrthographicCamera camera;
    /** Camera of the heads-up display, in screen pixels */
    protected OrthographicCamera hudCamera;
    /** Pixels per physics unit */
    protected Vector2 scale;
    /** The shared sprite batch */
    protected SpriteBatch batch;
    /** Screen width in pixels */
    protected float width;
    /** Screen height in pixels */
    protected float height;
    /** Whether debug outlines are drawn */
    protected boolean debug;

    /** Whether the level is won */
    private boolean complete;
    /** Whether the level is lost */
    private boolean failed;
    /** Frames left before leaving the level; -1 when not counting */
    private int countdown = -1;
    /** Whether this is the current screen */
    private boolean active;
    /** The screen in physics units, for the input crosshair */
    private final Rectangle screenBounds = new Rectangle();
    /** The first plank of each rope, where that rope's mesh is drawn */
    private final Map<ObstacleSprite, Rope> meshAt = new HashMap<>();
    /** Identity transform for meshes that are already in world pixels */
    private final Affine2 identity = new Affine2();

    /**
     * Creates the scene of a level. The level is built later, by reset().
     *
     * @param directory The assets of the game
     * @param levelKey  The asset key of the level map ("level_N")
     * @param entities  The entities of the level
     */
    public PhysicsScene(AssetDirectory directory, String levelKey, List<Entity> entities) {
        this.directory = directory;
        this.entities = entities;

        // Width and height are in tiles; the tile size defaults to 64 pixels.
        JsonValue map = directory.getEntry(levelKey, JsonValue.class);
        bounds = new Rectangle(0, 0, map.getInt("width"), map.getInt("height"));
        tile = new Rectangle(0, 0, map.getInt("tilewidth", 64), map.getInt("tileheight", 64));
        // One physics unit is one tile: with 64 px tiles, 64 pixels per unit.
        scale = new Vector2(tile.width, tile.height);
        // Gravity is 10 units/s² downward. The false argument turns off body sleeping.
        world = new World(new Vector2(0, -10.0f), false);

        width = Gdx.graphics.getWidth();
        height = Gdx.graphics.getHeight();
        camera = new OrthographicCamera(width, height);
        // Centring at half the screen size puts world (0, 0) at the bottom-left corner.
        camera.position.set(width / 2, height / 2, 0);
        camera.update();
        hudCamera = new OrthographicCamera();
        hudCamera.setToOrtho(false, width, height);
        // For example, 1280x720 with 64 px tiles is 20 x 11.25 units.
        screenBounds.set(0, 0, width / scale.x, height / scale.y);
    }

    public void setScreenListener(ScreenListener listener) {
        this.listener = listener;
    }

    public void setSpriteBatch(SpriteBatch batch) {
        this.batch = batch;
    }

    /** Rebuilds the level from its entities. */
    public abstract void reset();

    public boolean isComplete() {
        return complete;
    }

    /** Marks the level won; the victory screen follows after a short delay. */
    public void setComplete(boolean value) {
        // Starts the countdown only on a change from not won to won; setting it again does not
        // restart the delay.
        if (value && !complete) {
            countdown = EXIT_COUNT;
        }
        complete = value;
        // Cleared only when neither flag is set. Clearing one flag while the other holds keeps
        // that countdown running.
        if (!complete && !failed) {
            countdown = -1;
        }
    }

    public boolean isFailure() {
        return failed;
    }

    /** Marks the level lost; the death screen follows after a short delay. */
    public void setFailure(boolean value) {
        if (value && !failed) {
            countdown = EXIT_COUNT;
        }
        failed = value;
        if (!complete && !failed) {
            countdown = -1;
        }
    }

    /**
     * Reads the input and handles the keys of the scene: G toggles debug drawing, R restarts the
     * level, ] and [ go to the next and previous level. Also leaves the level once the countdown
     * after a win or a loss runs out.
     *
     * @return whether the level should be updated this frame
     */
    public boolean preUpdate(float dt) {
        InputController input = InputController.getInstance();
        // The crosshair is kept in screen units; GameplayController maps it into the world.
        input.sync(screenBounds, scale);
        // Without a listener, the scene keys and the countdown are not handled, and the level just
        // runs.
        if (listener == null) {
            return true;
        }

        if (input.didDebug()) {
            debug = !debug;
        }
        if (input.didReset()) {
            // After a reset the frame goes on, so update() runs on the new level.
            reset();
        }
        // If both keys were pressed, advance wins.
        if (input.didAdvance()) {
            pause();
            listener.exitScreen(this, EXIT_NEXT);
            return false;
        } else if (input.didRetreat()) {
            pause();
            listener.exitScreen(this, EXIT_PREV);
            return false;
        }

        // Counts down to 0, then leaves on the next frame. EXIT_COUNT 90 means the level exits on
        // the 91st frame after the win or loss.
        if (countdown > 0) {
            countdown--;
        } else if (countdown == 0) {
            countdown = -1;
            pause();
            // If both flags are set, the loss wins.
            listener.exitScreen(this, failed ? EXIT_DEATH : EXIT_VICTORY);
            return false;
        }
        return true;
    }

    /** Plays one frame of the level. */
    public abstract void update(float dt);

    /**
     * Adds the queued sprites, steps the world, takes out the removed sprites and updates the
     * others.
     */
    public void postUpdate(float dt) {
        // Sprites queued during the step (for example from contact callbacks) are added here,
        // before the next step, since Box2D does not allow body creation during a step.
        while (!addQueue.isEmpty()) {
            // Oldest first, in the order they were queued.
            addSprite(addQueue.remove(0));
        }

        world.step(WORLD_STEP, WORLD_VELOC, WORLD_POSIT);

        Iterator<ObstacleSprite> iterator = sprites.iterator();
        while (iterator.hasNext()) {
            ObstacleSprite sprite = iterator.next();
            Obstacle obstacle = sprite.getObstacle();
            // A removed obstacle's body is destroyed only here, after the step, and its sprite
            // leaves both lists.
            if (obstacle.isRemoved()) {
                obstacle.deactivatePhysics(world);
                iterator.remove();
                decos.remove(sprite);
            } else {
                sprite.update(dt);
            }
        }
    }

    /**
     * Draws the background, the sprites in order (a rope as its mesh) and, in debug mode, the
     * physics outlines. The batch is ended on return.
     */
    public void draw(float dt) {
        ScreenUtils.clear(0, 0, 0, 1);
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        batch.setColor(Color.WHITE);

        // No background texture means nothing is drawn behind the sprites.
        Texture bg = directory.getEntry(background, Texture.class);
        if (bg != null) {
            // Stretched over the whole level in pixels: 40x20 tiles of 64 px make 2560x1280.
            batch.draw(bg, 0, 0, bounds.width * tile.width, bounds.height * tile.height);
        }

        Texture ropeTexture = directory.getEntry("platform-rope", Texture.class);
        for (ObstacleSprite sprite : sprites) {
            // A rope is drawn once, at its first plank, so it keeps that plank's place in the
            // drawing order.
            Rope rope = meshAt.get(sprite);
            if (rope != null) {
                // Drawn only while the rope is still listed in meshes and not marked for removal.
                if (!rope.toRemove && rope.getMesh() != null && meshes.contains(rope)) {
                    batch.setTexture(ropeTexture);
                    batch.drawMesh(rope.getMesh(), identity, false);
                    // The texture is reset so the next sprite draws with its own.
                    batch.setTexture(null);
                }
            } else if (!isPlank(sprite)) {
                sprite.draw(batch);
            }
        }

        if (debug) {
            for (ObstacleSprite sprite : sprites) {
                sprite.drawDebug(batch);
            }
            batch.setColor(Color.WHITE);
            batch.setTexture(null);
        }
        batch.end();
    }

    /** Whether the sprite is a rope plank, which is drawn through its rope's mesh. */
    private boolean isPlank(ObstacleSprite sprite) {
        Obstacle obstacle = sprite.getObstacle();
        // A plank is known by Object[] user data on its body. An obstacle with no body is never a
        // plank.
        return obstacle.getBody() != null && obstacle.getBody().getUserData() instanceof Object[];
    }

    /** Runs one frame: input and update when allowed, then drawing. */
    @Override
    public void render(float dt) {
        // A hidden scene neither updates nor draws.
        if (active) {
            if (preUpdate(dt)) {
                update(dt);
                postUpdate(dt);
            }
            // preUpdate() may have left the level and hidden this screen; then nothing is drawn.
            if (active) {
                draw(dt);
            }
        }
    }

    /**
     * Adds a sprite to the level and creates its body right away, so callers can add fixtures to
     * it.
     */
    public void addSprite(ObstacleSprite sprite) {
        sprites.add(sprite);
        // The body is created at once. During a world step, use addQueuedObject() instead.
        sprite.getObstacle().activatePhysics(world);
    }

    /**
     * Adds every sprite of a group, creates their bodies and joints, and for a rope tags each
     * plank with its rope and draws the rope as one mesh.
     */
    public void addSpriteGroup(ObstacleGroup group) {
        for (ObstacleSprite sprite : group.getSprites()) {
            sprites.add(sprite);
        }
        // The group activates all bodies and joints together, after its sprites are listed.
        group.activatePhysics(world);
        if (group instanceof Rope) {
            Rope rope = (Rope) group;
            // Runs after activation, since the planks' bodies must exist before they are tagged.
            rope.writeToPlanks();
            meshes.add(rope);
            // An empty rope gets no draw position, so its mesh is never drawn.
            if (group.getSprites().size > 0) {
                meshAt.put(group.getSprites().get(0), rope);
            }
        }
    }

    /** Queues a sprite to be added before the next physics step. */
    public void addQueuedObject(ObstacleSprite sprite) {
        addQueue.add(sprite);
    }

    @Override
    public void resize(int width, int height) {
        // Only the viewport size changes; the camera keeps its position.
        camera.viewportWidth = width;
        camera.viewportHeight = height;
        camera.update();
        hudCamera.setToOrtho(false, width, height);
    }

    @Override
    public void show() {
        active = true;
    }

    @Override
    public void hide() {
        active = false;
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
        sprites.clear();
        decos.clear();
        meshes.clear();
        addQueue.clear();
        meshAt.clear();
        // The world is disposed once and nulled, so a second dispose() only clears the lists.
        if (world != null) {
            world.dispose();
            world = null;
        }
    }
}
