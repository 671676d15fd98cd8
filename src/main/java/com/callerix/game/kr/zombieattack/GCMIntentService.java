package com.callerix.game.kr.zombieattack;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

    public GCMIntentService() {
        this(Constants.PROJECT_ID);
    }

    public GCMIntentService(String projectId) {
        super(projectId);
    }

    protected void onMessage(Context context, Intent intent) {
    	if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
    		// Popup reads the message from its own intent in its onCreate, so a second message
    		// arriving before the first popup opens does not replace the first one.
    		Popup.GCM_msg = intent.getStringExtra("msg");

    		Intent new_intent = new Intent(context, Popup.class);
    		new_intent.putExtra("msg", intent.getStringExtra("msg"));
			// Needed because the activity is started from a service context rather than from an
			// activity.
			new_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(new_intent);
		}
    }

    protected void onError(Context context, String errorId) {
    }

    protected void onRegistered(Context context, String regId) {
        Log.e("키를 등록합니다.(GCM INTENTSERVICE)", regId);
    }

    protected void onUnregistered(Context context, String regId) {
    	Log.e("키를 제거합니다.(GCM INTENTSERVICE)", "제거되었습니다.");
    }     
}
