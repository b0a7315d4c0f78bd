// Stand-in for the conference server (port 5222) that v2conf.V2Application talks to. Protocol: Java object
// streams; a frame, both ways, is two objects: a v2conf.message.Messages type and its payload (may be null).
// A connection starts with (Msg_ConfEnter, MsgConfEnter: conference id, nickname, password, optional web
// account). An unknown id, a wrong password or, in a registered-only conference, no known account is answered
// (Msg_ConfEnterRefuse, reason). Otherwise the participant gets a JID "p<n>@host", a MMID "m<n>" and one device
// "m<n>d", is answered (Msg_ConfEnter, the request with mJid, mLocate, mChairJid and mUsers, himself included),
// and the others get (Msg_ConfUserEnter, ConfUser); the conference's curclient counts the participants. Then:
// a MsgChatMessage goes to its mTo (the room's locate: everyone else; "locate/nickname" or a nickname: that
// participant) with mFromUser filled in; a MsgApplyChair makes the sender chair if nobody is and the password
// is the chair password ((Msg_ConfChair, jid) to all), else comes back with mFlag "refuse"; Msg_ConfExit or a
// closed connection takes the participant out: the others get (Msg_ConfUserExit, jid), and (Msg_ConfChair,
// null) if he was chair. A deleted conference sends (Msg_ConfLeave, CONF_DELETED) to everyone in it.
package v2stub;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import v2conf.ConfUser;
import v2conf.DeviceInfo;
import v2conf.message.Messages;
import v2conf.message.MsgApplyChair;
import v2conf.message.MsgChatMessage;
import v2conf.message.MsgConfEnter;
import v2conf.message.MsgConfLeave;

public class ConfServer {
	private static Store mStore;
	// the participants and the chair's JID of each conference, guarded by mRooms
	private static final Map<String, List<Peer>> mRooms = new HashMap<String, List<Peer>>();
	private static final Map<String, String> mChairs = new HashMap<String, String>();
	private static int mCount = 0;

	public static void start(Store s, int port) {
		mStore = s;
		ServerSocket ss;
		try {
			ss = new ServerSocket(port, 50, InetAddress.getByName(s.mHost));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		s.mOnConfDeleted = confid -> {
			MsgConfLeave leave = new MsgConfLeave();
			leave.mLeaveCode = MsgConfLeave.LeaveCode.CONF_DELETED;
			synchronized (mRooms) {
				ToAll(confid, Messages.Msg_ConfLeave, leave);
			}
		};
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

		Peer(Socket s) {
			mSocket = s;
			setDaemon(true);
		}

		@Override
		public void run() {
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
				// connection closed
			}
			Leave();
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
			} else if (c.confType.startsWith("i") && (req.mUserName == null || mStore.User(req.mUserName) == null)) {
				refuse = "registered users only";
			}
			if (refuse != null) {
				Send(Messages.Msg_ConfEnterRefuse, refuse);
				return false;
			}
			synchronized (mRooms) {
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
			default:
				break;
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

		private void Leave() {
			synchronized (mRooms) {
				List<Peer> room = mRooms.get(mConfId);
				if (room == null || !room.remove(this)) {
					return;
				}
				Store.Conf c = mStore.Conf(mConfId);
				if (c != null) {
					c.curclient = "" + room.size();
				}
				To(null, Messages.Msg_ConfUserExit, mUser.GetJid());
				if (mUser.GetJid().equals(mChairs.get(mConfId))) {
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
