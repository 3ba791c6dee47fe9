/*
 * Shared base for drawable scene objects. It holds the pixel position, size, a footer added to the
 * bottom edge, a visibility flag, and a start position that setPosition resets together with the
 * current one. Subclasses supply draw, release and reload.
 */
package app.sprite2;

import javax.microedition.lcdui.Graphics;

public abstract class BaseSprite {
    protected boolean visible = true;
    public int spriteId;
    public int x;
    public int startX;
    public int y;
    public int startY;
    public int width;
    public int height;
    public int offsetX;
    public int footer;

    public int getBottom() {
        return this.y + this.height + this.footer;
    }

    public abstract void draw(Graphics g, int dx, int dy);

    public final void setVisible(boolean b) {
        this.visible = b;
    }

    public int getX() {
        return this.x;
    }

    // Overlap test against a view rectangle, with 60 extra pixels allowed on the right
    public boolean intersects(int viewX, int viewY, int w, int h) {
        return this.x + this.width >= viewX && this.x <= viewX + w + 60 && (this.y + this.height >= viewY) && (this.y <= viewY + h);
    }

    public abstract void release();

    public abstract void reload();

    /**
     * Also resets startX and startY, which Actor.slideX uses as its running position.
     */
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        this.startX = x;
        this.startY = y;
    }

    public final boolean isVisible() {
        return this.visible;
    }
}
