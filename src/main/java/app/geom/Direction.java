/*
 * Holds two four-entry step tables paired by index (0 is 0,-1; 1 is -1,0; 2 is 0,1; 3 is 1,0), two
 * shared Token instances and the MapManager the constructor receives.
 */
package app.geom;

import app.ui.MapManager;

public final class Direction {
	private static final int[] dx = new int[] { 0, -1, 0, 1 };

	private static final int[] dy = new int[] { -1, 0, 1, 0 };

	private static Token tokenA = new Token();

	private static Token tokenB = new Token();

	private MapManager scene;

	public Direction(MapManager scene) {
		this.scene = scene;
	}
}
