package app.sprite;

import app.util.Area;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One frame of a sheet: image pieces placed around the origin and one list of typed boxes.
 */
public final class BattleStats {
	// Horizontal mirror of each MIDP transform 0..7.
	private static final int[] MIRRORED = {2, 3, 0, 1, 5, 4, 7, 6};

	public Image[] images;

	public int[] pieceImage;

	public int[] sourceX;

	public int[] sourceY;

	public int[] pieceWidth;

	public int[] pieceHeight;

	public int[] offsetX;

	public int[] offsetY;

	public int[] transform;

	public AnchorPoint[] boxes;

	public Image cachedImage;

	public final void draw(Graphics g, int x, int y) {
		for (int i = 0; i < this.pieceImage.length; i++) {
			g.drawRegion(this.images[this.pieceImage[i]], this.sourceX[i], this.sourceY[i],
					this.pieceWidth[i], this.pieceHeight[i], this.transform[i],
					x + this.offsetX[i], y + this.offsetY[i], Graphics.TOP | Graphics.LEFT);
		}
	}

	// Mirrored about the origin's vertical line.
	public final void drawRightAligned(Graphics g, int x, int y) {
		for (int i = 0; i < this.pieceImage.length; i++) {
			g.drawRegion(this.images[this.pieceImage[i]], this.sourceX[i], this.sourceY[i],
					this.pieceWidth[i], this.pieceHeight[i], MIRRORED[this.transform[i]],
					x - this.offsetX[i] - this.drawnWidth(i), y + this.offsetY[i],
					Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void drawParts(Graphics g, int x, int y) {
		this.draw(g, x, y);
	}

	public final AnchorPoint[] getAnchors() {
		return this.boxes;
	}

	// The union of the drawn pieces, 0,0,0,0 when there are none.
	public final Area getBounds() {
		if (this.pieceImage.length == 0) {
			return new Area(0, 0, 0, 0);
		}
		int left = Integer.MAX_VALUE;
		int top = Integer.MAX_VALUE;
		int right = Integer.MIN_VALUE;
		int bottom = Integer.MIN_VALUE;
		for (int i = 0; i < this.pieceImage.length; i++) {
			left = Math.min(left, this.offsetX[i]);
			top = Math.min(top, this.offsetY[i]);
			right = Math.max(right, this.offsetX[i] + this.drawnWidth(i));
			bottom = Math.max(bottom, this.offsetY[i] + this.drawnHeight(i));
		}
		return new Area(left, top, right - left, bottom - top);
	}

	// Transforms 4..7 turn the piece by a quarter, swapping its width and height.
	private int drawnWidth(int i) {
		return this.transform[i] >= 4 ? this.pieceHeight[i] : this.pieceWidth[i];
	}

	private int drawnHeight(int i) {
		return this.transform[i] >= 4 ? this.pieceWidth[i] : this.pieceHeight[i];
	}
}
