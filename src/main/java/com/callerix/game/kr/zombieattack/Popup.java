/*
 * Shows an incoming GCM message as a dialog that can't be cancelled and as a status-bar
 * notification, turning the screen on and showing over the lock screen. onCreate copies the
 * intent's "msg" extra into the static GCM_msg. msgChack then splits that text into the shown
 * message and an optional URL. Dialog and noti both read the msg, url and urlTrue fields that
 * msgChack sets, so msgChack must run before them.
 */
package com.callerix.game.kr.zombieattack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.WindowManager;

/**
 * Dialog shown for a GCM message: the intent's "msg" extra, or GCM_msg when the intent has none.
 */
public class Popup extends Activity{

/**
 * Marker inside the message text; whatever follows it is treated as a URL to open.
 */
private final String chkmsg = "thisisurl";
private String msg;
private String url;
private boolean urlTrue;
private static final int NOTI_ID = 1;
/**
 * Static so GCMIntentService can store the text before this activity exists; when the launching
 * intent has no "msg" extra, the last stored value is shown.
 */
public static String GCM_msg = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
							 WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);	

		if (getIntent().hasExtra("msg"))
			GCM_msg = getIntent().getStringExtra("msg");
		msgChack();
		Dialog();
		noti();	
    }
		
	public void msgChack(){
 
		urlTrue = false;	

		// Only the first marker counts. Example: "Hithisisurlxyz" gives index 2, so msg becomes
		// "Hi" and url starts at 2 + 9 = 11, giving "xyz".
		int msgIdx = GCM_msg.indexOf(chkmsg);
		
		if (msgIdx > -1)
			urlTrue = true; 		
		 
		if (urlTrue)
		{
			msg = GCM_msg.substring(0, msgIdx);
			url = GCM_msg.substring(msgIdx +chkmsg.length(),GCM_msg.length());
		}
		else
			msg = GCM_msg;		

    }
	
	public void Dialog() 
	{
		// Not cancelable, so only OK or Cancel can close it, and both also finish the activity.
		new AlertDialog.Builder(this)              		// 알림창을 감싸고 있는 액티비티명
			.setIcon(R.drawable.icon)                	// 알림창의 아이콘
			.setTitle("vsZombie")                       // 알림창의 타이틀
			.setMessage(msg)                            // 팝업창에 뜨는 메세지
			
			.setPositiveButton("OK", new DialogInterface.OnClickListener() 
			{       
				public void onClick(DialogInterface dialog, int whichButton)
			    {                                      
		              // OK Button 클릭시 처리
					 Popup.this.finish();
				     dialog.dismiss(); 
				     // A found URL takes priority over opening vsZombie.
				     if(urlTrue)
				     {
				    	 // + URL 링크 
				    	 Intent i = new Intent( Intent.ACTION_VIEW,Uri.parse(url));
				    	 startActivity(i);	
				    	 finish();
				     }
				     //gcm 앱켜짐
				     else
				     {
					 Intent intent = new Intent(Popup.this, vsZombie.class);
					 startActivity(intent);
					 finish();				 
				     }
			    }
			})
		
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
			{                  
				public void onClick(DialogInterface dialog, int whichButton)
				{                                      
		              // No Button 클릭시 처리
					finish();
				    dialog.dismiss();                                     
				}
			})
			.setCancelable(false)
			.show();
	}
	
	/**
	 * Posts a notification whose tap target mirrors the OK button: the parsed URL, or vsZombie
	 * when there is none.
	 */
	public void noti()
	{	
		String ns = Context.NOTIFICATION_SERVICE;
		CharSequence tickerText = "vsZombie";
		int icon = R.drawable.icon;
		CharSequence contentTitle = "vsZombie";
		long when = System.currentTimeMillis();
				
		Notification notification = new Notification(icon, tickerText, when);  
		CharSequence contentText = msg;
		
		Intent notificationIntent;
		PendingIntent contentIntent;
		
		//+url 
		if(urlTrue)
		{
			 notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		}
		else
		{
			 notificationIntent = new Intent(this, vsZombie.class);
		}
	
		 contentIntent = PendingIntent.getActivity(this, 0,
		 notificationIntent, 0);
		
		notification.setLatestEventInfo(this, contentTitle, contentText,contentIntent);
		// Auto-cancel removes the notification once it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;	
		
		NotificationManager mNotificationManager = (NotificationManager)getSystemService(ns);
		// Cancelling and then notifying under the same ID leaves only the newest message in the
		// status bar.
		mNotificationManager.cancel(NOTI_ID);
		mNotificationManager.notify(NOTI_ID, notification);
	}
	
	/**
	 * Wakes the screen with a bright wake lock and disables the keyguard only when it is
	 * restricting input.
	 */
	public void getUnlock()
	{
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE); 
		
		PowerManager.WakeLock mWakelock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "SimpleTimer");
		mWakelock.acquire();
		
		KeyguardManager km = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock mKeyguardLock = km.newKeyguardLock("key guard");
		boolean bInKeyguardRestrictedInputMode = km.inKeyguardRestrictedInputMode();
		if(bInKeyguardRestrictedInputMode)
			mKeyguardLock.disableKeyguard();
	}
}
