package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;

import edu.nornedor.gdiac.assets.AssetDirectory;

/**
 * A health bar UI component that displays a progress bar with an icon
 * to represent the health of the workbench.
 */
public class WorkbenchMeter extends Group implements Disposable {
    /** Maximum health value */
    private float maxHealth;

    /** Current health value */
    private float currentHealth;

    /** Layout for the health bar */
    private Table layout;

    ProgressBar healthBar;

    /** Icon for the health meter */
    private Image iconImage;

    private TextureRegionDrawable originalBgDrawable;
    private TextureRegionDrawable originalFgDrawable;

    /**
     * Creates a new health bar
     *
     * @param maxHealth Maximum health value
     * @param initialHealth Starting health value
     * @param directory The asset directory holding the bar and icon textures
     */
    public WorkbenchMeter(float maxHealth, float initialHealth, AssetDirectory directory) {
        this.maxHealth = maxHealth;
        // Only the upper bound is enforced here; setCurrentHealth also clamps the value at 0.
        this.currentHealth = Math.min(initialHealth, maxHealth);

        // Using individual textures for background and foreground
        Texture bgTexture = directory.getEntry("platform-grey-health", Texture.class);
        Texture fgTexture = directory.getEntry("platform-fire-health", Texture.class);
        Texture iconTexture = directory.getEntry("platform-fire", Texture.class);

        // Create progress bar style
        ProgressBar.ProgressBarStyle progressBarStyle = new ProgressBar.ProgressBarStyle();
        progressBarStyle.background = new TextureRegionDrawable(new TextureRegion(bgTexture));
        // Separate drawables are kept as the size reference, so repeated rescaling multiplies the
        // original size and not an already scaled one.
        originalBgDrawable = new TextureRegionDrawable(new TextureRegion(bgTexture));
        // With no knob, only the knobBefore fill shows how much health is left.
        progressBarStyle.knob = null;  // Remove the slider knob
        originalFgDrawable = new TextureRegionDrawable(new TextureRegion(fgTexture));
        progressBarStyle.knobBefore = new TextureRegionDrawable(new TextureRegion(fgTexture));

        // Create the progress bar
        healthBar = new ProgressBar(0.04f,
            maxHealth,
            1,
            false,
            progressBarStyle);
        healthBar.setValue(currentHealth);
        // Changes in the value slide over 0.25 seconds instead of jumping.
        healthBar.setAnimateDuration(0.25f);

        // Create icon
        iconImage = new Image(new TextureRegionDrawable(iconTexture));

        // Create main layout
        layout = new Table();
        layout.left();

        // Add icon and health bar to layout
        layout.add(iconImage);
        layout.add(healthBar);

        // Add layout to group
        addActor(layout);

        // Initialize display
        updateDisplay();
    }

    /**
     * Update the health display
     */
    public void updateDisplay() {
        healthBar.setValue(currentHealth);
    }

    /**
     * Returns the layout of the workbench meter so that it can be adjusted
     *
     * @return the table representing the layout of this workbench meter
     */
    public Table getTable() {
        return this.layout;
    }

    /**
     * Set the current health value
     *
     * @param health New health value
     */
    public void setCurrentHealth(float health) {
        currentHealth = Math.max(0, Math.min(health, maxHealth));
        updateDisplay();
    }

    /**
     * Get the current health value
     *
     * @return Current health value
     */
    public float getCurrentHealth() {
        return currentHealth;
    }

    /**
     * Creates a background pixmap for the progress bar
     */
    private Texture createBackground() {
        Pixmap pixmap = new Pixmap(20, 20, Pixmap.Format.RGB888);
        pixmap.setColor(0.2f, 0.2f, 0.2f, 1.f);
        pixmap.fill();
        Texture t = new Texture(pixmap);
        pixmap.dispose();
        return t;
    }

    /**
     * Creates a color-gradient foreground pixmap for the progress bar
     */
    private Texture createForeground(float healthPercent) {
        Pixmap pixmap = new Pixmap(1, 20, Pixmap.Format.RGB888);
        // Transition from green to yellow to red
        float r = healthPercent < 0.5f ? 1.f : 2.f * (1 - healthPercent);
        float g = healthPercent > 0.5 ? 1.f : 2.f * healthPercent;
        pixmap.setColor(r, g, 0.f, 1.f);
        pixmap.fill();
        Texture t = new Texture(pixmap);
        pixmap.dispose();
        return t;
    }

    public void updateLayoutfForScreen(float viewportWidth, float viewportHeight) {
        // Make element scale adjust with screen resolution

        // the preferred screen height to scale from
        final float width = 1024f;
        final float height = 576f;
        float scale = viewportHeight / height;

        float barOriginalWidth = 147;
        float barOriginalHeight = 13;

        TextureRegionDrawable newBgDrawable = new TextureRegionDrawable(
            new TextureRegion(originalBgDrawable.getRegion())
        );
        TextureRegionDrawable newFgDrawable = new TextureRegionDrawable(
            new TextureRegion(originalFgDrawable.getRegion())
        );
        // Scale is the viewport height divided by 576, so at 1152 pixels high the bar's textures
        // are drawn at twice their size.
        newBgDrawable.setMinSize(originalBgDrawable.getMinWidth() * scale, originalBgDrawable.getMinHeight() * scale);
        newFgDrawable.setMinSize(originalFgDrawable.getMinWidth() * scale, originalFgDrawable.getMinHeight() * scale);

        ProgressBar.ProgressBarStyle newStyle = new ProgressBar.ProgressBarStyle();
        newStyle.background = newBgDrawable;
        newStyle.knobBefore = newFgDrawable;
        newStyle.knob = null;
        healthBar.setStyle(newStyle);

        // Cleared so the cells take the newly scaled sizes instead of adding a second icon and
        // bar.
        layout.clear();
        layout.add(iconImage)
            .size(iconImage.getPrefWidth() * scale, iconImage.getPrefHeight() * scale);
        // The bar width is set from the 147-pixel base times the scale; its height follows the
        // scaled drawables.
        layout.add(healthBar).width(barOriginalWidth * scale);
    }

    @Override
    public void dispose() {
        // Nothing to dispose
    }
}
