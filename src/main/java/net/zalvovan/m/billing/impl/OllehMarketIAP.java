/*
 * Runs a purchase through the KTInAppActivity base class, with this class playing two roles. An
 * instance used through IIAP stores the app id in initialize, checks each purchase request and
 * starts a fresh OllehMarketIAP activity that carries the app id, transaction id and item id as
 * intent extras. That new activity reads the extras back in onCreate, registers an
 * OllehMarketListener and asks the base class to buy. The listener reports each outcome through
 * the static IAP.onPurchase, saves successful purchases with DataManager and then leaves the
 * screen. Remaining and consumed purchases are read from and removed from DataManager storage
 * directly.
 */
package net.zalvovan.m.billing.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.kt.olleh.inapp.KTInAppActivity;
import com.kt.olleh.inapp.OnInAppListener;
import com.kt.olleh.inapp.net.Response;

import java.util.List;

import net.zalvovan.m.billing.DataManager;
import net.zalvovan.m.billing.IIAP;
import net.zalvovan.m.billing.Purchase;
import net.zalvovan.m.billing.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.listener.OnInitializeListener;
import net.zalvovan.m.billing.listener.OnPurchaseListener;
import net.zalvovan.m.billing.refer.IAP;
import net.zalvovan.m.billing.refer.IAPResult;
import net.zalvovan.m.billing.refer.IAPResult.IAPResponse;

/*
 * File Name	: OllehMarketIAP.java
 * Description	: KT Market In-App Purchase Activity
 */
public class OllehMarketIAP extends KTInAppActivity implements IIAP {

	/**
	 * Set by initialize on the instance that launches a purchase; on the launched activity it is
	 * read back from the "appid" extra.
	 */
	private String applicationId;
	private String itemId;
	/**
	 * Caller-chosen id of this purchase. Zero counts as absent, because Bundle.getLong returns 0
	 * for a missing key.
	 */
	private long transactionId;

	private OllehMarketListener ollehMarketListener;
	

	/**
	 * Copies the three extras into the fields, then returns true only if all of them are present.
	 * A null or empty app id, a zero transaction id, or a null or empty item id each log their own
	 * message and give false. The fields are assigned even when the check fails.
	 */
	private boolean checkingIntentData(Bundle savedInstanceState) {
		boolean isSuccess = false;

		applicationId = savedInstanceState.getString("appid");
		transactionId = savedInstanceState.getLong("transactionId");
		itemId = savedInstanceState.getString("pid");

		if (applicationId == null || applicationId.length() == 0) {
			IAP.logIAP("KTInAppActivity", "Application Id is empty. Close this Activity.");
		} else if (0 == transactionId) {
			IAP.logIAP("KTInAppActivity", "TransactionId Id is empty. Close this Activity.");
		} else if (itemId == null || itemId.length() == 0) {
			IAP.logIAP("KTInAppActivity", "Product Id is empty. Close this Activity.");
		} else {
			isSuccess = true;
		}
		return isSuccess;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		IAP.logIAP("KTInAppActivity", "OllehMarketIAP onCreate");
		super.onCreate(savedInstanceState);
		/**
		 * Processing receive parameters
		 */
		Bundle bundle = getIntent().getExtras();
		// A missing bundle and a failed check both end in the same PARAMETER_INVALIDATE report,
		// and no purchase starts; nothing here leaves the screen.
		if ( bundle != null ) {
			if ( checkingIntentData(bundle) ) {
				//Purchases Items
				purchase();
			} else {
				IAPResult result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
				IAP.onPurchase(result, null);
			}
		} else {
			IAPResult result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
			IAP.onPurchase(result, null);
		}
	}

	private class OllehMarketListener implements OnInAppListener {

		public OllehMarketListener() {
		}

		@Override
		public void OnResultPurchase(String transactionIdOnMarket, String appId, String purchasedItemId) {
			IAPResult iabResult = new IAPResult(IAPResponse.RESPONSE_OK);
			// Keeps this app's transaction id from the extras, but takes the item id and the
			// market transaction id from the callback. The purchase is saved before IAP.onPurchase
			// runs, so a receiver that queries getRemainTransactions already finds it.
			PurchaseImpl purchase = new PurchaseImpl(transactionId, purchasedItemId, transactionIdOnMarket);
			saveTransaction(purchase);
			IAP.onPurchase(iabResult, purchase);
			onBackPressed();
		}

		@Override
		public void OnResultAPI(String api, Response data) {
			onBackPressed();
		}

		@Override
		public void OnError(String error_code, String error_msg) {
			/**
			 * Purchase onError Callback
			 */
			IAPResult iabResult = new IAPResult(IAPResponse.MARKET_ERROR.getResponse(), error_code + " : " + error_msg);
			// The message joins code and text as "code : text", so code "A" with message "B" gives
			// "A : B".
			IAP.onPurchase(iabResult, null);

			onBackPressed();
		}

		@Override
		public void OnResultFileURL(String resultCode, String resultData) {
			onBackPressed();
		}

		@Override
		public void OnResultOLDAPI(String resultCode, String resultData) {
			onBackPressed();
		}
	}
	
	/**
	 * Registers the listener with the base class through init before the buy request, so the
	 * callbacks above have a receiver when the market answers.
	 */
	private void purchase() {
		ollehMarketListener = new OllehMarketListener();
		init(ollehMarketListener);
		purchase(applicationId, itemId);
	}


	/**
	 * Stores any non-empty app id for later purchase calls. A null or empty id gives
	 * PARAMETER_INVALIDATE and leaves the stored id as it was; in both cases the result goes to
	 * initListener before returning.
	 */
	@Override
	public void initialize(Activity activity, String appid, OnInitializeListener initListener) {
		IAPResult result = null;
		if (appid == null) {
			result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		}
		else if (appid.length() == 0) {
			result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		}
		else {
			this.applicationId = appid;
			result = new IAPResult(IAPResponse.RESPONSE_OK);
		}

		initListener.onInitialize(result);
	}

	@Override
	public void getRemainTransactions(Context context, OnGetRemainTransactionsListener getRemainTransactionsListener) {
		IAPResult result = new IAPResult(IAPResponse.RESPONSE_OK);
		// Reports every purchase DataManager still holds, always with RESPONSE_OK.
		List<Purchase> transaction_list = DataManager.loadTransactions(context);
		getRemainTransactionsListener.onGetRemainTransactions(result, transaction_list);
	}

	/**
	 * A zero transaction id, or a null or empty item id, gives PARAMETER_INVALIDATE through
	 * IAP.onPurchase. Every failure gives the same code, so the order of the checks does not
	 * change the outcome.
	 */
	@Override
	public void purchase(Activity activity, long transactionId, String itemId, OnPurchaseListener purchaseListener) {
		IAPResult result = null;
		if(0 == transactionId) {
			result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		}

		if(itemId == null) {
			result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		}
		else if(itemId.length() == 0) {
			result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		}

		if(result != null) {
			IAP.onPurchase(result, null);
		} else {
			Intent ktInAppActivity = new Intent(activity, OllehMarketIAP.class);
			// The app id comes from this instance's field. If initialize has not stored one here,
			// the extra is null and the launched activity reports PARAMETER_INVALIDATE.
			ktInAppActivity.putExtra("appid", applicationId);
			ktInAppActivity.putExtra("transactionId", transactionId);
			ktInAppActivity.putExtra("pid", itemId);
			activity.startActivity(ktInAppActivity);
		}
	}

	private void saveTransaction(Purchase purchase) {
		Context context = getApplicationContext();
		DataManager.saveTransaction(context, purchase);
	}

	@Override
	public void consumeItems(Context context, List<Purchase> purchases, OnConsumeItemsListener consumeListener) {
		// Removes the given purchases from storage, then reports RESPONSE_OK with no condition.
		DataManager.removeTransactions(context, purchases);

		IAPResult result = new IAPResult(IAPResponse.RESPONSE_OK);
		consumeListener.onConsumeItems(result);
	}

}
