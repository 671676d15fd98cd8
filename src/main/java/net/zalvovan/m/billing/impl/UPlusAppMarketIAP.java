/*
 * Carries out a purchase on top of LguIAPLib, with this class playing two roles. An instance used
 * through IIAP keeps the app id from initialize and, for a valid request, starts a new
 * UPlusAppMarketIAP activity with the app id, transaction id and item id as extras. The launched
 * activity reads those back in onCreate, initialises the library with an UPlusAppMarketListener
 * and opens the purchase dialog. The listener reports results through IAP.onPurchase, saves
 * successful purchases with DataManager and leaves the screen.
 */
package net.zalvovan.m.billing.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.feelingk.lguiab.LguIAPLib;
import com.feelingk.lguiab.vo.IAPLibSetting;
import com.feelingk.lguiab.vo.ProductItemInfo;
import com.feelingk.lguiab.vo.UseItemInfo;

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

/**
 * File Name	: UPlusAppMarketIAP.java
 * Description	: LG U+ App Market In-App Purchase Activity
 */
public class UPlusAppMarketIAP extends LguIAPLib implements IIAP {

	private final static String TAG = "UPlusAppMarketIAP"; 

	private String applicationId;
	private String itemId;
	private long transactionId;

	/**
	 * Created in purchase() and passed to the library inside the settings; its callbacks read the
	 * outer transactionId and itemId.
	 */
	private UPlusAppMarketListener uPlusAppMarketlistener;

	/**
	 * Fills the fields from the extras and returns true only if the app id and item id are
	 * non-empty and the transaction id is non-zero; a missing long extra reads as 0.
	 */
	private boolean checkingIntentData(Bundle savedInstanceState) {
		boolean isSuccess = false;

		applicationId = savedInstanceState.getString("appid");
		transactionId = savedInstanceState.getLong("transactionId");
		itemId = savedInstanceState.getString("pid");

		if (applicationId == null || applicationId.length() == 0) {
			IAP.logIAP("UPlusAppMarketIAP", "Application Id is empty. Close this Activity.");
		} else if (0 == transactionId) {
			IAP.logIAP("UPlusAppMarketIAP", "TransactionId Id is empty. Close this Activity.");
		} else if (itemId == null || itemId.length() == 0) {
			IAP.logIAP("UPlusAppMarketIAP", "Product Id is empty. Close this Activity.");
		} else {
			isSuccess = true;
		}
		return isSuccess;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		IAP.logIAP("UPlusAppMarketIAP", "UPlusAppMarketIAP onCreate");
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		// Both failure branches report PARAMETER_INVALIDATE and start no library work.
		if (bundle != null) {
			if (checkingIntentData(bundle)) {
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
	private class UPlusAppMarketListener implements LguIAPLib.OnClientListener {

		public UPlusAppMarketListener() {
		}

		public boolean lguIABonItemQueryComplete() {
			return true;
		}

		public void lguIABonItemPurchaseComplete() {
			/**
			 * Purchase end Callback
			 */
			IAPResult iabResult = new IAPResult(IAPResponse.RESPONSE_OK);
			// No market transaction id is available here, so the market id is stored as an empty
			// string, while the app id and item id come from the extras.
			PurchaseImpl purchaseImpl = new PurchaseImpl(transactionId, itemId, "");
			// Stored before the report, so getRemainTransactions already returns it to whoever
			// receives the result.
			saveTransaction(purchaseImpl);
			IAP.onPurchase(iabResult, purchaseImpl);

			UPlusAppMarketIAP.this.onBackPressed();
		}

		public void lguIABonError(int error_code, int error_msg) {
			// Joins the two ints as "code : msg"; for example, 4 and 9 give "4 : 9".
			IAPResult iabResult = new IAPResult(IAPResponse.MARKET_ERROR.getResponse(), error_code + " : " + error_msg);

			IAP.onPurchase(iabResult, null);

			UPlusAppMarketIAP.this.onBackPressed();
		}

		public void lguIABonDlgPurchaseCancel() {
			/**
			 * Purchase cancel Callback
			 */
			IAPResult iabResult = new IAPResult(IAPResponse.PURCHASE_CANCELD);
			IAP.onPurchase(iabResult, null);

			UPlusAppMarketIAP.this.onBackPressed();
		}
		/**
		 * A dialog click is also reported as PURCHASE_CANCELD and leaves the screen.
		 */
		public void lguIABonDlgClick() {
			IAPResult iabResult = new IAPResult(IAPResponse.PURCHASE_CANCELD);
			IAP.onPurchase(iabResult, null);
			UPlusAppMarketIAP.this.onBackPressed();
		}
		/**
		 * This callback and the two below only leave the screen without an IAP report.
		 */
		@Override
		public void lguIABonWholeQuery(List<ProductItemInfo> items) {
			UPlusAppMarketIAP.this.onBackPressed();
		}
		@Override
		public void lguIABonItemUseQuery(UseItemInfo useItemInfo) {
			UPlusAppMarketIAP.this.onBackPressed();
		}
		@Override
		public void lguIABonItemAuthInfo(ProductItemInfo item) {
			UPlusAppMarketIAP.this.onBackPressed();
		}
	}
	private void purchase() {
		uPlusAppMarketlistener = new UPlusAppMarketListener();
		// One settings object, built from this activity, the app id and the new listener, is used
		// both by LguIAPLibInit and by the dialog call, and initialisation runs first. The
		// transaction id is not passed to the library; it appears only in the saved purchase.
		IAPLibSetting setting = new IAPLibSetting(this, applicationId, null, "0", true, uPlusAppMarketlistener);
		LguIAPLibInit(setting);

		lguIABpopPurchaseDlg(this, applicationId, itemId, null, null, setting);
	}

	/**
	 * A null or empty app id gives PARAMETER_INVALIDATE and keeps the previous id; otherwise the
	 * id is stored for purchase. initListener always receives the result before this returns.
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
		// Reports the purchases DataManager still keeps, always with RESPONSE_OK.
		IAPResult result = new IAPResult(IAPResponse.RESPONSE_OK);
		List<Purchase> transaction_list = DataManager.loadTransactions(context);
		getRemainTransactionsListener.onGetRemainTransactions(result, transaction_list);
	}

	/**
	 * Every invalid argument gives PARAMETER_INVALIDATE, so checking the item id after the
	 * transaction id cannot hide a different error.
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
			Intent uplusActivity = new Intent(activity, UPlusAppMarketIAP.class);
			// The app id comes from this instance's field; without a prior successful initialize
			// it is null and the launched activity rejects the request.
			uplusActivity.putExtra("appid", applicationId);
			uplusActivity.putExtra("transactionId", transactionId);
			uplusActivity.putExtra("pid", itemId);
			activity.startActivity(uplusActivity);
		}
	}

	private void saveTransaction(Purchase purchase) {
		Context context = getApplicationContext();
		DataManager.saveTransaction(context, purchase);
	}

	@Override
	public void consumeItems(Context context, List<Purchase> purchases, OnConsumeItemsListener consumeListener) {
		// Removes the purchases from storage, then reports RESPONSE_OK regardless of the list's
		// contents.
		DataManager.removeTransactions(context, purchases);

		IAPResult result = new IAPResult(IAPResponse.RESPONSE_OK);
		consumeListener.onConsumeItems(result);
	}
}
