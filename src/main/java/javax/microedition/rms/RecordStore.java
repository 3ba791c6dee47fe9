/*
 * Stores MIDP records as files named rms_ plus the store name in the activity's files directory.
 * An open store is cached by name in a static table, so each open returns the same object until
 * that store is closed or deleted. Every change rewrites the whole file. The file holds nextId,
 * the record count, and then each record's id, length and bytes, written by DataOutputStream.
 * Static methods lock the class and the record methods lock the store. closeRecordStore takes the
 * class lock only to drop its cache entry.
 */
package javax.microedition.rms;

import com.nordanex.achieve.AndroidSystem;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * MIDP 2.0 record store kept as one file per store in the app's files directory. Record ids start
 * at 1 and are never reused; opens are not counted, so a delete always removes the store.
 */
public class RecordStore {
    private static final String PREFIX = "rms_";
    /**
     * Maps each name to its open RecordStore. A cached entry is returned without reading the file
     * again.
     */
    private static final Hashtable stores = new Hashtable();

    private final String name;
    private final File file;
    private final Hashtable records = new Hashtable();
    /**
     * Next id to hand out. It is saved in the file, so ids keep growing across runs. On a new
     * store the first add returns 1 and the next returns 2.
     */
    private int nextId = 1;

    private RecordStore(String name) {
        this.name = name;
        file = fileOf(name);
    }

    private static File fileOf(String name) {
        return new File(AndroidSystem.instance.activity.getFilesDir(), PREFIX + name);
    }

    public static synchronized RecordStore openRecordStore(String name, boolean create) throws RecordStoreException {
        RecordStore rs = (RecordStore) stores.get(name);
        if (rs == null) {
            rs = new RecordStore(name);
            // An existing file is always loaded, whatever create says. A missing file is created
            // empty only when create is true; otherwise the open fails as not found.
            if (rs.file.exists()) {
                rs.read();
            } else if (create) {
                rs.write();
            } else {
                throw new RecordStoreNotFoundException(name);
            }
            stores.put(name, rs);
        }
        return rs;
    }

    public static synchronized void deleteRecordStore(String name) throws RecordStoreException {
        // The cache entry is dropped first, so a later open starts from the file system rather
        // than the old object. If no file was deleted, the call reports not found.
        stores.remove(name);
        if (!fileOf(name).delete()) {
            throw new RecordStoreNotFoundException(name);
        }
    }

    public static synchronized String[] listRecordStores() {
        Vector names = new Vector();
        String[] files = AndroidSystem.instance.activity.getFilesDir().list();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].startsWith(PREFIX)) {
                names.addElement(files[i].substring(PREFIX.length()));
            }
        }
        // Returns null rather than an empty array when there are no stores.
        if (names.isEmpty()) {
            return null;
        }
        String[] list = new String[names.size()];
        names.copyInto(list);
        return list;
    }

    public synchronized int getNumRecords() {
        return records.size();
    }

    public synchronized int addRecord(byte[] data, int offset, int length) throws RecordStoreException {
        int id = nextId++;
        // The bytes are copied, so later changes to the caller's array don't reach the store, and
        // getRecord likewise returns a clone.
        records.put(Integer.valueOf(id), copy(data, offset, length));
        write();
        return id;
    }

    public synchronized void setRecord(int id, byte[] data, int offset, int length) throws RecordStoreException {
        check(id);
        records.put(Integer.valueOf(id), copy(data, offset, length));
        write();
    }

    public synchronized byte[] getRecord(int id) throws RecordStoreException {
        return (byte[]) check(id).clone();
    }

    public void closeRecordStore() {
        synchronized (RecordStore.class) {
            // Removes only this object's own entry. If the store was deleted and reopened, closing
            // the old handle leaves the new store cached.
            if (stores.get(name) == this) {
                stores.remove(name);
            }
        }
    }

    private byte[] check(int id) throws RecordStoreException {
        byte[] data = (byte[]) records.get(Integer.valueOf(id));
        // Any id with no record, including 0 or a negative id, raises RecordStoreException.
        if (data == null) {
            throw new RecordStoreException("invalid record id " + id + " in " + name);
        }
        return data;
    }

    private static byte[] copy(byte[] data, int offset, int length) {
        byte[] b = new byte[length];
        System.arraycopy(data, offset, b, 0, length);
        return b;
    }

    private void read() throws RecordStoreException {
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                // Reads exactly the layout that write produces. A short or cut-off file ends in an
                // IOException, which is rethrown as RecordStoreException.
                nextId = in.readInt();
                for (int n = in.readInt(); n > 0; n--) {
                    int id = in.readInt();
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    records.put(Integer.valueOf(id), data);
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RecordStoreException(e.toString());
        }
    }

    private void write() throws RecordStoreException {
        try {
            // The file is truncated and rewritten in full, so each change writes every record.
            // Records come out in the Hashtable's order, which read does not depend on because
            // each one carries its own id.
            DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
            try {
                out.writeInt(nextId);
                out.writeInt(records.size());
                for (Enumeration e = records.keys(); e.hasMoreElements();) {
                    Integer id = (Integer) e.nextElement();
                    byte[] data = (byte[]) records.get(id);
                    out.writeInt(id.intValue());
                    out.writeInt(data.length);
                    out.write(data);
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new RecordStoreException(e.toString());
        }
    }
}
