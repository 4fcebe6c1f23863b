package edu.nornedor.cis3152.Toymare.screensControllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import edu.nornedor.cis3152.Toymare.UI.LevelButton;
import edu.nornedor.cis3152.Toymare.UI.Transition;
import edu.nornedor.cis3152.Toymare.controllers.LevelController;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.graphics.SpriteSheet;
import edu.nornedor.gdiac.util.ScreenListener;

import java.util.HashMap;

/**
 * Level Selection screen for Toymare.
 *
 * <ul>
 *   <li>Fade-in and fade-out transitions</li>
 *   <li>Input is ignored during transitions</li>
 * </ul>
 */
public class LevelSelection implements Screen, InputProcessor {


    /** Internal asset directory */
    private AssetDirectory internal;

    /** Orthographic camera for rendering */
    private OrthographicCamera camera;

    /** Sprite batch for drawing */
    private SpriteBatch batch;


    private Affine2 affine;

    /** Screen listener for exit notifications */
    private ScreenListener listener;

    /** Viewport dimensions */
    private float width, height;

    /** Game constants from JSON */
    private JsonValue constants;

    /** UI scaling constants */
    private float returnScale, scaleOriginal, returnScaleOriginal;

    /** Level controller for unlock state */
    private LevelController levelController;

    /** Active state flag */
    private boolean active = false;

    /** Map of level buttons */
    private HashMap<Integer, LevelButton> levelButtons;

    /** Button metrics */
    private float buttonWidth, buttonHeight;

    /** Spacing constant */
    private float spacing;

    /** Asset directory reference */
    private AssetDirectory assets;

    private float returnSize;

    /** Currently hovered button ID (-1 for none, 0 for return button) */
    private int hoveredButton = -1;

    /** Fade-in overlay alpha */
    private float fadeAlpha = 1f;

    /** Whether the fade-in transition is playing */
    private boolean fadingIn = true;

    /** Whether the fade-out transition is playing */
    private boolean fadingOut = false;

    /** Speed of fade effect */
    private float fadeSpeed = 2.0f;

    /** Black texture for fade overlay */
    private Texture blackOverlay;

    /** Next screen to transition to */
    private int nextScreen = -1;

    /**
     * Set by touchDown when an unlocked level is picked, and read by getLevel after this screen
     * exits.
     */
    private int currentLevel;

    /**
     * Drag state. The last drag delta becomes the release velocity, which update decays by
     * friction each frame.
     */
    private boolean isDragging = false;
    private float lastDragX;
    private float cameraVelocityX = 0f;
    private final float friction = 0.9f;

    /**
     * These values are replaced in resize, which the constructor calls, so the initial maxX is not
     * the one used.
     */
    private float minX = 0;
    private float maxX = 4480;


    private Transition transitionOut;
    private Transition transitionIn;
    private boolean isTransitioning = false;


    /** viewport for handling different screen sizes */
    private Viewport viewport;

    SpriteSheet openAnim;

    SpriteSheet nextAnim;

    /** Jank af, slows down animation */
    int frameDelay = 4;

    /** Jank af, slows down animation */
    int frameCounter = 0;

    /** Sound when clicking level box */
    private Sound clickBox;

    private Sound clickNext;



    /**
     * Creates a new level selection screen.
     *
     * @param directory Asset directory
     * @param batch Sprite batch
     */
    public LevelSelection(AssetDirectory directory, SpriteBatch batch) {
        this.batch = batch;
        internal = directory;

        // The logical size is 1280x720. The FitViewport keeps this aspect ratio on any window.
        camera = new OrthographicCamera(1280f, 720f);


        viewport = new FitViewport(1280f, 720f, camera);
        viewport.apply();


        constants = internal.getEntry("constants", JsonValue.class);
        // resize runs before the rest of construction so that maxX is derived from the viewport
        // width.
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        affine = new Affine2();
        Gdx.input.setInputProcessor(this);

        active = true;

        spacing = constants.getFloat("spacing");

        returnScaleOriginal = constants.getFloat("return.scale");
        scaleOriginal = constants.getFloat("button.scale");

        // Button metrics come from the unscaled texture size times the scale in the JSON
        // constants.
        buttonWidth = internal.getEntry("button", Texture.class).getWidth() * scaleOriginal;
        buttonHeight = internal.getEntry("button", Texture.class).getHeight() * scaleOriginal;

        returnSize = internal.getEntry("return", Texture.class).getWidth() * returnScaleOriginal;

        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(0, 0, 0, 1);
        pixmap.fill();
        blackOverlay = new Texture(pixmap);
        pixmap.dispose();

        levelController = new LevelController(1);
        levelController = new LevelController(1);

        transitionOut = new Transition(batch, camera, directory, false);
        transitionIn = new Transition(batch, camera, directory, true);


        levelButtons = new HashMap<>();
        // Buttons are keyed 1..16. Lookups elsewhere loop over exactly this range and will get
        // null for any missing key.
        for (int i = 1; i <= 16; i++ ) {
            levelButtons.put(i, new LevelButton(internal, 0, 0, 1, i));
        }

        clickBox = internal.getEntry("clickBox", Sound.class);


    }


    @Override
    public void dispose() {


        Gdx.app.log("LEVEL_SELECTION", "Disposed");

        // log memory usage after
        Gdx.app.log("MEMORY", "After GC: Java heap = " +
            (Gdx.app.getJavaHeap() / 1024 / 1024) + " MB, Native heap = " +
            (Gdx.app.getNativeHeap() / 1024 / 1024) + " MB");

        if (blackOverlay != null) {
            blackOverlay.dispose();
            blackOverlay = null;
        }
        // The map is cleared before the loop, so the loop visits no buttons and none are disposed
        // here.
        levelButtons.clear();
        for (LevelButton button: levelButtons.values()){
            button.dispose();
        }

    }

    /**
     * This runs every frame. Inertia only applies while not dragging and not transitioning; each
     * frame the velocity is multiplied by 0.9, so 20 px/frame falls below 1 px after about 29
     * frames.
     */
    private void update(float delta) {
        // Log texture count
        System.out.println("TEXTUREManaged texture count: " + Texture.getNumManagedTextures() + " at Level Selection");
        // Map scrolling
        if (!isDragging && !isTransitioning) {
            camera.position.x += cameraVelocityX;
            cameraVelocityX *= friction;
        }

        float cameraHalfWidth = camera.viewportWidth / 2f;
        // The camera centre is clamped to [minX + half width, maxX + half width]. With maxX = 5120
        // - 1280, the largest centre is 4480 + 640 = 4480 + 640 = 5120 - 640 visible span… the
        // right edge of the view stays at 5120.
        if (camera.position.x < minX + cameraHalfWidth) {
            camera.position.x = minX + cameraHalfWidth;
            cameraVelocityX = 0;
        }
        if (camera.position.x > maxX + cameraHalfWidth) {
            camera.position.x = maxX + cameraHalfWidth;
            cameraVelocityX = 0;
        }

        // Each button position is a fraction of the background size. For example, 250.38 / 5120 ×
        // 5120 = 250.38 world units.
        float backgroundWidth = 5120f;
        float backgroundHeight = 736f;

// -------------------- Single Row Button Positions Based on Background --------------------

// 1st Button (1st slanted cylinder pillar)
        updateButtonLocations(backgroundWidth * 250.38f / 5120f,
            backgroundHeight * 0.41482335f,
            levelButtons.get(1));

// 2nd Button (2nd cylinder on flat platform)
        updateButtonLocations(backgroundWidth * 557.86f / 5120f,
            backgroundHeight * 0.21150815f,
            levelButtons.get(2));

// 3rd Button (floating cube)
        updateButtonLocations(backgroundWidth * 833.20f / 5120f,
            backgroundHeight * 0.38104624f,
            levelButtons.get(3));

// 4th Button (cube)
        updateButtonLocations(backgroundWidth * 1087.12f / 5120f,
            backgroundHeight * 0.6338587f,
            levelButtons.get(4));

// 5th Button (elevated slanted pillar)
        updateButtonLocations(backgroundWidth * 1468.26f / 5120f,
            backgroundHeight * 0.4177174f,
            levelButtons.get(5));

// 6th Button (diamond shape)
        updateButtonLocations(backgroundWidth * 1775.80f / 5120f,
            backgroundHeight * 0.25290763f,
            levelButtons.get(6));

        // 7th Button (first lower pillar)
        updateButtonLocations(backgroundWidth * 2077.97f / 5120f,
            backgroundHeight * 0.42466033f,
            levelButtons.get(7));

// 8th Button (second lower pillar)
        updateButtonLocations(backgroundWidth * 2407.96f / 5120f,
            backgroundHeight * 0.5217935f,
            levelButtons.get(8));

// 9th Button (bridge on)
        updateButtonLocations(backgroundWidth * 2833.87f / 5120f,
            backgroundHeight * 0.5587636f,
            levelButtons.get(9));

// 10th Button (diamond shape)
        updateButtonLocations(backgroundWidth * 3176.63f / 5120f,
            backgroundHeight * 0.48983693f,
            levelButtons.get(10));

// 11th Button (low pillar on flat platform)
        updateButtonLocations(backgroundWidth * 3440.88f / 5120f,
            backgroundHeight * 0.30004078f,
            levelButtons.get(11));

// 12th Button (elevated slanted pillar)
        updateButtonLocations(backgroundWidth * 3739.63f / 5120f,
            backgroundHeight * 0.42669833f,
            levelButtons.get(12));

// 13th Button (cube floating)
        updateButtonLocations(backgroundWidth * 4088.01f / 5120f,
            backgroundHeight * 0.6032201f,
            levelButtons.get(13));

// 14th Button (upper cube)
        updateButtonLocations(backgroundWidth * 4366.46f / 5120f,
            backgroundHeight * 0.46797556f,
            levelButtons.get(14));

// 15th Button (primitives)
        updateButtonLocations(backgroundWidth * 4599.08f / 5120f,
            backgroundHeight * 0.30718756f,
            levelButtons.get(15));

// 16th Button (diamond shape)
        updateButtonLocations(backgroundWidth * 4872.42f / 5120f,
            backgroundHeight * 0.42262226f,
            levelButtons.get(16));

        // Positions and the clamped camera are committed before draw reads them.
        camera.update();

    }

    private void draw(float delta) {
        ScreenUtils.clear( 0.1f,0.1f,  0.1f, 1);

        batch.begin(camera);
        batch.setColor(Color.WHITE);
        // The background is drawn at 5120x720 even though 736 is used for button placement. The
        // button heights therefore scale by 736, not 720.
        Texture backgroundTexture = internal.getEntry("background", Texture.class);
        // Map background is 5120x720
        batch.draw(backgroundTexture, 0, 0, 5120, 720);

        // Draw normal level buttons
        for (int key: levelButtons.keySet()){
            levelButtons.get(key).draw(batch);
        }

        // isTransitioning is recomputed each frame from the active transition. While it is true,
        // the input handlers ignore most events.
        if (fadingIn){
            isTransitioning = true;
            transitionIn.draw(delta);
            if (transitionIn.isTransitionDone()) {
                isTransitioning = false; // safe to allow input
            }
        }
        if (fadingOut) {
            isTransitioning = true;
            transitionOut.draw(delta);
            if (transitionOut.isTransitionDone()) {
                isTransitioning = false;

            }
        }
        batch.end();
    }

    @Override
    public void render(float delta) {
        if (active) {
            update(delta);
            draw(delta);

            // Leave the screen once the fade-out has finished
            if (transitionOut.isTransitionDone()) {
                System.out.println("Transition out complete");
                isTransitioning = false;

                if (listener != null && nextScreen != -999) {
                    System.out.println("Next screen: " + nextScreen);
                    listener.exitScreen(this, nextScreen);
                    nextScreen = -999;
                }
            }

        }

    }

/**
 * Draws fade transition overlay.
 */
private void drawFadeOverlay() {
        batch.begin(camera);
        batch.setColor(0, 0, 0, fadeAlpha);
        batch.draw(blackOverlay,
            camera.position.x - camera.viewportWidth/2,
            camera.position.y - camera.viewportHeight/2,
            camera.viewportWidth,
            camera.viewportHeight);
        batch.setColor(Color.WHITE);
        batch.end();
    }

    @Override
    public void resize(int width, int height) {
        viewport.update(width, height);
        camera.position.set(640f, 360f, 0);
        camera.update();

        minX = 0;
        // The camera centre can travel until the view's right edge reaches the 5120-wide
        // background.
        maxX = 5120f - camera.viewportWidth;

    }

    @Override public void pause() { }
    @Override public void resume() { }

    /**
     * This resets the fade flags for re-entry; the transitions themselves are not reset here.
     */
    @Override
    public void show() {

        active = true;
        fadeAlpha = 1f;
        fadingIn = true;
        fadingOut = false;




    }

    private void updateButtonLocations(float x, float y, LevelButton button){
        button.setX(x);
        button.setY(y);
    }

    @Override public void hide() {
        active = false;
    }


    public void setScreenListener(ScreenListener listener) {
        this.listener = listener;
    }

    /**
     * Handle mouse/touch press for level selection and navigation.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Inside a transition, presses are ignored entirely, including the start of a drag.
        if (isTransitioning) return false;

        isDragging = true;
        lastDragX = screenX;
        hoveredButton = -1;

        // If camera is still moving fast, don't select
        if (Math.abs(cameraVelocityX) > 10f) {
            return false; // Don't allow selection while moving fast
        }

        Vector3 worldCoords = viewport.unproject(new Vector3(screenX, screenY, 0));
        Vector2 mousePos = new Vector2(worldCoords.x, worldCoords.y);
        System.out.println(mousePos);

        // Select level
        for (int i = 1; i<=16; i++){
            LevelButton lb = levelButtons.get(i);
            if (lb.isInsideButton(mousePos)){
                if (lb.isLocked()){
                    System.out.println("Level " + i + " is locked.");
                    return false;
                } else {
                    clickBox.play();
                    currentLevel = i;
                    // 3 is the exit code passed to the listener for starting the selected level.
                    // The switch happens once the fade-out finishes.
                    nextScreen =3;
                    System.out.println("Selected level " + i);
                    fadingOut = true; // Trigger fade-out before switching screen
                    return true;
                }
            }
        }

        // A press that lands on no button cancels any pending fade-out flag.
        fadingOut=false;
        return false;
    }


    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (isTransitioning) return false;
        isDragging = false;
        hoveredButton = -1;
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (isTransitioning) return false;

        if (isDragging) {
            float deltaX = screenX - lastDragX;
            // Dragging right moves the camera left, so the map follows the pointer. The clamp is
            // applied in the next update.
            camera.position.x -= deltaX; // Move opposite direction of drag
            cameraVelocityX = -deltaX;  // Save velocity for inertia
            lastDragX = screenX;
        }
        return true;

    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        if (isTransitioning) return false;
        isDragging = false;
        return true;
    }

    @Override
    public boolean keyTyped(char character) {
        if (isTransitioning) return false;  // ignore input during fade
        return true;
    }

    @Override
    public boolean keyUp(int keycode) {
        if (isTransitioning) return false;  // ignore input during fade
        return true;
    }



    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        if (isTransitioning) return false;        // --- Convert screen mouse to world coordinates for logic ---


        Vector3 worldMouse = viewport.unproject(new Vector3(screenX, screenY, 0));
        Vector2 mousePos = new Vector2(worldMouse.x, worldMouse.y);

        // --- Check return button ---
        float returnX = spacing;
        // The return button's rectangle uses the height field, which is never assigned here.
        float returnY = height - spacing - returnSize;
        float returnWidth = returnSize;
        float returnHeight = returnSize;


        if (mousePos.x >= returnX && mousePos.x <= returnX + returnWidth &&
            mousePos.y >= returnY && mousePos.y <= returnY + returnHeight) {
            hoveredButton = 0;
            return true;
        }

        // --- Check normal level buttons ---
        for (int i = 1; i <= 16; i++) {
            LevelButton button = levelButtons.get(i);
            if (button.isInsideButton(mousePos)) {
                button.setHovered(true);
            } else {
                button.setHovered(false);
            }
        }

        hoveredButton = -1;
        return true;
    }

    /**
     * Returns selected level ID.
     *
     * @return Current level ID
     */
    public int getLevel() {
        return currentLevel;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        if (isTransitioning) return false;  // ignore input during fade
        float scrollSpeed = 30f; // tweak as needed
        // Only horizontal scroll moves the map. The clamp in update pulls the camera back if this
        // pushes it out of range.
        camera.position.x += amountX * scrollSpeed;
        return true;
    }

    /**
     * Handle key presses including ESC, and testing shortcuts
     */
    @Override
    public boolean keyDown(int keycode) {
        if (isTransitioning) return false;  // ignore input during fade

        // ESC key returns to main menu
        if (keycode == Input.Keys.ESCAPE) {
            System.out.println("ESC pressed - returning to menu");
            // -1 is the exit code passed to the listener for returning to the main menu, as the
            // comment above states.
            nextScreen = -1; // Main menu
            fadingOut = true; // Start fade-out
            return true;
        }

        // Keys set a fixed velocity of ±20, which friction then decays like a released drag.
        if (keycode == Input.Keys.LEFT || keycode == Input.Keys.A) {
            cameraVelocityX = -20f;
            return true;
        }

        if (keycode == Input.Keys.RIGHT || keycode == Input.Keys.D) {
            cameraVelocityX = 20f;
            return true;
        }

        // For test/debug - press SPACE to unlock all levels
        if (keycode == Input.Keys.SPACE) {
            debugUnlockNextLevel();
            return true;
        }

        return false;
    }

    private void debugUnlockNextLevel() {
        levelController.unlockAllLevel();
    }




}
