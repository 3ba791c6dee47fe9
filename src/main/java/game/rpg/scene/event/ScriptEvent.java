/*
 * Links a script name and an actor to a trigger rule. checkTrigger tests that rule against the
 * map's main hero and, on a match, loads the script with npc and enabled and runs it through
 * ScriptRunner. Types 1 and 4 then remove the event from the map's eventList, while types 0, 2 and
 * 3 stay registered and can fire again. A true result means a script ran, except for type 1, which
 * runs and returns false.
 */
package game.rpg.scene.event;

import app.scene.GameState;
import app.script.ScriptRunner;
import app.ui.MapManager;
import app.sprite2.Actor;
import app.map.GameMap;
import app.util.Area;

public final class ScriptEvent {
    public Actor npc;
    public String scriptName;
    public boolean oneShot;
    public int triggerType;
    public Area area;
    /**
     * Passed unchanged to ScriptRunner.load on each run.
     */
    boolean enabled;

    public ScriptEvent(boolean isOneShot, Actor actor) {
        oneShot = isOneShot;
        npc = actor;
    }

    public final void setEnabled(boolean flag) {
        enabled = flag;
    }

    public final boolean checkTrigger(MapManager map) {
        Actor hero = map.getMainHero();
        GameMap gm = map.currentMap;
        // Type 1 runs on the first check with no condition and then removes itself.
        if (triggerType == 1) {
            ScriptRunner.run(ScriptRunner.load(scriptName, npc, 
                                                 enabled));
            removeFrom(gm);
        } else if (triggerType == 0 && hero.tileChanged) {
            if (area.contains(hero.x, hero.y)) {
                ScriptRunner.run(ScriptRunner.load(scriptName, npc, 
                                                     enabled));
                return true;
            }
        } else if (triggerType == 4) {
            // Type 4 ignores tile changes and fires as soon as the hero is inside area, then
            // removes itself.
            if (area.contains(hero.x, hero.y)) {
                ScriptRunner.run(ScriptRunner.load(scriptName, npc, 
                                                     enabled));
                removeFrom(gm);
                return true;
            }
        } else if (triggerType == 2) {
            // Type 2 requires a visible npc that is not the hero himself. The npc is turned using
            // the hero's facing index, and resetKeys prevents the same press from firing again.
            if (!npc.isVisible() || hero.equals(npc))
                return false;
            if (hero.isApproaching(npc) && 
                  GameState.isFireHeld()) {
                npc.turnTo(hero.getFacingIndex());
                ScriptRunner.run(ScriptRunner.load(scriptName, npc, 
                                                     enabled));
                GameState.resetKeys();
                return true;
            }
        } else if (triggerType == 3) {
            if (hero.getFacing() != 1 && hero.getFacing() != 0 && 
                  hero.getFacing() != 2) {
                hero.getFacing();
            }
            // Type 3 converts the area's pixel corner to tile coordinates and fires when the hero
            // faces that tile while fire is held.
            if (hero.isFacing(area.x / GameMap.TILE_SIZE, 
                              area.y / GameMap.TILE_SIZE) && 
                  GameState.isFireHeld()) {
                ScriptRunner.run(ScriptRunner.load(scriptName, npc, 
                                                     enabled));
                return true;
            }
        }
        return false;
    }

    @Override
    public final String toString() {
        return "event[script=" + scriptName + " npc=" + npc.spriteId + " rect=" + 
               area + " stype=" + triggerType + "]";
    }

    /**
     * Removes this event from the map's event list while holding this event's lock.
     */
    private synchronized void removeFrom(GameMap gm) {
        gm.eventList.removeElement(this);
    }
}
