/*
 * Plays from the first map through the weapon room to the elevator map, walks to x 440 and combos
 * its first enemy until it is dead. It then waits for the script to switch to the world map with
 * place 1 unlocked. On the world map, a tap at (240,80) picks place 1 and (590,332) enters it,
 * loading shineijifei.map.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.map.GameMap;
import app.scene.GameMain;
import app.scene.GameState;
import battle.EnemySprite;
import com.nordanex.J2meTestRunner;
import com.nordanex.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * J10 and J14: the elevator map's last enemy dies, its script clears the stage (place 1 unlocked,
 * the world map), and place 1 chosen there loads its first map.
 */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class StageClearTest {
    @Test
    public void lastEnemyClearsTheStageThenPlaceOneOpens() throws Exception {
        Play p = ToFirstMap.start("StageClearTest");
        try {
            GameMain game = GameMain.instance;
            // Taken once and read after each load: the same GameMap object takes each new map, so
            // its mapName tracks the current one.
            GameMap map = game.gameState.currentMap;
            ToFirstMap.toElevatorMap(p);
            ToFirstMap.walkTo(p, 440);
            EnemySprite enemy = ToFirstMap.enemies().get(0);
            assertTrue("killed: enemy hp " + enemy.hp, ToFirstMap.kill(p, enemy));
            ToFirstMap.until(p, 100, () -> game.currentState == game.worldMapState, "wait 100");
            assertEquals("the world map", game.worldMapState, game.currentState);
            assertTrue("place 1 unlocked", GameState.unlocked[1]);

            // After the world map has had 500 to settle, "shot stageclear" captures it, and then
            // the two taps choose and enter place 1.
            p.steps("wait 500", "shot stageclear", "tap 240 80", "wait 200", "tap 590 332");
            ToFirstMap.until(p, 30, () -> "shineijifei.map".equals(map.mapName), "wait 100");
            assertEquals("shineijifei.map", map.mapName);
            assertEquals(game.gameState, game.currentState);
        } finally {
            p.stop();
        }
    }
}
