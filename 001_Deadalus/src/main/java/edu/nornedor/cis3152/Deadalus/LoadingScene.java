package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.util.ScreenListener;

import games.spooky.gdx.sfx.SfxMusic;
import games.spooky.gdx.sfx.SfxMusicLoader;
import games.spooky.gdx.sfx.SfxMusicWrapper;
import games.spooky.gdx.sfx.SfxSound;
import games.spooky.gdx.sfx.SfxSoundLoader;
import games.spooky.gdx.sfx.SfxSoundWrapper;

public class LoadingScene implements Screen, InputProcessor {
    /** The default budget for asset loading in milli */
    private static int DEFAULT_BUDGET = 15;
    /** Internal assets for this loading screen */
    private AssetDirectory internal;
    /** The actual assets to be loaded */
    private AssetDirectory assets;
    private boolean saved;

    public int getBudget() {
        return budget;
    }

    public void setBudget(int millis) {
        budget = millis;
    }
    /** Camera for the background scene */
    private OrthographicCamera camera;

    /** SpriteBatch passed in by the root */
    private SpriteBatch batch;
    /** Affine transform for rendering */
    private Affine2 affine;
    /** Listener that will update the player mode when we are done */
    private ScreenListener listener;

    /** The width of the screen */
    private int width;
    /** The height of the screen */
    private int height;

    JsonValue constants;

    /** Horizontal scaling factor relative to 1024 pixels */
    private float scaleX;
    /** Vertical scaling factor relative to 576 pixels */
    private float scaleY;
    /** The progress of the splash sequence */
    private float progress;
    /** The current state of the play button */
    private int pressState;
    /** Current states of the buttons */
    private int[] pressStates = new int[4];
    boolean[] hoverStates = new boolean[4];
    boolean[] hoverStatesPrev = new boolean[4];

    /** The amount of time to devote to loading assets (as opposed to on screen hints, etc.) */
    private int budget;
    /** Whether or not the scene is active */
    private boolean active;

    /** Texture names of the buttons */
    private String[] textureNames;
    /** Texture names of the pressed buttons */
    private String[] pressedTextureNames;
    /**
     * These are the button centres as multiples of bar.height × screen height, listed from the top
     * button to the bottom one. The order matches continue, play, settings and quit.
     */
    private final float[] yOffsets = {1.7f, 1.3f, 0.9f, 0.5f};
    private Stage stage; // Stage for game UI
    private Stage popUpStage;

    private SettingsScreen settingsScreen;

    private boolean isSettingsClicked;

    private Array<SfxMusic> musicToDispose = new Array<>();
    private Array<SfxSound> soundToDispose = new Array<>();
    private SfxSound hover;
    private SfxSound enter;

    private SfxMusic bgm;

    private boolean isFadingOut = false;
    private boolean isFadingIn = true;   // Tracks the initial fade-in state
    private boolean isFadingOut2 = false;   // Tracks the fade-out at the end of the splash
    private float fadeDuration = 1.0f;        // Duration of the fade in seconds
    private float fadeDuration2 = 0.5f;
    private float fadeElapsed = 0f;      // Tracks elapsed time for fade

    private Table cover;
    private boolean musicPlaying = false;
    private Table cover2;
    private Table cover3;
    private Table title;
    private float coverAlpha = 1.0f;
    /** Reused 1x1 overlays: fully black and fully transparent */
    private Drawable opaqueBg;
    private Drawable clearBg;

    private float oldW = 1024;
    private float oldH = 576;


    public AssetDirectory getAssets() {
        return assets;
    }

    /**
     * Creates a LoadingMode with the default budget, size and position.
     *
     * @param file   The asset directory to load in the background
     */

    public LoadingScene(String file, SpriteBatch batch) {
        this(file, batch, DEFAULT_BUDGET, false);
    }

    /**
     * Creates a LoadingMode with the default size and position.
     *
     * @param file   The asset directory to load in the background
     * @param millis The loading budget in milliseconds
     */
    public LoadingScene(String file, SpriteBatch batch, int millis, boolean saved) {
        // Set up the camera and viewport for the background
        this.batch = batch; // Use the passed-in SpriteBatch
        this.saved = saved;

        this.budget = millis;

        internal = new AssetDirectory("loading/boot.json");
        internal.loadAssets();
        internal.finishLoading();

        constants = internal.getEntry("constants", JsonValue.class);

        // This call sets width, height, the scale factors and the camera. It must come before any
        // drawing or hit testing that uses them.
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        progress = 0f;
        pressStates[0] = 0;
        pressStates[1] = 0;

        this.affine = new Affine2();

        // We are a ProcessorListener
        Gdx.input.setInputProcessor(this);
        // Start loading everything asset folder
        this.assets = new AssetDirectory(file);
        this.assets.loadAssets();

        // Prepare for audio assets
        FileHandleResolver fhr = new InternalFileHandleResolver();
        // The Sfx loaders are registered after loadAssets() has already queued the assets. Loading
        // only advances in update(), which runs later.
        assets.setLoader(SfxMusic.class, new SfxMusicLoader(fhr));
        assets.setLoader(SfxSound.class, new SfxSoundLoader(fhr));

        active = true;

        // Initialize the stages for the UI
        stage = new Stage(new ScreenViewport(), batch); // Use ScreenViewport for viewport mapping
        popUpStage = new Stage(new ScreenViewport(), batch);

        // Menu audio is created directly rather than through the asset directory, so it is ready
        // before loading finishes. It is owned by and disposed through musicToDispose and
        // soundToDispose.
        bgm = createMusic("platform/sounds/mainmenu.mp3", "main_menu", Float.POSITIVE_INFINITY);
        hover = createSound("platform/sounds/hover.wav", "hover", Float.POSITIVE_INFINITY);
        enter = createSound("platform/sounds/enter.wav", "enter", Float.POSITIVE_INFINITY);

        Pixmap p = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        p.setColor(0, 0, 0, 1.0f);
        p.fill();
        Texture pixel = new Texture(p);
        p.dispose();
        Drawable bg = new TextureRegionDrawable(new TextureRegion(pixel));
        opaqueBg = bg;
        Pixmap p0 = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        p0.setColor(0, 0, 0, 0);
        p0.fill();
        clearBg = new TextureRegionDrawable(new TextureRegion(new Texture(p0)));
        p0.dispose();
        float vw = stage.getViewport().getWorldWidth();
        float vh = stage.getViewport().getWorldHeight();

        Drawable bg2 = new TextureRegionDrawable(new TextureRegion(internal.getEntry("icarus", Texture.class)));
        cover2 = new Table();
        cover2.setSize(vw, vh);
        // With the size equal to the viewport, this works out to (0, 0). It is full-screen at the
        // size the viewport had at construction.
        cover2.setPosition(vw - cover2.getWidth(), vh - cover2.getHeight());
        cover2.setBackground(bg2);
        stage.addActor(cover2);
        cover2.setVisible(false);

        Drawable bg3 = new TextureRegionDrawable(new TextureRegion(internal.getEntry("game-header", Texture.class)));
        title = new Table();
        title.setSize(vw * (564f / 1024f), vh * (245f / 720f));
        title.setPosition(vw * 0.122f,vh * 0.350f);
        title.setBackground(bg3);
        stage.addActor(title);
        title.setVisible(false);

        cover = new Table();
        cover.setSize(vw, vh);
        cover.setPosition(vw - cover.getWidth(), vh - cover.getHeight());
        cover.setBackground(bg);
        // Actors are drawn in the order they are added: cover2, then title, then cover, then
        // cover3. The black overlays therefore sit above the background and the title.
        stage.addActor(cover);
        cover.setVisible(true);


        cover3 = new Table();
        cover3.setSize(vw, vh);
        // This uses cover's size, which is the same full viewport, so the position is again (0,
        // 0).
        cover3.setPosition(vw - cover.getWidth(), vh - cover.getHeight());
        cover3.setBackground(bg);
        stage.addActor(cover3);
        cover3.setVisible(true);



        // Initialize the settings screen
        settingsScreen = new SettingsScreen(internal, batch);
        // Set up the quit logic in SettingsScreen
        settingsScreen.setQuitLogic(this::toQuitScreen);
    }



    /**
     * Swaps in a fully transparent background, which exposes everything under the cover.
     */
    public void showBackground(){
        Pixmap p = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        p.setColor(0, 0, 0, 0);
        p.fill();
        Texture pixel = new Texture(p);
        p.dispose();
        Drawable bg = new TextureRegionDrawable(new TextureRegion(pixel));
        cover.setBackground(bg);
    }
    /**
     * Called when this screen should release all resources.
     */
    public void dispose() {
        internal.unloadAssets();
        internal.dispose();
        settingsScreen.dispose();

        // Only wrapper instances are disposed. Entries of any other SfxMusic type are dropped from
        // the list without being disposed.
        for (SfxMusic music : musicToDispose) {
            if (music instanceof SfxMusicWrapper) {
                music.dispose();
            }
        }
        musicToDispose.clear();

        for (SfxSound sound : soundToDispose) {
            if (sound instanceof SfxSoundWrapper) {
                sound.dispose();
            }
        }
        soundToDispose.clear();
    }

    public void setInput() {
        Gdx.input.setInputProcessor(this);
    }

    /**
     * Update the status of this player mode.
     * <p>
     * We prefer to separate update and draw from one another as separate methods, instead
     * of using the single render() method that LibGDX does.  We will talk about why we
     * prefer this in lecture.
     *
     * @param delta Number of seconds since last animation frame
     */
    private void update(float delta) {
        // Loading and the splash share progress. Each frame gets `budget` ms of loading, and
        // progress goes up by delta/8, so the splash lasts at least 8 s; it is held just under 1
        // until every asset has loaded. For example, at 60 fps each frame adds about 0.0021.
        if (progress < 1.0f) {
            assets.update(budget);
            float temp = assets.getProgress();
            if (temp >= 1.0f || progress + delta / 8f < 1.0f) {
                progress += delta / 8f;
            }

            // The splash can only be skipped once all assets are loaded. Setting progress to 2.0
            // moves past the title animation window (1.0–1.35) and puts the title in its final
            // position right away.
            if (temp >= 1.0f) {
                // Skip the splash once assets are loaded
                if (Gdx.input.isKeyPressed(Input.Keys.ESCAPE) || Gdx.input.isKeyPressed(Input.Keys.SPACE) || Gdx.input.isKeyPressed(Input.Keys.E) || Gdx.input.isButtonPressed(Input.Buttons.LEFT)) {
                    progress = 2.0f;
                    float vw = stage.getViewport().getWorldWidth();
                    float vh = stage.getViewport().getWorldHeight();
                    title.setVisible(true);
                    title.setPosition(vw * 0.122f,vh * 0.5f);
                }
            }

            // This branch runs only while progress < 1, so the enter sound plays on the one frame
            // that crosses 1.0, including a skip.
            if (progress >= 1.0f) {
                playEnter();
            }
        } else {
            // Progress keeps rising after the splash ends. draw() uses the range 1.0–1.35 to drive
            // the title slide and the fading of cover2.
            progress += delta / 8f;
        }
    }

    /**
     * Draw the status of this player mode.
     * <p>
     * We prefer to separate update and draw from one another as separate methods, instead
     * of using the single render() method that LibGDX does.  We will talk about why we
     * prefer this in lecture.
     *
     * @param delta Number of seconds since last animation frame
     */
    private void draw(float delta) {
        // Clear the screen
        ScreenUtils.clear(0, 0, 0, 1.0f);

        float vw = stage.getViewport().getWorldWidth();
        float vh = stage.getViewport().getWorldHeight();

        batch.begin(camera);

        settingsScreen.setVisible(false);

        // Always draw the background first
        Texture backgroundTexture;

        batch.setColor(Color.WHITE);

        if (progress >= 1.0f && !musicPlaying) {
            playMusic(bgm, true);
            musicPlaying = true;
        }

        backgroundTexture = musicPlaying ? internal.getEntry("icarus", Texture.class) : internal.getEntry("greek-frog", Texture.class);
        batch.draw(backgroundTexture, 0, 0, width, height); // full-screen

        if (progress < 1.0f) {
            if (isFadingIn) {
                // The alpha goes from 1 to 0 over fadeDuration (1 s). For example, at 0.25 s
                // elapsed the alpha is 0.75. The value is read before elapsed is advanced, so the
                // first frame is fully opaque.
                float alpha = Math.max(((fadeDuration - fadeElapsed) / fadeDuration), 0); // Decrease alpha over time
                fadeElapsed += delta;

                if (fadeElapsed >= fadeDuration) {
                    fadeElapsed = 0f;
                    alpha = 0f;        // Fully transparent at end
                    isFadingIn = false;
                    // When the fade-in ends, the fade-to-black is armed. That fade only starts
                    // once the condition below on progress holds.
                    isFadingOut2 = true;
                }

                Pixmap p = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
                p.setColor(0, 0, 0, alpha); // semi-transparent black
                p.fill();
                Texture pixel = new Texture(p);
                p.dispose();
                Drawable bg = new TextureRegionDrawable(new TextureRegion(pixel));
                cover.setBackground(bg);
            }

            else if (progress > 1 - (fadeDuration / 8.0f + 0.1f) && isFadingOut2) {
                float alpha = Math.min((fadeElapsed / fadeDuration), 1); // Increase alpha over time
                fadeElapsed += delta;

                if (fadeElapsed >= fadeDuration) {
                    isFadingOut2 = false;
                    fadeElapsed = 0f;
                    alpha = 1f;        // Fully opaque at end
                }

                Pixmap p = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
                p.setColor(0, 0, 0, alpha); // semi-transparent black
                p.fill();
                Texture pixel = new Texture(p);
                p.dispose();
                Drawable bg = new TextureRegionDrawable(new TextureRegion(pixel));
                cover.setBackground(bg);
            }
        } else {
            cover.setBackground(clearBg); // fully transparent

            // Title animation window: from 1.0 to 1.15 the title is shown still, from 1.15 to 1.35
            // it slides, and from 1.2 to 1.3 cover2 fades out.
            if (progress < (1.35f)) {
                cover2.setVisible(true);
                title.setVisible(true);

                if (progress > (1.15f)) {
                    title.setPosition(vw * 0.122f,
                            vh * (0.425f - 0.075f * (float)(Math.tanh(2 * Math.cos(Math.PI * (progress - 1.15) / 0.2)) / Math.tanh(2))));
                    Color color = cover2.getColor();
                    color.a = coverAlpha;
                    cover2.setColor(color);
                    if (progress > (1.2f)) {
                        // This is linear from 1 at 1.2 to 0 at 1.3, and it goes negative after
                        // that. The value is applied to cover2 on the next frame, one frame late.
                        coverAlpha = 1.0f - (progress - 1.2f) / 0.1f;
                    }
                }

            } else {
                cover2.setVisible(false);
            }

            // Draw the buttons
            int drawIndex = 0;
            textureNames = new String[] {"continue", "play", "settings", "quit"};
            pressedTextureNames = new String[] {"continue_pressed", "play_pressed", "settings_pressed", "quit_pressed"};

            for (int i = 0; i < 4; i++) {
                // Scale the buttons
                float sx = constants.getFloat("button.scale") * scaleX;
                float sy = constants.getFloat("button.scale") * scaleY;
                float cx = width / 2.0f - 100 * sx; // Center the button horizontally

                // Set the y-coordinate based on the yOffsets array
                float cy = (int)(constants.getFloat("bar.height") * height * yOffsets[drawIndex]);

                String texKey = "";
                // Hovering shows the pressed texture, the same as a held press does.
                if (pressStates[i] == 1) {
                    texKey = pressedTextureNames[i];
                } else {
                    if (hoverStates[i]) {
                        texKey = pressedTextureNames[i];
                    } else {
                        texKey = textureNames[i];
                    }
                }

                // Draw the corresponding button texture
                backgroundTexture = internal.getEntry(texKey, Texture.class);
                // The pivot is the texture centre, so (cx, cy) is where the button's centre lands.
                // touchDown and mouseMoved use the same centre-based bounds for hit testing.
                SpriteBatch.computeTransform(
                        affine,
                        backgroundTexture.getWidth() / 2.0f, backgroundTexture.getHeight() / 2.0f, // pivot x, y
                        cx, cy,                    // position x, y
                        0f,                        // angle
                        sx, sy                     // scale x, y
                );
                batch.setColor(Color.WHITE);
                batch.draw(backgroundTexture, affine);
                drawIndex++;
            }
        }
        // This must run inside the batch pass, before the stages draw. It decides whether cover3
        // blacks out the menu and which stage gets input this frame.
        openSettingScene();
        batch.end();

        // Handle the fade-out effect
        if (isFadingOut) {
            float alpha = Math.min((fadeElapsed / fadeDuration), 1); // Increase alpha over time
            fadeElapsed += delta;

            // After the fade completes, elapsed is pinned at 2.0 and the cover stays opaque. The
            // else-if can never be reached, because its condition is already covered by the first
            // branch.
            if (fadeElapsed >= fadeDuration) {
                fadeElapsed = 2.0f;
                alpha = 1f;        // Fully opaque at end
            } else if (fadeElapsed > fadeDuration){
                alpha = 0f;
                isFadingOut = false;
            }

            Pixmap p = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            p.setColor(0, 0, 0, alpha); // semi-transparent black
            p.fill();
            Texture pixel = new Texture(p);
            p.dispose();
            Drawable bg = new TextureRegionDrawable(new TextureRegion(pixel));
            cover.setBackground(bg);
        }

        // Update and draw the settings, main and pop-up stages
        settingsScreen.getStage().act(delta);
        settingsScreen.getStage().draw();

        stage.act(delta);
        stage.draw();

        popUpStage.act(delta);
        popUpStage.draw();
    }

    private void openSettingScene() {
        // If clicked settings button
        if (isSettingsClicked) {

            // Cover the entire screen and show the settings stage
            cover3.setFillParent(true);
            cover3.setBackground(opaqueBg);
            cover3.setVisible(true);

            settingsScreen.setVisible(true);

            // Set the input processor to handle UI interactions on the settings screen
            Gdx.input.setInputProcessor(settingsScreen.getStage());

            // If back button is pressed, return to the main menu
            if (settingsScreen.isBackPressed()) {
                // Reset flags
                isSettingsClicked = false;
                settingsScreen.setVisible(false);
                settingsScreen.setBackPressed(false);  // Reset back button press flag

                // Give input back to this screen
                Gdx.input.setInputProcessor(this);
            }

        } else {
            cover3.setFillParent(true);
            cover3.setBackground(clearBg);
            cover3.setVisible(true);

            settingsScreen.setVisible(false);
            settingsScreen.setBackPressed(false);  // Reset back button press flag

            // While the no-save pop-up is open, only its stage receives input. This screen's
            // buttons stay inactive.
            if (NoSavePopUp.isActive()) {
                Gdx.input.setInputProcessor(popUpStage);
            } else {
                // Set input processor to this screen
                Gdx.input.setInputProcessor(this);
            }
        }
    }


    /**
     * Called when the Screen should render itself.
     *
     * @param delta The time in seconds since the last render.
     */
    public void render(float delta) {
        if (active) {
            update(delta);
            draw(delta);

            // Monitor for button clicks
            handleButtonClicks(delta);  // Call the method to handle button clicks

            stage.act(delta);
            stage.draw();

            popUpStage.act(delta);
            popUpStage.draw();

            settingsScreen.render(delta);
        }
    }

    private boolean noSave;
    /**
     * Handles button click events.
     */
    private void handleButtonClicks(float delta) {
        // isReady() means continue was released. Without a listener, the release stays pending and
        // is checked again every frame.
        if (isReady() && listener != null) {
            // The reset comes first, so the exit or the pop-up is triggered only once per release
            // and not on every frame.
            pressStates[0] = 0;

            if (saved) {
                // The exit codes are 5 for continue, 0 for play, 4 for quit and 6 for quit from
                // settings. The listener tells the modes apart by these numbers.
                listener.exitScreen(this, 5);
            } else {
                System.out.println(saved);
                Gdx.input.setInputProcessor(popUpStage);
                NoSavePopUp.show(internal, popUpStage);
                noSave = true;
            }
        } else if (pressStates[1] == 2) {
            // Play
            pressStates[1] = 0;
            saved = false;
            // Assertions only run when the JVM has them enabled. Otherwise a null listener throws
            // at exitScreen.
            assert listener != null;
            listener.exitScreen(this, 0);
        } else if (pressStates[2] == 2) {
            // Settings
            pressStates[2] = 0;
            isSettingsClicked = true;
        } else if (pressStates[3] == 2) {
            // Quit
            pressStates[3] = 0;
            assert listener != null;
            listener.exitScreen(this, 4);
        }
    }

    /**
     * Called when the Screen is resized.
     * <p>
     * This can happen at any point during a non-paused state but will never happen
     * before a call to show().
     *
     * @param width  The new width in pixels
     * @param height The new height in pixels
     */
    public void resize(int width, int height) {
        // Compute the drawing scale
        scaleX = width/1024f;
        scaleY = height/576f;

        this.width = width;
        this.height = height;

        // resize is first called from the constructor, before settingsScreen and popUpStage exist.
        // That is why those two are null-checked.
        if (camera == null) {
            camera = new OrthographicCamera(width, height);
        } else {
            camera.setToOrtho(false, width, height);
        }

        if (settingsScreen != null) {
            settingsScreen.resize(width,height);
        }

        if (popUpStage != null) {
            // ScreenViewport automatically resizes to the full window,
            // but we also need to keep the Dialog centered.
            popUpStage.getViewport().update(width, height, true);
            if (NoSavePopUp.isActive()) {
                // Reposition the dialog so it stays in the center
                Dialog dlg = NoSavePopUp.getCurrentDialog();
                dlg.setPosition(
                        (popUpStage.getWidth() - dlg.getWidth()) / 2,
                        (popUpStage.getHeight() - dlg.getHeight()) / 2
                );
            }
        }
        // A minimised window reports 0 by 0; the last real size is kept for the next scaling.
        if (width > 0 && height > 0) {
            if (stage != null) {
                stage.getViewport().update(width, height, true);
                cover.setSize(width, height);
                cover2.setSize(width, height);
                title.setSize(width * (564f / 1024f), height * (245f / 720f));
                title.setPosition(title.getX() * width / oldW, title.getY() * height / oldH);
            }
            oldW = width;
            oldH = height;
        }
    }



    /**
     * Called when the Screen is paused.
     * <p>
     * This is usually when it's not active or visible on screen. An Application is
     * also paused before it is destroyed.
     */
    public void pause() {
        // Nothing to do
    }

    /**
     * Called when the Screen is resumed from a paused state.
     * <p>
     * This is usually when it regains focus.
     */
    public void resume() {
        // Nothing to do
    }

    /**
     * Called when this screen becomes the current screen for a Game.
     */
    public void show() {
        active = true;
    }

    /**
     * Called when this screen is no longer the current screen for a Game.
     */
    public void hide() {
        active = false;
    }
    /**
     * Sets the ScreenListener for this mode
     * <p>
     * The ScreenListener will respond to requests to quit.
     */
    public void setScreenListener(ScreenListener listener) {
        this.listener = listener;
    }

    // PROCESSING PLAYER INPUT
    /**
     * Called when the screen was touched or a mouse button was pressed.
     * <p>
     * This method checks to see if the buttons are available and if the click
     * is in the bounds of one of them.  If so, it signals that the button
     * has been pressed and is currently down. Any mouse button is accepted.
     *
     * @param screenX the x-coordinate of the mouse on the screen
     * @param screenY the y-coordinate of the mouse on the screen
     * @param pointer the button or touch finger number
     * @param button  the button that was clicked
     * @return whether to hand the event to other listeners.
     */
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Returning false during the fade-out lets the click fall through, so nothing on the menu
        // can be pressed while the screen fades.
        if (isFadingOut) return false;

        // Buttons are not available during the splash
        if (progress < 1.0f) {
            return true;
        }

        // Once continue has been released (state 2), any more clicks are swallowed until
        // handleButtonClicks resets it.
        if (pressStates[0] == 2) {
            return true;
        }

        // Flip Y to match UI coordinates
        screenY = height - screenY;

        int drawIndex = 0;
        // Check to see if we clicked on any of our 4 buttons
        for (int i = 0; i < 4; i++) {
            float sx = constants.getFloat("button.scale") * scaleX;
            float sy = constants.getFloat("button.scale") * scaleY;

            float cx = width / 2.0f - 100 * sx;
            float cy = constants.getFloat("bar.height") * height * yOffsets[drawIndex];

            // textureNames is filled only in draw() once progress reaches 1. The progress check
            // above keeps this line from running before then, because textureNames is still null
            // until that point.
            Texture texture = internal.getEntry(textureNames[i], Texture.class);
            float texWidth = texture.getWidth() * sx;
            float texHeight = texture.getHeight() * sy;

            float left = cx - texWidth / 2.0f;
            float right = cx + texWidth / 2.0f;
            float bottom = cy - texHeight / 2.0f;
            float top = cy + texHeight / 2.0f;

            if (screenX >= left && screenX <= right && screenY >= bottom && screenY <= top) {
                // We clicked button i
                // Let's set that to 'pressed' in our press-state array
                for (int j = 0; j < 4; j++) {
                    // Only one button can be pressed at a time. Pressing a new button clears any
                    // pending press on the others.
                    pressStates[j] = 0;
                }
                pressStates[i] = 1; // pressed
                return true;
            }
            drawIndex++;
        }

        return false;
    }


    /**
     * Called when a finger was lifted or a mouse button was released.
     * <p>
     * This method checks to see if a button is currently pressed down. If so,
     * it marks that button as released.
     *
     * @param screenX the x-coordinate of the mouse on the screen
     * @param screenY the y-coordinate of the mouse on the screen
     * @param pointer the button or touch finger number releasing the input
     * @param button  the button that was clicked
     * @return whether to hand the event to other listeners.
     */
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (isFadingOut) return false;

        // For each pressed button, mark it as released
        for (int i = 0; i < 4; i++) {
            // Press states run 0 = idle, 1 = held down, 2 = released. Only a release after a press
            // becomes 2, and handleButtonClicks acts on that value.
            if (pressStates[i] == 1) {
                pressStates[i] = 2; // released
            }
        }

        // Fade out when continuing a saved game or starting to play
        if (pressStates[0] == 2 && saved || pressStates[1] == 2) {
            // 'play' or continue
            fadeOut(bgm, 0.0f, bgm.getVolume());
            // This reuses fadeDuration and fadeElapsed, which the splash fades also use. The
            // overlay fade in draw() now takes 1.5 s.
            fadeDuration = 1.5f;
            fadeElapsed = 0;
            isFadingOut = true;
            playEnter();

        }

        return true;
    }

    public boolean getStatus() {
        return saved;
    }

    public void setStatus(boolean bool) {
        saved = bool;
    }


    /**
     * Called when a key is pressed.
     *
     * @param keycode the key pressed
     * @return whether to hand the event to other listeners.
     */
    public boolean keyDown(int keycode) {
        return true;
    }

    /**
     * Called when a key is typed.
     *
     * @param character the character typed
     * @return whether to hand the event to other listeners.
     */
    public boolean keyTyped(char character) {
        return true;
    }

    /**
     * Called when a key is released.
     *
     * @param keycode the key released
     * @return whether to hand the event to other listeners.
     */
    public boolean keyUp(int keycode) {
        return true;
    }

    /**
     * Called when the mouse was moved without any buttons being pressed. Will not be called on iOS/Android.
     *
     *
     * @param screenX the x-coordinate of the mouse on the screen
     * @param screenY the y-coordinate of the mouse on the screen
     * @return whether to hand the event to other listeners.
     */
    public boolean mouseMoved(int screenX, int screenY) {
        // Hover is ignored while settings is open or the screen is fading out, so no hover sound
        // plays and no highlight changes.
        if (settingsScreen.isVisible()) return false;

        if (isFadingOut) return false;


        float uiY = height - screenY;
        boolean anyHovered = false;
        int drawIndex = 0;

        // textureNames stays null until draw() first reaches the menu. Before that, nothing can be
        // hovered.
        if (textureNames != null) {
            for (int i = 0; i < 4; i++) {
                float sx = constants.getFloat("button.scale") * scaleX;
                float sy = constants.getFloat("button.scale") * scaleY;
                float cx = width / 2.0f - 100 * sx;
                float cy = constants.getFloat("bar.height") * height * yOffsets[drawIndex];

                Texture texture = internal.getEntry(textureNames[i], Texture.class);
                float texWidth = texture.getWidth() * sx;
                float texHeight = texture.getHeight() * sy;

                float left = cx - texWidth / 2.0f;
                float right = cx + texWidth / 2.0f;
                float bottom = cy - texHeight / 2.0f;
                float top = cy + texHeight / 2.0f;

                // Hover => set hoverStates[i] = true; else false
                if (screenX >= left && screenX <= right && uiY >= bottom && uiY <= top) {
                    // The hover sound plays only when the pointer moves onto a button, not on
                    // every move while it stays over the button.
                    if (!hoverStatesPrev[i]) {
                        playHover();
                    }
                    hoverStates[i] = true;
                    anyHovered = true;
                } else {
                    hoverStates[i] = false;
                }

                hoverStatesPrev[i] = hoverStates[i];
                drawIndex++;
            }
        }

        return anyHovered;
    }


    /**
     * Called when the mouse wheel was scrolled. Will not be called on iOS/Android.
     *
     *
     * @param amountX the horizontal scroll amount, negative or positive depending on the direction the wheel was scrolled.
     * @param amountY the vertical scroll amount, negative or positive depending on the direction the wheel was scrolled.
     * @return whether to hand the event to other listeners.
     */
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


    /**
     * Creates a new music and adds it to the list of resources to dispose of when this
     * mode is disposed.
     * <p>
     * The provided fileName should be an internal asset.
     *
     * @param fileName The internal fileName for the music
     * @param name     The name of the music
     * @param duration The duration passed to the music wrapper
     */
    private SfxMusic createMusic(String fileName, String name, float duration) {
        FileHandle handle = Gdx.files.internal(fileName);
        SfxMusic music = new SfxMusicWrapper(Gdx.audio.newMusic(handle), name, duration);
        musicToDispose.add(music);
        return music;
    }

    /**
     * Creates a new sound and adds it to the list of resources to dispose of when this
     * mode is disposed.
     * <p>
     * The provided fileName should be an internal asset.
     *
     * @param fileName The internal fileName for the sound
     * @param name     The name of the sound
     * @param duration The duration passed to the sound wrapper
     */
    private SfxSound createSound(String fileName, String name, float duration) {
        FileHandle handle = Gdx.files.internal(fileName);
        SfxSound sound = new SfxSoundWrapper(Gdx.audio.newSound(handle), name, duration);
        soundToDispose.add(sound);
        return sound;
    }


    /**
     * The track starts silent from the beginning, then fades up over 1 s.
     */
    private void playMusic(SfxMusic music, boolean looping) {
        music.setLooping(looping);
        music.setPosition(0.0f);
        music.setVolume(0.0f);
        music.play();
        fadeIn(music, 1.0f);  // Fade in over 1 second
    }

    private void fadeIn(SfxMusic music, float duration) {
        // The volume rises by 1/duration per second in fixed 1/60 s steps. For example, with
        // duration 2 it takes 120 ticks to reach full volume. Timer runs these steps independently
        // of the frame rate.
        float increment = 1.0f / duration;
        Timer.schedule(new Timer.Task() {
            float vol = 0.0f;

            @Override
            public void run() {
                vol += increment * (1 / 60f); // 60fps
                if (vol >= 1.0f) {
                    music.setVolume(1.0f);
                    this.cancel();
                } else {
                    music.setVolume(vol);
                }
            }
        }, 0, 1 / 60f);
    }

    private void fadeOut(SfxMusic music, float duration, float volume) {
        float decrement = 1.0f / duration;
        Timer.schedule(new Timer.Task() {
            float vol;
            {
                // The fade starts from the volume passed in, not from 1, so a partly faded track
                // continues downward from where it is.
                this.vol = volume;
            }

            @Override
            public void run() {
                vol -= decrement * (1 / 60f); // 60fps
                // The music is paused, not stopped, so a later play() resumes unless the position
                // is reset, as both playMusic methods do.
                if (vol <= 0.0f) {
                    music.setVolume(0.0f);
                    music.pause();
                    this.cancel();
                } else {
                    music.setVolume(vol);
                }
            }
        }, 0, 1 / 60f);
    }

    /**
     * This is the same as playMusic(bgm, true), but the fade-in lasts 2 s.
     */
    public void playMusic() {
        bgm.setLooping(true);
        bgm.setPosition(0.0f);
        bgm.setVolume(0.0f);
        bgm.play();
        fadeIn(bgm, 2.0f);  // Fade in over 2 seconds
    }

    public void playHover() {
        hover.play(0.4f);
    }

    public void playEnter() {
        enter.play(0.75f);
    }

    public void setProgress(float value) {
        progress = value;
    }

    /**
     * Sets the fade elapsed time.
     *
     * @param time The new elapsed time.
     */
    public void setFadeElapsed(float time) {
        fadeElapsed = time;
    }

    /**
     * Sets the fading out state.
     *
     * @param b The new fading out state.
     */
    public void setFadingOut(boolean b) {
        isFadingOut = b;
    }

    /**
     * Returns true if the continue button has been released.
     *
     * @return true if the continue button has been released
     */
    public boolean isReady() {
        // A value of 2 means continue was pressed and released. handleButtonClicks clears it after
        // acting.
        return pressStates[0] == 2;
    }

    public void toQuitScreen() {
        // The listener must already be set. This is called from settings through the quit hook.
        listener.exitScreen(this, 6);
    }
}
