package edu.nornedor.cis3152.physics.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.cis3152.physics.controllers.ThiefController;
import edu.nornedor.cis3152.physics.models.Container;
import edu.nornedor.cis3152.physics.models.Grocery;
import edu.nornedor.cis3152.physics.models.IndicatorImage;
import edu.nornedor.cis3152.physics.ui.BarView;
import edu.nornedor.cis3152.physics.ui.UIUtils;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.graphics.TextLayout;

/**
 * Handles all UI elements of the game screen.
 * Responsible for:
 *  - Time bar
 *  - Grocery counter
 *  - Acceleration bar
 *  - Indicators (groceries / thief / checkout)
 *  - Intro countdown
 *  - Time-up pulsing overlay
 */
public class UIView {
    /** Default font, used by the acceleration bar */
    private BitmapFont font;
    /** Grocery indicator that picks the grocery to point to */
    private GroceryIndicator groceryIndicator;
    /** Font loaded for the start countdown */
    private BitmapFont countdownFont;
    /** 1x1 white texture */
    private Texture whitePixel;
    /** Total allotted time for the current level in seconds */
    private float levelTime;
    /** Maximum cart speed defined in the level (defaults to 7) */
    private float maxCartSpeed;
    /** Minimum cart speed defined in the level (defaults to 2) */
    private float minCartSpeed;
    /** Draws the remaining-time progress bar */
    private BarView timeBar;
    /** Draws acceleration/speedometer bar for Mom */
    private BarView accelerationBar;
    /** Texture for the grocery list icon */
    private Texture groceryList;
    /** Down arrow indicator texture */
    private Texture arrowDownTexture;
    /** Up arrow indicator texture */
    private Texture arrowUpTexture;
    /** Left arrow indicator texture */
    private Texture arrowLeftTexture;
    /** Right arrow indicator texture */
    private Texture arrowRightTexture;
    /** NE diagonal arrow texture */
    private Texture arrowNETexture;
    /** NW diagonal arrow texture */
    private Texture arrowNWTexture;
    /** SE diagonal arrow texture */
    private Texture arrowSETexture;
    /** SW diagonal arrow texture */
    private Texture arrowSWTexture;

    /** Thief indicator texture wrapper */
    private IndicatorImage thiefIndicator;
    /** Checkout indicator texture wrapper */
    private IndicatorImage checkoutIndicator;

    /** Font for rendering the grocery text block */
    private BitmapFont groceryFont;
    /** Font for rendering the level timer */
    private BitmapFont timeFont;
    /** Color applied to grocery counter text */
    private final Color grocery_color = new Color(0.533f, 0.416f, 0.318f, 1f);
    /** Text layout cache used to measure grocery counter text */
    private TextLayout groceryText;

    /** Texture for the "1" intro countdown icon */
    private Texture countdown1;
    /** Texture for the "2" intro countdown icon */
    private Texture countdown2;
    /** Texture for the "3" intro countdown icon */
    private Texture countdown3;
    /** Texture shown when the level timer is about to expire */
    private Texture timeAlmostUp;
    /** Asset directory used for loading UI resources */
    AssetDirectory directory;

    /**
     * Initializes UI assets, bars, and indicator helpers.
     *
     * @param directory   asset directory containing UI resources
     * @param constants   JSON config containing UI layout metadata
     * @param level       current level index for per-level bounds
     * @param objectLayer object layer storing min/max cart speed
     */
    public UIView(AssetDirectory directory, JsonValue constants, int level,
                  MapLayer objectLayer) {
        // Save the directory.
        this.directory = directory;

        // Load the default font.
        font = new BitmapFont();

        // Load the game font.
        countdownFont = new BitmapFont(Gdx.files.local("ui/upheaval.fnt"));

        // Create a 1x1 pixmap with alpha channel.
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);

        // Set the pixmap color to white.
        pixmap.setColor(Color.WHITE);

        // Fill the entire area of the pixmap with the color of the pixmap.
        pixmap.fill();

        // Create a texture from the pixmap.
        whitePixel = new Texture(pixmap);

        // Dispose of the pixmap to free up resources.
        pixmap.dispose();

        // Create a new grocery indicator from the constants
        groceryIndicator = new GroceryIndicator(constants);

        // Get Mom's min and max speed.
        maxCartSpeed = objectLayer.getProperties().get(
                "maxSpeed", 7f, Float.class);
        // Missing map properties fall back to a speed range of 2 to 7 for the acceleration bar.
        minCartSpeed = objectLayer.getProperties().get(
                "minSpeed", 2f, Float.class);

        // Get the level time.
        levelTime = constants.get("levels").get(
                "level" + level).getFloat("timeLimit");

        // Load the font for the level time bar and text.
        timeFont = directory.getEntry("upheaval-23", BitmapFont.class);

        // Set the color of the time font.
        timeFont.setColor(Color.valueOf("A26000"));

        // Create a new time view.
        timeBar = createBarView("bartime");

        // Create a new acceleration view.
        accelerationBar = createBarView("barspeed");

        // Load the grocery font.
        groceryFont = directory.getEntry("sigmar", BitmapFont.class);

        // Load the grocery list texture.
        groceryList = directory.getEntry("groceryLeft", Texture.class);

        // Load the arrow textures for indicators
        arrowDownTexture = directory.getEntry("arrowdown", Texture.class);
        // The arrow textures come from the asset directory, which owns them.
        arrowUpTexture = directory.getEntry("arrowup", Texture.class);
        arrowLeftTexture = directory.getEntry("arrowleft", Texture.class);
        arrowRightTexture = directory.getEntry("arrowright", Texture.class);
        arrowNETexture = directory.getEntry("arrowNE", Texture.class);
        arrowNWTexture = directory.getEntry("arrowNW", Texture.class);
        arrowSETexture = directory.getEntry("arrowSE", Texture.class);
        arrowSWTexture = directory.getEntry("arrowSW", Texture.class);

        // Create thief indicator
        thiefIndicator = new IndicatorImage(
                directory.getEntry("thiefUI", Texture.class));

        // Create checkout indicator
        checkoutIndicator = new IndicatorImage(
                directory.getEntry("checkout", Texture.class));

        // Load the countdown textures.
        countdown1 = directory.getEntry("countdown1", Texture.class);
        countdown2 = directory.getEntry("countdown2", Texture.class);
        countdown3 = directory.getEntry("countdown3", Texture.class);

        // Load the time is almost up texture.
        timeAlmostUp = directory.getEntry("timealmostup", Texture.class);

        // Create a new text layout for grocery collection.
        groceryText = new TextLayout();
    }

    /**
     * Draws all UI layers for a gameplay frame.
     *
     * @param batch         active sprite batch
     * @param camera        UI-rendering camera
     * @param timeRemaining seconds left in the level
     */
    public void draw(SpriteBatch batch, OrthographicCamera camera,
                     float timeRemaining) {
        // The intro countdown replaces the whole HUD: while the intro runs, no bars, counter,
        // overlay or indicators are drawn this frame.
        if (Container.getInstance().cameraController.isIntroActive()) {
            drawIntroCountdown(batch, camera);
            return;
        }

        // Update and draw the time bar.
        timeBar.draw(batch, timeRemaining, camera);

        // Draw the groceries left tracker below the time bar.
        drawGroceryLeft(batch, camera, 20);

        // Draw the acceleration bar if mom is on the cart.
        if (Container.getInstance().cart.isOnCart()) {
            accelerationBar.draw(batch,
                Container.getInstance().cart.getActualSpeed(), camera);
        }

        // Draw pulsing overlay when time is running out
        drawPulsingOverlay(batch, camera, timeRemaining);

        // Draw the grocery indicator if there are groceries to point to
        drawGroceryIndicator(batch, camera);

        // Draw the indicator pointing to the checkout counter
        drawIndicatorAtCheckout(batch, camera);

        // Draw the indicator pointing to the thief
        drawThiefIndicator(batch, camera);
    }

    /**
     * Helper method to create a BarView instance based on the fill and empty textures.
     *
     * @param barPrefix     Prefix for the bar textures (e.g., "barspeed")
     * @return              A BarView instance, or null for an unknown prefix
     */
    private BarView createBarView(String barPrefix) {
        // Load the fill texture
        Texture filled = directory.getEntry(barPrefix + ".file.fill", Texture.class);

        // Load the empty texture
        Texture empty = directory.getEntry(barPrefix + ".file.empty", Texture.class);

        // The time bar uses face textures, the speed bar a max texture
        if (barPrefix.equals("bartime")) {
            // Load the face textures
            Texture[] momTextures = new Texture[5];
            // Face textures are looked up as bartime.face1 to bartime.face5, so exactly five
            // entries must exist in the asset directory.
            for (int i = 0; i < 5; i++) {
                momTextures[i] = directory.getEntry(barPrefix + ".face" + (i + 1), Texture.class);
            }

            // Create the bar view
            return new TimeBarView(
                    -filled.getWidth(),
                    -130,
                    empty.getWidth() * 3,
                    empty.getHeight() * 3,
                    levelTime,
                    filled,
                    empty,timeFont,
                    momTextures);
        }
        else if (barPrefix.equals("barspeed")) {
            // Load the max texture (barspeed.file.max)
            Texture maxTexture = directory.getEntry(barPrefix + ".file.max", Texture.class);

            // Create acceleration bar
            return new AccelerationBarView(
                    230,
                    -500,
                    empty.getWidth() * 3,
                    empty.getHeight() * 3,
                    minCartSpeed,
                    maxCartSpeed,
                    filled,
                    empty,
                    font,
                    maxTexture);
        }
        // Any prefix other than "bartime" or "barspeed" yields null, and a later draw on that bar
        // would fail.
        return null;
    }

    /**
     * Draws the bar with text.
     *
     * @param batch The sprite batch.
     * @param camera The camera.
     * @param screenOffsetX The x offset on the screen space.
     */
    private void drawGroceryLeft(SpriteBatch batch,
                                 OrthographicCamera camera,
                                 int screenOffsetX) {
        // Calculate the position for grocery list icon
        float groceryX = camera.position.x - camera.viewportWidth / 2 +
                screenOffsetX;
        // The icon sits 20 pixels above the bottom-left corner of the view, following the camera
        // each frame.
        float groceryY = camera.position.y - camera.viewportHeight / 2 + 20;

        // Draw the grocery icon
        batch.draw(groceryList, groceryX, groceryY);

        // Get the total groceries list and groceries left
        Array<Grocery> allGroceries = Container.getInstance().groceryCollection
                .getAllGroceries();

        // The counter shows collected over total; for 10 groceries with 3 left it reads "7/10".
        int groceriesLeft = Container.getInstance().groceryCollection
                .getGroceriesLeft();

        // Calculate the number of groceries collected
        int total = allGroceries.size;
        // Total may be zero, giving "0/0"; no division happens so this is harmless for the
        // display.
        String display = (total - groceriesLeft) + "/" + total;

        // Configure the TextLayout with our font and color
        groceryText.setFont(groceryFont);

        // Set the text color
        groceryText.setColor(grocery_color);

        // Set the text content
        groceryText.setText(display);

        // Compute the layout (this makes textLayout.getWidth() return valid value)
        groceryText.layout();

        // Center the text on the icon using TextLayout for accurate measurement
        float textBaseX = groceryX + groceryList.getWidth() / 2f;

        // Calculate the offset for the text
        float textOffset = groceryText.getWidth() / 2 + 40;

        // If the text is 5 or more characters long, adjust the offset
        if (display.length() >= 5) {
            // Five or more characters means two-digit counts such as "10/12", which need an extra
            // 20 pixels of leftward shift to stay aligned over the icon.
            textOffset += 20;
        }

        // Calculate the text X position
        float textX = textBaseX - textOffset;

        // Adjust Y so text draws above the icon (not centered)
        float textY = groceryY + groceryList.getHeight() / 2f + 20;

        // Set the font color
        groceryFont.setColor(grocery_color);

        // Draw the groceries left text as a single line
        groceryFont.draw(batch, display, textX, textY);
    }

    /**
     * Draws arrow indicators pointing to the nearest grocery when it is off-screen.
     *
     * @param batch  The sprite batch used for rendering.
     * @param camera The camera used for rendering.
     */
    private void drawGroceryIndicator(SpriteBatch batch, OrthographicCamera camera) {
        // Check if we should draw the grocery indicator.
        if (!groceryIndicator.shouldDraw(camera)) {
            return;
        }

        // Get the position of the grocery to be indicated.
        Vector2 groceryPosition = groceryIndicator.getIndicatedGroceryPosition(camera);

        // Check if the grocery position is not null.
        if (groceryPosition == null) {
            // A null position means there is no grocery to indicate, for example once all are
            // collected.
            return;
        }

        // Get the physics units.
        float units = Container.getInstance().cart.getObstacle()
                .getPhysicsUnits();

        // Calculate the world position of the grocery.
        Vector2 pos = groceryPosition
                .cpy().scl(units);

        // Check if the grocery position is within the camera bounds.
        if (UIUtils.isWithinCameraBounds(pos, camera)) {
            // This check duplicates the bounds test inside drawIndicatorWithArrow; returning here
            // means an on-screen grocery gets no icon at all, unlike the checkout path below.
            return;
        }
        // The icon shows the texture of the nearest grocery's type, while the arrow points at the
        // position the indicator chose; a new IndicatorImage is built every frame for this.
        Grocery nearestGrocery = groceryIndicator.findNearestGrocery();
        IndicatorImage groceryIndicatorImage = new IndicatorImage(
                Container.getInstance().groceryCollection
                .getTextureForType(nearestGrocery.getType()));
        // Draw the indicator with the arrow texture.
        drawIndicatorWithArrow(batch, camera, groceryPosition,
                arrowUpTexture, arrowDownTexture, arrowLeftTexture,
                arrowRightTexture, arrowNETexture, arrowNWTexture,
                arrowSETexture, arrowSWTexture, groceryIndicatorImage,
                new Color(0.2f, 1f, 0.2f, 0.7f),
                new Vector2(0, 0));
    }

    /**
     * Draws an indicator and arrow at the specified target position.
     *
     * @param batch          SpriteBatch for drawing
     * @param camera         OrthographicCamera for coordinate conversion
     * @param targetPosition Target position to indicate
     * @param arrowUp        Texture for the up arrow
     * @param arrowDown      Texture for the down arrow
     * @param arrowLeft      Texture for the left arrow
     * @param arrowRight     Texture for the right arrow
     * @param arrowNE        Texture for the NE arrow
     * @param arrowNW        Texture for the NW arrow
     * @param arrowSE        Texture for the SE arrow
     * @param arrowSW        Texture for the SW arrow
     * @param indicatorImage IndicatorImage used for rendering the icon
     * @param arrowColor     Color to multiply onto the arrow texture
     * @param offset         Pixel offset applied to the rendered indicator
     */
    private void drawIndicatorWithArrow(SpriteBatch batch,
            OrthographicCamera camera,
            Vector2 targetPosition,
            Texture arrowUp,
            Texture arrowDown,
            Texture arrowLeft,
            Texture arrowRight,
            Texture arrowNE,
            Texture arrowNW,
            Texture arrowSE,
            Texture arrowSW,
            IndicatorImage indicatorImage,
            Color arrowColor,
            Vector2 offset) {

        // Check if the target position is null.
        if (targetPosition == null) {
            // Positions arrive in physics units and are scaled by the cart's physics units into
            // the pixel space the camera uses; the original vector is copied so the caller's
            // position is not altered.
            return;
        }

        // Get the physics units.
        float units = Container.getInstance().cart.getObstacle().getPhysicsUnits();

        // Calculate the world position of the target position.
        Vector2 pos = targetPosition
                .cpy().scl(units);

        // If position is within bounds, draw indicator
        if (UIUtils.isWithinCameraBounds(pos, camera)) {
            // Draw the indicator at the position.
            indicatorImage.draw(batch, pos.x, pos.y);
            // An on-screen target gets only its icon at its real position, with no arrow.
            return;
        }

        // Calculate the camera bounds.
        float cameraHalfWidth = camera.viewportWidth / 2;
        float cameraHalfHeight = camera.viewportHeight / 2;

        // Clamp the position to the camera bounds.
        pos.x = Math.max(camera.position.x - cameraHalfWidth + 60,
                         Math.min(pos.x, camera.position.x + cameraHalfWidth - 60));
        // Clamping keeps the indicator 60 pixels inside every screen edge. With a 1280x720
        // viewport centred at (640,360), x is held to [60,1220] and y to [60,660].
        pos.y = Math.max(camera.position.y - cameraHalfHeight + 60,
                         Math.min(pos.y, camera.position.y + cameraHalfHeight - 60));

        // Determine which arrow to use based on where the position is relative to camera
        Texture arrowTexture = null;
        // If the clamped point lands on no edge, no arrow is chosen and nothing is drawn; that can
        // only happen when the target lies in the 60-pixel margin strip while still outside the
        // camera bounds test.
        Vector2 arrowOffset = new Vector2(0, 0);

        // Check X bounds first
        if (pos.x == camera.position.x - cameraHalfWidth + 60) {
            // Position is at left edge
            if (pos.y == camera.position.y + cameraHalfHeight - 60) {
                // Top-left corner
                arrowTexture = arrowNW;
                // Adjusted offset for NW arrow to align with grocery indicator
                arrowOffset.set(23, -23);
            } else if (pos.y == camera.position.y - cameraHalfHeight + 60) {
                // Bottom-left corner
                arrowTexture = arrowSW;
                // Adjusted offset for SW arrow to align with grocery indicator
                arrowOffset.set(23, 23);
            } else {
                // Middle-left edge
                arrowTexture = arrowLeft;
                // The icon is pushed 32 pixels toward the screen centre so it sits beside the
                // arrow instead of on top of it; the diagonal cases use 23 on each axis, roughly
                // 32 split across two axes.
                arrowOffset.set(32, 0);
            }
        }
        else if (pos.x == camera.position.x + cameraHalfWidth - 60) {
            // Position is at right edge
            if (pos.y == camera.position.y + cameraHalfHeight - 60) {
                // Top-right corner
                arrowTexture = arrowNE;
                // Adjusted offset for NE arrow to align with grocery indicator
                arrowOffset.set(-23, -23);
            } else if (pos.y == camera.position.y - cameraHalfHeight + 60) {
                // Bottom-right corner
                arrowTexture = arrowSE;
                // Adjusted offset for SE arrow to align with grocery indicator
                arrowOffset.set(-23, 23);
            } else {
                // Middle-right edge
                arrowTexture = arrowRight;
                arrowOffset.set(-32, 0);
            }
        }
        // Check middle-X but edge-Y cases (top or bottom edge)
        else if (pos.y == camera.position.y + cameraHalfHeight - 60) {
            // Top edge
            arrowTexture = arrowUp;
            arrowOffset.set(0, -32);
        } else if (pos.y == camera.position.y - cameraHalfHeight + 60) {
            // Bottom edge
            arrowTexture = arrowDown;
            arrowOffset.set(0, 32);
        }

        // Draw the arrow if we found one
        if (arrowTexture != null) {
            // Tint the arrow
            batch.setColor(arrowColor);

            // Draw the arrow
            batch.draw(arrowTexture,
                    pos.x - arrowTexture.getWidth() / 2f,
                    pos.y - arrowTexture.getHeight() / 2f);

            // Reset the color to white
            batch.setColor(Color.WHITE);

            // The arrow is drawn first and the tint reset to white before the icon, so the icon
            // itself is never tinted by the arrow color.
            indicatorImage.draw(batch,
                pos.x, pos.y,
                arrowOffset.x + offset.x,
                arrowOffset.y + offset.y);
        }
    }

    /**
     * Draws an indicator pointing to the nearest checkout when all groceries are collected.
     *
     * @param batch  The sprite batch used for rendering.
     * @param camera The camera used for rendering.
     */
    public void drawIndicatorAtCheckout(SpriteBatch batch, OrthographicCamera camera) {
        // Only draw if all groceries are collected
        if (Container.getInstance().groceryCollection.getGroceriesLeft() != 0) {
            // The checkout indicator appears only after every grocery is collected; until then the
            // grocery indicator is the one that guides the player.
            return;
        }

        // Get the CheckoutTile from the TileSystem
        // Use cart's position as a reference point to find the nearest checkout tile
        Vector2 cartPosition = Container.getInstance().cart.getObstacle()
                .getPosition();
        // The nearest checkout is measured from the cart's position, not from the camera centre.
        Vector2 nearestCheckout = Container.getInstance().tileSystem
                .findNearestCheckoutTile(cartPosition);

        // Get the physics units.
        float units = Container.getInstance().cart.getObstacle().getPhysicsUnits();

        // Calculate the world position of the CheckoutTile.
        Vector2 pos = nearestCheckout
                .cpy().scl(units);

        // Check if the checkout position is within the camera bounds.
        if (UIUtils.isWithinCameraBounds(pos, camera)) {
            // An on-screen checkout is left unmarked; only off-screen checkouts get an edge arrow.
            return;
        }

        // Draw the indicator with the arrow texture.
        drawIndicatorWithArrow(batch, camera, nearestCheckout,
                arrowUpTexture, arrowDownTexture, arrowLeftTexture,
                arrowRightTexture, arrowNETexture, arrowNWTexture,
                arrowSETexture, arrowSWTexture, checkoutIndicator,
                new Color(0f, 1.0f, 0f, 0.9f),
                new Vector2(0, 0));
    }

    /**
     * Draws an indicator pointing to the thief when it is off-screen.
     *
     * @param batch  The sprite batch used for rendering.
     * @param camera The camera used for rendering.
     */
    public void drawThiefIndicator(SpriteBatch batch, OrthographicCamera camera) {
        // Check if the thief is null.
        if (Container.getInstance().thief == null) {
            // Levels without a thief have no thief object, so the indicator is skipped entirely.
            return;
        }

        // Get the position of the thief.
        Vector2 thiefPosition = Container.getInstance().thief.getObstacle()
                .getPosition();

        // Get the physics units.
        float units = Container.getInstance().cart.getObstacle()
                .getPhysicsUnits();

        // Calculate the world position of the thief.
        Vector2 pos = thiefPosition
                .cpy().scl(units);

        // Check if the thief position is within the camera bounds.
        if (UIUtils.isWithinCameraBounds(pos, camera)) {
            // An on-screen thief gets no indicator, so the icon never overlaps the visible sprite.
            return;
        }

        // Check if the thief is in the chase state.
        boolean isChasing = Container.getInstance().thief.state ==
                ThiefController.FSMState.CHASE;

        // Set the color of the indicator based on the thief's state.
        Color indicatorColor = isChasing ?
                new Color(1.0f, 0f, 0f, 0.9f) :
                new Color(1.0f, 0.855f, 0.855f, 0.7f);

        // Draw the indicator at the thief's position.
        drawIndicatorWithArrow(batch, camera, thiefPosition,
                arrowUpTexture, arrowDownTexture, arrowLeftTexture,
                arrowRightTexture, arrowNETexture, arrowNWTexture,
                arrowSETexture, arrowSWTexture, thiefIndicator,
                indicatorColor,
                new Vector2(0, 0));
    }

    /**
     * Draws the intro "3-2-1" countdown overlay centered on the camera view.
     *
     * @param batch  The sprite batch used for rendering.
     * @param camera The camera used for rendering.
     */
    private void drawIntroCountdown(SpriteBatch batch,
                                    OrthographicCamera camera) {
        // Get the intro elapsed.
        float introElapsed
                = Container.getInstance().cameraController.getIntroElapsed();

        // Calculate the countdown number.
        int countdownNumber = 3 - (int) introElapsed;

        // Check if the countdown number is valid.
        if (countdownNumber <= 0) return;

        // Get the appropriate countdown texture
        Texture countdownTexture = null;

        // Get the appropriate countdown texture.
        switch (countdownNumber) {
            // Intro elapsed time maps to the number shown: 0 to 1 second shows 3, 1 to 2 shows 2,
            // 2 to 3 shows 1, and from 3 seconds on nothing is drawn.
            case 1:
                countdownTexture = countdown1;
                break;
            case 2:
                countdownTexture = countdown2;
                break;
            case 3:
                countdownTexture = countdown3;
                break;
            // Unreachable with the check above, since countdownNumber is only ever 3 or less and
            // positive here.
            default:
                return;
        }

        // Check if the countdown texture is null.
        if (countdownTexture == null) return;

        // Calculate the progress within the current second
        float fractional = introElapsed % 1.0f;

        // Calculate the pulsation.
        float pulse = 1.025f + 0.025f * (float) Math.sin(
                fractional * Math.PI * 2);

        // Calculate the size of the texture based on the zoom level.
        float zoomedWidth = camera.viewportWidth * camera.zoom * pulse;
        // The pulse ranges from 1.0 to 1.05 of the zoomed viewport size, completing one cycle per
        // countdown second, so the image grows slightly and never shrinks below full view.
        float zoomedHeight = camera.viewportHeight * camera.zoom * pulse;

        // Center the countdown image on the current camera position.
        float x = camera.position.x - zoomedWidth / 2;
        // Subtracting half the scaled size keeps the image centred as it grows.
        float y = camera.position.y - zoomedHeight / 2;

        // Draw the pulsating countdown texture.
        batch.draw(countdownTexture, x, y, zoomedWidth, zoomedHeight);
    }

    /**
     * Draws a pulsing overlay when time is running out (10 seconds or less).
     *
     * @param batch  The sprite batch used for rendering.
     * @param camera The camera used for rendering.
     * @param timeRemaining The time remaining in the level.
     */
    public void drawPulsingOverlay(SpriteBatch batch, OrthographicCamera camera,
                                   float timeRemaining) {
        // Only draw if time remaining is 10 seconds or less
        if (timeRemaining > 10.0f) return;

        // Check if the texture is available
        if (timeAlmostUp == null) return;

        // Calculate pulsating effect using sine wave
        float pulse = 1.1f + 0.1f * (float) Math.sin(System.nanoTime() / 800_000_000f * Math.PI * 2);

        // Calculate the size of the texture based on the zoom level
        float zoomedWidth = camera.viewportWidth * camera.zoom * pulse;
        // The overlay pulse ranges from 1.0 to 1.2 of the view size with a 0.8-second period,
        // driven by wall-clock time rather than game time, so it keeps pulsing even if the timer
        // is paused.
        float zoomedHeight = camera.viewportHeight * camera.zoom * pulse;

        // Center the overlay on the current camera position
        float x = camera.position.x - zoomedWidth / 2;
        // Centring on the camera keeps the overlay covering the whole view at any zoom.
        float y = camera.position.y - zoomedHeight / 2;

        // Draw the pulsing overlay
        batch.draw(timeAlmostUp, x, y, zoomedWidth, zoomedHeight);
    }

    /**
     * Disposes of allocated assets.
     */
    public void dispose() {
        // The default and countdown fonts are created here, but the grocery and time fonts come
        // from the asset directory, which owns and releases them, as it does the arrow textures.
        font.dispose();
        whitePixel.dispose();

        // countdownFont was loaded directly from a local file rather than the directory, so this
        // view owns it.
        if (countdownFont != null) countdownFont.dispose();
    }

    /**
     * Resets the UI state managed by this view (does nothing).
     */
    public void reset() {
    }
}
