/*
 * Draws an image at its position minus the view offset, with an alpha value passed to
 * GraphicsUtil.drawImage. release drops the image and reload does nothing, so the image must be
 * set again after a release.
 */
package app.sprite2;

import app.util.GraphicsUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AlphaSprite extends BaseSprite {
    private byte alpha;
    public Image image;
    public String imagePath;

    public final void setAlpha(byte a) {
        this.alpha = a;
    }

    @Override
    public final void draw(Graphics g, int dx, int dy) {
        if (isVisible()) {
            GraphicsUtil.drawImage(g, this.image, this.x - dx, this.y - dy, this.image.getWidth(), this.image.getHeight(), this.alpha);
        }
    }

    @Override
    public final void release() {
        this.image = null;
    }

    @Override
    public final void reload() {
    }
}
