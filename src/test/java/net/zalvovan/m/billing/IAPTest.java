/*
 * Robolectric tests of the static IAP facade across every StoreType, called from a plain host
 * activity. The test class is its own listener, and each callback overwrites result, purchase or
 * remaining, so assertions always read the latest answer. Store activities that IAP.purchase asks
 * for are built from the recorded intent, as Android would start them. The four store libraries'
 * paid switches are set together and reset after each test, and DataManager's stored preferences
 * are dropped before each.
 */
package net.zalvovan.m.billing;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.util.IabHelper;
import com.feelingk.iap.IAPActivity;
import com.feelingk.lguiab.LguIAPLib;
import com.kt.olleh.inapp.KTInAppActivity;

import java.lang.reflect.Field;
import java.util.List;

import net.zalvovan.m.billing.impl.GooglePlayIAP;
import net.zalvovan.m.billing.impl.OllehMarketIAP;
import net.zalvovan.m.billing.impl.PurchaseImpl;
import net.zalvovan.m.billing.impl.TStoreIAP;
import net.zalvovan.m.billing.impl.UPlusAppMarketIAP;
import net.zalvovan.m.billing.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.listener.OnInitializeListener;
import net.zalvovan.m.billing.listener.OnPurchaseListener;
import net.zalvovan.m.billing.refer.IAP;
import net.zalvovan.m.billing.refer.IAPResult;
import net.zalvovan.m.billing.refer.IAPResult.IAPResponse;
import net.zalvovan.m.billing.refer.StoreType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The billing library's jobs, called as a host app calls them from one of its activities. */
@RunWith(RobolectricTestRunner.class)
public class IAPTest implements OnInitializeListener, OnPurchaseListener, OnGetRemainTransactionsListener, OnConsumeItemsListener {
	/**
	 * The stores whose purchase needs no extra screen after the store activity starts, unlike
	 * GooglePlay.
	 */
	private static final StoreType[] KOREAN = { StoreType.TStore, StoreType.OllehMarket, StoreType.UPlusAppMarket };
	private Activity host;
	private IAPResult result;
	private Purchase purchase;
	private List<Purchase> remaining;

	public void onInitialize(IAPResult r) { result = r; }
	public void onPurchase(IAPResult r, Purchase p) { result = r; purchase = p; }
	public void onGetRemainTransactions(IAPResult r, List<Purchase> p) { result = r; remaining = p; }
	public void onConsumeItems(IAPResult r) { result = r; }

	@Before
	public void setUp() throws Exception {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// DataManager keeps its preferences for the process: each test starts with nothing stored
		Field preference = DataManager.class.getDeclaredField("preference");
		preference.setAccessible(true);
		preference.set(null, null);
	}

	@After
	public void storesUnpaid() {
		setPaid(false);
	}

	/**
	 * Each store library keeps its own static paid switch, so all four are set together.
	 */
	private static void setPaid(boolean paid) {
		IabHelper.setPaid(paid);
		IAPActivity.setPaid(paid);
		KTInAppActivity.setPaid(paid);
		LguIAPLib.setPaid(paid);
	}

	/**
	 * Fails the test unless both creation and initialization succeed.
	 */
	private void init(StoreType type) {
		assertTrue(IAP.createIAP(type, true));
		IAP.initialize(host, "app-1", this);
		assertEquals(IAPResponse.RESPONSE_OK.getResponse(), result.getResponse());
	}

	/** IAP.purchase, then the store's activity that it launches, started as Android starts it. */
	private Activity purchase(long transactionId, String itemId) throws Exception {
		// Cleared so that a refused purchase cannot leave an earlier purchase behind to be
		// asserted.
		purchase = null;
		IAP.purchase(host, transactionId, itemId, this);
		Intent launched = shadowOf(host).getNextStartedActivity();
		// Null means IAP.purchase refused before starting any store activity.
		if (launched == null)
			return null;
		Class<? extends Activity> store = Class.forName(launched.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(store, launched).setup().get();
	}

	/** The Play store's purchase screen answers RESULT_OK. */
	private void answerScreen(Activity store) {
		shadowOf(store).receiveResult(shadowOf(store).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
	}

	@Test
	public void createIAPForEachStore() {
		for (StoreType type : StoreType.values())
			assertTrue(IAP.createIAP(type, false));
		// A null store type cannot be created.
		assertFalse(IAP.createIAP(null, false));
	}

	@Test
	public void initializeChecksTheApplicationId() {
		for (StoreType type : StoreType.values()) {
			init(type);
			IAP.initialize(host, null, this);
			// Both a null and an empty application id are refused, even right after a successful
			// init.
			assertEquals(IAPResponse.PARAMETER_INVALIDATE.getResponse(), result.getResponse());
			IAP.initialize(host, "", this);
			assertEquals(IAPResponse.PARAMETER_INVALIDATE.getResponse(), result.getResponse());
		}
		assertNotNull(IAP.getHelper());
	}

	@Test
	public void unpaidPurchasesFail() throws Exception {
		// Expected codes in KOREAN order: StoreType.TStore and StoreType.UPlusAppMarket report a
		// cancel, StoreType.OllehMarket a market error.
		IAPResponse[] expected = { IAPResponse.PURCHASE_CANCELD, IAPResponse.MARKET_ERROR, IAPResponse.PURCHASE_CANCELD };
		for (int i = 0; i < KOREAN.length; i++) {
			init(KOREAN[i]);
			assertTrue(purchase(7, "item-1").isFinishing());
			assertEquals(expected[i].getResponse(), result.getResponse());
			assertNull(purchase);
		}
		init(StoreType.GooglePlay);
		Activity store = purchase(7, "item-1");
		// GooglePlay needs its purchase screen answered before the result arrives; unpaid, it
		// fails and the store activity finishes.
		answerScreen(store);
		assertFalse(result.isSuccess());
		assertNull(purchase);
		assertTrue(store.isFinishing());
	}

	@Test
	public void invalidPurchasesAreRefused() throws Exception {
		for (StoreType type : StoreType.values()) {
			init(type);
			// Transaction id 0 and an empty item id are both refused without starting a store
			// activity.
			assertNull(purchase(0, "item-1"));
			assertEquals(IAPResponse.PARAMETER_INVALIDATE.getResponse(), result.getResponse());
			assertNull(purchase(7, ""));
			assertEquals(IAPResponse.PARAMETER_INVALIDATE.getResponse(), result.getResponse());
		}
		for (Class<? extends Activity> store : asList(GooglePlayIAP.class, TStoreIAP.class, OllehMarketIAP.class, UPlusAppMarketIAP.class)) {
			// Reset so that the check proves each store activity, started without an intent,
			// reported the invalid parameter itself.
			result = null;
			Robolectric.buildActivity(store).setup();
			assertEquals(IAPResponse.PARAMETER_INVALIDATE.getResponse(), result.getResponse());
		}
	}

	@Test
	public void koreanStoresKeepPaidPurchasesUntilConsumed() throws Exception {
		setPaid(true);
		for (StoreType type : KOREAN) {
			init(type);
			purchase(7, "item-1");
			assertTrue(result.isSuccess());
			// The purchase carries the caller's transaction id and item id, and stays in the
			// remaining list until it is consumed.
			assertEquals(7, purchase.getTransactionId());
			assertEquals("item-1", purchase.getItemId());
			IAP.getRemainTransactions(host, this);
			assertEquals(1, remaining.size());
			assertEquals(7, remaining.get(0).getTransactionId());
			IAP.consumeItems(host, remaining, this);
			assertTrue(result.isSuccess());
			IAP.getRemainTransactions(host, this);
			assertTrue(remaining.isEmpty());
		}
	}

	@Test
	public void googlePlayKeepsPaidPurchasesUntilConsumed() throws Exception {
		init(StoreType.GooglePlay);
		IAP.getRemainTransactions(host, this);
		// Before any purchase, GooglePlay reports null rather than an empty list.
		assertNull(remaining);
		setPaid(true);
		for (long tid = 1; tid <= 2; tid++) {
			answerScreen(purchase(tid, "item-" + tid));
			assertTrue(result.isSuccess());
			assertEquals(tid, purchase.getTransactionId());
			assertEquals("item-" + tid, purchase.getItemId());
		}
		IAP.getRemainTransactions(host, this);
		// With tids 1 and 2 bought in order, the second remaining purchase has tid 2.
		assertEquals(2, remaining.get(1).getTransactionId());
		List<Purchase> bought = remaining;
		IAP.consumeItems(host, bought.subList(0, 1), this);
		assertTrue(result.isSuccess());
		IAP.consumeItems(host, bought, this);
		// item-1 was already consumed, so this call fails with Item not owned: item-1 while still
		// consuming item-2.
		assertEquals(IAPResponse.MARKET_ERROR.getResponse(), result.getResponse());
		assertEquals("Item not owned: item-1", result.getMessage());
		IAP.consumeItems(host, bought, this);
		// Now both are gone, and the per-item messages are joined with " ,".
		assertEquals("Item not owned: item-1 ,Item not owned: item-2", result.getMessage());
		IAP.getRemainTransactions(host, this);
		assertNull(remaining);
	}

	@Test
	public void logIsKeptInTestModeOnly() {
		// Log lines are kept only when createIAP was called with the test flag, in the form [tag]
		// message followed by a newline.
		IAP.createIAP(StoreType.TStore, false);
		IAP.logIAP("Example", "hidden");
		IAP.createIAP(StoreType.TStore, true);
		IAP.logIAP("Example", "shown");
		assertTrue(IAP.getLog().contains("[Example] shown\n"));
		assertFalse(IAP.getLog().contains("hidden"));
	}

	@Test
	public void resultCodesAndMessages() {
		assertEquals("Purchase is canceled.", new IAPResult(5).getMessage());
		// Code 5 has its own message, while an unknown code such as 42 falls back to UnKnown
		// Error.
		assertEquals("UnKnown Error", new IAPResult(42).getMessage());
		assertTrue(new IAPResult(0).isSuccess());
		assertFalse(new IAPResult(IAPResponse.MARKET_ERROR).isSuccess());
	}

	@Test
	public void dataManagerRules() {
		// Nothing saved gives null, not an empty list.
		assertNull(DataManager.loadTransactions(host));
		DataManager.saveTransaction(host, new PurchaseImpl(5, "a", "m1"));
		DataManager.saveTransaction(host, new PurchaseImpl(5, "b", "m2"));
		DataManager.saveTransaction(host, new PurchaseImpl(6, "c", "m3"));
		// Removing (5, a, m1) leaves (5, b, m2), so a purchase is not matched on transaction id
		// alone; the rest stay in the order they were saved.
		DataManager.removeTransactions(host, asList((Purchase) new PurchaseImpl(5, "a", "m1")));
		List<Purchase> left = DataManager.loadTransactions(host);
		assertEquals(2, left.size());
		assertEquals("b", left.get(0).getItemId());
		assertEquals("m3", left.get(1).getTransactionIdOnMarket());
	}
}
