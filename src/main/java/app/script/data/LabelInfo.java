package app.script.data;

/**
 * A named line of a script; the label "main" is where a script starts.
 */
public final class LabelInfo {
    public String name;
    public byte type;
    public int blockIndex;

    public LabelInfo(String name, byte type, short line) {
        this.name = name;
        this.type = type;
        this.blockIndex = line;
    }
}
