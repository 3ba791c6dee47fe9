package app.resource;

/**
 * Holds static fields only. Nothing shown fills them or keeps them the same length.
 */
public final class SoundCatalog {
	public static StringPair[] loadedSprites;

	public static int[] sizes;

	public static String currentName;
}
