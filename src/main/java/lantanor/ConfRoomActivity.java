package lantanor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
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
import com.v2.phone.R;
import com.v2.webservice.ChatMsgBean;
import com.v2.webservice.MyUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import util.CommonDialog;

import v2av.ConfAV;

import v2conf.ConfUser;
import v2conf.V2Application;
import v2conf.message.MsgFileDownloadPath;

@SuppressLint({ "ResourceAsColor", "NewApi" })
public class ConfRoomActivity extends Activity{
	private static String			mLogTag			= "ConfRoomActivity";
	// 调整码率的选择列表
	private RadioButton[]			radioButtonsCodeRates;
	
	// Static, so one LayoutParams object is shared by every instance of this activity.
	public static WindowManager.LayoutParams params = new WindowManager.LayoutParams();
	public static int TOOL_BAR_HIGH = 0;
	
	public SharedDocContentWindow	mSharedWin		= null;
	private String				mServerIp;

	
	ImageView imageViewUser;
	ImageView imageViewShareDoc;
	ImageView imageViewChat;
	RadioButton mUsers ;
	RadioButton mDocument;
	RadioButton mChat;
	RadioButton mzhanwei;
	TextView mIAmChair;	
	TextView mMeetingTopic;
	ImageView mChairImage;
	
	public static ConfRoomActivity	mConfActivity;
	private static final String			BVOLUME			= "broadcase_volume";
	
	private static final String			ISSILENCE		= "is_silence";
	
	private static final String			SVOLUME			= "system_broadcase_volume";
	
	private boolean						mbConfExited;
	
	LinearLayout							mLayoutLogoTop;
	RelativeLayout							mLayoutAV;
	RadioButtonOnclickListener listener;
	LinearLayout no_docmode_layout;
	LinearLayout docmode_layout;
	private PopupWindow mPopupMenu;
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
public LinearLayout videoArea;
ViewGroup remoteVidoe1;
ViewGroup remoteVidoe2;
ViewGroup remoteVidoe3;
static View local_video_frame;
ViewGroup remoteVidoe4;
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

	// The no-argument Handler binds to the looper of the thread that builds the activity, so all
	// these view updates run on that thread.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

				
			case 0: {
				// msg.obj must be the String jid of a finished download. Every download entry with
				// that jid is set to 3 (done), and each match shows its own toast.
				String Jid = (String) msg.obj;
				for (FileUploadAndDownload fileUpAndDown : mFileUpAndDownList) {
					if (fileUpAndDown.isDownload) {
						if (fileUpAndDown.mJid.equals(Jid)) {
							fileUpAndDown.downloadStatic = 3;
							// A duration of 1 is Toast.LENGTH_LONG.
							Toast.makeText(ConfRoomActivity.this,R.string.download_complete, 1).show();
						}
					}
				}
				// The list is redrawn only while the transfer dialog is showing and its adapter
				// exists. Otherwise the new status is seen the next time the list is drawn.
				if (fileTransportDialog != null&& fileTransportDialog.isShowing()
						&& (fileDownAdapter != null)) {
					fileDownAdapter.notifyDataSetChanged();
				}
				break;
			}
			case 1:
				// Each message 1 counts one tick, but only while mFloadChange is set. On the fifth
				// tick the counter and the flag are both cleared, even when the left column is not
				// floating.
				if(mFloadChange){
					   timeFlag = timeFlag +1;
					   Log.i(mLogTag, "计时器  秒 = " + timeFlag);
					   if(timeFlag == 5){
						   if(V2Application.mLeftColumnIsFloat){
							   // Hiding the column also checks mzhanwei and unchecks the three tab
							   // buttons, so no tab stays selected while the column is hidden.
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
			// No break here: case 4 falls through into case 5, so after UpdateUserList the adapter
			// is also refreshed and a is reset to zero.
			case 4 : UpdateUserList();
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

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.i(mLogTag, "此Activity被系统回收");
		// A restored instance is finished rather than rebuilt, so the room is never shown from
		// saved state.
		ConfRoomActivity.this.finish();
	}

	private SurfaceView mSVAuthor = null;
	private SurfaceView mSVPlayer = null;
	public SVPlayerCallback mCallback = new SVPlayerCallback();
	public ImageView mNoVideoPic = null;
	private ImageView mNoAuthorView = null;

	
	
	
	// One slot per remote video view. Each slot has its own lock, and usedMMID records which
	// stream holds it while isUsing is true.
	public class PlayerViewInfo {
		public FrameLayout playerView= null;
		public TextView userName= null;
		public boolean isUsing= false;
		public String usedMMID= null;
		public Lock lock= new ReentrantLock();
		public boolean surfaceViewCreated= false;
	}
	// There are four slots, and each entry stays null until it is assigned.
	public PlayerViewInfo[] mPlayerViewInfos = new PlayerViewInfo[4];

	
	public  RemotVidoeFrameLayout remoteVideoLayout= null;

	public ConfAV		mConfRoom			= null;
	private boolean		mbNeedReopenAudioRecord	= false;	// 标记是否需要重新打开音频采集
	private boolean		mbLastVoiceState	= false;
	
	// 调整码率的选择列表
	private Map<Integer, RadioButton> map = null;
	private Map<Integer, RadioButton> mapCodeRates = null;
	// Starts at the first quality button. It holds an index, not a value.
	private int lastCheckFlag = 1;// 记录上次选中的质量按钮，默认是第一。
	private int lastCheckCodeRateFlag = 1;// 记录上次选中的码率状态
	// This is an index into the frame-rate choices, not a frame rate.
	private int lastFpsFlag = 5;// 记录上次选中的帧率按钮，fps索引第5个

	private ImageButton btnSwitchCamera = null;
	
	private Timer		mConfTimer			= null;
	private TimerTask	mConfTimerTask		= null;
	
	// 全局工具
	private MyUtils		mUtils				= MyUtils.GetUtils();
	
	private boolean		mbAlreadyEnter		= false;

	private boolean		mbWindowFront		= false;

	private boolean		mPerExited			= false;

	private boolean		mbExitConfComplete	= false;

	private ListView mListView = null;
	private PopupWindow resolutionPopupWindow = null;
	
	public int mCurrentPageNum;
	
	TextView mVideoSync;
	ImageView mVideoSyncImg;
	
	
	private String					mConfid;					// 会议ID

	public String					mstrLastFileJid;
	public String					mstrCurrentFileJid;
	private RadioButton[] radioButtons;

	private String mAttendnum;
	
	private String					mBeginTime, mEndTime, mConfPasswd;
	
	private ConfUser mCurUser;
	private Map<String, Object> mCurUserState;
	
	private Dialog audioSettingDialog;
	private Dialog videoSettingDialog;
	private V2Application mApplication = null;

	private BroadcastReceiver		mBCReceiver;


	private BroadcastReceiver mHeadsetBC = null;
	private PopupWindow mSettingPopWindow = null;
	
	private ProgressBar		mLoadingUser;
	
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

	private Button BT_speak;
	private Button button_save;
	private TextView folder_path_textview;
	private ExpandableListView mShareDocListView;

	private EditText chat_edit;
	private ListView chat_list;
	private Dialog fileTransportDialog;
	CommonDialog exitDialog;


	private IWXAPI api;
	CommonDialog mRaisingHandDialog;
	private String mVoiceApplyUserName = null;
	private String                   mWBCtrlApplyUserName = null;//白板控制申请人姓名
	private int currentBroadcaseVolume = 0;
	
	private Thread fileDownThead = null;//文件下载线程
	// Volatile, so a stop request set on one thread is seen by the download thread.
	private volatile boolean fileDownStop = false;
	private List<MsgFileDownloadPath> fileDownList = new ArrayList<MsgFileDownloadPath>();
	private Object fileDownListLock = new Object();
	

	//聊
	private ChatMsgViewAdapter mChatAdapter;

	private boolean isSilence;
	
	boolean flag = false;
	boolean changID = false;
	private MyListAdapter adapter = null;

    private String mRemoteDevID = null; // 当前选定用户的deviceID
	
	private List<ChatMsgBean>		mDataArrays			= new ArrayList<ChatMsgBean>();

	private int chatFlag = 2;//聊天类型
	private String mChatToWho = "";//点对点聊天时的DEVID
	private String mChatToText = "";
	private String contentMsg = "";
	private String mSearchText = "";
	private String mChatFrom = "";
	
	private List<Map<String, Object>> mAllUsersListData = new ArrayList<Map<String,Object>>();
	
	/**
	 * 三个布局的模式：参会人员、文档、聊天
	 */
	enum LayoutMode {
		USERLIST_LAYOUT, DOC_LAYOUT, CHAT_LAYOUT
	}
	LayoutMode layoutMode = LayoutMode.USERLIST_LAYOUT;
	
   
    // getDefaultAdapter returns null on devices without Bluetooth, so blueadapter may be null.
    BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();
    
    public class FileUploadAndDownload {
    	public boolean	isDownload = true;
    	public String mFromUser = null;
    	public String mDesc = null;
    	public int mSize = 0;
    	public String mJid = null;
    	public String mConfID = null;
    	public String mFilePath = null;
    	public String mType = null;
    	/**
    	 * Valid values are 0 to 3. Message 0 in the handler only ever sets 3.
    	 */
    	public int	downloadStatic = 0;//0等待下载   1 下载中  2暂停下载  3下载完成
    }
    
    CommonDialog confinfoDialog;
    CommonDialog inviteDialog;
    CommonDialog becomeChairDialog; 
    CommonDialog mCallingNameDialog; // 立即点名提醒
    CommonDialog mCallingNameResult; // 立即点名结果
    
    private List<FileUploadAndDownload> mFileUpAndDownList = new ArrayList<ConfRoomActivity.FileUploadAndDownload>();
    private FileDownAdapter fileDownAdapter = null;//下载的适配器

    public boolean mFloadChange = false;
    
	private int timeFlag = 0;
	
	Map<String, Object> cv = null;
	
	String isdevice = null;
	String color = null;
	String strDevID = null;
	String userType = null;
	String strStyle = null;
	List<String> openList = null;
	
	Task userListViewUpdataTask = new Task();
	Object userListViewUpdataTaskLock = new Object();
	
	private boolean mUpLoadFileFlag = false;

	
	List<Map<String, Object>> shareDocListParentData = null;
	List<List<Map<String, Object>>> shareDocListallChildData = null;
	ShareDocListAdapter madapter = null;



}
