/*
 * Holds the state of one running script. This includes its integer and string argument tables,
 * indexed first by block, the current block, a label map and a stack of local symbol scopes.
 * Accessors read the row of currentBlock, so changing currentBlock changes what every argument
 * read returns. resolveValue turns an argument into a value: small values are returned as they
 * are, and larger ones are an index into the globals followed by the locals. pushScope and
 * popScope must be called in pairs, because popScope takes back the vector that pushScope saved.
 */
package app.script;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import app.script.data.LabelInfo;
import game.settings.Setting;
import app.sprite2.Actor;

public final class ScriptContext {

    // 参数值小于此值时直接作为常量，否则视为变量引用
    private static int globalIndexBase = 0x100000; // 1,048,576

    public boolean finished;
    public boolean paused;
    public String name;
    public long timestamp;
    public int[][] intTable;
    public String[][] stringTable;
    public Vector globalSymbols = new Vector();
    public Vector localSymbols  = new Vector();
    public Stack scopeStack = new Stack();
    public Actor owner;
    /**
     * The row of intTable and stringTable that all argument accessors read.
     */
    public int currentBlock;
    public int pendingBlock;
    public boolean waitingInput;
    public boolean flagSet;
    public Hashtable labelMap = new Hashtable();
    public short[] shortData;
    public boolean autoStart;

    public ScriptContext(Actor owner) {
        this.owner = owner;
    }

    // ── 变量解析 ─────────────────────────────────────────────────────
    // 参数值 >= 0x100000 时按下标取变量的值：先全局变量，再局部变量
    public final int resolveValue(int index) {
        // An example with three globals: value 0x100004 gives symbolIndex 4, which is not below 3,
        // so it reads localSymbols element 1.
        int value = this.intTable[this.currentBlock][index];
        if(value >= globalIndexBase) {
            int symbolIndex = value - globalIndexBase;
            if(symbolIndex < this.globalSymbols.size()) {
                value = ((Setting)this.globalSymbols.elementAt(symbolIndex)).getValue();
            } else {
                value = ((Setting)this.localSymbols.elementAt(symbolIndex - this.globalSymbols.size())).getValue();
            }
        }
        return value;
    }

    // 按名称在局部变量中查找
    public final Setting findLocalSymbol(String name) {
        for(int i = 0; i < this.localSymbols.size(); ++i) {
            Setting symbol = (Setting)this.localSymbols.elementAt(i);
            if(symbol.name.equals(name)) {
                return symbol;
            }
        }
        return null;
    }

    // 跳到 "main" 标签所在的块，没有该标签则从第 0 块开始
    public final void loadMainBlock() {
        // Labels map names to LabelInfo entries, whose blockIndex names the block to start from.
        LabelInfo label = (LabelInfo)this.labelMap.get("main");
        if(label == null) {
            this.currentBlock = 0;
        } else {
            this.currentBlock = label.blockIndex;
        }
    }

    // ── 字符串读取 ───────────────────────────────────────────────────
    public final String getString(int index) {
        return this.stringTable[this.currentBlock][index];
    }

    public final boolean firstArgSet() {
        // Tests the raw first argument without going through resolveValue, so a symbol reference
        // always counts as set.
        return this.intTable[this.currentBlock][0] != 0;
    }

    // 保存当前局部变量，开始新的一层
    public final void pushScope() {
        // The current local vector is saved on the stack as it is, and a fresh one takes its
        // place.
        this.scopeStack.addElement(this.localSymbols);
        this.localSymbols = new Vector();
    }

    // 清空当前局部变量并恢复上一层
    public final void popScope() {
        // The current locals are cleared before the saved ones return. Popping with an empty stack
        // throws EmptyStackException.
        this.localSymbols.removeAllElements();
        this.localSymbols = (Vector)this.scopeStack.pop();
    }

    // ── 调试字符串 ───────────────────────────────────────────────────
    @Override
    public final String toString() {
        // Lists the raw integer arguments, then the string arguments in quotes, all from the
        // current block only.
        StringBuffer out = new StringBuffer();
        out.append("参数：");

        int i;
        for(i = 0; i < this.intTable[this.currentBlock].length; ++i) {
            out.append(this.intTable[this.currentBlock][i]);
            out.append(" ");
        }

        for(i = 0; i < this.stringTable[this.currentBlock].length; ++i) {
            out.append("\"");
            out.append(this.stringTable[this.currentBlock][i]);
            out.append("\"");
            out.append(" ");
        }

        return out.toString();
    }

}
