/*
 * Works on game objects directly rather than through taps. With the run paused, it sets up data
 * and maps and loads shinei2 at 3,24. It then changes hero hp and x, gold, an item count and the
 * "select" variable, saves slot 0, changes them again and loads another map. After that, load(0,
 * true) must bring every value back. saveGame and loadGame must restore unlocked[1], a slot saved
 * with ownedItemTypes null must still load, and loading the never-saved slot 5 must leave gold
 * alone.
 */
package storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.map.GameMap;
import app.scene.GameMain;
import app.scene.GameState;
import app.script.GameActions;
import battle.Hero;
import com.nordanex.J2meTestRunner;
import com.nordanex.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Slot rpg_0: what save(0) writes, load(0) brings back (hero stats, items, variables, map and
 * position), also with no owned item list; a never-saved slot loads nothing; and the "sms" record
 * of saveGame/loadGame brings back the level flags.
 */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class SaveManagerTest {
    @Test
    public void aSavedGameLoadsBack() throws Exception {
        Play p = new Play();
        p.start("SaveManagerTest");
        try {
            p.steps("pause", "wait 100");
            GameState.initData();
            GameMain game = GameMain.instance;
            game.gameState.initMaps();
            game.gameState.currentMap.loadMap("shinei2", 3, 24, false, true);
            Hero hero = GameState.hero;
            hero.curHp = 77;
            // x sits 5 px into tile 10, and the load gives back 10 * TILE_SIZE, the tile's left
            // edge. This shows the slot keeps the position by tile.
            hero.x = 10 * GameMap.TILE_SIZE + 5;
            GameState.gold = 1234;
            game.gameMenuState.addItemCount(2, 5);
            GameActions.findSymbolByKey("select").setValue(9);
            GameMain.saveManager.save(0);
            assertTrue(GameState.hasRecordStore(GameState.recordPrefix + 0));

            hero.curHp = 1;
            GameState.gold = 0;
            game.gameMenuState.itemCounts[2] = 0;
            // Loading a different map first shows that load(0) brings back shinei2 itself and not
            // only the hero's place on it.
            game.gameState.currentMap.loadMap("shinei7", 20, 30, false, true);
            GameMain.saveManager.load(0, true);
            assertEquals(77, GameState.hero.curHp);
            assertEquals(1234, GameState.gold);
            assertEquals(5, game.gameMenuState.itemCounts[2]);
            assertEquals(9, GameActions.findSymbolByKey("select").getValue());
            assertEquals("shinei2.map", game.gameState.currentMap.mapName);
            assertEquals(10 * GameMap.TILE_SIZE, GameState.hero.x);

            GameState.unlocked[1] = true;
            GameMain.saveGame();
            GameState.unlocked[1] = false;
            // unlocked[1] was cleared after saveGame, so only loadGame can set it true again.
            GameMain.loadGame();
            assertTrue(GameState.unlocked[1]);

            // With no owned item list the slot still loads back in step; a never-saved slot
            // loads nothing.
            game.gameMenuState.ownedItemTypes = null;
            GameMain.saveManager.save(0);
            GameActions.findSymbolByKey("select").setValue(0);
            GameMain.saveManager.load(0, true);
            // select was reset to 0 before the load, so reading 9 shows that the values saved
            // after the missing item list were read back in their places. The list itself comes
            // back as an empty array.
            assertEquals(9, GameActions.findSymbolByKey("select").getValue());
            assertEquals(0, game.gameMenuState.ownedItemTypes.length);
            GameState.gold = 1234;
            // Gold is set again so that any change made by loading slot 5 would show.
            GameMain.saveManager.load(5, true);
            assertEquals(1234, GameState.gold);
        } finally {
            p.stop();
        }
    }
}
