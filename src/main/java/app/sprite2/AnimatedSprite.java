/*
 * Plays one animation from a sprite resource through a Sprite player, which load creates and
 * starts with the stored repeat count. Drawing anchors the player at the horizontal centre given
 * by getX and at the bottom edge, y + height. When a normal run stops, draw releases the player
 * and hides the sprite, so a finite repeat removes it from view.
 */
package app.sprite2;

import app.sprite.Sprite;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite extends BaseSprite {
    public boolean centered;
    public String path;
    public Sprite player;
    private int repeat = -1;
    public int animation;
    public Image image;

    /**
     * repeat is stored before load because load passes it to play.
     */
    public AnimatedSprite(String resName, int animIndex, int repeat) {
        this.repeat = repeat;
        load(resName, animIndex);
    }

    public AnimatedSprite() {
    }

    @Override
    public final int getBottom() {
        return this.y + this.height + this.footer;
    }

    public final void load(String resName, int animIndex) {
        this.path = "/n97/rpg/sprite/" + resName;
        this.animation = animIndex;
        this.player = new Sprite("/n97/rpg/sprite/" + resName);
        this.player.play(animIndex, this.repeat);
    }

    @Override
    public final void draw(Graphics g, int dx, int dy) {
        if (isVisible()) {
            if (this.centered) {
                // Centered mode plays an index offset by half the animation count. With 8
                // animations and animation 1 it plays index 5, then returns to normal mode once that
                // run stops.
                this.player.play((this.player.getAnimationCount() >> 1) + this.animation, 1);
                if (this.player.isStopped()) {
                    this.centered = false;
                }
                this.player.draw(g, getX() - dx, (this.y + this.height) - dy);
                return;
            }
            this.player.play(this.animation, this.repeat);
            if (this.player.isStopped()) {
                release();
                setVisible(false);
                return;
            }
            this.player.draw(g, getX() - dx, (this.y + this.height) - dy);
        }
    }

    @Override
    public final int getX() {
        // For example, x 40 and width 30 give 55.
        return this.x + (this.width >> 1);
    }

    @Override
    public final void release() {
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }
        if (this.image != null) {
            this.image = null;
        }
    }

    /**
     * Rebuilds the player from the stored path without starting it; draw's play call selects the
     * animation on the next frame.
     */
    @Override
    public final void reload() {
        if (this.player != null) {
            release();
        }
        this.player = new Sprite(this.path);
    }
}
