package edu.nornedor.cis3152.goneastray.level;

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

import edu.nornedor.cis3152.goneastray.AudioController;
import edu.nornedor.cis3152.goneastray.LevelButton;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.util.Controllers;
import edu.nornedor.gdiac.util.ScreenListener;
import edu.nornedor.gdiac.util.XBoxController;

/**
 * Ending panel shown after level 24. Like a storyboard it types its line out one character at a
 * time, then hands control back through EXIT_CREDITS, which opens the credits. It also leaves when
 * the skip button is clicked and released, or when the controller's A button is pressed.
 */
public class EndScene implements Screen, InputProcessor {
    /** Exit code that opens the credits */
    public static final int EXIT_CREDITS = 22;
    /** Ending text; the trailing spaces keep it on screen a moment after typing ends */
    private static final String END_TEXT = "Your escape pod is repaired.\n     Laika takes flight for home!              ";

    private AssetDirectory internal;
    private OrthographicCamera camera;
    private SpriteBatch batch;
    private Affine2 affine;
    private ScreenListener listener;
    private boolean active;
    private int width;
    private int height;
    /** JSON value for the constants */
    private JsonValue constants;
    private float scale;
    /** 1 while the skip button is pressed, 2 once it is released */
    private int pressSkip;

    private Texture skipTexture;
    private Texture selectedTexture;
    private LevelButton skipButton;
    private StringBuilder typing;
    private BitmapFont font;
    private boolean finish;
    private float typeTime;
    private int index;
    private float typeDelay;
    /** Controller timer */
    private int xboxuitimer = 10;
    private XBoxController xbox;

    public EndScene(SpriteBatch batch) {
        internal = new AssetDirectory("storyboard/board.json");
        internal.loadAssets();
        internal.finishLoading();
        constants = internal.getEntry("constants", JsonValue.class);
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        typeTime = 0f;
        index = 0;
        typeDelay = 0.05f;
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("shared/font.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.size = (int) (36 * scale);
        font = generator.generateFont(parameter);
        generator.dispose();
        finish = false;
        typing = new StringBuilder();
        this.batch = batch;
        pressSkip = 0;
        skipTexture = new Texture("storyboard/skip.png");
        selectedTexture = new Texture("storyboard/skip-hover.png");
        skipButton = new LevelButton(1, width - width / 8, height / 15, skipTexture, selectedTexture, skipTexture);
        Gdx.input.setInputProcessor(this);
        affine = new Affine2();
        active = true;
        AudioController.getInstance().playMenuMusic();
        Array<XBoxController> controllers = Controllers.get().getXBoxControllers();
        xbox = controllers.size > 0 ? controllers.get(0) : null;
    }

    public void setScreenListener(ScreenListener listener) {
        this.listener = listener;
    }

    /** Whether the skip button hit box contains the screen point (y pointing up) */
    private boolean onSkip(int screenX, int screenY) {
        float s = constants.getFloat("button.scale") * scale;
        Texture t = internal.getEntry("skipButton", Texture.class);
        return screenX >= skipButton.posX && screenX <= skipButton.posX + t.getWidth() * s &&
                screenY >= skipButton.posY && screenY <= skipButton.posY + t.getHeight() * s;
    }

    private void update(float delta) {
        boolean hovered = onSkip(Gdx.input.getX(), Gdx.graphics.getHeight() - Gdx.input.getY());
        skipButton.texture = hovered ? skipButton.selectedTexture : skipButton.defaultTexture;
        if (xbox != null) {
            if (xboxuitimer > 0) {
                xboxuitimer--;
            }
            if (xbox.getA() && xboxuitimer == 0) {
                pressSkip = 2;
            }
        }
        if (!finish) {
            typeTime += delta;
            while (typeTime > typeDelay && index < END_TEXT.length()) {
                typing.append(END_TEXT.charAt(index++));
                typeTime -= typeDelay;
            }
            finish = index >= END_TEXT.length();
        }
    }

    @Override
    public void render(float delta) {
        if (!active) {
            return;
        }
        update(delta);
        ScreenUtils.clear(Color.BLACK);
        batch.begin(camera);
        batch.setColor(Color.WHITE);
        batch.draw(internal.getEntry("screen4", Texture.class), 0, 0, width, height);
        float ns = constants.getFloat("button.scale") * scale;
        SpriteBatch.computeTransform(affine, 0, 0, skipButton.posX, skipButton.posY, 0, ns, ns);
        skipButton.draw(batch, affine);
        font.draw(batch, typing.toString(), width / 4.5f, height / 2f);
        batch.end();

        if ((pressSkip == 2 || finish) && listener != null) {
            listener.exitScreen(this, EXIT_CREDITS);
        }
    }

    @Override
    public void resize(int width, int height) {
        scale = height / constants.getFloat("height");
        this.width = width;
        this.height = height;
        if (camera == null) {
            camera = new OrthographicCamera(width, height);
        }
        camera.setToOrtho(false, width, height);
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if (pressSkip != 2 && onSkip(screenX, height - screenY)) {
            pressSkip = 1;
        }
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (pressSkip == 1) {
            pressSkip = 2;
        }
        return false;
    }

    @Override
    public void show() { active = true; }

    @Override
    public void hide() { active = false; }

    @Override
    public void dispose() {
        internal.unloadAssets();
        internal.dispose();
        font.dispose();
        skipTexture.dispose();
        selectedTexture.dispose();
    }

    @Override
    public void pause() { }

    @Override
    public void resume() { }

    @Override
    public boolean keyDown(int keycode) { return false; }

    @Override
    public boolean keyUp(int keycode) { return false; }

    @Override
    public boolean keyTyped(char character) { return false; }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) { return false; }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) { return false; }

    @Override
    public boolean mouseMoved(int screenX, int screenY) { return false; }

    @Override
    public boolean scrolled(float amountX, float amountY) { return false; }
}
