/*
 * Walks to the NPC at x 138, talks, taps through the typewriter lines to the choice and picks it,
 * which switches the map to the weapon room. There it walks to the pickup, pays on page 6 and
 * clears the following messages. It then walks to the exit, which loads the elevator map. The map
 * name is read from the GameMap reference taken at the start, so that object must be the one
 * reloaded.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.map.GameMap;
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

/**
 * J10 (its ambush, a message and an enemy spawn, is in CombatTest): the NPC's talk (portrait,
 * typewriter, tap to go on) and choice, a scripted map change to the weapon room, its pickup,
 * and an exit to the elevator map.
 */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class MapScriptTest {
    @Test
    public void talkChoiceMapChangePickupAndExit() throws Exception {
        Play p = ToFirstMap.start("MapScriptTest");
        try {
            GameMain game = GameMain.instance;
            GameMap map = game.gameState.currentMap;
            ToFirstMap.ready(p);
            ToFirstMap.walkTo(p, 138);
            p.steps("tap 600 316", "wait 150");
            assertTrue("talk", GameState.busy);
            assertNotNull("portrait", GameMain.hintSprite);
            // lineCharCount grows as the line types out, so a higher count 150 ms later shows the
            // typewriter running.
            int shown = GameMain.lineCharCount;
            p.steps("wait 150");
            assertTrue("typewriter", GameMain.lineCharCount > shown);
            // Taps move through the talk. The loop stops as soon as the choice opens, so the next
            // tap picks it.
            ToFirstMap.until(p, 10, () -> GameState.choiceOpen, "tap 320 100", "wait 200");
            assertTrue("tap goes on to the choice", !GameState.busy && GameState.choiceOpen);
            p.steps("tap 320 100", "wait 200");
            ToFirstMap.until(p, 20, () -> "shinei7.map".equals(map.mapName), "wait 100");
            assertEquals("the choice changes the map", "shinei7.map", map.mapName);

            ToFirstMap.ready(p);
            assertNotNull(map.spawnPoint);
            ToFirstMap.walkTo(p, 600);
            // Jumps repeatedly on the same pad MapPlayTest uses for a straight jump until the
            // pickup's page 6 opens.
            ToFirstMap.until(p, 20, () -> ToFirstMap.page() == 6, "press 98 257", "wait 100", "release 98 257");
            assertEquals("the pickup offers page 6", 6, ToFirstMap.page());
            p.steps("tap 180 293", "wait 300");
            assertTrue(ShopPage.purchased[6]);
            assertEquals(2, Hero.weaponIndex);
            ToFirstMap.until(p, 30, () -> GameState.eventQueue.isEmpty() && !GameState.messageShowing, "wait 200", "tap 320 300");

            ToFirstMap.walkTo(p, 760);
            ToFirstMap.until(p, 20, () -> "shinei2.map".equals(map.mapName), "wait 100");
            assertEquals("the exit leads on", "shinei2.map", map.mapName);
            // Exactly one elevator confirms the exit loaded the elevator map.
            assertEquals(1, map.elevators.length);
        } finally {
            p.stop();
        }
    }
}
