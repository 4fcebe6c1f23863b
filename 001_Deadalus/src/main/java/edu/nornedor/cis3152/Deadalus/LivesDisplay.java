/*
 * LivesDisplay draws a heart icon beside a health bar whose fill tracks a clamped life count.
 * currentHealth is the source of truth: setLives, decreaseLives and increaseLives change it and
 * call updateDisplay to push it into the ProgressBar. updateLayoutfForScreen rescales the icon and
 * bar from stored original drawables against a 576-pixel reference height, clearing and rebuilding
 * the table each time.
 */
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

public class LivesDisplay extends Group implements Disposable {

    private int maxHealth;
    private int currentHealth;
    ProgressBar healthBar;
    private Table layout;

    private Image iconImage;
    private float scale;

    private TextureRegionDrawable originalBgDrawable;
    private TextureRegionDrawable originalFgDrawable;

    private float originalIconWidth;
    private float originalIconHeight;


    public LivesDisplay(int maxHealth, int initialLives, AssetDirectory directory) {

        this.maxHealth = maxHealth;
        // Only the upper bound is applied here; a negative initialLives passes through, while
        // setLives also clamps to zero.
        this.currentHealth = Math.min(initialLives, maxHealth);
        // Load textures
        Texture bgTexture = directory.getEntry("platform-grey-health", Texture.class);
        Texture fgTexture = directory.getEntry("platform-red-health", Texture.class);
        Texture iconTexture = directory.getEntry("platform-heart", Texture.class);

        // Store TextureRegionDrawables
        originalBgDrawable = new TextureRegionDrawable(bgTexture);
        originalFgDrawable = new TextureRegionDrawable(fgTexture);

        // Create progress bar
        ProgressBar.ProgressBarStyle progressBarStyle = new ProgressBar.ProgressBarStyle();

         progressBarStyle.background = new TextureRegionDrawable(bgTexture);

        progressBarStyle.knob = null;

        // Use red texture for the filling image
        progressBarStyle.knobBefore = new TextureRegionDrawable(fgTexture);

        // The minimum is .04 rather than 0, so a life count of 0 gets clamped up to .04, which is
        // still the bottom of the range and shows an empty fill.
        healthBar = new ProgressBar(.04f, maxHealth, 1, false, progressBarStyle);
        healthBar.setValue(currentHealth);
        healthBar.setAnimateDuration(0.25f);

        // Create heart icon Image
        iconImage = new Image(new TextureRegionDrawable(iconTexture));

        originalIconWidth = iconImage.getMinWidth();
        originalIconHeight = iconImage.getMinHeight();

        layout = new Table();
        layout.left();

        layout.add(iconImage);
        layout.add(healthBar);
        addActor(layout);

        updateDisplay();


    }

    /**
     * Libgdx's Texture uploads the pixmap's pixels, so the pixmap can be disposed right away; the
     * caller owns the returned texture and must dispose it.
     */
    private Texture createTransparentTexture(int width, int height) {
        Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        pixmap.setColor(0, 0, 0, 0); // Transparent color
        pixmap.fill();

        Texture t = new Texture(pixmap);
        pixmap.dispose();
        return t;
    }

    public void updateDisplay() {
        healthBar.setValue(currentHealth);
    }

    /**
     * Clamps to 0..maxHealth and refreshes only on change; with maxHealth 3, setLives(5) stores 3
     * and setLives(-1) stores 0.
     */
    public void setLives(int lives) {
        int oldLives = currentHealth;
        currentHealth = Math.min(Math.max(0, lives), maxHealth);
        if (oldLives != currentHealth) {
            updateDisplay();
        }
    }

    /**
     * Stops at 0 and returns the new count, so callers can check for zero without a separate
     * getter.
     */
    public int decreaseLives() {
        if (currentHealth > 0) {
            currentHealth--;
            updateDisplay();
        }
        return currentHealth;
    }

    public int increaseLives() {
        if (currentHealth < maxHealth) {
            currentHealth++;
            updateDisplay();
        }
        return currentHealth;
    }

    public int getCurrentLives() {
        return currentHealth;
    }

    /**
     * scale is viewportHeight / 576; at 720 pixels it is 1.25 and the bar width becomes 147 * 1.25
     * = 183.75.
     */
    public void updateLayoutfForScreen(float viewportWidth, float viewportHeight) {
        float width = 1024;
        float height = 576;


        float scale = viewportHeight / height;
        float barOriginalWidth = 147;
        float barOriginalHeight = 13;


        TextureRegionDrawable newBgDrawable = new TextureRegionDrawable(
            new TextureRegion(originalBgDrawable.getRegion()));
        TextureRegionDrawable newFgDrawable = new TextureRegionDrawable(
            new TextureRegion(originalFgDrawable.getRegion()));

        newBgDrawable.setMinSize(originalBgDrawable.getMinWidth() * scale,
            originalBgDrawable.getMinHeight() * scale);
        newFgDrawable.setMinSize(originalFgDrawable.getMinWidth() * scale,
            originalFgDrawable.getMinHeight() * scale);


        ProgressBar.ProgressBarStyle newStyle = new ProgressBar.ProgressBarStyle();
        newStyle.background = newBgDrawable;
        newStyle.knobBefore = newFgDrawable;
        newStyle.knob = null;
        healthBar.setStyle(newStyle);
        // Update the table layout
        layout.clear();

        // The icon's drawable is never replaced, so its preferred size stays the original and
        // repeated calls do not compound.
        layout.add(iconImage).size(iconImage.getPrefWidth() * scale, iconImage.getPrefHeight() * scale);
        layout.add(healthBar).width(barOriginalWidth * scale);

    }

    public Table getTable() {
        return layout;
    }

    @Override
    public void dispose() {

    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    /**
     * Goes through setLives, so the bar redraws only if health was below the maximum.
     */
    public void reset() {
        setLives(maxHealth);
    }
}
