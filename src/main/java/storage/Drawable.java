package storage;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A part of the game whose state goes into a save and comes back from it.
 */
public interface Drawable {
    void saveState(RecordWriter writer);

    void loadState(DataInputStream input) throws IOException;
}
