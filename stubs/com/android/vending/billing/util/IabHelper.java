/*
 * Stand-in for Google Play in-app billing: the IabHelper of Google's billing sample and the Play
 * store behind it. The store's records are the purchases that this device's account owns, kept in
 * memory for the process. The store's purchase screen answers unpaid, unless a test has called
 * setPaid(true) and the screen returns RESULT_OK.
 */
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	/** The store's purchase screen. */
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

	/** The purchases owned on this device's account, by sku. */
	static final Map<String, Purchase> sOwned = new LinkedHashMap<String, Purchase>();
	static boolean sPaid = false;

	boolean mDebugLog = false;
	int mRequestCode;
	String mPurchasingSku;
	String mPayload;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		public void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	/** Whether the store's purchase screen takes payment; only a test turns it on. */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void dispose() {
		mPurchaseListener = null;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
				new Inventory(sOwned));
	}

	/** Opens the store's purchase screen; its answer comes back through handleActivityResult. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		logDebug("Launching the purchase screen for sku " + sku);
		mRequestCode = requestCode;
		mPurchasingSku = sku;
		mPayload = extraData;
		mPurchaseListener = listener;
		act.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("sku", sku), requestCode);
	}

	/** Returns false for a result that is not of this helper's purchase request. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		logDebug("Purchase screen answered " + resultCode + ", paid: " + sPaid);
		if (!sPaid || resultCode != Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not paid."), null);
		} else if (sOwned.containsKey(mPurchasingSku)) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned."), null);
		} else {
			try {
				JSONObject json = new JSONObject();
				json.put("orderId", "GPA." + UUID.randomUUID());
				json.put("productId", mPurchasingSku);
				json.put("purchaseTime", System.currentTimeMillis());
				json.put("developerPayload", mPayload);
				json.put("purchaseToken", UUID.randomUUID().toString());
				Purchase purchase = new Purchase(json.toString(), "");
				sOwned.put(mPurchasingSku, purchase);
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, e.getMessage()), null);
			}
		}
		return true;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		Purchase owned = sOwned.get(purchase.getSku());
		if (owned != null && owned.getToken().equals(purchase.getToken())) {
			sOwned.remove(purchase.getSku());
			listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
		} else {
			listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
		}
	}

	void logDebug(String msg) {
		if (mDebugLog)
			Log.d("IabHelper", msg);
	}
}
