/*
 * Reads a speaker, a face and a text. The first update opens the dialog through GameActions, with
 * "D" put before the text, and returns false. Each later update reports done once GameState.busy
 * is false.
 */
package app.scene.event;

import app.scene.GameState;
import app.scene.SceneData;
import app.script.GameActions;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A talk with a speaker's portrait; done when the player has closed it.
 */
public final class SceneTalkEvent extends SceneEvent {
    private int speaker;
    private int face;
    private String text;
    private boolean started;

    public final void load(DataInputStream in) throws IOException {
        this.speaker = in.readShort();
        this.face = in.readByte();
        this.text = in.readUTF();
    }

    public final boolean update(SceneData scene) {
        if (!this.started) {
            // Setting the flag before opening keeps the dialog from reopening on every tick.
            this.started = true;
            GameActions.showNpcDialog(null, this.speaker, this.face, "D" + this.text);
            return false;
        }
        return !GameState.busy;
    }
}
