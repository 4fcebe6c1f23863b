package edu.nornedor.cis3152.pirat.Screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import edu.nornedor.cis3152.pirat.AnimationController;
import edu.nornedor.cis3152.pirat.GDXRoot;
import edu.nornedor.gdiac.assets.AssetDirectory;

/**
 * VictoryScreen displays the victory animation and results screen after completing a level.
 * Features:
 * - Victory animation display with looping final frames
 * - Navigation options for next level, retry, or return to level select
 * - Keyboard navigation support (arrow keys or A/D and enter, R to retry, N for next level)
 */

public class VictoryScreen implements Screen {
    /**
     * Batch for rendering
     */
    private final SpriteBatch batch;
    /**
     * Controller for Victory animation
     */
    private AnimationController victoryAnim;
    /**
     * Whether first round of  animation has finished playing
     */
    private boolean animationDone;
    /**
     * Stage for rendering the UI
     */
    private final Stage ui;
    /**
     * Skin for styles for various components
     */
    private Skin skin;
    /**
     * Custom bitmap font for UI
     */
    private BitmapFont font;
    /**
     * Asset directory
     */
    private AssetDirectory internal;
    /**
     * Background Texture
     */
    private Texture backgroundImg;
    /**
     * Root reference to GDXRoot
     */
    private final GDXRoot root;
    /** Array of all UI buttons */
    private TextButton[] buttons;
    /** Currently selected button index for keyboard navigation */
    private int selectedIndex = 0;
    /** Whether keyboard navigation is active */
    private boolean keyboardNavigated = false;
    /** Input multiplexer for handling both Stage and keyboard input */
    InputMultiplexer multiplexer;
    /** Whether next button was clicked */
    private boolean nextClicked = false;
    /**
     * Creates a new VictoryScreen with the given root controller.
     * Loads assets and initializes victory animation sequences.
     *
     * @param root The root controller that manages this screen
     */
    public VictoryScreen(GDXRoot root) {
        // This batch belongs to the screen and is disposed in dispose.
        this.batch = new SpriteBatch();
        animationDone = false;

        this.root = root;

        // Load internal assets for menu
        internal = new AssetDirectory("menu/menu.json");
        // Loading is blocking, so the getEntry calls below and in buildMenu have their assets
        // ready.
        internal.loadAssets();
        internal.finishLoading();

        TextureAtlas atlas1 = new TextureAtlas("atlas/victory1.atlas");
        TextureAtlas atlas2 = new TextureAtlas("atlas/victory2.atlas");

        Array<TextureRegion> frames = new Array<>();
        // Frames from atlas1 come first and atlas2 second; this concatenation order is the
        // playback order.
        frames.addAll(atlas1.findRegions("Frame"));
        frames.addAll(atlas2.findRegions("Frame"));

        backgroundImg = internal.getEntry("background", Texture.class);
        victoryAnim = new AnimationController();

        // The resting loop reuses frames 29 to 31 of atlas2.
        TextureRegion finalFrame1 = atlas2.findRegion("Frame", 29);
        TextureRegion finalFrame2 = atlas2.findRegion("Frame", 30);
        TextureRegion finalFrame3 = atlas2.findRegion("Frame", 31);
        Animation.PlayMode mode = Animation.PlayMode.LOOP;

        // The loop plays frame 30, 29, 30, 31 at 0.1 s each, so one cycle lasts 0.4 s.
        Array<TextureRegion> finalAnimation = new Array<>(new TextureRegion[]{finalFrame2, finalFrame1, finalFrame2, finalFrame3});
        victoryAnim.add("menu-title", 0.1f, finalAnimation, mode);

        // NORMAL mode plays once. The total length is the frame count times 0.1 s, so 60 frames
        // would take 6 s.
        victoryAnim.add("victory", 0.1f, frames, Animation.PlayMode.NORMAL);
        victoryAnim.play("victory");

        ui = new Stage(new ScreenViewport());
        // The menu is built here, but its input is enabled only after the animation ends or is
        // skipped.
        buildMenu();
    }
    /**
     * Builds the menu UI and sets up keyboard navigation.
     * - Creates navigation buttons based on current level
     * - Sets up keyboard hover via arrow keys
     * - Configures button styles and positions
     */
    private void buildMenu() {
        skin = new Skin();
        font = internal.getEntry("JustAnotherHand", BitmapFont.class);
        Texture buttonTexture = internal.getEntry("button", Texture.class);
        Texture buttonHoverTexture = internal.getEntry("button-hover", Texture.class);
        skin.add("button", buttonTexture);
        skin.add("button-hover", buttonHoverTexture);

        TextButton.TextButtonStyle tbs = new TextButton.TextButtonStyle();
        tbs.font = font;
        tbs.font.getData().setScale(1f);
        tbs.up = skin.getDrawable("button");
        tbs.down = skin.getDrawable("button-hover");
        tbs.over = skin.getDrawable("button-hover");
        tbs.fontColor = Color.BLACK;
        tbs.overFontColor = Color.YELLOW;
        tbs.downFontColor = Color.WHITE;
        skin.add("default", tbs);

        // UI Table
        Table rootTbl = new Table(skin);
        rootTbl.getColor().a = 1f;

        Label.LabelStyle ls = new Label.LabelStyle(font, Color.BLACK);
        skin.add("default", ls);

        // Buttons
        TextButton next = null;
        TextButton retry = new TextButton("Retry", skin);
        TextButton levels = new TextButton("Levels", skin);
        // Levels below 24 get a Next Level button. From level 24 on only Retry and Levels exist,
        // so buttons holds two entries and the indices shift down by one.
        if (root.getCurrentLevel() < 24) {
            next = new TextButton("Next Level", skin);
            rootTbl.add(next).size(220, 110).pad(10);
            buttons = new TextButton[] {next, retry, levels};
        } else {
            buttons = new TextButton[] {retry, levels};
        }
        rootTbl.add(retry).size(220, 110).pad(10);
        rootTbl.add(levels).size(220, 110).pad(10);
        // The table is placed at the horizontal centre and a quarter of the height, using the
        // stage size at construction time. Resize does not move it.
        rootTbl.setPosition(ui.getWidth() / 2, ui.getHeight() / 4);
        ui.addActor(rootTbl);

        if (root.getCurrentLevel() < 24) {
            next.addListener(new ClickListener() {
                @Override
                public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                    keyboardNavigated = false;
                    setSelectedButton(-1);   
                }
                @Override
                public void clicked(InputEvent e, float x, float y) {
                    // nextClicked is shared with the N key, so startLevel runs at most once per
                    // screen instance, however many clicks or key presses arrive.
                    if(!nextClicked){
                        root.startLevel(root.getCurrentLevel() + 1);
                    }
                    nextClicked = true;
                }
            });
        }
        retry.addListener(new ClickListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                keyboardNavigated = false;
                setSelectedButton(-1);   
            }
            @Override
            public void clicked(InputEvent e, float x, float y) {
                root.restartLevel(root.getCurrentLevel());
            }
        });
        levels.addListener(new ClickListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                keyboardNavigated = false;
                setSelectedButton(-1);   
            }
            @Override
            public void clicked(InputEvent e, float x, float y) {
                // Exit code 6 leads to level select
                root.exitScreen(VictoryScreen.this, 6);
            }
        });

        // Handle keyboard navigation
        multiplexer = new InputMultiplexer();
        multiplexer.addProcessor(new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                // Selection is clamped here as well. Enter only acts after Left/Right or A/D has
                // been pressed, and hovering with the mouse clears that state.
                if (Gdx.input.isKeyJustPressed(Input.Keys.LEFT) || Gdx.input.isKeyJustPressed(Input.Keys.A)) {
                    keyboardNavigated = true;
                    if (selectedIndex > 0) {
                        selectedIndex--;
                    }
                    setSelectedButton(selectedIndex);
                } else if (Gdx.input.isKeyJustPressed(Input.Keys.RIGHT)
                        || Gdx.input.isKeyJustPressed(Input.Keys.D)) {
                    keyboardNavigated = true;
                    if (selectedIndex < buttons.length - 1) {
                        selectedIndex++;
                    }
                    setSelectedButton(selectedIndex);
                } else if (Gdx.input.isKeyJustPressed(Input.Keys.ENTER)) {
                    if (keyboardNavigated) {
                        buttons[selectedIndex].toggle();
                        InputEvent event = new InputEvent();
                        event.setType(InputEvent.Type.touchDown);
                        buttons[selectedIndex].fire(event);

                        event = new InputEvent();
                        event.setType(InputEvent.Type.touchUp);
                        buttons[selectedIndex].fire(event);
                    }
                } else if (Gdx.input.isKeyJustPressed(Input.Keys.R)) {
                    // R retries directly and does not depend on keyboard selection.
                    root.restartLevel(root.getCurrentLevel());
                } else if (Gdx.input.isKeyJustPressed(Input.Keys.N)) {
                    // This is the same level bound used when the Next Level button is created, so
                    // N does nothing on the last level.
                    if (root.getCurrentLevel() < 24) {
                        if(!nextClicked){
                            root.startLevel(root.getCurrentLevel() + 1);
                        }
                        nextClicked = true;
                    }
                } 
                return false;
            }
        });

        // The key adapter comes before the stage, so it sees each key first; it returns false so
        // the key still reaches the stage.
        multiplexer.addProcessor(ui);
    }
    /**
     * Updates the visual style of buttons based on keyboard navigation.
     * Implements hover effects for the currently selected button.
     *
     * @param index The index of the button to highlight
     */
    private void setSelectedButton(int index) {
        for (int i = 0; i < buttons.length; i++) {
            TextButton button = buttons[i];
            TextButton.TextButtonStyle originalStyle = skin.get("default", TextButton.TextButtonStyle.class);
            if (i == index && keyboardNavigated) {
                // Apply the hover style if this is the selected button
                TextButton.TextButtonStyle hoverStyle = new TextButton.TextButtonStyle(originalStyle);
                hoverStyle.up= originalStyle.over; // Keep hover style on
                hoverStyle.font = originalStyle.font; // Make sure the font is visible
                hoverStyle.fontColor = originalStyle.overFontColor; // Use the over font color

                // Set the hover style on the button
                button.setStyle(hoverStyle);
            } else {
                // Otherwise, reset to default style
                button.setStyle(originalStyle);
            }

        }
    }
    /**
     * Renders the victory screen and updates animations.
     * Handles:
     * - Background rendering
     * - Victory animation sequence
     * - Navigation menu display
     * 
     * @param dt Time since last frame in seconds
     */
    @Override
    public void render(float dt) {
        ScreenUtils.clear(0, 0, 0, 1);
        batch.begin();
        // The background is stretched to the window's pixel size directly rather than through the
        // stage viewport.
        batch.draw (backgroundImg, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        batch.end();

        if (!animationDone) {
            victoryAnim.update(dt);
            TextureRegion frame = victoryAnim.getFrame();
            batch.begin();
            batch.draw(frame, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            batch.end();

            // Once the one-shot animation reports finished, the flag flips and this branch never
            // runs again.
            if (victoryAnim.isFinished("victory", victoryAnim.getStateTime())) {
                animationDone = true;
                // The second call replaces the first, so the multiplexer, which already includes
                // the stage, ends up as the active processor.
                Gdx.input.setInputProcessor(ui);
                Gdx.input.setInputProcessor(multiplexer);
            }
        } else {
            // From here on the looping final animation is shown under the menu every frame.
            victoryAnim.play("menu-title");
            victoryAnim.update(dt);
            TextureRegion frame = victoryAnim.getFrame();
            batch.begin();
            batch.draw(frame, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            batch.end();

            ui.act(dt);
            ui.draw();
        }

    }
    /**
     * Updates the viewport when the screen is resized.
     *
     * @param w The new width in pixels
     * @param h The new height in pixels
     */
    @Override
    public void resize(int w, int h) {
        ui.getViewport().update(w, h, true);
    }
    /**
     * Called when this screen is disposed.
     * Disposes of the batch and the stage.
     */
    @Override
    public void dispose() {
        batch.dispose();
        ui.dispose();
    }
    /**
     * Called when this screen becomes the current screen.
     * Sets up input handling for skipping animation and keyboard navigation.
     */
    @Override
    public void show() { 
        // Until the animation ends or is skipped, only this adapter receives input, so the menu
        // buttons cannot be used. A touch, Enter or Space skips straight to the menu.
        Gdx.input.setInputProcessor(new InputAdapter() {
            @Override
            public boolean touchDown(int x, int y, int pointer, int button) {
                animationDone = true;
                Gdx.input.setInputProcessor(ui);
                Gdx.input.setInputProcessor(multiplexer);
                return true;
            }

            @Override
            public boolean keyDown(int keycode){
                // Any other key returns false and leaves the animation playing.
                if (keycode == Input.Keys.ENTER || keycode == Input.Keys.SPACE){
                    animationDone = true;
                    Gdx.input.setInputProcessor(multiplexer);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void hide() {}
    @Override
    public void pause() {}
    @Override
    public void resume() {}
    
}
