package app.resource;

/**
 * Holds static fields only. Nothing shown fills them or keeps them the same length.
 */
public final class GameState {
	public static StringPair[] entries;

	public static int[] sizes;

	public static String currentName;
}
