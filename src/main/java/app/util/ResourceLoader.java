package app.util;

import java.io.DataInputStream;

/**
 * Opens game data files.
 */
public final class ResourceLoader {
    /**
     * Delegates to RandomUtil.openStream, so both open files the same way.
     */
    public static DataInputStream openStream(String path) {
        return RandomUtil.openStream(path);
    }
}
