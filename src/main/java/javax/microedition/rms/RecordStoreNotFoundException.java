package javax.microedition.rms;

/** MIDP 2.0 RMS: the named record store does not exist. */
public class RecordStoreNotFoundException extends RecordStoreException {
    public RecordStoreNotFoundException(String s) {
        super(s);
    }
}
