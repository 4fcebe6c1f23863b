package edu.nornedor.cis3152.pirat.Screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import edu.nornedor.cis3152.pirat.GDXRoot;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;

/**
 * MenuScreen displays the main game menu, including:
 * - A background image
 * - A game logo
 * - Play and Quit buttons
 * 
 * Left/Right arrow keys or A/D can be used to select buttons with keyboard,
 * and Enter activates the selected button
 */
public class MenuScreen implements Screen {
    
    /** Root reference to GDXRoot */
    private final GDXRoot root;
    /** Asset directory provided by the root */
    private final AssetDirectory assets;
    /** Scene2D stage for rendering the UI components */
    private Stage stage;
    /** Font used for button text */
    private BitmapFont font;
    /** UI skin containing styles for various components */
    private Skin skin;
    /** Main sprite batch for game rendering */
    private SpriteBatch batch;
    /** Play game button */
    private TextButton playButton;
    /** Quit game button */
    private TextButton quitButton;
    /** Levels button */
    private TextButton levelsButton;
    /** Array of all menu buttons for keyboard navigation */
    private TextButton[] buttons;
    /** Currently selected button index for keyboard navigation */
    private int selectedIndex = 0;
    /** Whether keyboard navigation is active */
    private boolean keyboardNavigated = false;
    /** Internal asset directory for menu loading */
    private AssetDirectory internal;
    /** Whether this screen is active */
    private boolean active;
    
    /** Current screen width in pixels */
    private int width;
    /** Current screen height in pixels */
    private int height;

    /**
     * Creates a new MenuScreen with the given root controller.
     * Initializes assets, UI components, and input handling.
     *
     * @param root The root controller that manages this screen
     */
    public MenuScreen(GDXRoot root) {
        // The root owns the asset directory and the sprite batch; this screen only keeps
        // references to them.
        this.root = root;
        this.assets = root.getAssets();
        this.batch = root.getBatch();

        // Load internal assets for menu
        internal = new AssetDirectory("menu/menu.json");
        // finishLoading blocks until every menu asset is loaded, so the getEntry calls in createUi
        // can read them straight away.
        internal.loadAssets();
        internal.finishLoading();

        // Runs after the internal assets have finished loading, because every texture and the font
        // come from that directory.
        createUi();
        active = true;
    }

    /**
     * Creates and configures all UI elements including:
     * - Background image
     * - Game logo
     * - Navigation buttons
     * - Input handlers
     */
    private void createUi() {
        // Setup viewport and stage
        Viewport viewport = new ScreenViewport();
        stage = new Stage(viewport);
        
        // Load textures
        Texture bgTexture = internal.getEntry("background", Texture.class);
        Texture buttonTexture = internal.getEntry("button", Texture.class);
        Texture buttonHoverTexture = internal.getEntry("button-hover", Texture.class);
        Texture logoTexture = internal.getEntry("logo", Texture.class);
        
        // Setup background image
        Image background = new Image(new TextureRegionDrawable(bgTexture));
        background.setFillParent(true);
        background.setScaling(Scaling.fill);
        stage.addActor(background);

        // Initialize skin and font
        skin = new Skin();
        font = internal.getEntry("JustAnotherHand", BitmapFont.class);
        skin.add("default-font", font, BitmapFont.class);
        skin.add("button", buttonTexture);
        skin.add("button-hover", buttonHoverTexture);

        // Configure text button style
        TextButton.TextButtonStyle tbs = new TextButton.TextButtonStyle();
        tbs.font = font;
        // The scale is set on the font object itself, so every style and label that uses this font
        // also draws at scale 1.
        tbs.font.getData().setScale(1f);
        tbs.up = skin.getDrawable("button");
        tbs.down = skin.getDrawable("button-hover");
        tbs.over = skin.getDrawable("button-hover");
        tbs.fontColor = Color.BLACK;
        tbs.overFontColor = Color.YELLOW;
        tbs.downFontColor = Color.WHITE;
        skin.add("default", tbs);
        
        // Configure label style
        Label.LabelStyle ls = new Label.LabelStyle(font, Color.BLACK);
        skin.add("default", ls);

        // Setup logo image
        float logoWidth = logoTexture.getWidth() / 3f;
        float logoHeight = logoTexture.getHeight() / 3f;
        Image logoImage = new Image(new TextureRegionDrawable(new TextureRegion(logoTexture)));
        logoImage.setSize(logoWidth, logoHeight);

        // Center and position logo
        logoImage.setPosition((viewport.getWorldWidth() - logoWidth) / 2f, (viewport.getWorldHeight() - logoHeight) / 1.25f);
        stage.addActor(logoImage);

        //define menu buttons
        playButton = new TextButton("Play", skin);
        quitButton = new TextButton("Quit", skin);

        Table buttonTable = new Table();
        buttonTable.setFillParent(true);
        // The button row is anchored to the bottom of the stage with 200 pixels of padding below
        // it.
        buttonTable.bottom().padBottom(200);
        stage.addActor(buttonTable);

        buttons = new TextButton[] { playButton, quitButton };
        // This must come after buttons is assigned, because setSelectedButton loops over that
        // array. Since keyboardNavigated is still false, every button starts in the default style.
        setSelectedButton(0);

        buttonTable.add(playButton).width(220).height(110).pad(10);
        buttonTable.add(quitButton).width(220).height(110).pad(10);


        // Setup input handling
        Gdx.input.setInputProcessor(stage);

        // Play button listeners
        playButton.addListener(new ClickListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                // Hovering with the mouse hands control back to the pointer. Clearing the flag
                // first makes setSelectedButton(-1) reset every button to the default style.
                keyboardNavigated = false;
                setSelectedButton(-1);   
            }

            @Override
            public void clicked(InputEvent e, float x, float y) {
                // Exit code 6 leads to level select
                root.exitScreen(root.getScreen(), 6);
            }
        });

        quitButton.addListener(new ClickListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                keyboardNavigated = false;
                setSelectedButton(-1);   
            }

            @Override
            public void clicked(InputEvent e, float x, float y) {
                root.exitScreen(root.getScreen(), 0);
            }
        });

        // Handle keyboard navigation
        InputMultiplexer multiplexer = new InputMultiplexer();
        multiplexer.addProcessor(new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                // The handler polls the just-pressed state instead of reading keycode, so it
                // reacts to keys pressed this frame.
                if (Gdx.input.isKeyJustPressed(Input.Keys.LEFT) || Gdx.input.isKeyJustPressed(Input.Keys.A)) {
                    keyboardNavigated = true;
                    if (selectedIndex > 0) {
                        selectedIndex--;
                    }
                    setSelectedButton(selectedIndex);
                } else if (Gdx.input.isKeyJustPressed(Input.Keys.RIGHT)
                        || Gdx.input.isKeyJustPressed(Input.Keys.D)) {
                    keyboardNavigated = true;
                    // Selection is clamped at both ends and never wraps around.
                    if (selectedIndex < buttons.length - 1) {
                        selectedIndex++;
                    }
                    setSelectedButton(selectedIndex);
                } else if (Gdx.input.isKeyJustPressed(Input.Keys.ENTER)) {
                    // Enter does nothing until Left/Right or A/D has been pressed since the last
                    // mouse hover, because hovering clears keyboardNavigated.
                    if (keyboardNavigated) {
                        buttons[selectedIndex].toggle();
                        // A touchDown followed by a touchUp is sent to the selected button's
                        // listeners, in the same order as a real pointer press.
                        InputEvent event = new InputEvent();
                        event.setType(InputEvent.Type.touchDown);
                        buttons[selectedIndex].fire(event);

                        event = new InputEvent();
                        event.setType(InputEvent.Type.touchUp);
                        buttons[selectedIndex].fire(event);
                    }
                }
                // Returning false lets the multiplexer pass every key on to the stage as well.
                return false;
            }
        });

        // The key adapter was added first, so it sees each key before the stage does.
        multiplexer.addProcessor(stage);
        // This replaces the stage-only processor set earlier, so the multiplexer becomes the
        // active input processor.
        Gdx.input.setInputProcessor(multiplexer);
    }
    /**
     * Updates the visual style of buttons based on selection state.
     * Implements hover effects for keyboard navigation.
     *
     * @param index The index of the button to highlight
     */
    private void setSelectedButton(int index) {
        // Every button is restyled on each call, so passing an index outside the array (such as
        // -1) leaves all buttons in the default style.
        for (int i = 0; i < buttons.length; i++) {
            TextButton button = buttons[i];
            TextButton.TextButtonStyle originalStyle = skin.get("default", TextButton.TextButtonStyle.class);
            if (i == index && keyboardNavigated) {
                // Apply the hover style if this is the selected button
                TextButton.TextButtonStyle hoverStyle = new TextButton.TextButtonStyle(originalStyle);
                // The "over" drawable is used as the resting image, so the selection stays visible
                // without the pointer being over the button.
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
     * Renders the menu screen and updates UI elements.
     *
     * @param delta Time since last frame in seconds
     */
    @Override
    public void render(float delta) {
        // Drawing happens only between show and hide. The constructor also sets active to true.
        if (active) {
            // Act updates all actors in the Stage
            stage.act(delta);
            // Draw the Stage
            stage.draw();
        }

    }

    /**
     * Updates UI layout when screen size changes.
     *
     * @param width New screen width
     * @param height New screen height
     */
    @Override
    public void resize(int width, int height) {
        // Passing true recentres the camera, so stage coordinates start at the bottom-left corner
        // of the new window.
        stage.getViewport().update(width, height, true);
        float stageW = stage.getViewport().getWorldWidth();
        // The buttons sit 125 pixels either side of the centre at y = 225. With a world width of
        // 1280 and 220 wide buttons, Play lands at x = 405 and Quit at x = 655.
        playButton.setPosition((stageW - playButton.getWidth()) / 2f - 125, 225);
        quitButton.setPosition((stageW - quitButton.getWidth()) / 2f + 125, 225);
    }

    /**
     * Called when this screen becomes the current screen.
     * Enables rendering.
     */
    @Override
    public void show() {
        active = true;
    }

    /**
     * Called when this screen is no longer the current screen.
     * Disables rendering.
     */
    @Override
    public void hide() {
        active = false;
    }

    /**
     * Called when the application is paused.
     */
    @Override
    public void pause() {}

    /**
     * Called when the application is resumed.
     */
    @Override
    public void resume() {}

    /**
     * Called when this screen is disposed.
     * Disposes of the stage and drops the reference to the root's batch.
     */
    @Override
    public void dispose() {
        stage.dispose();
        batch = null;
    }


}
