package edu.nornedor.cis3152.Toymare.screensControllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ScreenUtils;

import edu.nornedor.cis3152.Toymare.controllers.InputController;
import edu.nornedor.cis3152.Toymare.controllers.LevelController;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.util.ScreenListener;

public class MenuScene implements Screen, InputProcessor {

    /* Reference to internal asset */
    private AssetDirectory internal;
    /* Camera for rendering scene */
    private OrthographicCamera camera;
    /* Graphic context for rendering scene */
    private SpriteBatch batch;
    /* Affine Matrix */
    private Affine2 affine;

    private ScreenListener listener;
    private float width;
    private float height;
    private JsonValue constants;
    private float scale;

    private int startState; // 0 is nothing pressed, 1 is start pressed

    private int settingState;

    private int quitState; // 0 is nothing pressed, 1 is quit pressed

    private boolean active;

    private Vector2 startLocation;

    private  Vector2 settingLocation;

    private Vector2 exitLocation;

    private float buttonWidth;

    private float buttonHeight;

    private float titleWidth;

    private float titleHeight;

    private float widthOriginal;

    private float heightOriginal;

    private float spacing;

    private AssetDirectory assets;

    private InputController inputController;
    private float fadeAlpha = 1.0f;
    private boolean fadingOut = false;
    private boolean fadingIn = true;
    private float fadeSpeed = 1.8f;
    private int nextScreen = -1;
    private Texture blackOverlay;
    private float backgroundOriginalWidth;
    private float backgroundOriginalHeight;
    public Music click;

    private float buttonRotationAngle = 11.5f; // rotation
    private float menuBoardTime = 0.5f;
    private Texture cat;
    private Texture enemy;
    private Texture paperUp;
    private Texture paperSide;
    private float scaleWidth;
    private float screenWidth;
    private float screenHeight;
    private float catTime = 0f;
    private float paperSideTime = 0f;

    private Sound hoverButton;
    private boolean wasHoveringStart = false;
    private boolean wasHoveringQuit = false;

    private Vector2 resetLocation;

    private int resetState;

    private Texture resetTexture;
    private boolean wasHoveringReset = false;

    /**
     * Builds the main menu from textures, sounds and constants in the given directory and makes
     * this scene the input processor at once, so clicks reach touchUp before show() runs.
     */
    public MenuScene(AssetDirectory directory, SpriteBatch batch) {
        this.batch = batch;
        // Initialize the camera
        float screenwidth = Gdx.graphics.getWidth();
        float screenheight = Gdx.graphics.getHeight();

        camera = new OrthographicCamera(screenwidth, screenheight);
        camera.setToOrtho(false, screenwidth,screenheight);

        this.internal = directory;
        this.constants = internal.getEntry("constants", JsonValue.class);
        cat = internal.getEntry("cat", Texture.class);
        enemy = internal.getEntry("enemy",Texture.class);

        paperUp = internal.getEntry("paperUp",Texture.class);
        paperSide = internal.getEntry("paperSide",Texture.class);

        click = internal.getEntry("click", Music.class);

        width = camera.viewportWidth;
        height = camera.viewportHeight;

        Texture startTex = internal.getEntry("start", Texture.class);
        scale = constants.getFloat("button.scale");

        heightOriginal = startTex.getHeight()*scale;
        widthOriginal = startTex.getWidth()*scale;
        affine = new Affine2();

        quitState = 0;
        settingState = 0;
        startState = 0;
        active = true;
        Gdx.input.setInputProcessor(this);
        hoverButton = internal.getEntry("hoverButtonMenu", Sound.class);

        // Create the black overlay texture
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(0, 0, 0, 1);
        pixmap.fill();
        blackOverlay = new Texture(pixmap);
        pixmap.dispose();

    }

    @Override
    public void dispose() {
        if (blackOverlay != null) {
            blackOverlay.dispose();
        }
    }

    private void update(float delta) {
        System.out.println("TEXTUREManaged texture count: " + com.badlogic.gdx.graphics.Texture.getNumManagedTextures() + " at Menu");
    }

    private void draw(float delta) {
        ScreenUtils.clear(0.1f, 0.1f, 0.1f, 1);

        spacing = constants.getFloat("spacing")*scale;

        float startHoverScale = 1.0f;
        float quitHoverScale = 1.0f;

        Texture title = internal.getEntry("title", Texture.class);
        Texture start = internal.getEntry("start", Texture.class);
        Texture setting = internal.getEntry("setting", Texture.class);
        Texture quit = internal.getEntry("quit", Texture.class);


        Texture startHover = internal.getEntry("start_hover", Texture.class);
        Texture quitHover = internal.getEntry("quit_hover", Texture.class);

        Texture menuBackground = internal.getEntry("menu_background", Texture.class);

        Texture startDrawn = start;
        Texture quitDrawn = quit;
        titleWidth = title.getWidth()*scale*0.35f;
        titleHeight = title.getHeight()*scale*0.35f;
        camera.update();

        batch.begin(camera);

        batch.setColor(Color.WHITE);

        //read player input and place hover effect
        boolean mousePressed = Gdx.input.isButtonPressed(0); // 0 for left mouse button
        // Hover and click tests run only when no fade is active. This also guards the first
        // frames: startLocation, exitLocation and resetLocation are null until the draw below
        // assigns them, and the fade-in started in the constructor keeps this block from running
        // until at least one frame has set them.
        if(!fadingIn && !fadingOut) {
            // Hit tests use the button rectangles from the previous frame, because the board
            // position is recomputed further down in this same draw.
            boolean isHoveringStart = isInsideButton(Gdx.input.getX(), Gdx.input.getY(), startLocation.x, startLocation.y, buttonWidth, buttonHeight);
            boolean isHoveringQuit = isInsideButton(Gdx.input.getX(), Gdx.input.getY(), exitLocation.x, exitLocation.y, buttonWidth, buttonHeight);
            boolean isHoveringReset = isInsideButton(Gdx.input.getX(), Gdx.input.getY(), resetLocation.x, resetLocation.y, buttonWidth, buttonHeight);

            // Determine state for visuals
            if (isHoveringStart) {
                // The hover sound plays only on the frame the cursor enters the button, not on
                // every frame it stays inside.
                if(!wasHoveringStart){
                    hoverButton.play(0.13f);
                }
                startHoverScale = 1.1f;
                startDrawn = startHover;

                // Only change game state on click
                if (mousePressed) {
                    click.setVolume(.15f);
                    click.play();
                    startState = 1;
                }
            }

            if (isHoveringQuit) {
                if(!wasHoveringQuit){
                    hoverButton.play(0.13f);
                }
                quitHoverScale = 1.1f;
                quitDrawn = quitHover;

                // Only change game state on click
                if (mousePressed) {
                    click.setVolume(.15f);
                    click.play();
                    quitState = 1;

                }
            }
            if (isHoveringReset) {
                if (mousePressed) {
                    resetState = 1;
                }
            }
            // Remembered so the next frame can tell entering a button from staying on it.
            wasHoveringStart = isHoveringStart;
            wasHoveringQuit = isHoveringQuit;
            wasHoveringReset = isHoveringReset;
        }

        Texture mainBackground = internal.getEntry("background", Texture.class);

        backgroundOriginalWidth  = mainBackground.getWidth();
        backgroundOriginalHeight = mainBackground.getHeight();

        // Optional scaling for the background to fit inside the desired area
        float scaleX = width / backgroundOriginalWidth;
        float scaleY = (float) height / backgroundOriginalHeight;

        float scaleToFit = Math.min(scaleX, scaleY); // Maintain aspect ratio
        float backgroundWidth = backgroundOriginalWidth * scale;
        float backgroundHeight = backgroundOriginalHeight * scale;

        // Draw background stretched across the screen
        batch.draw(mainBackground, 0,0, width, height);

        resetTexture = internal.getEntry("replay", Texture.class);

        // Placed relative to the scaled start texture size, so it moves with button.scale rather
        // than with the viewport.
        resetLocation = new Vector2(widthOriginal * .1f, (heightOriginal/2));

        // Draw reset button (do NOT check clicks here)
        float resetWidth = resetTexture.getWidth() * scale;
        float resetHeight = resetTexture.getHeight() * scale;
        batch.setColor(resetState == 1 ? Color.GRAY : Color.WHITE);
        batch.draw(resetTexture, resetLocation.x, resetLocation.y, resetWidth, resetHeight);
        batch.setColor(Color.WHITE);

        // draw cat
        drawCat(delta);
        drawEnemy(delta);
        drawPaperSide(delta);
        drawCat(delta);
        drawPaperUp(delta);

        // === Draw Menu Background ===
        float bgTexW = menuBackground.getWidth()*scale;
        float bgTexH = menuBackground.getHeight()*scale;

        // Margin from the top-right corner of camera view
        float marginRight = 50 * scale;
        float marginTop = 75 * scale;

         float speedMenu =  0.6f;
         menuBoardTime += delta ;
        float amplitude = 8 * scale;
        float frequency = 0.4f; // lower = slower

        // draw board with swinging effect
        float board_deviation = (float) Math.sin(menuBoardTime * frequency * Math.PI * 2) * amplitude;

        // === Board Position ===
        float bgX = camera.position.x + camera.viewportWidth / 2f - bgTexW - marginRight;
        float bgY = camera.position.y + camera.viewportHeight / 2f - bgTexH - marginTop + board_deviation;

        // Draw the menu background image
        batch.draw(menuBackground, bgX, bgY, bgTexW, bgTexH);

        // === Button placement on the menu board (with a little inward spacing) ===
        float innerMarginX = 90 * scale; // horizontal spacing from edge
        float innerMarginY = 80 * scale; // vertical spacing from edge
        float spacingBetweenButtons = 30 * scale; // <- adjust this to increase distance between buttons

// Redefine button size if needed
        buttonWidth = widthOriginal * scale * 2.5f;
        buttonHeight = heightOriginal * scale * 2.5f;

// Start sits above quit
        float startX = bgX + innerMarginX;
        // Start sits one button height plus the gap above quit.
        float startY = bgY + innerMarginY + buttonHeight + spacingBetweenButtons;

        float quitX = bgX + innerMarginX + (35 * scale); // shift quit right
        float quitY = bgY + innerMarginY; // stay on bottom

        startLocation = new Vector2(startX, startY);
        exitLocation = new Vector2(quitX, quitY);

// === Draw Start ===
        float startOffset = (startHoverScale - 1.0f) / 2f;

        // The rotation origin equals the drawing position, so the button turns about its
        // bottom-left corner. isInsideButton undoes the rotation about that same point.
        batch.draw(startDrawn, startLocation.x, startLocation.y, // Drawing position
                0, 0, // Rotation origin (relative to the drawing position)
                startDrawn.getWidth() * scale * startHoverScale,
                startDrawn.getHeight() * scale * startHoverScale, 1, 1,
                buttonRotationAngle, 0, 0,
                startDrawn.getWidth(), startDrawn.getHeight(), false, false);

// === Draw Quit (slightly shifted right) ===
        float quitOffset = (quitHoverScale - 1.0f) / 2f;

        batch.draw(quitDrawn, exitLocation.x, exitLocation.y, // Drawing position
                0, 0, // Rotation origin (relative to the drawing position)
                quitDrawn.getWidth() * scale * quitHoverScale,
                quitDrawn.getHeight() * scale * quitHoverScale, 1, 1,
                buttonRotationAngle, 0, 0,
                quitDrawn.getWidth(), quitDrawn.getHeight(), false, false);


        batch.end();
    }

    @Override
    public void render(float delta) {
        // Nothing updates or draws while hidden; show() turns this back on.
        if (active) {
            update(delta);
            draw(delta);

            // Fades in from full black at 1.8 per second, so it reaches 0 in about 0.56 seconds.
            if (fadingIn) {
                fadeAlpha -= delta * fadeSpeed;
                if (fadeAlpha <= 0f) {
                    fadeAlpha = 0f;
                    fadingIn = false;
                }
                drawFadeOverlay();
            }

            if (fadingOut) {
                fadeAlpha += delta * fadeSpeed;
                if (fadeAlpha >= 1f) {
                    fadeAlpha = 1f;
                    // Exits only once per fade: nextScreen goes back to -1, and alpha then stays
                    // at 1 and the screen stays black until show() resets the fade.
                    if (listener != null && nextScreen != -1) {
                        listener.exitScreen(this, nextScreen);
                        nextScreen = -1; // reset
                    }
                }
                drawFadeOverlay();
            }
        }
    }

    /**
     * Stretches the 1x1 black texture over the viewport, tinted with the current fade alpha. The
     * color is reset to white so later draws are not darkened.
     */
    private void drawFadeOverlay() {
        batch.begin();
        batch.setColor(0f, 0f, 0f, fadeAlpha);
        batch.draw(blackOverlay, 0, 0, width, height);
        batch.setColor(Color.WHITE);
        batch.end();
    }

    /**
     * Called when the screen is resized.
     *
     * This can happen at any point during a non-paused state but will never happen
     * before a call to {@link #show()}.
     *
     * @param width  The new width in pixels.
     * @param height The new height in pixels.
     */
    @Override
    public void resize(int width, int height) {
        // Scale follows window height against the reference height in constants. For example, a
        // 1080-pixel window with a reference of 720 gives 1.5. scaleWidth uses 1280 as its
        // reference width the same way.
        scale = (float) height / constants.getFloat("height");
        scaleWidth = (float) width / 1280 ;
        // These read the viewport before setToOrtho below, so they hold the size from before this
        // resize.
        screenWidth = camera.viewportWidth;
        screenHeight= camera.viewportHeight;
        if (camera == null) {
            camera = new OrthographicCamera(width, height);
        } else {
            camera.setToOrtho(false, width, height);
            this.width = camera.viewportWidth;
            this.height = camera.viewportHeight;
        }
    }

    /**
     * Called when the screen is paused.
     *
     * This is usually when it's not active or visible on screen. An Application is also paused before it is destroyed.
     */
    @Override
    public void pause() {

    }

    /**
     * Called when the screen is resumed from a paused state.
     *
     * This is usually when it regains focus.
     */
    @Override
    public void resume() {

    }

    /**
     * Called when this screen becomes the current screen for a {@link Game}.
     */
    @Override
    public void show() {
        active = true;

        // reset fade otherwise stays black fading
        fadeAlpha = 1.0f;
        fadingIn = true;
        fadingOut = false;
        nextScreen = -1;
    }


    /**
     * Called when this screen is no longer the current screen for a {@link Game}.
     */
    @Override
    public void hide() {
        active = false;
    }

    /**
     * Sets the ScreenListener for this mode
     *
     * The ScreenListener will respond to requests to quit.
     */
    public void setScreenListener(ScreenListener listener) {
        this.listener = listener;
    }

    /**
     * Called when the screen was touched or a mouse button was pressed.
     *
     * You can also use this to check for button clicks.
     *
     * @param screenX The x coordinate, origin is in the upper left corner
     * @param screenY The y coordinate, origin is in the upper left corner
     * @param pointer the pointer for the event.
     * @param button  the button
     * @return whether the event was handled
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    /**
     * Called when a finger was lifted or a mouse button was released.
     *
     * You can also use this to check for button clicks.
     *
     * @param screenX the x-coordinate of the event on the screen
     * @param screenY the y-coordinate of the event on the screen
     * @param pointer the button or "finger" of the event.
     * @param button  the button
     * @return whether the listener has handled this input
     */
    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Clicks are ignored while any fade is running.
        if(fadingOut || fadingIn) return false;
        // Only one target is chosen, with start taking priority over setting and then quit. Codes
        // passed on to exitScreen: 1 for start, 2 for setting, 0 for quit.
        if(startState==1){
            System.out.println("start button clicked");
            fadingOut = true;
            nextScreen = 1;
        }
        else if (settingState == 1) {
            System.out.println("setting button clicked");
            fadingOut = true;
            nextScreen = 2;
        }
        else if (quitState==1){
            System.out.println("exit button clicked");
            fadingOut = true;
            nextScreen = 0;
        }
        // Reset is handled separately from the branches above, so it runs even when another button
        // was also marked.
        if (resetState == 1) {
            LevelController level1 = new LevelController(1);
            level1.resetProgress();
        }
        // All button states are cleared on every release, whether or not a button was acted on.
        resetState = 0;
        quitState =0;
        settingState =0;
        startState = 0;
        return false;
    }

    /**
     * Called when the mouse was moved without any buttons being pressed.
     *
     * @param screenX the x-coordinate of the mouse on the screen
     * @param screenY the y-coordinate of the mouse on the screen
     * @return whether the listener has handled this input
     */
    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        // The remaining input callbacks report the event as handled and do nothing else.
        return true;
    }

    /**
     * Called when a finger or the mouse was dragged.
     *
     * @param screenX the x-coordinate of the event on the screen
     * @param screenY the y-coordinate of the event on the screen
     * @param pointer the pointer for the event.
     * @return whether the event was handled
     */
    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return true;
    }

    /**
     * Called when a key is typed.
     *
     * @param character The character
     * @return whether the input was processed
     */
    @Override
    public boolean keyTyped(char character) {
        return true;
    }

    /**
     * Called when a key was released.
     *
     * @param keycode one of the constants in {@link Input.Keys}
     * @return whether the input was processed
     */
    @Override
    public boolean keyUp(int keycode) {
       return true;
    }

    /**
     * Called when a key was pressed
     *
     * @param keycode one of the constants in {@link Input.Keys}
     * @return whether the input was processed
     */
    @Override
    public boolean keyDown(int keycode) {
        return true;
    }

    /**
     * Called when the mouse wheel was scrolled. Will not be called on iOS.
     *
     * @param amountX the horizontal scroll amount, negative or positive depending on the direction the wheel was scrolled.
     * @param amountY the vertical scroll amount, negative or positive depending on the direction the wheel was scrolled.
     * @return whether the input was processed.
     */
    @Override
    public boolean scrolled(float amountX, float amountY) {
        return true;
    }

    /**
     * Bobs and tilts the cat in phase, once every 1 / 0.1 = 10 seconds. The vertical swing is 10 *
     * scale * 1.5 pixels and the tilt is up to 4 degrees.
     */
    private void drawCat(float delta) {

    catTime += delta;

    // Position is a fixed fraction of the viewport, so it tracks window size. Width scales with
    // scaleWidth and height with scale.
    float baseX = camera.viewportWidth * 0.12578125f;
    float baseY = camera.viewportHeight * 0.17222223f;

    float amplitude = 10 * scale;
    float frequency = 0.1f;

    float rotationAmplitude = 4f; // degrees

    float w = cat.getWidth() * scaleWidth;
    float h = cat.getHeight() * scale;

    float dy = amplitude * (float) Math.sin(catTime * frequency * Math.PI * 2);
    float angle = rotationAmplitude * (float) Math.sin(catTime * frequency * Math.PI * 2);

    batch.draw(
            cat,
            baseX, baseY + dy * 1.5f,
            w / 2, h / 2,
            w, h,
            1, 1,
            angle,
            0, 0,
            cat.getWidth(), cat.getHeight(),
            false, false
    );
}

    private float paperUpTime = 0f;

    /**
     * Swings the rotation between -45 and -25 degrees once every 1 / 0.08 = 12.5 seconds.
     * drawEnemy also adds delta to paperUpTime each frame, so the phase moves faster than this
     * period.
     */
    private void drawPaperUp(float delta) {

    paperUpTime += delta;

    float rotationMin = -45;
    float rotationMax = -25;
    float radius = 10;
    float freq = 0.08f;


    float oscillation = -(float)Math.sin(paperUpTime * freq * 2 * Math.PI);

    // Maps the sine from -1..1 to 0..1. For example, t = 0.5 gives a rotation of -45 + 0.5 * 20 =
    // -35.
    float t = (oscillation + 1) / 2;
    float rotation = rotationMin + t * (rotationMax - rotationMin);
    float rad = (float) Math.toRadians(rotation);
    // The offset lies on a circle of radius 10 at the current angle and is passed as the rotation
    // origin, not as the position.
    float offsetX = (float) Math.cos(rad) * radius;
    float offsetY = (float) Math.sin(rad) * radius;

    float baseX = 0 + offsetX;
    float baseY = camera.viewportHeight + offsetY;

    float w = paperUp.getWidth() * scaleWidth;
    float h = paperUp.getHeight() * scale;

    batch.draw(
            paperUp,
            (250 * scale),
            (camera.viewportHeight -(100 * scale)),
            baseX,
            baseY,
            w,
            h,
            1, 1,
            rotation,
            0, 0,
            paperUp.getWidth(),
            paperUp.getHeight(),
            false, false
    );
}

        /**
         * Slides the paper back and forth along a line tilted -45 degrees and rocks it up to 5
         * degrees in step with the slide.
         */
        private void drawPaperSide(float delta) {
        paperSideTime += delta;

        float baseX = camera.viewportWidth * 0.13401562f;
        float baseY = camera.viewportHeight * 0.4513889f;

        float moveRadius = 20f * scale;
        float moveSpeed = 0.6f;
        float rotationMax = 5f;
        float tiltAngleDeg = -45f;

        float w = paperSide.getWidth() * scaleWidth;
        float h = paperSide.getHeight() * scale;

        // The argument is in radians, so one cycle takes 2π / 0.6 ≈ 10.5 seconds.
        float oscillation = -(float)Math.sin(paperSideTime * moveSpeed);

        float tiltRad = (float)Math.toRadians(tiltAngleDeg);
        float dx = (float)Math.cos(tiltRad) * oscillation * moveRadius;
        float dy = (float)Math.sin(tiltRad) * oscillation * moveRadius;

        float rotation = rotationMax * oscillation;

        // limit upward movement
        if (dy > 0) dy *= 0.8f;

        // Position is offset by half the size so baseX and baseY mark the center; the rotation
        // origin is also the center.
        batch.draw(
                paperSide,
                baseX + dx - w / 2f,
                baseY + dy * 10 - h / 2f,
                w / 2f,
                h / 2f,
                w, h,
                1, 1,
                rotation,
                0, 0,
                paperSide.getWidth(), paperSide.getHeight(),
                false, false
        );
    }

        /**
         * Moves the enemy diagonally by the same offset in x and y, up to 10 * scale pixels,
         * without rotation. rotationMax is not used.
         */
        private void drawEnemy(float delta) {
        paperUpTime += delta;

        float amplitude = 10 * scale;
        float speed = 0.6f;
        float rotationMax = 10f;  // slight tilt

        float baseX = camera.viewportWidth * 0.484375f;
        float baseY = camera.viewportHeight * 0.13472222f;

        float w = enemy.getWidth() * scaleWidth;
        float h = enemy.getHeight() * scale;

        float oscillation = (float)Math.sin(paperUpTime * speed);

        // move slightly in x and y
        float offset = oscillation * amplitude;
        float x = baseX + offset;
        float y = baseY + offset;

        batch.draw(
                enemy,
                x,
                y,
                w,
                h
        );
    }

    /**
     * Tests a point in screen coordinates against a button rectangle rotated by
     * buttonRotationAngle about its bottom-left corner.
     */
    private boolean isInsideButton(float touchX, float touchY, float buttonX, float buttonY, float width, float height) {
        // Convert touch coordinates (0,0 is top-left in most libGDX systems)
        float convertedY = Gdx.graphics.getHeight() - touchY;

        // Translate touch input into button's local space
        float dx = touchX - buttonX;
        float dy = convertedY - buttonY;

        // Inverse of rotation: rotate in reverse
        float angleRad = (float) Math.toRadians(-buttonRotationAngle);
        float cos = (float) Math.cos(angleRad);
        float sin = (float) Math.sin(angleRad);

        // Rotating the offset by the negative angle puts the point in the button's unrotated
        // frame, where a plain rectangle test works.
        float localX = dx * cos - dy * sin;
        // Shifts the hit region up by 15 * scale pixels relative to the drawn button.
        float localY = dx * sin + dy * cos - 15*scale;

        // Hitbox now axis-aligned in local space
        return localX >= 0 && localX <= width && localY >= 0 && localY <= height;
    }

    /**
     * Called when the input was cancelled, for example when a phone call came in while the user was touching the screen.
     *
     * @param screenX The x coordinate, origin is in the upper left corner
     * @param screenY The y coordinate, origin is in the upper left corner
     * @param pointer the pointer for the event.
     * @param button  the button
     * @return whether the event was handled
     */
    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return true;
    }
}
