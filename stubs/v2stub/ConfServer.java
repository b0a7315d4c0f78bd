// Stand-in for the conference server (port 5222) that v2conf.V2Application talks to. Protocol: Java object
// streams; a frame, both ways, is two objects: a v2conf.message.Messages type and its payload (may be null).
// A connection starts with (Msg_ConfEnter, MsgConfEnter: conference id, nickname, password, optional web
// account). An unknown id, a wrong password or, in a registered-only conference, a wrong web login is answered
// (Msg_ConfEnterRefuse, reason). Otherwise the participant gets a JID "p<n>@host", a MMID "m<n>" and one device
// "m<n>d", is answered (Msg_ConfEnter, the request with mJid, mLocate, mChairJid and mUsers, himself included),
// and the others get (Msg_ConfUserEnter, ConfUser); the conference's curclient counts the participants. Then:
// a MsgChatMessage goes to its mTo (the room's locate: everyone else; "locate/nickname" or a nickname: that
// participant) with mFromUser filled in; a MsgApplyChair makes the sender chair if nobody is and the password
// is the chair password ((Msg_ConfChair, jid) to all), else comes back with mFlag "refuse"; Msg_ConfExit or a
// closed connection takes the participant out: the viewers of his devices get (Msg_DeviceRemove, device -> jid),
// the others (Msg_ConfUserExit, jid), and (Msg_ConfChair, null) if he was chair. Video: a MsgOpenVideo of a device makes its owner send ((Msg_ConfVideoStatus,
// "immediately") to him) and gives the viewer (Msg_CreateTransport, the video's transport) then (Msg_VideoOpen,
// device MMID); a MsgCloseVideo gives the viewer (Msg_VideoClose, device -> owner JID). Speaking: a
// MsgVoiceApply goes to the chair with mUserJid, or without a chair is accepted at once; an accept
// (MsgVoiceAccept) or a stop (MsgVoiceStop of the speaker, MsgVoiceRefuse) goes to everyone as
// (Msg_VoiceAccept, mmid) or (Msg_VoiceMute, mmid, reason); a MsgVoiceMuteAll goes to the others and, when on,
// stops every speaker; (Msg_ChatForbid, Boolean) goes to the others. A deleted conference sends
// (Msg_ConfLeave, CONF_DELETED) to everyone in it.
// Chair: from the chair only, a MsgConfChair makes its mUserJid chair ((Msg_ConfChair, jid) to all) and a
// MsgKickOut gives the kicked (Msg_ConfKick, MsgConfKick), takes him out and closes his connection. MsgConfSync (mSync set from mFlag) and MsgConfSyncList go to the
// others, MsgWbCtrl to all; MsgRaisingHand and MsgCallingName go to their mTo (null: the others) with mFromUser
// filled in. Entering with a web account sends an earlier participant of that account away (Msg_ConfLeave,
// LOGIN_ELSEWHERE). Within 5 minutes of a conference's end time its participants get (Msg_ConfAlarm, null) once;
// at the end (Msg_ConfLeave, CONF_END) and the room is closed. A connection lost without Msg_ConfExit gives each
// viewer of its devices (Msg_TransStatus, MsgTransStatus status -1) for that transport before he is taken out.
// A MsgConfSyncList also makes each other participant watch exactly the listed devices (opened, closed as by
// MsgOpenVideo, MsgCloseVideo).
// Files: the file store is HTTP on its own port (MsgConfEnter.mFileURL = "http://host:port/files/"): a POST
// stores its body as a new file and answers its id, a GET of mFileURL + id gives it back. A MsgTransferFile
// (a stored file's id, mTo a nickname or "" for everyone) offers it to them (Msg_FileTransMessage) and
// gives the sender (Msg_UploadFileComplete); a MsgFileDownload is answered (Msg_FileDownloadPath, URL, mFilePath
// = the file's name). Shared documents: (Msg_SharedDocUpdate, SharedDoc with page URLs in mPageNames),
// (Msg_SharedDocLabel, MsgSharedDocLabel), (Msg_SharedDocChange, MsgSharedDocChange) and (Msg_SharedDocEnd,
// MsgSharedDocEnd) go to the others, as does the chair's (Msg_FileTransForbid, Boolean).
package v2stub;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import v2conf.ConfUser;
import v2conf.DeviceInfo;
import v2conf.message.Messages;
import v2conf.message.MsgApplyChair;
import v2conf.message.MsgCallingName;
import v2conf.message.MsgChatMessage;
import v2conf.message.MsgConfChair;
import v2conf.message.MsgConfEnter;
import v2conf.message.MsgConfKick;
import v2conf.message.MsgConfLeave;
import v2conf.message.MsgDeviceRemove;
import v2conf.message.MsgFileDownload;
import v2conf.message.MsgFileDownloadPath;
import v2conf.message.MsgFileTransMessage;
import v2conf.message.MsgTransferFile;
import v2conf.message.MsgUploadFileComplete;
import v2conf.message.MsgConfSync;
import v2conf.message.MsgConfSyncList;
import v2conf.message.MsgKickOut;
import v2conf.message.MsgRaisingHand;
import v2conf.message.MsgTransStatus;
import v2conf.message.MsgCloseVideo;
import v2conf.message.MsgCreateTransport;
import v2conf.message.MsgOpenVideo;
import v2conf.message.MsgVideoClose;
import v2conf.message.MsgVideoStatus;
import v2conf.message.MsgVoiceAccept;
import v2conf.message.MsgVoiceApply;
import v2conf.message.MsgVoiceMute;
import v2conf.message.MsgVoiceMuteAll;
import v2conf.message.MsgVoiceRefuse;

import com.sun.net.httpserver.HttpServer;

public class ConfServer {
	private static Store mStore;
	// the participants and the chair's JID of each conference, guarded by mRooms
	private static final Map<String, List<Peer>> mRooms = new HashMap<String, List<Peer>>();
	private static final Map<String, String> mChairs = new HashMap<String, String>();
	private static int mCount = 0;
	// the file store (id -> content, guarded by itself) and its URL
	private static final Map<String, byte[]> mFiles = new HashMap<String, byte[]>();
	private static String mFileURL;
	// a conference this close to its end time is warned of its end
	private static final long ALARM_MS = 5 * 60 * 1000;

	public static void start(Store s, int port) {
		mStore = s;
		ServerSocket ss;
		try {
			ss = new ServerSocket(port, 50, InetAddress.getByName(s.mHost));
			StartFiles(s.mHost);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		Thread t = new Thread(() -> {
			try {
				while (true) {
					new Peer(ss.accept()).start();
				}
			} catch (IOException e) {
				// closed
			}
		});
		t.setDaemon(true);
		t.start();
		Thread end = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
				synchronized (mRooms) {
					for (String confid : new ArrayList<String>(mRooms.keySet())) {
						Ending(confid);
					}
				}
			}
		});
		end.setDaemon(true);
		end.start();
	}

	// a deleted conference sends its participants away; on its own thread: the web service calls this holding
	// the Store lock, which mRooms' holders take
	static void Deleted(final String confid) {
		new Thread(() -> {
			MsgConfLeave leave = new MsgConfLeave();
			leave.mLeaveCode = MsgConfLeave.LeaveCode.CONF_DELETED;
			synchronized (mRooms) {
				ToAll(confid, Messages.Msg_ConfLeave, leave);
			}
		}).start();
	}

	// near its end time the conference's participants are warned once (Msg_ConfAlarm); at its end they are
	// sent away (Msg_ConfLeave, CONF_END) and the room is closed
	private static void Ending(String confid) {
		long left;
		try {
			left = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(mStore.Conf(confid).endtime)
					.getTime() - System.currentTimeMillis();
		} catch (Exception e) {
			return;		// no such conference or no end time
		}
		if (left <= 0) {
			MsgConfLeave leave = new MsgConfLeave();
			leave.mLeaveCode = MsgConfLeave.LeaveCode.CONF_END;
			ToAll(confid, Messages.Msg_ConfLeave, leave);
			mRooms.remove(confid);
			mChairs.remove(confid);
			mStore.Conf(confid).curclient = "0";
		} else if (left <= ALARM_MS) {
			for (Peer p : mRooms.get(confid)) {
				if (!p.mAlarmed) {
					p.mAlarmed = true;
					p.Send(Messages.Msg_ConfAlarm, null);
				}
			}
		}
	}

	private static void StartFiles(String host) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(host, 0), 0);
		http.createContext("/files/", ex -> {
			byte[] body = ex.getRequestMethod().equals("POST") ? ex.getRequestBody().readAllBytes() : null;
			synchronized (mFiles) {
				if (body != null) {
					String id = "f" + (mFiles.size() + 1);
					mFiles.put(id, body);
					body = id.getBytes("UTF-8");
				} else {
					body = mFiles.get(ex.getRequestURI().getPath().substring("/files/".length()));
				}
			}
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				ex.getResponseBody().write(body);
			}
			ex.close();
		});
		http.start();
		mFileURL = "http://" + host + ":" + http.getAddress().getPort() + "/files/";
	}

	private static void ToAll(String confid, Messages type, Serializable msg) {
		for (Peer p : mRooms.getOrDefault(confid, new ArrayList<Peer>())) {
			p.Send(type, msg);
		}
	}

	// one participant's connection
	private static class Peer extends Thread {
		private final Socket mSocket;
		private ObjectOutputStream mOut;
		private String mConfId;
		private String mLocate;
		private ConfUser mUser;
		private int mTransNum = 0;		// the transports made for me
		private final Map<String, Integer> mTrans = new HashMap<String, Integer>();	// device -> my transport
		private String mAccount;		// the web account, may be null
		private boolean mAlarmed = false;

		Peer(Socket s) {
			mSocket = s;
			setDaemon(true);
		}

		@Override
		public void run() {
			boolean broken = false;
			try {
				mOut = new ObjectOutputStream(mSocket.getOutputStream());
				ObjectInputStream in = new ObjectInputStream(mSocket.getInputStream());
				if (in.readObject() == Messages.Msg_ConfEnter && Enter((MsgConfEnter) in.readObject())) {
					while (true) {
						Messages type = (Messages) in.readObject();
						Object msg = in.readObject();
						if (type == Messages.Msg_ConfExit) {
							break;
						}
						synchronized (mRooms) {
							Handle(type, msg);
						}
					}
				}
			} catch (Exception e) {
				broken = true;		// connection closed
			}
			Leave(broken);
			try {
				mSocket.close();
			} catch (IOException e) {
			}
		}

		private boolean Enter(MsgConfEnter req) {
			Store.Conf c = mStore.Conf(req.mConfId);
			String refuse = null;
			if (c == null) {
				refuse = "no such conference";
			} else if (c.confpwd != null && !c.confpwd.isEmpty() && !c.confpwd.equals(req.mConfPwd)) {
				refuse = "wrong password";
			} else if (c.confType.startsWith("i") && (req.mUserName == null || mStore.User(req.mUserName) == null
					|| !mStore.User(req.mUserName).mPassword.equals(req.mUserPass))) {
				refuse = "registered users only";
			}
			if (refuse != null) {
				Send(Messages.Msg_ConfEnterRefuse, refuse);
				return false;
			}
			synchronized (mRooms) {
				// the same web account elsewhere is sent away
				for (List<Peer> r : mRooms.values()) {
					for (Peer p : new ArrayList<Peer>(r)) {
						if (req.mUserName != null && req.mUserName.equals(p.mAccount)) {
							MsgConfLeave leave = new MsgConfLeave();
							leave.mLeaveCode = MsgConfLeave.LeaveCode.LOGIN_ELSEWHERE;
							p.Send(Messages.Msg_ConfLeave, leave);
							p.Leave(false);
						}
					}
				}
				mAccount = req.mUserName;
				int n = ++mCount;
				mConfId = c.confid;
				mLocate = "conf" + c.confid + "@" + mStore.mHost;
				mUser = new ConfUser(req.mNickName, "p" + n + "@" + mStore.mHost, "m" + n, req.mLoginDevice);
				DeviceInfo d = new DeviceInfo();
				d.mMMID = "m" + n + "d";
				d.mDeviceCaption = req.mNickName;
				mUser.Devices().add(d);
				List<Peer> room = mRooms.computeIfAbsent(mConfId, k -> new ArrayList<Peer>());
				room.add(this);
				c.curclient = "" + room.size();
				req.mJid = mUser.GetJid();
				req.mLocate = mLocate;
				req.mChairJid = mChairs.get(mConfId);
				req.mFileURL = mFileURL;
				req.mUsers = new Vector<ConfUser>();
				for (Peer p : room) {
					req.mUsers.add(p.mUser);
				}
				Send(Messages.Msg_ConfEnter, req);
				To(null, Messages.Msg_ConfUserEnter, mUser);
			}
			return true;
		}

		private void Handle(Messages type, Object msg) {
			switch (type) {
			case Msg_ChatMessage: {
				MsgChatMessage m = (MsgChatMessage) msg;
				m.mFromUser = mUser.GetName();
				To(m.mTo, type, m);
				break;
			}
			case Msg_ApplyChair: {
				MsgApplyChair m = (MsgApplyChair) msg;
				Store.Conf c = mStore.Conf(mConfId);
				if (mChairs.get(mConfId) == null && c != null && c.chairmanpwd.equals(m.mChairPasswd)) {
					mChairs.put(mConfId, mUser.GetJid());
					ToAll(mConfId, Messages.Msg_ConfChair, mUser.GetJid());
				} else {
					m.mFlag = "refuse";
					Send(type, m);
				}
				break;
			}
			case Msg_ConfChair: {
				// the chair hands the chair over
				if (IsChair()) {
					String jid = ((MsgConfChair) msg).mUserJid;
					mChairs.put(mConfId, jid);
					ToAll(mConfId, type, jid);
				}
				break;
			}
			case Msg_KickOut: {
				// the chair's kick: the kicked participant is told, taken out and his connection closed
				Peer p = IsChair() ? Find(((MsgKickOut) msg).mUserJid) : null;
				if (p != null) {
					MsgConfKick k = new MsgConfKick();
					k.mUserJid = p.mUser.GetJid();
					k.mReason = "Chair Kick you out!";
					p.Send(Messages.Msg_ConfKick, k);
					p.Leave(false);
					try {
						p.mSocket.close();
					} catch (IOException e) {
					}
				}
				break;
			}
			case Msg_ConfSync:
				((MsgConfSync) msg).mSync = "sync".equals(((MsgConfSync) msg).mFlag);
				To(null, type, (MsgConfSync) msg);
				break;
			case Msg_ConfSyncList: {
				// each other participant watches exactly the listed devices but his own (no list: the chair's
				// request at sync start, nothing changes)
				List<String> list = ((MsgConfSyncList) msg).mNormalMMIDs;
				for (Peer p : mRooms.get(mConfId)) {
					if (p == this || list == null) {
						continue;
					}
					for (String dev : new ArrayList<String>(p.mTrans.keySet())) {
						if (!list.contains(dev)) {
							CloseVideo(p, dev);
						}
					}
					for (String dev : list) {
						if (!p.mTrans.containsKey(dev) && Find(dev) != p) {
							OpenVideo(p, dev);
						}
					}
				}
				To(null, type, (Serializable) msg);
				break;
			}
			case Msg_WbCtrl:
				ToAll(mConfId, type, (Serializable) msg);
				break;
			case Msg_RaisingHand:
				((MsgRaisingHand) msg).mFromUser = mUser.GetName();
				To(((MsgRaisingHand) msg).mTo, type, (MsgRaisingHand) msg);
				break;
			case Msg_CallingName:
				((MsgCallingName) msg).mFromUser = mUser.GetName();
				To(((MsgCallingName) msg).mTo, type, (MsgCallingName) msg);
				break;
			case Msg_OpenVideo:
				OpenVideo(this, ((MsgOpenVideo) msg).mSrcDeviceID);
				break;
			case Msg_CloseVideo:
				CloseVideo(this, ((MsgCloseVideo) msg).mSrcDeviceID);
				break;
			case Msg_VoiceApply: {
				Peer chair = Find(mChairs.get(mConfId));
				if (chair != null && chair != this) {
					((MsgVoiceApply) msg).mUserJid = mUser.GetJid();
					chair.Send(type, (MsgVoiceApply) msg);
				} else {
					Speak(this, null);
				}
				break;
			}
			case Msg_VoiceAccept:
				Speak(Find(((MsgVoiceAccept) msg).mUserJid), null);
				break;
			case Msg_VoiceRefuse:
				Speak(Find(((MsgVoiceRefuse) msg).mUserJid), MsgVoiceMute.MuteReason.REFUSE_0);
				break;
			case Msg_VoiceStop:
				Speak(this, MsgVoiceMute.MuteReason.STOP);
				break;
			case Msg_VoiceMuteAll:
				To(null, type, (MsgVoiceMuteAll) msg);
				for (Peer p : mRooms.get(mConfId)) {
					if (((MsgVoiceMuteAll) msg).mMuteAll && p.mUser.IsAudioCap()) {
						Speak(p, MsgVoiceMute.MuteReason.REFUSE_10);
					}
				}
				break;
			case Msg_ChatForbid:
				To(null, type, (Boolean) msg);
				break;
			case Msg_TransferFile: {
				MsgTransferFile m = (MsgTransferFile) msg;
				MsgFileTransMessage offer = new MsgFileTransMessage();
				offer.mFromUser = mUser.GetName();
				offer.mJid = m.mFileJid;
				offer.mDesc = m.mFilePath.substring(m.mFilePath.lastIndexOf('/') + 1);
				offer.mSize = (int) m.mFileSize;
				offer.mConfID = mConfId;
				To(m.mTo.isEmpty() ? null : m.mTo, Messages.Msg_FileTransMessage, offer);
				MsgUploadFileComplete done = new MsgUploadFileComplete();
				done.mFileJID = m.mFileJid;
				done.mSuccess = true;
				Send(Messages.Msg_UploadFileComplete, done);
				break;
			}
			case Msg_FileDownload: {
				MsgFileDownloadPath p = new MsgFileDownloadPath();
				p.mFileJID = ((MsgFileDownload) msg).mFileJID;
				p.mDownloadURL = mFileURL + p.mFileJID;
				p.mFilePath = ((MsgFileDownload) msg).mFileName;
				Send(Messages.Msg_FileDownloadPath, p);
				break;
			}
			case Msg_FileTransForbid:
			case Msg_SharedDocUpdate:
			case Msg_SharedDocLabel:
			case Msg_SharedDocEnd:
			case Msg_SharedDocChange:
				To(null, type, (Serializable) msg);
				break;
			default:
				break;
			}
		}

		private boolean IsChair() {
			return mUser.GetJid().equals(mChairs.get(mConfId));
		}

		// the participant of my conference with this JID, MMID or device MMID (null: none)
		private Peer Find(String id) {
			for (Peer p : mRooms.get(mConfId)) {
				boolean dev = false;
				for (DeviceInfo d : p.mUser.Devices()) {
					dev |= d.mMMID.equals(id);
				}
				if (dev || p.mUser.GetJid().equals(id) || p.mUser.GetMMID().equals(id)) {
					return p;
				}
			}
			return null;
		}

		// the device's owner sends, the viewer gets the transport and the video
		private void OpenVideo(Peer viewer, String dev) {
			Peer owner = Find(dev);
			if (owner != null) {
				MsgVideoStatus v = new MsgVideoStatus();
				v.mJid = owner.mUser.GetJid();
				v.mStatus = "immediately";
				owner.Send(Messages.Msg_ConfVideoStatus, v);
				MsgCreateTransport t = new MsgCreateTransport();
				t.srcMMID = dev;
				t.dstMMID = viewer.mUser.GetMMID();
				t.mmType = "video";
				t.transNum = ++viewer.mTransNum;
				viewer.mTrans.put(t.srcMMID, t.transNum);
				viewer.Send(Messages.Msg_CreateTransport, t);
				viewer.Send(Messages.Msg_VideoOpen, t.srcMMID);
			}
		}

		private void CloseVideo(Peer viewer, String dev) {
			Peer owner = Find(dev);
			viewer.mTrans.remove(dev);
			if (owner != null) {
				MsgVideoClose c = new MsgVideoClose();
				c.mUserMMIDs.put(dev, owner.mUser.GetJid());
				viewer.Send(Messages.Msg_VideoClose, c);
			}
		}

		// p starts speaking (stop null) or stops for that reason; everyone learns it
		private void Speak(Peer p, MsgVoiceMute.MuteReason stop) {
			if (p == null) {
				return;
			}
			p.mUser.SetAudioCap(stop == null);
			if (stop == null) {
				MsgVoiceAccept a = new MsgVoiceAccept();
				a.mUserMMID = p.mUser.GetMMID();
				ToAll(mConfId, Messages.Msg_VoiceAccept, a);
			} else {
				MsgVoiceMute m = new MsgVoiceMute();
				m.mUserMMID = p.mUser.GetMMID();
				m.mMuteReason = stop;
				ToAll(mConfId, Messages.Msg_VoiceMute, m);
			}
		}

		// to the room's locate (or null): everyone else; to "locate/nickname" or a nickname: that participant
		private void To(String to, Messages type, Serializable msg) {
			String name = to == null || to.equals(mLocate) ? null : to.substring(to.indexOf('/') + 1);
			for (Peer p : mRooms.get(mConfId)) {
				if (p != this && (name == null || name.equals(p.mUser.GetName()))) {
					p.Send(type, msg);
				}
			}
		}

		// takes me out; the viewers of my devices lose them (broken: so did the transports of those videos)
		private void Leave(boolean broken) {
			synchronized (mRooms) {
				List<Peer> room = mRooms.get(mConfId);
				if (room == null || !room.remove(this)) {
					return;
				}
				Store.Conf c = mStore.Conf(mConfId);
				if (c != null) {
					c.curclient = "" + room.size();
				}
				for (Peer p : room) {
					for (DeviceInfo d : mUser.Devices()) {
						Integer n = p.mTrans.remove(d.mMMID);
						if (n != null && broken) {
							MsgTransStatus st = new MsgTransStatus();
							st.mMediaType = 1;
							st.mStatus = -1;
							st.mSrcMMID = d.mMMID;
							st.mTransNo = n;
							p.Send(Messages.Msg_TransStatus, st);
						}
						if (n != null) {
							MsgDeviceRemove r = new MsgDeviceRemove();
							r.mDevices.put(d.mMMID, mUser.GetJid());
							p.Send(Messages.Msg_DeviceRemove, r);
						}
					}
				}
				To(null, Messages.Msg_ConfUserExit, mUser.GetJid());
				if (IsChair()) {
					mChairs.remove(mConfId);
					ToAll(mConfId, Messages.Msg_ConfChair, null);
				}
			}
		}

		// a closed connection is noticed by its own thread
		private synchronized void Send(Messages type, Serializable msg) {
			try {
				mOut.writeObject(type);
				mOut.writeObject(msg);
				mOut.flush();
				mOut.reset();
			} catch (IOException e) {
			}
		}
	}
}
