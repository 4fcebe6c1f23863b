/*
 * Builds and runs an in-game settings menu as a scene2d stage: a textured frame table, centred in
 * the window, whose content stack shows one panel at a time from a name-keyed map (main menu,
 * audio, controls, credits). The constructor loads fonts and styles, seeds the key-binding maps
 * with defaults, builds every panel once, and leaves the frame hidden until setVisible(true),
 * which also routes input to the stage. Panel buttons swap the stack's content through showPanel,
 * audio widgets write straight into AppPreferences, and saveKeyBindings flattens the binding maps
 * into one JSON string for the same preferences object. The main panel's back arrow only raises a
 * flag that the owner polls with isBackPressed and clears with setBackPressed; render must be
 * called each frame, and dispose releases fonts, textures, sounds and the stage.
 */
package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.util.ScreenListener;

import games.spooky.gdx.sfx.SfxSound;
import games.spooky.gdx.sfx.SfxSoundWrapper;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class SettingsScreen {
    private Stage stage;
    private Table mainTable;
    /**
     * Keyed by the exact names showPanel receives: "Main", "AD", "Controls" and "Credits". A name
     * missing from this map leaves the content stack empty.
     */
    Map<String, Table> settingsPanels = new HashMap<>();
    /**
     * Holds at most one panel, the one on show; showPanel clears it before adding the next.
     */
    private Stack contentStack;
    /**
     * Holds whichever of the two controls pages is shown; the header arrows test which page is
     * inside it to decide where to go.
     */
    private Stack controlsContentStack;
    private AssetDirectory directory;
    private Texture background;
    /**
     * Full-window table with a transparent one-pixel background, added to the stage beneath the
     * frame.
     */
    private Table cover;
    /**
     * The directory fonts loaded in the constructor are replaced by initUIStyles with generated
     * fonts: font at 22, font20 at 20 and font26 at 26 pixels, each times scale.
     */
    private BitmapFont font;
    private BitmapFont font20;
    private BitmapFont font26;
    private Label.LabelStyle labelStyle;
    private Label.LabelStyle labelStyle20;
    private Label.LabelStyle labelStyle24;
    private CheckBox.CheckBoxStyle checkBoxStyle;
    private Slider.SliderStyle sliderStyle;
    private TextButton.TextButtonStyle textButtonStyle;
    private TextButton.TextButtonStyle textButtonStyle20;
    private TextButton.TextButtonStyle textButtonStyleshort;
    private TextButton.TextButtonStyle textButtonStylelong;
    private ImageButton.ImageButtonStyle prevButtonStyle;
    private ImageButton.ImageButtonStyle nextButtonStyle;
    /**
     * Multiplier for generated font sizes, paddings and row widths; the constructor and resize
     * both set it to 1, so layout uses raw pixel sizes.
     */
    private float scale = 1;

    /**
     * Tracked apart from mainTable's visibility: setVisible changes both, hide only this flag.
     */
    private boolean isVisible = false;
    /**
     * Raised by the main panel's back arrow and never cleared here; the owner resets it through
     * setBackPressed after acting on it.
     */
    private boolean isBackPressed = false;
    private Table mainPanel;
    private Table controlsPanel;
    private Table audioPanel;
    private Table creditsPanel;

    /**
     * A TreeMap so iteration is sorted by key: "1U" < "2L" < "3D" < "4R" lays the walk buttons out
     * as up, left, down, right.
     */
    private Map<String, Integer> walkKeys = new TreeMap<>();
    private Map<String, Integer> defaultWalkKeys = new HashMap<>();

    private Map<String, Integer> hotBarKeys = new HashMap<>();
    private Map<String, Integer> defaultHotBarKeys = new HashMap<>();

    /**
     * Actions shown on the first controls page; keyBindings2 holds those on the second. Both are
     * saved under the same "basic_" prefix, so action names must stay distinct across the two
     * maps.
     */
    private Map<String, Integer> keyBindings1 = new HashMap<>();
    private Map<String, Integer> keyBindings2 = new HashMap<>();
    /**
     * Union of both basic maps; resetToDefaults sends each entry back to keyBindings1 or
     * keyBindings2 by membership.
     */
    private Map<String, Integer> defaultBasicKeys = new HashMap<>();

    /**
     * Callback set by the owner; quitScreen does nothing while it is null.
     */
    private Runnable onQuitScreen;

    /** Sounds to dispose of at the end */
    private Array<SfxSound> soundToDispose = new Array<>();
    private SfxSound hover;
    private Stack creditsContentStack;


    public void setQuitLogic(Runnable onQuitScreen) {
        this.onQuitScreen = onQuitScreen;
    }

    public void quitScreen() {
        if (onQuitScreen != null) {
            onQuitScreen.run();
        }
    }

    /**
     * Tells a key button which binding map and action key it displays, so resetToDefaults can
     * relabel it from that map's current keycode.
     */
    private static class ControlInfo {
        Map<String, Integer> bindingMap;
        String action;
    }
    private Map<TextButton, ControlInfo> controlButtons = new HashMap<>();
    /**
     * Rebinding selection: the picked button, its action and its map. resetToDefaults sets all
     * three back to null.
     */
    private TextButton selectedKeyButton = null;
    private String selectedAction = null;
    private Map<String, Integer> selectedBindingMap = null;
    /**
     * Supplies the initial slider and checkbox values and receives every audio change and the
     * saved key bindings.
     */
    AppPreferences prefs = new AppPreferences();
    private ScreenListener listener;

    /**
     * Exposed so the owner can route input to this stage or draw it.
     */
    public Stage getStage() {
        return stage;
    }
    /**
     * Order matters: styles and binding maps must exist before the create*Panel calls, which read
     * the style fields and iterate the maps, and the main panel must exist before
     * settingsPanels.get("Main") is added to the stack.
     */
    public SettingsScreen(AssetDirectory directory, SpriteBatch batch) {
        stage = new Stage(new ScreenViewport(), batch);
        this.directory = directory;
        this.background = directory.getEntry("ui-settings-frame", Texture.class);
        hover = createSound("platform/sounds/hover.wav", "hover", Float.POSITIVE_INFINITY);
        this.font = directory.getEntry("game-font", BitmapFont.class);
        this.font20 = directory.getEntry("game-font-20", BitmapFont.class);
        // These three directory fonts are overwritten by the fonts initUIStyles generates on the
        // next lines, so the generated sizes are what the widgets use.
        this.font26 = directory.getEntry("game-font-24", BitmapFont.class);
        initUIStyles();
        initKeyBindings();
        mainTable = new Table();
        contentStack = new Stack();
        float vw = stage.getViewport().getScreenWidth();
        float vh = stage.getViewport().getScreenHeight();
        // Scale is pinned to 1 before the styles are rebuilt, so every style and panel below is
        // laid out at unscaled sizes.
        scale = 1;
        float tableHeight = background.getHeight();
        float tableWidth = (float) background.getWidth();
        font.getData().setScale(scale);
        initUIStyles();
        mainTable.setSize(tableWidth, tableHeight);
        // Centres the frame in the window: a 1280x720 window and a 600x400 frame give position
        // (340, 160).
        mainTable.setPosition((vw - tableWidth) / 2, (vh - tableHeight) / 2);
        createMainPanel();
        createAudioPanel();
        createControlsPanel();
        createCreditsPanel();
        contentStack.clear();
        contentStack.add(settingsPanels.get("Main"));
        mainTable.center();
        mainTable.add(contentStack);
        mainTable.setBackground(new TextureRegionDrawable(new TextureRegion(background)));
        // Lets the main panel fill the stack inside the frame rather than shrinking to its
        // preferred size.
        mainPanel.setFillParent(true);
        cover = new Table();
        // A 1x1 fully transparent pixel becomes the cover's background; the pixmap can be disposed
        // once the texture has been created from it.
        Pixmap p = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        p.setColor(0f, 0f, 0f, 0f); // fully transparent
        p.fill();
        Texture pixel = new Texture(p);
        p.dispose();
        Drawable bg = new TextureRegionDrawable(new TextureRegion(pixel));
        cover.setFillParent(true);
        cover.setBackground(bg);
        // Added before mainTable so it is drawn beneath the frame; the cover stays visible while
        // the frame starts hidden.
        stage.addActor(cover);
        cover.setVisible(true);
        stage.addActor(mainTable);
        mainTable.setVisible(false);
    }

    /**
     * Fills the live maps and snapshots each into its default map right after, so resetToDefaults
     * has a copy to restore from.
     */
    private void initKeyBindings() {
        // Basic keys
        // KeyBindings1
        keyBindings1.put("SPRINT", Input.Keys.SHIFT_LEFT);
        keyBindings1.put("FIX TRAP", Input.Keys.F);
        keyBindings1.put("PLACE TRAP", Input.Keys.SPACE);
        keyBindings1.put("SWAP TRAP", Input.Keys.Q);
        defaultBasicKeys.putAll(keyBindings1);
        // KeyBindings2
        keyBindings2.put("SPAWN ENEMIES", Input.Keys.X);
        keyBindings2.put("RESET CAMERA", Input.Keys.R);
        keyBindings2.put("PAUSE", Input.Keys.ESCAPE);
        keyBindings2.put("MOVE CAMERA", Input.Keys.LEFT);
        defaultBasicKeys.putAll(keyBindings2);

        // Walk keys
        walkKeys.put("1U", Input.Keys.W);
        walkKeys.put("2L", Input.Keys.A);
        walkKeys.put("3D", Input.Keys.S);
        walkKeys.put("4R", Input.Keys.D);

        defaultWalkKeys.putAll(walkKeys);

        // HotBar keys
        hotBarKeys.put("1", Input.Keys.NUM_1);
        hotBarKeys.put("2", Input.Keys.NUM_2);
        hotBarKeys.put("3", Input.Keys.NUM_3);
        hotBarKeys.put("4", Input.Keys.NUM_4);

        defaultHotBarKeys.putAll(hotBarKeys);
    }
    /**
     * Generates the three fonts from the bundled TTF and then builds every style from them; the
     * generator can be disposed afterwards because the generated fonts keep their own textures.
     * Each call makes new style objects, so widgets built earlier keep the styles they were given.
     */
    private void initUIStyles() {
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("shared/VGA New.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.size = (int)(26 * scale);
        font26 = generator.generateFont(parameter);

        FreeTypeFontGenerator.FreeTypeFontParameter parameter2 = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter2.size = (int)(20 * scale);
        font20 = generator.generateFont(parameter2);

        FreeTypeFontGenerator.FreeTypeFontParameter parameter3 = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter3.size = (int)(22 * scale);
        font = generator.generateFont(parameter3);

        generator.dispose();

        TextureRegionDrawable prev= new TextureRegionDrawable(new TextureRegion(directory.getEntry("prev-arrow", Texture.class)));
        TextureRegionDrawable prevHover = new TextureRegionDrawable(new TextureRegion(directory.getEntry("prev-arrow-hover", Texture.class)));
        prevButtonStyle = new ImageButton.ImageButtonStyle();
        // Both arrow states get the same padding, 26 below and 18 to the left times scale, so the
        // button's layout does not change when the hover drawable swaps in.
        prev.setBottomHeight(26*scale);
        prev.setLeftWidth(18*scale);
        prevHover.setBottomHeight(26*scale);
        prevHover.setLeftWidth(18*scale);
        prevButtonStyle.up = prev;
        prevButtonStyle.down = prev;
        prevButtonStyle.over = prevHover;

        TextureRegionDrawable next= new TextureRegionDrawable(new TextureRegion(directory.getEntry("next-arrow", Texture.class)));
        TextureRegionDrawable nextHover = new TextureRegionDrawable(new TextureRegion(directory.getEntry("next-arrow-hover", Texture.class)));
        nextButtonStyle = new ImageButton.ImageButtonStyle();
        // Unlike the back arrow, whose pressed state reuses its normal image, this one shows the
        // hover image while pressed.
        nextButtonStyle.up = next;
        nextButtonStyle.down = nextHover;
        nextButtonStyle.over = nextHover;
        next.setBottomHeight(26*scale);
        next.setLeftWidth(18*scale);
        nextHover.setBottomHeight(26*scale);
        nextHover.setLeftWidth(18*scale);

        labelStyle = new Label.LabelStyle();
        labelStyle.font = font;
        labelStyle.fontColor = new Color(1f, 0.435f, 0.11f, 1f);  // i.e. #ff6f1c

        labelStyle20 = new Label.LabelStyle();
        labelStyle20.font = font20;
        labelStyle20.fontColor = new Color(1f, 0.435f, 0.11f, 1f);  // i.e. #ff6f1c


        sliderStyle = new Slider.SliderStyle();
        TextureRegion sliderBack = directory.getEntry("ui.slider-back", TextureRegion.class);
        sliderStyle.background = new TextureRegionDrawable(sliderBack);

        TextureRegion sliderKnob = directory.getEntry("ui.slider-knob", TextureRegion.class);
        sliderStyle.knob = new TextureRegionDrawable(sliderKnob);

        checkBoxStyle = new CheckBox.CheckBoxStyle();
        TextureRegion checked = directory.getEntry("ui.checkbox-on", TextureRegion.class);
        checkBoxStyle.checkboxOn = new TextureRegionDrawable(checked);
        TextureRegion unChecked = directory.getEntry("ui.checkbox-off", TextureRegion.class);
        checkBoxStyle.checkboxOff = new TextureRegionDrawable(unChecked);
        checkBoxStyle.font = font;

        textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.font = font;
        textButtonStyle.fontColor = new Color(1f, 0.435f, 0.11f, 1f);  // i.e. #ff6f1c
        textButtonStyle.overFontColor = new Color(1f, 0.8f, 0.5f, 1f);

        textButtonStyle20 = new TextButton.TextButtonStyle();
        textButtonStyle20.font = font20;
        textButtonStyle20.fontColor = new Color(1f, 0.435f, 0.11f, 1f);  // i.e. #ff6f1c
        textButtonStyle20.overFontColor = new Color(1f, 0.8f, 0.5f, 1f);

        // The short style backs single-key boxes (walk and hotbar); the long style backs the
        // one-key-per-action boxes.
        textButtonStyleshort = new TextButton.TextButtonStyle();
        TextureRegion upS = directory.getEntry("ui.textfield-background-short", TextureRegion.class);
        textButtonStyleshort.up = new TextureRegionDrawable(upS);
        textButtonStyleshort.font = font20;
        textButtonStyleshort.fontColor = new Color(1f, 0.435f, 0.11f, 1f);  // i.e. #ff6f1c

        textButtonStylelong = new TextButton.TextButtonStyle();
        TextureRegion upL = directory.getEntry("ui.textfield-background-long", TextureRegion.class);
        textButtonStylelong.up = new TextureRegionDrawable(upL);
        textButtonStylelong.font = font20;
        textButtonStylelong.fontColor = new Color(1f, 0.435f, 0.11f, 1f);  // i.e. #ff6f1c
    }


    /**
     * Flattens every binding into one map with a group prefix, e.g. walk "1U"→W becomes "walk_1U",
     * "SPRINT" becomes "basic_SPRINT" and hotbar "1" becomes "hot-bar_1", then serializes it with
     * libGDX Json and hands the string to prefs.putKeybinds.
     */
    void saveKeyBindings() {
        Json json = new Json();

        Map<String, Integer> allKeyBinds = new HashMap<>();

        for(String action : walkKeys.keySet()) {
            allKeyBinds.put("walk_" + action, walkKeys.get(action));
        }
        for(String action : keyBindings1.keySet()) {
            allKeyBinds.put("basic_" + action, keyBindings1.get(action));
        }
        // Same prefix as keyBindings1: an action present in both maps would keep only this map's
        // keycode.
        for(String action : keyBindings2.keySet()) {
            allKeyBinds.put("basic_" + action, keyBindings2.get(action));
        }
        for(String action : hotBarKeys.keySet()) {
            allKeyBinds.put("hot-bar_" + action, hotBarKeys.get(action));

        }
        String keybindsJson = json.toJson(allKeyBinds);
        prefs.putKeybinds(keybindsJson);
    }

    /**
     * mainPanel must be assigned first because addButton appends its buttons to this field.
     */
    private void createMainPanel() {
        mainPanel = new Table();

        Table header = new Table();

        ImageButton prevButton = new ImageButton(prevButtonStyle);

        header.add(prevButton).padRight(20 * scale);

        labelStyle24 = new Label.LabelStyle();
        labelStyle24.font = font26;
        labelStyle24.fontColor = new Color(1f, 0.435f, 0.11f, 1f);

        header.add(new Label("SETTINGS", labelStyle24));
        // Empty trailing cell, 18 wide with 20 padding, opposite the arrow and its 20 padding on
        // the left.
        header.add()
            .width(18 * scale)
            .padLeft(20 * scale)
            .row();
        mainPanel.add(header).center().row();

        mainPanel.add().height(30f * scale).row();

        // The back arrow only raises the flag; leaving the menu is up to the code that polls
        // isBackPressed.
        prevButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                isBackPressed = true;
            }
        });
        // The strings must match the keys put into settingsPanels; the audio panel is stored as
        // "AD".
        addButton("CONTROLS", () -> showPanel("Controls"));
        addButton("AUDIO", () -> showPanel("AD"));
        addButton("CREDITS", () -> showPanel("Credits"));

        settingsPanels.put("Main", mainPanel);
    }

    private void createAudioPanel() {
        audioPanel = new Table();
        audioPanel.center();
        // Every row added to this panel is left-aligned with 10 pixels of padding, times scale.
        audioPanel.defaults().left().pad(10 * scale);

        Table header = new Table();

        ImageButton prevButton = new ImageButton(prevButtonStyle);
        header.add(prevButton).padRight(40 * scale);

        labelStyle24 = new Label.LabelStyle();
        labelStyle24.font = font26;
        labelStyle24.fontColor = new Color(1f, 0.435f, 0.11f, 1f);

        header.add(new Label("AUDIO", labelStyle24)).padRight(20 * scale);

        header.add()
            .width(25 * scale)
            .padLeft(20 * scale)
            .row();

        audioPanel.add(header).center().top().row();

        audioPanel.add().height(1f * scale).row();

        prevButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                showPanel("Main");
            }
        });

        Label audioLabel = new Label("AUDIO", labelStyle);
        // Range 0 to 1 in steps of 0.1, matching the volume values read from and written to prefs.
        Slider audioSlider = new Slider(0f, 1f, 0.1f, false, sliderStyle);
        audioSlider.setValue(prefs.getAudioVolume());
        // A plain event listener, so it runs for every event that reaches the slider, not only
        // value changes, and rewrites the stored volume each time; returning false leaves the
        // event unhandled.
        audioSlider.addListener(event -> {
            prefs.setAudioVolume(audioSlider.getValue());
            return false;
        });
        audioPanel.add(createRow(audioLabel, 100, audioSlider, 170)).row();

        Label musicLabel = new Label("MUSIC", labelStyle);
        Slider musicSlider = new Slider(0f, 1f, 0.1f, false, sliderStyle);
        musicSlider.setValue(prefs.getMusicVolume());
        musicSlider.addListener(event -> {
            prefs.setMusicVolume(musicSlider.getValue());
            return false;
        });
        audioPanel.add(createRow(musicLabel, 100, musicSlider,170)).padTop(10 * scale).row();

        Label sfxLabel = new Label("SOUND EFFECTS", labelStyle);
        CheckBox sfxToggle = new CheckBox(null, checkBoxStyle);
        sfxToggle.setChecked(prefs.isSoundEffectsEnabled());
        sfxToggle.addListener(event -> {
            prefs.setSoundEffectsEnabled(sfxToggle.isChecked());
            return false;
        });
        // Wider label column (180 against 100) for the longer text, narrower right column for the
        // checkbox.
        audioPanel.add(createRow(sfxLabel, 180, sfxToggle,60)).padTop(10 * scale).row();
        audioPanel.add().height(20f * scale).row();
        settingsPanels.put("AD", audioPanel);
    }

    /**
     * Builds a header with back and forward arrows above a stack that pages between two tables:
     * walk and first-group actions, then hotbar and second-group actions.
     */
    private void createControlsPanel() {
        controlsPanel = new Table();
        controlsPanel.center().top();

        Table header = new Table();

        ImageButton prevButton = new ImageButton(prevButtonStyle);
        header.add(prevButton).padRight(20 * scale);

        labelStyle24 = new Label.LabelStyle();
        labelStyle24.font = font26;
        labelStyle24.fontColor = new Color(1f, 0.435f, 0.11f, 1f);


        header.add(new Label("CONTROLS", labelStyle24));

        ImageButton nextButton = new ImageButton(nextButtonStyle);
        header.add(nextButton).padLeft(20 * scale).row();
        controlsPanel.add(header).center().row();

        controlsPanel.add().height(30f * scale).row();

        controlsContentStack = new Stack();
        Table firstControlPage = new Table();
        Table secondControlPage = new Table();

        firstControlPage.defaults().left().pad(10 * scale);
        secondControlPage.defaults().left().pad(10 * scale);

        // isAscendantOf is true when the page is inside the stack: from the first page the arrow
        // returns to the main panel, from the second it returns to the first page.
        prevButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(controlsContentStack.isAscendantOf(firstControlPage)) {
                    showPanel("Main");
                } else if(controlsContentStack.isAscendantOf(secondControlPage)) {
                    controlsContentStack.clear();
                    controlsContentStack.add(firstControlPage);
                }
            }
        });

        // Always shows the second page; pressed on the second page it just re-adds the same page.
        nextButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                controlsContentStack.clear();
                controlsContentStack.add(secondControlPage);
            }
        });

        // Movement KeyBindings
        Label walkLabel = new Label("WALK", labelStyle20);
        Table walkTable = new Table();
        // Labels come from Input.Keys.toString, and the TreeMap order places them as W, A, S, D.
        for (String action : walkKeys.keySet()) {
            int keycode = walkKeys.get(action);
            TextButton keyButton = new TextButton(Input.Keys.toString(keycode), textButtonStyleshort);

            walkTable.add(keyButton).pad(5 * scale);
        }
        firstControlPage.add(createRow(walkLabel, 80, walkTable, 180)).padTop(0* scale).row();

        // Abilities KeyBindings - Key 1
        for(String action : keyBindings1.keySet()) {
            Label actionLabel = new Label(action, labelStyle20);
            TextButton keyLabel;
            // Sprint is labelled "Shift" instead of the library's name for the left shift key.
            if(Objects.equals(action, "SPRINT")) {
                keyLabel = new TextButton("Shift", textButtonStylelong);
            } else {
                keyLabel = new TextButton(Input.Keys.toString(keyBindings1.get(action)), textButtonStylelong);
            }
            firstControlPage.add(createRow(actionLabel, 150, keyLabel, 100)).padTop(0* scale).row();
        }

        Label hotBarLabel = new Label("HOTBAR", labelStyle20);
        Table hotBarTable = new Table();
        // hotBarKeys is a HashMap, so button order follows its iteration order rather than a
        // sorted one as with walkKeys.
        for (String action : hotBarKeys.keySet()) {
            int keycode = hotBarKeys.get(action);
            TextButton keyButton = new TextButton(Input.Keys.toString(keycode), textButtonStyleshort);

            hotBarTable.add(keyButton).pad(5 * scale);
        }
        secondControlPage.add(createRow(hotBarLabel, 90, hotBarTable, 180)).padTop(0* scale).padRight(20*scale).row();

        // Abilities KeyBindings - Key 2
        for(String action : keyBindings2.keySet()) {
            Label actionLabel = new Label(action, labelStyle20);
            TextButton keyLabel = new TextButton(Input.Keys.toString(keyBindings2.get(action)), textButtonStylelong);

            secondControlPage.add(createRow(actionLabel, 150, keyLabel, 100)).padTop(0* scale).row();
        }

        // Only the first page starts in the stack; the arrow listeners swap pages later.
        controlsContentStack.add(firstControlPage);
        controlsPanel.add(controlsContentStack);

        settingsPanels.put("Controls", controlsPanel);
    }

    /**
     * Same paging pattern as the controls panel: back and forward arrows switch between two pages
     * of name labels, with a logo below.
     */
    private void createCreditsPanel() {
        creditsPanel = new Table();
        creditsPanel.center();

        Table header = new Table();

        ImageButton prevButton = new ImageButton(prevButtonStyle);
        header.add(prevButton).padRight(20 * scale);

        labelStyle24 = new Label.LabelStyle();
        labelStyle24.font = font26;
        labelStyle24.fontColor = new Color(1f, 0.435f, 0.11f, 1f);  // i.e. #ff6f1c

        header.add(new Label("CREDITS", labelStyle24));

        ImageButton nextButton = new ImageButton(nextButtonStyle);
        header.add(nextButton).padLeft(30 * scale).row();

        creditsPanel.add(header).center().top().row();

        creditsPanel.add().height(20f).row();

        creditsContentStack = new Stack();
        Table firstCreditsPage = new Table();
        Table secondCreditsPage = new Table();

        prevButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(creditsContentStack.isAscendantOf(firstCreditsPage)) {
                    showPanel("Main");
                } else if(creditsContentStack.isAscendantOf(secondCreditsPage)) {
                    creditsContentStack.clear();
                    creditsContentStack.add(firstCreditsPage);
                }
            }
        });

        nextButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                    creditsContentStack.clear();
                    creditsContentStack.add(secondCreditsPage);
            }
        });
        firstCreditsPage.add(new Label("ALEX MORROW", labelStyle)).pad(2f).row();
        firstCreditsPage.add(new Label("BRIN TALLY", labelStyle)).pad(2f).row();
        firstCreditsPage.add(new Label("CASEY FENN", labelStyle)).pad(2f).row();
        firstCreditsPage.add(new Label("DANA PRICE", labelStyle)).pad(2f).row();

        secondCreditsPage.add(new Label("ELLIS VANCE", labelStyle)).pad(2f).row();
        secondCreditsPage.add(new Label("FRANKIE HOLT", labelStyle)).pad(2f).row();
        secondCreditsPage.add(new Label("GRAY LOWE", labelStyle)).pad(2f).row();
        secondCreditsPage.add(new Label("HARPER QUILL", labelStyle)).pad(2f).row();

        creditsContentStack.add(firstCreditsPage);
        creditsPanel.add(creditsContentStack).row();
        creditsPanel.add().height(20f * scale).row();

        Texture lg = directory.getEntry("gfs-logo", Texture.class);
        // Nearest filtering keeps the logo's pixel edges sharp when it is drawn at a different
        // size.
        lg.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        TextureRegionDrawable logo = new TextureRegionDrawable(new TextureRegion(lg));
        Image logoImg = new Image(logo);
        logoImg.setHeight(logoImg.getImageHeight() / 2);
        logoImg.setHeight(logoImg.getImageHeight() / 2);
        creditsPanel.add(logoImg).row();

        settingsPanels.put("Credits", creditsPanel);
    }

    /**
     * Drops any pending rebinding selection, then restores every map from its default snapshot.
     */
    private void resetToDefaults() {
        selectedAction = null;
        selectedBindingMap = null;
        selectedKeyButton = null;

        walkKeys.clear();
        walkKeys.putAll(defaultWalkKeys);
        hotBarKeys.clear();
        hotBarKeys.putAll(defaultHotBarKeys);
        // Restore default basic bindings
        for(String action : defaultBasicKeys.keySet()) {
            int keycode = defaultBasicKeys.get(action);
            if(keyBindings1.containsKey(action)) {
                keyBindings1.put(action, keycode);
            } else {
                keyBindings2.put(action, keycode);
            }
        }

        // Relabels each registered button from its map's restored keycode.
        for (Map.Entry<TextButton, ControlInfo> entry : controlButtons.entrySet()) {
            TextButton button = entry.getKey();
            ControlInfo info = entry.getValue();
            int keycode = info.bindingMap.get(info.action);
            button.setText(Input.Keys.toString(keycode));
        }
    }
    /**
     * Two-cell row with both widths times scale: at scale 1, (label, 150, button, 100) gives a
     * 150-wide label, 10 of padding, then a 100-wide button.
     */
    private Table createRow(Actor left, float leftWidth, Actor right, float rightWidth) {
        Table row = new Table();
        row.add(left).width(leftWidth * scale).padRight(10 * scale);
        row.add(right).width(rightWidth * scale);
        return row;
    }


    /**
     * Clears first so panels never stack on top of each other; an unknown name leaves the frame
     * empty. The frame background is set again from the directory entry on every switch.
     */
    private void showPanel(String panelName) {
        contentStack.clearChildren();

        Table panel = settingsPanels.get(panelName);
        if (panel != null) {
            Texture temp = directory.getEntry("ui-settings-frame", Texture.class);
            mainTable.setBackground(new TextureRegionDrawable(new TextureRegion(temp)));
            contentStack.add(panel);
        }
    }

    /**
     * Each button gets its own style instance and is appended to mainPanel, so this only works
     * while the main panel is being built.
     */
    private void addButton(String labelText, Runnable onClick) {
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.font = font;
        style.fontColor = new Color(1f, 0.435f, 0.11f, 1f);  // i.e. #ff6f1c
        style.overFontColor = new Color(1f, 0.8f, 0.5f, 1f);
        TextButton button = new TextButton(labelText, style);
        button.addListener(new ClickListener() {

            // enter can fire more than once before exit, for example when the pointer crosses onto
            // the button's label; this flag limits the sound to one play per visit.
            private boolean hoveredOnce = false;

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if(!hoveredOnce) {
                    hoveredOnce = true;
                    playHover();
                }
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                hoveredOnce = false;
            }
            @Override

            public void clicked(InputEvent event, float x, float y) {
                onClick.run();
            }

        });
        mainPanel.center();
        mainPanel.add(button).pad(10 * scale).grow().row();
    }
    /**
     * Showing the menu makes the stage the input processor; hiding it does not hand input back, so
     * the caller must restore its own processor.
     */
    public void setVisible(boolean visible) {
        isVisible = visible;
        mainTable.setVisible(visible);
        if(visible)
            Gdx.input.setInputProcessor(stage);
    }
    public boolean isVisible() {
        return isVisible;
    }
    /**
     * Only clears the flag: the frame stays visible and input stays with the stage.
     */
    public void hide() {
        isVisible = false;
    }
    /**
     * act runs before draw so listeners and actions update before the frame is drawn; a hidden
     * frame is skipped by the stage while the transparent cover is still drawn.
     */
    public void render(float delta) {
        stage.act(delta);
        stage.draw();
    }

    /**
     * Recenters the frame for the new size. With scale fixed at 1 the frame keeps its texture
     * size, and the fonts are regenerated only when the scale changes.
     */
    public void resize(int width, int height) {
        // Centring the camera puts world (0, 0) at the window's lower-left corner, so positions
        // computed in screen pixels below match what is drawn.
        stage.getViewport().update(width, height, true);
        float oldScale = scale;
        scale = 1f;
        float vw = stage.getViewport().getScreenWidth();
        float vh = stage.getViewport().getScreenHeight();

        scale = 1;
        float tableHeight = scale * background.getHeight();
        float tableWidth = scale * (float) background.getWidth();
        font.getData().setScale(scale);
        if (scale != oldScale) {
            initUIStyles();
        }

        mainTable.setSize(tableWidth, tableHeight);

        // Same centring as the constructor, recomputed from the new viewport size.
        mainTable.setPosition((vw - tableWidth) / 2, (vh - tableHeight) / 2);
    }

    public boolean isBackPressed() {
        return isBackPressed;
    }
    public void setBackPressed(boolean bool){
        isBackPressed = bool;
    }

    /**
     * Frees the fonts, the frame texture and the hover sound, then any Disposable top-level actor,
     * the stage, and finally the sounds recorded by createSound.
     */
    public void dispose() {
        if (background != null) {
            background.dispose();
        }

        if (font != null) {
            font.dispose();
        }
        if (font20 != null) {
            font20.dispose();
        }
        if (font26 != null) {
            font26.dispose();
        }
        if (hover != null) {
            hover.dispose();
        }

        // Only the stage's top-level actors are checked; their children are not.
        for (Actor actor : stage.getActors()) {
            if (actor instanceof Disposable) {
                ((Disposable) actor).dispose();
            }
        }
        stage.dispose();
        background.dispose();

        // Only entries that are SfxSoundWrapper instances are disposed; the list is emptied
        // afterwards either way.
        for(SfxSound sound : soundToDispose) {
            if(sound instanceof SfxSoundWrapper) {
                sound.dispose();
            }
        }
        soundToDispose.clear();

    }

    /**
     * Gives the owner the frame table so it can show, hide or reposition it.
     */
    public Table getTable() {
        return mainTable;
    }

    /**
     * Plays the hover sound at a fixed 0.4 volume.
     */
    public void playHover() {
        hover.play(0.4f);
    }

    /**
     * Loads an internal sound file, wraps it with the given name and duration, and records it so
     * dispose can free it.
     */
    private SfxSound createSound(String fileName, String name, float duration) {
        FileHandle soundFile = Gdx.files.internal(fileName);
        SfxSound sound = new SfxSoundWrapper(Gdx.audio.newSound(soundFile), name, duration);
        soundToDispose.add(sound);
        return sound;
    }

}
