// Stand-in for the old WeChat SDK's link to WeChat (WeChat is a host app): requests and answers
// travel in intents as the extras REQ and RESP; sendReq answers as WeChat does once the user has sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class IWXAPI {
	public static final String REQ = "wx_req", RESP = "wx_resp";
	// what WeChat has received from the apps, oldest first
	public static final List<BaseReq> mReceived = new ArrayList<BaseReq>();

	private Context mContext;
	private String mAppId;

	IWXAPI(Context context) {
		mContext = context;
	}

	public boolean registerApp(String appId) {
		mAppId = appId;
		return true;
	}

	// WeChat takes the request and answers at the registered app's <package>.wxapi.WXEntryActivity
	public boolean sendReq(BaseReq req) {
		if (mAppId == null)
			return false;
		mReceived.add(req);
		BaseResp resp = new BaseResp();
		resp.errCode = BaseResp.ErrCode.ERR_OK;
		Intent intent = new Intent().setClassName(mContext, mContext.getPackageName() + ".wxapi.WXEntryActivity");
		intent.putExtra(RESP, resp).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
		return true;
	}

	// false when the intent holds neither a request nor an answer
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		BaseReq req = (BaseReq) intent.getSerializableExtra(REQ);
		BaseResp resp = (BaseResp) intent.getSerializableExtra(RESP);
		if (req != null)
			handler.onReq(req);
		else if (resp != null)
			handler.onResp(resp);
		else
			return false;
		return true;
	}
}
