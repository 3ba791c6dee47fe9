/*
 * Static helpers used across the game. Random values come from one shared Random through next,
 * which keeps the value non-negative, and the range helpers build on it. The hit tests compare
 * points with rectangles, or with sprite boxes offset to the centre of the design screen. wrapText
 * breaks text for a font and width, and split cuts strings at a separator. Image loading turns a
 * failure into a logged null, and streams are opened through the platform activity.
 */
package app.util;

import app.scene.GameState;
import app.sprite.AnchorPoint;
import com.nordanex.ShanZhaiActivity;

import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared helpers: random numbers, rectangle and box hit tests, text wrapping and splitting,
 * anchored text, and image and stream loading.
 */
public final class RandomUtil {
    public static Random random = new Random();

    public static String[] lines = new String[8];

    public static int lineCount;

    public static int next() {
        // The unsigned shift clears the sign bit, giving 0..Integer.MAX_VALUE; for example -2
        // becomes 2147483647.
        return random.nextInt() >>> 1;
    }

    public static int nextInt() {
        return next();
    }

    public static int nextInt(int n) {
        // n must be positive; the modulo gives 0..n-1. For example, next() 17 with n 5 gives 2.
        return next() % n;
    }

    public static boolean nextBoolean() {
        // True when the sign bit is set, which happens for about half of all values.
        return random.nextInt() < 0;
    }

    public static boolean nextFlag() {
        return nextBoolean();
    }

    /**
     * A random int from min to max, both included.
     */
    public static int randomInt(int min, int max) {
        // Equal or reversed bounds return min without drawing a number.
        if (max <= min) {
            return min;
        }
        // Example: min 3 and max 7 give a range of 5, so next() 12 gives 3 + 2 = 5.
        return min + next() % (max - min + 1);
    }

    public static int random(int min, int max) {
        return randomInt(min, max);
    }

    public static int between(int min, int max) {
        return randomInt(min, max);
    }

    public static int nextInRange(int min, int max) {
        return randomInt(min, max);
    }

    public static long sqrt(long value) {
        if (value <= 0) {
            return 0;
        }
        // Math.sqrt works on a double and can be off by one for large longs, so the two loops move
        // the root to the exact floor. For example, 10 gives 3.
        long root = (long) Math.sqrt(value);
        while (root * root > value) {
            root--;
        }
        while ((root + 1) * (root + 1) <= value) {
            root++;
        }
        return root;
    }

    public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Comparisons are strict, so rectangles that only share an edge do not overlap; for
        // example x1 0, w1 10 and x2 10 do not.
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return intersects(x1, y1, w1, h1, x2, y2, w2, h2);
    }

    /**
     * True when the two points are less than range pixels apart horizontally.
     */
    public static boolean checkTileContact(int ax, int ay, int bx, int by, int range, int mode) {
        return Math.abs(ax - bx) < range;
    }

    /**
     * Boxes are sprite parts drawn at the screen centre, so the box is offset by it; edges do not
     * count.
     */
    public static boolean contains(Point p, AnchorPoint box) {
        if (box == null) {
            return false;
        }
        // Half the design size is the screen centre. For example, a design width of 240 and a box
        // x of -20 put the left edge at 100.
        int left = (GameState.designWidth >> 1) + box.x;
        int top = (GameState.designHeight >> 1) + box.y;
        return p.x > left && p.x < left + box.width && p.y > top && p.y < top + box.height;
    }

    /**
     * rect holds screen corners {left, top, right, bottom}.
     */
    public static boolean contains(Point p, int[] rect) {
        // Unlike the box test, every edge counts as inside here.
        return p.x >= rect[0] && p.x <= rect[2] && p.y >= rect[1] && p.y <= rect[3];
    }

    public static boolean hitTest(Point p, AnchorPoint box) {
        return contains(p, box);
    }

    /**
     * Returns the first box that contains the point, or -1 when there is none or the array is
     * null.
     */
    public static int hitIndex(Point p, AnchorPoint[] boxes) {
        if (boxes != null) {
            for (int i = 0; i < boxes.length; i++) {
                if (contains(p, boxes[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Breaks text into lines no wider than width, character by character, also at '\n'.
     */
    public static String[] wrapText(Font font, String text, int width) {
        Vector result = new Vector();
        if (text == null) {
            text = "";
        }
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                result.addElement(line.toString());
                line.setLength(0);
                continue;
            }
            // A line is closed only when it already holds a character, so a glyph wider than width
            // still gets a line of its own and the loop always moves on.
            if (line.length() > 0 && font.stringWidth(line.toString() + c) > width) {
                result.addElement(line.toString());
                line.setLength(0);
            }
            line.append(c);
        }
        result.addElement(line.toString());
        // Pads with empty lines up to the text's full width divided by width, plus one. For
        // example, text 250 px wide at width 100 gives at least 3 lines.
        int least = width > 0 ? font.stringWidth(text) / width + 1 : 1;
        while (result.size() < least) {
            result.addElement("");
        }
        String[] out = new String[result.size()];
        result.copyInto(out);
        return out;
    }

    public static String[] wrap(Font font, String text, int width) {
        return wrapText(font, text, width);
    }

    /**
     * Splits text at each separator; a trailing empty piece is dropped.
     */
    public static String[] split(String text, String separator) {
        Vector parts = new Vector();
        int start = 0;
        int at;
        // Example: "a,b," split at "," gives "a" and "b", because start reaches the length. ",a"
        // gives "" and "a", and empty text gives no pieces.
        while ((at = text.indexOf(separator, start)) >= 0) {
            parts.addElement(text.substring(start, at));
            start = at + separator.length();
        }
        if (start < text.length()) {
            parts.addElement(text.substring(start));
        }
        String[] out = new String[parts.size()];
        parts.copyInto(out);
        return out;
    }

    /**
     * Draws the text in white, whatever colour was set before.
     */
    public static void drawText(Graphics g, String text, int x, int y, int anchor) {
        g.setColor(0xFFFFFF);
        g.drawString(text, x, y, anchor);
    }

    public static Image loadImage(String path) {
        try {
            // Any exception, such as a missing file, is logged and gives null, so callers must
            // allow for a null image.
            return Image.createImage(path);
        } catch (Exception e) {
            ErrorLog.log(e);
            return null;
        }
    }

    public static Image createImage(String path) {
        return loadImage(path);
    }

    public static DataInputStream openStream(String path) {
        // The caller must close the returned stream.
        return new DataInputStream(ShanZhaiActivity.getInstance().getInputStream(path));
    }
}
