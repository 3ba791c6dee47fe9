package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.scene.GameState;
import battle.EnemySprite;
import battle.Hero;
import com.nordanex.J2meTestRunner;
import com.nordanex.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * J9: the hero's combos hit the first map's enemy, knock it back and kill it, which gives energy;
 * past it, the map's ambush script (J10) shows its message and spawns an enemy.
 */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class CombatTest {
    @Test
    public void combosKillAnEnemyForEnergy() throws Exception {
        Play p = ToFirstMap.start("CombatTest");
        try {
            ToFirstMap.ready(p);
            Hero hero = GameState.hero;
            assertEquals(1, ToFirstMap.enemies().size());
            EnemySprite enemy = ToFirstMap.enemies().get(0);
            int hp = enemy.hp;
            assertEquals(0, GameState.exp);
            ToFirstMap.walkTo(p, 420);
            ToFirstMap.until(p, 20, () -> hero.state == 22, "tap 600 316", "wait 60");
            assertEquals("combo", 22, hero.state);
            // A defense above the attack and roll blocks a hit: it heals nothing.
            int defense = enemy.defense;
            enemy.defense = 100000;
            hero.hasHit = false;
            ToFirstMap.until(p, 150, () -> hero.hasHit, "tap 600 316", "wait 60");
            assertTrue("blocked", hero.hasHit && enemy.hp <= hp);
            enemy.defense = defense;
            ToFirstMap.until(p, 150, () -> enemy.hp < hp, "tap 600 316", "wait 60");
            assertTrue("hit", enemy.hp < hp);
            assertTrue("killed", ToFirstMap.kill(p, enemy));
            ToFirstMap.until(p, 20, () -> GameState.exp > 0, "wait 50");
            assertTrue("energy", GameState.exp > 0);

            ToFirstMap.walkTo(p, 580);
            ToFirstMap.until(p, 20, () -> ToFirstMap.enemies().size() == 2, "wait 50");
            assertEquals("the ambush spawns an enemy", 2, ToFirstMap.enemies().size());
            assertTrue(ToFirstMap.messages(), ToFirstMap.messages().contains("有敌人埋伏"));
        } finally {
            p.stop();
        }
    }
}
