package net.zalvovan.m.billing;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import net.zalvovan.m.billing.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.listener.OnInitializeListener;
import net.zalvovan.m.billing.listener.OnPurchaseListener;

/**
 * Market-neutral billing operations. In GooglePlayIAP, initialize stores the application id that
 * purchase later forwards, so initialize has to succeed on the same object before purchase is
 * called.
 */
public interface IIAP {
	
	/** 
	 * Initializes the billing service.
	 * 
	 * @param activity 
	 * @param applicationId 
	 * @param listener 
	 */ 
	public void	initialize(Activity activity,String applicationId,OnInitializeListener listener);
	
	/** 
     * Purchases the specified product 
     * 
     * @param activity 
     * @param transactionId 
     * @param itemId 
     * @param listener 
     */ 
	public void purchase(Activity activity,long transactionId,String itemId,OnPurchaseListener listener);
    
    /** 
     * Queries purchased items that have not been consumed yet. 
     * 
     * @param context Context object 
     * @param listener OnGetRemainTransactionsListener object 
     */ 
	public void	getRemainTransactions(Context context,OnGetRemainTransactionsListener listener);
    
    /** 
     * consumes purchases. 
     *  
     * @param context Context object 
     * @param purchases Purchase objects 
     * @param listener OnConsumeItemsListener object 
     */ 
	public void	consumeItems(Context context,List<Purchase> purchases,OnConsumeItemsListener listener);
}
