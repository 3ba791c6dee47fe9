/*
 * Runs the in-game menu scene: hero overview, stat upgrades, gene slots, inventory, shop and
 * settings, mostly drawn from parts of one sprite sheet whose anchor rectangles also serve as
 * touch areas. enter() loads the sprites and reads those anchor arrays, so it must run before
 * draw() or onPress(), and leave() releases the four sheet sprites again. Touches in onPress()
 * mostly pick a page or option and forward a key code to the host. tick() then reads the
 * held-input flags, moves between menuState pages, checks and spends Hero score, and applies
 * upgrades to GameState and the hero. Item ownership lives in itemCounts, and rebuildOwnedItems()
 * keeps ownedItemTypes, healSlots and energySlots in step with it after each change, while gene
 * bonuses are kept as per-hero running totals that the add and get helpers update and read.
 */
package app.ui;

import app.menu.MainMenu;
import app.scene.ShopPage;
import app.script.GameActions;
import app.scene.GameMain;
import app.scene.GameState;
import app.scene.SceneView;
import app.sprite.AnchorPoint;
import app.sprite.Sprite;
import audio.MidiPlayer;
import app.util.Point;
import app.util.RandomUtil;
import battle.Hero;
import storage.RecordWriter;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Full-screen menu scene. menuState picks the page: 0 hero overview, 1 stat upgrades, 2 inventory,
 * 3 gene page, 4 settings, 5 gene slot choice, 6 gene type picker, 7 spend confirmation, 8
 * not-enough-energy prompt, 9 use-or-sell choice, 10 sell amount, 11 overwrite prompt. Touch input
 * in onPress() mostly records a choice and forwards a code to host.onKeyPressed. tick() reads the
 * GameState input queries and then clears them. In tick(), isRightHeld() steps an index forward,
 * isLeftHeld() steps it back, isRightSoftHeld() backs out and isFireOrLeftSoftHeld() confirms.
 */
public final class GameMenu implements SceneView {
    /**
     * Anchors of sheet part 139, the quantity picker shared by selling (menuState 10) and the shop
     * (subState 9). Entry 0 is where the number is drawn, and touches on entries 1, 2, 5 and 6
     * forward key codes to the host.
     */
    public AnchorPoint[] numberButtons;
    /**
     * Anchors of sheet part 131, the same part confirmButtons comes from. States 5, 6 and 11 use
     * it, with entries 1 and 2 as yes and no, and entries 0 and 3 as the two choices on the slot
     * page.
     */
    public AnchorPoint[] upgradeButtons;
    /**
     * Item icons: frame part n is the icon of item type n, as drawOwnedItems() draws part
     * ownedItemTypes[n].
     */
    public Sprite itemSprite;
    /**
     * Labels for the three base stat lines on the gene page, drawn in order 40 pixels apart.
     */
    private String[] statLabels;
    /**
     * Anchors of sheet part 85, the settings page. Entries 0..3 switch tabs, 6..12 open the popups
     * with subState 0..6, 13 forwards a back code, and a touch on 14 is ignored.
     */
    public AnchorPoint[] settingsButtons;
    /**
     * Anchors of sheet part 86, the shop. Entries 0 and 1 place the coin icon and score, 2..8 are
     * the cells for item types 0..6, 17 anchors the name and description, and 18 closes the shop.
     */
    public AnchorPoint[] shopButtons;
    /**
     * Anchors of sheet part 132, the gene type picker. Entries 0, 3 and 4 are types 0, 1 and 2,
     * and entry 5 anchors the description line.
     */
    public AnchorPoint[] skillButtons;
    /**
     * Anchors of sheet part 83, the gene page. Entries 0..3 are tabs, 4 is the weapon name box,
     * 6..8 are the three gene slots, 9 and 10 place the coin and score, 11 is the origin of the
     * stat lines, 14 the weapon icon, and 16..18 the slot level digits.
     */
    public AnchorPoint[] geneButtons;
    private String[][] heroNames;
    /**
     * Overview portrait of hero heroIndex. tick() replaces it whenever the hero is switched,
     * passing the old sprite to the new one.
     */
    public Sprite imgHero;
    /**
     * Set after a confirmed stat upgrade attempt in tick(), and cleared by the shortfall prompt
     * and by leave().
     */
    public boolean upgradeDone;
    public Sprite imgBar;
    /**
     * Settings sub-screen, read only while menuState is 4: 0 save, 1 load, 2 shop, 3 help, 4
     * music, 5 back to main menu, 6 exit, 7 purchase confirmation, 8 energy shortfall, 9 quantity
     * picker. draw() shows these overlays only while confirmActive is set.
     */
    public int subState;
    /**
     * Must be 0 for the gene purchase and gene level confirmations to go ahead. Any other value
     * makes tick() return to the gene page without spending and reset it to 0.
     */
    public int subIndex;
    /**
     * Anchors of sheet part 84, the inventory. Entries 0..3 are tabs, 4 and 5 place the coin and
     * score, 6..20 are the fifteen item cells for ownedItemTypes positions 0..14, 21 is the
     * description origin, and 22 closes the page or cancels the action panel.
     */
    public AnchorPoint[] inventoryButtons;
    /**
     * Shared UI sheet. Parts chosen through the hero's skillIds table give the weapon icon on the
     * overview and gene pages.
     */
    public Sprite imgUI;
    
    /**
     * Owning scene controller. It receives forwarded key codes, performs scene switches and
     * provides the current map's coin icon.
     */
    public GameMain host;
    /**
     * Set while a settings popup or the shop is open. It blocks the settings tabs and the
     * popup-opening buttons, and makes the right soft key close the popup instead of leaving the
     * scene.
     */
    public boolean confirmActive;
    /**
     * Anchors of sheet part 77, the overview page. Entry 0 holds the portrait, 1 the weapon icon,
     * 2..5 are tab buttons, 6 and 7 place the coin and score, 10 and 11 the HP and MP gauges, and
     * touches on 8, 12 and 13 forward key codes.
     */
    public AnchorPoint[] mainButtons;
    /**
     * Upgrade group chosen on the stat page, 0..3, or -1 for none. tick() checks it every frame on
     * page 1 and opens the confirmation; a successful purchase, a cancel or a max-level refusal
     * resets it to -1.
     */
    public int pendingAction;
    /**
     * Row within the chosen group and within skillUpgradeTable: 0 selects the first counter of the
     * pair, 1 the second.
     */
    public int upgradeIndex;
    /**
     * Shop cursor, an item type 0..6. It is also the type that the purchase confirmation buys and
     * prices.
     */
    public int selectedItem;
    /**
     * Yes/no cursor of the settings popups: 0 means yes and 1 means no, clamped to that range by
     * tick().
     */
    public int scrollOffset;
    /**
     * Position in ownedItemTypes of the selected inventory entry, not an item type. The type
     * itself is ownedItemTypes[selectedSlot].
     */
    public int selectedSlot;
    public Sprite imgTitle;
    /**
     * Hero shown on the gene page, 0..2, wrapping in tick(). Every gene array is indexed by it
     * first.
     */
    public int selectedHero;
    /**
     * Tells the confirmation (menuState 7) and the shortfall prompt (menuState 8) which page they
     * belong to: 1 stat upgrade, 2 gene type purchase, 3 gene level upgrade. It picks the
     * background, the cost text and the page that cancel returns to.
     */
    public int uiMode;
    /**
     * Anchors of sheet part 78, the stat page. Entries 0..3 are tabs, 6, 7 and 26..31 hold the
     * eight level digits, 8 and 9 place the coin and score, 10 closes, 18..25 are the eight
     * upgrade buttons, and 4, 5 and 12..17 are where the upgrade effect plays.
     */
    public AnchorPoint[] upgradeMenuButtons;
    public int unusedCounter;
    /**
     * Gene slot 0..2 picked on the gene page. It also selects the row of upgradeCost.
     */
    public int geneIndex;
    /**
     * Anchors of sheet part 131, the yes/no popup: entry 0 holds the question text, 1 is yes and 2
     * is no.
     */
    public AnchorPoint[] confirmButtons;
    /**
     * Choice on the slot page: 0 raises the slot's level and 1 opens the type picker. The
     * max-level branch in tick() sets it to -1, which draws no cursor.
     */
    public int confirmIndex;
    public AnchorPoint[] startButtons;
    public Sprite imgSkillF;
    public Sprite imgXnjpC;
    public Sprite imgXnjpD;
    public Sprite imgXnjpB;
    /**
     * Set to 0 by the yes touch on the overwrite prompt. tick() applies the swap when it sees 0
     * and puts it back to -1.
     */
    public int buyIndex;
    public Sprite imgBackground;
    /**
     * Cursor on the inventory action panel: 0 use, 1 sell, clamped to 0..1.
     */
    public int useIndex;
    public AnchorPoint[] itemButtons;
    public Sprite imgFrame;
    public Sprite imgSkillB;
    /**
     * Gene type 0..2 highlighted on the picker, wrapping. It indexes baseCostA, the gene value
     * tables and the description row.
     */
    public int skillIndex;
    /**
     * True while the upgrade animation plays on the stat page. drawStatPanel() clears it when the
     * animation finishes and only then raises the counter. While it is set, the stat page's tab,
     * close and upgrade buttons ignore touches.
     */
    public boolean showUpgradeEffect;
    public Sprite imgSkillE;
    /**
     * Set once a gene slot is chosen. While it is set, tick() keeps the hero fixed, the close
     * button is ignored, and drawGenePanel() highlights slot geneIndex.
     */
    public boolean inSubMenu;
    /**
     * Hero shown on the overview page, 0..2, wrapping in tick().
     */
    public int heroIndex;
    public int menuState;
    /**
     * Energy cost of installing gene type skillIndex in a slot, read by the purchase confirmation
     * in both draw() and tick().
     */
    public static int[] baseCostA = new int[]{1000, 1000, 1000};
    public Sprite imgSkillD;
    /**
     * Type of the item last used from the HUD outside challenge mode.
     */
    public int lastItemType;
    public Sprite imgPanel;
    public Sprite imgCoin;
    public Sprite imgSkillA;
    /**
     * Energy cost of raising a gene level, indexed [geneIndex][level - 1]. For example, slot 1 at
     * level 2 costs upgradeCost[1][1] = 300. tick() refuses the upgrade at level 3, so column 2 is
     * not reached through that path.
     */
    public static int[][] upgradeCost = new int[][]{{200, 300, 500}, {200, 300, 500}, {200, 300, 500}};
    /**
     * Item types currently held, in ascending order. It is null until rebuildOwnedItems() first
     * runs, and inventory touches check for that.
     */
    public int[] ownedItemTypes;
    public Sprite imgSlot;
    /**
     * Running total of type 2 gene values for hero 0. getSkillBonus(0) reads it, and the gene page
     * shows it as a percent.
     */
    public int daoBonus;
    /**
     * Cursor of the energy shortfall prompt: 0 yes, 1 no, wrapping. A touch sets it before
     * forwarding the key code.
     */
    public int menuIndex;
    public Sprite imgSkillC;
    public Sprite imgIcon;
    /**
     * Upgrade group whose effect plays, set together with pendingAction by the stat page buttons.
     * It chooses where drawStatPanel() draws the effect and which counter it raises. It starts at
     * -2 and becomes -1 after a max-level refusal.
     */
    public int pendingType;
    /**
     * Gene values added on install and on level-up, indexed [gene type][level - 1]. It starts
     * equal to geneValueA, which enter() uses to rebuild the totals and an overwrite uses to
     * remove them.
     */
    public int[][] geneValueB;
    /**
     * Energy price per item type 0..6. A purchase costs buyAmount times the price, and a sale
     * returns 30 percent rounded down: selling 3 of type 2 returns 100 * 3 * 30 / 100 = 90.
     */
    public static int[] itemPrice = new int[]{20, 40, 100, 30, 50, 105, 300};
    /**
     * Entry t - 3 holds item type t (3..5) while it is held, and 0 once useItem() has used it up.
     */
    public int[] energySlots;
    /**
     * Quantity chosen on the shop picker, kept between 0 and 99 minus the held count. It is reset
     * to 0 after a purchase or a cancel.
     */
    public int buyAmount;
    /**
     * Quantity chosen for selling, kept between 0 and the held count of the selected type.
     */
    public int sellCount;
    /**
     * Yes/no cursor of the purchase confirmation and shortfall popups: 0 yes, 1 no, clamped.
     */
    public int numberIndex;

    /**
     * Rows are indexed by GameState.level, and each row is {amount passed to setMaxHp, energy
     * cost}. For example, level 0 costs 430 and adds 700. tick() only opens the confirmation while
     * the level is below 4, so the row index stays 0..3.
     */
    public static int[][] heroUpgradeCost = new int[][]{{700, 430}, {1200, 720}, {1800, 910}, {2600, 1330}};
    /**
     * Same layout as heroUpgradeCost, indexed by GameState.skillPoints: {amount passed to
     * setMaxMp, energy cost}. Level 0 costs 415 and adds 250.
     */
    public static int[][] heroUpgradeCostB = new int[][]{{250, 415}, {450, 685}, {750, 880}, {1100, 1250}};
    /**
     * Type 2 gene total for hero 1; see daoBonus.
     */
    public int jianBonus;
    /**
     * Set once a type has been installed in [hero][slot]. Level upgrades require it, and the
     * picker uses it to choose between the overwrite prompt and a paid purchase.
     */
    public boolean[][] geneUnlocked;
    /**
     * Type 0 gene total for hero 1. daoLevel and djLevel hold the same total for heroes 0 and 2.
     */
    public int jianLevel;
    /**
     * Type 1 gene total for hero 0, shown as the energy-per-kill line. specialAttackBonus and
     * critBonus hold it for heroes 1 and 2.
     */
    public int attackBonus;
    public Sprite imgTitle1;
    /**
     * Entry t holds item type t (0..2) while it is held, and 0 once it is used up, so for type 0
     * both cases read as 0.
     */
    public int[] healSlots;
    /**
     * Type 0 gene total for hero 0. It starts at -1, which enter() treats as a sign that the
     * totals are not yet built.
     */
    public int daoLevel;
    public Sprite imgXnjpA;
    /**
     * Held count per item type 0..6, capped at 99 by addItemCount() and by the shop picker.
     */
    public int[] itemCounts;
    public int specialAttackBonus;
    public int critBonus;

    /**
     * Indexed [weapon][row][level] = {amount, flag, cost}. The weapon is pendingType - 1, and the
     * row is upgradeIndex. Row 0 feeds addAttack with element 0. Row 1 feeds addStat
     * with element 0 and addSpeed with element 1. The level comes from the matching GameState
     * counter, which stays below 4 when read. For example, weapon 1, row 0, level 2 costs 865.
     */
    public static int[][][][] skillUpgradeTable = new int[][][][]{
        new int[][][]{
            new int[][]{{15, 1, 300}, {25, 0, 450}, {40, 1, 700}, {60, 1, 850}},
            new int[][]{{7, 1, 400}, {8, 1, 650}, {15, 1, 800}, {23, 1, 950}}
        },

        new int[][][]{
            new int[][]{{25, 1, 450}, {30, 1, 715}, {45, 0, 865}, {70, 1, 1325}},
            new int[][]{{7, 1, 550}, {14, 1, 780}, {20, 1, 960}, {30, 1, 1540}}
        },

        new int[][][]{
            new int[][]{{35, 0, 500}, {50, 1, 800}, {70, 1, 1400}, {90, 1, 2300}},
            new int[][]{{15, 1, 700}, {20, 1, 1100}, {27, 1, 1500}, {32, 2, 2500}}
        }
    };

    /**
     * Type 2 gene total for hero 2; see daoBonus.
     */
    public int djBonus;
    /**
     * Gene values [gene type][level - 1]. enter() uses them when it rebuilds the totals, and an
     * overwrite uses them to remove the old gene.
     */
    public int[][] geneValueA;
    /**
     * Installed gene type per [hero][slot], or -1 for an empty slot.
     */
    public int[][] geneType;
    /**
     * Gene level per [hero][slot], 1..3. The value and cost tables are read at level - 1.
     */
    public int[][] geneLevel;
    public int djLevel;
    /**
     * Cleared by dispose().
     */
    boolean[] screenVis1;
    /**
     * Picker descriptions [row][gene type]. draw() reads row 0 only.
     */
    private String[][] skillDescriptions;

    /**
     * Builds the gene tables and default selections and loads the UI and item sprites. The
     * remaining sprites and all anchor arrays are created in enter(), so that must run before the
     * scene is drawn or touched.
     */
    public GameMenu(GameMain host) {
        this.geneValueA = new int[][]{
            {10, 25, 45},
            {5, 35, 55},
            {5, 8, 15}
        };

        this.geneValueB = new int[][]{
            {10, 25, 45},
            {5, 35, 55},
            {5, 8, 15}
        };

        // Every slot starts empty.
        this.geneType = new int[][]{
            {-1, -1, -1},
            {-1, -1, -1},
            {-1, -1, -1}
        };

        // Levels start at 1, so level - 1 reads column 0 of the value and cost tables.
        this.geneLevel = new int[][]{
            {1, 1, 1},
            {1, 1, 1},
            {1, 1, 1}
        };

        // Indexed [hero][GameState.hero.levels[hero]] to build the sprite path "HERO_" +
        // name. The third row has two entries, so that hero's level must stay 0 or 1 when read
        // here.
        this.heroNames = new String[][]{
            {"DAO", "DAO1", "DAO2"},
            {"JIAN", "JIAN1", "JIAN2"},
            {"DJ", "DJ1"}
        };

        this.statLabels = new String[]{"杀伤力:", "特殊攻击:", "暴击:"};

        this.skillDescriptions = new String[][]{
            {"提升武器杀伤力10", "杀敌获能量+5", "提升特技伤害5%"},
            {"提升武器杀伤力25", "杀敌获能量+35", "提升特技伤害8%"},
            {"提升武器杀伤力45", "杀敌获能量+55", "提升特技伤害15%"}
        };

        this.upgradeDone = false;
        this.confirmActive = false;
        this.screenVis1 = new boolean[6];

        // With -1, tick() on page 1 does nothing until a stat page button sets a group.
        this.pendingAction = -1;
        this.pendingType = -2;
        this.upgradeIndex = 0;
        this.selectedItem = 0;
        this.scrollOffset = 0;
        this.selectedSlot = 0;
        this.selectedHero = 0;
        this.geneIndex = 0;
        this.confirmIndex = 0;
        // With -1, the overwrite prompt stays idle until its yes button sets 0.
        this.buyIndex = -1;
        this.useIndex = 0;
        this.skillIndex = 0;
        this.subIndex = 0;
        this.numberIndex = 0;
        this.heroIndex = 0;
        this.menuIndex = 0;
        this.showUpgradeEffect = false;
        this.inSubMenu = false;
        this.unusedCounter = 0;
        this.menuState = 0;

        // Seven item types, matching itemPrice. healSlots covers types 0..2 and energySlots covers
        // types 3..5.
        this.itemCounts = new int[7];
        this.healSlots = new int[3];
        this.energySlots = new int[3];

        this.host = host;
        this.subState = 0;
        this.uiMode = 0;
        this.imgUI = new Sprite("/n97/rpg/sprite/UI");

        this.geneUnlocked = new boolean[][]{
            new boolean[3],
            new boolean[3],
            new boolean[3]
        };

        // Sentinel that tells enter() to add up the installed genes' bonuses on its first run.
        this.daoLevel = -1;
        this.itemSprite = new Sprite("/n97/rpg/sprite/wuping");
    }

    /**
     * Anchors are stored relative to the design centre, so half the design size is added to x and
     * y. Wrapped text is drawn left-aligned, 20 pixels per line. A single line is centred in the
     * anchor: a 120-pixel-wide text in a 200-pixel anchor starts 40 pixels in.
     */
    private static void drawCenteredText(Graphics g, String text, AnchorPoint ap) {
        String[] arrstring = RandomUtil.wrapText(GameState.smallFont, text, ap.width);
        if (arrstring.length > 1) {
            for (int n = 0; n < arrstring.length; ++n) {
                g.drawString(arrstring[n], ap.x + GameState.designWidth / 2, ap.y + GameState.designHeight / 2 + n * 20, 0);
            }
        }
        else {
            g.drawString(arrstring[0], ap.x + GameState.designWidth / 2 + (ap.width - GameState.smallFont.stringWidth(text)) / 2, ap.y + GameState.designHeight / 2 + (ap.height - GameState.smallFont.getHeight()) / 2, 0);
        }
    }

    /**
     * Draws the inventory page: the background, the highlight on the selected cell, the name and
     * description of the selected entry, the icon and count of each held type in cell n + 6, then
     * the coin icon and score. Positions are anchors offset from the screen centre.
     */
    private void drawOwnedItems(Graphics g) {
        this.imgXnjpA.getPart(84).draw(g, GameState.screenWidth / 2, GameState.screenHeight / 2);
        this.imgXnjpA.getPart(76).draw(g, GameState.screenWidth / 2 + this.inventoryButtons[this.selectedSlot + 6].x, GameState.screenHeight / 2 + this.inventoryButtons[this.selectedSlot + 6].y);
        //draw物品名称
        if (this.ownedItemTypes != null) {
            for (int n = 0; n < this.ownedItemTypes.length; ++n) {
                // After a rebuild, every listed type has a count above zero, so in practice this
                // keeps only the selected entry. Its name and a description 30 pixels lower go
                // below anchor 21.
                if (this.itemCounts[this.ownedItemTypes[n]] <= 0 || n != this.selectedSlot) {
                    continue;
                }
                g.drawString(ItemTable.labelGroupB[this.ownedItemTypes[n]], GameState.screenWidth / 2 + this.inventoryButtons[21].x, GameState.screenHeight / 2 + this.inventoryButtons[21].y + 100, 20);
                g.drawString(ItemTable.labelGroupA[this.ownedItemTypes[n]], GameState.screenWidth / 2 + this.inventoryButtons[21].x, GameState.screenHeight / 2 + this.inventoryButtons[21].y + 30 + 100, 20);
            }
            //draw物品
            for (int n = 0; n < this.ownedItemTypes.length; ++n) {
                // The icon is offset inside the cell, and the count goes 20 pixels in from the
                // cell's right edge and 18 up from its bottom.
                this.itemSprite.getPart(this.ownedItemTypes[n]).draw(g, GameState.screenWidth / 2 + this.inventoryButtons[n + 6].x + 18, GameState.screenHeight / 2 + this.inventoryButtons[n + 6].y + 15);
                g.drawString("" + this.itemCounts[this.ownedItemTypes[n]], GameState.screenWidth / 2 + this.inventoryButtons[n + 6].x + this.inventoryButtons[n + 6].width - 20, GameState.screenHeight / 2 + this.inventoryButtons[n + 6].y + this.inventoryButtons[n + 6].height - 18, 0);
            }
        }
        //draw金币
        this.host.gameState.currentMap.coinIcon.play(0, -1);
        this.host.gameState.currentMap.coinIcon.draw(g, GameState.screenWidth / 2 + this.inventoryButtons[4].x, GameState.screenHeight / 2 + this.inventoryButtons[4].y - 1);
        g.drawString("" + Hero.getScore(), GameState.screenWidth / 2 + this.inventoryButtons[5].x, GameState.screenHeight / 2 + this.inventoryButtons[5].y - 12, 0);
    }

    /**
     * Draws the stat page and finishes a pending upgrade. Each of the eight upgrade counters is
     * drawn as sheet part counter + 107, so a counter of 2 draws part 109. When the effect
     * animation has finished, the matching counter rises by one, slot 0 is saved and a success
     * message is queued.
     */
    private void drawStatPanel(Graphics graphics) {
        this.imgXnjpA.getPart(78).draw(graphics, GameState.screenWidth / 2, GameState.screenHeight / 2);
        // Counters by group and row: group 0 is level and skillPoints, group 1 kills and combo,
        // group 2 timeLeft and stageIndex, group 3 turn and rank. These are the same counters
        // tick() uses as table levels and checks against the cap of 4.
        this.imgXnjpA.getPart(GameState.level + 107).drawParts(graphics, GameState.screenWidth / 2 + this.upgradeMenuButtons[6].x, GameState.screenHeight / 2 + this.upgradeMenuButtons[6].y);
        this.imgXnjpA.getPart(GameState.skillPoints + 107).drawParts(graphics, GameState.screenWidth / 2 + this.upgradeMenuButtons[7].x, GameState.screenHeight / 2 + this.upgradeMenuButtons[7].y);
        this.imgXnjpA.getPart(GameState.kills + 107).drawParts(graphics, GameState.screenWidth / 2 + this.upgradeMenuButtons[26].x, GameState.screenHeight / 2 + this.upgradeMenuButtons[26].y);
        this.imgXnjpA.getPart(GameState.combo + 107).drawParts(graphics, GameState.screenWidth / 2 + this.upgradeMenuButtons[27].x, GameState.screenHeight / 2 + this.upgradeMenuButtons[27].y);
        this.imgXnjpA.getPart(GameState.timeLeft + 107).drawParts(graphics, GameState.screenWidth / 2 + this.upgradeMenuButtons[28].x, GameState.screenHeight / 2 + this.upgradeMenuButtons[28].y);
        this.imgXnjpA.getPart(GameState.stageIndex + 107).drawParts(graphics, GameState.screenWidth / 2 + this.upgradeMenuButtons[29].x, GameState.screenHeight / 2 + this.upgradeMenuButtons[29].y);
        this.imgXnjpA.getPart(GameState.turn + 107).drawParts(graphics, GameState.screenWidth / 2 + this.upgradeMenuButtons[30].x, GameState.screenHeight / 2 + this.upgradeMenuButtons[30].y);
        this.imgXnjpA.getPart(GameState.rank + 107).drawParts(graphics, GameState.screenWidth / 2 + this.upgradeMenuButtons[31].x, GameState.screenHeight / 2 + this.upgradeMenuButtons[31].y);
        if (this.showUpgradeEffect) {
            // Groups 0 and 1 play the effect at anchor upgradeIndex + 4 or upgradeIndex + 12.
            // Groups 2 and 3 pick anchors 14 and 16 or 15 and 17 by row.
            switch (this.pendingType) {
                case 0: {
                    this.imgXnjpA.draw(graphics, GameState.screenWidth / 2 + this.upgradeMenuButtons[this.upgradeIndex + 4].x - 15, GameState.screenHeight / 2 + this.upgradeMenuButtons[this.upgradeIndex + 4].y);
                    this.imgXnjpA.restart();
                    break;
                }
                case 1: {
                    this.imgXnjpA.draw(graphics, GameState.screenWidth / 2 + this.upgradeMenuButtons[this.upgradeIndex + 12].x - 15, GameState.screenHeight / 2 + this.upgradeMenuButtons[this.upgradeIndex + 12].y);
                    this.imgXnjpA.restart();
                    break;
                }
                case 2: {
                    if (this.upgradeIndex == 0) {
                        this.imgXnjpA.draw(graphics, GameState.screenWidth / 2 + this.upgradeMenuButtons[14].x - 15, GameState.screenHeight / 2 + this.upgradeMenuButtons[14].y);
                        this.imgXnjpA.restart(); break;
					}
                    if (this.upgradeIndex == 1) {
                        this.imgXnjpA.draw(graphics, GameState.screenWidth / 2 + this.upgradeMenuButtons[16].x - 15, GameState.screenHeight / 2 + this.upgradeMenuButtons[16].y);
                        this.imgXnjpA.restart();
                    }
                    break;
                }
                case 3: {
                    if (this.upgradeIndex == 0) {
                        this.imgXnjpA.draw(graphics, GameState.screenWidth / 2 + this.upgradeMenuButtons[15].x - 15, GameState.screenHeight / 2 + this.upgradeMenuButtons[15].y);
                        this.imgXnjpA.restart(); break;
					}
                    if (this.upgradeIndex == 1) {
                        this.imgXnjpA.draw(graphics, GameState.screenWidth / 2 + this.upgradeMenuButtons[17].x - 15, GameState.screenHeight / 2 + this.upgradeMenuButtons[17].y);
                        this.imgXnjpA.restart();
                    }
                    break;
                }
                default: {
                    break;
                }
            }
            // The counter is raised here, at the end of the animation, and not in tick() where the
            // energy is spent. The upgrade therefore counts only once the effect has been drawn to
            // its end, and the stat page buttons stay locked until then.
            if (this.imgXnjpA.isFinished()) {
                this.showUpgradeEffect = false;
                switch (this.pendingType) {
                    case 0: {
                        switch (this.upgradeIndex) {
                            case 0: {
                                ++GameState.level;
                                break;
                            }
                            case 1: {
                                ++GameState.skillPoints;
                            }
                        }
                        break;
                    }
                    case 1: {
                        switch (this.upgradeIndex) {
                            case 0: {
                                GameState.kills++;
                                break;
                            }
                            case 1: {
                                GameState.combo++;
                            }
                        }
                        break;
                    }
                    case 2: {
                        switch (this.upgradeIndex) {
                            case 0: {
                                ++GameState.timeLeft;
                                break;
                            }
                            case 1: {
                                ++GameState.stageIndex;
                            }
                        }
                        break;
                    }
                    case 3: {
                        switch (this.upgradeIndex) {
                            case 0: {
                                ++GameState.turn;
                                break;
                            }
                            case 1: {
                                GameState.rank++;
                            }
                        }

                        break;
                    }
                }
                // Saving after the counter change keeps slot 0 in step with the energy that tick()
                // already took.
                GameMain.saveManager.save(0);
                GameActions.addMessage("升级成功", true);
            }
        }

        this.host.gameState.currentMap.coinIcon.play(0, -1);
        this.host.gameState.currentMap.coinIcon.draw(graphics, GameState.screenWidth / 2 + this.upgradeMenuButtons[8].x, GameState.screenHeight / 2 + this.upgradeMenuButtons[8].y);
        graphics.drawString("" + Hero.getScore(), GameState.screenWidth / 2 + this.upgradeMenuButtons[9].x, GameState.screenHeight / 2 + this.upgradeMenuButtons[9].y - 12, 0);
    }

    /**
     * Adds amount to the level bonus of the hero (0..2). Any other hero index changes nothing.
     * addBonus and addSkillBonus follow the same pattern.
     */
    private void addLevel(int amount, int hero) {
        switch (hero) {
            case 0: {
                this.daoLevel += amount;
                break;
            }
            case 1: {
                this.jianLevel += amount;
                break;
            }
            case 2: {
                this.djLevel += amount;
            }
        }
    }

    /**
     * Draws the gene page for selectedHero: the weapon icon and name for the hero's current level,
     * the slot highlight while a slot is open, an animated icon for each installed gene, the three
     * base stat lines, the gene bonus lines, each slot's level digit and the score. The slot page,
     * the picker, the confirmation and the overwrite prompt draw this first as their background.
     */
    private void drawGenePanel(Graphics g) {

        this.imgXnjpA.getPart(83).draw(g, GameState.screenWidth / 2, GameState.screenHeight / 2);
        //draw闯关武器技能
        this.imgUI.getPart(GameState.hero.skillIds[this.selectedHero][GameState.hero.levels[this.selectedHero]]).draw(g, GameState.screenWidth / 2 + this.geneButtons[14].x + 25, GameState.screenHeight / 2 + this.geneButtons[14].y + 20);
        //draw闯关武器技能名称
        drawCenteredText(g, GameState.hero.weaponNames[this.selectedHero][GameState.hero.levels[this.selectedHero]], this.geneButtons[4]);
        //draw品质框底
        if (this.inSubMenu) {
            this.imgXnjpA.getPart(76).draw(g, GameState.screenWidth / 2 + this.geneButtons[this.geneIndex + 6].x, GameState.screenHeight / 2 + this.geneButtons[this.geneIndex + 6].y);
        }
        //draw闯关等级背景
        this.imgXnjpA.play(4, -1);
        this.imgXnjpA.draw(g, GameState.screenWidth / 2 + this.geneButtons[5].x + 78, GameState.screenHeight / 2 + this.geneButtons[5].y);
        //draw属性
        for (int n = 0; n < this.geneType[this.selectedHero].length; ++n) {
            // Empty slots (-1) get no icon. Types 0, 1 and 2 use imgXnjpD, imgXnjpB and imgXnjpC
            // with animations 6, 7 and 8, centred on the slot less 5 pixels.
            if (this.geneType[this.selectedHero][n] != -1) {
                switch (this.geneType[this.selectedHero][n]) {
                    case 0: {
                        this.imgXnjpD.play(6, -1);
                        this.imgXnjpD.draw(g, GameState.screenWidth / 2 + this.geneButtons[n + 6].x - 5 + this.geneButtons[n + 6].width / 2, GameState.screenHeight / 2 + this.geneButtons[n + 6].y - 5 + this.geneButtons[n + 6].height / 2);
                        break;
                    }
                    case 1: {
                        this.imgXnjpB.play(7, -1);
                        this.imgXnjpB.draw(g, GameState.screenWidth / 2 + this.geneButtons[n + 6].x - 5 + this.geneButtons[n + 6].width / 2, GameState.screenHeight / 2 + this.geneButtons[n + 6].y - 5 + this.geneButtons[n + 6].height / 2);
                        break;
                    }
                    case 2: {
                        this.imgXnjpC.play(8, -1);
                        this.imgXnjpC.draw(g, GameState.screenWidth / 2 + this.geneButtons[n + 6].x - 5 + this.geneButtons[n + 6].width / 2, GameState.screenHeight / 2 + this.geneButtons[n + 6].y - 5 + this.geneButtons[n + 6].height / 2);
                    }
                }
            }
        }

        // Base values come from the hero tables at the hero's level: hpTable for the first line,
        // mpCost and statBonus as percents, at 80, 120 and 160 pixels below anchor 11.
        for (int n = 0; n < this.statLabels.length; ++n) {
            switch (n) {
                case 0: {
                    g.drawString(this.statLabels[n] + " + " + GameState.hero.hpTable[this.selectedHero][GameState.hero.levels[this.selectedHero]], GameState.screenWidth / 2 + this.geneButtons[11].x, GameState.screenHeight / 2 + this.geneButtons[11].y + 80, 20);
                    break;
                }
                case 1: {
                    g.drawString(this.statLabels[n] + " + " + GameState.hero.mpCost[this.selectedHero][GameState.hero.levels[this.selectedHero]] + " %", GameState.screenWidth / 2 + this.geneButtons[11].x, GameState.screenHeight / 2 + this.geneButtons[11].y + 120, 20);
                    break;
                }
                case 2: {
                    g.drawString(this.statLabels[n] + " + " + GameState.hero.statBonus[this.selectedHero][GameState.hero.levels[this.selectedHero]] + " %", GameState.screenWidth / 2 + this.geneButtons[11].x, GameState.screenHeight / 2 + this.geneButtons[11].y + 160, 20);
                }
            }
        }
        // This colour applies to the bonus text drawn next.
        g.setColor(16711680);

        // Bonus lines use the hero's running totals, not the slot's own value, so two slots of the
        // same type draw the same text in the same place. Type 1 adds a line at +200, type 0
        // appends to the first stat line, and type 2 appends a percent at +140.
        for (int n = 0; n < 3; ++n) {
            if (this.geneType[this.selectedHero][n] == 1) {
                g.drawString("杀敌获能量 +" + this.getAttackBonus(this.selectedHero), GameState.screenWidth / 2 + this.geneButtons[11].x, GameState.screenHeight / 2 + this.geneButtons[11].y + 200, 20);
                continue;
            }
            if (this.geneType[this.selectedHero][n] == 0) {
                g.drawString(" (+" + this.getLevel(this.selectedHero) + ")", GameState.screenWidth / 2 + this.geneButtons[11].x + 92, GameState.screenHeight / 2 + this.geneButtons[11].y + 80, 20);
                continue;
            }
            if (this.geneType[this.selectedHero][n] != 2) {
                continue;
            }
            g.drawString(" (+" + this.getSkillBonus(this.selectedHero) + "%)", GameState.screenWidth / 2 + this.geneButtons[11].x + 70, GameState.screenHeight / 2 + this.geneButtons[11].y + 140, 20);
        }

        // The level digit for each slot is part level + 106, so level 1 draws part 107, the same
        // part the stat page draws for a counter of 0.
        for (int n = 0; n < 3; ++n) {
            this.imgXnjpA.getPart(this.geneLevel[this.selectedHero][n] + 106).drawParts(g, GameState.screenWidth / 2 + this.geneButtons[n + 16].x, GameState.screenHeight / 2 + this.geneButtons[n + 16].y);
        }
        //draw金币
        this.host.gameState.currentMap.coinIcon.play(0, -1);
        this.host.gameState.currentMap.coinIcon.draw(g, GameState.screenWidth / 2 + this.geneButtons[9].x, GameState.screenHeight / 2 + this.geneButtons[9].y);
        g.drawString("" + Hero.getScore(), GameState.screenWidth / 2 + this.geneButtons[10].x, GameState.screenHeight / 2 + this.geneButtons[10].y - 12, 0);
    }

    private void addBonus(int amount, int hero) {
        switch (hero) {
            case 0: {
                this.attackBonus += amount;
                break;
            }
            case 1: {
                this.specialAttackBonus += amount;
                break;
            }
            case 2: {
                this.critBonus += amount;
            }
        }
    }

    /**
     * The inventory page with the use/sell panel (sheet part 112, whose anchors are itemButtons)
     * drawn over it. menuStates 9 and 10 use this.
     */
    private void drawInventory(Graphics g) {

        this.drawOwnedItems(g);
        this.imgXnjpA.getPart(112).draw(g, GameState.screenWidth / 2, GameState.screenHeight / 2);
    }

    private void addSkillBonus(int amount, int hero) {
        switch (hero) {
            case 0: {
                this.daoBonus += amount;
                break;
            }
            case 1: {
                this.jianBonus += amount;
                break;
            }
            case 2: {
                this.djBonus += amount;
            }
        }
    }

    
    /**
     * Scrolls the main menu's help text upward by scrollSpeed each frame. The position is a field
     * of MainMenu, so it is shared with that scene and carries over between frames.
     */
    private void drawHelpText(Graphics g) {
        this.imgXnjpA.getPart(142).draw(g, GameState.designWidth >> 1, GameState.designHeight >> 1);
        //滚动帮助文字，滚出顶部后从底部重新开始
        MainMenu mm = this.host.mainMenuState;
        mm.scrollY -= mm.scrollSpeed;
        // Once the whole block has passed above the top, it restarts below layout rectangle 1.
        // With 10 lines of 20 pixels, that happens when scrollY drops below -200.
        if (mm.scrollY < -GameState.fontHeight * MainMenu.helpLines.length) {
            mm.scrollY = (GameState.designHeight >> 1) + mm.layoutRects[1].y + mm.layoutRects[1].height;
        }
        g.setColor(16777215);
        // Clipping to rectangle 1 hides lines outside the help box.
        g.setClip((GameState.designWidth >> 1) + mm.layoutRects[1].x, (GameState.designHeight >> 1) + mm.layoutRects[1].y, GameState.designWidth, mm.layoutRects[1].height);
        int y = mm.scrollY;
        for (int n = 0; n < MainMenu.helpLines.length; ++n) {
            // Lines above the top or too near the bottom are skipped. The loop stops at the first
            // line past the bottom, since the lines after it lie lower still.
            if (y > 0 && y < GameState.designHeight - GameState.fontHeight) {
                g.drawString(MainMenu.helpLines[n], (GameState.designWidth >> 1) + mm.layoutRects[1].x, y, 20);
            } else if (y > GameState.designHeight - GameState.fontHeight) {
                break;
            }
            y += GameState.fontHeight;
        }
        // Restore the full clip, which later drawing in the frame would otherwise inherit.
        g.setClip(0, 0, GameState.designWidth, GameState.designHeight);
    }
    
    /**
     * Draws the shop over the settings page: the background, the highlight on cell selectedItem +
     * 2, the selected item's name and description below anchor 17, then the coin icon and score.
     */
    private void drawShopPanel(Graphics g) {
        this.imgXnjpA.getPart(86).draw(g, GameState.screenWidth / 2, GameState.screenHeight / 2);
        //draw选中框
        this.imgXnjpA.getPart(76).draw(g, GameState.screenWidth / 2 + this.shopButtons[this.selectedItem + 2].x, GameState.screenHeight / 2 + this.shopButtons[this.selectedItem + 2].y);

        if (this.selectedItem < 7) {
        //draw物品名和物品描述
            g.drawString(ItemTable.labelGroupB[this.selectedItem], GameState.screenWidth / 2 + this.shopButtons[17].x, GameState.screenHeight / 2 + this.shopButtons[17].y + 80, 20);
            g.drawString(ItemTable.labelGroupA[this.selectedItem], GameState.screenWidth / 2 + this.shopButtons[17].x, GameState.screenHeight / 2 + this.shopButtons[17].y + 110, 20);
        }

        this.host.gameState.currentMap.coinIcon.play(0, -1);
        this.host.gameState.currentMap.coinIcon.draw(g, GameState.screenWidth / 2 + this.shopButtons[0].x, GameState.screenHeight / 2 + this.shopButtons[0].y);
        g.drawString("" + Hero.getScore(), GameState.screenWidth / 2 + this.shopButtons[1].x, GameState.screenHeight / 2 + this.shopButtons[1].y - 12, 0);
    }

    /**
     * Returns the level bonus of the given hero. An unknown index returns 0.
     */
    public final int getLevel(int hero) {
        int bonus = 0;
        switch (hero) {
            case 0: {
                bonus = this.daoLevel;
                break;
            }
            case 1: {
                bonus = this.jianLevel;
                break;
            }
            case 2: {
                bonus = this.djLevel;
            }
        }

        return bonus;
    }

    
    /**
     * Loads this scene's sprites and reads the anchor arrays of the sheet parts that serve as
     * touch areas; confirmButtons and upgradeButtons come from the same part. On the first entry,
     * marked by daoLevel at -1, it adds geneValueA for each installed gene into the per-hero
     * totals.
     */
    @Override
    public final void enter() {
        //load重要UIsprite
        this.imgBackground = new Sprite("/n97/rpg/sprite/UI");
        this.imgTitle = new Sprite("/n97/rpg/sprite/UI");
        this.imgTitle1 = new Sprite("/n97/rpg/sprite/UI");

        this.imgHero = new Sprite("/n97/rpg/sprite/HERO_DAO");
        
        this.imgPanel = new Sprite("/n97/rpg/sprite/UI");    
        this.imgFrame = new Sprite("/n97/rpg/sprite/UI");
        this.imgIcon = new Sprite("/n97/rpg/sprite/UI");
        this.imgCoin = new Sprite("/n97/rpg/sprite/UI");
        this.imgSlot = new Sprite("/n97/rpg/sprite/UI");
        this.imgUI = new Sprite("/n97/rpg/sprite/UI");
        
        this.imgSkillA = new Sprite("/n97/rpg/sprite/UI");
        this.imgSkillB = new Sprite("/n97/rpg/sprite/UI");
        this.imgSkillC = new Sprite("/n97/rpg/sprite/UI");
        this.imgSkillD = new Sprite("/n97/rpg/sprite/UI");   
        this.imgSkillE = new Sprite("/n97/rpg/sprite/UI");
        this.imgSkillF = new Sprite("/n97/rpg/sprite/UI");  
        this.imgBar = new Sprite("/n97/rpg/sprite/xuetiao");
        
        this.imgXnjpA = new Sprite("/n97/rpg/sprite/UI_XNJP");
        this.imgXnjpB = new Sprite("/n97/rpg/sprite/UI_XNJP");
        this.imgXnjpC = new Sprite("/n97/rpg/sprite/UI_XNJP");
        this.imgXnjpD = new Sprite("/n97/rpg/sprite/UI_XNJP");

        //用到的所有button点击区域
        this.startButtons = this.imgXnjpA.getPart(37).getAnchors();
        this.mainButtons = this.imgXnjpA.getPart(77).getAnchors();
        this.upgradeMenuButtons = this.imgXnjpA.getPart(78).getAnchors();
        this.geneButtons = this.imgXnjpA.getPart(83).getAnchors();
        this.inventoryButtons = this.imgXnjpA.getPart(84).getAnchors();
        this.settingsButtons = this.imgXnjpA.getPart(85).getAnchors();
        this.confirmButtons = this.imgXnjpA.getPart(131).getAnchors();
        this.upgradeButtons = this.imgXnjpA.getPart(131).getAnchors();
        this.skillButtons = this.imgXnjpA.getPart(132).getAnchors();
        this.itemButtons = this.imgXnjpA.getPart(112).getAnchors();
        this.numberButtons = this.imgXnjpA.getPart(139).getAnchors();
        this.shopButtons = this.imgXnjpA.getPart(86).getAnchors();
        

        //首次进入时累计已装配基因的加成
        if (this.daoLevel == -1) {
            // n is the slot and n2 the hero. Slots holding -1 match no case and add nothing. A
            // type 1 gene at level 2 on hero 1 adds geneValueA[1][1] = 35 to specialAttackBonus.
            for (int n = 0; n < this.geneType.length; ++n) {
                for (int n2 = 0; n2 < 3; ++n2) {
                    switch (this.geneType[n2][n]) {
                        case 0: {
                            this.addLevel(this.geneValueA[0][this.geneLevel[n2][n]- 1], n2);
                            break;
                        }
                        case 1: {
                            this.addBonus(this.geneValueA[1][this.geneLevel[n2][n]- 1], n2);
                            break;
                        }
                        case 2: {
                            this.addSkillBonus(this.geneValueA[2][this.geneLevel[n2][n]- 1], n2);
                        }
                    }
                }
            }

            // If no gene changed daoLevel, it is still -1. Setting 0 stops the pass from running
            // again on the next entry.
            if (this.daoLevel == -1) {
                this.daoLevel = 0;
            }
        }
    }

    /**
     * Touch handler for the touch at x, y. Nothing is handled while GameState.hasSave is
     * set. Selection fields are set before a code is forwarded, so whatever reads them sees the
     * option that was touched.
     */
    @Override
    public final void onPress(int x, int y) {
        if (!GameState.hasSave) {
            // Shortfall prompt: yes forwards -5 and no forwards -6, each after setting menuIndex.
            if (this.menuState == 8) {
                if (RandomUtil.hitTest(new Point(x, y), this.confirmButtons[1])) {//是
                    this.menuIndex = 0;
                    this.host.onKeyPressed(-5);
                }
                else if (RandomUtil.hitTest(new Point(x, y), this.confirmButtons[2])) {//否
                    this.menuIndex = 1;
                    this.host.onKeyPressed(-6);
                }

            }else if (this.menuState == 0) {
                // Overview page: tabs change menuState directly, and buttons 8, 12 and 13 forward
                // codes -7, -3 and -4.
                if (RandomUtil.hitTest(new Point(x, y), this.mainButtons[2])) {//升级
                    this.menuState = 1;
                }
                else if (RandomUtil.hitTest(new Point(x, y), this.mainButtons[3])) {//天赋
                    this.menuState = 3;
                }
                else if (RandomUtil.hitTest(new Point(x, y), this.mainButtons[4])) {//仓库
                    this.menuState = 2;
                }
                else if (RandomUtil.hitTest(new Point(x, y), this.mainButtons[5])) {//设置
                    this.menuState = 4;
                }else if(RandomUtil.hitTest(new Point(x, y), this.mainButtons[9])) {

                }else if(RandomUtil.hitTest(new Point(x, y), this.mainButtons[8])) {
                    this.host.onKeyPressed(-7);
                }else if(RandomUtil.hitTest(new Point(x, y), this.mainButtons[12])) {
                    this.host.onKeyPressed(-3);
                }
                else if (RandomUtil.hitTest(new Point(x, y), this.mainButtons[13])) { //返回
                    this.host.onKeyPressed(-4);
                }
            }

            else if (this.menuState == 1) {
                // Stat page: tab touches are ignored while the upgrade effect plays.
                if (RandomUtil.hitTest(new Point(x, y), this.upgradeMenuButtons[0]) && !this.showUpgradeEffect) {//英雄
                    this.menuState = 0;
                }
                else if (RandomUtil.hitTest(new Point(x, y), this.upgradeMenuButtons[1]) && !this.showUpgradeEffect) {//天赋
                    this.menuState = 3;
                }
                else if (RandomUtil.hitTest(new Point(x, y), this.upgradeMenuButtons[2]) && !this.showUpgradeEffect) {//仓库
                    this.menuState = 2;
                }
                else if (RandomUtil.hitTest(new Point(x, y), this.upgradeMenuButtons[3]) && !this.showUpgradeEffect) {//设置
                    this.menuState = 4;
                }
                // The hit index is tested separately from the tab checks above, so this switch
                // also runs for a touch that changed the tab.
                switch (RandomUtil.hitIndex(new Point(x, y), this.upgradeMenuButtons)) {

                    // Close leaves the menu through the host unless an effect is playing.
                    case 10: {
                        if (!this.showUpgradeEffect) {
                            this.host.setGameState(this.host.gameState, -1, true, true, false);
                        }
                        break;
                    }
                    
                    // Buttons 18..25 pair up as group 0..3 and row 0..1. Setting pendingAction
                    // hands the choice to tick(), which checks the level cap and opens the
                    // confirmation.
                    case 18: {
                        
                        if (!this.showUpgradeEffect) {//攻击
                            this.pendingAction = 0;
                            this.upgradeIndex = 0;
                            this.pendingType = 0;
                            System.out.println("dddddddddddddddddddddddd111111111  ");
                        }
                        break;
                    }

                    case 19: {
                        if (!this.showUpgradeEffect) {//体力
                            this.pendingAction = 0;
                            this.upgradeIndex = 1;
                            this.pendingType = 0;
                            // Only this button sets uiMode here. tick() sets uiMode 1 for the
                            // others when it opens the confirmation.
                            this.uiMode = 1;
                        }
                        break;
                    }

                    case 20: {
                        if (!this.showUpgradeEffect) {
                            this.pendingAction = 1;
                            this.upgradeIndex = 0;
                            this.pendingType = 1;
                        }
                        break;
                    }

                    case 21: {
                        if (!this.showUpgradeEffect) {
                            this.pendingAction = 1;
                            this.upgradeIndex = 1;
                            this.pendingType = 1;
                        }
                        break;
                    }

                    case 22: {
                        if (!this.showUpgradeEffect) {
                            this.pendingAction = 2;
                            this.upgradeIndex = 0;
                            this.pendingType = 2;
                        }
                        break;
                    }

                    case 23: {
                        if (!this.showUpgradeEffect) {
                            this.pendingAction = 2;
                            this.upgradeIndex = 1;
                            this.pendingType = 2;
                        }
                        break;
                    }

                    case 24: {
                        // Group 3 needs shop item 6 bought. This check comes before the effect
                        // check, so the message can appear while an effect plays.
                        if (!ShopPage.purchased[6]) {
                            GameActions.addMessage("尚未获得电锯!", false);
                            break;
                        }
                        if (!this.showUpgradeEffect) {
                            this.pendingAction = 3;
                            this.upgradeIndex = 0;
                            this.pendingType = 3;
                        }
                        break;
                    }

                    case 25: {
                        if (!ShopPage.purchased[6]) {
                            GameActions.addMessage("尚未获得电锯!", false);
                            break;
                        }
                        if (!this.showUpgradeEffect) {
                            this.pendingAction = 3;
                            this.upgradeIndex = 1;
                            this.pendingType = 3;
                        }
                    }

                }

            }
            else if (this.menuState == 3) {
                // Gene page: tabs change menuState at once, and hitIndex then handles the slots
                // and other buttons.
                if (RandomUtil.hitTest(new Point(x, y), this.geneButtons[0])) {//英雄
                    this.menuState = 0;
                }
                else if (RandomUtil.hitTest(new Point(x, y), this.geneButtons[1])) {//升级
                    this.menuState = 1;
                }
                else if (RandomUtil.hitTest(new Point(x, y), this.geneButtons[2])) {//仓库
                    this.menuState = 2;
                }
                else if (RandomUtil.hitTest(new Point(x, y), this.geneButtons[3])) {//设置
                    this.menuState = 4;
                }

                switch (RandomUtil.hitIndex(new Point(x, y), this.geneButtons)) {
                    
                    case 5: {
                        this.host.onKeyPressed(-3);
                        break;
                    }

                    // Slots 6..8 open slot geneIndex 0..2 on the slot page. Hero 2 needs shop item
                    // 6 bought first, and a slot that is already open blocks another.
                    case 6: {
                        if(this.selectedHero == 2 && !ShopPage.purchased[6] ) {
                            GameActions.addMessage("尚未获得电锯!", false);
                            break;
                        }
                        if (!this.inSubMenu) {
                            this.inSubMenu = true;
                            this.geneIndex = 0;
                            this.menuState = 5;
                        }
                        break;
                    }

                    case 7: {
                        if(this.selectedHero == 2 && !ShopPage.purchased[6] ) {
                            GameActions.addMessage("尚未获得电锯!", false);
                            break;
                        }
                        if (!this.inSubMenu) {
                            this.inSubMenu = true;
                            this.geneIndex = 1;
                            this.menuState = 5;
                        }
                        break;
                    }

                    case 8: {
                        if(this.selectedHero == 2 && !ShopPage.purchased[6] ) {
                            GameActions.addMessage("尚未获得电锯!", false);
                            break;
                        }
                        if (!this.inSubMenu) {
                            this.inSubMenu = true;
                            this.geneIndex = 2;
                            this.menuState = 5;
                        }
                        break;
                    }
                    // Close is ignored while a slot is open.
                    case 12: {
                        if (this.inSubMenu) break;
                        this.host.setGameState(this.host.gameState, -1, true, true, false);
                        break;
                    }

                    case 15: {
                        this.host.onKeyPressed(-4);
                        break;
                    }
                }

            }
            
            else if (this.menuState == 2) {
                // Inventory page: cells 6..20 map to list positions 0..14.
                if (RandomUtil.hitTest(new Point(x, y), this.inventoryButtons[0])) {//英雄
                    this.menuState = 0;
                }
                else if (RandomUtil.hitTest(new Point(x, y), this.inventoryButtons[1])) {//升级
                    this.menuState = 1;
                }
                else if (RandomUtil.hitTest(new Point(x, y), this.inventoryButtons[2])) {//天赋
                    this.menuState = 3;
                }
                else if (RandomUtil.hitTest(new Point(x, y), this.inventoryButtons[3])) {//设置
                    this.menuState = 4;
                }
                int button = RandomUtil.hitIndex(new Point(x, y), this.inventoryButtons);
                switch (button) {
                   
                    case 6: 
                    case 7: 
                    case 8: 
                    case 9: 
                    case 10: 
                    case 11: 
                    case 12: 
                    case 13: 
                    case 14: 
                    case 15: 
                    case 16: 
                    case 17: 
                    case 18: 
                    case 19: 
                    case 20: {
                        // A cell past the end of the list does nothing. A null list has never been
                        // built, so the page resets to slot 0.
                        if (this.ownedItemTypes != null) {
                            if (button - 6 >= this.ownedItemTypes.length) break;
                            // The slot index is written back into button as well as selectedSlot.
                            this.selectedSlot = button -= 6;
                            this.menuState = 9;
                            break;
                        }
                        this.menuState = 2;
                        this.selectedSlot = 0;
                        break;
                    }
                    case 22: {
                        this.host.setGameState(this.host.gameState, -1, true, true, false);
                    }
                }

            }
            else if (this.menuState == 7) {
                // Confirmation popup: yes forwards -5 and no forwards -7. The choice being
                // confirmed was stored before this page opened.
                if (RandomUtil.hitTest(new Point(x, y), this.confirmButtons[1])) {//是
                    this.host.onKeyPressed(-5);
                }
                else if (RandomUtil.hitTest(new Point(x, y), this.confirmButtons[2])) {//否
                    this.host.onKeyPressed(-7);
                }
            }

            else if (this.menuState == 5) {
                // Slot page: yes and no forward codes, and options 0 and 3 set confirmIndex to 0
                // (raise level) or 1 (change type).
                if (RandomUtil.hitTest(new Point(x, y), this.upgradeButtons[1])) {//是
                    this.host.onKeyPressed(-5);
                }
                else if (RandomUtil.hitTest(new Point(x, y), this.upgradeButtons[2])) {//否
                    this.host.onKeyPressed(-7);
                }
                else if (RandomUtil.hitTest(new Point(x, y), this.upgradeButtons[0])) {
                    this.confirmIndex = 0;
                }
                else if (RandomUtil.hitTest(new Point(x, y), this.upgradeButtons[3])) {
                    this.confirmIndex = 1;
                }
                
            } 
            else if (this.menuState == 6) {
                if (RandomUtil.hitTest(new Point(x, y), this.upgradeButtons[1])) {//是
                    this.host.onKeyPressed(-5);
                }
                else if (RandomUtil.hitTest(new Point(x, y), this.upgradeButtons[2])) {//否
                    this.host.onKeyPressed(-7);
                }
                else if (RandomUtil.hitTest(new Point(x, y), this.skillButtons[0])) {
                    this.skillIndex = 0;
                }
                else if (RandomUtil.hitTest(new Point(x, y), this.skillButtons[3])) {
                    this.skillIndex = 1;
                }
                else if (RandomUtil.hitTest(new Point(x, y), this.skillButtons[4])) {
                    this.skillIndex = 2;
                }
                
            }
            else if (this.menuState == 11) {
                if (RandomUtil.hitTest(new Point(x, y), this.upgradeButtons[1])) {//是
                    this.buyIndex = 0;
                }
                else if (RandomUtil.hitTest(new Point(x, y), this.upgradeButtons[2])) {//否
                    this.host.onKeyPressed(-7);
                }
                
            }

            else if (this.menuState == 9) {
                if (RandomUtil.hitTest(new Point(x, y), this.itemButtons[0])) {//使用
                    this.useIndex = 0;
                    this.host.onKeyPressed(-5);
                }
                else if (RandomUtil.hitTest(new Point(x, y), this.itemButtons[1])) {//出售
                    this.useIndex = 1;
                    this.host.onKeyPressed(-5);
                }
                else if (RandomUtil.hitTest(new Point(x, y), this.inventoryButtons[22])) {//取消
                    this.menuState = 2;
                    this.useIndex = 0;
                }
                
            }
            else if (this.menuState == 10) {
                switch (RandomUtil.hitIndex(new Point(x, y), this.numberButtons)) {

                    case 1: {
                        this.host.onKeyPressed(-5);
                        break;
                    }

                    case 5: {
                        this.host.onKeyPressed(-4);
                        break;
                    }

                    case 2: {
                        this.host.onKeyPressed(-7);
                        break;
                    }

                    case 6: {
                        this.host.onKeyPressed(-3);
                    }
                    
                }

            }
            else if (this.menuState == 4) {
                switch (this.subState) {
                    case 2: {
                        int button = RandomUtil.hitIndex(new Point(x, y), this.shopButtons);
                        switch (button) {

                            // Cells 2..8 select item types 0..6 before -5 is forwarded.
                            case 2: 
                            case 3: 
                            case 4: 
                            case 5: 
                            case 6: 
                            case 7: 
                            case 8: {
                                this.selectedItem = button -= 2;
                                this.host.onKeyPressed(-5);
                                break;
                            }

                            // The close button returns from the shop to the bare settings page and
                            // clears confirmActive.
                            case 18: {
                                this.menuState = 4;
                                this.confirmActive = false;
                                this.subState = 0;
                            }
                        }

                        break;
                    }

                    // Purchase confirmation: numberIndex 0 or 1 is stored before the code is
                    // forwarded.
                    case 7: {
                        if (RandomUtil.hitTest(new Point(x, y), this.confirmButtons[1])) {//是
                            this.numberIndex = 0;
                            this.host.onKeyPressed(-5);
                        }
                        else if (RandomUtil.hitTest(new Point(x, y), this.confirmButtons[2])) {//否
                            this.numberIndex = 1;
                            this.host.onKeyPressed(-6);
                        }
                        break;
                    }

                    case 8: {
                        if (RandomUtil.hitTest(new Point(x, y), this.confirmButtons[1])) {//是
                            this.numberIndex = 0;
                            this.host.onKeyPressed(-5);
                        }
                        else if (RandomUtil.hitTest(new Point(x, y), this.confirmButtons[2])) {//否
                            this.numberIndex = 1;
                            this.host.onKeyPressed(-6);
                        }
                        break;
                    }

                    // Quantity picker: every branch returns, so this case never falls through into
                    // default.
                    case 9: {
                        switch (RandomUtil.hitIndex(new Point(x, y), this.numberButtons)) {

                            case 1: {
                                this.host.onKeyPressed(-5);//确定
                                return;
                            }
                            case 2: {
                                this.host.onKeyPressed(-7);
                                return;
                            }
                            case 5: {
                                this.host.onKeyPressed(-4);
                                return;
                            }
                            case 6: {
                                this.host.onKeyPressed(-3);
                                return;
                            }
                            default: {
                                return;
                            }
                        }

                    }

                    // Tabs only switch while no popup is open. Buttons 6..12 open popups with
                    // subState 0..6.
                    default: {
                        if (RandomUtil.hitTest(new Point(x, y), this.settingsButtons[0])) {//英雄
                            if (!this.confirmActive) {
                                this.menuState = 0;
                            }
                        }
                        else if (RandomUtil.hitTest(new Point(x, y), this.settingsButtons[1])) {//升级
                            if (!this.confirmActive) {
                                this.menuState = 1;
                            }
                        }
                        else if (RandomUtil.hitTest(new Point(x, y), this.settingsButtons[2])) {//天赋
                            if (!this.confirmActive) {
                                this.menuState = 3;
                            }
                        }
                        else if (RandomUtil.hitTest(new Point(x, y), this.settingsButtons[3])) {//仓库
                            if (!this.confirmActive) {
                                this.menuState = 2;
                            }
                        }
                        else if (RandomUtil.hitTest(new Point(x, y), this.settingsButtons[13])) {//返回
                            this.host.onKeyPressed(-7);
                        }
                        else if (RandomUtil.hitTest(new Point(x, y), this.settingsButtons[6])) {//存档

                            if (!this.confirmActive) {
                                this.confirmActive = true;
                                this.subState = 0;
                            }
                        }
                        else if (RandomUtil.hitTest(new Point(x, y), this.settingsButtons[7])) {//读档
                            if (!this.confirmActive) {
                                this.confirmActive = true;
                                this.subState = 1;
                            }
                        }
                        else if (RandomUtil.hitTest(new Point(x, y), this.settingsButtons[8])) {//商店
                            if (!this.confirmActive) {
                                this.confirmActive = true;
                                this.subState = 2;
                            }
                        }
                        else if (RandomUtil.hitTest(new Point(x, y), this.settingsButtons[9])) {//帮助
                            if (!this.confirmActive) {
                                this.confirmActive = true;
                                this.subState = 3;
                            }
                        }
                        else if (RandomUtil.hitTest(new Point(x, y), this.settingsButtons[10])) {//音乐
                            if (!this.confirmActive) {
                                this.confirmActive = true;
                                this.subState = 4;
                            }
                        }
                        else if (RandomUtil.hitTest(new Point(x, y), this.settingsButtons[11])) {//返回主菜单
                            if (!this.confirmActive) {
                                this.confirmActive = true;
                                this.subState = 5;
                            }
                        }
                        else if (RandomUtil.hitTest(new Point(x, y), this.settingsButtons[12])) {//退出
                            if (!this.confirmActive) {
                                this.confirmActive = true;
                                this.subState = 6;
                            }
                        }
                        else {
                            // A touch on anchor 14 is ignored. Other touches are tested against
                            // the popup's yes and no buttons, which set scrollOffset to 0 or 1 for
                            // tick().
                            if (RandomUtil.hitTest(new Point(x, y), this.settingsButtons[14])) break;
                            if (RandomUtil.hitTest(new Point(x, y), this.confirmButtons[1])) {
                                this.scrollOffset = 0;
                                this.host.onKeyPressed(-5);//確定
                            }
                            else if (RandomUtil.hitTest(new Point(x, y), this.confirmButtons[2])) {
                                this.host.onKeyPressed(-6);//取消
                                this.scrollOffset = 1;
                            }
                        }
                    }
                }

            }
        }

    }

    /**
     * Consumes count items of the given type. When removeOnly is false, the item's effect is
     * applied first: types 0..2 restore HP and types 3..5 restore MP. When removeOnly is true, the
     * items are only removed, which is how a sale uses this method. When fromHud is true, input is
     * locked afterwards, and outside challenge mode bossAlive, GameState.selectedItem and
     * lastItemType are set instead of the success message.
     */
    public final void useItem(int type, int count, boolean removeOnly, boolean fromHud) {

        // While the HUD lock that this method sets at its end is on, nothing is used or removed.
        if (this.host.gameState.flashActive) {
            return;
        }

        // Nothing is held, so the method returns without touching counts or slots.
        if (this.itemCounts[type] <= 0) {
            System.out.println("   type ============= " + type + "  num[type] ============" + this.itemCounts[type]);
            return;
        }

        if(!removeOnly){
            switch (type) {
                case 0: 
                case 1: 
                case 2: {
                    // A full gauge refuses the use before anything is consumed. The MP branch does
                    // the same.
                    if (GameState.hero.getHp() >= GameState.hero.getMaxHp()) {
                        GameActions.addMessage("血量己满", true);
                        return;
                    }
                    // The amount restored comes from ItemTable for this type.
                    GameState.hero.recoverHp(ItemTable.getAmount(type));
                    if(!fromHud){
                        GameActions.addMessage("使用成功", true);
                    }else if (!GameState.challengeMode){
                        GameState.bossAlive = true;
                        GameState.selectedItem = 1;
                        this.lastItemType = type;
                    }
                    break;
                }

                case 3: 
                case 4: 
                case 5: {
                    if (GameState.hero.getMp() >= GameState.hero.getMaxMp()) {
                        GameActions.addMessage("体力己满", true);
                        return;
                    }
                    GameState.hero.recoverMp(ItemTable.getAmount(type));
                    
                    if(!fromHud){
                        GameActions.addMessage("使用成功", true);
                    }else if (!GameState.challengeMode){
                        GameState.bossAlive = true;
                        GameState.selectedItem = 2;
                        this.lastItemType = type;
                       
                    }

                }
            }
        }
        
        // The item count drops by count. When it reaches zero or less, the slot entry for that
        // type is cleared. A count of 0 removes nothing but still rebuilds the list.
        this.itemCounts[type] -= count;
        if (this.itemCounts[type] <= 0) {
            if (type < 3) {
                this.healSlots[type] = 0;
            } else if (type >= 3 && type < 6) {
                this.energySlots[type - 3] = 0;
            }
        }
        // Rebuilding after each change drops a type whose count reached zero from ownedItemTypes.
        this.rebuildOwnedItems();
        if (fromHud) {
            this.host.gameState.flashActive = true;
        }
    }

    /**
     * Drags are ignored on every page.
     */
    @Override
    public final void onDrag(int x, int y) {
    }

    
    /**
     * Writes nothing to the record.
     */
    @Override
    public final void saveState(RecordWriter writer) {

    }

    /**
     * Reads nothing from the stream.
     */
    @Override
    public final void loadState(DataInputStream input) {

    }

    /**
     * Draws the page for menuState. Popup pages draw their parent page first and the popup over
     * it.
     */
    @Override
    public final void draw(Graphics g) {
        switch (this.menuState) {
            // Slot page: the two options get icons 140 and 141, and the animated cursor (animation
            // 33) sits on confirmIndex. With -1, no cursor is drawn.
            case 5: {
                this.drawGenePanel(g);
                this.imgXnjpA.getPart(131).draw(g, GameState.screenWidth / 2, GameState.screenHeight / 2);
                this.imgXnjpA.getPart(140).draw(g, this.upgradeButtons[0].x + GameState.designWidth / 2 - 15 + this.upgradeButtons[0].width / 2, this.upgradeButtons[0].y + GameState.designHeight / 2 - 11 + this.upgradeButtons[0].height / 2);
                this.imgXnjpA.getPart(141).draw(g, this.upgradeButtons[3].x + GameState.designWidth / 2 - 15 + this.upgradeButtons[3].width / 2, this.upgradeButtons[3].y + GameState.designHeight / 2 - 11 + this.upgradeButtons[3].height / 2);
                this.imgSkillB.play(33, -1);
                if (this.confirmIndex == 0) {

                    this.imgSkillB.draw(g, this.upgradeButtons[0].x + GameState.designWidth / 2 - 20 + this.upgradeButtons[0].width / 2, this.upgradeButtons[0].y + GameState.designHeight / 2 - 15 + this.upgradeButtons[0].height / 2);
                    break;
                }

                if (this.confirmIndex != 1) break;
                this.imgSkillB.draw(g, this.upgradeButtons[3].x + GameState.designWidth / 2 - 20 + this.upgradeButtons[3].width / 2, this.upgradeButtons[3].y + GameState.designHeight / 2 - 15 + this.upgradeButtons[3].height / 2);
                break;
            }

            // The overwrite prompt text sits in anchor 0 of the popup.
            case 11: {
                this.drawGenePanel(g);
                this.imgXnjpA.getPart(131).draw(g, GameState.designWidth >> 1, GameState.designHeight >> 1);
                drawCenteredText(g, "是否覆盖", this.upgradeButtons[0]);
                break;
            }

            case 9: {
                this.drawInventory(g);
                break;
            }

            // Sell amount: the number is drawn from the horizontal middle of picker anchor 0, near
            // its bottom.
            case 10: {
                this.drawInventory(g);
                this.imgXnjpA.getPart(139).draw(g, GameState.designWidth / 2, GameState.designHeight / 2);
                g.drawString("" + this.sellCount, GameState.screenWidth / 2 + this.numberButtons[0].x + this.numberButtons[0].width / 2, GameState.screenHeight / 2 + this.numberButtons[0].y + this.numberButtons[0].height - 5, 0);
                break;
            }

            // Picker: the three gene type icons, a cursor on skillIndex and the description of
            // that type.
            case 6: {
                this.drawGenePanel(g);
                this.imgXnjpA.getPart(132).draw(g, GameState.screenWidth / 2, GameState.screenHeight / 2);
                this.imgXnjpD.play(6, -1);
                this.imgXnjpD.draw(g, GameState.screenWidth / 2 + this.skillButtons[0].x + 15, GameState.screenHeight / 2 + this.skillButtons[0].y + 10);
                this.imgXnjpB.play(7, -1);
                this.imgXnjpB.draw(g, GameState.screenWidth / 2 + this.skillButtons[3].x + 15, GameState.screenHeight / 2 + this.skillButtons[3].y + 10);
                this.imgXnjpC.play(8, -1);
                this.imgXnjpC.draw(g, GameState.screenWidth / 2 + this.skillButtons[4].x + 15, GameState.screenHeight / 2 + this.skillButtons[4].y + 10);
                this.imgSkillA.play(35, -1);

                switch (this.skillIndex) {
                    case 0: {
                        this.imgSkillA.draw(g, GameState.screenWidth / 2 + this.skillButtons[0].x + 8, GameState.screenHeight / 2 + this.skillButtons[0].y + 3);
                        break;
                    }

                    case 1: {
                        this.imgSkillA.draw(g, GameState.screenWidth / 2 + this.skillButtons[3].x + 8, GameState.screenHeight / 2 + this.skillButtons[3].y + 3);
                        break;
                    }

                    case 2: {
                        this.imgSkillA.draw(g, GameState.screenWidth / 2 + this.skillButtons[4].x + 8, GameState.screenHeight / 2 + this.skillButtons[4].y + 3);
                        break;
                    }
                }
                
                g.drawString(this.skillDescriptions[0][this.skillIndex], GameState.screenWidth / 2 + this.skillButtons[5].x + 15, GameState.screenHeight / 2 + this.skillButtons[5].y, 20);
                break;
            }

            // Confirmation: the background depends on uiMode, then the cost text. uiMode 1 reads
            // the same table entries that tick() charges, so with level at 2 the first upgrade
            // shows heroUpgradeCost[2][1] = 910. uiMode 2 shows baseCostA, 1000 for each type.
            // uiMode 3 shows the next level's price, 200 for slot 0 at level 1.
            case 7: {
                switch (this.uiMode) {
                    case 1: {
                        this.drawStatPanel(g);
                        break;
                    }

                    case 2: 
                    case 3: {
                        this.drawGenePanel(g);
                    }
                }

                this.imgXnjpA.getPart(131).draw(g, GameState.designWidth >> 1, GameState.designHeight >> 1);
                switch (this.uiMode) {
                    case 1: {
                        switch (this.pendingAction) {
                            case 0: {
                                if (this.upgradeIndex == 0) {
                                    drawCenteredText(g, "是否花费" + heroUpgradeCost[GameState.level][1] + "能量升级", this.confirmButtons[0]);
                                    break;
                                }
                                drawCenteredText(g, "是否花费" + heroUpgradeCostB[GameState.skillPoints][1] + "能量升级", this.confirmButtons[0]);
                                break;
                            }

                            // Groups 1..3 read weapons 0..2 of skillUpgradeTable at the row's
                            // counter. For example, group 2 row 0 with timeLeft at 2 shows 865.
                            case 1: {
                                if (this.upgradeIndex == 0) {
                                    drawCenteredText(g, "是否花费" + skillUpgradeTable[0][this.upgradeIndex][GameState.kills][2] + "能量升级", this.confirmButtons[0]);
                                    break;
                                }
                                drawCenteredText(g, "是否花费" + skillUpgradeTable[0][this.upgradeIndex][GameState.combo][2] + "能量升级", this.confirmButtons[0]);
                                break;
                            }

                            case 2: {
                                if (this.upgradeIndex == 0) {
                                    drawCenteredText(g, "是否花费" + skillUpgradeTable[1][this.upgradeIndex][GameState.timeLeft][2] + "能量升级", this.confirmButtons[0]);
                                    break;
                                }
                                drawCenteredText(g, "是否花费" + skillUpgradeTable[1][this.upgradeIndex][GameState.stageIndex][2] + "能量升级", this.confirmButtons[0]);
                                break;
                            }

                            case 3: {
                                if (this.upgradeIndex == 0) {
                                    drawCenteredText(g, "是否花费" + skillUpgradeTable[2][this.upgradeIndex][GameState.turn][2] + "能量升级", this.confirmButtons[0]);
                                    break;
                                }
                                drawCenteredText(g, "是否花费" + skillUpgradeTable[2][this.upgradeIndex][GameState.rank][2] + "能量升级", this.confirmButtons[0]);
                                break;
                            }

                        }

                        break;
                    }

                    case 2: {
                        drawCenteredText(g, "是否花费" + baseCostA[this.skillIndex] + "能量", this.confirmButtons[0]);
                        break;
                    }

                    case 3: {
                        drawCenteredText(g, "是否花费" + upgradeCost[this.geneIndex][this.geneLevel[this.selectedHero][this.geneIndex] - 1] + "能量", this.confirmButtons[0]);
                        break;
                    }

                }

                break;
            }

            // Shortfall prompt drawn over the parent page given by uiMode.
            case 8: {
                switch (this.uiMode) {
                    case 1: {
                        this.drawStatPanel(g);
                        break;
                    }

                    case 2: 
                    case 3: {
                        this.drawGenePanel(g);
                    }

                }

                this.imgXnjpA.getPart(131).draw(g, GameState.designWidth >> 1, GameState.designHeight >> 1);
                drawCenteredText(g, "能量不足，是否购买", this.confirmButtons[0]);
                break;
            }

            // Overview: the portrait, the weapon icon, the hero's bonus lines for heroIndex, the
            // HP and MP text and gauges, and the score.
            case 0: {
                this.imgXnjpA.getPart(77).draw(g, GameState.screenWidth / 2, GameState.screenHeight / 2);
                if (this.imgHero != null) {
                    this.imgHero.play(0, -1);
                    this.imgHero.draw(g, GameState.screenWidth / 2 + this.mainButtons[0].x + this.mainButtons[0].width / 2, GameState.screenHeight / 2 + this.mainButtons[0].y + this.mainButtons[0].height / 2 + 25);
                }
                this.imgXnjpA.play(4, -1);
                this.imgXnjpA.draw(g, GameState.screenWidth / 2 + this.mainButtons[12].x + 15, GameState.screenHeight / 2 + this.mainButtons[12].y + 20);
                this.imgUI.getPart(GameState.hero.skillIds[this.heroIndex][GameState.hero.levels[this.heroIndex]]).draw(g, GameState.screenWidth / 2 + this.mainButtons[1].x + this.mainButtons[1].width / 2 - 25, GameState.screenHeight / 2 + this.mainButtons[1].y + this.mainButtons[1].height / 2 - 15);
                //按血量比例选择血条样式
                if (GameState.hero.getHp() > GameState.hero.getMaxHp() * 6 / 10) {
                    // Bar style by HP share: above 60 percent animation 2, strictly between 30 and
                    // 60 percent animation 1, otherwise 0. With max 1000, HP 700 gives 2 and HP
                    // 500 gives 1, while exactly 600 gives 0 because neither strict test holds.
                    this.imgBar.play(2, -1);
                } else if (GameState.hero.getHp() < GameState.hero.getMaxHp() * 6 / 10 && GameState.hero.getHp() > GameState.hero.getMaxHp() * 3 / 10) {
                    this.imgBar.play(1, -1);
                } else {
                    this.imgBar.play(0, -1);
                }
                g.drawString("+" + GameState.hero.getTotalAttack(this.heroIndex), GameState.screenWidth / 2 + this.mainButtons[5].x - 35, GameState.screenHeight / 2 + this.mainButtons[5].y + 200, 0);
                g.drawString("+" + GameState.hero.getDefense(this.heroIndex) + "%", GameState.screenWidth / 2 + this.mainButtons[5].x - 35, GameState.screenHeight / 2 + this.mainButtons[5].y + 240, 0);
                g.drawString("+" + GameState.hero.getSpeed(this.heroIndex) + "%", GameState.screenWidth / 2 + this.mainButtons[5].x - 35, GameState.screenHeight / 2 + this.mainButtons[5].y + 280, 0);
                g.drawString(GameState.hero.getHp() + "/" + GameState.hero.getMaxHp(), GameState.screenWidth / 2 + this.mainButtons[10].x + 20, GameState.screenHeight / 2 + this.mainButtons[10].y + 25, 0);
                g.drawString(GameState.hero.getMp() + "/" + GameState.hero.getMaxMp(), GameState.screenWidth / 2 + this.mainButtons[11].x + 20, GameState.screenHeight / 2 + this.mainButtons[11].y + 25, 0);
                this.host.gameState.currentMap.coinIcon.play(0, -1);
                this.host.gameState.currentMap.coinIcon.draw(g, GameState.screenWidth / 2 + this.mainButtons[6].x, GameState.screenHeight / 2 + this.mainButtons[6].y);
                g.drawString("" + Hero.getScore(), GameState.screenWidth / 2 + this.mainButtons[7].x + 1, GameState.screenHeight / 2 + this.mainButtons[7].y - 12, 0);
                g.setColor(0);
                // Gauge frames count down as the share rises: part 59 - hp * 15 / max. Full HP
                // draws 44, and HP 500 of 1000 draws 59 - 7 = 52. The MP gauge uses 74 in the same
                // way.
                this.imgXnjpA.getPart(59 - GameState.hero.getHp() * 15 / GameState.hero.getMaxHp()).draw(g, GameState.screenWidth / 2 + this.mainButtons[10].x, GameState.screenHeight / 2 + this.mainButtons[10].y + 5);
                this.imgXnjpA.getPart(74 - GameState.hero.getMp() * 15 / GameState.hero.getMaxMp()).draw(g, GameState.screenWidth / 2 + this.mainButtons[11].x, GameState.screenHeight / 2 + this.mainButtons[11].y + 5);
                break;
            }

            case 1: {
                this.drawStatPanel(g);
                break;
            }

            case 3: {
                this.drawGenePanel(g);
                break;
            }

            case 2: {
                this.drawOwnedItems(g);
                break;
            }

            // Settings page. Its overlays are drawn only while confirmActive is set.
            case 4: {
                this.imgXnjpA.getPart(85).draw(g, GameState.screenWidth / 2, GameState.screenHeight / 2);

                if (this.confirmActive) {
                    switch (this.subState) {

                        case 0: {
                            this.imgXnjpA.getPart(131).draw(g, GameState.designWidth >> 1, GameState.designHeight >> 1);
                            drawCenteredText(g, "是否存档", this.confirmButtons[0]);
                            break;
                        }

                        case 1: {
                            this.imgXnjpA.getPart(131).draw(g, GameState.designWidth >> 1, GameState.designHeight >> 1);
                            drawCenteredText(g, "是否读档", this.confirmButtons[0]);
                            break;
                        }

                        case 2: {
                            this.drawShopPanel(g);
                            break;
                        }

                        case 7: {
                            this.drawShopPanel(g);
                            this.imgXnjpA.getPart(131).draw(g, GameState.designWidth >> 1, GameState.designHeight >> 1);
                            drawCenteredText(g, "是否花费" + this.buyAmount * itemPrice[this.selectedItem] + "能量", this.confirmButtons[0]);
                            break;
                        }

                        case 8: {
                            this.drawShopPanel(g);
                            this.imgXnjpA.getPart(131).draw(g, GameState.designWidth >> 1, GameState.designHeight >> 1);
                            drawCenteredText(g, "能量不足，是否购买", this.confirmButtons[0]);
                            break;
                        }

                        case 3: {
                            this.drawHelpText(g);
                            break;
                        }

                        case 4: {
                            this.imgXnjpA.getPart(131).draw(g, GameState.designWidth >> 1, GameState.designHeight >> 1);
                            drawCenteredText(g, "是否开启音乐", this.confirmButtons[0]);
                            break;
                        }

                        case 5: {
                            this.imgXnjpA.getPart(131).draw(g, GameState.designWidth >> 1, GameState.designHeight >> 1);
                            drawCenteredText(g, "返回主菜单", this.confirmButtons[0]);
                            break;
                        }

                        case 6: {
                            this.imgXnjpA.getPart(131).draw(g, GameState.designWidth >> 1, GameState.designHeight >> 1);
                            drawCenteredText(g, "是否退出游戏", this.confirmButtons[0]);
                            break;
                        }

                        // Quantity picker over the shop, showing buyAmount.
                        case 9: {
                            this.drawShopPanel(g);
                            if (this.selectedItem >= 7) break;
                            this.imgXnjpA.getPart(139).draw(g, GameState.screenWidth / 2, GameState.screenHeight / 2);
                            g.drawString("" + this.buyAmount, GameState.screenWidth / 2 + this.numberButtons[0].x + this.numberButtons[0].width / 2, GameState.screenHeight / 2 + this.numberButtons[0].y + this.numberButtons[0].height - 5, 0);
                        }
                    }
                }
                break;
            }
        }

    }

    /**
     * Returns the bonus that addBonus adds for the hero: attackBonus for 0, specialAttackBonus for
     * 1, critBonus for 2. An unknown index returns 0.
     */
    public final int getAttackBonus(int hero) {
        int bonus = 0;
        switch (hero) {
            case 0: {
                bonus = this.attackBonus;
                break;
            }
            case 1: {
                bonus = this.specialAttackBonus;
                break;
            }
            case 2: {
                bonus = this.critBonus;
            }
        }
        return bonus;
    }

    
    /**
     * Resets the navigation fields to their start values and releases the four sheet sprites,
     * which enter() recreates. pendingType, buyIndex, buyAmount and sellCount keep their values.
     */
    @Override
    public final void leave() {
        this.upgradeDone = false;
        this.confirmActive = false;
        this.menuState = 0;
        this.pendingAction = -1;
        this.upgradeIndex = 0;
        this.selectedItem = 0;
        this.scrollOffset = 0;
        this.selectedSlot = 0;
        this.selectedHero = 0;
        this.geneIndex = 0;
        this.confirmIndex = 0;
        this.skillIndex = 0;
        this.subIndex = 0;
        this.numberIndex = 0;
        this.heroIndex = 0;
        this.menuIndex = 0;
        this.showUpgradeEffect = false;
        this.inSubMenu = false;
        this.unusedCounter = 0;
        this.subState = 0;
        this.uiMode = 0;
        this.imgXnjpA.release();
        this.imgXnjpB.release();
        this.imgXnjpC.release();
        this.imgXnjpD.release();
    }

    /**
     * Returns the value that addSkillBonus adds for the hero. An unknown index returns 0.
     */
    public final int getSkillBonus(int hero) {
        int bonus = 0;
        switch (hero) {
            case 0: {
                bonus = this.daoBonus;
                break;
            }
            case 1: {
                bonus = this.jianBonus;
                break;
            }
            case 2: {
                bonus = this.djBonus;
            }
        }
        return bonus;
    }

    public final void onBackgroundTick() {
    }

    /**
     * Per-frame input handling for the current page. Within a page, the held flags are tested in a
     * fixed order, so the first match acts in that frame. Most pages end by calling clearBit(),
     * which consumes the flags read this frame.
     */
    @Override
    public final void tick() {
        switch (this.menuState) {

            case 0: {
                if (GameState.isRightHeld()) {
                    ++this.heroIndex;
                    if (this.heroIndex > 2) {
                        this.heroIndex = 0;
                    }
                    // The sprite reloads from "HERO_" plus the name for the hero's level, so
                    // heroIndex 1 at level 2 loads HERO_JIAN2.
                    this.imgHero = new Sprite(this.imgHero, "/n97/rpg/sprite/HERO_" + this.heroNames[this.heroIndex][GameState.hero.levels[this.heroIndex]]);
                }
                else if (GameState.isLeftHeld()) {
                    --this.heroIndex;
                    if (this.heroIndex < 0) {
                        this.heroIndex = 2;
                    }
                    this.imgHero = new Sprite(this.imgHero, "/n97/rpg/sprite/HERO_" + this.heroNames[this.heroIndex][GameState.hero.levels[this.heroIndex]]);
                }
                else if (GameState.isRightSoftHeld()) {
                    this.host.setGameState(this.host.gameState, -1, true, true, false);
                }

                GameState.clearBit();
                break;
            }

            case 1: {
                // pendingAction, set by a stat page touch, is checked against the counter for its
                // row. A counter below 4 opens the confirmation; otherwise a max-level message
                // clears the request. The cap of 4 keeps later table lookups inside the four-level
                // rows.
                switch (this.pendingAction) {
                    case 0: {
                        if (this.upgradeIndex == 0) {
                            if (GameState.level < 4) {
                                this.menuState = 7;
                                this.uiMode = 1;
                                break;
                            }
                            GameActions.addMessage("满级", true);
                            this.pendingAction = -1;
                            this.pendingType = -1;
                            break;
                        }
                        if (GameState.skillPoints < 4) {
                            this.menuState = 7;
                            this.uiMode = 1;
                            break;
                        }
                        GameActions.addMessage("满级", true);
                        this.pendingAction = -1;
                        this.pendingType = -1;
                        break;
                    }

                    case 1: {
                        if (this.upgradeIndex == 0) {
                            if (GameState.kills < 4) {
                                this.menuState = 7;
                                this.uiMode = 1;
                                break;
                            }
                            GameActions.addMessage("满级", true);
                            this.pendingAction = -1;
                            this.pendingType = -1;
                            break;
                        }
                        if (GameState.combo < 4) {
                            this.menuState = 7;
                            this.uiMode = 1;
                            break;
                        }
                        GameActions.addMessage("满级", true);
                        this.pendingAction = -1;
                        this.pendingType = -1;
                        break;
                    }

                    case 2: {
                        if (this.upgradeIndex == 0) {
                            if (GameState.timeLeft < 4) {
                                this.menuState = 7;
                                this.uiMode = 1;
                                break;
                            }
                            GameActions.addMessage("满级", true);
                            this.pendingAction = -1;
                            this.pendingType = -1;
                            break;
                        }
                        if (GameState.stageIndex < 4) {
                            this.menuState = 7;
                            this.uiMode = 1;
                            break;
                        }
                        GameActions.addMessage("满级", true);
                        this.pendingAction = -1;
                        this.pendingType = -1;
                        break;
                    }

                    case 3: {
                        if (this.upgradeIndex == 0) {
                            if (GameState.turn < 4) {
                                this.menuState = 7;
                                this.uiMode = 1;
                                break;
                            }
                            GameActions.addMessage("满级", true);
                            this.pendingAction = -1;
                            this.pendingType = -1;
                            break;
                        }
                        if (GameState.rank < 4) {
                            this.menuState = 7;
                            this.uiMode = 1;
                            break;
                        }
                        GameActions.addMessage("满级", true);
                        this.pendingAction = -1;
                        this.pendingType = -1;
                    }
                }
                GameState.clearBit();
                break;
            }

            case 3: {
                // The hero switches only while no slot is open, so an open slot keeps the hero it
                // belongs to.
                if (!this.inSubMenu) {
                    if (GameState.isRightHeld()) {
                        ++this.selectedHero;
                        if (this.selectedHero > 2) {
                            this.selectedHero = 0;
                        }
                    }
                    else if (GameState.isLeftHeld()) {
                        --this.selectedHero;
                        if (this.selectedHero < 0) {
                            this.selectedHero = 2;
                        }
                    }
                }

                GameState.clearBit();
                break;
            }

            case 4: {
                // This check runs before the subState branches, which may test the right soft key
                // again in the same frame.
                if (GameState.isRightSoftHeld()) {
                    if (!this.confirmActive) {
                        this.host.setGameState(this.host.gameState, -1, true, true, false);
                    } else {
                        this.confirmActive = false;
                    }
                }

                switch (this.subState) {
                    case 0: {
                        // Save prompt: left and right clamp the cursor to 0..1 without wrapping,
                        // and yes saves slot 0.
                        if (GameState.isRightHeld()) {
                            ++this.scrollOffset;
                            if (this.scrollOffset > 1) {
                                this.scrollOffset = 1;
                            }
                            break;
                        }
                        if (GameState.isLeftHeld()) {
                            --this.scrollOffset;
                            if (this.scrollOffset < 0) {
                                this.scrollOffset = 0;
                            }
                            break;
                        }
                        if (GameState.isFireOrLeftSoftHeld()) {
                            if (this.scrollOffset == 0) {
                                this.confirmActive = false;
                                GameActions.addMessage("存档成功", true);
                                GameMain.saveManager.save(0);
                                this.menuState = 4;
                                break;
                            } else {
                                this.menuState = 4;
                                this.confirmActive = false;
                                this.scrollOffset = 0;
                            }
                            break;
                        }
                        if (GameState.isRightSoftHeld()) {
                            this.menuState = 4;
                            this.confirmActive = false;
                            this.scrollOffset = 0;
                            break;
                        }
                        break;
                    }

                    case 1: {
                        if (GameState.isRightHeld()) {
                            ++this.scrollOffset;
                            if (this.scrollOffset > 1) {
                                this.scrollOffset = 1;
                            }
                            break;
                        }
                        if (GameState.isLeftHeld()) {
                            --this.scrollOffset;
                            if (this.scrollOffset < 0) {
                                this.scrollOffset = 0;
                            }
                            break;
                        }
                        if (GameState.isFireOrLeftSoftHeld()) {
                            if (this.scrollOffset == 0) {
                                // Loads only if the record store recordPrefix + 0 exists. The
                                // heroes are refreshed in both cases.
                                if (GameState.hasRecordStore(GameState.recordPrefix + 0)) {
                                    GameActions.loadGame(0);
                                    this.confirmActive = false;
                                } else {
                                    this.menuState = 4;
                                    this.confirmActive = false;
                                    GameActions.addMessage("没有存档", true);
                                }

                                this.host.gameState.refreshHeroes();
                                break;
                            }
                            this.menuState = 4;
                            this.confirmActive = false;
                            this.scrollOffset = 0;
                            break;
                        }
                        
                        if(GameState.isRightSoftHeld()) {
                            this.menuState = 4;
                            this.confirmActive = false;
                            this.scrollOffset = 0;                            
                        }
                        break;
                    }

                    // The shop cursor wraps 0..6. isDownHeld moves from 0 or 1 to 5 or 6, and
                    // isUpHeld moves from 5 or 6 back by 5. Other indexes do not move for
                    // those inputs.
                    case 2: {
                        if (GameState.isRightSoftHeld()) {
                            this.menuState = 4;
                            this.confirmActive = false;
                            this.selectedItem = 0;
                        }
                        else if (GameState.isRightHeld()) {
                            ++this.selectedItem;
                            if (this.selectedItem > 6) {
                                this.selectedItem = 0;
                            }
                        }
                        else if (GameState.isLeftHeld()) {
                            --this.selectedItem;
                            if (this.selectedItem < 0) {
                                this.selectedItem = 6;
                            }
                        }
                        else if (GameState.isDownHeld()) {
                            if (this.selectedItem <= 1) {
                                this.selectedItem += 5;
                            }
                        }
                        else if (GameState.isUpHeld()) {
                            if (this.selectedItem >= 5) {
                                this.selectedItem -= 5;
                            }
                        }
                        else if (GameState.isFireOrLeftSoftHeld()) {
                            // A type already at 99 cannot be bought, and type 6 goes to the host
                            // as key 3 instead of opening the picker.
                            if (this.itemCounts[this.selectedItem] >= 99) {
                                GameActions.addMessage("该物品数量已达最大值，无法再购买！", true);
                            }
                            else if (this.selectedItem == 6) {
                                GameMain.instance.handleKey(3);
                            }
                            else {
                                this.subState = 9;
                            }
                        }
                        GameState.clearBit();
                        break;
                    }
                    
                    // Help stays open until the right soft key. drawHelpText() does the scrolling.
                    case 3: {
                        if (!GameState.isRightSoftHeld())
                            break;
                        this.menuState = 4;
                        this.confirmActive = false;
                        break;
                    }

                    case 4: {
                        if (GameState.isRightHeld()) {
                            ++this.scrollOffset;
                            if (this.scrollOffset > 1) {
                                this.scrollOffset = 1;
                            }
                        }
                        else if (GameState.isLeftHeld()) {
                            --this.scrollOffset;
                            if (this.scrollOffset < 0) {
                                this.scrollOffset = 0;
                            }
                        }
                        else if (GameState.isFireOrLeftSoftHeld()) {
                            // Yes turns music on: it sets the useCache flag, enables MIDI looping
                            // and starts host playback. No clears the flag and stops playback.
                            if (this.scrollOffset == 0) {
                                GameState.useCache = true;
                                MidiPlayer.enableLooping();
                                this.host.playMusic();
                                this.menuState = 4;
                                this.confirmActive = false;
                                this.scrollOffset = 0;
                            }
                            else {
                                GameState.useCache = false;
                                this.host.stopMusic();
                                this.menuState = 4;
                                this.confirmActive = false;
                                this.scrollOffset = 0;
                            }
                        }
                        else if (GameState.isRightSoftHeld()) {
                            this.menuState = 4;
                            this.confirmActive = false;
                            this.scrollOffset = 0;
                        }
                        GameState.clearBit();
                        break;
                    }

                    case 5: {
                        if (GameState.isRightHeld()) {
                            ++this.scrollOffset;
                            if (this.scrollOffset > 1) {
                                this.scrollOffset = 1;
                            }
                        } else if (GameState.isLeftHeld()) {
                            --this.scrollOffset;
                            if (this.scrollOffset < 0) {
                                this.scrollOffset = 0;
                            }
                        } else if (GameState.isFireOrLeftSoftHeld()) {
                            // Yes switches the host to the main menu scene, then sets that scene's
                            // state to 2 and its position to 0.
                            if (this.scrollOffset == 0) {
                                this.confirmActive = false;
                                this.host.setGameState(this.host.mainMenuState, -1, true, true, true);
                                this.host.mainMenuState.state = 2;
                                this.host.mainMenuState.menuPosition = 0;
                            } else {
                                this.menuState = 4;
                                this.confirmActive = false;
                                this.scrollOffset = 0;
                            }
                        } else if (GameState.isRightSoftHeld()) {
                            this.menuState = 4;
                            this.confirmActive = false;
                            this.scrollOffset = 0;
                        }
                        
                        GameState.clearBit();
                        break;
                    }
                        
                    case 6://退出
                    if (GameState.isRightHeld()) {
                        ++this.scrollOffset;
                        if (this.scrollOffset > 1) {
                            this.scrollOffset = 1;
                        }
                    } else if (GameState.isLeftHeld()) {
                        --this.scrollOffset;
                        if (this.scrollOffset < 0) {
                            this.scrollOffset = 0;
                        }
                    } else if (GameState.isFireOrLeftSoftHeld()) {
                        // Yes exits the game through the controller.
                        if (this.scrollOffset == 0) {
                            this.confirmActive = false;
                            GameMain.instance.exitGame();
                        } else {
                            this.menuState = 4;
                            this.confirmActive = false;
                            this.scrollOffset = 0;
                        }
                    } else if (GameState.isRightSoftHeld()) {
                        this.menuState = 4;
                        this.confirmActive = false;
                        this.scrollOffset = 0;
                    }
                    break;

                    // Purchase confirmation. With enough score, yes adds the items, charges
                    // buyAmount * price and returns to the shop, so buying 5 of type 1 costs 5 *
                    // 40 = 200. Too little score opens the shortfall popup instead.
                    case 7: {
                        if (GameState.isRightHeld()) {
                            ++this.numberIndex;
                            if (this.numberIndex > 1) {
                                this.numberIndex = 1;
                            }
                        }
                        else if (GameState.isLeftHeld()) {
                            --this.numberIndex;
                            if (this.numberIndex < 0) {
                                this.numberIndex = 0;
                            }
                        }
                        else if (GameState.isFireOrLeftSoftHeld()) {
                            if (this.numberIndex == 0) {
                                if (Hero.getScore() >= this.buyAmount * itemPrice[this.selectedItem]) {
                                    if (this.selectedItem < 7) {
                                        // The full buyAmount is charged. The steps keep it within
                                        // what fits up to 99, so addItemCount's clip takes nothing.
                                        this.addItemCount(this.selectedItem, this.buyAmount);
                                        Hero.addScore(-this.buyAmount * itemPrice[this.selectedItem]);
                                        this.subState = 2;
                                        this.buyAmount = 0;
                                    }
                                    GameActions.addMessage("购买成功", true);
                                    break;
                                }
                                this.subState = 8;
                            } else {
                                this.subState = 2;
                                this.numberIndex = 0;
                                this.buyAmount = 0;
                            }
                        } else if (GameState.isRightSoftHeld()) {
                            this.subState = 2;
                            this.numberIndex = 0;
                            this.buyAmount = 0;
                        }
                        break;
                    }
                    
                    case 8: {
                        if (GameState.isRightHeld()) {
                            ++this.numberIndex;
                            if (this.numberIndex > 1) {
                                this.numberIndex = 1;
                            }
                        }
                        else if (GameState.isLeftHeld()) {
                            --this.numberIndex;
                            if (this.numberIndex < 0) {
                                this.numberIndex = 0;
                            }
                        }
                        else if (GameState.isFireOrLeftSoftHeld()) {
                            // Yes passes key 1 to the host, then returns to the confirmation so
                            // the purchase is checked again.
                            if (this.numberIndex == 0) {
                                this.host.handleKey(1);
                                this.subState = 7;
                            } else {
                                this.subState = 2;
                                this.numberIndex = 0;
                                this.buyAmount = 0;
                            }
                        }
                        else if (GameState.isRightSoftHeld()) {
                            this.subState = 2;
                            this.numberIndex = 0;
                            this.buyAmount = 0;
                        }
                        
                        break;
                    }
                        
                    // Quantity picker. The right soft key returns to the shop and keeps
                    // confirmActive set, so the shop stays on screen. Fire needs at least one item
                    // chosen.
                    case 9: {
                        if (GameState.isRightSoftHeld()) {
                            this.subState = 2;
                            this.buyAmount = 0;
                            this.confirmActive = true;
                        }
                        else if (GameState.isUpHeld()) {
                            // Steps of 10 clip buyAmount so that buyAmount + count stays at 99
                            // at most, as steps of 1 (isKey3Held) stop when it reaches 99.
                            this.buyAmount += 10;
                            // With 95 held, a step from 0 gives 10, and 105 >= 99 clips it to 4.
                            if (this.buyAmount + this.itemCounts[this.selectedItem] >= 99) {
                                this.buyAmount = 99 - this.itemCounts[this.selectedItem];
                            }
                        }
                        else if (GameState.isDownHeld()) {
                            this.buyAmount -= 10;
                            if (this.buyAmount <= 0) {
                                this.buyAmount = 0;
                            }
                        }
                        else if (GameState.isLeftHeld()) {
                            --this.buyAmount;
                            if (this.buyAmount <= 0) {
                                this.buyAmount = 0;
                            }
                        }
                        else if (GameState.isRightHeld()) {
                            // Single steps stop once the total reaches exactly 99, and a limit
                            // message is shown.
                            if (this.buyAmount + this.itemCounts[this.selectedItem] == 99) {
                                GameActions.addMessage("物品数量已达上限", false);
                                this.buyAmount = 99 - this.itemCounts[this.selectedItem];
                            } else {
                                ++this.buyAmount;
                            }
                        }
                        else if (GameState.isFireOrLeftSoftHeld() && this.buyAmount > 0) {
                            this.subState = 7;
                        }
                        
                        GameState.clearBit();
                        break;
                    }
                    
                }
                GameState.clearBit();
                break;
            }

            case 5: {
                // Slot page: the right soft key returns to the gene page.
                if (GameState.isRightSoftHeld()) {
                    this.menuState = 3;
                    this.inSubMenu = false;
                    this.confirmIndex = 0;
                } else if (GameState.isFireOrLeftSoftHeld()) {
                    this.inSubMenu = false;
                    // Option 0 raises the level. The slot must have a type installed, and level 3
                    // is the cap: at the cap a message is shown and the page closes. Otherwise the
                    // confirmation opens with uiMode 3. Option 1 opens the type picker.
                    if (this.confirmIndex == 0) {
                        if (this.geneUnlocked[this.selectedHero][this.geneIndex]) {
                            if (this.geneLevel[this.selectedHero][this.geneIndex] >= 3) {
                                this.geneLevel[this.selectedHero][this.geneIndex] = 3;
                                GameActions.addMessage("最高等级", true);
                                this.menuState = 3;
                                this.confirmIndex = -1;
                            } else {
                                this.menuState = 7;
                                this.uiMode = 3;
                            }
                        } else {
                            GameActions.addMessage("尚未融合基因", true);
                        }
                    } else {
                        this.menuState = 6;
                    }
                }

                GameState.clearBit();
                break;
            }

            case 6: {
                if (GameState.isRightSoftHeld()) {
                    this.menuState = 5;
                    this.inSubMenu = true;
                    this.skillIndex = 0;
                } else if (GameState.isRightHeld()) {
                    ++this.skillIndex;
                    if (this.skillIndex > 2) {
                        this.skillIndex = 0;
                    }
                } else if (GameState.isLeftHeld()) {
                    --this.skillIndex;
                    if (this.skillIndex < 0) {
                        this.skillIndex = 2;
                    }
                } else if (GameState.isFireOrLeftSoftHeld()) {
                    // An installed slot goes to the overwrite prompt, and an empty one to the paid
                    // purchase confirmation with uiMode 2.
                    if (this.geneUnlocked[this.selectedHero][this.geneIndex]) {
                        this.menuState = 11;
                    } else {
                        this.menuState = 7;
                        this.uiMode = 2;
                    }
                }

                GameState.clearBit();
                break;
            }

            case 7: {
                // Cancel returns to the page given by uiMode and clears that page's selection
                // state.
                if (GameState.isRightSoftHeld()) {
                    System.out.println("111111111111111111111111111 bbbbbbbbbbbbbbbbbbbbb");
                    switch (this.uiMode) {
                        case 1: {
                            System.out.println("dddddddddddddddddddddddd333333333  ");
                            this.menuState = 1;
                            this.pendingAction = -1;
                            break;
                        }
                        case 2: {
                            this.menuState = 3;
                            this.subIndex = 0;
                            this.inSubMenu = false;
                            break;
                        }
                        case 3: {
                            this.menuState = 3;
                            this.subIndex = 0;
                            this.inSubMenu = false;
                            break;
                        }
                    }
                } else if (GameState.isFireOrLeftSoftHeld()) {
                    System.out.println("111111111111111111111111111 aaaaaaaaaaaaaaaaaaaaa");
                    // Yes: uiMode 1 buys a stat upgrade, 2 installs a gene type and 3 raises a
                    // gene level.
                    switch (this.uiMode) {
                        case 1: {
                            // For each group and row, the row's counter picks the table column.
                            // With enough score, the price is charged, the effect is applied, and
                            // effect animation 3 starts from frame 0; drawStatPanel() raises the
                            // counter when the animation ends. Too little score opens the
                            // shortfall prompt.
                            switch (this.pendingType) {
                                case 0: {
                                    switch (this.upgradeIndex) {
                                        case 0: {
                                            // At level 1 this charges 720 and calls
                                            // setMaxHp(1200).
                                            if (Hero.getScore() >= heroUpgradeCost[GameState.level][1]) {
                                                Hero.addScore(-heroUpgradeCost[GameState.level][1]);
                                                GameState.hero.setMaxHp(heroUpgradeCost[GameState.level][0]);
                                                this.showUpgradeEffect = true;
                                                this.menuState = 1;
                                                this.pendingAction = -1;
                                                this.imgXnjpA.setAnimation(3);
                                                this.imgXnjpA.resetFrame();
                                                if (this.imgXnjpA == null) {
                                                    this.imgXnjpA = new Sprite("/n97/rpg/sprite/UI_XNJP");
                                                }
                                                break;
                                            }
                                            this.menuState = 8;
                                            this.uiMode = 1;
                                            break;
                                        }
                                        case 1: {
                                            if (Hero.getScore() >= heroUpgradeCostB[GameState.skillPoints][1]) {
                                                Hero.addScore(-heroUpgradeCostB[GameState.skillPoints][1]);
                                                GameState.hero.setMaxMp(heroUpgradeCostB[GameState.skillPoints][0]);
                                                this.showUpgradeEffect = true;
                                                this.menuState = 1;
                                                this.pendingAction = -1;
                                                this.imgXnjpA.setAnimation(3);
                                                this.imgXnjpA.resetFrame();
                                                if (this.imgXnjpA == null) {
                                                    this.imgXnjpA = new Sprite("/n97/rpg/sprite/UI_XNJP");
                                                }
                                                break;
                                            }
                                            this.menuState = 8;
                                            this.uiMode = 1;
                                            break;
                                        }
                                    }
                                    break;
                                }
                                case 1: {
                                    switch (this.upgradeIndex) {
                                        case 0: {
                                            if (Hero.getScore() >= skillUpgradeTable[0][this.upgradeIndex][GameState.kills][2]) {
                                                Hero.addScore(-skillUpgradeTable[0][this.upgradeIndex][GameState.kills][2]);
                                                // Row 0 passes the amount and the weapon index to
                                                // addAttack.
                                                GameState.hero.addAttack(skillUpgradeTable[0][this.upgradeIndex][GameState.kills][0], 0);
                                                // For weapon 0, the tier rises only when the row's
                                                // flag is 1. The tier, bonusCombo[0], is capped at 3.
                                                // The other two weapons raise their
                                                // tier on every row 0 upgrade.
                                                if (skillUpgradeTable[0][this.upgradeIndex][GameState.kills][1] == 1) {
                                                    if (GameState.hero.bonusCombo[0] < 3) {
                                                        GameState.hero.bonusCombo[0]++;
                                                    } else {
                                                        GameState.hero.bonusCombo[0] = 3;
                                                    }
                                                }
                                                this.showUpgradeEffect = true;
                                                this.menuState = 1;
                                                this.pendingAction = -1;
                                                this.imgXnjpA.setAnimation(3);
                                                this.imgXnjpA.resetFrame();
                                                if (this.imgXnjpA == null) {
                                                    this.imgXnjpA = new Sprite("/n97/rpg/sprite/UI_XNJP");
                                                }
                                                break;
                                            }
                                            this.menuState = 8;
                                            this.uiMode = 1;
                                            break;
                                        }
                                        case 1: {
                                            if (Hero.getScore() >= skillUpgradeTable[0][this.upgradeIndex][GameState.combo][2]) {
                                                Hero.addScore(-skillUpgradeTable[0][this.upgradeIndex][GameState.combo][2]);
                                                // Row 1 passes the amount to addStat and the flag
                                                // column to addSpeed. Weapon 2 at level 3 would pass
                                                // 32 and 2 at a cost of 2500.
                                                GameState.hero.addStat(skillUpgradeTable[0][this.upgradeIndex][GameState.combo][0], 0);
                                                GameState.hero.addSpeed(skillUpgradeTable[0][this.upgradeIndex][GameState.combo][1], 0);
                                                this.showUpgradeEffect = true;
                                                this.menuState = 1;
                                                this.pendingAction = -1;
                                                this.imgXnjpA.setAnimation(3);
                                                this.imgXnjpA.resetFrame();
                                                if (this.imgXnjpA == null) {
                                                    this.imgXnjpA = new Sprite("/n97/rpg/sprite/UI_XNJP");
                                                }
                                                break;
                                            }
                                            this.menuState = 8;
                                            this.uiMode = 1;
                                            break;
                                        }
                                    }
                                    break;
                                }
                                case 2: {
                                    switch (this.upgradeIndex) {
                                        case 0: {
                                            if (Hero.getScore() >= skillUpgradeTable[1][this.upgradeIndex][GameState.timeLeft][2]) {
                                                Hero.addScore(-skillUpgradeTable[1][this.upgradeIndex][GameState.timeLeft][2]);
                                                GameState.hero.addAttack(skillUpgradeTable[1][this.upgradeIndex][GameState.timeLeft][0], 1);
                                                if (GameState.hero.bonusCombo[1] < 3) {
                                                    GameState.hero.bonusCombo[1]++;
                                                } else {
                                                    GameState.hero.bonusCombo[1] = 3;
                                                }
                                                this.showUpgradeEffect = true;
                                                this.menuState = 1;
                                                this.pendingAction = -1;
                                                this.imgXnjpA.setAnimation(3);
                                                this.imgXnjpA.resetFrame();
                                                if (this.imgXnjpA == null) {
                                                    this.imgXnjpA = new Sprite("/n97/rpg/sprite/UI_XNJP");
                                                }
                                                break;
                                            }
                                            this.menuState = 8;
                                            this.uiMode = 1;
                                            break;
                                        }
                                        case 1: {
                                            if (Hero.getScore() >= skillUpgradeTable[1][this.upgradeIndex][GameState.stageIndex][2]) {
                                                Hero.addScore(-skillUpgradeTable[1][this.upgradeIndex][GameState.stageIndex][2]);
                                                GameState.hero.addStat(skillUpgradeTable[1][this.upgradeIndex][GameState.stageIndex][0], 1);
                                                GameState.hero.addSpeed(skillUpgradeTable[1][this.upgradeIndex][GameState.stageIndex][1], 1);
                                                this.showUpgradeEffect = true;
                                                this.menuState = 1;
                                                this.pendingAction = -1;
                                                this.imgXnjpA.setAnimation(3);
                                                this.imgXnjpA.resetFrame();
                                                if (this.imgXnjpA == null) {
                                                    this.imgXnjpA = new Sprite("/n97/rpg/sprite/UI_XNJP");
                                                }
                                                break;
                                            }
                                            this.menuState = 8;
                                            this.uiMode = 1;
                                            break;
                                        }
                                    }
                                    break;
                                }
                                case 3: {
                                    switch (this.upgradeIndex) {
                                        case 0: {
                                            if (Hero.getScore() >= skillUpgradeTable[2][this.upgradeIndex][GameState.turn][2]) {
                                                Hero.addScore(-skillUpgradeTable[2][this.upgradeIndex][GameState.turn][2]);
                                                GameState.hero.addAttack(skillUpgradeTable[2][this.upgradeIndex][GameState.turn][0], 2);
                                                if (GameState.hero.bonusCombo[2] < 3) {
                                                    GameState.hero.bonusCombo[2]++;
                                                } else {
                                                    GameState.hero.bonusCombo[2] = 3;
                                                }
                                                this.showUpgradeEffect = true;
                                                this.menuState = 1;
                                                this.pendingAction = -1;
                                                this.imgXnjpA.setAnimation(3);
                                                this.imgXnjpA.resetFrame();
                                                if (this.imgXnjpA == null) {
                                                    this.imgXnjpA = new Sprite("/n97/rpg/sprite/UI_XNJP");
                                                }
                                                break;
                                            }
                                            this.menuState = 8;
                                            this.uiMode = 1;
                                            break;
                                        }
                                        case 1: {
                                            if (Hero.getScore() >= skillUpgradeTable[2][this.upgradeIndex][GameState.rank][2]) {
                                                Hero.addScore(-skillUpgradeTable[2][this.upgradeIndex][GameState.rank][2]);
                                                GameState.hero.addStat(skillUpgradeTable[2][this.upgradeIndex][GameState.rank][0], 2);
                                                GameState.hero.addSpeed(skillUpgradeTable[2][this.upgradeIndex][GameState.rank][1], 2);
                                                this.showUpgradeEffect = true;
                                                this.menuState = 1;
                                                this.pendingAction = -1;
                                                this.imgXnjpA.setAnimation(3);
                                                this.imgXnjpA.resetFrame();
                                                if (this.imgXnjpA == null) {
                                                    this.imgXnjpA = new Sprite("/n97/rpg/sprite/UI_XNJP");
                                                }
                                                break;
                                            }
                                            this.menuState = 8;
                                            this.uiMode = 1;
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                            // Set after any of the branches above, whether or not anything was
                            // paid.
                            this.upgradeDone = true;
                            break;
                        }
                        case 2: {
                            // subIndex must be 0; otherwise the page closes without a purchase.
                            if (this.subIndex == 0) {
                                if (Hero.getScore() >= baseCostA[this.skillIndex]) {
                                    // Choosing the type already in the slot charges nothing and
                                    // returns. A new type is stored and marked installed, its
                                    // geneValueB value for the slot's level is added to the hero
                                    // total, and baseCostA is charged. For example, type 1 in a
                                    // level 2 slot of hero 0 adds 35 to attackBonus and costs
                                    // 1000.
                                    if (this.geneType[this.selectedHero][this.geneIndex] != this.skillIndex) {
                                        this.geneType[this.selectedHero][this.geneIndex] = this.skillIndex;
                                        this.geneUnlocked[this.selectedHero][this.geneIndex] = true;
                                        switch (this.skillIndex) {
                                            case 0: {
                                                this.addLevel(this.geneValueB[this.skillIndex][this.geneLevel[this.selectedHero][this.geneIndex] - 1], this.selectedHero);
                                                break;
                                            }
                                            case 1: {
                                                this.addBonus(this.geneValueB[this.skillIndex][this.geneLevel[this.selectedHero][this.geneIndex] - 1], this.selectedHero);
                                                break;
                                            }
                                            case 2: {
                                                this.addSkillBonus(this.geneValueB[this.skillIndex][this.geneLevel[this.selectedHero][this.geneIndex] - 1], this.selectedHero);
                                            }
                                        }
                                        Hero.addScore(-baseCostA[this.skillIndex]);
                                    }
                                    this.menuState = 3;
                                    this.inSubMenu = false;
                                    break;
                                }
                                this.menuState = 8;
                                this.uiMode = 2;
                                break;
                            }
                            this.menuState = 3;
                            this.inSubMenu = false;
                            this.subIndex = 0;
                            break;
                        }
                        case 3: {
                            this.inSubMenu = false;
                            if (this.subIndex == 0) {
                                // The cost uses the current level; then the level rises and the
                                // new level's value is added on top. A type 0 slot installed at
                                // level 1 and raised twice has added 10, 25 and 45, and its two
                                // upgrades cost 200 and 300.
                                int cost = upgradeCost[this.geneIndex][this.geneLevel[this.selectedHero][this.geneIndex] - 1];
                                if (Hero.getScore() >= cost) {
                                    ++this.geneLevel[this.selectedHero][this.geneIndex];
                                    switch (this.geneType[this.selectedHero][this.geneIndex]) {
                                        case 0: {
                                            this.addLevel(this.geneValueB[0][this.geneLevel[this.selectedHero][this.geneIndex] - 1], this.selectedHero);
                                            break;
                                        }
                                        case 1: {
                                            this.addBonus(this.geneValueB[1][this.geneLevel[this.selectedHero][this.geneIndex] - 1], this.selectedHero);
                                            break;
                                        }
                                        case 2: {
                                            this.addSkillBonus(this.geneValueB[2][this.geneLevel[this.selectedHero][this.geneIndex] - 1], this.selectedHero);
                                        }
                                    }
                                    Hero.addScore(-cost);
                                    this.menuState = 3;
                                    this.inSubMenu = false;
                                    break;
                                }
                                this.menuState = 8;
                                this.uiMode = 3;
                                break;
                            }
                            this.menuState = 3;
                            this.inSubMenu = false;
                            this.subIndex = 0;
                            break;
                        }
                    }
                }
                GameState.clearBit();
                break;
            }

            // Shortfall prompt: the cursor wraps over 0..1, and yes passes key 1 to the host.
            // Either choice returns to the confirmation for the same uiMode, so the spend is
            // checked again. The right soft key returns to the parent page instead.
            case 8: {
                if (GameState.isRightSoftHeld()) {
                    switch (this.uiMode) {
                        case 1: {
                            this.menuState = 1;
                            this.menuIndex = 0;
                            this.upgradeDone = false;
                            break;
                        }
                        case 2: {
                            this.menuState = 3;
                            this.menuIndex = 0;
                            this.inSubMenu = false;
                            break;
                        }
                        case 3: {
                            this.menuState = 3;
                            this.menuIndex = 0;
                            this.inSubMenu = false;
                            break;
                        }
                    }
                } else if (GameState.isRightHeld()) {
                    ++this.menuIndex;
                    if (this.menuIndex > 1) {
                        this.menuIndex = 0;
                    }
                } else if (GameState.isLeftHeld()) {
                    --this.menuIndex;
                    if (this.menuIndex < 0) {
                        this.menuIndex = 1;
                    }
                } else if (GameState.isFireOrLeftSoftHeld()) {
                    switch (this.menuIndex) {
                        case 0: {
                            this.host.handleKey(1);
                            break;
                        }
                    }
                    switch (this.uiMode) {
                        case 1: {
                            this.menuState = 7;
                            this.menuIndex = 0;
                            this.upgradeDone = false;
                            break;
                        }
                        case 2: {
                            this.menuState = 7;
                            this.menuIndex = 0;
                            this.inSubMenu = false;
                            break;
                        }
                        case 3: {
                            this.menuState = 7;
                            this.menuIndex = 0;
                            this.inSubMenu = false;
                            break;
                        }
                    }
                }
                GameState.clearBit();
                break;
            }

            // The inventory action menu: isUpHeld and isDownHeld move useIndex, clamped to
            // 0..1.
            case 9: {
                if (GameState.isRightSoftHeld()) {
                    this.menuState = 2;
                    this.useIndex = 0;
                } else if (GameState.isUpHeld()) {
                    --this.useIndex;
                    if (this.useIndex < 0) {
                        this.useIndex = 0;
                    }
                } else if (GameState.isDownHeld()) {
                    ++this.useIndex;
                    if (this.useIndex > 1) {
                        this.useIndex = 1;
                    }
                } else if (GameState.isFireOrLeftSoftHeld()) {
                    switch (this.useIndex) {
                        case 0: {
                            // An empty owned list does nothing. Item type 6 is refused here. Other
                            // types use one item without fromHud and return to the inventory.
                            if (this.ownedItemTypes.length > 0) {
                                if (this.ownedItemTypes[this.selectedSlot] != 6) {
                                    this.useItem(this.ownedItemTypes[this.selectedSlot], 1, false, false);
                                    this.menuState = 2;
                                    break;
                                }
                                GameActions.addMessage("不可使用", true);
                            }
                            break;
                        }
                        // Sell opens the amount picker.
                        case 1: {
                            this.menuState = 10;
                            break;
                        }
                    }
                }
                GameState.clearBit();
                break;
            }

            // Sell amount: steps of 10 or 1, clamped to 0..held count. With 25 held, 20 + 10 clips
            // to 25.
            case 10: {
                if (GameState.isRightSoftHeld()) {
                    this.menuState = 2;
                    this.sellCount = 0;
                } else if (GameState.isUpHeld()) {
                    this.sellCount += 10;
                    if (this.sellCount >= this.itemCounts[this.ownedItemTypes[this.selectedSlot]]) {
                        this.sellCount = this.itemCounts[this.ownedItemTypes[this.selectedSlot]];
                    }
                } else if (GameState.isDownHeld()) {
                    this.sellCount -= 10;
                    if (this.sellCount <= 0) {
                        this.sellCount = 0;
                    }
                } else if (GameState.isLeftHeld()) {
                    --this.sellCount;
                    if (this.sellCount <= 0) {
                        this.sellCount = 0;
                    }
                } else if (GameState.isRightHeld()) {
                    ++this.sellCount;
                    if (this.sellCount >= this.itemCounts[this.ownedItemTypes[this.selectedSlot]]) {
                        this.sellCount = this.itemCounts[this.ownedItemTypes[this.selectedSlot]];
                    }
                } else if (GameState.isFireOrLeftSoftHeld()) {
                    System.out.println("  sell ====================   " + this.sellCount + " , " + this.selectedSlot + " type === " + this.ownedItemTypes[this.selectedSlot]);
                    // The refund uses integer division: selling 7 of type 0 at price 20 returns 20
                    // * 7 * 30 / 100 = 42.
                    if (this.sellCount <= this.itemCounts[this.ownedItemTypes[this.selectedSlot]]) {
                        //按售价的30%返还能量
                        Hero.addScore(itemPrice[this.ownedItemTypes[this.selectedSlot]] * this.sellCount * 30 / 100);
                        // With removeOnly the items are removed without applying their effect.
                        this.useItem(this.ownedItemTypes[this.selectedSlot], this.sellCount, true, false);
                    }
                    // Selling can remove the type from the rebuilt list, so the selection returns
                    // to slot 0 of the inventory, which may now be empty.
                    if (this.ownedItemTypes.length > 0) {
                        this.selectedSlot = 0;
                    }
                    this.menuState = 2;
                    this.sellCount = 0;
                }
                GameState.clearBit();
                break;
            }

            case 11: {
                // The right soft key sets buyIndex to -1 before the check below, so a cancel in
                // the same frame applies nothing.
                if (GameState.isRightSoftHeld()) {
                    this.menuState = 3;
                    this.inSubMenu = false;
                    this.buyIndex = -1;
                }
                if (this.buyIndex == 0) {
                    // Swapping to a different type removes the old gene's geneValueA value at the
                    // slot's level, stores the new type and adds its geneValueB value; no energy
                    // is charged on this path. Picking the installed type only shows a message.
                    if (this.geneType[this.selectedHero][this.geneIndex] != this.skillIndex) {
                        //先撤销旧基因的加成，再加上新基因的加成
                        switch (this.geneType[this.selectedHero][this.geneIndex]) {
                            case 0: {
                                this.addLevel(-this.geneValueA[0][this.geneLevel[this.selectedHero][this.geneIndex] - 1], this.selectedHero);
                                break;
                            }
                            case 1: {
                                this.addBonus(-this.geneValueA[1][this.geneLevel[this.selectedHero][this.geneIndex] - 1], this.selectedHero);
                                break;
                            }
                            case 2: {
                                this.addSkillBonus(-this.geneValueA[2][this.geneLevel[this.selectedHero][this.geneIndex] - 1], this.selectedHero);
                            }
                        }
                        this.geneType[this.selectedHero][this.geneIndex] = this.skillIndex;
                        this.geneUnlocked[this.selectedHero][this.geneIndex] = true;
                        switch (this.skillIndex) {
                            case 0: {
                                this.addLevel(this.geneValueB[this.skillIndex][this.geneLevel[this.selectedHero][this.geneIndex] - 1], this.selectedHero);
                                break;
                            }
                            case 1: {
                                this.addBonus(this.geneValueB[this.skillIndex][this.geneLevel[this.selectedHero][this.geneIndex] - 1], this.selectedHero);
                                break;
                            }
                            case 2: {
                                this.addSkillBonus(this.geneValueB[this.skillIndex][this.geneLevel[this.selectedHero][this.geneIndex] - 1], this.selectedHero);
                            }
                        }
                        this.menuState = 3;
                        this.inSubMenu = false;
                        this.buyIndex = -1;
                    } else {
                        GameActions.addMessage("已有此基因", true);
                        this.menuState = 3;
                        this.buyIndex = -1;
                        this.inSubMenu = false;
                    }
                }
                GameState.clearBit();
                break;
            }
        }
    }

    /**
     * Adds cur items of the type, caps the count at 99 and rebuilds the owned list, so 95 plus 10
     * leaves 99. For type 6, Hero.addGold receives the full cur even when the cap cut the count.
     */
    public final void addItemCount(int type, int cur) {
        System.out.println("  type ----------------------- " + type + "  cur ================= " + cur);
        System.out.println("000   物品ID     ======== " + type + "  数量 === " + this.itemCounts[type]);
        this.itemCounts[type] += cur;
        System.out.println("111   物品ID     ======== " + type + "  数量 === " + this.itemCounts[type]);

        if (this.itemCounts[type] > 99){
            this.itemCounts[type] = 99;
        }
        
        System.out.println("222   物品ID     ======== " + type + "  数量 === " + this.itemCounts[type]);
        if (type == 6){
            Hero.addGold(cur);
        }
        this.rebuildOwnedItems();
    }

    /**
     * Clears screenVis1 and consumes pending input.
     */
    @Override
    public final void dispose() {
        for (int n = 0; n < this.screenVis1.length; ++n) {
            this.screenVis1[n] = false;
        }

        GameState.clearBit();
    }

    /**
     * Rebuilds ownedItemTypes as the types with a count above zero, in ascending type order. The
     * first pass sizes the array, so it is empty rather than null when nothing is owned. Owned
     * types 0..5 also fill their entry in healSlots or energySlots. Type 6 has no slot
     * entry.
     */
    public final void rebuildOwnedItems() {
        int slot = 0;
        int type;
        int owned = 0;
        for (type = 0; type < this.itemCounts.length; ++type) {
            if (this.itemCounts[type] <= 0) continue;
            ++owned;
        }

        this.ownedItemTypes = new int[owned];
        for (type = 0; type < this.itemCounts.length; ++type) {
            if (this.itemCounts[type] <= 0) continue;
            this.ownedItemTypes[slot] = type;
            if (this.ownedItemTypes[slot] < 3) {
                // The slot entry holds the type number itself. useItem() clears it back to 0 when
                // the count runs out.
                this.healSlots[this.ownedItemTypes[slot]] = this.ownedItemTypes[slot];
            } else if (this.ownedItemTypes[slot] >= 3 && this.ownedItemTypes[slot] < 6) {
                this.energySlots[this.ownedItemTypes[slot] - 3] = this.ownedItemTypes[slot];
            }
            ++slot;
        }

    }

    
}
