package jobs;

import app.dialog.MessageBox;
import app.scene.GameMain;
import app.scene.GameState;
import app.scene.ShopPage;
import app.sprite2.Actor;
import battle.EnemySprite;
import battle.Hero;
import com.nordanex.Play;

import java.util.function.BooleanSupplier;

import mm.sms.purchasesdk.c_2;

/**
 * The way a player reaches the first map: launch, music yes, new game, the intro's hit windows
 * mashed, and the activation page bought with the billing stand-in told to answer paid.
 */
public class ToFirstMap {
    /** Plays steps again and again, at most max times, until done holds; returns whether it did. */
    static boolean until(Play p, int max, BooleanSupplier done, String... steps) throws Exception {
        for (int i = 0; i < max && !done.getAsBoolean(); i++) {
            p.steps(steps);
        }
        return done.getAsBoolean();
    }

    static Play start(String log) throws Exception {
        Play p = new Play();
        p.start(log);
        GameMain game = GameMain.instance;
        NewGameTest.toMainMenu(p, true);
        p.steps("tap 320 132");
        c_2.answerPaid = true;
        until(p, 300, () -> ShopPage.purchased[0], "press 320 260", "wait 60", "release 320 260", "wait 40",
                "tap 180 293");
        until(p, 300, () -> game.currentState == game.gameState, "press 320 260", "wait 60", "release 320 260",
                "wait 40");
        if (game.currentState != game.gameState) {
            throw new AssertionError("the first map was not reached");
        }
        return p;
    }

    /** Holds the right (dx > 0) or left pad until the hero's x passes x. */
    static void walkTo(Play p, int x) throws Exception {
        Hero hero = GameState.hero;
        boolean right = x > hero.x;
        String pad = right ? " 160 320" : " 34 320";
        p.steps("press" + pad);
        until(p, 600, () -> right ? hero.x >= x : hero.x <= x, "wait 20");
        p.steps("release" + pad);
    }

    /** From the first map to the weapon room: the old soldier's talk and choice. */
    static void toWeaponRoom(Play p) throws Exception {
        app.map.GameMap map = GameMain.instance.gameState.currentMap;
        ready(p);
        walkTo(p, 138);
        p.steps("tap 600 316", "wait 150");
        until(p, 20, () -> "shinei7.map".equals(map.mapName), "tap 320 100", "wait 200");
        ready(p);
    }

    /** On from the weapon room through its exit to the elevator map. */
    static void toElevatorMap(Play p) throws Exception {
        app.map.GameMap map = GameMain.instance.gameState.currentMap;
        toWeaponRoom(p);
        walkTo(p, 760);
        until(p, 20, () -> "shinei2.map".equals(map.mapName), "wait 100");
        ready(p);
    }

    /** Walks up to the enemy and turns to it (facing 3 is right, 2 left). */
    static void closeIn(Play p, EnemySprite enemy) throws Exception {
        Hero hero = GameState.hero;
        int dx = enemy.x - hero.x;
        if (Math.abs(dx) > 50 || hero.facing != (dx > 0 ? 3 : 2)) {
            walkTo(p, dx > 0 ? Math.max(hero.x + 1, enemy.x - 40) : Math.min(hero.x - 1, enemy.x + 40));
        }
    }

    /** Dead: no hp left, or finished in its QTE, which hides it with hp left. */
    static boolean dead(EnemySprite enemy) {
        return enemy.hp <= 0 || !enemy.isVisible();
    }

    /** Combos the enemy, closing in on it as it moves; true if it died. */
    static boolean kill(Play p, EnemySprite enemy) throws Exception {
        for (int i = 0; i < 40 && !dead(enemy); i++) {
            closeIn(p, enemy);
            until(p, 10, () -> dead(enemy), "tap 600 316", "wait 60");
        }
        return dead(enemy);
    }

    /** Waits out the loading page, then taps away the message that stands over the map. */
    static void ready(Play p) throws Exception {
        until(p, 80, () -> GameMain.saveProgress >= 100, "wait 100");
        until(p, 30, () -> GameState.eventQueue.isEmpty() && !GameState.messageShowing, "wait 200", "tap 320 100");
    }

    /** The texts of the message on screen and those queued after it. */
    static String messages() throws Exception {
        java.lang.reflect.Field text = MessageBox.class.getDeclaredField("text");
        text.setAccessible(true);
        String all = GameState.currentMessage == null ? "" : (String) text.get(GameState.currentMessage);
        for (int i = 0; i < GameState.eventQueue.size(); i++) {
            all += "|" + text.get(GameState.eventQueue.elementAt(i));
        }
        return all;
    }

    /** The product of the purchase page, -1 when no page is up. */
    static int page() {
        try {
            java.lang.reflect.Field state = ShopPage.class.getDeclaredField("state");
            state.setAccessible(true);
            return state.getInt(GameMain.instance.shopPage);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The enemies on the current map, in the map's actor list. */
    static java.util.List<EnemySprite> enemies() {
        java.util.List<EnemySprite> list = new java.util.ArrayList<EnemySprite>();
        for (Actor a = GameMain.instance.gameState.currentMap.actorList.head; a != null; a = a.next) {
            if (a instanceof EnemySprite) {
                list.add((EnemySprite) a);
            }
        }
        return list;
    }
}
