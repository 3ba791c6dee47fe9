/*
 * Checks the activation purchase twice in one run. First, with c_2.answerPaid unset, the buy tap
 * at (180,293) shows a toast, leaves ShopPage.purchased[0] false and byte 0 of record 1 in the
 * "sms" store at 0. The other button at (460,293) then closes the page back to the main menu.
 * Second, with the flag set, the same tap sets the flag, writes 1 to that byte, closes the page
 * and leads into the opening. payIntoMap packs the paid path for other tests.
 */
package jobs;

import static jobs.NewGameTest.mash;
import static jobs.NewGameTest.tap;
import static jobs.NewGameTest.toActivationPage;
import static jobs.NewGameTest.toMainMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.scene.GameMain;
import app.scene.GameState;
import app.scene.ShopPage;
import com.nordanex.J2meTestRunner;
import com.nordanex.Play;

import javax.microedition.rms.RecordStore;

import mm.sms.purchasesdk.c_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** J7: the activation page (product 0) grants and saves only when billing answers "paid". */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class PurchaseTest {
    /** On the activation page: billing told to answer "paid", buy, the intro's second QTE, the first map loaded and its messages gone. */
    static void payIntoMap(Play p) throws Exception {
        GameMain game = GameMain.instance;
        c_2.answerPaid = true;
        p.steps(tap(180, 293));
        // Waits for the opening to reach state 1 with its alert up, so that mash starts on that
        // window.
        assertTrue(p.waitFor(() -> game.openingState.state == 1 && game.openingState.alerted, 15000));
        mash(p);
        // The map counts as ready only when loading has reached 100, the game state is current,
        // and no event or message is pending, so callers can send input straight to the map.
        assertTrue(p.waitFor(() -> game.currentState == game.gameState && GameMain.saveProgress >= 100
                && GameState.eventQueue.size() == 0 && !GameState.messageShowing, 20000));
    }

    private static byte[] smsRecord() throws Exception {
        // Passing false opens an existing store without creating one, so this throws if "sms" was
        // never written. Byte 0 of record 1 follows ShopPage.purchased[0] in both cases below.
        return RecordStore.openRecordStore("sms", false).getRecord(1);
    }

    @Test
    public void notPaidGrantsNothingAndPaidGrantsAndSaves() throws Exception {
        Play p = new Play();
        p.start("jobs.PurchaseTest");
        try {
            GameMain game = GameMain.instance;
            toMainMenu(p, false);
            toActivationPage(p);
            p.steps("tap 180 293", "wait 200");
            assertEquals("购买未成功", ShadowToast.getTextOfLatestToast());
            assertFalse(ShopPage.purchased[0]);
            // Even the unpaid attempt leaves an "sms" record, holding 0 at byte 0.
            assertEquals(0, smsRecord()[0]);
            assertNotNull(game.shopPage.sprites);
            p.steps("tap 460 293", "wait 200");
            assertNull(game.shopPage.sprites);
            assertEquals(game.mainMenuState, game.currentState);
            assertFalse(ShopPage.purchased[0]);

            toActivationPage(p);
            c_2.answerPaid = true;
            p.steps("tap 180 293", "wait 200");
            assertTrue(ShopPage.purchased[0]);
            assertEquals(1, smsRecord()[0]);
            assertNull(game.shopPage.sprites);
            // A paid activation goes on into the opening without any further tap.
            assertTrue(p.waitFor(() -> game.openingState.state == 1, 15000));
        } finally {
            p.stop();
        }
    }
}
