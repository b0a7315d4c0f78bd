/*
 * Base screen with a custom title bar whose buttons share one click listener. Logging off clears
 * the login fields in V2Application and opens ConferenceList. The settings button opens a dialog,
 * and the add button opens MeetingCreat. Subclasses such as MeetingCreat call this onCreate first,
 * then find the same title views by id and replace or hide them.
 */
package com.v2.phone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import v2conf.V2Application;

public class BaseActivity extends Activity {

	private static String mTag = "BaseActivity";

	private Button BT_first;
	
	private ImageButton BT_refresh;
	private ImageButton BT_setting;
	private ImageButton BT_addmeet;

	private EditText ETusername;
	private EditText ETpassword;

	Dialog mServerDialog = null;
	Dialog mSeleteDialog = null;

	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, otherwise the window throws; the
		// custom title layout is attached with setFeatureInt only after the content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.base_activity);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.common_title);

		OnclickListence listence = new OnclickListence();

		BT_first = (Button) findViewById(R.id.title_first);
		BT_first.setOnClickListener(listence);
		BT_first.setText(R.string.logoff);

		BT_setting = (ImageButton) findViewById(R.id.title_setting);
		BT_setting.setOnClickListener(listence);

		BT_refresh = (ImageButton) findViewById(R.id.title_refresh);
		BT_refresh.setOnClickListener(listence);

		BT_addmeet = (ImageButton) findViewById(R.id.title_creat);
		BT_addmeet.setOnClickListener(listence);
	}

	/**
	 * One listener instance serves every title button and dispatches on the view id; the add
	 * button's case falls through to default, which only breaks.
	 */
	private class OnclickListence implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.title_first:     // 注销按钮的逻辑，清除用户登录的信息
				{
					V2Application.mUserName = "";
					V2Application.mHasLogin = false;
	
					Intent i = new Intent(BaseActivity.this, ConferenceList.class);
					i.putExtra("isRegister", "Registered");
					BaseActivity.this.startActivity(i);
				}
					break;

				case R.id.title_setting:   // 设置按钮的逻辑，弹出设置浮窗
				{
					Log.i(mTag, "设置服务器地址");
	
					// A new dialog is built on every tap and only the latest one is kept in
					// mServerDialog; show() runs before its content view is set.
					mServerDialog = new Dialog(BaseActivity.this);
					mServerDialog.show();	
					mServerDialog.setContentView(R.layout.dialog_setting1);
				}
					break;

				case R.id.title_creat:    // 新增会议的逻辑，跳转到会议创建界面
				{
					Intent creatConf = new Intent(BaseActivity.this,
							MeetingCreat.class);
					BaseActivity.this.startActivity(creatConf);
				}
	
				default:
					break;
			}
		}
	}
}
