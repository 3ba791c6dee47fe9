/*
 * Reaches the first map through a paid activation and opens the game menu from the HUD button at
 * (604,18). It goes into settings, picks the exit entry (menu state 4) and confirms. The run must
 * then report exited, with MyGameCanvas.exitApp set and MyGameCanvas.cycles frozen over a further
 * wait of 300.
 */
package jobs;

import static jobs.NewGameTest.tap;
import static jobs.NewGameTest.toActivationPage;
import static jobs.NewGameTest.toMainMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.scene.GameMain;
import cat.platform.j2me.MyGameCanvas;
import com.nordanex.J2meTestRunner;
import com.nordanex.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J17: 退出 in the character menu's settings, confirmed, ends the game loop and the app. */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class QuitTest {
    @Test
    public void exitFromTheSettingsEndsTheLoopAndTheApp() throws Exception {
        Play p = new Play();
        p.start("jobs.QuitTest");
        try {
            GameMain game = GameMain.instance;
            toMainMenu(p, false);
            toActivationPage(p);
            PurchaseTest.payIntoMap(p);
            p.steps(tap(604, 18));
            assertTrue(p.waitFor(() -> game.currentState == game.gameMenuState, 15000));
            p.steps("tap 570 74", "tap 70 170", "wait 200");
            assertEquals(4, game.gameMenuState.menuState);
            // Checked before the confirming tap, so the exit is tied to that tap and not to
            // choosing the entry.
            assertFalse(p.exited);
            p.steps(tap(240, 210));
            assertTrue(p.waitFor(() -> p.exited, 15000));
            assertTrue(MyGameCanvas.exitApp);
            // Sampled after the exit. An unchanged count after the wait shows that the loop runs
            // no more frames.
            long frames = MyGameCanvas.cycles;
            p.steps("wait 300");
            assertEquals(frames, MyGameCanvas.cycles);
        } finally {
            p.stop();
        }
    }
}
