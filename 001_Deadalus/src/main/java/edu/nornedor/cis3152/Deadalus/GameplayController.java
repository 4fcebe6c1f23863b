package edu.nornedor.cis3152.Deadalus;

import box2dLight.Light;
import box2dLight.PointLight;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.graphics.TextLayout;
import edu.nornedor.gdiac.physics2.ObstacleSprite;
import edu.nornedor.gdiac.util.ScreenListener;

import games.spooky.gdx.sfx.SfxMusic;
import games.spooky.gdx.sfx.SfxMusicWrapper;
import games.spooky.gdx.sfx.SfxSound;
import games.spooky.gdx.sfx.SfxSoundWrapper;
import games.spooky.gdx.sfx.spatial.SomeSoundSpatializer2;
import games.spooky.gdx.sfx.spatial.SpatializedSoundPlayer;
import games.spooky.gdx.sfx.spatial.Spatializer;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;

public class GameplayController implements Screen, ContactListener {
    /**
     * Exit codes
     */
    public static final int EXIT_QUIT = 0;
    public static final int EXIT_NEXT = 1;
    public static final int EXIT_PREV = 2;
    public static final int EXIT_COUNT = 45;
    public static final int EXIT_LEVEL = 3;
    public static final int EXIT_QUITS = 6;

    private AssetDirectory directory;

    /**
     * Collision Controller - handles all collision detection
     */
    CollisionController collisionController;

    /**
     * ui controller
     */
    private GameUIController uiController;

    /**
     * Manage assets that are preloaded
     */
    private LevelLoader levelLoader;

    /** Progress management for level transitions */
    private ProgressManager progressManager;

    // screens
    private PauseScreen pauseScreen;

    /** Sprite Batch for drawing */
    private SpriteBatch batch;

    /** Camera Position */
    private float cameraX;
    private float cameraY;
    private float zoom = 0.55f;

    /** Position of the camera (for smoothed movement) */
    private Vector2 cameraTargetPosition = new Vector2();
    /** Velocity of the camera (for smoothed movement)*/
    private Vector2 cameraVelocity = new Vector2();
    /** Camera smoothing factor (lower values = smoother movement) */
    private float cameraSmoothing = 0.1f;


    private Workbench workbench;

    /**
     * Whether to active the simple physics engine
     */
    private boolean active;
    private boolean complete;
    private boolean failed;
    private int countdown;
    private boolean paused = false;

    // Text messages
    private boolean isTalking = false;

    // Stage for UI
    private Stage stage;

    private BitmapFont displayFont;
    private TextLayout goodMessage;
    private TextLayout badMessage;
    private TextLayout pausedMessage;

    /** The listener for this screen (exit code) */
    private ScreenListener listener;

    /**
     * A set of fixtures that are busy colliding with other obstacles.
     */
    private ObjectSet<Fixture> sensorFixtures;
    /**
     * The light that follows the player
     */
    private PointLight playerLight;

    /**
     * Track all torch lights
     */
    private Array<TorchLight> torchLights;
    private PointLight goalLight;
    private Array<BombLight> bombLights;
    private boolean shouldReset = false;

    private Array<Enemy> enemiesToRemove = new Array<>();
    private int deadEnemies;
    private Array<Chest> coinsToAdd = new Array<>();

    /** References to all ballista traps in the level */
    private Array<Ballista> ballistas = new Array<>();
    /** Reference to all coins that have been placed in the level */
    private ArrayList<Scrap> coinList = new ArrayList<>();


    private boolean waveStarted = false;
    /** 2D array to store pre-computed distances from workbench */
    private int[][] distanceFromWorkbench;

    // Minimap input handler
    MinimapInputHandler minimapInputHandler;

    // Arrows waiting to be attached to the bodies they hit
    private Array<StickyInfo> arrowsToStick = new Array<>();

    /**
     * An arrow hit buffered during postSolve, applied after the physics step.
     */
    private static class StickyInfo {
        public Arrow arrow;
        public Body targetBody;
        public float impulse;

        public StickyInfo(Arrow arrow, Body targetBody, float impulse) {
            this.arrow = arrow;
            this.targetBody = targetBody;
            this.impulse = impulse;
        }
    }


    private ArrowManager arrowManager;
    private int levelNum;

    // Fade out effect for level completion
    private float fadeAlpha = 1f;
    private final float FADE_TIME = 2.0f;

    private LevelFactory level;

    private LevelFactoryManager levelManager = new LevelFactoryManager();

    /** AI and Sound elements */
    private Spatializer<Vector2> spatializer;
    private SpatializedSoundPlayer<Vector2> spatializedPlayer;

    private SoundManager soundManager = SoundManager.get();
    private Array<SfxSound> soundsToDispose = new Array<>();
    private Array<SfxMusic> musicToDispose = new Array<>();

    private boolean disableScrap;

    private int arrowDamage = 0; // damage dealt by each ballista arrow, read from the ballista constants

    private FailureScreen failScreen;
    private WinScreen winScreen;
    private AttackPositionManager attackPosMgr;

    /** whether to mute scrap spawning */
    public void setDisableScrap(boolean b) {
        disableScrap = b;
    }
    public void setWaveStarted(boolean b) {
        waveStarted = b;
    }

    /** Tracks enemies that may be stuck */
    private Map<Enemy, StuckEnemyInfo> stuckDetection = new HashMap<>();

    /**
     * Boid movement
     */
    private static final float BOID_NEIGHBOR_RADIUS   = 1.5f;  // how far away to “sense” other enemies
    private static final float BOID_WEIGHT_SEPARATION = 0.6f;  // push back from neighbors
    private static final float BOID_WEIGHT_ALIGNMENT  = 0.3f;  // match neighbors’ heading
    private static final float BOID_WEIGHT_COHESION   = 0.6f;  // steer towards neighbors’ center

    /**
     * Tracks which enemies are currently overlapping each spike.
     */
    private Map<Spike, Set<Enemy>> spikeOverlaps = new HashMap<>();

    /**
     * Last recorded position and how long the enemy has stayed within 0.05 of it.
     */
    private static class StuckEnemyInfo {
        Vector2 position;
        float timer;

        StuckEnemyInfo(Vector2 position) {
            this.position = position;
            this.timer = 0;
        }
    }

    /**
     * Pairs a torch with its outer light and its smaller core light, plus the delay timer for its
     * decay.
     */
    private static class TorchLight {
        Torch torch;
        PointLight light;
        PointLight light2;
        float decayTimer;

        public PointLight getLight() {
            return light;
        }

        TorchLight(Torch torch, PointLight light,PointLight light2) {
            this.torch = torch;
            this.light = light;
            this.light2 = light2;
            decayTimer = 0;}
    }

    public ArrayList<Scrap> getCoins() {
        return coinList;
    }

    public boolean isFollowingPlayer(){return minimapInputHandler.isFollowingPlayer();}

    private PointLight tempTorchLight;

    private TextureAtlas particleAtlas;
    private ParticleEffectPool effectPool;
    private Array<ParticleEffectPool.PooledEffect> activeEffects = new Array<>();

    private PlayerCornersIndicator playerCornersIndicator;

    private SfxSound walkSound;

    private boolean isWalkSoundPlaying = false;
    private float walkingTimer = 0.f;

    private long prevPlayerFXID = -1;

    // Wave and forge attack display tracking
    private int lastProcessedWave = 0;
    private boolean forgeUnderAttackDisplayed = false;
    private float forgeAttackTimer = 0f;
    private final float FORGE_ATTACK_DISPLAY_TIME = 3.0f;
    private float waveMessageTimer = 0f;
    private static final float WAVE_MESSAGE_DISPLAY_TIME = 1.0f;
    private boolean waveMessageDisplayed = false;

    private boolean isDying = false;
    private float dyingTimer = 0f;
    private final float DYING_ANIMATION_DURATION = 2.0f;

    /**
     * Links a bomb with its base light and the two brief explosion lights, which are null until
     * the explosion starts and after they shrink away.
     */
    private static class BombLight {
        Bomb bomb;
        PointLight light;
        PointLight explosionLightA;
        PointLight explosionLightB;
        boolean explosionStarted = false;
        boolean hasShaken = false;

        BombLight(Bomb bomb, PointLight light) {
            this.bomb = bomb;
            this.light = light;
        }
    }

    public boolean isTalking() {
        return isTalking;
    }

    public void setTalking(boolean b) {
        isTalking = b;
    }

    public GameplayController(AssetDirectory directory, String prefix, int levelNum, ProgressManager progressManager) {
        this.directory = directory;
        this.progressManager = progressManager;
        this.levelNum = levelNum;

        displayFont = directory.getEntry("game-font", BitmapFont.class);

        goodMessage = new TextLayout();
        goodMessage.setFont(displayFont);
        goodMessage.setAlignment(33);
        goodMessage.setColor(Color.YELLOW);
        goodMessage.setText("");
        goodMessage.layout();
        badMessage = new TextLayout();
        badMessage.setFont(displayFont);
        badMessage.setAlignment(33);
        badMessage.setColor(Color.RED);
        badMessage.setText("");
        badMessage.layout();
        pausedMessage = new TextLayout();
        pausedMessage.setFont(displayFont);
        pausedMessage.setAlignment(33);
        pausedMessage.setColor(Color.BLUE);
        pausedMessage.setText("");
        pausedMessage.layout();

        sensorFixtures = new ObjectSet<>();

        torchLights = new Array<>();
        bombLights = new Array<>();

        complete = false;
        failed = false;
        active = false;
        countdown = -1;

        // Sound
        spatializer = new SomeSoundSpatializer2();
        ((SomeSoundSpatializer2) spatializer).setVerticalRange(5f);

        ((SomeSoundSpatializer2) spatializer).setHorizontalRange(5f);

        spatializedPlayer = new SpatializedSoundPlayer<>();
        spatializedPlayer.setSpatializer(spatializer);

        spatializedPlayer.setVolume(0.7f);
    }

    /**
     * Initializes the game controller with necessary components
     */
    public void initialize(CollisionController collisionController, LevelLoader levelLoader,
                           GameUIController uiController, SpriteBatch batch) {
        this.collisionController = collisionController;
        this.levelLoader = levelLoader;
        this.workbench = levelLoader.getWorkBench();
        this.uiController = uiController;
        this.uiController.initMinimap(collisionController, batch);
        this.batch = batch;

        stage = new Stage(new ScreenViewport(), batch);
        Gdx.input.setInputProcessor(stage);
        this.uiController.setStage(stage);
        this.uiController.initWorkbenchUI(levelLoader.getBlueprints(), InputController.getInstance());
        this.uiController.initDialogueUI();

        pauseScreen = new PauseScreen(directory, stage, batch);
        pauseScreen.setOnButtonsGame(this::resume, this::reset, this::backToLevelScreen, this::toQuitScreen);

        failScreen = new FailureScreen(directory, stage, batch);
        failScreen.setOnButtonsGame(this::resume, this::reset, this::backToLevelScreen);

        winScreen = new WinScreen(directory, stage, batch);
        winScreen.setOnButtonsGame(this::continueToNext, this::backToLevelScreen);

        // Set up collision handling
        collisionController.getWorld().setContactListener(this);

        // Set up input processing
        InputMultiplexer multiplexer = new InputMultiplexer();
        multiplexer.addProcessor(stage);
        multiplexer.addProcessor(InputController.getInstance());

        // Initialize minimap input handler
        minimapInputHandler = new MinimapInputHandler(uiController.getMinimap(), levelLoader);
        multiplexer.addProcessor(minimapInputHandler);

        Gdx.input.setInputProcessor(multiplexer);

        arrowManager = new ArrowManager(collisionController.getWorld());

        attackPosMgr = new AttackPositionManager(8, 0.89f, collisionController.getWorld(), 0.5f);

        soundManager.setClipThreshold(3f);
        soundManager.setSpatializedPlayer(spatializedPlayer);

        level = levelManager.initializeLevel(levelNum, directory, uiController, InputController.getInstance(), levelLoader, this);

        // particle effects (for dust)
        particleAtlas = new TextureAtlas(Gdx.files.internal("platform/particle.atlas"));
        ParticleEffect prototype = new ParticleEffect();
        prototype.load(Gdx.files.internal("platform/dust.p"), particleAtlas);
        prototype.setEmittersCleanUpBlendFunction(true);

        // create a pool (initial capacity 2, max 10)
        effectPool = new ParticleEffectPool(prototype, 2, 10);
    }

    void spawnDust(float worldX, float worldY, boolean footstep){
        // get one from the pool
        ParticleEffectPool.PooledEffect e = effectPool.obtain();
        e.start();
        DustSprite ds = new DustSprite(e, collisionController.scale.y, worldX, worldY, footstep);
        // add to world for physics/updateObjects()
        collisionController.addSprite(ds);
    }

    /**
     * Sets up lighting based on current level
     */
    public void setupLighting() {
        // Get lighting configuration from JSON
        JsonValue constants = directory.getEntry("platform-constants", JsonValue.class);
        JsonValue lightingConfig = constants.get("lighting");
        arrowDamage = constants.get("ballista").getInt("damage", 1);

        // Default values if JSON not available
        float ambient = 0.2f;
        int blur = 2;
        boolean gamma = false;
        boolean diffuse = false;

        // Override with JSON values if available
        if (lightingConfig != null) {
            ambient = lightingConfig.getFloat("ambient", 0.2f);
            blur = lightingConfig.getInt("blur", 2);
            gamma = lightingConfig.getBoolean("gamma", true);
            diffuse = lightingConfig.getBoolean("diffuse", true);
        }

        collisionController.initLighting(ambient, blur, gamma, diffuse);
        collisionController.initMultipass();

        startAmbientMusic();

        // Create player light
        createPlayerLight();

        // Create torch lights
        createTorchLights();

        // create workbench lights
        createWorkbenchLight();

        // Create bomb lights
        createBombLights();
    }

    private void createFeather() {
        if (progressManager.isFeatherCollected(levelNum)) {
            return;
        }
        Feather feather = levelLoader.getFeather();
        if (feather != null) {
            collisionController.addSprite(feather);
        }
    }

    private void startAmbientMusic() {
        SfxSound ambient = createSound(
            "platform/sounds/ambient.wav",
            "ambient",
            38f);

        // trigger sound players
        Player avatar = levelLoader.getPlayer();

        playSound(
            avatar.getPosition(),
            ambient,
            0.5f,
            1.0f,
            true,
            1,
            true);
    }

    /**
     * Creates light for the player
     */
    private void createPlayerLight() {
        JsonValue constants = directory.getEntry("platform-constants", JsonValue.class);
        JsonValue playerLightProps = constants.get("playerLight");

        Player avatar = levelLoader.getPlayer();
        // add a subtle light around the player
        float distance = 5f;
        int rays = 128;
        boolean soft = true;
        Color color = new Color(1f, 1f, 1f, 1f);

        if (playerLightProps != null) {
            distance = playerLightProps.getFloat("distance", distance);
            rays = playerLightProps.getInt("rays", rays);
            soft = playerLightProps.getBoolean("soft", soft);

            if (playerLightProps.has("color")) {
                JsonValue colorData = playerLightProps.get("color");
                color = new Color(
                    colorData.getFloat("0", 0.9f),
                    colorData.getFloat("1", 0.9f),
                    colorData.getFloat("2", 1.0f),
                    colorData.getFloat("3", 0.7f)
                );
            }
        }

        playerLight = collisionController.createPointLight(
            avatar.getObstacle().getX(),
            avatar.getObstacle().getY(),
            color,
            distance,
            rays,
            soft,
            avatar.getLightFilter());

        playerLight.setIgnoreAttachedBody(true);
        playerLight.attachToBody(avatar.getObstacle().getBody(), 0, 0, 0);

    }

    private void createWorkbenchLight() {
        ObstacleSprite[][] grid = levelLoader.getGrid();
        Workbench workbench = null;
        for (int row = 0; row < levelLoader.getTilesY(); row++) {
            for (int col = 0; col < levelLoader.getTilesX(); col++) {
                // No break, so the last Workbench in scan order wins; with none, workbench stays
                // null and the getLightPosition call below throws.
                if (grid[row][col] instanceof Workbench) {
                    workbench = (Workbench) grid[row][col];
                }
            }
        }

        JsonValue constants = directory.getEntry("platform-constants", JsonValue.class);
        JsonValue workbenchLightProps = constants.get("workbenchLight");

        // Default values if JSON not available
        float distance = 5f;
        int rays = 128;
        boolean soft = true;
        Color color = new Color(1f, 0.85f, 0.45f, 0.8f);

        if (workbenchLightProps != null) {
            distance = workbenchLightProps.getFloat("distance", distance);
            rays = workbenchLightProps.getInt("rays", rays);
            soft = workbenchLightProps.getBoolean("soft", soft);

            if (workbenchLightProps.has("color")) {
                JsonValue colorData = workbenchLightProps.get("color");
                color = new Color(
                    colorData.getFloat("0", 1.0f),
                    colorData.getFloat("1", 0.85f),
                    colorData.getFloat("2", 0.6f),
                    colorData.getFloat("3", 0.8f)
                );
            }
        }

        Vector2 lightPos = workbench.getLightPosition();
        PointLight light = collisionController.createPointLight(
            lightPos.x,
            lightPos.y,
            color,
            distance,
            rays,
            soft,
            workbench.getLightFilter());

        workbench.setWorkbenchLight(light);

        light.setIgnoreAttachedBody(false);
        light.attachToBody(workbench.getObstacle().getBody(), 0, 0, 0);
    }

    public boolean isPlayerNearWorkbench() {
        Player avatar = levelLoader.getPlayer();
        ObstacleSprite[][] grid = levelLoader.getGrid();

        if (avatar == null)
            return false;
        Vector2 playerPos = new Vector2(avatar.getObstacle().getX(), avatar.getObstacle().getY());
        Workbench workbench = null;
        // Find the workbench in the level
        for (int row = 0; row < levelLoader.getTilesY(); row++) {
            for (int col = 0; col < levelLoader.getTilesX(); col++) {
                if (grid[row][col] instanceof Workbench) {
                    workbench = (Workbench) grid[row][col];
                    break;
                }
            }
            if (workbench != null)
                break;
        }

        if (workbench == null) {
            return false;
        }

        Vector2 workbenchPos = new Vector2(
            workbench.getObstacle().getX(),
            workbench.getObstacle().getY()
        );

        // Check if player is within range of the workbench
        float distance = playerPos.dst(workbenchPos);
        // The workbench UI is shown within 1.5 units of the workbench center.
        float proximityThreshold = 1.5f;

        return distance <= proximityThreshold;

    }

    public boolean isPlayerNearFixableTrap() {
        Player avatar = levelLoader.getPlayer();
        levelLoader.getGrid();


        if (avatar == null)
            return false;
        Vector2 playerPos = new Vector2(avatar.getObstacle().getX(), avatar.getObstacle().getY());
        // Find all broken traps
        List<Trap> deadTraps = findAllBrokenTraps();
        // Find the broken trap closest to the player
        Trap trap = findClosestDeadTrap(new Vector2(avatar.getObstacle().getX(), avatar.getObstacle().getY()), deadTraps);

        if (trap == null) {
            return false;
        }

        // Dont display for bombs
        if (trap instanceof Bomb) { return false; }

        Vector2 trapPos = new Vector2(
            trap.getX(),
            trap.getY()
        );

        // Check if player is within range of the trap
        float distance = playerPos.dst(trapPos);
        // A broken trap can be fixed only within half a tile of its center; bombs are never
        // offered for repair.
        float proximityThreshold = 0.5f; // 1/2 tile

        return distance <= proximityThreshold;
    }

    private void createTorchLights() {
        ObstacleSprite[][] grid = levelLoader.getGrid();
        for (int row = 0; row < levelLoader.getTilesY(); row++) {
            for (int col = 0; col < levelLoader.getTilesX(); col++) {
                if (grid[row][col] instanceof Torch) {
                    Torch torch = (Torch) grid[row][col];
                    createTorchLight(torch);
                }
            }
        }
    }

    private void createTorchLight(Torch torch) {
        JsonValue constants = directory.getEntry("platform-constants", JsonValue.class);
        JsonValue torchLightProps = constants.get("torchLight");

        // Default values if JSON not available
        float distance = 5f;
        int rays = 128;
        boolean soft = true;

        Color color = new Color(1f, 0.85f, 0.45f, 0.8f);

        if (torchLightProps != null) {
            distance = torchLightProps.getFloat("distance", distance);
            rays = torchLightProps.getInt("rays", rays);
            soft = torchLightProps.getBoolean("soft", soft);

            if (torchLightProps.has("color")) {
                JsonValue colorData = torchLightProps.get("color");
                color = new Color(
                    colorData.getFloat("0", 0.9f),
                    colorData.getFloat("1", 0.9f),
                    colorData.getFloat("2", 1.0f),
                    colorData.getFloat("3", 0.7f)
                );
            }
        }

        PointLight light = collisionController.createPointLight(
            torch.getLightPosition().x,
            torch.getLightPosition().y,
            color,
            distance,
            rays,
            soft,
            torch.getObstacle().getFilterData());

        light.setIgnoreAttachedBody(true);
        light.attachToBody(torch.getObstacle().getBody(), 0, 0, 0);


        Color coreColor = new Color(1f, 0.85f, 0.85f, 0.9f);
        PointLight coreLight = collisionController.createPointLight(
            torch.getLightPosition().x,
            torch.getLightPosition().y,
            coreColor,
            2.5f,
            rays / 2,
            soft,
            torch.getObstacle().getFilterData()
        );

        coreLight.setIgnoreAttachedBody(true);
        coreLight.attachToBody(torch.getObstacle().getBody(), 0, 0, 0);

        torchLights.add(new TorchLight(torch, light, coreLight));
    }

    private void createTempTorchLight() {
        // Only one preview torch light exists at a time.
        if (tempTorchLight != null) return;

        JsonValue constants = directory.getEntry("platform-constants", JsonValue.class);
        JsonValue torchLightProps = constants.get("torchLight");

        Player avatar = levelLoader.getPlayer();

        // Default values if JSON not available
        float distance = 5f;
        int rays = 128;
        boolean soft = false;

        Color color = new Color(1f, 0.85f, 0.45f, 0.3f);
        if (torchLightProps != null) {
            distance = torchLightProps.getFloat("distance", distance);
            rays = torchLightProps.getInt("rays", rays);
            soft = torchLightProps.getBoolean("soft", soft);

            if (torchLightProps.has("color")) {
                JsonValue colorData = torchLightProps.get("color");
                color = new Color(
                    colorData.getFloat("0", 1.0f),
                    colorData.getFloat("1", 0.85f),
                    colorData.getFloat("2", 0.6f),
                    colorData.getFloat("3", 0.8f)
                );
            }
        }

        // The preview light uses zero alpha, so the JSON colour read above is not used.
        Color tempColor = new Color(1f, 0.85f, 0.45f, 0.0f);

        tempTorchLight = collisionController.createPointLight(
            avatar.getObstacle().getX(),
            avatar.getObstacle().getY(),
            tempColor,
            distance,
            rays,
            soft,
            avatar.getLightFilter());

        tempTorchLight.setIgnoreAttachedBody(true);
        tempTorchLight.attachToBody(avatar.getObstacle().getBody(), 0, 0, 0);
    }

    private void removeTempTorchLight() {
        if (tempTorchLight != null) {
            tempTorchLight.remove();
            tempTorchLight = null;
        }
    }

    private void createBombLights() {
        ObstacleSprite[][] grid = levelLoader.getGrid();
        for (int row = 0; row < levelLoader.getTilesY(); row++) {
            for (int col = 0; col < levelLoader.getTilesX(); col++) {
                if (grid[row][col] instanceof Bomb) {
                    Bomb bomb = (Bomb) grid[row][col];
                    createBombLight(bomb);
                }
            }
        }
    }

    private void createBombLight(Bomb bomb) {
        JsonValue constants = directory.getEntry("platform-constants", JsonValue.class);
        JsonValue bombLightProps = constants.get("bombLight");

        // Default values if JSON not available
        float distance = 6f;
        int rays = 128;
        boolean soft = true;

        Color color = new Color(1f, 1f, 0.45f, 1f);

        if (bombLightProps != null) {
            distance = bombLightProps.getFloat("distance", distance);
            rays = bombLightProps.getInt("rays", rays);
            soft = bombLightProps.getBoolean("soft", soft);

            if (bombLightProps.has("color")) {
                JsonValue colorData = bombLightProps.get("color");
                color = new Color(
                    colorData.getFloat("0", 1.0f),
                    colorData.getFloat("1", 1.0f),
                    colorData.getFloat("2", 0.5f),
                    colorData.getFloat("3", 0.8f)
                );
            }
        }

        PointLight light = collisionController.createPointLight(
            bomb.getObstacle().getX(),
            bomb.getObstacle().getY(),
            color,
            distance,
            rays,
            soft,
            bomb.getObstacle().getFilterData());

        light.setIgnoreAttachedBody(true);
        light.attachToBody(bomb.getObstacle().getBody(), 0, 0, 0);

        bombLights.add(new BombLight(bomb, light));
        bomb.setBombLight(light);
    }

    /**
     * Updates torch lights based on state
     */
    private void updateTorchLights(float dt) {
        for (TorchLight torchLight : torchLights) {
            Torch torch = torchLight.torch;
            PointLight light = torchLight.light;

            torch.update(dt);

            // Torches only decay once the wave has started
            if (waveStarted) {
                // Only start decay timer if torch is active but not yet decaying
                if (!torch.isDecaying() && torch.getDecayDelay() > 0) {
                    // Decay timer for this specific torch
                    torchLight.decayTimer += dt;
                    if (torchLight.decayTimer >= torch.getDecayDelay()) {
                        torch.startDecay();
                    }
                }

                // If already decaying, reduce life over time
                if (torch.isDecaying()) {
                    // Decaying torches lose 1 life per frame, not scaled by dt.
                    torch.reduceLife(1f);
                }
            }

            // Update visibility based on active status
            if (torch.isActive()) {
                torch.updateAnimation(dt);
                // Active torch gets full light settings
                light.setActive(true);
                torchLight.light2.setActive(true);

                updateEnemyInLight(torchLight);
                updateBallistaInTorch(torchLight);
            } else {
                light.setActive(false);
                torchLight.light2.setActive(false);
            }
        }
    }

    private void updateBombLights(float dt) {
        // Iterates backwards because finished bomb lights are removed in the loop.
        for (int i = bombLights.size - 1; i >= 0; i--) {
            BombLight bombLight = bombLights.get(i);
            Bomb bomb = bombLight.bomb;
            PointLight light = bombLight.light;

            if (bomb.isActive()) {
                float currentRadius = bomb.getLightRadius();
                light.setDistance(currentRadius);
                light.setActive(true);
            } else if (bomb.isExploding()) {
                if (!bombLight.explosionStarted) {
                    bombLight.explosionLightA = collisionController.createPointLight(
                        bomb.getObstacle().getX(),
                        bomb.getObstacle().getY(),
                        new Color(1f, 0.9f, 0.5f, 0.9f),
                        bomb.getLightRadius() * 2,  // Bigger than base radius
                        128,
                        false,
                        null
                    );
                    bombLight.explosionLightA.setIgnoreAttachedBody(true);
                    bombLight.explosionLightA.setActive(true);

                    bombLight.explosionLightB = collisionController.createPointLight(
                        bomb.getObstacle().getX(),
                        bomb.getObstacle().getY(),
                        new Color(1f, 0.6f, 0.2f, 0.7f),
                        bomb.getLightRadius() * 1.5f,
                        128,
                        false,
                        null
                    );
                    bombLight.explosionLightB.setIgnoreAttachedBody(true);
                    bombLight.explosionLightB.setActive(true);

                    bombLight.explosionStarted = true;
                }

                // Shrink the explosion lights each frame until they vanish
                if (bombLight.explosionLightA != null) {
                    float distA = bombLight.explosionLightA.getDistance();
                    if (distA > 0.1f) {
                        // Explosion lights shrink geometrically (×0.26 and ×0.3 per frame) and are
                        // removed below 0.1.
                        bombLight.explosionLightA.setDistance(distA * 0.26f);
                    } else {
                        bombLight.explosionLightA.remove();
                        bombLight.explosionLightA = null;
                    }
                }

                if (bombLight.explosionLightB != null) {
                    float distB = bombLight.explosionLightB.getDistance();
                    if (distB > 0.1f) {
                        bombLight.explosionLightB.setDistance(distB * 0.3f);
                    } else {
                        bombLight.explosionLightB.remove();
                        bombLight.explosionLightB = null;
                    }
                }

                // shrink the base bomb light
                light.setDistance(light.getDistance()*0.2f);

            } else {
                // Explosion finished, cleanup
                if (bombLight.explosionLightA != null) {
                    bombLight.explosionLightA.remove();
                    bombLight.explosionLightA = null;
                }
                if (bombLight.explosionLightB != null) {
                    bombLight.explosionLightB.remove();
                    bombLight.explosionLightB = null;
                }

                float currentDistance = light.getDistance();
                // After the explosion, the base light shrinks ×0.2 per frame, then below 0.5 it is
                // removed along with the bomb.
                if (currentDistance > 0.5f) {
                    light.setDistance(currentDistance * .2f);
                } else {
                    light.setActive(false);
                    light.remove();
                    bombLights.removeIndex(i);
                    bomb.getObstacle().markRemoved(true);
                }
            }
        }
    }

    /**
     * Check if enemies are defeated/level is complete
     */
    private boolean areEnemiesDefeated() {
        // The level can't be won before the wave starts, even with zero enemies.
        if (!waveStarted) {
            return false;
        }

        if (levelLoader.getEnemyList().getEnemiesCount() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * sets up the level with any pre-placed traps if necessary (currently only arrow traps require torches by default, so they'd be pre-placed)
     */
    private void setupPrePlacedTraps() {
        ObstacleSprite[][] grid = levelLoader.getGrid();

        // first, search the entire grid for any ballista traps
        for (int row = 0; row < levelLoader.getTilesY(); row++) {
            for (int col = 0; col < levelLoader.getTilesX(); col++) {
                if (grid[row][col] instanceof Ballista) {
                    Ballista ballista = (Ballista) grid[row][col];
                    ballistas.add(ballista);
                }
            }
        }

        // also get any pre-placed coins
        for(ObstacleSprite obj : collisionController.sprites) {
            if (obj instanceof Scrap) {
                Scrap s = (Scrap) obj;
                coinList.add(s);
            }
        }
    }

    /** spawns a chest in a random location on-screen that is both walkable and not occupied by objects already */
    private void spawnChest() {
        ObstacleSprite[][] grid = levelLoader.getGrid();
        int tilesY = levelLoader.getTilesY();
        int tilesX = levelLoader.getTilesX();

        // find all possible locations
        Array<Vector2> validLocations = new Array<>();
        Array<Integer> weights = new Array<>();
        int totalWeight = 0;
        for (int row = 0; row < tilesY; row++) {
            for (int col = 0; col < tilesX; col++) {
                // Only walkable, empty tiles reached by the distance search qualify; spawnChest
                // and spawnScrap both need initializeScrapSpawnWeights to have run first, or
                // distanceFromWorkbench is null.
                if (levelLoader.isWalkable(row, col) && grid[row][col] == null && distanceFromWorkbench[row][col] > 0) {
                    validLocations.add(new Vector2(col, row));

                    // Weight is the cube of the distance, favouring tiles farther from the workbench
                    int weight = (int)(Math.pow(distanceFromWorkbench[row][col], 3)); // Add cubed distance
                    weights.add(weight);
                    totalWeight += weight;
                }
            }
        }

        if (validLocations.isEmpty()) return;

        // select a randmon location based on weights
        int randomValue = (int)(Math.random() * totalWeight);
        int currentSum = 0;

        // Select a random location
        for (int i = 0; i < validLocations.size; i++) {
            currentSum += weights.get(i);
            if (randomValue < currentSum) {
                Vector2 location = validLocations.get(i);
                levelLoader.createChest((int)location.y, (int)location.x);
                return;
            }
        }

        // Fallback to simple random if something went wrong
        int randomIndex = (int)(Math.random() * validLocations.size);
        Vector2 location = validLocations.get(randomIndex);
        levelLoader.createChest((int)location.y, (int)location.x);

    }

    /** spawns a scrap in a random location on-screen that is walkable and not occupied by any objects */
    private void spawnScrap() {
        ObstacleSprite[][] grid = levelLoader.getGrid();
        int tilesY = levelLoader.getTilesY();
        int tilesX = levelLoader.getTilesX();

        // find all possible locations
        Array<Vector2> validLocations = new Array<>();
        Array<Integer> weights = new Array<>();
        int totalWeight = 0;
        for (int row = 0; row < tilesY; row++) {
            for (int col = 0; col < tilesX; col++) {
                if (levelLoader.isWalkable(row, col) && grid[row][col] == null && distanceFromWorkbench[row][col] > 0) {
                    validLocations.add(new Vector2(col, row));

                    // Weight is the cube of the distance
                    int weight = (int)(Math.pow(distanceFromWorkbench[row][col], 3)); // Add cubed distance
                    weights.add(weight);
                    totalWeight += weight;
                }
            }
        }

        if (validLocations.isEmpty()) return;

        // Select a random location based on weights
        int randomValue = (int)(Math.random() * totalWeight);
        int currentSum = 0;

        // Select a random location
        for (int i = 0; i < validLocations.size; i++) {
            currentSum += weights.get(i);
            if (randomValue < currentSum) {
                Vector2 location = validLocations.get(i);
                // The scrap is tracked in coinList so magnetizeCoins pulls it toward the player.
                Scrap s = levelLoader.createScrap((int)location.y, (int)location.x, false);
                coinList.add(s);
                return;
            }
        }

        // Fallback to simple random if something went wrong
        int randomIndex = (int)(Math.random() * validLocations.size);
        Vector2 location = validLocations.get(randomIndex);
        Scrap s = levelLoader.createScrap((int)location.y, (int)location.x, false);
        coinList.add(s);
    }

    /**
     * Initializes the pre-computed distances from workbench for all valid positions.
     * This creates a distance map used for weighted scrap tile spawning.
     */
    public void initializeScrapSpawnWeights() {
        ObstacleSprite[][] grid = levelLoader.getGrid();
        int tilesY = levelLoader.getTilesY();
        int tilesX = levelLoader.getTilesX();

        // create distance array
        distanceFromWorkbench = new int[tilesY][tilesX];

        // initialize all values to -1 to indicate not calculated
        for (int row = 0; row < tilesY; row++) {
            for (int col = 0; col < tilesX; col++) {
                distanceFromWorkbench[row][col] = -1;
            }
        }

        Vector2 workbenchPos = null;
        for (int row = 0; row < tilesY; row++) {
            for (int col = 0; col < tilesX; col++) {
                if (grid[row][col] instanceof Workbench) {
                    workbenchPos = new Vector2(col, row);
                    break;
                }
            }
            if (workbenchPos != null) break;
        }

        // If workbench not found by class, use workbench reference
        if (workbenchPos == null) {
            workbenchPos = levelLoader.worldToGrid(
                workbench.getObstacle().getPosition().x,
                workbench.getObstacle().getPosition().y
            );
        }

        // Queue based BFS
        class QueueItem {
            Vector2 position;
            int distance;

            QueueItem(Vector2 position, int distance) {
                this.position = position;
                this.distance = distance;
            }
        }

        Queue<QueueItem> queue = new LinkedList<>();
        queue.offer(new QueueItem(workbenchPos, 0));
        // The workbench tile itself gets distance 0, so the "> 0" test in the spawners also keeps
        // scrap and chests off it.
        distanceFromWorkbench[(int)workbenchPos.y][(int)workbenchPos.x] = 0;

        int[][] directions = {
            {0, 1},  {1, 0}, {0, -1}, {-1, 0},
            {1, 1},  {-1, -1}, {-1, 1}, {1, -1}
        };
        while (!queue.isEmpty()) {
            QueueItem current = queue.poll();
            Vector2 pos = current.position;
            int distance = current.distance;
            int row = (int)pos.y;
            int col = (int)pos.x;

            // Skips stale queue entries: a tile can be queued several times as shorter distances
            // are found, and only the entry matching the stored distance is expanded.
            if (distance > distanceFromWorkbench[row][col]) continue;

            for (int[] dir : directions) {
                int nextRow = row + dir[0];
                int nextCol = col + dir[1];

                // Check if valid and walkable
                if (nextRow >= 0 && nextRow < tilesY &&
                    nextCol >= 0 && nextCol < tilesX &&
                    levelLoader.isWalkable(nextRow, nextCol)) {

                    // Calculate distance cost (10 for straight, 14 for diagonal)
                    int moveCost = (dir[0] != 0 && dir[1] != 0) ? 14 : 10;
                    // Integer division makes both moves cost 1 (10/10 and 14/10), so diagonals
                    // count the same as straight steps; a tile two diagonal steps away gets
                    // distance 2, not 2.8.
                    int newDistance = distance + moveCost / 10;

                    // -1 marks a tile not yet reached; unreachable tiles keep -1 and are excluded
                    // from scrap and chest spawning by the "> 0" test.
                    if (distanceFromWorkbench[nextRow][nextCol] == -1 ||
                        newDistance < distanceFromWorkbench[nextRow][nextCol]) {
                        distanceFromWorkbench[nextRow][nextCol] = newDistance;
                        queue.offer(new QueueItem(new Vector2(nextCol, nextRow), newDistance));
                    }
                }
            }
        }
    }


    /**
     * Node class used in A* pathfinding algorithm.
     * Each node represents a tile in the grid and holds information for cost evaluation.
     *
     * gCost : Cost from start to current node
     * hCost : Estimated cost from current to goal (heuristic)
     * fCost : Total estimated cost of path through this node (gCost + hCost)
     */
    private static class Node {
        Vector2 position;  // Grid coordinate (col, row)
        float gCost;
        float hCost;
        float fCost;

        Node(Vector2 position, float gCost, float hCost) {
            this.position = position;
            this.gCost = gCost;
            this.hCost = hCost;
            this.fCost = gCost + hCost;
        }
    }

    /**
     * Perform A* pathfinding from start to goal through the grid.
     *
     * @param start Starting position in world coordinates
     * @param goal Target position in world coordinates
     * @return A list of grid positions (Vector2) representing the path from start to goal
     */
    private List<Vector2> aStarPathfind(Vector2 start, Vector2 goal) {
        // Open set ordered by fCost; a tile can be queued more than once, and older entries stay
        // but cannot lower any recorded score.
        PriorityQueue<Node> openSet = new PriorityQueue<>(Comparator.comparingDouble(n -> n.fCost));
        HashMap<String, Vector2> cameFrom = new HashMap<>();
        HashMap<String, Float> gScore = new HashMap<>();
        HashMap<String, Float> fScore = new HashMap<>();

        // Convert world coordinates to grid coordinates
        Vector2 startGrid = levelLoader.worldToGrid(start.x, start.y);
        Vector2 goalGrid = levelLoader.worldToGrid(goal.x, goal.y);

        // Tiles are keyed by "x,y" strings of their float grid coordinates, so start and goal must
        // come from worldToGrid with the same rounding for the goal test to match.
        String startKey = startGrid.x + "," + startGrid.y;
        String goalKey = goalGrid.x + "," + goalGrid.y;

        openSet.add(new Node(startGrid, 0, heuristic(startGrid, goalGrid)));
        gScore.put(startKey, 0f);
        fScore.put(startKey, heuristic(startGrid, goalGrid));

        while (!openSet.isEmpty()) {
            Node current = openSet.poll();
            String currentKey = current.position.x + "," + current.position.y;

            if (currentKey.equals(goalKey)) {
                return reconstructPath(cameFrom, goalGrid);  // Path found
            }

            for (Vector2 neighbor : getNeighbors(current.position)) {
                String neighborKey = neighbor.x + "," + neighbor.y;
                // Add small random variation to movement cost (between 97.5% and 102.5% of normal)
                float randomFactor = 0.975f + (float)(Math.random() * 0.05f);  // 0.975 to 1.025 random variation
                // Every step, diagonal or straight, costs about 1, matching getNeighbors' 8-way
                // moves.
                float tentativeGScore = gScore.getOrDefault(currentKey, Float.MAX_VALUE) + (1 * randomFactor); // terrain weight set to 1
                if (tentativeGScore < gScore.getOrDefault(neighborKey, Float.MAX_VALUE)) {
                    cameFrom.put(neighborKey, current.position);
                    gScore.put(neighborKey, tentativeGScore);
                    float hCost = heuristic(neighbor, goalGrid);
                    float fCost = tentativeGScore + hCost;
                    fScore.put(neighborKey, fCost);
                    openSet.add(new Node(neighbor, tentativeGScore, hCost));
                }
            }
        }
        // An empty list, never null, means no path; callers test isEmpty.
        return new ArrayList<>();  // No path found
    }

    /**
     * Heuristic function for A*, uses Manhattan distance.
     */
    private float heuristic(Vector2 a, Vector2 b) {
        // Manhattan distance can exceed the true cost when a diagonal step costs 1, so the path
        // found is not always the shortest.
        return Math.abs(a.x - b.x) + Math.abs(a.y - b.y);
    }

    /**
     * Reconstructs the shortest path from start to goal using the cameFrom map.
     */
    private List<Vector2> reconstructPath(HashMap<String, Vector2> cameFrom, Vector2 current) {
        List<Vector2> path = new ArrayList<>();
        String currentKey = current.x + "," + current.y;

        // The start is never in cameFrom, so the path excludes the start tile and ends at the
        // goal; if start equals goal the path is empty.
        while (cameFrom.containsKey(currentKey)) {
            path.add(current);
            current = cameFrom.get(currentKey);
            currentKey = current.x + "," + current.y;
        }

        Collections.reverse(path);
        return path;
    }

    /**
     * Retrieves walkable neighbors (8-way) for a given grid position.
     */
    private List<Vector2> getNeighbors(Vector2 position) {
        List<Vector2> neighbors = new ArrayList<>();
        int[][] directions = {
            {1, 0}, {-1, 0}, {0, 1}, {0, -1}, // Right, Left, Up, Down
            {1, 1}, {1, -1}, {-1, 1}, {-1, -1} // Diagonals: top-right, bottom-right, top-left, bottom-left
        };

        for (int[] d : directions) {
            int newRow = (int) position.y + d[1];
            int newCol = (int) position.x + d[0];

            // First check basic bounds and walkability
            if (newRow >= 0 && newRow < levelLoader.getTilesY() &&
                newCol >= 0 && newCol < levelLoader.getTilesX() &&
                levelLoader.isWalkable(newRow, newCol)) {

                // If it's a diagonal movement, check both adjacent tiles
                if (Math.abs(d[0]) == 1 && Math.abs(d[1]) == 1) {
                    // Check both horizontal and vertical adjacent cells
                    boolean horizWalkable = levelLoader.isWalkable((int)position.y, (int)position.x + d[0]);
                    boolean vertWalkable = levelLoader.isWalkable((int)position.y + d[1], (int)position.x);

                    // Only add diagonal neighbor if both adjacent cells are walkable
                    if (horizWalkable && vertWalkable) {
                        neighbors.add(new Vector2(newCol, newRow));
                    }
                } else {
                    // For non-diagonal movements, just add if the tile is walkable
                    neighbors.add(new Vector2(newCol, newRow));
                }
            }
        }
        return neighbors;
    }


    /**
     * Pathfinding algorithm specific to ghosts, taking into account invisibility and passing through traps/torches
     * Uses simplified logic:
     * 1. Find the closest alive trap (regardless of distance)
     * 2. Go to trap and attack once
     * 3. If enemy in range of trap, flee to random point around trap
     * 4. Repeat 2-3 until dead
     * 5. If no alive traps remain, move to the closest broken trap or wander
     */
    private List<Vector2> wraithPathfind(Vector2 start, Vector2 goal) {
        // Get all traps in the level
        List<Trap> aliveTraps = findAllAliveTraps();
        List<Trap> deadTraps = findAllBrokenTraps();

        if (!aliveTraps.isEmpty()) {
            Trap closestTrap = findClosestAliveTrap(start, aliveTraps);

            // Convert trap position from world to grid coordinates
            Vector2 trapPosition = new Vector2(closestTrap.getObstacle().getX(), closestTrap.getObstacle().getY());

            // Generate path with two points:
            // 1. First to the nearest border of the closest trap to attack
            // 2. If in range then flee a normally pathfound point
            Vector2 nearestBorderTile = findNearestBorderTile(trapPosition);
            List<Vector2> pathToBorder = ghostAStarPathfind(start, nearestBorderTile);

            List<Vector2> completePath = new ArrayList<>(pathToBorder);

            // Convert trap position to grid coordinates for pathfinding
            Vector2 trapGridPos = levelLoader.worldToGrid(trapPosition.x, trapPosition.y);
            // The trap tile is appended after the path to its border so the wraith finishes on the
            // trap.
            completePath.add(trapGridPos); // Add the trap position itself

            // Convert enemy position to grid coordinates for distance check
            Vector2 enemyGridPos = levelLoader.worldToGrid(start.x, start.y);

            // Calculate distance between enemy and trap in grid units
            float distToTrap = enemyGridPos.dst(trapGridPos);
            boolean isAtTrap = distToTrap < 1.5f; // Use grid units instead of world units

            if (isAtTrap) {
                // Find a valid spot to flee to
                Vector2 retreatPos = generateRetreatPosition(trapGridPos);
                if (retreatPos != null) {
                    // Flee two tiles out then return, giving a hit-and-retreat loop.
                    completePath.add(retreatPos);
                    completePath.add(trapGridPos);
                } else {
                    completePath.add(trapGridPos);
                }
            } else {
                // If not in range, just go to the trap
                completePath.add(trapGridPos);
            }
            return completePath;
        } else if (!deadTraps.isEmpty()) {
            Trap closestDeadTrap = findClosestDeadTrap(start, deadTraps);

            // Convert trap position to grid coordinates
            Vector2 trapPosition = new Vector2(closestDeadTrap.getObstacle().getX(), closestDeadTrap.getObstacle().getY());
            Vector2 trapGridPos = levelLoader.worldToGrid(trapPosition.x, trapPosition.y);
            Vector2 enemyGridPos = levelLoader.worldToGrid(start.x, start.y);

            // Calculate distance between enemy and trap in grid units
            float distToTrap = enemyGridPos.dst(trapGridPos);

            if (distToTrap < 1.5f) { // Use grid units (adjust value if needed)
                // Already at the broken trap, so wander around it
                return generateMapBoundedWraithWanderingPath(trapGridPos);
            } else {
                // Move to the trap
                List<Vector2> pathToTrap = ghostAStarPathfind(start, trapGridPos);
                return pathToTrap;
            }
        }
        return generateMapBoundedWraithWanderingPath(levelLoader.worldToGrid(start.x, start.y));
    }

    /**
     * Generates a wandering path for the wraith within map boundaries
     */
    private List<Vector2> generateMapBoundedWraithWanderingPath(Vector2 startGridPos) {
        List<Vector2> wanderPath = new ArrayList<>();
        // 2 to 4 random 8-way steps; an empty list results when there are no neighbours.
        int steps = 2 + (int)(Math.random() * 3); // 2-4 random steps

        Vector2 currentPos = new Vector2(startGridPos);

        for (int i = 0; i < steps; i++) {
            // Get valid neighboring positions that are within bounds (similar to getNeighbors function)
            List<Vector2> validNeighbors = getNeighbors(currentPos);
            if (validNeighbors.isEmpty()) {
                break;
            }
            int randomIndex = (int)(Math.random() * validNeighbors.size());
            Vector2 nextPos = validNeighbors.get(randomIndex);

            wanderPath.add(nextPos);
            currentPos = nextPos;
        }
        // may be empty, but never null
        return wanderPath;
    }


    /**
     * Generates a retreat position after attacking a trap
     */
    private Vector2 generateRetreatPosition(Vector2 trapGridPos) {
        int[][] directions = {
            {1, 0},   // Right
            {1, 1},   // Down-Right
            {0, 1},   // Down
            {-1, 1},  // Down-Left
            {-1, 0},  // Left
            {-1, -1}, // Up-Left
            {0, -1},  // Up
            {1, -1}   // Up-Right
        };

        // Shuffle to avoid predictable patterns
        List<int[]> shuffledDirections = new ArrayList<>();
        for (int[] dir : directions) {
            shuffledDirections.add(dir);
        }
        Collections.shuffle(shuffledDirections);

        // Try each direction until we find a valid spot
        for (int[] dir : shuffledDirections) {
            // Retreat points are two tiles out in a random one of the 8 directions; only bounds
            // are checked, so the point may be inside a wall, which wraiths can cross.
            int distance = 2; // 2 grid cells away from trap
            Vector2 retreatPos = new Vector2(
                trapGridPos.x + (dir[0] * distance),
                trapGridPos.y + (dir[1] * distance)
            );

            // Check if position is within level boundaries
            if (retreatPos.x >= 0 && retreatPos.x < levelLoader.getTilesX() &&
                retreatPos.y >= 0 && retreatPos.y < levelLoader.getTilesY()) {
                return retreatPos;
            }
        }

        return null; // No valid retreat position found
    }


    /**
     * Determines if the enemy still needs to attack its target trap
     * Wraiths need multiple attacks to destroy a trap
     */
    private boolean needsToAttackTrapAgain(Enemy enemy) {
        if (enemy.getTargetTrapId() == null) {
            return false;
        }

        Trap targetTrap = findTrapById(enemy.getTargetTrapId());

        // If trap doesn't exist or is already dead, no need to attack again
        if (targetTrap == null || !targetTrap.isAlive()) {
            return false;
        }

        // Wraiths need to attack multiple times based on trap's defense
        return targetTrap.getHealth() > 1; // Wraith does 1 damage per hit
    }

    /**
     * Find a trap by its ID (name in the obstacle)
     */
    private Trap findTrapById(String trapId) {
        ObstacleSprite[][] grid = levelLoader.getGrid();

        for (int row = 0; row < levelLoader.getTilesY(); row++) {
            for (int col = 0; col < levelLoader.getTilesX(); col++) {
                ObstacleSprite sprite = grid[row][col];
                if (sprite instanceof Trap &&
                    trapId.equals(sprite.getObstacle().getName())) {
                    return (Trap) sprite;
                }
            }
        }

        return null; // Trap not found
    }

    /**
     * Checks if target trap is still alive
     */
    private boolean isTargetTrapStillAlive(Enemy enemy) {
        // Safety check to avoid null pointer exceptions
        if (enemy.getTargetTrapId() == null) {
            return false;
        }

        List<Trap> aliveTraps = findAllAliveTraps();
        for (Trap trap : aliveTraps) {
            if (enemy.getTargetTrapId().equals(trap.getObstacle().getName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Find all traps that are currently alive
     */
    private List<Trap> findAllAliveTraps() {
        List<Trap> traps = new ArrayList<>();
        ObstacleSprite[][] grid = levelLoader.getGrid();

        for (int row = 0; row < levelLoader.getTilesY(); row++) {
            for (int col = 0; col < levelLoader.getTilesX(); col++) {
                // State 1 is used here as alive and state 0 as broken.
                if (grid[row][col] instanceof Trap && ((Trap)grid[row][col]).getState() == 1) {
                    traps.add((Trap) grid[row][col]);
                }
            }
        }

        return traps;
    }

    /**
     * Find all traps that are currently not alive
     */
    private List<Trap> findAllBrokenTraps() {
        List<Trap> traps = new ArrayList<>();
        ObstacleSprite[][] grid = levelLoader.getGrid();

        for (int row = 0; row < levelLoader.getTilesY(); row++) {
            for (int col = 0; col < levelLoader.getTilesX(); col++) {
                if (grid[row][col] instanceof Trap && ((Trap)grid[row][col]).getState() == 0) {
                    traps.add((Trap) grid[row][col]);
                }
            }
        }

        return traps;
    }

    /**
     * Find the closest alive trap to the given position
     */
    private Trap findClosestAliveTrap(Vector2 position, List<Trap> traps) {
        Trap closest = null;
        float minDistance = Float.MAX_VALUE;

        for (Trap trap : traps) {
            Vector2 trapPos = new Vector2(trap.getObstacle().getX(), trap.getObstacle().getY());
            float distance = position.dst(trapPos);

            if (distance < minDistance) {
                minDistance = distance;
                closest = trap;
            }
        }

        return closest;
    }

    /**
     * Wrapper for findClosestDeadTrap, just takes player position into account
     */
    public Trap getClosestDeadTrap() {
        return findClosestDeadTrap(
            new Vector2(levelLoader.getPlayer().getObstacle().getX(), levelLoader.getPlayer().getObstacle().getY()),
            findAllBrokenTraps());
    }


    /**
     * Find the closest dead trap to the given position
     */
    private Trap findClosestDeadTrap(Vector2 position, List<Trap> traps) {
        Trap closest = null;
        float minDistance = Float.MAX_VALUE;

        for (Trap trap : traps) {
            Vector2 trapPos = new Vector2(trap.getObstacle().getX(), trap.getObstacle().getY());
            float distance = position.dst(trapPos);

            if (distance < minDistance) {
                minDistance = distance;
                closest = trap;
            }
        }

        return closest;
    }

    /**
     * Find the nearest border tile around a trap
     */
    private Vector2 findNearestBorderTile(Vector2 trapPosition) {
        Vector2 trapGridPos = levelLoader.worldToGrid(trapPosition.x, trapPosition.y);
        int trapRow = (int)trapGridPos.y;
        int trapCol = (int)trapGridPos.x;

        // Check in a spiral pattern around the trap
        Vector2 bestTile = null;
        float minDistance = Float.MAX_VALUE;

        // Check cells in a square pattern increasing in size
        for (int radius = 1; radius <= 5; radius++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dx = -radius; dx <= radius; dx++) {
                    // Skip interior cells as they're already counted
                    if (Math.abs(dx) == radius || Math.abs(dy) == radius) {
                        int row = trapRow + dy;
                        int col = trapCol + dx;

                        // Check if position is valid and on the border
                        if (row >= 0 && row < levelLoader.getTilesY() &&
                            col >= 0 && col < levelLoader.getTilesX() &&
                            !levelLoader.isWalkable(row, col)) {

                            // Check if it's a border (has at least one walkable neighbor)
                            if (hasAdjacentWalkableTile(row, col)) {
                                Vector2 worldPos = levelLoader.gridToWorld(row, col);
                                float distance = trapPosition.dst(worldPos);

                                if (distance < minDistance) {
                                    minDistance = distance;
                                    bestTile = new Vector2(col, row);
                                }
                            }
                        }
                    }
                }
            }

            // If we found a tile at this radius, return it
            if (bestTile != null) {
                return bestTile;
            }
        }

        // If no valid tile found, return the trap position itself
        return new Vector2(trapGridPos.x, trapGridPos.y);
    }

    /**
     * Check if a tile has at least one adjacent walkable tile
     */
    private boolean hasAdjacentWalkableTile(int row, int col) {
        int[][] directions = {
            {0, 1},   // Right
            {1, 0},   // Down
            {0, -1},  // Left
            {-1, 0}   // Up
        };

        for (int[] dir : directions) {
            int newRow = row + dir[0];
            int newCol = col + dir[1];

            if (newRow >= 0 && newRow < levelLoader.getTilesY() &&
                newCol >= 0 && newCol < levelLoader.getTilesX() &&
                levelLoader.isWalkable(newRow, newCol)) {
                return true;
            }
        }

        return false;
    }


    /**
     * Perform A* pathfinding specifically for ghosts (which can go through unwalkable tiles)
     */
    private List<Vector2> ghostAStarPathfind(Vector2 start, Vector2 goal) {
        PriorityQueue<Node> openSet = new PriorityQueue<>(Comparator.comparingDouble(n -> n.fCost));
        HashMap<String, Vector2> cameFrom = new HashMap<>();
        HashMap<String, Float> gScore = new HashMap<>();
        HashMap<String, Float> fScore = new HashMap<>();

        // Convert world coordinates to grid coordinates
        Vector2 startGrid = levelLoader.worldToGrid(start.x, start.y);
        // Unlike aStarPathfind, the goal is taken as grid coordinates already.
        Vector2 goalGrid = goal; // Goal is already in grid coordinates

        String startKey = startGrid.x + "," + startGrid.y;
        String goalKey = goalGrid.x + "," + goalGrid.y;

        openSet.add(new Node(startGrid, 0, heuristic(startGrid, goalGrid)));
        gScore.put(startKey, 0f);
        fScore.put(startKey, heuristic(startGrid, goalGrid));

        while (!openSet.isEmpty()) {
            Node current = openSet.poll();
            String currentKey = current.position.x + "," + current.position.y;

            if (currentKey.equals(goalKey)) {
                return reconstructPath(cameFrom, goalGrid);  // Path found
            }

            for (Vector2 neighbor : getGhostNeighbors(current.position)) {
                String neighborKey = neighbor.x + "," + neighbor.y;
                // Add small random variation to movement cost (between 97.5% and 102.5% of normal)
                float randomFactor = 0.975f + (float)(Math.random() * 0.05f);
                float tentativeGScore = gScore.getOrDefault(currentKey, Float.MAX_VALUE) + (1 * randomFactor);

                if (tentativeGScore < gScore.getOrDefault(neighborKey, Float.MAX_VALUE)) {
                    cameFrom.put(neighborKey, current.position);
                    gScore.put(neighborKey, tentativeGScore);
                    float hCost = heuristic(neighbor, goalGrid);
                    float fCost = tentativeGScore + hCost;
                    fScore.put(neighborKey, fCost);
                    openSet.add(new Node(neighbor, tentativeGScore, hCost));
                }
            }
        }
        return new ArrayList<>();  // No path found
    }

    /**
     * For ghosts, every tile within the level bounds is accessible
     */
    private List<Vector2> getGhostNeighbors(Vector2 position) {
        List<Vector2> neighbors = new ArrayList<>();
        int[][] directions = {
            {1, 0}, {-1, 0}, {0, 1}, {0, -1}, // Cardinal directions
            {1, 1}, {1, -1}, {-1, 1}, {-1, -1} // Diagonals
        };

        // Ghost neighbours ignore walkability, so wraiths may path straight through walls.
        for (int[] d : directions) {
            Vector2 neighbor = new Vector2(position.x + d[0], position.y + d[1]);

            // Only check if within level boundaries
            if (neighbor.y >= 0 && neighbor.y < levelLoader.getTilesY() &&
                neighbor.x >= 0 && neighbor.x < levelLoader.getTilesX()) {
                neighbors.add(neighbor);
            }
        }
        return neighbors;
    }

    /**
     * Handles enemy attacking player and applying damage
     */
    private void handleEnemyAttack(Enemy enemy) {
        Player avatar = levelLoader.getPlayer();

        if (avatar != null) {
            if (isDying) {
                return;
            }

            SfxSound hitSound = createSound("platform/sounds/hit_sound_1.wav", "hit_sound", 0.313f);
            playSound(enemy.getPosition(), hitSound, 0.5f, 1f, false, 1, false);

            avatar.triggerFlash();

            // blood spurt from player
            float bloodAngle = calculateBloodSpurtAngleForPlayer(enemy, avatar);
            createBloodSpurt(avatar.getObstacle().getPosition(), bloodAngle, avatar.getObstacle().getBody(), true);

            // Apply damage to player
            if (avatar.getHp() > 1) {
                avatar.setHp(avatar.getHp() - 1);
            } else {
                setFailure(true);
            }

            // screen shake for player
            float intensity = 0.1f;
            float duration = 0.2f;
            collisionController.getScreenShakeController().shake(intensity, duration);

            minimapInputHandler.playerTookDamage();
            uiController.getLivesDisplay().decreaseLives();
        }
    }

    private void handleWorkbenchDamage(Enemy enemy) {
        Workbench bench = levelLoader.getWorkBench();
        float distance = enemy.getPosition().dst(bench.getObstacle().getPosition());
        float workbenchDamageThreshold = 1.0f;

        if (distance <= workbenchDamageThreshold) {
            SfxSound hitSound = createSound("platform/sounds/hit_sound_1.wav", "hit_sound", 0.313f);
            playSound(enemy.getPosition(), hitSound, 0.5f, 1f, false, 1, false);

            float newHealth = bench.getWorkbenchHealth() - 3f;
            bench.setWorkbenchHealth(newHealth);
            if (newHealth <= 0) {
                bench.setDead(true);
            }

            float intensity = 0.175f;
            float duration = 0.2f;
            collisionController.getScreenShakeController().shake(intensity, duration);

            uiController.updateWorkbenchMeter(newHealth);

            if (!forgeUnderAttackDisplayed) {
                uiController.setDisplay("THE FORGE IS UNDER ATTACK");
                forgeUnderAttackDisplayed = true;
            }

            // reset timer
            forgeAttackTimer = FORGE_ATTACK_DISPLAY_TIME;
        }
    }

    /** Computes and blends separation, alignment, cohesion over nearby enemies */
    private Vector2 applyBoidSteering(Enemy me, Vector2 desired) {
        Vector2 pos = me.getPosition();
        Vector2 sep = new Vector2(), ali = new Vector2(), coh = new Vector2();
        int count = 0;

        for (Enemy other : levelLoader.getEnemyList().getEnemies()) {
            // Dead enemies and the enemy itself are ignored when steering.
            if (other == me || !other.alive) continue;
            float d = pos.dst(other.getPosition());
            if (d < BOID_NEIGHBOR_RADIUS) {
                // separation: push away, weighted by inverse distance
                sep.add(pos.cpy().sub(other.getPosition()).nor().scl(1f / d));
                // alignment: average their velocity direction
                ali.add(other.getObstacle().getBody().getLinearVelocity().cpy().nor());
                // cohesion: seek the average position
                coh.add(other.getPosition());
                count++;
            }
        }
        if (count > 0) {
            sep.scl(1f / count).nor().scl(BOID_WEIGHT_SEPARATION);
            ali.scl(1f / count).nor().scl(BOID_WEIGHT_ALIGNMENT);
            coh.scl(1f / count).sub(pos).nor().scl(BOID_WEIGHT_COHESION);
            float toPlayer = pos.dst(me.playerPos);
            // fade out separation as you approach the player
            float fade = Math.min(toPlayer / BOID_NEIGHBOR_RADIUS, 1f);
            sep.scl(fade);
        }
        // blend back into one direction of the same length as “desired”
        return desired.cpy().nor().add(sep).add(ali).add(coh).nor().scl(desired.len());
    }


    /** Updates all enemies per frame */
    public void updateEnemies(Vector2 avatarPos, Vector2 benchPos, float dt) {
        if (!waveStarted) return;
        EnemyList enemies = levelLoader.getEnemyList();
        for (Enemy enemy : enemies) {

            if (!enemy.alive) {
                enemiesToRemove.add(enemy);
                continue;
            }

            enemy.setGameplayController(this);

            boolean nowAttacking = (enemy.getState() == Enemy.EnemyState.ATTACKING);

            // Check if we have a valid slot
            boolean hasSlot = attackPosMgr.isAssigned(enemy.getIndex());
            // The name reads inverted: this flag is true when the assigned slot is no longer
            // viable, which triggers freeing and reallocating below.
            boolean slotStillViable       = hasSlot && !attackPosMgr.isSlotStillViable(enemy.getIndex(), avatarPos);

            boolean benchTarget;
            // set armored enemies to break down workbench if it is alive and player isn't close by
            if ("armored".equals(enemy.getType())) {
                float distToPlayer = enemy.getPosition().dst(avatarPos);
                benchTarget = distToPlayer > 1.0f && !levelLoader.getWorkBench().isDead();
            } else {
                // for all other enemies set them to target workbench if it is alive and not in player light
                benchTarget = !enemy.getInPlayerLight() && !levelLoader.getWorkBench().isDead();
            }

          // for armored enemies only set them as in the player's light if they are close by
           if ("armored".equals(enemy.getType())) {
                float distToPlayer = enemy.getPosition().dst(avatarPos);
                enemy.setInPlayerLight(distToPlayer <= 1.0f);
            }

            enemy.setTargetingBench( benchTarget );

            // if in attack range flag as ATTACKING
            if (benchTarget) {
                float distToBench = enemy.getPosition().dst(benchPos);
                // An enemy targeting the bench becomes ATTACKING within 0.89 tile widths of it.
                if (distToBench <= levelLoader.getTileWidth() * .89) {
                    enemy.setState(Enemy.EnemyState.ATTACKING);
                }
            } else {
                if (enemy.getState() == Enemy.EnemyState.ATTACKING) {
                    enemy.setState(Enemy.EnemyState.CHASING);
                    // Reset any attacking-specific parameters if necessary
                    if (attackPosMgr.isAssigned(enemy.getIndex())) {
                        enemy.setAttackTarget(null);
                        enemy.setPath(null);
                    }
                }
            }

            // 1) attacking logic (AttackPositionManager)
            // decide base “ring center”
            Vector2 slotCenter = benchTarget ? benchPos : avatarPos;
            // Attacking enemies get a slot on the ring around the bench or player when they have
            // none or theirs went stale.
            if (nowAttacking && (!hasSlot || slotStillViable)) {
                // Free existing slot if no longer viable
                if (slotStillViable) {
                    attackPosMgr.free(enemy.getIndex());
                }
                // Allocate new attack position
                Vector2 slot = attackPosMgr.allocate(enemy.getIndex(), slotCenter);
                enemy.setAttackTarget(slot);
                enemy.setNextMove(slot);
            } else if (!nowAttacking && hasSlot) {
                attackPosMgr.free(enemy.getIndex());
                enemy.setAttackTarget(null);
            }

            Vector2 chaseRef = levelLoader.getWorkBench().isDead() || enemy.getInPlayerLight()
                ? avatarPos
                : benchPos;
            // Armored enemies only go to the bench to break it down
            if ("armored".equals(enemy.getType())) {
                chaseRef = levelLoader.getWorkBench().isDead() || (enemy.getPosition().dst(avatarPos) <= 1.0f)
                    ? avatarPos
                    : benchPos;
            }

            enemy.setPlayerPos(chaseRef);
            enemy.setBenchIsDead(levelLoader.getWorkBench().isDead());

            // 2) Skip wandering/chasing pathfinding if attacking
            if (nowAttacking) {
                // when invoking pathfinding do NOT set the path or nextMove - the attackTarget is used for those purposes currently
                continue;
            }

            // 3) Decide if we need a new path
            boolean forceNewPath = false;
            boolean needsToCharge = false;

            Vector2 enemyPos = enemy.getObstacle().getPosition();

            if ("wraith".equals(enemy.getType()) && enemy.getTargetTrapId() != null) {
                forceNewPath = !isTargetTrapStillAlive(enemy);

                // Get trap position
                if (!forceNewPath) {
                    Vector2 trapPos = getTrapPosition(enemy.getTargetTrapId());
                    if (trapPos != null) {
                        float distToTrap = enemyPos.dst(trapPos);
                        boolean isAtTrap = distToTrap < levelLoader.getTileWidth() * 0.5f;

                        // Only force new path if we're at the trap AND still need to attack it more
                        // This prevents constantly refreshing the path when we're done attacking
                        if (isAtTrap && needsToAttackTrapAgain(enemy)) {
                            needsToCharge = true;
                            forceNewPath = true;
                        }
                    }
                }
            }

            // A new path is needed when there is none, when chasing status changed since the last
            // recorded state, or when a wraith's trap target forces one.
            boolean needNewPath = enemy.getPath() == null || enemy.getPath().isEmpty() || (
                (enemy.getState() == Enemy.EnemyState.CHASING != enemy.getPreviousChasingState())
                    && enemy.getState() != Enemy.EnemyState.ATTACKING
            )|| forceNewPath;

            // 3) Pathfinding
            if (needNewPath) {
                // choose pathfinding target
                Vector2 target;
                if (enemy.getState() == Enemy.EnemyState.ATTACKING && ("armored".equals(enemy.getType()) || "skeleton".equals(enemy.getType()) || "minotaur".equals(enemy.getType()))) {
                    target = enemy.getAttackTarget();
                    // TODO seems to break workbench check, so maybe define a different constant the armored enemy uses to break the workbench?
                    if (target == null) {
                        target = benchPos; // fallback
                    }
                } else if (enemy.getState() == Enemy.EnemyState.CHASING) {
                    // if benchIsDead or in player light then player is target
                    if (levelLoader.getWorkBench().isDead() || enemy.getInPlayerLight()) {
                        // have the enemy try to chase in a random location near player
                        float angle = (float)(Math.random() * 2 * Math.PI);
                        float distOff = 0.25f + (float)(Math.random() * 0.25f);
                        Vector2 offset = new Vector2(
                            (float)Math.cos(angle) * distOff,
                            (float)Math.sin(angle) * distOff
                        );
                        Vector2 chaseTarget = avatarPos.cpy().add(offset);
                        Vector2 gridPos = levelLoader.worldToGrid(chaseTarget.x, chaseTarget.y);
                        if (levelLoader.isWalkable((int)gridPos.y, (int)gridPos.x)) {
                            target = chaseTarget;
                        } else {
                            // Fall back to just using the player position if the new location is not walkable
                            target = avatarPos;
                        }
                    } else {
                        enemy.setPlayerPos(benchPos);
                        target = benchPos;
                    }
                } else {
                    target = benchPos;
                }
                if (target == null) target = benchPos;

                List<Vector2> path;
                // Path to target
                if ("wraith".equals(enemy.getType())) {
                    path = wraithPathfind(enemyPos, target);

                    // Update target trap ID
                    if (!path.isEmpty() && !findAllAliveTraps().isEmpty()) {
                        // Only find a new closest trap if we don't already have one assigned
                        if (!needsToCharge || enemy.getTargetTrapId() == null) {
                            Trap closestTrap = findClosestAliveTrap(enemyPos, findAllAliveTraps());
                            enemy.setTargetTrapId(closestTrap.getObstacle().getName());
                        }
                        // If needsToCharge is true, keep the existing targetTrapId
                    } else {
                        enemy.setTargetTrapId(null);
                    }
                } else {
                    path = aStarPathfind(enemyPos, target);
                }

                enemy.setPath(path);                // Apply path
                enemy.recordCurrentChasingState();  // Store current state so we can compare next frame
            }

            // 4) Move nodes off the current path
            List<Vector2> currentPath = enemy.getPath();
            if (!currentPath.isEmpty()) {
                // simple “snap to next grid” logic: drop the node once within one tile height of it
                Vector2 nextMoveTarget = levelLoader.gridToWorld((int) currentPath.get(0).y, (int) currentPath.get(0).x);
                // A node is dropped once the enemy is within one tile height of it, then the enemy
                // heads for the next.
                if (enemyPos.dst(nextMoveTarget) < levelLoader.getTileHeight() ) currentPath.remove(0);

                if (!currentPath.isEmpty()) {
                    nextMoveTarget = levelLoader.gridToWorld((int) currentPath.get(0).y, (int) currentPath.get(0).x);
                    Vector2 direction = nextMoveTarget.cpy().sub(enemyPos).nor();
                    // make wraiths speed up when out of walls to get them moving around walls faster
                    float moveSpeed;
                    if ("wraith".equals(enemy.getType())) {
                        Vector2 currentGrid = levelLoader.worldToGrid(enemyPos.x, enemyPos.y);
                        int row = (int)currentGrid.y;
                        int col = (int)currentGrid.x;
                        boolean inWall = !levelLoader.isWalkable(row, col);
                        // Wraiths move at 3x max speed inside walls and 6x outside.
                        moveSpeed = inWall ? enemy.getMaxSpeed()*3f : enemy.getMaxSpeed()*6f;
                    } else {
                        moveSpeed = enemy.getMaxSpeed();
                    }
                    Vector2 moveStep    = direction.scl(moveSpeed);
                    if (enemy.getState() == Enemy.EnemyState.CHASING) {
                        moveStep = applyBoidSteering(enemy, moveStep);
                    }
                    enemy.setNextMove(enemyPos.cpy().add(moveStep));
                    if (!levelLoader.getWorkBench().isDead()) {
                        enemy.setPlayerLightRadius(playerLight.getDistance());
                    }
                }
            }

            // footstep sfx for skeletons
            if ("skeleton".equals(enemy.getType()) && enemy.isMoving() && enemy.canPlayWalkSound()) {
                long previousFxId = enemy.getSoundFxId();
                if (previousFxId != -1) {
                    soundManager.stop(previousFxId);
                }

                int sign = MathUtils.random.nextBoolean() ? 1 : -1;

                long fx = soundManager.play(
                    "skeleton_footsteps",
                    createSound(
                        "platform/sounds/skeleton_footsteps_1.wav",
                        "skeleton_footsteps",
                        8f),
                    enemy.getObstacle().getPosition(),
                    1.0f + (float) Math.random() * 0.05f * sign,
                    1.0f + (float) Math.random() * 0.25f * sign,
                    false,
                    5,
                    false);

                enemy.setSoundFxId(fx);
            }

            // footstep sfx for armored enemies
            if ("armored".equals(enemy.getType()) && enemy.canPlayWalkSound()) {
                long previousFxId = enemy.getSoundFxId();
                if (previousFxId != -1) {
                    soundManager.stop(previousFxId);
                }

                int sign = MathUtils.random.nextBoolean() ? 1 : -1;

                long fx = soundManager.play(
                    "armored_footsteps",
                    createSound(
                        "platform/sounds/armored_footsteps_1.wav",
                        "armored_footsteps",
                        8f),
                    enemy.getObstacle().getPosition(),
                    1.0f + (float) Math.random() * 0.05f * sign,
                    1.0f + (float) Math.random() * 0.25f * sign,
                    false,
                    5,
                    false);

                enemy.setSoundFxId(fx);

            }

            // stuck detection
            updateEnemyStuckInfo(enemy, dt);
        }
    }


    /** Detects any stuck enemies and kicks them out of it */
    private void updateEnemyStuckInfo(Enemy enemy, float dt) {
        Vector2 currentPos = enemy.getPosition();
        // A stuck record is made on first sight, starting at the current position.
        StuckEnemyInfo info = stuckDetection.computeIfAbsent(enemy, k -> new StuckEnemyInfo(currentPos));

        // Check if enemy is trying to move but not making progress
        if (currentPos.dst(info.position) < 0.05f &&
            enemy.getPath() != null &&
            !enemy.getPath().isEmpty()) {

            info.timer += dt;

            // If an enemy has been considered stuck for over ~1s, recalc path
            if (info.timer > 1.0f) {

                // Clear the path to force recalculation
                enemy.setPath(null);

                // Add some randomness to escape local minimums
                float randomAngle = (float) (Math.random() * Math.PI * 2);
                Vector2 randomDirection = new Vector2(
                    (float) Math.cos(randomAngle),
                    (float) Math.sin(randomAngle)
                ).nor();

                // Create a destination point in a random direction a few tiles away
                float escapeDistance = 2.0f; // Try to escape by moving 2 tiles away in random direction
                Vector2 escapeTarget = currentPos.cpy().add(randomDirection.scl(escapeDistance));

                // Convert the escape target to grid coordinates
                Vector2 gridPos = levelLoader.worldToGrid(escapeTarget.x, escapeTarget.y);
                int row = (int) gridPos.y;
                int col = (int) gridPos.x;

                // Clamp to valid range
                row = Math.max(0, Math.min(row, levelLoader.getTilesY() - 1));
                col = Math.max(0, Math.min(col, levelLoader.getTilesX() - 1));

                List<Vector2> escapePath = new ArrayList<>();
                escapePath.add(new Vector2(col, row)); // Just one point for now

                enemy.setPath(escapePath);

                // Only free attack slot if we're attacking
                if (enemy.getState() == Enemy.EnemyState.ATTACKING) {
                    if (attackPosMgr.isAssigned(enemy.getIndex())) {
                        attackPosMgr.free(enemy.getIndex());
                    }
                    enemy.setState(Enemy.EnemyState.WANDERING);
                }

                // Reset stuck timer
                info.timer = 0;

                Body body = enemy.getObstacle().getBody();

                // Calculate impulse magnitude (adjust as needed)
                float impulseMagnitude = 1.25f;

                // Apply a small impulse to nudge the enemy
                body.applyLinearImpulse(
                    randomDirection.x * impulseMagnitude,
                    randomDirection.y * impulseMagnitude,
                    body.getPosition().x,
                    body.getPosition().y,
                    true // Wake the body if it's sleeping
                );
            }
        } else {
            // Reset stuck detection if enemy moved
            info.position = currentPos;
            info.timer = 0;
        }

        // Clean up dead enemies
        stuckDetection.keySet().removeIf(e -> !e.alive);
    }


    /** removes any enemies marked for removal */
    private void updateEnemyRemoval() {
        // Before removal, stuck arrows are released and the sound is stopped, so nothing stays
        // attached to a removed body.
        for (Enemy enemy : enemiesToRemove) {
            // Stop any sound effects associated with the enemy
            long fxId = enemy.getSoundFxId();
            if (fxId !=-1) {
                stopSound(fxId);
            }

            Body enemyBody = enemy.getObstacle().getBody();
            Array<Arrow> arrowsToUnstick = findArrowsStuckTo(enemyBody);
            for (Arrow arrow : arrowsToUnstick) {
                arrow.setUnstuck();
            }
            enemy.getObstacle().markRemoved(true);
            enemy.getObstacle().deactivatePhysics(collisionController.getWorld());

            levelLoader.getEnemyList().removeValue(enemy, true);
        }
        enemiesToRemove.clear();
    }

    private Array<Arrow> findArrowsStuckTo(Body targetBody) {
        return arrowManager.getArrowsStuckToBody(targetBody);
    }

    private void updateEnemyScreenShakeOnDeath() {
        Player avatar = levelLoader.getPlayer();
        if (avatar == null) return;

        Vector2 playerPos = avatar.getObstacle().getPosition();

        // get enemy list
        EnemyList enemies = levelLoader.getEnemyList();
        if (enemies == null) return;

        // loop through enemies
        for (Enemy e : enemies) {
            if (e.isDying()) {
                // calculate distance from enemy to player
                float distanceEnemyToPlayer = e.getPosition().dst(playerPos);

                // shake if distance is within 4 units
                if (distanceEnemyToPlayer <= 4f) {
                    float intensity = 0.125f;
                    float duration = 0.125f;
                    collisionController.getScreenShakeController().shake(intensity, duration);
                }
            }
        }
    }

    private void updateBombScreenShake() {
        Player avatar = levelLoader.getPlayer();
        if (avatar == null) return;

        Vector2 playerPos = avatar.getObstacle().getPosition();

        if (bombLights == null) return;

        for (BombLight bombLight : bombLights) {
            Bomb bomb = bombLight.bomb;

            if (bomb.isExploded() && !bombLight.hasShaken) {
                Vector2 bombPos = bomb.getObstacle().getPosition();
                float distance = bombPos.dst(playerPos);

                if (distance <= 6f) {
                    float intensity = 0.180f;
                    float duration = 1f;
                    collisionController.getScreenShakeController().shake(intensity, duration);
                }

                bombLight.hasShaken = true;
            }
        }
    }

    /**
     * Shake the screen for all Minotaurs that hit a wall and are near the player.
     */
    private void updateMinotaurScreenShake() {
        // Get enemy list
        EnemyList enemies = levelLoader.getEnemyList();
        if (enemies == null || enemies.getEnemies() == null || enemies.getEnemies().isEmpty()) return;

        Player avatar = levelLoader.getPlayer();
        if (avatar == null) return;
        Vector2 playerPos = avatar.getObstacle().getPosition();

        // Loop through enemies
        for (Enemy enemy : enemies.getEnemies()) {
            // Only check for Minotaurs with hitWall flag set
            if (!"minotaur".equals(enemy.getType())) continue;
            if (!enemy.isHitWall()) continue;
            // Calculate distance from enemy to player
            float distance = enemy.getPosition().dst(playerPos);
            float maxShakeDistance = 10f; // Adjust as needed
            if (distance <= maxShakeDistance) {
                float intensity = 0.25f;
                float duration = 0.15f;
                collisionController.getScreenShakeController().shake(intensity, duration);
                // Reset the wall-hit flag once the shake has been applied
                enemy.setHitWall(false);
            }
        }
    }

    /**
     * Updates the player corners indicator position
     */
    private void updatePlayerCornersIndicator() {
        // Create indicator if it doesn't exist
        if (playerCornersIndicator == null) {
            Player avatar = levelLoader.getPlayer();
            if (avatar != null) {
                playerCornersIndicator = new PlayerCornersIndicator(
                    collisionController.getScale().y,
                    avatar.getObstacle().getBody()
                );
                collisionController.addSprite(playerCornersIndicator);
            }
            return;
        }

        Player avatar = levelLoader.getPlayer();
        if (avatar == null) return;

        // Convert player world position to grid coordinates
        Vector2 playerPos = new Vector2(avatar.getObstacle().getX(), avatar.getObstacle().getY());
        Vector2 gridPos = levelLoader.worldToGrid(playerPos.x, playerPos.y);

        // Make sure coordinates are valid
        int row = (int)gridPos.y;
        int col = (int)gridPos.x;

        boolean validGridPosition = row >= 0 && row < levelLoader.getTilesY() &&
            col >= 0 && col < levelLoader.getTilesX();

        if (validGridPosition) {
            ObstacleSprite[][] grid = levelLoader.getGrid();
            boolean hasTrap = grid[row][col] instanceof Trap || grid[row][col] instanceof Torch;

            if (!hasTrap) {
                // Only if the player isn't standing on a trap or torch
                Vector2 tileCenter = levelLoader.gridToWorld(row, col);
                playerCornersIndicator.updatePosition(tileCenter, true);
            } else {
                // Hide indicator when on a trap
                playerCornersIndicator.updatePosition(new Vector2(), false);
            }
        } else {
            // Hide indicator when off-grid
            playerCornersIndicator.updatePosition(new Vector2(), false);
        }
    }

    /**
     * Triggers creating a new object if a valid grid space is found
     */
    private void createObject(Placeable item) {
        if (item instanceof Torch) {
            createTorch();
        } else {
            // typecast to a Trap
            Trap trap = ((Trap) item);
            createTrap(trap);
        }
    }

    private SfxSound createSound(String fileName, String name, float duration) {
        // get player's reverb level
        int reverbLevel = levelLoader.getPlayer().getReverbLevel();

        // build appropriate filename
        // example: "sound.wav" becomes "sound-reverb-mid.wav" or "sound-reverb-high.wav"
        int dotIndex = fileName.lastIndexOf('.');
        // Assumes fileName has an extension; with no dot, lastIndexOf returns -1 and substring
        // throws.
        String baseName = fileName.substring(0, dotIndex);
        String extension = fileName.substring(dotIndex);

        String reverbFileName = fileName; // default to normal sound

        // select appropriate reverb version
        switch (reverbLevel) {
            // Reverb level 1 picks "-reverb-mid", 2 picks "-reverb-high"; any other value uses the
            // plain file.
            case 1: // mid reverb
                reverbFileName = baseName + "-reverb-mid" + extension;
                break;
            case 2: // high reverb
                reverbFileName = baseName + "-reverb-high" + extension;
                break;
            default:
                // level 0 uses the original sound (open air)
                break;
        }

        // Load the appropriate sound file
        FileHandle soundFile = Gdx.files.internal(reverbFileName);

        // Check if the file exists, fall back to the non-reverb version if not
        if (!soundFile.exists()) {
            soundFile = Gdx.files.internal(fileName);
        }

        SfxSound sound = new SfxSoundWrapper(
            Gdx.audio.newSound(soundFile),
            name,
            duration);

        // add to the list to be disposed, so we don't have to worry about it later
        soundsToDispose.add(sound);

        return sound;
    }

    private SfxMusic createMusic(String fileName, String name, float duration) {

        FileHandle musicFile = Gdx.files.internal(fileName);

        SfxMusic music = new SfxMusicWrapper(
            Gdx.audio.newMusic(musicFile),
            name,
            duration
        );

        musicToDispose.add(music);

        return music;
    }

    /**
     * Creates torch at avatar location
     */
    public void createTorch() {
        ScrapEconomyManager scrapManager = levelLoader.getScrapManager();
        JsonValue constants = directory.getEntry("platform-constants", JsonValue.class);
        JsonValue economy = constants.get("economy");

        // Placement costs come from platform-constants economy; with too little scrap only the
        // invalid sound plays and nothing is spent.
        if (scrapManager.getCurrentScrapAmount() < economy.getInt("torchCost")){
            SfxSound invalidPlacement = createSound(
                "platform/sounds/invalidPlace.wav",
                "invalidPlace",
                1);

            // play invalid location sound effect
            playSound(levelLoader.getPlayer().getPosition(),
                invalidPlacement,
                0.2f,
                0.8f,
                false,
                1,
                true);
            return;
        }

        Player avatar = levelLoader.getPlayer();
        float playerX = avatar.getObstacle().getX();
        float playerY = avatar.getObstacle().getY();

        Vector2 gridPos = levelLoader.worldToGrid(playerX, playerY);
        int row = (int) gridPos.y;
        int col = (int) gridPos.x;

        ObstacleSprite[][] grid = levelLoader.getGrid();
        // A removed obstacle still in the grid counts as free space.
        if (grid[row][col] != null&& !grid[row][col].getObstacle().isRemoved()) {
            return; // Can't place torch if space is occupied
        }

        //spendScrap
        scrapManager.spendScrap(economy.getInt("torchCost"));
        createScrapUsedPopup(avatar.getObstacle().getBody(), "-1");

        // The preview light is removed before the real torch and its lights are created.
        removeTempTorchLight();

        Torch torch = levelLoader.createTorch(row, col);

        createTorchLight(torch);


    }

    /** Creates a type of trap, given its name */
    private void createTrap(Trap trap) {
        ScrapEconomyManager scrapManager = levelLoader.getScrapManager();
        JsonValue constants = directory.getEntry("platform-constants", JsonValue.class);
        JsonValue economy = constants.get("economy");

        String cost = trap.getCost();
        if (scrapManager.getCurrentScrapAmount() < economy.getInt(cost)){
            SfxSound invalidPlacement = createSound(
                "platform/sounds/invalidPlace.wav",
                "invalidPlace",
                1);

            // play invalid placement sound effect
            playSound(levelLoader.getPlayer().getPosition(),
                invalidPlacement,
                0.2f,
                0.8f,
                false,
                1,
                true);

            return;
        }

        Player avatar = levelLoader.getPlayer();
        float playerX = avatar.getObstacle().getX();
        float playerY = avatar.getObstacle().getY();

        Vector2 gridPos = levelLoader.worldToGrid(playerX, playerY);
        int row = (int) gridPos.y;
        int col = (int) gridPos.x;

        ObstacleSprite[][] grid = levelLoader.getGrid();
        if (grid[row][col] != null&& !grid[row][col].getObstacle().isRemoved()) {
            return; // Can't place trap if space is occupied
        }

        //spendScrap
        scrapManager.spendScrap(economy.getInt(cost));
        createScrapUsedPopup(avatar.getObstacle().getBody(), "-" + economy.getInt(cost));

        Trap createdTrap = levelLoader.createTrap(row, col, trap.getType());
        spawnTrapCreationDust(createdTrap);
        if (createdTrap instanceof Bomb) {
            Bomb bomb = (Bomb) createdTrap;
            // add sound effect
            SfxSound bombPlacement = createSound(
                "platform/sounds/bomb.wav",
                "bomb_explosion",
                3);

            // play bomb sound effect
            playSound(bomb.getPosition(),
                bombPlacement,
                0.7f,
                Math.max((float)Math.random(), 0.8f),
                false,
                1,
                true);
            createBombLight((Bomb) createdTrap);
            // A placed bomb is set off immediately after its light is made.
            bomb.exploded();
        } else if (createdTrap instanceof Ballista) {
            Ballista ballista = (Ballista) createdTrap;
            // add sound effect
            SfxSound spikePlacement = createSound(
                "platform/sounds/spikePlace.wav",
                "spike_place",
                1);

            // play placement sound effect
            playSound(ballista.getPosition(),
                spikePlacement,
                0.2f,
                Math.max((float)Math.random(), 0.7f),
                false,
                1,
                true);
            ballistas.add((Ballista)createdTrap);
        } else if (createdTrap instanceof Spike){
            Spike spike = (Spike) createdTrap;
            SfxSound spikePlacement = createSound(
                "platform/sounds/spikePlace.wav",
                "spike_place",
                1);

            // play placement sound effect
            playSound(spike.getPosition(),
                spikePlacement,
                0.2f,
                Math.max((float)Math.random(), 0.7f),
                false,
                1,
                true);
        }
    }

    /***
     * Creates popup indicating whether scrap was spent or gained
     * @param attachedBody the body to stick the pop up to
     * @param changeInValue change in the value of the floating text
     */
    private void createScrapUsedPopup(Body attachedBody, String changeInValue) {
        float x = attachedBody.getPosition().x;
        float y = attachedBody.getPosition().y;
        float units = collisionController.getScale().y;
        ScrapUsedPopup scrapUsedPopup = new ScrapUsedPopup(units, x, y, attachedBody, changeInValue);
        collisionController.addQueuedObject(scrapUsedPopup);
    }

    private void spawnTrapCreationDust(Trap createdTrap) {
        float centerX = createdTrap.getObstacle().getX();
        float centerY = createdTrap.getObstacle().getY();

        Array<Vector2> dustPositions = new Array<>();

        if (createdTrap instanceof Bomb) {
            float radius = 0.4f;  // Slightly smaller radius to accommodate particle size
            int numberOfParticles = 8;

            // Create dust particles around the edges
            for (int i = 0; i < numberOfParticles; i++) {
                float angle = (float)(i * 2 * Math.PI / numberOfParticles);
                float x = centerX + radius * (float)Math.cos(angle);
                float y = centerY + radius * (float)Math.sin(angle);
                dustPositions.add(new Vector2(x, y));
            }

            // Add particles inside the boundaries
            int innerParticles = 12;  // More particles in the center area
            for (int i = 0; i < innerParticles; i++) {
                // Create particles with more weight toward the center
                float angle = (float)(Math.random() * 2 * Math.PI);
                float distance = (float)(Math.random() * radius * 0.8f);  // Keep away from edge
                float x = centerX + distance * (float)Math.cos(angle);
                float y = centerY + distance * (float)Math.sin(angle);
                dustPositions.add(new Vector2(x, y));
            }

            // Add particles right at the edges for better coverage
            int edgeParticles = 8;
            for (int i = 0; i < edgeParticles; i++) {
                // Particles just outside the edge
                float angle = (float)(Math.random() * 2 * Math.PI);
                float distance = radius + (float)(Math.random() * 0.2f);
                float x = centerX + distance * (float)Math.cos(angle);
                float y = centerY + distance * (float)Math.sin(angle);
                dustPositions.add(new Vector2(x, y));
            }
        } else {
            float edgeOffset = 0.425f;  // Slightly reduce the offset to account for particle size
            float verticalOffset = 0.225f;

            // Calculate points along each edge - corrected to be inside boundaries
            int particlesPerSide = 4;

            // Top edge (moving right)
            for (int i = 0; i < particlesPerSide; i++) {
                // t runs 0..1 across the four particles on each side, so they land at evenly
                // spaced points along that edge.
                float t = (float)i / (particlesPerSide - 1);
                dustPositions.add(new Vector2(
                    centerX - (edgeOffset - verticalOffset) + (2 * (edgeOffset - verticalOffset) * t),
                    centerY + (edgeOffset - verticalOffset)
                ));
            }

            // Right edge (moving down)
            for (int i = particlesPerSide; i < 2 * particlesPerSide; i++) {
                float t = (float)(i - particlesPerSide) / (particlesPerSide - 1);
                dustPositions.add(new Vector2(
                    centerX + edgeOffset,
                    centerY + (edgeOffset - verticalOffset) - (2 * (edgeOffset - verticalOffset/2) * t)
                ));
            }

            // Bottom edge (moving left)
            for (int i = 2 * particlesPerSide; i < 3 * particlesPerSide; i++) {
                float t = (float)(i - 2 * particlesPerSide) / (particlesPerSide - 1);
                dustPositions.add(new Vector2(
                    centerX + edgeOffset - (2 * edgeOffset * t),
                    centerY - edgeOffset
                ));
            }

            // Left edge (moving up)
            for (int i = 3 * particlesPerSide; i < 4 * particlesPerSide; i++) {
                float t = (float)(i - 3 * particlesPerSide) / (particlesPerSide - 1);
                dustPositions.add(new Vector2(
                    centerX - edgeOffset,
                    centerY - edgeOffset + (2 * edgeOffset * t) - t * verticalOffset
                ));
            }
        }

        // Shuffle for better visual distribution
        dustPositions.shuffle();

        // Spawn dust at each position
        for (Vector2 pos : dustPositions) {
            spawnDust(pos.x, pos.y, false);
        }
    }

    /** Creates an arrow at the ballista trap's location */
    private void createArrow(Ballista ballista) {
        float units = collisionController.getScale().y;
        JsonValue constants = directory.getEntry("platform-constants", JsonValue.class);
        JsonValue arrowjv = constants.get("arrow");

        if (ballista.isAimedAtTarget() && ballista.getTarget() != null) {
            Vector2 arrowStartPos = new Vector2(ballista.getPosition());

            // Calculate spawn offset based on ballista facing direction
            float offsetDistance = .025f;
            // set spawn position based on actual target
            Vector2 targetPos = ballista.getTarget().getPosition();
            Vector2 direction = new Vector2(targetPos).sub(arrowStartPos).nor();
            float actualAngle = (float) Math.atan2(direction.y, direction.x);

            boolean facingRight = ballista.getEffectiveFacingRight();
            boolean facingLeft = ballista.getEffectiveFacingLeft();
            boolean facingUp = ballista.getEffectiveFacingUp();
            boolean facingDown = ballista.getEffectiveFacingDown();

            if (facingRight && !facingUp && !facingDown) {
                arrowStartPos.x += offsetDistance;
            } else if (facingLeft && !facingUp && !facingDown) {
                arrowStartPos.x -= offsetDistance;
            } else if (facingUp && !facingRight && !facingLeft) {
                arrowStartPos.y += offsetDistance;
            } else if (facingDown && !facingRight && !facingLeft) {
                arrowStartPos.y -= offsetDistance;
            }
            // For diagonal directions, use both x and y offsets
            else if (facingRight && facingUp) {
                // 0.7071 splits the offset equally over x and y for a 45° facing.
                arrowStartPos.x += offsetDistance * 0.7071f; // 0.7071 is approximately sin(45 degrees)
                arrowStartPos.y += offsetDistance * 0.7071f; // Use sin/cos for 45 degree angles
            } else if (facingRight && facingDown) {
                arrowStartPos.x += offsetDistance * 0.7071f;
                arrowStartPos.y -= offsetDistance * 0.7071f;
            } else if (facingLeft && facingUp) {
                arrowStartPos.x -= offsetDistance * 0.7071f;
                arrowStartPos.y += offsetDistance * 0.7071f;
            } else if (facingLeft && facingDown) {
                arrowStartPos.x -= offsetDistance * 0.7071f;
                arrowStartPos.y -= offsetDistance * 0.7071f;
            }

            Arrow arrow = new Arrow(units, arrowjv, arrowStartPos, actualAngle);

            arrow.setWorld(collisionController.getWorld());
            Texture texture = directory.getEntry("platform-arrow", Texture.class);
            texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
            arrow.setTexture(texture);
            arrowManager.addArrow(arrow);
            collisionController.addQueuedObject(arrow);
            SfxSound spearSound = createSound(
                "platform/sounds/arrow_shooting_1.wav",
                "arrow_shot",
                2);

            // play arrow shot sound effect
            playSound(arrow.getObstacle().getPosition(),
                spearSound,
                0.7f,
                0.6f,
                false,
                1,
                false);
        }
    }

    private void createBloodSpurt(Vector2 position, float angle, Body attachedBody, boolean isPlayer) {
        float units = collisionController.getScale().y;
        BloodSprite bloodSprite = new BloodSprite(units, position.x, position.y, angle, attachedBody, isPlayer);
        collisionController.addQueuedObject(bloodSprite);
    }

    private float calculateBloodSpurtAngle(Body body) {
        Vector2 velocity = body.getLinearVelocity();
        if (velocity.len2() > 0.01f) {
            float directionAngle = (float) Math.atan2(velocity.y, velocity.x);
            // A spurt angle perpendicular to motion; a nearly still body gets 0.
            return directionAngle + (float)(Math.PI / 2);
        }
        return 0;
    }

    private float calculateBloodSpurtAngleForPlayer(Enemy enemy, Player avatar) {
        Vector2 enemyPos = enemy.getPosition();
        Vector2 playerPos = avatar.getObstacle().getPosition();

        // calculate direction from enemy to player
        Vector2 direction = new Vector2(playerPos).sub(enemyPos).nor();

        float directionAngle = (float) Math.atan2(direction.y, direction.x);

        // Adds 270° to the enemy-to-player angle.
        return directionAngle + (float)(Math.PI * 1.5f); // Rotate 270 degrees
    }

    /** Selects a target to shoot at */
    private void selectTarget(Ballista ballista) {
        EnemyList enemies = levelLoader.getEnemyList();

        if (enemies == null || enemies.getEnemies() == null || enemies.getEnemies().isEmpty()) {
            ballista.setTarget(null);
            return;
        }

        // combine all the light regions of this ballista's torches
        BitSet combined = new BitSet();
        for (Torch t : ballista.getTorches()) {
            if (t == null || t.getEnemies() == null) continue;
            combined.or(t.getEnemies());
        }

        // iterate over all the enemies in the level and select the closest one
        float closestDistance = Float.POSITIVE_INFINITY;
        Enemy bestTargetCandidate = null;

        for (int i = 0; i < enemies.getEnemies().size(); i++) {
            Enemy enemy = enemies.getEnemies().get(i);
            int enemyIndex = enemy.getIndex();
            // if the enemy is in any of the torches' light regions, check to see if it is closer than the current closest
            if (enemyIndex < 0 || enemyIndex >= combined.size()) continue;
            boolean inside = combined.get(enemyIndex);
            if (inside && enemy.isAlive()) {
                float distance = ballista.getPosition().dst(enemy.getPosition());
                // check if it is a valid target before setting it as the new closest target
                Enemy old = ballista.getTarget(); // save whatever was there before

                // temporarily assign as target then check line of sight to this enemy
                ballista.setTarget(enemy);
                if (ballista.clearPathToTarget() && distance < closestDistance) {
                    closestDistance = distance;
                    bestTargetCandidate = enemy;
                }
                ballista.setTarget(old); // restore old target
            }
        }

        ballista.setTarget(bestTargetCandidate);
        if (bestTargetCandidate != null) {
            System.out.println("Ballista: MY TARGET IS " + bestTargetCandidate.getIndex() + " at distance " + closestDistance);
        }
    }

    /** fixes trap at the player's location (broken traps only) */
    private void fixTrap() {
        ScrapEconomyManager scrapManager = levelLoader.getScrapManager();
        JsonValue constants = directory.getEntry("platform-constants", JsonValue.class);
        JsonValue economy = constants.get("economy");

        Player avatar = levelLoader.getPlayer();
        float playerX = avatar.getObstacle().getX();
        float playerY = avatar.getObstacle().getY();

        Vector2 gridPos = levelLoader.worldToGrid(playerX, playerY);
        int row = (int) gridPos.y;
        int col = (int) gridPos.x;

        ObstacleSprite[][] grid = levelLoader.getGrid();

        // grid tiles set to null for broken traps... tile needs to be rebrought to trap using data
        if (grid[row][col] == null) {
            List<Trap> deadTraps = findAllBrokenTraps();
            for (Trap trap : deadTraps) {
                Vector2 trapGridPos = levelLoader.worldToGrid(trap.getObstacle().getX(), trap.getObstacle().getY());
                if ((int) trapGridPos.y == row && (int) trapGridPos.x == col) {
                    grid[row][col] = trap;
                    break;
                }
            }
        }

        // no trap at that location??
        if (!(grid[row][col] instanceof Trap)) {
            System.out.println("[GameplayController] Tile is not a trap at grid (" + row + ", " + col + ").");
            return;
        }

        Trap trap = (Trap) (grid[row][col]);

        // if trap is alive we don't need to fix it!
        if (trap.getState() == 1) {
            System.out.println("[GameplayController] Trap is not broken at grid (" + row + ", " + col + ").");
            return;
        }

        // try get fix cost for this trap type
        String fixCost = trap.getFixCost();
        if (fixCost == null) {
            return;
        }

        if (scrapManager.getCurrentScrapAmount() < economy.getInt(fixCost)) {
            return; // not enough scrap! TODO: play sound effect
        }

        // try to spend scrap to fix this trap
        scrapManager.spendScrap(economy.getInt(fixCost));
        createScrapUsedPopup(avatar.getObstacle().getBody(), "-" + economy.getInt(fixCost));

        // if trap is a spike, reset its damage trigger immediately
        if (trap instanceof Spike) {
            Spike spike = (Spike) trap;
            spike.finishCooldown();
            spike.resetTrigger();

            Vector2 spikePos = new Vector2(spike.getObstacle().getX(), spike.getObstacle().getY());

            EnemyList enemies = levelLoader.getEnemyList();
            if (enemies != null) {
                for (Enemy e : enemies) {
                    if (!e.isAlive()) continue;
                    float distance = e.getPosition().dst(spikePos);
                    // Enemies already standing on a repaired spike are registered as overlapping,
                    // since no new beginContact fires for them.
                    if (distance < levelLoader.getTileWidth() * 0.75f) {
                        spikeOverlaps.computeIfAbsent(spike, k -> new HashSet<>()).add(e);
                    }
                }
            }
        }

        // reset trap health and set it to alive
        trap.fixTrap();
        trap.setAlive();
    }

    /** attempts to get the position of a trap given its ID (name of its obstacle) */
    private Vector2 getTrapPosition(String trapId) {
        Trap trap = findTrapById(trapId);
        if (trap != null) {
            return new Vector2(trap.getObstacle().getX(), trap.getObstacle().getY());
        }
        return null;
    }

    public boolean positionInLight(Light light, Vector2 pos){
        return light.contains(pos.x, pos.y);
    }

    private void updateEnemyInLight(TorchLight torchLight) {
        if (!waveStarted) return;
        EnemyList enemies = levelLoader.getEnemyList();

        for (Enemy enemy : enemies) {
            // Torch bit k records whether enemy k was lit last frame, so enter and exit can be
            // told apart.
            boolean wasInLight = torchLight.torch.getEnemies().get(enemy.getIndex());
            boolean nowInLight = positionInLight(torchLight.light, enemy.getPosition());
            torchLight.torch.bit(enemy.getIndex(), nowInLight && enemy.isAlive());
            torchLight.torch.setEnemyInLight(nowInLight);

            // handle enter/exit transitions so enemies don't go through torches
            if (!wasInLight && nowInLight) {
                enemy.enterTorchLight();
            } else if (wasInLight && !nowInLight) {
                enemy.exitTorchLight();
            }

            // Wraiths entering a real torch light (not the preview light) are pushed away with an
            // impulse of 50 and set escaping; updateEnemyEscape kills them when the timer runs
            // out.
            if (nowInLight && "wraith".equals(enemy.getType()) && enemy.alive &&
                !enemy.isEscapingLight() && !torchLight.light.equals(tempTorchLight)) {
                // get light position
                Vector2 lightPos = new Vector2(torchLight.light.getPosition());
                Vector2 enemyPos = enemy.getPosition();

                // Calculate direction away from light (opposite of normal light attraction)
                Vector2 escapeDir = enemyPos.cpy().sub(lightPos).nor();

                // If direction is zero (enemy exactly at light position), choose random direction
                if (escapeDir.isZero(0.01f)) {
                    float angle = (float) (Math.random() * Math.PI * 2);
                    escapeDir.set((float) Math.cos(angle), (float) Math.sin(angle));
                }

                Body body = enemy.getObstacle().getBody();
                float escapeForceMagnitude = 50f; // Adjust as needed

                // Apply the escape impulse AWAY from light
                body.applyLinearImpulse(
                    escapeDir.cpy().scl(escapeForceMagnitude),
                    body.getPosition(),
                    true
                );

                // set wraith to escaping state
                enemy.setEscapingLight(true, escapeDir);

                SfxSound hitSound = createSound("platform/sounds/hit_sound_1.wav", "hit_sound", 0.313f);
                playSound(enemy.getPosition(), hitSound, 0.5f, 1f, false, 1, false);

                enemy.triggerFlash();
            }
        }
    }

    private void updateBallistaOutlines() {
        if (tempTorchLight != null && tempTorchLight.isActive()) {
            // Check each ballista to see if it's in the temporary light
            for (Ballista ballista : ballistas) {
                boolean isIlluminated = positionInLight(tempTorchLight, ballista.getPosition());
                ballista.setUseOutline(isIlluminated);
            }
        } else {
            // If no temporary light is active, ensure all ballistas have outlines off
            for (Ballista ballista : ballistas) {
                ballista.setUseOutline(false);
            }
        }
    }

    private void updateEnemyInAvatarLight() {
        if (!waveStarted) return;
        EnemyList enemies = levelLoader.getEnemyList();

        for (Enemy enemy : enemies) {
            // If the enemy is inside the player's light, then mark it as in the player's light
            enemy.setInPlayerLight(positionInLight(playerLight, enemy.getPosition()));
        }
    }

    private void updateBallistaInTorch(TorchLight torchLight) {
        for(Ballista ballista : ballistas) {
            if (positionInLight(torchLight.light, ballista.getPosition())) {
                ballista.addTorch(torchLight.torch);
            }
        }
    }

    /** Attaches arrows buffered during the physics step to the bodies they hit */
    private void processArrowSticking() {
        // process all arrows that need to be stuck to objects
        if (arrowsToStick.size > 0) {
            for (StickyInfo info : arrowsToStick) {
                info.arrow.setWorld(collisionController.getWorld());
                // Runs outside the physics step, where joints may be created.
                info.arrow.stickTo(info.targetBody); // now it's safe to attach after physics is done
            }
            arrowsToStick.clear();
        }
    }

    /** handles wraith movement when escaping light */
    private void updateEnemyEscape(float dt) {
        if (!waveStarted) return;
        EnemyList enemies = levelLoader.getEnemyList();

        for (Enemy enemy : enemies) {
            if (enemy.isEscapingLight()) {
                enemy.updateEscapeTimer(dt);

                // check if escape timer has expired
                if (enemy.getEscapeTimer() <= 0) {
                    enemy.alive = false;
                    enemiesToRemove.add(enemy);
                }
            }
        }
    }

    /** manages the timer for death animation when enemies are exploded */
    private void updateEnemyExploded(float dt) {
        if (!waveStarted) return;
        EnemyList enemies = levelLoader.getEnemyList();

        for (Enemy enemy : enemies) {
            if (enemy.isExploding()) {
                enemy.updateExplodingTimer(dt);

                // check if exploding timer has expired
                if (enemy.getExplodingTimer() <= 0) {
                    enemy.alive = false;
                    enemiesToRemove.add(enemy);
                }
            }
        }
    }

    /** checks if any enemy is in the light region of a bomb (within its range) for explosion purposes */
    private void updateEnemyinBombLight() {
        if (!waveStarted) return;
        ObstacleSprite[][] grid = levelLoader.getGrid();
        EnemyList enemies = levelLoader.getEnemyList();

        for (int row = 0; row < levelLoader.getTilesY(); row++) {
            for (int col = 0; col < levelLoader.getTilesX(); col++) {
                ObstacleSprite sprite = grid[row][col];
                if (sprite instanceof Bomb) {
                    Bomb b = ((Bomb)sprite);
                    if (b.isAlive()) {
                        // go through bomb's range and remove all enemies already inside it in case something has moved out of it
                        for (Enemy e : enemies) {
                            // The range set is cleared each frame and rebuilt from light
                            // containment, so enemies that left are dropped.
                            b.removeEnemiesFromRange(e);
                        }

                        for (Enemy e : enemies) {
                            if (e.isAlive()){
                                // check if enemy in the bomb's radius
                                boolean enemyInRange = positionInLight(b.getBombLight(), e.getPosition());

                                // if enemy in range, add that enemy to the bomb's range set
                                if (enemyInRange) b.addEnemiesToRange(e);
                            }
                        }
                    }
                }
            }
        }
    }

    /** updates spike damage logic, triggering and advancing animation per frame */
    private void updateSpikeDamage(float dt) {
        for (Trap trap : findAllAliveTraps()) {
            if (trap instanceof Spike) {
                ((Spike) trap).update(dt);
            }
        }

        // go through all spike overlaps and damage the enemies they cross over
        Iterator<Map.Entry<Spike, Set<Enemy>>> it = spikeOverlaps.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Spike, Set<Enemy>> entry = it.next();
            Spike spike  = entry.getKey();
            Set<Enemy> enemies = entry.getValue();

            // remove spike from update if the spike is dead
            if (!spike.isAlive()) {
                it.remove();
                continue;
            }

            // if spike is in contact with at least one enemy and the spike has finished it's cooldown, trigger it
            if (spike.isReadyToTrigger() && !enemies.isEmpty()) {
                // Only one overlapping enemy is hit per trigger; HashSet order decides which.
                Enemy toDamage = enemies.iterator().next();

                SfxSound hitSound = createSound("platform/sounds/hit_sound_1.wav", "hit_sound", 0.313f);
                playSound(toDamage.getPosition(), hitSound, 0.5f, 1f, false, 1, false);

                if (!("wraith".equals(toDamage.getType()))) {
                    createBloodSpurt(toDamage.getObstacle().getPosition(), calculateBloodSpurtAngle(toDamage.getObstacle().getBody()), toDamage.getObstacle().getBody(), false);
                    toDamage.freeze();
                }

                toDamage.triggerFlash();

                // update enemy health
                if (toDamage.getHp() > 1){
                    toDamage.setHp(toDamage.getHp() - spike.getDamage());
                }
                else{
                    toDamage.setDying(true);
                }

                // Apply damage and trigger cooldown
                spike.triggerTrap();
                spike.startCooldown();

                // check if spike is dead
                if (!spike.isAlive()){
                    // A wraith that used up the spike is killed along with it.
                    if ("wraith".equals(toDamage.getType())) {
                        if (toDamage.alive) {
                            toDamage.setDying(true);
                        }
                    }
                    spike.setDead();
                }
            }
        }
    }

    /**
     * Updates the camera position based on player position with smoothing
     */
    private void updateCamera(float dt) {
        if (minimapInputHandler.isFollowingPlayer()) {
            // Get player position for the camera to follow if in follow mode
            fixedUpdate();
        } else {
            // Otherwise use the target position from the minimap handler
            cameraTargetPosition = minimapInputHandler.getCameraTargetPosition();
        }

        // Apply smoothed camera movement using a spring-damping model
        float smoothTime = cameraSmoothing;
        // Critically damped spring smoothing: omega = 2 / smoothTime, so with smoothing 0.1 omega
        // is 20.
        float omega = 2.0f / smoothTime;
        float x = omega * dt;
        // Polynomial approximation of exp(-x) used by the spring; at x = 0 it gives 1, so a zero
        // dt leaves the camera in place.
        float exp = 1.0f / (1.0f + x + 0.48f * x * x + 0.235f * x * x * x);

        // Calculate new camera position
        float change_x = cameraX - cameraTargetPosition.x;
        float temp_x = (cameraVelocity.x + omega * change_x) * dt;
        cameraVelocity.x = (cameraVelocity.x - omega * temp_x) * exp;
        // The new position approaches the target and never overshoots while velocity decays with
        // exp.
        float output_x = cameraTargetPosition.x + (change_x + temp_x) * exp;

        float change_y = cameraY - cameraTargetPosition.y;
        float temp_y = (cameraVelocity.y + omega * change_y) * dt;
        cameraVelocity.y = (cameraVelocity.y - omega * temp_y) * exp;
        float output_y = cameraTargetPosition.y + (change_y + temp_y) * exp;

        // Update camera position
        cameraX = output_x;
        cameraY = output_y;

        // Update the camera in the collision controller
        collisionController.updateCamera(cameraX, cameraY);
    }

    /**
     * Sets the camera target to the player's position
     */
    private void fixedUpdate() {
        Player avatar = levelLoader.getPlayer();

        if (avatar != null) {
            // Set the target position based on avatar position
            // The collision controller applies the scale when rendering, so we must apply it here
            float playerScreenX = avatar.getObstacle().getX() * collisionController.getScale().y;
            float playerScreenY = avatar.getObstacle().getY() * collisionController.getScale().y;

            // Update camera target, the actual camera movement
            // (with smoothing) will be applied in updateCamera()
            cameraTargetPosition.x = playerScreenX;
            cameraTargetPosition.y = playerScreenY;
        }
    }

    /**
     * Resets the game state
     */
    public void reset() {
        if(failScreen != null) failScreen.setVisible(false);

        // temp torch light
        removeTempTorchLight();

        // Clean up player corners indicator
        if (playerCornersIndicator != null) {
            playerCornersIndicator.dispose();
            playerCornersIndicator = null;
        }

        enemiesToRemove.clear();
        arrowsToStick.clear();
        arrowManager.clear();
        attackPosMgr.clear();
        spikeOverlaps.clear();

        soundManager.clear();

        stuckDetection.clear();

        for (Ballista ballista : ballistas) {
            ballista.clearTorches();
        }
        ballistas.clear();
        coinList.clear();

        // Clear minimap input handler
        minimapInputHandler.reset();

        complete = false;
        failed = false;
        isDying = false;
        dyingTimer = 0f;

        // Reset the state
        waveStarted = false;

        // reset countdown
        countdown = -1;

        // Remove torch lights
        try {
            // Light removal errors are caught so reset can finish.
            for (TorchLight torchLight : torchLights) {
                torchLight.light.remove();
                torchLight.light2.remove();
                torchLight.decayTimer = 0;

                torchLight.torch.reset();
            }
        } catch(Exception e){
            System.err.println("Torch error");
        }
        torchLights.clear();

        // Remove bomb lights
        for (BombLight bombLight : bombLights) {
            bombLight.light.remove();
            if (bombLight.explosionLightA != null) bombLight.explosionLightA.remove();
            if (bombLight.explosionLightB != null) bombLight.explosionLightB.remove();
        }
        bombLights.clear();

        // Remove player light
        if (playerLight != null) {
            playerLight.remove();
            playerLight = null;
        }

        if (goalLight != null) {
            goalLight.remove();
            goalLight = null;
        }

        lastProcessedWave = 0;

        // Reset collision controller
        collisionController.reset(this);

        // Reset level loader
        levelLoader.reset();
        levelLoader.getWorkBench().setTouchedbyEnemy(false);

        // Re-create lighting
        setupLighting();
        // The attack slot manager is rebuilt on reset with a ring value of 1.3 instead of the 0.89
        // used in initialize.
        attackPosMgr = new AttackPositionManager(
            8,
            1.3f,
                collisionController.getWorld(),
            0.5f);

        // Clear flags
        shouldReset = false;

        uiController.resetProgress();
        uiController.resetMessages();

        InputMultiplexer multiplexer = new InputMultiplexer();
        multiplexer.addProcessor(stage); // for UI etc
        multiplexer.addProcessor(InputController.getInstance()); // for player controls
        multiplexer.addProcessor(minimapInputHandler);
        Gdx.input.setInputProcessor(multiplexer);

        levelManager.reset(level);

        // Ballistas and coins are re-collected after the level reloads, since reset cleared both
        // lists.
        setupPrePlacedTraps();       // for ballista traps that have pre-defined torches in the level, and any initial coins

        createFeather();

    }

    /**
     * Returns whether the level is completed
     */
    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean value) {
        // Clearing the on-screen message before starting the exit countdown.
        uiController.addressDisplay(0);
        if (value) {
            countdown = EXIT_COUNT;
        }
        complete = value;
    }

    private void triggerDeathAnimation(Player avatar) {
        avatar.getObstacle().getBody().setLinearVelocity(new Vector2(0, 0));
        avatar.setDying(true);
    }

    public boolean isFailure() {
        return failed;
    }

    public void setFailure(boolean value) {
        uiController.addressDisplay(0);
        // The first failure with a live avatar plays the death animation; update sets failed after
        // DYING_ANIMATION_DURATION.
        if (value && !failed && !isDying) {
            // Start death animation
            Player avatar = levelLoader.getPlayer();
            if (avatar != null) {
                isDying = true;
                // Assumes the corners indicator already exists; it is made on the first update
                // with a player.
                playerCornersIndicator.setVisible(false);
                dyingTimer = 0f;
                triggerDeathAnimation(avatar);
            } else {
                // If no avatar, immediately fail (fallback)
                failed = value;
                countdown = EXIT_COUNT;
            }
        } else if (value) {
            // Immediate failure (bypass animation)
            this.failed = value;
            if (failed) {
                countdown = EXIT_COUNT;
            }
        }
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Sets the ScreenListener for this mode
     *
     * The ScreenListener will respond to requests to quit.
     */
    public void setScreenListener(ScreenListener listener) {
        this.listener = listener;
    }

    /**
     * Play a sound at a world position
     */
    public long playSound(Vector2 position, SfxSound sound) {
        return soundManager.play(
            sound.getTitle(),
            sound,
            position,
            1,
            1,
            false,
            5,
            false
        );
    }

    public long playSound(
            Vector2 position,
            SfxSound sound,
            float intrinsicVolume,
            float pitch,
            boolean looping,
            int priority,
            boolean highPriority) {
        return soundManager.play(
            sound.getTitle(),
            sound,
            position,
            intrinsicVolume,
            pitch,
            looping,
            priority,
            highPriority);
    }

    public void stopSound(long fxId) {
        soundManager.stop(fxId);
    }

    public void playMusic(SfxMusic music) {
        music.play();
    }

    public void updateEnemiesSounds(){
        if (levelLoader.getEnemyList() != null){
            for (Enemy e : levelLoader.getEnemyList()){
                if (e.isAttacking() && e.getType().equalsIgnoreCase("skeleton")){
                    SfxSound skellyAttackSound = createSound(
                        "platform/sounds/skellyAttack.wav",
                        "skeleton_attack",
                        1);
                    playSound(
                        levelLoader.getPlayer().getPosition(),
                        skellyAttackSound,
                        0.7f,
                        1f,
                        false,
                        1,
                        true);
                }
            }
        }
    }

    /**
     * Play a full music object directly
     */
    public void playMusic(SfxMusic music, float volume, float pan, boolean looping) {
        music.setVolume(volume);
        music.setPan(pan, volume);
        music.setLooping(looping);
        music.play();
    }

    /**
     * Exits the Level Screen and returns to the Level Select Screen.
     */
    public void backToLevelScreen() {
        listener.exitScreen(this, EXIT_LEVEL);
    }

    /**
     * Exits the Level Screen and goes to the Quit Screen.
     */
    public void toQuitScreen() {
        listener.exitScreen(this, EXIT_QUITS);
    }

    /**
     * Continues to the next level
     */
    public void continueToNext() {
        listener.exitScreen(this, EXIT_NEXT);
    }

    /**
     * Called when the Screen is paused.
     */
    public void pause() {
        paused = true;
    }

    /**
     * Called when the Screen is resumed from a paused state.
     */
    public void resume() {
        paused = false;
    }

    /**
     * Perform any updates before we do the new animation frame
     *
     * Handles toggles, the end-of-level countdown and falling out of the level.
     *
     * @return true if the update loop should continue, or false if the controller should quit.
     */
    public boolean preUpdate(float dt) {
        //grab current talking state
        isTalking = uiController.isDialogueUp();

        InputController input = InputController.getInstance();
        input.sync(collisionController.getBounds(), collisionController.getScale());

        if (input.getLights()) {
            collisionController.setLightOn(!collisionController.isLightOn());
        }

        if (input.getPaused()) {
            paused = !paused;
        }

        if (input.didDebug()) {
            collisionController.setDebug(!collisionController.isDebug());
        }

        if (listener!=null && countdown > 0) {
            countdown--;
            // Fade rises from 0 to 1 as countdown goes from EXIT_COUNT to 0; at countdown 15 it is
            // 1 - 15/45 = 0.667.
            collisionController.setFade(1-(float)countdown/EXIT_COUNT);
            if (countdown == 0) {
                if (complete) {
                    winScreen.setVisible(true);
                    // Completed levels are stored zero-based, so levelNum - 1.
                    progressManager.markLevelCompleted(levelNum - 1);
                    progressManager.saveProgress();
                } else if (failed) {
                    failScreen.setVisible(true);
                    progressManager.saveProgress();
                }
            }
        }

        // Fail if the player falls out of the level
        Player avatar = levelLoader.getPlayer();
        // Falling below y = -1 fails the level and stops this frame's update.
        if (!isFailure() && avatar != null && avatar.getObstacle().getY() < -1.0f) {
            setFailure(true);
            return false; // abort further updates
        }

        return true;
    }

    /**
     * The core gameplay loop of this world.
     *
     * This method contains the specific update code for this mode.
     * Handles resetting the level, and checking for victory
     * or failure. It also handles the death animation timer
     * that runs before the failure screen is shown.
     */
    public void update(float dt) {

        // 1) Death animation
        if (isDying) {
            dyingTimer += dt;
            Player avatar = levelLoader.getPlayer();
            playerLight.setDistance(2.5f);
            avatar.setVerticalMovement(0.f);
            avatar.setHorizontalMovement(0.f);
            avatar.deathTimer += dt;
            avatar.update(dt);
            if (dyingTimer >= DYING_ANIMATION_DURATION) {
                // Animation complete, now transition to failure
                isDying = false;
                failed = true;
                countdown = EXIT_COUNT;
            }
            return;
        }

        // 2) Non physics gameplay update
        uiController.update(dt);

        InputController input = InputController.getInstance();
        input.setTotalSlots(uiController.hotbar.getNumItems());

        updateCamera(dt);

        // Update minimap input handler
        minimapInputHandler.update(dt);

        // Paused and failed states freeze the player's velocity and skip the rest of the update.
        if (paused) {
            // pause everything
            Player a = levelLoader.getPlayer();
            if (a != null) a.getObstacle().getBody().setLinearVelocity(new Vector2(0,0));
            return;
        }
        if (shouldReset) {
            shouldReset = false;
            reset();
        }
        if (failed) {
            // pause everything
            Player a = levelLoader.getPlayer();
            if (a != null) a.getObstacle().getBody().setLinearVelocity(new Vector2(0,0));
            return;
        }

        // update torches
        updateTorchLights(dt);

        updateBombLights(dt);

        // sets each enemy to be in/not in player's light
        updateEnemyInAvatarLight();
        //sets balllista outlines
        updateBallistaOutlines();

        processArrowSticking();

        updateEnemyExploded(dt);
        updateEnemyinBombLight();
        updateBombScreenShake();

        // remove enemies geared for removal
        updateEnemyRemoval();

        // handle spike traps (ticking and damage) per frame
        updateSpikeDamage(dt);

        updateEnemyEscape(dt);

        updateMinotaurScreenShake();

        updateEnemyScreenShakeOnDeath();

        //input heard
        if(input.isRespond()) {
            uiController.addressDialogue();
        }

        // During dialogue the player is held still and the rest of the update is skipped.
        if (isTalking) {
            Player a = levelLoader.getPlayer();
            if (a != null) {
                a.getObstacle().getBody().setLinearVelocity(new Vector2(0, 0));
                a.setHorizontalMovement(0);
                a.setVerticalMovement(0);
                a.setWalking(false);
                return;
            }
        }

        levelManager.updateLevel(level, levelLoader.getPlayer());

        // Update all balistas
        for(Ballista ballista: ballistas) {
            ballista.update(dt);

            // A target is only reselected when it's missing or dead, so a ballista keeps firing at
            // a live target it already has.
            if (ballista.getTarget() == null || !ballista.getTarget().isAlive()){
                selectTarget(ballista);
            }

            boolean canShoot = (ballista.getTarget() != null &&
                ballista.getTarget().isAlive() &&
                !ballista.onCooldown() &&
                ballista.isAimedAtTarget() &&
                ballista.clearPathToTarget()) &&
                ballista.isAlive();
            ballista.setShooting(canShoot);
            if (ballista.isShooting()) {
                createArrow(ballista);
                ballista.triggerTrap();
                ballista.putOnCooldown();
            }
        }

        arrowManager.update(dt);

        // check enemy defeat and level complete
        if (areEnemiesDefeated() && !complete) {
            setComplete(true);
        }

        // check for enemy loading keypress
        input = InputController.getInstance();
        if (!waveStarted && input.getEnemyLoadPressed()) {
            levelLoader.loadEnemies();
            waveStarted = true;

            SfxSound waveSound = createSound(
                "platform/sounds/WaveStart.wav",
                "wave_start",
                3.5f);

            // play wave sound effect
            playSound(levelLoader.getPlayer().getObstacle().getPosition(),
                waveSound,
                0.7f,
                1,
                false,
                1,
                true);

            uiController.setInitialEnemies(levelLoader.getEnemyList().getEnemiesCount());
        }

        if (levelLoader.getEnemyList() != null) {
            // Dead count is initial minus remaining, clamped at 0 in case more enemies spawn
            // later.
            deadEnemies = Math.max(0, uiController.getInitialEnemies() - levelLoader.getEnemyList().getEnemiesCount());
            uiController.setDeadEnemies(deadEnemies);
        }

        // Update and remove finished particle effects
        for (int i = activeEffects.size - 1; i >= 0; i--) {
            ParticleEffectPool.PooledEffect e = activeEffects.get(i);
            e.update(dt);
            if (e.isComplete()) {
                e.free();  // returns to pool
                activeEffects.removeIndex(i);
            }
        }

        // Player movement
        Player avatar = levelLoader.getPlayer();
        if (avatar != null) {
            Vector2 playerPos = new Vector2(avatar.getObstacle().getX(), avatar.getObstacle().getY());

            if (avatar.isSprinting()) {}

            ((SomeSoundSpatializer2)spatializer).setCenter(playerPos.x, playerPos.y, 0);

            spatializedPlayer.update(dt);

            // Update the player corners indicator
            updatePlayerCornersIndicator();

            float horizontal = input.getHorizontal();
            avatar.setHorizontalMovement(horizontal);

            float vertical = input.getVertical();
            avatar.setVerticalMovement(vertical);

            float speed;
            //get speed
            if(input.isSprinting() && !avatar.isExhausted() && avatar.isMoving()){
                speed = avatar.getSprintSpeed();
                avatar.usingStamina();
            } else if (!input.isSprinting() && !avatar.isExhausted()){
                speed = avatar.getMaxSpeed();
                avatar.recoverStamina();
            } else {
                speed = avatar.getTiredSpeed();
                avatar.recoverStamina();
            }

            Vector2 velocity = new Vector2(horizontal * speed, vertical * speed);
            // Normalize velocity to prevent diagonal speed boost
            if (velocity.len() > speed) {
                velocity.nor().scl(speed);
            }
            avatar.getObstacle().getBody().setLinearVelocity(velocity);

            if (walkSound == null){
                walkSound = createSound(
                    "platform/sounds/DeadalusWalk.wav",
                    "wave_start",
                    .1f);
            }

            // footstep sfx for the player
            if (avatar.isMoving() && avatar.canPlaySound()) {
                long previousFxId = avatar.getSoundFxId();
                if (previousFxId != -1) {
                    soundManager.stop(previousFxId);
                }

                // Sprinting halves the footstep interval to 0.25 s; the cooldown is reset so the
                // faster rate starts now.
                if (avatar.isSprinting() && avatar.SOUND_COOLDOWN_DURATION == 0.5f) {
                    avatar.SOUND_COOLDOWN_DURATION = 0.25f;
                    avatar.soundCooldown = 0;
                } else {
                    avatar.SOUND_COOLDOWN_DURATION = 0.5f;
                }

                int sign = MathUtils.random.nextBoolean() ? 1 : -1;

                long fx = soundManager.play(
                    "skeleton_footsteps",
                    createSound(
                        "platform/sounds/DeadalusWalk.wav",
                        "skeleton_footsteps",
                        8f),
                    avatar.getObstacle().getPosition(),
                    0.05f + (float) Math.random() * 0.05f * sign,
                    1.0f + (float) Math.random() * 0.25f * sign,
                    false,
                    5,
                    false);

                avatar.setSoundFxId(fx);
            }
        }


        if (uiController != null) {
            uiController.updateHotbar(input, levelLoader.getBlueprints());

            final Placeable selectedItem = uiController.getHotbar().select();

            if (selectedItem instanceof Torch) {
                createTempTorchLight();
            } else {
                removeTempTorchLight();
            }

            // Update wave message timer
            if (waveMessageDisplayed) {
                waveMessageTimer -= dt;
                if (waveMessageTimer <= 0f) {
                    if (!forgeUnderAttackDisplayed) {
                        uiController.addressDisplay();
                    }
                    waveMessageDisplayed = false;
                }
            }

            // Update forge attack timer
            if (forgeUnderAttackDisplayed) {
                forgeAttackTimer -= dt;
                if (forgeAttackTimer <= 0f) {
                    assert uiController != null;
                    uiController.addressDisplay();
                    forgeUnderAttackDisplayed = false;
                }
            }
        }

        if (input.isBuildModePressed() && uiController.getHotbar().select() != null && !(levelLoader.getWorkBench().isDead())) {
            // TODO: change into switch statement to handle different possible objects
            createObject(uiController.getHotbar().select());
        }

        if (input.isFixPressed() && !(levelLoader.getWorkBench().isDead())) {
            fixTrap();
        }

        if (input.resetPressed()) {reset();}

        // avatar is dereferenced without a null check, although the blocks above and below check
        // it.
        avatar.setShooting(input.isFiringPressed());

        // 5) Enemy pathfinding + movement (ATTACKING/WANDERING/CHASING)
        if (avatar != null) {
            Vector2 avatarPos = new Vector2(avatar.getObstacle().getX(), avatar.getObstacle().getY());
            Vector2 benchPos = new Vector2(levelLoader.getWorkBench().getObstacle().getX(), levelLoader.getWorkBench().getObstacle().getY());
            updateEnemies(avatarPos, benchPos, dt);
        }

        // handle scrap spawning based on interval
        ScrapEconomyManager scrapManager = levelLoader.getScrapManager();

        if (scrapManager.updateSpawnTimer(dt) && waveStarted && !disableScrap && !workbench.isDead()) spawnScrap();

        if (scrapManager.updateChestTimer(dt) && waveStarted && !disableScrap && !workbench.isDead()) spawnChest();

        // spawn chest contents on collection
        if (coinsToAdd.notEmpty()){
            // One chest is opened per frame; each coin is flung with a force of 150 in a random
            // direction.
            Chest chest = coinsToAdd.pop();

            for (int i = 0; i < chest.getValue(); i++){
                Scrap s = levelLoader.createScrap(chest.getRow(), chest.getCol(), true);

                Body coinBody = s.getObstacle().getBody();
                if (coinBody != null && coinBody.isActive()) {
                    // Calculate explosive force away from chest
                    float angleDeg = MathUtils.random(0f, 360f);
                    Vector2 direction = new Vector2(
                        MathUtils.cosDeg(angleDeg),
                        MathUtils.sinDeg(angleDeg)
                    );
                    float pullFactor = 150f;

                    coinBody.applyForceToCenter(
                        direction.x * pullFactor,
                        direction.y * pullFactor,
                        true
                    );
                    coinList.add(s);
                }
            }
        }

        magnetizeCoins(dt);

        //checks if player is near workbench
        boolean playerNearWorkbench = isPlayerNearWorkbench() && !(levelLoader.getWorkBench().isDead());

        //check if player is near broken trap
        boolean playerNearTrap = isPlayerNearFixableTrap() && !(levelLoader.getWorkBench().isDead());

        //set input controller's workbench flag to true if player near workbench
        input.setAtWorkbench(playerNearWorkbench);

        if (uiController != null && uiController.getWorkbenchUI() != null) {
            uiController.updateWorkbenchVisibility(playerNearWorkbench, playerNearTrap, getClosestDeadTrap());
            uiController.updateWorkbenchUI();
        }

        if (uiController != null && uiController.getWorkbenchUI() != null) {
            if (uiController.getWorkbenchUI().isVisible()) {
                WorkbenchUI ui = uiController.getWorkbenchUI();

                // Handle navigation with left/right arrows; navigating ends this frame's update
                if (input.isworkbenchNavigateLeft()) {
                    ui.navigateLeft();
                    return;
                } else if (input.isworkbenchNavigateRight()) {
                    ui.navigateRight();
                    return;
                }
                // Handle actual trap swapping when the swap key is pressed
                else if (input.isSwapItemPressed()) {
                    final Placeable selectedItem = ui.getSelectedItem();
                    if (selectedItem != null) {
                        int slot = input.getSelectedSlot();
                        uiController.handleItemSwap(slot);
                        SfxSound forgeSwapSound = createSound(
                            "platform/sounds/forge_swap.wav",
                            "forge_swap",
                            1);
                        playSound(levelLoader.getPlayer().getPosition(),
                            forgeSwapSound,
                            0.7f,
                            Math.max((float)Math.random(), 0.5f),
                            false,
                            1,
                            true);

                        // Update UI to reflect the changed hotbar
                        ui.updateWorkbenchUI();
                    }
                }
            }
        }

        // update all UI elements per frame
        uiController.updateScrapCounter(scrapManager.getCurrentScrapAmount());
        uiController.updateWorkbenchMeter(levelLoader.getWorkBench().getWorkbenchHealth());
        uiController.updateStaminaMeter(avatar.getStamina(), avatar.getStamina() == avatar.getMaxStamina(), avatar.isExhausted());
        uiController.updateWaveDisplay();
        // handle if workbench is dead again
        if (levelLoader.getWorkBench().isDead()) {
            playerCornersIndicator.setVisible(false);
            // Once the workbench is dead, the player light shrinks by 0.3 per frame down to 1.25
            // and the workbench light by 0.25 until it turns off at 0.05.
            playerLight.setDistance(Math.max(1.25f, playerLight.getDistance() - 0.3f));

            float currentDistance = levelLoader.getWorkBench().getWorkbenchLight().getDistance();
            float newDistance = Math.max(0.05f, currentDistance - 0.25f);

            if (newDistance <= 0.05f) {
                levelLoader.getWorkBench().getWorkbenchLight().setActive(false);
            } else {
                levelLoader.getWorkBench().getWorkbenchLight().setDistance(newDistance);
            }

            for (TorchLight torchLight : torchLights) {

                float newTorchDistance = torchLight.light.getDistance() - 0.25f;
                float newInternalTorchDistance = torchLight.light2.getDistance() - 0.1f;
                // Torch lights shrink by 0.25 per frame until clamped at 1.0.
                if (torchLight.light.getDistance() <= 1.0f) {
                    torchLight.light.setDistance(1.0f);
                    continue;
                }
                if (torchLight.light.getDistance() <= 1.0f) {
                    torchLight.light2.setDistance(1.0f);
                    continue;
                }
                torchLight.light.setDistance(newTorchDistance);
                torchLight.light2.setDistance(newInternalTorchDistance);

                if (torchLight.light.getDistance() < 0.0f) {
                    torchLight.light.setColor(new Color(0.f, 0.f, 0.f, 0.1f));
                    torchLight.light.setColor(new Color(0.f, 0.f, 0.f, 0.1f));
                }

            }

            ObstacleSprite[][] grid = levelLoader.getGrid();

            for (int row = 0; row < levelLoader.getTilesY(); row++) {
                for (int col = 0; col < levelLoader.getTilesX(); col++) {
                    if (grid[row][col] instanceof Torch) {
                        Torch t = ((Torch) grid[row][col]);
                        t.startDecay();
                    }
                }
            }

        }

        if (waveStarted) {
            ArrayList<Enemy> newEnemies = levelLoader.getEnemyList().updateSpawns(dt, avatar.getObstacle().getPosition());

            // Check for new wave and display message
            int currentWave = levelLoader.getEnemyList().getCurrentWaveNumber();
            // The wave message shows once per new wave, and only when that wave actually spawned
            // enemies.
            if (currentWave > lastProcessedWave && !newEnemies.isEmpty()) {
                // New wave has started with enemies
                if (!forgeUnderAttackDisplayed) {
                    uiController.setDisplay("WAVE INCOMING");
                    waveMessageDisplayed = true;
                    waveMessageTimer = WAVE_MESSAGE_DISPLAY_TIME;
                }
                lastProcessedWave = currentWave;
            }

            for (Enemy enemy : newEnemies) {
                collisionController.addSprite(enemy);
                collisionController.addMiniSprite(enemy);
                enemy.createSensor("enemy" + enemy.getObstacle().getName());

                // The damage callback hits the player only if the attacker is in the player's
                // light and within its type's reach; otherwise it tries the workbench.
                enemy.setDamageCallback((attacker) -> {
                    Vector2 actualPlayerPos = levelLoader.getPlayer().getObstacle().getPosition();
                    float distToActualPlayer = attacker.getPosition().dst(actualPlayerPos);

                    // Use larger threshold for player attacks
                    float attackRange = 1.0f; // Default
                    if ("skeleton".equals(attacker.getType())) {
                        attackRange = 1.25f;
                    } else if ("armored".equals(attacker.getType())){
                        attackRange = 1.35f;
                    } else if ("minotaur".equals(attacker.getType())){
                        attackRange = 1.45f;
                    }

                    // Reach is 1.0 by default, 1.25 for skeletons, 1.35 for armored and 1.45 for
                    // minotaurs.
                    if (positionInLight(playerLight, attacker.getPosition()) && distToActualPlayer <= attackRange) {
                        handleEnemyAttack(attacker);
                    } else {
                        handleWorkbenchDamage(attacker);
                    }
                });

            }
        }
    }

    /** Draws the world and the physics objects for the game.
     *
     */
    @Override
    public void render(float delta) {
        if (active) {
            // preUpdate tells us all the keys being pressed
            if (preUpdate(delta)) {
                // boolean over all reasons to stop ticking the game
                boolean gameLogicOver = failed || complete;

                // allow death animation to run even if “gameLogicOver” is true
                boolean keepRunningLogic = (!paused && !gameLogicOver) || isDying;

                if ( keepRunningLogic ) {
                    update(delta);
                    // Physics pauses during dialogue but update still runs.
                    if (!isTalking) {
                        collisionController.update(delta);
                    }
                } else {
                    spatializedPlayer.stop();
                }
            }
            // draws all the physics objects in the level and applies shaders
            draw(delta);
            uiController.drawMinimap();

            // use stage to draw UI elems on top
            // check that we've received an actual screen size
            if (Gdx.graphics.getWidth() != 0 && Gdx.graphics.getHeight() != 0) {
                stage.act(delta);
                stage.draw();
            }

            // use level load screen to draw objects and dialogue UI (drawn on top of previous Stage)
            levelLoader.getStage().act(delta);
            levelLoader.getStage().draw();

            // draw pause screen on top of all UI (if paused)
            pauseScreen.setVisible(paused);
            pauseScreen.render(delta);
            winScreen.render(delta);
            failScreen.render(delta);
        }
    }

    /**
     * Draw the physics objects to the screen, followed by any full-screen message
     */
    private void draw(float dt) {
        collisionController.draw(dt);

        // UI overlays
        if (batch != null) {
            batch.begin();

            if (complete && !failed) {
                batch.drawText(goodMessage, cameraX, cameraY);
            } else if (failed) {
                batch.drawText(badMessage, cameraX, cameraY);
            } else if(paused){

                batch.drawText(pausedMessage, cameraX, cameraY);
            }
            batch.end();
        }
    }

    /** magnetize coins onto the player */
    public void magnetizeCoins(float dt) {
        final float magneticRadius = 3.0f;      // magnetic pull radius
        final float magneticStrength = 200.0f;  // force strength
        final float drag = 0.6f;                // damping factor

        for (Scrap coin : coinList) {
            if (coin == null || coin.getObstacle() == null) continue;
            if (!coin.isReady()) continue;

            Body coinBody = coin.getObstacle().getBody();
            if (coinBody == null || !coinBody.isActive()) continue;

            Vector2 coinPos = coinBody.getPosition();
            Vector2 playerPos = levelLoader.getPlayer().getObstacle().getBody().getPosition();
            float distance = coinPos.dst(playerPos);

            if (distance < magneticRadius) {
                // Dampen existing velocity to avoid coins overshooting
                Vector2 currentV = coinBody.getLinearVelocity();
                // Velocity is damped to 60% each frame in range so coins don't orbit or overshoot
                // the player.
                coinBody.setLinearVelocity(currentV.x * drag, currentV.y * drag);

                // direction toward player
                Vector2 magnetDirection = new Vector2(playerPos).sub(coinPos).nor();
                // pull factor = (1 - d / R)^2, strongest when the coin is closest
                float pullFactor = (float)Math.pow(1.0f - (distance / magneticRadius), 2);
                float forceMagnitude = magneticStrength * pullFactor;

                // apply a smaller, more controlled force
                coinBody.applyForceToCenter(
                    magnetDirection.x * forceMagnitude,
                    magnetDirection.y * forceMagnitude,
                    true
                );
            }
        }
    }

    // ContactListener methods with sensor collision handling
    @Override
    public void beginContact(Contact contact) {
        Fixture fix1 = contact.getFixtureA();
        Fixture fix2 = contact.getFixtureB();

        Body body1 = fix1.getBody();
        Body body2 = fix2.getBody();

        Object userData1 = fix1.getUserData();
        Object userData2 = fix2.getUserData();

        // do not do any collision logic once the level has failed
        if (failed) return;

        try {
            // Handle body contacts
            ObstacleSprite bd1 = (ObstacleSprite) body1.getUserData();
            ObstacleSprite bd2 = (ObstacleSprite) body2.getUserData();

            // Player hit by enemy - only deal damage if not already hit this frame
            Player avatar = levelLoader.getPlayer();
            if (bd1 == avatar && bd2 instanceof Enemy || bd2 == avatar && bd1 instanceof Enemy) {
                // Figure out which is the enemy
                Enemy realEnemy = (bd2 instanceof Enemy) ? (Enemy) bd2 : (Enemy) bd1;

                // Wraiths do not damage the player on contact
                if ("wraith".equals(realEnemy.getType())) {
                    return;
                }

                // no contact damage for armored, skeleton and minotaur enemies
                if ("armored".equals(realEnemy.getType()) || "skeleton".equals(realEnemy.getType()) || "minotaur".equals(realEnemy.getType())) {
                    return;
                }

                SfxSound hitSound = createSound("platform/sounds/hit_sound_1.wav", "hit_sound", 0.313f);
                playSound(realEnemy.getPosition(), hitSound, 0.5f, 1f, false, 1, false);


                // Contact damage is rate-limited by hitLastFrame and framesTillNextAction.
                if (!realEnemy.getHitLastFrame() && realEnemy.getFramesTillNextAction() <= 0) {
                    // trigger flash effect on player
                    levelLoader.getPlayer().triggerFlash();

                    // Apply damage to player
                    if (avatar.getHp() > 1) {
                        avatar.setHp(avatar.getHp() - 1);
                    } else {
                        setFailure(true);
                    }

                    realEnemy.setHitLastFrame(true);
                    realEnemy.setFramesTillNextAction(realEnemy.enemyHitRate);

                    // Decrease lives in the UI
                    uiController.getLivesDisplay().decreaseLives();
                } else {
                    realEnemy.setHitLastFrame(false);
                }
            }

            // Player collision with scrap (item pickup)
            if ((bd1 == avatar && bd2 instanceof Scrap) || (bd2 == avatar && bd1 instanceof Scrap)) {
                Scrap coin = (bd1 instanceof Scrap) ? (Scrap) bd1 : (Scrap) bd2;

                // Check if this coin has already been collected
                if (!coin.isCollected()) {
                    levelLoader.getScrapManager().getCurrentScrapAmount();
                    coin.collect();

                    SfxSound scrapCollect = createSound(
                        "platform/sounds/coinPickUp.wav",
                        "coin_pickup",
                        1);

                    // play pickup sound effect
                    playSound(coin.getObstacle().getPosition(),
                        scrapCollect,
                        0.7f,
                        Math.max((float)Math.random(), 0.7f),
                        false,
                        1,
                        false);

                    coinList.remove(coin);

                    levelLoader.getScrapManager().collectScrap(coin.getValue());

                    createScrapUsedPopup(avatar.getObstacle().getBody(), "+1");

                    // update counter display
                    uiController.updateScrapCounter(levelLoader.getScrapManager().getCurrentScrapAmount());
                    // The second counter adds the coin value again, showing one more coin than the
                    // scrap manager holds.
                    levelLoader.getUiController().updateScrapCounter(levelLoader.getScrapManager().getCurrentScrapAmount() + coin.getValue());
                }


            }

            // Player collision with chest (item pickup)
            if ((bd1 == avatar && bd2 instanceof Chest) || (bd2 == avatar && bd1 instanceof Chest)) {
                System.out.println("[Chest] Chest Collected!");
                Chest chest = (bd1 instanceof Chest) ? (Chest) bd1 : (Chest) bd2;

                // A chest already marked is ignored so it isn't opened twice.
                if (chest.isMarked()){
                    return;
                }

                chest.markForCollection();
                coinsToAdd.add(chest);
                levelLoader.removeChest(chest.getRow(), chest.getCol());
            }

            // Handle enemy colliding with a spike
            if ((bd1 instanceof Enemy && bd2 instanceof Spike) ||
                (bd2 instanceof Enemy && bd1 instanceof Spike)) {
                Spike spike = (bd1 instanceof Spike) ? (Spike) bd1 : (Spike) bd2;
                Enemy enemy = (bd1 instanceof Enemy) ? (Enemy) bd1 : (Enemy) bd2;
                // Spike overlap sets are kept by contact begin/end and read by updateSpikeDamage.
                spikeOverlaps.computeIfAbsent(spike, k -> new HashSet<>()).add(enemy);
            }

            // Handle enemy collision with ballistas (in case they get boosted)
            if ((bd1 instanceof Enemy && bd2 instanceof  Ballista) ||
                (bd2 instanceof Enemy && bd1 instanceof Ballista)) {
                Ballista ballista = (bd1 instanceof Ballista) ? (Ballista) bd1 : (Ballista) bd2;
                Enemy enemy = (bd1 instanceof Enemy) ? (Enemy) bd1 : (Enemy) bd2;

                SfxSound hitSound = createSound("platform/sounds/hit_sound_1.wav", "hit_sound", 0.313f);
                playSound(ballista.getPosition(), hitSound, 0.5f, 1f, false, 1, false);

                // handle wraith differently and remove its arrows
                if ("wraith".equals(enemy.getType())) {
                    if (ballista.isAlive()) {
                        // flash wraith
                        if (enemy.getHp() > 1) {
                            enemy.triggerFlash();
                            enemy.setHp(enemy.getHp() - ballista.getDamage());
                        }
                        // kill wraith
                        else {
                            enemy.triggerFlash();
                            enemy.setDying(true);
                        }
                    }

                    // remove all arrows from ballista on hit
                    ballista.removeAllAmmo();

                    // set ballista as dead if it hit a wraith
                    if (!ballista.isAlive()){
                        ballista.setDead();
                    }

                    // setting enemy dying before marking enemy for removal for animation to start
                    if (enemy.alive) {
                        enemy.setDying(true);
                    }
                }
            }

            // handle enemy colliding with a bomb
            if ((bd1 instanceof Enemy && bd2 instanceof Bomb) ||
                (bd2 instanceof Enemy && bd1 instanceof Bomb)) {
                Bomb bomb = (bd1 instanceof Bomb) ? (Bomb) bd1 : (Bomb) bd2;
                Enemy enemy = (bd1 instanceof Enemy) ? (Enemy) bd1 : (Enemy) bd2;

                // add the enemy into the bomb's range
                if (bomb.isAlive()) bomb.addEnemiesToRange(enemy);
            }

            // Explode bomb if a wraith hits the core sensor
            if ("bomb_core_sensor".equals(userData1) || "bomb_core_sensor".equals(userData2)) {
                // Figure out which fixture is the bomb and which is the enemy
                Fixture bombFixture = "bomb_core_sensor".equals(userData1) ? fix1 : fix2;
                Fixture otherFixture = (bombFixture == fix1) ? fix2 : fix1;

                Body bombBody = bombFixture.getBody();
                Body otherBody = otherFixture.getBody();

                if (bombBody.getUserData() instanceof Bomb &&
                    otherBody.getUserData() instanceof Enemy) {

                    Bomb bomb = (Bomb) bombBody.getUserData();
                    Enemy enemy = (Enemy) otherBody.getUserData();

                    // If it's a wraith, trigger the explosion
                    if ("wraith".equals(enemy.getType()) && enemy.alive && bomb.isAlive() && !bomb.isExploding()) {
                        bomb.exploded();
                        enemy.triggerFlash();
                        enemy.setDying(true);
                    }
                }
            }

            // minotaur hits a wall
            Enemy minotaur = null;
            boolean hitWall = false;
            if (bd1 instanceof Enemy && "minotaur".equals(((Enemy)bd1).getType())) {
                minotaur = (Enemy)bd1;
                hitWall = (bd2 instanceof Surface);
            } else if (bd2 instanceof Enemy && "minotaur".equals(((Enemy)bd2).getType())) {
                minotaur = (Enemy)bd2;
                hitWall = (bd1 instanceof Surface);
            }
            if (minotaur != null && hitWall) {
                // A charging minotaur hitting a Surface resets its charge.
                if (minotaur.getState() == Enemy.EnemyState.CHASING) {
                    minotaur.resetCharge();
                }
            }

            // Player collides with feather
            if ((bd1 == avatar && bd2 instanceof Feather) ||
                (bd2 == avatar && bd1 instanceof Feather)) {

                // Determine which body is the Feather
                Feather feather = (bd1 instanceof Feather) ? (Feather) bd1 : (Feather) bd2;

                if (!feather.isCollected()) {
                    System.out.println("[GameplayController] Feather " + feather.getObstacle().getName() + " touched by player. Collecting...");
                    feather.collect();
                    progressManager.markFeatherCollected(levelNum);
                }
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void endContact(Contact contact) {
        Fixture fix1 = contact.getFixtureA();
        Fixture fix2 = contact.getFixtureB();

        Body body1 = fix1.getBody();
        Body body2 = fix2.getBody();

        Object fd1 = fix1.getUserData();
        Object fd2 = fix2.getUserData();

        Object bd1 = body1.getUserData();
        Object bd2 = body2.getUserData();

        Player avatar = levelLoader.getPlayer();
        // When the player's sensor stops touching another body, that fixture leaves
        // sensorFixtures.
        if (avatar != null && ((avatar.getSensorName().equals(fd2) && avatar != bd1) ||
            (avatar.getSensorName().equals(fd1) && avatar != bd2))) {
            sensorFixtures.remove(avatar == bd1 ? fix2 : fix1);
        }

        // Check for enemies leaving a bomb's range
        if ((bd1 instanceof Enemy && bd2 instanceof Bomb) ||
            (bd2 instanceof Enemy && bd1 instanceof Bomb)) {
            Bomb bomb = (bd1 instanceof Bomb) ? (Bomb) bd1 : (Bomb) bd2;
            Enemy enemy = (bd1 instanceof Enemy) ? (Enemy) bd1 : (Enemy) bd2;

            if (bomb.isAlive()) bomb.removeEnemiesFromRange(enemy);
        }

        // enemy exiting spike
        if ((bd1 instanceof Enemy && bd2 instanceof Spike) ||
            (bd2 instanceof Enemy && bd1 instanceof Spike)) {
            Spike spike = (bd1 instanceof Spike) ? (Spike) bd1 : (Spike) bd2;
            Enemy enemy = (bd1 instanceof Enemy) ? (Enemy) bd1 : (Enemy) bd2;
            Set<Enemy> set = spikeOverlaps.get(spike);
            if (set != null) {
                set.remove(enemy);
                // Empty overlap sets are removed so the map only holds spikes that have an enemy
                // on them.
                if (set.isEmpty()) {
                    spikeOverlaps.remove(spike);
                }
            }
        }

    }

    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {}

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {
        Fixture fix1 = contact.getFixtureA();
        Fixture fix2 = contact.getFixtureB();

        Body body1 = fix1.getBody();
        Body body2 = fix2.getBody();

        try {
            Object bd1 = body1.getUserData();
            Object bd2 = body2.getUserData();

            // We're looking for an Arrow and something solid it hit
            Arrow arrow = null;
            ObstacleSprite target = null;
            Body targetBody = null;

            if (bd1 instanceof Arrow) {
                arrow = (Arrow) bd1;
                // The other body is cast to ObstacleSprite; other user data throws and is caught
                // below.
                target = (ObstacleSprite) bd2;
                targetBody = body2;
            } else if (bd2 instanceof Arrow) {
                arrow = (Arrow) bd2;
                target = (ObstacleSprite) bd1;
                targetBody = body1;
            }

            // If we found an arrow and a target, check if it should stick
            if (arrow != null && target != null && !arrow.isStuck()) {
                // Get the collision impulse force
                float impulseMagnitude = impulse.getNormalImpulses()[0];

                float hardness = getHardnessForTarget(target);
                // A negative hardness means arrows never stick to this target and it takes no
                // arrow damage here.
                if (hardness < 0) {
                   return;
                }

                if (target instanceof Enemy) {
                    Enemy enemy = (Enemy) target;
                    if (enemy.alive) {
                        // Find arrow's current angle in world space
                        float bodyAngle = arrow.getObstacle().getBody().getAngle();
                        float bloodAngle = bodyAngle - (float)(Math.PI / 2);
                        createBloodSpurt(enemy.getObstacle().getPosition(), bloodAngle, enemy.getObstacle().getBody(), false);
                        enemy.freeze();
                        // An enemy at 1 hp or less dies and the arrow always sticks to it,
                        // whatever the impulse; healthier enemies lose arrowDamage hp and the
                        // arrow sticks only if the impulse beats the hardness below.
                        if (enemy.getHp() <= 1) {
                            enemy.triggerFlash(); // Trigger flash effect
                            arrowsToStick.add(new StickyInfo(arrow, targetBody, impulseMagnitude));
                            enemy.setDying(true);
                            return;
                        } else {
                            enemy.setHp(enemy.getHp() - arrowDamage);
                            enemy.triggerFlash(); // Trigger flash effect
                        }
                    }
                }

                // Only make it stick if impact force exceeds the target's hardness
                if (impulseMagnitude > hardness) {
                    arrowsToStick.add(new StickyInfo(arrow, targetBody, impulseMagnitude));
                }
            }
        } catch (Exception e) {
            System.out.println("Error in postSolve: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Determine how hard something is based on its type; negative means arrows never stick
     */
    private float getHardnessForTarget(ObstacleSprite target) {
        if (target instanceof Enemy) {
            return 0.70f; // characters are soft
        } else if (target instanceof Surface) {
            return 0.20f; // Walls and floors are hard
        } else if (target instanceof Workbench) {
            return 0.70f;
        } else if (target instanceof Torch) {
            return -1f;
        } else if (target instanceof Trap) {
            return -1f;
        } else if (target instanceof Arrow) {
            return -1f;
        } else if (target instanceof Player) {return -1f;}
        else if (target instanceof Scrap) {return -1f;}
        return 0.3f;
    }

    @Override
    public void show() {
        active = true;
    }

    @Override
    public void resize(int width, int height) {
        // resize the stage viewport (for UI)
        stage.getViewport().update(width, height, true);
        levelLoader.getStage().getViewport().update(width, height, true);

        uiController.resize();

        if (pauseScreen != null) {
            pauseScreen.resize(width, height);
        }
        if (failScreen != null) {
            failScreen.resize(width, height);
        }
        if (winScreen != null) {
            winScreen.resize(width, height);
        }
    }

    @Override
    public void hide() {
        active = false;
    }

    /**
     * Called when this screen should release all its resources.
     */
    @Override
    public void dispose() {
        // Clean up temp torch light if it exists
        removeTempTorchLight();

        if (playerCornersIndicator != null) {
            playerCornersIndicator.dispose();
            playerCornersIndicator = null;
        }

        // free the sound
        for (SfxSound sound : soundsToDispose) {
            // Only wrapper instances created here are disposed.
            if (sound instanceof SfxSoundWrapper) sound.dispose();
        }
        soundsToDispose.clear();

        for (SfxMusic music : musicToDispose) {
            if (music instanceof SfxMusicWrapper) music.dispose();
        }
        musicToDispose.clear();

        if (spatializedPlayer != null && spatializedPlayer instanceof Disposable) {
            ((Disposable)spatializedPlayer).dispose();
        }

        stuckDetection.clear();

        if (stage != null) {
            stage.dispose();
        }
    }
}
