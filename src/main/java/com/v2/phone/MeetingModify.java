/*
 * Lets the user change the attendee limit and the two passwords of an existing conference, with
 * every field filled in from the launching Intent's extras. The submit click checks the input on
 * the UI thread. It then posts message 3 to show a waiting dialog and calls
 * WebService.modifyConference on a new thread. That thread reports back through the handler.
 * Message 1 returns the updated fields to the caller with RESULT_OK and finishes the screen;
 * message 2 shows the text for the service's result code.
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

import com.v2.webservice.WebService;

import util.MyDialog;

public class MeetingModify extends BaseActivity {
	private static String mLogTag = "MeetingModify";
	/**
	 * Shared service instance; its modifyConference call blocks, so it is only called from the
	 * worker thread started in the submit listener.
	 */
	private WebService webservice = WebService.GetWebServiceInstance();
	private Button BT_first; // 返回
	private ImageButton BT_setting, BT_refresh, BT_addmeet; // 头部图标按钮
	private TextView TV_topic,TV_bandwidth,TV_subject;
	private String attendnum;
	private String beginTime,endTime,old_beginTime,old_endTime;
	private String chairmanpwd,confpwd;//主席密码，与会密码
	private EditText ET_numlimit,ET_chairpwd,ET_confpwd;
	private String S_topic,S_confid,S_subject,S_bandwidth;
	private Button submit;
	private String hoster;
	private String confType;
	private Spinner spinner;
	Dialog mTipsDialog;
	/**
	 * Written by the worker thread, then passed on to the handler as msg.arg1, so the UI thread
	 * reads the copy in the message rather than this field.
	 */
	int resultCode = 0;
	/**
	 * Milliseconds for the chosen spinner entry; stays 0 until the spinner reports a selection.
	 */
	long timelength;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_modify);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		BT_first = (Button) findViewById(R.id.title_first);
		BT_first.setText(R.string.back);
		BT_first.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The shared title bar's icon buttons are hidden, leaving only the back button.
		BT_setting = (ImageButton) this.findViewById(R.id.title_setting);
		BT_setting.setVisibility(View.GONE);
		BT_refresh = (ImageButton) this.findViewById(R.id.title_refresh);
		BT_refresh.setVisibility(View.GONE);
		BT_addmeet = (ImageButton) this.findViewById(R.id.title_creat);
		BT_addmeet.setVisibility(View.GONE);
		
		// 获取Intent里的值
		Intent i = getIntent();
		// Each extra may be absent, and then getStringExtra returns null; the original begin and
		// end times are kept apart from beginTime and endTime, which are set only on submit.
		S_topic = i.getStringExtra("topic");
		S_confid = i.getStringExtra("confid");
		//记录本次会议原来的开始时间和结束时间
		old_beginTime = i.getStringExtra("begintime");
		old_endTime = i.getStringExtra("endtime");
		S_subject = i.getStringExtra("subject");
		confpwd = i.getStringExtra("passwd");
		chairmanpwd = i.getStringExtra("chairmanpwd");
		S_bandwidth = i.getStringExtra("bandwidth");
		attendnum = i.getStringExtra("attendnum");
		hoster = i.getStringExtra("hoster");
		confType = i.getStringExtra("confType");
		
		TV_topic = (TextView)findViewById(R.id.meetingadd_topic);//会议主题
		ET_numlimit = (EditText)findViewById(R.id.number_limit);//限制人数
		TV_bandwidth = (TextView)findViewById(R.id.meetingadd_bandwidth);//带宽
		TV_subject = (TextView)findViewById(R.id.meetingadd_subject);
		ET_chairpwd = (EditText)findViewById(R.id.meetingadd_chairpass);//主席密码
		ET_confpwd = (EditText)findViewById(R.id.meetingadd_userpass);//与会者密码
		submit = (Button)findViewById(R.id.meetingadd_submit);
		TV_topic.setText(S_topic);
		TV_topic.setClickable(false);
		ET_numlimit.setText(attendnum);
		TV_subject.setText(S_subject);
		TV_subject.setClickable(false);
		// The bandwidth is shown read-only with its unit added; a missing extra shows as "null
		// kbps".
		TV_bandwidth.setText(S_bandwidth + " kbps");
		ET_chairpwd.setText(chairmanpwd);
		ET_confpwd.setText(confpwd);
		
		spinner = (Spinner)findViewById(R.id.meetingtime_Spinner);
    	ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.addmeeting_time, 
    			android.R.layout.simple_spinner_item);
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	spinner.setAdapter(adapter);
    	spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Casts the selected row view to TextView, which holds for
				// android.R.layout.simple_spinner_item.
				TextView textView=(TextView) view;
		        textView.setTextColor(getResources().getColor(R.color.white));
				//position表示选择的项数，从0开始，所以0-'30分钟', 1-'1小时', 2-'2小时', 3-'24小时', 4-'一星期'
				if (position == 0) {
					// Example: position 0 gives 30 * 60 * 1000 = 1,800,000 ms.
					timelength = 30 * 60 * 1000;
				} else if (position == 1) {
					timelength = 60 * 60 * 1000;
				} else if (position == 2) {
					timelength = 2 * 60 * 60 * 1000;
				} else if (position == 3) {
					timelength = 24 * 60 * 60 * 1000;
				} else if (position == 4) {
					// 7 * 24 * 60 * 60 * 1000 = 604,800,000 fits in int arithmetic, so no overflow
					// happens before the widening to long.
					timelength = 7 * 24 * 60 * 60 * 1000;
				} 
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
    		
    	});
    	
    	spinner.setClickable(false);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				attendnum = ET_numlimit.getText().toString();
				// An attendee limit that is empty or only spaces stops the submit with a prompt;
				// getText().toString() itself never returns null.
				if (attendnum==null||"".equals(attendnum.trim())) {
					Toast.makeText(MeetingModify.this, getString(R.string.addmeeting_input_usernum), Toast.LENGTH_SHORT).show();
				}else {
					// The begin and end times sent to the service and returned to the caller are
					// the ones received in the Intent, unchanged.
					beginTime = old_beginTime;
					Log.e(mLogTag, "beginTime  = "+beginTime);
					Log.e(mLogTag, "timelength = "+timelength);
					endTime = old_endTime;
					Log.e(mLogTag, "endTime   = "+endTime);
					chairmanpwd = ET_chairpwd.getText().toString();
					confpwd = ET_confpwd.getText().toString();
					
					// Checks run in this order and only the first failure is shown: chairman
					// password empty, attendee password empty, the two equal, then each shorter
					// than 6 characters.
					if ("".equals(chairmanpwd)) {
						Toast.makeText(MeetingModify.this, getString(R.string.input_chairman_pwd), Toast.LENGTH_SHORT).show();
					}else if ("".equals(confpwd)) {
						Toast.makeText(MeetingModify.this, getString(R.string.input_normal_pwd), Toast.LENGTH_SHORT).show();
					}else if (confpwd.equals(chairmanpwd)) {
						Toast.makeText(MeetingModify.this, getString(R.string.servicecode_401618), Toast.LENGTH_SHORT).show();
					}else if (chairmanpwd.length() <6) {
						Toast.makeText(MeetingModify.this, getString(R.string.chairpasswd_no_less_than_6), Toast.LENGTH_SHORT).show();
					}else if (confpwd.length() <6) {
						Toast.makeText(MeetingModify.this, getString(R.string.confpasswd_no_less_than_6), Toast.LENGTH_SHORT).show();
					} else {
						// Message 3 is queued before the thread starts, so the handler creates
						// mTipsDialog before it can see message 1 or 2, which it dismisses.
						handler.obtainMessage(3).sendToTarget();
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								// Blocking network call; a result of 1 counts as success and any
								// other code is sent as the error to show.
								resultCode = webservice.modifyConference(S_confid, attendnum, 
										endTime, chairmanpwd, confpwd, null);
								Log.i(mLogTag, "resultCode = " + resultCode);
								if (resultCode == 1) {
									handler.obtainMessage(1).sendToTarget();
								}
								else {
									handler.obtainMessage(2, resultCode, 0).sendToTarget();
								}
							}
						}).start();
					}
				}
			}
		});
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Success: dismisses the dialog and hands the caller every field under the same
				// extra keys it sent, now with the edited limit and passwords.
				Toast.makeText(MeetingModify.this, getString(R.string.meeting_modify_success), Toast.LENGTH_SHORT).show();
				mTipsDialog.dismiss();
				Intent i = new Intent();
				i.putExtra("topic", S_topic);
				i.putExtra("confid",S_confid);
				i.putExtra("begintime", beginTime);
				i.putExtra("endtime",endTime);
				i.putExtra("subject", S_subject);
				i.putExtra("passwd", confpwd);
				i.putExtra("chairmanpwd", chairmanpwd);
				i.putExtra("bandwidth", S_bandwidth);
				i.putExtra("attendnum", attendnum);
				i.putExtra("hoster", hoster);
				i.putExtra("confType", confType);
				setResult(RESULT_OK, i);
				MeetingModify.this.finish();
				break;
			case 2:
				mTipsDialog.dismiss();
				// msg.arg1 carries the service result code, which WebService turns into the
				// message shown.
				Toast.makeText(MeetingModify.this, WebService.GetWebServiceResultCode(MeetingModify.this, msg.arg1), Toast.LENGTH_LONG).show();
				break;
			case 3:
				mTipsDialog = new MyDialog(MeetingModify.this, R.style.customDialog);
				mTipsDialog.show();
				break;

			default:
				break;
			}
		}
		
	};
}
