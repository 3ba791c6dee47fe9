package app.script;

/**
 * Per-command tables of the script interpreter, indexed by command id 0..80.
 *
 * A script file /n97/rpg/script/NAME.sc is read big-endian (DataInputStream, UTF = 2-byte length
 * + modified UTF-8):
 *   short N                          line count
 *   N x { short cmd                  command id 0..80
 *         [int sCount]               only when paramKinds[cmd] == -1
 *         [int iCount]               only when argCounts[cmd] == -1
 *         sCount x UTF               string arguments (sCount = paramKinds[cmd] otherwise)
 *         iCount x int }             int arguments (iCount = argCounts[cmd] otherwise)
 *   short L;  L x { UTF name, byte type, short line }   labels; "main" gives the start line
 *   short G;  G x { UTF name, int value }               globals (GameState.cache and the script)
 *   short K;  K x { UTF name, int value }               script variables, after the globals
 * An int argument of 0x100000 + i reads variable i of the script (its globals, its script
 * variables, those made by command 62, then the locals of command 60); smaller values are
 * constants. Jump targets are 0-based lines.
 * The last line is never run: end every file with one more line (command 63).
 */
public interface ScriptCommands {
	String[] commandNames = { "set", "ifNotEqual", "ifAtMost", "ifAtLeast", "calc", "setPos", "move",
			"face", "moveTo", "talk", "closeTalk", "credits", "closeCredits", "wait", "goto", "choice",
			"closeChoice", "prompt", "closePrompt", "scanKey", "takeTask", "finishTask", "setScene",
			"addEnemy", "addEvent", "cmd25", "focusMove", "changeMap", "effectFrame", "cmd29", "random",
			"cmd31", "cmd32", "save", "load", "message", "nextMessage", "shop", "addObject",
			"layerVisible", "playMusic", "pauseMusic", "visible", "follow", "roleState", "key", "slide",
			"dropTask", "cmd48", "pause", "weather", "scene", "stop", "setType", "gameComplete", "cmd55",
			"gameOver", "cmd57", "subtitle", "effect", "local", "push", "pop", "return", "cmd64", "cmd65",
			"pushScope", "remove", "shake", "flash", "lockMap", "special", "letterbox", "ifEqual",
			"stopEffect", "center", "ifLess", "ifMore", "runScript", "cmd79", "roleAnim" };

	// Number of string arguments per command; -1 means the count is stored in the file.
	int[] paramKinds = { 1, 1, 1, 1, -1, 0, 0, 0, 0, 1, 0, 2, 0, 0, 0, -1, 0, 3, 0, 0, 0, 0, 0, 0, 1,
			0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0,
			0, 1, 0, 2, 1, 1, 1, 0, 0, 1, 0, 1, 0, 2, 0, 1, 0, 1, 1, 0, 1, 1, 1, 0, 0 };

	// Number of int arguments per command; -1 means the count is stored in the file.
	int[] argCounts = { 1, 2, 2, 2, 0, 3, 3, 2, 3, 2, 0, 0, 0, 1, 1, 0, 0, 0, 0, -1, 1, 1, 1, 3, 8,
			0, 2, 2, 2, 0, 2, 1, 1, 0, 1, 1, 0, -1, 6, 3, 1, 0, 2, 1, 2, 1, 3, 1, 1, 1, 3, 0, 0, 2, 0, 0,
			0, 11, 1, 5, 1, 0, 0, 0, 0, 1, 0, 0, 2, 1, 1, 2, 4, 2, 0, 2, 2, 2, 0, 1, 3 };
}
