// Stand-in for the old WeChat SDK: app data carried by a message.
package com.tencent.mm.sdk.openapi;

import java.io.Serializable;

public class WXAppExtendObject implements Serializable {
	public String extInfo;
	public String filePath;
}
