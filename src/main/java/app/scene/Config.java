/*
 * Holds the game's fixed settings as static fields: definition file base names, the start script
 * and map, sprite names, frame timing and debug switches. init sets the four definition file
 * names, which stay null until it runs.
 */
package app.scene;

/**
 * Fixed settings of the game: definition file names, start script, sprite names, frame timing
 * and debug switches.
 */
public final class Config {
    public static String stageInfoFile;

    public static String charDefFile;

    public static String stageDefFile;

    public static String recordDefFile;

    public static String scriptName = "start";

    public static String startMap = "xialuojifeidian";

    public static String effectSpriteName = "texiao";

    public static String overlaySpriteName = "texiao";

    public static String markerSprite = "DJ";

    public static String info = "1.0";

    public static int frameTime = 50;

    /**
     * hitFrame and triggerFrame copy frameTime once, when the class is initialised. Changing
     * frameTime later does not change them.
     */
    public static int hitFrame = frameTime;

    public static int triggerFrame = frameTime;

    public static boolean debug;

    public static boolean debugBounds;

    public static boolean debugPos;

    public static boolean debugMemory;

    public static boolean debugOverlay;

    public static boolean showCollision;

    public static boolean logEnabled;

    public static boolean godMode;

    public static boolean debugFlag;

    public static boolean fireHeld;

    public static boolean messageVisible;

    public static String[] debugLines;

    public static void init() {
        stageInfoFile = "enemy";
        charDefFile = "item";
        stageDefFile = "task";
        recordDefFile = "role";
    }
}
