/*
 * Holds one conference as a map from attribute name to value, filled by the parser from a conf
 * element. Each getter reads one key and returns null when the element lacked that attribute.
 * Values stay strings, so callers parse any numbers or times themselves.
 */
package com.v2.webservice;

import java.util.HashMap;
import java.util.Map;

/**
 * 一个会议：Xml_PullParser 把应答中 conf 元素的属性放入 mValues
 */
public class ConferenceBean {
	/**
	 * Package-private so the parser in this package can fill it directly with putAll.
	 */
	final Map<String, String> mValues = new HashMap<String, String>();

	public String getConfpwd() { return mValues.get("confpwd"); }
	public String getChairmanpwd() { return mValues.get("chairmanpwd"); }
	public String getConfid() { return mValues.get("confid"); }
	public String getTopic() { return mValues.get("topic"); }
	public String getBegintime() { return mValues.get("begintime"); }
	public String getEndtime() { return mValues.get("endtime"); }
	public String getHoster() { return mValues.get("hoster"); }
	public String getSubject() { return mValues.get("subject"); }
	public String getConfType() { return mValues.get("confType"); }
	public String getMaxclient() { return mValues.get("maxclient"); }
	public String getEncrypt() { return mValues.get("encrypt"); }
	public String getConfmonitor() { return mValues.get("confmonitor"); }
	public String getCurclient() { return mValues.get("curclient"); }
	public String getAllowvistor() { return mValues.get("allowvistor"); }
	public String getFlashuse() { return mValues.get("flashuse"); }
	public String getBandwidth() { return mValues.get("bandwidth"); }
}
