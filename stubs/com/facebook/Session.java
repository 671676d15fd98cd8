/*
 * Stand-in for the Facebook SDK's Session (Facebook sign-in). openActiveSession makes the active
 * session and opens the login screen; the screen's answer, passed to onActivityResult, opens the
 * session when it is RESULT_OK with an access token and the account's id, name and link
 * (extras "access_token", "id", "name", "link"), and closes it otherwise.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Session {
	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;
	public static final String ACTION_LOGIN = "com.facebook.LOGIN";

	private static Session activeSession;

	private SessionState state = SessionState.OPENING;
	private StatusCallback callback;
	private String accessToken;
	GraphUser user;

	public interface StatusCallback {
		public void call(Session session, SessionState state, Exception exception);
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			List<String> permissions, StatusCallback callback) {
		Session session = new Session();
		session.callback = callback;
		activeSession = session;
		activity.startActivityForResult(new Intent(ACTION_LOGIN)
				.putStringArrayListExtra("permissions", new ArrayList<String>(permissions)),
				DEFAULT_AUTHORIZE_ACTIVITY_CODE);
		return session;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/** Returns false for a result that is not of this session's login screen. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE || state != SessionState.OPENING)
			return false;
		if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("access_token") != null) {
			accessToken = data.getStringExtra("access_token");
			user = new GraphUser(data.getStringExtra("id"), data.getStringExtra("name"), data.getStringExtra("link"));
			state = SessionState.OPENED;
			callback.call(this, state, null);
		} else {
			state = SessionState.CLOSED_LOGIN_FAILED;
			callback.call(this, state, new Exception("Log in attempt aborted."));
		}
		return true;
	}
}
