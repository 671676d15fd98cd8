package net.zalvovan.m.billing.impl.googleplay;

/**
 * Google Play 인앱 처리 결과: 마켓의 응답 코드와 메시지
 */
public class IabResult
{
	int response;
	String message;

	public IabResult(int response, String message)
	{
		this.response = response;
		this.message = message;
	}

	public int getResponse()
	{
		return response;
	}

	public String getMessage()
	{
		return message;
	}

	public boolean isSuccess()
	{
		return response == com.android.vending.billing.util.IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	@Override
	public String toString()
	{
		return "IabResult: " + message + " (response: " + response + ")";
	}
}
