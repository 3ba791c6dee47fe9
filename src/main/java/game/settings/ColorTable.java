/*
 * Maps single-letter colour codes to RGB values by position: indexOfColor returns the shared
 * index, e.g. 'R' gives 3 and so rgbColors[3], or -1 if the code is absent.
 */
package game.settings;

/**
 * Color codes and their RGB values.
 */
public abstract class ColorTable {

    public static final int[] rgbColors = {
        0xFFFFFF, 0x000000, 0xFFFFFF, 0xFF0000, 0x00FF00, 0xFFFF00
    };

    public static final char[] colorCodes = {
        'D', 'B', 'W', 'R', 'G', 'Y'
    };

    public static int indexOfColor(char c) {
        for (int i = 0; i < colorCodes.length; i++) {
            if (colorCodes[i] == c) return i;
        }
        return -1;
    }
}
