package net.zalvovan.m.billing.refer;

import net.zalvovan.m.billing.Result;

/**
 * 인앱 처리 결과 메시지
 */
public class IAPResult implements Result
{
	/**
	 * The numeric code, compared against IAPResponse values; it need not match any of them.
	 */
	int response;
	String message;
	
	/**
	 * 응답 코드로 결과를 생성한다. 메시지는 응답 코드에 맞는 값으로 설정된다.
	 * @param response 응답 코드
	 */
	public IAPResult(int response)
	{
		this.response = response;
		// An unknown code gets the message "UnKnown Error".
		this.message = IAPResponse.getMessage(response);
	}
	
	public IAPResult(IAPResponse response)
	{
		this.response = response.getResponse();
		this.message = response.getMessage();
	}
	
	public IAPResult(int response, String message)
	{
		this.response = response;
		this.message = message;
	}
	
	/**
	 * 응답 메시지의 숫자 코드를 반환한다.
	 * @return 각 응답 메시지에 맞는 값
	 */
	@Override
	public int getResponse()
	{
		return response;
	}
	
	/**
	 * 응답 메시지의 문자열을 반환한다.
	 * @return 응답 메시지의 문자열
	 */
	@Override
	public String getMessage()
	{
		return message;
	}
	
	/**
	 * 정상적으로 거래가 되었는지 판단한다.
	 * @return 정상 거래될 경우(RESPONSE_OK) true, 그렇지 않을 경우 false
	 */
	@Override
	public boolean isSuccess()
	{
		// Only code 0 counts as success; every other value, known or not, is a failure.
		return response == IAPResponse.RESPONSE_OK.getResponse();
	}
	
	/**
	 * Codes 0 to 7 are unique, so looking up a message by code finds at most one constant.
	 */
	public static enum IAPResponse
	{
		RESPONSE_OK(0, "Success"),
		INITIALIZE_FAIL(1, "Initialize fail. Check your parameter if they are null."),
		PARAMETER_INVALIDATE(2, "Invailid intent data on purchase request activity. Check your parameter."),
		MARKET_ERROR(3, "Market error message here."),
		NO_SUPPORTED_API(4, "This API is not supported in this market."),
		PURCHASE_CANCELD(5, "Purchase is canceled."),
		EXCEPTION_OCCURE(6, "Exception description here."),
		NO_SUPPORTED_GOOGLEPLAY(7, "GooglePlay is not supported in app billing. Check your GooglePlay or Android OS version.");
		
		private int response;
		private String message;
		
		private IAPResponse(int response, String message)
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
		
		/**
		 * Linear scan over the constants. For example, 5 gives "Purchase is canceled.", and 42
		 * gives the fallback.
		 */
		public static String getMessage(int response)
		{
			String retMsg = "UnKnown Error";
			IAPResponse[] values = IAPResponse.values();
			for(int i = 0 ; i < values.length ; i++)
			{
				if(values[i].getResponse() == response)
					return values[i].getMessage();
			}
			return retMsg;
		}
	}
}
