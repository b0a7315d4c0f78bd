package lantanor;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.v2.phone.R;
import com.v2.webservice.MyUtils;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import v2av.ConfAV;
import v2av.VideoPlayer;
import v2av.VideoRecorder;
import v2conf.V2Application;

@SuppressLint({ "ResourceAsColor", "NewApi" })
public class ConfRoomActivity extends Activity {
	/** 主窗口的视频播放LayOut */
	public RemotVidoeFrameLayout remoteVideoLayout = null;
	/** 本地视频采集的LayOut */
	static View local_video_frame = null;
	/** 本地视频采集的SurfaceView */
	private SurfaceView mSVAuthor = null;
	/**
	 * 主窗口的SurfaceView
	 */
	private SurfaceView mSVPlayer = null;
	/**
	 * 主窗口中的视频的SurfaceView 的回调函数
	 */
	public SVPlayerCallback mCallback = new SVPlayerCallback();
	private static String mLogTag = "ConfRoomActivity";
	
	public PlayerViewInfo[] mPlayerViewInfos = new PlayerViewInfo[4];

	/** 请求码，即会议ID */
	private String mConfid;
	private String mConfPasswd;

	public ConfAV mConfRoom = null;

	View mUserView;

	LinearLayout layout01;
	LinearLayout layout02;
	LinearLayout layout03;
	LinearLayout layout04;

	LinearLayout layout05;
	LinearLayout layout06;

	LinearLayout layout07;
	LinearLayout layout08;

	LinearLayout linearLayout_left;
	RelativeLayout linearLayout_right;

	public LinearLayout videoArea;
	public boolean mFloadChange = false;

	private Map<Integer, RadioButton> map = null;
	private int lastCheckFlag = 1;
	private int lastCheckCodeRateFlag = 1;
	private int lastFpsFlag = 5;

	private ImageButton btnSwitchCamera = null;
	private V2Application mApplication = null;
	private BroadcastReceiver mBCReceiver;
	

	private ImageView mNoAuthorView = null;
	public ImageView mNoVideoPic = null;
	TextView mMeetingTopic ;
	/*-----------------初始化相关数据-----------------*/

	public static ConfRoomActivity mConfActivity;
	private String mTopic;
	private String mAttendnum;
	private String mBeginTime;
	private String mEndTime;
	private String mServerIp;

	private boolean mbConfExited;

	private IWXAPI api;

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the screen on while this window is in front, so the display does not sleep during
		// the meeting.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Must run before anything below, because it sets the content view and assigns mSVAuthor;
		// the findViewById calls and the holder read on the following lines depend on both.
		SetPortraitView();

		ActionBar actionBar = this.getActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bar));
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle(R.string.title_bar_text);
		
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		am.getMemoryClass();

		Map<String, String> map = MyUtils.getConfInfo(this);
		mTopic = map.get("mTopic");
		mAttendnum = map.get("mAttendnum");
		mBeginTime = map.get("mBeginTime");
		mEndTime = map.get("mEndTime");
		mServerIp = map.get("mServerIp");
		mConfid = map.get("mRoomId");
		mConfPasswd = map.get("mPasswd");

		mMeetingTopic = new TextView(this);
		mMeetingTopic.setTextColor(Color.WHITE);
		mMeetingTopic.setTextSize(18.0f);
		mMeetingTopic.setText(mTopic);
		actionBar.setCustomView(mMeetingTopic, new ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// The recorder keeps this holder in a static field, so every later recording writes into
		// this activity's preview surface.
		VideoRecorder.VideoPreviewSurfaceHolder = mSVAuthor.getHolder();  // 直接使用SurfaceView的编码方式
		DisplayMetrics dm= new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		Log.i(mLogTag,"手机屏幕分辩率为："+dm.widthPixels+" X "+dm.heightPixels+" "+dm.density+" "+dm.densityDpi+" "+dm.scaledDensity+" "+dm.xdpi+" "+dm.ydpi);

		mNoAuthorView = (ImageView) this.findViewById(R.id.confroom_noauthorview);
		mNoVideoPic = (ImageView) this.findViewById(R.id.confroom_noplayerview);
		mNoVideoPic.setFocusableInTouchMode(true);
		linearLayout_left = (LinearLayout) findViewById(R.id.linearLayout_left);

		// mUserView is null on a fresh instance, so the user list and its update task are set up
		// once per creation.
		if(mUserView == null) {
			openUserList();
			// The thread is started only when it is not alive, so a second onCreate does not call
			// start on a thread that is already running.
			if (!userListViewUpdataTask.isAlive() ) {
				userListViewUpdataTask.start();
	        }
	        
	        // Restarting through cancelTask then startTask gives a running task a clean start
	        // instead of leaving its state as it was.
	        if (!userListViewUpdataTask.getTaskIsRun()) {
	        	// 启动
	        	userListViewUpdataTask.startTask();
	        } else {
	            // 如果当前任务已经运行，则先停止运行，再启动
	        	userListViewUpdataTask.cancelTask();// 先停止
	        	userListViewUpdataTask.startTask();// 再运行
	        }
	        // notify must be called while holding the monitor it signals, or it throws
	        // IllegalMonitorStateException. It wakes at most one waiting thread, and the signal is
	        // lost if no thread is waiting at that moment.
	        synchronized(userListViewUpdataTaskLock) {
	        	userListViewUpdataTaskLock.notify();
	        }
		}

		linearLayout_right = (RelativeLayout) findViewById(R.id.linearLayout_right);

		videoArea=(LinearLayout)findViewById(R.id.videoarea);
		videoArea.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				if (V2Application.mLeftColumnIsFloat) {
					// The column is hidden only while it is visible. Checking the placeholder
					// radio clears the three tab radios so none of them stays selected.
					if(linearLayout_left.getVisibility() != View.GONE )
					{
					linearLayout_left.startAnimation(getHindAnimation());
					mUsers.setChecked(false);
					mDocument.setChecked(false);
					mChat.setChecked(false);
					mzhanwei.setChecked(true);
					}
					// This is reset even when the column was already hidden.
					mFloadChange = false;
				}
			}
			
		});
		listener = new RadioButtonOnclickListener();


		BT_speak = (Button)findViewById(R.id.radio_voice);
		BT_speak.setOnClickListener(listener);

		mUsers = (RadioButton) findViewById(R.id.radio_userlist);
		mUsers.setChecked(true);
		mUsers.setOnClickListener(listener);

		mDocument = (RadioButton) findViewById(R.id.radio_document);
		mDocument.setOnClickListener(listener);

		mChat = (RadioButton) findViewById(R.id.radio_chat);
		mChat.setOnClickListener(listener);
		
		mzhanwei = (RadioButton) findViewById(R.id.wzl_zhanwei);

		/* 初始化摄像头的显示方向 */
		if (Build.VERSION.SDK_INT > 7) {
			WindowManager wm = this.getWindowManager();
			int lRotation = wm.getDefaultDisplay().getRotation();
			switch (lRotation) {
			case Surface.ROTATION_0:
				/* 正常显示即可 */
				VideoPlayer.DisplayRotation = 0;
				VideoRecorder.DisplayRotation = 0;
				break;
			case Surface.ROTATION_90:
				VideoPlayer.DisplayRotation = 90;
				VideoRecorder.DisplayRotation = 90;
				break;
			case Surface.ROTATION_180:
				VideoPlayer.DisplayRotation = 180;
				VideoRecorder.DisplayRotation = 180;
				break;
			case Surface.ROTATION_270:
				VideoPlayer.DisplayRotation = 270;
				VideoRecorder.DisplayRotation = 270;
				break;
			default:
				break;
			}
		}

		/*------------- 初始化会议室代码----------- */
		mConfRoom = new ConfAV();
		mConfRoom.Init(this,"ilbc");

		btnSwitchCamera = (ImageButton) findViewById(R.id.btnswitchcamera);
		btnSwitchCamera.setOnClickListener(listener);
		// With fewer than two cameras there is nothing to switch to. INVISIBLE keeps the button's
		// space in the layout, where GONE would not.
		if (mConfRoom.CameraNum() < 2) {
			btnSwitchCamera.setVisibility(View.INVISIBLE);
		}
		SharedPreferences mSettingPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Resolution by saved flag: 0 gives 176x144, 1 gives 320x240, 2 gives 352x288 and 3 gives
		// 640x480. Any other value keeps the 320x240 set just below.
		lastCheckFlag = mSettingPreferences.getInt("lastCheckFlag", 1);
		int lResWidth = 320;
		int lResHeight = 240;
		switch (lastCheckFlag) {
		case 0: {
			lResWidth = 176;
			lResHeight = 144;
		}
			break;
		case 1: {
			lResWidth = 320;
			lResHeight = 240;
		}
			break;
		case 2: {
			lResWidth = 352;
			lResHeight = 288;
		}
			break;
		case 3: {
			lResWidth = 640;
			lResHeight = 480;
		}
			break;
		default:
			break;
		}

		// Bit rate by saved flag: 0 gives 128000, 1 gives 256000, 2 gives 384000 and 3 gives
		// 512000. A missing preference means flag 1, so 256000, but an unknown stored value falls
		// back to 128000.
		lastCheckCodeRateFlag = mSettingPreferences.getInt(
				"lastCheckCodeRateFlag", 1);
		int lVBitRate = 128000;
		switch (lastCheckCodeRateFlag) {
		case 0: {
			lVBitRate = 128000;
		}
			break;
		case 1: {
			lVBitRate = 256000;
		}
			break;
		case 2: {
			lVBitRate = 384000;
		}
			break;
		case 3: {
			lVBitRate = 512000;
		}
			break;
		default:
			break;
		}

		// The stored value goes straight to SetVRecordFPS with no range check; the default is 5.
		lastFpsFlag = mSettingPreferences.getInt("lastFpsFlag", 5);
		mConfRoom.SetVRecordSize(lResWidth, lResHeight);
		mConfRoom.SetVRecordBitRate(lVBitRate);
		mConfRoom.SetVRecordFPS(lastFpsFlag);

		// 初始化数据
		mConfActivity = this;
		mbConfExited = false;
		mApplication = (V2Application) this.getApplication();

		mBCReceiver = new MyBroadCastReceiver();
		IntentFilter filter = new IntentFilter("v2message");
		// Every receiver registered here must be unregistered with the same object before the
		// activity goes away.
		this.registerReceiver(mBCReceiver, filter);
		
        mHeadsetBC = new HeadSetPlugListenner();
		IntentFilter filterhs = new IntentFilter();  
	    filterhs.addAction(android.content.Intent.ACTION_HEADSET_PLUG);  
	    registerReceiver(mHeadsetBC, filterhs);
		
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// This view is inflated once per onCreate and stored in a static field; popupSettingWindow
		// reuses it and replaces its listeners every time it opens.
		mSettingView = layoutInflater.inflate(R.layout.bar_setting_more_more, null,true);
		mChairImage = (ImageView) mSettingView.findViewById(R.id.img_imchair);
		mVideoSyncImg = (ImageView) mSettingView.findViewById(R.id.img_videosync);
		mIAmChair = (TextView) mSettingView.findViewById(R.id.textview_imchair);
		mVideoSync = (TextView) mSettingView.findViewById(R.id.textview_videosync);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.bar_room_topright, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.bar_meeting_more:
			// A tap while the popup is already showing does nothing, so no second window is
			// stacked on the first.
			if ((mSettingPopWindow != null) && mSettingPopWindow.isShowing()) {
				break;
			}
			popupSettingWindow();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	RadioButtonOnclickListener listener;
	private BroadcastReceiver mHeadsetBC = null;

	private Button BT_speak;
	RadioButton mUsers;
	RadioButton mDocument;
	RadioButton mChat;
	RadioButton mzhanwei;
	private PopupWindow mSettingPopWindow = null;

	static View mSettingView = null;
	ImageView mChairImage;
	ImageView mVideoSyncImg;
	TextView mIAmChair;
	TextView mVideoSync;

	/** popup more selected choice menu **/
	private void popupSettingWindow() {
		RadioButton commonRadio = (RadioButton) mSettingView.findViewById(R.id.bar_setting_common_use);
		RadioButton mediaRadio = (RadioButton) mSettingView.findViewById(R.id.bar_setting_media);
		RadioButton chairRadio = (RadioButton) mSettingView.findViewById(R.id.bar_setting_chair);

		layout01 = (LinearLayout) mSettingView.findViewById(R.id.linearLayout_01);
		layout02 = (LinearLayout) mSettingView.findViewById(R.id.linearLayout_02);
		layout03 = (LinearLayout) mSettingView.findViewById(R.id.linearLayout_03);
		layout04 = (LinearLayout) mSettingView.findViewById(R.id.linearLayout_04);

		layout05 = (LinearLayout) mSettingView.findViewById(R.id.linearLayout_05);
		layout06 = (LinearLayout) mSettingView.findViewById(R.id.linearLayout_06);

		layout07 = (LinearLayout) mSettingView.findViewById(R.id.linearLayout_07);
		layout08 = (LinearLayout) mSettingView.findViewById(R.id.linearLayout_08);

		// Chair and video-sync labels are refreshed every time the popup opens, so they show the
		// current state.
		if (mApplication.IsChair()) {
			mChairImage.setImageResource(R.drawable.bar_setting_chair_yes);
			mIAmChair.setText(R.string.i_am_chair);
		} else {
			mChairImage.setImageResource(R.drawable.bar_setting_chair_not);
			mIAmChair.setText(R.string.become_chair);
		}

		if (V2Application.mVideoSync) {
			mVideoSyncImg.setImageResource(R.drawable.bar_setting_video_sync_on);
			mVideoSync.setText(R.string.stop_sync_video);
		} else {
			mVideoSyncImg.setImageResource(R.drawable.bar_setting_video_sync_off);
			mVideoSync.setText(R.string.sync_video);
		}

		layout01.setOnClickListener(listener);
		layout02.setOnClickListener(listener);
		layout03.setOnClickListener(listener);
		layout04.setOnClickListener(listener);
		layout05.setOnClickListener(listener);
		layout06.setOnClickListener(listener);
		layout07.setOnClickListener(listener);
		layout08.setOnClickListener(listener);

		// Each tab shows only its own rows: common shows 01 to 04, media shows 05 and 06, and
		// chair shows 07 and 08. Unchecked events are ignored because the newly checked radio sets
		// all eight rows.
		commonRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true) {
					layout01.setVisibility(View.VISIBLE);
					layout02.setVisibility(View.VISIBLE);
					layout03.setVisibility(View.VISIBLE);
					layout04.setVisibility(View.VISIBLE);

					layout05.setVisibility(View.GONE);
					layout06.setVisibility(View.GONE);

					layout07.setVisibility(View.GONE);
					layout08.setVisibility(View.GONE);
				}

			}
		});

		mediaRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true) {
					layout01.setVisibility(View.GONE);
					layout02.setVisibility(View.GONE);
					layout03.setVisibility(View.GONE);
					layout04.setVisibility(View.GONE);

					layout05.setVisibility(View.VISIBLE);
					layout06.setVisibility(View.VISIBLE);

					layout07.setVisibility(View.GONE);
					layout08.setVisibility(View.GONE);
				}
			}
		});
		chairRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true) {
					layout01.setVisibility(View.GONE);
					layout02.setVisibility(View.GONE);
					layout03.setVisibility(View.GONE);
					layout04.setVisibility(View.GONE);

					layout05.setVisibility(View.GONE);
					layout06.setVisibility(View.GONE);

					layout07.setVisibility(View.VISIBLE);
					layout08.setVisibility(View.VISIBLE);
				}
			}
		});

		// A non-null background, here fully transparent, lets the popup be dismissed by a touch
		// outside it.
		ColorDrawable dw = new ColorDrawable(0x00);

		// The last argument makes the popup non-focusable, so taps outside it still reach the
		// activity.
		mSettingPopWindow = new PopupWindow(mSettingView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
		mSettingPopWindow.setBackgroundDrawable(dw);
		// once focusable set true , the dismiss action will not be triggered
		// until you use back key
		mSettingPopWindow.setOutsideTouchable(true);
		mSettingPopWindow.setAnimationStyle(R.style.barPopupAnimation);
		mSettingPopWindow.showAsDropDown(findViewById(R.id.bar_meeting_more));
		mSettingPopWindow.update();
	}

	@SuppressLint("CutPasteId")
	private void SetPortraitView() {
		setContentView(R.layout.mainmeetingroom);

		local_video_frame = this.findViewById(R.id.local_video_frame);
		local_video_frame.setOnTouchListener (new TouchMoveListener(this)); 
		
		mSVAuthor = (SurfaceView) findViewById(R.id.author);
		// Older Android versions need push-buffer surfaces for camera preview; from API 11 the
		// type is set automatically and this call has no effect.
		mSVAuthor.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSVAuthor.getHolder().setFormat(PixelFormat.TRANSPARENT);
		// This draws the local preview above the player SurfaceView in the same window.
		mSVAuthor.setZOrderMediaOverlay(true);
		mSVPlayer = (SurfaceView) findViewById(R.id.player);
		mSVPlayer.getHolder().addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// 保持本地预览浮在主窗口之上
				mSVAuthor.setZOrderMediaOverlay(true);
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
		});
		
		remoteVideoLayout = (RemotVidoeFrameLayout) findViewById(R.id.absoluteLayout);
		remoteVideoLayout.setVideoLayoutMode(0);
		
		// This fills all four slots of mPlayerViewInfos, matching its fixed size of 4. Every
		// slot's surface reports to the shared mCallback.
		for (int i = 0; i < 4; i++) {
			mPlayerViewInfos[i] = new PlayerViewInfo();
			mPlayerViewInfos[i].playerView = (FrameLayout)(this.getLayoutInflater()).inflate(R.layout.remote_video_block, null);
			SurfaceView sv = (SurfaceView) mPlayerViewInfos[i].playerView.findViewById(R.id.player_view);
			sv.getHolder().addCallback(mCallback);
			mPlayerViewInfos[i].userName = (TextView) mPlayerViewInfos[i].playerView.findViewById(R.id.user_name);

		}
		
	}

	// Holds one remote video slot: its inflated view, the name label, and which MMID is using it.
	public class PlayerViewInfo{
		/** SurfaceView布局 */
		public FrameLayout playerView = null;
		/** 使用人的名称控件 */
		public TextView userName = null;
		
		/** 当前窗口的使用状态，可以进行同步 */
		public boolean isUsing = false;//窗口是否正在使用
		/** 当前窗口的使用ID */
		public String usedMMID = null;//当前窗口使用的MMID
		
		/** 同步锁定：进行isUsing与与usedMMID两个变量的修改时调用lock以进行同步 */
		public Lock lock = new ReentrantLock();
		
		/** 新的SurfaceView已经被创建 */
		public boolean surfaceViewCreated = false;
	}

	class HeadSetPlugListenner extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// ACTION_HEADSET_PLUG carries "state" as 0 for unplugged and 1 for plugged. The
			// default of 2 matches neither branch, so any other value leaves audio routing
			// unchanged.
			if( intent.hasExtra("state")){
				if(intent.getIntExtra("state", 2) == 0){
					/*  状态0，HeadSet为空 */
					mConfRoom.SetRoutingMode(1);  // 扬声器
					mConfRoom.SetAecmMode(4);
					
				} else if(intent.getIntExtra("state", 2) == 1){
					/*  状态1，HeadSet有数据插入 */
					mConfRoom.SetRoutingMode(0);  // 耳机
					mConfRoom.SetAecmMode(1);
				}
			}
		}

	}
	Task userListViewUpdataTask = new Task();
	Object userListViewUpdataTaskLock = new Object();

}
