/*
 * Stores purchases as one JSON array string under the "transactions" key of a private preferences
 * file, through a static SharedPreferences handle created on first use. Every change rewrites the
 * whole list: saveTransaction and removeTransactions load the stored list, edit it and write it
 * back with saveTransactions.
 */
package net.zalvovan.m.billing;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.impl.PurchaseImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {

	public static final String TRANSACTIONS = "transactions";
	
	private static SharedPreferences preference;
	public static final String SETTING_FILENAME = "Preference";
	
	public static void createPreference(Context context)
	{
		// The handle is built once from the first context passed in and reused after that.
		if(preference==null)
		{
			preference = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
			return;
		}
	}
	
	public static void	saveTransaction(Context context,Purchase trans)
	{
		if(context==null)
			return;
		createPreference(context);
		
		List<Purchase> saveList = loadTransactions(context);
		if(saveList==null)
		{
			saveList = new ArrayList<Purchase>();
		}
		
		saveList.add(trans);
		saveTransactions(context,saveList);
	}
	
	public static void	removeTransactions(Context context,List<Purchase> removeTransactions)
	{
		if(context==null)
			return;
		createPreference(context);
		
		List<Purchase> saveList = loadTransactions(context);
		if(saveList == null || saveList.size()==0) return;	
		
		// Matching is by transaction ID, and each requested purchase removes at most one stored
		// entry. The break right after remove also stops iteration over the list that was just
		// changed.
		for(Purchase trans : removeTransactions)
		{
			long myTrans = trans.getTransactionId();
			
			for(Purchase svTrans : saveList)
			{
				long svId = svTrans.getTransactionId();
				
				if(svId==myTrans)
				{
					saveList.remove(svTrans);
					break;
				}
			}
			
		}	
		
		saveTransactions(context,saveList);
	}
	
	public static void	saveTransactions(Context context,List<Purchase> saveList)
	{
		if(context==null || saveList==null)
			return;
		
		createPreference(context);
		
		JSONArray	jArray = new JSONArray();	
		
		for(int i=0;i<saveList.size();++i)
		{
			// Every element must be the billing PurchaseImpl type, or the cast fails; an element
			// whose JSON cannot be built is skipped silently.
			PurchaseImpl iPurchase = (PurchaseImpl) saveList.get(i);
			
			try
			{
				JSONObject jobj = iPurchase.getJSONObject();
				jArray.put(jobj);
			}
			catch(JSONException err)
			{
				
			}
		}
		
		String strTransactions = jArray.toString();

		SharedPreferences.Editor editor = preference.edit();
		editor.putString(TRANSACTIONS, strTransactions);
		editor.commit();
	}

	public static List<Purchase>	loadTransactions(Context context)
	{
		List<Purchase>	iahTransactions;
		createPreference(context);
		
		String saveTransactions = preference.getString(TRANSACTIONS, "");
		// Returns null rather than an empty list when nothing is stored; saveTransaction handles
		// that by starting a new list.
		if(saveTransactions.length()==0)
			return null;
		
		try
		{
			iahTransactions = new ArrayList<Purchase>();
			
			JSONArray jArray = new JSONArray(saveTransactions);			
			for(int i=0;i<jArray.length();++i)
			{
				JSONObject	jObject = jArray.getJSONObject(i);
				PurchaseImpl trans = new PurchaseImpl(jObject);
				if(trans!=null)
				{
					iahTransactions.add(trans);
				}
			}
		}
		catch(JSONException err)
		{
			// One malformed entry discards the whole stored list.
			return null;
		}
			
		return iahTransactions;
	}


}
