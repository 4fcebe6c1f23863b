/*
 * Shows a "QUIT THE GAME?" prompt with YES and NO buttons on a scene2d stage and reports the
 * player's answer to a ScreenListener through exitScreen. The buttons and the Y/Enter and N/Escape
 * keys all go through choose, so mouse and keyboard give the same exit codes. show installs a
 * multiplexer of the stage and a key handler, and hide puts back the input processor that was
 * current when the screen was built. The screen should therefore be constructed while the opening
 * screen's input is still active.
 */
package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.util.ScreenListener;

/**
 * Quit confirmation: YES exits the game (code 0), NO returns to the main menu (code 4).
 */
public class QuitScreen implements Screen {
    /** Exit code to quit the game */
    public static final int EXIT_QUIT = 0;
    /** Exit code to go back to the main menu */
    public static final int EXIT_MAIN = 4;

    private final Stage stage;
    private final Table table;
    private final BitmapFont font;
    private ScreenListener listener;
    /** The input of the screen that opened this one, given back when this one is hidden */
    private final InputProcessor previousInput;

    public QuitScreen(AssetDirectory directory, SpriteBatch batch) {
        // Captured in the constructor, not in show, so hide always restores the processor from
        // creation time, even if another screen took input in between.
        previousInput = Gdx.input.getInputProcessor();
        stage = new Stage(new ScreenViewport(), batch);
        // With no directory, or no "game-font-24" entry in it, libGDX's default BitmapFont is
        // used, so the label and buttons always have a font.
        BitmapFont f = directory == null ? null : directory.getEntry("game-font-24", BitmapFont.class);
        font = f != null ? f : new BitmapFont();

        table = new Table();
        table.setFillParent(true);
        // The title spans both button columns, and row() closes its row so that YES and NO sit
        // side by side beneath it.
        table.add(new Label("QUIT THE GAME?", new Label.LabelStyle(font, Color.WHITE))).colspan(2).pad(30).row();

        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.font = font;
        style.fontColor = Color.LIGHT_GRAY;
        style.overFontColor = Color.ORANGE;
        addButton("YES", style, EXIT_QUIT);
        addButton("NO", style, EXIT_MAIN);
        stage.addActor(table);
    }

    private void addButton(String text, TextButton.TextButtonStyle style, int code) {
        TextButton button = new TextButton(text, style);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Each listener captures its own code, so YES reports EXIT_QUIT and NO reports
                // EXIT_MAIN.
                choose(code);
            }
        });
        table.add(button).pad(20).width(120);
    }

    private void choose(int code) {
        // Until setScreenListener is called, a choice is ignored and the screen stays up.
        if (listener != null) {
            listener.exitScreen(this, code);
        }
    }

    public void setScreenListener(ScreenListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        // The stage receives events before the key adapter, so clicks reach the buttons first;
        // unlisted keys return false and fall through unhandled.
        Gdx.input.setInputProcessor(new InputMultiplexer(stage, new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                if (keycode == Input.Keys.Y || keycode == Input.Keys.ENTER) {
                    choose(EXIT_QUIT);
                    return true;
                } else if (keycode == Input.Keys.N || keycode == Input.Keys.ESCAPE) {
                    choose(EXIT_MAIN);
                    return true;
                }
                return false;
            }
        }));
    }

    @Override
    public void render(float delta) {
        ScreenUtils.clear(0, 0, 0, 1);
        // apply(true) re-centres the camera so the table, which fills its parent, lays out against
        // the current window size.
        stage.getViewport().apply(true);
        stage.act(delta);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
        // Without this, the multiplexer installed in show would keep receiving input after the
        // screen is gone.
        Gdx.input.setInputProcessor(previousInput);
    }

    @Override
    public void dispose() {
        stage.dispose();
    }
}
