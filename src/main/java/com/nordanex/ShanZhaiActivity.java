/*
 * Android activity that hosts a MIDlet. onCreate records the static instance, creates or reuses
 * the shared AndroidSystem and gives it the screen size, goes fullscreen with the screen kept on,
 * and installs a ShanZhaiView. On first creation it loads the MIDlet class named by the midlet
 * string resource. Activity pause and resume reach the MIDlet's display as hideNotify and
 * showNotify. It also sets up a progress dialog and passes the app identifiers and an IAPListener
 * to purchase. The back key asks before quitting, and getInputStream serves assets.
 */
package com.nordanex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.nordanex.achieve.AndroidSystem;
import com.qiyou.jsdbf_MM.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.microedition.midlet.MIDlet;

import mm.sms.purchasesdk.c_2;

public class ShanZhaiActivity extends Activity {
	static AndroidSystem system;
	private boolean needAd=false;

	HashMap midlets=new HashMap();

	private static ShanZhaiActivity instance;

	public ShanZhaiView view;

	/**
	 * Static, so it outlives a recreated activity; initContentView starts a MIDlet only while this
	 * is null.
	 */
	public static MIDlet currMIDlet;
	public static String currMIDletName;
	private Configuration newConfig;

	private Bundle savedInstanceState;

	private static final String APPID = "YOUR_APP_ID";
	private static final String APPKEY = "YOUR_APP_KEY";
	private static final String LEASE_PAYCODE = "0000000000";
	private static final String PAYCODE = "Paycode";
	private static final String PRODUCTNUM = "ProductNUM";
	public static c_2 purchase;
	private ProgressDialog mProgressDialog;
	private int mProductNum;
	private String mPaycode;
	private static final int PRODUCT_NUM = 1;
	public static IAPListener mListener;

	public static ShanZhaiActivity getInstance(){
		return instance;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		System.out.println("onConfigurationChanged()");
		super.onConfigurationChanged(newConfig);
		// Passes the new display size to AndroidSystem after a rotation or resize.
		this.newConfig=newConfig;

		Display d = getWindowManager().getDefaultDisplay();
        system.setScreen(d.getWidth(), d.getHeight());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("onCreate()");
		this.savedInstanceState=savedInstanceState;
		super.onCreate(savedInstanceState);
		ShanZhaiActivity.instance=this;
		// system is static and built once; a recreated activity reuses it and rebinds it to
		// itself.
		if(system==null){
			system=new AndroidSystem();
		}
		system.setActivity(this);
		
		Display d = getWindowManager().getDefaultDisplay();
		// Android requires window features before setContentView, which initContentView calls
		// below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window w = getWindow();
		w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		w.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        system.setScreen(d.getWidth(), d.getHeight());
        
        initContentView();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("请稍候...");
		  // The listener gets this activity and a handler bound to it.
		  IAPHandler handler = new IAPHandler(this);
		  mPaycode = readPaycode();
		  mListener = new IAPListener(this, handler);

		  purchase = c_2.a();
		  // Each purchase call has its own try, so a failure in the first still lets the listener
		  // be set.
		  try {
		   purchase.a(APPID, APPKEY);
		  } catch (Exception e) {
		   e.printStackTrace();
		  }
		  try {
		   purchase.a(this, mListener);
		  } catch (Exception e) {
		   e.printStackTrace();
		  }
	}
	private void initContentView() {
		System.out.println("================initContentView=====================");
		view = new ShanZhaiView(getContext());
		setContentView(view);
		if(currMIDlet == null)
		{
			startApp(getString(R.string.midlet));
		}
		
	}
	   /**
	    * Reads "Paycode" from the private "data" preferences and falls back to LEASE_PAYCODE when
	    * it is absent.
	    */
	   private String readPaycode() {
		    return getSharedPreferences("data", MODE_PRIVATE).getString(
		      "Paycode", LEASE_PAYCODE);
		   }

		   private void showProgressDialog() {
		    if (mProgressDialog == null) {
		     mProgressDialog = new ProgressDialog(this);
		     mProgressDialog.setIndeterminate(true);
		     mProgressDialog.setMessage("请稍候.....");
		    }
		    // Showing only when hidden means repeated calls do not stack dialogs.
		    if (!mProgressDialog.isShowing()) {
		     mProgressDialog.show();
		    }
		   }

		   public void dismissProgressDialog() {
		    if (null != mProgressDialog && mProgressDialog.isShowing()) {
		     mProgressDialog.dismiss();
		    }
		   }
	private void startApp(String name)
	{
		System.out.println("execute:"+ name + ".startApp");
		currMIDletName = name;
		try {
			// Needs a fully qualified class name with a public no-argument constructor. On any
			// failure the trace is printed and currMIDlet keeps its previous value.
			currMIDlet = (MIDlet)Class.forName(currMIDletName).newInstance();
			currMIDlet.getMidletAccess().startApp();
		} catch (Exception e) {e.printStackTrace();}
	}
	@Override
	protected void onDestroy() {
		System.out.println("onDestroy()");
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		System.out.println("onPause()");
		// The MIDlet display is hidden before the activity itself pauses.
		currMIDlet.getMidletAccess().getDisplayAccess().hideNotify();
		super.onPause();
	}
	@Override
	protected void onResume() {
		System.out.println("onResume()");
		currMIDlet.getMidletAccess().getDisplayAccess().showNotify();
		super.onResume();
	}
	@Override
	protected void onRestart() {
		System.out.println("onRestart()");
		super.onRestart();
	}
	@Override
	protected void onStop() {
		System.out.println("onStop()");
		super.onStop();
	}
	
	public void exit(){
		finish();
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back shows a confirm dialog and returns true to consume the key. "是" ends the activity
		// and the process, and "否" just closes the dialog. Other keys go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			AlertDialog dialog = new AlertDialog.Builder(ShanZhaiActivity.this).create();
			dialog.setTitle("确认");
			dialog.setMessage("确认退出 \""+getString(R.string.app_name)+"\"吗？");
			dialog.setButton("是", new OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					finish();
					System.exit(0);
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
			dialog.setButton2("否", new OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
				}
			});
			dialog.show();
			
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);;
		}
		return result;
	}
	
	public Context getContext(){
		return getBaseContext();
	}
	
	public InputStream getInputStream(String path){
		// Asset paths are relative, so "/img/a.png" becomes "img/a.png".
		if(path.startsWith("/")){
			path=path.substring(1);
		}
		InputStream ins;
		try {
			ins = getAssets().open(path);
		} catch (IOException e) {
			byte[]buff=new byte[0];
			System.out.println("err open file: "+path);
			e.printStackTrace();
			// On failure callers get an empty stream of zero bytes instead of an exception.
			ins=new ByteArrayInputStream(buff);
		}
		return ins;
	}
	
	// 访问系统服务
	public NotificationManager getNotificationManager(){
		return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}
	public AudioManager getAudioManager(){
		return (AudioManager) getSystemService(AUDIO_SERVICE);
	}
	public TelephonyManager getTelephonyManager(){
		return (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	}
}
