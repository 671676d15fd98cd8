package net.zalvovan.m.billing.refer;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.List;

import net.zalvovan.m.billing.IIAP;
import net.zalvovan.m.billing.Purchase;
import net.zalvovan.m.billing.impl.factory.IAPFactory;
import net.zalvovan.m.billing.impl.googleplay.IabHelper;
import net.zalvovan.m.billing.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.listener.OnInitializeListener;
import net.zalvovan.m.billing.listener.OnPurchaseListener;

/**
 * 마켓 별 인앱 과금 기능을 사용하기 위한 진입 클래스이다.
 */
public class IAP
{
	/**
	 * Filled by createIAP; every other static entry point dereferences it, so createIAP must
	 * succeed first.
	 */
	private IIAP iap = null;
	private StoreType type = null;
	
	private OnPurchaseListener purchaseListener = null;
	private OnGetRemainTransactionsListener getRemainTransactionListener = null;
	private OnConsumeItemsListener consumeListener = null;
	
	/**
	 * Created only by initialize when the store type is GooglePlay; otherwise getHelper returns
	 * null.
	 */
	private IabHelper iabHelper;
	
	/**
	 * Both fields are static and shared by all threads. Nothing in this class clears logString, so
	 * it grows for as long as test mode keeps logging.
	 */
	private static boolean isDebuggable = false;
	private static StringBuffer logString = new StringBuffer();
	
	/**
	 * 인앱 서비스 사용을 위한 IAP 객체를 생성한다.
	 * <br/>이 함수는 실제 인앱과 관련한 작업을 처리하진 않는다. 
	 * @param type 마켓 별 인앱 연동을 위해 사용할 마켓 Type
	 * @param isTestMode 테스트 여부
	 * @return 정상적으로 생성이 된 경우 true, 그렇지 않은 경우 false
	 */
	public static boolean createIAP(StoreType type, boolean isTestMode)
	{
		boolean isCreated = false;
		// The test flag is applied even when creation below fails.
		isDebuggable = isTestMode;
		IAP iap = get();
		if(iap != null)
		{
			// The type and implementation are overwritten even on failure, which leaves iap.iap
			// null after an unsupported type.
			iap.type = type;
			IIAP iapImpl = IAPFactory.create(type);
			iap.iap = iapImpl;
			if(iapImpl != null)
			{
				isCreated = true;
			}
		}
		return isCreated;
	}
	
	/**
	 * 테스트 모드일 경우 로그를 찍기 위한 메서드이다. 
	 * @param tag 로그 태그
	 * @param msg 로그 메시지
	 */
	public static void logIAP(String tag, String msg)
	{
		if(isDebuggable)
		{
			Log.i(tag, msg);
			logString.append("[" + tag + "] " + msg);
			logString.append("\n");
		}
	}
	
	/**
	 * 저장된 인앱 처리 로그를 반환한다.
	 * @return 테스트 모드일 경우 저장된 인앱 로그를 반환한다.
	 */
	public static String getLog()
	{
		return logString.toString();
	}
	
	/**
	 * 인앱 초기화를 요청한다.
	 * <br/>구글 플레이의 경우 IabHelper를 새로 생성한다.
	 * @param activity 인앱 처리 과정에서 사용할 액티비티
	 * @param applicationId 애플리케이션 ID
	 * @param listener 인앱 초기화 결과 리스너
	 */
	public static void initialize(Activity activity, String applicationId, OnInitializeListener listener)
	{
		IAP iap = get();
		
		// Throws NullPointerException if createIAP was never called, because type is still null.
		if(iap.type.equals(StoreType.GooglePlay))
		{
			// The earlier helper is disposed before being replaced, so calling initialize again
			// starts from a fresh helper.
			if(iap.iabHelper != null)
				iap.iabHelper.dispose();
			iap.iabHelper = null;
			iap.iabHelper = new IabHelper(activity);
		}
		
		iap.iap.initialize(activity, applicationId, listener);
	}
	
	/**
	 * 구매하였으나 소비 처리 하지 않은 상품을 가져온다.
	 * @param context 현재 Context
	 * @param listener 결과를 받을 리스너
	 */
	public static void getRemainTransactions(Context context, OnGetRemainTransactionsListener listener)
	{
		IAP iap = get();
		// The stored listener lets the static onGetRemainTransactions forward results; a later
		// request replaces it.
		iap.getRemainTransactionListener = listener;
		iap.iap.getRemainTransactions(context, listener);
	}
	
	/**
	 * Helper 객체를 반환한다.
	 * 구글 플레이로 초기화한 경우에만 생성되며, 그렇지 않으면 null이 반환된다.
	 * @return IabHelper 객체
	 */
	public static IabHelper getHelper()
	{
		IAP iap = get();
		return iap.iabHelper;
	}

	/**
	 * 구매 요청 함수이다.
	 * 응답은 OnPurchaseListener로 콜백된다.
	 * @param activity 액티비티 객체
	 * @param transactionId 트랜잭션 ID
	 * @param itemId 구매할 아이템 ID
	 * @param listener 구매 요청에 대한 콜백 리스너
	 */
    public static void purchase(Activity activity, long transactionId, String itemId, OnPurchaseListener listener)
    {
    	IAP iap = get();
    	// The stored listener is what onPurchase calls back; a newer purchase request replaces the
    	// older listener.
    	iap.purchaseListener = listener;
    	iap.iap.purchase(activity, transactionId, itemId, listener);
    }
    
    /**
     * 구매한 상품의 소모를 요청하고, 결과는 리스너로 콜백된다. 
     * @param context 현재 Context
     * @param purchases 소모할 구매 목록
     * @param listener 결과 리스너
     */
    public static void consumeItems(Context context, List<Purchase> purchases, OnConsumeItemsListener listener)
    {
    	IAP iap = get();
    	// The stored listener is what onConsumeItems calls back; a newer consume request replaces
    	// it.
    	iap.consumeListener = listener;
    	iap.iap.consumeItems(context, purchases, listener);
    }
    
    /**
     * 등록된 구매 리스너로 구매 결과를 전달한다.
     * @param billingResult 결과 객체
     * @param purchase 영수증 객체
     */
    public static void onPurchase(IAPResult billingResult, Purchase purchase)
    {
    	IAP iap = get();
    	// Throws NullPointerException if purchase was never called before this callback.
    	iap.purchaseListener.onPurchase(billingResult, purchase);
    }
    
    /**
     * 등록된 리스너로 미소비 구매 조회 결과를 전달한다.
     * @param billingResult 결과 객체
     * @param purchase 영수증 객체
     */
    public static void onGetRemainTransactions(IAPResult billingResult, List<Purchase> purchase)
    {
    	IAP iap = get();
		iap.getRemainTransactionListener.onGetRemainTransactions(billingResult, purchase);
    }
    
    /**
     * 등록된 소모 리스너로 소모 결과를 전달한다.
     * @param billingResult 결과 객체
     */
    public static void onConsumeItems(IAPResult billingResult)
    {
		IAP iap = get();
		iap.consumeListener.onConsumeItems(billingResult);
    }

	/**
	 * ThreadLocal instance
	 */
	static final ThreadLocal<IAP> perThreadInstance = new ThreadLocal<IAP>();

	/**
	 * singleton instance
	 */
	static IAP theInstance;	

	/**
	 * Lock for singleton safety
	 */
	static final Object lock = new Object();
	
	/**
	 * Every thread gets the same single instance. The ThreadLocal only caches the reference, so
	 * each thread takes the lock once, on its first call.
	 */
	private static IAP get()
	{

		IAP own = perThreadInstance.get();
		if (own == null)
		{
			synchronized (lock)
			{
				if (theInstance == null)
				{
					theInstance = new IAP();
				}
				own = theInstance;
			}
			perThreadInstance.set(own);
		}
		
		return own;
	}

}
