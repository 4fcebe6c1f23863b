package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;

/**
 * A screen graphic controller for the win screen.
 */
public class WinScreen {
    private AssetDirectory directory;
    /** Whether or not this win screen is currently active */
    private boolean isVisible = false;
    private Texture background;
    /** Main stage for rendering UI */
    private Stage stage;
    /** Main table for organizing UI elements */
    private Table mainTable;

    private Table cover;
    /** Opaque 1x1 texture used as the cover background while visible. */
    private Texture coverPixel;

    /** Turning animation for the character. */
    private Animation<TextureRegion> charTurn;
    /** Current frame of the turning animation. */
    private TextureRegion currentFrame;
    /** Image showing the character's turning animation. */
    private Image current;
    /** The elapsed animation time while the screen is visible. */
    private float stateTime;
    /** Scale factor relative to a 576-pixel screen height. */
    private float scale;

    /** Main font to display message */
    private BitmapFont font;

    /** Cached Runnables for button callbacks */
    private Runnable onLevelScreen;
    private Runnable onContinueGame;

    /**
     * Sets the callbacks for the continue and level screen buttons.
     */
    public void setOnButtonsGame(Runnable onContinueGame, Runnable onLevelScreen) {
        this.onLevelScreen = onLevelScreen;
        this.onContinueGame = onContinueGame;
    }

    /**
     * Creates a win screen
     *
     * @param directory The asset directory
     * @param stage The shared stage for rendering
     * @param batch The sprite batch for custom drawing
     */
    public WinScreen(AssetDirectory directory, Stage stage, SpriteBatch batch) {
        this.stage = stage;
        this.directory = directory;
        // The stage becomes the input processor as soon as this screen is built, even while it is
        // hidden.
        Gdx.input.setInputProcessor(stage);

        Texture turnTexture = directory.getEntry("ui-turn-char", Texture.class);
        turnTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        // Each frame is 24 by 33 pixels, and only the first row of the split sheet is used as the
        // animation.
        TextureRegion[][] turnTmp = TextureRegion.split(turnTexture, 33 - 9, 66 - 33);

        // Each frame lasts 0.15 seconds and the cycle loops, so the character keeps turning for as
        // long as the screen is shown.
        charTurn = new Animation<>(0.15f, turnTmp[0]);
        charTurn.setPlayMode(Animation.PlayMode.LOOP);
        currentFrame = turnTmp[0][0];

        // Load assets from the directory
        background = directory.getEntry("ui-win-frame", Texture.class);
        background.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);

        // Initialize UI components
        font = new BitmapFont();

        // Create main table with the frame as background
        mainTable = new Table();
        mainTable.setBackground(new TextureRegionDrawable(new TextureRegion(background)));

        // Initialize with proper size; this also creates the UI components
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        // Full-screen backdrop added before mainTable, so it draws behind the panel. Its pixel
        // starts fully transparent; render swaps in an opaque black one while the screen is
        // visible.
        cover = new Table();
        Pixmap p = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        p.setColor(0, 0, 0, 0f);
        p.fill();
        Texture pixel = new Texture(p);
        p.dispose();
        Drawable bg = new TextureRegionDrawable(new TextureRegion(pixel));
        cover.setFillParent(true);
        cover.setBackground(bg);
        stage.addActor(cover);
        cover.setVisible(true);
        // Add main table to stage
        stage.addActor(mainTable);
        mainTable.setVisible(false);

    }

    /**
     * Creates the main UI panel with the character image and buttons
     */
    private void createMainPanel() {
        // Spacer at top
        mainTable.add().height(50*scale).row();

        current = new Image(currentFrame);
        // The image is three times the 24 by 33 frame size, multiplied by the screen scale.
        mainTable.add(current).size(scale * 24*3, scale * 33*3).row();

        // Add buttons
        addButton("ui-continue", this::continueGame);
        addButton("ui-levels", this::backToLevelScreen);

    }

    /**
     * Adds a button with the given texture key and click handler
     *
     * @param text The asset key of the button texture
     * @param runnable The runnable to execute when clicked
     */
    private void addButton(String text, Runnable runnable) {

        Texture buttonDef = directory.getEntry(text, Texture.class);
        buttonDef.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        // Every button key needs a matching asset with the "-hover" suffix.
        Texture buttonOver = directory.getEntry(text + "-hover", Texture.class);
        buttonOver.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);

        TextureRegionDrawable up = new TextureRegionDrawable(new TextureRegion(buttonDef));
        TextureRegionDrawable over = new TextureRegionDrawable(new TextureRegion(buttonOver));

        ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
        style.up = up;
        style.over = over;
        // The pressed state reuses the hover texture, so a held button looks the same as a hovered
        // one.
        style.down = over;
        ImageButton button = new ImageButton(style);

        Stack stack = new Stack();
        stack.add(button);

        // Add listener
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                runnable.run();
            }
        });

        // A 240 by 39 slot with 10 units of padding, all multiplied by the screen scale.
        mainTable.add(stack).pad(10 * scale).width(scale * 240).height(scale * 39).row();
    }

    /**
     * Sets whether the screen is currently active
     *
     * @param visible Whether the screen should be shown
     */
    public void setVisible(boolean visible) {
        isVisible = visible;
        mainTable.setVisible(visible);
        if (visible) {
            // Input is taken back only on showing; hiding leaves the stage as the input processor.
            Gdx.input.setInputProcessor(stage);
        }
    }

    /**
     * Returns whether this screen is currently active
     */
    public boolean isVisible() {
        return isVisible;
    }

    /**
     * Hide the screen
     */
    public void hide() {
        setVisible(false);
    }

    /**
     * Renders the win screen
     *
     * @param delta Time since last frame
     */
    public void render(float delta) {


        // While hidden nothing is drawn and the animation time does not advance, so it resumes
        // from the same frame when shown again.
        if (isVisible) {
            // Update the elapsed state time by the delta
            stateTime += delta;

            // Retrieve the current frame of the animation.
            currentFrame = charTurn.getKeyFrame(stateTime);
            current.setDrawable(new TextureRegionDrawable(currentFrame));


            // The opaque 1x1 texture is made once, on the first visible frame.
            if (coverPixel == null) {
                Pixmap p = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
                p.setColor(0, 0, 0, 1f);
                p.fill();
                coverPixel = new Texture(p);
                p.dispose();
                Drawable bg = new TextureRegionDrawable(new TextureRegion(coverPixel));
                cover.setBackground(bg);
            }
            cover.setFillParent(true);
            cover.setVisible(true);

            // Update and render stage
            stage.act(delta);
            stage.draw();
        }else {
            cover.setVisible(false);
        }
    }

    /**
     * Resize handler
     *
     * @param width New width
     * @param height New height
     */
    public void resize(int width, int height) {
        // Set the main table height
        scale = (float) height / 576;
        // scale is height / 576, so on a 1152-pixel-high window the frame is drawn at twice its
        // texture size.
        float tableHeight = scale * background.getHeight();
        float tableWidth = scale * background.getWidth();
        mainTable.setSize(tableWidth, tableHeight);

        // Position the main table at center
        mainTable.setPosition(
            (width - tableWidth) / 2,
            (height - tableHeight) / 2
        );

        // The old cells are cleared before rebuilding so their sizes follow the new scale.
        mainTable.clear();

        // Recreate UI components with new dimensions
        createMainPanel();

        // Center content
        mainTable.center();
    }

    /**
     * Runs the continue callback and hides the screen.
     */
    private void continueGame() {
        if (onContinueGame != null) {
            // The continue callback runs before the screen hides; the level callback below runs
            // after hiding.
            onContinueGame.run();
            setVisible(false);
        }
    }

    /**
     * Transitions to the level screen.
     */
    private void backToLevelScreen() {
        // Without a callback set, the click does nothing and the screen stays visible.
        if (onLevelScreen != null) {
            setVisible(false);
            onLevelScreen.run();
        }
    }

    /**
     * Dispose of screen resources
     */
    public void dispose() {
        if (stage != null) {
            // The stage was passed in and shared, so disposing it here also affects other users of
            // that stage.
            stage.dispose();
        }
        if (font != null) {
            font.dispose();
        }
        if (coverPixel != null) {
            coverPixel.dispose();
        }
        if (background != null) {
            background.dispose();
        }
    }
}
