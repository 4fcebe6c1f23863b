/*
 * Shows the screen for a lost level. The constructor loads its own asset bundle, starts the losing
 * music and takes over input. Each render draws a background and drops a board in from above; once
 * the board lands, a retry button falls from the top and a home button rises from the bottom.
 * Clicking a hovered button starts a fade-out Transition, and when it ends the ScreenListener gets
 * exit code 11 for retry or 1 for home. The board's drawn size and position are stored in fields
 * by drawBoardDown and read by both button methods, so the board must be drawn first each frame.
 */
package edu.nornedor.cis3152.Toymare.screensControllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.FitViewport;

import edu.nornedor.cis3152.Toymare.UI.Transition;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.util.ScreenListener;

/**
 * Implements InputProcessor, but clicks and hovering are read by polling Gdx.input during render;
 * the touchDown and touchUp callbacks return false and the other callbacks return true.
 */
public class LoseScene implements Screen, InputProcessor{
    private static final float LOGIC_WIDTH = 1280;
    private static final float LOGIC_HEIGHT = 720;

    private SpriteBatch batch;
    private OrthographicCamera camera;
    private FitViewport viewport;
    private BitmapFont font;
    private ScreenListener listener;

    private Texture background;
    private Texture overlay;
    private Texture reapply;
    private Texture goHome;
    private Texture starsEmpty;

    private AssetDirectory internal;

    private JsonValue constants;
    private Transition transitionOut;

    /** How to scale the image in relation to the logical coordinates */
    private float scale = 1.0f;
    /**
     * Grows by delta every frame, even after the drop ends; the progress derived from it is
     * clamped at 1.
     */
    private float boardDropTimer = 0f;
    private final float boardDropDuration = 1f; // seconds for the drop animation

    /**
     * Advanced only in drawReplayButton and only after the board has landed, so both buttons start
     * moving about one second after the screen opens; drawGoHomeButton reads it without advancing
     * it.
     */
    private float buttonAnimationTimer = 0f;
    private final float buttonAnimationDuration = 1f;

    /**
     * exited stops the content drawing, fadingOut drives the Transition, and homePressed or
     * retryPressed picks the exit code once the fade ends.
     */
    private boolean exited = false;
    private boolean fadingOut = false;
    private boolean boardDropped = false;
    private boolean buttonsDropped = false;
    private boolean homePressed = false;
    private boolean retryPressed = false;
    /**
     * Written by drawBoardDown every frame and read by the button methods to place the buttons
     * relative to the board.
     */
    private float boardDrawWidth;
    private float boardDrawHeight;
    private float unitboardX;
    private float unitboardY;

    private Music bgm;
    private int levelNum;
    private Music click;
    private Music hoverSound;
    /**
     * Per-button latches so the hover sound plays once each time the cursor enters a button, not
     * on every frame it stays there.
     */
    private boolean homeHovering = false;
    private boolean retryHovering = false;

    public LoseScene(SpriteBatch batch, int levelNum) {
        this.batch = batch;
        camera = new OrthographicCamera();
        viewport = new FitViewport(LOGIC_WIDTH, LOGIC_HEIGHT, camera);
        viewport.apply();
        // Centers the camera on the 1280x720 logical area so world coordinates run from 0 to the
        // logical width and height.
        camera.position.set(LOGIC_WIDTH / 2, LOGIC_HEIGHT / 2, 0);
        camera.update();
        this.levelNum = levelNum;

        batch.setProjectionMatrix(camera.combined);

        // Load assets
        internal = new AssetDirectory("winlose/boot.json");
        // finishLoading blocks until every asset is ready, so the getEntry calls below succeed
        // straight away.
        internal.loadAssets();
        internal.finishLoading();

        bgm = internal.getEntry("losing", Music.class);
        bgm.setVolume(0.15f);
        bgm.play();

        click = internal.getEntry("wlclick", Music.class);
        click.setVolume(.5f);
        hoverSound = internal.getEntry("wlhover", Music.class);
        hoverSound.setVolume(.5f);

        background = internal.getEntry("background", Texture.class);
        // Entries are looked up by key and type, so the same key "losing" names both the music
        // above and this texture.
        overlay = internal.getEntry("losing", Texture.class);
        reapply = internal.getEntry("retry", Texture.class);
        goHome = internal.getEntry("goHome", Texture.class);
        starsEmpty = internal.getEntry("0star", Texture.class);
        constants = internal.getEntry("constants", JsonValue.class);

        // From here input events go to this screen's callbacks instead of the previous screen's.
        Gdx.input.setInputProcessor(this);
        transitionOut = new Transition(batch, camera, internal, false);

    }

    @Override
    public void show(){
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
    }

    /**
     * Draws the background, overlay, replay & home buttons.
     */
    @Override
    public void render(float delta) {
        // Once a button has been clicked, the background, board and buttons are no longer drawn;
        // only the fade below continues.
        if (!exited) {
            // draw content
            ScreenUtils.clear(Color.BLACK);
            batch.setProjectionMatrix(camera.combined);
            batch.begin();
            drawBackground();
            drawBoardDown(delta);
            drawReplayButton(delta);
            drawGoHomeButton(delta);
            batch.end();
        }
        // The fade uses its own begin/end pair because the content batch may already have been
        // skipped.
        if (fadingOut) {
            batch.begin();
            transitionOut.draw(delta);
            batch.end();

            // Clearing fadingOut first ensures exitScreen is called only once, even if render runs
            // again before the screen is swapped.
            if (transitionOut.isTransitionDone()) {
                fadingOut = false;
                if (homePressed){
                    listener.exitScreen(this, 1);
                } else if (retryPressed){
                    listener.exitScreen(this, 11);
                }
            }
        }
    }

    private void drawBackground() {
        batch.draw(background, 0, 0, LOGIC_WIDTH, LOGIC_HEIGHT);
    }

    /**
     * Draws the overlay with a "drop down" animation.
     *
     * @param delta Time since last render pass
     */
    private void drawBoardDown(float delta) {
        boardDropTimer += delta;
        // With a 1 s duration, 0.5 s of accumulated time gives progress 0.5; from 1 s on it stays
        // at 1.
        float progress = Math.min(boardDropTimer / boardDropDuration, 1f);
        float eased = Interpolation.swingOut.apply(progress);

        float startY = LOGIC_HEIGHT + 0f;
        float targetY = -40 * scale;
        // With scale 1 the board moves from y = 720 to y = -40; swingOut overshoots past 1, so the
        // board dips below -40 before settling, and once boardDropped is set it is pinned at -40.
        float drawY = boardDropped ? targetY : startY + (targetY - startY) * eased;

        float boardWidth = overlay.getWidth() * scale;
        float boardHeight = overlay.getHeight() * scale;

        boardDrawWidth = boardWidth;
        boardDrawHeight = boardHeight;

        // Centers the board horizontally; for example, an 800-wide overlay gives drawX = (1280 -
        // 800) / 2 = 240.
        float drawX = (LOGIC_WIDTH - boardWidth) / 2f;
        unitboardX = drawX;
        unitboardY = drawY;
        batch.draw(overlay, drawX, drawY, boardWidth, boardHeight);

        if (progress >= 1f) boardDropped = true;
    }

    /**
     * Draws the replay button with a falling animation and hover logic.
     * The button is drawn at 120% of its texture size.
     */
    private void drawReplayButton(float delta) {
        // Buttons stay hidden until the board has finished its drop.
        if (!boardDropped) return;

        buttonAnimationTimer += delta;
        float progress = Math.min(buttonAnimationTimer / buttonAnimationDuration, 1f);
        float eased = Interpolation.sine.apply(progress);

        // Placed about a third of the way up the board; for example, a board at -40 with height
        // 700 gives targetY = -40 + 234.5 = 194.5.
        float targetY = unitboardY + boardDrawHeight * 0.335f;
        float startY = LOGIC_HEIGHT + 100f;
        float drawY = buttonsDropped ? targetY : startY + (targetY - startY) * eased;

        float scale_ = 1.2f;
        float drawWidth = reapply.getWidth() * scale_ * scale;
        float drawHeight = reapply.getHeight() * scale_ * scale;
        float drawX = unitboardX + boardDrawWidth * 0.15f;

        // Cursor coordinates are in screen pixels with y pointing down; unproject maps them
        // through the viewport into logical world coordinates with y pointing up.
        Vector3 screenPos = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0);
        viewport.unproject(screenPos);

        // Hovering only counts once the buttons have stopped moving.
        boolean hovering = buttonsDropped
                && screenPos.x >= drawX && screenPos.x <= drawX + drawWidth
                && screenPos.y >= drawY && screenPos.y <= drawY + drawHeight;

        if (hovering) {
            float hoverScale = 1.10f;
            float scaledWidth = drawWidth * hoverScale;
            float scaledHeight = drawHeight * hoverScale;

            // The sound starts only if it is not already playing and this button has not already
            // triggered it during the current hover.
            if (!hoverSound.isPlaying() && !retryHovering) {
                hoverSound.play();
                retryHovering = true;
            }

            // Grows the button by 10% around its center; a 100-wide button becomes 110 wide and
            // shifts left by 5.
            batch.draw(reapply,
                    drawX - (scaledWidth - drawWidth) / 2,
                    drawY - (scaledHeight - drawHeight) / 2,
                    scaledWidth, scaledHeight);
            // isButtonJustPressed is true only on the frame of the press; the fadingOut check
            // keeps a second button from starting another exit, and no click registers until a
            // listener is set.
            if (Gdx.input.isButtonJustPressed(Input.Buttons.LEFT) && listener != null && !fadingOut) {
                if (!click.isPlaying() && !exited){
                    click.play();
                }
                // From the next frame, render skips the content and only draws the fade.
                exited = true;
                fadingOut = true;
                retryPressed = true;
            }
        } else {
            retryHovering = false; // Reset when not hovering
            batch.draw(reapply, drawX, drawY, drawWidth, drawHeight);
        }

        // Set only here, so the home button's resting state also depends on this method running
        // first.
        if (progress >= 1f) buttonsDropped = true;
    }


    private void drawGoHomeButton(float delta) {
        if (!boardDropped) return;

        float progress = Math.min(buttonAnimationTimer / buttonAnimationDuration, 1f);
        float eased = Interpolation.sine.apply(progress);

        // Sits below the retry target by the retry texture's unscaled height plus a 30-unit gap,
        // times scale.
        float targetY = unitboardY + boardDrawHeight * 0.335f - reapply.getHeight() * scale - 30f * scale;
        // Starts below the bottom edge, so this button rises while the retry button falls.
        float startY = -100f;
        float drawY = buttonsDropped ? targetY : startY + (targetY - startY) * eased;

        float scale_ = 1.2f;
        float drawWidth = goHome.getWidth() * scale_ * scale;
        float drawHeight = goHome.getHeight() * scale_ * scale;
        float drawX = unitboardX + boardDrawWidth * 0.15f;

        // Convert mouse coordinates to world coordinates
        Vector3 screenPos = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0);
        viewport.unproject(screenPos);

        boolean hovering = buttonsDropped
                && screenPos.x >= drawX && screenPos.x <= drawX + drawWidth
                && screenPos.y >= drawY && screenPos.y <= drawY + drawHeight;

        if (hovering) {
            float hoverScale = 1.10f;
            float scaledWidth = drawWidth * hoverScale;
            float scaledHeight = drawHeight * hoverScale;

            if (!hoverSound.isPlaying() && !homeHovering) {
                hoverSound.play();
                homeHovering = true;
            }

            batch.draw(goHome,
                    drawX - (scaledWidth - drawWidth) / 2,
                    drawY - (scaledHeight - drawHeight) / 2,
                    scaledWidth, scaledHeight);

            // Same click rules as the retry button; homePressed selects exit code 1 when the fade
            // ends.
            if (Gdx.input.isButtonJustPressed(Input.Buttons.LEFT) && listener != null && !fadingOut) {
                if (!click.isPlaying() && !exited ){
                    click.play();
                }

                exited = true;
                fadingOut = true;
                homePressed = true;
            }
        } else {
            homeHovering = false; // Reset when not hovering
            batch.draw(goHome, drawX, drawY, drawWidth, drawHeight);
        }
    }

    @Override
    public void resize(int width, int height) {
        // The FitViewport keeps the 1280x720 aspect ratio and letterboxes the remainder; the
        // camera is recentered so the logical area stays in view.
        viewport.update(width, height, true);
        camera.position.set(LOGIC_WIDTH / 2, LOGIC_HEIGHT / 2, 0);
        camera.update();
    }

    @Override
    public void pause() {
        // IGNORE FOR NOW
    }

    @Override
    public void resume() {
        // IGNORE FOR NOW
    }

    @Override
    public void hide() {
    }

    @Override
    public void dispose() {
        // Unloads everything the constructor loaded, including the music and sounds.
        internal.unloadAssets();
        internal.dispose();
    }

    /**
     * Must be called before clicks can register, since both buttons ignore presses while the
     * listener is null.
     */
    public void setScreenListener(ScreenListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        return false;
    }

    @Override
    public boolean keyDown(int keycode) {
        // Returning true marks key events as handled.
        return true;
    }

    @Override
    public boolean keyUp(int keycode) {
        return true;
    }

    @Override
    public boolean keyTyped(char character) {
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

    @Override
    public boolean mouseMoved(int x, int y) {
        return true;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return true;
    }

    /**
     * Returns the level number given to the constructor.
     */
    public int getLevelNum() {
        return levelNum;
    }
}
