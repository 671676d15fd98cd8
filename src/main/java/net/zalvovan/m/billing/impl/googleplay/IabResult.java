package net.zalvovan.m.billing.impl.googleplay;

/**
 * Google Play 인앱 처리 결과: 마켓의 응답 코드와 메시지
 */
public class IabResult extends com.android.vending.billing.util.IabResult
{
	public IabResult(int response, String message)
	{
		super(response, message);
	}
}
