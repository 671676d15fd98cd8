/*
 * Stand-in for the Play licensing library's callback interface.
 */
package com.android.vending.licensing;

public interface LicenseCheckerCallback {

	public void allow();

	public void dontAllow();

	public void applicationError(ApplicationErrorCode errorCode);

	public enum ApplicationErrorCode {
	}
}
