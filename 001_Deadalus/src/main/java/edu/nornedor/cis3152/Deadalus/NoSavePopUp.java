/*
 * Keeps at most one "cannot save" dialog on screen through a single static reference. show builds
 * the dialog from a generated font, a background texture taken from the asset directory and an OK
 * button, then adds it to the given stage. Pressing OK clears the reference, and isActive reports
 * whether a dialog is still open.
 */
package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import edu.nornedor.gdiac.assets.AssetDirectory;

/**
 * Shows a popup telling the player that the game cannot be saved.
 */
public class NoSavePopUp {

    /**
     * Set by show and cleared when the OK button fires result, so it is non-null only while a
     * dialog is open.
     */
    private static Dialog currentDialog = null;

    public static boolean isActive() {
        return currentDialog != null;
    }

    public static Dialog getCurrentDialog() {
        return currentDialog;
    }

    public static void show(AssetDirectory directory, Stage stage) {

        if (currentDialog != null) {
            // Removing the old dialog from its stage before replacing the reference keeps two
            // dialogs from stacking up.
            currentDialog.remove();  // Dismiss previous popup if any
        }

        // Input goes to the popup's stage so the OK button can receive clicks; nothing here gives
        // input back afterwards.
        Gdx.input.setInputProcessor(stage);

        // Load font
        FreeTypeFontGenerator gen = new FreeTypeFontGenerator(Gdx.files.internal("shared/VGA New.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter param = new FreeTypeFontGenerator.FreeTypeFontParameter();
        param.size = 26;
        BitmapFont font = gen.generateFont(param);
        // The generator is needed only to build the font, so it is disposed at once while the font
        // stays in use by both styles.
        gen.dispose();

        // Button style
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.font = font;
        buttonStyle.fontColor = new Color(1f, 0.435f, 0.11f, 1f);
        buttonStyle.overFontColor = new Color(1f, 0.80f, .5f, 1f);

        // Background texture
        Texture bg = directory.getEntry("no-save", Texture.class);
        bg.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        TextureRegionDrawable background = new TextureRegionDrawable(new TextureRegion(bg));

        // Dialog style
        Window.WindowStyle windowStyle = new Window.WindowStyle();
        windowStyle.titleFont = font;
        windowStyle.background = background;
        currentDialog = new Dialog("", windowStyle) {
            @Override
            protected void result(Object obj) {
                // Clearing the reference makes isActive return false once the player presses OK.
                currentDialog = null;  // Clear reference after dismiss
            }
        };

        System.out.println(stage.getHeight());

        // Close button
        currentDialog.button(new TextButton("OK", buttonStyle)).padBottom(30f);

        // pack sizes the dialog to fit its background and button before show puts it on the stage.
        currentDialog.pack();
        currentDialog.show(stage);
    }

}
