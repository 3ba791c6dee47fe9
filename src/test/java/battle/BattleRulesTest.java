/*
 * Checks game rules directly against the live game state that Play starts. Setup pauses the game,
 * rebuilds its data and maps, and loads one map. Each test then works on the shared GameState
 * objects (the hero, the current map and its actor list) instead of sending input.
 */
package battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.map.GameMap;
import app.scene.GameMain;
import app.scene.GameState;
import app.script.GameActions;
import app.sprite.Sprite;
import app.sprite2.Actor;
import com.nordanex.J2meTestRunner;
import com.nordanex.Play;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Battle rules that no job reaches on plain input, through the running game (paused, so its loop
 * stays still): the rotation table, the grenade's end, the type-13 enemy's second life and the
 * hazard tile in boss form.
 */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class BattleRulesTest {
    private Play play;
    private GameMap map;

    @Before
    public void start() throws Exception {
        play = new Play();
        play.start("BattleRulesTest");
        // These are the same "pause" and "wait MS" commands that a steps file uses, run through
        // Play's step parser, which idles the main looper after each one.
        play.steps("pause", "wait 100");
        GameState.initData();
        GameMain.instance.gameState.initMaps();
        map = GameMain.instance.gameState.currentMap;
        map.loadMap("shinei2", 3, 24, false, true);
    }

    @After
    public void stop() {
        play.stop();
    }

    @Test
    public void rotationRowsStepBy15Degrees() {
        // Row r holds the cosine and sine of r times 15 degrees in 16.16 fixed point, within 1 for
        // rounding; for example, row 6 is 90 degrees, so about 0 and 65536.
        for (int row = 0; row < RotationTables.rotationMatrix.length; row++) {
            double angle = Math.toRadians(row * 15);
            assertEquals(65536 * Math.cos(angle), RotationTables.rotationMatrix[row][0], 1);
            assertEquals(65536 * Math.sin(angle), RotationTables.rotationMatrix[row][1], 1);
        }
    }

    @Test
    public void aGrenadeIsFinishedOnceItsBlastHidesIt() {
        BouncingSprite grenade = new BouncingSprite(GameState.hero, map);
        grenade.setVisible(true);
        assertFalse(grenade.isFinished());
        grenade.setState(1);
        Graphics g = Image.createImage(GameState.designWidth, GameState.designHeight).getGraphics();
        // Draws and then updates for at most 1000 frames, stopping once the grenade turns
        // invisible; if it never does, the cap ends the loop and the assertion below fails instead
        // of the test hanging.
        for (int i = 0; i < 1000 && grenade.isVisible(); i++) {
            grenade.draw(g, 0, 0);
            grenade.update();
        }
        assertTrue(grenade.isFinished());
    }

    @Test
    public void aTypeThirteenEnemyComesBackOnceThenDies() {
        GameState.bgmEnabled = true;
        GameActions.addSpriteToMap(GameMain.instance.gameState, 13, 10, 20);
        EnemySprite enemy = null;
        // Walks the map's linked actor list and keeps the last type-13 enemy found, which is the
        // one the call above added.
        for (Actor actor = map.actorList.head; actor != null; actor = actor.next) {
            if (actor instanceof EnemySprite && ((EnemySprite) actor).enemyType == 13) {
                enemy = (EnemySprite) actor;
            }
        }
        enemy.isRevived = true;
        // Each round kills the enemy (hp 0, action 6) and steps its animation until the action
        // leaves 6, for at most 1000 calls; after the second round the action must be 9.
        for (int life = 0; life < 2; life++) {
            enemy.hp = 0;
            enemy.setAction(6);
            for (int i = 0; i < 1000 && enemy.action == 6; i++) {
                enemy.refreshAnim(map);
            }
        }
        assertEquals(9, enemy.action);
    }

    @Test
    public void aHazardInBossFormTakesHalfTheHp() {
        Hero hero = GameState.hero;
        hero.sprite = new Sprite(hero.sprite, "/n97/rpg/sprite/BOSS5");
        hero.inBossForm = true;
        hero.maxHp = 100;
        hero.curHp = 100;
        hero.landCol = hero.tileX;
        hero.landRow = hero.tileY;
        // tileTypes is indexed row first, so this marks the hero's own tile as type 14; with 100
        // of 100 hp, the expected 50 is half of both the maximum and the current value.
        map.tileTypes[hero.tileY][hero.tileX] = 14;
        hero.state = 15;
        hero.canMoveTo(map);
        assertEquals(50, hero.curHp);
    }
}
