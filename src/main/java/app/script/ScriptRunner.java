/*
 * Interprets compiled game scripts. load reads a .sc stream into a ScriptContext that holds one
 * command id per line, that line's string and int arguments, a label table and symbol lists, and
 * caches the context by file name. run registers a context and executes it once, and tick then
 * calls execute on every registered context each frame. execute dispatches lines through one large
 * switch and returns early while the game is busy, a view move or camera pan is unfinished, a
 * scene or sprite wait is pending or a timer is counting down, so the same line is tried again on
 * the next call. A context leaves the registry when execute finds waitingInput false, or at once
 * on a map change, and saveState and loadState persist only autoStart contexts as owner, name and
 * line.
 */
package app.script;

import app.scene.SceneData;
import app.dialog.MessageBox;
import app.effect.EffectSprite;
import app.geom.Direction;
import app.map.GameMap;
import app.menu.MainMenu;
import app.resource.BinaryResource;
import app.resource.SkillInfo;
import app.scene.Config;
import app.scene.GameMain;
import app.scene.GameState;
import app.scene.SceneView;
import app.scene.ShopPage;
import app.sprite.Sprite;
import app.sprite2.Actor;
import app.sprite2.AnimatedSprite;
import app.ui.MapManager;
import app.util.ErrorLog;
import app.util.RandomUtil;
import app.script.data.LabelInfo;
import game.settings.RefCounted;
import game.settings.Setting;
import storage.Drawable;
import storage.RecordWriter;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * Command ids index the commandNames, paramKinds and argCounts tables used unqualified below; a
 * context's currentBlock is the index of the line about to run.
 */
public final class ScriptRunner implements ScriptCommands, Drawable {
	/**
	 * Task ids for which claimTask skips setting GameState.pendingSelection.
	 */
	int[] exemptIds = { 5, 6, 7, 8, 18 };
	/**
	 * Contexts run on each tick pass, in insertion order.
	 */
	public static Vector registered = new Vector();
	/**
	 * Loaded contexts keyed by file name including ".sc". It is emptied only by clear.
	 */
	private static Hashtable scriptCache = new Hashtable();
	/**
	 * Set by the constructor; run calls instance.execute, so a ScriptRunner must be constructed
	 * before any script is run.
	 */
	private static ScriptRunner instance;
	/**
	 * Holds the callback given to addListener; a later call replaces it.
	 */
	private ScriptCallback listener;
	/**
	 * One stack shared by every context this runner executes: command 61 pushes values, 62 pops
	 * one into a new symbol and 63 pops a return line.
	 */
	private Stack jumpStack = new Stack();
	/**
	 * The actor last looked up by commands 5, 6, 7, 8, 28 or 46; it is null when that id was not
	 * found on the current map.
	 */
	public Actor currentSprite;
	private GameMain game;
	public GameMap map;
	/**
	 * Sprite that execute waits on: set by commands 38 and 59 when their wait flag is nonzero,
	 * cleared once isStopped reports true.
	 */
	public Sprite pendingWait;
	/**
	 * Scene started by command 51; execute stalls while its loaded flag is true and drops it once
	 * the flag turns false.
	 */
	public SceneData pendingTask;
	/**
	 * Id of the last command that went on to advance its context past its line.
	 */
	public int lastCmd;

	/**
	 * initDefaults runs before instance is stored, and map is read once here, so it keeps the map
	 * current at construction.
	 */
	public ScriptRunner(GameMain game) {
		this.game = game;
		initDefaults();
		instance = this;
		this.map = game.gameState.currentMap;
	}

	/**
	 * Resolves one token in this order: a numeric literal when it starts with a digit or is a '-'
	 * followed by more characters, then a script symbol, then an item's value, else 0. For example
	 * "-3" gives -3, while a lone "-" is looked up as a name.
	 */
	private static int evalOperand(ScriptContext ctx, String token) {
		int result = 0;
		if (Character.isDigit(token.charAt(0)) || token.length() > 1 && token.charAt(0) == '-') {
			result = Integer.parseInt(token);
		} else {
			Setting var = GameActions.findSymbol(ctx, token);
			if (var != null) {
				result = var.getValue();
			} else {
				BinaryResource mc = GameActions.findItemByName(token);
				if (mc != null) {
					result = mc.getValue();
				} else {
					if (Config.debug)
						System.out.println("get null of calc var");
				}
			}
		}
		return result;
	}

	/**
	 * A cache hit returns the same context object and ignores caller and flag. On an IOException
	 * the error is logged and the partly filled context is returned without being cached, so a
	 * later load reads the file again.
	 */
	public static ScriptContext load(String name, Actor caller, boolean flag) {
		// Both "intro" and "intro.sc" map to the cache key "intro.sc".
		if (!name.endsWith(".sc"))
			name = new StringBuilder(String.valueOf(name)).append(".sc").toString();
		if (scriptCache.containsKey(name))
			return (ScriptContext) scriptCache.get(name);
		ScriptContext ctx = null;
		try {
			ctx = new ScriptContext(caller);
			ctx.name = name;
			ctx.paused = flag;
			if (Config.debug)
				System.out.println(name);
			DataInputStream stream = RandomUtil.openStream(name);
			short lineCount = stream.readShort();
			ctx.pendingBlock = lineCount;
			ctx.shortData = new short[lineCount];
			ctx.intTable = new int[lineCount][];
			ctx.stringTable = new String[lineCount][];
			for (int i = 0; i < lineCount; i++) {
				short cmdId = stream.readShort();
				if (Config.debug)
					System.out.println(new StringBuilder("line=").append(i).append(" ")
							.append(commandNames[cmdId]).toString());
				ctx.shortData[i] = cmdId;
				// paramKinds gives the line's string count and argCounts its int count; -1 in
				// either means the count is stored in the stream as an int just before the
				// arguments.
				int stringCount = paramKinds[cmdId];
				int intCount = argCounts[cmdId];
				if (Config.debug)
					System.out.println(
							new StringBuilder(" cmd var ").append(stringCount).append(" ").append(intCount).toString());
				// The string count is read before the int count, and readArgs then reads strings
				// before ints, matching the file layout.
				if (stringCount == -1)
					stringCount = stream.readInt();
				ctx.stringTable[i] = new String[stringCount];
				if (intCount == -1)
					intCount = stream.readInt();
				ctx.intTable[i] = new int[intCount];
				readArgs(ctx, i, stream);
			}
			// Each label entry is a UTF name, a type byte and a line number as a short.
			short symCount = stream.readShort();
			for (int i = 0; i < symCount; i++) {
				String symName = stream.readUTF();
				byte labelType = stream.readByte();
				short lineNum = stream.readShort();
				ctx.labelMap.put(symName, new LabelInfo(symName, labelType, lineNum));
			}
			// Each global replaces any symbol of the same name in GameState.cache and is also kept
			// in the context's globalSymbols list.
			short globalCount = stream.readShort();
			for (int i = 0; i < globalCount; i++) {
				String gname = stream.readUTF();
				int gval = stream.readInt();
				Setting globalSym = new Setting(gname, gval);
				GameState.cache.put(gname, globalSym);
				ctx.globalSymbols.addElement(globalSym);
			}
			// These entries go only into globalSymbols and are not put into GameState.cache.
			short localCount = stream.readShort();
			for (int i = 0; i < localCount; i++) {
				String lname = stream.readUTF();
				int lval = stream.readInt();
				Setting localSym = new Setting(lname, lval);
				ctx.globalSymbols.addElement(localSym);
			}
			stream.close();
			// The context is cached only after every section has been read.
			scriptCache.put(name, ctx);
		} catch (IOException ex) {
			ErrorLog.log(ex);
		}
		return ctx;
	}

	/**
	 * Seeds a zero-valued global for each default name and variable key that is not found yet, so
	 * existing values survive; both the constructor and reset call it.
	 */
	public static void initDefaults() {
		for (int i = 0; i < DefaultVariables.names.length; i++)
			if (GameActions.findSymbolByKey(DefaultVariables.names[i]) == null) {
				Setting defaultSym = new Setting(DefaultVariables.names[i], 0);
				GameState.cache.put(DefaultVariables.names[i], defaultSym);
			}
		for (int i = 0; i < GameStrings.variableKeys.length; i++)
			if (GameActions.findSymbolByKey(GameStrings.variableKeys[i]) == null) {
				Setting keySym = new Setting(GameStrings.variableKeys[i], 0);
				GameState.cache.put(GameStrings.variableKeys[i], keySym);
			}
	}

	/**
	 * A context already in registered is left alone. Otherwise it is marked waiting, its main
	 * block is loaded, it is registered and executed once at once, before the next tick.
	 */
	public static void run(ScriptContext ctx) {
		if (!registered.contains(ctx)) {
			ctx.waitingInput = true;
			ctx.loadMainBlock();
			registered.addElement(ctx);
			for (int i = 0; i < ctx.shortData.length; i++)
				if (Config.debug)
					System.out.println(
							new StringBuilder(String.valueOf(i)).append(" ").append(commandNames[ctx.shortData[i]])
									.toString());
			instance.execute(ctx);
			// needsReload is cleared as soon as one registered context is still waiting.
			for (int i = 0; i < registered.size(); i++)
				if (((ScriptContext) registered.elementAt(i)).waitingInput) {
					GameState.needsReload = false;
					return;
				}
		} else if (Config.debug)
			System.out.println("script have been reg-ed already");
	}

	/**
	 * The arrays for this line were sized by load, so their lengths decide how many strings and
	 * then ints are read.
	 */
	private static void readArgs(ScriptContext ctx, int line, DataInputStream stream) throws IOException {
		for (int i = 0; i < ctx.stringTable[line].length; i++) {
			ctx.stringTable[line][i] = stream.readUTF();
			if (Config.debug)
				System.out.print(new StringBuilder(String.valueOf(ctx.stringTable[line][i])).append(" ").toString());
		}
		for (int i = 0; i < ctx.intTable[line].length; i++) {
			ctx.intTable[line][i] = stream.readInt();
			if (Config.debug)
				System.out.print(new StringBuilder(String.valueOf(ctx.intTable[line][i])).append(" ").toString());
		}
		if (Config.debug)
			System.out.println();
	}

	// Evaluates the postfix tokens after the first one and stores the result in the first token's variable.
	private static void evalExpression(ScriptContext ctx, String[] tok) {
		// Holds tokens as strings; names are resolved only when an operator pops them, so for the
		// tokens x a 2 * 3 + the variable x becomes a*2+3.
		Stack opStack = new Stack();
		// The target symbol is found before any operand is evaluated.
		RefCounted var = GameActions.findSymbolOrGlobal(ctx, tok[0]);
		for (int i = 1; i < tok.length; i++) {
			String s = tok[i];
			boolean flag = (s.equals("+") || s.equals("-") || s.equals("*") || s.equals("/"));
			if (flag) {
				// b is popped first and is the right operand, so "10 3 -" gives 7; "/" is Java
				// integer division, which truncates toward zero and throws ArithmeticException
				// when b is 0.
				int b = evalOperand(ctx, (String) opStack.pop());
				int a = evalOperand(ctx, (String) opStack.pop());
				int result;
				if (s.equals("+"))
					result = a + b;
				else if (s.equals("-"))
					result = a - b;
				else if (s.equals("*"))
					result = a * b;
				else
					result = a / b;
				// A negative result such as -4 is pushed as "-4" and is read back as a number by
				// evalOperand because of its leading '-'.
				opStack.push(new Integer(result).toString());
			} else
				opStack.push(s);
		}
		// With a single token after the target, this is a plain copy, as in x = y.
		String topStr = (String) opStack.pop();
		int finalVal = evalOperand(ctx, topStr);
		var.setValue(finalVal);
	}

	/**
	 * Drops every registered context without calling unregister, so their symbol lists are kept,
	 * then seeds the defaults again; scriptCache is left as it is.
	 */
	public static void reset() {
		registered.removeAllElements();
		initDefaults();
	}

	/**
	 * Also empties the context's globalSymbols list.
	 */
	private static void unregister(ScriptContext ctx) {
		registered.removeElement(ctx);
		ctx.globalSymbols.removeAllElements();
	}

	/**
	 * After this, load reads each script file again instead of returning a cached context.
	 */
	public static void clear() {
		scriptCache.clear();
	}

	/**
	 * Each early return leaves currentBlock unchanged, so the same line is retried on the next
	 * call. The loop exits only when waitingInput was false on entry or turned false after a line
	 * was dispatched, and only then does the context unregister.
	 */
	private void execute(ScriptContext ctx) {
		while (ctx.waitingInput) {
			// tick sets needsReload before each pass. Only contexts that are not autoStart clear
			// it here.
			if (!ctx.autoStart)
				GameState.needsReload = false;
			// Sets waitingInput false and returns without unregistering; the next call skips the
			// loop and unregisters.
			if (ctx.currentBlock >= ctx.pendingBlock - 1) {
				ctx.waitingInput = false;
				System.out.println("脚本结束");
				return;
			}
			ctx.waitingInput = true;
			// Timer from command 13: each call subtracts frameTime, and the next line runs once
			// the value drops below 0. With 100 and a frameTime of 40, it goes 60, 20, -20, so the
			// third call proceeds.
			if (ctx.flagSet) {
				ctx.timestamp -= Config.frameTime;
				if (ctx.timestamp >= 0)
					return;
				ctx.flagSet = false;
			}
			// A context marked finished by command 49 skips all of these waits, but not the
			// effectsActive check below.
			if (!ctx.finished) {
				if (GameState.busy || GameState.choiceOpen || GameState.creditsOpen)
					return;
				if (pendingTask != null) {
					if (pendingTask.loaded)
						return;
					pendingTask = null;
				}
				// Waits until the view shift and camera position set by command 72 have reached
				// their targets.
				if (game.targetShiftX != game.shiftX || game.targetShiftY != game.shiftY
						|| game.targetCamX != game.camX || game.targetCamY != game.camY)
					return;
				if (pendingWait != null) {
					if (!pendingWait.isStopped())
						return;
					pendingWait = null;
				}
				// panX and panY act as pixels of camera pan still owed on each axis. At
				// most 20 are spent per call, so 45 takes three calls: 20, 20, 5. The counter is
				// spent even when scroll is already at a map edge, so the pan always runs out.
				if (GameState.panX != 0 || GameState.panY != 0) {
					GameMap map = game.gameState.currentMap;
					for (int i = 0; i < 20; i++) {
						if (GameState.panX > 0) {
							GameState.panX--;
							if (map.scrollX < map.pixelWidth - GameState.designWidth)
								map.scrollX++;
						} else if (GameState.panX < 0) {
							GameState.panX++;
							if (map.scrollX > 0)
								map.scrollX--;
						}
						if (GameState.panY > 0) {
							GameState.panY--;
							if (map.scrollY < map.pixelHeight - GameState.designHeight)
								map.scrollY++;
						} else if (GameState.panY < 0) {
							GameState.panY++;
							if (map.scrollY > 0)
								map.scrollY--;
						}
					}
					// The call ends after a pan step without running a line, so the pan completes
					// before the next command.
					map.scrollDirty = true;
					map.cameraDirty = false;
					return;
				}
			}
			// Set by the effect subcommands of runSpecialCmd; every context stalls while it is
			// true.
			if (game.effectsActive)
				return;
			short cmd = ctx.shortData[ctx.currentBlock];
			if (Config.debug)
				System.out.println(new StringBuilder("run.cmd = ").append(cmd).append("   line = ")
						.append(ctx.currentBlock).append("  ").append(commandNames[cmd]).append("  ").append(ctx.toString()).toString());
			switch (cmd) {
				// Defines or overwrites a global: string 0 names it and int 0 gives its value; a
				// new symbol goes into GameState.cache.
				case 0:
					String varName = ctx.getString(0);
					int varValue = ctx.resolveValue(0);
					Setting sym = GameActions.findSymbol(ctx, varName);
					if (sym == null) {
						sym = new Setting(varName, varValue);
						GameState.cache.put(varName, sym);
					} else
						sym.setValue(varValue);
					if (Config.debug)
						System.out.println(new StringBuilder("def ").append(varName).append(" ").append(varValue)
								.toString());
					break;
				// The name is looked up as a symbol, then as an item, then as a skill's state. 1
				// jumps when the value differs and 2 jumps when it is at most the operand.
				case 1:
				case 2:
					// String 0 is the name, int 0 the value to compare and int 1 the target line.
					String cmpVarName = ctx.getString(0);
					int cmpVarVal = ctx.resolveValue(0);
					int cmpJmpLine = ctx.resolveValue(1);
					Setting cmpSym = GameActions.findSymbol(ctx, cmpVarName);
					if (cmpSym != null) {
						switch (cmd) {
							case 1:
								if (cmpSym.getValue() != cmpVarVal)
									ctx.currentBlock = cmpJmpLine - 1;
								break;
							case 2:
								if (cmpSym.getValue() <= cmpVarVal)
									ctx.currentBlock = cmpJmpLine - 1;
								break;
						}
						break;
					}
					BinaryResource cmpItem = GameActions.findItemByName(cmpVarName);
					if (cmpItem != null) {
						switch (cmd) {
							case 1:
								if (cmpItem.getValue() != cmpVarVal)
									ctx.currentBlock = cmpJmpLine - 1;
								break;
							case 2:
								if (cmpItem.getValue() <= cmpVarVal)
									ctx.currentBlock = cmpJmpLine - 1;
								break;
						}
						break;
					}
					SkillInfo cmpSkillInfo = GameActions.findSkillByName(cmpVarName);
					if (cmpSkillInfo != null) {
						switch (cmd) {
							case 1:
								if (cmpSkillInfo.state != cmpVarVal)
									ctx.currentBlock = cmpJmpLine - 1;
								break;
							case 2:
								if (cmpSkillInfo.state <= cmpVarVal)
									ctx.currentBlock = cmpJmpLine - 1;
								break;
						}
						break;
					}
					// When no symbol, item or skill has that name, the jump is always taken.
					ctx.currentBlock = cmpJmpLine - 1;
					break;
				// Same lookup order as 1 and 2: 3 jumps on >=, 73 on ==, 76 on < and 77 on >. A
				// name that matches nothing always jumps.
				case 3:
				case 73:
				case 76:
				case 77:
					String cndVarName = ctx.getString(0);
					int cndVarVal = ctx.resolveValue(0);
					int jmpLine = ctx.resolveValue(1);
					if (Config.debug)
						System.out.println(new StringBuilder("jms ").append(cndVarName).append(" ")
								.append(cndVarVal).append(" ").append(jmpLine).toString());
					Setting cndSym = GameActions.findSymbol(ctx, cndVarName);
					if (cndSym != null) {
						if (Config.debug)
							System.out.println(new StringBuilder(String.valueOf(cndSym.name))
									.append("=").append(cndSym.getValue()).append("?").append(cndVarVal).toString());
						switch (cmd) {
							case 3:
								if (cndSym.getValue() >= cndVarVal) {
									ctx.currentBlock = jmpLine - 1;
									if (Config.debug)
										System.out.println(new StringBuilder("jump to line ")
												.append(ctx.currentBlock).toString());
								}
								break;
							case 76:
								if (cndSym.getValue() < cndVarVal) {
									ctx.currentBlock = jmpLine - 1;
									if (Config.debug)
										System.out.println(new StringBuilder("jump to line ")
												.append(ctx.currentBlock).toString());
								}
								break;
							case 77:
								if (cndSym.getValue() > cndVarVal) {
									ctx.currentBlock = jmpLine - 1;
									if (Config.debug)
										System.out.println(new StringBuilder("jump to line ")
												.append(ctx.currentBlock).toString());
								}
								break;
							case 73:
								if (cndSym.getValue() == cndVarVal) {
									ctx.currentBlock = jmpLine - 1;
									if (Config.debug)
										System.out.println(new StringBuilder("jump to line ")
												.append(ctx.currentBlock).toString());
								}
								break;
						}
						break;
					}
					BinaryResource cndItem = GameActions.findItemByName(cndVarName);
					if (cndItem != null) {
						switch (cmd) {
							case 3:
								if (cndItem.getValue() >= cndVarVal)
									ctx.currentBlock = jmpLine - 1;
								break;
							case 76:
								if (cndItem.getValue() < cndVarVal)
									ctx.currentBlock = jmpLine - 1;
								break;
							case 77:
								if (cndItem.getValue() > cndVarVal)
									ctx.currentBlock = jmpLine - 1;
								break;
							case 73:
								if (cndItem.getValue() == cndVarVal)
									ctx.currentBlock = jmpLine - 1;
								break;
						}
						break;
					}
					SkillInfo cndSkillInfo = GameActions.findSkillByName(cndVarName);
					if (cndSkillInfo != null) {
						switch (cmd) {
							case 3:
								if (cndSkillInfo.state >= cndVarVal)
									ctx.currentBlock = jmpLine - 1;
								break;
							case 76:
								if (cndSkillInfo.state < cndVarVal)
									ctx.currentBlock = jmpLine - 1;
								break;
							case 77:
								if (cndSkillInfo.state > cndVarVal)
									ctx.currentBlock = jmpLine - 1;
								break;
							case 73:
								if (cndSkillInfo.state == cndVarVal)
									ctx.currentBlock = jmpLine - 1;
								break;
						}
						break;
					}
					ctx.currentBlock = jmpLine - 1;
					break;
				// The whole string row of the line is the postfix expression, with the target
				// variable first.
				case 4:
					evalExpression(ctx, ctx.stringTable[ctx.currentBlock]);
					break;
				// Sets both the current and the start position, then asks the map to resort its
				// actors and refresh the camera.
				case 5:
					int sprId5 = ctx.resolveValue(0);
					currentSprite = game.gameState.currentMap.actorList.getById(sprId5);
					if (currentSprite != null) {
						int oldY = currentSprite.y;
						if (Config.debug)
							System.out.println(new StringBuilder("setpos owner=").append(currentSprite.spriteId)
									.toString());
						currentSprite.x = currentSprite.startX = ctx.resolveValue(1);
						currentSprite.y = currentSprite.startY = ctx.resolveValue(2);
						int newY = currentSprite.y;
						game.gameState.currentMap.invalidateSort();
						game.gameState.currentMap.cameraDirty = true;
						int selIdx = GameState.selectedRecord;
						int ownerId = currentSprite.spriteId;
						if (Config.debug)
							System.out.println(new StringBuilder("setpos loc=").append(currentSprite.x).append(" ")
									.append(currentSprite.y).toString());
					}
					break;
				// Queues a relative move of int 1 and int 2 pixels.
				case 6:
					int sprId6 = ctx.resolveValue(0);
					currentSprite = game.gameState.currentMap.actorList.getById(sprId6);
					if (currentSprite != null) {
						currentSprite.pendingDx = ctx.resolveValue(1);
						currentSprite.pendingDy = ctx.resolveValue(2);
					}
					break;
				case 7:
					int sprId7 = ctx.resolveValue(0);
					currentSprite = game.gameState.currentMap.actorList.getById(sprId7);
					if (currentSprite != null)
						currentSprite.setFacingIfFree(ctx.resolveValue(1));
					break;
				// Turns an absolute target into a delta from the current position: at x=40 with a
				// target of 100, pendingDx becomes 60.
				case 8:
					int sprId8 = ctx.resolveValue(0);
					currentSprite = game.gameState.currentMap.actorList.getById(sprId8);
					if (currentSprite != null) {
						currentSprite.resetAnim();
						int deltaX = ctx.resolveValue(1) - currentSprite.x;
						int deltaY = ctx.resolveValue(2) - currentSprite.y;
						currentSprite.pendingDx = deltaX;
						currentSprite.pendingDy = deltaY;
						if (Config.debug)
							System.out.println(new StringBuilder("move x=").append(deltaX).append(" y=").append(deltaY)
									.toString());
					}
					break;
				// The dialog text is passed on with a "D" prefix.
				case 9:
					String dialogText = ctx.getString(0);
					int npcId = ctx.resolveValue(0);
					int face = ctx.resolveValue(1);
					GameActions.showNpcDialog(ctx, npcId, face, new StringBuilder("D").append(dialogText).toString());
					break;
				// Commands 10, 12 and 16 clear busy, creditsOpen and choiceOpen, the flags checked
				// near the top of execute, so contexts that are not finished can go on.
				case 10:
					GameState.busy = false;
					break;
				case 11:
					GameActions.setHeadSprite(game, ctx);
					break;
				case 12:
					GameState.creditsOpen = false;
					break;
				// Starts the timer that is counted down near the top of execute; a paused context
				// also ends its call after this line.
				case 13:
					int flagVal = ctx.resolveValue(0);
					ctx.flagSet = true;
					ctx.timestamp = flagVal;
					break;
				// Unconditional jump to the line in int 0.
				case 14:
					int gotoLine = ctx.resolveValue(0);
					ctx.currentBlock = gotoLine - 1;
					break;
				case 15:
					showChoices(ctx);
					break;
				case 16:
					GameState.choiceOpen = false;
					break;
				case 17:
					String content = ctx.getString(0);
					String leftLabel = ctx.getString(1);
					String rightLabel = ctx.getString(2);
					GameActions.showTextWithLabels(ctx, content, leftLabel, rightLabel);
					break;
				case 18:
					GameState.promptOpen = false;
					break;
				// The key scan can step currentBlock back by one, so this line runs again until an
				// accepted key arrives.
				case 19:
					scanKey(ctx);
					break;
				case 20:
					claimTask(ctx);
					break;
				// Sets the state of the task in int 0 to 2 when the task exists.
				case 21:
					int trapId = ctx.resolveValue(0);
					SkillInfo trapEntry = GameActions.getItemById(trapId);
					if (trapEntry != null)
						trapEntry.state = 2;
					if (Config.debug)
						System.out.println("脚本逻辑错误：未领取此任务！");
					break;
				// Int 0 indexes game.listeners, and the entry found there must be a SceneView.
				case 22:
					int si22 = ctx.resolveValue(0);
					SceneView dlg22 = (SceneView) game.listeners.elementAt(si22);
					game.setGameState(dlg22, -1, true, true, true);
					if (Config.debug)
						System.out.println("不建议使用!");
					break;
				// Adds the sprite id from int 0 at the column and row read from ints 1 and 2.
				case 23:
					GameMap map23 = this.map;
					int enemyId = ctx.resolveValue(0);
					ctx.resolveValue(1);
					int column = ctx.resolveValue(1);
					int row = ctx.resolveValue(2);
					GameActions.addSpriteToMap(game.gameState, enemyId, column, row);
					break;
				case 24:
					placeSprite(ctx);
					break;
				// Sets the camera target; the resulting pan counters are spent in steps near the
				// top of execute.
				case 26:
					int fmx = ctx.resolveValue(0);
					int fmy = ctx.resolveValue(1);
					GameActions.setCameraTarget(game, fmx, fmy);
					if (Config.debug)
						System.out.println(
								new StringBuilder("Global.focusMoveX=").append(GameState.panX).toString());
					if (Config.debug)
						System.out.println(
								new StringBuilder("Global.focusMoveY=").append(GameState.panY).toString());
					break;
				// After the map change the context leaves the registry at once and stops waiting.
				case 27:
					String mapName = ctx.getString(0);
					int tileX = ctx.resolveValue(0);
					int tileY = ctx.resolveValue(1);
					GameActions.changeMap(game, mapName, tileX, tileY);
					ctx.waitingInput = false;
					unregister(ctx);
					break;
				case 28:
					int sprId28 = ctx.resolveValue(0);
					currentSprite = game.gameState.currentMap.actorList.getById(sprId28);
					if (currentSprite != null) {
						int frameIdx = ctx.resolveValue(1);
						currentSprite.effectFrame = frameIdx;
					}
					break;
				// Creates the global if it is missing, then stores a random value between ints 0
				// and 1.
				case 30:
					String rndName = ctx.getString(0);
					int rndMin = ctx.resolveValue(0);
					int rndMax = ctx.resolveValue(1);
					Setting rndSym = GameActions.findSymbol(ctx, rndName);
					if (rndSym == null) {
						rndSym = new Setting(rndName, 0);
						GameState.cache.put(rndName, rndSym);
					}
					rndSym.setValue(RandomUtil.nextInRange(rndMin, rndMax));
					if (Config.debug)
						System.out.println(
								new StringBuilder("random ").append(rndSym.getValue()).toString());
					break;
				case 31:
					ctx.resolveValue(0);
					GameActions.lock();
					break;
				case 32:
					ctx.resolveValue(0);
					GameActions.setViewOffset();
					break;
				case 33:
					GameActions.saveGame();
					break;
				case 34:
					int soundId = ctx.resolveValue(0);
					GameActions.loadGame(soundId);
					break;
				// Any nonzero int 0 passes true to addMessage.
				case 35:
					String msg = ctx.getString(0);
					int msgType = ctx.resolveValue(0);
					GameActions.addMessage(msg, msgType != 0);
					break;
				case 36:
					GameMain.advanceMessageQueue();
					if (Config.debug)
						System.out.println("不建议使用");
					break;
				case 37:
					openShop(ctx);
					break;
				// Ints give direction, x, y, layer, animation and a wait flag; with the flag set,
				// execute holds until the actor's player sprite stops.
				case 38:
					String actorName = ctx.getString(0);
					int actDir = ctx.resolveValue(0);
					int actX = ctx.resolveValue(1);
					int actY = ctx.resolveValue(2);
					int actLayer = ctx.resolveValue(3);
					int actAnim = ctx.resolveValue(4);
					boolean actWait = ctx.resolveValue(5) != 0;
					AnimatedSprite actSprite = GameActions.createActor(game, actorName, actDir, actX, actY, actLayer,
							actAnim);
					if (actWait)
						pendingWait = actSprite.player;
					break;
				case 39:
					int li = ctx.resolveValue(0);
					int lj = ctx.resolveValue(1);
					boolean lv = ctx.resolveValue(2) != 0;
					GameActions.setLayerVisible(game, li, lj, lv);
					break;
				case 40:
					if (Config.debug)
						System.out.println("ScInterPreter.PlaySound()");
					String trackName = ctx.getString(0);
					int loopCount = ctx.resolveValue(0);
					if (GameState.useCache)
						GameActions.playMusic(game, trackName, loopCount);
					break;
				case 41:
					GameActions.pauseMusic(game);
					break;
				case 42:
					int sid42 = ctx.resolveValue(0);
					boolean flip42 = ctx.resolveValue(1) != 0;
					Actor sp42 = game.gameState.currentMap.actorList.getById(sid42);
					if (sp42 != null)
						sp42.setCanAct(flip42);
					break;
				case 43:
					int recIdx = ctx.resolveValue(0);
					GameState.selectedRecord = recIdx;
					game.gameState.currentMap.cameraDirty = true;
					break;
				case 44:
					int roleId = ctx.resolveValue(0);
					int state44 = ctx.resolveValue(1);
					GameActions.setRoleState(game, roleId, state44);
					break;
				// Presses, updates and releases the key in int 0, all within one call.
				case 45:
					int key45 = ctx.resolveValue(0);
					game.onKeyPressed(key45);
					if (Config.debug)
						System.out.println(new StringBuilder("press ").append(key45).toString());
					game.updateState();
					game.onKeyReleased(key45);
					break;
				// While introShown stays true, the check after the switch returns before
				// currentBlock advances, so this line is dispatched again on the next call.
				case 46:
					GameState.introShown = true;
					int sid46 = ctx.resolveValue(0);
					currentSprite = game.gameState.currentMap.actorList.getById(sid46);
					if (currentSprite != null) {
						int destX = ctx.resolveValue(1);
						int destY = ctx.resolveValue(2);
						GameActions.setRoleTarget(currentSprite, destX, destY);
					}
					break;
				// Marks the task in int 0 as state 3, and for kind 0 tasks queues a message box
				// naming it.
				case 47:
					int swId = ctx.resolveValue(0);
					SkillInfo quest = GameActions.getItemById(swId);
					if (quest != null) {
						quest.state = 3;
						if (quest.kind == 0)
							GameState.eventQueue.addElement(
									new MessageBox(new StringBuilder("放弃任务：").append(quest.title).toString()));
					} else if (Config.debug)
						System.out.println("脚本逻辑错误：未领取此任务！");
					break;
				case 48:
					int layerId = ctx.resolveValue(0);
					MapManager gs48 = game.gameState;
					Direction item48 = game.gameState.heroListener;
					GameActions.noop();
					break;
				// A nonzero int 0 makes the context run lines back to back and skip the waits near
				// the top of execute; 0 undoes both.
				case 49:
					boolean pauseFlag = ctx.resolveValue(0) != 0;
					ctx.paused = pauseFlag;
					ctx.finished = pauseFlag;
					break;
				case 50:
					int weatherType = ctx.resolveValue(0);
					int weatherLevel = ctx.resolveValue(1);
					int weatherParam = ctx.resolveValue(2);
					GameActions.setWeather(game.gameState, weatherType, weatherLevel, weatherParam);
					break;
				// Execute holds at the pendingTask check until the loaded scene reports loaded as
				// false.
				case 51:
					String sceneName = ctx.getString(0);
					pendingTask = GameActions.loadScene(game, sceneName);
					break;
				// Returns before currentBlock advances; the next call finds waitingInput false and
				// unregisters.
				case 52:
					ctx.waitingInput = false;
					return;
				case 53:
					int sid53 = ctx.resolveValue(0);
					int sprType53 = ctx.resolveValue(1);
					Actor target53 = game.gameState.currentMap.actorList.getById(sid53);
					target53.setType(sprType53);
					break;
				case 54:
					GameActions.gameComplete(game);
					break;
				case 55:
					GameActions.warnUnwritten3();
					break;
				case 56:
					GameActions.endGameMessage(game);
					break;
				case 57:
					ctx.resolveValue(0);
					ctx.resolveValue(1);
					ctx.resolveValue(2);
					ctx.resolveValue(3);
					ctx.resolveValue(4);
					ctx.resolveValue(5);
					ctx.resolveValue(6);
					ctx.resolveValue(7);
					ctx.resolveValue(8);
					ctx.resolveValue(9);
					ctx.resolveValue(10);
					ctx.getString(0);
					break;
				case 58:
					boolean subtitleVisible = ctx.resolveValue(0) != 0;
					GameActions.showSubtitle(game, subtitleVisible);
					break;
				// Strings give the sprite and its key, which command 74 later matches; with int 4
				// nonzero, execute waits for the animator to stop.
				case 59:
					String effSprite = ctx.getString(0);
					String effKey = ctx.getString(1);
					int effRepeat = ctx.resolveValue(0);
					int effX = ctx.resolveValue(1);
					int effY = ctx.resolveValue(2);
					int effAnim = ctx.resolveValue(3);
					boolean effWait = ctx.resolveValue(4) != 0;
					EffectSprite spr59 = GameActions.loadSpriteAt(effSprite, effKey, effRepeat, effX,
							effY, effAnim);
					if (effWait)
						pendingWait = spr59.animator;
					break;
				// Like command 0, but the symbol lives in the context's local list and not in
				// GameState.cache.
				case 60:
					String localName = ctx.getString(0);
					int localValue = ctx.resolveValue(0);
					Setting cfg60 = ctx.findLocalSymbol(localName);
					if (cfg60 == null) {
						cfg60 = new Setting(localName, localValue);
						ctx.localSymbols.addElement(cfg60);
					} else
						cfg60.setValue(localValue);
					if (Config.debug)
						System.out.println(new StringBuilder("def local ").append(localName)
								.append(" ").append(localValue).toString());
					break;
				// A numeric string is pushed as its value; any other string is looked up as a
				// symbol and its value is pushed.
				case 61:
					String pushName = ctx.getString(0);
					int pushVal;
					try {
						pushVal = Integer.parseInt(pushName);
					} catch (Exception ex) {
						Setting pushSym = GameActions.findSymbol(ctx, pushName);
						pushVal = pushSym.getValue();
					}
					jumpStack.push(new Integer(pushVal));
					break;
				// Adds a new Setting to both lists every time, even when one with that name
				// already exists.
				case 62:
					String popName = ctx.getString(0);
					int popVal = ((Integer) jumpStack.pop()).intValue();
					Setting popSym = new Setting(popName, popVal);
					ctx.localSymbols.addElement(popSym);
					ctx.globalSymbols.addElement(popSym);
					break;
				// Ends the script when the stack is empty. Otherwise it leaves the current scope
				// and jumps to the line popped from the stack, using the same target - 1 rule.
				case 63:
					if (jumpStack.isEmpty()) {
						ctx.waitingInput = false;
						if (Config.debug)
							System.out.println("script end!");
					} else {
						ctx.popScope();
						int retLine = ((Integer) jumpStack.pop()).intValue();
						ctx.currentBlock = retLine - 1;
					}
					break;
				case 65:
					int rowOffset = ctx.resolveValue(0);
					String rowVar = ctx.getString(0);
					break;
				// Opens a new local scope, which command 63 closes.
				case 66:
					ctx.pushScope();
					break;
				// Removes the global named by string 0 from GameState.cache.
				case 67:
					String clrName = ctx.getString(0);
					GameState.cache.remove(clrName);
					break;
				case 68:
					int shakeTicks = ctx.resolveValue(0);
					int shakeMode = ctx.resolveValue(1);
					GameActions.shakeScreen(shakeTicks, shakeMode);
					break;
				// The colors are hexadecimal strings, so "FF0000" parses to 16711680.
				case 69:
					int flashTicks = ctx.resolveValue(0);
					String viewClr1 = ctx.getString(0);
					String viewClr2 = ctx.getString(1);
					int c1 = Integer.parseInt(viewClr1, 16);
					int c2 = Integer.parseInt(viewClr2, 16);
					GameActions.flashScreen(flashTicks, c1, c2);
					break;
				case 70:
					boolean autoFlag = ctx.firstArgSet();
					GameActions.setAutoFollow(game, autoFlag);
					break;
				case 71:
					runSpecialCmd(ctx);
					break;
				// Execute waits near its top until the game's shift and camera reach these
				// targets.
				case 72:
					int shiftX = ctx.resolveValue(0);
					int shiftY = ctx.resolveValue(1);
					int camX = ctx.resolveValue(2);
					int camY = ctx.resolveValue(3);
					GameActions.setViewRect(game, shiftX, shiftY, camX, camY);
					break;
				case 74:
					stopByName(ctx);
					break;
				case 75:
					int ccx = ctx.resolveValue(0);
					int ccy = ctx.resolveValue(1);
					GameActions.centerCamera(game, ccx, ccy);
					break;
				case 78:
					String subContent = ctx.getString(0);
					GameActions.runScript(subContent);
					break;
				case 79:
					ctx.resolveValue(0);
					break;
				case 80:
					int roleId80 = ctx.resolveValue(0);
					int anim80 = ctx.resolveValue(1);
					int repeat80 = ctx.resolveValue(2);
					Actor role80 = game.gameState.currentMap.actorList.getById(roleId80);
					if (role80 != null)
						GameActions.playRoleAnimation(role80, anim80, repeat80);
					break;
			}
			// Keeps the line from advancing while introShown is set.
			if (GameState.introShown)
				return;
			// Reached only when the line completed, so the increment moves to the next line or,
			// after a jump, to its target.
			lastCmd = cmd;
			ctx.currentBlock++;
			// A paused context runs line after line in one call until something makes it wait. An
			// unpaused one runs a single line per call. A timer line (13) always ends the call, so
			// its countdown starts on the next call, and so does a key scan (19) still waiting for
			// its key.
			if (!ctx.paused || cmd == 13 || cmd == 19 && GameState.keyHeld)
				return;
		}
		// Reached only when waitingInput was false on entry or turned false during a paused run.
		unregister(ctx);
	}

	/**
	 * Stops and removes every effect whose key equals string 0; the index steps back after each
	 * removal, so with keys a, b, b the two b entries at indexes 1 and 2 are both removed.
	 */
	private static void stopByName(ScriptContext ctx) {
		String targetName = ctx.getString(0);
		for (int i = 0; i < GameState.pendingTasks.size(); i++) {
			EffectSprite eff = (EffectSprite) GameState.pendingTasks.elementAt(i);
			if (targetName.equals(eff.key)) {
				eff.stop();
				GameState.pendingTasks.removeElementAt(i);
				i--;
			}
		}
	}

	/**
	 * Int 0 is the shop type and every int after it is resolved in order before enterShop is
	 * called.
	 */
	private void openShop(ScriptContext ctx) {
		int type = ctx.resolveValue(0);
		int[] args = new int[ctx.intTable[ctx.currentBlock].length - 1];
		for (int i = 0; i < args.length; i++)
			args[i] = ctx.resolveValue(i + 1);
		GameActions.enterShop();
	}

	/**
	 * Ints are trigger type, x, y, width, height, one-shot flag, role id and enabled flag; string
	 * 0 is the script name.
	 */
	private void placeSprite(ScriptContext ctx) {
		int triggerType = ctx.resolveValue(0);
		int x = ctx.resolveValue(1);
		int y = ctx.resolveValue(2);
		int width = ctx.resolveValue(3);
		int height = ctx.resolveValue(4);
		// If either coordinate is -1, both are replaced; each is a random value modulo half the
		// map's tile count on that axis, so widthTiles 40 gives modulus 20, and picks repeat until
		// tileTypes[y][x] is 0.
		if (x == -1 || y == -1) {
			// pick random tiles until a free one is found
			x = RandomUtil.nextInt() % (game.gameState.currentMap.widthTiles >> 1);
			y = RandomUtil.nextInt() % (game.gameState.currentMap.heightTiles >> 1);
			while (game.gameState.currentMap.tileTypes[y][x] != 0) {
				x = RandomUtil.nextInt() % (game.gameState.currentMap.widthTiles >> 1);
				y = RandomUtil.nextInt() % (game.gameState.currentMap.heightTiles >> 1);
			}
			if (Config.debug)
				System.out.println(
						new StringBuilder("x=").append(x).append(" y=").append(y).toString());
		}
		// The script is found by name under the script resource folder.
		String scriptPath = new StringBuilder("/n97/rpg/script/").append(ctx.getString(0)).toString();
		boolean oneShot = ctx.resolveValue(5) != 0;
		int roleId = ctx.resolveValue(6);
		boolean enabled = ctx.resolveValue(7) != 0;
		GameActions.addRoleToMap(game.gameState.currentMap, x, y, width, height, triggerType, oneShot, scriptPath, roleId, enabled);
		if (Config.debug)
			System.out.println(scriptPath);
	}

	/**
	 * Moves the task in int 0 from state 0 to 1 and logs when it was already claimed; after that
	 * the id becomes pendingSelection unless it is in exemptIds.
	 */
	private void claimTask(ScriptContext ctx) {
		int id = ctx.resolveValue(0);
		SkillInfo info = GameActions.getItemById(id);
		if (info.state == 0)
			info.state = 1;
		else
			System.out.println("脚本逻辑错误：已经领取任务！");
		for (int i = 0; i < exemptIds.length; i++)
			if (id == exemptIds[i])
				return;
		GameState.pendingSelection = id;
	}

	/**
	 * Sets keyHeld, then accepts the held key when it is one of the line's ints, or any nonzero
	 * key when the line has no ints. Without a match, currentBlock steps back so the line runs
	 * again, and a paused context ends its call because keyHeld is still set.
	 */
	private static void scanKey(ScriptContext ctx) {
		int count = ctx.intTable[ctx.currentBlock].length;
		GameState.keyHeld = true;
		if (count != 0) {
			int[] wantedKeys = new int[count];
			for (int i = 0; i < wantedKeys.length; i++)
				wantedKeys[i] = ctx.resolveValue(i);
			boolean matched = false;
			for (int i = 0; i < wantedKeys.length; i++)
				if (GameState.heldKey == wantedKeys[i])
					matched = true;
			if (!matched)
				ctx.currentBlock--;
			else {
				int keyCode = GameState.heldKey;
				// The accepted key code is stored in the first default variable and written back
				// into GameState.cache, then the held key is cleared.
				Setting keySym = GameActions.findSymbol(ctx, DefaultVariables.names[0]);
				if (keySym == null)
					keySym = new Setting(DefaultVariables.names[0], keyCode);
				else
					keySym.setValue(keyCode);
				GameState.cache.put(DefaultVariables.names[0], keySym);
				GameState.keyHeld = false;
				GameState.heldKey = 0;
			}
		} else if (GameState.heldKey != 0) {
			int keyCode = GameState.heldKey;
			Setting keySym = GameActions.findSymbol(ctx, DefaultVariables.names[0]);
			if (keySym == null)
				keySym = new Setting(DefaultVariables.names[0], keyCode);
			else
				keySym.setValue(keyCode);
			GameState.cache.put(DefaultVariables.names[0], keySym);
			GameState.keyHeld = false;
			GameState.heldKey = 0;
		} else
			ctx.currentBlock--;
		if (Config.debug)
			System.out.println(
					new StringBuilder("scan key=").append(GameState.heldKey).toString());
	}

	/**
	 * The first string is the text shown above the choice, and the remaining strings are its options.
	 */
	private static void showChoices(ScriptContext ctx) {
		String text = ctx.getString(0);
		// One option per string after the first, so a line with four strings shows three options.
		String[] options = new String[ctx.stringTable[ctx.currentBlock].length - 1];
		for (int i = 0; i < options.length; i++)
			options[i] = ctx.getString(i + 1);
		GameActions.showChoices(ctx, text, options);
	}

	/**
	 * Int 0 picks the subcommand and int 1 is usually an on or off flag. Most cases return
	 * directly; cases 22 and 100 break out instead and so also reset actionStates[6] at the end.
	 * Unknown ids do nothing.
	 */
	private void runSpecialCmd(ScriptContext ctx) {
		boolean enabled;
		int cmdId = ctx.resolveValue(0);
		System.out.println(
				new StringBuilder("cmdId ============================= ").append(cmdId).toString());
		switch (cmdId) {
			case 1:
				enabled = ctx.resolveValue(1) != 0;
				GameState.sfxEnabled = enabled;
				return;
			case 2:
				enabled = ctx.resolveValue(1) != 0;
				GameState.vibrate = enabled;
				return;
			case 3:
				enabled = ctx.resolveValue(1) != 0;
				GameState.tutorialDone = enabled;
				return;
			// The flag also sets the hero's moveState: 1 when on, 2 when off.
			case 4:
				enabled = ctx.resolveValue(1) != 0;
				GameState.firstRun = enabled;
				if (enabled)
					GameState.hero.moveState = 1;
				else
					GameState.hero.moveState = 2;
				return;
			case 5:
				enabled = ctx.resolveValue(1) != 0;
				GameState.shopOpen = enabled;
				return;
			// When enabled, the opening state is deactivated, shown and made the current game
			// state.
			case 6:
				enabled = ctx.resolveValue(1) != 0;
				GameState.menuOpen = enabled;
				if (enabled) {
					game.openingState.active = false;
					game.openingState.show();
					game.setGameState(game.openingState, -1, true, true, false);
				}
				return;
			case 7:
				enabled = ctx.resolveValue(1) != 0;
				GameState.mapOpen = enabled;
				game.subtitleLines = RandomUtil.wrapText(GameState.smallFont,
						ctx.getString(0), GameState.screenWidth);
				game.setSubtitleVisible(true);
				return;
			// Cases 8 to 12 differ only in their number n, which is case minus 7: they unlock
			// entry n, set queueSize and the world map selection to n, save twice and switch to
			// the world map. Case 10 uses 3.
			case 8:
				enabled = ctx.resolveValue(1) != 0;
				GameState.dialogOpen = enabled;
				if (enabled) {
					GameState.unlocked[1] = true;
					GameState.queueSize = 1;
					game.worldMapState.selected = 1;
					GameMain.saveGame();
					GameMain.saveManager.save(0);
					game.setGameState(game.worldMapState, -1, true, true, true);
					GameState.shopOpen = false;
				}
				return;
			case 9:
				enabled = ctx.resolveValue(1) != 0;
				GameState.dialogOpen = enabled;
				if (enabled) {
					GameState.unlocked[2] = true;
					GameState.queueSize = 2;
					game.worldMapState.selected = 2;
					GameMain.saveGame();
					GameMain.saveManager.save(0);
					game.setGameState(game.worldMapState, -1, true, true, true);
					GameState.shopOpen = false;
				}
				return;
			case 10:
				enabled = ctx.resolveValue(1) != 0;
				GameState.dialogOpen = enabled;
				if (enabled) {
					GameState.unlocked[3] = true;
					GameState.queueSize = 3;
					game.worldMapState.selected = 3;
					GameMain.saveGame();
					GameMain.saveManager.save(0);
					game.setGameState(game.worldMapState, -1, true, true, true);
					GameState.shopOpen = false;
				}
				return;
			case 11:
				enabled = ctx.resolveValue(1) != 0;
				GameState.dialogOpen = enabled;
				if (enabled) {
					GameState.unlocked[4] = true;
					GameState.queueSize = 4;
					game.worldMapState.selected = 4;
					GameMain.saveGame();
					GameMain.saveManager.save(0);
					game.setGameState(game.worldMapState, -1, true, true, true);
					GameState.shopOpen = false;
				}
				return;
			case 12:
				enabled = ctx.resolveValue(1) != 0;
				GameState.dialogOpen = enabled;
				if (enabled) {
					GameState.unlocked[5] = true;
					GameState.queueSize = 5;
					game.worldMapState.selected = 5;
					GameMain.saveGame();
					GameMain.saveManager.save(0);
					game.setGameState(game.worldMapState, -1, true, true, true);
					GameState.shopOpen = false;
				}
				return;
			case 13:
				GameMain.saveManager.save(0);
				return;
			case 14:
				game.gameState.uiState = 3;
				return;
			case 15:
				enabled = ctx.resolveValue(1) != 0;
				GameState.battleOpen = enabled;
				if (enabled) {
					GameMain.saveGame();
					GameMain.saveManager.save(0);
					game.setGameState(game.mainMenuState, -1, true, true, false);
					game.mainMenuState.state = 2;
					((MainMenu) game.mainMenuState).menuPosition = 0;
				}
				return;
			// Passes key 4 to the game only while ShopPage.purchased[4] is false.
			case 16:
				if (!ShopPage.purchased[4])
					game.handleKey(4);
				return;
			// The effect cases 19 to 25 and 100 set effectsActive, which holds every context at
			// its next execute call, and they create each missing effect sprite before resetting
			// its action state.
			case 19:
				game.effectsActive = true;
				game.skillUnlocked[0] = true;
				game.effectLayer = new MessageBox(ctx.getString(0), false);
				for (int i = 0; i < 2; i++)
					if (game.effectSprites[i] == null)
						game.effectSprites[i] = new Sprite("/n97/rpg/sprite/AJ");
				for (int i = 0; i < 2; i++)
					GameMain.actionStates[i] = 0;
				return;
			case 20:
				game.effectsActive = true;
				game.skillUnlocked[1] = true;
				if (game.effectSprites[2] == null)
					game.effectSprites[2] = new Sprite("/n97/rpg/sprite/AJ");
				GameMain.actionStates[2] = 0;
				return;
			case 21:
				game.effectsActive = true;
				game.skillUnlocked[2] = true;
				if (game.effectSprites[3] == null)
					game.effectSprites[3] = new Sprite("/n97/rpg/sprite/AJ");
				GameMain.actionStates[3] = 0;
				return;
			case 22:
				game.effectsActive = true;
				game.skillUnlocked[3] = true;
				game.effectLayer = new MessageBox(ctx.getString(0), false);
				if (game.effectSprites[4] == null)
					game.effectSprites[4] = new Sprite("/n97/rpg/sprite/AJ");
				if (game.effectSprites[6] == null)
					game.effectSprites[6] = new Sprite("/n97/rpg/sprite/AJ");
				GameMain.actionStates[4] = 0;
				break;
			case 23:
				game.effectsActive = true;
				game.skillUnlocked[4] = true;
				game.effectLayer = new MessageBox(ctx.getString(0), false);
				if (game.effectSprites[7] == null)
					game.effectSprites[7] = new Sprite("/n97/rpg/sprite/AJ");
				GameMain.actionStates[7] = 0;
				return;
			case 24:
				game.effectsActive = true;
				game.skillUnlocked[5] = true;
				if (game.effectSprites[8] == null)
					game.effectSprites[8] = new Sprite("/n97/rpg/sprite/AJ");
				GameMain.actionStates[8] = 0;
				return;
			case 25:
				game.effectsActive = true;
				game.skillUnlocked[6] = true;
				if (game.effectSprites[9] == null)
					game.effectSprites[9] = new Sprite("/n97/rpg/sprite/AJ");
				GameMain.actionStates[9] = 0;
				return;
			case 28:
				enabled = ctx.resolveValue(1) != 0;
				GameState.bgmEnabled = enabled;
				System.out.println(
						new StringBuilder("Global.black === ").append(GameState.bgmEnabled).toString());
				return;
			// Only while purchased[0] is false: opens the ending, sets hpMax to 20 and passes key
			// 0 to the game.
			case 30:
				if (!ShopPage.purchased[0]) {
					GameState.endingOpen = true;
					GameState.hpMax = 20;
					game.handleKey(0);
				}
				return;
			case 100:
				game.effectsActive = true;
				game.skillUnlocked[3] = true;
				game.effectLayer = new MessageBox(ctx.getString(0), false);
				if (game.effectSprites[6] == null)
					game.effectSprites[6] = new Sprite("/n97/rpg/sprite/AJ");
				break;
			default:
				return;
		}
		// Reached only from cases 22 and 100.
		GameMain.actionStates[6] = 0;
	}

	public final void addListener(ScriptCallback sl) {
		this.listener = sl;
	}

	/**
	 * Writes a one-byte count, then the owner id, name and current line of each autoStart context,
	 * as loadState reads them. Other contexts are not saved.
	 */
	@Override
	public final void saveState(RecordWriter out) {
		// The count is written as a single byte, before the entries.
		int autoCount = 0;
		for (int i = 0; i < registered.size(); i++)
			if (((ScriptContext) registered.elementAt(i)).autoStart)
				autoCount++;
		out.writeByte((byte) autoCount);
		for (int i = 0; i < registered.size(); i++) {
			ScriptContext ctx = (ScriptContext) registered.elementAt(i);
			if (ctx.autoStart) {
				// Each saved context needs a non-null owner, since its spriteId is written.
				out.writeInt(ctx.owner.spriteId);
				out.writeUtf(ctx.name);
				out.writeInt(ctx.currentBlock);
			}
		}
	}

	/**
	 * Reads the entries saveState wrote, rebinds each to the actor with that id on the current map
	 * and restores its line; a script that is still cached comes back as the same object. The
	 * contexts are not added to registered here.
	 */
	@Override
	public final void loadState(DataInputStream in) throws IOException {
		byte count = in.readByte();
		for (int i = 0; i < count; i++) {
			int sprId = in.readInt();
			Actor sprite = game.gameState.currentMap.actorList.getById(sprId);
			String name = in.readUTF();
			ScriptContext worker = load(name, sprite, false);
			worker.currentBlock = in.readInt();
		}
	}

	/**
	 * Sets needsReload before each pass; execute clears it for contexts that are not autoStart.
	 */
	public final void tick() {
		GameState.needsReload = true;
		for (int i = 0; i < registered.size(); i++) {
			ScriptContext ctx = (ScriptContext) registered.elementAt(i);
			execute(ctx);
			// A context that ended and unregistered itself leaves its place to the next one.
			if (!registered.contains(ctx))
				i--;
		}
	}
}
