/*
 * Static actions that the script interpreter calls to change the running game: they register
 * script events on actors, show dialogs, choices and credits text, load scenes, switch music and
 * effects, move the camera, and start screen shake and flash. Most methods write straight into
 * static fields of GameMain and GameState, or into fields of the GameMain passed in, and other
 * code reads those fields when it draws and updates. Displayed text always goes through
 * layoutText. It first replaces bracketed variable names through expandBracketedText and
 * findSymbol, then moves color codes into parallel color and start arrays, then wraps the plain
 * text. Symbol lookup checks GameState.cache first, then the context's globals, then its locals.
 */
package app.script;

import app.scene.Config;
import app.scene.GameMain;
import app.scene.GameState;
import audio.MidiPlayer;
import app.dialog.MessageBox;
import app.effect.EffectSprite;
import app.sprite.Sprite;
import app.resource.BinaryResource;
import app.resource.ResourceInfo;
import app.resource.SkillInfo;
import app.scene.SceneData;
import app.scene.SceneObject;
import app.scene.SceneTrigger;
import app.scene.event.SceneBattleEvent;
import app.scene.event.SceneEvent;
import app.scene.event.SceneTalkEvent;
import game.settings.ColorTable;
import game.settings.RefCounted;
import game.settings.Setting;
import app.util.Area;
import app.util.ErrorLog;
import app.util.RandomUtil;
import app.ui.MapManager;
import app.sprite2.Actor;
import app.sprite2.AnimatedSprite;
import game.rpg.scene.event.ScriptEvent;
import app.map.GameMap;
import battle.EnemySprite;

import java.io.DataInputStream;

/**
 * Static helpers called by the script interpreter. They act on the shared state held in GameMain
 * and GameState.
 */
public final class GameActions {

    /**
     * Frame number of the face part in the dialog head sprite, stored after showNpcDialog has
     * remapped the script's face number.
     */
    public static int faceId;
    /**
     * Sprite name taken from the record of the last dialog whose npcId was nonnegative; dialogs
     * with a negative npcId leave it unchanged.
     */
    public static String headName;
    /**
     * Close key of the current dialog, taken from a trailing "[n]" tag or set to 5 when there is
     * none; it is 9 until the first dialog is shown.
     */
    public static int stateId = 9;

    /**
     * Loads script scriptName into the actor found by roleId, then registers an event that runs it
     * inside the given rectangle. enabled turns on both the script and the event.
     */
    public static void addRoleToMap(GameMap map, int x, int y, int width, int height, int triggerType, boolean oneShot, String scriptName, int roleId, boolean enabled) {
        // The script is loaded with this actor as its owner before the event is built, and the
        // event below points at the same actor and script name.
        Actor role = map.actorList.getById(roleId);
        ScriptRunner.load(scriptName, role, enabled);

        if (Config.debug) {
            System.out.println("find role " + role.spriteId);
        }

        // The event only fires inside the rectangle given by area, in the way triggerType selects,
        // and it takes part only once it is in map.eventList.
        ScriptEvent event = new ScriptEvent(oneShot, role);
        event.scriptName = scriptName;
        event.area = new Area(x, y, width, height);
        event.setEnabled(enabled);
        event.triggerType = triggerType;
        map.eventList.addElement(event);
    }

    public static void playRoleAnimation(Actor role, int animation, int repeat) {
        role.startHook(animation, repeat);
    }

    public static void setWeather(MapManager manager, int type, int level, int param) {
        manager.setEffect(type, level, param);
    }

    public static void lock() {
        if (Config.debug) {
            System.out.println("尚未编写");
        }
    }

    public static void pauseUpdates(int ticks) {
        // Sets the pause length and restarts flashCounter at zero at the same time.
        GameMain.pauseTicks = ticks;
        GameMain.flashCounter = 0;
    }

    /**
     * A negative npcId sets the flags but lays out no text and loads no head sprite.
     */
    public static void showNpcDialog(ScriptContext ctx, int npcId, int face, String text) {
        // 把脚本里的表情编号换成精灵中实际使用的帧号
        if (face == 18) {
            face = 23;
        } else if (face == 19) {
            face = 28;
        } else if (face == 33) {
            face = 69;
        } else if (face == 34) {
            face = 65;
        }

        // The remapped number is kept, so script face 18 is stored as 23, and any face not listed
        // passes through unchanged.
        faceId = face;

        // Text may end in a tag of the form "[n]" with one digit: "Hello[7]" gives the text "Hello"
        // and key 7 to close the talk. Without the tag the key is 5.
        if (text.length() < 3 || text.charAt(text.length() - 3) != '[') {
            stateId = 5;
        } else {
            String plainText = text.substring(0, text.length() - 3);
            // closeKey is the single character between '[' and the last character; for "Hello[7]"
            // (length 8) this is substring(6, 7), which is "7". A character that is not a digit
            // makes Integer.valueOf throw NumberFormatException.
            String closeKey = text.substring(text.length() - 2, text.length() - 1);
            System.out.println(plainText + " " + closeKey);
            stateId = Integer.valueOf(closeKey).intValue();
            text = plainText;
        }

        // talkNpcId is set even when npcId is negative, although no portrait or text is prepared
        // in that case.
        GameState.talkNpcId = npcId;
        if (npcId >= 0) {
            String head = GameState.recordDefs[npcId].type;
            String npcName = GameState.recordDefs[npcId].name;
            headName = head;
            System.out.println("   head ======================  " + headName + "  face ==================  " + face + "  npcId ==================  " + npcId);
            // An empty type means no portrait, so any old head sprite is released and the text
            // wraps across the full design width minus the margin on both sides.
            if (head.equals("")) {
                if (GameMain.hintSprite != null) {
                    GameMain.hintSprite.release();
                    GameMain.hintSprite = null;
                }
                layoutText(ctx, text, GameState.designWidth - GameMain.textMarginX * 2);
            } else {
                // The previous head sprite is released before a new one is loaded, so only one is
                // held at a time.
                if (GameMain.hintSprite != null) {
                    GameMain.hintSprite.release();
                    GameMain.hintSprite = null;
                }
                GameMain.hintSprite = new Sprite("/n97/rpg/sprite/" + head);
                GameMain.offsets = GameMain.hintSprite.getPart(face).getAnchors();
                // With a portrait, the wrap width is the width of the first anchor of the chosen
                // face part, not the screen width.
                layoutText(ctx, text, GameMain.offsets[0].width);
            }
        }

        // Marks the game busy and restarts the shown character count at zero. The key state is
        // reset so that input from before the dialog is not carried into it.
        GameState.busy = true;
        GameMain.lineCharCount = 0;
        GameState.resetKeys();
    }

    public static void showTextWithLabels(ScriptContext ctx, String text, String leftLabel, String rightLabel) {
        // Lays out text across the full width, then opens the prompt with the two labels and
        // restarts the character count.
        layoutText(ctx, text, GameState.designWidth - GameMain.textMarginX * 2);
        GameState.promptLeftLabel = leftLabel;
        GameState.promptRightLabel = rightLabel;
        GameState.promptOpen = true;
        GameMain.lineCharCount = 0;
    }

    /**
     * text must not be empty, because its first character is read.
     */
    public static void showChoices(ScriptContext ctx, String text, String[] options) {
        // Only the first character is tested: it counts as a color code if it equals any entry of
        // ColorTable.colorCodes.
        boolean noColorCode = true;

        for (int i = 0; i < ColorTable.colorCodes.length; i++) {
            if (text.charAt(0) == ColorTable.colorCodes[i]) {
                noColorCode = false;
                break;
            }
        }

        // 没有颜色前缀时补上默认的 'D'
        if (noColorCode) {
            text = "D" + text;
        }

        // The choice text wraps to three quarters of the design width minus both margins; design
        // width 640 and margin 10 give 160 * 3 - 20 = 460.
        layoutText(ctx, text, (GameState.designWidth >> 2) * 3 - GameMain.textMarginX * 2);
        GameState.menuLabels = options;
        GameState.choiceOpen = true;
    }

    /**
     * Two passes over the expanded text: the first counts color code characters so the color
     * arrays can be sized exactly, the second fills them and builds the plain text.
     */
    private static void layoutText(ScriptContext ctx, String text, int width) {
        text = expandBracketedText(ctx, text);
        int codeCount = 0;

        int codeIndex;
        for (codeIndex = 0; codeIndex < text.length(); ++codeIndex) {
            if (ColorTable.indexOfColor(text.charAt(codeIndex)) != -1) {
                ++codeCount;
            }
        }

        GameState.textColors = new int[codeCount];
        GameState.colorStarts = new int[codeCount];
        StringBuffer plain = new StringBuffer();
        codeIndex = 0;

        // 颜色码不进正文，只记下颜色和它在正文中的位置
        for (int charIndex = 0; charIndex < text.length(); ++charIndex) {
            char c = text.charAt(charIndex);
            int colorIndex = ColorTable.indexOfColor(c);
            if (colorIndex != -1) {
                GameState.textColors[codeIndex] = ColorTable.rgbColors[colorIndex];
                // charIndex - codeIndex is the position in the plain text, because codeIndex codes
                // have been dropped before this one. With text c1 'h' 'i' c2 'x', where c1 and c2
                // are color codes, c2 sits at index 3 with one code before it, so its color starts
                // at plain index 2.
                GameState.colorStarts[codeIndex] = charIndex - codeIndex;
                ++codeIndex;
            } else {
                plain.append(c);
            }
        }

        // The wrapped lines of the plain text, measured with the small font, become
        // GameState.textLines.
        GameState.textLines = RandomUtil.wrapText(GameState.smallFont, plain.toString(), width);
    }

    // 把 [变量名] 替换成变量的值
    public static String expandBracketedText(ScriptContext ctx, String text) {
        // Text without any '[' is returned as it is.
        if (text.indexOf('[') == -1) {
            return text;
        } else {
            StringBuffer out = new StringBuffer();
            int open = text.indexOf('[');
            out.append(text.substring(0, open));
            int close = 0;

            // At each ']' the name since the latest '[' is replaced by its symbol value, and at
            // each '[' the literal since the latest ']' is copied; the tail after the last ']' is
            // added at the end. For "HP[hp]/[max]!" the result is "HP" + value of hp + "/" + value
            // of max + "!".
            for (int i = open + 1; i < text.length(); ++i) {
                if (text.charAt(i) == ']') {
                    String name = text.substring(open + 1, i);
                    Setting symbol = findSymbol(ctx, name);
                    out.append(symbol.getValue());
                    close = i;
                }

                if (text.charAt(i) == '[') {
                    String literal = text.substring(close + 1, i);
                    out.append(literal);
                    open = i;
                }
            }

            text = out.append(text.substring(text.lastIndexOf(']') + 1)).toString();
            return text;
        }
    }

    public static void showEffectSprite(int ticks) {
        // Only sets the timer; the sprite itself is handled by whatever reads
        // GameMain.spriteTimer.
        GameMain.spriteTimer = ticks;
    }

    public static void pauseMusic(GameMain canvas) {
        // No music player means nothing to pause.
        if (canvas.music != null) {
            canvas.music.pause();
        }
    }

    public static void setViewOffset() {
        if (Config.debug) {
            System.out.println("尚未编写");
        }
    }

    public static void warnUnwritten3() {
        if (Config.debug) {
            System.out.println("尚未编写");
        }
    }

    public static void noop() {
    }

    /**
     * Builds the sprite with its animation and direction, places it, and adds it to the current
     * map on the given layer. It is returned so the script can keep using it.
     */
    public static AnimatedSprite createActor(GameMain game, String spriteName, int direction, int x, int y, int layer, int animation) {
        AnimatedSprite object = new AnimatedSprite(spriteName, animation, direction);
        object.setPosition(x, y);
        game.gameState.currentMap.addObject(object, layer);
        return object;
    }

    /**
     * Scrolls so that (x, y) falls in the middle of the view. The clamp runs last, so the
     * scroll still stays inside the map.
     */
    public static void centerCamera(GameMain game, int x, int y) {
        // Horizontal centering halves screenWidth while vertical centering halves designHeight;
        // screen width 360 and x 500 give scrollX 320 before setScrollPos runs.
        game.gameState.currentMap.scrollX = x - (GameState.screenWidth >> 1);
        game.gameState.currentMap.scrollY = y - (GameState.designHeight >> 1);
        game.gameState.currentMap.setScrollPos();
    }

    /**
     * Reads the sprite name and the text from string arguments 0 and 1 of the current block. An
     * empty name keeps the previous overlay sprite, and the new Sprite is built from the old one.
     */
    public static void setHeadSprite(GameMain game, ScriptContext ctx) {
        String spriteName = ctx.getString(0);
        String text = ctx.getString(1);
        if (!spriteName.equals("")) {
            game.overlaySprite = new Sprite(game.overlaySprite, "/n97/rpg/sprite/" + spriteName);
        }

        layoutText(ctx, text, GameState.designWidth - GameMain.textMarginX * 2);
        GameState.creditsOpen = true;
        GameState.creditsX = 20;
        // The credits start scrolling up from the design height.
        GameState.creditsY = GameState.designHeight;
    }

    public static void saveGame() {
        // Saves with slot -1.
        GameMain.saveManager.save(-1);
    }

    public static void loadGame(int slot) {
        // Loads from the given slot with the flag set to true.
        GameMain.saveManager.load(slot, true);
    }

    /**
     * A linear search that skips null entries and returns the first whose fileName equals name, or
     * null when none does.
     */
    public static BinaryResource findItemByName(String name) {
        for(int i = 0; i < GameState.charDefs.length; ++i) {
            if (GameState.charDefs[i] != null && GameState.charDefs[i].fileName.equals(name)) {
                return GameState.charDefs[i];
            }
        }
        return null;
    }

    public static SkillInfo getItemById(int index) {
        // Returns null for an index at or past the end of stageEntries.
        return index < GameState.stageEntries.length ? GameState.stageEntries[index] : null;
    }

    /**
     * Returns the first entry whose name matches, or null when none does.
     */
    public static SkillInfo findSkillByName(String name) {
        for(int i = 0; i < GameState.stageEntries.length; ++i) {
            if (GameState.stageEntries[i].name.equals(name)) {
                return GameState.stageEntries[i];
            }
        }
        return null;
    }

    /**
     * The first match wins. A key in GameState.cache hides a script variable with the same name,
     * and a global hides a local.
     */
    protected static Setting findSymbol(ScriptContext ctx, String name) {
        Setting cached = findSymbolByKey(name);
        if (cached == null) {
            for(int i = 0; i < ctx.globalSymbols.size(); ++i) {
                Setting symbol = (Setting)ctx.globalSymbols.elementAt(i);
                if (symbol.name.equals(name)) {
                    return (Setting)ctx.globalSymbols.elementAt(i);
                }
            }

            for(int i = 0; i < ctx.localSymbols.size(); ++i) {
                Setting symbol = (Setting)ctx.localSymbols.elementAt(i);
                if (symbol.name.equals(name)) {
                    return (Setting)ctx.localSymbols.elementAt(i);
                }
            }

            // A null result lets findSymbolOrGlobal fall back to character resources.
            return null;
        } else {
            return cached;
        }
    }

    public static Setting findSymbolByKey(String key) {
        // Returns whatever GameState.cache holds under key, cast to Setting, or null when the key
        // is absent.
        return (Setting)GameState.cache.get(key);
    }

    /**
     * Falls back to a character resource whose file name equals name. Returns null if both lookups
     * fail.
     */
    public static RefCounted findSymbolOrGlobal(ScriptContext ctx, String name) {
        // Setting and BinaryResource can both be assigned to RefCounted, so either lookup's result
        // can be returned.
        RefCounted symbol = findSymbol(ctx, name);
        if (symbol == null) {
            symbol = findItemByName(name);
        }
        return symbol;
    }

    public static void gameComplete(GameMain game) {
        // The message is queued before the switch to the main menu state, so it is already waiting
        // when that state starts.
        GameState.eventQueue.addElement(new MessageBox("游戏完成！", true));
        game.setGameState(game.mainMenuState, -1, true, true, true);
    }

    public static void endGameMessage(GameMain game) {
        GameState.eventQueue.addElement(new MessageBox("游戏结束！", true));
        game.setGameState(game.mainMenuState, -1, true, true, true);
    }

    public static void enterShop() {
        GameState.eventQueue.addElement(new MessageBox("进入商店！", true));
    }

    public static SceneData loadScene(GameMain game, String name) {
        // scene is the loading state itself, so every field set below lands on the object that is
        // returned.
        SceneData scene = game.loadingState;
        // A name without the extension gets ".scene" appended, so "town" opens "town.scene".
        if (!name.endsWith(".scene")) {
            name = name + ".scene";
        }

        try {
            // The stream is read in this fixed order: a short id, a UTF map name, a byte object
            // count and the objects, a byte event count and for each event a type byte and its
            // data, and finally the triggers.
            DataInputStream in = RandomUtil.openStream("/n97/rpg/scene/" + name);
            scene.id = in.readShort();
            String mapName = in.readUTF();
            // An empty map name gives mode 0 with no map; only mode 1 scenes add their objects to
            // a map.
            if (mapName.equals("")) {
                scene.mode = 0;
                scene.ownsMap = false;
            } else {
                scene.mode = 1;
                if (!mapName.endsWith(".map")) {
                    mapName = mapName + ".map";
                }

                // 与当前地图同名时直接复用
                if (scene.canvas.gameState.currentMap == null || !mapName.equals(scene.canvas.gameState.currentMap.mapName)) {
                    scene.map = new GameMap(scene.canvas.gameState);
                    scene.map.loadMap(mapName, 0, 0, true, false);
                    // ownsMap records whether this scene loaded its own map, which later chooses
                    // which setGameState call is made.
                    scene.ownsMap = true;
                } else {
                    scene.map = scene.canvas.gameState.currentMap;
                    scene.ownsMap = false;
                }
            }

            byte objectCount = in.readByte();
            SceneObject[] objects = new SceneObject[objectCount];
            int mainCount = 0;
            int frontCount = 0;
            int backCount = 0;

            // Layer 0 counts as back, layer 1 as main and any other layer as front. The first pass
            // only counts, so each layer array can be sized exactly.
            for(int i = 0; i < objectCount; ++i) {
                SceneObject object = new SceneObject(i, scene);
                object.load(in);
                objects[i] = object;
                if (object.layer == 0) {
                    ++backCount;
                } else if (object.layer == 1) {
                    ++mainCount;
                } else {
                    ++frontCount;
                }
            }

            scene.objects = objects;
            scene.mainObjects = new SceneObject[mainCount];
            scene.backObjects = new SceneObject[backCount];
            scene.frontObjects = new SceneObject[frontCount];
            int backIndex = 0;
            int mainIndex = 0;
            int frontIndex = 0;

            // The second pass fills the layer arrays in file order.
            for(int j = 0; j < objectCount; ++j) {
                if (objects[j].layer == 1) {
                    scene.mainObjects[mainIndex] = objects[j];
                    ++mainIndex;
                } else if (objects[j].layer == 0) {
                    scene.backObjects[backIndex] = objects[j];
                    ++backIndex;
                } else {
                    scene.frontObjects[frontIndex] = objects[j];
                    ++frontIndex;
                }
            }

            if (scene.mode == 1) {
                scene.map.addObjects(scene.backObjects, 0);
                scene.map.addObjects(scene.mainObjects, 1);
                scene.map.addObjects(scene.frontObjects, 2);
            }

            int eventCount = in.readByte();
            scene.events = new SceneEvent[eventCount];

            for(int i = 0; i < eventCount; ++i) {
                SceneEvent event = null;
                byte type = in.readByte();
                // Type 0 is a talk event and type 1 a battle event; any other type leaves a null
                // slot in scene.events.
                switch(type) {
                    case 0:
                        event = new SceneTalkEvent();
                        event.load(in);
                        break;
                    case 1:
                        event = new SceneBattleEvent();
                        event.load(in);
                        break;
                    default:
                        break;
                }

                scene.events[i] = event;
            }

            scene.triggers = new SceneTrigger();
            scene.triggers.load(in, scene);
            in.close();
        } catch (Exception e) {
            // Any exception is logged and loading stops there, but the code below still runs, so a
            // partly filled scene can be returned as loaded.
            ErrorLog.log(e);
        }

        game.loadingState.loaded = true;
        game.loadingState.index = 0;
        // A scene that loaded its own map switches state with argument 0 and all flags true; a
        // scene that reuses the current map passes -1 and a different set of flags.
        if (game.loadingState.ownsMap) {
            game.loadingState.canvas.setGameState(game.loadingState.canvas.loadingState, 0, true, true, true);
        } else {
            game.loadingState.canvas.setGameState(game.loadingState.canvas.loadingState, -1, false, true, false);
        }

        // Every scene load sets the frame time to 50.
        Config.frameTime = 50;
        return game.loadingState;
    }

    public static void runScript(String name) {
        // The script runs with the hero as its owner; autoStart is set before run is called.
        ScriptContext ctx = ScriptRunner.load("/n97/rpg/script/" + name, GameState.hero, false);
        ctx.autoStart = true;
        ScriptRunner.run(ctx);
    }

    // 同 key 的特效已存在时只更新位置和动画，否则新建并登记
    public static EffectSprite loadSpriteAt(String spriteName, String key, int repeat, int x, int y, int animation) {
        // The sprite is loaded before the search; when a keyed entry already exists it is
        // released, so only the existing effect is kept.
        Sprite sprite = new Sprite("/n97/rpg/sprite/" + spriteName);

        for (int i = 0; i < GameState.pendingTasks.size(); ++i) {
            // An empty key never matches, so each call with an empty key adds a new effect.
            if (!key.equals("")) {
                EffectSprite existing = (EffectSprite)GameState.pendingTasks.elementAt(i);
                if (key.equals(existing.key)) {
                    existing.x = x;
                    existing.y = y;
                    existing.animator.play(animation, repeat);
                    sprite.release();
                    return existing;
                }
            }
        }
        EffectSprite newSprite = new EffectSprite(sprite, x, y, animation, repeat);
        newSprite.key = key;
        GameState.pendingTasks.addElement(newSprite);
        return newSprite;
    }

    public static void changeMap(GameMain game, String mapName, int tileX, int tileY) {
        // Loads the map at the given tile position with flags false and true.
        game.gameState.currentMap.loadMap(mapName, tileX, tileY, false, true);
    }

    public static void playMusic(GameMain game, String trackName, int loopCount) {
        // The old player is paused and released before the new one is made, and the new one is
        // resumed to start playing. There is no null check here, so game.music must already exist.
        game.music.pause();
        game.music.release();
        game.music = new MidiPlayer(trackName, loopCount);
        game.music.resume();
    }

    public static void setLayerVisible(GameMain game, int layer, int index, boolean visible) {
        // Layer 0 selects objectsFront, 1 selects objectsMain and 2 selects objectsBack; any other
        // value does nothing. index must be within the chosen array.
        switch(layer) {
            case 0:
                game.gameState.currentMap.objectsFront[index].setVisible(visible);
                break;
            case 1:
                game.gameState.currentMap.objectsMain[index].setVisible(visible);
                break;
            case 2:
                game.gameState.currentMap.objectsBack[index].setVisible(visible);
        }
    }

    public static void setRoleState(GameMain game, int roleId, int state) {
        // A negative state or an id that matches no actor changes nothing.
        if (state >= 0) {
            Actor role = game.gameState.currentMap.actorList.getById(roleId);
            if (role != null) {
                role.showOverlay(state);
            }
        }
    }

    public static void setRoleTarget(Actor role, int targetX, int amount) {
        // Passes the target x and amount to slideX on the actor.
        role.slideX(targetX, amount);
    }

    public static void addSpriteToMap(MapManager manager, int enemyId, int column, int row) {
        // The enemy is built from the stage info for enemyId and is tied to the hero, the hero
        // listener and the current map.
        ResourceInfo info = GameState.loadStageInfo(enemyId);
        EnemySprite enemy = new EnemySprite(GameState.hero, manager.heroListener, manager.currentMap, info);
        enemy.tileRow = row;
        enemy.setVisible(true);
        // 放到格子 (column, row) 的中心
        enemy.setPosition(GameMap.TILE_SIZE * column + (GameMap.TILE_SIZE >> 1), GameMap.TILE_SIZE * row + (GameMap.TILE_SIZE >> 1));
        // sortDirty is set because a new actor has just been added to the list, and stageLevel
        // counts one more for each enemy added.
        manager.currentMap.actorList.add(enemy);
        manager.currentMap.sortDirty = true;
        GameState.stageLevel++;
        System.out.println("  加载 =============================" + GameState.stageLevel);
    }

    public static void setCameraTarget(GameMain game, int x, int y) {
        int width = GameState.designWidth;
        // '+' binds tighter than '>>', so the sum is halved. Width 640, tile 16, x 400 and scrollX
        // 72 give 400 - 328 - 72 = 0.
        GameState.panX = x - (width + GameMap.getTileWidth() >> 1) - game.gameState.currentMap.scrollX;
        int height = GameState.designHeight;
        // Same rule as panX: the height plus one tile is halved before the current scrollY is
        // subtracted.
        GameState.panY = y - (height + GameMap.getTileHeight() >> 1) - game.gameState.currentMap.scrollY;
    }

    public static void setAutoFollow(GameMain game, boolean follow) {
        // The follow flag is stored directly as the map's mapReady field.
        game.gameState.currentMap.mapReady = follow;
    }

    public static void setViewRect(GameMain game, int shiftX, int shiftY, int camX, int camY) {
        // Each argument is a percentage of the design size, and integer division cuts off the
        // remainder; width 640 and shiftX 25 give 160.
        game.targetShiftX = GameState.designWidth * shiftX / 100;
        game.targetShiftY = GameState.designHeight * shiftY / 100;
        game.targetCamX = GameState.designWidth * camX / 100;
        game.targetCamY = GameState.designHeight * camY / 100;
    }

    public static void showSubtitle(GameMain game, boolean visible) {
        game.setSubtitleVisible(visible);
    }

    public static void addMessage(String text, boolean modal) {
        GameState.eventQueue.addElement(new MessageBox(text, modal));
    }

    public static void shakeScreen(int ticks, int mode) {
        // The tick count is doubled, and the mode keeps only its low 8 bits after the cast to
        // byte.
        GameMain.shakeTicks = ticks << 1;
        GameMain.shakeMode = (byte) mode;
    }

    public static void flashScreen(int ticks, int colorA, int colorB) {
        // As with shaking, the flash lasts twice the given tick count.
        GameMain.flashTicks = ticks << 1;
        GameMain.flashColorA = colorA;
        GameMain.flashColorB = colorB;
    }
}
