/*
 * Stand-in for the Facebook SDK's session states (Facebook sign-in).
 */
package com.facebook;

public enum SessionState {
	OPENING,
	OPENED,
	CLOSED_LOGIN_FAILED
}
