package app.util;

import javax.microedition.lcdui.Graphics;

/**
 * Draws number strings such as counters; anchor 0 puts the text right of x, 1 left of it.
 */
public final class TextRenderer {
    public static void drawText(Graphics g, String text, int x, int y, int charWidth, int charHeight, int glyphCount, int style, int anchor) {
        g.drawString(text, x, y, Graphics.TOP | (anchor == 1 ? Graphics.RIGHT : Graphics.LEFT));
    }
}
