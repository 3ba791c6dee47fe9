/*
 * Fixes where the game's 640x360 off-screen frame sits on the device screen and turns Android
 * touches into game coordinates. setScreen must run before touches arrive, because it sets the
 * scale and centring offsets that gameX and gameY undo. Each touch then goes to the single
 * Display, which passes it to the current canvas under its lock. The static pointer ids and keyNum
 * slots are shared with game code. A press records its pointer id and a move records each id in
 * turn. A lifted pointer clears its own slot, and the last finger up or a cancel clears every
 * slot.
 */
package com.nordanex.achieve;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.nordanex.ShanZhaiActivity;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * The screen of the J2ME port: the 640x360 off-screen frame, its scaled and letterboxed place on
 * the device screen, and touches mapped back into game coordinates, one key slot per pointer id.
 */
public class AndroidSystem {
    /**
     * Set by the constructor, so Canvas, Image and the other classes reach the most recently
     * created AndroidSystem.
     */
    public static AndroidSystem instance;
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
    public static int[] keyNum = new int[10];
    public static int curPointIndex;
    public static int curPointIndex1;

    public ShanZhaiActivity activity;
    public Image buff = Image.createImage(640, 360);
    public Rect game = new Rect(0, 0, 640, 360);
    public Rect screen = new Rect(game);
    public int offx, offy;

    public AndroidSystem() {
        instance = this;
    }

    public void setActivity(ShanZhaiActivity activity) {
        this.activity = activity;
    }

    public void setScreen(int w, int h) {
        SCREEN_WIDTH = w;
        SCREEN_HEIGHT = h;
        // The smaller ratio keeps the whole frame visible. For example, a 1280x800 screen gives
        // min(2.0, 2.22) = 2.0, a 1280x720 frame, offx 0 and offy 40, which leaves bars above and
        // below.
        float s = Math.min(w / (float) game.width(), h / (float) game.height());
        screen = new Rect(0, 0, Math.round(game.width() * s), Math.round(game.height() * s));
        offx = (w - screen.width()) / 2;
        offy = (h - screen.height()) / 2;
    }

    public void checkPointEvent(MotionEvent ev) {
        Display display = Display.getCurrentDisplayAccess();
        int i = ev.getActionIndex();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                curPointIndex = ev.getPointerId(i);
                display.pointerPressed(gameX(ev, i), gameY(ev, i));
                break;
            case MotionEvent.ACTION_MOVE:
                for (int j = 0; j < ev.getPointerCount(); j++) {
                    curPointIndex1 = ev.getPointerId(j);
                    display.pointerDragged(gameX(ev, j), gameY(ev, j));
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                keyNum[ev.getPointerId(i)] = 0;
                display.pointerReleased(gameX(ev, i), gameY(ev, i));
                break;
            case MotionEvent.ACTION_UP:
                clearKeys();
                display.pointerReleased(gameX(ev, i), gameY(ev, i));
                break;
            case MotionEvent.ACTION_CANCEL:
                clearKeys();
                break;
        }
    }

    private static void clearKeys() {
        for (int k = 0; k < keyNum.length; k++) {
            keyNum[k] = 0;
        }
    }

    private int gameX(MotionEvent ev, int i) {
        // Undoes setScreen by removing the offset and dividing out the scale. In the 1280x800
        // example, a touch at x 640 gives (640 - 0) * 640 / 1280 = 320, and a touch at y 40 gives
        // 0.
        return (int) ((ev.getX(i) - offx - screen.left) * game.width() / screen.width()) + game.left;
    }

    private int gameY(MotionEvent ev, int i) {
        return (int) ((ev.getY(i) - offy - screen.top) * game.height() / screen.height()) + game.top;
    }
}
