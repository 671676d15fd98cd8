/*
 * Stand-in for the Play licensing library's obfuscator of cached licence responses; the stand-in
 * LicenseChecker caches nothing.
 */
package com.android.vending.licensing;

public class AESObfuscator {

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
