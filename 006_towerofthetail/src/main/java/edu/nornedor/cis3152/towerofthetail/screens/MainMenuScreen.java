/*
 * Builds the title menu as a scene2d Stage on a fixed 1280×720 fit viewport. The stage holds a
 * full-screen background, a column of image buttons, a separately placed quit button, a hidden
 * new-game popup, and two full-screen overlays: a looping candle effect and a one-shot cover flip.
 * Click listeners route to ScreenManager. Settings and Records do not switch screens at once; they
 * start the cover flip, and render switches when that animation ends. show resets the popup and
 * flip state, shows Continue only when a save exists, reapplies colorblind styles and takes input;
 * hide releases input.
 */
package edu.nornedor.cis3152.towerofthetail.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.FitViewport;

import edu.nornedor.cis3152.towerofthetail.Assets;
import edu.nornedor.cis3152.towerofthetail.Constants;
import edu.nornedor.cis3152.towerofthetail.GameSettings;
import edu.nornedor.cis3152.towerofthetail.SoundController;
import edu.nornedor.cis3152.towerofthetail.save.SaveGameStore;
import edu.nornedor.gdiac.graphics.SpriteBatch;

public class MainMenuScreen extends GameScreen {
    private final SoundController soundController;
    private final SaveGameStore saveStore;
    private final Stage stage;
    private Table popupTable;

    private Texture dimTexture;
    /**
     * Kept as a field because show toggles its visibility and disabled state on each entry.
     */
    private DynamicButton btnContinue; // Hold reference for visibility logic

    // --- Cover Flip and Candle Animations ---
    private Animation<TextureRegion> coverFlipAnimation;
    private Image coverFlipImage;
    /**
     * While true, further Settings/Records clicks are ignored and render advances the flip; show
     * clears it.
     */
    private boolean isAnimating = false;
    /**
     * Picks the destination once the flip ends: true goes to records, false to settings.
     */
    private boolean goingToRecords = false;
    private float animStateTime = 0.0f;
    private Animation<TextureRegion> candleAnimation;
    private Image candleImage;
    private float candleStateTime = 0f;

    /**
     * Every button made through createButton is added here, popup buttons included, so show can
     * restyle them all.
     */
    private final Array<DynamicButton> menuButtons = new Array<>();

    public MainMenuScreen(SpriteBatch spriteBatch,
            Assets assets,
            ScreenManager screenManager,
            Constants.MainMenu constants,
            SoundController soundController,
            SaveGameStore saveStore) {
        super(spriteBatch, assets, screenManager);
        this.soundController = soundController;
        this.saveStore = saveStore;

        // Stage coordinates are always 1280×720, which is why the overlays below are sized with
        // the same numbers.
        stage = new Stage(new FitViewport(1280f, 720f), spriteBatch);

        Image bgImage = new Image(assets.getTexture(constants.bgImage));
        bgImage.setFillParent(true);
        // Scaling.fill covers the whole stage, cropping the image if its aspect differs.
        bgImage.setScaling(Scaling.fill);
        stage.addActor(bgImage);

        // Each key must exist in constants.buttons; a missing one gives a null def and
        // createButton throws on def.inactiveImage.
        btnContinue = createButton(assets, constants.buttons.get("continue"));
        DynamicButton btnNewGame = createButton(assets, constants.buttons.get("newGame"));
        DynamicButton btnRecords = createButton(assets, constants.buttons.get("records"));
        DynamicButton btnSettings = createButton(assets, constants.buttons.get("settings"));
        DynamicButton btnQuit = createButton(assets, constants.buttons.get("quit"));

        Table mainTable = new Table();
        mainTable.setFillParent(true);
        mainTable.center();
        mainTable.padLeft(constants.buttonOffsetX);

        float pad = constants.buttonVerticalPad;
        // With scale 1 each cell is exactly the button's preferred size, i.e. its up image size.
        float scale = 1.0f;

        mainTable.add(btnContinue)
                .size(btnContinue.getPrefWidth() * scale, btnContinue.getPrefHeight() * scale).padBottom(pad).row();
        mainTable.add(btnNewGame)
                .size(btnNewGame.getPrefWidth() * scale, btnNewGame.getPrefHeight() * scale).padBottom(pad).row();
        mainTable.add(btnRecords)
                .size(btnRecords.getPrefWidth() * scale, btnRecords.getPrefHeight() * scale).padBottom(pad).row();
        mainTable.add(btnSettings)
                .size(btnSettings.getPrefWidth() * scale, btnSettings.getPrefHeight() * scale).padBottom(pad).row();

        mainTable.padBottom(constants.buttonOffsetY);

        // Quit is positioned absolutely in stage units, outside the table layout.
        btnQuit.setPosition(constants.buttons.get("quit").x, constants.buttons.get("quit").y);
        // pack sizes the button to its preferred size, since no table cell sizes it.
        btnQuit.pack();

        stage.addActor(btnQuit);
        stage.addActor(mainTable);
        // The popup is added after mainTable, so it draws above it and receives hits first.
        buildPopup(assets, constants);

        // --- Candle Animation Setup ---
        TextureAtlas candleAtlas = assets.getTextureAtlas(constants.candleAtlas);
        // Uses every region in the atlas, in atlas order, looping.
        candleAnimation = new Animation<>(
                constants.candleFrameDuration,
                candleAtlas.getRegions(),
                Animation.PlayMode.LOOP);

        // The first region is only the initial picture; render replaces the drawable each frame.
        // An empty atlas makes first() throw.
        candleImage = new Image(new TextureRegionDrawable(candleAtlas.getRegions().first()));
        candleImage.setBounds(0, 0, 1280f, 720f);
        // The configured alpha lets the background and buttons show through the candle layer.
        candleImage.setColor(1f, 1f, 1f, constants.candleAlpha);
        // Disabled so clicks pass through this full-screen overlay to the buttons beneath.
        candleImage.setTouchable(Touchable.disabled);

        // --- Cover Flip Animation Setup ---
        TextureAtlas flipAtlas = assets.getTextureAtlas(constants.coverFlipAtlas);
        coverFlipAnimation = new Animation<>(
                constants.coverFlipFrameDuration,
                flipAtlas.getRegions(),
                Animation.PlayMode.NORMAL);

        coverFlipImage = new Image(new TextureRegionDrawable(flipAtlas.getRegions().first()));
        coverFlipImage.setBounds(0, 0, 1280f, 720f);
        // Hidden actors neither draw nor receive hits; once shown, this full-screen image sits
        // above the buttons and catches clicks during the flip.
        coverFlipImage.setVisible(false);

        stage.addActor(coverFlipImage);
        // Added last, so the candle draws over everything, including the flip.
        stage.addActor(candleImage);

        btnContinue.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Double-check existence before continuing
                if (saveStore != null && saveStore.exists()) {
                    screenManager.goToContinue();
                }
            }
        });

        btnNewGame.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only shows the popup; the tutorial checkbox keeps whatever state it had last
                // time.
                popupTable.setVisible(true);
            }
        });

        btnSettings.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // goingToRecords stays false from show, so this flip ends in settings.
                if (!isAnimating) {
                    isAnimating = true;
                    animStateTime = 0;
                    coverFlipImage.setVisible(true);
                }
            }
        });

        btnRecords.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!isAnimating) {
                    isAnimating = true;
                    goingToRecords = true;
                    animStateTime = 0;
                    coverFlipImage.setVisible(true);
                }
            }
        });

        btnQuit.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.app.exit();
            }
        });
    }

    /**
     * The colorblind style falls back to the normal one unless both colorblind images are given.
     */
    private DynamicButton createButton(Assets assets, Constants.ButtonDef def) {
        Button.ButtonStyle normalStyle = buildStyle(assets, def.inactiveImage, def.activeImage);
        Button.ButtonStyle cbStyle = normalStyle;

        if (def.cbInactiveImage != null && def.cbActiveImage != null) {
            cbStyle = buildStyle(assets, def.cbInactiveImage, def.cbActiveImage);
        }

        DynamicButton btn = new DynamicButton(normalStyle, cbStyle);
        menuButtons.add(btn);
        return btn;
    }

    /**
     * Inactive image is the up state and active image the hover (over) state; no down or checked
     * image is set.
     */
    private Button.ButtonStyle buildStyle(Assets assets, String inactiveKey, String activeKey) {
        Texture inactiveTex = assets.getTexture(inactiveKey);
        Texture activeTex = assets.getTexture(activeKey);

        TextureRegionDrawable upDrawable = new TextureRegionDrawable(new TextureRegion(inactiveTex));
        TextureRegionDrawable overDrawable = new TextureRegionDrawable(new TextureRegion(activeTex));

        Button.ButtonStyle style = new Button.ButtonStyle();
        style.up = upDrawable;
        style.over = overDrawable;

        return style;
    }

    /**
     * ImageButton shows imageChecked while checked, and a click toggles the checked state.
     */
    private ImageButton createCheckbox(Assets assets, String offPath, String onPath) {
        Texture offTex = assets.getTexture(offPath);
        Texture onTex = assets.getTexture(onPath);

        TextureRegionDrawable offDrawable = new TextureRegionDrawable(new TextureRegion(offTex));
        TextureRegionDrawable onDrawable = new TextureRegionDrawable(new TextureRegion(onTex));

        ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
        style.imageUp = offDrawable;
        style.imageChecked = onDrawable;

        return new ImageButton(style);
    }

    private void buildPopup(Assets assets, Constants.MainMenu constants) {
        popupTable = new Table();
        popupTable.setFillParent(true);
        // Table defaults to hit-testing only its children; enabling touch lets the full-screen dim
        // background swallow clicks aimed at the menu beneath.
        popupTable.setTouchable(Touchable.enabled);
        popupTable.center();
        popupTable.padBottom(70f);

        // A 1×1 pixel at 70% black is stretched over the stage as the dim. The pixmap can be freed
        // once the texture is built; dimTexture is freed in dispose.
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(0f, 0f, 0f, 0.7f);
        pixmap.fill();
        dimTexture = new Texture(pixmap);
        pixmap.dispose();

        popupTable.setBackground(new TextureRegionDrawable(new TextureRegion(dimTexture)));

        Table innerPopup = new Table();
        Texture bgTexture = assets.getTexture(constants.popupBg);
        innerPopup.setBackground(new TextureRegionDrawable(new TextureRegion(bgTexture)));

        DynamicButton btnYes = createButton(assets, constants.buttons.get("popupYes"));
        DynamicButton btnNo = createButton(assets, constants.buttons.get("popupNo"));

        ImageButton cbTutorial = createCheckbox(assets,
                constants.tutorialCheckboxOff,
                constants.tutorialCheckboxOn);
        // The popup is built once, so this default applies only the first time; later toggles
        // persist across shows.
        cbTutorial.setChecked(true);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = assets.getFont(constants.fontPath);
        Label lblTutorial = new Label("Play Tutorial", labelStyle);
        // Scales only this label, not the shared font.
        lblTutorial.setFontScale(0.35f);

        Table tutorialTable = new Table();
        tutorialTable.add(lblTutorial).padRight(10);
        tutorialTable.add(cbTutorial);

        // The 160 px top pad pushes the buttons down inside the popup background image.
        innerPopup.padTop(160f);
        innerPopup.add(btnYes).row();
        innerPopup.add(btnNo).row();
        innerPopup.add(tutorialTable).row();

        popupTable.add(innerPopup).width(constants.popupWidth).height(constants.popupHeight);
        popupTable.setVisible(false);
        stage.addActor(popupTable);

        btnYes.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The checkbox is read at click time, so a toggle made just before Yes counts.
                if (cbTutorial.isChecked()) {
                    screenManager.goToTutorial();
                } else {
                    screenManager.goToNewGame();
                }
            }
        });

        btnNo.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                popupTable.setVisible(false);
            }
        });
    }

    @Override
    public void show() {
        soundController.startMainMenuMusic();
        // Resets transient state so returning from another screen shows the plain menu, not the
        // popup or a finished flip.
        popupTable.setVisible(false);

        isAnimating = false;
        goingToRecords = false;
        animStateTime = 0;
        coverFlipImage.setVisible(false);

        // Update the visibility of the Continue button
        boolean hasSave = saveStore != null && saveStore.exists();
        if (btnContinue != null) {
            btnContinue.setVisible(hasSave);
            // Disabled as well as hidden, so the button can neither draw nor be clicked without a
            // save.
            btnContinue.setDisabled(!hasSave);
        }

        // Reads the current colorblind setting each time the menu is shown.
        for (DynamicButton btn : menuButtons) {
            btn.refreshStyle();
        }

        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void render(float delta) {
        ScreenUtils.clear(0f, 0f, 0f, 1f);

        candleStateTime += delta;
        // LOOP wraps candleStateTime, so the growing timer keeps cycling through the frames.
        candleImage.setDrawable(new TextureRegionDrawable(
                candleAnimation.getKeyFrame(candleStateTime)));

        if (isAnimating) {
            animStateTime += delta;
            coverFlipImage.setDrawable(new TextureRegionDrawable(
                    coverFlipAnimation.getKeyFrame(animStateTime)));

            // Finished once animStateTime exceeds frame count × frame duration, e.g. 10 frames at
            // 0.05 s end after 0.5 s.
            if (coverFlipAnimation.isAnimationFinished(animStateTime)) {
                if (goingToRecords) {
                    screenManager.goToRecords();
                } else {
                    screenManager.goToSettings();
                }
            }
        }

        // Drawables are swapped before act/draw, so this frame draws the current animation frames.
        stage.act(delta);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // Passing true recenters the camera, so the 1280×720 world stays centered with
        // letterboxing.
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
        // Releases input so the hidden stage does not react to clicks.
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void dispose() {
        // Textures from assets are not disposed here; only the stage and the dim texture this
        // screen created are.
        stage.dispose();
        if (dimTexture != null)
            dimTexture.dispose();
    }

    /**
     * A button that swaps its ButtonStyle (up/over images) between the
     * normal and colorblind variants.
     */
    private static class DynamicButton extends Button {
        private final ButtonStyle normalStyle;
        private final ButtonStyle cbStyle;

        public DynamicButton(ButtonStyle normalStyle, ButtonStyle cbStyle) {
            super(normalStyle);
            this.normalStyle = normalStyle;
            this.cbStyle = cbStyle;
        }

        /**
         * Called from show; when a button has no colorblind images, both styles are the same
         * object and nothing changes.
         */
        public void refreshStyle() {
            setStyle(GameSettings.isColorblindMode() ? cbStyle : normalStyle);
        }
    }
}
