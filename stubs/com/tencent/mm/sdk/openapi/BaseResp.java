// Stand-in for the old WeChat SDK: WeChat's answer to a request of the app.
package com.tencent.mm.sdk.openapi;

import java.io.Serializable;

public class BaseResp implements Serializable {
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
}
