package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.scene.GameMain;
import app.scene.GameState;
import app.ui.GameMenu;
import com.nordanex.J2meTestRunner;
import com.nordanex.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J12: the map's MENU opens the hero page; its tabs, and the settings' save, music and main menu. */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class CharacterMenuTest {
    /** Taps a settings entry and answers its dialog yes or no. */
    static void setting(Play p, String entry, boolean yes) throws Exception {
        p.steps("tap " + entry, "wait 200", yes ? "tap 240 210" : "tap 400 210", "wait 500");
    }

    @Test
    public void tabsSaveMusicAndMainMenu() throws Exception {
        Play p = ToFirstMap.start("CharacterMenuTest");
        try {
            GameMain game = GameMain.instance;
            GameMenu menu = game.battleState;
            ToFirstMap.ready(p);
            p.steps("press 604 18", "wait 150", "release 604 18", "wait 300");
            assertEquals(menu, game.currentState);
            assertEquals("hero page", 0, menu.menuState);
            p.steps("tap 270 74", "wait 200");
            assertEquals("upgrades", 1, menu.menuState);
            p.steps("tap 170 74", "wait 200");
            assertEquals("genes", 3, menu.menuState);
            p.steps("tap 270 74", "wait 200");
            assertEquals("items", 2, menu.menuState);
            p.steps("tap 370 74", "wait 200");
            assertEquals("settings", 4, menu.menuState);

            assertTrue(!GameState.hasRecordStore(GameState.recordPrefix + 0));
            setting(p, "70 122", true);
            assertTrue("saved", GameState.hasRecordStore(GameState.recordPrefix + 0));
            assertTrue(GameState.useCache);
            setting(p, "470 122", false);
            assertTrue("music off", !GameState.useCache);
            setting(p, "470 122", true);
            assertTrue("music on", GameState.useCache);
            setting(p, "570 122", true);
            assertEquals("main menu", game.mainMenuState, game.currentState);
        } finally {
            p.stop();
        }
    }
}
