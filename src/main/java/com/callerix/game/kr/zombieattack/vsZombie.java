/*
 * Hosts a Cocos2d-x game activity and connects its native code to Android services: Google Play
 * in-app billing, license checks, GCM registration, interstitial ads, Facebook login, locale
 * detection and a quit dialog. Static entry points such as callBuyItem, callLoadInterstitialAds
 * and callDisplayInterstitial post message codes to a Handler built in onCreate, so the actual
 * work runs on the thread that created that Handler. onCreate also stores the activity in the
 * static mzombie, which the static Facebook and URL helpers use, so onCreate must run before any
 * of them. A purchase goes from BuyItem through the billing helper's purchase flow,
 * onActivityResult, the purchase listener and then consumption, with outcomes reported through
 * MadJniMethod. The fields m_Helper, waitForConsume and s_paramInt are shared across those steps.
 */
package com.callerix.game.kr.zombieattack;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.facebook.AppEventsLogger;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;

public class vsZombie extends Cocos2dxActivity {
	private static InterstitialAd Interstitial;
	private static final String TAG = "vsZombie";
	/**
	 * Dialog ids for showDialog. onCreateDialog builds only DIALOG_QUIT and passes every other id
	 * to the superclass.
	 */
	public static final int DIALOG_QUIT = 0;
	public static final int DIALOG_QUIT2 = 1;
	public static final int DIALOG_MSG = 2;
	public static final int DIALOG_ARM = 3;
	public static final int DIALOG_LOGINERROR = 4;
	public static int idIcon;
	/**
	 * Set in onCreate. The static methods CheckFacebookLogin and UrlCall dereference it, so they
	 * need onCreate to have run first.
	 */
	public static vsZombie mzombie;
	public static String DeviceId;
	private static final String PROJECT_ID = "YOUR_GCM_SENDER_ID"; // GCM Project ID
	public static String resMsg;
	public static String pAccessToken;
	/**
	 * Becomes true only when the user confirms the quit dialog, just before the native Exit()
	 * call.
	 */
	public static boolean bExit = false;
	/**
	 * Set by GetLocale to 0, 1 or 2. It starts at 1, the same value GetLocale uses for any
	 * unlisted language.
	 */
	public static int iLanguageType = 1;
	public static int iTelecomType = 1;
	private Context appContext = null;
	/**
	 * Created in onCreate. The static call* methods send messages to it, so they may run only
	 * after onCreate has run.
	 */
	public static Handler handler = null;
	/**
	 * Holds the GCM registration id that was already stored when registerGcm ran. It stays empty
	 * while a registration is still pending.
	 */
	public static String _RegID = "";

	public vsZombie() {
		// The billing public key. initIap uses it, and BuyItem uses it again when it has to
		// rebuild a helper that destroy disposed.
		publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAprsQuwEWQutbXAnwe2fvyd7ZER4CispFXnp1zD/GcLHxEJCfgGtMXk34T4zEUM8No7OSss38nSoHQTVUnggxhmK45ZdgYAAohzaLDuR3GpNYVCw8HrT/7SAA40WLVLKS58Hz5SFFeFaIm41VmuW51eFaLbDrZseDQn0EXbJ3dAn4o3vf7+c8NJFp27HARauuXDuOYW/ll0neJ6pLPJl35LtmPeq5UeOsGLFqY8awXusJwMpAsDBDqIQuT6sigv2+GZ+pbnTKmSiAaUXueSZ9MIuczEYO7EwiJ26dC5vdwHYOEDIKudCmIhnpUS5qDzK5vD0QrygLg7+//rjncxYtqwIDAQAB";
	}

	final String publicKey;
	
	public String verifyPublicKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("com.callerix.game.kr.zombieattack", "void onCreate");
		super.onCreate(savedInstanceState);
		Log.d("com.callerix.game.kr.zombieattack", "void onCreate END");
		registerGcm();

        // Message codes: 1 loads an interstitial, 2 shows it, and 3 buys the item held in
        // s_paramInt and s_payload. Each code corresponds to one static call* method.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
            	Log.d("com.callerix.game.kr.zombieattack", "void handleMessage( Message msg )");
                super.handleMessage(msg);

                switch(msg.what) {
                case 1: {
                	loadInterstitialAds();
                	break;
                }
                case 2: {
                	displayInterstitial();
                	break;
                }
                case 3: {
                	Log.d("com.callerix.game.kr.zombieattack", "handler called BuyItem");
                	// Reads the statics that callBuyItem wrote just before posting. If a second
                	// call arrives before this message is handled, it overwrites them, so both
                	// messages buy the later item.
                	BuyItem(s_paramInt, s_payload);
                	break;
                }
                default:
                	break;
                }
            }
        };

		// Must be assigned before native code reaches any static helper that uses mzombie.
		mzombie = this;
		AndroidID ID = new AndroidID();
		DeviceId = ID.getPhoneID(this);
		printHashKey();
		pAccessToken = "";
		
		GetLocale();
		
		// GINGERBREAD is API level 9, the level that introduced
		// SCREEN_ORIENTATION_SENSOR_LANDSCAPE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			Log.d("com.callerix.game.kr.zombieattack", "setRequestedOrientation(6)");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		
		// Runs last. Billing setup is asynchronous, and when it finishes it starts an inventory
		// query that consumes leftover purchases.
		initIap(publicKey);
	}
	

	
	@Override
	public void onDestroy() {
		Log.d("com.callerix.game.kr.zombieattack", "void onDestroy");
		super.onDestroy();
		// destroy sets m_Helper to null after disposing it. The billing listeners check that null
		// and return early, so callbacks still in flight do nothing afterwards.
		destroy();
		Log.d("com.callerix.game.kr.zombieattack", "void onDestroy END");
	}

	public void destroy() {
		Log.d("com.callerix.game.kr.zombieattack", "void destroy");
		if (m_Helper != null) {
			m_Helper.dispose();
			m_Helper = null;
		}
		Log.d("com.callerix.game.kr.zombieattack", "void destroy END");
	}

	// checker
	private LicenseChecker mChecker;
	private LicenseCheckerCallback mLicenseCheckerCallback;
	private byte[] SALT;
	private static final SecureRandom RANDOM = new SecureRandom();

	public void verifyApp(String publicKey) {
		Log.d("com.callerix.game.kr.zombieattack", "void verifyApp( String publicKey )");
		this.SALT = RANDOM.generateSeed(20);
		String str = Settings.Secure.getString(getContentResolver(), "android_id");
		this.mLicenseCheckerCallback = new MyLicenseCheckerCallback();
		this.mChecker = new LicenseChecker(this, new ServerManagedPolicy(this,
				new AESObfuscator(this.SALT, getPackageName(), str)),
				publicKey);
		this.mChecker.checkAccess(this.mLicenseCheckerCallback);
		Log.d("com.callerix.game.kr.zombieattack", "void verifyApp( String publicKey ) END");
	}

	/**
	 * Each outcome is only logged. Nothing here blocks the game or changes state.
	 */
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {

		@Override
		public void allow() {
			Log.d("com.callerix.game.kr.zombieattack",
					"MyLicenseCheckerCallback.allow()");
		}

		@Override
		public void dontAllow() {
			Log.d("com.callerix.game.kr.zombieattack",
					"MyLicenseCheckerCallback.dontAllow()");
		}

		@Override
		public void applicationError(
				LicenseCheckerCallback.ApplicationErrorCode paramApplicationErrorCode) {
			Log.d("com.callerix.game.kr.zombieattack",
					"MyLicenseCheckerCallback.applicationError( LicenseCheckerCallback.ApplicationErrorCode paramApplicationErrorCode )");
		}
	}

	// -----------
	// inapp
	// -----------
	private boolean m_bRequestPremiumItem;
	private String m_sRequestPID;
	private int m_nRequestPID_idx;
	/**
	 * BuyItem indexes this array for item numbers at or above CONSUME_PID.length, after
	 * subtracting that length.
	 */
	static final String[] PREMIUM_PID = null;

	/**
	 * Consumable SKUs in index order. Item numbers from the game are indexes into this array, and
	 * getItemIndexWithProductId maps a SKU back to its index.
	 */
	static final String[] CONSUME_PID = {
			"com.callerix.game.kr.zombiestrikesback_01",
			"com.callerix.game.kr.zombiestrikesback_02",
			"com.callerix.game.kr.zombiestrikesback_03",
			"com.callerix.game.kr.zombiestrikesback_04",
			"com.callerix.game.kr.zombiestrikesback_05",
	};

	/**
	 * Written by callBuyItem. The purchase listener also reads it to check that the bought SKU is
	 * CONSUME_PID[s_paramInt].
	 */
	public static int s_paramInt = 0;
	public static String s_payload;
	public boolean[] m_bIsPremium = null;
	static final int RC_REQUEST = 10001; 
	/**
	 * Reset to null by BuyItem, by getYetNotConsumeItem and after a successful consume.
	 * ConsumeItem and the consume listener choose their reports by whether it is set.
	 */
	Purchase waitForConsume = null;

	IabHelper m_Helper;

	interface InitIapResultDelegate
	{
		public void done ( boolean bIsSuccess );
	}

	/**
	 * Replaces any existing helper without disposing it. setup runs asynchronously, and its
	 * listener then queries the inventory.
	 */
	public void initIap(final String publicKey) {
		m_Helper = new IabHelper(this, publicKey);
		m_Helper.enableDebugLogging(true);
		
		m_Helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				Log.d("cocos2d-x debug info", "onIabSetupFinished() result<" + result.isSuccess() + ">:"
						+ result.getMessage());
				// A failed setup shows a popup and still continues to the inventory query. The
				// null check only covers a helper that destroy disposed while setup was pending.
				if (!result.isSuccess()) {
					messagePopup("failed");
				}
              if(m_Helper == null) return;
              m_Helper.queryInventoryAsync(mGotInventoryListener);
			}
		});
	}
	
	/**
	 * On a failed query it reports resultYetNotConsumeItem(false, "No"). On success it starts one
	 * consumeAsync per owned consumable SKU. Example: if the inventory holds _02 and _05, it
	 * starts two consumes, and the consume listener reports once for each.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
	{	    
	    public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
	    {	    	
            // Have we been disposed of in the meantime? If so, quit.
            if (m_Helper == null) return;
            // Is it a failure?
            if (result.isFailure()) {
                Log.d( "cocos2d-x debug info" , "onQueryInventoryFinished() fail");                
                MadJniMethod.resultYetNotConsumeItem(false, "No");
                return;
            }
            Log.d( "cocos2d-x debug info" , "onQueryInventoryFinished() successful");            
    		// Scans only CONSUME_PID, so any other SKU in the inventory is left untouched.
    		for (int i = 0; i < CONSUME_PID.length; i++) {
    			Purchase nowItem = inventory.getPurchase(CONSUME_PID[i]);
    			
    			if(nowItem != null) {
    				if (verifyDeveloperPayload(nowItem)) {
   						m_Helper.consumeAsync(nowItem, mConsumeFinishedListener);
   					}
    			}
    		}    		
	    }
	};
	/**
	 * On success it reports resultInAppConsume(true, ...) with the pending purchase's JSON, or
	 * with a fixed text when none is pending. On failure it reports only if a purchase is pending,
	 * so a failed consume that started from the inventory scan produces no callback.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d("google iap", "Consumption finished. Purchase: " + purchase + ", result: " + result);

			if (result.isSuccess()) {
				Log.d("google iap", "Consumption successful. Provisioning.");
				if(waitForConsume != null) {
					Log.d("google iap", "waitForConsume != null");
					MadJniMethod.resultInAppConsume(true, waitForConsume.getOriginalJson());
					waitForConsume = null;
				}
				else {
					Log.d("google iap", "waitForConsume == null");
					MadJniMethod.resultInAppConsume(true, "waitForConsume == null");
				}
			} else {
				Log.d("google iap", "Consumption failed.");
				if(waitForConsume != null) {
					Log.d("google iap", "waitForConsume != null");
					MadJniMethod.resultInAppConsume(false, "fail");
				}
			}
		}
	};

	/**
	 * Linear search that returns the first matching index, or -1. Example: "..._03" returns 2.
	 * productId must not be null, because equals is called on it.
	 */
	static public int getItemIndexWithProductId(String productId) {
        int itemIndex = -1;
        for (int i = 0; i < CONSUME_PID.length; i++) {
            if (productId.equals(CONSUME_PID[i])) {
                itemIndex = i;
                break;
            }
        }
        return itemIndex;
    }
	
	/**
	 * Numbers below CONSUME_PID.length pick a consumable directly. Higher numbers are shifted into
	 * PREMIUM_PID, for example 5 becomes index 0 when there are five consumables. The purchase
	 * result arrives later through mPurchaseFinishedListener.
	 */
	public void BuyItem(int itemNum, String payload) {
		
		if (itemNum >= CONSUME_PID.length) {
			itemNum -= CONSUME_PID.length;
			m_bRequestPremiumItem = true;
			m_sRequestPID = PREMIUM_PID[itemNum];
		} else {
			m_bRequestPremiumItem = false;
			m_sRequestPID = CONSUME_PID[itemNum];
		}

		// Stores the index after the shift, not the number the caller passed.
		m_nRequestPID_idx = itemNum;
		Log.d("google inapp" , "sku: " + m_sRequestPID + ", payLoad: " + payload);
		// A final copy of the payload, so the setup listener's anonymous class can capture it.
		final String payL = payload;
		
		waitForConsume = null;

		// The helper is null after destroy. It is rebuilt here, and the purchase flow starts only
		// after the new asynchronous setup succeeds.
		if (m_Helper == null) {
			m_Helper = new IabHelper(this, publicKey);
			m_Helper.enableDebugLogging(true);
			m_Helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {

					Log.d("cocos2d-x debug info", "onIabSetupFinished() result<"
							+ result.isSuccess() + ">:" + result.getMessage());
					if (!result.isSuccess()) {
						messagePopup("failed");
					}
					else {
						m_Helper.launchPurchaseFlow(vsZombie.this, m_sRequestPID,
										RC_REQUEST, mPurchaseFinishedListener,
										payL);
					}
				}
			});

		} else {
			m_Helper.launchPurchaseFlow(this, m_sRequestPID, RC_REQUEST,
					mPurchaseFinishedListener, payload);
		}
		Log.d("google inapp" , "BuyItem Finished");
	}
	
	/**
	 * Can be called from any thread. It only records the arguments and posts message 3, so BuyItem
	 * runs on the handler's thread.
	 */
	public static void callBuyItem(int _item_num, String _payload) {
		Log.d(TAG , "callBuyItem - _item_num: " + _item_num + ", _payload: " + _payload);
		Message msg = new Message();

		s_paramInt = _item_num;
		s_payload = _payload;
		
		msg.what = 3;
        handler.sendMessage(msg);
	}
	
	/**
	 * Consumes only when the pending purchase's SKU equals productId. In every other case it
	 * reports failure immediately, and the consume listener handles the success path.
	 */
	public void ConsumeItem(String productId) {
		Log.d("google iap" , "ConsumeItem().productId: " + productId);
		Log.d("google iap" , "ConsumeItem().waitForConsume: " + (waitForConsume != null ? waitForConsume.getSku() : null));
		if(waitForConsume == null)
	    {
	    	MadJniMethod.resultInAppConsume(false, "fail");
	    }
	    else if(waitForConsume.getSku().equals(productId))
	    {
	    	Log.d("google iap" , "ConsumeItem() call cosumeAsync");
	    	m_Helper.consumeAsync(waitForConsume, mConsumeFinishedListener);
	    }
	    else
	    {
	    	MadJniMethod.resultInAppConsume(false, "fail");
	    }
	}
	
	/**
	 * Clears the pending purchase and reruns the inventory scan. It needs m_Helper to be non-null.
	 */
	public void getYetNotConsumeItem()
	{
		waitForConsume = null;
		m_Helper.queryInventoryAsync(mGotInventoryListener);
	}
	
	/**
	 * Failure or a rejected payload reports resultInAppPayment(false, "fail"). A successful
	 * purchase of CONSUME_PID[s_paramInt] is consumed at once, so its success reaches the game
	 * through resultInAppConsume, not through resultInAppPayment.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d("cocos2d-x debug info", "Purchase Finished: " + result + ", purchase: " + purchase);
			if(purchase != null)
				Log.d("cocos2d-x debug info", "purchase OrderId: " + purchase.getOrderId());
            // if we were disposed of in the meantime, quit.
            if (m_Helper == null) return;
            
            if (result.isFailure()) {
            	Log.d("cocos2d-x debug info", "onIabPurchaseFinished.result.isFailure: true");
            	MadJniMethod.resultInAppPayment(false, "fail");
            }
            else if (!verifyDeveloperPayload(purchase)) {
            	Log.d("cocos2d-x debug info", "Error purchasing. Authenticity verification failed.");
            	MadJniMethod.resultInAppPayment(false, "fail");
		    }else {
	            Log.d("cocos2d-x debug info", "Purchase successful.");	            				
				// A purchase whose SKU does not match the requested index is neither consumed nor
				// reported.
				if(purchase.getSku().equals(CONSUME_PID[s_paramInt])) {
					Log.d("cocos2d-x debug info", "Purchase medal");
					m_Helper.consumeAsync(purchase, mConsumeFinishedListener);
				}
			}
		}

	};
	
	boolean verifyDeveloperPayload(Purchase p) {
		// The payload is read but not checked; every purchase is accepted.
		p.getDeveloperPayload();
		return true;
	}
	
	/**
	 * Cannot be cancelled. Pressing OK disposes the billing helper through destroy but leaves the
	 * activity running.
	 */
	private void verifyFailPopup(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("verifyFailed");
		builder.setMessage("");
		builder.setCancelable(false);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				destroy();
			}
		});
		
		AlertDialog alertDlg = builder.create();
		alertDlg.show();
	}
	
	/**
	 * Cannot be cancelled, so only the OK button closes it. It builds a new dialog on every call.
	 */
	public void messagePopup(String message) {
		AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
		localBuilder.setMessage(message);
		localBuilder.setCancelable(false);
		localBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface paramDialogInterface, int paramInt) {
				paramDialogInterface.dismiss();
				}
		});
		AlertDialog alertDlg = localBuilder.create();
		alertDlg.show();
	}
	
	public void registerGcm()
	{
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		// An empty id means the device is not yet registered. register runs asynchronously, and
		// this method does not write the id it eventually gets into _RegID.
		final String regId = GCMRegistrar.getRegistrationId(this);
		_RegID = regId;
		if (regId.equals("")) {
			GCMRegistrar.register(this, PROJECT_ID);
		} else {
			Log.e("id", regId);
		}
	}
	
    /**
     * Posts code 1 so the ad loads on the handler's thread.
     */
    public static void callLoadInterstitialAds()
    {
    	handler.sendEmptyMessage(1);
    }
    
	/**
	 * Each call builds a new InterstitialAd and replaces the earlier one, including an ad that has
	 * loaded but not yet been shown.
	 */
	public void loadInterstitialAds() {
		Log.d(TAG , "loadInterstitialAds()");
		
		Interstitial = new InterstitialAd(this);
		Interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		AdRequest adRequest = new AdRequest.Builder().build();
		Interstitial.loadAd(adRequest);
	}
	
    /**
     * Posts code 2, and displayInterstitial then runs on the handler's thread.
     */
    public static void callDisplayInterstitial()
    {
        handler.sendEmptyMessage(2);
    }
    
	/**
	 * Needs loadInterstitialAds to have run first so that Interstitial exists. If the ad has not
	 * finished loading, it only logs.
	 */
	public void displayInterstitial() {
		if (Interstitial.isLoaded()) {
			   Log.d(TAG , "Interstitial loaded");
		       Interstitial.show();
		}
		else {
			Log.d(TAG , "Interstitial not loaded");
		}
	}

	private void initialize() {
		
        appContext = this.getApplicationContext();
	}

	/**
	 * Implemented in the "game" library that the static initializer loads.
	 */
	private native void Exit();
	
	private static native void callRankingScene();
	
	/**
	 * The back key produces both a down and an up event, and each calls showDialog. Because the
	 * dialog is managed, only one stays on screen. The event is also passed on to the superclass.
	 */
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			// show dialog
			showDialog(DIALOG_QUIT);
		}
		return super.dispatchKeyEvent(event);
	}
	
	// 현재 사용하고있는 언어타입을 iLanguageType에 설정한다.
	public void GetLocale()
	{ 
		// 한국 = 0
		// 영어 = 1
		// 중어 = 2

		Locale Mylocale = getBaseContext().getResources().getConfiguration().locale; 
		// The language code ignores the region, so every Chinese variant maps to the same type.
		String lancode = Mylocale.getLanguage();

		if(lancode.equals("ko")) // 한국어
			iLanguageType = 0; 
		
		else if(lancode.equals("en")) // 영어
			iLanguageType = 1;
		
		else if(lancode.equals("zh")) // 중국어
			iLanguageType = 2;
		
		else // 그 외는 영어로 한다.
			iLanguageType = 1;
		
		Log.d("com.callerix.game.kr.zombieattack", "iLanguageType = " + iLanguageType );
	}
	
	/**
	 * The Activity builds each managed dialog once per id and reuses it. "Yes" sets bExit and then
	 * calls the native Exit, while "No" only closes the dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_QUIT:
			dialog = new AlertDialog.Builder(this).setIcon(idIcon).setTitle(
					"Termination").setMessage("Are you sure you want to quit ?")
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									bExit = true;
									Exit(); // terminate app
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	public void onReceive(Context context, Intent intent) {
	}

	static {
		// Runs when the class loads, so the native methods are bound before any instance exists.
		Log.d("com.callerix.game.kr.zombieattack", "game");
		System.loadLibrary("game");
	}

	
	
	/**
	 * Logs the base64 of a SHA digest of each signing certificate, the key-hash form that Facebook
	 * login setup asks for. It silently ignores a missing package or a missing algorithm.
	 */
	public void printHashKey() {
	    try { 
	    	PackageInfo info = getPackageManager().getPackageInfo("com.callerix.game.kr.zombieattack", PackageManager.GET_SIGNATURES);
				for (Signature signature : info.signatures) {
		    	MessageDigest md = MessageDigest.getInstance("SHA"); md.update(signature.toByteArray());
		    	String hashKey = Base64.encodeToString(md.digest(), Base64.DEFAULT); Log.d("facebook hash key",
		    	hashKey); 
	    	}
	    } catch (PackageManager.NameNotFoundException e) {
	    } catch (NoSuchAlgorithmException e) {}
	 }

	/**
	 * Empty until a Graph user callback sets it. That callback can also set it to "ERROR" or back
	 * to empty.
	 */
	static String UserID = "";

	/**
	 * Returns true when a session is already open, after starting an asynchronous /me request, or
	 * when nFirst is 1 and a login starts. Otherwise it returns false, for example when nFirst is
	 * 0 and there is no session. A true result does not mean UserID is filled yet, so callers read
	 * it later through getFacebookLoginId.
	 */
	public static boolean CheckFacebookLogin(int nFirst) {
		Log.d("facebook", "getFacebookLogin()");		
		mzombie.printHashKey();

		
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			Log.d("facebook", "session != null");
			if (session.isOpened()) {				
				// make request to the /me API
				Request.newMeRequest(session, new Request.GraphUserCallback() {					
					// callback after Graph API response with user object
					@Override
					public void onCompleted(GraphUser user, Response response) {
						try {
							
							// The error object is not inspected. A null user makes getId throw,
							// and the catch turns that into UserID "ERROR".
							response.getError();							
							UserID = user.getId();
							 
						} catch (Exception e) {
							e.printStackTrace();
							UserID = "ERROR";							
						}
					}
				}).executeAsync();
				return true;
			} else {
				Log.d("facebook", "! session.isOpened()");
				return false;
			}
		} else {
			Log.d("facebook", "Session is null");
			if (nFirst == 1) {
				// Passing true allows the login UI. The login result comes back through
				// onActivityResult, which forwards it to the active session.
				Session.openActiveSession(mzombie, true,
						Arrays.asList("public_profile", "user_friends"),
						new Session.StatusCallback() {
							@Override
							public void call(Session session, SessionState state,
									Exception exception) {
								if (exception != null) {
									Log.d("facebook", "error: " + exception.getMessage());
								} else {
									Log.d("facebook", "facebook login open session");
									
									if (session.isOpened()) {
										Log.d("facebook", "login success!!");
										Log.d("facebook", "access token received");
										// Only this login path stores the access token. The
										// already-open path leaves pAccessToken unchanged.
										pAccessToken = session.getAccessToken();
										Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
														
													@Override
													public void onCompleted(GraphUser user, Response response) {
														if (user != null) {
															UserID = user.getId();
															Log.d("facebook", "facebook login ID");
															Log.d("facebook", UserID);
															String UserName = user.getName();
															String UserUrl = user.getLink();
															Log.d("facebook", "facebook getName  " + UserName);
															Log.d("facebook", "facebook UserUrl  " + UserUrl);
															try 
															{ 
																// Builds the profile picture URL from the user id
																// and stores it in the static bitmapURL. A failure
																// is only logged.
																bitmapURL = new URL("http://graph.facebook.com/"+ UserID + "/picture");
																Log.d("facebook", "facebook bitmapURL  " + bitmapURL.toString());
															} 
															catch(Exception e) 
															{  Log.d("facebook", "facebook ERROR  " + e.toString()); 
															}
															
															
														} 
														else
														{
															Log.d("facebook","facebook login ID is NULL");
															UserID = "";
															
															
														}
													}
												});
									}
								}
							}
						});
				
			}
			else {
				return false;
			}

		}

		return true;
	}

	public static String getFacebookLoginId() {		
		Log.d("facebook", "getFacebookLoginId()");		
		return UserID;
	}

	static URL bitmapURL;
	
	/**
	 * Opens the URL in whichever app handles ACTION_VIEW for it. It needs mzombie to be set.
	 */
	public static void UrlCall(final String noticeURL) {
		Uri uri = Uri.parse(noticeURL);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		mzombie.startActivity(it);		
	}
	
	/**
	 * Facebook receives every result. The billing helper handles only results that match its
	 * pending purchase request (RC_REQUEST) and returns false for any other result.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forward the result to Facebook and to the in-app billing helper
	    Log.d(TAG , "requestCode: " + requestCode + ", resultCode: " + resultCode +  ", data: " + data);
	    super.onActivityResult(requestCode, resultCode, data);
	    Session fbSession = Session.getActiveSession();
	    if(fbSession != null)
	    {
	    	fbSession.onActivityResult(mzombie, requestCode, resultCode, data);
	    }
	    
	    if (m_Helper == null) {
	    	super.onActivityResult(requestCode, resultCode, data);
	    }
	    else if (!m_Helper.handleActivityResult(requestCode, resultCode, data)) {
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	    else {
	        Log.d(TAG, "onActivityResult handled by IABUtil.");
	    }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with deactivateApp in onPause, so Facebook app events can track each foreground
		// session.
		AppEventsLogger.activateApp(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}

}
