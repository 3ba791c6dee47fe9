package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.map.GameMap;
import app.scene.GameMain;
import app.scene.GameState;
import app.ui.GameMenu;
import app.scene.ShopPage;
import battle.Hero;
import cat.platform.j2me.MyGameCanvas;
import com.nordanex.J2meTestRunner;
import com.nordanex.Play;
import com.nordanex.ShanZhaiActivity;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * J15: the settings' save writes slot rpg_0 beside the "sms" flags; load, after the hero has left
 * for another map, brings back the saved map (the weapon room, whose file does not place the hero),
 * his position there, his items and his energy; so does the main menu's load after the app exits
 * and starts again, with the activation read back from "sms".
 */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class SaveLoadTest {
    static void menuSetting(Play p, String entry) throws Exception {
        p.steps("press 604 18", "wait 150", "release 604 18", "wait 300", "tap 570 74", "wait 200");
        CharacterMenuTest.setting(p, entry, true);
    }

    /** Opens the menu's items, sells two of the first owned type, and goes back to the map. */
    static void sellTwo(Play p) throws Exception {
        p.steps("press 604 18", "wait 150", "release 604 18", "wait 300", "tap 470 74", "wait 200",
                "tap 70 122", "wait 200", "tap 170 74", "wait 200", "tap 570 74", "wait 100", "tap 570 74",
                "wait 100", "tap 170 74", "wait 200", "tap 470 218", "wait 300");
    }

    @Test
    public void saveThenLoadRestoresMapPositionAndHero() throws Exception {
        Play p = ToFirstMap.start("SaveLoadTest");
        try {
            GameMain game = GameMain.instance;
            GameMap map = game.gameState.currentMap;
            GameMenu menu = game.gameMenuState;
            Hero hero = GameState.hero;
            assertTrue("the activation is kept", GameState.hasRecordStore(GameState.smsChannel));
            ToFirstMap.toWeaponRoom(p);
            ToFirstMap.walkTo(p, 400);
            p.steps("wait 300");
            int x = hero.x;
            sellTwo(p);
            assertEquals(8, menu.itemCounts[2]);
            int exp = GameState.exp;
            assertEquals(60, exp);
            menuSetting(p, "70 122");
            assertTrue(GameState.hasRecordStore(GameState.recordPrefix + 0));
            p.steps("tap 170 74", "wait 200", "tap 470 122", "wait 300");
            assertEquals(game.gameState, game.currentState);

            sellTwo(p);
            assertEquals(6, menu.itemCounts[2]);
            ToFirstMap.walkTo(p, 760);
            ToFirstMap.until(p, 20, () -> "shinei2.map".equals(map.mapName), "wait 100");
            ToFirstMap.ready(p);
            menuSetting(p, "170 122");
            ToFirstMap.until(p, 100, () -> game.currentState == game.gameState && GameMain.saveProgress >= 100
                    && "shinei7.map".equals(map.mapName), "wait 100");
            assertEquals("the saved map", "shinei7.map", map.mapName);
            assertTrue("the saved place: " + hero.x + " for " + x, Math.abs(hero.x - x) < GameMap.TILE_SIZE);
            assertEquals("items", 8, menu.itemCounts[2]);
            assertEquals("energy", exp, GameState.exp);

            // Across a restart: a sale not saved is lost when the app exits and starts again.
            sellTwo(p);
            menuSetting(p, "70 170");
            assertTrue(p.waitFor(() -> p.exited, 15000));
            p.stop();
            // A new process starts with these statics unset and no store open: records come from the app's files.
            java.lang.reflect.Field open = RecordStore.class.getDeclaredField("stores");
            open.setAccessible(true);
            ((java.util.Hashtable<?, ?>) open.get(null)).clear();
            ShanZhaiActivity.currMIDlet = null;
            MyGameCanvas.exitApp = false;
            ShopPage.purchased[0] = false;
            Play again = new Play();
            again.start("SaveLoadTest.restart");
            try {
                GameMain game2 = GameMain.instance;
                assertTrue("a new game", game2 != game);
                NewGameTest.toMainMenu(again, true);
                again.steps("tap 320 192", "wait 200", CharacterMenuTest.YES);
                ToFirstMap.until(again, 100, () -> game2.currentState == game2.gameState && GameMain.saveProgress >= 100
                        && "shinei7.map".equals(game2.gameState.currentMap.mapName), "wait 100");
                assertEquals("the saved map after a restart", "shinei7.map", game2.gameState.currentMap.mapName);
                assertTrue("the activation, from sms", ShopPage.purchased[0]);
                assertEquals(8, game2.gameMenuState.itemCounts[2]);
                assertEquals(exp, GameState.exp);
                assertTrue(Math.abs(GameState.hero.x - x) < GameMap.TILE_SIZE);
            } finally {
                again.stop();
            }
        } finally {
            p.stop();
        }
    }
}
