/*
 * Stand-in for the unserved gdiac library, written from the games' calls.
 * Only the shared blank (1x1 white) texture is used.
 */
package edu.nornedor.gdiac.graphics;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

public class Texture2D {
    private static Texture blank;
    /** The application the blank texture belongs to (a new one needs a new texture) */
    private static Object owner;

    /** A shared 1x1 white texture, so draws with it come out in the batch colour */
    public static Texture getBlank() {
        if (blank == null || owner != com.badlogic.gdx.Gdx.app) {
            owner = com.badlogic.gdx.Gdx.app;
            Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            pixmap.setColor(1, 1, 1, 1);
            pixmap.fill();
            blank = new Texture(pixmap);
            pixmap.dispose();
        }
        return blank;
    }
}
