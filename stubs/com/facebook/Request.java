/*
 * Stand-in for the Facebook SDK's Graph API request (Facebook sign-in): the "me" request answers
 * with the account that the session logged in with.
 */
package com.facebook;

import com.facebook.model.GraphUser;

public class Request {
	private Session session;
	private GraphUserCallback callback;

	public interface GraphUserCallback {
		public void onCompleted(GraphUser user, Response response);
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		Request request = new Request();
		request.session = session;
		request.callback = callback;
		return request;
	}

	public static void executeMeRequestAsync(Session session, GraphUserCallback callback) {
		newMeRequest(session, callback).executeAsync();
	}

	public void executeAsync() {
		if (session.isOpened())
			callback.onCompleted(session.user, new Response(null));
		else
			callback.onCompleted(null, new Response(new Exception("Session is not open.")));
	}
}
