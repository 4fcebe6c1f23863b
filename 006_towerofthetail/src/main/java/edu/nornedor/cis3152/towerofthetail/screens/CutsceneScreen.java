package edu.nornedor.cis3152.towerofthetail.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.FitViewport;

import edu.nornedor.cis3152.towerofthetail.Assets;
import edu.nornedor.gdiac.graphics.SpriteBatch;

/**
 * A simple screen that displays a cutscene image for a set duration, 
 * then triggers a callback.
 */
public class CutsceneScreen extends GameScreen {
    private Texture cutsceneImage;
    private float timer;
    private float maxDuration;
    private Runnable onComplete; // Action to run when done

    private OrthographicCamera camera;
    private FitViewport viewport;

    public CutsceneScreen(SpriteBatch spriteBatch, Assets assets, ScreenManager screenManager) {
        super(spriteBatch, assets, screenManager);
        camera = new OrthographicCamera();
        // The world stays 1920x1080 whatever the window size, so the image is scaled to fit and
        // letterboxed rather than stretched.
        viewport = new FitViewport(1920, 1080, camera); // Using standard res for cutscene
    }

    /**
     * Setup the cutscene data before showing.
     * @param image The texture to display
     * @param duration How many seconds to wait before calling onComplete
     * @param onComplete Action to run when finished (e.g. start game)
     */
    public void setup(Texture image, float duration, Runnable onComplete) {
        // The image may be null, in which case only the black clear color is drawn.
        this.cutsceneImage = image;
        this.maxDuration = duration;
        this.onComplete = onComplete;
        // Resetting the timer lets one screen instance be reused for several cutscenes; each setup
        // starts a fresh countdown.
        this.timer = 0f;
    }

    @Override
    public void render(float dt) {
        // Clear
        ScreenUtils.clear(0, 0, 0, 1);
        
        // Update timer
        timer += dt;

        // Render Image
        viewport.apply();
        // The camera is re-applied every frame because the batch is shared with other screens that
        // set their own projection.
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        
        if (cutsceneImage != null) {
            // Drawing at the full world size fills the 1920x1080 area exactly, so images of other
            // sizes are stretched to that frame.
            batch.draw(cutsceneImage, 0, 0, viewport.getWorldWidth(), viewport.getWorldHeight());
        }
        
        batch.end();

        // Check completion: Timer out OR user input
        if (timer >= maxDuration || Gdx.input.justTouched() || Gdx.input.isKeyJustPressed(Input.Keys.SPACE)) {
            // Keeping the guard means a duration of 0 or less completes on the first frame, and
            // touches or Space presses after completion do nothing.
            if (onComplete != null) {
                Runnable action = onComplete;
                // The field is cleared before run, so a callback that switches screens or calls
                // setup again cannot fire the old action twice.
                onComplete = null; // Ensure it only runs once
                action.run();
            }
        }
    }

    @Override
    public void show() {}
    
    @Override
    public void resize(int width, int height) {
        // Passing true re-centers the camera on the 1920x1080 world after each window resize.
        viewport.update(width, height, true);
    }

    @Override
    public void pause() {}
    
    @Override
    public void resume() {}
    
    @Override
    public void hide() {}
    
    @Override
    public void dispose() {}
}
