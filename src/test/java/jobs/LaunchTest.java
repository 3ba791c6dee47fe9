/*
 * Starts the game through Play and follows the main menu from state 0 through 14 to 2, after
 * checking that the launcher activity holds a MainLet MIDlet.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.scene.GameMain;
import cat.platform.j2me.MainLet;
import com.nordanex.J2meTestRunner;
import com.nordanex.Play;
import com.nordanex.ShanZhaiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J1: the launcher activity starts the MIDlet and its loop: splash, music prompt, main menu. */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class LaunchTest {
    @Test
    public void splashThenMusicPromptThenMainMenu() throws Exception {
        Play p = new Play();
        p.start("LaunchTest");
        try {
            assertTrue(ShanZhaiActivity.currMIDlet instanceof MainLet);
            GameMain game = GameMain.instance;
            assertEquals(game.mainMenuState, game.currentState);
            assertEquals(0, game.mainMenuState.state);
            // Allows 20 s to reach state 14. The lower-left tap then answers the music prompt the
            // way toMainMenu does with music on.
            assertTrue(p.waitFor(() -> game.mainMenuState.state == 14, 20000));
            p.steps("tap 20 340");
            assertTrue(p.waitFor(() -> game.mainMenuState.state == 2, 5000));
        } finally {
            p.stop();
        }
    }
}
