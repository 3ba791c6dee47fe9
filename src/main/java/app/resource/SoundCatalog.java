package app.resource;

/**
 * The table of PlaySound.bin, filled by GameState.loadSound: key and sound pairs, and the sound of
 * the key looked up last.
 */
public final class SoundCatalog {
	public static StringPair[] sounds;

	public static int[] sizes;

	public static String currentName;
}
