/*
 * Drives one run of the game through pause and resume, checking the game's music field, pixels of
 * the screen bitmap and the main menu's state. The first tap after resuming must leave the menu
 * where it was. Only a second tap at the same point acts on the menu.
 */
package jobs;

import static jobs.NewGameTest.toMainMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import app.scene.GameMain;
import com.nordanex.J2meTestRunner;
import com.nordanex.Play;
import com.nordanex.achieve.AndroidSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J4: pausing the activity stops the music and shows "点击屏幕继续"; the next tap only resumes. */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class PauseTest {
    /** White text pixels in the middle band of the game screen. */
    private static int whitePixels() {
        // Counts the pixels that are exactly opaque white in a 240 by 40 box (x 200 to 439, y 150
        // to 189), 9600 pixels in all.
        Bitmap b = AndroidSystem.instance.buff.bitmap;
        int n = 0;
        for (int y = 150; y < 190; y++) {
            for (int x = 200; x < 440; x++) {
                n += b.getPixel(x, y) == 0xFFFFFFFF ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void pauseShowsThePromptAndTheNextTapResumes() throws Exception {
        Play p = new Play();
        p.start("jobs.PauseTest");
        try {
            GameMain game = GameMain.instance;
            toMainMenu(p, true);
            assertNotNull(game.music);
            p.steps("pause");
            assertNull(game.music);
            // More than 50 white pixels in the box means the prompt is drawn.
            assertTrue(p.waitFor(() -> whitePixels() > 50, 5000));
            // Pixel (5,355) sits near the bottom-left corner of the 640x360 screen and must be
            // opaque black while paused.
            assertEquals(0xFF000000, AndroidSystem.instance.buff.bitmap.getPixel(5, 355));
            // Music is back and the menu state is still 2 after this tap, which shows the tap only
            // resumed the game.
            p.steps("resume", "tap 320 252");
            assertEquals(2, game.mainMenuState.state);
            assertNotNull(game.music);
            assertTrue(p.waitFor(() -> whitePixels() == 0, 5000));
            p.steps("tap 320 252");
            assertEquals(38, game.mainMenuState.state);
        } finally {
            p.stop();
        }
    }
}
