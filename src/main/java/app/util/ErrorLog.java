/*
 * Prints the stack trace of each caught error to standard error.
 */
package app.util;

/**
 * Reports caught errors.
 */
public final class ErrorLog {
    public static void log(Throwable error) {
        error.printStackTrace();
    }
}
