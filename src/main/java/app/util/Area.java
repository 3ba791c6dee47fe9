package app.util;

/**
 * A rectangle that can also move by dx and dy each step.
 */
public final class Area {
    public int x;

    public int y;

    public int width;

    public int height;

    public int dx;

    public int dy;

    public Area() {
    }

    public Area(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public boolean contains(int px, int py) {
        return px >= this.x && px < this.x + this.width && py >= this.y && py < this.y + this.height;
    }
}
