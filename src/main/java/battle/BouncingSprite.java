/*
 * A battle unit appears beside an actor, makes one hop with sideways drift, then plays a sprite
 * animation and hides itself. In state 0, update moves the unit and draw shows a static image. In
 * state 1, draw plays the sprite, shifted by flipOffset when facing 3, and update waits for that
 * sprite to finish before clearing MapManager.scriptEnabled and hiding the unit. isFinished
 * reports the hidden flag. setAction lets a caller jump straight to either state.
 */
package battle;

import app.battle.BattleUnit;
import app.map.GameMap;
import app.scene.GameState;
import app.sprite.Sprite;
import app.sprite2.Actor;
import app.ui.MapManager;
import app.util.RandomUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BouncingSprite extends BattleUnit {
   public int groundY;
   public boolean active = false;
   public boolean paused = false;
   /**
    * Per-tick vertical speed in state 0. Before the peak a positive value moves y toward smaller
    * values, and it is clamped to maxJump.
    */
   public int velocity;
   /**
    * 0 runs the hop with the static image, 1 runs the sprite animation until it ends, and any
    * other value makes draw and update do nothing.
    */
   public int state;
   public int maxJump = 8;
   /**
    * Set once velocity passes maxJump, which switches update to the falling branch. Entering state
    * 1 clears it.
    */
   public boolean peaked = false;
   public int flipOffset;
   /**
    * Sideways step per tick while fallTimer is 0. This class never assigns it, so it stays 0
    * unless set from outside.
    */
   public int drift;
   /**
    * Grows by 3 on each falling tick with velocity at or below -24. Once it is nonzero, it
    * replaces drift as the sideways step and stops the vertical fall.
    */
   public int fallTimer;
   Image image;


   public BouncingSprite(Actor actor, GameMap map) {
      super(-100, actor, null, map);
      // Placement follows GameState.hero's facing, not the actor's; facing 3 puts it 20 px
      // toward +x.
      if(GameState.hero.facing == 3) {
         this.x = actor.x + 20;
      } else {
         this.x = actor.x - 20;
      }

      this.y = actor.y - 20;
      this.flipOffset = 10;
      // Draw lifts the image this far above y.
      this.groundY = actor.height;
      this.sprite = new Sprite("/n97/rpg/sprite/BZ");
      this.image = RandomUtil.loadImage("/n97/rpg/sprite/SL.png");
   }

   @Override
   public final void draw(Graphics g, int offsetX, int offsetY) {
      switch(this.state) {
      case 0:
         g.drawImage(this.image, this.x - offsetX, this.y - this.groundY - offsetY, Graphics.TOP | Graphics.LEFT);
         return;
      case 1:
         // Plays animation 0 on every draw call; the state-1 branch of update ends the unit once
         // this sprite reports it has finished.
         this.sprite.play(0, 1);
         if(this.facing == 3) {
            this.sprite.draw(g, this.x + this.flipOffset - offsetX, this.y - this.groundY - offsetY);
            return;
         }

         this.sprite.draw(g, this.x - offsetX, this.y - this.groundY - offsetY);
         return;
      default:
      }
   }

   /**
    * True after update's state 1 hides the unit, or after anything else sets visible to false.
    */
   public final boolean isFinished() {
      return !this.visible;
   }

   public final void update() {
      switch(this.state) {
      // Example from velocity 0: y rises 4, then 8, then velocity clamps to maxJump 8 and
      // peaks. It then falls 8, 4, 4, 4, 8, 12, 16, 20 until velocity reaches -24, where fallTimer
      // climbs 3, 6, 9, 12 and state 1 starts on the fourth such tick.
      case 0:
         // rise until the peak, then fall; after a while switch to the second state
         if(!this.peaked) {
            this.velocity = this.velocity + 4;
            if(this.velocity > this.maxJump) {
               this.velocity = this.maxJump;
               this.peaked = true;
            }
         } else {
            this.velocity = this.velocity - 4;
            if(this.velocity <= -24) {
               this.fallTimer = this.fallTimer + 3;
               if(this.fallTimer >= 12) {
                  this.peaked = false;
                  this.state = 1;
               }
            }
         }

         // After the peak, y grows by velocity, or by 4 when velocity is exactly 0. A negative
         // velocity adds its magnitude only while fallTimer is 0, so descent stops once the timer
         // starts.
         if(this.peaked) {
            if(this.velocity >= 0) {
               if(this.velocity > 0) {
                  this.y = this.y + this.velocity;
               } else {
                  this.y = this.y + 4;
               }
            } else if(this.fallTimer == 0) {
               this.y = this.y - this.velocity;
            }
         } else {
            this.y = this.y - this.velocity;
         }

         // Direction comes from the unit's own facing. Once fallTimer is nonzero the push is
         // fallTimer itself, growing 3, 6, 9 over the last ticks.
         if(this.facing == 3) {
            if(this.fallTimer == 0) {
               this.x = this.x + (this.drift + this.fallTimer);
            } else {
               this.x = this.x + this.fallTimer;
            }
         } else if(this.fallTimer == 0) {
            this.x = this.x - (this.drift + this.fallTimer);
         } else {
            this.x = this.x - this.fallTimer;
         }
         return;
      case 1:
         if(this.sprite.isFinished()) {
            // MapManager.scriptEnabled is a global flag and is turned off before hiding;
            // isFinished then returns true.
            MapManager.scriptEnabled = false;
            this.setVisible(false);
            return;
         }
      default:
      }
   }

   @Override
   public final void setAction(int state) {
      this.state = state;
   }
}
