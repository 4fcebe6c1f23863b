/*
 * Runs the level selection screen: a 320×240 virtual scene of paired pillars, six per page, each a
 * clickable level whose texture, flame and label colour follow completion and unlock data read
 * from the progress manager. The constructor loads assets, lays out every page's button rectangles
 * once and starts the looping background track with a fade-in. Each render frame finishes any
 * pending page change and rebuilds pillar lighting from progress plus the hovered level. It then
 * draws the background, the current page, the navigation buttons and a fading black overlay. Mouse
 * movement sets the hovered level and button hover textures. Touches select a level or the
 * main-menu button, reporting through the screen listener with exit codes 0 and 4, or start a page
 * change.
 */
package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.util.ScreenListener;

import games.spooky.gdx.sfx.SfxMusic;
import games.spooky.gdx.sfx.SfxMusicWrapper;
import games.spooky.gdx.sfx.SfxSound;
import games.spooky.gdx.sfx.SfxSoundWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Animated level selection screen with per-pillar fire effects and sequential unlocking logic.
 */
public class LevelSelectScene implements Screen, InputProcessor {
	/**
	 * Source of completion and unlock status, queried with 0-based level indices, while this
	 * class's selected and hovered values are 1-based.
	 */
	private ProgressManager progressManager;
    private SpriteBatch batch;
    private ShapeRenderer shapeRenderer;
    private GlyphLayout layout;

    // Viewport settings
    private Viewport viewport;
    /**
     * Virtual resolution shared by the viewport, both cameras and every hard-coded layout
     * coordinate, so changing it means re-tuning the pillar and button positions.
     */
    private static final int VIRTUAL_WIDTH = 320;
    private static final int VIRTUAL_HEIGHT = 240;

    // Background assets
    private Texture staticBg;
    private Texture backgroundFullLit;
    /**
     * Lighting states: they index the second dimension of pillarTextures and are the values stored
     * in pillarStates.
     */
    private static final int STATE_UNLIT = 0;
    private static final int STATE_PARTIAL = 1;
    private static final int STATE_FULL = 2;
    
    // Pillar assets
    private Texture[][] pillarTextures;
    /**
     * Indexed by level number minus one and rebuilt from scratch by updatePillarStates, so writes
     * made elsewhere are overwritten on the next frame or mouse move.
     */
    private int[] pillarStates;  // Tracks state for each pillar
    private Texture flameTexture;
    private Texture globeTexture;
    /**
     * Three 40×40 frames cut from the first row of the flame sheet, played in random order.
     */
    private Animation<TextureRegion> flameAnimation;
    private float stateTime;  // For animation timing

    // Camera and font
    private OrthographicCamera camera;
    /**
     * Separate camera fixed at the virtual size and not tied to the viewport, used for the
     * backdrop and the navigation buttons.
     */
    private OrthographicCamera bgCamera;
    
    private BitmapFont font;

    // Level selection
    private List<List<LevelButton>> levelButtons;
    private ScreenListener listener;
    /**
     * 1-based level chosen by the last touch, or -1, and reset to -1 when a page change completes.
     */
    private int selectedLevel = -1;

    /**
     * 1-based level under the mouse, or -1. It is set only for unlocked levels and lights that
     * pillar and its flame.
     */
    private int hoveredLevel = -1;
    /**
     * One less than the progress manager's total level count. It bounds pillarStates, the page
     * count and which selections leave the screen.
     */
    private final int numLevels;
    private boolean[] unlockedLevels;

    // Multi-page settings
    private final int numPages = 3;  // Adjust based on number of levels and levels per page
    private static final int LEVELS_PER_PAGE = 6;
    /**
     * Index into levelButtons; slot i on this page is level currentPageIndex * 6 + i + 1.
     */
    private int currentPageIndex = 0;


    // UI buttons position
    private Rectangle nextButton;
    private Rectangle prevButton;
    private Rectangle mainButton;

    // Textures for buttons
    private Texture[][] uiButtonStates;
    /**
     * Texture drawn for each navigation button this frame, swapped between normal, hover and
     * disabled variants by the input handlers and render.
     */
    private Texture nextCurrent;
    private Texture prevCurrent;
    private Texture mainCurrent;
    private Texture nextDisabled;
    private Texture prevDisabled;

    // Transition state
    private boolean transitioningForward = false;
    private boolean transitioningBackwards = false;
    /**
     * Advanced by delta / TRANSITION_DURATION each frame while a transition flag is set; the page
     * switches once it exceeds zero.
     */
    private float transitionProgress = 0f;
    private final float TRANSITION_DURATION = 1f;  // 1 second transition
    
    /**
     * Audio created through createMusic and createSound, kept so dispose can release it.
     */
    private Array<SfxMusic> musicToDispose = new Array<SfxMusic>();
    private Array<SfxSound> soundToDispose = new Array<SfxSound>();
    private SfxSound hover;
    private SfxMusic bgm;
    
    private float fadeAlpha = 1.0f;  // 1.0 = completely black, 0.0 = fully transparent
    /**
     * Seconds for the opening black overlay to fade from opaque to clear.
     */
    private final float FADE_TIME = 1.5f;
    
    /**
     * Last two hovered level values, used only to decide when the hover sound plays. The differing
     * start values let the first hover play it.
     */
    private int hoveredLevelPrev = -1;
    private int hoveredLevelCurr = -2;


    /**
     * Holds clickable bounds for a single level's pillar + text.
     */
    private static class LevelButton {
        /**
         * Pillar area in page-camera coordinates. A touch in either this or textBounds counts as
         * hitting the level.
         */
        Rectangle pillarBounds;
        Rectangle textBounds;
        LevelButton(Rectangle pillarBounds, Rectangle textBounds) {
            this.pillarBounds = pillarBounds;
            this.textBounds = textBounds;
        }
    }
    
    
    /**
     * Exposes the progress manager passed to the constructor.
     */
    public ProgressManager getPM() {
    	return progressManager;
    }

    /**
     * Constructs the scene, loading assets and position buttons.
     */
    public LevelSelectScene(SpriteBatch batch, AssetDirectory directory, ProgressManager progressManager) {
    	
    	// Construction order matters: pillar textures, the font and the layout must exist before
    	// createButtons measures them, and button textures must load before the navigation
    	// rectangles read their sizes.
    	this.batch = batch;
        this.progressManager = progressManager;
        // Each pillar maps to one level
    	numLevels = progressManager.getTotalLevels() - 1;
 
        // Load textures
    	backgroundFullLit = directory.getEntry("d-bg-lit", Texture.class);
    	backgroundFullLit.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        staticBg = directory.getEntry("b-background-parallax", Texture.class);
        
        // Six pillar shapes, one per page slot, each in unlit, partial and lit variants, so every
        // page reuses the same six shapes. Nearest filtering keeps the pixel art sharp when
        // stretched.
        pillarTextures = new Texture[6][3];
        for (int i = 0; i < 6; i++) {
            pillarTextures[i][STATE_UNLIT] = directory.getEntry("d-pillar-" + (i + 1) + "-unlit", Texture.class);
            pillarTextures[i][STATE_UNLIT].setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
            pillarTextures[i][STATE_PARTIAL] = directory.getEntry("d-pillar-" + (i + 1) + "-partial", Texture.class);
            pillarTextures[i][STATE_PARTIAL].setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
            pillarTextures[i][STATE_FULL] = directory.getEntry("d-pillar-" + (i + 1) + "-lit", Texture.class);
            pillarTextures[i][STATE_FULL].setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        }
        globeTexture = directory.getEntry("pillar-globe", Texture.class);
        
        // Initialize states - all start unlit
        pillarStates = new int[numLevels];
        unlockedLevels = new boolean[numLevels];
        unlockedLevels[0] = true;
        
        // Load UI button textures
        setupUIButtons(directory);

        // Navigation rectangles are derived from texture sizes. For example, a 90×90 right arrow
        // sits at x = 320 - 54 = 266 and y = 22.5, drawn 30×30, a third of its size.
        this.nextButton = new Rectangle(VIRTUAL_WIDTH - nextCurrent.getWidth() * 0.6f, nextCurrent.getHeight()/4f,
        									nextCurrent.getWidth()/3f, nextCurrent.getHeight()/3f);
        
        this.prevButton = new Rectangle(prevCurrent.getWidth() * .25f, prevCurrent.getHeight()/4f,
        									prevCurrent.getWidth()/3f, prevCurrent.getHeight()/3f);
        
        // The main-menu button sits near the top-left with its top edge at 240 - h/6, drawn at a
        // quarter of the texture width and a third of its height.
        this.mainButton = new Rectangle(mainCurrent.getWidth()/16f, VIRTUAL_HEIGHT - mainCurrent.getHeight() * .5f,
											mainCurrent.getWidth()/4f, mainCurrent.getHeight()/3f);
        
        font = directory.getEntry("level-font", BitmapFont.class);
        font.setColor(Color.GOLD);
        
        flameTexture = directory.getEntry("spritesheet", Texture.class);
        flameTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);

        // Splits the sheet into 40×40 cells and keeps the first three of the top row as flame
        // frames.
        TextureRegion[][] tmp = TextureRegion.split(flameTexture, 40, 40);
        TextureRegion[] frames = new TextureRegion[3];
        for (int i = 0; i < 3; i++) {
            frames[i] = tmp[0][i];
        }
        // About six frames a second; LOOP_RANDOM picks frames at random rather than in sequence,
        // and stateTime drives getKeyFrame.
        flameAnimation = new Animation<>(0.167f, frames);
        flameAnimation.setPlayMode(Animation.PlayMode.LOOP_RANDOM);
        stateTime = 0f;

        
        // Prepare button storage
        levelButtons = new ArrayList<>();
        // Must exist before createButtons, which uses it to measure label widths.
        layout = new GlyphLayout();

        // Build multi-level layout
        createButtons();

        // Camera & viewport
        camera = new OrthographicCamera();
        // StretchViewport scales the 320×240 world to fill the window without letterboxing; resize
        // forwards the window size to it.
        viewport = new StretchViewport(VIRTUAL_WIDTH, VIRTUAL_HEIGHT, camera);
        bgCamera = new OrthographicCamera();
        // Centred on the virtual area so (0,0) is the bottom-left of the 320×240 scene, matching
        // the page camera.
        bgCamera.setToOrtho(false, VIRTUAL_WIDTH, VIRTUAL_HEIGHT);
        bgCamera.position.set(VIRTUAL_WIDTH / 2f, VIRTUAL_HEIGHT / 2f, 0);
        bgCamera.update();
        camera.position.set(VIRTUAL_WIDTH / 2f, VIRTUAL_HEIGHT / 2f, 0);
        camera.update();
        
        // Used only for the fade overlay, sized for 5000 vertices and built with the sprite
        // batch's shader.
        shapeRenderer = new ShapeRenderer(5000, batch.getShader());
        shapeRenderer.setAutoShapeType(true);

        
     // music
        bgm = createMusic("platform/sounds/levelselect.mp3", "level_select", Float.POSITIVE_INFINITY);
        // The background track starts as soon as the scene is built, looping and fading in over
        // two seconds.
        playMusic(bgm, true);
        
        // Hover cue that playHover sounds when the pointer moves onto an unlocked level.
        hover = createSound("platform/sounds/explosion.wav", "explosion", Float.POSITIVE_INFINITY);
    }

    /**
     * Initializes UI button textures and their current states.
     */
    private void setupUIButtons(AssetDirectory directory) {
        // Load UI button textures
        uiButtonStates = new Texture[3][2]; // [buttonType][normal/hover]
        // Regular states
        uiButtonStates[0][0] = directory.getEntry("back-right", Texture.class);
        // Row 0 is the next (right) arrow, row 1 the previous (left) arrow and row 2 the main-menu
        // button; column 1 holds the hover variant.
        uiButtonStates[0][1] = directory.getEntry("back-right-hover", Texture.class);
        uiButtonStates[1][0] = directory.getEntry("back-left", Texture.class);
        uiButtonStates[1][1] = directory.getEntry("back-left-hover", Texture.class);
        uiButtonStates[2][0] = directory.getEntry("back-to-main",Texture.class);
        uiButtonStates[2][1] = directory.getEntry("back-to-main-hover", Texture.class);
        
        // Disabled states
        nextDisabled = directory.getEntry("back-right-disabled", Texture.class);
        prevDisabled = directory.getEntry("back-left-disabled", Texture.class);
        
        // Set default active textures
        nextCurrent = uiButtonStates[0][0];
        // Buttons start in their normal state; render swaps in the disabled arrows when paging is
        // unavailable.
        prevCurrent = uiButtonStates[1][0];
        mainCurrent = uiButtonStates[2][0];
    }

    /**
     * Creates and positions buttons for all levels, arranged in pairs per row.
     */
    private void createButtons() {
        // Rebuilt from scratch, so calling it again discards the previous bounds.
        levelButtons = new ArrayList<>();
        int globalLevelIndex = 0;
        
        // Every page gets a full six buttons, even past numLevels. With 14 levels there are 3
        // pages and 18 buttons, so slots 15 to 18 are laid out too.
        for (int page = 0; page < getTotalPages(); page++) {
            List<LevelButton> buttonPage = new ArrayList<>();
            // Left pillars advance rightward from x = 26 and right pillars advance leftward from x
            // = 293, stacking upward 20 units per row from y = 40. These cursors reset for each
            // page.
            float leftX = 26, rightX = 293, baseY = 40, spacingY = 20;
            
            // globalLevelIndex counts across pages and feeds only the label text measured here.
            for (int j = 0; j < LEVELS_PER_PAGE && globalLevelIndex < getTotalPages() * LEVELS_PER_PAGE; j++, globalLevelIndex++) {
                Texture pillar = pillarTextures[j][STATE_UNLIT];
                pillar.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);

                // The width is one less than the texture's and serves both as the drawn size and
                // as the step for the side cursor.
                float pillarWidth = pillar.getWidth() - 1;
                float pillarHeight = pillar.getHeight();

                // Slots pair up by row: j = 0 and 1 form row 0, 2 and 3 row 1, 4 and 5 row 2. Even
                // slots go on the left and odd slots on the right.
                int row = j / 2;
                float x = 0;
                if (j % 2 == 0) {
                    x = leftX;
                    leftX += pillarWidth;
                } else {
                    x = rightX - pillarWidth;
                    rightX -= pillarWidth;
                }
                float y = baseY + row * spacingY;

                Rectangle pillarRect = new Rectangle(x, y, pillarWidth, pillarHeight);

                // Labels shrink with height: rows 0, 1 and 2 give scales 1.8, 1.4 and 1.0, so font
                // scales are 0.45, 0.35 and 0.25. The 0.4 floor would only apply from row 4.
                float scale = 1.8f - (row * 0.4f);
                scale = Math.max(scale, 0.4f);

                String levelText = String.valueOf(globalLevelIndex + 1);
                font.getData().setScale(scale * 0.25f);
                layout.setText(font, levelText);

                // The label is centred over the pillar and raised 15 × scale above its top; the
                // hit rectangle extends layout.height below that y.
                float textX = x + pillarWidth / 2f - layout.width / 2f;
                float textY = y + pillarHeight + (15f * scale);
                Rectangle textRect = new Rectangle(textX, textY - layout.height, layout.width, layout.height);

                buttonPage.add(new LevelButton(pillarRect, textRect));
            }
            levelButtons.add(buttonPage);
        }
    }

    /**
     * Without a listener, clicks still record selectedLevel and fade the music, but the screen
     * does not exit.
     */
    public void setScreenListener(ScreenListener listener) {
        this.listener = listener;
    }
    /**
     * Routes input to this scene each time it becomes the active screen.
     */
    @Override
    public void show() {
        // Wire input
        Gdx.input.setInputProcessor(this);
    }

    /**
     * Updates pillar states based on both mouse hover and level completion progress.
     */
    private void updatePillarStates() {
        int selectedIndex = selectedLevel - 1;
        
        // Completed levels are fully lit, all others start unlit
        for (int i = 0; i < numLevels; i++) {
            // Base pass: completed levels are FULL and every other level is UNLIT, discarding the
            // previous values.
            if (progressManager.isLevelCompleted(i)) {
                // Level completed - fully lit
                pillarStates[i] = STATE_FULL;
            } else {
            	pillarStates[i] = STATE_UNLIT;
            }
        }
        
        // Handle mouse hover - light up hovered level
        if (hoveredLevel > 0 && hoveredLevel <= numLevels) {
            // The hovered level is lit fully even if it is not completed; hoveredLevel is 1-based,
            // hence the minus one.
            int currentSelection = hoveredLevel - 1;
            if (pillarStates[currentSelection] != STATE_FULL) {
                pillarStates[currentSelection] = STATE_FULL;
            }
        }
        
        // Handle local pair illumination and the row above it
        int numRows = (int) Math.ceil(numLevels / 2.0);
        // Neighbour pass over row pairs (indices 2r and 2r+1): a FULL pillar makes its partner and
        // both pillars of the next row PARTIAL unless they are already FULL. With 6 levels and
        // only level 1 completed, index 0 is FULL, so 1, 2 and 3 become PARTIAL while 4 and 5 stay
        // UNLIT.
        for (int row = 0; row < numRows; row++) {
            int leftIndex = row * 2;
            int rightIndex = leftIndex + 1;
            
            // Check if either pillar in this row is fully lit
            boolean leftIsFull = leftIndex < numLevels && pillarStates[leftIndex] == STATE_FULL;
            boolean rightIsFull = rightIndex < numLevels && pillarStates[rightIndex] == STATE_FULL;
            
            // Only FULL triggers spreading, so PARTIAL pillars set here do not light rows further
            // up.
            if (leftIsFull || rightIsFull) {
                // Partially light up both pillars in this row
                if (leftIndex < numLevels && pillarStates[leftIndex] != STATE_FULL) {
                    pillarStates[leftIndex] = STATE_PARTIAL;
                }
                if (rightIndex < numLevels && pillarStates[rightIndex] != STATE_FULL) {
                    pillarStates[rightIndex] = STATE_PARTIAL;
                }

                int nextLeft = (row + 1) * 2;
                int nextRight = nextLeft + 1;
                if (nextLeft < numLevels && pillarStates[nextLeft] != STATE_FULL) {
                    pillarStates[nextLeft] = STATE_PARTIAL;
                }
                if (nextRight < numLevels && pillarStates[nextRight] != STATE_FULL) {
                    pillarStates[nextRight] = STATE_PARTIAL;
                }
            }
        }
    }

    /**
     * Draws background, pillars, text, and handles flame animations.
     */
    @Override
    public void render(float delta) {
    	// Page changes take effect inside render. Progress starts at zero, so the first frame with
    	// a positive delta passes the check, resets zoom, moves the page index and clears hover
    	// and selection so that old-page indices are not reused.
    	if (transitioningForward) {
    	    transitionProgress += delta / TRANSITION_DURATION;
    	    
    	    if (transitionProgress > 0) {
    	        transitionProgress = 0;
    	        transitioningForward = false;
    	        camera.zoom = 1;
    	        camera.update();
    	        
    	        currentPageIndex++;
    	        hoveredLevel = -1;
    	        selectedLevel = -1;
    	    }
    	}
    	
    	// Same handling for the previous page. touchDown sets this flag only when currentPageIndex
    	// is not zero, so the index does not drop below zero.
    	if (transitioningBackwards) {
    	    transitionProgress += delta / TRANSITION_DURATION;
    	    
    	    if (transitionProgress > 0) {
    	        transitionProgress = 0;
    	        transitioningBackwards = false;
    	        camera.zoom = 1;
    	        camera.update();
    	        
    	        currentPageIndex--;
    	        hoveredLevel = -1;
    	        selectedLevel = -1;
    	    }
    	}
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        
        // stateTime drives the flame animation. Lighting is rebuilt every frame so progress
        // changes show up without any input.
        stateTime += delta;
        updatePillarStates();
        
        // Runs after the input handlers, so a disabled arrow overrides any hover texture set by
        // mouseMoved. The disabled texture stays until mouseMoved replaces it.
        if (!(hasNextPage())) nextCurrent = nextDisabled;
        if (currentPageIndex == 0) prevCurrent = prevDisabled;

        bgCamera.update();

        // background stuff
        batch.setProjectionMatrix(bgCamera.combined);
        // Backdrop pass through the fixed camera.
        batch.begin();
        batch.draw(backgroundFullLit, 0, 0); 
        batch.end();

        //draw the pillars
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        // The lit background is drawn again under the page camera before the pillars, so the page
        // sits on it even when the two cameras differ.
        batch.draw(backgroundFullLit, 0, 0);
        drawCurrentPage(batch);
        batch.end();

        //draw the buttons
        batch.setProjectionMatrix(bgCamera.combined);
        // Navigation buttons are drawn at their hit rectangles through the fixed camera.
        batch.begin();
        batch.draw(nextCurrent, 
                   nextButton.x, nextButton.y,
                   nextButton.width, nextButton.height);
        
        batch.draw(prevCurrent, 
                   prevButton.x, prevButton.y,
                   prevButton.width, prevButton.height);
        
        batch.draw(mainCurrent,
                   mainButton.x, mainButton.y,
                   mainButton.width, mainButton.height);
        batch.end();
        
        // The overlay uses the page camera, and its rectangle is sized in window pixels in those
        // units.
        shapeRenderer.setProjectionMatrix(camera.combined);
        
        if (fadeAlpha > 0) {
            // Alpha drops linearly from 1 to 0 over FADE_TIME. At 60 fps each frame removes about
            // 0.011, so the overlay clears after roughly 90 frames and this block stops running.
            fadeAlpha = Math.max(0, fadeAlpha - delta / FADE_TIME);
            
            // Blending is enabled only for the translucent rectangle and is turned off again
            // afterwards.
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            
            shapeRenderer.begin(ShapeType.Filled);
            shapeRenderer.setColor(0, 0, 0, fadeAlpha);
            shapeRenderer.rect(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            shapeRenderer.end();
            
            Gdx.gl.glDisable(GL20.GL_BLEND);
        }
    }    
    
    /**
     * Renders the current page of level pillars and labels, including animations.
     */
    private void drawCurrentPage(SpriteBatch batch) {
        // Draws the pillar, flame, globe and label for each of the six slots in that order. The
        // page-relative slot index i picks the pillar shape.
        List<LevelButton> currentButtons = levelButtons.get(currentPageIndex);
        // start converts slot i to a 0-based level index; for example, slot 3 on page 1 is level
        // index 9, labelled 10.
        int start = currentPageIndex * LEVELS_PER_PAGE;
    
        for (int i = 0; i < currentButtons.size(); i++) {
            int levelIndex = start + i;
            LevelButton button = currentButtons.get(i);
            Rectangle rect = button.pillarBounds;
            Rectangle textRect = button.textBounds;
    
            // Draw pillar with correct state-specific texture
            int state = levelIndex < pillarStates.length ? pillarStates[levelIndex] : STATE_UNLIT;
            // Slots past the end of pillarStates, meaning beyond numLevels, are drawn unlit.
            batch.draw(pillarTextures[i][state], rect.x, rect.y, rect.width, rect.height);
            
            // Calculate scale based on row position
            int row = (i / 2) % 3;  // Convert absolute row to relative position in the page
            // Uses the same row scale as createButtons (1.8, 1.4, 1.0) so flames and labels match
            // the measured rectangles. Since i is below 6, the modulo leaves the row unchanged.
            float scale = 1.8f - (row * 0.4f);
            scale = Math.max(scale, 0.4f);
    
            // Draw flame if level is unlocked and pillar is in FULL state or being hovered over
            boolean isUnlocked = progressManager.isLevelUnlocked(levelIndex);
            boolean isFullyLit = state == STATE_FULL;
            boolean isHovered = hoveredLevel == levelIndex + 1;
            
            // Flames need both an unlocked level and a lit or hovered pillar; a PARTIAL pillar
            // gets none.
            if ((isFullyLit || isHovered) && isUnlocked) {
                TextureRegion currentFrame = flameAnimation.getKeyFrame(stateTime, true);
                // The flame is a 25 × scale square centred on the pillar top: 45 units on row 0
                // and 25 on row 2.
                float flameSize = 25f * scale;
                float flameX = rect.x + rect.width / 2f - flameSize / 2f;
                float flameY = rect.y + rect.height;
                batch.draw(currentFrame, flameX, flameY, flameSize, flameSize);
            }
            
            float size = 18f * scale;
            float flameX = rect.x + rect.width / 2f - size / 2f;
            float flameY = rect.y + rect.height;
            // The globe is drawn after the flame at 18 × scale, so it covers the flame's base.
            batch.draw(globeTexture, flameX, flameY, size, size);
    
            // Draw text with color based on unlock status
            font.getData().setScale(scale * 0.25f);
            // The font scale is set per slot because rows share one font object.
            String levelNum = Integer.toString(levelIndex + 1);
            float textY = rect.y + rect.height + (15f * scale);
            
            // Unlocked labels are drawn orange, and lit or hovered ones get a gold pass over them
            // at the same spot. Locked labels within numLevels are tan, and locked slots beyond
            // numLevels get no label.
            if (isUnlocked) {
            	layout.setText(font, levelNum);
                font.setColor(Color.ORANGE);
                font.draw(batch, levelNum, textRect.x, textY);

                if (isFullyLit || isHovered) {
                    font.setColor(Color.GOLD);
                    font.draw(batch, levelNum, textRect.x, textY);
                }
            } else if (levelIndex < numLevels) {
                // Locked levels are drawn in tan
                font.setColor(Color.TAN);
                font.draw(batch, levelNum, 
                         textRect.x, textY);
            }
        }
    }
    
    /**
     * Handles touch-down input for level select buttons.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Screen coordinates are unprojected through the page camera, giving virtual coordinates
        // for both the level and navigation hit tests.
        Vector3 touch = new Vector3(screenX, screenY, 0);
        camera.unproject(touch);
        List<LevelButton> currentButtons = levelButtons.get(currentPageIndex);
        int start = currentPageIndex * LEVELS_PER_PAGE;
    
        //for each button in the current page, check if it was clicked and the level unlocked
        for (int i = 0; i < currentButtons.size(); i++) {
            LevelButton btn = currentButtons.get(i);
            // A hit on a locked level is ignored. An unlocked hit records the 1-based level even
            // when it lies past numLevels.
            if ((btn.pillarBounds.contains(touch.x, touch.y) || btn.textBounds.contains(touch.x, touch.y)) 
                     && progressManager.isLevelUnlocked(start + i)) {
            	// level in range -> play it
                selectedLevel = start + i + 1;
                // Only real levels leave the screen: the music fades over two seconds from its
                // current volume, exit code 0 goes to the listener, and the loop stops.
                if (selectedLevel <= numLevels) {
                	fadeOut(bgm, 2f, bgm.getVolume());
           
                    if (listener != null) {
                        listener.exitScreen(this, 0);
                    }
                    break;
                }
            }
            // Lighting is refreshed after each slot that did not select a level.
            updatePillarStates();
        }

        // next button was clicked and current page is fully unlocked
        if (nextButton.contains(touch.x, touch.y) && isCurrentPageFullyUnlocked() && hasNextPage() && !transitioningForward) {
        	// Next requires every level on this page to be unlocked and a following page to exist;
        	// the hover texture gives click feedback.
        	nextCurrent = uiButtonStates[0][1];

        	//if the next page has at least one level, transition
        	int totalLevels = progressManager.getUnlockedLevels().length - 1;
        	// The transition starts only when the next page's first level index is below the
        	// unlock array length minus one; from page 0 that array needs more than 7 entries.
        	if ((currentPageIndex + 1) * LEVELS_PER_PAGE < totalLevels) {
	            transitioningForward = true;
	            transitionProgress = 0;
        	}
        }

        //Previous button was clicked and not on the first page
        if (prevButton.contains(touch.x, touch.y) && currentPageIndex != 0 && !transitioningBackwards) {
        	// Previous is available on any page but the first and needs no unlock check.
        	prevCurrent = uiButtonStates[1][1];
            transitioningBackwards = true;
            transitionProgress = 0;
        }

        // A main-menu click fades the music over one second and exits with code 4. Unlike level
        // clicks, it does not depend on unlock state.
        if (mainButton.contains(touch.x, touch.y) && listener != null) {
        	fadeOut(bgm, 1f, bgm.getVolume());
        	System.out.println("transfer");
            listener.exitScreen(this, 4);
        }
        
    	// Once a page change is pending, the arrow returns to its normal texture.
    	if (transitioningForward) nextCurrent = uiButtonStates[0][0];
    	if (transitioningBackwards) prevCurrent = uiButtonStates[1][0];
        
        return true;
    }

    /**
     * Handles key-down input events.
     */
    @Override
    public boolean keyDown(int keycode) {
        // Keyboard input is not used; returning false leaves these events unhandled.
        return false;
    }

    /**
     * Handles key-up input events.
     */
    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    /**
     * Handles key-typed input events.
     */
    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    /**
     * Handles touch-up input events.
     */
    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        return false;
    }

    /**
     * Handles touch-cancelled input events.
     */
    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    /**
     * Handles touch-dragged input events.
     */
    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        return false;
    }

    /**
     * Updates hovered level when mouse moves.
     */
    @Override
    public boolean mouseMoved(int x, int y) {
        // Recomputed from scratch on each move, so leaving all buttons clears the hover.
        hoveredLevel = -1;
        
        boolean contains = false;
        Vector3 touch = new Vector3(x, y, 0);
        camera.unproject(touch);
        List<LevelButton> currentButtons = levelButtons.get(currentPageIndex);
        int start = currentPageIndex * LEVELS_PER_PAGE;
    
        //check if it hovered over a level button
        for (int i = 0; i < currentButtons.size(); i++) {
            LevelButton btn = currentButtons.get(i);
            // contains records any hit, locked or not, while hoveredLevel and the sound logic
            // respond only to unlocked levels.
            if (btn.pillarBounds.contains(touch.x, touch.y) || btn.textBounds.contains(touch.x, touch.y)) {
            	contains = true;
            	if (progressManager.isLevelUnlocked(start + i)) {
            		// The hover sound plays when the two recorded values differ, and the pair then
            		// shifts to the new level. Moving off every button resets both to -1.
            		if (hoveredLevelPrev != hoveredLevelCurr) playHover();
            		hoveredLevelPrev = hoveredLevelCurr;
            		hoveredLevelCurr =  start + i + 1;
            	
                    hoveredLevel = start + i + 1;
                    break;
            	}
            }
            updatePillarStates();
        }
        
        if (!contains) {
        	hoveredLevelPrev = -1;
        	hoveredLevelCurr = -1;
        }

        //check if nextButton is hovered over and adjust texture accordingly
        if (nextButton.contains(touch.x, touch.y)) {
        	// Hover textures are chosen by pointer position alone; render then replaces disabled
        	// arrows every frame.
        	nextCurrent = uiButtonStates[0][1];
        } else {
        	nextCurrent = uiButtonStates[0][0];
        }
        //check if prevButton is hovered over and adjust texture accordingly
        if(prevButton.contains(touch.x, touch.y)) {
        	prevCurrent = uiButtonStates[1][1];
        } else {
        	prevCurrent = uiButtonStates[1][0];
        }
        //check if mainButton is hovered over and adjust texture accordingly
        if(mainButton.contains(touch.x, touch.y)) {
        	mainCurrent = uiButtonStates[2][1];
        } else {
        	mainCurrent = uiButtonStates[2][0];
        }
        // Lighting is refreshed so the new hover shows immediately; returning true marks the event
        // as handled.
        updatePillarStates();
        return true;
    }

    /**
     * Handles scroll input events.
     */
    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    /**
     * Handles resize events by updating the viewport.
     */
    @Override
    public void resize(int width, int height) {
        // Only the page camera's viewport follows the window; bgCamera keeps its fixed 320×240
        // setup.
        viewport.update(width, height);
    }

    /**
     * Called when the screen is paused.
     */
    @Override
    public void pause() {
    }

    /**
     * Called when the screen is resumed.
     */
    @Override
    public void resume() {
    }

    /**
     * Called when the screen is hidden.
     */
    @Override
    public void hide() {
    }

    /**
     * Disposes of all textures and clears button lists.
     */
    @Override
    public void dispose() {
    	// Releases the textures, the shape renderer and the audio created here, then empties the
    	// button pages. After this the scene must not be rendered, because drawCurrentPage reads
    	// those pages.
    	if (backgroundFullLit != null) backgroundFullLit.dispose();
        if (pillarTextures != null) {
            for (int i = 0; i < pillarTextures.length; i++) {
                for (int j = 0; j < pillarTextures[i].length; j++) {
                    if (pillarTextures[i][j] != null) {
                        pillarTextures[i][j].dispose();
                    }
                }
            }
        }
        if (flameTexture != null) flameTexture.dispose();

        if (uiButtonStates != null) {
            for (Texture[] uiButtonState : uiButtonStates) {
                for (Texture texture : uiButtonState) {
                    if (texture != null) {
                        texture.dispose();
                    }
                }
            }
        }
        if (nextCurrent != null) nextCurrent.dispose();
        if (prevCurrent != null) prevCurrent.dispose();
        if (mainCurrent != null) mainCurrent.dispose();
        if (nextDisabled != null) nextDisabled.dispose();
        if (prevDisabled != null) prevDisabled.dispose();
        if (shapeRenderer != null) shapeRenderer.dispose();
        levelButtons.clear();
        
        // Only wrapper instances are disposed; both create helpers produce wrappers, so every
        // registered clip qualifies.
        for (SfxMusic m : musicToDispose) {
        	if (m instanceof SfxMusicWrapper)
        		m.dispose();
        }
        musicToDispose.clear();
        
        for (SfxSound s : soundToDispose) {
        	if (s instanceof SfxSoundWrapper)
        		s.dispose();
        }
        soundToDispose.clear();
    }

    /**
     * Returns which level was last selected via touchDown (1-indexed), or -1 if none.
     */
    public int getSelectedLevel() {
        // touchDown overwrites it, and a completed page change resets it to -1.
        return selectedLevel;
    }

    /**
     * Indicates whether a level has just been selected.
     */
    public boolean isLevelSelected() {
        // Selections are 1-based, so after an unlocked click this stays true until a page change
        // resets selectedLevel to -1.
        return selectedLevel >= 0;
    }
    
    /**
     * Checks if all levels on current page are unlocked
     */
    private boolean isCurrentPageFullyUnlocked() {
        // Scans the current page's slice of the progress manager's unlock array, clipped to the
        // array length. A page that starts past the end has an empty slice and counts as fully
        // unlocked.
        int start = currentPageIndex * LEVELS_PER_PAGE;
        int end = Math.min(start + LEVELS_PER_PAGE, progressManager.getUnlockedLevels().length);
        boolean[] unlocked = progressManager.getUnlockedLevels();
        for (int i = start; i < end; i++) {
            if (!unlocked[i]) {
                return false;  // Found a locked level
            }
        }
        return true;  // All levels are unlocked
    }
    
    /**
     * Checks whether the current page ends before the end of the level list
     */
	private boolean hasNextPage() {
		// The next page exists only if this page ends before numLevels: with 14 levels, page 1
		// ends at 12 (true) and page 2 at 18 (false).
		int currentPageEnd = (currentPageIndex + 1) * LEVELS_PER_PAGE;	
	    return currentPageEnd < numLevels;
	}
	
    /**
     * Rounds up so a partly filled last page still counts: 14 levels give ceil(14/6) = 3 pages.
     */
    private int getTotalPages() {
        // Divide total unlockable levels by LEVELS_PER_PAGE and round up
        return (int) Math.ceil((double) numLevels / LEVELS_PER_PAGE);
    }

    /**
     * Streams the file as libGDX Music, wraps it with a name and duration, and registers it for
     * disposal.
     */
    private SfxMusic createMusic(String fileName, String name, float duration) {
        FileHandle musicFile = Gdx.files.internal(fileName);
        SfxMusic music = new SfxMusicWrapper(Gdx.audio.newMusic(musicFile), name, duration);
        musicToDispose.add(music);
        return music;
    }
    
    /**
     * Restarts from the beginning at zero volume so the fade-in rises from silence.
     */
    private void playMusic(SfxMusic music, boolean looping) {
        music.setLooping(looping);
        music.setPosition(0);
        music.setVolume(0);
        music.play();
        fadeIn(music, 2f);
    }
    // Helper method to add sound effects
    private SfxSound createSound(String fileName, String name, float duration) {
        // Loads the whole file as a libGDX Sound, then wraps and registers it for disposal like
        // the music.
        FileHandle soundFile = Gdx.files.internal(fileName);
        SfxSound sound = new SfxSoundWrapper(Gdx.audio.newSound(soundFile), name, duration);
        soundToDispose.add(sound);
        return sound;
    }
    
    private void fadeIn(final SfxMusic music, final float duration) {
        // A Timer task fires about every 1/60 s with no initial delay, adding increment / 60 on
        // each tick. Over 2 seconds that is about 0.0083 per tick, reaching full volume after 120
        // ticks, when the task clamps the volume to 1 and cancels itself.
        final float increment = 1f / duration;
        Timer.schedule(new Timer.Task() {
            float vol = 0;

            @Override
            public void run() {
                vol += increment * 0.0166666666667f;
                if (vol >= 1f) {
                    music.setVolume(1f);
                    cancel();
                } else {
                    music.setVolume(vol);
                }
            }
        }, 0, 0.0166666666667f);
    }
    
    private void fadeOut(final SfxMusic music, final float duration, float volume) {
        // Mirrors fadeIn, starting from the given volume. The rate is relative to full volume, so
        // fading from 0.5 over a nominal 2 seconds takes about 1 second. At zero the music is
        // paused rather than stopped, and the task cancels.
        final float decrement = 1f / duration;
        Timer.schedule(new Timer.Task() {
            float vol = volume;

            @Override
            public void run() {
                vol -= decrement * 0.0166666666667f;
                if (vol <= 0f) {
                    music.setVolume(0f);
                    music.pause();
                    cancel();
                } else {
                    music.setVolume(vol);
                }
            }
        }, 0, 0.0166666666667f);
    }
	
	/**
	 * Restarts the background track with the same looping, rewind and two-second fade-in as the
	 * private overload. A fade-out leaves the track paused, and this call starts it over.
	 */
	public void playMusic() {
        bgm.setLooping(true);
        bgm.setPosition(0);
        bgm.setVolume(0);
        bgm.play();
        fadeIn(bgm, 2f);
	}
	
	/**
	 * Plays the hover cue at full volume.
	 */
	public void playHover() {
		hover.play(1f);
	}
}
