/*
 * Shows the conference rooms offered by a conference web service, lets the user filter them by
 * topic or room number, open one by tapping it or by typing a six-digit room number, log in or
 * out, and pick the server to talk to. Every network call runs on a plain worker thread and
 * reports back by posting an integer code to the main-thread handler, which shows or dismisses the
 * shared wait dialog, shows toasts, or redraws the list. The workers and the handler share state
 * through fields (mErrorNo, mResult, mErrorCode, ServerList, mPubRoomList) and through static
 * fields of V2Application. The string flag isRegister decides whether queries run anonymously or
 * with the stored user name and password. Startup runs in a fixed order: onCreate queues the wait
 * dialog and starts QueryServerThread, which dismisses it and then posts either a refresh request
 * or a "no server info" toast.
 */
package com.v2.phone;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.qrcode.CaptureActivity;
import com.v2.webservice.ConferenceBean;
import com.v2.webservice.ConferenceUser;
import com.v2.webservice.MachineBean;
import com.v2.webservice.MyUtils;
import com.v2.webservice.WebService;
import com.v2.webservice.WorkListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import util.CommonDialog;
import util.CustomDialog;
import util.MyDialog;
import util.SelectedServerDialog;
import util.ServerDialog;

import v2av.ConfRoomListener;

import v2conf.V2Application;

/**
 * Activity fields are written both on the main thread and on worker threads, and are read back on
 * the main thread after a handler message arrives.
 */
public class ConferenceList extends BaseActivity {
	/**
	 * Full room list shown when the filter box is empty; getData refills this same list object in
	 * place, so the adapter built in onCreate keeps pointing at it.
	 */
	private List<Map<String, Object>> mListData;
	/**
	 * Reused for every filter pass: filterData clears it and then adds the rooms that match.
	 */
	private List<Map<String, Object>> mSearchListData;
	private WebService webservice = WebService.GetWebServiceInstance();
	/**
	 * Last return code of the anonymous LoginOrQuery call, read by UpdateConfList when mErrorNo is
	 * 3; -100 gets its own toast text.
	 */
	private int mResult = -2;
	/**
	 * Outcome category set by AsyncUpdateData: 0 success, 1 anonymous result -2, 2 anonymous
	 * result -1, 3 any other non-zero anonymous result, 4 any non-zero logged-in result.
	 */
	private int mErrorNo = 0;
	/**
	 * Raw code of a failed logged-in query, set together with mErrorNo 4.
	 */
	private int mErrorCode = 0;
	private ProgressDialog mProDialog;
	private ConfListAdapter adapter = null;
	private ServerListAdapter serverAdapter = null;
	private String mUserName = "";
	private String mPassword = "";
	private ImageButton BT_setting;
	private ImageButton BT_refresh;
	private ImageButton BT_addmeet;
	private EditText mDialog_serverip;
	private EditText mDialog_serverport;
	private EditText ETusername;
	private EditText ETpassword;
	private EditText ET_confid;
	private ImageView IM_clean;
	private static String mLogTag = "ConferenceList";
	private Map<String, Object> map;
	/**
	 * Either "unRegister" or "Registered"; it is compared with equals in many places, so it must
	 * never be null once onCreate has run.
	 */
	private String isRegister;
	private Button BT_first;
	private Button mConfidEnter;
	/**
	 * Wait dialog; each message 1 replaces the reference with a new dialog, and message 2 and
	 * onPause dismiss whichever dialog the field currently holds.
	 */
	Dialog dialog = null;
	Dialog mLoginDialog = null;
	Dialog mServerDialog = null;
	Dialog mSelectedDialog = null;
	private ListView mConfList;
	LinearLayout mQRScan;
	RadioGroup mRadioProtocol;
	private Button mDialog_save;
	private Button mDialog_next;

	/**
	 * Set by the protocol radio buttons and copied to V2Application.mAudioTransType and the
	 * "protocol" preference.
	 */
	private String mProtocol;
	private String mServerIP;
	/**
	 * Started once from onCreate to load the server list before the first refresh.
	 */
	private Thread mQueryServerThread;
	/**
	 * Work thread returned by the web service for the running login, kept so the login progress
	 * dialog's cancel button can interrupt it.
	 */
	private Thread mLoginThread;
	private String mServerPort;
	/**
	 * Raw server list written by worker threads just before they post message 3 or 4, so the
	 * handler reads a list that is already filled.
	 */
	private List<MachineBean> ServerList = null;
	private List<Map<String, Object>> mServerList;
	/**
	 * Rooms from the last getData call; filterData searches this list, not the displayed maps.
	 */
	private List<ConferenceBean> mPubRoomList = new ArrayList<ConferenceBean>();
	CommonDialog exitDialog;
	SharedPreferences sharedPreference;

	/**
	 * Latest server-list request; the server dialog's dismiss listener detaches its handler.
	 */
	RequestServiceListThread requestServiceListThread;

	ProgressBar progressBar;

	/**
	 * Sets up the title buttons according to the "isRegister" extra, binds the room list to
	 * mListData, wires the filter box, and starts the server query.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conferencelist);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		sharedPreference = PreferenceManager
				.getDefaultSharedPreferences(ConferenceList.this);

		OnclickListence listence = new OnclickListence();
		Intent intent = getIntent();
		// The message is only handled after onCreate returns, so the wait dialog appears over the
		// finished layout; QueryServerThread later dismisses it with message 2.
		handler.obtainMessage(1).sendToTarget();

		BT_first = (Button) findViewById(R.id.title_first);
		BT_first.setOnClickListener(listence);
		BT_setting = (ImageButton) findViewById(R.id.title_setting);
		BT_setting.setOnClickListener(listence);
		BT_refresh = (ImageButton) findViewById(R.id.title_refresh);
		BT_refresh.setOnClickListener(listence);
		BT_addmeet = (ImageButton) findViewById(R.id.title_creat);
		BT_addmeet.setOnClickListener(listence);
		mConfidEnter = (Button) findViewById(R.id.confid_enter);
		mConfidEnter.setOnClickListener(listence);
		// The launching intent must carry this extra: "unRegister" shows the login button and
		// refresh, and hides create; any other value shows logoff and create, and hides refresh.
		isRegister = intent.getStringExtra("isRegister");
		if (isRegister.equals("unRegister")) {
			BT_first.setText(getString(R.string.login_submit));
			BT_addmeet.setVisibility(View.GONE);
			BT_refresh.setVisibility(View.VISIBLE);
		} else {
			BT_first.setText(getString(R.string.logoff));
			BT_addmeet.setVisibility(View.VISIBLE);
			BT_refresh.setVisibility(View.GONE);
		}
		mQRScan = (LinearLayout) findViewById(R.id.qr_scan);
		// The QR area opens the scanner activity; nothing here waits for a result from it.
		mQRScan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ConferenceList.this, CaptureActivity.class);
				startActivity(intent);
			}
		});

		mConfList = (ListView) findViewById(R.id.conflist);
		mConfList.setCacheColorHint(Color.TRANSPARENT);
		mConfList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemAtPosition returns the adapter's current list entry, which comes from
				// either the full list or the filtered list, depending on the search box.
				map = (Map<String, Object>) parent.getItemAtPosition(position);
				// The tapped room's data is copied into V2Application statics so later screens can
				// reuse the last server, nickname, passwords, room number, topic and subject.
				V2Application.mLastServerIP = V2Application.mServerIP;
				V2Application.mLastNickname = V2Application.mRealName;
				V2Application.mLastConfPwd = (String) map.get("confpwd");
				V2Application.mLastConfChairPwd = (String) map
						.get("chairmanpwd");
				V2Application.mLastConfID = (String) map.get("confid");
				V2Application.mLastTopic = (String) map.get("topic");
				V2Application.mLastSubject = (String) map.get("subject");
				// Room types starting with "i" are refused for users who are not logged in, with
				// the same toast the room-number lookup uses through message 9.
				if (map.get("confType").toString().startsWith("i")
						&& !V2Application.mHasLogin) {
					Toast.makeText(ConferenceList.this,
							R.string.conf_only_registered, Toast.LENGTH_SHORT)
							.show();
				} else {
					// The room is passed to MeetingInfo as extras; note that "passwd" carries the
					// confpwd value and "attendnum" carries the room's maximum client count.
					Intent i = new Intent(ConferenceList.this,
							MeetingInfo.class);
					i.putExtra("topic", (String) map.get("topic"));
					i.putExtra("confid", (String) map.get("confid"));
					i.putExtra("begintime", (String) map.get("begintime"));
					i.putExtra("endtime", (String) map.get("endtime"));
					i.putExtra("subject", (String) map.get("subject"));
					i.putExtra("passwd", (String) map.get("confpwd"));
					i.putExtra("chairmanpwd", (String) map.get("chairmanpwd"));
					i.putExtra("confType", (String) map.get("confType"));
					i.putExtra("attendnum", (String) map.get("attendnum"));
					i.putExtra("bandwidth", (String) map.get("bandwidth"));
					i.putExtra("hoster", (String) map.get("hoster"));
					startActivity(i);
				}

			}
		});

		ET_confid = (EditText) findViewById(R.id.enter_confid);
		IM_clean = (ImageView) findViewById(R.id.clean);
		IM_clean.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ET_confid.setText("");
			}
		});
		// Both lists must exist before the adapter is built, because the adapter holds the list
		// reference itself rather than a copy.
		mListData = new ArrayList<Map<String, Object>>();
		mSearchListData = new ArrayList<Map<String, Object>>();
		adapter = new ConfListAdapter(this, mListData);
		mConfList.setAdapter(adapter);
		// Filtering runs on every keystroke with lower-cased text; topics are lower-cased too, so
		// topic matching ignores case.
		ET_confid.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				filterData(s.toString().toLowerCase());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		/** 获取服务器列表 **/
		mQueryServerThread = new Thread(new QueryServerThread());
		// Runs off the main thread because queryAllAvailableServer is a network call.
		mQueryServerThread.start();
	}

	public void doinback() {
	}

	/**
	 * 按照输入框内容来查询并过滤数据
	 */
	protected void filterData(String text) {
		// Cleared first so that results of the previous keystroke do not pile up.
		mSearchListData.clear();
		text = text.trim();
		// An empty or blank query restores the full list and hides the clear icon; for example,
		// typing "  " shows every room again.
		if ("".equals(text)) {
			Log.i(mLogTag, "------原数据-----");
			IM_clean.setVisibility(View.GONE);
			adapter.notifyDataSetChanged(mListData);
			return;
		}
		IM_clean.setVisibility(View.VISIBLE);
		int matchCount = 0;
		// Fresh maps are built with the same keys getData uses, so the adapter and the item-click
		// handler read a filtered row exactly like a full one.
		for (int i = 0; i < mPubRoomList.size(); i++) {
			ConferenceBean room = mPubRoomList.get(i);
			Map<String, Object> map = new HashMap<String, Object>();
			String topic = room.getTopic();
			String roomid = room.getConfid();
			// The topic is compared lower-cased and the room number as typed; for example, "12"
			// matches room number "123456" and also the topic "Room 12".
			if (topic.toLowerCase().contains(text) || roomid.contains(text)) {
				matchCount++;
				map.put("confpwd", room.getConfpwd());
				map.put("chairmanpwd", room.getChairmanpwd());
				map.put("confid", room.getConfid());
				map.put("topic", room.getTopic());
				map.put("begintime", room.getBegintime());
				map.put("endtime", room.getEndtime());
				map.put("hoster", room.getHoster());
				map.put("subject", room.getSubject());
				map.put("confType", room.getConfType());
				map.put("attendnum", room.getMaxclient());
				map.put("encrypt", room.getEncrypt());
				map.put("confmonitor", room.getConfmonitor());
				map.put("curclient", room.getCurclient());
				map.put("allowvistor", room.getAllowvistor());
				map.put("flashuse", room.getFlashuse());
				map.put("bandwidth", room.getBandwidth());
				mSearchListData.add(map);
			}
			if (matchCount >= mPubRoomList.size()) {
				break;
			}
		}
		// Switches the adapter to the filtered list; the next empty query switches it back to
		// mListData.
		adapter.notifyDataSetChanged(mSearchListData);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Recomputes the login flag from V2Application.mUserName after returning from other screens;
	 * only the flag changes here, not the button labels or visibility.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (V2Application.mUserName != null && !"".equals(V2Application.mUserName)) {
			isRegister = "Registered";
		} else {
			isRegister = "unRegister";
		}
	}

	@Override
	public void onPause() {
		// Dismissing the wait dialog before the activity pauses keeps its window from outliving
		// the activity's visible state.
		if (dialog != null)
			dialog.dismiss();
		super.onPause();
	}

	/**
	 * 异步更新数据
	 */
	private void AsyncUpdateData() {
		// 更新前先显示一个等待的窗口
		handler.obtainMessage(1).sendToTarget();
		// Reset before the worker starts because the worker only writes non-zero categories, so a
		// successful query leaves 0.
		mErrorNo = 0;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The anonymous query passes empty credentials and mode 1; for example, a return
				// of -2 becomes mErrorNo 1 and later the mobilecode__100 toast.
				if (isRegister.equals("unRegister")) {
					mResult = webservice.LoginOrQuery(V2Application.mServerIP,
							"", "", 1, null);
					if (mResult == -2) {
						mErrorNo = 1;
					} else if (mResult == -1) {
						mErrorNo = 2;
					} else if (mResult == 0) {
					} else {
						mErrorNo = 3;
					}

				} else {
					// The logged-in query reuses the credentials stored in V2Application by
					// doLogin.
					mResult = webservice.LoginOrQuery(
							V2Application.mServerIP,
							V2Application.mUserName, V2Application.mUserPass,
							1, null);
					if (mResult != 0) {
						mErrorNo = 4;
						mErrorCode = mResult;
					}
				}

				// Message 5 moves the outcome to the main thread, where UpdateConfList dismisses
				// the wait dialog and acts on mErrorNo.
				handler.obtainMessage(5)
						.sendToTarget();
			}

		}).start();
	}

	/**
	 * Handler on the main thread; the codes are: 1 show wait dialog, 2 dismiss it, 3 server list
	 * ready, 4 refresh rooms, 5 show refresh result, 6 server query failed, 7 room number not
	 * found, 8 no server info, 9 room needs login.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// 更新会议列表
			case 5:
				UpdateConfList();
				break;
			// 查询会议号失败
			case 7:
				Toast.makeText(ConferenceList.this,
						getString(R.string.entercode_2007), Toast.LENGTH_LONG)
						.show();
				break;
			case 1:
				Log.i("ConferenceList", "----------dialog showing----------");
				dialog = new MyDialog(ConferenceList.this, R.style.customDialog);
				dialog.show();
				break;
			case 2:
				Log.i("ConferenceList", "----------dialog dismiss----------");
				// Message 2 assumes message 1 has already created a dialog.
				dialog.dismiss();
				break;
			case 8:
				Toast.makeText(ConferenceList.this,
						getString(R.string.no_server_info), Toast.LENGTH_LONG)
						.show();

				break;
			case 9:
				Toast.makeText(ConferenceList.this,
						R.string.conf_only_registered, Toast.LENGTH_SHORT)
						.show();
				break;
			case 4:
				AsyncUpdateData();
				break;
			// 服务器列表获取成功，显示服务器选择框
			case 3:
				// The list is rebuilt from ServerList, which RequestServiceListThread filled
				// before posting this message.
				mServerList = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < ServerList.size(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					MachineBean machineBean = ServerList.get(i);
					map.put("ipaddress", machineBean.getMachinejabberdip());
					map.put("server_name", machineBean.getMachinename());
					mServerList.add(map);
				}
				// With no servers, the server dialog stays open and Next, disabled when it was
				// clicked, becomes usable again.
				if (mServerList.size() == 0) {
					progressBar.setVisibility(View.GONE);
					Toast.makeText(ConferenceList.this,
							getString(R.string.no_server_info),
							Toast.LENGTH_LONG).show();
					mDialog_next.setClickable(true);
					break;
				}

				// The typed address and port are saved only once the server returned a non-empty
				// list, so a failed attempt keeps the previous saved values.
				sharedPreference.edit()
						.putString("mServerIP", mServerIP).commit();
				sharedPreference.edit()
						.putString("mServerPort", mServerPort).commit();

				// The comparison must happen before V2Application.mServerIP is overwritten; moving
				// to a different address drops the view back to the anonymous state.
				if (!mServerIP.equals(V2Application.mServerIP)) {
					isRegister = "unRegister";
					BT_first.setText(getString(R.string.login_submit));
					BT_addmeet.setVisibility(View.GONE);

				}
				V2Application.mServerIP = mServerIP;
				V2Application.mServerPort = mServerPort;
				V2Application.mServerList = mServerList;

				progressBar.setVisibility(View.GONE);
				// The entry dialog is replaced by a selection dialog whose spinner lists the
				// returned servers by name.
				mServerDialog.dismiss();
				mSelectedDialog = new SelectedServerDialog(ConferenceList.this,
						R.style.customDialog);
				mSelectedDialog.show();
				Spinner serverip_spinner = (Spinner) mSelectedDialog
						.findViewById(R.id.serverip_spinner);

				serverAdapter = new ServerListAdapter(ConferenceList.this,
						mServerList);
				serverip_spinner.setAdapter(serverAdapter);
				serverip_spinner
						.setOnItemSelectedListener(new OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								Log.i(mLogTag, "position  = " + position);
								// The chosen spinner position is kept app-wide as an index into
								// V2Application.mServerList.
								V2Application.mSelection = position;

							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {

							}
						});
				mDialog_save = (Button) mSelectedDialog
						.findViewById(R.id.dialog_save);
				mDialog_save.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Save refreshes the rooms against the newly stored server address and
						// then closes the selection dialog.
						AsyncUpdateData();
						mSelectedDialog.dismiss();
					}
				});
				break;
			// A failed server query hides the progress bar and re-enables Next, leaving the
			// entered values in place for another try.
			case 6:
				progressBar.setVisibility(View.GONE);
				Toast.makeText(ConferenceList.this,
						getString(R.string.no_server_info), Toast.LENGTH_LONG)
						.show();
				mDialog_next.setClickable(true);
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Runs on the main thread after message 5; the dismiss request is queued and takes effect
	 * after this method returns.
	 */
	private void UpdateConfList() {
		handler.obtainMessage(2).sendToTarget();
		switch (mErrorNo) {
		case 0:
			// getData refills mListData in place, so notifying the bound adapter is enough to
			// redraw the rows.
			getData();
			((BaseAdapter) mConfList.getAdapter()).notifyDataSetChanged();
			break;
		case 1:
			Toast.makeText(this, R.string.mobilecode__100, Toast.LENGTH_SHORT).show();
			break;
		case 2:
			Toast.makeText(this, R.string.conf_load_failed, Toast.LENGTH_SHORT).show();
			break;
		case 3:
			// Result -100 gets a fixed "connect to server failed" text; other codes are turned
			// into text by WebService.GetWebServiceResultCode.
			if (mResult == -100) {
				Toast.makeText(this, R.string.meeting_connect_to_server_fail,
						Toast.LENGTH_SHORT).show();
			} else {
				String message = WebService.GetWebServiceResultCode(this,
						mResult);
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
			break;
		case 4:
			// Code 4012 opens a modal dialog whose confirm button reopens the login dialog; other
			// codes only show a toast.
			if (mErrorCode == 4012) {
				loginErrorDialog(getString(R.string.user_error));
			} else {
				String message = WebService.GetWebServiceResultCode(this,
						mErrorCode);
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取当前页面会议信息史数据
	 */
	private void getData() {
		// 获取到了webservice中的会议列表
		mListData.clear();
		// Both branches build the same maps from the web service's room list; the anonymous branch
		// also clears V2Application.mHasLogin, and replacing mPubRoomList keeps filterData
		// searching the newest rooms.
		if (isRegister.equals("unRegister")) {
			V2Application.mHasLogin = false;
			mPubRoomList = webservice.getAllRoomlist();

			// 开始循环去添加前台列表数据
			for (int i = 0; i < mPubRoomList.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				ConferenceBean room = mPubRoomList.get(i);
				map.put("confpwd", room.getConfpwd());
				map.put("chairmanpwd", room.getChairmanpwd());
				map.put("confid", room.getConfid());
				map.put("topic", room.getTopic());
				map.put("begintime", room.getBegintime());
				map.put("endtime", room.getEndtime());
				map.put("hoster", room.getHoster());
				map.put("subject", room.getSubject());
				map.put("confType", room.getConfType());
				map.put("attendnum", room.getMaxclient());
				map.put("encrypt", room.getEncrypt());
				map.put("confmonitor", room.getConfmonitor());
				map.put("curclient", room.getCurclient());
				map.put("allowvistor", room.getAllowvistor());
				map.put("flashuse", room.getFlashuse());
				map.put("bandwidth", room.getBandwidth());
				mListData.add(map);
			}
		} else {
			mPubRoomList = webservice.getAllRoomlist();

			// 开始循环去添加前台列表数据
			for (int i = 0; i < mPubRoomList.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				ConferenceBean room = mPubRoomList.get(i);
				map.put("confpwd", room.getConfpwd());
				map.put("chairmanpwd", room.getChairmanpwd());
				map.put("confid", room.getConfid());
				map.put("topic", room.getTopic());
				map.put("begintime", room.getBegintime());
				map.put("endtime", room.getEndtime());
				map.put("hoster", room.getHoster());
				map.put("subject", room.getSubject());
				map.put("confType", room.getConfType());
				map.put("attendnum", room.getMaxclient());
				map.put("encrypt", room.getEncrypt());
				map.put("confmonitor", room.getConfmonitor());
				map.put("curclient", room.getCurclient());
				map.put("allowvistor", room.getAllowvistor());
				map.put("flashuse", room.getFlashuse());
				map.put("bandwidth", room.getBandwidth());
				mListData.add(map);
			}
		}

	}

	/**
	 * Row adapter for rooms; it reads from whichever list was last passed in, so the same adapter
	 * serves both the full and the filtered view.
	 */
	private class ConfListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<Map<String, Object>> mList;

		public ConfListAdapter(Context context, List<Map<String, Object>> list) {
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

			return position;
		}

		/**
		 * Rows are recycled through a ViewHolder kept in the view tag, so each icon's visibility
		 * must be set on every call; otherwise a reused row would keep the previous room's state.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.rooms, null);
				holder = new ViewHolder();
				holder.topic = (TextView) convertView
						.findViewById(R.id.room_topic);
				holder.confid = (TextView) convertView
						.findViewById(R.id.room_confid);
				holder.register = (ImageView) convertView
						.findViewById(R.id.registered_user);
				holder.lock = (ImageView) convertView
						.findViewById(R.id.lock_meeting);
				holder.drift = (ImageView) convertView
						.findViewById(R.id.drift_user);
				holder.encrypt = (ImageView) convertView
						.findViewById(R.id.encrypt_meenting);
				holder.monitor = (ImageView) convertView
						.findViewById(R.id.monitor_user);
				holder.curclient = (TextView) convertView
						.findViewById(R.id.num_now);
				holder.maxclient = (TextView) convertView
						.findViewById(R.id.num_all);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, Object> cv = mList.get(position);
			String topic = (String) cv.get("topic");
			String confid = (String) cv.get("confid");
			String conftype = (String) cv.get("confType");
			String confpwd = (String) cv.get("confpwd");
			String encrypt = (String) cv.get("encrypt");
			String confmonitor = (String) cv.get("confmonitor");
			String allowvistor = (String) cv.get("allowvistor");
			String flashuse = (String) cv.get("flashuse");
			String curclient = (String) cv.get("curclient");
			String maxclient = (String) cv.get("attendnum");
			holder.topic.setText(topic);
			holder.confid.setText(confid);
			// The "registered only" icon appears only to anonymous users on rooms whose type
			// starts with "i"; for example, a logged-in user never sees it.
			if (isRegister.equals("unRegister")) {
				if (conftype.startsWith("i")) {
					holder.register.setVisibility(View.VISIBLE);
				} else {
					holder.register.setVisibility(View.GONE);
				}
			} else {
				holder.register.setVisibility(View.GONE);
			}
			// The lock icon marks rooms with a non-empty password; a null or "" password hides it.
			if (confpwd != null && !"".equals(confpwd)) {
				holder.lock.setVisibility(View.VISIBLE);
			} else {
				holder.lock.setVisibility(View.GONE);
			}
			// The flag fields are strings, and only the exact value "1" counts as set; null, "0"
			// or "true" hide the icon.
			if ("1".equals(encrypt)) {
				holder.encrypt.setVisibility(View.VISIBLE);
			} else {
				holder.encrypt.setVisibility(View.GONE);
			}
			if ("1".equals(confmonitor)) {
				holder.monitor.setVisibility(View.VISIBLE);
			} else {
				holder.monitor.setVisibility(View.GONE);
			}
			// One icon covers two flags: it shows if either visitors are allowed or flash use is
			// "1".
			if ("1".equals(allowvistor) || "1".equals(flashuse)) {
				holder.drift.setVisibility(View.VISIBLE);
			} else {
				holder.drift.setVisibility(View.GONE);
			}
			holder.curclient.setText(curclient);
			holder.maxclient.setText(maxclient);
			return convertView;
		}

		/**
		 * Stores the given list reference itself, so later in-place changes to that list show up
		 * on the next redraw.
		 */
		public void notifyDataSetChanged(List<Map<String, Object>> list) {
			this.mList = list;
			super.notifyDataSetChanged();
		}

		private class ViewHolder {
			TextView topic, confid;
			ImageView register, lock, drift, encrypt, monitor;
			TextView curclient, maxclient;
		}

	}

	/**
	 * Click handler shared by the title buttons and the room-number button, dispatched by view id.
	 */
	private class OnclickListence implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_first:
				if (isRegister.equals("unRegister")) {
					OpenLoginDialog();
				} else {
					// Logging off clears the app-wide login state, the saved credentials and the
					// web service's login name, then reloads the rooms anonymously.
					V2Application.mUserName = "";
					V2Application.mHasLogin = false;
					// 注销也清除保存的登录信息
					getSharedPreferences("V2conference", MODE_PRIVATE).edit().putString("sp_username", "").putString("sp_password", "").commit();
					webservice.LogOut();
					webservice.setmLoginedName(null);
					isRegister = "unRegister";
					BT_first.setText(getString(R.string.login_submit));
					BT_addmeet.setVisibility(View.GONE);
					AsyncUpdateData();
				}
				break;
			case R.id.title_setting:
				/** 服务器设置 **/
				mServerDialog = new ServerDialog(ConferenceList.this,
						R.style.customDialog);
				// When the server dialog closes, the pending request thread is detached so that a
				// late result posts no message to this activity.
				mServerDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								if (requestServiceListThread != null)
									requestServiceListThread.setHandler(null);
							}
						});
				mServerDialog.show();
				mDialog_serverip = (EditText) mServerDialog
						.findViewById(R.id.dialog_serverip);
				// The fields are prefilled from the last saved server address and port, with
				// built-in defaults on first use.
				mDialog_serverip
						.setText(sharedPreference.getString("mServerIP",
								"203.0.113.10"));

				mDialog_serverport = (EditText) mServerDialog
						.findViewById(R.id.dialog_serverport);
				mDialog_serverport
						.setText(sharedPreference.getString(
								"mServerPort", "8080"));

				mRadioProtocol = (RadioGroup) mServerDialog
						.findViewById(R.id.protocolgroup);
				RadioButton rbUDP = (RadioButton) mServerDialog
						.findViewById(R.id.mudp);
				RadioButton rbHTTP = (RadioButton) mServerDialog
						.findViewById(R.id.mhttp);

				// With no saved protocol, UDP is preselected.
				if ("UDP".equals(sharedPreference.getString(
						"protocol", "UDP"))) {
					rbUDP.setChecked(true);
				} else {
					rbHTTP.setChecked(true);
				}

				mRadioProtocol
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(RadioGroup group,
									int checkedId) {
								// Only the two known radio ids change mProtocol; any other id
								// stores the previous value again.
								switch (checkedId) {
								case R.id.mudp:
									mProtocol = "UDP";
									break;
								case R.id.mhttp:
									mProtocol = "HTTP";
									break;
								default:
									break;
								}
								V2Application.mAudioTransType = mProtocol;
								sharedPreference
										.edit()
										.putString("protocol",
												mProtocol).commit();
							}
						});

				progressBar = (ProgressBar) mServerDialog
						.findViewById(R.id.dialog_progress_bar);
				mDialog_next = (Button) mServerDialog
						.findViewById(R.id.dialog_next);
				// 下一步按钮
				mDialog_next.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						progressBar.setVisibility(View.VISIBLE);
						mServerIP = mDialog_serverip.getText().toString()
								.trim();
						mServerPort = mDialog_serverport.getText().toString()
								.trim();

						// First check: any character other than a digit, a space or a dot is
						// rejected; for example, "abc" gets the ip_address_illegal error.
						Pattern pattern = Pattern.compile("[^\\d .]");
						Matcher matcher = pattern.matcher(mServerIP);
						if ("".equals(mServerIP) || matcher.find()) {
							progressBar.setVisibility(View.GONE);
							mDialog_serverip
									.setError(getString(R.string.ip_address_illegal));
							return;
						} else {
							Pattern patt = Pattern
									.compile("([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}");
							Matcher mat = patt.matcher(mServerIP);
							if (!mat.matches()) {
								progressBar.setVisibility(View.GONE);
								mDialog_serverip
										.setError(getString(R.string.login_ipillegal));
								return;
							}
						}
						// "[0-9]*" also matches an empty string, hence the explicit empty test;
						// the five-digit cap keeps parseInt within int range, and "70000" passes
						// the cap but fails the 1-65535 range.
						Pattern pattern1 = Pattern.compile("[0-9]*");
						boolean isnum = pattern1.matcher(mServerPort).matches();
						if ("".equals(mServerPort) || !isnum || mServerPort.length() > 5) {
							progressBar.setVisibility(View.GONE);
							mDialog_serverport
									.setError(getString(R.string.login_portillegal));
							return;
						} else {
							int port = Integer.parseInt(mServerPort);
							if (port < 1 || port > 65535) {
								progressBar.setVisibility(View.GONE);
								mDialog_serverport
										.setError(getString(R.string.login_portillegal));
								return;
							}
						}
						// Next stays disabled until message 3 with an empty list or message 6
						// re-enables it; on success the dialog is dismissed instead.
						mDialog_next.setClickable(false);
						// The web service is pointed at the new address before the thread queries
						// it for servers.
						webservice.Init(mServerIP);
						V2Application.mServerPort = mServerPort;
						requestServiceListThread = new RequestServiceListThread();
						requestServiceListThread.start();
					}
				});
				break;
			case R.id.title_creat:
				Intent creatConf = new Intent(ConferenceList.this,
						MeetingCreat.class);
				startActivity(creatConf);
				break;
			case R.id.title_refresh:
				AsyncUpdateData();
				break;
			case R.id.confid_enter:
				// Only exactly six digits are accepted; for example, "12345" and "1234567" show
				// confid_six_integer, while "123456" goes on to the lookup.
				final String enterid = ET_confid.getText().toString().trim();
				if ("".equals(enterid)) {
					Toast.makeText(ConferenceList.this,
							getString(R.string.input_confid), Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (!MyUtils.isNumeric(enterid) || enterid.length() < 6
						|| enterid.length() > 6) {
					Toast.makeText(ConferenceList.this,
							getString(R.string.confid_six_integer),
							Toast.LENGTH_SHORT).show();
					return;
				}
				handler.obtainMessage(1).sendToTarget();
				new Thread(new Runnable() {

					@Override
					public void run() {
						// The lookup runs on a worker thread, and its result is read back through
						// getConferenceInfo; only the first returned room is used.
						webservice.Call_queryInviteeConference(
								V2Application.mServerIP, enterid);
						List<ConferenceBean> InviteeMeetInfo = webservice
								.getConferenceInfo();
						if (InviteeMeetInfo != null
								&& !InviteeMeetInfo.isEmpty()) {
							ConferenceBean confbean = InviteeMeetInfo.get(0);
							// The same login-only rule as a list tap is applied; the wait dialog
							// is dismissed before the toast is queued.
							if (confbean.getConfType().startsWith("i")
									&& !V2Application.mHasLogin) {
								handler.obtainMessage(2)
										.sendToTarget();
								handler.obtainMessage(9)
										.sendToTarget();
							} else {
								// The found room is passed to MeetingInfo with the same extras a
								// list tap sends.
								Intent intent = new Intent(ConferenceList.this,
										MeetingInfo.class);
								intent.putExtra("topic", confbean.getTopic());
								intent.putExtra("confid", confbean.getConfid());
								intent.putExtra("begintime",
										confbean.getBegintime());
								intent.putExtra("endtime", confbean.getEndtime());
								intent.putExtra("subject", confbean.getSubject());
								intent.putExtra("passwd", confbean.getConfpwd());
								intent.putExtra("chairmanpwd",
										confbean.getChairmanpwd());
								intent.putExtra("confType", confbean.getConfType());
								intent.putExtra("attendnum",
										confbean.getMaxclient());
								intent.putExtra("bandwidth",
										confbean.getBandwidth());
								intent.putExtra("hoster", confbean.getHoster());
								startActivity(intent);
								handler.obtainMessage(2)
										.sendToTarget();
							}
						} else {
							// An empty or null result means the number was not found, and message
							// 7 shows the entercode_2007 text.
							handler.obtainMessage(7)
									.sendToTarget();
							handler.obtainMessage(2)
									.sendToTarget();
						}
					}
				}).start();
				break;
			default:
				break;
			}

		}
	}

	/**
	 * 请求组织服务器
	 */
	class QueryServerThread implements Runnable {

		/**
		 * Loads the server list once at startup; every outcome posts message 2 first to close the
		 * wait dialog that onCreate opened.
		 */
		@Override
		public void run() {

			try {
				int result = webservice.queryAllAvailableServer();

				if (result == 0) {
					ServerList = webservice.getServerList();

					mServerList = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < ServerList.size(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						MachineBean machineBean = ServerList.get(i);
						map.put("ipaddress", machineBean.getMachinejabberdip());
						map.put("server_name", machineBean.getMachinename());
						mServerList.add(map);
					}

					Log.i(mLogTag, "ServerList.size() = " + ServerList.size());
					// The query can succeed and still return no servers, which is reported the
					// same way as a failed query, with message 8.
					if (mServerList.size() == 0) {
						handler.obtainMessage(2)
								.sendToTarget();
						handler.obtainMessage(8)
								.sendToTarget();

					} else {
						// The app-wide server list is replaced, then message 4 runs
						// AsyncUpdateData, which opens its own wait dialog for the room refresh.
						V2Application.mServerList.clear();
						V2Application.mServerList = mServerList;
						handler.obtainMessage(2)
								.sendToTarget();
						handler.obtainMessage(4)
								.sendToTarget();
					}
				} else {
					handler.obtainMessage(2)
							.sendToTarget();
					handler.obtainMessage(8)
							.sendToTarget();
				}

			} catch (Exception e) {
				Log.e(mLogTag, "------ 查询服务器列表失败... ------");
				handler.obtainMessage(2).sendToTarget();
				handler.obtainMessage(8).sendToTarget();
			}
		}
	}

	/**
	 * Back is intercepted and returns true, so the activity is not finished by the default
	 * handling; the exit dialog decides instead.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			OpenExitDialog(getString(R.string.main_exit));
			return true;
		}
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 退出
	 */
	private void OpenExitDialog(String message) {
		// The OK button ends the web service session, clears the login flag and then terminates
		// the app's process; cancel only closes the dialog.
		exitDialog = new CommonDialog(this, R.layout.dialog_exit,
				R.style.customDialog);
		exitDialog.show();
		TextView titleText = (TextView) exitDialog.findViewById(R.id.titleText);
		TextView msgText = (TextView) exitDialog.findViewById(R.id.message);
		titleText.setText(R.string.common_exit);
		msgText.setText(message);
		Button cancelbut = (Button) exitDialog.findViewById(R.id.cancelbut);
		Button okbut = (Button) exitDialog.findViewById(R.id.okbut);
		cancelbut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
			}
		});
		okbut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				webservice.LogOut();
				webservice.setmLoginedName(null);
				V2Application.mHasLogin = false;
				ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				am.restartPackage(getPackageName());
				android.os.Process.killProcess(android.os.Process.myPid());
				ConferenceList.this.finish();
			}
		});
	}

	/**
	 * Non-cancelable, so the user must press confirm, which reopens the login dialog.
	 */
	private void loginErrorDialog(String message) {

		new AlertDialog.Builder(this)
				.setCancelable(false)
				.setMessage(message)
				.setNegativeButton(getString(R.string.common_confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								OpenLoginDialog();
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Called from the login work listener off the main thread, so all UI work moves to
	 * runOnUiThread, and it is skipped if the activity is finishing.
	 */
	public void doLogin(final int code) {
		mLoginThread = null;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!isFinishing()) {
					if (code != 0) {
						// A non-zero code is shown as text from GetWebServiceResultCode, and the
						// login dialog stays open for another try.
						popupErrorDialog(WebService.GetWebServiceResultCode(
								ConferenceList.this, code));
					} else {
						// 获取用户信息
						ConferenceUser userinfo = webservice
								.GetUserInfo(webservice.getmLoginedName());
						// A missing or empty real name falls back to the login name; for example,
						// a profile with real name "" shows the login name as the nickname.
						if (userinfo == null || userinfo.getRealname() == null
								|| userinfo.getRealname().equals("")) {
							V2Application.mRealName = webservice
									.getmLoginedName();
						} else {
							V2Application.mRealName = userinfo.getRealname();
						}
						V2Application.mUserName = mUserName;
						V2Application.mUserPass = mPassword;
						V2Application.mHasLogin = true;
						// 保存登录信息，下次启动时 Load 自动登录
						getSharedPreferences("V2conference", MODE_PRIVATE).edit().putString("sp_username", mUserName).putString("sp_password", mPassword).commit();
						isRegister = "Registered";
						BT_first.setText(getString(R.string.logoff));
						Log.i(mLogTag, "-------刷新会议列表-------"
								+ V2Application.mServerIP);
						// The service is re-initialised with the current server before message 4
						// asks for a logged-in refresh.
						webservice.Init(V2Application.mServerIP);
						handler.obtainMessage(4)
								.sendToTarget();
						mLoginDialog.dismiss();
						BT_addmeet.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/**
	 * Plain notice with a confirm button that adds no action beyond closing the dialog.
	 */
	private void popupErrorDialog(final String message) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.common_tooltip)
				.setCancelable(false)
				.setMessage(message)
				.setPositiveButton(R.string.common_confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface,
									int i) {
							}
						}).show();
	}

	/**
	 * Confirmation dialog that, on confirm, clears the saved credentials and the
	 * "sp_ifchecked_stor" flag, logs out and reloads the rooms anonymously.
	 */
	private void popupDialog(final String message) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.logoff)
				.setCancelable(false)
				.setMessage(message)
				.setPositiveButton(R.string.common_confirm,

				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialoginterface, int i) {
						V2Application.mHasLogin = false;
						SharedPreferences sharePreferences = getSharedPreferences("V2conference",
										Context.MODE_PRIVATE);
						Editor editor = sharePreferences.edit();
						editor.putString("sp_username", "");
						editor.putString("sp_password", "");
						editor.putBoolean("sp_ifchecked_stor", false);
						editor.commit();
						webservice.LogOut();
						webservice.setmLoginedName(null);
						isRegister = "unRegister";
						BT_first.setText(getString(R.string.login_submit));
						BT_addmeet.setVisibility(View.GONE);
						AsyncUpdateData();
					}

				})
				.setNegativeButton(R.string.common_cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Each call builds a new login dialog, and the username and password fields are re-pointed at
	 * its inputs.
	 */
	private void OpenLoginDialog() {
		mLoginDialog = new CustomDialog(this, R.style.customDialog);
		mLoginDialog.show();
		ETusername = (EditText) mLoginDialog.findViewById(R.id.login_username);
		ETpassword = (EditText) mLoginDialog.findViewById(R.id.login_password);
		Button submitButton = (Button) mLoginDialog.findViewById(R.id.login_submit);
		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StartLogin();
			}
		});
	}

	private void StartLogin() {
		mUserName = ETusername.getText().toString().trim();
		mPassword = ETpassword.getText().toString().trim();
		// Empty input after trimming puts an error on the field and starts no request.
		if (mUserName == null || mUserName.equals("")) {
			ETusername.setError(getString(R.string.login_usernamenotnull));
			return;
		}
		if (mPassword == null || mPassword.equals("")) {
			ETpassword.setError(getString(R.string.login_pwdnotnull));
			return;
		}

		mProDialog = new ProgressDialog(this);
		mProDialog.setTitle(R.string.login_tooltip);
		mProDialog.setMessage(getString(R.string.login_connect_to_server));
		mProDialog.setIndeterminate(true);
		mProDialog.setCancelable(false);
		// Cancel interrupts the login work thread if one has been recorded and closes the progress
		// dialog; MWorkListener then ignores the late result.
		mProDialog.setButton(getString(R.string.common_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mLoginThread != null)
							mLoginThread.interrupt();
						mProDialog.dismiss();
					}
				});
		mProDialog.show();

		new Thread(new Runnable() {
			public void run() {
				// Mode 0 with a listener means the result arrives through WorkComplete; the work
				// thread is read right afterwards so cancel can reach it.
				webservice.LoginOrQuery(V2Application.mServerIP, mUserName,
						mPassword, 0, new MWorkListener());
				mLoginThread = webservice.GetLastWorkThread();
			}
		}).start();
	}

	/**
	 * Receives the login result; it acts only while the progress dialog is still showing, so a
	 * result arriving after cancel is dropped.
	 */
	class MWorkListener implements WorkListener {

		@Override
		public void WorkComplete(int resultcode) {
			if (mProDialog.isShowing()) {
				mProDialog.dismiss();
				doLogin(resultcode);
			}
		}

	}

	/**
	 * Tries to enter the last chosen room; hasPwd selects whether the stored chairman password or
	 * "" is sent, and the progress dialog closes at once if TryEnterConf returns false.
	 */
	private void enterConf(final boolean hasPwd) {

		Log.i(mLogTag, "V2Application.mServerIP = " + V2Application.mServerIP);
		mProDialog = new ProgressDialog(this);
		mProDialog.setTitle(R.string.login_tooltip);
		mProDialog.setMessage(getString(R.string.login_connect_to_server));
		mProDialog.setIndeterminate(false);
		mProDialog.setCancelable(false);
		mProDialog.setButton(getString(R.string.common_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						V2Application.GetApplication().TryCancelEnterConf();
						mProDialog.dismiss();
					}
				});
		mProDialog.show();
		if (!V2Application.GetApplication().TryEnterConf(V2Application.mServerIP,
				V2Application.mLastConfID, V2Application.mLastNickname,
				hasPwd ? V2Application.mLastConfChairPwd : "",
				WebService.GetWebServiceInstance().getmLoginedName(),
				WebService.GetWebServiceInstance().GetLoginedPasswd(),
				getApplicationContext(), new ConfRoomListener() {

					@Override
					public void OnEnterState(boolean success) {
						// Only a successful entry saves the room details through
						// MyUtils.saveConfInfo; failure just closes the progress dialog.
						if (success) {
							MyUtils.saveConfInfo(ConferenceList.this,
									5222, V2Application.mServerIP,
									V2Application.mLastNickname,
									V2Application.mLastConfPwd,
									V2Application.mLastConfID,
									V2Application.mLastTopic,
									V2Application.mLastSubject, "", "", "", "");
						}
						if (mProDialog.isShowing())
							mProDialog.dismiss();

					}
				}))
			if (mProDialog.isShowing())
				mProDialog.dismiss();
	}

	/**
	 * Server-list request started from the server dialog; its result goes to resultHandler, which
	 * starts as the activity handler.
	 */
	class RequestServiceListThread extends Thread {
		private Handler resultHandler = handler;

		/**
		 * Synchronized with the send blocks in run, so after setHandler(null) returns, no later
		 * message 3 or 6 reaches the activity.
		 */
		public synchronized void setHandler(Handler handler) {
			resultHandler = handler;
		}

		@Override
		public void run() {
			Log.i("ConferenceList", "----------dialog dismiss----------");
			int result = webservice.queryAllAvailableServer();
			if (result == 0) {
				// ServerList is assigned before message 3 is sent, because the handler builds the
				// spinner from it.
				ServerList = webservice.getServerList();
				synchronized (this) {
					if (resultHandler != null)
						resultHandler.obtainMessage(3)
								.sendToTarget();
				}
			} else {
				synchronized (this) {
					if (resultHandler != null)
						resultHandler.obtainMessage(6)
								.sendToTarget();
				}
			}
		}
	}

	/**
	 * Spinner adapter over the maps built in message 3, showing each server's name.
	 */
	private class ServerListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<Map<String, Object>> mList;

		public ServerListAdapter(Context context, List<Map<String, Object>> list) {
			inflater = LayoutInflater.from(context);
			mList = list;
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.spinner_item, null);
				holder = new ViewHolder();
				holder.server_address = (TextView) convertView
						.findViewById(R.id.server_address);
				// The address view is hidden when created, so only the server name is visible even
				// though both are filled.
				holder.server_address.setVisibility(View.GONE);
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
			// Text is forced to black on every bind, regardless of the spinner's theme.
			holder.server_address.setTextColor(Color.rgb(0, 0, 0));
			holder.master_slave.setText(master_slave);
			holder.master_slave.setTextColor(Color.rgb(0, 0, 0));
			return convertView;
		}

		private class ViewHolder {
			TextView server_address, master_slave;
		}

	}

	/**
	 * Background task that deletes the conference stored in V2Application.mLastConfID and then
	 * asks for a room refresh.
	 */
	class AsyncDeleteDatasTask extends AsyncTask<Void, Void, Object> {

		@Override
		protected Object doInBackground(Void... params) {
			mErrorNo = 0;
			int result_code = webservice.deleteConference(
					V2Application.mLastConfID, null);
			// Result 1 is treated as success; -100 records the connect-failure code in mResult.
			if (result_code == 1) {
				mErrorNo = 0;
			} else if (result_code == -100) {
				mErrorNo = 3;
				mResult = -100;
			}
			// AsyncUpdateData only posts to the handler and starts a thread, so calling it from
			// this background method still shows the wait dialog on the main thread.
			AsyncUpdateData();
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}

	}
}
