/*
 * Stand-in for the T Store in-app billing SDK's activity (T Store billing). IAPLibInit keeps the
 * setting; popPurchaseDlg, the store's purchase dialog, answers unpaid with onDlgPurchaseCancel(),
 * or, when a test has called setPaid(true), with onItemPurchaseComplete().
 */
package com.feelingk.iap;

import android.app.Activity;

public class IAPActivity extends Activity {
	static boolean sPaid = false;
	private IAPLibSetting setting;

	/** Whether the store's purchase dialog takes payment; only a test turns it on. */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	protected void IAPLibInit(IAPLibSetting setting) {
		this.setting = setting;
	}

	protected void popPurchaseDlg(String productId, String productName, String tid, String bpInfo) {
		if (sPaid)
			setting.ClientListener.onItemPurchaseComplete();
		else
			setting.ClientListener.onDlgPurchaseCancel();
	}
}
