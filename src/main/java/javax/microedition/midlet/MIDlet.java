/*
 * Base class for the game's MIDlet. The Android activity reaches the protected startApp and the
 * display through the inner MIDletAccess handle. notifyDestroyed closes the activity.
 * platformRequest opens the URL with an ACTION_VIEW intent and turns a missing handler into
 * ConnectionNotFoundException.
 */
package javax.microedition.midlet;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.nordanex.achieve.AndroidSystem;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;

/**
 * MIDP 2.0 MIDlet run by ShanZhaiActivity. The host reaches the protected life-cycle methods and
 * the display through getMidletAccess().
 */
public abstract class MIDlet {
    private final MIDletAccess access = new MIDletAccess();

    protected abstract void startApp();

    protected abstract void pauseApp();

    protected abstract void destroyApp(boolean unconditional);

    public final void notifyDestroyed() {
        AndroidSystem.instance.activity.exit();
    }

    public final boolean platformRequest(String url) throws ConnectionNotFoundException {
        try {
            AndroidSystem.instance.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            throw new ConnectionNotFoundException(url);
        }
        // Returning false tells the MIDlet that it need not exit for the request to be handled.
        return false;
    }

    public MIDletAccess getMidletAccess() {
        return access;
    }

    /** The host's handle on this MIDlet. */
    public class MIDletAccess {
        public void startApp() {
            MIDlet.this.startApp();
        }

        public Display getDisplayAccess() {
            return Display.getDisplay(MIDlet.this);
        }
    }
}
