package app.scene;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The trigger part of a scene file: one count byte, with no triggers behind it (see SceneData).
 */
public final class SceneTrigger {
    public int count;

    public final void load(DataInputStream in, SceneData scene) throws IOException {
        this.count = in.readByte();
    }
}
