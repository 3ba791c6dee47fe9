package app.map;

/**
 * One map exit: a pixel rectangle, the map it leads to and the tile the hero lands on there.
 */
public final class TriggerArea {
    public String mapName;
    public int left;
    public int top;
    public int width;
    public int height;
    public int x;
    public int y;
    public int state;
}
