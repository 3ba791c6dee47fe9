/*
 * Reads the enemy map table from a bundled binary resource into two static arrays. First comes a
 * count and that many byte values, which go into enemyCounts. Then comes a count and that many
 * records, each a string followed by fourteen ints, which go into enemyEntries. load must run
 * before either array is read. On a read error the stack trace is printed and the arrays keep
 * whatever had been assigned up to that point.
 */
package app.enemy.data;

import app.util.ResourceLoader;

import java.io.DataInputStream;

public final class EnemyMapLoader {
   public static int[] enemyCounts;
   public static EnemyMapEntry[] enemyEntries;

   public static void load() {
      // The stream is closed whether the read succeeds or fails.
      try (DataInputStream stream = ResourceLoader.openStream("/n97/rpg/def/Enemymaplv.bin")) {
         enemyCounts = new int[stream.readInt()];

         for(int i = 0; i < enemyCounts.length; ++i) {
            // readByte is signed, so each stored count lies between -128 and 127.
            enemyCounts[i] = stream.readByte();
         }

         int numEntries = stream.readInt();
         enemyEntries = new EnemyMapEntry[numEntries];

         for(int i = 0; i < numEntries; ++i) {
            EnemyMapEntry entry = new EnemyMapEntry();
            // The reads must follow the file's field order exactly: the map string first, then
            // level0 through level13.
            entry.mapBase = stream.readUTF();
            entry.level0 = stream.readInt();
            entry.level1 = stream.readInt();
            entry.level2 = stream.readInt();
            entry.level3 = stream.readInt();
            entry.level4 = stream.readInt();
            entry.level5 = stream.readInt();
            entry.level6 = stream.readInt();
            entry.level7 = stream.readInt();
            entry.level8 = stream.readInt();
            entry.level9 = stream.readInt();
            entry.level10 = stream.readInt();
            entry.level11 = stream.readInt();
            entry.level12 = stream.readInt();
            entry.level13 = stream.readInt();
            enemyEntries[i] = entry;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
