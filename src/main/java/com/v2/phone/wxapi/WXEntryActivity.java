/*
 * Receives callbacks from the WeChat SDK: requests sent by WeChat go to onReq and replies to this
 * app's own share requests go to onResp. For a show-message request, goToShowMsg parses the
 * conference address from the shared app object's extInfo. It stores the server address in
 * V2Application, starts LocalService and opens MeetingInfo with the conference fields. The screen
 * finishes after a reply toast, after a bad link or after starting MeetingInfo.
 */
package com.v2.phone.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.platformtools.Log;
import com.v2.phone.MeetingInfo;
import com.v2.phone.R;

import v2conf.LocalService;
import v2conf.V2Application;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static String tag = "WXEntryActivity";
	private IWXAPI api;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry);
        
	    // handleIntent passes the SDK data in the launching Intent to onReq or onResp of this
	    // activity.
	    api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
    	api.handleIntent(getIntent(), this);
    }
    
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// setIntent keeps getIntent() in step with the newest delivery when the activity is
		// reused.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	
	/**
	 * Empty, so a get-message request does nothing and the activity stays open.
	 */
	private void goToGetMsg() {
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {
		Log.i(tag, "微信发送请求到第三方应用 req = " + req.getType());
		switch (req.getType()) {
		case 3: // 从微信获取消息
			goToGetMsg();
			break;
		case 4: // 微信展示消息
			// The cast assumes that a type-4 request is a ShowMessageFromWX.Req.
			goToShowMsg((ShowMessageFromWX.Req) req);
			break;
		default:
			break;
		}
	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp resp) {
		int result;
		// Each reply code maps to one toast string, and any code not listed gets the generic
		// return message; the activity then closes.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.wx_send_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.wx_send_canle;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.wx_send_Refused;
			break;
		default:
			result = R.string.wx_send_return;
			break;
		}
		Toast.makeText(this, getString(result), Toast.LENGTH_LONG).show();
		finish();
	}
	
	/**
	 * 处理微信发送过来的数据
	 * @param showReq
	 */
    private void goToShowMsg(ShowMessageFromWX.Req showReq) {
		WXMediaMessage wxMsg = showReq.message;		
		// The media object is cast to WXAppExtendObject, so the message is expected to carry
		// app-extend data.
		WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
		
		StringBuffer msg = new StringBuffer(); // 组织消息内容
		msg.append("description: ");
		msg.append(wxMsg.description);
		msg.append("\n");
		msg.append("extInfo: ");
		msg.append(obj.extInfo);
		msg.append("\n");
		msg.append("filePath: ");
		msg.append(obj.filePath);
		String text = msg.toString();

		if ((text != null) && (!("".equals(text)))) {
			// Skips the 8 characters of "extInfo:" and stops at the last "filePath", keeping the
			// extInfo value with its leading space and trailing newline.
			text = text.substring(text.indexOf("extInfo:") + 8, text.lastIndexOf("filePath"));
		}
		// the extra info must read "scheme://ip/confid/attendnum/pwd/begin/end/..."
		int start = text.indexOf("//") + 2, end = text.lastIndexOf("/");
		if (start < 2 || end < start || text.substring(start, end).split("/").length < 6) {
			Toast.makeText(this, getString(R.string.error_URL_message), Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// The same cut as the check above, now known to yield at least 6 fields; the part after
		// the last slash is dropped.
		text = text.substring(text.indexOf("//") + 2, text.lastIndexOf("/"));
		String[] infos = text.split("/");
		String mServerIP = infos[0];
		String mConfid = infos[1];
		String mAttendnum = infos[2];
		String mConfPwd = infos[3];
		String mBeginTime = infos[4];
		String mEndTime = infos[5];

		// Both server-address fields are set before LocalService and MeetingInfo are started.
		V2Application.mLastServerIP = mServerIP;
		V2Application.mServerIP = mServerIP;
		Intent service = new Intent(getApplicationContext(), LocalService.class);
        startService(service);
		
		Intent intent = new Intent(this, MeetingInfo.class);
		intent.putExtra("topic", wxMsg.title);
		intent.putExtra("confid", mConfid);
		intent.putExtra("attendnum", mAttendnum);
		intent.putExtra("passwd", mConfPwd);
		intent.putExtra("begintime", mBeginTime);
		intent.putExtra("endtime", mEndTime);
		intent.putExtra("subject","");
		intent.putExtra("hoster", ""); // MeetingInfo compares it with the signed-in user
		// The "FromWX" extra tells MeetingInfo that it was opened from a shared WeChat message.
		intent.putExtra("FromWX", "FromWX");
		Log.i(tag, "mTopic     = " + wxMsg.title);
		Log.i(tag, "mServerIP  = " + mServerIP);
		Log.i(tag, "mConfid    = " + mConfid);
		Log.i(tag, "mBeginTime = " + mBeginTime);
		Log.i(tag, "mEndTime   = " + mEndTime);
		startActivity(intent);
		finish();
	}
}
