package edu.nornedor.cis3152.physics.overlays;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.cis3152.physics.GDXRoot;
import edu.nornedor.cis3152.physics.controllers.MusicController;
import edu.nornedor.cis3152.physics.controllers.SaveManager;
import edu.nornedor.cis3152.physics.controllers.ScreenListener;
import edu.nornedor.cis3152.physics.controllers.SoundFXController;
import edu.nornedor.cis3152.physics.controllers.StarManager;
import edu.nornedor.cis3152.physics.models.Container;
import edu.nornedor.cis3152.physics.models.ScoreKeeper;
import edu.nornedor.cis3152.physics.ui.Button;
import edu.nornedor.cis3152.physics.ui.Tween;
import edu.nornedor.cis3152.physics.ui.UIUtils;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.graphics.TextLayout;

/**
 * GameoverOverlay is one of the overlays displayed when a level is completed (won) or
 * lost.
 *
 * It displays a score card with stats about completion time and other player performance stats.
 * If the level was completed, the overlay also saves the score and unlocks the next level.
 */
public class GameoverOverlay implements InputProcessor {
    /**
     * Listener that exits the screen
     */
    private ScreenListener screenListener;
    // BUTTONS
    private Button nextLevelButton;
    private Button retryButton;
    private Button levelSelectionButton;
    // The GameScene that launched this menu
    private Screen gameScreen;
    /** Reference to the game camera */
    private OrthographicCamera camera;
    // FONTS
    private BitmapFont normalFont;
    private BitmapFont boldFont;
    private BitmapFont highScoreFont;
    // TEXT ELEMENTS
    private TextLayout scoreText;
    private TextLayout highScoreText;
    private TextLayout timeText;
    private TextLayout itemsText;
    private TextLayout streakText;
    private TextLayout crashText;
    // COLORS
    private final Color orangeColor = new Color(0.929f, 0.62f, 0.329f, 1);
    private final Color greenColor = new Color(0.502f, 0.671f, 0.486f, 1);
    private final Color redColor = new Color(0.96f, 0.36f, 0.32f, 1);
    private final Color grayColor = new Color(.5f, .5f, .5f, 1);
    private final Color loseTintColor = new Color(0.482f, 0.416f, 0.627f, 0.5f);
    private final Color winTintColor = new Color(0.4745098f, 0.38431373f, 0.2509804f, 0.5f);
    // RENDERING
    private Texture tintTex;
    private Texture backgroundTex;

    private Texture timesUpBanner;
    private Texture timesUpKai;
    private float bannerTimer = 0f;
    private boolean showBanner;
    private static final float BANNER_DURATION = 4f;

    private boolean won;
    // SCORE
    private int score;

    private final float transitionTime = 1.0f;
    private float transitionTimer = 0f;

    /**
     * Builds the whole score card once, so every stat shown is fixed from the ScoreKeeper at the
     * moment the overlay is created. Constructing it also takes over input, replacing whatever
     * processor was active.
     */
    public GameoverOverlay(Screen gs, AssetDirectory directory,
                            ScreenListener listener,
                           OrthographicCamera camera) {
        gameScreen = gs;
        screenListener = listener;
        this.camera = camera;
        Gdx.input.setInputProcessor(this);

        timesUpBanner = directory.getEntry("timeUpBanner", Texture.class);
        timesUpKai = directory.getEntry("timeUpKai", Texture.class);

        // LOAD CORE INFO
        Container container = Container.getInstance();
        ScoreKeeper score = container.scoreKeeper;
        this.score = score.calculateFinalScore();
        won = score.didWin();

        showBanner = !won;

        // Unlocking and saving happen before the high score is read below, so a winning run that
        // beats the old best is already shown as "BEST".
        if (won) {
            // Unlocks the level one past the current one; nothing here caps that number.
            SaveManager.getInstance().unlockLevel(listener.getCurrentLevel() + 1);
            SaveManager.getInstance().saveScore(listener.getCurrentLevel(), this.score);
        }

        final int levelNum = listener.getCurrentLevel();
        int highScore = SaveManager.getInstance().getHighScore(levelNum);
        Color scoreColor;
        if (won) scoreColor = orangeColor;
        else scoreColor = grayColor;

        // LOAD FONTS
        normalFont = directory.getEntry("baloo", BitmapFont.class);
        boldFont = directory.getEntry("upheaval", BitmapFont.class);
        highScoreFont = directory.getEntry("baloo-20", BitmapFont.class);

        // SET UP SCORE TEXT
        scoreText = new TextLayout();
        scoreText.setFont(boldFont);
        if (won) scoreText.setColor(greenColor);
        else scoreText.setColor(grayColor);
        // Every stat uses the same alignment, so the numbers line up on the card at the x
        // positions used in draw.
        scoreText.setAlignment(16);
        // Zero-padded to four digits, e.g. 37 shows as "0037"; scores of 10000 or more just widen
        // the text.
        scoreText.setText(String.format("%04d", this.score));
        scoreText.layout();

        // SET UP HIGH SCORE TEXT
        highScoreText = new TextLayout();
        highScoreText.setFont(highScoreFont);
        highScoreText.setColor(scoreColor);
        highScoreText.setAlignment(16);
        highScoreText.setText("BEST: " + highScore);
        highScoreText.layout();

        // SET UP TIME TEXT
        JsonValue constants = directory.getEntry("constants", JsonValue.class);
        // Expects a "levels" entry holding "level<N>" with a "timeLimit"; if either key is absent,
        // get returns null and the next line throws.
        JsonValue debug = constants.get("levels").get("level" + levelNum);
        float totalTime = debug.getFloat("timeLimit");
        timeText = new TextLayout();
        timeText.setFont(normalFont);
        timeText.setColor(scoreColor);
        timeText.setAlignment(16);
        // Elapsed time is the limit minus the time left, e.g. a 90s limit with 12.5s left shows
        // "77.5s".
        timeText.setText(String.format("%.1fs", totalTime - score.getTimeLeft()));
        timeText.layout();

        // SET UP ITEMS TEXT
        itemsText = new TextLayout();
        itemsText.setFont(normalFont);
        if (won) itemsText.setColor(greenColor);
        else itemsText.setColor(redColor);
        itemsText.setAlignment(16);
        itemsText.setText(score.getItemCount() + "/" +
            container.groceryCollection.getTotalGroceries());
        itemsText.layout();

        // SET UP STREAK TEXT
        streakText = new TextLayout();
        streakText.setFont(normalFont);
        streakText.setColor(scoreColor);
        streakText.setAlignment(16);
        streakText.setText(String.format("%.1fs", score.getBestStreak()));
        streakText.layout();

        // SET UP CRASH TEXT
        crashText = new TextLayout();
        crashText.setFont(normalFont);
        crashText.setColor(redColor);
        crashText.setAlignment(16);
        crashText.setText("" + score.getCrashCount());
        crashText.layout();


        // RENDERING BACKGROUND COLOR
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        if (won) pixmap.setColor(winTintColor);
        else pixmap.setColor(loseTintColor);
        pixmap.fill();
        tintTex = new Texture(pixmap);
        // The pixmap is freed once uploaded; tintTex is the only texture this overlay creates, so
        // it is the only one dispose frees.
        pixmap.dispose();

        // RENDERING BACKGROUND SPRITE
        if (!won) backgroundTex = directory.getEntry("lose", Texture.class);
        else {
            int stars = StarManager.getInstance().getStarCount(listener.getCurrentLevel(), this.score, true);
            // The win art is chosen per star count, so the asset directory needs a "win<N>" entry
            // for every count StarManager can return.
            backgroundTex = directory.getEntry("win" + stars, Texture.class);
        }

        // BUTTON TEXTURES
        Texture levelSelectionTex;
        Texture retryTex;

        if (won) {
            levelSelectionTex = directory.getEntry("winLevelsButton", Texture.class);
            retryTex = directory.getEntry("winRestartButton", Texture.class);
        } else {
            levelSelectionTex = directory.getEntry("loseLevelsButton", Texture.class);
            retryTex = directory.getEntry("loseRestartButton", Texture.class);
        }

        Vector3 pos = camera.position;
        // PLACE BUTTONS!!

        int height = levelSelectionTex.getHeight(); // Just use the level button dimensions
        int width = levelSelectionTex.getWidth();
        // Negative padding stacks each further button 88 units lower, e.g. with a reference Y of 0
        // the three rows sit at 0, -88 and -176.
        int UI_Y_PADDING = -88;

        // Place relative to the camera position
        float UI_Reference_X = pos.x + 300;
        float UI_Reference_Y = -85 + pos.y;


        // actual buttons placement (three buttons for winning, and two buttons for losing) (not including "next level")
        if (won) {
            // place "next level" button
            Texture nextLevelTex = directory.getEntry("winNextButton", Texture.class);
            nextLevelButton = new Button(UI_Reference_X, UI_Reference_Y + UI_Y_PADDING * 2, width, height, 0, nextLevelTex, null);

            retryButton = new Button(UI_Reference_X, UI_Reference_Y + UI_Y_PADDING, width, height, 0, retryTex, null);
            levelSelectionButton = new Button(UI_Reference_X, UI_Reference_Y, width, height, 0, levelSelectionTex, null);
        } else {
            // buttons placements for losing
            nextLevelButton = new Button(UI_Reference_X, UI_Reference_Y, 0, 0, 0, null, null);
            retryButton = new Button(UI_Reference_X, UI_Reference_Y + UI_Y_PADDING * 2, width, height, 0, retryTex, null);
            levelSelectionButton = new Button(UI_Reference_X, UI_Reference_Y + UI_Y_PADDING, width, height, 0, levelSelectionTex, null);
        }
    }

    /**
     * Turns whole seconds into m:ss, e.g. 125 gives "2:05".
     */
    private String formatTime(int seconds) {
        int sec = seconds % 60;
        int min = seconds / 60;
        return String.format("%d:%02d", min, sec);

    }

    /**
     * Plays the time-up banner first on a loss; the score card only starts its slide-in once the
     * banner is over.
     */
    public void draw(SpriteBatch batch, float delta) {
        float worldWidth = Gdx.graphics.getWidth();
        float worldHeight = Gdx.graphics.getHeight();

        Vector3 pos = camera.position;


        batch.setTexture(null);
        batch.setColor(Color.WHITE);

        //IF the sign is still alive.
        if(showBanner) {
            bannerTimer += delta;

            // The last second of the banner fades alpha from 1 down to 0, e.g. at 3.5s the alpha
            // is 0.5.
            if (bannerTimer > BANNER_DURATION - 1f) {
                float fade = 1f - (bannerTimer - (BANNER_DURATION - 1f));
                batch.setColor(1f, 1f, 1f, fade);
            } else {
                batch.setColor(1f, 1f, 1f, 1f);
            }

            float bannerX = pos.x - timesUpBanner.getWidth() / 2f ;
            float bannerY = pos.y - timesUpBanner.getHeight() / 2f;

            batch.draw(timesUpBanner, bannerX, bannerY);

            // The character starts just off the left edge and ends just off the right, moving
            // across in step with the banner's four seconds.
            float startX = pos.x - worldWidth / 2f - timesUpKai.getWidth();
            float endX = startX + worldWidth + timesUpKai.getWidth();

            float t = bannerTimer / BANNER_DURATION;
            float kaiX = Tween.lerp(startX, endX, t);

            float kaiY = bannerY + (timesUpBanner.getHeight() - timesUpKai.getHeight()) / 2f;

            batch.draw(timesUpKai, kaiX, kaiY);

            // Once the banner ends it is never shown again; the next frame goes to the card branch
            // with transitionTimer still at 0.
            if (bannerTimer >= BANNER_DURATION) {
                showBanner = false;
                bannerTimer = 0f;
            }

            batch.setColor(1f, 1f, 1f, 1f);

        } else {

            // BACKGROUND
            batch.draw(
                tintTex,
                pos.x - worldWidth / 2f,
                pos.y - worldHeight / 2f,
                worldWidth,
                worldHeight
            );

            float offset = backgroundTex.getHeight();
            float targetY = 0f;
            float curveAmount = 0f;

            if(transitionTimer < transitionTime) {
                transitionTimer += delta;
                float t = transitionTimer / transitionTime;
                // Eases the slide offset from the texture height down to 0 over one second; the
                // card background and all text move together by this amount.
                curveAmount = Tween.cubicOut(offset, targetY, t);
            }

            batch.draw(
                backgroundTex,
                pos.x - backgroundTex.getWidth() / 2f,
                pos.y + 360 - backgroundTex.getHeight() + curveAmount
            );

            // BUTTONS
            batch.setTexture(null);

            // Buttons only show once the slide is done, though they can still be hovered and
            // pressed before then.
            if(transitionTimer >= transitionTime) {
                levelSelectionButton.draw(batch);
                retryButton.draw(batch);
                nextLevelButton.draw(batch);
            }

            // TEXT
            batch.drawText(scoreText, pos.x + 230, pos.y - 180 + curveAmount);
            batch.drawText(highScoreText, pos.x + 230, pos.y - 140 + curveAmount);

            int dx = (int) (pos.x + 230);
            int dy = (int) (pos.y + 125 + curveAmount);
            int y_pad = -57;
            batch.drawText(itemsText, dx, dy);
            batch.drawText(timeText, dx, dy + y_pad);
            batch.drawText(streakText, dx, dy + y_pad * 2);
            batch.drawText(crashText, dx, dy + y_pad * 3);
            batch.setColor(Color.WHITE);
            // Menu music waits for any sound effect to finish; the check runs on every frame the
            // card is drawn.
            if (!SoundFXController.getInstance().isPlaying()) {
                MusicController.getInstance().playMenu();
            }
        }
    }

    /**
     * Disposes of all the resources used by this overlay
     */
    public void dispose() {
        // The asset-directory textures are left alone because the directory owns them.
        tintTex.dispose();

        // Deactivate input processor
        Gdx.input.setInputProcessor(null);
    }

    /**
     * Notify this controller that a key has been pressed.
     * Does nothing.
     *
     * @param keycode The key pressed
     * @return Whether to hand on the key press
     */
    public boolean keyDown(int keycode) {
        return false;
    }

    /**
     * Notify this controller that a key has been released.
     * Does nothing.
     *
     * @param keycode The key released
     * @return Whether to hand on the key release
     */
    public boolean keyUp(int keycode) {
        return false;
    }

    /**
     * Notify this controller that a key has been typed.
     * Does nothing.
     *
     * @param character The character typed
     * @return Whether to hand on the key typed
     */
    public boolean keyTyped(char character) {
        return false;
    }

    /**
     * Notify this controller of a mouse press.
     *
     * The controller checks if any of the buttons where pressed.
     *
     * @param screenX The x-coordinate where the press occurred
     * @param screenY The y-coordinate where the press occurred
     * @param button  ID of the button (0 is the left mouse button)
     * @return Whether the event was handled.
     */
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // The first pressed button wins and the handler returns, so no other button is checked in
        // the same press.
        if (levelSelectionButton.checkPress()) {
            // Return to the level selection with the current number of page
            screenListener.exitScreen(gameScreen, GDXRoot.ScreenCode.Level, (screenListener.getCurrentLevel() + 4) / 5);
            return true;
        }

        // On a loss this button has zero size, so a press here is expected to fail.
        if (nextLevelButton.checkPress()) {
            // Try to get the next level (aka increment by one)
            int nextLevelNumber = Math.min(15, screenListener.getCurrentLevel() + 1);
            screenListener.exitScreen(gameScreen, GDXRoot.ScreenCode.Game, nextLevelNumber);
            return true;
        }

        if (retryButton.checkPress()) {
            // Restart the current level
            screenListener.exitScreen(gameScreen, GDXRoot.ScreenCode.Game, screenListener.getCurrentLevel());
            return true;
        }

        return false;
    }

    /**
     * Notify this controller that a mouse button has been released.
     * Does nothing.
     *
     * @param screenX The x-coordinate where the press occurred
     * @param screenY The y-coordinate where the press occurred
     * @param button  ID of the button that has been released (0 is the left mouse button)
     * @return Whether the event was handled.
     */
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    /**
     * Called when a touch is cancelled.
     * Does nothing.
     *
     * @param screenX The x coordinate
     * @param screenY The y coordinate
     * @param pointer The pointer for the event.
     * @param button
     *            The button
     * @return whether the input was processed
     */
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    /**
     * Called when a finger or the mouse was dragged.
     * Does nothing.
     *
     * @param screenX The x-coordinate of the event
     * @param screenY The y-coordinate of the event
     * @param pointer The button or touch finger number
     * @return whether the input was processed
     */
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    /**
     * Called when the mouse was moved without any buttons being pressed.
     *
     * Checks if the mouse was over any button and sets its hover color if that is the case.
     *
     * @param screenX The x-coordinate of the event
     * @param screenY The y-coordinate of the event
     * @return whether the input was processed
     */
    public boolean mouseMoved(int screenX, int screenY) {
        // Turns screen pixels into world coordinates, then shifts by the camera so hovering
        // matches the camera-relative button positions.
        Vector2 mousePos = UIUtils.mouseToWorld(screenX, screenY, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // Add camera position to screen position (since the camera is not positioned at the center of the world)
        Vector2 camPosition = new Vector2(camera.position.x, camera.position.y);
        mousePos.add(camPosition);

        levelSelectionButton.checkHovered(mousePos.x, mousePos.y);
        nextLevelButton.checkHovered(mousePos.x, mousePos.y);
        retryButton.checkHovered(mousePos.x, mousePos.y);
        // Returns false so the move still reaches any other processor.
        return false;
    }

    /**
     * Called when the mouse wheel was scrolled.
     *
     * Does nothing.
     *
     * @param amountX the horizontal scroll amount, negative or positive depending on the direction the wheel was scrolled.
     * @param amountY the vertical scroll amount, negative or positive depending on the direction the wheel was scrolled.
     * @return whether the input was processed.
     */
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }
}
