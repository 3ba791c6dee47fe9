package javax.microedition.io;

import java.io.IOException;

/** CLDC: a connection target cannot be reached. */
public class ConnectionNotFoundException extends IOException {
    public ConnectionNotFoundException(String s) {
        super(s);
    }
}
