/*
 * Shows loading progress while the asset manager loads in the background. Each render advances
 * loading through assets.update(). Once that reports completion, it runs the onFinish callback and
 * draws nothing that frame. Until then it prints a percentage and a looping walk animation near
 * the bottom-right of the window. The font and the atlas are fetched in the constructor, so both
 * must already be available from assets before the screen is built.
 */
package edu.nornedor.cis3152.towerofthetail.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.ScreenUtils;

import edu.nornedor.cis3152.towerofthetail.Assets;
import edu.nornedor.gdiac.graphics.SpriteBatch;

public class LoadingScreen extends GameScreen {
    private final BitmapFont font;
    private final OrthographicCamera camera;
    private final Animation<TextureRegion> walkAnimation;
    private final Runnable onFinish;
    private float stateTime = 0f;

    public LoadingScreen(SpriteBatch batch, Assets assets, ScreenManager screenManager, String fontPath,
            String animationRegions, Runnable onFinish) {
        super(batch, assets, screenManager);
        this.onFinish = onFinish;
        this.font = assets.getFont(fontPath);
        // The scale is set on the font object's data, so every other draw with this same font from
        // assets is also at half size.
        this.font.getData().setScale(0.5f);

        TextureAtlas atlas = assets.getTextureAtlas(animationRegions);
        // Each frame of the klutz_walk regions lasts 0.1 s, and LOOP wraps stateTime, so the walk
        // cycles for as long as loading lasts.
        walkAnimation = new Animation<>(0.1f, atlas.findRegions("klutz_walk"), Animation.PlayMode.LOOP);

        camera = new OrthographicCamera();
        camera.setToOrtho(false, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    @Override
    public void show() {
        // No-op
    }

    @Override
    public void render(float delta) {
        ScreenUtils.clear(0.2f, 0.2f, 0.2f, 1f);

        stateTime += delta;

        // When update returns true, loading is complete: onFinish runs, and the early return skips
        // begin/end so nothing more is drawn this frame.
        if (assets.update()) {
            onFinish.run();
            return;
        }

        batch.setProjectionMatrix(camera.combined);
        batch.begin();

        // Progress is a 0–1 fraction truncated to a whole percent, e.g. 0.456 becomes 45.
        int progressPercent = (int) (assets.getProgress() * 100);
        font.draw(batch,
                "Loading... " + progressPercent + "%",
                Gdx.graphics.getWidth() - 340,
                80f);

        TextureRegion walkFrame = walkAnimation.getKeyFrame(stateTime);
        float characterWidth = 75f;
        float aspectRatio = 2f / 3f;
        float characterHeight = characterWidth * aspectRatio;
        float screenW = Gdx.graphics.getWidth();
        // Height works out to 75 × 2/3 = 50 px; the frame is placed 50 px above the bottom at x =
        // window width − 75, with the width passed as −75.
        batch.draw(walkFrame, screenW - characterWidth, 50f, -characterWidth, characterHeight);
        batch.end();
    }

    @Override
    public void resize(int width, int height) {
        // Keeps the camera at one unit per window pixel, matching the Gdx.graphics sizes that
        // render uses for placement.
        camera.setToOrtho(false, width, height);
    }

    @Override
    public void pause() {
        // No-op
    }

    @Override
    public void resume() {
        // No-op
    }

    @Override
    public void hide() {
        // No-op
    }

    @Override
    public void dispose() {
        // The font belongs to the asset manager, which disposes it; the main menu draws with it too.
    }
}
