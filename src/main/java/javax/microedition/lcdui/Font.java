/*
 * Holds one anti-aliased Paint per font, with a text size taken from the MIDP size: 16 for small,
 * 24 for large and 20 for anything else. Face and style are ignored. Widths and heights are
 * measured with that Paint and rounded up, and getHeight never returns less than 1.
 */
package javax.microedition.lcdui;

import android.graphics.Paint;

/** MIDP 2.0 Font: an anti-aliased Paint with a text size in design pixels per MIDP size. */
public class Font {
    public static final int SIZE_SMALL = 8;
    public static final int SIZE_LARGE = 16;

    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Font(int size) {
        paint.setTextSize(size == SIZE_SMALL ? 16 : size == SIZE_LARGE ? 24 : 20);
    }

    public static Font getFont(int face, int style, int size) {
        return new Font(size);
    }

    public int getHeight() {
        Paint.FontMetrics m = paint.getFontMetrics();
        return Math.max(1, (int) Math.ceil(m.descent - m.ascent));
    }

    public int charWidth(char c) {
        return stringWidth(String.valueOf(c));
    }

    public int stringWidth(String s) {
        return (int) Math.ceil(paint.measureText(s));
    }
}
