/*
 * Joins a conference from a link that opened this screen. onCreate takes the part of the URI after
 * "//", URL-decodes it, and splits it into host, conference id, nickname and optional password,
 * user name and user password. It resolves the host to an address, stores it in V2Application
 * statics and points the web service at it. A background thread then looks the conference up by id
 * and calls enterConf back on the UI thread. On success, enterConf saves the conference details
 * for the room screen. The cancel button is the only way out while entering, because onKeyDown
 * swallows the back key.
 */
package com.v2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.v2.phone.Load;
import com.v2.phone.R;
import com.v2.webservice.ConferenceBean;
import com.v2.webservice.MyUtils;
import com.v2.webservice.WebService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import v2av.ConfRoomListener;

import v2conf.LocalService;
import v2conf.V2Application;

public class URLEnterMeeting extends Activity{
	
	/**
	 * Conference fields parsed from the link. mConfPwd, mUserName and mUserPass stay null unless
	 * the link has enough segments.
	 */
	private Button mCancel;
	private String mServerIP;
	private String mConfid;
	private String mNickName;
	private String mConfPwd;
	private String mUserName=null;
	private String mUserPass=null;
	private ConferenceBean mConf = new ConferenceBean();	// as the web service knows it
	private WebService webservice=WebService.GetWebServiceInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.urlentermeeting);
		
		Intent intent_localservice = new Intent(this,LocalService.class);		
		startService(intent_localservice);
		
		mCancel = (Button) findViewById(R.id.bt_cancleenter);
		mCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancels an entry that may already be in progress before closing, so a late enter
				// result does not act on a finished screen.
				V2Application.GetApplication().TryCancelEnterConf();
				URLEnterMeeting.this.finish();
			}
		});
		
		Intent intent=this.getIntent();
		Uri uri = intent.getData();
		if(null!=uri){			
			String str=String.valueOf(uri);
			Log.i("URLEnterMeeting", "取到的信息为：>>>>uri = " +uri);
			
			str = str.substring(str.indexOf("//")+2, str.length());
			
			if(str.length() == 0)
			{
				// Nothing after "//" opens the Load screen instead of joining.
				this.startActivity(new Intent(this,Load.class));
			}
			else
			{
				try {  
					str = URLDecoder.decode(str, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					Log.e("URLEnterMeeting", "------ URLDecoder 解密失败-------");
					e.printStackTrace();
				}
				
				// Drops the last slash and whatever follows it. So "h/42/nick/" becomes
				// "h/42/nick" and splits into 3 parts, while "h/42/nick" becomes "h/42" and fails
				// below. With no slash at all, Math.max turns -1 into 0, leaving "" and one part.
				str =str.substring(0, Math.max(str.lastIndexOf("/"), 0));
				String[] strSplit = str.split("/");
				if(strSplit.length < 3)
				{
					Toast.makeText(this,
						   this.getString(R.string.error_URL_message), Toast.LENGTH_LONG).show();
					this.finish();
					return;
				}
				
				String host = strSplit[0];
				// A host that is not an IP literal is resolved by name. A null or empty result
				// ends the attempt just below.
				boolean isip = MyUtils.isIp(host);
				if(isip)
					mServerIP = host;
				else
					mServerIP = MyUtils.GetInetAddress(host);
				
				if("".equals(mServerIP) || null == mServerIP)
				{
					Toast.makeText(this, this.getString(R.string.paser_IDN_failed), Toast.LENGTH_LONG).show();
					V2Application.GetApplication().TryCancelEnterConf();
					this.finish();
					return;
				}

				// enterConf reads mLastServerIP, so these must be set before the lookup thread
				// starts.
				V2Application.mLastServerIP = mServerIP;
				V2Application.mServerIP = mServerIP;
				webservice.Init(mServerIP);
				
				mConfid   =   strSplit[1];
				// Only checks that the id is numeric. Whether the conference exists is left to the
				// server.
				if(!MyUtils.isNumeric(mConfid))//此处只是初步筛选，未涉及到服务器
				{
					Toast.makeText(this,
						   this.getString(R.string.error_URL_message), Toast.LENGTH_LONG).show();
					this.finish();
					return;
				}
				mNickName =   strSplit[2];				
				
				// With 4 parts the 4th is the password. With 5 or more, the 5th is the user name,
				// and the 6th, if present, is the user password. Parts after the 6th are ignored.
				if(strSplit.length == 4)
					mConfPwd  = strSplit[3];
				
				if(strSplit.length>4)
				{
					mConfPwd  = strSplit[3];
					mUserName = strSplit[4];
					if(strSplit.length > 5)
						mUserPass = strSplit[5];
				}
				
				V2Application.mLastNickname = mNickName;
				V2Application.mLastConfID   = mConfid;
				
				Log.i("URLEnterMeeting", "mServerIP = " + mServerIP);
				Log.i("URLEnterMeeting", "mConfid   = " + mConfid);
				Log.i("URLEnterMeeting", "mNickName = " + mNickName);
				Log.i("URLEnterMeeting", "mConfPwd  = " + (mConfPwd == null ? null : "******"));
				Log.i("URLEnterMeeting", "mUserName = " + mUserName);
				Log.i("URLEnterMeeting", "mUserPass = " + (mUserPass == null ? null : "******"));
				
				// the link carries no topic, size or times: the web service's lookup by id gives them
				new Thread() {
					public void run() {
						webservice.Call_queryInviteeConference(mServerIP, mConfid);
						final List<ConferenceBean> info = webservice.getConferenceInfo();
						runOnUiThread(new Runnable() {
							public void run() {
								if (info != null && !info.isEmpty() && mConfid.equals(info.get(0).getConfid()))
									mConf = info.get(0);
								if (!isFinishing())
									enterConf();
							}
						});
					}
				}.start();
				
			}
		}
	}
	
	/**
	 * Flags the launch as coming from a link and starts entering. The listener finishes this
	 * screen on both outcomes, and only success writes the saved conference info.
	 */
	private void enterConf(){
		V2Application.mLaunchFromURL = true;
		
		V2Application.GetApplication().TryEnterConf(V2Application.mLastServerIP, mConfid, mNickName, mConfPwd, mUserName,
				mUserPass, this, new ConfRoomListener() {
					
					@Override
					public void OnEnterState(boolean isSucceed) {
						if(isSucceed){
							// saved for the room, which reads them in onCreate
							MyUtils.saveConfInfo(URLEnterMeeting.this, 5222, mServerIP, mNickName, mConfPwd,
									mConfid, mConf.getTopic(), mConf.getSubject(), mConf.getMaxclient(),
									mConf.getBegintime(), mConf.getEndtime(), mConf.getBandwidth());
							URLEnterMeeting.this.finish();
						}
						else{
							URLEnterMeeting.this.finish();
						}
					}
				});
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, returning true, so leaving mid-entry must go through the cancel button
		// and TryCancelEnterConf.
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			return true; 
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

}
