/*
 * Callback passed to the billing initialize call that receives its IAPResult outcome.
 */
package net.zalvovan.m.billing.listener;

import net.zalvovan.m.billing.refer.IAPResult;

public interface OnInitializeListener
{
    public void onInitialize(IAPResult billingResult);
}
