package app.effect;

import app.sprite.Sprite;

import javax.microedition.lcdui.Graphics;

/**
 * One keyed script effect (script command 59): an animation drawn at a screen position until a
 * script stops it by its key.
 */
public final class EffectSprite {
    public String key;
    public int x;
    public int y;
    public Sprite animator;
    public int repeat;

    public EffectSprite(Sprite animator, int x, int y, int animation, int repeat) {
        this.animator = animator;
        this.x = x;
        this.y = y;
        this.repeat = repeat;
        animator.play(animation, repeat);
    }

    public final void draw(Graphics g) {
        if (!this.animator.isStopped()) {
            this.animator.play(this.animator.animation, this.repeat);
        }
        this.animator.draw(g, this.x, this.y);
    }

    public final void stop() {
        this.animator.release();
    }
}
