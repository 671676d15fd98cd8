/*
 * Runs the billing library as a host would, in test mode with StoreType.TStore, and prints every
 * callback and then IAP.getLog(). The class is its own listener for all four callbacks. The steps
 * depend on each other: the store activity built from the recorded intent finishes the first
 * purchase, and the remaining list kept by onGetRemainTransactions is what consumeItems receives.
 */
package net.zalvovan.m.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.List;

import net.zalvovan.m.billing.impl.TStoreIAP;
import net.zalvovan.m.billing.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.listener.OnInitializeListener;
import net.zalvovan.m.billing.listener.OnPurchaseListener;
import net.zalvovan.m.billing.refer.IAP;
import net.zalvovan.m.billing.refer.IAPResult;
import net.zalvovan.m.billing.refer.StoreType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The billing library as a host app uses it, with T Store: mvn -q test -Dtest=BillingExample
 * The host's part only: an activity, and starting the activity that the library launches.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingExample implements OnInitializeListener, OnPurchaseListener, OnGetRemainTransactionsListener, OnConsumeItemsListener {
	/**
	 * Set by onGetRemainTransactions and passed to consumeItems, which works only because that
	 * callback runs before getRemainTransactions returns.
	 */
	private List<Purchase> remaining;

	@Test
	public void run() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		System.out.println("createIAP: " + IAP.createIAP(StoreType.TStore, true));
		IAP.initialize(host, "example-app", this);
		IAP.purchase(host, 1001, "example-item", this);
		// Robolectric records the store activity the library asks for without starting it, so the
		// example builds it from the recorded intent.
		Robolectric.buildActivity(TStoreIAP.class, shadowOf(host).getNextStartedActivity()).setup();
		// Transaction id 0 is refused as an invalid parameter, as IAPTest shows.
		IAP.purchase(host, 0, "example-item", this);
		IAP.getRemainTransactions(host, this);
		IAP.consumeItems(host, remaining, this);
		System.out.println("--- IAP.getLog()\n" + IAP.getLog());
	}

	/**
	 * Formats a result as response code, success or failure, and the message in quotes.
	 */
	private static String show(IAPResult result) {
		return result.getResponse() + " " + (result.isSuccess() ? "success" : "failure") + " \"" + result.getMessage() + "\"";
	}

	public void onInitialize(IAPResult result) {
		System.out.println("initialize: " + show(result));
	}

	public void onPurchase(IAPResult result, Purchase purchase) {
		System.out.println("purchase: " + show(result) + ", purchase " + purchase);
	}

	public void onGetRemainTransactions(IAPResult result, List<Purchase> purchases) {
		System.out.println("getRemainTransactions: " + show(result) + ", purchases " + purchases);
		remaining = purchases;
	}

	public void onConsumeItems(IAPResult result) {
		System.out.println("consumeItems: " + show(result));
	}
}
