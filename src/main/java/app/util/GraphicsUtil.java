/*
 * Thin Graphics wrappers: text drawn with the current colour and anchor, and an image's top-left
 * region drawn transformed and anchored at its top left.
 */
package app.util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing shortcuts for anchored text and transformed images.
 */
public final class GraphicsUtil {
    public static void drawText(Graphics g, String text, int x, int y, int anchor) {
        g.drawString(text, x, y, anchor);
    }

    public static void drawImage(Graphics g, Image image, int x, int y, int width, int height, byte transform) {
        g.drawRegion(image, 0, 0, width, height, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
