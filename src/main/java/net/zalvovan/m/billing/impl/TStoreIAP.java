/*
 * Drives a purchase through the IAPActivity base class, with this class playing two roles. Through
 * IIAP, an instance stores the app id in initialize and, for a valid request, starts a new
 * TStoreIAP activity carrying the app id, transaction id and item id as extras. The launched
 * activity reads them in onCreate, initialises the library with a TStoreListener and opens the
 * purchase dialog. The listener turns library callbacks into IAP.onPurchase reports, saves
 * successful purchases through DataManager and then leaves the screen. Pending and consumed
 * purchases are handled directly in DataManager storage.
 */
package net.zalvovan.m.billing.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.feelingk.iap.IAPActivity;
import com.feelingk.iap.IAPLib;
import com.feelingk.iap.IAPLibSetting;
import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;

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
 * File Name	: TStoreIAP.java
 * Description	: T Store In-App Purchase Activity
 */
public class TStoreIAP extends IAPActivity implements IIAP {

	private final static String TAG = "TStoreIAP"; 

	private String applicationId;
	private String itemId;
	private long transactionId;

	/**
	 * Listener handed to the library inside initialize(); its callbacks read the outer
	 * transactionId and itemId fields.
	 */
	private TStoreListener tStorelistener;

	/**
	 * Reads the three extras into the fields and returns true only when the app id and item id are
	 * non-empty and the transaction id is non-zero. The first check that fails picks the log line,
	 * and the fields stay assigned either way.
	 */
	private boolean checkingIntentData(Bundle savedInstanceState) {
		boolean isSuccess = false;

		applicationId = savedInstanceState.getString("appid");
		transactionId = savedInstanceState.getLong("transactionId");
		itemId = savedInstanceState.getString("pid");

		if (applicationId == null || applicationId.length() == 0) {
			IAP.logIAP("TStoreIAP", "Application Id is empty. Close this Activity.");
		} else if (0 == transactionId) {
			IAP.logIAP("TStoreIAP", "TransactionId Id is empty. Close this Activity.");
		} else if (itemId == null || itemId.length() == 0) {
			IAP.logIAP("TStoreIAP", "Product Id is empty. Close this Activity.");
		} else {
			isSuccess = true;
		}
		return isSuccess;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		IAP.logIAP("TStoreIAP", "TStoreIAP onCreate");
		super.onCreate(savedInstanceState);
		/**
		 * Processing receive parameters
		 */
		Bundle bundle = getIntent().getExtras();
		// Either failure reports PARAMETER_INVALIDATE, and no library setup or dialog follows.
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
	private class TStoreListener implements IAPLib.OnClientListener {
		public TStoreListener() {

		}
		@Override
		public Boolean onItemQueryComplete() {
			return true;
		}

		@Override
		public void onItemPurchaseComplete() {
			/**
			 * Purchase end Callback
			 */
			IAPResult iapResult = new IAPResult(IAPResponse.RESPONSE_OK);
			// No market transaction id reaches this callback, so the app's own id is reused as
			// text; for example, 1024 becomes "1024".
			String strTid = String.valueOf(transactionId);
			PurchaseImpl purchaseImpl = new PurchaseImpl(transactionId, itemId, strTid);
			// Saved before the report, so a receiver that calls getRemainTransactions already sees
			// this purchase.
			saveTransaction(purchaseImpl);
			IAP.onPurchase(iapResult, purchaseImpl);

			TStoreIAP.this.onBackPressed();
		}

		/**
		 * This callback and the two query callbacks below only leave the screen and send no IAP
		 * report.
		 */
		@Override
		public void onItemAuthInfo(ItemAuthInfo itemAuthInfo) {
			TStoreIAP.this.onBackPressed();
		}

		@Override
		public void onItemUseQuery(ItemUse itemUse) {
			TStoreIAP.this.onBackPressed();
		}

		@Override
		public void onWholeQuery(ItemAuth[] itemAuthVO) {
			TStoreIAP.this.onBackPressed();
		}

		/**
		 * Dialog errors are reported as PURCHASE_CANCELD, the same code the two cancel callbacks
		 * below use, rather than MARKET_ERROR.
		 */
		@Override
		public void onDlgError() {
			IAPResult iabResult = new IAPResult(IAPResponse.PURCHASE_CANCELD);
			IAP.onPurchase(iabResult, null);
			TStoreIAP.this.onBackPressed();
		}

		@Override
		public void onError(int error_code, int error_msg) {
			// Both values are ints joined as "code : msg", so 5 and 12 give "5 : 12".
			IAPResult iabResult = new IAPResult(IAPResponse.MARKET_ERROR.getResponse(), error_code + " : " + error_msg);

			IAP.onPurchase(iabResult, null);
			TStoreIAP.this.onBackPressed();
		}

		/**
		 * Purchase cancel Callback
		 */
		@Override
		public void onDlgPurchaseCancel() {
			IAPResult iabResult = new IAPResult(IAPResponse.PURCHASE_CANCELD);
			IAP.onPurchase(iabResult, null);
			TStoreIAP.this.onBackPressed();
		}
		/**
		 * Dismissal, and the auto-purchase-info cancel below, only leave the screen without any
		 * IAP report.
		 */
		@Override
		public void onPurchaseDismiss() {
			TStoreIAP.this.onBackPressed();
		}
		@Override
		public void onDlgAutoPurchaseInfoCancel() {
			TStoreIAP.this.onBackPressed();
		}
		@Override
		public void onJoinDialogCancel() {
			IAPResult iabResult = new IAPResult(IAPResponse.PURCHASE_CANCELD);
			IAP.onPurchase(iabResult, null);
			TStoreIAP.this.onBackPressed();
		}
	}


	/**
	 * Builds the library settings from the stored app id, with BP_IP null, BP_Port 0 and a new
	 * TStoreListener, then passes them to IAPLibInit. Anything thrown goes to the caller.
	 */
	private void initialize() throws Exception {
		IAPLibSetting setting = new IAPLibSetting();
		tStorelistener = new TStoreListener();
		setting.AppID = applicationId;
		setting.BP_IP = null;
		setting.BP_Port = 0;
		setting.ClientListener = tStorelistener;
		IAPLibInit(setting);
	}
	private void purchase() {
		tStorelistener = new TStoreListener();
		try {
			initialize();
		} catch ( Exception e ) {
			// A setup failure is reported as EXCEPTION_OCCURE with the exception's message, or
			// with a fixed text when the message is null, and the dialog is never opened.
			int error_code = IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse();
			String errorMessage = e.getMessage();
			if(errorMessage==null) {
				errorMessage = "No Message Exception";
			}
			IAPResult iapResult = new IAPResult(error_code, errorMessage);
			IAP.onPurchase(iapResult, null);
			return;
		}

		// The dialog receives the transaction id as decimal text, the same string that is saved as
		// the market id on success.
		String strTid = String.valueOf(transactionId);
		popPurchaseDlg(itemId, null, strTid, null);
	}
	/**
	 * Stores any non-empty app id for later purchase calls. Null or empty gives
	 * PARAMETER_INVALIDATE and keeps the previous id; initListener is called before returning.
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
		// Returns whatever DataManager has saved, always reported as RESPONSE_OK.
		List<Purchase> transaction_list = DataManager.loadTransactions(context);
		getRemainTransactionsListener.onGetRemainTransactions(result, transaction_list);
	}

	/**
	 * Any invalid argument gives PARAMETER_INVALIDATE. Because every failure uses that one code,
	 * the later itemId check overwriting the transactionId result changes nothing.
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
			Intent tstoreActivity = new Intent(activity, TStoreIAP.class);
			// Taken from this instance's field; if initialize has not stored it, the launched
			// activity sees null and reports PARAMETER_INVALIDATE.
			tstoreActivity.putExtra("appid", applicationId);
			tstoreActivity.putExtra("transactionId", transactionId);
			tstoreActivity.putExtra("pid", itemId);
			activity.startActivity(tstoreActivity);
		}
	}

	private void saveTransaction(Purchase purchase) {
		Context context = getApplicationContext();
		DataManager.saveTransaction(context, purchase);
	}

	@Override
	public void consumeItems(Context context, List<Purchase> purchases, OnConsumeItemsListener consumeListener) {
		// Drops the given purchases from storage, then reports RESPONSE_OK with no further check.
		DataManager.removeTransactions(context, purchases);

		IAPResult result = new IAPResult(IAPResponse.RESPONSE_OK);
		consumeListener.onConsumeItems(result);
	}
}
