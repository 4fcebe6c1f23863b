/*
 * Runs the end-of-level win screen as a chain of timed animation stages driven by render: a board
 * drops in, then two buttons slide into place, then the score counts up, then earned stars appear
 * one at a time, and finally the high-score text and banner show. Each stage sets a boolean flag
 * that the next stage's draw method checks first, so the draw calls in render must run every frame
 * in their fixed order. The constructor loads all assets synchronously and stores a beaten best
 * score in the LevelController. Clicking a button starts a fade-out transition, and only when it
 * finishes is the ScreenListener told which button was pressed.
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
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.FitViewport;

import edu.nornedor.cis3152.Toymare.UI.FontManager;
import edu.nornedor.cis3152.Toymare.UI.Transition;
import edu.nornedor.cis3152.Toymare.controllers.LevelController;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.graphics.TextLayout;
import edu.nornedor.gdiac.util.ScreenListener;

import java.util.HashMap;

/**
 * Implements InputProcessor so that it can be installed as the input processor, but button clicks
 * and hovers are polled from Gdx.input inside the draw methods rather than handled in these
 * callbacks.
 */
public class WinScene implements Screen, InputProcessor {
    private SpriteBatch batch;
    private OrthographicCamera camera;
    private BitmapFont font;
    private ScreenListener listener;

    /**
     * Logical coordinate space that the FitViewport letterboxes into the window; all positions and
     * sizes below are in these units.
     */
    private static final float LOGIC_WIDTH = 1280f;
    private static final float LOGIC_HEIGHT = 720f;

    private int width;
    private int height;

    private Texture background;
    private Texture overlay;
    private Texture reapply;
    private Texture goHome;

    private float clickScale = 1.05f;

    private Texture starsEmpty;


    /**
     * Set when a button is clicked; from then on render stops drawing the scene and only the
     * fade-out transition is drawn.
     */
    public boolean exited = false;
    private boolean newHighscore = false;
    private boolean newHighDrawn = false;
    private boolean historicHighDrawn = false;


    private AssetDirectory internal;

    JsonValue constants;

    /**
     * Multiplies every drawn size and offset; at 1 the textures draw at their pixel size in
     * logical units.
     */
    private float scale = 1f;
    private int pressState;

    private Affine2 affine;


    private LevelController levelController;

    //data
    private int finalScore;
    private int stars;

    /**
     * Stage flags in the order they become true: board, buttons, score, stars; each gates the
     * stage after it.
     */
    private boolean boardDropped;
    private boolean buttonsDropped;
    private boolean scoreDrawn;
    private boolean starDrawn;

    private int currentScore = 0;
    private float scoreTimer = 0f;
    private final float scoreDuration = 1f;

    private float boardDropTimer = 0f;
    private final float boardDropDuration = 1f;

    /**
     * One more star is revealed every starInterval seconds, e.g. the second star appears at 1.0 s.
     */
    private float starTimer = 0f;
    private final float starInterval = 0.5f;
    private boolean stampShown = false;

    private float replayDropTimer = 0f;
    private final float replayDropDuration = 1f;
    private float goHomeRiseTimer = 0f;
    private final float goHomeRiseDuration = 1f;

    /**
     * Advanced only by drawReplayButton and only read by drawGoHomeButton, so both buttons move in
     * step as long as replay is drawn first.
     */
    private float buttonAnimationTimer = 0f;
    private final float buttonAnimationDuration = 1f;
    private boolean buttonAnimationStarted = false;

    private Music bgm;

    private float boardDrawWidth;
    private float boardDrawHeight;

    private float scorePosXRatio = 0.5163f;
    private float scorePosYRatio = 0.6625f;

    private float dropY;

    private float starHeight;

    private float boardDrawX;
    private float boardDrawY;


    private float starScale = 0.8f;


    private HashMap<Integer, Integer> digitMap;

    private int numDigit;

    /**
     * Unscaled lower-left corner of the board; score, stars, buttons and banner are all placed as
     * fractions of the board size from this point.
     */
    private float unitboardX;
    private float unitboardY;

    private int highscore;

    private boolean fadingIn = false;
    private boolean fadingOut = false;

    private Transition transitionIn;
    private Transition transitionOut;

    private boolean fadeOutFone = false;
    private boolean homePressed = false;
    private boolean nextPressed = false;

    private Music click;

    private Music hoverSound;

    /**
     * Make the hover sound play once per entry onto a button; nextHovering tracks the replay
     * button and homeHovering the home button.
     */
    private boolean homeHovering = false;
    private boolean nextHovering = false;
    private FitViewport viewport;

    /**
     * The batch's projection is set here once, so every later draw uses the 1280x720 camera. Audio
     * and textures come from a directory that finishLoading fills before any lookup, and bgm
     * starts playing right away.
     */
    public WinScene(SpriteBatch batch, LevelController levelController, int finalScore, int stars) {
        this.batch = batch;
        this.levelController = levelController;
        this.finalScore = finalScore;

        this.stars = stars;

        digitMap = new HashMap<>();

        // Counts digits of the absolute value, e.g. -250 gives "250", so 3.
        numDigit = String.valueOf(Math.abs(finalScore)).length();

        camera = new OrthographicCamera();
        viewport = new FitViewport(LOGIC_WIDTH, LOGIC_HEIGHT, camera);
        viewport.apply();
        camera.position.set(LOGIC_WIDTH / 2f, LOGIC_HEIGHT / 2f, 0);
        camera.update();
        batch.setProjectionMatrix(camera.combined);

        font = FontManager.toyFont;
        internal = new AssetDirectory("winlose/boot.json");
        internal.loadAssets();
        internal.finishLoading();
        bgm = internal.getEntry("winning", Music.class);
        bgm.setVolume(0.15f);
        bgm.play();

        // Record the score as the level's new best if it beats the stored one
        int prevHigh = levelController.getScore(levelController.getLevelNum());
        // Strictly greater, so equalling the stored best is not counted as a new record, and
        // highscore keeps the previous value.
        newHighscore = finalScore > prevHigh;
        if (newHighscore) {
            highscore = finalScore;
            levelController.setScore(levelController.getLevelNum(), finalScore);
        } else {
            highscore = prevHigh;
        }

        click = internal.getEntry("wlclick", Music.class);
        click.setVolume(0.5f);

        hoverSound = internal.getEntry("wlhover", Music.class);
        hoverSound.setVolume(0.5f);

        background = internal.getEntry("background", Texture.class);
        overlay = internal.getEntry("overlay", Texture.class);
        reapply = internal.getEntry("reapply", Texture.class);
        goHome = internal.getEntry("goHome", Texture.class);
        starsEmpty = internal.getEntry("0star", Texture.class);
        constants = internal.getEntry("constants", JsonValue.class);

        // The closing transition is drawn when a button has been pressed; the opening one is
        // created here but not drawn by this class.
        transitionOut = new Transition(batch, camera, internal, false);//close
        transitionIn = new Transition(batch, camera, internal, true); //open

        affine = new Affine2();

        // Takes over input as soon as the screen is built, before show is called.
        Gdx.input.setInputProcessor(this);
    }

    @Override
    public void show() {
        // Passing true recentres the camera on the logical area.
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
    }

    @Override
    public void render(float delta) {
        // The draw order below is also the stage order: the buttons must be drawn before the
        // score, the score before the stars and the stars before the high-score elements, so each
        // stage sees flags set earlier in the same frame.
        if (!exited) {
            batch.begin();

            drawBackground();
            drawBoardDown(delta);
            drawReplayButton(delta);
            drawGoHomeButton(delta);
            drawScoreCalculation(delta);
            drawStars(delta);
            drawNewHighscore(delta);
            drawHistoricHighscore(delta);


            batch.end();

        }
        // Runs even after exited is set, so the closing transition plays over a frame where the
        // scene itself is no longer drawn.
        if (fadingOut) {
            batch.begin();
            transitionOut.draw(delta);
            batch.end();


            // Clearing fadingOut here means exitScreen is called at most once; code 1 is sent for
            // the home button and 7 for the replay button.
            if (transitionOut.isTransitionDone()) {
                // exit to the screen chosen by the pressed button
                fadeOutFone = true;
                fadingOut = false;
                if (homePressed) {
                    listener.exitScreen(this, 1);
                } else if (nextPressed) {
                    listener.exitScreen(this, 7);
                }
            }
        }
    }

    private void drawBackground() {
        batch.draw(background, 0, 0, LOGIC_WIDTH, LOGIC_HEIGHT);
    }

    /**
     * Moves the board from the top edge down to its resting y with an overshooting ease, and
     * records the board's layout values that every later stage reads.
     */
    private void drawBoardDown(float delta) {
        ScreenUtils.clear(Color.BLACK);
        boardDropTimer += delta;
        float progress = Math.min(boardDropTimer / boardDropDuration, 1f);

        float easedProgress = Interpolation.swingOut.apply(progress);

        float startY = LOGIC_HEIGHT;
        float endY = -40 * scale;
        // With startY 720 and endY -40, an eased value of 0.5 gives 720 + (-760)·0.5 = 340, and 1
        // gives -40.
        dropY = startY + (endY - startY) * easedProgress;

        // Once the drop has finished, the board is pinned to its end position, so the ease is no
        // longer applied.
        if (boardDropped) {
            dropY = endY;
        }

        float imageWidth = overlay.getWidth();
        float imageHeight = overlay.getHeight();
        // Height that keeps the overlay's aspect ratio at full logical width, e.g. a 1000x500
        // image gives 1280/2 = 640, capped at 720; it sizes the layout fractions, while the board
        // itself is drawn at its texture height.
        float drawHeight = LOGIC_WIDTH / (imageWidth / imageHeight);
        if (drawHeight > LOGIC_HEIGHT) {
            drawHeight = LOGIC_HEIGHT;
        }

        boardDrawWidth = imageWidth * scale;
        boardDrawHeight = drawHeight;

        // Centres the board horizontally in the 1280-wide space.
        float drawX = (LOGIC_WIDTH - imageWidth * scale) / 2;
        float drawY = dropY;

        boardDrawX = drawX * scale;
        boardDrawY = drawY * scale;
        unitboardX = drawX;
        unitboardY = drawY;

        starHeight = dropY + drawHeight * 0.45f;

        batch.draw(overlay, drawX, dropY, imageWidth * scale, imageHeight * scale);
        float starsW = starsEmpty.getWidth() * scale * starScale;
        float starsH = starsEmpty.getHeight() * scale * starScale;
        // Empty-star frame drawn every frame; drawStars later draws the filled textures on exactly
        // the same rectangle.
        batch.draw(starsEmpty, unitboardX + boardDrawWidth * 0.665f, unitboardY + boardDrawHeight * 0.45f, starsW, starsH);

        // Set only after this frame's draw, so the buttons start moving on the frame after the
        // drop ends.
        if (progress >= 1f) {
            boardDropped = true;
        }
    }

    /**
     * Counts the displayed score up from 0 to finalScore over about scoreDuration seconds, then
     * keeps drawing the final number.
     */
    private void drawScoreCalculation(float delta) {
        if (!buttonsDropped) return;

        font.getData().setScale(scale * 2f);

        if (!scoreDrawn) {
            scoreTimer += delta;

            // Count up so the final score is reached after scoreDuration
            if (currentScore < finalScore) {
                // The floor keeps the division finite once the timer passes the duration, which
                // makes the step large enough to finish at once.
                float remainingTime = Math.max(scoreDuration - scoreTimer, 0.001f);
                int remainingScore = finalScore - currentScore;

                // Spreads what is left over the time left, e.g. 1000 points with 0.984 s left and
                // a 0.016 s frame gives 16; at least 1 per frame, so the count always ends.
                int increment = Math.max(1, (int) (remainingScore * delta / remainingTime));

                currentScore += increment;

                // Clamps the overshoot from the last step so the final number is exact.
                if (currentScore > finalScore) currentScore = finalScore;
            }

            // A finalScore of 0 or less finishes on the first frame, with 0 shown.
            if (currentScore >= finalScore) {
                scoreDrawn = true;
            }
        }

        String scoreText = "" + currentScore;

        font.getData().setScale(0.315f * scale);

        TextLayout layout = new TextLayout(scoreText, font);
        layout.setAlignment(Align.bottomLeft);

        // Score text is placed at fixed fractions of the board and rotated 4 degrees about its
        // bottom-left corner.
        float boardBaseX = unitboardX + boardDrawWidth * 0.42f;
        float boardBaseY = unitboardY + boardDrawHeight * 0.645f;

        Affine2 affine = new Affine2();
        affine.translate(boardBaseX, boardBaseY);
        affine.rotate(4f);

        batch.drawText(layout, affine);
    }

    /**
     * Reveals up to stars filled-star textures one per interval; a stars value of 0 marks the
     * stage done immediately.
     */
    private void drawStars(float delta) {
        if (!scoreDrawn) return;

        Texture[] starTextures = {
                internal.getEntry("1star", Texture.class),
                internal.getEntry("2star", Texture.class),
                internal.getEntry("3star", Texture.class)
        };

        if (!starDrawn) {
            starTimer += delta;
        }

        // E.g. stars 3 and starTimer 1.2 gives (int)2.4 = 2 stars shown; the min keeps it from
        // passing the earned count, and the timer stops once starDrawn is set.
        int starIndexToShow = Math.min((int) (starTimer / starInterval), stars);

        if (starIndexToShow >= stars) {
            starDrawn = true;
        }

        float starsW = starsEmpty.getWidth() * scale * starScale;
        float starsH = starsEmpty.getHeight() * scale * starScale;

        // All textures share one rectangle, so each later texture is drawn over the earlier ones.
        for (int i = 0; i < starIndexToShow; i++) {
            batch.draw(starTextures[i], unitboardX + boardDrawWidth * 0.665f, unitboardY + boardDrawHeight * 0.45f, starsW, starsH);
        }
    }

    /**
     * Slides the replay button from y 820, above the visible area, down to its place, and once
     * every stage has finished it handles hover and click for it.
     */
    private void drawReplayButton(float delta) {
        if(!boardDropped) return;

        buttonAnimationTimer += delta;
        float progress = Math.min(buttonAnimationTimer / buttonAnimationDuration, 1f);

        float easedProgress = Interpolation.sine.apply(progress);
        // Target is a fixed fraction of the board height measured from the board's resting bottom.
        float targetY = unitboardY + boardDrawHeight * 0.335f;
        float startY = 820;
        float currentY = startY + (targetY - startY) * easedProgress;


        if (buttonsDropped) {
            currentY = targetY;
        }


        float reapplyW = reapply.getWidth() * scale;
        float reapplyH = reapply.getHeight() * scale;
        float reapplyX = unitboardX + boardDrawWidth * 0.15f;

        if (buttonsDropped && scoreDrawn && starDrawn) {
            // Converts window pixels, with y pointing down and letterbox bars, into logical
            // coordinates to compare with the button rectangle.
            Vector3 mousePos = viewport.unproject(new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0));
            boolean isHovering = mousePos.x >= reapplyX && mousePos.x <= reapplyX + reapplyW &&
                    mousePos.y >= currentY && mousePos.y <= currentY + reapplyH;

            // On hover the button is drawn 10% larger, offset by half the extra size so it grows
            // around its centre.
            if (isHovering) {
                float scaledW = reapplyW * 1.1f;
                float scaledH = reapplyH * 1.1f;
                batch.draw(reapply,
                        reapplyX - (scaledW - reapplyW) / 2,
                        currentY - (scaledH - reapplyH) / 2,
                        scaledW,
                        scaledH);

                if (!hoverSound.isPlaying() && !nextHovering) {
                    hoverSound.play();
                    nextHovering = true;
                }

                // Clicks count only when a listener is set and no fade is already running, so a
                // second click during the fade is ignored; the actual exit waits for the
                // transition in render.
                if (Gdx.input.isButtonJustPressed(Input.Buttons.LEFT)) {
                    if (listener != null && !fadingOut) {
                        if(!click.isPlaying() && !exited) {
                            click.play();
                        }
                        bgm.pause();
                        exited = true;
                        fadingOut = true;
                        nextPressed = true;
                    }
                }
            } else {
                nextHovering = false;
                batch.draw(reapply, reapplyX, currentY, reapplyW, reapplyH);
            }
        } else {
            nextHovering = false;
            batch.draw(reapply, reapplyX, currentY, reapplyW, reapplyH);
        }

        // Set after drawing, so drawGoHomeButton in the same frame still pins itself to its target
        // using this flag.
        if (progress >= 1f) {
            buttonsDropped = true;
        }
    }


    /**
     * Raises the home button from y -100 up to a spot just below the replay button's target, using
     * the same timer and ease so both arrive together.
     */
    private void drawGoHomeButton(float delta) {
        if(!boardDropped) return;

        float progress = Math.min(buttonAnimationTimer / buttonAnimationDuration, 1f);
        float easedProgress = Interpolation.sine.apply(progress);

        // Sits one replay-button height plus 10 units below it, e.g. 110 units lower for a
        // 100-unit-tall button.
        float targetY = unitboardY + boardDrawHeight * 0.335f - reapply.getHeight() * scale - 10 * scale;
        float startY = -100f;
        float currentY = startY + (targetY - startY) * easedProgress;

        if (buttonsDropped) {
            currentY = targetY;
        }

        float goHomeW = goHome.getWidth() * scale;
        float goHomeH = goHome.getHeight() * scale;
        float goHomeX = unitboardX + boardDrawWidth * 0.15f;

        if (buttonsDropped && scoreDrawn && starDrawn) {
            Vector3 mousePos = viewport.unproject(new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0));
            boolean isHovering = mousePos.x >= goHomeX && mousePos.x <= goHomeX + goHomeW &&
                    mousePos.y >= currentY && mousePos.y <= currentY + goHomeH;

            if (isHovering) {
                float scaledW = goHomeW * 1.1f;
                float scaledH = goHomeH * 1.1f;
                batch.draw(goHome,
                        goHomeX - (scaledW - goHomeW) / 2,
                        currentY - (scaledH - goHomeH) / 2,
                        scaledW,
                        scaledH);
                if (!hoverSound.isPlaying() && !homeHovering) {
                    hoverSound.play();
                    homeHovering = true;
                }

                if (Gdx.input.isButtonJustPressed(Input.Buttons.LEFT)) {
                    if (listener != null && !fadingOut) {
                        if(!click.isPlaying() && !exited) {
                            click.play();
                        }
                        bgm.pause();
                        exited = true;
                        fadingOut = true;
                        homePressed = true;

                    }
                }
            } else {
                homeHovering = false;
                batch.draw(goHome, goHomeX, currentY, goHomeW, goHomeH);
            }
        } else {
            batch.draw(goHome, goHomeX, currentY, goHomeW, goHomeH);
        }
    }

    /**
     * The banner appears only for a strictly new record and only after the stars have finished.
     */
    private void drawNewHighscore(float delta) {
        if(newHighscore && scoreDrawn && starDrawn) {
            float boardBaseX = unitboardX + boardDrawWidth * 0.63f;
            float boardBaseY = unitboardY + boardDrawHeight * 0.79f;

            Texture banner = internal.getEntry("newhighscore", Texture.class);
            float w = banner.getWidth() * scale;
            float h = banner.getHeight() * scale;
            batch.draw(banner, boardBaseX, boardBaseY, w, h);

        }
    }

    /**
     * Shows highscore, which is the new score when it beat the stored one and the previous best
     * otherwise, in a smaller font on the same 4-degree tilt as the score.
     */
    private void drawHistoricHighscore(float delta) {
        if(scoreDrawn && starDrawn) {

            String scoreText = "" + highscore;

            font.getData().setScale(0.1f * scale);

            TextLayout layout = new TextLayout(scoreText, font);
            layout.setAlignment(Align.bottomLeft);

            float boardBaseX = unitboardX + boardDrawWidth * 0.77f;
            float boardBaseY = unitboardY + boardDrawHeight * 0.628f;

            Affine2 affine = new Affine2();
            affine.translate(boardBaseX, boardBaseY);
            affine.rotate(4f);

            batch.drawText(layout, affine);
        }
    }

    @Override
    public void resize(int width, int height) {
        // Recentres the camera after the viewport update so the logical area stays centred in the
        // new window size.
        viewport.update(width, height, true);
        camera.position.set(LOGIC_WIDTH / 2f, LOGIC_HEIGHT / 2f, 0);
        camera.update();
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
    }

    /**
     * Releases the asset directory and background music; constants is dropped along with them.
     */
    @Override
    public void dispose() {
        System.out.println("WinScene disposed");
        internal.unloadAssets();
        internal.dispose();
        bgm.dispose();
        constants = null;
    }

    public void setScreenListener(ScreenListener listener) {
        this.listener = listener;
    }

    /**
     * Touches are not consumed here; clicks are read through Gdx.input polling in the button draw
     * methods.
     */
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
        // Key and other pointer events are reported as handled and otherwise ignored.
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
    public boolean mouseMoved(int screenX, int screenY) {
        return true;
    }

    @Override
    public boolean scrolled(float dx, float dy) {
        return true;
    }

    /**
     * Delegates to the LevelController this screen was built with.
     */
    public int getLevelNum() {
        return levelController.getLevelNum();

    }


}
