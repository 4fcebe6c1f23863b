/*
 * Holds UI fonts, two textures and a sound in static fields created when the class is first used,
 * so that first use must come after libGDX has started, since each loads through Gdx. getToyFont
 * builds the large bordered FreeType font lazily and caches it. dispose releases only that font
 * and clears it, so a later getToyFont call builds a new one.
 */
package edu.nornedor.cis3152.Toymare.UI;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;

/**
 * Static holder for the fonts, textures and sound shared by the UI.
 */
public class FontManager {
    public static final BitmapFont sharedFont = new BitmapFont();
    /**
     * During class loading getToyFont sees toyFont still null, so the font is generated here.
     */
    public static BitmapFont toyFont = getToyFont();
    private static Texture sign = new Texture(Gdx.files.internal("fonts/sign.png"));
    private static Texture cross = new Texture(Gdx.files.internal("fonts/cross.png"));
    private static Music bling = Gdx.audio.newMusic(Gdx.files.internal("audio/orderComplete.mp3"));


    public static BitmapFont getToyFont() {
        if (toyFont == null) {
            FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/showg.ttf"));
            FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
            parameter.size = 200;
            parameter.color = new Color(0.5f, 0.29f, 0.24f, 1);
            parameter.borderWidth = 15;
            parameter.borderColor = Color.WHITE;
            parameter.borderStraight = true;

            toyFont = generator.generateFont(parameter);
            // The generator is freed once the font exists; the generated BitmapFont stays usable.
            generator.dispose();
        }
        return toyFont;
    }

    public static void dispose() {
        if (toyFont != null) {
            toyFont.dispose();
            toyFont = null;
        }
    }

    public static Texture getSignTexture(){
        return sign;
    }



    public static Texture getCross() {
        return cross;
    }

    public static Music getBling() {
        return bling;
    }
}
