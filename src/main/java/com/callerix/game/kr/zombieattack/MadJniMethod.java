/*
 * Static getters return the device ID, access token, language, telecom type and registration ID
 * from vsZombie's static fields. The native methods have their bodies in a native library: one
 * fetches a public key by type, and three report purchase, consume and unconsumed-item results.
 */
package com.callerix.game.kr.zombieattack;

import android.util.Log;

public class MadJniMethod
{	
 	public static String getDeviceUniqueId()
 	{
 		return vsZombie.DeviceId;
 	}
 	public static String getAccessToken()
 	{
 		return vsZombie.pAccessToken;
 	}
 	public static int getLanguage()
 	{
 		return vsZombie.iLanguageType;
 	}
 	public static int getTelecom()
 	{	
 		return vsZombie.iTelecomType;
 	}
 	
	public static String getRegID() {
		Log.d("vsZombie", "getRegID");
		return vsZombie._RegID;
	}
	static native String getPublicKey(int type);
	
	public static native void	resultInAppConsume(boolean bPurchaseSuccess, String str);
	public static native void	resultInAppPayment(boolean bPurchaseSuccess, String str);	
	public static native void	resultYetNotConsumeItem(boolean bPurchaseSuccess, String str);
	
}
