/*
 * Holds the GameMain passed to its constructor and implements BattleTables and ScriptCallback,
 * adding no methods.
 */
package battle;

import app.battle.BattleTables;
import app.scene.GameMain;
import app.script.ScriptCallback;

public final class ActorRef implements BattleTables, ScriptCallback {
   private GameMain target;

   public ActorRef(GameMain game) {
      this.target = game;
   }
}
