/*
 * Stand-in for the olleh market in-app billing SDK's listener (olleh market billing).
 */
package com.kt.olleh.inapp;

import com.kt.olleh.inapp.net.Response;

public interface OnInAppListener {
	public void OnResultPurchase(String transactionId, String appId, String itemId);
	public void OnResultAPI(String api, Response data);
	public void OnError(String errorCode, String errorMessage);
	public void OnResultFileURL(String resultCode, String resultData);
	public void OnResultOLDAPI(String resultCode, String resultData);
}
