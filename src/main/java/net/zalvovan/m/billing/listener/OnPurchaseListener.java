package net.zalvovan.m.billing.listener;

import net.zalvovan.m.billing.Purchase;
import net.zalvovan.m.billing.refer.IAPResult;

/**
 * 인앱 구매 후 콜백 리스너이다.
 */
public interface OnPurchaseListener
{
	/**
	 * 인앱 구매 후 콜백 메서드이다.
     * <br/>인앱 결과는 isSuccess() 메서드로 판단한다.
     * @param billingResult 인앱 결과
     * @param purchase 구매 정보
     */
    public void onPurchase(IAPResult billingResult, Purchase purchase);
}
