package app.script;

/**
 * Marker for an object handed to the script runner as its listener.
 */
public interface ScriptCallback {
}
