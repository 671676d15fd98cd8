/*
 * Builds a Purchase from the market's purchase JSON and signature, keeping both raw strings and
 * reading productId, orderId and developerPayload out of the JSON. getTransactionIdOnMarket
 * returns the order id, while transactionId is not in the JSON and stays 0 until setTransactionId
 * sets it.
 */
package net.zalvovan.m.billing.impl.googleplay;

import net.zalvovan.m.billing.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play 구매 정보. 마켓의 구매 데이터(JSON)와 서명으로 만든다.
 */
public class PurchaseImpl implements Purchase
{
	String purchaseData;
	String signature;
	String itemId;
	String orderId;
	String developerPayload;
	long transactionId;

	/**
	 * @throws JSONException 구매 데이터가 올바른 JSON이 아닌 경우
	 */
	public PurchaseImpl(String purchaseData, String signature) throws JSONException
	{
		// Parsing comes first, so invalid JSON throws before any field is set.
		JSONObject json = new JSONObject(purchaseData);
		this.purchaseData = purchaseData;
		this.signature = signature;
		// optString yields an empty string for a missing key, so these fields are never null.
		itemId = json.optString("productId");
		orderId = json.optString("orderId");
		developerPayload = json.optString("developerPayload");
	}

	@Override
	public String getItemId()
	{
		return itemId;
	}

	@Override
	public long getTransactionId()
	{
		return transactionId;
	}

	public void setTransactionId(long transactionId)
	{
		this.transactionId = transactionId;
	}

	@Override
	public String getTransactionIdOnMarket()
	{
		return orderId;
	}

	@Override
	public String getPurchaseData()
	{
		return purchaseData;
	}

	@Override
	public String getSignature()
	{
		return signature;
	}

	public String getDeveloperPayload()
	{
		return developerPayload;
	}
}
