package lantanor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import com.v2.phone.ConferenceList;
import com.v2.phone.R;
import com.v2.webservice.ChatMsgBean;
import com.v2.webservice.MyUtils;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import util.CommonDialog;
import util.MyDate;

import v2av.ConfAV;

import v2conf.ConfUser;
import v2conf.DeviceInfo;
import v2conf.FileDownloadThread;
import v2conf.FileTransInfo;
import v2conf.V2Application;
import v2conf.message.Messages;
import v2conf.message.MsgApplyChair;
import v2conf.message.MsgCallingName;
import v2conf.message.MsgChatMessage;
import v2conf.message.MsgConfKick;
import v2conf.message.MsgConfLeave;
import v2conf.message.MsgConfSendVideo;
import v2conf.message.MsgConfSync;
import v2conf.message.MsgCreateAudioUdp;
import v2conf.message.MsgCreateTransport;
import v2conf.message.MsgDeviceRemove;
import v2conf.message.MsgFileDownloadPath;
import v2conf.message.MsgFileTransMessage;
import v2conf.message.MsgSharedDocEnd;
import v2conf.message.MsgUpdateUserList;
import v2conf.message.MsgUploadFileComplete;
import v2conf.message.MsgVideoClose;
import v2conf.message.MsgVideoStatus;
import v2conf.message.MsgVoiceAccept;
import v2conf.message.MsgVoiceApply;
import v2conf.message.MsgVoiceMute;
import v2conf.message.MsgVoiceMuteAll;
import v2conf.message.MsgWannaEnter;
import v2conf.message.MsgWbCtrl;
import v2conf.shareddoc.SharedDoc;

@SuppressLint({ "ResourceAsColor", "NewApi" })
public class ConfRoomActivity extends Activity 
{
	// One row of the file transfer list. isDownload is false for an upload this client finished.
	public class FileUploadAndDownload {
		public boolean isDownload = true;
		public String mFromUser = null;
		public String mDesc = null;
		public int mSize = 0;
		public String mJid = null;
		public String mConfID = null;
		public String mFilePath = null;
		public String mType = null;
		public int downloadStatic = 0;
	}
	// Volatile because the download worker thread reads it on every pass.
	private volatile boolean fileDownStop = false;
	private Thread fileDownThead = null;
	// Guarded by fileDownListLock; both the receiver and the download worker touch it.
	private List<MsgFileDownloadPath> fileDownList = new ArrayList<MsgFileDownloadPath>();//待下载文件路径列表
	private Object fileDownListLock = new Object();
	
	
	public static ConfRoomActivity mConfActivity;
	private static String mLogTag = "ConfRoomActivity";
	// Four view slots, so at most four remote videos are shown at once.
	public PlayerViewInfo mPlayerViewInfos[] = new PlayerViewInfo[4];
	public RemotVidoeFrameLayout remoteVideoLayout = null;
	public ConfAV mConfRoom = null;
	private boolean mbNeedReopenAudioRecord = false;
	public SharedDocContentWindow mSharedWin = null;
	TextView mIAmChair,mVideoSync;
	ImageView mChairImage,mVideoSyncImg;
	private MyUtils mUtils = MyUtils.GetUtils();
	private boolean mbWindowFront = false;
	private boolean mbExitConfComplete = false;
	private V2Application mApplication = null;
	private PopupWindow mSettingPopWindow = null;
	private List<ChatMsgBean> mDataArrays = new ArrayList<ChatMsgBean>();	
	RadioButton mUsers;	       	//用户列表切换按钮
	RadioButton mChat;       	//聊天切换按钮
	RadioButton mDocument;
	private String mChatFrom = "";
	LayoutMode layoutMode = LayoutMode.USERLIST_LAYOUT;
	private List<FileUploadAndDownload> mFileUpAndDownList = new ArrayList<FileUploadAndDownload>();
	private FileDownAdapter fileDownAdapter = null;
	enum LayoutMode{
		USERLIST_LAYOUT,
		DOC_LAYOUT,
		CHAT_LAYOUT
	}
	CommonDialog exitDialog;
	String color = null;
	LinearLayout docmode_layout;

	ImageView next;


	private Dialog fileTransportDialog;
	Task userListViewUpdataTask = new Task();	
	Object userListViewUpdataTaskLock = new Object();
	
	private ChatMsgViewAdapter mChatAdapter;
	private boolean mUpLoadFileFlag = false;
	private class MyBroadCastReceiver extends BroadcastReceiver
	{ 

		@Override
		public void onReceive(Context context, Intent intent) 
		{ 
			Messages msgType = (Messages)intent.getSerializableExtra("MsgType");
			// The switch table turns each Messages ordinal into the case number used below, so
			// these labels are table positions rather than enum names. Reordering the enum without
			// rebuilding that table sends messages to the wrong case.
			switch($SWITCH_TABLE$v2conf$message$Messages()[msgType.ordinal()])
			{
			case 1:
				// The flag makes the end-of-meeting warning show only once.
				if(!mApplication.IsConfAlarm())
				{
					mApplication.SetConfAlarm(true);
					Toast.makeText(mConfActivity, getString(R.string.meeting_willbe_end), Toast.LENGTH_SHORT).show();
				}
				return;
			case 6:
			{
				MsgConfLeave msg = (MsgConfLeave)intent.getSerializableExtra("MSG");
				String info;
				switch($SWITCH_TABLE$v2conf$message$MsgConfLeave$LeaveCode()[msg.mLeaveCode.ordinal()])
				{
				case 2:
					info = getString(R.string.server_interrupt);
					break;
				case 3:
					info = getString(R.string.meeting_end);
					break;
				case 4:
					info = getString(R.string.meetingdelete_by_admin);
					break;
				case 5:
					info = getString(R.string.meeting_paused);
					break;
				case 6:
					info = getString(R.string.user_login_in_other_areas);
					break;
				case 7:
					info = getString(R.string.server_reconnect);
					break;
				// Leave codes without text exit quietly; every leave code exits the conference.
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
			case 9:
			{
				// The flag makes the teardown run once even if the exit message arrives again.
				if(!mbExitConfComplete)
				{
					mbExitConfComplete = true;
					V2Application.mLeftColumnIsFloat = false;
					mApplication.ReleaseConf();
					Intent intentipc = new Intent("v2tech.ipc.exitconfcomplete");
				    sendBroadcast(intentipc);
				    
				    mUtils.getChatUserList().clear();
				    mConfActivity = null;
					
					// After a launch from a link the package is restarted and the process killed.
					// Otherwise ConferenceList is brought up with the activities above it cleared.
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
					
					// Windows are dismissed before finish() so that none outlives the activity.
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
			case 11:
			case 14:
			{
				// The worker is started only when it is not alive. A running task is cancelled and
				// restarted so that only the latest request is acted on.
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
					// Wakes the worker if it is waiting on this lock.
					userListViewUpdataTaskLock.notify();
				}
				return;
			}
			case 16:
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
						// A view can have only one parent, so it is detached before being added to
						// remoteVideoLayout.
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
							mPlayerViewInfos[i].userName.setBackgroundColor(R.color.surface_username_color);
						}
						mConfRoom.StartVideoPlayerM(mPlayerViewInfos[i].usedMMID,
								((SurfaceView) mPlayerViewInfos[i].playerView.findViewById(R.id.player_view)).getHolder());
						mPlayerViewInfos[i].isUsing = true;
					}
				}
				return;
			}
			case 18:
			{
				MsgVideoClose msgVideoClose = (MsgVideoClose)intent.getSerializableExtra("MSG");
				String firstJid = null;
				// The first entry's value is used as the user's JID. The keys are the device IDs
				// closed below.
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
								// After the removal, break leaves the inner loop at once, so the
								// list is not iterated after it changed.
								tempList.remove(temp);
								// A device is taken out of the close-apply list first; it is
								// removed from the apply list only when it was not in the
								// close-apply list.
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
			case 21:
				UpdateUserList();
				return;
			case 22:
			{
				MsgVideoStatus msgStatus = (MsgVideoStatus)intent.getSerializableExtra("MSG");
				if(mApplication.mJID.equals(msgStatus.mJid))
				{
					// "immediately" opens my video, and any other status closes it if it is open.
					if(msgStatus.mStatus.equals("immediately"))
					{
						if(mConfRoom == null)
						{
							Log.e(mLogTag, "open my video too quickly, but conf av is null");
							return;
						}
						// When the window is in the background the flag below is still set, and
						// case 68 starts recording once the window comes to the front.
						if(mbWindowFront)
						{
							// For H.323 sending, the recorder is rebuilt before it starts unless
							// it is already recording.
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
			case 24:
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
			case 27:
			{
				MsgWbCtrl mwc = (MsgWbCtrl)intent.getSerializableExtra("MSG");
				ConfUser user = mApplication.GetUserByJID(mwc.mUserJID);
				if(user!=null)
				{
					switch($SWITCH_TABLE$v2conf$message$MsgWbCtrl$Purpose()[mwc.mPurpose.ordinal()])
					{
					case 1:
						mApplication.IsChair();
						break;
					case 2:
						V2Application.mWebControl = false;
						user.SetWbCtrlType(null);
						UpdateUserList();
						break;
					case 4:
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
			case 30:
			{
				MsgConfKick msgKick = (MsgConfKick)intent.getSerializableExtra("MSG");
				// Only a kick aimed at me with this exact reason text makes me leave.
				if((mApplication.IsMyselfJID(msgKick.mUserJid) == true) && (msgKick.mReason.equals("Chair Kick you out!") == true))
				{
					Toast.makeText(mConfActivity, getString(R.string.kickout_by_chairman), Toast.LENGTH_SHORT).show();
					OperExitConf();
				}
				return;	
			}
			case 31:
			{
				MsgConfSync mcs = (MsgConfSync)intent.getSerializableExtra("MSG");
				if(mcs.mSync)
				{
					mVideoSyncImg.setImageResource(R.drawable.bar_setting_video_sync_on);
					mVideoSync.setText(R.string.stop_sync_video);
					// Iterates a copy, so the loop is unaffected if closing a video changes the
					// original list.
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
			case 32:
			{
				MsgVoiceAccept msgVoiceAccept = (MsgVoiceAccept)intent.getSerializableExtra("MSG");
				if((mApplication.IsMyselfMMID(msgVoiceAccept.mUserMMID) == true))
				{
					// My own voice was accepted, so the app switches to recording and starts
					// sending. For anyone else only playback is started.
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
			case 33:
			{
				MsgVoiceMute msgVoiceStop = (MsgVoiceMute)intent.getSerializableExtra("MSG");
				if((mApplication.IsMyselfMMID(msgVoiceStop.mUserMMID) == true))
				{
					mConfRoom.StopAudioRecord();
					ConfConstants reason = null;
					switch($SWITCH_TABLE$v2conf$message$MsgVoiceMute$MuteReason()[msgVoiceStop.mMuteReason.ordinal()])
					{
					case 1:
						reason = ConfConstants.Const_VoiceRefuse_0;
						break;
					case 2:
						reason = ConfConstants.Const_VoiceRefuse_10;
						break;
					case 3:
						reason = ConfConstants.Const_VoiceStop;
						break;
					default:
						break;
					}
					// Mute reasons outside the three mapped ones leave the voice state as it is.
					if(reason != null)
					{
						UpdateVoiceState(reason);
					}
				}
				UpdateUserList();
				// The player stops only when nobody is speaking any more.
				if((mApplication.IsAnyoneSpeaking() == false))
				{
					ChangeAudioMode(false,false);
					mConfRoom.StopAudioPlayer();
				}
				return;
			}
			case 34:
			{
				if((mApplication.IsChair() == true))
				{
					MsgVoiceApply mva = (MsgVoiceApply)intent.getSerializableExtra("MSG");
					mApplication.GetUserByJID(mva.mUserJid);
				}
				return;
			}
			case 40:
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
						// A document that is not in the list is ignored, and the layout check is
						// skipped.
						if(ret != 1)
						{
							return;
						}
						// Notation "1" picks the note-closed message instead of the generic
						// shared-doc-closed one.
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
			case 41:
				if(layoutMode == LayoutMode.DOC_LAYOUT)
				{
					UpdateShareDocList();
				}
				return;
			case 43:
				if(mSharedWin != null && mSharedWin.IsShow())
				{
					Log.e("ConfActivity", "draw label");
					mSharedWin.DrawLabel();
				}
				return;
			case 44:
				UpdateUserList();
				// A stored chat partner is kept under a chat ban only if that partner is the
				// chair.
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
				// A chair change drops video sync and clears the remote video list.
				if(V2Application.mVideoSync)
				{
					V2Application.mVideoSync = false;
					V2Application.mVideoSyncList.removeAllElements();
					mApplication.GetRemoteVideoMMIDList().clear();
				}
				// Order matters: a file-transfer ban this client lifted earlier is restored first,
				// then lifted again only if this client is now chair and a ban is in place.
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
			case 47:
				StartConf();
				return;
			case 48:
				// The recorder is restarted only if it is recording. It is rebuilt in between so
				// the new settings take effect.
				if(mConfRoom.IsVideoRecording())
				{
					mConfRoom.StopVideoRecord();
					mConfRoom.VideoRecordUninit();
					mConfRoom.VideoRecordInit();
					mConfRoom.StartVideoRecord();
				}
				return;
			case 49:
			{
				MsgConfSendVideo msgConfSendVideo = (MsgConfSendVideo)intent.getSerializableExtra("MSG");
				// Only a cancelled H.323 send restarts a recording that is running.
				if(msgConfSendVideo.mType.equals("h323") && msgConfSendVideo.mCancel && mConfRoom.IsVideoRecording())
				{
					mConfRoom.StopVideoRecord();
					mConfRoom.VideoRecordUninit();
					mConfRoom.VideoRecordInit();
					mConfRoom.StartVideoRecord();
				}
				return;
			}
			case 50:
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
				// The adapter is refreshed only while the transfer dialog is open; otherwise the
				// list is simply extended.
				if(fileTransportDialog != null && fileTransportDialog.isShowing() && fileDownAdapter != null)
				{
					fileDownAdapter.notifyDataSetChanged();
				}
				return;
			}
			case 51:
			{
				MsgFileDownloadPath fileDownloadPath = (MsgFileDownloadPath)intent.getSerializableExtra("MSG");
				// The path is queued under the lock before the worker is checked, so a worker that
				// is already running picks it up on its next pass.
				synchronized (fileDownListLock) {
					fileDownList.add(fileDownloadPath);
				}
				if(fileDownThead != null && fileDownThead.isAlive())
				{
					return;
				}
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
									// The entry is marked DOWNLOADING while the lock is held, so
									// it is never taken a second time.
									currMsgFileDownloadPath.mDownloadstate = msgFileDownloadPath.mDownloadstate = MsgFileDownloadPath.DownLoadState.DOWNLOADING;
									break;
								}
							}
							// With no waiting entry the worker ends, and the next download-path
							// message starts a new worker.
							if(currMsgFileDownloadPath.mDownloadURL == null)
							{
								break;
							}
							// On IOException the entry stays in the list marked DOWNLOADING, so
							// this loop does not take it again.
							try {
								FileDownloadThread.fileDownloadToFile(currMsgFileDownloadPath.mDownloadURL, currMsgFileDownloadPath.mFilePath);
								synchronized (fileDownListLock) {
									for(MsgFileDownloadPath msgFileDownloadPath : fileDownList)
									{
										if(msgFileDownloadPath.mFileJID == currMsgFileDownloadPath.mFileJID)
										{
											// The break right after removal keeps the for-each
											// from going on over the changed list.
											fileDownList.remove(msgFileDownloadPath);
											break;
										}
									}
								}
								Log.i("filedown", "\u6587\u4ef6\u4e0b\u8f7d\u5b8c\u6210");
								if(handler != null)
								{
									// The finished file's JID goes to the handler as message 0.
									handler.obtainMessage(0, currMsgFileDownloadPath.mFileJID).sendToTarget();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
							Log.i("filedown", "\u6587\u4ef6\u4e0b\u8f7d\u5b8c\u6210");
						}
					}
				});
				fileDownThead.start();
				return;
			}
			case 52:
				mFileUpAndDownList.clear();
				if(fileTransportDialog != null && fileTransportDialog.isShowing() && fileDownAdapter != null)
				{
					fileDownAdapter.notifyDataSetChanged();
				}
				return;
			case 53:
			{
				MsgChatMessage mRecMsg = (MsgChatMessage)intent.getSerializableExtra("MSG");
				// Messages carrying my own nickname are skipped.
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
						// Chat types other than groupchat, chat, transfile and grouptransfile are
						// dropped.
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
						// In the chat layout the message is shown straight away. Otherwise a sound
						// plays, the chat tab gets the news icon, and the message is kept for
						// later.
						if(layoutMode == LayoutMode.CHAT_LAYOUT)
						{
							mDataArrays.add(bean);
							mChatAdapter.notifyDataSetChanged();
							return;
						}
						MediaPlayer mMediaPlayer = MediaPlayer.create(ConfRoomActivity.this, R.raw.msg);
						if(mMediaPlayer != null)
						{
							mMediaPlayer.start();
							mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									// Each notification sound creates its own player, which is
									// released here when playback ends.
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
					// partner, and case 44 clears it again.
					if(mApplication.isChatForbid() && !mApplication.IsChair()
							&& mApplication.GetChairUser().GetName().equals(mRecMsg.mFromUser))
					{
						mChatFrom = mRecMsg.mFromUser;
						return;
					}
				}
				return;
			}
			case 57:
				Toast.makeText(mConfActivity, getString(R.string.trans_file_failed), Toast.LENGTH_SHORT).show();
				return;
			case 59:
			{
				MsgUploadFileComplete mug = (MsgUploadFileComplete)intent.getSerializableExtra("MSG");
				FileTransInfo fileinfo = mApplication.RemoveTransFileInfo(mug.mFileJID);
				if(fileinfo != null && mug.mSuccess)
				{
					FileUploadAndDownload fileUploadAndDown = new FileUploadAndDownload();
					fileUploadAndDown.isDownload = false;
					// The file name after the last '/' is used, for example "/sdcard/doc/a.pdf"
					// becomes "a.pdf". A path without '/' is kept whole.
					fileUploadAndDown.mDesc = fileinfo.mFilePath.substring(fileinfo.mFilePath.lastIndexOf("/") + 1);
					// The file size is narrowed to int here.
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
			case 60:
			{
				MsgCreateAudioUdp msgAudioUdp = (MsgCreateAudioUdp)intent.getSerializableExtra("MSG");
				mConfRoom.CreateAudioUdpTrans(msgAudioUdp.mAudioPort);
				return;
			}
			case 61:
			{
				MsgCreateTransport msgCrt = (MsgCreateTransport)intent.getSerializableExtra("MSG");
				// A video transport from another device is created only for MMIDs in the remote
				// video list. Non-video transports and my own video are always created.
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
			case 64:
			{
				MsgWannaEnter msgWannaEnter = (MsgWannaEnter)intent.getSerializableExtra("MSG");
				if(msgWannaEnter.mJid.equals(mApplication.mJID))
				{
					mConfRoom.UpdateDevMMID(msgWannaEnter.mMMID);
				}
				return;
			}
			case 65:
				UpdateUserList();
				return;
			case 66:
			{
				MsgDeviceRemove msgDev = (MsgDeviceRemove)intent.getSerializableExtra("MSG");
				String firstVideoMMID = null;
				// Only the first removed device is handled.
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
			case 68:
				mbWindowFront = true;
				if(mbWindowFront)
				{
					// Back in the foreground: the recorder is rebuilt, and my video, the audio
					// record queued by mbNeedReopenAudioRecord and the audio playback are resumed
					// as their state requires.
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
				// Views of the slots in use are attached to remoteVideoLayout again.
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
			case 71:
			{
				Bundle b = intent.getBundleExtra("MSG");
				int mediatype = b.getInt("mediatype");
				int status = b.getInt("status");
				String srcMMID = b.getString("srcMMID");
				int transno = b.getInt("transno");
				int reconnect = b.getInt("reconnect");
				// A negative status marks a link error. Other statuses are ignored.
				if(status < 0)
				{
					mConfRoom.ProcessLinkError(mediatype, srcMMID, transno, reconnect);
				}
				return;
			}
			case 72:
				break;
			case 73:
				CheckRaisingHandStatus();
				return;
			case 74:
			{
				String name = V2Application.mLastNickname;
				boolean fond = false;
				// Roll-call messages are handled only if my nickname appears as a realname in the
				// call list.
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
			case 75:
			{
				MsgApplyChair msgAppChair = (MsgApplyChair)intent.getSerializableExtra("MSG");
				if("refuse".equals(msgAppChair.mFlag))
				{
					Toast.makeText(ConfRoomActivity.this, R.string.failed_to_moderator, Toast.LENGTH_LONG).show();
				}
				return;
			}
			case 76:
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
					// layoutMode is read again here because showLeftColumn and openUserList run in
					// between.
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

}
