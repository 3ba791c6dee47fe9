/*
 * Holds the game's global state as static fields and loads the bundled definition tables and
 * save-slot headers into them. initData runs once, after Config supplies the file names, and fills
 * charDefs, stageEntries, recordDefs, the slot arrays and the enemy map in that order.
 * loadStageInfo and loadSound read single entries on demand. The key helpers read the keyMask and
 * pressedKeys owned by BaseScene, using the bits keyToBit assigns, so they reflect whatever the
 * scene's key callbacks last recorded. The loaders log or print a read failure and carry on rather
 * than throwing.
 */
package app.scene;

import battle.Hero;
import battle.TurretEnemy;

import app.dialog.MessageBox;
import app.enemy.data.EnemyMapLoader;
import app.resource.BinaryResource;
import app.resource.ResourceInfo;
import app.resource.SaveRecord;
import app.resource.SkillInfo;
import app.resource.SoundCatalog;
import app.resource.StringPair;
import app.util.ErrorLog;
import app.util.Point;
import app.util.ResourceLoader;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

public final class GameState {
   public static boolean paused;
   public static boolean muted;
   public static Hero hero;
   public static boolean soundReady;
   public static SaveRecord[] recordDefs;
   public static int stageEntryIndex;
   public static int selectedRecord;
   public static boolean helpOpen;
   public static boolean mapOpen;
   public static boolean dialogOpen;
   public static boolean rewardReady;
   public static boolean battleOpen;
   public static boolean shopOpen;
   public static int creditsX;
   public static TurretEnemy[] itemDefs;
   public static boolean assetsLoaded;
   public static boolean menuOpen;
   public static boolean pauseOpen;
   public static boolean endingOpen;
   public static boolean gameOver;
   public static int hintLevel;
   public static boolean cameraLocked;
   public static boolean aiEnabled;
   public static int creditsY;
   public static SkillInfo[] stageEntries;
   public static BinaryResource[] charDefs;
   public static boolean victory;
   public static boolean debugMode;
   public static boolean busy;
   public static boolean mapLoaded;
   public static boolean hasSave;
   public static boolean netConnected;
   public static boolean choiceOpen;
   public static int level;
   public static int exp;
   public static int gold;
   public static int kills;
   public static int hpMax;
   public static int mpMax;
   public static int attack;
   public static int defense;
   public static int speed;
   public static int luck;
   public static int skillPoints;
   public static int continues;
   public static int combo;
   public static int timeLeft;
   public static int turn;
   public static int rank;
   public static int screenWidth;
   public static int screenHeight;
   public static int scale;
   public static long startTime;
   public static String[] menuLabels;
   public static int[] colorStarts;
   public static int[] textColors;
   public static boolean resumed;
   public static int stepCount;
   public static boolean showHud;
   public static String[] textLines;
   public static String promptLeftLabel;
   public static String promptRightLabel;
   public static boolean tutorialDone;
   public static boolean introShown;
   public static int stageIndex;
   public static int recordId;
   public static boolean keyHeld;
   public static int heldKey;
   public static boolean needsReload;
   public static int currentKey;
   /**
    * Font.getFont(0, 0, 8) asks for the system face, plain style, small size. charWidth is the
    * width of one CJK glyph and serves as the fixed per-character width in ShopPage's text
    * wrapping.
    */
   public static Font smallFont = Font.getFont(0, 0, 8);
   public static int fontHeight = smallFont.getHeight();
   public static int charWidth = smallFont.charWidth('啊');
   public static Font largeFont = Font.getFont(0, 0, 16);
   public static Font normalFont = Font.getFont(0, 0, 0);
   public static int sceneId = 0;
   public static int dragThreshold = 150;
   public static int maxLives = 3;
   /**
    * This is the layout size every BaseScene copies into screenWidth and screenHeight on
    * construction; ShopPage centers its sprites on half of it.
    */
   public static int designWidth = 640;
   public static int designHeight = 360;
   public static Vector pendingTasks = new Vector();
   public static Vector eventQueue = new Vector();
   public static int frameMillis = 1000;
   public static boolean bossAlive = false;
   public static boolean useCache = false;
   public static int shopStage = 0;
   public static boolean bgmEnabled = true;
   public static boolean sfxEnabled = false;
   public static int highScore = 0;
   public static int lastScore = 0;
   public static int timerTick = 0;
   public static int selectedItem = 0;
   public static boolean toastShown = false;
   public static boolean challengeMode = false;
   public static int playerCount = 1;
   public static int talkNpcId = 0;
   public static int comboCount = 0;
   public static boolean promptOpen = false;
   public static boolean vibrate = false;
   public static boolean soundOn = false;
   public static boolean extraFlag = false;
   public static boolean loadedAll = false;
   public static int debugLevel = 0;
   public static int maxEnergy = 100;
   public static Hashtable cache = new Hashtable();
   public static int pendingSelection = -1;
   public static int stageLevel = 0;
   public static boolean autoSave = false;
   public static int[] touchStart = new int[2];
   public static int[] touchEnd = new int[2];
   public static int touchCount = 0;
   public static int[] statusBonus;
   public static String pendingText;
   public static String recordPrefix;
   public static String smsChannel;
   public static int recordSlots;
   public static boolean[] slotValid;
   public static String[] slotNames;
   public static String[] slotDates;
   public static String[] pendingNames;
   public static String[] pendingDates;
   public static boolean[] pendingFlags;
   public static String[][] rankTable;
   public static boolean[] unlocked;
   public static String currentSound;
   public static boolean firstRun;
   public static int queueSize;
   public static Point invalidPoint;
   public static boolean creditsOpen;
   public static int panX;
   public static int panY;
   public static boolean messageShowing;
   public static long messageStartTime;
   public static int messageDuration = 2000;
   public static MessageBox currentMessage;
   public static boolean narrationActive;
   public static boolean blindsActive;
   public static boolean weaponChosen;
   public static boolean weaponUnlocked;
   public static int autoSaveState;
   public static int subtitleDelay;
   public static int subtitleLine;
   public static int subtitlePhase;
   public static int coinCount;
   public static int comboFrames;
   public static int mutationTick;
   public static int messageCooldownTimer;
   public static int pendingAction;
   public static int popupState;
   public static int transitionState;
   public static boolean actionReady;
   public static boolean autoControl;
   public static boolean playerControl = true;
   public static boolean buffActive;
   public static boolean messageCooldown;
   public static boolean vipDied;

   /**
    * Reads one record of the stage info table. After a header string and a record count, it skips
    * index whole records and then reads the wanted one. Each record is two strings, three ints
    * (the 12 skipped bytes) and two more strings, so index 2 skips records 0 and 1. An index at or
    * past the count closes the stream and returns null, while a negative index passes the check
    * and reads record 0. On a read error the error is logged and whatever stageInfo holds is
    * returned.
    */
   public static ResourceInfo loadStageInfo(int index) {
      ResourceInfo stageInfo = null;

      try {
         DataInputStream stream = ResourceLoader.openStream("/n97/rpg/def/" + Config.stageInfoFile + ".bin");
         stream.readUTF();
         if (index < stream.readInt()) {
            for(int counter = 0; counter < index; ++counter) {
               stream.readUTF();
               stream.readUTF();
               stream.skip(12L);
               stream.readUTF();
               stream.readUTF();
            }

            stageInfo = new ResourceInfo(index);
            stageInfo.name = stream.readUTF();
            stageInfo.path = stream.readUTF();
            stream.readInt();
            // The stored value is shifted up by one, so a stored 0 becomes index 1.
            stageInfo.index = stream.readInt() + 1;
            stream.readInt();
            stageInfo.category = stream.readUTF();
            stageInfo.caption = stream.readUTF();
            stream.close();
            return stageInfo;
         }

         stream.close();
         stageInfo = null;
      } catch (Exception error) {
         ErrorLog.log(error);
      }

      return stageInfo;
   }

   /**
    * assetsLoaded is set before any loading, so a failed load is not retried on a later call.
    * Config.init must come first because every file name used below comes from Config.
    */
   public static void initData() {
      if (!assetsLoaded) {
         assetsLoaded = true;
         Config.init();

         int index;
         try {
            DataInputStream stream = ResourceLoader.openStream("/n97/rpg/def/" + Config.charDefFile + ".bin");
            stream.readUTF();
            // index first holds the character count and is then reused as the slot loop counter
            // below.
            index = stream.readInt();
            charDefs = new BinaryResource[index];

            for(int i = 0; i < index; ++i) {
               charDefs[i] = new BinaryResource(i, stream.readUTF());
            }

            stream.close();
         } catch (Exception error1) {
            ErrorLog.log(error1);
         }

         loadStageDefs();
         loadRecordDefs();

         // This is the same pass as loadSlots: slot n is read from the record store named
         // recordPrefix followed by n, so rpg_0 to rpg_2.
         for(index = 0; index < recordSlots; ++index) {
            slotValid[index] = loadSlot(index, recordPrefix + index);
         }

         EnemyMapLoader.load();
      }

   }

   /**
    * Re-reads the whole sound table on every call: a list of one byte per entry, then key/value
    * string pairs, stopping at the first pair whose key equals name. Entries after the match stay
    * null in SoundCatalog.sounds. When nothing matches, or the read fails, currentName keeps its
    * earlier value, so currentSound may name a previous sound or be null.
    */
   public static void loadSound(String name) {
      try {
         DataInputStream stream = ResourceLoader.openStream("/n97/rpg/def/PlaySound.bin");
         SoundCatalog.sizes = new int[stream.readInt()];

         for(int i = 0; i < SoundCatalog.sizes.length; ++i) {
            SoundCatalog.sizes[i] = stream.readByte();
         }

         int count = stream.readInt();
         SoundCatalog.sounds = new StringPair[count];

         for(int index = 0; index < count; ++index) {
            StringPair pair = new StringPair();
            pair.key = stream.readUTF();
            pair.value = stream.readUTF();
            SoundCatalog.sounds[index] = pair;
            if (pair.key.equals(name)) {
               SoundCatalog.currentName = "" + pair.value;
               break;
            }
         }

         stream.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

      currentSound = null;
      currentSound = SoundCatalog.currentName;
   }

   /**
    * Opens an existing record store only; the false flag makes a missing store throw. It reads two
    * strings from record 1 as the slot's name and date. Any failure, including a missing store,
    * fills in the placeholder label and an empty date and returns false. The store is closed on
    * both paths, and an error while closing is ignored.
    */
   private static boolean loadSlot(int index, String name) {
      boolean valid = true;
      RecordStore store = null;

      try {
         store = RecordStore.openRecordStore(name, false);
         byte[] data = store.getRecord(1);
         DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
         slotNames[index] = stream.readUTF();
         slotDates[index] = stream.readUTF();
         if (Config.debug) {
            System.out.println(name + " exists:" + slotNames[index]);
         }

         store.closeRecordStore();
      } catch (Exception error) {
         ErrorLog.log(error);
         slotNames[index] = "无记录";
         slotDates[index] = "";
         valid = false;
         try {
            if (store != null) {
               store.closeRecordStore();
            }
         } catch (Exception closeError) {
         }
      }

      return valid;
   }

   public static void loadSlots() {
      for(int slotIndex = 0; slotIndex < recordSlots; ++slotIndex) {
         slotValid[slotIndex] = loadSlot(slotIndex, recordPrefix + slotIndex);
      }

   }

   /**
    * Converts frames per second into whole milliseconds per frame: 25 gives 40 and 30 gives 33. A
    * rate of 0 throws ArithmeticException.
    */
   public static void setFrameRate(int rate) {
      Config.frameTime = 1000 / rate;
   }

   /**
    * Scans the store names from the last one down. The loop's update step resets found to false
    * after each miss, but break skips that step, so true comes only from a match. listRecordStores
    * yields null when the suite has no stores, which gives false.
    */
   public static boolean hasRecordStore(String name) {
      boolean found = false;
      String[] names = RecordStore.listRecordStores();
      if (names != null) {
         for(int counter = names.length; --counter >= 0; found = false) {
            if (names[counter].equals(name)) {
               found = true;
               break;
            }
         }
      }
      return found;
   }

   /**
    * These helpers test bits set by BaseScene.keyToBit; bit 2 is key 49, and isKey3Held's bit 8 is
    * key 51.
    */
   public static final boolean isKey1Held() {
      return hasFlag(2);
   }

   private static boolean hasFlag(int mask) {
      return (BaseScene.keyMask & mask) != 0;
   }

   public static final boolean isKey3Held() {
      return hasFlag(8);
   }

   /**
    * Up is key -1 (bit 4096) or key 50 (bit 4). Down, left and right pair -2 with 56, -3 with 52
    * and -4 with 54 in the same way.
    */
   public static final boolean isUpHeld() {
      return hasFlag(4096) || hasFlag(4);
   }

   /**
    * Unlike the held checks, this looks at currentKey, the most recent still-pressed key, rather
    * than at the mask.
    */
   public static final boolean isDownCurrent() {
      return currentKey == -2 || currentKey == 56;
   }

   public static final boolean isDownHeld() {
      return hasFlag(8192) || hasFlag(256);
   }

   public static final boolean isLeftHeld() {
      return hasFlag(16384) || hasFlag(16);
   }

   public static final boolean isRightHeld() {
      return hasFlag(32768) || hasFlag(64);
   }

   /**
    * Fire also counts when Config.fireHeld is set, besides key 53 (bit 32) or key -5 (bit 65536).
    */
   public static final boolean isFireHeld() {
      return Config.fireHeld || hasFlag(32) || hasFlag(65536);
   }

   /**
    * These are the same fire keys plus key -6 (bit 262144), without the Config flag.
    */
   public static final boolean isFireOrLeftSoftHeld() {
      return hasFlag(262144) || hasFlag(32) || hasFlag(65536);
   }

   public static final boolean isLeftSoftHeld() {
      return hasFlag(262144);
   }

   public static final boolean isRightSoftHeld() {
      // Bit 131072 is key -7.
      return hasFlag(131072);
   }

   /**
    * Keys 48 to 51 give 0 to 3, keys 55 to 57 give 7 to 9, and 42 gives 10. Keys 52 to 54, 35 and
    * every other code give -1.
    */
   public static final int keyToIndex() {
      int index = -1;
      switch(currentKey) {
      case 42:
         index = 10;
         break;
      case 48:
         index = 0;
         break;
      case 49:
         index = 1;
         break;
      case 50:
         index = 2;
         break;
      case 51:
         index = 3;
         break;
      case 55:
         index = 7;
         break;
      case 56:
         index = 8;
         break;
      case 57:
         index = 9;
      }

      return index;
   }

   /**
    * Forgets every pressed key and the dirty flag. BaseScene.onKeyReleased calls this when the
    * last held key is released.
    */
   public static void resetKeys() {
      BaseScene.dirty = false;
      BaseScene.pressedKeys.removeAllElements();
      currentKey = 0;
      BaseScene.keyMask = 0;
   }

   /**
    * Clears only the mask bit of currentKey, so the held checks report that key as up while
    * pressedKeys and currentKey still list it. A new press sets the bit again.
    */
   public static void clearBit() {
      BaseScene.keyMask &= ~BaseScene.keyToBit(currentKey);
   }

   /**
    * The layout is a header string, a record count, then three strings per record. Java evaluates
    * constructor arguments left to right, so the reads match the file's field order.
    */
   private static void loadRecordDefs() {
      try {
         DataInputStream stream = ResourceLoader.openStream("/n97/rpg/def/" + Config.recordDefFile + ".bin");
         stream.readUTF();
         int count = stream.readInt();
         recordDefs = new SaveRecord[count];

         for(int index = 0; index < count; ++index) {
            recordDefs[index] = new SaveRecord(stream.readUTF(), stream.readUTF(), stream.readUTF());
         }

         stream.close();
      } catch (Exception error) {
         ErrorLog.log(error);
      }

   }

   /**
    * The layout matches loadRecordDefs, but each record is two ints followed by two strings, again
    * read in argument order.
    */
   private static void loadStageDefs() {
      try {
         DataInputStream stream = ResourceLoader.openStream("/n97/rpg/def/" + Config.stageDefFile + ".bin");
         stream.readUTF();
         int count = stream.readInt();
         stageEntries = new SkillInfo[count];

         for(int index = 0; index < count; ++index) {
            stageEntries[index] = new SkillInfo(stream.readInt(), stream.readInt(), stream.readUTF(), stream.readUTF());
         }

         stream.close();
      } catch (Exception error) {
         ErrorLog.log(error);
      }

   }

   static {
      // statusBonus has 24 slots, all zero except 10 at slots 6 and 10 and 1 at slots 16 to 20.
      statusBonus = new int[24];
      statusBonus[6] = 10;
      statusBonus[10] = 10;
      statusBonus[16] = 1;
      statusBonus[17] = 1;
      statusBonus[18] = 1;
      statusBonus[19] = 1;
      statusBonus[20] = 1;
      pendingText = "";
      recordPrefix = "rpg_";
      smsChannel = "sms";
      // Three save slots, whose stores are named rpg_0 to rpg_2 through recordPrefix.
      recordSlots = 3;
      slotValid = new boolean[3];
      slotNames = new String[recordSlots];
      slotDates = new String[recordSlots];
      pendingNames = new String[1];
      pendingDates = new String[1];
      pendingFlags = new boolean[1];
      // Three rows, one per slot, each holding the placeholder label and an empty second field.
      rankTable = new String[][]{{"无记录", ""}, {"无记录", ""}, {"无记录", ""}};
      // Six unlock flags, with only the first one set.
      unlocked = new boolean[6];
      unlocked[0] = true;
      currentSound = null;
      firstRun = true;
      queueSize = 0;
      invalidPoint = new Point(-1, -1);
   }
}
