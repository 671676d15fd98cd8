/*
 * Stand-in for the T Store in-app billing SDK's client listener (T Store billing).
 */
package com.feelingk.iap;

import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;

public class IAPLib {

	public interface OnClientListener {
		public Boolean onItemQueryComplete();
		public void onItemPurchaseComplete();
		public void onItemAuthInfo(ItemAuthInfo itemAuthInfo);
		public void onItemUseQuery(ItemUse itemUse);
		public void onWholeQuery(ItemAuth[] itemAuth);
		public void onDlgError();
		public void onError(int errorCode, int errorMessage);
		public void onDlgPurchaseCancel();
		public void onPurchaseDismiss();
		public void onDlgAutoPurchaseInfoCancel();
		public void onJoinDialogCancel();
	}
}
