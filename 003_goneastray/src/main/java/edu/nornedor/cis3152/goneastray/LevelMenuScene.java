/*
 * Builds and runs one page of a three-page level-select menu. The constructor reads icon and
 * button positions from a JSON layout and per-level completion flags from saved preferences, then
 * picks a texture for each slot. Each frame, render calls update, which polls the mouse and an
 * optional Xbox controller to move the highlight, and then draw paints the page. A mouse click is
 * split across touchDown, which marks the touched target as pressed, and touchUp, which turns that
 * press into an exit code for the screen listener. A controller choice instead queues an exit code
 * that render delivers after drawing.
 */
package edu.nornedor.cis3152.goneastray;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ScreenUtils;

import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.util.Controllers;
import edu.nornedor.gdiac.util.ScreenListener;
import edu.nornedor.gdiac.util.XBoxController;

import java.util.Iterator;

/**
 * This class is both the libGDX Screen and its own InputProcessor, so the touch callbacks and the
 * per-frame update share the press-state fields directly. The page shown is fixed when the object
 * is built: start is assigned only in the constructor. A page change happens only by reporting
 * EXIT_PREV or EXIT_NEXT to the listener.
 */
public class LevelMenuScene implements Screen, InputProcessor {

    /** Exit code for the exit button */
    public static final int EXIT_START  = 0;
    /**
     * Sent when the previous-page button is released, or when the left bumper is pressed on page 2
     * or 3. Because it is negative, it stays apart from the level codes 1 to 24.
     */
    public static final int EXIT_PREV  = -2;

    /**
     * Sent for the next-page button, or for the right bumper on pages 1 and 2. Positive exit codes
     * name a level directly, as (page - 1) * 8 + slot id, so slot 3 on page 2 reports 11.
     */
    public static final int EXIT_NEXT  = -1;

    /**
     * Named codes exist only for page 1. Pages 2 and 3 pass the plain integers 9 to 24 to
     * exitScreen.
     */
    public static final int LEVEL_ONE   = 1;
    public static final int LEVEL_TWO   = 2;
    public static final int LEVEL_THREE = 3;
    public static final int LEVEL_FOUR  = 4;
    public static final int LEVEL_FIVE  = 5;
    public static final int LEVEL_SIX   = 6;
    public static final int LEVEL_SEVEN = 7;
    public static final int LEVEL_EIGHT = 8;

    /**
     * Current screen size in pixels, set by resize. These are ints, so expressions such as
     * height/19 below use integer division.
     */
    private int width, height;
    /**
     * Layout constants from the menu's asset file. They hold the design width and height and the
     * scale keys that draw and the hit tests read.
     */
    JsonValue constants;
    /**
     * Ratio of the current screen to the design size in constants. For example, a screen twice the
     * design width gives widthScale 2, and a JSON x of 100 then becomes 200 pixels.
     */
    private float heightScale, widthScale;

    //press state of each button: 0 idle, 1 pressed, 2 released
    private int pressLevelNine, pressLevelTen, pressLevelEleven, pressLevelTwelve,
            pressLevelThirteen, pressLevelFourteen, pressLevelFifteen, pressLevelSixteen,
            pressLevelSeventeen, pressLevelEighteen, pressLevelNineteen, pressLevelTwenty,
            pressLevelTwenOne, pressLevelTwenTwo, pressLevelTwenThree, pressLevelTwenFour, pressExit, pressNext, pressPrev;

    /**
     * Press state of the eight page-1 levels, using the same 0/1/2 scheme. Each level also has a
     * matching buttonN field. touchUp acts only when both fields are 1, and the early returns in
     * touchDown trigger only when both are 2.
     */
    private int pressLevelOne, pressLevelTwo, pressLevelThree, pressLevelFour,
            pressLevelFive, pressLevelSix, pressLevelSeven, pressLevelEight;

    /**
     * Partner flags kept in step with the pressLevel fields. Every shown path that changes one of
     * a pair sets the other to the same value: the constructor sets 0, touchDown sets 1, and
     * touchUp or the controller sets 2.
     */
    private int buttonOne, buttonTwo, buttonThree, buttonFour, buttonFive,
            buttonSix, buttonSeven, buttonEight, buttonNine, buttonTen, buttonEleven,
            buttonTwelve, buttonThirteen, buttonFourteen, buttonFifteen, buttonSixteen,
            buttonSeventeen, buttonEighteen, buttonNineteen, buttonTwenty, buttonTwenOne,
            buttonTwenTwo, buttonTwenThree, buttonTwenFour;

    /**
     * Navigation buttons, in an order that the rest of the class indexes by position: 0 is exit, 1
     * is next, 2 is prev. draw and update pick entries by these indices, so reordering the adds in
     * the constructor would change which button is drawn and highlighted.
     */
    private Array<LevelButton> buttons;

    private Texture exitTexture, nextTexture, prevTexture;

    /**
     * One icon for each planets entry in pos.json whose page, id and completion produced a
     * texture. selectedIndex is an index into this array.
     */
    private Array<LevelIcon> levelIcons;
    /**
     * Number buttons laid out from the buttons list in pos.json. update highlights the button
     * whose array position equals selectedIndex, so icon and button line up only when both JSON
     * lists give their ids in the same order.
     */
    private Array<LevelButton> levelButtons;
    private Texture levelTexture, selectedTexture, unselectedTexture;
    /**
     * Index into levelIcons of the highlighted level, moved by mouse hover or the D-pad. It also
     * drives the number-button highlight and the selector position.
     */
    private int selectedIndex = 0;

    /**
     * Index into buttons of the highlighted navigation button. Starting at 0 highlights exit on
     * page 1. On pages 2 and 3 the highlight loop starts at index 1, so nothing is highlighted
     * there until the mouse hovers over a button.
     */
    private int selectedIndexButton = 0;
    private Texture selectorTexture;
    /**
     * Anchor of the selector sprite. update copies it from the selected icon's position, and draw
     * adds an offset.
     */
    private Vector2 selectorPos;
    /**
     * Page number given to the constructor (1, 2 or 3). It chooses the textures, which navigation
     * buttons appear, and how slot ids map to level codes.
     */
    private int start;

    /**
     * Saved-game store read for the completion flags. The constructor fetches it again on every
     * pass of the planets loop.
     */
    private Preferences prefs;

    /** Reference to the game canvas */
    private SpriteBatch batch;
    /** Listener that will update the screen when needed */
    private ScreenListener listener;

    private AudioController audioController;

    /** Track asset loading from all instances and subclasses */
    protected AssetDirectory directory;

    private AssetDirectory assets;

    private AssetDirectory internal;

    /** Camera for the screen */
    private OrthographicCamera camera;

    /** Transform used for drawing */
    private Affine2 affine;

    /** Animated planet in the center of the menu */
    private CenterPlanet centerPlanet;

    /** Controller Section */
    private XBoxController xbox;
    /**
     * Frames left before controller input is accepted again, counted down once per update. The
     * starting value of 20 ignores input for the first 20 updated frames. A D-pad move resets it
     * to 16, and a confirm or bumper press resets it to 60.
     */
    private int xboxuitimer = 20;
    /**
     * Exit code chosen with the controller but not yet delivered. render passes it to the listener
     * after the frame and then clears it. While it is non-null, update ignores further D-pad,
     * bumper and A input.
     */
    private Integer pendingExitCode = null;

    /**
     * True once any of the 24 level press states has reached 2, whether from a mouse release in
     * touchUp or an A press in update. The exit, next and prev states are not checked.
     */
    public boolean isReady() {
        return pressLevelOne == 2 || pressLevelTwo == 2 || pressLevelThree == 2||pressLevelFour == 2||
                pressLevelFive == 2|| pressLevelSix == 2|| pressLevelSeven == 2|| pressLevelEight == 2||
                pressLevelNine == 2|| pressLevelTen == 2|| pressLevelEleven == 2|| pressLevelTwelve == 2||
                pressLevelThirteen == 2|| pressLevelFourteen == 2|| pressLevelFifteen == 2|| pressLevelSixteen == 2||
                pressLevelSeventeen == 2|| pressLevelEighteen == 2|| pressLevelNineteen == 2|| pressLevelTwenty == 2||
                pressLevelTwenOne == 2|| pressLevelTwenTwo == 2|| pressLevelTwenThree == 2|| pressLevelTwenFour == 2;
    }

    /**
     * Until a listener is set, touchUp and the controller path still change state, but no exit
     * code is reported.
     */
    public void setScreenListener(ScreenListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the batch given to the constructor; draw uses whichever batch was set last.
     */
    public void setSpriteBatch(SpriteBatch batch) {
        this.batch = batch;
    }

    private static int DEFAULT_BUDGET = 15;

    private int budget;

    private boolean active;

    /**
     * Builds the page in a fixed order. First come audio and selector setup and input
     * registration. Then the menu assets load synchronously and resize derives the scales. After
     * that come the center planet, navigation buttons, level icons, number buttons and the
     * controller. Anything placed with widthScale or heightScale must come after the resize call,
     * because those fields are 0 until it runs.
     */
    public LevelMenuScene(AssetDirectory directory, SpriteBatch batch, int scenePage) {
        // Stops this track before show starts the menu music.
        AudioController.getInstance().stopCreepySpace();
        selectorTexture = new Texture("levelmenu/selector.png");
        selectorPos = new Vector2();

        start = scenePage;
        this.directory = directory;
        this.batch = batch;
        affine = new Affine2();
        // From here on, libGDX delivers touch and key events to this object, in place of whatever
        // processor was registered before.
        Gdx.input.setInputProcessor(this);

        levelIcons = new Array<>();
        levelButtons = new Array<>();
        buttons = new Array<>();

        //reset all level buttons as well as next and prev and exit buttons
        pressLevelOne = 0;
        pressLevelTwo = 0;
        pressLevelThree = 0;
        pressLevelFour = 0;
        pressLevelFive = 0;
        pressLevelSix = 0;
        pressLevelSeven = 0;
        pressLevelEight = 0;
        pressLevelNine = 0;
        pressLevelTen = 0;
        pressLevelEleven = 0;
        pressLevelTwelve = 0;
        pressLevelThirteen = 0;
        pressLevelFourteen = 0;
        pressLevelFifteen = 0;
        pressLevelSixteen = 0;
        pressLevelSeventeen = 0;
        pressLevelEighteen = 0;
        pressLevelNineteen = 0;
        pressLevelTwenty = 0;
        pressLevelTwenOne = 0;
        pressLevelTwenTwo = 0;
        pressLevelTwenThree = 0;
        pressLevelTwenFour = 0;

        buttonOne = 0;
        buttonTwo = 0;
        buttonThree = 0;
        buttonFour = 0;
        buttonFive = 0;
        buttonSix = 0;
        buttonSeven = 0;
        buttonEight = 0;
        buttonNine = 0;
        buttonTen = 0;
        buttonEleven = 0;
        buttonTwelve = 0;
        buttonThirteen = 0;
        buttonFourteen = 0;
        buttonFifteen = 0;
        buttonSixteen = 0;
        buttonSeventeen = 0;
        buttonEighteen = 0;
        buttonNineteen = 0;
        buttonTwenty = 0;
        buttonTwenOne = 0;
        buttonTwenTwo = 0;
        buttonTwenThree = 0;
        buttonTwenFour = 0;
        pressExit = 0;
        pressNext = 0;
        pressPrev = 0;

        // Load the menu's own assets
        internal = new AssetDirectory("levelmenu/menu.json");
        // Loading finishes here. That happens before getEntry reads constants on the next line,
        // and before the hit tests fetch the gray, exitButton, nextButton and prevButton textures
        // from the same directory.
        this.internal.loadAssets();
        this.internal.finishLoading();
        // This must be read before the resize call below, which divides the screen size by the
        // height and width stored here.
        constants = internal.getEntry("constants", JsonValue.class);
        // Initialize all classes that requires scale
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        // Placed at design point (390, 140) scaled to the screen, so at design size it sits
        // exactly there. The page number is passed along with both scales.
        centerPlanet= new CenterPlanet(390f * widthScale, 140f * heightScale, scenePage, widthScale, heightScale);

        //exit, next and prev buttons
        exitTexture = new Texture("levelmenu/exitButton.png");
        // selectedTexture is reused as a temporary for each navigation button's hover image. Each
        // LevelButton keeps its own reference.
        selectedTexture = new Texture("levelmenu/selectedLevelExit.png");
        // Exit sits at (width/30, height/19) in screen pixels rather than scaled design units.
        // height/19 is integer division, so a 720-pixel-high screen gives 37. The default and
        // unselected textures are the same image.
        buttons.add(new LevelButton(1,width/30f, (height/19), exitTexture, selectedTexture, exitTexture));

        nextTexture = new Texture("levelmenu/nextButton.png");
        selectedTexture = new Texture("levelmenu/selectedNext.png");
        // Next sits one sixth of the width in from the right edge. On a 1280-wide screen that is
        // 1280 - 213 = 1067, with both divisions truncating.
        buttons.add(new LevelButton(2,width - width/6, (height/19), nextTexture, selectedTexture, nextTexture));

        prevTexture = new Texture("levelmenu/prevButton.png");
        selectedTexture = new Texture("levelmenu/selectedPrev.png");
        // Prev uses exactly the exit button's position. draw shows exit only on page 1 and prev
        // only on pages 2 and 3, so the two never appear together.
        buttons.add(new LevelButton(3,width /30f, (height/19), prevTexture, selectedTexture, prevTexture));


        JsonReader jsonReader = new JsonReader();
        // Layout file with two arrays, planets and buttons. Each entry holds an id and a
        // design-space x and y.
        JsonValue jsonLevel = jsonReader.parse(Gdx.files.internal("levelmenu/pos.json"));

        // One pass per planet entry. The id, 1 to 8 within a page, together with the page and the
        // saved flag picks the icon's texture set.
        for (Iterator<JsonValue> iterator = jsonLevel.get("planets").iterator(); iterator.hasNext(); ) {
            JsonValue pos = iterator.next();
            int id = pos.getInt("id");
            // Design coordinates become screen pixels here, so icons keep their relative place at
            // any window size the constructor sees.
            float x = pos.getFloat("x") * widthScale;
            float y = pos.getFloat("y") * heightScale;

            prefs = Gdx.app.getPreferences("gameSavedData");
            // Converts the page-local id to a global level number before reading its flag. For
            // page 3, id 2 gives 2 + 16 = 18, so it reads level-18-completed. A key that was never
            // written reads as false, so an unplayed level counts as not completed.
            boolean isCompleted = prefs.getBoolean("level-" + (id + ((scenePage - 1) * 8)) + "-completed");
            // Each page has its own image family. An incomplete level gets the gray image for any
            // id. A completed level gets a colored image only for ids 1 to 8, so a completed entry
            // with any other id adds no icon.
            if (scenePage == 1) {

                //first level is always shown unlocked
                if(id == 1) {

                    levelTexture = new Texture("levelmenu/planet.png");
                    selectedTexture = new Texture("levelmenu/green-hover.png");
                    unselectedTexture = new Texture("levelmenu/planet.png");
                    // The texture is fixed for this slot, but the real completion flag is still
                    // passed to the icon.
                    levelIcons.add(new LevelIcon(id, x, y, levelTexture, selectedTexture, unselectedTexture, isCompleted));

                } else if(isCompleted) {
                    //completed levels get a colored planet

                    if(id == 2) {
                        levelTexture = new Texture("levelmenu/pinkplanet.png");
                        selectedTexture = new Texture("levelmenu/pink-hover.png");
                        unselectedTexture = new Texture("levelmenu/pinkplanet.png");
                        levelIcons.add(new LevelIcon(id, x, y, levelTexture, selectedTexture, unselectedTexture, isCompleted));
                    }
                    if(id == 3) {
                        levelTexture = new Texture("levelmenu/blueplanet.png");
                        selectedTexture = new Texture("levelmenu/blue-hover.png");
                        unselectedTexture = new Texture("levelmenu/blueplanet.png");
                        levelIcons.add(new LevelIcon(id, x, y, levelTexture, selectedTexture, unselectedTexture, isCompleted));
                    }

                    if(id == 4) {
                        levelTexture = new Texture("levelmenu/redplanet.png");
                        selectedTexture = new Texture("levelmenu/red-hover.png");
                        unselectedTexture = new Texture("levelmenu/redplanet.png");
                        levelIcons.add(new LevelIcon(id, x, y, levelTexture, selectedTexture, unselectedTexture, isCompleted));
                    }

                    if(id == 5) {
                        levelTexture = new Texture("levelmenu/yellowplanet.png");
                        selectedTexture = new Texture("levelmenu/yellow-hover.png");
                        unselectedTexture = new Texture("levelmenu/yellowplanet.png");
                        levelIcons.add(new LevelIcon(id, x, y, levelTexture, selectedTexture, unselectedTexture, isCompleted));
                    }

                    if(id == 6) {
                        levelTexture = new Texture("levelmenu/orplanet.png");
                        selectedTexture = new Texture("levelmenu/orplanet_hover.png");
                        unselectedTexture = new Texture("levelmenu/orplanet.png");
                        levelIcons.add(new LevelIcon(id, x, y, levelTexture, selectedTexture, unselectedTexture, isCompleted));
                    }

                    if(id == 7) {
                        levelTexture = new Texture("levelmenu/putplanet.png");
                        selectedTexture = new Texture("levelmenu/purple-hover.png");
                        unselectedTexture = new Texture("levelmenu/putplanet.png");
                        levelIcons.add(new LevelIcon(id, x, y, levelTexture, selectedTexture, unselectedTexture, isCompleted));
                    }

                    if(id == 8) {
                        levelTexture = new Texture("levelmenu/tplanet.png");
                        selectedTexture = new Texture("levelmenu/turq-hover.png");
                        unselectedTexture = new Texture("levelmenu/tplanet.png");
                        levelIcons.add(new LevelIcon(id, x, y, levelTexture, selectedTexture, unselectedTexture, isCompleted));
                    }
                } else {
                    // On page 1, every incomplete level except id 1 shows the gray planet and its
                    // gray hover image.
                    levelTexture = new Texture("levelmenu/grayplanet.png");
                    selectedTexture = new Texture("levelmenu/gray-hover.png");
                    unselectedTexture = new Texture("levelmenu/grayplanet.png");
                    levelIcons.add(new LevelIcon(id, x, y, levelTexture, selectedTexture, unselectedTexture, isCompleted));
                }

            } else if (scenePage == 2) {
                // Page 2 has no always-unlocked slot: even id 1 stays gray until level 9 is marked
                // completed.
                if (isCompleted) {

                    if (id == 1) {
                        levelTexture = new Texture("levelmenu/blue-asteroid.png");
                        selectedTexture = new Texture("levelmenu/blue-asteroid_hover.png");
                        unselectedTexture = new Texture("levelmenu/blue-asteroid.png");
                        levelIcons.add(new LevelIcon(id, x, y, levelTexture, selectedTexture, unselectedTexture, isCompleted));
                    }
                    if (id == 2) {
                        levelTexture = new Texture("levelmenu/red-asteroid.png");
                        selectedTexture = new Texture("levelmenu/red-asteroid_hover.png");
                        unselectedTexture = new Texture("levelmenu/red-asteroid.png");
                        levelIcons.add(new LevelIcon(id, x, y, levelTexture, selectedTexture, unselectedTexture, isCompleted));
                    }
                    if (id == 3) {
                        levelTexture = new Texture("levelmenu/orange-asteroid.png");
                        selectedTexture = new Texture("levelmenu/orange-asteroid_hover.png");
                        unselectedTexture = new Texture("levelmenu/orange-asteroid.png");
                        levelIcons.add(new LevelIcon(id, x, y, levelTexture, selectedTexture, unselectedTexture, isCompleted));
                    }
                    if (id == 4) {
                        levelTexture = new Texture("levelmenu/green-asteroid.png");
                        selectedTexture = new Texture("levelmenu/green-asteroid_hover.png");
                        unselectedTexture = new Texture("levelmenu/green-asteroid.png");
                        levelIcons.add(new LevelIcon(id, x, y, levelTexture, selectedTexture, unselectedTexture, isCompleted));
                    }
                    if (id == 5) {
                        levelTexture = new Texture("levelmenu/purp-asteroid.png");
                        selectedTexture = new Texture("levelmenu/purp-asteroid_hover.png");
                        unselectedTexture = new Texture("levelmenu/purp-asteroid.png");
                        levelIcons.add(new LevelIcon(id, x, y, levelTexture, selectedTexture, unselectedTexture, isCompleted));
                    }
                    if (id == 6) {
                        levelTexture = new Texture("levelmenu/turq-asteroid.png");
                        selectedTexture = new Texture("levelmenu/turq-asteroid_hover.png");
                        unselectedTexture = new Texture("levelmenu/turq-asteroid.png");
                        levelIcons.add(new LevelIcon(id, x, y, levelTexture, selectedTexture, unselectedTexture, isCompleted));
                    }
                    if (id == 7) {
                        levelTexture = new Texture("levelmenu/pink-asteroid.png");
                        selectedTexture = new Texture("levelmenu/pink-asteroid_hover.png");
                        unselectedTexture = new Texture("levelmenu/pink-asteroid.png");
                        levelIcons.add(new LevelIcon(id, x, y, levelTexture, selectedTexture, unselectedTexture, isCompleted));
                    }


                    if (id == 8) {
                        levelTexture = new Texture("levelmenu/yellow-asteroid.png");
                        selectedTexture = new Texture("levelmenu/yellow-asteroid_hover.png");
                        unselectedTexture = new Texture("levelmenu/yellow-asteroid.png");
                        levelIcons.add(new LevelIcon(id, x, y, levelTexture, selectedTexture, unselectedTexture, isCompleted));
                    }
                } else {
                    levelTexture = new Texture("levelmenu/gray-asteroid.png");
                    selectedTexture = new Texture("levelmenu/gray-asteroid_hover.png");
                    unselectedTexture = new Texture("levelmenu/gray-asteroid.png");
                    levelIcons.add(new LevelIcon(id, x, y, levelTexture, selectedTexture, unselectedTexture, isCompleted));
                }

            } else if (scenePage == 3) {
                // Page 3 follows the same rule, using the flags for levels 17 to 24.
                if (isCompleted) {

                    if (id == 1) {
                        levelTexture = new Texture("levelmenu/pink-pluto.png");
                        selectedTexture = new Texture("levelmenu/pink-pluto-hover.png");
                        unselectedTexture = new Texture("levelmenu/pink-pluto.png");
                        levelIcons.add(new LevelIcon(id, x, y, levelTexture, selectedTexture, unselectedTexture, isCompleted));
                    }
                    if (id == 2) {
                        levelTexture = new Texture("levelmenu/green-pluto.png");
                        selectedTexture = new Texture("levelmenu/green-pluto-hover.png");
                        unselectedTexture = new Texture("levelmenu/green-pluto.png");
                        levelIcons.add(new LevelIcon(id, x, y, levelTexture, selectedTexture, unselectedTexture, isCompleted));
                    }
                    if (id == 3) {
                        levelTexture = new Texture("levelmenu/red-pluto.png");
                        selectedTexture = new Texture("levelmenu/red-pluto-hover.png");
                        unselectedTexture = new Texture("levelmenu/red-pluto.png");
                        levelIcons.add(new LevelIcon(id, x, y, levelTexture, selectedTexture, unselectedTexture, isCompleted));
                    }
                    if (id == 4) {
                        levelTexture = new Texture("levelmenu/purp-pluto.png");
                        selectedTexture = new Texture("levelmenu/purp-pluto-hover.png");
                        unselectedTexture = new Texture("levelmenu/purp-pluto.png");
                        levelIcons.add(new LevelIcon(id, x, y, levelTexture, selectedTexture, unselectedTexture, isCompleted));
                    }

                    if (id == 5) {
                        levelTexture = new Texture("levelmenu/turq-pluto.png");
                        selectedTexture = new Texture("levelmenu/turq-pluto-hover.png");
                        unselectedTexture = new Texture("levelmenu/turq-pluto.png");
                        levelIcons.add(new LevelIcon(id, x, y, levelTexture, selectedTexture, unselectedTexture, isCompleted));
                    }
                    if (id == 6) {
                        levelTexture = new Texture("levelmenu/beige-pluto.png");
                        selectedTexture = new Texture("levelmenu/beige-pluto-hover.png");
                        unselectedTexture = new Texture("levelmenu/beige-pluto.png");
                        levelIcons.add(new LevelIcon(id, x, y, levelTexture, selectedTexture, unselectedTexture, isCompleted));
                    }
                    if (id == 7) {
                        levelTexture = new Texture("levelmenu/blue-pluto.png");
                        selectedTexture = new Texture("levelmenu/blue-pluto-hover.png");
                        unselectedTexture = new Texture("levelmenu/blue-pluto.png");
                        levelIcons.add(new LevelIcon(id, x, y, levelTexture, selectedTexture, unselectedTexture, isCompleted));
                    }
                    if (id == 8) {
                        levelTexture = new Texture("levelmenu/orange-pluto.png");
                        selectedTexture = new Texture("levelmenu/orange-pluto-hover.png");
                        unselectedTexture = new Texture("levelmenu/orange-pluto.png");
                        levelIcons.add(new LevelIcon(id, x, y, levelTexture, selectedTexture, unselectedTexture, isCompleted));
                    }
                } else {
                    levelTexture = new Texture("levelmenu/gray-pluto.png");
                    selectedTexture = new Texture("levelmenu/gray-pluto-hover copy.png");
                    unselectedTexture = new Texture("levelmenu/gray-pluto.png");
                    levelIcons.add(new LevelIcon(id, x, y, levelTexture, selectedTexture, unselectedTexture, isCompleted));
                }
            }
        }
        // Starts the selector on the first icon. The guard skips this when no icon was added, for
        // example when scenePage is not 1, 2 or 3.
        if(!levelIcons.isEmpty()){
            selectorPos.set(levelIcons.get(0).posX, levelIcons.get(0).posY);
        }

        // Number buttons are chosen only by page and id, not by completion, so they look the same
        // whether or not their level is done.
        for (Iterator<JsonValue> iterator = jsonLevel.get("buttons").iterator(); iterator.hasNext(); ) {
            JsonValue pos = iterator.next();
            int id = pos.getInt("id");
            float x = pos.getFloat("x") * widthScale;
            float y = pos.getFloat("y") * heightScale;

            if (scenePage == 1) {

                if (id == 1 ) {
                    levelTexture = new Texture("levelmenu/button1.png");
                    selectedTexture = new Texture("levelmenu/button1_hover.png");
                    unselectedTexture = new Texture("levelmenu/button1.png");
                    levelButtons.add(new LevelButton(id, x, y, levelTexture, selectedTexture, unselectedTexture));
                }
                if (id == 2 ) {
                    levelTexture = new Texture("levelmenu/button2.png");
                    selectedTexture = new Texture("levelmenu/button2_hover.png");
                    unselectedTexture = new Texture("levelmenu/button2.png");
                    levelButtons.add(new LevelButton(id, x, y, levelTexture, selectedTexture, unselectedTexture));
                }
                if (id == 3 ) {
                    levelTexture = new Texture("levelmenu/button3.png");
                    selectedTexture = new Texture("levelmenu/button3_hover.png");
                    unselectedTexture = new Texture("levelmenu/button3.png");
                    levelButtons.add(new LevelButton(id, x, y, levelTexture, selectedTexture, unselectedTexture));
                }
                if (id == 4 ) {
                    levelTexture = new Texture("levelmenu/button4.png");
                    selectedTexture = new Texture("levelmenu/button4_hover.png");
                    unselectedTexture = new Texture("levelmenu/button4.png");
                    levelButtons.add(new LevelButton(id, x, y, levelTexture, selectedTexture, unselectedTexture));
                }
                if (id == 5 ) {
                    levelTexture = new Texture("levelmenu/button5.png");
                    selectedTexture = new Texture("levelmenu/button5_hover.png");
                    unselectedTexture = new Texture("levelmenu/button5.png");
                    levelButtons.add(new LevelButton(id, x, y, levelTexture, selectedTexture, unselectedTexture));
                }
                if (id == 6 ) {
                    levelTexture = new Texture("levelmenu/button6.png");
                    selectedTexture = new Texture("levelmenu/button6_hover.png");
                    unselectedTexture = new Texture("levelmenu/button6.png");
                    levelButtons.add(new LevelButton(id, x, y, levelTexture, selectedTexture, unselectedTexture));
                }
                if (id == 7) {
                    levelTexture = new Texture("levelmenu/button7.png");
                    selectedTexture = new Texture("levelmenu/button7_hover.png");
                    unselectedTexture = new Texture("levelmenu/button7.png");
                    levelButtons.add(new LevelButton(id, x, y, levelTexture, selectedTexture, unselectedTexture));
                }
                if (id == 8) {
                    levelTexture = new Texture("levelmenu/button8.png");
                    selectedTexture = new Texture("levelmenu/button8_hover.png");
                    unselectedTexture = new Texture("levelmenu/button8.png");
                    levelButtons.add(new LevelButton(id, x, y, levelTexture, selectedTexture, unselectedTexture));
                }

            } else if (scenePage == 2) {
                // On page 2, plain button images are paired with colored hover images. Id 8 uses a
                // different image set, and draw sizes it separately.
                if (id == 1) {
                    levelTexture = new Texture("levelmenu/X-Buttons.png");
                    selectedTexture = new Texture("levelmenu/blue-Buttons-hover.png");
                    unselectedTexture = new Texture("levelmenu/X-Buttons.png");
                    levelButtons.add(new LevelButton(id, x, y, levelTexture, selectedTexture, unselectedTexture));
                }
                if (id == 2) {
                    levelTexture = new Texture("levelmenu/X-Buttons-1.png");
                    selectedTexture = new Texture("levelmenu/red-Buttons-hover.png");
                    unselectedTexture = new Texture("levelmenu/X-Buttons-1.png");
                    levelButtons.add(new LevelButton(id, x, y, levelTexture, selectedTexture, unselectedTexture));
                }
                if (id == 3) {
                    levelTexture = new Texture("levelmenu/X-Buttons-2.png");
                    selectedTexture = new Texture("levelmenu/yellow-Buttons-hover.png");
                    unselectedTexture = new Texture("levelmenu/X-Buttons-2.png");
                    levelButtons.add(new LevelButton(id, x, y, levelTexture, selectedTexture, unselectedTexture));
                }
                if (id == 4) {
                    levelTexture = new Texture("levelmenu/X-Buttons-3.png");
                    selectedTexture = new Texture("levelmenu/green-Buttons-hover.png");
                    unselectedTexture = new Texture("levelmenu/X-Buttons-3.png");
                    levelButtons.add(new LevelButton(id, x, y, levelTexture, selectedTexture, unselectedTexture));
                }
                if (id == 5) {
                    levelTexture = new Texture("levelmenu/X-Buttons-4.png");
                    selectedTexture = new Texture("levelmenu/purp-Buttons-hover.png");
                    unselectedTexture = new Texture("levelmenu/X-Buttons-4.png");
                    levelButtons.add(new LevelButton(id, x, y, levelTexture, selectedTexture, unselectedTexture));
                }
                if (id == 6) {
                    levelTexture = new Texture("levelmenu/X-Buttons-5.png");
                    selectedTexture = new Texture("levelmenu/turq-Buttons-hover.png");
                    unselectedTexture = new Texture("levelmenu/X-Buttons-5.png");
                    levelButtons.add(new LevelButton(id, x, y, levelTexture, selectedTexture, unselectedTexture));
                }
                if (id == 7) {
                    levelTexture = new Texture("levelmenu/X-Buttons-6.png");
                    selectedTexture = new Texture("levelmenu/pink-Buttons-hover.png");
                    unselectedTexture = new Texture("levelmenu/X-Buttons-6.png");
                    levelButtons.add(new LevelButton(id, x, y, levelTexture, selectedTexture, unselectedTexture));
                }
                if (id == 8) {
                    levelTexture = new Texture("levelmenu/Button-16.png");
                    selectedTexture = new Texture("levelmenu/Button-16hover.png");
                    unselectedTexture = new Texture("levelmenu/Button-16.png");
                    levelButtons.add(new LevelButton(id, x, y, levelTexture, selectedTexture, unselectedTexture));
                }

            } else if (scenePage == 3) {
                // On page 3, the hover images are files named for the level numbers 17 to 24.
                if (id == 1) {
                    levelTexture = new Texture("levelmenu/Button-17.png");
                    selectedTexture = new Texture("levelmenu/17.png");
                    unselectedTexture = new Texture("levelmenu/Button-17.png");
                    levelButtons.add(new LevelButton(id, x, y, levelTexture, selectedTexture, unselectedTexture));
                }
                if (id == 2) {
                    levelTexture = new Texture("levelmenu/Button-18.png");
                    selectedTexture = new Texture("levelmenu/18.png");
                    unselectedTexture = new Texture("levelmenu/Button-18.png");
                    levelButtons.add(new LevelButton(id, x, y, levelTexture, selectedTexture, unselectedTexture));
                }
                if (id == 3) {
                    levelTexture = new Texture("levelmenu/Button-19.png");
                    selectedTexture = new Texture("levelmenu/19.png");
                    unselectedTexture = new Texture("levelmenu/Button-19.png");
                    levelButtons.add(new LevelButton(id, x, y, levelTexture, selectedTexture, unselectedTexture));
                }
                if (id == 4) {
                    levelTexture = new Texture("levelmenu/Button-20.png");
                    selectedTexture = new Texture("levelmenu/20.png");
                    unselectedTexture = new Texture("levelmenu/Button-20.png");
                    levelButtons.add(new LevelButton(id, x, y, levelTexture, selectedTexture, unselectedTexture));
                }
                if (id == 5) {
                    levelTexture = new Texture("levelmenu/Button-21.png");
                    selectedTexture = new Texture("levelmenu/21.png");
                    unselectedTexture = new Texture("levelmenu/Button-21.png");
                    levelButtons.add(new LevelButton(id, x, y, levelTexture, selectedTexture, unselectedTexture));
                }
                if (id == 6) {
                    levelTexture = new Texture("levelmenu/Button-22.png");
                    selectedTexture = new Texture("levelmenu/22.png");
                    unselectedTexture = new Texture("levelmenu/Button-22.png");
                    levelButtons.add(new LevelButton(id, x, y, levelTexture, selectedTexture, unselectedTexture));
                }
                if (id == 7) {
                    levelTexture = new Texture("levelmenu/Button-23.png");
                    selectedTexture = new Texture("levelmenu/23.png");
                    unselectedTexture = new Texture("levelmenu/Button-23.png");
                    levelButtons.add(new LevelButton(id, x, y, levelTexture, selectedTexture, unselectedTexture));
                }
                if (id == 8) {
                    levelTexture = new Texture("levelmenu/Button-24.png");
                    selectedTexture = new Texture("levelmenu/24.png");
                    unselectedTexture = new Texture("levelmenu/Button-24.png");
                    levelButtons.add(new LevelButton(id, x, y, levelTexture, selectedTexture, unselectedTexture));
                }

            }
        }
        // Use the XBox controller if it exists
        Array<XBoxController> controllers = Controllers.get().getXBoxControllers();
        // Only the first Xbox controller found here is used. With none, xbox stays null and update
        // skips all controller handling.
        if (controllers.size > 0) {
            xbox = controllers.get(0);
        } else {
            xbox = null;
        }
    }

    /**
     * Paints one frame from back to front: background, center planet, this page's navigation
     * buttons, selector, level icons, then number buttons, so later items cover earlier ones.
     * Which images appear highlighted depends on the texture fields that update set just before.
     */
    private void draw() {
        ScreenUtils.clear(Color.WHITE);

        batch.begin(camera);
        batch.setColor(Color.WHITE);

        // The background for the current page, such as Scene_2.png on page 2, is loaded from disk
        // every frame and disposed after batch.end at the bottom.
        Texture bg = new Texture("levelmenu/Scene_" + String.valueOf(start) + ".png");
        batch.draw(bg, 0, 0, width, height);

        centerPlanet.update(Gdx.graphics.getDeltaTime()); //update created orbit positions and size
        centerPlanet.draw(batch);

        // Page 1 shows exit and next (indices 0 and 1), page 2 shows prev and next (2 and 1), and
        // page 3 shows only prev (2). All of them use button.scale times the axis scales.
        if(start == 1) {
            float bs = constants.getFloat("button.scale");
            LevelButton backButton = buttons.get(0);
            SpriteBatch.computeTransform(affine, 0, 0, backButton.posX, backButton.posY, 0, bs * widthScale, bs * heightScale);
            backButton.draw(batch, affine);

            LevelButton nextButton = buttons.get(1);
            SpriteBatch.computeTransform(affine, 0, 0, nextButton.posX, nextButton.posY, 0, bs * widthScale, bs * heightScale);
            nextButton.draw(batch, affine);
        }

        if(start == 2) {
            float bs = constants.getFloat("button.scale");
            LevelButton backButton = buttons.get(2);
            SpriteBatch.computeTransform(affine, 0, 0, backButton.posX, backButton.posY, 0, bs * widthScale, bs * heightScale);
            backButton.draw(batch, affine);

            LevelButton nextButton = buttons.get(1);
            SpriteBatch.computeTransform(affine, 0, 0, nextButton.posX, nextButton.posY, 0, bs * widthScale, bs * heightScale);
            nextButton.draw(batch, affine);
        }

        if(start == 3) {
            float bs = constants.getFloat("button.scale");
            LevelButton button = buttons.get(2);
            SpriteBatch.computeTransform(affine, 0, 0, button.posX, button.posY, 0, bs * widthScale, bs * heightScale);
            button.draw(batch, affine);
        }

        //drawing selector
        SpriteBatch.computeTransform(affine, 0, 0, selectorPos.x - 30f*widthScale, selectorPos.y + 50f*widthScale, 0, widthScale, heightScale);
        // The selector is drawn up and to the left of the selected icon's anchor: 30 units left
        // and 50 units up, both multiplied by widthScale, at the plain screen scale.
        batch.draw(selectorTexture, affine);

        for (LevelIcon icon : levelIcons) {

            float s = constants.getFloat("planet.scale");

            // Icons are drawn at planet.scale enlarged by a further 1.2. The texture drawn is
            // whichever of the selected or default image update assigned.
            SpriteBatch.computeTransform(affine, 0, 0, icon.posX, icon.posY, 0, s *widthScale *1.2f, s *heightScale*1.2f);
            batch.setColor(Color.WHITE);
            icon.draw(batch, affine);
        }
        // Each page sizes its number buttons differently. Page 1 reads levelbutton.scale from
        // constants. Page 2 uses a fixed 0.15 with no screen scale, except for id 8. Page 3 uses
        // 0.21 times the scales.
        for(LevelButton button : levelButtons){
            if(start == 1) {
                float s = constants.getFloat("levelbutton.scale");
                // This is a reference comparison. update points texture at selectedTexture for the
                // highlighted button, and that button is drawn 15 units left and 20 units down at
                // an explicit size, instead of through the affine transform.
                if(button.texture == button.selectedTexture){
                    batch.draw(button.texture, button.posX - 15f*widthScale, button.posY - 20f*heightScale, button.texture.getWidth() * s * widthScale, button.texture.getHeight() * s * heightScale);
                } else {
                    SpriteBatch.computeTransform(affine, 0, 0, button.posX, button.posY, 0, s * widthScale, s * heightScale);
                    batch.setColor(Color.WHITE);
                    button.draw(batch, affine);
                }
            }

            if(start == 2) {
                float s = 0.15f;
                if(button.texture == button.selectedTexture){
                    // Id 8 on page 2 is drawn at 0.21 of its texture size times the screen scales,
                    // highlighted or not, with its own offsets.
                    if(button.id ==8){
                        batch.draw(button.texture, button.posX - 15f, button.posY - 20f, (float)(button.texture.getWidth() * (0.21 * widthScale)), (float) (button.texture.getHeight() * (0.21 * heightScale)));
                    } else {
                        batch.draw(button.texture, button.posX - 15f, button.posY - 20f, button.texture.getWidth() * s, button.texture.getHeight() * s);
                    }

                } else {
                    if(button.id ==8){
                        batch.draw(button.texture, button.posX - 10f, button.posY - 10f, (float)(button.texture.getWidth() * (0.21 * widthScale)),(float) (button.texture.getHeight() * (0.21 * heightScale)));
                    } else {
                        SpriteBatch.computeTransform(affine, 0, 0, button.posX, button.posY, 0, s, s);
                        batch.setColor(Color.WHITE);
                        button.draw(batch, affine);
                    }
                }
            }

            if(start == 3) {
                float s = 0.21f;
                if(button.texture == button.selectedTexture){
                    batch.draw(button.texture, button.posX - 15f*widthScale, button.posY - 20f*heightScale, button.texture.getWidth() * s * widthScale, button.texture.getHeight() * s * widthScale);
                } else {
                    SpriteBatch.computeTransform(affine, 0, 0, button.posX, button.posY, 0, s * widthScale, s * heightScale);
                    batch.setColor(Color.WHITE);
                    button.draw(batch, affine);
                }
            }
        }

        batch.end();
        // Released after batch.end, once the batch has finished with the background image.
        bg.dispose();
    }

    /**
     * First half of a click. It records which target the pointer went down on by setting that
     * target's press state to 1, and fires nothing. touchUp later turns a 1 into a 2 and reports
     * the exit code, so a press on one target followed by a release elsewhere still selects the
     * pressed target.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // libGDX reports touch y downward from the top, while the layout measures from the bottom,
        // so y is flipped. On a 720-high screen, a touch at y 100 becomes 620.
        screenY = height -screenY;
        // Once a navigation press has completed (state 2), further touches are consumed and change
        // nothing.
        if(pressExit == 2)
            return true;

        if(pressNext == 2)
            return true;

        if(pressPrev == 2)
            return true;

        // Exit hit box: it starts at (width/30, height/19) and extends by the exitButton asset
        // size times button.scale and the axis scales. It is tested on every page, whether or not
        // exit is drawn there.
        float x = width/30f;
        float y = height/19;
        float s = constants.getFloat("button.scale");
        if (screenX >= x && screenX <= x + internal.getEntry("exitButton", Texture.class).getWidth() * s * widthScale &&
                (screenY >= y && screenY <= y + internal.getEntry("exitButton", Texture.class).getHeight() * s * heightScale)) {
            pressExit = 1;

        }

        // Next hit box: it starts at width - width/6 across and height/30 up, and is sized from
        // the nextButton asset.
        float xN = width - width/6;
        float yN = height/30;
        float sN = constants.getFloat("button.scale");
        if (screenX >= xN && screenX <= xN + internal.getEntry("nextButton", Texture.class).getWidth() * sN * widthScale &&
                (screenY >= yN && screenY <= yN + internal.getEntry("nextButton", Texture.class).getHeight() * sN * heightScale)) {
            pressNext = 1;
        }

        // Prev hit box: it starts at width/20 across and height/30 up, and is sized from the
        // prevButton asset. One touch can mark several targets; touchUp's check order decides
        // which one is acted on.
        float xP = width/20;
        float yP = height/30;
        float sP = constants.getFloat("button.scale");
        if (screenX >= xP && screenX <= xP + internal.getEntry("prevButton", Texture.class).getWidth() * sP * widthScale &&
                (screenY >= yP && screenY <= yP + internal.getEntry("prevButton", Texture.class).getHeight() * sP * heightScale)) {
            pressPrev = 1;
        }



        // If any level has already been confirmed, touches stop here, before the icon hit tests,
        // so no second level can be marked.
        if (pressLevelOne == 2 && buttonOne == 2)
            return true;
        if (pressLevelTwo == 2 && buttonTwo == 2)
            return true;
        if (pressLevelThree == 2 && buttonThree == 2)
            return true;
        if (pressLevelFour == 2 && buttonFour == 2)
            return true;
        if (pressLevelFive == 2 && buttonFive == 2)
            return true;
        if (pressLevelSix == 2 && buttonSix == 2)
            return true;
        if (pressLevelSeven == 2 && buttonSeven == 2)
            return true;
        if (pressLevelEight == 2 && buttonEight == 2)
            return true;
        if (pressLevelNine == 2 && buttonNine == 2)
            return true;
        if (pressLevelTen == 2 && buttonTen == 2)
            return true;
        if (pressLevelEleven == 2 && buttonEleven == 2)
            return true;
        if (pressLevelTwelve == 2 && buttonTwelve == 2)
            return true;
        if (pressLevelThirteen == 2 && buttonThirteen == 2)
            return true;
        if (pressLevelFourteen == 2 && buttonFourteen == 2)
            return true;
        if (pressLevelFifteen == 2 && buttonFifteen == 2)
            return true;
        if (pressLevelSixteen == 2 && buttonSixteen == 2)
            return true;
        if (pressLevelSeventeen == 2 && buttonSeventeen == 2)
            return true;
        if (pressLevelEighteen == 2 && buttonEighteen == 2)
            return true;
        if (pressLevelNineteen == 2 && buttonNineteen == 2)
            return true;
        if (pressLevelTwenty == 2 && buttonTwenty == 2)
            return true;
        if (pressLevelTwenOne == 2 && buttonTwenOne == 2)
            return true;
        if (pressLevelTwenTwo == 2 && buttonTwenTwo == 2)
            return true;
        if (pressLevelTwenThree == 2 && buttonTwenThree == 2)
            return true;
        if (pressLevelTwenFour == 2 && buttonTwenFour == 2)
            return true;


        // Every icon hit box uses the gray asset's size times planet.scale and the axis scales,
        // anchored at the icon's scaled JSON position, whatever image the icon shows.
        for(LevelIcon icon: levelIcons) {
            s = constants.getFloat("planet.scale");
            // Slot id and page together give the level. Slot 1 marks level 1, 9 or 17 for pages 1,
            // 2 or 3, and so on up to slot 8, which marks 8, 16 or 24.
            if (icon.id == 1) {
                if (screenX >= (icon.posX) && screenX <= (icon.posX) + internal.getEntry("gray", Texture.class).getWidth()
                        * s * widthScale && screenY >= (icon.posY) && screenY <= (icon.posY) + internal.getEntry("gray", Texture.class).getHeight()
                        * s * heightScale) {
                    if (start == 1) {
                        pressLevelOne = 1;
                        buttonOne = 1;
                    }
                    if (start == 2) {
                        pressLevelNine = 1;
                        buttonNine = 1;
                    }
                    if (start == 3) {
                        pressLevelSeventeen = 1;
                        buttonSeventeen = 1;
                    }
                }
            }
            else if (icon.id == 2) {
                if (screenX >= (icon.posX) && screenX <= (icon.posX) + internal.getEntry("gray", Texture.class).getWidth()
                        * s * widthScale && screenY >= (icon.posY) && screenY <= (icon.posY) + internal.getEntry("gray", Texture.class).getHeight()
                        * s * heightScale) {
                    if (start == 1) {
                        pressLevelTwo = 1;
                        buttonTwo = 1;
                    }
                    if (start == 2) {
                        pressLevelTen = 1;
                        buttonTen = 1;
                    }
                    if (start == 3) {
                        pressLevelEighteen = 1;
                        buttonEighteen = 1;
                    }
                }
            }
            else if (icon.id == 3) {
                if (screenX >= (icon.posX) && screenX <= (icon.posX) + internal.getEntry("gray", Texture.class).getWidth()
                        * s * widthScale && screenY >= (icon.posY) && screenY <= (icon.posY) + internal.getEntry("gray", Texture.class).getHeight()
                        * s * heightScale) {
                    if (start == 1) {
                        pressLevelThree = 1;
                        buttonThree = 1;
                    }
                    if (start == 2) {
                        pressLevelEleven = 1;
                        buttonEleven = 1;
                    }
                    if (start == 3) {
                        pressLevelNineteen = 1;
                        buttonNineteen = 1;
                    }
                }
            }
            else if (icon.id == 4) {
                if (screenX >= (icon.posX) && screenX <= (icon.posX) + internal.getEntry("gray", Texture.class).getWidth()
                        * s * widthScale && screenY >= (icon.posY) && screenY <= (icon.posY) + internal.getEntry("gray", Texture.class).getHeight()
                        * s * heightScale) {
                    if (start == 1) {
                        pressLevelFour = 1;
                        buttonFour = 1;
                    }
                    if (start == 2) {
                        pressLevelTwelve = 1;
                        buttonTwelve = 1;
                    }
                    if (start == 3) {
                        pressLevelTwenty = 1;
                        buttonTwenty = 1;
                    }
                }
            }
            else if (icon.id == 5) {
                if (screenX >= (icon.posX) && screenX <= (icon.posX) + internal.getEntry("gray", Texture.class).getWidth()
                        * s * widthScale && screenY >= (icon.posY) && screenY <= (icon.posY) + internal.getEntry("gray", Texture.class).getHeight()
                        * s * heightScale) {
                    if (start == 1) {
                        pressLevelFive = 1;
                        buttonFive = 1;
                    }
                    if (start == 2) {
                        pressLevelThirteen = 1;
                        buttonThirteen = 1;
                    }
                    if (start == 3) {
                        pressLevelTwenOne = 1;
                        buttonTwenOne = 1;
                    }
                }
            }
            else if (icon.id == 6) {
                if (screenX >= (icon.posX) && screenX <= (icon.posX) + internal.getEntry("gray", Texture.class).getWidth()
                        * s * widthScale && screenY >= (icon.posY) && screenY <= (icon.posY) + internal.getEntry("gray", Texture.class).getHeight()
                        * s * heightScale) {
                    if (start == 1) {
                        pressLevelSix = 1;
                        buttonSix = 1;
                    }
                    if (start == 2) {
                        pressLevelFourteen = 1;
                        buttonFourteen = 1;
                    }
                    if (start == 3) {
                        pressLevelTwenTwo = 1;
                        buttonTwenTwo = 1;
                    }
                }
            }
            else if (icon.id == 7) {
                if (screenX >= (icon.posX) && screenX <= (icon.posX) + internal.getEntry("gray", Texture.class).getWidth()
                        * s * widthScale && screenY >= (icon.posY) && screenY <= (icon.posY) + internal.getEntry("gray", Texture.class).getHeight()
                        * s * heightScale) {
                    if (start == 1) {
                        pressLevelSeven = 1;
                        buttonSeven = 1;
                    }
                    if (start == 2) {
                        pressLevelFifteen = 1;
                        buttonFifteen = 1;
                    }
                    if (start == 3) {
                        pressLevelTwenThree = 1;
                        buttonTwenThree = 1;
                    }
                }
            }
            else if (icon.id == 8) {
            if (screenX >= (icon.posX) && screenX <= (icon.posX) + internal.getEntry("gray", Texture.class).getWidth()
                    * s * widthScale && screenY >= (icon.posY) && screenY <= (icon.posY) + internal.getEntry("gray", Texture.class).getHeight()
                    * s * heightScale) {
                if (start == 1) {
                pressLevelEight = 1;
                buttonEight = 1;
            }
                if (start == 2) {
                    pressLevelSixteen = 1;
                    buttonSixteen = 1;
                }
                if (start == 3) {
                    pressLevelTwenFour = 1;
                    buttonTwenFour = 1;
                }
            }
            }
        }


        // Reached whether or not something was marked, so the touch is reported as unhandled.
        return false;
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    /**
     * Key releases are reported as handled, while key presses and typed characters are not. No key
     * changes any state on this screen.
     */
    @Override
    public boolean keyUp(int keycode) {
        return true;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }


    /**
     * Second half of a click. It ignores the release position and acts on the first pending press
     * (state 1) in this page's check order. It promotes that press to 2, switches music for level
     * starts, and reports the exit code. Levels are checked before navigation. Page 1 acts on exit
     * and next, page 2 on prev and next, and page 3 on prev only.
     */
    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {

        if (start == 1) {
            if (pressLevelOne == 1 && buttonOne == 1) {
                pressLevelOne = 2;
                buttonOne = 2;
                // With no listener set, the state still becomes 2 but nothing is reported and the
                // music is unchanged, so isReady turns true while this screen stays up.
                if (listener != null) {
                    AudioController.getInstance().stopAllMusic();
                    AudioController.getInstance().playGameMusic();
                    // Level one alone also calls playRussianIntro after starting the game music.
                    AudioController.getInstance().playRussianIntro();
                    listener.exitScreen(this, LEVEL_ONE);
                }
                return false;
            }

            if (pressLevelTwo == 1 && buttonTwo == 1) {
                pressLevelTwo = 2;
                buttonTwo = 2;
                if (listener != null) {
                    AudioController.getInstance().stopAllMusic();
                    AudioController.getInstance().playGameMusic();
                    listener.exitScreen(this, LEVEL_TWO);
                }
                return false;
            }

            if (pressLevelThree == 1 && buttonThree == 1) {
                pressLevelThree = 2;
                buttonThree = 2;
                if (listener != null) {
                    AudioController.getInstance().stopAllMusic();
                    AudioController.getInstance().playGameMusic();
                    listener.exitScreen(this, LEVEL_THREE);
                }
                return false;
            }

            if (pressLevelFour == 1 && buttonFour == 1) {
                pressLevelFour = 2;
                buttonFour = 2;
                if (listener != null) {
                    AudioController.getInstance().stopAllMusic();
                    AudioController.getInstance().playGameMusic();
                    listener.exitScreen(this, LEVEL_FOUR);
                }
                return false;
            }

            if (pressLevelFive == 1 && buttonFive == 1) {
                pressLevelFive = 2;
                buttonFive = 2;
                if (listener != null) {
                    AudioController.getInstance().stopAllMusic();
                    AudioController.getInstance().playGameMusic();
                    listener.exitScreen(this, LEVEL_FIVE);
                }
                return false;
            }

            if (pressLevelSix == 1 && buttonSix == 1) {
                pressLevelSix = 2;
                buttonSix = 2;
                if (listener != null) {
                    AudioController.getInstance().stopAllMusic();
                    AudioController.getInstance().playGameMusic();
                    listener.exitScreen(this, LEVEL_SIX);
                }
                return false;
            }

            if (pressLevelSeven == 1 && buttonSeven == 1) {
                pressLevelSeven = 2;
                buttonSeven = 2;
                if (listener != null) {
                    AudioController.getInstance().stopAllMusic();
                    AudioController.getInstance().playGameMusic();
                    listener.exitScreen(this, LEVEL_SEVEN);
                }
                return false;
            }

            if (pressLevelEight == 1 && buttonEight == 1) {
                pressLevelEight = 2;
                buttonEight = 2;
                if (listener != null) {
                    AudioController.getInstance().stopAllMusic();
                    AudioController.getInstance().playGameMusic();
                    listener.exitScreen(this, LEVEL_EIGHT);
                }
                return false;
            }

            // Checked after all eight levels, so if one touch marked both a level and exit, the
            // level is acted on.
            if (pressExit == 1) {
                pressExit = 2;
                if (listener != null) {
                    listener.exitScreen(this, EXIT_START);
                }
                return false;
            }

            if (pressNext == 1) {
                pressNext = 2;
                if (listener != null) {
                    listener.exitScreen(this, EXIT_NEXT);
                }
                return false;
            }
        }

        // Page 2 levels report the plain codes 9 to 16 and call playGame2Music instead of
        // playGameMusic.
        if (start == 2) {

            if (pressLevelNine == 1 && buttonNine == 1) {
                pressLevelNine = 2;
                buttonNine = 2;
                if (listener != null) {
                    AudioController.getInstance().stopAllMusic();
                    AudioController.getInstance().playGame2Music();
                    listener.exitScreen(this, 9);
                }
                return false;
            }

            if (pressLevelTen == 1 && buttonTen == 1) {
                pressLevelTen = 2;
                buttonTen = 2;
                if (listener != null) {
                    AudioController.getInstance().stopAllMusic();
                    AudioController.getInstance().playGame2Music();
                    listener.exitScreen(this, 10);
                }
                return false;
            }

            if (pressLevelEleven == 1 && buttonEleven == 1) {
                pressLevelEleven = 2;
                buttonEleven = 2;
                if (listener != null) {
                    AudioController.getInstance().stopAllMusic();
                    AudioController.getInstance().playGame2Music();
                    listener.exitScreen(this, 11);
                }
                return false;
            }

            if (pressLevelTwelve == 1 && buttonTwelve == 1) {
                pressLevelTwelve = 2;
                buttonTwelve = 2;
                if (listener != null) {
                    AudioController.getInstance().stopAllMusic();
                    AudioController.getInstance().playGame2Music();
                    listener.exitScreen(this, 12);
                }
                return false;
            }

            if (pressLevelThirteen == 1 && buttonThirteen == 1) {
                pressLevelThirteen = 2;
                buttonThirteen = 2;
                if (listener != null) {
                    AudioController.getInstance().stopAllMusic();
                    AudioController.getInstance().playGame2Music();
                    listener.exitScreen(this, 13);
                }
                return false;
            }

            if (pressLevelFourteen == 1 && buttonFourteen == 1) {
                pressLevelFourteen = 2;
                buttonFourteen = 2;
                if (listener != null) {
                    AudioController.getInstance().stopAllMusic();
                    AudioController.getInstance().playGame2Music();
                    listener.exitScreen(this, 14);
                }
                return false;
            }

            if (pressLevelFifteen == 1 && buttonFifteen == 1) {
                pressLevelFifteen = 2;
                buttonFifteen = 2;
                if (listener != null) {
                    AudioController.getInstance().stopAllMusic();
                    AudioController.getInstance().playGame2Music();
                    listener.exitScreen(this, 15);
                }
                return false;
            }

            if (pressLevelSixteen == 1 && buttonSixteen == 1) {
                pressLevelSixteen = 2;
                buttonSixteen = 2;
                if (listener != null) {
                    AudioController.getInstance().stopAllMusic();
                    AudioController.getInstance().playGame2Music();
                    listener.exitScreen(this, 16);
                }
                return false;
            }



            // Page 2 checks prev before next.
            if (pressPrev == 1) {
                pressPrev = 2;
                if (listener != null) {
                    listener.exitScreen(this, EXIT_PREV);
                }
                return false;
            }

            if (pressNext == 1) {
                pressNext = 2;
                if (listener != null) {
                    listener.exitScreen(this, EXIT_NEXT);
                }
                return false;
            }
        }

        // Page 3 levels report 17 to 24 and, like page 2, call playGame2Music. Prev is the only
        // navigation press handled here.
        if (start == 3) {

            if (pressLevelSeventeen == 1 && buttonSeventeen == 1) {
                pressLevelSeventeen = 2;
                buttonSeventeen = 2;
                if (listener != null) {
                    AudioController.getInstance().stopAllMusic();
                    AudioController.getInstance().playGame2Music();
                    listener.exitScreen(this, 17);
                }
                return false;
            }

            if (pressLevelEighteen == 1 && buttonEighteen == 1) {
                pressLevelEighteen = 2;
                buttonEighteen = 2;
                if (listener != null) {
                    AudioController.getInstance().stopAllMusic();
                    AudioController.getInstance().playGame2Music();
                    listener.exitScreen(this, 18);
                }
                return false;
            }


            if (pressLevelNineteen == 1 && buttonNineteen == 1) {
                pressLevelNineteen = 2;
                buttonNineteen = 2;
                if (listener != null) {
                    AudioController.getInstance().stopAllMusic();
                    AudioController.getInstance().playGame2Music();
                    listener.exitScreen(this, 19);
                }
                return false;
            }


            if (pressLevelTwenty == 1 && buttonTwenty == 1) {
                pressLevelTwenty = 2;
                buttonTwenty = 2;
                if (listener != null) {
                    AudioController.getInstance().stopAllMusic();
                    AudioController.getInstance().playGame2Music();
                    listener.exitScreen(this, 20);
                }
                return false;
            }


            if (pressLevelTwenOne == 1 && buttonTwenOne == 1) {
                pressLevelTwenOne = 2;
                buttonTwenOne = 2;
                if (listener != null) {
                    AudioController.getInstance().stopAllMusic();
                    AudioController.getInstance().playGame2Music();
                    listener.exitScreen(this, 21);
                }
                return false;
            }


            if (pressLevelTwenTwo == 1 && buttonTwenTwo == 1) {
                pressLevelTwenTwo = 2;
                buttonTwenTwo = 2;
                if (listener != null) {
                    AudioController.getInstance().stopAllMusic();
                    AudioController.getInstance().playGame2Music();
                    listener.exitScreen(this, 22);
                }
                return false;
            }


            if (pressLevelTwenThree == 1 && buttonTwenThree == 1) {
                pressLevelTwenThree = 2;
                buttonTwenThree = 2;
                if (listener != null) {
                    AudioController.getInstance().stopAllMusic();
                    AudioController.getInstance().playGame2Music();
                    listener.exitScreen(this, 23);
                }
                return false;
            }


            if (pressLevelTwenFour == 1 && buttonTwenFour == 1) {
                pressLevelTwenFour = 2;
                buttonTwenFour = 2;
                if (listener != null) {
                    AudioController.getInstance().stopAllMusic();
                    AudioController.getInstance().playGame2Music();
                    listener.exitScreen(this, 24);
                }
                return false;
            }

            if (pressPrev == 1) {
                pressPrev = 2;
                if (listener != null) {
                    listener.exitScreen(this, EXIT_PREV);
                }
                return false;
            }

        }


        // Reached when no pending press matched this page, for example on a release after touching
        // empty space.
        return true;
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    /**
     * Per-frame input and highlight pass. Mouse hover moves selectedIndex, and the matching icon
     * and number button get their hover images. Hover also picks the navigation highlight. Then
     * the optional controller can move the selection or queue an exit code. The delta argument is
     * not read.
     */
    private void update(float delta) {
        int mouseX = Gdx.input.getX();
        // Mouse y is flipped against the window height so it compares with bottom-up positions.
        int mouseY = Gdx.graphics.getHeight() - Gdx.input.getY();
        for (int i = 0; i < levelIcons.size; i++) {
            LevelIcon icon = levelIcons.get(i);
            float s = constants.getFloat("planet.scale");
            float iconW = internal.getEntry("gray", Texture.class).getWidth() * s * widthScale;
            float iconH = internal.getEntry("gray", Texture.class).getHeight() * s * heightScale;
            boolean isHovering = (mouseX >= icon.posX && mouseX <= icon.posX + iconW && mouseY >= icon.posY && mouseY <= icon.posY + iconH);
            icon.hoveringOver = isHovering;
            if (isHovering) {
                // Hovering sets the index, but when no icon is hovered the last index stays, so a
                // D-pad choice survives while the mouse rests elsewhere. Where two boxes overlap,
                // the later icon in the array wins.
                selectedIndex = i;
            }
        }
        // The selector follows the selected icon every frame, whether the mouse or the D-pad chose
        // it.
        Vector2 newIcon = new Vector2(levelIcons.get(selectedIndex).posX,levelIcons.get(selectedIndex).posY);
        selectorPos.set(newIcon);

        for (int i = 0; i < levelIcons.size; i++) {
            LevelIcon icon = levelIcons.get(i);
            if (i == selectedIndex) {
                icon.texture = icon.selectedTexture;
            } else {
                icon.texture = icon.defaultTexture;
            }
        }

        // Number buttons are highlighted by array position using the icons' selectedIndex, so icon
        // i and button i light up together.
        for(int i = 0; i < levelButtons.size; i++){
            LevelButton button = levelButtons.get(i);
            if (i == selectedIndex) {
                button.texture = button.selectedTexture;
            } else {
                button.texture = button.defaultTexture;
            }
        }

        // Hover boxes here are anchored at each navigation button's stored position, and all three
        // are sized from the exitButton asset.
        for (int i = 0; i < buttons.size; i++) {
            LevelButton icon = buttons.get(i);
            float s = constants.getFloat("button.scale");
            float iconW = internal.getEntry("exitButton", Texture.class).getWidth() * s * widthScale;
            float iconH = internal.getEntry("exitButton", Texture.class).getHeight() * s * heightScale;

            boolean isHovering = (mouseX >= icon.posX && mouseX <= icon.posX + iconW && mouseY >= icon.posY && mouseY <= icon.posY + iconH);
            icon.hoveringOver = isHovering;
            if (isHovering) {
                // Only buttons shown on the page can take the highlight: indices 0 and 1 on page
                // 1, and indices 1 and 2 on pages 2 and 3. Hovering the shared exit and prev spot
                // on page 2 selects index 2, because index 0 is skipped.
                if (start == 1 && i < 2) {
                    selectedIndexButton = i;
                } else if (start >= 2 && i >= 1) {
                    selectedIndexButton = i;

                }
            }
        }
        // Page 1 swaps images only for exit and next. Other pages swap them for next and prev and
        // leave index 0 untouched.
        if(start == 1) {
            for(int i = 0; i < 2; i++){
                LevelButton button = buttons.get(i);
                if (i == selectedIndexButton) {
                    button.texture = button.selectedTexture;
                } else {
                    button.texture = button.defaultTexture;
                }
            }
        } else {
            for(int i = 1; i < buttons.size; i++){
                LevelButton button = buttons.get(i);

                if (i == selectedIndexButton) {
                    button.texture = button.selectedTexture;
                } else {
                    button.texture = button.defaultTexture;
                }
            }
        }
        if (xbox != null) {
            // Counts down once per update until zero; the input below is read only at zero.
            if(xboxuitimer > 0) xboxuitimer--;

            // Navigation runs only when the timer has expired and no exit is queued. At most one
            // of D-pad left, D-pad right, LB or RB is handled per frame, in that priority.
            if(xboxuitimer == 0 && pendingExitCode == null){
                // 1. Navigate across levels using the D-Pad
                if (xbox.getDPadLeft()) {
                    // The index wraps around. With 8 icons, left from index 0 gives (0 - 1 + 8) %
                    // 8 = 7, and right from 7 gives 0. The 16-frame wait keeps a held D-pad from
                    // moving the selection every frame.
                    selectedIndex = (selectedIndex - 1 + levelIcons.size) % levelIcons.size;
                    xboxuitimer = 16;
                } else if (xbox.getDPadRight()) {
                    selectedIndex = (selectedIndex + 1) % levelIcons.size;
                    xboxuitimer = 16;
                }
                // 2. Back / Next navigation using Bumpers
                else if (xbox.getLBumper()) {
                    // LB leaves the page: it exits to the start on page 1 and goes to the previous
                    // page on pages 2 and 3. The press state jumps straight to 2, bypassing the
                    // touch path, and the code waits in pendingExitCode for render.
                    if (start == 1) {
                        pressExit = 2;
                        pendingExitCode = EXIT_START;
                    } else if (start == 2 || start == 3) {
                        pressPrev = 2;
                        pendingExitCode = EXIT_PREV;
                    }
                    xboxuitimer = 60;
                } else if (xbox.getRBumper()) {
                    // RB moves on only from pages 1 and 2. On page 3 it does nothing and leaves
                    // the timer at zero.
                    if (start == 1 || start == 2) {
                        pressNext = 2;
                        pendingExitCode = EXIT_NEXT;
                        xboxuitimer = 60;
                    }
                }
            }
            // A is checked after navigation. A D-pad or bumper action in this frame has already
            // pushed the timer above zero, so A is ignored in that same frame.
            if (xbox.getA()) {
                if(xboxuitimer == 0 && pendingExitCode == null){
                    // The icon's id, not its array position, picks the level. For example, id 3 on
                    // page 2 queues 11, and the press fields set to 2 make isReady report true.
                    int levelId = levelIcons.get(selectedIndex).id;
                    xboxuitimer = 60;
                    switch (start) {
                        case 1:
                            switch (levelId) {
                                case 1: pressLevelOne = 2; buttonOne = 2; pendingExitCode = LEVEL_ONE; AudioController.getInstance().stopAllMusic();
                                    AudioController.getInstance().playGameMusic(); break;
                                case 2: pressLevelTwo = 2; buttonTwo = 2; pendingExitCode = LEVEL_TWO; AudioController.getInstance().stopAllMusic();
                                    AudioController.getInstance().playGameMusic(); break;
                                case 3: pressLevelThree = 2; buttonThree = 2; pendingExitCode = LEVEL_THREE; AudioController.getInstance().stopAllMusic();
                                    AudioController.getInstance().playGameMusic(); break;
                                case 4: pressLevelFour = 2; buttonFour = 2; pendingExitCode = LEVEL_FOUR; AudioController.getInstance().stopAllMusic();
                                    AudioController.getInstance().playGameMusic(); break;
                                case 5: pressLevelFive = 2; buttonFive = 2; pendingExitCode = LEVEL_FIVE; AudioController.getInstance().stopAllMusic();
                                    AudioController.getInstance().playGameMusic(); break;
                                case 6: pressLevelSix = 2; buttonSix = 2; pendingExitCode = LEVEL_SIX; AudioController.getInstance().stopAllMusic();
                                    AudioController.getInstance().playGameMusic(); break;
                                case 7: pressLevelSeven = 2; buttonSeven = 2; pendingExitCode = LEVEL_SEVEN; AudioController.getInstance().stopAllMusic();
                                    AudioController.getInstance().playGameMusic(); break;
                                case 8: pressLevelEight = 2; buttonEight = 2; pendingExitCode = LEVEL_EIGHT; AudioController.getInstance().stopAllMusic();
                                    AudioController.getInstance().playGameMusic(); break;
                            }
                            break;
                        case 2:
                            switch (levelId) {
                                case 1: pressLevelNine = 2; buttonNine = 2; pendingExitCode = 9; AudioController.getInstance().stopAllMusic();
                                    AudioController.getInstance().playGame2Music();  break;
                                case 2: pressLevelTen = 2; buttonTen = 2; pendingExitCode = 10; AudioController.getInstance().stopAllMusic();
                                    AudioController.getInstance().playGame2Music();  break;
                                case 3: pressLevelEleven = 2; buttonEleven = 2; pendingExitCode = 11; AudioController.getInstance().stopAllMusic();
                                    AudioController.getInstance().playGame2Music(); break;
                                case 4: pressLevelTwelve = 2; buttonTwelve = 2; pendingExitCode = 12; AudioController.getInstance().stopAllMusic();
                                    AudioController.getInstance().playGame2Music(); break;
                                case 5: pressLevelThirteen = 2; buttonThirteen = 2; pendingExitCode = 13; AudioController.getInstance().stopAllMusic();
                                    AudioController.getInstance().playGame2Music();  break;
                                case 6: pressLevelFourteen = 2; buttonFourteen = 2; pendingExitCode = 14; AudioController.getInstance().stopAllMusic();
                                    AudioController.getInstance().playGame2Music(); break;
                                case 7: pressLevelFifteen = 2; buttonFifteen = 2; pendingExitCode = 15; AudioController.getInstance().stopAllMusic();
                                    AudioController.getInstance().playGame2Music(); break;
                                case 8: pressLevelSixteen = 2; buttonSixteen = 2; pendingExitCode = 16; AudioController.getInstance().stopAllMusic();
                                    AudioController.getInstance().playGame2Music(); break;
                            }
                            break;
                        // Page 3 selections only stop all music; no track is started here.
                        case 3:
                            switch (levelId) {
                                case 1: pressLevelSeventeen = 2; buttonSeventeen = 2; pendingExitCode = 17; AudioController.getInstance().stopAllMusic();
                                    break;
                                case 2: pressLevelEighteen = 2; buttonEighteen = 2; pendingExitCode = 18; AudioController.getInstance().stopAllMusic();
                                    break;
                                case 3: pressLevelNineteen = 2; buttonNineteen = 2; pendingExitCode = 19; AudioController.getInstance().stopAllMusic();
                                    break;
                                case 4: pressLevelTwenty = 2; buttonTwenty = 2; pendingExitCode = 20; AudioController.getInstance().stopAllMusic();
                                    break;
                                case 5: pressLevelTwenOne = 2; buttonTwenOne = 2; pendingExitCode = 21; AudioController.getInstance().stopAllMusic();
                                    break;
                                case 6: pressLevelTwenTwo = 2; buttonTwenTwo = 2; pendingExitCode = 22; AudioController.getInstance().stopAllMusic();
                                    break;
                                case 7: pressLevelTwenThree = 2; buttonTwenThree = 2; pendingExitCode = 23; AudioController.getInstance().stopAllMusic();
                                    break;
                                case 8: pressLevelTwenFour = 2; buttonTwenFour = 2; pendingExitCode = 24; AudioController.getInstance().stopAllMusic();
                                    break;
                            }
                            break;
                    }
                }
            }


        }
    }


    /**
     * Input handling and drawing run only while the screen is shown. A queued controller exit is
     * delivered after the frame is drawn and then cleared, so it is sent once. With no listener,
     * the code stays queued and update keeps ignoring controller input.
     */
    @Override
    public void render(float delta) {
        if(active)
        {
            update(delta);
            draw();
        }
        // Delivery sits outside the active check, so a code queued before hide is still sent on
        // the next render call.
        if (pendingExitCode != null && listener != null) {
            listener.exitScreen(this, pendingExitCode);
            pendingExitCode = null;
        }
    }

    /**
     * Recomputes the scale factors and the camera for a new window size. Icon and button positions
     * were multiplied by the scales once in the constructor; later resizes change only what draw
     * and update compute from the fields each frame.
     */
    @Override
    public void resize(int width, int height) {
        // Ratio of the new size to the design size in constants. If constants gave a height of
        // 720, a 1080-high window would yield 1.5.
        heightScale = height/constants.getFloat("height");
        widthScale = width/constants.getFloat("width");
        this.width = width;
        this.height = height;

        // The camera is created on the first call, which comes from the constructor. Later calls
        // reuse it and set a y-up projection that covers the new size with its origin at the
        // bottom-left.
        if (camera == null)
            camera = new OrthographicCamera(width,height);
        else
            camera.setToOrtho(false,width,height);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void show() {
        // Useful if we are returning from a pause
        active = true;
        // Menu music starts every time the screen is shown, after the constructor stopped the
        // other track.
        AudioController.getInstance().playMenuMusic();
    }

    @Override
    public void hide() {
        // Stops update and draw in render; a pending exit code is still delivered.
        active = false;
    }

    /**
     * Releases the menu's own asset directory, the one constants and the hit-test textures come
     * from, and stops all music.
     */
    @Override
    public void dispose() {
        internal.unloadAssets();
        internal.dispose();
        AudioController.getInstance().stopAllMusic();
    }

}
