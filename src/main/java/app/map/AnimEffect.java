package app.map;

import javax.microedition.lcdui.Image;

/**
 * A decoration image (clouds and the like) that drifts over its map and wraps at the map edges.
 */
public final class AnimEffect {
    public GameMap map;
    public String fileName;
    public Image image;
    public int x;
    public int y;
    public int stepX;
    public int stepY;
    public int tickX;
    public int tickY;
    public boolean background;

    public AnimEffect(GameMap map) {
        this.map = map;
    }
}
