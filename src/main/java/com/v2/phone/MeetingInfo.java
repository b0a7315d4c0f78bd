/*
 * Shows one conference's details, taken from the launching intent, and lets the user pick a server
 * and join it. A host, or the user named admin, can also modify or delete it. Intent extras fill
 * the S_ fields, which feed the text views. The modify button sends them to MeetingModify, and
 * onActivityResult writes back what it returns. Joining goes from the click listener through
 * validation into enterConf and V2Application.TryEnterConf. Deletion runs the web service call on
 * a worker thread that reports through handler messages. Login state, the server list, its
 * selection and the auto-select flag are shared globals in V2Application.
 */
package com.v2.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.v2.webservice.MyUtils;
import com.v2.webservice.WebService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.CommonDialog;
import util.MyDialog;

import v2av.ConfRoomListener;

import v2conf.V2Application;

/**
 * The conference fields live as strings in this instance and are read by enterConf, the modify
 * intent and the delete thread.
 */
public class MeetingInfo extends BaseActivity {

	private static String mLogTag = "MeetingRoom";
	private Button B_login, BT_delete, BT_modify;
	private EditText ET_username,ET_confPasswd;
	/**
	 * Filled only when the join button passes validation, then read by enterConf; mUserName is
	 * also stored as the last nickname.
	 */
	private String mUserName,mConfPasswd;
	private ImageButton BT_setting, BT_refresh, BT_addmeet;
	private Spinner mServerSpinner;
	/**
	 * mServerIP starts as the global server address and is replaced by each spinner selection;
	 * enterConf connects to whatever value it holds at that moment.
	 */
	private String mServerIP, mFromWX;
	CheckBox mAutoSecelt;
	private WebService webservice = WebService.GetWebServiceInstance();
	private Button BT_first;

	private TextView mTopic, mConfTimes, mAttendnum;
	/**
	 * Conference values from the launching intent, replaced when MeetingModify returns RESULT_OK;
	 * any of them is null if the matching extra is absent.
	 */
	private String S_confid, S_topic, S_beginTime, S_endTime, S_subject,
			S_passwd, S_chairpawd, S_bandwidth, S_attendnum, S_hoster = "";
	/**
	 * Wait dialog for deletion; created by handler message 3 and dismissed by messages 1 and 2.
	 */
	Dialog mDialog;
	private String confType;// 会议类型
	CommonDialog mTipsDialog;
	LinearLayout mLinearLayout_passwd;
	View mDividerline;
	/**
	 * Join progress dialog; a new one is made on each enterConf call and the field points at the
	 * latest.
	 */
	private ProgressDialog mProDialog;
	private ServerListAdapter serverAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_info);
		// Keeps the keyboard hidden on entry even though the screen has two text fields.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		OnclickListener listener = new OnclickListener();

		BT_first = (Button) findViewById(R.id.title_first);
		BT_first.setText(getString(R.string.back));
		BT_first.setOnClickListener(listener);

		BT_setting = (ImageButton) findViewById(R.id.title_setting);
		BT_setting.setVisibility(View.GONE);
		BT_refresh = (ImageButton) findViewById(R.id.title_refresh);
		BT_refresh.setVisibility(View.GONE);
		BT_addmeet = (ImageButton) findViewById(R.id.title_creat);
		BT_addmeet.setVisibility(View.GONE);

		Intent intent = getIntent();
		S_topic = intent.getStringExtra("topic");
		S_confid = intent.getStringExtra("confid");
		S_beginTime = intent.getStringExtra("begintime");
		S_endTime = intent.getStringExtra("endtime");
		S_subject = intent.getStringExtra("subject");
		S_passwd = intent.getStringExtra("passwd");
		S_chairpawd = intent.getStringExtra("chairmanpwd");
		S_bandwidth = intent.getStringExtra("bandwidth");
		S_attendnum = intent.getStringExtra("attendnum");
		S_hoster = intent.getStringExtra("hoster");
		confType = intent.getStringExtra("confType");
		mFromWX = intent.getStringExtra("FromWX");

		mTopic = (TextView) findViewById(R.id.meeting_topic);
		mConfTimes = (TextView) findViewById(R.id.meeting_conftime);
		mAttendnum = (TextView) findViewById(R.id.meeting_attendnum);
		ET_confPasswd = (EditText) findViewById(R.id.Login_confpasswd);
		ET_username = (EditText) findViewById(R.id.Login_confusername);
		mLinearLayout_passwd = (LinearLayout) findViewById(R.id.linearLayout_passwd);
		mDividerline = findViewById(R.id.view_dividerline);

		BT_modify = (Button) findViewById(R.id.meeting_modify);
		BT_modify.setOnClickListener(listener);
		BT_delete = (Button) findViewById(R.id.meeting_delete);
		BT_delete.setOnClickListener(listener);
		B_login = (Button) findViewById(R.id.meetingroom_login);
		B_login.setOnClickListener(listener);

		mAutoSecelt = (CheckBox) findViewById(R.id.box_auto_select);

		// Both null and empty passwords hide the password row; ET_confPasswd is still read on
		// join, normally giving an empty string.
		if (S_passwd == null || S_passwd.equals("")) { // 如果会议密码为空，不显示输入密码
			mLinearLayout_passwd.setVisibility(View.GONE);
			mDividerline.setVisibility(View.GONE);
		}

		// Any non-null FromWX extra sets the global flag, whatever its value; the back button
		// clears it again.
		if (mFromWX != null || "FromWX".equals(mFromWX)) {
			V2Application.mLaunchFromWX = true;
		}

		// A logged-in user's nickname comes from mRealName and its row is hidden; the join handler
		// then ignores the text field and uses mRealName directly.
		if (V2Application.mHasLogin) {// 登陆后昵称不可改
			ET_username.setText(V2Application.mRealName);
			findViewById(R.id.meeting_usernick_divider).setVisibility(View.GONE);
			findViewById(R.id.meeting_usernick_line).setVisibility(View.GONE);	
		}else {
			findViewById(R.id.meeting_usernick_divider).setVisibility(View.VISIBLE);
			findViewById(R.id.meeting_usernick_line).setVisibility(View.VISIBLE);
		} 
		
		// Modify and delete appear only for a logged-in user who is the conference host or whose
		// user name is "admin". S_hoster comes straight from the intent extra, so the ""
		// initializer no longer applies here, and an intent without the extra gives null.
		if (V2Application.mHasLogin
				&& ((S_hoster != null && S_hoster.equals(V2Application.mUserName)) || "admin"
						.equals(V2Application.mUserName))) {// 用户名为
															// admin 的用户全局设为会议控制者
			BT_modify.setVisibility(View.VISIBLE);
			BT_delete.setVisibility(View.VISIBLE);
		} else {
			BT_modify.setVisibility(View.GONE);
			BT_delete.setVisibility(View.GONE);
		}

		// Java string concatenation turns a missing begin or end time into the text "null", e.g.
		// "null\nnull" when both extras are absent.
		mTopic.setText(S_topic);
		mConfTimes.setText(S_beginTime + "\n" + S_endTime);
		mAttendnum.setText(S_attendnum);

		mServerIP = V2Application.mServerIP;
		mServerSpinner = (Spinner) findViewById(R.id.selectserver_spinner);
		// Adds a fallback entry with the same "ipaddress" and "server_name" keys that
		// ServerListAdapter and onItemSelected read, so the spinner has at least one row.
		if (V2Application.mServerList.size() == 0) {//上一个页面没有添加服务器信息，在此添加默认的服务器
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ipaddress", V2Application.mServerIP);
			map.put("server_name", "master");
			V2Application.mServerList.add(map);
		}

		// The adapter holds the shared V2Application.mServerList itself, so an entry added above
		// stays in the global list.
		serverAdapter = new ServerListAdapter(MeetingInfo.this,
				V2Application.mServerList);
		mServerSpinner.setAdapter(serverAdapter);
		// Restores the globally stored position; the spinner reports that selection to the
		// listener, which sets mServerIP from the row.
		mServerSpinner.setSelection(V2Application.mSelection);

		mServerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the address from the row map; a row without "ipaddress" leaves mServerIP
				// null.
				Map<String, Object> item = (Map<String, Object>) serverAdapter
						.getItem(position);
				mServerIP = (String) item.get("ipaddress");
				Log.i(mLogTag, "mServerIP = " + mServerIP);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		mAutoSecelt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// While checked, the global auto-select flag is on and the spinner is locked;
				// unchecking restores manual choice.
				if (isChecked == true) {
					V2Application.mAutoSelectServer = true;
					mServerSpinner.setClickable(false);
				} else {
					V2Application.mAutoSelectServer = false;
					mServerSpinner.setClickable(true);
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK:// 从修改结果中获取更改之后的会议信息
			S_topic = data.getStringExtra("topic");
			S_beginTime = data.getStringExtra("begintime");
			S_endTime = data.getStringExtra("endtime");
			S_attendnum = data.getStringExtra("attendnum");
			S_bandwidth = data.getStringExtra("bandwidth");
			S_subject = data.getStringExtra("subject");
			S_confid = data.getStringExtra("confid");
			S_passwd = data.getStringExtra("passwd");
			S_chairpawd = data.getStringExtra("chairmanpwd");
			S_hoster = data.getStringExtra("hoster");
			confType = data.getStringExtra("confType");

			mTopic.setText(S_topic);
			mConfTimes.setText(S_beginTime + "\n" + S_endTime);
			mAttendnum.setText(S_attendnum);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Shows a cancellable progress dialog, then asks V2Application to enter with the chosen
	 * server, conference id, nickname and password. The logged-in branch adds the web service
	 * login name and password; the guest branch passes null for both. Failure arrives either as a
	 * false return or later through OnEnterState.
	 */
	private void enterConf() {
		// Stored globally before the attempt, so it is kept even if the join fails.
		V2Application.mLastNickname = mUserName;
		// Disabled to block a second join while one is pending; cancel, the callback and the
		// false-return path each re-enable it.
		B_login.setClickable(false);
		mProDialog = new ProgressDialog(this);
		mProDialog.setTitle(R.string.login_tooltip);
		mProDialog.setMessage(getString(R.string.login_connect_to_server));
		mProDialog.setIndeterminate(false);
		mProDialog.setCancelable(false);
		mProDialog.setButton(getString(R.string.common_cancel),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				B_login.setClickable(true);
				// Cancel re-enables the button and asks the application to abandon the attempt
				// before closing the dialog.
				V2Application.GetApplication().TryCancelEnterConf();
				mProDialog.dismiss();
			}
		});
		mProDialog.show();
		if (V2Application.mHasLogin) {
			if (!V2Application
					.GetApplication()
					.TryEnterConf(
							mServerIP,
							S_confid,
							mUserName,
							mConfPasswd,
							WebService.GetWebServiceInstance()
									.getmLoginedName(),
							WebService.GetWebServiceInstance()
									.GetLoginedPasswd(),
							getApplicationContext(),
							new ConfRoomListener() {
								@Override
								public void OnEnterState(boolean EntrRet) {
									// The isShowing check skips the reset if cancel or the
									// false-return path already closed the dialog.
									if(mProDialog.isShowing()){
										B_login.setClickable(true);
										mProDialog.dismiss();
									}
									// Only a successful entry saves the conference details through
									// MyUtils.saveConfInfo and closes this screen; on failure the
									// user stays here with the button enabled.
									if (EntrRet) {
										// 保存用户登录信息
										MyUtils.saveConfInfo(MeetingInfo.this,
												5222, mServerIP, mUserName,
												S_passwd, S_confid, S_topic,
												S_subject, S_attendnum,
												S_beginTime, S_endTime, S_bandwidth);
										finish();
									}
								}
							})) {
				// A false return means the attempt did not start, so the dialog and button are
				// reset at once.
				if (mProDialog.isShowing()) {
					B_login.setClickable(true);
					mProDialog.dismiss();
				}
			}
		} else {
			// Same flow as above without account credentials, for users who are not logged in.
			if (!V2Application
					.GetApplication()
					.TryEnterConf(mServerIP, S_confid, mUserName, mConfPasswd,
							null, null, getApplicationContext(),
							new ConfRoomListener() {
								@Override
								public void OnEnterState(boolean EntrRet) {
									if (mProDialog.isShowing()) {
										B_login.setClickable(true);
										mProDialog.dismiss();
									}
									if (EntrRet) {
										// 保存用户登录信息
										MyUtils.saveConfInfo(MeetingInfo.this,
												5222, mServerIP, mUserName,
												S_passwd, S_confid, S_topic,
												S_subject, S_attendnum,
												S_beginTime, S_endTime, S_bandwidth);
										finish();
									}
								}
							})) {
				if (mProDialog.isShowing()) {
					B_login.setClickable(true);
					mProDialog.dismiss();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog exists only after a join attempt; dismissing it here keeps it from outliving
		// the activity window.
		if (mProDialog != null) {
			mProDialog.dismiss();
		}
		super.onDestroy();
	}

	private class OnclickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 返回按钮
			case R.id.title_first:
				// Leaving by the back button clears the flag set in onCreate for FromWX launches.
				V2Application.mLaunchFromWX = false;
				finish();
				break;
			// 修改会议信息
			case R.id.meeting_modify:
				// Sends every current field to MeetingModify with request code 0; its answer comes
				// back through onActivityResult.
				Intent intent = new Intent(MeetingInfo.this,
						MeetingModify.class);
				intent.putExtra("topic", S_topic);
				intent.putExtra("confid", S_confid);
				intent.putExtra("begintime", S_beginTime);
				intent.putExtra("endtime", S_endTime);
				intent.putExtra("subject", S_subject);
				intent.putExtra("passwd", S_passwd);
				intent.putExtra("chairmanpwd", S_chairpawd);
				intent.putExtra("bandwidth", S_bandwidth);
				intent.putExtra("attendnum", S_attendnum);
				intent.putExtra("hoster", S_hoster);
				intent.putExtra("confType", confType);
				startActivityForResult(intent, 0);
				break;
			// 登陆
			case R.id.meetingroom_login:
				// The password is trimmed but the nickname is not, so " bob " passes the empty
				// check as "bob" and is sent with its spaces.
				mConfPasswd = ET_confPasswd.getText().toString().trim();
				if (!V2Application.mHasLogin) {
					mUserName = ET_username.getText().toString();
					if (mUserName == null || mUserName.trim().equals("")) {
						Toast.makeText(MeetingInfo.this,
								getString(R.string.meeting_inputnickname),
								Toast.LENGTH_SHORT).show();
						break;
					} else if (mUserName.contains("&")
							|| mUserName.contains(">") 
							|| mUserName.contains("'")) {
						// Nicknames containing &, > or ' are refused before any network call.
						Toast.makeText(MeetingInfo.this,
								getString(R.string.illegal_nickname),
								Toast.LENGTH_SHORT).show();
						break;
					}
				} else {
					mUserName = V2Application.mRealName;
				}

				// A password containing & is refused with the text stored as servicecode_401617,
				// and enterConf is not reached.
				if (mConfPasswd.contains("&")) {
					Toast.makeText(MeetingInfo.this,getString(R.string.servicecode_401617),
							Toast.LENGTH_SHORT).show();
					break;
				}		
				enterConf();
				break;
			// 删除会议
			case R.id.meeting_delete:
				// Builds a confirm dialog from the dialog_exit layout; only the OK button starts
				// the deletion.
				mTipsDialog = new CommonDialog(MeetingInfo.this,
						R.layout.dialog_exit, R.style.customDialog);
				mTipsDialog.show();
				TextView titletext = (TextView) mTipsDialog
						.findViewById(R.id.titleText);
				TextView msgtext = (TextView) mTipsDialog
						.findViewById(R.id.message);
				titletext.setText(getString(R.string.meeting_delete_sms));
				msgtext.setText(getString(R.string.delete_conf));

				Button cancelbut = (Button) mTipsDialog
						.findViewById(R.id.cancelbut);
				Button okbut = (Button) mTipsDialog.findViewById(R.id.okbut);

				cancelbut.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mTipsDialog.dismiss();
					}
				});

				okbut.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The web service call runs on a new thread; results return to the UI
						// thread through handler messages.
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Message 3 is queued before the call and the handler takes
								// messages in order, so mDialog exists before message 1 or 2
								// dismisses it.
								handler.obtainMessage(3).sendToTarget();
								int result_code = webservice.deleteConference(
										S_confid, null);
								// A return of 1 means deleted; any other code travels in arg1 of
								// message 2.
								if (result_code == 1) {
									handler.obtainMessage(1).sendToTarget();
								} else {
									handler.obtainMessage(2, result_code, 0)
											.sendToTarget();
								}
							}
						}).start();
						mTipsDialog.dismiss();
					}
				});
				break;
			default:
				break;
			}
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Log.i(mLogTag, "----------删除会议成功----------");
				mDialog.dismiss();
				Toast.makeText(MeetingInfo.this,
						getString(R.string.delete_success), Toast.LENGTH_SHORT)
						.show();
				// Success closes the screen as the conference is gone.
				finish();
				break;
			case 2:
				Log.i(mLogTag, "----------删除会议失敗----------");
				mDialog.dismiss();
				// The failure text comes from WebService.GetWebServiceResultCode for the returned
				// code, shown for a long toast.
				Toast.makeText(MeetingInfo.this,
						WebService.GetWebServiceResultCode(MeetingInfo.this,
								msg.arg1), Toast.LENGTH_LONG).show();
				break;
			case 3:
				mDialog = new MyDialog(MeetingInfo.this, R.style.customDialog);
				mDialog.show();
				break;
			}
		}
	};

	// 显示下拉列表服务器地址下拉框适配器
	private class ServerListAdapter extends BaseAdapter {
		/**
		 * The list passed in, not a copy; each row is a map with "ipaddress" and "server_name"
		 * values.
		 */
		private List<Map<String, Object>> mList;
		private LayoutInflater inflater;

		public ServerListAdapter(Context context,
				List<Map<String, Object>> list) {
			inflater = LayoutInflater.from(context);
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when given one, taking its ViewHolder from the tag instead of
			// looking the two text views up again.
			ViewHolder holder = null;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.spinner_item, null);
				holder = new ViewHolder();
				holder.server_address = (TextView) convertView.findViewById(R.id.server_address);
				holder.master_slave = (TextView) convertView.findViewById(R.id.master_slave);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map<String, Object> cv = mList.get(position);
			String server_address = (String) cv.get("ipaddress"); 
			String master_slave = (String) cv.get("server_name");// master slave			
			holder.server_address.setText(server_address);
			holder.master_slave.setText(master_slave);

			return convertView;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			// Same binding as getView, for rows of the open drop-down, but with both texts forced
			// to black.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.spinner_item, null);
				holder = new ViewHolder();
				holder.server_address = (TextView) convertView
						.findViewById(R.id.server_address);
				holder.master_slave = (TextView) convertView
						.findViewById(R.id.master_slave);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map<String, Object> cv = mList.get(position);
			String server_address = (String) cv.get("ipaddress");
			String master_slave = (String) cv.get("server_name");

			holder.server_address.setText(server_address);
			holder.server_address.setTextColor(Color.rgb(0, 0, 0));
			holder.master_slave.setText(master_slave);
			holder.master_slave.setTextColor(Color.rgb(0, 0, 0));

			return convertView;
		}

		/**
		 * Caches the two text views of a spinner_item row.
		 */
		private class ViewHolder {
			TextView server_address, master_slave;
		}
	}
}
