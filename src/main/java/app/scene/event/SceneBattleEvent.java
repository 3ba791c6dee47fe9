/*
 * Reads an enemy index and a tile position, and on update adds that enemy to the current game
 * state's map through GameActions. It returns true at once, so the scene moves to its next event
 * on the following tick.
 */
package app.scene.event;

import app.scene.SceneData;
import app.script.GameActions;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Puts an enemy on the map at a tile.
 */
public final class SceneBattleEvent extends SceneEvent {
    private int enemy;
    private int tileX;
    private int tileY;

    public final void load(DataInputStream in) throws IOException {
        this.enemy = in.readShort();
        this.tileX = in.readShort();
        this.tileY = in.readShort();
    }

    public final boolean update(SceneData scene) {
        GameActions.addSpriteToMap(scene.canvas.gameState, this.enemy, this.tileX, this.tileY);
        return true;
    }
}
