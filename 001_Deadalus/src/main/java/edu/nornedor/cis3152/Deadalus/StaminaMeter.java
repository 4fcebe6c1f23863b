/*
 * Shows the player's running stamina as a horizontal libGDX progress bar inside a Table. The
 * maximum is read from the "player" entry of "platform-constants". The current value is kept
 * clamped to [0, max], and updateDisplay pushes it into the bar after every change.
 * updateLayoutfForScreen rebuilds the bar's style, scaled by viewport height, from the unscaled
 * drawables saved at construction, so the constructor must have run first.
 */
package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.gdiac.assets.AssetDirectory;

/**
 * Represents stamina metre to show player running stamina.
 */
public class StaminaMeter extends Group implements Disposable {

    /**
     * Missing "stamina" key gives 0, making the bar range 0..0 and clamping every later value to
     * 0.
     */
    private float maxStamina;
    /**
     * setCurrentStamina clamps both ends, but the constructor only caps the top.
     */
    private float currentStamina;

    /** Table to manage the stamina meter widgets */
    private Table layout;

    /** Progress bar representing the stamina meter */
    ProgressBar staminaBar;

    /**
     * These unscaled copies are the source for every rescale, so repeated resizes never compound
     * the scale.
     */
    private TextureRegionDrawable originalBgDrawable;
    private TextureRegionDrawable originalFgDrawable;

    /** Create a new stamina meter with the given stamina */
    public StaminaMeter (float initialStamina, AssetDirectory directory) {
        JsonValue data = directory.getEntry("platform-constants", JsonValue.class).get("player");
        this.maxStamina = data.getFloat("stamina", 0);
        this.currentStamina = Math.min(initialStamina, maxStamina);

        Texture bgTexture = directory.getEntry("platform-progress-empty", Texture.class);
        Texture fgTexture = directory.getEntry("platform-progress-full", Texture.class);

        // Background and foreground texture to progress bar styles
        ProgressBar.ProgressBarStyle progressBarStyle = new ProgressBar.ProgressBarStyle();
        originalBgDrawable = new TextureRegionDrawable(new TextureRegion(bgTexture));
        progressBarStyle.background = new TextureRegionDrawable(new TextureRegion(bgTexture));
        progressBarStyle.knob = null;
        // knobBefore fills from the left edge up to the current value; with knob null no handle is
        // drawn.
        progressBarStyle.knobBefore = new TextureRegionDrawable(fgTexture);
        originalFgDrawable = new TextureRegionDrawable(new TextureRegion(fgTexture));

        // Make the progress bar
        staminaBar = new ProgressBar(0, maxStamina, 1f, false, progressBarStyle);
        staminaBar.setValue(currentStamina);

        // Default layout
        layout = new Table();
        layout.add(staminaBar);
        addActor(layout);

        updateDisplay();
    }

    public void updateDisplay() {
        staminaBar.setValue(currentStamina);
    }

    /** Retrieves the layout table managing the stamina meter */
    public Table getTable() { return layout; }

    public void setCurrentStamina(float stamina) {
        // With max 10, an input of 12 becomes 10 and -3 becomes 0.
        currentStamina = Math.max(0, Math.min(stamina, maxStamina));
        updateDisplay();
    }

    public float getCurrentStamina() {
        return currentStamina;
    }

    public void updateLayoutfForScreen(float viewportWidth, float viewportHeight) {
        float originalWidth = 1024f;
        float originalHeight = 576f;
        // Only height sets the scale; a 720-pixel-high viewport gives 720 / 576 = 1.25.
        float scale = viewportHeight / originalHeight;

        float barOriginalWidth = 147f;
        float barOriginalHeight = 13f;

        // Create new drawables instead of reusing the same instance
        // This prevents changes to one object affecting others that share the same drawable
        TextureRegionDrawable newBgDrawable = new TextureRegionDrawable(new TextureRegion(originalBgDrawable.getRegion()));
        TextureRegionDrawable newFgDrawable = new TextureRegionDrawable(new TextureRegion(originalFgDrawable.getRegion()));

        // Minimum sizes grow with the scale, so at 1.25 a 100x10 region becomes 125x12.5.
        newBgDrawable.setMinSize(originalBgDrawable.getMinWidth() * scale, originalBgDrawable.getMinHeight() * scale);
        newFgDrawable.setMinSize(originalFgDrawable.getMinWidth() * scale, originalFgDrawable.getMinHeight() * scale);

        ProgressBar.ProgressBarStyle newStyle = new ProgressBar.ProgressBarStyle();
        newStyle.background = newBgDrawable;
        newStyle.knobBefore = newFgDrawable;
        newStyle.knob = null;

        staminaBar.setStyle(newStyle);

        // Clearing drops the old cell so the re-added bar gets exactly one cell. At scale 1.25 its
        // width is 147 * 1.25 * 1.4 = 257.25.
        layout.clear();
        layout.add(staminaBar).width(barOriginalWidth * scale * 1.4f);
    }

    @Override
    public void dispose() {

    }
}
