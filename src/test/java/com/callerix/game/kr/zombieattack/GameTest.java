/*
 * Robolectric tests that start the game activity vsZombie through Launch.start and check its jobs:
 * store setup, purchase and consume, the ad dialog, login, URL opening, the quit dialog, the
 * licence check, push registration and push popups, and the native bridge getters. Results meant
 * for native code are read back from ShadowLog under their tags. Calls that post work to the main
 * looper are followed by idle() before anything is asserted. IabHelper.setPaid holds static state
 * and is reset after every test.
 */
package com.callerix.game.kr.zombieattack;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

/** The game's jobs, from vsZombie as Launch starts it; native results are read from the native stand-in's log. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The paid switch is static, so it is cleared here to keep a paid test from turning the next
	 * test's purchases into successes.
	 */
	@After
	public void storeUnpaid() {
		IabHelper.setPaid(false);
	}

	/**
	 * Runs everything posted to the main looper, such as dialog shows and activity starts that the
	 * game posts rather than performs at once.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Collects the messages logged under one tag, in the order they were logged.
	 */
	private static List<String> log(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	/**
	 * Buys sku on a separate helper bound to host and completes the flow with RESULT_OK without
	 * consuming, so the item is left owned; the purchase listener ignores its result.
	 */
	private static void own(Activity host, String sku) {
		IabHelper store = new IabHelper(host, null);
		store.launchPurchaseFlow(host, sku, 1, (result, purchase) -> { }, "");
		store.handleActivityResult(1, Activity.RESULT_OK, null);
	}

	/**
	 * Calls the static purchase entry for item index 0, idles so the posted purchase flow starts
	 * its screen, then answers that screen with RESULT_OK.
	 */
	private static void buyFirstItem(vsZombie game) {
		vsZombie.callBuyItem(0, "some payload");
		idle();
		shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
	}

	@Test
	public void launchSetsUpTheGame() throws Exception {
		// The Korean locale must give language type 0.
		RuntimeEnvironment.setQualifiers("ko");
		vsZombie game = Launch.start().get();
		assertEquals(0, vsZombie.iLanguageType);
		assertEquals(GCMRegistrar.INTENT_TO_GCM_REGISTRATION, shadowOf(app).getNextStartedService().getAction());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());
		// Setup reports its result through the debug tag that the native side reads.
		assertTrue(log("cocos2d-x debug info").contains("onIabSetupFinished() result<true>:Setup successful."));
	}

	@Test
	public void unpaidPurchaseFails() throws Exception {
		buyFirstItem(Launch.start().get());
		// Without payment exactly one line is logged, a failed payment.
		assertEquals(asList("resultInAppPayment(false, fail)"), log("game"));
	}

	@Test
	public void paidPurchaseIsConsumed() throws Exception {
		vsZombie game = Launch.start().get();
		IabHelper.setPaid(true);
		buyFirstItem(game);
		// A paid purchase is consumed at once, so only the consume result is logged and no payment
		// line comes first.
		assertEquals(1, log("game").size());
		assertTrue(log("game").get(0).startsWith("resultInAppConsume(true, "));
		Inventory[] owned = new Inventory[1];
		// The listener runs before queryInventoryAsync returns here, which is why owned[0] can be
		// read on the next line.
		game.m_Helper.queryInventoryAsync((result, inventory) -> owned[0] = inventory);
		assertNull(owned[0].getPurchase(vsZombie.CONSUME_PID[0]));
	}

	@Test
	public void leftoverItemsAreConsumed() throws Exception {
		IabHelper.setPaid(true);
		// One item is bought before the game starts and one after, from a different activity each
		// time; getYetNotConsumeItem must consume both, giving two identical lines.
		own(Robolectric.buildActivity(Activity.class).get(), vsZombie.CONSUME_PID[1]);
		vsZombie game = Launch.start().get();
		own(game, vsZombie.CONSUME_PID[2]);
		game.getYetNotConsumeItem();
		String consumed = "resultInAppConsume(true, waitForConsume == null)";
		assertEquals(asList(consumed, consumed), log("game"));
		// Calling the inventory listener directly with an error and a null inventory must log a
		// refusal as the third line.
		game.mGotInventoryListener.onQueryInventoryFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_ERROR, "Error"), null);
		assertEquals("resultYetNotConsumeItem(false, No)", log("game").get(2));
	}

	@Test
	public void consumeWithNothingWaitingFails() throws Exception {
		// Consuming when no purchase is waiting logs a failure instead of calling the store.
		Launch.start().get().ConsumeItem(vsZombie.CONSUME_PID[0]);
		assertEquals(asList("resultInAppConsume(false, fail)"), log("game"));
	}

	@Test
	public void interstitialIsShownOnce() throws Exception {
		Launch.start();
		vsZombie.callLoadInterstitialAds();
		vsZombie.callDisplayInterstitial();
		idle();
		// The first display after loading shows a dialog; the second finds nothing loaded, as the
		// three log lines show.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		vsZombie.callDisplayInterstitial();
		idle();
		assertEquals(asList("loadInterstitialAds()", "Interstitial loaded", "Interstitial not loaded"), log("vsZombie"));
	}

	@Test
	public void facebookLogin() throws Exception {
		vsZombie game = Launch.start().get();
		// Returns true when it starts the login screen; a canceled answer leaves an empty id, logs
		// the abort, and makes a later check with 0 fail.
		assertTrue(vsZombie.CheckFacebookLogin(1));
		shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("", vsZombie.getFacebookLoginId());
		assertTrue(log("facebook").contains("error: Log in attempt aborted."));
		assertFalse(vsZombie.CheckFacebookLogin(0));

		vsZombie.CheckFacebookLogin(1);
		Intent account = new Intent().putExtra("access_token", "token-1").putExtra("id", "1001")
				.putExtra("name", "Kim").putExtra("link", "https://www.facebook.com/1001");
		// A successful answer carries the token and id as extras, which the bridge and
		// getFacebookLoginId then return.
		shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_OK, account);
		assertEquals("token-1", MadJniMethod.getAccessToken());
		assertEquals("1001", vsZombie.getFacebookLoginId());
		// Clearing UserID must not lose the login: the check still passes and the same id comes
		// back.
		vsZombie.UserID = "";
		assertTrue(vsZombie.CheckFacebookLogin(0));
		assertEquals("1001", vsZombie.getFacebookLoginId());
	}

	@Test
	public void urlCallOpensTheUrl() throws Exception {
		vsZombie game = Launch.start().get();
		vsZombie.UrlCall("http://example.com/notice");
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/notice", view.getDataString());
	}

	/**
	 * Sends a full down-and-up back key and returns the dialog it opened, which must be titled
	 * Termination.
	 */
	private static AlertDialog pressBack(vsZombie game) {
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Termination", shadowOf(quit).getTitle());
		return quit;
	}

	@Test
	public void backKeyAsksBeforeQuitting() throws Exception {
		vsZombie game = Launch.start().get();
		// The negative button keeps the game running; the positive one sets bExit, logs Exit()
		// once and finishes the activity.
		pressBack(game).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(game.isFinishing());
		pressBack(game).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(vsZombie.bExit);
		assertEquals(asList("Exit()"), log("game"));
		assertTrue(game.isFinishing());
	}

	@Test
	public void licenceCheckIsRefused() throws Exception {
		Launch.start().get().verifyApp("key");
		// The refused licence shows up as the dontAllow callback logged under the package name.
		assertTrue(log("com.callerix.game.kr.zombieattack").contains("MyLicenseCheckerCallback.dontAllow()"));
	}

	/** The push service's answer, delivered as the device delivers it: broadcast, receiver, service. */
	private void deliver(Intent push) {
		// Cleared first so that the next started service is the one the broadcast receiver starts
		// for this intent.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(push);
		idle();
		// Runs the intent service's handling on the intent the receiver passed on.
		Robolectric.buildIntentService(GCMIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
	}

	@Test
	public void pushRegistrationIsKept() throws Exception {
		Launch.start();
		deliver(new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("registration_id", "reg-1"));
		// The registration id is logged under this tag exactly once.
		assertEquals(asList("reg-1"), log("키를 등록합니다.(GCM INTENTSERVICE)"));
		Launch.start();
		assertEquals("reg-1", vsZombie._RegID);
		assertEquals("reg-1", MadJniMethod.getRegID());
		// A second launch reuses the stored id and must start no new registration service.
		assertNull(shadowOf(app).getNextStartedService());
		deliver(new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("unregistered", app.getPackageName()));
		assertEquals(1, log("키를 제거합니다.(GCM INTENTSERVICE)").size());
		// An unregistered answer clears the stored id to an empty string.
		assertEquals("", GCMRegistrar.getRegistrationId(app));
	}

	/**
	 * Delivers a push message and builds the Popup activity that the service started for it.
	 */
	private Popup push(String msg) {
		deliver(new Intent(GCMBaseIntentService.ACTION_MESSAGE).putExtra("msg", msg));
		return Robolectric.buildActivity(Popup.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	@Test
	public void pushMessageWithUrl() {
		// The text before the marker becomes the dialog message and the part after it the URL, for
		// example Sale today plus the URL following thisisurl.
		Popup popup = push("Sale todaythisisurlhttp://example.com/e");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("vsZombie", shadowOf(dialog).getTitle());
		assertEquals("Sale today", shadowOf(dialog).getMessage());
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		// Notification 1 opens the URL, and so does the dialog's positive button.
		assertEquals("http://example.com/e", shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent().getDataString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("http://example.com/e", shadowOf(popup).getNextStartedActivity().getDataString());
	}

	@Test
	public void pushMessageWithoutUrlOpensTheGame() {
		Popup popup = push("Hello");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Without a URL part, the positive button opens the game instead.
		assertEquals(vsZombie.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void quickPushMessagesKeepTheirOwnText() {
		deliver(new Intent(GCMBaseIntentService.ACTION_MESSAGE).putExtra("msg", "First"));
		Intent first = shadowOf(app).getNextStartedActivity();
		deliver(new Intent(GCMBaseIntentService.ACTION_MESSAGE).putExtra("msg", "Second"));
		Robolectric.buildActivity(Popup.class, first).setup();
		// The second message arrives before the first popup is created, yet that popup still shows
		// First.
		assertEquals("First", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void cancelClosesThePopup() {
		Popup popup = push("Hello");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(popup.isFinishing());
		assertNull(shadowOf(popup).getNextStartedActivity());
	}

	@Test
	public void popupUnlocksTheScreen() {
		// Set directly because this popup is built without a push intent.
		Popup.GCM_msg = "Hello";
		Popup popup = Robolectric.buildActivity(Popup.class).setup().get();
		KeyguardManager keyguard = popup.getSystemService(KeyguardManager.class);
		// Restricted input mode stands for a locked screen, so getUnlock must take a wake lock and
		// disable the keyguard.
		shadowOf(keyguard).setinRestrictedInputMode(true);
		popup.getUnlock();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertFalse(shadowOf(keyguard.newKeyguardLock("key guard")).isEnabled());
	}

	@Test
	public void nativeBridgeGetters() throws Exception {
		RuntimeEnvironment.setQualifiers("zh");
		Launch.start();
		// Chinese gives 2 and French 1; without login or registration, the token and the
		// registration id are empty.
		assertEquals(2, MadJniMethod.getLanguage());
		RuntimeEnvironment.setQualifiers("fr");
		Launch.start();
		assertEquals(1, MadJniMethod.getLanguage());
		assertEquals(Launch.DEVICE_ID, MadJniMethod.getDeviceUniqueId());
		assertEquals("", MadJniMethod.getAccessToken());
		assertEquals(1, MadJniMethod.getTelecom());
		assertEquals("", MadJniMethod.getRegID());
	}

	@Test
	public void isEmpty() {
		// Only null and the empty string count as empty; a space does not.
		assertTrue(CommonUtils.isEmpty(null));
		assertTrue(CommonUtils.isEmpty(""));
		assertFalse(CommonUtils.isEmpty(" "));
	}
}
