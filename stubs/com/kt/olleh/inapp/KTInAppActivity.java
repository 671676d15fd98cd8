/*
 * Stand-in for the olleh market in-app billing SDK's activity (olleh market billing). init keeps
 * the listener; purchase, the market's purchase, answers unpaid with OnError, or, when a test has
 * called setPaid(true), with OnResultPurchase and a new market transaction id.
 */
package com.kt.olleh.inapp;

import android.app.Activity;

import java.util.UUID;

public class KTInAppActivity extends Activity {
	static boolean sPaid = false;
	private OnInAppListener listener;

	/** Whether the market's purchase takes payment; only a test turns it on. */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	public void init(OnInAppListener listener) {
		this.listener = listener;
	}

	public void purchase(String appId, String itemId) {
		if (sPaid)
			listener.OnResultPurchase(UUID.randomUUID().toString(), appId, itemId);
		else
			listener.OnError("USER_CANCEL", "Purchase not paid.");
	}
}
