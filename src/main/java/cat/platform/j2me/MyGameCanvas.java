/*
 * Hosts the engine on an LCDUI canvas. A thread runs run(), and each pass sets the double-tap
 * flags from the TimeLeft and TimeRight timestamp pairs, calls engine.onUpdate, paints
 * synchronously, then sleeps for whatever is left of Config.frameTime. Key and pointer callbacks
 * go to the engine unless the canvas is paused. hideNotify sets the pause flag and resets the hero
 * and keys. While paused, paint shows a black resume screen, and the next press, release or drag
 * only clears the pause.
 */
package cat.platform.j2me;

import app.scene.Config;
import app.scene.GameHost;
import app.scene.GameMain;
import app.scene.GameState;
import app.scene.Screen;
import battle.Hero;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class MyGameCanvas extends Canvas
    implements GameHost,Runnable{

    public Screen engine;
    private boolean pause;

    public MyGameCanvas(){
        this.setFullScreenMode(true);
    }

    public MyGameCanvas(Screen current) {
        setEngine(current);
    }

    public void setEngine(Screen s){
        engine=s;
    }

//////////////////////////////////////////////
// for keys
//////////////////////////////////////////////

    public static boolean isJumpLong = false;
    /**
     * Two timestamps; each loop pass sets ReleaLeft when they differ by 1 to 499 ms. TimeRight and
     * ReleaRight work the same way.
     */
    public static long[] TimeLeft=new long[2];
    public static boolean ReleaLeft=false;
    public int TimeLeftcount=0;
    public int TimeRightcount=0;

    public static long[] TimeRight=new long[2];
    public static boolean ReleaRight=false;
    /**
     * While paused, a press calls engine.onHide and clears pause without passing the key on.
     * Otherwise the key is passed on, and -1 or keys 1, 2 or 3 set isJumpLong until the matching
     * release.
     */
    protected void keyPressed(int keyCode) {

        if(pause){
            engine.onHide();
            pause=false;
            return;
        }
        else{
            engine.onKeyPressed(keyCode);
            if(keyCode == -1 || keyCode == KEY_NUM1 || keyCode == KEY_NUM3 || keyCode == KEY_NUM2){
                isJumpLong = true;
            }

        }
    }
    protected void keyReleased(int keyCode) {
        if(pause){
            pause=false;
            return;
        }
        else{
            engine.onKeyReleased(keyCode);

            // The engine sees the release before the hero flags change: -3, -4, 4 or 6 clear
            // hurtFlag.
            if(Hero.hurtFlag && (keyCode == -3 || keyCode == -4 || keyCode == KEY_NUM4 || keyCode == KEY_NUM6)){
                Hero.hurtFlag = false;
            }
            // While stunned, releasing -1, -2, 8 or 2 ends the stun and leaves isJumpLong set,
            // even for -1 or 2; isJumpLong is cleared only when the hero is not stunned.
            if(Hero.stunned){
                if(keyCode == -1 || keyCode == -2 || keyCode == KEY_NUM8 || keyCode == KEY_NUM2){
                    Hero.stunned = false;
                }
            } else if(keyCode == -1 || keyCode == KEY_NUM1 || keyCode == KEY_NUM3 || keyCode == KEY_NUM2){
                isJumpLong = false;
            }

        }
    }

    public static Graphics s_g;

    public void paint(Graphics g) {
        // Keeps the latest paint Graphics in a static field.
        s_g=g;
        if(pause){
            g.setColor(0);
            g.fillRect(0, 0, GameState.designWidth, GameState.designHeight);
            g.setColor(0XffFFff);
            // Text is anchored at half the design size, for example (120,160) on a 240x320 design.
            g.drawString("点击屏幕继续", GameState.designWidth>>1, GameState.designHeight>>1, Graphics.BASELINE|Graphics.HCENTER);
        }
        else{
            engine.paint(g);
        }
    }

    //////////////////////////////////////////////
    // for pointers
    //////////////////////////////////////////////
    protected void pointerDragged(int x, int y) {
        if(pause){
            engine.onHide();
            pause=false;
            return;
        }
        else
            engine.onPointerDragged(x, y);
    }

    protected void pointerPressed(int x, int y) {
        if(pause){
            engine.onHide();
            pause=false;
            return;
        }
        else
            engine.onPointerPressed(x, y);
    }

    protected void pointerReleased(int x, int y) {
        engine.onDestroy();
        // Ends the current key, GameState.currentKey, as if it were released, so lifting a finger
        // releases what the touch held down.
        keyReleased(GameState.currentKey);
    }



    /**
     * Runs when the platform hides the canvas and from MainLet.pauseApp. In the game state, the
     * hero gets state 0 if its tile type is 1 and 15 otherwise. Keys are reset so none stays held
     * across the pause.
     */
    protected void hideNotify() {
        super.hideNotify();
        engine.onShow();
        pause=true;
        if(GameMain.instance.currentState.equals(GameMain.instance.gameState)){
            if(GameMain.instance.gameState.currentMap.tileTypes[GameState.hero.tileY][GameState.hero.tileX] == 1){
                GameState.hero.setState(0);
            } else {
                GameState.hero.setState(15);
            }
        }
        GameState.resetKeys();
    }

    protected void showNotify() {
        super.showNotify();
    }

    //////////////////////////////////////////////
    // for game loop
    //////////////////////////////////////////////
    public static boolean exitApp;
    public static long cfps,tfps;
    public static  long cycles = 0;
    public static int RiseNum=0;
    public void run() {
        // Both times are taken one millisecond in the past, so the tfps and cfps divisors are at
        // least 1 and never zero.
        long	lastTime= System.currentTimeMillis() -1;

        while(!exitApp){
            // Adds 1000 per frame, so tfps is average frames per second since the start; for
            // example, 300 frames in 10000 ms gives 30.
            cycles += 1000;
            long currentTime= System.currentTimeMillis() -1;
            if (Math.abs(TimeLeft[1]-TimeLeft[0])<500 && Math.abs(TimeLeft[1]-TimeLeft[0])>0)
            {
                ReleaLeft=true;
            }
            else
            {
                ReleaLeft=false;
            }


            if (Math.abs(TimeRight[1]-TimeRight[0])<500 && Math.abs(TimeRight[1]-TimeRight[0])>0)
            {
                ReleaRight=true;
            }
            else
            {
                ReleaRight=false;
            }

            engine.onUpdate();

            repaint();
            // Blocks until paint finishes, so update and paint never overlap and the frame time
            // includes drawing.
            serviceRepaints();


            long dtime= System.currentTimeMillis() -currentTime;
            // If the frame used at least frameTime, only yield. Otherwise sleep the rest; for
            // example, a frameTime of 50 with 30 ms used sleeps 20.
            if(dtime>=Config.frameTime){
                Thread.yield();
            }
            else{
                try {
                    Thread.sleep(Config.frameTime-dtime);
                } catch (InterruptedException e) {}
            }

            tfps= cycles / (System.currentTimeMillis() - lastTime);
            // Rate of this frame alone; for example, 50 ms gives 20.
            cfps= 1000/ (System.currentTimeMillis() - currentTime);

        }

        // The loop ends only once exit() sets the static exitApp flag.
        MainLet.quitApp();
    }

    public void exit() {
        exitApp=true;
    }

}
