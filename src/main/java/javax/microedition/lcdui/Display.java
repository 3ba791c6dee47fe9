package javax.microedition.lcdui;

import javax.microedition.midlet.MIDlet;

/**
 * MIDP 2.0 Display, one for the app. It is also the access object through which the Android host
 * hands pause, resume and touches to the current canvas, one event at a time with painting.
 */
public class Display {
    static final Object LOCK = new Object();
    private static final Display display = new Display();
    private Canvas current;

    public static Display getDisplay(MIDlet m) {
        return display;
    }

    public static Display getCurrentDisplayAccess() {
        return display;
    }

    public void setCurrent(Canvas c) {
        current = c;
    }

    public void hideNotify() {
        synchronized (LOCK) {
            if (current != null) current.hideNotify();
        }
    }

    public void showNotify() {
        synchronized (LOCK) {
            if (current != null) current.showNotify();
        }
    }

    public void pointerPressed(int x, int y) {
        synchronized (LOCK) {
            if (current != null) current.pointerPressed(x, y);
        }
    }

    public void pointerDragged(int x, int y) {
        synchronized (LOCK) {
            if (current != null) current.pointerDragged(x, y);
        }
    }

    public void pointerReleased(int x, int y) {
        synchronized (LOCK) {
            if (current != null) current.pointerReleased(x, y);
        }
    }
}
