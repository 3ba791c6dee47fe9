package com.nordanex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.scene.Config;
import cat.platform.j2me.MyGameCanvas;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: launches ShanZhaiActivity the way a phone does and plays a steps file, one step a line
 * (tap X Y, press X Y, move X Y, release X Y, key CODE, back, pause, resume, wait MS, shot NAME).
 * Left out of the plain test run; run it with
 * mvn -q test -Dtest=Play -Dsteps=FILE
 * The game's own output (and what it prints after the run) goes to target/play/log.txt, screenshots to target/play/NAME.png.
 */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class Play {
    private final PrintStream out = System.out;
    public ActivityController<ShanZhaiActivity> app;
    public boolean exited;

    @Test
    public void play() throws Exception {
        start("log");
        try {
            BufferedReader in = new BufferedReader(new FileReader(System.getProperty("steps", "play.txt")));
            for (String line; (line = in.readLine()) != null && !exited; ) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) continue;
                out.println("> " + line);
                step(line.split("\\s+"));
            }
            out.println(exited ? "the app exited" : "done");
        } finally {
            stop();
        }
    }

    /** Launches the app; the game's output goes to target/play/LOG.txt. Tests start the app here too. */
    public void start(String log) throws Exception {
        File dir = new File("target/play");
        dir.mkdirs();
        PrintStream ps = new PrintStream(new FileOutputStream(new File(dir, log + ".txt")), true, "UTF-8");
        System.setOut(ps);
        System.setErr(ps);
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {
            }

            public void checkExit(int status) {
                // the test JVM's own exit passes even when a failed test left this in place
                for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
                    if (e.getClassName().startsWith("org.apache.maven.surefire.")) return;
                }
                exited = true;
                throw new SecurityException("exit " + status);
            }
        });
        app = Robolectric.buildActivity(ShanZhaiActivity.class).setup();
        out.println("started " + ShanZhaiActivity.currMIDletName);
    }

    public void stop() {
        System.setSecurityManager(null);
    }

    /** Plays steps, each a line of a steps file. */
    public void steps(String... lines) throws Exception {
        for (int i = 0; i < lines.length && !exited; i++) {
            step(lines[i].split("\\s+"));
        }
    }

    private void step(String[] s) throws Exception {
        String op = s[0];
        if (op.equals("tap")) {
            touch(MotionEvent.ACTION_DOWN, s);
            wait(150);
            touch(MotionEvent.ACTION_UP, s);
        } else if (op.equals("press")) {
            touch(MotionEvent.ACTION_DOWN, s);
        } else if (op.equals("move")) {
            touch(MotionEvent.ACTION_MOVE, s);
        } else if (op.equals("release")) {
            touch(MotionEvent.ACTION_UP, s);
        } else if (op.equals("key") || op.equals("back")) {
            int code = op.equals("back") ? KeyEvent.KEYCODE_BACK : Integer.parseInt(s[1]);
            key(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            key(new KeyEvent(KeyEvent.ACTION_UP, code));
        } else if (op.equals("pause")) {
            app.pause();
        } else if (op.equals("resume")) {
            app.resume();
        } else if (op.equals("wait")) {
            wait(Integer.parseInt(s[1]));
        } else if (op.equals("shot")) {
            shot(s[1]);
        } else {
            out.println("  unknown step");
        }
        idle();
    }

    private void touch(int action, String[] s) {
        long t = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(t, t, action, Float.parseFloat(s[1]), Float.parseFloat(s[2]), 0);
        app.get().view.onTouchEvent(ev);
        ev.recycle();
    }

    /** A key goes to the window in front: a dialog when one shows, else the activity. */
    private void key(KeyEvent ev) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            d.dispatchKeyEvent(ev);
        } else {
            app.get().dispatchKeyEvent(ev);
        }
    }

    /** Lets the game run until the condition holds, at most maxMs as wait counts it; tells whether it held. */
    public boolean waitFor(java.util.function.BooleanSupplier condition, int maxMs) throws InterruptedException {
        long end = System.currentTimeMillis() + maxMs;
        long frames = MyGameCanvas.cycles + 1000L * maxMs / Config.frameTime;
        while (!condition.getAsBoolean()) {
            if (exited || over(end, frames, maxMs)) return false;
            sleep(end);
        }
        return true;
    }

    /**
     * Lets ms pass, and as many game frames as take ms at full speed (a frame adds 1000 to
     * MyGameCanvas.cycles), so that a loaded machine plays the same steps; ten times ms more at most.
     */
    private void wait(int ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        long frames = MyGameCanvas.cycles + 1000L * ms / Config.frameTime;
        while (!exited && !over(end, frames, ms)) {
            sleep(end);
        }
    }

    private static boolean over(long end, long frames, int ms) {
        long now = System.currentTimeMillis();
        return now >= end && (MyGameCanvas.cycles >= frames || now >= end + 10L * ms);
    }

    private void sleep(long end) throws InterruptedException {
        long left = end - System.currentTimeMillis();
        Thread.sleep(left > 0 ? Math.min(20, left) : 20);
        idle();
    }

    private void idle() {
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException e) {
            exited = true;
        }
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && d != shown) {
            out.println("  dialog: " + shadowOf(d).getTitle() + " " + shadowOf((android.app.AlertDialog) d).getMessage());
        }
        shown = d != null && d.isShowing() ? d : null;
    }

    private Dialog shown;

    private void shot(String name) throws Exception {
        Bitmap copy;
        Object lock = getLock();
        synchronized (lock) {
            copy = ShanZhaiActivity.system.buff.bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        File f = new File("target/play", name + ".png");
        FileOutputStream fo = new FileOutputStream(f);
        copy.compress(Bitmap.CompressFormat.PNG, 100, fo);
        fo.close();
        out.println("  wrote " + f);
    }

    private static Object getLock() throws Exception {
        java.lang.reflect.Field f = javax.microedition.lcdui.Display.class.getDeclaredField("LOCK");
        f.setAccessible(true);
        return f.get(null);
    }
}
