/*
 * Builds and runs the in-game pause menu on a scene2d Stage. A full-screen cover table sits under
 * a centered wrapper, and the wrapper holds a frame-sized table whose Stack shows one panel at a
 * time: the button panel or the settings panel. Panels are kept by name, and showPanel swaps which
 * one the Stack holds. setVisible shows or hides the menu and moves the global input processor to
 * the stage and back. render runs every frame but draws only while the menu is visible, and it
 * returns to the main panel when the settings screen raises its back flag.
 */
package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;

import games.spooky.gdx.sfx.SfxSound;
import games.spooky.gdx.sfx.SfxSoundWrapper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PauseScreen {

    private AssetDirectory directory;
    /** The stage holding the pause UI */
    private Stage stage;
    private Table mainTable;
    private Table wrapperTable;
    /**
     * Filled in the constructor under the keys "Main" and "Settings"; showPanel looks panels up by
     * these keys.
     */
    Map<String, Table> pausePanels = new HashMap<>();
    private Table cover;
    private Stack contentStack;

    /**
     * Tracks the shown state so the input processor is captured only on the hidden-to-shown
     * transition.
     */
    private boolean isVisible = false;
    /** The input processor the pause menu took over, given back when it hides */
    private InputProcessor inputBeforePause;


    private Texture background;
    private float scale;
    private BitmapFont font;

    /** Panels */
    private Table mainPanel;
    private Table settingsPanel;

    private SettingsScreen settingsScreen;

    private boolean isActive;


    /** Callbacks for actions */
    private Runnable onResumeGame;
    private Runnable onRestartGame;
    private Runnable onLevelScreen;
    private Runnable onQuitScreen;
    private Pixmap p;
    /**
     * Current background of the cover; render replaces it on every visible frame and disposes the
     * texture behind the previous one.
     */
    private Drawable bg;

    /**
     * Every sound made through createSound is recorded here so dispose can release it.
     */
    private Array<SfxSound> soundToDispose;

    private SfxSound hover;

    /**
     * Any of these callbacks may be null; the button handlers check for null before running them.
     * The quit callback is also handed to the settings screen.
     */
    public void setOnButtonsGame(Runnable onResumeGame, Runnable onRestartGame,
                                Runnable onLevelScreen, Runnable onQuitScreen) {
        this.onResumeGame = onResumeGame;
        this.onRestartGame = onRestartGame;
        this.onLevelScreen = onLevelScreen;
        this.onQuitScreen = onQuitScreen;
        this.settingsScreen.setQuitLogic(onQuitScreen);
    }

    public PauseScreen(AssetDirectory directory, Stage stage, SpriteBatch batch) {
        this.soundToDispose = new Array<>();
        this.stage = stage;
        this.directory = directory;
        // The stage takes input as soon as the screen is built, even though the menu starts
        // hidden.
        Gdx.input.setInputProcessor(stage);

        scale = 1f;
        background = directory.getEntry("ui-pause-frame", Texture.class);

        font = new BitmapFont();

        this.settingsScreen = new SettingsScreen(directory,batch);
        settingsScreen.setVisible(true);

        mainTable = new Table();
        // Must run before the "Main" lookup below, since createMainPanel is what stores that
        // panel.
        createMainPanel();

        pausePanels.put("Settings", settingsScreen.getTable());

        contentStack = new Stack();
        contentStack.add(pausePanels.get("Main"));

        hover = createSound("platform/sounds/hover.wav", "hover", Float.POSITIVE_INFINITY);

        this.cover = new Table();
        // The first cover background is a fully transparent pixel; render swaps in a
        // half-transparent one once the menu is shown.
        p = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        p.setColor(0f, 0f, 0f, 0f);
        p.fill();
        Texture pixel = new Texture(p);

        // Dispose of the Pixmap as soon as the Texture is created
        p.dispose();
        bg = new TextureRegionDrawable(new TextureRegion(pixel));
        this.cover.setFillParent(true);
        this.cover.setBackground(bg);
        // The cover is added before wrapperTable, so it is drawn beneath the menu.
        stage.addActor(cover);
        cover.setVisible(true);
        mainTable.add(contentStack).expand().center();

        // finally, wrap mainTable in a fill‐parent wrapper
        wrapperTable = new Table();
        wrapperTable.setFillParent(true);
        wrapperTable.center();
        // mainTable is sized to the frame texture's pixel size, so the panel keeps the frame's
        // dimensions at any window size.
        wrapperTable.add(mainTable)
            .width(background.getWidth())
            .height(background.getHeight());

        stage.addActor(wrapperTable);
        mainTable.setVisible(false);
    }

    private void createMainPanel() {
        mainPanel = new Table();
        TextureRegionDrawable bg = new TextureRegionDrawable(new TextureRegion(background));
        mainPanel.setBackground(bg);

        // An empty spacer row above the buttons; with scale 1 it is 50 pixels tall.
        float topPad = 50f * scale;
        mainPanel.add().height(topPad).row();

        addButton("ui-resume", this::resumeGame);
        addButton("ui-restart", this::restartGame);
        addButton("ui-settings", this::openSettingScreen);
        addButton("ui-levels", this::backToLevelScreen);

        pausePanels.put("Main", mainPanel);
    }

    private void openSettingScreen() {
        showPanel("Settings");
    }

    /**
     * labelText is an asset key, and the hover image is loaded from the same key plus "-hover".
     * Each call appends one button in its own row, so buttons appear in call order.
     */
    private void addButton(String labelText, Runnable onClick) {
        Texture buttonDef = directory.getEntry(labelText, Texture.class);
        Texture buttonOver = directory.getEntry(labelText + "-hover", Texture.class);
        TextureRegionDrawable up = new TextureRegionDrawable(new TextureRegion(buttonDef));
        TextureRegionDrawable over = new TextureRegionDrawable(new TextureRegion(buttonOver));

        ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
        style.up = up;
        style.over = over;
        style.down = over;

        ImageButton button = new ImageButton(style);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onClick.run();
            }
        });

        // Plays the hover sound once per pointer entry; exit clears the flag so the next entry
        // plays it again.
        button.addListener(new ClickListener() {
            private boolean hoveredOnce = false;

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (!hoveredOnce) {
                    hoveredOnce = true;
                    playHover();
                }
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                hoveredOnce = false;
            }
        });

        mainPanel.add(button)
            .padTop(scale * 10f)
            .padBottom(scale * 10f)
            .row();
    }


    /** used for pause functionality */
    public void setVisible(boolean visible) {
        // Showing takes the input processor; hiding gives it back to the one it took it from.
        if (visible && !isVisible) {
            inputBeforePause = Gdx.input.getInputProcessor();
        } else if (!visible && isVisible && inputBeforePause != null) {
            Gdx.input.setInputProcessor(inputBeforePause);
        }
        isVisible = visible;
        mainTable.setVisible(visible);     // show/hide the table
        if (visible) {
            // This comes after the capture above, so the saved processor is whatever held input
            // before this call.
            Gdx.input.setInputProcessor(stage);
        }
    }

    public boolean isVisible() {
        return isVisible;
    }
    public void hide() {
        setVisible(false);
    }

    public void render(float delta) {
        if (isVisible) {
            // On each visible frame the previous pixel texture is disposed and a new 1x1 black
            // texture at alpha 0.5 is stretched over the screen.
            if (bg instanceof TextureRegionDrawable) {
                ((TextureRegionDrawable) bg).getRegion().getTexture().dispose();
            }

            p = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            p.setColor(0f, 0f, 0f, 0.5f);
            p.fill();
            Texture pixel = new Texture(p);

            // Dispose of the Pixmap as soon as the Texture is created
            p.dispose();
            bg = new TextureRegionDrawable(new TextureRegion(pixel));
            cover.setFillParent(true);
            cover.setBackground(bg);
            cover.setVisible(true);

            // The back flag is polled here and cleared after the switch, so one press leads to
            // exactly one return to the main panel.
            if (settingsScreen.isBackPressed()) {
                showPanel("Main");
                settingsScreen.setBackPressed(false);
            }

            stage.act(delta);
            stage.draw();
        }
        else {
            // While hidden, only the cover is hidden; the stage is neither acted on nor drawn.
            cover.setVisible(false);
        }
    }

    /**
     * Only the viewport is updated; the layout built in the constructor is not rebuilt, and scale
     * stays 1.
     */
    public void resize(int width, int height) {
        stage.getViewport().update(width, height);
        scale = 1;
    }

    /**
     * Hiding first restores the saved input processor before the resume callback runs.
     */
    private void resumeGame() {
        setVisible(false);

        if (onResumeGame != null) {
            onResumeGame.run();
        }
    }

    /**
     * The resume callback runs only if a restart callback exists, and this method does not call
     * setVisible itself.
     */
    private void restartGame() {
        if (onRestartGame != null) {
            onRestartGame.run();
            if (onResumeGame != null) {
                onResumeGame.run();
            }
        }
    }

    private void backToLevelScreen() {
        if (onLevelScreen != null) {
            onLevelScreen.run();
        }
    }

    public void dispose() {
        if (stage != null) {
            stage.dispose();
        }
        if (background != null) {
            background.dispose();
        }
        if (font != null) {
            font.dispose();
        }
        if (hover != null) {
            hover.dispose();
        }
        if (p != null && !p.isDisposed()) {
            p.dispose();
        }

        if (this.bg instanceof Disposable) {
            ((Disposable) this.bg).dispose();
        }
        if (directory != null) {
            directory.dispose();
        }
        if (settingsScreen != null) {
            settingsScreen.dispose();
        }
        // dispose of sounds
        Iterator<SfxSound> iterator = soundToDispose.iterator();
        while (iterator.hasNext()) {
            SfxSound sound = iterator.next();
            if (sound instanceof SfxSoundWrapper) {
                sound.dispose();
            }
        }
        soundToDispose.clear();
    }

    private void showPanel(String panelName) {
        // Clearing first keeps exactly one panel in the Stack; an unknown name leaves it empty.
        contentStack.clearChildren();

        Table panel = pausePanels.get(panelName);
        if (panel != null) {
            contentStack.add(panel);
        }

    }
    private void playHover() {
        hover.play(0.4f);
    }

    /** Creates a Sound and records it for disposal by pausescreen */
    private SfxSound createSound(String fileName, String name, float delaySeconds) {
        FileHandle soundFile = Gdx.files.internal(fileName);
        SfxSound sound = new SfxSoundWrapper(Gdx.audio.newSound(soundFile), name, delaySeconds);
        soundToDispose.add(sound);
        return sound;
    }


}
