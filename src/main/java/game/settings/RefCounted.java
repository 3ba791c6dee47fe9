package game.settings;

/**
 * A script variable that a script can assign.
 */
public interface RefCounted {
    void setValue(int value);
}
