/*
 * Runs the game on a 1440x720 screen and sends input in two ways. Play steps in device pixels
 * drive the menus, while hand-built MotionEvents go straight to the view's onTouchEvent for the
 * HUD. The game maps a device point by subtracting 80 from x and halving both coordinates. For
 * example, (404,642) becomes (162,321), the right pad.
 */
package jobs;

import static jobs.NewGameTest.toActivationPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import app.scene.GameMain;
import app.scene.GameState;
import com.nordanex.J2meTestRunner;
import com.nordanex.Play;
import com.nordanex.achieve.AndroidSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * J2: on a 1440x720 screen the game shows at twice its size, 80 px from the left; touches land in
 * game coordinates, and each finger on the HUD holds its own key from press through drag to release.
 */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1440dp-h720dp-land-mdpi")
public class TouchTest {
    private Play p;

    /** One event of fingers 0..n-1 at device points x0,y0,x1,y1... through ShanZhaiView.onTouchEvent. */
    private void touch(int action, float... xy) throws Exception {
        // xy holds x,y pairs, so its length over two is the finger count. An odd trailing value is
        // dropped.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Each finger's id equals its index, so finger 1 keeps id 1 in every event that lists
            // it.
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Both times are 0, the x and y precision are 1, and every other field is 0.
        MotionEvent ev = MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        p.app.get().view.onTouchEvent(ev);
        ev.recycle();
        // The wait lets the game run frames on the new key state before the test reads it.
        p.steps("wait 300");
    }

    @Test
    public void scaledTouchesDriveTheMenuAndEachFingerHoldsItsHudKey() throws Exception {
        p = new Play();
        p.start("jobs.TouchTest");
        try {
            GameMain game = GameMain.instance;
            assertTrue(p.waitFor(() -> game.mainMenuState.state == 14, 15000));
            p.steps("press 120 680", "wait 150", "release 120 680");
            assertTrue(p.waitFor(() -> game.mainMenuState.state == 2, 15000));
            assertTrue(GameState.useCache);
            assertTrue(p.waitFor(() -> game.mainMenuState.menuReady, 15000));
            // (900,504) maps to game (410,252) and moves the menu to state 38. (900,480), game
            // (410,240), brings it back to 2.
            p.steps("tap 900 504");
            assertEquals(38, game.mainMenuState.state);
            p.steps("tap 900 480");
            assertEquals(2, game.mainMenuState.state);

            toActivationPage(p);
            PurchaseTest.payIntoMap(p);
            int x0 = GameState.hero.x;
            // This maps to game (162,321) on the right pad, giving key -4 and a growing hero x.
            touch(MotionEvent.ACTION_DOWN, 404, 642);
            assertEquals(-4, AndroidSystem.keyNum[0]);
            int x1 = GameState.hero.x;
            assertTrue(x0 + " -> " + x1, x1 > x0);
            // The pointer index 1 is packed above ACTION_POINTER_INDEX_SHIFT. The event lists both
            // fingers, the second at game (98,257), and the first finger's key must be left as it
            // was.
            touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 404, 642, 276, 514);
            assertEquals(-4, AndroidSystem.keyNum[0]);
            assertEquals(-1, AndroidSystem.keyNum[1]);
            touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 404, 642, 276, 514);
            assertEquals(-4, AndroidSystem.keyNum[0]);
            assertEquals(0, AndroidSystem.keyNum[1]);
            // Finger 0 slides to game (34,321), the left pad, without lifting. Its key changes
            // from -4 to -3, and the hero walks left.
            touch(MotionEvent.ACTION_MOVE, 148, 642);
            assertEquals(-3, AndroidSystem.keyNum[0]);
            int x2 = GameState.hero.x;
            p.steps("wait 600");
            int x3 = GameState.hero.x;
            assertTrue(x2 + " -> " + x3, x3 < x2);
            touch(MotionEvent.ACTION_UP, 148, 642);
            assertEquals(0, AndroidSystem.keyNum[0]);
            int x4 = GameState.hero.x;
            p.steps("wait 300");
            // An unchanged x over 300 of waiting shows that the release stopped the walk.
            assertEquals(x4, GameState.hero.x);
        } finally {
            p.stop();
        }
    }
}
