package edu.nornedor.cis3152.Toymare.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import edu.nornedor.cis3152.Toymare.UI.FontManager;
import edu.nornedor.cis3152.Toymare.controllers.InputController;
import edu.nornedor.cis3152.Toymare.objects.Elf;
import edu.nornedor.cis3152.Toymare.objects.ToySet;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;

/**
 * View class that draws sprites
 */
public class ToymareCanvas {
	/** Sprite batch for Toymare */
	private SpriteBatch batch;
	/** Texture for Toymare background */
	private TextureRegion backgroundTexture;
	/** Elf */
	private Elf elf;
	/** ToySet */
	private ToySet toySet;
	/** Camera for Toymare */
	private OrthographicCamera camera;
	/** Viewport for Toymare */
	private Viewport viewport;
	/** Font for UI (shared from the font manager) */
	private BitmapFont font;

	/**
	 * Constructs a new Toymare canvas.
	 *
	 * @param directory the asset directory
	 * @param batch     the sprite batch to draw with
	 * @param elf       the elf to draw
	 * @param toySet    the toys to draw
	 */
	public ToymareCanvas(AssetDirectory directory, SpriteBatch batch, Elf elf, ToySet toySet) {
		this.batch = batch;
		this.elf = elf;
		this.toySet =toySet;
		this.camera = new OrthographicCamera();
		this.viewport = new FitViewport(800, 600, this.camera);
		this.font = FontManager.sharedFont;
		// The font is the shared instance from FontManager, so this color and the 2x scale apply
		// to every other user of that font too.
		font.setColor(Color.WHITE);
		font.getData().setScale(2.0f);
	}

	/**
	 * Updates input and draws the background, health text, elf and toys
	 */
	public void render() {
		// Get input controller singleton
		InputController.getInstance().update(new Rectangle(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight()), new Vector2(1.0f, 1.0f));
		// The input controller is updated before drawing, using the full window as its bounds and
		// a scale of 1.
		batch.begin();
		// Draw order sets layering: the background comes first so the text, elf and toys all
		// appear on top of it.
		batch.draw(this.backgroundTexture, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		// BitmapFont draws from the top of the text, so this places the health line 20 pixels
		// below the top edge and 20 from the left.
		font.draw(this.batch, "Health: " + elf.getHealth() + " / 5", 20, Gdx.graphics.getHeight() - 20);
		
		this.elf.render(this.batch);
		// The toys are drawn after the elf and receive the elf as well.
		toySet.render(this.batch, elf);
		batch.end();

	}

	/**
	 * Returns the current viewport of the canvas.
	 *
	 * @return the current viewport of the canvas.
	 */
	public Viewport getViewport() {
		return viewport;
	}

	/**
	 * Resizes the canvas to match the new dimensions.
	 *
	 * @param width  the new width of the canvas.
	 * @param height the new height of the canvas.
	 */
	public void resize(int width, int height) {
		// Passing true recenters the camera on the 800x600 world after each resize.
		viewport.update(width, height, true);
	}

	/**
	 * Disposes resources associated with the canvas (currently none).
	 */
	public void dispose() {
	}

}
