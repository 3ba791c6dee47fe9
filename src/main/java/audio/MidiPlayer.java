/*
 * Wraps one MIDI Player loaded from the sound folder, and picks the background track for a scene.
 * selectTrack builds its player through the private constructor, whose loop behaviour follows the
 * static looping flag set by enableLooping; the public constructor takes an explicit loop count
 * instead. On success both leave the player prefetched, so resume can start it, pause stops it
 * back to PREFETCHED, and release closes it for good.
 */
package audio;

import app.scene.GameMain;
import app.scene.GameState;
import app.scene.SceneView;
import app.util.ErrorLog;
import app.util.RandomUtil;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MidiPlayer {
    private Player player;
    private static boolean looping = false;

    /**
     * A null name leaves player null, which pause, resume and release all treat as nothing to do.
     * Loop count -1 repeats forever; the count is fixed at creation, so enableLooping only affects
     * players built afterwards.
     */
    private MidiPlayer(String trackName) {
        if (trackName != null) {
            DataInputStream stream = RandomUtil
                .openStream("/n97/rpg/sound/" + trackName + ".mid");
            try {
                player = Manager.createPlayer(stream, "audio/midi");
                player.realize();
                player.prefetch();
                if (looping) player.setLoopCount(-1);
                else player.setLoopCount(1);
            } catch (Exception e) {
                // If realize or prefetch fails, the player stays UNREALIZED or REALIZED, so resume
                // will never start it.
                ErrorLog.log(e);
            }
        }
    }
    public MidiPlayer(String trackName, int loopCount) {
        String path = "/n97/rpg/sound/" + trackName + ".mid";
        InputStream in = RandomUtil.openStream(path);
        try {
        	player = Manager.createPlayer(in,"audio/midi");
            player.realize();
            player.prefetch();
            player.setLoopCount(loopCount);
        }catch (Exception e) {
            ErrorLog.log(e);
        }
    }

    /**
     * Returns null and leaves GameState.currentSound unchanged for any scene not listed; for
     * example the shop scene on a map whose mapType is 14 gets the boss track.
     */
    public static MidiPlayer selectTrack(GameMain game, SceneView scene) {
        MidiPlayer bgm = null;
        System.out.println("  88888888888888 ");
        if (scene.equals(game.mainMenuState)) {
        	bgm = new MidiPlayer("0");
        	GameState.currentSound = "0.mid"; 
        }
        else if (scene.equals(game.gameState)
              || scene.equals(game.gameMenuState)
              || scene.equals(game.shopState)
              || scene.equals(game.loadingState)
              || scene.equals(game.worldMapState)
              || scene.equals(game.openingState)) {
            if (game.gameState.currentMap.mapType == 46
             || game.gameState.currentMap.mapType == 14
             || game.gameState.currentMap.mapType == 38
             || game.gameState.currentMap.mapType == 22
             || game.gameState.currentMap.mapType == 30) {
            	bgm = new MidiPlayer("boss");
            	GameState.currentSound = "boss.mid"; 
            } 
            else {
            	bgm = new MidiPlayer("zhandou");
            	GameState.currentSound = "zhandou.mid"; 
            }
        }
        
        return bgm;
    }

    public static void enableLooping() {
        looping = true;
    }

    public final void pause() {
        // stop() returns the player to PREFETCHED, which is the state resume looks for.
        if (player != null && player.getState() == Player.STARTED) {
            try { player.stop();  }
            catch (MediaException e) {
                ErrorLog.log(e);
            }
        }
    }

    public final void resume() {
        // PREFETCHED is the state left by prefetch() or by pause.
        if (player != null && player.getState() == Player.PREFETCHED) {
            try { player.start(); }
            catch (MediaException e) {
                ErrorLog.log(e);
            }
        }
    }

    public final void release() {
        if (player != null) {
            // Nulling the field makes later pause, resume and release calls no-ops.
            player.close();
            player = null;
        }
    }
}
