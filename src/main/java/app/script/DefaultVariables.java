package app.script;

/**
 * Built-in script variables kept in GameState.cache: [0] the key accepted by command 19, [2] the
 * option chosen in a choice menu (command 15).
 */
public interface DefaultVariables {
	String[] names = { "key", "result", "select" };
}
