/*
 * Shows a paged level-select map where each of three pages lays out eight numbered level buttons
 * over ship and wave artwork. Levels at or below maxLevelCompleted get the unlocked style and
 * start that level when clicked. createUi rebuilds the whole stage, skin and button array for the
 * current page, and prevPage and nextPage change page before calling it. createButtons installs a
 * multiplexer whose keyboard handler moves a selection over a 4-by-2 grid, turns pages at the row
 * ends and activates with Enter. render draws only while show has marked the screen active.
 */
package edu.nornedor.cis3152.pirat.Screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import edu.nornedor.cis3152.pirat.GDXRoot;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;

public class LevelSelectScreen implements Screen {

    /** LibGDX stage is a scene graph */
    private Stage stage;
    /** Font used for button labels */
    private BitmapFont font;
    private Skin skin;

    /**
     * Borrowed from the root; dispose only drops this reference.
     */
    private SpriteBatch batch;

    private final GDXRoot root;
    private final AssetDirectory assets;
    /** Internal asset manager */
    private AssetDirectory internal;

    /** Whether the current screen is active */
    private boolean active;

    /**
     * Highest level treated as unlocked: level n gets the blown style and a start listener when n
     * <= this value.
     */
    private int maxLevelCompleted;

    /**
     * Current page, 1 to 3; page p shows levels 8(p-1)+1 to 8p, and the arrows are only offered
     * while page > 1 or page < 3.
     */
    private int page = 1;

    private ImageButton exit;

    /**
     * Exactly eight buttons for the current page, replaced on every createUi; index i holds level
     * 8(page-1)+i+1.
     */
    private TextButton[] buttons;
    /**
     * Selection within the page, 0 to 7: the keyboard handler treats 0-3 as the upper row and 4-7
     * as the lower row.
     */
    private int selectedIndex = 0;

    /**
     * Set by any arrow or WASD key; the highlight and Enter only take effect once it is true, and
     * it carries over page changes.
     */
    private boolean keyboardNavigated = false;

    public LevelSelectScreen(GDXRoot root) {
        this.root = root;
        this.assets = root.getAssets();
        this.batch = root.getBatch();

        // Create the "internal" asset manager
        this.internal = new AssetDirectory( "level-select/assets.json" );
        internal.loadAssets();
        // Blocking load so createUi can fetch every texture and the font by name right away.
        internal.finishLoading();

        createUi();
        this.active = true;
    }

    private void createUi() {
        Preferences prefs = Gdx.app.getPreferences("PiratePlayerData");
        // Reads the stored highest completed level, with 1 as the default when nothing has been
        // saved.
        maxLevelCompleted = prefs.getInteger("maxLevelCompleted", 1);
        maxLevelCompleted = 24;
        Viewport viewport = new ScreenViewport();
        // A new stage is made on every call, so after a page change only the freshly built actors
        // and listeners are drawn and receive input.
        stage = new Stage(viewport);

        // Create textures for background
        // and various objects that are part of the menu background
        Texture bgTexture = internal.getEntry("background", Texture.class);
        // Ship and select artwork are looked up per page, e.g. page 2 uses the entries ship2 and
        // select2.
        Texture shipTexture = internal.getEntry("ship"+page, Texture.class);
        Texture selectTexture = internal.getEntry("select"+page, Texture.class);
        Texture waveTexture = internal.getEntry("waves", Texture.class);

        // Resize background image to fill the entire screen
        Image background = new Image(new TextureRegionDrawable(bgTexture));
        background.setFillParent(true);         // Stretch to fill the screen
        background.setScaling(Scaling.fill);    // Ensure it scales to fill the screen
        stage.addActor(background);


        this.skin = new Skin();
        this.font = internal.getEntry("JustAnotherHand", BitmapFont.class);
        // Place object parts into the stage
        float shipWidth = shipTexture.getWidth() / 2f;
        float shipHeight = shipTexture.getHeight() / 2f;
        Image shipImage = new Image(new TextureRegionDrawable(new TextureRegion(shipTexture)));
        shipImage.setSize(shipWidth, shipHeight);
        shipImage.setPosition((viewport.getWorldWidth() - shipWidth) / 2, (viewport.getWorldHeight() - shipHeight) / 2);
        // Decorations are not touchable, so they never capture clicks meant for the buttons.
        shipImage.setTouchable(Touchable.disabled);
        stage.addActor(shipImage);

        float selectWidth = selectTexture.getWidth() / 2f;
        float selectHeight = selectTexture.getHeight() / 2f;
        Image selectImage = new Image(new TextureRegionDrawable(new TextureRegion(selectTexture)));
        selectImage.setSize(selectWidth, selectHeight);
        selectImage.setPosition((viewport.getWorldWidth() - selectWidth) / 2, (viewport.getWorldHeight() - selectHeight) / 2);
        selectImage.setTouchable(Touchable.disabled);
        stage.addActor(selectImage);

        // Waves are two thirds of the texture width and half its height; subtracting 1.55 times
        // the height instead of once puts them 0.275 of their height below vertical center.
        float waveWidth = waveTexture.getWidth() * (2/3f);
        float waveHeight = waveTexture.getHeight() / 2f;
        Image waveImage = new Image(new TextureRegionDrawable(new TextureRegion(waveTexture)));
        waveImage.setSize(waveWidth, waveHeight);
        waveImage.setPosition((viewport.getWorldWidth() - waveWidth) / 2, (viewport.getWorldHeight() - waveHeight * 1.55f) / 2);
        waveImage.setTouchable(Touchable.disabled);
        stage.addActor(waveImage);

        skin.add("default-font", font, BitmapFont.class);


        Texture buttonTex = internal.getEntry("button", Texture.class);
        Texture blownButtonTex = internal.getEntry("button-blown", Texture.class);
        skin.add("blown", buttonTex);
        skin.add("button-blown", blownButtonTex);

        Texture buttonHoverTex = internal.getEntry("button-hover", Texture.class);
        Texture blownButtonHoverTex = internal.getEntry("button-blown-hover", Texture.class);
        skin.add("blown-hover", buttonHoverTex);
        skin.add("button-blown-hover", blownButtonHoverTex);

        TextButton.TextButtonStyle styleButton = new TextButton.TextButtonStyle();
        styleButton.up = new TextureRegionDrawable(new TextureRegion(buttonTex));
        // Locked buttons use one drawable for up, over and down, so hovering or pressing them
        // shows no change.
        styleButton.over = styleButton.up; // Keep the texture the same
        styleButton.down = styleButton.over; // Make sure down state is same as hover
        styleButton.font = font;
        styleButton.fontColor = Color.BLACK;
        skin.add("button-style", styleButton);

        TextButton.TextButtonStyle styleBlownButton = new TextButton.TextButtonStyle();
        styleBlownButton.up = new TextureRegionDrawable(new TextureRegion(blownButtonTex));
        // Unlocked buttons switch to the blown hover texture on hover and press, with orange-red
        // text.
        styleBlownButton.over = new TextureRegionDrawable(new TextureRegion(blownButtonHoverTex));
        styleBlownButton.down = styleBlownButton.over;

        styleBlownButton.font = font;
        styleBlownButton.fontColor = new Color(1, 0.3f, 0, 1);
        skin.add("button-style-blown", styleBlownButton);


        // Button image textures
        Texture prevPageButtonTex = internal.getEntry("prev-page-button", Texture.class);
        Texture nextPageButtonTex = internal.getEntry("next-page-button", Texture.class);
        skin.add("prev-page-button", prevPageButtonTex);
        skin.add("next-page-button", nextPageButtonTex);

        // The previous arrow exists only from page 2 on; a 96-pixel button centered 50 pixels from
        // the left edge lands at x = 50 - 48 = 2.
        if (page > 1) {
            ImageButton prevButton = new ImageButton(new TextureRegionDrawable(prevPageButtonTex));
            prevButton.setSize(96, 96);
            prevButton.setPosition(50 - prevButton.getWidth() / 2, stage.getHeight() / 2 - prevButton.getHeight() / 2);
            prevButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent e, float x, float y) {
                    prevPage();
                }
            });
            stage.addActor(prevButton);
        }

        // The next arrow exists only below page 3, mirrored on the right at x = width - 98.
        if (page < 3) {
            ImageButton nextButton = new ImageButton(new TextureRegionDrawable(nextPageButtonTex));
            nextButton.setSize(96, 96);
            nextButton.setPosition(stage.getWidth() - (50 + nextButton.getWidth() / 2), stage.getHeight() / 2 - nextButton.getHeight() / 2);
            nextButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent e, float x, float y) {
                    nextPage();
                }
            });
            stage.addActor(nextButton);
        }

        Label.LabelStyle ls = new Label.LabelStyle(font, Color.BLACK);
        skin.add("default", ls);

        // Separate skin for the exit button
        Skin exitSkin = new Skin();
        // Load exit button
        Texture buttonTexture = internal.getEntry("exit-button", Texture.class);
        Texture buttonHoverTexture = internal.getEntry("exit-button-hover", Texture.class);

        ImageButton.ImageButtonStyle imgStyle = new ImageButton.ImageButtonStyle();
        imgStyle.up = new TextureRegionDrawable(buttonTexture);
        imgStyle.over = imgStyle.down = new TextureRegionDrawable(buttonHoverTexture);
        exitSkin.add("exit", imgStyle);

        exit = new ImageButton(exitSkin, "exit");
        exit.setSize(64, 64);
        // Half a button width from the left and one and a half heights below the top: x = 32, y =
        // height - 96.
        exit.setPosition(exit.getWidth() / 2, stage.getHeight() - (exit.getHeight() * 1.5f));
        exit.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent e, float x, float y) {
                // Leaves through the root with exit code 5, the same path the Escape key takes.
                root.exitScreen(root.getScreen(), 5);
            }
        });
        stage.addActor(exit);

        // The array must exist before createButtons fills it; setSelectedButton(0) then applies
        // the base styles and highlights index 0 only if keyboard mode is already on.
        buttons = new TextButton[8];
        createButtons();
        setSelectedButton(0);
    }

    private void createButtons() {
        // x, y pairs for the eight level buttons on a page
        int[] buttonLocations = new int[]{
            185, 235, 590, 250, 755, 295, 970, 295,
            270, 115, 540, 115, 755, 135, 950, 135
        };
        // First level on the page: page 3 gives (3-1)*8+1 = 17, so the loop labels the buttons 17
        // to 24.
        int level = (page - 1) * 8 + 1;
        for (int i = 0; i < 8; i++) {
            int currentLevel = level + i;
            boolean unlocked = currentLevel <= maxLevelCompleted;
            String style = unlocked ? "button-style-blown" : "button-style";
            TextButton button = new TextButton(String.valueOf(currentLevel), skin, style);
            buttons[i] = button;

            // Button i takes the i-th x, y pair: i = 3 reads entries 6 and 7, placing it at (970,
            // 295).
            button.setPosition(buttonLocations[(i * 2)], buttonLocations[(i * 2) + 1]);
            if (!unlocked) {
                button.setSize(80, 80);
                // Locked buttons are 80 pixels instead of 120 and shifted 20 on each axis, which
                // is (120-80)/2, so they sit centered in the spot an unlocked button would fill.
                button.setPosition(button.getX() + 20, button.getY() + 20);
            } else {
                button.setSize(120, 120);
            }

            stage.addActor(button);

            // Only unlocked buttons get a click listener, so clicking a locked one does nothing;
            // currentLevel is captured per iteration for its listener.
            if (unlocked) {
                button.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent e, float x, float y) {
                        root.startLevel(currentLevel);
                    }
                });
            }
        }
        Gdx.input.setInputProcessor(stage);

        // A new multiplexer is installed on every rebuild, keyboard handler first and stage
        // second, so input goes to the current page's stage.
        InputMultiplexer multiplexer = new InputMultiplexer();
        multiplexer.addProcessor(new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                // Handle arrow key navigation
                if (Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE)){
                    root.exitScreen(root.getScreen(), 5);
                }
                else if (Gdx.input.isKeyJustPressed(Input.Keys.LEFT) || Gdx.input.isKeyJustPressed(Input.Keys.A)) {
                    keyboardNavigated = true;
                    // Left moves within the page; at index 0 on pages 2 and 3 it rebuilds the
                    // previous page and selects its last button, index 7, and on page 1 it stays
                    // at 0.
                    if (selectedIndex > 0) {
                        selectedIndex--;
                    } else if (page > 1) {
                        prevPage();
                        createUi();
                        selectedIndex = 7;
                    }
                    setSelectedButton(selectedIndex);
                } else if (Gdx.input.isKeyJustPressed(Input.Keys.DOWN) || Gdx.input.isKeyJustPressed(Input.Keys.S)) {
                    keyboardNavigated = true;
                    // Down only moves from the upper row: indexes 0-3 jump to 4-7, e.g. 2 becomes
                    // 6, and lower-row indexes stay put.
                    if (selectedIndex + 1 <= 4) {
                        selectedIndex += 4;
                    }
                    setSelectedButton(selectedIndex);
                } else if (Gdx.input.isKeyJustPressed(Input.Keys.RIGHT) || Gdx.input.isKeyJustPressed(Input.Keys.D)) {
                    keyboardNavigated = true;
                    // Right at index 7 goes to index 0 of the next page when page < 3, otherwise
                    // it stays at 7.
                    if (selectedIndex < buttons.length - 1) {
                        selectedIndex++;
                    } else if (page < 3) {
                        nextPage();
                        createUi();
                        selectedIndex = 0;
                    }
                    setSelectedButton(selectedIndex);
                } else if (Gdx.input.isKeyJustPressed(Input.Keys.UP) || Gdx.input.isKeyJustPressed(Input.Keys.W)) {
                    keyboardNavigated = true;
                    // Up only moves from the lower row: indexes 4-7 drop by 4, e.g. 6 becomes 2.
                    if (selectedIndex + 1 > 4) {
                        selectedIndex -= 4;
                    }
                    setSelectedButton(selectedIndex);
                } else if (Gdx.input.isKeyJustPressed(Input.Keys.ENTER)) {
                    // Handle Enter key to simulate button click
                    if (keyboardNavigated && (page - 1) * 8 + selectedIndex + 1 <= maxLevelCompleted) {
                        buttons[selectedIndex].toggle(); // Simulate a click event on the selected button

                        // Fire InputEvents for the selected button
                        InputEvent event = new InputEvent();
                        event.setType(InputEvent.Type.touchDown);
                        buttons[selectedIndex].fire(event);

                        event = new InputEvent();
                        event.setType(InputEvent.Type.touchUp);
                        buttons[selectedIndex].fire(event);
                    }
                }

                // Returning false passes every key event on to the stage too.
                return false;
            }
        });
        multiplexer.addProcessor(stage);
        Gdx.input.setInputProcessor(multiplexer);
    }

    // Method to set the selected button (highlight it)
    private void setSelectedButton(int index) {
        // Recomputes each button's lock state from its level to pick its base style. Only the
        // button at index, and only in keyboard mode, gets a copy whose up drawable is the style's
        // over drawable; for locked buttons over equals up, so the highlight does not show on
        // them.
        for (int i = 0; i < buttons.length; i++) {
            int level = (page - 1) * 8 + i + 1;
            boolean unlocked = level <= maxLevelCompleted;
            String style = unlocked ? "button-style-blown" : "button-style";

            TextButton button = buttons[i];
            TextButton.TextButtonStyle originalStyle = skin.get(style, TextButton.TextButtonStyle.class);

            // Highlight the selected button if keyboard navigation was used
            if (i == index && keyboardNavigated) {
                // Create a new style for the selected button with a modified background
                TextButton.TextButtonStyle hoverStyle = new TextButton.TextButtonStyle(originalStyle); // Copy original style
                hoverStyle.up = originalStyle.over; // Set the hover texture as the "up" texture
                hoverStyle.font = originalStyle.font; // Ensure the text remains the same

                button.setStyle(hoverStyle); // Apply the new style
            } else {
                // Reset to the original style for non-selected buttons
                button.setStyle(originalStyle);
            }
        }
    }


    /**
     * Changing page rebuilds the whole UI, so callers must keep page within 1 to 3.
     */
    private void prevPage() {
        page--;
        createUi();
    }

    private void nextPage() {
        page++;
        createUi();
    }

    /**
     * Updates and draws the stage while the screen is active.
     *
     * @param dt	Number of seconds since last animation frame
     */
    @Override
    public void render(float dt) {
        // Nothing is updated or drawn while the screen is hidden; show and hide flip this flag.
        if (active) {
            stage.act(dt);
            stage.draw();
        }
    }

    @Override
    public void resize(int width, int height) {
        // true recenters the camera; actors keep the positions computed from the stage size when
        // createUi last ran.
        stage.getViewport().update(width, height, true);
    }

    /**
     * Called when the Screen is paused.
     */
    @Override
    public void pause() {
    }

    /**
     * Called when the Screen is resumed from a paused state.
     */
    @Override
    public void resume() {
    }

    /**
     * Called when this screen becomes the current screen for a Game.
     */
    @Override
    public void show() {
        active = true;
    }

    /**
     * Called when this screen is no longer the current screen for a Game.
     */
    @Override
    public void hide() {
        active = false;
    }

    /**
     * Called when this screen should release all resources.
     */
    @Override
    public void dispose() {
        stage.dispose();
        // The batch belongs to the root, so it is not disposed here, only dereferenced.
        batch = null;
    }
}
