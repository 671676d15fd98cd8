/*
 * Runs Google Play billing through a helper obtained from IAP, acting both as a controller object
 * and as a short-lived activity. Calling purchase on the controller checks the arguments and
 * starts a new instance with appid, transactionId and pid extras. That instance validates them in
 * onCreate, launches the Play purchase flow, hands results over in onActivityResult and closes
 * from mPurchaseFinishedListener. The transaction ID is sent as the developer payload, and the
 * inventory listener parses it back. Purchase, inventory and consume outcomes go to IAP's static
 * callbacks; only initialize calls its listener, and it must run first so applicationId is set.
 */
package net.zalvovan.m.billing.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.feelingk.lguiab.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.zalvovan.m.billing.IIAP;
import net.zalvovan.m.billing.Purchase;
import net.zalvovan.m.billing.impl.googleplay.IabHelper;
import net.zalvovan.m.billing.impl.googleplay.IabResult;
import net.zalvovan.m.billing.impl.googleplay.Inventory;
import net.zalvovan.m.billing.impl.googleplay.PurchaseImpl;
import net.zalvovan.m.billing.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.listener.OnInitializeListener;
import net.zalvovan.m.billing.listener.OnPurchaseListener;
import net.zalvovan.m.billing.refer.IAP;
import net.zalvovan.m.billing.refer.IAPResult;

import org.json.JSONException;

public class GooglePlayIAP extends Activity implements IIAP {

	private static final String TAG = "GooglePlayIAP";
	
	/**
	 * Request code given to launchPurchaseFlow for the Play purchase screen.
	 */
	private static final int RC_REQUEST = 10001; // arbitrary id.
	/**
	 * Refreshed from IAP.getHelper() at each entry point before use.
	 */
	private IabHelper mHelper;
	/**
	 * On the controller it is set by initialize and forwarded as the appid extra; on the activity
	 * it is read back from that extra.
	 */
	private String applicationId;
	private String itemId;
	private long	transactionId;
	
	// Called when consumption is complete
    IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener()
    {
        @Override
        public void onConsumeMultiFinished(List<PurchaseImpl> purchases, List<IabResult> results) {
            IAP.logIAP(TAG, "OnConsumeMultiFinishedListener: End consumption flow.");

            // Overall success holds only if no result failed. Failure messages are joined with "
            // ,", so failures "A" and "B" give "A ,B"; i counts only failures, so successes add no
            // separators.
            boolean bSuccess = true;
            StringBuffer message = new StringBuffer();
            int i=0;
            
            for(IabResult result : results)
            {
            	if( !result.isFailure() ) continue;

            	bSuccess = false;
            	if(i>0)
            		message.append(" ,");
            	message.append(result.getMessage());
            	++i;
            }

            if(bSuccess)
            {
            	IAPResult result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
            	IAP.onConsumeItems(result);
            }
            else
            {
            	// Individual response codes are replaced by MARKET_ERROR; only the messages are
            	// kept.
            	IAPResult result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), message.toString());
            	IAP.onConsumeItems(result);
            }
        }
    };
    
	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
	    public void onConsumeFinished(PurchaseImpl purchase, IabResult result)
	    {
			IAP.logIAP(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			if (result.isSuccess()) {
				IAPResult iapResult = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
				IAP.onConsumeItems(iapResult);
			}
			else
			{
				IAPResult iapResult = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), result.getMessage());
				IAP.onConsumeItems(iapResult);
			}
	    }
	};
    
	// Called when the inventory query is complete; reports purchases not yet consumed.
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
			IAP.logIAP(TAG, "Query inventory finished.");
			if (result.isFailure()) {
				IAP.logIAP(TAG, "Failed to query inventory: " + result);
				IAP.onGetRemainTransactions(new IAPResult(result.getResponse(), result.getMessage()), null);
				return;
			}
			
			// The data and signature lists are read by the same index, so entry i of each belongs
			// to the same purchase.
			int	iActivePurchases = inventory.getPurchasesListSize();
			if(iActivePurchases>0)
			{
				List<Purchase>	purchaseList = new ArrayList<Purchase>();
				
				for(int i=0;i<iActivePurchases;++i)
				{
					String strDATA = inventory.getPurchasesDataList().get(i);
					String strSIGNATURE = inventory.getSignatureList().get(i);
					
					try
					{
						PurchaseImpl	inventPurchase = new PurchaseImpl(strDATA,strSIGNATURE);
						
						String strTid = inventPurchase.getDeveloperPayload();
						// The developer payload holds the transaction ID that purchase() sent, so
						// "42" becomes 42 again here.
						long transactionId = Long.parseLong(strTid);
						inventPurchase.setTransactionId(transactionId);
						
						purchaseList.add(inventPurchase);
					}
					catch(JSONException err)
					{
						err.printStackTrace();
						// Entries whose JSON cannot be parsed are dropped, and the rest are still
						// reported.
						continue;
					}
				}
				
				IAPResult iapResult = new IAPResult(result.getResponse(), result.getMessage());
				IAP.onGetRemainTransactions(iapResult, purchaseList);
			}
			else
			{
				// When there are no unconsumed purchases, the list is null but the query's own
				// result code is kept.
				IAP.onGetRemainTransactions(new IAPResult(result.getResponse(), result.getMessage()), null);
			}
        }
    };
    
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		public void onIabPurchaseFinished(IabResult result, PurchaseImpl purchase)
		{
			IAP.logIAP(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
			
			if (result.isFailure())
			{				
				IAP.logIAP(TAG, "Purchase fail.");			
				IAP.onPurchase(new IAPResult(result.getResponse(), result.getMessage()), null);
				// The purchase activity closes after reporting in both branches.
				onBackPressed();
				return;
			}
			else
			{
				IAP.logIAP(TAG, "Purchase successful.");
				IAPResult iapResult = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
				// Stamped with the transactionId read from the intent extras in onCreate.
				purchase.setTransactionId(transactionId);
				
				IAP.onPurchase(iapResult, purchase);
				onBackPressed();
			}
		}
	};
    
	/**
	 * Fills the three fields from extras and rejects any that is missing. getLong yields 0 for an
	 * absent transactionId, so 0 is never accepted as an ID.
	 */
	private boolean checkingIntentData(Bundle bundle) 
	{
		applicationId	= bundle.getString("appid");
		transactionId	= bundle.getLong("transactionId");
		itemId		= bundle.getString("pid");
		
		if(applicationId==null || applicationId.length()==0) {
			IAP.logIAP(TAG, "Application Id is empty. Close this Activity.");				
			return false;
		}
		
		if(0==transactionId) {

			IAP.logIAP(TAG, "TransactionId Id is empty. Close this Activity.");			
			return false;
		}
		
		if(itemId==null || itemId.length()==0) {

			IAP.logIAP(TAG, "Product Id is empty. Close this Activity.");				
			return false;
		}
		
		return true;
	}
	
	public void onCreate(Bundle savedInstanceState) 
	{	
		IAP.logIAP(TAG, "GooglePlayIAP onCreate");
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);				
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
    	{
    		if(checkingIntentData(bundle))
    		{
    			purchase();
    			return;
    		}
    	}
		
		// Reached when the intent has no extras or validation failed; the caller still gets
		// PARAMETER_INVALIDATE through IAP.
		IAPResult result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
    	IAP.onPurchase(result, null);
    	onBackPressed();
	}
	
	private void purchase()
	{		
		mHelper = IAP.getHelper();
		
		String strTid = String.valueOf(transactionId);
		// The transaction ID is sent as a string payload, so 42 becomes "42", and the inventory
		// listener parses it back.
		mHelper.launchPurchaseFlow(this, itemId, RC_REQUEST, strTid,mPurchaseFinishedListener);	
	}

    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	IAP.logIAP(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
    	Context context = getApplicationContext();
    	// When the helper does not accept the result, the activity closes without a purchase
    	// report from here.
    	if (!mHelper.handleActivityResult(context,requestCode, resultCode, data)) {
    		onBackPressed();
    	}
    }
	
	@Override
	public void initialize(Activity activity,String applicationId,final OnInitializeListener listener) 
	{
		IAP.logIAP(TAG, "initialize call");
		
		// Null and empty IDs are rejected before any setup, and PARAMETER_INVALIDATE is sent to
		// the listener.
		if(applicationId==null) {
			IAPResult result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
			listener.onInitialize(result);
			return;
		}
		
		if(applicationId.length() == 0) {
			IAPResult result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
			listener.onInitialize(result);
			return;
		}
		// Kept on this controller instance so a later purchase call can forward it as the appid
		// extra.
		this.applicationId = applicationId;

		mHelper = IAP.getHelper();
		// Setup finishes asynchronously, and any failure is reported as NO_SUPPORTED_GOOGLEPLAY
		// whatever its cause.
		mHelper.startSetup(activity, new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				IAP.logIAP(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					IAP.logIAP(TAG, "Problem setting up in-app billing: " + result);
					IAPResult iapResult = new IAPResult(IAPResult.IAPResponse.NO_SUPPORTED_GOOGLEPLAY);
					listener.onInitialize(iapResult);
					return;
				}

				IAPResult iapResult = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
				listener.onInitialize(iapResult);
			}
		});
	
	}

	@Override
	public void getRemainTransactions(Context context, OnGetRemainTransactionsListener listener) 
	{		
		mHelper = IAP.getHelper();	
		// The result arrives at mGotInventoryListener, which reports through
		// IAP.onGetRemainTransactions.
		mHelper.queryInventoryAsync(context,mGotInventoryListener);
		
		return;
	}
	
	@Override
	public void purchase(Activity activity, long transactionId, String itemId, OnPurchaseListener listener) 
	{
		IAPResult result = null;
		// Rejects a zero transaction ID or a null or empty item ID. Each check only sets result,
		// so their order does not change the outcome.
		if(0==transactionId)
			result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
	
		if(itemId==null)
			result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		else if(itemId.length() == 0)
			result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		
		if(result!=null)
		{
			IAP.onPurchase(result, null);
		}
		else
		{
			// The new activity instance has none of this object's fields, so everything it needs
			// goes in extras.
			Intent googleActivity = new Intent(activity, GooglePlayIAP.class);
			googleActivity.putExtra("appid", applicationId);
			googleActivity.putExtra("transactionId",transactionId);
			googleActivity.putExtra("pid", itemId);
			activity.startActivity(googleActivity);
		}
	}

	@Override
	public void consumeItems(Context context,List<Purchase> consumeItems, OnConsumeItemsListener listener) 
	{		
		
		mHelper = IAP.getHelper();
		
		// More than one purchase goes to the batch consume and exactly one goes to the single
		// consume. An empty list reaches get(0) below, so callers must pass at least one.
		if(1<consumeItems.size())
		{
			List<PurchaseImpl> consumeMultiPurchase = new ArrayList<PurchaseImpl>();
			
			Iterator<Purchase> iter = consumeItems.iterator();
			while(iter.hasNext())
			{
				Purchase purchase = iter.next();
				
				String strDATA = purchase.getPurchaseData();
				String strSIGNATURE = purchase.getSignature();
				
				try 
				{
					// Rebuilds the Play purchase from stored data and signature; entries that fail
					// to parse are left out of the batch.
					PurchaseImpl purchaseMapping = new PurchaseImpl(strDATA,strSIGNATURE);
					consumeMultiPurchase.add(purchaseMapping);
				
				}
				catch(JSONException err)
				{
				}
			}
			
			mHelper.consumeAsync(context,consumeMultiPurchase, mConsumeMultiFinishedListener);
			
		}
		else
		{			
			Purchase consumePurchase = consumeItems.get(0);
			
			String strDATA = consumePurchase.getPurchaseData();
			String strSIGNATURE = consumePurchase.getSignature();
			
			try 
			{
				PurchaseImpl purchase = new PurchaseImpl(strDATA,strSIGNATURE);
				// If parsing fails, nothing is consumed and no result is reported.
				mHelper.consumeAsync(context, purchase, mConsumeFinishedListener);
				
			}
			catch(JSONException err)
			{
				
			}
		}
	}

}
