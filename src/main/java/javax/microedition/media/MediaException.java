package javax.microedition.media;

/** JSR-135: a player could not do what was asked. */
public class MediaException extends Exception {
    public MediaException(String s) {
        super(s);
    }
}
