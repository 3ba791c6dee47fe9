/*
 * A named integer whose reads and writes are redirected to game-wide state when its name matches
 * an entry of GameStrings.variableKeys; otherwise it simply holds its own value.
 */
package game.settings;

import app.scene.GameState;
import app.script.GameStrings;

public final class Setting implements RefCounted {
    public String name;
    int value;

    public Setting(String name, int value) {
        this.name = name;
        this.value = value;
    }

    /**
     * The position of the name in variableKeys selects the source: 0 and 1 read live GameState
     * fields, 3 always reads 0, 4 to 13 read statusBonus[index - 4] (so index 7 gives
     * statusBonus[3]), and anything else, including index 2 or no match, returns the stored value.
     */
    public final int getValue() {
        String key = this.name;
        for (int index = 0; index < GameStrings.variableKeys.length; index++) {
            if (key.equals(GameStrings.variableKeys[index])) {
                switch (index) {
                    case 0:
                        return GameState.comboCount;
                    case 1:
                        return GameState.lastScore;
                    case 3:
                        return 0;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        return GameState.statusBonus[index - 4];
                    default:
                        break;
                }
            }
        }

        return this.value;
    }

    @Override
    public final void setValue(int newValue) {
        this.value = newValue;
        String key = this.name;
        for (int index = 0; index < GameStrings.variableKeys.length; index++) {
            if (key.equals(GameStrings.variableKeys[index])) {
                switch (index) {
                    case 0:
                    default:
                        break;
                    case 1:
                        GameState.lastScore = newValue;
                }
            }
        }
    }

    @Override
    public final String toString() {
        return String.valueOf(this.name) + " " + value;
    }
}
