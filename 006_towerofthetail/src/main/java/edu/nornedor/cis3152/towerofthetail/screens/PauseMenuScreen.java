/*
 * Draws the pause overlay with direct SpriteBatch calls instead of a Stage. It layers a background
 * handed in through setBackground, a 55% black dim, a centered panel and three stacked buttons,
 * recomputing the layout from the window size each frame. Keyboard, click and hover all read or
 * set one selectedIndex. activate maps 0, 1 and 2 to resume, restart and main menu. Once set, the
 * background texture belongs to this screen: hide and dispose free it.
 */
package edu.nornedor.cis3152.towerofthetail.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import edu.nornedor.cis3152.towerofthetail.Assets;
import edu.nornedor.cis3152.towerofthetail.Constants;
import edu.nornedor.gdiac.graphics.SpriteBatch;

public class PauseMenuScreen extends GameScreen {

    /**
     * Must agree with the texture arrays, the three btnY entries and the cases in activate.
     */
    private static final int NUM_BUTTONS = 3;
    private static final float PANEL_SCALE = 0.9f;

    private final Texture menuBg;
    private final Texture[] activeTextures = new Texture[NUM_BUTTONS];
    private final Texture[] inactiveTextures = new Texture[NUM_BUTTONS];
    /**
     * A white pixel, tinted at draw time, so one texture can serve any dim color.
     */
    private final Texture dimTexture;

    private final OrthographicCamera uiCamera = new OrthographicCamera();
    private final ScreenViewport uiViewport = new ScreenViewport(uiCamera);

    private Texture background;

    private int selectedIndex = 0;
    /**
     * Starting at −1 makes the first frame count as mouse movement, so hover selection applies at
     * once.
     */
    private float lastMouseX = -1, lastMouseY = -1;

    public PauseMenuScreen(SpriteBatch spriteBatch,
            Assets assets,
            ScreenManager screenManager,
            Constants.PauseMenu constants) {
        super(spriteBatch, assets, screenManager);

        menuBg = assets.getTexture(constants.bgImage);

        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.WHITE);
        pixmap.fill();
        dimTexture = new Texture(pixmap);
        pixmap.dispose();

        activeTextures[0] = assets.getTexture(constants.buttons.get("resume").activeImage);
        inactiveTextures[0] = assets.getTexture(constants.buttons.get("resume").inactiveImage);
        activeTextures[1] = assets.getTexture(constants.buttons.get("restart").activeImage);
        inactiveTextures[1] = assets.getTexture(constants.buttons.get("restart").inactiveImage);
        activeTextures[2] = assets.getTexture(constants.buttons.get("mainMenu").activeImage);
        inactiveTextures[2] = assets.getTexture(constants.buttons.get("mainMenu").inactiveImage);
    }

    public void setBackground(Texture bg) {
        this.background = bg;
    }

    @Override
    public void show() {
        // Each time the menu opens, the highlight starts on Resume.
        selectedIndex = 0;
    }

    @Override
    public void render(float delta) {
        ScreenUtils.clear(0f, 0f, 0f, 1f);

        float sw = Gdx.graphics.getWidth();
        float sh = Gdx.graphics.getHeight();

        float panelH = sh * PANEL_SCALE;
        // Width follows the panel image's aspect, e.g. a 720-px window gives panelH 648, and an
        // 600×800 image gives panelW 486.
        float panelW = panelH * ((float) menuBg.getWidth() / menuBg.getHeight());
        float panelX = (sw - panelW) / 2f;
        float panelY = (sh - panelH) / 2f;

        // --- Button bounds ---
        float btnW = panelW * 0.72f;
        float btnH = panelH * 0.13f;
        float btnX = panelX + (panelW - btnW) / 2f;
        // Buttons start at 45%, 30% and 15% of panel height and are 13% tall, leaving 2% gaps;
        // with panelH 648: y offsets 291.6, 194.4, 97.2, height 84.24.
        float[] btnY = {
                panelY + panelH * 0.45f,
                panelY + panelH * 0.30f,
                panelY + panelH * 0.15f,
        };

        // --- Keyboard input ---
        if (Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE)) {
            screenManager.resumeFromPause();
            return;
        }
        if (Gdx.input.isKeyJustPressed(Input.Keys.UP) || Gdx.input.isKeyJustPressed(Input.Keys.W)) {
            // Adding NUM_BUTTONS keeps the result non-negative: from 0, (0 − 1 + 3) % 3 = 2 wraps
            // to the bottom.
            selectedIndex = (selectedIndex - 1 + NUM_BUTTONS) % NUM_BUTTONS;
        }
        if (Gdx.input.isKeyJustPressed(Input.Keys.DOWN) || Gdx.input.isKeyJustPressed(Input.Keys.S)) {
            selectedIndex = (selectedIndex + 1) % NUM_BUTTONS;
        }
        // After activate, the frame still finishes drawing.
        if (Gdx.input.isKeyJustPressed(Input.Keys.ENTER) || Gdx.input.isKeyJustPressed(Input.Keys.SPACE)) {
            activate(selectedIndex);
        }

        // --- Mouse click ---
        if (Gdx.input.isButtonJustPressed(Input.Buttons.LEFT)) {
            float mx = Gdx.input.getX();
            // Input y grows downward, while the button rectangles use a bottom-up y, so it is
            // flipped against the window height.
            float my = sh - Gdx.input.getY();
            for (int i = 0; i < NUM_BUTTONS; i++) {
                if (mx >= btnX && mx <= btnX + btnW && my >= btnY[i] && my <= btnY[i] + btnH) {
                    activate(i);
                    break;
                }
            }
        }

        // --- Mouse hover ---
        float mx = Gdx.input.getX();
        float my = sh - Gdx.input.getY();
        // Hover changes selection only when the mouse moves, so a resting cursor doesn't undo
        // keyboard navigation.
        if (mx != lastMouseX || my != lastMouseY) {
            lastMouseX = mx;
            lastMouseY = my;
            for (int i = 0; i < NUM_BUTTONS; i++) {
                if (mx >= btnX && mx <= btnX + btnW && my >= btnY[i] && my <= btnY[i] + btnH) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        // --- Draw ---
        uiViewport.apply();
        batch.setProjectionMatrix(uiCamera.combined);
        batch.begin();

        if (background != null) {
            // Stretches the whole texture over the window, with the final flag set to flip it
            // vertically.
            batch.draw(background, 0, 0, sw, sh, 0, 0, background.getWidth(), background.getHeight(), false, true);
        }
        // Tints the white pixel to 55% black, then resets to opaque white so the panel and buttons
        // draw untinted.
        batch.setColor(0f, 0f, 0f, 0.55f);
        batch.draw(dimTexture, 0, 0, sw, sh);
        batch.setColor(1f, 1f, 1f, 1f);

        batch.draw(menuBg, panelX, panelY, panelW, panelH);

        for (int i = 0; i < NUM_BUTTONS; i++) {
            Texture tex = (i == selectedIndex) ? activeTextures[i] : inactiveTextures[i];
            batch.draw(tex, btnX, btnY[i], btnW, btnH);
        }

        batch.end();
    }

    /**
     * Any index outside 0–2 does nothing.
     */
    private void activate(int index) {
        switch (index) {
            case 0 -> screenManager.resumeFromPause();
            case 1 -> screenManager.goToRestart();
            case 2 -> screenManager.goToMainMenu();
            default -> {
            }
        }
    }

    @Override
    public void resize(int width, int height) {
        // Passing true puts the camera origin at the window's bottom-left corner, matching the
        // pixel math in render.
        uiViewport.update(width, height, true);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
        // Release the captured background when leaving the screen
        if (background != null) {
            background.dispose();
            // Nulling stops render from drawing a freed texture and stops dispose from freeing it
            // twice; a new background must be set before the next show.
            background = null;
        }
    }

    @Override
    public void dispose() {
        // menuBg and the button textures come from assets and are left to it.
        dimTexture.dispose();
        if (background != null)
            background.dispose();
    }
}
