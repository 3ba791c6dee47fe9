/*
 * Runs the title and main-menu scene as a state machine held in `state`: a logo splash, a music
 * prompt, the main menu carousel, scrolling help and credits, and quit, load and restart
 * confirmations. `tick` reads held keys and moves between states, while `onPress` hit-tests
 * touches against anchor rectangles taken from sprite parts and reaches the same destinations.
 * `draw` only renders what the current state shows, except that the splash and scroll states also
 * advance their counters there. The constructor loads logos and builds the wrapped help and credit
 * text. `enter` must run before any menu state is drawn or touched, because it creates the sprites
 * and fills the rectangle arrays those states read.
 */
package app.menu;

import app.scene.Config;
import app.scene.GameMain;
import app.scene.GameState;
import app.scene.SceneView;
import audio.MidiPlayer;
import app.script.GameActions;
import app.sprite.AnchorPoint;
import app.sprite.Sprite;
import storage.RecordWriter;
import storage.SaveManager;
import app.util.GraphicsUtil;
import app.util.Point;
import app.util.RandomUtil;
import battle.Hero;

import cat.platform.j2me.MainLet;
import cat.platform.j2me.MyGameCanvas;

import com.nordanex.ShanZhaiActivity;
import com.qiyou.jsdbf_MM.R;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu implements SceneView {

    /**
     * Number of logo images actually loaded. `loadLogos` overwrites it, and the splash in `draw`
     * compares `logoIndex` against it to find the last logo.
     */
    private static int logoCount = 1;
    /**
     * Side margin in pixels. Both text builders subtract it twice from the design width to get the
     * wrap width, so a 480-wide screen wraps at 480 - 150 = 330 pixels.
     */
    public static int paddingX = 75;
    /**
     * Top and bottom margin used only to work out how many help rows fit on a page.
     */
    public static int paddingY = 50;
    /**
     * `frameCounter` runs from 0 up to this value before the logo changes, so each logo stays up
     * for 61 draw calls.
     */
    public static int frameDuration = 60;
    /**
     * Set as a side effect of `buildHelpLines`: the number of pages the wrapped help text fills,
     * rounded up.
     */
    public static int pageCount;
    public static String[] helpLines;
    public static String[] creditLines;
    public GameMain host;
    /**
     * Selection in the load prompt (state 35): 0 confirms, 1 cancels, clamped to that range in
     * `tick`.
     */
    private int loadChoice;
    /**
     * Selection in the new-game/load submenu (state 34): 0 is new game, 1 is load.
     */
    public int archiveChoice;
    Image backgroundImage;
    public boolean loaded = false;
    /**
     * While non-zero, the menu states in `tick` stop navigating and wait only for a confirm or
     * cancel of save deletion.
     */
    int inputState = 0;
    public Sprite mainSprite;
    public Sprite iconSprite;
    public Sprite bannerSprite;
    public Sprite fontSprite;
    public Sprite menuSprite;
    public Sprite uiSprite;
    public Sprite musicSprite;
    /**
     * Anchor rectangles from sprite parts, all filled in `enter`; index 1 of this one is the text
     * viewport for the help and credit scrolls.
     */
    public AnchorPoint[] layoutRects;
    public AnchorPoint[] titleRects;
    /**
     * Main carousel buttons; `onPress` maps hit indices 0 to 3 to new game, load, more options and
     * music toggle.
     */
    public AnchorPoint[] mainButtons;
    public AnchorPoint[] helpRects;
    public AnchorPoint[] quitRects;
    public AnchorPoint[] confirmRects;
    /**
     * Buttons of the state-34 submenu: new game, load, back.
     */
    public AnchorPoint[] saveRects;
    /**
     * Buttons of the state-38 options page: start, help, credits, back, music toggle.
     */
    public AnchorPoint[] endRects;
    /**
     * Latches true once the opening menu animation finishes and is never set back to false here.
     * Fire and touches on the carousel are ignored until then.
     */
    public boolean menuReady = false;
    public Image[] logoImages;
    int counter = 0;
    /**
     * Index of the logo on screen; earlier entries of `logoImages` are nulled as the splash moves
     * on.
     */
    public int logoIndex;
    public int frameCounter;
    /**
     * Index into `stateOrder` for the carousel item currently selected.
     */
    public int menuPosition = 0;
    /**
     * Left and right keys walk this list and wrap at both ends. For example, pressing left at
     * index 0 jumps to index 8, which is state 7.
     */
    int[] stateOrder = { 2, 3, 30, 31, 32, 4, 5, 6, 7 };
    /**
     * Music prompt choice in state 33: 0 turns music on, 1 turns it off.
     */
    public int musicChoice;
    public int state;
    public int restartChoice;
    /**
     * Screen y of the first help or credit line. It starts at mid-screen, drops by `scrollSpeed`
     * on every draw and is reset whenever a scroll screen is closed.
     */
    public int scrollY = GameState.designHeight >> 1;
    public int scrollSpeed = 2;
    public boolean running = true;
    /**
     * Bottom-left and bottom-right 70-pixel corner boxes given as corner coordinates. They are
     * built once, from the screen size at construction, and are hit-tested for the yes/no labels
     * of the music prompt.
     */
    int[][] hitRects = {
            {0,GameState.screenHeight - 70,70,GameState.screenHeight},
            {GameState.screenWidth - 70,GameState.screenHeight - 70,GameState.screenWidth,GameState.screenHeight}
    };
    /**
     * Only ever cleared, in `dispose`.
     */
    boolean[] pressed = new boolean[6];

    /**
     * Loads the logos before anything else so the splash (state 0) has images on its first draw.
     * It also rebuilds the shared static text arrays and `pageCount` on every construction.
     */
    public MainMenu(GameMain host) {
        this.host = host;
        this.loadLogos();
        helpLines = buildHelpLines(paddingX, paddingY, GameState.designWidth, GameState.designHeight);
        creditLines = buildCreditLines();
    }

    /**
     * Splits the '|'-separated help text into source lines and wraps each one to the padded width.
     * All pieces are kept in order in one flat array, and `pageCount` is set from that array's
     * length.
     */
    private static String[] buildHelpLines(int paddingX, int paddingY, int designWidth, int designHeight) {
        String[] lines = RandomUtil.split(
                "操作说明"+
                "|" + "触摸左右箭头控制人物移动；"+
                "|" + "触摸上箭头跳跃；"+
                "|" + "触摸攻击键触发攻击；"+
                "|" + "触摸切换键可切换武器；"+
                "|" + "触摸斜上箭头左上跳和右上跳；"+
                "|" + "触摸确定键确定；"+
                "|" + "触摸技能键释放对应武器特殊技能；"+
                "|" + "触摸切换键切换使用武器；"+
                "|" + "触摸变身键开启/关闭变身；"+
                "|" + "触摸手雷键投掷手雷;"+
                "|" + "连续触摸左、右箭头进行躲避操作  "+
                "|" + "当敌人头上出现攻击键图标时，"+
                "|" + "靠近敌人触摸攻击键可以触发QTE攻击，秒杀敌人。"+
                "|" + "BOSS不可以被QTE秒杀，但是会带来大量伤害。"+
                "|" + "隐藏操作说明（购买计费点后开启）："+
                "|" + "触摸攻击键攻击后，触摸向上箭头发动挑空；"+
                "|" + "触摸攻击键攻击后，触摸左、右箭头发动重击；"+
                "|" + "有一定几率击飞所有敌人；"+
                "|" + "所有武器连击追加终结爆发攻击。"+
                "|" + "触摸商城图标进入商城；"+
                "|" + "触摸系统图标进入系统菜单；"+
                "|", "|"
        );
        // A long source line becomes several consecutive entries here, so entries and source lines
        // do not match one to one.
        Vector lineVector = new Vector();
        for (int i = 0; i < lines.length; i++) {
            String[] wrapped = RandomUtil.wrapText(
                    GameState.smallFont,
                    lines[i],
                    designWidth - paddingX * 2
            );
            for (int j = 0; j < wrapped.length; j++) {
                lineVector.addElement(wrapped[j]);
            }
        }
        String[] result = new String[lineVector.size()];
        lineVector.copyInto(result);
        // Rows per page are the padded height minus one reserved row, divided by the row height.
        // With height 320, padding 50 and font height 20 this gives (320 - 100 - 20) / 20 = 10.
        // The result must be positive, since it is used as a divisor below.
        int visibleRows = (designHeight - paddingY * 2 - GameState.fontHeight) / GameState.fontHeight;
        // Ceiling division: 23 lines over 10 rows gives 2 full pages plus a remainder of 3, so
        // `pageCount` becomes 3.
        int total = result.length / visibleRows;
        if (result.length % visibleRows != 0) {
            total++;
        }
        pageCount = total;
        return result;
    }

    /**
     * Builds the credit lines the same way as the help lines but does not touch `pageCount`. The
     * game's name is read from the Android string resources through the `ShanZhaiActivity`
     * singleton, so that instance must already exist when this runs.
     */
    private static String[] buildCreditLines() {
        StringBuffer sb = new StringBuffer();
        sb.append("游戏名称：");
        sb.append(ShanZhaiActivity.getInstance().getString(R.string.app_name));
        sb.append("|版本号：V1.0");
        sb.append("|游戏类型：动作冒险类");
        sb.append("|公司名称：示例工作室");
        sb.append("|客服电话：000-00000000");
        sb.append("|免责声明：本游戏的版权归示例工作室所有，");
        sb.append("|游戏中的文字、图片等内容均为游戏版权所有者的个");
        sb.append("|人态度或立场，移动MM对此不承担任何法律责任。");
        sb.append("|");
        String[] lines = RandomUtil.split(sb.toString(), "|");
        Vector lineVector = new Vector();
        for (int i = 0; i < lines.length; i++) {
            String[] wrapped = RandomUtil.wrapText(
                    GameState.smallFont,
                    lines[i],
                    GameState.designWidth - paddingX * 2
            );
            for (int j = 0; j < wrapped.length; j++) {
                lineVector.addElement(wrapped[j]);
            }
        }
        String[] result = new String[lineVector.size()];
        lineVector.copyInto(result);
        return result;
    }

    /**
     * Tries logo_0 to logo_2 in order, and any IOException counts as a missing image. A missing
     * first image sets `state` to 0 and the scan goes on. A missing later image stops the scan, so
     * if logo_1 is missing, logo_2 is never tried. If only logo_0 and logo_1 exist, `logoCount`
     * becomes 2.
     */
    private void loadLogos() {
        Vector list = new Vector();
        for (int i = 0; i < 3; i++) {
            Image img = null;
            try {
                img = Image.createImage("/n97/logo_" + i + ".png");
            } catch (IOException e) {
                img = null;
            }
            if (img == null) {
                if (i == 0) {
                    this.state = 0;
                } else {
                    break;
                }
            } else {
                list.addElement(img);
            }
        }
        // The array is sized to exactly the images found, so `logoIndex` never needs to skip
        // holes.
        logoCount = list.size();
        this.logoImages = new Image[logoCount];
        list.copyInto(this.logoImages);
        list.removeAllElements();
    }

    /**
     * Called on each entry to the scene. It reloads the logos so the splash can run again, then
     * creates the sprites. Several fields load the same sprite resource as separate instances, so
     * that `musicSprite` can play an animation while `menuSprite` draws static parts. It also
     * installs a UI sprite and a hero sprite on the current map.
     */
    @Override
    public final void enter() {
        this.loadLogos();
        this.mainSprite = new Sprite("/n97/rpg/sprite/UI");
        this.musicSprite = new Sprite("/n97/rpg/sprite/zhucaidan");
        this.menuSprite = new Sprite("/n97/rpg/sprite/zhucaidan");
        this.iconSprite = new Sprite("/n97/rpg/sprite/zhucaidan");
        this.bannerSprite = new Sprite("/n97/rpg/sprite/zhucaidan");
        this.uiSprite = new Sprite("/n97/rpg/sprite/UI_XNJP");
        this.fontSprite = new Sprite("/n97/rpg/sprite/UI");
        // These two sprites belong to the current map, not to this menu, and `leave` does not
        // release them.
        this.host.gameState.currentMap.uiSprite = new Sprite("/n97/rpg/sprite/UI");
        this.host.gameState.currentMap.heroSprite = new Sprite("/n97/rpg/sprite/HERO_DAO");
        // Each `getPart(n).getAnchors()` call takes the hit and layout rectangles out of one
        // sprite part. `onPress` and `drawCenteredText` treat those rectangles as offsets from the
        // screen centre.
        this.layoutRects = this.mainSprite.getPart(139).getAnchors();
        this.titleRects = this.uiSprite.getPart(37).getAnchors();
        this.mainButtons = this.menuSprite.getPart(14).getAnchors();
        this.saveRects = this.menuSprite.getPart(11).getAnchors();
        this.endRects = this.menuSprite.getPart(32).getAnchors();
        this.titleRects = this.uiSprite.getPart(37).getAnchors();
        this.helpRects = this.uiSprite.getPart(143).getAnchors();
        this.quitRects = this.uiSprite.getPart(144).getAnchors();
        this.confirmRects = this.uiSprite.getPart(131).getAnchors();
    }

    @Override
    public final void draw(Graphics g) {
        // Each case draws one state. State 0 and the scroll states (10 and 11) also advance their
        // own timing here, so how fast they move depends on how often `draw` is called.
        switch (this.state) {
            case 0:
                // `logoImages` is null after the splash finishes or after `leave`, so drawing
                // state 0 again reloads the images.
                if (this.logoImages == null) {
                    this.loadLogos();
                }
                // The colour is set only for logo indices 0 and 1. Index 2 fills with whatever
                // colour was set last.
                switch (this.logoIndex) {
                    case 0:
                        g.setColor(16777215);
                        break;
                    case 1:
                        g.setColor(16777215);
                        break;
                }
                g.fillRect(0, 0, GameState.designWidth, GameState.designHeight);
                // Anchor 3 is HCENTER | VCENTER, which centres the logo on the screen.
                g.drawImage(this.logoImages[this.logoIndex], GameState.designWidth >> 1,
                        GameState.designHeight >> 1, 3);
                // When the counter passes `frameDuration`, the current image is dropped and the
                // next logo shown. After the last logo the whole array is dropped and the scene
                // moves to the music prompt, state 14.
                if (this.frameCounter < frameDuration) {
                    this.frameCounter++;
                } else {
                    this.frameCounter = 0;
                    if (this.logoIndex < logoCount - 1) {
                        this.logoImages[this.logoIndex] = null;
                        this.logoIndex++;
                    } else {
                        this.logoImages = null;
                        this.state = 14;
                    }
                }
                break;
            // All carousel item states share one background and button drawing; the selected item
            // is not drawn differently here.
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                drawMenuBackground(g);
                break;
            case 10:
                this.uiSprite.getPart(143).draw(g, GameState.designWidth >> 1, GameState.designHeight >> 1);
                // The text moves up by `scrollSpeed` pixels each frame. Once the whole block is
                // above the top (for example below -480 for 30 lines of 16 pixels), it restarts at
                // the bottom edge of the viewport.
                this.scrollY -= this.scrollSpeed;
                if (this.scrollY < -GameState.fontHeight * helpLines.length) {
                    this.scrollY = (GameState.designHeight >> 1) + this.layoutRects[1].y + this.layoutRects[1].height;
                }
                g.setColor(16777215);
                // The clip limits drawing to the viewport rectangle from `layoutRects[1]`, moved
                // 20 pixels left for help text only.
                g.setClip((GameState.designWidth >> 1) + this.layoutRects[1].x - 20, (GameState.designHeight >> 1) + this.layoutRects[1].y, GameState.designWidth, this.layoutRects[1].height);
                int scrollOffset = this.scrollY;
                for (int i = 0; i < helpLines.length; i++) {
                    // Only lines whose y is strictly between 0 and one row above the bottom are
                    // drawn. Lines above the top are skipped but still advance the offset, and the
                    // first line past the bottom ends the loop.
                    if (scrollOffset > 0 && scrollOffset < GameState.designHeight - GameState.fontHeight) {
                        g.drawString(helpLines[i], (GameState.designWidth >> 1) + this.layoutRects[1].x - 20, scrollOffset,
                                20);
                    } else if (scrollOffset > GameState.designHeight - GameState.fontHeight) {
                        break;
                    }
                    scrollOffset += GameState.fontHeight;
                }
                // Restores the full-screen clip so that later drawing in the same frame is not cut
                // off.
                g.setClip(0, 0, GameState.designWidth, GameState.designHeight);
                break;
            // Same scroll as the help screen, but for `creditLines` and without the 20-pixel left
            // shift.
            case 11:
                this.uiSprite.getPart(144).draw(g, GameState.designWidth >> 1, GameState.designHeight >> 1);
                this.scrollY -= this.scrollSpeed;
                if (this.scrollY < -GameState.fontHeight * creditLines.length) {
                    this.scrollY = (GameState.designHeight >> 1) + this.layoutRects[1].y + this.layoutRects[1].height;
                }
                g.setColor(16777215);
                g.setClip((GameState.designWidth >> 1) + this.layoutRects[1].x, (GameState.designHeight >> 1) + this.layoutRects[1].y, GameState.designWidth, this.layoutRects[1].height);
                int scrolled = this.scrollY;
                for (int i = 0; i < creditLines.length; i++) {
                    if (scrolled > 0 && scrolled < GameState.designHeight - GameState.fontHeight) {
                        g.drawString(creditLines[i], (GameState.designWidth >> 1) + this.layoutRects[1].x,
                                scrolled, 20);
                    } else if (scrolled > GameState.designHeight - GameState.fontHeight) {
                        break;
                    }
                    scrolled += GameState.fontHeight;
                }
                g.setClip(0, 0, GameState.designWidth, GameState.designHeight);
                break;
            case 12:
                this.uiSprite.getPart(144).draw(g, GameState.designWidth >> 1, GameState.designHeight >> 1);
                g.setColor(16777215);
                // Anchor 33 is HCENTER | BOTTOM, so the question sits just above the screen
                // centre.
                g.drawString("是否退出游戏？", GameState.designWidth >> 1, GameState.designHeight >> 1, 33);
                break;
            case 13:
                g.setColor(-16777216);
                g.fillRect(0, 0, GameState.designWidth, GameState.designHeight);
                g.setColor(-1);
                GraphicsUtil.drawText(g, "游戏结束！", GameState.designWidth >> 1, GameState.designHeight >> 1, 33);
                // Anchors 36 (LEFT | BOTTOM) and 40 (RIGHT | BOTTOM) put the soft-key labels in
                // the bottom corners. `tick` pairs them with the left and right soft keys.
                GraphicsUtil.drawText(g, "返回菜单", 0, GameState.designHeight, 36);
                GraphicsUtil.drawText(g, "退出游戏", GameState.designWidth, GameState.designHeight, 40);
                break;
            case 14:
                g.setColor(0);
                g.fillRect(0, 0, GameState.designWidth, GameState.designHeight);
                // These three labels are drawn through the shared canvas graphics
                // `MyGameCanvas.s_g` rather than the `g` passed in. The yes/no labels land in the
                // two corners that `hitRects` tests.
                RandomUtil.drawText(MyGameCanvas.s_g, "是否开启音乐？", GameState.designWidth >> 1, GameState.designHeight >> 1, 65);
                g.setColor(16711680);
                // `+` binds tighter than `>>`, so the y is (designHeight + 50) / 2, which is 25
                // pixels below centre. For a height of 320 that is 185.
                g.drawString("(关闭音乐可以让游戏更顺畅)", GameState.designWidth >> 1, GameState.designHeight + 50 >> 1, 65);
                RandomUtil.drawText(MyGameCanvas.s_g, "是", 0, GameState.designHeight, 36);
                RandomUtil.drawText(MyGameCanvas.s_g, "否", GameState.designWidth, GameState.designHeight, 40);
                break;
            // The same game-over screen as state 13, with sprite part 37 drawn over it.
            case 16:
                g.setColor(-16777216);
                g.fillRect(0, 0, GameState.designWidth, GameState.designHeight);
                g.setColor(-1);
                GraphicsUtil.drawText(g, "游戏结束", GameState.designWidth / 2, GameState.designHeight / 2, 33);
                GraphicsUtil.drawText(g, "返回菜单", 0, GameState.designHeight, 36);
                GraphicsUtil.drawText(g, "退出游戏", GameState.designWidth, GameState.designHeight, 40);
                // 游戏结束效果
                this.uiSprite.getPart(37).draw(g, GameState.designWidth / 2, GameState.designHeight / 2);
                break;
            // A two-line confirmation plus soft-key labels; `tick` opens the external page or
            // returns to state 21.
            case 22:
            case 23:
                g.setColor(16777215);
                g.drawString("你确定要退出游戏并", GameState.designWidth / 2, 60, 17);
                g.drawString("访问 QQ 游戏中心？", GameState.designWidth / 2, 90, 17);
                g.drawString("确定", 0, GameState.designHeight, 36);
                g.drawString("返回", GameState.designWidth, GameState.designHeight, 40);
                break;
            case 30:
            case 31:
            case 32:
                drawMenuBackground(g);
                break;
            // Music dialog over the live menu background; the question is fitted into the dialog's
            // text rectangle.
            case 33:
                drawMenuBackground(g);
                this.uiSprite.getPart(131).draw(g, GameState.designWidth >> 1, GameState.designHeight >> 1);
                drawCenteredText(g, "是否开启音乐", this.confirmRects[0]);
                break;
            // New-game/load submenu, drawn over the menu backdrop part 31.
            case 34:
                this.menuSprite.getPart(31).draw(g, GameState.designWidth >> 1, GameState.designHeight >> 1);
                this.menuSprite.getPart(11).draw(g, GameState.designWidth >> 1, GameState.designHeight >> 1);
                break;
            case 35:
                this.menuSprite.getPart(31).draw(g, GameState.designWidth / 2, GameState.designHeight / 2);
                this.menuSprite.getPart(30).draw(g, GameState.designWidth / 2, GameState.designHeight / 2);
                this.uiSprite.getPart(131).draw(g, GameState.designWidth >> 1, GameState.designHeight >> 1);
                drawCenteredText(g, "是否读档", this.confirmRects[0]);
                break;
            case 36:
                this.menuSprite.getPart(31).draw(g, GameState.designWidth / 2, GameState.designHeight / 2);
                this.menuSprite.getPart(30).draw(g, GameState.designWidth / 2, GameState.designHeight / 2);
                this.uiSprite.getPart(131).draw(g, GameState.designWidth >> 1, GameState.designHeight >> 1);
                drawCenteredText(g, "重新开始游戏会删除存档", this.confirmRects[0]);
                break;
            // The options page. Part 33 or 34 shows the music toggle, read from
            // `GameState.useCache`, which this class treats as the music-on flag.
            case 38:
                this.menuSprite.getPart(31).draw(g, GameState.designWidth / 2, GameState.designHeight / 2);
                this.menuSprite.getPart(30).draw(g, GameState.designWidth / 2, GameState.designHeight / 2);
                this.menuSprite.getPart(32).draw(g, GameState.designWidth / 2, GameState.designHeight / 2);
                if (GameState.useCache) {
                    this.menuSprite.getPart(33).draw(g, GameState.designWidth / 2, GameState.designHeight / 2);
                    break;
                }
                this.menuSprite.getPart(34).draw(g, GameState.designWidth / 2, GameState.designHeight / 2);
                break;
            default:
                break;
        }
    }

    /**
     * Releases and nulls six of the sprites created in `enter` and drops the logos. `uiSprite`
     * stays referenced, so states that draw from it still have a sprite. `drawMenuBackground`
     * recreates the menu and music sprites on demand, but the other menu states need `enter` to
     * run again.
     */
    @Override
    public final void leave() {
        this.logoImages = null;
        if (this.mainSprite != null) {
            this.mainSprite.release();
            this.mainSprite = null;
        }
        if (this.iconSprite != null) {
            this.iconSprite.release();
            this.iconSprite = null;
        }
        if (this.bannerSprite != null) {
            this.bannerSprite.release();
            this.bannerSprite = null;
        }
        if (this.fontSprite != null) {
            this.fontSprite.release();
            this.fontSprite = null;
        }
        if (this.menuSprite != null) {
            this.menuSprite.release();
            this.menuSprite = null;
        }
        if (this.musicSprite != null) {
            this.musicSprite.release();
            this.musicSprite = null;
        }
        this.host.worldMapState.leave();
        this.backgroundImage = null;
    }

    /**
     * Resets every touch flag and clears the shared key bits.
     */
    @Override
    public final void dispose() {
        for (int i = 0; i < this.pressed.length; i++) {
            this.pressed[i] = false;
        }
        GameState.clearBit();
    }

    /**
     * The menu writes nothing into a save; `loadState` likewise reads nothing.
     */
    @Override
    public final void saveState(RecordWriter writer) {
    }

    /**
     * Touches are handled only while `GameState.hasSave` is false. When handled, they lead to the
     * same states and actions as the key path in `tick`.
     */
    @Override
    public final void onPress(int x, int y) {
        Point p = new Point(x, y);
        if (!GameState.hasSave) {
            switch (this.state) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 13:
                case 16:
                case 30:
                case 31:
                case 32:
                    if (this.menuReady) {
                        // `hitIndex` picks the button under the touch. Any index outside 0 to 3,
                        // including a miss, falls to the default and does nothing.
                        switch (RandomUtil.hitIndex(p, this.mainButtons)) {
                            case 0:
                                // If save slot 0 exists, the restart confirmation (36) comes
                                // first, because starting over deletes it. Otherwise a new game
                                // starts at once through `exitToMenu`.
                                if (GameState.hasRecordStore(GameState.recordPrefix + 0)) {
                                    this.state = 36;
                                } else {
                                    this.exitToMenu();
                                }
                                break;
                            case 1:
                                // Loading opens the confirmation only when slot 0 exists;
                                // otherwise a "no save" message is queued.
                                if (GameState.hasRecordStore(GameState.recordPrefix + 0)) {
                                    this.state = 35;
                                } else {
                                    GameActions.addMessage("没有存档", true);
                                }
                                break;
                            case 2:
                                this.state = 38;
                                break;
                            case 3:
                                // Flips the music flag and starts or stops playback so sound
                                // matches the icon drawn in `drawMenuBackground`.
                                GameState.useCache = !GameState.useCache;
                                if (GameState.useCache) {
                                    MidiPlayer.enableLooping();
                                    this.host.playMusic();
                                } else {
                                    this.host.stopMusic();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 10:
                    // Closing help by touch goes to the options page (38), while the key path
                    // returns to carousel state 5. Both reset the scroll so the next opening
                    // starts at mid-screen.
                    if (RandomUtil.contains(p, this.helpRects[0])) {
                        this.state = 38;
                        this.scrollY = GameState.designHeight >> 1;
                        this.scrollSpeed = 2;
                    }
                    break;
                case 11:
                    if (RandomUtil.contains(p, this.helpRects[0])) {
                        this.state = 38;
                        this.scrollY = GameState.designHeight >> 1;
                        this.scrollSpeed = 2;
                    }
                    break;
                case 12:
                    // `quitRects[0]` exits the game; `quitRects[1]` goes back to the quit item on
                    // the carousel.
                    if (RandomUtil.contains(p, this.quitRects[0])) {
                        GameMain.instance.exitGame();
                    } else if (RandomUtil.contains(p, this.quitRects[1])) {
                        this.state = 7;
                    }
                    break;
                case 14:
                    // Corner touches become key codes -6 (left) and -7 (right) on the host. The
                    // key-driven state 14 branch in `tick` then makes the choice, so touch and
                    // keys share one path.
                    if (RandomUtil.contains(p, this.hitRects[0])) {
                        this.host.onKeyPressed(-6);
                    }
                    if (RandomUtil.contains(p, this.hitRects[1])) {
                        this.host.onKeyPressed(-7);
                    }
                    break;
                case 33:
                    // `confirmRects[1]` is yes and `confirmRects[2]` is no. Either answer sets the
                    // music flag and returns to the music item, state 4.
                    if (RandomUtil.contains(p, this.confirmRects[1])) {
                        GameState.useCache = true;
                        MidiPlayer.enableLooping();
                        this.host.playMusic();
                        this.state = 4;
                    } else if (RandomUtil.contains(p, this.confirmRects[2])) {
                        GameState.useCache = false;
                        this.host.stopMusic();
                        this.state = 4;
                    }
                    break;
                case 34:
                    // Same three choices as the key path for state 34, tested one rectangle at a
                    // time in order: new game, load, back.
                    if (RandomUtil.contains(p, this.saveRects[0])) {
                        if (GameState.hasRecordStore(GameState.recordPrefix + 0)) {
                            this.state = 36;
                        } else {
                            this.exitToMenu();
                        }
                    } else if (RandomUtil.contains(p, this.saveRects[1])) {
                        if (GameState.hasRecordStore(GameState.recordPrefix + 0)) {
                            this.state = 35;
                        } else {
                            GameActions.addMessage("没有存档", true);
                        }
                    } else if (RandomUtil.contains(p, this.saveRects[2])) {
                        this.state = 2;
                    }
                    break;
                case 35:
                    if (RandomUtil.contains(p, this.confirmRects[1])) {
                        // Same sequence as confirming in state 35 via keys. An existing
                        // `smsChannel` store is loaded and the game saved before slot 0 is loaded,
                        // and music restarts only when the flag is on.
                        if (GameState.hasRecordStore(GameState.smsChannel)) {
                            GameMain.loadGame();
                        }
                        GameMain.saveGame();
                        GameActions.loadGame(0);
                        if (GameState.useCache) {
                            MidiPlayer.enableLooping();
                            this.host.playMusic();
                        }
                    } else if (RandomUtil.contains(p, this.confirmRects[2])) {
                        this.state = 2;
                    }
                    break;
                case 36:
                    if (RandomUtil.contains(p, this.confirmRects[1])) {
                        // After the save is deleted, only the first entry of `unlocked` stays
                        // true. This is written back with `saveGame` before the new game starts.
                        SaveManager.deleteSave();
                        GameState.unlocked[0] = true;
                        for (int i = 1; i < GameState.unlocked.length; i++) {
                            GameState.unlocked[i] = false;
                        }
                        GameMain.saveGame();
                        this.exitToMenu();
                    } else if (RandomUtil.contains(p, this.confirmRects[2])) {
                        this.state = 2;
                    }
                    break;
                case 38:
                    // Options page hits: 0 saves and switches the host to the world map, 1 opens
                    // help, 2 opens credits, 3 returns to the carousel, 4 toggles music.
                    switch (RandomUtil.hitIndex(p, this.endRects)) {
                        case 0:
                            if (GameState.hasRecordStore(GameState.smsChannel)) {
                                GameMain.loadGame();
                            }
                            GameMain.saveGame();
                            this.host.setGameState(this.host.worldMapState, -1, true, true, false);
                            break;
                        case 1:
                            this.state = 10;
                            break;
                        case 2:
                            this.state = 11;
                            break;
                        case 3:
                            this.state = 2;
                            break;
                        case 4:
                            GameState.useCache = !GameState.useCache;
                            if (GameState.useCache) {
                                MidiPlayer.enableLooping();
                                this.host.playMusic();
                            } else {
                                this.host.stopMusic();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * `rect` is taken as an offset from the screen centre. Text wider than the rectangle is
     * wrapped and drawn from its top-left in 20-pixel rows. A single line is centred on both axes:
     * for a 200-wide rectangle and 120-pixel text, x moves in by 40. Anchor 0 is treated as TOP |
     * LEFT.
     */
    private static void drawCenteredText(Graphics g, String text, AnchorPoint rect) {
        String[] lines = RandomUtil.wrapText(GameState.smallFont, text, rect.width);
        if (lines.length > 1) {
            for (int i = 0; i < lines.length; i++) {
                g.drawString(lines[i], rect.x + GameState.designWidth / 2, rect.y + GameState.designHeight / 2 + i * 20, 0);
            }
        } else {
            g.drawString(lines[0],
                    rect.x + GameState.designWidth / 2 + (rect.width - GameState.smallFont.stringWidth(text)) / 2,
                    rect.y + GameState.designHeight / 2 + (rect.height - GameState.smallFont.getHeight()) / 2,
                    0);
        }
    }

    @Override
    public final void loadState(DataInputStream stream) {
    }

    /**
     * Handles held keys for the current state. `GameState.clearBit` runs after every branch,
     * including states with no case here.
     */
    @Override
    public final void tick() {
        switch (this.state) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 30:
            case 31:
            case 32:
                // Navigation is possible only when no save-deletion prompt is pending.
                if (this.inputState == 0) {
                    if (GameState.isLeftHeld()) {
                        // Moves left through `stateOrder`, wrapping from the first item to the
                        // last, and makes that item's state current.
                        this.menuPosition--;
                        if (this.menuPosition < 0) {
                            this.menuPosition = stateOrder.length - 1;
                        }
                        this.state = stateOrder[this.menuPosition];
                    } else if (GameState.isRightHeld()) {
                        this.menuPosition++;
                        if (this.menuPosition > stateOrder.length - 1) {
                            this.menuPosition = 0;
                        }
                        this.state = stateOrder[this.menuPosition];
                    } else if (GameState.isFireOrLeftSoftHeld() && this.menuReady) {
                        // Maps the selected item to its action. States 30 to 32 have no case, so
                        // fire on them does nothing.
                        switch (this.state) {
                            case 2:
                                this.state = 34;
                                break;
                            case 3:
                                // Loads the `smsChannel` store if it exists, saves, then switches
                                // the host to the world map scene.
                                if (GameState.hasRecordStore(GameState.smsChannel)) {
                                    GameMain.loadGame();
                                }
                                GameMain.saveGame();
                                this.host.setGameState(this.host.worldMapState, -1, true, true, false);
                                break;
                            case 4:
                                this.state = 33;
                                break;
                            case 5:
                                this.state = 10;
                                break;
                            case 6:
                                this.state = 11;
                                break;
                            case 7:
                                this.state = 12;
                                break;
                            case 21:
                                this.state = 22;
                                break;
                        }
                    }
                } else {
                    // While inputState is non-zero, menu navigation is suspended. Confirm deletes
                    // the save, starts play and resets data; isRightSoftHeld only clears the flag.
                    if (GameState.isFireOrLeftSoftHeld()) {
                        // Order matters here. The save is deleted before `exitToMenu` starts play,
                        // and the slots are reloaded afterwards; `inputState` is cleared last so
                        // navigation resumes.
                        SaveManager.deleteSave();
                        this.exitToMenu();
                        GameState.loadSlots();
                        this.inputState = 0;
                        break;
                    }
                    if (GameState.isRightSoftHeld()) {
                        this.inputState = 0;
                    }
                }
                break;
            case 10:
                // Either soft key closes the scroll, returns to the matching carousel item and
                // resets the scroll position and speed.
                if (GameState.isFireOrLeftSoftHeld() || GameState.isRightSoftHeld()) {
                    this.state = 5;
                    this.scrollY = GameState.designHeight >> 1;
                    this.scrollSpeed = 2;
                }
                break;
            case 11:
                if (GameState.isFireOrLeftSoftHeld() || GameState.isRightSoftHeld()) {
                    this.state = 6;
                    this.scrollY = GameState.designHeight >> 1;
                    this.scrollSpeed = 2;
                }
                break;
            case 13:
                // Left soft or fire returns to the carousel; right soft exits.
                if (GameState.isFireOrLeftSoftHeld()) {
                    this.state = 2;
                } else if (GameState.isRightSoftHeld()) {
                    GameMain.instance.exitGame();
                }
                break;
            case 14:
                // The first choice after the splash. It sets the music flag, starts or stops
                // playback, initialises game data and moves to carousel state 2.
                if (GameState.isFireOrLeftSoftHeld()) {
                    GameState.useCache = true;
                    MidiPlayer.enableLooping();
                    this.host.playMusic();
                    GameState.initData();
                    for (int i = 0; i < GameState.recordSlots; i++) {
                        this.state = 2;
                    }
                } else if (GameState.isRightSoftHeld()) {
                    GameState.useCache = false;
                    this.host.stopMusic();
                    GameState.initData();
                    for (int i = 0; i < GameState.recordSlots; i++) {
                        this.state = 2;
                    }
                }
                break;
            case 16:
                if (GameState.isFireOrLeftSoftHeld()) {
                    this.state = 2;
                } else if (GameState.isRightSoftHeld()) {
                    GameMain.instance.exitGame();
                }
                break;
            case 20:
                // A one-tick state: it returns to the carousel and, if music is on, selects
                // "1.mid" before playback starts.
                this.state = 2;
                if (GameState.useCache) {
                    MidiPlayer.enableLooping();
                    GameState.currentSound = "1.mid";
                    this.host.playMusic();
                } else {
                    this.host.stopMusic();
                }
                break;
            case 22:
            case 23:
                // Left soft stops the music, asks the platform to open an external page, then
                // exits. If the platform throws `ConnectionNotFoundException`, the trace is
                // printed and the scene stays in this state.
                if (GameState.isLeftSoftHeld()) {
                    try {
                        this.host.stopMusic();
                        MainLet.instance.platformRequest("http://portal.example/gamecms/go/jpgd");
                        GameMain.instance.exitGame();
                    } catch (ConnectionNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (GameState.isRightSoftHeld()) {
                    this.state = 21;
                }
                break;
            case 33:
                // Left and right move the choice but clamp it to 0 or 1 rather than wrapping.
                if (GameState.isRightHeld()) {
                    this.musicChoice++;
                    if (this.musicChoice > 1) {
                        this.musicChoice = 1;
                    }
                } else if (GameState.isLeftHeld()) {
                    this.musicChoice--;
                    if (this.musicChoice < 0) {
                        this.musicChoice = 0;
                    }
                } else if (GameState.isFireOrLeftSoftHeld()) {
                    // After either answer the choice goes back to 0, so the next prompt starts on
                    // "on". Right soft leaves the setting unchanged.
                    if (this.musicChoice == 0) {
                        GameState.useCache = true;
                        MidiPlayer.enableLooping();
                        this.host.playMusic();
                        this.musicChoice = 0;
                        this.state = 4;
                    } else {
                        GameState.useCache = false;
                        this.host.stopMusic();
                        this.musicChoice = 0;
                        this.state = 4;
                    }
                } else if (GameState.isRightSoftHeld()) {
                    this.state = 4;
                }
                break;
            case 34:
                // Down is read with `isDownCurrent` and up with `isUpHeld`, and the choice is
                // clamped to 0 or 1.
                if (GameState.isDownCurrent()) {
                    this.archiveChoice++;
                    if (this.archiveChoice > 1) {
                        this.archiveChoice = 1;
                    }
                } else if (GameState.isUpHeld()) {
                    this.archiveChoice--;
                    if (this.archiveChoice < 0) {
                        this.archiveChoice = 0;
                    }
                } else if (GameState.isFireOrLeftSoftHeld()) {
                    // Choice 0 behaves like touching new game; choice 1 behaves like touching
                    // load.
                    if (this.archiveChoice == 0) {
                        if (GameState.hasRecordStore(GameState.recordPrefix + 0)) {
                            this.state = 36;
                        } else {
                            this.exitToMenu();
                        }
                    } else if (GameState.hasRecordStore(GameState.recordPrefix + 0)) {
                        this.state = 35;
                    } else {
                        GameActions.addMessage("没有存档", true);
                    }
                } else if (GameState.isRightSoftHeld()) {
                    this.state = 2;
                }
                break;
            case 35:
                if (GameState.isRightHeld()) {
                    this.loadChoice++;
                    if (this.loadChoice > 1) {
                        this.loadChoice = 1;
                    }
                } else if (GameState.isLeftHeld()) {
                    this.loadChoice--;
                    if (this.loadChoice < 0) {
                        this.loadChoice = 0;
                    }
                } else if (GameState.isFireOrLeftSoftHeld()) {
                    // Choice 0 runs the same load sequence as the touch path; choice 1 or right
                    // soft returns to the carousel.
                    if (this.loadChoice == 0) {
                        if (GameState.hasRecordStore(GameState.smsChannel)) {
                            GameMain.loadGame();
                        }
                        GameMain.saveGame();
                        GameActions.loadGame(0);
                        if (GameState.useCache) {
                            MidiPlayer.enableLooping();
                            this.host.playMusic();
                        }
                    } else {
                        this.state = 2;
                    }
                } else if (GameState.isRightSoftHeld()) {
                    this.state = 2;
                }
                break;
            case 36:
                if (GameState.isRightHeld()) {
                    this.restartChoice++;
                    if (this.restartChoice > 1) {
                        this.restartChoice = 1;
                    }
                } else if (GameState.isLeftHeld()) {
                    this.restartChoice--;
                    if (this.restartChoice < 0) {
                        this.restartChoice = 0;
                    }
                } else if (GameState.isFireOrLeftSoftHeld()) {
                    // Confirming deletes the save and starts a new game. Cancelling returns to the
                    // state-34 submenu, not the carousel.
                    if (this.restartChoice == 0) {
                        SaveManager.deleteSave();
                        this.exitToMenu();
                    } else {
                        this.state = 34;
                    }
                } else if (GameState.isRightSoftHeld()) {
                    this.state = 34;
                }
                break;
        }
        GameState.clearBit();
    }

    /**
     * Recreates the menu and music sprites if `leave` nulled them, so the carousel can be drawn
     * without another `enter`. The buttons and the music icon appear only after `musicSprite`
     * reports its animation finished.
     */
    private void drawMenuBackground(Graphics g) {
        if (this.menuSprite == null) {
            this.menuSprite = new Sprite("/n97/rpg/sprite/zhucaidan");
        }
        if (this.musicSprite == null) {
            this.musicSprite = new Sprite("/n97/rpg/sprite/zhucaidan");
        }
        this.menuSprite.getPart(31).draw(g, GameState.designWidth / 2, GameState.designHeight / 2);
        this.musicSprite.play(13, 1);
        this.musicSprite.draw(g, GameState.designWidth >> 1, GameState.designHeight >> 1);
        if (this.musicSprite.isFinished()) {
            this.menuReady = true;
        }
        if (this.menuReady) {
            this.menuSprite.getPart(14).draw(g, GameState.designWidth / 2, GameState.designHeight / 2);
            if (GameState.useCache) {
                this.menuSprite.getPart(33).draw(g, GameState.designWidth / 2, GameState.designHeight / 2);
            } else {
                this.menuSprite.getPart(34).draw(g, GameState.designWidth / 2, GameState.designHeight / 2);
            }
        }
    }

    /**
     * Releases the menu's sprites first, then resets the weapon index, maps and hero stats. It
     * loads the `smsChannel` store if present, saves, releases the hero and runs the default
     * script, which starts play.
     */
    public final void exitToMenu() {
        this.leave();
        Hero.weaponIndex = 0;
        this.host.gameState.initMaps();
        GameState.hero.resetStats();
        if (GameState.hasRecordStore(GameState.smsChannel)) {
            GameMain.loadGame();
        }
        GameMain.saveGame();
        GameState.hero.release();
        System.out.println(Config.info);
        this.host.gameState.runDefaultScript();
    }

    /**
     * Drags are ignored on every menu screen.
     */
    @Override
    public final void onDrag(int x, int y) {
    }
}
