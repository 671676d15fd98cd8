/*
 * Stand-in for the U+ App Market in-app billing SDK's activity (U+ App Market billing).
 * LguIAPLibInit keeps the setting; lguIABpopPurchaseDlg, the market's purchase dialog, answers
 * unpaid with lguIABonDlgPurchaseCancel(), or, when a test has called setPaid(true), with
 * lguIABonItemPurchaseComplete().
 */
package com.feelingk.lguiab;

import android.app.Activity;

import com.feelingk.lguiab.vo.IAPLibSetting;
import com.feelingk.lguiab.vo.ProductItemInfo;
import com.feelingk.lguiab.vo.UseItemInfo;

import java.util.List;

public class LguIAPLib extends Activity {
	static boolean sPaid = false;
	private IAPLibSetting setting;

	public interface OnClientListener {
		public void lguIABonItemPurchaseComplete();
		public void lguIABonDlgPurchaseCancel();
		public void lguIABonWholeQuery(List<ProductItemInfo> items);
		public void lguIABonItemUseQuery(UseItemInfo useItemInfo);
		public void lguIABonItemAuthInfo(ProductItemInfo item);
	}

	/** Whether the market's purchase dialog takes payment; only a test turns it on. */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	protected void LguIAPLibInit(IAPLibSetting setting) {
		this.setting = setting;
	}

	protected void lguIABpopPurchaseDlg(Activity activity, String appId, String productId,
			String productName, String bpInfo, IAPLibSetting purchaseSetting) {
		if (sPaid)
			setting.getClientListener().lguIABonItemPurchaseComplete();
		else
			setting.getClientListener().lguIABonDlgPurchaseCancel();
	}
}
