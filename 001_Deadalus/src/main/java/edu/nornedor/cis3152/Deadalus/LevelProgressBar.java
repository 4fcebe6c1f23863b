/*
 * LevelProgressBar is a scene2d widget that shows how many of a wave's enemies have died, as a
 * fill drawn inside a frame image. A Stack layers the frame container under a table holding a
 * ProgressBar whose range runs from 0 to the initial enemy count. The original drawables and frame
 * size are kept so updateLayoutForScreen can rebuild every scaled piece from them, scaling by
 * viewport height against a 576-pixel reference.
 */
package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;

import edu.nornedor.gdiac.assets.AssetDirectory;

public class LevelProgressBar extends Group implements Disposable {
    ProgressBar waveIndicator;
    private int initialEnemies;
    private int testint = 0;
    private Table layout;
    Table waveTable;
    private float scale;

    private TextureRegionDrawable originalBgDrawable;
    private TextureRegionDrawable originalFgDrawable;
    private TextureRegionDrawable originalFrameDrawable;
    private float originalFrameWidth;
    private float originalFrameHeight;
    private Image frameImage;
    private Image bgImage;

    private Stack s;

    private Container<Image> frameContainer;

    public LevelProgressBar(int initialEnemies, AssetDirectory directory) {

        this.initialEnemies = initialEnemies;


        Texture bgTexture = directory.getEntry("platform-progress-empty", Texture.class);
        Texture fgTexture  = directory.getEntry("platform-progress-full", Texture.class);
        Texture frameTexture  = directory.getEntry("platform-progress-frame", Texture.class);


        // Nearest filtering keeps texels hard-edged when the images are scaled up instead of
        // blending neighbours.
        bgTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        fgTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        frameTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);

        // Store TextureRegionDrawables
        originalBgDrawable = new TextureRegionDrawable(bgTexture);
        originalFgDrawable  = new TextureRegionDrawable(fgTexture);
        originalFrameDrawable  = new TextureRegionDrawable(frameTexture);

        // Store original dimensions
        originalFrameWidth = frameTexture.getWidth();
        originalFrameHeight = frameTexture.getHeight();

        float bgWidth = bgTexture.getWidth();
        float bgHeight = bgTexture.getHeight();




        // Create initial unscaled images
        frameImage = new Image(frameTexture);
        bgImage = new Image(bgTexture);

        // Create progress bar
        ProgressBar.ProgressBarStyle progressBarStyle = new ProgressBar.ProgressBarStyle();
        // With no background or knob, only knobBefore draws, so the bar appears as a growing fill
        // over the frame art.
        progressBarStyle.background = null;
        progressBarStyle.knob = null;

        progressBarStyle.knobBefore = new TextureRegionDrawable(new TextureRegion(fgTexture));

        // Step 1 makes the value snap to whole enemies; for 12 enemies the range is 0 to 12 and
        // each death fills about 1/12 of the bar.
        waveIndicator = new ProgressBar(0, initialEnemies, 1, false, progressBarStyle);
        waveIndicator.setValue(0);
        // setValue changes ease over 0.65 seconds instead of jumping.
        waveIndicator.setAnimateDuration(.65f);
        // Create Stack and add the frame and the wave table
        s = new Stack();
        frameImage.setSize(originalFrameWidth,originalFrameHeight);

        frameContainer = new Container<>(frameImage);
        frameContainer.fill(true);  // Make the container fill the entire cell
        frameContainer.setSize(originalFrameWidth, originalFrameHeight);

        s.add(frameContainer);

        waveTable = new Table();
        // The empty-bar texture provides only the cell size here; its drawable is not part of the
        // style.
        waveIndicator.setSize(bgWidth,bgHeight);

        waveTable.add(waveIndicator).padTop(3).size(bgWidth,bgHeight);

        s.add(waveTable);

        layout = new Table();
        layout.center();
        layout.add(s).size(originalFrameWidth, originalFrameHeight);
        addActor(layout);

    }

    public Table getTable() {
        return layout;
    }

    public void dispose() {

    }
    /**
     * ProgressBar clamps the value to its range, so a count above initialEnemies just shows a full
     * bar.
     */
    public void updateDisplay(int deadEnemies) {
        waveIndicator.setValue(deadEnemies);
    }

    /**
     * scale is viewportHeight / 576, and the width argument is not used; with a 720-pixel viewport
     * scale is 1.25, so a 100 by 30 frame becomes 125 by 37.5.
     */
    public void updateLayoutForScreen(float viewportWidth, float viewportHeight) {
        float width = 1024;
        float height = 576;
        float scale = viewportHeight / height;


        // Store original frame dimensions if not already stored
        if (originalFrameWidth == 0) {

            originalFrameWidth = frameContainer.getWidth();
            originalFrameHeight = frameContainer.getHeight();
        }

        // Scale the original dimensions to current viewport size
        float scaledWidth = originalFrameWidth * scale;
        float scaledHeight = originalFrameHeight * scale;

        // Clone the drawables from the originals and scale them
        TextureRegionDrawable newBgDrawable = new TextureRegionDrawable(
            new TextureRegion(originalBgDrawable.getRegion()));
        TextureRegionDrawable newFgDrawable = new TextureRegionDrawable(
            new TextureRegion(originalFgDrawable.getRegion()));

        // Set appropriate sizes for the new drawables
        newBgDrawable.setMinSize(originalBgDrawable.getMinWidth() * scale,
            originalBgDrawable.getMinHeight() * scale);
        newFgDrawable.setMinSize(originalFgDrawable.getMinWidth() * scale,
            originalFgDrawable.getMinHeight() * scale);

        // Create a new scaled frame drawable from the original
        TextureRegionDrawable scaledFrameDrawable = new TextureRegionDrawable(
            new TextureRegion(originalFrameDrawable.getRegion()));

        // Set the minimum size instead of scaling the drawable
        scaledFrameDrawable.setMinSize(
            originalFrameDrawable.getMinWidth() * scale,
            originalFrameDrawable.getMinHeight() * scale);

        // Update progress bar style with scaled drawables
        ProgressBar.ProgressBarStyle newStyle = new ProgressBar.ProgressBarStyle();
        newStyle.background = null;
        newStyle.knobBefore = newFgDrawable;
        newStyle.knob = null;
        waveIndicator.setStyle(newStyle);




        // Create a completely new frame image with the scaled drawable
        frameImage = new Image(scaledFrameDrawable);
        frameImage.setSize(scaledWidth, scaledHeight);

        // Clear and rebuild the wave table with scaled components
        waveTable.clear();


        // The bar's size and its top padding scale together so the fill stays aligned with the
        // frame.
        waveTable.add(waveIndicator).padTop(3 * scale)
            .size(originalBgDrawable.getMinWidth() * scale,
                originalBgDrawable.getMinHeight() * scale);

        // Clear and rebuild the stack
        s.clear();
        // Create a new container with the frame image
        frameContainer = new Container<>(frameImage);
        frameContainer.fill(true);
        frameContainer.setSize(scaledWidth, scaledHeight);

        s.add(frameContainer);

        s.add(waveTable);
        // Rebuilding the stack replaces the frame container, so references to the old frameImage
        // or container no longer point at what is on screen.
        s.setSize(scaledWidth, scaledHeight);

        // Update the layout
        layout.clear();
        layout.center();
        layout.add(s).size(scaledWidth, scaledHeight);
    }

    public ProgressBar getWaveIndicator() {
        return waveIndicator;
    }

    /**
     * Equals initialEnemies as a float, since the range never changes after construction.
     */
    public float getMax() {
        return waveIndicator.getMaxValue();
    }

    /**
     * Setting 0 twice is redundant but harmless; the bar animates back down to empty.
     */
    public void reset() {
        waveIndicator.setValue(0);
        updateDisplay(0);
    }
}
