package edu.nornedor.cis3152.physics.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;

import edu.nornedor.cis3152.physics.GDXRoot;
import edu.nornedor.cis3152.physics.controllers.MusicController;
import edu.nornedor.cis3152.physics.controllers.SaveManager;
import edu.nornedor.cis3152.physics.controllers.ScreenListener;
import edu.nornedor.cis3152.physics.controllers.StarManager;
import edu.nornedor.cis3152.physics.ui.Button;
import edu.nornedor.cis3152.physics.ui.UIUtils;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.graphics.TextLayout;

/**
 * The class LevelScene handles the level select scene of the game, displaying 
 * which levels are unlocked/locked and allows player to navigate through scenes. 
 * This class also displays highscores when hovering over a level.
 * 
 * @see Screen
 * @see GDXRoot
 * @see ScreenListener
 */
public class LevelScene implements Screen, InputProcessor {
    // Screen related fields
    /** Boolean leveScene is showing */
    private boolean active;
    /** Whether this scene is ready to exit to the selected level */
    protected boolean exit = false;
    /** ScreenListener for exiting scene */
    private ScreenListener listener;

    /** Camera width (2D) in pixels */
    private int width;
    /** Camera height (2D) in pixels */
    private int height;
    /** Camera to view level scene */
    private OrthographicCamera camera;

    // Game and asset management fields
    /** Currently selected level. -1 initially */
    private int selectedLevel = -1;
    /** Asset directory from GDXRoot */
    private AssetDirectory assets;
    // UI elements
    /** Array of level buttons on page */
    private Button[] levelButtons;
    /** Button for changing to next page */
    private Button rightButton;
    /** Button for changing to prev page */
    private Button leftButton;
    /** Button for changing to main menu */
    private Button homeButton;

    // Background and asset fields
    /** Page number determining which set of levels to show */
    private int page;
    
    // Drawing fields
    /** For drawing assets on screen */
    private SpriteBatch batch;
    
    /** Background texture for each level page */
    private Texture backgroundTexture;
    
    /** Array of textures for one star, two stars, and three stars */
    private Texture[] starTextures = new Texture[3];

    // Score display
    /** Text layout for displaying high score */
    private TextLayout highScoreText;
    /** Position of score text on screen */
    private Vector2 scoreTextPos;
    /** Whether score text is currently visible */
    private boolean isScoreTextVisible = false;

    // Page navigation
    /** First level number for current page */
    private int firstLevelNum;
    /** save manager for managing unlocked levels */
    SaveManager saveManager;

    /**
     * Convert Figma coordinates to world coordinates
     * @param pos position in Figma coordinates
     * @return position in world coordinates
     */
    private static Vector2 figmaToWorld(Vector2 pos) {
        // Shifts a point measured from the top-left of a 1280x720 design frame into a centred
        // world frame, e.g. (157, 308) becomes (-483, -52). Only the origin moves; y is not
        // flipped.
        return new Vector2(pos.x - 640, pos.y - 360);
    }

    /**
     * Base size of a level hover box. The first buttons on a page get larger boxes in
     * buttonDimensions below.
     */
    float buttonWidth = 200;
    float buttonHeight = 90;
    
    // Button positions and dimensions arrays
    /** Array of button positions for level buttons */
    Vector2[] buttonPositions = new Vector2[] {
            new Vector2(-596, -167),
            new Vector2(-314, -172),
            new Vector2(-47, -182),
            new Vector2(182, -186),
            new Vector2(404, -193)
    };
    /** Array of button dimensions for level buttons */
    Vector2[] buttonDimensions = new Vector2[] {
            new Vector2(buttonWidth+70, buttonHeight+47),
            new Vector2(buttonWidth + 70, buttonHeight + 30),
            new Vector2(buttonWidth + 10, buttonHeight + 20),
            new Vector2(buttonWidth, buttonHeight),
            new Vector2(buttonWidth, buttonHeight)
    };

    /** Array of score text positions for level buttons */
    Vector2[] scorePositions = new Vector2[] {
            new Vector2(-380, -200),
            new Vector2(-110, -205),
            new Vector2(110, -218),
            new Vector2(310, -222),
            new Vector2(510, -232)
    };

    /** Array of star positions for normal state in level buttons */
    Vector2[] starNormalPositions = new Vector2[] {
            figmaToWorld(new Vector2(157, 308)),
            figmaToWorld(new Vector2(442, 284)),
            figmaToWorld(new Vector2(692, 263)),
            figmaToWorld(new Vector2(919, 250)),
            figmaToWorld(new Vector2(1131, 240))
    };

    /** Array of star positions for hovered state in level buttons */
    Vector2[] starHoveredPositions = new Vector2[] {
            figmaToWorld(new Vector2(243, 315)),
            figmaToWorld(new Vector2(510, 288)),
            figmaToWorld(new Vector2(748, 263)),
            figmaToWorld(new Vector2(958, 256)),
            figmaToWorld(new Vector2(1163, 240))
    };

    /** Array of star sizes for level buttons */
    Vector2[] starSizes = new Vector2[] {
            new Vector2(159, 71),
            new Vector2(145, 64),
            new Vector2(126, 56),
            new Vector2(128, 57),
            new Vector2(117, 52)
    };

    /**
     * Constructor - Creates a new scene with level buttons and navigation controls
     * 
     * @param assets The asset directory to fetch from
     * @param batch The game batch used for drawing
     * @param listener The listener for the scene
     * @param page Page number to show 1-3
     */
    public LevelScene(AssetDirectory assets, SpriteBatch batch, ScreenListener listener, int page) {
        this.assets = assets;
        this.batch = batch;
        this.listener = listener;
        this.page = page;
        saveManager = SaveManager.getInstance();

        // Pages hold five levels each, so page 1 starts at level 1 and page 3 starts at level 11.
        // The page is never range-checked here.
        firstLevelNum = (page - 1) * 5 + 1;
        levelButtons = new Button[5];

        // The full page background is used only when all five levels on the page are unlocked.
        // Otherwise the background for the first locked slot i on this page is used, and later
        // slots are not checked.
        String backgroundKey = "levelBackground" + page;
        for (int i = 0; i < 5; i++) {
            int levelNum = firstLevelNum + i;
            if (!saveManager.isLevelUnlocked(levelNum)) {
                backgroundKey = page + "unlock" + i;
                break;
            }
        }
        backgroundTexture = assets.getEntry(backgroundKey, Texture.class);

        // Index 0 holds the one-star texture and index 2 the three-star texture, so a star count n
        // maps to starTextures[n - 1].
        for (int i = 0; i < 3; i++) {
            starTextures[i] = assets.getEntry((i + 1) + "stars", Texture.class);
        }

        for (int i = 0; i < 5; i++) {
            int levelNumber = firstLevelNum + i;
            boolean unlocked = saveManager.isLevelUnlocked(levelNumber);
            Texture hoverTexture;

            if (unlocked) {
                hoverTexture = assets.getEntry("levelHover" + levelNumber, Texture.class);
            } else {
                // This always equals i. Here the locked key uses the zero-based slot, while draw()
                // adds one on page 1, so the two can pick different textures for the same slot.
                int lockedIndex = levelNumber - firstLevelNum;
                String lockedKey = page + "unlock" + lockedIndex;
                hoverTexture = assets.getEntry(lockedKey, Texture.class);
            }

             // Every level button is placed at the bottom-left corner of the screen and sized to
             // its full-screen hover image. Hover hit-testing is done by inBounds with the tables
             // above, not by the button's own size.
             Button levelButton = new Button(-640, -360, hoverTexture.getWidth(),
             hoverTexture.getHeight(), 0f, null, hoverTexture);

            levelButtons[i] = levelButton;

            // Setup score text
            highScoreText = new TextLayout();
            highScoreText.setFont(assets.getEntry("baloo-24", BitmapFont.class));
            highScoreText.setColor(Color.valueOf("A46F4B"));
            // Raw alignment flags for the score layout. The value is given as a bare number, not
            // as a named constant.
            highScoreText.setAlignment(12);
        }

        // Load navigation buttons
        Texture rightButtonHover = assets.getEntry("rightButton", Texture.class);
        rightButton = new Button(542, -332, rightButtonHover.getWidth(), rightButtonHover.getHeight(), 0f, rightButtonHover, null);

        Texture leftButtonHover = assets.getEntry("leftButton", Texture.class);
        leftButton = new Button(-620, -332, leftButtonHover.getWidth(), leftButtonHover.getHeight(), 0f, leftButtonHover, null);

        Texture homeButtonHover = assets.getEntry("homeButton", Texture.class);
        homeButton = new Button(-620, 258, homeButtonHover.getWidth(), homeButtonHover.getHeight(), 0f, homeButtonHover, null);

        // Input goes to this scene from construction on. dispose() clears it, so a scene disposed
        // after a newer one was built also clears the newer one's processor.
        Gdx.input.setInputProcessor(this);
    }

    /**
     * Dispose the scene when done
     */
    public void dispose() {
        // Clears the global input processor without freeing any texture, because the textures
        // belong to the shared asset directory.
        Gdx.input.setInputProcessor(null);
    }

    /**
     * Update the game/scene.
     * 
     * @param delta Time elapsed since last update (in seconds)
     */
    private void update(float delta) {
    }

    /**
     * Draw this level scene to the screen
     */
    private void draw() {
        // Draw background
        batch.begin(camera);
        batch.setColor(Color.WHITE);
        batch.setTexture(null);
        // The background is drawn from the world corner (-640, -360) at the current window size,
        // which relies on resize() having set width and height before the first draw.
        batch.draw(backgroundTexture, -640, -360, width, height);

        // Draw level buttons
        for (int i = 0; i < 5; i++) {
            int levelNum = firstLevelNum + i;
            boolean unlocked = saveManager.isLevelUnlocked(levelNum);
            Texture hoverTexture;

            if (unlocked) {
                hoverTexture = assets.getEntry("levelHover" + levelNum, Texture.class);
            } else {
                // Locked textures are chosen again every frame, so a level unlocked while this
                // scene is showing gets its new look without rebuilding the scene.
                int lockedIndex = page == 1 ? i + 1 : i;
                String lockedKey = page + "unlock" + lockedIndex;
                hoverTexture = assets.getEntry(lockedKey, Texture.class);
            }
            levelButtons[i].setTexture(hoverTexture);
            levelButtons[i].draw(batch);
        }

        // check if any button is hovered for star visibility
        boolean isAnyButtonHovered = false;
        for (Button levelButton : levelButtons) {
            if (levelButton.isHovered()) {
                isAnyButtonHovered = true;
                break;
            }
        }

        // Draw stars for levels
        for (int i = 0; i < 5; i++) {
            int levelNum = firstLevelNum + i;

            // The last argument is true only when a later level has been unlocked, which marks
            // this level as completed for the star rules.
            int starCount = StarManager.getInstance().getStarCount(levelNum, saveManager.getHighScore(levelNum), saveManager.getUnlockedLevel() > levelNum);

            // This stops at the first level with no stars, so later levels on the page show no
            // stars either, even if they earned some.
            if (starCount <= 0) {
                break;
            }

            // dim stars if any button is hovered
            if (isAnyButtonHovered) {
                // While any level is hovered, the stars of the other levels are tinted grey. The
                // hovered level's stars are reset to white just below.
                batch.setColor(0.8f, 0.8f, 0.8f, 1f);
            }

            // use pre-calculated position and size
            Vector2 starPos = starNormalPositions[i];

            // use hovered position for hovered state
            if (levelButtons[i].isHovered()) {
                batch.setColor(Color.WHITE);
                starPos = starHoveredPositions[i];
            }

            // Draw the star rating
            batch.draw(starTextures[starCount - 1], 
                      starPos.x, starPos.y,
                      starSizes[i].x, starSizes[i].y);
                      
            // reset color
            batch.setColor(Color.WHITE);
        }

        // Draw score text if visible
        if (isScoreTextVisible) {
            batch.drawText(highScoreText, scoreTextPos);
        }

        // Draw navigation buttons
        if (page != 3) {
            // Page 3 is treated as the last page and page 1 as the first, so their outward arrows
            // are hidden. The presses are still handled in touchDown, but there they are gated by
            // asset lookups.
            rightButton.draw(batch);
        }

        if (page != 1) {
            leftButton.draw(batch);
        }

        homeButton.draw(batch);

        batch.end();
    }

    /**
     * Called when the Screen should render itself.
     * 
     * @param delta The time in seconds since the last render
     */
    public void render(float delta) {
        if (active) {
            update(delta);
            draw();
            // The exit flag is set by touchDown and acted on only after the frame is drawn. It is
            // never cleared here, so the listener must replace or hide this screen.
            if (exit && listener != null) {
                listener.exitScreen(this, GDXRoot.ScreenCode.Game, selectedLevel);
            }
        }
    }

    /**
     * Called when the Screen is resized.
     * 
     * @param width New width in pixels
     * @param height New height in pixels
     */
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;

        // The camera is created lazily because resize() is the first time the size is known.
        // setToOrtho then reuses the same camera on later resizes.
        if (camera == null) {
            camera = new OrthographicCamera(width, height);
        } else {
            camera.setToOrtho(false, width, height);
            camera.position.set(0, 0, 0);
            camera.update();
        }
    }

    /**
     * Called when the Screen is paused.
     */
    public void pause() {

    }

    /**
     * Called when the Screen is resumed from a paused state.
     */
    public void resume() {

    }

    /**
     * Called when this screen becomes the current screen.
     */
    public void show() {
        active = true;
        MusicController.getInstance().playMenu();
    }

    /**
     * Called when this screen is no longer the current screen.
     */
    public void hide() {
        active = false;
    }

    // PROCESSING PLAYER INPUT
    /**
     * Called when a key is pressed (UNSUPPORTED)
     * 
     * @return whether to hand the event to other listeners
     */
    public boolean keyDown(int keycode) {
        return false;
    }

    /**
     * Called when a key is typed (UNSUPPORTED)
     * 
     * @return whether to hand the event to other listeners
     */
    public boolean keyTyped(char character) {
        return false;
    }

    /**
     * Called when a key is released (UNSUPPORTED)
     * 
     * @return whether to hand the event to other listeners
     */
    public boolean keyUp(int keycode) {
        return false;
    }

    /**
     * Called when the screen was touched or a mouse button was pressed.
     * 
     * @return whether to hand the event to other listeners
     */
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        SaveManager save = SaveManager.getInstance();

        for (int i = 0; i < levelButtons.length; i++) {
            int levelNum = firstLevelNum + i;
            // A press counts only on an unlocked level. The loop breaks on the first match, so at
            // most one level is selected per touch.
            if (levelButtons[i].checkPress() && save.isLevelUnlocked(levelNum)) {
                save.setLastLevel(levelNum);
                selectedLevel = levelNum;
                exit = true;
                break;
            }
        }

        if (rightButton.checkPress()) {
            // An arrow leads only to a page whose background asset exists. This relies on getEntry
            // returning null for a missing key rather than throwing.
            if (assets.getEntry("levelBackground" + (page + 1), Texture.class) != null) {
                listener.exitScreen(this, GDXRoot.ScreenCode.Level, page + 1);
            }
        }

        if (leftButton.checkPress()) {
            if (assets.getEntry("levelBackground" + (page - 1), Texture.class) != null) {
                listener.exitScreen(this, GDXRoot.ScreenCode.Level, page - 1);
            }
        }

        if (homeButton.checkPress()) {
            listener.exitScreen(this, GDXRoot.ScreenCode.Menu, 0);
        }

        return false;
    }

    /**
     * Called when a finger was lifted or a mouse button was released (UNSUPPORTED).
     * 
     * @return whether to hand the event to other listeners
     */
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    /**
     * Called when a mouse button press is cancelled (UNSUPPORTED)
     * 
     * @return whether to hand the event to other listeners
     */
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    /**
     * Called when a finger or the mouse was dragged. (UNSUPPORTED)
     * 
     * @param screenX The x-coordinate, origin top left
     * @param screenY The y-coordinate, origin top left
     * @param pointer The button or touch finger number
     * @return whether to hand the event to other listeners
     */
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    /**
     * Called when the mouse was moved without any buttons being pressed.
     * 
     * @param screenX The x-coordinate, origin top left
     * @param screenY The y-coordinate, origin top left
     * @return whether to hand the event to other listeners
     */
    public boolean mouseMoved(int screenX, int screenY) {
        Vector2 mousePos = UIUtils.mouseToWorld(screenX, screenY, width, height);
        isScoreTextVisible = false;

        for (int i = 0; i < 5; i++) {
            int levelNum = firstLevelNum + i;
            if (saveManager.isLevelUnlocked(levelNum)) {
                // Hover uses the hand-tuned boxes in buttonPositions and buttonDimensions rather
                // than the full-screen button bounds. Locked levels are skipped, so their hover
                // state is never changed here.
                if (inBounds(mousePos, buttonPositions[i].x, buttonPositions[i].y, buttonDimensions[i].x, buttonDimensions[i].y)) {
                    levelButtons[i].checkHovered(mousePos.x, mousePos.y);
                    scoreTextPos = scorePositions[i];
                    // The text is laid out again on every mouse move over a level, so the score
                    // shown stays current.
                    highScoreText.setText("BEST: " + saveManager.getHighScore(levelNum));
                    highScoreText.layout();
                    isScoreTextVisible = true;
                } else {
                    // Sends an off-screen point so that the button's hover state is cleared.
                    levelButtons[i].checkHovered(-9999, -9999);
                }
            }
        }

        rightButton.checkHovered(mousePos.x, mousePos.y);
        leftButton.checkHovered(mousePos.x, mousePos.y);
        homeButton.checkHovered(mousePos.x, mousePos.y);

        return false;
    }

    /**
     * Called when the mouse wheel was scrolled. (UNSUPPORTED)
     * 
     * @param amountX The horizontal scroll amount
     * @param amountY The vertical scroll amount
     * @return whether to hand the event to other listeners
     */
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    /**
     * Gets whether the point is in a bounds
     * 
     * @param pos The position point
     * @param x The x origin for bounds
     * @param y The y origin for bounds
     * @param width The bound width
     * @param height The bound height
     * @return true if the touch is inside the given bounds
     */
    private boolean inBounds(Vector2 pos, float x, float y, float width, float height) {
        // Edges are inclusive, and x and y mark the bottom-left corner of the box.
        return pos.x >= x && pos.x <= x + width && pos.y >= y && pos.y <= y + height;
    }
}
