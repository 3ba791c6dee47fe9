/*
 * Base class for the game's screens. The host reaches the protected key, pointer and show/hide
 * hooks through Display, and the game draws by calling repaint. repaint paints straight into the
 * shared off-screen image while holding Display's lock, so a frame is never painted during an
 * input callback. Only then does it ask the activity's view to show the frame.
 */
package javax.microedition.lcdui;

import com.nordanex.achieve.AndroidSystem;

/**
 * MIDP 2.0 Canvas. repaint paints the frame into AndroidSystem's off-screen buffer and asks the
 * activity's view to blit it; Display calls the protected event hooks.
 */
public abstract class Canvas {
    public static final int KEY_NUM1 = 49;
    public static final int KEY_NUM2 = 50;
    public static final int KEY_NUM3 = 51;
    public static final int KEY_NUM4 = 52;
    public static final int KEY_NUM6 = 54;
    public static final int KEY_NUM8 = 56;

    public void setFullScreenMode(boolean mode) {
    }

    public final void repaint() {
        synchronized (Display.LOCK) {
            paint(AndroidSystem.instance.buff.getGraphics());
        }
        // Before the view exists, the frame is still drawn into the buffer but is not shown.
        if (AndroidSystem.instance.activity.view != null) {
            AndroidSystem.instance.activity.view.repaint();
        }
    }

    public final void serviceRepaints() {
    }

    protected abstract void paint(Graphics g);

    protected void keyPressed(int keyCode) {
    }

    protected void keyReleased(int keyCode) {
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerDragged(int x, int y) {
    }

    protected void pointerReleased(int x, int y) {
    }

    protected void showNotify() {
    }

    protected void hideNotify() {
    }
}
