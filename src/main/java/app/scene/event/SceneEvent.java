package app.scene.event;

import app.scene.SceneData;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One step of a scene (record formats in SceneData).
 */
public abstract class SceneEvent {
    public abstract void load(DataInputStream in) throws IOException;

    /**
     * Runs the step for one tick; true once it is done.
     */
    public abstract boolean update(SceneData scene);
}
