/*
 * Represents one map cell. When an image is set, draw scales it to GameMap.TILE_SIZE on each side
 * and applies the stored transform byte. Otherwise draw fills a square of that size with
 * fillColor. The frame field keeps the index passed to the constructor and is -1 otherwise.
 */
package app.map;

import app.util.GraphicsUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Tile {
    private int fillColor;
    protected Image image;
    protected byte transform;
    public int frame = -1;

    public Tile() {
    }

    public Tile(Image image, int frameIndex) {
        this.image = image;
        frame = frameIndex;
    }

    public final void setTransform(byte transform) {
        this.transform = transform;
    }

    public final void draw(Graphics g, int x, int y) {
        if (image != null)
            GraphicsUtil.drawImage(g, image, x, y, GameMap.TILE_SIZE, 
                                   GameMap.TILE_SIZE, transform);
        else {
            g.setColor(fillColor);
            g.fillRect(x, y, GameMap.TILE_SIZE, GameMap.TILE_SIZE);
        }
    }
}
