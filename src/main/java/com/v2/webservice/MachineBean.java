/*
 * Attributes of one server element keyed by name; a getter gives null when its attribute was
 * missing.
 */
package com.v2.webservice;

import java.util.HashMap;
import java.util.Map;

/**
 * 一台会议服务器：应答中 server 元素的属性
 */
public class MachineBean {
	final Map<String, String> mValues = new HashMap<String, String>();

	public String getMachinejabberdip() { return mValues.get("machinejabberdip"); }
	public String getMachinename() { return mValues.get("machinename"); }
}
