/*
 * A level-select world map. It draws a map image with the unlocked regions overlaid, a marker on
 * the selected region, that region's name and a description that scrolls inside a box. Left and
 * right keys or touch hotspots change the selected region. Fire reloads or resets the save state
 * and moves the game to that region's starting map. The constructor calls enter, which loads the
 * sprites and the hotspot anchors that draw and onPress rely on. leave releases the three map
 * sprites, and the next enter recreates them. The unlocked flags, the touch-lock flag and the
 * main-menu state are all shared through GameState and GameMain.
 */
package app.ui;

import app.scene.GameMain;
import app.scene.GameState;
import app.scene.SceneView;
import app.util.Point;
import app.util.RandomUtil;
import app.script.GameActions;
import app.sprite.AnchorPoint;
import app.sprite.Sprite;
import battle.Hero;
import storage.RecordWriter;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class WorldMap implements SceneView {
    public static int visibleCount = 5;
    public static int lineSpacing = 25;
    public Sprite mapSprite;
    public Sprite playerSprite;
    public Sprite cursorSprite;
    public Sprite uiSprite;
    /**
     * draw and tick act only when this is 0.
     */
    public int mode;
    public GameMain mainCanvas;
    /**
     * Selected region, 0 to 5: an index into both text arrays, the number of the map part drawn on
     * top, and, plus 6, the hotspot where the marker is placed.
     */
    public int selected;
    public AnchorPoint[] buttonFrames;
    public AnchorPoint[] hotspots;
    public String[] locationNames;
    public String[] descriptions;
    boolean[] flags = new boolean[4];
    public int lastIndex;
    /**
     * Countdown in draw before the description starts scrolling; every selection change resets it
     * to 20.
     */
    public int scrollDelay = 20;
    /**
     * Estimated line count, computed as the description's pixel width divided by 240, plus 1; for
     * example, a width of 500 gives 500/240+1 = 3.
     */
    public int lineCount;
    /**
     * Pixel offset added to the y of every description line; it goes negative as the text scrolls
     * up.
     */
    public int textOffset;

    public WorldMap(GameMain mainCanvas) {
        // Index i here matches descriptions[i] and map part i.
        this.locationNames = new String[]{"费罗城世贸金融街", "城市中心街", "地铁站", "贫民区", "工业废墟", "军事开发区"};
        // The trailing spaces count toward stringWidth, so they raise the lineCount estimate for
        // these texts.
        this.descriptions = new String[]{"墨西哥最为繁华的地段，经济、文化中心地带，如今一片死寂，烟火弥漫，黑云笼罩在上空。                                                                      ",
                "位于金融街上的世界贸易大楼，生化袭击爆发后，很多人躲到这座设施齐全的大厦里，但是也都没能躲过一劫。                              ",
                "地下隧道可以到达墨西哥的南部，相对在街上走，如果地铁能开动的话，是比较安全的一种选择。                                                            ",
                "肮脏的街道，破旧的房屋，暴力、犯罪在这个地方已经成为一种习惯，然而现在也是一座死城，充斥着这些犯罪分子的死城。",
                "机油味弥漫在这片区域中，生化袭击之后，更是增添了许多尸体跟污血，这个地方着实让人觉得难以忍受。                                        ",
                "表面上是军方的开发区域，实际是一个军方生化实验所，传说里面充斥着各种离奇古怪的研究跟发明。                                                  "};
        this.mainCanvas = mainCanvas;
        this.enter();
        this.mode = 0;
    }

    @Override
    public final void enter() {
        // Each sprite is created only when null, so repeated enter calls reuse what exists, and
        // calls after leave reload what it released.
        if (this.mapSprite == null) {
            this.mapSprite = new Sprite("/n97/rpg/sprite/worldmap");
        }

        if (this.cursorSprite == null) {
            this.cursorSprite = new Sprite("/n97/rpg/sprite/worldmap");
        }

        if (this.playerSprite == null) {
            this.playerSprite = new Sprite("/n97/rpg/sprite/worldmap");
        }

        // This sprite sits on the shared current map and is only created if nothing set it earlier.
        if (this.mainCanvas.gameState.currentMap.ajSprite == null) {
            this.mainCanvas.gameState.currentMap.ajSprite = new Sprite("/n97/rpg/sprite/AJ");
        }

        if (this.uiSprite == null) {
            this.uiSprite = new Sprite("/n97/rpg/sprite/UI_XNJP");
        }

        // The estimate divides by a fixed 240, not by the width of the text box in hotspot 13.
        this.lineCount = GameState.smallFont.stringWidth(this.descriptions[this.selected]) / 240 + 1;
        this.buttonFrames = this.uiSprite.getPart(32).getAnchors();
        // Hotspots come from map part 9: 6 to 11 are marker positions, 12 places the name, 13 is
        // the text box, and 14 to 21 are touch targets.
        this.hotspots = this.mapSprite.getPart(9).getAnchors();
    }

    @Override
    public final void onPress(int x, int y) {
        // Touch input is ignored entirely while GameState.hasSave is true.
        if (!GameState.hasSave) {
            switch (RandomUtil.hitIndex(new Point(x, y), this.hotspots)) {
                case 14:
                    // Hotspot 14 leaves for the main menu with the same settings as the right soft
                    // key in tick.
                    this.mainCanvas.setGameState(this.mainCanvas.mainMenuState, -1, true, true, false);
                    this.mainCanvas.mainMenuState.menuReady = false;
                    this.mainCanvas.mainMenuState.state = 2;
                    this.mainCanvas.mainMenuState.menuPosition = 0;
                    System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa    ");
                    break;
                case 15:
                    // Hotspot 15 forwards key code -5 to the canvas instead of acting here.
                    this.mainCanvas.onKeyPressed(-5);
                    break;
                // Hotspots 16 to 21 select regions in the order 0, 1, 4, 5, 2, 3, not in sequence;
                // each one recomputes lineCount and restarts the scroll.
                case 16:
                    this.selected = 0;
                    this.lineCount = GameState.smallFont.stringWidth(this.descriptions[this.selected]) / 240 + 1;
                    this.textOffset = 0;
                    this.scrollDelay = 20;
                    break;
                case 17:
                    this.selected = 1;
                    this.lineCount = GameState.smallFont.stringWidth(this.descriptions[this.selected]) / 240 + 1;
                    this.textOffset = 0;
                    this.scrollDelay = 20;
                    break;
                case 18:
                    this.selected = 4;
                    this.lineCount = GameState.smallFont.stringWidth(this.descriptions[this.selected]) / 240 + 1;
                    this.textOffset = 0;
                    this.scrollDelay = 20;
                    break;
                case 19:
                    this.selected = 5;
                    this.lineCount = GameState.smallFont.stringWidth(this.descriptions[this.selected]) / 240 + 1;
                    this.textOffset = 0;
                    this.scrollDelay = 20;
                    this.lastIndex = 5;
                    break;
                case 20:
                    this.selected = 2;
                    this.lineCount = GameState.smallFont.stringWidth(this.descriptions[this.selected]) / 240 + 1;
                    this.textOffset = 0;
                    this.scrollDelay = 20;
                    break;
                case 21:
                    this.selected = 3;
                    this.lineCount = GameState.smallFont.stringWidth(this.descriptions[this.selected]) / 240 + 1;
                    this.textOffset = 0;
                    this.scrollDelay = 20;
            }

        }
    }

    @Override
    public final void saveState(RecordWriter writer) {
    }

    @Override
    public final void loadState(DataInputStream input) {
    }

    @Override
    public final void draw(Graphics graphics) {
        switch (this.mode) {
            case 0: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameState.designWidth, GameState.designHeight);
                // Part 9 is the base image, then each unlocked region's part is drawn over it,
                // then the selected part on top, which is drawn even when that region is locked.
                this.mapSprite.getPart(9).draw(graphics, GameState.designWidth >> 1, GameState.designHeight >> 1);

                for (int i = 0; i < GameState.unlocked.length; ++i) {
                    if (GameState.unlocked[i]) {
                        this.mapSprite.getPart(i).draw(graphics, GameState.designWidth >> 1, GameState.designHeight >> 1);
                    }
                }

                this.mapSprite.getPart(this.selected).draw(graphics, GameState.designWidth >> 1, GameState.designHeight >> 1);
                this.playerSprite.play(7, -1);
                // Hotspots are relative to the screen centre, so half the design size is added;
                // the marker sits at hotspot selected+6.
                this.playerSprite.draw(graphics, this.hotspots[this.selected + 6].x + GameState.designWidth / 2, this.hotspots[this.selected + 6].y + GameState.designHeight / 2);
                this.cursorSprite.play(8, -1);
                // The cursor is placed from GameState.queueSize rather than from selected, shifted
                // 10 px right.
                this.cursorSprite.draw(graphics, this.hotspots[GameState.queueSize + 6].x + GameState.designWidth / 2 + 10, this.hotspots[GameState.queueSize + 6].y + GameState.designHeight / 2);
                graphics.setClip(0, 0, GameState.designWidth, GameState.designHeight);
                graphics.setColor(16777215);
                // Anchor 17 is HCENTER|TOP, centring the name horizontally just below hotspot 12.
                graphics.drawString(this.locationNames[this.selected], GameState.designWidth >> 1, GameState.designHeight / 2 + this.hotspots[12].y + 5, 17);
                // description text is clipped to hotspot 13 and scrolls upwards
                graphics.setClip(GameState.designWidth / 2 + this.hotspots[13].x, GameState.designHeight / 2 + this.hotspots[13].y, this.hotspots[13].width, this.hotspots[13].height);

                // Draws at most the smaller of the width estimate and the number of lines wrapText
                // produces for the box width.
                for (int line = 0; line < Math.min(this.lineCount, RandomUtil.wrapText(GameState.smallFont, "" + this.descriptions[this.selected], this.hotspots[13].width).length); ++line) {
                    // Lines are drawn only when the estimate exceeds 2.
                    if (this.lineCount > 2) {
                        // The delay drops once per drawn line, not once per frame; with 3 lines,
                        // 20 reaches 0 after 7 frames.
                        --this.scrollDelay;
                        if (this.scrollDelay <= 0) {
                            // After the delay, the offset falls by 1 per line per frame until it
                            // reaches minus the box height, then jumps to a positive restart
                            // value; holding the delay at 0 keeps the scroll running every frame.
                            this.textOffset = this.textOffset > -this.hotspots[13].height ? --this.textOffset : GameState.designWidth / 2 + this.hotspots[13].x + 1 + this.hotspots[13].height;
                            this.scrollDelay = 0;
                        }

                        // Lines are spaced 25 px apart starting 5 px into the box; anchor 0 is
                        // top-left.
                        graphics.drawString(RandomUtil.wrapText(GameState.smallFont, "" + this.descriptions[this.selected], this.hotspots[13].width)[line], GameState.designWidth / 2 + this.hotspots[13].x + 1, GameState.designHeight / 2 + this.hotspots[13].y + 5 + line * 25 + this.textOffset, 0);
                    }
                }

                // Restores the full clip so later drawing is not confined to the text box.
                graphics.setClip(0, 0, GameState.designWidth, GameState.designHeight);
            }
            default: {
            }
        }
    }

    @Override
    public final void leave() {
        // Only these three sprites are released and nulled, so enter reloads them. uiSprite and
        // the current map's sprite are kept.
        if (this.mapSprite != null) {
            this.mapSprite.release();
            this.mapSprite = null;
        }

        if (this.cursorSprite != null) {
            this.cursorSprite.release();
            this.cursorSprite = null;
        }

        if (this.playerSprite != null) {
            this.playerSprite.release();
            this.playerSprite = null;
        }

    }

    @Override
    public final void onDrag(int x, int y) {
    }

    @Override
    public final void tick() {
        switch (this.mode) {
            case 0:
                // Right moves up to region 5 and does not check unlock flags; at 5 the selection
                // stays and lastIndex is set.
                if (GameState.isRightHeld()) {
                    if (this.selected >= 5) {
                        this.lastIndex = 5;
                    } else {
                        ++this.selected;
                    }

                    this.lineCount = GameState.smallFont.stringWidth(this.descriptions[this.selected]) / 240 + 1;
                    this.textOffset = 0;
                    this.scrollDelay = 20;
                } else if (GameState.isLeftHeld()) {
                    // The lower bound is 0 while region 1 is locked and 1 once it is unlocked, so
                    // the keys can no longer reach region 0 after that, although hotspot 16 still
                    // can.
                    if (!GameState.unlocked[1]) {
                        if (this.selected <= 0) {
                            this.selected = 0;
                        } else {
                            --this.selected;
                        }
                    } else if (this.selected <= 1) {
                        this.selected = 1;
                    } else {
                        --this.selected;
                    }

                    this.lineCount = GameState.smallFont.stringWidth(this.descriptions[this.selected]) / 240 + 1;
                    this.textOffset = 0;
                    this.scrollDelay = 20;
                } else if (GameState.isFireOrLeftSoftHeld()) {
                    // Loads the game when a record store named by smsChannel exists, then saves in
                    // every case before checking the unlock flag.
                    if (GameState.hasRecordStore(GameState.smsChannel)) {
                        GameMain.loadGame();
                    }

                    GameMain.saveGame();
                    if (GameState.unlocked[this.selected]) {
                        // Restores slot 0 when its record store exists; otherwise resets the
                        // weapon index and rebuilds the heroes.
                        if (GameState.hasRecordStore(GameState.recordPrefix + 0)) {
                            GameMain.saveManager.load(0, false);
                        } else {
                            Hero.weaponIndex = 0;
                            this.mainCanvas.gameState.refreshHeroes();
                        }

                        switch (this.selected) {
                            case 0:
                                // Region 0 exits to the menu only while region 1 is still locked;
                                // otherwise only a message is shown.
                                if (!GameState.unlocked[1]) {
                                    this.mainCanvas.mainMenuState.exitToMenu();
                                } else {
                                    GameActions.addMessage("教学关已关闭", true);
                                }
                                break;
                            case 1:
                                // Regions 1 to 5 run the default script and reload slot 0 (case 2
                                // in the reverse order), then change to the region's map at fixed
                                // coordinates; regions 4 and 5 also turn on bgmEnabled.
                                this.mainCanvas.gameState.runDefaultScript();
                                GameMain.saveManager.load(0, false);
                                GameActions.changeMap(this.mainCanvas, "shineijifei.map", 12, 22);
                                break;
                            case 2:
                                GameMain.saveManager.load(0, false);
                                this.mainCanvas.gameState.runDefaultScript();
                                GameActions.changeMap(this.mainCanvas, "ditiezhan4.map", 3, 17);
                                break;
                            case 3:
                                this.mainCanvas.gameState.runDefaultScript();
                                GameMain.saveManager.load(0, false);
                                GameActions.changeMap(this.mainCanvas, "pingmingqu1.map", 3, 19);
                                break;
                            case 4:
                                GameState.bgmEnabled = true;
                                this.mainCanvas.gameState.runDefaultScript();
                                GameMain.saveManager.load(0, false);
                                GameActions.changeMap(this.mainCanvas, "feixu1.map", 3, 28);
                                break;
                            case 5:
                                GameState.bgmEnabled = true;
                                this.mainCanvas.gameState.runDefaultScript();
                                GameMain.saveManager.load(0, false);
                                GameActions.changeMap(this.mainCanvas, "jidi1.map", 3, 24);
                        }

                        // Cleared after every start from an unlocked region, whichever case ran.
                        GameState.dialogOpen = false;
                    } else {
                        GameActions.addMessage("关卡没有开启", true);
                    }
                } else if (GameState.isRightSoftHeld()) {
                    // Sets the same menu state as touch hotspot 14: not ready, state 2, position
                    // 0.
                    this.mainCanvas.setGameState(this.mainCanvas.mainMenuState, -1, true, true, false);
                    this.mainCanvas.mainMenuState.menuReady = false;
                    this.mainCanvas.mainMenuState.state = 2;
                    this.mainCanvas.mainMenuState.menuPosition = 0;
                }

                // Runs on every mode-0 tick, whether or not a key branch acted.
                GameState.resetKeys();
            default:
        }
    }

    @Override
    public final void dispose() {
        // Clears the shared GameState bit when the scene is disposed.
        GameState.clearBit();
    }
}
