package net.zalvovan.m.billing.listener;

import java.util.List;

import net.zalvovan.m.billing.Purchase;
import net.zalvovan.m.billing.refer.IAPResult;

/**
 * 구매하였으나 소비 처리하지 않은 상품 조회 결과를 전달받는 리스너이다.
 */
public interface OnGetRemainTransactionsListener
{
	/**
	 * @param billingResult 응답 결과
	 * @param purchase 구매(들)
	 */
	public void onGetRemainTransactions(IAPResult billingResult, List<Purchase> purchase);
}
