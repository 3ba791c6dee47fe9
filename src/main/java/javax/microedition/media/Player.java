/*
 * Drives one MediaPlayer through JSR-135 states kept in state. realize creates it on the temporary
 * file, prefetch prepares it, start plays and stop pauses. Each step first runs the steps before
 * it and returns quietly if the player is already past that point. All methods and the completion
 * callback synchronize on the player, so loop counting and state changes never interleave. close
 * releases the MediaPlayer and deletes the file, and the CLOSED state makes later realize,
 * prefetch and start calls do nothing.
 */
package javax.microedition.media;

import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;

/** JSR-135 Player on android.media.MediaPlayer, with the JSR-135 states kept here. */
public class Player {
    public static final int CLOSED = 0;
    public static final int UNREALIZED = 100;
    public static final int REALIZED = 200;
    public static final int PREFETCHED = 300;
    public static final int STARTED = 400;

    private final File file;
    private MediaPlayer media;
    private int state = UNREALIZED;
    private int loopCount = 1;
    private int loopsLeft;

    Player(File file) {
        this.file = file;
    }

    public synchronized void realize() throws MediaException {
        if (state != UNREALIZED) {
            return;
        }
        media = new MediaPlayer();
        try {
            media.setDataSource(file.getPath());
        } catch (IOException e) {
            throw new MediaException(e.toString());
        }
        media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                synchronized (Player.this) {
                    // With a loop count of n, the clip restarts until it has played n times. For
                    // example, a count of 3 gives two restarts and then drops back to PREFETCHED.
                    if (--loopsLeft > 0) {
                        mp.start();
                    } else if (state == STARTED) {
                        state = PREFETCHED;
                    }
                }
            }
        });
        state = REALIZED;
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state != REALIZED) {
            return;
        }
        try {
            media.prepare();
        } catch (IOException e) {
            throw new MediaException(e.toString());
        }
        state = PREFETCHED;
    }

    public synchronized void setLoopCount(int count) {
        loopCount = count;
    }

    public synchronized void start() throws MediaException {
        prefetch();
        if (state != PREFETCHED) {
            return;
        }
        // The loop count is read when playback starts, so a setLoopCount after start takes effect
        // only at the next start.
        loopsLeft = loopCount;
        media.setLooping(loopCount == -1);
        media.start();
        state = STARTED;
    }

    public synchronized void stop() throws MediaException {
        if (state == STARTED) {
            media.pause();
            state = PREFETCHED;
        }
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized void close() {
        if (media != null) {
            media.release();
            media = null;
        }
        file.delete();
        state = CLOSED;
    }
}
