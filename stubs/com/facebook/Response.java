/*
 * Stand-in for the Facebook SDK's Graph API response (Facebook sign-in).
 */
package com.facebook;

public class Response {
	private Exception error;

	Response(Exception error) {
		this.error = error;
	}

	public Exception getError() {
		return error;
	}
}
