/*
 * Builds a game-over menu as a scene2d stage on a 1280x720 fit viewport, layering a stretched
 * background, a translucent looping candle animation, a centered foreground picture and a column
 * with a gold title, a subtitle and two image buttons. The constructor assembles every actor once.
 * After that, show resets the candle clock and routes input to the stage, and render advances the
 * clock and swaps the candle frame before acting and drawing. Then hide stops music and clears
 * input, while the two buttons hand control back to the shared screen manager.
 */
package edu.nornedor.cis3152.towerofthetail.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.FitViewport;

import edu.nornedor.cis3152.towerofthetail.Assets;
import edu.nornedor.cis3152.towerofthetail.Constants;
import edu.nornedor.cis3152.towerofthetail.SoundController;
import edu.nornedor.gdiac.graphics.SpriteBatch;

public class GameOverScreen extends GameScreen {
    private final Stage stage;
    private final SoundController soundController;

    private Animation<TextureRegion> candleAnimation;
    private Image candleImage;
    /**
     * Seconds of candle animation since the last show; the looping key frame is picked from it, so
     * resetting it restarts the flicker at its first frame.
     */
    private float candleStateTime = 0;

    public GameOverScreen(SpriteBatch spriteBatch, Assets assets, ScreenManager screenManager,
                           Constants.GameOver constants, Constants.MainMenu mainConstants, SoundController soundController) {
        super(spriteBatch, assets, screenManager);
        this.soundController = soundController;
        // Actors added later draw on top of earlier ones, so the order of the addActor calls below
        // sets the layering: background, candle, foreground, then the title and button column.
        stage = new Stage(new FitViewport(1280, 720), spriteBatch);

        // Background image
        Image bgImage = new Image(assets.getTexture(constants.bgImage));
        bgImage.setFillParent(true);
        bgImage.setScaling(Scaling.fill);
        stage.addActor(bgImage);

        // Candle overlay
        TextureAtlas candleAtlas = assets.getTextureAtlas(mainConstants.candleAtlas);
        // LOOP makes the key-frame lookup wrap. For example, with four regions at 0.1 s each, 1.25
        // s gives twelve whole frames, and 12 mod 4 selects index 0.
        candleAnimation = new Animation<>(mainConstants.candleFrameDuration, candleAtlas.getRegions(), Animation.PlayMode.LOOP);
        candleImage = new Image(new TextureRegionDrawable(candleAtlas.getRegions().first()));
        // The bounds span the whole 1280x720 world so the overlay covers the full view, and
        // disabling touch keeps it from ever becoming the target of a click.
        candleImage.setBounds(0, 0, 1280, 720);
        candleImage.setColor(1f, 1f, 1f, mainConstants.candleAlpha);
        candleImage.setTouchable(Touchable.disabled);
        stage.addActor(candleImage);

        // Foreground image (centered, decorative)
        Table fgTable = new Table();
        fgTable.setFillParent(true);
        fgTable.center();
        Image fgImage = new Image(assets.getTexture(constants.fgImage));
        fgTable.add(fgImage).width(constants.fgWidth).height(constants.fgHeight);
        stage.addActor(fgTable);

        // "Game Over" title label
        BitmapFont font = assets.getFont(constants.fontPath);
        Color textColor = Color.GOLD;
        Label.LabelStyle labelStyle = new Label.LabelStyle(font, textColor);

        Label titleLabel = new Label("Game Over", labelStyle);
        // A scale of zero or below falls back to 1 here and to 0.5 for the subtitle, so an unset
        // constant cannot shrink the text to nothing.
        titleLabel.setFontScale(constants.titleFontScale > 0f ? constants.titleFontScale : 1f);
        titleLabel.setAlignment(Align.center);

        // Subtitle label
        Label subtitleLabel = new Label("Your story has ended...", labelStyle);
        subtitleLabel.setFontScale(constants.subtitleFontScale > 0f ? constants.subtitleFontScale : 0.5f);
        subtitleLabel.setAlignment(Align.center);

        // Buttons
        ImageButton btnRetry = createButton(assets, constants.buttons.get("retry"));
        ImageButton btnMainMenu = createButton(assets, constants.buttons.get("mainMenu"));

        // Button table
        Table buttonTable = new Table();
        buttonTable.setFillParent(true);
        buttonTable.center();
        // The right padding shrinks the area the centered column sits in, shifting it left by half
        // the padding, 25 world units.
        buttonTable.padRight(50f);

        // Each row call closes a row, so the cells stack top to bottom: title, subtitle, retry,
        // then main menu.
        buttonTable.add(titleLabel).padBottom(10f).row();
        buttonTable.add(subtitleLabel).padBottom(40f).row();
        buttonTable.add(btnRetry).padBottom(constants.buttonVerticalPad).row();
        buttonTable.add(btnMainMenu);

        stage.addActor(buttonTable);

        // Listeners
        btnRetry.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                screenManager.goToNewGame();
            }
        });
        btnMainMenu.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                screenManager.goToMainMenu();
            }
        });
    }

    /**
     * The style sets only the up and over images, so the button shows the inactive texture
     * normally and the active one while the pointer hovers.
     */
    private ImageButton createButton(Assets assets, Constants.ButtonDef def) {
        Texture inactiveTex = assets.getTexture(def.inactiveImage);
        Texture activeTex = assets.getTexture(def.activeImage);
        TextureRegionDrawable upDrawable = new TextureRegionDrawable(inactiveTex);
        TextureRegionDrawable overDrawable = new TextureRegionDrawable(activeTex);

        ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
        style.imageUp = upDrawable;
        style.imageOver = overDrawable;

        return new ImageButton(style);
    }

    @Override
    public void show() {
        candleStateTime = 0;
        // The button listeners fire only while the stage is the input processor, and hide clears
        // it again.
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void render(float dt) {
        ScreenUtils.clear(0, 0, 0, 1);
        candleStateTime += dt;
        // Each frame wraps the current key frame in a fresh drawable so the image follows the
        // animation clock.
        candleImage.setDrawable(new TextureRegionDrawable(candleAnimation.getKeyFrame(candleStateTime)));
        stage.act(dt);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // Passing true recenters the camera, keeping the 1280x720 world letterboxed in the window.
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void hide() {
        soundController.stopMusic();
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void pause() {}

    @Override
    public void resume() {}

    @Override
    public void dispose() {
        // The sprite batch was passed into the stage, so disposing the stage leaves that shared
        // batch to its owner.
        stage.dispose();
    }
}
