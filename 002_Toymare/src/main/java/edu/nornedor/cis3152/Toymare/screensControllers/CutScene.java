/*
 * Plays an intro cutscene in which four full-screen panels arrive one after another over a static
 * background, with a bobbing prompt image drawn on top. The first panel slides in on its own. Each
 * later panel starts only when a key is pressed after the previous one has landed, and that key
 * press resets the shared animationTime clock that every drawFrame method reads. The dropped and
 * play flags form a chain that render walks in order, drawing settled panels in place and the
 * current one animated. A key press after the last panel, or holding space for half a second at
 * any point, tells the screen listener to exit with code -1 and stops the music.
 */
package edu.nornedor.cis3152.Toymare.screensControllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.FitViewport;

import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.util.ScreenListener;

public class CutScene implements Screen, InputProcessor {

    private SpriteBatch batch;
    private OrthographicCamera camera;
    private BitmapFont font;
    private ScreenListener listener;

    /**
     * Logical world size; every slide start and end position below is measured in these units, not
     * in window pixels.
     */
    private static final float LOGIC_WIDTH = 1280;
    private static final float LOGIC_HEIGHT = 720;

    private AssetDirectory internal;
    JsonValue constants;

    private boolean frame1Dropped = false;
    private boolean frame2Dropped = false;
    private boolean frame3Dropped = false;
    private boolean frame4Dropped = false;

    private boolean playFrame2 = false;
    private boolean playFrame3 = false;
    private boolean playFrame4 = false;
    private Music bgm;

    private Sound clickSound;

    private float boardDrawWidth;
    private float boardDrawHeight;

    private float unitboardX;
    private float unitboardY;

    private FitViewport viewport;

    private Texture frame1;
    private Texture frame2;
    private Texture frame3;
    private Texture frame4;
    private Texture bg;
    private Texture text;

    AssetDirectory assetDirectory;

    /**
     * Per-panel progress clock, in seconds since the current panel's animation began; keyDown sets
     * it back to zero before each of panels 2 to 4.
     */
    private int currentFrameIndex = 0;   // Which frame is currently visible/active
    private float animationTime = 0f;    // Tracks animation progress
    private boolean isAnimating = false; // Tracks if we're playing an animation
    private boolean exitScene = false;   // Flag to exit the scene

    private static final float ANIM_DURATION = 1.2f;  // Animation length in seconds
    private static final float SWING_IN = 0.8f;       // Controls swing strength

    private boolean spacePressed = false;
    private float spaceHeldTime = 0f;
    /**
     * Held time needed before the skip fires; at 60 frames per second that is about 30 renders
     * with space down.
     */
    private static final float SKIP_HOLD_DURATION = 0.5f; // Hold for 0.5 seconds to skip
    private boolean readyToExit = false;




    public CutScene(SpriteBatch batch, AssetDirectory assets) {
        this.batch = batch;
        assetDirectory = assets;
        camera = new OrthographicCamera();
        // The FitViewport keeps a 1280x720 world and letterboxes it, and centering the camera puts
        // world (0,0) at the bottom-left. The batch projection is set once here, and render calls
        // begin() without a camera.
        viewport = new FitViewport(LOGIC_WIDTH, LOGIC_HEIGHT, camera);
        viewport.apply();
        camera.position.set(LOGIC_WIDTH / 2, LOGIC_HEIGHT / 2, 0);
        camera.update();
        batch.setProjectionMatrix(camera.combined);

        // Music
        bgm = assets.getEntry("cut_bgm", Music.class);
        // Music starts at construction, before show(), loops until an exit path in render stops
        // it, and plays at 30% volume.
        bgm.setVolume(0.3f);
        bgm.setLooping(true);
        bgm.play();

        clickSound = assets.getEntry("cut_click", Sound.class);
        clickSound.setVolume(1, 0.5f);

        // Font
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/showg.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.size = 200;
        parameter.color = new Color(0.5f, 0.29f, 0.24f, 1f);
        // The generator is only needed to build the font, so it is released straight after
        // generateFont.
        font = generator.generateFont(parameter);
        generator.dispose();

        internal = assets;
        frame1 = internal.getEntry("frame1", Texture.class);
        frame2 = internal.getEntry("frame2", Texture.class);
        frame3 = internal.getEntry("frame3", Texture.class);
        frame4 = internal.getEntry("frame4", Texture.class);
        bg = internal.getEntry("bg", Texture.class);
        text = internal.getEntry("text", Texture.class);

        // Input is routed here as soon as the object is built, independent of when the screen is
        // shown.
        Gdx.input.setInputProcessor(this);

    }


    @Override
    public void show() {
        // Refits the viewport to the current window size and re-centres the camera on the logical
        // area.
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
    }

    @Override
    public void render(float delta) {
        batch.begin();
        ScreenUtils.clear(0f, 0f, 0f, 1f);
        batch.draw(bg, 0, 0);


        // Accumulates even between panels; the value only matters once keyDown has reset it for
        // the next panel.
        animationTime += delta;

        // The timer only grows while space is held, because keyUp zeroes it; a short tap never
        // reaches the threshold.
        if (spacePressed) {
            spaceHeldTime += delta;
            if (spaceHeldTime >= SKIP_HOLD_DURATION) {
                exitScene = true;
            }
        }
        // --- SEQUENTIAL FRAME LOGIC ---


        // Frame 1 - Animate or static
        if (!frame1Dropped) {
            // Panel 1 needs no key; it animates from the first render because animationTime starts
            // at zero.
            drawFrame1(delta);
        } else {
            batch.draw(frame1, 0, 0);

            // Frame 2 - Waits for frame1Dropped
            if (!frame2Dropped && playFrame2) {
                // While playFrame2 is still false, nothing is drawn here, so panel 1 stays alone
                // on screen until a key arrives.
                drawFrame2(delta);
            } else if (frame2Dropped) {
                batch.draw(frame2, 0, 0);

                // Frame 3 - Waits for frame2Dropped
                if (!frame3Dropped && playFrame3) {
                    drawFrame3(delta);
                } else if (frame3Dropped) {
                    batch.draw(frame3, 0, 0);

                    // Frame 4 - Waits for frame3Dropped
                    if (!frame4Dropped && playFrame4) {
                        drawFrame4(delta);
                    }
                    // This is a separate if rather than else-if, so on the render where drawFrame4
                    // finishes, the settled panel is drawn and the exit check runs in that same
                    // pass.
                    if (frame4Dropped) {
                        batch.draw(frame4, 0, 0);

                        // Exit only AFTER frame4 is static (fully dropped)
                        if (readyToExit && listener != null) {
                            listener.exitScreen(this, -1);
                            bgm.stop();
                        }
                    }
                }
            }
        }

        drawText(delta);
        batch.end();

        // Check for exit scene
        if (exitScene) {
            if (listener != null) {
                listener.exitScreen(this, -1);
            }
            bgm.stop();
        }
    }

    private void drawFrame1(float delta) {
        // Example: with animationTime 0.6, progress is 0.6 / 1.2 = 0.5; any time at or past 1.2 s
        // clamps to 1.
        float progress = Math.min(animationTime / ANIM_DURATION, 1f);
        float dropX = 0;

        if (!frame1Dropped) {
            // swingOut overshoots past 1 before settling, so the panel slides a little beyond x =
            // 0 and springs back. At progress 1 the value is forced to exactly 1 so the panel ends
            // precisely at 0.
            float x = progress >= 1f ? 1f : Interpolation.swingOut.apply(progress);
            float startX = -frame1.getWidth();
            float endX = 0;
            // With a panel width W, dropX runs from -W (fully off the left edge) to 0; at x = 0.5
            // it sits at -W/2.
            dropX = startX + (endX - startX) * x;
            float dropY = 0;

            batch.draw(frame1, dropX, dropY);
        }

        // Finish animation
        if (progress >= 1f) {
            frame1Dropped = true;
        }
    }


    private void drawFrame2(float delta) {
        float progress = Math.min(animationTime / ANIM_DURATION, 1f);
        float dropY = 0;

        if (!frame2Dropped) {
            float x = progress >= 1f ? 1f : Interpolation.swingOut.apply(progress);
            // Starts at y = 720, just above the visible area, and drops down to 0.
            float startY = LOGIC_HEIGHT;
            float endY = 0;
            dropY = startY + (endY - startY) * x;
            float dropX = 0;

            batch.draw(frame2, dropX, dropY);
        }

        // Finish animation
        if (progress >= 1f) {
            frame2Dropped = true;
        }
    }

    private void drawFrame3(float delta) {
        float progress = Math.min(animationTime / ANIM_DURATION, 1f);
        float dropY = 0;

        float x = progress >= 1f ? 1f : Interpolation.swingOut.apply(progress);
        // Starts one panel-height below the view and rises up to 0.
        float startY = -frame3.getHeight();
        float endY = 0;
        dropY = startY + (endY - startY) * x;
        float dropX = 0;
        batch.draw(frame3, dropX, dropY);


        // Finish animation
        if (progress >= 1f) {
            frame3Dropped = true;
        }
    }


    /**
     * Unlike drawFrame1 and drawFrame2, this method and drawFrame3 have no dropped guard, because
     * render only calls them while their panel is not yet dropped.
     */
    private void drawFrame4(float delta) {
        float progress = Math.min(animationTime / ANIM_DURATION, 1f);
        float dropX = 0;

        float x = progress >= 1f ? 1f : Interpolation.swingOut.apply(progress);
        float startX = LOGIC_WIDTH; // Slide in from right edge
        float endX = 0;
        dropX = startX + (endX - startX) * x;
        float dropY = 0;
        batch.draw(frame4, dropX, dropY);


        // Finish animation
        if (progress >= 1f) {
            frame4Dropped = true;
        }
    }


    /**
     * Kept apart from animationTime, so the bobbing never jumps when keyDown resets the panel
     * clock.
     */
    private float textFloatTime = 0f;

    private void drawText(float delta) {
        textFloatTime += delta;

        float floatAmplitude = 5f;   // Vertical bobbing distance
        float floatSpeed = 2.5f;       // Time multiplier for in-place motion

        // Calculate vertical bobbing offset
        float offsetY = floatAmplitude * (float)Math.sin(textFloatTime * floatSpeed);

        float drawWidth = text.getWidth() / 3f;
        float drawHeight = text.getHeight() / 3f;

        // Draws the image at one third of its size and centres it horizontally; for a 900-wide
        // image that is 300 wide at x = 490.
        float x = (LOGIC_WIDTH - drawWidth) / 2f;
        float y = 10f + offsetY;

        batch.draw(text, x, y, drawWidth, drawHeight);
    }


    @Override
    public void resize(int width, int height) {
        // Passing true re-centres the camera on resize, and the explicit set pins it to the middle
        // of the 1280x720 logical area.
        viewport.update(width, height, true);
        camera.position.set(LOGIC_WIDTH / 2, LOGIC_HEIGHT / 2, 0);
        camera.update();
    }

    @Override public void pause() {}
    @Override public void resume() {}
    @Override public void hide() {}

    @Override
    public void dispose() {
        bgm.dispose();
        frame1.dispose();
        frame2.dispose();
        frame3.dispose();
        frame4.dispose();
        constants = null;
    }

    /**
     * Without a listener, the key-driven exit after panel 4 never happens, and the space-hold path
     * only stops the music.
     */
    public void setScreenListener(ScreenListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean keyDown(int keycode) {
        // Hold space to exit
        if (keycode == Input.Keys.SPACE) {
            // Space also counts as "any key" below, so a quick tap advances a panel while a
            // half-second hold skips the scene.
            spacePressed = true;
        }

        // Any key starts the next frame animation
        if(frame1Dropped && !playFrame2) {
            clickSound.play(0.5f);
            playFrame2 = true;
            animationTime = 0f;
        } else if (frame2Dropped && !playFrame3) {
            clickSound.play(0.5f);
            playFrame3 = true;
            animationTime = 0f;
        } else if (frame3Dropped && !playFrame4) {
            clickSound.play(0.5f);
            playFrame4 = true;
            animationTime = 0f;
        } else if (frame4Dropped && !readyToExit) {
            // Mark as ready to exit when frame4 is dropped
            readyToExit = true;
        }
        // Every key is reported as handled, so no other processor sees key input while this screen
        // owns input.
        return true;
    }

    @Override
    public boolean keyUp(int keycode) {
        if (keycode == Input.Keys.SPACE) {
            // Releasing space resets the hold timer, so a new hold must last the full half second
            // again.
            spacePressed = false;
            spaceHeldTime = 0f;
        }
        // Returns true like keyDown, so key releases are also not passed on to other processors.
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
    public boolean mouseMoved(int screenX, int screenY) {
        return true;
    }

    @Override
    public boolean scrolled(float dx, float dy) {
        return true;
    }
}
