/*
 * Saves and restores the whole game state in numbered record stores named GameState.recordPrefix
 * plus a slot index. save serializes hero stats, global counters and flags, the menu's gene and
 * item arrays, the settings cache and then each registered listener through one RecordWriter
 * commit; load reads the same record back with a DataInputStream in exactly that order. The format
 * carries no field tags or version, so any field added, removed or reordered on one side must be
 * mirrored on the other, and fixed-size arrays must have the same lengths at load as at save.
 */
package storage;

import app.resource.BinaryResource;
import app.scene.Config;
import app.scene.GameMain;
import app.scene.GameState;
import battle.Hero;
import game.settings.Setting;
import app.util.ErrorLog;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class SaveManager {
    public GameMain game;
    /**
     * Objects registered here are cast to Drawable and append their own data after the settings
     * cache on save; on load they read it back in the same order, so the list's contents and order
     * must match between the two.
     */
    public Vector listeners;

    public SaveManager(GameMain game) {
        listeners = new Vector();
        this.game = game;
    }
    
    /**
     * Deletes only the store for slot 0; a missing store is reported by the printed stack trace
     * and otherwise ignored.
     */
    public static void deleteSave() {
		int i = 0;
		String name = GameState.recordPrefix + i;
		try {
			RecordStore.deleteRecordStore(name);
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
    }
    public final void save(int index) {
        // Before the first map is loaded (the intro) there is no game to keep.
        if (game.gameState.currentMap.mapName == null) {
            return;
        }
        // Creating the writer also sets the static store name that commit writes to.
        RecordWriter writer = new RecordWriter(GameState.recordPrefix + index);
        // Writes a count, then one (handle, getValue()) pair per entry. Load uses handle as an index
        // into charDefs.
        writer.writeInt(GameState.charDefs.length);
        for (int i = 0; i < GameState.charDefs.length; ++i) {
            BinaryResource def = GameState.charDefs[i];
            writer.writeInt(def.handle);
            writer.writeInt(def.getValue());
        }
        // The scalar fields below are fixed in count and order with no length prefix; load assigns
        // the same fields in the same sequence.
        writer.writeInt(GameState.hero.curHp);
        writer.writeInt(GameState.hero.maxHp);
        writer.writeInt(GameState.hero.curMp);
        writer.writeInt(GameState.hero.maxMp);
        writer.writeInt(GameState.hero.equipBonus);
        writer.writeInt(GameState.hero.defenseLv0);
        writer.writeInt(GameState.hero.defenseLv1);
        writer.writeInt(GameState.hero.defenseLv2);
        writer.writeInt(GameState.hero.speedLv0);
        writer.writeInt(GameState.hero.speedLv1);
        writer.writeInt(GameState.hero.speedLv2);
        writer.writeInt(GameState.exp);
        writer.writeInt(GameState.hero.attackLv0);
        writer.writeInt(GameState.hero.attackLv1);
        writer.writeInt(GameState.hero.attackLv2);
        writer.writeInt(GameState.gold);
        writer.writeInt(GameState.hero.swordLevel);
        writer.writeInt(GameState.hero.bladeLevel);
        writer.writeInt(GameState.hero.spearLevel);
        writer.writeInt(Hero.weaponIndex);
        writer.writeInt(GameState.hero.maxWeaponIndex);
        writer.writeInt(GameState.queueSize);
        writer.writeInt(GameState.level);
        writer.writeInt(GameState.skillPoints);
        writer.writeInt(GameState.kills);
        writer.writeInt(GameState.combo);
        writer.writeInt(GameState.timeLeft);
        writer.writeInt(GameState.stageIndex);
        writer.writeInt(GameState.turn);
        writer.writeInt(GameState.rank);
        // Booleans are written as one byte each.
        writer.writeBoolean(GameState.firstRun);
        writer.writeBoolean(GameState.sfxEnabled);
        writer.writeBoolean(GameState.bgmEnabled);
        writer.writeBoolean(GameState.tutorialDone);
        writer.writeBoolean(GameState.soundReady);
        writer.writeBoolean(GameState.resumed);
        writer.writeBoolean(GameState.loadedAll);
        writer.writeBoolean(GameState.showHud);
        // The gene tables are written without dimensions, so load relies on geneUnlocked,
        // geneLevel and geneType already having the same shapes; for example a 3 by 4 geneUnlocked
        // writes 12 booleans.
        for (int i = 0; i < GameMain.instance.gameMenuState.geneUnlocked.length; ++i) {
            for (int a = 0; a < GameMain.instance.gameMenuState.geneUnlocked[i].length; ++a) {
                writer.writeBoolean(GameMain.instance.gameMenuState.geneUnlocked[i][a]);
            }
        }

        for (int i = 0; i < GameMain.instance.gameMenuState.geneLevel.length; ++i) {
            for (int a = 0; a < GameMain.instance.gameMenuState.geneLevel[i].length; ++a) {
                writer.writeInt(GameMain.instance.gameMenuState.geneLevel[i][a]);
            }
        }

        for (int i = 0; i < GameMain.instance.gameMenuState.geneType.length; ++i) {
            for (int a = 0; a < GameMain.instance.gameMenuState.geneType[i].length; ++a) {
                writer.writeInt(GameMain.instance.gameMenuState.geneType[i][a]);
            }
        }
        
        if (GameMain.instance.gameMenuState.ownedItemTypes != null) {
            // Length-prefixed, because load reallocates ownedItemTypes to the stored size.
            writer.writeInt(GameMain.instance.gameMenuState.ownedItemTypes.length);
            for (int i = 0; i < GameMain.instance.gameMenuState.ownedItemTypes.length; ++i) {
                writer.writeInt(GameMain.instance.gameMenuState.ownedItemTypes[i]);
            }
        } else {
            // A null array is saved as length 0, so after load it becomes an empty array rather
            // than null.
            writer.writeInt(0);
        }

        // These one-dimensional arrays are also unprefixed, so their lengths must not change
        // between save and load.
        for (int i = 0; i < GameMain.instance.gameMenuState.itemCounts.length; ++i) {
            writer.writeInt(GameMain.instance.gameMenuState.itemCounts[i]);
        }

        for (int i = 0; i < GameState.hero.levels.length; ++i) { 
            writer.writeInt(GameState.hero.levels[i]);
        }

        for (int i = 0; i < GameMain.instance.gameMenuState.healSlots.length; ++i) {
            writer.writeInt(GameMain.instance.gameMenuState.healSlots[i]);
        }

        for (int i = 0; i < GameMain.instance.gameMenuState.energySlots.length; ++i) {
            writer.writeInt(GameMain.instance.gameMenuState.energySlots[i]);
        }

        for (int i = 0; i < GameMain.actionStates.length; ++i) {
            writer.writeInt(GameMain.actionStates[i]);
        }

        for (int i = 0; i < GameState.hero.bonusCombo.length; ++i) {
            writer.writeInt(GameState.hero.bonusCombo[i]);
        }
        
        // The cache is stored as a count followed by name and getValue() pairs; since getValue may
        // redirect to live GameState fields, the saved number can differ from the Setting's own
        // stored value.
        int cacheSize = GameState.cache.size();
        System.out.println("savegame  size ======   "+cacheSize);
        if(Config.debug) System.out.println("saved const = " + cacheSize);
        writer.writeInt(cacheSize);
        Enumeration enumeration = GameState.cache.elements();
        
        Setting setting = null;
        // The cache's enumeration order sets the record order, but load does not depend on it
        // because entries are rebuilt by name.
        while (enumeration.hasMoreElements()) {
            setting = (Setting)enumeration.nextElement();
            writer.writeUtf(setting.name);
            writer.writeInt(setting.getValue());
        }
        
        for (int i = 0; i < listeners.size(); ++i) {
            ((Drawable)listeners.elementAt(i)).saveState(writer);
        }
        
        // Nothing reaches storage until this commit, so the slot changes only if every write above
        // has run; a failure inside commit is only logged.
        writer.commit();
    }

    /**
     * Reads the slot's record and overwrites the live state field by field; loadListeners controls
     * whether the trailing listener data is read at all. An IOException, such as running out of
     * data in a shorter record, is logged and leaves the fields read so far already overwritten.
     */
    public final void load(int index, boolean loadListeners) {
    	RecordWriter writer = new RecordWriter(GameState.recordPrefix + index);
    	byte[] tempData = writer.readRecord();
        // A slot that was never saved has no record, and nothing is loaded.
        if (tempData == null) {
            return;
        }
        DataInputStream input = new DataInputStream(new ByteArrayInputStream(tempData));
        try {
            // initMaps runs before any field is read, even if the record later turns out to be
            // short.
            game.gameState.initMaps();
            int size = input.readInt();
            for (int i = 0; i < size; ++i) {
                int handle = input.readInt();
                // Each stored handle is used directly as an index into charDefs, so handles must
                // be valid indices of the current array; the count read first, not
                // charDefs.length, bounds the loop.
                GameState.charDefs[handle].setValue(input.readInt());
            }

            GameState.hero.curHp = input.readInt();
            GameState.hero.maxHp = input.readInt();
            GameState.hero.curMp = input.readInt();
            GameState.hero.maxMp = input.readInt();
            GameState.hero.equipBonus = input.readInt();
            GameState.hero.defenseLv0 = input.readInt();
            GameState.hero.defenseLv1 = input.readInt();
            GameState.hero.defenseLv2 = input.readInt();
            GameState.hero.speedLv0 = input.readInt();
            GameState.hero.speedLv1 = input.readInt();
            GameState.hero.speedLv2 = input.readInt();
            GameState.exp = input.readInt();
            GameState.hero.attackLv0 = input.readInt();
            GameState.hero.attackLv1 = input.readInt();
            GameState.hero.attackLv2 = input.readInt();
            GameState.gold = input.readInt();
            GameState.hero.swordLevel = input.readInt();
            GameState.hero.bladeLevel = input.readInt();
            GameState.hero.spearLevel = input.readInt();
            Hero.weaponIndex = input.readInt();
            GameState.hero.maxWeaponIndex = input.readInt();
            GameState.queueSize = input.readInt();
            GameState.level = input.readInt();
            GameState.skillPoints = input.readInt();
            GameState.kills = input.readInt();
            GameState.combo = input.readInt();
            GameState.timeLeft = input.readInt();
            GameState.stageIndex = input.readInt();
            GameState.turn = input.readInt();
            GameState.rank = input.readInt();
            GameState.firstRun = input.readBoolean();
            GameState.sfxEnabled = input.readBoolean();
            GameState.bgmEnabled = input.readBoolean();
            GameState.tutorialDone = input.readBoolean();
            GameState.soundReady = input.readBoolean();
            GameState.resumed = input.readBoolean();
            GameState.loadedAll = input.readBoolean();
            GameState.showHud = input.readBoolean();

            int i;
            // Same nesting order as save, outer index first and then inner, so each element lands
            // back in the cell it came from.
            for (i = 0; i < GameMain.instance.gameMenuState.geneUnlocked.length; ++i) {
                for (int a = 0; a < GameMain.instance.gameMenuState.geneUnlocked[i].length; ++a) {
                    GameMain.instance.gameMenuState.geneUnlocked[i][a] = input.readBoolean();
                }
            }

            for (i = 0; i < GameMain.instance.gameMenuState.geneLevel.length; ++i) {
                for (int a = 0; a < GameMain.instance.gameMenuState.geneLevel[i].length; ++a) {
                    GameMain.instance.gameMenuState.geneLevel[i][a] = input.readInt();
                }
            }

            for (i = 0; i < GameMain.instance.gameMenuState.geneType.length; ++i) {
                for (int a = 0; a < GameMain.instance.gameMenuState.geneType[i].length; ++a) {
                    GameMain.instance.gameMenuState.geneType[i][a] = input.readInt();
                }
            }

            size = input.readInt();
            // Reallocated to the stored size; for example a saved length of 0 gives an empty
            // array.
            GameMain.instance.gameMenuState.ownedItemTypes = new int[size];
            for (i = 0; i < size; ++i) {
                GameMain.instance.gameMenuState.ownedItemTypes[i] = input.readInt();
            }
            for (i = 0; i < GameMain.instance.gameMenuState.itemCounts.length; ++i) {
                GameMain.instance.gameMenuState.itemCounts[i] = input.readInt();
            }
            for (i = 0; i < GameState.hero.levels.length; ++i) {
                GameState.hero.levels[i] = input.readInt();
            }
            for (i = 0; i < GameMain.instance.gameMenuState.healSlots.length; ++i) {
                GameMain.instance.gameMenuState.healSlots[i] = input.readInt();
            }
            for (i = 0; i < GameMain.instance.gameMenuState.energySlots.length; ++i) {
                GameMain.instance.gameMenuState.energySlots[i] = input.readInt();
            }
            for (i = 0; i < GameMain.actionStates.length; ++i) {
                GameMain.actionStates[i] = input.readInt();
            }
            for (i = 0; i < GameState.hero.bonusCombo.length; ++i) {
                GameState.hero.bonusCombo[i] = input.readInt();
            }
            
            size = input.readInt();
            System.out.println("loadgame  size ======   "+size);
            // The cache is cleared and rebuilt from fresh Setting objects keyed by name, so
            // entries absent from the save disappear and a duplicated name keeps the last value
            // read.
            GameState.cache.clear();

            Setting setting = null;
            for (i = 0; i < size; ++i) {
            	String name = input.readUTF();
                int value = input.readInt();
                setting = new Setting(name, value);
                GameState.cache.put(name, setting);
            }
            
            // inBossForm is not part of the record, so this branch depends on the flag's value
            // before load.
            if (GameState.hero.inBossForm) {
                GameState.hero.summonBoss();
            } else {
            	GameState.hero.resetToIdle();
            }
            
            // When loadListeners is false the listener data is left unread and the stream is
            // closed without it.
            if (loadListeners) {
                int a;
                for (a = 0; a < listeners.size(); ++a) {
                    ((Drawable)listeners.elementAt(a)).loadState(input);
                }
            }
            
            // Closed only after the listeners have read, since they share this stream.
            input.close();
        } catch (IOException e) {
            ErrorLog.log(e);
        }
    }
}
