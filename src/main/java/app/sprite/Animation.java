package app.sprite;

/**
 * One animation of a sheet: frames from the sheet's pool, each shown for its duration in ms.
 */
public final class Animation {
	public BattleStats[] frames;

	public int[] durations;
}
