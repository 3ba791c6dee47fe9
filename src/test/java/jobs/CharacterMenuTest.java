package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.scene.GameMain;
import app.scene.GameState;
import app.ui.GameMenu;
import battle.Hero;
import com.nordanex.J2meTestRunner;
import com.nordanex.Play;

import mm.sms.purchasesdk.c_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * J12: the map's MENU opens the hero page; its tabs; the settings' load, help, energy shop (short
 * of energy: the energy page, not paid then paid), save, music, exit and main menu; an upgrade and a
 * gene bought with energy; an item used, and items sold down to none.
 */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class CharacterMenuTest {
    static final String YES = "tap 240 210";

    /** Taps a settings entry and answers its dialog yes or no. */
    static void setting(Play p, String entry, boolean yes) throws Exception {
        p.steps("tap " + entry, "wait 200", yes ? YES : "tap 400 210", "wait 500");
    }

    /** Taps below every button until no message waits for a tap or stands in the queue. */
    static void dismiss(Play p) throws Exception {
        ToFirstMap.until(p, 30, () -> GameState.eventQueue.isEmpty()
                && !(GameState.messageShowing && GameState.currentMessage.modal), "tap 320 350", "wait 100");
    }

    @Test
    public void tabsSettingsUpgradesGenesAndItems() throws Exception {
        Play p = ToFirstMap.start("CharacterMenuTest");
        try {
            GameMain game = GameMain.instance;
            GameMenu menu = game.gameMenuState;
            Hero hero = GameState.hero;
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

            setting(p, "170 122", true);
            assertTrue("load without a save", ToFirstMap.messages().contains("没有存档"));
            dismiss(p);
            p.steps("tap 370 122", "wait 200");
            int scroll = game.mainMenuState.scrollY;
            p.steps("wait 200");
            assertTrue("help scrolls", game.mainMenuState.scrollY != scroll);
            p.steps("tap 170 170", "wait 200");
            assertTrue("help closed", !menu.confirmActive && menu.menuState == 4);

            assertTrue(!GameState.hasRecordStore(GameState.recordPrefix + 0));
            setting(p, "70 122", true);
            assertTrue("saved", GameState.hasRecordStore(GameState.recordPrefix + 0));
            dismiss(p);

            // The energy shop: one of item 0 (20 energy) with no energy opens the energy page.
            assertEquals(0, GameState.exp);
            p.steps("tap 270 122", "wait 200", "tap 270 74", "wait 200", "tap 570 74", "wait 200", "tap 170 74",
                    "wait 200", YES, "wait 200");
            assertEquals("short of energy", 8, menu.subState);
            p.steps(YES, "wait 300");
            assertEquals("the energy page", 1, ToFirstMap.page());
            c_2.answerPaid = false;
            p.steps("tap 180 293", "wait 300");
            assertEquals("not paid: the page stays", 1, ToFirstMap.page());
            assertEquals(0, GameState.exp);
            c_2.answerPaid = true;
            p.steps("tap 180 293");
            ToFirstMap.until(p, 20, () -> ToFirstMap.page() == -1, "wait 100");
            assertEquals("paid", 10000, GameState.exp);
            dismiss(p);
            p.steps(YES, "wait 200");
            assertEquals("bought", 1, menu.itemCounts[0]);
            assertEquals(10000 - 20, GameState.exp);
            dismiss(p);
            p.steps("tap 70 218", "wait 200");

            assertTrue(GameState.useCache);
            setting(p, "470 122", false);
            assertTrue("music off", !GameState.useCache);
            setting(p, "470 122", true);
            assertTrue("music on", GameState.useCache);
            setting(p, "70 170", false);
            assertTrue("exit no: the menu stays", !p.exited && menu.menuState == 4 && !menu.confirmActive);

            // Upgrade: max HP (430 energy).
            int maxHp = hero.getMaxHp();
            p.steps("tap 170 74", "wait 200", "tap 70 218", "wait 200", YES, "wait 200");
            ToFirstMap.until(p, 50, () -> GameState.level == 1, "wait 100");
            assertEquals("max HP upgraded", 1, GameState.level);
            assertEquals(maxHp + 700, hero.getMaxHp());
            assertEquals(10000 - 20 - 430, GameState.exp);
            dismiss(p);

            // Gene: an attack gene into hero 0's first slot (1000), then its level raised (200).
            p.steps("tap 170 74", "wait 200", "tap 70 122", "wait 200", "tap 320 85", "wait 100", YES, "wait 200",
                    "tap 70 74", "wait 100", YES, "wait 200", YES, "wait 200");
            assertEquals("gene bought", 0, menu.geneType[0][0]);
            assertEquals(10, menu.getLevel(0));
            assertEquals(10000 - 20 - 430 - 1000, GameState.exp);
            p.steps("tap 70 122", "wait 200", "tap 320 140", "wait 100", YES, "wait 200", YES, "wait 200");
            assertEquals("gene level", 2, menu.geneLevel[0][0]);
            assertEquals(10000 - 20 - 430 - 1000 - 200, GameState.exp);

            // Items: use the bought HP potion (owned slot 0, +300 HP), sell two strong HP potions.
            int hp = hero.getHp();
            assertTrue(hp < hero.getMaxHp());
            p.steps("tap 270 74", "wait 200", "tap 70 122", "wait 200", "tap 70 74", "wait 200");
            assertEquals("used", 0, menu.itemCounts[0]);
            assertEquals(Math.min(hp + 300, hero.getMaxHp()), hero.getHp());
            dismiss(p);
            assertEquals(2, menu.ownedItemTypes[0]);
            int exp = GameState.exp;
            p.steps("tap 70 122", "wait 200", "tap 170 74", "wait 200", "tap 570 74", "wait 100", "tap 570 74",
                    "wait 100", "tap 170 74", "wait 200");
            assertEquals("sold", 8, menu.itemCounts[2]);
            assertEquals("30% back", exp + 2 * 100 * 30 / 100, GameState.exp);
            // Selling every stack, the last one too, goes back to the inventory, now empty.
            for (int type : menu.ownedItemTypes) {
                p.steps("tap 70 122", "wait 200", "tap 170 74", "wait 200");
                ToFirstMap.until(p, 20, () -> menu.sellCount == menu.itemCounts[type], "tap 570 74", "wait 100");
                p.steps("tap 170 74", "wait 200");
            }
            assertEquals("sold out", 0, menu.ownedItemTypes.length);
            assertEquals("back to the inventory", 2, menu.menuState);

            p.steps("tap 370 74", "wait 200");
            setting(p, "570 122", true);
            assertEquals("main menu", game.mainMenuState, game.currentState);
        } finally {
            p.stop();
        }
    }
}
