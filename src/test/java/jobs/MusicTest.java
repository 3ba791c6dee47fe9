/*
 * Records every ShadowMediaPlayer Robolectric creates and counts the started ones to tell which
 * track plays. The main menu with music on plays 0.mid, and the music button stops and restarts
 * it. The activation page stops it, and paying there moves on to the intro, which plays
 * zhandou.mid.
 */
package jobs;

import static jobs.NewGameTest.tap;
import static jobs.NewGameTest.toActivationPage;
import static jobs.NewGameTest.toMainMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.scene.GameMain;
import app.scene.GameState;
import com.nordanex.J2meTestRunner;
import com.nordanex.Play;

import java.util.List;
import java.util.Vector;

import mm.sms.purchasesdk.c_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** J16: the menu plays 0.mid, the music button stops and restarts it, the intro plays zhandou.mid. */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class MusicTest {
    /**
     * Filled by the create listener set in the test and never cleared. Stopped players stay in the
     * list but drop out of playing().
     */
    private final List<ShadowMediaPlayer> players = new Vector<ShadowMediaPlayer>();

    private int playing() {
        int n = 0;
        for (ShadowMediaPlayer player : players) {
            n += player.getState() == ShadowMediaPlayer.State.STARTED ? 1 : 0;
        }
        return n;
    }

    @Test
    public void eachSceneHasItsTrackAndTheSwitchStopsIt() throws Exception {
        // Every source reports a 60 s duration with no preparation delay, so a track stays STARTED
        // through each check.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Play p = new Play();
        p.start("jobs.MusicTest");
        try {
            GameMain game = GameMain.instance;
            toMainMenu(p, true);
            assertEquals("0.mid", GameState.currentSound);
            assertEquals(1, playing());
            p.steps("tap 590 24");
            assertFalse(GameState.useCache);
            assertEquals(0, playing());
            p.steps("tap 590 24");
            assertEquals(1, playing());

            toActivationPage(p);
            // Allows up to 5 s for the menu track to stop once the activation page is up.
            assertTrue(p.waitFor(() -> playing() == 0, 5000));
            c_2.answerPaid = true;
            p.steps(tap(180, 293));
            assertTrue(p.waitFor(() -> playing() == 1, 15000));
            assertEquals(game.openingState, game.currentState);
            assertEquals("zhandou.mid", GameState.currentSound);
        } finally {
            p.stop();
        }
    }
}
