package net.zalvovan.m.billing.listener;

import net.zalvovan.m.billing.refer.IAPResult;

/**
 * 아이템 소모 요청의 결과를 전달받는 리스너이다.
 */
public interface OnConsumeItemsListener
{
    /**
     * Receives the consume outcome; judge it with isSuccess().
     */
    public void onConsumeItems(IAPResult billingResult);
}
