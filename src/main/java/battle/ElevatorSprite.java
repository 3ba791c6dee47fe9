package battle;

import app.scene.GameState;
import app.util.RandomUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An elevator platform. MapManager moves it back and forth between the ends of paths[pathIndex];
 * draw shows its image at x, y.
 */
public final class ElevatorSprite {
   public boolean movingDown = true;
   public int height;
   public int width;
   Image image;
   public int speedX;
   public int speedY;
   public int[][] paths = new int[][]{{346, 385, 346, 544}, {236, 208, 236, 480}, {418, 176, 418, 416}};
   public int x;
   public int y;
   public int pathIndex;
   public boolean movingRight = true;


   /**
    * pathIndex must be 0, 1 or 2; the elevator starts at the first two values of its path.
    */
   public ElevatorSprite(int pathIndex) {
      this.pathIndex = pathIndex;
      this.x = this.paths[pathIndex][0];
      this.y = this.paths[pathIndex][1];
      this.width = 74;
      this.height = 12;
      this.speedX = 4;
      this.speedY = 4;
      this.image = RandomUtil.loadImage("/n97/rpg/sprite/SN_shengjiangti.png");
   }

   public final void draw(Graphics g, int offsetX, int offsetY) {
      // only the upper half of the image is shown
      g.setClip(this.x - offsetX, this.y - offsetY, this.image.getWidth(), this.image.getHeight() / 2);
      g.drawImage(this.image, this.x - offsetX, this.y - offsetY, Graphics.TOP | Graphics.LEFT);
      // Restores the full design-area clip so later drawing is not cut to this rectangle.
      g.setClip(0, 0, GameState.designWidth, GameState.designHeight);
   }
}
