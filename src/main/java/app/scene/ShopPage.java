/*
 * Shows one purchase offer and routes touches on it. load reads a sprite sheet whose part 0 is the
 * frame and whose anchors are the hit boxes: box 0 holds the description, box 2 starts the
 * purchase and box 3 hands back to GameMain's menu action. state picks the offer, and that one
 * index selects the productIds entry, the shopTexts row and sprite part state + 1. unload must run
 * before load will take a new offer, and draw and onTouch need a loaded page.
 */
package app.scene;

import android.os.Handler;

import app.sprite.AnchorPoint;
import app.sprite.Sprite;

import com.nordanex.IAPListener;
import com.nordanex.ShanZhaiActivity;

import javax.microedition.lcdui.Graphics;

public final class ShopPage {
   public static int pageIndex = 0;
   boolean loaded = false;
   public Sprite sprites;
   public AnchorPoint[] hitBoxes;
   private final int maxCount;
   protected Handler handler;
   public static Handler idleHandler = new IdleHandler();
   /**
    * -1 while unloaded; otherwise the offer index, 0 to 6.
    */
   int state;
   public String[][] shopTexts;
   /**
    * The order must match the rows of shopTexts and the sprite parts, since all three share the
    * state index.
    */
   public static final String[] productIds = new String[]{"PAYCODE_01", "PAYCODE_02", "PAYCODE_03", "PAYCODE_04", "PAYCODE_05", "PAYCODE_06", "PAYCODE_07"};
   static int[] priceTiers;
   public static boolean[] purchased;
   static String lastResult;

   public ShopPage() {
      this.shopTexts = new String[][]{{"游戏激活", "恐怖的生化物种频频来袭，幕后有着什么样的阴谋？首款全新生化危机类动作游戏，\n特色基因变异、合成系统，爽快的QTE击杀与连击，真实的场景氛围。是世界末日，\n还是人类的崛起，一切掌握在您的手中！立即开启全部后续关卡！"}, {"获取能量", "即刻获得10000能量，让您不再为升级属性与\n基因融合而担忧，从而享受杀敌的轻松与快感！"}, {"变异", "变异使角色血量与杀伤力提高两倍！\n从此将不再消耗任何体力值并且无CD限制，从此杀怪不再成为负担！"}, {"手雷", "即刻获得30枚手雷，不但享受超大爆破杀伤力的快感，\n而且能量让您不再为升级属性与基因融合而担忧！"}, {"能力", "开启人物隐藏特殊攻击动作，让战斗更爽快，杀怪更潇洒！"}, {"复活", "即刻获得重生，并且赠送3个强效生命药剂。"}, {"武器", "即刻获得终极武器收割者！享受杀怪的快感！"}};
      this.maxCount = 100;
      this.handler = new ToastHandler(this);
      // Sets state to -1 so the first load call is accepted.
      this.unload();
   }

   public static void init() {
   }

   public final void unload() {
      this.state = -1;
      this.loaded = false;
      if (this.sprites != null) {
         this.sprites.release();
         this.sprites = null;
      }

   }

   public final void load(int index) {
      // A call made while an offer is already loaded is ignored.
      if (this.state == -1) {
         this.sprites = new Sprite("/n97/rpg/sprite/fee.bin");
         this.hitBoxes = this.sprites.getPart(0).getAnchors();
         if (GameState.useCache) {
            GameMain.instance.stopMusic();
            GameState.shopStage = 1;
         }

         GameState.needsReload = false;
         this.state = index;
         this.loaded = true;
      }

   }

   public final void onTouch(int x, int y) {
      // Hit boxes are offsets from the screen center, (320, 180) at the design size. The tests are
      // strict, so a touch exactly on an edge misses.
      int centerX = GameState.designWidth >> 1;
      int centerY = GameState.designHeight >> 1;
      if (x > centerX + this.hitBoxes[3].x && x < centerX + this.hitBoxes[3].x + this.hitBoxes[3].width && y > centerY + this.hitBoxes[3].y && y < centerY + this.hitBoxes[3].y + this.hitBoxes[3].height) {
         GameMain.instance.handleMenuAction();
      } else if (x > centerX + this.hitBoxes[2].x && x < centerX + this.hitBoxes[2].x + this.hitBoxes[2].width && y > centerY + this.hitBoxes[2].y && y < centerY + this.hitBoxes[2].y + this.hitBoxes[2].height) {
         ShanZhaiActivity activity = ShanZhaiActivity.getInstance();
         IAPListener listener = ShanZhaiActivity.mListener;

         try {
            // The product id comes from the current offer. A failure here is only printed, and no
            // state changes.
            ShanZhaiActivity.purchase.a(activity, productIds[this.state], listener);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   public final void draw(Graphics graphics) {
      int centerX = GameState.designWidth >> 1;
      int centerY = GameState.designHeight >> 1;
      this.sprites.getPart(0).draw(graphics, centerX, centerY);
      this.sprites.getPart(this.state + 1).draw(graphics, centerX, centerY);
      String text = this.shopTexts[this.state][1];
      int boxX = this.hitBoxes[0].x + centerX;
      int boxY = this.hitBoxes[0].y + centerY;
      int boxWidth = this.hitBoxes[0].width;
      int boxHeight = this.hitBoxes[0].height;
      // position of the last line break, -1 if none
      int lastBreak = -1;

      // Leaves lastBreak at the index of the final newline, or -1 when the text has none.
      for(int i = 0; i < text.length(); ++i) {
         lastBreak = text.charAt(i) == '\n' ? i : lastBreak;
      }

      if (lastBreak != -1) {
         graphics.setFont(GameState.smallFont);
         // Characters per line: with width 200 and charWidth 16, (184 / 16) + 1 gives 12.
         int perLine = (boxWidth - GameState.charWidth) / GameState.charWidth + 1;
         // The row count comes from the text before the last break: with lastBreak 30, perLine 12
         // and length 50, 29 / 12 gives 2, and 50 % 12 being nonzero makes it 3. The last row then
         // draws 30 - 24 = 6 characters, from 24 to 29.
         int lines = (lastBreak - 1) / perLine;
         if (text.length() % perLine != 0) {
            ++lines;
         }

         graphics.setAColor(-1);
         int line = 0;
         int row = 0;

         while(line < lines) {
            if (line == lines - 1) {
               int lineX = boxX + GameState.charWidth / 2;
               // Centers a block sized with 5 extra pixels per row, while rows themselves step by
               // fontHeight.
               int top = (boxHeight - (GameState.fontHeight + 5) * lines) / 2 + boxY;
               graphics.drawSubstring(text, row * perLine, lastBreak - (lines - 1) * perLine, lineX, GameState.fontHeight * row + top, 0);
            } else {
               graphics.drawSubstring(text, row * perLine, perLine, boxX + GameState.charWidth / 2, (boxHeight - (GameState.fontHeight + 5) * lines) / 2 + boxY + GameState.fontHeight * row, 0);
            }

            ++line;
            ++row;
         }

         // text after the last line break
         graphics.drawSubstring(text, lastBreak + 1, text.length() - lastBreak - 1, GameState.charWidth / 2 + boxX, (boxHeight - (lines + 1) * (GameState.fontHeight + 5)) / 2 + boxY + GameState.fontHeight * row + 10, 0);
         return;
      }

      graphics.setFont(GameState.normalFont);
      int perLine = (boxWidth - GameState.charWidth) / GameState.charWidth + 1;
      // Ceiling division: length 50 with perLine 12 gives 4 full rows plus one, and the last row
      // draws the 2 characters left over.
      int lines = text.length() / perLine;
      if (text.length() % perLine != 0) {
         ++lines;
      }

      graphics.setAColor(-1);
      int line = 0;
      int row = 0;

      while(line < lines) {
         if (line == lines - 1) {
            int remaining = text.length() - (lines - 1) * perLine;
            int lineX = boxX + GameState.charWidth / 2;
            int top = (boxHeight - (GameState.fontHeight + 5) * lines) / 2 + boxY;
            graphics.drawSubstring(text, row * perLine, remaining, lineX, GameState.fontHeight * row + top, 0);
         } else {
            graphics.drawSubstring(text, row * perLine, perLine, boxX + GameState.charWidth / 2, (boxHeight - (GameState.fontHeight + 5) * lines) / 2 + boxY + GameState.fontHeight * row, 0);
         }

         ++line;
         ++row;
      }

   }

   static {
      // One tier and one purchased flag per product, seven of each, indexed like productIds.
      priceTiers = new int[]{1, 2, 3, 4, 3, 3, 4};
      purchased = new boolean[7];
      lastResult = "";
   }
}
