package jobs;

import static org.junit.Assert.assertTrue;

import app.scene.GameMain;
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
 * J9: the specials that the first map's ambush opens one after the other (tutorial steps 21, 23,
 * 24, 25), each used from its HUD button: the weapon switch, the skill, the grenade, the transform.
 */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class SpecialsTest {
    @Test
    public void weaponSwitchSkillGrenadeAndTransform() throws Exception {
        Play p = ToFirstMap.start("SpecialsTest");
        try {
            GameMain game = GameMain.instance;
            ToFirstMap.ready(p);
            Hero hero = GameState.hero;
            // The first enemy blocks the way on foot: jump over it, so that the ambush has two targets.
            EnemySprite first = ToFirstMap.enemies().get(0);
            for (int i = 0; i < 8 && hero.x < first.x + 20; i++) {
                p.steps("press 160 320");
                ToFirstMap.until(p, 100, () -> first.x - hero.x < 70, "wait 20");
                p.steps("release 160 320", "tap 160 257");
                ToFirstMap.until(p, 40, () -> hero.state <= 2, "wait 50");
            }
            if (!game.skillUnlocked[2]) {
                ToFirstMap.walkTo(p, 580);
            }
            ToFirstMap.until(p, 40, () -> game.skillUnlocked[2], "wait 50");

            int weapon = Hero.weaponIndex;
            p.steps("press 600 240");
            boolean switched = ToFirstMap.until(p, 20, () -> Hero.weaponIndex != weapon, "wait 20");
            p.steps("release 600 240");
            assertTrue("the weapon button switches the weapon", switched);

            ToFirstMap.until(p, 40, () -> game.skillUnlocked[4], "wait 50");
            int drinks = game.gameMenuState.itemCounts[5];
            int health = health();
            for (int i = 0; i < 4 && health() >= health; i++) {
                ToFirstMap.until(p, 150, () -> !game.gameState.cooldown2Active && hero.state <= 2, "wait 50");
                ToFirstMap.closeIn(p, nearest());
                p.steps("press 524 323");
                ToFirstMap.until(p, 10, () -> hero.state == 28, "wait 20");
                p.steps("release 524 323");
                ToFirstMap.until(p, 60, () -> health() < health, "wait 50");
            }
            // The skill takes 300 of the 500 energy; at half energy the hero drinks an energy item.
            assertTrue("the skill spends energy", game.gameMenuState.itemCounts[5] < drinks);
            assertTrue("the skill hurts an enemy", health() < health);

            ToFirstMap.until(p, 40, () -> game.skillUnlocked[5] && hero.state <= 2, "wait 50");
            int grenades = GameState.gold;
            int hurt = health();
            for (int i = 0; i < 4 && health() >= hurt; i++) {
                int left = GameState.gold;
                ToFirstMap.closeIn(p, nearest());
                ToFirstMap.until(p, 10, () -> GameState.gold < left, "tap 450 328", "wait 100");
                ToFirstMap.until(p, 40, () -> health() < hurt, "wait 50");
            }
            assertTrue("a grenade is thrown", GameState.gold < grenades);
            assertTrue("its blast hurts an enemy", health() < hurt);

            ToFirstMap.until(p, 40, () -> game.skillUnlocked[6], "wait 50");
            ToFirstMap.until(p, 10, () -> hero.inBossForm, "tap 524 254", "wait 100");
            assertTrue("the transform", hero.inBossForm);
        } finally {
            p.stop();
        }
    }

    /** The hit points that the living enemies on the map have left. */
    private static int health() {
        int sum = 0;
        for (EnemySprite enemy : ToFirstMap.enemies()) {
            sum += enemy.isVisible() ? Math.max(0, enemy.hp) : 0;
        }
        return sum;
    }

    /** The living enemy nearest to the hero. */
    private static EnemySprite nearest() {
        EnemySprite near = null;
        for (EnemySprite enemy : ToFirstMap.enemies()) {
            if (enemy.isVisible() && enemy.hp > 0
                    && (near == null || Math.abs(enemy.x - GameState.hero.x) < Math.abs(near.x - GameState.hero.x))) {
                near = enemy;
            }
        }
        return near;
    }
}
