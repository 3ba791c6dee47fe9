/*
 * Takes the hero to the elevator map and lets its enemy beat him twice. The first time he revives
 * through purchase page 5. The second time the test leaves to the main menu, which it expects at
 * state 2.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.scene.GameMain;
import app.scene.GameState;
import battle.Hero;
import com.nordanex.J2meTestRunner;
import com.nordanex.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J11: a hero beaten by the elevator map's enemy gets the revive prompt: revive (page 5) or the main menu. */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class DeathTest {
    /**
     * Polls every 100 ms, for up to 1200 rounds (at least two minutes of waits), until uiState
     * becomes 1. It then asserts that value, so a timeout fails with a named message.
     */
    static void die(Play p, GameMain game) throws Exception {
        ToFirstMap.until(p, 1200, () -> game.gameState.uiState == 1, "wait 100");
        assertEquals("revive prompt", 1, game.gameState.uiState);
    }

    @Test
    public void reviveThenDieAgainToTheMainMenu() throws Exception {
        Play p = ToFirstMap.start("DeathTest");
        try {
            GameMain game = GameMain.instance;
            Hero hero = GameState.hero;
            ToFirstMap.toElevatorMap(p);
            ToFirstMap.walkTo(p, 440);
            die(p, game);
            p.steps("tap 35 325", "wait 300");
            assertEquals(5, ToFirstMap.page());
            p.steps("tap 180 293", "wait 300");
            assertEquals(0, game.gameState.uiState);
            // The revive restores full HP, so the second die() needs the enemy to wear a full bar
            // down again.
            assertEquals(hero.getMaxHp(), hero.getHp());
            die(p, game);
            p.steps("tap 605 325", "wait 500");
            assertEquals(game.mainMenuState, game.currentState);
            assertEquals(2, game.mainMenuState.state);
        } finally {
            p.stop();
        }
    }
}
