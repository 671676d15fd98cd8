/*
 * Stand-in for the Facebook SDK's Graph API user (Facebook sign-in): the logged-in account.
 */
package com.facebook.model;

public class GraphUser {
	private String id;
	private String name;
	private String link;

	public GraphUser(String id, String name, String link) {
		this.id = id;
		this.name = name;
		this.link = link;
	}

	public String getId() { return id; }
	public String getName() { return name; }
	public String getLink() { return link; }
}
