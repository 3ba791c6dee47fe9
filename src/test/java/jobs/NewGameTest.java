package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.scene.GameMain;
import app.scene.ShopPage;
import app.ui.OpeningScene;
import com.nordanex.J2meTestRunner;
import com.nordanex.Play;
import com.nordanex.achieve.AndroidSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J6: a new game runs the start script into the intro QTE; a miss replays it, four hits open the activation page. */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class NewGameTest {
    /** A step at game coordinates, placed on the device screen where the activity shows that point. */
    static String at(String op, int x, int y) {
        AndroidSystem s = AndroidSystem.instance;
        return op + " " + (s.offx + x * s.screen.width() / 640) + " " + (s.offy + y * s.screen.height() / 360);
    }

    /** A tap held for 150 ms, long enough for a game tick to see a key that a touch fakes. */
    static String[] tap(int x, int y) {
        return new String[] {at("press", x, y), "wait 150", at("release", x, y)};
    }

    /** From the launch to the main menu, answering the music prompt 是 (music) or 否. */
    static void toMainMenu(Play p, boolean music) throws Exception {
        GameMain game = GameMain.instance;
        assertTrue(p.waitFor(() -> game.mainMenuState.state == 14, 15000));
        p.steps(music ? tap(20, 340) : tap(620, 340));
        assertTrue(p.waitFor(() -> game.mainMenuState.menuReady, 15000));
    }

    /** Taps the intro's attack button again and again until the hero gets through. */
    static void mash(Play p) throws Exception {
        for (int i = 0; i < 100 && !GameMain.instance.openingState.heroArrived; i++) {
            p.steps(at("press", 320, 260), "wait 100", at("release", 320, 260), "wait 50");
        }
        assertTrue(GameMain.instance.openingState.heroArrived);
    }

    /** From the main menu: new game, the intro's first QTE hit, then its activation page (shown, and a moment later taking touches). */
    static void toActivationPage(Play p) throws Exception {
        GameMain game = GameMain.instance;
        p.steps(tap(320, 132));
        assertTrue(p.waitFor(() -> game.openingState.alerted, 15000));
        mash(p);
        assertTrue(p.waitFor(() -> game.shopPage.sprites != null, 15000));
        p.steps("wait 100");
    }

    @Test
    public void aMissReplaysTheQteAndHitsOpenTheActivationPage() throws Exception {
        Play p = new Play();
        p.start("jobs.NewGameTest");
        try {
            GameMain game = GameMain.instance;
            OpeningScene intro = game.openingState;
            toMainMenu(p, false);
            p.steps("tap 320 132");
            assertTrue(p.waitFor(() -> intro.alerted, 15000));
            assertEquals(intro, game.currentState);
            assertEquals(0, intro.state);
            assertTrue(p.waitFor(() -> !intro.alerted, 15000));
            assertEquals(0, intro.state);
            assertEquals(0, intro.hitCount);
            assertTrue(intro.moveY < 100);
            assertTrue(p.waitFor(() -> intro.alerted, 15000));
            mash(p);
            assertTrue(p.waitFor(() -> game.shopPage.sprites != null, 15000));
            assertFalse(ShopPage.purchased[0]);
            p.steps("wait 500");
            assertEquals(0, intro.state);
        } finally {
            p.stop();
        }
    }
}
