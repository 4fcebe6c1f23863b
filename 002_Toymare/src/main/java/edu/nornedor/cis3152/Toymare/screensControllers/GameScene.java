/*
 * Runs one playable level from start to exit. The constructor reads the level's layered map JSON
 * into a per-tile cell map, obstacles, mud edges and eraser spawn points, and builds the elf, the
 * order set and two order boards. It then wires collision and gameplay controllers that share
 * those same collections. Each frame, render advances the level clock, scores any order the
 * gameplay controller reports complete, and steps the controllers. It then calls draw, which
 * clamps the camera to a 2560 by 1440 world and paints map, actors, HUD and transitions in one
 * batch pass. Flags for pause, times-up and fading decide when and with which code the screen
 * listener is told to leave.
 */
package edu.nornedor.cis3152.Toymare.screensControllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import edu.nornedor.cis3152.Toymare.UI.Transition;
import edu.nornedor.cis3152.Toymare.controllers.AIController;
import edu.nornedor.cis3152.Toymare.controllers.CollisionController;
import edu.nornedor.cis3152.Toymare.controllers.GameplayController;
import edu.nornedor.cis3152.Toymare.controllers.InputController;
import edu.nornedor.cis3152.Toymare.controllers.LevelController;
import edu.nornedor.cis3152.Toymare.objects.Cell;
import edu.nornedor.cis3152.Toymare.objects.CombinedToy;
import edu.nornedor.cis3152.Toymare.objects.Elf;
import edu.nornedor.cis3152.Toymare.objects.GameObject;
import edu.nornedor.cis3152.Toymare.objects.Obstacle;
import edu.nornedor.cis3152.Toymare.objects.ObstacleSet;
import edu.nornedor.cis3152.Toymare.objects.OrderBoard;
import edu.nornedor.cis3152.Toymare.objects.ScoreBoard;
import edu.nornedor.cis3152.Toymare.objects.SpawnPointSet;
import edu.nornedor.cis3152.Toymare.objects.Square;
import edu.nornedor.cis3152.Toymare.objects.Toy;
import edu.nornedor.cis3152.Toymare.objects.ToySet;
import edu.nornedor.cis3152.Toymare.objects.Triangle;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.graphics.TextLayout;
import edu.nornedor.gdiac.util.ScreenListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Also serves as the gameplay controller's damage listener, so damage and new combinations can
 * start a camera shake without the controller knowing about the camera.
 */
public class GameScene implements Screen, GameplayController.DamageListener {

    public static final int EXIT_QUIT = 0;
    /** Camera for the game */
    private OrthographicCamera camera;
    /** Width of the screen */
    private int width;
    /** Height of the screen */
    private int height;
    /** Player object */
    private Elf elf;
    /** Toy objects list*/
    private ToySet toySet;
    /** Correct order in testing stage */
    private ToySet orderSet;
    /** Complete order animation set */
    private ToySet completeOrderAnimationSet;
    /** Spawn queue */
    private SpawnPointSet pendingSpawn;
    /** Square object */
    private Square square;
    /** Triangle object*/
    private Triangle triangle;
    /** Obstacles */
    private ObstacleSet obstacleSet;
    /** InputController for player movement and actions */
    private InputController inputController;
    /** AIController for enemy movement and actions */
    private AIController aiController;
    /** Collision controller */
    private CollisionController collisionController;
    /** Gameplay controller */
    private GameplayController gameplayController;
    /** Screen listener for exiting the game */
    private ScreenListener listener;
    /** ShapeRenderer */
    private ShapeRenderer shapeRenderer;
    /** Whether the game is paused */
    private boolean paused;
    /** SpriteBatch for drawing the game */
    private SpriteBatch batch;
    /** Viewport for the game */
    private Viewport viewport;
    /** freetype */
    private BitmapFont font;
    /** completed order counter */
    private int completeCounter;


    /** Game active */
    private boolean active;

    /** Task that clamps the remaining time at zero */
    private Timer.Task timesOut;
    /**
     * Whole seconds left, recomputed each unpaused frame as the truncated difference between
     * totalTimeLimit and timeAccumulator; it starts at the configured time plus one.
     */
    private int remainingTime;
    /** orderboards */
    private ArrayList<OrderBoard> orderBoards;
    /** Mouse Position */
    private Vector2 mousePosition;

    /** tiled based */
    /** Background layer */
    private Queue<int[]> backgroundDrawQueue;
    /** Foreground layer */
    private Queue<int[]> foregroundDrawQueue;

    /**
     * Seconds of unpaused play so far; it also drives the pulse of the time text once ten or fewer
     * seconds remain.
     */
    private float timeAccumulator = 0;
    /** Total time limit for the level */
    private float totalTimeLimit = 0;

    /** Circular index into the order set */
    private int orderSetCicularIndexCount = 0;
    /**
     * Asset source for every texture, sound and music entry looked up by name, including the
     * per-frame lookups in the HUD drawing methods.
     */
    private AssetDirectory directory;
    /**
     * Level constants with "game", "player" and "orders" sections, read for timing, star
     * thresholds, health, speed, attack range and which orders to load.
     */
    private JsonValue constants;
    /**
     * Map JSON whose "layers" array is walked once by extract.
     */
    private JsonValue levelInfo;
    /** Pixmap */
    private Pixmap overlayPixmap;
    /** Texture overlay */
    private Texture overlayTexture;
    /** Tile set */
    private Texture tileSet;
    /** Background texture */
    private Texture backgroundTexture;
    /** Time background */
    private Texture timeBg;
    /** Time frame */
    private Texture timeFrame;
    /** Time progress body */
    private Texture timeProgressBody;
    /** Time progress cap */
    private Texture timeProgressCap;
    /** Displayed score progress */
    private float displayedProgress = 0f;
    /** Time progress grow speed */
    private final float progressGrowSpeed = 0.5f;

    /** Obstacle Map */
    private int[] obstaclesMap;
    /** Base Enemy Spawn Point */
    private ArrayList<Vector2> EnemiesSpawnPoint;
    /** Base Player Spawn Point */
    private Vector2 playerSpawnPoint;
    /** Timer for shake effect */
    private float shakeTime = 0f;
    /** Duration for shake effect */
    private float lossDamageshakeDuration = 0.5f;
    /** Duration for shake effect */
    private float formNewCombineshakeDuration = 0.25f;
    /** Magnitude for shake effect */
    private float shakeMagnitude = 10f;
    /** Whether to resume the game */
    private boolean doResume = false;
    /** Whether to reset the game */
    private boolean doReset = false;
    /** Whether to exit the game */
    private boolean doExit = false;

    /** Cell map */
    private HashMap<Integer, Cell> cellMap;

    /** Obstacle cell list */
    private ArrayList<Integer> obstacleCell;
    /** ScoreBoard */
    private ScoreBoard scoreBoard;
    /** order pool */
    private JsonValue ordersPool;
    /** Toy Pool */
    private ArrayList<Toy> currToyBuffer;

    /** Score to pass */
    private int scoreTopass;
    /** cursor */
    Texture cursorTexture;
    /** Level number */
    private int levelNum;
    /** Whether the fade out is done */
    private boolean fadeOutDone = false;
    /** Fade alpha */
    private float fadeAlpha = 1f;
    /** Whether the scene is fading in */
    private boolean fadingIn = true;
    /** Whether the scene is fading out */
    private boolean fadingOut = false;
    /** Fade speed */
    private float fadeSpeed = 1.5f;
    /** Black overlay */
    private Texture blackOverlay;
    /** background music */
    private Music bgm;
    /**
     * Times-up jingle, started from draw the first frame the times-up banner is active.
     */
    private Music timeup;
    /**
     * Keeps the jingle to a single play per level even though draw runs every frame.
     */
    private boolean timeupPlayed = false;

    /**
     * Stars written to the level controller while the clock reads zero; it stays 0 until then.
     */
    private int starsEarned = 0;  // default 0
    /**
     * level control
     */
    private LevelController levelcontrol;
    /**
     * Seconds since startTimesUp, advanced by drawTimesUp; it drives bar growth, text scaling and
     * the two-second end of the banner.
     */
    private float timesUpTimer       = 0f;
    /**
     * Time in seconds for the times-up bar to grow from 1 px to its full texture height.
     */
    private static final float TIMESUP_ANIMATION_DURATION = 0.1f;
    /**
     * True from startTimesUp until drawTimesUp has run two seconds; while set, pause() shows no
     * menu.
     */
    private boolean     timesUpActive   = false;

    /**
     * Starts counting only after the bar is fully grown, and the text wobble lasts while it is
     * under one second.
     */
    private float shakeTimeTime = 0f;  // 累积时间

    private static final float SHAKE_DURATION = 0.2f;   // 动画持续时间（秒）
    private static final float SHAKE_MAGNITUDE = 4f;    // 抖动幅度
    /**
     * Set once the times-up banner has finished; render uses it with the score to choose the win
     * exit or the lose fade.
     */
    private boolean   timesUpComplete = false;
     /**
      * Each entry is the start and end of the top edge of one mud tile, filled by
      * setupObstaclesFromMap and shared with the gameplay controller.
      */
     List<Vector2[]> mudList;
    /**
     * Filled from tiles with obstacle id 2 before the gameplay controller is built, which receives
     * this same list.
     */
    private final List<Vector2> eraserSpawnPoints = new ArrayList<>();
    /** transitoining */
    private Transition transitionIn;
    /**
     * transitionOut is built with true and drawn while fading in at the start; transitionIn is
     * built with false and drawn while fading out, and its completion gates every exit in render.
     */
    private Transition transitionOut;

    /**
     * Overlay drawn at the lower-left corner of the view while the elf has fewer than two health.
     */
    private Texture lowhealth;
    /**
     * Shakes by adding a random offset to basePos while shakeTime is positive; the amplitude
     * shrinks linearly with the fraction left. With magnitude 10, duration 0.5 and shakeTime 0.25,
     * offsets fall in plus or minus 5 px. draw calls this twice per frame with different
     * durations, so shakeTime drops by two deltas per frame and both offsets add up.
     */
    private void updateCameraShake(float delta, Vector3 basePos, Float shakeDuration) {
        if (shakeTime > 0f) {
            shakeTime -= delta;
            // The ratio can exceed one when the duration passed is shorter than the one that set
            // shakeTime: 0.5 divided by 0.25 gives 2, so the range becomes plus or minus 20 px.
            float currentShake = shakeMagnitude * (shakeTime / shakeDuration); // 逐渐减小
            float offsetX = MathUtils.random(-currentShake, currentShake);
            float offsetY = MathUtils.random(-currentShake, currentShake);
            basePos.add(offsetX, offsetY, 0);
        }
    }
    /**
     * Starts a half-second shake; this scene registers itself with setDamageListener in the
     * constructor.
     */
    @Override
    public void onPlayerDamaged() {
        shakeTime = lossDamageshakeDuration;
    }
    /**
     * Starts a quarter-second shake through the same shared shakeTime, so it replaces any shake
     * already running.
     */
    @Override
    public void formNewCombine(){
        shakeTime = formNewCombineshakeDuration;
    }

    /**
     * Setup order matters here. extract must fill the draw queues, obstaclesMap and
     * playerSpawnPoint before setupCellMap, setupObstaclesFromMap and elf.setSpawnPoint use them.
     * setupCellMap must build cells before obstacles are placed. loadOrders must fill orderSet
     * before the boards take their first orders. Background music starts playing as soon as the
     * scene is constructed.
     */
    public GameScene(AssetDirectory inputDirectory, JsonValue inputConstants, JsonValue inputLevelInfo,
                     SpriteBatch batch, LevelController LC) {
        this.batch = batch;
        this.levelcontrol = LC;
        directory = inputDirectory;

        timeup = directory.getEntry("timesup", Music.class);
        pendingSpawn = new SpawnPointSet();
        constants = inputConstants;
        // The level number picks both the background texture named "level" plus the number and the
        // music track below.
        levelNum = constants.get("game").getInt("level");
        System.out.println("!!!!!!!!!!!! " + levelNum);
        backgroundTexture = directory.getEntry("level" + levelNum, Texture.class);
        System.out.println("level" + levelNum);
        timeBg = directory.getEntry("timeBg", Texture.class);
        timeFrame = directory.getEntry("timeFrame", Texture.class);
        timeProgressBody = directory.getEntry("timeProgressBody", Texture.class);
        timeProgressCap = directory.getEntry("timeProgressCap", Texture.class);
        levelInfo = inputLevelInfo;
        // The full pool of order definitions; loadOrders keeps only the entries named in the
        // constants.
        FileHandle handle = Gdx.files.internal("orders/order.json");
        ordersPool = new Json().fromJson(null, handle);

        paused = false;
        shapeRenderer = new ShapeRenderer();
        EnemiesSpawnPoint = new ArrayList<>();
        this.inputController = new InputController();
        mousePosition = this.inputController.getInstance().getMousePosition();
        mudList = new ArrayList<>();
        // A 1x1 opaque black texture that the pause menu tints to 40 percent and stretches over
        // the whole view to dim the scene.
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(0f, 0f, 0f, 1f);
        pixmap.fill();
        blackOverlay = new Texture(pixmap);
        scoreBoard = new ScoreBoard(directory);
        backgroundDrawQueue = new LinkedList<>();
        foregroundDrawQueue = new LinkedList<>();
        cellMap = new HashMap<>();
        lowhealth = directory.getEntry("lowhealth", Texture.class);
        extract();
        tileSet = directory.getEntry("snowTileSet", Texture.class);
        // Tiles are cut from the tileset as 32 by 32 regions, the same size used for map cells and
        // obstacles.
        setupCellMap(tileSet, 32, 32);

        // Levels 1 to 8 use the summer track and later levels use the winter one.
        if (levelNum <= 8){
            bgm  = directory.getEntry("summer", Music.class);
        }
        else{
            bgm  = directory.getEntry("gameplaybackground_winter", Music.class);
        }
        bgm.setLooping(true);
        bgm.setVolume(.14f);
        bgm.play();
        obstacleSet = new ObstacleSet();
        // Obstacles are only placed on cells that setupCellMap created, so an obstacle id over a
        // tile with no background or foreground art is skipped.
        setupObstaclesFromMap();


        scoreBoard.setScoreDigitBackground(directory.getEntry("scoreBg", Texture.class));
        scoreBoard.setOrderCountBackground(directory.getEntry("orderBg", Texture.class));
        scoreBoard.setScoreDigitBackground(directory.getEntry("scoreBg", Texture.class));
        scoreBoard.setOrderCountBackground(directory.getEntry("orderBg", Texture.class));
        // The extra second makes the first frame show the full time: with a configured 60,
        // totalTimeLimit is 61, and the first reading is 61 before truncation starts counting
        // down.
        remainingTime = constants.get("game").getInt("time") + 1;
        totalTimeLimit = remainingTime;
        // This task is never scheduled in this class; render calls run directly each unpaused
        // frame, and it clamps a negative count to zero and cancels itself.
        timesOut = new Timer.Task() {
            @Override
            public void run() {
                if (remainingTime <= 0) {
                    remainingTime = 0;
                    this.cancel();
                }
            }
        };



        // The font is rasterised once at size 200 and scaled down at draw time (0.25 for the
        // clock, 0.1 and 0.16 for the score bar), so these draw calls change and then reset its
        // shared scale and color.
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/showg.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.size = 200;
        parameter.color = Color.WHITE;
        font = generator.generateFont(parameter);
        generator.dispose();

        // Elf sprite settings come from the "character_sprites" entry under textures and
        // elf_related in assets.json.
        JsonReader reader = new JsonReader();
        JsonValue jsonRoot = reader.parse(Gdx.files.internal("assets.json"));
        JsonValue spriteJson = jsonRoot.get("textures").get("elf_related").get("character_sprites");
        /* Initialize game objects */
        elf = new Elf(spriteJson, directory);
        elf.setSpawnPoint(playerSpawnPoint.x, playerSpawnPoint.y);
        elf.setHealth(constants.get("player").getInt("health"));
        elf.setSpeed(constants.get("player").getInt("speed"));
        elf.setAttackDist(constants.get("player").getInt("attack_range"));
        toySet = new ToySet();
        orderSet = new ToySet();
        completeOrderAnimationSet = new ToySet();
        obstacleCell = new ArrayList<Integer>();

        loadOrders();

        // The list capacity comes from order_cap, but exactly two boards are created, and draw and
        // updateOrderBoard index only 0 and 1.
        orderBoards = new ArrayList<>(constants.get("game").getInt("order_cap"));
        for (int i = 0; i < 2; i++){
            orderBoards.add(new OrderBoard(null, null, directory));
            orderBoards.get(i).setOrderBackgroundTexture(directory.getEntry("order_sheet_bg", Texture.class));
        }



        /* Assign the initial orders to the order boards */
        for(OrderBoard ob: orderBoards){
            if (orderSetCicularIndexCount >= orderSet.getSize()){
                orderSetCicularIndexCount = 0;
            }
            ob.setToyOrder(orderSet.getToys().get(orderSetCicularIndexCount));
            ob.setToyName(orderSet.getToys().get(orderSetCicularIndexCount).getName());
            orderSetCicularIndexCount++;
        }

        completeCounter = 0;

        timeProgressCap = directory.getEntry("timeProgressCap", Texture.class);
        timeProgressBody = directory.getEntry("timeProgressBody", Texture.class);

        if (eraserSpawnPoints == null) {
            System.out.println("ERASER SPAWN POINTS IS NULL");
        }

        /* Initialize controllers */
        collisionController = new CollisionController(toySet, elf, orderSet, obstacleSet, directory);
        // The gameplay controller receives the same toySet, orderBoards, pendingSpawn,
        // completeOrderAnimationSet, mudList and eraserSpawnPoints objects this scene draws, so
        // its changes show up directly in draw.
        gameplayController = new GameplayController(elf, toySet, orderBoards, pendingSpawn, completeOrderAnimationSet, mudList, eraserSpawnPoints, collisionController, inputController, directory, constants);

        gameplayController.setDamageListener(this);

        // Passing the level means reaching the first star threshold.
        scoreTopass = constants.get("game").getInt("star1");
        /* Initialize camera */
        camera = new OrthographicCamera(1280,720);
        camera.position.set(elf.getPosition(), 0);
        camera.update();

        // FitViewport keeps the 1280 by 720 aspect and letterboxes any other window shape.
        viewport = new FitViewport(1280, 720, camera);
        viewport.apply();

        // Both transitions share the scene batch and camera, and draw hands them the current ones
        // each frame.
        transitionOut = new Transition(batch, camera, directory, true);
        transitionIn = new Transition(batch, camera, directory, false);


    }

    /**
     * Draws in painter's order: full background image, toys, elf, pending spawns, foreground
     * tiles, low-health overlay, HUD bars, completed-order animations, score and order boards,
     * times-up banner, then transitions on top. The camera follows the elf but is clamped so the
     * view never leaves the 2560 by 1440 map. With a half width of 640, an elf at x 100 gives camX
     * 640, and one at x 2500 gives 1920.
     */
    public void draw(float delta) {
        ScreenUtils.clear(0, 0, 0, 1);
        GlyphLayout layout = new GlyphLayout();

        float halfWidth = camera.viewportWidth / 2f;
        float halfHeight = camera.viewportHeight / 2f;

        float minX = halfWidth;
        float maxX = 2560 - halfWidth;
        float minY = halfHeight;
        float maxY = 1440 - halfHeight;

        float camX = Math.max(minX, Math.min(elf.getPosition().x, maxX));
        float camY = Math.max(minY, Math.min(elf.getPosition().y, maxY));
        Vector3 basePos = new Vector3(camX, camY, 0f);
        // Both shake calls run every frame with different durations, so whichever event set
        // shakeTime, the offset and decay come from both.
        updateCameraShake(delta, basePos, lossDamageshakeDuration);
        updateCameraShake(delta, basePos, formNewCombineshakeDuration);
        batch.begin();
        camera.position.set(basePos);
        viewport.apply();
        camera.update();
        batch.setProjectionMatrix(camera.combined);
        // The transitions are given the batch and the shaken camera each frame so the fade covers
        // whatever the view shows now.
        transitionIn.setBatch(batch);
        transitionOut.setBatch(batch);
        transitionIn.setCamera(camera);
        transitionOut.setCamera(camera);
        System.out.println(backgroundTexture!= null);
        batch.draw(backgroundTexture, 0,0, 2560, 1440);


        toySet.render(batch, elf);

        elf.render(batch);
        pendingSpawn.render(batch);
        // Foreground tiles are drawn after the actors so they cover them. Each cell's queued
        // regions are copied into fresh regions every frame and drawn at the cell's pixel position
        // as 32 by 32.
        for (Cell cell: cellMap.values()){
            float x = cell.getX();
            float y = cell.getY();
            Queue originalQueue = cell.getForegroundQueue();

            Queue<TextureRegion> copiedQueue = new LinkedList<>();
            for (Object obj : originalQueue) {
                TextureRegion region = (TextureRegion) obj;
                copiedQueue.add(cloneRegion(region));
            }
            for (TextureRegion region : copiedQueue) {
                batch.draw(region, x, y, 32,32);
            }
        }
        float margin = 5f;
        // The value passed is ten times this frame's delta, not an accumulated time, so the
        // overlay alpha depends on frame length. At 1/60 s it is 0.5 + 0.5·sin(1.67), about 1.
        if (elf.getHealth() < 2){
            System.out.println("health is low " + delta);
            drawLowHealth(delta*10);
        }

        drawHealthBar(margin);
        drawTimeBar();
        drawScoreBar();
        // Completed-order toys get this scene's camera every frame so their animations use the
        // current view.
        for(Toy toy : completeOrderAnimationSet.getToys()){
            ((CombinedToy) toy).camera = this.camera;
        }
        completeOrderAnimationSet.render(batch, elf);
        scoreBoard.update(delta);

        scoreBoard.render(margin, camera, batch, directory);
        // Each board is drawn with its slot index so the two boards sit at different places.
        for(int i = 0; i < 2; i++){
            orderBoards.get(i).render(i, 20.f, constants, directory, camera, batch);
        }


        // The banner keeps drawing while the game is paused by startTimesUp, because the paused
        // branch of render still calls draw.
        if (timesUpActive) {

            if (!timeupPlayed) {
                timeup.setVolume(.15f);
                timeup.play();

                timeupPlayed = true;
            }
            drawTimesUp();
        }

        // The opening fade plays until transitionOut reports done, then never again for this
        // scene.
        if (fadingIn){
            System.out.println("fading in");
            transitionOut.draw(delta);
            if (transitionOut.isTransitionDone()) {
                fadingIn = false;
            }

        }
        // The closing fade's completion is what render waits for before exiting, resetting or
        // showing the lose screen.
        if (fadingOut) {
            transitionIn.draw(delta);
            if (transitionIn.isTransitionDone()){
                fadingOut = false;
            }

        }


        batch.end();

    }

    /**
     * Draws the cat head in the top-left corner of the view, 25 px in from both edges, and then
     * one heart slot per point of configured max health, filled while the slot index is below
     * current health. With a 40 px heart, slot i sits at catHeadX + 25 + 43·(i+1), vertically
     * centred on the head.
     */
    private void drawHealthBar(float margin) {
        Texture heart = directory.getEntry("heart", Texture.class);
        Texture heartNull = directory.getEntry("heartNull", Texture.class);
        Texture cat_head = directory.getEntry("cat_head", Texture.class);
        Texture goalBar = directory.getEntry("goalBar", Texture.class);

        float catHeadHeight = cat_head.getHeight();
        float heartWidth = heart.getWidth();
        float catHeadX = camera.position.x - camera.viewportWidth / 2f + 5 * margin;
        float catHeadY = camera.position.y +
            camera.viewportHeight / 2f - catHeadHeight - 5 * margin;

        batch.draw(cat_head, catHeadX, catHeadY);

        int maxHealth = constants.get("player").getInt("health");
        int currentHealth = elf.getHealth();

        for (int i = 0; i < maxHealth; i++) {
            float xPos = catHeadX + 5 * margin + (heartWidth + 3) * (i + 1);
            float yPos = catHeadY + catHeadHeight / 2f - heart.getHeight() / 2;
            if (i < currentHealth) {
                batch.draw(heart, xPos, yPos);
            } else {
                batch.draw(heartNull, xPos, yPos);
            }
        }
    }

    /**
     * Per frame, this updates state and draws. It opens the pause menu on the exit input, and
     * while unpaused it advances the clock, scores completed orders, steps gameplay, draws, and
     * flies finished order toys to the elf. It then updates input and checks the win, lose, home
     * and reset exits, each of which waits for transitionIn to finish.
     */
    @Override
    public void render(float delta) {
        // Debug code for TEXTUREManaged texture count

        System.out.println("TEXTUREManaged texture count: " + Texture.getNumManagedTextures() + " at Game Scene");
        // The controller is re-read from getInstance each frame, so this field follows whatever
        // instance it returns.
        this.inputController = this.inputController.getInstance();


        mousePosition = this.inputController.getInstance().getMousePosition();
        // The exit input only opens the pause menu; it is ignored when already paused or during
        // the closing fade.
        if (inputController.didExit() && !paused && !fadingOut ) {
            setPausedState(true);
        }
        // While paused the scene is still drawn, in its own batch pass, and then pause() draws the
        // menu over it in a second pass and handles its buttons. This path uses the graphics delta
        // rather than the render argument.
        if (paused) {
            draw(Gdx.graphics.getDeltaTime());
            pauseMusic();
            pause();
        }
        if (!paused) {
            resumeMusic();
            // The time is read before this frame's delta is added. With a 61 s limit and 60.5 s
            // elapsed, (int) 0.5 is 0, which starts the times-up sequence once. The two flags stop
            // it from starting again.
            remainingTime = (int) (totalTimeLimit - timeAccumulator);
            timeAccumulator += delta;
            if (remainingTime <= 0 && !timesUpActive && !timesUpComplete) {
                    // startTimesUp also sets paused, so from the next frame gameplay stops and
                    // only drawing continues.
                    startTimesUp();
                remainingTime = 0;
            }
            timesOut.run();

            // Hands the collision controller the current toy set before checking orders, so both
            // use the same toys this frame.
            collisionController.updateToySet(toySet);
            // A non-null list means one order was completed this frame; bonuses are summed first
            // and then multiplied by each multiplier, truncating after each step. Bonuses 10 and
            // 20 give 30; multipliers 1.5 and 2 give 45 and then 90, which is added to the score
            // and counts one more completed order.
            List<GameObject.SpecialProperties> completeValue = gameplayController.iforderComplete(toySet);
            System.out.println("orderSet size    " + orderSet.getSize());
            if (completeValue != null) {
                int scoreTotal = 0;
                System.out.println("!!!!!!!");
                for (GameObject.SpecialProperties x : completeValue) {
                    scoreTotal += x.getScoreBonus();
                    System.out.println(x.getScoreBonus());
                }
                for (GameObject.SpecialProperties x : completeValue) {
                    scoreTotal = (int) (scoreTotal * x.getMultiplier());
                    System.out.println(x.getMultiplier());
                }
                System.out.println("!!!!!!!");

                System.out.println(" this score is " + scoreTotal);
                completeCounter++;
                scoreBoard.addScore(scoreTotal);

            }
            scoreBoard.setOrderCompleted(completeCounter);

            gameplayController.update(delta);
            // Order toys are moved each frame by the gap between their position and an anchor 50
            // px in from the right and 100 px down from the top of the view.
            Vector2 target = new Vector2(
                camera.position.x + camera.viewportWidth / 2f - 50f,
                camera.position.y + camera.viewportHeight / 2f - 100f
            );

            Vector2 finishTarget = new Vector2(
                camera.position.x + camera.viewportWidth / 2f - 400f,
                camera.position.y + camera.viewportHeight / 2f - 50f
            );

            Vector2 finishTargetScale = new Vector2(
                camera.position.x + camera.viewportWidth / 2f - 150f,
                camera.position.y + camera.viewportHeight / 2f - 50f
            );


            for (GameObject order: orderSet.getToys()) {
                Vector2 offset = target.cpy().sub(order.getPosition());
                order.move(offset);

            }

            // Drawing happens before the fly-to-elf step below, so toy moves made after this call
            // appear on the next frame.
            draw(delta);
                float moveSpeed = 1000f;
                ToySet tmpSet = new ToySet();
                Vector2 elfCopy = new Vector2(0, 0);
                // Only toys whose completion animation has finished and whose screen shrink has
                // been captured fly toward the elf at 1000 px/s. At delta 0.016 a step is 16 px,
                // so a toy 20 px away ends 4 px away and is finished the next frame. Within 15 px
                // its board is set to ORDER_FLYING_COMPLETE and the toy is marked for removal.
                for (Toy toy: completeOrderAnimationSet) {
                    System.out.println("this toy is " + toy.isCompleted());
                    if (((CombinedToy) toy).animationComplete && ((CombinedToy) toy).shrinkToScreenCaptured) {
                        Vector2 currentWorld = toy.getPosition();


                        Vector2 targetWorld = elf.getPosition();

                        elfCopy = targetWorld.cpy();
                        float dist = currentWorld.dst(targetWorld);
                        if (dist > 15f) {
                            Vector2 direction = targetWorld.cpy().sub(currentWorld).nor();
                            Vector2 moveDelta = direction.scl(moveSpeed * delta);
                            toy.move(moveDelta);

                            if (dist <= 15f) {
                                ((CombinedToy) toy).flyingCompleted = true;
                            }
                        } else {

                            ((CombinedToy) toy).getCurrentOrderBoard().setState(OrderBoard.OrderState.ORDER_FLYING_COMPLETE);
                            tmpSet.add(toy);

                        }
                    }
                }
                // Removal happens after the loop over completeOrderAnimationSet, so that set is
                // not changed while it is being iterated.
                for (Toy t : tmpSet) {
                    if (t instanceof CombinedToy) {
                        System.out.println("toy removed from complete order animation set");
                        System.out.println(t.toString());
                }

                    completeOrderAnimationSet.remove(t);
                }

                

            System.out.println(" this round complete order");
            for (Toy toy: completeOrderAnimationSet){
                if (toy != null){
                System.out.println(toy);}
            }
            // Runs after the fly step so a board whose toy just arrived can pick up its next order
            // in the same frame.
            updateOrderBoard();

        }



        // Input is updated against the whole window at scale 1 with the current viewport, after
        // this frame's logic has read the previous state.
        Rectangle inputBounds = new Rectangle(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        Vector2 scale = new Vector2(1, 1);
        this.inputController.setViewport(viewport);
        this.inputController.update(inputBounds, scale);
        // Stars come from the final score against the three thresholds, each 0 if missing. With
        // thresholds 100, 200 and 300, a score of 250 earns 2 and a score of 90 earns 0. The
        // result is written to the level controller every frame while the clock reads zero.
        if (remainingTime <= 0) {
            starsEarned = 0;
            int score = scoreBoard.score;
            JsonValue gameData = constants.get("game");
            int star1 = gameData.getInt("star1", 0);
            int star2 = gameData.getInt("star2", 0);
            int star3 = gameData.getInt("star3", 0);
            if (score >= star3) {
                starsEarned = 3;
            } else if (score >= star2) {
                starsEarned = 2;
            } else if (score >= star1) {
                starsEarned = 1;
            }
            if (levelcontrol != null) {
                levelcontrol.setStars(levelcontrol.getLevelNum(), starsEarned);
            }
            // Win exit (code 5) once the times-up banner has finished and the score meets the
            // first star threshold.
            if (timesUpComplete && scoreBoard.score >= scoreTopass) {
                ScreenUtils.clear(Color.BLACK);
                transitionOut.drawTransitionStatic();
                listener.exitScreen(this,5);
            }

        }
        // Losing, by running out of health or finishing below the pass score, starts the closing
        // fade and pauses the game; the exit itself waits for the fade.
        if (elf.getHealth() <= 0 || (timesUpComplete && scoreBoard.score < scoreTopass)) {
            if (!fadingOut) {
                fadingOut = true;
                paused = true;
            }
        }
        // Home exit (code 1) from the pause menu, taken once the closing fade is done; the cursor
        // is released first.
        if (transitionIn.isTransitionDone() && doExit) {
            Gdx.input.setCursorCatched(false);
            transitionOut.drawTransitionStatic();
            listener.exitScreen(this, 1);
            doExit = false;
        }
        // Lose exit (code 6) once the closing fade has finished, by health or by score.
        if (transitionIn.isTransitionDone() && (elf.getHealth() <= 0 || (timesUpComplete && scoreBoard.score < scoreTopass))) {
            transitionOut.drawTransitionStatic();
            listener.exitScreen(this, 6);
        }

        // Restart exit (code 3); draw clears fadingOut when transitionIn finishes, so this fires
        // only after the fade has both started and ended.
        if (transitionIn.isTransitionDone() && doReset) {
            if (!fadingOut){
                if (listener != null) {
                    transitionOut.drawTransitionStatic();
                    listener.exitScreen(this, 3);
                }
                fadingOut = false;
                doReset = false;
            }


        }

    }
    /**
     * Applies the pause-menu button flags set by ProcessPauseModule in the same pause() call.
     * Resume unpauses and recaptures the cursor. Reset starts the fade that render later turns
     * into exit code 3, and mutes the music. Home starts the fade that render turns into exit code
     * 1.
     */
    private void handlePauseActions() {
        if (doResume) {
            resume(); // 恢复暂停的状态
            paused = false;
            doResume = false;
        }

        if (doReset) {
            reset();
            paused = false;
            bgm.setVolume(0f);

        }

        if (doExit) {

            fadingOut = true;

        }
    }


    /**
     * Stores the new window size and refits the viewport; the viewport is null only before
     * construction finishes.
     */
    @Override
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        if (viewport != null) {
            viewport.update(width, height);
        }

    }

    /**
     * Called from render on every paused frame. The menu is only drawn and handled outside the
     * times-up banner and the closing fade, and while time remains, so it cannot interrupt an exit
     * already under way.
     */
    @Override
    public void pause() {
        Gdx.input.setCursorCatched(false);
        if (!timesUpActive && !fadingOut && !fadeOutDone && remainingTime > 0) {
            ProcessPauseModule();
            handlePauseActions();
        }

    }

    /**
     * Recaptures the cursor; the paused flag itself is cleared by handlePauseActions.
     */
    @Override
    public void resume() {
        Gdx.input.setCursorCatched(true);
    }

    /**
     * Marks the scene active, captures the cursor, refits the viewport centred on the window, and
     * then recentres the camera on the elf.
     */
    @Override
    public void show() {
        active = true;
        Gdx.input.setCursorCatched(true);

        if (viewport != null) {
            viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
        }

        if (camera != null) {
            camera.position.set(elf.getPosition(), 0);
            camera.update();
        }


    }

    /**
     * Releases the cursor so other screens can use it.
     */
    @Override
    public void hide() {

        active = false;
        Gdx.input.setCursorCatched(false);

    }

    /**
     * Starts the restart sequence: music is paused, the closing fade is started, and doReset is
     * set so render exits with code 3 once transitionIn finishes.
     */
    public void reset() {

        System.out.println("reset");
        if (bgm != null) {
            bgm.pause(); // 暂停音乐
        }
        fadingOut = true;
        fadeAlpha = 0f;
        fadeOutDone = false;
        doReset = true;

    }

    /**
     * Frees what this scene or its objects hold: game objects and sets, the gameplay controller,
     * the black overlay, the font, the shape renderer, both music tracks and the cursor texture.
     * It also cancels and drops the clamp task. A garbage collection and a heap log run first.
     */
    @Override
    public void dispose() {
        Gdx.app.log("GAME_SCENE", "Disposed");

        // force JVM to recycle the GC
        System.gc();

        // log memory usage after collection
        Gdx.app.log("MEMORY", "After GC: Java heap = " +
            Gdx.app.getJavaHeap() / 1024 / 1024 + " MB, " +
            "Native heap = " +
            Gdx.app.getNativeHeap() / 1024 / 1024 + " MB");

        if (elf != null) elf.dispose();
        if (toySet != null) toySet.dispose();
        if (orderSet != null) orderSet.dispose();
        if (completeOrderAnimationSet != null) completeOrderAnimationSet.dispose();
        if (pendingSpawn != null) pendingSpawn.dispose();
        if (obstacleSet != null) obstacleSet.dispose();
        if (gameplayController != null) gameplayController.dispose();

        // 只 dispose 这里独立创建的
        if (blackOverlay != null) blackOverlay.dispose();
        if (overlayPixmap != null) overlayPixmap.dispose();
        if (overlayTexture != null) overlayTexture.dispose();

        if (font != null) font.dispose();
        if (shapeRenderer != null) shapeRenderer.dispose();

        disposeMusic();
        if (timeup != null) timeup.dispose();

        if (cursorTexture != null) cursorTexture.dispose();

        if (timesOut != null) {
            timesOut.cancel();
            timesOut = null;
        }

    }


    /**
     * Getters for finished trial.
     */
    public int getRemainingTime() {
        // Whole seconds left as last computed by render, never below zero once the clamp task has
        // run.
        return remainingTime;
    }
    /**
     * Only top-level layers of type "group" are read, and their inner layers are sorted by
     * "class". Background and foreground data arrays are queued for setupCellMap, the obstacle
     * array is kept for setupObstaclesFromMap, and spawn-point objects become the player or enemy
     * spawn positions. Other classes are ignored.
     */
    private void extract(){
        JsonValue jsonDataOut = levelInfo.get("layers");

        for (int j = 0; j < jsonDataOut.size; j++) {
            JsonValue groupLayer = jsonDataOut.get(j);
            if (groupLayer.getString("type").equals("group")) {
                JsonValue innerLayers = groupLayer.get("layers");
                for (int i = 0; i < innerLayers.size; i++) {
                    JsonValue layer = innerLayers.get(i);
                    String type = layer.getString("class");
                    if (type.equals("background")) {
                        backgroundDrawQueue.add(layer.get("data").asIntArray());
                    }
                    else if (type.equals("obstacle")) {
                        // If several obstacle layers exist, the last one read replaces the earlier
                        // ones.
                        obstaclesMap = layer.get("data").asIntArray();
                    }
                    else if (type.equals("SpawnPoint")) {
                        /*
                        every object in a spawn point layer is a spawn location;
                        the layer named "player" holds the player's spawn point
                         */
                        for(int m=0; m < layer.get("objects").size;m++) {
                            float x = layer.get("objects").get(m).getFloat("x");
                            float y = layer.get("objects").get(m).getFloat("y");
                            // A layer named "player" sets the player spawn, so with several
                            // objects the last one wins; objects in any other spawn layer are all
                            // added as enemy spawn points.
                            if (layer.getString("name").equals("player")) {
                                playerSpawnPoint = new Vector2(x,y);
                            } else {
                                EnemiesSpawnPoint.add(new Vector2(x,y));
                            }

                        }

                    }
                    else if (type.equals("foreground")) {
                        foregroundDrawQueue.add(layer.get("data").asIntArray());
                    }

                }
            }
        }
    }

    /**
     * Draws the pause menu in its own batch pass over the already drawn scene: a 40 percent black
     * dim, a half-size background panel, and three half-size buttons placed around the camera
     * centre. Home sits two button widths left, play half a width left, and replay one width
     * right. A hovered button is drawn 1.2 times larger about its centre: a 100 px button grows to
     * 120 px and shifts 10 px left. A left click only sets a flag for handlePauseActions.
     */
    private void ProcessPauseModule() {
        viewport.apply();
        camera.update();

        Texture background_texture = directory.getEntry("pause_background", Texture.class);
        Texture pause_button_texture = directory.getEntry("pause_button", Texture.class);
        Texture replay_button_texture = directory.getEntry("replay_button", Texture.class);
        Texture home_button_texture = directory.getEntry("home_button", Texture.class);

        float bgWidth = background_texture.getWidth() / 2f;
        float bgHeight = background_texture.getHeight() / 2f;
        float bgX = camera.position.x - bgWidth / 2;
        float bgY = camera.position.y - bgHeight / 3f;

        batch.begin();

        // dim the scene behind the menu
        batch.setColor(0f, 0f, 0f, .4f);
        batch.draw(blackOverlay, camera.position.x - camera.viewportWidth / 2, camera.position.y - camera.viewportHeight / 2,
            camera.viewportWidth, camera.viewportHeight);
        // The tint must be reset, or the panel and buttons would be drawn darkened.
        batch.setColor(Color.WHITE);

        batch.draw(background_texture, bgX, bgY, bgWidth, bgHeight);

        // home
        float homeW = home_button_texture.getWidth() * .5f;
        float homeH = home_button_texture.getHeight() * .5f;
        float homeX = camera.position.x - homeW * 2;
        float homeY = bgY + homeH * .5f;

        // play
        float playW = pause_button_texture.getWidth() * .5f;
        float playH = pause_button_texture.getHeight() * .5f;
        float playX = camera.position.x - homeW / 2;
        float playY = homeY;

        // replay
        float replayW = replay_button_texture.getWidth() * .5f;
        float replayH = replay_button_texture.getHeight() * .5f;
        float replayX = camera.position.x + homeW;
        float replayY = homeY;

        float hoverScale = 1.2f;

        if (inBound(mousePosition, playX, playY, playX + playW, playY + playH)) {
            float scaledW = playW * hoverScale;
            float scaledH = playH * hoverScale;
            batch.draw(pause_button_texture, playX - (scaledW - playW) / 2, playY - (scaledH - playH) / 2, scaledW, scaledH);

            if (inputController.isLeftMouseClicked()) {
                doResume = true;
            }
        } else {
            batch.draw(pause_button_texture, playX, playY, playW, playH);
        }
        // home button
        if (inBound(mousePosition, homeX, homeY, homeX + homeW, homeY + homeH)) {
            float scaledW = homeW * hoverScale;
            float scaledH = homeH * hoverScale;
            batch.draw(home_button_texture, homeX - (scaledW - homeW) / 2, homeY - (scaledH - homeH) / 2, scaledW, scaledH);

            if (inputController.isLeftMouseClicked()) {
                doExit = true;
            }
        } else {
            batch.draw(home_button_texture, homeX, homeY, homeW, homeH);
        }
        // replay button
        if (inBound(mousePosition, replayX, replayY, replayX + replayW, replayY + replayH)) {
            float scaledW = replayW * hoverScale;
            float scaledH = replayH * hoverScale;
            batch.draw(replay_button_texture, replayX - (scaledW - replayW) / 2, replayY - (scaledH - replayH) / 2, scaledW, scaledH);

            if (inputController.isLeftMouseClicked()) {
                doReset = true;
            }
        } else {
            batch.draw(replay_button_texture, replayX, replayY, replayW, replayH);
        }

        batch.end();
    }

    /**
     * Inclusive on all four edges, with both corners given in the same coordinates as
     * mousePosition.
     */
    private boolean inBound(Vector2 pos, float x1, float y1, float x2, float y2) {
        return pos.x >= x1 && pos.x <= x2 && pos.y >= y1 && pos.y <= y2;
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
     * Only sets the flag; music and the menu follow from render on the next frame.
     */
    public void setPausedState(boolean paused) {
        this.paused = paused;
    }
    public boolean getPausedState() {
        return this.paused;
    }

    /**
     * Builds one Cell per occupied tile of the 80 by 45 map, 32 px each, matching the 2560 by 1440
     * world used by the camera clamp. Each layer is flipped so row 0 is the bottom. Tile ids are
     * one-based with 0 meaning empty. With a 256 px wide tileset there are 8 columns, so id 11
     * becomes local id 10, which is row 1, column 2, the region at (64, 32). Ids past the
     * tileset's tile count are skipped.
     */
    private void setupCellMap(Texture tileset, int tileWidth, int tileHeight) {
        int mapWidth = 80;
        int mapHeight = 45;

        int tilesetCols = tileset.getWidth() / tileWidth;
        int tilesetRows = tileset.getHeight() / tileHeight;
        int totalTileCount = tilesetCols * tilesetRows;


        // 前景
        while(!foregroundDrawQueue.isEmpty()){
            int[] currMap = flipMatrixVertically(foregroundDrawQueue.poll(), mapWidth, mapHeight);
            for (int i = 0; i < mapHeight; i++) {
                for (int j = 0; j < mapWidth; j++) {
                    int index = i * mapWidth + j;
                    int tileId = currMap[index];

                    if (tileId == 0) continue;

                    int localTileId = tileId - 1;
                    if (localTileId < 0 || localTileId >= totalTileCount) continue;

                    int tileRow = localTileId / tilesetCols;
                    int tileCol = localTileId % tilesetCols;

                    TextureRegion region = new TextureRegion(tileset,
                        tileCol * tileWidth,
                        tileRow * tileHeight,
                        tileWidth,
                        tileHeight);
                    int key = i * mapWidth + j;
                    // Cells are keyed by row·80+column and placed at pixel (column·32, row·32);
                    // foreground and background passes add to the same cell, so one cell can hold
                    // regions from several layers.
                    Cell tempCell = cellMap.getOrDefault(key, new Cell(j * tileWidth, i * tileHeight));
                    tempCell.getForegroundQueue().add(region);
                    cellMap.put(key, tempCell);
                }
            }
        }

        // 背景
        while(!backgroundDrawQueue.isEmpty()){
            int[] currMap = flipMatrixVertically(backgroundDrawQueue.poll(), mapWidth, mapHeight);
            for (int i = 0; i < mapHeight; i++) {
                for (int j = 0; j < mapWidth; j++) {
                    int index = i * mapWidth + j;
                    int tileId = currMap[index];

                    if (tileId == 0) continue;

                    int localTileId = tileId - 1;
                    if (localTileId < 0 || localTileId >= totalTileCount) continue;

                    int tileRow = localTileId / tilesetCols;
                    int tileCol = localTileId % tilesetCols;

                    TextureRegion region = new TextureRegion(tileset,
                        tileCol * tileWidth,
                        tileRow * tileHeight,
                        tileWidth,
                        tileHeight);
                    int key = i * mapWidth + j;
                    Cell tempCell = cellMap.getOrDefault(key, new Cell(j * tileWidth, i * tileHeight));
                    tempCell.addTexture(region);
                    cellMap.put(key, tempCell);
                }
            }
        }
    }
    /**
     * A new region over the same texture and rectangle, so the draw loop never touches the regions
     * stored in the cells.
     */
    private TextureRegion cloneRegion(TextureRegion original) {
        return new TextureRegion(
            original.getTexture(),
            original.getRegionX(),
            original.getRegionY(),
            original.getRegionWidth(),
            original.getRegionHeight()
        );
    }
    /**
     * Reads the obstacle layer with the same vertical flip as the tile layers, using only cells
     * that hold tile art. Id 3 adds a mud edge along the top of the tile. Id 2 adds an obstacle
     * plus an eraser spawn 32 px right of the tile centre. Ids over 10 make a water obstacle, and
     * every other id a plain obstacle. A tile at (64, 32) has centre (80, 48) and, for id 2, an
     * eraser spawn at (112, 48).
     */
    private void setupObstaclesFromMap() {
        int mapWidth = 80;
        int mapHeight = 45;
        int tileSize = 32;
        for (int i = 0; i < mapHeight; i++) {
            for (int j = 0; j < mapWidth; j++) {
                // Row 0 of the map data is the top row, so it is read for i = 44, matching the
                // bottom-up row order in cellMap.
                int flippedRow = (mapHeight - 1 - i);
                int index = flippedRow * mapWidth + j;
                int cellId = obstaclesMap[index];
                if (cellId != 0) { // 不为 0 表示有障碍
                    int key = i * mapWidth + j;
                    Cell cell = cellMap.get(key);
                    System.out.println("cellId: " + cellId);
                    if (cell != null) {
                        float x = cell.getX() + 32 / 2f;
                        float y = cell.getY() + 32 / 2f;
                        System.out.println("cellId check 1: " + cellId);
                        if (cellId == 3) {
                            Vector2 start = new Vector2(cell.getX(), cell.getY() + 32);
                            Vector2 end   = new Vector2(cell.getX() + 32, cell.getY() + 32);
                            mudList.add(new Vector2[]{ start, end });
                        } else {




                            System.out.println("cellId check 2: " + cellId);
                            if (cellId == 2) {
                                eraserSpawnPoints.add(new Vector2(x + 32, y));
                            }


                            System.out.println("cellId check 3: " + cellId);
                            Obstacle obstacle = new Obstacle(x, y, tileSize, tileSize);
                            obstacle.setTextureIndex(cellId);
                            if (cellId > 10) {
                                obstacle.setIswater(true);
                                System.out.println("cellId check 4: " + cellId);
                            }
                            obstacleSet.add(obstacle);
                        }


                    }
                }
            }
        }
    }

    /**
     * Gives each board that is falling in its next order from the round-robin counter, once per
     * fall; the updated flag stops it being reassigned every frame of that state. Completed boards
     * are left alone. The counter wraps to 0 at the start when it has reached the set size: with
     * three orders, 3 becomes 0.
     */
    private void updateOrderBoard(){
            if (orderSetCicularIndexCount >= orderSet.getSize()){
                orderSetCicularIndexCount = 0;
            }
            for(int i = 0; i < 2; i++){
                OrderBoard currOb = orderBoards.get(i);
                if (currOb.getState() != OrderBoard.OrderState.COMPLETE){
                    if (currOb.getState() == OrderBoard.OrderState.FALLING_IN) {
                        if (!currOb.updated)
                        {
                            currOb.setToyOrder(orderSet.getToys().get(orderSetCicularIndexCount));
                            currOb.setToyName(orderSet.getToys().get(orderSetCicularIndexCount).getName());


                            currOb.setIdOnList(i);
                            orderSetCicularIndexCount++;

                            currOb.swappingOrderComplete = true;
                            currOb.updated = true;
                        }


                    }

                }
            }



    }

    /**
     * Reverses row order of a row-major grid: with height 45, row 0 goes to row 44 and row 44 to
     * row 0. Columns keep their place, and original must hold at least width·height values.
     */
    private int[] flipMatrixVertically(int[] original, int width, int height) {
        int[] flipped = new int[original.length];

        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int origIndex = row * width + col;
                int flippedRow = height - 1 - row;
                int flippedIndex = flippedRow * width + col;
                flipped[flippedIndex] = original[origIndex];
            }
        }
        return flipped;
    }



    /**
     * For each order name in the constants, in listed order, every pool entry with that name
     * becomes a CombinedToy made of squares and triangles at the listed offsets. Its complete and
     * incomplete textures come from the name with "_complete" and "_incomplete" added. A name
     * listed twice is loaded twice, and a name with no pool entry adds nothing.
     */
    private void loadOrders(){
        for (String ordername: constants.get("orders").asStringArray()){
            JsonValue layer =  ordersPool.get("orders");
            for (int i=0; i < layer.size ; i++){
                JsonValue orderInfo = layer.get(i);
                System.out.println("ordername:"+ ordername);
                if (orderInfo.getString("name").equals(ordername)){
                    CombinedToy combinedToy = new CombinedToy(160F, 82.475204f, directory);
                    JsonValue squareList = orderInfo.get("square");
                    JsonValue triangleList = orderInfo.get("triangle");
                    if (squareList.size !=0){
                        for (int j=0; j < squareList.size; j++){
                            float x = squareList.get(j).getFloat("x");
                            float y = squareList.get(j).getFloat("y");
                            combinedToy.addComponent(new Square(x, y, directory, GameObject.ColorType.CYAN_REGULAR));
                        }
                    }
                    if (triangleList.size != 0){
                        for (int m=0; m < triangleList.size; m++){
                            float x = triangleList.get(m).getFloat("x");
                            float y = triangleList.get(m).getFloat("y");
                            combinedToy.addComponent(new Triangle(x, y, directory, GameObject.ColorType.CYAN_REGULAR));
                        }
                    }
                    /* Shape Order Created Successfully*/

                    System.out.println(directory);
                    String orderName = orderInfo.getString("name");
                    Texture complete = directory.getEntry(orderName+"_complete", Texture.class);
                    Texture incomplete = directory.getEntry(orderName+"_incomplete", Texture.class);
                    combinedToy.setOrderIncompleteTexture(incomplete);
                    combinedToy.setOrderCompleteTexture(complete);
                    combinedToy.setName(orderName);
                    // The square and triangle counts are stored on the toy alongside its
                    // components.
                    combinedToy.numSqr = squareList.size;
                    combinedToy.numTri = triangleList.size;


                    orderSet.add(combinedToy);
                }
            }
        }
    }
    /**
     * Score as held by the score board, which render reads when setting stars.
     */
    public int getFinalScore() {
        return scoreBoard.score;
    }

    public int getStarsEarned() {
        return this.starsEarned;
    }
    /**
     * Draws the timer plate in the bottom-right corner of the view, 10 px from the edges, with the
     * remaining seconds centred on it. At ten seconds or fewer the text turns red and its scale
     * swings between 0.225 and 0.275 with sin(6·timeAccumulator). Font color and scale are put
     * back afterwards because the same font is used by the score bar.
     */
    private void drawTimeBar() {
        Texture timebar = directory.getEntry("timebar", Texture.class);;

        float scale  = 1.0f;
        float margin = 10f;

        float barOriginalWidth = timebar.getWidth();
        float barOriginalHeight = timebar.getHeight();

        float scaledWidth = barOriginalWidth * scale;
        float scaledHeight = barOriginalHeight * scale;

        float barX = camera.position.x + camera.viewportWidth / 2f - margin - scaledWidth;
        float barY = camera.position.y - camera.viewportHeight / 2f + margin;


        batch.setColor(Color.WHITE);
        batch.draw(timebar, barX, barY, scaledWidth, scaledHeight);

        String timeText = remainingTime + "s";
        float fontScale = 0.25f;
        float pulseScale = fontScale;
        if (remainingTime <= 10) {
            font.setColor(new Color(0.8f, 0.2f, 0.2f, 1f));
            float pulseSpeed = 6f;
            float pulseRange = 0.1f;
            pulseScale = fontScale * (1f + pulseRange * (float) Math.sin(timeAccumulator * pulseSpeed));
        } else {
            font.setColor(new Color(0.5f, 0.29f, 0.24f, 1f));
        }
        font.getData().setScale(pulseScale);

        TextLayout layout = new TextLayout(timeText, font);
        layout.setAlignment(32);

        float textX = barX + scaledWidth / 2f;
        float textY = barY + scaledHeight / 2f - 10f * scale;


        Affine2 affine = new Affine2();
        affine.translate(textX, textY);
        batch.drawText(layout, affine);

        font.setColor(Color.WHITE);
        font.getData().setScale(1f);
    }


    /**
     * Plays the times-up banner from timesUpTimer. The half-transparent bar grows over 0.1 s to
     * full height, and the text scales in with a swing-out curve over 0.8 s. After the bar is full
     * the text wobbles for one second with a damped sine of up to 8 degrees. At shakeTimeTime 0.25
     * that is sin(π/2)·8·0.75 = 6 degrees. After two seconds the banner ends and timesUpComplete
     * is set.
     */
    private void drawTimesUp() {
        if (!timesUpActive) return;
        Texture text = directory.getEntry("timesup", Texture.class);
        Texture bar = directory.getEntry("timesup_bg", Texture.class);
        // Uses the graphics delta because draw does not pass its delta here.
        timesUpTimer += Gdx.graphics.getDeltaTime();
        float progress = Math.min(timesUpTimer / TIMESUP_ANIMATION_DURATION, 1f);

        float centerX = camera.position.x;
        float centerY = camera.position.y;

        batch.setColor(1f, 1f, 1f, 0.5f);
        float barTargetWidth = camera.viewportWidth;
        float barOriginalHeight = bar.getHeight();
        // At least 1 px so the bar is visible from the first frame.
        float currentBarHeight = Math.max(1f, barOriginalHeight * progress);

        batch.draw(
            bar,
            centerX - barTargetWidth / 2,
            centerY - currentBarHeight / 2,
            barTargetWidth,
            currentBarHeight
        );
        batch.setColor(Color.WHITE);

        float textScale = Interpolation.swingOut.apply(Math.min(timesUpTimer / 0.8f, 1f));
        float textWidth = text.getWidth() * textScale;
        float textHeight = text.getHeight() * textScale;

        if (progress >= 1f) {

            shakeTimeTime += Gdx.graphics.getDeltaTime();


        }
        float rotation = 0f;
        if (shakeTimeTime < 1.0f) {
            float normalizedTime = shakeTimeTime / 1.0f;
            float oscillation = (float) Math.sin(normalizedTime * Math.PI * 2);
            float dampening = (1 - normalizedTime);
            rotation = oscillation * 8f * dampening;
        }

        batch.draw(
            text,
            centerX - textWidth / 2,
            centerY - textHeight / 2,
            textWidth / 2,
            textHeight / 2,
            textWidth,
            textHeight,
            1.0f,
            1.0f,
            rotation,
            0,
            0,
            text.getWidth(),
            text.getHeight(),
            false,
            false
        );

        if (timesUpTimer >= 2f) {
            timesUpActive = false;
            timesUpComplete = true;
        }
    }

    /**
     * Each star's sound plays once, the first frame the displayed score reaches its threshold.
     */
    private boolean star1played = false;
    private boolean star2played = false;
    private boolean star3played = false;
    private float volume;

    /** star */
    private void drawScoreBar() {
        // Draws the score bar centred at the top of the view. Threshold markers are placed in
        // proportion to the third threshold: with thresholds 100, 200 and 400 they sit at 25, 50
        // and 100 percent of the track. Progress is the displayed score over the third threshold,
        // clamped to 0..1. The order count is shown in the box to the left.
        Texture bar = directory.getEntry("bar", Texture.class);
        Texture box = directory.getEntry("box", Texture.class);
        Texture cap = directory.getEntry("cap", Texture.class);
        Texture score_bg = directory.getEntry("score_bg", Texture.class);
        Texture star = directory.getEntry("star", Texture.class);
        Texture starNull = directory.getEntry("starNull", Texture.class);
        Texture tail = directory.getEntry("tail", Texture.class);
        Texture progressBar = directory.getEntry("progress", Texture.class);
        Sound starSound = directory.getEntry("stargame", Sound.class);


        float totalLength = score_bg.getWidth() - 12f - cap.getWidth();


        float threshold1 = constants.get("game").getFloat("star1");
        float threshold2 = constants.get("game").getFloat("star2");
        float threshold3 = constants.get("game").getFloat("star3");
        float bar1 = threshold1 / threshold3;
        float bar2 = threshold2 / threshold3;

        float textureWidth = score_bg.getWidth();
        float textureHeight = score_bg.getHeight();

        float bgX = camera.position.x - textureWidth / 2f;
        float bgY = camera.position.y + camera.viewportHeight / 2f - textureHeight - 40f;

        batch.draw(score_bg, bgX, bgY, textureWidth, textureHeight);
        batch.draw(tail, bgX + 6f, bgY + 6.3f, tail.getWidth(), tail.getHeight());
        float progressStartPoint = bgX + 6f + cap.getWidth();

        float thresholdX1 = progressStartPoint + totalLength * bar1;
        float thresholdX2 = progressStartPoint + totalLength * bar2;
        float thresholdX3 = progressStartPoint + totalLength;

        float starx1 = thresholdX1 - star.getWidth() / 2f + bar.getWidth() / 2f + .5f;
        float starx2 = thresholdX2 - star.getWidth() / 2f + bar.getWidth() / 2f + .5f;
        float starx3 = thresholdX3 - star.getWidth() / 2f + bar.getWidth() / 2f + 1.f;
        float stary = bgY + 3.15f + bar.getHeight() * 1.5f / 2f + 15f;

        float thresholdY = bgY + 3.15f;
        float capWidth = cap.getWidth();
        float progressTotalLength = score_bg.getWidth() - 12f - capWidth;
        float progressX = bgX + 6f + capWidth;
        float progressY = bgY + 6.3f;

        float percent = MathUtils.clamp(scoreBoard.displayScore / threshold3, 0f, 1f);
        displayedProgress = percent;
        float currentProgressLength = displayedProgress * progressTotalLength;

        float bodyEndX = progressX + currentProgressLength;
        float capTriggerX = bgX + score_bg.getWidth() - capWidth - 6f;

        // Below the trigger point the progress texture is just stretched to the current length.
        // Past it the body is held at full track length minus the cap width, and the cap is
        // cropped to the part that fits: with a 20 px cap and the track 8 px past the body, 8 px
        // of cap show.
        if (bodyEndX < capTriggerX) {

            batch.draw(
                progressBar,
                progressX,
                progressY,
                currentProgressLength,
                progressBar.getHeight()
            );
        } else {

            float bodyLength = progressTotalLength - capWidth;
            batch.draw(
                progressBar,
                progressX,
                progressY,
                bodyLength,
                progressBar.getHeight()
            );


            float capShown = MathUtils.clamp(currentProgressLength - bodyLength, 0f, capWidth);
            TextureRegion capRegion = new TextureRegion(
                cap,
                0, 0, (int) capShown, cap.getHeight()
            );
            batch.draw(
                capRegion,
                progressX + bodyLength,
                progressY,
                capShown,
                cap.getHeight()
            );
        }

        batch.draw(bar, thresholdX1, thresholdY, bar.getWidth(), bar.getHeight() * 1.5f);
        batch.draw(bar, thresholdX2, thresholdY, bar.getWidth(), bar.getHeight() *1.5f);
        batch.draw(bar, thresholdX3, bgY + score_bg.getHeight()/2f, bar.getWidth(), bar.getHeight());
        batch.draw(box, bgX - (6+cap.getWidth()), bgY - 4, box.getWidth(), box.getHeight());

        if (scoreBoard.displayScore >= threshold1) {
            if (!star1played) {
                starSound.play(.5f);
                star1played = true;
            }
            batch.draw(star, starx1, stary);
        } else {
            batch.draw(starNull, starx1, stary);
        }
        if (scoreBoard.displayScore >= threshold2) {
            if (!star2played) {
                starSound.play(.5f);
                star2played = true;
            }
            batch.draw(star, starx2, stary);
        } else {
            batch.draw(starNull, starx2, stary);
        }
        if (scoreBoard.displayScore >= threshold3) {
            if (!star3played) {
                starSound.play(.5f);
                star3played = true;
            }
            batch.draw(star, starx3, stary);
        } else {
            batch.draw(starNull, starx3, stary);
        }

        // Threshold labels use a small scale and are offset left by three times their width from
        // the star positions.
        font.getData().setScale(0.1f);
        font.setColor(new Color(0.96f, 0.94f, 0.82f, 1f));
        String[] scores = {
            String.valueOf((int)threshold1),
            String.valueOf((int)threshold2),
            String.valueOf((int)threshold3)
        };
        float[] starXs = { starx1, starx2, starx3 };

        float scoreTextOffset = 8f;
        float scoreY = thresholdY - scoreTextOffset * 3.8f;
        for (int i = 0; i < 3; i++) {
            TextLayout layout = new TextLayout(scores[i], font);
            layout.setAlignment(12);

            Affine2 affine = new Affine2();
            affine.translate(starXs[i] - layout.getWidth() * 3f, scoreY);
            batch.drawText(layout, affine);
        }
        // Completed order count, centred on the box at the left end of the bar.
        String completedText = String.valueOf(scoreBoard.getOrderCompleted());
        font.getData().setScale(0.16f);
        font.setColor(new Color(0.96f, 0.94f, 0.82f, 1f));
        TextLayout completedLayout = new TextLayout(completedText, font);
        completedLayout.setAlignment(32);

        float boxX = bgX - (6 + cap.getWidth());
        float boxY = bgY - 5f;
        float boxCenterX = boxX + box.getWidth() / 2f;
        float boxCenterY = boxY + box.getHeight() / 2f;
        Affine2 boxAffine = new Affine2();
        boxAffine.translate(boxCenterX - completedLayout.getWidth() / 2f, boxCenterY + completedLayout.getWidth()/2f  - 13f);
        batch.drawText(completedLayout, boxAffine);
    }











    /**
     * Begins the times-up banner: gameplay stops through the paused flag while draw keeps running,
     * and both banner timers start from zero.
     */
    public void startTimesUp() {
        paused = true;
        timesUpActive      = true;
        timesUpTimer       = 0f;

        shakeTimeTime = 0f;
    }





    /**
     * Standard CMYK to RGB conversion with full alpha: each channel is one minus its ink times one
     * minus black, so c = m = y = 0 with k = 0.5 gives grey 0.5.
     */
    public static Color fromCMYK(float c, float m, float y, float k) {
        float r = (1 - c) * (1 - k);
        float g = (1 - m) * (1 - k);
        float b = (1 - y) * (1 - k);
        return new Color(r, g, b, 1f);
    }

    /**
     * Frees the background track; the times-up track is freed separately in dispose.
     */
    private void disposeMusic() {
        if (bgm != null) {
            bgm.play();;
            bgm.dispose();
        }
    }
    /**
     * Called every paused frame; pausing a track that is already paused is harmless.
     */
    private void pauseMusic() {
        if (bgm != null) {
            bgm.pause();
        }
    }

    /**
     * Called every unpaused frame, so the track restarts after the pause menu or times-up banner
     * ends.
     */
    private void resumeMusic() {
        if (bgm != null) {
            bgm.play();
        }
    }

    /**
     * Draws the overlay at its own size from the lower-left corner of the view, with alpha 0.5 +
     * 0.5·sin(10·time), which ranges from 0 to 1, and then restores the white tint.
     */
    private void drawLowHealth(float time) {
        float baseX = camera.position.x - camera.viewportWidth / 2f;
        float baseY = camera.position.y - camera.viewportHeight / 2f ;
        float w = lowhealth.getWidth();
        float h = lowhealth.getHeight();
        float alpha = 0.5f + 0.5f * (float)Math.sin(time * 10f);

        batch.setColor(1f, 1f, 1f, alpha);
        batch.draw(lowhealth, baseX, baseY, w, h);

        batch.setColor(Color.WHITE);
    }
    /**
     * Retrieves the level number associated with the current game level.
     *
     * @return the level number of the current game level
     */
    public int getLevelNum(){
        return levelNum;
    }


}
