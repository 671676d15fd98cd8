/*
 * Starts vsZombie as the launcher would, after doing the host's part: granting every permission
 * the manifest requests, giving the package a signature, and setting a device id. GameTest builds
 * each launch on start(). The launch() test prints the resulting view tree and any showing dialog
 * for inspection.
 */
package com.callerix.game.kr.zombieattack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game as Android starts it from the launcher: mvn -q test -Dtest=Launch
 * Only the host's part is done here, what a device and its install give: the manifest's
 * permissions granted, the package signed, a device id.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	/**
	 * Returned by the telephony service, and read back by GameTest through the native bridge's
	 * device id getter.
	 */
	static final String DEVICE_ID = "358240051111110";

	static ActivityController<vsZombie> start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String name = app.getPackageName();
		PackageManager pm = app.getPackageManager();
		// Grants exactly the permissions listed in the package info, so the game's permission
		// checks pass.
		shadowOf(app).grantPermissions(pm.getPackageInfo(name, PackageManager.GET_PERMISSIONS).requestedPermissions);
		// Gives the installed package one signature built from this hex string, since signature
		// checks need one present.
		shadowOf(pm).getInternalMutablePackageInfo(name).signatures = new Signature[] { new Signature("30820122300d06092a") };
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
		// setup() drives the activity through create, start and resume; the controller is returned
		// so callers can get() the activity or ignore it.
		return Robolectric.buildActivity(vsZombie.class, pm.getLaunchIntentForPackage(name)).setup();
	}

	@Test
	public void launch() throws Exception {
		// Sends logged messages to standard output so they appear next to the printed tree.
		ShadowLog.stream = System.out;
		vsZombie game = start().get();
		System.out.println("--- screen (requested orientation " + game.getRequestedOrientation() + ")");
		print(game.findViewById(android.R.id.content), "");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a dialog that is still showing is printed.
		if (dialog != null && dialog.isShowing())
			print(dialog.getWindow().getDecorView(), "dialog: ");
	}

	/**
	 * Prints depth first, two spaces deeper per level: class name, size, a ColorDrawable
	 * background as eight hex digits ARGB, and a TextView's text in quotes.
	 */
	private static void print(View view, String indent) {
		String text = view instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) view).getText() + "\"" : "";
		String color = view.getBackground() instanceof ColorDrawable
				? String.format(" #%08X", ((ColorDrawable) view.getBackground()).getColor()) : "";
		System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight() + color + text);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
