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

    public static int faceId;
    public static String headName;
    public static int stateId = 9;

    /**
     * Loads script var7 into the actor found by var8, then registers an event that runs it inside
     * the given rectangle. var9 enables both the script and the event.
     */
    public static void addRoleToMap(GameMap var0, int var1, int var2, int var3, int var4, int var5, boolean var6, String var7, int var8, boolean var9) {
        Actor var10 = var0.actorList.getById(var8);
        ScriptRunner.load(var7, var10, var9);

        if (Config.debug) {
            System.out.println("find role " + var10.spriteId);
        }

        ScriptEvent var11 = new ScriptEvent(var6, var10);
        var11.scriptName = var7;
        var11.area = new Area(var1, var2, var3, var4);
        var11.setEnabled(var9);
        var11.triggerType = var5;
        var0.eventList.addElement(var11);
    }

    public static void setRolePosition(Actor var0, int var1, int var2) {
        var0.startHook(var1, var2);
    }

    public static void scrollMap(MapManager var0, int var1, int var2, int var3) {
        var0.setEffect(var1, var2, var3);
    }

    public static void lock() {
        if (Config.debug) {
            System.out.println("尚未编写");
        }
    }

    public static void setScriptIndex(int var0) {
        GameMain.pauseTicks = var0;
        GameMain.flashCounter = 0;
    }

    /**
     * A negative var1 sets the flags but lays out no text and loads no head sprite.
     */
    public static void showNpcDialog(ScriptContext var0, int var1, int var2, String var3) {
        // 把脚本里的表情编号换成精灵中实际使用的帧号
        if (var2 == 18) {
            var2 = 23;
        } else if (var2 == 19) {
            var2 = 28;
        } else if (var2 == 33) {
            var2 = 69;
        } else if (var2 == 34) {
            var2 = 65;
        }

        faceId = var2;

        // Text may end in a tag of the form "[n]" with one digit: "Hello[7]" gives the text "Hello"
        // and key 7 to close the talk. Without the tag the key is 5.
        if (var3.length() < 3 || var3.charAt(var3.length() - 3) != '[') {
            stateId = 5;
        } else {
            String var4 = var3.substring(0, var3.length() - 3);
            String var5 = var3.substring(var3.length() - 2, var3.length() - 1);
            System.out.println(var4 + " " + var5);
            stateId = Integer.valueOf(var5).intValue();
            var3 = var4;
        }

        GameState.retryCount = var1;
        if (var1 >= 0) {
            String var6 = GameState.recordDefs[var1].type;
            String var7 = GameState.recordDefs[var1].name;
            headName = var6;
            System.out.println("   head ======================  " + headName + "  face ==================  " + var2 + "  npcId ==================  " + var1);
            // Any earlier head sprite is released before it is replaced, so only one is held at a
            // time.
            if (var6.equals("")) {
                if (GameMain.hintSprite != null) {
                    GameMain.hintSprite.release();
                    GameMain.hintSprite = null;
                }
                layoutText(var0, var3, GameState.designWidth - GameMain.textMarginX * 2);
            } else {
                if (GameMain.hintSprite != null) {
                    GameMain.hintSprite.release();
                    GameMain.hintSprite = null;
                }
                // Text with a head is wrapped to the width of the face frame, not the screen
                // width.
                GameMain.hintSprite = new Sprite("/n97/rpg/sprite/" + var6);
                GameMain.offsets = GameMain.hintSprite.getPart(var2).getAnchors();
                layoutText(var0, var3, GameMain.offsets[0].width);
            }
        }

        GameState.busy = true;
        // Each new dialog starts revealing its text from the first character.
        GameMain.lineCharCount = 0;
        GameState.resetKeys();
    }

    public static void showTextWithLabels(ScriptContext var0, String var1, String var2, String var3) {
        layoutText(var0, var1, GameState.designWidth - GameMain.textMarginX * 2);
        GameState.playerName = var2;
        GameState.lastError = var3;
        GameState.hasNetwork = true;
        GameMain.lineCharCount = 0;
    }

    /**
     * var1 must not be empty, because its first character is read.
     */
    public static void showChoices(ScriptContext var0, String var1, String[] var2) {
        boolean var3 = true;

        for (int var4 = 0; var4 < ColorTable.colorCodes.length; var4++) {
            if (var1.charAt(0) == ColorTable.colorCodes[var4]) {
                var3 = false;
                break;
            }
        }

        // 没有颜色前缀时补上默认的 'D'
        if (var3) {
            var1 = "D" + var1;
        }

        // Choice text wraps to three quarters of the design width minus both margins. With width
        // 240 that is 180 minus twice the margin.
        layoutText(var0, var1, (GameState.designWidth >> 2) * 3 - GameMain.textMarginX * 2);
        GameState.menuLabels = var2;
        GameState.replayMode = true;
    }

    /**
     * Variables are expanded first, so color codes inside substituted values are stripped and
     * counted as well.
     */
    private static void layoutText(ScriptContext var0, String var1, int var2) {
        var1 = expandBracketedText(var0, var1);
        int var3 = 0;

        int var4;
        for (var4 = 0; var4 < var1.length(); ++var4) {
            if (ColorTable.indexOfColor(var1.charAt(var4)) != -1) {
                ++var3;
            }
        }

        // The first pass only counts color codes, so both arrays get exactly one slot per code.
        GameState.sceneOrder = new int[var3];
        GameState.keyCodes = new int[var3];
        StringBuffer var5 = new StringBuffer();
        var4 = 0;

        // 颜色码不进正文，只记下颜色和它在正文中的位置
        for (int var6 = 0; var6 < var1.length(); ++var6) {
            char var7 = var1.charAt(var6);
            int var8 = ColorTable.indexOfColor(var7);
            if (var8 != -1) {
                GameState.sceneOrder[var4] = ColorTable.rgbColors[var8];
                // Stores the code's position in the stripped text. In "XabYcd", with X and Y as
                // codes, X maps to 0 and Y to 2, which is the index of 'c' in "abcd".
                GameState.keyCodes[var4] = var6 - var4;
                ++var4;
            } else {
                var5.append(var7);
            }
        }

        GameState.saveNames = RandomUtil.wrapText(GameState.smallFont, var5.toString(), var2);
    }

    // 把 [变量名] 替换成变量的值
    public static String expandBracketedText(ScriptContext var0, String var1) {
        if (var1.indexOf('[') == -1) {
            return var1;
        } else {
            StringBuffer var2 = new StringBuffer();
            int var3 = var1.indexOf('[');
            var2.append(var1.substring(0, var3));
            int var4 = 0;

            for (int var5 = var3 + 1; var5 < var1.length(); ++var5) {
                if (var1.charAt(var5) == ']') {
                    String var6 = var1.substring(var3 + 1, var5);
                    // The name is resolved through findSymbol: the cache first, then globals, then
                    // locals.
                    Setting var7 = findSymbol(var0, var6);
                    var2.append(var7.getValue());
                    var4 = var5;
                }

                if (var1.charAt(var5) == '[') {
                    String var8 = var1.substring(var4 + 1, var5);
                    var2.append(var8);
                    var3 = var5;
                }
            }

            var1 = var2.append(var1.substring(var1.lastIndexOf(']') + 1)).toString();
            return var1;
        }
    }

    public static void setSceneState(int var0) {
        GameMain.spriteTimer = var0;
    }

    public static void disposeDialog(GameMain canvas) {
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

    public static AnimatedSprite createActor(GameMain var0, String var1, int var2, int var3, int var4, int var5, int var6) {
        AnimatedSprite var7 = new AnimatedSprite(var1, var6, var2);
        var7.setPosition(var3, var4);
        var0.gameState.hudPanel.addObject(var7, var5);
        return var7;
    }

    /**
     * Scrolls so that (var1, var2) falls in the middle of the view. The clamp runs last, so the
     * scroll still stays inside the map.
     */
    public static void centerCamera(GameMain var0, int var1, int var2) {
        var0.gameState.hudPanel.scrollX = var1 - (GameState.screenWidth >> 1);
        var0.gameState.hudPanel.scrollY = var2 - (GameState.designHeight >> 1);
        var0.gameState.hudPanel.setScrollPos();
    }

    public static void setHeadSprite(GameMain var0, ScriptContext var1) {
        String var3 = var1.getString(0);
        String var4 = var1.getString(1);
        // An empty sprite name keeps the current overlay sprite.
        if (!var3.equals("")) {
            var0.overlaySprite = new Sprite(var0.overlaySprite, "/n97/rpg/sprite/" + var3);
        }

        layoutText(var1, var4, GameState.designWidth - GameMain.textMarginX * 2);
        GameState.vip = true;
        GameState.mode = 20;
        // The tick starts at the design height.
        GameState.tick = GameState.designHeight;
    }

    public static void stopSound() {
        GameMain.eventManager.save(-1);
    }

    public static void playSound(int var0) {
        GameMain.eventManager.load(var0, true);
    }

    /**
     * Null slots are skipped. Returns null when no file name matches.
     */
    public static BinaryResource findItemByName(String var0) {
        for(int var1 = 0; var1 < GameState.charDefs.length; ++var1) {
            if (GameState.charDefs[var1] != null && GameState.charDefs[var1].fileName.equals(var0)) {
                return GameState.charDefs[var1];
            }
        }
        return null;
    }

    public static SkillInfo getItemById(int var0) {
        // An index past the end returns null. A negative index throws.
        return var0 < GameState.stageEntries.length ? GameState.stageEntries[var0] : null;
    }

    public static SkillInfo findSkillByName(String var0) {
        // Every entry must be non-null here, because unlike findItemByName this loop has no null
        // check.
        for(int var1 = 0; var1 < GameState.stageEntries.length; ++var1) {
            if (GameState.stageEntries[var1].name.equals(var0)) {
                return GameState.stageEntries[var1];
            }
        }
        return null;
    }

    /**
     * The first match wins. A key in GameState.cache hides a script variable with the same name,
     * and a global hides a local.
     */
    protected static Setting findSymbol(ScriptContext var0, String var1) {
        Setting var2 = findSymbolByKey(var1);
        if (var2 == null) {
            for(int var3 = 0; var3 < var0.globalSymbols.size(); ++var3) {
                Setting var4 = (Setting)var0.globalSymbols.elementAt(var3);
                if (var4.name.equals(var1)) {
                    return (Setting)var0.globalSymbols.elementAt(var3);
                }
            }

            for(int var5 = 0; var5 < var0.localSymbols.size(); ++var5) {
                Setting var6 = (Setting)var0.localSymbols.elementAt(var5);
                if (var6.name.equals(var1)) {
                    return (Setting)var0.localSymbols.elementAt(var5);
                }
            }

            return null;
        } else {
            return var2;
        }
    }

    public static Setting findSymbolByKey(String var0) {
        return (Setting)GameState.cache.get(var0);
    }

    /**
     * Falls back to a character resource whose file name equals var1. Returns null if both lookups
     * fail.
     */
    public static RefCounted findSymbolOrGlobal(ScriptContext var0, String var1) {
        RefCounted var2 = findSymbol(var0, var1);
        if (var2 == null) {
            var2 = findItemByName(var1);
        }
        return var2;
    }

    /**
     * Queues the message before switching to the main menu.
     */
    public static void gameComplete(GameMain var0) {
        GameState.eventQueue.addElement(new MessageBox("游戏完成！", true));
        var0.setGameState(var0.mainMenuState, -1, true, true, true);
    }

    public static void endGameMessage(GameMain var0) {
        GameState.eventQueue.addElement(new MessageBox("游戏结束！", true));
        var0.setGameState(var0.mainMenuState, -1, true, true, true);
    }

    public static void enterShop() {
        GameState.eventQueue.addElement(new MessageBox("进入商店！", true));
    }

    public static SceneData loadScene(GameMain var0, String var1) {
        // var3 is the loading state itself, so every field set below lands on the object that is
        // returned.
        SceneData var3 = var0.loadingState;
        if (!var1.endsWith(".scene")) {
            var1 = var1 + ".scene";
        }

        try {
            // Layout: short id, UTF map name, byte object count, objects, byte event count, then
            // per event a type byte and its data, then triggers.
            DataInputStream var4 = RandomUtil.openStream("/n97/rpg/scene/" + var1);
            var3.id = var4.readShort();
            String var6 = var4.readUTF();
            // An empty map name means the scene has no map of its own (mode 0).
            if (var6.equals("")) {
                var3.mode = 0;
                var3.ownsMap = false;
            } else {
                var3.mode = 1;
                if (!var6.endsWith(".map")) {
                    var6 = var6 + ".map";
                }

                // 与当前地图同名时直接复用
                if (var3.canvas.gameState.hudPanel == null || !var6.equals(var3.canvas.gameState.hudPanel.mapName)) {
                    var3.map = new GameMap(var3.canvas.gameState);
                    var3.map.loadMap(var6, 0, 0, true, false);
                    var3.ownsMap = true;
                } else {
                    var3.map = var3.canvas.gameState.hudPanel;
                    var3.ownsMap = false;
                }
            }

            // The counts are signed bytes, so at most 127 objects or events.
            byte var7 = var4.readByte();
            SceneObject[] var8 = new SceneObject[var7];
            int var9 = 0;
            int var10 = 0;
            int var11 = 0;

            int var12;
            // Counting first sizes the three layer arrays exactly. Layer 0 is back, 1 is main, and
            // any other value is front.
            for(var12 = 0; var12 < var7; ++var12) {
                SceneObject var13 = new SceneObject(var12, var3);
                var13.load(var4);
                var8[var12] = var13;
                if (var13.layer == 0) {
                    ++var11;
                } else if (var13.layer == 1) {
                    ++var9;
                } else {
                    ++var10;
                }
            }

            var3.objects = var8;
            var3.mainObjects = new SceneObject[var9];
            var3.backObjects = new SceneObject[var11];
            var3.frontObjects = new SceneObject[var10];
            var12 = 0;
            int var13 = 0;
            int var14 = 0;

            int var15;
            for(var15 = 0; var15 < var7; ++var15) {
                if (var8[var15].layer == 1) {
                    var3.mainObjects[var13] = var8[var15];
                    ++var13;
                } else if (var8[var15].layer == 0) {
                    var3.backObjects[var12] = var8[var15];
                    ++var12;
                } else {
                    var3.frontObjects[var14] = var8[var15];
                    ++var14;
                }
            }

            if (var3.mode == 1) {
                var3.map.addObjects(var3.backObjects, 0);
                var3.map.addObjects(var3.mainObjects, 1);
                var3.map.addObjects(var3.frontObjects, 2);
            }

            var15 = var4.readByte();
            var3.events = new SceneEvent[var15];

            for(int var16 = 0; var16 < var15; ++var16) {
                SceneEvent var17 = null;
                byte var18 = var4.readByte();
                // Unknown event types leave a null slot in events.
                switch(var18) {
                    case 0:
                        var17 = new SceneTalkEvent();
                        var17.load(var4);
                        break;
                    case 1:
                        var17 = new SceneBattleEvent();
                        var17.load(var4);
                        break;
                    default:
                        break;
                }

                var3.events[var16] = var17;
            }

            var3.triggers = new SceneTrigger();
            var3.triggers.load(var4, var3);
            var4.close();
        } catch (Exception var19) {
            ErrorLog.log(var19);
        }

        var0.loadingState.loaded = true;
        var0.loadingState.index = 0;
        if (var0.loadingState.ownsMap) {
            var0.loadingState.canvas.setGameState(var0.loadingState.canvas.loadingState, 0, true, true, true);
        } else {
            var0.loadingState.canvas.setGameState(var0.loadingState.canvas.loadingState, -1, false, true, false);
        }

        Config.frameTime = 50;
        return var0.loadingState;
    }

    public static void runScript(String var0) {
        ScriptContext var1 = ScriptRunner.load("/n97/rpg/script/" + var0, GameState.soundPlayer, false);
        var1.autoStart = true;
        ScriptRunner.run(var1);
    }

    // 同 key 的特效已存在时只更新位置和动画，否则新建并登记
    public static EffectSprite loadSpriteAt(String var2, String var3, int var5, int var6, int var7, int var8) {
        Sprite var4 = new Sprite("/n97/rpg/sprite/" + var2);

        for (int i = 0; i < GameState.pendingTasks.size(); ++i) {
            if (!var3.equals("")) {
                EffectSprite existing = (EffectSprite)GameState.pendingTasks.elementAt(i);
                if (var3.equals(existing.key)) {
                    existing.x = var6;
                    existing.y = var7;
                    existing.animator.play(var8, var5);
                    var4.release();
                    return existing;
                }
            }
        }
        EffectSprite newSprite = new EffectSprite(var4, var6, var7, var8, var5);
        newSprite.key = var3;
        GameState.pendingTasks.addElement(newSprite);
        return newSprite;
    }

    public static void playMapBgm(GameMain var0, String var1, int var2, int var3) {
        var0.gameState.hudPanel.loadMap(var1, var2, var3, false, true);
    }

    public static void showDialogBox(GameMain var0, String var1, int var2) {
        // music must be non-null. The old player is released before the new one is created, so
        // only one is held.
        var0.music.pause();
        var0.music.release();
        var0.music = new MidiPlayer(var1, var2);
        var0.music.resume();
    }

    public static void setLayerVisible(GameMain var0, int var1, int var2, boolean var3) {
        // Here 0 is front and 2 is back, the reverse of the layer values in loadScene. Other
        // values are ignored.
        switch(var1) {
            case 0:
                var0.gameState.hudPanel.objectsFront[var2].setVisible(var3);
                break;
            case 1:
                var0.gameState.hudPanel.objectsMain[var2].setVisible(var3);
                break;
            case 2:
                var0.gameState.hudPanel.objectsBack[var2].setVisible(var3);
        }
    }

    public static void setRoleState(GameMain var0, int var1, int var2) {
        // A negative state or an actor that is not found changes nothing.
        if (var2 >= 0) {
            Actor var3 = var0.gameState.hudPanel.actorList.getById(var1);
            if (var3 != null) {
                var3.showOverlay(var2);
            }
        }
    }

    public static void setRoleTarget(Actor var1, int var2, int var3) {
        var1.slideX(var2, var3);
    }

    public static void addSpriteToMap(MapManager var0, int var1, int var2, int var3) {
        ResourceInfo var4 = GameState.loadStageInfo(var1);
        EnemySprite var5 = new EnemySprite(GameState.soundPlayer, var0.heroListener, var0.hudPanel, var4);
        var5.tileRow = var3;
        var5.setVisible(true);
        // 放到格子 (var2, var3) 的中心
        var5.setPosition(GameMap.TILE_SIZE * var2 + (GameMap.TILE_SIZE >> 1), GameMap.TILE_SIZE * var3 + (GameMap.TILE_SIZE >> 1));
        var0.hudPanel.actorList.add(var5);
        var0.hudPanel.sortDirty = true;
        GameState.stageLevel++;
        System.out.println("  加载 =============================" + GameState.stageLevel);
    }

    public static void setCameraTarget(GameMain var0, int var1, int var2) {
        int var3 = GameState.designWidth;
        // '+' binds tighter than '>>', so the sum is halved. Width 640, tile 16, x 400 and scrollX
        // 72 give 400 - 328 - 72 = 0.
        GameState.saveSlot = var1 - (var3 + GameMap.getTileWidth() >> 1) - var0.gameState.hudPanel.scrollX;
        int var4 = GameState.designHeight;
        GameState.scoreBonus = var2 - (var4 + GameMap.getTileHeight() >> 1) - var0.gameState.hudPanel.scrollY;
    }

    public static void setAutoFollow(GameMain var0, boolean var1) {
        var0.gameState.hudPanel.mapReady = var1;
    }

    public static void setViewRect(GameMain var0, int var1, int var2, int var3, int var4) {
        // The arguments are percentages of the design size, truncated. 50 with width 240 gives
        // 120.
        var0.targetShiftX = GameState.designWidth * var1 / 100;
        var0.targetShiftY = GameState.designHeight * var2 / 100;
        var0.targetCamX = GameState.designWidth * var3 / 100;
        var0.targetCamY = GameState.designHeight * var4 / 100;
    }

    public static void setPaused(GameMain var1, boolean var2) {
        var1.setSubtitleVisible(var2);
    }

    public static void addMessage(String var0, boolean var1) {
        GameState.eventQueue.addElement(new MessageBox(var0, var1));
    }

    public static void setCameraOffset(int var0, int var1) {
        // The duration is doubled. The cast to byte keeps only the low 8 bits of the mode.
        GameMain.shakeTicks = var0 << 1;
        GameMain.shakeMode = (byte) var1;
    }

    public static void setViewportParams(int var0, int var1, int var2) {
        // The flash duration is doubled, the same as for the shake.
        GameMain.flashTicks = var0 << 1;
        GameMain.flashColorA = var1;
        GameMain.flashColorB = var2;
    }
}
