/*
 * One class serves two roles: a homing shot and a part of the wuping sprite set whose touch calls
 * gameMenuState.addItemCount. spawnAt puts the unit in state 6, resets its position (stored in
 * thousandths of a pixel) and calls init to load its sprites. Each update moves the unit by
 * velocityX and velocityY. In state 6 it re-aims while the animation mode is 0, and touching the
 * hero sets mode 1, which hides it. In states 0 to 5, each anchor box of the current spriteSet
 * frame is tested against the hero's type-0 boxes. The static block builds 72-entry sine and
 * cosine tables in 5-degree steps, scaled by 1000.
 */
package battle;

import app.battle.BattleUnit;
import app.geom.Direction;
import app.map.GameMap;
import app.scene.GameState;
import app.scene.GameMain;
import app.sprite.AnchorPoint;
import app.sprite.Sprite;
import app.sprite2.Actor;
import app.util.RandomUtil;

import javax.microedition.lcdui.Graphics;

/**
 * In state 6 it flies as a shot steered toward the parent and vanishes on touching
 * GameState.hero. States 0 to 5 draw a spriteSet part and report to the battle state when
 * touched.
 */
public final class TurretEnemy extends BattleUnit {
   public static final int[] sinTable;
   public static final int[] cosTable;
   public static final int[][] shotParams;
   public int cooldown;
   /**
    * fixedX and fixedY hold the position times 1000; update adds the velocities here and sets x
    * and y to the quotient, so fractional motion accumulates.
    */
   int fixedX;
   int fixedY;
   int angleStep;
   /**
    * Maps states 0 to 5 to the spriteSet part that draw shows; as initialized, each state maps to
    * itself.
    */
   public int[] frameIndexes = new int[]{0, 1, 2, 3, 4, 5};
   int mode = 0;
   public int[] offset = new int[]{2, -10};
   /**
    * Multiplies the aim vector; spawnAt sets it to 8, giving 16 px per tick.
    */
   public int shotDelay = 0;
   public int speed = 2;
   public Sprite spriteSet;
   /**
    * Stays -1 until spawnAt sets 6. Values 0 to 5 pick a spriteSet part and are also the value
    * passed to addItemCount.
    */
   public int state = -1;
   public int tick = 0;
   public int anchorY = 0;
   /**
    * Velocities are in thousandths of a pixel per update and are recomputed by the aim while in
    * state 6 with mode 0.
    */
   public int velocityX;
   public int velocityY;


   /**
    * Uses type -1 with no parent, direction or map. State 6 aiming reads parent.x, so a parent has
    * to exist before that branch runs.
    */
   public TurretEnemy() {
      super(-1, null, null, null);
      this.init();
   }

   public TurretEnemy(int type, Actor parent, Direction direction, GameMap map) {
      super(type, parent, direction, map);
      this.init();
   }

   /**
    * Keeps the sprite's animation and this.mode in step; update replays this.mode on every tick.
    */
   private void setMode(int mode) {
      this.sprite.setAnimation(mode);
      this.mode = mode;
   }

   // squared cosine of the angle between the two points, scaled by 1000000
   private static long squaredCosine(int x1, int y1, int x2, int y2) {
      // Only reached from aim branches where the x values differ, so the sum of squares is never
      // zero. Example: dx=3, dy=4 gives 9000000/25 = 360000, that is 0.6 squared.
      return Math.abs(x1 - x2) * 1000L * Math.abs(x1 - x2) * 1000L / (Math.abs(x1 - x2) * Math.abs(x1 - x2) + Math.abs(y1 - y2) * Math.abs(y1 - y2));
   }

   public final void spawnAt(int x, int y) {
      this.x = x;
      this.y = y;
      this.state = 6;
      this.cooldown = 0;
      this.anchorY = y;
      this.shotDelay = 8;
      this.angleStep = 0;
      this.fixedX = this.x * 1000;
      this.fixedY = this.y * 1000;
      this.setPosition(x, y);
      this.setMode(0);
      this.init();
   }

   @Override
   public final void draw(Graphics g, int offsetX, int offsetY) {
      if(this.isVisible()) {
         switch(this.state) {
         case 6:
            this.sprite.draw(g, this.x - offsetX, this.y - offsetY);
            return;
         default:
            this.spriteSet.getPart(this.frameIndexes[this.state]).draw(g, this.x - offsetX, this.y - offsetY);
         }
      }
   }

   @Override
   public final void init() {
      if(this.sprite == null) {
         this.sprite = new Sprite("/n97/rpg/sprite/NLQ");
      }

      if(this.spriteSet == null) {
         this.spriteSet = new Sprite("/n97/rpg/sprite/wuping");
      }

      // Writes BattleUnit's field; the mode field declared in this class shadows it and is the one
      // update uses.
      super.mode = 4;
   }

   public final void update() {
      if(this.isVisible()) {
         this.sprite.play(this.mode, -1);
         int previousX = this.x;
         int previousY = this.y;
         // Movement happens before the collision and aim checks, so a velocity computed this tick
         // takes effect on the next.
         this.fixedX += this.velocityX;
         this.fixedY += this.velocityY;
         this.setPosition(this.fixedX / 1000, this.fixedY / 1000);
         // A 4 by 4 point tested against a box built from GameState.hero. The box starts
         // width/2 left of x and height - 10 above y, and is 10 narrower and 15 shorter.
         if(RandomUtil.rectsOverlap(this.x, this.y, 4, 4, GameState.hero.x - GameState.hero.width / 2, GameState.hero.y - GameState.hero.height + 10, GameState.hero.width - 10, GameState.hero.height - 15)) {
            this.setMode(1);
         }

         switch(this.state) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
         case 5: {
            // Own boxes are tested as 20 by 20 squares at their stored offsets, whatever their
            // stored size, and only hero boxes of type 0 count.
            AnchorPoint[] ownBoxes = this.spriteSet.getCurrentFrame().getAnchors();
            AnchorPoint[] playerBoxes = GameState.hero.sprite.getCurrentFrame().getAnchors();

            for(int i = 0; i < ownBoxes.length; ++i) {
               for(int j = 0; j < playerBoxes.length; ++j) {
                  if(playerBoxes[j].type == 0 && RandomUtil.rectsOverlap(GameState.hero.x + playerBoxes[j].x, GameState.hero.y + playerBoxes[j].y, playerBoxes[j].width, playerBoxes[j].height, this.x + ownBoxes[i].x, this.y + ownBoxes[i].y, 20, 20)) {
                     // Passes state as the item slot and cooldown, which spawnAt sets to 0.
                     GameMain.instance.gameMenuState.addItemCount(this.state, this.cooldown);
                     this.setVisible(false);
                  }
               }
            }

            return;
         }
         case 6:
            switch(this.mode) {
            case 0: {
               // Aims from 50 px below the shot toward a point 10 px right of and below the
               // parent.
               int originX = this.x;
               int originY = this.y + 50;
               Actor parent = this.parent;
               int targetX = parent.x + 10;
               int targetY = parent.y + 10;
               // 0 points up (toward smaller y), 90 right, 180 down, and 270 or -90 left, matching
               // the velocity formulas below.
               int angle = 180;
               // aim at the parent in 5 degree steps
               aim: {
                  if(targetY > originY) {
                     if(targetX < originX) {
                        angle = 270;
                        // squaredCosine < sin²(5·step) first holds when 5·step exceeds the line's
                        // angle from vertical, so (step-1)*5 is that angle rounded down to 5
                        // degrees. Example: dx=dy=10 gives 500000. Step 9 (707²=499849) fails and
                        // step 10 (766²=586756) passes, so the offset is 45 and a below-left
                        // target gets 225.
                        for(int step = 1; step < 20; ++step) {
                           if(squaredCosine(targetX, targetY, originX, originY) < sinTable[step] * sinTable[step]) {
                              angle = (step - 1) * 5 + 180;
                              break;
                           }
                        }
                     } else if(targetX > originX) {
                        // Below and right gives 180 minus the offset. Breaking out of the labeled
                        // block skips the 90 fallback, which applies when no step matches, within
                        // about 5 degrees of horizontal.
                        for(int step = 1; step < 20; ++step) {
                           if(squaredCosine(targetX, targetY, originX, originY) < sinTable[step] * sinTable[step]) {
                              angle = 180 - (step - 1) * 5;
                              break aim;
                           }
                        }

                        angle = 90;
                     } else {
                        // Directly below.
                        angle = 180;
                     }
                  } else if(targetY <= originY) {
                     if(targetX < originX) {
                        // Above and left gives a negated offset; the modulo in the velocity step
                        // maps it to 360 minus the offset, and -90 is the near-horizontal
                        // fallback.
                        angle = -90;
                        for(int step = 1; step < 20; ++step) {
                           if(squaredCosine(targetX, targetY, originX, originY) < sinTable[step] * sinTable[step]) {
                              angle = 0 - (step - 1) * 5;
                              break;
                           }
                        }
                     } else if(targetX > originX) {
                        // Above and right uses the offset as is, with 90 as the near-horizontal
                        // fallback.
                        for(int step = 1; step < 20; ++step) {
                           if(squaredCosine(targetX, targetY, originX, originY) < sinTable[step] * sinTable[step]) {
                              angle = (step - 1) * 5;
                              break aim;
                           }
                        }

                        angle = 90;
                     } else {
                        // Directly above.
                        angle = 0;
                     }
                  }
               }

               // (angle+360)%360/5 maps -90 to 54 and 225 to 45. Example at 45 degrees: index 9,
               // velocityX = 8*707*2 = 11312 and velocityY = -11312, about 11 px each per tick.
               this.velocityX = this.shotDelay * sinTable[(angle + 360) % 360 / 5] * 2;
               this.velocityY = -(this.shotDelay * cosTable[(angle + 360) % 360 / 5] * 2);
               return;
            }
            case 1:
               // Reached in the same update as the hero overlap that set mode 1, so the shot
               // vanishes on the tick it touches.
               this.visible = false;
               return;
            default:
               return;
            }
         default:
            return;
         }
      }
   }

   static {
      // Index i holds sin(i*5 degrees) times 1000; entries 0 and 36 keep the array default of 0.
      int[] table = new int[72];
      table[1] = 87;
      table[2] = 173;
      table[3] = 258;
      table[4] = 342;
      table[5] = 422;
      table[6] = 499;
      table[7] = 573;
      table[8] = 642;
      table[9] = 707;
      table[10] = 766;
      table[11] = 819;
      table[12] = 866;
      table[13] = 906;
      table[14] = 939;
      table[15] = 965;
      table[16] = 984;
      table[17] = 996;
      table[18] = 1000;
      table[19] = 996;
      table[20] = 984;
      table[21] = 965;
      table[22] = 939;
      table[23] = 906;
      table[24] = 866;
      table[25] = 819;
      table[26] = 766;
      table[27] = 707;
      table[28] = 642;
      table[29] = 573;
      table[30] = 500;
      table[31] = 422;
      table[32] = 342;
      table[33] = 258;
      table[34] = 173;
      table[35] = 87;
      table[37] = -87;
      table[38] = -173;
      table[39] = -258;
      table[40] = -342;
      table[41] = -422;
      table[42] = -499;
      table[43] = -573;
      table[44] = -642;
      table[45] = -707;
      table[46] = -766;
      table[47] = -819;
      table[48] = -866;
      table[49] = -906;
      table[50] = -939;
      table[51] = -965;
      table[52] = -984;
      table[53] = -996;
      table[54] = -1000;
      table[55] = -996;
      table[56] = -984;
      table[57] = -965;
      table[58] = -939;
      table[59] = -906;
      table[60] = -866;
      table[61] = -819;
      table[62] = -766;
      table[63] = -707;
      table[64] = -642;
      table[65] = -573;
      table[66] = -500;
      table[67] = -422;
      table[68] = -342;
      table[69] = -258;
      table[70] = -173;
      table[71] = -87;
      sinTable = table;
      // Cosine on the same scale and indexing; entries 18 and 54 keep the default of 0.
      table = new int[72];
      table[0] = 1000;
      table[1] = 996;
      table[2] = 984;
      table[3] = 965;
      table[4] = 939;
      table[5] = 906;
      table[6] = 866;
      table[7] = 819;
      table[8] = 766;
      table[9] = 707;
      table[10] = 642;
      table[11] = 573;
      table[12] = 500;
      table[13] = 422;
      table[14] = 342;
      table[15] = 258;
      table[16] = 173;
      table[17] = 87;
      table[19] = -87;
      table[20] = -173;
      table[21] = -258;
      table[22] = -342;
      table[23] = -422;
      table[24] = -499;
      table[25] = -573;
      table[26] = -642;
      table[27] = -707;
      table[28] = -766;
      table[29] = -819;
      table[30] = -866;
      table[31] = -906;
      table[32] = -939;
      table[33] = -965;
      table[34] = -984;
      table[35] = -996;
      table[36] = -999;
      table[37] = -996;
      table[38] = -984;
      table[39] = -965;
      table[40] = -939;
      table[41] = -906;
      table[42] = -866;
      table[43] = -819;
      table[44] = -766;
      table[45] = -707;
      table[46] = -642;
      table[47] = -573;
      table[48] = -500;
      table[49] = -422;
      table[50] = -342;
      table[51] = -258;
      table[52] = -173;
      table[53] = -87;
      table[55] = 87;
      table[56] = 173;
      table[57] = 258;
      table[58] = 342;
      table[59] = 422;
      table[60] = 499;
      table[61] = 573;
      table[62] = 642;
      table[63] = 707;
      table[64] = 766;
      table[65] = 819;
      table[66] = 866;
      table[67] = 906;
      table[68] = 939;
      table[69] = 965;
      table[70] = 984;
      table[71] = 996;
      cosTable = table;
      // Five rows of four ints; the first row keeps a default 0 in slot 0, giving 0, 3, 3, 3.
      int[][] params = new int[5][];
      int[] first = new int[4];
      first[1] = 3;
      first[2] = 3;
      first[3] = 3;
      params[0] = first;
      params[1] = new int[]{1, 5, 4, 4};
      params[2] = new int[]{2, 5, 5, 4};
      params[3] = new int[]{2, 10, 5, 10};
      params[4] = new int[]{2, 10, 5, 20};
      shotParams = params;
   }
}
