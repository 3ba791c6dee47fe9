package battle;

import app.scene.GameState;
import app.util.RandomUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws one image at a fixed map position chosen by stage.
 */
public final class ElevatorSprite {
   public boolean active = true;
   public int frameHeight;
   public int frameWidth;
   Image image;
   public int moveX;
   public int moveY;
   public int[][] spawnRects = new int[][]{{346, 385, 346, 544}, {236, 208, 236, 480}, {418, 176, 418, 416}};
   public int screenX;
   public int screenY;
   public int stage;
   public boolean visible = true;


   /**
    * stage indexes spawnRects and must be 0, 1 or 2; only the first two values of each row are
    * read.
    */
   public ElevatorSprite(int stage) {
      this.stage = stage;
      this.screenX = this.spawnRects[stage][0];
      this.screenY = this.spawnRects[stage][1];
      this.frameWidth = 74;
      this.frameHeight = 12;
      this.moveX = 4;
      this.moveY = 4;
      this.image = RandomUtil.loadImage("/n97/rpg/sprite/SN_shengjiangti.png");
   }

   public final void draw(Graphics g, int offsetX, int offsetY) {
      // only the upper half of the image is shown
      g.setClip(this.screenX - offsetX, this.screenY - offsetY, this.image.getWidth(), this.image.getHeight() / 2);
      g.drawImage(this.image, this.screenX - offsetX, this.screenY - offsetY, Graphics.TOP | Graphics.LEFT);
      // Restores the full design-area clip so later drawing is not cut to this rectangle.
      g.setClip(0, 0, GameState.designWidth, GameState.designHeight);
   }
}
