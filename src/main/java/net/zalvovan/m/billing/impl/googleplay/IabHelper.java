/*
 * Wraps the market's com.android.vending.billing.util.IabHelper so callers work with this
 * package's IabResult, Inventory and PurchaseImpl instead of the market's types. Each asynchronous
 * method hands the wrapped helper an anonymous adapter listener. The adapter converts the market
 * result with toResult and turns each market Purchase into its original JSON and signature before
 * calling the caller's listener. The multi-item consumeAsync is built on the single-item one and
 * gathers results in a shared list until every item has answered.
 */
package net.zalvovan.m.billing.impl.googleplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.util.Purchase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Google Play 인앱 과금 Helper. Google의 IabHelper를 감싸서 라이브러리의 구매 정보(PurchaseImpl)로
 * 주고받는다.
 */
public class IabHelper
{
	/**
	 * Market-side helper created in the constructor; each public method here reaches it, directly
	 * or through the single-item consumeAsync.
	 */
	private com.android.vending.billing.util.IabHelper helper;

	public interface OnIabSetupFinishedListener
	{
		public void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		public void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener
	{
		public void onIabPurchaseFinished(IabResult result, PurchaseImpl purchase);
	}

	public interface OnConsumeFinishedListener
	{
		/**
		 * The argument order is purchase first, then result, which is the reverse of
		 * OnIabPurchaseFinishedListener.
		 */
		public void onConsumeFinished(PurchaseImpl purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener
	{
		/**
		 * Results are appended as the per-item callbacks arrive, so results.get(i) is not tied to
		 * purchases.get(i).
		 */
		public void onConsumeMultiFinished(List<PurchaseImpl> purchases, List<IabResult> results);
	}

	public IabHelper(Activity activity)
	{
		helper = new com.android.vending.billing.util.IabHelper(activity, null);
	}

	public void dispose()
	{
		helper.dispose();
	}

	/**
	 * Copies only the response code and message into this package's IabResult.
	 */
	private static IabResult toResult(com.android.vending.billing.util.IabResult result)
	{
		return new IabResult(result.getResponse(), result.getMessage());
	}

	public void startSetup(Context context, final OnIabSetupFinishedListener listener)
	{
		helper.startSetup(new com.android.vending.billing.util.IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(com.android.vending.billing.util.IabResult result)
			{
				listener.onIabSetupFinished(toResult(result));
			}
		});
	}

	public void queryInventoryAsync(Context context, final QueryInventoryFinishedListener listener)
	{
		helper.queryInventoryAsync(new com.android.vending.billing.util.IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(com.android.vending.billing.util.IabResult result,
					com.android.vending.billing.util.Inventory owned)
			{
				// The inventory is built even when the query failed, so the listener never
				// receives a null inventory; with owned == null it is simply empty.
				Inventory inventory = new Inventory();
				if (owned != null)
				{
					// Each purchase is stored as JSON plus signature through addPurchase, which
					// keeps both lists of Inventory at the same index.
					for (Purchase purchase : owned.getAllPurchases())
						inventory.addPurchase(purchase.getOriginalJson(), purchase.getSignature());
				}
				listener.onQueryInventoryFinished(toResult(result), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, String itemId, int requestCode, String payload,
			final OnIabPurchaseFinishedListener listener)
	{
		helper.launchPurchaseFlow(activity, itemId, requestCode,
				new com.android.vending.billing.util.IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(com.android.vending.billing.util.IabResult result, Purchase info)
			{
				// Stays null when the market returns no purchase info, and the listener then gets
				// the converted result with a null purchase.
				PurchaseImpl purchase = null;
				if (info != null)
				{
					try
					{
						purchase = new PurchaseImpl(info.getOriginalJson(), info.getSignature());
					}
					catch (JSONException err)
					{
						// If the market's JSON cannot be parsed, the listener gets
						// BILLING_RESPONSE_RESULT_ERROR with the parser's message and no purchase;
						// the return keeps it from being called a second time.
						listener.onIabPurchaseFinished(new IabResult(
								com.android.vending.billing.util.IabHelper.BILLING_RESPONSE_RESULT_ERROR, err.getMessage()), null);
						return;
					}
				}
				listener.onIabPurchaseFinished(toResult(result), purchase);
			}
		}, payload);
	}

	public boolean handleActivityResult(Context context, int requestCode, int resultCode, Intent data)
	{
		return helper.handleActivityResult(requestCode, resultCode, data);
	}

	public void consumeAsync(Context context, final PurchaseImpl purchase, final OnConsumeFinishedListener listener)
	{
		Purchase marketPurchase;
		try
		{
			// Rebuilds the market Purchase from the stored JSON and signature; on a parse error
			// the listener gets BILLING_RESPONSE_RESULT_ERROR with the caller's purchase and the
			// market is never asked.
			marketPurchase = new Purchase(purchase.getPurchaseData(), purchase.getSignature());
		}
		catch (JSONException err)
		{
			listener.onConsumeFinished(purchase, new IabResult(
					com.android.vending.billing.util.IabHelper.BILLING_RESPONSE_RESULT_ERROR, err.getMessage()));
			return;
		}
		helper.consumeAsync(marketPurchase, new com.android.vending.billing.util.IabHelper.OnConsumeFinishedListener() {
			public void onConsumeFinished(Purchase consumed, com.android.vending.billing.util.IabResult result)
			{
				// Reports the caller's own PurchaseImpl instead of the market's consumed object,
				// so the listener sees the instance it passed in.
				listener.onConsumeFinished(purchase, toResult(result));
			}
		});
	}

	/**
	 * 여러 구매를 소비한다. 모든 결과가 모이면 listener로 한 번에 전달한다.
	 */
	public void consumeAsync(Context context, final List<PurchaseImpl> purchases,
			final OnConsumeMultiFinishedListener listener)
	{
		// Shared by all per-item callbacks; its size counts how many consumes have answered,
		// including synchronous parse failures.
		final List<IabResult> results = new ArrayList<IabResult>();
		for (PurchaseImpl purchase : purchases)
		{
			consumeAsync(context, purchase, new OnConsumeFinishedListener() {
				public void onConsumeFinished(PurchaseImpl consumed, IabResult result)
				{
					results.add(result);
					// The listener fires once, when the last result arrives; for an empty
					// purchases list no per-item call is made, so it never fires.
					if (results.size() == purchases.size())
						listener.onConsumeMultiFinished(purchases, results);
				}
			});
		}
	}
}
