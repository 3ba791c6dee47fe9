/*
 * Opens the map's shop from the HUD button and buys five items through buy(). Each call checks the
 * item's purchase page, taps pay and clears the messages that follow. After each buy the test
 * checks its grant: energy, a purchased flag, a bomb count capped at 99, or the weapon index. The
 * power item closes the shop and returns to the map, so it has to be bought last.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.scene.GameMain;
import app.scene.GameState;
import app.scene.ShopPage;
import battle.Hero;
import com.nordanex.J2meTestRunner;
import com.nordanex.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J13: the map's item shop offers five paid items, each on its purchase page (1, 2, 3, 4, 6). */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class ItemShopTest {
    /** Taps an item of the shop, checks its purchase page, and buys it (the stand-in answers paid). */
    static void buy(Play p, String item, int page) throws Exception {
        p.steps("tap " + item, "wait 300");
        assertEquals(page, ToFirstMap.page());
        p.steps("tap 180 293", "wait 300");
        // Page -1 after the pay tap shows the purchase page has closed.
        assertEquals(-1, ToFirstMap.page());
        ToFirstMap.until(p, 30, () -> GameState.eventQueue.isEmpty() && !GameState.messageShowing, "wait 200", "tap 320 300");
    }

    @Test
    public void fiveItemsOpenTheirPagesAndAreGranted() throws Exception {
        Play p = ToFirstMap.start("ItemShopTest");
        try {
            GameMain game = GameMain.instance;
            ToFirstMap.ready(p);
            p.steps("press 36 18", "wait 150", "release 36 18", "wait 300");
            assertEquals(game.shopState, game.currentState);

            buy(p, "470 74", 1);
            assertEquals(10000, GameState.exp);
            buy(p, "570 74", 2);
            assertTrue(ShopPage.purchased[2]);
            int bombs = game.gameMenuState.itemCounts[6];
            buy(p, "70 122", 3);
            // Bombs cap at 99: with 80 before, 80 + 30 = 110 is clipped to 99.
            assertEquals(Math.min(99, bombs + 30), game.gameMenuState.itemCounts[6]);
            buy(p, "270 122", 6);
            assertTrue(ShopPage.purchased[6]);
            assertEquals(2, Hero.weaponIndex);
            buy(p, "170 122", 4);
            assertTrue(ShopPage.purchased[4]);
            assertEquals("power closes the shop", game.gameState, game.currentState);
        } finally {
            p.stop();
        }
    }
}
