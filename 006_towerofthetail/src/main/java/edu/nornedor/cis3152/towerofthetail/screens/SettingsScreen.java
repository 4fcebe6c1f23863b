/*
 * Builds a settings page as a scene2d stage at a fixed 1280x720 virtual size, with audio controls
 * (mute toggles and volume sliders passed to SoundController) and two accessibility checkboxes
 * written to GameSettings. The Back and Next labels start a 0.3 second fade of the page content
 * and both overlays. When the fade ends, a flag is set so render steps a cover-flip or page-flip
 * animation each frame and then asks the screen manager for the main menu or the second settings
 * page. The click handlers, the delayed fade callbacks and render share isAnimating,
 * isBackAnimating and isFading, and show resets them so the screen can be entered again.
 */
package edu.nornedor.cis3152.towerofthetail.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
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

/**
 * A settings screen to adjust accessibility, audio and video settings.
 */
public class SettingsScreen extends GameScreen {

    /**
     * Supplies the asset keys, frame durations, alpha and page size (fgWidth, fgHeight) used
     * throughout the constructor.
     */
    private final Constants.Settings constants;
    private final SoundController soundController;

    /**
     * Holds every widget; it becomes the input processor in show and stops being it in hide.
     */
    private final Stage stage;

    private final BitmapFont videoFont;
    private final BitmapFont labelFont;
    /**
     * A 1x1 black texture created by this screen for the heading underlines, so dispose releases
     * it.
     */
    private final Texture underlineTexture;

    private final Animation<TextureRegion> pageFlipAnimation;
    private final Image pageFlipImage;
    private Table fgLayer;
    private Table contentGroup;

    /**
     * The overlays are separate full-screen tables so they can be faded together with contentGroup
     * while staying anchored to the screen corners.
     */
    private Table backOverlay;
    private Table nextOverlay;

    private Animation<TextureRegion> coverFlipAnimation;
    private Image coverFlipImage;
    /**
     * Seconds since the page flip started; it is reset to 0 when the flip begins and fed to
     * getKeyFrame in render.
     */
    private float animStateTime = 0f;
    private boolean isAnimating = false;
    private boolean isBackAnimating = false;
    private float backAnimStateTime = 0f;
    /**
     * True only during the 0.3 second fade; the click guards test it so a second click during a
     * fade starts nothing.
     */
    private boolean isFading = false;

    private Animation<TextureRegion> candleAnimation;
    private Image candleImage;
    private float candleStateTime = 0f;

    public SettingsScreen(SpriteBatch batch, Assets assets, ScreenManager screenManager, Constants.Settings constants,
                          SoundController soundController) {
        super(batch, assets, screenManager);
        this.constants = constants;
        this.soundController = soundController;

        // All bounds and paddings below are in these 1280x720 virtual units; FitViewport scales
        // them to the window and letterboxes the spare space.
        stage = new Stage(new FitViewport(1280f, 720f), batch);

        boolean masterisMuted = false;

        Image bgImage = new Image(assets.getTexture(constants.bgImage));
        bgImage.setFillParent(true);
        bgImage.setScaling(Scaling.fill);
        stage.addActor(bgImage);

        fgLayer = new Table();


        videoFont = assets.getFont("PixelScriptRegular.ttf");

        // A one-pixel pixmap filled black is uploaded as a texture, after which the pixmap is no
        // longer needed and is disposed.
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.BLACK);
        pixmap.fill();
        underlineTexture = new Texture(pixmap);
        pixmap.dispose();

        labelFont = assets.getFont("Ithaca.fnt");
        // The scale is set on the font's shared data, so show sets it again each time the screen
        // appears.
        labelFont.getData().setScale(0.38f);

        Label.LabelStyle style = new Label.LabelStyle(labelFont, Color.BLACK);

        Label backButtonZone = new Label("Back", style);
        backButtonZone.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Back runs only when no page flip, cover flip or fade is in progress.
                if (!isAnimating && !isBackAnimating && !isFading) {
                    isFading = true;
                    float fadeDuration = 0.3f;

                    // The three fades run in parallel on their own actors, so the whole page fades
                    // as one.
                    contentGroup.addAction(Actions.fadeOut(fadeDuration));
                    backOverlay.addAction(Actions.fadeOut(fadeDuration));
                    nextOverlay.addAction(Actions.fadeOut(fadeDuration));

                    // The delay matches the fade length, so the cover flip starts only once the
                    // content is fully transparent; the action lives on contentGroup and advances
                    // in stage.act.
                    contentGroup.addAction(Actions.sequence(
                            Actions.delay(fadeDuration),
                            Actions.run(() -> {
                                isFading = false;
                                isBackAnimating = true;
                                backAnimStateTime = 0f;
                                // Showing the image lets the frames that render sets on it appear
                                // over the page.
                                coverFlipImage.setVisible(true);
                            })
                    ));

                }
            }
        });

        Label nextButtonZone = new Label("Next", style);
        nextButtonZone.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!isAnimating && !isFading) {
                    isFading = true;
                    float fadeDuration = 0.3f;

                    contentGroup.addAction(Actions.fadeOut(fadeDuration));
                    backOverlay.addAction(Actions.fadeOut(fadeDuration));
                    nextOverlay.addAction(Actions.fadeOut(fadeDuration));

                    contentGroup.addAction(Actions.sequence(
                            Actions.delay(fadeDuration),
                            Actions.run(() -> {
                                isFading = false;
                                isAnimating = true;
                                animStateTime = 0f;
                                pageFlipImage.setVisible(true);
                            })
                    ));
                }
            }
        });

        // Each label's cell is sized to this box, so the clickable area is 100x80 and not only the
        // text.
        float hitZoneWidth = 100f;
        float hitZoneHeight = 80f;

        Label videoLabel = new Label("Video", new Label.LabelStyle(videoFont, Color.BLACK));
        Label audioLabel = new Label("Audio", new Label.LabelStyle(videoFont, Color.BLACK));

        Image videoUnderline = new Image(underlineTexture);
        Image audioUnderline = new Image(underlineTexture);


        Table videoTable = new Table();
        // An empty first row with bottom padding adds 10 units of space above the heading.
        videoTable.add().padBottom(10).row();
        videoTable.add(videoLabel).row();
        // The underline stretches to the label's width, is 3 units tall, and the negative top
        // padding pulls it up under the text.
        videoTable.add(videoUnderline).fillX().height(3).padTop(-20).row();

        Table audioTable = new Table();
        audioTable.add().padBottom(10).row();
        audioTable.add(audioLabel).row();
        audioTable.add(audioUnderline).fillX().height(3).padTop(-20).row();

        ImageButton cbColorblind = createCheckbox(assets, constants);
        ImageButton cbLeftHand = createCheckbox(assets, constants);

        // The checkboxes start from the stored settings; their ChangeListeners are added later, so
        // this does not write the values back.
        cbColorblind.setChecked(GameSettings.isColorblindMode());
        cbLeftHand.setChecked(GameSettings.isLeftHandMode());

        TextureRegionDrawable unmuteDrawable = new TextureRegionDrawable(
                new TextureRegion(assets.getTexture(constants.unmuteIcon))
        );
        TextureRegionDrawable muteDrawable = new TextureRegionDrawable(
                new TextureRegion(assets.getTexture(constants.muteIcon))
        );

        // One style serves all three mute buttons: unchecked shows the unmute icon and checked
        // shows the mute icon, so checked means muted.
        ImageButton.ImageButtonStyle muteToggleStyle = new ImageButton.ImageButtonStyle();
        muteToggleStyle.imageUp = unmuteDrawable;
        muteToggleStyle.imageChecked = muteDrawable;

        ImageButton muteButton1 = new ImageButton(muteToggleStyle);
        ImageButton muteButton2 = new ImageButton(muteToggleStyle);
        ImageButton muteButton3 = new ImageButton(muteToggleStyle);

        Slider.SliderStyle sliderStyle = new Slider.SliderStyle();

        sliderStyle.background = new TextureRegionDrawable(
                new TextureRegion(assets.getTexture(constants.sliderBar))
        );

        sliderStyle.knob = new TextureRegionDrawable(
                new TextureRegion(assets.getTexture(constants.sliderKnob))
        );

        // Horizontal sliders from 0 to 1 in steps of 0.01, the range passed straight to the volume
        // setters.
        Slider slider1 = new Slider(0f, 1f, 0.01f, false, sliderStyle);
        Slider slider2 = new Slider(0f, 1f, 0.01f, false, sliderStyle);
        Slider slider3 = new Slider(0f, 1f, 0.01f, false, sliderStyle);

        slider1.setValue(1.0f);
        slider2.setValue(1.0f);
        slider3.setValue(1.0f);

        Label master = new Label("Master", style);
        Label music = new Label("Music", style);
        Label soundEffects = new Label("Sound Effects", style);

        Table leftTable = new Table();
        leftTable.left();

        // Each channel takes two rows: the name alone, then the mute button and slider;
        // padLeft(-80) pulls the slider left toward the button.
        leftTable.add(master).left().row();
        leftTable.add(muteButton1).padBottom(10).left();
        leftTable.add(slider1).left().padLeft(-80).padBottom(10).row();

        leftTable.add(music).left().row();
        leftTable.add(muteButton2).padBottom(10).left();
        leftTable.add(slider2).left().padLeft(-80).padBottom(10).row();

        leftTable.add(soundEffects).left().row();
        leftTable.add(muteButton3).left();
        leftTable.add(slider3).left().padLeft(-80).row();

        Label colorBlindMode = new Label("Colorblind Mode", style);
        Label leftInventory = new Label("Left Inventory", style);

        Table rightTable = new Table();
        rightTable.left();

        rightTable.add(cbColorblind);
        rightTable.add(colorBlindMode).left().row();

        rightTable.add(cbLeftHand);
        rightTable.add(leftInventory).left().row();

        contentGroup = new Table();

        // A 2x2 grid: the Audio and Video headings on top, the audio controls on the left and the
        // checkboxes on the right below them.
        contentGroup.add(audioTable).expandX().center().padTop(40).padLeft(50);
        contentGroup.add(videoTable).expandX().center().padTop(40).padRight(70).padLeft(50).row();
        contentGroup.add(leftTable).expand().top().left().padLeft(120).padTop(10);
        contentGroup.add(rightTable).top().right().padRight(150).padTop(10).row();

        fgLayer.add(contentGroup).expand().fill();

        Table fgTable = new Table();
        fgTable.setFillParent(true);
        fgTable.center();

        // The page is fixed at fgWidth by fgHeight and centred, with 50 units of top padding
        // moving it down.
        fgTable.add(fgLayer)
                .width(constants.fgWidth)
                .height(constants.fgHeight)
                .padTop(50);

        stage.addActor(fgTable);

        TextureAtlas flipAtlas = assets.getTextureAtlas(constants.coverFlipAtlas);
        // NORMAL play mode runs the frames once, so isAnimationFinished in render becomes true
        // after all frames have shown.
        coverFlipAnimation = new Animation<>(constants.coverFlipFrameDuration, flipAtlas.getRegions(), Animation.PlayMode.NORMAL);

        // The first frame is the starting drawable; the image stays hidden until Back finishes
        // fading.
        coverFlipImage = new Image(new TextureRegionDrawable(flipAtlas.getRegions().first()));
        coverFlipImage.setBounds(0, 0, 1280f, 720f);
        coverFlipImage.setVisible(false);
        stage.addActor(coverFlipImage);

        TextureAtlas candleAtlas = assets.getTextureAtlas(constants.candleAtlas);
        // LOOP wraps candleStateTime, so the candle repeats however long the screen stays open.
        candleAnimation = new Animation<>(constants.candleFrameDuration, candleAtlas.getRegions(), Animation.PlayMode.LOOP);

        candleImage = new Image(new TextureRegionDrawable(candleAtlas.getRegions().first()));
        candleImage.setBounds(0, 0, 1280f, 720f);
        candleImage.setColor(1, 1, 1, constants.candleAlpha);
        // The full-screen candle is added above the page, so without this it would catch clicks
        // meant for the sliders and buttons.
        candleImage.setTouchable(Touchable.disabled);

        TextureAtlas pageFlipAtlas = assets.getTextureAtlas(constants.animationAtlas);
        pageFlipAnimation = new Animation<>(constants.frameDuration, pageFlipAtlas.getRegions(),Animation.PlayMode.NORMAL);


        pageFlipImage = new Image(new TextureRegionDrawable(pageFlipAtlas.getRegions().first()));
        pageFlipImage.setVisible(false);

        pageFlipImage.setBounds(0, 0, 1280f, 720f);

        // Actors added later draw on top: background, page, cover flip, page flip, candle, then
        // the two overlays.
        stage.addActor(pageFlipImage);
        stage.addActor(candleImage);

        backOverlay = new Table();
        backOverlay.setFillParent(true);
        backOverlay.bottom().left();

        backOverlay.add(backButtonZone)
                .width(hitZoneWidth)
                .height(hitZoneHeight)
                .padLeft((1280f - constants.fgWidth) / 2f + 80)
                .padBottom((720f - constants.fgHeight) / 2f + 50);
        stage.addActor(backOverlay);

        nextOverlay = new Table();
        nextOverlay.setFillParent(true);
        nextOverlay.bottom().right();

        nextOverlay.add(nextButtonZone)
                .width(hitZoneWidth)
                .height(hitZoneHeight)
                .padRight((1280f - constants.fgWidth) / 2f + 30)
                .padBottom((720f - constants.fgHeight) / 2f + 50);
        stage.addActor(nextOverlay);


        // Each checkbox change writes straight to GameSettings.
        cbColorblind.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                GameSettings.setColorblindMode(cbColorblind.isChecked());
            }
        });

        cbLeftHand.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                GameSettings.setLeftHandMode(cbLeftHand.isChecked());
            }
        });

        muteButton1.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // setChecked on the other buttons fires their own ChangeListeners when the state
                // changes, so the music and effects mutes follow the master mute in both
                // directions.
                soundController.setMasterMuted(muteButton1.isChecked());
                muteButton2.setChecked(muteButton1.isChecked());
                muteButton3.setChecked(muteButton1.isChecked());
            }
        });

        muteButton2.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                soundController.setMusicMuted(muteButton2.isChecked());
            }
        });

        muteButton3.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                soundController.setSfxMuted(muteButton3.isChecked());
            }
        });

        slider1.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The slider value goes to the controller unchanged, within 0 to 1.
                soundController.setMasterVolume(slider1.getValue());
            }
        });

        slider2.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                soundController.setMusicVolume(slider2.getValue());
            }
        });

        slider3.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                soundController.setSfxVolume(slider3.getValue());
            }
        });
    }

    /**
     * Builds a two-state image button: the off texture when up and the on texture when checked;
     * each call makes a new style from the same textures.
     */
    private ImageButton createCheckbox(Assets assets, Constants.Settings constants) {
        Texture offTex = assets.getTexture(constants.checkboxOff);
        Texture onTex = assets.getTexture(constants.checkboxOn);

        TextureRegionDrawable offDrawable = new TextureRegionDrawable(new TextureRegion(offTex));
        TextureRegionDrawable onDrawable = new TextureRegionDrawable(new TextureRegion(onTex));

        ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
        style.imageUp = offDrawable;
        style.imageChecked = onDrawable;

        return new ImageButton(style);
    }

    @Override
    public void show() {
        labelFont.getData().setScale(0.38f);
        soundController.startMainMenuMusic();
        Gdx.input.setInputProcessor(stage);

        // Clears any transition left half-done when the screen was last hidden, so it opens on a
        // still, fully visible page.
        isAnimating = false;
        isBackAnimating = false;
        isFading = false;
        animStateTime = 0f;
        backAnimStateTime = 0f;
        pageFlipImage.setVisible(false);
        coverFlipImage.setVisible(false);

        // clearActions drops a pending fade and its delayed callback, and the alpha returns to 1
        // because fadeOut left it at 0.
        contentGroup.clearActions();
        contentGroup.setColor(1, 1, 1, 1);

        backOverlay.clearActions();
        backOverlay.setColor(1, 1, 1, 1);

        nextOverlay.clearActions();
        nextOverlay.setColor(1, 1, 1, 1);
    }

    @Override
    public void render(float dt) {
        // The clear colour is black, so the letterbox bars around the viewport are black.
        ScreenUtils.clear(0, 0, 0, 1);

        candleStateTime += dt;
        // The candle runs on its own clock, separate from the flip animations, so it keeps moving
        // during transitions.
        candleImage.setDrawable(new TextureRegionDrawable(candleAnimation.getKeyFrame(candleStateTime)));

        if (isAnimating) {
            animStateTime += dt;
            pageFlipImage.setDrawable(new TextureRegionDrawable(pageFlipAnimation.getKeyFrame(animStateTime)));
            // The flag is not cleared here; show resets it when the screen is shown again.
            if (pageFlipAnimation.isAnimationFinished(animStateTime)) {
                screenManager.goToSettings2();
            }
        }

        if (isBackAnimating) {
            backAnimStateTime += dt;
            coverFlipImage.setDrawable(new TextureRegionDrawable(coverFlipAnimation.getKeyFrame(backAnimStateTime)));
            if (coverFlipAnimation.isAnimationFinished(backAnimStateTime)) {
                // Like the page flip, the cover flip leaves its flag set; show clears it.
                screenManager.goToMainMenu();

            }
        }

        // act runs after the flips so the fade actions and their delayed callbacks move forward by
        // the same dt before drawing.
        stage.act(dt);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // Passing true also recentres the camera on the 1280x720 world after the window size
        // changes.
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void hide() {
        // Removing the processor stops this stage from handling input while another screen is
        // active.
        Gdx.input.setInputProcessor(null);
    }

    @Override public void pause() {}

    @Override public void resume() {}

    @Override
    public void dispose() {
        // Disposes the stage and the underline texture made here; fonts, textures and atlases come
        // from Assets and are not disposed here.
        stage.dispose();

        underlineTexture.dispose();
    }
}
