package app.enemy.data;

import app.util.ResourceLoader;

import java.io.DataInputStream;

/**
 * Loads the enemy map table from one binary resource into the two static arrays; the fields are
 * read in the exact order the file stores them.
 */
public final class EnemyMapLoader {
   public static int[] enemyCounts;
   public static EnemyMapEntry[] enemyEntries;

   public static void load() {
      try {
         DataInputStream stream = ResourceLoader.openStream("/n97/rpg/def/Enemymaplv.bin");
         // Layout is an int count, then that many signed bytes (-128..127), then an int entry
         // count.
         enemyCounts = new int[stream.readInt()];

         for(int i = 0; i < enemyCounts.length; ++i) {
            enemyCounts[i] = stream.readByte();
         }

         int numEntries = stream.readInt();
         enemyEntries = new EnemyMapEntry[numEntries];

         for(int i = 0; i < numEntries; ++i) {
            // Each entry is one UTF name followed by fourteen ints in the order read below.
            EnemyMapEntry entry = new EnemyMapEntry();
            entry.name = stream.readUTF();
            entry.level = stream.readInt();
            entry.hp = stream.readInt();
            entry.attack = stream.readInt();
            entry.defense = stream.readInt();
            entry.speed = stream.readInt();
            entry.exp = stream.readInt();
            entry.energy = stream.readInt();
            entry.dropRate = stream.readInt();
            entry.mapId = stream.readInt();
            entry.posX = stream.readInt();
            entry.posY = stream.readInt();
            entry.spawnCount = stream.readInt();
            entry.respawnTime = stream.readInt();
            entry.aiType = stream.readInt();
            enemyEntries[i] = entry;
         }
      } catch (Exception e) {
         // On a read error the arrays keep whatever was filled before it; nothing is retried.
         e.printStackTrace();
      }

   }
}
