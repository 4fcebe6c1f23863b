package edu.nornedor.cis3152.physics.overlays;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;

import edu.nornedor.cis3152.physics.GDXRoot;
import edu.nornedor.cis3152.physics.controllers.MusicController;
import edu.nornedor.cis3152.physics.controllers.SaveManager;
import edu.nornedor.cis3152.physics.controllers.ScreenListener;
import edu.nornedor.cis3152.physics.controllers.SoundFXController;
import edu.nornedor.cis3152.physics.ui.Button;
import edu.nornedor.cis3152.physics.ui.UIUtils;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;

/**
 * Overlay for the settings page
 */
public class SettingsOverlay implements InputProcessor {

    /** Reference to screen listener to move back to the previous screen */
    private ScreenListener screenListener;

    /** Reference to the menu screen */
    private Screen menuScreen;

    /** Background image */
    private Texture background;

    /** Exit button: world position */
    private Button exitButton;

    /** On button: world position */
    private Button onButton;

    /** Off button: world position */
    private Button offButton;

    /** Background music slider: world position */
    private Button sliderButtonBGM;

    /** Sound effect slider: world position*/
    private Button sliderButtonEffect;

    /** The leftmost position of the slide bar */
    private final int sliderX = -6;

    /** Width of the slider bar */
    private final int sliderWidth = 168;

    /** Whether the user is currently dragging the Background music slider */
    private boolean isDraggingSliderBGM = false;

    /** Whether the user is currently dragging the sound effect slider */
    private boolean isDraggingSliderEffect = false;

    /** The offset between the mouse position and slider position when starting drag */
    private float sliderDragOffsetX = 0;

    /** Whether sound is on or off */
    private boolean isSoundOn = true;

    /**
     * Creates the settings overlay
     *
     * @param menuScreen the reference to the menu screen
     * @param assets asset directory
     * @param screenListener exit listener
     */
    public SettingsOverlay(Screen menuScreen, AssetDirectory assets, ScreenListener screenListener) {
        this.screenListener = screenListener;
        this.menuScreen = menuScreen;

        // Exit Button
        Texture exitTexture = assets.getEntry("exitButton", Texture.class);
        exitButton = new Button(
                184,
                142,
                exitTexture.getWidth(),
                exitTexture.getHeight(), 0, null, exitTexture);

        // On Button
        Texture onButtonTextrue = assets.getEntry("onButton", Texture.class);
        onButton = new Button(
                127,
                -152,
                onButtonTextrue.getWidth(),
                onButtonTextrue.getHeight(), 0, onButtonTextrue, onButtonTextrue);
        // Off Button
        Texture offButtonTextrue = assets.getEntry("offButton", Texture.class);
        offButton = new Button(
                127,
                -152,
                offButtonTextrue.getWidth(),
                offButtonTextrue.getHeight(), 0, offButtonTextrue, offButtonTextrue);

        // The on and off buttons share one position; this flag picks which one is drawn and which
        // one a press toggles from. It is read from the music setting, which also gates sound
        // effects through updateVolume.
        isSoundOn = SaveManager.getInstance().isMusicOn();

        // Background music slider
        Texture lever = assets.getEntry("lever", Texture.class);
        sliderButtonBGM = new Button(
                -6,
                -18,
                lever.getWidth(),
                lever.getHeight(), 0, lever, lever);
        // Places the lever from the saved volume in 0 to 1. For example, a volume of 0.5 puts the
        // lever at -6 + 0.5 * 168 = 78.
        setSliderValue(sliderButtonBGM, SaveManager.getInstance().getMusicVolume());

        // Sound effect slider
        sliderButtonEffect = new Button(
                -6,
                -77,
                lever.getWidth(),
                lever.getHeight(), 0, lever, lever);
        // Both sliders share the same lever texture and x range and differ only in y.
        setSliderValue(sliderButtonEffect, SaveManager.getInstance().getSFXVolume());

        background = assets.getEntry("settingsBackground", Texture.class);
    }
    
    /**
     * Draws the settings elements
     */
    public void draw(SpriteBatch batch) {
        float drawWidth = Gdx.graphics.getWidth();
        float drawHeight = Gdx.graphics.getHeight();

        // Fixed at -640, -360 so the background is centred on the origin for a 1280 by 720 window.
        // Other window sizes shift it off centre.
        batch.draw(background, -640, -360, drawWidth, drawHeight);
        // Resets the bound texture so the next button draw does not reuse the background's texture
        // state.
        batch.setTexture(null);

        exitButton.draw(batch);

        // Only one of the two toggle buttons is drawn at a time, because they overlap exactly.
        if (isSoundOn) {
            onButton.draw(batch);
        } else {
            offButton.draw(batch);
        }

        sliderButtonBGM.draw(batch);
        sliderButtonEffect.draw(batch);
    }

    /**
     * Clears settings variables and listeners
     */
    public void dispose() {
        // Clears the global input processor so this overlay stops getting events after disposal.
        Gdx.input.setInputProcessor(null);
    }

    /**
     * Process key pressed event
     */
    public boolean keyDown(int keycode) {
        return false;
    }

    public boolean keyUp(int keycode) {
        return false;
    }

    public boolean keyTyped(char character) {
        return false;
    }

    /**
     * Process finger/mouse touched event
     */
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        Vector2 mousePos = UIUtils.mouseToWorld(screenX, screenY, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        float mouseX = mousePos.x;
        float mouseY = mousePos.y;

        // Uses the button's own pressed state, not the mapped mouse position. After the exit call,
        // the checks below still run for the same touch.
        if (exitButton.checkPress()) {
            screenListener.exitScreen(menuScreen, GDXRoot.ScreenCode.Menu, 0);
        }

        // Tests isSoundOn first, so a single press only turns sound off. If it were not tested,
        // the off check below would turn sound back on in the same touch. The early return also
        // keeps the press from starting a slider drag.
        if (isSoundOn && onButton.checkPressOnOff(mouseX, mouseY)) {
            isSoundOn = false;
            SaveManager.getInstance().setMusicOn(false);
            MusicController.getInstance().updateVolume();
            SoundFXController.getInstance().updateVolume();
            return true;
        }

        // This is reached only when sound is already off, or when the on branch above did not
        // fire.
        if (offButton.checkPressOnOff(mouseX, mouseY)) {
            isSoundOn = true;
            SaveManager.getInstance().setMusicOn(true);
            MusicController.getInstance().updateVolume();
            SoundFXController.getInstance().updateVolume();
            return true;
        }

        // Check if a slider lever is touched
        if (sliderButtonBGM.checkHovered(mousePos.x, mousePos.y)) {
            isDraggingSliderBGM = true;
            sliderDragOffsetX = mousePos.x - sliderButtonBGM.getX();
        } else if (sliderButtonEffect.checkHovered(mousePos.x, mousePos.y)) {
            isDraggingSliderEffect = true;
            sliderDragOffsetX = mousePos.x - sliderButtonEffect.getX();
        }

        return false;
    }

    /**
     * Process finger/mouse released event
     */
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Any release ends both drags, whichever pointer was used.
        isDraggingSliderBGM = false;
        isDraggingSliderEffect = false;
        return false;
    }

    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    /**
     * Process finger/mouse dragged event
     */
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        // Runs on every drag, but moves a lever only when a drag began on one in touchDown.
        Vector2 mousePos = UIUtils.mouseToWorld(screenX, screenY, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        // Calculate new lever position
        float newX = mousePos.x - sliderDragOffsetX;

        // Constrain to bounds
        newX = Math.max(sliderX, Math.min(sliderX + sliderWidth, newX));

        // Update slider position and volume
        if (isDraggingSliderBGM) {
            sliderButtonBGM.setX(newX);
            float value = getSliderValue(sliderButtonBGM);
            SaveManager.getInstance().setMusicVolume(value);
            // The new volume is saved and applied right away on each drag event, not only on
            // release.
            MusicController.getInstance().updateVolume();
        } else if (isDraggingSliderEffect) {
            sliderButtonEffect.setX(newX);
            float value = getSliderValue(sliderButtonEffect);
            SaveManager.getInstance().setSFXVolume(value);
            SoundFXController.getInstance().updateVolume();
        }

        return false;
    }

    /**
     * Process finger/mouse moved event. Check for hover for all buttons
     */
    public boolean mouseMoved(int screenX, int screenY) {
        Vector2 mousePos = UIUtils.mouseToWorld(screenX, screenY, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        exitButton.checkHovered(mousePos.x, mousePos.y);
        onButton.checkHovered(mousePos.x, mousePos.y);
        // The slider levers get no hover check here; they are hovered only during touchDown.
        offButton.checkHovered(mousePos.x, mousePos.y);

        return false;
    }

    /**
    * Gets the current slider value (0.0 to 1.0)
     */
    private float getSliderValue(Button sliderButton) {
        float x = sliderButton.getX();
        // Maps x back to 0 to 1. For example, x = 78 gives (78 + 6) / 168 = 0.5.
        return (x - sliderX) / (float) sliderWidth;
    }

    /**
     * Sets the slider value (0.0 to 1.0) and updates lever-only position
     */
    private void setSliderValue(Button sliderButton, float value) {
        // Does not clamp, so a saved value outside 0 to 1 puts the lever outside the bar.
        float newX = sliderX + value * sliderWidth;
        sliderButton.setX(newX);
    }

    public boolean scrolled(float amountX, float amountY) {
        return false;
    }
}
