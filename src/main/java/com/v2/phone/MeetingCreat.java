/*
 * Meeting creation form shown under the base title bar. It validates the topic, participant limit
 * and two passwords on the UI thread, computes begin and end times from the chosen duration, then
 * calls createConfernece on a background thread. The worker reports through handler messages.
 * Message 1 means success: it opens MeetingInfo with the submitted values and finishes this
 * screen. Message 2 carries the result code in arg1: it shows a toast and re-enables the button.
 * Message 3 shows a waiting dialog, which messages 1 and 2 dismiss.
 */
package com.v2.phone;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.v2.webservice.MyUtils;
import com.v2.webservice.WebService;

import util.MyDialog;
import util.Utils;

/**
 * Redeclares the title-button fields because BaseActivity's are private; after the base onCreate
 * it finds the same title views by id and overrides them.
 */
public class MeetingCreat extends BaseActivity {

	/**
	 * 标题栏上的按钮（创建、刷新和设置）
	 */
	private Button BT_first;
	private ImageButton BT_refresh;
	private ImageButton BT_setting;
	private ImageButton BT_addmeet;
	/**
	 * 开会时长的下拉列表
	 */
	private Spinner spinner;
	/**
	 * 创建按钮
	 */
	private Button Bu_creat;

	private EditText ET_chairpass;
	private EditText ET_userpass;
	private EditText ET_topic;
	private EditText ET_subject;
	private EditText ET_numlimit;

	private String beginTime;
	private String endTime;
	private String attendnum;
	private String chairpwd;
	private String confpwd;
	private String S_topic;
	private String S_subject;

	private static String mLogTag = "CreatMeeting";

	/**
	 * Duration in milliseconds, set by the spinner; it stays 0 if onItemSelected never runs.
	 */
	long timelength;
	private WebService webservice = WebService.GetWebServiceInstance();
	Dialog mTipsDialog;
	/**
	 * Written by the worker thread and passed to the handler as arg1 of message 2.
	 */
	int resultCode = 0;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Message 3 is queued from the UI thread before the worker starts, so its dialog
			// exists before message 1 or 2 dismisses it.
			switch (msg.what) {
			case 1:
				mTipsDialog.dismiss();
				Log.i(mLogTag, "----------创建会议成功----------");
				Toast.makeText(MeetingCreat.this,
						MeetingCreat.this.getString(R.string.addmeeting_cread_success), Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent(MeetingCreat.this, MeetingInfo.class);
				intent.putExtra("topic", S_topic);
				// The conference id is read from WebService after creation, not taken from
				// createConfernece's return value.
				intent.putExtra("confid", webservice.GetLastCreateConfID());
				intent.putExtra("begintime", beginTime);
				intent.putExtra("endtime", endTime);
				intent.putExtra("subject", S_subject);
				intent.putExtra("passwd", confpwd);
				intent.putExtra("chairmanpwd", chairpwd);
				intent.putExtra("confType", "publicconf");
				intent.putExtra("attendnum", attendnum);
				// Bandwidth and conference type are fixed values, not read from the form.
				intent.putExtra("bandwidth", "256");
				intent.putExtra("hoster", webservice.getmLoginedName());
				MeetingCreat.this.startActivity(intent);
				MeetingCreat.this.finish();
				break;
			case 2:
				mTipsDialog.dismiss();
				Bu_creat.setClickable(true);
				String resultTips = WebService.GetWebServiceResultCode(MeetingCreat.this,msg.arg1);
				Log.i(mLogTag, "----------创建会议失敗----------");
				Toast.makeText(MeetingCreat.this, resultTips, Toast.LENGTH_LONG).show();
				break;

			case 3:
				mTipsDialog = new MyDialog(MeetingCreat.this, R.style.customDialog);
				mTipsDialog.show();
			}
				
			
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// This layout replaces the one BaseActivity set, but the custom title it requested
		// remains, so the title views are still found by id below.
		setContentView(R.layout.meeting_create);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);	

		BT_first = (Button) findViewById(R.id.title_first);
		BT_first.setText(R.string.back);
		// Replaces the base logoff listener, so this button only closes this screen.
		BT_first.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MeetingCreat.this.finish();
			}
		});

		BT_setting = (ImageButton) findViewById(R.id.title_setting);
		BT_setting.setVisibility(View.GONE);

		BT_refresh = (ImageButton) findViewById(R.id.title_refresh);
		BT_refresh.setVisibility(View.GONE);

		BT_addmeet = (ImageButton) findViewById(R.id.title_creat);
		BT_addmeet.setVisibility(View.GONE);

		/**
		 * 刷新按钮和创建按钮设置不可见
		 */
		findViewById(R.id.title_refresh).setVisibility(View.GONE);
		findViewById(R.id.title_creat).setVisibility(View.GONE);

		/**
		 * 下拉列表的设置
		 */
		spinner = (Spinner) findViewById(R.id.meetingadd_Spinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.addmeeting_time,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				TextView text = (TextView) view;
				text.setTextColor(getResources().getColor(R.color.white));
				// Worked values: position 0 gives 30*60*1000 = 1,800,000 ms, position 2 gives
				// 7,200,000 ms, and position 4 gives 604,800,000 ms, which still fits in int
				// arithmetic. Any other position leaves timelength unchanged.
				if (position == 0) {
					timelength = 30 * 60 * 1000;
				} else if (position == 1) {
					timelength = 60 * 60 * 1000;
				} else if (position == 2) {
					timelength = 2 * 60 * 60 * 1000;
				} else if (position == 3) {
					timelength = 24 * 60 * 60 * 1000;
				} else if (position == 4) {
					timelength = 7 * 24 * 60 * 60 * 1000;
				} 
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		ET_topic = (EditText) findViewById(R.id.meetingadd_topic);
		ET_subject = (EditText) findViewById(R.id.meeting_sbuject);
		ET_chairpass = (EditText) findViewById(R.id.meeting_chairpass);
		ET_userpass = (EditText) findViewById(R.id.meeting_userpass);
		Bu_creat = (Button) findViewById(R.id.cread_send);

		ET_numlimit = (EditText) findViewById(R.id.number_limit);
		// Prefilled with a default limit from resources, so it is empty only if the user clears
		// it.
		ET_numlimit.setText(R.string.number_limit);

		Bu_creat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// A true result means the click counts as a repeated fast click and is ignored.
				if(!Utils.isCreateMeetingFastDoubleClick())
				{
				S_topic = ET_topic.getText().toString();
				attendnum = ET_numlimit.getText().toString();
				//如果会议主题为空，提示填写会议主题
				if (S_topic == null || "".equals(S_topic.trim())) {
					Toast.makeText(MeetingCreat.this,
							MeetingCreat.this.getString(R.string.addmeeting_meetingname_notnull),
							Toast.LENGTH_SHORT).show();
				} 
				//如果人数为空，提示填写人数
				else if (attendnum == null || "".equals(attendnum.trim())) {
					Toast.makeText(MeetingCreat.this,
							MeetingCreat.this.getString(R.string.addmeeting_input_usernum), Toast.LENGTH_SHORT)
							.show();
				} 
				//人数不能为0
				else if (attendnum.trim().equals("0")) {
					Toast.makeText(MeetingCreat.this,
							MeetingCreat.this.getString(R.string.addmeeting_numnot0),
							Toast.LENGTH_SHORT).show();
				}
				//人数合格，开始开会
				else {
					//开始时间
					beginTime = MyUtils.getTime();
					//结束时间
					long time = System.currentTimeMillis() + timelength;
					endTime = MyUtils.longTime2Str(time);
					//主持人密码
					chairpwd = ET_chairpass.getText().toString().trim();
					//与会人员密码
					confpwd = ET_userpass.getText().toString().trim();
					//主持人密码不能为空
					if ("".equals(chairpwd)) {
						Toast.makeText(MeetingCreat.this,
								MeetingCreat.this.getString(R.string.input_chairman_pwd),
								Toast.LENGTH_SHORT).show();
					}
					//与会人员密码不能为空
					else if ("".equals(confpwd)) {
						Toast.makeText(MeetingCreat.this,
								MeetingCreat.this.getString(R.string.input_normal_pwd),
								Toast.LENGTH_SHORT).show();
					}
					//主持人密码不能与与会人员密码不能相同
					else if(confpwd.equals(chairpwd))
					{
						Toast.makeText(MeetingCreat.this,
								MeetingCreat.this.getString(R.string.servicecode_401618),
								Toast.LENGTH_SHORT).show();
					}
					//主持人密码长度至少为6位
					else if (chairpwd.length() < 6) {
						Toast.makeText(MeetingCreat.this,
								MeetingCreat.this.getString(R.string.chairpasswd_no_less_than_6),
								Toast.LENGTH_SHORT).show();
					}
					//与会人员密码长度至少为6位
					else if (confpwd.length() < 6) {
						Toast.makeText(MeetingCreat.this,
								MeetingCreat.this.getString(R.string.confpasswd_no_less_than_6),
								Toast.LENGTH_SHORT).show();
					} 
					//以上均成功，开始在服务器创建会议
					else {
						
						//加載提示對話框
						handler.obtainMessage(3).sendToTarget();
						
						// The subject may be empty; only the topic is required.
						S_subject = ET_subject.getText().toString();

						Log.i(mLogTag, "beginTime = " + beginTime);
						Log.i(mLogTag, "endTime   = " + endTime);
						// Logs whole hours by integer division, so a 30-minute meeting logs 0.
						Log.i(mLogTag, "timelength= " + timelength/1000/60/60);
						Log.i(mLogTag, "attendnum = " + attendnum);
						Log.i(mLogTag, "S_subject = " + S_subject);
						
						// The button stays disabled during the request and is re-enabled
						// only on failure (message 2); on success the screen finishes.
						Bu_creat.setClickable(false);
						new Thread(new Runnable(){
							public void run() {															
								
								// Blocking call off the UI thread; here 1 means success, unlike
								// LoginOrQuery in Load, where 0 does.
								resultCode = webservice.createConfernece(S_topic, S_subject,
									beginTime, endTime, chairpwd, confpwd, attendnum, true, true, null);
								if(resultCode == 1)
								handler.obtainMessage(1).sendToTarget();
								else{
									handler.obtainMessage(2,resultCode,0).sendToTarget();
								}
							}
						}).start();
					}
				}
				
				}
			}
		});
	}
	
}
