package v2conf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

import com.v2.phone.R;

import lantanor.ConfRoomActivity;
import v2av.ConfRoomListener;
import v2conf.message.Messages;
import v2conf.message.MsgConfEnter;
import v2conf.message.MsgConfExit;
import v2conf.message.MsgConfKick;
import v2conf.message.MsgCallingName;
import v2conf.message.MsgConfLeave;
import v2conf.message.MsgFileDownloadPath;
import v2conf.message.MsgSharedDocChange;
import v2conf.message.MsgSharedDocLabel;
import v2conf.message.MsgTransferFile;
import v2conf.shareddoc.SharedDoc;
import v2conf.message.MsgConfSync;
import v2conf.message.MsgCreateTransport;
import v2conf.message.MsgRaisingHand;
import v2conf.message.MsgTransStatus;
import v2conf.message.MsgVoiceAccept;
import v2conf.message.MsgVoiceApply;
import v2conf.message.MsgVoiceMute;
import v2conf.shareddoc.SharedDocManager;

/**
 * The application: the settings the screens share, and the conference client. TryEnterConf connects
 * to the conference server (<serverIp>:5222) and enters; EnqueueMsg sends the room's messages in
 * order (a file transfer once its upload ends); each message from the server first updates the state kept here (main thread), then goes to
 * the room as a "v2message" broadcast (extras "MsgType" and "MSG"). A frame, both ways, is a
 * (Messages, payload) pair on Java object streams.
 */
public class V2Application extends Application
{
	public static final int MAX_VIDEO_NUM = 4;
	private static final int CONF_PORT = 5222;
	private static final String mLogTag = "V2Application";

	public static String mServerIP = "";
	public static String mServerPort = "8080";
	public static String mUserName = null;
	public static String mUserPass = null;
	public static String mRealName = null;
	public static boolean mHasLogin = false;
	public static String mLastServerIP;
	public static String mLastNickname;
	public static String mLastConfPwd;
	public static String mLastConfChairPwd;
	public static String mLastConfID;
	public static String mLastTopic;
	public static String mLastSubject;
	public static List<Map<String, Object>> mServerList = new ArrayList<Map<String, Object>>();
	public static int mSelection = 0;
	public static String mAudioTransType = "UDP";
	public static boolean mLaunchFromWX = false;
	public static boolean mLaunchFromURL = false;
	public static boolean mAutoSelectServer = false;

	// the room's
	public static boolean mLeftColumnIsFloat = false;
	public static boolean mVideoSync = false;
	public static Vector<String> mVideoSyncList = new Vector<String>();
	public static boolean mChatCurrentLeave = false;
	public static String mChatCurrent = null;
	public static boolean mWebControl = false;
	public static List<Map<String, Object>> mCallUserList = new ArrayList<Map<String, Object>>();

	private static V2Application mApplication;

	// the conference I am in
	public String mConfId = null;
	public String mJID = null;
	public ConfUser mMySelf = null;
	public SharedDocManager mSharedManager = null;
	public boolean mWantExit = false;
	private String mLocate = null;
	private final Vector<ConfUser> mUsers = new Vector<ConfUser>();
	private final LinkedList<String> mApplyVideoList = new LinkedList<String>();
	private final LinkedList<String> mApplyCloseVideoList = new LinkedList<String>();
	private final List<String> mRemoteVideoList = new ArrayList<String>();
	private final List<String> mVoiceApplyIDs = new ArrayList<String>();
	private final List<FileTransInfo> mTransFiles = new ArrayList<FileTransInfo>();
	private boolean mConfAlarm, mRaisingHand, mMyVideoOpened, mVideoSyncOn;
	private boolean mCallingName, mCallingNameResult, mChatForbid, mTransferFileForbid;
	private boolean mEnterComplete = false;
	private String mFileURL = null;	// the server's file store

	// the connection
	private Handler mHandler;
	private Thread mEnterThread = null;
	private Socket mEnterSocket = null;
	private Socket mSocket = null;
	private Thread mSender = null;
	private LinkedBlockingQueue<Serializable> mSendQueue = null;

	public static V2Application GetApplication()
	{
		return mApplication;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		mApplication = this;
		mHandler = new Handler(Looper.getMainLooper());
		// the room learns that the conference is entered once it is up and listening
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks()
		{
			@Override
			public void onActivityResumed(Activity a)
			{
				if (a instanceof ConfRoomActivity && mJID != null && !mEnterComplete)
				{
					mEnterComplete = true;
					Broadcast(Messages.Msg_ConfEnterComplete, null);
				}
			}

			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
	}

	/**
	 * Enters conference confId on serverIp in the background. False: none started (one is pending, I am
	 * in a conference or serverIp is empty). Otherwise l.OnEnterState(success) is called once on the
	 * main thread, and on success the room is opened after it.
	 */
	public boolean TryEnterConf(final String serverIp, String confId, String nickName, String confPwd,
			String userName, String userPass, Context ctx, final ConfRoomListener l)
	{
		if (mEnterThread != null || mSocket != null || serverIp == null || serverIp.equals(""))
		{
			return false;
		}
		ReleaseConf();
		final MsgConfEnter req = new MsgConfEnter();
		req.mConfId = confId;
		req.mNickName = nickName;
		req.mConfPwd = confPwd;
		req.mUserName = userName;
		req.mUserPass = userPass;
		req.mLoginDevice = "mobi";
		final Socket s = new Socket();
		mEnterSocket = s;
		mEnterThread = new Thread()
		{
			@Override
			public void run()
			{
				ObjectOutputStream out = null;
				ObjectInputStream in = null;
				MsgConfEnter room = null;
				int why = R.string.meeting_connect_to_server_fail;
				try
				{
					s.connect(new InetSocketAddress(serverIp, CONF_PORT), 5000);
					out = new ObjectOutputStream(s.getOutputStream());
					Send(out, Messages.Msg_ConfEnter, req);
					in = new ObjectInputStream(s.getInputStream());
					Object type = in.readObject();
					Object reply = in.readObject();
					if (type == Messages.Msg_ConfEnter)
					{
						room = (MsgConfEnter) reply;
					}
					else
					{
						Log.i(mLogTag, "enter refused: " + reply);
						why = "wrong password".equals(reply) ? R.string.conf_wrong_password
								: "registered users only".equals(reply) ? R.string.conf_only_registered
								: R.string.servicecode_40040;
					}
				}
				catch (Exception e)
				{
					Log.i(mLogTag, "enter failed: " + e);
				}
				final ObjectOutputStream o = out;
				final ObjectInputStream i = in;
				final MsgConfEnter r = room;
				final int w = why;
				final Thread t = this;
				mHandler.post(new Runnable()
				{
					public void run()
					{
						OnEntered(t, s, o, i, r, w, l);
					}
				});
			}
		};
		mEnterThread.start();
		return true;
	}

	// drops a pending enter: its listener is not called
	public void TryCancelEnterConf()
	{
		if (mEnterThread != null)
		{
			mEnterThread = null;
			Close(mEnterSocket);
		}
	}

	// a refused or failed enter says why (why: a string of the app)
	private void OnEntered(Thread t, Socket s, ObjectOutputStream out, ObjectInputStream in, MsgConfEnter room,
			int why, ConfRoomListener l)
	{
		if (mEnterThread != t)
		{
			Close(s);
			return;
		}
		mEnterThread = null;
		mEnterSocket = null;
		if (room == null)
		{
			Close(s);
			Toast.makeText(this, why, Toast.LENGTH_LONG).show();
			l.OnEnterState(false);
			return;
		}
		mConfId = room.mConfId;
		mJID = room.mJid;
		mLocate = room.mLocate;
		mFileURL = room.mFileURL;
		mUsers.addAll(room.mUsers);
		mMySelf = GetUserByJID(mJID);
		ConfUser.SetChairManJid(room.mChairJid);
		mWantExit = false;
		mEnterComplete = false;
		mSocket = s;
		mSendQueue = new LinkedBlockingQueue<Serializable>();
		mSender = new Sender(s, out, mSendQueue);
		mSender.start();
		new Reader(s, in).start();
		l.OnEnterState(true);
		Intent i = new Intent(this, ConfRoomActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	// sends the queued messages; MsgConfExit is the last, and its sending completes the exit
	private class Sender extends Thread
	{
		private final Socket mS;
		private final ObjectOutputStream mOut;
		private final LinkedBlockingQueue<Serializable> mQueue;

		Sender(Socket s, ObjectOutputStream out, LinkedBlockingQueue<Serializable> queue)
		{
			mS = s;
			mOut = out;
			mQueue = queue;
		}

		@Override
		public void run()
		{
			try
			{
				while (true)
				{
					Serializable msg = mQueue.take();
					try
					{
						Send(mOut, Messages.Of(msg), msg);
					}
					catch (IOException e)
					{
						Log.i(mLogTag, "send failed: " + e);
					}
					if (msg instanceof MsgConfExit)
					{
						Close(mS);
						mHandler.post(new Runnable()
						{
							public void run()
							{
								ExitComplete(mS);
							}
						});
						return;
					}
				}
			}
			catch (InterruptedException e)
			{
				// released
			}
		}
	}

	// hands the server's frames to the main thread; a lost link makes the room leave
	private class Reader extends Thread
	{
		private final Socket mS;
		private final ObjectInputStream mIn;

		Reader(Socket s, ObjectInputStream in)
		{
			mS = s;
			mIn = in;
		}

		@Override
		public void run()
		{
			try
			{
				while (true)
				{
					final Messages type = (Messages) mIn.readObject();
					final Object msg = mIn.readObject();
					mHandler.post(new Runnable()
					{
						public void run()
						{
							if (mSocket == mS)
							{
								OnServerMsg(type, msg);
							}
						}
					});
				}
			}
			catch (Exception e)
			{
				mHandler.post(new Runnable()
				{
					public void run()
					{
						LinkLost(mS);
					}
				});
			}
		}
	}

	private static void Send(ObjectOutputStream out, Messages type, Serializable msg) throws IOException
	{
		out.writeObject(type);
		out.writeObject(msg);
		out.flush();
		out.reset();
	}

	private static void Close(Socket s)
	{
		try
		{
			if (s != null)
			{
				s.close();
			}
		}
		catch (IOException e)
		{
		}
	}

	private void ExitComplete(Socket s)
	{
		if (mSocket == s)
		{
			mSocket = null;
			mSendQueue = null;
		}
		Broadcast(Messages.Msg_ConfExitComplete, null);
	}

	private void LinkLost(Socket s)
	{
		if (mSocket != s || mWantExit)
		{
			return;
		}
		Close(s);
		mSender.interrupt();
		mSocket = null;
		mSendQueue = null;
		MsgConfLeave leave = new MsgConfLeave();
		leave.mLeaveCode = MsgConfLeave.LeaveCode.SERVER_INTERRUPT;
		Broadcast(Messages.Msg_ConfLeave, leave);
	}

	// a frame from the server: the state first, then the room
	private void OnServerMsg(Messages type, Object msg)
	{
		switch (type)
		{
		case Msg_ConfUserEnter:
			mUsers.add((ConfUser) msg);
			break;
		case Msg_ConfUserExit:
		{
			ConfUser u = GetUserByJID((String) msg);
			if (u != null && u.GetName().equals(mChatCurrent))
			{
				mChatCurrentLeave = true;	// my private chat partner left
			}
			mUsers.remove(u);
			break;
		}
		case Msg_CreateTransport:
		{
			// a video I asked for, or in video sync one the chair shows, reaches me
			MsgCreateTransport t = (MsgCreateTransport) msg;
			if ((mApplyVideoList.contains(t.srcMMID) || mVideoSyncOn) && !mRemoteVideoList.contains(t.srcMMID))
			{
				mRemoteVideoList.add(t.srcMMID);
			}
			break;
		}
		case Msg_VoiceApply:
		{
			// a request to speak, which I as chair may accept or refuse (unless the applicant just left)
			ConfUser u = GetUserByJID(((MsgVoiceApply) msg).mUserJid);
			if (u != null)
			{
				mVoiceApplyIDs.add(u.GetMMID());
			}
			break;
		}
		case Msg_VoiceAccept:
		case Msg_VoiceMute:
		{
			// who speaks
			boolean on = type == Messages.Msg_VoiceAccept;
			ConfUser u = GetUserByMMid(on ? ((MsgVoiceAccept) msg).mUserMMID : ((MsgVoiceMute) msg).mUserMMID);
			if (u != null)
			{
				u.SetAudioCap(on);
			}
			break;
		}
		case Msg_ChatForbid:
			mChatForbid = (Boolean) msg;
			break;
		case Msg_ConfKick:
			// the server closes a kicked participant's link: its end is no loss
			mWantExit |= IsMyselfJID(((MsgConfKick) msg).mUserJid);
			break;
		case Msg_ConfChair:
			ConfUser.SetChairManJid((String) msg);
			mChatForbid &= msg != null;		// the chat ban is the chair's
			break;
		case Msg_ConfSync:
			mVideoSyncOn = ((MsgConfSync) msg).mSync;
			break;
		case Msg_RaisingHand:
			// hands are asked for by the chair
			mRaisingHand = FromChair(((MsgRaisingHand) msg).mFromUser);
			break;
		case Msg_CallingName:
		{
			// the chair calls the roll (the names called), then gives its result
			MsgCallingName c = (MsgCallingName) msg;
			if (FromChair(c.mFromUser))
			{
				if (c.mNames != null)
				{
					mCallUserList.clear();
					for (String name : c.mNames)
					{
						Map<String, Object> m = new HashMap<String, Object>();
						m.put("realname", name);
						mCallUserList.add(m);
					}
					mCallingName = true;
				}
				mCallingNameResult = c.mNames == null;
			}
			break;
		}
		case Msg_TransStatus:
		{
			// the room reads a transport's state as a Bundle
			MsgTransStatus t = (MsgTransStatus) msg;
			Bundle b = new Bundle();
			b.putInt("mediatype", t.mMediaType);
			b.putInt("status", t.mStatus);
			b.putString("srcMMID", t.mSrcMMID);
			b.putInt("transno", t.mTransNo);
			b.putInt("reconnect", t.mReconnect);
			msg = b;
			break;
		}
		case Msg_FileTransForbid:
			mTransferFileForbid = (Boolean) msg;
			break;
		case Msg_FileDownloadPath:
		{
			// a file I take goes to the device's storage, under its name (mFilePath as it comes)
			MsgFileDownloadPath p = (MsgFileDownloadPath) msg;
			p.mFilePath = new File(getExternalFilesDir(null), p.mFilePath).getPath();
			break;
		}
		case Msg_SharedDocUpdate:
			// a document shared with me
			if (mSharedManager == null)
			{
				mSharedManager = new SharedDocManager();
			}
			mSharedManager.AddSharedDoc((SharedDoc) msg, getCacheDir());
			break;
		case Msg_SharedDocLabel:
		{
			MsgSharedDocLabel l = (MsgSharedDocLabel) msg;
			SharedDoc doc = mSharedManager == null ? null : mSharedManager.FindDocByJid(l.mFileJid);
			if (doc != null)
			{
				doc.GetPageLabels(l.mPage).add(l.mText);
			}
			break;
		}
		case Msg_SharedDocChange:
			if (mSharedManager != null)
			{
				mSharedManager.ChangePage(((MsgSharedDocChange) msg).mFileJid, ((MsgSharedDocChange) msg).mPage);
			}
			break;
		// Msg_SharedDocEnd: the room takes the document off the list (its Msg_SharedDocEnd case needs it there)
		default:
			break;
		}
		Broadcast(type, msg);
		if (type == Messages.Msg_ConfUserEnter || type == Messages.Msg_ConfUserExit)
		{
			// the room's enter/exit cases only wake its list worker; its list is redrawn by UpdateUserList,
			// which it calls on Msg_ConfUserUpdate once its adapter exists
			Broadcast(Messages.Msg_ConfUserUpdate, null);
		}
	}

	private boolean FromChair(String name)
	{
		ConfUser chair = GetChairUser();
		return chair != null && chair.GetName().equals(name);
	}

	private void Broadcast(Messages type, Object msg)
	{
		Intent i = new Intent("v2message");
		i.setPackage(getPackageName());
		i.putExtra("MsgType", type);
		if (msg instanceof Bundle)
		{
			i.putExtra("MSG", (Bundle) msg);
		}
		else if (msg != null)
		{
			i.putExtra("MSG", (Serializable) msg);
		}
		sendBroadcast(i);
	}

	// sends a message of the room; without a connection an exit completes at once
	public void EnqueueMsg(Serializable msg)
	{
		if (msg instanceof MsgTransferFile && mSendQueue != null)
		{
			SendFile((MsgTransferFile) msg);
		}
		else if (mSendQueue != null)
		{
			mSendQueue.add(msg);
		}
		else if (msg instanceof MsgConfExit)
		{
			mHandler.post(new Runnable()
			{
				public void run()
				{
					ExitComplete(null);
				}
			});
		}
	}

	// a file I send goes to the server's file store first, then its id and recipient (from the
	// FileTransInfo the room made for it) go out in the message; a failed upload ends the transfer
	private void SendFile(final MsgTransferFile m)
	{
		FileTransInfo info = null;
		for (FileTransInfo i : mTransFiles)
		{
			if (i.mFilePath.equals(m.mFilePath) && i.mTime.equals(m.mTime))
			{
				info = i;
				break;
			}
		}
		final FileTransInfo fi = info;
		m.mTo = fi.mToUserName;
		final String url = mFileURL;
		new Thread()
		{
			@Override
			public void run()
			{
				String id = null;
				try
				{
					id = FileDownloadThread.fileUploadFromFile(url, m.mFilePath);
				}
				catch (IOException e)
				{
					Log.i(mLogTag, "upload failed: " + e);
				}
				final String jid = id;
				mHandler.post(new Runnable()
				{
					public void run()
					{
						if (jid == null)
						{
							mTransFiles.remove(fi);
							Broadcast(Messages.Msg_TransFileFailed, null);
						}
						else if (mSendQueue != null)
						{
							fi.mFileJid = m.mFileJid = jid;
							mSendQueue.add(m);
						}
					}
				});
			}
		}.start();
	}

	// closes the connection and forgets the conference
	public void ReleaseConf()
	{
		Close(mSocket);
		if (mSender != null)
		{
			mSender.interrupt();
		}
		mSocket = null;
		mSender = null;
		mSendQueue = null;
		mConfId = null;
		mJID = null;
		mMySelf = null;
		mLocate = null;
		mSharedManager = null;
		mUsers.clear();
		mApplyVideoList.clear();
		mApplyCloseVideoList.clear();
		mRemoteVideoList.clear();
		mVoiceApplyIDs.clear();
		mTransFiles.clear();
		ConfUser.SetChairManJid(null);
		mConfAlarm = mRaisingHand = mMyVideoOpened = mVideoSyncOn = false;
		mCallingName = mCallingNameResult = mChatForbid = mTransferFileForbid = false;
	}

	public Vector<ConfUser> GetUsers()
	{
		return mUsers;
	}

	public ConfUser GetChairUser()
	{
		return GetUserByJID(ConfUser.getChairManJid());
	}

	public ConfUser GetUserByName(String name)
	{
		for (ConfUser u : mUsers)
		{
			if (u.GetName().equals(name))
			{
				return u;
			}
		}
		return null;
	}

	public ConfUser GetUserByJID(String jid)
	{
		for (ConfUser u : mUsers)
		{
			if (u.GetJid().equals(jid))
			{
				return u;
			}
		}
		return null;
	}

	public ConfUser GetUserByMMid(String mmid)
	{
		for (ConfUser u : mUsers)
		{
			if (u.GetMMID().equals(mmid))
			{
				return u;
			}
		}
		return null;
	}

	// the owner of a device
	public ConfUser GetUserByDevID(String devId)
	{
		for (ConfUser u : mUsers)
		{
			for (DeviceInfo d : u.Devices())
			{
				if (d.mMMID.equals(devId))
				{
					return u;
				}
			}
		}
		return null;
	}

	public String GetNameByDevID(String devId)
	{
		ConfUser u = GetUserByDevID(devId);
		return u == null ? null : u.GetName();
	}

	public String GetMyLocate()
	{
		return mLocate;
	}

	public String GetMyJID()
	{
		return mJID;
	}

	public String GetMyMMID()
	{
		return mMySelf == null ? null : mMySelf.GetMMID();
	}

	public String GetMyDeviceMMID()
	{
		return mMySelf == null || mMySelf.Devices().isEmpty() ? null : mMySelf.Devices().get(0).mMMID;
	}

	public boolean IsMyselfMMID(String mmid)
	{
		return mmid != null && mmid.equals(GetMyMMID());
	}

	public boolean IsMyselfJID(String jid)
	{
		return jid != null && jid.equals(mJID);
	}

	public boolean IsChair()
	{
		return IsMyselfJID(ConfUser.getChairManJid());
	}

	// the videos I asked for, latest last
	public List<String> GetLatestApplyVideoMMIDList()
	{
		return mApplyVideoList;
	}

	public String GetLatestApplyVideoMMID()
	{
		return mApplyVideoList.peekLast();
	}

	public List<String> GetLatestApplyCloseVideoMMIDList()
	{
		return mApplyCloseVideoList;
	}

	// the videos that reached me
	public List<String> GetRemoteVideoMMIDList()
	{
		return mRemoteVideoList;
	}

	// another video may be asked for
	public boolean TestOver()
	{
		return mApplyVideoList.size() < MAX_VIDEO_NUM;
	}

	public boolean IsAnyoneSpeaking()
	{
		for (ConfUser u : mUsers)
		{
			if (u.IsAudioCap())
			{
				return true;
			}
		}
		return false;
	}

	public boolean ContainsVoiceApplyID(String mmid)
	{
		return mVoiceApplyIDs.contains(mmid);
	}

	public boolean RemoveVoiceApplyID(String mmid)
	{
		return mVoiceApplyIDs.remove(mmid);
	}

	public void AddTransFileInfo(FileTransInfo info)
	{
		mTransFiles.add(info);
	}

	public FileTransInfo RemoveTransFileInfo(String fileJid)
	{
		for (FileTransInfo info : mTransFiles)
		{
			if (fileJid.equals(info.mFileJid))
			{
				mTransFiles.remove(info);
				return info;
			}
		}
		return null;
	}

	public boolean IsConfAlarm()
	{
		return mConfAlarm;
	}

	public void SetConfAlarm(boolean alarm)
	{
		mConfAlarm = alarm;
	}

	public boolean IsRaisingHand()
	{
		return mRaisingHand;
	}

	public boolean IsMyVideoOpened()
	{
		return mMyVideoOpened;
	}

	public void SetOpenMyVideo(boolean open)
	{
		mMyVideoOpened = open;
	}

	public boolean IsVideoSync()
	{
		return mVideoSyncOn;
	}

	public boolean IsSendVideoH323Enabled()
	{
		return false;	// this phone client sends no H.323 video
	}

	public boolean isCallingName()
	{
		return mCallingName;
	}

	public void setCallingName(boolean b)
	{
		mCallingName = b;
	}

	public boolean isCallingNameResult()
	{
		return mCallingNameResult;
	}

	public void setCallingNameResult(boolean b)
	{
		mCallingNameResult = b;
	}

	public boolean isChatForbid()
	{
		return mChatForbid;
	}

	public boolean isTransferFileForbid()
	{
		return mTransferFileForbid;
	}

	public void setTransferFileForbid(boolean b)
	{
		mTransferFileForbid = b;
	}
}
