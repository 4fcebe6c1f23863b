/*
 * Builds and runs the in-game heads-up display on a libGDX scene2d Stage. It covers the hotbar,
 * scrap counter, lives, workbench health, stamina, level progress bar and minimap, plus a
 * typed-out dialogue box and a floating display message. The constructor reads the level's Player
 * layer from JSON to size the hotbar. setStage then builds the layout, and initMinimap must run
 * before it for the minimap table to exist. On its first call with a stage, update records each
 * widget's resting spot and moves the widgets off-screen; on the next call they slide back in.
 * Dialogue text is revealed by Timer tasks that share the messages, typing and messageComplete
 * state. Display messages turn {KEY_name} and {LAYOUT_WASD} tags into keycap images, slide in and
 * bob, and are sent off-screen by addressDisplay.
 */
package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.StringBuilder;
import com.badlogic.gdx.utils.Timer;

import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;

import games.spooky.gdx.sfx.SfxSound;
import games.spooky.gdx.sfx.SfxSoundWrapper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * Owns the HUD widgets and the two text overlays for one level; the level number is kept so later
 * calls can reread that level's JSON through the asset directory.
 */
public class GameUIController {

    public Hotbar hotbar;
    private Minimap minimap;
    private ScrapCounter scrapCounter;
    private LivesDisplay livesDisplay;
    private WorkbenchMeter workbenchMeter;
    private StaminaMeter staminaMeter;
    private Table bottomTable;
    /**
     * Viewport height divided by the 720 reference height, recomputed in setupUI and resize; at a
     * 1080-high viewport it is 1.5, so paddings of 20 grow to 30.
     */
    private float scaleRatio;
    private float refH;
    private Stage stage;
    private Table table;
    private Stack uiStack;
    /**
     * initialEnemies sets the progress bar's range and deadEnemies its value in updateWaveDisplay;
     * both stay 0 until their setters are called.
     */
    private int initialEnemies;
    private int deadEnemies;
    private AssetDirectory directory;
    private SpriteBatch batch;
    private WorkbenchUI workbenchUI;
    private int levelNum;
    private LevelProgressBar levelProgressBar;
    /**
     * Stamina meter alpha carried between calls of updateStaminaMeter, so the fade continues from
     * where the previous call left off.
     */
    private float alpha = 0.0f;
    private Table dialogueTable;
    private Label name;
    private Label dialogue;
    private boolean waveStarted = false;
    private Label respond;
    private Image character;
    /**
     * Head of the queue is the message being typed or shown; a typing task polls it off only when
     * it finishes or is cut short.
     */
    private Queue<String> messages;
    /**
     * True while a Timer task is revealing characters; setting it false makes that task stop and
     * dequeue on its next tick.
     */
    private boolean typing = false;
    /**
     * Goes false when a dialogue with at least one message starts and true only when
     * addressDialogue finds the queue empty or on reset; setDialogue ignores calls while it is
     * false.
     */
    private boolean messageComplete = true; // initially the message is complete
    /**
     * The level's "Player" layer; its first object's property 0 holds the item bit string and
     * property 4 the workbench flag.
     */
    private JsonValue playerLayer;
    private Table displayTable;
    private Label display;
    /**
     * Bobbing offset in world units and the full up-and-down period in seconds; setDisplay
     * rescales amplitude by viewport height over 720.
     */
    private float amplitude = 5.0f;
    private float cycleTime = 2.0f;
    /**
     * Every sound made through createSound is added here so dispose can release it.
     */
    private Array<SfxSound> soundToDispose = new Array<SfxSound>();
    private SfxSound talk;
    private Table minimapTable;
    private float minimapTableOrigX;
    private float minimapTableOrigY;
    private boolean workbenchAvailable;
    /**
     * setDisplay sets this false once its slide-in ends; addressDisplay sets it true after the
     * slide-out, or at once when no display is attached.
     */
    private boolean displayReady = true; // Whether it's safe to set a new display
    /**
     * These two flags drive the two-step intro in update: the first stage-backed call stores
     * positions and hides widgets, and the next call starts the slide-back once.
     */
    private boolean hasAnimatedUI = false;
    private boolean hasStoredPositions = false;
    public boolean isDisplayReady()
    {
        return displayReady;
    }
    /**
     * True from setDialogue until addressDialogue drains the queue or removeMessage hides the box.
     */
    public boolean isDialogueUp()
    {
        return dialogueTable.isVisible();
    }
    public boolean isTyping()
    {
        return typing;
    }
    public boolean isMessageComplete()
    {
        return messageComplete;
    }
    /**
     * Resting positions that animateUIElements slides widgets back to; storeOriginalPositions
     * fills them, and resize and updateMinimapTable refresh some of them.
     */
    private float livesTableOrigX, livesTableOrigY;
    private float waveTableOrigX, waveTableOrigY;
    private float hotbarTableOrigX, hotbarTableOrigY;
    private float scrapTableOrigX, scrapTableOrigY;
    private float workbenchMeterOrigX, workbenchMeterOrigY;

    /**
     * Keys are the names used inside {KEY_name} display tags and KEY_IMAGE:name: workbench labels;
     * names missing here are drawn as bracketed text.
     */
    private Map<String, Texture> keycapTextures;  // Map from key name to Texture
    /**
     * Loads each keycap straight from internal files rather than through the asset directory, then
     * sets nearest filtering on all of them so the small images do not blur when scaled up.
     */
    private void initKeycapTextures() {
        keycapTextures = new HashMap<>();

        // Load movement keys
        keycapTextures.put("W", new Texture(Gdx.files.internal("platform/keys/key_w.png")));
        keycapTextures.put("A", new Texture(Gdx.files.internal("platform/keys/key_a.png")));
        keycapTextures.put("S", new Texture(Gdx.files.internal("platform/keys/key_s.png")));
        keycapTextures.put("D", new Texture(Gdx.files.internal("platform/keys/key_d.png")));

        keycapTextures.put("SPACE", new Texture(Gdx.files.internal("platform/keys/key_space.png")));
        keycapTextures.put("SHIFT", new Texture(Gdx.files.internal("platform/keys/key_shift.png")));
        keycapTextures.put("ESCAPE", new Texture(Gdx.files.internal("platform/keys/key_esc.png")));
        keycapTextures.put("TAB", new Texture(Gdx.files.internal("platform/keys/key_tab.png")));

        keycapTextures.put("Q", new Texture(Gdx.files.internal("platform/keys/key_q.png")));
        keycapTextures.put("1", new Texture(Gdx.files.internal("platform/keys/key_1.png")));
        keycapTextures.put("2", new Texture(Gdx.files.internal("platform/keys/key_2.png")));
        keycapTextures.put("3", new Texture(Gdx.files.internal("platform/keys/key_3.png")));
        keycapTextures.put("4", new Texture(Gdx.files.internal("platform/keys/key_4.png")));

        keycapTextures.put("F", new Texture(Gdx.files.internal("platform/keys/key_f.png")));
        keycapTextures.put("R", new Texture(Gdx.files.internal("platform/keys/key_r.png")));
        keycapTextures.put("X", new Texture(Gdx.files.internal("platform/keys/key_x.png")));

        keycapTextures.put("MOUSE1", new Texture(Gdx.files.internal("platform/keys/key_mouse1.png")));



        for (Texture texture : keycapTextures.values()) {
            texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        }
    }
    /**
     * Expects the level JSON to have a layer named "Player"; if several match, the last one wins,
     * and without one playerLayer stays null and the property reads below fail.
     */
    public GameUIController(JsonValue data, AssetDirectory directory, int levelNum) {
        this.levelNum = levelNum;
        this.directory = directory;

        // Get the player layer
        JsonValue constants = directory.getEntry("platform-constants", JsonValue.class);
        JsonValue levelConstants = directory.getEntry("level" + levelNum, JsonValue.class);
        for (JsonValue layer : levelConstants.get("layers")) {
            String name = layer.getString("name");
            if (name.equals("Player")) {
                playerLayer = layer;
            }
        }

        // Check if workbench is available
        JsonValue workbenchProperties = constants.get("workbench");
        // The first four characters flag torch, spike, bomb and ballista in that order; the string
        // must hold at least four characters or charAt throws.
        String availableItemsBits = playerLayer.get("objects").get(0).get("properties").get(0).getString("value");
        // A missing fifth property means no workbench; otherwise its boolean "value" is used,
        // defaulting to false.
        if(playerLayer.get("objects").get(0).get("properties").get(4) == null){
            workbenchAvailable = false;
        }else{
            workbenchAvailable = playerLayer.get("objects").get(0).get("properties").get(4).getBoolean("value", false);
        }
        // Counts the '1' flags, for example "1101" gives 3 slots.
        int hotbarSlots = 0;
        for (int i = 0; i < 4; i++) {
            if (availableItemsBits.charAt(i) == '1') {
                // if the character is 1, then increase the number of items in the hotbar
                hotbarSlots++;
            }
        }

        // Initialize display components
        if (workbenchAvailable){
            hotbar = new Hotbar(hotbarSlots-1, constants,directory);
        } else {
            hotbar = new Hotbar(hotbarSlots, constants, directory);
        }
        // minimap is initialized in initMinimap since it need collision controller initiated and updated
        scrapCounter = new ScrapCounter(directory);
        livesDisplay = new LivesDisplay(6, 6, directory); // Assumes 6 max lives
        workbenchMeter = new WorkbenchMeter(100, 100, directory); // Assumes 100 max health
        staminaMeter = new StaminaMeter(100, directory); // Assume 100 max stamina

        // Initialize dialogueUI
        dialogueTable = new Table();
        // load the message font from assets
        BitmapFont font = directory.getEntry("dialogue-font", BitmapFont.class);
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = font;
        style.fontColor = Color.WHITE;
        dialogue = new Label("", style);

        Label.LabelStyle respondStyle = new Label.LabelStyle();
        respondStyle.font = font;
        // Orange prompt color given as 0–255 channels scaled to the 0–1 range Color expects.
        respondStyle.fontColor = new Color(237f/255f, 120f/255f, 56f/255f, 1); // Custom color
        name = new Label("", style);
        respond = new Label("--- E to continue ---", respondStyle);

        // Default portrait shown until setDialogue swaps in the speaker's texture.
        Texture default_portrait = directory.getEntry("platform-default-portrait", Texture.class);
        default_portrait.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        Drawable default_portrait_draw = new TextureRegionDrawable(new TextureRegion(default_portrait));
        character = new Image(default_portrait_draw);
        character.setScaling(Scaling.fit);

        // Placeholder display table; setDisplay replaces it with a fresh Table on every call.
        displayTable = new Table();
        display = new Label("", style);

        // Registered in soundToDispose by createSound and played once per revealed dialogue
        // character.
        talk = createSound("platform/sounds/talk.wav","talk", Float.POSITIVE_INFINITY);

        initKeycapTextures();
    }
    /**
     * Creates the workbench panel and fills the hotbar from the blueprints. The panel is stacked
     * over the stamina meter only when setStage has already built uiStack; otherwise it is created
     * but not added to any parent here. It starts hidden until updateWorkbenchVisibility shows it.
     */
    public void initWorkbenchUI(Map<Class<? extends Placeable>, Placeable> blueprints,InputController input) {
        // Load the JSON constants and level configurations
        JsonValue constants = directory.getEntry("platform-constants", JsonValue.class);
        JsonValue levelConstants = directory.getEntry("level" + levelNum, JsonValue.class);

        workbenchUI = new WorkbenchUI(directory, levelConstants, hotbar, input, blueprints);
        initializeHotbarSlots(blueprints, constants);
        if (uiStack!=null){
            uiStack.add(workbenchUI.getFinalTable());
        }
        workbenchUI.getFinalTable().setVisible(false);
    }
    // Initialize hotbar slots based on availableItemsBits
    private void initializeHotbarSlots(Map<Class<? extends Placeable>, Placeable> blueprints, JsonValue constants) {

        // Safety checks
        if (hotbar == null || blueprints == null) {
            return;
        }

        JsonValue workbenchProperties = constants.get("workbench");
        // The "1111" default applies only when the property has no "value" key.
        String availableItemsBits = playerLayer.get("objects").get(0).get("properties").get(0).getString("value", "1111");

        // Define the items in the correct order that matches the bit string
        String[] itemTypes = {"torch", "spike", "bomb", "ballista"};
        Class<?>[] itemClasses = {Torch.class, Spike.class, Bomb.class, Ballista.class};

        // slotIndex moves on only when a blueprint exists, so slots fill without gaps. With bits
        // "1011" and 3 slots, torch goes to slot 0, bomb to 1 and ballista to 2. With only 2
        // slots, the break drops the ballista.
        int slotIndex = 0;

        // Map the bits to the corresponding items
        for (int i = 0; i < availableItemsBits.length() && i < itemTypes.length; i++) {
            if (availableItemsBits.charAt(i) == '1') {
                // If this slot is available
                if (slotIndex >= hotbar.getNumItems()) {
                    break; // Don't exceed hotbar slots
                }

                Placeable item = blueprints.get(itemClasses[i]);
                if (item != null) {
                    hotbar.setItem(slotIndex, item);
                    slotIndex++;
                }
            }
        }
    }
    /**
     * Must run before setStage, because setupUI creates minimapTable only when a minimap exists
     * and drawMinimap positions itself from that table.
     */
    public void initMinimap(CollisionController collisionController, SpriteBatch batch) {
        this.minimap = new Minimap(collisionController, batch, directory);
        this.batch = batch;
    }
    /**
     * Draws the minimap shifted to follow minimapTable. Flushing first draws pending sprites with
     * the old transform. The translation is the table position minus the camera position plus a
     * quarter viewport. With the camera at x 400 and viewport 800, setupUI puts the table at 200,
     * so the shift is 200 − 400 + 200 = 0; when the table slides off-screen, the map moves with
     * it.
     */
    public void drawMinimap() {
        if (this.minimap != null) {
            batch.flush();
            Matrix4 originalTransform = new Matrix4(batch.getTransformMatrix());

            Matrix4 transform = new Matrix4();
            transform.set(originalTransform);

            OrthographicCamera activeCamera;
            activeCamera = this.minimap.getMinimapCamera();

            transform.translate(
                    minimapTable.getX() - activeCamera.position.x + activeCamera.viewportWidth/4,
                    minimapTable.getY() - activeCamera.position.y + activeCamera.viewportHeight/4 ,
                    0
            );

            // Set modified transform
            batch.setTransformMatrix(transform);

            // Draw the map
            this.minimap.draw();

            // Flush under the shifted matrix before restoring it, so that later batch draws are
            // not offset.
            batch.flush();
            batch.setTransformMatrix(originalTransform);
        }
    }

    /**
     * setupUI reads the hotbar, meters, dialogue widgets and minimap, so the constructor,
     * initMinimap and initWaveIndicator or setInitialEnemies should come first.
     */
    public void setStage(Stage stage) {
        this.stage = stage;
        setupUI();
    }
    public void initWaveIndicator(int initalEnemies){
        levelProgressBar = new LevelProgressBar(initalEnemies,directory);
    }

    /**
     * Adds several full-screen tables to the stage, each aligned to a different edge, and places
     * the widgets and the dialogue and display layout in them; does nothing without a stage.
     */
    private void setupUI() {
        if (stage == null) return;
        this.table = new Table();
        table.setFillParent(true);
        stage.addActor(this.table);
        // Table for the wave indicator at the top
        Table topTable = new Table();
        topTable.setFillParent(true);
        stage.addActor(topTable);
        // Wave indicator
        topTable.clear();
        Table bottomTable = new Table();
        bottomTable.setFillParent(true);
        stage.addActor(bottomTable);
        bottomTable.setFillParent(true);
        bottomTable.bottom();
        stage.addActor(bottomTable);
        Table topLeftTable = new Table();
        topLeftTable.setFillParent(true);
        stage.addActor(topLeftTable);
        // initalize dialogueUI
        Texture tex = directory.getEntry("platform-dialogue-box", Texture.class);
        tex.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        Drawable bg = new TextureRegionDrawable(new TextureRegion(tex));
        dialogueTable.setBackground(bg);
        // get the size of the viewport
        float vw = stage.getViewport().getWorldWidth();
        float vh = stage.getViewport().getWorldHeight();
        dialogueTable.setSize(920, 230);
        dialogueTable.setPosition((vw - 920)/2, 10);
        dialogueTable.setVisible(false);



        // Initialize scrap counter on top right corner
        Table scrapTable = new Table();
        stage.addActor(scrapTable);

        if (scrapCounter != null) {
            scrapTable.clear();
            scrapTable.add(scrapCounter.getTable());

            // Get actual viewport dimensions
            float screenWidth = stage.getViewport().getWorldWidth();
            float screenHeight = stage.getViewport().getWorldHeight();

            // Base design on a 720 reference height
            this.refH = 720f;

            // Scale for different screen sizes
            this.scaleRatio = screenHeight / this.refH;

            // Calculate position
            float table_w = this.scrapCounter.getTable().getPrefWidth();
            if (table_w <= 0) table_w = 100;  // fallback if preferred width is not calculated yet

            // Adjust padding based on screen size
            float rightPadding = 20 * this.scaleRatio;
            float topPadding = 20 * this.scaleRatio;

            // Moves the outer scrapTable but measures the counter's own table, so the top-right
            // corner is offset by the counter's size plus padding.
            scrapTable.setPosition(
                    screenWidth - table_w - rightPadding,
                    screenHeight - this.scrapCounter.getTable().getHeight() - topPadding
            );
        }
        // It's important to initialize the stack even if components are null
        // Stack for the stamina meter and the workbench UI
        uiStack = new Stack();

        // Add stamina meter if created
        if (staminaMeter != null) {
            staminaMeter.updateDisplay();
            if (workbenchAvailable){
                uiStack.add(staminaMeter.getTable().padTop(50)); // place stamina meter 50 pixels higher when the workbench is available
            } else {
                uiStack.add(staminaMeter.getTable());
            }
        }

        // The stack sits in the first row of the bottom table, and the hotbar row below it pins
        // the hotbar to the screen bottom.
        bottomTable.add(uiStack);
        // Add hotbar below the stack
        if (hotbar != null) {
            bottomTable.row(); // Move to new row
            bottomTable.add(hotbar.getTable()); // Add hotbar to the layout
            bottomTable.align( Align.bottom); // Latch the hotbar on the bottom
        }

        // Table is half the minimap camera's viewport on each side and centered on the camera
        // position; a camera at (400, 300) with an 800×600 view gives a 400×300 table at (200,
        // 150).
        if (minimap != null) {
            // Table for minimap
            minimapTable = new Table();
            minimapTable.setFillParent(false);

            float offsetX = minimap.getMinimapCamera().position.x - minimap.getMinimapCamera().viewportWidth / 4;
            float offsetY = minimap.getMinimapCamera().position.y - minimap.getMinimapCamera().viewportHeight / 4;
            float minimapWidth = minimap.getMinimapCamera().viewportWidth / 2;
            float minimapHeight = minimap.getMinimapCamera().viewportHeight / 2;

            minimapTable.setSize(minimapWidth, minimapHeight);
            minimapTable.setPosition(offsetX, offsetY);

            stage.addActor(minimapTable);
        }

        // Add lives display in top left corner
        if (livesDisplay != null) {
            livesDisplay.updateDisplay();
            topLeftTable.add(livesDisplay.getTable());
            topLeftTable.align(Align.topLeft).padLeft(5); // move the lives counter closer to the left edge of the screen
        }

        // Add workbench health meter below
        if (workbenchMeter != null) {
            workbenchMeter.updateDisplay();
            topLeftTable.row(); // Move to a new row below lives display
            topLeftTable.add(workbenchMeter.getTable()).padTop(5); // Adjust the padding as needed

        }

        // If initWaveIndicator was not called earlier, the bar is built here with initialEnemies,
        // which is 0 unless setInitialEnemies ran before setStage.
        if (levelProgressBar == null) {
            initWaveIndicator(initialEnemies);
        }
        if (levelProgressBar != null) {
            topTable.clear();
            topTable.add(levelProgressBar.getTable());
            topTable.align(Align.top);
        }

        // layout the dialogueUI
        if (character != null) { // adds the old man's portrait as a table
            // Portrait cell is 230 wide and the right column 682, fitting the 920-wide box with a
            // little room left over.
            dialogueTable.clear();
            dialogueTable.add(character).left().expandX().fillX().size(230, 230);
        }


        Table right = new Table();
        dialogueTable.add(right).width(682).expandY().fillY();

        Table rightTop = new Table();
        // The negative top padding lifts the name row up toward the box's upper edge.
        right.add(rightTop).width(218).padLeft(15).height(50).left().padTop(-20);
        right.row();
        Table rightMiddle = new Table();
        right.add(rightMiddle).width(674).height(100).center();
        right.row();
        Table rightBottom = new Table();
        right.add(rightBottom).width(674).height(50).center();

        if (name != null) { // adds the oldman's name to the right top of the dialogueUI
            name.setWrap(true);
            name.setAlignment(Align.center);
            name.setFontScale(0.4f);
            rightTop.clear();
            rightTop.add(name).width(218).expandY().fillY().row();
        }
        // add message

        if (dialogue != null) {
            dialogue.setWrap(true);
            dialogue.setAlignment(Align.topLeft);
            dialogue.setFontScale(0.4f);
            rightMiddle.add(dialogue).width(600).padTop(15).expandY().fillY().top().left().row();
        }
        if (respond != null) {
            respond.setFontScale(0.5f);
            respond.setAlignment(Align.center);
            rightBottom.clear();
            rightBottom.add(respond).padTop(20).width(600).center();
            // Pulses the continue prompt between full and 30% opacity, each half taking 0.5 s, for
            // a 1 s cycle.
            respond.addAction(
                    Actions.forever(
                            Actions.sequence(
                                    Actions.alpha(1f, 0.5f, Interpolation.sine),
                                    Actions.alpha(0.3f, 0.5f, Interpolation.sine)
                            )
                    )
            );
        }
        // Places the initial display table near the top; at a 720-high viewport y is 50·490/51 ≈
        // 480.4. setDisplay later replaces this table and positions its own.
        displayTable.setSize(920, 230);
        displayTable.setPosition((vw - 920)/2, 50*(vh-230)/51);
        displayTable.setVisible(false);
        stage.addActor(displayTable);
        if (display != null) {
            display.setWrap(true);
            display.setAlignment(Align.center);
            display.setFontScale(0.5f);

            displayTable.clear();
            displayTable.add(display).expandX().fillX();
            // Bobs the label up by amplitude and back over cycleTime, so the net drift per cycle
            // is zero.
            display.addAction(
                    Actions.forever(
                            Actions.sequence(
                                    Actions.moveBy(0,amplitude,cycleTime/2,Interpolation.sine),
                                    Actions.moveBy(0,-amplitude,cycleTime/2,Interpolation.sine)
                            )
                    )
            );
        }

    }

    /**
     * Records where each widget sits so animateUIElements can return it there. For the hotbar and
     * the scrap counter it records the parent table, because those parents are what update moves
     * off-screen.
     */
    private void storeOriginalPositions() {
        if (livesDisplay != null) {
            livesTableOrigX = livesDisplay.getTable().getX();
            livesTableOrigY = livesDisplay.getTable().getY();
        }
        if (levelProgressBar != null) {
            waveTableOrigX = levelProgressBar.getTable().getX();
            waveTableOrigY = levelProgressBar.getTable().getY();
        }
        if (hotbar != null) {
            Actor tableParent = hotbar.getTable().getParent();
            if (tableParent != null) {
                hotbarTableOrigX = tableParent.getX();
                hotbarTableOrigY = tableParent.getY();
            }
        }
        if (workbenchMeter != null) {
            workbenchMeterOrigX = workbenchMeter.getTable().getX();
            workbenchMeterOrigY = workbenchMeter.getTable().getY();
        }
        if (minimapTable != null) {
            minimapTableOrigX = minimapTable.getX();
            minimapTableOrigY = minimapTable.getY();
        }
        if (scrapCounter != null) {
            Actor tableParent = scrapCounter.getTable().getParent();
            if (tableParent != null) {
                scrapTableOrigX = tableParent.getX();
                scrapTableOrigY = tableParent.getY();
            }
        }

        // Marks the positions as captured, so update moves to the slide-back step on its next
        // call.
        hasStoredPositions = true;
    }
    /**
     * Slides each widget to its stored position over 0.5 s with pow2Out easing after a 0.3 s
     * delay, or 0.4 s for the progress bar. Clearing actions first stops any earlier move from
     * fighting the new one.
     */
    public void animateUIElements() {
        float duration = 0.5f;

        // Animate lives display
        if (livesDisplay != null) {
            Table livesTab = livesDisplay.getTable();
            livesTab.clearActions(); // Clear any existing actions

            SequenceAction sequence = Actions.sequence(
                    Actions.delay(0.3f),
                    Actions.moveTo(livesTableOrigX, livesTableOrigY, duration, Interpolation.pow2Out)
            );
            livesTab.addAction(sequence);
        }

        // Animate workbench meter
        if (workbenchMeter != null) {
            Table workbenchTab = workbenchMeter.getTable();
            workbenchTab.clearActions(); // Clear any existing actions

            SequenceAction sequence = Actions.sequence(
                    Actions.delay(0.3f), // Slight delay
                    Actions.moveTo(workbenchMeterOrigX, workbenchMeterOrigY, duration, Interpolation.pow2Out)
            );
            workbenchTab.addAction(sequence);
        }

        // Animate level progress bar
        if (levelProgressBar != null) {
            Table waveTab = levelProgressBar.getTable();
            waveTab.clearActions(); // Clear any existing actions

            SequenceAction sequence = Actions.sequence(
                    Actions.delay(0.4f), // Wave indicator after other elements
                    Actions.moveTo(waveTableOrigX, waveTableOrigY, duration, Interpolation.pow2Out)
            );
            waveTab.addAction(sequence);
        }

        // Animate hotbar
        if (hotbar != null) {
            // Animates the hotbar's parent, matching what storeOriginalPositions recorded and what
            // update pushed below the screen.
            Actor hotbarTab = hotbar.getTable().getParent();
            if (hotbarTab != null) {
                hotbarTab.clearActions(); // Clear any existing actions

                Actor tableToAnimate = hotbarTab;

                SequenceAction sequence = Actions.sequence(
                        Actions.delay(0.3f), // Slight delay
                        Actions.moveTo(hotbarTableOrigX, hotbarTableOrigY, duration, Interpolation.pow2Out)
                );

                tableToAnimate.addAction(sequence);
            }
        }

        // Animate scrap counter
        if (scrapCounter != null) {
            Actor scrapTab = scrapCounter.getTable().getParent();
            if (scrapTab != null) {
                scrapTab.clearActions(); // Clear any existing actions

                Actor tableToAnimate = scrapTab;

                SequenceAction sequence = Actions.sequence(
                        Actions.delay(0.3f), // Slight delay
                        Actions.moveTo(scrapTableOrigX, scrapTableOrigY, duration, Interpolation.pow2Out)
                );

                tableToAnimate.addAction(sequence);
            }
        }

        // Animate minimap
        if (minimapTable != null) {
            minimapTable.clearActions(); // Clear any existing actions

            SequenceAction sequence = Actions.sequence(
                    Actions.delay(0.3f), // Slight delay
                    Actions.moveTo(minimapTableOrigX, minimapTableOrigY, duration, Interpolation.pow2Out)
            );
            minimapTable.addAction(sequence);
        }
    }
    /**
     * Eases from 0 to 1 along half a cosine wave: apply(0) = 0, apply(0.5) = 0.5 and apply(1) = (1
     * − cos π)/2 = 1.
     */
    public static final Interpolation sine = new Interpolation() {

		@Override
		public float apply (float a) {
			return (1 - MathUtils.cos(a * (float)Math.PI)) / 2;
		}
	};

    /**
     * Call after setStage; scene2d draws actors in the order they were added, so adding the
     * dialogue box last puts it above the tables added before it.
     */
    public void initDialogueUI() {
        stage.addActor(dialogueTable);
    }
    public Hotbar getHotbar() {
        return hotbar;
    }
    public Minimap getMinimap() {
        return minimap;
    }
    public WorkbenchMeter getWorkbenchMeter() {
        return workbenchMeter;
    }
    public LivesDisplay getLivesDisplay() {
        return livesDisplay;
    }
    /**
     * Requires initWorkbenchUI to have run; the key-label pass runs right after the panel update,
     * as its own doc asks.
     */
    public void updateWorkbenchUI() {
        workbenchUI.updateWorkbenchUI();

        processWorkbenchKeyLabels(workbenchUI);
    }
    /**
     * Passes the count straight to the counter; requires the constructor-built counter.
     */
    public void updateScrapCounter(int count) {
        scrapCounter.updateScrapCounter(count);
    }
    public void updateWorkbenchMeter(float health) {
        workbenchMeter.setCurrentHealth(health);
    }
    /**
     * Hides the stamina meter while the workbench panel is open. Otherwise, while stamina is
     * available, alpha drops by 0.05 per call down to 0, so a full meter fades out in 20 calls.
     * Without stamina it is opaque, and exhaustion forces 0.5. Because alpha is stored, a fade
     * that follows exhaustion starts at 0.45.
     */
    public void updateStaminaMeter(float stamina, boolean hasStamina, boolean staminaExhausted) {
        boolean workbenchUIVisible = workbenchUI != null && workbenchUI.isVisible();
        staminaMeter.getTable().setVisible(workbenchUIVisible?false:true);

        // if workbench is visible, stamina bar just needs to be hidden, don't do anything else
        if(workbenchUIVisible){
            return;
        }

        // fades stamina bar out
        Color c = staminaMeter.getTable().getColor();
        c.a = hasStamina? Math.max(alpha - 0.05f, 0f): 1f;

        if (staminaExhausted) {
            // When stamina is exhausted, only make it 50% visible
            c.a = 0.5f;
        }

        staminaMeter.getTable().setColor(c);
        alpha = c.a;
        staminaMeter.setCurrentStamina(stamina);

    }
    /**
     * Resets the range from initialEnemies on every call before showing deadEnemies; requires the
     * progress bar to exist.
     */
    public void updateWaveDisplay() {
        // Update wave indicator
        levelProgressBar.getWaveIndicator().setRange(0, initialEnemies);
        levelProgressBar.updateDisplay(getDeadEnemies());
    }
    /**
     * Each frame, selects the slot chosen by input and puts the blueprint of any pressed item key
     * into it; if several item keys fire in one call, the later checks overwrite earlier ones, so
     * ballista wins.
     */
    public void updateHotbar(InputController input, Map<Class<? extends Placeable>, Placeable> blueprints) {
        if (hotbar == null) return;

        int selected = input.getSelectedSlot();
        hotbar.setSelect(selected);

        if(input.isTorchPressed()) {
            hotbar.setItem(selected,blueprints.get(Torch.class));
        }
        if(input.isSpikePressed()) {
            hotbar.setItem(selected,blueprints.get(Spike.class));
        }
        if(input.isBombPressed()) {
            hotbar.setItem(selected,blueprints.get(Bomb.class));
        }
        if(input.isBallistaPressed()) {
            hotbar.setItem(selected,blueprints.get(Ballista.class));
        }

    }
    /**
     * Only a slot index from 0 up to the hotbar size and a non-null workbench selection lead to a
     * change; anything else is ignored.
     */
    public void handleItemSwap(int selectedHotbarSlot) {
        Placeable selectedItem = workbenchUI.getSelectedItem();
        if (selectedItem != null && selectedHotbarSlot >= 0 && selectedHotbarSlot < hotbar.getNumItems()) {
            hotbar.setItem(selectedHotbarSlot,selectedItem);
        }
    }

    /**
     * Either being near the workbench or near a trap opens the panel and hides the stamina meter,
     * which takes its place in the stack; leaving both closes it and shows the meter again. The
     * trap state is passed on before deciding.
     */
    public void updateWorkbenchVisibility(boolean nearWorkbench, boolean nearTrap, Trap nearestTrap) {
        // Set the trap state
        workbenchUI.setNearTrap(nearTrap);
        workbenchUI.setNearestTrap(nearestTrap);

        if (nearWorkbench || nearTrap) {
            workbenchUI.show();

            if (staminaMeter != null) {
                staminaMeter.getTable().setVisible(false);
            }

            processWorkbenchKeyLabels(workbenchUI);
        } else {
            workbenchUI.hide();

            if (staminaMeter != null) {
                staminaMeter.getTable().setVisible(true);
            }
        }
    }
    /**
     * Processes key labels in the WorkbenchUI and replaces them with key image plus text
     * Call this paired with any workbenchUI.updateWorkbenchUI()
     */
    public void processWorkbenchKeyLabels(WorkbenchUI workbenchUI) {
        // Without a panel or its table there is no label to rewrite.
        if (workbenchUI == null || workbenchUI.getFinalTable() == null) {
            return;
        }

        // Find the message label in the workbench UI
        Label messageLabel = null;
        // Only the first direct Label child of the panel's table is checked.
        for (Actor child : workbenchUI.getFinalTable().getChildren()) {
            if (child instanceof Label) {
                messageLabel = (Label) child;
                break;
            }
        }

        if (messageLabel == null) {
            return;
        }

        // Check if label text starts with KEY_IMAGE:
        String labelText = messageLabel.getText().toString();
        // Expected text is "KEY_IMAGE:<key>:<rest>"; a split limit of 3 keeps any colons inside
        // the rest. "KEY_IMAGE:E:to craft" gives key E, which has no texture, so "[E]" is shown
        // between "Press " and "to craft".
        if (labelText.startsWith("KEY_IMAGE:")) {
            String[] parts = labelText.split(":", 3);
            if (parts.length == 3) {
                String keyName = parts[1];
                String remainingText = parts[2];

                // Calculate scaled sizes based on viewport height
                float viewportWidth = stage.getViewport().getWorldWidth();
                float viewportHeight = stage.getViewport().getWorldHeight();
                float refHeight = 720f; // Reference height for scaling
                // Sizes scale with viewport height over 720: at 720 the font scale is 0.33, normal
                // keys 40, SPACE 200, and ESCAPE, TAB, SHIFT and MOUSE1 120 (0.6 of SPACE).
                float fontSize = 0.33f * (viewportHeight / refHeight);
                float keyImageSize = 40f * (viewportHeight / refHeight); // Standard key width
                float spaceKeyWidth = 200f * (viewportHeight / refHeight); // Space bar width
                float padding = 5f * (viewportHeight / refHeight);

                // Removing the source label means a repeat call does not find this prefix on it
                // again.
                messageLabel.remove();

                // Create a table for the message
                Table keyTable = new Table();

                // Add the "Press" text with scaled font
                Label pressLabel = new Label("Press ", messageLabel.getStyle());
                pressLabel.setFontScale(fontSize);
                keyTable.add(pressLabel);

                // Add the key image, sized by key type
                if (keycapTextures.containsKey(keyName)) {
                    Image keyImage = new Image(keycapTextures.get(keyName));
                    keyImage.setScaling(Scaling.fit);

                    if (keyName.equals("SPACE")) {
                        keyTable.add(keyImage).size(spaceKeyWidth).padLeft(padding).padRight(padding);
                    } else if (keyName.equals("ESCAPE") || keyName.equals("TAB") ||
                        keyName.equals("SHIFT") || keyName.equals("MOUSE1")) {
                        keyTable.add(keyImage).size(spaceKeyWidth * 0.6f).padLeft(padding).padRight(padding);
                    } else {
                        keyTable.add(keyImage).size(keyImageSize).padLeft(padding).padRight(padding);
                    }
                } else {
                    Label keyLabel = new Label("[" + keyName + "]", messageLabel.getStyle());
                    keyLabel.setFontScale(fontSize);
                    keyTable.add(keyLabel).padLeft(padding).padRight(padding);
                }

                // Add the rest of the text
                Label restOfMessage = new Label(remainingText, messageLabel.getStyle());
                restOfMessage.setFontScale(fontSize);
                keyTable.add(restOfMessage);

                // Add the styled message back to the UI
                workbenchUI.getFinalTable().add(keyTable).padBottom(10).center().row();
            }
        }
    }

    /**
     * Drives the HUD intro and the minimap. The first call with a stage acts the stage once,
     * stores positions and parks widgets off-screen: lives and workbench meter 1.5 widths past the
     * left edge, progress bar above the top, minimap and scrap counter past the right edge, and
     * the hotbar three heights below. The second call starts the slide-back once. The minimap
     * updates on every call.
     */
    public void update(float delta) {
        if (stage != null) {
            if (!hasStoredPositions) {
                // Positions are read from the actors as they stand after this act call.
                stage.act(delta);
                storeOriginalPositions();

                if (livesDisplay != null) {
                    livesDisplay.getTable().setX(-livesDisplay.getTable().getWidth()*1.5f);
                }
                if (levelProgressBar != null) {
                    levelProgressBar.getTable().setY(stage.getViewport().getWorldHeight() + levelProgressBar.getTable().getHeight());
                }
                if (workbenchMeter != null) {
                    workbenchMeter.getTable().setX(-workbenchMeter.getTable().getWidth()*1.5f);
                }
                if (workbenchMeter != null) {
                    workbenchMeter.getTable().setX(-workbenchMeter.getTable().getWidth()*1.5f);
                }
                if (minimapTable != null) {
                    minimapTable.setX(stage.getViewport().getWorldWidth() + minimapTable.getWidth()*1.5f);
                    // Keeps the minimap at its stored height so it slides in horizontally only.
                    minimapTable.setY(minimapTableOrigY);
                }
                if (scrapCounter != null) {
                    Actor tableParent = scrapCounter.getTable().getParent();
                    if (tableParent != null) {
                        tableParent.setX(stage.getViewport().getWorldWidth() + scrapCounter.getTable().getWidth());
                    }
                }
                if (hotbar != null) {
                    Actor tableParent = hotbar.getTable().getParent();
                    if (tableParent != null) {
                        tableParent.setY(-hotbar.getTable().getHeight() * 3);
                    }
                }
            } else {
                if (!hasAnimatedUI) {
                    animateUIElements();
                    hasAnimatedUI = true;
                }
            }
        }

        if (minimap != null){

            boolean oldEnlargedState = minimap.isMinimapEnlarged();
            minimap.update();

            // If minimap enlarged state changed, update minimap table
            if (oldEnlargedState != minimap.isMinimapEnlarged()) {
                updateMinimapTable();
            }
        }
    }
    /**
     * Uses the same half-viewport geometry as setupUI and stores the result as the new resting
     * spot, so later intro animations target the updated place.
     */
    public void updateMinimapTable() {
        if (minimap != null && minimapTable != null) {
            OrthographicCamera activeCamera = minimap.getMinimapCamera();
            float offsetX = activeCamera.position.x - activeCamera.viewportWidth / 4;
            float offsetY = activeCamera.position.y - activeCamera.viewportHeight / 4;
            float minimapWidth = activeCamera.viewportWidth / 2;
            float minimapHeight = activeCamera.viewportHeight / 2;

            minimapTable.setSize(minimapWidth, minimapHeight);
            minimapTable.setPosition(offsetX, offsetY);

            minimapTableOrigX = minimapTable.getX();
            minimapTableOrigY = minimapTable.getY();
        }
    }

    /**
     * Starts a dialogue unless one is still unfinished. Copying into a LinkedList makes the queue
     * removable, which the fixed-size list from Arrays.asList is not. A task every 0.05 s reveals
     * one more character and plays the talk sound, so a 40-character line takes about 2 s. With an
     * empty array the box shows, and messageComplete stays true.
     */
    public void setDialogue(Texture character, String name, String[] inputText) {
        if (!messageComplete) {
            return;
        }
        character.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        Drawable character_tex = new TextureRegionDrawable(new TextureRegion(character));
        this.character.setDrawable(character_tex);
        this.name.setText(name);
        dialogueTable.setVisible(true);
        messages = new LinkedList<String>(Arrays.asList(inputText));
        if (messages.peek() != null) {
            messageComplete = false;
            String message = messages.peek();
            typing = true;
            Timer.schedule(new Timer.Task() {
                // Each scheduled task keeps its own character count, so a new task always types
                // from the start.
                int index = 0;
                @Override
                public void run() {
                    if (index < message.length() && typing) {
                        playTalk();
                        dialogue.setText(message.substring(0, ++index));
                    } else {
                        typing = false;
                        // The message leaves the queue only here, so while typing it is still the
                        // head that addressDialogue can show in full.
                        messages.poll();
                        cancel();
                    }
                }
            }, 0f, 0.05f);

        }
    }
    /**
     * Handles the continue key in three cases. While typing, it stops the task and shows the whole
     * head message. When idle with messages left, it types the next one. With the queue empty, it
     * clears and hides the box and marks the dialogue complete. A skipped message is dequeued on
     * the task's next tick, up to 0.05 s later.
     */
    public void addressDialogue() {
        if (messages == null) {
            return;
        }
        if (messages.peek() != null) {
            messageComplete = false;
            if (typing) {
                typing = false;
                playTalk();
                dialogue.setText(messages.peek());
            } else {
                String message = messages.peek();
                typing = true;
                Timer.schedule(new Timer.Task() {
                    int index = 0;
                    @Override
                    public void run() {
                        if (index < message.length() && typing) {
                            playTalk();
                            dialogue.setText(message.substring(0, ++index));
                        } else {
                            typing = false;
                            messages.poll();
                            cancel();

                        }
                    }
                }, 0f, 0.05f);

            }
        } else {
            messageComplete = true;
            dialogue.setText("");
            dialogueTable.setVisible(false);
        }
    }
    /**
     * Records the text and flags so resize can rebuild the display, and discards the old table and
     * its actions. The new table is min(920, 0.8·vw) wide and 230·vh/720 high, placed at 0.7·vh;
     * at 1280×720 that is 920×230 at (180, 504). The text is then laid out by one of four tag
     * branches.
     */
    public void setDisplay(String text) {
        currentDisplayText = text;
        displayShouldBeVisible = true; // Flag that we want the display to be shown
        displayDismissalScheduled = false;
        // Remove the old display table, then create a new one
        if (displayTable != null && displayTable.hasParent()) {
            displayTable.clearActions();
            displayTable.remove();
        }
        // A fresh table each call ensures no earlier slide or dismissal action carries over.
        displayTable = new Table();

        // Set up the table dimensions
        float vw = stage.getViewport().getWorldWidth();
        float vh = stage.getViewport().getWorldHeight();
        float tableWidth = Math.min(920, vw * 0.8f);
        float tableHeight = 230 * (vh / 720f); // Scale height based on viewport
        displayTable.setSize(tableWidth, tableHeight);

        // Position it in the middle-upper part of the screen
        displayTable.setPosition(
            (vw - tableWidth) / 2,
            vh * 0.7f
        );
        stage.addActor(displayTable);

        // Create a consistent layout for text and keycaps
        Table contentTable = new Table();

        // Define base UI element sizes relative to viewport height
        float scaledFontSize = 0.5f * (vh / 720f);
        float keySize = 40 * (vh / 720f);
        float spaceSize = 200 * (vh / 720f);
        float keyPadding = 5 * (vh / 720f);

        // Handle LAYOUT tag for WASD
        if (text.contains("{KEY_SHIFT}") && text.contains("{LAYOUT_WASD}")) {
            // Process the text tag by tag
            int index = 0;
            Table textRow = new Table();

            StringBuilder currentTextChunk = new StringBuilder();

            while (index < text.length()) {
                // Look for the next tag
                int keyTagStart = text.indexOf("{KEY_", index);
                int layoutTagStart = text.indexOf("{LAYOUT_WASD}", index);

                // Determine which tag comes first (or if we're at the end)
                int nextTagStart;
                boolean isKeyTag = false;
                boolean isLayoutTag = false;

                // With no tags left, the rest of the text is buffered and written out after the
                // loop.
                if (keyTagStart == -1 && layoutTagStart == -1) {
                    // No more tags
                    currentTextChunk.append(text.substring(index));
                    break;
                } else if (keyTagStart == -1) {
                    // Only layout tag remains
                    nextTagStart = layoutTagStart;
                    isLayoutTag = true;
                } else if (layoutTagStart == -1) {
                    // Only key tag remains
                    nextTagStart = keyTagStart;
                    isKeyTag = true;
                } else {
                    // Both types of tags remain, use the earlier one
                    if (keyTagStart < layoutTagStart) {
                        nextTagStart = keyTagStart;
                        isKeyTag = true;
                    } else {
                        nextTagStart = layoutTagStart;
                        isLayoutTag = true;
                    }
                }

                // If we have a tag to process
                if (nextTagStart != -1) {
                    // Add any accumulated text before this tag
                    if (nextTagStart > index) {
                        // Text up to the tag is flushed as its own label, so labels and key images
                        // keep their order in the row.
                        currentTextChunk.append(text.substring(index, nextTagStart));
                    }

                    // Create a label for any accumulated text
                    if (currentTextChunk.length() > 0) {
                        Label textLabel = new Label(currentTextChunk.toString(), display.getStyle());
                        textLabel.setFontScale(scaledFontSize);
                        textRow.add(textLabel).left();
                        currentTextChunk.setLength(0);
                    }

                    // Handle the tag
                    if (isKeyTag) {
                        // Find the end of the key tag
                        int tagEnd = text.indexOf("}", nextTagStart);
                        // An unterminated key tag is kept as literal text and ends the scan.
                        if (tagEnd == -1) {
                            // Invalid tag, append the rest and break
                            currentTextChunk.append(text.substring(nextTagStart));
                            break;
                        }

                        // Skipping five characters drops "{KEY_"; "{KEY_SHIFT}" yields SHIFT.
                        String keyName = text.substring(nextTagStart + 5, tagEnd); // Skip the "{KEY_" part

                        if (keycapTextures.containsKey(keyName)) {
                            Image keyImage = new Image(keycapTextures.get(keyName));
                            keyImage.setScaling(Scaling.fit);
                            // SPACE is drawn at full wide size, the four long keys at 0.6 of it,
                            // and the rest at the standard key size.
                            if (keyName.equals("SPACE")) {
                                textRow.add(keyImage).size(spaceSize).padLeft(keyPadding).padRight(keyPadding);
                            } else if (keyName.equals("ESCAPE") || keyName.equals("TAB") ||
                                keyName.equals("SHIFT") || keyName.equals("MOUSE1")) {
                                textRow.add(keyImage).size(spaceSize * 0.6f).padLeft(keyPadding).padRight(keyPadding);
                            } else {
                                textRow.add(keyImage).size(keySize).padLeft(keyPadding).padRight(keyPadding);
                            }
                        } else {
                            Label keyLabel = new Label("[" + keyName + "]", display.getStyle());
                            keyLabel.setFontScale(scaledFontSize);
                            textRow.add(keyLabel).padLeft(keyPadding).padRight(keyPadding);
                        }

                        // Resumes scanning just after the closing brace.
                        index = tagEnd + 1; // Move past the tag
                    } else if (isLayoutTag && nextTagStart == text.indexOf("{LAYOUT_WASD}", index)) {
                        // Handle WASD layout
                        Table wasdLayout = new Table();

                        // W key
                        Table wRow = new Table();
                        // W sits alone on top with a small scaled gap, and A, S, D sit below it,
                        // giving the usual arrow-cluster shape.
                        Image wKey = new Image(keycapTextures.get("W"));
                        wKey.setScaling(Scaling.fit);
                        wRow.add(wKey).size(keySize).padBottom(2 * (vh / 720f));
                        wasdLayout.add(wRow).row();

                        // A S D row
                        Table asdRow = new Table();
                        Image aKey = new Image(keycapTextures.get("A"));
                        Image sKey = new Image(keycapTextures.get("S"));
                        Image dKey = new Image(keycapTextures.get("D"));

                        aKey.setScaling(Scaling.fit);
                        sKey.setScaling(Scaling.fit);
                        dKey.setScaling(Scaling.fit);

                        asdRow.add(aKey).size(keySize);
                        asdRow.add(sKey).size(keySize);
                        asdRow.add(dKey).size(keySize);

                        wasdLayout.add(asdRow);
                        textRow.add(wasdLayout).padLeft(keyPadding).padRight(keyPadding);

                        // Skips the whole layout tag so the scan resumes after it.
                        index = layoutTagStart + "{LAYOUT_WASD}".length(); // Move past the tag
                    }
                }
            }

            // Add any remaining text
            if (currentTextChunk.length() > 0) {
                Label textLabel = new Label(currentTextChunk.toString(), display.getStyle());
                textLabel.setFontScale(scaledFontSize);
                textRow.add(textLabel).left();
            }

            contentTable.add(textRow).expandX().fillX();
        }
        // Regular layout analysis for single WASD
        else if (text.contains("{LAYOUT_WASD}")) {
            // Get the text before and after the tag
            String[] parts = text.split("\\{LAYOUT_WASD\\}");
            Table textRow = new Table();

            // Add text before the layout
            if (parts.length > 0 && !parts[0].isEmpty()) {
                Label beforeLabel = new Label(parts[0], display.getStyle());
                beforeLabel.setFontScale(scaledFontSize);
                textRow.add(beforeLabel).left();
            }

            // Create the WASD layout
            Table wasdLayout = new Table();

            // W key
            Table wRow = new Table();
            Image wKey = new Image(keycapTextures.get("W"));
            wKey.setScaling(Scaling.fit);
            wRow.add(wKey).size(keySize).padBottom(2 * (vh / 720f));
            wasdLayout.add(wRow).row();

            // A S D row
            Table asdRow = new Table();
            Image aKey = new Image(keycapTextures.get("A"));
            Image sKey = new Image(keycapTextures.get("S"));
            Image dKey = new Image(keycapTextures.get("D"));

            aKey.setScaling(Scaling.fit);
            sKey.setScaling(Scaling.fit);
            dKey.setScaling(Scaling.fit);

            asdRow.add(aKey).size(keySize);
            asdRow.add(sKey).size(keySize);
            asdRow.add(dKey).size(keySize);

            wasdLayout.add(asdRow);
            textRow.add(wasdLayout).padLeft(keyPadding).padRight(keyPadding);

            // Add text after the layout (if any)
            if (parts.length > 1 && !parts[1].isEmpty()) {
                Label afterLabel = new Label(parts[1], display.getStyle());
                afterLabel.setFontScale(scaledFontSize);
                textRow.add(afterLabel).left();
            }

            contentTable.add(textRow).expandX().fillX();
        }
        // Process regular text with key tags
        else if (text.contains("{KEY_")) {
            // Split by KEY_ tags while keeping the tags
            int index = 0;

            StringBuilder currentText = new StringBuilder();

            while (index < text.length()) {
                // Look for the next KEY_ tag
                int keyTagStart = text.indexOf("{KEY_", index);

                if (keyTagStart == -1) {
                    // No more tags, just add the remaining text
                    currentText.append(text.substring(index));
                    break;
                }

                // Add text before the tag
                if (keyTagStart > index) {
                    currentText.append(text.substring(index, keyTagStart));
                }

                // Add any accumulated text
                if (currentText.length() > 0) {
                    Label textLabel = new Label(currentText.toString(), display.getStyle());
                    textLabel.setFontScale(scaledFontSize);
                    contentTable.add(textLabel).left();
                    currentText.setLength(0);
                }

                // Find the end of the tag
                int tagEnd = text.indexOf("}", keyTagStart);
                // Same fallback as above: a key tag with no closing brace becomes literal text and
                // the scan stops.
                if (tagEnd == -1) {
                    // Invalid tag, add it as regular text and stop
                    currentText.append(text.substring(keyTagStart));
                    break;
                }

                // Extract and process the key
                String keyName = text.substring(keyTagStart + 5, tagEnd); // Skip the "{KEY_" part

                if (keycapTextures.containsKey(keyName)) {
                    Image keyImage = new Image(keycapTextures.get(keyName));
                    keyImage.setScaling(Scaling.fit);

                    // Different handling for different key types
                    if (keyName.equals("SPACE")) {
                        contentTable.add(keyImage).size(spaceSize).padLeft(keyPadding).padRight(keyPadding);
                    } else if (keyName.equals("ESCAPE") || keyName.equals("TAB") ||
                        keyName.equals("SHIFT") || keyName.equals("MOUSE1")) {
                        contentTable.add(keyImage).size(spaceSize * 0.6f).padLeft(keyPadding).padRight(keyPadding);
                    } else {
                        contentTable.add(keyImage).size(keySize).padLeft(keyPadding).padRight(keyPadding);
                    }
                } else {
                    // No texture found, display as text
                    Label keyLabel = new Label("[" + keyName + "]", display.getStyle());
                    keyLabel.setFontScale(scaledFontSize);
                    contentTable.add(keyLabel).padLeft(keyPadding).padRight(keyPadding);
                }

                // Move index past the tag
                index = tagEnd + 1;
            }

            // Add any remaining text
            if (currentText.length() > 0) {
                Label textLabel = new Label(currentText.toString(), display.getStyle());
                textLabel.setFontScale(scaledFontSize);
                contentTable.add(textLabel).left();
            }
        }
        // Simple text with different styles based on content
        else {
            // Just a normal text message without any keycaps
            Label textLabel = new Label(text, display.getStyle());
            textLabel.setFontScale(scaledFontSize);
            contentTable.add(textLabel).left();
        }

        // Add content to display table
        displayTable.clear();
        displayTable.add(contentTable).expandX().fillX();

        // Set up bobbing animation parameters
        amplitude = 5.0f * (vh / 720f);

        // Start with the display above its target position
        float targetY = displayTable.getY();
        displayTable.setY(targetY+0.3f*vh); // Start above the target by 0.3*height

        // Calculate where it should end (back at around 70% of screen height)
        float endY = displayTable.getY() - 0.3f*vh;

        // Make it visible and animate it sliding down into place
        displayTable.setVisible(true);
        // The slide runs on displayTable and the bob on contentTable, so the two motions add up
        // instead of replacing each other.
        displayTable.addAction(Actions.sequence(
            Actions.moveTo(displayTable.getX(), endY, 0.5f, Interpolation.pow2Out), // Slide down
            Actions.run(() -> {
                // After arriving, start the bobbing animation
                contentTable.addAction(Actions.forever(
                    Actions.sequence(
                        Actions.moveBy(0, amplitude, cycleTime / 2, Interpolation.sine),
                        Actions.moveBy(0, -amplitude, cycleTime / 2, Interpolation.sine)
                    )
                ));
                // displayReady turns false only when the slide-in ends, so isDisplayReady still
                // reports true during the first 0.5 s.
                displayReady = false; // mark message as busy
            })
        ));
    }
    /**
     * Set while a dismissal is pending; resize reads it so a rebuilt display can be dismissed
     * again.
     */
    private boolean displayDismissalScheduled = false;
    /**
     * Stops the slide and bob on the table and its children, waits delayDuration, slides up by
     * 0.3·vh over 0.5 s with pow2In, then removes the table and resets the flags. With a 1 s delay
     * the display is gone after 1.5 s; with no display attached it only marks the display ready.
     */
    public void addressDisplay(float delayDuration) {
        // Mark that dismissal has been scheduled
        displayDismissalScheduled = true;
        if (displayTable != null && displayTable.hasParent()) {
            // Store current position
            float currentX = displayTable.getX();
            float currentY = displayTable.getY();

            // Calculate target position (off-screen upward)
            float vh = stage.getViewport().getWorldHeight();
            float offScreenDistance = vh * 0.3f;

            // Clear any existing actions
            displayTable.clearActions();
            for (Actor child : displayTable.getChildren()) {
                child.clearActions();
            }

            // Create sequence: move up after delay, then remove
            displayTable.addAction(Actions.sequence(
                Actions.delay(delayDuration),
                Actions.moveTo(currentX, currentY + offScreenDistance, 0.5f, Interpolation.pow2In),
                Actions.run(() -> {
                    displayTable.remove();
                    displayReady = true;
                    displayShouldBeVisible = false;
                    displayDismissalScheduled = false;
                })
            ));
        } else {
            // If no display exists, make sure it's ready
            displayReady = true;
        }
    }
    /**
     * Same dismissal as the overload, but with a fixed 1.5 s wait, so removal happens 2 s after
     * the call.
     */
    public void addressDisplay() {
        // Mark that dismissal has been scheduled
        displayDismissalScheduled = true;
        if (displayTable != null && displayTable.hasParent()) {
            // Store current position
            float currentX = displayTable.getX();
            float currentY = displayTable.getY();

            // Calculate target position (off-screen upward)
            float vh = stage.getViewport().getWorldHeight();
            float offScreenDistance = vh * 0.3f;

            // Clear any existing actions
            displayTable.clearActions();
            for (Actor child : displayTable.getChildren()) {
                child.clearActions();
            }

            // Create sequence: move up after delay, then remove
            displayTable.addAction(Actions.sequence(
                Actions.delay(1.5f),
                Actions.moveTo(currentX, currentY + offScreenDistance, 0.5f, Interpolation.pow2In),
                Actions.run(() -> {
                    displayTable.remove();
                    displayReady = true;
                    displayShouldBeVisible = false;
                    displayDismissalScheduled = false;
                })
            ));
        } else {
            // If no display exists, make sure it's ready
            displayReady = true;
        }
    }
    public WorkbenchUI getWorkbenchUI() {
        return workbenchUI;
    }
    /**
     * Requires the hotbar, lives display and progress bar to exist. It refills the hotbar from the
     * bit string and clears both text overlays. The dead-enemy count is left alone; resetProgress
     * handles that.
     */
    public void reset(Map<Class<? extends Placeable>, Placeable> blueprints) {
        // Reset all components
        hotbar.reset();
        livesDisplay.reset();
        levelProgressBar.reset();
        // Get required JSON values
        JsonValue constants = directory.getEntry("platform-constants", JsonValue.class);

        // Recreate the hotbar items
        initializeHotbarSlots(blueprints, constants);

        // Both helpers hide their tables; the flags are then forced back so a new dialogue or
        // display can start at once.
        removeDisplay();
        removeMessage();
        messageComplete = true;
        displayReady = true;
    }
    public void resetProgress() {
        setDeadEnemies(0);
        levelProgressBar.reset();
    }
    /**
     * Empties the queue but leaves the box's visibility and messageComplete unchanged.
     */
    public void resetMessages() {
        if (messages != null) {
            messages.clear();
        }
    }
    /**
     * Re-centers the dialogue box and drops the current display table. It repositions the scrap
     * counter with size-scaled padding and asks each widget to relayout for the new size. A
     * display that should stay visible is rebuilt after 0.1 s.
     */
    public void resize() {
        // need to reset the position of dialogueUI
        float vw = stage.getViewport().getWorldWidth();
        float vh = stage.getViewport().getWorldHeight();
        // Zero sizes are replaced by 1 so the divisions below do not divide by zero.
        if (vw == 0) {vw = 1;} // catch division by zero
        if (vh == 0) {vh = 1;} // catch division by zero
        dialogueTable.setPosition((vw - 920)/2, 10);

        if (displayTable != null && displayTable.hasParent()) {

            // Clear any existing actions from the display table and its children
            displayTable.clearActions();
            // make sure each child is not null before clearing its actions
            for(Actor actor : displayTable.getChildren()) {
                if(actor != null){
                    actor.clearActions();
                }
            }

            // Remove the display table from the stage
            displayTable.remove();
        }
        // The padding here is 80 and 12 scaled units, so at 1080 height the scrap counter sits 120
        // from the right and 18 from the top.
        float refH = 720f;
        scaleRatio = vh / refH;
        if (scrapCounter != null) {
            Actor tableParent = scrapCounter.getTable().getParent();
            if (tableParent != null) {
                // Adjust padding based on screen size
                float rightPadding = 80 * scaleRatio;
                float topPadding = 12 * scaleRatio;

                tableParent.setPosition(
                    vw - tableParent.getWidth() - rightPadding,
                    vh - tableParent.getHeight() - topPadding
                );

                // Updated so an intro slide that has not run yet targets the resized position.
                scrapTableOrigX = tableParent.getX();
                scrapTableOrigY = tableParent.getY();
            }
        }

        // Add resize handling for UI components
        if (livesDisplay != null) {
            livesDisplay.updateLayoutfForScreen(vw, vh);
            livesDisplay.updateDisplay();
        }

        if (workbenchMeter != null) {

            workbenchMeter.updateLayoutfForScreen(vw, vh);
            workbenchMeter.updateDisplay();
        }

        if (staminaMeter != null) {
            staminaMeter.updateLayoutfForScreen(vw, vh);
            staminaMeter.updateDisplay();
        }

        if (hotbar != null) {
            // Adjust hotbar position
            Table bottomTable = (Table) hotbar.getTable().getParent();
            if (bottomTable != null) {
                bottomTable.bottom();
                bottomTable.align(Align.bottom);

                // Force layout recalculation
                bottomTable.invalidate();
                bottomTable.validate();

                // Update stored original positions
                hotbarTableOrigX = hotbar.getTable().getX();
                hotbarTableOrigY = hotbar.getTable().getY();
            }
            hotbar.updateLayoutfForScreen(vw,vh);
        }
        if (workbenchUI != null){
            workbenchUI.updateLayoutfForScreen(vw,vh);
        }

        if (levelProgressBar != null) {
            levelProgressBar.updateLayoutForScreen(vw, vh);
            // A max value of 0 means no range was set yet, so initialEnemies is applied before
            // refreshing.
            if (levelProgressBar.getWaveIndicator().getMaxValue() == 0) {
                levelProgressBar.getWaveIndicator().setRange(0, initialEnemies);
            }
            // Ensure wave display is updated
            updateWaveDisplay();
        }
        if (scrapCounter != null) {
            scrapCounter.updateLayoutForScreen(vw, vh);
        }


        // Waits 0.1 s before rebuilding, then recreates the display from the saved text.
        if (displayShouldBeVisible && !currentDisplayText.isEmpty()) {
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    // The display may have finished its dismissal during the 0.1 s wait.
                    if (!displayShouldBeVisible) return;
                    // Read before setDisplay, because setDisplay clears the flag; a display that
                    // was already leaving gets dismissed again 1 s after it reappears.
                    boolean dismissed = displayDismissalScheduled;
                    setDisplay(currentDisplayText);

                    if (dismissed) {
                        addressDisplay(1.0f); // 1 second delay before starting dismissal
                    }
                }
            },  0.1f);
        }

    }

    /**
     * Releases the sounds made through createSound and empties the list, so a second call disposes
     * nothing twice.
     */
    public void dispose() {
        for (Sound sound : soundToDispose) {
            if (sound instanceof SfxSoundWrapper) {
                sound.dispose();
            }
        }
        soundToDispose.clear();
    }
    /**
     * Wraps a new libGDX Sound from an internal file and registers it in soundToDispose; the name
     * and third value are passed through to the wrapper unchanged.
     */
    private SfxSound createSound(String path, String name, float PERSIST) {
        FileHandle soundFile = Gdx.files.internal(path);
        SfxSound sound = new SfxSoundWrapper(
            Gdx.audio.newSound(soundFile),
            name, PERSIST);
        soundToDispose.add(sound);
        return sound;
    }

    /**
     * Plays at 20% volume; called once per revealed character and once when typing is skipped.
     */
    public void playTalk() {
        talk.play(0.2f);
    }
    /**
     * Call before setStage if the progress bar is to be built with this count, since setupUI uses
     * it when no bar exists yet.
     */
    public void setInitialEnemies(int totalEnemies) {
        this.initialEnemies = totalEnemies;
        this.waveStarted = true; // Mark wave as started
    }
    public int getInitialEnemies() {
        return initialEnemies;
    }
    /**
     * Read by updateWaveDisplay as the bar's current value; resetProgress sets it back to 0.
     */
    public void setDeadEnemies(int deadEnemies) {
        this.deadEnemies = deadEnemies;
    }
    public int getDeadEnemies() {
        return deadEnemies;
    }
    /**
     * Set by setDisplay and read by resize to decide whether, and with what text, to rebuild the
     * display.
     */
    private boolean displayShouldBeVisible = false;
    private String currentDisplayText = "";
    /**
     * Hides the current display table without detaching it and clears the pending-display flags,
     * so resize will not bring it back.
     */
    private void removeDisplay() {
        display.setText("");
        displayTable.setVisible(false);
        displayShouldBeVisible = false;
        displayDismissalScheduled = false;
    }

    /**
     * Empties the queue and blanks and hides the dialogue box; reset then sets messageComplete so
     * a new dialogue is accepted.
     */
    private void removeMessage() {
        if (messages != null) {
            messages.clear();
        }
        dialogue.setText("");
        dialogueTable.setVisible(false);
    }
}
