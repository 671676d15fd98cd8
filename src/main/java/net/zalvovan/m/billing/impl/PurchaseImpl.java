/*
 * Holds one completed purchase as an app transaction id, an item id and a market-side transaction
 * id. It converts to and from a JSONObject using the same three keys, so a record written by
 * getJSONObject can be rebuilt by the JSON constructor.
 */
package net.zalvovan.m.billing.impl;

import net.zalvovan.m.billing.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseImpl implements Purchase {

	private static final String KEY_TRANACTIONID			= "transactionId";
	private static final String KEY_ITEMID					= "itemId";
	private static final String KEY_TRANACTIONID_ONMARKET	= "transactionIdOnMarket";

	long transactionId;
	String itemId;
	String transactionIdOnMarket;

	public PurchaseImpl(long transactionId, String itemId, String transactionIdOnMarket) {
		this.transactionId = transactionId;
		this.itemId = itemId;
		this.transactionIdOnMarket = transactionIdOnMarket;
	}

	/**
	 * A missing or mistyped key stops parsing at that key. Fields read before it keep their values
	 * and the rest stay 0 or null; for example, without "itemId" only transactionId is set.
	 */
	public PurchaseImpl(JSONObject json) {
		try {
			transactionId = json.getLong(KEY_TRANACTIONID);
			itemId = json.getString(KEY_ITEMID);
			transactionIdOnMarket = json.getString(KEY_TRANACTIONID_ONMARKET);
		} catch (JSONException e) {
		}
	}

	@Override
	public long getTransactionId() {
		return transactionId;
	}

	@Override
	public String getItemId() {
		return itemId;
	}

	@Override
	public String getTransactionIdOnMarket() {
		return transactionIdOnMarket;
	}

	/**
	 * No purchase data or signature is kept, so both getters return null.
	 */
	@Override
	public String getPurchaseData() {
		return null;
	}
	
	@Override
	public String getSignature() {
		return null;
	}

	public JSONObject getJSONObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(KEY_TRANACTIONID, transactionId);
		json.put(KEY_ITEMID, itemId);
		json.put(KEY_TRANACTIONID_ONMARKET, transactionIdOnMarket);

		return json;
	}
}
