package battle;

/**
 * In rotationMatrix, 65536 stands for 1.0, so row 2, {56756, 32768}, is 0.866 and 0.5 for 30
 * degrees. Its 25 rows run from 0 to 360 degrees, so row 24 repeats row 0.
 */
public interface RotationTables {
   byte[] keyBytes1 = new byte[]{(byte)31, (byte)30, (byte)43};
   byte[] keyBytes2 = new byte[]{(byte)30, (byte)29, (byte)27};
   byte[] keyBytes3 = new byte[]{(byte)32, (byte)31, (byte)30};
   byte[] keyBytes4 = new byte[]{(byte)75, (byte)44, (byte)50};
   byte[] keyBytes5 = new byte[]{(byte)49, (byte)37, (byte)47};
   byte[] keyBytes6 = new byte[]{(byte)50, (byte)43, (byte)48};
   byte[] keyBytes7 = new byte[]{(byte)28, (byte)27, (byte)26};
   byte[] keyBytes8 = new byte[]{(byte)29, (byte)28, (byte)27};
   byte[] keyBytes9 = new byte[]{(byte)47, (byte)42, (byte)45};
   byte[] keyBytes10 = new byte[]{(byte)34, (byte)33, (byte)32};
   byte[] keyBytes11 = new byte[]{(byte)38, (byte)41, (byte)39};
   byte[] keyBytes12 = new byte[]{(byte)74, (byte)46, (byte)52};
   byte[] keyBytes13 = new byte[]{(byte)73, (byte)45, (byte)51};
   // 16.16 fixed-point cos/sin pairs in 15 degree steps
   int[][] rotationMatrix = new int[][]{{65536, 0}, {63303, 16962}, {56756, 32768}, {46341, 46341}, {32768, 56756}, {16962, 63303}, {0, 65536}, {-16962, 63303}, {-32768, 56756}, {-46341, 46341}, {-56756, 32768}, {-63303, 16962}, {-65536, 0}, {-63303, -16962}, {-56756, -32768}, {-46341, -46341}, {-32768, -56756}, {-16962, -63303}, {0, -65536}, {16962, -63303}, {32768, -56756}, {46341, -46341}, {56756, -32768}, {63303, -16962}, {65536, 0}};
}
