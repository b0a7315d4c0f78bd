// Stand-in for the old WeChat SDK: a request between WeChat and the app.
package com.tencent.mm.sdk.openapi;

import java.io.Serializable;

public abstract class BaseReq implements Serializable {
	public String transaction;

	// 2 = send a message to WeChat, 3 = get a message from WeChat, 4 = show a message from WeChat
	public abstract int getType();
}
