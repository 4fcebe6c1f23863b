package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import edu.nornedor.gdiac.assets.AssetDirectory;

/**
 * UI component that displays the player's current scrap amount in the form of a coin icon and number.
 * <p>
 * This class builds a custom layout with a textured "coin" image and overlays the scrap count.
 * It also supports repositioning and resizing based on screen size for responsive HUD behavior.
 */
public class ScrapCounter extends Group {

    /** Image representing the platform-coin scrap icon */
    private Image scrapImage;

    /** Label displaying the number of scrap collected */
    private Label scrapCountLabel;

    /** Container holding the full table layout */
    private Table layout;

    /** Stack of the content table and the frame overlay */
    private Stack coinStack;

    /** Container to apply padding and size to the scrap image */
    private Container<Image> coinContainer;

    /** Container for the label with padding and alignment */
    private Container<Label> labelContainer;

    /**
     * Constructs the ScrapCounter UI component using textures from the asset directory.
     *
     * @param directory the asset directory used to load the required textures and font
     */
    public ScrapCounter(AssetDirectory directory) {

        // Create a custom table layout
        layout = new Table();

        // Load textures directly from the asset directory
        Texture scrapTexture = directory.getEntry("platform-coin", Texture.class); // mini scrap texture
        Texture coinFrame = directory.getEntry("platform-coin-frame", Texture.class); // frame border

        // Nearest filtering keeps the pixel-art edges sharp when the HUD is scaled.
        scrapTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        coinFrame.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);

        // Store frame dimensions for later use in updateLayoutForScreen
        float frameWidth = coinFrame.getWidth();
        float frameHeight = coinFrame.getHeight();

        // Create image for scrap
        scrapImage = new Image(scrapTexture);
        Image coinFrameImage = new Image(coinFrame);

        // Create container for the coin image
        coinContainer = new Container<Image>(scrapImage);
        // A fixed 16 by 16 base size; updateLayoutForScreen multiplies it by the height scale.
        coinContainer.setSize(16, 16);  // Set explicit size instead of scale
        coinContainer.left().padLeft(16);  // Add padding from left edge

        // Get font from asset directory
        BitmapFont font = directory.getEntry("dialogue-font", BitmapFont.class);

        // Create the scrap count label
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = font;
        labelStyle.fontColor = Color.WHITE;

        scrapCountLabel = new Label("0", labelStyle);
        // Must match originalFontScale, because rescaling multiplies that field rather than
        // reading this value back.
        scrapCountLabel.setFontScale(0.25f);

        // Place label inside Container to apply padding
        labelContainer = new Container<Label>(scrapCountLabel);
        labelContainer.right().padRight(15);  // Add padding on the right

        // Create an inner table for the coin and label
        Table innerTable = new Table();
        innerTable.left();

        // Add coin container (with coin image and padding)
        innerTable.add(coinContainer).left();

        // Add label container to the right
        innerTable.add(labelContainer).right().expandX().padRight(4).padBottom(2);

        // IMPORTANT: Set the stack size to match the frame dimensions
        coinStack = new Stack();
        // The stack needs an explicit size because updateLayoutForScreen reads its width and
        // height as the unscaled frame size.
        coinStack.setSize(frameWidth, frameHeight);  // Set the stack to actual frame size

        // Add the content table
        coinStack.add(innerTable);

        // Add the frame overlay on top
        coinStack.add(coinFrameImage);

        // Add everything to the layout table with the exact frame dimensions
        layout.clear();
        layout.add(coinStack).size(frameWidth, frameHeight);

        // Add layout to this group
        addActor(layout);
    }

    /**
     * @return the underlying table layout containing the scrap counter UI
     */
    public Table getTable() {
        return layout;
    }

    /**
     * Updates the group size to match the layout every frame.
     *
     * @param delta time in seconds since the last update
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        // The group has no size of its own, so it copies the table's preferred size for parent
        // layouts and hit tests.
        setSize(layout.getPrefWidth(), layout.getPrefHeight());
    }

    /**
     * Updates the displayed scrap count.
     *
     * @param amount number of scrap collected
     */
    public void updateScrapCounter(int amount) {
        scrapCountLabel.setText(String.valueOf(amount));
    }

    /** Store original frame dimensions for scaling */
    private float originalFrameWidth = 0;
    /**
     * Zero means not yet captured; the first updateLayoutForScreen call records the stack size
     * here.
     */
    private float originalFrameHeight = 0;

    /** Store original scaling values for consistent resizing */
    private float originalFontScale = 0.25f;

    /**
     * Updates the layout, size, and position of the scrap counter based on the current viewport dimensions.
     * Ensures the scrap UI scales proportionally with screen height.
     *
     * @param viewportWidth  the width of the viewport in pixels
     * @param viewportHeight the height of the viewport in pixels
     */
    public void updateLayoutForScreen(float viewportWidth, float viewportHeight) {
        // Calculate scale factor based on height
        float baseHeight = 576f;
        // Scale is based on height only; a 1152-pixel-tall viewport gives 2, so the coin becomes
        // 32 by 32.
        float scale = viewportHeight / baseHeight;

        // Store original dimensions the first time
        if (originalFrameWidth == 0) {
            // Captured once so later calls scale from the base size and not from an already scaled
            // stack.
            originalFrameWidth = coinStack.getWidth();
            originalFrameHeight = coinStack.getHeight();
        }

        // Scale the coin container
        coinContainer.width(16 * scale).height(16 * scale);
        coinContainer.padLeft(16 * scale);
        labelContainer.padRight(15 * scale);

        // Scale the font
        scrapCountLabel.setFontScale(originalFontScale * scale);

        // Scale the frame dimensions
        float scaledFrameWidth = originalFrameWidth * scale;
        float scaledFrameHeight = originalFrameHeight * scale;

        // Get reference to the frame
        Image coinFrameImage = (Image)coinStack.getChildren().get(1);

        // Create and add a new content table
        Table innerTable = new Table();
        innerTable.left();
        innerTable.add(coinContainer).left();
        // This rebuilt table drops the padRight(4) and padBottom(2) that the constructor added to
        // the label cell.
        innerTable.add(labelContainer).right().expandX();

        // Clear the stack
        coinStack.clear();

        // Re-add content and frame
        coinStack.add(innerTable);
        coinStack.add(coinFrameImage);

        // Set the stack size directly
        coinStack.setSize(scaledFrameWidth, scaledFrameHeight);

        // Update the layout table
        layout.clear();
        // Top padding grows with the scale, so it is 10 pixels at the 576-pixel base height.
        layout.add(coinStack).size(scaledFrameWidth, scaledFrameHeight).padTop(10 * scale);
    }

}
