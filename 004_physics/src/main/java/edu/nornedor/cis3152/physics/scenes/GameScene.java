package edu.nornedor.cis3152.physics.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.Timer;

import edu.nornedor.cis3152.physics.controllers.CameraController;
import edu.nornedor.cis3152.physics.controllers.CartController;
import edu.nornedor.cis3152.physics.controllers.CollisionController;
import edu.nornedor.cis3152.physics.controllers.CustomerController;
import edu.nornedor.cis3152.physics.controllers.InputController;
import edu.nornedor.cis3152.physics.controllers.MusicController;
import edu.nornedor.cis3152.physics.controllers.PickupController;
import edu.nornedor.cis3152.physics.controllers.ScreenListener;
import edu.nornedor.cis3152.physics.controllers.SoundFXController;
import edu.nornedor.cis3152.physics.controllers.ThiefController;
import edu.nornedor.cis3152.physics.models.Container;
import edu.nornedor.cis3152.physics.models.CustomerCollection;
import edu.nornedor.cis3152.physics.models.GroceryCollection;
import edu.nornedor.cis3152.physics.models.ObstacleSpriteManager;
import edu.nornedor.cis3152.physics.models.ScoreKeeper;
import edu.nornedor.cis3152.physics.models.TileSystem;
import edu.nornedor.cis3152.physics.models.Tutorial;
import edu.nornedor.cis3152.physics.overlays.GameoverOverlay;
import edu.nornedor.cis3152.physics.overlays.PauseOverlay;
import edu.nornedor.cis3152.physics.ui.Button;
import edu.nornedor.cis3152.physics.views.ObstacleSpriteView;
import edu.nornedor.cis3152.physics.views.TileView;
import edu.nornedor.cis3152.physics.views.UIView;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.physics2.Obstacle;
import edu.nornedor.gdiac.physics2.ObstacleSprite;
import edu.nornedor.gdiac.util.PooledList;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class GameScene implements Screen, ObstacleSpriteManager {
    protected AssetDirectory directory;

    /** JSON representing the game constants */
    private JsonValue constants;

    /** The current level number */
    private final int level;

    /** Reference to the game canvas */
    private SpriteBatch batch;

    /** Listener that will update the screen when we are done */
    private ScreenListener screenListener;

    /** Width of the screen in pixels */
    private int width;
    /** Height of the screen in pixels */
    private int height;

    /** Store the tiled map */
    private TiledMap tiledMap;

    /** Store the tutorial information */
    private Tutorial tutorial;

    /** Reference to the physics world */
    protected World world;
    /** The boundary of the playable region (in Box2d units) */
    protected Rectangle bounds;
    /** The scale factor from Box2D to pixels */
    protected int units;
    /**
     * The boundary of the non-playable region (i.e. the empty space around the map, in Box2d units)
     */
    protected Rectangle zoomOutBounds;
    /** The drawing scale */
    protected Vector2 scale;

    /**
     * These are the velocity and position iteration counts passed to world.step.
     */
    public static final int WORLD_VELOC = 6;
    public static final int WORLD_POSIT = 2;

    /** Whether we are active or not */
    protected boolean active = false;

    /** Whether we are paused or not */
    protected boolean paused = false;

    /** Pause overlay */
    private PauseOverlay pauseOverlay;

    /** Pause button (shown during gameplay) */
    protected Button pauseButton;

    /** Tracks the end of the game */
    protected boolean gameOver = false;

    /** Gameover overlay */
    private GameoverOverlay gameoverOverlay;

    /** Whether to draw the debug paths */
    private boolean drawDebug = false;

    /** Time remaining (in seconds) */
    private float timeRemaining = 90.0f;

    /** The set of levels that take place in the freezer */
    private static final Set<Integer> FREEZER_LEVELS = new HashSet<>(Arrays.asList(3, 5, 6, 8, 9, 11, 13, 14));

    /*  =========================================================== */
    /*                          Controllers */
    /*  =========================================================== */
    /** Controller for the cart */
    private CartController cartController;

    /** Controller for the customers */
    private CustomerController customerController;

    /** Controller for camera system */
    private final CameraController cameraController;

    /** Controller for the thief */
    private ThiefController thiefController;

    /**************************************
     *                     Gameplay Models
     **************************************/

    PooledList<ObstacleSprite> sprites = new PooledList<ObstacleSprite>();

    /*  =========================================================== */
    /*                          Views */
    /*  =========================================================== */

    /** Handles the tile rendering */
    TileView tileView;

    /** Handles the UI rendering */
    UIView uiView;

    /** Handles the obstacle sprite rendering */
    ObstacleSpriteView spriteView;

    @Override
    public void addSprite(ObstacleSprite sprite) {
        sprites.add(sprite);
        // The obstacle gets a body in the current world, so this must only be called after reset()
        // has created the world.
        sprite.getObstacle().activatePhysics(world);
    }

    @Override
    public PooledList<ObstacleSprite> getSprites() {
        return sprites;
    }

    /**
     * Creates a new game world
     *
     * @param assets The asset directory to load in game assets
     * @param batch The batch used to draw assets
     * @param level The current level number
     * @param screenListener The listener that will send notifications when player presses
     *     pause/resume
     */
    public GameScene(AssetDirectory assets, SpriteBatch batch, int level, ScreenListener screenListener) {
        this.level = level;
        // The listener is told the level before anything else is built.
        screenListener.setCurrentLevel(level);
        this.batch = batch;
        this.directory = assets;
        this.screenListener = screenListener;
        this.constants = assets.getEntry("constants", JsonValue.class);
        JsonValue defaults = constants.get("world");
        this.scale = new Vector2();
        this.units = defaults.get("units").asInt();

        JsonValue levelConstant = constants.get("levels").get("level" + level);

        tiledMap =
                new TmxMapLoader()
                        .load(constants.get("levels").get("level" + level).getString("map"));
        int numRow = tiledMap.getProperties().get("height", Integer.class);
        int numCol = tiledMap.getProperties().get("width", Integer.class);
        int gameHeight = levelConstant.get("height").asInt();
        int gameWidth = levelConstant.get("width").asInt();
        int gameXOff = levelConstant.get("offsetX").asInt();
        int gameYOff = levelConstant.get("offsetY").asInt();
        // The playable bounds come from the level constants, while fullBounds covers the whole
        // tiled map and is used for the zoomed-out camera.
        this.bounds = new Rectangle(gameXOff, gameYOff, gameWidth, gameHeight);
        Rectangle fullBounds = new Rectangle(0, 0, numCol, numRow);

        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // The world and controllers are not built here. They are created by reset() when show()
        // runs.
        active = false;

        // For cart initialization
        MapLayer objLayer = tiledMap.getLayers().get("cart");
        // Initialize the Views
        tileView = new TileView();
        tutorial = new Tutorial(directory, constants, level);
        uiView = new UIView(directory, constants, level, objLayer);
        spriteView = new ObstacleSpriteView();

        cameraController =
                new CameraController(
                        units, bounds, fullBounds, constants.get("camera"));

        // Initialize Controller
        Container.getInstance().cameraController = cameraController;

        // The controller is created once per scene, so it outlives resets.
        Container.getInstance().pickupController = new PickupController("particles/pickup.p", "particles");

        // Create the pause button
        Texture pauseTexture = directory.getEntry("pauseButton", Texture.class);
        pauseButton = new Button(
                1150,
                620,
                pauseTexture.getWidth(),
                pauseTexture.getHeight(),
                0,
                pauseTexture,
                null);
    }

    public void update(float dt) {
        InputController input = InputController.getInstance();
        input.sync();
        Vector3 pos = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0);
        // Flips the y value to a bottom-up origin before hit-testing the pause button.
        pos.y = Gdx.graphics.getHeight() - pos.y;
        boolean resumeHovered = pauseButton.checkHovered(pos.x, pos.y);
        if (resumeHovered && Gdx.input.justTouched()) {
            pause();
        }
        if (input.didReset()) {
            reset();
        }
        if (input.didPause()) {
            pause();
        }
        if (input.didDebug()) {
            drawDebug = !drawDebug;
        }   

        // Cart is always active
        cartController.update(dt);

        // Allow update for CustomerController posture, etc.
        customerController.update(dt);

        // The cart, customers, thief and groceries keep updating during the camera intro. Only the
        // timer and pickups are held back.
        thiefController.update(dt);

        // Update camera controller
        cameraController.updateFollowCamera();

        // Update Grocery System
        Container.getInstance().groceryCollection.update();

        if (cameraController.isIntroActive()) {
            cameraController.updateIntro(dt);
            // The early return leaves the timer unchanged and skips pickup updates for the whole
            // intro.
            return;
        } else {
            timeRemaining -= dt;
        }

        Container.getInstance().pickupController.update(dt);
    }

    /**
     * Post-physics step to determine what needs to be removed
     *
     * @param dt Number of seconds since last animation frame
     */
    public void postUpdate(float dt) {
        // Turn the physics engine crank.
        world.step(dt, WORLD_VELOC, WORLD_POSIT);

        // Clean up groceries that are set to be removed
        Container.getInstance().groceryCollection.postUpdate();

        // Post-update the cart
        cartController.postUpdate(dt);

        // Remove any objects that are set to be removed (a.k.a. soft delete)
        Iterator<PooledList<ObstacleSprite>.Entry> iterator = sprites.entryIterator();
        // Removed obstacles leave the physics world after the step, never during it. Everything
        // else is updated after the step.
        while (iterator.hasNext()) {
            PooledList<ObstacleSprite>.Entry entry = iterator.next();
            ObstacleSprite sprite = entry.getValue();
            Obstacle obj = sprite.getObstacle();
            if (obj.isRemoved()) {
                obj.deactivatePhysics(world);
                entry.remove();
            } else {
                // Note that update is called last!
                obj.update(dt);
            }
        }
    }

    /** Draw the physics objects. */
    public void draw(float dt) {
        OrthographicCamera camera = cameraController.getCamera();
        ScreenUtils.clear(Color.BLACK);
        batch.begin(camera);
        batch.setColor(Color.WHITE);
        // Each view may change the bound texture, so it is reset between views.
        batch.setTexture(null); // In case a previous view created their own pixmap hackery

        // DRAW IN BATCH BEGIN AND END
        tileView.draw(batch, units);
        batch.setTexture(null);
        tutorial.draw(batch);
        batch.setTexture(null);
        spriteView.draw(batch, drawDebug);
        batch.setTexture(null);
        Container.getInstance().pickupController.draw(batch);
        uiView.draw(batch, camera, timeRemaining);
        batch.setTexture(null);

        // Draw pause button (if intro not active)
        if (!Container.getInstance().cameraController.isIntroActive()) {
            float camX = camera.position.x;
            float camY = camera.position.y;
            float camWidth = camera.viewportWidth * camera.zoom;
            float camHeight = camera.viewportHeight * camera.zoom;

            // Position relative to the camera
            float buttonX = camX - pauseButton.getWidth();
            // The button is offset by its own size from the camera centre, and the camera size
            // lets the button place itself on screen.
            float buttonY = camY - pauseButton.getHeight();

            pauseButton.draw(batch, buttonX, buttonY, camWidth, camHeight);
        }

        if (drawDebug) {
            customerController.drawDebug(batch);
            thiefController.drawDebug(batch);
        }

        // DRAW OVERLAYS
        batch.setTexture(null); // In case a previous view created their own pixmap hackery
        // While the game is over, only the game-over overlay is drawn, even though the game stays
        // paused.
        if (paused && !gameOver) {
            pauseOverlay.draw(batch);
        }

        batch.setTexture(null); // In case a previous view created their own pixmap hackery
        if (gameOver) {
            gameoverOverlay.draw(batch, dt);
        }
        batch.end();
    }

    /** Clear the physics world and sprites */
    private void clear() {
        // Pending timer tasks are cancelled so none of them fire against a disposed world.
        Timer.instance().clear();
        if (world != null) {
            for (ObstacleSprite sprite : sprites) {
                Obstacle obj = sprite.getObstacle();
                obj.deactivatePhysics(world);
            }
            Container.getInstance().clear(world);
            // Obstacles and container contents are detached before the world is disposed.
            world.dispose();
        }
        sprites.clear();
    }

    /** Reset the game */
    public void reset() {
        // The timer is re-read from the level's timeLimit, which replaces the 90 second field
        // default.
        timeRemaining = constants.get("levels").get("level" + level).getFloat("timeLimit");
        clear();
        // Zero gravity, with sleeping disabled.
        world = new World(Vector2.Zero, false);
        world.setContactListener(new CollisionController());
        // Controllers are rebuilt in populateLevel, so state from the previous run is discarded.
        populateLevel();

        // Start the intro camera sequence
        cameraController.startIntroCamera();
    }

    /** Populate the physics world. */
    private void populateLevel() {
        // Set the singleton
        Container.getInstance().obstacleSpriteManager = this;
        // The tile system is built before the cart and groceries, which come after it.
        Container.getInstance().tileSystem = new TileSystem(world, tiledMap);

        // For cart initialization
        MapLayer objectLayer = tiledMap.getLayers().get("cart");
        cartController = new CartController(units, constants.get("cart"), directory, objectLayer);

        JsonValue groceryContants = constants.get("grocery");
        Container.getInstance().groceryCollection = new GroceryCollection(units, groceryContants, directory);

        // Load deterministic groceries if the map has a grocery layer
        TiledMapTileLayer groceryLayer = (TiledMapTileLayer) tiledMap.getLayers().get("groceries");
        if (groceryLayer != null) {
            // Levels without a groceries layer skip deterministic placement.
            Container.getInstance().groceryCollection.loadDeterministicGroceries(groceryLayer);
        }

        // Initialize the customer collection and controller
        Container.getInstance().customerCollection = new CustomerCollection();
        customerController =
                new CustomerController(units, constants.get("customer"), directory, tiledMap);

        thiefController =
                new ThiefController(units, constants.get("customer"), world);

        // Initialize the scoreKeeper
        Container.getInstance().scoreKeeper = new ScoreKeeper(constants.get("score"));

        // Update UI reference now that cart exists
        uiView.reset();
    }

    /** Dispose of all (non-static) resources allocated to this mode. */
    public void dispose() {
        clear();
        sprites = null; // Need to free up the pooled list.
        bounds = null;
        scale = null;

        world = null;
        batch = null;
        tiledMap = null;
        if (gameoverOverlay != null) {
            gameoverOverlay.dispose();
            gameoverOverlay = null;
        }
        if (pauseOverlay != null) {
            pauseOverlay.dispose();
            pauseOverlay = null;
        }

        // Clears the shared container after the scene's own resources have been released.
        Container.dispose();
    }

    /**
     * Called when the Screen is resized.
     *
     * <p>This is usually when it's shown.
     *
     * @param width The new width in pixels
     * @param height The new height in pixels
     */
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void render(float delta) {
        if (!active) {
            return;
        }

        // Handle input based on pause state
        if (paused) {
            // When paused, check for pause key to resume (not on the game-over card, which keeps
            // the game paused and owns the input)
            InputController.getInstance().sync();
            // While paused, only input is synced. The world does not step and the timer does not
            // advance.
            if (InputController.getInstance().didPause() && !gameOver) {
                this.resume();
            }
        } else {
            // Only update/postUpdate when not paused
            update(delta);
            postUpdate(delta);
            // Runs after the physics step so it sees the cart's updated position.
            checkGameOver();
        }

        draw(delta);
    }

    /** Check whether the player is out of time or whether the checkout was used. */
    private void checkGameOver() {
        // Do we have a gameover?
        if (gameOver) {
            // Ends the game only once, so the sounds and the overlay are not repeated.
            return;
        }

        if (timeRemaining > 0) {
            float cartX = Container.getInstance().cart.getObstacle().getX();
            float cartY = Container.getInstance().cart.getObstacle().getY();
            TileSystem.TileData[][] checkoutMap = Container.getInstance().tileSystem.checkoutMap;
            // The cart position is truncated to tile indices, row first, for the checkout lookup.
            // Winning needs both a checkout tile and zero groceries left.
            if (checkoutMap[(int) cartY][(int) cartX] != null) {
                if (Container.getInstance().groceryCollection.getGroceriesLeft() == 0) {
                    SoundFXController.getInstance().playCheckout();
                    doGameOver();
                }
            }
        } else {
            // Time running out covers both zero and negative remaining time.
            SoundFXController.getInstance().playLoseGame();
            doGameOver();
        }
    }

    /**
     * Performs the game over logic: stops the music, and pauses the game
     */
    private void doGameOver() {
        ScoreKeeper keeper = Container.getInstance().scoreKeeper;
        keeper.setTimeLeft(timeRemaining);
        keeper.endOnCartStreak();
        MusicController.getInstance().stopCurrent();

        this.gameOver = true;
        // pause() does nothing during the intro. Game over is still set, and render keeps stepping
        // since paused stays false.
        this.pause();

        gameoverOverlay =
                new GameoverOverlay(
                        (Screen) this, directory, screenListener, cameraController.getCamera());
    }

    /** Defines the game's pause action */
    public void pause() {
        // Don't allow pause during intro
        if (!cameraController.isIntroActive()) {
            paused = true;
            // The overlay is reused across repeated pause calls.
            if (pauseOverlay == null) {
                pauseOverlay = new PauseOverlay((Screen) this, directory, screenListener, cameraController.getCamera());
            }
        }
    }

    /** Defines the game's resume action */
    public void resume() {
        paused = false;

        if (pauseOverlay != null) {
            pauseOverlay.dispose();
            pauseOverlay = null;
        }
    }

    @Override
    public void show() {
        active = true;

        // Start level-appropriate background music
        if (FREEZER_LEVELS.contains(level)) {
            MusicController.getInstance().playFreezer();
        } else {
            MusicController.getInstance().playGame();
        }

        // The level is rebuilt each time the screen is shown, so leaving and returning restarts
        // it.
        reset();
    }

    @Override
    public void hide() {
        active = false;
    }
}
