/*
 * A key-binding settings page built as a libGDX scene2d stage. It shows two columns of
 * action-to-key rows plus Back and Main Menu buttons. Clicking a key box puts the screen into
 * capture mode through four shared fields, and a listener on the stage root then saves or cancels
 * the next key press. Either button fades the content out, then starts a full-screen flip
 * animation that render advances each frame. When that animation ends, render calls the screen
 * manager to switch screens. show puts every flag, timer and alpha back to its starting state, so
 * the screen can be entered again.
 */
package edu.nornedor.cis3152.towerofthetail.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.FitViewport;

import edu.nornedor.cis3152.towerofthetail.Assets;
import edu.nornedor.cis3152.towerofthetail.Constants;
import edu.nornedor.cis3152.towerofthetail.GameSettings;
import edu.nornedor.cis3152.towerofthetail.SoundController;
import edu.nornedor.gdiac.graphics.SpriteBatch;

import java.util.function.IntConsumer;

public class SettingsScreen2 extends GameScreen {

    private final SoundController soundController;
    private final Stage stage;
    private final BitmapFont labelFont;
    private final BitmapFont headerFont;
    /**
     * Each of the three textures is built from a 1x1 pixmap in the constructor and released in
     * dispose.
     */
    private final Texture keyBgTexture;
    private final Texture keyActiveBgTexture;
    private final Texture underlineTexture;

    private final Animation<TextureRegion> pageFlipAnimation;
    private final Image pageFlipImage;
    /**
     * Holds both binding columns. It is faded out by either button and restored to full alpha by
     * show.
     */
    private Table contentGroup;

    private Table backOverlay;
    private Table mainMenuOverlay;

    /**
     * Seconds into the page flip. It only advances while isAnimating is true.
     */
    private float animStateTime = 0f;
    private boolean isAnimating = false;
    private boolean isMainMenuAnimating = false;
    private float mainMenuAnimStateTime = 0f;

    /**
     * True during the 0.3 second fade before a flip. Together with the two animating flags it
     * blocks repeat clicks on both buttons.
     */
    private boolean isFading = false;
    private Animation<TextureRegion> coverFlipAnimation;
    private Image coverFlipImage;
    private Animation<TextureRegion> candleAnimation;
    private Image candleImage;
    private float candleStateTime = 0f;

    /**
     * Capture state: these four fields are all set together when a key box is clicked and all
     * cleared together, so checking activeKeyLabel for null is enough to tell whether capture is
     * active.
     */
    private Label activeKeyLabel = null;
    private Table activeKeyBox = null;
    private java.util.function.IntConsumer activeSetter = null;
    private String previousKeyText = null;

    private TextureRegionDrawable keyBgDrawable;
    private TextureRegionDrawable keyActiveBgDrawable;

    public SettingsScreen2(SpriteBatch batch, Assets assets, ScreenManager screenManager, Constants.Settings constants, SoundController soundController) {
        super(batch, assets, screenManager);
        this.soundController = soundController;
        // The virtual screen is 1280 by 720, and the hard-coded bounds and paddings below assume
        // that size.
        stage = new Stage(new FitViewport(1280, 720), batch);

        Image bgImage = new Image(assets.getTexture(constants.bgImage));
        bgImage.setFillParent(true);
        bgImage.setScaling(Scaling.fill);
        stage.addActor(bgImage);

        Table fgLayer = new Table();

        headerFont = assets.getFont("PixelScriptRegular.ttf");

        // A 1x1 solid pixel stretched by the layout gives a solid bar. The pixmap can be disposed
        // once the texture has been built from it.
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.BLACK);
        pixmap.fill();
        underlineTexture = new Texture(pixmap);
        pixmap.dispose();

        Pixmap keyBgPixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        keyBgPixmap.setColor(0.85f, 0.85f, 0.85f, 1f);
        keyBgPixmap.fill();
        keyBgTexture = new Texture(keyBgPixmap);
        keyBgPixmap.dispose();
        keyBgDrawable = new TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(keyBgTexture));

        Pixmap keyActiveBgPixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        keyActiveBgPixmap.setColor(0.6f, 0.85f, 1f, 1f);
        keyActiveBgPixmap.fill();
        keyActiveBgTexture = new Texture(keyActiveBgPixmap);
        keyActiveBgPixmap.dispose();
        keyActiveBgDrawable = new TextureRegionDrawable(new com.badlogic.gdx.graphics.g2d.TextureRegion(keyActiveBgTexture));

        labelFont = assets.getFont("Ithaca.fnt");
        // Setting the scale changes the font object itself, so show applies 0.38 again each time
        // the screen appears.
        labelFont.getData().setScale(0.38f);
        Label.LabelStyle style = new Label.LabelStyle(labelFont, Color.BLACK);

        // left column: platform controls
        Table leftTable = new Table();

        Label platformLabel = new Label("Platform Controls", new Label.LabelStyle(headerFont, Color.BLACK));
        Image platformUnderline = new Image(underlineTexture);

        // An empty cell used only as a vertical spacer.
        leftTable.add().padBottom(10f).row();
        leftTable.add(platformLabel).colspan(2).row();
        // colspan 2 lets the 2-pixel line span both the label and key columns, and the negative
        // top pad pulls it up under the header text.
        leftTable.add(platformUnderline).colspan(2).fillX().height(2f).padTop(-15f).row();
        leftTable.left();

        leftTable.add().padBottom(10f).row();
        addBindingRow(leftTable, "Move Left",  GameSettings.getMoveLeft(),  GameSettings::setMoveLeft, style);
        addBindingRow(leftTable, "Move Right", GameSettings.getMoveRight(), GameSettings::setMoveRight, style);
        addBindingRow(leftTable, "Jump",       GameSettings.getJump(),      GameSettings::setJump, style);
        addBindingRow(leftTable, "Dash",       GameSettings.getDash(),      GameSettings::setDash, style);

        // right column: inventory controls
        Table rightTable = new Table();
        rightTable.left();
        rightTable.add().padBottom(10f).row();

        Label inventoryLabel = new Label("Inventory Controls", new Label.LabelStyle(headerFont, Color.BLACK));
        Image inventoryUnderline = new Image(underlineTexture);

        rightTable.add(inventoryLabel).colspan(2).row();
        rightTable.add(inventoryUnderline).colspan(2).fillX().height(2f).padTop(-15f).row();

        rightTable.add().padBottom(10f).row();
        addBindingRow(rightTable, "Open Inventory",   GameSettings.getInventory(),   GameSettings::setInventory, style);
        addBindingRow(rightTable, "Auto-Pickup",      GameSettings.getAutoPickup(),  GameSettings::setAutoPickup, style);
        addBindingRow(rightTable, "Rotate Item",      GameSettings.getRotate(),      GameSettings::setRotate, style);
        addBindingRow(rightTable, "Combine Powerups", GameSettings.getMerge(),       GameSettings::setMerge, style);
        addBindingRow(rightTable, "Uncombine Powerups", GameSettings.getUnmerge(),   GameSettings::setUnmerge, style);

        contentGroup = new Table();
        // expand on the left cell takes the spare width, which pushes the right column toward the
        // right edge.
        contentGroup.add(leftTable).expand().top().left().padLeft(80f).padTop(40f);
        contentGroup.add(rightTable).top().right().padRight(120f).padTop(40f).row();

        fgLayer.add(contentGroup).expand().fill();

        Table fgTable = new Table();
        fgTable.setFillParent(true);
        fgTable.center();
        fgTable.add(fgLayer).width(constants.fgWidth).height(constants.fgHeight).padTop(50f);
        stage.addActor(fgTable);

        TextureAtlas candleAtlas = assets.getTextureAtlas(constants.candleAtlas);
        // LOOP makes getKeyFrame wrap, so candleStateTime can grow without bound.
        candleAnimation = new Animation<>(constants.candleFrameDuration, candleAtlas.getRegions(), Animation.PlayMode.LOOP);
        candleImage = new Image(new TextureRegionDrawable(candleAtlas.getRegions().first()));
        candleImage.setBounds(0, 0, 1280, 720);
        candleImage.setColor(1, 1, 1, constants.candleAlpha);
        // The candle is added after the flip images and covers the whole screen. Disabling touch
        // lets clicks reach the key boxes beneath it.
        candleImage.setTouchable(Touchable.disabled);

        TextureAtlas coverFlipAtlas = assets.getTextureAtlas(constants.coverFlipAtlas);
        // NORMAL play mode stops on the last frame, which lets isAnimationFinished report the end
        // that render waits for.
        coverFlipAnimation = new Animation<>(constants.coverFlipFrameDuration, coverFlipAtlas.getRegions(), Animation.PlayMode.NORMAL);
        coverFlipImage = new Image(new TextureRegionDrawable(coverFlipAtlas.getRegions().first()));
        coverFlipImage.setBounds(0, 0, 1280, 720);
        coverFlipImage.setVisible(false);
        stage.addActor(coverFlipImage);

        TextureAtlas flipAtlas = assets.getTextureAtlas(constants.backAnimationAtlas);
        pageFlipAnimation = new Animation<>(constants.frameDuration, flipAtlas.getRegions(), Animation.PlayMode.NORMAL);
        pageFlipImage = new Image(new TextureRegionDrawable(flipAtlas.getRegions().first()));
        pageFlipImage.setVisible(false);
        pageFlipImage.setBounds(0, 0, 1280, 720);
        stage.addActor(pageFlipImage);

        stage.addActor(candleImage);

        // Stage sends key events to the root when no actor has keyboard focus, which is why the
        // focus is cleared after each key-box click.
        stage.getRoot().addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                // Returning false leaves the key unhandled when nothing is being captured.
                if (activeKeyLabel == null) return false;
                // Escape cancels: the old text comes back and the setter is never called, so
                // Escape itself can't be bound.
                if (keycode == Input.Keys.ESCAPE) {
                    activeKeyLabel.setText(previousKeyText);
                } else {
                    // For example, pressing J while Jump is active calls setJump with Keys.J and
                    // the box shows "J".
                    activeSetter.accept(keycode);
                    activeKeyLabel.setText(keyDisplayName(keycode));
                }
                // Capture ends after any key, saved or cancelled, so later keys fall through until
                // another box is clicked.
                activeKeyBox.setBackground(keyBgDrawable);
                activeKeyLabel = null;
                activeKeyBox = null;
                activeSetter = null;
                previousKeyText = null;
                return true;
            }
        });

        float hitZoneWidth = 100f;
        float hitZoneHeight = 80f;

        Label backButtonZone = new Label("Back", style);
        backButtonZone.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only one transition can start. Any click during a fade or flip is ignored.
                if (!isAnimating && !isMainMenuAnimating && !isFading) {
                    isFading = true;
                    float fadeDuration = 0.3f;
                    // The three fades run together, and the delayed sequence on contentGroup ends
                    // at the same moment they finish.
                    contentGroup.addAction(Actions.fadeOut(fadeDuration));
                    backOverlay.addAction(Actions.fadeOut(fadeDuration));
                    mainMenuOverlay.addAction(Actions.fadeOut(fadeDuration));
                    contentGroup.addAction(Actions.sequence(
                        Actions.delay(fadeDuration),
                        Actions.run(() -> {
                            // From here on, render drives the page flip frame by frame.
                            isFading = false;
                            isAnimating = true;
                            animStateTime = 0f;
                            pageFlipImage.setVisible(true);
                        })
                    ));
                }
            }
        });

        Label mainMenuButtonZone = new Label("Main Menu", style);
        mainMenuButtonZone.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!isAnimating && !isMainMenuAnimating && !isFading) {
                    isFading = true;
                    float fadeDuration = 0.3f;
                    contentGroup.addAction(Actions.fadeOut(fadeDuration));
                    backOverlay.addAction(Actions.fadeOut(fadeDuration));
                    mainMenuOverlay.addAction(Actions.fadeOut(fadeDuration));
                    contentGroup.addAction(Actions.sequence(
                        Actions.delay(fadeDuration),
                        Actions.run(() -> {
                            isFading = false;
                            isMainMenuAnimating = true;
                            mainMenuAnimStateTime = 0f;
                            coverFlipImage.setVisible(true);
                        })
                    ));
                }
            }
        });

        // The overlays are created after the listeners that refer to them. This works because the
        // fields are read only at click time, when they have already been assigned.
        backOverlay = new Table();
        backOverlay.setFillParent(true);
        backOverlay.bottom().left();
        // The padding places the button inside the foreground area. For example, with fgWidth 1000
        // the left pad is (1280 - 1000) / 2 + 80 = 220.
        backOverlay.add(backButtonZone)
            .width(hitZoneWidth).height(hitZoneHeight)
            .padLeft((1280 - constants.fgWidth) / 2f + 80f)
            .padBottom((720 - constants.fgHeight) / 2f + 50f);
        stage.addActor(backOverlay);

        mainMenuOverlay = new Table();
        mainMenuOverlay.setFillParent(true);
        mainMenuOverlay.bottom().right();
        mainMenuOverlay.add(mainMenuButtonZone)
            .width(hitZoneWidth).height(hitZoneHeight)
            .padRight((1280 - constants.fgWidth) / 2f + 80f)
            .padBottom((720 - constants.fgHeight) / 2f + 50f);
        stage.addActor(mainMenuOverlay);
    }

    /**
     * Adds one label and key-box pair to the table, then ends the row. The click listener captures
     * setter, which is how a later key press reaches the right GameSettings setter.
     */
    private void addBindingRow(Table table, String actionName, int currentKey,
                               java.util.function.IntConsumer setter, Label.LabelStyle style) {
        Label actionLabel = new Label(actionName, style);
        Label keyLabel = new Label(keyDisplayName(currentKey), style);
        Table keyBox = new Table();
        keyBox.setBackground(keyBgDrawable);
        keyBox.add(keyLabel).pad(4f, 14f, 4f, 14f);
        keyBox.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Clicking a second box while a capture is pending restores the first box's text
                // and colour before switching.
                if (activeKeyLabel != null) {
                    activeKeyLabel.setText(previousKeyText);
                    activeKeyBox.setBackground(keyBgDrawable);
                }
                // The current text is saved before being replaced by "...", so Escape or hide can
                // restore it.
                previousKeyText = keyLabel.getText().toString();
                activeKeyLabel = keyLabel;
                activeKeyBox = keyBox;
                activeSetter = setter;
                keyLabel.setText("...");
                keyBox.setBackground(keyActiveBgDrawable);
                // Clears focus so the next key press goes to the root listener.
                stage.setKeyboardFocus(null);
            }
        });
        table.add(actionLabel).left().padBottom(14f);
        table.add(keyBox).left().padBottom(14f).row();
    }

    /**
     * Input.Keys.toString gives null for codes it doesn't name, which shows as "?". For example,
     * Keys.SPACE becomes "Space" and then "SPACE".
     */
    private static String keyDisplayName(int keycode) {
        String name = com.badlogic.gdx.Input.Keys.toString(keycode);
        return name != null ? name.toUpperCase() : "?";
    }

    @Override
    public void show() {
        // Applies again the scale set in the constructor.
        labelFont.getData().setScale(0.38f);
        soundController.startMainMenuMusic();
        // Only this stage receives input while the screen is shown.
        Gdx.input.setInputProcessor(stage);
        stage.setKeyboardFocus(null);
        isAnimating = false;
        isMainMenuAnimating = false;
        isFading = false;
        animStateTime = 0f;
        mainMenuAnimStateTime = 0f;
        pageFlipImage.setVisible(false);
        coverFlipImage.setVisible(false);
        // Clearing actions drops any fade or delayed run left from the last visit, which would
        // otherwise restart a flip. Alpha is reset because a finished fade leaves it at zero.
        contentGroup.clearActions();
        contentGroup.setColor(1f, 1f, 1f, 1f);
        backOverlay.clearActions();
        backOverlay.setColor(1f, 1f, 1f, 1f);
        mainMenuOverlay.clearActions();
        mainMenuOverlay.setColor(1f, 1f, 1f, 1f);
    }

    @Override
    public void render(float dt) {
        ScreenUtils.clear(0, 0, 0, 1);
        candleStateTime += dt;
        // A new drawable is made each frame from the looping candle frame.
        candleImage.setDrawable(new TextureRegionDrawable(candleAnimation.getKeyFrame(candleStateTime)));
        if (isAnimating) {
            animStateTime += dt;
            pageFlipImage.setDrawable(new TextureRegionDrawable(
                pageFlipAnimation.getKeyFrame(animStateTime)));
            // When the last frame is reached, this switches to the settings screen. The flag stays
            // true until show resets it.
            if (pageFlipAnimation.isAnimationFinished(animStateTime)) {
                screenManager.goToSettings();
            }
        }
        if (isMainMenuAnimating) {
            mainMenuAnimStateTime += dt;
            coverFlipImage.setDrawable(new TextureRegionDrawable(
                coverFlipAnimation.getKeyFrame(mainMenuAnimStateTime)));
            if (coverFlipAnimation.isAnimationFinished(mainMenuAnimStateTime)) {
                // Same pattern as the page flip, but it leads to the main menu.
                screenManager.goToMainMenu();
            }
        }
        // act runs the fade and sequence actions added by the button listeners.
        stage.act(dt);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // Passing true centres the camera on the 1280 by 720 virtual area.
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void hide() {
        // Detaches input so the hidden stage gets no further events.
        Gdx.input.setInputProcessor(null);
        // Leaving mid-capture restores the shown key without calling any setter.
        if (activeKeyLabel != null) {
            activeKeyLabel.setText(previousKeyText);
            activeKeyBox.setBackground(keyBgDrawable);
            activeKeyLabel = null;
            activeKeyBox = null;
            activeSetter = null;
            previousKeyText = null;
        }
    }

    @Override public void pause() {}
    @Override public void resume() {}

    @Override
    public void dispose() {
        // Only the stage and the three textures made in the constructor are released here. The
        // fonts, atlases and background are obtained from assets.
        stage.dispose();
        keyBgTexture.dispose();
        keyActiveBgTexture.dispose();
        underlineTexture.dispose();
    }
}
