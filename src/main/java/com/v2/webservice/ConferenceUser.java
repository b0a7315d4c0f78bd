/*
 * Attributes of one user element; each getter gives null if its attribute was absent.
 */
package com.v2.webservice;

import java.util.HashMap;
import java.util.Map;

/**
 * 一个用户：应答中 user 元素的属性
 */
public class ConferenceUser {
	final Map<String, String> mValues = new HashMap<String, String>();

	public String getRealname() { return mValues.get("realname"); }
	public String getUsername() { return mValues.get("username"); }
}
