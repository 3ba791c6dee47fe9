/*
 * Each test starts a fresh Play, pauses its loop and waits, so the running game holds still while
 * the test changes state. It then calls GameState.initData and uses the live GameMain instance.
 * stop shuts the game down after every test. The tests work through shared statics such as
 * GameState.hero, eventQueue, heldKey and the key mask. Several of them reset the values they
 * check before acting, so a test does not depend on what ran before it.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.map.GameMap;
import app.map.TriggerArea;
import app.scene.BaseScene;
import app.scene.Config;
import app.scene.GameMain;
import app.scene.GameState;
import app.script.GameActions;
import app.script.ScriptContext;
import app.script.ScriptRunner;
import app.script.DefaultVariables;
import app.script.data.LabelInfo;
import app.sprite.AnchorPoint;
import app.sprite.BattleStats;
import app.sprite.SoundPlayer;
import app.sprite.Sprite;
import app.sprite2.Actor;
import app.sprite2.SpriteList;
import app.util.Point;
import app.util.RandomUtil;
import com.nordanex.J2meTestRunner;
import com.nordanex.Play;

import java.io.DataInputStream;
import java.io.FileInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The rules the jobs rest on, through the running game (paused, so its loop stays still): sheet
 * reading, animation timing, RandomUtil's ranges, wrapping and hit tests, script jumps, map
 * reading and exits, and the key mask.
 */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class AppRulesTest {
    private Play play;
    private GameMain game;

    @Before
    public void start() throws Exception {
        play = new Play();
        play.start("AppRulesTest");
        play.steps("pause", "wait 100");
        GameState.initData();
        game = GameMain.instance;
    }

    @After
    public void stop() {
        play.stop();
    }

    /**
     * Reads the asset again by hand, in the order the loader must follow. First comes the image
     * count with one UTF name per image. Then come the parts, each with its pieces (a byte image
     * index, six shorts and a byte transform) and its boxes (a byte type and four shorts). Last
     * come the animations as pairs of part index and duration. The final read returning -1 proves
     * no byte is left over.
     */
    @Test
    public void sheetIsReadInTheDocumentedLayout() throws Exception {
        String path = "/n97/rpg/sprite/fee.bin";
        SoundPlayer sheet = new SoundPlayer(path);
        // The asset path is relative to the module directory, which the test must run from.
        DataInputStream in = new DataInputStream(new FileInputStream("src/main/assets" + path));
        assertEquals(in.readShort(), sheet.images.length);
        for (int i = 0; i < sheet.images.length; i++) {
            in.readUTF();
            assertTrue(sheet.images[i].getWidth() > 0);
        }
        assertEquals(in.readShort(), sheet.parts.length);
        for (int p = 0; p < sheet.parts.length; p++) {
            BattleStats part = sheet.parts[p];
            assertEquals(in.readShort(), part.pieceImage.length);
            for (int i = 0; i < part.pieceImage.length; i++) {
                assertArrayEquals(new int[]{in.readByte(), in.readShort(), in.readShort(), in.readShort(), in.readShort(),
                        in.readShort(), in.readShort(), in.readByte()}, new int[]{part.pieceImage[i], part.sourceX[i],
                        part.sourceY[i], part.pieceWidth[i], part.pieceHeight[i], part.offsetX[i], part.offsetY[i], part.transform[i]});
            }
            assertEquals(in.readShort(), part.boxes.length);
            for (int b = 0; b < part.boxes.length; b++) {
                AnchorPoint box = part.boxes[b];
                assertArrayEquals(new int[]{in.readByte(), in.readShort(), in.readShort(), in.readShort(), in.readShort()},
                        new int[]{box.type, box.x, box.y, box.width, box.height});
            }
        }
        assertEquals(in.readShort(), sheet.animations.length);
        for (int a = 0; a < sheet.animations.length; a++) {
            assertEquals(in.readShort(), sheet.animations[a].frames.length);
            for (int f = 0; f < sheet.animations[a].frames.length; f++) {
                // assertSame proves that frames point at the sheet's own part objects, not copies.
                assertSame(sheet.parts[in.readShort()], sheet.animations[a].frames[f]);
                assertEquals(in.readShort(), sheet.animations[a].durations[f]);
            }
        }
        assertEquals(-1, in.read());
        in.close();
    }

    @Test
    public void playAdvancesByFrameTimeAndAOneShotAnimationEnds() {
        Sprite sprite = new Sprite("/n97/rpg/sprite/enemy");
        int[] durations = sprite.getAnimation(0).durations;
        int last = durations.length - 1;
        assertTrue(last > 0);
        // Counts play calls until frame 0 is left. For example, with a duration of 250 and a
        // frameTime of 100, the expected count is (250 + 99) / 100 + 1 = 4.
        int calls = 0;
        while (sprite.frame == 0) {
            sprite.play(0, 1);
            calls++;
        }
        // elapsed is checked before it grows, so the frame turns on the call after the duration is reached
        assertEquals((durations[0] + Config.frameTime - 1) / Config.frameTime + 1, calls);
        assertEquals(1, sprite.frame);
        // Each loop is capped at 1000 calls, so an animation that never stops fails its assert
        // instead of hanging the test.
        for (int i = 0; i < 1000 && !sprite.isStopped(); i++) {
            sprite.play(0, 1);
        }
        assertTrue(sprite.isStopped());
        assertTrue(sprite.isFinished());
        assertEquals(last, sprite.frame);

        // With a count of -1, the animation must come back to frame 0 after its last frame and
        // keep running.
        Sprite looping = new Sprite("/n97/rpg/sprite/enemy");
        for (int i = 0; i < 1000 && looping.frame < last; i++) {
            looping.play(0, -1);
        }
        for (int i = 0; i < 1000 && looping.frame == last; i++) {
            looping.play(0, -1);
        }
        assertEquals(0, looping.frame);
        assertFalse(looping.isStopped());
        sprite.release();
        looping.release();
    }

    @Test
    public void aFinishedAnimationStaysStoppedWhilePlayIsStillCalled() {
        Sprite sprite = new Sprite("/n97/rpg/sprite/enemy");
        int last = sprite.getAnimation(0).frames.length - 1;
        // Once an animation with a finite count has stopped, a hundred more play calls must leave
        // it stopped on the last frame; only setAnimation may start it again.
        sprite.play(0, 2);
        for (int i = 0; i < 1000 && !sprite.isStopped(); i++) {
            sprite.play(0, 2);
        }
        for (int i = 0; i < 100; i++) {
            sprite.play(0, 2);
            assertTrue(sprite.isStopped());
            assertEquals(last, sprite.frame);
        }
        sprite.setAnimation(0);
        sprite.play(0, 2);
        assertFalse("setAnimation starts it again", sprite.isStopped());
        sprite.release();
    }

    @Test
    public void queuedStepsEndOnTheirTileAndAClearedListKeepsNoLinks() {
        Actor walker = new Actor(-1, null, null, null);
        walker.sprite = new Sprite("/n97/rpg/sprite/enemy");
        walker.setType(1);
        // An actor of type 1 is given one step of pending x movement. Within ten updates it must
        // be idle with x exactly at TILE_SIZE, on the next tile and not part way there.
        walker.pendingDx = walker.step;
        for (int i = 0; i < 10; i++) {
            walker.update(game.gameState.currentMap);
        }
        assertTrue(walker.isIdle());
        assertEquals(GameMap.TILE_SIZE, walker.x);
        walker.sprite.release();

        SpriteList list = new SpriteList();
        Actor a = new Actor(-1, null, null, null);
        Actor b = new Actor(-1, null, null, null);
        list.add(a);
        list.add(b);
        list.add(new Actor(-1, null, null, null));
        // After clear, re-adding two actors in reverse order must give a count of 2 and a chain of
        // two links. The walk stops at ten nodes, so a loop left by stale next pointers fails the
        // count instead of spinning.
        list.clear();
        list.add(b);
        list.add(a);
        int n = 0;
        for (Actor node = list.head; node != null && n < 10; node = node.next) {
            n++;
        }
        assertEquals(2, list.count);
        assertEquals(2, n);
    }

    @Test
    public void randomRangesIncludeBothBounds() {
        boolean low = false;
        boolean high = false;
        // 2000 draws from 3..5 must all stay in range and hit both ends, which shows the upper
        // bound is inclusive; equal bounds must return that single value.
        for (int i = 0; i < 2000; i++) {
            int v = RandomUtil.randomInt(3, 5);
            assertTrue(v >= 3 && v <= 5);
            low |= v == 3;
            high |= v == 5;
        }
        assertTrue(low && high);
        assertEquals(7, RandomUtil.randomInt(7, 7));
    }

    @Test
    public void textWrapsByWidthAndSplitDropsATrailingEmptyPiece() {
        // The width limit is three CJK characters. The seven characters therefore break after
        // every third, and the newline forces a break before the last one. split keeps the empty
        // piece between two separators but drops the one after the final separator.
        int cw = GameState.smallFont.charWidth('啊');
        String[] lines = RandomUtil.wrapText(GameState.smallFont, "一二三四五六七\n八", cw * 3);
        assertArrayEquals(new String[]{"一二三", "四五六", "七", "八"}, lines);
        assertArrayEquals(new String[]{"a", "", "b"}, RandomUtil.split("a||b|", "|"));
    }

    @Test
    public void hitTestsUseCentreRelativeBoxesWithStrictEdges() {
        AnchorPoint box = new AnchorPoint();
        box.x = -10;
        box.y = -20;
        box.width = 20;
        box.height = 40;
        // Box coordinates are taken relative to the design screen's centre. The point (cx - 10,
        // cy) lies on the box's left edge and (cx + 9, cy + 20) on its bottom edge, and both must
        // miss, so edges count as outside.
        int cx = GameState.designWidth / 2;
        int cy = GameState.designHeight / 2;
        assertTrue(RandomUtil.contains(new Point(cx, cy), box));
        assertFalse(RandomUtil.contains(new Point(cx - 10, cy), box));
        assertFalse(RandomUtil.contains(new Point(cx + 9, cy + 20), box));
        assertFalse(RandomUtil.contains(new Point(0, 0), box));
        AnchorPoint far = new AnchorPoint();
        far.x = 100;
        far.width = 10;
        far.height = 10;
        // hitIndex returns the position of the box that contains the point, here 1 because the
        // centre is outside far's x range of 100 to 110, and -1 when no box contains it.
        assertEquals(1, RandomUtil.hitIndex(new Point(cx, cy), new AnchorPoint[]{far, box}));
        assertEquals(-1, RandomUtil.hitIndex(new Point(cx + 50, cy), new AnchorPoint[]{far, box}));
        // Rectangles that share a single pixel overlap, while rectangles that only touch along an
        // edge do not.
        assertTrue(RandomUtil.intersects(0, 0, 10, 10, 9, 9, 10, 10));
        assertFalse(RandomUtil.intersects(0, 0, 10, 10, 10, 0, 10, 10));
        assertTrue(RandomUtil.checkTileContact(100, 0, 129, 50, 30, 0));
        assertFalse(RandomUtil.checkTileContact(100, 0, 70, 0, 30, 0));
    }

    @Test
    public void scriptLinesAreReadAndIfAndGotoJump() {
        // Maps are set up and shinei2 is loaded first, so the script's map change has a current
        // map to replace and the test can tell whether it ran.
        game.gameState.initMaps();
        game.gameState.currentMap.loadMap("shinei2", 3, 24, false, true);
        ScriptContext talk = ScriptRunner.load("/n97/rpg/script/talk", GameState.hero, true);
        // The command codes, the length of one string row and one int row pin down how the script
        // file is read.
        assertArrayEquals(new short[]{9, 15, 73, 35, 14, 35, 27, 63, 63}, talk.shortData);
        assertEquals(3, talk.stringTable[1].length);
        assertArrayEquals(new int[]{0, 5}, talk.intTable[2]);
        // enter at the "if select == 0 goto 5" line
        talk.labelMap.put("main", new LabelInfo("main", (byte) 0, (short) 2));
        GameState.eventQueue.removeAllElements();
        GameActions.findSymbolByKey("select").setValue(1);
        ScriptRunner.run(talk);
        // no jump: line 3 shows its message, then "goto 7" skips the map change and ends the script
        assertEquals(1, GameState.eventQueue.size());
        assertEquals("shinei2.map", game.gameState.currentMap.mapName);
        // A script that has run to its end is no longer registered with the runner.
        assertFalse(ScriptRunner.registered.contains(talk));
        GameState.eventQueue.removeAllElements();
        GameActions.findSymbolByKey("select").setValue(0);
        ScriptRunner.run(talk);
        // the jump lands on line 5: its message, then line 6 changes the map
        assertEquals("shinei7.map", game.gameState.currentMap.mapName);
        assertEquals(3 * GameMap.TILE_SIZE, GameState.hero.x);
    }

    @Test
    public void firstMapIsReadAndItsExitLeadsOn() {
        game.gameState.initMaps();
        GameMap map = game.gameState.currentMap;
        map.loadMap("xialuojifeidian", 0, 0, false, true);
        assertEquals("xialuojifeidian.map", map.mapName);
        // pixelWidth must equal the tile count times TILE_SIZE, and tileTypes must hold one row
        // per tile row.
        assertEquals(map.widthTiles * GameMap.TILE_SIZE, map.pixelWidth);
        assertEquals(map.heightTiles, map.tileTypes.length);
        // the file places the hero standing on ground, with air above its feet
        int col = GameState.hero.x / GameMap.TILE_SIZE;
        int row = GameState.hero.y / GameMap.TILE_SIZE;
        assertTrue(map.isSolid(col, row));
        assertFalse(map.isSolid(col, row - 1));
        assertTrue(map.actorList.count > 1);
        assertFalse(map.eventList.isEmpty());
        // The exit to shinei2 is searched for from the end. The parity of its index sets the
        // hero's facing, 2 for even and 3 for odd, before the trigger is tested 16 pixels inside
        // the area's left edge and halfway down it.
        int exit = map.exits.length - 1;
        while (!map.exits[exit].mapName.equals("shinei2")) {
            exit--;
        }
        TriggerArea area = map.exits[exit];
        GameState.hero.facing = exit % 2 == 0 ? 2 : 3;
        map.checkTriggers(area.left + 16, area.top + area.height / 2);
        assertEquals("shinei2.map", map.mapName);
        // Once the exit fires, the hero must stand at the area's x tile, converted to pixels.
        assertEquals(area.x * GameMap.TILE_SIZE, GameState.hero.x);
    }

    /**
     * Builds a script straight from command codes and parallel string and int rows, one row per
     * command. It is marked paused, with pendingBlock set to the command count.
     */
    private static ScriptContext pausedScript(short[] commands, String[][] strings, int[][] ints) {
        ScriptContext script = new ScriptContext(GameState.hero);
        script.paused = true;
        script.shortData = commands;
        script.stringTable = strings;
        script.intTable = ints;
        script.pendingBlock = commands.length;
        return script;
    }

    @Test
    public void scriptSumsGoBelowZeroRandomKeepsItsNewVariableAndAKeyScanWaits() throws Exception {
        game.gameState.initMaps();
        game.gameState.currentMap.loadMap("shinei2", 3, 24, false, true);
        // diff = 0; diff = 2 - 5 - 1; move actor 99, which the map lacks; roll = random 3..3
        ScriptRunner.run(pausedScript(new short[]{0, 4, 6, 30, 18},
                new String[][]{{"diff"}, {"diff", "2", "5", "-", "1", "-"}, {}, {"roll"}, {}},
                new int[][]{{0}, {}, {99, 1, 1}, {3, 3}, {}}));
        // The sum is written with each minus after its operands, so 2 5 - gives -3 and then 1 -
        // gives -4, which shows the sum can go below zero. roll still becomes 3 after the move of
        // missing actor 99, so that line did not stop the script.
        assertEquals(-4, GameActions.findSymbolByKey("diff").getValue());
        assertEquals(3, GameActions.findSymbolByKey("roll").getValue());
        // a paused script waits at a key scan with no key held, and goes on once one is
        GameState.heldKey = 0;
        ScriptContext scan = pausedScript(new short[]{19, 18, 18}, new String[][]{{}, {}, {}}, new int[][]{{}, {}, {}});
        // The run goes on a daemon thread with a ten-second join, so a script that blocks for good
        // fails the test instead of hanging it. With no key held, run must return with
        // currentBlock still 0.
        Thread running = new Thread(() -> ScriptRunner.run(scan));
        running.setDaemon(true);
        running.start();
        running.join(10000);
        assertFalse(running.isAlive());
        assertEquals(0, scan.currentBlock);
        GameState.heldKey = 53;
        game.scriptRunner.tick();
        assertFalse(scan.waitingInput);
        // The first default variable must receive the code of the key that ended the wait.
        assertEquals(53, GameActions.findSymbolByKey(DefaultVariables.names[0]).getValue());
    }

    @Test
    public void keyMaskFollowsPressesAndReleases() {
        game.onKeyPressed(-7);
        game.onKeyPressed(53);
        assertTrue(GameState.isRightSoftHeld());
        assertTrue(GameState.isFireOrLeftSoftHeld());
        assertTrue(GameState.isFireHeld());
        // keyToIndex reads -1 while -7 and 53 are down, and reads 10 once 42 is pressed alongside
        // -7.
        assertEquals(-1, GameState.keyToIndex());
        game.onKeyReleased(53);
        assertFalse(GameState.isFireOrLeftSoftHeld());
        assertTrue(GameState.isRightSoftHeld());
        // After 53 is released, currentKey falls back to -7, the key still held.
        assertEquals(-7, GameState.currentKey);
        game.onKeyPressed(42);
        assertEquals(10, GameState.keyToIndex());
        game.onKeyPressed(54);
        game.onKeyPressed(-4);
        // 54 and -4 both set the right flag, and releasing one leaves it set until the other is
        // released too.
        game.onKeyReleased(54);
        assertTrue(GameState.isRightHeld());
        game.onKeyReleased(-4);
        assertFalse(GameState.isRightHeld());
        game.onKeyReleased(42);
        game.onKeyReleased(-7);
        // Once every pressed key is released, both the mask and currentKey are back to 0.
        assertEquals(0, BaseScene.keyMask);
        assertEquals(0, GameState.currentKey);
        GameState.keyHeld = true;
        // While keyHeld is set, a press is stored in heldKey and leaves the mask untouched.
        game.onKeyPressed(53);
        GameState.keyHeld = false;
        assertEquals(53, GameState.heldKey);
        assertFalse(GameState.isFireOrLeftSoftHeld());
    }
}
