package app.sprite;

/**
 * One typed rectangle of a frame, relative to the frame's origin. In battle frames type 0 is a
 * body box, 1 an attack box and 4 a reference point; UI frames use them as layout rectangles.
 */
public final class AnchorPoint {
	public int type;

	public int x;

	public int y;

	public int width;

	public int height;
}
