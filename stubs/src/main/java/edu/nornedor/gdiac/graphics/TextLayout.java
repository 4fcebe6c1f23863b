/*
 * Stand-in for the unserved gdiac library, written from the games' calls.
 * A piece of text laid out in a font (a libGDX GlyphLayout) with a colour and
 * an alignment code, drawn by SpriteBatch.drawText.
 * Alignment (worked out from the callers): 32 centres and 16 right-aligns
 * horizontally (else left); 1 centres vertically, 2 puts the top, 4 the
 * bottom at the anchor (else the baseline).
 */
package edu.nornedor.gdiac.graphics;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;

public class TextLayout {
    private BitmapFont font;
    private String text = "";
    private final Color color = new Color(Color.WHITE);
    private int alignment;
    private float scaleX = 1, scaleY = 1;
    /** Whether a setter ran since the last layout */
    private boolean dirty = true;
    final GlyphLayout glyphs = new GlyphLayout();

    public TextLayout() {
    }

    /** Lays the text out at once, in the font's current scale and colour */
    public TextLayout(String text, BitmapFont font) {
        this.text = text == null ? "" : text;
        this.font = font;
        if (font != null) {
            color.set(font.getColor());
        }
        layout();
    }

    public void setFont(BitmapFont font) {
        this.font = font;
        dirty = true;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        dirty = true;
    }

    public void setColor(Color color) {
        this.color.set(color);
        dirty = true;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    /** Recomputes the metrics */
    public void layout() {
        dirty = false;
        if (font == null) {
            glyphs.reset();
            return;
        }
        scaleX = font.getData().scaleX;
        scaleY = font.getData().scaleY;
        glyphs.setText(font, text, color, 0, com.badlogic.gdx.utils.Align.left, false);
    }

    /** Laid-out width in pixels */
    public float getWidth() {
        if (dirty) layout();
        return glyphs.width;
    }

    BitmapFont getFont() {
        return font;
    }

    /** Draws the text with its anchor at (x,y) */
    void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float x, float y) {
        if (dirty) layout();
        if (font == null) {
            return;
        }
        float oldX = font.getData().scaleX, oldY = font.getData().scaleY;
        font.getData().setScale(scaleX, scaleY);
        float w = glyphs.width, h = glyphs.height;
        if ((alignment & 32) != 0) {
            x -= w / 2;
        } else if ((alignment & 16) != 0) {
            x -= w;
        }
        if ((alignment & 1) != 0) {
            y += h / 2;
        } else if ((alignment & 2) != 0) {
            // top at the anchor: libGDX draws from the top already
        } else if ((alignment & 4) != 0) {
            y += h - font.getDescent();
        } else {
            y += font.getCapHeight();
        }
        font.draw(batch, glyphs, x, y);
        font.getData().setScale(oldX, oldY);
    }
}
