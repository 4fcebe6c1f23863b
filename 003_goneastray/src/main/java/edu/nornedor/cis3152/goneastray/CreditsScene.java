package edu.nornedor.cis3152.goneastray;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ScreenUtils;

import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.util.Controllers;
import edu.nornedor.gdiac.util.ScreenListener;
import edu.nornedor.gdiac.util.XBoxController;

public class CreditsScene implements Screen, InputProcessor {

	private AssetDirectory internal;
	private OrthographicCamera camera;
	private SpriteBatch batch;
	private Affine2 affine;
	private ScreenListener listener;
	/** Width of the screen in pixels */
	private int width;
	/** Height of the screen in pixels */
	private int height;
	/** The jsonValue of that has all the necessary constants */
	JsonValue constants;

	/** Scaling for buttons */
	private float scale;
	/** Whether or not we are "exiting" out of the credits */
	private int pressExit;

	/** Whether the credits scene is still active */
	private boolean active;

	Music backgroundMusic;

	/** Exit button, which is a LevelButton */
	private LevelButton exitButton;

	private Texture exitTexture;
	private Texture selectedTexture;

	/* Scrolling instance variables */
	private float scrollPosY;
	private float scrollSpeed;

	private Texture names;

	private Rectangle boundary;

	private Texture background;

	private XBoxController xbox;

	protected AssetDirectory directory;

	/** Exit code for exiting the starting level on loading screen */
	public static final int EXIT_START = 0;

	public boolean isQuit() {
		return pressExit == 2;
	}

	public void setScreenListener(ScreenListener listener) {
		this.listener = listener;
	}

	public CreditsScene(AssetDirectory directory, SpriteBatch batch) {
		this.batch = batch;
		AudioController.getInstance().playMenuMusic();
		this.directory = directory;
		affine = new Affine2();
		this.batch = batch;
		background = new Texture("loading/creditsBG.png");

		// The boot directory is loaded synchronously so constants and the exitButton texture are
		// ready before the first frame.
		internal = new AssetDirectory("loading/boot.json");
		internal.loadAssets();
		internal.finishLoading();

		this.constants = internal.getEntry("constants", JsonValue.class);

		// Called before the button and names texture exist; resize null-checks both so only scale,
		// size and camera are set here.
		resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		
		exitTexture = new Texture("levelmenu/exitButton.png");
		selectedTexture = new Texture("levelmenu/selectedLevelExit.png");
		exitButton = new LevelButton(1, width - (width / 5f), height / 10, exitTexture, selectedTexture, exitTexture);
		pressExit = EXIT_START;

		/* for instantiating our scroll posisition */
		scrollSpeed = 60.0f;

		names = new Texture("loading/names.png");
		// Names are clipped into a column ending 150 pixels below the top of the screen.
		boundary = new Rectangle(width / 2f - 120, 0, names.getWidth(), height - 150);
		// Scrolling starts with the image top at the bottom edge, fully hidden.
		scrollPosY = boundary.y;

		Gdx.input.setInputProcessor(this);
		active = true;

		// initializing the xbox controller inputs
		Array<XBoxController> controllers = Controllers.get().getXBoxControllers();
		if (controllers.size > 0) {
			xbox = controllers.get(0);
		} else {
			xbox = null;
		}

	}
	
	@Override
	public void dispose() {
		internal.unloadAssets();
		internal.dispose();
	}

	/**
	 * delta is unused, so scroll speed depends on frame rate: 60 * 0.01 = 0.6 pixels per frame.
	 */
	private void update(float delta) {
		// advance the scroll by a fixed step each frame
		scrollPosY += (float) (scrollSpeed * 0.01);

		int screenX = Gdx.input.getX();
		int screenY = Gdx.graphics.getHeight() - Gdx.input.getY();
		float cs = (constants.getFloat("button.scale") * scale) * 1.7f;
		exitButton.hoveringOver = screenX >= exitButton.posX
				&& screenX <= exitButton.posX + exitTexture.getWidth() * cs
				&& screenY >= exitButton.posY
				&& screenY <= exitButton.posY + exitTexture.getHeight() * cs;
		System.out.println(exitButton.posX);
		if (exitButton.hoveringOver) {
			exitButton.texture = exitButton.selectedTexture;
		} else {
			exitButton.texture = exitButton.defaultTexture;
		}

		// Once the image bottom passes the top of the boundary the scroll restarts from below.
		if (scrollPosY - names.getHeight() > boundary.y + boundary.height) {
			scrollPosY = boundary.y;
		}
		
		// The right bumper exits at once, skipping the press-then-release sequence the mouse
		// needs.
		if (xbox != null && xbox.getRBumper()) {
			pressExit = 2;
		}
	}

private void draw() {
    ScreenUtils.clear(Color.WHITE);
    batch.begin(camera);
	batch.setColor(Color.WHITE);
    batch.draw(background, 0, 0, width, height);

    // The button is drawn 1.7 times larger than the button scale constant alone gives; touchDown
    // and the hover check use the same size for its hit area.
    float bs = (constants.getFloat("button.scale") * scale) * 1.7f;
    SpriteBatch.computeTransform(affine, 0.0f, 0.0f, exitButton.posX, exitButton.posY, 0.0f, bs, bs);
    exitButton.draw(batch, affine);

    // For scrolling names
    
    int textureHeight = names.getHeight();
    
    // Calculate the top and bottom positions of the image
    float imageTopY = scrollPosY;
    float imageBottomY = scrollPosY - textureHeight;
    
    // Check if any part of the image is in the boundary region
    float visibleTop = Math.min(imageTopY, boundary.y + boundary.height);
    float visibleBottom = Math.max(imageBottomY, boundary.y);
    float visibleHeight = visibleTop - visibleBottom;
    
    if (visibleHeight > 0) {
        // Calculate the texture coordinates for the visible portion
        int regionTopY = (int)(textureHeight - (visibleTop - imageBottomY));
        int regionHeight = (int)visibleHeight;
        
        // Create a region with just the visible part
        TextureRegion clipped = new TextureRegion(names, 
            0, regionTopY, 
            names.getWidth(), regionHeight);
            
        // Draw the clipped region
        batch.draw(clipped, boundary.x, visibleBottom, boundary.width, visibleHeight);
    }

    batch.end();
}

	@Override
	public void render(float delta) {
		// The active is our pause state. If we pause, we can't move forward.
		// Technically, we should abstract this into a pause controller
		if (active) {
			update(delta);
			draw();
			// We can now check the condition of pressExit. If it is 2, we safely exit
			if (isQuit() && listener != null) {
				listener.exitScreen(this, 0);
			}
		}
	}

	@Override
	public void resize(int width, int height) {

		// 720 pixels tall is the reference height; at 1080 the scale is 1.5.
		scale = (height / (720.0f));
		this.width = width;
		this.height = height;

		// We just set the camera to the width and height
		if (camera == null) {
			camera = new OrthographicCamera(width, height);
		} else {
			camera.setToOrtho(false, width, height);
		}
		if (this.exitButton != null) {
			exitButton.setPos(width - (width / 5f), (height / 10));
		}
		if (this.names != null) {
			// Uses a 130-pixel offset, while the constructor uses 120, so the column shifts
			// slightly after the first later resize.
			boundary = new Rectangle(width / 2f - 130.0f, 0, names.getWidth(), height - 150);
		}
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	/**
	 * Called when this screen becomes the current screen for a game.
	 */
	public void show() {
		active = true;
	}

	/**
	 * Called when the screen is hidden. The scene is deactivated so that it can
	 * be shown again later.
	 */
	public void hide() {
		active = false;
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Input y counts down from the top; it is flipped to match the y-up camera.
		screenY = height - screenY;
		float ccx = exitButton.posX;
		float ccy = exitButton.posY;

		float cs = (constants.getFloat("button.scale") * scale) * 1.7f;

		// The only relevant button is the Exit
		if (screenX >= ccx && screenX <= ccx + exitTexture.getWidth() * cs
				&& screenY >= ccy && screenY <= ccy + exitTexture.getHeight() * cs) {
			// Press only arms the exit; the following touchUp anywhere completes it.
			pressExit = 1;
		}
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		// Any release after a press on the button sets the quit state, which render acts on next
		// frame.
		if (pressExit == 1) {
			pressExit = 2;
			return false;
		}
		return true;
	}

	@Override
	public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

}
