/*
 * Creates a player by copying the whole stream into a temporary file, which MediaPlayer can then
 * open by path. The suffix is .mid when the type ends in midi and .snd otherwise. Both streams are
 * closed even if the copy fails, and the file is deleted when the player closes or the VM exits.
 */
package javax.microedition.media;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** JSR-135 Manager: a stream is copied to a temporary file that an android.media.MediaPlayer plays. */
public class Manager {
    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (stream == null) {
            throw new IllegalArgumentException("null stream");
        }
        File file = File.createTempFile("player", type.endsWith("midi") ? ".mid" : ".snd");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[4096];
            for (int n; (n = stream.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
        } finally {
            out.close();
            stream.close();
        }
        return new Player(file);
    }
}
