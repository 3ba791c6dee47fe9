/*
 * Drives the running game to the main menu, presses back and reads the exit dialog through
 * Robolectric's shadow of the latest AlertDialog. The first round clicks the negative button and
 * checks that the game keeps ticking. The second round clicks the positive button and checks that
 * the app is finishing. Play is stopped in finally, so a failed assertion still tears the game
 * down.
 */
package jobs;

import static jobs.NewGameTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.scene.GameMain;
import cat.platform.j2me.MyGameCanvas;
import com.nordanex.J2meTestRunner;
import com.nordanex.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** J3: the back key asks "确认退出"; 否 keeps the game running, 是 ends the app. */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class BackTest {
    @Test
    public void noKeepsTheGameAndYesExits() throws Exception {
        Play p = new Play();
        p.start("jobs.BackTest");
        try {
            GameMain game = GameMain.instance;
            // Waits up to 15 s for main-menu state 14. NewGameTest's toMainMenu answers the music
            // prompt at this state, so the back key lands on a live menu.
            assertTrue(p.waitFor(() -> game.mainMenuState.state == 14, 15000));
            p.steps("back");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertTrue(shadowOf(dialog).getMessage().toString().startsWith("确认退出"));
            assertEquals("否", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Gives the game 200 ms to act on the click before the dialog and the exit flags are
            // read.
            p.steps("wait 200");
            assertFalse(dialog.isShowing());
            assertFalse(p.exited);
            assertFalse(p.app.get().isFinishing());
            // Snapshots the canvas cycle counter. A larger value after the tap shows the game loop
            // still advanced once the dialog closed.
            long frames = MyGameCanvas.cycles;
            p.steps(tap(620, 340));
            assertTrue(p.waitFor(() -> game.mainMenuState.state == 2, 15000));
            assertTrue(MyGameCanvas.cycles > frames);

            p.steps("back");
            // Fetched again so the checks read the dialog this second back press showed, not the
            // first one, which is already closed.
            dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals("是", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            p.steps("wait 200");
            assertTrue(p.exited);
            assertTrue(p.app.get().isFinishing());
        } finally {
            p.stop();
        }
    }
}
