/*
 * Reads one scene object record, places the object at its map position and keeps a Sprite for its
 * sprite file. draw loops that Sprite's animation at the position minus the view offset. release
 * drops the Sprite, and reload builds a new one from the stored path.
 */
package app.scene;

import app.sprite.Sprite;
import app.sprite2.BaseSprite;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A sprite that a scene places on a map while it runs (record format in SceneData).
 */
public final class SceneObject extends BaseSprite {
    public int layer;
    private String path;
    private int animation;
    private Sprite player;

    /**
     * The index becomes the sprite id.
     */
    public SceneObject(int index, SceneData owner) {
        this.spriteId = index;
    }

    public final void load(DataInputStream in) throws IOException {
        this.path = "/n97/rpg/sprite/" + in.readUTF();
        this.layer = in.readByte();
        // Java evaluates arguments from left to right, so x is read before y, matching the record
        // order.
        setPosition(in.readShort(), in.readShort());
        this.animation = in.readByte();
        reload();
    }

    public final void draw(Graphics g, int dx, int dy) {
        if (isVisible() && this.player != null) {
            this.player.play(this.animation, -1);
            this.player.draw(g, this.x - dx, this.y - dy);
        }
    }

    public final void release() {
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }
    }

    public final void reload() {
        release();
        this.player = new Sprite(this.path);
    }
}
