/*
 * Drives AndroidSystem's touch handling with hand-built MotionEvents and checks the results
 * through a small canvas that logs each callback. The tests check how screen points are scaled
 * into game coordinates, and how each pointer's slot in the static keyNum array is set and
 * cleared.
 */
package com.nordanex.achieve;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import com.nordanex.J2meTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AndroidSystemTest {
    private final StringBuffer log = new StringBuffer();
    private AndroidSystem system;

    /** Plays the game's part: a press stores a key in the slot of the pointer going down. */
    private class GameCanvas extends Canvas {
        protected void paint(Graphics g) {
        }

        protected void pointerPressed(int x, int y) {
            // Pointer index 0 stores 49 and index 1 stores 50, so the test can tell the two
            // fingers' slots apart.
            AndroidSystem.keyNum[AndroidSystem.curPointIndex] = 49 + AndroidSystem.curPointIndex;
            log.append("press " + x + "," + y + " ");
        }

        protected void pointerDragged(int x, int y) {
            log.append("drag " + AndroidSystem.curPointIndex1 + " " + x + "," + y + " ");
        }

        protected void pointerReleased(int x, int y) {
            log.append("release " + x + "," + y + " ");
        }
    }

    @Before
    public void setUp() {
        system = new AndroidSystem();
        // A 1280x800 screen fits the game at scale 2 as 1280x720, which leaves 80 spare rows split
        // into a 40-row band above and below, hence offy 40.
        system.setScreen(1280, 800);
        Display.getDisplay(null).setCurrent(new GameCanvas());
    }

    private void touch(int action, int[] ids, float[] xy) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = ids[i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are 0 and the pointer count comes from ids; the remaining
        // arguments are neutral meta, button, precision, device, edge, source and flag values.
        system.checkPointEvent(MotionEvent.obtain(0, 0, action, ids.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void touchesAreScaledIntoTheLetterboxedGameScreen() {
        assertEquals(40, system.offy);
        assertEquals(1280, system.screen.width());
        // The game point is x / 2 and (y - 40) / 2: 640,400 gives 320,180; 1278,778 gives 639,369;
        // and 0,40 gives 0,0.
        touch(MotionEvent.ACTION_DOWN, new int[] {0}, new float[] {640, 400});
        touch(MotionEvent.ACTION_MOVE, new int[] {0}, new float[] {1278, 778});
        touch(MotionEvent.ACTION_UP, new int[] {0}, new float[] {0, 40});
        assertEquals("press 320,180 drag 0 639,369 release 0,0 ", log.toString());
    }

    @Test
    public void eachFingerKeepsItsKeyUntilItLifts() {
        touch(MotionEvent.ACTION_DOWN, new int[] {0}, new float[] {100, 100});
        // The second finger's index, 1, is placed in the action's pointer-index bits, so this is a
        // pointer-down for index 1 while index 0 stays pressed.
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                new int[] {0, 1}, new float[] {100, 100, 900, 500});
        assertEquals(49, AndroidSystem.keyNum[0]);
        assertEquals(50, AndroidSystem.keyNum[1]);

        // With no index bits, pointer index 0 lifts and its slot clears while finger 1 keeps 50; a
        // later move of id 1 alone is still reported as pointer 1, at 900 / 2 and (500 - 40) / 2,
        // which is 450,230.
        touch(MotionEvent.ACTION_POINTER_UP, new int[] {0, 1}, new float[] {100, 100, 900, 500});
        assertEquals(0, AndroidSystem.keyNum[0]);
        assertEquals(50, AndroidSystem.keyNum[1]);
        log.setLength(0);
        touch(MotionEvent.ACTION_MOVE, new int[] {1}, new float[] {900, 500});
        assertEquals("drag 1 450,230 ", log.toString());

        log.setLength(0);
        // A cancel clears the remaining slot without reaching pointerReleased, so the log stays
        // empty.
        touch(MotionEvent.ACTION_CANCEL, new int[] {1}, new float[] {900, 500});
        assertEquals(0, AndroidSystem.keyNum[1]);
        assertEquals("", log.toString());
    }
}
