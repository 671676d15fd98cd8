/*
 * Holds the purchases a query found as two parallel lists, purchase JSON and signature, filled
 * together by addPurchase so that one index matches in both; the getters return the live lists.
 */
package net.zalvovan.m.billing.impl.googleplay;

import java.util.ArrayList;
import java.util.List;

/**
 * 소비하지 않은 구매의 데이터와 서명 목록. 두 목록은 같은 인덱스로 짝지어진다.
 */
public class Inventory
{
	List<String> purchasesDataList = new ArrayList<String>();
	List<String> signatureList = new ArrayList<String>();

	void addPurchase(String purchaseData, String signature)
	{
		purchasesDataList.add(purchaseData);
		signatureList.add(signature);
	}

	public int getPurchasesListSize()
	{
		return purchasesDataList.size();
	}

	public List<String> getPurchasesDataList()
	{
		return purchasesDataList;
	}

	public List<String> getSignatureList()
	{
		return signatureList;
	}
}
