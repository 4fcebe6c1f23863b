/*
 * Shows the title menu while a second asset directory loads in the background. It draws a progress
 * bar until loading finishes, then four selectable buttons: start, settings, credits and exit.
 * render drives update and then draw each frame while active, and after that reports any confirmed
 * choice to the ScreenListener as an exit code. The mouse confirms through touchDown (state 1)
 * followed by touchUp (state 2), and the Xbox A button jumps straight to state 2. The settings
 * choice overlays a scene2d modal with volume sliders and a checkpoint toggle backed by the
 * "gameSavedData" preferences, and that stage then takes over input.
 */
package edu.nornedor.cis3152.goneastray;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.util.Controllers;
import edu.nornedor.gdiac.util.ScreenListener;
import edu.nornedor.gdiac.util.XBoxController;

/**
 * Serves as both the Screen and its own InputProcessor. Each press counter (pressStart,
 * pressSettings, pressCredits, pressExit) moves from 0 (idle) to 1 (pressed on the button) to 2
 * (confirmed); the is... queries test for 2.
 */
public class StartScene implements Screen, InputProcessor{

    /**
     * Per-frame loading time in milliseconds, used by the two-argument constructor.
     */
    private static int DEFAULT_BUDGET = 15;

    /**
     * Boot directory, loaded synchronously in the constructor; it supplies the layout constants,
     * background, title, logo, dog, progress bar pieces and the button textures used for hit
     * tests.
     */
    private AssetDirectory internal;

    /**
     * Loaded a slice at a time by update within the budget; handed out through getAssets.
     */
    private AssetDirectory assets;

    private OrthographicCamera camera;

    private SpriteBatch batch;

    /**
     * Shared by every sprite draw in draw(); each use starts with setToTranslation(0,0) so
     * transforms from the previous sprite do not carry over.
     */
    private Affine2 affine;

    private ScreenListener listener;

    /**
     * Compound assignment in update narrows back to int, so at 60 fps (delta about 0.0167) each
     * frame adds 1.67 and keeps 1.
     */
    private int ang;

    private int width;

    private int height;

    JsonValue constants;

    /**
     * Set in resize as screen height over the constant "height", times 2.
     */
    private float heightScale;

    /**
     * Set in resize as screen width over the constant "width".
     */
    private float widthScale;

    /**
     * Loading fraction in [0, 1]; buttons, clicks and the A button are all held back until it
     * reaches 1.
     */
    private float progress;

    private int pressStart;

    private int pressExit;

    private int pressCredits;

    private int pressSettings;

    /**
     * Milliseconds passed to assets.update each frame; a new value applies on the next update
     * call.
     */
    private int budget;

    /**
     * When false, render does nothing; set true by the constructor and show, false by hide.
     */
    private boolean active;

    Music backgroundMusic;

    /** ANIMATION CONSTS */
    private float laikaFloatTime = 0f;
    /**
     * Multiplies elapsed seconds inside sin, so one full sway takes 2π/2, about 3.14 seconds.
     */
    private static final float FLOAT_SPEED = 2.0f; // adjust for speed
    /**
     * Peak horizontal sway of the dog in screen pixels, not scaled by widthScale.
     */
    private static final float FLOAT_AMPLITUDE = 20f; // adjust for amplitude

    /**
     * Index into buttons (0 start, 1 settings, 2 credits, 3 exit), shared by mouse hover and
     * D-pad; the A button maps these same indices.
     */
    private int selectedOption;
    private Texture selectorTexture;
    /**
     * Copied from the selected button's position on every update so the selector icon follows the
     * highlight.
     */
    private Vector2 selectorPos;

    /**
     * The four buttons are built in the constructor and moved by resize through setPos.
     */
    private LevelButton startButton;
    private Texture startTexture;

    private LevelButton exitButton;
    private Texture exitTexture;

    private LevelButton creditsButton;
    private Texture creditsTexture;

    private LevelButton settingsButton;
    private Texture settingsTexture;
    /**
     * Reused while building each button to hold its highlighted texture; after the constructor it
     * refers to the exit one.
     */
    private Texture selected;

    /**
     * Its pixel size, scaled by width/1280 and height/720, sets the settings window size.
     */
    private Texture modalTexture;
    private Drawable modalBG;

    /**
     * Gets input only after the modal is first shown in render.
     */
    private Stage settingsStage;
    private Window settingsWindow;

    private ImageButton save;
    private ImageButton cancel;

    private Slider musicSlider;
    private Slider soundSlider;

    private ImageButton checkpoints;
    /**
     * Mirrors the checkpoint toggle; the toggle listener updates it and the save button writes it.
     */
    private boolean isOn;

    protected ShapeRenderer shapeRenderer;

    /**
     * Guards the one-time stage setup and input hand-off in render.
     */
    private boolean isModalShown;

    /**
     * Order is start, settings, credits, exit, matching selectedOption and the A button mapping.
     */
    private Array<LevelButton> buttons;

    private XBoxController xbox; /** Reference to the Xbox controller */
    /**
     * Frames left before the D-pad is read again: 60 at start, then 12 after each move.
     */
    private int xboxuitimer = 60; /** Xbox selection timer */


    /** Exit code for quitting the game */
    public static final int EXIT_QUIT = 0;

    /**
     * Returns the budget for the asset loader.
     *
     * @return the budget in milliseconds
     */
    public int getBudget() {
        return budget;
    }

    public void setBudget(int millis) { budget = millis; }

    /**
     * Returns true if all assets are loaded and the player is ready to go.
     *
     * @return true if the player is ready to go
     */
    public boolean isReady() {
        // True only once start is confirmed, either by click release or the A button.
        return pressStart == 2;
    }

    public boolean isCredits() {return pressCredits == 2;}

    /** Returns true if the player wants to quit the game */
    public boolean isQuit() {
        return pressExit == 2;
    }

    public boolean isSettings() {
        return pressSettings == 2;
    }

    /**
     * Entries may still be loading until progress reaches 1.
     */
    public AssetDirectory getAssets() {
        return assets;
    }


    /**
     * Creates a StartScene with the default budget, size and position.
     *
     * @param file 	The asset directory to load in the background
     */
    public StartScene(String file, SpriteBatch batch) {
        // Delegates with DEFAULT_BUDGET.
        this(file,batch,DEFAULT_BUDGET);
    }
    
    /**
     * Creates a StartScene with the default size and position.
     *
     * @param file 	The asset directory to load in the background
     * @param millis The loading budget in milliseconds
     */
    public StartScene(String file, SpriteBatch batch, int millis) {
        this.batch = batch;
        budget = millis;
        // Saved volumes default to 0.4 when absent, the same default the sliders use below.
        Preferences prefs = Gdx.app.getPreferences("gameSavedData");
        AudioController.getInstance().setMusicVolume(prefs.getFloat("Music Volume", 0.4f));
        AudioController.getInstance().setSoundVolume(prefs.getFloat("Sound Volume", 0.4f));
        AudioController.getInstance().playMenuMusic();

        // Load the background splash
        internal = new AssetDirectory("loading/boot.json");
        // finishLoading blocks until the boot directory is ready, so constants and textures exist
        // before resize and draw read them.
        internal.loadAssets();
        internal.finishLoading();

        constants = internal.getEntry("constants", JsonValue.class);

        // Runs before the buttons are built because their positions need width, height and
        // heightScale; it also creates the camera.
        this.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        selectedOption = 0;

        selectorTexture = new Texture(Gdx.files.internal("loading/icon.png"));
        selectorPos = new Vector2();

        buttons = new Array<LevelButton>();

        startTexture = new Texture(Gdx.files.internal("loading/startButton.png"));
        selected = new Texture(Gdx.files.internal("loading/selectedStart.png"));
        // Placed at one eighth of the width and height/2.5; at 1280x720 that is (160, 288).
        startButton = new LevelButton(1, width/8f, (float)(height/2.5), startTexture, selected, startTexture);

        settingsTexture = new Texture(Gdx.files.internal("loading/settingsButton.png"));
        selected = new Texture(Gdx.files.internal("loading/selectedSettings.png"));
        // Each following button steps down 70 units scaled by heightScale here, while resize uses
        // height/720 for the same steps.
        settingsButton = new LevelButton(2, width/8f, (float)(height/2.5-70*heightScale), settingsTexture, selected, settingsTexture);

        creditsTexture = new Texture(Gdx.files.internal("loading/creditsButton.png"));
        selected = new Texture(Gdx.files.internal("loading/selectedCredits.png"));
        creditsButton = new LevelButton(3, width/8f, (float)(height/2.5-140*heightScale), creditsTexture, selected, creditsTexture);

        exitTexture = new Texture(Gdx.files.internal("loading/exitButton.png"));
        selected = new Texture(Gdx.files.internal("loading/selectedExit.png"));
        exitButton = new LevelButton(4, width/8f, (float)(height/2.5-210*heightScale), exitTexture, selected, exitTexture);

        buttons.add(startButton);
        buttons.add(settingsButton);
        buttons.add(creditsButton);
        buttons.add(exitButton);

        shapeRenderer = new ShapeRenderer();

        modalTexture = new Texture(Gdx.files.internal("loading/modal.png"));

        modalBG = new TextureRegionDrawable(new TextureRegion(modalTexture));

        Window.WindowStyle windowStyle = new Window.WindowStyle();
        windowStyle.titleFont = new BitmapFont();
        windowStyle.background = modalBG;

        settingsWindow = new Window("", windowStyle);
        // At 1280x720 both factors are 1, so the window is drawn at the modal texture's native
        // size.
        settingsWindow.setSize(modalTexture.getWidth() * width/1280f, modalTexture.getHeight() * height/720f);
        // Centers the window by subtracting half its scaled size from the screen center.
        settingsWindow.setPosition(width / 2.0f - modalTexture.getWidth() / 2.0f * width/1280,
                height / 2.0f - modalTexture.getHeight() / 2.0f * height/720);


        Texture defaultSave = new Texture(Gdx.files.internal("loading/saveButton.png"));
        Texture selectedSave = new Texture(Gdx.files.internal("loading/selectedSave.png"));
        ImageButton.ImageButtonStyle saveButton = new ImageButton.ImageButtonStyle();
        saveButton.up = new TextureRegionDrawable(new TextureRegion(defaultSave));
        saveButton.down = new TextureRegionDrawable((new TextureRegion(selectedSave)));
        save = new ImageButton(saveButton);
        save.setWidth(78 * width/1280f);
        save.setHeight(15 * height/720f);
        // Positioned from the window's right edge (450 scaled units in) and 60 units above its
        // bottom; cancel uses 300 units in, so it sits to the right of save.
        save.setPosition(settingsWindow.getX() + settingsWindow.getWidth() - 450 * width/1280f, settingsWindow.getY() + 60 * height/720f);

        Texture defaultCancel = new Texture(Gdx.files.internal("loading/cancelButton.png"));
        Texture selectedCancel = new Texture(Gdx.files.internal("loading/selectedCancel.png"));
        ImageButton.ImageButtonStyle cancelButton = new ImageButton.ImageButtonStyle();
        cancelButton.up = new TextureRegionDrawable(new TextureRegion(defaultCancel));
        cancelButton.down = new TextureRegionDrawable(new TextureRegion(selectedCancel));
        cancel = new ImageButton(cancelButton);
        cancel.setWidth(117 * width/1280f);
        cancel.setHeight(15 * height/720f);
        cancel.setPosition(settingsWindow.getX() + settingsWindow.getWidth() - 300 * width/1280f, settingsWindow.getY() + 60 * height/720f);

        Texture sliderBar = new Texture(Gdx.files.internal("loading/scrollbar.png"));
        Texture knob = new Texture(Gdx.files.internal("loading/knob.png"));
        Texture fillBar = new Texture(Gdx.files.internal("loading/barfill.png"));

        TextureRegionDrawable barDrawable = new TextureRegionDrawable(new TextureRegion(sliderBar));
        TextureRegionDrawable knobDrawable = new TextureRegionDrawable(new TextureRegion(knob));
        TextureRegionDrawable knobBeforeDrawable = new TextureRegionDrawable(new TextureRegion(fillBar));

        Slider.SliderStyle sliderStyle = new Slider.SliderStyle();
        sliderStyle.background = barDrawable;
        sliderStyle.knob = knobDrawable;
        sliderStyle.knobBefore = knobBeforeDrawable;
        // These minimum sizes are set on the shared drawables, and both sliders use this one
        // style.
        sliderStyle.background.setMinHeight(50 * height/720f);
        sliderStyle.knob.setMinHeight(50 * height/720f);
        sliderStyle.knob.setMinWidth(50 * width/1280f);
        sliderStyle.knobBefore.setMinHeight(50 * height/720f);
        // Horizontal slider over 0 to 1 in steps of 0.01, matching the volume range given to
        // AudioController.
        musicSlider = new Slider(0f, 1f, 0.01f, false,sliderStyle);
        musicSlider.setValue(prefs.getFloat("Music Volume", 0.4f));
        musicSlider.setWidth(300 * width/1280f);
        musicSlider.setHeight(50 * height/720f);
        musicSlider.setPosition(settingsWindow.getX() + settingsWindow.getWidth() - 400 * width/1280f, settingsWindow.getY() + settingsWindow.getHeight() - 180 * height/720f);

        soundSlider = new Slider(0f, 1f, 0.01f, false, sliderStyle);
        soundSlider.setValue(prefs.getFloat("Sound Volume", 0.4f));
        soundSlider.setWidth(300 * width/1280f);
        soundSlider.setHeight(50 * height/720f);
        soundSlider.setPosition(settingsWindow.getX() + settingsWindow.getWidth() - 400 * width/1280f, settingsWindow.getY() + settingsWindow.getHeight() - 250 * height/720f);

        Texture onCheckPts = new Texture(Gdx.files.internal("loading/on.png"));
        Texture offCheckPts = new Texture(Gdx.files.internal("loading/off.png"));
        ImageButton.ImageButtonStyle checkpointButton = new ImageButton.ImageButtonStyle();
        checkpointButton.up = new TextureRegionDrawable(new TextureRegion(offCheckPts));
        checkpointButton.checked = new TextureRegionDrawable(new TextureRegion(onCheckPts));
        checkpoints = new ImageButton(checkpointButton);
        checkpoints.setWidth(164 * width/1280f);
        checkpoints.setHeight(49 * height/720f);
        // Checked shows the "on" texture; the preference defaults to true.
        checkpoints.setChecked(prefs.getBoolean("checkpoints", true));
        isOn = prefs.getBoolean("checkpoints", true);
        checkpoints.setPosition(settingsWindow.getX() + settingsWindow.getWidth() - 250 * width/1280f, settingsWindow.getY() + settingsWindow.getHeight() - 330 * height/720f);

        musicSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                // Only the slider's own value is touched here; the preferences and AudioController
                // get the value when save is clicked.
                float volume = musicSlider.getValue();
                musicSlider.setValue(volume);
            }
        });

        soundSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                float volume = soundSlider.getValue();
                soundSlider.setValue(volume);
            }
        });

        checkpoints.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The checkpoint setting is written and flushed right away, so a later cancel does
                // not undo it, unlike the sliders.
                isOn = checkpoints.isChecked();
                Preferences prefs = Gdx.app.getPreferences("gameSavedData");
                prefs.putBoolean("checkpoints", isOn);
                prefs.flush();
            }
        });

        save.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Stores both volumes and the checkpoint flag and flushes them to storage, then
                // applies the volumes and exits with code 1.
                Preferences prefs = Gdx.app.getPreferences("gameSavedData");
                float musicVol = musicSlider.getValue();
                float soundVol = soundSlider.getValue();
                prefs.putFloat("Music Volume", musicVol);
                prefs.putFloat("Sound Volume", soundVol);
                prefs.putBoolean("checkpoints", isOn);
                prefs.flush();
                AudioController.getInstance().setMusicVolume(musicVol);
                AudioController.getInstance().setSoundVolume(soundVol);
                listener.exitScreen(StartScene.this, 1);
            }
        });

        cancel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Leaves with code 1 without storing or applying the slider values.
                listener.exitScreen(StartScene.this, 1);
            }
        });

        isModalShown = false;

        // Shares the sprite batch; ScreenViewport maps one world unit to one screen pixel.
        settingsStage = new Stage(new ScreenViewport(), batch);


        // The selector starts beside the start button before the first update.
        selectorPos.set(buttons.get(0).posX, buttons.get(0).posY);

        progress = 0;
        pressStart = 0;
        pressExit = 0;
        pressCredits = 0;
        pressSettings = 0;
        ang = 0;
        affine = new Affine2();

        // The menu handles clicks itself until the settings modal hands input to settingsStage.
        Gdx.input.setInputProcessor( this );

        // Uses the first connected Xbox controller; with none, xbox stays null and update skips
        // gamepad handling.
        Array<XBoxController> controllers = Controllers.get().getXBoxControllers();
        if (controllers.size > 0) {
            xbox = controllers.get(0);
        } else {
            xbox = null;
        }


        // Load assets
        this.assets = new AssetDirectory(file);
        // Only queues the loads; update finishes them within the time budget each frame.
        assets.loadAssets();
        active = true;
    }

    /**
     * Called when this screen should release all resources.
     */
    public void dispose() {
       // Releases the boot directory's assets and then the directory itself.
       internal.unloadAssets();
       internal.dispose();
    }

    /**
     * Update the status of this player mode.
     *
     * We prefer to separate update and draw from one another as separate methods, instead
     * of using the single render() method that LibGDX does.
     *
     * @param delta Number of seconds since last animation frame
     */
    private void update(float delta) {
        // Polling stops once loading is complete; progress is clamped so later checks against 1.0f
        // hold.
        if (progress < 1) {
            assets.update(budget);
            this.progress = assets.getProgress();
            if (progress >= 1.0f) {
                this.progress = 1.0f;
            }
        }

        ang += 100.0f * delta;

        int screenX = Gdx.input.getX();
        // Input y grows downward, so it is flipped to match the camera's bottom-left origin.
        int screenY = Gdx.graphics.getHeight() - Gdx.input.getY();

        // hover/highlight
        for (int i = 0; i < buttons.size; i++) {
            LevelButton icon = buttons.get(i);
            // Every button's hover box uses the exit button texture's size, with width scaled by
            // widthScale times 0.8 to match how draw scales the buttons.
            float width = internal.getEntry("exitButton", Texture.class).getWidth() * widthScale * .8f;
            float height = internal.getEntry("exitButton", Texture.class).getHeight() * heightScale;
            boolean isHovered = screenX >= icon.posX && screenX <= icon.posX + width &&
                    screenY >= icon.posY && screenY <= icon.posY + height;
            icon.hoveringOver = isHovered;

            // When the mouse is over no button, selectedOption keeps its last value, so a D-pad
            // choice survives until the cursor hovers another button.
            if (isHovered) {
                selectedOption = i;
            }
        }

        Vector2 hoveredPos = new Vector2(buttons.get(selectedOption).posX, buttons.get(selectedOption).posY);
        selectorPos.set(hoveredPos);

        // Swaps each button to its highlighted or normal texture according to the current
        // selection.
        for (int i = 0; i < buttons.size; i++) {
            LevelButton icon = buttons.get(i);
            if (i == selectedOption) {
                icon.texture = icon.selectedTexture;
            } else {
                icon.texture = icon.defaultTexture;
            }
        }

        // handle xbox input
        if (xbox != null) {
            // The timer counts down once per update, that is once per frame, rather than in
            // seconds.
            if (xboxuitimer > 0) {
                xboxuitimer--;
            }
            if (xboxuitimer == 0) {
                if (xbox.getDPadUp()) {
                    // Wraps upward: from 0 it gives (0 - 1 + 4) % 4 = 3, the exit button.
                    selectedOption = (selectedOption - 1 + buttons.size) % buttons.size;
                    xboxuitimer = 12;
                } else if (xbox.getDPadDown()) {
                    // Wraps downward: from 3 it gives (3 + 1) % 4 = 0, the start button.
                    selectedOption = (selectedOption + 1) % buttons.size;
                    xboxuitimer = 12;
                }
            }

            // The A button confirms straight to state 2, skipping the touchDown/touchUp handshake,
            // and like touchDown it is ignored until assets have finished loading.
            if (xbox.getA() && progress >= 1.0f) {
                if (selectedOption == 0) {
                    pressStart = 2;
                } else if (selectedOption == 1) {
                    pressSettings = 2;
                } else if (selectedOption == 2) {
                    pressCredits = 2;
                } else if (selectedOption == 3) {
                    pressExit = 2;
                }
            }
        }


    }

    /**
     * Draw the status of this player mode.
     *
     * We prefer to separate update and draw from one another as separate methods, instead
     * of using the single render() method that LibGDX does.
     */
    private void draw() {
        // Clears to white, then stretches the background texture over the whole screen.
        ScreenUtils.clear(1, 1, 1, 1);
        batch.begin(camera);
        batch.setColor(Color.WHITE);
        Texture texture = internal.getEntry("start", Texture.class);
        batch.draw(texture,0,0,width,height);

        // title
        Texture titleTexture = internal.getEntry("title", Texture.class);
        float titlePadding = constants.get("title").getFloat("padding");
        float titleScale = constants.get("title").getFloat("scale");
        float titleX = constants.get("title").getFloat("x") * widthScale;

        // Places the title near the top edge: screen height minus half the title's scaled height,
        // minus half the scaled constant y.
        float titleY = height - (titleTexture.getHeight() * titleScale * heightScale) / 2 - (constants.get("title").getFloat("y") * titleScale * heightScale) / 2 ;

        affine.setToTranslation(0,0);
        // Translating before scaling puts the texture's corner at (titleX, titleY) and scales it
        // from there; the width gets an extra 0.65 factor.
        affine.translate(titleX,titleY);
        affine.scale(widthScale * titleScale * 0.65f, heightScale * titleScale);
        batch.setColor(Color.WHITE);
        batch.draw(titleTexture,affine);

        // studio logo
        Texture logoTexture = internal.getEntry("studioLogo", Texture.class);
        float logoScale = constants.get("studioLogo").getFloat("scale");
        float logoPadding = constants.get("studioLogo").getFloat("padding");
        // Right-aligns the logo: screen width minus its scaled width minus the padding, with the
        // same unscaled padding as the bottom margin.
        float logoX = width - logoTexture.getWidth() * logoScale * widthScale - logoPadding;
        float logoY = logoPadding;

        affine.setToTranslation(0,0);
        affine.translate(logoX,logoY);
        affine.scale(widthScale * logoScale, logoScale * heightScale);
        batch.setColor(Color.WHITE);
        batch.draw(logoTexture,affine);

        // draw dog
        drawLaika();

        // Buttons and the selector appear only after loading completes; until then the progress
        // bar is drawn instead.
        if (progress < 1.0f) {
            drawProgress();
        } else {

            for (LevelButton button : buttons) {
                affine.setToTranslation(0,0);
                affine.translate(button.posX,button.posY);
                // Uses the same widthScale times 0.8 and heightScale as the hover boxes in update.
                affine.scale(widthScale * .8f, heightScale);
                batch.setColor(Color.WHITE);
                button.draw(batch,affine);
            }

                affine.setToTranslation(0, 0);
            // The selector icon is drawn 40 scaled units left of the selected button at 12% of its
            // size.
            affine.translate(selectorPos.x - 40 * widthScale, selectorPos.y);
            affine.scale(0.12f * widthScale, 0.12f*heightScale);
                batch.draw(selectorTexture, affine);

            }

        batch.end();
    }

    private void drawLaika() {
        // The constants give x and y as fractions of the screen size; the sprite is centered
        // horizontally on x.
        Texture texture = internal.getEntry("laika", Texture.class);
        float scale = constants.get("laika").getFloat("scale");
        float x = width * constants.get("laika").getFloat("x");
        float y = height * constants.get("laika").getFloat("y");

        // pos w/ bobbing
        laikaFloatTime += Gdx.graphics.getDeltaTime();
        float xOffset = (float) Math.sin(laikaFloatTime * FLOAT_SPEED) * FLOAT_AMPLITUDE;

        // The sprite's bottom is placed at y minus its scaled height divided by 1.3, and it is
        // drawn 1.3 times that height.
        batch.draw(texture, x - texture.getWidth() * scale /2 * widthScale + xOffset, y - texture.getHeight() * scale * heightScale/1.3f, texture.getWidth() * scale * widthScale, texture.getHeight() * scale * heightScale * 1.3f);
    }

    private void drawProgress() {
        // Bar width and vertical position are fractions of the screen, truncated to whole pixels;
        // cx uses integer division.
        float w = (int)(constants.getFloat("bar.width") * width);
        float cx = width/2;
        float cy = (int)(constants.getFloat("bar.height") * height);

        batch.setColor(Color.WHITE);

        TextureRegion region1 = internal.getEntry("progress.backleft", TextureRegion.class);
        // The back bar is built from a left cap, a right cap and a middle piece stretched between
        // them.
        batch.draw(region1, cx - w/2, cy, widthScale * region1.getRegionWidth(), heightScale*region1.getRegionHeight());

        TextureRegion region2 = internal.getEntry("progress.backright", TextureRegion.class);
        batch.draw(region2, cx + w/2 - widthScale*region2.getRegionWidth(), cy, widthScale * region2.getRegionWidth(), heightScale*region2.getRegionHeight());

        TextureRegion region3 = internal.getEntry("progress.background", TextureRegion.class);
        batch.draw(region3, cx - w/2 + widthScale * region1.getRegionWidth(), cy,
                w - widthScale * (region2.getRegionWidth() + region1.getRegionWidth()), heightScale*region3.getRegionHeight());

        region1 = internal.getEntry("progress.foreleft", TextureRegion.class);
        // The fill layer sits 5 scaled units above the back layer.
        batch.draw(region1, cx - w/2, cy+ 5*heightScale, widthScale * region1.getRegionWidth(), heightScale*region1.getRegionHeight());

        if (progress > 0) {
            region2 = internal.getEntry("progress.foreright", TextureRegion.class);
            // The fill grows across the space between the caps; for example, with w = 600, scaled
            // caps of 10 each and progress 0.5, span = 0.5 × 580 = 290.
            float span = progress * (w -widthScale * (region1.getRegionWidth() + region2.getRegionWidth()));

            // The right cap moves with the fill, placed just past the end of span.
            batch.draw(region2, cx-w/2+widthScale*region1.getRegionWidth() + span, cy+ 5*heightScale, widthScale * region2.getRegionWidth(), heightScale*region2.getRegionHeight());

            region3 = internal.getEntry("progress.foreground", TextureRegion.class);
            batch.draw(region3, cx-w/2+widthScale*region1.getRegionWidth(), cy+ 5*heightScale, span, heightScale*region3.getRegionHeight());
        } else {
            // With no progress, only the two fill caps are drawn, side by side.
            region2 = internal.getEntry("progress.foreright", TextureRegion.class);
            batch.draw(region2, cx-w/2+widthScale*region1.getRegionWidth(), cy+ 5*heightScale, widthScale * region2.getRegionWidth(), heightScale*region2.getRegionHeight());



        }

    }

    // ADDITIONAL SCREEN METHODS
    /**
     * Called when the Screen should render itself.
     */
    public void render(float delta) {
        // Checks run in the order start, quit, settings, credits; if listener is null, no choice
        // is reported and the settings overlay is not drawn.
        if (active) {
            update(delta);
            draw();
            if (isReady() && listener != null) {
                // Code -3 reports that start was confirmed.
                listener.exitScreen(this, -3);
            }
            if (isQuit() && listener != null) {
                listener.exitScreen(this, EXIT_QUIT);
            }
            if (isSettings() && listener != null) {
                // The overlay is drawn every frame while pressSettings stays 2, dimming the menu
                // with 50% black.
                shapeRenderer.setProjectionMatrix(camera.combined);

                Gdx.gl.glEnable(GL20.GL_BLEND);
                Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
                shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
                shapeRenderer.setColor(0, 0, 0, 0.5f);
                shapeRenderer.rect(0,0,width,height);
                shapeRenderer.end();

                if(!isModalShown) {
                    settingsWindow.setModal(true);
                    settingsWindow.setMovable(false);
                    settingsWindow.setResizable(false);

                    // Clearing the window removes only its children; the buttons, sliders and
                    // toggle go on the stage itself, positioned in screen pixels.
                    settingsWindow.clear();
                    settingsStage.addActor(settingsWindow);

                    settingsStage.addActor(save);
                    settingsStage.addActor(cancel);

                    settingsStage.addActor(musicSlider);
                    settingsStage.addActor(soundSlider);
                    settingsStage.addActor(checkpoints);

                    // From here on, this screen's touchDown and touchUp no longer receive events.
                    Gdx.input.setInputProcessor(settingsStage);

                    isModalShown = true;
                }

                // The stage is updated and drawn after the menu and overlay, so the modal appears
                // on top.
                settingsStage.act(delta);
                settingsStage.draw();
            }

            if (isCredits() && listener != null) {
                // Code -5 reports that credits were confirmed.
                listener.exitScreen(this, -5);
            }
        }
    }

    /**
     * Called when the Screen is resized.
     *
     * @param width  The new width in pixels
     * @param height The new height in pixels
     */
    public void resize(int width, int height) {
        // heightScale carries an extra factor of 2 that widthScale does not; both depend on the
        // "height" and "width" constants.
        heightScale = height/constants.getFloat("height")*2f;
        widthScale = width/constants.getFloat("width");

        this.width = width;
        this.height = height;
        // The camera is created on the first call; later calls use setToOrtho(false, ...) so the
        // view spans 0 to width and 0 to height with y up.
        if (camera == null) {
            camera = new OrthographicCamera(width,height);
        } else {
            camera.setToOrtho(false, width, height);
        }

        // Skipped on the first call, which the constructor makes before the buttons exist.
        if (startButton != null) {
            startButton.setPos(width/8f, height/2.5f);
            settingsButton.setPos(width/8f, height/2.5f-70*height/720f);
            creditsButton.setPos(width/8f, height/2.5f-140*height/720f);
            exitButton.setPos(width/8f, height/2.5f-210*height/720f);
        }

    }

    /**
     * Called when the Screen is paused.
     *
     * If the game is running on a mobile device, then this method will be called
     * when the OS switches focus to another app (e.g. the user presses the home
     * button, or when a call comes in).  It will NOT be called if the user simply
     * pushes the power button (and turns the screen off).  On the other hand, if
     * the user presses the power button and re-awakens the device, the pause method
     * will NOT be called unless it was called when the user turned off the screen.
     */
    public void pause() {
    }

    /**
     * Called when the Screen is resumed from a paused state.
     *
     * This is usually when it regains focus.
     */
    public void resume() {
    }

    /**
     * Called when this screen becomes the current screen for a Game.
     */
    public void show() {
        // Lets render resume updating and drawing.
        active = true;
    }

    /**
     * Called when this screen is no longer the current screen for a Game.
     */
    public void hide() {
        // Makes render skip all work while another screen is current.
        active = false;
    }

    /**
     * Sets the ScreenListener for this mode
     *
     * The ScreenListener will respond to requests to quit.
     */
    public void setScreenListener(ScreenListener listener) {
        // Must be set before render can report any choice or show the settings modal.
        this.listener = listener;
    }

    // register a press on one of the menu buttons
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Presses are ignored while loading or once start is confirmed; returning true marks the
        // event as handled.
        if (progress < 1.0f || pressStart == 2) {
            return true;
        }

        // flip y coordinates
        screenY = height - screenY;

        // width/8 is integer division before widening, so for a width of 1000 this gives 125.
        float x = width/8;
        float y = (float)(height/2.5);
        // Box height here scales by height/720, while settings uses heightScale; more than one
        // counter can reach 1 if the boxes overlap.
        if (screenX >= x && screenX <= x + internal.getEntry("startButton", Texture.class).getWidth()*widthScale &&
                screenY >= y && screenY <= y + internal.getEntry("startButton", Texture.class).getHeight() * height/720f) {
            pressStart = 1;
        }

        x = width/8;
        y = (float)(height/2.5-70*height/720f);
        if (screenX >= x && screenX <= x + settingsTexture.getWidth()*widthScale &&
                screenY >= y && screenY <= y + settingsTexture.getHeight() * heightScale) {
            // Marks settings as pressed; touchUp confirms it.
            pressSettings = 1;
        }

        x = width/8;
        y = (float)(height/2.5-140*height/720f);
        if (screenX >= x && screenX <= x + internal.getEntry("creditsButton", Texture.class).getWidth()*widthScale &&
                screenY >= y && screenY <= y + internal.getEntry("creditsButton", Texture.class).getHeight() * height/720f) {
            pressCredits = 1;
        }

        x = width/8;
        y = (float)(height/2.5-210*height/720f);
        // The last hit test covers the exit button, 210 scaled units below start.
        if (screenX >= x && screenX <= x + internal.getEntry("exitButton", Texture.class).getWidth()*widthScale &&
                screenY >= y && screenY <= y + internal.getEntry("exitButton", Texture.class).getHeight() * height/720f) {
            pressExit = 1;
        }
        return false;

    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // A release anywhere confirms the first pending press, checked in the order start,
        // settings, credits, exit; with none pending it returns true.
        if (pressStart == 1) {
            pressStart = 2;
            return false;
        } else if (pressSettings == 1) {
            pressSettings = 2;
            return false;
        } else if (pressCredits == 1) {
            pressCredits = 2;
            return false;
        } else if (pressExit == 1) {
            pressExit = 2;
            return false;
        }
        return true;
    }

    @Override
    public boolean keyDown(int keycode) {
        // Returns false so key presses are not marked handled; the remaining unused callbacks
        // return true.
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return true;
    }

    @Override
    public boolean keyUp(int keycode) {
        return true;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return true;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return true;

    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return true;
    }
}
