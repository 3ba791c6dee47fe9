/*
 * Constants shared by every class that implements this interface. Each byte array holds three
 * animation numbers for one named action or state. rotationMatrix has 25 rows: row i holds cos and
 * sin of i*15 degrees times 65536. For example, row 3 is 46341, 46341 for 45 degrees, and row 24
 * repeats row 0 for 360.
 */
package battle;

public interface RotationTables {
   byte[] bossQteAnims = new byte[]{31, 30, 43};
   byte[] enemyQteAnims = new byte[]{30, 29, 27};
   byte[] state32Anims = new byte[]{32, 31, 30};
   byte[] state41Anims = new byte[]{75, 44, 50};
   byte[] state49Anims = new byte[]{49, 37, 47};
   byte[] state50Anims = new byte[]{50, 43, 48};
   byte[] state28Anims = new byte[]{28, 27, 26};
   byte[] state29Anims = new byte[]{29, 28, 27};
   byte[] state52Anims = new byte[]{47, 42, 45};
   byte[] state53Anims = new byte[]{34, 33, 32};
   byte[] state56Anims = new byte[]{38, 41, 39};
   byte[] climbAnims = new byte[]{74, 46, 52};
   byte[] wallClingAnims = new byte[]{73, 45, 51};
   // 16.16 fixed-point cos/sin pairs in 15 degree steps
   int[][] rotationMatrix = new int[][]{{65536, 0}, {63303, 16962}, {56756, 32768}, {46341, 46341}, {32768, 56756}, {16962, 63303}, {0, 65536}, {-16962, 63303}, {-32768, 56756}, {-46341, 46341}, {-56756, 32768}, {-63303, 16962}, {-65536, 0}, {-63303, -16962}, {-56756, -32768}, {-46341, -46341}, {-32768, -56756}, {-16962, -63303}, {0, -65536}, {16962, -63303}, {32768, -56756}, {46341, -46341}, {56756, -32768}, {63303, -16962}, {65536, 0}};
}
