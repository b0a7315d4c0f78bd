/*
 * Runs the conference room screen. A left column switches between the attendee list, the shared
 * document list and chat, beside a video area with a local camera preview and up to four remote
 * video slots, plus menus for settings, invites, file transfer and chair actions. Conference
 * events arrive as "v2message" broadcasts, which MyBroadCastReceiver dispatches on the main
 * thread, and user actions go out as message objects queued with mApplication.EnqueueMsg. A worker
 * Task rebuilds attendee rows and a file download worker fetches files; both report back through
 * the handler. Media follows a fixed order: onCreate builds the ConfAV engine,
 * Msg_ConfEnterComplete starts it through StartConf, onPause pauses it, Msg_ConfResume restarts
 * it, and OperExitConf followed by Msg_ConfExitComplete closes the room.
 */
package lantanor;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View.OnClickListener;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.v2.phone.ConferenceList;
import com.v2.phone.R;
import com.v2.webservice.ChatMsgBean;
import com.v2.webservice.MySeekBar;
import com.v2.webservice.MyUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import util.CommonDialog;
import util.MyDate;

import v2av.ConfAV;
import v2av.IRTStatusListener;
import v2av.VideoPlayer;
import v2av.VideoRecorder;

import v2conf.ConfUser;
import v2conf.DeviceInfo;
import v2conf.FileDownloadThread;
import v2conf.FileTransInfo;
import v2conf.V2Application;
import v2conf.message.Messages;
import v2conf.message.MsgApplyChair;
import v2conf.message.MsgCallingName;
import v2conf.message.MsgChatMessage;
import v2conf.message.MsgCloseVideo;
import v2conf.message.MsgConfChair;
import v2conf.message.MsgConfExit;
import v2conf.message.MsgConfKick;
import v2conf.message.MsgConfLeave;
import v2conf.message.MsgConfSendVideo;
import v2conf.message.MsgConfSync;
import v2conf.message.MsgConfSyncList;
import v2conf.message.MsgCreateAudioUdp;
import v2conf.message.MsgCreateTransport;
import v2conf.message.MsgDeviceRemove;
import v2conf.message.MsgFileDownloadPath;
import v2conf.message.MsgFileTransMessage;
import v2conf.message.MsgKickOut;
import v2conf.message.MsgOpenVideo;
import v2conf.message.MsgRaisingHand;
import v2conf.message.MsgSharedDocEnd;
import v2conf.message.MsgTransferFile;
import v2conf.message.MsgUpdateUserList;
import v2conf.message.MsgUploadFileComplete;
import v2conf.message.MsgVideoClose;
import v2conf.message.MsgVideoStatus;
import v2conf.message.MsgVoiceAccept;
import v2conf.message.MsgVoiceApply;
import v2conf.message.MsgVoiceMute;
import v2conf.message.MsgVoiceMuteAll;
import v2conf.message.MsgVoiceRefuse;
import v2conf.message.MsgVoiceStop;
import v2conf.message.MsgWannaEnter;
import v2conf.message.MsgWbCtrl;
import v2conf.shareddoc.SharedDoc;
import v2conf.shareddoc.SharedDocManager;

/**
 * Conference room screen: user list, chat panel, shared document list and
 * remote video handling.
 * @Description：会议房间界面
 */
@SuppressLint({ "ResourceAsColor", "NewApi" })
public class ConfRoomActivity extends Activity{
	private static String			mLogTag			= "ConfRoomActivity";
	// 调整码率的选择列表
	private RadioButton[]			radioButtonsCodeRates;
	
	public static WindowManager.LayoutParams params = new WindowManager.LayoutParams();
	public static int TOOL_BAR_HIGH = 0;
	
	// Created the first time the document tab is pressed and null until then. noDocDisplay,
	// DisplayDoc and the Msg_SharedDocLabel case all treat null, or a window that is not showing,
	// as nothing to draw.
	public SharedDocContentWindow	mSharedWin		= null;
	// Read from MyUtils.getConfInfo in onCreate. It goes into the SMS invite text and the WX
	// invite link; the info dialog shows V2Application.mServerIP instead.
	private String				mServerIp;

	
	// Pin icons of the three left panels. Each is looked up the first time its panel opens, and
	// its click handler is attached only then, so null means the panel has not been shown yet.
	ImageView imageViewUser;
	ImageView imageViewShareDoc;
	ImageView imageViewChat;
	//用户列表切换按钮
	RadioButton mUsers ;
	RadioButton mDocument;
	//聊天切换按钮
	RadioButton mChat;
	RadioButton mzhanwei;
	TextView mIAmChair;	
	TextView mMeetingTopic;
	ImageView mChairImage;
	
	/*-----------------初始化相关数据-----------------*/
    // Static reference to the activity; the camera switch toast uses it as its context.
	public static ConfRoomActivity	mConfActivity;
	// Preference keys. BVOLUME holds the call volume chosen inside the room and ISSILENCE its mute
	// flag. SVOLUME holds the call volume found on entry, so that onStop can put the device back
	// as it was.
	private static final String			BVOLUME			= "broadcase_volume";
	
	private static final String			ISSILENCE		= "is_silence";
	
	private static final String			SVOLUME			= "system_broadcase_volume";
	
	// Set once OperExitConf has paused media and freed the remote slots. onPause and OperExitConf
	// test it, so media is not paused a second time after the exit has started.
	private boolean						mbConfExited;
	
	LinearLayout							mLayoutLogoTop;
	RelativeLayout							mLayoutAV;
	// One click handler shared by the bottom tabs, the settings popup rows, the chat send button,
	// the camera switch and the user popup menu; RadioButtonOnclickListener branches on the view
	// id.
	RadioButtonOnclickListener listener;
	LinearLayout no_docmode_layout;
	LinearLayout docmode_layout;
	private PopupWindow mPopupMenu;
	// Rows of the settings popup, looked up again on every popupSettingWindow call. Rows 01 to 04
	// form the common group, 05 and 06 the media group and 07 and 08 the chair group.
	LinearLayout layout01;
	LinearLayout layout02;
	LinearLayout layout03;
	LinearLayout layout04;
	LinearLayout layout05;
	LinearLayout layout06;
	LinearLayout layout07;
	LinearLayout layout08;
	LinearLayout layout_sms;
	LinearLayout layout_wechat;
	LinearLayout layout09;
	ImageView previous;
	ImageView next;
	ImageView doc_img;
	// 视频AV相关界面labels
RelativeLayout linearLayout_right;
// Clicking the video area hides a floating left column; a pinned column is left as it is.
public LinearLayout videoArea;
ViewGroup remoteVidoe1;
ViewGroup remoteVidoe2;
ViewGroup remoteVidoe3;
	/** 本地视频采集的LayOut */
static View local_video_frame;
ViewGroup remoteVidoe4;
// Static, and inflated only once in onCreate, so every popupSettingWindow call finds the same
// chair and sync views that the receiver updates.
static View mSettingView;
LinearLayout linearLayout_top;
LinearLayout linearLayout_bottom;
LinearLayout linearLayout_left;
SurfaceView surface1;
SurfaceView surface2;
SurfaceView surface3;
SurfaceView surface4;

	// 参会人列表刷新后清零
	int a;

	// Runs on the main thread and takes work from threads that must not touch views. Code 0 comes
	// from the download worker, 1 from the one-second conference timer, 2 and 3 show and hide the
	// loading spinner around a Task rebuild, 4 re-filters the list and 5 binds the rebuilt rows.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

				
			case 0: {
				// msg.obj must be the String jid of a finished download. Every download entry with
				// that jid is set to 3 (done), or with arg1 1 (failed) back to 0, and each match
				// shows its own toast.
				String Jid = (String) msg.obj;
				for (FileUploadAndDownload fileUpAndDown : mFileUpAndDownList) {
					if (fileUpAndDown.isDownload) {
						if (fileUpAndDown.mJid.equals(Jid)) {
							fileUpAndDown.downloadStatic = msg.arg1 == 0 ? 3 : 0;
							Toast.makeText(ConfRoomActivity.this, msg.arg1 == 0 ? R.string.download_complete : R.string.trans_file_failed, Toast.LENGTH_LONG).show();
						}
					}
				}
				// The adapter is only notified while the transfer dialog is open. Otherwise the
				// changed status appears when showFileTransportDialog binds the adapter again.
				if (fileTransportDialog != null&& fileTransportDialog.isShowing()
						&& (fileDownAdapter != null)) {
					fileDownAdapter.notifyDataSetChanged();
				}
				break;
			}
			// Timer tick from the TimerTask that StartConf schedules. Ticks count only while
			// mFloadChange is set, so the count starts at a tab press. On the fifth tick, about
			// five seconds later, a floating column that is still visible slides out, the checked
			// state moves to the hidden placeholder button mzhanwei, and both the counter and the
			// flag reset.
			case 1:
				if(mFloadChange){
					   timeFlag = timeFlag +1;
					   Log.i(mLogTag, "计时器  秒 = " + timeFlag);
					   if(timeFlag == 5){
						   if(V2Application.mLeftColumnIsFloat){
							   if(linearLayout_left.getVisibility() != View.GONE ){
								   linearLayout_left.startAnimation(getHindAnimation());
									mUsers.setChecked(false);
									mDocument.setChecked(false);
									mChat.setChecked(false);
									mzhanwei.setChecked(true);
							 }
							 Log.i(mLogTag, "计时器 5 秒  窗口隐藏 ");
							 }
						   timeFlag = 0;
						   mFloadChange = false;
					   }
					   
				   }
				break;
			case 2:
				mLoadingUser.setVisibility(View.VISIBLE);
				break;
			case 3:
				mLoadingUser.setVisibility(View.GONE);
				break;
			// There is no break here, so after UpdateUserList swaps in the filtered rows, control
			// runs on into case 5 as well.
			case 4 : UpdateUserList();
			// Posted by Task after it has replaced mAllUsersListData. The first time it arrives,
			// the adapter is created on that list and attached to the ListView; after that the
			// existing adapter is only notified.
			case 5:
			    // 更新参会人状态
				if(adapter==null){
					adapter = new MyListAdapter( mAllUsersListData);
		            mListView.setAdapter(adapter);
		            adapter.notifyDataSetChanged();
				}else {
			   adapter.notifyDataSetChanged();
				}
			    a = 0;
				break;
				
			default:
				break;
			}
		}
	};

	// Runs only when the system rebuilds the activity from saved state after killing it. The room
	// is not restored; the new instance closes itself right after onCreate and onStart.
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.i(mLogTag, "此Activity被系统回收");
		ConfRoomActivity.this.finish();
	}

	/** 本地视频采集的SurfaceView */
	private SurfaceView mSVAuthor = null;
	/**
	 * 主窗口的SurfaceView
	 */
	// 视频窗口
	private SurfaceView mSVPlayer = null;
	/**
	 * 主窗口中的视频的SurfaceView 的回调函数
	 */
	public SVPlayerCallback mCallback = new SVPlayerCallback();
	// Placeholder image over the main player. UpdateRemoteVideoBackground shows it when no remote
	// video is up and hides it again when one opens.
	public ImageView mNoVideoPic = null;
	// Shown over the local preview until StartConf hides it and makes mSVAuthor visible.
	private ImageView mNoAuthorView = null;

	
	
	
	// One remote video slot: an inflated block, the label with the owner's name, whether the slot
	// is taken, and the device MMID it plays. SVPlayerCallback takes the lock while it flips
	// surfaceViewCreated; the receiver sets isUsing and usedMMID on the main thread.
	public class PlayerViewInfo {
		/** SurfaceView布局 */
		public FrameLayout playerView= null;
		/** 使用人的名称控件 */
		public TextView userName= null;
		/** 当前窗口的使用状态，可以进行同步 */
		public boolean isUsing= false;
		/** 当前窗口的使用ID */
		public String usedMMID= null;
		/** 同步锁定：进行isUsing与与usedMMID两个变量的修改时调用lock以进行同步 */
		public Lock lock= new ReentrantLock();
		/** 新的SurfaceView已经被创建 */
		public boolean surfaceViewCreated= false;
	}
	// 视频控件
	// Four fixed player slots, so at most four remote videos are shown at once; OperExitConf stops
	// every slot marked isUsing and resets it.
	public PlayerViewInfo[] mPlayerViewInfos = new PlayerViewInfo[4];

	
	/** 主窗口的视频播放LayOut */
	public  RemotVidoeFrameLayout remoteVideoLayout= null;

	// Media engine. It is created and initialised in onCreate, released and set to null at the end
	// of onDestroy, after the receivers are unregistered; the Msg_ConfVideoStatus case checks it
	// for null before use.
	public ConfAV		mConfRoom			= null;
	// Set by PauseConf when the microphone was recording. StartConf or the Msg_ConfResume case
	// then restarts recording and clears the flag, so the microphone comes back exactly when it
	// was on before the pause.
	private boolean		mbNeedReopenAudioRecord	= false;	// 标记是否需要重新打开音频采集
	// 发言申请状态
	private boolean		mbLastVoiceState	= false;
	
	// 调整码率的选择列表
	private Map<Integer, RadioButton> mapResolutions = null;
	// Keys 0 to 3 map to the button at the same index. showVideoSettingDialog rebuilds both maps
	// each time it opens, and its save handler reads the checked entry from them.
	private Map<Integer, RadioButton> mapCodeRates = null;
	// Index of the checked quality button; 1, the second button, by default.
	private int lastCheckFlag = 1;// 记录上次选中的质量按钮，默认是第一。
	// Index 0 to 3 standing for 128000, 256000, 384000 and 512000 bit/s, as onCreate maps it;
	// saved in onDestroy and restored on the next onCreate.
	private int lastCheckCodeRateFlag = 1;// 记录上次选中的码率状态
	// The frame rate itself (5, 10 or 15), handed to SetVRecordFPS.
	// Starts at 5, while restore default sets 10.
	private int lastFpsFlag = 5;// 记录上次选中的帧率按钮，fps索引第5个

	// Hidden in onCreate when the engine reports fewer than two cameras, so switching is offered
	// only when there is another camera.
	private ImageButton btnSwitchCamera = null;
	
	// Created once in StartConf, which checks for null first, so reentering does not add a second
	// timer. OperExitConf and onDestroy cancel and purge it and set both references back to null.
	private Timer		mConfTimer			= null;
	private TimerTask	mConfTimerTask		= null;
	
	// 全局工具
	private MyUtils		mUtils				= MyUtils.GetUtils();
	
	// Set by StartConf once the server has confirmed entry. onResume uses it to tell the first
	// showing from a return: on a return it posts Msg_ConfResume a second later instead of
	// greeting.
	private boolean		mbAlreadyEnter		= false;

	// True from onResume, or from the Msg_ConfResume case, until onPause. The Msg_ConfVideoStatus
	// case starts my camera only while it is set.
	private boolean		mbWindowFront		= false;

	// Makes OperExitConf run only once. onDestroy, the exit dialog, a kick and a server leave can
	// all call it, and every call after the first returns at once.
	private boolean		mPerExited			= false;

	// Keeps the Msg_ConfExitComplete case to a single run, since it finishes the activity and may
	// end the process.
	private boolean		mbExitConfComplete	= false;

	private ListView mListView = null;
	private PopupWindow resolutionPopupWindow = null;
	
	// One-based number of the page shown in the document window, because DisplayDoc stores pageNum
	// + 1; 0 when no document is open. The document list adapter compares it with childPosition +
	// 1 to pick the highlighted page row.
	public int mCurrentPageNum;
	
	TextView mVideoSync;
	ImageView mVideoSyncImg;
	
	
	/** 请求码，即会议ID */
	private String					mConfid;					// 会议ID

	// Jid of the document shown now and the one shown before it. UpdateShareDocList expands and
	// selects the current group only when these differ, then makes them equal, so later refreshes
	// do not keep jumping back to it.
	public String					mstrLastFileJid;
	public String					mstrCurrentFileJid;
	private RadioButton[] radioButtons;

	private String mAttendnum;
	
	// From MyUtils.getConfInfo. The info dialog shows the times, and the WX invite packs all of
	// them, slash-separated, into its link.
	private String					mBeginTime, mEndTime, mConfPasswd;
	
	// User behind the last row clicked or long-pressed. The send-file path of showFileChooserPop
	// reads its name as the receiver.
	private ConfUser mCurUser;
	// Row map of that user, or null when the row was one's own. The popup menu actions read its
	// name and mmid, and send compares its name under a chat ban.
	private Map<String, Object> mCurUserState;
	
	private Dialog audioSettingDialog;
	private Dialog videoSettingDialog;
	private V2Application mApplication = null;

	// Registered for "v2message" in onCreate and unregistered in onDestroy.
	private BroadcastReceiver		mBCReceiver;


	private BroadcastReceiver mHeadsetBC = null;
	private PopupWindow mSettingPopWindow = null;
	
	// Spinner of the user panel, shown by handler code 2 and hidden by code 3.
	private ProgressBar		mLoadingUser;
	
	// Current listing of the file chooser, directories first and then files, as getDirs returns
	// it.
	private List<File>		fileList;
	private FileChooserAdapter fileSaveAdapter;
	private PopupWindow fileSaveWindow;

	private ImageButton	mBtnSend;
	private EditText	mSearchUser;
	private ImageView	mClean;
	
	private String	mUserName;
	private String	mTopic;
	View mShareDocView;
	View mChatView;
	View mUserView;

	// Speak button. Its icon shows idle, applying or speaking, set by DoVoice when pressed and by
	// UpdateVoiceState when the server answers.
	private Button BT_speak;
	private Button button_save;
	// 文件夹路径
	private TextView folder_path_textview;
	private ExpandableListView mShareDocListView;

	private EditText chat_edit;
	private ListView chat_list;
	// Built once by showFileTransportDialog and reused; the handler and the receiver refresh its
	// adapter only while it is showing.
	private Dialog fileTransportDialog;
	// A new dialog is created on every OpenExitDialog call; closeAllDialog and the
	// Msg_ConfExitComplete case dismiss it.
	CommonDialog exitDialog;


	// Created and registered in onCreate; the WX button of the invite dialog sends its request
	// through it.
	private IWXAPI api;
	CommonDialog mRaisingHandDialog;
	// Name taken from the latest voice request. The allow and refuse buttons look the user up by
	// this name only when pressed, so a newer request arriving first replaces it.
	private String mVoiceApplyUserName = null;
	private String                   mWBCtrlApplyUserName = null;//白板控制申请人姓名
	// Call volume chosen in the room, in STREAM_VOICE_CALL steps. onStart loads it from BVOLUME,
	// or takes the current volume when nothing is saved; the audio dialog and onStop cap it at the
	// stream maximum before using or saving it.
	private int currentBroadcaseVolume = 0;
	
	// Download worker that drains fileDownList, or null when none runs. The worker sets it back to
	// null under fileDownListLock when it finds nothing left to fetch.
	private Thread fileDownThead = null;//文件下载线程
	// Set in onDestroy. The worker checks it only before taking the next entry, so a download
	// already in progress still runs to its end.
	private volatile boolean fileDownStop = false;
	// Guarded by fileDownListLock; both the receiver and the download worker touch it.
	//待下载文件路径列表
	private List<MsgFileDownloadPath> fileDownList = new ArrayList<MsgFileDownloadPath>();
	private Object fileDownListLock = new Object();
	

	//聊
	// 聊天窗口使用的adapter
	private ChatMsgViewAdapter mChatAdapter;

	// Mute flag of the call stream, saved under ISSILENCE in onStop and applied in onStart.
	private boolean isSilence;
	
	boolean flag = false;
	boolean changID = false;
	// Created by the first handler code 5. UpdateUserList and the search box do nothing while it
	// is still null.
	private MyListAdapter adapter = null;

    private String mRemoteDevID = null; // 当前选定用户的deviceID
	
	// Chat history behind mChatAdapter. Messages that arrive while the chat panel is closed are
	// only appended here, without notifying the adapter.
	private List<ChatMsgBean>		mDataArrays			= new ArrayList<ChatMsgBean>();

	// MEETING_CHAT is 0 and USER_CHAT is 1; the start value 2 matches neither. Each path that
	// opens the chat panel, the chat tab or the send-message popup item, sets it.
	private int chatFlag = 2;//聊天类型
	// Name of the private chat peer, taken from the long-pressed row. send appends it to my locate
	// after a slash to form the message target.
	private String mChatToWho = "";//点对点聊天时的DEVID
	// Input hint for private chat, "talk to <name> ..."; cleared when the chat tab switches back
	// to public chat.
	private String mChatToText = "";
	private String contentMsg = "";
	private String mSearchText = "";
	// Name of the chair after the chair wrote to me privately during a chat ban. send lets a
	// non-chair reply only to that name. PauseConf clears it, and so does Msg_ConfChair when
	// someone else becomes chair.
	private String mChatFrom = "";
	
	// Replaced as a whole by Task on its worker thread with a fresh list from updateListData2;
	// UserList clears it when the panel is built.
	private List<Map<String, Object>> mAllUsersListData = new ArrayList<Map<String,Object>>();
	
	/* 界面布局模式： 用户列表、文档、聊天 */
	/**
	 * 三个布局的模式：参会人员、文档、聊天
	 */
	enum LayoutMode {
		/* 用户列表 */
		/* 文档 */
		/* 聊天 */
		USERLIST_LAYOUT, DOC_LAYOUT, CHAT_LAYOUT
	}
	// Which panel fills the left column. The tab handlers branch on it, and the receiver uses it,
	// for example to decide whether an incoming chat is shown at once or flagged on the tab with a
	// sound.
	LayoutMode layoutMode = LayoutMode.USERLIST_LAYOUT;
	
   
    // Null on a device without Bluetooth; ChangeAudioMode checks for that before querying the
    // headset profile.
    BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();
    
    // Row of the file transfer dialog. Offered downloads come from Msg_FileTransMessage. Finished
    // uploads are added by Msg_UploadFileComplete with isDownload false and the local nickname as
    // sender.
    public class FileUploadAndDownload {
    	public boolean	isDownload = true;
    	public String mFromUser = null;
    	public String mDesc = null;
    	public int mSize = 0;
    	public String mJid = null;
    	public String mConfID = null;
    	public String mFilePath = null;
    	public String mType = null;
    	public int	downloadStatic = 0;//0等待下载   1 下载中  2暂停下载  3下载完成
    }
    
    CommonDialog confinfoDialog;
    CommonDialog inviteDialog;
    CommonDialog becomeChairDialog; 
    CommonDialog mCallingNameDialog; // 立即点名提醒
    CommonDialog mCallingNameResult; // 立即点名结果
    
    // Backing list of fileDownAdapter; Msg_FileTransClear empties it.
    private List<FileUploadAndDownload> mFileUpAndDownList = new ArrayList<ConfRoomActivity.FileUploadAndDownload>();
    private FileDownAdapter fileDownAdapter = null;//下载的适配器

    // Arms the five-second auto-hide of a floating column. Tab presses and unpinning set it; the
    // fifth timer tick or a click on the video area clears it.
    public boolean mFloadChange = false;
    
	// Seconds counted by timer ticks while mFloadChange is set; reset to 0 at five.
	private int timeFlag = 0;
	
	// Scratch fields that MyListAdapter.getView overwrites for each row it draws; their values
	// only mean something inside one getView call.
	Map<String, Object> rowData = null;
	
	String isdevice = null;
	String color = null;
	String strDevID = null;
	String userType = null;
	String strStyle = null;
	List<String> openList = null;
	
	// One worker thread for the activity. It is started the first time it is needed, woken through
	// userListViewUpdataTaskLock, and interrupted in onDestroy; callers start it only while
	// isAlive is false.
	Task userListViewUpdataTask = new Task();
	// Lock the user list update task waits on between runs
	Object userListViewUpdataTaskLock = new Object();
	
	// Records that a file transfer ban was lifted because this user became chair. The next
	// Msg_ConfChair restores the ban, and lifts it again if this user is still chair.
	private boolean mUpLoadFileFlag = false;

	
	// Parent rows, one per document, and their page rows, kept aligned by index.
	// getShareDocListData clears and refills both lists in place, so ShareDocListAdapter keeps
	// reading the same objects.
	List<Map<String, Object>> shareDocListParentData = null;
	List<List<Map<String, Object>>> shareDocListallChildData = null;
	ShareDocListAdapter madapter = null;

	// Builds the views first, since mSVAuthor is used right after the action bar setup. It then
	// reads the conference details, fills the user panel and starts its worker, sets display
	// rotation, creates the ConfAV engine and applies the stored capture settings, and registers
	// the message and headset receivers.
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		SetPortraitView();

		ActionBar actionBar = this.getActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bar));
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle(R.string.title_bar_text);
		
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		// Conference details come as a string map; mRoomId becomes mConfid and mPasswd becomes
		// mConfPasswd.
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
		// The recorder previews straight into this SurfaceView's holder, so SetPortraitView has to
		// have run before this line.
		VideoRecorder.VideoPreviewSurfaceHolder = mSVAuthor.getHolder();  // 直接使用SurfaceView的编码方式
		DisplayMetrics dm= new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		Log.i(mLogTag,"手机屏幕分辩率为："+dm.widthPixels+" X "+dm.heightPixels+" "+dm.density+" "+dm.densityDpi+" "+dm.scaledDensity+" "+dm.xdpi+" "+dm.ydpi);

		mNoAuthorView = (ImageView) this.findViewById(R.id.confroom_noauthorview);
		mNoVideoPic = (ImageView) this.findViewById(R.id.confroom_noplayerview);
		mNoVideoPic.setFocusableInTouchMode(true);
		linearLayout_left = (LinearLayout) findViewById(R.id.linearLayout_left);

		// mUserView is always null at this point in a new instance, so the user panel is built
		// here. The worker is started, or its running rebuild restarted, and then woken through
		// the lock so it fills the list.
		if(mUserView == null) {
			openUserList();
			if (!userListViewUpdataTask.isAlive() ) {
				userListViewUpdataTask.start();
	        }
	        
	        if (!userListViewUpdataTask.getTaskIsRun()) {
	        	// 启动
	        	userListViewUpdataTask.startTask();
	        } else {
	            // 如果当前任务已经运行，则先停止运行，再启动
	        	userListViewUpdataTask.cancelTask();// 先停止
	        	userListViewUpdataTask.startTask();// 再运行
	        }
	        synchronized(userListViewUpdataTaskLock) {
	        	userListViewUpdataTaskLock.notify();
	        }
		}

		linearLayout_right = (RelativeLayout) findViewById(R.id.linearLayout_right);

		videoArea=(LinearLayout)findViewById(R.id.videoarea);
		videoArea.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if (V2Application.mLeftColumnIsFloat) {
					if(linearLayout_left.getVisibility() != View.GONE )
					{
					linearLayout_left.startAnimation(getHindAnimation());
					mUsers.setChecked(false);
					mDocument.setChecked(false);
					mChat.setChecked(false);
					mzhanwei.setChecked(true);
					}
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
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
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
		// Switching is pointless with one camera, so the button is hidden but still takes its
		// layout space.
		if (mConfRoom.CameraNum() < 2) {
			btnSwitchCamera.setVisibility(View.INVISIBLE);
		}
		SharedPreferences mSettingPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Saved quality index picks the capture size: 0 gives 176x144, 1 gives 320x240, 2 gives
		// 352x288 and 3 gives 640x480. Any other value keeps 320x240.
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

		// Saved bit-rate index: 0 gives 128000, 1 gives 256000, 2 gives 384000 and 3 gives 512000
		// bit/s; any other value keeps 128000. With nothing saved the index is 1, so 256000 is
		// used.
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

		lastFpsFlag = mSettingPreferences.getInt("lastFpsFlag", 5);
		// Size, bit rate and frame rate are set before StartConf calls VideoRecordInit; the
		// settings dialog and switchCamera keep the same order of set, then init, then start.
		mConfRoom.SetVRecordSize(lResWidth, lResHeight);
		mConfRoom.SetVRecordBitRate(lVBitRate);
		mConfRoom.SetVRecordFPS(lastFpsFlag);

		// 初始化数据
		mConfActivity = this;
		mbConfExited = false;
		mApplication = (V2Application) this.getApplication();

		mBCReceiver = new MyBroadCastReceiver();
		// Each broadcast carries a Messages value under "MsgType" and, for most types, a message
		// object under "MSG". onResume also sends one of these to this receiver.
		IntentFilter filter = new IntentFilter("v2message");
		this.registerReceiver(mBCReceiver, filter);
		
        // The headset plug broadcast is sticky, so the receiver fires once right after
        // registering, with the current state; mConfRoom already exists by then.
        mHeadsetBC = new HeadSetPlugListenner();
		IntentFilter filterhs = new IntentFilter();  
	    filterhs.addAction(android.content.Intent.ACTION_HEADSET_PLUG);  
	    registerReceiver(mHeadsetBC, filterhs);
		
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Inflated once here; popupSettingWindow wraps the same view in a new popup each time.
		mSettingView = layoutInflater.inflate(R.layout.bar_setting_more_more, null,true);
		mChairImage = (ImageView) mSettingView.findViewById(R.id.img_imchair);
		mVideoSyncImg = (ImageView) mSettingView.findViewById(R.id.img_videosync);
		mIAmChair = (TextView) mSettingView.findViewById(R.id.textview_imchair);
		mVideoSync = (TextView) mSettingView.findViewById(R.id.textview_videosync);

		// The invite dialog's WX button sends its request through this api object.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.bar_room_topright, menu);
		return true;
	}

	// A second press while the settings popup is showing does nothing, but the item is still
	// reported as handled.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.bar_meeting_more:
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

	/** popup more selected choice menu **/
	private void popupSettingWindow() {
		// Each call wraps the same mSettingView in a new PopupWindow. It first refreshes the chair
		// and video sync rows, then wires three tab radios that each show one row group and hide
		// the other two.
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

		// A background drawable, even a transparent one, is what lets touches outside the popup
		// dismiss it.
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);

		mSettingPopWindow = new PopupWindow(mSettingView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
		mSettingPopWindow.setBackgroundDrawable(dw);
		// once focusable set true , the dismiss action will not be triggered
		// until you use back key
		mSettingPopWindow.setOutsideTouchable(true);
		mSettingPopWindow.setAnimationStyle(R.style.barPopupAnimation);
		mSettingPopWindow.showAsDropDown(findViewById(R.id.bar_meeting_more));
		mSettingPopWindow.update();
	}

	// Inflates the room layout and prepares the video surfaces: a draggable local preview frame,
	// the preview SurfaceView layered above the media, the main player, and four remote video
	// blocks that share mCallback. The blocks are inflated without a parent and are added to
	// remoteVideoLayout only when a video is assigned to them.
	@SuppressLint("CutPasteId")
	private void SetPortraitView() {
		setContentView(R.layout.mainmeetingroom);

		local_video_frame = this.findViewById(R.id.local_video_frame);
		local_video_frame.setOnTouchListener (new TouchMoveListener(this)); 
		
		mSVAuthor = (SurfaceView) findViewById(R.id.author);
		mSVAuthor.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// A transparent format and the media overlay order keep the local preview visible on top
		// of the player surfaces.
		mSVAuthor.getHolder().setFormat(PixelFormat.TRANSPARENT);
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
		// Mode 0 is the plain video layout. The document tab switches it to 2, and leaving
		// document mode sets 0 again.
		remoteVideoLayout.setVideoLayoutMode(0);
		
		// Exactly four slots, matching mPlayerViewInfos. Each slot's SurfaceView reports to
		// mCallback, which finds its slot by comparing holders.
		for (int i = 0; i < 4; i++) {
			mPlayerViewInfos[i] = new PlayerViewInfo();
			mPlayerViewInfos[i].playerView = (FrameLayout)(this.getLayoutInflater()).inflate(R.layout.remote_video_block, null);
			SurfaceView sv = (SurfaceView) mPlayerViewInfos[i].playerView.findViewById(R.id.player_view);
			sv.getHolder().addCallback(mCallback);
			mPlayerViewInfos[i].userName = (TextView) mPlayerViewInfos[i].playerView.findViewById(R.id.user_name);

		}
		
	}

	// State 0, unplugged, sends audio to the speaker (route 1) with AECM mode 4; state 1, plugged,
	// sends it to the headset (route 0) with AECM mode 1. Any other state, including the default
	// 2, changes nothing.
	class HeadSetPlugListenner extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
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

	// 将秒数格式化为 [天数] 时:分:秒
	private static String getFormatDate(String fileSize){

		// Null or blank text gives "00:00:00". Otherwise the text is read as seconds: 3725 gives
		// "01:02:05", and 90061 gives one day, 1 h, 1 min and 1 s, printed as "1 day(s) 01:01:01".
		// Text that is not a number throws NumberFormatException.
		if (fileSize == null || "".equals(fileSize.trim())){
			return "00:00:00";
		}
		
		long times = Long.parseLong(fileSize);

		long day = times / (24 * 3600);

		long hour = times % (24 * 3600) / 3600;

		long minute = times % 3600 / 60;

		long second = times % 60 / 1;


		if (day == 0){
			return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second);
		}else{
			return String.format(Locale.getDefault(), "%d day(s) %02d:%02d:%02d", day, hour, minute, second);
		}
	}
	// Applies the room's call volume. The first time, with no BVOLUME saved, the current level is
	// kept unchanged; after that, mute sets 0 and otherwise the saved level is set.
	@Override
	protected void onStart() {
		super.onStart();
		AudioManager audiom = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		int systemVolume = audiom.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		isSilence = sharedPreferences.getBoolean(ISSILENCE, false);
		currentBroadcaseVolume = sharedPreferences.getInt(BVOLUME, -1);
		if (currentBroadcaseVolume == -1)
		{
			currentBroadcaseVolume = audiom.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		}
		else if (isSilence)
		{
			audiom.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 0, 0);
		}
		else
		{
			audiom.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currentBroadcaseVolume, 0);
		}
		Editor editor = sharedPreferences.edit();
		// This stores the call volume as it was before the change above, and onStop restores it from
		// this key.
		editor.putInt(SVOLUME, systemVolume);
		editor.commit();
	}
	// The first showing only marks the window as front and greets, because Msg_ConfEnterComplete
	// starts the media later. On a return, a thread waits one second and then broadcasts
	// Msg_ConfResume, whose case restarts media and sets mbWindowFront.
	@Override
	public void onResume()
	{
		super.onResume();
		Log.i(mLogTag, "---- onResume() ----");
		
		if(mbAlreadyEnter)
		{
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						sleep(1000);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					Intent intent = new Intent("v2message");
					intent.putExtra("MsgType", Messages.Msg_ConfResume);
					sendBroadcast(intent);
				}
			}.start();
		}
		else
		{
			mbWindowFront = true;
			Toast.makeText(mConfActivity, getString(R.string.confroom_welcome), Toast.LENGTH_SHORT).show();
		}		
	}
	
	
	// PauseConf stops capture and playback, and the remote blocks are taken out of the layout; the
	// Msg_ConfResume case adds back those of busy slots. Both steps are skipped once the
	// conference has exited.
	@Override
	public void onPause()
	{
		mbWindowFront = false;
		Log.i(mLogTag, "---- onPause() ----");
		
		if (!mbConfExited)
		{
			PauseConf();
			remoteVideoLayout.removeAllViews();	
		}
		super.onPause();
	}
	
	
	// Saves the mute flag and the room volume, capped at the stream maximum, so a stored 9 on a
	// stream with 7 steps is saved as 7. Then it puts back the system volume that onStart stored.
	@Override
	protected void onStop()
	{
		Log.i(mLogTag, "---- onStop() ----");
		AudioManager audiom = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(ISSILENCE, isSilence);
		if (currentBroadcaseVolume > audiom.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL))
		{
			currentBroadcaseVolume = audiom.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		}
		editor.putInt(BVOLUME, currentBroadcaseVolume);
		editor.commit();
		int sVolume = sharedPreferences.getInt(SVOLUME, -1);
		if (sVolume != -1)
		{
			audiom.setStreamVolume(AudioManager.STREAM_VOICE_CALL, sVolume, 0);
		}
		super.onStop();
	}
	
	
	// The order matters. Settings are saved, dialogs closed and the download worker told to stop
	// before OperExitConf, which still uses mConfRoom. The receivers are unregistered before
	// mConfRoom is released and set to null, so no later broadcast reaches a null engine.
	@Override
	public void onDestroy()
	{
		Log.i(mLogTag, "---- onDestroy() ----");
		// An interrupt ends the worker at its next wait, even if it is in the middle of a rebuild,
		// because wait throws as soon as the interrupt flag is set.
		if (userListViewUpdataTask!=null) {
			if (userListViewUpdataTask.isAlive()) 
				userListViewUpdataTask.interrupt();
		}
		
      SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = sharedPreferences.edit();
		editor.putInt("lastCheckFlag", lastCheckFlag);
		editor.putInt("lastCheckCodeRateFlag", lastCheckCodeRateFlag);
		editor.putInt("lastFpsFlag", lastFpsFlag);
		editor.commit();
		closeAllDialog();
		fileDownStop = true;
		OperExitConf();		
		unregisterReceiver(mBCReceiver);

		unregisterReceiver(mHeadsetBC);
		if (mConfTimerTask != null)
		{
			mConfTimerTask.cancel();
			mConfTimerTask = null;
		}
		if (mConfTimer != null)
		{
			mConfTimer.cancel();
			mConfTimer.purge();
			mConfTimer = null;
		}
		mConfRoom.Uninit();

		mConfRoom = null;
		
		super.onDestroy();
	}
	
	private void closeAllDialog(){
		
		if (mPopupMenu != null && mPopupMenu.isShowing())
		{
			mPopupMenu.dismiss();
		}	
		if (resolutionPopupWindow != null && resolutionPopupWindow.isShowing())
		{
			resolutionPopupWindow.dismiss();
		}
		if (mSettingPopWindow != null && mSettingPopWindow.isShowing())
		{
			mSettingPopWindow.dismiss();
		}	
		if (exitDialog != null && exitDialog.isShowing())
		{
			exitDialog.dismiss();
		}	
		if (confinfoDialog != null && confinfoDialog.isShowing())
		{
			confinfoDialog.dismiss();
		}		
		if (inviteDialog != null && inviteDialog.isShowing())
		{
			inviteDialog.dismiss();
		}	
		if (becomeChairDialog != null && becomeChairDialog.isShowing())
		{
			becomeChairDialog.dismiss();
		}
		if (mRaisingHandDialog != null && mRaisingHandDialog.isShowing())
		{
			mRaisingHandDialog.dismiss();
		}
		if (mCallingNameDialog != null && mCallingNameDialog.isShowing())
		{
			mCallingNameDialog.dismiss();
		}
		if (mCallingNameResult != null && mCallingNameResult.isShowing())
		{
			mCallingNameResult.dismiss();
		}		
		if (videoSettingDialog != null && videoSettingDialog.isShowing())
		{
			videoSettingDialog.dismiss();
		}
		if (audioSettingDialog != null && audioSettingDialog.isShowing())
		{
			audioSettingDialog.dismiss();
		}
		if (fileTransportDialog != null && fileTransportDialog.isShowing())
		{
			fileTransportDialog.dismiss();
		}
		if (fileSaveWindow != null && fileSaveWindow.isShowing())
		{
			fileSaveWindow.dismiss();
		   }	
	}

	// Builds attendee rows from the application's user vector. Each user gets one row with name,
	// pinyin sort key, mmid, voice (1 or null), login type, chair flag, color and whiteboard role.
	// The default device adds deviceid and devicestyle to that row, and each other device becomes
	// a row of its own. The rows are sorted by pinyin; a null vector gives an empty list. Task
	// calls this on its worker thread.
	public List<Map<String, Object>> updateListData2(){
    	List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
    	Vector<ConfUser> users = V2Application.GetApplication().GetUsers();
    	if (users != null)
		{
			for (int i = 0; i < users.size(); i++)
			{
				ConfUser tmpUser = users.elementAt(i);
				Map<String, Object> itemUser = new HashMap<String, Object>();
				itemUser.put("name", tmpUser.GetName());
				itemUser.put("pinyin", Chinese2String.getV2Pinyin(tmpUser.GetName()));
				itemUser.put("mmid", tmpUser.GetMMID());				
				itemUser.put("voice", tmpUser.IsAudioCap() ? 1 : null);
				itemUser.put("master","true");
				itemUser.put("usertype", tmpUser.getmLoginDevice());
				if (tmpUser.IsChairMan())
				{					
					itemUser.put("chairman", "true");
				}
				itemUser.put("color",tmpUser.getmColor());
				itemUser.put("wbctrltype",tmpUser.GetWbCtrlType());
				
				Vector<DeviceInfo> devices = tmpUser.Devices();
				// A user with no devices keeps a row without deviceid, which the adapter draws
				// with the disabled camera icon.
				if (devices.size()==0) {//如果设备都没有
					listData.add(itemUser);
				}else{
					listData.add(itemUser);//自己在前
				for (int j = 0; j < devices.size(); j++) {
					DeviceInfo device = devices.elementAt(j);					
					if (device.mDeviceDefault.equals("true")) {
						itemUser.put("devicestyle", device.mDeviceStyle);
						itemUser.put("deviceid", device.mMMID);						
					} else{//非默认设备单独成行,名称为 用户名_设备名
						// Extra device rows are named user_caption, have no voice icon and carry
						// isdevice "1", which the click handlers and the adapter check.
						Map<String, Object> itemDevice = new HashMap<String, Object>();
						itemDevice.put("name",tmpUser.GetName()+"_"+device.mDeviceCaption);
						itemDevice.put("pinyin", Chinese2String.getV2Pinyin(tmpUser.GetName()+"_"+device.mDeviceCaption));
						itemDevice.put("mmid", tmpUser.GetMMID());	
						itemDevice.put("voice",null);
						itemDevice.put("deviceid", device.mMMID);//设备MMID						
						itemDevice.put("devicestyle", device.mDeviceStyle);//设备风格标示	
						itemDevice.put("isdevice","1");//是否显示成设备列
						listData.add(itemDevice);
					}
				}
			  }
			}
			return MyUtils.Sort(listData,"pinyin");

		}
		return listData;

    }
		
	// Re-filters the rows through mUtils.updateListData with the trimmed search text, or "" for
	// all users, and swaps the result into the adapter. Before the first handler code 5 has
	// created the adapter it does nothing.
	private void UpdateUserList()
	{
		if (adapter == null){
			return;
		}else{
			if (mSearchUser != null && !"".equals(mSearchUser.getText().toString().trim())){
			    adapter.notifyDataSetChanged(mUtils.updateListData(mSearchUser.getText().toString().trim()));			 
			}else{
		        adapter.notifyDataSetChanged(mUtils.updateListData(""));
			}
		}
	}

	
//根据耳机/蓝牙连接状态设置音频模式和路由
	private void ChangeAudioMode(boolean forced, boolean isPlaying)
	{
		// With forced set, the audio mode is set first: in-communication while playing, normal
		// otherwise. Any wired or Bluetooth output selects route 0 with AECM 1; none selects the
		// speaker, route 1, with AECM 4. A connected Bluetooth headset profile overrides this at
		// the end with normal mode, route 0 and SCO on.
		AudioManager audioman = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (forced)
		{		
			if (isPlaying)
				audioman.setMode(AudioManager.MODE_IN_COMMUNICATION);
			else
				audioman.setMode(AudioManager.MODE_NORMAL);
		}

		// SCO is stopped first, so afterwards it is on only when A2DP is active during playback or
		// a headset profile is connected.
		audioman.stopBluetoothSco();

		boolean isPlugOn = false;
		if (audioman.isWiredHeadsetOn() || audioman.isBluetoothA2dpOn()|| audioman.isBluetoothScoOn()){
			isPlugOn = true;
		}

		if (audioman.isBluetoothA2dpOn())
		{
			Log.i(mLogTag, "------蓝牙设备------");
			if (isPlaying)
			{
				audioman.startBluetoothSco();
				audioman.setBluetoothScoOn(true);
			}
			else
			{
				audioman.stopBluetoothSco();
				audioman.setBluetoothScoOn(false);
			}
		}

		if (isPlugOn)
		{
			mConfRoom.SetRoutingMode(0);
			mConfRoom.SetAecmMode(1);
		}
		else
		{
			mConfRoom.SetRoutingMode(1);
			mConfRoom.SetAecmMode(4);	
		}
		
		if (blueadapter != null && BluetoothAdapter.STATE_CONNECTED == blueadapter.getProfileConnectionState(BluetoothProfile.HEADSET)) {  
			audioman.setMode(AudioManager.MODE_NORMAL);
			mConfRoom.SetRoutingMode(0);
			mConfRoom.SetAecmMode(1);	

			audioman.startBluetoothSco();
			audioman.setBluetoothScoOn(true);
	
		}
	}
	
	// Maps server voice states to a toast and the speak icon. A stop and both refusals set
	// mbLastVoiceState to false, an accept sets it to true, and the two mute-all notices change
	// only the toast.
	private void UpdateVoiceState(ConfConstants type)
	{
		// 按 ConfConstants 分支
		switch (type)
		{
			case Const_VoiceStop:
				Toast.makeText(mConfActivity, getString(R.string.meeting_speak_stop), Toast.LENGTH_SHORT).show();
			BT_speak.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_voice, 0, 0, 0);
				mbLastVoiceState = false;
				break;
			case Const_VoiceAccept:
				Toast.makeText(mConfActivity, getString(R.string.meeting_speak_allow), Toast.LENGTH_SHORT).show();
			BT_speak.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_voice_ing, 0, 0, 0);
				mbLastVoiceState = true;
				break;
			case Const_VoiceRefuse_10:
				Toast.makeText(mConfActivity, getString(R.string.meeting_speak_stop), Toast.LENGTH_SHORT).show();
			BT_speak.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_voice, 0, 0, 0);
				mbLastVoiceState = false;
				break;
			case Const_VoiceRefuse_0:
				Toast.makeText(mConfActivity, getString(R.string.meeting_speak_refuse), Toast.LENGTH_SHORT).show();
			BT_speak.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_voice, 0, 0, 0);
				mbLastVoiceState = false;
				break;
			case Const_VoiceMuteStatus:
				Toast.makeText(mConfActivity, getString(R.string.meeting_speak_refuse_all), Toast.LENGTH_SHORT).show();
				break;
			case Const_VoiceAutoStatus:
				Toast.makeText(mConfActivity, getString(R.string.meeting_speak_canle), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
		}
	}
	
	// Hidden video shows the placeholder and removes touch handling from the main player.
	// Otherwise the placeholder is hidden and a VideoTouchListener for the engine's player is
	// attached.
	private void UpdateRemoteVideoBackground(boolean isHidden)
	{
		if (isHidden)
		{
			mNoVideoPic.setVisibility(View.VISIBLE);
			mSVPlayer.setOnTouchListener(null);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSVAuthor.getLayoutParams();
			
			mSVAuthor.setLayoutParams(layoutParams);
		}
		else
		{
			mNoVideoPic.setVisibility(View.INVISIBLE);
			mSVPlayer.setOnTouchListener(new VideoTouchListener(mConfRoom.getVideoPlayer()));
		}
	}
	
	
	private void CheckRaisingHandStatus()
	{
		// The dialog is shown while the application reports a raised hand and dismissed when that
		// state is gone.
		if (mApplication.IsRaisingHand())
		{
			popupRaisingHandWindow();
		}
		else
		{
			if (mRaisingHandDialog != null && mRaisingHandDialog.isShowing())
			{
				mRaisingHandDialog.dismiss();
			}
		}
	}
	
	// Agree queues MsgRaisingHand addressed to the chair by name; with no chair the dialog just
	// closes. Disagree only closes it.
	@SuppressLint("CutPasteId")
	private void popupRaisingHandWindow()
	{
		mRaisingHandDialog = new CommonDialog(this, R.layout.dialog_exit, R.style.customDialog);
		mRaisingHandDialog.show();
		TextView titleText = (TextView) mRaisingHandDialog.findViewById(R.id.titleText);
		TextView msgText = (TextView) mRaisingHandDialog.findViewById(R.id.message);
		titleText.setText(getString(R.string.hands_up));
		msgText.setText(getString(R.string.handraising_title));
		Button cancelbut = (Button) mRaisingHandDialog.findViewById(R.id.cancelbut);
		cancelbut.setText(getString(R.string.handraising_disagree));
		Button okbut = (Button) mRaisingHandDialog.findViewById(R.id.okbut);
		okbut.setText(getString(R.string.handraising_agree));
		cancelbut.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mRaisingHandDialog.dismiss();
			}			
		});
		
		okbut.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ConfUser chairUser = mApplication.GetChairUser();
				if (chairUser != null)
				{
					MsgRaisingHand msg = new MsgRaisingHand();
					msg.mConfid = mApplication.mConfId;
					msg.mTo = chairUser.GetName();
					mApplication.EnqueueMsg(msg);
				}
				mRaisingHandDialog.dismiss();
			}			
		});
	}
	
	private void CheckCallingNameStatus()
	{
		// The calling-name flag is cleared as soon as it is read, so each call by the chair shows
		// the prompt once.
		if (mApplication.isCallingName())
		{		
			mApplication.setCallingName(false);
			popupCallingNameWindow();
		}
		else
		{
			if (mCallingNameDialog != null && mCallingNameDialog.isShowing())
			{
				mCallingNameDialog.dismiss();
			}
		}
	}
    @SuppressLint("CutPasteId")
    private void popupCallingNameWindow()
    {
	// Only the confirm button is visible. It queues MsgCallingName to the chair, if there is one,
	// as the check-in and closes the dialog.
	mCallingNameDialog = new CommonDialog(this, R.layout.dialog_exit, R.style.customDialog);
	mCallingNameDialog.show();
	TextView titleText = (TextView) mCallingNameDialog.findViewById(R.id.titleText);
	TextView msgText = (TextView) mCallingNameDialog.findViewById(R.id.message);
	titleText.setText( getString(R.string.callingname));
	msgText.setText( getString(R.string.callingname_content));

	Button cancelbut = (Button) mCallingNameDialog.findViewById(R.id.cancelbut);
	cancelbut.setVisibility(View.GONE);

	Button okbut = (Button) mCallingNameDialog.findViewById(R.id.okbut);
	okbut.setText( getString(R.string.callingname_registration));

	cancelbut.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		mCallingNameDialog.dismiss();
	    }
	});

	okbut.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		ConfUser chairUser = mApplication.GetChairUser();
		if (null != chairUser)
		{
		    MsgCallingName msg = new MsgCallingName();
		    msg.mConfid = mApplication.mConfId;
		    msg.mTo=chairUser.GetName();
		    mApplication.EnqueueMsg(msg);
		}
		mCallingNameDialog.dismiss();
	    }
	});
    }
    private void CheckCallingNameResultStatus(int mTotal,int mRegistered,int mAttend_not_register,int mNotAttend)
    {
	// The result flag is cleared as soon as it is read, so each result is shown once; otherwise
	// any open result dialog is closed.
	if (mApplication.isCallingNameResult()){
	    mApplication.setCallingNameResult(false);
	    popupCallingNameResultWindow(mTotal,mRegistered,mAttend_not_register,mNotAttend);
	}else {
	    if (null != mCallingNameResult && mCallingNameResult.isShowing())
	    {
		mCallingNameResult.dismiss();
	    }
	}
    }
    
    
    // Attendance is shown as registered plus attended-but-unregistered, so 5 and 2 give 7; the
    // total and the not-attended count are shown as received. Any result dialog still open is
    // replaced.
    @SuppressLint("CutPasteId")
    private void popupCallingNameResultWindow(int mTotal,int mRegistered,int mAttend_not_register,int mNotAttend)
    {
	if (null != mCallingNameResult && mCallingNameResult.isShowing())
	{
	    mCallingNameResult.dismiss();
	}
	mCallingNameResult = new CommonDialog(this, R.layout.callingname_result, R.style.customDialog);
	mCallingNameResult.show();

	TextView titleText = (TextView) mCallingNameResult.findViewById(R.id.dialog_title);
	titleText.setText( getString(R.string.callingname_result));
	
	TextView due_num = (TextView) mCallingNameResult.findViewById(R.id.due_num);
	due_num.setText(String.valueOf(mTotal));
	
	TextView actual_num = (TextView) mCallingNameResult.findViewById(R.id.actual_num);
	actual_num.setText((String.valueOf(mRegistered + mAttend_not_register)));
	
	TextView registered_num = (TextView) mCallingNameResult.findViewById(R.id.registered_num);
	registered_num.setText(String.valueOf(mRegistered));
	
	TextView attend_not_register_num = (TextView) mCallingNameResult.findViewById(R.id.attend_not_register_num);
	attend_not_register_num.setText(String.valueOf(mAttend_not_register));
	
	TextView not_attend_num = (TextView) mCallingNameResult.findViewById(R.id.not_attend_num);
	not_attend_num.setText(String.valueOf(mNotAttend));
    }
    //没有打开文档
    public void noDocDisplay()
    {
	// Acts only while the document window is showing. It clears the current and previous jid,
	// resets the page to 0, blanks the window and refreshes the list so that no page stays
	// highlighted.
	if (mSharedWin == null)
	{
	    return;
	}
	if ( !mSharedWin.IsShow())
	{
	    return;
	}
	
	mstrCurrentFileJid = null;
	mstrLastFileJid = null;
	mCurrentPageNum = 0;
	mSharedWin.DisplayBmp(null, null, 0, 0);
	
	UpdateShareDocList();
    }
  //显示文档的指定页
    public void DisplayDoc(String strFileJid, int pageNum)
    {
	// pageNum is zero-based: page 0 is displayed and mCurrentPageNum becomes 1. A whiteboard share
	// is always shown as page 0 of 1. An unknown jid leaves the window and all state unchanged.
	if (mSharedWin == null)
	{
	    return;
	}
	if ( !mSharedWin.IsShow())
	{
	    return;
	} 
//	1文档标识（fileJid） 2页码（0起）
	SharedDoc doc = mApplication.mSharedManager.FindDocByJid(strFileJid);
	if (doc != null )
	{
	    mstrLastFileJid = mstrCurrentFileJid;
	    mstrCurrentFileJid = strFileJid;
	    mCurrentPageNum = (pageNum +1);
	    
	    if (doc.mSharedFileName.equals("wbSharing"))
	    {
		mSharedWin.DisplayBmp(getFileNameFromPath(doc.mSharedFileName), "wbSharing", 0, 1);
	    }
	    else
	    {
		
		mSharedWin.DisplayBmp(getFileNameFromPath(doc.mSharedFileName), doc.GetDocPageName(pageNum), pageNum, doc.mFilePageSum);
	    }
	    
	    UpdateShareDocList();
	}
    }
    //通过文件路径取得当前文件名
    public String getFileNameFromPath(String strPathFileName)
    {
	// Returns the part after the last '/', or after the last backslash when there is no slash, so
	// "docs/a.pdf" gives "a.pdf". The marker "wbSharing" comes back unchanged, and a name with
	// neither separator gives null.
	String strResult = null;
	
	if (strPathFileName.equals("wbSharing"))
	{
	    return strPathFileName;
	}
	
	int nIndex = strPathFileName.lastIndexOf("/");
	if (nIndex == (-1))
	{
	    nIndex = strPathFileName.lastIndexOf("\\");
	    if (nIndex == (-1))
	    {
		return null;
	    }
	}
	
	strResult = strPathFileName.substring(nIndex+1);
	
	return strResult;
    }
    //界面关闭后的操作 
    private void OperExitConf()
    {
	// Tears down the local side once and asks the server to let this user out; the room itself
	// closes when Msg_ConfExitComplete arrives. Media and remote slots are stopped only if that
	// has not happened yet. The chair jid is always cleared and MsgConfExit queued.
	if (!mPerExited) 
	{
	    mPerExited=true;
	}else 
	{
	    return;
	}
	if (!mbConfExited)
	{
	    PauseConf();
	    List<String> tempList = mApplication.GetRemoteVideoMMIDList();
	    // This is the application's own list, so clearing it empties the remote video list for
	    // every reader of it, not just a local copy.
	    tempList.clear();
	    for (int i = 0; i < mPlayerViewInfos.length; ++i)
	    {
		if (mPlayerViewInfos[i].isUsing) {
		    mConfRoom.StopVideoPlayerM(mPlayerViewInfos[i].usedMMID);
		    mPlayerViewInfos[i].isUsing = false;
		    mPlayerViewInfos[i].usedMMID = null;
		}
	    }
	    
	    if (null != mConfTimerTask)
	    {
		mConfTimerTask.cancel();
		mConfTimerTask = null;
	    }
	    
	    if (null != mConfTimer)
	    {
		mConfTimer.cancel();
		mConfTimer.purge();
		mConfTimer = null;
	    }
	    mbAlreadyEnter = false;
	    mbConfExited=true;
	}
	ConfUser.SetChairManJid(null);
	mApplication.mWantExit = true; 

	mApplication.setTransferFileForbid(false);
	mApplication.EnqueueMsg(new MsgConfExit());
    
    }
    //开启会议
    private void StartConf()
    {
	try
	{
	    mConfRoom.UpdateMMID();
	    mConfRoom.SetBitRateListener(new IRTStatusListener());
	    if (mApplication.IsAnyoneSpeaking())
	    { 
		Log.e(mLogTag,"----如果有人发言就启动----");
		mConfRoom.StartAudioPlayer();
		ChangeAudioMode(false, true);
	    }
	    
	    mSVPlayer.setOnTouchListener(new VideoTouchListener(mConfRoom.getVideoPlayer()));
	    
	    String latestMMID = mApplication.GetLatestApplyVideoMMID();
	    if (null != latestMMID && !latestMMID.equals(""))
	    {
		 // Passing the same id to both sides closes that device's video, if it was requested, and
		 // then requests it again.
		 SwitchRemoteVideo(latestMMID,latestMMID);
	    }

	    mConfRoom.VideoRecordInit();
	    mbAlreadyEnter = true;
	    mNoAuthorView.setVisibility(View.INVISIBLE);
	    mSVAuthor.setVisibility(View.VISIBLE);
	    //打开本地视频采集
	    if (mApplication.IsMyVideoOpened())
	    {
		Log.e("startconf","mConfRoom.StartVideoRecord()");
		    mConfRoom.StartVideoRecord();
	    }
	    if (mbNeedReopenAudioRecord)
	    {
		mbNeedReopenAudioRecord = false;
		ChangeAudioMode(true, true);
		mConfRoom.StartAudioRecord(); 
	    }
	    if (null == mConfTimer)
	    {
		mConfTimer = new Timer(true);
		mConfTimerTask = new TimerTask() {
		    public void run() {
			handler.obtainMessage(1).sendToTarget();
		    }
		};
		mConfTimer.schedule(mConfTimerTask, 0, 1000);
	    } 
	} catch (Exception e1)
	{
	    e1.printStackTrace();
	}
    }
    
    // Remembers an open microphone in mbNeedReopenAudioRecord before stopping it. Then it stops
    // playback and the camera, turns video sync off, clears mChatFrom and drops the bit-rate
    // listener.
    private void PauseConf() {
	if (mConfRoom.IsAudioRecording())
	{
	    mbNeedReopenAudioRecord = true;
	    ChangeAudioMode(true, false);
	    mConfRoom.StopAudioRecord();
	}
	ChangeAudioMode(false, false); 
	mConfRoom.StopAudioPlayer(); 
	V2Application.mVideoSync = false;
	mConfRoom.StopVideoRecord();
	mConfRoom.VideoRecordUninit();
	
	mChatFrom = "";
	mConfRoom.ReleaseBitRateListener();
    }
// 发言 控制提示
    public void DoVoice()
    {
	// The state flips on every press, before any reply arrives; UpdateVoiceState sets it to the server's answer.
	if (!mbLastVoiceState)// 按下发言
	{
	    Toast.makeText(mConfActivity, getString(R.string.meeting_speak_apply), Toast.LENGTH_SHORT).show();
	    BT_speak.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_voice_apply, 0, 0, 0);
	    // A press while idle queues MsgVoiceApply with my locate and shows the applying icon; a
	    // press while applying or speaking queues MsgVoiceStop with my jid.
	    MsgVoiceApply mva = new MsgVoiceApply();
	    mva.mMyLocate = mApplication.GetMyLocate();
	    mApplication.EnqueueMsg(mva);
	    mbLastVoiceState = true;
	}
	else
	{
	    BT_speak.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_voice, 0, 0, 0);
	    MsgVoiceStop mvs = new MsgVoiceStop();
	    mvs.mMyJid =mApplication.GetMyJID();
	    mApplication.EnqueueMsg(mvs);
	    mbLastVoiceState = false;
	}
    }
    //发言控制提示框  允许与拒绝
    public void openVoiceCtrlDialog( String message){ 
	 // Cannot be cancelled, so the chair has to answer. Each button acts only while the
	 // applicant's MMID is still in the pending set: it removes the MMID and queues an accept or a
	 // refusal for the user's jid.
	 new AlertDialog.Builder(this).setTitle(R.string.common_tooltip)
	 .setCancelable(false)
	.setMessage(message).setPositiveButton(R.string.allow,
			new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialoginterface, int i) {
					ConfUser user = mApplication.GetUserByName(mVoiceApplyUserName);
			    		if (null != user)
				    	{
					    if (mApplication.ContainsVoiceApplyID(user.GetMMID()))
					    {
						mApplication.RemoveVoiceApplyID(user.GetMMID());
						MsgVoiceAccept mva = new MsgVoiceAccept();
						mva.mUserJid = user.GetJid();
						mApplication.EnqueueMsg(mva);
					    }
				    dialoginterface.dismiss();
				}
			     }
			}).setNegativeButton(R.string.refuse,
			new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int j) {
					MsgVoiceRefuse mvr = new MsgVoiceRefuse();
					
					ConfUser user = mApplication.GetUserByName(mVoiceApplyUserName);
							if (null != user)
							{
							    if (mApplication.ContainsVoiceApplyID(user.GetMMID()))
							    {
								mApplication.RemoveVoiceApplyID(user.GetMMID());
								mvr.mUserJid = user.GetJid();
								mApplication.EnqueueMsg(mvr);
							    }
							}
					dialog.dismiss();
				}
				}).show();
	} 
    // 文档协作 控制提示
    public void openWBCtrlDialog( String message)
    { 
	 // Answers a whiteboard control request with MsgWbCtrl ACCEPT or REFUSE for the applicant's
	 // jid. Unlike the voice dialog, there is no pending check before sending.
	 new AlertDialog.Builder(this).setTitle(R.string.common_tooltip)
	 .setCancelable(false)
	.setMessage(message).setPositiveButton(R.string.allow,
			new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialoginterface, int i) {
				ConfUser user = mApplication.GetUserByName(mWBCtrlApplyUserName);
				    if (null != user)
				    {
					MsgWbCtrl mwc = new MsgWbCtrl();
					mwc.mPurpose = MsgWbCtrl.Purpose.ACCEPT;
					mwc.mUserJID = user.GetJid();
					mApplication.EnqueueMsg(mwc);
				    }
				    dialoginterface.dismiss();
				}
			}).setNegativeButton(R.string.refuse,
			new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int j) { 
				ConfUser user = mApplication.GetUserByName(mWBCtrlApplyUserName);
							if (null != user)
							{
							    MsgWbCtrl mwc = new MsgWbCtrl();
							    mwc.mPurpose = MsgWbCtrl.Purpose.REFUSE;
							    mwc.mUserJID = user.GetJid();
							    mApplication.EnqueueMsg(mwc);
							}
				    dialog.dismiss();
				}
				}).show();
	}
    // Slides the view left by its own width in 500 ms at constant speed. The left column is set to
    // GONE only when the animation ends, so it stays laid out while it slides.
    public Animation getHindAnimation() {
	TranslateAnimation anim = new TranslateAnimation(
		Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
		-1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
		Animation.RELATIVE_TO_SELF, 0.0f);
	LinearInterpolator li = new LinearInterpolator();
	anim.setInterpolator(li);
	// 设置动画的执行时间
	anim.setDuration(500);
	anim.setAnimationListener(new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		@Override
		public void onAnimationEnd(Animation animation) { 
			linearLayout_left.setVisibility(LinearLayout.GONE);
		}
	});
	return anim;
}
    // The reverse slide, starting one width to the left of its place. The column is made visible
    // when the animation starts, so it is drawn from the first frame.
    public Animation getShowAnimation() {   // 显示动画
	TranslateAnimation anim = new TranslateAnimation(
		Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
		0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
		Animation.RELATIVE_TO_SELF, 0.0f);
	LinearInterpolator li = new LinearInterpolator();
	anim.setInterpolator(li);
	// 设置动画的执行时间
	anim.setDuration(500);
	anim.setAnimationListener(new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			linearLayout_left.setVisibility(View.VISIBLE);
		}
		@Override
		public void onAnimationRepeat(Animation animation) { 
		}
		@Override
		public void onAnimationEnd(Animation animation) { 
			
		}
	});
	return anim;
    }
   // Transaction id for the WX request: the type followed by the current milliseconds, e.g.
   // "appdata" and then the digits; a null type gives just the digits.
   private String buildTransaction(String type) 
   {
	return (type == null) ? String.valueOf(System.currentTimeMillis())
		: type + System.currentTimeMillis();
   }
   // Puts the user panel into the left column, building it on first use. Its pin icon toggles
   // floating: floating uses the translucent background and arms the auto-hide, pinned uses the
   // opaque one. Each toggle calls showLeftColumn to move the main area.
   public void openUserList()
    {
	if (mUserView == null)
	{
	    mUserView = UserList();
	}
	if (imageViewUser == null)
	{
	    imageViewUser = (ImageView) mUserView.findViewById(R.id.change_state_userlist);
	    imageViewUser.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    if (V2Application.mLeftColumnIsFloat)
		    {
			V2Application.mLeftColumnIsFloat = false;
			linearLayout_left.setBackgroundResource(R.drawable.bg_1);
			imageViewUser.setImageResource(R.drawable.pop_yes);
		    }
		    else {
			mFloadChange = true;
			V2Application.mLeftColumnIsFloat = true;
			linearLayout_left.setBackgroundResource(R.drawable.bg_translucence_1);
			imageViewUser.setImageResource(R.drawable.pop_not);
		    }
		    showLeftColumn();
		}
	    });
	}
	linearLayout_left.removeAllViews();
	linearLayout_left.addView(mUserView);
	if (V2Application.mLeftColumnIsFloat)
	{
	    linearLayout_left.setBackgroundResource(R.drawable.bg_translucence_1);
	    imageViewUser.setImageResource(R.drawable.pop_not);
	}
	else {
	    linearLayout_left.setBackgroundResource(R.drawable.bg_1);
	    imageViewUser.setImageResource(R.drawable.pop_yes);
	}
    }

	// Inflates the user panel and wires the search box, the clear icon, long press and tap. Each
	// row is a map from updateListData2, and device rows carry isdevice "1".
	private View UserList()
	{
		mUserView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.meeting_userlist, null);
		
		mAllUsersListData.clear();
		mLoadingUser = (ProgressBar)mUserView.findViewById(R.id.loading_users);
		
		mSearchUser = (EditText)mUserView.findViewById(R.id.search_user);
		mListView = (ListView)mUserView.findViewById(R.id.listview);
		
		mClean = (ImageView)mUserView.findViewById(R.id.search_clear);
		mClean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchUser.setText("");
			}
		});
		
		mSearchUser.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// Every keystroke re-filters through mUtils with the trimmed text in lower case;
				// the clear icon shows only while some text remains.
				mSearchText = s.toString().trim();
				if("".equals(mSearchText))
				{
					mClean.setVisibility(View.GONE);
				}
				else
				{
					mClean.setVisibility(View.VISIBLE);
				}
				
				if(adapter != null)
				{
					// 搜索不区分大小写
					adapter.notifyDataSetChanged(mUtils.updateListData(mSearchText.toLowerCase()));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		mListView.requestFocus();
        // A transparent cache color hint lets the list background show while scrolling.
        mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				
				ListView listView = (ListView) parent;
			    @SuppressWarnings("unchecked")
				Map<String,Object> user = (Map<String, Object>) listView.getItemAtPosition(position);
			    
			    String isdivice = (String)user.get("isdevice");			    
			    // Long press on a person row. One's own row clears mCurUserState and gets no menu;
			    // another user's row is remembered with its name as the private chat target before
			    // the menu opens. Device rows return false, leaving the long press unconsumed.
			    if(isdivice == null || !"1".equals(isdivice))
			    {
			    	if(mApplication.IsMyselfMMID((String)user.get("mmid")))
			    	{
				    	// 是自己
			    		mCurUserState = null;
			    	}
				    else
				    {
				    	mCurUser = mApplication.GetUserByName((String)user.get("name"));
				    	// the row of one who has just left: no menu
				    	if (mCurUser == null)
				    		return true;
						mChatToWho = mCurUser.GetName();	
						
				    	mCurUserState = user;
						// 弹出菜单
						openSimplePopupMenu();
				    }
					return true;
			    }
				// 设备项不处理长按
				return false;
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				ListView listView = (ListView) parent;
				@SuppressWarnings("unchecked")
				Map<String, Object> user = (Map<String, Object>) listView
						.getItemAtPosition(position);

				String isdivice = (String) user.get("isdevice");
				
				// In video sync mode a tap toggles the row's device in the shared sync list, which
				// holds at most 4 entries, and sends the whole list after each change. Removing a
				// device also closes its remote video. One's own device is refused with a toast.
				if( V2Application.mVideoSync )
				{
					// 如果当前是音视频同步状态
					// 那么点击切换该设备是否在同步列表中
					boolean find = false;
					String deviceid = (String) user.get("deviceid");

					if (deviceid != null)
					{
						if (V2Application.mVideoSyncList.contains(deviceid))
						{
							find = true;
							V2Application.mVideoSyncList.remove(deviceid);
						}
						
						if( find )
						{
							CloseRemoteVideo(deviceid);
							MsgConfSyncList mcsl = new MsgConfSyncList();
							mcsl.mNormalMMIDs = V2Application.mVideoSyncList; 
				    		mcsl.mNormalNum = V2Application.mVideoSyncList.size();
				    		mApplication.EnqueueMsg(mcsl);
						}
						else
						{
							if (mApplication.IsMyselfMMID((String) user.get("mmid")))
					    	{
					    		Toast.makeText(ConfRoomActivity.this, getString(R.string.localvideo_isopen), Toast.LENGTH_SHORT).show();
					    	}
							else
							{
								if( V2Application.mVideoSyncList.size() == 4 )
								{
									Toast.makeText(ConfRoomActivity.this, R.string.max_sync_video_4, Toast.LENGTH_SHORT).show();
								}
								else
								{
									V2Application.mVideoSyncList.add( deviceid );
									
									MsgConfSyncList mcsl = new MsgConfSyncList();
									mcsl.mNormalMMIDs = V2Application.mVideoSyncList; 
						    		mcsl.mNormalNum = V2Application.mVideoSyncList.size();
						    		mApplication.EnqueueMsg(mcsl);
								}
							}
						}
					}
				}
				else
				{
					// Outside sync mode a device row toggles its remote video: it is closed if
					// already requested, otherwise requested. While the chair's sync is on, a
					// toast blocks this.
					if (isdivice != null && "1".equals(isdivice))
					{
						// 如果当前是音视频同步状态
						// 那么开启事件失效
					
						if (mApplication.IsVideoSync())
						{
							Toast.makeText(ConfRoomActivity.this, getString(R.string.users_popupmenu_changevideo_sync), Toast.LENGTH_SHORT).show();
						} else
						{
							String deviceid = (String) user.get("deviceid");
		
							if (deviceid != null)
							{
								List<String> tempList = mApplication.GetLatestApplyVideoMMIDList();
								if (tempList.contains(deviceid))
								{
									// 取消申请视频
									CloseRemoteVideo(deviceid);
								}
								else
								{
									// 申请视频
									OpenRemoteVideo(deviceid);
								}
							}
						}
					}
					else
					{
						// A person row does the same with its default device. A row without
						// deviceid passes null to OpenRemoteVideo, which answers with the
						// no-camera toast.
						mCurUser = mApplication.GetUserByName((String) user.get("name"));
						if (mCurUser != null)
						{
							// 如果当前是音视频同步状态
							// 那么开启事件失效
							mCurUserState = user;
							if (mApplication.IsMyselfMMID((String) mCurUserState.get("mmid")))
							{
								Toast.makeText(ConfRoomActivity.this, getString(R.string.localvideo_isopen), Toast.LENGTH_SHORT).show();
								mCurUserState = null;
							} else
							{
								if (mApplication.IsVideoSync())
								{
									Toast.makeText(ConfRoomActivity.this, getString(R.string.users_popupmenu_changevideo_sync), Toast.LENGTH_SHORT).show();
								} else
								{
									List<String> tempLatestApplyVideoMMIDs = mApplication.GetLatestApplyVideoMMIDList();
									String strDevID = (String) mCurUserState.get("deviceid");
									if (strDevID != null && tempLatestApplyVideoMMIDs.contains(strDevID))// 判断此设备是否在之前打开过
									{
										// 取消申请视频
										CloseRemoteVideo(strDevID);
									}
									else
									{
										// 申请视频
										OpenRemoteVideo(strDevID);
									}
								}
							}
						}
					}
				}
			}
		});

		return mUserView;
	}

	// Same steps as openUserList, for the document panel with the bg_2 backgrounds; the panel and
	// its adapter are built on first use.
	private void openShareDocList()
	{
		if(mShareDocView == null)
		{
			mShareDocView = initShareDocList();
		}
		
		if(imageViewShareDoc == null)
		{
			imageViewShareDoc = (ImageView)mShareDocView.findViewById(R.id.change_state_sharedoc_list);
			imageViewShareDoc.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(V2Application.mLeftColumnIsFloat){
						V2Application.mLeftColumnIsFloat = false;
						linearLayout_left.setBackgroundResource(R.drawable.bg_2);
						imageViewShareDoc.setImageResource(R.drawable.pop_yes);
					}
					else{
						mFloadChange = true;
						V2Application.mLeftColumnIsFloat = true;
						linearLayout_left.setBackgroundResource(R.drawable.bg_translucence_2);
						imageViewShareDoc.setImageResource(R.drawable.pop_not);
					}
					
					// 每次打开左侧栏（静/浮动）都要调整左侧栏和主体内容的位置关系
					showLeftColumn();
				}
			});
		}
		
		linearLayout_left.removeAllViews();	
		linearLayout_left.addView(mShareDocView);
		
		if (V2Application.mLeftColumnIsFloat) {
			linearLayout_left.setBackgroundResource(R.drawable.bg_translucence_2);
			imageViewShareDoc.setImageResource(R.drawable.pop_not);
		} else {
			linearLayout_left.setBackgroundResource(R.drawable.bg_2);
			imageViewShareDoc.setImageResource(R.drawable.pop_yes);
		}

	}
	
	
	// Puts the chat panel into the left column, building it and its adapter on first use. On
	// focus, the input hint shows the public prompt in group chat or mChatToText in private chat.
	// Each opening scrolls to the last message.
	@SuppressLint("NewApi")
	public void openChatPopList(){
		if(mChatView == null){
			mChatView = ChatMessageList();
		}
		chat_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText editText = (EditText)v;
				if( chatFlag == MEETING_CHAT )
				{
					editText.setHint(R.string.chat_input_text);	
				}
				else
				{
					editText.setHint(mChatToText);
				}
			}
		});
		if(imageViewChat == null){
			imageViewChat = (ImageView)mChatView.findViewById(R.id.change_state);
			imageViewChat.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(V2Application.mLeftColumnIsFloat){
						V2Application.mLeftColumnIsFloat = false;
						linearLayout_left.setBackgroundResource(R.drawable.bg_2);
						imageViewChat.setImageResource(R.drawable.pop_yes);
					}
					else{
						mFloadChange = true;
						V2Application.mLeftColumnIsFloat = true;
						linearLayout_left.setBackgroundResource(R.drawable.bg_translucence_2);
						imageViewChat.setImageResource(R.drawable.pop_not);
					}
					
					// 每次打开左侧栏（静/浮动）都要调整左侧栏和主体内容的位置关系
					showLeftColumn();
				}
			});
		}
		
		linearLayout_left.removeAllViews();	
		linearLayout_left.addView(mChatView);
		
		if (V2Application.mLeftColumnIsFloat) {
			linearLayout_left.setBackgroundResource(R.drawable.bg_translucence_2);
			imageViewChat.setImageResource(R.drawable.pop_not);
		} else {
			linearLayout_left.setBackgroundResource(R.drawable.bg_2);
			imageViewChat.setImageResource(R.drawable.pop_yes);
		}		
		
		// 滚动到最后一条消息
		chat_list.setSelection(mChatAdapter.getCount() - 1);
	}
	
	// Inflates the chat panel, binds the send button to the shared listener and attaches the
	// adapter over mDataArrays.
	private View ChatMessageList() {
		mChatView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.chat, null);
		chat_edit = (EditText) mChatView.findViewById(R.id.chat_editmessage);
		chat_list = (ListView) mChatView.findViewById(R.id.chat_list);
		mBtnSend = (ImageButton)mChatView.findViewById(R.id.chat_send);
		mBtnSend.setOnClickListener(listener);

		Log.i(mLogTag, "私聊对象的用户名 = "+mChatToWho);
		
		initData();
		
		chat_edit.setHint(R.string.chat_input_text);
		return mChatView;
	}
	

	
	// When floating, the main area starts at 0 and the column lies over it. When pinned, the left
	// margin equals the column's width, so a 240 px column pushes the main area 240 px to the
	// right. getWidth returns 0 before the column's first layout.
	private void adjustLeftColumn()
	{
		if(V2Application.mLeftColumnIsFloat){
			FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) linearLayout_right.getLayoutParams();
			p.leftMargin = 0; 
			linearLayout_right.setLayoutParams(p);
		}
		else{
			FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) linearLayout_right.getLayoutParams();
			p.leftMargin = linearLayout_left.getWidth(); 
			linearLayout_right.setLayoutParams(p);	
		}
	}

	// adjustLeftColumn runs first, so the main area is already in place when the column appears.
	public void showLeftColumn()
	{		
		// 调整完左边和右边主体部分的位置后才显示左侧栏
		adjustLeftColumn();
		linearLayout_left.setVisibility(View.VISIBLE);
	}
	
	// Rebuilds the list data, then expands the group of the current document and collapses all
	// other groups. It does nothing until initShareDocList has created madapter.
	private void UpdateShareDocList() {
		if (madapter != null) {
			getShareDocListData();
			madapter.notifyDataSetChanged();
			for (int i = 0; i < shareDocListParentData.size(); i++) {
				if (mstrCurrentFileJid != null && mstrCurrentFileJid.equals(shareDocListParentData.get(i).get("fileJid"))) {
					if (!mstrCurrentFileJid.equals(mstrLastFileJid)) {
						mShareDocListView.expandGroup(i);
						mShareDocListView.setSelectedGroup(i);
					}
					mstrLastFileJid = mstrCurrentFileJid;
				} else {
					mShareDocListView.collapseGroup(i);
				}
			}
	
		}
	}

	// Annotation documents, mNotation "1", get a group titled app_note with no pages. Other
	// documents get their file name, or the whiteboard title for "wbSharing", and one child per
	// page labelled page_num:1 up to mFilePageSum. A missing manager or document list leaves both
	// lists empty.
	private void getShareDocListData()
	{
		if (shareDocListParentData == null) {
			shareDocListParentData = new ArrayList<Map<String, Object>>();
		}
		if (shareDocListallChildData == null) {
			shareDocListallChildData = new ArrayList<List<Map<String, Object>>>();
		}
		shareDocListParentData.clear();
		shareDocListallChildData.clear();
		if (mApplication.mSharedManager != null && mApplication.mSharedManager.mDocList != null) 
		{
			for (SharedDoc doc : mApplication.mSharedManager.mDocList)
			{
				if (doc.mNotation != null && doc.mNotation.equals("1")) 
				{
					Map<String, Object> parentData = new HashMap<String, Object>();
					parentData.put("TITLE", getString(R.string.app_note));
					parentData.put("fileJid", doc.mSharedDocJid);
					shareDocListParentData.add(parentData);
					List<Map<String, Object>> childList = new ArrayList<Map<String, Object>>();
					shareDocListallChildData.add(childList);					
				} 
				else
				{
					Map<String, Object> parentData = new HashMap<String, Object>();
					if (getFileNameFromPath(doc.mSharedFileName).equals("wbSharing"))
					{
						parentData.put("TITLE", getString(R.string.white_board_share));
					} 
					else 
					{
						parentData.put("TITLE", getFileNameFromPath(doc.mSharedFileName));
					}
					parentData.put("fileJid", doc.mSharedDocJid);
					shareDocListParentData.add(parentData);
					List<Map<String, Object>> childList = new ArrayList<Map<String, Object>>();
	
					for (int j = 0; j < doc.mFilePageSum; j++) 
					{
						Map<String, Object> childData = new HashMap<String, Object>();
						childData.put("TITLE", getString(R.string.page_num) + ":" + (j + 1));
						childList.add(childData);
					}
					shareDocListallChildData.add(childList);				
				}
			}
		}
	}

	// Inflates the document panel, fills the list data and attaches one adapter, which is created
	// only once.
	private ViewGroup initShareDocList() {

		ViewGroup shareDocList = (ViewGroup) getLayoutInflater().inflate(R.layout.meeting_sharedoc_list, null);

		mShareDocListView = (ExpandableListView) shareDocList.findViewById(R.id.sharedoc_list);
		getShareDocListData();
		if (madapter == null) {
			madapter = new ShareDocListAdapter();
		}
		mShareDocListView.setAdapter(madapter);
		return shareDocList;
	}	
	
    public void OnNetError(int type)
    {
    }
    
    // 处理返回、菜单和音量键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {  	
    	// Back opens the exit dialog instead of closing the activity. The volume keys move the
    	// call stream one step rather than the default stream. Menu opens the options menu, and
    	// any other key goes to the default handling.
    	Log.e("onKeyDown", String.format(Locale.getDefault(), "%d", keyCode));
    	AudioManager audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    	boolean ret = false;
    	
    	switch (keyCode)
    	{
    	case KeyEvent.KEYCODE_BACK:
			OpenExitDialog();
			ret = true;
			break;
    	case KeyEvent.KEYCODE_MENU:
    		super.openOptionsMenu();
    		ret = true;
    		break;

    	case KeyEvent.KEYCODE_VOLUME_UP:
    		audioMgr.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, 0);
    		ret = true;
    		break;
    	case KeyEvent.KEYCODE_VOLUME_DOWN:
    		audioMgr.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, 0);
    		ret = true;
    		break;
    		
    	default:
    		ret = super.onKeyDown(keyCode, event);
    		break;
    	}
    	
    	return ret;
    }
	// Requests one remote device's video. A null id toasts that no camera is usable; a requested
	// list already at MAX_VIDEO_NUM, or at 4, toasts the limit. Only for a known device and when
	// TestOver passes is the id recorded and MsgOpenVideo queued with my locate and MMID; an id
	// already requested queues nothing.
	public void OpenRemoteVideo(String devID)
	{
		if (devID == null)
		{
			Toast.makeText(ConfRoomActivity.this, R.string.camera_is_not_available, Toast.LENGTH_SHORT).show();

			return;
		}
	
	    if (mApplication.GetLatestApplyVideoMMIDList().size() >= V2Application.MAX_VIDEO_NUM)
	    {
	    	// 提示：屏幕显示已达上限，不能再打开视频
	    	Toast.makeText(ConfRoomActivity.this, getString(R.string.max_open) + V2Application.MAX_VIDEO_NUM + getString(R.string.way_video), Toast.LENGTH_SHORT).show();
	    	return;
	    }
	    
	    if (mApplication.GetLatestApplyVideoMMIDList().size() >= 4)
	    {
	    	// 提示：屏幕显示已达上限，不能再打开视频
	    	Toast.makeText(ConfRoomActivity.this, getString(R.string.max_open) + "4" + getString(R.string.way_video), Toast.LENGTH_SHORT).show();
	    	return;
	    }
	
	    ConfUser user = mApplication.GetUserByDevID(devID);
	    if (user != null)
	    {
	        if (mApplication.TestOver())
	        {
	            // The device is added to this returned list before its open-video message is queued.
	            List<String> tempList = mApplication.GetLatestApplyVideoMMIDList();
	            if (tempList.size() <= 4 && !tempList.contains(devID))
	            {
	                tempList.add(devID);
	                
				    MsgOpenVideo video = new MsgOpenVideo();
				    
				    video.mSrcDeviceID = devID;
				    video.mMyLocate = mApplication.GetMyLocate();
				    video.mMyMMID = mApplication.GetMyMMID();
				    
				    mApplication.EnqueueMsg(video);
	            }
	        }
	    }
	}
    
    // Only an id still in the requested list is closed. It moves to the pending-close list and
    // MsgCloseVideo is queued. When Msg_VideoClose arrives, the pending-close entry shows that
    // this side asked for it.
    public void CloseRemoteVideo(String devID) 
    {
    	ConfUser user = mApplication.GetUserByDevID(devID);
    	if( user==null)     		  //用户已经退出会议了,就不关闭视频
    		return;
    	
        List<String> tempList = mApplication.GetLatestApplyVideoMMIDList();

        if (tempList.contains(devID)) 
        { 
            tempList.remove(devID);
            mApplication.GetLatestApplyCloseVideoMMIDList().add(devID);
            MsgCloseVideo msgClose = new MsgCloseVideo();
            msgClose.mSrcDeviceID = devID;
            msgClose.mSrcLocate = mApplication.GetMyLocate();
            msgClose.mMyMMID = mApplication.GetMyMMID();
            
            mApplication.EnqueueMsg(msgClose);
        }
        
    }

    // Used when a device goes away. Unlike CloseRemoteVideo it skips the user lookup and the
    // requested-list check, and always queues MsgCloseVideo.
    public void CloseRemoteVideoforMSG_deviceRemove(String devID)
    {        

        List<String> tempList = mApplication.GetLatestApplyVideoMMIDList();
        tempList.remove(devID);
   
        MsgCloseVideo msgClose = new MsgCloseVideo();
        msgClose.mSrcDeviceID = devID;
        msgClose.mSrcLocate = mApplication.GetMyLocate();
        msgClose.mMyMMID = mApplication.GetMyMMID();
        
        mApplication.EnqueueMsg(msgClose);
    }    
    
    // Closes the first device's video, then requests the second's, each under its own checks.
    public void SwitchRemoteVideo(String originDevID, String newDevID) {
    	CloseRemoteVideo(originDevID);
    	OpenRemoteVideo(newDevID);
    }
    
    // 创建简单的PopupMenu.
 	private void openSimplePopupMenu() 
 	{
 		// Menu for a long-pressed user. Message and file are always offered; kick and chair
 		// handover, with their dividers, only to the chair. It is 78 dp wide and shown vertically
 		// centred, 15 px to the right of the left column.
 		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 		View mainView = inflater.inflate(R.layout.meeting_user_item_popupwindow, null, true);
 		TextView sendMessage = (TextView) mainView.findViewById(R.id.user_item_pop_send_message);
 		TextView sendFile = (TextView) mainView.findViewById(R.id.user_item_pop_send_file);
 		TextView kickOut = (TextView) mainView.findViewById(R.id.user_item_pop_kick_out);
 		TextView changeChair = (TextView) mainView.findViewById(R.id.user_item_pop_replacement_chair);
 		
 		View line1 = mainView.findViewById(R.id.viewline_1);
 		View line2 = mainView.findViewById(R.id.viewline_2);
 		
 		sendMessage.setOnClickListener(listener);
 		sendFile.setOnClickListener(listener);
 		kickOut.setOnClickListener(listener);
 		changeChair.setOnClickListener(listener);
 		
 		if (!mApplication.IsChair()) {
 			line1.setVisibility(View.GONE);
 			line2.setVisibility(View.GONE);
 			kickOut.setVisibility(View.GONE);
 			changeChair.setVisibility(View.GONE);
 		}
 		
 		mPopupMenu = new PopupWindow(mainView, dip2px(78), LinearLayout.LayoutParams.WRAP_CONTENT, false);
 		// set outTouchable true
 		mPopupMenu.setBackgroundDrawable(new BitmapDrawable());
 		mPopupMenu.setAnimationStyle(R.style.popupUserItemClickAnimation);
 		mPopupMenu.setOutsideTouchable(true);
 		mPopupMenu.showAtLocation(mChat, Gravity.LEFT | Gravity.CENTER_VERTICAL, linearLayout_left.getWidth() + 15, 0);
 		mPopupMenu.update();
 	}
 	
 	// Rounds to the nearest pixel by adding 0.5 before truncating: 30 dp at density 0.75 is 22.5,
 	// plus 0.5 gives 23.
 	public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    
    // Confirm calls OperExitConf and leaves the dialog open; it closes when Msg_ConfExitComplete
    // arrives or through closeAllDialog.
    private void OpenExitDialog() {
    	exitDialog = new CommonDialog(this, R.layout.dialog_exit, R.style.customDialog);
    	exitDialog.show();
    	TextView titleText = (TextView)exitDialog.findViewById(R.id.titleText);
		TextView msgText = (TextView)exitDialog.findViewById(R.id.message);
		titleText.setText(R.string.common_tooltip);
		msgText.setText(R.string.exit_conference);
		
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
				OperExitConf();
			}
		});
    }
 	
    public void btnSwitchCameraClick() {
    	switchCamera();
    }
    
    // The dialog and its adapter are built once and reused. The upload button closes the dialog
    // and, unless file transfer is banned, opens the chooser for everyone. With only one user in
    // the room, the button is greyed and made unclickable.
    private void showFileTransportDialog() {
        if (fileTransportDialog == null) {
        	fileTransportDialog = new Dialog(ConfRoomActivity.this, R.style.customDialog);
			fileTransportDialog.setContentView(R.layout.dialog_file_transport);
			fileDownAdapter = new FileDownAdapter(this, mFileUpAndDownList);
        }
        
        ListView lv = (ListView) fileTransportDialog.findViewById(R.id.file_down_list);
        lv.setAdapter(fileDownAdapter);
        
		Button upLoading = (Button) fileTransportDialog.findViewById(R.id.uploading);
		upLoading.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fileTransportDialog.dismiss();
				if (!isForbid())
					showFileChooserPop(true);
			}
		});
		if (mApplication.GetUsers().size() == 1) {
			upLoading.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_bg_pressed));
			upLoading.setClickable(false);
		} else {
			upLoading.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_bg));
		}
		
		fileTransportDialog.show();
    }
    
    // The stored mute state or level is applied as soon as the dialog opens. Touching the bar
    // clears mute, but a new level takes effect only on Save. Restore sets level 3 and unmutes.
    private void showAudioSettingDialog() 
    {
    	audioSettingDialog = new Dialog(ConfRoomActivity.this, R.style.customDialog);
    	audioSettingDialog.setContentView(R.layout.dialog_volume_controller);
		final AudioManager audioMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
		
		//最大音量值
		int broadcastVolumeMax = audioMgr.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		//当前音量值不超过最大音量值
		if (currentBroadcaseVolume > broadcastVolumeMax) {
			currentBroadcaseVolume = broadcastVolumeMax;
		}
		
		final MySeekBar broadcastVolumeSeekbar = (MySeekBar)audioSettingDialog.findViewById(R.id.broadcast_volume);
		final Button broadcasetSilence = (Button)audioSettingDialog.findViewById(R.id.broadcaset_volume_silence);
		
		broadcastVolumeSeekbar.setMax(broadcastVolumeMax);
		broadcastVolumeSeekbar.setProgress(currentBroadcaseVolume);
		broadcastVolumeSeekbar.setOnSeekBarChangeListener(new MySeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(MySeekBar seekBar, int progress,boolean fromUser) {

			}

			@Override
			public void onStartTrackingTouch(MySeekBar seekBar) {
				if (isSilence) {
					isSilence = false;
					broadcasetSilence.setCompoundDrawablesWithIntrinsicBounds(R.drawable.voice_on, 0, 0, 0); 
				}
			}

			@Override
			public void onStopTrackingTouch(MySeekBar seekBar) {
			}
		});

		broadcasetSilence.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				if (!isSilence) {
					isSilence = true;
					broadcasetSilence.setCompoundDrawablesWithIntrinsicBounds(R.drawable.voice_off, 0, 0, 0); 
					audioMgr.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 0, 0);
					broadcastVolumeSeekbar.setProgress(0);
				} else {
					isSilence = false;
					broadcasetSilence.setCompoundDrawablesWithIntrinsicBounds(R.drawable.voice_on, 0, 0, 0); 
					audioMgr.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currentBroadcaseVolume, 0);
					broadcastVolumeSeekbar.setProgress(currentBroadcaseVolume);
				}
			}
		});
		
		if (isSilence) {
			broadcasetSilence.setCompoundDrawablesWithIntrinsicBounds(R.drawable.voice_off, 0, 0, 0); 
			audioMgr.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 0, 0);
		} else {
			broadcasetSilence.setCompoundDrawablesWithIntrinsicBounds(R.drawable.voice_on, 0, 0, 0);
			audioMgr.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currentBroadcaseVolume, 0);
		}
		
		Button saveBtn = (Button)audioSettingDialog.findViewById(R.id.save);
		saveBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
                currentBroadcaseVolume = broadcastVolumeSeekbar.getProgress();
                audioMgr.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currentBroadcaseVolume, 0);
				audioSettingDialog.dismiss();
			}
		});
		
		Button restoreDefaultBtn = (Button)audioSettingDialog.findViewById(R.id.restore_default);
		restoreDefaultBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
                audioMgr.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0);
				currentBroadcaseVolume = 3;
				isSilence = false;
				
				audioSettingDialog.dismiss();
			}
		});
		audioSettingDialog.show();
	}
    
    // Rebuilds the dialog on each call, checking the stored resolution and bit-rate buttons and
    // setting the frame-rate bar. Both button rows act as hand-made radio groups through the two
    // maps.
    @SuppressLint("UseSparseArrays") public void showVideoSettingDialog() 
    {
		videoSettingDialog = new Dialog(ConfRoomActivity.this, R.style.customDialog);
		
		videoSettingDialog.setContentView(R.layout.dialog_video_controller);
    	radioButtons = new RadioButton[4];
    	radioButtons[0] = (RadioButton) videoSettingDialog.findViewById(R.id.resolution_11);
    	radioButtons[1] = (RadioButton) videoSettingDialog.findViewById(R.id.resolution_22);
    	radioButtons[2] = (RadioButton) videoSettingDialog.findViewById(R.id.resolution_33);
    	radioButtons[3] = (RadioButton) videoSettingDialog.findViewById(R.id.resolution_44);
    	radioButtons[lastCheckFlag].setChecked(true);
    	
    	mapResolutions = new HashMap<Integer ,RadioButton>();
    	
    	for (int i = 0; i < radioButtons.length; i++) {
    		radioButtons[i].setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Each resolution button unchecks the others by hand; mapResolutions keys are 0 to 3,
					// matching radioButtons, so mapResolutions.get(i) covers every button.
					for (int i = 0; i < mapResolutions.size(); i++) {
						if (mapResolutions.get(i).getId() == v.getId()) {
							mapResolutions.get(i).setChecked(true);
						} else {
							mapResolutions.get(i).setChecked(false);
						}
					}
				}
			});
    		mapResolutions.put(i, radioButtons[i]);
    	}
    	
    	radioButtonsCodeRates = new RadioButton[4];
    	radioButtonsCodeRates[0] = (RadioButton) videoSettingDialog.findViewById(R.id.codeRate1);
    	radioButtonsCodeRates[1] = (RadioButton) videoSettingDialog.findViewById(R.id.codeRate2);
    	radioButtonsCodeRates[2] = (RadioButton) videoSettingDialog.findViewById(R.id.codeRate3);
    	radioButtonsCodeRates[3] = (RadioButton) videoSettingDialog.findViewById(R.id.codeRate4);
    	radioButtonsCodeRates[lastCheckCodeRateFlag].setChecked(true);
    	
    	mapCodeRates = new HashMap<Integer ,RadioButton>();
    	
    	for (int i = 0; i < radioButtonsCodeRates.length; i++) {
    		radioButtonsCodeRates[i].setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					for (int i = 0; i < mapCodeRates.size(); i++) {
						if (mapCodeRates.get(i).getId() == v.getId()) {
							mapCodeRates.get(i).setChecked(true);
						} else {
							mapCodeRates.get(i).setChecked(false);
						}
					}
				}
			});
    		mapCodeRates.put(i, radioButtonsCodeRates[i]);
    	}
    	
    	final MySeekBar seekBar = (MySeekBar) videoSettingDialog.findViewById(R.id.frame_rate_seekbar);
    	seekBar.setMax(15);  //精确到帧/秒
    	
    	if(this.lastFpsFlag >= 0 && this.lastFpsFlag <= 15)
    	{
    	    seekBar.setProgress(this.lastFpsFlag);
    	}        
    	
    	
    	Button saveBtn = (Button) videoSettingDialog.findViewById(R.id.save);
    	saveBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
			    int width = 320;
                int height = 240;
                String myResolution = "";
				// The resolution comes from the checked button's text split at "X", so "640X480"
				// gives 640 by 480; with nothing checked, 320x240 stays.
				for (int i = 0; i < mapResolutions.size(); i++) 
				{
					if (mapResolutions.get(i).isChecked()) {
						
						RadioButton resolutionC = mapResolutions.get(i);
						myResolution = (String) resolutionC.getText();
						lastCheckFlag = i;
						break;
					}
				}
				
				if (!"".equals(myResolution)) 
				{
					String[] resultStr = myResolution.split("X");
					width = Integer.parseInt(resultStr[0]);
					height = Integer.parseInt(resultStr[1]);
				}
				
				
				int codeRate = 128*1000;
                String codeRateText = "";
                for (int i = 0; i < mapCodeRates.size(); i++) 
                {
                    if (mapCodeRates.get(i).isChecked()) 
                    {
                        RadioButton codeRateC = mapCodeRates.get(i);
                        codeRateText = (String) codeRateC.getText();
                        lastCheckCodeRateFlag = i;
                        break;
                    }
                }

                if (!"".equals(codeRateText)) 
                {
                	// The leading digits are read as kilo units, so "128 kbps" gives 128000;
                	// 128000 stays only when no bit-rate button is checked.
                	String str = codeRateText.trim().replaceAll("\\D.*", "");
                	codeRate = Integer.parseInt(str)*1000;
                }
				
				// The bar value is snapped: 0 to 5 gives 5, 6 to 10 gives 10 and 11 to 15 gives
				// 15, so 7 is saved and applied as 10.
				lastFpsFlag = seekBar.getProgress();
				if(lastFpsFlag <= 5)
				{
				    lastFpsFlag = 5;
				}
				else if(lastFpsFlag <= 10)
				{
				    lastFpsFlag = 10;
				}
				else
				{
				    lastFpsFlag = 15;
				}
				Log.i(mLogTag, "\u8bbe\u7f6e\u5f53\u524dzhen\u7387 = " + lastFpsFlag);
				
				
			    // The recorder is stopped and uninitialised before the new size, rate and frame
			    // rate are set, then initialised and started again.
			    mConfRoom.StopVideoRecord();
			    mConfRoom.VideoRecordUninit();
			    mConfRoom.SetVRecordSize(width, height);
			    mConfRoom.SetVRecordBitRate(codeRate);
			    mConfRoom.SetVRecordFPS(lastFpsFlag);
			    mConfRoom.VideoRecordInit();
			    mConfRoom.StartVideoRecord();
				
				videoSettingDialog.dismiss();
			}
		});
    	
    	Button restoreDefaultBtn = (Button) videoSettingDialog.findViewById(R.id.restore_default);
    	restoreDefaultBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
		        // Defaults are 320x240, 128000 bit/s and 10 fps; resolution index 1 and bit-rate
		        // index 0 match these defaults.
		        mConfRoom.StopVideoRecord();
			    mConfRoom.VideoRecordUninit();
			    mConfRoom.SetVRecordSize(320, 240);
			    lastCheckFlag = 1;
			    mConfRoom.SetVRecordBitRate(128000);
                lastCheckCodeRateFlag = 0;
			    mConfRoom.SetVRecordFPS(10);
			    lastFpsFlag = 10;
			    mConfRoom.VideoRecordInit();
			    mConfRoom.StartVideoRecord();
			    
				videoSettingDialog.dismiss();
			}
		});
    	videoSettingDialog.show();
    }
    
	//切换摄像头
	private void switchCamera() 
    {
        // The camera is released and given 500 ms before switching. The toast then names the
        // camera now in use, and capture restarts only if my video is on.
        mConfRoom.StopVideoRecord();
        mConfRoom.VideoRecordUninit();

        try {Thread.sleep(500);} catch(Exception e) {}

        //切换摄像头
        mConfRoom.SwitchCamera();

        //提示当前正在打开那个方向的摄像头
        Toast.makeText(mConfActivity, 
        		mConfRoom.GetCamType() == ConfAV.CameraType.Front ? getString(R.string.meeting_to_subcamera) : getString(R.string.meeting_to_rearcamera), 
        				Toast.LENGTH_SHORT).show();

        //打开摄像头
        mConfRoom.VideoRecordInit();
        if(mApplication.IsMyVideoOpened())
        {
            mConfRoom.StartVideoRecord();
        }
    }

	// Scrolls to the last message once the adapter is attached.
	private void initData() {
		mChatAdapter = getListAdapter(mDataArrays);
		chat_list.setAdapter(mChatAdapter);
		chat_list.setSelection(mChatAdapter.getCount() - 1); // this will scroll
																// list view to
																// bottom
	}

	// The registered observer overrides no callbacks.
	public ChatMsgViewAdapter getListAdapter(List<ChatMsgBean> data) {
		ChatMsgViewAdapter adp = new ChatMsgViewAdapter(ConfRoomActivity.this,
				data);
		adp.registerDataSetObserver(new DataSetObserver() {
		});
		return adp;
	}

	private static final int MEETING_CHAT = 0; // 公聊
	private static final int USER_CHAT = 1; // 私聊

	// Private chat checks the peer first: after mChatCurrentLeave is set, the peer must be in the
	// user list again, otherwise a toast is shown and nothing is sent. Under a chat ban a
	// non-chair may send only when the selected row and the chair are both the name stored in
	// mChatFrom. Non-blank text is added locally as mine and queued as GROUPCHAT to my locate, or
	// as CHAT to locate/peer.
	private void send() {

		// 判断对方是否离开会议。
		if (chatFlag == USER_CHAT) {
			if (V2Application.mChatCurrentLeave == true) {
				Vector<ConfUser> users = V2Application.GetApplication()
						.GetUsers();
				if (users == null)
					return;

				boolean peerPresent = false;
				for (ConfUser mUser : users) {
					if (mUser.GetName().equals(V2Application.mChatCurrent)) {
						peerPresent = true;
						break;
					}
				}
				if (peerPresent == false) {
					Toast.makeText(this, R.string.chat_opposite_out,
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					V2Application.mChatCurrentLeave = false;
				}
			}
			if (mApplication.isChatForbid() && mApplication.IsChair() == false) {
				if (mCurUserState == null)
					return;

				if (!mCurUserState.get("name").equals(mChatFrom)
						|| !mApplication.GetChairUser().GetName()
								.equals(mChatFrom)) {
					Toast.makeText(this, R.string.text_chat_forb_by_boss,
							Toast.LENGTH_SHORT).show();
					return;
				}

			}
		}

		contentMsg = (chat_edit.getText()).toString().trim();
		if (contentMsg.length() > 0) {
			ChatMsgBean chatBean = new ChatMsgBean();
			if (chatFlag == MEETING_CHAT) {
				chatBean.setName("[" + getString(R.string.chat_public) + "] "
						+ getString(R.string.me));
			} else {
				chatBean.setName("[" + getString(R.string.chat_private) + "] "
						+ getString(R.string.me_talk_to) + mChatToWho
						+ getString(R.string.talking));
			}
			chatBean.setDate(MyDate.getDate());
			chatBean.setMessage(contentMsg);
			chatBean.setMsgType(false);
			mDataArrays.add(chatBean);
			mChatAdapter.notifyDataSetChanged(); // 通知ListView，数据已发生改变
			chat_list.setSelection(chat_list.getCount() - 1); // 发送一条消息时，ListView显示选择最后一项
			MsgChatMessage msg = new MsgChatMessage();
			if (chatFlag == MEETING_CHAT) {
				Log.i(mLogTag, " -------- 公聊 --------");
				msg.mTo = V2Application.GetApplication().GetMyLocate();
				msg.mText = contentMsg;
				msg.mChatType = MsgChatMessage.ChatType.GROUPCHAT;
				V2Application.GetApplication().EnqueueMsg(msg);
				chat_edit.setText("");
				chat_edit.setHint(R.string.chat_input_text);
				chatBean.setFlag("groupchat");
			} else {
				Log.i(mLogTag, " ******** 私聊 ***********");
				msg.mTo = V2Application.GetApplication().GetMyLocate() + "/"
						+ mChatToWho;
				msg.mText = contentMsg;
				msg.mChatType = MsgChatMessage.ChatType.CHAT;
				V2Application.GetApplication().EnqueueMsg(msg);
				chat_edit.setText("");
				chat_edit.setHint(mChatToText);
				chatBean.setFlag("chat");
			}

		} else {
			Toast.makeText(this, R.string.chat_text_notnull, Toast.LENGTH_SHORT)
					.show();
		}

	}

	// Opens the SMS app with a prefilled body of server IP, topic, conference id and password; the
	// recipient is left empty.
	private void sendSMS() {

		Uri smsToUri = Uri.parse("smsto:");
		Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO,
				smsToUri);
		mIntent.putExtra(
				"sms_body",

				getString(R.string.sms_welcome) + "IP:" + mServerIp + ", "
						+ getString(R.string.sms_meetname) + mTopic + ", "
						+ getString(R.string.sms_meetid) + mConfid + ", "
						+ getString(R.string.meeting_pwd) + mConfPasswd);
		startActivity(mIntent);
	}

	/**** 弹出文件选择窗口 ******/
	@SuppressWarnings("deprecation")
	private void showFileChooserPop(final boolean flag) {

		// flag true sends the file to everyone, false to mCurUser. Browsing starts at the external
		// storage root. Tapping a folder descends into it, tapping a file selects it and enables
		// Save, and the back button climbs one level, closing the chooser at /storage.
		LayoutInflater factory = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View fileSaveView = factory.inflate(R.layout.file_chooser, null, true);
		ListView folderNFile_listview = (ListView) fileSaveView
				.findViewById(R.id.listFiles);
		button_save = (Button) fileSaveView.findViewById(R.id.btn_save);

		String filePath = Environment.getExternalStorageDirectory().getPath();
		Log.i(mLogTag, "filePath = " + filePath);
		int position = 0;

		File mfile = new File(filePath);
		if (mfile.isFile()) {
			String fileName = filePath.substring(
					filePath.lastIndexOf("/") + 1, filePath.length());
			filePath = filePath.substring(0, filePath.lastIndexOf("/"));
			fileList = getDirs(filePath);
			for (int i = 0; i < fileList.size(); i++) {
				if (fileList.get(i).getName().equals(fileName)) {
					position = i;
				}
			}
		} else {
			fileList = getDirs(filePath);
		}

		fileSaveAdapter = new FileChooserAdapter(this, fileList);
		folderNFile_listview.setAdapter(fileSaveAdapter);
		Log.i("ConfUserListWindow", "~~" + position);
		folderNFile_listview.setSelection(position);

		folderNFile_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if(isForbid()) {
							return;
						}
						// The path is rebuilt from the text field. If it currently names a
						// selected file, its last part is replaced; otherwise the name is appended
						// after dropping a trailing slash, so "/sdcard/docs/" and "a" give
						// "/sdcard/docs/a".
						if (fileList.get(position).isDirectory()) {
							String tmp = folder_path_textview.getText()
									.toString();
							File file = new File(tmp);
							if (file.isFile()) {
								tmp = tmp.substring(0, tmp.lastIndexOf("/"));
								tmp += "/" + fileList.get(position).getName();
							} else {

								if (tmp.endsWith("/")) {
									tmp = tmp.substring(0, tmp.length() - 1);
								}
								tmp += "/" + fileList.get(position).getName();
							}
							fileList = getDirs(tmp);
							folder_path_textview.setText(tmp);

							button_save.setEnabled(false);

							fileSaveAdapter.setSelectedPosition(-1);
							fileSaveAdapter.setFileList(fileList);
							fileSaveAdapter.notifyDataSetChanged();
						} else {
							String tmp = folder_path_textview.getText()
									.toString();
							File file = new File(tmp);
							if (file.isFile()) {
								tmp = tmp.substring(0, tmp.lastIndexOf("/"));
								tmp += "/" + fileList.get(position).getName();
							} else {
								tmp = folder_path_textview.getText().toString();
								if (tmp.endsWith("/")) {
									tmp = tmp.substring(0, tmp.length() - 1);
								}
								tmp += "/" + fileList.get(position).getName();
							}

							folder_path_textview.setText(tmp);
							button_save.setEnabled(true);

							fileSaveAdapter.setSelectedPosition(position);
							fileSaveAdapter.notifyDataSetChanged();
						}

					}

				});

		folder_path_textview = (TextView) fileSaveView
				.findViewById(R.id.folder_path);
		folder_path_textview.setText(filePath);

		Button back_to_parent_folder_imagebutton = (Button) fileSaveView
				.findViewById(R.id.back_to_parent_folder);
		back_to_parent_folder_imagebutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fileSaveAdapter.setSelectedPosition(-1);
				button_save.setEnabled(false);
				Log.i(mLogTag, "路径：" + folder_path_textview.getText().toString());
				// At /storage, or with an empty path, there is no parent left to list, so the
				// chooser closes.
				if ("/storage/".equalsIgnoreCase(folder_path_textview.getText().toString()) || 
						"/storage".equalsIgnoreCase(folder_path_textview.getText().toString()) || 
						"".equalsIgnoreCase(folder_path_textview.getText().toString())) {
					if(fileSaveWindow != null) {
						fileSaveWindow.dismiss();
					}
					return;
				}
				String tmp = folder_path_textview.getText().toString();
				if (tmp.endsWith("/")) {
					tmp = tmp.substring(0, tmp.length() - 1);
				}
				int pos = tmp.lastIndexOf("/");
				tmp = tmp.substring(0, pos);

				folder_path_textview.setText(tmp);
				fileList = getDirs(tmp);
				fileSaveAdapter.setFileList(fileList);

				fileSaveAdapter.notifyDataSetChanged();
			}
		});
		Button back_to_chat_win_imagebutton = (Button) fileSaveView
				.findViewById(R.id.back_to_chat_win);
		back_to_chat_win_imagebutton
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (fileSaveWindow != null) {
							fileSaveWindow.dismiss();
						}
					}
				});
		// A directory only gets a toast. A file path is saved under transFilePath, recorded with a
		// timestamp in the application's transfer list, and sent as MsgTransferFile, signed with
		// my real name when logged in or my conference name otherwise.
		button_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isForbid()) {
					return;
				}
				String filePath = folder_path_textview.getText().toString();
				File file = new File(filePath);
				if (file.isDirectory()) {
					Toast.makeText(ConfRoomActivity.this,
							getString(R.string.plz_choose_a_file),
							Toast.LENGTH_SHORT).show();
				} else {
					SharedPreferences sharePreferences = getSharedPreferences(
							"V2conference", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharePreferences.edit();
					editor.putString("transFilePath", filePath);
					editor.commit();

					Calendar cd = Calendar.getInstance();
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy/MM/dd HH:mm:ss", Locale.getDefault());
					String strTime = formatter.format(cd.getTime());
					FileTransInfo lInfo = new FileTransInfo();
					lInfo.mFilePath = filePath;
					if (flag == true) {
						lInfo.mToUserName = "";
					} else {
						lInfo.mToUserName = mCurUser.GetName();
					}
					lInfo.mTime = strTime;
					lInfo.mFileSize = file.length();
					lInfo.mSendFileToAll = flag;
					mApplication.AddTransFileInfo(lInfo);

					MsgTransferFile lMsg = new MsgTransferFile();

					lMsg.mConfID = mApplication.mConfId;
					lMsg.mFileSize = file.length();
					lMsg.mFilePath = filePath;
					lMsg.mTime = strTime;
					
					if(V2Application.mHasLogin){
						lMsg.mMyName = V2Application.mRealName;
					} else {
						lMsg.mMyName = mApplication.mMySelf.GetName();
					}

					mApplication.EnqueueMsg(lMsg);

					if (fileSaveWindow != null) {
						fileSaveWindow.dismiss();
					}
				}

			}
		});

		View parentView = findViewById(R.id.confroom);
		fileSaveWindow = new PopupWindow(fileSaveView,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		fileSaveWindow.setOutsideTouchable(true);
		fileSaveWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		fileSaveWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			public void onDismiss() {
			}

		});

		fileSaveWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		fileSaveWindow.update();
	}

	// Directories first, then plain files, each group in listFiles order. A missing or unreadable
	// path gives an empty list.
	private List<File> getDirs(String ipath) {
		List<File> resultList = new ArrayList<File>();
		List<File> dirs = new ArrayList<File>();
		List<File> plainFiles = new ArrayList<File>();
		File dir = new File(ipath);
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					dirs.add(f);
				}
				if (f.isFile()) {
					plainFiles.add(f);
				}
			}
		}
		resultList.addAll(dirs);
		resultList.addAll(plainFiles);
		return resultList;
	}

	// True only for a non-chair while file transfer is banned, and in that case it shows the ban
	// toast itself.
	private boolean isForbid() {
		boolean flag = false;
		if (mApplication.IsChair() == false) {
			if (mApplication.isTransferFileForbid()) {
				Toast.makeText(this, getString(R.string.file_transfer_forb_by_boss),
						Toast.LENGTH_SHORT).show();
				flag = true;
				return flag;
			}
		}
		return flag;
	}

	/**
	  * 接收会议消息广播
	  */
	private class MyBroadCastReceiver extends BroadcastReceiver
	{ 

		/**
		 * Dispatches on the MsgType extra and runs on the main thread. Most cases return;
		 * Msg_SharedDocEnd, when a manager exists, and Msg_SharedDocChange break out to the
		 * document layout check at the end.
		 */
		@Override
		public void onReceive(Context context, Intent intent) 
		{ 
			Messages msgType = (Messages)intent.getSerializableExtra("MsgType");
			switch(msgType)
			{
			case Msg_ConfAlarm:
				// The alarm flag makes the "meeting will end" toast show once per conference.
				if(!mApplication.IsConfAlarm())
				{
					mApplication.SetConfAlarm(true);
					Toast.makeText(mConfActivity, getString(R.string.meeting_willbe_end), Toast.LENGTH_SHORT).show();
				}
				return;
			// Every leave reason ends the room. Known codes get a toast first; the rest leave
			// without one.
			case Msg_ConfLeave:
			{
				MsgConfLeave msg = (MsgConfLeave)intent.getSerializableExtra("MSG");
				String info;
				switch(msg.mLeaveCode)
				{
				case SERVER_INTERRUPT:
					info = getString(R.string.server_interrupt);
					break;
				case CONF_END:
					info = getString(R.string.meeting_end);
					break;
				case CONF_DELETED:
					info = getString(R.string.meetingdelete_by_admin);
					break;
				case CONF_PAUSED:
					info = getString(R.string.meeting_paused);
					break;
				case LOGIN_ELSEWHERE:
					info = getString(R.string.user_login_in_other_areas);
					break;
				case RECONNECT:
					info = getString(R.string.server_reconnect);
					break;
				default:
					info = null;
					break;
				}
				if(info != null)
				{
					Toast.makeText(ConfRoomActivity.this, info, Toast.LENGTH_SHORT).show();
				}
				OperExitConf();
				return;
			}
			// Last step of leaving, run only once. It releases the conference and tells other
			// components through "v2tech.ipc.exitconfcomplete". A start from a link or WX ends the
			// whole process; otherwise ConferenceList opens with the login state and the activity
			// finishes.
			case Msg_ConfExitComplete:
			{
				if(!mbExitConfComplete)
				{
					mbExitConfComplete = true;
					V2Application.mLeftColumnIsFloat = false;
					mApplication.ReleaseConf();
					Intent intentipc = new Intent("v2tech.ipc.exitconfcomplete");
				    sendBroadcast(intentipc);
				    
				    mUtils.getChatUserList().clear();
				    mConfActivity = null;
					
					if(V2Application.mLaunchFromURL || V2Application.mLaunchFromWX)
					{
						V2Application.mLaunchFromURL=false;
						V2Application.mLaunchFromWX=false;
						ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
						am.restartPackage(getPackageName());
						android.os.Process.killProcess(android.os.Process.myPid()); 
					}
					else
					{
						Intent i = new Intent(ConfRoomActivity.this,ConferenceList.class);
						if(V2Application.mHasLogin){
							i.putExtra("isRegister", "Registered");
						}else{
							i.putExtra("isRegister", "unRegister");
						}
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					}
					
					if ((mSettingPopWindow != null) && (mSettingPopWindow.isShowing() == true))
					{
						mSettingPopWindow.dismiss();
					}
				    if((exitDialog!=null)&&(exitDialog.isShowing()==true))
				    {
				    	exitDialog.dismiss();
				    }
					if(mSharedWin != null)
					{
						mSharedWin.unInitShareDocWindow();
					}	
					finish();
				}
				return;
			}
			// Same start-or-restart-and-wake steps as in onCreate. cancelTask makes a rebuild in
			// progress skip its hide-spinner message, and startTask queues one more rebuild after
			// it.
			case Msg_ConfUserEnter:
			case Msg_ConfUserExit:
			{
				if(!userListViewUpdataTask.isAlive())
				{
					userListViewUpdataTask.start();
				}
				if(!userListViewUpdataTask.getTaskIsRun()){
					userListViewUpdataTask.startTask();
				}else{
					userListViewUpdataTask.cancelTask();
					userListViewUpdataTask.startTask();
				}
				synchronized (userListViewUpdataTaskLock) {
					userListViewUpdataTaskLock.notify();
				}
				return;
			}
			// Starts at most one new stream per message. The first MMID in the remote list that no
			// slot plays goes to the first free slot; its block moves into remoteVideoLayout, gets
			// the owner's name, and is handed to StartVideoPlayerM. If every listed video is
			// already shown, or all four slots are busy, nothing changes.
			case Msg_VideoOpen:
			{
				UpdateRemoteVideoBackground(false);
				UpdateUserList();
				List<String> tempList = mApplication.GetRemoteVideoMMIDList();
				int k = 0;
				boolean ret = false;
				int i;
				// find the first remote video that is not played yet
				for(i = 0; i < tempList.size(); i++)
				{
					String MMID = tempList.get(i);
					ret = false;
					for(int j = 0; j < mPlayerViewInfos.length; j++)
					{
						if(mPlayerViewInfos[j].usedMMID != null && mPlayerViewInfos[j].usedMMID.equals(MMID))
						{
							ret = true;
							break;
						}
					}
					if(!ret)
					{
						k = i;
						break;
					}
				}
				if(!ret)
				{
					String MMID = tempList.get(k);
					for(i = 0; i < mPlayerViewInfos.length; i++)
					{
						if(!mPlayerViewInfos[i].isUsing)
						{
							break;
						}
					}
					if(i < mPlayerViewInfos.length)
					{
						mPlayerViewInfos[i].usedMMID = MMID;
						ViewGroup parent = (ViewGroup) mPlayerViewInfos[i].playerView.getParent();
						if(parent != null)
						{
							parent.removeView(mPlayerViewInfos[i].playerView);
						}
						remoteVideoLayout.addView(mPlayerViewInfos[i].playerView);
						String name = mApplication.GetNameByDevID(mPlayerViewInfos[i].usedMMID);
						if(name != null)
						{
							mPlayerViewInfos[i].userName.setText(name);
							mPlayerViewInfos[i].userName.setBackgroundColor(getResources().getColor(R.color.surface_username_color));
						}
						mConfRoom.StartVideoPlayerM(mPlayerViewInfos[i].usedMMID,
								((SurfaceView) mPlayerViewInfos[i].playerView.findViewById(R.id.player_view)).getHolder());
						mPlayerViewInfos[i].isUsing = true;
					}
				}
				return;
			}
			// Acts only while the user named by the first entry is still known. Each closed device
			// found in the remote list is removed from it and from the pending-close list if this
			// side asked, otherwise from the requested list; then its player is stopped and
			// disabled and its slot freed. The break leaves the list loop right after the removal.
			case Msg_VideoClose:
			{
				MsgVideoClose msgVideoClose = (MsgVideoClose)intent.getSerializableExtra("MSG");
				String firstJid = null;
				Iterator<Map.Entry<String, String>> iterator = msgVideoClose.mUserMMIDs.entrySet().iterator();
				if(iterator.hasNext())
				{
					Map.Entry<String, String> entry = iterator.next();
					firstJid = entry.getValue();
				}
				if(mApplication.GetUserByJID(firstJid) != null)
				{
					List<String> tempList = mApplication.GetRemoteVideoMMIDList();
					for(Map.Entry<String, String> entry : msgVideoClose.mUserMMIDs.entrySet())
					{
						String DevID = entry.getKey();
						for(String temp : tempList)
						{
							if(temp.equals(DevID))
							{
								tempList.remove(temp);
								if(mApplication.GetLatestApplyCloseVideoMMIDList().contains(DevID))
								{
									mApplication.GetLatestApplyCloseVideoMMIDList().remove(DevID);
								}
								else if(mApplication.GetLatestApplyVideoMMIDList().contains(DevID))
								{
									mApplication.GetLatestApplyVideoMMIDList().remove(DevID);
								}
								UpdateUserList();
								int i;
								for(i = 0;i < mPlayerViewInfos.length;i++)
								{
									if(mPlayerViewInfos[i].usedMMID != null && mPlayerViewInfos[i].usedMMID.equals(temp))
									{
										break;
									}
								}
								if(i < mPlayerViewInfos.length)
								{
									mConfRoom.StopVideoPlayerM(mPlayerViewInfos[i].usedMMID);
									for(ConfAV.VideoPlayerInfo videoPlayerInfo : mConfRoom.mVideoPlayerInfos)
									{
										if(mPlayerViewInfos[i].usedMMID.equals(videoPlayerInfo.usedMMID)){
											videoPlayerInfo.videoPlayer.enable(false);
										}
									}
									mPlayerViewInfos[i].isUsing = false;
									mPlayerViewInfos[i].usedMMID = null;
									remoteVideoLayout.removeView(mPlayerViewInfos[i].playerView);
								}
								break;
							}
						}
					}
				}
				return;
			}
			case Msg_ConfUserUpdate:
				UpdateUserList();
				return;
			// Only my own jid matters. "immediately" starts my camera, first recreating the
			// recorder for H.323 sending when it is not recording, and marks my video open. Any
			// other status stops the camera if it was open.
			case Msg_ConfVideoStatus:
			{
				MsgVideoStatus msgStatus = (MsgVideoStatus)intent.getSerializableExtra("MSG");
				if(mApplication.mJID.equals(msgStatus.mJid))
				{
					if(msgStatus.mStatus.equals("immediately"))
					{
						if(mConfRoom == null)
						{
							Log.e(mLogTag, "open my video too quickly, but conf av is null");
							return;
						}
						// When the window is in the background the flag below is still set, and
						// the Msg_ConfResume case starts recording once the window comes to the front.
						if(mbWindowFront)
						{
							if(mApplication.IsSendVideoH323Enabled() && !mConfRoom.IsVideoRecording())
							{
								mConfRoom.VideoRecordUninit();
								mConfRoom.VideoRecordInit();
							}
							mConfRoom.StartVideoRecord();
						}
						Log.e("Msg_ConfVideoStatus", "mApplication.SetOpenMyVideo(true)");
						mApplication.SetOpenMyVideo(true);
						return;
					}
					if(mApplication.IsMyVideoOpened())
					{
						if(mConfRoom == null)
						{
							Log.e(mLogTag, "stop my video too quickly, but conf av is null");
							return;
						}
						mConfRoom.StopVideoRecord();
						mApplication.SetOpenMyVideo(false);
						return;
					}
				}
				return;
			}
			case Msg_VoiceMuteAll:
			{
				MsgVoiceMuteAll msgMuteAll = (MsgVoiceMuteAll)intent.getSerializableExtra("MSG");
				if(msgMuteAll.mMuteAll)
				{
					UpdateVoiceState(ConfConstants.Const_VoiceMuteStatus);
				}
				else
				{
					UpdateVoiceState(ConfConstants.Const_VoiceAutoStatus);
				}
				return;	
			}
			// APPLY opens the answer dialog for the chair. RELEASE clears the user's role and the
			// global control flag. ACCEPT gives the user the role sent, or "controller" when none
			// was sent, and the user list shows the matching icon.
			case Msg_WbCtrl:
			{
				MsgWbCtrl mwc = (MsgWbCtrl)intent.getSerializableExtra("MSG");
				ConfUser user = mApplication.GetUserByJID(mwc.mUserJID);
				if(user!=null)
				{
					switch(mwc.mPurpose)
					{
					case APPLY:
						if (mApplication.IsChair())
						{
							mWBCtrlApplyUserName = user.GetName();
							openWBCtrlDialog(user.GetName() + getString(R.string.apply_wb_ctrl));
						}
						break;
					case RELEASE:
						V2Application.mWebControl = false;
						user.SetWbCtrlType(null);
						UpdateUserList();
						break;
					case ACCEPT:
						if(mwc.mCtlType==null)
						{
							user.SetWbCtrlType("controller");
						}
						else
						{
							user.SetWbCtrlType(mwc.mCtlType);
						}
						V2Application.mWebControl = true;
						UpdateUserList();
						break;
					default:
						break;
					}
				}
				return;
			}
			case Msg_ConfKick:
			{
				// Exits only when the kick names me and carries exactly the chair-kick reason
				// text.
				MsgConfKick msgKick = (MsgConfKick)intent.getSerializableExtra("MSG");
				if((mApplication.IsMyselfJID(msgKick.mUserJid) == true) && (msgKick.mReason.equals("Chair Kick you out!") == true))
				{
					Toast.makeText(mConfActivity, getString(R.string.kickout_by_chairman), Toast.LENGTH_SHORT).show();
					OperExitConf();
				}
				return;	
			}
			case Msg_ConfSync:
			{
				MsgConfSync mcs = (MsgConfSync)intent.getSerializableExtra("MSG");
				if(mcs.mSync)
				{
					mVideoSyncImg.setImageResource(R.drawable.bar_setting_video_sync_on);
					mVideoSync.setText(R.string.stop_sync_video);
					for(String mmid : new LinkedList<String>(mApplication.GetLatestApplyVideoMMIDList()))
					{
						CloseRemoteVideo(mmid);
					}
					return;
				}
				mVideoSyncImg.setImageResource(R.drawable.bar_setting_video_sync_off);
				mVideoSync.setText(R.string.sync_video);
				return;
			}
			// My own acceptance opens my microphone and sets the speaking state; anyone else's
			// starts playback. The audio mode is set before recording starts and after playback
			// starts.
			case Msg_VoiceAccept:
			{
				MsgVoiceAccept msgVoiceAccept = (MsgVoiceAccept)intent.getSerializableExtra("MSG");
				if((mApplication.IsMyselfMMID(msgVoiceAccept.mUserMMID) == true))
				{
					ChangeAudioMode(true,true);
					mConfRoom.StartAudioRecord();
					UpdateVoiceState(ConfConstants.Const_VoiceAccept);
				}
				else
				{
					mConfRoom.StartAudioPlayer();
					ChangeAudioMode(false,true);
				}		
				UpdateUserList();
				return;		
			}
			// My own mute stops the microphone, with a toast for a refusal or a stop. Playback
			// stops only when nobody is left speaking.
			case Msg_VoiceMute:
			{
				MsgVoiceMute msgVoiceStop = (MsgVoiceMute)intent.getSerializableExtra("MSG");
				if((mApplication.IsMyselfMMID(msgVoiceStop.mUserMMID) == true))
				{
					mConfRoom.StopAudioRecord();
					ConfConstants reason = null;
					switch(msgVoiceStop.mMuteReason)
					{
					case REFUSE_0:
						reason = ConfConstants.Const_VoiceRefuse_0;
						break;
					case REFUSE_10:
						reason = ConfConstants.Const_VoiceRefuse_10;
						break;
					case STOP:
						reason = ConfConstants.Const_VoiceStop;
						break;
					default:
						break;
					}
					if(reason != null)
					{
						UpdateVoiceState(reason);
					}
				}
				UpdateUserList();
				if((mApplication.IsAnyoneSpeaking() == false))
				{
					ChangeAudioMode(false,false);
					mConfRoom.StopAudioPlayer();
				}
				return;
			}
			// Only the chair is asked; the applicant's name is saved for the dialog buttons.
			case Msg_VoiceApply:
			{
				if((mApplication.IsChair() == true))
				{
					MsgVoiceApply mva = (MsgVoiceApply)intent.getSerializableExtra("MSG");
					mVoiceApplyUserName = mApplication.GetUserByJID(mva.mUserJid).GetName();
					openVoiceCtrlDialog(mVoiceApplyUserName + getString(R.string.apply_to_speak));
				}
				return;
			}
			// Removes a known document, with a separate toast for an annotation, and then falls
			// through to the layout check. An unknown jid returns at once.
			case Msg_SharedDocEnd:
				if(mApplication.mSharedManager != null)
				{
					MsgSharedDocEnd msgSharedDocEnd = (MsgSharedDocEnd)intent.getSerializableExtra("MSG");
					if(mApplication.mSharedManager.mDocList != null)
					{
						int ret = 0;
						SharedDoc tempdoc = null;
						for(SharedDoc doc : mApplication.mSharedManager.mDocList)
						{
							if(doc.mSharedDocJid.equals(msgSharedDocEnd.mFileJid))
							{
								tempdoc = doc;
								ret = 1;
								break;
							}
						}
						if(ret != 1)
						{
							return;
						}
						if(tempdoc != null && tempdoc.mNotation != null && tempdoc.mNotation.equals("1"))
						{
							Toast.makeText(ConfRoomActivity.this, R.string.close_app_note, Toast.LENGTH_SHORT).show();
						}
						else
						{
							Toast.makeText(ConfRoomActivity.this, getString(R.string.server_close_shareddoc), Toast.LENGTH_SHORT).show();
						}
						mApplication.mSharedManager.RemoveSharedDoc(msgSharedDocEnd.mFileJid);
					}
					// go on with the shared doc layout check below
					break;
				}
				return;
			case Msg_SharedDocUpdate:
				if(layoutMode == LayoutMode.DOC_LAYOUT)
				{
					UpdateShareDocList();
				}
				return;
			case Msg_SharedDocLabel:
				if(mSharedWin != null && mSharedWin.IsShow())
				{
					Log.e("ConfActivity", "draw label");
					mSharedWin.DrawLabel();
				}
				return;
			// Refreshes the list and the chair row, forgets a chat partner who is no longer chair,
			// and ends any video sync. It also swaps the file ban through mUpLoadFileFlag:
			// becoming chair under a ban lifts it, and the next chair change puts it back.
			case Msg_ConfChair:
				UpdateUserList();
				if(mApplication.isChatForbid() && !mApplication.GetChairUser().GetName().equals(mChatFrom))
				{
					mChatFrom = "";
				}
				if(mApplication.IsChair())
				{
					Toast.makeText(ConfRoomActivity.this, R.string.become_chair_control_all, Toast.LENGTH_LONG).show();
					mChairImage.setImageResource(R.drawable.bar_setting_chair_yes);
					mIAmChair.setText(R.string.i_am_chair);
				}
				if(V2Application.mVideoSync)
				{
					V2Application.mVideoSync = false;
					V2Application.mVideoSyncList.removeAllElements();
					mApplication.GetRemoteVideoMMIDList().clear();
				}
				if(mUpLoadFileFlag)
				{
					mUpLoadFileFlag = false;
					mApplication.setTransferFileForbid(true);
				}
				if(mApplication.isTransferFileForbid() && mApplication.IsChair())
				{
					mUpLoadFileFlag = true;
					mApplication.setTransferFileForbid(false);
				}
				return;
			case Msg_ConfEnterComplete:
				StartConf();
				return;
			// Rebuilds the recorder only while it is recording, in the usual order of stop,
			// uninit, init and start.
			case Msg_VideoRecordRestart:
				if(mConfRoom.IsVideoRecording())
				{
					mConfRoom.StopVideoRecord();
					mConfRoom.VideoRecordUninit();
					mConfRoom.VideoRecordInit();
					mConfRoom.StartVideoRecord();
				}
				return;
			// A cancelled H.323 send restarts the recorder in the same way.
			case Msg_ConfSendVideo:
			{
				MsgConfSendVideo msgConfSendVideo = (MsgConfSendVideo)intent.getSerializableExtra("MSG");
				if(msgConfSendVideo.mType.equals("h323") && msgConfSendVideo.mCancel && mConfRoom.IsVideoRecording())
				{
					mConfRoom.StopVideoRecord();
					mConfRoom.VideoRecordUninit();
					mConfRoom.VideoRecordInit();
					mConfRoom.StartVideoRecord();
				}
				return;
			}
			// Adds an offered download row carrying the sender's status; the dialog list is
			// refreshed now only if the dialog is open.
			case Msg_FileTransMessage:
			{
				MsgFileTransMessage msgFileTransMessage = (MsgFileTransMessage)intent.getSerializableExtra("MSG");
				FileUploadAndDownload fileUpAndDown = new FileUploadAndDownload();
				fileUpAndDown.isDownload = true;
				fileUpAndDown.mFromUser = msgFileTransMessage.mFromUser;
				fileUpAndDown.mJid = msgFileTransMessage.mJid;
				fileUpAndDown.mDesc = msgFileTransMessage.mDesc;
				fileUpAndDown.mSize = msgFileTransMessage.mSize;
				fileUpAndDown.mConfID = msgFileTransMessage.mConfID;
				fileUpAndDown.mFilePath = msgFileTransMessage.mFilePath;
				fileUpAndDown.downloadStatic = msgFileTransMessage.downloadStatic;
				fileUpAndDown.mType = msgFileTransMessage.mType;
				mFileUpAndDownList.add(fileUpAndDown);
				if(fileTransportDialog != null && fileTransportDialog.isShowing() && fileDownAdapter != null)
				{
					fileDownAdapter.notifyDataSetChanged();
				}
				return;
			}
			case Msg_FileDownloadPath:
			{
				MsgFileDownloadPath fileDownloadPath = (MsgFileDownloadPath)intent.getSerializableExtra("MSG");
				// The path is queued and the worker checked under one lock, so a worker that is
				// still running picks it up on its next pass.
				synchronized (fileDownListLock) {
					fileDownList.add(fileDownloadPath);
					if(fileDownThead != null && fileDownThead.isAlive())
					{
						return;
					}
				}
				// Each pass takes one waiting entry, copies its fields under the lock and marks it
				// DOWNLOADING so no pass takes it twice. It downloads outside the lock, removes
				// the entry on success and posts handler code 0 in both outcomes.
				fileDownThead = new Thread(new Runnable() {
					@Override
					public void run() {
						while(!fileDownStop)
						{
							// take the next waiting download and mark it as running
							MsgFileDownloadPath currMsgFileDownloadPath = new MsgFileDownloadPath();
							synchronized (fileDownListLock) {
								for(MsgFileDownloadPath msgFileDownloadPath : fileDownList)
								{
									if(msgFileDownloadPath.mDownloadstate != MsgFileDownloadPath.DownLoadState.DOWNLOADWAIT)
									{
										continue;
									}
									currMsgFileDownloadPath.mFileJID = msgFileDownloadPath.mFileJID;
									currMsgFileDownloadPath.mDownloadURL = msgFileDownloadPath.mDownloadURL;
									currMsgFileDownloadPath.mFilePath = msgFileDownloadPath.mFilePath;
									currMsgFileDownloadPath.mDownloadstate = msgFileDownloadPath.mDownloadstate = MsgFileDownloadPath.DownLoadState.DOWNLOADING;
									break;
								}
								// a worker that finds nothing ends, and the next path starts another
								if(currMsgFileDownloadPath.mDownloadURL == null)
								{
									fileDownThead = null;
								}
							}
							if(currMsgFileDownloadPath.mDownloadURL == null)
							{
								break;
							}
							// On IOException the entry stays in the list marked DOWNLOADING, so
							// this loop does not take it again; its row goes back to waiting.
							try {
								FileDownloadThread.fileDownloadToFile(currMsgFileDownloadPath.mDownloadURL, currMsgFileDownloadPath.mFilePath);
								synchronized (fileDownListLock) {
									for(MsgFileDownloadPath msgFileDownloadPath : fileDownList)
									{
										if(msgFileDownloadPath.mFileJID == currMsgFileDownloadPath.mFileJID)
										{
											fileDownList.remove(msgFileDownloadPath);
											break;
										}
									}
								}
								Log.i("filedown", "\u6587\u4ef6\u4e0b\u8f7d\u5b8c\u6210");
								if(handler != null)
								{
									// arg1 stays 0 here, which the handler reads as success.
									handler.obtainMessage(0, currMsgFileDownloadPath.mFileJID).sendToTarget();
								}
							} catch (IOException e) {
								e.printStackTrace();
								if(handler != null)
								{
									// arg1 1: the download failed, its row offers it again
									handler.obtainMessage(0, 1, 0, currMsgFileDownloadPath.mFileJID).sendToTarget();
								}
							}
							Log.i("filedown", "\u6587\u4ef6\u4e0b\u8f7d\u5b8c\u6210");
						}
					}
				});
				fileDownThead.start();
				return;
			}
			case Msg_FileTransClear:
				mFileUpAndDownList.clear();
				if(fileTransportDialog != null && fileTransportDialog.isShowing() && fileDownAdapter != null)
				{
					fileDownAdapter.notifyDataSetChanged();
				}
				return;
			// Messages from my own nickname are dropped. Group and private chats and the two file
			// notices become beans; other types are ignored. In the chat panel the bean is shown
			// at once; elsewhere a sound plays, the tab shows the news icon, and the bean waits in
			// mDataArrays.
			case Msg_ChatMessage:
			{
				MsgChatMessage mRecMsg = (MsgChatMessage)intent.getSerializableExtra("MSG");
				if(!V2Application.mLastNickname.equals(mRecMsg.mFromUser))
				{
					ChatMsgBean bean = new ChatMsgBean();
					if(mRecMsg.mChatType.toString().equalsIgnoreCase("groupchat"))
					{
						bean.setName("[" + getString(R.string.chat_public) + "] " + mRecMsg.mFromUser);
					}
					else if(mRecMsg.mChatType.toString().equalsIgnoreCase("chat"))
					{
						bean.setName("[" + getString(R.string.chat_private) + "] " + mRecMsg.mFromUser + " " + getString(R.string.talk_to_me));
					}
					else if(mRecMsg.mChatType.toString().equalsIgnoreCase("transfile"))
					{
						bean.setName("[ " + getString(R.string.private_file) + " ] " + getString(R.string.file_from) + mRecMsg.mFromUser);
					}
					else
					{
						if(!mRecMsg.mChatType.toString().equalsIgnoreCase("grouptransfile"))
						{
							return;
						}
						bean.setName("[ " + getString(R.string.public_file) + " ] " + getString(R.string.file_from) + mRecMsg.mFromUser);
					}
					bean.setDate(MyDate.getDate());
					bean.setMessage(mRecMsg.mText);
					bean.setMsgType(true);
					bean.setFlag(mRecMsg.mChatType.toString().toLowerCase(Locale.getDefault()));
					if(mRecMsg.mChatType.toString().equalsIgnoreCase("groupchat"))
					{
						Log.i("ChatWindow", "-**-\u516c\u804a--groupchat--");
						if(layoutMode == LayoutMode.CHAT_LAYOUT)
						{
							mDataArrays.add(bean);
							mChatAdapter.notifyDataSetChanged();
							return;
						}
						// A new MediaPlayer is made for each message and released when its sound
						// completes; create returns null when the sound cannot be opened.
						MediaPlayer mMediaPlayer = MediaPlayer.create(ConfRoomActivity.this, R.raw.msg);
						if(mMediaPlayer != null)
						{
							mMediaPlayer.start();
							mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									mp.release();
								}
							});
						}
						mChat.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.img_chat_news), null, null, null);
						mDataArrays.add(bean);
						return;
					}
					Log.i("ChatWindow", "----\u79c1\u804a--chat--");
					if(layoutMode == LayoutMode.CHAT_LAYOUT)
					{
						mDataArrays.add(bean);
						mChatAdapter.notifyDataSetChanged();
					}
					else
					{
						MediaPlayer mMediaPlayer = MediaPlayer.create(ConfRoomActivity.this, R.raw.msg);
						if(mMediaPlayer != null)
						{
							mMediaPlayer.start();
							mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									mp.release();
								}
							});
						}
						mChat.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.img_chat_news), null, null, null);
						mDataArrays.add(bean);
					}
					// A private message from the chair during a chat ban is remembered as the chat
					// partner, and the Msg_ConfChair case clears it again.
					if(mApplication.isChatForbid() && !mApplication.IsChair()
							&& mApplication.GetChairUser().GetName().equals(mRecMsg.mFromUser))
					{
						mChatFrom = mRecMsg.mFromUser;
						return;
					}
				}
				return;
			}
			case Msg_TransFileFailed:
				Toast.makeText(mConfActivity, getString(R.string.trans_file_failed), Toast.LENGTH_SHORT).show();
				return;
			// The pending transfer entry is removed in both outcomes. Only a success adds an
			// upload row, named by the last part of the path and sized from the recorded length.
			case Msg_UploadFileComplete:
			{
				MsgUploadFileComplete mug = (MsgUploadFileComplete)intent.getSerializableExtra("MSG");
				FileTransInfo fileinfo = mApplication.RemoveTransFileInfo(mug.mFileJID);
				if(fileinfo != null && mug.mSuccess)
				{
					FileUploadAndDownload fileUploadAndDown = new FileUploadAndDownload();
					fileUploadAndDown.isDownload = false;
					fileUploadAndDown.mDesc = fileinfo.mFilePath.substring(fileinfo.mFilePath.lastIndexOf("/") + 1);
					fileUploadAndDown.mSize = (int) fileinfo.mFileSize;
					fileUploadAndDown.mFromUser = V2Application.mLastNickname;
					mFileUpAndDownList.add(fileUploadAndDown);
					if(fileTransportDialog != null && fileTransportDialog.isShowing() && fileDownAdapter != null)
					{
						fileDownAdapter.notifyDataSetChanged();
					}
				}
				return;
			}
			case Msg_CreateAudioUdp:
			{
				MsgCreateAudioUdp msgAudioUdp = (MsgCreateAudioUdp)intent.getSerializableExtra("MSG");
				mConfRoom.CreateAudioUdpTrans(msgAudioUdp.mAudioPort);
				return;
			}
			// A video transport from another device is built only if that device is in the remote
			// list. Transports for my own device, or for other media types, pass straight to the
			// engine.
			case Msg_CreateTransport:
			{
				MsgCreateTransport msgCrt = (MsgCreateTransport)intent.getSerializableExtra("MSG");
				if(msgCrt.mmType.equals("video") && !msgCrt.srcMMID.equals(mApplication.GetMyDeviceMMID()))
				{
					List<String> tempList = mApplication.GetRemoteVideoMMIDList();
					if(tempList == null)
					{
						Log.e("", "GetRemoteVideoMMIDNodes() return null");
						return;
					}
					if(!tempList.contains(msgCrt.srcMMID) || msgCrt.srcMMID == null)
					{
						return;
					}
				}
				mConfRoom.CreateTransport(msgCrt.srcMMID, msgCrt.dstMMID, msgCrt.mmType, msgCrt.transNum);
				return;
			}
			case Msg_WannaEnter:
			{
				// Only the entry for my own jid updates the engine's device MMID.
				MsgWannaEnter msgWannaEnter = (MsgWannaEnter)intent.getSerializableExtra("MSG");
				if(msgWannaEnter.mJid.equals(mApplication.mJID))
				{
					mConfRoom.UpdateDevMMID(msgWannaEnter.mMMID);
				}
				return;
			}
			case Msg_DeviceAdd:
				UpdateUserList();
				return;
			// Only the first removed device is handled. Its video close is queued, and if it was
			// playing, it leaves the remote list and its slot is stopped and freed as in
			// Msg_VideoClose.
			case Msg_DeviceRemove:
			{
				MsgDeviceRemove msgDev = (MsgDeviceRemove)intent.getSerializableExtra("MSG");
				String firstVideoMMID = null;
				Iterator<String> iterator = msgDev.mDevices.keySet().iterator();
				if(iterator.hasNext())
				{
					firstVideoMMID = iterator.next();
				}
				CloseRemoteVideoforMSG_deviceRemove(firstVideoMMID);
				List<String> tempList = mApplication.GetRemoteVideoMMIDList();
				String temp = null;
				for(String tmpMMID : tempList)
				{
					if(tmpMMID.equals(firstVideoMMID))
					{
						temp = tmpMMID;
						break;
					}
				}
				if(temp == null)
				{
					return;
				}
				tempList.remove(temp);
				UpdateUserList();
				int i;
				for(i = 0;i < mPlayerViewInfos.length;i++)
				{
					if(mPlayerViewInfos[i].usedMMID != null && mPlayerViewInfos[i].usedMMID.equals(temp))
					{
						break;
					}
				}
				if(i < mPlayerViewInfos.length)
				{
					mConfRoom.StopVideoPlayerM(mPlayerViewInfos[i].usedMMID);
					for(ConfAV.VideoPlayerInfo videoPlayerInfo : mConfRoom.mVideoPlayerInfos)
					{
						if(mPlayerViewInfos[i].usedMMID.equals(videoPlayerInfo.usedMMID)){
							videoPlayerInfo.videoPlayer.enable(false);
						}
					}
					mPlayerViewInfos[i].isUsing = false;
					mPlayerViewInfos[i].usedMMID = null;
					remoteVideoLayout.removeView(mPlayerViewInfos[i].playerView);
				}
				return;
			}
			// Sent by onResume a second after returning. The recorder is rebuilt, the camera and
			// microphone restarted as needed, and playback resumed if someone speaks. The blocks
			// of busy slots are added back after onPause removed them.
			case Msg_ConfResume:
				mbWindowFront = true;
				if(mbWindowFront)
				{
					mConfRoom.VideoRecordUninit();
					mConfRoom.VideoRecordInit();
					if(mApplication.IsMyVideoOpened() && !mConfRoom.IsVideoRecording())
					{
						mConfRoom.StartVideoRecord();
					}
					if(mbNeedReopenAudioRecord)
					{
						mbNeedReopenAudioRecord = false;
						ChangeAudioMode(true,true);
						mConfRoom.StartAudioRecord();
					}
					if(mApplication.IsAnyoneSpeaking())
					{
						Log.e(mLogTag, "----\u5982\u679c\u6709\u4eba\u53d1\u8a00\u5c31\u542f\u52a8----");
						mConfRoom.StartAudioPlayer();
						ChangeAudioMode(false,true);
					}
				}
				for(int i = 0; i < mPlayerViewInfos.length; i++)
				{
					if(mPlayerViewInfos[i].isUsing)
					{
						ViewGroup parent = (ViewGroup) mPlayerViewInfos[i].playerView.getParent();
						if(parent != null)
						{
							parent.removeView(mPlayerViewInfos[i].playerView);
						}
						remoteVideoLayout.addView(mPlayerViewInfos[i].playerView);
					}
				}
				return;
			// Only a negative status reports a link error to the engine, with media type, source
			// MMID, transport number and reconnect flag.
			case Msg_TransStatus:
			{
				Bundle b = intent.getBundleExtra("MSG");
				int mediatype = b.getInt("mediatype");
				int status = b.getInt("status");
				String srcMMID = b.getString("srcMMID");
				int transno = b.getInt("transno");
				int reconnect = b.getInt("reconnect");
				if(status < 0)
				{
					mConfRoom.ProcessLinkError(mediatype, srcMMID, transno, reconnect);
				}
				return;
			}
			case Msg_SharedDocChange:
				break;
			case Msg_RaisingHand:
				CheckRaisingHandStatus();
				return;
			// Acts only if my nickname is on the call list under "realname". When a result is
			// pending, the result dialog shows the counts; otherwise the check-in prompt appears.
			case Msg_CallingName:
			{
				String name = V2Application.mLastNickname;
				boolean fond = false;
				for(int i = 0; i < V2Application.mCallUserList.size(); i++)
				{
					Map<String, Object> usermap = V2Application.mCallUserList.get(i);
					if(usermap.get("realname").equals(name))
					{
						fond = true;
						break;
					}
				}
				if(fond)
				{
					if(mApplication.isCallingNameResult())
					{
						MsgCallingName callResult = (MsgCallingName)intent.getSerializableExtra("MSG");
						CheckCallingNameResultStatus(callResult.mTotal, callResult.mRegistered,
								callResult.mAttend_not_register, callResult.mNotAttend);
						return;
					}
					CheckCallingNameStatus();
				}
				return;
			}
			case Msg_ApplyChair:
			{
				MsgApplyChair msgAppChair = (MsgApplyChair)intent.getSerializableExtra("MSG");
				if("refuse".equals(msgAppChair.mFlag))
				{
					Toast.makeText(ConfRoomActivity.this, R.string.failed_to_moderator, Toast.LENGTH_LONG).show();
				}
				return;
			}
			// Closes every requested video of that user's devices, then empties the user's device
			// vector, so the rebuilt list shows no device rows for them.
			case Msg_UpdateUserList:
			{
				MsgUpdateUserList muul = (MsgUpdateUserList)intent.getSerializableExtra("MSG");
				ConfUser mUser = V2Application.GetApplication().GetUserByJID(muul.mJid);
				if(mUser != null)
				{
					List<String> mList = mApplication.GetLatestApplyVideoMMIDList();
					Vector<DeviceInfo> devices = mUser.Devices();
					int size = devices.size();
					if(size != 0)
					{
						for(int j = 0; j < size; j++)
						{
							String mDevicesid = devices.get(j).mMMID;
							if(mList.contains(mDevicesid))
							{
								CloseRemoteVideo(mDevicesid);
							}
						}
						devices.removeAllElements();
					}
					UpdateUserList();
				}
				return;
			}
			default:
				return;
			}
			
			// leave the document layout when no shared document is left
			if(mApplication.mSharedManager != null)
			{
				if(!mApplication.mSharedManager.HasSharedDoc() && mSharedWin != null && mSharedWin.IsShow()
						&& layoutMode == LayoutMode.DOC_LAYOUT)
				{
					mUsers.setChecked(true);
					mDocument.setChecked(false);
					showLeftColumn();
					openUserList();
					boolean reopenVideo = false;
					if(layoutMode == LayoutMode.DOC_LAYOUT)
					{
						reopenVideo = true;
					}
					if(layoutMode == LayoutMode.USERLIST_LAYOUT)
					{
						return;
					}
					layoutMode = LayoutMode.USERLIST_LAYOUT;
					if(reopenVideo)
					{
						if (docmode_layout == null) {
							docmode_layout = (LinearLayout) findViewById(R.id.docmode_layout);
						}
						docmode_layout.setVisibility(View.GONE);
						remoteVideoLayout.setVideoLayoutMode(0);
					}
				}
				if(layoutMode == LayoutMode.DOC_LAYOUT)
				{
					UpdateShareDocList();
				}
			}
		}
	}
	// 参会人员数据的适配器
	private class MyListAdapter extends BaseAdapter
	{
		/**
		 * Draws the rows built by updateListData2. notifyDataSetChanged with a list swaps in that
		 * list, filtered or not, and redraws.
		 */
		private LayoutInflater inflater = LayoutInflater.from(ConfRoomActivity.this);
		private List<Map<String, Object>> mList;

		public MyListAdapter(List<Map<String, Object>> data)
		{
			mList = data;
		}

		@Override
		public int getCount()
		{
			return mList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}


		/**
		 * The colour marker uses the row's colour string through Color.parseColor, for example
		 * "#FF0000"; device rows and rows without a colour hide it. The chair's name is yellow and
		 * bold, my own row bold at size 15, others size 12. A row whose device is playing gets the
		 * opened-video background.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.meeting_userlist_item, null);
				holder = new ViewHolder();
				//用户颜色区域
				holder.relativeLayout_user_color = (RelativeLayout) convertView.findViewById(R.id.lineLayout_user_color);
				//用户颜色标记
				holder.admin = convertView.findViewById(R.id.user_flag);
				//角色名字
				holder.name = (TextView) convertView.findViewById(R.id.userlist_username);
				//白板图标
				holder.wbctrl = (ImageView) convertView.findViewById(R.id.userlist_wbctrl);
				//视频状态
				holder.video = (ImageView) convertView.findViewById(R.id.userlist_videocap);
				//麦克风
				holder.voice = (ImageView) convertView.findViewById(R.id.userlist_voice);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			rowData = mList.get(position);
			
			isdevice = (String) rowData.get("isdevice");
			color = (String) rowData.get("color");
			if (isdevice != null && isdevice.equals("1"))
			{
				holder.relativeLayout_user_color.setVisibility(View.INVISIBLE);
			}
			else if (color == null)
			{
				holder.relativeLayout_user_color.setVisibility(View.INVISIBLE);
			}
			else
			{ 
				holder.relativeLayout_user_color.setVisibility(View.VISIBLE);
				holder.admin.setBackgroundColor(Color.parseColor(color));
			}
			
			mUserName = (String) rowData.get("name");	


			holder.name.setText(mUserName);

			if ("true".equals(rowData.get("chairman")))
			{
				//黄色主讲人
				holder.name.setTextColor(ConfRoomActivity.this.getResources().getColor(R.color.yellow));
				holder.name.getPaint().setFakeBoldText(true);
			}


			else
			{
				//其他参会人
				holder.name.setTextColor(ConfRoomActivity.this.getResources().getColor(R.color.white));
								
				// A name like "<abc>" is compared as "abc" when checking for my own row; the text
				// shown keeps the brackets.
				if (mUserName.startsWith("<"))
				{
					mUserName = mUserName.substring(1, mUserName.length() - 1);
				}

				if (mUserName.equals(V2Application.mLastNickname))
					{
						holder.name.getPaint().setFakeBoldText(true);
						holder.name.setTextSize(15f);
					}
				else
					{
						holder.name.setTextSize(12f);
						holder.name.getPaint().setFakeBoldText(false);
					}
			}

			
			strDevID = (String) rowData.get("deviceid");
			openList = mApplication.GetRemoteVideoMMIDList();
			
			if( strDevID != null && openList.contains(strDevID) )
			{
				convertView.setBackgroundResource(R.color.user_item_opened_video_bg);
			}
			else
			{
				convertView.setBackgroundResource(0);
			}
			
			if (rowData.get("wbctrltype") != null)
			{
				if (rowData.get("wbctrltype").equals("controller"))
				{
					holder.wbctrl.setImageDrawable(ConfRoomActivity.this.getResources().getDrawable(R.drawable.user_item_controller));
				}
				else if (rowData.get("wbctrltype").equals("operator"))
				{
					holder.wbctrl.setImageDrawable(ConfRoomActivity.this.getResources().getDrawable(R.drawable.user_item_operator));
				}
				else
				{
					holder.wbctrl.setImageDrawable(null);
				}
			}
			else
			{
				holder.wbctrl.setImageDrawable(null);
			}

			// No device gives the disabled camera icon, and a mobile login the phone icon.
			// Otherwise devicestyle decides: empty gives the usable camera, audiovideo and
			// onlyvideo share one icon, onlyaudio has its own, and master_video shows the H.323
			// icon.
			if (strDevID == null)
			{
				holder.video.setImageDrawable(ConfRoomActivity.this.getResources().getDrawable(R.drawable.user_item_camera_disabled));
			}
			else
			{
				userType = (String) rowData.get("usertype");
				if (userType != null && userType.equals("mobi"))
				{
					holder.video.setImageDrawable(ConfRoomActivity.this.getResources().getDrawable(R.drawable.user_item_phone));
				}
				else
				{
					strStyle = (String) rowData.get("devicestyle");
					if (strStyle == null || strStyle.equals(""))
					{
						holder.video.setImageDrawable(ConfRoomActivity.this.getResources().getDrawable(R.drawable.user_item_camera_usable));
					}
					else if (strStyle.equals("audiovideo"))
					{
						holder.video.setImageDrawable(ConfRoomActivity.this.getResources().getDrawable(R.drawable.user_item_audiovideo));
					}
					else if (strStyle.equals("onlyvideo"))
					{
						holder.video.setImageDrawable(ConfRoomActivity.this.getResources().getDrawable(R.drawable.user_item_audiovideo));
					}
					else if (strStyle.equals("onlyaudio"))
					{
						holder.video.setImageDrawable(ConfRoomActivity.this.getResources().getDrawable(R.drawable.user_item_onlyaudio));
					}
					else if (strStyle.equals("master_video"))
					{
						holder.video.setImageDrawable(ConfRoomActivity.this.getResources().getDrawable(R.drawable.user_item_h323));
					}
				}
			}

			if (rowData.get("voice") == null)
				holder.voice.setImageDrawable(null);
			else
				holder.voice.setImageDrawable(ConfRoomActivity.this.getResources().getDrawable(R.drawable.user_item_voice));

			return convertView;
		}
		private class ViewHolder
		{
			RelativeLayout relativeLayout_user_color;
			View admin;
			TextView name;
			ImageView wbctrl;
			ImageView video;
			ImageView voice;
		}

		/**
		 * Swaps the backing list before redrawing, so getCount and getView read the new rows.
		 */
		public void notifyDataSetChanged(List<Map<String, Object>> list)
		{
			mList = list;
			super.notifyDataSetChanged();
		}
	}
	
	private class RadioButtonOnclickListener implements View.OnClickListener
	{
		@Override
		@SuppressLint("NewApi")
		public void onClick( View v )
		{					
			switch ( v.getId() )
			{
				case R.id.linearLayout_01://邀请
					mSettingPopWindow.dismiss();
					inviteDialog = new CommonDialog ( ConfRoomActivity.this, R.layout.dialog_invite, R.style.customDialog );
					inviteDialog.show();
					final TelephonyManager mgr = (TelephonyManager)ConfRoomActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
					layout_sms = (LinearLayout) inviteDialog.findViewById(R.id.invite_sms);
					layout_wechat = (LinearLayout) inviteDialog.findViewById(R.id.invite_wechat);
					layout_sms.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							inviteDialog.dismiss();
							// no SIM: no SMS is attempted, only a toast is shown
							if(TelephonyManager.SIM_STATE_ABSENT==mgr.getSimState()||TelephonyManager.SIM_STATE_UNKNOWN==mgr.getSimState()){
								Toast.makeText(ConfRoomActivity.this, R.string.no_simcard, Toast.LENGTH_SHORT).show();
							}else{
								sendSMS();
							}
						}
					});
					layout_wechat.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							WXAppExtendObject appdata = new WXAppExtendObject();
							appdata.extInfo = "v2tech://"+mServerIp+"/"+mConfid+"/"+mAttendnum+"/"+mConfPasswd+"/"+mBeginTime+"/"+mEndTime+"/";
							WXMediaMessage msg = new WXMediaMessage();
							msg.title = getString(R.string.wx_meeting_message);
							msg.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.wx76));//微信分享缩略图
							msg.description = new StringBuilder().append(getString(R.string.sms_meetid)).append(mConfid).append("\r\n").append(getString(R.string.wx_ip_address)).append(mServerIp).toString();//微信分享内容
							msg.mediaObject = appdata;
							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = buildTransaction("appdata");
							req.message = msg;
							req.scene = SendMessageToWX.Req.WXSceneSession;
							api.sendReq(req);
							inviteDialog.dismiss();
						}
					});
					break;
				case R.id.linearLayout_02://会议信息
					mSettingPopWindow.dismiss();
					confinfoDialog = new CommonDialog ( ConfRoomActivity.this, R.layout.dialog_confinfo, R.style.customDialog );
					confinfoDialog.show();
					TextView topic = (TextView) confinfoDialog.findViewById(R.id.confinfo_topic);
					TextView time = (TextView) confinfoDialog.findViewById(R.id.confinfo_time);
					TextView attend = (TextView) confinfoDialog.findViewById(R.id.confinfo_attendnum);
					TextView server = (TextView) confinfoDialog.findViewById(R.id.confinfo_serverip);
					topic.setText(mTopic);
					time.setText(mBeginTime+" -- "+mEndTime);
					attend.setText(mAttendnum);
					server.setText(V2Application.mServerIP);
					break;
				case R.id.linearLayout_03://文件传输
					mSettingPopWindow.dismiss();
					showFileTransportDialog();
					break;
				case R.id.linearLayout_04://退出会议
					mSettingPopWindow.dismiss();
					OpenExitDialog();
					break;
				case R.id.linearLayout_05://视频设置
					mSettingPopWindow.dismiss();
					showVideoSettingDialog();
					break;
				case R.id.linearLayout_06://语音设置
					mSettingPopWindow.dismiss();
					showAudioSettingDialog();
					break;
				// Offered only when no chair exists. An empty password only toasts; otherwise
				// MsgApplyChair is queued, and a refusal comes back as Msg_ApplyChair.
				case R.id.linearLayout_07://申请主席
					mSettingPopWindow.dismiss();
					if(mApplication.IsChair())
					{
						Toast.makeText(ConfRoomActivity.this, R.string.is_chairman, Toast.LENGTH_SHORT).show();
					}
					else if(ConfUser.getChairManJid()!=null)
					{
						Toast.makeText(ConfRoomActivity.this, R.string.exist_chairman, Toast.LENGTH_SHORT).show();
					}
					else
					{
						becomeChairDialog = new CommonDialog ( ConfRoomActivity.this, R.layout.dialog_apply_chair, R.style.customDialog );
						becomeChairDialog.show();
						final EditText passwd = (EditText) becomeChairDialog.findViewById(R.id.apply_chair_passwd);
						Button bt_apply = (Button) becomeChairDialog.findViewById(R.id.bt_apply_chair);
						bt_apply.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								String pass = passwd.getText().toString().trim();
								if("".equals(pass)){
									Toast.makeText(ConfRoomActivity.this, R.string.input_chairman_pwd, Toast.LENGTH_SHORT).show();
								}else{
									MsgApplyChair mac=new MsgApplyChair();
							        mac.mMyLocate=mApplication.GetMyLocate();
							        mac.mChairPasswd = pass;
							        mApplication.EnqueueMsg(mac);
							        becomeChairDialog.dismiss();
								}
							}
						});
					}
					break;
				// Anyone can end sync on this device; only the chair can start it, which also
				// sends an empty MsgConfSyncList.
				case R.id.linearLayout_08://视频同步
					mSettingPopWindow.dismiss();
					if(V2Application.mVideoSync)
					{
						V2Application.mVideoSync = false;
						V2Application.mVideoSyncList.removeAllElements();
						MsgConfSync msg = new MsgConfSync();
						msg.mFlag = "none";
						mApplication.EnqueueMsg( msg );
					}
					else if(mApplication.IsChair())
					{
						V2Application.mVideoSync = true;
						V2Application.mVideoSyncList.removeAllElements();
						MsgConfSync msg = new MsgConfSync();
						msg.mFlag = "sync";
						mApplication.EnqueueMsg( msg );
						
						MsgConfSyncList mcs = new MsgConfSyncList();
						mApplication.EnqueueMsg(mcs);
					}
					else
					{
						Toast.makeText(ConfRoomActivity.this, R.string.be_chair_can_sync_video, Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.btnswitchcamera:
					btnSwitchCameraClick();
					break;
				case R.id.chat_send:
					send();
					break;
				// Pressing the tab of the panel already shown toggles a floating column with a
				// slide; a pinned column stays. From another panel it swaps panels. Every tab
				// press arms the auto-hide.
				case R.id.radio_userlist:
					mFloadChange = true;
					if(layoutMode == LayoutMode.USERLIST_LAYOUT){
						if(V2Application.mLeftColumnIsFloat)
						{
							if(linearLayout_left.getVisibility()==View.GONE){
								linearLayout_left.startAnimation(getShowAnimation());
								mUsers.setChecked(true);
							}else{
								linearLayout_left.startAnimation(getHindAnimation());
								mUsers.setChecked(false);
								mzhanwei.setChecked(true);
							}
						}
					}else if(layoutMode == LayoutMode.DOC_LAYOUT){
						layoutMode = LayoutMode.USERLIST_LAYOUT;
						openUserList();
						showLeftColumn();
					}else if(layoutMode == LayoutMode.CHAT_LAYOUT){
						layoutMode = LayoutMode.USERLIST_LAYOUT;
						openUserList();
						showLeftColumn();
					}
					break;
				// The chat tab always resets to public chat and clears the news icon.
				case R.id.radio_chat:				
					mChatToWho = "";
					mChatToText = "";
					chatFlag = MEETING_CHAT;
					mChat.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.img_chat), null, null, null);
					mFloadChange = true;
					if(layoutMode == LayoutMode.USERLIST_LAYOUT){
						layoutMode = LayoutMode.CHAT_LAYOUT;
						openChatPopList();
						showLeftColumn();
					}else if(layoutMode == LayoutMode.DOC_LAYOUT){
						layoutMode = LayoutMode.CHAT_LAYOUT;
						openChatPopList();
						showLeftColumn();
					}else if(layoutMode == LayoutMode.CHAT_LAYOUT){
						chat_edit.setHint(R.string.chat_input_text);
						chat_edit.clearFocus();
						if(V2Application.mLeftColumnIsFloat)
						{
							if(linearLayout_left.getVisibility()==View.GONE){
								linearLayout_left.startAnimation(getShowAnimation());
								mChat.setChecked(true);
							}else{
								linearLayout_left.startAnimation(getHindAnimation());
								mChat.setChecked(false);
								mzhanwei.setChecked(true);
							}
						}
					}
					chat_edit.setHint(R.string.chat_input_text);
					break;
				// Entering document mode creates the manager and the content window if they are
				// missing, shows the document area, sets video layout 2 and reopens the last page.
				case R.id.radio_document:	
					if(mApplication.mSharedManager == null)
						mApplication.mSharedManager = new SharedDocManager();
					mFloadChange = true;
					if(layoutMode == LayoutMode.USERLIST_LAYOUT){
						layoutMode = LayoutMode.DOC_LAYOUT;
						openShareDocList();
						showLeftColumn();
						if(null == docmode_layout)
							docmode_layout = (LinearLayout)findViewById(R.id.docmode_layout);
						docmode_layout.setVisibility(View.VISIBLE);
						remoteVideoLayout.setVideoLayoutMode( 2 );
						if(null == mSharedWin)
							mSharedWin = new SharedDocContentWindow(mConfActivity);
						mSharedWin.initShareDocWindow();
						mApplication.mSharedManager.OpenLastPage();
					}else if(layoutMode == LayoutMode.DOC_LAYOUT){
						if(V2Application.mLeftColumnIsFloat)
						{
							if(linearLayout_left.getVisibility()==View.GONE){
								linearLayout_left.startAnimation(getShowAnimation());
								mDocument.setChecked(true);
							}else{
								linearLayout_left.startAnimation(getHindAnimation());
								mDocument.setChecked(false);
								mzhanwei.setChecked(true);
							}
						}
					}else if(layoutMode == LayoutMode.CHAT_LAYOUT){
						layoutMode = LayoutMode.DOC_LAYOUT;
						openShareDocList();
						showLeftColumn();
						if(null == docmode_layout)
							docmode_layout = (LinearLayout)findViewById(R.id.docmode_layout);
						docmode_layout.setVisibility(View.VISIBLE);
						remoteVideoLayout.setVideoLayoutMode( 2 );
						if(null == mSharedWin)
							mSharedWin = new SharedDocContentWindow(mConfActivity);
						mSharedWin.initShareDocWindow();
						mApplication.mSharedManager.OpenLastPage();
					}
					break;
				case R.id.radio_voice:
					DoVoice();
					break;
				// Switches to private chat with the long-pressed user; chatFlag and mChatCurrent
				// are set after the panel opens.
				case R.id.user_item_pop_send_message:
					mPopupMenu.dismiss();	
					mChat.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.img_chat), null, null, null);
					openChatPopList();
					showLeftColumn();
					layoutMode = LayoutMode.CHAT_LAYOUT;
					mChat.setChecked(true);
					mChatToText = getString(R.string.talk_to)+" "+mChatToWho+getString(R.string.talking)+":";
					chat_edit.setHint(mChatToText);
					chatFlag=USER_CHAT;
					V2Application.mChatCurrent = (String) mCurUserState.get("name");
					break;	
				case R.id.user_item_pop_send_file:
					mPopupMenu.dismiss();
					if(!isForbid()){
						showFileChooserPop(false);
					}
					break;			
				// Kicks the user of the long-pressed row, found by mmid; a user who has already
				// left sends nothing.
				case R.id.user_item_pop_kick_out:
					mPopupMenu.dismiss();
	    			String strMMID = (String ) mCurUserState.get( "mmid" );
					ConfUser user = mApplication.GetUserByMMid( strMMID );
					if( user != null ) {
				 		MsgKickOut msgKick = new MsgKickOut();
						msgKick.mMyLocate = mApplication.GetMyLocate();
						msgKick.mUserJid = user.GetJid();
						mApplication.EnqueueMsg(msgKick);
					}
					break;
 				// Hands the chair to the user of the long-pressed row, turning off video sync on
 				// this device first.
 				case R.id.user_item_pop_replacement_chair:
 					mPopupMenu.dismiss();
 					if(mApplication.IsChair()){
	 					ConfUser curuser=mApplication.
	        					GetUserByMMid((String)mCurUserState.get("mmid"));
	 					if(curuser!=null){
	 						V2Application.mVideoSync = false;
	 						MsgConfChair msg=new MsgConfChair();
	 			    		msg.mUserJid=curuser.GetJid();
	 			    		msg.mMyLocate=mApplication.GetMyLocate();
	 			    		mApplication.EnqueueMsg(msg);
	 					}
 					}
 					break;
				default:
					break;				
			}			
		}
	}

    /**
     * Tracks creation, destruction and size changes of the player surfaces.
     */
    class SVPlayerCallback implements SurfaceHolder.Callback {

        /**
         * Every callback finds its slot by comparing the holder against the four slots'
         * SurfaceViews.
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            for (int i = 0; i < mPlayerViewInfos.length; i++) {
                View playerView = mPlayerViewInfos[i].playerView;

                SurfaceView sv = (SurfaceView) playerView.findViewById(R.id.player_view);
                if (holder == sv.getHolder()) {
                    mPlayerViewInfos[i].lock.lock();
                    mPlayerViewInfos[i].surfaceViewCreated = false;
                    mPlayerViewInfos[i].lock.unlock();
                }
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if(mSVAuthor != null){
                mSVAuthor.setZOrderMediaOverlay(true);
            }
            for (int i = 0; i < mPlayerViewInfos.length; i++) {
                View playerView = mPlayerViewInfos[i].playerView;
                SurfaceView sv = (SurfaceView) playerView.findViewById(R.id.player_view);
                if (holder == sv.getHolder()) {
                    mPlayerViewInfos[i].lock.lock();
                    mPlayerViewInfos[i].surfaceViewCreated = true;
                    mPlayerViewInfos[i].lock.unlock();
                }
            }

        }

        /**
         * Passes the new size to the engine only for a slot that is playing a device.
         */
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            for (int i = 0; i < mPlayerViewInfos.length; i++) {
                View playerView = mPlayerViewInfos[i].playerView;
                SurfaceView sv = (SurfaceView) playerView.findViewById(R.id.player_view);
                if (holder == sv.getHolder()) {
                    if (mPlayerViewInfos[i].usedMMID != null) {
                        mConfRoom.SetPlayViewSizeM(width, height, mPlayerViewInfos[i].usedMMID);
                    }
                }
            }
        }

    }

    // Reads the two index-aligned lists directly; page rows cannot be selected, and ids are plain
    // positions.
    class ShareDocListAdapter extends BaseExpandableListAdapter {
        class GroupViewHold {
            TextView title;
            ImageView indicate;
        }

        class ChildViewHold {
            TextView title;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return shareDocListallChildData.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHold childHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(ConfRoomActivity.this).inflate(R.layout.meeting_sharedoc_list_item, null);
                childHolder = new ChildViewHold();
                childHolder.title = (TextView) convertView.findViewById(R.id.sharedoc_list_page);
                convertView.setTag(childHolder);
            } else {
                childHolder = (ChildViewHold) convertView.getTag();
            }

            childHolder.title
                    .setText((CharSequence) shareDocListallChildData.get(
                            groupPosition).get(childPosition).get(
                            "TITLE"));
            // The page now shown, matched by jid and one-based page number, gets a translucent
            // grey background with alpha 85.
            if (mstrCurrentFileJid != null) {
                Object jid = shareDocListParentData
                        .get(groupPosition).get("fileJid");
                // Highlight the page currently shown
                if (mstrCurrentFileJid.equals(jid)
                        && mCurrentPageNum == (childPosition + 1)) {
                    childHolder.title.setBackgroundColor(Color.argb(85, 85, 85,
                            85));
                } else {
                    childHolder.title.setBackgroundColor(Color.TRANSPARENT);
                }
            } else {
                childHolder.title.setBackgroundColor(Color.TRANSPARENT);
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return shareDocListallChildData.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return shareDocListParentData.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return shareDocListParentData.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHold groupHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(ConfRoomActivity.this).inflate(R.layout.meeting_sharedoc_list_group, null);
                groupHolder = new GroupViewHold();
                groupHolder.indicate = (ImageView) convertView.findViewById(R.id.indicator);
                groupHolder.title = (TextView) convertView.findViewById(R.id.sharedoc_list_page);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupViewHold) convertView.getTag();
            }

            // Annotation groups have no pages, so their expand indicator is hidden; they are
            // recognised by their title text.
            if (shareDocListParentData.get(groupPosition).get("TITLE").toString().equals(ConfRoomActivity.this.getString(R.string.app_note))) {
                groupHolder.indicate.setVisibility(View.INVISIBLE);
            } else {
                groupHolder.indicate.setVisibility(View.VISIBLE);
                if (isExpanded) {
                    groupHolder.indicate.setImageResource(R.drawable.doc_open);
                } else {
                    groupHolder.indicate.setImageResource(R.drawable.doc_close);
                }
            }
            groupHolder.title.setText((CharSequence) shareDocListParentData.get(groupPosition).get("TITLE"));
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

    }


    /**
     * Rebuilds the user list data whenever a start is requested, then waits on the lock.
     */
    class Task extends Thread {
        /**
         * start asks for one more rebuild, cancel suppresses the hide-spinner message of a rebuild
         * in progress, and taskIsRun tells whether a rebuild is running. All three are volatile
         * because the main thread writes them.
         */
        volatile boolean taskIsRun = false;
        volatile boolean start = false;
        volatile boolean cancel = false;

        public boolean getTaskIsRun() {
            return taskIsRun;
        }

        public void startTask() {
            start = true;
        }

        public void cancelTask() {
            cancel = true;
        }

        @Override
        public void run() {
            // Each rebuild posts code 2 to show the spinner, builds the rows off the main thread,
            // posts code 5 to bind them, then posts code 3 to hide the spinner unless cancelled.
            // Several start requests made before a rebuild begins still give one rebuild.
            while (true) {
                do {
                    if (start) {
                        start = false;
                        taskIsRun = true;
                        handler.obtainMessage(2).sendToTarget();

                        mAllUsersListData = updateListData2();

                        handler.obtainMessage(5).sendToTarget();

                        if (!cancel) {
                            handler.obtainMessage(3).sendToTarget();
                        } else
                            cancel = false;
                        taskIsRun = false;
                        break;
                    } else {
                        // With no start pending, the thread sleeps on the lock until it is
                        // notified; start is read again under the lock, so a start made just
                        // before is not missed. An interrupt while waiting ends the thread for good.
                        synchronized (userListViewUpdataTaskLock) {
                            try {
                                if (!start)
                                    userListViewUpdataTaskLock.wait();
                            } catch (InterruptedException e) {
                                return;
                            }
                        }
                    }
                } while (true);
            }
        }
    }
}
