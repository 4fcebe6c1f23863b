package edu.nornedor.cis3152.goneastray.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ScreenUtils;

import edu.nornedor.cis3152.goneastray.AudioController;
import edu.nornedor.cis3152.goneastray.InputController;
import edu.nornedor.cis3152.goneastray.level.obstacles.CheckpointModel;
import edu.nornedor.cis3152.goneastray.level.obstacles.GravityObstacleModel;
import edu.nornedor.cis3152.goneastray.level.obstacles.LaserModel;
import edu.nornedor.cis3152.goneastray.level.obstacles.ScrapModel;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.audio.SoundEffect;
import edu.nornedor.gdiac.audio.SoundEffectManager;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.math.Poly2;
import edu.nornedor.gdiac.math.PolyFactory;
import edu.nornedor.gdiac.physics2.Obstacle;
import edu.nornedor.gdiac.physics2.ObstacleSprite;
import edu.nornedor.gdiac.util.PooledList;
import edu.nornedor.gdiac.util.ScreenListener;

import java.util.Iterator;

public class MainScene implements Screen {
    // SOUNDS
    private SoundEffect jumpSound;
    private float volume;

	private LevelModel levelModel;

    private boolean planetcontrol;
    private GravityController gravityController;
    private CollisionController collisionController;
    private Vector2 rayStart = new Vector2();
    private Vector2 rayEnd = new Vector2();
    private float rayLength = 0.8f; // adjust as needed
    private float targetAngle;
    private PooledList<LaserModel> laserObstacles;
    private float units;
    private float gravityTimer;
    private static final float MAX_GRAVITY_TIME = 5f; // 5 seconds of gravity
    private boolean isGravityTimerActive;
    private float latestAngle;

    private float scrollX = 0;
    private float scrollY = 0;
    private static final float SCROLL_SCALE = .5f;

    /** Width of the game window in pixels */
    protected float width;
    /** Height of the game window in pixels */
    protected float height;

    /** The bounds of the game world in Box2d units */
    protected Rectangle bounds;
    /** The world scale in pixels */
    protected Vector2 scale;
    private Poly2 circlePoly;
    private float circlePosX;
    private float circlePosY;
    private float circleRadius;
    private Texture circleTexture;



    /** Listener that will update the player mode when we are done */
    private ScreenListener listener;
    /** The level configuration */
    protected JsonValue constants;
    /** Whether or not this player mode is still active */
    protected boolean active;

    /** Whether we have completed this level */
    protected boolean complete;
    /** Whether we have failed this level */
    protected boolean failed;
    /** Whether or not debug mode is active */
    protected boolean debug;
    /** Countdown active for winning or losing */
    protected int countdown;
    /** The radius of the ship window */
    protected static final float WINDOW_RADIUS = 300.0f;
    protected ShapeRenderer shapeRenderer;
    /** The camera defining the view for platform infinite scrolling */
    protected OrthographicCamera gameCamera;
    protected OrthographicCamera uiCamera;

    /** Exit code for quitting the game */
    public static final int EXIT_QUIT = 0;
    /** Exit code for advancing to next level */
    public static final int EXIT_NEXT = 1;
    /** Exit code for jumping back to previous level */
    public static final int EXIT_PREV = 2;
    /** Exit code for succeeding */
    public static final int EXIT_SUCCESS = 3;
    /** Exit code for failing */
    public static final int EXIT_FAIL = 4;
    /** How many frames after winning/losing do we continue? */
    public static final int EXIT_COUNT = 60;



	/**
     * An instance of the asset manager, responsible for assets
     */
    protected AssetDirectory directory;
    /** The camera defining the view into the game world */
    protected OrthographicCamera camera;

    /** Reference to the sprite batch, defines how to draw things */
    protected SpriteBatch batch;
    /** The number of velocity iterations for the constraint solvers */
    public static final int WORLD_VELOC = 6;
    /** The number of position iterations for the constraint solvers */
    public static final int WORLD_POSIT = 2;
    private float initialPlayerX;
    private float initialPlayerY;
	private Music backgroundMusic;
	private int levelNum;
    private int settransformcooldown = 0;
    private JsonValue leveldata;

    private float backgroundRotation = 0;
    private static final float ROTATION_SPEED = 0.01f;

    private Array<Star> medStars;
    private static final int NUM_STARS = 20;
    private TextureRegion medStarTexture;
    private Array<Star> largeStars;
    private TextureRegion largeStarTexture;

    //LEVEL TRANSITIONS
    /** Whether we are currently transitioning between levels */
    private boolean isTransitioning = false;
    /** The current radius of the level transition circle */
    private float transitionRadius = 0;
    /** Whether we are currently in the entrance transition */
    private boolean isEntering = true;
    /** Time elapsed in the entrance transition */
    private float enterTimer = 0;
    /** Duration of the entrance transition animation */
    private static final float ENTER_DURATION = 1f;
    /** The current radius of the entrance transition circle */
    private float enterRadius;
    /** Maximum hypotenuse length for transitions */
    private float hypot;
    /** Delay before starting entry transition */
    private static final float ENTRY_DELAY = 0.5f;
    /** Timer for entry delay */
    private float entryDelayTimer = 0;
    /** Whether we are waiting to start entry */
    private boolean entryWaiting = true;

    /** Whether or not the game is paused */
    private boolean paused;
    private boolean mute = false;
    private Texture pauseTexture;
    private Texture muteTexture;
    private Texture unmuteTexture;
    private Texture retryTexture;
    private Texture resumeTexture;
    private Texture levelMenuTexture;
    private Texture quitTexture;
    private Texture levelTexture;
    private Texture pauseHoverTexture;
    private Texture muteHoverTexture;
    private Texture unmuteHoverTexture;
    private Texture retryHoverTexture;
    private Texture resumeHoverTexture;
    private Texture levelMenuHoverTexture;
    private Texture quitHoverTexture;
    private Texture hoverIconTexture;

    /** Constants for the minimap */
    private static final float MINIMAP_SIZE = 150f;
    private static final float MINIMAP_PADDING = 10f;
    private static final Color MINIMAP_BACKGROUND = new Color(0, 0, 0, 0.5f);
    private static final Color MINIMAP_PLATFORM_COLOR = new Color(Color.PURPLE);
    private static final Color MINIMAP_PLAYER_COLOR = new Color(0f, 1f, 0f, 1f);

    private int killdistance = 10;

    /** Font for the timer display */
    private BitmapFont timerFont;
    private GlyphLayout timerLayout;
    private static final float TIMER_PADDING = 20f;

    private Texture timerBackgroundTexture;

    private Preferences prefs;

    // Tutorial state
    private boolean tutorialActive = false;
    private int tutorialStep = 0;
    private Rectangle nextButtonBounds;
    private Vector2 spotlightPosition = new Vector2();
    private Texture spotlightMaskTexture;
    private Texture tutorialNextTexture;
    private Texture tutorialNextHoverTexture;

    CheckpointModel currcheckpoint;
    boolean resetdeath = false;
    PooledList<ScrapModel> scrapsave;

    // Xbox pause screen
    private int xboxpausehover = 1;
    private int xboxuitimer = 60;
    private int tutorialtimer = 20;

    private Vector2 previousPosition = new Vector2();
    private Vector2 currentPosition = new Vector2();


    public void setScreenListener(ScreenListener listener) {
        this.listener = listener;
    }

    /**
     * Starting the transition only once guards against re-triggering: the countdown is set only
     * while no transition is running, and completion is written to preferences every time the
     * value is true.
     */
    public void setComplete(boolean value) {
        if (value && !isTransitioning) {
            isTransitioning = true;
            transitionRadius = 0;
            countdown = EXIT_COUNT;
        }
        complete = value;
        if(complete) {
            // Save completion status when level is completed through any means
            prefs.putBoolean("level-" + levelNum + "-completed", true);
            prefs.flush();
        }
    }

    public boolean getComplete(){return this.complete;}

    public int getLevelNum() {
        return levelNum;
    }

    public boolean isFailure() {
        return failed;
    }

    public void setFailure(boolean value) {
        // A countdown already running, including one started by completion, is not restarted, so
        // completion and failure share a single exit delay.
        if (value && countdown < 0) {
            countdown = EXIT_COUNT;
        }
        failed = value;
    }

    public void setSpriteBatch(SpriteBatch batch){
    	this.batch = batch;
    }

    public void setLevelData(JsonValue level){
        this.leveldata = level;
    }

    /**
     * Changing level drops any checkpoint from the previous level, including the one the collision
     * controller last touched, so the next reset does not try to restore it.
     */
    public void setLevelNum(int num) {
        this.levelNum = num;
        resetdeath = false;
        currcheckpoint = null;
        collisionController.collide_checkpoint = null;
    }

    /**
     * Asset entries, the "platform-constants" JSON with world bounds, and the named textures must
     * all be loaded into the directory before construction.
     */
    public MainScene(AssetDirectory directory) {
        this.directory = directory;
        this.constants = directory.getEntry("platform-constants", JsonValue.class);
        JsonValue defaults = constants.get("world");

        this.scale = new Vector2();

        // Initialize preferences
        prefs = Gdx.app.getPreferences("gameSavedData");

        this.bounds = new Rectangle(0,0,defaults.get("bounds").getFloat(0),defaults.get("bounds").getFloat(1));

        // resize must run before anything that reads width, height or scale; it also creates both
        // cameras.
        resize(Gdx.graphics.getWidth(),Gdx.graphics.getHeight());

        complete = false;
        failed = false;
        debug  = false;
        active = false;
        countdown = -1;
        circlePosX = width / 2;
        circlePosY = height / 2;
        // The radius is in pixels (width is already in pixels); the pixmap below is a square whose
        // side equals that radius.
        circleRadius = width / 3 * 0.7f;
        PolyFactory polyTool = new PolyFactory();
        circlePoly = polyTool.makeCircle(0,0, circleRadius);
        Pixmap circlePixmap = new Pixmap(
            (int) circleRadius,
            (int) circleRadius,
            Pixmap.Format.RGB565
            );
        circlePixmap.setColor(Color.LIGHT_GRAY);
        circlePixmap.fill();
        circleTexture = new Texture(circlePixmap);

        shapeRenderer = new ShapeRenderer();
        gameCamera = new OrthographicCamera();
        uiCamera = new OrthographicCamera();
        this.camera = gameCamera;



        levelModel = new LevelModel(directory, "platform");
        levelModel.createWorld();
        collisionController = new CollisionController(levelModel);
        levelModel.world.setContactListener(collisionController);

        // Start game music when MainScene is created
        if(!mute && levelNum <= 8) {
            AudioController.getInstance().playGameMusic();
        }
        else {
            AudioController.getInstance().playGame2Music();
        }
        gravityTimer = MAX_GRAVITY_TIME;
        isGravityTimerActive = false;
        this.levelNum = 0;
        resetdeath = false;

        // Initialize stars
        medStarTexture = new TextureRegion(directory.getEntry("star", Texture.class));
        medStars = new Array<>();

        // Create random stars
        for(int i = 0; i < NUM_STARS; i++) {
            float x = MathUtils.random(0, width);
            float y = MathUtils.random(0, height);
            medStars.add(new Star(medStarTexture, x, y, 1));
        }

        // Initialize stars
        largeStarTexture = new TextureRegion(directory.getEntry("star", Texture.class));
        largeStars = new Array<>();

        // Create random stars
        for(int i = 0; i < NUM_STARS; i++) {
            float x = MathUtils.random(0, width);
            float y = MathUtils.random(0, height);
            largeStars.add(new Star(largeStarTexture, x, y, 2));
        }

        hypot = (float) Math.hypot(width, height);

        pauseTexture = directory.getEntry("pause", Texture.class);
        muteTexture = directory.getEntry("mute", Texture.class);
        unmuteTexture = directory.getEntry("unmute", Texture.class);
        resumeTexture = directory.getEntry("resume", Texture.class);
        retryTexture = directory.getEntry("retry", Texture.class);
        levelMenuTexture = directory.getEntry("levelMenu", Texture.class);
        quitTexture = directory.getEntry("quit", Texture.class);
        pauseHoverTexture = directory.getEntry("pause-hover", Texture.class);
        muteHoverTexture = directory.getEntry("mute-hover", Texture.class);
        unmuteHoverTexture = directory.getEntry("unmute-hover", Texture.class);
        retryHoverTexture = directory.getEntry("retry-hover", Texture.class);
        resumeHoverTexture = directory.getEntry("resume-hover", Texture.class);
        levelMenuHoverTexture = directory.getEntry("levelMenu-hover", Texture.class);
        quitHoverTexture = directory.getEntry("quit-hover", Texture.class);
        hoverIconTexture = directory.getEntry("icon", Texture.class);

        // Initialize timer font
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("shared/font.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        // Font size tracks the scale; 18 points at a scale of 32 pixels per unit, for example 27
        // at a scale of 48.
        parameter.size = (int) (18 * scale.y / 32);
        parameter.color = Color.WHITE;
        timerFont = generator.generateFont(parameter);
        timerLayout = new GlyphLayout();
        // The generator is only needed to bake the font and is disposed once the bitmap font
        // exists.
        generator.dispose();

        // Load timer background texture
        this.timerBackgroundTexture = directory.getEntry("timer", Texture.class);
        tutorialNextTexture = directory.getEntry("next1", Texture.class);
        tutorialNextHoverTexture = directory.getEntry("next1-hover", Texture.class);

        // Create spotlight mask texture for level 1
        if (levelNum == 1) {
            Pixmap maskPixmap = new Pixmap(512, 512, Pixmap.Format.RGBA8888);
            maskPixmap.setBlending(Pixmap.Blending.None);
            
            // Create the radial gradient for the spotlight effect
            for (int x = 0; x < maskPixmap.getWidth(); x++) {
                for (int y = 0; y < maskPixmap.getHeight(); y++) {
                    // Calculate distance from center
                    float dx = x - maskPixmap.getWidth()/2f;
                    float dy = y - maskPixmap.getHeight()/2f;
                    float distance = (float)Math.sqrt(dx * dx + dy * dy);
                    
                    // Transparent inside, fading to opaque over the last 10 pixels of the radius and beyond
                    float alpha;
                    if (distance < maskPixmap.getWidth()/2f - 10) {
                        alpha = 0.0f; // transparent inside
                    } else {
                        // Alpha rises linearly over the outer 10 pixels of the radius: with a
                        // 256-pixel radius it is 0 inside 246 and reaches 1 at 256 and beyond.
                        alpha = Math.min(1.0f, (distance - (maskPixmap.getWidth()/2f - 10)) / 10f); // gradient outside
                    }
                    
                    // Draw the pixel with appropriate alpha
                    maskPixmap.setColor(0, 0, 0, alpha);
                    maskPixmap.drawPixel(x, y);
                }
            }
            
            spotlightMaskTexture = new Texture(maskPixmap);
            maskPixmap.dispose();
        }
    }

    public void postUpdate(float dt) {
        if (paused) {
            return;
        }
        // Sprites queued during the previous frame are added before the physics step so they take
        // part in it.
        while(!levelModel.addQueue.isEmpty()) {
            levelModel.addSprite(levelModel.addQueue.poll());
        }
        // The positions before and after the step are kept so draw can interpolate the player
        // between them.
        previousPosition.set(currentPosition);
        levelModel.world.step(dt, WORLD_VELOC, WORLD_POSIT);
        currentPosition.set(levelModel.avatar.getObstacle().getPosition());
        Iterator<PooledList<ObstacleSprite>.Entry> iterator = levelModel.sprites.entryIterator();
        while (iterator.hasNext()) {
            PooledList<ObstacleSprite>.Entry entry = iterator.next();
            ObstacleSprite sprite = entry.getValue();
            Obstacle obj = sprite.getObstacle();

            // Removed obstacles are taken out of the world and list here, after the step, because
            // Box2D does not allow destroying bodies during a step.
            if (obj.isRemoved()) {
                obj.deactivatePhysics(levelModel.world);
                entry.remove();
            } else {
                // Note that update is called last!
                obj.update(dt);
            }
        }
    }  /**
     * Draw the physics objects to the canvas
     *
     * For simple worlds, this method is enough by itself. It will need to be
     * overriden if the world needs fancy backgrounds or the like.
     *
     * The method draws all objects in the order that they were added.
     *
     * @param dt float Time in seconds since last frame for lerping
     */
    public void draw(float dt) {
        // Before the entry circle has grown at all, only a black screen and the planet are drawn.
        if (isEntering && enterRadius <= 0.01f) {
            shapeRenderer.setProjectionMatrix(uiCamera.combined);
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.setColor(Color.BLACK);
            shapeRenderer.rect(0, 0, width, height);
            shapeRenderer.end();
            batch.begin();
            levelModel.planet.draw(batch);
            batch.end();
            return;
        }

        float proximityAlpha = 0f;

        if (!paused && !isFailure()) {
            float px = levelModel.avatar.getObstacle().getX();
            float py = levelModel.avatar.getObstacle().getY();

            // Define a fade zone beyond the map bounds
            float fadeStart = 0f;
            float fadeEnd = 10f;

            // The distance outside the ship bounds is measured per axis and the larger one is
            // used; inside the bounds it is 0, so no fade is drawn.
            float dx = Math.max(0, Math.max(levelModel.shipBounds[0] - px, px - levelModel.shipBounds[1]));
            float dy = Math.max(0, Math.max(levelModel.shipBounds[2] - py, py - levelModel.shipBounds[3]));
            float overflowDistance = Math.max(dx, dy);

            if (overflowDistance > fadeStart) {
                // With fadeStart 0 and fadeEnd 10, the overlay is 30% opaque 3 units outside the
                // bounds and fully opaque at 10.
                proximityAlpha = MathUtils.clamp((overflowDistance - fadeStart) / (fadeEnd - fadeStart), 0f, 1f);
            }
        }

        // Set the projection matrices for both cameras
        batch.setProjectionMatrix(uiCamera.combined);

        // Clear the entire ScreenUtils with a background color
        ScreenUtils.clear(0, 0, 0.2f, 1);

        // Draw recurring background with the game camera
        batch.setProjectionMatrix(gameCamera.combined);
        batch.begin();
        drawBackground(batch);
        for(ObstacleSprite obj : levelModel.sprites) {
            // Special check for player for smooth rendering
            if (obj instanceof PlayerModel) {
                PlayerModel player = (PlayerModel) obj;
                if (player.currFrame != null) {
                    player.setTextureRegion(player.currFrame);
                }
                // Interpolate position
                Vector2 interpolatedPos = previousPosition.lerp(currentPosition, dt);
                levelModel.avatar.getObstacle().setPosition(interpolatedPos);
            }

            if(!(obj instanceof PlanetModel)) {  // Skip drawing planet here
                obj.draw(batch);
            }
            // The player's real position is restored after every sprite so the interpolated value
            // never feeds back into physics.
            levelModel.avatar.getObstacle().setPosition(currentPosition);


        }

        // Draw the debug if needed
        if (debug) {
            for (ObstacleSprite obj : levelModel.sprites) {
                obj.drawDebug(batch);
            }
        }
        batch.end();

        // Draw the ship window exterior with UI camera
        shapeRenderer.setProjectionMatrix(uiCamera.combined);
        shapeRenderer.setProjectionMatrix(uiCamera.combined);

        // Enable blending for transparent exterior
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        // We'll draw a semi-transparent rectangle covering most of the screen
        // then create a "hole" in the shape that looks like the ship window
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(0, 0, 0, 0.5f);

        // Define the center of the camera view (UI coordinates)
        float centerX = width / 2;
        float centerY = height / 2;

        // Calculate the coordinates for the exterior rectangle
        float windowTop = centerY + WINDOW_RADIUS * scale.x / 32;
        float windowBottom = centerY - WINDOW_RADIUS * scale.x / 32;
        float windowLeft = centerX - WINDOW_RADIUS * scale.x / 32;
        float windowRight = centerX + WINDOW_RADIUS * scale.x / 32;

        // Draw exterior rectangles to cover everything outside the bulge shape
        // Top rectangle (from top of screen to top of bulge)
        shapeRenderer.rect(0, windowTop, width, height - windowTop);

        // Bottom rectangle (from bottom of screen to bottom of bulge)
        shapeRenderer.rect(0, 0, width, windowBottom);

        // Left rectangle (from top to bottom, left of bulge)
        shapeRenderer.rect(0, windowBottom, windowLeft, windowTop - windowBottom);

        // Right rectangle (from top to bottom, right of bulge)
        shapeRenderer.rect(windowRight, windowBottom, width - windowRight, windowTop - windowBottom);

        // Fill the corners between the circle and the square around it
        // with triangles from the circle edge to each corner

        // Top-right corner (0-90°)
        int segments = 20; // Number of segments per corner
        float startAngle = 0;
        float endAngle = 90;
        // Each corner is filled with triangle fans from the arc to the square's corner; together
        // with the four rectangles this leaves exactly the circle uncovered.
        drawCornerPiece(centerX, centerY, WINDOW_RADIUS * scale.x / 32, startAngle, endAngle,
            segments, windowRight, windowTop);

        // Top-left corner (90-180°)
        startAngle = 90;
        endAngle = 180;
        drawCornerPiece(centerX, centerY, WINDOW_RADIUS * scale.x / 32, startAngle, endAngle,
            segments, windowLeft, windowTop);

        // Bottom-left corner (180-270°)
        startAngle = 180;
        endAngle = 270;
        drawCornerPiece(centerX, centerY, WINDOW_RADIUS * scale.x / 32, startAngle, endAngle,
            segments, windowLeft, windowBottom);

        // Bottom-right corner (270-360°)
        startAngle = 270;
        endAngle = 360;
        drawCornerPiece(centerX, centerY, WINDOW_RADIUS * scale.x / 32, startAngle, endAngle,
            segments, windowRight, windowBottom);

        shapeRenderer.end();

        // Draw the window outline with UI camera
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        shapeRenderer.setColor(Color.WHITE);
        shapeRenderer.circle(centerX, centerY, WINDOW_RADIUS * scale.x / 32);
        shapeRenderer.end();

        // Draw planet with gameCamera
        batch.begin();
        batch.setProjectionMatrix(gameCamera.combined);
        levelModel.planet.draw(batch);
        batch.end();

        Gdx.gl.glDisable(GL20.GL_BLEND);

        batch.setProjectionMatrix(uiCamera.combined);

        batch.setProjectionMatrix(uiCamera.combined);
        batch.begin();

        // Draw pause button
        float pauseSize = 50;
        InputController input = InputController.getInstance();
        if(proximityAlpha > 0) {
            // Render the death screen in UI space (fixed on-screen)
            shapeRenderer.setProjectionMatrix(uiCamera.combined);

            // Enable transparency
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            // Dark purple background gradient, fades in with proximityAlpha
            float startR = 20f/255f, startG = 0f, startB = 0.3f/2.55f; // top color: #14001E
            float endR = 0f, endG = 0f, endB = 0f; // bottom color: #000000

            float blendR = MathUtils.lerp(startR, endR, proximityAlpha);
            float blendG = MathUtils.lerp(startG, endG, proximityAlpha);
            float blendB = MathUtils.lerp(startB, endB, proximityAlpha);

            shapeRenderer.setColor(blendR, blendG, blendB, proximityAlpha);
            shapeRenderer.rect(0, 0, width, height);
            shapeRenderer.end();

            Gdx.gl.glDisable(GL20.GL_BLEND);
        }
        // Draw pause button with hover effect
        if(input.didHoverPause()) {
            batch.draw(pauseHoverTexture, 24 * scale.x / 32,
                height - (pauseSize + 24) * scale.y / 32,
                pauseSize * scale.x / 32,
                pauseSize * scale.y / 32);
        } else {
            batch.draw(pauseTexture, 24 * scale.x / 32,
                height - (pauseSize + 24) * scale.y / 32,
                pauseSize * scale.x / 32,
                pauseSize * scale.y / 32);
        }

            // Draw mute/unmute button with hover effect
            if (mute) {
                if(input.didHoverMute()) {
                    batch.draw(unmuteHoverTexture, 88 * scale.x / 32,
                        height - (pauseSize + 24) * scale.y / 32,
                        pauseSize * scale.x / 32,
                        pauseSize * scale.y / 32);
                } else {
                    batch.draw(unmuteTexture, 88 * scale.x / 32,
                        height - (pauseSize + 24) * scale.y / 32,
                        pauseSize * scale.x / 32,
                        pauseSize * scale.y / 32);
                }
            } else {
                if(input.didHoverMute()) {
                    batch.draw(muteHoverTexture, 88 * scale.x / 32,
                        height - (pauseSize + 24) * scale.y / 32,
                        pauseSize * scale.x / 32,
                        pauseSize * scale.y / 32);
                } else {
                    batch.draw(muteTexture, 88 * scale.x / 32,
                        height - (pauseSize + 24) * scale.y / 32,
                        pauseSize * scale.x / 32,
                        pauseSize * scale.y / 32);
                }
            }


        batch.end();

        // Draw minimap
        batch.begin();

// --- DRAW MINIMAP BACKGROUND ---
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(MINIMAP_BACKGROUND);
        shapeRenderer.rect(MINIMAP_PADDING * scale.x / 32, MINIMAP_PADDING * scale.y / 32, MINIMAP_SIZE * scale.x / 32, MINIMAP_SIZE * scale.y / 32);

// --- CALCULATE LEVEL BOUNDS ---
        float levelMinX = Float.POSITIVE_INFINITY;
        float levelMaxX = Float.NEGATIVE_INFINITY;
        float levelMinY = Float.POSITIVE_INFINITY;
        float levelMaxY = Float.NEGATIVE_INFINITY;

        // Calculate level bounds including all objects
        for (ObstacleSprite obj : levelModel.sprites) {
            if (!(obj instanceof PlanetModel)) {
                Vector2 objPos = obj.getObstacle().getPosition();
                levelMinX = Math.min(levelMinX, objPos.x);
                levelMaxX = Math.max(levelMaxX, objPos.x);
                levelMinY = Math.min(levelMinY, objPos.y);
                levelMaxY = Math.max(levelMaxY, objPos.y);
            }
        }
        // Add some padding to the bounds
        float padding = 2f * scale.y / 32;
        levelMinX -= padding;
        levelMaxX += padding;
        levelMinY -= padding;
        levelMaxY += padding;

// --- CALCULATE LEVEL DIMENSIONS ---
        float levelWidth = levelMaxX - levelMinX;
        float levelHeight = levelMaxY - levelMinY;

// --- DRAW MINIMAP OBJECTS ---
        for (ObstacleSprite obj : levelModel.sprites) {
            if (!(obj instanceof PlanetModel)) {
                Vector2 pos = obj.getObstacle().getPosition();

                // Map position to minimap coordinates
                float minimapX = MINIMAP_PADDING * scale.x / 32 +
                    ((pos.x - levelMinX) / levelWidth) * MINIMAP_SIZE * scale.x / 32;
                float minimapY = MINIMAP_PADDING * scale.y / 32 +
                    ((pos.y - levelMinY) / levelHeight) * MINIMAP_SIZE * scale.y / 32;

                // Special drawing for laser obstacles
                if (obj instanceof LaserModel) {
                    shapeRenderer.setColor(Color.RED);
                    LaserModel laser = (LaserModel) obj;
                    Vector2 endPos = laser.getEndWheel().getObstacle().getPosition();
                    // Here the padding is added before multiplying by the scale, while the start
                    // point adds scaled padding, so the two ends agree only at a scale of 32.
                    float endX = (MINIMAP_PADDING + ((endPos.x - levelMinX) / levelWidth) * MINIMAP_SIZE) * scale.x / 32;
                    float endY = (MINIMAP_PADDING + ((endPos.y - levelMinY) / levelHeight) * MINIMAP_SIZE) * scale.y / 32;
                    shapeRenderer.rectLine(minimapX, minimapY, endX, endY, 2);
                }
                // Draw player
                else if (obj instanceof PlayerModel) {
                    shapeRenderer.setColor(MINIMAP_PLAYER_COLOR);
                    shapeRenderer.circle(minimapX, minimapY, 3);
                }
                else if (obj instanceof ScrapModel) {
                    shapeRenderer.setColor(Color.GOLD);
                    shapeRenderer.circle(minimapX, minimapY, 3);
                }
                else if (obj == levelModel.goalDoor) {
                    shapeRenderer.setColor(Color.CYAN);
                    shapeRenderer.circle(minimapX, minimapY, 3);
                }
                // Draw platforms and other objects
                else {
                    shapeRenderer.setColor(MINIMAP_PLATFORM_COLOR);
                    shapeRenderer.rect(minimapX - 2, minimapY - 2, 4, 4);
                }
            }
        }

        shapeRenderer.end();
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        shapeRenderer.setColor(Color.WHITE);
        shapeRenderer.rect(MINIMAP_PADDING * scale.x / 32, MINIMAP_PADDING * scale.y / 32, MINIMAP_SIZE * scale.x / 32, MINIMAP_SIZE * scale.y / 32);
        shapeRenderer.end();


// resume drawing other things
        batch.end();

        // Draw timer
        timerFont.getData().setScale(1.5f);
        // The timer shows 0.0 while grounded even though the internal timer is full.
        String timerText = levelModel.avatar.isGrounded() ? "0.0" : String.format("%.1f", gravityTimer);
        timerLayout.setText(timerFont, timerText);
// Position timer in the top right corner
        float timerX = width - (TIMER_PADDING + 160) * scale.x / 32;
        float timerY = height - (TIMER_PADDING + 10) * scale.y / 32;

// Draw timer background texture
        batch.begin();

// Scale the timer background
        float timerScale = 0.5f * scale.y / 32;
// Position the background and calculate text position relative to it
        float bgX = timerX;
        float bgY = timerY - timerBackgroundTexture.getHeight() * timerScale;

        batch.draw(timerBackgroundTexture,
            bgX, bgY,
            timerBackgroundTexture.getWidth() * timerScale,
            timerBackgroundTexture.getHeight() * timerScale);

// Position text relative to background, centered both horizontally and vertically
        float textX = bgX + 10 + (timerBackgroundTexture.getWidth() * timerScale - timerLayout.width) / 2;
        float textY = timerY - (timerBackgroundTexture.getHeight() * timerScale - timerLayout.height) / 2;

        timerFont.draw(batch, timerText, textX, textY);
        batch.end();
        // Check if we need to draw the level transition
        if (isEntering || isTransitioning) {
            float radius = isEntering ? enterRadius : transitionRadius;
            Vector2 playerPos = levelModel.avatar.getObstacle().getPosition();
            float x = width / 2;
            float y = height / 2;

            // Clear stencil and prepare for circle mask
            Gdx.gl.glEnable(GL20.GL_STENCIL_TEST);
            Gdx.gl.glClear(GL20.GL_STENCIL_BUFFER_BIT);
            Gdx.gl.glColorMask(false, false, false, false);
            Gdx.gl.glStencilFunc(GL20.GL_ALWAYS, 1, 0xFF);
            Gdx.gl.glStencilOp(GL20.GL_REPLACE, GL20.GL_REPLACE, GL20.GL_REPLACE);

            // Draw circle (will be used as stencil)
            shapeRenderer.setProjectionMatrix(uiCamera.combined);
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.circle(x, y, radius);
            shapeRenderer.end();

            // Enable color rendering for black background
            Gdx.gl.glColorMask(true, true, true, true);
            Gdx.gl.glStencilFunc(GL20.GL_NOTEQUAL, 1, 0xFF);
            Gdx.gl.glStencilOp(GL20.GL_KEEP, GL20.GL_KEEP, GL20.GL_KEEP);

            // Draw black background with circle hole
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.setColor(Color.BLACK);
            shapeRenderer.rect(0, 0, width, height);
            shapeRenderer.end();

            // Disable stencil test
            Gdx.gl.glDisable(GL20.GL_STENCIL_TEST);
        }
        
        // Draw tutorial overlay if active
        if (tutorialActive && levelNum == 1) {
            // Freeze player movement
            levelModel.avatar.getObstacle().getBody().setLinearVelocity(0, 0);
            
            // Draw semi-transparent overlay (except the highlighted areas)
            shapeRenderer.setProjectionMatrix(uiCamera.combined);
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.setColor(0, 0, 0, 0.85f);

            float timerTextWidth = 190 * scale.x / 32;
            float timerTextHeight = 60 * scale.y / 32;
            float timerTextX = timerX;
            float timerTextY = timerY - timerTextHeight;
            
            if (tutorialStep == 0) {
                // Step 1: Minimap - cut out the minimap area
                shapeRenderer.rect(0, 160 * scale.y / 32, width, height - 160 * scale.y / 32);
                shapeRenderer.rect(0, 0, width, 10 * scale.y / 32);
                shapeRenderer.rect(0, 10 * scale.y / 32, 10 * scale.x / 32, 160 * scale.y / 32);
                shapeRenderer.rect(160 * scale.x / 32, 10 * scale.y / 32, width - 160 * scale.x / 32, 160 * scale.y / 32);
            } else if (tutorialStep == 1) {
                // Step 2: Timer - cut out the timer area
                shapeRenderer.rect(0, 0, timerTextX, height);
                shapeRenderer.rect(timerTextX + timerTextWidth, 0, width - (timerTextX + timerTextWidth), height);
                shapeRenderer.rect(timerTextX, 0, timerTextWidth, timerTextY);
                shapeRenderer.rect(timerTextX, timerTextY + timerTextHeight, timerTextWidth, height - (timerTextY + timerTextHeight));
            }
            
            shapeRenderer.end();
            Gdx.gl.glDisable(GL20.GL_BLEND);
            
            // Draw tutorial text and button
            batch.begin();
            
            if (tutorialStep == 0) {
                // Text for minimap - positioned to the right of the minimap
                textX = 180 * scale.x / 32;
                textY = 135 * scale.x / 32;
                
                // Text with an arrow pointing to the minimap
                String text = "< This is your minimap.\nUse it to find \nscrap and your exit gate.";
                
                // Calculate text layout
                GlyphLayout layout = new GlyphLayout(timerFont, text);

                timerFont.draw(batch, text, textX, textY);

            } else if (tutorialStep == 1) {
                // Text for timer - positioned to the left of the timer with an arrow
                textX = timerX - 350 * scale.x / 32; // Position text to the left of timer
                textY = timerY + timerTextHeight / 2 + 5 * scale.y / 32; // Vertically center with timer
                
                // Text with an arrow pointing to the timer
                String text = "This timer shows how long >\nyour gravity ability will last.";
                
                // Calculate text layout
                GlyphLayout layout = new GlyphLayout(timerFont, text);
                
                timerFont.draw(batch, text, textX, textY);

            }
            
            // Next button with hover effect
            if (nextButtonBounds.contains(Gdx.input.getX(), height - Gdx.input.getY())) {

                // Use hover texture when mouse is over the button
                batch.draw(tutorialNextHoverTexture, nextButtonBounds.x, nextButtonBounds.y,
                    nextButtonBounds.width + 30, nextButtonBounds.height + 30);
            } else {
                // Use normal texture when mouse is not hovering
                batch.draw(tutorialNextTexture, nextButtonBounds.x, nextButtonBounds.y,
                    nextButtonBounds.width + 30, nextButtonBounds.height + 30);
            }
            
            batch.end();
        }
        

        // Draw pause overlay (darkened background and pause menu)
        if (paused) {
            // Draw darkened background
            shapeRenderer.setProjectionMatrix(uiCamera.combined);

            // Enable transparency
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.setColor(0, 0, 0, 0.5f); // Semi-transparent black
            shapeRenderer.rect(0, 0, width, height);
            shapeRenderer.end();

            Gdx.gl.glDisable(GL20.GL_BLEND);

            // Draw pause menu options
            batch.begin();

            // Controller menu moves wrap between items 1 and 4, with a 16-frame delay between
            // moves.
            if (input.didDownPadPressed() && xboxpausehover < 4 && xboxuitimer == 0) {
                xboxpausehover++;
                xboxuitimer = 16;
            }
            else if (input.didUpPadPressed() && xboxpausehover > 1 && xboxuitimer == 0) {
                xboxpausehover--;
                xboxuitimer = 16;
            }
            else if (input.didDownPadPressed() && xboxpausehover == 4 && xboxuitimer == 0) {
                xboxpausehover = 1;
                xboxuitimer = 16;
            }
            else if (input.didUpPadPressed() && xboxpausehover == 1 && xboxuitimer == 0) {
                xboxpausehover = 4;
                xboxuitimer = 16;
            }

            batch.draw(levelTexture,88 * scale.x / 32, 509 * scale.x / 32,levelTexture.getWidth() * scale.x / 32, levelTexture.getHeight() * scale.x / 32);

            // Mouse hover overrides the controller selection, so both input methods show the same
            // highlighted item.
            if (input.didHoverRetry()) {
                xboxpausehover = 2;
            }
            else if (input.didHoverLevelMenu()) {
                xboxpausehover = 3;
            }
            else if (input.didHoverQuit()) {
                xboxpausehover = 4;
            }
            else if (input.didHoverResume()) {
                xboxpausehover = 1;
            }

            if (xboxpausehover == 1) {
                batch.draw(resumeHoverTexture, 125 * scale.x / 32, 402 * scale.x / 32, 136 * scale.x / 32, 30 * scale.x / 32);
                batch.draw(hoverIconTexture, 88 * scale.x / 32, 408 * scale.x / 32, 20 * scale.x / 32, 20 * scale.x / 32);
            }
            else {
                batch.draw(resumeTexture, 125 * scale.x / 32, 402 * scale.x / 32, 136 * scale.x / 32, 30 * scale.x / 32);
            }

            if (xboxpausehover == 2) {
                batch.draw(retryHoverTexture, 125 * scale.x / 32, 323 * scale.x / 32, 108 * scale.x / 32, 30 * scale.x / 32);
                batch.draw(hoverIconTexture, 88 * scale.x / 32, 329 * scale.x / 32, 20 * scale.x / 32, 20 * scale.x / 32);
            }
            else {
                batch.draw(retryTexture, 125 * scale.x / 32, 323 * scale.x / 32, 108 * scale.x / 32, 30 * scale.x / 32);
            }

            if (xboxpausehover == 3) {
                batch.draw(levelMenuHoverTexture, 125 * scale.x / 32, 244 * scale.x / 32, 208 * scale.x / 32, 30 * scale.x / 32);
                batch.draw(hoverIconTexture, 88 * scale.x / 32, 250 * scale.x / 32, 20 * scale.x / 32, 20 * scale.x / 32);
            }
            else {
                batch.draw(levelMenuTexture, 125 * scale.x / 32, 244 * scale.x / 32, 208 * scale.x / 32, 30 * scale.x / 32);
            }

            if (xboxpausehover == 4) {
                batch.draw(quitHoverTexture, 125 * scale.x / 32, 165 * scale.x / 32, 216 * scale.x / 32, 36 * scale.x / 32);
                batch.draw(hoverIconTexture, 88 * scale.x / 32, 177 * scale.x / 32, 20 * scale.x / 32, 20 * scale.x / 32);
            }
            else {
                batch.draw(quitTexture, 125 * scale.x / 32, 165 * scale.x / 32, 216 * scale.x / 32, 36 * scale.x / 32);
            }
            batch.end();
        }
    }
    public void drawBackground(SpriteBatch batch) {
        float cameraX = gameCamera.position.x;
        float cameraY = gameCamera.position.y;

        TextureRegion backgroundRegion = new TextureRegion(directory.getEntry("shared-background", Texture.class));
        float bgWidth = backgroundRegion.getRegionWidth();
        float bgHeight = backgroundRegion.getRegionHeight();

        // Update scroll positions
        scrollX = cameraX * SCROLL_SCALE;
        scrollY = cameraY * SCROLL_SCALE;

        // Get target platform angle and smoothly rotate towards it
        float targetAngle = levelModel.planet.getAngle();
        // Ensure we rotate in the shortest direction
        float angleDiff = targetAngle - backgroundRotation;
        // The angle difference is wrapped into -180..180 so the background turns the short way;
        // from 350 to 10 it moves +20, not -340.
        if (angleDiff > 180) angleDiff -= 360;
        if (angleDiff < -180) angleDiff += 360;

        // Apply the rotation with a smoothing factor
        backgroundRotation += angleDiff * ROTATION_SPEED;

        // Calculate how many tiles we need to cover the screen from the center of rotation
        int repeatX = (int)(width / bgWidth) + 2;
        int repeatY = (int)(height / bgHeight) + 2;

        // Calculate base position for background tiles
        float baseX = cameraX - (width / 2) - (scrollX % bgWidth);
        float baseY = cameraY - (height / 2) - (scrollY % bgHeight);

        // Draw rotated background
        for (int x = -repeatX; x < repeatX; x++) {
            for (int y = -repeatY; y < repeatY; y++) {
                float drawX = baseX + (x * bgWidth);
                float drawY = baseY + (y * bgHeight);

                batch.draw(backgroundRegion,
                    drawX,
                    drawY,
                    bgWidth / 2,      // origin X pt
                    bgHeight / 2,     // origin Y pt
                    bgWidth,          // width of tile
                    bgHeight,         // height of tile
                    1,                // scale X
                    1,                // scale Y
                    backgroundRotation // rotation angle in degrees
                );
            }
        }

        // Draw stars (rotating with the background)
        // Update and draw medium stars
        for (Star star : medStars) {
            star.update(Gdx.graphics.getDeltaTime(), backgroundRotation);
            star.draw(batch);
        }

        // Update and draw large Stars
        for (Star star : largeStars) {
            star.update(Gdx.graphics.getDeltaTime(), backgroundRotation);
            star.draw(batch);
        }

        // Draw background tiles rotating w the plat
        if (levelModel.backgroundTiles != null) {
            for (int x = 0; x < levelModel.backgroundTiles.length; x++) {
                for (int y = 0; y < levelModel.backgroundTiles[x].length; y++) {
                    LevelModel.BackgroundTile tile = levelModel.backgroundTiles[x][y];
                    if (tile != null) {
                        // Draw the tile rotated by its own rotation (radians converted to degrees)
                        batch.draw(
                            tile.getTexture(),
                            tile.getX() * units,
                            tile.getY() * units,
                            units/2,
                            units/2,
                            units,
                            units,
                            1, 1,
                            tile.getRotation() * MathUtils.radiansToDegrees
                        );
                    }
                }
            }
        }
    }
    /**
     * Helper method to fill a corner between the window circle and its bounding square
     */
    private void drawCornerPiece(float centerX, float centerY, float radius,
                                 float startAngle, float endAngle, int segments,
                                 float edgeX, float edgeY) {
        // The quarter arc is split evenly; with 90 degrees and 20 segments each triangle spans 4.5
        // degrees.
        float angleStep = (endAngle - startAngle) / segments;

        for (int i = 0; i < segments; i++) {
            float angle1 = (float) Math.toRadians(startAngle + i * angleStep);
            float angle2 = (float) Math.toRadians(startAngle + (i + 1) * angleStep);

            float x1 = centerX + radius * (float) Math.cos(angle1);
            float y1 = centerY + radius * (float) Math.sin(angle1);
            float x2 = centerX + radius * (float) Math.cos(angle2);
            float y2 = centerY + radius * (float) Math.sin(angle2);

            // Draw triangle from the circle edge to the corner
            shapeRenderer.triangle(x1, y1, x2, y2, edgeX, edgeY);
        }
    }
    /**
     * Called when the Screen is resized.
     *
     * This can happen at any point during a non-paused state but will never happen
     * before a call to show().
     *
     * @param width The new width in pixels
     * @param height The new height in pixels
     */
    public void resize(int width, int height) {
        this.width = width; // width of window
        this.height = height; // height of window

        if (gameCamera == null) {
            gameCamera = new OrthographicCamera();
        }

        if (uiCamera == null) {
            uiCamera = new OrthographicCamera();
        }

        gameCamera.setToOrtho(false, width, height);
        gameCamera.update();

        // Initialize UI camera for pause screen
        uiCamera.setToOrtho(false, width, height);
        uiCamera.position.set(width/2, height/2, 0);
        uiCamera.update();

        // Both scales come from height so pixels per world unit are the same on both axes; for a
        // 720-pixel window and bounds height 22.5, that is 32.
        scale.x = height / bounds.height; // aspect ratios
        scale.y = (height) / bounds.height; // aspect ratios

        // Both scales are based on the height
        this.units = scale.y;

        // Create a common camera perspective
        this.camera = gameCamera;
    }
    /**
     * Called when the Screen should render itself.
     *
     * We defer to the other methods update() and draw().  However, it is VERY
     * important that we only quit AFTER a draw.
     *
     * @param dt Number of seconds since last animation frame
     */
    public void render(float dt) {
        // The camera is centred on the player's raw Box2D position here, without the scale factor
        // that update and reset apply, so its position depends on which of these ran last before
        // drawing.
        if (levelModel.avatar != null) {
            Vector2 position = levelModel.avatar.getObstacle().getBody().getPosition();
            gameCamera.position.x = position.x;
            gameCamera.position.y = position.y;
            gameCamera.update();
        }

        if (active) {
            // A false result means the screen has already been handed to the listener, so update
            // and the physics step are skipped for that frame; draw still runs once more.
            if (preUpdate(dt)) {
                update(dt);
                postUpdate(dt);
            }
            draw(dt);
        }

    }
    /**
     * Resets the status of the game, to be used if you want to reset during the game
     */
    public void reset() {

        JsonValue values = constants.get("world");
        Vector2 gravity = new Vector2(0,values.getFloat("gravity"));

        // Every body is removed from the old world before it is disposed and replaced, and pending
        // additions are dropped so nothing from the old level is added to the new world.
        for (ObstacleSprite sprite : levelModel.sprites) {
            Obstacle obj = sprite.getObstacle();
            obj.deactivatePhysics(levelModel.world);
        }
        levelModel.sprites.clear();
        levelModel.addQueue.clear();
        if (levelModel.world != null) {
            levelModel.world.dispose();
        }

        // The world is created with the configured gravity and then set to zero; gravity is
        // applied per body by GravityController instead.
        levelModel.world = new World(gravity,false);
        levelModel.world.setContactListener(collisionController);
        levelModel.world.setGravity(Vector2.Zero);
        // setComplete(false) and setFailure(false) leave countdown at its old value; only
        // isTransitioning and the transition radius are cleared further down.
        setComplete(false);
        setFailure(false);
        units = height/bounds.height;

        levelModel.populateObjects(gameCamera, units, leveldata);

        gravityController = new GravityController(levelModel.planet.getPosition(), 3, gameCamera.position.x, gameCamera.position.y, units);
        collisionController.setUnlock(false);
        collisionController.setFinish(false);

        // After a death or manual reset with a checkpoint reached, the level is rebuilt and then
        // trimmed back to the checkpoint state: the checkpoint is looked up by number among the
        // freshly built ones, since the old object belongs to the disposed world.
        if (currcheckpoint != null && resetdeath) {
            currcheckpoint = levelModel.checkpoints.get(currcheckpoint.number - 1);
            currcheckpoint.setUp();
            // The player spawns half a unit below the checkpoint's position.
            levelModel.avatar.getObstacle().setPosition(new Vector2(currcheckpoint.getObstacle().getX(), currcheckpoint.getObstacle().getY() - 0.5f));
            for (ScrapModel check : levelModel.scrap) {
                boolean same = false;
                if (scrapsave != null) {
                    for (ScrapModel save : scrapsave) {
                        // Scrap is matched by number because the saved list holds objects from the
                        // previous world; any rebuilt scrap not in the snapshot was already
                        // collected before the checkpoint and is removed again.
                        if (save.number == check.number) {
                            same = true;
                        }
                    }
                }

                if (!same) {
                    Body body = check.getObstacle().getBody();
                    for (Fixture fixture : body.getFixtureList()) {
                        body.destroyFixture(fixture);
                    }
                    check.remove();
                    levelModel.scrap.remove(check);
                    levelModel.sprites.remove(check);
                    check = null;
                }
            }

            // If the checkpoint was reached after all scrap was taken, the exit is re-opened here
            // exactly as when unlocking during play, leaving levelModel.scrap null.
            if (levelModel.scrap.isEmpty()) {
                collisionController.setUnlock(true);
                levelModel.goalDoor.setUnlocked(true);
                Filter exit = new Filter();
                exit.categoryBits = 0x0002;
                levelModel.goalDoor.getObstacle().setFilterData(exit);
                AudioController.getInstance().playExitSound();
                levelModel.scrap.clear();
                levelModel.scrap = null;
            }
            resetdeath = false;
        }

        levelModel.avatar.setTimeSinceLastAngleChange(1f);
        levelModel.avatar.setApplyGravity(true);
        levelModel.avatar.setAttach(true);
        levelModel.avatar.setGrounded(false);
        gameCamera.position.set(levelModel.avatar.getObstacle().getPosition().x * scale.x,
        levelModel.avatar.getObstacle().getPosition().y * scale.y, 0);
        gameCamera.update();
        // The planet is rotated toward (0,-1), i.e. straight down, to reset its orientation before
        // the stored input delta is applied.
        levelModel.planet.rotate(new Vector2(0,-1));

        InputController input = InputController.getInstance();
        levelModel.planet.rotate(new Vector2(0,-1));
        levelModel.planet.rotatedelta(input.getDelta());

        initialPlayerX = levelModel.avatar.getObstacle().getPosition().x;
        initialPlayerY = levelModel.avatar.getObstacle().getPosition().y;

        // Reset level transition
        isTransitioning = false;
        transitionRadius = 0;

        isEntering = true;
        enterTimer = 0;
        enterRadius = 0;

        paused = false;

        xboxuitimer = 60;

        tutorialtimer = 20;

        // The pause-screen title texture is chosen by level number, so an asset named
        // "level<N>-pause" must exist for every playable level.
        levelTexture = directory.getEntry("level" + getLevelNum() + "-pause" ,Texture.class);

        // Hitboxes aren't assigned until after 1st frame, but during initialization the player is initialized already
        // so we have flag to say its touching
        for (Contact contact : levelModel.world.getContactList()) {
            if (contact.isTouching()) {
                Fixture fix1 = contact.getFixtureA();
                Fixture fix2 = contact.getFixtureB();
                Body body1 = fix1.getBody();
                Body body2 = fix2.getBody();
                ObstacleSprite bd1 = (ObstacleSprite)body1.getUserData();
                ObstacleSprite bd2 = (ObstacleSprite)body2.getUserData();

                // Only contacts where exactly one side is the player are replayed.
                if (((bd1 instanceof PlayerModel && !(bd2 instanceof PlayerModel)) ||
                    ((!(bd1 instanceof PlayerModel) && bd2 instanceof PlayerModel)))) {
                    collisionController.beginContact(contact);
                }

            }
        }
        // Initialize tutorial for level 1
        if (levelNum == 1) {
            tutorialActive = true;
            tutorialStep = 0;
            spotlightPosition.set(85, 85);
            // The tutorial button is placed relative to the window size at reset time; a later
            // resize does not move it.
            nextButtonBounds = new Rectangle(width / 2 - 65, height / 2 - 50, 100, 40);
        } else {
            // A tutorial left halfway in level 1 must not keep blocking the jump elsewhere
            tutorialActive = false;
        }
    }
    /**
     * Called when this Screen should release all its resources.
     */
    public void dispose() {
        if (levelModel.world != null) {
            for (ObstacleSprite sprite : levelModel.sprites) {
                Obstacle obj = sprite.getObstacle();
                obj.deactivatePhysics(levelModel.world);
            }
        }
        timerFont.dispose();
        levelModel.sprites.clear();
        levelModel.addQueue.clear();
        // The world is disposed after its bodies are removed; any later use of levelModel.world,
        // sprites or addQueue will find null.
        levelModel.world.dispose();
        levelModel.addQueue = null;
        levelModel.sprites = null;
        bounds = null;
        scale = null;
        levelModel.world = null;
        batch = null;
        timerBackgroundTexture = null;
    }

    /**
     * Called when this screen becomes the current screen for a Game.
     */
    public void show() {
        active = true;
    }

    /**
     * Called when this screen is no longer the current screen for a Game.
     */
    public void hide() {
        active = false;
    }

    /**
     * Called when the Application is resumed from a paused state.
     *
     * This is usually when it regains focus.
     */
    public void resume() {
    }

    @Override
    public void pause() {
        SoundEffectManager sounds = SoundEffectManager.getInstance();
        sounds.stop("plop");
        sounds.stop("fire");
        sounds.stop("jump");
    }

    public boolean preUpdate(float dt) {
        InputController input = InputController.getInstance();
        input.sync(bounds, scale);

        boolean skip = false;
        // Without a listener all input and exit handling is skipped, but the out-of-bounds death
        // check still runs.
        if (listener == null) {
            skip = true;
        }

        if (!skip) {
            if (input.didDebug()) {
                debug = !debug;
            }
            if (input.didReset()) {
                resetdeath = true;
                reset();
            }
            if (collisionController.getFailed()) {
                resetdeath = true;
                reset();
                collisionController.setFailed(false);
            }
            if (input.didRetry() && paused) {
                reset();
            }
            if (input.didExit()) {
                pause();
                listener.exitScreen(this, EXIT_QUIT);
                return false;
            }

            // After a win or loss the level keeps running EXIT_COUNT (60) frames; when the
            // countdown reaches zero, failure takes precedence over completion.
            if (countdown > 0) {
                countdown--;
            } else if (countdown == 0) {
                if (failed) {
                    listener.exitScreen(this, EXIT_FAIL);
                    return false;
                } else if (complete) {
                    listener.exitScreen(this, EXIT_SUCCESS);
                    return false;
                }
            }
        }
        // Leaving the ship bounds by more than killdistance (10 units) on any side counts as death
        // and respawns at the last checkpoint; the draw fade reaches full opacity at the same
        // distance.
        if (!isFailure() && (levelModel.avatar.getObstacle().getX() < levelModel.shipBounds[0] - killdistance ||
            levelModel.avatar.getObstacle().getX() > levelModel.shipBounds[1] + killdistance ||
            levelModel.avatar.getObstacle().getY() < levelModel.shipBounds[2] - killdistance ||
            levelModel.avatar.getObstacle().getY() > levelModel.shipBounds[3] + killdistance)) {
            resetdeath = true;
            reset();
            return true;
        }
        return true;
    }

    public void update(float dt) {
        if (xboxuitimer > 0) {
            xboxuitimer--;
        }

        if (tutorialtimer > 0 && !tutorialActive) {
            tutorialtimer--;
        }


        InputController input = InputController.getInstance();

        // Handle pause button click
        if (input.didPause() && !paused) {
            paused = true;
        }
        else if (input.didPausePressed() && xboxuitimer == 0) {
            xboxuitimer = 16;
            xboxpausehover = 1;
            paused = !paused;
        }

        // Handle mute button click
        if (input.didMute() && xboxuitimer == 0) {
            xboxuitimer = 16;
            // The audio controller takes the new value before the local flag flips.
            AudioController.getInstance().setMute(!mute);
            mute = !mute;
            if (mute) {

                if (levelNum <= 8) {
                    AudioController.getInstance().pauseGameMusic();
                    AudioController.getInstance().pauseRussianMusic();
                }
                else {
                    AudioController.getInstance().pause2GameMusic();
                }
            } else {
                if (levelNum <= 8) {
                    AudioController.getInstance().resumeGameMusic();
                    AudioController.getInstance().resumeRussianMusic();
                }
                else {
                    AudioController.getInstance().resume2GameMusic();
                }
            }
        }
        // Handle pause menu choices if paused
        if (paused) {
            // A just-clicked menu item or A on the highlighted item acts once; the early returns
            // stop the paused frame from touching gameplay.
            if (input.didResume() || xboxpausehover == 1 && input.didAPressed()) {
                paused = false;
                return;
            } else if (input.didRetry() || xboxpausehover == 2 && input.didAPressed()) {
                reset();
                paused = false;
                return;
            } else if (input.didLevelMenu() || xboxpausehover == 3 && input.didAPressed()) {
                AudioController.getInstance().stopAllMusic();
                AudioController.getInstance().playMenuMusic();
                listener.exitScreen(this, EXIT_FAIL);
                return;
            } else if (input.didQuit() || xboxpausehover == 4 && input.didAPressed()) {
                pause();
                listener.exitScreen(this, EXIT_QUIT);
                return;
            }

            // Don't update game while paused
            if (levelModel.avatar != null) {
                // Center camera on player
                Vector2 position = levelModel.avatar.getObstacle().getBody().getPosition();
                gameCamera.position.set(position.x * scale.x, position.y * scale.y, 0);
                gameCamera.update();
            }
            return;
        }
        if (isEntering) {
            
            // Otherwise handle entry transition
            enterTimer += dt;
            // The entry circle grows from 0 to the screen diagonal over ENTER_DURATION (1 second):
            // at 0.5 s it has half the diagonal's radius.
            float progress = Math.min(enterTimer / ENTER_DURATION, 1f);
            enterRadius = progress * hypot;
            
            if (enterTimer >= ENTER_DURATION) {
                isEntering = false;
            }
        }
        // Jumping is blocked until tutorialtimer reaches zero; it counts down only while the
        // tutorial is not active, 20 frames after it ends or after reset.
        if (levelModel.avatar.setJumping(input.didPrimary() && tutorialtimer == 0)) {
            if (!mute) {
                AudioController jump = AudioController.getInstance();
                jump.playJumpSound();
            }

        }

        if (!isEntering) {

            // Gravity timer handling
            if (levelModel.avatar.isGrounded()) {
                // Reset timer when grounded
                gravityTimer = MAX_GRAVITY_TIME;

                isGravityTimerActive = false;
            } else {
                // Start countdown when in air
                isGravityTimerActive = true;
                if (gravityTimer <= 0) {
                    gravityTimer = 0;
                    isGravityTimerActive = false;
                }
            }
        }

        Body playerBody = levelModel.avatar.getObstacle().getBody();
        Vector2 position = playerBody.getPosition();
        // Each of the four cardinal rays is flanked by rays 45 degrees either side, so twelve rays
        // are cast around the player; with 0/90/180/270 the flanking rays overlap (e.g. 0+45 and
        // 90-45 both hit 45), so diagonals are cast twice.
        float[] mainAngles = {0, 90, 180, 270}; // Main cardinal directions
        float raySpacing = 45; // Degrees between each ray
        // The callback lowers the fraction only on a hit, so any value above 1 means no ray
        // touched anything this frame; the attach check below tests for a fraction of at most 1.
        collisionController.setFrac(2);  // 2 as no collision
        for (float angle : mainAngles) {
            // Cast center ray
            float radian = (float)(angle * Math.PI / 180);
            rayStart.set(position);
            rayEnd.set(position.x + rayLength * (float)Math.cos(radian),
                position.y + rayLength * (float)Math.sin(radian));
            // All twelve casts share rayStart, which is set once per cardinal angle from the
            // player's body position before physics steps this frame.
            levelModel.world.rayCast(collisionController.rayCastCallback, rayStart, rayEnd);
            // Cast left diagonal ray
            float leftDiagonal = angle - raySpacing;
            float rightDiagonal = angle + raySpacing;

            radian = (float)(leftDiagonal * Math.PI / 180);
            rayEnd.set(position.x + rayLength * (float)Math.cos(radian),
                position.y + rayLength * (float)Math.sin(radian));
            levelModel.world.rayCast(collisionController.rayCastCallback, rayStart, rayEnd);

            // Cast right diagonal ray
            radian = (float)(rightDiagonal * Math.PI / 180);
            rayEnd.set(position.x + rayLength * (float)Math.cos(radian),
                position.y + rayLength * (float)Math.sin(radian));
            levelModel.world.rayCast(collisionController.rayCastCallback, rayStart, rayEnd);
        }
        if (settransformcooldown > 0){
            settransformcooldown--;
        }

        // Detect attach/detach
        if (input.didPrimaryPrevious() && !input.didPrimary()) {
           // Releasing the primary button detaches the player and starts an 8-frame window during
           // which neither re-attaching nor the grounded velocity clamp below can run.
           settransformcooldown = 8;
           levelModel.avatar.setAttach(false);
        }



        // Hook up character but push back so they don't immediately re-hook, unless very unlucky
        if (collisionController.getFrac() <= 1) {
            PlayerModel avatar = levelModel.avatar;
            avatar.setGroundNormal(collisionController.getNorm());
            avatar.setTimeSinceLastAngleChange(0f);
            if (settransformcooldown == 0) {
                avatar.setAttach(true);
            }
        }

        if (levelModel.avatar.isAttach()){
            Vector2 groundnorm = levelModel.avatar.getGroundNormal();
            if (levelModel.avatar.isGrounded() && (collisionController.getPlatformBody()) != null
                && (collisionController.getPlatformBody()).getUserData() instanceof GravityObstacleModel) {
                // On a gravity platform the player is carried with it: the stored local offset is
                // mapped through the platform's current transform, so the player moves and turns
                // with the body instead of sliding off.
                Vector2 newWorldPos = collisionController.getPlatformBody().getWorldPoint(collisionController.getLocalOffset());

                // The contact orientation is relative to the platform, so adding the platform's
                // angle gives the world angle; the jump direction is that angle plus a quarter
                // turn, i.e. along the surface normal.
                targetAngle = levelModel.avatar.contactorientation + collisionController.getPlatformBody().getAngle();
                playerBody.setTransform(newWorldPos, targetAngle);

                levelModel.avatar.setJumpAngle(targetAngle + (float) Math.PI / 2);
            }
            else {
                // The body's "up" is the ground normal, so its rotation is the normal's angle
                // minus 90 degrees; for a normal of (0,1) atan2 gives pi/2 and the body angle is
                // 0.
                targetAngle = (float) Math.atan2(groundnorm.y, groundnorm.x) - (float) Math.PI / 2;
                playerBody.setTransform(playerBody.getPosition(), targetAngle);
                levelModel.avatar.setJumpAngle(targetAngle + (float) Math.PI / 2);
            }


            // Stick Force
            if (!collisionController.getIce()) {
                // The weak stick force only starts once the normalize time exceeds 0.1; that time
                // grows by 0.004 per update, so roughly 25 frames after it is reset.
                if (levelModel.avatar.isApplyGravity() && levelModel.avatar.getNormalizetime() > 0.1f) {
                    Vector2 stickForce = levelModel.avatar.getGroundNormal().cpy().scl(-0.002f);
                    playerBody.applyForceToCenter(stickForce, true);
                }
            }
            else {
                if (levelModel.avatar.isGrounded()) {
                    Vector2 stickForce = levelModel.avatar.getGroundNormal().cpy().scl(-0.01f);
                    playerBody.applyForceToCenter(stickForce, true);
                }
                // On ice the damping is removed so the player keeps sliding; the stronger stick
                // force while grounded keeps it on the surface instead.
                playerBody.setLinearDamping(0f);
            }
            latestAngle = levelModel.planet.getAngle();
        }
        else {
            playerBody.setLinearDamping(0f);
            levelModel.avatar.getObstacle().setFriction(.5f);
            collisionController.setLock(false);
        }
        // Grounded on non-ice surfaces the player is pinned: velocity is zeroed and heavy damping
        // and friction are applied; during the detach cooldown this is skipped so a jump is not
        // cancelled in the same frames.
        if (levelModel.avatar.isGrounded() && settransformcooldown == 0 && !collisionController.getIce()) {
            playerBody.setLinearDamping(20f);
            levelModel.avatar.getObstacle().setFriction(10f);
            playerBody.setLinearVelocity(0, 0);
        }

        if (!isEntering) {
            // These timers advance by fixed amounts per frame, not by dt, so their rate depends on
            // the frame rate.
            levelModel.avatar.setTimeSinceLastAngleChange(levelModel.avatar.getTimeSinceLastAngleChange() + .01f);
            levelModel.avatar.setNormalizetime(levelModel.avatar.getNormalizetime() + .004f);

            levelModel.avatar.applyForce();
            gravityController.setGravitySource(
                levelModel.planet.getPosition(),
                width / 2,  // Use width instead of getWidth() since we're in a Screen
                height / 2, // Use height instead of getHeight() since we're in a Screen
                units
            );

            // Determine which gravity to apply
            if (isGravityTimerActive) {
                // During gravity timer, use current angle
                latestAngle = levelModel.planet.getAngle();
                // Clamped at zero so the displayed timer never goes negative; the 5-second budget
                // is restored only when the player is grounded.
                gravityTimer = Math.max(0, gravityTimer - dt);
                if (gravityTimer <= 0) {
                    isGravityTimerActive = false;
                }
            }

            if (levelModel.avatar.isApplyGravity()) {
                gravityController.applyGravity(
                    levelModel.avatar.getObstacle().getBody(),
                    latestAngle
                );
            }

            for (GravityObstacleModel g : levelModel.gravityObstacles) {
                if (g.getInverted()) {
                    gravityController.applyPlatformGravityInverted(
                        g.getObstacle().getBody(),
                        levelModel.planet.getAngle()
                    );
                }
                else {
                    gravityController.applyPlatformGravity(
                        g.getObstacle().getBody(),
                        levelModel.planet.getAngle()
                    );
                }
                g.setAngle(g.getObstacle().getAngle());
            }
        }

        Vector2 location = new Vector2(input.getLocation().x, input.getLocation().y);
        Vector3 worldCoords = new Vector3(location.x, location.y, 0);
        gameCamera.unproject(worldCoords);
        Vector2 worldLocation = new Vector2(worldCoords.x, worldCoords.y);
        worldLocation.sub(levelModel.avatar.getObstacle().getPosition());
        if (collisionController.collide_checkpoint != null) {
            // Only a checkpoint with a higher number replaces the current one, so touching an
            // earlier checkpoint again does not roll progress back; the scrap list is snapshotted
            // at that moment so a death restores exactly the scrap still uncollected then.
            if (currcheckpoint == null || collisionController.collide_checkpoint.number > currcheckpoint.number) {
                currcheckpoint = collisionController.collide_checkpoint;
                scrapsave = new PooledList<>();
                if (levelModel.scrap != null) {
                    scrapsave.addAll(levelModel.scrap);
                }
            }
        }

        if (!isEntering) {
            if (input.getjustPress() && levelModel.planet.isPointWithinRadius(worldLocation)) {
                levelModel.planet.rotate(worldLocation);
                planetcontrol = true;
            } else if (input.getPress() && planetcontrol) {
                levelModel.planet.rotate(worldLocation);
            } else {
                planetcontrol = false;
            }

            float delta = input.getDelta();
            levelModel.planet.rotatedelta(delta);
        }

        if (input.getXbox() != null) {
            levelModel.planet.rotate(input.getLeftStick());
        }
        // Once the exit is unlocked, all remaining scrap is destroyed at once and the scrap list
        // is set to null; later code that touches levelModel.scrap must handle null.
        if (collisionController.getUnlock() && levelModel.scrap != null && !levelModel.scrap.isEmpty()) {
            for (ScrapModel scrap : levelModel.scrap) {
                Body body = scrap.getObstacle().getBody();
                // Fixtures are destroyed before the sprite is marked removed so the scrap stops
                // colliding immediately rather than on the next physics step.
                for (Fixture fixture : body.getFixtureList()) {
                    body.destroyFixture(fixture);
                }
                scrap.remove();
                levelModel.sprites.remove(scrap);
                levelModel.scrap.remove(scrap);
                Filter exit = new Filter();
                // Category bit 0x0002 is assigned to the goal door filter when it unlocks; the
                // same value is set in reset when a checkpoint restart leaves no scrap.
                exit.categoryBits = 0x0002;
                levelModel.goalDoor.getObstacle().setFilterData(exit);
            }

            AudioController.getInstance().playExitSound();
            levelModel.scrap.clear();
            levelModel.scrap = null;
        } else if (collisionController.scrap_delete != null) {
            Body body = collisionController.scrap_delete.getObstacle().getBody();
            for (Fixture fixture : body.getFixtureList()) {
                body.destroyFixture(fixture);
            }
            collisionController.scrap_delete.remove();
            levelModel.scrap.remove(collisionController.scrap_delete);
            levelModel.sprites.remove(collisionController.scrap_delete);
            collisionController.scrap_delete = null;
        }
        // After applying gravity and updating physics
        gameCamera.position.set(
            position.x * scale.x,
            position.y * scale.y,
            0
        );
        gameCamera.update();

        if (collisionController.getFinish()) {
            levelModel.avatar.getObstacle().setLinearDamping(100);
            levelModel.avatar.getObstacle().setLinearVelocity(new Vector2(0,0));
            setComplete(true);
            collisionController.setFinish(false);
        }

        // Update transition radius if needed
        if (isTransitioning) {
            // The exit transition shrinks from the full screen diagonal to zero as countdown drops
            // from EXIT_COUNT (60) to 0; at countdown 30 the radius is half the diagonal.
            float progress = Math.min((EXIT_COUNT - countdown) / (float) EXIT_COUNT, 1f);
            transitionRadius = (1f - progress) * (float) Math.hypot(width, height);
        }

        // Handle tutorial input
        if (tutorialActive && levelNum == 1) {
            // Check for next button clicks
            if (Gdx.input.justTouched() || (input.didAPressed() && xboxuitimer == 0)) {
                float touchX = Gdx.input.getX();
                // Screen input has y pointing down while the UI camera has y up, so the touch y is
                // flipped against the window height before testing the button rectangle.
                float touchY = height - Gdx.input.getY(); // Convert from screen to UI coordinates
                
                // A controller A press advances the tutorial without the pointer being on the
                // button; the 16-frame UI timer stops one press from skipping several steps.
                if (nextButtonBounds.contains(touchX, touchY) || (input.didAPressed() && xboxuitimer == 0)) {
                    tutorialStep++;
                    xboxuitimer = 16;

                    // Update highlight position for timer
                    if (tutorialStep == 1) {
                        spotlightPosition.set(width - 170, height - 20);
                    }
                    // End tutorial after timer step
                    else if (tutorialStep == 2) {
                        tutorialActive = false;
                    }
                }
            }
        }
    }

}
