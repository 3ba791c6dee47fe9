/*
 * Holds one of five fixed map positions along with a DJ sprite and a visible flag that starts
 * true.
 */
package battle;

import app.sprite.Sprite;

public final class SpawnPoint {
   public int[][] spawnPoints = new int[][]{{608, 608}, {768, 288}, {240, 304}, {48, 432}, {528, 416}};
   public int posX;
   public int posY;
   public Sprite sprite;
   public boolean visible;


   /**
    * index must be 0 to 4; any other value throws ArrayIndexOutOfBoundsException.
    */
   public SpawnPoint(int index) {
      this.posX = this.spawnPoints[index][0];
      this.posY = this.spawnPoints[index][1];
      this.visible = true;
      this.sprite = new Sprite("/n97/rpg/sprite/DJ");
   }
}
