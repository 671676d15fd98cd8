/*
 * Stand-in for Google Mobile Ads' interstitial (ads): loadAd makes the ad loaded at once; show()
 * puts up a plain placeholder dialog, and the ad is used up.
 */
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;

public class InterstitialAd {
	private Context context;
	private String adUnitId;
	private boolean loaded;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
		new AlertDialog.Builder(context).setTitle("Ad").setMessage(adUnitId)
				.setPositiveButton("Close", null).show();
	}
}
