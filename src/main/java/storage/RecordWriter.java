/*
 * Buffers typed values in memory and writes them as the single record of an RMS record store on
 * commit, and reads that record back. The store name is static, so the most recently constructed
 * writer decides which store every instance commits to and reads from.
 */
package storage;

import app.scene.Config;
import app.util.ErrorLog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

public final class RecordWriter {
    private DataOutputStream output;
    private static String storeName;
    private ByteArrayOutputStream buffer;

    private RecordStore recordStore = null;
    /**
     * Opening with create set to true and then closing guarantees the store exists, so later opens
     * only fail for other reasons.
     */
    public RecordWriter(String name) {
        storeName = name;

        try {
            recordStore = RecordStore.openRecordStore(storeName, true);
            recordStore.closeRecordStore();
        } catch (Exception e) {
            ErrorLog.log(e);
        }

        buffer = new ByteArrayOutputStream();
        output = new DataOutputStream(buffer);
    }

    public final void commit() {
        try {
            output.flush();
            byte[] data = buffer.toByteArray();
            if(Config.debug) System.out.println("len="+data.length);
            recordStore = RecordStore.openRecordStore(storeName, true);
            if(Config.debug) System.out.println("databaseName="+storeName);
            // A store holding any record keeps its data in record 1; an empty store gets one
            // added, which RMS numbers 1.
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, data, 0, data.length);
            } else {
                recordStore.addRecord(data, 0, data.length);
            }
            recordStore.closeRecordStore();
            // Reset only after a successful write, so a failed commit keeps the buffered data for
            // another attempt.
            buffer.reset();
        } catch (Exception e) {
            ErrorLog.log(e);
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        }
    }

    public final void writeByte(byte value) {
        try {
            output.writeByte(value);
        } catch (IOException e) { 
            ErrorLog.log(e);
        }
    }

    public final void writeInt(int value) {
        try {
            output.writeInt(value);
        } catch (IOException e) {
            ErrorLog.log(e);
        }
    }

    public final void writeUtf(String value) {
        try {
            output.writeUTF(value);
        } catch (IOException e) {
            ErrorLog.log(e);
        }
    }

    public final void writeBoolean(boolean value) {
        try {
            output.writeBoolean(value);
        } catch (IOException e) {
            ErrorLog.log(e);
        }
    }
    
    /**
     * Returns null when record 1 cannot be read, for example in a store that has never been
     * committed, which callers use to detect an empty slot.
     */
    public final byte[] readRecord() {
    	byte[] temp = null;
		try {
			recordStore = RecordStore.openRecordStore(storeName, true);
			temp = recordStore.getRecord(1);	
			recordStore.closeRecordStore();
			return temp;
		} catch (Exception e) {
			ErrorLog.log(e);
			if (recordStore != null) {
				recordStore.closeRecordStore();
			}
			return temp;
		}
    }
}
