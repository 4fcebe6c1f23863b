/*
 * Builds a screen-space HUD with a single 64-pixel pause image button near the top-left corner.
 * The button sits on its own scene2d stage with a ScreenViewport, so stage units match pixels. The
 * constructor's click listener is attached to the button, and resize re-anchors the button after
 * the viewport changes.
 */
package edu.nornedor.cis3152.pirat.Overlays;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

public class HudOverlay {
    private Stage hudStage;
    private ImageButton pauseButton;


    private ClickListener pauseClick;

    /**
     * The listener must be stored before buildHud runs, because buildHud attaches it to the
     * button.
     */
    public HudOverlay(ClickListener pauseClick) {
        this.hudStage = new Stage(new ScreenViewport());
        this.pauseClick = pauseClick;
        buildHud();
    }

    private void buildHud() {
        Texture buttonTexture = new Texture("images/ui/pause-button.png");
        Texture buttonHoverTexture = new Texture("images/ui/pause-button-hover.png");
        
        Skin skin = new Skin();
        skin.add("button", buttonTexture);
        skin.add("button-hover", buttonHoverTexture);

        ImageButton.ImageButtonStyle img = new ImageButton.ImageButtonStyle();
        img.up = skin.getDrawable("button");
        img.over = skin.getDrawable("button-hover");
        img.down = skin.getDrawable("button-hover");
        // Registered as "default" so the ImageButton(skin) constructor below picks this style up.
        skin.add("default", img);
        
        pauseButton = new ImageButton(skin);
        hudStage.addActor(pauseButton);
        pauseButton.setSize(64, 64);
        // Places the button half a button from the left edge and one and a half buttons below the
        // top; at a 720-pixel-high stage that is (32, 624).
        pauseButton.setPosition(0 + pauseButton.getWidth() / 2, hudStage.getHeight() - pauseButton.getHeight() * 1.5f);
        pauseButton.setName("pause");

        pauseButton.addListener(pauseClick);
    }

    public Stage getStage() {
        return hudStage;
    }

    public ImageButton getPauseButton() {
        return pauseButton;
    }

    /**
     * Draws without acting, so hover states and actions are not advanced.
     */
    public void draw() {
        hudStage.draw();
    }

    public void actAndDraw(float dt) {
        hudStage.act(dt);
        hudStage.draw();
    }

    public void resize(int width, int height) {
        // Passing true recenters the camera; the button is then placed again because the stage
        // height has changed.
        hudStage.getViewport().update(width, height, true);
        pauseButton.setPosition(0 + pauseButton.getWidth() / 2, hudStage.getHeight() - pauseButton.getHeight() * 1.5f);
    }
}
