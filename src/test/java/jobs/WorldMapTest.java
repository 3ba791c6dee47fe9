/*
 * From the main menu, opens the world map and checks that place 0 is unlocked and place 1 is not.
 * Trying place 1 queues a message containing "关卡没有开启", and the world map stays current. After the
 * messages are cleared, (590,24) goes back to the main menu. The world map is then opened again
 * and place 0 at (110,105) is chosen. The opening state must become current, with the frame
 * counter still advancing.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.scene.GameMain;
import app.scene.GameState;
import com.nordanex.J2meTestRunner;
import com.nordanex.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * J14: the world map from the main menu: a locked stage says so, back returns to the menu, and
 * place 0 (the tutorial, while place 1 is locked) replays the intro.
 */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class WorldMapTest {
    @Test
    public void lockedStageSaysSoAndBackReturns() throws Exception {
        Play p = new Play();
        p.start("WorldMapTest");
        try {
            GameMain game = GameMain.instance;
            NewGameTest.toMainMenu(p, true);
            p.steps("tap 320 252", "wait 300", "tap 320 90", "wait 500", "shot w0");
            assertEquals(game.worldMapState, game.currentState);
            assertTrue(GameState.unlocked[0]);
            assertTrue(!GameState.unlocked[1]);

            p.steps("tap 240 80", "wait 200", "tap 590 332", "wait 300");
            // messages() also serves as the failure text, so a failing check shows every queued
            // message.
            assertTrue(ToFirstMap.messages(), ToFirstMap.messages().contains("关卡没有开启"));
            assertEquals(game.worldMapState, game.currentState);
            ToFirstMap.until(p, 30, () -> GameState.eventQueue.isEmpty() && !GameState.messageShowing, "wait 200", "tap 320 300");

            p.steps("tap 590 24", "wait 300");
            assertEquals(game.mainMenuState, game.currentState);

            // Waits for menuReady before tapping again, the same gate TouchTest waits on.
            ToFirstMap.until(p, 100, () -> game.mainMenuState.menuReady, "wait 100");
            p.steps("tap 320 252", "wait 300", "tap 320 90", "wait 500", "tap 110 105", "wait 200", "tap 590 332");
            ToFirstMap.until(p, 30, () -> game.currentState == game.openingState, "wait 100");
            assertEquals("place 0 replays the intro", game.openingState, game.currentState);
            // Cycles are compared across a wait of 500 to show that frames keep running after the
            // intro restarts.
            long frame = cat.platform.j2me.MyGameCanvas.cycles;
            p.steps("wait 500");
            assertTrue("the game runs on", cat.platform.j2me.MyGameCanvas.cycles > frame);
        } finally {
            p.stop();
        }
    }
}
