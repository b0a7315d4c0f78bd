package lantanor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.v2.phone.R;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import util.CommonDialog;

import v2av.ConfAV;
import v2av.IRTStatusListener;

import v2conf.ConfUser;
import v2conf.V2Application;
import v2conf.message.MsgCallingName;
import v2conf.message.MsgConfExit;
import v2conf.message.MsgVoiceAccept;
import v2conf.message.MsgVoiceApply;
import v2conf.message.MsgVoiceRefuse;
import v2conf.message.MsgVoiceStop;
import v2conf.message.MsgWbCtrl;
import v2conf.shareddoc.SharedDoc;

@SuppressLint({"ResourceAsColor", "NewApi"})
public class ConfRoomActivity extends Activity{
    public static ConfRoomActivity mConfActivity;
    private String mConfid;
    private static String mLogTag = "ConfRoomActivity";

    private SurfaceView mSVAuthor = null;
    private SurfaceView mSVPlayer = null;// 视频窗口
    private ImageView mNoAuthorView=null;
    public ConfAV mConfRoom = null;
    
    private boolean mbNeedReopenAudioRecord = false;
    
    private boolean mbLastVoiceState = false;// 发言申请状态
    CommonDialog mCallingNameDialog;
    CommonDialog mCallingNameResult;
    public SharedDocContentWindow mSharedWin = null;
    View mUserView;
    private Button  BT_speak;
    private String mVoiceApplyUserName=null;
    private String mWBCtrlApplyUserName = null;
    
    private Timer mConfTimer = null;
    private TimerTask mConfTimerTask = null;
    private boolean mbAlreadyEnter = false;
    private boolean mPerExited=false;
    private boolean mbConfExited;
    private V2Application mApplication = null;
    ImageView imageViewUser;
    LinearLayout linearLayout_left;
    @SuppressLint("CutPasteId")
    private void popupCallingNameWindow()
    {
	mCallingNameDialog = new CommonDialog(this, R.layout.dialog_exit, R.style.customDialog);
	mCallingNameDialog.show();
	TextView titleText = (TextView) mCallingNameDialog.findViewById(R.id.titleText);
	TextView msgText = (TextView) mCallingNameDialog.findViewById(R.id.message);
	titleText.setText( getString(R.string.callingname));
	msgText.setText( getString(R.string.callingname_content));

	Button cancelbut = (Button) mCallingNameDialog.findViewById(R.id.cancelbut);
	// 8 is View.GONE, so only the registration button is visible.
	cancelbut.setVisibility(8);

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
		// With no chair user, nothing is sent but the dialog still closes.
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
    
    private String mChatFrom = "";
    private void CheckCallingNameResultStatus(int mTotal,int mRegistered,int mAttend_not_register,int mNotAttend)
    {
	// The result flag is cleared before the dialog is shown, so one flag set gives one popup.
	// Without the flag, any result dialog still open is closed.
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
    
    
    @SuppressLint("CutPasteId")
    private void popupCallingNameResultWindow(int mTotal,int mRegistered,int mAttend_not_register,int mNotAttend)
    {
	// Dismisses the old dialog first, because the field is about to point at the new one.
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
	// Attendance is registered plus attended-but-not-registered, for example 3 + 2 = 5.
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
	// Acts only while the shared window is shown. It clears both document ids and resets the page
	// to 0.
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
    public String mstrCurrentFileJid;
    public int mCurrentPageNum;
    public String mstrLastFileJid;
  //显示文档的指定页
    public void DisplayDoc(String strFileJid, int pageNum)
    {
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
	    // The previous current document becomes the last one before it is overwritten.
	    mstrLastFileJid = mstrCurrentFileJid;
	    mstrCurrentFileJid = strFileJid;
	    // pageNum is 0-based but is stored 1-based, so page 0 is kept as 1. An unknown fileJid
	    // changes nothing.
	    mCurrentPageNum = (pageNum +1);
	    
	    if (doc.mSharedFileName.equals("wbSharing"))
	    {
		// The whiteboard share has no pages, so it is shown as page 0 of 1.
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
	String strResult = null;
	
	// Returns the text after the last "/", or after the last "\" only if there is no "/".
	// "a/b/c.doc" gives "c.doc", a path with no separator gives null, and "wbSharing" is returned
	// unchanged.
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
	// Runs at most once per activity: the first call sets mPerExited and every later call returns
	// here, so the exit message is never queued twice.
	if (!mPerExited) 
	{
	    mPerExited=true;
	}else 
	{
	    return;
	}
	// Media and timer teardown is guarded separately by mbConfExited, so it is skipped if it
	// already ran, while the exit steps below still run.
	if (!mbConfExited)
	{
	    PauseConf();
	    List<String> tempList = mApplication.GetRemoteVideoMMIDList();
	    // Clears the list the application returned, so the remote-video MMIDs are emptied wherever
	    // that same list is read.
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
	// Any exception skips every later step, for example leaving mbAlreadyEnter false and the timer
	// unscheduled.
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
	    // Set by PauseConf only when audio recording was active, so recording restarts here only
	    // if it was running before the pause.
	    if (mbNeedReopenAudioRecord)
	    {
		mbNeedReopenAudioRecord = false;
		ChangeAudioMode(true, true);
		mConfRoom.StartAudioRecord(); 
	    }
	    // The timer is created only once and survives pause and resume. It is a daemon timer that
	    // fires at once and then every 1000 ms, and it posts message 1 to handler so the work runs
	    // on the handler's thread, not the timer thread.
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
    
    private void PauseConf() {
	// Remembers whether audio was recording so StartConf can restore it. The recorder stops before
	// the player, and video recording stops before VideoRecordUninit.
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
	// The state flips on every press, before any reply to the apply or stop message arrives.
	if (!mbLastVoiceState)// 按下发言
	{
	    Toast.makeText(mConfActivity, getString(R.string.meeting_speak_apply), Toast.LENGTH_SHORT).show();
	    BT_speak.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_voice_apply, 0, 0, 0);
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
	 new AlertDialog.Builder(this).setTitle(R.string.common_tooltip)
	 .setCancelable(false)
	.setMessage(message).setPositiveButton(R.string.allow,
			new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialoginterface, int i) {
					// The name is read when the button is clicked, not when the dialog was built.
					// The accept is sent only if the user's MMID is still in the apply list, and
					// it is removed first, so it is never sent twice for one request.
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
					
					// Same as the allow path: a refusal goes out only while the request is still
					// pending.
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
	 new AlertDialog.Builder(this).setTitle(R.string.common_tooltip)
	 .setCancelable(false)
	.setMessage(message).setPositiveButton(R.string.allow,
			new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialoginterface, int i) {
				// Unlike voice requests, there is no pending-request check: the reply is sent
				// whenever the named user is found.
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
    public Animation getHindAnimation() {
	// Slides the view left by its own width over 500 ms at a constant speed, then sets it GONE so
	// it stops taking space.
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
    public Animation getShowAnimation() {   // 显示动画
	// Slides in from one width to the left. The view is made visible at the start, otherwise the
	// slide would not be seen.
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
    public boolean mFloadChange = false;
   private String buildTransaction(String type) 
   {
	// The type followed by the current time in milliseconds, for example "img" at 1000 gives
	// "img1000". A null type gives the time alone.
	return (type == null) ? String.valueOf(System.currentTimeMillis())
		: type + System.currentTimeMillis();
   }
    // Four video slots. OperExitConf stops every slot marked isUsing and resets it.
    public PlayerViewInfo[] mPlayerViewInfos = new PlayerViewInfo[4];// 视频控件
   public void openUserList()
    {
	// The user view and its toggle listener are built once and reused on every open.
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
			// mFloadChange is set only when switching to floating and is never cleared here.
			mFloadChange = true;
			V2Application.mLeftColumnIsFloat = true;
			linearLayout_left.setBackgroundResource(R.drawable.bg_translucence_1);
			imageViewUser.setImageResource(R.drawable.pop_not);
		    }
		    showLeftColumn();
		}
	    });
	}
	// The cached view must be detached before it is added again, because addView throws if the
	// child still has a parent.
	linearLayout_left.removeAllViews();
	linearLayout_left.addView(mUserView);
	// Background and icon are set again on each open to match the shared floating flag.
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
}
