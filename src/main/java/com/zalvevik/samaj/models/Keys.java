/*
 * Holds a user's uid, firebase value and app version, which getParam joins into a query string
 * without encoding.
 */
package com.zalvevik.samaj.models;

public class Keys {
	public String uid, firebase, app_version;

	public String getParam() {
		return "uid=" + uid + "&firebase=" + firebase + "&app_version=" + app_version;
	}
}
