package app.scene;

import app.map.GameMap;
import app.scene.event.SceneEvent;
import storage.RecordWriter;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * A cut-scene, started by script command 51 (GameActions.loadScene): it shows its objects on the
 * current map or on a map of its own and runs its events one after the other; when the last one
 * is done it removes its objects and returns to the map. The running script waits until then.
 *
 * File /n97/rpg/scene/NAME.scene, big-endian, UTF = 2-byte length + modified UTF-8:
 *   short id
 *   UTF   map                 "" = the current map; else a map of that name (".map" added),
 *                             whose loading stops the running scripts, the waiting one too
 *   byte  n; n x object       SceneObject: UTF sprite, byte layer (0 back, 1 main, 2 front),
 *                             short x, short y (map pixels), byte animation (looped)
 *   byte  m; m x event        byte type, then for type 0 (talk) SceneTalkEvent:
 *                             short speaker (GameState.recordDefs index), byte face, UTF text
 *                             (it may end in "[n]", n the key that closes the talk; "[var]"
 *                             names only GameState.cache variables);
 *                             for type 1 (battle) SceneBattleEvent: short enemy (stage-info
 *                             index), short tileX, short tileY
 *   byte  0                   SceneTrigger: a count, always 0
 * The smallest file is 00 00 00 00 00 00 00.
 */
public final class SceneData implements SceneView {
    public GameMain canvas;
    public int id;
    public int mode;
    public boolean ownsMap;
    public GameMap map;
    public SceneObject[] objects;
    public SceneObject[] mainObjects;
    public SceneObject[] backObjects;
    public SceneObject[] frontObjects;
    public SceneEvent[] events;
    public SceneTrigger triggers;
    public boolean loaded;
    public int index;

    public SceneData(GameMain canvas) {
        this.canvas = canvas;
    }

    public final void enter() {
    }

    public final void tick() {
        if (this.events != null && this.index < this.events.length) {
            if (this.events[this.index] == null || this.events[this.index].update(this)) {
                this.index++;
            }
            return;
        }
        this.loaded = false;
        if (this.mode == 1) {
            this.map.removeObjects(this.backObjects, 0);
            this.map.removeObjects(this.mainObjects, 1);
            this.map.removeObjects(this.frontObjects, 2);
        }
        this.canvas.setGameState(this.canvas.gameState, -1, true, this.ownsMap, false);
    }

    public final void draw(Graphics g) {
        if (this.ownsMap) {
            this.map.paint(g, true);
        } else {
            this.canvas.gameState.draw(g);
        }
    }

    public final void onPress(int x, int y) {
    }

    public final void onDrag(int x, int y) {
    }

    public final void leave() {
    }

    public final void dispose() {
    }

    public final void saveState(RecordWriter writer) {
    }

    public final void loadState(DataInputStream input) {
    }
}
