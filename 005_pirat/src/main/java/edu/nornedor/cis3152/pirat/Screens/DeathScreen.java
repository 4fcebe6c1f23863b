/*
 * Shows a game-over menu over a full-screen background, with a Retry button that asks the root to
 * restart its current level and a Levels button that hands control back to the root with code 6.
 * The constructor loads the menu assets synchronously and builds the whole stage in buildMenu
 * before fading it in over one second. Mouse input reaches the buttons through the stage. A
 * keyboard handler placed ahead of the stage in a multiplexer moves a selection index across the
 * two buttons and restyles them through setSelectedButton, and show installs that multiplexer.
 */
package edu.nornedor.cis3152.pirat.Screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import edu.nornedor.cis3152.pirat.GDXRoot;
import edu.nornedor.gdiac.assets.AssetDirectory;

public class DeathScreen implements Screen {
    private final SpriteBatch batch = new SpriteBatch();
    private float stateTime = 0f;
    private final Stage ui;
    private Skin skin;

    private boolean menuShown = false;
    private BitmapFont font;

    private AssetDirectory internal;

    private Image backgroundImg;
    private final GDXRoot root;

    /**
     * Buttons in left-to-right order; keyboard navigation indexes this array, so selectedIndex
     * stays within 0 to buttons.length - 1.
     */
    private TextButton[] buttons;
    private int selectedIndex = 0;

    /**
     * Set by a left/right or A/D key press and cleared when the mouse enters a button; it gates
     * both the keyboard highlight and Enter activation.
     */
    private boolean keyboardNavigated = false;

    /**
     * Built in buildMenu and installed by show, so show must run after the constructor has
     * finished.
     */
    InputMultiplexer multiplexer;


    public DeathScreen(GDXRoot root) {
        this.root = root;

        this.internal = new AssetDirectory("menu/menu.json"); //selects the corresponding assets folder
        this.internal.loadAssets();
        // finishLoading blocks until the assets are loaded, so the getEntry calls in buildMenu can
        // return the textures and font immediately.
        this.internal.finishLoading();

        this.ui = new Stage(new ScreenViewport());
        buildMenu();

        // The stage root starts fully transparent, and the one-second fadeIn action brings it to
        // opaque; the action only advances because render calls ui.act each frame.
        ui.getRoot().getColor().a = 0f;
        ui.getRoot().addAction(Actions.fadeIn(1f));
    }

    private void buildMenu() {
        Texture backgroundTexture = new Texture("images/ui/game-over-screen.png");
        backgroundImg = new Image(new TextureRegionDrawable(backgroundTexture));

        backgroundImg.setFillParent(true);
        // With fillParent and Scaling.fill the background keeps its aspect ratio and covers the
        // whole stage, cropping rather than leaving bars when the window shape differs.
        backgroundImg.setScaling(Scaling.fill);
        ui.addActor(backgroundImg);

        this.skin = new Skin();
        this.font = internal.getEntry("JustAnotherHand", BitmapFont.class);

        // Add button textures to the skin
        Texture buttonTexture = internal.getEntry("button", Texture.class);
        Texture buttonHoverTexture = internal.getEntry("button-hover", Texture.class);
        skin.add("button", buttonTexture);
        skin.add("button-hover", buttonHoverTexture);

        // Create a button style
        TextButton.TextButtonStyle tbs = new TextButton.TextButtonStyle();
        tbs.font = font;
        // Scaling changes the BitmapFont's own data, so it affects every place that draws with
        // this same font instance.
        tbs.font.getData().setScale(1f); //overall text scale
        tbs.up = skin.getDrawable("button"); // The button's background when it's not pressed or hovered
        tbs.down = skin.getDrawable("button-hover"); // The button's background when it's pressed
        tbs.over = skin.getDrawable("button-hover");

        tbs.fontColor = Color.BLACK;
        tbs.overFontColor = Color.YELLOW;
        tbs.downFontColor = Color.WHITE;

        // Registered as default so new TextButton(text, skin) picks it up and setSelectedButton
        // can fetch it back as the unhighlighted look.
        skin.add("default", tbs);


        Table rootTbl = new Table(skin);
        rootTbl.getColor().a = 1f;


        Label.LabelStyle ls = new Label.LabelStyle(font, Color.BLACK);
        skin.add("default", ls);


        TextButton retry = new TextButton("Retry", skin);
        TextButton levels = new TextButton("Levels", skin);
        buttons = new TextButton[] { retry, levels};

        // Both buttons sit in one row of the table, each 220 by 110 with 10 pixels of padding on
        // every side.
        rootTbl.add(retry).size(220, 110).pad(10);
        rootTbl.add(levels).size(220, 110).pad(10);

        // The table is centered horizontally and a quarter of the way up, using the stage size at
        // construction time; resize does not move it.
        rootTbl.setPosition(ui.getWidth() / 2f, ui.getHeight() / 4);
        ui.addActor(rootTbl);

        retry.addListener(new ClickListener(){
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                // Entering a button with the mouse leaves keyboard mode; with keyboardNavigated
                // false and index -1, setSelectedButton restores every button to the default style
                // so only the mouse hover shows.
                keyboardNavigated = false;
                setSelectedButton(-1);
            }

            @Override
            public void clicked(InputEvent e, float x, float y) {
                root.restartLevel(root.getCurrentLevel());
            }
        });

        levels.addListener(new ClickListener(){
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                keyboardNavigated = false;
                setSelectedButton(-1);
            }

            @Override
            public void clicked(InputEvent e, float x, float y) {
                // Hands this screen back to the root with exit code 6; the root decides what that
                // code leads to.
                root.exitScreen(DeathScreen.this, 6);
            }
        });


        multiplexer = new InputMultiplexer();
        multiplexer.addProcessor(new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                // Handle arrow key navigation
                if (Gdx.input.isKeyJustPressed(Input.Keys.LEFT) || Gdx.input.isKeyJustPressed(Input.Keys.A)) {
                    keyboardNavigated = true;
                    // Clamped at 0: pressing left while Retry is selected keeps Retry selected.
                    selectedIndex = (selectedIndex > 0) ? selectedIndex - 1 : selectedIndex;
                    setSelectedButton(selectedIndex); // Update the selected button visually
                } else if (Gdx.input.isKeyJustPressed(Input.Keys.RIGHT) || Gdx.input.isKeyJustPressed(Input.Keys.D)) {
                    keyboardNavigated = true;
                    // Clamped at buttons.length - 1, which is 1 here, so right on Levels stays on
                    // Levels.
                    selectedIndex = (selectedIndex < buttons.length - 1) ? selectedIndex + 1 : selectedIndex;
                    setSelectedButton(selectedIndex); // Update the selected button visually
                } else if (Gdx.input.isKeyJustPressed(Input.Keys.ENTER)) {
                    // Handle Enter key to simulate button click
                    if (keyboardNavigated) {
                        // Enter only acts once keyboard navigation has chosen a button; toggle
                        // flips the button's checked state, then a touchDown and touchUp pair is
                        // fired straight at the button for its listeners.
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

                // Returning false lets every key event continue on to the stage as well.
                return false;
            }
        });
        // The stage comes second, so it still receives mouse and touch events for the buttons.
        multiplexer.addProcessor(ui);
    }

    /**
     * Restyles every button on each call. The button at index gets a fresh copy of the default
     * style whose up drawable and font color are the hover ones, but only in keyboard mode; all
     * others get the shared default style. Passing -1 matches no button, which clears the
     * highlight.
     */
    private void setSelectedButton(int index) {
        // Remove the highlight from all buttons
        for (int i = 0; i < buttons.length; i++) {
            TextButton button = buttons[i];
            TextButton.TextButtonStyle originalStyle = skin.get("default", TextButton.TextButtonStyle.class);

            // Highlight the selected button if keyboard navigation was used
            if (i == index && keyboardNavigated) {
                // Create a new style for the selected button with a modified background
                TextButton.TextButtonStyle hoverStyle = new TextButton.TextButtonStyle(originalStyle); // Copy original style
                hoverStyle.up = originalStyle.over; // Set the hover texture as the "up" texture
                hoverStyle.font = originalStyle.font; // Ensure the text remains the same
                hoverStyle.fontColor = originalStyle.overFontColor; // Set the selected font color

                button.setStyle(hoverStyle); // Apply the new style
            } else {
                // Reset to the original style for non-selected buttons
                button.setStyle(originalStyle);
            }
        }
    }



    @Override
    public void render(float dt) {
        // Clears to opaque black, then acts before drawing so actions such as the fade-in update
        // first.
        ScreenUtils.clear(0, 0, 0, 1);
        ui.act(dt);
        ui.draw();
    }

    @Override public void resize(int w, int h) {
        // Passing true recenters the camera so stage coordinates start at the lower-left corner of
        // the new window.
        ui.getViewport().update(w, h, true);
        backgroundImg.setSize(w, h);
    }
    @Override public void pause() {}
    @Override public void resume() {}
    @Override public void hide() {}

    @Override
    public void dispose() {
        batch.dispose();
        ui.dispose();
    }


    /**
     * Of the two calls the later one wins, leaving the multiplexer installed so the keyboard
     * handler runs before the stage.
     */
    @Override public void show() {
        Gdx.input.setInputProcessor(ui);
        Gdx.input.setInputProcessor(multiplexer);
    }
}
