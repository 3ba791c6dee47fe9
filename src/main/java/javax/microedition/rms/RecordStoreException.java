package javax.microedition.rms;

/** MIDP 2.0 RMS: a record store operation failed. */
public class RecordStoreException extends Exception {
    public RecordStoreException(String s) {
        super(s);
    }
}
