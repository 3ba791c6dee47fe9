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

/** J15: the settings' save writes slot rpg_0 beside the "sms" flags; load brings back its map and energy. */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class SaveLoadTest {
    static void menuSetting(Play p, String entry) throws Exception {
        p.steps("press 604 18", "wait 150", "release 604 18", "wait 300", "tap 570 74", "wait 200");
        CharacterMenuTest.setting(p, entry, true);
    }

    @Test
    public void saveThenLoadRestoresTheMap() throws Exception {
        Play p = ToFirstMap.start("SaveLoadTest");
        try {
            GameMain game = GameMain.instance;
            ToFirstMap.ready(p);
            assertTrue("the activation is kept", GameState.hasRecordStore(GameState.smsChannel));
            ToFirstMap.walkTo(p, 250);
            p.steps("wait 300");
            int exp = GameState.exp;
            menuSetting(p, "70 122");
            assertTrue(GameState.hasRecordStore(GameState.recordPrefix + 0));
            p.steps("tap 170 74", "wait 200", "tap 470 122", "wait 300");
            assertEquals(game.gameState, game.currentState);

            ToFirstMap.walkTo(p, 100);
            menuSetting(p, "170 122");
            ToFirstMap.until(p, 100, () -> game.currentState == game.gameState && GameMain.saveProgress >= 100, "wait 100");
            assertEquals("xialuojifeidian.map", game.gameState.hudPanel.mapName);
            assertEquals(exp, GameState.exp);
        } finally {
            p.stop();
        }
    }
}
