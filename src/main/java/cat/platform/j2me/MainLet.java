/*
 * Boots the game as a MIDlet: the constructor builds the canvas and the GameMain engine, links
 * each to the other, starts the canvas loop thread and shows the canvas. The static instance lets
 * other code reach the display and quit.
 */
package cat.platform.j2me;

import app.scene.GameHost;
import app.scene.GameMain;
import app.scene.Screen;
import app.util.ErrorLog;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class MainLet extends MIDlet{

    public static MainLet instance;
    public MyGameCanvas canvas;
    public GameHost platform;
    public Screen engine;

    public Display display;

    public MainLet() {
        try{
            // Set first, so getDisplay and quitApp work as soon as construction starts.
            MainLet.instance =this;

            canvas=new MyGameCanvas();
            this.platform=canvas;

            engine=new GameMain();
            canvas.setEngine(engine);
            engine.setHost(canvas);

            new Thread(canvas).start();

            display = Display.getDisplay(this);
            display.setCurrent(canvas);

        }catch (Exception e) {
            ErrorLog.log(e);
        }
    }

    public static Display getDisplay(){
        return instance.display;
    }

    public static void quitApp(){
        // quitApp clears instance afterwards, so getDisplay must not be called after quitApp.
        MainLet.instance.notifyDestroyed();
        MainLet.instance=null;
    }

    @Override
    protected final void destroyApp(boolean unc) {
    }

    @Override
    protected final void pauseApp() {
        // Pausing reuses the canvas's hide handling, which pauses the game and resets keys.
        canvas.hideNotify();
    }

    @Override
    protected final void startApp() {
    }

}
