/*
 * Builds a pause menu on its own stage: a translucent dimmer over the whole screen, then a panel
 * with a title image, Resume and Level Select buttons, and a music volume slider that writes the
 * chosen volume to preferences. Keyboard input passes through a multiplexer whose first processor
 * moves a selection between the two buttons with arrow or A/D keys and synthesizes presses for
 * Escape and Enter, before the stage receives the same event. Callers attach behavior through
 * setResumeListener and setLevelsListener, and resize recomputes the panel size, position and
 * padding.
 */
package edu.nornedor.cis3152.pirat.Overlays;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import edu.nornedor.cis3152.pirat.MusicController;
import edu.nornedor.gdiac.assets.AssetDirectory;

public class PauseOverlay {
    private Stage stage;
    private TextButton resume;
    private TextButton levels;
    private TextButton settings;
    private Table panel;
    private Cell<Image> panelCell;
    private Image titleImg;
    private float pad;

    private BitmapFont font;
    private AssetDirectory internal;
    private Skin skin;

    private TextButton[] buttons;
    private int selectedIndex = 0;
    private boolean keyboardNavigated = false;

    InputMultiplexer multiplexer;

    private MusicController musicController;
    private Slider musicVolumeSlider;
    private Label musicVolumeLabel;

    /**
     * Menu assets are loaded synchronously before buildUi, which reads the font, button and slider
     * textures from that directory.
     */
    public PauseOverlay(MusicController musicController) {
        this.musicController = musicController;
        this.stage = new Stage(new ScreenViewport());
        internal = new AssetDirectory("menu/menu.json");
        internal.loadAssets();
        internal.finishLoading();
        buildUi();
    }

    private void buildUi() {
        font = internal.getEntry("JustAnotherHand", BitmapFont.class);

        Texture titleTexture = new Texture("images/ui/pause-title.png");
        Image title = new Image(titleTexture);

        skin = new Skin();
        Texture buttonTexture = internal.getEntry("button", Texture.class);
        Texture buttonHoverTexture = internal.getEntry("button-hover", Texture.class);
        skin.add("button", buttonTexture);
        skin.add("button-hover", buttonHoverTexture);
        ImageButton.ImageButtonStyle img = new ImageButton.ImageButtonStyle();
        img.up = skin.getDrawable("button");
        img.down = skin.getDrawable("button-hover");
        // Skin stores entries per type, so this "default" ImageButtonStyle coexists with the
        // TextButtonStyle and LabelStyle registered under the same name later.
        skin.add("default", img);

        // A 1×1 white texture serves as a tintable base for the dimmer and the slider background.
        Pixmap pm = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pm.setColor(Color.WHITE);
        pm.fill();
        Texture whiteTex = new Texture(pm);
        pm.dispose();
        skin.add("white", new TextureRegionDrawable(new TextureRegion(whiteTex)), Drawable.class);

        // Tinted black at 60% alpha and filling the stage, so the game behind shows through
        // darkened.
        Image dim = new Image(skin.newDrawable("white", 0f, 0f, 0f, 0.6f));
        dim.setFillParent(true);
        stage.addActor(dim);

        Texture tabletexture = new Texture("images/ui/pause-bg.png");
        Skin tableSkin = new Skin();
        tableSkin.add("tablemap", tabletexture);
        panel = new Table(tableSkin);
        panel.setBackground("tablemap");

        // Two thirds of the stage, centered; pack below replaces this size with the cells'
        // preferred size but keeps the position.
        panel.setSize(stage.getWidth()*2f/3f, stage.getHeight()*2f/3f);
        panel.setPosition((stage.getWidth()-panel.getWidth())/2f, (stage.getHeight()-panel.getHeight())/2f);

        panelCell = panel.add(title);
        panelCell.colspan(3).center().row();

        font = internal.getEntry("JustAnotherHand", BitmapFont.class);
        TextButton.TextButtonStyle tbs = new TextButton.TextButtonStyle();
        tbs.font = font;
        // setScale changes the font's data itself, so it affects every style that shares this
        // font.
        tbs.font.getData().setScale(1);
        tbs.up = skin.getDrawable("button"); // set the image
        tbs.down = skin.getDrawable("button-hover");
        tbs.over = skin.getDrawable("button-hover");
        tbs.fontColor = Color.BLACK; // normal color
        tbs.overFontColor = Color.YELLOW; // color when hovering
        tbs.downFontColor = Color.WHITE; // color when pressed
        skin.add("default", tbs);

        resume = new TextButton("Resume", skin);
        levels = new TextButton("Level Select", skin);

        resume.setName("resume");
        levels.setName("levels");

        panel.defaults().pad(0f);

        Table buttonRow = new Table();
        buttonRow.add(resume).width(220f).height(110f).pad(10f);
        buttonRow.add(levels).width(220f).height(110f).pad(10f);

        // The keyboard handler indexes this array, so its order sets left/right navigation: 0 is
        // Resume, 1 is Level Select.
        buttons = new TextButton[] { resume, levels};
        panel.add(buttonRow).colspan(3).center().row();

        // Load slider textures
        Texture sliderClosedTex = internal.getEntry("slider-closed", Texture.class);
        Texture sliderOpenTex = internal.getEntry("slider-open", Texture.class);
        Texture knobTex = internal.getEntry("knob", Texture.class);

        // These edge widths in pixels stay unstretched: the filled part of the track keeps a
        // 30-pixel left edge and the unfilled part a 30-pixel right edge.
        int edgeSize = 30; 
        NinePatch closedPatch = new NinePatch(sliderClosedTex, edgeSize, 0, 0, 0);
        NinePatch openPatch = new NinePatch(sliderOpenTex, 0, edgeSize, 0, 0);

        Drawable knobDrawable = new TextureRegionDrawable(new TextureRegion(knobTex));
        Drawable knobBeforeDrawable = new NinePatchDrawable(closedPatch);
        Drawable knobAfterDrawable = new NinePatchDrawable(openPatch);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = font;
        labelStyle.fontColor = Color.BLACK;
        skin.add("default", labelStyle);

        Drawable background = skin.newDrawable("white", Color.DARK_GRAY);
        Slider.SliderStyle sliderStyle = new Slider.SliderStyle();
        sliderStyle.background = background;
        sliderStyle.knob = knobDrawable;
        sliderStyle.knobAfter = knobAfterDrawable;
        sliderStyle.knobBefore = knobBeforeDrawable;
        sliderStyle.background.setMinWidth(400);
        sliderStyle.knob.setMinWidth(60);
        sliderStyle.knob.setMinHeight(60);
        // A Slider built with vertical set to false looks up its style under this name.
        skin.add("default-horizontal", sliderStyle);

        musicVolumeLabel = new Label("Music", skin);
        // Range 0 to 1 in steps of 0.01, matching the volume scale; without a controller it starts
        // at full volume.
        musicVolumeSlider = new Slider(0f, 1f, 0.01f, false, skin);

        if (musicController == null) {
            musicVolumeSlider.setValue(1f);
        } else {
            musicVolumeSlider.setValue(musicController.getVolume());
        }

        musicVolumeSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                float newVolume = musicVolumeSlider.getValue();
                // With no controller, moving the slider changes nothing and nothing is saved.
                if (musicController != null) {
                    musicController.setVolume(newVolume);
                    // Saved at once, as every level start reads the volume back from here
                    com.badlogic.gdx.Preferences prefs = Gdx.app.getPreferences("PiratePlayerData");
                    prefs.putFloat("musicVolume", musicController.getVolume());
                    prefs.flush();
                }
            }
        });

        Table sliderRow = new Table();
        sliderRow.add(musicVolumeLabel).padRight(10f);

        sliderRow.add(musicVolumeSlider).width(400f);

        panel.row();
        // pad is still 0 at this point; it only gets a value in resize.
        panel.add(sliderRow).colspan(3).center().padTop(pad);

        panel.pack();
        stage.addActor(panel);

        multiplexer = new InputMultiplexer();

        // Checks isKeyJustPressed instead of keycode, so which branch runs depends on the keys
        // polled this frame, tested in the order written.
        multiplexer.addProcessor(new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                if (Gdx.input.isKeyJustPressed(Keys.LEFT) || Gdx.input.isKeyJustPressed(Keys.A)) {
                    keyboardNavigated = true;
                    // The index is clamped to the buttons, so Left while on Resume stays on
                    // Resume.
                    if (selectedIndex > 0) selectedIndex--;
                    setSelectedButton(selectedIndex);
                } else if (Gdx.input.isKeyJustPressed(Keys.RIGHT) || Gdx.input.isKeyJustPressed(Keys.D)) {
                    keyboardNavigated = true;
                    if (selectedIndex < buttons.length - 1) selectedIndex++;
                    setSelectedButton(selectedIndex);
                }

                else if (Gdx.input.isKeyJustPressed(Keys.ESCAPE)) {
                    // Escape always targets Resume, whatever is selected: toggle flips its checked
                    // state, then a touchDown and a touchUp are fired on it to mimic a press.
                    buttons[0].toggle();
                    InputEvent event = new InputEvent();
                    event.setType(InputEvent.Type.touchDown);
                    buttons[0].fire(event);
                    event = new InputEvent();
                    event.setType(InputEvent.Type.touchUp);
                    buttons[0].fire(event);
                }
                
                else if (Gdx.input.isKeyJustPressed(Keys.ENTER) && keyboardNavigated) {
                    buttons[selectedIndex].toggle();
                    InputEvent event = new InputEvent();
                    event.setType(InputEvent.Type.touchDown);
                    buttons[selectedIndex].fire(event);
                    event = new InputEvent();
                    event.setType(InputEvent.Type.touchUp);
                    buttons[selectedIndex].fire(event);
                }

                // Returning false lets the stage, the next processor, still receive the key.
                return false;
            }
        });

        multiplexer.addProcessor(stage);
    }

    public Stage getStage() {
        return stage;
    }

    public void setResumeListener(ClickListener listener) {
        resume.addListener(listener);
    }

    public void setLevelsListener(ClickListener listener) {
        levels.addListener(listener);
    }

    /**
     * Gives the keyboard-selected button a copy of the default style whose normal drawable and
     * font color come from the hover settings, so it appears hovered. Every other button, and all
     * of them before any keyboard navigation, get the shared default style.
     */
    public void setSelectedButton(int index) {
        for (int i = 0; i < buttons.length; i++) {
            TextButton button = buttons[i];
            TextButton.TextButtonStyle originalStyle = skin.get("default", TextButton.TextButtonStyle.class);
            if (i == index && keyboardNavigated) {
                TextButton.TextButtonStyle hoverStyle = new TextButton.TextButtonStyle(originalStyle);
                hoverStyle.up = originalStyle.over;
                hoverStyle.font = originalStyle.font;
                hoverStyle.fontColor = originalStyle.overFontColor;
                button.setStyle(hoverStyle);
            } else {
                button.setStyle(originalStyle);
            }
        }
    }

    public void actAndDraw(float dt) {
        stage.act(dt);
        stage.draw();
    }

    public void resize(int width, int height) {
        stage.getViewport().update(width, height, true);
        // Two thirds of the new stage; x is fixed at 200 while y centers the panel vertically.
        panel.setSize(stage.getWidth() * 2 / 3, stage.getHeight() * 2 / 3);
        panel.setPosition(200, (stage.getHeight() - panel.getHeight()) / 2);

        // Padding scales with the panel: for a 600-high panel, pad is 12 and the top padding is
        // 36.
        pad = panel.getHeight() * 0.02f;
        panel.defaults().pad(pad);

        panel.padTop(pad * 3f);

        panelCell.colspan(3).center().row();

        // Invalidating and then laying out at once applies the new size and padding immediately.
        panel.invalidateHierarchy();
        panel.layout();
    }

    /**
     * Callers route input through this so keys reach the navigation handler before the stage.
     */
    public InputMultiplexer getMux() {
        return multiplexer;
    }
}
