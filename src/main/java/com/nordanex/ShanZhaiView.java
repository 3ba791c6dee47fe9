/*
 * SurfaceView that shows the game. repaint locks the surface canvas, clears it black, and paint
 * draws AndroidSystem's buffer bitmap from its game rect to its screen rect, shifted by offx and
 * offy, with bitmap filtering on. Touches go to AndroidSystem.checkPointEvent. The key constants
 * use MIDP values, with the number keys as the ASCII codes of '0' to '9'.
 */
package com.nordanex;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.nordanex.achieve.AndroidSystem;
import com.nordanex.tool.multipoint.WrapMotionEvent;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.lcdui.Graphics;

public class ShanZhaiView extends SurfaceView implements SurfaceHolder.Callback{
	public String vender="market://search?q=pub:samplepublisher";
    
    public 	static final int KEY_UP=-1;
    public 	static final int KEY_DOWN=-2;

    public 	static final int KEY_LEFT=-3;
    public 	static final int KEY_RIGHT=-4;

    public 	static final int KEY_FIRE=-5;
    public 	static final int KEY_STAR=42;
    public 	static final int KEY_POUND=35;

    public 	static final int KEY_CMDLEFT=-6;
    public 	static final int KEY_CMDRIGHT=-7;

	public 	static final int KEY_NUM0=48;
	public 	static final int KEY_NUM1=49;
	public 	static final int KEY_NUM2=50;
	public 	static final int KEY_NUM3=51;
	public 	static final int KEY_NUM4=52;
	public 	static final int KEY_NUM5=53;
	public 	static final int KEY_NUM6=54;
	public 	static final int KEY_NUM7=55;
	public 	static final int KEY_NUM8=56;
	public 	static final int KEY_NUM9=57;

	public Paint mPaint = new Paint();
	
	/**
	 * Lists 18 key codes in a fixed order.
	 */
	public int[] reflectOrder = new int[] {KEY_UP, KEY_DOWN, KEY_LEFT,
			KEY_RIGHT, KEY_NUM1, KEY_NUM3, KEY_NUM7, KEY_NUM9, KEY_NUM0,
			KEY_FIRE, KEY_STAR, KEY_POUND,KEY_CMDLEFT,KEY_CMDRIGHT,
			KEY_NUM2,KEY_NUM4,KEY_NUM6,KEY_NUM8};
	
	/**
	 * Read once at construction; the activity creates its AndroidSystem before initContentView
	 * builds this view.
	 */
	public AndroidSystem system=AndroidSystem.instance;
	public SurfaceHolder mHolder;
	public List mApps;
	public Graphics g;
	public ShanZhaiView(Context context) {
		super(context);
		mHolder = getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
		// g starts on a canvas locked here; repaint later points g.canvas at each newly locked
		// canvas.
		g = new Graphics(mHolder.lockCanvas());
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = ShanZhaiActivity.getInstance().getPackageManager();
        // Lists the device's launcher activities.
        mApps = pm.queryIntentActivities(mainIntent, 0);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public void onJoyStickTouchEvent(MotionEvent evt) {
			WrapMotionEvent we = WrapMotionEvent.wrap(evt);
			we.getAction();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		system.checkPointEvent(event);
		// Returning true consumes every touch, so the view keeps receiving the rest of each
		// gesture.
		return true;
	}
	public void draw(Context context, GL10 gl) {
	}
	
	public void paint(javax.microedition.lcdui.Graphics g){
		// A filter with clear mask 0 only adds anti-aliasing and bitmap filtering for the scaled
		// draw.
		g.canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			// The shift is undone afterwards, so the canvas is left untranslated; for example,
			// offx 40 moves the image 40 px right.
			g.canvas.translate(system.offx, system.offy);
			g.canvas.drawBitmap(system.buff.bitmap, system.game, system.screen, g.fillPaint);
			g.canvas.translate(-system.offx, -system.offy);
	}
	
	public void repaint(){
		// lockCanvas gives null while the surface is not ready; that frame is then skipped with a
		// message. The black fill clears anything left outside the game image before it is posted.
		Canvas cl=mHolder.lockCanvas();
		if (cl != null) {
			g.canvas=cl;
			g.setColor(0);
			g.fillRect(0, 0, AndroidSystem.SCREEN_WIDTH, AndroidSystem.SCREEN_HEIGHT);
			paint(g);
			mHolder.unlockCanvasAndPost(cl);
			cl=null;
		} else {
			System.out.println(cl+" canvas paint error!");
		}
	}
}
