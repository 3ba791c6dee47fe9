/*
 * Answers the music prompt with no music, then taps each main-menu button and checks menu.state
 * after each. It covers the music toggle both ways, load with no save, and the more page with
 * help, about and its own music toggle, then continues into the world map. State 2 is the menu the
 * test returns to between groups. State 38 is the page that help and about go back to.
 */
package jobs;

import static jobs.NewGameTest.toMainMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.menu.MainMenu;
import app.scene.GameMain;
import app.scene.GameState;
import com.nordanex.J2meTestRunner;
import com.nordanex.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J5: the main menu's buttons: music toggle, load without a save, more: help, about, music, back, continue. */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class MainMenuTest {
    @Test
    public void eachButtonLeadsToItsScreen() throws Exception {
        Play p = new Play();
        p.start("jobs.MainMenuTest");
        try {
            GameMain game = GameMain.instance;
            MainMenu menu = game.mainMenuState;
            toMainMenu(p, false);
            assertEquals(2, menu.state);
            assertFalse(GameState.useCache);
            p.steps("tap 590 24");
            assertTrue(GameState.useCache);
            assertNotNull(game.music);
            // Each toggle flips useCache and creates or drops game.music along with it, so both
            // are checked after every tap.
            p.steps("tap 590 24");
            assertFalse(GameState.useCache);
            assertNull(game.music);

            p.steps("tap 320 192", "wait 200");
            assertEquals(2, menu.state);
            assertTrue(GameState.messageShowing || GameState.eventQueue.size() > 0);

            p.steps("tap 320 252");
            assertEquals(38, menu.state);
            p.steps("tap 320 140");
            assertEquals(10, menu.state);
            // Help scrolls up from half the design height. Leaving it resets scrollY to that
            // start, which the next assertion checks.
            assertTrue(p.waitFor(() -> menu.scrollY < GameState.designHeight / 2, 5000));
            p.steps("tap 590 24");
            assertEquals(38, menu.state);
            assertEquals(GameState.designHeight / 2, menu.scrollY);
            p.steps("tap 320 190");
            assertEquals(11, menu.state);
            p.steps("tap 590 24");
            assertEquals(38, menu.state);
            p.steps("tap 590 24");
            assertTrue(GameState.useCache);
            p.steps("tap 320 240");
            assertEquals(2, menu.state);

            // Two taps with no wait between them: the first reopens state 38 and the second hits
            // its continue entry. The world map and the "sms" record store are checked afterwards.
            p.steps("tap 320 252", "tap 320 90", "wait 200");
            assertEquals(game.worldMapState, game.currentState);
            assertTrue(GameState.hasRecordStore("sms"));
        } finally {
            p.stop();
        }
    }
}
