/*
 * Shows one storyboard panel: a background picked by sceneNum, a skip button, and fullText typed
 * out a few characters per frame. The constructor loads the constants and images from board.json
 * and calls resize to get scale before it sizes the font. It also makes the scene the input
 * processor and picks the first controller. Each render frame runs update (hover highlight and
 * controller skip), then updateTyping, then draws. The mouse skip goes through pressSkip in steps:
 * touchDown sets 1, touchUp sets 2. Once the skip is ready or the typing is done, render asks the
 * listener to exit with NEXT_SCENE.
 */
package edu.nornedor.cis3152.goneastray;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ScreenUtils;

import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.util.Controllers;
import edu.nornedor.gdiac.util.ScreenListener;
import edu.nornedor.gdiac.util.XBoxController;

public class StoryBoardScene implements Screen, InputProcessor {

    /**
     * Loaded and finished in the constructor; it holds the constants, the screen1 to screen4
     * backgrounds and the skipButton texture used for hit tests, and dispose unloads it.
     */
    private AssetDirectory internal;
    private AssetDirectory assets;
    /** Camera for viewport */
    private OrthographicCamera camera;
    /** SpriteBatch for drawing */
    private SpriteBatch batch;
    /** Affine for displays */
    private Affine2 affine;
    /** Listener for ExitScreen */
    private ScreenListener listener;
    /** Whether the screen is active */
    private boolean active;
    /** The width and height of the screen */
    private int width;
    private int height;
    /** JSON value for the constants */
    JsonValue constants;
    /** Now scale */
    private float scale;
    /** Whether the user wants to skip the board */
    private int pressSkip;

    /** Whether the skip button has been pressed and released */
    public boolean isReady() {
        // touchUp sets 2 after a press that began on the button, and update sets it straight from
        // the controller A button; 1 only means a press has not yet been released.
        return pressSkip == 2;
    }

    /** Skip button */
    private Texture skipTexture;
    private Texture selectedTexture;
    private LevelButton skipButton;
    /** String, StringBuilder, and font for typing */
    private String fullText;
    private StringBuilder typing;
    private FreeTypeFontGenerator generator;
    private BitmapFont font;
    /**
     * Set by updateTyping once every character of fullText has been appended, and render then
     * leaves the scene just as it does for a skip.
     */
    private boolean finish;
    /**
     * Seconds not yet spent on characters; each typeDelay taken from it appends one character.
     */
    private float typeTime;
    private int index;
    private float typeDelay;
    /**
     * Values 1 to 4 choose background screen1 to screen4; any other value draws no background.
     */
    private int sceneNum;
    public static final int NEXT_SCENE = -3;

    public StoryBoardScene(String fullText, SpriteBatch batch, int sceneNum) {
        // load JSON for constants
        internal = new AssetDirectory("storyboard/board.json");
        internal.loadAssets();
        internal.finishLoading();
        constants = internal.getEntry("constants", JsonValue.class);
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // Initialize all typing variables
        typeTime = 0f;
        index = 0;
        typeDelay = 0.05f;
        generator = new FreeTypeFontGenerator(Gdx.files.internal("shared/font.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        // With the screen exactly the reference height, scale is 1 and the font is 36 px; at twice
        // that height it is 72 px.
        parameter.size = (int) (36 * scale);
        font = generator.generateFont(parameter);
        // Only this one font is generated, so the generator is released at once; the BitmapFont it
        // produced stays usable.
        generator.dispose();
        finish = false;
        typing = new StringBuilder();
        // Initialize the story board scene itself
        this.fullText = fullText;
        this.sceneNum = sceneNum;
        this.batch = batch;
        pressSkip = 0;
        skipTexture = new Texture("storyboard/skip.png");
        selectedTexture = new Texture("storyboard/skip-hover.png");
        // The position is in screen pixels from the bottom left; at 1280x720 the button sits at x
        // 1120 (1280 - 160) and y 48.
        skipButton = new LevelButton(1, width - width / 8, height / 15, skipTexture, selectedTexture, skipTexture);
        // Mouse skipping works only while this scene stays the input processor.
        Gdx.input.setInputProcessor(this);
        affine = new Affine2();
        active = true;
        AudioController.getInstance().playCreepySpace();
        // controller aspect
        Array<XBoxController> controllers = Controllers.get().getXBoxControllers();
        // The controller is chosen once, here; only the first one connected at construction is
        // used.
        if (controllers.size > 0) {
            xbox = controllers.get(0);
        } else {
            xbox = null;
        }
    }
    /** Controller timer */
    private int xboxuitimer = 10;
    /** Controller */
    private XBoxController xbox;

    @Override
    public boolean keyDown(int keycode) { return false; }

    @Override
    public boolean keyUp(int keycode) { return false; }

    @Override
    public boolean keyTyped(char character) { return false; }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Input y grows downward, but the button position is measured from the bottom, so y is
        // flipped before the test.
        screenY = height - screenY;
        // Once the skip is ready, further presses are consumed without changing state.
        if (pressSkip == 2) {
            return true;
        }
        // Scale
        float bs = constants.getFloat("button.scale") * scale;
        // Mouse in skip button
        if (screenX >= skipButton.posX && screenX <= skipButton.posX + internal.getEntry("skipButton", Texture.class).getWidth() * bs &&
                screenY >= skipButton.posY && screenY <= skipButton.posY + internal.getEntry("skipButton", Texture.class).getHeight() * bs) {
            // The hit box is the skipButton texture size times button.scale times scale, the same
            // box update uses for hovering. A press only arms the skip; the release completes it.
            pressSkip = 1;
        }
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Skip
        if (pressSkip == 1) {
            // The release may happen anywhere, as long as the press started on the button.
            pressSkip = 2;
            return false;
        }
        // A release with no armed press leaves pressSkip unchanged.
        return true;
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) { return false; }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) { return false; }

    @Override
    public boolean mouseMoved(int screenX, int screenY) { return false; }

    @Override
    public boolean scrolled(float amountX, float amountY) { return false; }

    /**
     * Update the typing string
     */
    private void updateTyping(float delta) {
        if (!finish) {
            typeTime += delta;
            // Any backlog of time is drained, so a slow frame types several characters. With delay
            // 0.05 and delta 0.16, three characters are appended and 0.01 s carries over.
            while (typeTime > typeDelay) {
                // Running out of text inside the loop sets finish, but the loop still drains the
                // remaining time.
                if (index >= fullText.length()) {
                    finish = true;
                } else {
                    typing.append(fullText.charAt(index++));
                }
                typeTime -= typeDelay;
            }
            // Catches text that ran out without the loop running this frame, such as an empty
            // fullText on the first call. It also means the frame that appends the last character
            // already counts as finished.
            if (index >= fullText.length()) {
                finish = true;
            }
        }
    }

    @Override
    public void render(float delta) {
        // A hidden scene neither advances the typing nor draws.
        if (active) {
            // Hover state and the controller skip are settled before this frame's typing and
            // drawing.
            update(delta);
            updateTyping(delta);

            ScreenUtils.clear(Color.WHITE);
            // SpriteBatch begin
            batch.begin();
            // Background for the current scene
            if (sceneNum == 1) {
                Texture texture = internal.getEntry("screen1", Texture.class);
                batch.draw(texture, 0, 0, width, height);
            } else if (sceneNum == 2) {
                Texture texture = internal.getEntry("screen2", Texture.class);
                batch.draw(texture, 0, 0, width, height);
            } else if (sceneNum == 3) {
                Texture texture = internal.getEntry("screen3", Texture.class);
                batch.draw(texture, 0, 0, width, height);
            } else if (sceneNum == 4) {
                Texture texture = internal.getEntry("screen4", Texture.class);
                batch.draw(texture, 0, 0, width, height);
            }
            // This is the same scale product that touchDown and update use, so the drawn button
            // lines up with its hit box.
            float ns = constants.getFloat("button.scale") * scale;
            SpriteBatch.computeTransform(affine, 0, 0, skipButton.posX, skipButton.posY, 0, ns, ns);
            batch.setColor(Color.WHITE);
            skipButton.draw(batch, affine);
            // The position comes from the live graphics size, not the stored width and height: x
            // at width / 4.5, baseline at half the height.
            font.draw(batch, typing.toString(), Gdx.graphics.getWidth() / 4.5f, Gdx.graphics.getHeight() / 2f);
            // SpriteBatch end
            batch.end();

            // Leave the scene once skipped or the typing is finished
            if (isReady() || finish) {
                // This is called on every active frame while the condition holds, until the
                // listener hides the scene. With no listener the scene simply keeps showing its
                // text.
                if (listener != null) {
                    listener.exitScreen(this, NEXT_SCENE);
                }
            }
        }
    }

    public void update(float delta) {
        // Scale
        int screenX = Gdx.input.getX();
        // The mouse y is flipped to a bottom-left origin to match the button position.
        int screenY = Gdx.graphics.getHeight() - Gdx.input.getY();
        float s = constants.getFloat("button.scale") * scale;
        // These locals shadow the screen fields and hold the button's size in pixels.
        float width = internal.getEntry("skipButton", Texture.class).getWidth() * s;
        float height = internal.getEntry("skipButton", Texture.class).getHeight() * s;
        // Touching skip button
        boolean isHovered = screenX >= skipButton.posX && screenX <= skipButton.posX + width &&
                screenY >= skipButton.posY && screenY <= skipButton.posY + height;
        skipButton.hoveringOver = isHovered;
        if (isHovered) {
            skipButton.texture = skipButton.selectedTexture;
        } else {
            skipButton.texture = skipButton.defaultTexture;
        }
        // Controller
        if (xbox != null) {
            // The timer starts at 10 and drops once per update, so the A button has no effect for
            // the first ten frames of the scene.
            if (xboxuitimer > 0) {
                xboxuitimer--;
            }
            // Skip Board
            if (xbox.getA() && xboxuitimer == 0) {
                // A controller skip jumps straight to ready, with no press-then-release step.
                pressSkip = 2;
            }
        }
    }

    @Override
    public void show() { active = true; }

    @Override
    public void hide() { active = false; }

    @Override
    public void dispose() {
        internal.unloadAssets();
        internal.dispose();
    }

    @Override
    public void pause() { }

    @Override
    public void resume() { }

    public void setScreenListener(ScreenListener listener) {
        this.listener = listener;
    }

    public void setSpriteBatch(SpriteBatch batch) {
        this.batch = batch;
    }

    @Override
    public void resize(int width, int height) {
        // scale is the ratio of the screen height to the design height in constants; for example,
        // 1080 / 720 gives 1.5.
        scale = height / constants.getFloat("height");
        this.width = width;
        this.height = height;
        // The first call, made from the constructor, creates the camera; later calls only resize
        // it.
        if (camera == null) {
            camera = new OrthographicCamera(width, height);
        } else {
            camera.setToOrtho(false, width, height);
        }
    }

    public int getSceneNum() { return sceneNum; }
}
