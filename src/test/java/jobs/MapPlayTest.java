/*
 * Starts on the first map while it is still loading, waits until it is ready, then checks the
 * hero's start spot and the HUD drawing. It then walks both ways with the camera following, and
 * jumps straight up, right and left. jump holds a pad, polls until hero.y drops below 304 (the
 * ground line asserted at the start), then releases. Each jump is followed by a wait for landing.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.map.GameMap;
import app.scene.GameMain;
import app.scene.GameState;
import battle.Hero;
import com.nordanex.J2meTestRunner;
import com.nordanex.Play;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J8: behind the activation, the loading page, then the first map with its hero, HUD, moves and camera. */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class MapPlayTest {
    /** Holds a jump pad until the hero leaves the ground, at most a second; true if he did. */
    static boolean jump(Play p, String pad, Hero hero) throws Exception {
        p.steps("press " + pad);
        // Polls up to 50 times at 20 ms each. A y below 304 means the hero is above the ground
        // line, since y grows downward.
        boolean up = ToFirstMap.until(p, 50, () -> hero.y < 304, "wait 20");
        p.steps("release " + pad);
        return up;
    }

    @Test
    public void loadingPageThenHeroMovesAndCameraFollows() throws Exception {
        Play p = ToFirstMap.start("MapPlayTest");
        try {
            GameMain game = GameMain.instance;
            GameMap map = game.gameState.currentMap;
            assertEquals(game.gameState, game.currentState);
            assertEquals("xialuojifeidian.map", map.mapName);
            assertTrue("loading page", GameMain.saveProgress < 100);
            ToFirstMap.ready(p);
            Hero hero = GameState.hero;
            assertEquals(48, hero.x);
            assertEquals(304, hero.y);
            assertEquals(0, map.scrollX);
            // the HUD: the attack pad is drawn where its touch zone is
            p.steps("shot MapPlayTest");
            BufferedImage shot = ImageIO.read(new File("target/play/MapPlayTest.png"));
            // Compares the attack pad's pixel with one at the same height mid-screen. Different
            // colours show something is drawn where the pad's touch zone is.
            assertTrue(shot.getRGB(600, 340) != shot.getRGB(320, 340));

            p.steps("press 160 320", "wait 300");
            assertEquals(1, hero.state);
            // Pressing at x 160 gives state 1 and facing 3. Facing 2 appears once he walks back
            // left.
            assertEquals(3, hero.facing);
            ToFirstMap.walkTo(p, 400);
            p.steps("wait 200");
            assertTrue("camera follows", map.scrollX > 0);
            int scroll = map.scrollX;

            ToFirstMap.walkTo(p, 360);
            assertEquals(2, hero.facing);
            p.steps("wait 200");
            assertTrue(map.scrollX < scroll);

            assertTrue("jump", jump(p, "98 257", hero));
            // Waits for y 304 and state 0, so the next jump measures x from a standing hero.
            ToFirstMap.until(p, 40, () -> hero.y == 304 && hero.state == 0, "wait 50");
            int x = hero.x;
            assertTrue("jump right", jump(p, "162 257", hero) && hero.x > x && hero.facing == 3);
            ToFirstMap.until(p, 40, () -> hero.y == 304 && hero.state == 0, "wait 50");
            x = hero.x;
            assertTrue("jump left", jump(p, "34 257", hero) && hero.x < x && hero.facing == 2);
            ToFirstMap.until(p, 40, () -> hero.y == 304, "wait 50");
            assertEquals(304, hero.y);
        } finally {
            p.stop();
        }
    }
}
