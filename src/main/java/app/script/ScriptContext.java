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
    public int currentBlock;
    public int pendingBlock;
    public boolean waitingInput;
    public boolean flagSet;
    public Hashtable labelMap = new Hashtable();
    public short[] shortData;
    public boolean autoStart;

    public ScriptContext(Actor var1) {
        this.owner = var1;
    }

    // ── 变量解析 ─────────────────────────────────────────────────────
    // 参数值 >= 0x100000 时按下标取变量的值：先全局变量，再局部变量
    public final int resolveValue(int var1) {
        // The raw value comes from the current block's argument table.
        int var2 = this.intTable[this.currentBlock][var1];
        if(var2 >= globalIndexBase) {
            int var3 = var2 - globalIndexBase;
            if(var3 < this.globalSymbols.size()) {
                var2 = ((Setting)this.globalSymbols.elementAt(var3)).getValue();
            } else {
                // Indexes past the globals continue into the locals. With 3 globals, 0x100004
                // gives index 4, which is local 1.
                var2 = ((Setting)this.localSymbols.elementAt(var3 - this.globalSymbols.size())).getValue();
            }
        }
        return var2;
    }

    // 按名称在局部变量中查找
    public final Setting findLocalSymbol(String var1) {
        for(int var2 = 0; var2 < this.localSymbols.size(); ++var2) {
            Setting var3 = (Setting)this.localSymbols.elementAt(var2);
            if(var3.name.equals(var1)) {
                return var3;
            }
        }
        return null;
    }

    // 跳到 "main" 标签所在的块，没有该标签则从第 0 块开始
    public final void loadMainBlock() {
        LabelInfo var1 = (LabelInfo)this.labelMap.get("main");
        if(var1 == null) {
            this.currentBlock = 0;
        } else {
            this.currentBlock = var1.blockIndex;
        }
    }

    // ── 字符串读取 ───────────────────────────────────────────────────
    public final String getString(int var1) {
        return this.stringTable[this.currentBlock][var1];
    }

    /**
     * Reads the raw first argument without resolving it through resolveValue.
     */
    public final boolean firstArgSet() {
        return this.intTable[this.currentBlock][0] != 0;
    }

    // 保存当前局部变量，开始新的一层
    public final void pushScope() {
        this.scopeStack.addElement(this.localSymbols);
        this.localSymbols = new Vector();
    }

    // 清空当前局部变量并恢复上一层
    public final void popScope() {
        // The popped vector is emptied in place, so anything still referring to it sees no
        // variables. Popping with an empty stack throws.
        this.localSymbols.removeAllElements();
        this.localSymbols = (Vector)this.scopeStack.pop();
    }

    // ── 调试字符串 ───────────────────────────────────────────────────
    @Override
    public final String toString() {
        StringBuffer var1 = new StringBuffer();
        var1.append("参数：");

        int var2;
        for(var2 = 0; var2 < this.intTable[this.currentBlock].length; ++var2) {
            var1.append(this.intTable[this.currentBlock][var2]);
            var1.append(" ");
        }

        for(var2 = 0; var2 < this.stringTable[this.currentBlock].length; ++var2) {
            var1.append("\"");
            var1.append(this.stringTable[this.currentBlock][var2]);
            var1.append("\"");
            var1.append(" ");
        }

        return var1.toString();
    }

}
