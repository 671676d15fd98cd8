/*
 * Stand-in for the T Store in-app billing SDK's setting (T Store billing).
 */
package com.feelingk.iap;

public class IAPLibSetting {
	public String AppID;
	public String BP_IP;
	public int BP_Port;
	public IAPLib.OnClientListener ClientListener;
}
