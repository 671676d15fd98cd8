/*
 * Returns the device identifier that the telephony system service reports for the given context.
 */
package com.callerix.game.kr.zombieattack;

import android.content.Context;
import android.telephony.TelephonyManager;

public class AndroidID 
{
	public String getPhoneID(Context context)
    {
		TelephonyManager mgr = 
		(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return mgr.getDeviceId();
    }	
}
