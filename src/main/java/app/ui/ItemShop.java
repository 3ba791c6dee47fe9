/*
 * A shop screen with five items: the player picks one with touch or the keys, and the purchase is
 * passed to the main canvas. A touch on an item frame sets mode to that item's number and sends
 * key code -5 to the canvas. A key selection copies the 1..5 cursor into mode. On the next tick,
 * each item mode either shows a refusal message and drops back to mode 0, or calls handleKey with
 * that item's number. Whether an item is already owned is read from the static ShopPage.purchased
 * array, which this class only reads.
 */
package app.ui;

import app.scene.GameMain;
import app.scene.GameState;
import app.scene.SceneView;
import app.scene.ShopPage;
import app.util.Point;
import app.util.RandomUtil;
import app.script.GameActions;
import app.sprite.AnchorPoint;
import app.sprite.Sprite;
import battle.Hero;
import storage.RecordWriter;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class ItemShop implements SceneView {
    public Sprite cursorSprite;
    public Sprite iconSprite;
    public Sprite buttonSprite;
    public Sprite shopSprite;
    /**
     * 0 means browsing with the cursor; 1 to 5 make the next tick run that item's purchase branch.
     */
    public int mode = 0;
    public GameMain mainCanvas;
    /**
     * Kept in the range 1..5 by tick, so a key selection that copies it into mode always lands on
     * an item branch.
     */
    public int cursor = 1;
    /**
     * Anchors of shop sprite part 87, filled in by enter; onPress reads indexes 2 through 8, so
     * the part must supply at least nine.
     */
    public AnchorPoint[] frames;
    boolean[] flags = new boolean[6];

    public ItemShop(GameMain mainCanvas) {
        this.mainCanvas = mainCanvas;
        // Runs enter here so the sprites and frames exist before the first draw or press.
        this.enter();
        this.mode = 0;
    }

    @Override
    public final void enter() {
        this.cursorSprite = new Sprite("/n97/rpg/sprite/UI");
        this.iconSprite = new Sprite("/n97/rpg/sprite/UI");
        this.buttonSprite = new Sprite("/n97/rpg/sprite/UI");
        this.shopSprite = new Sprite("/n97/rpg/sprite/UI_XNJP");
        this.frames = this.shopSprite.getPart(87).getAnchors();
    }

    @Override
    public final void onPress(int x, int y) {
        // frames[3] is the back button, frames[4..8] are the five shop items
        if (!RandomUtil.contains(new Point(x, y), this.frames[2])) {
            if (RandomUtil.contains(new Point(x, y), this.frames[3])) {
                this.mainCanvas.setGameState(this.mainCanvas.gameState, -1, true, true, false);
            } else if (RandomUtil.contains(new Point(x, y), this.frames[4])) {
                this.mode = 1;
                // Each item branch sets mode before sending -5, so whatever the canvas does with
                // that key code sees the chosen item already in mode.
                this.mainCanvas.onKeyPressed(-5);
            } else if (RandomUtil.contains(new Point(x, y), this.frames[5])) {
                this.mode = 2;
                this.mainCanvas.onKeyPressed(-5);
            } else if (RandomUtil.contains(new Point(x, y), this.frames[6])) {
                this.mode = 3;
                this.mainCanvas.onKeyPressed(-5);
            } else if (RandomUtil.contains(new Point(x, y), this.frames[7])) {
                this.mode = 4;
                this.mainCanvas.onKeyPressed(-5);
            } else if (RandomUtil.contains(new Point(x, y), this.frames[8])) {
                this.mode = 5;
                this.mainCanvas.onKeyPressed(-5);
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
        // Draws part 87 centred on the screen; the touch frames are anchors of this same part.
        this.shopSprite.getPart(87).draw(graphics, GameState.screenWidth / 2, GameState.screenHeight / 2);

        for (int i = 2; i < 5; ++i) {
            boolean[] purchased = ShopPage.purchased;
        }
    }

    @Override
    public final void leave() {
    }

    @Override
    public final void onDrag(int x, int y) {
    }

    @Override
    public final void tick() {
        switch (this.mode) {
            case 0: {
                if (GameState.isRightSoftHeld()) {
                    this.mainCanvas.setGameState(this.mainCanvas.gameState, -1, true, true, false);
                } else if (GameState.isDownHeld()) {
                    // Moves one step per tick; for example, cursor 5 plus one gives 6, which is
                    // clamped back to 5.
                    ++this.cursor;
                    if (this.cursor > 5) {
                        this.cursor = 5;
                    }
                } else if (GameState.isUpHeld()) {
                    --this.cursor;
                    // Cursor 1 minus one gives 0, which is reset to 1, so index 0 is never
                    // selected.
                    if (this.cursor <= 0) {
                        this.cursor = 1;
                    }
                } else if (GameState.isFireOrLeftSoftHeld() && !ShopPage.purchased[this.cursor]) {
                    this.mode = this.cursor;
                }

                // Runs on every mode-0 tick, whichever key branch was taken.
                GameState.clearBit();
                break;
            }
            case 1: {
                // Item 1 goes straight to the canvas with no ownership check, and mode is left as
                // it is.
                this.mainCanvas.handleKey(1);
                break;
            }
            case 2: {
                // Once item 2 is owned, the message is shown and mode returns to 0, so the next
                // tick is back in browsing.
                if (ShopPage.purchased[2]) {
                    GameActions.addMessage("\u5df2\u62e5\u6709\u8be5\u9053\u5177\uff0c\u65e0\u6cd5\u518d\u8d2d\u4e70\uff01", false);
                    this.mode = 0;
                } else {
                    this.mainCanvas.handleKey(2);
                }

                GameState.clearBit();
                break;
            }
            case 3: {
                // Item 3 is limited by the hero's Hero.isFullPower check rather than by a purchase
                // flag.
                if (Hero.isFullPower()) {
                    GameActions.addMessage("\u8be5\u7269\u54c1\u6570\u91cf\u5df2\u8fbe\u6700\u5927\u503c\uff0c\u65e0\u6cd5\u518d\u8d2d\u4e70\uff01", false);
                    this.mode = 0;
                } else {
                    this.mainCanvas.handleKey(3);
                }

                GameState.clearBit();
                break;
            }
            case 4: {
                if (ShopPage.purchased[4]) {
                    GameActions.addMessage("\u5df2\u62e5\u6709\u8be5\u9053\u5177\uff0c\u65e0\u6cd5\u518d\u8d2d\u4e70\uff01", false);
                    this.mode = 0;
                } else {
                    this.mainCanvas.handleKey(4);
                }

                GameState.clearBit();
                break;
            }
            case 5:
                // Mode 5 uses index 6 for both the owned flag and the handleKey argument.
                if (ShopPage.purchased[6]) {
                    GameActions.addMessage("\u5df2\u62e5\u6709\u8be5\u9053\u5177\uff0c\u65e0\u6cd5\u518d\u8d2d\u4e70\uff01", false);
                    this.mode = 0;
                } else {
                    this.mainCanvas.handleKey(6);
                }

                GameState.clearBit();
            default: {
            }
        }
    }

    @Override
    public final void dispose() {
        GameState.clearBit();
    }
}
