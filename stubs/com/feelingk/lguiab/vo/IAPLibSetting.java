/*
 * Stand-in for the U+ App Market in-app billing SDK's setting (U+ App Market billing).
 */
package com.feelingk.lguiab.vo;

import android.content.Context;

import com.feelingk.lguiab.LguIAPLib;

public class IAPLibSetting {
	private LguIAPLib.OnClientListener clientListener;

	public IAPLibSetting(Context context, String appId, String serverIp, String serverPort,
			boolean showProgress, LguIAPLib.OnClientListener clientListener) {
		this.clientListener = clientListener;
	}

	public LguIAPLib.OnClientListener getClientListener() {
		return clientListener;
	}
}
