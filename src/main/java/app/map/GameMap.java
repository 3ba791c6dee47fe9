/*
 * Loads a binary map resource into tile layers, a per-cell type grid, three object layers, actors,
 * exit areas and drifting image effects. It then paints them each frame and answers the tile-based
 * movement tests the hero code asks. loadMap reads the stream in a fixed order: map data, heroes
 * and events, exit areas, animations, then extra sprites chosen by file name. paint reads scrollX
 * and scrollY, which updateCamera, scrollTo and setScrollPos keep inside the map, and re-sorts
 * actors while sortDirty is set. clear drops images but keeps tile frame numbers so reload can
 * rebuild them, while unloadMap drops everything.
 */
package app.map;

import app.util.MapBase;
import app.util.ErrorLog;
import app.util.RandomUtil;
import storage.Drawable;
import storage.RecordWriter;
import battle.ElevatorSprite;
import battle.Hero;
import battle.SpawnPoint;
import app.script.GameActions;
import app.script.ScriptRunner;
import app.sprite.AnchorPoint;
import app.sprite.Sprite;
import app.sprite2.AlphaSprite;
import app.sprite2.AnimatedSprite;
import app.sprite2.BaseSprite;
import app.sprite2.SpriteList;
import app.sprite2.Actor;
import app.ui.MapManager;
import app.ui.MapTable;
import game.rpg.scene.event.ScriptEvent;
import app.dialog.MessageBox;
import app.scene.Config;
import app.scene.ShopPage;
import app.scene.GameMain;
import app.scene.GameState;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends MapBase and implements Drawable; clear, saveState and loadState override members of
 * those types, and loadMapImage is called unqualified on behalf of this map.
 */
public final class GameMap extends MapBase implements Drawable
{
    /**
     * Static, so every instance and every caller of getTileWidth or getTileHeight shares it;
     * loadMapData overwrites it from each map header, and all pixel-to-tile divisions in this
     * class use whatever the last loaded map set.
     */
    public static int TILE_SIZE = 16;
    /**
     * Set by clear() and reset to false at the end of loadMap and reload; reload rebuilds images
     * only while this is true, so a reload without a prior clear does nothing.
     */
    public boolean cleared;
    /**
     * Holds the int that closes the animation section read by loadAnimations.
     */
    public int unusedCount;
    public Image bufferImage;
    /**
     * Loaded together with dtBackground for the ditiezhan4 to ditiezhan8 maps and kept across
     * later loads, because loadSprites only loads them while dtBackground is still null.
     */
    public Image nightImage;
    /**
     * Drawn as a strip of 16 copies along the bottom edge of the screen in the map types that
     * scroll clouds, shifted by cloudOffsetA and cloudOffsetB.
     */
    public Image dayImage;
    /**
     * Anchors of part 0 of the UI_XNJP sprite, filled by loadSprites.
     */
    public AnchorPoint[] objectsA;
    /**
     * Anchors of part 151 of the UI_XNJP sprite; the constructor fills it so it exists before the
     * first map loads, and loadSprites fills it again on every load.
     */
    public AnchorPoint[] objectsB;
    public Sprite uiSprite;
    public Sprite hudIcons;
    public Sprite coinIcon;
    public Sprite qteSprite;
    public Sprite critSprite;
    public Sprite critSpriteAlt;
    public Sprite tileEffect;
    public Sprite effect;
    public Sprite heroSprite;
    public Sprite itemSpriteA;
    public Sprite itemSpriteB;
    public Sprite itemSpriteC;
    public Sprite ajSprite;
    public Sprite uiIcons;
    public Sprite weaponIcons;
    public Sprite backgroundSprite;
    public Sprite dtBackground;
    public Sprite stateIcon;
    /**
     * First anchor of part 15 of itemSpriteB, set in loadSprites.
     */
    public AnchorPoint startSprite;
    /**
     * Screen size in pixels, copied from GameState.designWidth and designHeight by loadMapData;
     * used for culling, scroll clamping and camera centering.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Set to null by clear(); loadMap only calls computeBounds while this is null.
     */
    private Image sceneBuffer;
    /**
     * Indexed [layer][row][col]; a cell stays null where the map file stored a negative frame, and
     * every draw or reload loop skips null cells.
     */
    private Tile[][][] tiles;
    /**
     * Counts image loads; reset to zero at the start of loadMap and reload and incremented once
     * before each sheet or object image is loaded.
     */
    private int loadCounter;
    /**
     * Tile sheet names from the map header, kept after loading so reload can cut the sheets again
     * after clear() dropped the tile images.
     */
    private String[] imageNames;
    /**
     * First and last visible tile column and row, recomputed from the scroll position in paint and
     * setScrollPos; the end values are inclusive in the tile loop.
     */
    private int tileStartX;
    private int tileStartY;
    /**
     * Screen size rounded up to whole tiles plus a margin, filled by computeBounds.
     */
    private int boundsWidth;
    private int boundsHeight;
    private int tileEndX;
    private int tileEndY;
    /**
     * First anchor of part 13 of itemSpriteB, set in loadSprites.
     */
    public AnchorPoint endSprite;
    /**
     * Allocated as one row of 512 bytes by each loadMap call and released by unloadMap.
     */
    public byte[][] tileCache;
    /**
     * Map pixel shown at the top-left corner of the screen; paint subtracts it when turning map
     * coordinates into screen coordinates.
     */
    public int scrollX;
    public int scrollY;
    /**
     * Set whenever setScroll stores a new position.
     */
    public boolean scrollDirty;
    /**
     * When true, paint draws only the actors and the effect sprite, with no tiles, objects or
     * backdrops.
     */
    public boolean titleMode;
    public boolean mapReady;
    /**
     * Sized to actorList.count plus objectsMain.length; paint fills it with main objects and then,
     * while sortDirty is set, with the depth-sorted actors. drawOrderCount is how many leading
     * entries are valid.
     */
    public BaseSprite[] drawOrder;
    public int drawOrderCount;
    public Image minimapImage;
    /**
     * When set, paint sorts objectsFront by bottom edge once and clears the flag; sortBackDirty
     * does the same for objectsBack.
     */
    public boolean sortFrontDirty;
    public boolean sortBackDirty;
    /**
     * Map size in tiles and number of tile layers, read by loadMapData.
     */
    public int widthTiles;
    public int heightTiles;
    public int layerCount;
    /**
     * Null unless the file name is shinei2, shinei3 or shinei7; paint draws each entry after the
     * front objects.
     */
    public ElevatorSprite[] elevators;
    /**
     * Chosen by file name in loadSprites only while ShopPage.purchased[6] is false; when that flag
     * is true this field keeps whatever it held before.
     */
    public SpawnPoint spawnPoint;
    /**
     * Map size in pixels: TILE_SIZE times the tile counts. With 16 px tiles and 40 columns,
     * pixelWidth is 640.
     */
    public int pixelWidth;
    public int pixelHeight;
    /**
     * Per-cell type code indexed [row][col]; every movement query reads it, and the collision
     * overlay in paint colors it.
     */
    public byte[][] tileTypes;
    public String mapName;
    /**
     * Index returned by MapTable.indexOfMap for the file name; paint picks the cloud-and-rain
     * backdrop or the plain backdrop by this value.
     */
    public int mapType;
    public String mapTitle;
    /**
     * One marker per exit area, placed at the area's left and top with its width and height.
     */
    public BaseSprite[] npcMarkers;
    /**
     * Drawn before elevators, the spawn point, main objects and actors, so these sprites appear
     * behind them.
     */
    public BaseSprite[] objectsFront;
    /**
     * Depth-sorted together with the actors through drawOrder, and the only object layer whose
     * size changes drawOrder.
     */
    public BaseSprite[] objectsMain;
    /**
     * Drawn after actors, item sprites and the projectile, so these sprites cover them.
     */
    public BaseSprite[] objectsBack;
    /**
     * Exit areas checked against the main hero each tick by checkTriggers; the index of an area
     * decides which facing direction can use it.
     */
    public TriggerArea[] exits;
    public AnimEffect[] animSprites;
    public int pendingLoads;
    public int spareCount;
    /**
     * ScriptEvents for this map; notifyTriggers runs the type-1 ones after a load with events, and
     * the collision overlay draws their areas.
     */
    public Vector eventList;
    /**
     * Linked list of actors, including the main hero; paint relinks its nodes in bottom-edge order
     * while sortDirty is set.
     */
    public SpriteList actorList;
    public Vector teleportList;
    /**
     * Animated objects from the front and main layers whose sprite has a first trigger for their
     * action; triggerListB collects those with a second trigger. Back-layer objects never join
     * either list.
     */
    public Vector triggerListA;
    public Vector triggerListB;
    private int loadTicks;
    /**
     * cloudOffsetB starts one design width to the right of cloudOffsetA, so the two cloud copies
     * sit side by side and together cover the screen as they scroll.
     */
    public int cloudOffsetA;
    public int cloudOffsetB;
    public int rainOffsetB;
    /**
     * Pixels the clouds move left per painted frame.
     */
    public int cloudStepA;
    public int rainStepB;
    /**
     * rainOffsetA moves left by rainStepA pixels per painted frame; rainLength is both the pixel
     * count of each streak and its starting gray level.
     */
    public int rainOffsetA;
    public int rainStepA;
    public int rainLength;
    /**
     * Four {x shift, y} pairs placing the rain streaks; entry 0 has no x shift and only its y is
     * used.
     */
    public int[][] shakeOffsets;
    /**
     * When true, paint re-sorts the actor list and rebuilds drawOrder; invalidateSort and
     * requestSort set it, and loadMap sets it after sizing drawOrder.
     */
    public boolean sortDirty;
    /**
     * updateCamera does nothing unless this is set; loadMap sets it for non-silent loads, and
     * updateCamera and scrollTo clear it.
     */
    public boolean cameraDirty;
    /**
     * Horizontal look-ahead added to camera centering; each camera update moves it by speedSteps
     * toward the followed actor's facing, clamped to plus or minus maxShiftX.
     */
    public int camShiftX;
    public int camShiftY;
    /**
     * Position of the actor the camera last followed, recorded by updateCamera.
     */
    public int heroPosX;
    public int heroPosY;
    public int maxShiftX;
    public int maxShiftY;
    /**
     * Per-update change of camShiftX, indexed by Hero.weaponIndex, so that index must be 0, 1 or
     * 2.
     */
    public int[] speedSteps;
    public MapManager game;
    
    /**
     * Sets the weather and camera defaults, then loads the UI_XNJP and AJ sprites so objectsB is
     * available before any map is loaded; loadSprites replaces these sprites on each load.
     */
    public GameMap(final MapManager game) {
        this.pendingLoads = 0;
        this.spareCount = 0;
        // Initial capacity and growth step of the Vector; neither limits how many events it can
        // hold.
        this.eventList = new Vector(10, 10);
        this.actorList = new SpriteList();
        this.teleportList = new Vector(4, 4);
        this.triggerListA = new Vector(8, 8);
        this.triggerListB = new Vector(8, 8);
        this.loadTicks = 0;
        this.cloudOffsetA = 0;
        this.cloudOffsetB = GameState.designWidth;
        this.rainOffsetB = 0;
        this.cloudStepA = 8;
        this.rainStepB = 16;
        this.rainOffsetA = 0;
        this.rainStepA = 100;
        this.rainLength = 255;
        this.shakeOffsets = new int[][] { { 0, 20 }, { 200, 280 }, { 80, 200 }, { 120, 100 } };
        this.sortDirty = true;
        this.cameraDirty = true;
        this.camShiftX = 0;
        this.camShiftY = 0;
        this.heroPosX = 0;
        this.heroPosY = 0;
        this.maxShiftX = 80;
        this.maxShiftY = 80;
        this.speedSteps = new int[] { 10, 9, 8 };
        this.game = game;
        this.uiIcons = new Sprite("/n97/rpg/sprite/UI_XNJP");
        this.tileEffect = new Sprite("/n97/rpg/sprite/AJ");
        this.objectsB = this.uiIcons.getPart(151).getAnchors();
    }
    
    /**
     * Reads every event record, even one it does not add, so the stream stays aligned: four shorts
     * and a byte, a boolean, a UTF string, a short and a boolean. skipHeaderEntries skips exactly
     * this layout.
     */
    private void loadObjects(final DataInputStream in, final boolean withEvents) throws IOException {
        final int count = in.readInt();
        for (int i = 0; i < count; ++i) {
            final short x = in.readShort();
            final short y = in.readShort();
            final short width = in.readShort();
            final short height = in.readShort();
            final byte type = in.readByte();
            final boolean firstFlag = in.readBoolean();
            // The stored name is relative; the script path is prefixed here before the record is
            // passed on.
            final String script = "/n97/rpg/script/" + in.readUTF();
            final short value = in.readShort();
            final boolean secondFlag = in.readBoolean();
            // Records of type 1 are added only when withEvents is true; every other type is always
            // added. A type-1 record in a load without events is read and dropped.
            if (withEvents || type != 1) {
                GameActions.addRoleToMap(this, x, y, width, height, type, firstFlag, script, value, secondFlag);
            }
        }
    }
    
    /**
     * Tiles are square, so this and getTileHeight both return the shared TILE_SIZE.
     */
    public static int getTileWidth() {
        return GameMap.TILE_SIZE;
    }
    
    public static int getTileHeight() {
        return GameMap.TILE_SIZE;
    }
    
    /**
     * Exchange sort in ascending getBottom order, so sprites lower on screen end up later and are
     * drawn over higher ones. Bottoms 50, 20, 30 become 20, 50, 30 and then 20, 30, 50. An empty
     * array is returned unchanged.
     */
    private static void sortObjects(final BaseSprite[] array) {
        for (int i = 0; i < array.length; ++i) {
            for (int j = i + 1; j < array.length; ++j) {
                if (array[i].getBottom() > array[j].getBottom()) {
                    final BaseSprite baseSprite = array[i];
                    array[i] = array[j];
                    array[j] = baseSprite;
                }
            }
        }
    }
    
    /**
     * Draws only sprites whose bounds meet the view rectangle at the scroll position; offsetX and
     * offsetY let each sprite turn map coordinates into screen coordinates. Every entry must be
     * non-null.
     */
    private void drawObjects(final BaseSprite[] array, final Graphics graphics, final int offsetX, final int offsetY) {
        for (int i = 0; i < array.length; ++i) {
            final BaseSprite baseSprite = array[i];
            if (baseSprite.intersects(this.scrollX, this.scrollY, this.viewWidth, this.viewHeight)) {
                baseSprite.draw(graphics, offsetX, offsetY);
            }
        }
    }
    
    /**
     * Reads the map body in fixed order: sheet names, title, tile size, grid size, tile frames,
     * transforms, cell types, an optional sprite list, then the front, main and back object
     * layers. Every grid section runs column by column, each column top to bottom, so the writer
     * must emit cells in that order.
     */
    private void loadMapData(final DataInputStream in) throws IOException {
        if (this.imageNames == null) {
            System.out.println("    =============================||||||||||");
        }
        if (in == null) {
            System.out.println("    =============================**************");
        }
        // The sheet count is a signed byte, so one map can name at most 127 sheets.
        this.imageNames = new String[in.readByte()];
        if (this.imageNames != null) {
            System.out.println("1111111111111++++++++++++" + this.imageNames.length);
        }
        for (int i = 0; i < this.imageNames.length; ++i) {
            this.imageNames[i] = in.readUTF();
        }
        this.mapTitle = in.readUTF();
        final int tileWidth = in.readInt();
        final int tileHeight = in.readInt();
        GameMap.TILE_SIZE = tileWidth;
        // After these two stores TILE_SIZE holds the header's tile height, which all later pixel
        // math in this method uses.
        GameMap.TILE_SIZE = tileHeight;
        final Image[] sheets = new Image[this.imageNames.length];
        final int[] tileEnds = new int[this.imageNames.length];
        int tileTotal = 0;
        for (int i = 0; i < sheets.length; ++i) {
            final String path = "/n97/rpg/img/" + this.imageNames[i] + ".png";
            final byte[][] tileCache = this.tileCache;
            final int loadTicks = this.loadTicks;
            ++this.loadCounter;
            sheets[i] = RandomUtil.loadImage(path);
            System.out.println("mapImg[" + i + "] === " + sheets[i]);
            // tileEnds holds running totals, the global index just past each sheet's last tile. A
            // 128 by 64 sheet of 16 px tiles holds 8 * 4 = 32 tiles, giving tileEnds[0] = 32; a
            // following 64 by 64 sheet adds 16, so tileEnds[1] = 48.
            tileTotal = (tileEnds[i] = sheets[i].getWidth() / tileWidth * (sheets[i].getHeight() / tileHeight) + tileTotal);
        }
        this.widthTiles = in.readInt();
        this.heightTiles = in.readInt();
        this.layerCount = in.readByte();
        this.pixelWidth = GameMap.TILE_SIZE * this.widthTiles;
        this.pixelHeight = GameMap.TILE_SIZE * this.heightTiles;
        this.viewWidth = GameState.designWidth;
        this.viewHeight = GameState.designHeight;
        // Array.newInstance builds the full [layer][row][col] array in one call; every cell starts
        // null.
        this.tiles = (Tile[][][])Array.newInstance(Tile.class, new int[] { this.layerCount, this.heightTiles, this.widthTiles });
        final Image[] tileImages = new Image[tileTotal];
        for (int sheet = 0; sheet < tileEnds.length; ++sheet) {
            // Global tile index minus the sheet's first index gives the position inside the sheet.
            // With 8 columns, index 10 of sheet 0 is cut from x = (10 % 8) * 16 = 32, y = (10 / 8)
            // * 16 = 16.
            final int columns = sheets[sheet].getWidth() / GameMap.TILE_SIZE;
            int first;
            if (sheet == 0) {
                first = 0;
            }
            else {
                first = tileEnds[sheet - 1];
            }
            for (int index = first; index < tileEnds[sheet]; ++index) {
                final int srcX = (index - first) % columns * GameMap.TILE_SIZE;
                final int srcY = (index - first) / columns * GameMap.TILE_SIZE;
                tileImages[index] = Image.createImage(sheets[sheet], srcX, srcY, GameMap.TILE_SIZE, GameMap.TILE_SIZE, 0);
            }
        }
        for (int layer = 0; layer < this.layerCount; ++layer) {
            for (int col = 0; col < this.widthTiles; ++col) {
                for (int row = 0; row < this.heightTiles; ++row) {
                    // A negative frame leaves the cell empty; a frame at or above the total tile
                    // count would index past tileImages and throw.
                    final int frame = in.readInt();
                    if (frame >= 0) {
                        this.tiles[layer][row][col] = new Tile(tileImages[frame], frame);
                    }
                }
            }
        }
        // Drops this temporary array's references once every Tile holds its own image.
        for (int index = 0; index < tileTotal; ++index) {
            tileImages[index] = null;
        }
        for (int layer = 0; layer < this.layerCount; ++layer) {
            for (int col = 0; col < this.widthTiles; ++col) {
                for (int row = 0; row < this.heightTiles; ++row) {
                    // A transform byte is read for every cell, empty or not, so the stream stays
                    // aligned with the grid size.
                    final byte transform = in.readByte();
                    if (this.tiles[layer][row][col] != null) {
                        this.tiles[layer][row][col].setTransform(transform);
                    }
                }
            }
        }
        // Cell types are stored once per cell with no layer dimension; all collision queries use
        // this single grid.
        this.tileTypes = (byte[][])Array.newInstance(Byte.TYPE, new int[] { this.heightTiles, this.widthTiles });
        for (int col = 0; col < this.widthTiles; ++col) {
            for (int row = 0; row < this.heightTiles; ++row) {
                this.tileTypes[row][col] = in.readByte();
            }
        }
        // Optional block: a flag, then a count of id and x/y triples, each handed to
        // GameActions.addSpriteToMap with the map manager.
        if (in.readBoolean()) {
            for (int spriteCount = in.readInt(), i = 0; i < spriteCount; ++i) {
                final int spriteId = in.readInt();
                final int posX = in.readInt();
                final int posY = in.readInt();
                final MapManager game = this.game;
                GameActions.addSpriteToMap(game, spriteId, posX, posY);
                System.out.println("  id >>>>>>>>>>>>>>>>>>>>> " + spriteId);
            }
        }
        // Each object record starts with an animated flag: if set, an action id and sprite name
        // follow; otherwise an alpha byte and image path follow. Both kinds then share x, y, width
        // and height ints and offsetX and footer shorts.
        final int frontCount = in.readInt();
        this.objectsFront = new BaseSprite[frontCount];
        for (int i = 0; i < frontCount; ++i) {
            BaseSprite objectsFront;
            if (in.readBoolean()) {
                final int actionId = in.readInt();
                final String spriteName = in.readUTF();
                objectsFront = new AnimatedSprite();
                ((AnimatedSprite)objectsFront).load(spriteName, actionId);
                final Sprite player = ((AnimatedSprite)objectsFront).player;
                Sprite sprite;
                // The object joins triggerListA only when its loaded sprite has a first trigger
                // for this action id, and triggerListB when it has a second; one object can join
                // both.
                if (player.hasFirstTrigger(actionId)) {
                    sprite = ((AnimatedSprite)objectsFront).player;
                }
                else {
                    sprite = null;
                }
                if (sprite != null) {
                    this.triggerListA.addElement(objectsFront);
                }
                if (player.hasSecondTrigger(actionId)) {
                    this.triggerListB.addElement(objectsFront);
                }
            }
            else {
                final AlphaSprite alphaSprite = new AlphaSprite();
                alphaSprite.setAlpha(in.readByte());
                alphaSprite.imagePath = in.readUTF();
                objectsFront = alphaSprite;
                final String imagePath = alphaSprite.imagePath;
                final byte[][] tileCache = this.tileCache;
                final int loadTicks = this.loadTicks;
                ++this.loadCounter;
                alphaSprite.image = loadMapImage(imagePath);
            }
            // The id is the index within this layer, so front, main and back objects can share the
            // same spriteId.
            objectsFront.spriteId = i;
            objectsFront.x = in.readInt();
            objectsFront.y = in.readInt();
            objectsFront.width = in.readInt();
            objectsFront.height = in.readInt();
            objectsFront.offsetX = in.readShort();
            objectsFront.footer = in.readShort();
            this.objectsFront[i] = objectsFront;
        }
        // Same record layout as the front layer; animated main objects also join the trigger
        // lists.
        final int mainCount = in.readInt();
        this.objectsMain = new BaseSprite[mainCount];
        for (int i = 0; i < mainCount; ++i) {
            BaseSprite objectsMain;
            if (in.readBoolean()) {
                final int actionId = in.readInt();
                final String spriteName = in.readUTF();
                objectsMain = new AnimatedSprite();
                ((AnimatedSprite)objectsMain).load(spriteName, actionId);
                final Sprite player2 = ((AnimatedSprite)objectsMain).player;
                Sprite sprite2;
                if (player2.hasFirstTrigger(actionId)) {
                    sprite2 = ((AnimatedSprite)objectsMain).player;
                }
                else {
                    sprite2 = null;
                }
                if (sprite2 != null) {
                    this.triggerListA.addElement(objectsMain);
                }
                if (player2.hasSecondTrigger(actionId)) {
                    this.triggerListB.addElement(objectsMain);
                }
            }
            else {
                final AlphaSprite alphaSprite2 = new AlphaSprite();
                alphaSprite2.setAlpha(in.readByte());
                alphaSprite2.imagePath = in.readUTF();
                objectsMain = alphaSprite2;
                final String imagePath2 = alphaSprite2.imagePath;
                final byte[][] tileCache2 = this.tileCache;
                final int loadTicks2 = this.loadTicks;
                ++this.loadCounter;
                alphaSprite2.image = loadMapImage(imagePath2);
            }
            objectsMain.spriteId = i;
            objectsMain.x = in.readInt();
            objectsMain.y = in.readInt();
            objectsMain.width = in.readInt();
            objectsMain.height = in.readInt();
            objectsMain.offsetX = in.readShort();
            objectsMain.footer = in.readShort();
            this.objectsMain[i] = objectsMain;
        }
        // Same record layout again, but animated back objects are never added to triggerListA or
        // triggerListB.
        final int backCount = in.readInt();
        this.objectsBack = new BaseSprite[backCount];
        for (int i = 0; i < backCount; ++i) {
            BaseSprite objectsBack;
            if (in.readBoolean()) {
                final int actionId = in.readInt();
                final String spriteName = in.readUTF();
                objectsBack = new AnimatedSprite();
                ((AnimatedSprite)objectsBack).load(spriteName, actionId);
            }
            else {
                final AlphaSprite alphaSprite3 = new AlphaSprite();
                alphaSprite3.setAlpha(in.readByte());
                alphaSprite3.imagePath = in.readUTF();
                objectsBack = alphaSprite3;
                final String imagePath3 = alphaSprite3.imagePath;
                final byte[][] tileCache3 = this.tileCache;
                final int loadTicks3 = this.loadTicks;
                ++this.loadCounter;
                alphaSprite3.image = loadMapImage(imagePath3);
            }
            objectsBack.spriteId = i;
            objectsBack.x = in.readInt();
            objectsBack.y = in.readInt();
            objectsBack.width = in.readInt();
            objectsBack.height = in.readInt();
            objectsBack.offsetX = in.readShort();
            objectsBack.footer = in.readShort();
            this.objectsBack[i] = objectsBack;
        }
    }
    
    /**
     * Reloads the shared UI sprites on every map load, then adds extras chosen by exact file name,
     * which includes the .map suffix; names not listed get none of the extras.
     */
    private void loadSprites(final String fileName) {
        this.uiSprite = new Sprite("/n97/rpg/sprite/UI");
        this.coinIcon = new Sprite("/n97/rpg/sprite/NLQ");
        this.hudIcons = new Sprite("/n97/rpg/sprite/AJ");
        this.tileEffect = new Sprite("/n97/rpg/sprite/AJ");
        this.itemSpriteA = new Sprite("/n97/rpg/sprite/UI_XNJP");
        this.weaponIcons = new Sprite("/n97/rpg/sprite/UI_XNJP");
        this.itemSpriteC = new Sprite("/n97/rpg/sprite/UI_XNJP");
        this.itemSpriteB = new Sprite("/n97/rpg/sprite/UI_XNJP");
        this.uiIcons = new Sprite("/n97/rpg/sprite/UI_XNJP");
        // These part and anchor numbers must exist in the UI_XNJP sprite, or the lookup fails
        // during loading.
        this.startSprite = this.itemSpriteB.getPart(15).getAnchors()[0];
        this.endSprite = this.itemSpriteB.getPart(13).getAnchors()[0];
        this.stateIcon = new Sprite("/n97/rpg/sprite/UI_XNJP");
        this.objectsA = this.uiIcons.getPart(0).getAnchors();
        this.objectsB = this.uiIcons.getPart(151).getAnchors();
        // Reset first, so maps outside the two elevator cases draw no elevators. shinei2 gets one
        // elevator with id 0; shinei3 and shinei7 get two with ids 1 and 2.
        this.elevators = null;
        if (fileName.equals("shinei2.map")) {
            (this.elevators = new ElevatorSprite[1])[0] = new ElevatorSprite(0);
        }
        else if (fileName.equals("shinei3.map") || fileName.equals("shinei7.map")) {
            this.elevators = new ElevatorSprite[2];
            for (int i = 0; i < 2; ++i) {
                this.elevators[i] = new ElevatorSprite(i + 1);
            }
        }
        // With the flag false, each of the five named maps gets its own spawn id from 0 to 4 and
        // every other map gets null.
        if (!ShopPage.purchased[6]) {
            if (fileName.equals("shinei7.map")) {
                this.spawnPoint = new SpawnPoint(0);
            }
            else if (fileName.equals("ditiezhan9.map")) {
                this.spawnPoint = new SpawnPoint(1);
            }
            else if (fileName.equals("pingmingqu6.map")) {
                this.spawnPoint = new SpawnPoint(2);
            }
            else if (fileName.equals("feixu7.map")) {
                this.spawnPoint = new SpawnPoint(3);
            }
            else if (fileName.equals("jidi7.map")) {
                this.spawnPoint = new SpawnPoint(4);
            }
            else {
                this.spawnPoint = null;
            }
        }
        if (fileName.equals("ditiezhan4.map") || fileName.equals("ditiezhan5.map") || fileName.equals("ditiezhan6.map") || fileName.equals("ditiezhan7.map") || fileName.equals("ditiezhan8.map")) {
            // Loaded only once; loadMap never clears dtBackground, so later maps keep the already
            // loaded images.
            if (this.dtBackground == null) {
                this.dtBackground = new Sprite("/n97/rpg/sprite/DT_beijing");
                this.nightImage = RandomUtil.createImage("/n97/rpg/sprite/DT_yuanjing1.png");
                this.dayImage = RandomUtil.createImage("/n97/rpg/sprite/DT_jinjing1.png");
            }
        }
        else if (fileName.equals("chengshi1.map") || fileName.equals("chengshi2.map") || fileName.equals("chengshi3.map") || fileName.equals("chengshi4.map") || fileName.equals("shinei1.map") || fileName.equals("shinei2.map") || fileName.equals("shinei3.map") || fileName.equals("shinei4.map") || fileName.equals("shinei5.map") || fileName.equals("shinei6.map") || fileName.equals("shinei7.map") || fileName.equals("chengshiwuding1.map") || fileName.equals("chengshiwuding2.map") || fileName.equals("chengshiwuding3.map") || fileName.equals("xialuojifeidian.map") || fileName.equals("shineiboss.map") || fileName.equals("shineijifei.map") || fileName.equals("shineimishi1.map") || fileName.equals("shineimishi2.map") || fileName.equals("pingmingqu1.map") || fileName.equals("pingmingqu2.map") || fileName.equals("pingmingqu3.map") || fileName.equals("pingmingqu4.map") || fileName.equals("pingmingqu5.map") || fileName.equals("pingmingqu6.map") || fileName.equals("pingmingquboss.map")) {
            // loadMap sets backgroundSprite to null before loading, so only the maps named here
            // have a backdrop sprite.
            this.backgroundSprite = new Sprite("/n97/rpg/sprite/beijing");
        }
    }
    
    /**
     * Draws the effects whose background flag matches and then advances them; paint calls it once
     * with true before the tiles and once with false near the end, so each effect moves once per
     * painted frame.
     */
    private void drawAnimations(final Graphics graphics, final boolean background) {
        for (int i = 0; i < this.animSprites.length; ++i) {
            if (this.animSprites[i].background == background) {
                final AnimEffect animEffect = this.animSprites[i];
                // Screen position is map position minus the effect's map scroll; the four-sided
                // test culls an image lying fully outside the design screen.
                final int drawX = animEffect.x - animEffect.map.scrollX;
                final int drawY = animEffect.y - animEffect.map.scrollY;
                if (drawX + animEffect.image.getWidth() >= 0 && drawX <= GameState.designWidth && drawY + animEffect.image.getHeight() >= 0 && drawY <= GameState.designHeight) {
                    // Anchor 20 is Graphics.TOP | Graphics.LEFT, so drawX and drawY are the
                    // image's top-left corner.
                    graphics.drawImage(animEffect.image, drawX, drawY, 20);
                }
                ++animEffect.tickX;
                ++animEffect.tickY;
                // Moves one pixel each time its counter reaches the step; a step of 0 freezes that
                // axis. With stepX 3 the counter goes 1, 2, 3, then resets and x grows by one, so
                // the effect moves a pixel every third frame.
                if (animEffect.stepX != 0 && animEffect.tickX == animEffect.stepX) {
                    animEffect.tickX = 0;
                    ++animEffect.x;
                }
                if (animEffect.stepY != 0 && animEffect.tickY == animEffect.stepY) {
                    animEffect.tickY = 0;
                    ++animEffect.y;
                }
                // wrap around the map edges
                if (animEffect.x + animEffect.image.getWidth() < 0) {
                    // Moving right or down, an effect that passes the far edge restarts at 0; the
                    // checks for leaving past 0 send it to the far edge.
                    animEffect.x = animEffect.map.pixelWidth;
                }
                else if (animEffect.x > animEffect.map.pixelWidth) {
                    animEffect.x = 0;
                }
                if (animEffect.y + animEffect.image.getHeight() < 0) {
                    animEffect.y = animEffect.map.pixelHeight;
                }
                else if (animEffect.y > animEffect.map.pixelHeight) {
                    animEffect.y = 0;
                }
            }
        }
    }
    
    /**
     * Same ascending bottom-edge exchange sort as sortObjects; paint uses it for the front and
     * back layers when their dirty flags are set.
     */
    private static void sortObjectsByOrder(final BaseSprite[] array) {
        for (int i = 0; i < array.length; ++i) {
            for (int j = i + 1; j < array.length; ++j) {
                if (array[i].getBottom() > array[j].getBottom()) {
                    final BaseSprite baseSprite = array[i];
                    array[i] = array[j];
                    array[j] = baseSprite;
                }
            }
        }
    }
    
    /**
     * Consumes the event list that loadObjects reads: 9 bytes, boolean, UTF, 2 bytes and boolean
     * per entry. Silent loads call it in place of loadObjects, so its layout decides where the
     * area section is read from.
     */
    private static void skipHeaderEntries(final DataInputStream in) throws IOException {
        for (int count = in.readInt(), i = 0; i < count; ++i) {
            in.skip(9L);
            in.readBoolean();
            // The UTF string is read instead of skipped because its length is only known from its
            // two-byte prefix.
            in.readUTF();
            in.skip(2L);
            in.readBoolean();
        }
    }
    
    /**
     * Each hero record has x, y and id ints and type and facing bytes, 14 bytes in all, which is
     * what a silent loadMap skips per record. Returns true only if a record matched the main
     * hero's spriteId.
     */
    private boolean loadHeroes(final DataInputStream in) throws IOException {
        // Passes actorList to visitHeroes before any record is read.
        this.game.visitHeroes(this.actorList);
        final int count = in.readInt();
        boolean heroPlaced = false;
        for (int i = 0; i < count; ++i) {
            final int x = in.readInt();
            final int y = in.readInt();
            final int id = in.readInt();
            final byte type = in.readByte();
            final byte facing = in.readByte();
            Actor actor;
            // The main hero is reused and moved with offsetHeroes rather than created again; every
            // other id becomes a new Actor appended to actorList.
            if (id == this.game.getMainHero().spriteId) {
                actor = this.game.getMainHero();
                this.game.offsetHeroes(x, y);
                heroPlaced = true;
                if (Config.debug) {
                    System.out.println("hero load at " + x + " " + y);
                }
            }
            else {
                actor = new Actor(id, this.game.getMainHero(), this.game.heroListener, this);
                this.actorList.add(actor);
            }
            actor.setPosition(x, y);
            actor.setType(type);
            actor.setFacingIfFree(facing);
        }
        return heroPlaced;
    }
    
    /**
     * Reads a signed byte count, then for each effect a file name, an x/y pair as shorts, two step
     * bytes and a background flag. The image is loaded from the map image folder at once.
     */
    private void loadAnimations(final DataInputStream in) throws IOException {
        final byte count = in.readByte();
        this.animSprites = new AnimEffect[count];
        for (int i = 0; i < count; ++i) {
            this.animSprites[i] = new AnimEffect(this);
            final AnimEffect animEffect = this.animSprites[i];
            animEffect.fileName = in.readUTF();
            animEffect.image = RandomUtil.createImage("/n97/rpg/img/" + animEffect.fileName);
            animEffect.x = in.readShort();
            animEffect.y = in.readShort();
            animEffect.stepX = in.readByte();
            animEffect.stepY = in.readByte();
            animEffect.background = in.readBoolean();
        }
        this.unusedCount = in.readInt();
    }
    
    /**
     * Stores the position with no clamping, so callers clamp it first.
     */
    private void setScroll(final int scrollX, final int scrollY) {
        this.scrollX = scrollX;
        this.scrollY = scrollY;
        this.scrollDirty = true;
    }
    
    /**
     * Asks the owning game to repaint so the loading screen shows each new progress target between
     * load stages.
     */
    private void refreshEngine() {
        this.game.game.repaintCanvas();
    }
    
    /**
     * Only events with trigger type 1 are checked. The index steps back after each check, so the
     * loop moves past position i only once the element there is no longer a type-1 event.
     */
    private void notifyTriggers() {
        for (int i = 0; i < this.eventList.size(); ++i) {
            final ScriptEvent scriptEvent = (ScriptEvent)this.eventList.elementAt(i);
            if (scriptEvent.triggerType == 1) {
                scriptEvent.checkTrigger(this.game);
                --i;
            }
        }
    }
    
    /**
     * Rounds the view size up to whole tiles and adds one spare tile. A 240 px width with 16 px
     * tiles divides evenly and gives 256; a 250 px width gives 15 * 16 + 32 = 272.
     */
    private final void computeBounds() {
        this.boundsWidth = this.viewWidth;
        this.boundsHeight = this.viewHeight;
        if (this.viewWidth % GameMap.TILE_SIZE != 0) {
            this.boundsWidth = this.viewWidth / GameMap.TILE_SIZE * GameMap.TILE_SIZE + GameMap.TILE_SIZE * 2;
        }
        else {
            this.boundsWidth += GameMap.TILE_SIZE;
        }
        if (this.viewHeight % GameMap.TILE_SIZE != 0) {
            this.boundsHeight = this.viewHeight / GameMap.TILE_SIZE * GameMap.TILE_SIZE + GameMap.TILE_SIZE * 2;
        }
        else {
            this.boundsHeight += GameMap.TILE_SIZE;
        }
    }
    
    /**
     * Frees images while keeping the tile grid, each tile's frame number, the object arrays and
     * the actor list, so reload can rebuild what was dropped. The object and actor releases run
     * only when a tile grid exists.
     */
    @Override
    public final void clear() {
        if (Config.debug) {
            System.out.println("PMap.clear()");
        }
        this.sceneBuffer = null;
        System.out.println("  buffer null=====================================  ");
        if (this.tiles != null) {
            for (int i = 0; i < this.tiles.length; ++i) {
                for (int j = 0; j < this.tiles[i].length; ++j) {
                    for (int k = 0; k < this.tiles[i][j].length; ++k) {
                        if (this.tiles[i][j][k] != null) {
                            this.tiles[i][j][k].image = null;
                        }
                    }
                }
            }
            for (int i = 0; i < this.objectsFront.length; ++i) {
                this.objectsFront[i].release();
            }
            for (int i = 0; i < this.objectsMain.length; ++i) {
                this.objectsMain[i].release();
            }
            for (int i = 0; i < this.objectsBack.length; ++i) {
                this.objectsBack[i].release();
            }
            for (Actor next = this.actorList.head; next != null; next = next.next) {
                next.release();
            }
        }
        // MapBase.clear runs after this class's own resources are released.
        super.clear();
        this.cleared = true;
    }
    
    /**
     * Appends one sprite to the given layer by copying it into a new array one longer, then sorts
     * that array by bottom edge. The layer must be 0, 1 or 2, since any other value leaves array
     * null.
     */
    public final void addObject(final BaseSprite baseSprite, final int layer) {
        BaseSprite[] array = null;
        switch (layer) {
            case 0: {
                array = this.objectsFront;
                break;
            }
            case 1: {
                array = this.objectsMain;
                break;
            }
            case 2: {
                array = this.objectsBack;
                break;
            }
        }
        final Vector vector = new Vector(array.length + 1);
        for (int i = 0; i < array.length; ++i) {
            vector.addElement(array[i]);
        }
        vector.addElement(baseSprite);
        final BaseSprite[] array2 = new BaseSprite[vector.size()];
        vector.copyInto(array2);
        switch (layer) {
            case 0: {
                this.objectsFront = array2;
                break;
            }
            case 1: {
                // Adding to the main layer changes the drawOrder size, so the array is reallocated
                // and the next paint must re-sort.
                this.drawOrder = new BaseSprite[this.actorList.count + (this.objectsMain = array2).length];
                this.invalidateSort();
                break;
            }
            case 2: {
                this.objectsBack = array2;
                break;
            }
        }
        // Sorts in place the array already stored in the layer field.
        sortObjects(array2);
    }
    
    /**
     * Writes the map name and the main hero's tile column and row; the division truncates, so a
     * hero at x = 100 with 16 px tiles is saved as column 6.
     */
    @Override
    public final void saveState(final RecordWriter recordWriter) {
        recordWriter.writeUtf(this.mapName);
        System.out.println("map save(din) mapname = " + this.mapName);
        recordWriter.writeInt(this.game.getMainHero().x / GameMap.TILE_SIZE);
        recordWriter.writeInt(this.game.getMainHero().y / GameMap.TILE_SIZE);
    }
    
    @Override
    public final void loadState(final DataInputStream in) throws IOException {
        final String name = in.readUTF();
        System.out.println("map load(din) mapname = " + name);
        // Java evaluates arguments left to right, so the first int read is tileX and the second
        // tileY, matching the order saveState() writes them.
        this.loadMap(name, in.readInt(), in.readInt(), false, true);
    }
    
    /**
     * Replaces the current map with the named one. silent skips the hero and event records, camera
     * placement and the state switch; withEvents decides whether type-1 event records are added
     * and type-1 triggers are run. Read or close failures are logged, not thrown.
     */
    public final void loadMap(final String name, final int tileX, final int tileY, final boolean silent, final boolean withEvents) {
        GameState.dragThreshold = 0;
        GameState.paused = false;
        GameState.sceneId = 0;
        // Picks a value between 0 and GameMain.tipTexts.length - 1 with RandomUtil.random.
        GameState.scale = RandomUtil.random(0, GameMain.tipTexts.length - 1);
        // The target tile column and row are also stored in GameState.hintLevel and timerTick.
        GameState.hintLevel = tileX;
        GameState.timerTick = tileY;
        GameMain.saveProgress = 0;
        // saveProgressTarget climbs from 2 to 100 as loading goes on, and each refreshEngine call
        // lets the loading screen show the new value.
        GameMain.saveProgressTarget = 2;
        this.game.game.repaintCanvas();
        this.loadCounter = 0;
        GameState.itemDefs = null;
        String fileName;
        // The suffix is added only when missing, so "shinei2" and "shinei2.map" both open
        // shinei2.map.
        if (name.endsWith(".map")) {
            fileName = name;
        }
        else {
            fileName = name + ".map";
        }
        this.mapName = fileName;
        this.mapType = MapTable.indexOfMap(this.mapName);
        GameState.loadSound(fileName);
        System.out.println("mapName = /n97/rpg/map/" + fileName);
        final DataInputStream in = RandomUtil.openStream("/n97/rpg/map/" + fileName);
        ScriptRunner.reset();
        this.refreshEngine();
        GameMain.saveProgressTarget = 20;
        // unloadMap calls clear() first, so the old map's sprites and actors are released before
        // the lists below are emptied.
        this.unloadMap();
        this.actorList.clear();
        this.teleportList.removeAllElements();
        this.triggerListA.removeAllElements();
        this.triggerListB.removeAllElements();
        GameMain.saveProgressTarget = 30;
        this.eventList.removeAllElements();
        this.actorList.clear();
        if (this.bufferImage != null) {
            this.bufferImage = null;
        }
        if (this.backgroundSprite != null) {
            this.backgroundSprite = null;
        }
        GameMain.saveProgressTarget = 40;
        // A fresh cache is allocated after unloadMap has released the previous one.
        this.tileCache = new byte[1][512];
        this.refreshEngine();
        try {
            GameMain.saveProgressTarget = 50;
            this.loadMapData(in);
            GameMain.saveProgressTarget = 60;
            this.refreshEngine();
            boolean heroPlaced;
            if (silent) {
                // Silent loads skip each 14-byte hero record and all event records, and count the
                // hero as placed so it is not moved to tileX and tileY.
                in.skip(in.readInt() * 14);
                skipHeaderEntries(in);
                heroPlaced = true;
            }
            else {
                heroPlaced = this.loadHeroes(in);
                this.loadObjects(in, withEvents);
            }
            this.refreshEngine();
            GameMain.saveProgressTarget = 70;
            this.refreshEngine();
            // The area count is a signed byte; the exit and marker arrays are always sized
            // together, so index i of each describes the same area.
            final byte areaCount = in.readByte();
            if (Config.debug) {
                System.out.println(areaCount);
            }
            this.exits = new TriggerArea[areaCount];
            this.npcMarkers = new BaseSprite[areaCount];
            for (int i = 0; i < areaCount; ++i) {
                this.exits[i] = new TriggerArea();
                final TriggerArea triggerArea = this.exits[i];
                triggerArea.mapName = in.readUTF();
                triggerArea.width = in.readShort();
                // A stored width or height of 0 becomes 16 px; left and top are read between them,
                // matching the file layout.
                triggerArea.width = ((triggerArea.width == 0) ? 16 : triggerArea.width);
                triggerArea.left = in.readShort();
                triggerArea.height = in.readShort();
                triggerArea.height = ((triggerArea.height == 0) ? 16 : triggerArea.height);
                triggerArea.top = in.readShort();
                triggerArea.x = in.readInt();
                triggerArea.y = in.readInt();
                final AnimatedSprite marker = new AnimatedSprite();
                // The marker takes the area's left/top, not its x/y. x/y are the target later
                // passed to changeMap.
                marker.x = this.exits[i].left;
                marker.y = this.exits[i].top;
                marker.width = this.exits[i].width;
                marker.height = this.exits[i].height;
                // Every marker uses the sprite named by Config.markerSprite, starting at animation
                // 0.
                marker.path = (marker.player = new Sprite("/n97/rpg/sprite/" + Config.markerSprite)).resource.path;
                marker.animation = 0;
                this.npcMarkers[i] = marker;
            }
            this.refreshEngine();
            this.loadAnimations(in);
            GameMain.saveProgressTarget = 80;
            this.loadSprites(fileName);
            if (!heroPlaced) {
                // Tile coordinates become pixels here. Tile (5, 3) with 16 px tiles puts the
                // heroes at (80, 48).
                this.game.offsetHeroes(GameMap.TILE_SIZE * tileX, GameMap.TILE_SIZE * tileY);
            }
            this.refreshEngine();
            this.game.refreshHeroes();
            this.refreshEngine();
            // Sized to hold every actor and main object; sortDirty makes the next paint fill it in
            // bottom-edge order.
            this.drawOrder = new BaseSprite[this.actorList.count + this.objectsMain.length];
            this.sortDirty = true;
            this.refreshEngine();
            if (this.sceneBuffer == null) {
                this.computeBounds();
            }
            this.refreshEngine();
            GameMain.saveProgressTarget = 90;
            if (!silent) {
                // Forcing cameraDirty lets updateCamera place the view around the followed actor
                // before the first paint.
                this.cameraDirty = true;
                this.updateCamera();
            }
            this.refreshEngine();
            GameMain.saveProgressTarget = 100;
            this.refreshEngine();
            if (!silent) {
                // If the map manager is already the previous state it is re-entered with the three
                // flags false; otherwise all three are true.
                if (this.game.equals(this.game.game.previousState)) {
                    this.game.game.setGameState(this.game, 0, false, false, false);
                }
                else {
                    this.game.game.setGameState(this.game, 0, true, true, true);
                }
            }
            if (withEvents) {
                this.notifyTriggers();
            }
        }
        catch (IOException ex) {
            ErrorLog.log(ex);
        }
        // The stream is closed even when reading failed, and a close failure is logged too.
        try {
            in.close();
        }
        catch (IOException ex) {
            ErrorLog.log(ex);
        }
        // The title message is queued only for a non-null, non-empty title.
        if (this.mapTitle != null && !this.mapTitle.equals("")) {
            GameState.eventQueue.addElement(new MessageBox(this.mapTitle, false));
        }
        this.cleared = false;
    }
    
    /**
     * Four early modes (pause flash, flash, title mode and hero attack) draw only actors and the
     * effect sprite. Hero states 30 and 54 go to the QTE path at the end. Any other state draws
     * the full scene in back-to-front order.
     */
    public final void paint(final Graphics graphics, final boolean drawActors) {
        graphics.translate(0, 0);
        if (GameMain.pauseTicks > 0 && GameMain.flashCounter == 1) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameState.designWidth, GameState.designHeight);
            for (Actor actor = this.actorList.head; actor != null; actor = actor.next) {
                if (actor.intersects(this.scrollX, this.scrollY, this.viewWidth, this.viewHeight)) {
                    actor.draw(graphics, this.scrollX, this.scrollY);
                }
            }
            graphics.translate(0, 0);
            GameMain.drawEffectSprite(graphics);
            return;
        }
        if (GameMain.flashTicks > 0) {
            GameMain.drawFlash(graphics);
            for (Actor actor = this.actorList.head; actor != null; actor = actor.next) {
                if (actor.intersects(this.scrollX, this.scrollY, this.viewWidth, this.viewHeight)) {
                    actor.draw(graphics, this.scrollX, this.scrollY);
                }
            }
            graphics.translate(0, 0);
            GameMain.drawEffectSprite(graphics);
            return;
        }
        if (this.titleMode) {
            for (Actor actor = this.actorList.head; actor != null; actor = actor.next) {
                if (actor.intersects(this.scrollX, this.scrollY, this.viewWidth, this.viewHeight)) {
                    actor.draw(graphics, this.scrollX, this.scrollY);
                }
            }
            graphics.translate(0, 0);
            GameMain.drawEffectSprite(graphics);
            return;
        }
        if (Hero.attacking) {
            for (Actor actor = this.actorList.head; actor != null; actor = actor.next) {
                if (actor.intersects(this.scrollX, this.scrollY, this.viewWidth, this.viewHeight)) {
                    actor.draw(graphics, this.scrollX, this.scrollY);
                }
            }
            graphics.translate(0, 0);
            GameMain.drawEffectSprite(graphics);
            return;
        }
        if (GameState.hero.state != 30 && GameState.hero.state != 54) {
            this.drawAnimations(graphics, true);
            // Clamps the scroll before tiles are drawn. With pixelWidth 480 and a 240 px view,
            // scrollX is capped at 240; a map narrower than the view pins it to 0 through
            // Math.max.
            if (this.scrollX < 0) {
                this.scrollX = 0;
            }
            if (this.scrollY < 0) {
                this.scrollY = 0;
            }
            if (this.scrollX > this.pixelWidth - this.viewWidth) {
                this.scrollX = Math.max(0, this.pixelWidth - this.viewWidth);
            }
            if (this.scrollY > this.pixelHeight - this.viewHeight) {
                this.scrollY = Math.max(0, this.pixelHeight - this.viewHeight);
            }
            this.tileStartX = this.scrollX / GameMap.TILE_SIZE;
            this.tileStartY = this.scrollY / GameMap.TILE_SIZE;
            this.tileEndX = (this.scrollX + this.viewWidth) / GameMap.TILE_SIZE;
            this.tileEndY = (this.scrollY + this.viewHeight) / GameMap.TILE_SIZE;
            // fineX and fineY are the scroll's offset inside its first tile; each column is
            // shifted left by it. With scrollX 40 and 16 px tiles, tileStartX is 2 and fineX is 8,
            // so column 2 draws at x = -8 and column 3 at x = 8.
            final int fineX = this.scrollX % GameMap.TILE_SIZE;
            final int fineY = this.scrollY % GameMap.TILE_SIZE;
            for (int i = 0; i < this.layerCount; ++i) {
                // The end tile is inclusive, so a partly visible last row or column is drawn; the
                // second bound keeps the index inside the grid near the far edge.
                for (int j = this.tileStartY; j <= this.tileEndY && j < this.heightTiles; ++j) {
                    for (int k = this.tileStartX; k <= this.tileEndX && k < this.widthTiles; ++k) {
                        if (this.tiles[i][j][k] != null) {
                            final int drawX = -fineX + (k - this.tileStartX) * GameMap.TILE_SIZE;
                            final int drawY = -fineY + (j - this.tileStartY) * GameMap.TILE_SIZE;
                            this.tiles[i][j][k].draw(graphics, drawX, drawY);
                            // Debug overlay: types 1 to 4 each get their own fill color over the
                            // tile. For every drawn type-0 cell, every ScriptEvent area is filled
                            // at its stored coordinates.
                            if (Config.showCollision) {
                                if (this.tileTypes[j][k] != 0) {
                                    if (this.tileTypes[j][k] == 1) {
                                        graphics.setColor(-65536);
                                        graphics.fillRect(drawX, drawY, GameMap.TILE_SIZE, GameMap.TILE_SIZE);
                                    }
                                    else if (this.tileTypes[j][k] == 2) {
                                        graphics.setColor(6710886);
                                        graphics.fillRect(drawX, drawY, GameMap.TILE_SIZE, GameMap.TILE_SIZE);
                                    }
                                    else if (this.tileTypes[j][k] == 3) {
                                        graphics.setColor(16773120);
                                        graphics.fillRect(drawX, drawY, GameMap.TILE_SIZE, GameMap.TILE_SIZE);
                                    }
                                    else if (this.tileTypes[j][k] == 4) {
                                        graphics.setColor(16777215);
                                        graphics.fillRect(drawX, drawY, GameMap.TILE_SIZE, GameMap.TILE_SIZE);
                                    }
                                }
                                else {
                                    for (int l = 0; l < this.eventList.size(); ++l) {
                                        final ScriptEvent scriptEvent = (ScriptEvent)this.eventList.elementAt(l);
                                        graphics.setColor(-16776961);
                                        graphics.fillRect(scriptEvent.area.x, scriptEvent.area.y, scriptEvent.area.width, scriptEvent.area.height);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (this.sortFrontDirty) {
                sortObjectsByOrder(this.objectsFront);
                this.sortFrontDirty = false;
            }
            // Map types 8 to 12 get scrolling clouds and a ground strip; the listed other types
            // get the plain backdrop sprite, and any remaining type gets neither.
            if (this.mapType == 8 || this.mapType == 9 || this.mapType == 10 || this.mapType == 11 || this.mapType == 12) {
                int cloudOffsetA;
                // Each offset moves left by cloudStepA and jumps back to designWidth - cloudStepA
                // once at or below -designWidth. With width 240 and step 8, an offset of -240
                // becomes 232.
                if (this.cloudOffsetA > -GameState.designWidth) {
                    cloudOffsetA = this.cloudOffsetA - this.cloudStepA;
                }
                else {
                    cloudOffsetA = GameState.designWidth - this.cloudStepA;
                }
                this.cloudOffsetA = cloudOffsetA;
                int cloudOffsetB;
                if (this.cloudOffsetB > -GameState.designWidth) {
                    cloudOffsetB = this.cloudOffsetB - this.cloudStepA;
                }
                else {
                    cloudOffsetB = GameState.designWidth - this.cloudStepA;
                }
                this.cloudOffsetB = cloudOffsetB;
                // The cloud part is centered horizontally plus its offset and moves up as the view
                // scrolls down.
                this.dtBackground.getPart(9).draw(graphics, GameState.designWidth / 2 + this.cloudOffsetA, GameState.designHeight / 2 - this.scrollY);
                this.dtBackground.getPart(9).draw(graphics, GameState.designWidth / 2 + this.cloudOffsetB, GameState.designHeight / 2 - this.scrollY);
                for (int i = 0; i < 16; ++i) {
                    graphics.drawImage(this.dayImage, this.dayImage.getWidth() * i + this.cloudOffsetA, GameState.designHeight - this.dayImage.getHeight(), 20);
                    graphics.drawImage(this.dayImage, this.dayImage.getWidth() * i + this.cloudOffsetB, GameState.designHeight - this.dayImage.getHeight(), 20);
                }
            }
            else if (this.mapType == 0 || this.mapType == 1 || this.mapType == 2 || this.mapType == 3 || this.mapType == 39 || this.mapType == 40 || this.mapType == 41 || this.mapType == 42 || this.mapType == 43 || this.mapType == 44 || this.mapType == 45 || this.mapType == 4 || this.mapType == 5 || this.mapType == 6 || this.mapType == 50 || this.mapType == 46 || this.mapType == 47 || this.mapType == 48 || this.mapType == 49 || this.mapType == 32 || this.mapType == 33 || this.mapType == 34 || this.mapType == 35 || this.mapType == 36 || this.mapType == 37 || this.mapType == 38) {
                // The clip is reset to the whole screen before the backdrop, which is drawn
                // centered.
                graphics.setClip(0, 0, GameState.designWidth, GameState.designHeight);
                this.backgroundSprite.getPart(0).draw(graphics, GameState.designWidth / 2, GameState.designHeight / 2);
            }
            this.drawObjects(this.objectsFront, graphics, this.scrollX, this.scrollY);
            if (this.elevators != null) {
                for (int i = 0; i < this.elevators.length; ++i) {
                    this.elevators[i].draw(graphics, this.scrollX, this.scrollY);
                }
            }
            if (this.spawnPoint != null) {
                final SpawnPoint point = this.spawnPoint;
                if (point.visible) {
                    point.sprite.play(0, -1);
                    point.sprite.draw(graphics, point.posX - this.scrollX, point.posY - this.scrollY);
                }
            }
            final BaseSprite[] mainObjects = this.objectsMain;
            final int viewX = this.scrollX;
            final int viewY = this.scrollY;
            // drawOrder first receives the main objects, each drawn if visible, and drawOrderCount
            // counts them.
            this.drawOrderCount = 0;
            if (mainObjects != null && mainObjects.length != 0) {
                for (int i = 0; i < mainObjects.length; ++i) {
                    final BaseSprite sprite = mainObjects[i];
                    this.drawOrder[this.drawOrderCount] = sprite;
                    ++this.drawOrderCount;
                    if (sprite.intersects(this.scrollX, this.scrollY, this.viewWidth, this.viewHeight)) {
                        sprite.draw(graphics, viewX, viewY);
                    }
                }
            }
            final SpriteList actors = this.actorList;
            if (this.sortDirty) {
                // The actor count can change between sorts, so drawOrder is regrown to fit actors
                // plus main objects.
                if (this.drawOrder.length != this.actorList.count + mainObjects.length) {
                    this.drawOrder = new BaseSprite[this.actorList.count + mainObjects.length];
                }
                if (actors.head != null) {
                    // selection sort of the linked actor list by bottom edge, relinking nodes in place
                    Actor previous = null;
                    Actor beforeMin = null;
                    Actor current = actors.head;
                    // min starts at current, and beforeMin tracks the node just before min so that
                    // min can be unlinked.
                    while (current.next != null) {
                        Actor min = current;
                        for (Actor scan = current; scan.next != null; scan = scan.next) {
                            if (min.getBottom() > scan.next.getBottom()) {
                                min = scan.next;
                                beforeMin = scan;
                            }
                        }
                        if (current != min) {
                            if (current == actors.head) {
                                actors.head = min;
                            }
                            else {
                                previous.next = min;
                            }
                            final Actor afterMin = min.next;
                            // When min directly follows current, the two nodes swap; otherwise min
                            // takes current's successor and current moves to min's old place.
                            if (current.next == min) {
                                min.next = current;
                                current.next = afterMin;
                            }
                            else {
                                min.next = current.next;
                                beforeMin.next = current;
                                current.next = afterMin;
                            }
                        }
                        // min now sits where current was, so the next pass starts right after it.
                        // Bottoms 30, 10, 20 become 10, 30, 20 after the first pass and 10, 20, 30
                        // after the second.
                        current = min.next;
                        previous = min;
                    }
                    // Only next links were relinked above, so each prev link is rebuilt from the
                    // new order.
                    for (Actor node = actors.head; node != null && node.next != null; node = node.next) {
                        node.next.prev = node;
                    }
                }
                // The sorted actors are written over the front of drawOrder and drawn in
                // bottom-edge order; with drawActors false none are drawn.
                this.drawOrderCount = 0;
                Actor actor = actors.head;
                if (mainObjects != null && mainObjects.length != 0) {
                    if (drawActors && actor != null) {
                        this.drawOrder[this.drawOrderCount] = actor;
                        ++this.drawOrderCount;
                        if (actor.intersects(this.scrollX, this.scrollY, this.viewWidth, this.viewHeight)) {
                            actor.draw(graphics, viewX, viewY);
                        }
                        while (actor.next != null) {
                            actor = actor.next;
                            this.drawOrder[this.drawOrderCount] = actor;
                            ++this.drawOrderCount;
                            if (actor.intersects(this.scrollX, this.scrollY, this.viewWidth, this.viewHeight)) {
                                actor.draw(graphics, viewX, viewY);
                            }
                        }
                    }
                }
                else if (drawActors) {
                    this.drawOrder[this.drawOrderCount] = actor;
                    ++this.drawOrderCount;
                    if (actor.intersects(this.scrollX, this.scrollY, this.viewWidth, this.viewHeight)) {
                        actor.draw(graphics, viewX, viewY);
                    }
                    while (actor.next != null) {
                        actor = actor.next;
                        this.drawOrder[this.drawOrderCount] = actor;
                        ++this.drawOrderCount;
                        if (actor.intersects(this.scrollX, this.scrollY, this.viewWidth, this.viewHeight)) {
                            actor.draw(graphics, viewX, viewY);
                        }
                    }
                }
            }
            else {
                // Without a pending sort, drawOrderCount is the main-object count recorded above,
                // so this loop walks those same entries.
                for (int i = 0; i < this.drawOrderCount; ++i) {
                    final BaseSprite sprite = this.drawOrder[i];
                    if (sprite.intersects(this.scrollX, this.scrollY, this.viewWidth, this.viewHeight)) {
                        sprite.draw(graphics, viewX, viewY);
                    }
                }
            }
            if (GameState.itemDefs != null) {
                for (int i = 0; i < GameState.itemDefs.length; ++i) {
                    if (GameState.itemDefs[i] != null) {
                        GameState.itemDefs[i].draw(graphics, this.scrollX, this.scrollY);
                    }
                }
            }
            if (this.sortBackDirty) {
                sortObjectsByOrder(this.objectsBack);
                this.sortBackDirty = false;
            }
            // The projectile is drawn only when GameState.needsReload and MapManager.scriptEnabled
            // are both set and one exists.
            if (GameState.needsReload && MapManager.scriptEnabled && this.game.projectile != null) {
                this.game.projectile.draw(graphics, this.scrollX, this.scrollY);
            }
            this.drawObjects(this.objectsBack, graphics, this.scrollX, this.scrollY);
            if (this.mapType == 8 || this.mapType == 9 || this.mapType == 10 || this.mapType == 11 || this.mapType == 12) {
                int rainOffsetA;
                // Rain offsets move left by their step and restart at designWidth. With width 240
                // and step 100, rainOffsetA runs 0, -100, -200, -300, then 240.
                if (this.rainOffsetA > -GameState.designWidth) {
                    rainOffsetA = this.rainOffsetA - this.rainStepA;
                }
                else {
                    rainOffsetA = GameState.designWidth;
                }
                this.rainOffsetA = rainOffsetA;
                int rainOffsetB;
                if (this.rainOffsetB > -GameState.designWidth) {
                    rainOffsetB = this.rainOffsetB - this.rainStepB;
                }
                else {
                    rainOffsetB = GameState.designWidth;
                }
                this.rainOffsetB = rainOffsetB;
                // Each streak is rainLength one-pixel lines (start equals end), so it is a run of
                // points whose gray level falls from rainLength to 1 going right.
                for (int i = 0; i < this.rainLength; ++i) {
                    graphics.setColor(this.rainLength - i, this.rainLength - i, this.rainLength - i);
                    graphics.drawLine(this.rainOffsetA + i, this.shakeOffsets[0][1], this.rainOffsetA + i, this.shakeOffsets[0][1]);
                    graphics.drawLine(this.rainOffsetA + i + this.shakeOffsets[1][0], this.shakeOffsets[1][1], this.rainOffsetA + i + this.shakeOffsets[1][0], this.shakeOffsets[1][1]);
                    graphics.drawLine(this.rainOffsetA + i + this.shakeOffsets[2][0], this.shakeOffsets[2][1], this.rainOffsetA + i + this.shakeOffsets[2][0], this.shakeOffsets[2][1]);
                }
                for (int i = 0; i < this.rainLength; ++i) {
                    graphics.setColor(this.rainLength - i, this.rainLength - i, this.rainLength - i);
                    graphics.drawLine(this.rainOffsetA + i + this.shakeOffsets[3][0], this.shakeOffsets[3][1], this.rainOffsetA + i + this.shakeOffsets[3][0], this.shakeOffsets[3][1]);
                }
            }
            this.drawAnimations(graphics, false);
            GameMain.drawEffectSprite(graphics);
            graphics.translate(0, 0);
            if (MapManager.paused) {
                // Anchor 24 is Graphics.TOP | Graphics.RIGHT, so the minimap hangs from the
                // top-right corner. The hero dot is placed one minimap pixel per tile; a hero at x
                // = 320 with 16 px tiles sits 20 px from the minimap's left edge.
                graphics.drawImage(this.minimapImage, GameState.designWidth, 0, 24);
                graphics.setColor(-16776961);
                graphics.fillRect(this.game.getMainHero().x / GameMap.TILE_SIZE + GameState.designWidth - this.minimapImage.getWidth(), this.game.getMainHero().y / GameMap.TILE_SIZE, 2, 2);
            }
            return;
        }
        // The QTE path draws the QTE, then all visible actors, with no tiles or objects.
        this.game.drawQte(graphics);
        for (Actor actor = this.actorList.head; actor != null; actor = actor.next) {
            if (actor.intersects(this.scrollX, this.scrollY, this.viewWidth, this.viewHeight)) {
                actor.draw(graphics, this.scrollX, this.scrollY);
            }
        }
        graphics.translate(0, 0);
        GameMain.drawEffectSprite(graphics);
    }
    
    /**
     * Appends several sprites to the given layer through a new array and sorts it by bottom edge.
     * The layer must be 0, 1 or 2, and an empty input array still replaces and re-sorts the layer.
     */
    public final void addObjects(final BaseSprite[] array, final int layer) {
        BaseSprite[] objectsFront = null;
        switch (layer) {
            case 0: {
                objectsFront = this.objectsFront;
                break;
            }
            case 1: {
                objectsFront = this.objectsMain;
                System.out.println("before insert " + this.objectsMain.length);
                break;
            }
            case 2: {
                objectsFront = this.objectsBack;
                break;
            }
        }
        final Vector vector = new Vector(objectsFront.length + array.length);
        for (int i = 0; i < objectsFront.length; ++i) {
            vector.addElement(objectsFront[i]);
        }
        for (int j = 0; j < array.length; ++j) {
            vector.addElement(array[j]);
        }
        final BaseSprite[] array2 = new BaseSprite[vector.size()];
        vector.copyInto(array2);
        switch (layer) {
            case 0: {
                this.objectsFront = array2;
                break;
            }
            case 1: {
                this.objectsMain = array2;
                System.out.println("after insert " + this.objectsMain.length);
                // As in addObject, growing the main layer reallocates drawOrder and forces a
                // re-sort.
                this.drawOrder = new BaseSprite[this.actorList.count + this.objectsMain.length];
                this.invalidateSort();
                break;
            }
            case 2: {
                this.objectsBack = array2;
                break;
            }
        }
        sortObjects(array2);
    }
    
    /**
     * True when the cell four rows up is not type 10, or when row is 4 or less, where that row is
     * not read. A column past the last one is pulled back by one before indexing. Row 10 checks
     * row 6.
     */
    public final boolean isHeadroomClear(final int col, final int row) {
        final int column;
        if (col > this.widthTiles - 1) {
            column = col - 1;
        }
        else {
            column = col;
        }
        return row <= 4 || this.tileTypes[row - 4][column] != 10;
    }
    
    /**
     * Only interior cells can pass; border cells return false. The cell below must not be type 1
     * or 7, and the cell diagonally below must not be type 7: toward column - 1 for direction 3,
     * column + 1 otherwise.
     */
    public final boolean isGroundSafe(final int col, final int row, final int direction) {
        boolean b = false;
        if (col > 0 && row > 0 && col < this.widthTiles - 1 && row < this.tileTypes.length - 1) {
            final int column = (col > this.widthTiles - 1) ? (col - 1) : col;
            if (this.tileTypes[row + 1][column] != 1) {
                if (direction == 3) {
                    b = (this.tileTypes[row + 1][column - 1] != 7);
                }
                else {
                    b = (this.tileTypes[row + 1][column + 1] != 7);
                }
                if (b && this.tileTypes[row + 1][column] != 1 && this.tileTypes[row + 1][column] != 7) {
                    b = true;
                }
                else {
                    b = false;
                }
            }
        }
        return b;
    }
    
    /**
     * Checks the target cell, not the actor's own: false out of bounds or when another acting
     * actor stands there. Otherwise true only for types 1, 5, 6 and 10.
     */
    public final boolean canMoveTo(final Actor actor, final int col, final int row) {
        boolean b = false;
        if (col >= 0 && row >= 0 && col < this.tileTypes[0].length && row < this.tileTypes.length) {
            for (Actor next = this.actorList.head; next != null; next = next.next) {
                // Actor positions become tiles by integer division, so any pixel from 32 to 47
                // falls in tile 2 with 16 px tiles.
                if (next.canAct() && !next.equals(actor) && next.x / GameMap.TILE_SIZE == col && next.y / GameMap.TILE_SIZE == row) {
                    return b;
                }
            }
            if (this.tileTypes[row][col] == 1 || this.tileTypes[row][col] == 6 || this.tileTypes[row][col] == 10 || this.tileTypes[row][col] == 5) {
                b = true;
            }
        }
        return b;
    }
    
    /**
     * Calls clear() first, then drops the grids, object layers, exits, effects and cache.
     * Everything past clear() runs only when a tile grid exists; any tile grid comes from a
     * loadMap that also allocated tileCache.
     */
    public final void unloadMap() {
        this.clear();
        if (this.tiles != null) {
            for (int i = 0; i < this.tiles.length; ++i) {
                this.tiles[i] = null;
            }
            this.tiles = null;
            for (int j = 0; j < this.tileTypes.length; ++j) {
                this.tileTypes[j] = null;
            }
            this.tileTypes = null;
            this.npcMarkers = null;
            this.objectsFront = null;
            this.objectsMain = null;
            this.objectsBack = null;
            this.exits = null;
            this.animSprites = null;
            for (int k = 0; k < this.tileCache.length; ++k) {
                this.tileCache[k] = null;
            }
            this.tileCache = null;
        }
    }
    
    /**
     * Removes every layer entry equal to some entry of array and releases it; the rest keep their
     * order and are then re-sorted. Layer [a, b, c] with array [b] becomes [a, c] and b is
     * released. An empty layer returns early.
     */
    public final void removeObjects(final BaseSprite[] array, final int layer) {
        BaseSprite[] array2 = null;
        switch (layer) {
            case 0: {
                array2 = this.objectsFront;
                break;
            }
            case 1: {
                array2 = this.objectsMain;
                break;
            }
            case 2: {
                array2 = this.objectsBack;
                break;
            }
        }
        if (array2.length == 0) {
            return;
        }
        // The capacity is only an initial size; the Vector still grows if nothing matches.
        final Vector vector = new Vector(array2.length - 1);
        for (int i = 0; i < array2.length; ++i) {
            boolean found = false;
            final BaseSprite baseSprite = array2[i];
            for (int j = 0; j < array.length; ++j) {
                if (baseSprite.equals(array[j])) {
                    found = true;
                    break;
                }
            }
            if (found) {
                baseSprite.release();
            }
            else {
                vector.addElement(baseSprite);
            }
        }
        final BaseSprite[] array3 = new BaseSprite[vector.size()];
        vector.copyInto(array3);
        switch (layer) {
            case 0: {
                this.objectsFront = array3;
                break;
            }
            case 1: {
                // As in addObject, changing the main layer reallocates drawOrder and forces a
                // re-sort.
                this.drawOrder = new BaseSprite[this.actorList.count + (this.objectsMain = array3).length];
                this.invalidateSort();
                break;
            }
            case 2: {
                this.objectsBack = array3;
                break;
            }
        }
        sortObjects(array3);
    }
    
    /**
     * Needs row >= 4 because it inspects four rows up. A type 10 cell counts only while
     * GameState.hero.state is 28 or 51. Other cells need no type 10 four rows up and must not be
     * type 15.
     */
    public final boolean isJumpable(final int col, final int row) {
        boolean b = false;
        // col > 0 excludes the first column, and row >= 4 keeps the read four rows up inside the
        // grid.
        if (col > 0 && row >= 4 && col < this.tileTypes[0].length && row < this.tileTypes.length) {
            if (this.tileTypes[row][col] == 10) {
                if (GameState.hero.state == 28 || GameState.hero.state == 51) {
                    b = true;
                }
            }
            else if (this.tileTypes[row - 4][col] != 10 && this.tileTypes[row][col] != 15) {
                b = true;
            }
        }
        return b;
    }
    
    /**
     * Tests only the neighbor on the side the step comes from, not the target cell. Direction 3
     * needs col from 1 to width - 3 and no type 7 at col + 1; other directions need col >= 2 and
     * no type 7 at col - 1. With width 20 and direction 3, col 17 passes and col 18 fails.
     */
    public final boolean canStepTo(final int col, final int row, final int direction) {
        boolean b;
        if (direction == 3) {
            b = (col > 0 && row > 0 && col < this.tileTypes[0].length - 2 && row < this.tileTypes.length && this.tileTypes[row][col + 1] != 7);
        }
        else {
            b = (col >= 2 && row > 0 && col < this.tileTypes[0].length && row < this.tileTypes.length && this.tileTypes[row][col - 1] != 7);
        }
        return b;
    }
    
    /**
     * Blocked by a visible mode-3 actor one row up and one column over in the facing direction
     * (facing 3 means col + 1). Only mode-1 actors can move. Off the wall, types 1, 5, 6 and 10 or
     * passThrough allow it. On the wall it always succeeds and refreshes jumpRightReady and
     * jumpLeftReady from type 7 beside the cell.
     */
    public final boolean canWalkTo(final Actor actor, final int col, final int row) {
        boolean b = false;
        // col stays between 1 and width - 2, so col - 1 and col + 1 below are always inside the
        // row.
        if (col > 0 && row >= 0 && col < this.tileTypes[0].length - 1 && row < this.tileTypes.length) {
            for (Actor next = this.actorList.head; next != null; next = next.next) {
                if (GameState.hero.facing == 3) {
                    if (next.isVisible() && next.mode == 3 && next.x / GameMap.TILE_SIZE == col + 1 && next.y / GameMap.TILE_SIZE == row - 1) {
                        return b;
                    }
                }
                else if (next.isVisible() && next.mode == 3 && next.x / GameMap.TILE_SIZE == col - 1 && next.y / GameMap.TILE_SIZE == row - 1) {
                    return b;
                }
            }
            // Off the wall, passThrough lets the hero move into any cell type.
            if (actor.mode == 1) {
                if (!GameState.hero.onLadder) {
                    if (this.tileTypes[row][col] == 1 || this.tileTypes[row][col] == 10 || this.tileTypes[row][col] == 6 || this.tileTypes[row][col] == 5) {
                        b = true;
                    }
                    else if (GameState.hero.passThrough) {
                        b = true;
                    }
                }
                else {
                    if (GameState.hero.facing == 3) {
                        if (this.tileTypes[row][col + 1] == 7) {
                            GameState.hero.jumpRightReady = true;
                        }
                        else {
                            GameState.hero.jumpRightReady = false;
                        }
                        GameState.hero.jumpLeftReady = false;
                    }
                    else {
                        if (this.tileTypes[row][col - 1] == 7) {
                            GameState.hero.jumpLeftReady = true;
                        }
                        else {
                            GameState.hero.jumpLeftReady = false;
                        }
                        GameState.hero.jumpRightReady = false;
                    }
                    b = true;
                }
            }
        }
        return b;
    }
    
    /**
     * Only after clear(): cuts the sheets named in imageNames into tiles again, reattaches each
     * tile's image by its saved frame, reloads object images and actors, then re-clamps the
     * scroll. Sheets are cut with TILE_SIZE on both axes.
     */
    public final void reload() {
        this.loadCounter = 0;
        if (this.cleared) {
            if (Config.debug) {
                System.out.println("=================map reload=================");
            }
            final Image[] array = new Image[this.imageNames.length];
            final int[] array2 = new int[this.imageNames.length];
            int tileTotal = 0;
            for (int i = 0; i < array.length; ++i) {
                final String string = "/n97/rpg/img/" + this.imageNames[i] + ".png";
                final byte[][] tileCache = this.tileCache;
                final int loadTicks = this.loadTicks;
                ++this.loadCounter;
                array[i] = RandomUtil.loadImage(string);
                final int sheetTiles = array[i].getWidth() / GameMap.TILE_SIZE * (array[i].getHeight() / GameMap.TILE_SIZE);
                // array2 holds running totals like tileEnds in loadMapData, so frame numbers map
                // to the same images as at load time.
                array2[i] = ((i == 0) ? sheetTiles : (array2[i - 1] + sheetTiles));
                tileTotal += sheetTiles;
            }
            final Image[] array3 = new Image[tileTotal];
            for (int j = 0; j < array2.length; ++j) {
                final int columns = array[j].getWidth() / GameMap.TILE_SIZE;
                int first;
                if (j == 0) {
                    first = 0;
                }
                else {
                    first = array2[j - 1];
                }
                for (int k = first; k < array2[j]; ++k) {
                    array3[k] = Image.createImage(array[j], (k - first) % columns * GameMap.TILE_SIZE, (k - first) / columns * GameMap.TILE_SIZE, GameMap.TILE_SIZE, GameMap.TILE_SIZE, 0);
                }
            }
            for (int l = 0; l < this.tiles.length; ++l) {
                for (int row = 0; row < this.tiles[l].length; ++row) {
                    for (int col = 0; col < this.tiles[l][row].length; ++col) {
                        if (this.tiles[l][row][col] != null && this.tiles[l][row][col].frame >= 0) {
                            this.tiles[l][row][col].image = array3[this.tiles[l][row][col].frame];
                        }
                    }
                }
            }
            this.computeBounds();
            for (int i = 0; i < tileTotal; ++i) {
                array3[i] = null;
            }
            // AlphaSprite images are loaded again from their stored path; other object kinds
            // reload themselves.
            for (int i = 0; i < this.objectsFront.length; ++i) {
                if (this.objectsFront[i] instanceof AlphaSprite) {
                    final AlphaSprite alphaSprite = (AlphaSprite)this.objectsFront[i];
                    final String imagePath = alphaSprite.imagePath;
                    final byte[][] tileCache2 = this.tileCache;
                    final int loadTicks2 = this.loadTicks;
                    ++this.loadCounter;
                    alphaSprite.image = loadMapImage(imagePath);
                }
                else {
                    this.objectsFront[i].reload();
                }
            }
            for (int i = 0; i < this.objectsMain.length; ++i) {
                if (this.objectsMain[i] instanceof AlphaSprite) {
                    final AlphaSprite alphaSprite2 = (AlphaSprite)this.objectsMain[i];
                    final String imagePath2 = alphaSprite2.imagePath;
                    final byte[][] tileCache3 = this.tileCache;
                    final int loadTicks3 = this.loadTicks;
                    ++this.loadCounter;
                    alphaSprite2.image = loadMapImage(imagePath2);
                }
                else {
                    this.objectsMain[i].reload();
                }
            }
            for (int i = 0; i < this.objectsBack.length; ++i) {
                if (this.objectsBack[i] instanceof AlphaSprite) {
                    final AlphaSprite alphaSprite3 = (AlphaSprite)this.objectsBack[i];
                    final String imagePath3 = alphaSprite3.imagePath;
                    final byte[][] tileCache4 = this.tileCache;
                    final int loadTicks4 = this.loadTicks;
                    ++this.loadCounter;
                    alphaSprite3.image = loadMapImage(imagePath3);
                }
                else {
                    this.objectsBack[i].reload();
                }
            }
            for (Actor next = this.actorList.head; next != null; next = next.next) {
                next.reload();
            }
            this.setScrollPos();
            this.cleared = false;
        }
    }
    
    /**
     * True only for interior cells where the cell below is neither type 7 nor type 5, neither
     * diagonal below is type 7, and both diagonals below are type 1. A row below of types 1, 0, 1
     * gives true.
     */
    public final boolean isOnEdge(final int col, final int row) {
        boolean b = true;
        if (col > 0 && row > 0 && col < this.widthTiles - 1 && row < this.tileTypes.length - 1) {
            if (this.tileTypes[row + 1][col] != 7 && this.tileTypes[row + 1][col] != 5 && this.tileTypes[row + 1][col - 1] != 7 && this.tileTypes[row + 1][col + 1] != 7) {
                if (this.tileTypes[row + 1][col + 1] != 1 || this.tileTypes[row + 1][col - 1] != 1) {
                    b = false;
                }
            }
            else {
                b = false;
            }
        }
        else {
            b = false;
        }
        return b;
    }
    
    /**
     * Clamps the scroll and recomputes the visible tile window without painting or setting
     * scrollDirty; reload calls it after rebuilding.
     */
    public final void setScrollPos() {
        if (this.scrollX < 0) {
            this.scrollX = 0;
        }
        if (this.scrollY < 0) {
            this.scrollY = 0;
        }
        if (this.scrollX > this.pixelWidth - this.viewWidth) {
            this.scrollX = Math.max(0, this.pixelWidth - this.viewWidth);
        }
        if (this.scrollY > this.pixelHeight - this.viewHeight) {
            this.scrollY = Math.max(0, this.pixelHeight - this.viewHeight);
        }
        this.tileStartX = this.scrollX / GameMap.TILE_SIZE;
        this.tileStartY = this.scrollY / GameMap.TILE_SIZE;
        this.tileEndX = (this.scrollX + this.viewWidth) / GameMap.TILE_SIZE;
        this.tileEndY = (this.scrollY + this.viewHeight) / GameMap.TILE_SIZE;
    }
    
    /**
     * Hero state 14 skips the actor check and allows only types 1, 5, 6 and 10. Any other state
     * passes every cell whose side check is clear. Facing 3 checks the right neighbor, and state
     * 11 swaps the side.
     */
    public final boolean isPassable(final int col, final int row) {
        boolean b = false;
        if (col > 0 && row > 0 && col < this.widthTiles - 1 && row < this.tileTypes.length) {
            if (GameState.hero.state != 14) {
                for (Actor next = this.actorList.head; next != null; next = next.next) {
                    if (GameState.hero.facing == 3) {
                        // A visible mode-3 actor one row up and one column over in the facing
                        // direction blocks the cell.
                        if (next.isVisible() && next.mode == 3 && next.x / GameMap.TILE_SIZE == col + 1 && next.y / GameMap.TILE_SIZE == row - 1) {
                            return b;
                        }
                    }
                    else if (next.isVisible() && next.mode == 3 && next.x / GameMap.TILE_SIZE == col - 1 && next.y / GameMap.TILE_SIZE == row - 1) {
                        return b;
                    }
                }
            }
            boolean sideClear;
            if (GameState.hero.facing == 3) {
                if (GameState.hero.state == 11) {
                    sideClear = this.tileTypes[row][col - 1] != 7 && this.tileTypes[row][col] != 7;
                }
                else {
                    sideClear = this.tileTypes[row][col + 1] != 7 && this.tileTypes[row][col] != 7;
                }
            }
            else if (GameState.hero.state == 11) {
                sideClear = this.tileTypes[row][col + 1] != 7 && this.tileTypes[row][col] != 7;
            }
            else {
                sideClear = this.tileTypes[row][col - 1] != 7 && this.tileTypes[row][col] != 7;
            }
            if (sideClear) {
                if (this.tileTypes[row][col] == 1 || this.tileTypes[row][col] == 10 || this.tileTypes[row][col] == 6 || this.tileTypes[row][col] == 5) {
                    b = true;
                }
                else if (this.tileTypes[row][col] == 6 || GameState.hero.state != 14) {
                    b = true;
                }
            }
        }
        return b;
    }
    
    /**
     * No bounds check, so col and row must already lie inside tileTypes. Only types 1, 6 and 10
     * count; type 5, accepted by canMoveTo, does not.
     */
    public final boolean isSolid(final int col, final int row) {
        return this.tileTypes[row][col] == 1 || this.tileTypes[row][col] == 10 || this.tileTypes[row][col] == 6;
    }
    
    /**
     * Clamps to the map before scrolling. The final check covers maps smaller than the view: with
     * pixelWidth 200 and a 240 px view, x becomes -40 and then 0. Clearing cameraDirty stops
     * updateCamera from overriding this position.
     */
    public final void scrollTo(int x, int y) {
        if (x <= 0) {
            x = 0;
        }
        if (y <= 0) {
            y = 0;
        }
        if (x >= this.pixelWidth - this.viewWidth) {
            x = this.pixelWidth - this.viewWidth;
        }
        if (y >= this.pixelHeight - this.viewHeight) {
            y = this.pixelHeight - this.viewHeight;
        }
        this.setScroll((x > 0) ? x : 0, (y > 0) ? y : 0);
        this.cameraDirty = false;
    }
    
    public final int getWidthTiles() {
        return this.widthTiles;
    }
    
    /**
     * Every call resets each area's state: touchStart[i] if vipDied and touchStart has that
     * index, else 0. Two probe points 16 px left and right of x at height y are tested with
     * inclusive bounds. An area with left 100 and width 16 is hit by x 120 through x - 16 = 104.
     */
    public final void checkTriggers(final int x, final int y) {
        for (int i = 0; i < this.exits.length; ++i) {
            // Saved states are restored only when GameState.vipDied is set and touchStart has an
            // entry for this area.
            if (GameState.vipDied && i < GameState.touchStart.length) {
                this.exits[i].state = GameState.touchStart[i];
            }
            else {
                this.exits[i].state = 0;
            }
            final TriggerArea triggerArea = this.exits[i];
            if ((x - 16 <= triggerArea.left + triggerArea.width && x - 16 >= triggerArea.left && y <= triggerArea.top + triggerArea.height && y >= triggerArea.top) || (x + 16 <= triggerArea.left + triggerArea.width && x + 16 >= triggerArea.left && y <= triggerArea.top + triggerArea.height && y >= triggerArea.top)) {
                // Exit areas 0 and 2 need facing 2 and areas 1 and 3 need facing 3; areas from
                // index 4 up never change the map. stageLevel is reset whenever vibrate is off,
                // even if the facing does not match.
                if (!GameState.vibrate) {
                    GameState.stageLevel = 0;
                    if (((i == 0 || i == 2) && GameState.hero.facing == 2) || ((i == 1 || i == 3) && GameState.hero.facing == 3)) {
                        GameActions.changeMap(this.game.game, triggerArea.mapName, triggerArea.x, triggerArea.y);
                    }
                }
                else if (!GameState.pauseOpen) {
                    GameActions.addMessage("\u8bf7\u5148\u5b8c\u6210\u6559\u5b66", true);
                    GameState.pauseOpen = true;
                }
            }
        }
    }
    
    /**
     * Once a frame in the map scene: the map exits at the main hero's feet, then the camera.
     */
    public final void tick() {
        final Actor hero = this.game.getMainHero();
        this.checkTriggers(hero.x, hero.y);
        this.updateCamera();
    }
    
    /**
     * Follows the actor whose id is GameState.selectedRecord, or the main hero, storing its id,
     * when none matches. Runs only while cameraDirty is set and clears it at the end.
     */
    public final void updateCamera() {
        if (this.cameraDirty) {
            Actor tail = this.actorList.getById(GameState.selectedRecord);
            if (tail == null) {
                tail = this.game.getMainHero();
                GameState.selectedRecord = tail.spriteId;
            }
            if (tail.facing == 3) {
                // camShiftX moves toward the facing by the weapon's step each call: facing 3
                // raises it toward +80 and facing 2 lowers it toward -80.
                this.camShiftX += this.speedSteps[Hero.weaponIndex];
                if (this.camShiftX >= this.maxShiftX) {
                    this.camShiftX = this.maxShiftX;
                }
            }
            if (tail.facing == 2) {
                this.camShiftX -= this.speedSteps[Hero.weaponIndex];
                if (this.camShiftX <= -this.maxShiftX) {
                    this.camShiftX = -this.maxShiftX;
                }
            }
            this.heroPosX = tail.x;
            this.heroPosY = tail.y;
            int cameraX;
            if (tail.moveState == 1 || tail.moveState == 0) {
                // Subtraction binds tighter than >>, so this is (viewWidth - camShiftX) / 2. With
                // width 240, shift 80 and x = 500, cameraX is 500 - 80 = 420, leaving the hero 80
                // px from the left edge. Move states other than 0 and 1 center without the shift,
                // at 380.
                if (tail.x - (this.viewWidth - this.camShiftX >> 1) > 0) {
                    cameraX = tail.x - (this.viewWidth - this.camShiftX >> 1);
                }
                else {
                    cameraX = 0;
                }
            }
            else if (tail.x - (this.viewWidth >> 1) > 0) {
                cameraX = tail.x - (this.viewWidth >> 1);
            }
            else {
                cameraX = 0;
            }
            int cameraY;
            if (tail.y - (this.viewHeight - this.camShiftY >> 1) > 0) {
                cameraY = tail.y - (this.viewHeight - this.camShiftY >> 1);
            }
            else {
                cameraY = 0;
            }
            // The far edge is clamped first and the final nonnegative check second, so a map
            // narrower than the view still scrolls to 0.
            if (cameraX >= this.pixelWidth - this.viewWidth) {
                cameraX = this.pixelWidth - this.viewWidth;
            }
            if (cameraY >= this.pixelHeight - this.viewHeight) {
                cameraY = this.pixelHeight - this.viewHeight;
            }
            this.setScroll((cameraX > 0) ? cameraX : 0, (cameraY > 0) ? cameraY : 0);
            this.cameraDirty = false;
        }
    }
    
    /**
     * Marks the actor order stale so the next paint re-sorts actors and rebuilds drawOrder;
     * requestSort has the same effect.
     */
    public final void invalidateSort() {
        this.sortDirty = true;
    }
    
    public final void requestSort() {
        this.sortDirty = true;
    }
}
